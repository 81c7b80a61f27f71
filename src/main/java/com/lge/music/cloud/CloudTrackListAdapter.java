/*
 * Static helpers that bind one track row from a cursor into a
 * CloudMultiSelectionListAdapter.ViewHolder stored as the view's tag. Column indices and the
 * unknown-artist label sit in static fields shared by every caller, so getColumnIndices and
 * setUnknownArtist or setListAdapter need to run before bindView. bindView fills the title (or
 * display name), duration and artist, highlights any filter text, and picks a ripple shape from
 * the row's position.
 */
package com.lge.music.cloud;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.lge.music.util.MusicUtils;

public class CloudTrackListAdapter {
    /**
     * Static column indices set by getColumnIndices and read by every bindView call.
     */
    static int mTitleIdx;
    static int mArtistIdx;
    static int mDurationIdx;
    static int mAudioIdIdx;
    private static int mDataIdx;
    private static int mDisplayName;
    private static int mGroupIndexIdx;

    private final StringBuilder mStringBuilder = new StringBuilder();
    private final Object[] mFormatArgs = new Object[1];
    /**
     * A single static builder that every bindView call clears and reuses to assemble the artist
     * text.
     */
    private static StringBuilder mBuilder = new StringBuilder();

    private static String mUnknownAlbum;
    private static String mUnknownArtist;
    private static String mAlbumSongSeparator;
    private static BitmapDrawable [] sDefaultAlbumIcon = new BitmapDrawable[1];

    private static Resources mResources;

    public static void getColumnIndices(Cursor cursor) {
        if (cursor != null) {
            mTitleIdx = cursor.getColumnIndexOrThrow("title");
            mArtistIdx = cursor.getColumnIndexOrThrow("artist");
            mDurationIdx = cursor.getColumnIndexOrThrow("duration");
            mDisplayName = cursor.getColumnIndexOrThrow("_display_name");

            // Prefers "audio_id" and falls back to "_id" when getColumnIndexOrThrow throws because
            // "audio_id" is missing.
            try {
                mAudioIdIdx = cursor.getColumnIndexOrThrow(
                        "audio_id");
            } catch (IllegalArgumentException ex) {
                mAudioIdIdx = cursor.getColumnIndexOrThrow("_id");
            }
        }
    }

    public static void bindView(View view,Context context, Cursor cursor, String filter, boolean displayName) {
        CloudMultiSelectionListAdapter.ViewHolder vh = (CloudMultiSelectionListAdapter.ViewHolder) view.getTag();

        // displayName chooses between the "_display_name" and "title" columns for the first line.
        if (displayName) {
            cursor.copyStringToBuffer(mDisplayName, vh.buffer1);
        } else {
            cursor.copyStringToBuffer(mTitleIdx, vh.buffer1);
        }

        vh.line1.setText(vh.buffer1.data, 0, vh.buffer1.sizeCopied);

        // Duration is in milliseconds; integer division gives whole seconds, so 185000 becomes
        // 185. Only an exact 0 blanks the text and its description, so 999 shows a time of 0
        // seconds.
        long duration = cursor.getInt(mDurationIdx);
        long secs = cursor.getInt(mDurationIdx) / 1000;

        if (duration == 0) {
            vh.duration.setText("");
            vh.duration.setContentDescription(null);
        } else {
            vh.duration.setText(MusicUtils.makeTimeString(context, secs));
            vh.duration.setContentDescription(MusicUtils.makeTimeDescription(context, secs));
        }

        StringBuilder builder = mBuilder;
        builder.delete(0, builder.length());

        String name = cursor.getString(mArtistIdx);
        // A null artist or the literal "<unknown>" is replaced by the label set through
        // setUnknownArtist or setListAdapter.
        if (name == null || name.equals("<unknown>")) {
            builder.append(mUnknownArtist);
        } else {
            builder.append(name);
        }

        int len = builder.length();

        // buffer2 is only replaced when it is too short, so it grows to the longest artist name
        // seen by this holder.
        if (vh.buffer2.length < len) {
            vh.buffer2 = new char[len];
        }

        builder.getChars(0, len, vh.buffer2, 0);
        vh.line2.setText(vh.buffer2, 0, len);

            // With a non-empty filter, both lines are rebuilt as HTML marked by markString, which
            // replaces the plain text set above.
            if (!TextUtils.isEmpty(filter)) {
                String title = MusicUtils.markString(context, vh.line1.getText().toString(), filter);
                vh.line1.setText(Html.fromHtml(title));
                String subTitle = MusicUtils.markString(context,vh.line2.getText().toString(), filter);
                vh.line2.setText(Html.fromHtml(subTitle));
            }
        vh.icon.setVisibility(View.GONE);
        vh.drm_content.setVisibility(View.GONE);

        // Same ripple choice as the playlist list: one row gets top_bottom, otherwise first is
        // top, last is bottom and the rest are middle; the last row hides its divider.
        if (cursor.isFirst()) {
            if (cursor.isLast()) {
                vh.list_layout.setForeground(context.getDrawable(com.lge.music.R.drawable.list_ripple_lightblue_top_bottom));
                vh.divider.setVisibility(View.GONE);
            } else {
                vh.list_layout.setForeground(context.getDrawable(com.lge.music.R.drawable.list_ripple_lightblue_top));
                vh.divider.setVisibility(View.VISIBLE);
            }
        } else {
            if (cursor.isLast()) {
                vh.list_layout.setForeground(context.getDrawable(com.lge.music.R.drawable.list_ripple_lightblue_bottom));
                vh.divider.setVisibility(View.GONE);
            }else {
                vh.list_layout.setForeground(context.getDrawable(com.lge.music.R.drawable.list_ripple_lightblue_middle));
                vh.divider.setVisibility(View.VISIBLE);
            }
        }
    }

    public static void setUnknownAlbum(String mUnknownAlbum) {
        CloudTrackListAdapter.mUnknownAlbum = mUnknownAlbum;
    }

    public static void setUnknownArtist(String mUnknownArtist) {
        CloudTrackListAdapter.mUnknownArtist = mUnknownArtist;
    }

    public static void setAlbumSongSeparator(String mAlbumSongSeparator) {
        CloudTrackListAdapter.mAlbumSongSeparator = mAlbumSongSeparator;
    }

    public static void setDefaultAlbumIcon(BitmapDrawable[] sDefaultAlbumIcon) {
        CloudTrackListAdapter.sDefaultAlbumIcon = sDefaultAlbumIcon;
    }

    public static void setResources(Resources mResources) {
        CloudTrackListAdapter.mResources = mResources;
    }

    /**
     * Sets the shared unknown-album and unknown-artist labels, the separator and the icon array in
     * one call.
     */
    public static void setListAdapter(String albumName, String artistName, String albumSongSeparator, Drawable albumIcon, BitmapDrawable[] sBitmapDrawable) {
        mUnknownAlbum = albumName;
        mUnknownArtist = artistName;
        mAlbumSongSeparator = albumSongSeparator;
        sDefaultAlbumIcon = sBitmapDrawable;
    }


}
