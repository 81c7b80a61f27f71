/*
 * Builds and pushes the RemoteViews for a 4x2 music home-screen widget from the state of a
 * playback service controller. One shared instance holds the view ids (the app's own or looked up
 * in a theme package), the cached track text, the favorite, shuffle and repeat state, and the
 * album bitmap. setContextAndService must run before any update, because the update paths read
 * mContext and the theme object. performUpdate reads the service under mObject and starts or
 * retargets an AlbumImageUpdater thread; appWidgetViewUpdate then fills the views, linkButtons
 * attaches click intents, and pushUpdate hands the result to AppWidgetManager. The updater reports
 * back through AlbumImageUpdateInterface, which stores the bitmap and posts message 4 to the
 * handler set by setMusicWidgetUpdateHandler. With no service or no track, defaultAppWidget shows
 * a placeholder.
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
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import com.lge.music.R;
import com.lge.music.appwidget.widget.config.Constants;
import com.lge.music.appwidget.widget.config.MusicWidgetTheme;
import com.lge.music.appwidget.widget.helper.AlbumImageUpdater;
import com.lge.music.appwidget.widget.helper.IAlbumImageUpdater;
import com.lge.music.playback.IMediaPlaybackServiceController;
import com.lge.music.util.ELog;

public class MusicWidgetView4x2 {
    /**
     * Colour keys accepted by imageBg; any other value makes it return 0.
     */
    public static final int PURPLE = 0;
    public static final int WHITE = 4;
    /**
     * Values of mIsFavoriteSet: appWidgetViewUpdate picks the icon and enabled state from them,
     * and linkButtons attaches no click intent for FAVORITE_DISABLED.
     */
    public static final int FAVORITE_OFF = 0;
    public static final int FAVORITE_ON = 1;
    public static final int FAVORITE_DISABLED = 2;
    /**
     * Placeholder the service can report for artist or album. updateTrackInfo swaps it for a
     * localized string, and updateAlbumImage treats an album with this name as album id -1.
     */
    private static final String UNKNOWN = "<unknown>";
    /**
     * Path prefix, compared after lower-casing, that marks a streamed track; together with a
     * negative audio id it starts the updater with both ids set to -1.
     */
    private static final String SRC = "http://";
    /**
     * Layout, view and drawable ids used on the RemoteViews. setDefaultViewmLayoutId fills them
     * from the app's resources and setViewLayoutId overwrites them with theme-package lookups, so
     * they only match the layout chosen in the same pass.
     */
    int mLayoutId;
    int mInformation;
    int mTrackname;
    int mArtistName;
    int mAlbumName;
    int mAlbumImage;
    int mAlbumImageText;
    int mPlayButton;
    int mNextButton;
    int mPrevButton;
    int mFavoriteButton;
    int mFavoriteIcon;
    int mFavoriteOffIcon;
    int mFavoriteDisabledIcon;
    int mShuffleButton;
    int mShuffleOnIcon;
    int mShuffleOffIcon;
    int mLibButton;
    int mRepeatButton;
    int mRepeatAllIcon;
    int mRepeatOneIcon;
    int mRepeatOffIcon;
    int mButtonSet;
    int mDefaultText;
    int mPrevImage;
    int mNextImage;
    int mDefaultAlbumArt;
    /**
     * Modes as reported by the service, or -1 after defaultAppWidget. Shuffle 1 shows as on;
     * repeat 2 shows as all and 1 as one; every other value shows as off.
     */
    private int mShuffleMode;
    private int mRepeatMode;
    private int mIsFavoriteSet;
    /**
     * Latest album art, written by defaultAppWidget and by the updater callback; whenever it is
     * non-null, every update draws a masked copy of it.
     */
    private Bitmap mAlbumBmpImage = null;
    /**
     * Returned by getMusicWidgetView4x2Instance; clearMusicWidgetView4x2 drops it, so the next
     * call builds a fresh object with default ids and no context.
     */
    private static MusicWidgetView4x2 sInstance = null;
    /**
     * Target of every updateAppWidget call, so each push replaces the views of all widgets of this
     * provider at once.
     */
    private static final ComponentName THIS_APPWIDGET_COMPONENT = new ComponentName("com.lge.music",
            "com.lge.music.appwidget.widget.MusicAppWidgetProvider4x2");
    private MusicWidgetTheme mMusicWidgetTheme;
    /**
     * Text shown in the widget, null until the first updateTrackInfo. appWidgetViewUpdate leaves a
     * text view untouched while its value is null.
     */
    private String mRealArtistName;
    private String mRealAlbumName;
    private String mRealTrackName;
    /**
     * Mirrors the service's isPlaying; it selects the pause or play icon and drives the add and
     * remove ongoing-icon broadcasts in linkButtons.
     */
    public boolean mPlaySoundTrack = false;
    private Context mContext;
    private IMediaPlaybackServiceController mIMediaPlaybackServiceController;
    /**
     * While true, pushUpdate sends nothing. It is cleared by updateAlbumImage once the service
     * reports a path, and by defaultAppWidget.
     */
    private boolean mAlbumArtupdated = false;
    /**
     * Records that the add broadcast went out, so repeated updates while playing send it once; it
     * is reset on every update that sees playback stopped.
     */
    private boolean mSbAddOngoingNotiIntent = false;
    /**
     * Lock held while performUpdate reads the service state and while appWidgetViewUpdate copies
     * that state into views, so one push never mixes fields from two reads.
     */
    private Object mObject = new Object();
    /**
     * Callback handed to every AlbumImageUpdater this instance starts.
     */
    private AlbumImageUpdateInterface mAlbumImageUpdateInterface = new AlbumImageUpdateInterface();

    /**
     * Most recent updater thread; while it is alive, new ids go to it through setNextUpdateInfo
     * instead of starting another thread.
     */
    private AlbumImageUpdater mAlbumUpdate;
    /**
     * Receives message 4 whenever a new album bitmap arrives; while it is null, the bitmap is only
     * stored.
     */
    private Handler mMusicWidgetUpdateHandler;
    public static final int SEND_COLOR_CHANGE = 1;
    Intent mSBColorintent = null;
    /**
     * Broadcasts mSBColorintent on SEND_COLOR_CHANGE. Being created with the no-argument Handler
     * constructor, it binds to the looper of the thread that constructs this object.
     */
    private Handler mChangeSBBackgroundColorHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case SEND_COLOR_CHANGE:
                    mContext.sendBroadcast(mSBColorintent);
            }
        }
    };

    /**
     * Sets only the default ids; the context, service and theme arrive later through
     * setContextAndService.
     */
    public MusicWidgetView4x2() {
        ELog.d("MusicWidgetView4x2_Constructor");
        setDefaultViewmLayoutId();
    }

    public static MusicWidgetView4x2 getMusicWidgetView4x2Instance() {
        if (sInstance == null) {
            sInstance = new MusicWidgetView4x2();
        }
        return sInstance;
    }

    public static void clearMusicWidgetView4x2() {
        ELog.d("clearMusicWidgetView4x2()");
        if (sInstance != null) {
            sInstance = null;
        }
    }

    /**
     * All update paths dereference mContext, and setViewLayoutId dereferences mMusicWidgetTheme,
     * so this call must come first. A null service is allowed: performUpdate then shows the
     * placeholder.
     */
    public void setContextAndService(Context contxt, IMediaPlaybackServiceController Service) {
        ELog.d("setContextAndService()_4x2");
        mContext = contxt;
        mIMediaPlaybackServiceController = Service;
        mMusicWidgetTheme = MusicWidgetTheme.getInstance(contxt);
    }

    public void setMusicWidgetUpdateHandler(Handler Handler) {
        mMusicWidgetUpdateHandler = Handler;
    }

    /**
     * Maps the service's boolean to FAVORITE_ON or FAVORITE_OFF. With no service, or when the call
     * throws, it returns 0, so a failure shows as "not favorite".
     */
    private int getFavoriteValue() {
        ELog.d("getFavoriteValue()_4x2");
        if (mIMediaPlaybackServiceController == null)
            return 0;
        int Favorite = 0;
        try {
            Favorite = mIMediaPlaybackServiceController.getFavoriteValue() ? FAVORITE_ON
                    : FAVORITE_OFF;
        } catch (Exception e) {
            ELog.e(e.toString());
        }
        return Favorite;
    }

    /**
     * Only forwards the toggle to the service; it does not rebuild or push the widget views.
     */
    public void setFavoriteValue() {
        ELog.d("setFavoriteValue()_4x2");
        if (mIMediaPlaybackServiceController == null)
            return;
        mIMediaPlaybackServiceController.setFavoriteValue();
    }

    /**
     * Main refresh. It needs a context, a service and a loaded track, otherwise it shows the
     * placeholder; any exception on the way also falls back to defaultAppWidget.
     */
    public void performUpdate() {
        ELog.d("performUpdate()_4x2");
        try {
            if (mContext != null) {
                RemoteViews views;
                // Reset to the app's own layout because setRemoteView pairs mLayoutId with the
                // app's package name; an id left over from a theme pass belongs to another
                // package.
                mLayoutId = R.layout.musicwidget4x2;

                if (mIMediaPlaybackServiceController == null) {
                    defaultAppWidget(mContext);
                    return;
                }
                // A track counts as loaded only when it has a name and a track size above zero.
                if (mIMediaPlaybackServiceController.getTrackName() != null
                        && mIMediaPlaybackServiceController.getTrackSize() > 0) {
                    // setViewLayoutId may discard these views and return theme-package views
                    // instead, so its result must replace views.
                    views = setRemoteView(true);
                    views = setViewLayoutId(views);
                } else {
                    defaultAppWidget(mContext);
                    return;
                }
                // Hides the "select music" overlay that defaultAppWidget shows.
                views.setViewVisibility(mAlbumImageText, View.GONE);
                if (mContext == null) return;

                views.setViewVisibility(mInformation, View.VISIBLE);
                views.setViewVisibility(mButtonSet, View.VISIBLE);

                // Track fields and the playing flag are read under the same lock that
                // appWidgetViewUpdate holds while copying them into the views.
                synchronized (mObject) {
                    updateTrackInfo();
                    mPlaySoundTrack = mIMediaPlaybackServiceController.isPlaying();
                }
                appWidgetViewUpdate(views);
            }
        } catch (Exception e) {
            defaultAppWidget(mContext);
            ELog.e(e.toString());
        }
    }

    /**
     * Placeholder widget: prompt text, the no-album art, hidden information and buttons, and
     * shuffle and repeat shown as off. Cached track text is left as it is.
     */
    private void defaultAppWidget(Context context) {
        ELog.d("defaultAppWidget()_4x2");
        RemoteViews views = setRemoteView(true);
        views = setViewLayoutId(views);

        Resources res = context.getResources();

        views.setViewVisibility(mAlbumImageText, View.VISIBLE);
        views.setTextViewText(mDefaultText, res.getString(R.string.sp_selectmusic_NORMAL));
        Bitmap bitmap;

        // Art comes from the theme resources only when setViewLayoutId has just picked a theme
        // layout, because mDefaultAlbumArt then holds an id from the theme package.
        if (!Constants.sIsMultiTheme) {
            res = context.getResources();
        } else {
            res = mMusicWidgetTheme.getResourcesForApp();
        }

        bitmap = BitmapFactory.decodeResource(res, mDefaultAlbumArt);
        ELog.d("no_Image :: " + bitmap);
        // Kept as the album bitmap, so appWidgetViewUpdate draws it masked, and it stays until the
        // updater delivers a new image.
        mAlbumBmpImage = bitmap;

        views.setViewVisibility(mInformation, View.INVISIBLE);
        views.setViewVisibility(mButtonSet, View.GONE);

        // -1 matches no mode value, so later pushes keep showing the off icons until
        // updateTrackInfo reads real modes.
        mShuffleMode = -1;
        mRepeatMode = -1;
        views.setImageViewResource(mRepeatButton, mRepeatOffIcon);
        views.setImageViewResource(mShuffleButton, mShuffleOffIcon);

        mPlaySoundTrack = false;
        // Cleared so pushUpdate sends this placeholder even after album art has been pushed.
        mAlbumArtupdated = false;
        appWidgetViewUpdate(views);
    }

    /**
     * Re-pushes the widget with the latest album bitmap delivered by the updater thread. It clears
     * mAlbumArtupdated first so every newly delivered album image is pushed, then sets it, which
     * makes pushUpdate skip the other pushes that follow.
     */
    public void performUpdateForAlbumImage() {
        ELog.d();
        if (mAlbumBmpImage != null) {
            // Built from the app package; setViewLayoutId replaces it with theme-package views
            // when the theme has a widget layout.
            RemoteViews views = new RemoteViews(mContext.getPackageName(), mLayoutId);
            views = setViewLayoutId(views);
            mAlbumArtupdated = false;
            appWidgetViewUpdate(views);
            mAlbumArtupdated = true;
        }
    }

    /**
     * Copies track, artist, album, favorite, shuffle and repeat state from the service,
     * substitutes localized unknown text, then starts album loading. An exception is only logged,
     * and any fields not yet read keep their old values.
     */
    void updateTrackInfo() {
        ELog.d("updateTrackInfo()_4x2");
        if (mIMediaPlaybackServiceController == null || mContext == null) {
            return;
        }
        try {
            mRealTrackName = mIMediaPlaybackServiceController.getTrackName();
            mRealArtistName = mIMediaPlaybackServiceController.getArtistName();
            mRealAlbumName = mIMediaPlaybackServiceController.getAlbumName();

            // The favorite state is read only for play type 900; any other type greys the button
            // out through FAVORITE_DISABLED.
            if (mIMediaPlaybackServiceController.getPlayType() == 900) {
                mIsFavoriteSet = getFavoriteValue();
            } else {
                mIsFavoriteSet = FAVORITE_DISABLED;
            }

            mShuffleMode = mIMediaPlaybackServiceController.getShuffleMode();
            mRepeatMode = mIMediaPlaybackServiceController.getRepeatMode();

            // The literal placeholder and null end up the same way: for example "<unknown>"
            // becomes the sp_unknown_NORMAL string.
            if (mRealArtistName != null && UNKNOWN.equals(mRealArtistName)) {
                mRealArtistName = mContext.getResources().getString(R.string.sp_unknown_NORMAL);
            } else if (mRealArtistName == null) {
                mRealArtistName = mContext.getResources().getString(R.string.sp_unknown_NORMAL);
            }
            if (mRealAlbumName != null && UNKNOWN.equals(mRealAlbumName)) {
                mRealAlbumName = mContext.getResources().getString(R.string.unknown_album_name);
            } else if (mRealAlbumName == null) {
                mRealAlbumName = mContext.getResources().getString(R.string.unknown_album_name);
            }

            ELog.d("_artistName::" + mRealArtistName);
            ELog.d("_real_trackname::" + mRealTrackName);
            ELog.d("_albumName::" + mRealAlbumName);
            updateAlbumImage();
        } catch (Exception e) {
            ELog.e(e.toString());
        }
    }

    /**
     * Chooses the album and audio ids for the current track, then starts an updater or retargets
     * the running one. A null path returns before mAlbumArtupdated is cleared, so a later push can
     * still be skipped.
     */
    void updateAlbumImage() {
        ELog.d("updateAlbumImage()_4x2");
        try {
            String path = mIMediaPlaybackServiceController.getPath();
            if (path == null)
                return;

            mAlbumArtupdated = false;
            long audioid = mIMediaPlaybackServiceController.getAudioId();
            if (audioid < 0 && path.toLowerCase().startsWith(SRC)) {
                if (mAlbumUpdate != null && mAlbumUpdate.isAlive()) {
                    ELog.d("updateAlbumImage()_4x2 setNextUpdateInfo : -1, -1");
                    mAlbumUpdate.setNextUpdateInfo(-1L, -1L);
                } else {
                    mAlbumUpdate = new AlbumImageUpdater(mContext, mIMediaPlaybackServiceController,
                            mAlbumImageUpdateInterface, -1L, -1L);
                    mAlbumUpdate.start();
                }
                return;
            }

            String albumName = mIMediaPlaybackServiceController.getAlbumName();
            long albumid = mIMediaPlaybackServiceController.current().getAlbumId();

            // Checks the raw service name rather than mRealAlbumName, which may already hold the
            // localized text.
            if (UNKNOWN.equals(albumName)) {
                albumid = -1;
            }

            // A live thread gets the new ids instead of a second thread being started.
            if (mAlbumUpdate != null && mAlbumUpdate.isAlive()) {
                ELog.d("updateAlbumImage()_4x2 setNextUpdateInfo : " + albumid + " " + audioid);
                mAlbumUpdate.setNextUpdateInfo(albumid, audioid);
            } else {
                mAlbumUpdate = new AlbumImageUpdater(mContext, mIMediaPlaybackServiceController,
                        mAlbumImageUpdateInterface, albumid, audioid);
                mAlbumUpdate.start();
            }
        } catch (Exception e) {
            ELog.e(e.toString());
        }
    }

    /**
     * Points every id field at the app's own resources. mFavoriteDisabledIcon is set only here, so
     * a theme pass keeps this value.
     */
    private void setDefaultViewmLayoutId() {
        ELog.d("setDefaultViewmLayoutId()_4x2");
        mLayoutId = R.layout.musicwidget4x2;
        mInformation = R.id.information;
        mTrackname = R.id.track_name;
        mArtistName = R.id.artist_name;
        mAlbumName = R.id.album_name;
        mAlbumImage = R.id.album_image;
        mPlayButton = R.id.control_play;
        mPrevButton = R.id.prev_button_set;
        mNextButton = R.id.next_button_set;
        mAlbumImageText = R.id.album_image_text;

        mFavoriteButton = R.id.favoriteButton;
        mFavoriteIcon = R.drawable.music_widget_4x2_fav_on;
        mFavoriteOffIcon = R.drawable.music_widget_4x2_fav_off;
        mFavoriteDisabledIcon = R.drawable.music_widget_4x2_fav_disabled;

        mShuffleButton = R.id.shuffleButton;
        mShuffleOnIcon = R.drawable.ic_s_play_shuffle;
        mShuffleOffIcon = R.drawable.ic_s_shuffle_off;

        mLibButton = R.id.libButton;
        mRepeatButton = R.id.repeatButton;
        mRepeatAllIcon = R.drawable.ic_s_play_repeat;
        mRepeatOneIcon = R.drawable.ic_s_play_repeat_one;
        mRepeatOffIcon = R.drawable.ic_s_play_repeat_off;

        mButtonSet = R.id.button_set;
        mDefaultAlbumArt = R.drawable.lg_music_bg_album_noalbum;
        mDefaultText = R.id.default_text;

        mPrevImage = R.id.rev_image;
        mNextImage = R.id.ff_image;
    }

    /**
     * When the theme package has a musicwidget4x2 layout, it returns new views from that package
     * and re-resolves every id field by name; otherwise it restores the defaults and returns
     * rviews unchanged. It also sets Constants.sIsMultiTheme, which defaultAppWidget and
     * getLandscapeView read.
     */
    private RemoteViews setViewLayoutId(RemoteViews rviews) {
        ELog.d("setViewLayoutId()_4x2");
        String package4x2_currentTheme = mMusicWidgetTheme.getThemePackage(mMusicWidgetTheme.getCurrentTheme());
        Resources res = mMusicWidgetTheme.getResourcesForApp();
        ELog.d("res :: " + res + " 4x2_currentTheme :: " + package4x2_currentTheme);
        if (res != null) {
            // getIdentifier returns 0 for an absent name, so 0 means the theme has no widget
            // layout. Any other absent name leaves that field at 0.
            if (res.getIdentifier("musicwidget4x2", "layout", package4x2_currentTheme) != 0) {

                mLayoutId = res.getIdentifier("musicwidget4x2", "layout", package4x2_currentTheme);
                Constants.sIsMultiTheme = true;
                rviews = new RemoteViews(package4x2_currentTheme, mLayoutId);

                mTrackname = res.getIdentifier("track_name", "id", package4x2_currentTheme);
                mInformation = res.getIdentifier("information", "id", package4x2_currentTheme);
                mArtistName = res.getIdentifier("artist_name", "id", package4x2_currentTheme);
                mAlbumName = res.getIdentifier("album_name", "id", package4x2_currentTheme);
                mAlbumImage = res.getIdentifier("album_image", "id", package4x2_currentTheme);
                mPlayButton = res.getIdentifier("control_play", "id", package4x2_currentTheme);
                mPrevButton = res.getIdentifier("prev_button_set", "id", package4x2_currentTheme);
                mNextButton = res.getIdentifier("next_button_set", "id", package4x2_currentTheme);
                mAlbumImageText = res.getIdentifier("album_image_text", "id", package4x2_currentTheme);

                mFavoriteButton = res.getIdentifier("favoriteButton", "id", package4x2_currentTheme);
                mFavoriteIcon = res.getIdentifier("lg_music_icon_favorite_on_nx2", "drawable", package4x2_currentTheme);
                mFavoriteOffIcon = res.getIdentifier("lg_music_icon_favorite_off_nx2", "drawable",
                        package4x2_currentTheme);

                mShuffleButton = res.getIdentifier("shuffleButton", "id", package4x2_currentTheme);
                mShuffleOnIcon = res.getIdentifier("lg_music_icon_suffle_on_nx2", "drawable", package4x2_currentTheme);
                mShuffleOffIcon = res.getIdentifier("lg_music_icon_suffle_off_nx2", "drawable",
                        package4x2_currentTheme);

                mLibButton = res.getIdentifier("libButton", "id", package4x2_currentTheme);
                mRepeatButton = res.getIdentifier("repeatButton", "id", package4x2_currentTheme);
                mRepeatAllIcon = res.getIdentifier("lg_music_icon_repeat_all_on_nx2", "drawable", package4x2_currentTheme);
                mRepeatOneIcon = res.getIdentifier("lg_music_icon_repeat_1_on_nx2", "drawable", package4x2_currentTheme);
                mRepeatOffIcon = res.getIdentifier("lg_music_icon_repeat_off_nx2", "drawable", package4x2_currentTheme);

                mButtonSet = res.getIdentifier("button_set", "id", package4x2_currentTheme);
                mDefaultAlbumArt = res.getIdentifier("lg_music_bg_album_noalbum", "drawable", package4x2_currentTheme);

                mPrevImage = res.getIdentifier("rev_image", "drawable", package4x2_currentTheme);
                mNextImage = res.getIdentifier("ff_image", "drawable", package4x2_currentTheme);
                mDefaultText = res.getIdentifier("default_text", "id", package4x2_currentTheme);

            } else {
                Constants.sIsMultiTheme = false;
                setDefaultViewmLayoutId();
            }
        } else {
            Constants.sIsMultiTheme = false;
            setDefaultViewmLayoutId();
        }
        return rviews;
    }

    /**
     * Copies the cached state into the views while holding mObject, then attaches intents and
     * pushes after releasing it.
     */
    private void appWidgetViewUpdate(RemoteViews views) {
        ELog.d("appWidgetViewUpdate()_4x2");
        synchronized (mObject) {
            if (mAlbumBmpImage != null) {
                // A fresh masked copy is made on every push; mAlbumBmpImage itself is not changed.
                views.setImageViewBitmap(mAlbumImage, getScaleDownImage(mAlbumBmpImage));
            }

            ComponentName mThisWidget = new ComponentName(mContext,
                    "com.lge.music.appwidget.widget.MusicAppWidgetProvider4x2");

            if (mPlaySoundTrack) {
                views.setImageViewResource(mPlayButton, R.drawable.ic_music_widget_x2_pause);
            } else {
                views.setImageViewResource(mPlayButton, R.drawable.ic_music_widget_x2_play);
            }
            if (mRealArtistName != null) {
                views.setTextViewText(mArtistName, mRealArtistName);
            }

            if (mRealTrackName != null) {
                views.setTextViewText(mTrackname, mRealTrackName);
            }
            if (mRealAlbumName != null) {
                views.setTextViewText(mAlbumName, mRealAlbumName);
            }

            // Only the three favorite constants are handled; for any other value the button keeps
            // its layout default.
            if (mIsFavoriteSet == FAVORITE_ON) {
                views.setImageViewResource(mFavoriteButton, mFavoriteIcon);
                views.setBoolean(mFavoriteButton, "setEnabled", true);
            } else if (mIsFavoriteSet == FAVORITE_OFF) {
                views.setImageViewResource(mFavoriteButton, mFavoriteOffIcon);
                views.setBoolean(mFavoriteButton, "setEnabled", true);
            } else if (mIsFavoriteSet == FAVORITE_DISABLED) {
                views.setImageViewResource(mFavoriteButton, mFavoriteDisabledIcon);
                views.setBoolean(mFavoriteButton, "setEnabled", false);
            }
            if (mShuffleMode == 1) {
                views.setImageViewResource(mShuffleButton, mShuffleOnIcon);
            } else {
                views.setImageViewResource(mShuffleButton, mShuffleOffIcon);
            }

            if (mRepeatMode == 2) {
                views.setImageViewResource(mRepeatButton, mRepeatAllIcon);
            } else if (mRepeatMode == 1) {
                views.setImageViewResource(mRepeatButton, mRepeatOneIcon);
            } else {
                views.setImageViewResource(mRepeatButton, mRepeatOffIcon);
            }
        }
        linkButtons(mContext, views);
        pushUpdate(mContext, views);
    }

    /**
     * Builds the landscape layout from the same package as the portrait one and merges the
     * portrait actions into it, so it carries the same texts, images and intents. It returns null
     * when theme resources are missing or construction throws.
     */
    private RemoteViews getLandscapeView(Context conetxt, RemoteViews remoteView) {
        RemoteViews landscapeViews = null;
        try {
            if (!Constants.sIsMultiTheme) {
                landscapeViews = new RemoteViews(conetxt.getPackageName(),
                        R.layout.musicwidget4x2_land);
            } else {
                // The theme case looks up the layout in getThemePackage(getCurrentTheme()), the
                // same package that setViewLayoutId uses.
                String packageName = mMusicWidgetTheme.getThemePackage(mMusicWidgetTheme.getCurrentTheme());
                Resources res = mMusicWidgetTheme.getResourcesForApp();
                if (res != null) {
                    int mlandLayoutId = res.getIdentifier("musicwidget4x2_land",
                            "layout", packageName);
                    landscapeViews = new RemoteViews(packageName, mlandLayoutId);
                }
            }
            // Merging happens only after linkButtons has run, so the landscape copy also gets the
            // click intents.
            if (landscapeViews != null) {
                landscapeViews.mergeRemoteViews(remoteView);
            }
        } catch (Exception e) {
            ELog.w("getLandscapeView()_4x2 :" + e.toString());
        }
        return landscapeViews;
    }

    /**
     * Does nothing while mAlbumArtupdated is true. Otherwise it sends the portrait views, unless
     * landscape is supported, landscape views were built and the current configuration is not
     * portrait.
     */
    private void pushUpdate(Context context, RemoteViews views) {
        ELog.d("pushUpdate()_4x2");
        AppWidgetManager appWidgetManage = AppWidgetManager.getInstance(context);
        boolean isPortrait = true;
        if (mAlbumArtupdated) {
            ELog.d("pushUpdate()_4x2 mAlbumArtupdated :" + mAlbumArtupdated);
        } else {
            RemoteViews landscapeViews = null;
            // Built before the support flag is checked, so the merge runs even when the result
            // goes unused.
            landscapeViews = getLandscapeView(context, views);
            if (!Constants.sSupportLandScape || landscapeViews == null) {
                appWidgetManage.updateAppWidget(THIS_APPWIDGET_COMPONENT, views);
            } else {
                Resources resources = context.getResources();
                android.content.res.Configuration config = resources.getConfiguration();
                isPortrait = config.orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT;
                if (isPortrait) {
                    appWidgetManage.updateAppWidget(THIS_APPWIDGET_COMPONENT, views);
                } else {
                    appWidgetManage.updateAppWidget(THIS_APPWIDGET_COMPONENT, landscapeViews);
                }
            }
        }
    }

    /**
     * Attaches click intents and accessibility descriptions. Each PendingIntent gets its own
     * request code, 0 to 8; the service intents use FLAG_UPDATE_CURRENT so their changing talkback
     * extra, which plays no part in PendingIntent matching, is refreshed on each push.
     */
    private void linkButtons(Context context, RemoteViews views) {
        ELog.d("linkButtons()_4x2");
        Intent intent = new Intent();
        PendingIntent pendingIntent = null;

        // The combined description is set only when all three texts are known, so before the first
        // track read the information area keeps its layout description.
        if (mRealArtistName != null && mRealTrackName != null && mRealAlbumName != null) {
            views.setContentDescription(
                    mInformation,
                    mContext.getResources().getString(R.string.nowplaying_title) + " "
                            + mRealTrackName + " " + mRealArtistName + " " + mRealAlbumName);
        }

        intent.setClassName(context, "com.lge.music.playback.MediaPlaybackService");
        intent.setAction("com.lge.music.appwidget.musicservicecommand.playback_viewer");
        pendingIntent = PendingIntent.getService(context, 0, intent, 0);
        views.setContentDescription(mAlbumImage, mContext.getResources().getString(R.string.sp_album_art_NORMAL));
        views.setOnClickPendingIntent(mAlbumImage, pendingIntent);

        Intent AminMenuintent = new Intent();
        AminMenuintent.setFlags(335544320);
        AminMenuintent.setComponent(new ComponentName("com.lge.music",
                "com.lge.music.app.MusicBrowserActivity"));
        PendingIntent pI = PendingIntent.getActivity(context, 1, AminMenuintent, 0);
        views.setOnClickPendingIntent(mAlbumImageText, pI);

        intent = new Intent();
        intent.setClassName(context, "com.lge.music.playback.MediaPlaybackService");
        intent.setAction("com.lge.music.appwidget.musicservicecommand.press_favorite");
        // The talkback extra names the state after a press: while the track is a favorite it
        // carries the "favorite off" text, otherwise the "favorite on" text.
        if (mIsFavoriteSet == FAVORITE_ON) {
            views.setContentDescription(mFavoriteButton, mContext.getResources().getString(R.string.menu_removeStar));
            intent.putExtra("talkback",
                    mContext.getResources().getString(R.string.sp_favorite_off_NORMAL));
        } else {
            views.setContentDescription(mFavoriteButton, mContext.getResources().getString(R.string.sp_menu_item_favorite_NORMAL));
            intent.putExtra("talkback",
                    mContext.getResources().getString(R.string.sp_favorite_on_NORMAL));
        }
        // A null intent leaves a disabled favorite button with no click action.
        pendingIntent = mIsFavoriteSet != FAVORITE_DISABLED ? PendingIntent.getService(
                context, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT) : null;
        views.setOnClickPendingIntent(mFavoriteButton, pendingIntent);

        Intent libraryintent = new Intent();
        libraryintent.setFlags(335544320);
        libraryintent.setComponent(new ComponentName("com.lge.music",
                "com.lge.music.app.MusicBrowserActivity"));
        PendingIntent libraryPI = PendingIntent.getActivity(context, 3,
                libraryintent, 0);
        views.setContentDescription(mLibButton, mContext.getResources().getString(R.string.goto_start));
        views.setOnClickPendingIntent(mLibButton, libraryPI);

        intent = new Intent();
        intent.setClassName(context,
                "com.lge.music.playback.MediaPlaybackService");
        intent.setAction("com.lge.music.appwidget.musicservicecommand.shuffle");

        // As with favorite, the extra announces the state the press leads to, the reverse of the
        // current one.
        if (mShuffleMode == 1) {
            views.setContentDescription(mShuffleButton, mContext.getResources().getString(R.string.sp_talkback_shuffle_on_NORMAL));
            intent.putExtra("talkback",
                    mContext.getResources().getString(R.string.sp_talkback_shuffle_off_NORMAL));
        } else {
            views.setContentDescription(mShuffleButton, mContext.getResources().getString(R.string.sp_talkback_shuffle_off_NORMAL));
            intent.putExtra("talkback",
                    mContext.getResources().getString(R.string.sp_talkback_shuffle_on_NORMAL));
        }
        pendingIntent = PendingIntent.getService(context, 4, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(mShuffleButton, pendingIntent);

        intent = new Intent();
        intent.setClassName(context, "com.lge.music.playback.MediaPlaybackService");
        intent.setAction("com.lge.music.appwidget.musicservicecommand.toggle");
        // While playing, the add broadcast goes out once per stretch of play; the remove broadcast
        // is sent on every update that sees playback stopped.
        if (mPlaySoundTrack) {
            views.setContentDescription(mPlayButton, mContext.getResources().getString(R.string.talkback_pause));
            if (!mSbAddOngoingNotiIntent) {
                sendSbAddOngoingNotiIntent(mContext);
                mSbAddOngoingNotiIntent = true;
            }
        } else {
            views.setContentDescription(mPlayButton, mContext.getResources().getString(R.string.talkback_play));
            sendSbRemoveOngoingNotiIntent(mContext);
            mSbAddOngoingNotiIntent = false;
        }
        pendingIntent = PendingIntent.getService(context, 5, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(mPlayButton, pendingIntent);

        intent = new Intent();
        intent.setClassName(context, "com.lge.music.playback.MediaPlaybackService");
        intent.setAction("com.lge.music.appwidget.musicservicecommand.next");
        pendingIntent = PendingIntent.getService(context, 6, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        views.setContentDescription(mNextButton, mContext.getResources().getString(R.string.talkback_move_to_next_song) + " " + mContext.getResources().getString(R.string.lobby_keyboard));
        views.setOnClickPendingIntent(mNextButton, pendingIntent);

        intent = new Intent();
        intent.setClassName(context, "com.lge.music.playback.MediaPlaybackService");
        intent.setAction("com.lge.music.appwidget.musicservicecommand.previous");
        pendingIntent = PendingIntent.getService(context, 7, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        views.setContentDescription(mPrevButton, mContext.getResources().getString(R.string.talkback_move_to_prev_song) + " " + mContext.getResources().getString(R.string.lobby_keyboard));
        views.setOnClickPendingIntent(mPrevButton, pendingIntent);

        intent = new Intent();
        intent.setClassName(context, "com.lge.music.playback.MediaPlaybackService");
        intent.setAction("com.lge.music.appwidget.musicservicecommand.repeat");

        // The extra names the state announced after a press: repeat all leads to one, one to off,
        // and anything else to all.
        if (mRepeatMode == 2) {
            views.setContentDescription(mRepeatButton, mContext.getResources().getString(R.string.sp_talkback_repeat_all_NORMAL));
            intent.putExtra("talkback", mContext.getResources().getString(R.string.sp_talkback_repeat_one_NORMAL));
        } else if (mRepeatMode == 1) {
            views.setContentDescription(mRepeatButton, mContext.getResources().getString(R.string.sp_talkback_repeat_one_NORMAL));
            intent.putExtra("talkback", mContext.getResources().getString(R.string.sp_talkback_repeat_off_NORMAL));
        } else {
            views.setContentDescription(mRepeatButton, mContext.getResources().getString(R.string.sp_talkback_repeat_off_NORMAL));
            intent.putExtra("talkback", mContext.getResources().getString(R.string.sp_talkback_repeat_all_NORMAL));
        }
        pendingIntent = PendingIntent.getService(context, 8, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(mRepeatButton, pendingIntent);
    }

    /**
     * Always builds new views from the app package with the current mLayoutId; isCommonRV is only
     * logged.
     */
    private synchronized RemoteViews setRemoteView(boolean isCommonRV) {
        ELog.d("setRemoteView ( " + isCommonRV + " ) ");
        return new RemoteViews(mContext.getPackageName(), mLayoutId);
    }

    /**
     * True when the service's favorite flag differs from the one last shown. Because
     * getFavoriteValue returns only 0 or 1, a stored FAVORITE_DISABLED always yields true.
     */
    public boolean isNeedUpdateByDBChange() {
        boolean result = (mIsFavoriteSet != getFavoriteValue());
        ELog.d("isNeedUpdateByDBChange()_4x2 result::" + result);
        return result;
    }

    /**
     * Broadcast action names and extra keys used by the two ongoing-icon broadcasts below.
     */
    private class SbIntent {
        public static final String SBNOTI_ADD_INTENT = "com.lge.launcher2.smartbulletin.ADD_NOTIFICATION_ICON";
        public static final String SBNOTI_REMOVE_INTENT = "com.lge.launcher2.smartbulletin.REMOVE_NOTIFICATION_ICON";
        public static final String SBNOTI_TYPE = "noti_type";
        public static final String SBNOTI_TYPE_ONGOING = "ongoing";
        public static final String SBNOTI_RESOURCE_URI = "resource_uri";
        public static final String SBNOTI_COMPONENT_NAME = "component_name";
    }

    /**
     * Asks for an ongoing icon for this widget provider, using the music badge drawable.
     */
    public void sendSbAddOngoingNotiIntent(Context context) {
        Intent ongoingNotiIntent = new Intent(SbIntent.SBNOTI_ADD_INTENT);
        ongoingNotiIntent.putExtra(SbIntent.SBNOTI_TYPE, SbIntent.SBNOTI_TYPE_ONGOING);
        ongoingNotiIntent.putExtra(SbIntent.SBNOTI_RESOURCE_URI,
                "android.resource://com.lge.music/drawable/ic_badge_music");
        ongoingNotiIntent.putExtra(SbIntent.SBNOTI_COMPONENT_NAME,
                "com.lge.music/com.lge.music.appwidget.widget.MusicAppWidgetProvider4x2");
        context.sendBroadcast(ongoingNotiIntent);
    }

    /**
     * Same extras as the add broadcast under the remove action, so the receiver can match the icon
     * it added.
     */
    public void sendSbRemoveOngoingNotiIntent(Context context) {
        Intent ongoingNotiIntent = new Intent(SbIntent.SBNOTI_REMOVE_INTENT);
        ongoingNotiIntent.putExtra(SbIntent.SBNOTI_TYPE, SbIntent.SBNOTI_TYPE_ONGOING);
        ongoingNotiIntent.putExtra(SbIntent.SBNOTI_RESOURCE_URI,
                "android.resource://com.lge.music/drawable/ic_badge_music");
        ongoingNotiIntent.putExtra(SbIntent.SBNOTI_COMPONENT_NAME,
                "com.lge.music/com.lge.music.appwidget.widget.MusicAppWidgetProvider4x2");
        context.sendBroadcast(ongoingNotiIntent);
    }

    /**
     * Shapes the art to the widget mask. Wider art is scaled to a square of the dimen size; for
     * example 500x500 with a 200px dimen becomes 200x200. Otherwise the mask is scaled to the
     * art's size. DST_IN then keeps the art only where the mask is opaque. On any exception the
     * input bitmap is returned as is.
     */
    public Bitmap getScaleDownImage(Bitmap albumImage) {
        try {
            int width = mContext.getResources().getDimensionPixelSize(
                    R.dimen.music_widget_x2_album_size);
            Bitmap targetImage = albumImage;
            Bitmap maskImage = BitmapFactory.decodeResource(mContext.getResources(),
                    R.drawable.ic_music_widget_x2_album_mask);
            if (width < targetImage.getWidth()) {
                ELog.d("Bitmap is scaled down");
                // Width and height both use width, so non-square art larger than the dimen is
                // stretched into a square.
                targetImage = Bitmap.createScaledBitmap(targetImage, width, width, true);
            } else {
                maskImage = Bitmap.createScaledBitmap(maskImage, targetImage.getWidth(),
                        targetImage.getHeight(), true);
            }
            targetImage.setDensity(maskImage.getDensity());
            Bitmap result = Bitmap.createBitmap(targetImage.getWidth(), targetImage
                    .getHeight(), Bitmap.Config.ARGB_8888);
            Canvas mCanvas = new Canvas(result);
            mCanvas.drawBitmap(targetImage, 0, 0, null);
            Paint p = new Paint();
            p.setFilterBitmap(false);
            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            mCanvas.drawBitmap(maskImage, 0, 0, p);
            p.setXfermode(null);
            mCanvas.drawBitmap(result, 0, 0, null);

            return result;
        } catch (Exception e) {
            ELog.w(e.toString());
            return albumImage;
        }
    }

    /**
     * Maps PURPLE and WHITE to their round frame drawables; any other colour gives 0.
     */
    private int imageBg(int color) {
        int bg = 0;
        switch (color) {
            case (PURPLE): {
                bg = R.drawable.contact_round_frame_purple_nx2;
                break;
            }
            case (WHITE): {
                bg = R.drawable.contact_round_frame_white_nx2;
                break;
            }
        }
        return bg;
    }

    /**
     * Called by AlbumImageUpdater with each loaded bitmap. It stores the bitmap, then removes any
     * pending message 4 before sending a new one, so a burst of images leads to a single queued
     * refresh.
     */
    class AlbumImageUpdateInterface implements IAlbumImageUpdater {
        public void updateAlbumImage(Bitmap bitmap) {
            mAlbumBmpImage = bitmap;
            if (mMusicWidgetUpdateHandler != null) {
                Message msg = mMusicWidgetUpdateHandler.obtainMessage(4);
                mMusicWidgetUpdateHandler.removeMessages(4);
                mMusicWidgetUpdateHandler.sendMessage(msg);
            }
        }
    }
}
