/*
 * Clears an AlbumartLoader's cached data when a specific broadcast arrives.
 */
package com.lge.music.data.albumart.loader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lge.music.util.ELog;

public class CachedDataClearReceiver extends BroadcastReceiver {
    private AlbumartLoader mAlbumartLoader;

    /**
     * With no no-argument constructor, it can only be registered at runtime, not declared in the
     * manifest.
     */
    public CachedDataClearReceiver(AlbumartLoader albumartLoader) {
        mAlbumartLoader = albumartLoader;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Any other action is ignored.
        if ("com.lge.music.intent.action.CLEAR_ALBUMART_LOADER_CACHED_DATA".equals(action)) {
            ELog.d("Received broadcast CLEAR_ALBUMART_LOADER_CACHED_DATA");
            mAlbumartLoader.clearCachedData();
        }
    }
}
