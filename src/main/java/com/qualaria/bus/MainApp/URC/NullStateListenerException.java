/*
 * Unchecked exception with no message or cause, so callers can throw it without declaring it.
 */
package com.qualaria.bus.MainApp.URC;

public class NullStateListenerException extends RuntimeException {

	public NullStateListenerException() {
		super();
	}

}
