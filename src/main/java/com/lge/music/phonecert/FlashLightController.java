/*
 * Drives a camera torch as a light for phonecert mode by posting on and off requests as messages
 * to a low-priority worker thread, whose handler calls CameraManager.setTorchMode. The lifecycle
 * is: the constructor finds the front and back flash cameras, init creates the worker, picks the
 * camera for the facing type and registers a torch callback, startListen or delayedStartListen
 * enables requests, then turnLightOnOff or strobeLight drive the light until stopListen or
 * release. mIsStartListen and mIsAvailable together gate every torch-on that goes through
 * setFlashTorchMode. init and stopListen write flash_status 0 to the phonecert provider, and a
 * successful startListen writes 1. Losing the torch or repeated camera-in-use errors turn
 * phonecert mode off through the playback service controller.
 */
package com.lge.music.phonecert;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.lge.music.R;
import com.lge.music.phonecert.provider.PhonecertProvider;
import com.lge.music.playback.IMediaPlaybackServiceController;
import com.lge.music.util.ELog;
import com.lge.music.util.MusicUtils;

public class FlashLightController extends ControllerBase {

    /**
     * Message codes handled by FlashHandler on the worker thread; turnLightOnOff and strobeLight
     * keep at most one pending ON and one pending OFF by removing earlier copies before sending.
     */
    private final int MESSAGE_FLASH_ON = 0;
    private final int MESSAGE_FLASH_OFF = 1;
    private final int MESSAGE_PHONECERT_OFF = 2;
    private final int MESSAGE_DELAYED_START = 3;

    private FlashTorchCallback mFlashTorchCallback;
    private FlashAvailabilityCallback mFlashAvailabilityCallback;
    private CameraManager mCameraManager;
    private FlashWorker mFlashWorker;
    private FlashHandler mFlashHandler;

    /**
     * A CameraCharacteristics LENS_FACING value used to pick mCameraId.
     */
    private int mFacingType;
    /**
     * Camera whose torch is driven; null when no camera with a flash faces mFacingType, which
     * turns every torch call into a no-op.
     */
    private String mCameraId;
    private String mCameraIdFront;
    private String mCameraIdBack;
    /**
     * Which id nextUseCameraId returns next in both-flash mode: false gives front, true gives
     * back.
     */
    private boolean mToggleFlash;
    private boolean mUseBothFlash;
    /**
     * Counts CameraAccessExceptions from setFlashTorchMode since the last stopListen.
     */
    private int mExceptionCount = 0;

    /**
     * True between startListen and stopListen; torch-on requests are dropped while false.
     */
    private boolean mIsStartListen;
    /**
     * Set by init when a flash camera exists for the facing type, and cleared when the torch
     * becomes unavailable while listening.
     */
    private boolean mIsAvailable;
    private IMediaPlaybackServiceController mIMediaPlaybackServiceController;

    public FlashLightController(Context context, int facingType, IMediaPlaybackServiceController controller) {
        super(context);
        create(facingType, false);
        mIMediaPlaybackServiceController = controller;
    }

    public FlashLightController(Context context, int facingType, boolean useBoth, IMediaPlaybackServiceController controller) {
        super(context);
        create(facingType, useBoth);
        mIMediaPlaybackServiceController = controller;
    }

    public FlashLightController(Context context, IMediaPlaybackServiceController controller) {
        super(context);
        create(CameraCharacteristics.LENS_FACING_BACK, false);
        mIMediaPlaybackServiceController = controller;
    }

    /**
     * Shared by all constructors; both flash camera ids are looked up here so nextUseCameraId can
     * alternate between them, and each is null if that side has no flash.
     */
    private void create(int facingType, boolean useBoth) {

        ELog.i("facingType = " + facingType + ", useBoth = " + useBoth);

        mCameraManager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
        mFacingType = facingType;
        mUseBothFlash = useBoth;

        mCameraIdFront = getCameraId(CameraCharacteristics.LENS_FACING_FRONT);
        mCameraIdBack = getCameraId(CameraCharacteristics.LENS_FACING_BACK);
    }

