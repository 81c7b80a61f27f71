/*
 * Builds the RemoteViews for a 4x1 home-screen music widget from the playback service's current
 * state and pushes it through AppWidgetManager. performUpdate picks a layout for the adaptive
 * theme and shows a placeholder view when there is no service or track. Otherwise updateTrackInfo
 * reads artist, title and modes and starts an AlbumImageUpdater thread, whose callback stores the
 * bitmap and posts message 3 to the handler given to setMusicWidgetUpdateHandler.
 * appWidgetViewUpdate fills icons and text, linkButtons attaches click intents, and pushUpdate
 * sends one view to every instance or splits instances between the default and cover home. Track
 * fields and icon ids are shared state guarded by mObject, and setContextAndService must run
 * before any update.
 */
package com.lge.music.appwidget.widget.view;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.lge.music.R;
import com.lge.music.appwidget.widget.config.AdaptiveTheme;
import com.lge.music.appwidget.widget.config.Constants;
import com.lge.music.appwidget.widget.config.MusicWidgetTheme;
import com.lge.music.appwidget.widget.helper.AlbumImageUpdater;
import com.lge.music.appwidget.widget.helper.IAlbumImageUpdater;
import com.lge.music.playback.IMediaPlaybackServiceController;
import com.lge.music.util.ELog;
import com.lge.music.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One process-wide instance, reached through getMusicWidgetViewInstance, keeps the last-known
 * track, modes, album bitmap and resolved resource ids between updates, so a later partial refresh
 * can rebuild the whole view from cached fields.
 */
public class MusicWidgetView4x1 {

    public static final int BLACK = 3;
    public static final int GREEN = 1;
    /**
     * Lower-cased paths starting with this prefix, together with a negative audio id, are treated
     * as network streams in updateAlbumImage.
     */
    private static final String SRC = "http://";
    /**
     * Placeholder the service can report for artist or album; the artist is replaced by a
     * localized string, and the album makes updateAlbumImage pass -1 as album id.
     */
    private static final String UNKNOWN = "<unknown>";
    public static final int PINK = 2;
    public static final int PURPLE = 0;
    /**
     * Updating by component name replaces the views of every instance of this provider in one
     * call.
     */
    private static final ComponentName THIS_APPWIDGET_COMPONENT = new ComponentName( "com.lge.music",
			"com.lge.music.appwidget.widget.MusicAppWidgetProvider4x1" );

    private static MusicWidgetView4x1	sInstance = null;;
    private Context						mContext;
    /**
     * Last album bitmap; written by the updater callback thread and by the default-view paths, and
     * read under mObject when a view is built.
     */
    private Bitmap						mAlbumBmpImage = null;
    private IMediaPlaybackServiceController	mIMediaPlaybackServiceController;
    /**
     * True while the service reported playing; the play button then shows the pause icon and the
     * pause description.
     */
    private boolean						mPlaySoundTrack = false;
    /**
     * Shuffle 1 means on; both modes are set to -1 by the default views so the off icons are
     * shown.
     */
    private int							mShuffleMode;
    private int							mRepeatMode;
    /**
     * Gate read by pushUpdate: while true, no view is sent to AppWidgetManager.
     */
    private boolean						mAlbumArtUpdated = false;
    private String						mRealArtistName;
    private String						mRealTrackName;
    /**
     * These ids come either from this package's R in setDefaultViewLayoutId or from the theme
     * package through getIdentifier in setViewLayoutId, where 0 means the name was not found.
     */
    int									mwidgetlayout;
    int 								mLayoutId;
  	int 								mInformation;
 	int									mTrackName;
    int				          	 		mArtistName;
    int 								mAlbumImage;
    int 								mPlayButton;
    int									mPauseIcon;
    int									mPrevButton;
    int 								mNextButton;
    int									mAlbumImageText;
    int									mPlayIcon;
    int 								mShuffleButton;
    int 								mRepeatButton;
    int 								mRepeatAllIcon;
    int 								mRepeatOneIcon;
    int 								mRepeatOffIcon;
    int									mShuffleOnIcon, mShuffleOffIcon;
    /**
     * Lock shared by performUpdate, appWidgetViewUpdate and getRemoteViewForCoverHome so track
     * fields and icon ids are not read while being replaced.
     */
    private Object						mObject = new Object();
    public Resources					mResources;
    int 								mDefaultAlbumArt;
    int 								mAlbumImage_id;
    int 								mAlbumImage_overlay_id;
    int 								mDefaultText;
    int									mPrevImage;
    int									mNextImage;

    /**
     * Receives message 3 whenever a new album bitmap arrives; stays null until
     * setMusicWidgetUpdateHandler is called, in which case deliveries only store the bitmap.
     */
    private Handler						mMusicWidgetUpdateHandler;
    /**
     * Maps widget id to display id, with display id 1 treated as the cover home; null until
     * updateWidgetIdsMap finds at least one widget, which keeps pushUpdate on the single-view
     * path.
     */
    private HashMap<Integer, Integer>	mWidgetIdDisplayIdMap = null;

    private MusicWidgetTheme			mMusicWidgetTheme;

    public static final int WHITE = 4;

    private AlbumImageUpdater mAlbumUpdate;
    /**
     * Passed to every AlbumImageUpdater so finished images land back in this instance.
     */
    private AlbumImageUpdateInterface mAlbumImageUpdateInterface = new AlbumImageUpdateInterface();

