/*
 * Stand-in for Unity's player, the host program that loads this plug-in. It is not Unity: it holds
 * the activity the game runs in and logs each message the plug-in sends to the game, so a run shows
 * what the game would receive. The plug-in's jar leaves this class out; Unity brings the real one.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("Unity", gameObject + "." + method + ": " + message);
	}
}
