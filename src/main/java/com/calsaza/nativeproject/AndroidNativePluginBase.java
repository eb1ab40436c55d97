package com.calsaza.nativeproject;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

/**
 * Holds the one plug-in object and joins it to Unity: the activity the game runs in and the
 * messages sent back to the game.
 */
public class AndroidNativePluginBase {
	public static final String TAG = "AndroidNativePlugin";

	protected static AndroidNativePlugin _instance;

	public static AndroidNativePlugin instance() {
		if (_instance == null)
			_instance = new AndroidNativePlugin();

		return _instance;
	}

	protected Activity getActivity() {
		return UnityPlayer.currentActivity;
	}

	// false when no game runs, e.g. when the process was started by an alarm
	protected boolean isActivityAlive() {
		return getActivity() != null && !getActivity().isFinishing();
	}

	protected void UnitySendMessage(String gameObject, String method, String message) {
		UnityPlayer.UnitySendMessage(gameObject, method, message);
	}
}