    class AlbumImageUpdateInterface implements IAlbumImageUpdater {
    	@Override
    	public void updateAlbumImage( Bitmap bitmap ) {
    		// Runs on the updater thread; the bitmap is stored first so the handler's later
    		// refresh sees it.
    		mAlbumBmpImage = bitmap;
    		if( mMusicWidgetUpdateHandler != null ) {
    			// 3: album image update message
    			Message msg = mMusicWidgetUpdateHandler.obtainMessage( 3 );
    			// Removing queued message 3 before sending collapses a burst of deliveries into
    			// one pending refresh; the message just obtained is not queued yet, so it is not
    			// removed.
    			mMusicWidgetUpdateHandler.removeMessages( 3 );
    			mMusicWidgetUpdateHandler.sendMessage( msg );
    		}
    	}
    }

    /**
     * Created lazily on first call; the new instance has default ids but no context or service
     * yet.
     */
    public static MusicWidgetView4x1 getMusicWidgetViewInstance() {
        if( sInstance == null ) {
            sInstance = new MusicWidgetView4x1();
        }
        return sInstance;
    }

    /**
     * After this, the next getMusicWidgetViewInstance call builds a fresh instance, so
     * setContextAndService and the handler must be supplied again.
     */
    public static void clearMusicWidgetView4x1() {
    	ELog.d("clearMusicWidgetView4x1()");
        if( sInstance != null ) {
            sInstance = null;
        }
    }

    /**
     * Default ids are resolved up front so a view can be built before any theme lookup has run.
     */
    public MusicWidgetView4x1() {
    	setDefaultViewLayoutId();
    }

    /**
     * Must be called before performUpdate: without a context performUpdate returns at once, and
     * mMusicWidgetTheme is used by setViewLayoutId and by the default-art decode.
     */
    public void setContextAndService( Context context, IMediaPlaybackServiceController service ) {
    	ELog.d("setContextAndService()_4x1");
        mContext = context;
        mIMediaPlaybackServiceController = service;
		mMusicWidgetTheme = MusicWidgetTheme.getInstance(mContext);
	}

    public void setMusicWidgetUpdateHandler( Handler handler ) {
    	mMusicWidgetUpdateHandler = handler;
    }

    /**
     * Full refresh: choose layout, fall back to the placeholder view when nothing is playable,
     * otherwise read track state and push; the album image arrives later through the callback.
     */
    public void performUpdate() {
    	ELog.d("performUpdate()_4x1");
    	try {
			if (mContext == null) {
				return;
			}

			// Without an additional theme, adaptive theme 1 selects the black layout and any other
			// value the white one; setViewLayoutId may still replace it with the theme package's
			// layout.
			if (!AdaptiveTheme.isAdditionalTheme(mContext)) {
				if (AdaptiveTheme.sAdaptiveTheme == 1)
					mLayoutId = R.layout.musicwidget4x1_black;
				else
					mLayoutId = R.layout.musicwidget4x1_white;
			} else {
				mLayoutId = R.layout.musicwidget4x1;
			}

			if (mIMediaPlaybackServiceController == null) {
				ELog.w("mIMediaPlaybackServiceController is null.");
				defaultAppWidget(mContext);
				return;
			}

			int trackListSize = mIMediaPlaybackServiceController.getTrackSize();
			String trackName = mIMediaPlaybackServiceController.getTrackName();

			ELog.d("trackListSize = " + trackListSize + ", trackName = "
					+ trackName);

			// An empty or null title, or a track count of zero or less, shows the placeholder view
			// instead of stale text.
			if (TextUtils.isEmpty(trackName) || trackListSize <= 0) {
				defaultAppWidget(mContext);
				return;
			}

			RemoteViews updateRemoteViews = new RemoteViews(
					mContext.getPackageName(), mLayoutId);
			// setViewLayoutId can return a different RemoteViews built from the theme package, so
			// the result must replace the local reference.
			updateRemoteViews = setViewLayoutId(updateRemoteViews);

			//hide default
			updateRemoteViews.setViewVisibility(mAlbumImageText,
					View.GONE);

			if (mContext == null) {
				ELog.e("mContext is null.");
				return;
			}
			updateRemoteViews.setViewVisibility(mInformation, View.VISIBLE);

			// Track fields are refreshed under the lock so appWidgetViewUpdate never mixes old and
			// new values.
			synchronized (mObject) {
				// Besides reading text and modes this starts the album fetch; the bitmap shown in
				// this push is still the previous one.
				updateTrackInfo();
				mPlaySoundTrack = mIMediaPlaybackServiceController.isPlaying();
				ELog.d("mPlaySoundTrack = " + mPlaySoundTrack);
			}
			appWidgetViewUpdate(updateRemoteViews);
		} catch (Exception e) {
			// Any failure while talking to the service, such as a remote exception, ends in the
			// placeholder view.
			ELog.e(e.toString());
			defaultAppWidget( mContext );
		}

    }

