/*
 * Backs a RecyclerView that lists the entries of one folder: a header row at adapter position 0,
 * one row per Component (a subfolder or a track), and an optional footer as the last row. Adapter
 * positions map to list indices by subtracting the header count, and the footer is added to the
 * item count only when hasFooter() is true. Each row binds path, counts or artist, album art and
 * now-playing state. A folder's now-playing check runs in a PlayIndicatorTask off the main thread.
 * Selection state lives in mCheckedInfos, keyed by list index and kept across rebinds, so
 * checkboxes, select-all and the checked-ID queries all read and write the same CheckListInfo
 * objects.
 */
package com.lge.music.ui.adapter.entryscreen;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lge.lgdrm.Drm;
import com.lge.music.R;
import com.lge.music.ad.MusicAdManager;
import com.lge.music.config.MusicConfig;
import com.lge.music.data.albumart.loader.AlbumartLoader;
import com.lge.music.data.albumart.loader.AlbumartWorker;
import com.lge.music.playback.model.Component;
import com.lge.music.playback.model.Directory;
import com.lge.music.playback.model.Storage;
import com.lge.music.playback.model.TrackInfo;
import com.lge.music.ui.adapter.common.selectableadapter.ArrayListRecyclerViewSelectableAdapter;
import com.lge.music.ui.common.pinchApi.ExImageView;
import com.lge.music.ui.common.pinchApi.ExTextView;
import com.lge.music.ui.common.recyclerview.CheckListInfo;
import com.lge.music.ui.common.recyclerview.ListItemView;
import com.lge.music.ui.common.recyclerview.MusicFooterViewHolder;
import com.lge.music.ui.headerview.FoldersHeaderView;
import com.lge.music.ui.selectmode.IDeleteAnimation;
import com.lge.music.ui.selectmode.ISelectableActivity;
import com.lge.music.util.AsyncInflateManager;
import com.lge.music.util.DrmUtils;
import com.lge.music.util.ELog;
import com.lge.music.util.MusicServiceHelper;
import com.lge.music.util.MusicUtils;
import com.lge.music.util.ThemeUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.RejectedExecutionException;

