/*
 * An Application subclass holding one shared AutoThread reference that activities reach by casting
 * getApplicationContext(); the reference stays null until it is set.
 */
package com.evmelin.dreye.mm;

import android.app.Application;

/**
 * 
 * 可在此类中定义全局变量，便于各个Activity之间共享.
 * 
 */

public class MyAppShare extends Application {

	public AutoThread mThread = null;

	public AutoThread getMThread() {
		return mThread;
	}

	public void setMThread(AutoThread mThread) {
		this.mThread = mThread;
	}
}
