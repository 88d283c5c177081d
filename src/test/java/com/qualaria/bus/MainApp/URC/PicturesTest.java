/*
 * Robolectric tests with native graphics for GetFrames, the camera activity and ViewPic,
 * exchanging real UDP packets on port 12345 over loopback. frame builds synthetic NV21 previews,
 * send builds PNG pictures cut into 1024-byte packets, and shown waits until ViewPic has decoded
 * one; assertTurned checks that the picture came out rotated. The viewer's packet counter is
 * static, so it is reset before each test, and the port is freed after each so no server keeps it.
 */
package com.qualaria.bus.MainApp.URC;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.net.DatagramSocket;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Frame count, camera frames over UDP and the viewer, as the app's own classes join them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicturesTest {
	/**
	 * Grey levels far enough apart that the tolerance of 8 in assertTurned cannot mix them up.
	 */
	static final int DARK = 30, LIGHT = 220;

	@Before
	public void setUp() {
		ViewPic.counter_arr_receive_packets = 0;
	}

	@After
	public void tearDown() throws Exception {
		OtherPhone.freeViewerPort();
	}

	/**
	 * Types the frame count and presses Continue; callers check what that started.
	 */
	GetFrames continueWith(String frames) {
		GetFrames getFrames = Robolectric.buildActivity(GetFrames.class).setup().get();
		((EditText) getFrames.findViewById(R.id.editText1)).setText(frames);
		getFrames.findViewById(R.id.cont).performClick();
		return getFrames;
	}

	/** An NV21 frame of the camera's 640x480 preview: left half one grey, right half another. */
	static byte[] frame(int left, int right) {
		// NV21 holds width*height luma bytes then half as many chroma bytes: 640*480*3/2 = 460800;
		// chroma 128 carries no colour, so only luma sets the grey.
		byte[] nv21 = new byte[640 * 480 * 3 / 2];
		Arrays.fill(nv21, (byte) 128);
		for (int i = 0; i < 640 * 480; i++) {
			// Luma byte i is pixel (i % 640, i / 640), so columns 0 to 319 take left and the rest
			// right.
			nv21[i] = (byte) (i % 640 < 320 ? left : right);
		}
		return nv21;
	}

	/** Once the viewer has closed its socket on a picture, idles the main thread until it shows it and listens again. */
	static Bitmap shown(ViewPic view) throws Exception {
		// Kept first: the viewer closes this socket after a picture and opens a new one, which the
		// last await detects by identity.
		DatagramSocket listening = view.socket_server;
		OtherPhone.await(listening::isClosed);
		OtherPhone.await(() -> {
			shadowOf(Looper.getMainLooper()).idle();
			return view.iv.getDrawable() != null;
		});
		OtherPhone.await(() -> view.socket_server != listening);
		return ((BitmapDrawable) view.iv.getDrawable()).getBitmap();
	}

	/** The picture, turned 90 degrees, is dark on top where the frame was dark on the left. */
	static void assertTurned(Bitmap bitmap, int top, int bottom) {
		// 600x800 is portrait, so the 640x480 frame was turned; sampling x 300 at y 100 and y 700
		// checks the top and bottom halves.
		assertEquals(600, bitmap.getWidth());
		assertEquals(800, bitmap.getHeight());
		assertEquals(top, Color.red(bitmap.getPixel(300, 100)), 8);
		assertEquals(bottom, Color.red(bitmap.getPixel(300, 700)), 8);
	}

	@Test
	public void continueSetsTheFrameCountAndOpensTheCamera() {
		// An empty count starts nothing and keeps GetFrames open; 2 shows the toast, opens the
		// camera with framesize 2 and finishes.
		GetFrames empty = continueWith("");
		assertNull(shadowOf(empty).getNextStartedActivity());
		assertFalse(empty.isFinishing());
		GetFrames getFrames = continueWith("2");
		assertEquals("Please wait", ShadowToast.getTextOfLatestToast());
		assertEquals(CameraPictureActivity.class.getName(),
				shadowOf(getFrames).getNextStartedActivity().getComponent().getClassName());
		assertEquals(2, CameraPictureActivity.framesize);
		assertTrue(getFrames.isFinishing());
	}

	@Test
	public void cameraFramesReachTheViewerTurned() throws Exception {
		ViewPic view = OtherPhone.viewer();
		HostActivity.ip_client = "127.0.0.1";
		GetFrames getFrames = continueWith("2");
		ContinousFramesActivity camera = Robolectric
				.buildActivity(CameraPictureActivity.class, shadowOf(getFrames).getNextStartedActivity()).setup().get();
		SurfaceView preview = camera.findViewById(R.id.cameraPreview2);
		// The surface callback is invoked by hand, since the fake holder creates no surface by
		// itself.
		SurfaceHolder.Callback surface = shadowOf(preview).getFakeSurfaceHolder().getCallbacks().iterator().next();
		surface.surfaceCreated(preview.getHolder());
		shadowOf(camera.mCamera).invokePreviewCallback(frame(DARK, LIGHT));
		shadowOf(camera.mCamera).invokePreviewCallback(frame(LIGHT, DARK));
		shadowOf(camera.mCamera).invokePreviewCallback(frame(LIGHT, LIGHT)); // while the batch is sent: not kept
		OtherPhone.await(() -> ContinousFramesActivity.counter == 0); // the batch is sent: the next one is kept
		// dataArray keeps the first frame's luma, whose first byte is DARK.
		assertEquals(DARK, ContinousFramesActivity.dataArray[0][0]);
		assertTurned(shown(view), DARK, LIGHT);
		Camera opened = camera.mCamera;
		// Destroying the surface releases the camera; creating it again opens one that previews.
		surface.surfaceDestroyed(preview.getHolder());
		assertTrue(shadowOf(opened).isReleased());
		surface.surfaceCreated(preview.getHolder());
		assertTrue(shadowOf(camera.mCamera).isPreviewing());
	}

	/** Sends a picture as the camera phone does: 1024-byte packets, then the marker. */
	static void send(int left, int right, String marker) throws Exception {
		// A 64x48 picture whose left 32 columns are grey level left and the rest grey level right.
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(right, right, right));
		for (int x = 0; x < 32; x++) {
			for (int y = 0; y < 48; y++) {
				bitmap.setPixel(x, y, Color.rgb(left, left, left));
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		byte[] bytes = png.toByteArray();
		// The last slice runs past the end; copyOfRange pads it with zeros up to 1024 bytes.
		for (int i = 0; i < bytes.length; i += 1024) {
			OtherPhone.sendToViewer(Arrays.copyOfRange(bytes, i, i + 1024));
		}
		OtherPhone.sendToViewer(marker.getBytes());
	}

	@Test
	public void viewerShowsEachPictureUntilItsMarkerAndListensAgain() throws Exception {
		ActivityController<ViewPic> controller = Robolectric.buildActivity(ViewPic.class).setup();
		OtherPhone.await(() -> controller.get().socket_server != null);
		// recreate destroys the first viewer, which must give up the port for the new one.
		ViewPic view = controller.recreate().get(); // as on a rotation: the new viewer takes the port
		OtherPhone.await(() -> view.socket_server != null);
		send(DARK, LIGHT, "::");
		assertTurned(shown(view), DARK, LIGHT);
		// The :: marker sets flaghqimage; the image is cleared before the second picture, marked
		// with a single colon, so shown waits for the new one.
		assertEquals(1, view.flaghqimage);
		view.iv.setImageDrawable(null);
		send(LIGHT, DARK, ":");
		assertTurned(shown(view), LIGHT, DARK);
	}
}
