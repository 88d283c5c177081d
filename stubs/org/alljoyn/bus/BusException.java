/*
 * Stand-in for the AllJoyn Java binding (alljoyn.jar with liballjoyn_java.so), which no registry serves:
 * the real name, with only the members that the app calls. See stubs/ in README.md.
 */
package org.alljoyn.bus;

public class BusException extends Exception {

	public BusException(String msg) {
		super(msg);
	}

	public BusException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