    /**
     * Can be called again: the worker is created only once, and an earlier torch callback is
     * unregistered before a new one is registered, so callbacks are not delivered twice.
     */
    @Override
    public void init() {
        ELog.i();

        if (mFlashWorker == null) {
            mFlashWorker = new FlashWorker("Flash Worker");
            mFlashHandler = new FlashHandler(mFlashWorker.getLooper());
        }

        mCameraId = getCameraId(mFacingType);
        mIsAvailable = (mCameraId != null);
        updateFlashStatusDB(mContext, 0);

        if (mFlashTorchCallback != null) {
            ELog.d("mFlashTorchCallback != null");
            mCameraManager.unregisterTorchCallback(mFlashTorchCallback);
        }

        mFlashTorchCallback = new FlashTorchCallback();
        try {
            // A null handler delivers callbacks on the calling thread's looper.
            mCameraManager.registerTorchCallback(mFlashTorchCallback, null);
        } catch (IllegalArgumentException e) {
            ELog.e(e.toString());
            // No looper on the calling thread: deliver callbacks on the flash worker instead
            mCameraManager.registerTorchCallback(mFlashTorchCallback, mFlashHandler);
        }

    }

    /**
     * Starts from a known torch-off state before accepting requests. A CameraAccessException with
     * reason 2000 shows the exit toast and turns phonecert mode off from the worker, leaving
     * listening disabled and the status at 0.
     */
    @Override
    public void startListen() {
        ELog.i();

        try {
            if (mCameraId != null) mCameraManager.setTorchMode(mCameraId, false);
            ELog.i("Called setTorchEffect(true)");
        } catch (CameraAccessException e) {
            ELog.e(e.toString());
            // Any other access reason falls through, and listening still starts.
            switch (e.getReason()) {
                case 2000:
                    PhonecertHelper.showExitToastByCamera(mContext,
                            mIMediaPlaybackServiceController.getPhonecertMode());
                    // Handled by FlashHandler, so setPhonecertMode runs on the worker thread.
                    mFlashHandler.sendEmptyMessage(MESSAGE_PHONECERT_OFF);
                    return;
            }
        } catch (NoSuchMethodError e) {
            ELog.e(e.toString());
        }

        mIsStartListen = true;
        updateFlashStatusDB(mContext, 1);

    }

    /**
     * Requires init first, because mFlashHandler is created there. FlashHandler calls startListen
     * on the worker after delayedTime ms, unless stopListen removes the message before then.
     */
    public void delayedStartListen(long delayedTime) {
        ELog.i("delayedTime = " + delayedTime);
        mFlashHandler.sendEmptyMessageDelayed(MESSAGE_DELAYED_START, delayedTime);
    }

    @Override
    public void stopListen() {
        ELog.i();

        // Cancels a pending delayed start so it cannot re-enable listening after this stop.
        if (mFlashHandler != null && mFlashHandler.hasMessages(MESSAGE_DELAYED_START)) {
            mFlashHandler.removeMessages(MESSAGE_DELAYED_START);
        }

        // Cleared first; setFlashTorchMode refuses to turn the torch on while this is false.
        mIsStartListen = false;
        mExceptionCount = 0;

        try {
            if (mCameraId != null) mCameraManager.setTorchMode(mCameraId, false);
            ELog.i("Called setTorchEffect(false)");
        } catch (Exception e) {
            ELog.e(e.toString());
        } catch (NoSuchMethodError e) {
            ELog.e(e.toString());
        }

        if (mFlashHandler != null) {
            if (mFlashHandler.hasMessages(MESSAGE_FLASH_ON)) {
                mFlashHandler.removeMessages(MESSAGE_FLASH_ON);
            }
            // A removed pending OFF is applied at once on this thread so the torch is not left on;
            // in both-flash mode this also advances mCameraId.
            if (mFlashHandler.hasMessages(MESSAGE_FLASH_OFF)) {
                mFlashHandler.removeMessages(MESSAGE_FLASH_OFF);
                setFlashTorchMode(false);
            }
        }
        updateFlashStatusDB(mContext, 0);

    }

