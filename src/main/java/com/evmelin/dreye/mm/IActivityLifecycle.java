package com.evmelin.dreye.mm;

import android.content.Intent;
import android.view.KeyEvent;

/**
 * The activity lifecycle calls that a host activity forwards to a layout standing in for a screen.
 */
public interface IActivityLifecycle {

    void onCreate();

    /**
     * When bookMarkJumpFlag is set, the host has a bookmark to open and passes its folder, file
     * name and position with it.
     */
    void onCreate(boolean bookMarkJumpFlag, String strPath, String strBookMarkedFileName, int bookMarkedPos);

    void onCreate(String strFileName, int filePos);

    void onDestroy();

    void onPause();

    void onRestart();

    void onResume();

    void onStart();

    void onStop();

    /**
     * As with Activity.onKeyDown, returns true once the layout has handled the key.
     */
    boolean onKeyDown(int keyCode, KeyEvent event);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
