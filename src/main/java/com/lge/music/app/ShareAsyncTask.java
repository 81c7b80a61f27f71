/*
 * Turns an array of audio ids into content URIs on a background thread and skips any id that the
 * DRM check flags. A non-cancelable spinner dialog shows from onPreExecute until onPostExecute.
 * The result then goes to the Context passed to the constructor, which must implement
 * OnShareListener. A null or empty id array gives a null result rather than an empty list.
 */
package com.lge.music.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.lge.music.R;
import com.lge.music.util.DrmUtils;
import com.lge.music.util.ELog;

import java.util.ArrayList;

public class ShareAsyncTask extends AsyncTask<long[], Void, ArrayList<Uri>> {

    private Context mContext;
    private ProgressDialog mProgressDialog;
    private long[] mAudioIds;

    /**
     * Callback the host context must implement; it receives the collected URIs, or null when there
     * were no ids.
     */
    public interface OnShareListener {
        public void onSelected(ArrayList<Uri> uriArrayList);
    }
		
    public ShareAsyncTask(Context context) {
        mContext = context;
    }
	
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is built from the constructor's context, so that context must be able to show
        // a window, such as an Activity.
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(mContext.getString(R.string.sp_music_on_caculate_NORMAL));
        mProgressDialog.setTitle(mContext.getString(R.string.sp_music_on_caculate_NORMAL));
        mProgressDialog.show();		
    }

    @Override
    protected ArrayList<Uri> doInBackground(long[]... longArrays) {
        // Only the first array passed to execute() is used; any further arrays are ignored.
        mAudioIds = longArrays[0];
        if (mAudioIds == null) {
            ELog.w("mAudioIds is null.");
            return null;
        }
        int trackSize = mAudioIds.length;
        ELog.d("trackSize = " + trackSize);
        if (trackSize <= 0) {
            ELog.w("trackList is empty.");
            return null;
        }
        ArrayList<Uri> tracksShareFiles = new ArrayList<Uri>();
        try {
            for (int i = 0 ; i < trackSize ; i++) {
                long audioId = mAudioIds[i];
                // When this check returns true, the track is only logged and left out of the share
                // list.
                boolean toastDrm = DrmUtils.isShowToastDrmCheck(mContext, 14, audioId, false);
                if (toastDrm) {
                    ELog.d("audioId = " + audioId + " is DRM file.");
                } else {
                    // Builds the item URI by appending the id, e.g. id 42 gives
                    // EXTERNAL_CONTENT_URI followed by "/42".
                    tracksShareFiles.add(Uri.parse(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/" + audioId));
                }
            }
        } catch (Exception e) {
            // keep the tracks collected so far
            ELog.e(e.toString());
        }
        return tracksShareFiles;
    }

    @Override
    protected void onPostExecute(ArrayList<Uri> result) {
        super.onPostExecute(result);
        // The dialog is dismissed before the listener runs, so the listener can start other UI
        // without the spinner in front.
        mProgressDialog.dismiss();
        ((ShareAsyncTask.OnShareListener) mContext).onSelected(result);
    }
}
