/*
 * A broadcast receiver that, on any intent it gets, sets gScreenTurnedOff on its activity. The
 * activity comes either directly or from a host layout's myActivity field, and must be a
 * MultiMediaRoom.
 */
package com.evmelin.dreye.mm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * -------------------------------------------------------------------
 * 广播接受者
 */
public class MultiMediaReceiver extends BroadcastReceiver {  
	private iBaseLinearLayout myHost;  
	private Activity myActivity ;
    private Context myContext;
      
    public MultiMediaReceiver(iBaseLinearLayout hostReceiver) {  
        myHost= hostReceiver; 
        // The activity is taken from the host layout once, at construction.
        myActivity = hostReceiver.myActivity;
    }  
    
    public MultiMediaReceiver(Activity myActivity) {  
        this.myActivity = myActivity;
    }  
    
    /**
     * The intent's action is not checked, so every broadcast delivered here sets the flag.
     */
    public void onReceive(Context context,Intent intent)   
    {     	
    	myContext = context ;
    	
        markScreenTurnedOff();
    }  

	/**
	 * The cast throws ClassCastException unless the stored activity is a MultiMediaRoom.
	 */
	public void markScreenTurnedOff() {
		 		     		
		Log.i("====== MultiMediaReceiver ======", " markScreenTurnedOff !!! ");

		
		((MultiMediaRoom) myActivity).gScreenTurnedOff = true;
	}  
	
}
