/*
 * Turns media-button broadcasts into commands for MediaPlaybackService, sent with startService and
 * a "command" extra, plus a "state" of pushed or released for rewind and fast forward. onReceive
 * first drops whole presses while a listed activity is on top. It then maps the key code to a
 * command and runs a press state machine kept in static fields. A headset-hook release is held for
 * 400 ms on the main-looper handler so that a second click can turn it into "doubleclick". A
 * separate handler times a held hook key to detect a long press.
 */
package com.lge.music.playback;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;

import com.lge.music.util.ELog;
import com.lge.music.util.LDBUtils;
import com.lge.music.util.MusicUtils;

public class MediaButtonIntentReceiver extends BroadcastReceiver
{
	private static final String TAG = MediaButtonIntentReceiver.class.getSimpleName();

	/**
	 * Milliseconds between two hook-key releases for them to count as a double click, and also how
	 * long a single click's command waits before it is sent.
	 */
	private static final int DOUBLE_CLICK_TIME = 400;
	/**
	 * Milliseconds a key must be held to count as a long press, used by the hook-key timer and by
	 * repeated togglepause downs.
	 */
	private static final int LONG_PRESS_DELAY = 1000;
	/**
	 * Handled by mLongPressHandler; it has the same value 1 as MSG_LONGPRESS_TIMEOUT, which
	 * mHandler handles.
	 */
	private static final int MSG_LONGPRESS_TIMER = 1;
	/**
	 * Timeout in milliseconds passed to WakeLock.acquire, so the lock drops on its own.
	 */
	private static final int WAKE_LOCK_TIME_OUT = 1000;

	protected static final int MSG_LONGPRESS_TIMEOUT = 1;
	protected static final int MSG_CMD_DEALY = 2;

	/**
	 * Each entry is matched as a prefix of the top activity name, so an entry ending in a dot, or
	 * a partial name, covers every class beneath it.
	 */
	private static final String[] SKIP_ACTIVITY_LIST = new String[]
	{
		"com.android.phone.InCallScreen"    // call
		, "com.lge.clock.alarmclock.AlarmAlert" // alarmclock
		, "com.lge.clock.timer.TimerFullDialog" // timer alarm
		, "com.android.phone.InVideoCallScreen" // video call
		, "com.lge.tdmb." // TDMB
		, "com.lge.streaming.StreamingPlayer"
		, "com.lge.streamingplayer.StreamingPlayer"
		, "com.lge.videotool.TrimActivity"
		, "com.lge.ltecall.videocall.ui.OutgoingCallEndActivity"
		, "com.lge.ltecall.videocall.ui.VgaCallEndActivity"
		, "com.lge.ltecall.videocall.ui.QcifCallEndActivity"
		, "com.lge.ltecall.VoIPCallScreen" // voice call
		, "com.lge.vt.ui.CallEndActivity" // VT
		, "com.lge.vt.ui.OutgoingCallActivity" // VT
		, "com.muvee.studio.activity.TrimVideoSegmentActivity"
		, "com.muvee.smhd30."
		, "com.lge.pa"
		, "com.muvee.vea.activity.EditViewAcitity"
		,	"com.lge.clock.alarmclock.SmartOneKeyActivity"
	};

	/**
	 * A null top activity counts as not skipped, so the buttons keep working.
	 */
	public boolean isSkip(Context context)
	{
		String infoString = MusicUtils.getTopActivity(context);
		if (infoString == null)
		{
			ELog.w("topActivity is null.");
			return false;
		}
		for (int i = 0; i < SKIP_ACTIVITY_LIST.length; i++)
		{
			if (infoString.startsWith(SKIP_ACTIVITY_LIST[i]))
			{
				ELog.i(infoString + " is top");
				return true;
			}
		}
		return false;
	}

	public static boolean mLaunchMusicBrowser = false;

	/**
	 * Event time of the last non-hook media key down that started the service; togglepause repeats
	 * compare against it for a long press, and a double click resets it to 0.
	 */
	private static long mLastClickTime = 0;
	// 使用两个变量来记录DoubleClick时间判断
	private static long mPrevReleaseTime = 0;
	/**
	 * Press state is static because the system may create a new receiver for each broadcast;
	 * onReceive and both main-looper handlers read and write it.
	 */
	private static boolean mDown = false;
	private static boolean mLaunched = false;
	private static boolean mIsLongPress = false;
	/**
	 * Cleared on every down and set on a hook-key release; the long-press timer reads it to tell
	 * whether the key is still held.
	 */
	private static boolean mIsReleased = false;

