/*
 * Checks how the plug-in opens web content and composers. It covers the full-screen
 * WebViewActivity with its title and back-key options, an inline WebView laid over the game's
 * content and bridged to it through JavaScript, and the email and SMS intents it starts. Started
 * intents are read from the game activity's shadow after idling the main looper, and pages are
 * built from those exact intents.
 */
package com.calsaza.nativeproject;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

public class WebAndComposerTest extends PluginTest {

	private WebViewActivity webPage() {
		idle();
		return Robolectric.buildActivity(WebViewActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
	}

	@Test
	public void webPageShowsTheUrlAndFollowsTitleAndBackOptions() {
		plugin.showWebView("https://example.com/a");
		WebViewActivity page = webPage();
		// showWebView keeps the title bar, so the page has an action bar.
		assertEquals("https://example.com/a", shadowOf((WebView) content(page)).getLastLoadedUrl());
		assertNotNull(page.getActionBar());

		// With disableTitle and disableBackButton both true, the page has no action bar and the
		// back key leaves it open.
		plugin.showCustomWebView("https://example.com/b", true, true);
		page = webPage();
		assertNull(page.getActionBar());
		page.onBackPressed();
		assertFalse(page.isFinishing());

		// With both options false, the back key finishes the page.
		plugin.showCustomWebView("https://example.com/c", false, false);
		page = webPage();
		page.onBackPressed();
		assertTrue(page.isFinishing());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void inlineWebViewIsPlacedScaledAndTalksToTheGame() throws Exception {
		// At xhdpi (density 2) the frame 10,20,100,50 is taken as dp and becomes margins and size
		// of 20,40,200,100 pixels.
		plugin.inlineWebViewShow("https://example.com/inline", 10, 20, 100, 50);
		idle();
		// The inline WebView is the first child of a layout set as the game activity's content.
		ViewGroup layout = (ViewGroup) content(activity);
		WebView web = (WebView) layout.getChildAt(0);
		assertEquals("https://example.com/inline", shadowOf(web).getLastLoadedUrl());
		RelativeLayout.LayoutParams frame = (RelativeLayout.LayoutParams) web.getLayoutParams();
		assertArrayEquals(new int[] { 20, 40, 200, 100 }, new int[] { frame.leftMargin, frame.topMargin, frame.width, frame.height });

		// The page reaches the game through the "UnityBridge" JavaScript interface. Its
		// sendMessage is called by reflection, and the text arrives as inlineWebViewJSCallback.
		Object bridge = shadowOf(web).getJavascriptInterface("UnityBridge");
		bridge.getClass().getMethod("sendMessage", String.class).invoke(bridge, "from js");
		assertReceived("inlineWebViewJSCallback: from js");

		// Both updates go through the main looper, and the new frame is scaled the same way:
		// 1,2,3,4 becomes 2,4,6,8.
		plugin.inlineWebViewSetUrl("https://example.com/next");
		plugin.inlineWebViewSetFrame(1, 2, 3, 4);
		idle();
		assertEquals("https://example.com/next", shadowOf(web).getLastLoadedUrl());
		frame = (RelativeLayout.LayoutParams) web.getLayoutParams();
		assertArrayEquals(new int[] { 2, 4, 6, 8 }, new int[] { frame.leftMargin, frame.topMargin, frame.width, frame.height });

		// Closing removes the whole layout from its parent, not just the WebView.
		plugin.inlineWebViewClose();
		idle();
		assertNull(layout.getParent());
	}

	@Test
	public void emailComposerCarriesAddressSubjectTextAndAttachment() {
		// With HTML flagged, the email is sent as text/html inside a chooser. The body is
		// converted so "<b>Hi</b>" reads "Hi", and the attachment path becomes a file Uri.
		plugin.showEmailComposer("player@example.com", "Score", "<b>Hi</b>", true, "/cache/shot.png");
		idle();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("text/html", email.getType());
		assertArrayEquals(new String[] { "player@example.com" }, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Score", email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Hi", email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
		assertEquals(Uri.fromFile(new File("/cache/shot.png")), email.getParcelableExtra(Intent.EXTRA_STREAM));

		// Without the HTML flag the body stays exactly as typed, and an empty address adds no
		// EXTRA_EMAIL.
		plugin.showEmailComposer("", "Score", "<b>Hi</b>", false, "");
		idle();
		email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("<b>Hi</b>", email.getStringExtra(Intent.EXTRA_TEXT));
		assertFalse(email.hasExtra(Intent.EXTRA_EMAIL));
	}

	@Test
	public void smsComposerNeedsTelephony() {
		// Without the telephony feature the composer reports itself unavailable and starts
		// nothing.
		shadowOf(activity.getPackageManager()).setSystemFeature("android.hardware.telephony", false);
		assertFalse(plugin.isSMSComposerAvailable());
		plugin.showSMSComposer("smsto:5551234567", "hello");
		idle();
		assertNull(shadowOf(activity).getNextStartedActivity());

		shadowOf(activity.getPackageManager()).setSystemFeature("android.hardware.telephony", true);
		assertTrue(plugin.isSMSComposerAvailable());
		// With telephony, the text goes in "sms_body" and the smsto: string is parsed into the
		// intent data.
		plugin.showSMSComposer("smsto:5551234567", "hello");
		idle();
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals("hello", sms.getStringExtra("sms_body"));
		assertEquals(Uri.parse("smsto:5551234567"), sms.getData());
	}
}
