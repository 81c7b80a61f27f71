/*
 * Wraps a bound connection to the playback service in static helpers, so UI code can query and
 * control playback without holding the binder itself. bindToService starts and binds the service,
 * records a ServiceBinder for each wrapped context, and returns a ServiceToken. The binder's
 * callback later fills the shared sService field, and unbindFromService clears it once no recorded
 * binding remains. The query and control methods read sService and return a fixed default (null,
 * false, 0, -1 or an empty array) when it is null, logging remote failures instead of throwing
 * them. The playAll and playTrack family turns audio ids or a cursor into TrackInfo lists by play
 * type and hands them to the service.
 */
package com.lge.music.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.IBinder;
import android.os.RemoteException;

import com.lge.music.R;
import com.lge.music.app.MusicBrowserActivity;
import com.lge.music.cloud.CloudMusicUtils;
import com.lge.music.playback.IMediaPlaybackService;
import com.lge.music.playback.MediaPlaybackServiceCallbackStub;
import com.lge.music.playback.model.TrackInfo;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MusicServiceHelper {
	/**
	 * Set asynchronously by ServiceBinder when the connection comes up, and cleared on disconnect
	 * or on the last unbind, so it can still be null right after bindToService returns.
	 */
	private static IMediaPlaybackService sService = null;
	/**
	 * Holds one entry for each successful bind, keyed by the ContextWrapper stored in the returned
	 * token; when it becomes empty, sService is dropped.
	 */
	private static HashMap<Context, ServiceBinder> sConnectionMap = new HashMap<Context, ServiceBinder>();

	/**
	 * May return null until onServiceConnected has run.
	 */
	public static IMediaPlaybackService getService() {
		return sService;
	}

	/**
	 * Returns null without binding when an Activity lacks storage permission, or when starting or
	 * binding fails; contexts that are not an Activity skip the permission check.
	 */
	public static ServiceToken bindToService(Context context,
			ServiceConnection callback) {
		ELog.d();
		// If context is an Activity, check permission.
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			activity.getParent();
			boolean ok = Permissions.hasStoragePermission(activity);
			ELog.d("hasStoragePermission : " + ok);
			if (!ok) {
				return null;
			}
		}
		// A fresh wrapper is made on each call and serves as the map key, so two binds from the
		// same context create two separate entries and need two unbinds.
		ContextWrapper cw = new ContextWrapper(context);
		Intent intent = new Intent();
		intent.setClassName("com.lge.music",
				"com.lge.music.playback.MediaPlaybackService");
		// The service is started first and then bound with flags 0, without BIND_AUTO_CREATE, so
		// the binding relies on the started service; startService returns null when the service
		// cannot be found.
		if (cw.startService(intent) != null) {
			ServiceBinder sb = new ServiceBinder(callback);
			if (cw.bindService(intent, sb, 0)) {
				// Recorded only after bindService succeeds, so a failed bind leaves no entry
				// behind to unbind.
				sConnectionMap.put(cw, sb);
				return new ServiceToken(cw);
			}
		}
		ELog.e("Failed to bind to service");
		return null;
	}

	/**
	 * A null token, as returned by a failed bindToService, and a token that was already unbound
	 * are both logged and ignored.
	 */
	public static void unbindFromService(ServiceToken token) {
		if (token == null) {
			ELog.e("Trying to unbind with null token");
			return;
		}
		ContextWrapper cw = token.mWrappedContext;
		ServiceBinder sb = sConnectionMap.remove(cw);
		if (sb == null) {
			ELog.e("Trying to unbind for unknown Context");
			return;
		}
		cw.unbindService(sb);
		// sService is cleared only when the last recorded binding goes away, so other bound
		// callers keep using it.
		if (sConnectionMap.isEmpty()) {
			// presumably there is nobody interested in the service at this
			// point,
			// so don't hang on to the ServiceConnection
			sService = null;
		}
	}

	/**
	 * The listener is attached to the stub before the stub is registered, so the first event from
	 * the service already has a listener. Nothing happens when the service is not yet connected.
	 */
	public static void registerServiceCallback(
			MediaPlaybackServiceCallbackStub callback,
			MediaPlaybackServiceCallbackStub.OnPlaybackServiceListener listener) {
		ELog.i();
		if (sService == null) {
			ELog.w("sService is null.");
			return;
		}
		try {
			callback.setOnPlaybackServiceListener(listener);
			sService.registerServiceCallback(callback);
		} catch (RemoteException e) {
			ELog.e(e.toString());
		}
	}

	public static void unregisterServiceCallback(
			MediaPlaybackServiceCallbackStub callback) {
		ELog.i();
		if (sService == null) {
			ELog.w("sService is null.");
			return;
		}
		try {
			sService.unregisterServiceCallback(callback);
		} catch (RemoteException e) {
			ELog.e(e.toString());
		}
	}

	/**
	 * Returns false when disconnected and on any failure, so false does not tell an inactive state
	 * apart from an error.
	 */
	public static boolean isPushControlActive() {
		ELog.d();
		if (sService == null) {
			ELog.w("sService is null.");
			return false;
		}
		try {
			return sService.isPushControlActive();
		} catch (RemoteException e) {
			ELog.e(e.toString());
		} catch (Exception e) {
			ELog.e(e.toString());
		}
		return false;
	}

	/**
	 * Returns 0 when disconnected or on any exception, which callers cannot tell apart from a real
	 * status of 0.
	 */
	public static int getPushControlStatus() {
		if (sService == null) {
			ELog.w("sService is null.");
			return 0;
		}
		try {
			return sService.getPushControlStatus();
		} catch (Exception e) {
			ELog.e(e.toString());
		}
		return 0;
	}

	public static String getPushControlCardId() {
		if (sService == null) {
			ELog.w("sService is null.");
			return null;
		}
		try {
			return sService.getPushControlCardId();
		} catch (RemoteException e) {
			ELog.e(e.toString());
		} catch (Exception e) {
			ELog.e(e.toString());
		}
		return null;
	}

	/**
	 * Only issues the call; no value is returned to the caller.
	 */
	public static void getPushControlMute() {
		if (sService == null) {
			ELog.w("sService is null.");
			return;
		}
		try {
			sService.getPushControlMute();
		} catch (RemoteException e) {
			ELog.e(e.toString());
		} catch (Exception e) {
			ELog.e(e.toString());
		}
	}

	public static void setPushControlMute(boolean mute) {
		if (sService == null) {
			ELog.w("sService is null.");
			return;
		}
		try {
			sService.setPushControlMute(mute);
		} catch (RemoteException e) {
			ELog.e(e.toString());
		} catch (Exception e) {
			ELog.e(e.toString());
		}
	}

	/**
	 * The volume is forwarded as given, with no range check here.
	 */
	public static void setPushControlVolume(int volume) {
		if (sService == null) {
			ELog.w("sService is null.");
			return;
		}
		try {
			sService.setPushControlVolume(volume);
		} catch (RemoteException e) {
			ELog.e(e.toString());
		} catch (Exception e) {
			ELog.e(e.toString());
		}
	}

	public static void pushControlVolumeUp() {
		if (sService == null) {
			ELog.w("sService is null.");
			return;
		}
		try {
			sService.pushControlVolumeUp();
		} catch (RemoteException e) {
			ELog.e(e.toString());
		} catch (Exception e) {
			ELog.e(e.toString());
		}
	}

	public static void pushControlVolumeDown() {
		if (sService == null) {
			ELog.w("sService is null.");
			return;
		}
		try {
			sService.pushControlVolumeDown();
		} catch (RemoteException e) {
			ELog.e(e.toString());
		} catch (Exception e) {
			ELog.e(e.toString());
		}
	}

	/**
	 * -1 signals no connection or a failed call; the artist and audio id getters below follow the
	 * same convention.
	 */
	public static long getCurrentAlbumId() {
		if (sService == null) {
			ELog.w("sService is null.");
			return -1;
		}

		long id = -1;
		try {
			id = sService.getAlbumId();
		} catch (Exception e) {
			ELog.e(e.toString());
		}

		return id;
	}

	public static long getCurrentArtistId() {
		if (sService == null) {
			ELog.w("sService is null.");
			return -1;
		}

		long id = -1;
		try {
			id = sService.getArtistId();
		} catch (Exception e) {
			ELog.e(e.toString());
		}

		return id;
	}

	public static long getCurrentAudioId() {
		if (sService == null) {
			ELog.w("sService is null.");
			return -1;
		}

		long id = -1;
		try {
			id = sService.getAudioId();
		} catch (Exception e) {
			ELog.e(e.toString());
		}

		return id;
	}

	/**
	 * Null means the service is disconnected, the call failed, or the service itself returned
	 * null.
	 */
	public static TrackInfo getCurrentTrackInfo() {
		if (sService == null) {
			ELog.w("sService is null.");
			return null;
		}

		TrackInfo track = null;
		try {
			track = sService.current();
		} catch (Exception e) {
			ELog.e(e.toString());
		}

		return track;
	}

	public static TrackInfo getNextTrackInfo() {
		if (sService == null) {
			ELog.w("sService is null.");
			return null;
		}

		TrackInfo track = null;
		try {
			track = sService.getNextTrackInfo();
		} catch (Exception e) {
			ELog.e(e.toString());
		}

		return track;
	}

	public static TrackInfo getPrevTrackInfo() {
		if (sService == null) {
			ELog.w("sService is null.");
			return null;
		}

		TrackInfo track = null;
		try {
			track = sService.getPrevTrackInfo();
		} catch (Exception e) {
			ELog.e(e.toString());
		}

		return track;
	}

	/**
	 * Remote failures and other failures are logged differently, but both leave the result false.
	 */
	public static boolean isPlaying() {
		if (sService == null) {
			ELog.w("sService is null.");
			return false;
		}
		boolean isplaying = false;
		try {
			isplaying = sService.isPlaying();
		} catch (RemoteException e) {
			ELog.e(e.toString());
		} catch (Exception e) {
			ELog.e("isPlaying ERROR :: " + e.toString());
		}
		return isplaying;
	}

	public static boolean isPreparing() {
		if (sService == null) {
			ELog.w("sService is null.");
			return false;
		}

		boolean isPrepareing = false;
		try {
			isPrepareing = sService.isPreparing();
		} catch (Exception e) {
			ELog.e(e.toString());
		}

		return isPrepareing;
	}

	public static boolean isHifiFilePlaying() {
		if (sService == null) {
			ELog.w("sService is null.");
			return false;
		}

		boolean isplaying = false;
		try {
			isplaying = sService.isHifiFilePlaying();
		} catch (RemoteException e) {
			ELog.e(e.toString());
		} catch (Exception e) {
			ELog.e("isHifiFilePlaying ERROR :: " + e.toString());
		}
		return isplaying;
	}

	/**
	 * Makes the same call and uses the same defaults as getShuffleMode; only RemoteException is
	 * caught here.
	 */
	public static int getCurrentShuffleMode() {
		if (sService == null) {
			ELog.w("sService is null.");
			return 0;
		}
		int shuffleMode = 0;
		try {
			shuffleMode = sService.getShuffleMode();
		} catch (RemoteException e) {
			ELog.e(e.toString());
		}
		return shuffleMode;
	}

	public static int getTrackPosition() {
		if (sService == null) {
			ELog.w("sService is null.");
			return 0;
		}
		int pos = 0;
		try {
			pos = sService.getTrackPosition();
		} catch (RemoteException e) {
			ELog.e(e.toString());
		}
		return pos;
	}

	/**
	 * Negative values from the service are clamped, so -200 becomes 0, and callers always get 0 or
	 * more.
	 */
	public static long getPlaybackPosition() {
		if (sService == null) {
			ELog.w("sService is null.");
			return 0;
		}
		long position = 0;
		try {
			position = sService.position();
		} catch (RemoteException e) {
			ELog.e(e.toString());
		}
		if (position < 0)
			position = 0;

		return position;
	}

	/**
	 * Unlike getPlaybackPosition, negative values are returned unchanged.
	 */
	public static long getSecondaryPosition() {
		if (sService == null) {
			ELog.w("sService is null.");
			return 0;
		}
		long position = 0;
		try {
			position = sService.getSecondaryPosition();
		} catch (RemoteException e) {
			ELog.e(e.toString());
		}
		return position;
	}

	/**
	 * Returns 0 when disconnected or on failure, which callers cannot tell apart from a
	 * zero-length track.
	 */
	public static long getDuration() {
		if (sService == null) {
			ELog.w("sService is null.");
			return 0;
		}
		long duration = 0;
		try {
			duration = sService.duration();
		} catch (RemoteException e) {
			ELog.e(e.toString());
		}

		return duration;
	}

	/**
	 * Fetches the whole list across the binder only to count it; returns 0 when disconnected or
	 * when the call fails.
	 */
	public static int getTrackListSize() {
		if (sService == null) {
			ELog.w("sService is null.");
			return 0;
		}

		int size = 0;
		try {
			size = sService.getTrackList().size();
		} catch (RemoteException e) {
			ELog.e(e.toString());
		}

		return size;
	}

	/**
	 * Toggles between modes 2 and 0: a current mode of 2 becomes 0, and any other value, such as 0
	 * or 1, becomes 2. The mode is read through getCurrentShuffleMode, so a failed read counts as
	 * 0 and sets 2.
	 */
	public static void togglePartyShuffle() {
		if (sService == null) {
			ELog.w("sService is null.");
			return;
		}
		int shuffle = getCurrentShuffleMode();

		try {
			if (shuffle == 2) {
				sService.setShuffleMode(0);
			} else {
				sService.setShuffleMode(2);
			}
		} catch (RemoteException e) {
			ELog.e(e.toString());
		}
	}

	/**
	 * The music counts as loaded when the service reports a non-null path.
	 */
	public static boolean isMusicLoaded() {
		if (sService == null) {
			ELog.e("sService is null.");
			return false;
		}
		boolean isLoaded = false;
		try {
			if (sService.getPath() != null)
				isLoaded = true;
		} catch (RemoteException e) {
			ELog.e(e.toString());
		}

		return isLoaded;
	}

	/**
	 * Reads the current list, then asks the service to remove exactly those tracks, in two
	 * separate remote calls.
	 */
	public static void clearQueue() {
		if (sService == null) {
			ELog.e("sService is null.");
			return;
		}

		try {
			List<TrackInfo> currentList = sService.getTrackList();
			sService.removeTracks(currentList);
		} catch (RemoteException e) {
			ELog.w(e.toString());
		} catch (Exception e) {
			ELog.e(e.toString());
		}

	}

	public static void setAudioEffect(int index) {
		if (sService == null) {
			ELog.e("sService is null.");
			return;
		}
		try {

			sService.setAudioEffect(index);

		} catch (RemoteException e) {
			ELog.w(e.toString());
		} catch (Exception e) {
			ELog.e("setAudioEffect ERROR :: " + e.toString());
		}
	}

	public static void setCustomEQ(int index, int value) {

		if (sService == null) {
			ELog.e("sService is null.");
			return;
		}
		try {

			sService.setCustomEQ(index, value);

		} catch (RemoteException e) {
			ELog.w(e.toString());
		} catch (Exception e) {
			ELog.e("setCustomEQ ERROR :: " + e.toString());
		}
	}

	/**
	 * Get current track-list audio id list.
	 * 
	 * @return This returns empty array if track-list is empty.
	 */
	@Deprecated
	public static long[] getTrackAudioIdList() {
		// Never returns null: a missing connection, a null list, an empty list and a remote
		// failure all give an empty array.
		if (sService == null) {
			ELog.w("sService is null");
			return new long[0];
		}

		try {
			// Reads the original list, not the current track list, and keeps its order; tracks
			// with audio ids 7, 9 and 4 give [7, 9, 4].
			List<TrackInfo> trackList = sService.getOriginalList();
			if (trackList == null) {
				ELog.d("trackList is null.");
				return new long[0];
			}
			int size = trackList.size();
			if (size <= 0) {
				ELog.w("trackList is empty.");
				return new long[0];
			}

			long[] list = new long[size];
			for (int i = 0; i < size; i++) {
				list[i] = trackList.get(i).getAudioId();
			}
			return list;
		} catch (RemoteException e) {
			ELog.w(e.toString());
		}
		return new long[0];
	}

	/**
	 * Unlike getTrackAudioIdList, returns null rather than an empty value when disconnected or
	 * when the call fails.
	 */
	public static List<TrackInfo> getTrackList() {
		if (sService == null) {
			ELog.w("sService is null.");
			return null;
		}
		List<TrackInfo> tracklist = null;
		try {
			tracklist = sService.getTrackList();
		} catch (RemoteException e) {
			ELog.e(e.toString());
		}

		return tracklist;
	}

	public static List<TrackInfo> getOriginalTrackList() {
		if (sService == null) {
			ELog.w("sService is null.");
			return null;
		}
		List<TrackInfo> tracklist = null;
		try {
			tracklist = sService.getOriginalList();
		} catch (RemoteException e) {
			ELog.e(e.toString());
		}

		return tracklist;
	}

	public static int getRepeatMode() {
		if (sService == null) {
			ELog.w("sService is null.");
			return 0;
		}

		int repeatMode = 0;
		try {
			repeatMode = sService.getRepeatMode();
		} catch (RemoteException e) {
			ELog.e(e.toString());
		}

		return repeatMode;
	}

	public static void setRepeatMode(int mode) {
		if (sService == null) {
			ELog.w("sService is null.");
			return;
		}

		try {
			sService.setRepeatMode(mode);
		} catch (RemoteException e) {
			ELog.e(e.toString());
		}
	}

	public static int getShuffleMode() {
		if (sService == null) {
			ELog.w("sService is null.");
			return 0;
		}
		int shuffleMode = 0;
		try {
			shuffleMode = sService.getShuffleMode();
		} catch (RemoteException e) {
			ELog.e(e.toString());
		}
		return shuffleMode;
	}

	public static void setShuffleMode(int mode) {
		if (sService == null) {
			ELog.w("sService is null.");
			return;
		}

		try {
			sService.setShuffleMode(mode);
		} catch (RemoteException e) {
			ELog.e(e.toString());
		}
	}

	public static int getPlayType() {
		if (sService == null) {
			ELog.w("sService is null.");
			return 0;
		}

		int type = 0;
		try {
			type = sService.getPlayType();
		} catch (RemoteException e) {
			ELog.e(e.toString());
		}
		return type;
	}

	public static void setFavorite() {
		if (sService == null) {
			ELog.w("sService is null.");
			return;
		}
		try {
			sService.setFavoriteValue();
		} catch (RemoteException e) {
			ELog.d(e.toString());
		}
	}

	/**
	 * Remote failures are logged at debug level and read as false.
	 */
	public static boolean getFavorite() {
		if (sService == null) {
			ELog.w("sService is null.");
			return false;
		}

		boolean isFavor = false;
		try {
			isFavor = sService.getFavoriteValue();
		} catch (RemoteException e) {
			ELog.d(e.toString());
		}

		return isFavor;
	}

	/**
	 * Only forwards the arguments; trackPosition is not range-checked here.
	 */
	public static void moveTrackPosition(int trackPosition, boolean isShuffle,
			boolean isShouldBePlay) {
		ELog.i("trackPosition = " + trackPosition + "isShuffle = " + isShuffle
				+ ", isShouldBePlay = " + isShouldBePlay);
		if (sService == null) {
			ELog.w("sService is null.");
			return;
		}

		try {
			sService.moveTrackPosition(trackPosition, isShuffle, isShouldBePlay);
		} catch (RemoteException e) {
			ELog.d(e.toString());
		}
	}

	public static void removeTrack(TrackInfo info) {
		ELog.i();
		if (sService == null) {
			ELog.w("sService is null.");
			return;
		}

		try {
			sService.removeTrack(info);
		} catch (RemoteException e) {
			ELog.e(e.toString());
		}
	}

	/**
	 * Shows a toast and returns for an empty list or a missing service, and returns early when the
	 * network check for type 901, 902 or 903 fails. Otherwise it starts playback of the ids and
	 * opens MusicBrowserActivity with the sliding player expanded.
	 */
	public static void playAndGotoPlayer(final Context context_ex,
			final long[] list, final int i_ex, int mPlayType) {
		ELog.i("play type : " + mPlayType);
		// list must not be null, because its length is read before any other check.
		if (list.length == 0 || sService == null) {
			ELog.d("attempt to play empty song list");
			MusicUtils.showToast(context_ex, context_ex.getString(
					R.string.music_text_empty, list.length));
			return;
		}

		Intent intent = new Intent(context_ex, MusicBrowserActivity.class);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// CLEAR_TOP together with SINGLE_TOP brings an existing browser instance forward instead
		// of stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("expandSlidingPlayer", true);

		try {
			// Type 901 needs Wi-Fi or a Wi-Fi P2P link; types 902 and 903 need
			// CloudMusicUtils.isNetworkConnect to pass.
			if (mPlayType == 901) {
				if (MusicUtils.isConnectedWifi(context_ex, false) == false
						&& MusicUtils.sIsWifiP2pConnected == false) {
					MusicUtils.showToast(context_ex, context_ex
							.getString(R.string.sp_Network_not_available_NORMAL));
					return;
				}
			} else if (mPlayType == 902 ||
					mPlayType == 903) {
				if (CloudMusicUtils.isNetworkConnect(context_ex, true) == false) {
					return;
				}
			}

			// Negative indexes are raised to 0 here, so -1 becomes 0.
			int position = i_ex < 0 ? 0 : i_ex;
			// Set before playback starts, so the shared MusicUtils field already holds the new
			// type while the worker thread is still building the list.
			MusicUtils.mPlayType = mPlayType;

			if (mPlayType == 900) {
				// Play type 900 is handled on the calling thread.
				playAll(context_ex, list, position, mPlayType);
			} else {
				/**
				 * Other play types build the track list on a worker thread.
				 */
				new Thread(new Runnable() {
					public void run() {
						// Exceptions on the worker thread are logged here, because this is the
						// only handler on that thread.
						try {
							// This uses the captured argument, so a later call cannot change the
							// type used here.
							MusicServiceHelper.playAll(context_ex, list,
									position, mPlayType);
						} catch (Exception e) {
							ELog.w(e.toString());
						}
					}
				}).start();
			}
			// Runs without waiting for the worker thread, so the player can open before the new
			// list reaches the service.
			context_ex.startActivity(intent);
		} catch (Exception e) {
			ELog.w(e.toString());
		}
	}

	/**
	 * Returns the track the service reports, or null when disconnected or when the call fails.
	 */
	public static TrackInfo prev() {
		ELog.i();
		if (sService == null) {
			ELog.w("sService is null.");
			return null;
		}

		TrackInfo track = null;
		try {
			track = sService.prev();
		} catch (RemoteException e) {
			ELog.e(e.toString());
		}
		return track;
	}

	public static TrackInfo next() {
		ELog.i();
		if (sService == null) {
			ELog.w("sService is null.");
			return null;
		}

		TrackInfo track = null;
		try {
			track = sService.next();
		} catch (RemoteException e) {
			ELog.e(e.toString());
		}
		return track;
	}

	public static void stop() {
		ELog.i();
		if (sService == null) {
			ELog.w("sService is null.");
			return;
		}
		try {
			sService.stop();
		} catch (RemoteException e) {
			ELog.e(e.toString());
		}
	}

	public static void play() {
		ELog.i();
		if (sService == null) {
			ELog.w("sService is null.");
			return;
		}
		try {
			sService.play();
		} catch (RemoteException e) {
			ELog.e(e.toString());
		}
	}

	public static void pause() {
		ELog.i();
		if (sService == null) {
			ELog.w("sService is null.");
			return;
		}
		try {
			sService.pause(true);
		} catch (RemoteException e) {
			ELog.e(e.toString());
		}
	}

	public static void seek(long pos) {
		ELog.i();
		if (sService == null) {
			ELog.w("sService is null.");
			return;
		}
		try {
			sService.seek(pos);
		} catch (RemoteException e) {
			ELog.e(e.toString());
		}
	}

	public static void immediatelyNext() {
		ELog.i();
		if (sService == null) {
			ELog.w("sService is null.");
			return;
		}
		try {
			sService.immediatelyNext();
		} catch (RemoteException e) {
			ELog.e(e.toString());
		}
	}

	public static void startPushControl(String cardId) {
		ELog.i("cardId = " + cardId);
		if (sService == null) {
			ELog.w("sService is null.");
			return;
		}

		try {
			sService.startPushControl(cardId);
		} catch (RemoteException e) {
			ELog.e(e.toString());
		}
	}

	public static void stopPushControl() {
		ELog.i();
		if (sService == null) {
			ELog.w("sService is null.");
			return;
		}

		try {
			sService.stopPushControl();
		} catch (RemoteException e) {
			ELog.e(e.toString());
		}
	}

	public static void notifyPhonecertSettingChanged(int phonecertType,
			boolean isOn) {
		ELog.i();
		if (sService == null) {
			ELog.w("sService is null.");
			return;
		}
		try {
			sService.notifyPhonecertSettingChanged(phonecertType, isOn);
		} catch (RemoteException e) {
			ELog.e(e.toString());
		}
	}

	/**
	 * Delegates with shuffle off.
	 */
	public static void playAll(Context context, long[] list, int position,
			int playType) {
		playAll(context, list, position, playType, false);
	}

	public static void playAll(Context context, long[] list, int position,
			int playType, boolean isShuffleMode) {
		ArrayList<TrackInfo> trackList;
		// The play type picks the CursorUtils lookup: 901, 902 and 903 each use their own helper,
		// while 900 and every other value use the default lookup.
		switch (playType) {
		case 901: {
			trackList = CursorUtils.getTrackListFromAudioIdsForSmartShare(
					context, list);
			break;
		}
		case 902: {
			trackList = CursorUtils.getTrackListFromAudioIdsForUbox(context,
					list);
			break;
		}
		case 903: {
			// The account id is read first and passed along with the ids.
			long accountId = CloudMusicUtils.getCloudHubAccountId();
			trackList = CursorUtils.getTrackListFromAudioIdsForCloudHub(
					context, accountId, list);
			break;
		}
		default:
			// All ids on the local storage.
			trackList = CursorUtils.getTrackListFromAudioIds(context, list);
			break;
		}

		// The lookup result goes straight to playTrack, which returns without a toast if the list
		// is null.
		playTrack(context, trackList, position, playType, isShuffleMode);
	}

	public static void playAll(Context context, Cursor cursor, int position,
			int playType) {
		playAll(context, cursor, position, playType, false);
	}

	public static void playAll(Context context, Cursor cursor, int position,
			int playType, boolean isShuffleMode) {
		// Only IllegalArgumentException from building the list is caught, logged and rethrown, so
		// callers still see a bad projection; failures inside playTrack are handled there.
		try {
			ArrayList<TrackInfo> list;
			switch (playType) {
			case 901: {
				list = CursorUtils.makeTrackListFromSmartShare(cursor);
				break;
			}
			case 902: {
				list = CursorUtils.makeTrackListFromUBox(cursor);
				break;
			}
			case 903: {
				list = CursorUtils.makeTrackListFromCloudHub(cursor);
				break;
			}
			default:
				list = CursorUtils.makeTrackList(cursor);
				break;
			}
			playTrack(context, list, position, playType, isShuffleMode);
		} catch (IllegalArgumentException e) {
			ELog.w("Projection of cursor is invalid. " + e.toString());
			throw e;
		}
	}

	public static void playTrack(Context context, List<TrackInfo> playInfo,
			int position, int playType) {
		playTrack(context, playInfo, position, playType, false);
	}

	public static void playTrack(Context context_ex, List<TrackInfo> playInfo,
			int position, int mPlayType, boolean isShuffleMode) {
		// A negative position means start at 0, or at a random index when shuffling: with 5 tracks
		// and position -1, a shuffled start is nextInt(5), so 0 to 4. A non-negative position is
		// used as given and is not checked against size.
		ELog.i("position = " + position + ", play type : " + mPlayType);

		if (playInfo == null) {
			ELog.w("playInfo is null.");
			return;
		}

		int size = playInfo.size();
		// The toast's format argument is the list size, which is nonzero only when the connection
		// alone is missing.
		if (size == 0 || sService == null) {
			ELog.d("attempt to play empty song list. " + "sService = "
					+ sService);
			MusicUtils.showToast(context_ex, context_ex.getString(
					R.string.music_text_empty, playInfo.size()));
			return;
		}

		try {
			// If play type is smartshare, check connect
			if (mPlayType == 901) {
				if (!MusicUtils.isConnectedWifi(context_ex, false)
						&& !MusicUtils.sIsWifiP2pConnected) {
					MusicUtils.showToast(
							context_ex,
							context_ex
									.getString(R.string.sp_Network_not_available_NORMAL));
					return;
				}
			} else // For the other network play types, check the network.
			if ((mPlayType == 902)
					|| (mPlayType == 903)
					|| (mPlayType == 904)) {
				// Unlike playAndGotoPlayer, type 904 is also checked here.
				if (!CloudMusicUtils.isNetworkConnect(context_ex, true)) {
					return;
				}
			}

			// Calculate position.
			position = position < 0 ? (isShuffleMode ? new SecureRandom()
					.nextInt(size) : 0) : position;
			MusicUtils.mPlayType = mPlayType;

			// In shuffle mode, mode 1 is set before the list is handed over, so the service gets
			// the list with shuffle already on; listen mode 10000 also replaces the queue, and
			// both paths go through playTrack.
			if (isShuffleMode) {
				sService.setShuffleMode(1);
				sService.playTrack(playInfo, position, mPlayType);
			} else if (PreferenceUtils.loadListenMode(context_ex) == 10000) {
				// cancel the existing list and play new
				sService.playTrack(playInfo, position, mPlayType);
			} else {
				// If play type is smartshare, check listening server id.
				if (mPlayType == 901) {
					// For type 901, the server of the current audio id is compared with the server
					// of the new list's first track; a mismatch replaces the queue instead of
					// adding to it. When the current id is unavailable, -1 is passed.
					final long currentServer = CursorUtils
							.getPlayServerIdForSmartShare(context_ex,
									getCurrentAudioId());
					final long newServer = CursorUtils
							.getPlayServerIdForSmartShare(context_ex, playInfo
									.get(0).getAudioId());

					if (currentServer != newServer) {
						ELog.d("serverId is not same. NowPlaylist changes.");
						sService.playTrack(playInfo, position, mPlayType);
						return;
					}
				}

				// A single track goes through addAndPlayTrack with playInfo.get(position), so
				// position must be 0 there; an out-of-range index throws and is caught by the
				// general handler below.
				if (size == 1) {
					sService.addAndPlayTrack(playInfo.get(position), mPlayType);
				} else {
					sService.addAndPlayTracks(playInfo, position, mPlayType);
				}
			}

		} catch (RemoteException e) {
			ELog.e(e.toString());
		} catch (Exception e) {
			ELog.e(e.toString());
		}
	}

	/**
	 * Opaque handle returned by bindToService; the wrapped context inside it is the key that
	 * unbindFromService looks up.
	 */
	public static class ServiceToken {
		ContextWrapper mWrappedContext;

		ServiceToken(ContextWrapper context) {
			mWrappedContext = context;
		}
	}

	/**
	 * Connects the platform connection to the shared sService and forwards each event to the
	 * caller's optional callback.
	 */
	private static class ServiceBinder implements ServiceConnection {
		private ServiceConnection mCallback;

		ServiceBinder(ServiceConnection callback) {
			mCallback = callback;
		}

		public void onServiceConnected(ComponentName className, IBinder service) {
			// Set before forwarding, so the caller's callback can already use the static helpers.
			sService = IMediaPlaybackService.Stub.asInterface(service);

			if (mCallback != null) {
				mCallback.onServiceConnected(className, service);
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			if (mCallback != null) {
				mCallback.onServiceDisconnected(className);
			}
			// Cleared only after forwarding, so the caller's onServiceDisconnected still sees the
			// old service; the map entry stays until unbindFromService.
			sService = null;
		}
	}
}