    /**
     * Placeholder view: shows the default text area, hides track information, loads the no-album
     * art and resets modes and play state so the off and play icons are shown.
     */
    private void defaultAppWidget( Context context ) {
        ELog.d("defaultAppWidget()_4x1");

    	RemoteViews updateRemoteViews = new RemoteViews(mContext.getPackageName(), mLayoutId);
    	updateRemoteViews = setViewLayoutId( updateRemoteViews );

        Resources res = context.getResources();

        updateRemoteViews.setViewVisibility( mAlbumImageText, View.VISIBLE );

        // When a theme package layout is active, mDefaultAlbumArt is an id inside that package, so
        // it must be decoded from the theme's resources.
        mAlbumBmpImage = BitmapFactory.decodeResource(
			(!Constants.sIsMultiTheme) ? context.getResources() : mMusicWidgetTheme.getResourcesForApp(), mDefaultAlbumArt);

        if( mAlbumBmpImage != null ) {
            updateRemoteViews.setImageViewBitmap( mAlbumImage_id, getScaleDownCircularImage(mAlbumBmpImage) );
        }

    	updateRemoteViews.setViewVisibility( mInformation, View.INVISIBLE );

    	mShuffleMode = -1;
    	mRepeatMode = -1;
        mPlaySoundTrack = false;

    	// Cleared so pushUpdate does not suppress this placeholder view.
    	mAlbumArtUpdated = false;

		appWidgetViewUpdate(updateRemoteViews);


    }

    /**
     * Rebuilds the full view from cached fields with the newly stored bitmap, without querying the
     * service; does nothing until a bitmap exists.
     */
    public void performUpdateForAlbumImage() {
        ELog.d(  );

        if( mAlbumBmpImage == null ) {
        	return;
        }

        // mLayoutId is the layout chosen by the last performUpdate or setViewLayoutId call.
        RemoteViews updateRemoteViews = new RemoteViews(mContext.getPackageName(), mLayoutId);
       	updateRemoteViews = setViewLayoutId( updateRemoteViews );

    	// Cleared first so every newly delivered album image is pushed.
    	mAlbumArtUpdated = false;
    	appWidgetViewUpdate(updateRemoteViews);

    	// Set after the push so this push goes out; other pushes that follow are skipped while the
    	// flag stays true.
    	mAlbumArtUpdated = true;
    }

    /**
     * Copies artist, title, shuffle and repeat modes from the service into fields, then starts the
     * album fetch; an exception part way leaves earlier fields updated and later ones unchanged.
     */
    void updateTrackInfo() {
    	ELog.d("updateTrackInfo()_4x1");

    	if (mIMediaPlaybackServiceController == null || mContext == null) {
    		return;
    	}

    	try {
    		mRealArtistName = mIMediaPlaybackServiceController.getArtistName();
        	mShuffleMode    = mIMediaPlaybackServiceController.getShuffleMode();
	    	mRepeatMode     = mIMediaPlaybackServiceController.getRepeatMode();

                // Both a null artist and the placeholder artist end up as the same localized
                // unknown string.
                if( mRealArtistName != null && UNKNOWN.equals(mRealArtistName) ) {
                    mRealArtistName = mContext.getResources().getString(R.string.sp_unknown_NORMAL);
                }
                else if( mRealArtistName == null ) {
                    mRealArtistName = mContext.getResources().getString(R.string.sp_unknown_NORMAL);
                }

        	mRealTrackName = mIMediaPlaybackServiceController.getTrackName();

        	ELog.d("_artistName::" + mRealArtistName);
        	ELog.d("_real_trackname::" + mRealTrackName);

        	updateAlbumImage();

        } catch(Exception e) {
        	ELog.e(e.toString());
        }

    }

    /**
     * Chooses what the background updater should load and either hands it to the running thread or
     * starts a new one.
     */
    void updateAlbumImage() {
    	ELog.d("updateAlbumImage()_4x1");

    	try {
	    	String path = mIMediaPlaybackServiceController.getPath();

	    	if (path == null) {
	    		ELog.w("path is null.");
	    		return;
	    	}
	    	// Cleared before the fetch so the push that follows this track change goes out even
	    	// after an earlier album-image push set the flag.
	    	mAlbumArtUpdated = false;
	    	long id = mIMediaPlaybackServiceController.getAudioId();
	    	// A negative audio id with a network path is a stream with no media-store entry, so
	    	// both ids are passed as -1.
	    	if( id < 0 && path.toLowerCase().startsWith(SRC) ) {
	    		// A still-running updater gets the next target instead of a second thread being
	    		// started; a finished one is replaced by a new thread.
	    		if (mAlbumUpdate != null && mAlbumUpdate.isAlive()) {
	    			ELog.d("updateAlbumImage()_4x1 setNextUpdateInfo : -1, -1");
	    			mAlbumUpdate.setNextUpdateInfo(-1, -1);
	    		} else {
	    			mAlbumUpdate = new AlbumImageUpdater(mContext, mIMediaPlaybackServiceController, mAlbumImageUpdateInterface, -1, -1);
	    			mAlbumUpdate.start();
	    		}
	    	} else {
				String albumName = mIMediaPlaybackServiceController.getAlbumName();
				long albumId = mIMediaPlaybackServiceController.current().getAlbumId();
				// For the placeholder album, -1 is passed in place of the real album id.
				if( UNKNOWN.equals(albumName) ) {
					albumId = -1;
				}

				if (mAlbumUpdate != null && mAlbumUpdate.isAlive()) {
					ELog.d("updateAlbumImage()_4x1 setNextUpdateInfo : " + albumId + " " + id);
					mAlbumUpdate.setNextUpdateInfo(albumId, id);
				} else {
					mAlbumUpdate = new AlbumImageUpdater(mContext, mIMediaPlaybackServiceController, mAlbumImageUpdateInterface, albumId, id);
					mAlbumUpdate.start();
				}
			}
    	} catch(Exception e) {
    		ELog.e(e.toString());
    	}
    }

