/*
 * Feeds a RecyclerView with genre rows from a cursor: a header view type, one row per genre, and a
 * footer type. Adapter positions match cursor positions, and cursor row 0 with id 0 stands for the
 * header. Per-row check state lives in the inherited mCheckedInfos, keyed by position, so it
 * outlives recycled views. Binding reads the id and name columns found by getColumnIndices,
 * queries each genre's song count, requests album art and marks the genre now playing. Selection
 * mode, reached through the inherited mSelectableActivity, shows lazily inflated checkboxes, dims
 * the header and hides it from accessibility.
 */
package com.lge.music.ui.adapter.entryscreen;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.provider.BaseColumns;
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

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import com.lge.music.R;
import com.lge.music.ad.MusicAdManager;
import com.lge.music.config.MusicConfig;
import com.lge.music.data.MusicAlphabetIndexer;
import com.lge.music.data.albumart.loader.AlbumartLoader;
import com.lge.music.data.albumart.loader.AlbumartWorker;
import com.lge.music.ui.adapter.common.selectableadapter.CursorRecyclerViewSelectableAdapter;
import com.lge.music.ui.common.pinchApi.ExImageView;
import com.lge.music.ui.common.pinchApi.ExTextView;
import com.lge.music.ui.common.recyclerview.CheckListInfo;
import com.lge.music.ui.common.recyclerview.ListItemView;
import com.lge.music.ui.common.recyclerview.MusicFooterViewHolder;
import com.lge.music.ui.headerview.GenresHeaderView;
import com.lge.music.ui.selectmode.IDeleteAnimation;
import com.lge.music.ui.selectmode.ISelectableActivity;
import com.lge.music.util.AsyncInflateManager;
import com.lge.music.util.ELog;
import com.lge.music.util.MusicServiceHelper;
import com.lge.music.util.MusicUtils;
import com.lge.music.util.MusicUtils.Defs;
import com.lge.music.util.ThemeUtils;

public class GenresListAdapter extends CursorRecyclerViewSelectableAdapter<ViewHolder> implements Defs {

    private final Resources mResources;
    /**
     * These font sizes are defaults that init replaces with values parsed from resources;
     * resizeFonts multiplies them by the system font scale on every bind.
     */
    private float mFontNormal = 20;
    private float mFontSmall = 15;
    /**
     * Holds a pixel size once init reaches it; the default 48 stays only if an earlier step in
     * init throws.
     */
    private float mImageSize = 48;
    /**
     * Drawable of the most recently bound now-playing row; stopNowPlayingAnim and
     * startNowPlayingAnim act on it along with the header's own indicator.
     */
    private AnimationDrawable mNowPlayingAnim = null;
    /**
     * Column indices into the current cursor, refreshed by getColumnIndices whenever a non-null
     * cursor is supplied or swapped in.
     */
    private int mIdIdx;
    private int mTitleIdx;
    private MusicAlphabetIndexer mIndexer;
    private AlbumartLoader mAlbumartLoader;
    private IFragmentInfo mFragment = null;
    private GenresHeaderView mGenreHeaderView;
    private View.OnClickListener mOnClickListener;
    private View.OnLongClickListener mOnLongClickListener;
    /**
     * Header layout cached at header bind so setSelectModeOn and setSelectModeOff can change its
     * accessibility without a rebind; null until the header is bound.
     */
    private View mAccessibilityRoot;

