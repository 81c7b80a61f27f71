/*
 * Registers a media-store audio item as a custom ringtone on a background thread and then reports
 * the result to an optional listener. The constructor captures the audio id and builds a
 * RingtoneManager. doInBackground ignores its uri arguments and builds the item uri from mAudioId.
 * onPostExecute logs the outcome and forwards the result, which is null when registration failed.
 */
package com.lge.music.data.ringtone;

import android.content.ContentUris;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.lge.music.util.ELog;

import java.util.concurrent.RejectedExecutionException;

public class RingtoneCopyAsyncTask extends AsyncTask<Uri, Void, Uri>{
    
    long mAudioId;
    
    OnCopyCompletedListener mOnCopyCompletedListener;
    
    RingtoneManager mRingtoneManager;


    public RingtoneCopyAsyncTask(Context context, long audio, OnCopyCompletedListener onCopyCompletedListener) {    
        mAudioId = audio;

        mRingtoneManager = new RingtoneManager(context);

        mOnCopyCompletedListener = onCopyCompletedListener;
    }

    @Override
    protected Uri doInBackground(Uri... uris) {

        try {
            // Register the audio item as a custom ringtone and return its new uri.
            Uri ringUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mAudioId);
            ELog.d("ringUri = " + ringUri.toString());
            
            return mRingtoneManager.addCustomExternalRingtone(ringUri, RingtoneManager.TYPE_RINGTONE);
        }
        catch(Exception e) {
            ELog.e("Unable to add new ringtone" + e.toString());
            return null;
        }
    }

    @Override
    protected void onPostExecute(Uri result) {
        super.onPostExecute(result);
        
        if (result == null) {
            ELog.e("Copy failed.");
        } else {
            ELog.d("new uri = " + result.toString());
        }
        // The listener is optional, and without one the result is only logged.
        if (mOnCopyCompletedListener != null) {
            mOnCopyCompletedListener.onCopyCompleted(result);
        }
    }
    
    @Override
    protected void onCancelled(Uri result) {
        try {
            super.onCancelled(result);
        } catch (RejectedExecutionException e) {
            ELog.e(e.toString());
        }
    }
}
