/*
 * Loads album art for one track on a background thread and passes it to the playback controller,
 * updating the metadata and, when the flag is set, the notification. The constructor fixes the
 * context, the controller and the notification flag. Only the first argument given to execute is
 * read.
 */
package com.lge.music.playback;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.lge.music.playback.model.TrackInfo;
import com.lge.music.util.AlbumartUtils;
import com.lge.music.util.ELog;
import com.lge.music.util.MusicUtils;

import java.util.concurrent.RejectedExecutionException;

public class AlbumArtAsyncTask extends AsyncTask<TrackInfo, Void, Void> implements MusicUtils.Defs {

    private Context mContext;
    private IMediaPlaybackServiceController mIMediaPlaybackController;

    private boolean mIsUpdateNotification;

    public AlbumArtAsyncTask(Context context, IMediaPlaybackServiceController IMediaPlaybackServiceController, boolean isUpdateNotification) {
        mContext = context;
        mIMediaPlaybackController = IMediaPlaybackServiceController;
        mIsUpdateNotification = isUpdateNotification;
    }

    @Override
    protected Void doInBackground(TrackInfo... params) {

        TrackInfo trackInfo  = params[0];

        // A null track returns before the controller is touched, so neither update happens.
        if (trackInfo == null) {
            ELog.d("trackInfo is null.");
            return null;
        }

        try {
            int playType = mIMediaPlaybackController.getPlayType();

            long albumId = trackInfo.getAlbumId();
            Bitmap bitmap = null;

            // Only play type 900 loads the album's own artwork
            if (playType == 900) {
                bitmap = AlbumartUtils.getPlayerArtwork(mContext, albumId);
                // Falls back to the default artwork when the album yields none.
                if (bitmap == null) {
                    bitmap = AlbumartUtils.getDefaultArtwork(mContext);
                }
            } else {
                bitmap = AlbumartUtils.getDefaultArtwork(mContext);
            }

            ELog.d("bitmap = " + bitmap);

            // The notification is updated before the metadata, both with the same bitmap.
            if (mIsUpdateNotification) {
                mIMediaPlaybackController.updateNotificationInfo(bitmap);
            }

            mIMediaPlaybackController.updateMetaData(trackInfo, bitmap);
        } catch (OutOfMemoryError oome) {
            ELog.e(oome.toString());
            MusicUtils.clearAllCachedData();
        }

        return null;
    }

    @Override
    protected void onCancelled(Void result) {
        // Only logs a RejectedExecutionException raised through the superclass cancellation path
        // instead of letting it propagate.
        try {
            super.onCancelled(result);
        } catch (RejectedExecutionException e) {
            ELog.e(e.toString());
        }
    }
}
