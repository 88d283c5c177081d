/*
 * Robolectric tests that drive the real activities, ChatApplication and AllJoynService against an
 * OtherPhone, a second AllJoyn attachment in the same process. setUp resets HostActivity's static
 * flags and gives the shadow Wi-Fi manager the loopback address, so the address the host sends is
 * 127.0.0.1. launch follows the intents the app starts instead of building screens directly, and
 * idle runs work that bus threads posted to the main looper. tearDown quits the app, disconnects
 * the other phone and frees UDP port 12345, so no viewer or timer outlives a test.
 */
package com.qualaria.bus.MainApp.URC;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import org.alljoyn.bus.Status;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat as the app's own classes join it, with a second bus attachment as the other phone. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	ChatApplication app;
	ActivityController<HostActivity> hostController;
	HostActivity host;
	AllJoynService service;
	OtherPhone other = new OtherPhone();

	@Before
	public void setUp() throws Exception {
		app = (ChatApplication) RuntimeEnvironment.getApplication();
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		// These fields are static, so values from an earlier test would leak into the next one.
		HostActivity.hostflag = 0;
		HostActivity.joinflag = 0;
		HostActivity.camera_started = 0;
		HostActivity.HighQualityImage = 0;
	}

	@After
	public void tearDown() throws Exception {
		// host.timer stays null when a test never clicked Join.
		if (host != null && host.timer != null) {
			host.timer.cancel();
		}
		app.quit();
		other.bus.disconnect();
		OtherPhone.freeViewerPort();
	}

	/** The launcher's way to HostActivity, and AllJoynService started as Android starts it. */
	void launch() {
		// TabWidget comes first; the next line asserts that it started MainActivity, which in turn
		// must start HostActivity.
		Robolectric.buildActivity(TabWidget.class).setup();
		Robolectric.buildActivity(MainActivity.class, nextActivity(MainActivity.class)).setup();
		hostController = Robolectric.buildActivity(HostActivity.class, nextActivity(HostActivity.class)).setup();
		host = hostController.get();
		// Built from the intent checkin started, then created and given a start command, since
		// Robolectric does not run started services by itself.
		service = Robolectric.buildService(AllJoynService.class, shadowOf(app).getNextStartedService()).create()
				.startCommand(0, 1).get();
	}

	/**
	 * Asserts the class of the next started activity and returns its intent so it can be replayed
	 * into buildActivity.
	 */
	Intent nextActivity(Class<?> expected) {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	void idle() {
		// Runs main-looper work queued by bus threads, such as status updates after hosting.
		shadowOf(Looper.getMainLooper()).idle();
	}

	String status() {
		return ((TextView) host.findViewById(R.id.hostChannelStatus)).getText().toString();
	}

	/** Start, then OK in the start dialog. */
	Dialog startHosting() {
		host.findViewById(R.id.hostStart).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.hostStartOk).performClick();
		idle();
		return dialog;
	}

	/**
	 * Afterwards the other phone is in the app's hosted session, so its messages reach
	 * AllJoynService.Chat.
	 */
	void hostWithOtherJoined() {
		launch();
		startHosting();
		assertEquals(Status.OK, other.join());
		idle();
	}

	@Test
	public void launcherOpensHostActivity() {
		launch();
		assertEquals("host", ((TextView) host.findViewById(R.id.hostChannelName)).getText());
		assertEquals("Idle", status());
		assertEquals("Join", ((Button) host.findViewById(R.id.hostSetName)).getText());
		assertEquals("Start", ((Button) host.findViewById(R.id.hostStart)).getText());
		// HostActivity is expected to install UnCaughtException as the default handler.
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof UnCaughtException);
	}

	@Test
	public void startHostsChannelHost() {
		launch();
		Dialog dialog = startHosting();
		assertFalse(dialog.isShowing());
		assertEquals("Advertised", status());
		other.bus.findAdvertisedName(AllJoynService.NAME_PREFIX);
		assertEquals(OtherPhone.HOST, other.found.poll());
		assertEquals(Status.OK, other.join());
		idle();
		assertEquals("Connected", status());
	}

	@Test
	public void cancelInStartDialogHostsNothing() {
		launch();
		host.findViewById(R.id.hostStart).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.hostStartCancel).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertEquals("Idle", status());
		// Nothing was bound, so the other phone's join finds no session.
		assertEquals(Status.ALLJOYN_JOINSESSION_REPLY_NO_SESSION, other.join());
	}

	@Test
	public void joinJoinsTheHostingPhoneOnceAndOpensCameraOnItsAddress() throws Exception {
		launch();
		host.findViewById(R.id.hostSetName).performClick();
		// Join only arms a timer; attempts made before the channel exists must not record an
		// error.
		Thread.sleep(1200);
		assertNull(app.getErrorString());
		other.host(true);
		assertEquals("*w", other.received.poll(5, TimeUnit.SECONDS));
		// No second *w: once mUseSessionId is set, further timer ticks do not join again.
		assertNull(other.received.poll(1200, TimeUnit.MILLISECONDS));
		idle();
		ProgressDialog spinner = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(spinner.isShowing());
		// The host's reply carries its address: the joiner stores it, opens the camera and the
		// spinner closes.
		other.send("*127.0.0.1");
		idle();
		assertEquals("127.0.0.1", HostActivity.ip_client);
		nextActivity(CameraPictureActivity.class);
		assertFalse(spinner.isShowing());
		other.send("*c");
		idle();
		assertEquals(1, HostActivity.camera_started);
	}

	@Test
	public void joinTimersEndWithHostActivity() {
		launch();
		host.findViewById(R.id.hostSetName).performClick();
		// Clicking Join twice replaces host.timer; destroy must cancel both, which schedule proves
		// by throwing IllegalStateException.
		Timer first = host.timer;
		host.findViewById(R.id.hostSetName).performClick();
		hostController.destroy();
		for (Timer timer : Arrays.asList(first, host.timer)) {
			assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
				public void run() {
				}
			}, 0));
		}
	}

	@Test
	public void hostAnswersStarWWithItsAddressAndOpensViewer() throws Exception {
		hostWithOtherJoined();
		// A joiner's *w goes into the history, and the host replies with * and its address and
		// opens ViewPic.
		other.send("*w");
		idle();
		assertEquals(Arrays.asList("*w"), app.getHistory());
		assertEquals("*127.0.0.1", other.received.poll(5, TimeUnit.SECONDS));
		nextActivity(ViewPic.class);
	}

	@Test
	public void chatMessagesActOnlyWhereTheirRuleHolds() throws Exception {
		hostWithOtherJoined();
		// Only *H and Android leave a mark, the high-quality flag and the platform toast; the
		// address, *c, a bare * and the long message start no activity and leave the camera flag
		// at 0.
		other.send("*1.2.3.4");
		other.send("*c");
		other.send("*H");
		other.send("Android");
		other.send("*");
		other.send("*a message of more than twenty characters");
		idle();
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(0, HostActivity.camera_started);
		assertEquals(1, HostActivity.HighQualityImage);
		assertEquals("PlatForm Android", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cameraButtonInViewerAsksForHighQualityPicture() throws Exception {
		hostWithOtherJoined();
		ViewPic view = OtherPhone.viewer();
		view.findViewById(R.id.imageButton).performClick();
		assertEquals("*H", other.received.poll(5, TimeUnit.SECONDS));
	}

	@Test
	public void exitAndBackLeaveTheViewer() throws Exception {
		hostWithOtherJoined();
		ViewPic view = OtherPhone.viewer();
		// Back clears the stack down to HostActivity; the exit text also returns there, finishes
		// the viewer and quits, so the service stops itself.
		view.onBackPressed();
		assertTrue((nextActivity(HostActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		view.findViewById(R.id.textView).performClick();
		nextActivity(HostActivity.class);
		idle();
		assertTrue(view.isFinishing());
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void backQuitsTheBusWorkAndFinishes() {
		hostWithOtherJoined();
		host.onBackPressed();
		idle();
		assertTrue(host.isFinishing());
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertEquals(Status.ALLJOYN_JOINSESSION_REPLY_NO_SESSION, other.join());
	}

	@Test
	public void refusedJoinShowsTheErrorDialog() throws Exception {
		launch();
		// The other phone hosts but rejects joiners, so the join fails with REJECTED; await idles
		// the main looper until the error dialog appears.
		other.host(false);
		host.findViewById(R.id.hostSetName).performClick();
		OtherPhone.await(() -> {
			idle();
			return ShadowDialog.getLatestDialog() != null;
		});
		// Stops further join attempts before the dialog is inspected.
		host.timer.cancel();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Unable to join the chat session: (ALLJOYN_JOINSESSION_REPLY_REJECTED)",
				((TextView) dialog.findViewById(R.id.errorDescription)).getText().toString());
		dialog.findViewById(R.id.errorOk).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void hostErrorsShowNoDialog() {
		launch();
		// The other phone already owns the well-known name, so requestName fails; the error is
		// recorded under HOST, yet no new dialog appears and the state stays Idle.
		other.host(true);
		Dialog dialog = startHosting();
		assertEquals(ChatApplication.Module.HOST, app.getErrorModule());
		assertEquals(dialog, ShadowDialog.getLatestDialog());
		assertEquals("Idle", status());
	}

	@Test
	public void stopDialogStopsHosting() {
		launch();
		startHosting();
		// Cancel leaves the channel advertised; OK tears it down so a join finds no session.
		host.showDialog(HostActivity.DIALOG_STOP_ID);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.hostStopCancel).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("Advertised", status());
		host.showDialog(HostActivity.DIALOG_STOP_ID);
		ShadowDialog.getLatestDialog().findViewById(R.id.hostStopOk).performClick();
		idle();
		assertEquals("Idle", status());
		assertEquals(Status.ALLJOYN_JOINSESSION_REPLY_NO_SESSION, other.join());
	}
}
