/*
 * Loads album art and hi-fi details for one track off the main thread. It then fills a cover-flow
 * holder's art, hi-fi badge and Cnas icon on the main thread. The holder is held only weakly, and
 * the results pass from doInBackground to onPostExecute in a small CoverFlowItem.
 */
package com.lge.music.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;

import com.lge.music.data.hifi.HifiInfo;
import com.lge.music.playback.model.TrackInfo;
import com.lge.music.util.AlbumartUtils;
import com.lge.music.util.ELog;
import com.lge.music.util.HifiUtils;
import com.lge.music.util.MusicUtils;

import java.lang.ref.WeakReference;

public class CoverFlowAsyncTask extends AsyncTask<TrackInfo, Void, CoverFlowAsyncTask.CoverFlowItem>
        implements MusicUtils.Defs {

    private Context mContext;
    /**
     * Weak, so a pending task does not keep a discarded holder alive.
     */
    private WeakReference<CoverFlowAdapter.CoverFlowViewHolder> mWeakReference;
    /**
     * Adapter position, stored on the art view as its tag when the result is applied.
     */
    private int mPosition;
    private int mPlayType;

    public CoverFlowAsyncTask(Context context, CoverFlowAdapter.CoverFlowViewHolder holder, int type,
            int position) {
        this.mContext = context;
        mWeakReference = new WeakReference<>(holder);
        mPlayType = type;
        mPosition = position;
    }

    @Override
    protected CoverFlowItem doInBackground(TrackInfo... params) {
        TrackInfo trackInfo = params[0];
        if (trackInfo == null) {
            return null;
        }
        long audioId = trackInfo.getAudioId();
        long albumId = trackInfo.getAlbumId();
        // Cached art is tried first. Otherwise the full artwork is loaded by audio and album id.
        Bitmap albumArt = AlbumartUtils.getCachedPlayerArtwork(mContext, albumId);
        if (albumArt == null) {
            albumArt = AlbumartUtils.getArtwork(mContext, audioId, albumId, true);
        }
        HifiInfo hifiInfo;
        // -1: hifi type not yet checked, 0: not hifi
        if (trackInfo.getHifiType() == -1) {
            // A successful lookup saves the value on the TrackInfo. A stored 0 then skips the
            // lookup next time, while a positive value is looked up again for its full details. A
            // null result leaves the type at -1 and the badge hidden.
            hifiInfo = HifiUtils.getHifiInfo(trackInfo.getAudioPath());
            if (hifiInfo != null) {
                //set hifi type for playing item
                trackInfo.setHifiType(hifiInfo.getHifiValue());
            }
        } else if (trackInfo.getHifiType() == 0) {
            // A known non-hi-fi track gets a value-0 placeholder instead of a file lookup, which
            // keeps the badge hidden.
            hifiInfo = new HifiInfo(trackInfo.getHifiType(), 0, 0);
        } else {
            hifiInfo = HifiUtils.getHifiInfo(trackInfo.getAudioPath());
        }
        boolean isCnas = trackInfo.isCnasContent();
        CoverFlowItem coverFlowItem = new CoverFlowItem();
        coverFlowItem.mAlbumArt = albumArt;
        coverFlowItem.mHiFiInfo = hifiInfo;
        coverFlowItem.mIsCnas = isCnas;
        return coverFlowItem;
    }

    @Override
    protected void onPostExecute(CoverFlowItem coverFlowItem) {
        super.onPostExecute(coverFlowItem);
        CoverFlowAdapter.CoverFlowViewHolder holder = mWeakReference.get();
        // The holder may have been collected while the task ran; then there is nothing to update.
        if (holder == null) {
            ELog.w("holder is null.");
            return;
        }
        // doInBackground returns null for a null track; then nothing is updated.
        if (coverFlowItem == null) {
            return;
        }
        Bitmap albumArt = coverFlowItem.mAlbumArt;
        HifiInfo hifiInfo = coverFlowItem.mHiFiInfo;
        boolean isCnas = coverFlowItem.mIsCnas;
        holder.mAlbumArtImageView.setImageBitmap(albumArt);
        holder.mAlbumArtImageView.setTag(mPosition);
        boolean isInMultiWindowMode = ((Activity) mContext).isInMultiWindowMode();
        int displayId = MusicUtils.getCurrentDisplayId(mContext);
        boolean isDeXMode = displayId == 4;
        // In multi-window mode, or on display id 4, only logging happens. Both badges then stay
        // hidden, as onBindViewHolder left them.
        if (isInMultiWindowMode || isDeXMode) {
            ELog.d("isInMultiWindowMode =" + isInMultiWindowMode);
            ELog.d("currentDisplayId =" + displayId);
        } else {
            boolean isPortrait = mContext.getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_PORTRAIT;
            // The hi-fi badge appears only in portrait, for play type 900 and a positive hi-fi
            // value. Values below 201 hide the MQA indicator. Example: 150 shows the icon and text
            // without MQA, while 201 also shows MQA.
            if (isPortrait && mPlayType == 900
                    && hifiInfo != null && hifiInfo.getHifiValue() > 0) {
                holder.mHiFiIcon.setImageDrawable(
                        HifiUtils.getHifiIconForPlayer(mContext, hifiInfo.getHifiValue()));
                if (hifiInfo.getHifiValue() < 201) {
                    holder.mMQAIndicator.setVisibility(View.GONE);
                } else {
                    holder.mMQAIndicator
                            .setImageDrawable(
                                    HifiUtils.getMQAIndicator(mContext, hifiInfo.getHifiValue()));
                    holder.mMQAIndicator.setVisibility(View.VISIBLE);
                }
                holder.mHiFiInfo.setText(HifiUtils.getHifiTextForPlayer(mContext, hifiInfo));
                holder.mHiFiLayout.setVisibility(View.VISIBLE);
            } else {
                holder.mHiFiLayout.setVisibility(View.GONE);
            }

            // Like the hi-fi badge, the Cnas icon appears only in portrait.
            if (isPortrait && isCnas) {
                holder.mCnasIcon.setVisibility(View.VISIBLE);
            } else {
                holder.mCnasIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Carries the background results to onPostExecute. mHiFiInfo may be null when the lookup found
     * nothing.
     */
    class CoverFlowItem {
        Bitmap mAlbumArt;
        HifiInfo mHiFiInfo;
        boolean mIsCnas;
    }
}
