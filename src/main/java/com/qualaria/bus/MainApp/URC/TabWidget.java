/*
 * Activity that sets no content or tabs of its own; onCreate only starts MainActivity, and because
 * it uses the application context, which is not an activity, the FLAG_ACTIVITY_NEW_TASK flag is
 * needed for that start.
 */
package com.qualaria.bus.MainApp.URC;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class TabWidget extends TabActivity {
    private static final String TAG = "chat.TabWidget";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        Intent intent1 = new Intent(getApplicationContext(), MainActivity.class);
        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent1);
       
    }
}
