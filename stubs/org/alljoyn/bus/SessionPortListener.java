/*
 * Stand-in for the AllJoyn Java binding (alljoyn.jar with liballjoyn_java.so), which no registry serves:
 * the real name, with only the members that the app calls. See stubs/ in README.md.
 */
package org.alljoyn.bus;

public class SessionPortListener {

	/** Returns true to accept the joiner; by default a joiner is refused. */
	public boolean acceptSessionJoiner(short sessionPort, String joiner, SessionOpts opts) {
		return false;
	}

	public void sessionJoined(short sessionPort, int id, String joiner) {
	}
}
