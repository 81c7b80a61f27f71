/*
 * Binds a cursor of one album's tracks to a RecyclerView with three kinds of rows: a header with
 * play and shuffle buttons, track rows, and a footer. Column indices are read from each cursor, in
 * the constructor and in swapCursor, before any row is bound. Selection state lives in
 * mCheckedInfos, keyed by adapter position. The map is shared in three places: each row's checkbox
 * tag, the checkbox click listener, and the bulk select methods. In select mode 4, checking a
 * track first goes through DrmUtils, and tracks it rejects stay unchecked. The header buttons are
 * disabled while selection mode is on.
 */
package com.lge.music.ui.adapter.entryscreen;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.os.Message;
import android.provider.MediaStore;
import android.util.LongSparseArray;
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
import com.lge.music.ui.adapter.common.selectableadapter.CursorRecyclerViewSelectableAdapter;
import com.lge.music.ui.common.pinchApi.ExTextView;
import com.lge.music.ui.common.recyclerview.CheckListInfo;
import com.lge.music.ui.common.recyclerview.MusicFooterViewHolder;
import com.lge.music.ui.headerview.ButtonHeaderView;
import com.lge.music.ui.headerview.ButtonWithAlbumInfoHeaderView;
import com.lge.music.ui.selectmode.IDeleteAnimation;
import com.lge.music.ui.selectmode.ISelectableActivity;
import com.lge.music.util.DrmUtils;
import com.lge.music.util.ELog;
import com.lge.music.util.MusicServiceHelper;
import com.lge.music.util.MusicUtils;
import com.lge.music.util.ThemeUtils;

public class AlbumDetailAdapter extends CursorRecyclerViewSelectableAdapter<RecyclerView.ViewHolder> implements MusicUtils.Defs {

    /**
     * Caches a track row's child views so binding does not repeat findViewById on each scroll.
     */
    private class AlbumDetailViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout mImageLayout;
        ExTextView mLine1;
        ExTextView mLine2;
        ExTextView mDuration;
        ImageView mPlayIndicator;
        ImageView mHifiIcon;
        ImageView mDrmIcon;
        ImageView mCnasIcon;
        ImageView mDivider;

        CheckBox mCheckBox;
        CheckBox mDummyCheckBox;
        View mListItemView;

        View mCheckLayout;

