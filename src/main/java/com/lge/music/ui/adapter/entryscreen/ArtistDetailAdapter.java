/*
 * Shows one artist's songs from a cursor in a RecyclerView: a play/shuffle header, a footer, and
 * song rows grouped under album index blocks. swapCursor caches column indices before the base
 * class takes the new cursor, so onBindViewHolder can read title, duration, album and audio id by
 * index. While binding a row, the code briefly moves the cursor to the rows before and after it to
 * decide whether to show the album block and which ripple and divider to use. Check state lives in
 * mCheckedInfos, keyed by position and shared with the selectable base class. The selection
 * activity reads it, and the checkbox listener, setItemChecked and setAllItemChecked update it;
 * setAllItemChecked may do the work on a worker thread.
 */
package com.lge.music.ui.adapter.entryscreen;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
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
import com.lge.music.data.albumart.loader.AlbumartLoader;
import com.lge.music.ui.adapter.common.selectableadapter.CursorRecyclerViewSelectableAdapter;
import com.lge.music.ui.common.pinchApi.ExImageView;
import com.lge.music.ui.common.pinchApi.ExTextView;
import com.lge.music.ui.common.recyclerview.CheckListInfo;
import com.lge.music.ui.common.recyclerview.MusicFooterViewHolder;
import com.lge.music.ui.headerview.ButtonHeaderView;
import com.lge.music.ui.headerview.ButtonWithArtistInfoHeaderView;
import com.lge.music.ui.selectmode.IDeleteAnimation;
import com.lge.music.ui.selectmode.ISelectableActivity;
import com.lge.music.util.DrmUtils;
import com.lge.music.util.ELog;
import com.lge.music.util.MusicServiceHelper;
import com.lge.music.util.MusicUtils;
import com.lge.music.util.ThemeUtils;

/**
 * Row clicks call mOnClickListener and mOnLongClickListener. Only setClickListener and
 * setLongClickListener assign these; the listeners passed to the constructor go to the header view
 * only.
 */