    /**
     * Stops listening, quits the worker looper and unregisters the torch callback. init must be
     * called again before further use, and it then builds a new worker and handler because
     * mFlashWorker is null.
     */
    @Override
    public void release() {

        ELog.i();

        stopListen();

        if (mFlashHandler != null) {
            if (mFlashHandler.hasMessages(MESSAGE_FLASH_ON)) {
                mFlashHandler.removeMessages(MESSAGE_FLASH_ON);
            }
            if (mFlashHandler.hasMessages(MESSAGE_FLASH_OFF)) {
                mFlashHandler.removeMessages(MESSAGE_FLASH_OFF);
                setFlashTorchMode(false);
            }
        }

        // Looper.quit discards the messages still queued, so no later ON or OFF reaches the torch
        // from this worker.
        if (mFlashWorker != null) {
            mFlashWorker.quit();
            mFlashWorker = null;
        }

        try {
            mCameraManager.unregisterTorchCallback(mFlashTorchCallback);
            mFlashTorchCallback = null;
        } catch (Exception e) {
            ELog.e(e.toString());
        }
    }

    public boolean isAvailable() {
        ELog.d("isAvailable = " + mIsAvailable);
        return mIsAvailable;
    }

    /**
     * Changes only the camera id; mIsAvailable keeps its value until init recomputes it. A facing
     * with no flash camera sets mCameraId to null and silences the torch.
     */
    public void setFacingType(int facingType) {
        mFacingType = facingType;
        mCameraId = getCameraId(facingType);
    }

    public void turnLightOnOff(boolean turnOn) {
        turnLightOnOff(turnOn, 0);
    }

    /**
     * Does nothing unless the camera is available and listening has started. The new message is
     * obtained before pending ones of the same kind are removed, so only the latest ON and the
     * latest OFF stay queued. For example, turnLightOnOff(true, 200) followed 50 ms later by
     * turnLightOnOff(true, 200) turns the torch on once, at about 250 ms. A pending OFF is not
     * cancelled by an ON.
     */
    public void turnLightOnOff(boolean turnOn, int delayedTime) {
        if (mIsAvailable && mIsStartListen) {
            Message message;
            if (turnOn) {
                message = mFlashHandler.obtainMessage(MESSAGE_FLASH_ON);
                mFlashHandler.removeMessages(MESSAGE_FLASH_ON);
            } else {
                message = mFlashHandler.obtainMessage(MESSAGE_FLASH_OFF);
                mFlashHandler.removeMessages(MESSAGE_FLASH_OFF);
            }
            if (delayedTime > 0) {
                mFlashHandler.sendMessageDelayed(message, delayedTime);
            } else {
                mFlashHandler.sendMessage(message);
            }

        }
    }

    /**
     * Flashes once: ON is queued immediately and OFF after delayedTime ms, each replacing any
     * pending message of its kind. Only availability is checked here; setFlashTorchMode still
     * refuses the ON when not listening, while the OFF goes through.
     */
    public void strobeLight(int delayedTime) {
        if (mIsAvailable) {

            Message message = mFlashHandler.obtainMessage(MESSAGE_FLASH_ON);
            mFlashHandler.removeMessages(MESSAGE_FLASH_ON);
            mFlashHandler.sendMessage(message);

            message = mFlashHandler.obtainMessage(MESSAGE_FLASH_OFF);
            mFlashHandler.removeMessages(MESSAGE_FLASH_OFF);
            mFlashHandler.sendMessageDelayed(message, delayedTime);

        }
    }

    /**
     * Owns a minimum-priority thread with its own Looper. The constructor blocks until run has
     * published the looper, so getLooper returns a non-null looper for init's FlashHandler.
     */
    private class FlashWorker implements Runnable {
        private final Object mLock = new Object();
        private Looper mLooper;

        FlashWorker(String name) {
            Thread t = new Thread(null, this, name);
            t.setPriority(Thread.MIN_PRIORITY);
            t.start();

            synchronized (mLock) {
                while (mLooper == null) {
                    try {
                        // Waiting in a loop means wakeups and interrupts keep waiting until
                        // mLooper is set.
                        mLock.wait();
                    } catch (InterruptedException e) {
                        ELog.e(e.toString());
                    }
                }
            }
        }

