/*
 * Base for folder-list delegates: it builds an album-art loader around the list's default artwork
 * and keeps a handler that moves focus onto the action bar once it is ready. Subclasses supply the
 * delete prompt text. The constructor registers a clear-cache receiver, so callers must later call
 * unregisterClearCachedDataReceiver to undo it.
 */
package com.lge.music.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.lge.music.data.albumart.loader.AlbumartLoader;
import com.lge.music.util.AlbumartUtils;
import com.lge.music.util.ELog;
import com.lge.music.util.MusicUtils;

import java.util.ArrayList;

public abstract class FolderBrowserDelegate {
    protected Activity mActivity;
    protected AlbumartLoader mAlbumartLoader;
    protected View mRootView;
    /**
     * Bound to the constructing thread's looper, and only message 0 is used. Each run retries
     * every 100 ms until the action bar's first touchable is a LinearLayout; any exception, such
     * as an empty touchables list, is logged and ends the retries.
     */
    protected Handler mActionBarFocusHandler = new Handler() {
        public void handleMessage(Message msg) {

            try {
                ArrayList<View> views = MusicUtils.getActionBarView(mActivity).getTouchables();
                if (views.get(0) instanceof LinearLayout) {
                    views.get(0).requestFocus();
                } else { //# action bar not ready yet, try again later.
                    // Dropping pending 0 messages first keeps at most one retry queued.
                    mActionBarFocusHandler.removeMessages(0);
                    mActionBarFocusHandler.sendEmptyMessageDelayed(0, 100);
                }
            } catch (Exception e) {
                ELog.w(e.toString());
            }
        }
    };


    public FolderBrowserDelegate(Activity activity, View rootView){
        mActivity = activity;
        mRootView = rootView;

        // The same default artwork is the loader's fallback image and, as a bitmap, its
        // placeholder while art is loading.
        BitmapDrawable defaultArtwork = AlbumartUtils.getDefaultArtworkForList(activity);
        Bitmap defaultArtworkBitmap = defaultArtwork.getBitmap();

        mAlbumartLoader = new AlbumartLoader(mActivity, defaultArtwork);
        mAlbumartLoader.addDefaultAlbumartCache();
        mAlbumartLoader.setLoadingImage(defaultArtworkBitmap);
        mAlbumartLoader.registerClearCachedDataReceiver();
    }

    public void removeActionBarHandlerMessage(){
        mActionBarFocusHandler.removeMessages(0);
    }

    public void setExitTasksEarly(boolean exitTaskEarly) {
        mAlbumartLoader.setExitTasksEarly(exitTaskEarly);
    }

    public abstract String getDeleteDescription(int deleteCount);

    public void unregisterClearCachedDataReceiver(){
        mAlbumartLoader.unregisterClearCachedDataReceiver();
    }
}
