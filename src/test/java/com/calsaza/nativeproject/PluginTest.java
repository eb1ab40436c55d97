package com.calsaza.nativeproject;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The game's side: the activity Unity runs in, and the messages the game receives. */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginTest {
	protected Activity activity;
	protected AndroidNativePlugin plugin;

	@Before
	public void startGame() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
		AndroidNativePluginBase._instance = null;
		plugin = AndroidNativePlugin.instance();
	}

	/** The view an activity set as its content. */
	protected static View content(Activity activity) {
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The last message the game received, as "method: message". */
	protected static String received() {
		idle();
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
		return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg.replace("EtceteraAndroidManager.", "");
	}

	protected static void assertReceived(String expected) {
		assertEquals(expected, received());
	}
}