public class FolderTreeAdapter extends ArrayListRecyclerViewSelectableAdapter<RecyclerView.ViewHolder>
        implements MusicUtils.Defs {

    /**
     * Used for resources, drawables, colours and strings throughout binding, so it must outlive
     * every bound holder.
     */
    private Context mContext;
    /**
     * List index i is shown at adapter position i plus the header count; getItemId and
     * getItemCount rely on this offset.
     */
    private ArrayList<Component> mComponentList;
    private AlbumartLoader mAlbumartLoader;
    /**
     * Created once in the constructor and reused for every header bind, so header state such as
     * the folder path persists across rebinds.
     */
    private FoldersHeaderView mFolderHeaderView;
    private View.OnClickListener mOnClickListener;
    private View.OnClickListener mHeaderClickListener;
    private View.OnLongClickListener mOnLongClickListener;
    private IFragmentInfo mFragment;
    /**
     * Shared by every row; it holds the animation of whichever now-playing indicator was bound
     * most recently, either in onBindViewHolder or in PlayIndicatorTask.onPostExecute.
     */
    private AnimationDrawable mNowPlayingAnim;
    /**
     * Captured on each header bind so that setSelectModeOn and setSelectModeOff can toggle
     * accessibility on the header without rebinding it.
     */
    private View mAccessibilityRoot;

    /**
     * Defaults that stay in effect when init fails to parse or read the resources; resizeFonts
     * multiplies them by the user's font scale.
     */
    private float mFontNormal = 20.0f;
    private float mFontSmall = 15.0f;
    private float mImageSize = 48;

    public FolderTreeAdapter(Context context, AlbumartLoader artLoader, ArrayList<Component> componentList,
            IFragmentInfo fragment, View.OnClickListener onClickListener,
            View.OnClickListener headerViewClickListener, View.OnLongClickListener
            onLongClickListener) {
        // The base class owns the selection state used here, such as mCheckedInfos,
        // mSelectableActivity and mCheckBoxClickListener.
        super(context);

        mContext = context;
        mComponentList = componentList;
        mOnClickListener = onClickListener;
        mHeaderClickListener = headerViewClickListener;
        mOnLongClickListener = onLongClickListener;
        mFragment = fragment;
        mAlbumartLoader = artLoader;
        // The header view gets the same album-art loader as the rows.
        mFolderHeaderView = new FoldersHeaderView(context, mAlbumartLoader, true);

        // Reached through the CheckBox tag, which setMultiSelectLayout and setItemChecked set to
        // the row's CheckListInfo. The box's new state is written back into the model before the
        // title bar is refreshed.
        mCheckBoxClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                CheckBox checkBox = (CheckBox) view;
                
                CheckListInfo checkedInfo = (CheckListInfo) checkBox.getTag();
                checkedInfo.setChecked(checkBox.isChecked());
                
                if (mSelectableActivity == null) {
                    ELog.d("mSelectableActivity is null.");
                    return;
                }

                // Recomputing isCheckedAll after each toggle keeps the select-all control in step
                // with the rows. For example, unchecking one of five checked rows clears it.
                mSelectableActivity.setCheckedTitleBar(mSelectableActivity.isCheckedAll());
                mSelectableActivity.updateTitleAndCommand();
            }
        };

        // Must run after mContext is assigned, because init reads resources through it.
        init();
    }

    /**
     * Each string resource is parsed by keeping the text before the first "sp", so a value such as
     * "18sp" becomes 18.0f. The image size is read as whole pixels. If any step throws, the
     * remaining fields keep their field-initializer defaults.
     */
    public void init() {
        try {
            mFontNormal = Float.parseFloat(mContext.getResources().getString(
                    34341161).split("sp")[0]);
            mFontSmall = Float.parseFloat(mContext.getResources().getString(
                    34341155).split("sp")[0]);
            mImageSize = mContext.getResources().getDimensionPixelSize(
                    R.dimen.list_album_image_size);
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    @Override
    public long getItemId(int position) {
        // Adapter position 1 is list index 0, hence the subtraction of one below. The header
        // position is not mapped here.
        ELog.i("position = " + position);
        if (mComponentList == null) {
            ELog.w("mComponentList is null.");
            return 0;
        }

        Component component = mComponentList.get(position - 1);
        if (component == null) {
            ELog.w("component is null.");
            return 0;
        }

        return component.getId();
    }

    @Override
    public int getAllCount() {
        // Counts only the components, without header or footer, unlike getItemCount.
        return mComponentList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ELog.i("viewType = " + viewType);

        View view;

        RecyclerView.ViewHolder holder = null;

        if (viewType == 0) {
            view = AsyncInflateManager.getInstance(parent.getContext()).getInflatedItemFromMap(
                    R.layout.folder_header_container);
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.folder_header_container,
                        parent, false);
            } else {
                ELog.d("async succeed : header");

                // A pre-inflated view has no layout params from this parent, so full width and
                // wrap-content height are set explicitly. The synchronous inflate gets them from
                // the parent instead.
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            // The header is built from the parent directory of the first component, so it expects
            // the list to hold at least one entry when the header is created.
            holder = mFolderHeaderView.createHeaderViewHolder(view,
                    mComponentList.get(0).getParent(), mHeaderClickListener);

            // The ad slot is shown and attached only when ads are enabled, a MusicAdManager exists
            // and the screen supports ads; otherwise the container is hidden and removed under the
            // same constant. mFragment must also implement MusicAdManager.OnAdLoadedListener for
            // the cast to succeed.
            if (MusicConfig.SUPPORT_INAPPAD && MusicAdManager.getInstance() != null) {
                RelativeLayout adContainer = (RelativeLayout) view.findViewById(R.id.ad_view);

                if (MusicAdManager.isAdSupportedScreen(mContext)) {
                    adContainer.setVisibility(View.VISIBLE);
                    MusicAdManager.getInstance().attachTo(mContext, adContainer,
                            69,
                            (MusicAdManager.OnAdLoadedListener) mFragment);
                } else {
                    adContainer.setVisibility(View.GONE);
                    MusicAdManager.getInstance().removeAdContainer(
                            69);
                }
            }
        } else if (viewType == 2) {
            holder = getFooterViewHolder(parent);
        } else {
            view = AsyncInflateManager.getInstance(parent.getContext()).getInflatedItemFromMap(
                    R.layout.track_folder_list_item);
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.track_folder_list_item,
                        parent, false);
            } else {
                ELog.d("async succeed : list_item");
            }

            holder = new FolderViewHolder(view);
            // The row click is forwarded to the listener given at construction. That listener
            // decides between opening the entry and toggling selection.
            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    mOnClickListener.onClick(view);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View view) {
                    // Outside selection mode a long press goes to the long-click listener. In
                    // selection mode it is handled exactly like a tap, so it toggles the row. It
                    // returns true in both cases so the event is consumed.
                    if (mSelectableActivity == null || !mSelectableActivity.isSelectionMode()) {
                        view.setHapticFeedbackEnabled(true);
                        mOnLongClickListener.onLongClick(view);
                        return true;
                    }
                    view.setHapticFeedbackEnabled(true);
                    mOnClickListener.onClick(view);
                    return true;
                }
            });
            // While selection mode is on, the long-click action is removed from the accessibility
            // node so screen readers do not offer an action that behaves like a tap.
            holder.itemView
                    .setAccessibilityDelegate(new View.AccessibilityDelegate() {

                        @Override
                        public void onInitializeAccessibilityNodeInfo(View host,
                                                                      AccessibilityNodeInfo info) {
                            super.onInitializeAccessibilityNodeInfo(host, info);
                            if (mSelectableActivity != null &&
                                    mSelectableActivity.isSelectionMode()) {
                                info.setLongClickable(false);
                                info.removeAction(AccessibilityNodeInfo.ACTION_LONG_CLICK);
                            }
                        }
                    });
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header holder is rebound on every bind of position 0. Its dimmed overlays are shown,
        // and its subtree is hidden from accessibility, only when selection mode is on and this
        // fragment is the current one.
        if (position == 0) {
            mFolderHeaderView.createHeaderView(holder, mComponentList.size());
            mFolderHeaderView.setHeaderViewClickListener(holder);
            // --- select - start ---
            FoldersHeaderView.FolderHeaderViewHolder headerViewHolder = (FoldersHeaderView
                    .FolderHeaderViewHolder) holder;
            // These views are cached in base-class and local fields so selection-mode toggles can
            // reach them later without a rebind.
            mHeaderDimmedLayout = headerViewHolder.getHeaderViewDimmedLayout();
            mHeaderDimmedPathLayout = headerViewHolder.getHeaderViewDimmedPathLayout();
            mAccessibilityRoot = headerViewHolder.getAccessibilityRootLayout();
            if (mSelectableActivity != null && mSelectableActivity.isSelectionMode()
                    && mFragment.isCurrentFragment()) {
                if (mHeaderDimmedLayout != null) {
                    mHeaderDimmedLayout.setVisibility(View.VISIBLE);
                }
                if (mAccessibilityRoot != null) {
                    mAccessibilityRoot
                            .setImportantForAccessibility(View
                                    .IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                }
                if (mHeaderDimmedPathLayout != null) {
                    mHeaderDimmedPathLayout.setVisibility(View.VISIBLE);
                }
            } else {
                if (mHeaderDimmedLayout != null) {
                    mHeaderDimmedLayout.setVisibility(View.GONE);
                }
                if (mAccessibilityRoot != null) {
                    mAccessibilityRoot
                            .setImportantForAccessibility(View
                                    .IMPORTANT_FOR_ACCESSIBILITY_YES);
                }
                if (mHeaderDimmedPathLayout != null) {
                    mHeaderDimmedPathLayout.setVisibility(View.GONE);
                }
            }
            // --- select - end ---
        } else if (holder instanceof MusicFooterViewHolder) {
            // the footer needs no binding
        } else {
            // Converts the adapter position to a list index. With a single header row, position 3
            // binds mComponentList.get(2). From here on, position refers to the list index,
            // including in setMultiSelectLayout.
            position = position - getHeaderViewCount();
            FolderViewHolder viewHolder = (FolderViewHolder) holder;
            Component component = mComponentList.get(position);

            String line1 = component.getPath();
            // Storage roots show their edited absolute path instead of the plain path.
            if (component instanceof Storage) {
                line1 = component.getEditedAbsolutePath();
            }
            viewHolder.mLine1.setText(line1);

            boolean isRoot = component.isRoot();
            String editedAbsolutePath = component.getEditedAbsolutePath();
            // The storage icon is chosen by checking whether the edited path contains the
            // localized storage names in a fixed order: cnas first, then SD card, then USB. The
            // first match wins, and no match hides the icon.
            if (isRoot && !TextUtils.isEmpty(editedAbsolutePath)) {
                viewHolder.mStorageIcon.setVisibility(View.VISIBLE);
                if (editedAbsolutePath.contains(mContext.getString(R.string.cnas_storage))) {
                    viewHolder.mStorageIcon.setImageResource(R.drawable.ic_music_folder_list_icon_cnas);
                } else if (editedAbsolutePath.contains(mContext.getString(R.string.sd_card))) {
                    viewHolder.mStorageIcon.setImageResource(R.drawable.ic_music_folder_list_icon_sdcard);
                } else if (editedAbsolutePath.contains(mContext.getString(R.string.usb_storage))) {
                    viewHolder.mStorageIcon.setImageResource(R.drawable.ic_music_folder_list_icon_usb);
                } else {
                    viewHolder.mStorageIcon.setVisibility(View.GONE);
                }
            } else {
                viewHolder.mStorageIcon.setVisibility(View.GONE);
            }

            // Cleared before a new task is started so that a task still running from this holder's
            // previous bind sees it is stale in onPostExecute and leaves the row alone.
            viewHolder.mPlayIndicatorTask = null;
            // A folder row shows folder and song counts and takes its album art from the album of
            // its first component, which is cast to TrackInfo. It hides the duration, hi-fi, cnas
            // and DRM icons, which apply only to tracks.
            if (!component.isFile()) {
                int folderCount = component.getTotalDirectoryCount();
                int songCount = component.getTotalFileCount();
                String foldersCountLabel = MusicUtils.makeFolderCountLabel(
                        mContext, folderCount);
                String songsCountLabel = MusicUtils.makeFoldersLabel(mContext,
                        songCount);

                viewHolder.mLine2.setText(foldersCountLabel + "  " + songsCountLabel);
                // The indicator is hidden until PlayIndicatorTask has scanned the folder's audio
                // IDs off the main thread.
                viewHolder.mPlayIndicator.setVisibility(View.GONE);

                ImageView albumart = viewHolder.mAlbumArtIcon;
                albumart.setTag(AlbumartWorker.DIRECTORY_VIEW_TAG);
                Component firstSong = component.getFirstComponent();
                long albumId = ((TrackInfo) firstSong).getAlbumId();
                mAlbumartLoader.loadImage(String.valueOf(albumId), albumart);

                viewHolder.mDuration.setVisibility(View.GONE);
                viewHolder.mHifiIcon.setVisibility(View.GONE);
                viewHolder.mCnasIcon.setVisibility(View.GONE);
                viewHolder.mDrmIcon.setVisibility(View.GONE);

                // If the thread pool rejects the task, the exception is only logged. The holder
                // keeps this unstarted task and the indicator stays hidden.
                try {
                    PlayIndicatorTask task = new PlayIndicatorTask(viewHolder);
                    viewHolder.mPlayIndicatorTask = task;
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, component);
                } catch (RejectedExecutionException e) {
                    ELog.e(e.toString());
                }
            } else {
                TrackInfo track = (TrackInfo) component;
                long id = track.getAudioId();
                long albumId = track.getAlbumId();
                long duration = track.getDuration();
                String artist = track.getArtist();
                // An empty artist, or MediaStore's unknown marker, is replaced with the localized
                // unknown-artist text.
                if (TextUtils.isEmpty(artist) || artist.equals(MediaStore.UNKNOWN_STRING)) {
                    artist = mContext.getString(R.string.unknown_artist_name);
                }
                String storage = track.getStorageName();

                viewHolder.mLine2.setText(artist);

                viewHolder.mDuration.setVisibility(View.VISIBLE);
                // A zero duration shows an empty label with no content description. Otherwise the
                // milliseconds are divided down to whole seconds, so 215400 ms becomes 215 before
                // formatting.
                if (duration == 0) {
                    viewHolder.mDuration.setText("");
                    viewHolder.mDuration.setContentDescription(null);
                } else {
                    duration = duration / 1000;
                    viewHolder.mDuration.setText(MusicUtils.makeTimeString(mContext, duration));
                    String timeStringForAccessibility = MusicUtils.makeTimeDescription(mContext, duration);
                    viewHolder.mDuration.setContentDescription(timeStringForAccessibility);
                }

                ImageView albumart = viewHolder.mAlbumArtIcon;

                // A tag of 0 marks the view as a track image, as opposed to
                // AlbumartWorker.DIRECTORY_VIEW_TAG used for folders. The tag is set before
                // loadImage is called.
                albumart.setTag(0);
                mAlbumartLoader.loadImage(String.valueOf(albumId), albumart);

                long currentId = MusicServiceHelper.getCurrentAudioId();
                ImageView playIndicator = viewHolder.mPlayIndicator;
                // A track row is marked as now playing only if its audio ID equals the service's
                // current ID and MusicUtils.mPlayType is 900.
                if (id == currentId && MusicUtils.mPlayType == 900) {
                    playIndicator.setVisibility(View.VISIBLE);
                    playIndicator.setImageResource(R.drawable.now_playing);
                    mNowPlayingAnim = (AnimationDrawable) playIndicator.getDrawable();
                    viewHolder.mLine1.setTextColor(mContext.getColor(R.color.app_color_accent));
                    viewHolder.mLine2.setTextColor(mContext.getColor(R.color.app_color_accent_70));

                    if (MusicServiceHelper.isPlaying()) {
                        // Stopping before starting restarts the frame animation from its
                        // beginning. It is left stopped while playback is paused.
                        mNowPlayingAnim.stop();
                        mNowPlayingAnim.start();
                    } else {
                        mNowPlayingAnim.stop();
                    }
                } else {
                    // The colours are reset to the theme defaults because a recycled holder may
                    // still carry the accent colours from a now-playing row.
                    playIndicator.setBackground(null);
                    playIndicator.setVisibility(View.GONE);
                    viewHolder.mLine1.setTextColor(ThemeUtils.getColorTextColorPrimaryFromTheme(mContext));
                    viewHolder.mLine2.setTextColor(ThemeUtils.getColorTextColorSecondaryFromTheme(mContext));
                }

                // Support CNAS
                if (MusicConfig.SUPPORT_LGU_CNAS) {
                    // The cnas icon is updated only when the cnas feature flag is set; otherwise
                    // the icon's visibility is left unchanged here.
                    if ("cnas".equals(storage)) {
                        ImageView cnasIcon = viewHolder.mCnasIcon;
                        cnasIcon.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.mCnasIcon.setVisibility(View.GONE);
                    }
                }

                // LGDRM
                if (Drm.LGDRM) {
                    int protectedType = track.getProtectedType();

                    // A protected type of 0 means no DRM icon. A recycled row's icon is hidden
                    // first, so it only shows for a protected track.
                    viewHolder.mDrmIcon.setVisibility(View.GONE);
                    if (protectedType != 0) {
                        // DrmUtils resolves the icon from the track's file path. A null result
                        // leaves the icon hidden.
                        Drawable drmIcon = DrmUtils.getDrmIcon(track.getAudioPath(), mContext);

                        if (drmIcon != null) {
                            viewHolder.mDrmIcon.setImageDrawable(drmIcon);
                            viewHolder.mDrmIcon.setVisibility(View.VISIBLE);
                        }
                    }
                } 
            }

            // Binds the checkbox state for this list index; it must receive the list index, not
            // the adapter position.
            setMultiSelectLayout(viewHolder, position, component);

            // Adapter index of the last component row. With 3 components and a footer,
            // getItemCount() is 5 and this is 3. Adding the header count back to the list index
            // lets it be compared against this value.
            int lastItemOffset = (hasFooter()) ? getItemCount() - 2 : getItemCount() - 1;
            // The ripple foreground shape follows the row's place in the group: top for the first
            // row, top-and-bottom when it is the only row, bottom for the last row and middle
            // otherwise. The divider is hidden on the last row.
            if (position == 0) {
                if (mComponentList.size() == 1) {
                    viewHolder.itemView.setForeground(mContext.getDrawable(
                            R.drawable.list_ripple_lightblue_top_bottom));
                    viewHolder.mDivider.setVisibility(View.GONE);
                } else {
                    viewHolder.itemView.setForeground(mContext.getDrawable(
                            R.drawable.list_ripple_lightblue_top));
                    viewHolder.mDivider.setVisibility(View.VISIBLE);
                }
            } else if ((position + getHeaderViewCount()) == lastItemOffset) {
                viewHolder.itemView.setForeground(mContext.getDrawable(
                        R.drawable.list_ripple_lightblue_bottom));
                viewHolder.mDivider.setVisibility(View.GONE);
            } else {
                viewHolder.itemView.setForeground(mContext.getDrawable(
                        R.drawable.list_ripple_lightblue_middle));
                viewHolder.mDivider.setVisibility(View.VISIBLE);
            }

            // Runs last so text sizes and the image size reflect the current font scale even on a
            // recycled holder.
            resizeFonts(viewHolder);
        }
    }

    /**
     * Caches the row's child views once per inflated item. It also holds the selection views and
     * the pending PlayIndicatorTask that ties asynchronous results to this holder.
     */
    private class FolderViewHolder extends RecyclerView.ViewHolder {

        ExTextView mLine1;
        ExTextView mLine2;
        ExTextView mDuration;
        ImageView mPlayIndicator;
        ExImageView mAlbumArtIcon;
        ExImageView mStorageIcon;
        ImageView mHifiIcon;
        ImageView mDrmIcon;
        ImageView mCnasIcon;
        RelativeLayout mImageLayout;
        LinearLayout mContentLayout;
        // --- select - start ---
        CheckBox mCheckBox;
        /**
         * Non-null until the checkbox has been inflated from it. setMultiSelectLayout and
         * setItemChecked null it after inflating, so inflation happens at most once per holder.
         */
        ViewStub mViewStub;
        View mCheckLayout;
        ListItemView mListItemView;
        // --- select - end ---
        CheckBox mDummyCheckBox;

        ImageView mDivider;

        /**
         * Identifies the only task whose result may still be applied to this holder; every bind
         * replaces it or sets it to null.
         */
        PlayIndicatorTask mPlayIndicatorTask;

        /**
         * Constructor of <code>FolderViewHolder</code>
         *
         * @param view The view of itemView
         */
        public FolderViewHolder(View view) {
            super(view);

            mLine1 = (ExTextView) view.findViewById(R.id.line1);
            mLine2 = (ExTextView) view.findViewById(R.id.line2);
            mDuration = (ExTextView) view.findViewById(R.id.duration);
            mPlayIndicator = (ImageView) view.findViewById(R.id.play_indicator);
            mImageLayout = (RelativeLayout) view.findViewById(R.id.image_layout);
            mContentLayout = (LinearLayout) view.findViewById(R.id.content_layout);
            mStorageIcon = (ExImageView) view.findViewById(R.id.storage_icon);
            mAlbumArtIcon = (ExImageView) view.findViewById(R.id.albumart_icon);
            // The rounded background drawable combined with outline clipping gives the album art
            // rounded corners.
            GradientDrawable albumartDrawable = (GradientDrawable) mContext.getDrawable(R.drawable.thumbnail_albumart_rounding);
            mAlbumArtIcon.setBackground(albumartDrawable);
            mAlbumArtIcon.setClipToOutline(true);

            mDivider = (ImageView) view.findViewById(R.id.list_divider);

            mCheckLayout = view.findViewById(R.id.checklayout);

            mHifiIcon = (ImageView) view.findViewById(R.id.hifi_content);
            mDrmIcon = (ImageView) view.findViewById(R.id.drm_content);
            mCnasIcon = (ImageView) view.findViewById(R.id.cnas_content);

            // --- select - start ---
            mViewStub = (ViewStub) view.findViewById(R.id.stub);
            // --- select - end ---

            mDummyCheckBox = (CheckBox) view.findViewById(R.id.checkbox_dummy);
            mListItemView = (ListItemView) view.findViewById(R.id.list_item_layout);
        }
    }

    /**
     * Decides off the main thread whether the currently playing audio ID belongs to the folder. It
     * holds the holder only weakly, so a discarded holder does not block collection while a task
     * is still running.
     */
    private class PlayIndicatorTask extends AsyncTask<Component, Boolean, Boolean> {

        private WeakReference<FolderViewHolder> mViewHolderReference;

        public PlayIndicatorTask(FolderViewHolder holder) {
            mViewHolderReference = new WeakReference<>(holder);
        }

        @Override
        protected Boolean doInBackground(Component ... params) {
            boolean isPlaying = false;
            Component component = params[0];
            ArrayList<Long> allSongIds = component.getAllAudioIds();
            long playingId = MusicServiceHelper.getCurrentAudioId();

            // Returns true on the first audio ID that matches the current one; an empty folder
            // yields false.
            for (Long audioId : allSongIds) {
                if (playingId == audioId) {
                    isPlaying = true;
                    break;
                }
            }

            return isPlaying;
        }

        @Override
        protected void onPostExecute(Boolean isPlaying) {
            super.onPostExecute(isPlaying);

            FolderViewHolder viewHolder = mViewHolderReference.get();
            if (viewHolder == null) {
                ELog.d("viewHolder is null");
                return;
            }
            // A recycled holder may since have been rebound to another row and given a new task,
            // or none. In that case the result is dropped so it cannot repaint the wrong row.
            if (viewHolder.mPlayIndicatorTask != this) {
                return;
            }

            ImageView playIndicator = viewHolder.mPlayIndicator;
            TextView line1 = viewHolder.mLine1;
            TextView line2 = viewHolder.mLine2;

            ELog.d("isPlaying = " + isPlaying);
            // This applies the same now-playing styling as the track branch of onBindViewHolder,
            // including restarting the animation only while playback is playing.
            if (isPlaying) {
                playIndicator.setVisibility(View.VISIBLE);
                playIndicator.setImageResource(R.drawable.now_playing);
                mNowPlayingAnim = (AnimationDrawable) playIndicator.getDrawable();
                line1.setTextColor(mContext.getColor(R.color.app_color_accent));
                line2.setTextColor(mContext.getColor(R.color.app_color_accent_70));

                if (MusicServiceHelper.isPlaying()) {
                    mNowPlayingAnim.stop();
                    mNowPlayingAnim.start();
                } else {
                    mNowPlayingAnim.stop();
                }
            } else {
                playIndicator.setBackground(null);
                playIndicator.setVisibility(View.GONE);
                line1.setTextColor(ThemeUtils.getColorTextColorPrimaryFromTheme(mContext));
                line2.setTextColor(ThemeUtils.getColorTextColorSecondaryFromTheme(mContext));
            }
        }

        @Override
        protected void onCancelled(Boolean aBoolean) {
            // A RejectedExecutionException from the superclass cancellation path is logged instead
            // of propagated.
            try {
                super.onCancelled(aBoolean);
            } catch (RejectedExecutionException e) {
                ELog.e(e.toString());
            }
        }
    }

    /**
     * The first bind of a list index creates its CheckListInfo, unchecked. Later binds reuse it,
     * so checked state survives recycling. The ViewStub is inflated into the checkbox only when
     * this fragment is current and mIsNeedToInflateViewStub is set. If inflate throws
     * IllegalStateException, the checkbox is looked up in the check layout instead. In both cases
     * the stub reference is cleared so inflation is not retried.
     */
    private void setMultiSelectLayout(FolderViewHolder viewHolder, int pos, Component component) {
        if (mCheckedInfos.get(pos) == null) {
            mCheckedInfos.append(
                    pos,
                    new CheckListInfo(component, false, viewHolder.mListItemView));
            if (viewHolder.mViewStub != null) {
                viewHolder.mViewStub.setTag(mCheckedInfos.get(pos));
            }
            mCheckedInfos.get(pos).setViewStub(viewHolder.mViewStub);
            if (mFragment.isCurrentFragment() && mIsNeedToInflateViewStub) {
                if (viewHolder.mViewStub != null) {
                    try {
                        viewHolder.mCheckBox = (CheckBox) viewHolder.mViewStub.inflate();
                    } catch (IllegalStateException exception) {
                        viewHolder.mCheckBox = (CheckBox) viewHolder.mCheckLayout.findViewById(R.id.check);
                    } finally {
                        viewHolder.mViewStub = null;
                        mCheckedInfos.get(pos).setViewStub(null);
                    }
                }
            }
            if (viewHolder.mCheckBox != null) {
                viewHolder.mCheckBox.setChecked(false);
                viewHolder.mCheckBox.setTag(mCheckedInfos.get(pos));
            }
        } else {
            CheckListInfo checkedInfo = mCheckedInfos.get(pos);
            checkedInfo.setViewStub(viewHolder.mViewStub);
            // While a delete animation runs, each rebound row's check layout is queued in
            // needToBeAnimatedViews and its check is cleared.
            if (mSelectableActivity instanceof IDeleteAnimation) {
                if (((IDeleteAnimation) mSelectableActivity).isDeleteAnimationRunning() &&
                        checkedInfo.getCheckLayout() != null) {
                    needToBeAnimatedViews.add(checkedInfo.getCheckLayout());
                    checkedInfo.setChecked(false);
                }
            }
            if (viewHolder.mViewStub != null) {
                viewHolder.mViewStub.setTag(checkedInfo);
            }
            if (mFragment.isCurrentFragment() && mIsNeedToInflateViewStub) {
                if (viewHolder.mViewStub != null) {
                    try {
                        viewHolder.mCheckBox = (CheckBox) viewHolder.mViewStub.inflate();
                    } catch (IllegalStateException exception) {
                        viewHolder.mCheckBox = (CheckBox) viewHolder.mCheckLayout.findViewById(R.id.check);
                    } finally {
                        viewHolder.mViewStub = null;
                        checkedInfo.setViewStub(null);
                    }
                }
            }
            if (viewHolder.mCheckBox != null) {
                viewHolder.mCheckBox.setChecked(checkedInfo.isChecked());
                viewHolder.mCheckBox.setTag(checkedInfo);
            }
            // Points the shared info at this holder's list item view, so setAllItemChecked and
            // setItemChecked reach the visible checkbox of the row that is now bound.
            checkedInfo.setCheckLayout(viewHolder.mListItemView);
        }
        if (viewHolder.mCheckBox != null) {
            // setOnClickListener makes a view clickable, so setClickable(false) must come after
            // it. Taps are meant to reach the row, not the checkbox itself.
            viewHolder.mCheckBox.setOnClickListener(mCheckBoxClickListener);
            viewHolder.mCheckBox.setClickable(false);
        }

        // In selection mode on the current fragment the real checkbox is shown and the dummy is
        // INVISIBLE. Otherwise both are GONE.
        if (mSelectableActivity != null && mSelectableActivity.isSelectionMode()
                && mFragment.isCurrentFragment()) {
            if (viewHolder.mCheckBox != null) {
                viewHolder.mCheckBox.setVisibility(View.VISIBLE);
            }

            viewHolder.mDummyCheckBox.setVisibility(View.INVISIBLE);
        } else {
            if (viewHolder.mCheckBox != null) {
                viewHolder.mCheckBox.setVisibility(View.GONE);
            }

            viewHolder.mDummyCheckBox.setVisibility(View.GONE);
        }
    }

    public void resizeFonts(FolderViewHolder holder) {
        float scale = MusicUtils.getFontScale();
        float primaryFontSize = mFontNormal * scale;
        float secondaryFontSize = mFontSmall * scale;

        holder.mLine1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, primaryFontSize, false);
        holder.mLine2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, secondaryFontSize, false);
        holder.mDuration.setTextSize(TypedValue.COMPLEX_UNIT_DIP, secondaryFontSize, false);

        int iconSize = (int) (mImageSize * scale);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                holder.mAlbumArtIcon.getLayoutParams();
        layoutParams.width = iconSize;
        layoutParams.height = iconSize;
        holder.mAlbumArtIcon.setLayoutParams(layoutParams);

        // The storage icon is resized only if one is set. Its base size is the SD-card icon's
        // minimum width, so all storage icons scale from that width.
        Drawable drawable = holder.mStorageIcon.getDrawable();
        if (drawable != null) {
            Drawable tempDrawable = mContext.getDrawable(R.drawable.ic_music_folder_list_icon_sdcard);
            int defaultSize = tempDrawable.getMinimumWidth();
            iconSize = (int) (defaultSize * scale);
            drawable = MusicUtils.resizeDrawable(mContext, drawable, iconSize, iconSize);
            holder.mStorageIcon.setImageDrawable(drawable);
        }
    }

    /**
     * A null list is ignored and the old list is kept. Otherwise the list is replaced, and the
     * header path is taken from the first component's parent directory. An empty list clears the
     * header path and its listener.
     */
    public void changeData(ArrayList<Component> componentList, View.OnClickListener
            onClickListener) {
        if (componentList == null) {
            ELog.w("componentList is null.");
            return;
        }

        mComponentList = componentList;
        int size = componentList.size();
        ELog.d("componentListSize = " + size);

        Directory directory = null;
        if (size > 0) {
            // A null first element leaves the directory null, but the click listener is still
            // passed to the header.
            if (componentList.get(0) != null) {
                directory = componentList.get(0).getParent();
            }
            mFolderHeaderView.setFolderPath(directory, onClickListener);
        } else {
            mFolderHeaderView.setFolderPath(null, null);
        }
    }

    public FoldersHeaderView getHeaderView() {
        return mFolderHeaderView;
    }

    /**
     * The component count plus one header, plus one more when a footer is shown. For example, 3
     * components with a footer give 5.
     */
    @Override
    public int getItemCount() {
        boolean hasFooterView = hasFooter();
        int itemCounts = (hasFooterView) ? mComponentList.size() + 2 : mComponentList
                .size() + 1;

        return itemCounts;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer check relies on getItemCount already including the footer, so the footer is
        // always the final adapter position.
        if (isHeaderPosition(position)) {
            return 0;
        } else if (hasFooter() && position == getItemCount() - 1) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public void setAllItemChecked(boolean isChecked) {
        ELog.d();
        if (mSelectableActivity == null) {
            ELog.d("mSelectableActivity is null.");
            return;
        }

        if (mComponentList == null) {
            ELog.w("mComponentList is null.");
            return;
        }

        for (int i = 0; i < mComponentList.size(); ++i) {
            if (mCheckedInfos.get(i) == null) {
                mCheckedInfos.append(i, new CheckListInfo(mComponentList.get(i), isChecked));
            } else {
                CheckListInfo checkedInfo = mCheckedInfos.get(i);
                checkedInfo.setChecked(isChecked);

                if (checkedInfo.getCheckLayout() == null) {
                    continue;
                }

                CheckBox checkBox = (CheckBox) checkedInfo.getCheckLayout()
                        .findViewById(R.id.check);
                if (checkBox != null) {
                    checkBox.setChecked(isChecked);
                }
            }
        }
    }

    /**
     * Takes an adapter position and converts it to a list index. A newly created entry has no
     * view, so no checkbox is touched. An existing entry updates its model, then updates its
     * checkbox if the row has a check layout, inflating a pending ViewStub first if needed.
     */
    public void setItemChecked(int position, boolean isChecked) {
        position = position - getHeaderViewCount();
        CheckBox checkBox = null;
        CheckListInfo checkedInfo = null;

        if (mCheckedInfos.get(position) == null) {
            mCheckedInfos.append(position, new CheckListInfo(mComponentList.get(position),
                    isChecked));
        } else {
            checkedInfo = mCheckedInfos.get(position);
            checkedInfo.setChecked(isChecked);

            if (checkedInfo.getCheckLayout() == null) {
                return;
            }

            if (checkedInfo.getViewStub() != null) {
                try {
                    checkBox = (CheckBox) checkedInfo.getViewStub().inflate();
                } catch (IllegalStateException e) {
                    checkBox = (CheckBox) checkedInfo.getCheckLayout().findViewById(R.id.check);
                } finally {
                    checkedInfo.setViewStub(null);
                }
            } else {
                checkBox = (CheckBox) checkedInfo.getCheckLayout().findViewById(R.id.check);
            }
            if (checkBox != null) {
                checkBox.setChecked(isChecked);
                checkBox.setTag(checkedInfo);
            }
        }

        if (checkBox != null) {
            checkBox.setOnClickListener(mCheckBoxClickListener);
            checkBox.setClickable(false);
        }
    }

    /**
     * Collects the components whose CheckListInfo is checked, in the order of mCheckedInfos' keys,
     * which are list indices.
     */
    public ArrayList<Component> getCheckedComponentList() {
        ELog.i();
        ArrayList<Component> checkedComponents = new ArrayList<Component>();

        for (int i = 0; i < mCheckedInfos.size(); ++i) {
            CheckListInfo item = mCheckedInfos.valueAt(i);
            if (item.isChecked()) {
                checkedComponents.add(item.getComponent());
            }
        }
        ELog.d("checkedComponentList.size() = " + checkedComponents.size());

        return checkedComponents;
    }

    @Override
    public long[] getCheckedAudioIdList() {
        ELog.i();
        ArrayList<Long> checkedAudioIds = new ArrayList<Long>();

        for (Component component : getCheckedComponentList()) {
            checkedAudioIds.addAll(component.getAllAudioIds());
        }

        int length = checkedAudioIds.size();
        ELog.d("audioIdListSize = " + length);

        long[] audioIds = new long[length];
        int index = 0;
        for (Long audioId : checkedAudioIds) {
            audioIds[index++] = audioId;
        }
        ELog.d("audioIds.length = " + length);

        return audioIds;
    }

    @Override
    public void setSelectModeOn(ISelectableActivity selectableActivity) {
        // While selecting, the header subtree is hidden from accessibility so focus stays on the
        // selectable rows.
        super.setSelectModeOn(selectableActivity);

        if (mAccessibilityRoot != null) {
            mAccessibilityRoot
                    .setImportantForAccessibility(View
                            .IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        }
    }

    @Override
    public void setSelectModeOff() {
        // Makes the header subtree visible to accessibility again once selection ends.
        super.setSelectModeOff();

        if (mAccessibilityRoot != null) {
            mAccessibilityRoot
                    .setImportantForAccessibility(View
                            .IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
    }
}