	/**
	 * Stays true from a down seen while a skip activity is on top until the next up, so the rest
	 * of that press is ignored even if the top activity changes.
	 */
	private static boolean isSkipping = false;

	/**
	 * Checks the base package of the top running task; any exception, such as from an empty task
	 * list, is logged and gives false.
	 */
	private static boolean isMusicLaunched(Context context)
	{
		boolean isMusicLaunched = false;

		try
		{
			ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

			ActivityManager.RunningTaskInfo topTask = activityManager.getRunningTasks(1).get(0);

			ELog.d("getPackageName() ==>> " + topTask.baseActivity.getPackageName());

			isMusicLaunched = topTask.baseActivity.getPackageName().equals("com.lge.music");
		} catch (Exception e)
		{
			ELog.e(e.getMessage());
		}
		return isMusicLaunched;
	}

	// keep the CPU awake for 1 sec while the screen is off
	public static void getTimedWakeLockWhenScreenOff(Context context)
	{
		ELog.i();
		PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);

		// While the screen is interactive the method does nothing.
		if (!pm.isInteractive())
		{// only for screen off.
			PowerManager.WakeLock keepAliveWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
			// Because acquire is given a timeout, the lock frees itself, and the method keeps no
			// reference to it.
			keepAliveWakeLock.setReferenceCounted(false);
			if (keepAliveWakeLock != null)
			{
				ELog.i("WakeLock acquire");
				keepAliveWakeLock.acquire(WAKE_LOCK_TIME_OUT);
			}
		}
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (intent == null)
		{
			ELog.w("intent is null.");
			return ;
		}

		String intentAction = intent.getAction();

		ELog.d("intentAction : " + intentAction);

		if (!Intent.ACTION_MEDIA_BUTTON.equals(intentAction))
		{
			ELog.w("This action is not Media Button Action.");
			return;
		}

		KeyEvent event = (KeyEvent)intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		if (event == null)
		{
			ELog.w("event is null.");
			return;
		}

		int keycode = event.getKeyCode();
		int action = event.getAction();
		long eventtime = event.getEventTime();

		ELog.d("keycode = " + keycode + ", action = " + action + ",  eventTime = " + eventtime);
		ELog.i("isSkipping ==>> " + isSkipping);

		// For example, a down while the call screen is on top sets isSkipping, and the matching up
		// clears it but is dropped as well.
		if (isSkip(context) || isSkipping)
		{
			isSkipping = true;
			if (action == KeyEvent.ACTION_UP)
			{
				ELog.i("isSkipping = false");
				isSkipping = false;
			}
			return;
		}


		// Down and up map to the same command string, but only up events are logged; unknown keys
		// leave command null.
		String command = null;
		switch (keycode)
		{
			case KeyEvent.KEYCODE_MEDIA_STOP:
				if (action == KeyEvent.ACTION_UP)
				{
					LDBUtils.sendLog(context, "Music_MediaButton_Intent","CmdStop");
				}
				command = "stop";
				break;
			case KeyEvent.KEYCODE_HEADSETHOOK:
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
				if (action == KeyEvent.ACTION_UP)
				{
					LDBUtils.sendLog(context, "Music_MediaButton_Intent","CmdTogglePause");
				}
				command = "togglepause";
				break;

			case KeyEvent.KEYCODE_MEDIA_NEXT:
				if (action == KeyEvent.ACTION_UP)
				{
					LDBUtils.sendLog(context, "Music_MediaButton_Intent","CmdNext");
				}
				command = "next";
				break;

			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
				if (action == KeyEvent.ACTION_UP)
				{
					LDBUtils.sendLog(context, "Music_MediaButton_Intent","CmdPrevious");
				}
				command = "previous";
				break;

			case KeyEvent.KEYCODE_MEDIA_PAUSE:
				if (action == KeyEvent.ACTION_UP)
				{
					LDBUtils.sendLog(context, "Music_MediaButton_Intent","CmdPause");
				}
				command = "pause";
				break;

			case KeyEvent.KEYCODE_MEDIA_PLAY:
				if (action == KeyEvent.ACTION_UP)
				{
					LDBUtils.sendLog(context, "Music_MediaButton_Intent","CmdPlay");
				}
				command = "play";
				break;

			case KeyEvent.KEYCODE_MEDIA_REWIND:
				if (action == KeyEvent.ACTION_UP)
				{
					LDBUtils.sendLog(context, "Music_MediaButton_Intent","CmdRewind");
				}
				command = "rewind";
				break;

			case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
				if (action == KeyEvent.ACTION_UP)
				{
					LDBUtils.sendLog(context, "Music_MediaButton_Intent","CmdFastForward");
				}
				command = "fastforward";
				break;

			default:
				break;
		}

