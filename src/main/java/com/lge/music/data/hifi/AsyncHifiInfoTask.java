/*
 * Looks up hi-fi details for one track on a background thread and hands them to a listener.
 * doInBackground fills in the track's hi-fi value and file path when the caller did not give them.
 * It then reads bit depth and sampling rate from the file with one of two platform readers.
 * onPostExecute passes the resulting HifiInfo, or null when the track is skipped, to
 * OnHifiInfoListener.
 */
package com.lge.music.data.hifi;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import com.lge.music.util.ELog;
import com.lge.music.util.HifiUtils;
import com.lge.music.util.MusicUtils;

import java.util.concurrent.RejectedExecutionException;

public class AsyncHifiInfoTask extends AsyncTask<Void, Void, HifiInfo> {

    private OnHifiInfoListener mOnHifiInfoListener;
    private Context mContext;

    /**
     * -1 and null mark values the caller did not supply. mAudioId must be above zero for any
     * lookup to run, and doInBackground overwrites mHifiValue and mFilePath when they were left
     * unset.
     */
    private long mAudioId = -1;
    private int mHifiValue = -1;
    private String mFilePath = null;

    public AsyncHifiInfoTask(Context context, long audioId, OnHifiInfoListener onHifiInfoListener) {
        mContext = context;
        mAudioId = audioId;
        mOnHifiInfoListener = onHifiInfoListener;
    }

    public AsyncHifiInfoTask(Context context, long audioId, int hifiValue, String filePath, OnHifiInfoListener onHifiInfoListener) {
        mContext = context;
        mAudioId = audioId;
        mHifiValue = hifiValue;
        mFilePath = filePath;
        mOnHifiInfoListener = onHifiInfoListener;
    }

    @Override
    protected HifiInfo doInBackground(Void... params) {
        ELog.d();
        HifiInfo hifiInfo = null;
        MediaExtractor mediaExtractor = null;
        MediaFormat format = null;
        MediaMetadataRetriever metadata = null;
        int bitDepth = 0;
        int samplingRate = 0;

        if(mAudioId <= 0) {
            ELog.w("This file is invalid content.");
            return null;
        }

        // A negative value means unknown, so it is fetched for the track. A value of 0, whether
        // given or fetched, marks the track as not hi-fi and ends the task with null.
        if(mHifiValue < 0) {
            mHifiValue = HifiUtils.getHifiValue(mContext, mAudioId);
        }
        if(mHifiValue == 0) {
            ELog.w("This file is Not hifi content.");
            return null;
        }

        if(mFilePath == null) {
            mFilePath = MusicUtils.getFilePath(mContext, mAudioId);
        }
        ELog.d("filepath : " + mFilePath );

        // Values from 201 to 307 inclusive are read with MediaMetadataRetriever; every other
        // positive value goes through MediaExtractor.
        if(mHifiValue >= 201 && mHifiValue <= 307) {
            metadata = new MediaMetadataRetriever();
            try {
                metadata.setDataSource(mFilePath);
                // platform-specific metadata keys: 100 = bit depth, 110 = sampling rate
                bitDepth = Integer.parseInt(metadata.extractMetadata(100));
                samplingRate = Integer.parseInt(metadata.extractMetadata(110));
            } catch (Exception e) {
                ELog.e(e.toString());
            } finally {
                try { metadata.release(); } catch (java.io.IOException e) { ELog.e(e.toString()); }
            }
        } else {
            mediaExtractor = new MediaExtractor();
            try {
                mediaExtractor.setDataSource(mFilePath);

                // Only the first track is read, and both keys default to 0 when its format lacks
                // them.
                format = mediaExtractor.getTrackFormat(0);
                bitDepth = format.getInteger("real-sample-bits", 0);
                samplingRate = format.getInteger("real-sample-rate", 0);
            } catch (Exception e) {
                ELog.e(e.toString());
            } finally {
                mediaExtractor.release();
            }
        }
        hifiInfo = new HifiInfo(mHifiValue, bitDepth, samplingRate);
        ELog.d("hifiInfo = " + hifiInfo.toString());

        return hifiInfo;
    }

    @Override
    protected void onPostExecute(HifiInfo result) {
        if(mOnHifiInfoListener == null) {
            ELog.d("mOnLyricsListener is null.");
            return;
        }
        mOnHifiInfoListener.onUpdateHifiInfo(result);
    }

    @Override
    protected void onCancelled(HifiInfo result) {
        // A RejectedExecutionException from the superclass is logged and swallowed, so cancelling
        // the task does not throw.
        try {
            super.onCancelled(result);
        } catch (RejectedExecutionException e) {
            ELog.e(e.toString());
        }
    }

    public interface OnHifiInfoListener {
        void onUpdateHifiInfo(HifiInfo hifiInfo);
    }

}
