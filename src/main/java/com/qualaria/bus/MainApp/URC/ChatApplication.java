/*
 * Holds the chat's shared state and relays changes as string events to registered observers.
 * Requests such as starting, stopping, joining or sending are only announced here; AllJoynService
 * hears them in update, does the bus work and writes state, history and errors back through the
 * setters, which notify again. Fields are guarded by this object's monitor, but notification runs
 * outside it on the caller's thread, so observers may be called from bus threads.
 */
package com.qualaria.bus.MainApp.URC;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: the model behind the chat. The activities and AllJoynService observe it and are told of changes
 * by the events below; AllJoynService does the bus work that the *_EVENT requests ask for.
 */
public class ChatApplication extends Application implements Observable {
	private static final String TAG = "chat.ChatApplication";

	public static final String APPLICATION_QUIT_EVENT = "APPLICATION_QUIT_EVENT";
	public static final String HISTORY_CHANGED_EVENT = "HISTORY_CHANGED_EVENT";
	public static final String HOST_CHANNEL_STATE_CHANGED_EVENT = "HOST_CHANNEL_STATE_CHANGED_EVENT";
	public static final String ALLJOYN_ERROR_EVENT = "ALLJOYN_ERROR_EVENT";
	public static final String HOST_START_CHANNEL_EVENT = "HOST_START_CHANNEL_EVENT";
	public static final String HOST_STOP_CHANNEL_EVENT = "HOST_STOP_CHANNEL_EVENT";
	public static final String USE_JOIN_CHANNEL_EVENT = "USE_JOIN_CHANNEL_EVENT";
	public static final String OUTBOUND_CHANGED_EVENT = "OUTBOUND_CHANGED_EVENT";

	public static enum Module {
		GENERAL, USE, HOST
	}

	private List<Observer> mObservers = new ArrayList<Observer>();
	private List<String> mHistory = new ArrayList<String>();
	private List<String> mOutbound = new ArrayList<String>();
	/**
	 * Starts IDLE, matching the Idle status HostActivity shows at launch.
	 */
	private AllJoynService.HostChannelState mHostChannelState = AllJoynService.HostChannelState.IDLE;
	private String mHostChannelName = null;
	private String mUseChannelName = null;
	private Module mModule = Module.GENERAL;
	private String mErrorString = null;

	/** Makes sure that AllJoynService runs. */
	public void checkin() {
		Log.i(TAG, "checkin()");
		// On a running service startService delivers another start command rather than creating a
		// second service.
		startService(new Intent(this, AllJoynService.class));
	}

	/** Stops the bus work (AllJoynService stops itself) and tells the activities to finish. */
	public void quit() {
		Log.i(TAG, "quit()");
		// Only notifies; AllJoynService disconnects and stops itself on this event.
		notifyObservers(APPLICATION_QUIT_EVENT);
	}

	public synchronized void addObserver(Observer o) {
		// Duplicates are ignored, so an observer gets each event once.
		if (!mObservers.contains(o)) {
			mObservers.add(o);
		}
	}

	public synchronized void deleteObserver(Observer o) {
		mObservers.remove(o);
	}

	/**
	 * Copies the list under the lock but calls update outside it, so observers may add or remove
	 * observers during update without a concurrent modification; events reach observers in
	 * registration order.
	 */
	private void notifyObservers(Object arg) {
		List<Observer> observers;
		synchronized (this) {
			observers = new ArrayList<Observer>(mObservers);
		}
		for (Observer o : observers) {
			o.update(this, arg);
		}
	}

	public synchronized void hostSetChannelName(String name) {
		mHostChannelName = name;
	}

	public synchronized String hostGetChannelName() {
		return mHostChannelName;
	}

	/**
	 * The state is stored before notifying, so observers that call hostGetChannelState see the new
	 * value.
	 */
	public void hostSetChannelState(AllJoynService.HostChannelState state) {
		synchronized (this) {
			mHostChannelState = state;
		}
		notifyObservers(HOST_CHANNEL_STATE_CHANGED_EVENT);
	}

	public synchronized AllJoynService.HostChannelState hostGetChannelState() {
		return mHostChannelState;
	}

	public void hostStartChannel() {
		notifyObservers(HOST_START_CHANNEL_EVENT);
	}

	public void hostStopChannel() {
		notifyObservers(HOST_STOP_CHANNEL_EVENT);
	}

	public synchronized void useSetChannelName(String name) {
		mUseChannelName = name;
	}

	public synchronized String useGetChannelName() {
		return mUseChannelName;
	}

	public void useJoinChannel() {
		notifyObservers(USE_JOIN_CHANNEL_EVENT);
	}

	/** Queues a message for AllJoynService to send to the chat. */
	public void newLocalUserMessage(String message) {
		synchronized (this) {
			mOutbound.add(message);
		}
		notifyObservers(OUTBOUND_CHANGED_EVENT);
	}

	public synchronized String getOutboundItem() {
		// Removes from the front, so messages go out in the order queued; null when empty, which
		// ends AllJoynService's send loop.
		return mOutbound.isEmpty() ? null : mOutbound.remove(0);
	}

	/** A message from the chat: it joins the history. */
	public void newRemoteUserMessage(String message) {
		synchronized (this) {
			mHistory.add(message);
		}
		notifyObservers(HISTORY_CHANGED_EVENT);
	}

	public synchronized List<String> getHistory() {
		// Returns a copy, so callers can iterate while bus threads add messages.
		return new ArrayList<String>(mHistory);
	}

	/** A bus call failed: its module and text stay here for the activities. */
	public void alljoynError(Module m, String s) {
		// Only the latest error is kept; each call overwrites module and text.
		Log.e(TAG, "alljoynError(" + m + ", " + s + ")");
		synchronized (this) {
			mModule = m;
			mErrorString = s;
		}
		notifyObservers(ALLJOYN_ERROR_EVENT);
	}

	public synchronized Module getErrorModule() {
		return mModule;
	}

	public synchronized String getErrorString() {
		return mErrorString;
	}
}
