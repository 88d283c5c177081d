package com.qualaria.bus.MainApp.URC;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ContinousFramesActivity extends Activity {
	static Bitmap bd;
	static Context mainclasscontext;
	static String receivebytes;
	static String textmessage;
	String ip;
	String ip_client 	;
	 static	byte[] pictureDataarray; // used for continuous captures
	public static byte dataArray[][] ;
	Button picture ,sendpics, capture;
	byte arr[] ;
	Bitmap bmp;
	int lastindex;
	static int countersendingpacket = 0 ,counter = 0, counterreceivingpacket = 0 ;
	static int counter_arr_receive_packets = 0 ;
	List arrays = new ArrayList();
	Button send, sendpic,start_server,start,stop;
	ImageView iv ;
	EditText ip_message ;
	TextView ip_address ;
	CameraPictureActivity cp;
	static  Context context;
	private Camera m_camera	= null;
	private Camera cameraObject	= null;
	private boolean	m_inPreview	= false;
	Camera.Size previewSize; // size of the NV21 preview frames
	Camera mCamera ;
	int flag = 0 ;
	int arraysize = 1024 ; // payload size of each UDP packet in bytes
	int pic_counter = 0 ;	 
 private  SurfaceView m_previewSurfaceView	= null;
    private SurfaceHolder      m_previewSurfaceHolder	= null;	
	SurfaceView mVideoCaptureView ;
	Thread thread = null;
	DatagramSocket socket_server = null;
	DatagramSocket socket_client = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       super.onResume();
       // ip_client comes from a static field of HostActivity and must be set before any client
       // thread sends.
       ip_client = 	HostActivity.ip_client;
        setContentView(R.layout.activity_continous_frames);
		mVideoCaptureView = findViewById(R.id.cameraPreview2);

		SurfaceHolder videoCaptureViewHolder = mVideoCaptureView.getHolder();
		videoCaptureViewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		videoCaptureViewHolder.addCallback(new SurfaceHolder.Callback(){
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				// The camera is opened only once the surface exists, because preview output needs
				// a created surface.
				startVideo();
			}
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				// The camera is released with its surface; surfaceCreated opens it again.
				stopVideo();
			}
		});
    }

    private void startVideo() {
		// One slot per frame of a batch; each slot is later replaced by a copied preview frame, so
		// the inner 100000-byte arrays are only placeholders.
		dataArray = new byte[framesize][100000];
		SurfaceHolder videoCaptureViewHolder = null;
			try
	        {
	            mCamera = Camera.open();
	        } catch (RuntimeException e1)
	        {
	            Log.e("CameraTest", "Camera Open filed");
	            // If the camera cannot be opened, nothing else here runs and no preview starts.
	            return;
	        }

	        mCamera.setErrorCallback(new android.hardware.Camera.ErrorCallback()
	        {

	            @Override
	            public void onError(int error, Camera camera)
	            {
				}});

	        Camera.Parameters parameters = mCamera.getParameters();
	        parameters.setPreviewFrameRate(30);
	        // Values are frames per second times 1000, so this asks for 15 to 30 fps.
	        parameters.setPreviewFpsRange(15000, 30000);

	        Iterator<int[]> supportedPreviewFpsIterator = parameters.getSupportedPreviewFpsRange().iterator();
	        while(supportedPreviewFpsIterator.hasNext())
	        {
	            int[] tmpRate = supportedPreviewFpsIterator.next();
	            StringBuffer sb = new StringBuffer();
	            sb.append("supportedPreviewRate: ");
	            for (int i = 0, len = tmpRate.length; i < len; i++)
	            {
	                sb.append(tmpRate[i] + ", ");
	            }
	            Log.v("CameraTest", sb.toString());
	        }


	        Iterator<Camera.Size> supportedPreviewSizesIterator = parameters.getSupportedPreviewSizes().iterator();
	        while (supportedPreviewSizesIterator.hasNext())
	        {
	            Camera.Size tmpSize = supportedPreviewSizesIterator.next();
	            Log.v("CameraTest", "supportedPreviewSize.width = " + tmpSize.width + "supportedPreviewSize.height = " + tmpSize.height);
	        }

	        // Only these two rate settings are applied, where the device supports them; the loops
	        // above just log what the device supports.
	        try
	        {
	            mCamera.setParameters(parameters);
	        } catch (RuntimeException e)
	        {
	            Log.e("CameraTest", "setParameters failed");
	        }

		    if (mVideoCaptureView != null) {
		    	videoCaptureViewHolder = mVideoCaptureView.getHolder();
		    }

	        try
	        {
	            mCamera.setPreviewDisplay(videoCaptureViewHolder);
	        } catch (Throwable ex)
	        {

	        }


	        Log.v("CameraTest", "Camera PreviewFrameRate = " + mCamera.getParameters().getPreviewFrameRate());

	        previewSize = mCamera.getParameters().getPreviewSize();
	        // Each buffer must hold one whole preview frame, e.g. 640x480 at 12 bits per pixel
	        // gives 640*480*1.5 = 460800 bytes.
	        int dataBufferSize = (int)(previewSize.height * previewSize.width *
	                (ImageFormat.getBitsPerPixel(mCamera.getParameters().getPreviewFormat()) / 8.0));
	        // With a buffered callback, frames arrive only while a queued buffer is free, so three
	        // are queued.
	        mCamera.addCallbackBuffer(new byte[dataBufferSize]);
	        mCamera.addCallbackBuffer(new byte[dataBufferSize]);
	        mCamera.addCallbackBuffer(new byte[dataBufferSize]);
	        mCamera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback()
	        {
	            // inner class to track frame rate
	            private long timestamp = 0;
	            public synchronized void onPreviewFrame(byte[] data, Camera camera)
	            {

	                Log.v("CameraTest", "Time Gap = " + (System.currentTimeMillis() - timestamp));
	                timestamp = System.currentTimeMillis();
	                try
	                {
	                	//Store original content of data in different array .. 
	                 int data_array_size = data.length;
	                 // The frame is copied because data goes back to the camera below and is
	                 // overwritten by a later frame.
	                 pictureDataarray = new byte[data.length];
	                 for (int i = 0 ; i < data_array_size ; i++)
	                 {
	                	 pictureDataarray[i] = data[i]; 
	                 }
	                 // While a batch is sent, counter stays at framesize and later frames are not kept.
	                 if (counter < framesize)
	                 {
	       			 dataArray[counter++] = pictureDataarray;
	                	 // When framesize frames are held, a sender thread is started for them; it sets
	                	 // the counter back to 0 once they are sent, so the next batch fills the slots.
	                	 if (counter >= framesize)
	       			{ 
	       			 counterdataarray = 0 ;
			              Thread thread = new Thread(new client());
	      			  thread.start();
	       			}
	                 }
	                    // Handing the buffer back lets the camera fill it with a later frame.
	                    camera.addCallbackBuffer(data);
	                } catch (Exception e)
	                {
	                    Log.e("CameraTest", "addCallbackBuffer error");
	                    return;
	                }

	            }
	        });

	        try
	        {
	            mCamera.startPreview();
	        } catch (Throwable ex)
	        {
	            // If preview cannot start, the camera is released and nulled so stopVideo skips
	            // it.
	            mCamera.release();
	            mCamera = null;
	        }
	}

	private void stopVideo() {
		if (mCamera != null) {
			try {
			    mCamera.stopPreview();
				mCamera.setPreviewDisplay(null);
				mCamera.setPreviewCallbackWithBuffer(null);
				mCamera.release();
			} catch (IOException e) {
			    e.printStackTrace();
				return;
			}
			mCamera = null;
		}
	}

    /** Turns an NV21 preview frame (a Y plane, then interleaved V and U at half resolution) into a picture. */
    static Bitmap nv21ToBitmap(byte[] nv21, int width, int height) {
    	int[] argb = new int[width * height];
    	for (int y = 0; y < height; y++) {
    		for (int x = 0; x < width; x++) {
    			int l = nv21[y * width + x] & 0xff;
    			int uv = width * height + (y / 2) * width + (x & ~1);
    			int v = (nv21[uv] & 0xff) - 128, u = (nv21[uv + 1] & 0xff) - 128;
    			int r = Math.max(0, Math.min(255, l + (int) (1.402f * v)));
    			int g = Math.max(0, Math.min(255, l - (int) (0.344f * u + 0.714f * v)));
    			int b = Math.max(0, Math.min(255, l + (int) (1.772f * u)));
    			argb[y * width + x] = 0xff000000 | (r << 16) | (g << 8) | b;
    		}
    	}
    	return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    @Override
    public void finish() {
    	// The camera is released before the activity finishes.
    	stopVideo();
    	super.finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.continous_frames, menu);
        return true;
    }
    public void StartClient()
    {
      	countersendingpacket = 0 ;
   		counterreceivingpacket = 0 ;
   		counter_arr_receive_packets = 0;
   	 // Interrupt the current thread before starting a new client
   	 if (Thread.currentThread() != null)
   		{
   		 Thread.currentThread().interrupt();
   		 }
     new Thread(new client()).start();
   		
    }
   
    static int counterdataarray = 0;
    static int framesize;
  	 int stop_flag = 0 ;
     /**
      * Sends frame slot counterdataarray as a PNG over UDP to ip_client port 12345, in 1024-byte
      * packets followed by a ":" packet, then starts the client for the next slot of the batch.
      */
     public class client implements Runnable
     {
      public void run()
      {
      		
      		try
      		{
      			
      			int server_port = 12345;
      			socket_client = new DatagramSocket();
      			InetAddress viewer = InetAddress.getByName(ip_client);
       			 bmp = nv21ToBitmap(dataArray[counterdataarray], previewSize.width, previewSize.height);
   					ByteArrayOutputStream bos = new ByteArrayOutputStream();
   					// The quality value has no effect for PNG, which is lossless.
   					bmp.compress(Bitmap.CompressFormat.PNG, 100, bos);
      				byte[] bm = bos.toByteArray();
      				int ik = 0 ;
      				
      				byte[] arr_buff = new byte[arraysize];
      				int	index = 0 ;
   						
      				// Split the image into packets of arraysize bytes
      				while (index < bm.length)
       			 {
         						arr_buff [ik] = bm[index];
      						ik++;
      						countersendingpacket++;
      						if (ik == arraysize)
      					{
      							lastindex = countersendingpacket;
      							DatagramPacket packet = new DatagramPacket(arr_buff, arr_buff.length, viewer,server_port);
      							ik = 0 ;
      							socket_client.send(packet);
      							arr_buff = new byte[arraysize];
      						
      							System.out.println("sent a mini-packet");
      					}
      						index++;
   				}
      				
      				
   					//-------------------- Sending the last, partly filled packet ---------------------------------------------
   					
   						 DatagramPacket packet = new DatagramPacket(arr_buff, arr_buff.length, viewer,server_port);
   						// The last packet is always sent at full length: a 2500-byte PNG gives two
   						// full packets, then 452 data bytes and 572 zero bytes. An exact multiple
   						// of 1024 sends one all-zero packet here.
   						socket_client.send(packet);
   						
   						//// Sending the ":" end marker ------------
   						
   						
   						String last_byte = ":";   	

   						byte[] sendData = last_byte.getBytes();
   						// The single ":" byte marks the end of one image for the receiver.
   						DatagramPacket sendPacket = new DatagramPacket(sendData, last_byte.length(), viewer, server_port);
   			      
   						socket_client.send(sendPacket);

   					counterdataarray++;
   					socket_client.close();
     				if (counterdataarray >= framesize)
   					{
   						counter = 0;
   						return;
   					}
   					// Each finished send starts the client thread for the batch's next frame.
   					StartClient();
      					
      	}
      	catch (Exception e)
          {
          e.printStackTrace();
          if (socket_client != null) socket_client.close();
          counter = 0; // the rest of the batch is dropped, so that the next batch is kept
           }  
      }
 }

  }
