/*
 * Turns a numeric player error code into a localized message. The constructor captures the code
 * and a Context, and toString looks up the matching string resource. Only eight codes have a
 * message of their own; any other value gets the unknown-error text.
 */
package com.android.flash;

import android.content.Context;

import com.evmelin.dreye.mm.R;

public class ErrorCode{
	
	private int mErrorCode;
	private Context mContext;
	
	/**
	 * The Context is used only later, by toString, to resolve string resources, and is held for
	 * the life of this object.
	 */
	public ErrorCode(int errorcode, Context context) {
		mErrorCode = errorcode;
		mContext = context;
	}
	
	// Error codes:
	private static final int FI_NoError				   = 0;
	private static final int FI_OutOfMemoryError       = 1;
	private static final int FI_StackLimitReachedError = 2;
	private static final int FI_CorruptSWFDataError    = 3;
	private static final int FI_ActionScriptStuckError = 4;
	private static final int FI_InvalidKeyError        = 5;
	private static final int FI_BadImageDataError      = 6;
	private static final int FI_BadSoundDataError      = 7;
	private static final int FI_RootMovieUnloadedError = 8;
	private static final int FI_ImageDecodeMemoryError = 9;
	private static final int FI_CorruptSVGDataError    = 10;
	private static final int FI_NetworkMemoryError     = 11;
	
	private static final int FI_InvalidFrameBufferError	= 12;
    private static final int FI_InvalidFrameNumberError	= 13;
    private static final int FI_StreamURLLimitReachedError	= 14;
    
    private static final int FI_AS3Error     		    = 15;
    private static final int FI_OutOfMemoryErrorDoNotAbort = 16;
    private static final int FI_OutOfDiskSpaceError        = 17;
    private static final int FI_RenderingStuckError        = 18;
    
    private static final int FI_CannotOpenLocalFile	= 100;
    private static final int FI_CannotOpenNetworkFile = 101;
	
	@Override
	public String toString() {
		String res = null;
		
		// Example: code 3 yields the FI_CorruptSWFDataError string, while code 9 or 17, which have
		// no case, fall to the default. mContext must be non-null or the lookup throws.
		switch (mErrorCode) {
		case FI_OutOfMemoryError:
			res = mContext.getString(R.string.FI_OutOfMemoryError);
			break;
		case FI_StackLimitReachedError:
			res = mContext.getString(R.string.FI_StackLimitReachedError);
			break;
		case FI_CorruptSWFDataError:
			res = mContext.getString(R.string.FI_CorruptSWFDataError);
			break;
		case FI_ActionScriptStuckError:
			res = mContext.getString(R.string.FI_ActionScriptStuckError);
			break;
		case FI_CorruptSVGDataError:
			res = mContext.getString(R.string.FI_CorruptSVGDataError);
			break;
		case FI_CannotOpenLocalFile:
			res = mContext.getString(R.string.FI_CannotOpenLocalFile);
			break;
		case FI_CannotOpenNetworkFile:
			res = mContext.getString(R.string.FI_CannotOpenNetworkFile);
			break;
		case FI_AS3Error:
			res = mContext.getString(R.string.FI_AS3Error);
			break;
		// Also reached for FI_NoError (0), so a zero code still prints as an unknown error.
		default:
			res = mContext.getString(R.string.FI_UnknownError);
		}

		return res;
	}
}
