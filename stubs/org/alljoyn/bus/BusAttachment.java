/*
 * Stand-in for the AllJoyn Java binding (alljoyn.jar with liballjoyn_java.so), which no registry serves:
 * the real name, with only the members that the app calls. See stubs/ in README.md.
 */
package org.alljoyn.bus;

import org.alljoyn.bus.annotation.BusSignalHandler;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The attachments of this process make one bus: they own well-known names, advertise them to the attachments that look
 * for their prefix, bind session ports that others join (one session a joiner), and send signals to the other members
 * of a session, where the @BusSignalHandler methods of the objects given to registerSignalHandlers receive them.
 */
public class BusAttachment {

	public enum RemoteMessage { Ignore, Receive }

	public static final int ALLJOYN_REQUESTNAME_FLAG_DO_NOT_QUEUE = 0x04;

	/**
	 * Every attachment meets the others in these static maps, so names, advertisements and
	 * sessions reach only attachments of this process, unlike AllJoyn, whose router finds buses
	 * across the network.
	 */
	private static final Map<String, BusAttachment> owners = new HashMap<String, BusAttachment>();
	private static final Map<String, BusAttachment> advertised = new HashMap<String, BusAttachment>();
	private static final Map<Integer, List<BusAttachment>> sessions = new HashMap<Integer, List<BusAttachment>>();
	private static final Map<BusObject, BusAttachment> objects = new HashMap<BusObject, BusAttachment>();
	private static final List<BusAttachment> connected = new ArrayList<BusAttachment>();
	private static int lastId = 0;

	private final String uniqueName;
	private final List<BusListener> listeners = new ArrayList<BusListener>();
	private final List<String> prefixes = new ArrayList<String>();
	private final List<Object> handlers = new ArrayList<Object>();
	private final Map<Short, SessionPortListener> ports = new HashMap<Short, SessionPortListener>();

	public BusAttachment(String applicationName, RemoteMessage policy) {
		synchronized (BusAttachment.class) {
			uniqueName = ":" + applicationName + "." + (++lastId);
		}
	}

	public Status connect() {
		synchronized (BusAttachment.class) {
			connected.add(this);
		}
		return Status.OK;
	}

	/** Leaves the bus: the names, advertisements, ports and sessions of this attachment are gone. */
	public void disconnect() {
		synchronized (BusAttachment.class) {
			connected.remove(this);
			owners.values().removeIf(bus -> bus == this);
			advertised.values().removeIf(bus -> bus == this);
			ports.clear();
			for (List<BusAttachment> members : sessions.values()) {
				members.remove(this);
			}
		}
	}

	public Status registerBusObject(BusObject busObj, String objPath) {
		synchronized (BusAttachment.class) {
			objects.put(busObj, this);
		}
		return Status.OK;
	}

	public Status registerSignalHandlers(Object obj) {
		synchronized (BusAttachment.class) {
			handlers.add(obj);
		}
		return Status.OK;
	}

	public void registerBusListener(BusListener listener) {
		synchronized (BusAttachment.class) {
			listeners.add(listener);
		}
	}

	/**
	 * The flags are ignored, and a name that is taken always fails at once; AllJoyn queues the
	 * request unless the do-not-queue flag is set.
	 */
	public Status requestName(String name, int flags) {
		synchronized (BusAttachment.class) {
			if (!connected.contains(this)) {
				return Status.BUS_NOT_CONNECTED;
			}
			if (owners.containsKey(name)) {
				return Status.DBUS_REQUEST_NAME_REPLY_EXISTS;
			}
			owners.put(name, this);
			return Status.OK;
		}
	}

	public Status releaseName(String name) {
		synchronized (BusAttachment.class) {
			return owners.remove(name, this) ? Status.OK : Status.DBUS_RELEASE_NAME_REPLY_NOT_OWNER;
		}
	}

	public Status bindSessionPort(Mutable.ShortValue sessionPort, SessionOpts opts, SessionPortListener listener) {
		synchronized (BusAttachment.class) {
			if (!connected.contains(this)) {
				return Status.BUS_NOT_CONNECTED;
			}
			if (ports.containsKey(sessionPort.value)) {
				return Status.ALLJOYN_BINDSESSIONPORT_REPLY_ALREADY_EXISTS;
			}
			ports.put(sessionPort.value, listener);
			return Status.OK;
		}
	}

