/*
 * Tests the methods that the game calls on MainActivity, in Robolectric. The outcomes are read
 * back from ShadowLog: CYouSDK logs under "CYouSDK", and UnityPlayer logs every message sent to
 * the game under "Unity" as object.method(message). Several calls post their work to the main
 * looper, so tests call idle() before asserting. The system property "cyou.user" chooses the
 * account that login returns and is cleared after each test. The activity keeps its state in the
 * "ZSLM" preferences file, which the tests read directly.
 */
package com.evvora.zslm.cyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.view.WindowManager;

import com.cyou.sdk.api.ISDKEventHandler;
import com.cyou.sdk.api.online.CYouSDK;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * CYouSDK.init logs this line through SDKConfig.toString, so it pins the activity's config to
	 * appId 0 and this key string; changing the config breaks every assertion that uses it.
	 */
	private static final String INIT = "init appId=0 appKey=YOUR_APP_KEY";

	private ActivityController<MainActivity> game;
	private MainActivity activity;
	private SharedPreferences prefs;

	@Before
	public void launch() {
		game = Robolectric.buildActivity(MainActivity.class).setup();
		activity = game.get();
		// Mode 0 is MODE_PRIVATE; this is the same file that SetSharedPreferences and the
		// lifecycle callbacks write to.
		prefs = activity.getSharedPreferences("ZSLM", 0);
	}

	@After
	public void signOut() {
		// invokeLogin reads the property on every call, so a value left over from one test would
		// make a later login succeed.
		System.clearProperty("cyou.user");
	}

	/**
	 * Returns the messages for one tag in the order they were logged. It is package-visible so
	 * that NotificationServiceTest can reuse it.
	 */
	static List<String> logs(String tag) {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			messages.add(item.msg);
		return messages;
	}

	private static void idle() {
		// Runs every task queued on the main looper; posted runnables do not run until this is
		// called.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void launchKeepsScreenOnInitsSdkMarksActiveAndStartsService() {
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertTrue(logs("CYouSDK").contains(INIT));
		assertTrue(prefs.getBoolean("active", false));
		// Launching the activity starts NotificationService; this reads the intent of that start.
		assertEquals(NotificationService.class.getName(),
				shadowOf(activity).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void stopClearsActiveAndStartRestoresItAndClearsNotifications() {
		// Stopping writes "active" false. Restarting goes back through onStart, which writes true
		// and also cancels all notifications, including the one posted below.
		game.pause().stop();
		assertFalse(prefs.getBoolean("active", true));
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(NotificationManager.class);
		manager.notify(0, new Notification());
		game.restart();
		assertTrue(prefs.getBoolean("active", false));
		assertEquals(0, shadowOf(manager).size());
	}

	@Test
	public void setSharedPreferencesStoresTheString() {
		// The value is stored as a string, even when it holds a number.
		activity.SetSharedPreferences("time0", "1700000000");
		assertEquals("1700000000", prefs.getString("time0", null));
	}

	@Test
	public void sdkInitRunsOnTheMainThread() {
		ShadowLog.clear();
		// The clear drops the init line logged during launch. Nothing appears until idle() because
		// SdkInit posts the init to the main thread.
		activity.SdkInit();
		assertFalse(logs("CYouSDK").contains(INIT));
		idle();
		assertTrue(logs("CYouSDK").contains(INIT));
	}

	@Test
	public void loginSuccessSendsUserNameAndKeepsTheId() {
		assertEquals("0", activity.SdkUid());
		// The account splits at the first colon into ID "10001" and name "alice". Login reports
		// event 1, the activity sends the name to "Main Camera".LoginSuccess, and it keeps the ID
		// for SdkUid, which is "0" before any login.
		System.setProperty("cyou.user", "10001:alice");
		activity.SdkLogin();
		idle();
		assertTrue(logs("Unity").contains("Main Camera.LoginSuccess(alice)"));
		assertEquals("10001", activity.SdkUid());
	}

	@Test
	public void loginFailureSendsLoginFail() {
		// With no account set, login reports event 2: the activity sends LoginFail with an empty
		// message and SdkUid stays "0".
		activity.SdkLogin();
		idle();
		assertTrue(logs("Unity").contains("Main Camera.LoginFail()"));
		assertEquals("0", activity.SdkUid());
	}

	@Test
	public void payHandsTheOrderToTheSdkAndReportsPaymentSuccess() throws Exception {
		// The arguments map to order=B42, server=3, role=hero and money=600. ext1 and ext2 log as
		// empty, so the activity sets them to empty strings, not null.
		activity.SdkPay("B42", 3, "hero", 600);
		idle();
		assertTrue(logs("CYouSDK").contains("pay order=B42 money=600 server=3 role=hero ext1= ext2=: unpaid"));
		assertFalse(logs("Unity").contains("Main Camera.PaySuccess()"));

		// The stand-in never pays: hand the handler that the activity gave init the SDK's success event.
		Field field = CYouSDK.class.getDeclaredField("handler");
		field.setAccessible(true);
		Bundle paid = new Bundle();
		paid.putString("extra_out_order_id", "B42");
		((ISDKEventHandler) field.get(null)).handleEvent(3, paid);
		assertTrue(logs("Unity").contains("Main Camera.PaySuccess()"));
	}

	@Test
	public void quitReleasesTheSdkOnTheCallersThread() {
		System.setProperty("cyou.user", "7:bob");
		activity.SdkLogin();
		idle();
		// No idle() is needed: SdkQuit calls release on the calling thread, so the user is already
		// null.
		activity.SdkQuit();
		assertNull(CYouSDK.getCurrentUser());
	}

	@Test
	public void shakeVibratesForTheGivenTime() {
		// The argument is the vibration length in milliseconds.
		activity.Shake(300);
		Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Vibrator.class);
		assertTrue(shadowOf(vibrator).isVibrating());
		assertEquals(300, shadowOf(vibrator).getMilliseconds());
	}

	@Test
	public void confirmationBoxSendsOkAndCancelToTheGivenTarget() {
		// Argument order is target object, method, title, message, positive label, negative label.
		// The positive button sends "OK" and the negative button sends "Cancel" to target.method,
		// and both arrive only after the looper runs.
		activity.ConfirmationBox("UI", "OnAnswer", "Quit", "Leave the game?", "Yes", "No");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Quit", shadowOf(dialog).getTitle().toString());
		assertEquals("Leave the game?", shadowOf(dialog).getMessage().toString());
		assertEquals("Yes", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(logs("Unity").contains("UI.OnAnswer(OK)"));

		activity.ConfirmationBox("UI", "OnAnswer", "Quit", "Leave the game?", "Yes", "No");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(logs("Unity").contains("UI.OnAnswer(Cancel)"));
	}

	@Test
	public void confirmationBoxIgnoresAMissingTargetAndDefaultsLabels() {
		// A null object or method name shows no dialog at all. Null labels fall back to the two
		// default strings, and a null title and message still show a dialog.
		activity.ConfirmationBox(null, "OnAnswer", "t", "x", null, null);
		activity.ConfirmationBox("UI", null, "t", "x", null, null);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		activity.ConfirmationBox("UI", "OnAnswer", null, null, null, null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("取消", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
	}

	@Test
	public void logOnlyCallsLogAndReturn() {
		ShadowLog.clear();
		// Each of these four only logs its own name followed by "!!" under "zslm" and sends
		// nothing to the game; the SdkEnterGame arguments have no effect.
		activity.SdkLogOut();
		activity.SdkShowBar();
		activity.SdkHideBar();
		activity.SdkEnterGame("1", "2", "hero", "10", "");
		idle();
		assertEquals(Arrays.asList("SdkLogOut!!", "SdkShowBar!!", "SdkHideBar!!", "SdkEnterGame!!"), logs("zslm"));
		assertTrue(logs("Unity").isEmpty());
	}
}
