/*
 * Stand-in for the AllJoyn Java binding (alljoyn.jar with liballjoyn_java.so), which no registry serves:
 * the real name, with only the members that the app calls. See stubs/ in README.md.
 */
package org.alljoyn.bus;

public class SessionOpts {
	public static final byte TRAFFIC_MESSAGES = 0x01;
	public static final byte PROXIMITY_ANY = (byte) 0xff;
	public static final short TRANSPORT_ANY = 0x0001 | 0x0004 | 0x0100;

	public byte traffic;
	public boolean isMultipoint;
	public byte proximity;
	public short transports;

	public SessionOpts(byte traffic, boolean isMultipoint, byte proximity, short transports) {
		this.traffic = traffic;
		this.isMultipoint = isMultipoint;
		this.proximity = proximity;
		this.transports = transports;
	}
}
