/*
 * Exercises the plug-in's picture flows end to end. The plug-in starts AndroidNativeProxyActivity,
 * and the test builds that proxy from the started intent. It then feeds the proxy the camera,
 * album or crop app's result and checks both the game's message and the decoded size of the image
 * written to the cache directory. A small content provider registered under the "media" authority
 * records inserts and scan calls for the tests that need MediaStore.
 */
package com.calsaza.nativeproject;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.android.internal.os.BackgroundThread;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Real image decoding: Robolectric's native graphics, as the phone has. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicturesTest extends PluginTest {

	/** The phone's media provider, which Robolectric lacks: keeps the rows inserted and the files scanned. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Inserted rows and scanned paths are kept in arrival order, so tests can assert on the
		 * first of each.
		 */
		final List<ContentValues> rows = new ArrayList<>();
		final List<String> scanned = new ArrayList<>();

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Every call is recorded as a scan of the path in arg, whatever the method, and that
			// path comes back as a file Uri under EXTRA_STREAM.
			scanned.add(arg);
			Bundle result = new Bundle();
			result.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return result;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			rows.add(values);
			// Every insert returns null, yet saveImageToGallery still returns true, so the
			// plug-in's result does not rest on the returned Uri.
			return null;
		}

		/**
		 * The remaining operations do nothing, since no flow here queries, updates or deletes.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri uri) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	private static File image(String name, int width, int height) throws IOException {
		// Encodes a blank width-by-height bitmap as a quality-90 JPEG in a new temp file, so the
		// plug-in decodes a real image of known size.
		File file = File.createTempFile("picture", name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	private static void assertImage(String path, int width, int height) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		// Sizes are compared as one "WxH" string, so a failure shows both dimensions at once.
		assertEquals(width + "x" + height, bitmap.getWidth() + "x" + bitmap.getHeight());
	}

	private String cached(String name) {
		// This is where the plug-in is expected to write results: the game activity's cache
		// directory plus the requested file name.
		return activity.getCacheDir().getAbsolutePath() + "/" + name;
	}

	/** The proxy activity the plug-in started, as the phone creates it. */
	private ActivityController<AndroidNativeProxyActivity> startProxy() {
		// Idles first so the plug-in's start request has been made. The proxy is then built from
		// that exact intent, extras included.
		idle();
		Intent started = shadowOf(activity).getNextStartedActivity();
		return Robolectric.buildActivity(AndroidNativeProxyActivity.class, started).setup();
	}

	private Activity proxy() {
		return startProxy().get();
	}

	/** Returns what the phone's app started by the proxy gives back. */
	private static Intent answer(Activity proxy, Intent result) {
		// A shorthand that answers with RESULT_OK.
		return answer(proxy, Activity.RESULT_OK, result);
	}

	private static Intent answer(Activity proxy, int resultCode, Intent result) {
		// Takes the proxy's pending startActivityForResult and delivers the given result to it.
		// The request is returned so callers can read extras such as EXTRA_OUTPUT.
		Intent request = shadowOf(proxy).getNextStartedActivityForResult().intent;
		shadowOf(proxy).receiveResult(request, resultCode, result);
		return request;
	}

	private static File cameraFile(Intent request) {
		// The camera request's EXTRA_OUTPUT file Uri names where the photo must be written.
		return new File(((Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
	}

	@Test
	public void cameraPhotoIsScaledIntoTheCache() throws IOException {
		// The media provider must be registered before the camera prompt runs.
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		plugin.promptToTakePhoto(20, 10, "photo.jpg");
		ActivityController<AndroidNativeProxyActivity> proxy = startProxy();
		Intent request = shadowOf(proxy.get()).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.getAction());
		// Puts an 80x60 JPEG where the camera would have saved it; the plug-in must scale it to
		// the requested 20x10.
		image("camera", 80, 60).renameTo(cameraFile(request));
		// the phone recreates the proxy while the camera is open
		shadowOf(proxy.recreate().get()).receiveResult(request, Activity.RESULT_OK, null);
		// The result reaches a recreated proxy, so the output path and target size survive
		// recreation: the photo is reported at its cache path and shrunk from 80x60 to 20x10.
		assertReceived("photoChooserSucceeded: " + cached("photo.jpg"));
		assertImage(cached("photo.jpg"), 20, 10);
	}

	@Test
	public void cameraThatLeftNoReadablePhotoCancels() {
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		plugin.promptToTakePhoto(20, 10, "photo.jpg");
		Activity proxy = proxy();
		// Robolectric's decoder creates a missing file, so a folder stands where the photo should be
		File photo = cameraFile(shadowOf(proxy).peekNextStartedActivityForResult().intent);
		assertTrue(photo.delete() && photo.mkdir());
		answer(proxy, null);
		// A camera file that cannot be decoded is reported as photoChooserCancelled even though
		// the result was RESULT_OK.
		assertReceived("photoChooserCancelled: ");
	}

	@Test
	public void albumPictureIsScaledOrCancelled() throws IOException {
		plugin.promptForPictureFromAlbum(30, 40, "album.jpg");
		Activity cancelled = proxy();
		// A cancelled album pick sends albumChooserCancelled and finishes the proxy.
		answer(cancelled, Activity.RESULT_CANCELED, null);
		assertReceived("albumChooserCancelled: ");
		assertTrue(cancelled.isFinishing());

		plugin.promptForPictureFromAlbum(30, 40, "album.jpg");
		// A 60x60 album picture is written as 30x40, so both requested dimensions are applied and
		// the square shape is not kept.
		answer(proxy(), new Intent().setData(Uri.fromFile(image("album", 60, 60))));
		assertReceived("albumChooserSucceeded: " + cached("album.jpg"));
		assertImage(cached("album.jpg"), 30, 40);

		plugin.promptForPictureFromAlbum(30, 40, "album.jpg");
		// A Uri that leads to no file counts as a cancel, even with RESULT_OK.
		answer(proxy(), new Intent().setData(Uri.fromFile(new File("/no/such/picture.jpg"))));
		assertReceived("albumChooserCancelled: ");
	}

	@Test
	public void videoCaptureIsStartedForA3gpFile() {
		// The requested .mp4 name is swapped for .3gp: "clip.mp4" becomes "clip.3gp" in the cache,
		// passed to the proxy as the "path" extra.
		plugin.promptToTakeVideo("clip.mp4");
		idle();
		assertEquals(cached("clip.3gp"), shadowOf(activity).peekNextStartedActivity().getStringExtra("path"));
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, shadowOf(proxy()).getNextStartedActivityForResult().intent.getAction());
	}

	@Test
	public void galleryPickAndCropGives512SquareImage() throws IOException {
		plugin.promptForPictureFromAlbum(30, 40, "album.jpg");
		plugin.openGallaryAndCrop();
		// One started intent is dropped so that proxy() builds from the next one.
		shadowOf(activity).getNextStartedActivity();
		answer(proxy(), new Intent().setData(Uri.fromFile(image("gallery", 60, 60))));
		// The picked 60x60 image comes back as image.jpg at 512x512, not as album.jpg at the 30x40
		// asked for earlier.
		assertReceived("albumChooserSucceeded: " + cached("image.jpg"));
		assertImage(cached("image.jpg"), 512, 512);
	}

	@Test
	public void imageCropReportsThePickedImage() throws IOException {
		plugin.imageCrop();
		answer(proxy(), new Intent().setData(Uri.fromFile(image("crop", 60, 60))));
		// imageCrop reports the picked image under the fixed name image.jpg.
		assertReceived("albumChooserSucceeded: " + cached("image.jpg"));
	}

	@Test
	public void cameraAndCropHandsThePhotoToTheCropApp() throws IOException {
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		// Registers a single activity for the CROP action on images, giving the plug-in a crop app
		// to resolve.
		ResolveInfo cropApp = new ResolveInfo();
		cropApp.activityInfo = new ActivityInfo();
		cropApp.activityInfo.packageName = "com.example.crop";
		cropApp.activityInfo.name = "com.example.crop.Crop";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent("com.android.camera.action.CROP").setType("image/*"), cropApp);

		plugin.openCameraAndCrop();
		Activity proxy = proxy();
		// The camera answer carries no data, so the photo Uri is read from the request's
		// EXTRA_OUTPUT.
		Uri photo = (Uri) answer(proxy, null).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Intent crop = shadowOf(proxy).peekNextStartedActivityForResult().intent;
		// The plug-in then starts the registered crop activity on that same photo, and the proxy
		// stays open for its result.
		assertEquals("com.example.crop.Crop", crop.getComponent().getClassName());
		assertEquals(photo, crop.getData());
		assertFalse("waits for the crop", proxy.isFinishing());

		// the crop app gives the picture back inline
		answer(proxy, new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
		// The inline 40x30 bitmap is saved as image.jpg at 512x512, and the proxy finishes once it
		// has reported.
		assertReceived("albumChooserSucceeded: " + cached("image.jpg"));
		assertImage(cached("image.jpg"), 512, 512);
		assertTrue(proxy.isFinishing());
	}

	@Test
	public void cameraAndCropWithoutCropAppSaysSo() {
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		plugin.openCameraAndCrop();
		// With no crop app registered, a toast says so after the camera returns.
		answer(proxy(), null);
		assertEquals("Can not find image crop app", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void scaleImageRewritesTheFile() throws IOException {
		File file = image("scale", 40, 20);
		// A factor of 0.5 rewrites the file in place, so 40x20 becomes 20x10.
		plugin.scaleImageAtPath(file.getPath(), 0.5f);
		assertImage(file.getPath(), 20, 10);
	}

	@Test
	public void saveToGalleryInsertsAndScans() throws IOException {
		String path = image("gallery", 10, 10).getPath();
		// Without a media provider the save fails and returns false.
		assertFalse("no media provider", plugin.saveImageToGallery(path, "My picture"));

		MediaProvider media = Robolectric.setupContentProvider(MediaProvider.class, "media");
		assertTrue(plugin.saveImageToGallery(path, "My picture"));
		// The inserted row carries the title and the file path as DATA.
		assertEquals("My picture", media.rows.get(0).getAsString(MediaStore.Images.Media.TITLE));
		assertEquals(path, media.rows.get(0).getAsString(MediaStore.Images.Media.DATA));
		// The scan is recorded only after the framework background thread's looper is idled, so
		// the call is made from work queued there.
		shadowOf(BackgroundThread.get().getLooper()).idle();
		assertEquals(path, media.scanned.get(0));
	}

	@Test
	public void reportedPathAndCopiedFile() throws IOException {
		// The chosen path is sent to the game exactly as given.
		plugin.photoAlbumItemChosenImage("/pictures/a.png");
		assertReceived("albumChooserSucceeded: /pictures/a.png");

		File source = image("source", 5, 5);
		File dest = new File(source.getPath() + ".copy");
		AndroidNativePlugin.copyFile(source, dest);
		// The copy must match its source byte for byte.
		assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(dest.toPath()));
	}
}
