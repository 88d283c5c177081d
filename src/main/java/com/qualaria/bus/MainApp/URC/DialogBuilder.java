/*
 * Builds HostActivity's title-less dialogs through one helper that wires OK and Cancel to a shared
 * click listener. The start and stop dialogs turn OK into ChatApplication calls that
 * AllJoynService acts on; the error dialog reads the last error text once, when built.
 */
package com.qualaria.bus.MainApp.URC;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/** Builds HostActivity's dialogs: each closes on its buttons, and OK then does the dialog's work. */
public class DialogBuilder {

	/** OK hosts the channel that HostActivity names. */
	public Dialog createHostStartDialog(Activity activity, final ChatApplication application) {
		return createDialog(activity, HostActivity.DIALOG_START_ID, R.layout.hoststartdialog, R.id.hostStartOk,
				R.id.hostStartCancel, new Runnable() {
					public void run() {
						// Reads the name from HostActivity's static field at click time, not when
						// the dialog was built.
						application.hostSetChannelName(HostActivity.mChannelName.getText().toString());
						application.hostStartChannel();
					}
				});
	}

	/** OK stops hosting. */
	public Dialog createHostStopDialog(Activity activity, final ChatApplication application) {
		return createDialog(activity, HostActivity.DIALOG_STOP_ID, R.layout.hoststopdialog, R.id.hostStopOk,
				R.id.hostStopCancel, new Runnable() {
					public void run() {
						application.hostStopChannel();
					}
				});
	}

	/** Shows the text of the last bus error. */
	public Dialog createAllJoynErrorDialog(Activity activity, ChatApplication application) {
		Dialog dialog = createDialog(activity, HostActivity.DIALOG_ALLJOYN_ERROR_ID, R.layout.alljoynerrordialog,
				R.id.errorOk, 0, null);
		TextView errorText = dialog.findViewById(R.id.errorDescription);
		errorText.setText(application.getErrorString());
		return dialog;
	}

	/**
	 * cancelId 0 means the layout has no cancel button, and a null ok makes OK only close;
	 * removeDialog drops the activity's kept copy so the next showDialog builds a new dialog with
	 * current text.
	 */
	private Dialog createDialog(final Activity activity, final int id, int layout, final int okId, int cancelId,
			final Runnable ok) {
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View view) {
				dialog.dismiss();
				activity.removeDialog(id);
				if (view.getId() == okId && ok != null) {
					ok.run();
				}
			}
		};
		dialog.findViewById(okId).setOnClickListener(listener);
		if (cancelId != 0) {
			dialog.findViewById(cancelId).setOnClickListener(listener);
		}
		return dialog;
	}
}
