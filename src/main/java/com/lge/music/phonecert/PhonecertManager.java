/*
 * Drives a music-reactive flash light and visual effect from the audio of one playback session.
 * initPhonecertManager records the mode in the provider, creates the Visualizer and flash
 * controller, registers the guard receivers, and arms the play-time alarm. startListen and
 * stopListen then switch waveform capture on and off. Each capture updates energy statistics,
 * decides whether the flash turns on and for how long, and in mode 2 passes the energy to the
 * listener. The guards (audio route, volume, battery, temperature, battery saver, time limit) turn
 * the feature off through the playback controller's setPhonecertMode(OFF), and
 * releasePhonecertManager undoes the setup.
 */
package com.lge.music.phonecert;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.media.AudioManager;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.TypedValue;

import com.lge.music.R;
import com.lge.music.phonecert.provider.PhonecertProvider;
import com.lge.music.playback.IMediaPlaybackServiceController;
import com.lge.music.util.AudioManagerUtils;
import com.lge.music.util.ELog;
import com.lge.music.util.LDBUtils;
import com.lge.music.util.MusicUtils;
import com.lge.music.util.PreferenceUtils;

import java.util.HashMap;
import java.util.Map;

public class PhonecertManager {
	private final boolean ANALYTICS_DATA_LOG_ENABLE = false;
	/**
	 * Passed to Visualizer.setDataCaptureListener, whose rate is in milliHertz, so this asks for
	 * 20 waveform captures per second.
	 */
	private final int CAPTURE_RATE = 20000;
	/**
	 * Number of recent energy values kept in mEnergyListForMoving for the moving average.
	 */
	private final int WINDOW_SIZE = 50;

	private Context mContext;
	private FlashLightController mFlashController;
	private Visualizer mVisualizer;
	private VisualizerListener mVisualizerListener;
	private OnVisualizerListener mOnVisualizerListener;
	private IMediaPlaybackServiceController mIMediaPlaybackServiceController;

	private final int FLASH_DEFAULT_DURATION = 20;
	/**
	 * Message code for the delayed audio route check posted by mStreamDevicesChangedReceiver.
	 */
	private final int CHECK_AUDIO_OUTPUT = 1;

	/**
	 * Receives analysis results. In this class only onReceiveEnergy is called, from the capture
	 * callback, and only when the operation mode is 2 and the visual effect is on.
	 */
	public interface OnVisualizerListener {
		void onReceiveWaveFrom(byte[] waveform);

		void onReceiveFFT(byte[] fft);

		void onReceiveEnergy(long curEnergy, long avgEnergy, float deviation);
	}

	/**
	 * Values stored in mState. The audio output check acts only while the state is STARTED_LISTEN.
	 */
	public interface STATE {
		int IDLE = 0;
		int INITIALIZED = 1;
		int STARTED_LISTEN = 2;
		int STOPPED_LISTEN = 3;
		int RELEASED = 3;
	}

	/**
	 * Values stored in mStopReson. BY_MUTE lets the volume receiver restart capture once volume
	 * returns, and BY_TRANSIENT_PAUSE makes startListen delay the flash by 500 ms.
	 */
	public interface STOP_REASON {
		int NOT_STOP = 0;
		int BY_PAUSE = 1;
		int BY_TRANSIENT_PAUSE = 2;
		int BY_STOP = 3;
		int BY_MUTE = 4;
		int BY_ERROR = 5;
	}

	/**
	 * Shared indexes into mDeviationThresholds and mDurationValues, so both arrays must keep the
	 * same length and order.
	 */
	public interface PATTERN_INDEX {
		int VERY_SMALL = 0;
		int SMALL = 1;
		int MID = 2;
		int LARGE = 3;
		int VERY_LARGE = 4;
	}

