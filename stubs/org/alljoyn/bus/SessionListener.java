/*
 * Stand-in for the AllJoyn Java binding (alljoyn.jar with liballjoyn_java.so), which no registry serves:
 * the real name, with only the members that the app calls. See stubs/ in README.md.
 */
package org.alljoyn.bus;

public class SessionListener {
}
