/*
 * Tests three plug-in features from the game's side. The first is the review prompt's launch
 * counting and stored answers. The second is notifications scheduled with AlarmManager and then
 * either posted or handed to a running game. The third is P31VideoPlayerActivity's sizing, resume
 * and close behaviour, with dialog buttons, alarms and the player's surface and MediaPlayer
 * callbacks all driven by hand through Robolectric shadows.
 */
package com.calsaza.nativeproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

public class ReviewNotificationVideoTest extends PluginTest {

	private static int dialogsShown() {
		// Counts every dialog shown so far in the test, after idling so pending shows are
		// included.
		idle();
		return ShadowDialog.getShownDialogs().size();
	}

	/** Presses one of the review dialog's buttons: 0 rate, 1 remind, 2 don't ask. */
	private static void press(int button) {
		// The buttons sit in the content's first child from index 2 on, after two other views, so
		// button 0 is child 2.
		ViewGroup content = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		((Button) ((ViewGroup) content.getChildAt(0)).getChildAt(2 + button)).performClick();
	}

	private String marketOpened() {
		// The started intent's data is the store Uri the plug-in opened.
		return shadowOf(activity).getNextStartedActivity().getData().toString();
	}

	@Test
	public void askForReviewFollowsLaunchesAndAnswers() {
		// With a launch count of 3, the first two calls show nothing and the third shows the
		// dialog.
		plugin.askForReview(3, 0, 0, "Rate", "Like it?");
		plugin.askForReview(3, 0, 0, "Rate", "Like it?");
		assertEquals(0, dialogsShown());
		plugin.askForReview(3, 0, 0, "Rate", "Like it?");
		assertEquals(1, dialogsShown());
		// Remind-later reports askForReviewRemindMeLater, and the next askForReview offers the
		// dialog again for press(2) to answer.
		press(1);
		assertReceived("askForReviewRemindMeLater: ");

		plugin.askForReview(3, 0, 0, "Rate", "Like it?");
		press(2);
		assertReceived("askForReviewDontAskAgain: ");
		plugin.askForReview(3, 0, 0, "Rate", "Like it?");
		plugin.askForReviewNow("Rate", "Like it?");
		assertEquals(2, dialogsShown());

		// After resetAskForReview, askForReview with a count of 1 is expected to offer a dialog
		// whose rate button opens the market.
		plugin.resetAskForReview();
		plugin.askForReview(1, 0, 0, "Rate", "Like it?");
		press(0);
		assertReceived("askForReviewWillOpenMarket: ");
		// Rating opens the market details Uri for this package id.
		assertEquals("market://details?id=com.calsaza.nativeproject", marketOpened());

		plugin.resetAskForReview();
		// isAmazonAppStore switches the opened Uri to the amzn scheme with the same package id.
		plugin.isAmazonAppStore = true;
		plugin.askForReviewNow("Rate", "Like it?");
		press(0);
		assertEquals("amzn://apps/android?p=com.calsaza.nativeproject", marketOpened());
	}

	private void gameInFront() {
		// Makes the game's activity the top of the only running task, so the plug-in sees the game
		// in front.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(activity, activity.getClass());
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	@Test
	public void notificationIsScheduledPostedOrHandedToTheGame() throws Exception {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		// The alarm is expected 60000 ms from now, so the 60 is read as seconds, with 5 s of slack
		// for test timing.
		long now = System.currentTimeMillis();
		int id = plugin.scheduleNotification(60, "Title", "Subtitle", "Ticker", "level=2");
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertTrue(Math.abs(alarm.triggerAtTime - now - 60000) < 5000);

		// With the game's activity finished, firing the alarm posts a notification instead of
		// messaging the game.
		activity.finish();
		alarm.operation.send();
		idle();
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification note = shadowOf(notifications).getNotification(100);
		assertEquals("Ticker", note.tickerText.toString());
		assertEquals("Title", note.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Subtitle", note.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Tapping the notification opens the game's activity class with the payload under
		// "notificationData".
		Intent tap = shadowOf(note.contentIntent).getSavedIntent();
		assertEquals(Activity.class.getName(), tap.getComponent().getClassName());
		assertEquals("level=2", tap.getStringExtra("notificationData"));

		// A fresh game in front receives the payload as notificationReceived instead of a
		// notification.
		startGame();
		gameInFront();
		alarm.operation.send();
		assertReceived("notificationReceived: level=2");

		// Cancelling by the id that scheduleNotification returned removes the alarm.
		plugin.cancelNotification(id);
		assertEquals(0, alarms.getScheduledAlarms().size());
	}

	@Test
	public void launchDataReachesTheGame() {
		// checkForNotifications reads "notificationData" from the game's launching intent and
		// sends it to the game.
		activity = Robolectric.buildActivity(Activity.class, new Intent().putExtra("notificationData", "gift")).setup().get();
		UnityPlayer.currentActivity = activity;
		gameInFront();
		plugin.checkForNotifications();
		assertReceived("notificationReceived: gift");
	}

	private P31VideoPlayerActivity play(String path, int scalingMode, boolean closeOnTouch) {
		plugin.playMovie(path, Color.BLACK, false, scalingMode, closeOnTouch);
		// Idles so playMovie's start request is made, then builds the player from that intent and
		// runs its surface callbacks.
		idle();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return surfaceShown(Robolectric.buildActivity(P31VideoPlayerActivity.class, intent).setup().get());
	}

	/** The phone's surface and player callbacks, which start playback. */
	private static P31VideoPlayerActivity surfaceShown(P31VideoPlayerActivity player) {
		// The callbacks run in the order playback needs: surface, then the 640x480 video size,
		// then prepared.
		player.surfaceCreated(null);
		player.onVideoSizeChanged(null, 640, 480);
		player.onPrepared(null);
		return player;
	}

	private static void assertShownAt(P31VideoPlayerActivity player, int width, int height) {
		// The video view is the first child of the player's content layout.
		ViewGroup.LayoutParams size = ((ViewGroup) content(player)).getChildAt(0).getLayoutParams();
		assertEquals(width + "x" + height, size.width + "x" + size.height);
	}

	@Test
	@Config(qualifiers = "w320dp-h480dp")
	public void videoPlaysACacheFileSizedByScalingMode() throws IOException {
		// Gives every media source a 5000 ms duration, so the shadowed MediaPlayer can prepare and
		// seek.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		File movie = new File(activity.getCacheDir(), "movie.mp4");
		// An empty cache file is enough for the shadowed player.
		assertTrue(movie.createNewFile());

		// Scaling mode 1 on a 320x480 dp mdpi screen fits the 640x480 video to the width: 320 wide
		// and 480*320/640 = 240 high.
		P31VideoPlayerActivity player = play(movie.getPath(), 1, false);
		assertTrue(player.isPlaying());
		assertShownAt(player, 320, 240);
		// a pause releases the player; the next one goes on from where it was
		player.seekTo(1500);
		idle();
		player.onPause();
		surfaceShown(player);
		idle();
		// Position 1500 survives the pause and the new surface.
		assertEquals(1500, player.getCurrentPosition());
		player.onCompletion(null);
		// Completion closes the player.
		assertTrue(player.isFinishing());

		player = play(movie.getPath(), 0, true);
		assertTrue(player.isPlaying());
		// Mode 0 keeps the video at its own 640x480.
		assertShownAt(player, 640, 480);
		// With closeOnTouch set, a single touch-down finishes the player.
		player.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertTrue(player.isFinishing());
	}
}
