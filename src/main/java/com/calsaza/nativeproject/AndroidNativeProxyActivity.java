package com.calsaza.nativeproject;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * this is a proxy activity that gets launched so that we can bring up the default Android photo album. when onActivityResult
 * is received from that activity we then call into the AndroidNativePlugin to pass in the results and kill this activity
 *
 */
public class AndroidNativeProxyActivity extends Activity
{
	/**
	 * Values of the "type" extra; onCreate also accepts cameracrop, gallerycrop and imagecrop.
	 * Each type starts one activity, and onActivityResult dispatches on its request code.
	 */
	public static final String PROXY_ALBUM = "album";
	public static final String PROXY_CAMERA = "camera";
	public static final String PROXY_VIDEO = "video";

	private static String TAG = "CalsaZa plugin";

	// data members
	private static String _type;
	private String _currentPhotoPath;

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		// recreated while the app it started is open: that app's result still comes here
		if( savedInstanceState != null )
		{
			_currentPhotoPath = savedInstanceState.getString( "currentPhotoPath" );
			mImageCaptureUri = savedInstanceState.getParcelable( "imageCaptureUri" );
			return;
		}

		_type = getIntent().getExtras().getString( "type" );
		Log.i( TAG, "proxy received action: " + _type );

		if( _type.equals( PROXY_ALBUM ) )
		{
			Intent intent = new Intent();
			intent.setType( "image/*" );
			intent.setAction( Intent.ACTION_GET_CONTENT );
			startActivityForResult( Intent.createChooser( intent, "Select Picture" ), 222 );
		}
		else if( _type.equals( PROXY_CAMERA ) )
		{
			// first, create the Intent to launch the camera
			Intent takePictureIntent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );

