/*
 * Fetches lyrics for one track on a background thread and passes the text to OnLyricsListener on
 * the main thread. Only the first TrackInfo passed to the task is used. The listener receives
 * whatever MusicUtils.getLyrics returns, including null.
 */
package com.lge.music.data.lyrics;

import android.content.Context;
import android.os.AsyncTask;

import com.lge.music.playback.model.TrackInfo;
import com.lge.music.util.ELog;
import com.lge.music.util.MusicUtils;

import java.util.concurrent.RejectedExecutionException;

public class AsyncLyricsTask extends AsyncTask<TrackInfo, String, String> {

    private OnLyricsListener mOnLyricsListener;
    private Context mContext;

    public AsyncLyricsTask(Context context, OnLyricsListener onLyricsListener) {
        mContext = context;
        mOnLyricsListener = onLyricsListener;
    }

    @Override
    protected String doInBackground(TrackInfo... arg) {
        ELog.d();

        // The task must be started with at least one TrackInfo; starting it with none fails here
        // with an index error.
        TrackInfo trackInfo = arg[0];
        return MusicUtils.getLyrics(mContext, trackInfo);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        if(mOnLyricsListener == null) {
            ELog.d("mOnLyricsListener is null.");
            return;
        }
        mOnLyricsListener.onUpdateLyrics(result);
    }

    @Override
    protected void onCancelled(String result) {
        try {
            super.onCancelled(result);
        } catch (RejectedExecutionException e) {
            ELog.e(e.toString());
        }
    }

    public interface OnLyricsListener {
        void onUpdateLyrics(String lyrics);
    }
}
