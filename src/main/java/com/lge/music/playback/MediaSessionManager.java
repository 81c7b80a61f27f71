/*
 * Connects an Android MediaSession to the playback service controller. register() builds the
 * session, sends its transport callbacks and media-button events to the controller, and publishes
 * state, metadata and the queue back to the session. Play/pause and headset-hook releases are
 * counted, then settled 500 ms after the first release as toggle, next or previous. A held rewind
 * or fast-forward key starts a LongKeyThread that seeks every 500 ms, sharing the key code, active
 * flag, thread reference and start time with the callback. register() must run before
 * updatePlaybackState and setQueue, which use the session without a null check.
 */
package com.lge.music.playback;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaDescription;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.lge.music.R;
import com.lge.music.playback.model.TrackInfo;
import com.lge.music.util.AvrcpUtils;
import com.lge.music.util.ELog;
import com.lge.music.util.LDBUtils;

import java.util.ArrayList;
import java.util.List;

public class MediaSessionManager {

	/**
	 * Window, in ms, that opens at the first play/pause or hook release; later releases inside it
	 * raise the click count.
	 */
	private static final int INTERVAL_NEXT_TRACK_EVENT = 500; // ms
	/**
	 * Key releases counted in the current click window; MediaEventRunnable reads it and then sets
	 * it back to 0.
	 */
	private int mMediaEventCount;

	/**
	 * Written by the session callback and read by LongKeyThread on another thread, hence volatile;
	 * cleared on key up and by cancelSessionEvent.
	 */
	private volatile boolean mActiveEvent;
	/**
	 * Last key code received, kept in a field so LongKeyThread can choose rewind or fast forward
	 * on each pass.
	 */
	private int mKeyCode;
	/**
	 * Wall-clock ms of the first seek in the current hold; 0 means no hold has seeked yet, and the
	 * thread sets it back to 0 when it ends.
	 */
	private long mStartTimeOfMovingPosition;
	/**
	 * The one running seek thread, or null when none runs; a new ACTION_DOWN starts a thread only
	 * while this is null.
	 */
	private volatile LongKeyThread mLongKeyThread;
	/**
	 * Non-null after a rewind that reached the start called prev(); the next time the start is
	 * reached, it seeks near the end of the track instead and clears this.
	 */
	private TrackInfo mPrevTrackInfo;
	/**
	 * Kept so later state and metadata updates reuse the same action set and active queue item.
	 */
	private PlaybackState.Builder mPlaybackStateBuilder;

	private IMediaPlaybackServiceController mIMediaPlaybackServiceController;

	private Context mContext;
	private MediaSession mMediaSession;

	/**
	 * Constructor
	 */
	public MediaSessionManager(Context context,
			IMediaPlaybackServiceController controller) {
		mContext = context;
		mIMediaPlaybackServiceController = controller;
	}

