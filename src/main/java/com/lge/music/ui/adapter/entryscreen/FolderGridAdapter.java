/*
 * Backs a RecyclerView grid of folder tiles from a cursor that has folder, _id, numsongs,
 * folder_path and folder_index columns. View type 0 is a header built by FoldersHeaderView, type 2
 * is a footer, and every other type is a tile showing name, song count, album art and a
 * now-playing badge. Selection state lives in the inherited mCheckedInfos and tile icons in
 * mImageViews; both use the same key per position, which is how checkbox clicks, bulk checks and
 * animations find the matching icon. initGridImageViews must run before binding, and
 * setSelectModeOn or setSelectModeOff switch checkboxes, header dimming and accessibility
 * together.
 */
package com.lge.music.ui.adapter.entryscreen;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.LongSparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.lge.music.R;
import com.lge.music.ad.MusicAdManager;
import com.lge.music.config.MusicConfig;
import com.lge.music.data.albumart.loader.AlbumartLoader;
import com.lge.music.data.albumart.loader.AlbumartWorker;
import com.lge.music.ui.ImageViewForGridView;
import com.lge.music.ui.adapter.common.selectableadapter.CursorRecyclerViewSelectableAdapter;
import com.lge.music.ui.common.pinchApi.ExTextView;
import com.lge.music.ui.common.recyclerview.CheckListInfo;
import com.lge.music.ui.common.recyclerview.MusicFooterViewHolder;
import com.lge.music.ui.headerview.FoldersHeaderView;
import com.lge.music.ui.selectmode.IDeleteAnimation;
import com.lge.music.ui.selectmode.ISelectableActivity;
import com.lge.music.util.AsyncInflateManager;
import com.lge.music.util.ELog;
import com.lge.music.util.MusicServiceHelper;
import com.lge.music.util.MusicUtils;
import com.lge.music.util.ThemeUtils;

/**
 * Selection mode needs a checkbox on each tile, but the checkbox is only created once selection
 * mode starts. Until then it stays a ViewStub. Each stub is inflated by whichever of
 * onBindViewHolder, setItemChecked or setSelectModeOn reaches it first.
 */
public class FolderGridAdapter extends CursorRecyclerViewSelectableAdapter<RecyclerView.ViewHolder> implements MusicUtils.Defs {
    /**
     * Column indices into the current cursor. getColumnIndices sets them from the constructor and
     * from swapCursor, and every bind reads rows through them.
     */
    private int mFolderIdx;
    private int mFolderIdIndex;
    private int mFolderSongCountIndex;
    private int mFolderPathIndex;
    private int mGroupIndexIdx;

    private AlbumartLoader mAlbumartLoader;

    private FoldersHeaderView mFoldersHeaderView;
    /**
     * Base text sizes in dip for line1 and line2. init replaces these defaults from resources, and
     * resizeFonts multiplies them by mFontScale, which each tile bind refreshes.
     */
    private float mFontNormal = 20.0f;
    private float mFontSmall = 15.0f;
    private float mFontScale = 1.0f;
    /**
     * Null until initGridImageViews runs. A recycled icon can stay listed under the keys of
     * positions it showed earlier, so the tag it carries names the one key it is currently bound
     * to.
     */
    private LongSparseArray<ImageViewForGridView> mImageViews;
    private static final int GRID_ITEM_SELECT_ANIMATION_DURATION = 200;
    private View.OnClickListener mOnClickListener;
    private View.OnLongClickListener mOnLongClickListener;
    /**
     * Host screen; isCurrentFragment gates checkbox inflation and header dimming. When ads are on,
     * onCreateViewHolder also casts it to MusicAdManager.OnAdLoadedListener.
     */
    private IGridViewInfo mFragment;

    /**
     * mCheckBox stays null and mViewStub non-null until the stub is inflated; after that mViewStub
     * is set to null so the stub is never inflated twice.
     */
    private class NewFolderGridViewHolder extends RecyclerView.ViewHolder {
        ExTextView mLine1;
        ExTextView mLine2;
        ImageView mPlayIndicator;
        View mItemView;
        ImageViewForGridView mIcon;
        CheckBox mCheckBox;
        FrameLayout mCheckLayout;
        ViewStub mViewStub;

