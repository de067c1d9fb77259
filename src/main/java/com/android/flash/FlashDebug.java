/*
 * Sends debug text to logcat under the single tag FlashJavaDebug.
 */
package com.android.flash;

import android.util.Log;

public class FlashDebug {
	
	private static final String LOG_TAG = "FlashJavaDebug";
	
	public static void d(String msg) {
		Log.d(LOG_TAG, msg);
	}
}
