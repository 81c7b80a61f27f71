/*
 * Cursor-backed list adapter that fills each song row with title, artist (with a localized
 * fallback), duration and an animated now-playing marker. In play type 900 it also shows hi-fi,
 * cnas-volume and DRM icons. Column indices are resolved once, from the cursor given to the
 * constructor, and bindView reads each row through them. Base row height and font sizes come from
 * resources in init, and every bind rescales them by the current font and view scale. newView
 * keeps weak references to each row's child views for recycle, and the last now-playing animation
 * is kept so the host can stop or restart it.
 */
package com.lge.music.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;

import com.lge.lgdrm.Drm;
import com.lge.music.R;
import com.lge.music.config.MusicConfig;
import com.lge.music.playback.IMediaPlaybackService;
import com.lge.music.ui.common.pinchApi.ExTextView;
import com.lge.music.util.DrmUtils;
import com.lge.music.util.ELog;
import com.lge.music.util.HifiUtils;
import com.lge.music.util.MemoryUtils;
import com.lge.music.util.MusicServiceHelper;
import com.lge.music.util.MusicUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PlaylistAdapter extends SimpleCursorAdapter implements MusicUtils.Defs {
    class ViewHolder {
        ExTextView mTitle;
        ExTextView mArtist;
        ExTextView mDuration;
        ImageView mNowPlayingIcon;
        ImageView mHifiIcon;
        ImageView drm_content;
        ImageView cnas_content;
        RelativeLayout list_section;
    }

    /**
     * Column indices. mDataIdx stays -1, and the hi-fi, volume and protected indices stay 0,
     * unless play type was 900 when the constructor ran.
     */
    private int mTitleCol;
    private int mDurCol;
    private int mArtistCol;
    private int mDataIdx = -1;
    private int mHifiIdx;
    private int mVolumeNameIdx;
    private int mProtectedIdx;
    private IMediaPlaybackService mMediaPlaybackService;

    /**
     * Fallbacks used when init cannot parse the resource strings. mSizeView holds pixels after
     * init, while the two font values stay in resource units.
     */
    private float mSizeView = 70.0f;
    private float mFontNormal = 20.0f;
    private float mFontSmall = 15.0f;
    private String mUnKnowArist;

    /**
     * Animation of the row most recently bound as now playing, shared with the start and stop
     * methods.
     */
    private AnimationDrawable mNowPlayingAnim;
    /**
     * Weak references let recycle reach the inflated child views without keeping the rows alive.
     * Each newView adds eight entries.
     */
    private ArrayList<WeakReference<View>> mRecycleList = new ArrayList<WeakReference<View>>();

    public PlaylistAdapter(Context context, IMediaPlaybackService service, int layout,
            Cursor cursor, String[] from, int[] to) {
        // With FLAG_REGISTER_CONTENT_OBSERVER, the base adapter watches the cursor for content
        // changes itself.
        super(context, layout, cursor, from, to, FLAG_REGISTER_CONTENT_OBSERVER);
        mMediaPlaybackService = service;
        // Indices must be set before any row is bound, because bindView reads them without
        // checking.
        initCursorColumnIndices(cursor);
        Resources r = context.getResources();
        if (r != null) {
            mUnKnowArist = r
                    .getString(R.string.unknown_artist_name);
        }
        init();
    }

    /**
     * Passes each still-referenced child view, or null if it was already collected, to
     * MemoryUtils.releaseViews.
     */
    public void recycle() {
        for (WeakReference<View> view : mRecycleList) {
            MemoryUtils.releaseViews(view.get());
        }
    }

    /**
     * Resource strings are cut at their unit suffix and the number before it is parsed. For
     * example, "70.0dip" gives 70.0, which is converted to pixels. Any failure leaves the fields
     * not yet assigned at their defaults.
     */
    public void init() {
        try {
            String sSize = mContext.getString(R.dimen.list_height);
            String[] sSeperator = sSize.split("dip");
            mSizeView = dipToPx(Float.parseFloat(sSeperator[0]));

            String sFont = mContext.getString(34341161);
            String[] sSeperatorFont = sFont.split("sp");
            mFontNormal = Float.parseFloat(sSeperatorFont[0]);

            sFont = mContext.getString(34341155);
            sSeperatorFont = sFont.split("sp");
            mFontSmall = Float.parseFloat(sSeperatorFont[0]);
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * Multiplies by the display density. For example, 70 dip at density 2.0 gives 140 px.
     */
    public float dipToPx(float dipValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, mContext.getResources()
                .getDisplayMetrics());
    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException when a column is absent, so a cursor
     * without these columns fails construction. A null cursor only logs and leaves every index at
     * its default.
     */
    protected void initCursorColumnIndices(Cursor cursor) {
        if (cursor != null) {
            mDurCol = cursor.getColumnIndexOrThrow("duration");
            mTitleCol = cursor.getColumnIndexOrThrow("title");
            mArtistCol = cursor.getColumnIndexOrThrow("artist");
            // 900 is the now-playing list mode
            if (MusicUtils.mPlayType == 900) {
                mDataIdx = cursor.getColumnIndexOrThrow("_data");
                mHifiIdx = cursor.getColumnIndexOrThrow("is_hifi");
                mProtectedIdx = cursor.getColumnIndexOrThrow("protected_type");
                mVolumeNameIdx = cursor.getColumnIndexOrThrow("volume_name");
            }
        } else {
            ELog.d("The problem in Adapter, the cursor is NULL.");
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View newView = super.newView(context, cursor, parent);

        ViewHolder holder = new ViewHolder();

        holder.mTitle = (ExTextView)newView.findViewById(R.id.list_item_main_line);
        holder.mArtist = (ExTextView)newView.findViewById(R.id.list_item_sub_line);
        holder.mDuration = (ExTextView)newView.findViewById(R.id.list_item_duration);
        holder.mNowPlayingIcon = (ImageView)newView.findViewById(R.id.now_playing_icon);
        holder.mHifiIcon = (ImageView)newView.findViewById(R.id.list_hifi_icon);
        holder.drm_content = (ImageView)newView.findViewById(R.id.list_drm_icon);
        holder.cnas_content = (ImageView)newView.findViewById(R.id.list_cnas_content);
        holder.list_section = (RelativeLayout)newView.findViewById(R.id.list_section);

        mRecycleList.add(new WeakReference<View>(holder.mTitle));
        mRecycleList.add(new WeakReference<View>(holder.mArtist));
        mRecycleList.add(new WeakReference<View>(holder.mDuration));
        mRecycleList.add(new WeakReference<View>(holder.mNowPlayingIcon));
        mRecycleList.add(new WeakReference<View>(holder.mHifiIcon));
        mRecycleList.add(new WeakReference<View>(holder.drm_content));
        mRecycleList.add(new WeakReference<View>(holder.cnas_content));
        mRecycleList.add(new WeakReference<View>(holder.list_section));

        newView.setTag(holder);

        return newView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // When the superclass throws, the state is logged and the error is rethrown to the caller.
        View v = null;
        try {
            v = super.getView(position, convertView, parent);
        } catch (Exception e) {
            if (mCursor != null && !mCursor.isClosed()) {
                ELog.w("mCursor.getCount() = " + mCursor.getCount());
                ELog.w("position = " + position);
                ELog.w("convertView = " + convertView);
                ELog.w("parent = " + parent);
            } else {
                ELog.w("mCursor = " + mCursor);
            }
            // Wrapping keeps the original exception as the cause after the log lines above.
            throw new RuntimeException(e);
        }
        return v;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder)view.getTag();

        String title = cursor.getString(mTitleCol);
        holder.mTitle.setText(title);

        boolean unknown;
        String name = cursor.getString(mArtistCol);
        // Null, empty or the literal "<unknown>" all show the localized unknown-artist text.
        unknown = (name == null || name.equals("<unknown>") || name.equals(""));
        if (unknown) {
            holder.mArtist.setText(mUnKnowArist);
        } else {
            holder.mArtist.setText(name);
        }

        long dur = cursor.getLong(mDurCol);

        // The cursor duration is in milliseconds and is passed on in seconds. For example, 215000
        // becomes 215.
        String duration = MusicUtils.makeTimeString(mContext, dur / 1000);
        String durdesc = MusicUtils.makeTimeDescription(mContext, dur / 1000);

        // A zero duration shows empty text but still sets the spoken description.
        if (dur == 0) {
            holder.mDuration.setText("");
            holder.mDuration.setVisibility(View.VISIBLE);
            holder.mDuration.setContentDescription(durdesc);
        } else if (duration != null) {
            holder.mDuration.setText(duration);
            holder.mDuration.setVisibility(View.VISIBLE);
            holder.mDuration.setContentDescription(durdesc);
        }

        long curpos = cursor.getPosition();
        try {
            // The current cursor row is marked when it equals the service's original position.
            // This is a remote call, so a RemoteException leaves the icon as the recycled view had
            // it.
            if (mMediaPlaybackService != null && curpos == mMediaPlaybackService.getOriginalPosition()) {
                holder.mNowPlayingIcon.setVisibility(View.VISIBLE);
                holder.mNowPlayingIcon.setImageResource(R.drawable.now_playing_no_tint);

                // The drawable set on the line above is an AnimationDrawable. Storing it lets the
                // start and stop methods control the marked row later.
                mNowPlayingAnim = (AnimationDrawable)holder.mNowPlayingIcon.getDrawable();
                if (MusicServiceHelper.isPlaying()) {
                    mNowPlayingAnim.start();
                } else {
                    mNowPlayingAnim.stop();
                }
            } else {
                holder.mNowPlayingIcon.setVisibility(View.GONE);
            }
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }

        // Uses the mode-specific indices. These are valid only if play type was also 900 at
        // construction.
        if (MusicUtils.mPlayType == 900) {
            ImageView mIv_list_hifi = holder.mHifiIcon;
            int mIs_hifi = cursor.getInt(mHifiIdx);
            // Any non-zero hi-fi value is passed to HifiUtils to pick the icon, and zero hides it.
            if (mIs_hifi != 0) {

                Drawable d = HifiUtils.getHifiIconForList(context, mIs_hifi);
                mIv_list_hifi.setImageDrawable(d);
                mIv_list_hifi.setVisibility(View.VISIBLE);
            } else {
                mIv_list_hifi.setVisibility(View.GONE);
            }

            // When the feature flag is off, the cnas icon's visibility is left untouched.
            if (MusicConfig.SUPPORT_LGU_CNAS) {
                String volNameIndex = cursor.getString(mVolumeNameIdx);
                boolean is_cnas_content = "cnas".equals(volNameIndex);
                if (is_cnas_content) {
                    holder.cnas_content.setVisibility(View.VISIBLE);
                } else {
                    holder.cnas_content.setVisibility(View.GONE);
                }
            }

            if (Drm.LGDRM) {
                int mIs_protected = cursor.getInt(mProtectedIdx);
                if (mIs_protected != 0) {
                    // The DRM icon is looked up by the file path in the _data column. A null
                    // result hides the icon, just as an unprotected row does.
                    Drawable d = DrmUtils.getDrmIcon(cursor.getString(mDataIdx), context);

                    if (d != null) {
                        holder.drm_content.setImageDrawable(d);
                        holder.drm_content.setVisibility(View.VISIBLE);
                    } else {
                        holder.drm_content.setVisibility(View.GONE);
                    }
                } else {
                    holder.drm_content.setVisibility(View.GONE);
                }
            }
        }

        // Resizing on every bind makes recycled rows pick up scale changes made since they were
        // inflated.
        resizeFonts(view);
    }

    /**
     * Scales the base font sizes by the current font scale. For example, 20 × 1.2 gives 24,
     * applied as dip units to the title, and the smaller size goes to artist and duration.
     */
    public void resizeFonts(View v) {
        ViewHolder holder = (ViewHolder)v.getTag();
        float currFontScale = MusicUtils.getFontScale();
        float sizePixelN = mFontNormal * (currFontScale);
        float sizePixels = mFontSmall * (currFontScale);

        holder.mTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizePixelN);
        holder.mArtist.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizePixels);
        holder.mDuration.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizePixels);

        resizeView(v);
    }

    /**
     * mSizeView is already in pixels, and the scaled value is truncated, so 140 × 1.1 gives 154.
     * The cast requires list_section's parent to be a RelativeLayout.
     */
    public void resizeView(View v) {
        ViewHolder holder = (ViewHolder)v.getTag();
        float currViewScale = MusicUtils.getViewScale();
        float size = mSizeView * currViewScale;
        RelativeLayout.LayoutParams hfitem = (RelativeLayout.LayoutParams)holder.list_section
                .getLayoutParams();
        hfitem.height = (int)size;
        holder.list_section.setLayoutParams(hfitem);
    }

    /**
     * Affects only the animation of the row most recently bound as now playing.
     */
    public void stopNowPlayingAnimation() {
        if (mNowPlayingAnim != null) {
            mNowPlayingAnim.stop();
            ELog.e("stop>mNowPlayingAnim.stop();");
        }
    }

    public void startNowPlayingAnimation() {
        // Stopping first makes start restart the animation even if it was still flagged as
        // running. It is skipped when playback is paused.
        if (mNowPlayingAnim != null && MusicServiceHelper.isPlaying()) {
            mNowPlayingAnim.stop();
            mNowPlayingAnim.start();
            ELog.e("resume>mNowPlayingAnim.start();");
        }
    }

}
