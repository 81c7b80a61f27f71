/*
 * Binds a playlists cursor to a RecyclerView and runs multi-select mode over the rows. The rows
 * are a header, a sort-order and new-playlist row, one row per playlist, and an optional footer.
 * getItemViewType picks the row kind by position, onCreateViewHolder inflates it (preferring views
 * AsyncInflateManager has already inflated) and routes clicks to listeners given through the
 * setters, and onBindViewHolder fills each row from the cursor's _ID. Negative ids mark special
 * rows (-8 header, -7 and ids at or below -10 cloud rows, -3 podcasts) that are never checkable
 * and are covered by a dimming overlay in select mode. Check state lives in mCheckedInfos keyed by
 * position and is shared by the bind, check and select-mode methods, with checkboxes inflated
 * lazily from ViewStubs.
 */
package com.lge.music.ui.adapter.entryscreen;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lge.music.R;
import com.lge.music.ad.MusicAdManager;
import com.lge.music.cloud.CloudMusicUtils;
import com.lge.music.cloudhub.CloudHubManager;
import com.lge.music.config.MusicConfig;
import com.lge.music.data.albumart.loader.AlbumartLoader;
import com.lge.music.data.albumart.loader.AlbumartWorker;
import com.lge.music.ui.adapter.common.selectableadapter.CursorRecyclerViewSelectableAdapter;
import com.lge.music.ui.common.pinchApi.ExImageView;
import com.lge.music.ui.common.pinchApi.ExTextView;
import com.lge.music.ui.common.recyclerview.CheckListInfo;
import com.lge.music.ui.common.recyclerview.ListItemView;
import com.lge.music.ui.common.recyclerview.MusicFooterViewHolder;
import com.lge.music.ui.selectmode.IDeleteAnimation;
import com.lge.music.ui.selectmode.ISelectableActivity;
import com.lge.music.util.AsyncInflateManager;
import com.lge.music.util.ELog;
import com.lge.music.util.MusicUtils;
import com.lge.music.util.PlaylistUtils;
import com.lge.music.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Adapter for the playlists entry screen; it relies on the base class for cursor handling, header
 * and footer counting, mCheckedInfos, mSelectableActivity and the select-mode flags.
 */
public class PlaylistsListAdapter extends CursorRecyclerViewSelectableAdapter<RecyclerView.ViewHolder> implements MusicUtils.Defs{

    /**
     * Number of leading rows that are not real playlists. It serves as the header count and as the
     * row-count threshold for showing the empty-list text.
     */
    private static final int DEFAULT_PLAYLIST_COUNT = 2;

    /**
     * Cached cursor column indices for the playlist name and _ID. getColumnIndices refreshes them
     * on every cursor change, so reads in bind never use indices from an old cursor.
     */
    private int mTitleIdx;
    private int mIdIdx;

    private IFragmentInfo mFragment = null;
    private AlbumartLoader mAlbumartLoader;

    /**
     * Fallback text sizes and image size, used only if init fails to read the configured values.
     */
    private float mFontNormal = 20;
    private float mFontSmall = 15;
    private float mImageSize = 48;
    /**
     * Pixel sizes of the sort-order icon and the add-playlist icon in the second row, loaded in
     * init and scaled by the font scale in resizeFonts.
     */
    private float mSortOrderImageSize;
    private float mPlaylistsAddSize;
    /**
     * Listeners supplied by the owning screen; the click handlers built in onCreateViewHolder call
     * them without null checks, so they must be set before rows can be tapped.
     */
    private View.OnClickListener mItemOnClickListener;
    private View.OnLongClickListener mItemOnLongClickListener;
    private View.OnClickListener mNewPlaylistClickListner;
    private View.OnClickListener mChangeSortOrderClickListner;

    /**
     * View type of the second row, the sort-order and new-playlist row; 0 is the header, 1 a
     * playlist row and 2 the footer.
     */
    private static final int TYPE_NEW_PLAYLIST = 3;
    /**
     * Set by onConfigurationChanged and cleared on the next bind of the -8 header row, which then
     * builds a new header adapter instead of refreshing the old one.
     */
    private boolean mConfigurationChanged;
    /**
     * Dimming overlay of the most recently created sort-order row, written by the
     * CreateNewPlaylistViewHolder constructor and toggled when select mode changes.
     */
    private View mCreateNewPlaylistDimmedLayout;
    /**
     * Maps an adapter position to the dimming overlay of a non-checkable row (cloud or podcast) so
     * that setDimmedLayoutToCloudPlaylists can show or hide every such overlay at once.
     */
    private HashMap<Integer, View> mNeedToBeDimmedView;
    /**
     * Root of the header's accessibility tree; select mode marks it not important for
     * accessibility so screen readers skip the dimmed header.
     */
    private View mAccessibilityRoot;
    private PlaylistsHeaderAdapter mHeaderAdapter;

