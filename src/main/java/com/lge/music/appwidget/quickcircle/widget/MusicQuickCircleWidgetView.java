/*
 * Builds the home-screen widget views for a circular-cover music widget from the playback
 * service's current state and pushes them to AppWidgetManager. Callers get the shared instance
 * from getMusicWidgetViewInstance and must call setContextAndService before performUpdate, which
 * returns at once while no context is set. performUpdate either shows the empty state through
 * defaultAppWidget or fills the track, artist, art and play-state fields through updateTrackInfo.
 * appWidgetViewUpdate then copies those fields into the views under the mObject lock, wires the
 * three buttons to broadcasts, and hands the views to pushUpdate. A gesture detector can also
 * force the screen to sleep on a double tap when a system setting allows it.
 */
package com.lge.music.appwidget.quickcircle.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RemoteViews;

import com.lge.music.R;
import com.lge.music.playback.IMediaPlaybackService;
import com.lge.music.util.AlbumartUtils;
import com.lge.music.util.ELog;
import com.lge.music.util.MusicUtils;
import com.lge.systemservice.core.LGContext;
import com.lge.systemservice.core.OsManager;

public class MusicQuickCircleWidgetView {
	public static final int REPEAT_OFF = 0;
	public static final int REPEAT_ONE = 1;
	public static final int REPEAT_ALL = 2;
	public static final int SHUFFLE_OFF = 0;
	public static final int SHUFFLE_ON = 1;
	/**
	 * Set only by setContextAndService; while it is null, performUpdate shows the default
	 * empty-state views.
	 */
	private IMediaPlaybackService sMediaPlaybackService;
	private static final String THIS_CLASS_NAME = "com.lge.music.quickcover.widget.MusicQuickCircleProvider";
	/**
	 * Every update targets this one provider component, so all of its widget instances receive the
	 * same views.
	 */
	private static final ComponentName THIS_APPWIDGET_COMPONENT = new ComponentName("com.lge.music", THIS_CLASS_NAME);
	private Context mContext;
	public Resources mResources;
	/**
	 * View, layout and drawable ids are filled by setDefaultViewLayoutId at construction;
	 * setContextAndService rewrites several with the same ids and adds titleView, artistView and
	 * nofilesView.
	 */
	int mTrackName;
	int mArtistName;
	int mPlayButton;
	int mPrevButton;
	int mNextButton;
	int artistView;
	int mAlbumImage_id;
	int titleView;
	int nofilesView;
	int albumartView;
	int mAlbumImageText;
	int mDefaultAlbumArt;
	int mPauseIcon;
	int mPlayIcon;
	int volumeBtn;
	int mLayoutId;
	int mDefaultText;

	private static MusicQuickCircleWidgetView sInstance = null;

	public MusicQuickCircleWidgetView() {
		setDefaultViewLayoutId();
	}

	/**
	 * Creates the shared instance on the first call; after clearMusicQuickCircleWidgetView drops
	 * it, the next call builds a new one with no context or service set.
	 */
	public static MusicQuickCircleWidgetView getMusicWidgetViewInstance() {
		if (sInstance == null)
			sInstance = new MusicQuickCircleWidgetView();
		return sInstance;
	}

	public static void clearMusicQuickCircleWidgetView() {
		if (sInstance != null) {
			sInstance = null;
		}
	}

	private void setDefaultViewLayoutId() {
		mLayoutId = R.layout.music_quickcircle_widget;
		mTrackName = R.id.track_name;
		mArtistName = R.id.artist_name;
		albumartView = R.id.album_image;
		mPlayButton = R.id.control_play;
		mPrevButton = R.id.prev_button_set;
		mNextButton = R.id.next_button_set;
		mPlayIcon = R.drawable.btn_music_player_cover_play;
		mPauseIcon = R.drawable.btn_music_player_cover_paused;
		mDefaultAlbumArt = R.drawable.lg_music_bg_album_noalbum;
		mAlbumImage_id = R.id.album_image;
		mDefaultText = R.id.default_text;
		mAlbumImageText = R.id.default_text;
	}

