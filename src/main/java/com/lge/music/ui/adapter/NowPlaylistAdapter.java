/*
 * Renders each row of the current play queue: title, artist with a fallback name, duration, a
 * now-playing animation, and, in one play type, hi-fi, storage and DRM badges. The constructor
 * keeps the track list and loads the fallback artist name, then init() reads the row height and
 * font sizes from resources. getView() reuses row views through a ViewHolder stored as the view
 * tag, fills it from the TrackInfo at that position, and finishes with resizeFonts(), which scales
 * the text and then calls resizeView() for the row height. The animation of the last bound
 * now-playing row is kept in a field so callers can stop or restart it later.
 */
package com.lge.music.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lge.lgdrm.Drm;
import com.lge.music.R;
import com.lge.music.config.MusicConfig;
import com.lge.music.playback.model.TrackInfo;
import com.lge.music.ui.common.pinchApi.ExTextView;
import com.lge.music.util.DrmUtils;
import com.lge.music.util.ELog;
import com.lge.music.util.HifiUtils;
import com.lge.music.util.MusicServiceHelper;
import com.lge.music.util.MusicUtils;

import java.util.List;

public class NowPlaylistAdapter extends ArrayAdapter<TrackInfo> implements MusicUtils.Defs {
    /**
     * getCount() and getItem() read this field rather than the list handed to the superclass, so
     * replacing it in changeDataSet() changes what the list shows.
     */
    private List<TrackInfo> mTrackList;
    private String mUnKnowArist;
    /**
     * Fallback values. If parsing in init() throws partway, the fields already assigned keep their
     * new values and the rest keep these.
     */
    private float mSizeView = 70;
    private float mFontNormal = 20;
    private float mFontSmall = 15;
    private AnimationDrawable mNowPlayingAnim;

    @SuppressWarnings("unchecked")
    public NowPlaylistAdapter(Context context, int textViewResourceId, List objects) {
        super(context, textViewResourceId, objects);
        mTrackList = objects;
        final Resources resources = context.getResources();
        if (resources != null) {
            mUnKnowArist = resources.getString(R.string.unknown_artist_name);
        }
        init();
    }

