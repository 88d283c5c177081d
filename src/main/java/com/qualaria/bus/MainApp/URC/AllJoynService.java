/*
 * Runs the chat over an AllJoyn bus as an Android service that observes ChatApplication. On create
 * it registers the Chat bus object, connects, registers this class's signal handlers and starts
 * looking for names under NAME_PREFIX, each step only if the one before returned OK. Events from
 * ChatApplication then reach update, which hosts or stops a channel, joins a found one, or drains
 * the outbound queue into Chat signals on whichever session ids are set. Found names and the two
 * session ids are shared between bus callback threads and the event path. Incoming Chat signals go
 * back to ChatApplication's history.
 */
package com.qualaria.bus.MainApp.URC;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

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

import java.util.HashSet;
import java.util.Set;

/**
 * The bus work of the chat: connects to the bus, hosts a channel, joins one, and sends and receives its Chat signals.
 * It does what ChatApplication's events ask for and hands back the channel state, the messages and the errors.
 */
public class AllJoynService extends Service implements Observer {
	private static final String TAG = "chat.AllJoynService";

	/**
	 * Prefix of every channel's well-known name, and the prefix findAdvertisedName searches;
	 * channel host is advertised as this prefix followed by .host, as OtherPhone's HOST shows.
	 */
	static final String NAME_PREFIX = "org.alljoyn.bus.samples.chat";
	/**
	 * Port that a host binds and a joiner names; both sides must use the same value, which is why
	 * OtherPhone reads it from here.
	 */
	static final short CONTACT_PORT = 27;
	private static final String OBJECT_PATH = "/chatService";

	/**
	 * Host states in the order doStartHost reaches them; each is pushed to ChatApplication, and
	 * doStopHost goes back to IDLE.
	 */
	public static enum HostChannelState {
		IDLE, NAMED, BOUND, ADVERTISED, CONNECTED
	}

	private ChatApplication mChatApplication = null;
	private BusAttachment mBus = new BusAttachment("URC", BusAttachment.RemoteMessage.Receive);
	private ChatService mChatService = new ChatService();
	/**
	 * Names reported by foundAdvertisedName on a bus thread, guarded by their own monitor because
	 * doJoinSession reads them on the event path; this class never removes a name.
	 */
	private Set<String> mFoundNames = new HashSet<String>();
	private String mHostName = null;
	/**
	 * -1 means no hosted session; volatile because sessionJoined sets it on a bus thread while
	 * doSendMessages reads it.
	 */
	private volatile int mHostSessionId = -1;
	/**
	 * Set once by doJoinSession; while it is not -1, later join requests return early.
	 */
	private volatile int mUseSessionId = -1;

	/** The object that the Chat signals are sent from. */
	class ChatService implements ChatInterface, BusObject {
		/**
		 * Sending goes through the SignalEmitter proxy in doSendMessages, not through this body.
		 */
		public void Chat(String str) throws BusException {
		}
	}

	/**
	 * Started, not bound: ChatApplication.checkin uses startService, so no binder is offered.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		Log.i(TAG, "onCreate()");
		super.onCreate();
		mChatApplication = (ChatApplication) getApplication();
		mChatApplication.addObserver(this);
		// Registered before findAdvertisedName is called, so every name that search reports lands
		// in mFoundNames.
		mBus.registerBusListener(new BusListener() {
			public void foundAdvertisedName(String name, short transport, String namePrefix) {
				synchronized (mFoundNames) {
					mFoundNames.add(name);
				}
			}
		});
		// Short-circuit chain: a failed step reports its error through ok and the later steps are
		// skipped, so the search only starts once all three returned OK.
		if (ok(mBus.registerBusObject(mChatService, OBJECT_PATH), ChatApplication.Module.GENERAL, "register the bus object")
				&& ok(mBus.connect(), ChatApplication.Module.GENERAL, "connect to the bus")
				&& ok(mBus.registerSignalHandlers(this), ChatApplication.Module.GENERAL, "register the signal handlers")) {
			ok(mBus.findAdvertisedName(NAME_PREFIX), ChatApplication.Module.GENERAL, "look for channels");
		}
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy()");
		mChatApplication.deleteObserver(this);
		super.onDestroy();
	}

	/** The options of the chat's sessions: point to point, messages, any transport. */
	static SessionOpts sessionOpts() {
		return new SessionOpts(SessionOpts.TRAFFIC_MESSAGES, false, SessionOpts.PROXIMITY_ANY, SessionOpts.TRANSPORT_ANY);
	}

	/** Leaves the bus call's failure in ChatApplication; true if it succeeded. */
	private boolean ok(Status status, ChatApplication.Module module, String what) {
		if (status != Status.OK) {
			mChatApplication.alljoynError(module, "Unable to " + what + ": (" + status + ")");
		}
		return status == Status.OK;
	}