	/**
	 * Stores the context and service and builds the gesture detector; performUpdate does nothing
	 * until this has been called once.
	 */
	public void setContextAndService(Context context, IMediaPlaybackService iMediaPlaybackService) {
		mContext = context;
		sMediaPlaybackService = iMediaPlaybackService;
		init(context);
		mPrevButton = R.id.prev_button_set;
		mNextButton = R.id.next_button_set;
		mPlayButton = R.id.control_play;
		albumartView = R.id.album_image;
		titleView = R.id.track_name;
		artistView = R.id.artist_name;
		nofilesView = R.id.nofiles;
	}

	private GestureDetector mGestures = null;

	public void init(final Context context) {
		// On a double tap, and only when the system setting reads exactly 1, asks the vendor OS
		// service to force sleep at the current uptime. Any failure is only logged, and the result
		// is always the base listener's return value.
		mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (getGestureTurnScreenOn(context)) {
					ELog.i("onDoubleTap");
					try {
						LGContext lgSystemContext = new LGContext(mContext);
						OsManager osm = (OsManager) lgSystemContext.getLGSystemService("osservice");
						osm.goToSleepWithForce(SystemClock.uptimeMillis(), 0);
					} catch (Exception e2) {
						ELog.i("onDoubleTap Exception = " + e2);
					}
				}
				return super.onDoubleTap(e);
			}
		});
	}

	View.OnTouchListener mTouchListenerBlockTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return true;
		}
	};

	/**
	 * Each button sends the same broadcast action with a button_value of 2 for play/pause, 3 for
	 * next and 1 for previous. PendingIntent matching ignores extras, so the distinct request
	 * codes 1, 2 and 3 keep the three intents from collapsing into one.
	 */
	private void linkButtons(Context context, RemoteViews appWidgetViews) {
		Intent intent = null;
		PendingIntent pendingIntent = null;

		intent = new Intent();

		// play/pause
		intent.setAction("com.lge.appwidget.music.ACTION_BUTTON_CLICK");
		intent.putExtra("button_value", 2);
		pendingIntent = PendingIntent.getBroadcast(context, 1, intent, 0);

		// The description names the action a tap will perform, so it reads "pause" while a track
		// is playing.
		if (mPlaySoundTrack) {
			appWidgetViews.setContentDescription(mPlayButton, mContext.getResources().getString(R.string.pause));
		} else {
			appWidgetViews.setContentDescription(mPlayButton, mContext.getResources().getString(R.string.play_selection));
		}
		appWidgetViews.setOnClickPendingIntent(mPlayButton, pendingIntent);

		// next
		intent = new Intent();
		intent.setAction("com.lge.appwidget.music.ACTION_BUTTON_CLICK");
		intent.putExtra("button_value", 3);
		pendingIntent = PendingIntent.getBroadcast(context, 2, intent, 0);

		appWidgetViews.setContentDescription(mNextButton, mContext.getResources().getString(R.string.next) + " ");
		appWidgetViews.setOnClickPendingIntent(mNextButton, pendingIntent);

		// previous
		intent = new Intent();
		intent.setAction("com.lge.appwidget.music.ACTION_BUTTON_CLICK");
		intent.putExtra("button_value", 1);
		pendingIntent = PendingIntent.getBroadcast(context, 3, intent, 0);

		appWidgetViews.setContentDescription(mPrevButton, mContext.getResources().getString(R.string.sp_PREVIOUS_NORMAL) + " ");
		appWidgetViews.setOnClickPendingIntent(mPrevButton, pendingIntent);
	}

	/**
	 * Reads the setting as an int with a default of 0, so an absent setting or a null resolver
	 * yields false.
	 */
	public boolean getGestureTurnScreenOn(Context context) {
		boolean isGestureOn = false;
		ContentResolver resolver = context.getContentResolver();
		if (resolver != null) {
			if (Settings.System.getInt(resolver, "gesture_trun_screen_on", 0) == 1) {
				isGestureOn = true;
			}
		}
		ELog.i("geustureTurnScreenOn :" + isGestureOn);
		return isGestureOn;
	}

	public void performUpdate() {
		Log.i("MusicQuickCircleProvider", "performUpdate()");

		try {
			if (mContext == null) {
				return;
			}

			RemoteViews appWidgetViews = null;
			// The layout id is reset before either path, because defaultAppWidget also builds its
			// views from mLayoutId.
			mLayoutId = R.layout.music_quickcircle_widget;

			// Falls back to the empty state when the service is missing, has no path or track
			// name, or reports a list size of 0 or less. For example, a size of 0 goes to
			// defaultAppWidget. A service call that throws lands in the catch block, which also
			// shows the default views.
			if ((sMediaPlaybackService == null) || ((sMediaPlaybackService != null) && (sMediaPlaybackService.getPath() == null))
					|| ((sMediaPlaybackService.getTrackName() == null) || sMediaPlaybackService.getTrackListSize() <= 0)) {
				defaultAppWidget(mContext);
				return;
			}

			appWidgetViews = new RemoteViews(mContext.getPackageName(), mLayoutId);

			// Sets the visibility of every region explicitly, so the fresh RemoteViews shows the
			// playing state whatever the layout's own defaults are.
			appWidgetViews.setViewVisibility(mAlbumImageText, View.GONE);
			appWidgetViews.setViewVisibility(R.id.nofiles_nopermission_layout, View.GONE);
			appWidgetViews.setViewVisibility(R.id.control, View.VISIBLE);
			appWidgetViews.setViewVisibility(albumartView, View.VISIBLE);
			appWidgetViews.setViewVisibility(mArtistName, View.VISIBLE);
			appWidgetViews.setViewVisibility(mTrackName, View.VISIBLE);

			if (mContext == null) {
				return;
			}

			// This lock is shared with appWidgetViewUpdate, so the track text, art and play flag
			// it copies come from one consistent refresh.
			synchronized (mObject) {
				updateTrackInfo();
				mPlaySoundTrack = sMediaPlaybackService.isPlaying();
			}

			appWidgetViewUpdate(appWidgetViews);
		} catch (Exception e) {
			defaultAppWidget(mContext);
		}
	}

	/**
	 * Written by updateTrackInfo and read by appWidgetViewUpdate; defaultAppWidget leaves the two
	 * names unchanged.
	 */
	private String mRealTrackName;
	private String mRealArtistName;

	private Bitmap mAlbumBmpImage = null;
	/**
	 * True while the service reports playing; it selects the pause icon and the "pause"
	 * description.
	 */
	private boolean mPlaySoundTrack = false;
	private boolean mAlbumArtupdated = false;
	private Object mObject = new Object();

	/**
	 * Shows the empty-playlist text and clears the play flag, so the button shows the play icon.
	 * When the library holds zero songs, it hides the controls, art and text and shows the
	 * no-files layout. Otherwise it keeps the controls and art visible but hides the track and
	 * artist names.
	 */
	private void defaultAppWidget(Context context) {
		Log.i("MusicQuickCircleProvider", "defaultAppWidget()");

		RemoteViews appWidgetViews;
		appWidgetViews = new RemoteViews(mContext.getPackageName(), mLayoutId);

		Resources resource = context.getResources();
		appWidgetViews.setViewVisibility(mAlbumImageText, View.VISIBLE);
		appWidgetViews.setTextViewText(mDefaultText, resource.getString(R.string.emptyplaylist));
		appWidgetViews.setBoolean(mDefaultText, "setMarqueeAlwaysEnable", true);
		Bitmap defaultAR = BitmapFactory.decodeResource(resource, mDefaultAlbumArt);

		mPlaySoundTrack = false;
		mAlbumArtupdated = false;

		int totalSongNum = MusicUtils.getCountTotalSongs(mContext);
		if (totalSongNum == 0) {
			appWidgetViews.setViewVisibility(R.id.nofiles_nopermission_layout, View.VISIBLE);
			appWidgetViews.setViewVisibility(R.id.control, View.GONE);
			appWidgetViews.setViewVisibility(albumartView, View.GONE);
			appWidgetViews.setViewVisibility(mArtistName, View.GONE);
			appWidgetViews.setViewVisibility(mTrackName, View.GONE);
		} else {
			// The default art is stored in the shared field so that appWidgetViewUpdate applies
			// it. In the zero-song branch the field keeps its earlier bitmap, but the art view is
			// hidden.
			mAlbumBmpImage = defaultAR;
			appWidgetViews.setViewVisibility(R.id.nofiles_nopermission_layout, View.GONE);
			appWidgetViews.setViewVisibility(R.id.control, View.VISIBLE);
			appWidgetViews.setViewVisibility(albumartView, View.VISIBLE);
			appWidgetViews.setViewVisibility(mArtistName, View.GONE);
			appWidgetViews.setViewVisibility(mTrackName, View.GONE);
		}

		appWidgetViewUpdate(appWidgetViews);
	}

	private void appWidgetViewUpdate(RemoteViews appWidgetViews) {
		Log.i("MusicQuickCircleProvider", "appWidgetViewUpdate()");

		synchronized (mObject) {
			// A null bitmap leaves the image that the layout itself supplies.
			if (mAlbumBmpImage != null) {
				appWidgetViews.setImageViewBitmap(mAlbumImage_id, mAlbumBmpImage);
			}

			if (mPlaySoundTrack) {
				appWidgetViews.setImageViewResource(mPlayButton, mPauseIcon);
			} else {
				appWidgetViews.setImageViewResource(mPlayButton, mPlayIcon);
			}

			appWidgetViews.setTextViewText(mTrackName, mRealTrackName);
			appWidgetViews.setTextViewText(mArtistName, mRealArtistName);
			appWidgetViews.setBoolean(mTrackName, "setMarqueeAlwaysEnable", true);
			appWidgetViews.setBoolean(mArtistName, "setMarqueeAlwaysEnable", true);
		}

		// Buttons are linked on every update because each call works on a newly built RemoteViews.
		linkButtons(mContext, appWidgetViews);
		pushUpdate(mContext, appWidgetViews);
	}

	private void pushUpdate(Context context, RemoteViews appWidgetViews) {
		Log.i("MusicQuickCircleProvider", "pushUpdate()");

		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

		// When this flag is set, the whole update is skipped, including the text and button
		// changes.
		if (mAlbumArtupdated) {
			Log.i("MusicQuickCircleProvider", "pushUpdate() mAlbumArtupdated :" + mAlbumArtupdated);
			return;
		}

		appWidgetManager.updateAppWidget(THIS_APPWIDGET_COMPONENT, appWidgetViews);
	}

	/**
	 * A null or "<unknown>" artist becomes the localized unknown-artist string, while the track
	 * name is kept as returned. An exception is swallowed and can leave the fields partly
	 * refreshed, for example a new artist paired with the old track name.
	 */
	void updateTrackInfo() {
		Log.i("MusicQuickCircleProvider", "updateTrackInfo()");

		if ((sMediaPlaybackService == null) || (mContext == null)) {
			return;
		}

		try {
			mRealArtistName = sMediaPlaybackService.getArtistName();
			if (mRealArtistName != null && "<unknown>".equals(mRealArtistName)) {
				mRealArtistName = mContext.getResources().getString(R.string.unknown_artist_name);
			} else if (mRealArtistName == null) {
				mRealArtistName = mContext.getResources().getString(R.string.unknown_artist_name);
			}

			mRealTrackName = sMediaPlaybackService.getTrackName();
			Log.i("MusicQuickCircleProvider", "_artistName::" + mRealArtistName);
			Log.i("MusicQuickCircleProvider", "_real_trackname::" + mRealTrackName);

			// The audio id becomes getAlbumart's trackId argument and the album id becomes its
			// artsrc argument.
			long artId = sMediaPlaybackService.getAudioId();
			long albumIdinforAlbum = sMediaPlaybackService.getAlbumId();
			mAlbumBmpImage = getAlbumart(albumIdinforAlbum, artId);
		} catch (Exception e) {
		}
	}

	/**
	 * Looks up the track's artwork only when MusicUtils.mPlayType equals 900. When that lookup is
	 * skipped or returns null, the default artwork from AlbumartUtils is used instead.
	 */
	protected Bitmap getAlbumart(long artsrc, long trackId) {
		Bitmap artbitmap = null;
		if (MusicUtils.mPlayType == 900) {
			artbitmap = AlbumartUtils.getArtwork(mContext, trackId, artsrc, false);
		}

		if (artbitmap == null) {
			artbitmap = AlbumartUtils.getDefaultArtwork(mContext);
		}

		return artbitmap;
	}
}
