/*
 * Gives callers one object through which to reach Android UI, media, notification, review-prompt,
 * web view, location and device-info features, reporting user actions and asynchronous results
 * through UnitySendMessage to the EtceteraAndroidManager receiver. Most UI work is handed to the
 * activity's UI thread with runOnUiThread, so those methods return before anything appears. The
 * image prompts store a target width, height and file name in fields and open
 * AndroidNativeProxyActivity. photoAlbumItemChosen and cameraPhotoTaken then use those fields to
 * resize the chosen file into the cache directory. The inline web view lives in two shared fields,
 * the location methods share locationManager, location and CountryCode, and the review prompt
 * keeps its counters in the "RTA" preferences file.
 */
package com.calsaza.nativeproject;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.channels.FileChannel;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

/**
 * Builds on AndroidNativePluginBase, which supplies getActivity, TAG, UnitySendMessage,
 * isActivityAlive and _instance; most methods here need getActivity to return a live activity.
 */
@SuppressLint("DefaultLocale")
public class AndroidNativePlugin extends AndroidNativePluginBase {

	/**
	 * Scans one file into the media databases however setScanner and the connection callback are
	 * ordered: whichever of the two runs second issues the scanFile call.
	 */
	public class P31MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
		private MediaScannerConnection _scanner;
		/**
		 * Set only after the connected callback has run, so setScanner can tell whether it must
		 * start the scan itself.
		 */
		private boolean _scannerConnected;
		private File _file;

		public P31MediaScanner(File f) {
			_file = f;
		}

		public void setScanner(MediaScannerConnection scanner) {
			Log.i(TAG, "scanner set");
			_scanner = scanner;
			// The connection is already up and its callback ran without a scanner, so the scan has
			// to start here. The MIME type is always image/png.
			if (_scannerConnected)
				_scanner.scanFile(_file.getAbsolutePath(), "image/png");
		}

		@Override
		public void onMediaScannerConnected() {
			Log.i(TAG, "scanner connected");

			// Null when the connection came up before setScanner was called; in that case
			// setScanner issues the scan.
			if (_scanner != null)
				_scanner.scanFile(_file.getAbsolutePath(), "image/png");

			_scannerConnected = true;
		}