    /**
     * Resolves every view and drawable id from this package; mLayoutId is only set when no layout
     * was chosen yet, so a layout picked by performUpdate survives.
     */
    private void setDefaultViewLayoutId(){
    	ELog.d("setDefaultViewLayoutId()_4x1");

    	if( mLayoutId <= 0 )
            mLayoutId = R.layout.musicwidget4x1;

        mwidgetlayout = R.id.widget_layout_bg;
        mInformation = R.id.information;
        mTrackName = R.id.track_name;
        mArtistName = R.id.artist_name;
        mAlbumImage = R.id.album_image;
        mPlayButton = R.id.control_play;
        mPrevButton = R.id.prev_button_set;
        mNextButton = R.id.next_button_set;
        mPlayIcon = R.drawable.btn_music_play_normal_tint;
        mPauseIcon = R.drawable.btn_music_pause_normal_tint;
        mShuffleButton = R.id.shuffleButton;
        mShuffleOnIcon = R.drawable.btn_music_suffle_on_tint;
        mShuffleOffIcon = R.drawable.btn_music_suffle_off_tint;
        mRepeatButton = R.id.repeatButton;
        mRepeatAllIcon = R.drawable.btn_music_repeat_all_on_tint;
        mRepeatOneIcon = R.drawable.btn_music_repeat_1_on_tint;
        mRepeatOffIcon = R.drawable.btn_music_repeat_off_tint;
        mDefaultAlbumArt = R.drawable.lg_music_bg_album_noalbum_s;
        mAlbumImage_id = R.id.album_image;
        mAlbumImage_overlay_id = R.id.album_image_overlay;
        mDefaultText = R.id.default_text;
        mAlbumImageText = R.id.album_image_text;
        mPrevImage = R.id.rev_image;
        mNextImage = R.id.ff_image;




    }

    /**
     * Looks up a "musicwidget4x1" layout in the current theme package; when found, the passed
     * RemoteViews is discarded and a new one built in that package, and ids are re-resolved by
     * name there.
     */
    private RemoteViews setViewLayoutId(RemoteViews updateRemoteViews) {
		int layoutId;
		String currentTheme = mMusicWidgetTheme
				.getThemePackage(mMusicWidgetTheme.getCurrentTheme());
		ELog.d("4x1_currentTheme :: " + currentTheme);
		Resources resources = mMusicWidgetTheme.getResourcesForApp();
		if (resources != null) {
			layoutId = resources.getIdentifier("musicwidget4x1",
					"layout", currentTheme);
			// getIdentifier returns 0 for a missing name, which means the theme package has no
			// widget layout.
			if (layoutId != 0) {
				mLayoutId = resources.getIdentifier("musicwidget4x1",
						"layout", currentTheme);
				// Global flag read by the default views to decide which Resources to decode the
				// default art from.
				Constants.sIsMultiTheme = true;
				updateRemoteViews = new RemoteViews(currentTheme, mLayoutId);

				mInformation = resources.getIdentifier("information",
						"id", currentTheme);
				mTrackName = resources.getIdentifier("track_name", "id",
						currentTheme);
				mArtistName = resources.getIdentifier("artist_name",
						"id", currentTheme);
				mAlbumImage = resources.getIdentifier("album_image",
						"drawable", currentTheme);
				mPlayButton = resources.getIdentifier("control_play",
						"id", currentTheme);
				mPrevButton = resources.getIdentifier("prev_button_set",
						"id", currentTheme);
				mNextButton = resources.getIdentifier("next_button_set",
						"id", currentTheme);
				mPlayIcon = resources.getIdentifier(
						"widget_music_icon_largecircle_play_btn_set_s",
						"drawable", currentTheme);
				mPauseIcon = resources
						.getIdentifier(
								"widget_music_icon_largecircle_pause_btn_set_s",
								"drawable", currentTheme);
				mAlbumImageText = resources.getIdentifier(
						"album_image_text", "id", currentTheme);
				mAlbumImage_id = resources.getIdentifier("album_image",
						"id", currentTheme);
				mAlbumImage_overlay_id = resources.getIdentifier(
						"album_image_overlay", "id", currentTheme);
				mDefaultAlbumArt = resources.getIdentifier(
						"lg_music_bg_album_noalbum_s", "drawable",
						currentTheme);
				mDefaultText = resources.getIdentifier("default_text",
						"id", currentTheme);
				mwidgetlayout = resources.getIdentifier(
						"widget_layout_bg ", "id", currentTheme);
				mPrevImage = resources.getIdentifier("rev_image",
						"drawable", currentTheme);
				mNextImage = resources.getIdentifier("ff_image",
						"drawable", currentTheme);

			} else {
				// Both fallbacks restore this package's ids; the passed RemoteViews is returned
				// unchanged.
				Constants.sIsMultiTheme = false;
				setDefaultViewLayoutId();
			}
		} else {
			Constants.sIsMultiTheme = false;
			setDefaultViewLayoutId();
		}
		return updateRemoteViews;
	}