        public Looper getLooper() {
            ELog.d("mLooper = " + mLooper);
            return mLooper;
        }

        public void run() {
            synchronized (mLock) {
                // The looper is prepared under the lock, so the waiting constructor sees mLooper
                // only once it is ready.
                Looper.prepare();
                mLooper = Looper.myLooper();
                mLock.notifyAll();
            }
            // Blocks here, processing messages until quit stops the looper.
            Looper.loop();
            ELog.i();
        }

        public void quit() {
            mFlashHandler.removeMessages(MESSAGE_FLASH_ON);
            mLooper.quit();
        }
    }

    /**
     * Runs every torch change, the phonecert-off request and delayed starts on the worker thread,
     * so the CameraManager calls do not block the caller.
     */
    public class FlashHandler extends Handler {
        public FlashHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_FLASH_ON:
                    setFlashTorchMode(true);
                    break;
                case MESSAGE_FLASH_OFF:
                    setFlashTorchMode(false);
                    break;
                case MESSAGE_PHONECERT_OFF:
                    mIMediaPlaybackServiceController.setPhonecertMode(0);
                    break;
                case MESSAGE_DELAYED_START:
                    startListen();
                    break;
            }
        }
    }

    /**
     * Receives torch availability changes for every camera; only the one in mCameraId is acted on.
     */
    private class FlashTorchCallback extends CameraManager.TorchCallback {

        FlashTorchCallback() {
            ELog.i();
        }

        @Override
        public void onTorchModeChanged(String cameraId, boolean enabled) {
        }

        @Override
        public void onTorchModeUnavailable(String cameraId) {
            ELog.i("cameraId = " + cameraId + ", mCameraId = " + mCameraId);

            // Unavailability is ignored when not listening or during a call. Otherwise the torch
            // is lost for this session, so availability is cleared and phonecert mode is turned
            // off with an exit toast.
            if (TextUtils.equals(cameraId, mCameraId)) {

                if (!mIsStartListen) {
                    ELog.w("Not mIsStartListen. Ignore this callback.");
                    return;
                } else if (MusicUtils.isCalling(mContext)) {
                    ELog.w("is Calling. Ignore this callback.");
                    return;
                }

                ELog.w("TorchMode is Unavailable");

                PhonecertHelper.showExitToastByCamera(mContext,
                        mIMediaPlaybackServiceController.getPhonecertMode());
                mIsAvailable = false;
                mIMediaPlaybackServiceController.setPhonecertMode(0);
            }
        }

    }

    private class FlashAvailabilityCallback extends CameraManager.AvailabilityCallback {

        FlashAvailabilityCallback() {}

        @Override
        public void onCameraAvailable(String cameraId) {
            ELog.i("cameraId = " + cameraId + ", mCameraId = " + mCameraId);

            if (TextUtils.equals(cameraId, mCameraId)) {
                mIsAvailable = true;
                ELog.d("isAvailable = " + mIsAvailable);
            }
        }

        @Override
        public void onCameraUnavailable(String cameraId) {
            ELog.i("cameraId = " + cameraId + ", mCameraId = " + mCameraId);

            if (TextUtils.equals(cameraId, mCameraId)) {
                MusicUtils.showToast(mContext, mContext.getString(R.string.music_toast_flash_light_turned_off));
                mIsAvailable = false;
                ELog.d("isAvailable = " + mIsAvailable);
            }
        }

    }

    private boolean getFlashSatus(Context context) {
        Uri statusUri = Uri.parse("content://com.lge.music.phonecert/flashlight");
        String[] columns = new String[] {"flash_status"};
        Cursor cursor = null;
        boolean getFlashSatus = false;

        try {
            cursor = context.getContentResolver().query(statusUri, columns, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                if (cursor.getInt(cursor.getColumnIndex("flash_status")) == 1) {
                    getFlashSatus = true;
                }
            }
        } catch (Exception e) {
            ELog.e(e.toString());
        } finally {
            if ( cursor != null ) {
                cursor.close();
            }
        }

        ELog.i("getFlashSatus = " + getFlashSatus);
        return getFlashSatus;
    }

    /**
     * Writes flash_status to the phonecert provider and returns the number of rows updated, or 0
     * when the update throws. An SQLiteException that MusicUtils.isLowMemory accepts also shows a
     * low-storage toast.
     */
    private int updateFlashStatusDB(Context context, int status) {

        int count = 0;

        try {
            ContentValues contentValue = new ContentValues();
            contentValue.put("flash_status", status);
            Uri updateUri = PhonecertProvider.FLASH_STATUS_URI;
            count = context.getContentResolver().update(updateUri, contentValue, null, null);
        } catch (SQLiteException e) {
            ELog.e(e.toString());
            if (MusicUtils.isLowMemory(e)) {
                MusicUtils.showToast(context, context.getString(R.string.sp_vo_rm_ui_low_storage_notification));
            }
        } catch (Exception e) {
            ELog.e(e.toString());
        }
        ELog.i("status = " + status + ", result count = " + count);
        return count;

    }

    /**
     * Runs on the worker for queued messages, and on the caller's thread when called from
     * stopListen and release. Turning on is skipped while not listening, turning off is allowed,
     * and nothing reaches the camera without a camera id and availability.
     */
    private void setFlashTorchMode(boolean enabled) {
        try {
            if (mCameraId != null && mIsAvailable) {
                long startTime = System.currentTimeMillis();
                if (!mIsStartListen && enabled) {
                    ELog.w("!mIsStartListen && enabled");
                } else {
                    mCameraManager.setTorchMode(mCameraId, enabled);
                }
                ELog.v("setTorchMode() enabled = " + enabled + ", running time = "
                        + (System.currentTimeMillis() - startTime));
            }
            // In both-flash mode, every off step switches mCameraId between front and back, so
            // successive flashes alternate cameras: with mToggleFlash false the next id is front,
            // then back, then front again.
            if (mUseBothFlash && !enabled) {
                mCameraId = nextUseCameraId();
            }
        } catch (CameraAccessException e) {
            ELog.e("mExceptionCount = " + mExceptionCount + ", " + e.toString());
            // The counter rises on every access failure, but phonecert mode ends only from the
            // fourth failure on, and only for CAMERA_IN_USE or MAX_CAMERAS_IN_USE. For example,
            // three CAMERA_IN_USE errors are tolerated and the fourth exits.
            if (++mExceptionCount > 3 && (e.getReason() == CameraAccessException.CAMERA_IN_USE || e
                    .getReason() == CameraAccessException.MAX_CAMERAS_IN_USE)) {
                PhonecertHelper.showExitToastByCamera(mContext,
                        mIMediaPlaybackServiceController.getPhonecertMode());
                mIMediaPlaybackServiceController.setPhonecertMode(0);
            }
        } catch (IllegalArgumentException e) {
            ELog.e(e.toString());
        }
    }

    /**
     * Returns the first id, in getCameraIdList order, that has a flash unit and the given lens
     * facing, or null when none matches or the camera service throws.
     */
    private String getCameraId(int facingType) {
        String cameraId = null;
        try {
            for (String id : mCameraManager.getCameraIdList()) {
                CameraCharacteristics cc = mCameraManager.getCameraCharacteristics(id);
                Boolean flashAvailable = cc.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                Integer lensFacing = cc.get(CameraCharacteristics.LENS_FACING);
                if (flashAvailable != null && flashAvailable && lensFacing != null && lensFacing == facingType) {
                    cameraId = id;
                    break;
                }
            }
        } catch (CameraAccessException e) {
            ELog.e(e.toString());
        } catch (IllegalArgumentException e) {
            ELog.e(e.toString());
        }

        return cameraId;
    }

    /**
     * Alternates front and back while mUseBothFlash is set, flipping mToggleFlash on each call;
     * either id may be null when that side has no flash.
     */
    private String nextUseCameraId() {
        if (mUseBothFlash) {
            if (mToggleFlash) {
                mToggleFlash = false;
                return mCameraIdBack;
            } else {
                mToggleFlash = true;
                return mCameraIdFront;
            }
        } else {
            return mCameraId;
        }
    }

}
