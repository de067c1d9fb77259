/*
 * Lets a LinearLayout receive an Activity's lifecycle, key and result callbacks through
 * IActivityLifecycle, keeping the Activity it was built with. Most defaults only log a tag line
 * and the extra onCreate overloads do nothing, so subclasses override what they need. The Activity
 * is expected to forward each callback itself.
 */
package com.evmelin.dreye.mm;

import android.app.Activity;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.LinearLayout;

public abstract class iBaseLinearLayout extends LinearLayout implements IActivityLifecycle {

    /**
     * Kept public so subclasses and callers can reach the hosting Activity.
     */
    public Activity myActivity = null;

    public iBaseLinearLayout(Activity context) {
        super(context);
        this.myActivity = context;
    }

    public iBaseLinearLayout(Activity context, AttributeSet attrs) {
        super(context, attrs);
        this.myActivity = context;
    }

    @Override
    public void onCreate() {
        Log.i("iBaseLinearLayout", "......onCreate......");
    }

    @Override
    public void onCreate(boolean bookMarkJumpFlag, String strPath, String strBookMarkedFileName, int bookMarkedPos) {

    }

    @Override
    public void onCreate(String strFileName, int filePos) {

    }

    @Override
    public void onDestroy() {
        Log.i("iBaseLinearLayout", "......onDestroy......");
    }

    @Override
    public void onPause() {
        Log.i("iBaseLinearLayout", "......onPause......");
    }

    @Override
    public void onRestart() {
        Log.i("iBaseLinearLayout", "......onRestart......");
    }

    @Override
    public void onResume() {
        Log.i("iBaseLinearLayout", "......onResume......");
    }

    @Override
    public void onStart() {
        Log.i("iBaseLinearLayout", "......onStart......");
    }

    @Override
    public void onStop() {
        Log.i("iBaseLinearLayout", "......onStop......");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i("iBaseLinearLayout", "......onKeyDown......");
        // Returns LinearLayout's own key handling result, so unhandled keys keep their default
        // behaviour.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("iBaseLinearLayout", "......onActivityResult......");
    }

    public void doShowTestLog() {
        Log.i("iBaseLinearLayout", "......doShowTestLog......");
    }

}
