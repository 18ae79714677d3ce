/*
 * Stand-in for the Unity engine's player class: no engine or renderer here. It keeps the running
 * activity and logs each message that would go to the game's C# side as "object.method(message)".
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
	public static Activity currentActivity;

	public static void UnitySendMessage(String obj, String method, String message) {
		Log.i("Unity", obj + "." + method + "(" + message + ")");
	}
}
