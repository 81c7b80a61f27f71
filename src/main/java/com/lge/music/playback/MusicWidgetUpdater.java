/*
 * Drives home-screen music widget refreshes on a dedicated looper thread. The constructor starts
 * that thread, blocks until its Looper exists, then builds a Handler on it, so every view update
 * runs off the caller's thread. Broadcasts, configuration changes, an adaptive text colour
 * observer and widget commands all become messages to that Handler, which updates whichever of the
 * 4x1 and 4x2 views currently exist. performCommand also forwards playback button presses to the
 * service controller. quit unregisters listeners, releases the views, drops pending messages and
 * stops the looper, so it has to be the last call.
 */
package com.lge.music.playback;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import com.lge.config.Features2;
import com.lge.content.res.ConfigurationProxy;
import com.lge.music.app.MusicBrowserActivity;
import com.lge.music.appwidget.widget.config.AdaptiveTheme;
import com.lge.music.appwidget.widget.config.MusicWidgetTheme;
import com.lge.music.appwidget.widget.helper.LDBLogHelper;
import com.lge.music.appwidget.widget.helper.MusicWidgetUtil;
import com.lge.music.appwidget.widget.view.MusicWidgetView4x1;
import com.lge.music.appwidget.widget.view.MusicWidgetView4x2;
import com.lge.music.util.ELog;
import com.lge.music.util.MusicUtils;
import com.lge.music.util.PreferenceUtils;

public class MusicWidgetUpdater implements Runnable {

    /**
     * Monitor shared by the constructor and the worker thread: run() publishes mLooper under it
     * and notifies, and the constructor waits on it until that field is non-null.
     */
    private final Object mLock = new Object();
    private Context mContext;
    private IMediaPlaybackServiceController mIMediaPlaybackServiceController;
    /**
     * Set once by run() on the worker thread and null until then, so getLooper() only returns a
     * usable looper after the constructor's wait loop has finished.
     */
    private Looper mLooper;

    /**
     * Both view fields stay null while the matching widget size is not placed, and return to null
     * after a disable command or quit; every handler case and command checks for null before use.
     */
    private MusicWidgetView4x2 mMusicWidgetViewX2 = null;
    private MusicWidgetView4x1 mMusicWidgetViewX1 = null;
    /**
     * Last theme asset sequence seen; onConfigurationChanged compares the new one against it to
     * detect a theme switch, and it falls back to 0 if reading it failed.
     */
    private int mThemeAssetSeq;
    private MusicWidgetViewUpdater mMusicWidgetViewUpdater;
    private ContentObserver mAdptiveTextColorObserver = null;
    /**
     * Starts UNDEFINED, so the first onConfigurationChanged that carries a defined orientation
     * counts as a change and refreshes the 4x1 view.
     */
    private int mOrientation = Configuration.ORIENTATION_UNDEFINED;

    /**
     * Message codes for MusicWidgetViewUpdater: refresh one size, refresh both, and two public
     * album-art codes that code holding this handler can send to redraw only the artwork.
     */
    private static final int MSG_VIEW_UPDATE_4X1_VIEW = 0;
    private static final int MSG_VIEW_UPDATE_4X2_VIEW = 1;

    private static final int MSG_VIEW_UPDATE = 2;
    public static final int MSG_ALBUM_ART_DECODED_4x1 = 3;
    public static final int MSG_ALBUM_ART_DECODED_4x2 = 4;

    /**
     * Read once per instance; when true it enables the cover-home theme update and the per-display
     * bookkeeping of 4x1 widget ids in performCommand.
     */
    private boolean mIsDualDisplayModel = Features2.multi_display().orElse(false);

