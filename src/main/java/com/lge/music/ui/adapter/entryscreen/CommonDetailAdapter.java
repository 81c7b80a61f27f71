/*
 * Binds a media cursor to a RecyclerView list made of a play/shuffle header, one row per song and
 * a footer, and tracks a check state per row for a selection mode. Column indices are resolved
 * from each cursor, in the constructor and in swapCursor, and onBindViewHolder reads every row
 * through them. Check state lives in mCheckedInfos, keyed by adapter position. It is shared by
 * onBindViewHolder, the checkbox listener, setItemChecked and setAllItemChecked, and each entry
 * keeps the bound row view so bulk changes can reach visible checkboxes. In select mode 4,
 * checking runs items through DrmUtils, on a worker thread when there are 30 or more entries.
 */
package com.lge.music.ui.adapter.entryscreen;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Message;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.lge.music.R;
import com.lge.music.config.MusicConfig;
import com.lge.music.data.MusicAlphabetIndexer;
import com.lge.music.data.albumart.loader.AlbumartLoader;
import com.lge.music.ui.adapter.common.selectableadapter.CursorRecyclerViewSelectableAdapter;
import com.lge.music.ui.common.pinchApi.ExImageView;
import com.lge.music.ui.common.pinchApi.ExTextView;
import com.lge.music.ui.common.recyclerview.CheckListInfo;
import com.lge.music.ui.common.recyclerview.MusicFooterViewHolder;
import com.lge.music.ui.headerview.ButtonHeaderView;
import com.lge.music.ui.selectmode.IDeleteAnimation;
import com.lge.music.ui.selectmode.ISelectableActivity;
import com.lge.music.util.DrmUtils;
import com.lge.music.util.ELog;
import com.lge.music.util.MusicServiceHelper;
import com.lge.music.util.MusicUtils;
import com.lge.music.util.ThemeUtils;

/**
 * Adapter for a detail song list; also implements MusicUtils.Defs.
 */
public class CommonDetailAdapter extends CursorRecyclerViewSelectableAdapter<RecyclerView.ViewHolder> implements MusicUtils.Defs {

    /**
     * Loads album art by album id string into each bound row's album icon.
     */
    private AlbumartLoader mAlbumartLoader;
    /**
     * Cast from the constructor's Context, so that Context must implement IActivityInfo or
     * construction throws ClassCastException.
     */
    private IActivityInfo mActivityInfo = null;

    /**
     * Column indices filled by getColumnIndices; if a column is missing, that index and the ones
     * after it keep their previous values (zero before any cursor).
     */
    private int mIdIdx;
    private int mTitleIdx;
    private int mDisplayNameIdx;
    private int mArtistIdx;
    private int mDurationIdx;
    private int mDataIdx;
    private int mGroupIndexIdx;
    private int mAudioIdIdx;
    private int mVolumeNameIdx;

    /**
     * Created on the first cursor whose columns resolve, and then only re-pointed at later
     * cursors.
     */
    private MusicAlphabetIndexer mIndexer;

    private String mUnknownArtist;

    private View.OnClickListener mOnClickListener;
    private View.OnLongClickListener mOnLongClickListener;

    private ButtonHeaderView mButtonHeaderView;

    /**
     * Drawable of the most recently bound now-playing row; startNowPlayingAnim and
     * stopNowPlayingAnim act only on it.
     */
    private AnimationDrawable mNowPlayingAnim = null;

    /**
     * Defaults that stay in effect when init cannot parse the resources; after a successful init,
     * mImageSize holds a pixel size rather than 48.
     */
    private float mFontNormal = 20.0f;
    private float mFontSmall = 15.0f;
    private float mImageSize = 48.0f;

    /**
     * When true, rows show the file's display name instead of its title.
     */
    private boolean mIsFolderDetail = false;

