/*
 * Callback that receives the integer error codes NativePlayer.notifyError forwards.
 */
package com.android.flash;

public interface IErrorHandler {
	
	public void notifyError(int errorcode);
}