    public GenresListAdapter(Context context, AlbumartLoader albumartLoader, Cursor cursor,
                             IFragmentInfo fragment) {
        super(context, cursor);
        ELog.d();
        mAlbumartLoader = albumartLoader;
        mFragment = fragment;
        mResources = getContext().getResources();
        getColumnIndices(cursor);
        mGenreHeaderView = new GenresHeaderView(getContext(), albumartLoader);

        // Copies the box's state into the CheckListInfo stored in its tag, then refreshes the
        // select-all state and title. The tag must already be set, which binding and
        // setItemChecked both do.
        mCheckBoxClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox checkBox = (CheckBox) view;
                CheckListInfo checkInfoTag = (CheckListInfo) checkBox.getTag();
                checkInfoTag.setChecked(checkBox.isChecked());

                if (mSelectableActivity == null) {
                    ELog.d("mSelectableActivity is null");
                    return;
                }

                mSelectableActivity.setCheckedTitleBar((mSelectableActivity.isCheckedAll()));
                mSelectableActivity.updateTitleAndCommand();
            }
        };

        getColumnIndices(cursor);
        // init loads the font and image sizes that resizeFonts applies on each row bind.
        init();
    }

    public void setClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        mOnLongClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder;
        // view type 0 is the header, 2 the footer, anything else a genre row
        if (viewType == 0) {
            // Reuses a header pre-inflated by AsyncInflateManager when one is waiting, else
            // inflates normally. The pre-inflated view gets explicit full-width, wrap-height
            // params; only the synchronous inflate takes them from parent.
            View headerView = AsyncInflateManager.getInstance(parent.getContext()).
                    getInflatedItemFromMap(R.layout.common_header_container);
            if (headerView == null) {
                headerView = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.common_header_container, parent, false);
            } else {
                ELog.d("async succeed : header");
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                headerView.setLayoutParams(params);
            }

            holder = mGenreHeaderView.createHeaderViewHolder(headerView);

            // The ad area inside the header is shown and attached only on screens MusicAdManager
            // accepts. Otherwise it is hidden and the manager's container registered under the
            // same id passed to attachTo is removed.
            if (MusicConfig.SUPPORT_INAPPAD && MusicAdManager.getInstance() != null) {
                RelativeLayout adViewContainer = (RelativeLayout) headerView.findViewById(R.id.ad_view);
                if (MusicAdManager.isAdSupportedScreen(getContext())) {
                    adViewContainer.setVisibility(View.VISIBLE);
                    MusicAdManager.getInstance().attachTo(getContext(),
                            adViewContainer, 70, null);
                } else {
                    adViewContainer.setVisibility(View.GONE);
                    MusicAdManager.getInstance().removeAdContainer(70);
                }
            }
        } else if (viewType == 2) {
            holder = getFooterViewHolder(parent);
        } else {
            View itemView = AsyncInflateManager.getInstance(parent.getContext()).
                    getInflatedItemFromMap(R.layout.list_item_common_with_viewstub);
            if (itemView == null) {
                itemView = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.list_item_common_with_viewstub, parent, false);
            } else {
                ELog.d("async succeed : list_item");
            }
            holder = new GenreViewHolder(itemView);
            final ViewHolder itemHolder = holder;

            // Row taps go straight to the fragment's listener, which must be set through
            // setClickListener before any row is tapped.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnClickListener.onClick(view);
                }
            });

            // In selection mode a long press is forwarded to the click listener like a tap;
            // otherwise it reaches the long-click listener. Both paths consume the event.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    ELog.d();
                    if (mSelectableActivity != null && mSelectableActivity.isSelectionMode()) {
                        itemHolder.itemView.setHapticFeedbackEnabled(true);
                        mOnClickListener.onClick(view);
                        return true;
                    }

                    itemHolder.itemView.setHapticFeedbackEnabled(true);
                    mOnLongClickListener.onLongClick(view);

                    return true;
                }
            });
            // Mirrors the long-press rule for accessibility services: in selection mode the row's
            // node no longer offers a long-click action.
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
    public void onBindViewHolder(ViewHolder holder, Cursor cursor, int position) {
        if (holder instanceof GenresHeaderView.GenreHeaderViewHolder) {
            // The header's genre total is the cursor count minus the header row; for example 6
            // cursor rows give 5 genres.
            if (cursor.getLong(mIdIdx) == 0) {
                mGenreHeaderView.createHeaderView(holder, cursor.getCount() - 1);
                mGenreHeaderView.setHeaderViewClickListener(holder);

                GenresHeaderView.GenreHeaderViewHolder headerViewHolder = (GenresHeaderView.GenreHeaderViewHolder) holder;
                // Dimmed overlay and accessibility root are cached for later select-mode toggles.
                // The header is dimmed and its children hidden from accessibility only while
                // selection mode is on and this fragment is current.
                mHeaderDimmedLayout = headerViewHolder.getHeaderViewDimmedLayout();
                mAccessibilityRoot = headerViewHolder.getAccessibilityRootLayout();
                if (mSelectableActivity != null && mSelectableActivity.isSelectionMode()
                        && mFragment.isCurrentFragment()) {
                    if (mHeaderDimmedLayout != null) {
                        mHeaderDimmedLayout.setVisibility(View.VISIBLE);
                    }
                    if (mAccessibilityRoot != null) {
                        mAccessibilityRoot.setImportantForAccessibility(
                                View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                    }
                } else {
                    if (mHeaderDimmedLayout != null) {
                        mHeaderDimmedLayout.setVisibility(View.GONE);
                    }
                    if (mAccessibilityRoot != null) {
                        mAccessibilityRoot.setImportantForAccessibility(
                                View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                    }
                }
            }
        } else if (holder instanceof MusicFooterViewHolder) {
            return;
        } else {
            GenreViewHolder vh = (GenreViewHolder) holder;
            long id = cursor.getLong(mIdIdx);
            // The first bind at a position creates an unchecked record tied to the row view; later
            // binds reuse it, so check state follows the position, not the view.
            if (mCheckedInfos.get(position) == null) {
                mCheckedInfos.append(position, new CheckListInfo(id, false, vh.mListItemView));
                if (vh.mViewStub != null) {
                    vh.mViewStub.setTag(mCheckedInfos.get(position));
                }
                mCheckedInfos.get(position).setViewStub(vh.mViewStub);
                // The checkbox ViewStub is inflated only while this fragment is current and the
                // superclass flag asks for it. A stub already inflated elsewhere, for example
                // through setItemChecked, throws IllegalStateException, so the catch finds the
                // existing box inside the check layout. The finally clears the stub in holder and
                // record so nothing inflates it again.
                if (mFragment.isCurrentFragment() && mIsNeedToInflateViewStub && vh.mViewStub != null) {
                    try {
                        vh.mCheckBox = (CheckBox) vh.mViewStub.inflate();
                    } catch (IllegalStateException e) {
                        vh.mCheckBox = (CheckBox) vh.mCheckLayout.findViewById(R.id.check);
                    } finally {
                        vh.mViewStub = null;
                        mCheckedInfos.get(position).setViewStub(null);
                    }
                }
                if (vh.mCheckBox != null) {
                    vh.mCheckBox.setChecked(false);
                    vh.mCheckBox.setTag(mCheckedInfos.get(position));
                }

            } else {
                CheckListInfo info = mCheckedInfos.get(position);
                info.setViewStub(vh.mViewStub);
                // While the activity's delete animation runs, the record's earlier check layout is
                // queued in needToBeAnimatedViews and its checked flag cleared, so the rebound box
                // shows unchecked.
                if (mSelectableActivity instanceof IDeleteAnimation
                        && ((IDeleteAnimation) mSelectableActivity).isDeleteAnimationRunning()
                        && info.getCheckLayout() != null) {
                    needToBeAnimatedViews.add(info.getCheckLayout());
                    info.setChecked(false);
                }
                if (vh.mViewStub != null) {
                    vh.mViewStub.setTag(info);
                }

                if (mFragment.isCurrentFragment() && mIsNeedToInflateViewStub && vh.mViewStub != null) {
                    try {
                        vh.mCheckBox = (CheckBox) vh.mViewStub.inflate();
                    } catch (IllegalStateException e) {
                        vh.mCheckBox = (CheckBox) vh.mCheckLayout.findViewById(R.id.check);
                    } finally {
                        vh.mViewStub = null;
                        info.setViewStub(null);
                    }
                }
                if (vh.mCheckBox != null) {
                    vh.mCheckBox.setChecked(info.isChecked());
                    vh.mCheckBox.setTag(info);
                }
                // The record now points at this holder's row view, which setAllItemChecked and
                // setItemChecked search for the checkbox.
                info.setCheckLayout(vh.mListItemView);
            }

            // The box itself takes no touches; taps land on the row and reach the fragment's click
            // listener.
            if (vh.mCheckBox != null) {
                vh.mCheckBox.setOnClickListener(mCheckBoxClickListener);
                vh.mCheckBox.setClickable(false);
            }
            // In selection mode the dummy box is INVISIBLE, which keeps its layout space;
            // otherwise it is GONE, which releases the space.
            if (mSelectableActivity != null && mSelectableActivity.isSelectionMode() && mFragment.isCurrentFragment()) {
                if (vh.mCheckBox != null) {
                    vh.mCheckBox.setVisibility(View.VISIBLE);
                }
                vh.mDummyCheckBox.setVisibility(View.INVISIBLE);
            } else {
                if (vh.mCheckBox != null) {
                    vh.mCheckBox.setVisibility(View.GONE);
                }
                vh.mDummyCheckBox.setVisibility(View.GONE);
            }

            String genreName = cursor.getString(mTitleIdx);
            vh.mLine1.setText(genreName);

            // The song count comes from a separate per-genre query on every bind.
            int genreCount = MusicUtils.getCountSongListForGerne(getContext(), id);
            String songs = MusicUtils.getQuantityStringForSongs(getContext(), genreCount);

            ExImageView ablumArt = vh.mAlbumIcon;
            AlbumartWorker.QueryArgs queryArgs = mAlbumartLoader.makeQueryArgs(id, 3);
            mAlbumartLoader.loadImage(queryArgs, ablumArt);

            vh.mLine2.setText(songs);
            vh.mLine2.setVisibility(View.VISIBLE);
            long genreId = cursor.getLong(0);
            // 900: play type for playback started from a genre
            if (MusicUtils.getCurrentGenreId(getContext()) == genreId && MusicUtils.mPlayType == 900) {
                // The now-playing row shows the indicator and accent colours for both text lines.
                vh.mPlayIndicator.setVisibility(View.VISIBLE);
                vh.mPlayIndicator.setImageResource(R.drawable.now_playing);
                mNowPlayingAnim = (AnimationDrawable) vh.mPlayIndicator.getDrawable();
                vh.mLine1.setTextColor(getContext().getColor(R.color.app_color_accent));
                vh.mLine2.setTextColor(getContext().getColor(R.color.app_color_accent_70));
                // The animation is stopped before start() because start() does nothing on an
                // AnimationDrawable that is already running; after stop() it begins again from its
                // first frame.
                if (MusicServiceHelper.isPlaying()) {
                    mNowPlayingAnim.stop();
                    mNowPlayingAnim.start();
                } else {
                    mNowPlayingAnim.stop();
                }
            } else {
                // Other rows clear the indicator and restore theme colours, since a recycled view
                // may still carry the now-playing look.
                vh.mPlayIndicator.setBackground(null);
                vh.mPlayIndicator.setVisibility(View.GONE);
                vh.mLine1.setTextColor(ThemeUtils.getColorTextColorPrimaryFromTheme(getContext()));
                vh.mLine2.setTextColor(ThemeUtils.getColorTextColorSecondaryFromTheme(getContext()));
            }
            // row background depends on whether the row is first and/or last in the list
            if (position == getHeaderViewCount()) {
                // Example with one header: position 1 is the first genre, and if it is also the
                // cursor's last row the list holds one genre, which gets the top-and-bottom ripple
                // and no divider.
                if (cursor.isLast()) {
                    vh.itemView.setForeground(getContext().getDrawable(R.drawable.list_ripple_lightblue_top_bottom));
                    vh.mDivider.setVisibility(View.GONE);
                } else {
                    vh.itemView.setForeground(getContext().getDrawable(R.drawable.list_ripple_lightblue_top));
                    vh.mDivider.setVisibility(View.VISIBLE);
                }
            } else if (cursor.isLast()) {
                vh.itemView.setForeground(getContext().getDrawable(R.drawable.list_ripple_lightblue_bottom));
                vh.mDivider.setVisibility(View.GONE);
            } else {
                vh.itemView.setForeground(getContext().getDrawable(R.drawable.list_ripple_lightblue_middle));
                vh.mDivider.setVisibility(View.VISIBLE);
            }
            resizeFonts(vh);
        }
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        // Indices are read from the incoming cursor before the swap, so binds caused by the swap
        // use the new columns; a null cursor keeps the old indices.
        getColumnIndices(cursor);
        ELog.d();
        return super.swapCursor(cursor);
    }

    public void init() {
        try {
            // Each size string is cut at the first "sp" and parsed, so "18sp" yields 18.0. If a
            // step throws, fields already set keep their new values and the rest keep their
            // defaults.
            String fontSizeNormal = getContext().getResources().getString(34341161);
            mFontNormal = Float.parseFloat(fontSizeNormal.split("sp")[0]);
            String fontSizeSmall = getContext().getResources().getString(34341155);
            mFontSmall = Float.parseFloat(fontSizeSmall.split("sp")[0]);
            mImageSize = getContext().getResources().
                    getDimensionPixelSize(R.dimen.list_album_image_size);
        } catch (Exception ex) {
            ex.getStackTrace();
        }
    }

    private void getColumnIndices(Cursor cursor) {
        if (cursor != null) {
            // getColumnIndexOrThrow throws IllegalArgumentException when the cursor lacks the id
            // or genre-name column.
            mIdIdx = cursor.getColumnIndexOrThrow(BaseColumns._ID);

            mTitleIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Genres.NAME);
            ELog.i("mTitleIdx :: " + mTitleIdx + ",  mIdIdx :: " + mIdIdx);
            // The alphabet indexer over the name column is built once, then pointed at each later
            // cursor.
            if (mIndexer != null) {
                mIndexer.setCursor(cursor);
            } else {
                mIndexer = new MusicAlphabetIndexer(cursor, mTitleIdx,
                                mResources.getString(R.string.sp_Fast_Scroll_Alphabet_ALL_NORMAL_I30));
            }
        }
    }

    public void resizeFonts(GenreViewHolder vh) {
        float scale = MusicUtils.getFontScale();

        float font = mFontNormal * scale;
        vh.mLine1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, font, false);
        font = mFontSmall * scale;
        vh.mLine2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, font, false);
        int size = (int) (mImageSize * scale);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vh.mAlbumIcon.getLayoutParams();
        params.width = size;
        params.height = size;
        vh.mAlbumIcon.setLayoutParams(params);
    }

    /**
     * Both animation methods reach only the last bound now-playing row and the header; drawables
     * of rows bound earlier are not tracked.
     */
    public void stopNowPlayingAnim() {
        if (mNowPlayingAnim != null) {
            mNowPlayingAnim.stop();
        }
        mGenreHeaderView.stopNowPlayingAnim();
    }

    public void startNowPlayingAnim() {
        if (mNowPlayingAnim != null) {
            mNowPlayingAnim.start();
        }
        mGenreHeaderView.startNowPlayingAnim();
    }

    @Override
    public int getCheckedAudioCount() {
        ELog.d();
        long[] checkedList = getCheckedList();
        if (checkedList == null) {
            ELog.d("checkedList is null");
            return 0;
        }

        int checkedGernesAudioCount = 0;
        for (long id : checkedList) {
            checkedGernesAudioCount += MusicUtils.getCountSongListForGerne(getContext(), id);
        }
        return checkedGernesAudioCount;
    }

    @Override
    public long[] getCheckedAudioIdList() {
        ELog.d();
        long[] checkedList = getCheckedList();
        if (checkedList == null) {
            ELog.d("checkedList is null");
            return null;
        }

        return MusicUtils.getSongListForGenres(getContext(), checkedList);
    }

    @Override
    public void setAllItemChecked(boolean checked) {
        ELog.d();

        if (mSelectableActivity == null) {
            ELog.d("mSelectableActivity is null");
            return;
        }

        if (getCursor() == null) {
            ELog.w("cursor is null");
            return;
        }

        for (int position = 1; position < getCursor().getCount(); position++) {
            getCursor().moveToPosition(position);
            long id = getCursor().getLong(mIdIdx);
            if (mCheckedInfos.get(position) == null) {
                mCheckedInfos.append(position, new CheckListInfo(id, checked));
            } else {
                CheckListInfo info = mCheckedInfos.get(position);
                info.setChecked(checked);
                if (info.getCheckLayout() != null) {
                    CheckBox checkBox = (CheckBox) info.getCheckLayout().findViewById(R.id.check);
                    if (checkBox != null) {
                        checkBox.setChecked(checked);
                    }
                }
            }
        }
    }

    /**
     * Moves the shared cursor, so getCursor must be non-null and position in range. A new position
     * gets a record without views. Otherwise the box is found, inflating the stored stub if it is
     * still set, and made to match.
     */
    public void setItemChecked(int position, boolean checked) {
        ELog.d();
        CheckBox checkBox = null;
        getCursor().moveToPosition(position);
        long id = getCursor().getLong(mIdIdx);
        if (mCheckedInfos.get(position) == null) {
            mCheckedInfos.append(position, new CheckListInfo(id, checked));
        } else {
            CheckListInfo info = mCheckedInfos.get(position);
            info.setChecked(checked);
            if (info.getCheckLayout() != null) {
                if (info.getViewStub() != null) {
                    try {
                        checkBox = (CheckBox) info.getViewStub().inflate();
                    } catch (IllegalStateException e) {
                        checkBox = (CheckBox) info.getCheckLayout().findViewById(R.id.check);
                    } finally {
                        info.setViewStub(null);
                    }
                } else {
                    checkBox = (CheckBox) info.getCheckLayout().findViewById(R.id.check);
                }

                if (checkBox != null) {
                    checkBox.setChecked(checked);
                    checkBox.setTag(info);
                }
            }
        }
        if (checkBox != null) {
            checkBox.setOnClickListener(mCheckBoxClickListener);
            checkBox.setClickable(false);
        }
    }

    @Override
    public void setSelectModeOn(ISelectableActivity activity) {
        super.setSelectModeOn(activity);
        if (mAccessibilityRoot != null) {
            mAccessibilityRoot.setImportantForAccessibility(
                    View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        }
    }

    @Override
    public void setSelectModeOff() {
        super.setSelectModeOff();
        if (mAccessibilityRoot != null) {
            mAccessibilityRoot.setImportantForAccessibility(
                    View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
    }

    /**
     * Looks up the row's child views once per created view; mCheckBox stays null until its
     * ViewStub is inflated during a bind or found after one.
     */
    private class GenreViewHolder extends ViewHolder {
        ExTextView mLine1;
        ExTextView mLine2;
        ImageView mPlayIndicator;
        CheckBox mCheckBox;
        ExImageView mAlbumIcon;
        ImageView mDrmIcon;
        ExTextView mDuration;
        View mCheckLayout;
        CheckBox mDummyCheckBox;
        ImageView mDivider;
        ViewStub mViewStub;
        ListItemView mListItemView;

        public GenreViewHolder(View view) {
            super(view);
            mAlbumIcon = (ExImageView) view.findViewById(R.id.album_icon);
            // Album art is clipped to the rounded outline of its GradientDrawable background.
            GradientDrawable drawableThumbnail = (GradientDrawable) getContext().
                    getDrawable(R.drawable.thumbnail_albumart_rounding);
            mAlbumIcon.setBackground(drawableThumbnail);
            mAlbumIcon.setClipToOutline(true);
            mLine1 = (ExTextView) view.findViewById(R.id.line1);
            mLine2 = (ExTextView) view.findViewById(R.id.line2);
            mDuration = (ExTextView) view.findViewById(R.id.duration);
            // The adapter never writes to the duration view, and its text size is 0 here.
            mDuration.setTextSize(0);

            mPlayIndicator = (ImageView) view.findViewById(R.id.play_indicator);
            mCheckLayout = view.findViewById(R.id.checklayout);
            mDummyCheckBox = (CheckBox) view.findViewById(R.id.checkbox_dummy);
            mDivider = (ImageView) view.findViewById(R.id.list_divider);
            mViewStub = (ViewStub) view.findViewById(R.id.stub);
            mListItemView = (ListItemView) view.findViewById(R.id.list_item_layout);
        }
    }
}