    MusicWidgetUpdater(Context context, IMediaPlaybackServiceController service) {

        mContext = context;
        mIMediaPlaybackServiceController = service;

        // The worker thread executes run(), which creates the looper that the Handler built below
        // has to be bound to.
        Thread widgetUpdaterThread = new Thread(null, this, "MusicWidget Updater");
        widgetUpdaterThread.setPriority(Thread.NORM_PRIORITY);
        widgetUpdaterThread.start();

        // Blocks until run() has published mLooper; the loop rechecks after each wakeup, and an
        // interrupt is only logged, so the wait then continues.
        synchronized (mLock) {
            while (mLooper == null) {
                try {
                    mLock.wait();
                } catch (InterruptedException ex) {
                    ELog.e(ex.toString());
                }
            }
        }

        // This Handler can only be built after the wait above, because it needs the non-null
        // looper of the worker thread.
        mMusicWidgetViewUpdater = new MusicWidgetViewUpdater(getLooper());

        // Any failure while reading the asset sequence leaves 0, so a later configuration change
        // with a nonzero sequence is treated as a theme switch.
        try {
            Configuration config = mContext.getResources().getConfiguration();
            mThemeAssetSeq = new ConfigurationProxy(config).getAssetSeq();
        } catch (Exception e) {
            ELog.e(e.toString());
            mThemeAssetSeq = 0;
        }
        ELog.d("mThemeAssetSeq = " + mThemeAssetSeq);

        // Views are set up only after the handler exists, because each view is handed
        // mMusicWidgetViewUpdater, and the receiver is registered afterwards so its messages
        // always find a handler.
        initializeWidgetView(mContext);
        onRegisterReceiver(mContext);

        MusicWidgetTheme.getInstance(mContext);

        AdaptiveTheme.updateAdaptiveTheme(mContext);

        if (mIsDualDisplayModel) {
            AdaptiveTheme.updateAdaptiveThemeForCoverHome(mContext);
        }

        // Initial full refresh of both views, handled later on the worker thread rather than in
        // this constructor.
        mMusicWidgetViewUpdater.sendEmptyMessage(MSG_VIEW_UPDATE);
    }

    /**
     * Only creates a view whose field is null, so it is cheap to call again; performCommand does
     * so before every command, which rebuilds a view that was disabled if its widget has been
     * placed again. The 4x1 view needs a placed 4x1 widget; the 4x2 view also needs
     * isSmartBulletinMusicEnabled to be true.
     */
    private void initializeWidgetView(Context context) {

        if (mMusicWidgetViewX1 == null) {

            ELog.i("mMusicWidgetViewX1 == null");

            if (MusicWidgetUtil.beingMusicWidget_4x1(context)) {
                // Views are shared singletons taken from the view classes, then given the context,
                // the controller and this updater's handler; the 4x1 view also rebuilds its widget
                // id map.
                mMusicWidgetViewX1 = MusicWidgetView4x1.getMusicWidgetViewInstance();
                mMusicWidgetViewX1.setContextAndService(context, mIMediaPlaybackServiceController);
                mMusicWidgetViewX1.setMusicWidgetUpdateHandler(mMusicWidgetViewUpdater);
                mMusicWidgetViewX1.updateWidgetIdsMap(context);
            }
        }

        if (mMusicWidgetViewX2 == null) {

            ELog.i("mMusicWidgetViewX2 == null");

            if (MusicWidgetUtil.isSmartBulletinMusicEnabled(context) && MusicWidgetUtil.beingMusicWidget_4x2(context)) {

                mMusicWidgetViewX2 = MusicWidgetView4x2.getMusicWidgetView4x2Instance();
                mMusicWidgetViewX2.setContextAndService(context, mIMediaPlaybackServiceController);
                mMusicWidgetViewX2.setMusicWidgetUpdateHandler(mMusicWidgetViewUpdater);
            }
        }
    }

    /**
     * Runs on the worker looper. Each case reads the view field into a local once and skips the
     * work when it is null, since quit or a disable command can clear the field while messages are
     * still queued.
     */
    private class MusicWidgetViewUpdater extends Handler {