	/**
	 * Applies bitmap, icons, text and mode images to the given view under mObject, then attaches
	 * intents and pushes outside the lock.
	 */
	private void appWidgetViewUpdate(RemoteViews updateRemoteViews) {

		ELog.d("appWidgetViewUpdate()_4x1");
		synchronized (mObject) {
			// The circular crop is recomputed from the stored bitmap on every push.
			if (mAlbumBmpImage != null) {
				updateRemoteViews.setImageViewBitmap(mAlbumImage_id,
						getScaleDownCircularImage(mAlbumBmpImage));
			}

			// Only adaptive themes overwrite the icon ids; under an additional theme the ids from
			// setDefaultViewLayoutId or setViewLayoutId are kept.
			if (!AdaptiveTheme.isAdditionalTheme(mContext)) {
				if (AdaptiveTheme.sAdaptiveTheme == 1) {
					mPlayIcon = R.drawable.btn_music_play_normal_black;
					mPauseIcon = R.drawable.btn_music_pause_normal_black;
					mShuffleOnIcon = R.drawable.btn_music_suffle_on_black;
					mShuffleOffIcon = R.drawable.btn_music_suffle_off_black;
					mRepeatAllIcon = R.drawable.btn_music_repeat_all_on_black;
					mRepeatOneIcon = R.drawable.btn_music_repeat_1_on_black;
					mRepeatOffIcon = R.drawable.btn_music_repeat_off_black;
				} else {
					mPlayIcon = R.drawable.btn_music_play_normal_white;
					mPauseIcon = R.drawable.btn_music_pause_normal_white;
					mShuffleOnIcon = R.drawable.btn_music_suffle_on_white;
					mShuffleOffIcon = R.drawable.btn_music_suffle_off_white;
					mRepeatAllIcon = R.drawable.btn_music_repeat_all_on_white;
					mRepeatOneIcon = R.drawable.btn_music_repeat_1_on_white;
					mRepeatOffIcon = R.drawable.btn_music_repeat_off_white;
				}
			}

			// The button shows the action a tap performs: pause while playing, play otherwise.
			if (mPlaySoundTrack) {
				updateRemoteViews.setImageViewResource(mPlayButton, mPauseIcon);
			} else {
				updateRemoteViews.setImageViewResource(mPlayButton, mPlayIcon);
			}

			/* track name set */
			updateRemoteViews.setTextViewText(mTrackName, mRealTrackName);
			/* artist name set */
			updateRemoteViews.setTextViewText(mArtistName, mRealArtistName);

			// shuffle mode 1: on; repeat mode 2: all, 1: current track
			if (mShuffleMode == 1) {
				updateRemoteViews.setImageViewResource(mShuffleButton,
						mShuffleOnIcon);
			} else {
				updateRemoteViews.setImageViewResource(mShuffleButton,
						mShuffleOffIcon);
			}
			// Example: repeat mode 2 shows the all icon, 1 the one-track icon, and any other value
			// including -1 the off icon.
			if (mRepeatMode == 2) {
				updateRemoteViews.setImageViewResource(mRepeatButton,
						mRepeatAllIcon);
			} else if (mRepeatMode == 1) {
				updateRemoteViews.setImageViewResource(mRepeatButton,
						mRepeatOneIcon);
			} else {
				updateRemoteViews.setImageViewResource(mRepeatButton,
						mRepeatOffIcon);
			}
		}
		// Button intents depend on the modes and play state just applied, so they are linked after
		// the icon choice.
		linkButtons(mContext, updateRemoteViews);
		pushUpdate(mContext, updateRemoteViews);
	}

	/**
	 * Sends the view to the widget instances unless mAlbumArtUpdated is set.
	 */
	private void pushUpdate(Context context, RemoteViews updateRemoteViews) {
		ELog.i("pushUpdate()");
		AppWidgetManager gm = AppWidgetManager.getInstance(context);

		ELog.d("mAlbumArtUpdated = " + mAlbumArtUpdated);
		// After performUpdateForAlbumImage sets this flag, later pushes are suppressed until
		// updateAlbumImage, defaultAppWidget or the next album image push clears it again.
		if (!mAlbumArtUpdated) {

			// Splitting by display is only considered with a known id map and an adaptive theme;
			// otherwise every instance gets the same view.
			if (mWidgetIdDisplayIdMap != null
					&& !AdaptiveTheme.isAdditionalTheme(mContext)) {
				ComponentName componentName = new ComponentName(context,
						"com.lge.music.appwidget.widget.MusicAppWidgetProvider4x1");
				int[] appWidgetIds = gm.getAppWidgetIds(componentName);

				// When both homes use the same adaptive theme one view fits all instances, so the
				// whole component is updated at once.
				if (AdaptiveTheme.sAdaptiveThemeForCoverHome == AdaptiveTheme.sAdaptiveTheme
						|| appWidgetIds == null || mWidgetIdDisplayIdMap == null) {
					gm.updateAppWidget(THIS_APPWIDGET_COMPONENT,
							updateRemoteViews);
				} else {
					// split widgets between the default home and the cover home (display id 1)
					ArrayList<Integer> list1 = new ArrayList<Integer>(), list2 = new ArrayList<Integer>();
					// An id missing from the map makes get return null, and unboxing it throws;
					// the exception is swallowed and displayId stays -1, so that widget counts as
					// default home.
					for (int id : appWidgetIds) {
						int displayId = -1;
						try {
							displayId = mWidgetIdDisplayIdMap.get(id);
						} catch (Exception e) {
							// do nothing
						}
						if (displayId == 1)
							list2.add(id);
						else
							list1.add(id);
					}
					int sz1 = list1.size();
					int sz2 = list2.size();
					// Lists are copied into int arrays because updateAppWidget takes an int[].
					int[] defaultHomeWidgetIds = new int[sz1];
					for (int i = 0; i < list1.size(); i++)
						defaultHomeWidgetIds[i] = list1.get(i);

					int[] coverHomeWidgetIds = new int[sz2];
					for (int i = 0; i < list2.size(); i++)
						coverHomeWidgetIds[i] = list2.get(i);

					// Empty groups are skipped so no update is sent with an empty id list.
					if (sz1 > 0) {
						gm.updateAppWidget(defaultHomeWidgetIds,
								updateRemoteViews);
						ELog.d("defaultHomeWidgetIds updated :" + sz1);
					}
					if (sz2 > 0) {
						// Cover-home widgets get a separately built view using the cover home's
						// own adaptive theme.
						gm.updateAppWidget(coverHomeWidgetIds,
								getRemoteViewForCoverHome(context));
						ELog.d("coverHomeWidgetIds updated :" + sz2);
					}
				}

			} else {
				gm.updateAppWidget(THIS_APPWIDGET_COMPONENT, updateRemoteViews);
			}

		}
	}


