/*
 * Runs one alert the way the game would. It points Unity's current activity at a Robolectric
 * activity, shows an alert and presses its positive button. It then prints each entry logged under
 * the "Unity" tag, the same log PluginTest reads as the messages the game received.
 */
package com.calsaza.nativeproject;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The start: does Unity's part for one alert and prints what the game receives. Not a test. */
@RunWith(RobolectricTestRunner.class)
public class AlertExample {

	@Test
	public void showAlertAndPressYes() {
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();

		AndroidNativePlugin.instance().showAlert("Hello", "Rate the game?", "Yes", "No");
		// Idles the main looper so any posted work, such as showing the dialog, has run before the
		// latest dialog is read.
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles again so the click's message is in the log before the loop prints it.
		shadowOf(Looper.getMainLooper()).idle();

		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
			System.out.println("UnitySendMessage " + item.msg);
	}
}
