/*
 * Registration contract of this package's own observer pattern; HostActivity calls addObserver in
 * onCreate and pairs it with deleteObserver in onDestroy.
 */
package com.qualaria.bus.MainApp.URC;

public interface Observable {

	/**
	 * Add an observer to this Observable.  When the state of the
	 * Observable changes, observers will be notified and may ask the
	 * Observable for its state.
	 *
	 * @param o the Observer to add.
	 */
	public void addObserver(Observer o);

	/**
	 * Delete an observer from this Observable.
	 *
	 * @param o the observer to delete.
	 */
	public void deleteObserver(Observer o);
}