    /**
     * Sets accessibility descriptions and a click PendingIntent for each control; request codes 0
     * to 6 differ per control so their PendingIntents stay distinct.
     */
    private void linkButtons(Context context, RemoteViews updateRemoteViews) {

    	ELog.d("linkButtons()_4x1");

    	// The information description is only set once both names exist, i.e. after
    	// updateTrackInfo has run.
    	if( mRealArtistName != null && mRealTrackName != null ) {
    		updateRemoteViews.setContentDescription(mInformation, mContext.getResources().getString(R.string.nowplaying_title) +
				    				" " + mRealTrackName + " " +
				    				mRealArtistName);
    	}


		Intent backIntent = new Intent();
		backIntent.setClassName(context, "com.lge.music.playback.MediaPlaybackService");
		backIntent.setAction("com.lge.music.appwidget.musicservicecommand.playback_viewer");
		// Album art opens the service's playback viewer action; this and the home intent use flags
		// 0, while the others use FLAG_UPDATE_CURRENT so changed extras replace old ones.
		PendingIntent PendingIntentForAlbum = PendingIntent.getService(context, 0, backIntent, 0);
		updateRemoteViews.setContentDescription(mAlbumImage_id, mContext.getResources().getString(R.string.sp_album_art_NORMAL));
		updateRemoteViews.setOnClickPendingIntent(mAlbumImage_id, PendingIntentForAlbum);

		Intent mainIntent = new Intent();
			mainIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
			mainIntent.setComponent(new ComponentName( "com.lge.music",
				"com.lge.music.app.MusicBrowserActivity"));
		// The default-text area, shown only in the placeholder view, opens the music browser in a
		// new or cleared task.
		PendingIntent PendingIntentForHomeIcon = PendingIntent.getActivity(context, 1, mainIntent, 0);
		updateRemoteViews.setOnClickPendingIntent(mAlbumImageText, PendingIntentForHomeIcon);


		Intent shuffleIntent = new Intent();

			shuffleIntent.setClassName(context, "com.lge.music.playback.MediaPlaybackService");
			shuffleIntent.setAction("com.lge.music.appwidget.musicservicecommand.shuffle");
			// The description names the current state and the extra carries the text for the state
			// after the toggle; for example, with shuffle 1 the description says on and the extra
			// says off.
			if (mShuffleMode == 1) {
				updateRemoteViews
						.setContentDescription(
								mShuffleButton,
								mContext.getResources().getString(
										R.string.sp_talkback_shuffle_on_NORMAL));
				shuffleIntent
						.putExtra(
								"talkback",
								mContext.getResources().getString(
										R.string.sp_talkback_shuffle_off_NORMAL));
			} else {
				updateRemoteViews
						.setContentDescription(
								mShuffleButton,
								mContext.getResources().getString(
										R.string.sp_talkback_shuffle_off_NORMAL));
				shuffleIntent
						.putExtra(
								"talkback",
								mContext.getResources().getString(
										R.string.sp_talkback_shuffle_on_NORMAL));
			}

		PendingIntent pendingShuffle = PendingIntent.getService(context, 2,
				shuffleIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		updateRemoteViews.setOnClickPendingIntent(mShuffleButton,
				pendingShuffle);

		Intent playIntent = new Intent();
		playIntent.setClassName(context, "com.lge.music.playback.MediaPlaybackService");
		playIntent.setAction("com.lge.music.appwidget.musicservicecommand.toggle");
		PendingIntent pendingPlay = null;
		// Only the description depends on the play state; the same toggle action serves both play
		// and pause.
		if (mPlaySoundTrack) {
			updateRemoteViews.setContentDescription(mPlayButton, mContext
					.getResources().getString(R.string.talkback_pause));
		} else {
			updateRemoteViews
					.setContentDescription(
							mPlayButton,
							mContext.getResources().getString(
									R.string.talkback_play));
		}
		pendingPlay = PendingIntent.getService(context, 3, playIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		updateRemoteViews.setOnClickPendingIntent(mPlayButton, pendingPlay);

		Intent nextIntent = new Intent();
		nextIntent.setClassName(context, "com.lge.music.playback.MediaPlaybackService");
		nextIntent.setAction("com.lge.music.appwidget.musicservicecommand.next");
		PendingIntent PendingIntentForNext = PendingIntent.getService(
				context, 4, nextIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// The next and previous descriptions join the move text and a second string with a space.
		updateRemoteViews.setContentDescription(mNextButton, mContext
				.getResources().getString(R.string.talkback_move_to_next_song)
				+ " "
				+ mContext.getResources().getString(R.string.lobby_keyboard));
		updateRemoteViews.setOnClickPendingIntent(mNextButton,
				PendingIntentForNext);

		Intent prevIntent = new Intent();
		prevIntent.setClassName(context, "com.lge.music.playback.MediaPlaybackService");
		prevIntent.setAction("com.lge.music.appwidget.musicservicecommand.previous");
		PendingIntent PendingIntentForPrev = PendingIntent.getService(

				context, 5, prevIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		updateRemoteViews.setContentDescription(mPrevButton, mContext
				.getResources().getString(
						R.string.talkback_move_to_prev_song)
				+ " "
				+ mContext.getResources().getString(R.string.lobby_keyboard));
		updateRemoteViews.setOnClickPendingIntent(mPrevButton,
				PendingIntentForPrev);

		Intent repeatIntent = new Intent();
		repeatIntent.setClassName(context, "com.lge.music.playback.MediaPlaybackService");
		repeatIntent.setAction("com.lge.music.appwidget.musicservicecommand.repeat");
		// Extras follow the cycle all, then one, then off, then all: mode 2 sends the one-track
		// text, mode 1 the off text, anything else the all text.
		if (mRepeatMode == 2) {
			updateRemoteViews
					.setContentDescription(
							mRepeatButton,
							mContext.getResources().getString(
									R.string.sp_talkback_repeat_all_NORMAL));
			repeatIntent.putExtra("talkback", mContext.getResources()
					.getString(
							R.string.sp_talkback_repeat_one_NORMAL));
		} else if (mRepeatMode == 1) {
			updateRemoteViews
					.setContentDescription(
							mRepeatButton,
							mContext.getResources().getString(
									R.string.sp_talkback_repeat_one_NORMAL));
			repeatIntent.putExtra("talkback", mContext.getResources()
					.getString(
							R.string.sp_talkback_repeat_off_NORMAL));
		} else {
			updateRemoteViews
					.setContentDescription(
							mRepeatButton,
							mContext.getResources().getString(
									R.string.sp_talkback_repeat_off_NORMAL));
			repeatIntent.putExtra("talkback", mContext.getResources()
					.getString(
							R.string.sp_talkback_repeat_all_NORMAL));
		}

		PendingIntent pendingRepeat = PendingIntent.getService(context, 6,
				repeatIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		updateRemoteViews.setOnClickPendingIntent(mRepeatButton,
				pendingRepeat);
    }


    /**
     * Produces a round album thumbnail sized like the frame image: a circle is drawn with an album
     * shader, then the album scaled to the frame size is drawn with SRC_IN so only pixels inside
     * the circle remain.
     */
    public Bitmap getScaleDownCircularImage(Bitmap mAlbumBmpImage) {

		Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.bg_music_round_frame);

		// Example: a 200x200 frame with a margin of 4 gives a circle centred at (100, 100) with
		// radius 96.
		int circleDiameter = bm.getWidth() / 2; //half the width of the widget round frame image

		float inRoundMargin = mContext.getResources().getInteger(R.integer.albumart_round_margin_px);

		int width = bm.getWidth();
		int height = bm.getHeight();

		Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		bitmapPaint.setAntiAlias(true);
		BitmapShader shader = new BitmapShader(mAlbumBmpImage, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		bitmapPaint.setShader(shader);
		bitmapPaint.setDither(true);
		bitmapPaint.setFilterBitmap(true);

		Matrix shaderMatrix = new Matrix();
		// Example: a 500x500 album on a 200x200 frame scales by 0.4 on each axis, so the album
		// exactly covers the output.
		shaderMatrix.postScale(((float)width / (float)mAlbumBmpImage.getWidth()),
                               ((float)height / (float)mAlbumBmpImage.getHeight()));

		// The frame bitmap is only used for its size; it is replaced by a blank ARGB_8888 canvas
		// target.
		bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bm);

		canvas.drawCircle(circleDiameter, circleDiameter, circleDiameter - inRoundMargin, bitmapPaint);

		bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(mAlbumBmpImage, shaderMatrix, bitmapPaint);

		return bm;
	}

	/**
	 * Rebuilds the widget-id to display-id map from saved preferences for each placed instance;
	 * when no instance exists the previous map is kept.
	 */
	public void updateWidgetIdsMap(Context context) {
		ELog.d();

		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);

		ComponentName componentName = new ComponentName(context,
				"com.lge.music.appwidget.widget.MusicAppWidgetProvider4x1");
		int[] ids = appWidgetManager.getAppWidgetIds(componentName);
		if (ids != null && ids.length > 0) {
			HashMap<Integer, Integer> widgetIdDisplayIdMap = new HashMap<Integer, Integer>();
			for (int id : ids) {
				int displayIdByWidgetId = PreferenceUtils.getMusicWidgetDisplayId(
						context, id);
				widgetIdDisplayIdMap.put(id, displayIdByWidgetId);
			}
			mWidgetIdDisplayIdMap = widgetIdDisplayIdMap;
		}

	}

	// init the widget view for cover home
	private RemoteViews getRemoteViewForCoverHome(Context context) {
		// Builds the cover-home view from the cached fields under the lock, or the cover-home
		// placeholder when there is no service or playable track, then links buttons outside the
		// lock.
		ELog.d();

		RemoteViews updateRemoteViews;

		synchronized (mObject) {
			if (mIMediaPlaybackServiceController == null) {
				ELog.w("mIMediaPlaybackServiceController is null.");
				updateRemoteViews = getDefaultViewForCoverHome(context);
			} else {

			int trackListSize = mIMediaPlaybackServiceController
					.getTrackSize();
			String trackName = mIMediaPlaybackServiceController.getTrackName();

			ELog.d("trackListSize = " + trackListSize + ", trackName = "
					+ trackName);

			if (TextUtils.isEmpty(trackName) || trackListSize <= 0) {
				updateRemoteViews = getDefaultViewForCoverHome(context);
			} else {

			int playIcon, pauseIcon, shuffleOnIcon, shuffleOffIcon, repeatAllIcon, repeatOneIcon, repeatOffIcon;

			// Icons are held in locals chosen by the cover home's theme, so the shared icon fields
			// used for the default home are not overwritten.
			if (AdaptiveTheme.sAdaptiveThemeForCoverHome == 1) {

				updateRemoteViews = new RemoteViews(context.getPackageName(),
						R.layout.musicwidget4x1_black);
				// May swap in the theme package's layout, which also resets the shared id fields
				// used below.
				updateRemoteViews = setViewLayoutId(updateRemoteViews);

				playIcon = R.drawable.btn_music_play_normal_black;
				pauseIcon = R.drawable.btn_music_pause_normal_black;
				shuffleOnIcon = R.drawable.btn_music_suffle_on_black;
				shuffleOffIcon = R.drawable.btn_music_suffle_off_black;
				repeatAllIcon = R.drawable.btn_music_repeat_all_on_black;
				repeatOneIcon = R.drawable.btn_music_repeat_1_on_black;
				repeatOffIcon = R.drawable.btn_music_repeat_off_black;

			} else {

				updateRemoteViews = new RemoteViews(context.getPackageName(),
						R.layout.musicwidget4x1_white);
				updateRemoteViews = setViewLayoutId(updateRemoteViews);

				playIcon = R.drawable.btn_music_play_normal_white;
				pauseIcon = R.drawable.btn_music_pause_normal_white;
				shuffleOnIcon = R.drawable.btn_music_suffle_on_white;
				shuffleOffIcon = R.drawable.btn_music_suffle_off_white;
				repeatAllIcon = R.drawable.btn_music_repeat_all_on_white;
				repeatOneIcon = R.drawable.btn_music_repeat_1_on_white;
				repeatOffIcon = R.drawable.btn_music_repeat_off_white;

			}

			//hide default
			updateRemoteViews.setViewVisibility(mAlbumImageText,
					View.GONE);
			updateRemoteViews.setViewVisibility(mInformation, View.VISIBLE);

			if (mAlbumBmpImage != null) {
				updateRemoteViews.setImageViewBitmap(mAlbumImage_id,
						getScaleDownCircularImage(mAlbumBmpImage));
			}

			if (mPlaySoundTrack) {
				updateRemoteViews.setImageViewResource(mPlayButton, pauseIcon);
			} else {
				updateRemoteViews.setImageViewResource(mPlayButton, playIcon);
			}

			/* track name set */
			updateRemoteViews.setTextViewText(mTrackName, mRealTrackName);
			/* artist name set */
			updateRemoteViews.setTextViewText(mArtistName, mRealArtistName);

			if (mShuffleMode == 1) {
				updateRemoteViews.setImageViewResource(mShuffleButton,
						shuffleOnIcon);
			} else {
				updateRemoteViews.setImageViewResource(mShuffleButton,
						shuffleOffIcon);
			}
			if (mRepeatMode == 2) {
				updateRemoteViews.setImageViewResource(mRepeatButton,
						repeatAllIcon);
			} else if (mRepeatMode == 1) {
				updateRemoteViews.setImageViewResource(mRepeatButton,
						repeatOneIcon);
			} else {
				updateRemoteViews.setImageViewResource(mRepeatButton,
						repeatOffIcon);
			}

			}
			}
		}
		// Intents read the shared mode and play-state fields, which the placeholder branch has
		// just reset.
		linkButtons(context, updateRemoteViews);
		return updateRemoteViews;
	}

	// initialize the view to default state when music service looses all tracks
	private RemoteViews getDefaultViewForCoverHome(Context context) {

		// Cover-home placeholder: unlike defaultAppWidget it returns the view instead of pushing
		// it, but it also resets the shared album bitmap, modes and play state seen by later
		// default-home pushes.
		ELog.d();
		RemoteViews updateRemoteViews;
		if (AdaptiveTheme.sAdaptiveThemeForCoverHome == 1)
			updateRemoteViews = setViewLayoutId(new RemoteViews(context
					.getPackageName(), R.layout.musicwidget4x1_black));
		else
			updateRemoteViews = setViewLayoutId(new RemoteViews(context
					.getPackageName(), R.layout.musicwidget4x1_white));

		Resources res = context.getResources();

		updateRemoteViews.setViewVisibility(mAlbumImageText, View.VISIBLE);

		// The default art is decoded from the theme package's resources when setViewLayoutId found
		// a themed layout.
		mAlbumBmpImage = BitmapFactory.decodeResource(
				(!Constants.sIsMultiTheme) ? context.getResources()
						: mMusicWidgetTheme.getResourcesForApp(),
				mDefaultAlbumArt);

		updateRemoteViews.setViewVisibility(mInformation, View.INVISIBLE);

		mShuffleMode = -1;
		mRepeatMode = -1;
		mPlaySoundTrack = false;

		// A null decode result leaves the layout's own image in place.
		if (mAlbumBmpImage != null) {
			updateRemoteViews.setImageViewBitmap(mAlbumImage_id,
					getScaleDownCircularImage(mAlbumBmpImage));
		}
		return updateRemoteViews;
	}

}
