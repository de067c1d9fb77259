/*
 * Polls the clock every DELAY milliseconds until the deadline set at construction passes, then
 * posts a FINISH message to a handler whose handleMessage calls finish on every registered
 * activity. In run, the handler is bound to the current thread's looper if it has one, otherwise
 * to the main looper, so the finish calls run on that looper's thread. The volatile flag, cleared
 * by finishAutoThread, ends the loop; activities can be added or removed until the message is
 * handled.
 */
package com.evmelin.dreye.mm;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;

/* Finishes the registered activities once the given time has elapsed */
public class AutoThread extends Thread {
    public ArrayList<Activity> activitiesToFinish = null;
    public final int FINISH = 0;
    private FinishHandler mHandler;
    public long DELAY = 1000;
    public long timeToFinish = -1;
    public long timeleft = -1;

    public volatile boolean flag = false;

    /**
     * The context is cast to Activity and registered as the first to finish; the deadline is
     * absolute, e.g. time 5000 at clock 1,000,000 gives 1,005,000.
     */
    public AutoThread(Context c, long time) {
        activitiesToFinish = new ArrayList<Activity>();
        activitiesToFinish.add((Activity) c);

        timeToFinish = System.currentTimeMillis() + time;
        flag = true;


    }

    public void run() {
        Looper mLooper = Looper.myLooper();
        Looper mainLooper = Looper.getMainLooper();
        if (mLooper == null) {
            mHandler = new FinishHandler(mainLooper);
        } else {
            mHandler = new FinishHandler(mLooper);
        }
        while (flag) {
            timeleft = timeToFinish - System.currentTimeMillis();
            Log.i("my thread time left", " = " + timeleft);
            // Past the deadline the message is sent once and the flag is cleared, so the loop
            // exits after the following sleep.
            if (timeleft <= 0) {
                Message msg = mHandler.obtainMessage(FINISH, 0, 0, null);
                mHandler.sendMessage(msg);
                finishAutoThread();
            }
            try {
                sleep(DELAY);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void addActivityToFinish(Activity a) {
        activitiesToFinish.add(a);
    }

    public boolean removeActivityToFinish(Activity a) {
        return activitiesToFinish.remove(a);
    }

    public void finishAutoThread() {
        flag = false;
    }

    class FinishHandler extends Handler {

        public FinishHandler(Looper mainLooper) {
            super(mainLooper);
        }

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FINISH: {
                    for (int i = 0; i < activitiesToFinish.size(); i++) {
                        activitiesToFinish.get(i).finish();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }
}
