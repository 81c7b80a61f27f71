/*
 * Binds a cursor of audio rows to a RecyclerView that shows a header row, song rows and a footer,
 * and keeps a per-position check state for selection mode. The constructor and swapCursor resolve
 * column positions for each cursor. onCreateViewHolder picks a layout by view type, preferring a
 * view that AsyncInflateManager has already inflated, and onBindViewHolder fills title, artist,
 * duration, album art, the now-playing indicator, ripple, divider and check box. Check state lives
 * in the inherited mCheckedInfos, keyed by position; binding, the check box click listener,
 * setAllItemChecked and setItemChecked all read and write it. The constructor casts the Context to
 * ISelectableActivity, and the click listeners are looked up only at click time, so they must be
 * set before the first tap.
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
import android.view.ViewStub;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.lge.music.R;
import com.lge.music.ad.MusicAdManager;
import com.lge.music.config.MusicConfig;
import com.lge.music.data.albumart.loader.AlbumartLoader;
import com.lge.music.ui.adapter.common.selectableadapter.CursorRecyclerViewSelectableAdapter;
import com.lge.music.ui.common.pinchApi.ExImageView;
import com.lge.music.ui.common.pinchApi.ExTextView;
import com.lge.music.ui.common.recyclerview.CheckListInfo;
import com.lge.music.ui.common.recyclerview.ListItemView;
import com.lge.music.ui.common.recyclerview.MusicFooterViewHolder;
import com.lge.music.ui.headerview.SongsHeaderView;
import com.lge.music.ui.selectmode.IDeleteAnimation;
import com.lge.music.ui.selectmode.ISelectableActivity;
import com.lge.music.util.AsyncInflateManager;
import com.lge.music.util.DrmUtils;
import com.lge.music.util.ELog;
import com.lge.music.util.MusicServiceHelper;
import com.lge.music.util.MusicUtils;
import com.lge.music.util.ThemeUtils;

public class SongsListAdapter extends CursorRecyclerViewSelectableAdapter<RecyclerView.ViewHolder> implements MusicUtils.Defs {
    private View.OnClickListener mOnClickListener;
    private View.OnLongClickListener mOnLongClickListener;

    /**
     * Column positions in the current cursor. getColumnIndices refreshes them for each new cursor,
     * and every bind reads rows through them.
     */
    private int mIdIdx;
    private int mTitleIdx;
    private int mArtistIdx;
    private int mDurationIdx;
    private int mAlbumIdIdx;
    private int mDataIdx;
    private int mGroupIndexIdx;
    /**
     * Holds the "audio_id" column when the cursor has one, otherwise the _ID column. Binding
     * compares it with the id of the track now playing.
     */
    private int mAudioIdIdx;
    private int mVolumeNameIdx;
    private String mUnknownArtist;
    /**
     * Holds the animation of the last bound playing row, so startNowPlayingAnim and
     * stopNowPlayingAnim act on that row only.
     */
    private AnimationDrawable mNowPlayingAnim;

    /**
     * Defaults used until init reads the real values from resources. They stay in place if that
     * parsing throws.
     */
    private float mFontNormal = 20.0f;
    private float mFontSmall = 15.0f;
    private float mImageSize = 48.0f;
    private AlbumartLoader mAlbumartLoader;
    private SongsHeaderView mSongHeaderView;
    private View mAccessibilityRoot;
    /**
     * Decides whether selection visuals and check box inflation apply, since they apply only while
     * this fragment is current. The header's ad setup also casts it to
     * MusicAdManager.OnAdLoadedListener.
     */
    private IFragmentInfo mFragment;

    /**
     * Order matters here: column indices must be set before the first bind, and
     * mSelectableActivity must be assigned before any check box can fire.
     */
    public SongsListAdapter(Context context, AlbumartLoader albumartLoader, Cursor cursor, IFragmentInfo fragmentInfo, View.OnClickListener headerBtnClickListener) {
        super(context, cursor);
        this.mAlbumartLoader = albumartLoader;
        this.mFragment = fragmentInfo;
        getColumnIndices(cursor);
        mUnknownArtist = getContext().getString(R.string.unknown_artist_name);

        mSongHeaderView = new SongsHeaderView(getContext(), albumartLoader, headerBtnClickListener);

        mSelectableActivity = (ISelectableActivity) context;
        // Shared by every song row's check box. It reads the CheckListInfo that binding stored in
        // the box's tag, copies the box's state into it, then refreshes the title bar and
        // commands.
        mCheckBoxClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox checkBox = (CheckBox) v;
                CheckListInfo info = (CheckListInfo) checkBox.getTag();
                long id = info.getId();

                if (mSelectableActivity == null) {
                    ELog.d("mSelectableActivity is null");
                    return;
                }

                // select mode 4: selecting items for sharing, DRM-protected items can't be checked
                if (mSelectableActivity.getSelectMode() == 4) {
                    if (checkBox.isChecked()) {
                        // A true result from the DRM check blocks the item. The box is forced back
                        // off before its state is stored, so the info never records a blocked item
                        // as checked.
                        if (!DrmUtils.isShowToastDrmCheck(getContext(), 14, id)) {
                            info.setChecked(checkBox.isChecked());
                            mSelectableActivity.setCheckedTitleBar(mSelectableActivity.isCheckedAll());
                            mSelectableActivity.updateTitleAndCommand();
                        } else {
                            checkBox.setChecked(false);
                            info.setChecked(checkBox.isChecked());
                            mSelectableActivity.setCheckedTitleBar(mSelectableActivity.isCheckedAll());
                            mSelectableActivity.updateTitleAndCommand();
                        }
                    } else {
                        info.setChecked(checkBox.isChecked());
                        // Unchecking any item means not every item is checked, so the all-checked
                        // title state is cleared directly without calling isCheckedAll.
                        mSelectableActivity.setCheckedTitleBar(false);
                        mSelectableActivity.updateTitleAndCommand();
                    }
                } else {
                    info.setChecked(checkBox.isChecked());
                    mSelectableActivity.setCheckedTitleBar(mSelectableActivity.isCheckedAll());
                    mSelectableActivity.updateTitleAndCommand();
                }
            }
        };

        init();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, Cursor cursor, int position) {
        if (viewHolder instanceof SongsHeaderView.SongHeaderViewHolder) {
            // The header is filled only when the row at this position has id 0. One row is
            // subtracted from the count, so a cursor of 11 rows passes 10.
            if (cursor.getLong(mIdIdx) == 0) {
                mSongHeaderView.createHeaderView(viewHolder, cursor.getCount() - 1);
                mSongHeaderView.setHeaderViewClickListener(viewHolder);

                SongsHeaderView.SongHeaderViewHolder headerViewHolder = (SongsHeaderView.SongHeaderViewHolder) viewHolder;
                mHeaderDimmedLayout = headerViewHolder.getHeaderViewDimmedLayout();
                mAccessibilityRoot = headerViewHolder.getAccessibilityRootLayout();

                // In selection mode, and only for the current fragment, the header's buttons are
                // disabled and dimmed. Its descendants are also hidden from accessibility so the
                // disabled buttons can't be focused.
                if (mSelectableActivity != null && mSelectableActivity.isSelectionMode() && mFragment.isCurrentFragment()) {
                    mSongHeaderView.enableButtons(false);

                    if (mHeaderDimmedLayout != null) {
                        mHeaderDimmedLayout.setVisibility(View.VISIBLE);
                    }
                    if (mAccessibilityRoot != null) {
                        mAccessibilityRoot.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                    }
                } else {
                    mSongHeaderView.enableButtons(true);
                    if (mHeaderDimmedLayout != null) {
                        mHeaderDimmedLayout.setVisibility(View.GONE);
                    }
                    if (mAccessibilityRoot != null) {
                        mAccessibilityRoot.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                    }
                }
            }
        } else if (viewHolder instanceof MusicFooterViewHolder) {
            ELog.d("FOOTER VIEW HOLDER");
        } else {
            SongViewHolder holder = (SongViewHolder) viewHolder;
            // Both ids stay -1 if reading a column throws. Album art is then requested with the
            // key "-1".
            long audioID = -1;
            long albumID = -1;

            try {
                audioID = getCursor().getLong(mIdIdx);
                albumID = cursor.getLong(mAlbumIdIdx);
            } catch (IllegalArgumentException e) {
                ELog.w(e.toString());
            }

            // On the first bind of a position, an unchecked CheckListInfo is created and linked to
            // the stub and the row view. Later binds reuse it, so check state survives view
            // recycling.
            if (mCheckedInfos.get(position) == null) {
                mCheckedInfos.append(position, new CheckListInfo(audioID, false, holder.mListItemView));
                if (holder.mViewStub != null) {
                    holder.mViewStub.setTag(mCheckedInfos.get(position));
                }
                mCheckedInfos.get(position).setViewStub(holder.mViewStub);

                // The stub is inflated only when this fragment is current and the base class has
                // asked for check boxes. A ViewStub can be inflated only once; inflate throws
                // IllegalStateException when the stub is no longer in the hierarchy, and then the
                // existing box is found by id. The finally block drops the stub either way, so no
                // later bind tries again.
                if (mFragment.isCurrentFragment() && mIsNeedToInflateViewStub && holder.mViewStub != null) {
                    try {
                        holder.mCheckBox = (CheckBox) holder.mViewStub.inflate();
                    } catch (IllegalStateException e) {
                        holder.mCheckBox = (CheckBox) holder.mCheckLayout.findViewById(R.id.check);
                    } finally {
                        holder.mViewStub = null;
                        mCheckedInfos.get(position).setViewStub(null);
                    }
                }

                if (holder.mCheckBox != null) {
                    holder.mCheckBox.setChecked(false);
                    holder.mCheckBox.setTag(mCheckedInfos.get(position));
                }
            } else {
                CheckListInfo info = mCheckedInfos.get(position);
                info.setViewStub(holder.mViewStub);

                // While a delete animation runs, this row's layout is queued in
                // needToBeAnimatedViews and its check is cleared.
                if (mSelectableActivity instanceof IDeleteAnimation && ((IDeleteAnimation) mSelectableActivity).isDeleteAnimationRunning() && info.getCheckLayout() != null) {
                    ELog.d("needToBeAnimatedViews add position = " + position);
                    needToBeAnimatedViews.add(info.getCheckLayout());
                    info.setChecked(false);
                }

                // The tag lets whoever inflates the stub later reach this position's info.
                if (holder.mViewStub != null)
                    holder.mViewStub.setTag(info);

                if (mFragment.isCurrentFragment() && mIsNeedToInflateViewStub && holder.mViewStub != null) {
                    try {
                        holder.mCheckBox = (CheckBox) holder.mViewStub.inflate();
                    } catch (IllegalStateException e) {
                        holder.mCheckBox = (CheckBox) holder.mCheckLayout.findViewById(R.id.check);
                    } finally {
                        holder.mViewStub = null;
                        info.setViewStub(null);
                    }
                }

                if (holder.mCheckBox != null) {
                    holder.mCheckBox.setChecked(info.isChecked());
                    holder.mCheckBox.setTag(info);
                }
                // Recycled holders move between positions, so the info is pointed at the view now
                // showing it. setAllItemChecked and setItemChecked use this link to reach the box
                // on screen.
                info.setCheckLayout(holder.mListItemView);
            }

            if (holder.mCheckBox != null) {
                // The listener is attached, but the box itself is made non-clickable, so touches
                // reach the row's own click handler.
                holder.mCheckBox.setOnClickListener(mCheckBoxClickListener);
                holder.mCheckBox.setClickable(false);
            }

            // In selection mode the dummy box is INVISIBLE rather than GONE, so it keeps its space
            // in the layout. Outside selection mode both boxes are removed from the layout.
            if (mSelectableActivity != null && mSelectableActivity.isSelectionMode() && mFragment.isCurrentFragment()) {
                if (holder.mCheckBox != null) {
                    holder.mCheckBox.setVisibility(View.VISIBLE);
                }
                holder.mDummyCheckBox.setVisibility(View.INVISIBLE);
            } else {
                if (holder.mCheckBox != null) {
                    holder.mCheckBox.setVisibility(View.GONE);
                }
                holder.mDummyCheckBox.setVisibility(View.GONE);
            }

            ExImageView albumArtIndicator = holder.mAlbumIcon;
            // Album art is loaded by album id as a string key.
            mAlbumartLoader.loadImage(String.valueOf(albumID), albumArtIndicator);

            holder.mLine1.setText(cursor.getString(mTitleIdx));

            // Duration is in milliseconds, and 0 shows blank text. For example, 215000 ms becomes
            // 215 seconds, which is passed to makeTimeString and makeTimeDescription.
            if (cursor.getInt(mDurationIdx) == 0) {
                holder.mDuration.setText("");
                holder.mDuration.setContentDescription(null);
            } else {
                int secs = cursor.getInt(mDurationIdx) / 1000;
                holder.mDuration.setText(MusicUtils.makeTimeString(getContext(), secs));
                holder.mDuration.setContentDescription(MusicUtils.makeTimeDescription(getContext(), secs));
            }

            String artist = cursor.getString(mArtistIdx);
            // A null artist, or MediaStore's unknown marker, is shown as the localized
            // unknown-artist text.
            if (artist == null || artist.equals(MediaStore.UNKNOWN_STRING)) {
                holder.mLine2.setText(mUnknownArtist);
            } else {
                holder.mLine2.setText(artist);
            }

            ImageView playingIcon = holder.mPlayIndicator;

            long currentaudioID = MusicServiceHelper.getCurrentAudioId();
            // The indicator shows only when mPlayType is 900 and this row's audio id equals the id
            // of the current track.
            if (MusicUtils.mPlayType == 900 && cursor.getLong(mAudioIdIdx) == currentaudioID) {
                playingIcon.setVisibility(View.VISIBLE);
                playingIcon.setImageResource(R.drawable.now_playing);
                // Overwrites the shared field, so only the most recently bound playing row is
                // controlled later.
                mNowPlayingAnim = (AnimationDrawable) playingIcon.getDrawable();
                playingIcon.getAnimation();
                holder.mLine1.setTextColor(getContext().getColor(R.color.app_color_accent));
                holder.mLine2.setTextColor(getContext().getColor(R.color.app_color_accent_70));
                if (MusicServiceHelper.isPlaying()) {
                    // AnimationDrawable.start has no effect while the animation is already
                    // running, so stopping it first makes every bind restart the animation.
                    mNowPlayingAnim.stop();
                    mNowPlayingAnim.start();
                } else {
                    mNowPlayingAnim.stop();
                }

            } else {
                // Resets a recycled holder that last showed the playing row, including its accent
                // text colours.
                playingIcon.setBackground(null);
                playingIcon.setVisibility(View.GONE);
                holder.mLine1.setTextColor(ThemeUtils.getColorTextColorPrimaryFromTheme(getContext()));
                holder.mLine2.setTextColor(ThemeUtils.getColorTextColorSecondaryFromTheme(getContext()));
            }

            holder.mDrmIcon.setVisibility(View.GONE);

            // The icon is touched only when the feature flag is on; otherwise it keeps whatever
            // state the layout gives it.
            if (MusicConfig.SUPPORT_LGU_CNAS) {
                if ("cnas".equals(cursor.getString(mVolumeNameIdx))) {
                    holder.mCnasIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.mCnasIcon.setVisibility(View.GONE);
                }
            }

            // The first song row sits at position == header count. The ripple shape depends on the
            // row's place: a lone row gets top_bottom, the first row top, a middle row middle and
            // the last row bottom. For example, with one header row and three songs, positions 1,
            // 2 and 3 get top, middle and bottom. The last row never shows a divider.
            if (position == getHeaderViewCount()) {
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
            // Applied on every bind, so a change in font scale reaches rows as they rebind.
            resizeFonts(holder);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ELog.d();
        RecyclerView.ViewHolder holder;
        // view type 0: header, 2: footer, anything else: song item
        if (viewType == 0) {
            // A pre-inflated view has no layout params from this parent, so full-width,
            // wrap-height params are set. A fresh inflation gets them from the parent.
            View item = AsyncInflateManager.getInstance(parent.getContext()).getInflatedItemFromMap(R.layout.common_header_container);
            if (item == null) {
                item = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_header_container, parent, false);
            } else {
                ELog.d("async succeed : header");
                item.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            holder = mSongHeaderView.createHeaderViewHolder(item);

            // Ad setup runs only when the feature is on and the manager exists. On screens that
            // don't support ads, the container is hidden and the ad is removed under the same key.
            if (MusicConfig.SUPPORT_INAPPAD && MusicAdManager.getInstance() != null) {
                RelativeLayout rootView = (RelativeLayout) item.findViewById(R.id.ad_view);
                if (MusicAdManager.isAdSupportedScreen(getContext())) {
                    rootView.setVisibility(View.VISIBLE);
                    MusicAdManager.getInstance().attachTo(getContext(), rootView, 66, (MusicAdManager.OnAdLoadedListener) mFragment);
                } else {
                    rootView.setVisibility(View.GONE);
                    MusicAdManager.getInstance().removeAdContainer(66);
                }
            }
        } else if (viewType == 2) {
            holder = getFooterViewHolder(parent);
        } else {
            View item = AsyncInflateManager.getInstance(parent.getContext()).getInflatedItemFromMap(R.layout.list_item_common_with_viewstub);
            if (item == null) {
                item = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_common_with_viewstub, parent, false);
            } else {
                ELog.d("async succeed : list_item");
            }

            holder = new SongViewHolder(item);
            // Looks up mOnClickListener at click time, so setClickListener may be called after
            // holders exist.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnClickListener.onClick(v);
                }
            });
            final RecyclerView.ViewHolder songHolder = holder;
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ELog.d();
                    // In selection mode a long press acts like a tap, which toggles the item;
                    // otherwise it goes to the long-click listener. Both paths consume the event.
                    if (mSelectableActivity != null && mSelectableActivity.isSelectionMode()) {
                        songHolder.itemView.setHapticFeedbackEnabled(true);
                        mOnClickListener.onClick(v);
                        return true;
                    } else {
                        songHolder.itemView.setHapticFeedbackEnabled(true);
                        mOnLongClickListener.onLongClick(v);
                        return true;
                    }
                }
            });
            // In selection mode the long-click action is removed from accessibility, which matches
            // a long press behaving like a tap there.
            holder.itemView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    if (mSelectableActivity != null && mSelectableActivity.isSelectionMode()) {
                        info.setLongClickable(false);
                        info.removeAction(AccessibilityNodeInfo.ACTION_LONG_CLICK);
                    }
                }
            });
        }
        return holder;
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        ELog.d();
        getColumnIndices(newCursor);
        return super.swapCursor(newCursor);
    }

    @Override
    public void setSelectModeOn(ISelectableActivity activity) {
        super.setSelectModeOn(activity);

        if (mSongHeaderView != null) {
            mSongHeaderView.enableButtons(false);
        }
        if (mAccessibilityRoot != null) {
            mAccessibilityRoot.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        }
    }

    @Override
    public void setSelectModeOff() {
        super.setSelectModeOff();

        if (mSongHeaderView != null) {
            mSongHeaderView.enableButtons(true);
        }
        if (mAccessibilityRoot != null) {
            mAccessibilityRoot.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
    }

    /**
     * Reads the two font sizes from string resources of the form "<number>sp": the text before
     * "sp" is parsed, so "18sp" gives 18.0. Any exception keeps the earlier values.
     */
    public void init() {
        ELog.d();
        try {
            mFontNormal = Float.parseFloat((getContext().getResources().getString(34341161)).split("sp")[0]);
            mFontSmall = Float.parseFloat((getContext().getResources().getString(34341155)).split("sp")[0]);
            // This is a pixel size, and resizeFonts scales it by the font scale.
            mImageSize = getContext().getResources().getDimensionPixelSize(R.dimen.list_album_image_size);
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * Throws IllegalArgumentException if a required column is missing, and does nothing for a null
     * cursor.
     */
    private void getColumnIndices(Cursor cursor) {
        ELog.d();
        if (cursor != null) {
            mIdIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
            mTitleIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
            mArtistIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
            mAlbumIdIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID);
            mDurationIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
            mDataIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);

            mGroupIndexIdx = cursor.getColumnIndexOrThrow("index_key");
            // "audio_id" is optional. Without it, the _ID column serves as the audio id.
            try {
                mAudioIdIdx = cursor.getColumnIndexOrThrow("audio_id");
            } catch (IllegalArgumentException ex) {
                mAudioIdIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members._ID);
            }
            mVolumeNameIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.VOLUME_NAME);
        }
    }

    /**
     * Converts dp to pixels with the display density. For example, 48 dp at density 2.0 gives 96
     * px.
     */
    public float dipToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Multiplies the base sizes by the app font scale. For example, 20 × 1.15 gives 23 for the
     * title, and an album image of 144 px becomes (int) 165.6 = 165 px.
     */
    public void resizeFonts(SongViewHolder holder) {
        float scale = MusicUtils.getFontScale();

        float sizeConstraint = (mFontNormal * scale);
        float sizeLabel = (mFontSmall * scale);

        holder.mLine1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeConstraint, false);
        holder.mLine2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeLabel, false);
        holder.mDuration.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeLabel, false);

        int imageSize = (int) (mImageSize * scale);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.mAlbumIcon.getLayoutParams();
        layoutParams.width = imageSize;
        layoutParams.height = imageSize;
        holder.mAlbumIcon.setLayoutParams(layoutParams);
    }

    public void setClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
    }

    public void setLongClickListener(View.OnLongClickListener listener) {
        mOnLongClickListener = listener;
    }

    /**
     * Stops the last bound row's animation and the header's own animation.
     */
    public void stopNowPlayingAnim() {
        if (mNowPlayingAnim != null) {
            mNowPlayingAnim.stop();
        }
        mSongHeaderView.stopNowPlayingAnim();
    }

    /**
     * Restarts the last bound row's animation and the header's own animation.
     */
    public void startNowPlayingAnim() {
        if (mNowPlayingAnim != null) {
            mNowPlayingAnim.start();
        }
        mSongHeaderView.startNowPlayingAnim();
    }

    /**
     * Position of the "index_key" column in the current cursor, set by getColumnIndices.
     */
    public int getGroupIndexIdx() {
        return mGroupIndexIdx;
    }

    // ----------------- - ViewHolder Start- -----------------------
    private class SongViewHolder extends RecyclerView.ViewHolder {
        ExImageView mAlbumIcon;
        ExTextView mLine1;
        ExTextView mLine2;
        ExTextView mDuration;
        ImageView mPlayIndicator;
        ImageView mHifiIcon;
        ImageView mDrmIcon;
        ImageView mCnasIcon;
        View mCheckLayout;
        CheckBox mCheckBox;
        CheckBox mDummyCheckBox;
        ViewStub mViewStub;
        ImageView mDivider;
        ListItemView mListItemView;

        public SongViewHolder(View itemView) {
            super(itemView);

            mAlbumIcon = (ExImageView) itemView.findViewById(R.id.album_icon);
            // The rounded drawable gives the outline, and clipToOutline crops the album art to it.
            GradientDrawable gradientDrawable = (GradientDrawable) getContext().getDrawable(R.drawable.thumbnail_albumart_rounding);
            mAlbumIcon.setBackground(gradientDrawable);
            mAlbumIcon.setClipToOutline(true);

            mLine1 = (ExTextView) itemView.findViewById(R.id.line1);
            mLine2 = (ExTextView) itemView.findViewById(R.id.line2);
            mDuration = (ExTextView) itemView.findViewById(R.id.duration);
            mPlayIndicator = (ImageView) itemView.findViewById(R.id.play_indicator);
            mHifiIcon = (ImageView) itemView.findViewById(R.id.hifi_content);
            mDrmIcon = (ImageView) itemView.findViewById(R.id.drm_content);
            mCnasIcon = (ImageView) itemView.findViewById(R.id.cnas_content);
            mCheckLayout = itemView.findViewById(R.id.checklayout);
            mDummyCheckBox = (CheckBox) itemView.findViewById(R.id.checkbox_dummy);
            mViewStub = (ViewStub) itemView.findViewById(R.id.stub);
            mDivider = (ImageView) itemView.findViewById(R.id.list_divider);
            mListItemView = (ListItemView) itemView.findViewById(R.id.list_item_layout);
        }
    }
    // ----------------- - ViewHolder End - -----------------------

    @Override
    public long[] getCheckedAudioIdList() {
        ELog.d();
        return getCheckedList();
    }

    @Override
    public void setAllItemChecked(final boolean checked) {

        ELog.d();
        if (mSelectableActivity == null) {
            ELog.d("mSelectableActivity is null");
            return;
        }

        if (getCursor() == null) {
            ELog.w("cursor is null");
            return;
        }
        // Loops start past the header rows. Adapter positions and cursor positions are used as the
        // same index.
        int cursorPosition = mHeaderViewCount;

        if (mSelectableActivity.getSelectMode() == 4 && checked) {

            for (int i = cursorPosition; i < getCursor().getCount(); i++) {
                getCursor().moveToPosition(i);
                long id = getCursor().getLong(mIdIdx);
                if (mCheckedInfos.get(i) == null) {
                    mCheckedInfos.append(i, new CheckListInfo(id, false));
                }
            }
            mCanNotBeSharedFileCount = 0;
            // Large selections are DRM-checked on a background thread behind a progress dialog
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
                final int startCursorPosition = cursorPosition;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // what stays 2 when no item is blocked. It becomes 4 when the blocked
                        // count equals the number of infos, and 3, carrying the share warning
                        // text, when only some are blocked.
                        Message msg = new Message();
                        msg.what = 2;
                        try {
                            for (int i = startCursorPosition; i < getCursor().getCount(); i++) {
                                if (!DrmUtils.isShowToastDrmCheck(getContext(), 14, mCheckedInfos.get(i).getId(), false)) {
                                    if (mCheckedInfos.get(i) != null) {
                                        mCheckedInfos.get(i).setChecked(true);
                                    }
                                } else {
                                    mCanNotBeSharedFileCount++;
                                }
                            }
                            if (mCanNotBeSharedFileCount != 0) {

                                if (mCheckedInfos.size() == mCanNotBeSharedFileCount) {
                                    msg.what = 4;
                                } else {
                                    msg.what = 3;
                                    msg.obj = getContext().getResources().getString(R.string.sp_multi_share_drm_des_NORMAL);
                                }
                            }
                            // The outcome goes to the activity's progress handler. Any exception
                            // sends what 2 instead.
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
                // Inline path: each item that passes the DRM check is checked, along with its
                // visible box, and every blocked item is counted.
                for (int i = cursorPosition; i < getCursor().getCount(); i++) {
                    if (!DrmUtils.isShowToastDrmCheck(getContext(), 14, mCheckedInfos.get(i).getId(), false)) {
                        CheckListInfo info = mCheckedInfos.get(i);
                        info.setChecked(checked);
                        if (info.getCheckLayout() != null) {
                            CheckBox checkbox = (CheckBox) info.getCheckLayout().findViewById(R.id.check);
                            if (checkbox != null) {
                                checkbox.setChecked(checked);
                            }
                        }
                    } else {
                        mCanNotBeSharedFileCount++;
                    }
                }
                if (mCanNotBeSharedFileCount != 0) {
                    if (mCheckedInfos.size() == mCanNotBeSharedFileCount) {
                        // When every item is blocked, a single item gets the per-item DRM message
                        // and several get one popup; the title bar then shows not-all-checked.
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
                mSelectableActivity.updateTitleAndCommand();
            }

        } else {
            // Other modes, and unchecking in any mode: missing infos are created with the
            // requested state, and existing ones update along with any visible box.
            for (int i = cursorPosition; i < getCursor().getCount(); i++) {
                getCursor().moveToPosition(i);
                long id = getCursor().getLong(mIdIdx);
                if (mCheckedInfos.get(i) == null) {
                    mCheckedInfos.append(i, new CheckListInfo(id, checked));
                } else {
                    CheckListInfo info = mCheckedInfos.get(i);
                    info.setChecked(checked);
                    if (info.getCheckLayout() != null) {
                        CheckBox checkbox = (CheckBox) info.getCheckLayout().findViewById(R.id.check);
                        if (checkbox != null) {
                            checkbox.setChecked(checked);
                        }
                    }
                }
            }
        }
    }

    /**
     * Moves the cursor to position to read the row id. A new info gets only the state; an existing
     * info that is linked to a row view also updates its box, inflating the stub first if it is
     * still pending.
     */
    public void setItemChecked(int position, boolean checked) {

        ELog.d();
        getCursor().moveToPosition(position);
        long id = getCursor().getLong(mIdIdx);
        CheckBox checkbox = null;
        if (mCheckedInfos.get(position) == null) {
            mCheckedInfos.append(position, new CheckListInfo(id, checked));
        } else {
            CheckListInfo info = mCheckedInfos.get(position);
            info.setChecked(checked);
            if (info.getCheckLayout() != null) {
                if (info.getViewStub() != null) {
                    try {
                        checkbox = (CheckBox) info.getViewStub().inflate();
                    } catch (IllegalStateException e) {
                        checkbox = (CheckBox) info.getCheckLayout().findViewById(R.id.check);
                    } finally {
                        info.setViewStub(null);
                    }
                } else {
                    checkbox = (CheckBox) info.getCheckLayout().findViewById(R.id.check);
                }
                if (checkbox != null) {
                    checkbox.setChecked(checked);
                    checkbox.setTag(info);
                }
            }
        }
        // Only a box reached through this call gets the shared listener and is made non-clickable,
        // the same as during binding.
        if (checkbox != null) {
            checkbox.setOnClickListener(mCheckBoxClickListener);
            checkbox.setClickable(false);
        }
    }
}