	public Status unbindSessionPort(short sessionPort) {
		synchronized (BusAttachment.class) {
			return ports.remove(sessionPort) != null ? Status.OK : Status.ALLJOYN_UNBINDSESSIONPORT_REPLY_BAD_PORT;
		}
	}

	/** Advertises an owned name to every attachment that looks for a prefix of it. */
	public Status advertiseName(String name, short transports) {
		synchronized (BusAttachment.class) {
			if (owners.get(name) != this) {
				return Status.ALLJOYN_ADVERTISENAME_REPLY_FAILED;
			}
			advertised.put(name, this);
			for (BusAttachment bus : new ArrayList<BusAttachment>(connected)) {
				bus.report(name, transports);
			}
			return Status.OK;
		}
	}

	public Status cancelAdvertiseName(String name, short transports) {
		synchronized (BusAttachment.class) {
			return advertised.remove(name, this) ? Status.OK : Status.ALLJOYN_CANCELADVERTISENAME_REPLY_FAILED;
		}
	}

	/** Looks for names that start with namePrefix: those advertised now and later reach the bus listeners. */
	public Status findAdvertisedName(String namePrefix) {
		synchronized (BusAttachment.class) {
			if (!connected.contains(this)) {
				return Status.BUS_NOT_CONNECTED;
			}
			prefixes.add(namePrefix);
			for (String name : new ArrayList<String>(advertised.keySet())) {
				report(name, SessionOpts.TRANSPORT_ANY);
			}
			return Status.OK;
		}
	}

	private void report(String name, short transport) {
		for (String prefix : prefixes) {
			if (name.startsWith(prefix)) {
				for (BusListener listener : listeners) {
					listener.foundAdvertisedName(name, transport, prefix);
				}
			}
		}
	}

	/** Joins the owner of sessionHost on a bound port, if its listener accepts; the new session's id goes into sessionId. */
	public Status joinSession(String sessionHost, short sessionPort, Mutable.IntegerValue sessionId, SessionOpts opts,
			SessionListener listener) {
		// Each join makes a new two-member session even for multipoint opts, and the
		// SessionListener is never called; in AllJoyn the joiners of a multipoint session share
		// one id.
		synchronized (BusAttachment.class) {
			if (!connected.contains(this)) {
				return Status.BUS_NOT_CONNECTED;
			}
			BusAttachment host = owners.get(sessionHost);
			SessionPortListener portListener = host == null ? null : host.ports.get(sessionPort);
			if (portListener == null) {
				return Status.ALLJOYN_JOINSESSION_REPLY_NO_SESSION;
			}
			if (!portListener.acceptSessionJoiner(sessionPort, uniqueName, opts)) {
				return Status.ALLJOYN_JOINSESSION_REPLY_REJECTED;
			}
			sessionId.value = ++lastId;
			List<BusAttachment> members = new ArrayList<BusAttachment>();
			members.add(host);
			members.add(this);
			sessions.put(sessionId.value, members);
			portListener.sessionJoined(sessionPort, sessionId.value, uniqueName);
			return Status.OK;
		}
	}

	/** Calls the matching @BusSignalHandler methods of the session's members other than the bus of source. */
	static void emit(BusObject source, int sessionId, String iface, String javaIface, String signal, Object[] args)
			throws BusException {
		// Handlers run on the sender's thread, and a handler's exception comes back to the sender,
		// unlike AllJoyn, which delivers signals on its own threads.
		List<Object> receivers = new ArrayList<Object>();
		synchronized (BusAttachment.class) {
			BusAttachment bus = objects.get(source);
			List<BusAttachment> members = sessions.get(sessionId);
			if (members == null || !members.contains(bus)) {
				throw new BusException("ER_BUS_NO_SESSION: " + sessionId);
			}
			for (BusAttachment member : members) {
				if (member != bus) {
					receivers.addAll(member.handlers);
				}
			}
		}
		for (Object receiver : receivers) {
			for (Method method : receiver.getClass().getMethods()) {
				BusSignalHandler handler = method.getAnnotation(BusSignalHandler.class);
				if (handler != null && handler.signal().equals(signal)
						&& (handler.iface().equals(iface) || handler.iface().equals(javaIface))) {
					try {
						method.setAccessible(true);
						method.invoke(receiver, args);
					} catch (Exception e) {
						throw new BusException("signal handler failed", e);
					}
				}
			}
		}
	}
}