public class ArtistDetailAdapter extends CursorRecyclerViewSelectableAdapter<RecyclerView.ViewHolder>
        implements MusicUtils.Defs {

    /**
     * The constructor context, cast to IActivityInfo. Construction fails with ClassCastException
     * if the context does not implement it.
     */
    private IActivityInfo mActivityInfo;
    private AlbumartLoader mAlbumartLoader;
    /**
     * Column indices into the current cursor. getColumnIndices refills them on each swapCursor,
     * and every bind reads with them.
     */
    private int mIdIdx;
    private int mTitleIdx;
    private int mAlbumIdIdx;
    private int mAlbumIdx;
    private int mDurationIdx;
    private int mDataIdx;
    private int mAudioIdIdx;
    private int mVolumeNameIdx;

    private View.OnClickListener mOnClickListener;
    private View.OnLongClickListener mOnLongClickListener;

    private ButtonWithArtistInfoHeaderView mHeaderView;
    /**
     * The now-playing drawable of the row bound most recently as playing; startNowPlayingAnim and
     * stopNowPlayingAnim act on it. It stays null until such a row is bound.
     */
    private AnimationDrawable mNowPlayingAnim;
    private String mUnknownAlbum;

    // For Artist Detail
    private long mArtistId;

    /**
     * mFontNormal and mFontSmall hold the bare numbers parsed from the font strings, and
     * mImageSize holds pixels. init sets them, and resizeFonts multiplies them by the app font
     * scale.
     */
    private float mFontNormal;
    private float mFontSmall;
    private float mImageSize;

    /**
     * An empty or null artistId gives mArtistId -1. A non-empty value that is not a number throws
     * NumberFormatException here. The header view gets the raw string either way.
     */
    public ArtistDetailAdapter(Context context, AlbumartLoader albumartLoader, Cursor cursor
            , View.OnClickListener onClickListener, View.OnLongClickListener onLongClickListener, String artistId) {
        super(context, cursor);
        mActivityInfo = (IActivityInfo) context;
        mAlbumartLoader = albumartLoader;
        mUnknownAlbum = context.getString(R.string.unknown_album_name);
        if (!TextUtils.isEmpty(artistId)) {
            mArtistId = Long.parseLong(artistId);
        } else {
            mArtistId = -1L;
        }
        mHeaderView = new ButtonWithArtistInfoHeaderView(onClickListener, onLongClickListener, context, artistId);

        // init must run in the constructor so the base font and image sizes exist before the first
        // bind calls resizeFonts.
        init();

        // Each checkbox carries its CheckListInfo as its tag, set during bind or setItemChecked,
        // so this one shared listener finds the row's id and state.
        mCheckBoxClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox checkBox = (CheckBox) v;
                CheckListInfo info = (CheckListInfo) checkBox.getTag();
                long audioId = info.getId();
                // The state is copied before the activity check, so the info follows the box even
                // when no selection activity is attached.
                info.setChecked(checkBox.isChecked());

                if (null == mSelectableActivity) {
                    ELog.d("mSelectableActivity is null");
                    return;
                }

                // Only select mode 4 screens the item. Unchecking in this mode just clears the
                // title bar's all-checked state. Checking is reverted when
                // DrmUtils.isShowToastDrmCheck returns true for this audio id.
                if (mSelectableActivity.getSelectMode() == 4) {
                    if (!checkBox.isChecked()) {
                        info.setChecked(checkBox.isChecked());
                        mSelectableActivity.setCheckedTitleBar(false);
                        mSelectableActivity.updateTitleAndCommand();
                        return;
                    }

                    if (DrmUtils.isShowToastDrmCheck(getContext(),
                            14, audioId)) {
                        checkBox.setChecked(false);
                        info.setChecked(checkBox.isChecked());
                        mSelectableActivity.setCheckedTitleBar(mSelectableActivity.isCheckedAll());
                        mSelectableActivity.updateTitleAndCommand();
                        return;
                    }
                }

                info.setChecked(checkBox.isChecked());
                mSelectableActivity.setCheckedTitleBar(mSelectableActivity.isCheckedAll());
                mSelectableActivity.updateTitleAndCommand();
            }
        };
    }

    /**
     * View type 0 builds the header, 2 builds the footer, and any other value builds a song row.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder VH;
        if (viewType == 0) {
            int orientation = getContext().getResources().getConfiguration().orientation;
            View view;
            // Orientation value 1 is the platform's portrait constant. Portrait uses the header
            // layout that includes artist info; landscape uses the plain button layout.
            if (orientation == 1) {
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.play_and_shuffle_button_with_artist_layout, parent, false);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.play_and_shuffle_button_layout, parent, false);
            }

            VH = mHeaderView.createHeaderViewHolder(view);
        } else if (viewType == 2) {
            VH = getFooterViewHolder(parent);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.detail_artist_item,
                    parent, false);
            final ArtistDetailItemViewHolder itemHolder = new ArtistDetailItemViewHolder(view);
            // The field is read at click time, so a listener set after the holder was created
            // still applies.
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnClickListener.onClick(v);
                }
            });

            // In selection mode a long press works like a tap, toggling the row through the click
            // listener; otherwise it goes to the long-click listener. Returning true marks the
            // event consumed in both cases.
            itemHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ELog.d();
                    if (mSelectableActivity != null && mSelectableActivity.isSelectionMode()) {
                        itemHolder.itemView.setHapticFeedbackEnabled(true);
                        mOnClickListener.onClick(v);
                    } else {
                        itemHolder.itemView.setHapticFeedbackEnabled(true);
                        mOnLongClickListener.onLongClick(v);
                    }
                    return true;
                }
            });

            // In selection mode the row reports no long-click action to accessibility services, to
            // match the long-press behaviour above.
            itemHolder.itemView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    if (mSelectableActivity != null && mSelectableActivity.isSelectionMode()) {
                        info.setLongClickable(false);
                        info.removeAction(AccessibilityNodeInfo.ACTION_LONG_CLICK);
                    }
                }
            });

            // A click listener makes the album index block clickable, so taps on it stop there and
            // do not reach the row listener. The handler only logs.
            itemHolder.mIndexLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ELog.d();
                }
            });

            VH = itemHolder;
        }
        return VH;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor, int position) {
        // Header holders get their buttons enabled outside selection mode and disabled inside it.
        // Only the artist-info header variant is rebuilt from mHeaderView.
        if (holder instanceof ButtonHeaderView.ButtonHeaderViewHolder) {
            if (holder instanceof ButtonWithArtistInfoHeaderView.ButtonWithArtistInfoHeaderViewHolder) {
                mHeaderView.createHeaderView(holder);
            }
            if ((mSelectableActivity != null) && mSelectableActivity.isSelectionMode()) {
                mHeaderView.enableButtons(getContext(), false);
            } else {
                mHeaderView.enableButtons(getContext(), true);
            }
        } else if (holder instanceof MusicFooterViewHolder) {
            // We don't need to do anything here.
        } else {
            ArtistDetailItemViewHolder IH = (ArtistDetailItemViewHolder) holder;
            Cursor cursorItem = getCursor();
            long itemId = cursorItem.getLong(mIdIdx);

            // Entries are keyed by adapter position. The first bind adds an unchecked entry. Later
            // binds keep the stored state but point the entry at this holder's row view, because
            // recycled holders show different positions and setAllItemChecked finds checkboxes
            // through that view.
            if (mCheckedInfos.get(position) == null) {
                IH.mCheckBox.setChecked(false);
                CheckListInfo checkListInfo = new CheckListInfo(itemId, false, IH.mListItemView);
                mCheckedInfos.append(position, checkListInfo);
                IH.mCheckBox.setTag(mCheckedInfos.get(position));
            } else {
                CheckListInfo checkListInfo = mCheckedInfos.get(position);
                // While the activity's delete animation runs, the row view this entry last pointed
                // to is queued for animation and the entry is unchecked before the box is shown.
                if (mSelectableActivity instanceof IDeleteAnimation && ((IDeleteAnimation)mSelectableActivity).isDeleteAnimationRunning()
                        && checkListInfo.getCheckLayout() != null) {
                    needToBeAnimatedViews.add(checkListInfo.getCheckLayout());
                    checkListInfo.setChecked(false);
                }
                IH.mCheckBox.setChecked(checkListInfo.isChecked());
                checkListInfo.setCheckLayout(IH.mListItemView);
                IH.mCheckBox.setTag(checkListInfo);
            }

            // In selection mode the dummy box is INVISIBLE rather than GONE, so it still takes up
            // layout space. Outside selection mode both boxes are removed from layout.
            if (mSelectableActivity != null && mSelectableActivity.isSelectionMode()) {
                IH.mCheckBox.setVisibility(View.VISIBLE);
                IH.mDummyCheckBox.setVisibility(View.INVISIBLE);
            } else {
                IH.mCheckBox.setVisibility(View.GONE);
                IH.mDummyCheckBox.setVisibility(View.GONE);
            }

            IH.mCheckBox.setOnClickListener(mCheckBoxClickListener);
            // The box takes no direct touches; taps are handled by the row's listeners.
            IH.mCheckBox.setClickable(false);

            final String song_title = cursor.getString(mTitleIdx);
            IH.mSongTitle.setText(song_title);
            int duration = cursor.getInt(mDurationIdx);

            // A duration of 0 shows blank text with no spoken description. Any other value is
            // milliseconds cut to whole seconds, so 185400 becomes 185.
            if (duration == 0) {
                IH.mDuration.setText("");
                IH.mDuration.setContentDescription(null);
            } else {
                int seconds = (duration / 1000);
                IH.mDuration.setText(MusicUtils.makeTimeString(getContext(), seconds));
                IH.mDuration.setContentDescription(MusicUtils.makeTimeDescription(getContext(),
                        seconds));
            }

            ImageView playIndicator = IH.mPlayIndicator;
            long currentAudioID = MusicServiceHelper.getCurrentAudioId();
            // A row counts as playing only when the play type is 900 and its audio id equals the
            // service's current id. If the cursor has no audio_id column, that id is the row's
            // _ID.
            if (MusicUtils.mPlayType == 900 && cursor.getLong(mAudioIdIdx) == currentAudioID) {
                playIndicator.setVisibility(View.VISIBLE);
                playIndicator.setImageResource(R.drawable.now_playing);
                mNowPlayingAnim = (AnimationDrawable) playIndicator.getDrawable();
                IH.mSongTitle.setTextColor(getContext().getColor(R.color.app_color_accent));

                // Stopping before starting restarts the frame animation from the beginning when
                // playback is active. When paused it stays stopped.
                if (MusicServiceHelper.isPlaying()) {
                    mNowPlayingAnim.stop();
                    mNowPlayingAnim.start();
                } else {
                    mNowPlayingAnim.stop();
                }
            } else {
                playIndicator.setBackground(null);
                playIndicator.setVisibility(View.INVISIBLE);
                IH.mSongTitle.setTextColor(ThemeUtils
                        .getColorTextColorPrimaryFromTheme(getContext()));
            }

            // The hi-fi and DRM icons are hidden on every bind. The third icon is shown only when
            // the config flag is on and the row's volume name is "cnas".
            IH.mHifiIcon.setVisibility(View.GONE);

            IH.mDrmIcon.setVisibility(View.GONE);
            if (MusicConfig.SUPPORT_LGU_CNAS) {
                final String volumeName = cursor.getString(mVolumeNameIdx);
                if ("cnas".equals(volumeName)) {
                    IH.mCnasIcon.setVisibility(View.VISIBLE);
                } else {
                    IH.mCnasIcon.setVisibility(View.GONE);
                }
            }

            // The cursor moves one row back and forward and then returns. This restores the
            // position so later reads in this bind use the same row. -1 marks "no neighbour" at
            // the first and last rows.
            if (IH.mIndexLayout != null) {
                IH.mIndexLayout.setVisibility(View.GONE);

                long albumId = cursor.getLong(mAlbumIdIdx);
                long prevAlbumId = -1;
                long nextAlbumId = -1;
                if (!cursor.isFirst()) {
                    cursor.moveToPrevious();
                    prevAlbumId = cursor.getLong(mAlbumIdIdx);
                    cursor.moveToNext();
                }
                if (!cursor.isLast()) {
                    cursor.moveToNext();
                    nextAlbumId = cursor.getLong(mAlbumIdIdx);
                    cursor.moveToPrevious();
                }

                // The album block appears only where the album changes. With album ids 5, 5, 7:
                // row 0 has no earlier row (-1), so the block shows; row 1 has previous 5, so it
                // is hidden; row 2 has previous 5, which differs from 7, so it shows.
                if (albumId != prevAlbumId) {
                    final String album_name = cursor.getString(mAlbumIdx);
                    // A null album name, or MediaStore's unknown marker, shows the localized
                    // unknown-album label instead.
                    if (album_name != null && !album_name.equals(MediaStore.UNKNOWN_STRING)) {
                        IH.mAlbumTitle.setText(album_name);
                    } else {
                        IH.mAlbumTitle.setText(mUnknownAlbum);
                    }

                    ExImageView albumImage = IH.mAlbumImage;
                    mAlbumartLoader.loadImage(String.valueOf(albumId), albumImage);
                    // The song count comes from a separate MusicUtils query for this artist and
                    // album, run each time an album block is bound.
                    int songCount = MusicUtils.getSongCountForAlbumInArtist(getContext(), mArtistId,
                            albumId);
                    String albumsSongsLabel = MusicUtils.makeAlbumsSongsLabel(getContext(), 0,
                            songCount, true);

                    IH.mAlbumSongCnt.setText(albumsSongsLabel);
                    IH.mIndexLayout.setVisibility(View.VISIBLE);
                    // The block on the row whose cursor position equals the header count gets no
                    // top margin. Every other block gets the between-groups gap.
                    if (cursor.getPosition() == getHeaderViewCount()) {
                        // For First index layout, we don't need top padding.
                        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) IH.mIndexItemLayout
                                .getLayoutParams();
                        param.setMargins(0, 0, 0, 0);
                        IH.mIndexItemLayout.setLayoutParams(param);
                    } else {
                        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) IH.mIndexItemLayout
                                .getLayoutParams();
                        int topMargin = getContext().getResources().getDimensionPixelSize(
                                R.dimen.padding_between_groups);
                        param.setMargins(0, topMargin, 0, 0);
                        IH.mIndexItemLayout.setLayoutParams(param);
                    }
                }

                // Platform foreground drawables by resource id
                if (albumId != nextAlbumId && nextAlbumId != -1) {
                    // Last item of an album
                    IH.mListDivider.setVisibility(View.GONE);
                    // In the 5, 5, 7 example, row 1 precedes a new album and row 2 is last, so
                    // both use the bottom ripple with no divider. Row 0 is followed by the same
                    // album, so it keeps the divider and the middle ripple.
                    IH.mListItemView.setForeground(getContext().getDrawable(
                            R.drawable.list_ripple_lightblue_bottom));
                } else if (nextAlbumId == -1) {
                    // Last
                    IH.mListDivider.setVisibility(View.GONE);
                    IH.mListItemView.setForeground(getContext().getDrawable(
                            R.drawable.list_ripple_lightblue_bottom));
                } else {
                    // Same album continues
                    IH.mListDivider.setVisibility(View.VISIBLE);
                    IH.mListItemView.setForeground(getContext().getDrawable(
                            R.drawable.list_ripple_lightblue_middle));

                }
            }
            // Sizing runs last, after all text is set, so that both recycled and new rows are
            // scaled the same way.
            resizeFonts(IH);
        }
    }

    /**
     * The indices are computed before the base class swaps, so any bind triggered by the swap
     * reads the new columns. A null cursor leaves the old indices unchanged.
     */
    @Override
    public Cursor swapCursor(Cursor cursor) {
        ELog.d();
        getColumnIndices(cursor);
        return super.swapCursor(cursor);
    }

    /**
     * Checking all in select mode 4 screens every row through DrmUtils and counts the rejected
     * rows in mCanNotBeSharedFileCount. Any other case sets every row to isChecked with no
     * screening.
     */
    @Override
    public void setAllItemChecked(boolean isChecked) {
        ELog.d();
        if (mSelectableActivity == null) {
            ELog.d("mSelectableActivity is null");
            return;
        }

        if (getCursor() == null) {
            ELog.w("cursor is null");
            return;
        }

        // Loops start at the header count and end at the cursor count, using the same position
        // keys that onBindViewHolder uses for mCheckedInfos.
        int cursorPosition = mHeaderViewCount;
        long itemId;
        if (mSelectableActivity.getSelectMode() == 4 && isChecked) {
            for (int i = cursorPosition; i < getCursor().getCount(); i++) {
                getCursor().moveToPosition(i);
                itemId = getCursor().getLong(mIdIdx);
                // Missing entries are added unchecked first, so the DRM loops below find an entry
                // at every position they visit.
                if (mCheckedInfos.get(i) == null) {
                    CheckListInfo checkListInfo = new CheckListInfo(itemId, false);
                    mCheckedInfos.append(i, checkListInfo);
                }
            }

            mCanNotBeSharedFileCount = 0;
            // Large selections are checked on a worker thread behind a progress dialog
            if (mCheckedInfos.size() >= 30) {
                // If showing the dialog throws, nothing is checked and the method returns.
                try {
                    if (mSelectableActivity.getProgressDialog() != null) {
                        mSelectableActivity.getProgressDialog().setTitle(
                                getContext().getString(R.string.sp_music_on_caculate_NORMAL));
                        mSelectableActivity.getProgressDialog().show();
                    }
                } catch (Exception e) {
                    ELog.e(e.toString());
                    return;
                }

                int startCursorPosition = cursorPosition;
                Thread th = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The handler gets what 2 by default. It gets 4 when every stored entry
                        // was rejected, and 3 with the partial-rejection text in obj. Any
                        // exception also sends 2.
                        Message progressMsg = new Message();
                        progressMsg.what = 2;
                        try {
                            for (int i = startCursorPosition; i < getCursor().getCount(); i++) {
                                if (DrmUtils.isShowToastDrmCheck(getContext(),
                                        14, mCheckedInfos.get(i).getId(), false)) {
                                    mCanNotBeSharedFileCount++;
                                } else {
                                    if (mCheckedInfos.get(i) != null) {
                                        mCheckedInfos.get(i).setChecked(true);
                                    }
                                }
                            }
                            if (mCanNotBeSharedFileCount != 0) {
                                if (mCheckedInfos.size() == mCanNotBeSharedFileCount) {
                                    progressMsg.what = 4;
                                } else {
                                    progressMsg.what = 3;
                                    progressMsg.obj = getContext().getResources().getString(
                                            R.string.sp_multi_share_drm_des_NORMAL);
                                }
                            }
                            mSelectableActivity.getProgressHandler().sendMessage(progressMsg);
                        } catch (Exception e) {
                            ELog.e(e.toString());
                            mSelectableActivity.getProgressHandler().sendEmptyMessage(2);
                        }

                        if (mSelectableActivity.getProgressDialog() != null) {
                            mSelectableActivity.getProgressDialog().dismiss();
                        }
                    }
                });
                th.start();
                return;
            }

            // The inline path also ticks any visible checkbox found through the entry's stored row
            // view.
            for (int i = cursorPosition; i < getCursor().getCount(); i++) {
                if (DrmUtils.isShowToastDrmCheck(getContext(), 14,
                        mCheckedInfos.get(i).getId(), false)) {
                    mCanNotBeSharedFileCount++;
                } else {
                    CheckListInfo checkListInfo = mCheckedInfos.get(i);
                    checkListInfo.setChecked(isChecked);
                    CheckBox checkBox;
                    if (checkListInfo.getCheckLayout() != null) {
                        checkBox = checkListInfo.getCheckLayout().findViewById(R.id.check);
                        if (checkBox != null) {
                            checkBox.setChecked(isChecked);
                        }
                    }
                }
            }

            // If every stored entry was rejected, a single entry gets its own DRM message and
            // several entries get one popup, and the title bar is left unchecked. If only some
            // were rejected, a toast is shown and the title bar follows isCheckedAll.
            if (mCanNotBeSharedFileCount != 0) {
                if (mCheckedInfos.size() == mCanNotBeSharedFileCount) {
                    if (mCheckedInfos.size() == 1) {
                        long id = mCheckedInfos.valueAt(0).getId();
                        DrmUtils.isShowToastDrmCheck(getContext(),
                                14, id,
                                true);
                    } else {
                        DrmUtils.showNotiDRMPopup(getContext(),
                                14, true);
                    }
                    mSelectableActivity.setCheckedTitleBar(false);
                } else {
                    MusicUtils.showToast(getContext(), getContext().getString(
                            R.string.sp_multi_share_drm_des_NORMAL));
                    mSelectableActivity.setCheckedTitleBar(mSelectableActivity.isCheckedAll());
                }
            }

            mSelectableActivity.updateTitleAndCommand();
        } else {
            // Unchecking, or any other select mode, creates missing entries with the given state
            // and updates existing entries and their visible boxes.
            for (int i = cursorPosition; i < getCursor().getCount(); i++) {
                getCursor().moveToPosition(i);
                itemId = getCursor().getLong(mIdIdx);
                if (mCheckedInfos.get(i) == null) {
                    CheckListInfo checkListInfo = new CheckListInfo(itemId, isChecked);
                    mCheckedInfos.append(i, checkListInfo);
                } else {
                    CheckListInfo checkListInfo = mCheckedInfos.get(i);
                    checkListInfo.setChecked(isChecked);
                    CheckBox checkBox;
                    if (checkListInfo.getCheckLayout() != null) {
                        checkBox = checkListInfo.getCheckLayout().findViewById(R.id.check);
                        if (checkBox != null) {
                            checkBox.setChecked(isChecked);
                        }
                    }
                }
            }
        }
    }

    /**
     * This moves the adapter cursor to the given position and leaves it there. A new entry has no
     * row view, so its box updates on the next bind. An existing entry also gets its visible box
     * updated and re-tagged.
     */
    public void setItemChecked(int position, boolean isChecked) {
        long itemId;
        getCursor().moveToPosition(position);
        itemId = getCursor().getLong(mIdIdx);
        CheckBox checkBox = null;
        if (mCheckedInfos.get(position) == null) {
            CheckListInfo checkListInfo = new CheckListInfo(itemId, isChecked);
            mCheckedInfos.append(position, checkListInfo);
        } else {
            CheckListInfo checkListInfo = mCheckedInfos.get(position);
            checkListInfo.setChecked(isChecked);
            if (checkListInfo.getCheckLayout() != null) {
                checkBox = checkListInfo.getCheckLayout().findViewById(R.id.check);
                if (checkBox != null) {
                    checkBox.setChecked(isChecked);
                    checkBox.setTag(checkListInfo);
                }
            }
        }

        if (checkBox != null) {
            checkBox.setOnClickListener(mCheckBoxClickListener);
            checkBox.setClickable(false);
        }
    }

    @Override
    public long[] getCheckedAudioIdList() {
        ELog.d();
        return getCheckedList();
    }

    @Override
    public void setSelectModeOn(ISelectableActivity activity) {
        super.setSelectModeOn(activity);
        mHeaderView.enableButtons(getContext(), false);
    }

    @Override
    public void setSelectModeOff() {
        super.setSelectModeOff();
        mHeaderView.enableButtons(getContext(), true);
    }

    /**
     * Base font sizes come from the app's strings whose number comes before "sp". If parsing fails,
     * the values stay 0, which makes resized text size 0.
     */
    public void init() {
        ELog.d();
        try {
            // Font size strings, e.g. "20sp"
            mFontNormal = Float.parseFloat(getContext().getResources()
                    .getString(R.string.detail_list_font_normal).split("sp")[0]);
            mFontSmall = Float.parseFloat(getContext().getResources()
                    .getString(R.string.detail_list_font_small).split("sp")[0]);
            // The image size is in pixels. Any exception in this block is swallowed, and every
            // value not yet assigned stays 0.
            mImageSize = getContext().getResources().getDimensionPixelSize(
                    R.dimen.list_album_image_size);
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException when a required column is missing, so
     * the cursor must carry _id, title, album_id, album, duration, _data and volume_name.
     */
    private void getColumnIndices(Cursor cursor) {
        ELog.d();
        if (cursor != null) {
            mIdIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
            mTitleIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
            mAlbumIdIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID);
            mAlbumIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM);
            mDurationIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
            mDataIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
            // Cursors without an audio_id column fall back to _id for the now-playing comparison.
            try {
                mAudioIdIdx = cursor.getColumnIndexOrThrow("audio_id");
            } catch (IllegalArgumentException e1) {
                mAudioIdIdx = mIdIdx;
            }
            mVolumeNameIdx = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.VOLUME_NAME);
        }
    }

    /**
     * With a base of 20, a font scale of 1.3 gives 26 dip, and a 120 px image becomes 156 px
     * square. If init failed, the base is 0, so text size and image size become 0.
     */
    public void resizeFonts(ArtistDetailItemViewHolder IH) {
        float fontScale = MusicUtils.getFontScale();
        float fontNormal = mFontNormal * fontScale;
        float fontSmall = mFontSmall * fontScale;
        IH.mSongTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontNormal, false);
        IH.mAlbumTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontNormal, false);
        IH.mDuration.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSmall, false);
        IH.mAlbumSongCnt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSmall, false);

        int itemSize = (int) (mImageSize * fontScale);
        RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) IH.mAlbumImage
                .getLayoutParams();
        relativeLayoutParams.width = itemSize;
        relativeLayoutParams.height = itemSize;
        IH.mAlbumImage.setLayoutParams(relativeLayoutParams);
    }

    /**
     * The new label appears only on rows bound after this call.
     */
    public void reloadUnknownStrings(Context context) {
        mUnknownAlbum = context.getString(R.string.unknown_album_name);
    }

    /**
     * Looks up every row view once per holder. Index-block views are null in layouts that lack
     * them, which is why bind checks mIndexLayout.
     */
    private class ArtistDetailItemViewHolder extends RecyclerView.ViewHolder {

        ExTextView mSongTitle;
        ExTextView mAlbumTitle;
        ExTextView mDuration;
        ImageView mPlayIndicator;
        ImageView mListDivider;
        CheckBox mCheckBox;
        CheckBox mDummyCheckBox;
        ImageView mHifiIcon;
        ImageView mDrmIcon;
        ImageView mCnasIcon;
        ViewGroup mItemLayout;
        ExImageView mAlbumImage;
        ExTextView mAlbumSongCnt;
        RelativeLayout mIndexLayout;
        RelativeLayout mIndexItemLayout;
        View mListItemView;

        public ArtistDetailItemViewHolder(View view) {
            super(view);
            mSongTitle = view.findViewById(R.id.detail_artist_child_song_title);
            mDuration = view.findViewById(R.id.duration);
            mPlayIndicator = view.findViewById(R.id.play_indicator);
            mHifiIcon = view.findViewById(R.id.hifi_content);
            mDrmIcon = view.findViewById(R.id.drm_content);
            mCnasIcon = view.findViewById(R.id.cnas_content);
            mCheckBox = view.findViewById(R.id.check);
            mDummyCheckBox = view.findViewById(R.id.checkbox_dummy);
            mItemLayout = view.findViewById(R.id.item);
            mListDivider = view.findViewById(R.id.list_divider_bottom);
            mAlbumImage = view.findViewById(R.id.detail_artist_index_album_image);
            // The album image gets the rounded thumbnail drawable as background and clips to its
            // outline, so album art takes that rounded shape.
            GradientDrawable gradientDrawable = (GradientDrawable)getContext().getDrawable(R.drawable.thumbnail_albumart_rounding);
            mAlbumImage.setBackground(gradientDrawable);
            mAlbumImage.setClipToOutline(true);
            mAlbumTitle = view.findViewById(R.id.detail_artist_index_album_title);
            mAlbumSongCnt = view.findViewById(R.id.detail_artist_index_song_cnt);
            mIndexLayout = view.findViewById(R.id.album_index_layout);
            mIndexItemLayout = view.findViewById(R.id.album_index_item_layout);
            mListItemView = view.findViewById(R.id.list_item_layout);
        }
    }

    /**
     * Keeps a reference to the root view it wraps.
     */
    private class ArtistDetailHeaderViewHolder extends RecyclerView.ViewHolder {
        View headerView;
        public ArtistDetailHeaderViewHolder(View headerView) {
            super(headerView);
            this.headerView = headerView;
        }
    }

    public void setClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
    }

    public void setLongClickListener(View.OnLongClickListener listener) {
        mOnLongClickListener = listener;
    }

    /**
     * Passes the id straight to the header view.
     */
    public void setAlbumId(String albumId) {
        mHeaderView.setAlbumId(albumId);
    }

    public void stopNowPlayingAnim() {
        if (null != mNowPlayingAnim) {
            mNowPlayingAnim.stop();
        }
    }

    /**
     * Acts only on the drawable of the latest bound playing row, so it does nothing until such a
     * row has been bound.
     */
    public void startNowPlayingAnim() {
        if (null != mNowPlayingAnim) {
            mNowPlayingAnim.start();
        }
    }

    /**
     * The returned map is the adapter's own map, not a copy, so changes a caller makes to it
     * affect check state here.
     */
    public LongSparseArray<CheckListInfo> getCheckedInfos() {
        ELog.d();
        return mCheckedInfos;
    }

    /**
     * The new map replaces the current one as is. Its keys must be adapter positions for the
     * current cursor, since bind and the check methods look entries up by position.
     */
    public void setCheckedInfos(LongSparseArray<CheckListInfo> checkedInfos) {
        ELog.d();
        mCheckedInfos = checkedInfos;
    }
}
