/*
 * Plays one file at a time on its own surface through a WMediaPlayer that setVideoPath builds and
 * prepares asynchronously, and sizes itself either to the parent or to a fixed display size. Three
 * fields carry requests across the async prepare: the prepared flag gates every player call, the
 * start flag is set by start and cleared by pause, and the pending seek is replayed once in
 * onPrepared. The surface callbacks and setVideoPath both attach the display, so the surface and
 * the player may appear in either order.
 */
package com.evmelin.dreye.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.IOException;

/**
 * The app's own video view: a SurfaceView that plays one file through WMediaPlayer. Calls made
 * before the player is prepared (start, seekTo) are kept and carried out once it is.
 */
public class WVideoView extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * Null until setVideoPath; stopPlayback releases it and sets it back to null, so the methods
	 * that touch it check mPrepared or null first.
	 */
	private WMediaPlayer mPlayer = null;
	/**
	 * The live surface, or null while there is none; kept so a player made later can be attached
	 * at once.
	 */
	private SurfaceHolder mSurfaceHolder = null;
	private boolean mPrepared = false;
	private boolean mStartWhenPrepared = false;
	/**
	 * Milliseconds to seek to once prepared; 0 means no pending seek.
	 */
	private int mSeekWhenPrepared = 0;
	/**
	 * Fixed size from setDisplaySize, used only while both values are above zero and fullscreen is
	 * off.
	 */
	private int mDisplayWidth = 0;
	private int mDisplayHeight = 0;
	private boolean mFullscreen = false;
	private MediaPlayer.OnCompletionListener mOnCompletionListener = null;
	private MediaPlayer.OnPreparedListener mOnPreparedListener = null;

	public WVideoView(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	public WVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	public void setDisplaySize(int width, int height) {
		mDisplayWidth = width;
		mDisplayHeight = height;
		requestLayout();
	}

	/** Fills the parent when true, else keeps the size given by setDisplaySize. */
	public void doFullscreen(boolean fullscreen) {
		mFullscreen = fullscreen;
		requestLayout();
	}

	/**
	 * Fullscreen takes the spec sizes as given, ignoring their modes; otherwise a size such as 320
	 * by 0 is not used and the default SurfaceView measuring runs.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mFullscreen) {
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
		} else if (mDisplayWidth > 0 && mDisplayHeight > 0) {
			setMeasuredDimension(mDisplayWidth, mDisplayHeight);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * Releases any earlier player first, which also drops a pending start or seek, so start and
	 * seekTo meant for this file must be called after this method.
	 */
	public void setVideoPath(String path) throws IOException {
		stopPlayback();
		mPlayer = new WMediaPlayer();
		mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mPrepared = true;
				// Example: seekTo(5000) before preparing stores 5000, and it is applied here
				// before the listener and any start run.
				if (mSeekWhenPrepared > 0) {
					mp.seekTo(mSeekWhenPrepared);
					mSeekWhenPrepared = 0;
				}
				if (mOnPreparedListener != null) {
					mOnPreparedListener.onPrepared(mp);
				}
				// Starting last lets the caller's listener run before playback begins.
				if (mStartWhenPrepared) {
					start();
				}
			}
		});
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (mOnCompletionListener != null) {
					mOnCompletionListener.onCompletion(mp);
				}
			}
		});
		// Passes offset 0 and the file's length in bytes; java.io.File.length gives 0 for a
		// missing file.
		mPlayer.setDataSource(path, 0, new File(path).length());
		// If there is no surface yet, surfaceCreated attaches it later.
		if (mSurfaceHolder != null) {
			mPlayer.setDisplay(mSurfaceHolder);
		}
		mPlayer.prepareAsync();
	}

	public void start() {
		// Before preparation only the flag below takes effect; onPrepared then calls this method
		// again.
		if (mPrepared) {
			mPlayer.start();
		}
		mStartWhenPrepared = true;
	}

	public void pause() {
		if (mPrepared && mPlayer.isPlaying()) {
			mPlayer.pause();
		}
		// Clearing the flag also cancels a start that was asked for before preparation.
		mStartWhenPrepared = false;
	}

	public void stopPlayback() {
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
		mPrepared = false;
		mStartWhenPrepared = false;
		mSeekWhenPrepared = 0;
	}

	public void seekTo(int msec) {
		if (mPrepared) {
			mPlayer.seekTo(msec);
		} else {
			mSeekWhenPrepared = msec;
		}
	}

	public boolean isPlaying() {
		return mPrepared && mPlayer.isPlaying();
	}

	public int getCurrentPosition() {
		// Before preparation this reports the pending seek, so a position set early reads back
		// unchanged.
		return mPrepared ? mPlayer.getCurrentPosition() : mSeekWhenPrepared;
	}

	public int getDuration() {
		// -1 marks that no duration is known yet.
		return mPrepared ? mPlayer.getDuration() : -1;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		mOnCompletionListener = l;
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceHolder = holder;
		if (mPlayer != null) {
			mPlayer.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The display is detached from the player; surfaceCreated attaches the next surface.
		mSurfaceHolder = null;
		if (mPlayer != null) {
			mPlayer.setDisplay(null);
		}
	}
}
