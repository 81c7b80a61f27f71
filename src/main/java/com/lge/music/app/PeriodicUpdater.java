/*
 * Sends MSG_PERIODIC_UPDATE to a caller-supplied Handler at a fixed period from a java.util.Timer
 * thread. Each constructor schedules the timer itself, so ticks begin without a separate start
 * call. setNeedToUpdtae pauses or resumes sending while the timer keeps running.
 * cancelPeriodicTimer clears the flag and cancels the timer, and there is no method to start it
 * again.
 */
package com.lge.music.app;

import android.os.Handler;

import com.lge.music.util.ELog;

import java.util.Timer;
import java.util.TimerTask;

public class PeriodicUpdater {
    public static final int MSG_PERIODIC_UPDATE = 1000;
    /**
     * When false, timer ticks still fire but send no message.
     */
    private boolean bNeedToUpdtae = true;

    private Timer mTimer;
    private Handler mUpdateHander;
    /**
     * Runs on the timer's own thread; the Handler delivers the message on the thread that owns its
     * looper.
     */
    private TimerTask mUpdaterTask = new TimerTask() {
            @Override
            public void run() {
                if( bNeedToUpdtae ) {
                    mUpdateHander.sendEmptyMessage(MSG_PERIODIC_UPDATE);
                }
            }
    };

    /*
     * @param when -- The delay before the first execution. (milliseconds)
     * @param delay -- The period between executions. (milliseconds)
     */
    public PeriodicUpdater(Handler handler, long when, long delay) {
        mUpdateHander = handler;
        mTimer = createPeriodicTimer(when, delay);
    }

    /**
     * The period is also used as the first delay: with 1000, the first message comes about 1 s
     * after construction and then every 1 s.
     */
    public PeriodicUpdater(Handler handler, long delay) {
        mUpdateHander = handler;
        mTimer = createPeriodicTimer(delay, delay);
    }
    
    private Timer createPeriodicTimer(long when, long delay) {
        Timer timer = new Timer();

        ELog.d("schedualTimer");

        try {
            // Timer.schedule throws for a negative delay or a non-positive period; that exception
            // is only logged, and a timer with nothing scheduled is returned.
            timer.schedule( mUpdaterTask, when, delay );
        } catch(Exception e) {
            ELog.e("Exception during myTimer.schedule ("+e.toString()+")");
        }

        return timer;
    }

    public void setNeedToUpdtae(boolean flag) {
        bNeedToUpdtae = flag;
    }

    public void cancelPeriodicTimer() {
        // The flag is cleared before cancelling, so a tick that checks it after this point sends
        // nothing; a second call finds mTimer null and only clears the flag.
        bNeedToUpdtae = false;
        if( mTimer != null ) {
            ELog.d("Cancel the timer");
            try {
                mTimer.cancel();
                mTimer = null;
            } catch(Exception e) {
                ELog.e("Exception during timer.cancel ("+e.toString()+")");
            }
        }
    }
}
