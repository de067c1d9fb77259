/*
 * Shows SWF content on a SurfaceView backed by a NativePlayer, which receives key and touch input.
 * A Timer thread ticks every interval and posts a message to a Handler, whose thread calls
 * nativeTimerProc for each frame; mTimeWait keeps at most one message pending. surfaceChanged
 * hands the surface to the player and either applies a pending resize or starts playing what
 * play() stored. pause, stop and surfaceDestroyed halt the timer, and resume or playNewFile
 * restart it.
 */
package com.android.flash;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.util.Timer;
import java.util.TimerTask;

public class FlashView extends SurfaceView implements SurfaceHolder.Callback {
	
	// Timer variables
	public static final int TIME_INTERVAL = 16;
	/**
	 * Message code the timer task posts; handleMessage reacts to no other.
	 */
	public static final int WM_FLASH_MMTIMER = 4096;	
	private Timer mPlayerTimer;
	private TimerTask mTimerTask;
	private boolean mTimerUsing;
	
	/* Set while a timer message is pending; handleMessage() clears it 
	 * once the frame has been processed, so no new timer message is 
	 * sent before the previous one was handled.
	 */
	private volatile boolean mTimeWait;
	
	/* If message was formed by Timer.Schedule() did not handle over 
	 * 60 times, just reset the mTimeWait to false to handle next 
	 * forming message.
	 */
	private int mTimeout;
	
	private NativePlayer mPlayer;	
	
	private String mSwfPath;
	//for local memory player
	private byte[] mSwfBuffer;
	
	private int mWidth;
	private int mHeight;
	private int[] mPixels;
	
	// Indicates it's a notification mode.
	private boolean mNotificationMode;
	
	private boolean mSizeChanged;	
	
	/**
	 * Bound to the looper of the thread that constructs the view, so nativeTimerProc runs there
	 * rather than on the timer thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WM_FLASH_MMTIMER:
				mPlayer.nativeTimerProc(mPixels);
				mTimeWait = false;
				break;
			default:	
				break;
			}
		}
		
	};
	
	private class MyTimerTask extends java.util.TimerTask{
		@Override
		public void run()
		{
			if (WaitTimerSet() != true) {
				// The flag is set before the message goes out, so handling it cannot come first.
				SetWaitTimer();
				mHandler.sendEmptyMessage(WM_FLASH_MMTIMER);
			} else {
				// mTimeout counts skipped ticks since startTimer and is not reset when a frame is
				// handled. From 0, 61 skipped ticks bring it to 61; the 62nd sees 61 > 60, clears
				// the flag and leaves it at 1, so a stuck message is given up after about one
				// second at 16 ms.
				if (mTimeout > 60) {
					mTimeWait = false;
					mTimeout = 0;
				}
				mTimeout++;
			}

		}
	}
	
	public boolean WaitTimerSet() {
		return mTimeWait;
	}
	
	public void SetWaitTimer() {
		mTimeWait = true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean localKey = false;
		
		// Forwards KEYCODE_0 to KEYCODE_PLUS except HEADSETHOOK and the codes strictly between
		// DPAD_CENTER and CLEAR (such as the volume keys) or between SYM and ENTER; every other
		// key goes to the default SurfaceView handling.
		if (keyCode >= KeyEvent.KEYCODE_0 &&
			(keyCode <= KeyEvent.KEYCODE_DPAD_CENTER || keyCode >= KeyEvent.KEYCODE_CLEAR) &&
			keyCode != KeyEvent.KEYCODE_HEADSETHOOK &&
			(keyCode <= KeyEvent.KEYCODE_SYM || keyCode >= KeyEvent.KEYCODE_ENTER) &&
			keyCode <= KeyEvent.KEYCODE_PLUS) {
			
			// local Key
			mPlayer.nativeKeyDown(keyCode);
			localKey = true;
		}
		else {
			localKey = super.onKeyDown(keyCode, event);
		}
		
		return localKey;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Key up always handled by native player.
		mPlayer.nativeKeyUp(keyCode);
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean localTouch = false;
		
		int x = (int)event.getX();
		int y = (int)event.getY();
		
	    // getAction() is not masked, so second-finger pointer actions and ACTION_CANCEL match no
	    // case and the method returns false.
	    switch(event.getAction())
	    {
		case MotionEvent.ACTION_DOWN:
			 mPlayer.nativeMouseDown(x, y);
			 localTouch = true;
			 break;
		case MotionEvent.ACTION_UP:
			// Action up always handled by native player.
			mPlayer.nativeMouseUp(x, y);
			localTouch = true;
			break;
		case MotionEvent.ACTION_MOVE:
			mPlayer.nativeMouseMove(x, y);
			localTouch = true;
			break;
		}
	    
	    return localTouch;
	}

	public FlashView(Context context) {
		super(context);
		initView();
	}

	public FlashView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	public FlashView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
    }
	
	public void registerTimer()
	{
		// Create a timer
		mPlayerTimer = new Timer(true);
	}
		
	public void startTimer(int timeInterval)
	{	
		mTimeout = 0;
		// Cancelling the old task first keeps one task posting messages instead of two per period.
		if (mTimerUsing) {
			stopTimer();
		}
		
		mTimerTask = new MyTimerTask();
		
		mPlayerTimer.schedule(mTimerTask, timeInterval, timeInterval);
		mTimerUsing = true;
	}
	
	public void stopTimer()
	{
		FlashDebug.d("stopTimer");
		if (mTimerUsing) {
			mTimerTask.cancel();
			mTimerUsing = false;
		}
	}

	public void setSize(int width, int height) {
		mWidth = width;
		mHeight = height;
	}
	
	public void resize(int width, int height) {
		mSizeChanged = true;
		// Needs the view to already have layout params. The flag is set before setLayoutParams so
		// that the resulting surfaceChanged applies the new size instead of restarting playback.
		ViewGroup.LayoutParams layout = getLayoutParams();
		layout.width = width;
		layout.height = height;
		setLayoutParams(layout);
	}
	
	/**
	 * Only stores the path; playback begins at the next surfaceChanged, where a stored buffer
	 * takes precedence.
	 */
	public void play(String swfFilePath) {
		mSwfPath = swfFilePath;
	}
	
