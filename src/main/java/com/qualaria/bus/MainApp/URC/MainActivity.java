/*
 * Launcher entry that starts HostActivity and finishes at once, keeping no screen of its own.
 */
package com.qualaria.bus.MainApp.URC;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** Opens HostActivity, the app's screen. */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, HostActivity.class));
		finish();
	}
}
