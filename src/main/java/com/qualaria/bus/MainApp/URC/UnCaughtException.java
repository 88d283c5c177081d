/*
 * Crash handler that logs the failing thread and exception under the package name, then kills the
 * app's own process rather than passing the exception on.
 */
package com.qualaria.bus.MainApp.URC;

import android.content.Context;
import android.util.Log;

/** The app's crash handler: it logs what crashed the app, then ends the app's process. */
public class UnCaughtException implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "chat.UnCaughtException";

	private Context context;

	public UnCaughtException(Context context) {
		this.context = context;
	}

	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, context.getPackageName() + " crashed in thread " + thread.getName(), ex);
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