	public void play(byte[] swf) {
		mSwfBuffer = swf;
	}
	
	/**
	 * Unlike play(), starts the timer and the file at once without waiting for a surface change; a
	 * null path is ignored.
	 */
	public void playNewFile(String swfFilePath) {
		if (swfFilePath != null) {
			mSwfPath = swfFilePath;
			startTimer(TIME_INTERVAL);
			mPlayer.nativePlaySwfFile(mSwfPath);
		}
	}
	
	public void pause() {
		FlashDebug.d("pause");
		stopTimer();
		mPlayer.nativePause();
	}
	
	public void stop() {
		FlashDebug.d("stop");
		stopTimer();
		mPlayer.nativeStop();
	}
	
	public void resume() {
		startTimer(TIME_INTERVAL);
		mPlayer.nativeResume();
	}
	
	public int getCurrentFrameNumber() {
		return mPlayer.nativeGetFrameNum();
	}
	
	public int getTotalFrameCount() {
		return mPlayer.nativeGetNumOfFrames();
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		FlashDebug.d("surfaceChanged w = " + w + " h = " + h);
		// Runs on every surface change, so the native side is re-initialized with the current
		// surface and size each time.
		mPlayer.setDisplay(holder.getSurface(), w, h);
		if (mSizeChanged) {
			mPlayer.nativeSetNewSize(w, h);
			mSizeChanged = false;
		}else{
			mPlayer.nativePaintOldScreen();
			// Don't start to play under the notification mode.
			if (mNotificationMode == false) {
				startTimer(TIME_INTERVAL);
				if(mSwfBuffer != null){
					mPlayer.nativePlaySwfBuffer(mSwfBuffer);
				}else if (mSwfPath != null) {
					
					mPlayer.nativePlaySwfFile(mSwfPath);
				}
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		
		FlashDebug.d("surfaceCreated");
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
		FlashDebug.d("surfaceDestroyed");
		// No frame is drawn without a surface; surfaceChanged starts the timer again.
		stopTimer();
		
	}
	
	private void initView() {
		mTimeWait = false;
		
		registerTimer();
		
		mPlayer = new NativePlayer(this);
		
		getHolder().addCallback(this); 
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
        this.requestFocus();
	}
	
	public void setNotificationMode(boolean enable) {
		mNotificationMode = enable;
	}
}