	private int mAudioSessionId;
	private AudioManager mAudioManager;
	private int mAudioFocusState = AudioManager.AUDIOFOCUS_NONE;
	private long mStartedTime = 0L;
	private long mCurEnergy = 0L;
	private long mAccumulatedCount = 0L;
	private long mAccumulatedSumOfEnergy;
	private long mAccumulatedAverageOfEnergy;
	private long mMovingAverageOfEnergy;
	private int mNextIndexForMovingList = 0;
	/**
	 * Ring buffer of the last WINDOW_SIZE energies, keyed 0..49 by mNextIndexForMovingList rather
	 * than by insertion order.
	 */
	private Map<Integer, Long> mEnergyListForMoving = new HashMap<Integer, Long>(WINDOW_SIZE);
	private double mCurDeviation = 0;
	/**
	 * decided flash light duration
	 */
	private int mDecidedDuration = 0;
	private boolean mIsDataLogging = true;
	private boolean mIsInitialized = false;
	/**
	 * The code compares this with 1 (flash light wording) and with 2 (boombox show wording plus
	 * visual effect callbacks).
	 */
	private int mOperationMode = PhonecertHelper.OPERATION_MODE.OFF;
	private AlarmManager mAlarmManager;
	private int mState = STATE.IDLE;
	private AlarmBraodCastReciever mAlarmBraodCastReciever;
	/**
	 * Runs 500 ms after an output device change. If capture is running and audio no longer goes to
	 * the speaker, it shows a toast and turns the whole feature off.
	 */
	Handler mAudioOutputCheckHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ELog.d("msg : " + msg.what);
			switch (msg.what) {
			case CHECK_AUDIO_OUTPUT:
				if (mState == STATE.STARTED_LISTEN && !AudioManagerUtils.isAudioOutSpeaker(mContext)) {
					String toastMsg = null;
					if (PhonecertHelper.isBoomBoxShowSupported(mContext)) {
						// Inside the boombox-show branch, phonecert mode 1 still uses the flash
						// light wording.
						if (PhonecertHelper.getPhonecertMode() == 1) {
							toastMsg = String.format(mContext
									.getString(R.string.cannot_use_when_connected_to_sound_devices), mContext
									.getString(R.string.flash_light_l));
						} else {
							toastMsg = mContext.getString(R.string.cannot_use_boombox_when_connected_to_sound_devices);
						}
					} else if (PhonecertHelper.isBeatLightSupported(mContext)) {
						toastMsg = String.format(mContext.getString(R.string.cannot_use_when_connected_to_sound_devices),
								mContext.getString(R.string.flash_light_l));
					}

					if (toastMsg != null) {
						MusicUtils.showToast(mContext, toastMsg);
					}

					ELog.d("mAudioOutputCheckHandler.setPhonecertMode(PhonecertHelper.OPERATION_MODE.OFF)");
					// Turning off is requested from the playback controller rather than done here,
					// so that controller drives the stop and release of this manager.
					mIMediaPlaybackServiceController.setPhonecertMode(PhonecertHelper.OPERATION_MODE.OFF);
				}
				break;
			}
		}
	};

	private int mStopReson = STOP_REASON.NOT_STOP;

	private long mPlayLimitTime;
	private BatteryReceiver mBatteryReceiver;
	private TemperatureReceiver mTemperatureReceiver;
	private boolean mIsShownLowBattery;

	private AnalyticsLogger mAnalyticsLogger;

	/**
	 * Indexed by the current music stream volume. computeEnergy divides each squared sample by the
	 * square of this entry. For example, index 8 gives about 0.33, so energy is scaled up about
	 * threefold, and index 15 leaves it unchanged.
	 */
	private float[] mVolumeCompensation = { 0.0f, 0.053466417f, 0.08168811f, 0.12648351f, 0.16677493f, 0.22975259f, 0.3171943f, 0.41697052f,
			0.57409215f, 0.60161155f, 0.8417745f, 0.8928063f, 0.8673674f, 0.8422066f, 0.8390324f, 1.0f };

	/**
	 * Ascending deviation limits matched to descending flash durations in ms. A deviation of 0.5
	 * falls below 0.7 (MID), so the flash lasts 60.
	 */
	private double mDeviationThresholds[] = { 0.1, 0.3, 0.7, 1.0, 2.0 };
	private int mDurationValues[] = { 100, 80, 60, 40, 20 };
	/**
	 * Timer lengths in minutes from resources, indexed by the stored timer preference in
	 * startTimeLimitter.
	 */
	private int mBoomboxShowLimitTime[];

	private BroadcastReceiver mStreamDevicesChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			ELog.d("action = " + action);
			if ("android.media.STREAM_DEVICES_CHANGED_ACTION".equals(action)) {
				// Removing the pending check before re-posting it collapses a burst of device
				// changes into a single check, made 500 ms after the last one.
				mAudioOutputCheckHandler.removeMessages(CHECK_AUDIO_OUTPUT);
				mAudioOutputCheckHandler.sendEmptyMessageDelayed(CHECK_AUDIO_OUTPUT, 500);
			}
		}
	};

	/**
	 * Runs the timeout, forced-off and delayed-restart actions on the thread that created this
	 * manager.
	 */
	private Handler mPhonecertHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_TIME_OUT:
				ELog.e("Play time reached to limit. time = " + System.currentTimeMillis());
				// The alarm receiver is unregistered and cleared here, so a later endTimeLimitter
				// finds null and skips the cancel.
				if (mAlarmBraodCastReciever != null) {
					MusicUtils.unregisterReceiverSafe(mContext, mAlarmBraodCastReciever);
					mAlarmBraodCastReciever = null;
				}
				if (getOperationMode() == 2) {
					String toastMsg = String.format(mContext.getString(R.string.boombox_show_timer_stop_toast), mContext
							.getString(R.string.boombox_show));
					MusicUtils.showToast(mContext, toastMsg);
				} else if (getOperationMode() == 1) {
					String toastMsg = String.format(mContext.getString(R.string.boombox_show_timer_stop_toast), mContext
							.getString(R.string.flash_light_l));
					MusicUtils.showToast(mContext, toastMsg);
				}
				mIMediaPlaybackServiceController.setPhonecertMode(PhonecertHelper.OPERATION_MODE.OFF);
				LDBUtils.sendLog(mContext, "BoomboxShow_Off_TimeOut");
				break;
			case MESSAGE_PHONECERT_OFF:
				mIMediaPlaybackServiceController.setPhonecertMode(PhonecertHelper.OPERATION_MODE.OFF);
				break;
			case MESSAGE_DELAYED_START_LISTEN:
				// Restarts with the stored session id, because the volume receiver that posts this
				// message has no session of its own.
				startListen(mAudioSessionId);
				break;
			}
		}
	};

	/**
	 * Watches the battery saver settings registered in registerBatterySaverModeObserver. When
	 * maximum battery saver is on while a mode is active, it shows a toast and turns the feature
	 * off.
	 */
	private ContentObserver mBatterySaverModeObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange, Uri uri) {
			super.onChange(selfChange, uri);
			ELog.d("uri = " + uri);
			if (PhonecertHelper.isBoomBoxShowSupported(mContext) && mOperationMode != PhonecertHelper.OPERATION_MODE.OFF
					&& BatteryHelper.isMaxBatterySaverMode(mContext)) {
				String toastMsg = null;
				if (mOperationMode == 2) {
					toastMsg = mContext.getString(R.string.cannot_use_boombox_show_battery_saver);
				} else {
					toastMsg = mContext.getString(R.string.cannot_use_flash_light_low_battery);
					toastMsg = String.format(mContext.getString(R.string.for_something_turn_off_battery_saver), mContext.getString(R.string.flash_light_l));
				}

				if (toastMsg != null) {
					MusicUtils.showToast(mContext, toastMsg);
				}
				mIMediaPlaybackServiceController.setPhonecertMode(PhonecertHelper.OPERATION_MODE.OFF);
			}
		}
	};

	private BroadcastReceiver mVolumeChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String actoin = intent.getAction();
			// Only volume changes on the music stream matter, since capture follows that stream.
			if ("android.media.VOLUME_CHANGED_ACTION".equals(actoin) && intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1) == AudioManager.STREAM_MUSIC) {
				int streamValue = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", -1);
				ELog.i("Volume changed action : " + streamValue);
				// Volume 0 stops a session not already stopped with BY_MUTE, and only a stop for
				// that reason is resumed when volume comes back.
				if (streamValue == 0 && mStopReson == STOP_REASON.NOT_STOP) {
					stopListen(STOP_REASON.BY_MUTE);
				} else if (streamValue > 0 && mStopReson == STOP_REASON.BY_MUTE) {
					// The restart is delayed 50 ms. stopListen removes this message, so a stop
					// that comes in between keeps capture off.
					mPhonecertHandler.sendEmptyMessageDelayed(MESSAGE_DELAYED_START_LISTEN, 50);
				}
			}
		}
	};

	/**
	 * Stores collaborators and loads the timer table. The battery and temperature receivers are
	 * built only when boombox show is supported, and they are registered and unregistered under
	 * the same check. mStartedTime feeds the usage-time log in releasePhonecertManager.
	 */
	public PhonecertManager(Context context, int operationMode, OnVisualizerListener onVisualizerListener, IMediaPlaybackServiceController imediaPlaybackServiceController) {
		mContext = context;
		mOperationMode = operationMode;
		mOnVisualizerListener = onVisualizerListener;
		mIMediaPlaybackServiceController = imediaPlaybackServiceController;
		mVisualizerListener = new VisualizerListener();
		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		mBoomboxShowLimitTime = mContext.getResources().getIntArray(R.array.boombox_show_timer_values);
		if (PhonecertHelper.isBoomBoxShowSupported(mContext)) {
			mBatteryReceiver = new BatteryReceiver(imediaPlaybackServiceController);
			mTemperatureReceiver = new TemperatureReceiver(imediaPlaybackServiceController);
			TypedValue locationFactorToDuration = new TypedValue();
			mContext.getResources().getValue(R.dimen.phonecert_time_limit, locationFactorToDuration, true);
			locationFactorToDuration.getFloat();
		}

		if (ANALYTICS_DATA_LOG_ENABLE) {
			startLoggingAnalyticsVariables();
		}
		mStartedTime = System.currentTimeMillis();
	}

	public int getOperationMode() {
		ELog.i("mOperationMode = " + mOperationMode);
		return mOperationMode;
	}

	public boolean changOperationMode(int operationMode) {
		ELog.i("mOperationMode = " + mOperationMode + ", requestMode = " + operationMode);
		if (operationMode == mOperationMode) {
			ELog.d("Don't need to change");
		}
		return true;
	}

	/**
	 * Needs initPhonecertManager to have succeeded. With resetTime true the alarm is re-armed from
	 * now. With resetTime false it is armed only if no countdown is running. Each arming shows the
	 * timer toast.
	 */
	public void startTimeLimitter(final boolean resetTime) {
		ELog.i("isRestart = " + resetTime);
		if (!mIsInitialized) {
			ELog.w("Not mIsInitialized");
			return;
		}
		int duration = PreferenceUtils.loadBoomboxShowTimer(mContext);
		// The long literals keep the multiplication in long. For example, a stored value of 30
		// gives 30 * 60 * 1000 = 1,800,000 ms.
		mPlayLimitTime = mBoomboxShowLimitTime[duration] * 60l * 1000l;

		// A zero or negative table value leaves the session without a time limit.
		if (mPlayLimitTime <= 0) {
			ELog.e("mPlayLimitTime is not valid.");
			return;
		}
		ELog.d("mPlayLimitTime = " + mPlayLimitTime);

		String toastMsg = getBoomboxShowTimerToastString(duration);

		try {
			if (resetTime) {
				// An existing receiver means an alarm is already armed, so it is cancelled before
				// being set again. Otherwise the receiver is created and registered first, so the
				// alarm has a listener.
				if (mAlarmBraodCastReciever != null) {
					try {
						mAlarmManager.cancel(getTimeOutPendingIntent());
					} catch (Exception e) {
						ELog.e(e.toString());
					}
				} else {
					mAlarmBraodCastReciever = new AlarmBraodCastReciever(mPhonecertHandler);
					registerAlarmBraodCastReciever();
				}
				ELog.e("registerted time = " + System.currentTimeMillis());
				// setExactAndAllowWhileIdle lets the timeout fire on time even while the device is
				// idle.
				mAlarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + mPlayLimitTime, getTimeOutPendingIntent());
				MusicUtils.showToast(mContext, toastMsg);
			} else if (mAlarmBraodCastReciever == null) {
				ELog.e("registerted time = " + System.currentTimeMillis());
				mAlarmBraodCastReciever = new AlarmBraodCastReciever(mPhonecertHandler);
				registerAlarmBraodCastReciever();

				mAlarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + mPlayLimitTime, getTimeOutPendingIntent());
				MusicUtils.showToast(mContext, toastMsg);
			}
		} catch (Exception e) {
			ELog.e(e.toString());
		}
	}

	/**
	 * Cancels the pending timeout and drops its receiver. Calling it when no alarm is armed does
	 * nothing.
	 */
	public void endTimeLimitter() {
		final long currentTime = System.currentTimeMillis();
		ELog.i("current time = " + currentTime);

		try {
			if (mAlarmBraodCastReciever != null) {
				ELog.d("cancel alarm");
				MusicUtils.unregisterReceiverSafe(mContext, mAlarmBraodCastReciever);
				mAlarmBraodCastReciever = null;
				mAlarmManager.cancel(getTimeOutPendingIntent());
			}
		} catch (Exception e) {
			ELog.e(e.toString());
		}
	}

	/**
	 * Formats the timer toast with the minute value at timeIndex. If the lookup or format throws,
	 * such as for an index outside the array, it falls back to 5.
	 */
	private String getBoomboxShowTimerToastString(final int timeIndex) {
		final int toastString[] = mContext.getResources().getIntArray(R.array.boombox_show_timer_values);
		String toastMsg = null;
		try {
			toastMsg = String.format(mContext.getString(R.string.boombox_show_timer_toast), toastString[timeIndex]);
		} catch (Exception e) {
			ELog.e(e.toString());
			toastMsg = String.format(mContext.getString(R.string.boombox_show_timer_toast), 5);
		}
		return toastMsg;
	}

	/**
	 * Writes 2 to the provider for mode 2 and 1 for every other mode, then builds the capture
	 * path. Receivers and the timer are set up even when the Visualizer fails, and the return
	 * value reports only the Visualizer result. The timer call comes after mIsInitialized is set,
	 * because startTimeLimitter checks it.
	 */
	public synchronized boolean initPhonecertManager(final int audioSessionId) {
		ELog.d();
		if (mOperationMode == 2) {
			updateVisualizerStatusDB(mContext, 2);
		} else {
			updateVisualizerStatusDB(mContext, 1);
		}

		mIsInitialized = initVisualizer(audioSessionId);
		if (PhonecertHelper.isUseFlashEffect()) {
			if (mFlashController == null) {
				mFlashController = new FlashLightController(mContext, 1, mIMediaPlaybackServiceController);
			}
			mFlashController.init();
		}

		mState = STATE.INITIALIZED;
		mAudioFocusState = AudioManager.AUDIOFOCUS_NONE;
		resetAnalyticsVariables(audioSessionId);
		registerStreamDevicesChangedReceiver();
		registerVolumeChangedReceiver();
		if (PhonecertHelper.isBoomBoxShowSupported(mContext)) {
			registerBatteryReceiver();
			registerTemperatureReceiver();
			registerBatterySaverModeObserver();
			startTimeLimitter(true);
		}
		ELog.d("result = " + mIsInitialized);
		return mIsInitialized;
	}

	public synchronized void startListen(int audioSessionId) {
		ELog.i("start sessionId = " + audioSessionId);
		// An unavailability message from the helper stops with BY_ERROR and posts a forced off
		// rather than calling the controller inside this synchronized method.
		String unavailableString = PhonecertHelper.checkAndReturnMessageIfUnAvailable(mContext, mOperationMode);
		if (unavailableString != null) {
			MusicUtils.showToast(mContext, unavailableString);
			mState = STATE.STOPPED_LISTEN;
			mStopReson = STOP_REASON.BY_ERROR;
			ELog.d("sendEmptyMessage(MESSAGE_PHONECERT_OFF)");
			mPhonecertHandler.sendEmptyMessage(MESSAGE_PHONECERT_OFF);
			return;
		}

		int mediaVol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// At zero volume, capture is not started and the reason is set to BY_MUTE, so
		// mVolumeChangedReceiver restarts it once volume rises.
		if (mediaVol == 0) {
			ELog.d("mediaVol == 0");
			mState = STATE.STOPPED_LISTEN;
			mStopReson = STOP_REASON.BY_MUTE;
			return;
		}

		try {
			// Session id 0 means there is no playback session to attach to, so the call only logs.
			if (audioSessionId != 0) {
				if (!mIsInitialized) {
					ELog.w("Not Initialized");
					return;
				}

				// A new session needs a new Visualizer, because each one is bound to a single
				// session id.
				if (audioSessionId != mAudioSessionId) {
					ELog.w("sessionId is changed. Old mAudioSessionId = " + mAudioSessionId);
					initVisualizer(audioSessionId);
				}

				if (mVisualizer == null) {
					ELog.w("mVisualizer == null, Old mAudioSessionId = " + mAudioSessionId);
					initVisualizer(audioSessionId);
				}

				startListenVisualizer();
				if (PhonecertHelper.isUseFlashEffect() && mFlashController != null) {
					// Coming back from a transient pause, the flash starts 500 ms later, while the
					// Visualizer is enabled at once.
					if (mStopReson == STOP_REASON.BY_TRANSIENT_PAUSE) {
						mFlashController.delayedStartListen(500);
					} else {
						mFlashController.startListen();
					}
				}
				mState = STATE.STARTED_LISTEN;
				mStopReson = STOP_REASON.NOT_STOP;
			} else {
				ELog.d("can not startListen because sessionId is zero");
			}
		} catch (Exception e) {
			ELog.e(e.toString());
		}
	}

	public synchronized void stopListen(int reason) {
		ELog.i();
		// State and reason are set before the teardown, so the volume receiver sees BY_MUTE even
		// if a later step throws.
		mState = STATE.STOPPED_LISTEN;
		mStopReson = reason;
		try {
			// A pending delayed restart is dropped, so it cannot re-enable capture after this
			// stop.
			if (mPhonecertHandler.hasMessages(MESSAGE_DELAYED_START_LISTEN)) {
				mPhonecertHandler.removeMessages(MESSAGE_DELAYED_START_LISTEN);
			}
			stopListenVisualizer();
			if (PhonecertHelper.isUseFlashEffect() && mFlashController != null) {
				mFlashController.stopListen();
			}
		} catch (Exception e) {
			ELog.e(e.toString());
		}
	}

	/**
	 * Resets state and session, frees the Visualizer and flash, marks the provider OFF, and
	 * unregisters every receiver registered in initPhonecertManager. It also clears the
	 * low-battery flag so the next session can warn again, and cancels the timeout.
	 */
	public synchronized void releasePhonecertManager() {
		ELog.i();
		mState = STATE.RELEASED;
		mStopReson = STOP_REASON.NOT_STOP;
		mAudioSessionId = 0;
		mIsInitialized = false;
		releaseVisualizer();
		updateVisualizerStatusDB(mContext, PhonecertHelper.OPERATION_MODE.OFF);
		if (mFlashController != null) {
			mFlashController.release();
			mFlashController = null;
		}
		unregisterStreamDevicesChangedReceiver();
		MusicUtils.unregisterReceiverSafe(mContext, mVolumeChangedReceiver);
		if (PhonecertHelper.isBoomBoxShowSupported(mContext)) {
			MusicUtils.unregisterReceiverSafe(mContext, mBatteryReceiver);
			MusicUtils.unregisterReceiverSafe(mContext, mTemperatureReceiver);
			mContext.getContentResolver().unregisterContentObserver(mBatterySaverModeObserver);
		}
		mIsShownLowBattery = false;
		endTimeLimitter();
		// Usage time since construction is logged in whole minutes. For example, 150,000 ms
		// becomes 2.
		final int duration = (int) (System.currentTimeMillis() - mStartedTime);
		LDBUtils.sendLog(mContext, "BoomboxShow_UsedTime", duration / 60000);
		if (ANALYTICS_DATA_LOG_ENABLE) {
			endLoggingAnalyticsVariables();
			mAnalyticsLogger = null;
		}
	}

	/**
	 * Clears every energy statistic and the ring buffer, so averages from an earlier session
	 * cannot affect the first flashes of a new one.
	 */
	public void resetAnalyticsVariables(int audioSessionId) {
		ELog.i("sessionId = " + audioSessionId);
		mCurEnergy = 0L;
		mAccumulatedCount = 0L;
		mAccumulatedSumOfEnergy = 0L;
		mAccumulatedAverageOfEnergy = 0L;
		mMovingAverageOfEnergy = 0L;

		mNextIndexForMovingList = 0;
		if (mEnergyListForMoving != null) {
			mEnergyListForMoving.clear();
		}
		mCurDeviation = 0;
		mDecidedDuration = 0;
	}

	/**
	 * The value is only stored.
	 */
	public void setAudioFocusState(int focusState) {
		mAudioFocusState = focusState;
	}

	/**
	 * Index 0 toggles the flash effect. Turning it on creates and starts the flash controller, and
	 * starts flashing at once if the Visualizer is already capturing. Turning it off releases the
	 * controller, and in mode 1 turns the whole feature off. Afterward, if boombox show is
	 * supported and both effects are off, the feature is turned off too.
	 */
	public synchronized void notifyPhonecertSettingChanged(int phonecertModeIndex, boolean on) {
		ELog.i("type = " + phonecertModeIndex + ", enabled = " + on);
		switch (phonecertModeIndex) {
		case 0:
			if (on) {
				if (mFlashController == null) {
					mFlashController = new FlashLightController(mContext, 1, mIMediaPlaybackServiceController);
				}
				mFlashController.init();

				if (mVisualizer != null) {
					if (mVisualizer.getEnabled()) {
						mFlashController.startListen();
					}
				}
			} else {
				if (mFlashController != null) {
					mFlashController.release();
					mFlashController = null;
				}

				if (getOperationMode() == 1) {
					mIMediaPlaybackServiceController.setPhonecertMode(PhonecertHelper.OPERATION_MODE.OFF);
				}
			}
			break;
		}


		if (PhonecertHelper.isBoomBoxShowSupported(mContext) && !PhonecertHelper.isUseFlashEffect() && !PhonecertHelper.isUseVisualEffect()) {
			ELog.d("All features are off.");
			mIMediaPlaybackServiceController.setPhonecertMode(PhonecertHelper.OPERATION_MODE.OFF);
		}
	}

	private static final int MESSAGE_TIME_OUT = 0;
	private static final int MESSAGE_PHONECERT_OFF = 1;
	private static final int MESSAGE_DELAYED_START_LISTEN = 2;

	private void registerStreamDevicesChangedReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.media.STREAM_DEVICES_CHANGED_ACTION");
		mContext.registerReceiver(mStreamDevicesChangedReceiver, intentFilter);
	}

	/**
	 * Also drops a pending route check, so it cannot fire after release.
	 */
	private void unregisterStreamDevicesChangedReceiver() {
		MusicUtils.unregisterReceiverSafe(mContext, mStreamDevicesChangedReceiver);
		if (mAudioOutputCheckHandler.hasMessages(CHECK_AUDIO_OUTPUT)) {
			mAudioOutputCheckHandler.removeMessages(CHECK_AUDIO_OUTPUT);
		}
	}

	/**
	 * All three global settings share the one observer, which decides from BatteryHelper rather
	 * than from the URI that changed.
	 */
	private void registerBatterySaverModeObserver() {

		final ContentResolver resolver = mContext.getContentResolver();
		if (resolver != null) {
			resolver.registerContentObserver(Settings.Global.getUriFor("low_power"), false, mBatterySaverModeObserver);
			resolver.registerContentObserver(Settings.Global.getUriFor("extended_saver_mode_disable_vibration"), false, mBatterySaverModeObserver);
			resolver.registerContentObserver(Settings.Global.getUriFor("battery_saver_mode_ex"), false, mBatterySaverModeObserver);
		}
	}

	/**
	 * ACTION_BATTERY_CHANGED is sticky, so on registration the receiver is handed the current
	 * battery state and the checks run right away.
	 */
	private void registerBatteryReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		intentFilter.addAction(Intent.ACTION_BATTERY_LOW);
		intentFilter.addAction(Intent.ACTION_BATTERY_OKAY);
		intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
		intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
		mContext.registerReceiver(mBatteryReceiver, intentFilter);
	}

	private void registerVolumeChangedReceiver() {
		IntentFilter inFilter = new IntentFilter();
		inFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
		mContext.registerReceiver(mVolumeChangedReceiver, inFilter);
	}

	private void registerAlarmBraodCastReciever() {
		IntentFilter inFilter = new IntentFilter();
		inFilter.addAction("com.lge.music.intent.action.BOOMBOX_SHOW_TIME_OUT");
		mContext.registerReceiver(mAlarmBraodCastReciever, inFilter);
	}

	private void registerTemperatureReceiver() {
		IntentFilter inFilter = new IntentFilter();
		inFilter.addAction("com.lge.android.intent.action.SHUTDOWN_BOOMBOX_SHOW");
		mContext.registerReceiver(mTemperatureReceiver, inFilter);
	}

	/**
	 * Built the same way each time (same action, request code 0), so the PendingIntent passed to
	 * cancel matches the one used to arm the alarm.
	 */
	private PendingIntent getTimeOutPendingIntent() {
		Intent intent = new Intent();
		intent.setAction("com.lge.music.intent.action.BOOMBOX_SHOW_TIME_OUT");
		return PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_ONE_SHOT);
	}

	/**
	 * Turns the timeout broadcast into a MESSAGE_TIME_OUT on the given handler, so the timeout
	 * work runs on that handler's thread.
	 */
	public class AlarmBraodCastReciever extends BroadcastReceiver {
		private Handler mMsgHandler;

		public AlarmBraodCastReciever(Handler msgHandler) {
			mMsgHandler = msgHandler;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			ELog.d();
			if (intent != null) {
				String actionString = intent.getAction();
				if ("com.lge.music.intent.action.BOOMBOX_SHOW_TIME_OUT".equals(actionString)) {
					try {
						ELog.e("received time out intent.");
						mMsgHandler.sendEmptyMessage(MESSAGE_TIME_OUT);
					} catch (Exception e) {
						ELog.e(e.toString());
					}
				}
			}
		}
	}

	private void startLoggingAnalyticsVariables() {
	}

	private void endLoggingAnalyticsVariables() {
	}

	private void updateLogAnalyticsVariables() {
	}

	/**
	 * Picks the first threshold that the current deviation falls below. For example, -0.2 gives
	 * 100, 0.5 gives 60, and 2.5 passes every threshold and gives 20.
	 */
	private int decidePatternDuration() {
		int duration = FLASH_DEFAULT_DURATION;
		if (mCurDeviation < mDeviationThresholds[PATTERN_INDEX.VERY_SMALL]) {
			duration = mDurationValues[PATTERN_INDEX.VERY_SMALL];
		} else if (mCurDeviation < mDeviationThresholds[PATTERN_INDEX.SMALL]) {
			duration = mDurationValues[PATTERN_INDEX.SMALL];
		} else if (mCurDeviation < mDeviationThresholds[PATTERN_INDEX.MID]) {
			duration = mDurationValues[PATTERN_INDEX.MID];
		} else if (mCurDeviation < mDeviationThresholds[PATTERN_INDEX.LARGE]) {
			duration = mDurationValues[PATTERN_INDEX.LARGE];
		} else {
			duration = mDurationValues[PATTERN_INDEX.VERY_LARGE];
		}

		ELog.i("decideFlashDuration() duration = " + duration);
		return duration;
	}

	/**
	 * The flash turns on when the current energy exceeds the smaller of the long-run and moving
	 * averages, so both quiet passages and steady loud ones still produce peaks. When it does not,
	 * the stored duration is reset to 0.
	 */
	private boolean decidePatternOn() {
		long compEnergy = mMovingAverageOfEnergy < mAccumulatedAverageOfEnergy ? mMovingAverageOfEnergy : mAccumulatedAverageOfEnergy;
		boolean isTurnOn = false;
		if (mCurEnergy > compEnergy) {
			isTurnOn = true;
		} else {
			mDecidedDuration = 0;
		}
		ELog.d("mCurEnergy = " + mCurEnergy);
		ELog.d("mAccumulatedAverageOfEnergy = " + mAccumulatedAverageOfEnergy + ", mMovingAverageOfEnergy = " + mMovingAverageOfEnergy);
		ELog.i("decideFlashOn() isTurnOn = " + isTurnOn);
		return isTurnOn;
	}

	/**
	 * Sums the keys 0..size-1, which the ring buffer fills in order, and truncates the mean. An
	 * empty buffer yields 0.
	 */
	private long computeMovingAverage() {
		long movingAverageOfEnergy = 0;
		int energyCount = mEnergyListForMoving.size();
		if (energyCount <= 0) {
			return movingAverageOfEnergy;
		}
		try {
			long totalEnergy = 0;
			for (int i = 0; i < energyCount; i++) {
				totalEnergy += mEnergyListForMoving.get(i);
			}
			movingAverageOfEnergy = (long) (totalEnergy / (double) energyCount);
		} catch (Exception e) {
			ELog.d(e.toString());
			return 0;
		}
		return movingAverageOfEnergy;
	}

	/**
	 * Updates all statistics for one capture. The first 50 captures fill keys 0..49 and leave the
	 * index at 50. On the 51st the index wraps to 0 and overwrites the oldest entry.
	 */
	private void computeAnalyticsOfWaveform(byte[] waveform) {

		mAccumulatedCount++;
		mCurEnergy = computeEnergy(waveform, true);

		if (mEnergyListForMoving.size() < WINDOW_SIZE) {
			mEnergyListForMoving.put(mNextIndexForMovingList, mCurEnergy);
		} else {
			if (mNextIndexForMovingList >= WINDOW_SIZE) {
				mNextIndexForMovingList = 0;
			}
			mEnergyListForMoving.put(mNextIndexForMovingList, mCurEnergy);
		}
		mNextIndexForMovingList++;
		mAccumulatedSumOfEnergy += mCurEnergy;
		if (mAccumulatedCount > 0) {
			mAccumulatedAverageOfEnergy = (long) (mAccumulatedSumOfEnergy / (double) mAccumulatedCount);
		}
		mMovingAverageOfEnergy = computeMovingAverage();
		// Deviation is relative to each average, and the larger is kept. For example, energy 150
		// with averages 100 and 120 gives 0.5 and 0.25, so 0.5.
		double accumlatedDeviation = ((double) (mCurEnergy - mAccumulatedAverageOfEnergy)) / (double) mAccumulatedAverageOfEnergy;
		double movingDeviation = ((double) (mCurEnergy - mMovingAverageOfEnergy)) / (double) mMovingAverageOfEnergy;
		mCurDeviation = accumlatedDeviation > movingDeviation ? accumlatedDeviation : movingDeviation;

		ELog.d("mCurDeviation = " + mCurDeviation);
		if (ANALYTICS_DATA_LOG_ENABLE) {
			updateLogAnalyticsVariables();
		}
	}

	/**
	 * With compensation, each sample's squared distance from 128 is divided by the squared volume
	 * factor. The compound assignment truncates each step back to int.
	 */
	private int computeEnergy(byte[] waveform, boolean isCompensation) {
		int energy = 0;
		if (waveform.length != 0) {
			if (isCompensation) {
				int mediaVol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				for (int i = 0; i < waveform.length; i++) {
					// Visualizer waveform bytes are unsigned 8-bit with 128 as silence. For
					// example, 0xC0 becomes 64 and adds 4096 at full volume.
					final int temp = (waveform[i] & 0xff) - 128;
					energy += temp * temp / (mVolumeCompensation[mediaVol] * mVolumeCompensation[mediaVol]);
				}
			} else {
				energy = waveform[0] * waveform[0];
				for (int i = 2; i < waveform.length; i += 2) {
					energy = energy + waveform[i] * waveform[i] + waveform[i + 1] * waveform[i + 1];
				}
			}
		}
		return energy;
	}

	/**
	 * Reuses the Visualizer for the same session and rebuilds it for a new one. It registers for
	 * waveform data only, not FFT. Session 0 returns true without doing anything, while a
	 * Visualizer error returns false.
	 */
	private boolean initVisualizer(final int audioSessionId) {
		boolean result = true;
		ELog.i("sessionId = " + audioSessionId);
		try {
			if (audioSessionId != 0) {
				if (mVisualizer == null) {
					mVisualizer = new Visualizer(audioSessionId);
				} else {
					if (audioSessionId != mAudioSessionId) {
						mVisualizer.release();
						mVisualizer = new Visualizer(audioSessionId);
					}
				}
				mVisualizer.setDataCaptureListener(mVisualizerListener, CAPTURE_RATE, true, false);
				mAudioSessionId = audioSessionId;
			} else {
				ELog.w("session id is zero.");
			}
		} catch (UnsupportedOperationException e) {
			ELog.e("Visualizer library not loaded" + e.toString());
			result = false;
		} catch (RuntimeException e) {
			ELog.e(e.toString());
			result = false;
		}
		ELog.d("result = " + result);
		return result;
	}

	/**
	 * Enables only when disabled, so repeated startListen calls are harmless.
	 */
	private void startListenVisualizer() {
		try {
			if (mVisualizer != null) {
				if (!mVisualizer.getEnabled()) {
					mVisualizer.setEnabled(true);
				}
			}
		} catch (Exception e) {
			ELog.e(e.toString());
		}
	}

	private void stopListenVisualizer() {
		try {
			if (mVisualizer != null) {
				if (mVisualizer.getEnabled()) {
					mVisualizer.setEnabled(false);
				}
			}
		} catch (Exception e) {
			ELog.e(e.toString());
		}
	}

	/**
	 * Disables before release so capture callbacks stop first, then drops the reference so
	 * initVisualizer builds a new one.
	 */
	private void releaseVisualizer() {
		if (mVisualizer != null) {
			if (mVisualizer.getEnabled()) {
				stopListenVisualizer();
			}
			mVisualizer.release();
			mVisualizer = null;
		}
	}

	/**
	 * Reads visualizer_status from the first provider row. It returns 0 when there is no row or
	 * the query fails.
	 */
	private int getVisualizerSatus(Context context) {
		Uri uri = Uri.parse("content://com.lge.music.phonecert/flashlight");
		Cursor c = null;
		int user_count = 0;
		try {
			c = context.getContentResolver().query(uri, new String[] { "visualizer_status" }, null, null, null);
			if ((c != null) && (c.getCount() > 0)) {
				c.moveToFirst();
				user_count = c.getInt(c.getColumnIndex("visualizer_status"));
			}
		} catch (Exception e) {
			ELog.e(e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		ELog.i("getVisualizerSatus = " + user_count);
		return user_count;
	}

	/**
	 * Writes the mode to every provider row and returns the number of rows changed. A low-storage
	 * SQLite failure also shows a storage toast.
	 */
	private int updateVisualizerStatusDB(Context context, int status) {
		int resultCount = 0;
		try {
			ContentValues cv = new ContentValues();
			cv.put("visualizer_status", status);
			resultCount = context.getContentResolver().update(PhonecertProvider.FLASH_STATUS_URI, cv, null, null);
		} catch (SQLiteException e) {
			ELog.e(e.toString());
			if (MusicUtils.isLowMemory(e)) {
				String storageNoti = context.getString(R.string.sp_vo_rm_ui_low_storage_notification);
				MusicUtils.showToast(context, storageNoti);
			}
		} catch (Exception e) {
			ELog.e(e.toString());
		}
		ELog.i("status = " + status + ", result count = " + resultCount);
		return resultCount;
	}

	private class VisualizerListener implements Visualizer.OnDataCaptureListener {

		@Override
		public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
			// Callbacks from a Visualizer already replaced in initVisualizer are ignored, so stale
			// data cannot move the statistics.
			if (visualizer == mVisualizer) {
				if (waveform.length > 0) {
					computeAnalyticsOfWaveform(waveform);
					if (decidePatternOn()) {
						mDecidedDuration = decidePatternDuration();
						if (PhonecertHelper.isUseFlashEffect() && mFlashController != null) {
							// The light turns on now and is scheduled off after mDecidedDuration
							// ms, so each peak gives one flash of decided length.
							mFlashController.turnLightOnOff(true);
							mFlashController.turnLightOnOff(false, mDecidedDuration);
						}
					} else {
						if (PhonecertHelper.isUseFlashEffect() && mFlashController != null) {
							mFlashController.turnLightOnOff(false);
						}
					}
					if (mOperationMode == 2 && PhonecertHelper.isUseVisualEffect()) {
						mOnVisualizerListener.onReceiveEnergy(mCurEnergy, mAccumulatedAverageOfEnergy, (float) mCurDeviation);
					}
				} else {
					ELog.w("waveform.length less than 0.");
				}
			} else {
				ELog.w("This callback is not our registered visualizer.");
			}
		}

		@Override
		public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
		}
	}

	/**
	 * Runs the checks in this order: temperature, then battery floor, then, in mode 2 only, a
	 * one-time low-battery downgrade.
	 */
	public class BatteryReceiver extends BroadcastReceiver {
		private IMediaPlaybackServiceController mIMediaPlaybackServiceController;

		public BatteryReceiver(IMediaPlaybackServiceController imediaPlaybackServiceController) {
			mIMediaPlaybackServiceController = imediaPlaybackServiceController;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (mOperationMode == PhonecertHelper.OPERATION_MODE.OFF) {
				return;
			}
			// A missing extra defaults to 300, which is compared with the helper's limit like a
			// real reading.
			int temperature = intent.getIntExtra("temperature", 300);
			if (temperature <= BatteryHelper.getNotAvailableTemperature(context)) {
				ELog.e("Temperature is not Available. temperature = " + temperature);
				String toastMsg = null;
				if (mOperationMode == 2) {
					toastMsg = String.format(context.getString(R.string.cannot_use_something_low_temperature), context.getString(R.string.boombox_show));
				} else {
					toastMsg = String.format(context.getString(R.string.cannot_use_something_low_temperature), context.getString(R.string.flash_light_l));
				}

				if (toastMsg != null) {
					MusicUtils.showToast(context, toastMsg);
				}
				mIMediaPlaybackServiceController.setPhonecertMode(PhonecertHelper.OPERATION_MODE.OFF);
				return;
			}

			int level = intent.getIntExtra("level", -1);
			int scale = intent.getIntExtra("scale", -1);
			// Level over scale gives a fraction, for example 45 / 100 = 0.45, which is compared
			// with the helper's fraction.
			float batteryPercentage = (float) level / (float) scale;

			if (batteryPercentage <= BatteryHelper.getNotAvailableBattery(context)) {
				ELog.e("Battery is not Available. batteryPercentage = " + batteryPercentage);
				if (mOperationMode == 2) {
					MusicUtils.showToast(context, context.getString(R.string.cannot_use_boombox_show_low_battery));
				} else {
					MusicUtils.showToast(context, context.getString(R.string.cannot_use_flash_light_low_battery));
				}

				mIMediaPlaybackServiceController.setPhonecertMode(PhonecertHelper.OPERATION_MODE.OFF);

				return;
			}

			ELog.v("temperature = " + temperature + ", batteryPercentage = " + batteryPercentage);

			if (mOperationMode == 2) {
				float lowBattery = BatteryHelper.getLowBattery(context);
				if (lowBattery <= 0) {
					ELog.d("Not supported");
					return;
				}

				// Warns only once per session. It closes the visual effect screen and switches the
				// flash effect off through the controller, which keeps boombox show running in
				// reduced form.
				if (!mIsShownLowBattery && batteryPercentage < lowBattery) {
					ELog.e("Battery is Low.");
					String toastMsg = context.getString(R.string.to_save_battery_some_feature_limited);
					MusicUtils.showToast(context, toastMsg);
					mIsShownLowBattery = true;

					context.sendBroadcast(new Intent("com.lge.music.intent.action.CLOSE_VISUAL_EFFECT_SCREEN"));
					PhonecertHelper.setUseFlashEffect(context, false);
					mIMediaPlaybackServiceController.notifyPhonecertSettingChanged(0, false);
				}
			}
		}
	}

	/**
	 * Turns the feature off when the device broadcasts the high-temperature shutdown action, with
	 * wording for the current mode.
	 */
	public class TemperatureReceiver extends BroadcastReceiver {
		private IMediaPlaybackServiceController mIMediaPlaybackServiceController;

		public TemperatureReceiver(IMediaPlaybackServiceController imediaPlaybackServiceController) {
			mIMediaPlaybackServiceController = imediaPlaybackServiceController;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String actionString = intent.getAction();
			ELog.d("action = " + actionString);
			if ("com.lge.android.intent.action.SHUTDOWN_BOOMBOX_SHOW".equals(actionString)) {
				ELog.e("Boombox Show turned off due to high device temperature.");
				String toastMsg = null;
				if (mOperationMode == 2) {
					toastMsg = String.format(context.getString(R.string.something_turned_off_due_to_high_device_temp), context.getString(R.string.boombox_show));
				} else {
					toastMsg = String.format(context.getString(R.string.something_turned_off_due_to_high_device_temp), context.getString(R.string.flash_light_l));
				}

				if (toastMsg != null) {
					MusicUtils.showToast(context, toastMsg);
				}
				mIMediaPlaybackServiceController.setPhonecertMode(PhonecertHelper.OPERATION_MODE.OFF);
			}
		}
	}

}
