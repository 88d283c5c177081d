/*
 * Full-screen host screen that follows chat-channel events from ChatApplication and receives an
 * image over UDP. It registers itself as an Observer, and update() turns each event name into a
 * mHandler message so the UI work runs on the main thread. There updateHistory reads every chat
 * message after its first '*' and acts on the first character: 'w' while hosting opens ViewPic
 * once and sends this device's IP, and '1' after joining opens CameraPictureActivity and
 * unregisters the broadcast receiver. Once started, the server thread on port 12345 collects
 * datagrams until a ":" datagram, decodes the bytes as a bitmap, and shows it through setBitMap,
 * which then starts the next server.
 */
package com.qualaria.bus.MainApp.URC;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HostActivity extends Activity implements Observer {

	ImageView iv;
	private TextView mChannelStatus;
	static TextView mChannelName;
	private Button mSetNameButton;
	private Button mStartButton;
	ProgressDialog barProgressDialog;
	private Button mStopButton;
	private Button mQuitButton;
	private Button capture;
	TextView ip_address;
	EditText ip_message;
	static String message;
	Bitmap bmp;
	static Bitmap bd;
	String ip;
	/**
	 * Set to 1 the first time the "Searching for Device" dialog is shown, so later ARRIVES
	 * broadcasts don't show it again.
	 */
	int flagForSpinner = 0;
	/**
	 * Makes send_message run once per activity instance, even though updateHistory sees the same
	 * 'w' message again on every history change.
	 */
	int send_ip = 0;
	/**
	 * Set to 1 when CameraPictureActivity is started; it also tells onDestroy that the receiver
	 * was already unregistered.
	 */
	int opencamera = 0;
	int lastindex;
	static String ipaddress;
	static String wifi;
	public static Context context;
	static Context mainclasscontext;
	private static final String TAG = "chat.HostActivity";
	public static final int DIALOG_ALLJOYN_ERROR_ID = 3;
	/**
	 * Reassembly buffer for one image; the server thread allocates it anew on every run.
	 */
	byte[] arr;
	static String ip_client;
	static String receivebytes;
	private static final int MAX_UDP_DATAGRAM_LEN = 1500;
	private static final int UDP_SERVER_PORT = 11111;
	int moaz_counter = 0;
	int flag = 0;
	int flagforserver = 0;

	/**
	 * Keeps ViewPic from being launched more than once.
	 */
	int flagstartserver = 0;

	static String textmessage;
	int hosting = 0;

	String PlatformName;

	static int HighQualityImage = 0;

	BroadcastReceiver receiver;
	IntentFilter filter;
	Toast toast;

	/**
	 * Set by the Set Name timer after joining; a '1' message is acted on only when this is 1.
	 */
	static int joinflag = 0;

	/**
	 * Set by the Start button; a 'w' message starts the image server only when this is 1.
	 */
	static int hostflag = 0;

	static int countersendingpacket = 0;

	static int counterdataarray = 0;

	static int counterreceivingpacket = 0;

	/**
	 * Despite its name this counts bytes, not packets: it is the next write offset in arr, reset
	 * to 0 before each new image.
	 */
	static int counter_arr_receive_packets = 0;

	/**
	 * Size of the per-datagram receive buffer; bytes past 1024 in a longer datagram are cut off by
	 * DatagramSocket.
	 */
	int arraysize = 1024;

	Thread thread = null;

	Timer timer;
	
	static int camera_started = 0;

	static ChatApplication mChatApplication = null;

	private static final int HANDLE_APPLICATION_QUIT_EVENT = 0;
	private static final int HANDLE_CHANNEL_STATE_CHANGED_EVENT = 1;
	private static final int HANDLE_ALLJOYN_ERROR_EVENT = 2;
	private static final int HANDLE_HISTORY_CHANGED_EVENT = 3;

	DatagramSocket socket_server = null;
	DatagramSocket socket_client = null;
	static int flg = 0;
	static int counter = 0;

	Button send, sendpic, start_server;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.host);
		init();
		

		// Route uncaught exceptions to the app's own handler
		Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(
				HostActivity.this));

		WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
		wifi = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());

		iv = findViewById(R.id.imageView1);

		mChannelName = findViewById(R.id.hostChannelName);

		TextView text1 = findViewById(R.id.ChannelName);
		TextView text2 = findViewById(R.id.ChannelStatis);

		// Alpha 0 makes these labels fully transparent, so they take up layout space but show
		// nothing.
		text1.setTextColor(Color.argb(0, 200, 0, 0));
		text2.setTextColor(Color.argb(0, 200, 0, 0));

		mChannelName.setText("");
		mChannelName.setTextColor(Color.argb(0, 200, 0, 0));

		mChannelStatus = findViewById(R.id.hostChannelStatus);
		mChannelStatus.setText("Idle");
		mChannelStatus.setTextColor(Color.argb(0, 200, 0, 0));

		mSetNameButton = findViewById(R.id.hostSetName);
		mSetNameButton.setEnabled(true);
		mSetNameButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Cancelling first keeps repeated clicks from stacking several timers.
				if (timer != null) timer.cancel();
				timer = new Timer();
				// Fires at once and then every 1000 ms, and never stops on its own; while the
				// label reads "host" it sets the name, joins again, and sets joinflag on every
				// tick until the next click or onDestroy.
				timer.scheduleAtFixedRate(new TimerTask() {
					
					@Override
					public void run() {
						if(mChannelName.getText().toString().equals("host"))
						{
							mChatApplication.useSetChannelName("host");
							mChatApplication.useJoinChannel();
							joinflag = 1;
						}
						
					}
				}, 0, 1000);

			}
		});

		mStartButton = findViewById(R.id.hostStart);
		mStartButton.setEnabled(true);
		mStartButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// These flags must be set before any 'w' message arrives, or updateHistory ignores
				// it.
				hostflag = 1;
				hosting = 1;
				showDialog(DIALOG_START_ID);
			}
		});

		// checkin and updateChannelState run before addObserver, so the current state is on screen
		// before any event is delivered.
		mChatApplication = (ChatApplication) getApplication();
		mChatApplication.checkin();
		updateChannelState();
		mChatApplication.addObserver(this);
	}

	public void onDestroy() {
		Log.i(TAG, "onDestroy()");
		if (timer != null) timer.cancel();
		// Unregistering a receiver that is not registered throws IllegalArgumentException, which
		// is why opencamera is checked.
		if (opencamera == 0) unregisterReceiver(receiver); // else unregistered when the camera opened
		mChatApplication = (ChatApplication) getApplication();
		mChatApplication.deleteObserver(this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		camera_started = 0;
		hosting = 0;
		mChatApplication.quit();
		finish();
	}

	static final int DIALOG_SET_NAME_ID = 0;
	static final int DIALOG_START_ID = 1;
	static final int DIALOG_STOP_ID = 2;
	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		Log.i(TAG, "onCreateDialog()");
		Dialog result = null;
		DialogBuilder builder;
		switch (id) {
		case DIALOG_SET_NAME_ID:

			// No dialog is built for this id; the join happens as a side effect and null is
			// returned.
			if(mChannelName.getText().toString().equals("host"))
			{
				mChatApplication.useSetChannelName("host");
				mChatApplication.useJoinChannel();
			}
			else
			{
				Toast.makeText(getApplicationContext(), "OOOOPS You Cannot JOINED the chanel NOW", Toast.LENGTH_SHORT).show();
			}
			
			
			break;
		case DIALOG_START_ID:

			builder = new DialogBuilder();
			result = builder.createHostStartDialog(this, mChatApplication);

			break;
		case DIALOG_STOP_ID:
			builder = new DialogBuilder();
			result = builder.createHostStopDialog(this, mChatApplication);
			break;
		case DIALOG_ALLJOYN_ERROR_ID:
			builder = new DialogBuilder();
			result = builder
					.createAllJoynErrorDialog(this, mChatApplication);
			break;
		default:
			break;
		}
		return result;
	}

	public void send_message() {

		WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
		String ip = Formatter.formatIpAddress(wm.getConnectionInfo()
				.getIpAddress());
		mChatApplication.newLocalUserMessage("*" + ip);

	}

	/**
	 * arg is cast to String, so a null or non-String argument throws here; events are only
	 * forwarded, because this may run off the main thread.
	 */
	public synchronized void update(Observable o, Object arg) {
		Log.i(TAG, "update(" + arg + ")");
		String qualifier = (String) arg;

		if (qualifier.equals("APPLICATION_QUIT_EVENT")) {
			Message message = mHandler
					.obtainMessage(HANDLE_APPLICATION_QUIT_EVENT);
			mHandler.sendMessage(message);
		}

		if (qualifier.equals("HISTORY_CHANGED_EVENT")) {
			Message message = mHandler
					.obtainMessage(HANDLE_HISTORY_CHANGED_EVENT);
			mHandler.sendMessage(message);
		}
		if (qualifier.equals("HOST_CHANNEL_STATE_CHANGED_EVENT")) {
			Message message = mHandler
					.obtainMessage(HANDLE_CHANNEL_STATE_CHANGED_EVENT);
			mHandler.sendMessage(message);
		}
		if (qualifier.equals("ALLJOYN_ERROR_EVENT")) {
			Message message = mHandler
					.obtainMessage(HANDLE_ALLJOYN_ERROR_EVENT);
			mHandler.sendMessage(message);
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so its messages are handled on
	 * the main looper.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLE_APPLICATION_QUIT_EVENT: {
				Log.i(TAG,
						"mHandler.handleMessage(): HANDLE_APPLICATION_QUIT_EVENT");
				finish();
				break;
			}

			case HANDLE_HISTORY_CHANGED_EVENT: {
				Log.i(TAG,
						"mHandler.handleMessage(): HANDLE_HISTORY_CHANGED_EVENT");
				updateHistory();
				break;
			}
			case HANDLE_CHANNEL_STATE_CHANGED_EVENT: {
				Log.i(TAG,
						"mHandler.handleMessage(): HANDLE_CHANNEL_STATE_CHANGED_EVENT");
				updateChannelState();
				break;
			}
			case HANDLE_ALLJOYN_ERROR_EVENT:
				Log.i(TAG,
						"mHandler.handleMessage(): HANDLE_ALLJOYN_ERROR_EVENT");
				alljoynError();
				break;
			default:
				break;
			}

		}
	};

	public void press_join() {
		showDialog(DIALOG_SET_NAME_ID);
	}

	/**
	 * The whole history is processed again on every change, so one-shot actions rely on send_ip,
	 * flagstartserver and opencamera to avoid repeating, while the platform toasts show again each
	 * time.
	 */
	public void updateHistory() {
		List<String> messages = mChatApplication.getHistory();

		for (String message : messages) {

			// matches() tests the whole string as a pattern, so only a message that is exactly
			// "Android" counts.
			if (message.matches("Android")) {
				PlatformName = "Android";
				Toast.makeText(getApplicationContext(), "PlatForm Android",
						Toast.LENGTH_SHORT).show();
			}
			if (message.matches("iOS")) {
				PlatformName = "iOS";
				Toast.makeText(getApplicationContext(), "PlatForm iOS",
						Toast.LENGTH_SHORT).show();
			}
			// Take the text after the first '*' (or after the first character if there is none)
			char[] arr = message.toCharArray();
			int start = 0;
			int k = 0;
			char[] arr2 = new char[arr.length];
			for (int i = 0; i < arr.length; i++) {
				if (arr[i] == '*') {
					start = i;
					break;
				}

			}
			// Copies from start+1, so "*H" gives "H" and "abc" (no star) gives "bc".
			for (int j = start + 1; j < arr.length; j++) {
				arr2[k] = arr[j];
				k++;
			}
			char[] arr3 = new char[k];
			for (int i = 0; i < k; i++) {
				arr3[i] = arr2[i];
			}
			String str = String.valueOf(arr3);
			// A message of just "*" or of one character leaves nothing, and index 0 below would
			// fail on an empty array.
			if (str.isEmpty()) {
				continue;
			}
			char[] received_message = str.toCharArray();
			if (received_message[0] == 'w' && hostflag == 1) {
				
				initiateServer();
				
				if (send_ip == 0) {
					send_message();
					send_ip = 1;
				}
			}
			
			if (received_message[0] == '1' && joinflag == 1 && opencamera == 0) {
				ip_client = str;
				opencamera = 1;
				Intent intent = new Intent(this,
				 CameraPictureActivity.class);
				 startActivity(intent);
				
				unregisterReceiver(receiver);
				
				barProgressDialog.cancel();
			}
			if (received_message[0] == 's') {
			}
			// Set from a peer's "*H"; nothing here clears it.
			if (received_message[0] == 'H') {
				HighQualityImage = 1;
			}
			
			// Records that the camera started only when this side is not the host; the join case
			// adds nothing more.
			if(received_message[0] == 'c'){
				if(hosting != 1)
				{
					camera_started = 1;
					if(joinflag == 1){
					}
				}
				
			}
			
		}
	}

	public void updateChannelState() {
		AllJoynService.HostChannelState hostChannelState = mChatApplication
				.hostGetChannelState();
		String channelName = mChatApplication.hostGetChannelName();

		boolean haveChannelName = true;
		// With no channel name the label shows "host", which is the text the Set Name timer waits
		// for before joining.
		if (channelName == null) {
			haveChannelName = false;
			channelName = "host";
		}
		mChannelName.setText(channelName);

		switch (hostChannelState) {
		case IDLE: {
			mChannelStatus.setText("Idle");
			break;
		}
		case NAMED: {
			mChannelStatus.setText("Named");
			break;
		}
		case BOUND: {
			mChannelStatus.setText("Bound");
			break;
		}
		case ADVERTISED: {
			mChannelStatus.setText("Advertised");
			break;
		}
		case CONNECTED: {
			mChannelStatus.setText("Connected");
			break;
		}
		default: {
			mChannelStatus.setText("Unknown");
			break;
		}
		}

		// Buttons are only ever enabled here; the Start button also needs a real channel name.
		if (hostChannelState == AllJoynService.HostChannelState.IDLE) {
			mSetNameButton.setEnabled(true);
			if (haveChannelName) {
				mStartButton.setEnabled(true);
			}
		}
	}

	private void alljoynError() {
		// Errors from other modules are ignored and show no dialog.
		if ((mChatApplication.getErrorModule() == ChatApplication.Module.GENERAL)
				|| mChatApplication.getErrorModule() == ChatApplication.Module.USE) {
			showDialog(DIALOG_ALLJOYN_ERROR_ID);
		}
	}

	public void sendHighQualityPic() {
		// Peers parse this as 'H' and set their HighQualityImage flag.
		mChatApplication.newLocalUserMessage("*H");
	}

	/**
	 * Counters are reset before ViewPic starts so a new image is written from offset 0.
	 */
	public void initiateServer() {
		if (flagstartserver == 0) {

			countersendingpacket = 0;
			counterreceivingpacket = 0;
			counter_arr_receive_packets = 0;

			Intent intent = new Intent(this, ViewPic.class);
			startActivity(intent);
			flagstartserver = 1;
		}

	}

	/**
	 * Counters are reset before the new thread starts, so reassembly begins at offset 0 of arr.
	 */
	public void StartServer() {
		countersendingpacket = 0;
		counterreceivingpacket = 0;
		counter_arr_receive_packets = 0;

		if (thread != null) {
			thread.interrupt(); // Interrupt the previous server thread.
		}
		// Start a new server thread.
		thread = new Thread(new server());
		thread.start();
	}

	public class server extends Thread {
		Context cnx;

	

		public server(Context cnx) {

			this.cnx = cnx;
		}

		public server() {
		}

		public void run() {
			// If the port is still bound, the DatagramSocket constructor throws and run ends after
			// printing the trace.
			int server_port = 12345;

			try {

				byte[] buf = new byte[arraysize];
				DatagramPacket dp = new DatagramPacket(buf, buf.length);
				socket_server = new DatagramSocket(server_port);

				arr = new byte[1000000];

				while (true) {
					// A fresh packet each time restores the full buffer length, since receive()
					// shrinks a packet's length to the last datagram's size.
					dp = new DatagramPacket(buf, buf.length);
					socket_server.receive(dp);

					moaz_counter++;
					System.out.println(moaz_counter);
					// The text is decoded only to spot the terminator; image bytes are copied from
					// the raw data below.
					String str = new String(dp.getData(), 0, dp.getLength());
					System.out.println(str);
					// ":" marks the end of the image data
					if (str.equals(":")) {
						System.out
								.println("receive packet" + counter_arr_receive_packets);

						System.out.println("sending packet" + countersendingpacket);
						// Trims arr to exactly the bytes received, so the decoder doesn't read
						// trailing zeros.
						byte[] picture = new byte[counter_arr_receive_packets];
						for (int i = 0; i < counter_arr_receive_packets; i++)
							picture[i] = arr[i];

						// decodeByteArray returns null when the bytes are not a whole image;
						// setBitMap skips display in that case.
						bd = BitmapFactory.decodeByteArray(picture, 0, picture.length);
						System.out.println("last index" + lastindex);

						runOnUiThread(new Runnable() {

							public void run() {
								setBitMap();
							}
						});

						// Closing frees port 12345 so the server started from setBitMap can bind
						// it again.
						socket_server.close();

						return;
					}

					// Clamping keeps writes inside arr: with 999,500 bytes stored and a 1024-byte
					// datagram, only 500 bytes are copied and the rest are dropped.
					int copyLength = Math.min(dp.getLength(), arr.length
							- counter_arr_receive_packets);
					for (int i = 0; i < copyLength; i++) {
						arr[counter_arr_receive_packets++] = dp.getData()[i];
					}

				}
			} catch (Exception io) {
				io.printStackTrace();
			}
		}

	}

	public void start_camera() {
	}

	public void setBitMap() {

		if (bd != null) {

			Matrix matrix = new Matrix();
			matrix.postRotate(90);
			// Scaling to a fixed 600x600 ignores the source aspect ratio; the 90-degree rotation
			// is applied afterwards.
			Bitmap scaledBitmap = Bitmap.createScaledBitmap(bd, 600, 600, true);
			Bitmap rotatedBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0,
					scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix,
					true);

			if (rotatedBitmap != null)
				iv.setImageBitmap(rotatedBitmap);

		}

		// Runs whether or not decoding worked, so a new listener always replaces the finished one.
		StartServer();

	}

	public void sendPlatformName() {
		mChatApplication.newLocalUserMessage("Android");
	}

	private void init() {

		try {

			receiver = new BroadcastReceiver() {

				// Only "ARRIVES" does anything; "HAS_CONECT" intents match neither branch.
				public void onReceive(Context cnx, Intent arg) {
					String s = arg.getAction();

					if (s.equals("MESSAGE")) {

					} else if (s.equals("ARRIVES")) {

						// A new dialog is built on every ARRIVES broadcast, and barProgressDialog
						// holds the latest one, which updateHistory later cancels.
						barProgressDialog = new ProgressDialog(HostActivity.this);

						barProgressDialog.setTitle("Please Wait");
						barProgressDialog.setMessage("Searching for Device ...");

						barProgressDialog
								.setProgressStyle(ProgressDialog.STYLE_SPINNER);

						if (opencamera == 0 && flagForSpinner == 0) {
							barProgressDialog.show();
							flagForSpinner = 1;
						}
					}
				}
			};
			// The same receiver object is registered once for each action.
			filter = new IntentFilter("HAS_CONECT");
			registerReceiver(receiver, filter);
			filter = new IntentFilter("ARRIVES");
			registerReceiver(receiver, filter);

		} catch (Exception e1) {
			System.out.println(e1);
		}
	}

	/**
	 * doInBackground does no work, so the dialog is dismissed as soon as it has been shown.
	 */
	class Load extends AsyncTask<String, String, String> {
		ProgressDialog progDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progDialog = new ProgressDialog(
					HostActivity.this.getApplicationContext());
			progDialog.setMessage("Loading...");
			progDialog.setIndeterminate(false);
			progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progDialog.setCancelable(true);
			progDialog.show();
		}

		@Override
		protected String doInBackground(String... aurl) {
			return null;

		}

		@Override
		protected void onPostExecute(String unused) {
			super.onPostExecute(unused);
			progDialog.dismiss();
		}
	}
}
