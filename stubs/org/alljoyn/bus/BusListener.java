/*
 * Stand-in for the AllJoyn Java binding (alljoyn.jar with liballjoyn_java.so), which no registry serves:
 * the real name, with only the members that the app calls. See stubs/ in README.md.
 */
package org.alljoyn.bus;

public class BusListener {

	/** A bus of this process advertises a name that starts with a prefix given to findAdvertisedName. */
	public void foundAdvertisedName(String name, short transport, String namePrefix) {
	}
}
