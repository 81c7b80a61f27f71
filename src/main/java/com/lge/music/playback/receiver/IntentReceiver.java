/*
 * Turns media-command broadcasts into calls on the playback service controller given at
 * construction. Each broadcast is first checked: nothing runs while the controller reports it is
 * finishing, while the user is not in the foreground, or when the intent is null. Shutdown-type
 * actions stop the service, and noisy audio pauses playback, before any command is dispatched. A
 * command is taken from either the "command" extra or a matching action string. While push control
 * is active, next and previous on a stopped player call play() instead of changing track.
 */
package com.lge.music.playback.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lge.music.app.MusicBrowserActivity;
import com.lge.music.playback.IMediaPlaybackServiceController;
import com.lge.music.util.ELog;

public class IntentReceiver extends BroadcastReceiver {
	/**
	 * Every branch of onReceive works through this controller; it is set once in the constructor
	 * and never replaced.
	 */
	private IMediaPlaybackServiceController mIMediaPlaybackServiceController;
	
	public IntentReceiver(IMediaPlaybackServiceController iMediaPlaybackServiceController) {
		mIMediaPlaybackServiceController = iMediaPlaybackServiceController;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ELog.d();
		
		// Both flags are read before the null-intent check, so a finishing service or a background
		// user drops every broadcast, even a malformed one.
		boolean isFinishing = mIMediaPlaybackServiceController.isFinishing();
		boolean isForegroundUser = mIMediaPlaybackServiceController.isForegroundUser();
		
		ELog.d("isFinishing = " + isFinishing + " / isForegroundUser = " + isForegroundUser);
		
		if (isFinishing || !isForegroundUser) {
			ELog.d();
			return;
		}
		
		if (intent == null) {
			ELog.w("intent is null.");
			return;
		}

		String action = intent.getAction();
		// The extra and the action are checked side by side below, so the bare command action can
		// carry its verb here: action "...musicservicecommand" with command "next" takes the NEXT
		// branch.
		String command = intent.getStringExtra("command");
		String sender = intent.getStringExtra("sender");
		
		ELog.d("action = " + action);
		ELog.d("command = " + command);
		ELog.d("sender = " + sender);

		// Shutdown, reboot and master clear stop the service and return before any command is
		// looked at, even one also carried in the extra.
		if (action.equals(Intent.ACTION_SHUTDOWN)
				|| action.equals(Intent.ACTION_REBOOT) 
				|| action.equals("android.intent.action.MASTER_CLEAR")) {
			mIMediaPlaybackServiceController.stopService();
			return;
		}

		if ("android.media.AUDIO_BECOMING_NOISY".equals(action)) {
			boolean isPushControlActive = mIMediaPlaybackServiceController.isPushControlActive();
			ELog.d("isPushControlActive = " + isPushControlActive);
			if (!isPushControlActive) {
				// The resume flag is cleared before pausing so that playback does not restart when
				// audio focus is later regained.
				mIMediaPlaybackServiceController.setNeedToPlayWhenAudioFocusGain(false);
				mIMediaPlaybackServiceController.pause(false);
				return;
			}
			// ignored here, but the command extra is still handled below
			ELog.d("This command is ignored while PushControl is active");
		}

		// NEXT
		if ("next".equals(command) || "com.android.music.musicservicecommand.next".equals(action)) {
			// With push control inactive this always skips. When it is active, a stopped player
			// gets play() rather than a skip, so the first press resumes the current track.
			if (!mIMediaPlaybackServiceController.isPushControlActive()) {
				mIMediaPlaybackServiceController.next(false, false);
			} else {
				boolean isPlaying = mIMediaPlaybackServiceController.isPlaying();
				ELog.d("isPlaying = " + isPlaying);
				if (isPlaying) {
					mIMediaPlaybackServiceController.next(false, false);
				} else {
					mIMediaPlaybackServiceController.play();
				}
			}
		}
		// PREVIOUS
		else if ("previous".equals(command) || "com.android.music.musicservicecommand.previous".equals(action)) {
			// QVoice always goes to the previous track; otherwise restart the track after 3 seconds
			if (!"QVoice".equals(sender) && mIMediaPlaybackServiceController.position() >= 3000) {
				// This branch needs a position of at least 3000 ms. At 4500 ms the track rewinds
				// to 0 and plays; at 2000 ms the else branch goes to the previous track.
				if (!mIMediaPlaybackServiceController.isPushControlActive()) {
					mIMediaPlaybackServiceController.seek(0);
					mIMediaPlaybackServiceController.play();
				} else {
					boolean isPlaying = mIMediaPlaybackServiceController.isPlaying();
					ELog.d("isPlaying = " + isPlaying);
					if (isPlaying) {
						// Under push control only the seek is issued while playing; a paused
						// player gets play() without seeking back.
						mIMediaPlaybackServiceController.seek(0);
					} else {
						mIMediaPlaybackServiceController.play();
					}
				}
			} else {
				if (!mIMediaPlaybackServiceController.isPushControlActive()) {
					mIMediaPlaybackServiceController.prev(false);
				} else {
					boolean isPlaying = mIMediaPlaybackServiceController.isPlaying();
					ELog.d("isPlaying = " + isPlaying);
					if (isPlaying) {
						mIMediaPlaybackServiceController.prev(false);
					} else {
						mIMediaPlaybackServiceController.play();
					}
				}
			}
		}
		// TOGGLEPAUSE
		else if ("togglepause".equals(command) || "com.android.music.musicservicecommand.togglepause".equals(action)) {
			if (mIMediaPlaybackServiceController.isPlaying()) {
				mIMediaPlaybackServiceController.pause(true);
			} else {
				mIMediaPlaybackServiceController.play();
			}
		}
		// PAUSE
		else if ("pause".equals(command) || "com.android.music.musicservicecommand.pause".equals(action)) {
			// When the "stopForground" extra is true, playback pauses, the focus-gain resume flag
			// is cleared and the service leaves the foreground. Without the extra this is the same
			// pause(true) used by togglepause.
			if (intent.getBooleanExtra("stopForground", false)) {
				mIMediaPlaybackServiceController.pause(false);
				mIMediaPlaybackServiceController.setNeedToPlayWhenAudioFocusGain(false);
				mIMediaPlaybackServiceController.setStopForeground(true);
			} else {
				mIMediaPlaybackServiceController.pause(true);
			}
		}
		// PLAY
		else if ("play".equals(command)) {
			// PLAY and STOP respond only to the extra; no action string maps to them here.
			mIMediaPlaybackServiceController.play();
		}
		// STOP
		else if ("stop".equals(command)) {
			mIMediaPlaybackServiceController.stop();
		}
		// TOGGLEPLAY
		else if ("toggleplay".equals(command) || "com.lge.music.musicservicecommand.toggleplay".equals(action)) {
			// The "status" value is passed as is, and is null when the extra is absent; togglePlay
			// decides what it means.
			String playState = intent.getStringExtra("status");
			mIMediaPlaybackServiceController.togglePlay(playState);
		}
		// REFRESH TRACK INFO
		else if ("com.lge.music.refreshdetails".equals(action)) {
			// -1 is passed to updateTrackInfo unchanged when "audio_id" is missing.
			long audioId = intent.getLongExtra("audio_id", -1);
			mIMediaPlaybackServiceController.updateTrackInfo(audioId);
		}
		// REFRESH ALBUM IMAGE: nothing to do
		else if ("com.lge.music.refreshalbumart".equals(action)) {
		}
		// RELOAD ALBUM IMAGE
		else if (Intent.ACTION_SCREEN_ON.equals(action)) {
			// Album art reloads on screen-on only while playing; a paused player keeps the art it
			// already has.
			boolean isPlaying = mIMediaPlaybackServiceController.isPlaying();
			ELog.d("isPlaying = " + isPlaying);
			if (isPlaying) {
				mIMediaPlaybackServiceController.updateAlbumArt(true);
			}

		} else if ("com.lge.music.intent.action.BOOMBOX_SHOW_END".equals(action)) {
			// Unlike the noisy and stopForground paths, this pause leaves the focus-gain resume
			// flag untouched.
			mIMediaPlaybackServiceController.pause(false);
			mIMediaPlaybackServiceController.setStopForeground(true);
		} else if ("com.lge.music.intent.action.BOOMBOX_SHOW_OFF".equals(action)) {
			mIMediaPlaybackServiceController.setPhonecertMode(0);
		} else if ("com.android.music.musicservicecommand.go_to_player".equals(action)){
			// NEW_TASK is required to start an activity from a receiver's context. CLEAR_TOP with
			// SINGLE_TOP reuses an existing browser instance, and expandSlidingPlayer is set for
			// that activity to read.
			Intent intent2 = new Intent(context, MusicBrowserActivity.class);
			intent2.setAction(Intent.ACTION_MAIN);
			intent2.addCategory(Intent.CATEGORY_LAUNCHER);
			intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent2.putExtra("expandSlidingPlayer", true);
			context.startActivity(intent2);
		} else if ("com.lge.music.SINGLE_FILE_SYNC_FINISHED".equals(action)) {
			// Handled the same way as refreshdetails: the track info is refreshed for the given
			// audio id, or -1.
			long audioId = intent.getLongExtra("audio_id", -1);
			mIMediaPlaybackServiceController.updateTrackInfo(audioId);
		} else {
			// Registered actions with no branch here, such as playstatusrequest, end up only
			// logged.
			ELog.d();
		}
	}
}
