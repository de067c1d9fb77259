/*
 * Java side of the native player. FlashView calls its native methods for input, playback control
 * and per-frame work, and setDisplay gives the native side a surface or a pixel array with its
 * size. Error codes reach an optional IErrorHandler through notifyError.
 */
package com.android.flash;

import android.view.Surface;

public class NativePlayer {
	
	private static final String LIB_NAME = "flashapi";
	
	private int mWidth;
	private int mHeight;
	private int[] mPixels;
	
	private Surface mSurface;
	
	private IErrorHandler mErrorHandler;
	
	private FlashView mDrawView;

	/**
	 * The fields are stored first, then nativeInitialize and nativeDisplayReady run in that order
	 * on every call.
	 */
	public void setDisplay(Surface surface, int w, int h) {
		mSurface = surface;
		mWidth = w;
		mHeight = h;
		nativeInitialize();
		nativeDisplayReady();
	}
	
	public void setDisplay(int[] pixels, int w, int h) {
		mPixels = pixels;
		mWidth = w;
		mHeight = h;
		nativeInitialize();
		nativeDisplayReady();
	}
	
	public void setErrorHandler(IErrorHandler handler) {
		mErrorHandler = handler;
	}
	
	// Forwards an error code to the registered handler, if any.
	public void notifyError(int error) {
		if (mErrorHandler != null) {
			mErrorHandler.notifyError(error);
		}
	}
	
	public NativePlayer(FlashView view) {
		mDrawView = view;
	}
	
	// Load native library
	static {
        // Runs once, when the class is first initialized; if libflashapi cannot be found, an
        // UnsatisfiedLinkError is thrown and no player can be built.
        System.loadLibrary(LIB_NAME);
    }
		
	public native void nativeInitialize();
	public native void nativeDisplayReady();
	public native void nativePause();
	public native void nativeResume();
	public native void nativeStop();
	public native void nativePlaySwfFile(String filePath);
	public native void nativePlaySwfBuffer(byte[] buffer);
	public native void nativeKeyDown(int keyCode);
	public native void nativeKeyUp(int keyCode);
	public native void nativeMouseDown(int x, int y);
	public native void nativeMouseUp(int x, int y);
	public native void nativeMouseMove(int x, int y);
	public native int nativeGetFrameNum();
	public native int nativeGetNumOfFrames();
	public native void nativeSetNewSize(int width, int height);	
	public native int  nativePaintOldScreen();
	public native void nativeTimerProc(int[] pixels);
	
}
