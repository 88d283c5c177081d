/*
 * Stand-in for the AllJoyn Java binding (alljoyn.jar with liballjoyn_java.so), which no registry serves:
 * the real name, with only the members that the app calls. See stubs/ in README.md.
 */
package org.alljoyn.bus;

public enum Status {
	OK,
	BUS_NOT_CONNECTED,
	DBUS_REQUEST_NAME_REPLY_EXISTS,
	DBUS_RELEASE_NAME_REPLY_NOT_OWNER,
	ALLJOYN_BINDSESSIONPORT_REPLY_ALREADY_EXISTS,
	ALLJOYN_UNBINDSESSIONPORT_REPLY_BAD_PORT,
	ALLJOYN_ADVERTISENAME_REPLY_FAILED,
	ALLJOYN_CANCELADVERTISENAME_REPLY_FAILED,
	ALLJOYN_JOINSESSION_REPLY_NO_SESSION,
	ALLJOYN_JOINSESSION_REPLY_REJECTED
}