		@Override
		public void onScanCompleted(String path, Uri arg1) {
			Log.i(TAG, "scanner finished for file: " + path);
			// The connection serves this single file, so it is closed as soon as that scan reports
			// back.
			_scanner.disconnect();
		}

	}

	/**
	 * Selects which store link scheme the review dialog's rate button opens; defaults to false.
	 */
	public boolean isAmazonAppStore = false;
	/**
	 * Source of the request codes that scheduleNotification returns as notification ids.
	 */
	private Random random = new Random();

	/**
	 * Only the most recently shown progress dialog is held here, and hideProgressDialog dismisses
	 * that one.
	 */
	private ProgressDialog _dialog;
	/**
	 * Non-null only while an inline web view is on screen; inlineWebViewClose clears this field
	 * and _webViewLayout together.
	 */
	private WebView _webView;
	private RelativeLayout _webViewLayout;
	/**
	 * Target size and cache file name for the next picked or captured image. Each prompt method
	 * overwrites them, and resizeImageAtPath and the result handlers read them later.
	 */
	private int _desiredWidth = 512;
	private int _desiredHeight = 512;
	private String _desiredFileName = "image.jpg";

	/**
	 * Last country code stored by getCountryCodeByLocation; it becomes null when a lookup finds no
	 * address.
	 */
	public String CountryCode = "";
	/**
	 * Shared by getLocation and getLatLong; each overwrites it with the fix it finds.
	 */
	Location location;
	boolean isGPSEnabled = false;
	boolean isNetworkEnabled = false;

	/**
	 * Replaced with the system location service by each location method before use.
	 */
	protected LocationManager locationManager;

	/**
	 * Resets the targets to 512x512 and "image.jpg", then opens the proxy in "gallerycrop" mode on
	 * the UI thread.
	 */
	public void openGallaryAndCrop() {
		_desiredWidth = 512;
		_desiredHeight = 512;
		_desiredFileName = "image.jpg";

		this.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				Intent proxyStarter = new Intent(getActivity(), AndroidNativeProxyActivity.class);
				proxyStarter.putExtra("type", "gallerycrop");
				getActivity().startActivity(proxyStarter);
			}
		});
	}

	/**
	 * Unlike openGallaryAndCrop, this leaves the target size and file name as the last prompt set
	 * them.
	 */
	public void openCameraAndCrop() {
		this.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				Intent proxyStarter = new Intent(getActivity(), AndroidNativeProxyActivity.class);
				proxyStarter.putExtra("type", "cameracrop");
				getActivity().startActivity(proxyStarter);
			}
		});
	}

	/**
	 * Opens the proxy in "imagecrop" mode and does not change any target fields.
	 */
	public void imageCrop() {
		this.getActivity().runOnUiThread(new Runnable() {

			public void run() {
				Intent proxyStarter = new Intent(getActivity(), AndroidNativeProxyActivity.class);
				proxyStarter.putExtra("type", "imagecrop");
				getActivity().startActivity(proxyStarter);
			}
		});
	}

	// Check Application Open or Not
	private boolean isAppInForeground(final Context context) {
		// Compares the package of the top activity in the newest task with this app's package. A
		// null context, an empty task list or any exception all count as not in the foreground.
		if (context == null) {
			return false;
		}
		try {
			ActivityManager am = (ActivityManager) context.getSystemService(Activity.ACTIVITY_SERVICE);
			ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
			String currentPkg = cn.getPackageName();
			String appPkg = context.getPackageName();

			return appPkg.equals(currentPkg);
		} catch (Exception e) {
		}
		return false;
	}

	public int getScreenDensity() {
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The cast truncates the density: 1.5 gives 1, 2.75 gives 2 and 0.75 gives 0. The inline
		// web view multiplies all its coordinates by this value.
		int logicalDensity = (int) metrics.density;

		return logicalDensity;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void setSystemUiVisibilityToLowProfile(final boolean setLowProfile) {
		this.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				try {
					// check via reflection that setSystemUiVisibility exists
					// on this OS version
					Method m = View.class.getMethod("setSystemUiVisibility", int.class);

					if (m != null) {
						if (setLowProfile)
							getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
						else
							getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
					}
				} catch (Exception e) {
					Log.i(TAG, "error locating setSystemUiVisibility. API not available on this Android OS version: " + e.getMessage());
				}
			}
		});
	}

	public void playMovie(final String path, final int bgColor, final boolean showControls, final int scalingMode, final boolean closeOnTouch) {
		this.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				// The extras are stored under the keys "path", "showControls", "color",
				// "scalingMode" and "closeOnTouch" for P31VideoPlayerActivity to read.
				Bundle bundle = new Bundle();

				// Add Extras to Bundle
				bundle.putString("path", path);
				bundle.putBoolean("showControls", showControls);
				bundle.putInt("color", bgColor);
				bundle.putInt("scalingMode", scalingMode);
				bundle.putBoolean("closeOnTouch", closeOnTouch);

				Intent newIntent = new Intent(getActivity().getApplicationContext(), P31VideoPlayerActivity.class);

				// Add Bundle to Intent
				newIntent.putExtras(bundle);
				getActivity().startActivity(newIntent);
			}
		});
	}

	public boolean receivedNotification(String data) {
		// only pass the notification on to Unity if the app is in the
		// foreground
		if (isActivityAlive() && isAppInForeground(getActivity())) {
			Log.i(TAG, "app IS in the foreground. sending notification to Unity");
			UnitySendMessage("EtceteraAndroidManager", "notificationReceived", data);

			return true;
		}

		return false;
	}

	public int scheduleNotification(long secondsFromNow, String title, String subtitle, String tickerText, String data) {
		Activity context = getActivity();
		// The broadcast carries the texts and the launching activity's class name to
		// AlarmManagerReceiver.
		Intent intent = new Intent(context, AlarmManagerReceiver.class);
		intent.putExtra("title", title);
		intent.putExtra("subtitle", subtitle);
		intent.putExtra("tickerText", tickerText);
		intent.putExtra("data", data);
		intent.putExtra("contextClassName", getActivity().getClass().getName());

		// The id can be any int, negative included. If an id repeats, it matches the earlier
		// PendingIntent: FLAG_UPDATE_CURRENT then replaces that intent's extras, and set replaces
		// its alarm.
		int randomId = random.nextInt();

		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, randomId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// secondsFromNow is a long, so the millisecond sum is long arithmetic; 90 seconds fires at
		// the current wall-clock time plus 90000 ms. An RTC alarm does not wake a sleeping device.
		alarmManager.set(AlarmManager.RTC, (System.currentTimeMillis() + (1000 * secondsFromNow)), pendingIntent);

		return randomId;
	}

	public void cancelNotification(int notificationId) {
		// PendingIntent matching ignores extras, so an intent for the same receiver with the same
		// request code finds the scheduled alarm. An unknown id matches no alarm, so nothing is
		// cancelled.
		Intent intent = new Intent(getActivity(), AlarmManagerReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
	}

	public void checkForNotifications() {
		// if we were launched from a local notification, pass its data on
		Intent intent = _instance.getActivity().getIntent();
		Bundle extras = intent.getExtras();

		if (extras != null) {
			String data = extras.getString("notificationData");
			receivedNotification(data);
		}
	}

	public void showToast(final String text, final boolean shortDuration) {
		this.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(getActivity(), text, shortDuration ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
			}
		});
	}

	public void showAlert(final String title, final String message, final String positiveButton, final String negativeButton) {
		this.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message).setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// The button's label is the payload, so callers tell the buttons apart by
						// their text; two equal labels cannot be told apart.
						UnitySendMessage("EtceteraAndroidManager", "alertButtonClicked", positiveButton);
					}
				})

				.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						UnitySendMessage("EtceteraAndroidManager", "alertButtonClicked", negativeButton);
					}
				})

				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface arg0) {
						UnitySendMessage("EtceteraAndroidManager", "alertCancelled", "");
					}
				}).setCancelable(false).show();
			}
		});
	}

	public void showAlertPrompt(final String title, final String message, final String promptHint, final String promptText, final String positiveButton, final String negativeButton) {
		this.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				final EditText input = new EditText(getActivity());
				input.setHint(promptHint);
				input.setText(promptText);

				AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message).setView(input).setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Sends the field's current text, which may be empty if the user cleared
						// it.
						UnitySendMessage("EtceteraAndroidManager", "promptFinishedWithText", input.getText().toString());
					}
				})

				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface arg0) {
						UnitySendMessage("EtceteraAndroidManager", "promptCancelled", "");
					}
				});

				// An empty label adds no negative button. The user can then only confirm, because
				// the dialog is not cancelable.
				if (negativeButton.length() > 0) {
					dialog.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							UnitySendMessage("EtceteraAndroidManager", "promptCancelled", "");
						}
					});
				}

				dialog.setCancelable(false).show();
			}
		});
	}

	public void showAlertPromptWithTwoFields(final String title, final String message, final String promptHintOne, final String promptTextOne, final String promptHintTwo, final String promptTextTwo,
			final String positiveButton, final String negativeButton) {
		this.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				LinearLayout layout = new LinearLayout(getActivity());
				layout.setOrientation(LinearLayout.VERTICAL);
				layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

				final EditText textFieldOne = new EditText(getActivity());
				final EditText textFieldTwo = new EditText(getActivity());
				textFieldOne.setHint(promptHintOne);
				textFieldOne.setText(promptTextOne);
				textFieldTwo.setHint(promptHintTwo);
				textFieldTwo.setText(promptTextTwo);

				layout.addView(textFieldOne);
				layout.addView(textFieldTwo);

				new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message).setView(layout).setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// The two texts are joined with "|||", so "bob" and "pw" become
						// "bob|||pw". A field that itself contains "|||" makes the split
						// ambiguous.
						UnitySendMessage("EtceteraAndroidManager", "promptFinishedWithText", textFieldOne.getText().toString() + "|||" + textFieldTwo.getText().toString());
					}
				})

				.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						UnitySendMessage("EtceteraAndroidManager", "twoFieldPromptCancelled", "");
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface arg0) {
						UnitySendMessage("EtceteraAndroidManager", "twoFieldPromptCancelled", "");
					}
				}).setCancelable(false).show();

			}
		});
	}

	public void showProgressDialog(final String title, final String message) {
		this.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				// The final true makes the dialog indeterminate: it shows a spinner with no
				// progress value.
				_dialog = ProgressDialog.show(getActivity(), title, message, true);
			}
		});
	}

	public void hideProgressDialog() {
		this.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				// Clearing the field makes a second hide a no-op.
				if (_dialog != null) {
					_dialog.dismiss();
					_dialog = null;
				}
			}
		});
	}

	public void showWebView(final String url) {
		this.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				// WebViewActivity receives only the "url" extra; showCustomWebView adds the two
				// display flags.
				Intent proxyStarter = new Intent(getActivity(), WebViewActivity.class);
				proxyStarter.putExtra("url", url);
				getActivity().startActivity(proxyStarter);
			}
		});
	}

	public void showCustomWebView(final String url, final boolean disableTitle, final boolean disableBackButton) {
		this.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				Intent proxyStarter = new Intent(getActivity(), WebViewActivity.class);
				proxyStarter.putExtra("url", url);
				proxyStarter.putExtra("disableBackButton", disableBackButton);
				proxyStarter.putExtra("disableTitle", disableTitle);
				getActivity().startActivity(proxyStarter);
			}
		});
	}

	public void showEmailComposer(final String toAddress, final String subject, final String text, final boolean isHTML, final String attachmentFilePath) {
		this.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				Log.i(TAG, "preparing ACTION_SEND Intent");

				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				// HTML bodies are converted with Html.fromHtml into styled text; plain bodies use
				// the "plain/text" type as given.
				if (isHTML) {
					emailIntent.setType("text/html");
					emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(text));
				} else {
					emailIntent.setType("plain/text");
					emailIntent.putExtra(Intent.EXTRA_TEXT, text);
				}

				// Addresses of five characters or fewer are ignored: a 5-character string is
				// dropped, a 6-character one is kept.
				if (toAddress != null && toAddress.length() > 5)
					emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { toAddress });

				emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

				// attach the file if a path was given
				if (attachmentFilePath != null && attachmentFilePath.length() > 0) {
					File file = new File(attachmentFilePath);
					Uri attachmentUri = Uri.fromFile(file);

					emailIntent.putExtra(Intent.EXTRA_STREAM, attachmentUri);
					Log.i(TAG, "added attachment to intent");
				}

				Log.i(TAG, "starting Activity with Intent chooser");
				getActivity().startActivity(Intent.createChooser(emailIntent, "Send mail..."));
			}
		});
	}

	public boolean isSMSComposerAvailable() {
		// Reports only whether the device has telephony hardware, not whether an SMS app is
		// installed.
		return getActivity().getPackageManager().hasSystemFeature("android.hardware.telephony");
	}

	public void showSMSComposer(final String recipientDataUri, final String text) {
		if (!isSMSComposerAvailable()) {
			Log.i(TAG, "SMS is not available on this device");
		} else {
			this.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					try {
						Intent sendIntent = new Intent(Intent.ACTION_VIEW);
						sendIntent.setType("vnd.android-dir/mms-sms");
						sendIntent.putExtra("sms_body", text);

						// A recipient Uri is set only when longer than ten characters. setData
						// clears the type set above, so with a recipient the intent resolves by
						// the Uri alone.
						if (recipientDataUri != null && recipientDataUri.length() > 10)
							sendIntent.setData(Uri.parse(recipientDataUri));

						getActivity().startActivity(sendIntent);
					} catch (ActivityNotFoundException e) {
						Log.e(TAG, "no SMS actvity found: " + e.getMessage());
					}
				}
			});
		}
	}

	/**
	 * Stores the targets that cameraPhotoTaken later uses to resize the photo, then opens the
	 * proxy in "camera" mode.
	 */
	public void promptToTakePhoto(int desiredWidth, int desiredHeight, String name) {
		_desiredWidth = desiredWidth;
		_desiredHeight = desiredHeight;
		_desiredFileName = name;

		this.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				Intent proxyStarter = new Intent(getActivity(), AndroidNativeProxyActivity.class);
				proxyStarter.putExtra("type", "camera");
				getActivity().startActivity(proxyStarter);
			}
		});
	}

	public void promptToTakeVideo(String name) {
		// Forces a 3gp extension: "clip.mp4" becomes "clip.3gp" and "clip" becomes "clip.3gp".
		// Because only the ending is tested, "clip3gp" passes unchanged.
		if (!name.endsWith("3gp")) {
			if (name.contains(".")) {
				String newName = name.substring(0, name.lastIndexOf('.') + 1);
				name = newName + "3gp";
			} else {
				name += ".3gp";
			}
		}
		_desiredFileName = name;

		this.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				Intent proxyStarter = new Intent(getActivity(), AndroidNativeProxyActivity.class);
				proxyStarter.putExtra("type", "video");

				// The recording target is the cache directory plus the file name, passed to the
				// proxy as the "path" extra.
				String cacheDir = getActivity().getCacheDir().getAbsolutePath();
				String destPath = cacheDir + "/" + _desiredFileName;

				proxyStarter.putExtra("path", destPath);
				getActivity().startActivity(proxyStarter);
			}
		});
	}

	/**
	 * Stores the targets that photoAlbumItemChosen later uses, then opens the proxy in "album"
	 * mode.
	 */
	public void promptForPictureFromAlbum(int desiredWidth, int desiredHeight, String name) {
		_desiredWidth = desiredWidth;
		_desiredHeight = desiredHeight;
		_desiredFileName = name;

		this.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				Intent proxyStarter = new Intent(getActivity(), AndroidNativeProxyActivity.class);
				proxyStarter.putExtra("type", "album");
				getActivity().startActivity(proxyStarter);
			}
		});
	}

	// only for fallback in resizeImageAtPath
	public static void copyFile(java.io.File sourceFile, java.io.File destFile) throws IOException {
		// FileOutputStream truncates an existing destination, so the copy replaces its contents;
		// the whole source is moved in a single transferFrom call.
		if (!destFile.exists())
			destFile.createNewFile();

		FileChannel source = null;
		FileChannel destination = null;

		try {
			source = new FileInputStream(sourceFile).getChannel();
			destination = new FileOutputStream(destFile).getChannel();
			destination.transferFrom(source, 0, source.size());
		} finally {
			if (source != null)
				source.close();

			if (destination != null)
				destination.close();
		}
	}

	/**
	 * Carries only the orientation and GPS latitude/longitude tags with their reference tags; tags
	 * missing from the source leave the destination's values alone.
	 */
	private void copyExifData(String sourcePath, String destPath) {
		try {
			ExifInterface sourceFile = new ExifInterface(sourcePath);
			ExifInterface destFile = new ExifInterface(destPath);

			if (sourceFile != null && destFile != null) {
				String value = sourceFile.getAttribute(ExifInterface.TAG_ORIENTATION);
				if (value != null) {
					destFile.setAttribute(ExifInterface.TAG_ORIENTATION, value);
				}

				value = sourceFile.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
				if (value != null) {
					destFile.setAttribute(ExifInterface.TAG_GPS_LATITUDE, value);
				}

				value = sourceFile.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
				if (value != null) {
					destFile.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, value);
				}

				value = sourceFile.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
				if (value != null) {
					destFile.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, value);
				}

				value = sourceFile.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
				if (value != null) {
					destFile.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, value);
				}

				Log.i(TAG, "Exif data copied to new file");
				// Rewrites the destination file with the updated tags. An IOException from this or
				// the constructors is only logged, so a resize still counts as successful.
				destFile.saveAttributes();
			} else
				Log.i(TAG, "ExifInterface could not be created for both source and destination file so Exif data will not be copied over");
		} catch (IOException e) {
			Log.i(TAG, "ExifInterface could not be created for both source and destination file so Exif data will not be copied over: " + e.getMessage());
		}
	}

	private void resizeImageAtPath(String sourcePath, String destPath) throws FileNotFoundException {
		// A decode failure falls back to copying the file unchanged, and only a failed copy is
		// reported as FileNotFoundException.
		Bitmap bitmapOrg = BitmapFactory.decodeFile(sourcePath);

		if (bitmapOrg == null) {
			File source = new File(sourcePath);
			File dest = new File(destPath);

			try {
				copyFile(source, dest);
			} catch (IOException e) {
				Log.e(TAG, "failed to perform fallback copy of file: " + e.getMessage());
				throw new FileNotFoundException();
			}
			return;
		}

		Log.i(TAG, "resizing image at path: " + sourcePath);

		int width = bitmapOrg.getWidth();
		int height = bitmapOrg.getHeight();

		Log.i(TAG, "raw image size: " + width + " x " + height);

		// Both targets at zero means keep the original size. Those values then stay in the fields,
		// so later calls that set no new targets reuse this image's size.
		if (_desiredWidth == 0 && _desiredHeight == 0) {
			_desiredWidth = width;
			_desiredHeight = height;
		}

		// Each axis is scaled on its own, so aspect ratio is not kept: 1024x768 to 512x512 gives
		// 0.5 and about 0.667, which squeezes the width more than the height.
		float scaleWidth = ((float) _desiredWidth) / width;
		float scaleHeight = ((float) _desiredHeight) / height;

		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();

		// RESIZE THE BIT MAP
		matrix.postScale(scaleWidth, scaleHeight);

		// "RECREATE" THE NEW BITMAP
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width, height, matrix, true);
		// Opening an unwritable destination throws FileNotFoundException straight to the caller.
		// The output is always JPEG at quality 70, whatever extension the name has.
		FileOutputStream out = new FileOutputStream(destPath);
		resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
		try {
			out.close();
		} catch (IOException e) {
			throw new FileNotFoundException();
		}

		// The compressed output has none of the source's tags, so orientation and location are
		// copied after it is written.
		copyExifData(sourcePath, destPath);
	}

	public void scaleImageAtPath(String sourcePath, float scale) {
		// A decode failure is logged and the file is left untouched.
		Bitmap bitmapOrg = BitmapFactory.decodeFile(sourcePath);

		if (bitmapOrg == null) {
			Log.e(TAG, "could not find image at path: " + sourcePath);
			return;
		}

		int width = bitmapOrg.getWidth();
		int height = bitmapOrg.getHeight();

		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();

		// RESIZE THE BIT MAP
		matrix.postScale(scale, scale);

		// "RECREATE" THE NEW BITMAP
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width, height, matrix, true);

		try {
			// The source is overwritten in place as JPEG quality 70. This is done only after
			// decoding, since the bitmap is already in memory.
			FileOutputStream out = new FileOutputStream(sourcePath);
			resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
			out.close();
		} catch (IOException e) {
			Log.i(TAG, "error saving image to disk: " + e.getMessage());
		}
	}

	@SuppressLint("DefaultLocale")
	public boolean saveImageToGallery(String imagePath, String title) {
		// Registers an existing file in the media store without copying it, then scans it. Returns
		// true once the insert and the scanner connect have been issued; the scan itself finishes
		// later. Any exception returns false, including a path with no parent folder.
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, title);
		values.put(MediaStore.Images.Media.DATE_ADDED, new Date().getTime());
		values.put(MediaStore.Images.Media.DATE_TAKEN, new Date().getTime());
		values.put(MediaStore.Images.Media.DATE_MODIFIED, new Date().getTime());
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png"); // we are assuming this
																	// is a png!

		try {
			File imageFile = new File(imagePath);

			// get the file path info to stick in the DB
			File tempFile = imageFile.getParentFile();
			String path = tempFile.toString().toLowerCase();
			String name = tempFile.getName().toLowerCase();

			// The bucket id is the hash of the lowercased folder path, so the same folder written
			// in different case maps to one bucket.
			values.put(MediaStore.Images.Media.BUCKET_ID, path.hashCode());
			values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, name);
			values.put(MediaStore.Images.Media.SIZE, imageFile.length());
			values.put(MediaStore.Images.Media.DATA, imagePath);

			ContentResolver resolver = getActivity().getContentResolver();
			Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

			// hook up the MediaScanner so we can scan our file and have it be
			// available to the media databases.
			P31MediaScanner client = new P31MediaScanner(imageFile);
			MediaScannerConnection scanner = new MediaScannerConnection(getActivity(), client);
			client.setScanner(scanner);
			scanner.connect();

			Log.i(TAG, " saved to gallery with uri: " + uri);

			return true;

		} catch (Exception e) {
			Log.i(TAG, "saveImageToGallery failed: " + e.getMessage());
			return false;
		}
	}

	public void photoAlbumItemChosen(String path) {
		// A null path means the picker was cancelled. Otherwise the file is resized into the cache
		// under the current target name, replacing any earlier result with that name. A failed
		// resize is reported as a cancellation.
		if (path == null) {
			UnitySendMessage("EtceteraAndroidManager", "albumChooserCancelled", "");
		} else {
			Log.i(TAG, "going to resize the file at path: " + path);

			String cacheDir = getActivity().getCacheDir().getAbsolutePath();
			String destPath = cacheDir + "/" + _desiredFileName;

			try {
				resizeImageAtPath(path, destPath);
				UnitySendMessage("EtceteraAndroidManager", "albumChooserSucceeded", destPath);
			} catch (FileNotFoundException e) {
				Log.i(TAG, "file could not be found to resize it: " + path);
				UnitySendMessage("EtceteraAndroidManager", "albumChooserCancelled", "");
			}
		}
	}

	public void photoAlbumItemChosenImage(String path) {
		// Reports the path unchanged, without resizing or copying.
		UnitySendMessage("EtceteraAndroidManager", "albumChooserSucceeded", path);
	}

	public void cameraPhotoTaken(String path) {
		// Same flow as photoAlbumItemChosen, but it reports with the photoChooser messages.
		if (path == null) {
			UnitySendMessage("EtceteraAndroidManager", "photoChooserCancelled", "");
		} else {
			Log.i(TAG, "going to resize the file at path: " + path);

			String cacheDir = getActivity().getCacheDir().getAbsolutePath();
			String destPath = cacheDir + "/" + _desiredFileName;

			try {
				resizeImageAtPath(path, destPath);
				UnitySendMessage("EtceteraAndroidManager", "photoChooserSucceeded", destPath);
			} catch (FileNotFoundException e) {
				Log.i(TAG, "file could not be found to resize it: " + path);
				UnitySendMessage("EtceteraAndroidManager", "photoChooserCancelled", "");
			}
		}

	}

	public void onInit(int status) {
		// The init status is reduced to "1" for success and "0" for anything else.
		if (status == TextToSpeech.SUCCESS) {
			UnitySendMessage("EtceteraAndroidManager", "ttsInitialized", "1");
		} else {
			UnitySendMessage("EtceteraAndroidManager", "ttsInitialized", "0");
		}
	}

	public void onUtteranceCompleted(String utteranceId) {
		UnitySendMessage("EtceteraAndroidManager", "ttsUtteranceCompleted", utteranceId);
	}

	/**
	 * RateThisApp - called on launch to determine if it is
	 * time to display the RTA logic
	 */
	public void askForReview(int launchesUntilPrompt, int hoursUntilFirstPrompt, int hoursBetweenPrompts, String title, String message) {
		// Each call counts as one launch. A prompt needs the count to reach launchesUntilPrompt,
		// hoursUntilFirstPrompt to have passed since the first counted call, and
		// hoursBetweenPrompts since the last prompt. With 5, 24 and 72, a fifth call 30 hours
		// after the first prompts and stamps the time, and later calls prompt again only after 72
		// more hours.
		SharedPreferences prefs = getActivity().getSharedPreferences("RTA", Context.MODE_PRIVATE);

		// first, check to see if the user doesn't want to see anymore prompts
		boolean dontShowAgain = prefs.getBoolean("RTADontShowAgain", false);
		// Once the user has opted out, nothing is counted or written any more.
		if (dontShowAgain)
			return;

		SharedPreferences.Editor editor = prefs.edit();

		// increment launch counter
		long launchCount = prefs.getLong("RTALaunchCount", 0) + 1;
		// Every change is batched in this editor and written by the single commit at the end,
		// whether or not a prompt is shown.
		editor.putLong("RTALaunchCount", launchCount);

		// get date of first launch
		Long firstLaunchDate = prefs.getLong("RTAFirstLaunchDate", 0);

		// if it is not set, set it
		if (firstLaunchDate == 0) {
			Log.i(TAG, "first launch date not set in prefs. setting it now");

			firstLaunchDate = System.currentTimeMillis();
			editor.putLong("RTAFirstLaunchDate", firstLaunchDate);
		}

		// if the number of launches is >= the threshold, check the time
		// thresholds before prompting
		if (launchCount >= launchesUntilPrompt) {
			Log.i(TAG, "launch count > launchesUntilPrompt. checking to see if first launch was greater than hoursUntilPrompt");

			// has the first launch hit our time threshold?
			if (System.currentTimeMillis() >= (firstLaunchDate + (hoursUntilFirstPrompt * 60 * 60 * 1000L))) {
				Log.i(TAG, "hoursUntilFirstPrompt have expired so we are clear to proceed");

				Long lastPromptDate = prefs.getLong("RTALastTimeAsked", 0);

				// if last prompt is 0 or we are > the hoursBetweenPrompts
				// threshold, prompt the user
				if (lastPromptDate == 0 || (System.currentTimeMillis() >= (lastPromptDate + (hoursBetweenPrompts * 60 * 60 * 1000L)))) {
					Log.i(TAG, "lastPromptDate is either 0 or enough time has elapsed to prompt again");

					// The time is stamped before the dialog is posted, so "Remind me later" needs
					// no write of its own to restart the wait.
					editor.putLong("RTALastTimeAsked", System.currentTimeMillis());
					askForReviewNow(title, message);
				}
			}
		}

		editor.commit();
	}

	/**
	 * RateThisApp - called internally to ask for the review
	 * dialog.
	 */
	public void askForReviewNow(final String title, final String message) {
		// Can be called on its own, skipping the counters; only the opt-out flag is checked.
		final SharedPreferences prefs = getActivity().getSharedPreferences("RTA", Context.MODE_PRIVATE);
		boolean dontShowAgain = prefs.getBoolean("RTADontShowAgain", false);
		if (dontShowAgain)
			return;

		getActivity().runOnUiThread(new Runnable() {
			public void run() {

				final Dialog dialog = new Dialog(getActivity());
				dialog.setTitle(title);
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);

				// create the root view that is to be displayed
				LinearLayout ll = new LinearLayout(getActivity());
				ll.setPadding(5, 0, 5, 0);
				ll.setOrientation(LinearLayout.VERTICAL);

				// add the actual body to the linear layout
				TextView tv = new TextView(getActivity());
				tv.setIncludeFontPadding(true);
				tv.setText(message);
				// The text view has a fixed width of 500 pixels, whatever the screen density.
				tv.setWidth(500);
				ll.addView(tv);

				// a simple transparent divider
				View v = new View(getActivity());
				v.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
				ll.addView(v);

				// yes, rate it
				Button b1 = new Button(getActivity());
				b1.setText("Yes, rate it!");
				b1.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// never ask again once the user goes to rate
						SharedPreferences.Editor editor = prefs.edit();
						// Choosing to rate also opts out, so the user is never prompted again.
						editor.putBoolean("RTADontShowAgain", true);
						editor.commit();

						UnitySendMessage("EtceteraAndroidManager", "askForReviewWillOpenMarket", "");

						// string to the link
						String prefix = "market://details?id=";
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							Log.i(TAG, "we have Honeycomb so redirect to the webpage instead of the Market");
						}

						String appPackageName = getActivity().getPackageName();
						// The flag chooses between the amzn and market link schemes. Both open an
						// ACTION_VIEW intent with this app's package name appended.
						if (isAmazonAppStore) {
							prefix = "amzn://apps/android?p=";
							getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(prefix + appPackageName)));
						} else
							getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(prefix + appPackageName)));

						dialog.dismiss();
					}
				});
				ll.addView(b1);

				// remind me later
				Button b2 = new Button(getActivity());
				b2.setText("Remind me later");
				b2.setOnClickListener(new View.OnClickListener() {
					// Only reports and closes; the time stamp that askForReview already wrote sets
					// when the next prompt can appear.
					public void onClick(View v) {
						UnitySendMessage("EtceteraAndroidManager", "askForReviewRemindMeLater", "");
						dialog.dismiss();
					}
				});
				ll.addView(b2);

				// Never
				Button b3 = new Button(getActivity());
				b3.setText("Don't ask again");
				b3.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						UnitySendMessage("EtceteraAndroidManager", "askForReviewDontAskAgain", "");
						// Sets the same opt-out flag that the rate button sets.
						SharedPreferences.Editor editor = prefs.edit();
						editor.putBoolean("RTADontShowAgain", true);
						editor.commit();

						dialog.dismiss();
					}
				});
				ll.addView(b3);

				dialog.setContentView(ll);

				// show the dialog
				dialog.show();

				// 80% width of the screen
				int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
				float dialogWidth = width * 0.80f;

				// only 450 wide for Honeycomb and above
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					dialogWidth = 450;

				// set the new width on the dialog
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
				lp.copyFrom(dialog.getWindow().getAttributes());
				lp.width = (int) dialogWidth;
				dialog.getWindow().setAttributes(lp);
			}
		});
	}

	/**
	 * RateThisApp - resets all of the info that is tracked in the prefs
	 */
	public void resetAskForReview() {
		// Clears the whole "RTA" file: launch count, first-launch date, last prompt time and
		// opt-out. The next askForReview call then counts as a first launch.
		SharedPreferences prefs = getActivity().getSharedPreferences("RTA", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.clear();
		editor.commit();
	}

	public void inlineWebViewShow(final String url, final int x, final int y, final int width, final int height) {
		// The close runnable is run or queued before the one below, so the old layout is removed
		// before the new one is built.
		if (_webViewLayout != null)
			inlineWebViewClose();

		this.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				// correct for DPI scaling
				int density = getScreenDensity();

				// Inputs are scaled by the truncated density: x 10 and width 300 at density 2 give
				// a 20-pixel margin and a 600-pixel width.
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width * density, height * density);
				layoutParams.leftMargin = x * density;
				layoutParams.topMargin = y * density;

				_webView = WebViewActivity.createWebView(getActivity());
				_webView.setWebViewClient(new WebViewClient());
				// Page script reaches this object as UnityBridge. sendMessage and call both
				// forward their argument as inlineWebViewJSCallback; test only logs. From API 17,
				// only methods marked @JavascriptInterface can be called from script.
				_webView.addJavascriptInterface(new Object() {
					@JavascriptInterface
					public void sendMessage(String message) {
						Log.i(TAG, "received a message from JS: " + message);
						UnitySendMessage("EtceteraAndroidManager", "inlineWebViewJSCallback", message);
					}

					@JavascriptInterface
					public void call(String message) {
						Log.i(TAG, "received a message from JS to the call method: " + message);
						UnitySendMessage("EtceteraAndroidManager", "inlineWebViewJSCallback", message);
					}

					@JavascriptInterface
					public void test() {
						Log.i(TAG, "received a message from JS to the test method");
					}
				}, "UnityBridge");

				// The wrapper fills the whole content area and is added over the existing content;
				// the web view sits inside it at the given margins.
				_webViewLayout = new RelativeLayout(getActivity());
				_webView.setLayoutParams(layoutParams);
				_webViewLayout.addView(_webView, layoutParams);

				getActivity().addContentView(_webViewLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

				_webView.loadUrl(url);

				Log.i(TAG, "webview is created and in the view hierarchy. javascript listener added.");
			}
		});
	}

	public void inlineWebViewClose() {
		// The null check runs on the calling thread, while the removal and the clearing of both
		// fields run on the UI thread.
		if (_webViewLayout != null) {
			this.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					_webViewLayout.removeAllViews();
					// The wrapper was added with addContentView, and its parent is cast to
					// FrameLayout here before it is detached.
					FrameLayout parentView = (FrameLayout) _webViewLayout.getParent();

					if (parentView != null)
						parentView.removeView(_webViewLayout);

					_webViewLayout.removeAllViews();
					_webViewLayout = null;
					_webView = null;
				}
			});
		}
	}

	public void inlineWebViewSetUrl(final String url) {
		// Ignored when no inline web view is shown.
		if (_webView != null) {
			this.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					Log.i(TAG, "webview url changing to: " + url);
					_webView.loadUrl(url);
				}
			});
		}
	}

	/**
	 * Function for getting network information
	 */
	public String getMacAddress() {
		String curMacAddress;
		WifiManager wimanager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
		// When the connection info gives an empty or null address, the fixed string "121" is
		// returned instead.
		if (TextUtils.isEmpty(wimanager.getConnectionInfo().getMacAddress()))
			curMacAddress = "121";
		else
			curMacAddress = wimanager.getConnectionInfo().getMacAddress();
		return curMacAddress;
	}
	
	public boolean isCellular() {
		boolean isCelluarPhone = false;
		TelephonyManager telMgr = (TelephonyManager) getActivity().getSystemService(Activity.TELEPHONY_SERVICE);
		int simState = telMgr.getSimState();
		// Only a ready SIM counts as cellular. Every other state returns false, including states
		// that have no case here.
		switch (simState) {
		case TelephonyManager.SIM_STATE_ABSENT:
			isCelluarPhone = false;
			break;
		case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
			isCelluarPhone = false;
			break;
		case TelephonyManager.SIM_STATE_PIN_REQUIRED:
			isCelluarPhone = false;
			break;
		case TelephonyManager.SIM_STATE_PUK_REQUIRED:
			isCelluarPhone = false;
			break;
		case TelephonyManager.SIM_STATE_READY:
			isCelluarPhone = true;
			break;
		case TelephonyManager.SIM_STATE_UNKNOWN:
			isCelluarPhone = false;
			break;

		}
		return isCelluarPhone;
	}
	
	public String getCountryCodeByTelephone() {
		TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		// Returns the SIM provider's ISO country code as reported by the platform.
		return tm.getSimCountryIso();
	}
	
	public boolean checkGPSEnabled() {
		boolean isGPSEnabledOrNot = false;
		// Also replaces the shared locationManager field.
		locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		isGPSEnabledOrNot = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		return isGPSEnabledOrNot;
	}
	
	@SuppressLint("NewApi")
	public String getCountryCodeByLocation() {
		// Reverse-geocodes the first address for the best last-known fix on a background task,
		// then waits on the calling thread for the result. Without a fix, the previously stored
		// CountryCode is returned; a lookup that finds nothing returns "".
		String curCountry = "";
		final Location location = getLocation();

		if (location != null) {
			AsyncTask<Void, Void, String> countryCodeTask = new AsyncTask<Void, Void, String>() {
				// The coordinates are narrowed to float, which keeps only about seven significant
				// digits, before being passed to the geocoder.
				final float latitude = (float) location.getLatitude();
				final float longitude = (float) location.getLongitude();
				List<Address> addresses = null;
				// The Geocoder is created when the task object is built, on the calling thread,
				// not inside doInBackground.
				Geocoder gcd = new Geocoder(getActivity());
				String code = null;
	
				@Override
				protected String doInBackground(Void... params) {
					try {
						addresses = gcd.getFromLocation(latitude, longitude, 1);
						if (addresses != null && !addresses.isEmpty())
							code = addresses.get(0).getCountryCode();
					} catch (IOException e) {
						e.printStackTrace();
					}
					return code;
				}
				protected void onPostExecute(String code) {
					Log.v("code", String.valueOf(code));
					// This runs later on the main thread and writes the same value that get()
					// already returned.
					CountryCode = code;
				}
			};
			// Up to Gingerbread MR1, execute already runs tasks in parallel. Later versions run
			// execute serially, so the pool executor is named so this task does not wait behind
			// other tasks.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
				countryCodeTask.execute();
			} else {
				countryCodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); 
			}
			// the caller gets the code of this location, not the one found before
			try {
				// get() blocks until the lookup ends. An interruption or a failure in the task is
				// printed, and CountryCode keeps its previous value.
				CountryCode = countryCodeTask.get();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// A null code from a lookup with no address leaves the result as "".
		if (CountryCode != null) {
			curCountry = CountryCode;
		} 
			
		return curCountry;
	}
	
	public String getLatLong() {
		// Uses only the network provider's last known fix, formatted as "latitude,longitude", for
		// example "12.5,-3.25"; returns "" when there is none.
		String LatLong = "";
		locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (location != null)
			LatLong = location.getLatitude() + "," + location.getLongitude();

		return LatLong;
	}
	
	/**
	 * Never asks for new updates; it returns a cached fix or null. With both providers on, it
	 * tries GPS and then network. With only one provider on, it tries that one first and the other
	 * second. Any exception is printed and the field's current value is returned.
	 */
	public Location getLocation() {

		try {
			locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

			isGPSEnabled = locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);

			isNetworkEnabled = locationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

			// With no provider enabled, location keeps whatever an earlier call stored.
			if (!isGPSEnabled && !isNetworkEnabled) {
				Log.v("no network provider", "no network provider is enabled");
			} else {
				if (isNetworkEnabled && isGPSEnabled) {
					Log.v("network provider",
							"network provider is enabled isNetworkEnabled && isGPSEnabled");
					if (locationManager != null) {
						location = locationManager
								.getLastKnownLocation(LocationManager.GPS_PROVIDER);

						if (location != null) {
							double gpsLatitude = location.getLatitude();
							double gpsLongitude = location.getLongitude();
						} else {
							location = locationManager
									.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
							if (location != null) {
								double latitude = location.getLatitude();
								double longitude = location.getLongitude();
							}
						}
					}
					if (location == null && locationManager != null) {
						location = locationManager
								.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
						if (location != null) {
							double latitude = location.getLatitude();
							double longitude = location.getLongitude();
						}
					}
				} else {
					if (isNetworkEnabled) {
						Log.v("network provider",
								"network provider is enabled isNetworkEnabled");
						Log.e("Network", "Network");
						if (locationManager != null) {
							location = locationManager
									.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
							if (location != null) {
								double latitude = location.getLatitude();
								double longitude = location.getLongitude();
							} else {
								location = locationManager
										.getLastKnownLocation(LocationManager.GPS_PROVIDER);

								if (location != null) {
									double gpsLatitude = location.getLatitude();
									double gpsLongitude = location
											.getLongitude();
								}
							}
						}
					} else {
						if (isGPSEnabled) {
							Log.e("GPS Enabled", "GPS Enabled");

							if (locationManager != null) {
								location = locationManager
										.getLastKnownLocation(LocationManager.GPS_PROVIDER);
								if (location != null) {
									double gpsLatitude = location.getLatitude();
									double gpsLongitude = location
											.getLongitude();
								} else {
									location = locationManager
											.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
									if (location != null) {
										double latitude = location
												.getLatitude();
										double longitude = location
												.getLongitude();
									}
								}
							}
						}
					}
				}
			}
			Log.e("TAG", "Location : " + location.getLatitude() + "    "
					+ location.getLongitude());

		} catch (Exception e) {
			e.printStackTrace();
		}

		return location;
	}
	
	public String getTimeZone() {
		Calendar cal = Calendar.getInstance();
		TimeZone tz = cal.getTimeZone();

		Log.d("Time zone", "=" + tz.getDisplayName());
		// The long zone name is followed directly by "Display Name : " with no separator, then "
		// getID : ", the zone id and two trailing spaces.
		String TimeZone = "TimeZone : "
				+ tz.getDisplayName(false, java.util.TimeZone.LONG, Locale.getDefault());
		TimeZone = TimeZone + "Display Name : " + tz.getDisplayName()
				+ " getID : " + tz.getID() + "  ";
		return TimeZone;
	}
	
	public String getLanguageCode() {
		// Returns the default locale's language code, such as "en".
		return Locale.getDefault().getLanguage();
	}
	
	public String getIpAddress() {
		try {
			// Returns the first non-loopback IPv4 address in interface enumeration order; IPv6
			// addresses are skipped. Returns null when none is found or a SocketException occurs.
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						if (inetAddress instanceof Inet4Address)
							return inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * moves and resizes the inline webview, scaled by the screen density
	 **/
	public void inlineWebViewSetFrame(final int x, final int y, final int width, final int height) {
		if (_webView != null) {
			this.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					// Uses the same density scaling as inlineWebViewShow. The layout params set at
					// show time are edited and set again so the view is laid out at the new frame.
					int density = getScreenDensity();
					RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) _webView.getLayoutParams();

					layoutParams.leftMargin = x * density;
					layoutParams.topMargin = y * density;
					layoutParams.width = width * density;
					layoutParams.height = height * density;
					_webView.setLayoutParams(layoutParams);
				}
			});
		}
	}
}