        public MusicWidgetViewUpdater(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            ELog.v("MusicWidgetViewUpdater handleMessage() msg.what::" + msg.what);
            switch (msg.what) {
                case MusicWidgetUpdater.MSG_VIEW_UPDATE_4X1_VIEW: {
                    // 4x1 Music Widget
                    MusicWidgetView4x1 viewX1 = mMusicWidgetViewX1;
                    if (viewX1 != null) {
                        viewX1.performUpdate();
                    }
                }
                break;

                case MusicWidgetUpdater.MSG_VIEW_UPDATE_4X2_VIEW: {
                    // 4x2 Music Widget
                    MusicWidgetView4x2 viewX2 = mMusicWidgetViewX2;
                    if (viewX2 != null) {
                        viewX2.performUpdate();
                    }
                }
                break;

                // Full refresh: updates the 4x1 view first, then the 4x2 view, each only if it
                // exists.
                case MusicWidgetUpdater.MSG_VIEW_UPDATE: {
                    // 4x1 Music Widget
                    MusicWidgetView4x1 viewX1 = mMusicWidgetViewX1;
                    if (viewX1 != null) {
                        viewX1.performUpdate();
                    }

                    // 4x2 Music Widget
                    MusicWidgetView4x2 viewX2 = mMusicWidgetViewX2;
                    if (viewX2 != null) {
                        viewX2.performUpdate();
                    }
                }
                break;

                // Album-art codes redraw only the artwork path of one view instead of running its
                // full update.
                case MusicWidgetUpdater.MSG_ALBUM_ART_DECODED_4x1: {
                    MusicWidgetView4x1 viewX1 = mMusicWidgetViewX1;
                    if (viewX1 != null) {
                        viewX1.performUpdateForAlbumImage();
                    }
                }
                break;

                case MusicWidgetUpdater.MSG_ALBUM_ART_DECODED_4x2: {
                    MusicWidgetView4x2 viewX2 = mMusicWidgetViewX2;
                    if (viewX2 != null) {
                        viewX2.performUpdateForAlbumImage();
                    }
                }
                break;

                default: {
                    //do nothing
                }
                break;
            } // switch
        }   // handleMessage
    } // class MusicWidgetViewUpdater

    public Looper getLooper() {
        ELog.d("mLooper = " + mLooper);
        return mLooper;
    } // getLooper

    /**
     * Body of the worker thread: prepares a looper, publishes it under mLock and wakes the waiting
     * constructor, then loops until quit() stops the looper, after which run() returns.
     */
    @Override
    public void run() {

        synchronized (mLock) {
            Looper.prepare();
            mLooper = Looper.myLooper();
            mLock.notifyAll();
        }
        Looper.loop();
        ELog.i();
    } // run Music Widget Updater

    /**
     * Teardown order: stop the broadcast and observer sources first so no new messages arrive,
     * release the view singletons, drop anything already queued, then quit the looper so the
     * worker thread ends.
     */
    public void quit() {

        ELog.i();
        mContext.unregisterReceiver(mIntentReceiver);

        if (mAdptiveTextColorObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(mAdptiveTextColorObserver);
        }
        if (mMusicWidgetViewX1 != null) {
            MusicWidgetView4x1.clearMusicWidgetView4x1();
            mMusicWidgetViewX1 = null;
        }
        if (mMusicWidgetViewX2 != null) {
            MusicWidgetView4x2.clearMusicWidgetView4x2();
            mMusicWidgetViewX2 = null;
        }

        // A null token removes every pending message and callback of this handler, so no queued
        // update runs after the views are cleared.
        mMusicWidgetViewUpdater.removeCallbacksAndMessages(null);

        mLooper.quit();
    }

    /**
     * Public trigger for a full refresh of both views, handled on the worker thread.
     */
    public void requestViewUpdate() {
        mMusicWidgetViewUpdater.sendEmptyMessage(MSG_VIEW_UPDATE);
    }

    private void onRegisterReceiver(Context context) {

        ELog.i();

        IntentFilter filter = new IntentFilter();
        // Theme, locale, theme-package and cover-wallpaper actions; every action except the cover
        // wallpaper forces a full refresh in onReceive.
        filter.addAction("android.settings.action.WIDGET_THEMA_UPDATE");
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        filter.addAction("com.lge.android.intent.action.THEME_PACKAGE_CHANGED");
        filter.addAction("com.lge.secondlauncher.action.COVER_WALLPAPER_CHANGED");
        // With a null permission and a null scheduler, onReceive runs on the main thread of the
        // process, so it only posts messages and does no drawing itself.
        context.registerReceiver(mIntentReceiver, filter, null, null);

        registerAdpativeTextColorObserver(context);
    }