	/**
	 * Runs on whichever thread notified ChatApplication, bus threads included, since sessionJoined
	 * calls hostSetChannelState. The argument is one of ChatApplication's event strings; events
	 * this service does not act on, such as HISTORY_CHANGED_EVENT, fall through.
	 */
	public void update(Observable o, Object arg) {
		Log.i(TAG, "update(" + arg + ")");
		String qualifier = (String) arg;
		if (qualifier.equals(ChatApplication.APPLICATION_QUIT_EVENT)) {
			// Disconnecting drops the hosted name and sessions before the service stops; ChatTest
			// checks that a later join then finds no session.
			mBus.disconnect();
			stopSelf();
		} else if (qualifier.equals(ChatApplication.HOST_START_CHANNEL_EVENT)) {
			doStartHost();
		} else if (qualifier.equals(ChatApplication.HOST_STOP_CHANNEL_EVENT)) {
			doStopHost();
		} else if (qualifier.equals(ChatApplication.USE_JOIN_CHANNEL_EVENT)) {
			doJoinSession();
		} else if (qualifier.equals(ChatApplication.OUTBOUND_CHANGED_EVENT)) {
			doSendMessages();
		}
	}

	/** Requests the channel's name, binds the contact port and advertises the name. */
	private void doStartHost() {
		// Example: channel name host gives org.alljoyn.bus.samples.chat.host.
		mHostName = NAME_PREFIX + "." + mChatApplication.hostGetChannelName();
		// DO_NOT_QUEUE makes the request fail at once if another attachment owns the name; the
		// state then stays IDLE, as hostErrorsShowNoDialog checks.
		if (!ok(mBus.requestName(mHostName, BusAttachment.ALLJOYN_REQUESTNAME_FLAG_DO_NOT_QUEUE),
				ChatApplication.Module.HOST, "acquire the well-known name")) {
			return;
		}
		mChatApplication.hostSetChannelState(HostChannelState.NAMED);
		// Joiners are accepted only on CONTACT_PORT; sessionJoined records the id doSendMessages
		// sends on and moves the state to CONNECTED.
		if (!ok(mBus.bindSessionPort(new Mutable.ShortValue(CONTACT_PORT), sessionOpts(), new SessionPortListener() {
			public boolean acceptSessionJoiner(short sessionPort, String joiner, SessionOpts opts) {
				return sessionPort == CONTACT_PORT;
			}

			public void sessionJoined(short sessionPort, int id, String joiner) {
				mHostSessionId = id;
				mChatApplication.hostSetChannelState(HostChannelState.CONNECTED);
			}
		}), ChatApplication.Module.HOST, "bind the session port")) {
			return;
		}
		mChatApplication.hostSetChannelState(HostChannelState.BOUND);
		if (ok(mBus.advertiseName(mHostName, SessionOpts.TRANSPORT_ANY), ChatApplication.Module.HOST,
				"advertise the well-known name")) {
			mChatApplication.hostSetChannelState(HostChannelState.ADVERTISED);
		}
	}

	private void doStopHost() {
		// Reverses doStartHost without checking statuses, so the state reaches IDLE even when some
		// step never succeeded.
		mBus.cancelAdvertiseName(mHostName, SessionOpts.TRANSPORT_ANY);
		mBus.unbindSessionPort(CONTACT_PORT);
		mBus.releaseName(mHostName);
		mChatApplication.hostSetChannelState(HostChannelState.IDLE);
	}

	/** Joins the channel named by useSetChannelName once it has been found; once joined, tells the host. */
	private synchronized void doJoinSession() {
		String name = NAME_PREFIX + "." + mChatApplication.useGetChannelName();
		synchronized (mFoundNames) {
			// Returns without an error while the name has not been found yet; only a later
			// USE_JOIN_CHANNEL_EVENT tries again.
			if (mUseSessionId != -1 || !mFoundNames.contains(name)) {
				return;
			}
		}
		Mutable.IntegerValue sessionId = new Mutable.IntegerValue();
		if (ok(mBus.joinSession(name, CONTACT_PORT, sessionId, sessionOpts(), new SessionListener()),
				ChatApplication.Module.USE, "join the chat session")) {
			// The ARRIVES broadcast and the *w message follow only a successful join; *w goes
			// through the outbound queue and so reaches the host by doSendMessages.
			mUseSessionId = sessionId.value;
			sendBroadcast(new Intent("ARRIVES"));
			mChatApplication.newLocalUserMessage("*w");
		}
	}

	/** Sends the queued messages as Chat signals to the hosted and the joined session. */
	private void doSendMessages() {
		String message;
		// Drains the queue until getOutboundItem returns null; each message goes to the hosted and
		// the joined session, skipping -1, and a failed send reports an error and moves on.
		while ((message = mChatApplication.getOutboundItem()) != null) {
			for (int sessionId : new int[] { mHostSessionId, mUseSessionId }) {
				if (sessionId == -1) {
					continue;
				}
				try {
					new SignalEmitter(mChatService, sessionId, SignalEmitter.GlobalBroadcast.Off)
							.getInterface(ChatInterface.class).Chat(message);
				} catch (BusException ex) {
					mChatApplication.alljoynError(ChatApplication.Module.USE, "Unable to send the message: (" + ex + ")");
				}
			}
		}
	}

	/**
	 * The iface string must match ChatInterface's bus name; this runs on a bus thread and only
	 * hands the text to ChatApplication.
	 */
	@BusSignalHandler(iface = "org.alljoyn.bus.samples.chat", signal = "Chat")
	public void Chat(String string) {
		mChatApplication.newRemoteUserMessage(string);
	}
}
