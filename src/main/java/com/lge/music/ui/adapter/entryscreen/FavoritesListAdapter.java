/*
 * Feeds a RecyclerView with favorite tracks from a cursor, building a play-button header for view
 * type 0, a footer for type 2 and a common list row for every other type. Column indices are
 * looked up whenever a cursor arrives, in the constructor and in swapCursor, and onBindViewHolder
 * reads them to fill title, artist, duration, album art, now-playing state and the row's
 * foreground and divider. Per-row check state lives in the inherited mCheckedInfos, keyed by
 * position; binding, the shared checkbox listener, setItemChecked and setAllItemChecked all read
 * and update those same CheckListInfo entries and report changes to the selectable activity. In
 * select mode 4, rows being checked also go through a DRM check, and rows that fail it stay
 * unchecked. The click and long-click listeners must be set through setClickListener and
 * setLongCLickListener before a row is tapped, because the row handlers call them without a null
 * check.
 */
package com.lge.music.ui.adapter.entryscreen;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Message;
import android.util.DisplayMetrics;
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
import com.lge.music.ui.common.recyclerview.ListItemView;
import com.lge.music.ui.common.recyclerview.MusicFooterViewHolder;
import com.lge.music.ui.headerview.ButtonHeaderView;
import com.lge.music.ui.selectmode.IDeleteAnimation;
import com.lge.music.ui.selectmode.ISelectableActivity;
import com.lge.music.util.DrmUtils;
import com.lge.music.util.ELog;
import com.lge.music.util.MusicServiceHelper;
import com.lge.music.util.MusicUtils;
import com.lge.music.util.ThemeUtils;

