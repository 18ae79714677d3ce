/*
 * Stand-in for the account/payment SDK: no sign-in or payment service is reached. It keeps the
 * event handler from init; invokeLogin signs in the account named by the system property
 * "cyou.user" as ID:NAME and reports event 1, or reports event 2 when none is set;
 * invokePayActivity logs the order and answers unpaid (never event 3); release forgets the handler
 * and the user.
 */
package com.cyou.sdk.api.online;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.cyou.sdk.api.ISDKEventHandler;
import com.cyou.sdk.api.PayInfo;
import com.cyou.sdk.api.User;

public class CYouSDK {
	private static final String TAG = "CYouSDK";
	private static ISDKEventHandler handler;
	private static User currentUser;

	public static void init(Activity activity, SDKConfig config, ISDKEventHandler eventHandler) {
		handler = eventHandler;
		Log.i(TAG, "init " + config);
	}

	public static void invokeLogin(Activity activity) {
		String account = System.getProperty("cyou.user");
		int colon = account == null ? -1 : account.indexOf(':');
		Bundle bundle = new Bundle();
		if (colon < 0) {
			bundle.putString("extra_error_message", "no account: set -Dcyou.user=ID:NAME");
			report(2, bundle);
			return;
		}
		currentUser = new User(account.substring(0, colon), account.substring(colon + 1));
		report(1, bundle);
	}

	public static User getCurrentUser() {
		return currentUser;
	}

	public static void invokePayActivity(Activity activity, PayInfo payInfo) {
		Log.i(TAG, "pay " + payInfo + ": unpaid");
	}

	public static void release(boolean flag) {
		handler = null;
		currentUser = null;
		Log.i(TAG, "released");
	}

	private static void report(int event, Bundle bundle) {
		if (handler != null)
			handler.handleEvent(event, bundle);
	}
}
