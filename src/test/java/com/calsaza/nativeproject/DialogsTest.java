/*
 * Drives the plug-in's alerts, prompts, progress dialog, toast and text-to-speech callbacks. It
 * presses dialog buttons through Robolectric and checks the message the game receives for each
 * outcome. Every dialog lookup goes through alert(), which idles the main looper before taking the
 * latest dialog, so dialogs shown from posted work are found.
 */
package com.calsaza.nativeproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DialogsTest extends PluginTest {

	private static AlertDialog alert() {
		idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void toastShowsTheText() {
		plugin.showToast("hello", true);
		idle();
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void alertReportsEachButtonAndCancel() {
		plugin.showAlert("Title", "Message", "Yes", "No");
		// Each button reports its own label through alertButtonClicked, while cancelling sends
		// alertCancelled with an empty message.
		alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertReceived("alertButtonClicked: Yes");

		plugin.showAlert("Title", "Message", "Yes", "No");
		alert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertReceived("alertButtonClicked: No");

		plugin.showAlert("Title", "Message", "Yes", "No");
		alert().cancel();
		assertReceived("alertCancelled: ");
	}

	@Test
	public void promptSendsTypedTextOrCancel() {
		plugin.showAlertPrompt("Title", "Message", "hint", "first", "OK", "Cancel");
		AlertDialog dialog = alert();
		((EditText) shadowOf(dialog).getView()).setText("typed");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertReceived("promptFinishedWithText: typed");

		plugin.showAlertPrompt("Title", "Message", "hint", "", "OK", "Cancel");
		// The negative button sends promptCancelled with no text, whatever the field holds.
		alert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertReceived("promptCancelled: ");
	}

	@Test
	public void promptHasNoNegativeButtonWhenItsTextIsEmpty() {
		plugin.showAlertPrompt("Title", "Message", "hint", "", "OK", "");
		// An empty negative label leaves that button hidden (GONE), yet cancelling the dialog
		// still reports promptCancelled.
		assertEquals(View.GONE, alert().getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		alert().cancel();
		assertReceived("promptCancelled: ");
	}

	@Test
	public void twoFieldPromptJoinsBothFields() {
		plugin.showAlertPromptWithTwoFields("Title", "Message", "h1", "one", "h2", "two", "OK", "Cancel");
		alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The two field texts are joined with "|||", so "one" and "two" arrive as "one|||two".
		assertReceived("promptFinishedWithText: one|||two");

		plugin.showAlertPromptWithTwoFields("Title", "Message", "h1", "one", "h2", "two", "OK", "Cancel");
		alert().cancel();
		// Cancelling the two-field prompt has its own message, twoFieldPromptCancelled, distinct
		// from the one-field prompt's.
		assertReceived("twoFieldPromptCancelled: ");
	}

	@Test
	public void progressDialogIsShownThenHidden() {
		plugin.showProgressDialog("Title", "Loading");
		// The progress dialog is also found as the latest shown dialog.
		Dialog dialog = alert();
		assertTrue(dialog.isShowing());
		plugin.hideProgressDialog();
		// Hiding also goes through the main looper, so it takes effect only after the idle.
		idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void speechCallbacksReachTheGame() {
		// onInit maps SUCCESS to "1" and ERROR to "0", while a completed utterance id is passed on
		// as given.
		plugin.onInit(TextToSpeech.SUCCESS);
		assertReceived("ttsInitialized: 1");
		plugin.onInit(TextToSpeech.ERROR);
		assertReceived("ttsInitialized: 0");
		plugin.onUtteranceCompleted("u1");
		assertReceived("ttsUtteranceCompleted: u1");
	}
}
