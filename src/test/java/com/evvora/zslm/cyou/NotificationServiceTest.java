/*
 * Tests NotificationService's polling thread against the activity's "ZSLM" preferences. The
 * service is built from the intent the activity issued at create, and creating it is enough to
 * start polling. Because the polling runs on its own thread, the tests wait with waitFor for up to
 * five seconds. While "active" is true the service cancels notifications. When it is false, it
 * posts each due slot below push_count, using "title" and desc{i}, and removes time{i}. Before
 * "active" is ever written, it does neither.
 */
package com.evvora.zslm.cyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.SharedPreferences;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
	private ActivityController<MainActivity> game;
	private MainActivity activity;
	private SharedPreferences prefs;
	private NotificationManager manager;
	/**
	 * Epoch seconds, the unit the time slots use.
	 */
	private final long now = System.currentTimeMillis() / 1000L;

	@Before
	public void createGame() {
		// Created, not yet started: "active" is not written until onStart.
		game = Robolectric.buildActivity(MainActivity.class).create();
		activity = game.get();
		prefs = activity.getSharedPreferences("ZSLM", 0);
		manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
	}

	@After
	public void endPolling() throws Exception {
		// The polling thread outlives the test and the notifications that Robolectric keeps are
		// shared: a push_count that is no number ends it.
		prefs.edit().putBoolean("active", false).putString("push_count", "end").commit();
		assertTrue(waitFor(() -> MainActivityTest.logs("Unity").toString().contains("NumberFormatException")));
	}

	private void startService() {
		Robolectric.buildService(NotificationService.class, shadowOf(activity).getNextStartedService()).create();
	}

	private void schedule(int slot, long time, String text) {
		// Slot 2 writes the keys "time2" and "desc2".
		activity.SetSharedPreferences("time" + slot, String.valueOf(time));
		activity.SetSharedPreferences("desc" + slot, text);
	}

	private static boolean waitFor(Callable<Boolean> condition) throws Exception {
		// Checks every 50 ms until 5000 ms have passed, then gives false, so a stuck service fails
		// the assertion instead of hanging the test.
		for (long deadline = System.currentTimeMillis() + 5000; System.currentTimeMillis() < deadline; Thread.sleep(50))
			if (condition.call())
				return true;
		return false;
	}

	@Test
	public void postsDueSlotsWhileHiddenAndLetsFutureOnesWait() throws Exception {
		activity.SetSharedPreferences("push_count", "3");
		activity.SetSharedPreferences("title", "ZSLM");
		// now − 60 is already due. Slot 1 is also due but has empty text, and now + 3600 is an
		// hour ahead.
		schedule(0, now - 60, "Energy is full");
		schedule(1, now - 60, "");
		schedule(2, now + 3600, "Later");
		startService();
		// Stopping leaves "active" false, which lets the service post.
		game.start().resume().pause().stop();

		assertTrue(waitFor(() -> !prefs.contains("time0") && !prefs.contains("time1")));
		// Slot 1 had its time removed but posted nothing, so a due slot with empty text is cleared
		// silently. The single notification is stored under ID 0.
		assertEquals(1, shadowOf(manager).size());
		Notification notification = shadowOf(manager).getNotification(0);
		assertEquals("ZSLM", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Energy is full", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(R.drawable.app_icon, notification.icon);
		assertEquals(MainActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		assertTrue(prefs.contains("time2"));
	}

	@Test
	public void cancelsNotificationsWhileTheGameIsActive() throws Exception {
		startService();
		game.start();
		manager.notify(5, new Notification());
		// With "active" true, the service cancels a notification it did not post.
		assertTrue(waitFor(() -> shadowOf(manager).size() == 0));
	}

	@Test
	public void doesNothingBeforeActiveWasWritten() throws Exception {
		activity.SetSharedPreferences("push_count", "1");
		schedule(0, now - 60, "Energy is full");
		startService();
		manager.notify(5, new Notification());
		// After 1.5 s with no "active" key, the due slot is still there and the foreign
		// notification is not cancelled.
		Thread.sleep(1500);
		assertFalse(prefs.contains("active"));
		assertTrue(prefs.contains("time0"));
		assertEquals(1, shadowOf(manager).size());
	}
}
