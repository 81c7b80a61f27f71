/*
 * Feeds a RecyclerView cover flow of album art for a list of tracks. It reports a near-endless
 * item count and wraps each position onto the list, so the flow can scroll around indefinitely.
 * Binding resets the badges, adjusts the layout for multi-window, the isDeXMode display and
 * right-to-left portrait, and sets a quick bitmap at once. It then starts a CoverFlowAsyncTask
 * that loads the final art and the hi-fi and Cnas badges into the same holder. Taps and long
 * presses on the art go to the OnPlayerAlbumArtListener, which must be set before the user touches
 * an item.
 */
package com.lge.music.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lge.music.R;
import com.lge.music.playback.model.TrackInfo;
import com.lge.music.ui.player.OnPlayerAlbumArtListener;
import com.lge.music.util.AlbumartUtils;
import com.lge.music.util.ELog;
import com.lge.music.util.MusicServiceHelper;
import com.lge.music.util.MusicUtils;

import java.util.List;
import java.util.concurrent.RejectedExecutionException;

public class CoverFlowAdapter extends RecyclerView.Adapter<CoverFlowAdapter.CoverFlowViewHolder>
        implements MusicUtils.Defs {

    private OnPlayerAlbumArtListener mOnPlayerAlbumArtListener;
    private Context mContext;
    private List<TrackInfo> mTrackList;
    /**
     * Play type handed to each CoverFlowAsyncTask, which shows the hi-fi badge only for one value.
     */
    private int mPlayType;

    public void setOnPlayerAlbumArtListener(OnPlayerAlbumArtListener listener) {
        this.mOnPlayerAlbumArtListener = listener;
    }

    /**
     * The context must be an Activity, because binding casts it to check multi-window mode.
     */
    public CoverFlowAdapter(Context context, List<TrackInfo> trackList,int type) {
        ELog.i();
        this.mContext = context;
        this.mTrackList = trackList;
        this.mPlayType = type;
    }

    @Override
    public CoverFlowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ELog.d();
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_item, parent, false);
        return new CoverFlowViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CoverFlowViewHolder holder, int position) {
        ELog.d();

        int mTrackListSize = mTrackList.size();
        // Guards the modulo below against division by zero. An empty list leaves the recycled
        // holder's previous content in place.
        if (mTrackListSize <= 0) {
            ELog.w("mTrackListSize is 0.");
            return;
        }

        // Default Visibility
        holder.mHiFiLayout.setVisibility(View.GONE);
        // Recycled holders may still show a previous track's badges. Only CoverFlowAsyncTask turns
        // them back on.
        holder.mCnasIcon.setVisibility(View.GONE);

        boolean isInMultiWindowMode = ((Activity) mContext).isInMultiWindowMode();
        int displayId = MusicUtils.getCurrentDisplayId(mContext);
        boolean isDeXMode = displayId == 4;

        // In multi-window mode, or when the display id is 4, the item layout fills its parent
        // instead of keeping its inflated size.
        if (isInMultiWindowMode || isDeXMode) {
            RelativeLayout.LayoutParams coverFlowItemLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            holder.mCoverFlowItemLayout.setLayoutParams(coverFlowItemLayoutParams);
        }

        // In portrait with a right-to-left language, both badges are re-anchored to the end edge
        // of the album art, and the start margin is moved to the end side.
        if (mContext.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT && MusicUtils.isR2LLanguage()) {
            RelativeLayout.LayoutParams hiFiLayoutParams =
                    (RelativeLayout.LayoutParams) holder.mHiFiLayout.getLayoutParams();
            hiFiLayoutParams.removeRule(RelativeLayout.ALIGN_START);
            hiFiLayoutParams.addRule(RelativeLayout.ALIGN_END, holder.mAlbumArtImageView.getId());
            hiFiLayoutParams.setMarginStart(0);
            hiFiLayoutParams.setMarginEnd((int) mContext.getResources()
                    .getDimension(R.dimen.player_screen_hifi_layout_start_margin));
            holder.mHiFiLayout.setLayoutParams(hiFiLayoutParams);

            RelativeLayout.LayoutParams cnasIconParams =
                    (RelativeLayout.LayoutParams) holder.mCnasIcon.getLayoutParams();
            cnasIconParams.removeRule(RelativeLayout.ALIGN_START);
            cnasIconParams.addRule(RelativeLayout.ALIGN_END, holder.mAlbumArtImageView.getId());
            cnasIconParams.setMarginStart(0);
            cnasIconParams.setMarginEnd((int) mContext.getResources()
                    .getDimension(R.dimen.player_screen_hifi_layout_start_margin));
            holder.mCnasIcon.setLayoutParams(cnasIconParams);
        }

        // Wraps the near-endless adapter position onto the list: with 5 tracks, position 12 binds
        // track 2.
        TrackInfo trackInfo = mTrackList.get(position % mTrackListSize);
        long albumId = trackInfo.getAlbumId();
        Bitmap albumArt;
        // Only the currently playing track uses getPlayerArtwork; other tracks take only cached
        // art. Any miss falls back to the default artwork until the async task delivers the loaded
        // image.
        if (trackInfo.equals(MusicServiceHelper.getCurrentTrackInfo())) {
            albumArt = AlbumartUtils.getPlayerArtwork(mContext, albumId);
        } else {
            albumArt = AlbumartUtils.getCachedPlayerArtwork(mContext, albumId);
        }
        if (albumArt == null) {
            albumArt = AlbumartUtils.getDefaultArtwork(mContext);
        }
        holder.mAlbumArtImageView.setImageBitmap(albumArt);

        // If the thread pool refuses the task, the error is logged and the holder keeps the
        // synchronous image with both badges hidden.
        try {
            new CoverFlowAsyncTask(mContext, holder, mPlayType, position)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, trackInfo);
        } catch (RejectedExecutionException e) {
            ELog.e(e.toString());
        }
    }

    /**
     * A null or empty list is ignored and the current list is kept, so bound positions still wrap
     * onto the earlier tracks.
     */
    public void changeDataSet(List<TrackInfo> trackList) {
        ELog.i();
        if (trackList == null) {
            ELog.w("trackList is null.");
        } else if (trackList.isEmpty()) {
            ELog.d("trackList is empty.");
        } else {
            ELog.d("trackList.size() = " + trackList.size());
            mTrackList = trackList;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // return Integer.MAX_VALUE 是為了達成無限循環的功能
        return Integer.MAX_VALUE;
    }

    /**
     * Non-static inner class, so its click handlers can reach the adapter's context and listener.
     * It looks up the item views once and wires the album-art clicks.
     */
    public class CoverFlowViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout mCoverFlowItemLayout;
        public ImageView mAlbumArtImageView;
        public RelativeLayout mHiFiLayout;
        public ImageView mCnasIcon;
        public ImageView mHiFiIcon;
        public ImageView mMQAIndicator;
        public TextView mHiFiInfo;

        public CoverFlowViewHolder(View itemView) {
            super(itemView);
            mCoverFlowItemLayout = itemView.findViewById(R.id.cover_flow_item_layout);

            mAlbumArtImageView = itemView.findViewById(R.id.player_albumart_image_view);
            mAlbumArtImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ELog.i();
                    // Tapping the art toggles lyrics. When they are hidden, lyrics are requested
                    // first and then shown; when they are shown, they are hidden. Both calls need
                    // mOnPlayerAlbumArtListener to be non-null.
                    boolean isLyricsVisible = MusicUtils.getLyricsVisibility(mContext)
                            == View.VISIBLE;
                    if (!isLyricsVisible) {
                        mOnPlayerAlbumArtListener.requestLyricsTask();
                    }
                    mOnPlayerAlbumArtListener.setLyricsVisibility(!isLyricsVisible, true);
                }
            });
            mAlbumArtImageView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    mOnPlayerAlbumArtListener.onLongClick();
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
            String descriptionText =
                    mContext.getResources().getString(R.string.albumart_and_lyrics);
            mAlbumArtImageView.setContentDescription(
                    descriptionText);

            mHiFiLayout = itemView.findViewById(R.id.hifi_layout);
            // Clips the badge's content to its outline, such as a rounded background.
            mHiFiLayout.setClipToOutline(true);

            mCnasIcon = itemView.findViewById(R.id.player_cnas_icon);
            mHiFiIcon = itemView.findViewById(R.id.hifi_icon);
            mMQAIndicator = itemView.findViewById(R.id.mqa_indicator);
            mHiFiInfo = itemView.findViewById(R.id.hifi_info);
        }
    }
}