    private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent == null) return;

            String action = intent.getAction();

            ELog.d("intentReceiver onReceive() action::" + action);

            // A cover wallpaper change refreshes only the 4x1 view, and only when
            // updateAdaptiveThemeForCoverHome reports a change.
            if ("com.lge.secondlauncher.action.COVER_WALLPAPER_CHANGED".equals(action)) {

                if (AdaptiveTheme.updateAdaptiveThemeForCoverHome(context)) {

                    if (mMusicWidgetViewX1 != null) {
                        mMusicWidgetViewUpdater.sendEmptyMessage(MusicWidgetUpdater.MSG_VIEW_UPDATE_4X1_VIEW);
                    }
                }
            } else {
                mMusicWidgetViewUpdater.sendEmptyMessage(MusicWidgetUpdater.MSG_VIEW_UPDATE);
            }
        }
    };

    /**
     * A change in the theme asset sequence or in orientation each queues a 4x1 refresh; when both
     * change in the same call, two messages are queued.
     */
    public void onConfigurationChanged(Configuration newConfig) {

        int newThemeAssetSeq = newConfig.assetsSeq;

        ELog.d("onConfigurationChanged() newThemeAssetSeq = " + newThemeAssetSeq);

        if (mThemeAssetSeq != newThemeAssetSeq) {

            mThemeAssetSeq = newThemeAssetSeq;

            if (mMusicWidgetViewX1 != null) {
                mMusicWidgetViewUpdater.sendEmptyMessage(MusicWidgetUpdater.MSG_VIEW_UPDATE_4X1_VIEW);
            }
        }

        if (mOrientation != newConfig.orientation) {

            mOrientation = newConfig.orientation;

            if (mMusicWidgetViewX1 != null) {
                mMusicWidgetViewUpdater.sendEmptyMessage(MusicWidgetUpdater.MSG_VIEW_UPDATE_4X1_VIEW);
            }
        }
    }

    /**
     * The observer's Handler takes the looper of the thread that calls this method, which is the
     * constructor's thread, so that thread needs a looper and onChange runs on it.
     */
    private void registerAdpativeTextColorObserver(final Context context) {

        ContentResolver contentResolver = context.getContentResolver();

        mAdptiveTextColorObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                // Re-reads the adaptive theme and refreshes the 4x1 view only when
                // updateAdaptiveTheme returns true.
                if (AdaptiveTheme.updateAdaptiveTheme(context)) {
                    if (mMusicWidgetViewX1 != null) {
                        mMusicWidgetViewUpdater.sendEmptyMessage(MusicWidgetUpdater.MSG_VIEW_UPDATE_4X1_VIEW);
                    }
                }
            }
        };

        // Observed path under the adaptive theme authority; it is registered with descendants, so
        // changes below this path are reported as well.
        Uri adaptiveTColorUri = Uri.withAppendedPath(AdaptiveTheme.CONTENT_URI, "adaptiveTextColor");
        // register only when the adaptive UI content provider exists
        if (MusicUtils.hasContentProvider(context, adaptiveTColorUri.getAuthority())) {
            contentResolver.registerContentObserver(adaptiveTColorUri, true, mAdptiveTextColorObserver);
        }
    }

    /**
     * Sends a window-state-changed accessibility event whose text is providerName, but only while
     * accessibility is enabled; it follows the favorite, shuffle and repeat presses.
     */
    private void talkbackCurrentValue(Context context, String providerName ) {
        AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        AccessibilityEvent tailBaseEvent = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        if (accessibilityManager.isEnabled() && tailBaseEvent != null) {
            tailBaseEvent.getText().add(providerName);
            accessibilityManager.sendAccessibilityEvent(tailBaseEvent);
        }
    }

    /**
     * Dispatches one widget command string. Playback commands check that the controller is
     * non-null and catch and log any exception it throws; unknown commands do nothing beyond the
     * view initialisation.
     */
    public void performCommand(String command, String providerName, int[] widgetIds) {

        ELog.d("performCommand() command = " + command);

        initializeWidgetView(mContext);

        if ("com.lge.music.appwidget.musicservicecommand.playback_viewer".equals(command)) {

            // Opens the browser activity with the sliding player expanded; CLEAR_TOP with
            // SINGLE_TOP reuses an existing instance at the top of its task instead of stacking a
            // new copy.
            Intent intent = new Intent(mContext, MusicBrowserActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("expandSlidingPlayer", true);
            mContext.startActivity(intent);
            LDBLogHelper.sendLog(mContext, "Music_Widget", "GotoPlayer");

        } else if ("com.lge.music.appwidget.musicservicecommand.press_favorite".equals(command)) {

            if (mIMediaPlaybackServiceController != null) {
                try {
                    mIMediaPlaybackServiceController.setFavoriteValue();
                    talkbackCurrentValue(mContext,providerName);
                    LDBLogHelper.sendLog(mContext, "Music_Widget", "FavoriteButton");
                } catch (Exception e) {
                    ELog.e(e.toString());
                }
            }

        } else if ("com.lge.music.appwidget.musicservicecommand.shuffle".equals(command)) {

            if (mIMediaPlaybackServiceController != null) {
                try {
                    // Toggles between shuffle modes 1 and 0: a current value of 1 becomes 0, and
                    // any other value becomes 1.
                    if (mIMediaPlaybackServiceController.getShuffleMode() == 1) {
                        mIMediaPlaybackServiceController.setShuffleMode(0);
                    } else {
                        mIMediaPlaybackServiceController.setShuffleMode(1);
                    }
                    talkbackCurrentValue(mContext,providerName);
                    LDBLogHelper.sendLog(mContext, "Music_Widget", "ShuffleButton");
                } catch (Exception e) {
                    ELog.e(e.toString());
                }
            }

        } else if ("com.lge.music.appwidget.musicservicecommand.repeat".equals(command)) {

            if (mIMediaPlaybackServiceController != null) {
                try {
                    // cycles 0 -> 2 -> 1 -> 0
                    if (mIMediaPlaybackServiceController.getRepeatMode() == 0) {
                        mIMediaPlaybackServiceController.setRepeatMode(2);
                    } else if (mIMediaPlaybackServiceController.getRepeatMode() == 2) {
                        mIMediaPlaybackServiceController.setRepeatMode(1);
                    } else {
                        // Any repeat mode other than 0 or 2 falls back to 0 here, which closes the
                        // cycle.
                        mIMediaPlaybackServiceController.setRepeatMode(0);
                    }
                    talkbackCurrentValue(mContext,providerName);
                    LDBLogHelper.sendLog(mContext, "Music_Widget", "RepeatButton");
                } catch (Exception e) {
                    ELog.e(e.toString());
                }
            }

        } else if ("com.lge.music.appwidget.musicservicecommand.toggle".equals(command)) {

            if (mIMediaPlaybackServiceController != null) {
                try {
                    // Play/pause toggle based on the controller's state at the moment of the
                    // press; no accessibility event is sent for this button.
                    boolean isPlaying = mIMediaPlaybackServiceController.isPlaying();

                    ELog.d("isPlaying = " + isPlaying);

                    if (isPlaying) {
                        mIMediaPlaybackServiceController.pause(true);
                    } else {
                        mIMediaPlaybackServiceController.playAll();
                    }
                    LDBLogHelper.sendLog(mContext, "Music_Widget", "PlayPauseButton");
                } catch (Exception e) {
                    ELog.e(e.toString());
                }
            }

        } else if ("com.lge.music.appwidget.musicservicecommand.next".equals(command)) {

            if (mIMediaPlaybackServiceController != null) {
                try {
                    mIMediaPlaybackServiceController.next(false, false);
                    LDBLogHelper.sendLog(mContext, "Music_Widget", "NextButton");
                } catch (Exception e) {
                    ELog.e(e.toString());
                }
            }

        } else if ("com.lge.music.appwidget.musicservicecommand.previous".equals(command)) {

            if (mIMediaPlaybackServiceController != null) {
                try {
                    long position = mIMediaPlaybackServiceController.position();
                    ELog.d("position = " + position);

                    // Previous: a position value below 3000 moves to the previous track, and 3000
                    // or more restarts the current one; for example, 5000 leads to seek(0) and
                    // then play().
                    if (position < 3000) {
                        mIMediaPlaybackServiceController.prev(false);
                    } else {
                        mIMediaPlaybackServiceController.seek(0);
                        mIMediaPlaybackServiceController.play();
                    }

                    LDBLogHelper.sendLog(mContext, "Music_Widget", "PrevButton");
                } catch (Exception e) {
                    ELog.e(e.toString());
                }
            }

        }  else if ("com.lge.music.appwidget.musicservicecommand.smartbulletin_update".equals(command)) {

            // Runs only while the 4x2 view exists: it adds or removes the ongoing notification
            // according to the play state, then replaces any queued 4x2 refresh with a single new
            // one.
            if (mMusicWidgetViewX2 != null) {
                boolean isPlaying = mIMediaPlaybackServiceController.isPlaying();

                if (isPlaying) {
                    mMusicWidgetViewX2.sendSbAddOngoingNotiIntent(mContext);
                } else {
                    mMusicWidgetViewX2.sendSbRemoveOngoingNotiIntent(mContext);
                }
                mMusicWidgetViewUpdater.removeMessages(MSG_VIEW_UPDATE_4X2_VIEW);
                mMusicWidgetViewUpdater.sendEmptyMessage(MSG_VIEW_UPDATE_4X2_VIEW);
            }

        } else if ("com.lge.music.appwidget.musicservicecommand.appwidget_disabled".equals(command)) {

            // Disabling a provider releases only that size's view singleton; other provider names
            // change nothing.
            if ("com.lge.music.appwidget.widget.MusicAppWidgetProvider4x1".equals(providerName)) {

                if (mMusicWidgetViewX1 != null) {
                    MusicWidgetView4x1.clearMusicWidgetView4x1();
                    mMusicWidgetViewX1 = null;
                }

            } else if ("com.lge.music.appwidget.widget.MusicAppWidgetProvider4x2".equals(providerName)) {

                if (mMusicWidgetViewX2 != null) {
                    MusicWidgetView4x2.clearMusicWidgetView4x2();
                    mMusicWidgetViewX2 = null;
                }
            }

        } else if ("com.lge.music.appwidget.musicservicecommand.appwidget_update".equals(command)) {

            // On dual-display devices, the 4x1 widget ids are stored against the currently focused
            // display before the view rebuilds its id map from the stored values.
            if (mIsDualDisplayModel) {
                if ("com.lge.music.appwidget.widget.MusicAppWidgetProvider4x1".equals(providerName)) {

                    if (mMusicWidgetViewX1 != null) {
                        PreferenceUtils.updateMusicWidgetDisplayId(mContext, widgetIds, MusicUtils.getCurrentFocusDisplayId());
                        mMusicWidgetViewX1.updateWidgetIdsMap(mContext);
                    }
                }
            }

            // Removing first keeps at most one full-refresh message queued, so a burst of updates
            // produces one redraw.
            mMusicWidgetViewUpdater.removeMessages(MSG_VIEW_UPDATE);
            mMusicWidgetViewUpdater.sendEmptyMessage(MSG_VIEW_UPDATE);

        } else if ("com.lge.music.appwidget.musicservicecommand.appwidget_delete".equals(command)) {

            if (mIsDualDisplayModel) {
                if ("com.lge.music.appwidget.widget.MusicAppWidgetProvider4x1".equals(providerName)) {

                    if (mMusicWidgetViewX1 != null) {
                        // Deleted ids lose their stored display mapping, then the view rebuilds
                        // its id map without them.
                        PreferenceUtils.deleteMusicWidgetDisplayId(mContext, widgetIds);
                        mMusicWidgetViewX1.updateWidgetIdsMap(mContext);
                    }
                }
            }

            mMusicWidgetViewUpdater.removeMessages(MSG_VIEW_UPDATE);
            mMusicWidgetViewUpdater.sendEmptyMessage(MSG_VIEW_UPDATE);
        }
    }
} // MusicWidgetUpdater