    public void init() {
        ELog.e();
        try {
            // Takes the resource's string form, keeps the text before "dip" (a value rendered as
            // "70.0dip" gives 70.0), and converts it to pixels, so mSizeView holds pixels from
            // here on.
            mSizeView = dipToPx(Float.parseFloat(getContext().getString(R.dimen.list_height).split("dip")[0]));
            // Only the number before "sp" is kept. It is not converted to pixels; resizeFonts()
            // later applies it as a dip size.
            mFontNormal = Float.parseFloat(getContext().getString(34341161).split("sp")[0]);
            mFontSmall = Float.parseFloat(getContext().getString(34341155).split("sp")[0]);
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    @Override
    public int getCount() {
        return mTrackList.size();
    }

    @Override
    public TrackInfo getItem(int position) {
        return mTrackList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder playlistViewHolder;

        View rowView = convertView;

        // Only new rows are inflated and have their views looked up; recycled rows get their
        // holder back from the tag.
        if (convertView == null) {
            rowView = LayoutInflater.from(getContext()).inflate(R.layout.list_item, parent, false);

            playlistViewHolder = new ViewHolder();
            playlistViewHolder.mTitle = (ExTextView) rowView.findViewById(R.id.list_item_main_line);
            playlistViewHolder.mArtist = (ExTextView) rowView.findViewById(R.id.list_item_sub_line);
            playlistViewHolder.mDuration = (ExTextView) rowView.findViewById(R.id.list_item_duration);
            playlistViewHolder.mNowPlayingIcon = (ImageView) rowView.findViewById(R.id.now_playing_icon);
            playlistViewHolder.mHifiIcon = (ImageView) rowView.findViewById(R.id.list_hifi_icon);
            playlistViewHolder.mDrmContent = (ImageView) rowView.findViewById(R.id.list_drm_icon);
            playlistViewHolder.mCnasContent = (ImageView) rowView.findViewById(R.id.list_cnas_content);
            playlistViewHolder.mListSection = (RelativeLayout) rowView.findViewById(R.id.list_section);
            rowView.setTag(playlistViewHolder);
        } else {
            playlistViewHolder = (ViewHolder) rowView.getTag();
        }

        TrackInfo trackInfo = mTrackList.get(position);

        // Set the TRACK title
        String trackName = trackInfo.getTitle();
        playlistViewHolder.mTitle.setText(trackName);

        // Set the sub title
        String artist = trackInfo.getArtist();
        // Null, MediaStore.UNKNOWN_STRING and empty are all shown as the localized name. That name
        // stays null if the constructor found no Resources.
        boolean unknown = (artist == null || artist.equals(MediaStore.UNKNOWN_STRING) || artist.equals(""));
        if (unknown) {
            artist = mUnKnowArist;
            playlistViewHolder.mArtist.setText(artist);
        } else {
            playlistViewHolder.mArtist.setText(artist);
        }

        // Set the timing
        long duration = trackInfo.getDuration();
        Context context = getContext();
        // Milliseconds are truncated to whole seconds, e.g. 215,499 ms gives 215.
        long durationSec = duration / 1000;
        String durationStr = MusicUtils.makeTimeString(context, durationSec);
        String durationDesStr = MusicUtils.makeTimeDescription(context, durationSec);
        // A zero duration shows empty text but keeps the spoken description. A nonzero duration
        // whose formatted string is null leaves the view as it was.
        if (duration == 0) {
            playlistViewHolder.mDuration.setText("");
            playlistViewHolder.mDuration.setVisibility(View.VISIBLE);
            playlistViewHolder.mDuration.setContentDescription(durationDesStr);
        } else if (durationStr != null) {
            playlistViewHolder.mDuration.setText(durationStr);
            playlistViewHolder.mDuration.setVisibility(View.VISIBLE);
            playlistViewHolder.mDuration.setContentDescription(durationDesStr);
        }
        // Starts at -1 so that no row, all of which have positions 0 or higher, is marked as
        // playing when the service lookup throws.
        long id = -1;
        try {
            id = MusicServiceHelper.getTrackPosition();
        } catch (Exception e) {
            ELog.d(e.toString());
        }
        if (position == id) {
            playlistViewHolder.mNowPlayingIcon.setVisibility(View.VISIBLE);
            playlistViewHolder.mNowPlayingIcon.setImageResource(R.drawable.now_playing_no_tint);
            // Overwritten each time the playing row is bound, so stopNowPlayingAnimation() and
            // startNowPlayingAnimation() act on the most recently bound icon.
            mNowPlayingAnim = (AnimationDrawable) playlistViewHolder.mNowPlayingIcon.getDrawable();
            if (MusicServiceHelper.isPlaying()) {
                mNowPlayingAnim.start();
            } else {
                mNowPlayingAnim.stop();
            }
        } else {
            playlistViewHolder.mNowPlayingIcon.setVisibility(View.GONE);
        }

        // The badge views are only updated in this play type. Otherwise they keep the visibility
        // they already had, from the layout or from an earlier bind of the recycled row.
        if (MusicUtils.mPlayType == 900) {
            // set the hifi icon
            ImageView hifi = playlistViewHolder.mHifiIcon;
            int hifiTypeId = trackInfo.getHifiType();
            if (hifiTypeId != 0) {
                Drawable icon = HifiUtils.getHifiIconForList(getContext(), hifiTypeId);
                hifi.setImageDrawable(icon);
                hifi.setVisibility(View.VISIBLE);
            } else {
                hifi.setVisibility(View.GONE);
            }

            if (MusicConfig.SUPPORT_LGU_CNAS) {
                String storageName = trackInfo.getStorageName();
                if ("cnas".equals(storageName)) {
                    playlistViewHolder.mCnasContent.setVisibility(View.VISIBLE);
                } else {
                    playlistViewHolder.mCnasContent.setVisibility(View.GONE);
                }
            }

            if (Drm.LGDRM) {
                // Unprotected tracks, and protected ones for which DrmUtils returns no drawable,
                // hide the icon.
                if (trackInfo.getProtectedType() != 0) {
                    String audioPath = trackInfo.getAudioPath();
                    Drawable drawable = DrmUtils.getDrmIcon(audioPath, getContext());
                    if (drawable != null) {
                        playlistViewHolder.mDrmContent.setImageDrawable(drawable);
                        playlistViewHolder.mDrmContent.setVisibility(View.VISIBLE);
                    } else {
                        playlistViewHolder.mDrmContent.setVisibility(View.GONE);
                    }
                } else {
                    playlistViewHolder.mDrmContent.setVisibility(View.GONE);
                }
            }
        }
        // Runs on every bind, so a recycled row picks up the scale factors in effect now.
        resizeFonts(rowView);
        return rowView;
    }

    static class ViewHolder {
        ExTextView mTitle;
        ExTextView mArtist;
        ExTextView mDuration;
        ImageView mNowPlayingIcon;
        ImageView mHifiIcon;
        ImageView mDrmContent;
        ImageView mCnasContent;
        RelativeLayout mListSection;
    }

    public float dipToPx(float dip) {
        float fpixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getContext().getResources()
                .getDisplayMetrics());
        return fpixel;
    }

    public void resizeFonts(View row) {
        // Needs the ViewHolder tag set in getView(), so it only works on rows this adapter
        // created.
        ViewHolder holder = (ViewHolder) row.getTag();
        float ratio = MusicUtils.getFontScale();
        float normal = mFontNormal * ratio;
        float small = mFontSmall * ratio;

        holder.mTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, normal);
        holder.mArtist.setTextSize(TypedValue.COMPLEX_UNIT_DIP, small);
        holder.mDuration.setTextSize(TypedValue.COMPLEX_UNIT_DIP, small);

        resizeView(row);
    }

    public void resizeView(View row) {
        ViewHolder holder = (ViewHolder) row.getTag();
        float ratio = MusicUtils.getViewScale();
        // The result is truncated to int, e.g. a 70 px base with a 1.25 scale becomes 87 px.
        float size = mSizeView * ratio;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.mListSection.getLayoutParams();
        params.height = (int) size;
        holder.mListSection.setLayoutParams(params);
    }

    public void stopNowPlayingAnimation() {
        if (mNowPlayingAnim != null) {
            mNowPlayingAnim.stop();
            ELog.e("stop>mNowPlayingAnim.stop();");
        }
    }

    /**
     * Stopping first makes start() play from the beginning. Nothing happens unless the service
     * reports playback.
     */
    public void startNowPlayingAnimation() {
        if (mNowPlayingAnim != null && MusicServiceHelper.isPlaying()) {
            mNowPlayingAnim.stop();
            mNowPlayingAnim.start();
            ELog.e("resume>mNowPlayingAnim.start();");
        }
    }
    
    /**
     * Swaps the list reference and then redraws the visible rows.
     */
    public void changeDataSet(List<TrackInfo> trackList) {
    	mTrackList = trackList;
    	notifyDataSetChanged();
    }
}
