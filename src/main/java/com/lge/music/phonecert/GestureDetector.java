/*
 * Turns linear-acceleration sensor readings into shake and tap gestures for registered listeners.
 * One shared instance registers itself with the sensor at game rate when the first listener is
 * added, and unregisters when the last listener is removed or the list is cleared. The
 * acceleration magnitude of each sample drives two small state machines in getAccelerometer. Each
 * recognised gesture is passed to every listener as an OnGestureDetectorListener type code.
 */
package com.lge.music.phonecert;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.lge.music.util.ELog;

import java.util.ArrayList;

public class GestureDetector implements SensorEventListener {
    public static final int DURATION_MILLI_SECONDS = 100;

    /**
     * Thresholds on acceleration magnitude in m/s², and base intervals in milliseconds, used by
     * getAccelerometer.
     */
    public static final float MAX_TAB_FORCE = 10.0f;
    public static final float MIN_TAB_FORCE = 5.0f;
    public static final int MIN_TAB_INTERVAL = 5;
    public static final int MAX_TAB_INTERVAL = 30;

    public static final int MIN_SHAKE_INTERVAL = 30;
    public static final float MINIMUM_G_FORCE = 2.0f * SensorManager.GRAVITY_EARTH;

    private SensorManager mSensorManager;
    /**
     * Set while a run of shake-level samples is in progress; mLastTimestamp holds when the run
     * started.
     */
    private boolean mStateChange = false;
    private boolean mStateChange_tab = false;
    private long mLastTimestamp;
    private long mLastTimestamp_tab;
    private static GestureDetector sGestureDetector;
    private ArrayList<OnGestureDetectorListener> mListeners = new ArrayList<OnGestureDetectorListener>();

    /**
     * Magnitude of the previous sample, used to require that a tap rises from near rest.
     */
    private float mLast_accelerationSquareRoot = 0;
    private boolean mCheckTab = false;
    private boolean mCheckShake = false;
    
    private GestureDetector(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mLastTimestamp = System.currentTimeMillis();
    }

    /**
     * The context is used only to fetch SensorManager; later calls return the first instance
     * whatever context they pass.
     */
    public synchronized static GestureDetector getInstance(Context context) {
        if (sGestureDetector == null) {
            sGestureDetector = new GestureDetector(context);
        }
        return sGestureDetector;
    }

    /**
     * The sensor is registered only for the first listener, so one registration serves all of
     * them; adding the same listener twice delivers its events twice.
     */
    public void addOnGestureDetectorListener(OnGestureDetectorListener listener) {
        if (mListeners.size() == 0) {
            mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION),
                    SensorManager.SENSOR_DELAY_GAME);
        }
        mListeners.add(listener);
    }

    public void removeOnGestureDetectorListener(OnGestureDetectorListener listener) {
        mListeners.remove(listener);
        if (mListeners.size() == 0) {
            try {
                mSensorManager.unregisterListener(this);
            } catch (IllegalArgumentException e) {
                ELog.e(e.toString());
            }
        }
    }

    public void clearOnGestureDetectorListener() {
        mListeners.clear();
        try {
            mSensorManager.unregisterListener(this);
        } catch (IllegalArgumentException e) {
            ELog.e(e.toString());
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION) {
            getAccelerometer(event);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private void sendGestureEvent(int gestureType) {
        ELog.i("gestureType = " + gestureType + ", mListeners.size() = " + mListeners.size());
        for ( OnGestureDetectorListener listener : mListeners ) {
            listener.onGestureEvent(gestureType);
        }
    }

    /**
     * Shake: a magnitude of at least MAX_TAB_FORCE held for more than MIN_SHAKE_INTERVAL ms fires
     * SHAKE, and any lower sample restarts the run. For example, samples of 12, 11 and 13 at 0, 20
     * and 40 ms fire on the third.
     */
    private void getAccelerometer(SensorEvent event) {

        float[] values = event.values;
        float x = values[0];
        float y = values[1];
        float z = values[2];

        float accelerationSquareRoot = (float) Math.sqrt((x * x + y * y + z * z));

        ELog.v("accelerationSquareRoot=" + accelerationSquareRoot);
        
        if (accelerationSquareRoot >= MAX_TAB_FORCE) {
            if ( !mStateChange ) {
            mLastTimestamp = System.currentTimeMillis();
                ELog.d("LastUpdate : " + mLastTimestamp);
                mStateChange = true;
            }
            if ( (System.currentTimeMillis() - mLastTimestamp) > MIN_SHAKE_INTERVAL) {
            	sendGestureEvent(OnGestureDetectorListener.GESTUTRE_TYPE_SHAKE);
            	mStateChange = false;
            	// Returning skips the tap checks for the sample that fired the shake.
            	return;
            }
        } else {
        	mStateChange = false;
        }
        // Tap: a sample between MIN_TAB_FORCE and three times MAX_TAB_FORCE arms the tap only if
        // the previous magnitude was below 3, and records its time. A later sample outside that
        // band fires TAP if the tap is armed, the sample is below MIN_TAB_FORCE, and it comes more
        // than 20 and less than 60 ms after the last in-band sample. For example, 1.0, then 8.0 at
        // 0 ms, then 2.0 at 40 ms gives a TAP.
        if (accelerationSquareRoot > MIN_TAB_FORCE && accelerationSquareRoot < MAX_TAB_FORCE*3) {
            
            if(mLast_accelerationSquareRoot < 3.0f ) mCheckTab = true;
            mLastTimestamp_tab = System.currentTimeMillis();
            mLast_accelerationSquareRoot = accelerationSquareRoot;
            return;

        } else {
            mLast_accelerationSquareRoot = accelerationSquareRoot;
            long timeTic = System.currentTimeMillis() - mLastTimestamp_tab;
            if ( mCheckTab && ( timeTic > (MIN_TAB_INTERVAL*4) ) && ( timeTic < (MAX_TAB_INTERVAL*2) ) && (accelerationSquareRoot < MIN_TAB_FORCE) ) {
                sendGestureEvent(OnGestureDetectorListener.GESTUTRE_TYPE_TAP);
                mCheckTab = false;
            } else if ( timeTic >= (MAX_TAB_INTERVAL*2) ) {
                mCheckTab = false;
            }
        }
    }

}
