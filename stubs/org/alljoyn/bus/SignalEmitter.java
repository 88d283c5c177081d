/*
 * Stand-in for the AllJoyn Java binding (alljoyn.jar with liballjoyn_java.so), which no registry serves:
 * the real name, with only the members that the app calls. See stubs/ in README.md.
 */
package org.alljoyn.bus;

import org.alljoyn.bus.annotation.BusInterface;
import org.alljoyn.bus.annotation.BusSignal;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class SignalEmitter {

	public enum GlobalBroadcast { Off, On }

	private final BusObject source;
	private final int sessionId;

	/** Sends the signals of source to the other members of session sessionId. */
	public SignalEmitter(BusObject source, int sessionId, GlobalBroadcast globalBroadcast) {
		// globalBroadcast is ignored, and a sessionId of 0 fails on every signal, while AllJoyn
		// broadcasts signals sent without a session.
		this.source = source;
		this.sessionId = sessionId;
	}

	/** A proxy of the bus interface: calling one of its @BusSignal methods sends that signal. */
	public <T> T getInterface(final Class<T> intf) {
		return intf.cast(Proxy.newProxyInstance(intf.getClassLoader(), new Class<?>[] { intf },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws BusException {
						String iface = intf.getAnnotation(BusInterface.class).name();
						String signal = method.getAnnotation(BusSignal.class).name();
						BusAttachment.emit(source, sessionId, iface.isEmpty() ? intf.getName() : iface, intf.getName(),
								signal.isEmpty() ? method.getName() : signal, args);
						return null;
					}
				}));
	}
}
