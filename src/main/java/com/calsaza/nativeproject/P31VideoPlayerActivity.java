/*
 * Plays one video full screen from the "path" extra. Paths starting with "http" are streamed as
 * URLs, paths inside the cache directory are opened through a FileInputStream descriptor, and any
 * other path is read as an asset. Each surfaceCreated builds a new player through playVideo.
 * Playback starts only after both onPrepared and onVideoSizeChanged have reported, in either
 * order; the view is then sized by the scaling mode and the player seeks to any saved position.
 * onPause, onStop and onDestroy release the player. The position that getCurrentPosition stores
 * survives rotation through onRetainNonConfigurationInstance. Without controls, the activity
 * finishes on completion, or on touch when closeOnTouch is set.
 */
package com.calsaza.nativeproject;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.MediaController;

import java.io.FileInputStream;

/**
 * A full screen device independent video player.
 *
 */
public class P31VideoPlayerActivity extends Activity implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback, MediaController.MediaPlayerControl
{
	private SurfaceView _preview;
	private SurfaceHolder _holder;
	/**
	 * Video dimensions in pixels; doCleanUp resets them to 0 until onVideoSizeChanged reports
	 * valid values.
	 */
	private int _videoHeight;
	private int _videoWidth;
	/**
	 * This flag and the next gate playback; both must be true before startVideoPlayback runs.
	 */
	private boolean _isVideoSizeKnown = false;
	private boolean _isVideoReadyToBePlayed = false;
	private MediaPlayer _mediaPlayer;
	private MediaController _mediaController;
	private boolean _showControls;
	private String _path;
	private boolean _isRemoteVideo = false;
	/**
	 * Read from the intent only when controls are hidden; with controls it stays false.
	 */
	private boolean _closeOnTouch = false;
	private FrameLayout _layout;
	/**
	 * Compared against ScalingMode ordinals: 0 is NONE, 1 is ASPECT_FIT, 2 is FILL. A missing
	 * extra gives 0, which is NONE.
	 */
	private int _scalingMode;
	private int _bufferedPercent;
	/**
	 * Position in milliseconds. getCurrentPosition writes it, and startVideoPlayback consumes it
	 * once.
	 */
	private int _savedPositionBeforeRotation = 0;
	
	
	/**
	 * The constant order must not change, because the int scaling mode from the intent is matched
	 * by ordinal.
	 */
	private enum ScalingMode
	{
		NONE,
		ASPECT_FIT,
		FILL
	}

	
	/**
	 * Builds a FrameLayout holding only the SurfaceView and reads the options from the intent
	 * extras; playback waits for surfaceCreated.
	 */
	@Override
	public void onCreate( Bundle icicle )
	{
		// make this a fullscreen app!
		setTheme( android.R.style.Theme_NoTitleBar_Fullscreen );
		super.onCreate( icicle );

		
		// see if we have an old instance laying around (i.e. rotation occurred) and get the position from it
		Bundle returnData = (Bundle)getLastNonConfigurationInstance();
		// Non-null only when a previous instance returned its Bundle from
		// onRetainNonConfigurationInstance, as during rotation.
		if( returnData != null )
		{
			_savedPositionBeforeRotation = returnData.getInt( "SAVED_POSITION" );
			Log.i( AndroidNativePluginBase.TAG, "retrieved saved position: " + _savedPositionBeforeRotation );
		}
		

		_layout = new FrameLayout( this );
		_preview = new SurfaceView( this );
		_layout.addView( _preview );
		setContentView( _layout );

		_holder = _preview.getHolder();
		_holder.addCallback( this );
		// Older Android versions require this surface type before MediaPlayer can draw to it.
		_holder.setType( SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS );

		Bundle extras = getIntent().getExtras();

		_showControls = extras.getBoolean( "showControls" );
		if( !_showControls )
			_closeOnTouch = extras.getBoolean( "closeOnTouch" );
		_path = extras.getString( "path" );
		// Any path beginning with "http", including "https", is handed to the player as a URL;
		// every other path is treated as local.
		_isRemoteVideo = _path.startsWith( "http" );
		
		// The color is an ARGB int. A missing extra gives 0, which is fully transparent.
		_layout.setBackgroundColor( extras.getInt( "color" ) );
		_scalingMode = extras.getInt( "scalingMode" );
	}
	
	
	/**
	 * we need to release the player if we get stopped
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		Log.i( AndroidNativePluginBase.TAG, "onStop" );
		
		// Releasing here frees the decoder while the activity is not visible; a later
		// surfaceCreated builds a new player.
		releaseMediaPlayer();
	}
	
	
	/**
	 * try to keep the playback going after a rotation
	 */
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Only the position is carried over. The player itself is rebuilt after rotation from the
		// value getCurrentPosition last stored.
		Bundle data = new Bundle();
		data.putInt( "SAVED_POSITION", _savedPositionBeforeRotation );

