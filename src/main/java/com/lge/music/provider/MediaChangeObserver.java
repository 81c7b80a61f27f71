/*
 * Turns content change notifications into a stream of audio ids. Each change whose URI ends in a
 * numeric segment pushes that id, as a Long, to the emitter given at construction.
 */
package com.lge.music.provider;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.lge.music.util.ELog;

import io.reactivex.rxjava3.core.ObservableEmitter;

class MediaChangeObserver extends ContentObserver {
    private static final String TAG = "Music_DB";

    MusicDatabaseSyncJobService service;
    ObservableEmitter subscriber;

    MediaChangeObserver(MusicDatabaseSyncJobService service, Handler handler, ObservableEmitter subscriber) {
        super(handler);
        this.service = service;
        this.subscriber = subscriber;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        ELog.d(TAG, "uri = " +uri);
        if (uri != null) {
            String id = uri.getLastPathSegment();
            try {
                // A URI such as audio/media/42 emits 42, while a null or non-numeric last segment
                // such as "media" throws NumberFormatException, which is logged and emits nothing.
                Long audioID = Long.parseLong(id);
                subscriber.onNext(audioID);
            } catch (NumberFormatException e) {
                ELog.d(e.toString());
            }
        }
    }
}
