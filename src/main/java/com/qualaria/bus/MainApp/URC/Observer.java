/*
 * Callback contract for that pattern; HostActivity's update expects arg to be an event-name String
 * and passes it on to its Handler.
 */
package com.qualaria.bus.MainApp.URC;

public interface Observer {

	/**
	 * This method is called to notify observers about a change. 
	 *
	 * @param o the Observable that causes the notification.
	 * 
	 * @param arg used to pass information during the update.
	 */
	public void update(Observable o, Object arg);
}