public class FavoritesListAdapter extends
        CursorRecyclerViewSelectableAdapter<RecyclerView.ViewHolder> implements MusicUtils.Defs {
    /**
     * Holds the animation of the most recently bound now-playing row; stopNowPlayingAnim and
     * startNowPlayingAnim act on it, and it is only replaced when another now-playing row binds.
     */
    private AnimationDrawable mNowPlayingAnim = null;
    private IFragmentInfo mFragmentInfo = null;
    private AlbumartLoader mAlbumartLoader;
    private MusicAlphabetIndexer mIndexer;
    private ButtonHeaderView mButtonHeaderView;
    /**
     * Fallback sizes kept when init throws before replacing them; after init succeeds mImageSize
     * is a pixel size and the two fonts are the parsed numeric parts of the resource strings.
     */
    private float mImageSize = 48;
    private float mFontNormal = 20;
    private float mFontSmall = 15;
    /**
     * Cursor column indices, refreshed by getColumnIndices for each new cursor; binding and
     * checking read them directly, so they must match the cursor the adapter currently holds.
     */
    private int mTitleIdx;
    private int mAlbumIdIdx;
    private int mArtistIdx;
    private int mDurationIdx;
    private int mDataIdx;
    private int mAudioIdIdx;
    private int mGroupIndexIdx;
    private int mVolumeNameIdx;
    /**
     * Shown as the second line when the artist column is null or equals "<unknown>".
     */
    private String mUnknownArtist;
    private View.OnClickListener mOnClickListener;
    private View.OnLongClickListener mOnLongClickListener;

    /**
     * getColumnIndices runs after super so getContext works and the indexer can be built; a null
     * cursor leaves the indices at 0 until swapCursor supplies a real one.
     */
    public FavoritesListAdapter(Context context, AlbumartLoader albumartLoader, Cursor cursor,
            IFragmentInfo fragmentInfo, View.OnClickListener onPlayAllListener) {
        super(context, cursor);
        mAlbumartLoader = albumartLoader;
        mFragmentInfo = fragmentInfo;
        getColumnIndices(cursor);
        mUnknownArtist = getContext().getString(R.string.unknown_artist_name);
        mButtonHeaderView = new ButtonHeaderView(onPlayAllListener);
        init();
        // One listener shared by all rows; the CheckListInfo attached as the box's tag at bind
        // time supplies both the state holder and the audio id used for the DRM check.
        mCheckBoxClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox checkBox = (CheckBox)v;
                CheckListInfo checkListInfo = (CheckListInfo)checkBox.getTag();
                long position = checkListInfo.getId();
                if (mSelectableActivity == null) {
                    ELog.d("mSelectableActivity is null");
                    return;
                }

                // In select mode 4 unchecking always goes through and clears the all-checked title
                // bar; checking a row that fails the DRM check for value 14 is reverted, so the
                // box ends unchecked and the title bar follows isCheckedAll.
                if (mSelectableActivity.getSelectMode() == 4) {
                    if (checkBox.isChecked() == false) {
                        checkListInfo.setChecked(checkBox.isChecked());
                        mSelectableActivity.setCheckedTitleBar(false);
                        mSelectableActivity.updateTitleAndCommand();
                        return;
                    } else if (DrmUtils.isShowToastDrmCheck(
                            getContext(),
                            14, position)) {
                        checkBox.setChecked(false);
                        checkListInfo.setChecked(checkBox.isChecked());
                        mSelectableActivity
                                .setCheckedTitleBar(mSelectableActivity.isCheckedAll());
                        mSelectableActivity.updateTitleAndCommand();
                        return;
                    }
                }
                // Any other mode, or a check that passed, just records the box state and refreshes
                // the title bar and commands.
                checkListInfo.setChecked(checkBox.isChecked());
                mSelectableActivity.setCheckedTitleBar(mSelectableActivity.isCheckedAll());
                mSelectableActivity.updateTitleAndCommand();
            }
        };
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Type 0 gets the play and shuffle header, type 2 the footer, and any other type a track
        // row with its own handlers.
        if (viewType == 0) {
            View view =
                    LayoutInflater.from(viewGroup.getContext()).inflate(
                            R.layout.play_and_shuffle_button_layout, viewGroup, false);
            holder = mButtonHeaderView.createHeaderViewHolder(view);
        } else if (viewType == 2) {
            holder = getFooterViewHolder(viewGroup);
        } else {
            View view =
                    LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_common,
                            viewGroup, false);
            final FavoriteViewHolder favoriteViewHolder = new FavoriteViewHolder(view);
            holder = favoriteViewHolder;
            // Row taps are forwarded to mOnClickListener, which must already be set when the first
            // tap arrives.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnClickListener.onClick(v);
                }
            });
            // In selection mode a long press acts like a click, toggling the row; outside it, or
            // with no selectable activity, it goes to mOnLongClickListener. Returning true
            // consumes the press in both cases.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    ELog.d();
                    if (mSelectableActivity == null || mSelectableActivity.isSelectionMode() == false) {
                        favoriteViewHolder.itemView.setHapticFeedbackEnabled(true);
                        mOnLongClickListener.onLongClick(view);
                    } else {
                        favoriteViewHolder.itemView.setHapticFeedbackEnabled(true);
                        mOnClickListener.onClick(view);
                    }
                    return true;
                }
            });
            // Hides the long-click action from accessibility services while selection mode is on,
            // matching the long-press handling above.
            holder.itemView
                    .setAccessibilityDelegate(new View.AccessibilityDelegate() {
                        @Override
                        public void onInitializeAccessibilityNodeInfo(View host,
                                AccessibilityNodeInfo info) {
                            super.onInitializeAccessibilityNodeInfo(host, info);
                            if (mSelectableActivity != null
                                    && mSelectableActivity.isSelectionMode()) {
                                info.setLongClickable(false);
                                info.removeAction(AccessibilityNodeInfo.ACTION_LONG_CLICK);
                            }
                        }
                    });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor,
            int position) {
        // Header buttons stay enabled unless selection mode is on and this fragment is the current
        // one; for example with selection mode on but another fragment current, they remain
        // enabled.
        if (holder instanceof ButtonHeaderView.ButtonHeaderViewHolder) {
            if (mSelectableActivity == null
                    || mSelectableActivity.isSelectionMode() == false
                    || mFragmentInfo.isCurrentFragment() == false) {
                mButtonHeaderView.enableButtons(getContext(), true);
            } else {
                mButtonHeaderView.enableButtons(getContext(), false);
            }
        } else if (holder instanceof MusicFooterViewHolder) {
        } else {
            FavoriteViewHolder favoriteViewHolder = (FavoriteViewHolder) holder;
            long currentaudioId = -1;
            long albumId = -1;
            // A missing column raises IllegalArgumentException; both ids then stay -1, so the
            // check entry records -1 and the art loader is asked for key "-1".
            try {
                currentaudioId = getCursor().getLong(mAudioIdIdx);
                albumId = cursor.getLong(mAlbumIdIdx);
            } catch (IllegalArgumentException e) {
                ELog.w(e.toString());
            }

            // The first bind at a position creates its entry unchecked and links it to this row's
            // ListItemView; later binds reuse the entry, so check state survives scrolling and
            // view recycling.
            if (mCheckedInfos.get(position) == null) {
                favoriteViewHolder.mCheckBox.setChecked(false);
                mCheckedInfos.append(
                        position,
                        new CheckListInfo(currentaudioId, false, favoriteViewHolder.mListItemView));
                favoriteViewHolder.mCheckBox.setTag(mCheckedInfos.get(position));
            } else {
                CheckListInfo checkListInfo = mCheckedInfos.get(position);
                // While the activity's delete animation runs, the layout previously linked to this
                // entry is queued for animation and the entry is unchecked before the box takes
                // its state.
                if (mSelectableActivity instanceof IDeleteAnimation
                        && ((IDeleteAnimation)mSelectableActivity).isDeleteAnimationRunning()
                        && checkListInfo.getCheckLayout() != null) {
                    needToBeAnimatedViews.add(checkListInfo.getCheckLayout());
                    checkListInfo.setChecked(false);
                }
                favoriteViewHolder.mCheckBox.setChecked(checkListInfo.isChecked());
                checkListInfo.setCheckLayout(favoriteViewHolder.mListItemView);
                favoriteViewHolder.mCheckBox.setTag(checkListInfo);
            }
            // In selection mode the real box shows and the dummy stays INVISIBLE, still taking
            // layout space; outside it both are GONE.
            if (mSelectableActivity != null
                    && mSelectableActivity.isSelectionMode()) {
                favoriteViewHolder.mCheckBox.setVisibility(View.VISIBLE);
                favoriteViewHolder.mDummyCheckBox.setVisibility(View.INVISIBLE);
            } else {
                favoriteViewHolder.mCheckBox.setVisibility(View.GONE);
                favoriteViewHolder.mDummyCheckBox.setVisibility(View.GONE);
            }

            // setOnClickListener makes a view clickable, so setClickable(false) has to come after
            // it; the box then leaves taps to the row while still carrying the shared listener.
            favoriteViewHolder.mCheckBox.setOnClickListener(mCheckBoxClickListener);
            favoriteViewHolder.mCheckBox.setClickable(false);

            ExImageView mAlbumIcon = favoriteViewHolder.mAlbumIcon;
            // Album art is requested by the album id as a string.
            mAlbumartLoader.loadImage(String.valueOf(albumId), mAlbumIcon);
            favoriteViewHolder.mLine1.setText(cursor.getString(mTitleIdx));
            /* Display the duration */
            long secs = -1;
            // A duration of 0 shows empty text. Otherwise milliseconds become whole seconds, e.g.
            // 215900 becomes 215. The content description is cleared on the 0 path, so a
            // recycled view does not keep its previous description.
            if (cursor.getInt(mDurationIdx) == 0) {
                favoriteViewHolder.mDuration.setText("");
                favoriteViewHolder.mDuration.setContentDescription(null);
            } else {
                secs = cursor.getInt(mDurationIdx) / 1000;
                favoriteViewHolder.mDuration.setText(MusicUtils.makeTimeString(getContext(), secs));
                favoriteViewHolder.mDuration.setContentDescription(MusicUtils
                        .makeTimeDescription(getContext(), secs));
            }
            /* Set the second text line */
            String artistName = cursor.getString(mArtistIdx);
            if (artistName == null || artistName.equals("<unknown>")) {
                favoriteViewHolder.mLine2.setText(mUnknownArtist);
            } else {
                favoriteViewHolder.mLine2.setText(artistName);
            }
            /* Contents icon */
            ImageView mPlayIndicator = favoriteViewHolder.mPlayIndicator;
            long currentId = MusicServiceHelper.getCurrentAudioId();
            // Check Current Content Play
            if (MusicUtils.mPlayType == 900
                    && cursor.getLong(mAudioIdIdx) == currentId) {
                mPlayIndicator.setVisibility(View.VISIBLE);
                mPlayIndicator.setImageResource(R.drawable.now_playing);
                mNowPlayingAnim = (AnimationDrawable)mPlayIndicator.getDrawable();
                favoriteViewHolder.mLine1.setTextColor(getContext().getColor(R.color.app_color_accent));
                favoriteViewHolder.mLine2.setTextColor(getContext().getColor(R.color.app_color_accent_70));
                // AnimationDrawable.start does nothing while already running, so stopping first
                // makes the animation restart on each bind while playing.
                if (MusicServiceHelper.isPlaying()) {
                    mNowPlayingAnim.stop();
                    mNowPlayingAnim.start();
                } else {
                    mNowPlayingAnim.stop();
                }
            } else {
                mPlayIndicator.setBackground(null);
                mPlayIndicator.setVisibility(View.GONE);
                favoriteViewHolder.mLine1.setTextColor(ThemeUtils
                        .getColorTextColorPrimaryFromTheme(getContext()));
                favoriteViewHolder.mLine2
                        .setTextColor(ThemeUtils
                                .getColorTextColorSecondaryFromTheme(getContext()));
            }
            /* Hi-Fi content icon */
            ImageView mHifiContent = favoriteViewHolder.mHifiIcon;
            // The Hi-Fi and DRM icons are always hidden in this list.
            mHifiContent.setVisibility(View.GONE);
            /* DRM Content icon */
            ImageView mDrmContent = favoriteViewHolder.mDrmIcon;
            mDrmContent.setVisibility(View.GONE);
            /* LGU CNAS Content icon */
            if (MusicConfig.SUPPORT_LGU_CNAS) {
                ImageView mCnasContent = favoriteViewHolder.mCnasIcon;
                String volumeName = cursor.getString(mVolumeNameIdx);
                if ("cnas".equals(volumeName)) {
                    mCnasContent.setVisibility(View.VISIBLE);
                } else {
                    mCnasContent.setVisibility(View.GONE);
                }
            }
            /* show divider; foregrounds are platform drawables */
            if (position == getHeaderViewCount()) {
                if (cursor.isLast()) {
                    favoriteViewHolder.itemView
                            .setForeground(getContext().getDrawable(R.drawable.list_ripple_lightblue_top_bottom));
                    favoriteViewHolder.mDivider.setVisibility(View.GONE);
                } else {
                    favoriteViewHolder.itemView
                            .setForeground(getContext().getDrawable(R.drawable.list_ripple_lightblue_top));
                    favoriteViewHolder.mDivider.setVisibility(View.VISIBLE);
                }
            } else if (cursor.isLast()) {
                favoriteViewHolder.itemView
                        .setForeground(getContext().getDrawable(R.drawable.list_ripple_lightblue_bottom));
                favoriteViewHolder.mDivider.setVisibility(View.GONE);
            } else {
                favoriteViewHolder.itemView.setForeground(getContext().getDrawable(R.drawable.list_ripple_lightblue_middle));
                favoriteViewHolder.mDivider.setVisibility(View.VISIBLE);
            }

            // Applies the current font scale to text and art size after all content is set.
            resizeFonts(favoriteViewHolder);
        }
    }

    /**
     * Looks up the common row's views once per inflated row; the album icon gets the rounded
     * background and clipToOutline so art is clipped to that shape.
     */
    private class FavoriteViewHolder extends RecyclerView.ViewHolder {
        View mCheckLayout;
        ExImageView mAlbumIcon;
        ImageView mPlayIndicator;
        ImageView mHifiIcon;
        ImageView mDrmIcon;
        ImageView mCnasIcon;
        ExTextView mLine1;
        ExTextView mLine2;
        ExTextView mDuration;
        CheckBox mCheckBox;
        CheckBox mDummyCheckBox;
        ImageView mDivider;
        ListItemView mListItemView;

        public FavoriteViewHolder(View view) {
            super(view);
            mAlbumIcon = (ExImageView)view.findViewById(R.id.album_icon);
            GradientDrawable albumArtRadius =
                    (GradientDrawable)getContext().getDrawable(R.drawable.thumbnail_albumart_rounding);
            mAlbumIcon.setBackground(albumArtRadius);
            mAlbumIcon.setClipToOutline(true);
            mLine1 = (ExTextView)view.findViewById(R.id.line1);
            mLine2 = (ExTextView)view.findViewById(R.id.line2);
            mDuration = (ExTextView)view.findViewById(R.id.duration);
            mPlayIndicator = (ImageView)view.findViewById(R.id.play_indicator);
            mHifiIcon = (ImageView)view.findViewById(R.id.hifi_content);
            mDrmIcon = (ImageView)view.findViewById(R.id.drm_content);
            mCnasIcon = (ImageView)view.findViewById(R.id.cnas_content);
            mCheckLayout = (View)view.findViewById(R.id.checklayout);
            mCheckBox = (CheckBox)view.findViewById(R.id.check);
            mDummyCheckBox = (CheckBox)view.findViewById(R.id.checkbox_dummy);
            mDivider = (ImageView)view.findViewById(R.id.list_divider);
            mListItemView = (ListItemView)view.findViewById(R.id.list_item_layout);
        }
    };

    /**
     * Entering selection mode disables the header's play buttons and leaving it enables them
     * again, matching the rule used when the header binds.
     */
    @Override
    public void setSelectModeOn(ISelectableActivity activity) {
        super.setSelectModeOn(activity);
        mButtonHeaderView.enableButtons(getContext(), false);
    }

    @Override
    public void setSelectModeOff() {
        super.setSelectModeOff();
        mButtonHeaderView.enableButtons(getContext(), true);
    }

    /**
     * Each required column throws IllegalArgumentException if absent, except the audio id, which
     * falls back to "_id" when "audio_id" is missing. The indexer is built once from the group
     * index column and alphabet string, and later cursors are only handed to it. A null cursor
     * changes nothing.
     */
    private void getColumnIndices(Cursor cursor) {
        ELog.d();
        if (cursor != null) {
            mTitleIdx = cursor.getColumnIndexOrThrow("title");
            mAlbumIdIdx = cursor.getColumnIndexOrThrow("album_id");
            mArtistIdx = cursor.getColumnIndexOrThrow("artist");
            mDurationIdx = cursor.getColumnIndexOrThrow("duration");
            mDataIdx = cursor.getColumnIndexOrThrow("_data");
            mGroupIndexIdx = cursor.getColumnIndexOrThrow("index_key");
            try {
                mAudioIdIdx = cursor.getColumnIndexOrThrow("audio_id");
            } catch (IllegalArgumentException ex) {
                mAudioIdIdx = cursor.getColumnIndexOrThrow("_id");
            }
            mVolumeNameIdx = cursor.getColumnIndexOrThrow("volume_name");

            if (mIndexer != null) {
                mIndexer.setCursor(cursor);
            } else {
                String alphabet;
                alphabet = getContext().getString(R.string.sp_Fast_Scroll_Alphabet_ALL_NORMAL_I30);
                mIndexer = new MusicAlphabetIndexer(cursor, mGroupIndexIdx, alphabet);
            }
        }
    }

    public void init() {
        try {
            // Platform text size resources, given as values like "20sp"
            String rawText = getContext().getResources().getString(34341161);
            // Keeps only the text before the first "sp", so "18sp" parses as 18.0. A failure at
            // any step skips the remaining lines, so fields after it keep their earlier values.
            String onlyText = rawText.split("sp")[0];
            mFontNormal = Float.parseFloat(onlyText);

            rawText = getContext().getResources().getString(34341155);
            onlyText = rawText.split("sp")[0];
            mFontSmall = Float.parseFloat(onlyText);

            mImageSize = getContext().getResources().getDimensionPixelSize(
                    R.dimen.list_album_image_size);
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * Converts dp to pixels with the context's display density, e.g. 48 at density 2.0 gives 96.0.
     */
    public float dipToPx(Context context, float dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }

    @Override
    public Cursor swapCursor(Cursor c) {
        // Indices are refreshed before the base swap so they already match the new cursor when
        // rows rebind; a null cursor keeps the old indices.
        ELog.LogI("FavoriteBrowserFragment.java", "swapCursor", "");
        getColumnIndices(c);
        return super.swapCursor(c);
    }

    @Override
    public void setAllItemChecked(boolean isChecked) {
        ELog.d();

        // Checking all in select mode 4 goes through DRM checks; every other mode, and unchecking,
        // just sets every entry directly.
        if (mSelectableActivity == null) {
            ELog.d("mSelectableActivity is null");
            return;
        }

        if (getCursor() == null) {
            ELog.w("cursor is null");
            return;
        }

        // i serves both as the cursor position and as the mCheckedInfos key, starting after the
        // header rows and running to the cursor count.
        int startCursorPosition = mHeaderViewCount;

        if (mSelectableActivity.getSelectMode() == 4
                && isChecked) {
            // First makes sure every position has an entry, created unchecked, so the DRM pass
            // below can read its audio id.
            for (int i = startCursorPosition; i < getCursor().getCount(); i++) {
                getCursor().moveToPosition(i);
                long tmp = getCursor().getLong(mAudioIdIdx);
                if (mCheckedInfos.get(i) == null) {
                    mCheckedInfos.append(i, new CheckListInfo(tmp, false));
                }
            }

            mCanNotBeSharedFileCount = 0;
            // At 30 or more entries the DRM checks run on a worker thread behind a progress
            // dialog, and the method returns without calling updateTitleAndCommand; the outcome
            // reaches the activity as a message on its progress handler.
            if (mCheckedInfos.size() >= 30) {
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

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // what stays 2 when every row passes; it becomes 4 when every entry failed
                        // and 3, with an explanatory string in obj, when only some failed.
                        Message msg = new Message();
                        msg.what = 2;
                        try {
                            for (int i = startCursorPosition; i < getCursor().getCount(); i++) {
                                if (DrmUtils
                                        .isShowToastDrmCheck(getContext(),
                                                14,
                                                mCheckedInfos.get(i).getId(), false)) {
                                    // Rows that fail are only counted; passing rows are marked
                                    // checked in their entries, and the visible boxes pick this up
                                    // when rows rebind.
                                    mCanNotBeSharedFileCount += 1;
                                } else {
                                    if (mCheckedInfos.get(i) != null) {
                                        mCheckedInfos.get(i).setChecked(true);
                                    }
                                }
                            }

                            if (mCanNotBeSharedFileCount != 0) {
                                if (mCheckedInfos.size() == mCanNotBeSharedFileCount) {
                                    msg.what = 4;
                                } else {
                                    msg.what = 3;
                                    msg.obj = getContext().getResources().getString(
                                            R.string.sp_multi_share_drm_des_NORMAL);
                                }
                            }
                            mSelectableActivity.getProgressHandler().sendMessage(msg);
                        } catch (Exception e) {
                            ELog.e(e.toString());
                            // An exception still sends what 2, so the activity always gets a
                            // reply, and the dialog is dismissed from the worker thread
                            // afterwards.
                            mSelectableActivity.getProgressHandler().sendEmptyMessage(2);
                        }

                        if (mSelectableActivity.getProgressDialog() != null) {
                            mSelectableActivity.getProgressDialog().dismiss();
                        }
                    }
                }).start();
                return;
            } else {
                // Below 30 entries the checks run on the calling thread; passing rows are checked
                // and any linked visible box is updated right away.
                CheckListInfo checkListInfo;
                for (int i = startCursorPosition; i < getCursor().getCount(); i++) {
                    if (DrmUtils.isShowToastDrmCheck(getContext(),
                            14, mCheckedInfos.get(i).getId(), false)) {
                        mCanNotBeSharedFileCount += 1;
                    } else {
                        checkListInfo = mCheckedInfos.get(i);
                        checkListInfo.setChecked(isChecked);
                        if (checkListInfo.getCheckLayout() != null) {
                            CheckBox checkBox = (CheckBox)checkListInfo.getCheckLayout()
                                    .findViewById(R.id.check);
                            if (checkBox != null) {
                                checkBox.setChecked(isChecked);
                            }
                        }
                    }
                }

                // If every entry failed, a single entry gets the per-item DRM notice and several
                // get the DRM popup, with the title bar unchecked; if only some failed a toast
                // explains it. For example 5 entries with 2 failures gives the toast and 3 checked
                // rows.
                if (mCanNotBeSharedFileCount != 0) {
                    if (mCheckedInfos.size() == mCanNotBeSharedFileCount) {
                        if (mCheckedInfos.size() == 1) {
                            DrmUtils.isShowToastDrmCheck(getContext(),
                                    14,
                                    mCheckedInfos.valueAt(0).getId(),
                                    true);
                        } else {
                            DrmUtils.showNotiDRMPopup(getContext(),
                                    14, true);
                        }
                        mSelectableActivity.setCheckedTitleBar(false);
                    } else {
                        MusicUtils.showToast(getContext(),
                                getContext().getResources().getString(
                                        R.string.sp_multi_share_drm_des_NORMAL));

                        mSelectableActivity.setCheckedTitleBar(mSelectableActivity.isCheckedAll());
                    }
                }
            }

            mSelectableActivity.updateTitleAndCommand();
        } else {
            // Other modes or unchecking: new entries take isChecked directly, and existing entries
            // and their linked boxes are updated, with no title refresh here.
            CheckListInfo checkListInfo;
            for (int i = startCursorPosition; i < getCursor().getCount(); i++) {
                getCursor().moveToPosition(i);
                long tmp = getCursor().getLong(mAudioIdIdx);
                if (mCheckedInfos.get(i) == null) {
                    mCheckedInfos.append(i, new CheckListInfo(tmp, isChecked));
                } else {
                    checkListInfo = mCheckedInfos.get(i);
                    checkListInfo.setChecked(isChecked);

                    if (checkListInfo.getCheckLayout() != null) {
                        CheckBox checkBox = (CheckBox)checkListInfo.getCheckLayout().findViewById(
                                R.id.check);
                        if (checkBox != null) {
                            checkBox.setChecked(isChecked);
                        }
                    }
                }
            }
        }
    }

    /**
     * Moves the cursor to position, used both as cursor index and as map key, and records the
     * state. A new entry has no linked layout yet, so no box is touched; an existing linked box
     * gets state, tag, the shared listener and setClickable(false), as in binding.
     */
    public void setItemChecked(int position, boolean isChecked) {
        ELog.d();
        getCursor().moveToPosition(position);
        long tmp = getCursor().getLong(mAudioIdIdx);
        CheckBox checkBox = null;
        if (mCheckedInfos.get(position) == null) {
            mCheckedInfos.append(position, new CheckListInfo(tmp, isChecked));
        } else {
            CheckListInfo checkListInfo = mCheckedInfos.get(position);
            checkListInfo.setChecked(isChecked);
            if (checkListInfo.getCheckLayout() != null) {
                checkBox = (CheckBox)checkListInfo.getCheckLayout().findViewById(R.id.check);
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
        // Delegates to the inherited getCheckedList.
        ELog.d();
        return getCheckedList();
    }

    /**
     * Sizes scale with the app font scale; with scale 1.2 and a normal size of 20, line1 becomes
     * 24 dp, and a 48 px image becomes 57 px after the int cast truncates 57.6.
     */
    public void resizeFonts(FavoriteViewHolder holder) {
        float mFontScale = MusicUtils.getFontScale();
        float fontSizeNormal = mFontScale * mFontNormal;
        float fontSizeSmall = mFontScale * mFontSmall;

        holder.mLine1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSizeNormal, false);
        holder.mLine2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSizeSmall, false);
        holder.mDuration.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSizeSmall, false);

        int artImageSize = (int)(mImageSize * mFontScale);
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams)holder.mAlbumIcon
                        .getLayoutParams();
        params.width = artImageSize;
        params.height = artImageSize;

        holder.mAlbumIcon.setLayoutParams(params);
    }

    /**
     * Must be set before any row is tapped, since row clicks call it unguarded.
     */
    public void setClickListener(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    /**
     * Used by long presses outside selection mode; like the click listener it must be set first.
     */
    public void setLongCLickListener(View.OnLongClickListener onLongClickListener) {
        mOnLongClickListener = onLongClickListener;
    }

    /**
     * Acts on the animation of the last bound now-playing row and does nothing if no such row has
     * bound yet.
     */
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
     * Index of the "index_key" column of the current cursor, the same column the alphabet indexer
     * was built with.
     */
    public int getGroupIndexIdx() {
        return mGroupIndexIdx;
    }

}