			// try to create the temp file for the image to be saved and set that as the location
			try
			{
				File f = createImageFile();
				_currentPhotoPath = f.getAbsolutePath();

				// The camera writes the full image to this file, not into the result intent.
				// Request code 111 routes the result to handleCamera.
				takePictureIntent.putExtra( MediaStore.EXTRA_OUTPUT, Uri.fromFile( f ) );
				startActivityForResult( takePictureIntent, 111 );
			}
			catch( IOException e )
			{
				// Without a file the camera is not started, so the plugin is told here.
				_currentPhotoPath = null;
				Log.i( TAG, "error creating or taking photo: " + e.getMessage() );
				AndroidNativePlugin.instance().cameraPhotoTaken( null );
				finish();
			}
		}
		else if( _type.equals( PROXY_VIDEO ) )
		{
			getIntent().getExtras().getString( "path" );

			// first, create the Intent to launch the camera
			Intent intent = new Intent( MediaStore.ACTION_VIDEO_CAPTURE );
			// Request code 333 only logs its result.
			startActivityForResult( intent, 333 );
		}  
		else if( _type.equals("cameracrop") ){
			// first, create the Intent to launch the camera
			Intent takePictureIntent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );
	
			// try to create the temp file for the image to be saved and set that as the location
			try
			{
				File f = createImageFile();
				_currentPhotoPath = f.getAbsolutePath();
	
				mImageCaptureUri = Uri.fromFile( f );
				takePictureIntent.putExtra( MediaStore.EXTRA_OUTPUT, mImageCaptureUri );
				// Request code 1 leads to doCrop once the photo is taken.
				startActivityForResult( takePictureIntent, 1 );
	
			}
			catch( IOException e )
			{
				_currentPhotoPath = null;
				Log.i( TAG, "error creating or taking photo: " + e.getMessage() );
				AndroidNativePlugin.instance().photoAlbumItemChosen( null );
				finish();
			}
		}
		else if( _type.equals("gallerycrop") ){
			
			Intent intent = new Intent();
			intent.setType( "image/*" );
			intent.setAction( Intent.ACTION_GET_CONTENT );
			// Both crop pick types share request code 3, which is handled by handleAlbumCrop.
			startActivityForResult( Intent.createChooser( intent, "Select Picture" ), 3 /*Crop*/ );
		} 
		else if( _type.equals("imagecrop") ){
			Intent intent = new Intent();
			intent.setType( "image/*" );
			intent.setAction( Intent.ACTION_GET_CONTENT );
			startActivityForResult( Intent.createChooser( intent, "Select Picture" ), 3 /*Crop*/ );
		} 

	}

	@Override
	protected void onSaveInstanceState( Bundle outState )
	{
		super.onSaveInstanceState( outState );
		outState.putString( "currentPhotoPath", _currentPhotoPath );
		outState.putParcelable( "imageCaptureUri", mImageCaptureUri );
	}

	@SuppressLint( "SimpleDateFormat" )
	private File createImageFile() throws IOException
	{
		// Create an image file name
		String timeStamp = new SimpleDateFormat( "yyyyMMdd_HHmmss" ).format( new Date( 0L ) );
		// The prefix comes from a fixed instant, so it is identical on every call.
		// File.createTempFile adds a random part before ".jpg" to keep names distinct.
		String imageFileName = timeStamp + "_";
		// When getAlbumDir returns null, createTempFile falls back to the system temp directory.
		File image = File.createTempFile( imageFileName, ".jpg", getAlbumDir() );

		// set the _currentPhotoPath field
		_currentPhotoPath = image.getAbsolutePath();
		Log.i( TAG, "using temp image path: " + _currentPhotoPath );

		return image;
	}

	/**
	 * Returns Pictures/photos on mounted external storage, or null when storage is not mounted or
	 * the directory cannot be created.
	 */
	@TargetApi( Build.VERSION_CODES.FROYO )
	private File getAlbumDir()
	{
		File storageDir = null;

		if( Environment.MEDIA_MOUNTED.equals( Environment.getExternalStorageState() ) )
		{
			storageDir = new File( Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_PICTURES ), "photos" );

			if( storageDir != null )
			{
				// mkdirs returns false when the directory already exists, so exists() separates
				// that case from a real failure.
				if( !storageDir.mkdirs() )
				{
					if( !storageDir.exists() )
					{
						Log.d( TAG, "failed to create directory to save image" );
						return null;
					}
				}
			}
		}
		else
		{
			Log.v( TAG, "External storage is not mounted READ/WRITE." );
		}

		return storageDir;
	}


	/**
	 * Looks up the file path of a content URI through the media provider's DATA column. Returns
	 * null for a null URI or when the query yields no cursor or no row.
	 */
	public String getPath( Uri uri )
	{
		if( uri == null )
			return null;

		// look up the file path of the content uri through the media provider
		String path;

		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery( uri, projection, null, null, null );
		if( cursor != null && cursor.moveToFirst() )
		{
			int column_index = cursor.getColumnIndexOrThrow( MediaStore.Images.Media.DATA );
			path = cursor.getString( column_index );
		}
		else
		{
			path = null;
		}

		return path;
	}

	private Uri mImageCaptureUri;
	private boolean _cropStarted;

	/**
	 * Starts the crop activity only when exactly one app resolves the crop action; its result
	 * comes back as request code 2. Output is 400x300 at a 4:3 aspect, returned inline through
	 * "return-data".
	 */
	public void doCrop() {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setType("image/*");

		List<ResolveInfo> list = getPackageManager().queryIntentActivities( intent, 0 );

		int size = list.size();

		if (size == 0) {

			Toast.makeText(this, "Can not find image crop app", Toast.LENGTH_SHORT).show();

			return;
		} else {
			intent.setData(mImageCaptureUri);

			intent.putExtra("outputX", 400);
			intent.putExtra("outputY", 300);

			intent.putExtra("aspectX", 4);
			intent.putExtra("aspectY", 3);

			intent.putExtra("scale", true);
			intent.putExtra("return-data", true);

			if (size == 1) {
				ResolveInfo res = list.get(0);

				intent.setComponent( new ComponentName( res.activityInfo.packageName, res.activityInfo.name));

				startActivityForResult(intent, 2);
				_cropStarted = true;
			}
		} 
	}

	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult( requestCode, resultCode, data );
		Log.e( TAG, "RESULT_OK: " + resultCode );
		
		// Every result is dispatched: the handlers report null for one that is not OK.
		try {

			Log.e( TAG, "AndroidNative Log: " + requestCode );
			if( requestCode == 222 )
			{
				Log.i( TAG, "processing ALBUM result" );
				handleAlbum( resultCode, data );
			}
			else if( requestCode == 111 )
			{
				Log.i( TAG, "processing CAMERA result" );
				handleCamera( resultCode, data );
			}
			else if( requestCode == 333 )
			{
				Log.i( TAG, "processing VIDEO result" );
			}
			else if( requestCode == 1 && resultCode == Activity.RESULT_OK ){

				doCrop();
				Log.i( TAG, "PICK_FROM_CAMERA" );
				
			}
			else if( requestCode == 2 /*CROP PHOTO*/ ){
				
				// the crop app returns the picture inline ("return-data"); it replaces the taken photo
				if( resultCode == Activity.RESULT_OK && data.getData() == null )
				{
					FileOutputStream out = new FileOutputStream( mImageCaptureUri.getPath() );
					( (Bitmap)data.getParcelableExtra( "data" ) ).compress( Bitmap.CompressFormat.JPEG, 100, out );
					out.close();
					data.setData( mImageCaptureUri );
				}
				Log.i( TAG, "CROP_FROM_CAMERA " + data.getData().getPath() );
				
				handleAlbumCrop( resultCode, data );
			}
			else if( requestCode == 3 || requestCode == 1 ){
				
				Log.i( TAG, "PICK_FROM_FILE" );
				
                   handleAlbumCrop( resultCode, data );

			} 

		} catch (Exception e) {
			Log.e( TAG, "fatal error retrieving image: " + e.getMessage() );
			// After a failure, the camera request reports no photo, the video request nothing, the others no picked image.
			if( requestCode == 111 )
				AndroidNativePlugin.instance().cameraPhotoTaken( null );
			else if( requestCode != 333 )
				AndroidNativePlugin.instance().photoAlbumItemChosen( null );
		}

		// kill ourselves, unless the crop app was just started: its result comes back here
		if( requestCode != 1 || !_cropStarted )
			finish();
		
		
	}
	


	/**
	 * Hands the saved photo path to the plugin even when the MediaStore insert fails. The path is
	 * cleared afterward so a stale one is never reused.
	 */
	private void handleCamera( int resultCode, Intent data )
	{
		Log.i( TAG, "camera completed. going to try to find the image after checking result" );

		if( resultCode == Activity.RESULT_OK )
		{
			if( _currentPhotoPath != null )
			{
				Log.i( TAG, "found image. going to insert into the MediaStore" );

				// insert the image
				try
				{
					String insertResult = MediaStore.Images.Media.insertImage( getContentResolver(), _currentPhotoPath, null, null );
					Log.i( TAG, "MediaStore insertImage result: " + insertResult );
				}
				catch( FileNotFoundException e )
				{
					Log.i( TAG, "camera failed to write image to disk location: " + _currentPhotoPath );
				}
			}

			AndroidNativePlugin.instance().cameraPhotoTaken( _currentPhotoPath );
		}
		else
		{
			AndroidNativePlugin.instance().cameraPhotoTaken( null );
		}

		// reset the currentPhotoPath just in case
		_currentPhotoPath = null;
	}


	/**
	 * Prefers the media provider path and falls back to the URI's own path component. Null is
	 * reported only when both are missing.
	 */
	private void handleAlbum( int resultCode, Intent data )
	{
		System.out.println("Handle Album resultCode "+resultCode);
		if( resultCode == Activity.RESULT_OK )
		{
			Uri selectedImageUri = data.getData();
			Log.i( TAG, "getting Intents extra data. imageUri: " + selectedImageUri );

			// MEDIA GALLERY
			String fileManagerPath = selectedImageUri.getPath();

			// GET PICTURE FROM Gallery
			String selectedImagePath = getPath( selectedImageUri );
			Log.i( TAG, "selectedImagePath: " + selectedImagePath );
			Log.i( TAG, "fileManagerPath: " + fileManagerPath );

			if( selectedImagePath != null )
				AndroidNativePlugin.instance().photoAlbumItemChosen( selectedImagePath );
			else if( fileManagerPath != null )
				AndroidNativePlugin.instance().photoAlbumItemChosen( fileManagerPath );
			else
				AndroidNativePlugin.instance().photoAlbumItemChosen( null );
		}
		else
		{
			AndroidNativePlugin.instance().photoAlbumItemChosen( null );
		}
	}


	/**
	 * Same lookup as handleAlbum, used for the pick and crop results.
	 */
	private void handleAlbumCrop( int resultCode, Intent data )
	{
		System.out.println("Handle Album resultCode "+resultCode);
		if( resultCode == Activity.RESULT_OK )
		{
			Uri selectedImageUri = data.getData();
			Log.i( TAG, "getting Intents extra data. imageUri: " + selectedImageUri );

			// MEDIA GALLERY
			String fileManagerPath = selectedImageUri.getPath();

			// GET PICTURE FROM Gallery
			String selectedImagePath = getPath( selectedImageUri );
			Log.i( TAG, "selectedImagePath: " + selectedImagePath );
			Log.i( TAG, "fileManagerPath: " + fileManagerPath );

			if( selectedImagePath != null )
				AndroidNativePlugin.instance().photoAlbumItemChosen( selectedImagePath );
			else if( fileManagerPath != null )
				AndroidNativePlugin.instance().photoAlbumItemChosen( fileManagerPath );
			else
				AndroidNativePlugin.instance().photoAlbumItemChosen( null );
		}
		else
		{
			AndroidNativePlugin.instance().photoAlbumItemChosen( null );
		}
	}
	

}