        public AlbumDetailViewHolder(View view) {
            super(view);

            mImageLayout = view.findViewById(R.id.image_view);
            mLine1 = view.findViewById(R.id.line1);
            mLine2 = view.findViewById(R.id.line2);
            mDuration = view.findViewById(R.id.duration);
            mPlayIndicator = view.findViewById(R.id.play_indicator);
            mHifiIcon = view.findViewById(R.id.hifi_content);
            mDrmIcon = view.findViewById(R.id.drm_content);
            mCnasIcon = (ImageView) view.findViewById(R.id.cnas_content);
            mDivider = view.findViewById(R.id.list_divider);

            mCheckLayout = view.findViewById(R.id.checklayout);
            mCheckBox = view.findViewById(R.id.check);
            mDummyCheckBox = view.findViewById(R.id.checkbox_dummy);

            // Track rows never show artwork, so the image area is hidden once, when the holder is
            // created.
            mImageLayout.setVisibility(View.GONE);

            // The whole row is kept so CheckListInfo can store it; bulk checking later finds the
            // row's checkbox through it.
            mListItemView = view;
        }

    }

    /**
     * Column positions in the current cursor; they must be refreshed whenever the cursor changes,
     * or rows read the wrong columns.
     */
    private int mTitleIdx;
    private int mArtistIdx;
    private int mDurationIdx;
    private int mIdIdx;
    private int mDataIdx;
    private int mAudioIdIdx;

    private int mVolumeNameIdx;

    private String mUnknownArtist;

    /**
     * The cast throws ClassCastException if the context passed to the constructor does not
     * implement IActivityInfo.
     */
    private IActivityInfo mActivityInfo = null;

    /**
     * Holds the drawable of the most recently bound now-playing row; startNowPlayingAnim and
     * stopNowPlayingAnim act only on this one.
     */
    private AnimationDrawable mNowPlayingAnim = null;

    /**
     * Defaults that stay in effect when init cannot parse the font size resources.
     */
    private float mFontNormal = 20.f;
    private float mFontSmall = 15.f;

    private ButtonWithAlbumInfoHeaderView mHeaderView;
    /**
     * Both stay null until setClickListener and setLongClickListener are called; a tap on a row
     * dereferences them directly.
     */
    private View.OnClickListener mOnClickListener;
    private View.OnLongClickListener mOnLongClickListener;

    public AlbumDetailAdapter(Context context, Cursor cursor, View.OnClickListener listener, View.OnLongClickListener longClickListener, String album) {
        super(context, cursor);
        mActivityInfo = (IActivityInfo) context;
        // Column indices are set before anything else can bind a row against this cursor.
        getColumnIndices(cursor);
        mUnknownArtist = getContext().getString(R.string.unknown_artist_name);

        // The listeners given to the constructor go only to the header; row taps use the ones set
        // through setClickListener and setLongClickListener.
        mHeaderView = new ButtonWithAlbumInfoHeaderView(listener, longClickListener, context, album);

        init();

        // Reads the CheckListInfo that onBindViewHolder put in the checkbox tag and copies the
        // box's new state into it, so the state survives when the view is recycled.
        mCheckBoxClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                final CheckBox checkbox = (CheckBox) v;
                final CheckListInfo checkInfo = (CheckListInfo) checkbox.getTag();
                final long id = checkInfo.getId();

                // The state is stored even when no selectable activity is attached; only the title
                // bar update is skipped.
                checkInfo.setChecked(checkbox.isChecked());

                if (mSelectableActivity == null) {
                    ELog.d("mSelectableActivity is null");
                    return;
                }
                // Only select mode 4 runs the DRM check; other modes just record the state and
                // refresh the title bar.
                if (mSelectableActivity.getSelectMode() != 4) {
                    checkInfo.setChecked(checkbox.isChecked());
                    mSelectableActivity.setCheckedTitleBar(mSelectableActivity.isCheckedAll());
                    mSelectableActivity.updateTitleAndCommand();
                    return;
                }

                if (checkbox.isChecked()) {

                    // When DrmUtils returns true for this track id, the box is unchecked again and
                    // the stored state follows it.
                    if (DrmUtils.isShowToastDrmCheck(getContext(), 14, id)) {
                        checkbox.setChecked(false);
                        checkInfo.setChecked(checkbox.isChecked());
                        mSelectableActivity.setCheckedTitleBar(mSelectableActivity.isCheckedAll());
                        mSelectableActivity.updateTitleAndCommand();
                        return;
                    } else {
                        checkInfo.setChecked(checkbox.isChecked());
                        mSelectableActivity.setCheckedTitleBar(mSelectableActivity.isCheckedAll());
                        mSelectableActivity.updateTitleAndCommand();
                        return;
                    }
                } else {
                    checkInfo.setChecked(checkbox.isChecked());
                    // Unchecking any row means not every row is checked, so the title bar gets
                    // false without calling isCheckedAll.
                    mSelectableActivity.setCheckedTitleBar(false);
                    mSelectableActivity.updateTitleAndCommand();
                    return;
                }
            }
        };

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ELog.d();
        RecyclerView.ViewHolder vh = null;
        // view type 0 is the header, 2 is the footer, anything else is a track row
        if (viewType == 0) {
            View view;
            if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.play_and_shuffle_button_with_album_layout, parent, false);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.play_and_shuffle_button_layout, parent, false);
            }
            // The header layout depends on orientation: in portrait it adds album info to the
            // buttons.
            vh = mHeaderView.createHeaderViewHolder(view);
        } else if (viewType == 2) {
            vh = getFooterViewHolder(parent);
        }else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_common, parent, false);
            final RecyclerView.ViewHolder tmpVh = new AlbumDetailViewHolder(view);
            vh = tmpVh;

            // Listeners are attached once per holder, not on each bind. They read mOnClickListener
            // at tap time, so later calls to setClickListener still take effect.
            tmpVh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnClickListener.onClick(v);
                }
            });

            tmpVh.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ELog.d();
                    // In selection mode a long press acts like a tap, which toggles the row.
                    // Returning true consumes the press, so no tap follows it.
                    if(null != mSelectableActivity && mSelectableActivity.isSelectionMode()) {
                        tmpVh.itemView.setHapticFeedbackEnabled(true);
                        mOnClickListener.onClick(v);
                    }else {
                        tmpVh.itemView.setHapticFeedbackEnabled(true);
                        mOnLongClickListener.onLongClick(v);
                    }
                    return true;
                }
            });

            tmpVh.itemView.setAccessibilityDelegate(new View.AccessibilityDelegate(){
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    // In selection mode the long-click action is removed from the accessibility
                    // node, so accessibility services do not offer it.
                    if(null != mSelectableActivity && mSelectableActivity.isSelectionMode()) {
                        info.setLongClickable(false);
                        info.removeAction(AccessibilityNodeInfo.ACTION_LONG_CLICK);
                    }
                }
            });
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder baseHolder, Cursor cursor, int position) {
        if(baseHolder instanceof ButtonHeaderView.ButtonHeaderViewHolder) {
            if(baseHolder instanceof ButtonWithAlbumInfoHeaderView.ButtonWithAlbumHeaderViewHolder) {
                // The header gets the track count as cursor count minus header rows; for example,
                // 12 minus 1 gives 11.
                mHeaderView.createHeaderView(baseHolder, (int) (cursor.getCount() - getHeaderViewCount()));
            }
            if (mSelectableActivity != null && mSelectableActivity.isSelectionMode()) {
                mHeaderView.enableButtons(getContext(), false);
            }else{
                mHeaderView.enableButtons(getContext(), true);
            }
        } else if(baseHolder instanceof MusicFooterViewHolder) {
            // the footer needs no binding
        } else {
            final AlbumDetailViewHolder holder = (AlbumDetailViewHolder) baseHolder;
            long checkboxId = getCursor().getLong(mIdIdx);

            // The first bind at a position creates an unchecked entry. Later binds reuse the
            // entry, so the checked state survives recycling. The entry's row view is updated to
            // this holder, because a recycled holder can now show a different position.
            if (mCheckedInfos.get(position) == null) {
                holder.mCheckBox.setChecked(false);
                mCheckedInfos.append(position, new CheckListInfo(checkboxId, false, holder.mListItemView));
                holder.mCheckBox.setTag(mCheckedInfos.get(position));
            } else {
                CheckListInfo checkListInfo = mCheckedInfos.get(position);
                if (mSelectableActivity instanceof IDeleteAnimation) {
                    // While a delete animation runs, the row view the entry last held is queued
                    // for the animation and its check is cleared before the box is set.
                    if (((IDeleteAnimation) mSelectableActivity).isDeleteAnimationRunning()
                            && checkListInfo.getCheckLayout() != null) {
                        needToBeAnimatedViews.add(checkListInfo.getCheckLayout());
                        checkListInfo.setChecked(false);
                    }
                }
                holder.mCheckBox.setChecked(checkListInfo.isChecked());
                checkListInfo.setCheckLayout(holder.mListItemView);
                holder.mCheckBox.setTag(checkListInfo);
            }

            // In selection mode the dummy checkbox is INVISIBLE rather than GONE, so it still
            // takes up its space in the layout.
            if (mSelectableActivity != null && mSelectableActivity.isSelectionMode()) {
                holder.mCheckBox.setVisibility(View.VISIBLE);
                holder.mDummyCheckBox.setVisibility(View.INVISIBLE);
            } else {
                holder.mCheckBox.setVisibility(View.GONE);
                holder.mDummyCheckBox.setVisibility(View.GONE);
            }

            holder.mCheckBox.setOnClickListener(mCheckBoxClickListener);

            holder.mLine1.setText(cursor.getString(mTitleIdx));

            // Duration is in milliseconds, and 0 shows a blank field. For example, 185000 ms
            // becomes 185 seconds, which is passed to makeTimeString and makeTimeDescription.
            final long duration = cursor.getInt(mDurationIdx);
            if (duration == 0) {
                holder.mDuration.setText("");
                holder.mDuration.setContentDescription(null);
            } else {
                int seconds = (int) duration / 1000;
                holder.mDuration.setText(MusicUtils.makeTimeString(getContext(), seconds));
                holder.mDuration.setContentDescription(MusicUtils.makeTimeDescription(getContext(), seconds));
            }

            final String artistName = cursor.getString(mArtistIdx);
            // A null artist or MediaStore's unknown marker shows the localized label, which
            // reloadUnknownStrings can refresh.
            if (artistName == null || artistName.equals(MediaStore.UNKNOWN_STRING)) {
                holder.mLine2.setText(mUnknownArtist);
            } else {
                holder.mLine2.setText(artistName);
            }

            ImageView play_indicator = holder.mPlayIndicator;
            long mAudioIdOfPlayFile = MusicServiceHelper.getCurrentAudioId();
            // A row counts as now playing only when mPlayType is 900 and its audio id equals the
            // service's current id. mAudioIdIdx falls back to _ID when the cursor has no audio_id
            // column.
            if (MusicUtils.mPlayType == 900 && cursor.getLong(mAudioIdIdx) == mAudioIdOfPlayFile) {
                play_indicator.setVisibility(View.VISIBLE);
                play_indicator.setImageResource(R.drawable.now_playing);
                // Each bind of the playing row replaces the drawable held for start and stop.
                mNowPlayingAnim = (AnimationDrawable) play_indicator.getDrawable();
                holder.mLine1.setTextColor(getContext().getColor(R.color.app_color_accent));
                holder.mLine2.setTextColor(getContext().getColor(R.color.app_color_accent_70));
                if (MusicServiceHelper.isPlaying()) {
                    // Calling stop before start makes the animation restart from its first frame
                    // on each bind.
                    mNowPlayingAnim.stop();
                    mNowPlayingAnim.start();
                } else {
                    mNowPlayingAnim.stop();
                }
            } else {
                // Holders are recycled, so a row that is not playing must reset its indicator and
                // its theme colors, or it could keep the accent colors of the playing row.
                play_indicator.setBackground(null);
                play_indicator.setVisibility(View.GONE);
                holder.mLine1.setTextColor(ThemeUtils.getColorTextColorPrimaryFromTheme(getContext()));
                holder.mLine2.setTextColor(ThemeUtils.getColorTextColorSecondaryFromTheme(getContext()));
            }

            // The HiFi and DRM icons are hidden on every row.
            holder.mHifiIcon.setVisibility(View.GONE);

            holder.mDrmIcon.setVisibility(View.GONE);

            // When the flag is off, the CNAS icon's visibility is left as the layout inflated it.
            if (MusicConfig.SUPPORT_LGU_CNAS) {
                final String volumeName = cursor.getString(mVolumeNameIdx);

                if ("cnas".equals(volumeName)) {
                    holder.mCnasIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.mCnasIcon.setVisibility(View.GONE);
                }
            }

            // The ripple shape follows the row's place in the list, which relies on the cursor
            // being at this row for isLast. The first track row gets the top shape; the last gets
            // the bottom shape and no divider; a lone track gets both. For example, with 1 header
            // and 3 tracks, positions 1, 2 and 3 get top, middle and bottom.
            if(position == getHeaderViewCount()) {
                if (cursor.isLast()) {
                    holder.itemView.setForeground(getContext().getDrawable(R.drawable.list_ripple_lightblue_top_bottom));
                    holder.mDivider.setVisibility(View.GONE);
                } else {
                    holder.itemView.setForeground(getContext().getDrawable(R.drawable.list_ripple_lightblue_top));
                    holder.mDivider.setVisibility(View.VISIBLE);
                }
            } else {
                if (cursor.isLast()) {
                    holder.itemView.setForeground(getContext().getDrawable(R.drawable.list_ripple_lightblue_bottom));
                    holder.mDivider.setVisibility(View.GONE);
                } else {
                    holder.itemView.setForeground(getContext().getDrawable(R.drawable.list_ripple_lightblue_middle));
                    holder.mDivider.setVisibility(View.VISIBLE);
                }
            }

            resizeFonts(holder);
        }
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        ELog.d();
        // Indices are recomputed before the swap, so the next bind reads the new cursor's columns.
        // A null cursor keeps the old indices.
        getColumnIndices(cursor);
        return super.swapCursor(cursor);
    }

    /**
     * There are two paths. When select mode is 4 and isChecked is true, each track goes through a
     * DRM check, and tracks it rejects are counted in mCanNotBeSharedFileCount. Otherwise every
     * entry is simply set to isChecked, creating any that are missing.
     */
    @Override
    public void setAllItemChecked(final boolean isChecked) {

        ELog.d();

        if (mSelectableActivity == null) {
            ELog.d("mSelectableActivity is null");
            return;
        }
        if (getCursor() == null) {
            ELog.w("cursor is null");
            return;
        }

        int headerViewCount = mHeaderViewCount;
        if (mSelectableActivity.getSelectMode() == 4 && isChecked) {
            // Track positions run from the header count up to the cursor count minus 1. Entries
            // created here hold no row view, so the checkbox views pick up their state on the next
            // bind.
            for (int i = headerViewCount; i < getCursor().getCount(); i++) {
                getCursor().moveToPosition(i);
                long checkboxId = getCursor().getLong(mIdIdx);

                if (mCheckedInfos.get(i) == null) {
                    mCheckedInfos.append(i, new CheckListInfo(checkboxId, false));
                }
            }
            mCanNotBeSharedFileCount = 0;
            // large selections are DRM-checked on a background thread behind a progress dialog
            if (mCheckedInfos.size() >= 30) {
                try {
                    if (mSelectableActivity.getProgressDialog() != null) {
                        mSelectableActivity.getProgressDialog().setTitle(getContext().getString(R.string.sp_music_on_caculate_NORMAL));
                        mSelectableActivity.getProgressDialog().show();
                    }
                } catch (Exception e) {
                    ELog.e(e.toString());
                    return;
                }
                final int startCursorPosition = headerViewCount;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The message code defaults to 2. It becomes 4 when every entry was
                        // rejected, and 3, carrying the toast text, when only some were. The
                        // handler is told 2 if the loop throws.
                        Message msg = new Message();
                        msg.what = 2;
                        try {
                            for (int j = startCursorPosition; j < getCursor().getCount(); j++) {
                                if (DrmUtils.isShowToastDrmCheck(getContext(), 14, mCheckedInfos.get(j).getId(), false)) {
                                    mCanNotBeSharedFileCount = mCanNotBeSharedFileCount + 1;
                                } else if (mCheckedInfos.get(j) != null) {
                                    // The worker thread changes only the CheckListInfo state, not
                                    // the CheckBox views; rows show it when they are next bound.
                                    mCheckedInfos.get(j).setChecked(true);
                                }
                            }
                            if (mCanNotBeSharedFileCount != 0) {
                                // The check compares against the whole map: for example, 40
                                // entries with 40 rejected gives 4, and 40 with 5 rejected gives
                                // 3.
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
                        // The dialog is dismissed from the worker thread after the result message
                        // has been sent.
                        if (mSelectableActivity.getProgressDialog() != null) {
                            mSelectableActivity.getProgressDialog().dismiss();
                        }
                    }
                }).start();
                // This path returns before updateTitleAndCommand; the handler that receives the
                // message follows up.
                return;
            } else {
                for (int k = headerViewCount; k < getCursor().getCount(); k++) {
                    // With fewer than 30 entries, the check runs inline, and each accepted row's
                    // visible checkbox is updated through its stored row view.
                    if (DrmUtils.isShowToastDrmCheck(getContext(), 14, mCheckedInfos.get(k).getId(), false)) {
                        mCanNotBeSharedFileCount = mCanNotBeSharedFileCount + 1;
                    } else {

                        CheckListInfo checkListInfo = mCheckedInfos.get(k);
                        checkListInfo.setChecked(isChecked);

                        View view = checkListInfo.getCheckLayout();
                        if (view != null) {
                            CheckBox check_box = view.findViewById(R.id.check);
                            if (check_box != null) {
                                check_box.setChecked(isChecked);
                            }
                        }
                    }
                }
                if (mCanNotBeSharedFileCount != 0) {
                    if (mCheckedInfos.size() == mCanNotBeSharedFileCount) {
                        // When every entry was rejected, a single entry gets its own per-track
                        // message through the check call with true; more than one gets the DRM
                        // popup instead.
                        if (mCheckedInfos.size() == 1) {
                            DrmUtils.isShowToastDrmCheck(getContext(), 14, mCheckedInfos.valueAt(0).getId(), true);
                        } else {
                            DrmUtils.showNotiDRMPopup(getContext(), 14, true);
                        }
                        mSelectableActivity.setCheckedTitleBar(false);
                    } else {
                        MusicUtils.showToast(getContext(), getContext().getString(R.string.sp_multi_share_drm_des_NORMAL));
                        mSelectableActivity.setCheckedTitleBar(mSelectableActivity.isCheckedAll());
                    }
                }
            }
            mSelectableActivity.updateTitleAndCommand();
        } else {
            // This path covers unchecking in any mode and checking in modes other than 4. It runs
            // no DRM check and does not update the title here.
            for (int k = headerViewCount; k < getCursor().getCount(); k++) {

                getCursor().moveToPosition(k);

                long checkboxId = getCursor().getLong(mIdIdx);

                if (mCheckedInfos.get(k) == null) {
                    mCheckedInfos.append(k, new CheckListInfo(checkboxId, isChecked));
                } else {
                    CheckListInfo checkListInfo = mCheckedInfos.get(k);
                    checkListInfo.setChecked(isChecked);

                    View view = checkListInfo.getCheckLayout();
                    if (view != null) {
                        CheckBox check_box = view.findViewById(R.id.check);
                        if (check_box != null) {
                            check_box.setChecked(isChecked);
                        }
                    }
                }
            }
        }

    }

    /**
     * position is an adapter position used as the map key, and the cursor is moved there to read
     * the id. A newly created entry has no row view, so no checkbox changes until the next bind.
     */
    public void setItemChecked(int position, boolean isChecked) {
        getCursor().moveToPosition(position);
        long checkId = getCursor().getLong(mIdIdx);

        CheckBox checkBox = null;
        if (mCheckedInfos.get(position) == null) {
            mCheckedInfos.append(position, new CheckListInfo(checkId, isChecked));
        } else {
            CheckListInfo checkListInfo = mCheckedInfos.get(position);
            checkListInfo.setChecked(isChecked);

            View view = checkListInfo.getCheckLayout();
            if (view != null) {
                checkBox = view.findViewById(R.id.check);
                if (checkBox != null) {
                    checkBox.setChecked(isChecked);
                    checkBox.setTag(checkListInfo);
                }
            }
        }
        if (checkBox != null) {
            checkBox.setOnClickListener(mCheckBoxClickListener);
            // setOnClickListener makes the box clickable, so setClickable(false) comes after it;
            // taps on the box then do not reach its listener.
            checkBox.setClickable(false);
        }
    }

    @Override
    public long[] getCheckedAudioIdList() {
        ELog.d();
        // Delegates to getCheckedList, which builds the ids from the checked entries.
        return getCheckedList();
    }

    @Override
    public void setSelectModeOn(ISelectableActivity activity) {
        ELog.d();
        // The superclass switches on select mode first; the header buttons are then disabled until
        // setSelectModeOff enables them again.
        super.setSelectModeOn(activity);
        mHeaderView.enableButtons(getContext(), false);
    }

    @Override
    public void setSelectModeOff() {
        ELog.d();
        super.setSelectModeOff();
        mHeaderView.enableButtons(getContext(), true);
    }

    /**
     * The text before "sp" is parsed as a float. If either string fails to parse, the failure is
     * swallowed and the defaults of 20 and 15 stay in effect.
     */
    public void init() {
        ELog.d();
        try {
            // font sizes are stored as strings such as "20sp"
            mFontNormal = Float.parseFloat(getContext().getResources().getString(R.string.detail_list_font_normal).split("sp")[0]);
            mFontSmall = Float.parseFloat(getContext().getResources().getString(R.string.detail_list_font_small).split("sp")[0]);
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException for a missing required column.
     * audio_id is optional and falls back to _ID; volume_name is required.
     */
    private void getColumnIndices(Cursor cursor) {
        ELog.d();
        if (cursor != null) {
            mIdIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
            mTitleIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
            mArtistIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
            mDurationIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
            mDataIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
            try {
                mAudioIdIdx = cursor.getColumnIndexOrThrow("audio_id");
            } catch (IllegalArgumentException ex) {
                mAudioIdIdx = mIdIdx;
            }

            mVolumeNameIdx = cursor.getColumnIndexOrThrow("volume_name");
        }
    }

    /**
     * Sizes are base sizes times the font scale. For example, a scale of 1.2 gives 24 for the
     * title and 18 for the artist and duration.
     */
    public void resizeFonts(AlbumDetailViewHolder holder) {
        float scale = MusicUtils.getFontScale();
        float line1FontSize = mFontNormal * scale;
        float line2FontSize = mFontSmall * scale;

        holder.mLine1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, line1FontSize, false);
        holder.mLine2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, line2FontSize, false);
        holder.mDuration.setTextSize(TypedValue.COMPLEX_UNIT_DIP, line2FontSize, false);
    }

    /**
     * Only rows bound after this call show the new label.
     */
    public void reloadUnknownStrings(Context context) {
        mUnknownArtist = context.getString(R.string.unknown_artist_name);
    }

    public void setClickListener(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    public void setLongClickListener(View.OnLongClickListener onLongClickListener) {
        mOnLongClickListener = onLongClickListener;
    }

    public void stopNowPlayingAnim() {
        if (mNowPlayingAnim != null) {
            mNowPlayingAnim.stop();
        }
    }

    public void startNowPlayingAnim() {
        if (mNowPlayingAnim != null) {
            mNowPlayingAnim.start();
        }
    }

    /**
     * Returns the live map, not a copy, so changes made by the caller affect the adapter directly.
     */
    public LongSparseArray<CheckListInfo> getCheckedInfos() {
        ELog.d();
        return mCheckedInfos;
    }

    /**
     * Replaces the whole selection map. Its keys must be adapter positions that match the current
     * cursor, because binding and bulk checks look entries up by position.
     */
    public void setCheckedInfos(LongSparseArray<CheckListInfo> infos) {
        ELog.d();
        this.mCheckedInfos = infos;
    }

}
