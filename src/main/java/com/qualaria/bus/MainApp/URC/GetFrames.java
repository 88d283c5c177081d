/*
 * Reads a frame count that the user types, stores it in CameraPictureActivity.framesize, then
 * opens CameraPictureActivity and closes this screen.
 */
package com.qualaria.bus.MainApp.URC;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class GetFrames extends Activity {
	
	Button b_cont;
	EditText getframes;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_frames);
        b_cont = findViewById(R.id.cont);
        getframes = findViewById(R.id.editText1);
        b_cont.setEnabled(true);
        b_cont.setOnClickListener(new View.OnClickListener()	
        {
			public void onClick(View v) {
				String value = getframes.getText().toString();
				// An empty field gives no count, and this screen stays.
				int frames;
				try
				{
					// Text such as "5x" or "3.0" fails to parse here too, while zero or negative
					// values parse and are passed on unchanged.
					frames = Integer.parseInt(value);
				} catch (NumberFormatException e)
				{
					return;
				}
				// The static count is set before startActivity, so it is already in place when the
				// started activity runs.
				CameraPictureActivity.framesize = frames;
				Toast.makeText(getApplicationContext(), "Please wait", Toast.LENGTH_SHORT).show();
		        Intent intent = new Intent(getApplicationContext(),CameraPictureActivity.class);
		        startActivity(intent);
		        // Finishing removes this screen from the back stack, so going back from the camera
		        // screen does not return here.
		        finish() ; 				
			}
          }); 
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.get_frames, menu);
        return true;
    }
}