		return data;
	}
	
	
	@Override
	public void onConfigurationChanged( Configuration newConfig )
	{
		super.onConfigurationChanged( newConfig );
	}
	

	/**
	 * actually plays the video once the mediacontroller is set up
	 */
	public void playVideo()
	{
		Log.e( AndroidNativePluginBase.TAG, "preparing to play video: " + _path );
		// Clears the readiness flags so the new player cannot start until its own prepared and
		// size callbacks arrive.
		doCleanUp();
		try
		{
			_mediaPlayer = new MediaPlayer();

			if( _isRemoteVideo )
				_mediaPlayer.setDataSource( _path );
			else
			{
				// first up, check to see if we can get a FileInputStream before going through the AssetFileDescriptor.
				// If the path is in the cache the FileInputStream fd will work.
				String cachesDir = getCacheDir().getAbsolutePath();

				// For example, "/data/data/app/cache/clip.mp4" contains the cache directory and is
				// opened as a file, while "intro.mp4" does not and is opened from assets.
				if( _path.contains( cachesDir ) )
				{
					Log.i( AndroidNativePluginBase.TAG, "playing video from caches through a FileInputStream" );
					FileInputStream fileInputStream = new FileInputStream( _path );
					_mediaPlayer.setDataSource( fileInputStream.getFD() );
					// The stream can be closed once setDataSource returns, because the player
					// keeps its own reference to the descriptor.
					fileInputStream.close();
				}
				else
				{
					Log.i( AndroidNativePluginBase.TAG, "playing video from assets" );
					AssetFileDescriptor afd = getAssets().openFd( _path );
					// The offset and length confine the player to the asset's slice of the
					// packaged file.
					_mediaPlayer.setDataSource( afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength() );
					afd.close();
				}
			}

			_mediaPlayer.setDisplay( _holder );
			_mediaPlayer.prepare();
			// These listeners feed the two readiness flags and the buffer percentage; completion
			// finishes the activity when controls are hidden.
			_mediaPlayer.setOnBufferingUpdateListener( this );
			_mediaPlayer.setOnCompletionListener( this );
			_mediaPlayer.setOnPreparedListener( this );
			_mediaPlayer.setOnVideoSizeChangedListener( this );
			_mediaPlayer.setAudioStreamType( AudioManager.STREAM_MUSIC );

			// setup our MediaController later so that all of our MediaPlayerControl methods can do their thing
			if( _showControls )
			{
				_mediaController = new MediaController( this );
				// The controller drives playback through this activity's MediaPlayerControl
				// methods, which tolerate a released player.
				_mediaController.setMediaPlayer( this );
				_mediaController.setAnchorView( _preview );
				_mediaController.setEnabled( true );
				_mediaController.show();
			}
		}
		catch( Exception e1 )
		{
			// Any failure, such as a missing asset, a bad URL or a prepare error, closes the
			// activity.
			Log.e( AndroidNativePluginBase.TAG, "error: " + e1.getMessage() );
			finish();
		}
	}


	/**
	 * stops and releases the player
	 */
	public void stopAndReleaseVideoPlayer()
	{
		if( _mediaPlayer != null )
		{
			if( _mediaPlayer.isPlaying() )
				_mediaPlayer.stop();

			releaseMediaPlayer();
		}
	}


	/**
	 * adjusts the aspect ratio
	 */
	private void adjustVideoSize()
	{
		// FILL keeps the default full-size layout of the surface. The size is also left unchanged
		// when there is no player or playback has already begun.
		if( _scalingMode == ScalingMode.FILL.ordinal() || _mediaPlayer == null || _mediaPlayer.isPlaying() )
			return;

		// start with our screen height
		WindowManager winMan = (WindowManager)getSystemService( Context.WINDOW_SERVICE );
		int winHeight = winMan.getDefaultDisplay().getHeight();
		int winWidth = winMan.getDefaultDisplay().getWidth();
		int width = 0, height = 0;

		// handle our various scaling modes
		if( _scalingMode == ScalingMode.ASPECT_FIT.ordinal() )
		{
			// make the width whatever makes the height exist onscreen and scale the width to match the aspect ratio
			float ratio = (float)_videoWidth / _videoHeight;
			float windowRatio = (float)winWidth / winHeight;

			// With a 1280x720 window (ratio 1.78) and 640x480 video (1.33), the height is 720 and
			// the width is (int)(720*1.333), which is 960. With a 1920x800 video (2.4), the width
			// is 1280 and the height is (int)(1280*800/1920), which is 533.
			if( windowRatio <= ratio )
			{
				width = winWidth;
				height = (int)( width * ( (float)_videoHeight / _videoWidth ) );
			}
			else
			{
				height = winHeight;
				width = (int)( height * ratio );
			}
		}
		else if( _scalingMode == ScalingMode.NONE.ordinal() )
		{
			// NONE shows the video at its native pixel size.
			width = _videoWidth;
			height = _videoHeight;
		}

		Log.i( AndroidNativePluginBase.TAG, "calculated video width: " + width + ", height: " + height );

		// Gravity.CENTER centers the sized surface, leaving the background color visible around
		// it.
		FrameLayout.LayoutParams localLayoutParams = new FrameLayout.LayoutParams( width, height, Gravity.CENTER );
		_layout.updateViewLayout( _preview, localLayoutParams );
	}


	//--------------------------------------------------------------------------------------------
	// MediaPlayer.OnBufferingUpdateListener
	//--------------------------------------------------------------------------------------------

	public void onBufferingUpdate( MediaPlayer mediaPlayer, int percent )
	{
		// Kept for getBufferPercentage, which the media controller polls.
		_bufferedPercent = percent;
	}



	//--------------------------------------------------------------------------------------------
	// MediaPlayer.OnCompletionListener
	//--------------------------------------------------------------------------------------------

	public void onCompletion( MediaPlayer mediaPlayer )
	{
		Log.i( AndroidNativePluginBase.TAG, "onCompletion" );

		// if we dont allow controls, we need to finish when we complete
		if( !_showControls )
		{
			Log.i( AndroidNativePluginBase.TAG, "video complete. releasing player and finishing" );
			releaseMediaPlayer();
			finish();
		}
	}



	//--------------------------------------------------------------------------------------------
	// MediaPlayer.OnVideoSizeChangedListener
	//--------------------------------------------------------------------------------------------

	public void onVideoSizeChanged( MediaPlayer mp, int width, int height )
	{
		Log.v( AndroidNativePluginBase.TAG, "onVideoSizeChanged called" );
		
		// ignore invalid video dimensions
		if( width == 0 || height == 0 )
		{
			Log.e( AndroidNativePluginBase.TAG, "invalid video width(" + width + ") or height(" + height + ")" );
			return;
		}

		// A zero dimension returns early, so playback waits for a later valid size report.
		_isVideoSizeKnown = true;
		_videoWidth = width;
		_videoHeight = height;

		// Whichever of this callback and onPrepared arrives second sizes the view and starts
		// playback.
		if( _isVideoReadyToBePlayed && _isVideoSizeKnown )
		{
			adjustVideoSize();
			startVideoPlayback();
		}
	}



	//--------------------------------------------------------------------------------------------
	// MediaPlayer.OnPreparedListener
	//--------------------------------------------------------------------------------------------

	// after the video is prepared, we can start playing it once its size is known
	public void onPrepared( MediaPlayer mediaPlayer )
	{
		Log.d( AndroidNativePluginBase.TAG, "onPrepared called" );

		_isVideoReadyToBePlayed = true;
		if( _isVideoReadyToBePlayed && _isVideoSizeKnown )
		{
			adjustVideoSize();
			startVideoPlayback();
		}
	}



	//--------------------------------------------------------------------------------------------
	// SurfaceHolder.Callback
	//--------------------------------------------------------------------------------------------

	public void surfaceChanged( SurfaceHolder holder, int format, int width, int height )
	{
		Log.d( AndroidNativePluginBase.TAG, "surfaceChanged called" );
	}


	public void surfaceDestroyed( SurfaceHolder holder )
	{
		// Nothing is released here; onPause and onStop handle the player.
		Log.d( AndroidNativePluginBase.TAG, "surfaceDestroyed called" );
	}


	public void surfaceCreated( SurfaceHolder holder )
	{
		Log.d( AndroidNativePluginBase.TAG, "surfaceCreated called" );
		// Runs each time the surface is created, including on return to the activity, so the
		// player is rebuilt from _path every time.
		playVideo();
	}



	//--------------------------------------------------------------------------------------------
	// lifecycle event
	//--------------------------------------------------------------------------------------------


	@Override
	protected void onPause()
	{
		super.onPause();
		// Pausing releases the player rather than pausing it; playback resumes through
		// surfaceCreated from the position saved here.
		getCurrentPosition();
		releaseMediaPlayer();
		doCleanUp();
	}


	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// releaseMediaPlayer checks for null, so calling it again after onPause or onStop does
		// nothing.
		releaseMediaPlayer();
		doCleanUp();
	}


	@Override
	public boolean onTouchEvent( MotionEvent evt )
	{
		// Touches go to the controller when one exists; otherwise the activity closes only when
		// closeOnTouch is set and a player exists. The super result is returned in every case.
		if( _mediaController != null && _mediaPlayer != null )
			_mediaController.onTouchEvent( evt );
		else if( !_showControls && _mediaPlayer != null && _closeOnTouch )
		{
			Log.i( AndroidNativePluginBase.TAG, "screen touched and closeOnTouch is true. releasing player and finishing" );
			releaseMediaPlayer();
			finish();
		}

		return super.onTouchEvent( evt );
	}


	private void releaseMediaPlayer()
	{
		if( _mediaPlayer != null )
		{
			// Setting the field to null makes repeated calls no-ops and makes the control methods
			// below fall back to their defaults.
			_mediaPlayer.release();
			_mediaPlayer = null;
		}
	}


	private void doCleanUp()
	{
		// The next player then has to report its size and readiness again before it starts.
		_videoWidth = 0;
		_videoHeight = 0;
		_isVideoReadyToBePlayed = false;
		_isVideoSizeKnown = false;
	}


	private void startVideoPlayback()
	{
		// Fixes the surface buffer at the video's pixel size; the layout from adjustVideoSize
		// scales it on screen.
		_holder.setFixedSize( _videoWidth, _videoHeight );

		// The saved position is applied once, then cleared so that later starts begin normally.
		if( _savedPositionBeforeRotation > 0 )
		{
			_mediaPlayer.seekTo( _savedPositionBeforeRotation );
			_savedPositionBeforeRotation = 0;
		}
		
		_mediaPlayer.start();
	}


	//--------------------------------------------------------------------------------------------
	// MediaPlayerControl
	//--------------------------------------------------------------------------------------------

	@Override
	public boolean canPause()
	{
		// These methods return true, so the controller shows its pause and seek controls.
		return true;
	}


	@Override
	public boolean canSeekBackward()
	{
		return true;
	}


	@Override
	public boolean canSeekForward()
	{
		return true;
	}


	@Override
	public int getBufferPercentage()
	{
		return _bufferedPercent;
	}


	@Override
	public int getCurrentPosition()
	{
		if( _mediaPlayer == null )
			return 0;

		// Each call, including the controller's periodic polling, overwrites the saved position,
		// so a rotation resumes from the latest value read.
		_savedPositionBeforeRotation = _mediaPlayer.getCurrentPosition();
		return _savedPositionBeforeRotation;
	}


	@Override
	public int getDuration()
	{
		// Reports 0 while no player exists.
		return _mediaPlayer == null ? 0 : _mediaPlayer.getDuration();
	}


	@Override
	public int getAudioSessionId()
	{
		return _mediaPlayer == null ? 0 : _mediaPlayer.getAudioSessionId();
	}


	@Override
	public boolean isPlaying()
	{
		return _mediaPlayer == null ? false : _mediaPlayer.isPlaying();
	}


	@Override
	public void pause()
	{
		// This method and the next two do nothing after the player has been released.
		if( _mediaPlayer != null )
			_mediaPlayer.pause();
	}


	@Override
	public void seekTo( int pos )
	{
		if( _mediaPlayer != null )
			_mediaPlayer.seekTo( pos );
	}


	@Override
	public void start()
	{
		if( _mediaPlayer != null )
			_mediaPlayer.start();
	}

}