    /**
     * The context must implement ISelectableActivity, because the cast below throws a
     * ClassCastException otherwise. Column indices are read from the first cursor before any bind
     * can happen.
     */
    public PlaylistsListAdapter(Context context, AlbumartLoader loader, Cursor cursor, IFragmentInfo fragment) {
        super(context, cursor);
        // Tells the base class that the first DEFAULT_PLAYLIST_COUNT positions are header
        // positions.
        setHeaderViewCount(DEFAULT_PLAYLIST_COUNT);
        mAlbumartLoader = loader;
        mFragment = fragment;
        mSelectableActivity = (ISelectableActivity)context;
        getColumnIndices(cursor);
        // Shared listener for every playlist checkbox. Each box carries its CheckListInfo as a tag
        // set during bind or select-mode entry, so a toggle is written back to that record before
        // the title bar and commands are refreshed.
        mCheckBoxClickListener= new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox checkBox = (CheckBox)view;
                CheckListInfo checkedInfo = (CheckListInfo)checkBox.getTag();
                checkedInfo.setChecked(checkBox.isChecked());
                if (mSelectableActivity == null) {
                    ELog.d("mSelectableActivity is null");
                    return;
                }
                // The title-bar checkbox reflects whether every item is now checked, so unchecking
                // one row also clears the select-all state.
                mSelectableActivity.setCheckedTitleBar(mSelectableActivity.isCheckedAll());
                mSelectableActivity.updateTitleAndCommand();
            }
        };
        // Dimmed-view map starts empty and is refilled as special rows are bound.
        mNeedToBeDimmedView = new HashMap<>();
        // Loads font and icon sizes once; on any failure the field defaults stay in effect.
        init();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = null;

        // The viewType values come from getItemViewType: 0 header, 2 footer, TYPE_NEW_PLAYLIST for
        // the second row, anything else a playlist row.
        ELog.d("view Type = "+viewType);
        if (viewType == 0) {
            // A pre-inflated header may come back without layout params for this parent, so the
            // async path sets full-width, wrap-content params itself while the inflater path gets
            // them from viewGroup.
            itemView = AsyncInflateManager.getInstance(viewGroup.getContext()).getInflatedItemFromMap(R.layout.recycler_playlist_header_container);
            if (itemView == null) {
                itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_playlist_header_container, viewGroup, false);
            } else {
                ELog.d("async succeed : header view");
                itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            // The ad slot in the header is shown and attached only on screens MusicAdManager
            // supports. Otherwise it is hidden and the container registered under the same key,
            // 65, is removed.
            if (MusicConfig.SUPPORT_INAPPAD && MusicAdManager.getInstance() != null) {
                RelativeLayout adLayout = (RelativeLayout) itemView.findViewById(R.id.ad_view);
                if (MusicAdManager.isAdSupportedScreen(getContext())) {
                    adLayout.setVisibility(View.VISIBLE);
                    MusicAdManager.getInstance().attachTo(getContext(), adLayout, 65, null);
                } else {
                    adLayout.setVisibility(View.GONE);
                    MusicAdManager.getInstance().removeAdContainer(65);
                }
            }
            RecyclerView.ViewHolder  holder = new NewPlaylistHeaderViewHolder(itemView);
            return holder;
        } else if (viewType == 2) {
            return getFooterViewHolder(viewGroup);
        } else if (viewType == TYPE_NEW_PLAYLIST) {
            // The sort-order row uses its own layout, which also holds the empty-list text and the
            // add-playlist icon.
            itemView = AsyncInflateManager.getInstance(viewGroup.getContext()).getInflatedItemFromMap(R.layout.playlist_list_item_with_empty_txt);
            if (itemView == null) {
                itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.playlist_list_item_with_empty_txt, viewGroup, false);
            } else {
                ELog.d("async succeed : list_item");
            }
            // The row's item layout is disabled so only its icon and label react; the add icon
            // starts a new playlist, while the sort icon and label both open the sort-order
            // choice.
            RecyclerView.ViewHolder  holder = new CreateNewPlaylistViewHolder(itemView);
            ((CreateNewPlaylistViewHolder)holder).mItemLayout.setEnabled(false);
            ((CreateNewPlaylistViewHolder)holder).mPlaylistAddImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mNewPlaylistClickListner.onClick(v);
                }

            });
            ((CreateNewPlaylistViewHolder)holder).mAlbumImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sort-order listener always receives the whole row view, not the tapped
                    // child, so it gets the same anchor whether the icon or the label was tapped.
                    mChangeSortOrderClickListner.onClick(holder.itemView);
                }

            });
            ((CreateNewPlaylistViewHolder)holder).mLine1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mChangeSortOrderClickListner.onClick(holder.itemView);
                }

            });
            return holder;
        } else {
            // Playlist rows and any unknown type share this layout, but only type 1 gets click,
            // long-click and accessibility handlers.
            itemView = AsyncInflateManager.getInstance(viewGroup.getContext()).getInflatedItemFromMap(R.layout.playlist_list_item);
            if (itemView == null) {
                itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.playlist_list_item, viewGroup, false);
            } else {
                ELog.d("async succeed : list_item");
            }
            RecyclerView.ViewHolder  holder = new PlaylistViewHolder(itemView);
            if (viewType == 1) {
                (holder).itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Item clicks go to the screen's listener, which handles both opening a
                        // playlist and toggling it in select mode.
                        mItemOnClickListener.onClick(v);
                    }

                });
                (holder).itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        ELog.d();
                        // Outside select mode a long press goes to the long-click listener, while
                        // inside select mode it behaves like a tap. It always returns true, so the
                        // press is consumed and no click follows it.
                        if (mSelectableActivity == null || mSelectableActivity.isSelectionMode() == false){
                            holder.itemView.setHapticFeedbackEnabled(true);
                            mItemOnLongClickListener.onLongClick(v);
                        } else {
                            holder.itemView.setHapticFeedbackEnabled(true);
                            mItemOnClickListener.onClick(v);
                        }
                        return true;
                    }
                });
                (holder).itemView.setAccessibilityDelegate(new View.AccessibilityDelegate(){
                    @Override
                    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                        super.onInitializeAccessibilityNodeInfo(host, info);
                        // In select mode a long press only repeats a tap, so the long-click action
                        // is removed from the accessibility node to keep screen readers from
                        // offering it.
                        if (mSelectableActivity != null && mSelectableActivity.isSelectionMode()) {
                            info.setLongClickable(false);
                            info.removeAction(AccessibilityNodeInfo.ACTION_LONG_CLICK);
                        }
                    }
                });
            }
            return holder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor, int position) {
        // Every bind step runs inside one try block, so an exception in any row is logged and the
        // row is left partly bound instead of crashing the list.
        ELog.d("position = "+position);
        try {
            String line2 = null;
            String title = null;
            // The id chooses the row's treatment: -8 header, -7 and any id at or below -10 cloud
            // rows, -3 podcasts, and any other id a normal checkable playlist.
            long id = cursor.getLong(mIdIdx);
            title = cursor.getString(mTitleIdx);

            if (holder instanceof NewPlaylistHeaderViewHolder) {
                // The header binds only for the -8 row. It refreshes the existing horizontal
                // adapter unless there is none yet or a configuration change is pending, in which
                // case a new adapter is attached to this holder's list.
                if (id == -8L) {
                    if (mHeaderAdapter != null && !mConfigurationChanged) {
                        mHeaderAdapter.notifyDataSetChanged();
                    } else {
                        // The new header adapter also refreshes the dimmed overlay and
                        // accessibility root references, because a configuration change recreates
                        // the header views.
                        mHeaderAdapter = new PlaylistsHeaderAdapter(getContext(), mAlbumartLoader);
                        ((NewPlaylistHeaderViewHolder)holder).mRecyclerView.setAdapter(mHeaderAdapter);
                        mHeaderDimmedLayout = ((NewPlaylistHeaderViewHolder) holder).mDimmedLayout;
                        mAccessibilityRoot = ((NewPlaylistHeaderViewHolder) holder).mAccessibilityRootLayout;
                        // The header is dimmed only when select mode is on and this fragment is
                        // the current one, and it is then hidden from accessibility so the screen
                        // reader focuses on the checkable rows.
                        if (mSelectableActivity == null || mSelectableActivity.isSelectionMode() == false || mFragment.isCurrentFragment() == false) {
                            if (mHeaderDimmedLayout != null) {
                                mHeaderDimmedLayout.setVisibility(View.GONE);
                            }
                            if (mAccessibilityRoot != null) {
                                mAccessibilityRoot.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                            }
                        } else {
                            if (mHeaderDimmedLayout != null) {
                                mHeaderDimmedLayout.setVisibility(View.VISIBLE);
                            }
                            if (mAccessibilityRoot != null) {
                                mAccessibilityRoot.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                            }
                        }
                        // Clearing the flag here means later header binds reuse the adapter until
                        // onConfigurationChanged is called again.
                        mConfigurationChanged = false;
                    }
                }
            } else if (holder instanceof MusicFooterViewHolder) {

            } else if (holder instanceof CreateNewPlaylistViewHolder) {
                // The sort-order row never takes part in selection, so its checkbox is disabled
                // and its check area hidden.
                if (((CreateNewPlaylistViewHolder) holder).mCheckBox != null) {
                    ((CreateNewPlaylistViewHolder) holder).mCheckBox.setEnabled(false);
                }
                ((CreateNewPlaylistViewHolder) holder).mCheckLayout.setVisibility(View.GONE);

                // Counts rows without the footer. With only the header and this row left (count at
                // most 2), there are no playlists, so the empty-list text shows; for example,
                // getItemCount 3 with a footer gives count 2 and shows it.
                int count = hasFooter() ? (getItemCount() - 1) : getItemCount();
                if (count <= DEFAULT_PLAYLIST_COUNT) {
                    ((CreateNewPlaylistViewHolder) holder).mEmptyText.setVisibility(View.VISIBLE);
                } else {
                    ((CreateNewPlaylistViewHolder) holder).mEmptyText.setVisibility(View.GONE);
                }

                String text;
                // Sort order 2 shows the alphabetical label; every other stored value shows the
                // recently-added label.
                if (PreferenceUtils.loadPlaylistSortOrder(getContext()) == 2) {
                    text = getContext().getString(R.string.playlist_alphabet_order);
                } else {
                    text = getContext().getString(R.string.playlist_recently_added);
                }
                ((CreateNewPlaylistViewHolder) holder).mLine1.setText(text);
                // When this row is the cursor's last, it uses the ripple shaped for both top and
                // bottom edges; otherwise it uses the top-only shape.
                if (cursor.isLast()) {
                    ((CreateNewPlaylistViewHolder) holder).itemView.setForeground(getContext().getDrawable(R.drawable.list_ripple_lightblue_top_bottom));
                    ((CreateNewPlaylistViewHolder) holder).mDivider.setVisibility(View.VISIBLE);
                } else {
                    ((CreateNewPlaylistViewHolder) holder).itemView.setForeground(getContext().getDrawable(R.drawable.list_ripple_lightblue_top));
                    ((CreateNewPlaylistViewHolder) holder).mDivider.setVisibility(View.VISIBLE);
                }
                // The overlay reference is whichever sort-order row was created most recently, and
                // it is dimmed only in select mode on the current fragment.
                if (mCreateNewPlaylistDimmedLayout != null) {
                    if (mSelectableActivity != null && mSelectableActivity.isSelectionMode() && mFragment.isCurrentFragment()) {
                        mCreateNewPlaylistDimmedLayout.setVisibility(View.VISIBLE);
                    } else {
                        mCreateNewPlaylistDimmedLayout.setVisibility(View.GONE);
                    }
                }
                resizeFonts((CreateNewPlaylistViewHolder) holder);
            } else {
                // queryArgs stays null for cloud rows, which show a fixed icon; it is built only
                // for podcasts and normal playlists, whose art comes from the album-art loader.
                AlbumartWorker.QueryArgs queryArgs = null;
                Drawable defaultThumbnail = null;
                // The -7 row shows a count only when CloudMusicUtils reports a login id; without
                // one it shows the zero-count string.
                if (id == -7L) {
                    defaultThumbnail = getContext().getDrawable(R.drawable.ic_list_ubox);
                    if (CloudMusicUtils.getUBoxLoginID(getContext()) != null) {
                        int songCount = CloudMusicUtils.getCountCloudPlaylists(getContext());
                        line2 = MusicUtils.getQuantityStringForPlaylist(getContext(), songCount);
                    } else {
                        line2 = MusicUtils.getQuantityStringForPlaylist(getContext(), 0);
                    }
                    // The -7 row can't be selected, so its checkbox is disabled and both the check
                    // area and the dummy checkbox are hidden.
                    if (((PlaylistViewHolder) holder).mCheckBox != null) {
                        ((PlaylistViewHolder) holder).mCheckBox.setEnabled(false);
                    }
                    ((PlaylistViewHolder) holder).mCheckLayout.setVisibility(View.GONE);
                    ((PlaylistViewHolder) holder).mDummyCheckBox.setVisibility(View.GONE);
                    // The overlay is recorded by position so entering or leaving select mode can
                    // toggle it even after this bind.
                    mNeedToBeDimmedView.put(position, ((PlaylistViewHolder) holder).mDimmedLayout);
                    if (mSelectableActivity != null && mSelectableActivity.isSelectionMode() && mFragment.isCurrentFragment()) {
                        ((PlaylistViewHolder) holder).mDimmedLayout.setVisibility(View.VISIBLE);
                    } else {
                        ((PlaylistViewHolder) holder).mDimmedLayout.setVisibility(View.GONE);
                    }
                } else if (id <= -10L){
                    // Cloud rows are stored with negated ids, and negating again gives the id
                    // CloudHubManager expects; for example, id -12 yields 12.
                    ELog.d("cloud id = "+id);
                    long realCloudId = -1 * id;
                    defaultThumbnail = CloudHubManager.getCloudIcon(getContext(), realCloudId);
                    Long accountId = CloudHubManager.getCloudServiceAccountId(getContext(), realCloudId);
                    // With no account id, line2 stays null and the second line is hidden below.
                    if (accountId != null) {
                        int songCount = CloudMusicUtils.getCountCloudPlaylists(getContext(), accountId.longValue());
                        line2 = MusicUtils.getQuantityStringForPlaylist(getContext(), songCount);
                    }
                    // Cloud rows can't be selected, so their check controls are hidden just as for
                    // the -7 row.
                    if (((PlaylistViewHolder) holder).mCheckBox != null) {
                        ((PlaylistViewHolder) holder).mCheckBox.setEnabled(false);
                    }
                    ((PlaylistViewHolder) holder).mCheckLayout.setVisibility(View.GONE);
                    ((PlaylistViewHolder) holder).mDummyCheckBox.setVisibility(View.GONE);
                    mNeedToBeDimmedView.put(position, ((PlaylistViewHolder) holder).mDimmedLayout);
                    if (mSelectableActivity != null && mSelectableActivity.isSelectionMode() && mFragment.isCurrentFragment()) {
                        ((PlaylistViewHolder) holder).mDimmedLayout.setVisibility(View.VISIBLE);
                    } else {
                        ((PlaylistViewHolder) holder).mDimmedLayout.setVisibility(View.GONE);
                    }
                } else {
                    ELog.d("id = "+id);
                    // The podcasts row gets a localized title instead of the cursor's name and a
                    // song count from PlaylistUtils.
                    if (id == -3L) {
                        title = getContext().getString(R.string.podcasts_title);
                        int songCount = PlaylistUtils.getCountPodCastSongs(getContext());
                        line2 = MusicUtils.getQuantityStringForSongs(getContext(), songCount);
                        // Podcasts are not selectable, yet unlike cloud rows the dummy checkbox
                        // keeps whatever visibility the holder had.
                        if (((PlaylistViewHolder) holder).mCheckBox != null) {
                            ((PlaylistViewHolder) holder).mCheckBox.setEnabled(false);
                        }
                        ((PlaylistViewHolder) holder).mCheckLayout.setVisibility(View.GONE);
                        // Album-art query type 8 is used for the podcasts row and type 2 for
                        // ordinary playlists below.
                        queryArgs = mAlbumartLoader.makeQueryArgs(id, 8);
                        mNeedToBeDimmedView.put(position, ((PlaylistViewHolder) holder).mDimmedLayout);
                        if (mSelectableActivity != null && mSelectableActivity.isSelectionMode() && mFragment.isCurrentFragment()) {
                            ((PlaylistViewHolder) holder).mDimmedLayout.setVisibility(View.VISIBLE);
                        } else {
                            ((PlaylistViewHolder) holder).mDimmedLayout.setVisibility(View.GONE);
                        }
                    } else {
                        ((PlaylistViewHolder) holder).mCheckLayout.setVisibility(View.VISIBLE);
                        // The first bind at this position creates its CheckListInfo, unchecked,
                        // linked to the row's ListItemView and its still uninflated ViewStub.
                        if(mCheckedInfos.get(position) == null) {
                            mCheckedInfos.append(position, new CheckListInfo(id, false, ((PlaylistViewHolder) holder).mListItemView));
                            if (((PlaylistViewHolder) holder).mViewStub != null) {
                                ((PlaylistViewHolder) holder).mViewStub.setTag(mCheckedInfos.get(position));
                            }
                            mCheckedInfos.get(position).setViewStub(((PlaylistViewHolder) holder).mViewStub);
                            // The checkbox is inflated only when select mode has asked for it and
                            // this fragment is current. If the stub was already inflated, inflate
                            // throws IllegalStateException and the existing box is found by id;
                            // the stub references are cleared either way so it isn't inflated
                            // again.
                            if (mFragment.isCurrentFragment() && mIsNeedToInflateViewStub && ((PlaylistViewHolder) holder).mViewStub != null) {
                                try {
                                    ((PlaylistViewHolder) holder).mCheckBox = (CheckBox) (((PlaylistViewHolder) holder).mViewStub.inflate());
                                } catch (IllegalStateException e) {
                                    ((PlaylistViewHolder) holder).mCheckBox = (CheckBox) (((PlaylistViewHolder) holder).mCheckLayout.findViewById(R.id.check));
                                } finally {
                                    ((PlaylistViewHolder) holder).mViewStub = null;
                                    mCheckedInfos.get(position).setViewStub(null);
                                }
                            }
                            // A new record starts unchecked, so the box is reset to match and
                            // tagged with the record for the shared checkbox listener.
                            if (((PlaylistViewHolder) holder).mCheckBox != null) {
                                ((PlaylistViewHolder) holder).mCheckBox.setEnabled(true);
                                ((PlaylistViewHolder) holder).mCheckBox.setChecked(false);
                                (((PlaylistViewHolder) holder).mCheckBox).setTag(mCheckedInfos.get(position));
                            }
                        } else {
                            // On a rebind the stored record holds the check state, and it is
                            // pointed at this holder's stub because a recycled holder may bring a
                            // different one.
                            CheckListInfo checkListInfo = mCheckedInfos.get(position);
                            checkListInfo.setViewStub(((PlaylistViewHolder) holder).mViewStub);
                            if (mSelectableActivity instanceof IDeleteAnimation) {
                                IDeleteAnimation animationActivity = (IDeleteAnimation)mSelectableActivity;
                                // While a delete animation runs, the previous check layout is
                                // queued for animation and the record is cleared, so the rebound
                                // row doesn't come back checked.
                                if (animationActivity.isDeleteAnimationRunning() && checkListInfo.getCheckLayout() != null) {
                                    needToBeAnimatedViews.add(checkListInfo.getCheckLayout());
                                    checkListInfo.setChecked(false);
                                }
                            }
                            if (((PlaylistViewHolder) holder).mViewStub != null) {
                                ((PlaylistViewHolder) holder).mViewStub.setTag(checkListInfo);
                            }
                            // Same lazy inflation as for a new record, with the stub dropped once
                            // inflation has been tried.
                            if (mFragment.isCurrentFragment() && mIsNeedToInflateViewStub && ((PlaylistViewHolder) holder).mViewStub != null) {
                                try {
                                    ((PlaylistViewHolder) holder).mCheckBox = (CheckBox) (((PlaylistViewHolder) holder).mViewStub.inflate());
                                } catch (IllegalStateException e) {
                                    ((PlaylistViewHolder) holder).mCheckBox = (CheckBox) (((PlaylistViewHolder) holder).mCheckLayout.findViewById(R.id.check));
                                } finally {
                                    ((PlaylistViewHolder) holder).mViewStub = null;
                                    checkListInfo.setViewStub(null);
                                }
                            }
                            // The box mirrors the stored state instead of being reset, so checks
                            // survive scrolling.
                            if (((PlaylistViewHolder) holder).mCheckBox != null) {
                                ((PlaylistViewHolder) holder).mCheckBox.setEnabled(true);
                                ((PlaylistViewHolder) holder).mCheckBox.setChecked(checkListInfo.isChecked());
                                (((PlaylistViewHolder) holder).mCheckBox).setTag(checkListInfo);
                            }
                            // The record now points at this holder's layout, so setAllItemChecked,
                            // setItemChecked and setSelectModeOn reach the view currently on
                            // screen.
                            checkListInfo.setCheckLayout(((PlaylistViewHolder) holder).mListItemView);
                        }
                        // setOnClickListener makes a view clickable, so setClickable(false) must
                        // run after it to leave the box non-clickable on its own.
                        if (((PlaylistViewHolder) holder).mCheckBox != null) {
                            ((PlaylistViewHolder) holder).mCheckBox.setOnClickListener(mCheckBoxClickListener);
                            ((PlaylistViewHolder) holder).mCheckBox.setClickable(false);
                        }
                        // In select mode the real checkbox shows and the dummy goes INVISIBLE,
                        // keeping its space; outside select mode both are GONE.
                        if (mSelectableActivity != null && mSelectableActivity.isSelectionMode() && mFragment.isCurrentFragment()) {
                            if (((PlaylistViewHolder) holder).mCheckBox != null) {
                                ((PlaylistViewHolder) holder).mCheckBox.setVisibility(View.VISIBLE);
                            }
                            ((PlaylistViewHolder) holder).mDummyCheckBox.setVisibility(View.INVISIBLE);
                        } else {
                            if (((PlaylistViewHolder) holder).mCheckBox != null) {
                                ((PlaylistViewHolder) holder).mCheckBox.setVisibility(View.GONE);
                            }
                            ((PlaylistViewHolder) holder).mDummyCheckBox.setVisibility(View.GONE);
                        }
                        // Normal playlists show their song count and load their art with query
                        // type 2.
                        int songCount = PlaylistUtils.getCountSongListForPlaylist(getContext(), id);
                        line2 = MusicUtils.getQuantityStringForSongs(getContext(), songCount);
                        queryArgs = mAlbumartLoader.makeQueryArgs(id, 2);
                        // A recycled holder may have been a cloud or podcast row before. Removing
                        // every map entry that points to its overlay keeps select-mode toggles
                        // from dimming this checkable row.
                        mNeedToBeDimmedView.values().removeAll(Collections.singleton(((PlaylistViewHolder) holder).mDimmedLayout));
                        ((PlaylistViewHolder) holder).mDimmedLayout.setVisibility(View.GONE);
                    }
                    mAlbumartLoader.loadImage(queryArgs, ((PlaylistViewHolder) holder).mAlbumImage);
                }


                ((PlaylistViewHolder) holder).mLine1.setText(title);

                // An empty or null second line hides the view instead of leaving a blank line.
                if (!TextUtils.isEmpty(line2)) {
                    ((PlaylistViewHolder) holder).mLine2.setText(line2);
                    ((PlaylistViewHolder) holder).mLine2.setVisibility(View.VISIBLE);
                } else {
                    ((PlaylistViewHolder) holder).mLine2.setVisibility(View.GONE);
                }

                // Fixed icons are rescaled to the row icon size and centered, and the rounded
                // background is tinted with the no-thumbnail color. getScaledImage returns null
                // when the drawable isn't a BitmapDrawable.
                if (defaultThumbnail != null) {
                    defaultThumbnail = getScaledImage(defaultThumbnail);
                    if (id == -9L) {
                        defaultThumbnail.setColorFilter(getContext().getColor(R.color.music_playlist_add_color), PorterDuff.Mode.SRC_IN);
                    }
                    ((PlaylistViewHolder) holder).mAlbumImage.setImageDrawable(defaultThumbnail);
                    ((PlaylistViewHolder) holder).mAlbumImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    Drawable drawable = ((PlaylistViewHolder) holder).mAlbumImage.getBackground();
                    int color = getContext().getColor(R.color.no_thumbnail_color);
                    drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                    ((PlaylistViewHolder) holder).mAlbumImage.setBackground(drawable);
                }
                // Position of the last playlist row, allowing for a footer; for example,
                // getItemCount 6 with a footer gives lastIndex 4. That row gets the bottom-rounded
                // ripple and no divider.
                int lastIndex = hasFooter() ? (getItemCount() - 2) : (getItemCount() - 1);
                if (position == lastIndex) {
                    ((PlaylistViewHolder) holder).itemView.setForeground(getContext().getDrawable(R.drawable.list_ripple_lightblue_bottom));
                    ((PlaylistViewHolder) holder).mDivider.setVisibility(View.GONE);
                } else {
                    ((PlaylistViewHolder) holder).itemView.setForeground(getContext().getDrawable(R.drawable.list_ripple_lightblue_middle));
                    ((PlaylistViewHolder) holder).mDivider.setVisibility(View.VISIBLE);
                }
                // Sizes are reapplied on every bind so recycled rows follow the current font
                // scale.
                resizeFonts((PlaylistViewHolder) holder);
            }
        } catch (Exception e) {
            ELog.w(e.toString());
        }
    }

    /**
     * Only sets the flag; the header is rebuilt the next time the -8 row is bound.
     */
    public void onConfigurationChanged() {
        mConfigurationChanged = true;
    }

    @Override
    public Cursor swapCursor(Cursor newCursor){
        // Map keys are positions in the old cursor, so they are dropped. Column indices are
        // refreshed before the base swap, so any bind it triggers reads the new cursor correctly.
        mNeedToBeDimmedView.clear();
        getColumnIndices(newCursor);
        return super.swapCursor(newCursor);
    }

    /**
     * Checks or unchecks every checkable row, including rows never bound, by walking the cursor.
     * Special ids (-7, any id at or below -10, and -3) are skipped to match what bind allows.
     */
    @Override
    public void setAllItemChecked(boolean checked) {
        ELog.d();
        if (mSelectableActivity == null) {
            ELog.d("mSelectableActivity is null");
            return;
        }
        Cursor cursor = getCursor();
        if (cursor == null) {
            ELog.w("cursor is null");
            return;
        }
        // The loop starts after the header rows and uses cursor positions as keys, the same keys
        // bind uses for mCheckedInfos.
        for (int pos=mHeaderViewCount; pos < cursor.getCount(); pos++) {
            cursor.moveToPosition(pos);
            long id = cursor.getLong(mIdIdx);
            if (id != -7L && id > -10L && id != -3L) {
                // Rows not yet bound get a record with no view. Bound rows also get their
                // on-screen checkbox updated when it has been inflated.
                if(mCheckedInfos.get(pos) == null){
                    mCheckedInfos.append(pos, new CheckListInfo(id, checked));
                } else {
                    CheckListInfo itemCheckedList = mCheckedInfos.get(pos);
                    itemCheckedList.setChecked(checked);
                    if (itemCheckedList.getCheckLayout() != null) {
                        CheckBox checkBox = (CheckBox)itemCheckedList.getCheckLayout().findViewById(R.id.check);
                        if (checkBox != null) {
                            checkBox.setChecked(checked);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets one position's check state; it needs a non-null cursor and reads whatever id sits at
     * the position.
     */
    public void setItemChecked(int position, boolean checked) {
        ELog.d();
        Cursor cursor = getCursor();
        cursor.moveToPosition(position);
        long id = cursor.getLong(mIdIdx);
        if(mCheckedInfos.get(position) == null){
            mCheckedInfos.append(position, new CheckListInfo(id, checked));
        } else {
            CheckListInfo checkListInfo = mCheckedInfos.get(position);
            checkListInfo.setChecked(checked);
            if (checkListInfo.getCheckLayout() != null) {
                CheckBox checkBox = null;
                // A stub that hasn't been inflated yet is inflated here so the change shows at
                // once; on IllegalStateException the existing box is found by id, and the stub is
                // cleared either way.
                if (checkListInfo.getViewStub() != null) {
                    try {
                        checkBox = (CheckBox) checkListInfo.getViewStub().inflate();
                    } catch (IllegalStateException e) {
                        checkBox = (CheckBox) checkListInfo.getCheckLayout().findViewById(R.id.check);
                    } finally {
                        checkListInfo.setViewStub(null);
                    }
                } else {
                    checkBox = (CheckBox) checkListInfo.getCheckLayout().findViewById(R.id.check);
                }
                if (checkBox != null) {
                    checkBox.setChecked(checked);
                    // Retagging keeps the shared checkbox listener writing to this record.
                    checkBox.setTag(checkListInfo);
                }

            }
        }
    }

    /**
     * Enters select mode: it marks that later binds must inflate checkbox stubs, shows checkboxes
     * on every bound row, and dims the header, the sort-order row and every special row.
     */
    @Override
    public void setSelectModeOn(ISelectableActivity selectableActivity) {
        mSelectableActivity = selectableActivity;
        mIsNeedToInflateViewStub = true;
        for (int i=0; i < mCheckedInfos.size(); i++) {
            CheckListInfo checkListInfo = mCheckedInfos.valueAt(i);
            CheckBox checkBox = null;
            // Only records bound to a view are handled; records made by setAllItemChecked for
            // unbound rows wait for bind.
            if (checkListInfo.getCheckLayout() != null ) {
                ViewStub stub = checkListInfo.getViewStub();
                if (stub != null) {
                    try {
                        // The stub's tag is the row's CheckListInfo, and copying it to the box
                        // gives the shared listener its record.
                        checkBox = (CheckBox)stub.inflate();
                        checkBox.setTag(stub.getTag());
                    } catch (IllegalStateException e) {
                        ELog.d(e.toString());
                    } finally {
                        checkListInfo.setViewStub(null);
                    }
                } else {
                    checkBox = (CheckBox)checkListInfo.getCheckLayout().findViewById(R.id.check);
                }
                // Disabled boxes (those of special rows) get no listener and their layout isn't
                // forced visible.
                if(checkBox != null && checkBox.isEnabled()) {
                    checkBox.setOnClickListener(mCheckBoxClickListener);
                    checkListInfo.getCheckLayout().setVisibility(View.VISIBLE);
                    checkBox.setClickable(false);
                }
                // The dummy checkbox goes INVISIBLE and the real one VISIBLE, matching what bind
                // does in select mode.
                ListItemView listItemView = (ListItemView)(checkListInfo.getCheckLayout());
                if (listItemView.getDummyCheckbox() != null) {
                    listItemView.getDummyCheckbox().setVisibility(View.INVISIBLE);
                }
                if (listItemView.getCheckbox() != null) {
                    listItemView.getCheckbox().setVisibility(View.VISIBLE);
                }
            }
        }
        if (mHeaderDimmedLayout != null) {
            mHeaderDimmedLayout.setVisibility(View.VISIBLE);
        }
        if (mCreateNewPlaylistDimmedLayout != null) {
            mCreateNewPlaylistDimmedLayout.setVisibility(View.VISIBLE);
        }
        setDimmedLayoutToCloudPlaylists(true);
        // The count of items that can't be shared restarts at zero for each new selection session.
        mCanNotBeSharedFileCount = 0;
        // The header leaves the accessibility tree while dimmed.
        if (mAccessibilityRoot != null) {
            mAccessibilityRoot.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
    }

    @Override
    public void setSelectModeOff() {
        // The base class clears select-mode state first, then this adapter undims its own extra
        // rows and restores the header to accessibility.
        super.setSelectModeOff();
        if (mCreateNewPlaylistDimmedLayout != null) {
            mCreateNewPlaylistDimmedLayout.setVisibility(View.GONE);
        }
        setDimmedLayoutToCloudPlaylists(false);
        if (mAccessibilityRoot != null) {
            mAccessibilityRoot.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
    }

    /**
     * Turns the checked playlist ids from getCheckedList into the ids of their songs; it returns
     * null when no list is available.
     */
    @Override
    public long[] getCheckedAudioIdList() {
        ELog.d();
        long[] checkedList = getCheckedList();
        if (checkedList == null) {
            ELog.d("checkedList is null");
            return null;
        }
        long[] audioIds = MusicUtils.getSongListForPlaylists(getContext(), checkedList);
        return audioIds;
    }

    @Override
    public void changeCursor(Cursor cursor) {
        ELog.i();
        // While the fragment is being removed, an incoming cursor is closed at once and null is
        // passed on, so the adapter never holds a cursor that nothing else will close.
        if (mFragment.isRemovingFragment() && cursor != null) {
            cursor.close();
            cursor = null;
        }
        // A null cursor leaves the old column indices in place, which is harmless because nothing
        // is bound without a cursor.
        getColumnIndices(cursor);
        super.changeCursor(cursor);
    }

    /**
     * Reads two text-size strings by numeric resource id, expects each to be a number followed by
     * sp, and parses the part before sp. Any exception leaves the remaining sizes at their
     * defaults.
     */
    public void init() {
        try {
            String[] styleValue;

            styleValue = getContext().getString(34341161).split("sp");
            mFontNormal = Float.parseFloat(styleValue[0]);
            styleValue = getContext().getString(34341155).split("sp");
            mFontSmall = Float.parseFloat(styleValue[0]);
            // mImageSize arrives in pixels here, replacing the default of 48.
            mImageSize = getContext().getResources().getDimensionPixelSize(R.dimen.list_album_image_size);
            mSortOrderImageSize = getContext().getResources().getDimensionPixelSize(R.dimen.list_playlist_sort_order_size);
            mPlaylistsAddSize = getContext().getResources().getDimensionPixelSize(R.dimen.list_playlist_add_size);
        } catch (Exception e){
            e.getStackTrace();
        }
    }

    /**
     * Adds the special cloud rows to the base count: one for the -7 row when
     * CloudMusicUtils.isUBoxVisible is true, plus one per supported cloud. For example, a visible
     * -7 row and two clouds add 3.
     */
    @Override
    public int getCanNotBeSharedFileCount() {
        int cloudPlaylistCount = 0;
        if (CloudMusicUtils.isUBoxVisible(getContext()) == true) {
            cloudPlaylistCount++;
        }
        ArrayList<Long> cloudList = CloudHubManager.getSupportCloudList(getContext(), true);
        if (cloudList != null && cloudList.size() != 0) {
            cloudPlaylistCount += cloudList.size();
        }
        ELog.d("cloudPlaylistCount = "+cloudPlaylistCount);
        return super.getCanNotBeSharedFileCount() + cloudPlaylistCount;
    }

    /**
     * Converts dp to pixels with the display density; for example, 48dp at density 2.0 gives 96px.
     */
    public float dipToPx(Context context, float dp){
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * getColumnIndexOrThrow throws if the cursor lacks the NAME or _ID column, so every cursor
     * given to this adapter must project both.
     */
    private void getColumnIndices(Cursor cursor){
        ELog.i("getColumnIndices");
        if (cursor != null) {
            mTitleIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.NAME);
            mIdIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists._ID);

            ELog.i("mTitleIdx :: " + mTitleIdx + ",  mIdIdx :: " + mIdIdx);
        }
    }

    /**
     * Holds the header row: a horizontal RecyclerView filled by PlaylistsHeaderAdapter, an overlay
     * shown in select mode, and the accessibility root.
     */
    public class NewPlaylistHeaderViewHolder extends RecyclerView.ViewHolder{
        RecyclerView mRecyclerView;
        private LinearLayoutManager mLinearLayoutManager;
        View mDimmedLayout;
        View mAccessibilityRootLayout;


        public NewPlaylistHeaderViewHolder(View itemView) {
            super(itemView);
            mAccessibilityRootLayout = itemView.findViewById(R.id.accessibility_root);
            mDimmedLayout = itemView.findViewById(R.id.layout_for_dimmed);
            // The empty listener makes the overlay clickable, so when visible it consumes taps
            // instead of letting them reach the header content beneath.
            mDimmedLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            this.mRecyclerView = (RecyclerView) itemView.findViewById(R.id.playlist_header_recyclerview);
            // The header's inner list scrolls horizontally; the layout manager is attached only
            // when the layout contains that list.
            mLinearLayoutManager = new LinearLayoutManager(getContext() ,LinearLayoutManager.HORIZONTAL, false);
            if (mRecyclerView != null) {
                mRecyclerView.setLayoutManager(mLinearLayoutManager);
            }
        }
    }

    /**
     * Views of one playlist row. mCheckBox stays null until the ViewStub is inflated, after which
     * mViewStub is set to null.
     */
    private class PlaylistViewHolder extends RecyclerView.ViewHolder {
        ExTextView mLine1;
        ExTextView mLine2;
        ExImageView mAlbumImage;
        CheckBox mCheckBox;
        View mCheckLayout;
        CheckBox mDummyCheckBox;
        ImageView mDivider;
        ViewStub mViewStub;
        ViewGroup mItemLayout;
        View mDimmedLayout;
        ListItemView mListItemView;

        public PlaylistViewHolder(View itemView) {
            super(itemView);
            mLine1 = (ExTextView) itemView.findViewById(R.id.line1);
            mLine2 = (ExTextView) itemView.findViewById(R.id.line2);
            mAlbumImage = (ExImageView) itemView.findViewById(R.id.album_icon);
            // The rounded background is set and the image clipped to its outline, so album art and
            // fixed icons both show with rounded corners.
            GradientDrawable drawable = (GradientDrawable) getContext().getDrawable(R.drawable.thumbnail_albumart_rounding);
            mAlbumImage.setBackground(drawable);
            mAlbumImage.setClipToOutline(true);
            mCheckLayout = itemView.findViewById(R.id.checklayout);
            mDummyCheckBox = (CheckBox) itemView.findViewById(R.id.checkbox_dummy);
            mDivider = (ImageView) itemView.findViewById(R.id.list_divider);
            mViewStub = (ViewStub) itemView.findViewById(R.id.stub);
            mItemLayout = (ViewGroup) itemView.findViewById(R.id.item);
            mDimmedLayout = itemView.findViewById(R.id.layout_for_dimmed);
            // Like the header overlay, the empty listener makes the dimmed cover swallow taps on
            // non-selectable rows in select mode.
            mDimmedLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            mListItemView = (ListItemView)itemView.findViewById(R.id.list_item_layout);
        }
    }

    /**
     * The sort-order row reuses the playlist row's views, adding the add-playlist icon and the
     * empty-list text.
     */
    private class CreateNewPlaylistViewHolder extends PlaylistViewHolder {

        ExImageView mPlaylistAddImage;
        TextView mEmptyText;
        public CreateNewPlaylistViewHolder(View itemView) {
            super(itemView);
            mPlaylistAddImage = (ExImageView) itemView.findViewById(R.id.add_playlist_icon);
            mPlaylistAddImage.setContentDescription(getContext().getString(R.string.sp_Newplaylist_NORMAL));
            mEmptyText = (TextView) itemView.findViewById(R.id.emptyview_text);
            // The overlay is stored in the adapter, not the holder, so only the most recently
            // created sort-order row is toggled by select mode changes.
            mCreateNewPlaylistDimmedLayout = itemView.findViewById(R.id.layout_for_dimmed);
            mCreateNewPlaylistDimmedLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        }
    }

    /**
     * Scales text and icon sizes by the user's font scale; for example, a scale of 1.3 makes a
     * normal size of 20 into 26 and a 48px image into 62px after the int cast.
     */
    public void resizeFonts(PlaylistViewHolder holder) {
        float fontScale = MusicUtils.getFontScale();
        float fontNormal = mFontNormal * fontScale;
        float fontSmall = mFontSmall * fontScale;

        holder.mLine1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontNormal, false);
        holder.mLine2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSmall, false);
        // The sort-order row resizes both of its icons from their own base sizes, and its album
        // image doubles as the sort button, so it gets the sort-by description.
        if (holder instanceof CreateNewPlaylistViewHolder) {
            int imageSize = (int)(mSortOrderImageSize*fontScale);
            CreateNewPlaylistViewHolder createNewPlaylistViewHolder = (CreateNewPlaylistViewHolder)holder;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) createNewPlaylistViewHolder.mAlbumImage.getLayoutParams();
            params.width = imageSize;
            params.height = imageSize;
            createNewPlaylistViewHolder.mAlbumImage.setLayoutParams(params);
            createNewPlaylistViewHolder.mAlbumImage.setContentDescription(getContext().getString(R.string.menu_sort_by));

            imageSize = (int)(mPlaylistsAddSize*fontScale);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) createNewPlaylistViewHolder.mPlaylistAddImage.getLayoutParams();
            layoutParams.width = imageSize;
            layoutParams.height = imageSize;
            createNewPlaylistViewHolder.mPlaylistAddImage.setLayoutParams(layoutParams);
        } else {
            // Playlist rows size their album image as a square of the scaled list image size.
            int imageSize = (int)(mImageSize*fontScale);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.mAlbumImage.getLayoutParams();
            params.width = imageSize;
            params.height = imageSize;
            holder.mAlbumImage.setLayoutParams(params);
        }
    }

    /**
     * Returns a copy scaled to a square of list_row_icon_height pixels; it returns null when the
     * drawable is not a BitmapDrawable or scaling fails.
     */
    private Drawable getScaledImage(Drawable drawable) {
        Drawable result = null;
        int size = getContext().getResources().getDimensionPixelOffset(R.dimen.list_row_icon_height);
        try {
            BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
            Bitmap bm = bitmapDrawable.getBitmap();
            result = new BitmapDrawable(getContext().getResources(), Bitmap.createScaledBitmap(bm, size, size, true));
        } catch (Exception e) {
            ELog.e(e.toString());
        }
        return result;
    }

    /**
     * These setters only store references, so the handlers built in onCreateViewHolder use
     * whatever listener is set when a click happens.
     */
    public void setClickListener(View.OnClickListener itemListener) {
        mItemOnClickListener = itemListener;
    }

    public void setLongClickListener(View.OnLongClickListener listener) {
        mItemOnLongClickListener = listener;
    }

    public void setNewPlaylistClickListener(View.OnClickListener listener) {
        mNewPlaylistClickListner = listener;
    }

    public void setChangeSortOrderClickListener(View.OnClickListener listener) {
        mChangeSortOrderClickListner = listener;
    }

    /**
     * Position 1 is the sort-order row, and the footer sits at the position equal to the cursor
     * count, right after the last cursor row. Header positions are checked first, so they take
     * priority.
     */
    @Override
    public int getItemViewType(int position) {
        if(isHeaderPosition(position)) {
            return 0;
        } else if (position == 1) {
            return TYPE_NEW_PLAYLIST;
        } else if (hasFooter() && position == getCursor().getCount()) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * Shows or hides every overlay recorded in mNeedToBeDimmedView, the overlays of bound cloud
     * and podcast rows.
     */
    private void setDimmedLayoutToCloudPlaylists(boolean select) {
        int visibility;
        if(select) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }
        if (mNeedToBeDimmedView != null && mNeedToBeDimmedView.size() > 0) {
            Iterator<Integer> iterator = mNeedToBeDimmedView.keySet().iterator();
            while (iterator.hasNext()) {
                int position = iterator.next();
                mNeedToBeDimmedView.get(position).setVisibility(visibility);
            }
        }
    }

    /**
     * A header adapter set here is refreshed on the next -8 header bind instead of being replaced,
     * unless a configuration change is pending.
     */
    public void setHeaderAdapter(PlaylistsHeaderAdapter adapter) {
        mHeaderAdapter = adapter;

    }
}