    public CommonDetailAdapter(Context context, AlbumartLoader albumartLoader, Cursor cursor,
                               View.OnClickListener onClickListener) {
        super(context, cursor);
        mAlbumartLoader = albumartLoader;
        mActivityInfo = (IActivityInfo) context;

        // Must run before any bind, since every row read goes through the resolved indices.
        getColumnIndices(cursor);

        mUnknownArtist = getContext().getString(R.string.unknown_artist_name);
        mButtonHeaderView = new ButtonHeaderView(onClickListener);
        init();
        // Checkbox listener: mirrors the box into its CheckListInfo, then updates the host's title
        // bar, and in select mode 4 may undo a check after a DRM test.
        mCheckBoxClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                CheckBox mCb = (CheckBox) v;

                CheckListInfo mInfo = ((CheckListInfo) mCb.getTag());
                final long id = mInfo.getId();
                // Stored before the null check, so the tapped state is kept even when no
                // selectable activity is attached.
                mInfo.setChecked(mCb.isChecked());

                if (mSelectableActivity == null) {
                    ELog.d("mSelectableActivity is null");
                    return;
                }

                // select mode 4 is sharing, where DRM-protected items can't be checked
                if (mSelectableActivity.getSelectMode() != 4) {
                    mInfo.setChecked(mCb.isChecked());
                    mSelectableActivity.setCheckedTitleBar(mSelectableActivity.isCheckedAll());
                    mSelectableActivity.updateTitleAndCommand();
                    return;
                }

                // Unchecking in select mode 4 needs no DRM test and always clears the select-all
                // state.
                if (!mCb.isChecked()) {
                    mInfo.setChecked(mCb.isChecked());
                    mSelectableActivity.setCheckedTitleBar(false);
                    mSelectableActivity.updateTitleAndCommand();
                    return;
                }

                // When the DRM check returns true the box is forced back to unchecked, so the
                // entry ends up false; otherwise the new checked state stands.
                if (DrmUtils.isShowToastDrmCheck(getContext(), 14, id)) {
                    mCb.setChecked(false);
                    mInfo.setChecked(mCb.isChecked());
                    mSelectableActivity.setCheckedTitleBar(mSelectableActivity.isCheckedAll());
                    mSelectableActivity.updateTitleAndCommand();

                } else {
                    mInfo.setChecked(mCb.isChecked());
                    mSelectableActivity.setCheckedTitleBar(mSelectableActivity.isCheckedAll());
                    mSelectableActivity.updateTitleAndCommand();
                }
            }
        };
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ELog.d();
        // Header and footer holders come from their helpers; every other view type becomes a song
        // row with click, long-click and accessibility handlers.
        RecyclerView.ViewHolder vh = null;
        // view type 0 is the play/shuffle header, 2 the footer
        if (viewType == 0) {
            View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.play_and_shuffle_button_layout, parent, false);
            vh = mButtonHeaderView.createHeaderViewHolder(headerView);
        } else if (viewType == 2) {
            vh = getFooterViewHolder(parent);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_common, parent, false);
            vh = new DetailItemViewHolder(v);
            // Final copy so the anonymous long-click listener can reach the holder's itemView.
            final RecyclerView.ViewHolder finalVh = vh;
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Forwards to the listener given by setClickListener, which must be set before
                    // any row is tapped.
                    mOnClickListener.onClick(view);
                }
            });
            vh.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    ELog.d();
                    // In selection mode a long press behaves like a tap and toggles the row;
                    // otherwise it goes to the listener given by setLongClickListener.
                    if (mSelectableActivity != null && mSelectableActivity.isSelectionMode()) {
                        finalVh.itemView.setHapticFeedbackEnabled(true);
                        mOnClickListener.onClick(view);
                        return true;
                    } else {
                        finalVh.itemView.setHapticFeedbackEnabled(true);
                        mOnLongClickListener.onLongClick(view);
                        return true;
                    }
                }
            });
            vh.itemView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    // Removes the long-click action in selection mode so accessibility services do
                    // not offer it while long press only toggles the row.
                    if (mSelectableActivity != null && mSelectableActivity.isSelectionMode()) {
                        info.setLongClickable(false);
                        info.removeAction(AccessibilityNodeInfo.ACTION_LONG_CLICK);
                    }
                }
            });
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor, int position) {
        if (holder instanceof ButtonHeaderView.ButtonHeaderViewHolder) {
            // Header buttons are disabled while selection mode is on, matching setSelectModeOn and
            // setSelectModeOff.
            if (mSelectableActivity != null && mSelectableActivity.isSelectionMode()) {
                mButtonHeaderView.enableButtons(getContext(), false);
            } else {
                mButtonHeaderView.enableButtons(getContext(), true);
            }
        } else if (holder instanceof MusicFooterViewHolder) {
            // Do nothing
        } else {
            final DetailItemViewHolder detailItemViewHolder = (DetailItemViewHolder) holder;

            // Stays -1 when the cursor has no ALBUM_ID column; the exception is caught, and the
            // loader then receives the string "-1".
            long albumId = -1;
            try {
                albumId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
            } catch(IllegalArgumentException ex){
                ex.printStackTrace();
            }

            long itemId = getCursor().getLong(mIdIdx);
            // The first bind of a position creates an unchecked entry tied to this row view; later
            // binds reuse the entry and re-point it at the current view, because holders are
            // recycled across positions.
            if(mCheckedInfos.get(position) == null) {
                detailItemViewHolder.mCheckBox.setChecked(false);
                mCheckedInfos.append(position, new CheckListInfo(itemId, false,
                        detailItemViewHolder.mListItemView));
                detailItemViewHolder.mCheckBox.setTag(mCheckedInfos.get(position));
            } else {
                CheckListInfo mInfo = mCheckedInfos.get(position);
                // While a delete animation runs, the entry's previous row view is queued in
                // needToBeAnimatedViews and the entry is unchecked before the box is restored from
                // it.
                if ((mSelectableActivity instanceof IDeleteAnimation)
                        && ((IDeleteAnimation) mSelectableActivity).isDeleteAnimationRunning()
                        && (mInfo.getCheckLayout() != null)) {
                    needToBeAnimatedViews.add(mInfo.getCheckLayout());
                    mInfo.setChecked(false);
                }
                detailItemViewHolder.mCheckBox.setChecked(mInfo.isChecked());
                mInfo.setCheckLayout(detailItemViewHolder.mListItemView);
                detailItemViewHolder.mCheckBox.setTag(mInfo);
            }

            // In selection mode the real box shows and the dummy stays INVISIBLE, which keeps its
            // layout space; outside selection mode both are GONE and take no space.
            if (mSelectableActivity != null && mSelectableActivity.isSelectionMode()) {
                detailItemViewHolder.mCheckBox.setVisibility(View.VISIBLE);
                detailItemViewHolder.mDummyCheckBox.setVisibility(View.INVISIBLE);
            } else {
                detailItemViewHolder.mCheckBox.setVisibility(View.GONE);
                detailItemViewHolder.mDummyCheckBox.setVisibility(View.GONE);
            }
            detailItemViewHolder.mCheckBox.setOnClickListener(mCheckBoxClickListener);
            // setOnClickListener marks a view clickable, so this call must follow it to leave the
            // box non-clickable to direct touches.
            detailItemViewHolder.mCheckBox.setClickable(false);

            ExImageView imageView = detailItemViewHolder.mAlbumIcon;

            mAlbumartLoader.loadImage(String.valueOf(albumId), imageView);

            if (mIsFolderDetail) {
                detailItemViewHolder.mLine1.setText(cursor.getString(mDisplayNameIdx));
            } else {
                detailItemViewHolder.mLine1.setText(cursor.getString(mTitleIdx));
            }
            // Duration is read in milliseconds; zero shows empty text with no content description.
            // For example, 215000 ms becomes 215 seconds before formatting.
            final long durationMs =
                    cursor.getInt(mDurationIdx);
            if (durationMs == 0) {
                detailItemViewHolder.mDuration.setText("");
                detailItemViewHolder.mDuration.setContentDescription(null);
            } else {
                final int durationSecs = cursor.getInt(mDurationIdx) / 1000;
                detailItemViewHolder.mDuration.setText((MusicUtils.makeTimeString(getContext(), durationSecs)));
                detailItemViewHolder.mDuration.setContentDescription(MusicUtils.makeTimeDescription(getContext(), durationSecs));
            }

            final String artist = cursor.getString(mArtistIdx);
            // A null artist or MediaStore.UNKNOWN_STRING shows the localized unknown-artist label
            // held in mUnknownArtist.
            if (artist == null || artist.equals(MediaStore.UNKNOWN_STRING)) {
                detailItemViewHolder.mLine2.setText(mUnknownArtist);
            } else {
                detailItemViewHolder.mLine2.setText(artist);
            }

            ImageView playIndicator = detailItemViewHolder.mPlayIndicator;
            long playingId = MusicServiceHelper.getCurrentAudioId();

            // The indicator and accent colors apply only when MusicUtils.mPlayType is 900 and the
            // row's audio id equals the service's current id; every other row resets to theme
            // colors.
            if ((MusicUtils.mPlayType == 900) && (cursor.getLong(mAudioIdIdx) == playingId)) {
                playIndicator.setVisibility(View.VISIBLE);
                playIndicator.setImageResource(R.drawable.now_playing);
                mNowPlayingAnim = (AnimationDrawable) playIndicator.getDrawable();
                detailItemViewHolder.mLine1.setTextColor(getContext().getColor(R.color.app_color_accent));
                detailItemViewHolder.mLine2.setTextColor(getContext().getColor(R.color.app_color_accent_70));
                if (MusicServiceHelper.isPlaying()) {
                    // AnimationDrawable.start does nothing while the animation is already running,
                    // so stopping first restarts it from its first frame.
                    mNowPlayingAnim.stop();
                    mNowPlayingAnim.start();
                } else {
                    mNowPlayingAnim.stop();
                }
            } else {
                playIndicator.setBackground(null);
                playIndicator.setVisibility(View.GONE);
                detailItemViewHolder.mLine1.setTextColor(ThemeUtils.getColorTextColorPrimaryFromTheme(getContext()));
                detailItemViewHolder.mLine2.setTextColor(ThemeUtils.getColorTextColorSecondaryFromTheme(getContext()));
            }

            // The hifi and DRM icons are hidden for every row here.
            detailItemViewHolder.mHifiIcon.setVisibility(View.GONE);
            detailItemViewHolder.mDrmIcon.setVisibility(View.GONE);

            // Show CNAS icons
            if (MusicConfig.SUPPORT_LGU_CNAS) {
                String volumeName = cursor.getString(mVolumeNameIdx);
                if ("cnas".equals(volumeName)) {
                    detailItemViewHolder.mCnasIcon.setVisibility(View.VISIBLE);
                } else {
                    detailItemViewHolder.mCnasIcon.setVisibility(View.GONE);
                }
            }

            // rounded ripple foreground matching the item's place in the list
            if (position == getHeaderViewCount()) {
                if (cursor.isLast()) {
                    detailItemViewHolder.itemView.setForeground(getContext().getDrawable(R.drawable.list_ripple_lightblue_top_bottom));
                    detailItemViewHolder.mDivider.setVisibility(View.GONE);
                } else {
                    detailItemViewHolder.itemView.setForeground(getContext().getDrawable(R.drawable.list_ripple_lightblue_top));
                    detailItemViewHolder.mDivider.setVisibility(View.VISIBLE);
                }
            } else {
                if (cursor.isLast()) {
                    detailItemViewHolder.itemView.setForeground(getContext().getDrawable(R.drawable.list_ripple_lightblue_bottom));
                    detailItemViewHolder.mDivider.setVisibility(View.GONE);
                } else {
                    detailItemViewHolder.itemView.setForeground(getContext().getDrawable(R.drawable.list_ripple_lightblue_middle));
                    detailItemViewHolder.mDivider.setVisibility(View.VISIBLE);
                }
            }
            // Applied on every bind, so a font-scale change shows up as rows rebind.
            resizeFonts(detailItemViewHolder);
        }
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        ELog.d();
        // Indices are refreshed before the base swap, so binds triggered by the swap read the new
        // cursor's columns.
        getColumnIndices(cursor);
        return super.swapCursor(cursor);
    }

    @Override
    public void setAllItemChecked(final boolean setChecked) {
        ELog.d();
        if (mSelectableActivity == null) {
            ELog.d("mSelectableActivity is null");
            return;
        }

        if (getCursor() == null) {
            ELog.w("cursor is null");
            return;
        }

        // The loops use the same number both as the cursor position and as the mCheckedInfos key,
        // starting at the header count.
        int startCursorPosition = mHeaderViewCount;

        // Checking everything in select mode 4 filters out items the DRM check rejects; every
        // other case just sets all entries.
        if ((mSelectableActivity.getSelectMode() == 4) && setChecked) {

            // Fills in missing entries unchecked so the DRM loop below can read each item's id.
            for (int position = startCursorPosition; position < getCursor().getCount(); position++) {

                getCursor().moveToPosition(position);
                long id = getCursor().getLong(mIdIdx);

                if (mCheckedInfos.get(position) == null) {
                    mCheckedInfos.append(position, new CheckListInfo(id, false));
                }
            }

            // Counts items the DRM check rejects in this pass.
            mCanNotBeSharedFileCount = 0;
            // large selections are DRM-checked on a worker thread behind a progress dialog
            if (mCheckedInfos.size() >= 30) {
                try {
                    if (mSelectableActivity.getProgressDialog() != null) {
                        mSelectableActivity.getProgressDialog().setTitle(getContext().getString(R.string.sp_music_on_caculate_NORMAL));
                        mSelectableActivity.getProgressDialog().show();
                    }
                } catch (Exception e) {
                    // If the dialog cannot be shown, the method returns without checking any item.
                    ELog.e(e.toString());
                    return;
                }

                // The worker marks each item that passes the DRM check as checked, then sends the
                // progress handler a message: what 4 when every entry was rejected, 3 with a
                // notice string when only some were, otherwise 2. An exception also sends 2.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Message msg = new Message();
                        msg.what = 2;
                        try {
                            for (int position = startCursorPosition; position < getCursor().getCount(); position++) {
                                if (!DrmUtils.isShowToastDrmCheck(getContext(), 14,
                                        mCheckedInfos.get(position).getId(), false)) {
                                    if (mCheckedInfos.get(position) != null) {
                                        mCheckedInfos.get(position).setChecked(true);
                                    }
                                } else {
                                    mCanNotBeSharedFileCount++;
                                }
                            }

                            if (mCanNotBeSharedFileCount != 0) {
                                // Compares the rejected count with the total number of entries,
                                // not with the number of looped positions.
                                if (mCheckedInfos.size() == mCanNotBeSharedFileCount) {
                                    msg.what = 4;
                                } else {
                                    msg.what = 3;
                                    msg.obj = getContext().getResources().getString(R.string.sp_multi_share_drm_des_NORMAL);
                                }
                            }
                            mSelectableActivity.getProgressHandler().sendMessage(msg);
                        } catch (Exception e) {
                            ELog.e(e.toString());
                            mSelectableActivity.getProgressHandler().sendEmptyMessage(2);
                        }

                        if (mSelectableActivity.getProgressDialog() != null) {
                            mSelectableActivity.getProgressDialog().dismiss();
                        }
                    }
                }).start();
            } else {
                // The synchronous path for fewer than 30 entries also updates the checkbox of each
                // visible row that passes.
                for (int position = startCursorPosition; position < getCursor().getCount(); position++) {

                    if (!DrmUtils.isShowToastDrmCheck(getContext(), 14,
                            mCheckedInfos.get(position).getId(), false)) {
                        CheckListInfo mInfo = mCheckedInfos.get(position);

                        mInfo.setChecked(setChecked);

                        if (mInfo.getCheckLayout() != null) {
                            CheckBox cb = (CheckBox) mInfo.getCheckLayout().findViewById(R.id.check);
                            if (cb != null) {
                                cb.setChecked(setChecked);
                            }
                        }
                    } else {
                        mCanNotBeSharedFileCount++;
                    }
                }

                // When every entry is rejected, a single entry gets its per-item DRM message and
                // several get one popup, and the title bar shows not-all-checked. When only some
                // are rejected, a toast is shown and the title bar state is recomputed.
                if (mCanNotBeSharedFileCount != 0) {
                    if (mCheckedInfos.size() == mCanNotBeSharedFileCount) {
                        if (mCheckedInfos.size() == 1) {
                            DrmUtils.isShowToastDrmCheck(getContext(), 14,
                                    mCheckedInfos.valueAt(0).getId(), true);
                        } else {
                            DrmUtils.showNotiDRMPopup(getContext(), 14, true);
                        }
                        mSelectableActivity.setCheckedTitleBar(false);
                    } else {
                        MusicUtils.showToast(getContext(), getContext().getString(R.string.sp_multi_share_drm_des_NORMAL));
                        mSelectableActivity.setCheckedTitleBar(mSelectableActivity.isCheckedAll());
                    }
                }
                mSelectableActivity.updateTitleAndCommand();
            }
        } else {
            // Any mode other than 4, or unchecking, sets every entry to setChecked with no DRM
            // test and creates entries for positions not yet bound.
            for (int position = startCursorPosition; position < getCursor().getCount(); position++) {
                getCursor().moveToPosition(position);
                long id = getCursor().getLong(mIdIdx);

                if (mCheckedInfos.get(position) == null) {
                    mCheckedInfos.append(position, new CheckListInfo(id, setChecked));
                } else {
                    CheckListInfo mInfo = mCheckedInfos.get(position);

                    mInfo.setChecked(setChecked);

                    if (mInfo.getCheckLayout() != null) {
                        CheckBox cb = (CheckBox) mInfo.getCheckLayout().findViewById(R.id.check);
                        if (cb != null) {
                            cb.setChecked(setChecked);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets one position's check state, moving the adapter's cursor there to read the id; position
     * must be a valid cursor position. A new entry has no row view, so only an existing bound
     * entry updates and re-tags its visible checkbox.
     */
    public void setItemChecked(int position, boolean doCheck) {

        getCursor().moveToPosition(position);
        long id = getCursor().getLong(mIdIdx);

        CheckBox cb = null;

        if (mCheckedInfos.get(position) == null) {
            mCheckedInfos.append(position, new CheckListInfo(id, doCheck));
        } else {
            CheckListInfo mInfo = mCheckedInfos.get(position);

            mInfo.setChecked(doCheck);

            if (mInfo.getCheckLayout() != null) {
                cb = (CheckBox) mInfo.getCheckLayout().findViewById(R.id.check);
                if (cb != null) {
                    cb.setChecked(doCheck);
                    cb.setTag(mInfo);
                }
            }
        }

        // Gives the visible box the same listener wiring onBindViewHolder uses: listener set
        // first, then made non-clickable.
        if (cb != null) {
            cb.setOnClickListener(mCheckBoxClickListener);
            cb.setClickable(false);
        }
    }

    @Override
    public long[] getCheckedAudioIdList() {
        // Delegates to the base class's checked list.
        return getCheckedList();
    }

    @Override
    public void setSelectModeOn(ISelectableActivity activity) {
        // Header play/shuffle buttons are disabled for as long as selection mode lasts.
        super.setSelectModeOn(activity);
        mButtonHeaderView.enableButtons(getContext(), false);
    }

    @Override
    public void setSelectModeOff() {
        super.setSelectModeOff();
        // Re-enables the header buttons that setSelectModeOn disabled.
        mButtonHeaderView.enableButtons(getContext(), true);
    }

    /**
     * Looks up the row's child views once per holder so binds reuse them.
     */
    private class DetailItemViewHolder extends RecyclerView.ViewHolder {
        View mListItemView;
        ExImageView mAlbumIcon;
        ExTextView mLine1;
        ExTextView mLine2;
        ExTextView mDuration;
        View mChecklayout;
        ImageView mPlayIndicator;
        ImageView mHifiIcon;
        ImageView mDrmIcon;
        ImageView mCnasIcon;
        CheckBox mCheckBox;
        CheckBox mDummyCheckBox;
        ImageView mDivider;

        public DetailItemViewHolder(View itemView) {
            super(itemView);
            mAlbumIcon = (ExImageView) itemView.findViewById(R.id.album_icon);
            // The rounded drawable serves as the background, and with clipping to the outline the
            // album art takes its shape.
            GradientDrawable thumbnailShape =
                    (GradientDrawable) getContext().getDrawable(R.drawable.thumbnail_albumart_rounding);
            mAlbumIcon.setBackground(thumbnailShape);
            mAlbumIcon.setClipToOutline(true);
            mLine1 = (ExTextView) itemView.findViewById(R.id.line1);
            mLine2 = (ExTextView) itemView.findViewById(R.id.line2);
            mDuration = (ExTextView) itemView.findViewById(R.id.duration);
            mPlayIndicator = (ImageView) itemView.findViewById(R.id.play_indicator);
            mHifiIcon = (ImageView) itemView.findViewById(R.id.hifi_content);
            mDrmIcon = (ImageView) itemView.findViewById(R.id.drm_content);
            mCnasIcon = (ImageView) itemView.findViewById(R.id.cnas_content);
            mChecklayout = (View) itemView.findViewById(R.id.checklayout);

            mCheckBox = (CheckBox) itemView.findViewById(R.id.check);
            mDummyCheckBox = (CheckBox) itemView.findViewById(R.id.checkbox_dummy);
            mDivider  = (ImageView) itemView.findViewById(R.id.list_divider);
            mListItemView = itemView;
        }
    }

    /**
     * Called from the constructor; any parse or lookup failure is swallowed, leaving the field
     * defaults in place.
     */
    public void init() {
        ELog.d();
        try {
            // font sizes are stored as strings such as "20sp"
            mFontNormal = Float.parseFloat(getContext().getResources().getString(R.string.detail_list_font_normal).split("sp")[0]);
            mFontSmall = Float.parseFloat(getContext().getResources().getString(R.string.detail_list_font_small).split("sp")[0]);
            // Pixel size of the album image, later multiplied by the font scale in resizeFonts.
            mImageSize = getContext().getResources().getDimensionPixelSize(R.dimen.list_album_image_size);
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * Ignores a null cursor. A missing required column logs an error and stops assigning the
     * indices after it, and the indexer is also left unchanged.
     */
    private void getColumnIndices(Cursor cursor) {
        ELog.d();
        if (cursor != null) {
            try {
                mIdIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
                mTitleIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
                mDisplayNameIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME);
                mArtistIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
                mDurationIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
                mDataIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
                mGroupIndexIdx = cursor.getColumnIndexOrThrow("index_key");
                try {
                    // Cursors without an audio_id column fall back to _ID, so the now-playing
                    // match compares the row id itself.
                    mAudioIdIdx = cursor.getColumnIndexOrThrow("audio_id");
                } catch (IllegalArgumentException ex) {
                    mAudioIdIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns._ID);
                }

                mVolumeNameIdx = cursor.getColumnIndexOrThrow("volume_name");

                // Reuses one indexer across cursors, grouping on the index_key column with the
                // localized fast-scroll alphabet.
                if (mIndexer != null) {
                    mIndexer.setCursor(cursor);
                } else {
                    String alpha = getContext().getString(
                            R.string.sp_Fast_Scroll_Alphabet_ALL_NORMAL_I30);
                    mIndexer = new MusicAlphabetIndexer(cursor, mGroupIndexIdx, alpha);
                }

            } catch (IllegalArgumentException ex) {
                ELog.e(ex.toString());
            }
        }
    }

    public float dipToPx(Context context, float dip) {
        // Converts a dp value to pixels with the context's display metrics.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }

    /**
     * Scales text and album image by the app font scale. For example, a scale of 1.2 gives 24 and
     * 18 for the defaults, and a 144 px image becomes 172 px after truncation.
     */
    public void resizeFonts(final DetailItemViewHolder viewHolder) {
        float fontScale = MusicUtils.getFontScale();

        float resizedFontNormal = mFontNormal * fontScale;
        float resizedFontSmall = mFontSmall * fontScale;

        viewHolder.mLine1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, resizedFontNormal, false);
        viewHolder.mLine2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, resizedFontSmall, false);
        viewHolder.mDuration.setTextSize(TypedValue.COMPLEX_UNIT_DIP, resizedFontSmall, false);

        int resizedImageSize = (int) (mImageSize * fontScale);
        // The album icon's parent must be a RelativeLayout, or this cast throws.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.mAlbumIcon.getLayoutParams();
        params.width = resizedImageSize;
        params.height = resizedImageSize;
        viewHolder.mAlbumIcon.setLayoutParams(params);
    }

    public void setClickListener(View.OnClickListener onClickListener) {
        // Required before rows are tapped or long-pressed in selection mode, since those handlers
        // call it without a null check.
        mOnClickListener = onClickListener;
    }

    public void setLongClickListener(View.OnLongClickListener onLongClickListener) {
        // Required before a row is long-pressed outside selection mode.
        mOnLongClickListener = onLongClickListener;
    }

    public void stopNowPlayingAnim() {
        // No-op until a now-playing row has been bound.
        if (mNowPlayingAnim != null) {
            mNowPlayingAnim.stop();
        }
    }

    public void startNowPlayingAnim() {
        if (mNowPlayingAnim != null) {
            mNowPlayingAnim.start();
        }
    }

    public void reloadUnknownStrings(Context context) {
        // Re-reads the unknown-artist label from the given context; rows pick up the new text when
        // they next bind.
        mUnknownArtist = context.getString(R.string.unknown_artist_name);
    }

    public int getGroupIndexIdx() {
        // Index of the index_key column from the most recent cursor whose columns resolved.
        return mGroupIndexIdx;
    }

    public void setIsFolderDetail(boolean isFolderDetail) {
        // Takes effect on rows bound after the call; rows already shown keep their text until
        // rebound.
        mIsFolderDetail = isFolderDetail;
    }
}
