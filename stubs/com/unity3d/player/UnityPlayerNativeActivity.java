/*
 * Stand-in for the Unity engine's activity: a plain Activity that makes itself
 * UnityPlayer.currentActivity. No engine, no renderer.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerNativeActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UnityPlayer.currentActivity = this;
	}
}
