/*
 * Runs one whole session in order, with ShadowLog streamed to standard output so the "Unity",
 * "CYouSDK" and "host" lines show what the game and the SDK would see. The session goes: launch,
 * start the service, sign in, schedule a notification, answer a confirmation, pay, shake, check
 * storage and quit. The game is stopped last, so the polling service posts the due notification,
 * which is then printed.
 */
package com.evvora.zslm.cyou;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Log;

import com.brileFen.check.sdCardCheck;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The start: does the engine's part once and makes the game's calls, then prints what the game
 * would receive. Run with: mvn -B test -Dtest=UnityHostExample -Dcyou.user=10001:alice
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = game.get();
		// Creating the service from the activity's intent starts its background polling.
		Robolectric.buildService(NotificationService.class, shadowOf(activity).getNextStartedService()).create();
		Looper main = Looper.getMainLooper();

		activity.SdkInit();
		activity.SdkLogin();
		// Runs the posted init and login before SdkUid is read. Without -Dcyou.user the login
		// fails and this prints "0".
		shadowOf(main).idle();
		Log.i("host", "SdkUid() = " + activity.SdkUid());

		long now = System.currentTimeMillis() / 1000L;
		activity.SetSharedPreferences("push_count", "1");
		activity.SetSharedPreferences("title", "ZSLM");
		// One second in the past, so the slot is due as soon as the game is hidden.
		activity.SetSharedPreferences("time0", String.valueOf(now - 1));
		activity.SetSharedPreferences("desc0", "Your energy is full");

		// Null labels take the default texts. The click sends "OK" to "Main Camera".OnConfirm once
		// the looper runs.
		activity.ConfirmationBox("Main Camera", "OnConfirm", "Quit", "Leave the game?", null, null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(main).idle();

		// The order is logged as unpaid, and no PaySuccess follows.
		activity.SdkPay("B1001", 1, "hero", 600);
		shadowOf(main).idle();
		activity.Shake(200);
		Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Vibrator.class);
		Log.i("host", "vibrating for " + shadowOf(vibrator).getMilliseconds() + " ms");

		// The device: external storage mounted with 100 MB free.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 25600 × 4096 = 104,857,600 bytes = 100 MB, so asking for 50 MB prints true.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 50000, 25600, 25600);
		Log.i("host", "CheckSdCard(50) = " + new sdCardCheck().CheckSdCard(50));
		activity.SdkQuit();

		// Stopping writes "active" false, which lets the service post. The loop waits up to 50 ×
		// 100 ms = 5 s for the first notification.
		game.pause().stop();
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(NotificationManager.class);
		for (int i = 0; i < 50 && shadowOf(manager).size() == 0; i++)
			Thread.sleep(100);
		for (Notification n : shadowOf(manager).getAllNotifications())
			Log.i("host", "notification posted: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
					+ " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}
}
