/*
 * Runs a one-shot background thread that fetches artwork for an audio and album id through the
 * playback service controller and passes the bitmap to an IAlbumImageUpdater callback. While the
 * thread is running, setNextUpdateInfo can queue newer ids. The loop then fetches again, so only
 * the latest request's bitmap is delivered, and the default artwork stands in when none is found.
 */
package com.lge.music.appwidget.widget.helper;

import android.content.Context;
import android.graphics.Bitmap;

import com.lge.music.playback.IMediaPlaybackServiceController;
import com.lge.music.util.ELog;

public class AlbumImageUpdater extends Thread {

	/**
	 * Set under mObject by setNextUpdateInfo and cleared by run when it takes the pending ids; it
	 * is volatile because the loop condition reads it outside the lock.
	 */
	private volatile boolean mNextUpdate = false;
	private long mAlbumId;
	private long mAudioId;
	private long mNextAlbumId;
	private long mNextAudioId;
	private Object mObject = new Object();

	private Context mContext;
	private IAlbumImageUpdater mAlbumImageUpdater;
	private IMediaPlaybackServiceController mIMediaPlaybackServiceController;

	public AlbumImageUpdater(Context context,
			IMediaPlaybackServiceController mediaPlaybackServiceController,
			IAlbumImageUpdater albumImageUpdater, long albumId, long audioId) {
		mContext = context;
		mIMediaPlaybackServiceController = mediaPlaybackServiceController;
		mAlbumImageUpdater = albumImageUpdater;
		mAlbumId = albumId;
		mAudioId = audioId;

		mNextUpdate = false;
		// -1 means no pending request; these are read only after mNextUpdate has been set.
		mNextAlbumId = -1;
		mNextAudioId = -1;

	}

	public void setNextUpdateInfo(long nextAlbumId,
			long nextAudioId) {
		synchronized (mObject) {
			mNextAlbumId = nextAlbumId;
			mNextAudioId = nextAudioId;
			mNextUpdate = true;
		}
	}

	@Override
	public void run() {
		try {
			super.run();

			ELog.i("[AlbumImageUpdaterThread] Start");
			Bitmap bitmap = null;

			do {

				// Taking the ids and clearing the flag under one lock means a request that arrives
				// during the fetch below sets the flag again and forces another pass.
				synchronized (mObject) {
					if (mNextUpdate) {
						ELog.i("[AlbumImageUpdaterThread] mNextUpdate :"
								+ mNextUpdate);
						ELog.i("[AlbumImageUpdaterThread] mNextAlbumId :"
								+ mNextAlbumId);
						ELog.i("[AlbumImageUpdaterThread] NextAudioId :"
								+ mNextAudioId);
						mAlbumId = mNextAlbumId;
						mAudioId = mNextAudioId;
						mNextUpdate = false;
					}
				}

				ELog.i("[AlbumImageUpdaterThread] mAudioId : " + mAudioId
						+ ", mAlbumId : " + mAlbumId);

				bitmap = mIMediaPlaybackServiceController.getArtWorkForWidget(
						mAudioId, mAlbumId, false);

				ELog.i("[AlbumImageUpdaterThread] bitmap = " + bitmap);

				if (bitmap == null) {
					bitmap = ArtWork.getDefaultArtwork(mContext, true, -1);
					mAlbumId = -1;
				}

			} while (mNextUpdate);

			ELog.d("[AlbumImageUpdaterThread] bitmap = " + bitmap);
			if (bitmap != null) {
				mAlbumImageUpdater.updateAlbumImage(bitmap);
			}

			ELog.i("[AlbumImageUpdaterThread] End");
		} catch (Exception e) {
			ELog.e(e.toString());
		}
	}

}
