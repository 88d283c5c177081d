/*
 * Receives an image over UDP port 12345 and shows it full-screen, then waits for the next one. A
 * server thread copies the payload of each packet into the shared buffer arr until a terminator
 * packet arrives. It decodes the bytes into the static bitmap bd and posts setBitMap to the UI
 * thread. setBitMap scales, rotates and displays the image, then calls StartServer, which resets
 * the counters and starts a new receiver. The camera button asks HostActivity for a high-quality
 * picture, and Exit and back return to HostActivity and end the process.
 */
package com.qualaria.bus.MainApp.URC;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.ServerSocket;

public class ViewPic extends Activity {
	String ip;
	EditText ip_message;
	Button send;
	Button sendpic;
	static Context mainclasscontext;
	TextView ip_address;
	private ServerSocket serverSocket;
	Handler updateConversationHandler;
	Thread serverThread = null;
	static String receivebytes;
	int flaghqimage=0;
	int moaz_counter=0;
	static String message;
	static String textmessage;
	static int flagjoin = 0;
	static int countersendingpacket = 0;
	static int counterdataarray = 0;
	static int counterreceivingpacket = 0;
	static int counter_arr_receive_packets = 0;
	int flag = 0;
	int flagforserver = 0;
	static String ipaddress;
	static String ip_client;
	int flagstartserver = 0;
	ViewPic pic;
	static Context context;
	int hosting = 0;
	/**
	 * Length of the per-packet receive buffer, so any single datagram contributes at most 1024
	 * bytes to the image.
	 */
	int arraysize = 1024;
	byte arr[];
	Thread thread = null;
	int flagimage = 0;
	/**
	 * Decoded image written by the receive thread and read by setBitMap on the UI thread.
	 */
	static Bitmap bd;
	ImageView iv;
	static Bitmap Bitmap1;
	static int camera_started = 0;
	MediaScannerConnection msConn;
	ByteArrayOutputStream stream;
	Bitmap bmp;
	Bitmap hqimage;
	Bitmap rotatedBitmap;
	int lastindex;
	String devicename;
	DatagramSocket socket_server = null;
	DatagramSocket socket_client = null;
	int viewpicflag=0;
	int capture=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_view_pic);

		iv = findViewById(R.id.imageView2);
		ImageButton camera = findViewById(R.id.imageButton);

		updateConversationHandler = new Handler();

		// Starts the first receiver; every later receiver is started by StartServer after an image
		// is shown.
		new Thread(new server()).start();
		camera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			HostActivity h = new HostActivity();
			h.sendHighQualityPic();

			}
		});
		TextView Exit = findViewById(R.id.textView);
		Exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ViewPic.this, HostActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ViewPic.this.startActivity(intent);
				android.os.Process.killProcess(android.os.Process.myPid());
				HostActivity.mChatApplication.quit();
				finish();

			}
		});
	}

	public void setpic(Bitmap bm) {
		if (bm != null) {

			iv.setImageBitmap(bm);
		}
	}

	public void setBitmap(Bitmap bm) {
		this.Bitmap1 = bm;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	public void setBitMap() {
		if (bd != null) {
			Matrix matrix = new Matrix();
			matrix.postRotate(90);

			// Scaling to 800x600 before a 90 degree rotation yields a 600 wide by 800 tall
			// portrait image.
			Bitmap bmp = Bitmap.createScaledBitmap(bd, 800, 600, true);
			rotatedBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
					bmp.getHeight(), matrix, true);

			if (flaghqimage == 1) {
			} if(flagimage == 0){

			}
			iv.setImageBitmap(rotatedBitmap);
		}
		// Runs even when bd is null, so a frame that failed to decode still leads to listening for
		// the next image.
		StartServer();
	}

	public class server extends Thread {
		Context cnx;

		public server(Context cnx) {
			this.cnx = cnx;
		}

		public server() {

		}

		public void run() {

			int server_port = 12345;

			try {
				byte[] message = new byte[arraysize];

				 // Binding to a fixed port means only one receiver can hold it at a time, which is
				 // why each receiver closes the socket before the next one starts.
				 socket_server = new DatagramSocket(
						server_port);

				// Buffer that collects the payload of all received packets
				arr = new byte[1000000];
				while (true) {

					DatagramPacket packet = new DatagramPacket(message,
							message.length);
					 socket_server.receive(packet);
					 moaz_counter++;
					 System.out.println(moaz_counter);
					String mString = new String(packet.getData(), 0,
							packet.getLength());
					

					System.out.println(mString);
					// ":" ends the image, "::" ends a high-quality image
					if (mString.equals(":")) {
					
						break;

					}
					else if(mString.equals("::")){
						 flaghqimage=1;
						break;
					}else{

					// counter_arr_receive_packets is a static write position that carries across
					// packets, so packets of 1024, 1024 and 300 bytes followed by ":" leave it at
					// 2348.
					for (int i = 0; i < packet.getLength()
							&& counter_arr_receive_packets < arr.length; i++) {

						arr[counter_arr_receive_packets++] = packet
								.getData()[i];
						
					}}
				

				}

				System.out.println("receive packet" + counter_arr_receive_packets);
				System.out.println("sending packet" + countersendingpacket);

				// Only the filled prefix is copied, so the decoder sees exactly the received bytes
				// (2348 in the example) and not the unused rest of arr.
				byte[] picture = new byte[counter_arr_receive_packets];
				for (int i = 0; i < counter_arr_receive_packets; i++) {
					picture[i] = arr[i];
				}
				
				// decodeByteArray returns null for bytes it cannot decode, which setBitMap checks
				// before drawing.
				bd = BitmapFactory.decodeByteArray(picture, 0, picture.length);
				
				// ImageView updates must run on the UI thread, so display is posted there from
				// this background thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						setBitMap();
					
					}
				});
				// Frees port 12345 so the receiver started next by StartServer can bind it.
				socket_server.close();

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}
	@Override
	protected void onDestroy() {
		// A recreated viewer listens on the same port, so this one's socket is closed.
		if (socket_server != null) socket_server.close();
		super.onDestroy();
	}
	/**
	 * Returns to HostActivity, clearing activities above it, and then ends the process.
	 */
	public void onBackPressed() {
		Intent intent = new Intent(this, HostActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	public void StartServer() {
		// Counters are reset before the new receiver starts, so the next image is written from the
		// start of arr.
		countersendingpacket = 0;
		counterreceivingpacket = 0;
		counter_arr_receive_packets = 0;
		counterdataarray = 0;
		if (thread != null) {
			thread.interrupt();
		}
		thread = new Thread(new server());
		thread.start();
	}

}
