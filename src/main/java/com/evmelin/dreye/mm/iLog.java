/*
 * Writes info-level log lines with a line number appended; the number is read from the top stack
 * frame of a newly created exception.
 */
package com.evmelin.dreye.mm;

import android.util.Log;

public class iLog 
{
	public static void i(String TAG, String msg, int lineNumber)
	{
		Log.i(TAG,  (msg + "......" + lineNumber));
	}
	
	public static int getLineNumber(Exception e)
	{
	    StackTraceElement[] trace = e.getStackTrace();  
	    // The top frame is where the caller created the Exception, so the result is the caller's
	    // line; an empty trace gives -1.
	    return (trace == null || trace.length == 0) ? -1 : trace[0].getLineNumber();  
	}
}
