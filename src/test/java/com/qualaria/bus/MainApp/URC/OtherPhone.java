/*
 * Stands in for a second phone: its own bus attachment, at the same object path and with a handler
 * for the same Chat signal as AllJoynService. It can host channel host on CONTACT_PORT or join the
 * app's channel, and it queues what it receives and finds for tests to poll with timeouts. Static
 * helpers send to ViewPic's UDP port 12345 and poll conditions until they hold.
 */
package com.qualaria.bus.MainApp.URC;

import org.alljoyn.bus.BusAttachment;
import org.alljoyn.bus.BusException;
import org.alljoyn.bus.BusListener;
import org.alljoyn.bus.BusObject;
import org.alljoyn.bus.Mutable;
import org.alljoyn.bus.SessionListener;
import org.alljoyn.bus.SessionOpts;
import org.alljoyn.bus.SessionPortListener;
import org.alljoyn.bus.SignalEmitter;
import org.alljoyn.bus.Status;
import org.alljoyn.bus.annotation.BusSignalHandler;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/** The other phone of a test: a second bus attachment that hosts or joins channel "host" and chats on it. */
class OtherPhone implements ChatInterface, BusObject {
	/**
	 * The name the app advertises when its channel name is host.
	 */
	static final String HOST = AllJoynService.NAME_PREFIX + ".host";
	final BusAttachment bus = new BusAttachment("other", BusAttachment.RemoteMessage.Receive);
	final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
	final BlockingQueue<String> found = new LinkedBlockingQueue<String>();
	/**
	 * -1 until a session exists; set from join or from sessionJoined on a bus thread, hence
	 * volatile.
	 */
	volatile int sessionId = -1;

	OtherPhone() {
		bus.registerBusObject(this, "/chatService");
		bus.connect();
		bus.registerSignalHandlers(this);
		bus.registerBusListener(new BusListener() {
			public void foundAdvertisedName(String name, short transport, String namePrefix) {
				found.add(name);
			}
		});
	}

	/**
	 * Empty; send calls Chat through a SignalEmitter proxy instead.
	 */
	public void Chat(String str) {
	}

	@BusSignalHandler(iface = "org.alljoyn.bus.samples.chat", signal = "Chat")
	public void onChat(String str) {
		received.add(str);
	}

	/** Hosts channel "host"; accept says whether joiners are let in. */
	void host(final boolean accept) {
		// Statuses are not checked here; a failure only shows later, as a failed join on the app's
		// side.
		bus.requestName(HOST, BusAttachment.ALLJOYN_REQUESTNAME_FLAG_DO_NOT_QUEUE);
		bus.bindSessionPort(new Mutable.ShortValue(AllJoynService.CONTACT_PORT), AllJoynService.sessionOpts(), new SessionPortListener() {
			public boolean acceptSessionJoiner(short sessionPort, String joiner, SessionOpts opts) {
				return accept;
			}

			public void sessionJoined(short sessionPort, int id, String joiner) {
				sessionId = id;
			}
		});
		bus.advertiseName(HOST, SessionOpts.TRANSPORT_ANY);
	}

	Status join() {
		Mutable.IntegerValue id = new Mutable.IntegerValue();
		Status status = bus.joinSession(HOST, AllJoynService.CONTACT_PORT, id, AllJoynService.sessionOpts(), new SessionListener());
		// Stored whatever the status, so a test checks the returned status before sending.
		sessionId = id.value;
		return status;
	}

	void send(String message) throws BusException {
		// GlobalBroadcast Off sends on this session only, so sessionId must come from join or
		// sessionJoined.
		new SignalEmitter(this, sessionId, SignalEmitter.GlobalBroadcast.Off).getInterface(ChatInterface.class).Chat(message);
	}

	/** Opens the viewer once its server listens, so that freeViewerPort can end it. */
	static ViewPic viewer() throws Exception {
		ViewPic view = Robolectric.buildActivity(ViewPic.class).setup().get();
		await(() -> view.socket_server != null);
		return view;
	}

	/** Sends a packet to the viewer's port 12345 on this machine. */
	static void sendToViewer(byte[] data) {
		try (DatagramSocket socket = new DatagramSocket()) {
			socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), 12345));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Ends the ViewPic server that holds port 12345, if one does, and waits until the port is free. */
	static void freeViewerPort() throws Exception {
		await(() -> {
			// Binding 12345 succeeds only once no viewer holds it; each failure sends a ':' packet
			// so the viewer's server can end, and the poll repeats.
			try (DatagramSocket socket = new DatagramSocket(12345)) {
				return true;
			} catch (IOException e) {
				sendToViewer(":".getBytes());
				return false;
			}
		});
	}

	static void await(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 500 times at 20 ms, about ten seconds, then asserts once more so a condition
		// still false fails the test.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
		}
		assertTrue(condition.getAsBoolean());
	}
}
