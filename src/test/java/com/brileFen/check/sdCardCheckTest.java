/*
 * Checks sdCardCheck against Robolectric's simulated external storage. Before each test it
 * launches MainActivity, marks storage as mounted and registers 5000 free blocks for the storage
 * directory. The tests then cover the whole-megabyte rounding, the pass and fail boundary, and the
 * two alert dialogs that a failing check leaves behind.
 */
package com.brileFen.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;

import com.evvora.zslm.cyou.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class sdCardCheckTest {
	private Activity activity;

	@Before
	public void launchWithStorage() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 5000 free blocks of 4096 bytes: 19.5 MB
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 5000, 5000);
	}

	@Test
	public void availableSizeRoundsDownToWholeMegabytes() {
		// 5000 × 4096 = 20,480,000 bytes, and 20,480,000 / 1,048,576 ≈ 19.53, which is cut down to
		// 19 rather than rounded up to 20.
		assertEquals(19, new sdCardCheck().getAvailaleSize());
	}

	@Test
	public void enoughSpacePassesWithoutAlert() {
		// With 19 MB available, asking for 19 passes and asking for 20 (next test) fails, so the
		// check needs at least as many whole megabytes as it is given.
		assertTrue(new sdCardCheck().CheckSdCard(19));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void lowSpaceFailsWithAnAlertThatOnlyCloses() {
		assertFalse(new sdCardCheck().CheckSdCard(20));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("sd卡剩余空间不足以存储游戏数据!", shadowOf(alert).getMessage().toString());
		// The negative button of the low-space alert only dismisses it: after the looper runs, the
		// dialog is gone and the activity is not finishing.
		alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(alert.isShowing());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void unmountedStorageFailsWithAnAlert() {
		// Its button finishes the activity and exits the process, so it is not clicked here.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// Removed storage fails even for 1 MB, so the mount state is checked on its own, apart
		// from free space.
		assertFalse(new sdCardCheck().CheckSdCard(1));
		assertEquals("sd卡异常,将导致游戏无法运行！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