        public NewFolderGridViewHolder(View view) {
            super(view);

            mLine1 = view.findViewById(R.id.line1);
            mLine2 = view.findViewById(R.id.line2);
            mPlayIndicator = view.findViewById(R.id.play_indicator);
            mIcon = view.findViewById(R.id.icon);
            // A rounded drawable as background combined with clipToOutline clips the album art to
            // the drawable's outline.
            GradientDrawable backgroundDrawable = (GradientDrawable) getContext().getDrawable(R.drawable.thumbnail_albumart_rounding_grid);
            mIcon.setBackground(backgroundDrawable);
            mIcon.setClipToOutline(true);
            mItemView = view;

            mCheckLayout = view.findViewById(R.id.checklayout);
            mViewStub = view.findViewById(R.id.stub);
        }
    }

    /**
     * Column indices are read before anything binds. init runs last so the header and listener
     * exist before font sizes are loaded.
     */
    public FolderGridAdapter(Context context, AlbumartLoader albumartLoader, Cursor c, IGridViewInfo fragment) {
        super(context, c);
        ELog.d();

        mAlbumartLoader = albumartLoader;
        mFragment = fragment;
        getColumnIndices(c);

        mFoldersHeaderView = new FoldersHeaderView(getContext(), mAlbumartLoader, false);
        // Listener for a tile checkbox. Its tag must be the CheckListInfo that onBindViewHolder,
        // setItemChecked or setSelectModeOn attached to it.
        mCheckBoxClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox checkBox = (CheckBox) v;
                CheckListInfo checkListInfo = (CheckListInfo) checkBox.getTag();
                // The checked state is copied into the model before the null check, so it is kept
                // even when no selectable screen is attached yet.
                checkListInfo.setChecked(checkBox.isChecked());

                if (mSelectableActivity == null) {
                    ELog.d("mSelectableActivity is null");
                    return;
                }

                ImageViewForGridView iv = null;
                try {
                    // Finds the key that holds this same CheckListInfo and uses it to fetch the
                    // tile icon. If the info is not in the map, keyAt fails; if mImageViews is
                    // null, the lookup fails too. Either failure is logged and only skips the
                    // animation.
                    int index = mCheckedInfos.indexOfValue(checkListInfo);
                    long key = mCheckedInfos.keyAt(index);
                    iv = mImageViews.get(key);
                } catch (Exception e) {
                    ELog.w(e.toString());
                }

                if (iv != null) {
                    animationForCheckItem(iv, checkListInfo.isChecked(), GRID_ITEM_SELECT_ANIMATION_DURATION);
                }
                // The title bar checkbox and the command state are recalculated after every single
                // toggle.
                mSelectableActivity.setCheckedTitleBar(mSelectableActivity.isCheckedAll());
                mSelectableActivity.updateTitleAndCommand();
            }
        };

        init();
    }

    /**
     * Type 0 builds the header, type 2 the footer, and any other type a folder tile. Each prefers
     * a view that AsyncInflateManager inflated in advance and falls back to inflating
     * synchronously.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ELog.d();
        RecyclerView.ViewHolder viewHolder;

        if (viewType == 0) {
            View view = AsyncInflateManager.getInstance(parent.getContext()).getInflatedItemFromMap(R.layout.folder_header_container);
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.folder_header_container, parent, false);
            } else {
                ELog.d("async succeed : header view");
                // A view inflated in advance has no parent-specific layout params, so the header
                // gets full width and wraps its height.
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            viewHolder = mFoldersHeaderView.createHeaderViewHolder(view);

            // Only with in-app ads enabled and a manager present: the header's ad container is
            // shown and attached on supported screens, otherwise it is hidden and the container is
            // removed under the same slot value.
            if (MusicConfig.SUPPORT_INAPPAD && MusicAdManager.getInstance() != null) {
                RelativeLayout adContainer = view.findViewById(R.id.ad_view);
                if (MusicAdManager.isAdSupportedScreen(getContext())) {
                    adContainer.setVisibility(View.VISIBLE);
                    MusicAdManager.getInstance().attachTo(getContext(), adContainer, 69, (MusicAdManager.OnAdLoadedListener) mFragment);
                } else {
                    adContainer.setVisibility(View.GONE);
                    MusicAdManager.getInstance().removeAdContainer(69);
                }
            }
        } else if (viewType == 2) {
            viewHolder = getFooterViewHolder(parent);
        } else {
            View view = AsyncInflateManager.getInstance(parent.getContext()).getInflatedItemFromMap(R.layout.grid_list_item);
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_list_item, parent, false);
            } else {
                ELog.d("async succeed : list_item");
            }
            // Taps and long presses are forwarded to listeners supplied through setClickListener
            // and setLongClickListener. Those must be set before the user touches a tile, because
            // the handlers call them without a null check.
            viewHolder = new NewFolderGridViewHolder(view);
            ((NewFolderGridViewHolder) viewHolder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnClickListener.onClick(view);
                }
            });
            ((NewFolderGridViewHolder) viewHolder).itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    ELog.d();
                    // In selection mode a long press acts like a tap, toggling the tile. Otherwise
                    // it goes to the long-click listener. Both paths consume the event.
                    if (mSelectableActivity != null && mSelectableActivity.isSelectionMode()) {
                        viewHolder.itemView.setHapticFeedbackEnabled(true);
                        mOnClickListener.onClick(view);
                        return true;
                    } else {
                        viewHolder.itemView.setHapticFeedbackEnabled(true);
                        mOnLongClickListener.onLongClick(view);
                        return true;
                    }
                }
            });
            ((NewFolderGridViewHolder) viewHolder).itemView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    // Long-press is removed from the accessibility node in selection mode,
                    // matching the touch handler above where it only toggles like a tap.
                    if (mSelectableActivity != null && mSelectableActivity.isSelectionMode()) {
                        info.setLongClickable(false);
                        info.removeAction(AccessibilityNodeInfo.ACTION_LONG_CLICK);
                    }
                }
            });
        }

        return viewHolder;
    }

    /**
     * Header rows are bound only when the row's _id is 0, footers are left as they are, and every
     * other row fills a NewFolderGridViewHolder and syncs its check state, icon key, art and
     * now-playing badge.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, Cursor cursor, final int position) {
        if (viewHolder instanceof FoldersHeaderView.FolderHeaderViewHolder) {
            if (cursor.getLong(mFolderIdIndex) == 0) {
                // The count passed to the header leaves out the header row itself; for example a
                // cursor of 6 rows reports 5 folders.
                mFoldersHeaderView.createHeaderView(viewHolder, (cursor.getCount() - 1));
                mFoldersHeaderView.setHeaderViewClickListener(viewHolder);

                // References are kept so setSelectModeOn and setSelectModeOff can dim the header
                // later without rebinding it.
                mHeaderDimmedLayout = ((FoldersHeaderView.FolderHeaderViewHolder) viewHolder).getHeaderViewDimmedLayout();
                mAccessibilityRoot = ((FoldersHeaderView.FolderHeaderViewHolder) viewHolder).getAccessibilityRootLayout();
                if (mSelectableActivity != null && mSelectableActivity.isSelectionMode() && mFragment.isCurrentFragment()) {
                    if (mHeaderDimmedLayout != null) {
                        mHeaderDimmedLayout.setVisibility(View.VISIBLE);
                    }
                    if (mAccessibilityRoot != null) {
                        mAccessibilityRoot.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                    }
                } else {
                    if (mHeaderDimmedLayout != null) {
                        mHeaderDimmedLayout.setVisibility(View.GONE);
                    }
                    if (mAccessibilityRoot != null) {
                        mAccessibilityRoot.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                    }
                }
            }
        } else if (!(viewHolder instanceof MusicFooterViewHolder)) {
            // The scale is read on every bind, so a changed grid font scale reaches each tile as
            // it is rebound.
            mFontScale = MusicUtils.getGridFontScale();
            long currentFolderId;
            NewFolderGridViewHolder holder = (NewFolderGridViewHolder) viewHolder;
            long id = cursor.getLong(mFolderIdIndex);

            // For right-to-left languages both lines are forced to left-to-right text direction.
            if (MusicUtils.isR2LLanguage()) {
                holder.mLine1.setTextDirection(View.TEXT_DIRECTION_LTR);
                holder.mLine2.setTextDirection(View.TEXT_DIRECTION_LTR);
            }

            String name = cursor.getString(mFolderIdx);
            holder.mLine1.setText(name);

            int songCount = cursor.getInt(mFolderSongCountIndex);
            String displayName = MusicUtils.makeFoldersLabel(getContext(), songCount);
            holder.mLine2.setText(displayName);

            ImageViewForGridView iv = holder.mIcon;

            // Check states and image views are keyed by position plus a fixed offset
            if (mCheckedInfos.get(position + AlbumartWorker.DIRECTORY_VIEW_TAG) == null) {
                // Positions seen for the first time start unchecked and keep this holder's check
                // layout and stub for later inflation.
                mCheckedInfos.append(position + AlbumartWorker.DIRECTORY_VIEW_TAG, new CheckListInfo(id, false, holder.mCheckLayout));
                if (holder.mViewStub != null) {
                    holder.mViewStub.setTag(mCheckedInfos.get(position + AlbumartWorker.DIRECTORY_VIEW_TAG));
                }
                mCheckedInfos.get(position + AlbumartWorker.DIRECTORY_VIEW_TAG).setViewStub(holder.mViewStub);

                if (mFragment.isCurrentFragment() && mIsNeedToInflateViewStub && holder.mViewStub != null) {
                    // ViewStub.inflate throws IllegalStateException when the stub has already left
                    // its parent, meaning the checkbox already exists. In that case it is looked
                    // up inside the check layout by its id.
                    try {
                        holder.mCheckBox = (CheckBox) (holder.mViewStub.inflate());
                    } catch (IllegalStateException e) {
                        holder.mCheckBox = (CheckBox) holder.mCheckLayout.findViewById(R.id.check);
                    } finally {
                        // Clearing the stub in both the holder and the model means no later path
                        // tries to inflate it again.
                        holder.mViewStub = null;
                        mCheckedInfos.get(position + AlbumartWorker.DIRECTORY_VIEW_TAG).setViewStub(null);
                    }
                }

                if (holder.mCheckBox != null) {
                    holder.mCheckBox.setChecked(false);
                    holder.mCheckBox.setTag(mCheckedInfos.get(position + AlbumartWorker.DIRECTORY_VIEW_TAG));
                }
            } else {
                mCheckedInfos.get(position + AlbumartWorker.DIRECTORY_VIEW_TAG).setViewStub(holder.mViewStub);
                CheckListInfo checkListInfo = mCheckedInfos.get(position + AlbumartWorker.DIRECTORY_VIEW_TAG);
                // While a delete animation runs, a rebound check layout is queued in
                // needToBeAnimatedViews and its model is unchecked. setSelectModeOff later hides
                // every queued layout.
                if (mSelectableActivity instanceof IDeleteAnimation) {
                    if (((IDeleteAnimation) mSelectableActivity).isDeleteAnimationRunning()) {
                        if (checkListInfo.getCheckLayout() != null) {
                            needToBeAnimatedViews.add(checkListInfo.getCheckLayout());
                            checkListInfo.setChecked(false);
                        }
                    }
                }

                if (holder.mViewStub != null) {
                    holder.mViewStub.setTag(checkListInfo);
                }
                if (mFragment.isCurrentFragment() && mIsNeedToInflateViewStub && holder.mViewStub != null) {
                    try {
                        holder.mCheckBox = (CheckBox) (holder.mViewStub.inflate());
                    } catch (IllegalStateException e) {
                        holder.mCheckBox = (CheckBox) holder.mCheckLayout.findViewById(R.id.check);
                    } finally {
                        holder.mViewStub = null;
                        mCheckedInfos.get(position + AlbumartWorker.DIRECTORY_VIEW_TAG).setViewStub(null);
                    }
                }

                if (holder.mCheckBox != null) {
                    holder.mCheckBox.setChecked(checkListInfo.isChecked());
                    holder.mCheckBox.setTag(checkListInfo);
                }

                // A recycled holder brings a different check layout, so the model is pointed at
                // the one now showing this position.
                checkListInfo.setCheckLayout(holder.mCheckLayout);
            }

            // Both branches end the same way: the key maps to this holder's icon, and the icon's
            // tag is set to that key. animationAllGridItems compares the two to skip recycled
            // views.
            if (mImageViews.get(position + AlbumartWorker.DIRECTORY_VIEW_TAG) == null) {
                iv.setTag(position + AlbumartWorker.DIRECTORY_VIEW_TAG);
                mImageViews.append(position + AlbumartWorker.DIRECTORY_VIEW_TAG, iv);
            } else {
                mImageViews.remove(position + AlbumartWorker.DIRECTORY_VIEW_TAG);
                iv.setTag(position + AlbumartWorker.DIRECTORY_VIEW_TAG);
                mImageViews.append(position + AlbumartWorker.DIRECTORY_VIEW_TAG, iv);
            }

            // setOnClickListener makes a view clickable, so setClickable(false) has to follow it.
            // The checkbox then takes no touches of its own, and taps reach the tile.
            if (holder.mCheckBox != null) {
                holder.mCheckBox.setOnClickListener(mCheckBoxClickListener);
                holder.mCheckBox.setClickable(false);
                // A checked tile shows its icon at 0.8 scale without animating.
                // animationForCheckItem resets any scale below 1 before its animators start.
                if (holder.mCheckBox.isChecked()) {
                    iv.setScaleX(0.8f);
                    iv.setScaleY(0.8f);
                } else {
                    iv.setScaleX(1.0f);
                    iv.setScaleY(1.0f);
                }
            }

            // Checkboxes show only while the attached screen is in selection mode and this list is
            // the current one.
            if (mSelectableActivity != null && mSelectableActivity.isSelectionMode() && mFragment.isCurrentFragment()) {
                holder.mCheckLayout.setVisibility(View.VISIBLE);
            } else {
                holder.mCheckLayout.setVisibility(View.GONE);
            }

            try {
                iv.setVisibility(View.VISIBLE);
                // An art load failure is logged, so the rest of the tile is still bound.
                AlbumartWorker.QueryArgs qargs = mAlbumartLoader.makeQueryArgs(id, 1);
                mAlbumartLoader.loadImage(qargs, iv);
            } catch (Exception e) {
                ELog.e(e.toString());
            }

            // The folder id is stored on the badge so the posted runnable can tell whether the
            // holder was rebound before it ran.
            holder.mPlayIndicator.setTag(id);
            holder.mPlayIndicator.setVisibility(View.GONE);

            currentFolderId = MusicUtils.getCurrentFolderId(getContext());
            // The badge and accent colours apply only when the play type equals 900 and the folder
            // being played is this row's id.
            if (MusicUtils.mPlayType == 900 && currentFolderId == id) {
                holder.mPlayIndicator.setImageResource(R.drawable.now_playing_with_border);
                // Only the drawable from the last bound now-playing tile is kept.
                // stopNowPlayingAnim and startNowPlayingAnim act on it.
                mNowPlayingAnim = (AnimationDrawable) holder.mPlayIndicator.getDrawable();
                holder.mLine1.setTextColor(getContext().getColor(R.color.app_color_accent));
                holder.mLine2.setTextColor(getContext().getColor(R.color.app_color_accent_70));

                // The work is posted so it runs after layout, when the tile's width and height are
                // known.
                holder.mItemView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Compares the badge's Long tag, unboxed, with the playing folder id. A
                        // holder recycled for another folder in the meantime returns here.
                        if ((Long) holder.mPlayIndicator.getTag() != currentFolderId) {
                            ELog.d("It is not Playing Item.");
                            return;
                        }

                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.mPlayIndicator.getLayoutParams();
                        // Margins scale with the tile; a 300 by 200 pixel tile gets a top margin
                        // of 36 and an end margin of 10.
                        layoutParams.topMargin = (int) (holder.mItemView.getHeight() * 0.12);
                        layoutParams.setMarginEnd((int) (holder.mItemView.getWidth() * 0.05));
                        holder.mPlayIndicator.setLayoutParams(layoutParams);

                        holder.mPlayIndicator.setVisibility(View.VISIBLE);
                        try {
                            // Stopping first makes start replay the animation from its first frame
                            // even if it was already running.
                            if (MusicServiceHelper.isPlaying()) {
                                mNowPlayingAnim.stop();
                                mNowPlayingAnim.start();
                            } else {
                                mNowPlayingAnim.stop();
                            }
                        } catch (NullPointerException e) {
                            ELog.e(e.toString());
                        }
                    }
                });
            } else {
                // Tiles that are not playing get their background cleared and the theme's primary
                // and secondary text colours, which undoes the accent left by a previous bind.
                holder.mPlayIndicator.setBackground(null);
                holder.mLine1.setTextColor(ThemeUtils.getColorTextColorPrimaryFromTheme(getContext()));
                holder.mLine2.setTextColor(ThemeUtils.getColorTextColorSecondaryFromTheme(getContext()));
            }

            resizeFonts(holder);
        }
    }

    /**
     * Folder grid footers always use the grid footer layout, whatever isGrid says.
     */
    @Override
    public RecyclerView.ViewHolder getFooterViewHolder(ViewGroup parent, boolean isGrid) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_footer, parent, false);
        return new MusicFooterViewHolder(view);
    }

    /**
     * Indices are recomputed before the swap so the new cursor's rows are read with its own
     * columns. A null cursor keeps the old indices.
     */
    @Override
    public Cursor swapCursor(Cursor c) {
        ELog.d();
        getColumnIndices(c);
        return super.swapCursor(c);
    }

    /**
     * Each size string is cut at "dip" and the leading part parsed; "18dip" becomes 18.0. Any
     * lookup or parse failure is logged and keeps the defaults.
     */
    public void init() {
        try {
            String fontNormalString[] = getContext().getResources().getString(34341745).split("dip");
            mFontNormal = Float.parseFloat(fontNormalString[0]);
            String fontSmallString[] = getContext().getResources().getString(34341235).split("dip");
            mFontSmall = Float.parseFloat(fontSmallString[0]);
        } catch (Exception e) {
            ELog.e(e.toString());
        }
    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException if any of the five columns is missing.
     * Nothing is changed for a null cursor.
     */
    private void getColumnIndices(Cursor cursor) {
        ELog.d();
        if (cursor != null) {
            mFolderIdx = cursor.getColumnIndexOrThrow("folder");
            mFolderIdIndex = cursor.getColumnIndexOrThrow("_id");
            mFolderSongCountIndex = cursor.getColumnIndexOrThrow("numsongs");
            mFolderPathIndex = cursor.getColumnIndexOrThrow("folder_path");
            mGroupIndexIdx = cursor.getColumnIndexOrThrow("folder_index");
        }
    }

    /**
     * Animation of the badge on the last bound now-playing tile; null until such a tile is bound.
     */
    private AnimationDrawable mNowPlayingAnim;
    private View mAccessibilityRoot;

    /**
     * Sizes are set in dip, not sp; with mFontNormal 20 and scale 1.2, line1 becomes 24 dip.
     */
    public void resizeFonts(NewFolderGridViewHolder holder) {
        float mFontNormalScaled;
        float mFontSmallScaled;

        mFontNormalScaled = mFontNormal * mFontScale;
        mFontSmallScaled = mFontSmall * mFontScale;

        holder.mLine1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mFontNormalScaled);
        holder.mLine2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mFontSmallScaled);
    }

    /**
     * Stops both the tile badge and the header's own animation.
     */
    public void stopNowPlayingAnim() {
        if (mNowPlayingAnim != null) {
            mNowPlayingAnim.stop();
        }

        mFoldersHeaderView.stopNowPlayingAnim();
    }

    public void startNowPlayingAnim() {
        if (mNowPlayingAnim != null) {
            mNowPlayingAnim.start();
        }

        mFoldersHeaderView.startNowPlayingAnim();
    }

    /**
     * Must be set before any tap or long press in selection mode, because the tile handlers call
     * it directly.
     */
    public void setClickListener(View.OnClickListener clickListener) {
        mOnClickListener = clickListener;
    }

    public void setLongClickListener(View.OnLongClickListener clickListener) {
        mOnLongClickListener = clickListener;
    }

    /**
     * Does nothing without a selectable screen or cursor. Loops from mHeaderViewCount to the
     * cursor count, so rows before that index are never checked.
     */
    @Override
    public void setAllItemChecked(boolean shouldChecked) {
        ELog.d();
        if (mSelectableActivity == null) {
            ELog.d("mSelectableActivity is null");
            return;
        }
        if (getCursor() == null) {
            ELog.w("cursor is null");
            return;
        }
        // Runs before the states change, because it skips icons whose model already matches
        // shouldChecked; called after the loop, it would skip every icon.
        animationAllGridItems(shouldChecked);
        for (int position = mHeaderViewCount; position < getCursor().getCount(); position++) {
            getCursor().moveToPosition(position);
            long id = getCursor().getLong(mFolderIdIndex);

            // Rows never bound get a model with no check layout, which onBindViewHolder later
            // fills; bound rows also update their visible checkbox.
            if (mCheckedInfos.get(position + AlbumartWorker.DIRECTORY_VIEW_TAG) == null) {
                mCheckedInfos.append(position + AlbumartWorker.DIRECTORY_VIEW_TAG, new CheckListInfo(id, shouldChecked));
            } else {
                CheckListInfo checkListInfo = mCheckedInfos.get(position + AlbumartWorker.DIRECTORY_VIEW_TAG);
                checkListInfo.setChecked(shouldChecked);
                if (checkListInfo.getCheckLayout() != null) {
                    CheckBox checkBox = checkListInfo.getCheckLayout().findViewById(R.id.check);
                    if (checkBox != null) {
                        checkBox.setChecked(shouldChecked);
                    }
                }
            }
        }

    }

    /**
     * Uses position directly as a cursor row and key offset, with no header adjustment. The icon
     * animates only when a checkbox is found or inflated.
     */
    public void setItemChecked(final int position, boolean shouldChecked) {
        ELog.d("position = " + position);
        getCursor().moveToPosition(position);
        long id = getCursor().getLong(mFolderIdIndex);
        CheckBox checkBox = null;

        if (mCheckedInfos.get(position + AlbumartWorker.DIRECTORY_VIEW_TAG) == null) {
            mCheckedInfos.append(position + AlbumartWorker.DIRECTORY_VIEW_TAG, new CheckListInfo(id, shouldChecked));
        } else {
            CheckListInfo checkListInfo = mCheckedInfos.get(position + AlbumartWorker.DIRECTORY_VIEW_TAG);
            checkListInfo.setChecked(shouldChecked);
            if (checkListInfo.getCheckLayout() != null) {
                // The stub is inflated here if selection mode has not yet done it. If it has
                // already left its parent, the checkbox is found by id instead.
                if (checkListInfo.getViewStub() != null) {
                    try {
                        checkBox = (CheckBox) (checkListInfo.getViewStub()).inflate();
                    } catch (IllegalStateException e) {
                        checkBox = checkListInfo.getCheckLayout().findViewById(R.id.check);
                    } finally {
                        checkListInfo.setViewStub(null);
                    }
                } else {
                    checkBox = checkListInfo.getCheckLayout().findViewById(R.id.check);
                }
                if (checkBox != null) {
                    checkBox.setChecked(shouldChecked);
                    checkBox.setTag(checkListInfo);
                }
            }
        }
        if (checkBox != null) {
            checkBox.setOnClickListener(mCheckBoxClickListener);
            checkBox.setClickable(false);
            // The icon is fetched through the key that holds this model, the same lookup the
            // checkbox listener uses. A missing icon is handled inside animationForCheckItem.
            CheckListInfo checkListInfo = mCheckedInfos.get(position + AlbumartWorker.DIRECTORY_VIEW_TAG);
            int index = mCheckedInfos.indexOfValue(checkListInfo);
            long key = mCheckedInfos.keyAt(index);
            ImageViewForGridView iv = mImageViews.get(key);
            animationForCheckItem(iv, checkBox.isChecked(), GRID_ITEM_SELECT_ANIMATION_DURATION);
        }
    }

    /**
     * Replaces the icon map with an empty one. Keys from a previous cursor are dropped so they
     * cannot point at stale views.
     */
    public void initGridImageViews() {
        if (mImageViews != null) {
            mImageViews.clear();
            mImageViews = null;
        }
        mImageViews = new LongSparseArray<ImageViewForGridView>();
    }

    /**
     * Animates every registered icon toward shouldChecked, except during a delete animation. Icons
     * already in that state are skipped, and so are icons registered under a key they are no
     * longer bound to.
     */
    private void animationAllGridItems(boolean shouldChecked) {
        ELog.d();

        if (mSelectableActivity instanceof IDeleteAnimation) {
            if (((IDeleteAnimation) mSelectableActivity).isDeleteAnimationRunning()) {
                ELog.d("DeleteAnimation is running");
                return;
            }
        }

        for (int i = 0; i < mImageViews.size(); i++) {
            ImageViewForGridView iv = mImageViews.valueAt(i);
            if (iv != null) {
                long key = mImageViews.keyAt(i);
                // Despite its name, this is the key the icon was last bound to, taken from its
                // tag.
                int position = (int) iv.getTag();

                CheckListInfo checkListInfo = mCheckedInfos.get(key);
                if (checkListInfo != null && checkListInfo.isChecked() == shouldChecked) {
                    ELog.d("Don't need to animte");
                    continue;
                }

                if (position != key) {
                    ELog.d("this view is reused. position = " + position + ", key = " + key);
                    continue;
                }
                // Off-screen icons get duration 0, so they reach their final state at once.
                if (iv.isShown()) {
                    animationForCheckItem(iv, shouldChecked, GRID_ITEM_SELECT_ANIMATION_DURATION);
                } else {
                    animationForCheckItem(iv, shouldChecked, 0);
                }
            }
        }
    }

    /**
     * Passes the array from getCheckedList to MusicUtils.getSongListForFolders and returns its
     * result, or null when getCheckedList gives null.
     */
    @Override
    public long[] getCheckedAudioIdList() {
        long[] folderArray = getCheckedList();
        if (folderArray == null) {
            ELog.d("checkedList is null");
            return null;
        }

        return MusicUtils.getSongListForFolders(getContext(), folderArray);
    }

    /**
     * Scales below 1 are reset first, so the animators always start from full size, including
     * icons a bind left at 0.8.
     */
    private void animationForCheckItem(ImageViewForGridView iv, boolean shouldChecked, int duration) {
        if (iv == null) {
            ELog.d("imageView is null");
            return;
        }

        if (iv.getScaleX() < 1.0f)
            iv.setScaleX(1.0f);
        if (iv.getScaleY() < 1.0f)
            iv.setScaleY(1.0f);
        if (shouldChecked) {
            iv.startCheckedAnimator(duration);
        } else {
            iv.startUnCheckedAnimator(duration);
        }
    }

    /**
     * The flag makes later binds inflate their stubs. Stubs of rows already bound are inflated
     * now, and the header is dimmed and hidden from accessibility.
     */
    @Override
    public void setSelectModeOn(ISelectableActivity activity) {
        ELog.d("selectableActivity = " + activity);
        mIsNeedToInflateViewStub = true;
        mSelectableActivity = activity;

        for (int i = 0; i < mCheckedInfos.size(); i++) {
            CheckListInfo checkListInfo = mCheckedInfos.valueAt(i);
            if (checkListInfo.getCheckLayout() != null) {
                checkListInfo.getCheckLayout().setVisibility(View.VISIBLE);
                CheckBox checkBox = null;
                if (checkListInfo.getViewStub() != null) {
                    try {
                        checkBox = (CheckBox) (checkListInfo.getViewStub()).inflate();
                        // The CheckListInfo that onBindViewHolder stored on the stub is copied to
                        // the new checkbox for the click listener. If inflate throws, the checkbox
                        // stays null and gets no listener.
                        checkBox.setTag(checkListInfo.getViewStub().getTag());
                    } catch (IllegalStateException e) {
                        ELog.d(e.toString());
                    } finally {
                        checkListInfo.setViewStub(null);
                    }
                }
                if (checkBox != null) {
                    checkBox.setOnClickListener(mCheckBoxClickListener);
                    checkBox.setClickable(false);
                }
            }
        }

        if (mHeaderDimmedLayout != null) {
            mHeaderDimmedLayout.setVisibility(View.VISIBLE);
        }

        if (mAccessibilityRoot != null) {
            mAccessibilityRoot.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        }
        // The count of files that cannot be shared restarts at zero for each new selection
        // session.
        mCanNotBeSharedFileCount = 0;
    }

    /**
     * Clears every check and hides all check layouts, then restores the header's visibility and
     * accessibility.
     */
    @Override
    public void setSelectModeOff() {
        ELog.d();
        // Animation runs while models still hold their checked states, so only checked icons
        // animate back.
        animationAllGridItems(false);
        // Check layouts queued while a delete animation was rebinding items are hidden here.
        for (int i = 0; i < needToBeAnimatedViews.size(); i++) {
            needToBeAnimatedViews.get(i).setVisibility(View.GONE);
        }

        for (int i = 0; i < mCheckedInfos.size(); i++) {
            CheckListInfo checkListInfo = mCheckedInfos.valueAt(i);
            checkListInfo.setChecked(false);
            if (checkListInfo.getCheckLayout() != null) {
                CheckBox checkBox = checkListInfo.getCheckLayout().findViewById(R.id.check);
                if (checkBox != null) {
                    checkBox.setChecked(false);
                }
                checkListInfo.getCheckLayout().setVisibility(View.GONE);
            }
        }

        if (mHeaderDimmedLayout != null) {
            mHeaderDimmedLayout.setVisibility(View.GONE);
        }

        if (mAccessibilityRoot != null) {
            mAccessibilityRoot.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
    }
}