		if (command != null)
		{
			if (action == KeyEvent.ACTION_DOWN)
			{
				/**
				 * action down: 如果是press state,则send "pushed" ====>>>> MPS.
				 * action up: 如果是release state,则send "released" ====>>>> MPS.
				 */
				mIsReleased = false;
				// This cancels any single-click command still queued, so it never fires once
				// another key goes down within its 400 ms wait.
				mHandler.removeMessages(MSG_CMD_DEALY);

				// mDown marks a press whose first down event was already handled
				if (mDown)
				{
					// Repeat downs of a held play/pause key: a first down at 5000 ms sets
					// mLastClickTime, and a repeat at 6100 ms is 1100 ms later, over
					// LONG_PRESS_DELAY. The long-press message is then posted once, and
					// mIsLongPress blocks further posts until release.
					if ("togglepause".equals(command) && (mLastClickTime != 0) && (eventtime - mLastClickTime > LONG_PRESS_DELAY))
					{
						if (mIsLongPress)
						{
							return;
						}
						mHandler.sendMessage(mHandler.obtainMessage(MSG_LONGPRESS_TIMEOUT, context));
						mIsLongPress = true;
						ELog.d("mIsLongPress : " + mIsLongPress);
					}
					else if (isSupprotedRewFfwd(command))
					{
						// A held rewind or fast forward re-sends "pushed" on each repeat, without
						// the command action that the first down sets.
						Intent intent1 = new Intent(context, MediaPlaybackService.class);
						intent1.putExtra("command", command);
						intent1.putExtra("state", "pushed");
						context.startService(intent1);
					}
				}
				else if (event.getRepeatCount() == 0)
				{
					// First down of a press; a repeat down that arrives while mDown is false is
					// ignored.
					Intent intent1 = new Intent(context, MediaPlaybackService.class);
					intent1.setAction("com.android.music.musicservicecommand");

					if (keycode == KeyEvent.KEYCODE_HEADSETHOOK)
					{
						// only for HOOKKEY
						// 判断LongKey
						mLongPressHandler.removeMessages(MSG_LONGPRESS_TIMER);
						// The hook key sends nothing on down and its command waits for release.
						// This message is enqueued on mLongPressHandler, which receives it as
						// MSG_LONGPRESS_TIMER after 1000 ms.
						mLongPressHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_LONGPRESS_TIMEOUT, context), LONG_PRESS_DELAY);
						ELog.v("schedule LongPress");
					}
					else // other media keys
					{
						intent1.putExtra("command", command);
						if (isSupprotedRewFfwd(command))
						{
							intent1.putExtra("state", "pushed");
						}
						// Other keys start the service at once, with a one-second wake lock if the
						// screen is off.
						getTimedWakeLockWhenScreenOff(context);
						context.startService(intent1);
						mLastClickTime = eventtime;
					}
					mLaunched = false;
					mDown = true;
				}
			}
			else // KeyEvent.ACTION_UP
			{
				// Every up of rewind or fast forward sends "released", whether or not a down was
				// handled.
				if (action == KeyEvent.ACTION_UP && (isSupprotedRewFfwd(command)))
				{
					ELog.d("KeyEvent.ACTION_UP : command : " + command);
					Intent intent2 = new Intent(context, MediaPlaybackService.class);
					intent2.setAction("com.android.music.musicservicecommand");
					intent2.putExtra("command", command);
					intent2.putExtra("state", "released");
					context.startService(intent2);
				}

				// An up whose flags are exactly system plus canceled returns here, leaving mDown
				// and the long-press state as they were and the broadcast not aborted.
				if (action == KeyEvent.ACTION_UP && keycode == KeyEvent.KEYCODE_HEADSETHOOK && event.getFlags() == (KeyEvent.FLAG_FROM_SYSTEM | KeyEvent.FLAG_CANCELED))
				{
					return;
				}
				// Double Click
				else if (action == KeyEvent.ACTION_UP && keycode == KeyEvent.KEYCODE_HEADSETHOOK && event.getFlags() != (KeyEvent.FLAG_FROM_SYSTEM | KeyEvent.FLAG_CANCELED))
				{
					ELog.d("mIsLongPress : " + mIsLongPress);
					ELog.d("mDown : " + mDown);

					// Only a hook release that follows a handled down and has not become a long
					// press is treated as a click.
					if (!mIsLongPress && mDown)
					{
						// A release within DOUBLE_CLICK_TIME (400 ms) of the previous single click
						// becomes a double click. For example, releases at 1000 and 1300 give a
						// gap of 300 ms. The second press has cancelled the togglepause that the
						// first release queued.
						if ((eventtime - mPrevReleaseTime) < DOUBLE_CLICK_TIME)
						{
							Intent intent1 = new Intent(context, MediaPlaybackService.class);
							intent1.setAction("com.android.music.musicservicecommand");
							intent1.putExtra("command", "doubleclick");
							context.startService(intent1);
							mLastClickTime = 0;
							mIsReleased = true;
							LDBUtils.sendLog(context, "Music_MediaButton_Intent",
									"CmdDoubleClick");
						}
						else
						{
							// A single click waits DOUBLE_CLICK_TIME on the shared handler rather than
							// starting directly, so a new down event can still cancel it.
							mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_CMD_DEALY,
									new CommandInfo(context, command)), DOUBLE_CLICK_TIME);
							mIsReleased = true;
							// Only a single click updates this time, so after a double click a
							// third quick release is measured against the first click. For
							// example, 1500 minus 1000 gives 500 ms, which counts as a single
							// click.
							mPrevReleaseTime = eventtime;

							getTimedWakeLockWhenScreenOff(context);
						}
					}
					mIsLongPress = false;
					mIsReleased = true;
					ELog.d("mIsLongPress : " + mIsLongPress + ",  action : " + action + ",   event.getFlags() : " + event.getFlags());
				}
				// Every up that reaches here clears the press state, so the next down starts a new
				// press.
				mHandler.removeMessages(MSG_LONGPRESS_TIMEOUT);
				mIsLongPress = false;
				mDown = false;
			}
			// Aborting an ordered broadcast stops lower-priority receivers from also acting on a
			// key this receiver mapped.
			if (isOrderedBroadcast())
			{
				abortBroadcast();
			}
		}
		else
		{
			ELog.d("command is null.");
		}
	}

	/**
	 * Rewind and fast forward are the only commands sent with pushed and released states.
	 */
	private boolean isSupprotedRewFfwd(String command)
	{
		return (("fastforward".equals(command)) || ("rewind".equals(command)));
	}

	/**
	 * Carries the context and command of a delayed single click as the message object.
	 */
	private class CommandInfo
	{
		private Context mContext;
		private String mCommand;

		CommandInfo(Context context, String command)
		{
			mContext = context;
			mCommand = command;
		}
	}

	/**
	 * MSG_LONGPRESS_TIMEOUT only logs that long hook presses are unsupported; MSG_CMD_DEALY starts
	 * the service with the held command once the double-click wait ends.
	 */
	private static Handler mHandler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			ELog.d(ELog.getHashMap("msg", msg));
			switch (msg.what)
			{
				case MSG_LONGPRESS_TIMEOUT:
				{
					ELog.i("Don't support LONG HOOK KEY! Check SUPPORT_MEDIA_BUTTON_LONG_KEY");
					break;
				}

				case MSG_CMD_DEALY:
				{
					CommandInfo commandInfo = (CommandInfo)msg.obj;
					String command = commandInfo.mCommand;
					Context context = commandInfo.mContext;
					Intent intent = new Intent(context, MediaPlaybackService.class);
					intent.setAction("com.android.music.musicservicecommand");
					intent.putExtra("command", command);
					context.startService(intent);
					break;
				}

				default:
				{
					break;
				}
			}
		}
	};

	/**
	 * If no release has set mIsReleased when the timer fires, it sets mIsLongPress, so the coming
	 * release is not treated as a click.
	 */
	private static Handler mLongPressHandler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			ELog.d(ELog.getHashMap("msg", msg));
			switch (msg.what)
			{
				case MSG_LONGPRESS_TIMER:
				{
					Context context = (Context)msg.obj;
					if (!mIsReleased)
					{
						mHandler.sendMessage(mHandler.obtainMessage(MSG_LONGPRESS_TIMEOUT, context));
						mIsLongPress = true;
						ELog.v("----------------------------------------------------------"
								+ "mIsLongPress : " + mIsLongPress);
					}
					else
					{
						ELog.v("---------------------------------------------------------- LongPress Pass, mIsReleased : " + mIsReleased);
					}
					break;
				}

				default:
				{
					break;
				}
			}
		}
	};
}