	public void register() {
		ELog.d();

		String tag = MediaSessionManager.class.getName();
		mMediaSession = new MediaSession(mContext, tag);
		Intent intent = new Intent(mContext, MediaButtonIntentReceiver.class);
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;

		// FLAG_UPDATE_CURRENT with request code 0 updates any existing broadcast intent for this
		// receiver instead of adding another.
		PendingIntent mbrIntent = PendingIntent.getBroadcast(mContext, 0, intent, flags);
		mMediaSession.setMediaButtonReceiver(mbrIntent);

		mMediaSession.setCallback(new MediaSession.Callback() {
			@Override
			public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
				// Returning true consumes the button event, so nothing is sent on while the
				// controller is missing.
				if (mIMediaPlaybackServiceController == null) {
					ELog.w("mIMediaPlaybackServiceController is null.");
					return true;
				}

				KeyEvent event = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
				// Stored in the field so LongKeyThread can read the key that started the hold.
				mKeyCode = event.getKeyCode();
				int keyAction = event.getAction();

				ELog.d("mKeyCode : " + mKeyCode + " / keyAction : " + keyAction);

				requestWakeLock();

				boolean isPlaying = mIMediaPlaybackServiceController.isPlaying();
				ELog.d("isPlaying : " + isPlaying);

				switch (mKeyCode) {
					case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
					case KeyEvent.KEYCODE_HEADSETHOOK:
						// Only releases are counted, and only the first release posts the
						// runnable; for example, three releases within 500 ms of the first reach
						// the runnable as 3, which means previous track. new Handler() binds to
						// the calling thread's Looper.
						if (keyAction == KeyEvent.ACTION_UP) {
							mMediaEventCount++;
							Handler handler = new Handler();
							MediaEventRunnable mediaEventRunnable = new MediaEventRunnable();

							if (mMediaEventCount == 1) {
								ELog.d("Start HookKeyHandler");
								handler.postDelayed(mediaEventRunnable, INTERVAL_NEXT_TRACK_EVENT);
							}
						}

						// Consuming the event stops the default handling from also calling onPlay
						// or onPause for the same press.
						return true;

					// Left to the default handling after the switch, which calls onStop.
					case KeyEvent.KEYCODE_MEDIA_STOP:
						break;

					case KeyEvent.KEYCODE_MEDIA_REWIND:
						if (keyAction == KeyEvent.ACTION_UP) {
							mActiveEvent = false;
							// Dropping the reference lets the next press start a fresh thread. The
							// old thread leaves its loop once it is no longer mLongKeyThread, even
							// when the next press sets mActiveEvent again within its sleep.
							mLongKeyThread = null;
						} else if (keyAction == KeyEvent.ACTION_DOWN) {
							// Auto-repeated ACTION_DOWN events arrive while the thread is running
							// and are ignored here. After the switch the event still goes to
							// super, but no onRewind or onFastForward override exists, so only the
							// thread seeks.
							if (mLongKeyThread == null) {
								mActiveEvent = true;
								mLongKeyThread = new LongKeyThread();
								mLongKeyThread.start();
							}
						}
						LDBUtils.sendLog(mContext, "Music_MediaButton_Callback", "CmdRewind");
						break;

					case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
						if (keyAction == KeyEvent.ACTION_UP) {
							mActiveEvent = false;
							mLongKeyThread = null;
						} else if (keyAction == KeyEvent.ACTION_DOWN) {
							if (mLongKeyThread == null) {
								mActiveEvent = true;
								mLongKeyThread = new LongKeyThread();
								mLongKeyThread.start();
							}
						}
						LDBUtils.sendLog(mContext, "Music_MediaButton_Callback", "CmdFastForward");
						break;

					// Other keys, such as next, previous, play and pause, go to the default
					// handling, which calls the matching overrides below.
					default:
						return super.onMediaButtonEvent(mediaButtonEvent);
				}

				return super.onMediaButtonEvent(mediaButtonEvent);
			}

			@Override
			public void onPlay() {
				super.onPlay();
				ELog.i();

				if (mIMediaPlaybackServiceController == null) {
					ELog.w("mIMediaPlaybackServiceController is null.");
					return;
				}

				mIMediaPlaybackServiceController.play();
				LDBUtils.sendLog(mContext, "Music_MediaButton_Callback", "CmdPlay");
			}

			@Override
			public void onPause() {
				super.onPause();
				ELog.i();

				if (mIMediaPlaybackServiceController == null) {
					ELog.w("mIMediaPlaybackServiceController is null.");
					return;
				}

				mIMediaPlaybackServiceController.pause(true);
				LDBUtils.sendLog(mContext, "Music_MediaButton_Callback", "CmdPause");
			}

			@Override
			public void onStop() {
				super.onStop();
				ELog.i();

				if (mIMediaPlaybackServiceController == null) {
					ELog.w("mIMediaPlaybackServiceController is null.");
					return;
				}

				mIMediaPlaybackServiceController.stop();
				LDBUtils.sendLog(mContext, "Music_MediaButton_Callback", "CmdStop");
			}

			@Override
			public void onSeekTo(long pos) {
				super.onSeekTo(pos);
				ELog.i();

				if (mIMediaPlaybackServiceController == null) {
					ELog.w("mIMediaPlaybackServiceController is null.");
					return;
				}

				mIMediaPlaybackServiceController.seek(pos);
			}

			@Override
			public void onSkipToPrevious() {
				super.onSkipToPrevious();
				ELog.i();

				if (mIMediaPlaybackServiceController == null) {
					ELog.w("mIMediaPlaybackServiceController is null.");
					return;
				}

				long position = mIMediaPlaybackServiceController.position();

				// Past 3000 ms the current track restarts. At 2500 ms, for example, the previous
				// track is loaded.
				if (position >= 3000) {
					mIMediaPlaybackServiceController.seek(0);
				}
				else {
					mIMediaPlaybackServiceController.prev(true);
				}

				LDBUtils.sendLog(mContext, "Music_MediaButton_Callback", "CmdPrevious");
			}

			@Override
			public void onSkipToNext() {
				super.onSkipToNext();
				ELog.i();

				if (mIMediaPlaybackServiceController == null) {
					ELog.w("mIMediaPlaybackServiceController is null.");
					return;
				}

				mIMediaPlaybackServiceController.next(true, false);
				LDBUtils.sendLog(mContext, "Music_MediaButton_Callback", "CmdNext");
			}

			@Override
			public void onPlayFromMediaId(String mediaId, android.os.Bundle extras) {
				super.onPlayFromMediaId(mediaId, extras);
				ELog.i("mediaId : " + mediaId);

				long id;
				String audioId = null;

				// For the songs category the audio id is the second part of the hierarchy; for
				// every other category it is the third. A missing or empty part means nothing is
				// played.
				String[] id_arr = AvrcpUtils.getHierarchy(mediaId);
				if ("lg_music_songs_id".equals(id_arr[0])) {
					if (id_arr.length > 1) {
						audioId = id_arr[1];
					}
				} else {
					if (id_arr.length > 2) {
						audioId = id_arr[2];
					}
				}

				ELog.d("audioId = " + audioId);

				if (!TextUtils.isEmpty(audioId)) {
					id = Long.parseLong(audioId);
					mIMediaPlaybackServiceController.updateTrack(id);
				}
			}

			@Override
			public void onSkipToQueueItem(long queueId) {
				super.onSkipToQueueItem(queueId);
				ELog.i("queueId : " + queueId);

				// Queue ids come from setQueue starting at 0, so a valid id is also the list index
				// handed to moveTrackPosition.
				if (queueId < 0) {
					ELog.d("audioId is not exist in playlist.");
					return;

				} else {
					if (mIMediaPlaybackServiceController == null) {
						ELog.w("mIMediaPlaybackServiceController is null.");
						return;
					}

					mIMediaPlaybackServiceController.moveTrackPosition((int)queueId, false, true);
				}
			}
		});

		mMediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS
				|            MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);

		// Playback speed is 1, and elapsedRealtime is the time base later states also use.
		mPlaybackStateBuilder = new PlaybackState.Builder()
				.setActions(
						PlaybackState.ACTION_STOP
								| PlaybackState.ACTION_PAUSE
								| PlaybackState.ACTION_PLAY
								| PlaybackState.ACTION_SKIP_TO_PREVIOUS
								| PlaybackState.ACTION_FAST_FORWARD
								| PlaybackState.ACTION_REWIND
								| PlaybackState.ACTION_SKIP_TO_NEXT
								| PlaybackState.ACTION_PLAY_PAUSE)
				.setState(PlaybackState.STATE_NONE, 0, 1,
						SystemClock.elapsedRealtime());

		mMediaSession.setPlaybackState(mPlaybackStateBuilder.build());

		mMediaSession.setActive(true);
	}

	public MediaSession.Token getSessionToken() {
		// Null until register() has run.
		if (mMediaSession == null) {
			ELog.d("mMediaSession is null.");
			return null;
		}

		return mMediaSession.getSessionToken();
	}

	/**
	 * Runs on the handler 500 ms after the first release and acts on the count it finds. 1 pauses
	 * if playing and otherwise calls playAll. 2 goes to the next track and 3 to the previous one,
	 * each resuming only if it was playing. 4 or more only logs. The count always returns to 0, so
	 * the next press opens a new window.
	 */
	class MediaEventRunnable implements Runnable {
		private static final int ONE_CLICK = 1;
		private static final int DOUBLE_CLICK = 2;
		private static final int TRIPLE_CLICK = 3;

		@Override
		public void run() {
			// The count is cleared even here so the next press can post a new runnable.
			if (mIMediaPlaybackServiceController == null) {
				ELog.d("mIMediaPlaybackServiceController is null.");
				mMediaEventCount = 0;
				return;
			}

			boolean isPlaying = mIMediaPlaybackServiceController.isPlaying();
			ELog.d("mMediaEventCount : " + mMediaEventCount + " / isPlaying : "
					+ isPlaying);

			switch (mMediaEventCount) {
				case ONE_CLICK:
					if (isPlaying) {
						mIMediaPlaybackServiceController.pause(true);
					} else {
						mIMediaPlaybackServiceController.playAll();
					}

					LDBUtils.sendLog(mContext, "Music_MediaButton_Callback", "CmdTogglePause");
					break;

				case DOUBLE_CLICK:
					mIMediaPlaybackServiceController.next(false, false);
					if (isPlaying) {
						mIMediaPlaybackServiceController.play();
					}

					LDBUtils.sendLog(mContext, "Music_MediaButton_Callback", "CmdDoubleClick");
					break;

				case TRIPLE_CLICK:
					mIMediaPlaybackServiceController.prev(false);
					if (isPlaying) {
						mIMediaPlaybackServiceController.play();
					}

					LDBUtils.sendLog(mContext, "Music_MediaButton_Callback", "CmdTripleClick");
					break;

				default:
					ELog.d("mMediaEventCount is over.");
					break;
			}

			mMediaEventCount = 0;
		}
	}

	/**
	 * Repeats one seek step every 500 ms, with the first step taken right after the press. It
	 * keeps going while the hold is active and this thread is still mLongKeyThread, then resets
	 * the start time so the next hold begins with small steps.
	 */
	class LongKeyThread extends Thread {
		public void run() {
			super.run();
			while (mActiveEvent && mLongKeyThread == this) {
				try {
					if (mKeyCode == KeyEvent.KEYCODE_MEDIA_REWIND) {
						onRewind();
					} else if (mKeyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
						onFastForward();
					}
					sleep(500);

				} catch (InterruptedException e) {
					ELog.e(e.toString());
				}
			}

			mStartTimeOfMovingPosition = 0;
		}
	}

	/**
	 * Each call creates a new partial wake lock that releases itself after 1000 ms; nothing else
	 * holds it.
	 */
	private void requestWakeLock() {
		ELog.d();
		PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getSimpleName());
		mWakeLock.acquire(1000);
	}

	public void updatePlaybackState(int state, long position) {
		ELog.d("state : " + state + ", position = " + position);

		// Rebuilds the same default builder when it is missing, so the action set is always
		// present.
		if (mPlaybackStateBuilder == null) {
			ELog.d("mPlaybackStateBuilder is null.");
			mPlaybackStateBuilder = new PlaybackState.Builder()
					.setActions(
							PlaybackState.ACTION_STOP
									| PlaybackState.ACTION_PAUSE
									| PlaybackState.ACTION_PLAY
									| PlaybackState.ACTION_SKIP_TO_PREVIOUS
									| PlaybackState.ACTION_FAST_FORWARD
									| PlaybackState.ACTION_REWIND
									| PlaybackState.ACTION_SKIP_TO_NEXT
									| PlaybackState.ACTION_PLAY_PAUSE)
					.setState(PlaybackState.STATE_NONE, 0, 1,
							SystemClock.elapsedRealtime());
		}

		// Position plus an elapsedRealtime timestamp at speed 1 lets session controllers
		// extrapolate progress between updates.
		mPlaybackStateBuilder.setState(state,
				position, 1, SystemClock.elapsedRealtime());

		PlaybackState stateBuilder = mPlaybackStateBuilder.build();
		mMediaSession.setPlaybackState(stateBuilder);
	}

	/**
	 * A null info gives audio id -1, duration -1 and null title and album, and an empty artist
	 * becomes the unknown-artist string. Album art is added only when the controller's lock-screen
	 * setting allows it. Any exception while building or publishing is logged, and the earlier
	 * metadata stays.
	 */
	public void updateMetaData(TrackInfo info, Bitmap bitmap, int trackNumber, long trackPosition) {
		ELog.d("trackNumber = " + trackNumber + ", trackPosition = " + trackPosition);

		if (mIMediaPlaybackServiceController == null) {
			ELog.d("mIMediaPlaybackServiceController is null.");
			return;
		}

		long audioId = -1l;
		String title = null;
		String artist = null;
		String album = null;
		long duration = -1l;

		if (info != null) {
			audioId = info.getAudioId();
			title = info.getTitle();
			album = info.getAlbumTitle();
			artist = info.getArtist();
			duration = info.getDuration();
		}

		ELog.d("audioId : " + audioId + " / title : " + title);

		if (TextUtils.isEmpty(artist)) {
			artist = mContext.getString(R.string.unknown_artist_name);
		}

		MediaMetadata.Builder metadataBuilder = new MediaMetadata.Builder();

		try {
			metadataBuilder.putString(MediaMetadata.METADATA_KEY_MEDIA_ID, AvrcpUtils.createMediaId("lg_music_now_playing_id", String.valueOf(audioId)));

			metadataBuilder.putString(MediaMetadata.METADATA_KEY_DISPLAY_TITLE, title);
			metadataBuilder.putString(MediaMetadata.METADATA_KEY_DISPLAY_SUBTITLE, artist);
			metadataBuilder.putString(MediaMetadata.METADATA_KEY_DISPLAY_DESCRIPTION, album);

			metadataBuilder.putString(MediaMetadata.METADATA_KEY_TITLE, title);
			metadataBuilder.putString(MediaMetadata.METADATA_KEY_ARTIST, artist);
			metadataBuilder.putString(MediaMetadata.METADATA_KEY_ALBUM, album);
			metadataBuilder.putString(MediaMetadata.METADATA_KEY_ALBUM_ARTIST, artist);

			metadataBuilder.putLong(MediaMetadata.METADATA_KEY_DURATION, duration);

			metadataBuilder.putLong(MediaMetadata.METADATA_KEY_TRACK_NUMBER, trackPosition);

			metadataBuilder.putLong(MediaMetadata.METADATA_KEY_NUM_TRACKS, trackNumber);

			boolean isShowAlbumArtOnLockScreen = mIMediaPlaybackServiceController.isShowAlbumArtOnLockScreen();
			ELog.d("isShowAlbumArtOnLockScreen = " + isShowAlbumArtOnLockScreen);

			if (isShowAlbumArtOnLockScreen) {
				metadataBuilder.putBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART, bitmap);
			}

			MediaMetadata meta = metadataBuilder.build();
			mMediaSession.setMetadata(meta);

			// trackPosition is counted from 1 while queue ids start at 0; trackPosition 5, for
			// example, marks queue item 4 as active.
			mPlaybackStateBuilder.setActiveQueueItemId(trackPosition - 1l);

			PlaybackState stateBuilder = mPlaybackStateBuilder.build();
			mMediaSession.setPlaybackState(stateBuilder);

		} catch (Exception e) {
			ELog.e(e.toString());
		}
	}

	/**
	 * A null or empty list returns before the session or controller is touched. Null entries are
	 * skipped without using up an id, so ids stay consecutive: [a, null, b] gives a=0 and b=1. The
	 * controller still gets the full list, nulls included.
	 */
	public void setQueue(final List<TrackInfo> trackList) {
		ELog.d();

		if (trackList == null) {
			ELog.d("trackList is null.");
			return;
		}

		int trackListSize = trackList.size();
		ELog.d("trackListSize : " + trackListSize);

		if (trackListSize <= 0) {
			ELog.d("trackList is empty.");
			return;
		}

		List<MediaSession.QueueItem> mQueueItems = new ArrayList<MediaSession.QueueItem>();

		long position = 0l;

		for (TrackInfo trackInfo : trackList) {
			if (trackInfo == null) {
				ELog.w("trackInfo is null.");
				continue;
			}

			long audioId = trackInfo.getAudioId();
			String title = trackInfo.getTitle();
			String album = trackInfo.getAlbumTitle();
			String artist = trackInfo.getArtist();
			long duration = trackInfo.getDuration();

			MediaDescription.Builder descriptionBuilder = new MediaDescription.Builder();
			Bundle bundle = new Bundle();

			bundle.putString(MediaMetadata.METADATA_KEY_MEDIA_ID, AvrcpUtils.createMediaId("lg_music_now_playing_id", String.valueOf(audioId)));

			bundle.putString(MediaMetadata.METADATA_KEY_DISPLAY_TITLE, title);
			bundle.putString(MediaMetadata.METADATA_KEY_DISPLAY_SUBTITLE, artist);
			bundle.putString(MediaMetadata.METADATA_KEY_DISPLAY_DESCRIPTION, album);

			bundle.putString(MediaMetadata.METADATA_KEY_TITLE, title);
			bundle.putString(MediaMetadata.METADATA_KEY_ARTIST, artist);
			bundle.putString(MediaMetadata.METADATA_KEY_ALBUM, album);

			bundle.putLong(MediaMetadata.METADATA_KEY_DURATION, duration);
			// The track-number extra equals the 0-based queue id.
			bundle.putLong(MediaMetadata.METADATA_KEY_TRACK_NUMBER, position);

			descriptionBuilder.setExtras(bundle);
			descriptionBuilder.setTitle(title);
			descriptionBuilder.setSubtitle(artist);
			descriptionBuilder.setDescription(album);

			mQueueItems.add(new MediaSession.QueueItem(descriptionBuilder.build(), position++));
		}

		mMediaSession.setQueue(mQueueItems);

		if (mIMediaPlaybackServiceController != null) {
			mIMediaPlaybackServiceController.setQueueFromAvrcp(trackList);
		}
	}

	/**
	 * Seeks only when the player is prepared and playing. The first step of a hold records the
	 * start time. At 10000 ms after a 4000 ms hold, for example, the coarse step gives 22000.
	 * Reaching or passing the duration moves to the next track instead of seeking.
	 */
	private void onFastForward() {
		boolean isPrepared = mIMediaPlaybackServiceController.isPrepared();
		ELog.d("isPrepared : " + isPrepared);

		if (!isPrepared) {
			ELog.w("MediaPlayer is not prepared.");
			return;
		}

		boolean isPlaying = mIMediaPlaybackServiceController.isPlaying();
		ELog.d("isPlaying : " + isPlaying);

		if (!isPlaying) {
			ELog.d("It is not Playing.");
			return;
		}

		if (mStartTimeOfMovingPosition <= 0) {
			mStartTimeOfMovingPosition = System.currentTimeMillis();
		}

		long timeMovedByUser = System.currentTimeMillis() - mStartTimeOfMovingPosition;
		long currentPosition = mIMediaPlaybackServiceController.position();

		long newPosition = fastForward(true, timeMovedByUser, currentPosition);
		ELog.d("newPosition : " + newPosition);

		if (newPosition >= mIMediaPlaybackServiceController.duration()) {
			mIMediaPlaybackServiceController.next(true, false);
		} else {
			mIMediaPlaybackServiceController.seek(newPosition);
		}
	}

	/**
	 * Same checks and timing as onFastForward. A result at or below 0 means the start was reached:
	 * at 2000 ms after a 1 s hold, for example, 2000 - 3000 = -1000, which calls prev().
	 */
	private void onRewind() {
		boolean isPrepared = mIMediaPlaybackServiceController.isPrepared();
		ELog.d("isPrepared : " + isPrepared);

		if (!isPrepared) {
			ELog.w("MediaPlayer is not prepared.");
			return;
		}

		boolean isPlaying = mIMediaPlaybackServiceController.isPlaying();
		ELog.d("isPlaying : " + isPlaying);

		if (!isPlaying) {
			ELog.d("It is not Playing.");
			return;
		}

		if (mStartTimeOfMovingPosition <= 0) {
			mStartTimeOfMovingPosition = System.currentTimeMillis();
		}

		long timeMovedByUser = System.currentTimeMillis() - mStartTimeOfMovingPosition;
		long currentPosition = mIMediaPlaybackServiceController.position();

		long newPosition = rewind(true, timeMovedByUser, currentPosition);
		ELog.d("newPosition : " + newPosition);

		if (newPosition <= 0) {
			if (mPrevTrackInfo == null) {
				mPrevTrackInfo = mIMediaPlaybackServiceController.prev(true);
			} else {
				// On the second arrival at the start, this seeks to 3000 ms before the end of the
				// now-current track, so prev() and this branch take turns.
				long duration = mIMediaPlaybackServiceController.duration();
				mIMediaPlaybackServiceController.seek(duration - 3000);
				mPrevTrackInfo = null;
			}
		} else {
			mIMediaPlaybackServiceController.seek(newPosition);
		}
	}

	// Steps grow fourfold once the key has been held longer than 3 seconds
	public static long fastForward(boolean coarse, long intervalFromStart, long currentPosition) {
		// Coarse steps are 3000 ms and fine steps 300 ms; a hold of exactly 3000 ms still gets the
		// small step. The result is not capped at the duration, so the caller checks it.
		if (coarse) {
			long newPosition = currentPosition + 3000;
			if (intervalFromStart <= 3000) {
				return newPosition;
			} else {
				newPosition = currentPosition + 3000 * 4;
				return newPosition;
			}

		} else {
			long newPosition = currentPosition + 300;
			if (intervalFromStart <= 3000) {
				return newPosition;
			} else {
				newPosition = currentPosition + 300 * 4;
				return newPosition;
			}
		}
	}

	public static long rewind(boolean coarse, long intervalFromStart, long currentPosition) {
		// A position at or below 0 returns 0 at once. Otherwise the result can go negative, for
		// example 1000 - 3000 = -2000, and callers treat anything at or below 0 as the start.
		if (currentPosition <= 0) {
			ELog.d("position is under 0.");
			return 0;
		}

		if (coarse) {
			long newPosition = currentPosition - 3000;
			if (intervalFromStart <= 3000) {
				return newPosition;
			} else {
				newPosition = currentPosition - 3000 * 4;
				return newPosition;
			}

		} else {
			long newPosition = currentPosition - 300;
			if (intervalFromStart <= 3000) {
				return newPosition;
			} else {
				newPosition = currentPosition - 300 * 4;
				return newPosition;
			}
		}
	}

	public void setActive(boolean active) {
		ELog.d("isActive : " + active);

		if (mMediaSession == null) {
			ELog.d("mMediaSession is null.");
			return;
		}

		mMediaSession.setActive(active);
	}

	/**
	 * Stops a held-key seek the same way a key release does; the thread leaves after its current
	 * sleep.
	 */
	public void cancelSessionEvent() {
		ELog.i();
		mActiveEvent = false;
		mLongKeyThread = null;
	}

	/**
	 * Deactivates and releases the session after detaching the callback. It also drops the
	 * controller, so later runnables and callbacks find it null and return.
	 */
	public void release() {
		ELog.d();

		if (mMediaSession != null) {
			mMediaSession.setActive(false);
			mMediaSession.setCallback(null);
			mMediaSession.release();
		}

		if (mIMediaPlaybackServiceController != null) {
			mIMediaPlaybackServiceController = null;
		}
	}
}
