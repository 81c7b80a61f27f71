package com.lge.music.cloudhub;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.lge.cloudhub.client.iface.ICloudHubClient;
import com.lge.cloudhub.iface.CloudHubError;
import com.lge.cloudhub.iface.CloudHubMediaStore;
import com.lge.cloudhub.util.FileUtil;
import com.lge.cloudhub.util.ThreadUtil;
import com.lge.music.data.thumbnail.AsyncCloudHubThumbnailInterface;
import com.lge.music.util.ELog;
import com.lge.music.util.MusicUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Finds the art of cloud albums for the album list. For an album it looks for the first member
 * track with a thumbnail: a thumbnail already on the device is reported at once, otherwise the
 * cloud hub is asked to fetch it and the track is reported when the file arrives. Reports go to
 * updateThumbNail(audioId, position); the listener reads the track's thumbnail_path.
 */
public class CloudHubThumbnailLoader {

    private final Context mContext;
    private final long mCloudCode;
    private AsyncCloudHubThumbnailInterface mInterface;
    private Handler mWorker;

    /** Album id to the member track whose thumbnail stands for the album. */
    private final HashMap<Long, Long> mAlbumThumbnails = new HashMap<>();
    /** Track id waiting for its thumbnail to the list position to report it at. */
    private final HashMap<Long, Integer> mPendingTracks = new HashMap<>();
    /** Albums already looked up, so a row bound again asks nothing twice. */
    private final HashMap<Long, Boolean> mLookedUp = new HashMap<>();

    private final ICloudHubClient.OnThumbnailListener mThumbnailListener =
            new ICloudHubClient.OnThumbnailListener() {
        @Override
        public void onThumbnailRequested(long requestId, CloudHubError error, List<Uri> uri, int success) {
        }

        @Override
        public void onThumbnailReceived(long requestId, CloudHubError error, Uri uri, String filePath,
                int progress) {
            if (uri == null || !FileUtil.exist(filePath)) {
                return;
            }
            long audioId;
            try {
                audioId = Long.parseLong(uri.getLastPathSegment());
            } catch (NumberFormatException e) {
                return;
            }
            Integer position;
            synchronized (mPendingTracks) {
                position = mPendingTracks.remove(audioId);
            }
            if (position != null) {
                report(audioId, position);
            }
        }

        @Override
        public void onThumbnailCanceled(long requestId, CloudHubError error, int canceled) {
        }
    };

    public CloudHubThumbnailLoader(Context context, long cloudCode) {
        mContext = context.getApplicationContext();
        mCloudCode = cloudCode;
    }

    public void setThumbNailLoaderInterface(AsyncCloudHubThumbnailInterface loaderInterface) {
        mInterface = loaderInterface;
    }

    /**
     * Asks for the art of one album shown at the given list position.
     */
    public void requestThumbNail(final long accountId, final long albumId, final int position) {
        Long known;
        synchronized (mAlbumThumbnails) {
            known = mAlbumThumbnails.get(albumId);
            if (known == null && mLookedUp.containsKey(albumId)) {
                return;
            }
            mLookedUp.put(albumId, Boolean.TRUE);
        }
        if (known != null) {
            report(known, position);
            return;
        }

        if (mWorker == null) {
            mWorker = ThreadUtil.createScheduler("CloudHub Thumbnail Loader");
        }
        mWorker.post(new Runnable() {
            @Override
            public void run() {
                lookUp(accountId, albumId, position);
            }
        });
    }

    private void lookUp(long accountId, long albumId, int position) {
        Cursor cursor = null;
        long audioId = -1;
        String path = null;
        try {
            cursor = MusicUtils.query(mContext,
                    CloudHubMediaStore.AlbumInfo.Members.getContentUri(accountId, albumId),
                    new String[] {"_id", "thumbnail_path"},
                    "thumbnail_path IS NOT NULL OR thumbnail_url IS NOT NULL", null, "_id");
            if (cursor != null && cursor.moveToFirst()) {
                audioId = cursor.getLong(0);
                path = cursor.getString(1);
            }
        } catch (Exception e) {
            ELog.w(e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (audioId < 0) {
            ELog.d("no thumbnail for album " + albumId + " of cloud " + mCloudCode);
            return;
        }

        synchronized (mAlbumThumbnails) {
            mAlbumThumbnails.put(albumId, audioId);
        }

        if (FileUtil.exist(path)) {
            report(audioId, position);
            return;
        }

        // Not on the device yet: the cloud hub downloads it and answers with thumbnail_receive.
        synchronized (mPendingTracks) {
            mPendingTracks.put(audioId, position);
        }
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(CloudHubMediaStore.Audio.getContentUri(accountId, audioId));
        try {
            CloudHubManager.getInstance(mContext, accountId).requestThumbnail(uris, mThumbnailListener);
        } catch (Exception e) {
            ELog.w(e.toString());
        }
    }

    private void report(long audioId, int position) {
        AsyncCloudHubThumbnailInterface callback = mInterface;
        if (callback != null) {
            callback.updateThumbNail(audioId, position);
        }
    }

    /**
     * Stops the worker and forgets every lookup; the loader can be used again afterwards.
     */
    public void clearCloudHubThumbnailLoader() {
        if (mWorker != null) {
            ThreadUtil.destoryScheduler(mWorker);
            mWorker = null;
        }
        synchronized (mAlbumThumbnails) {
            mAlbumThumbnails.clear();
            mLookedUp.clear();
        }
        synchronized (mPendingTracks) {
            mPendingTracks.clear();
        }
    }
}
