package com.lge.music.app;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lge.music.R;
import com.lge.music.ad.MusicAdManager;
import com.lge.music.cloud.CloudMusicUtils;
import com.lge.music.cloudhub.CloudHubManager;
import com.lge.music.config.MusicConfig;
import com.lge.music.data.albumart.loader.AlbumartLoader;
import com.lge.music.provider.MusicStore;
import com.lge.music.ui.adapter.entryscreen.ArtistsListAdapter;
import com.lge.music.ui.adapter.entryscreen.IGridViewInfo;
import com.lge.music.ui.common.recyclerview.EmptyDecoration;
import com.lge.music.ui.common.recyclerview.GridSpacingItemDecoration;
import com.lge.music.ui.common.recyclerview.MusicGridLayoutManager;
import com.lge.music.ui.common.recyclerview.RecyclerGridAnimator;
import com.lge.music.ui.fastscroll.RecyclerFastScroller;
import com.lge.music.ui.pinchview.GridPinchableFragment;
import com.lge.music.ui.pinchview.GroupIndexApi;
import com.lge.music.ui.pinchview.animation.IFontManager;
import com.lge.music.ui.quickjump.QuickJumpableRecyclerView;
import com.lge.music.ui.selectmode.IDeleteAnimation;
import com.lge.music.ui.selectmode.ISelectableActivity;
import com.lge.music.ui.selectmode.ISelectableAdapter;
import com.lge.music.ui.selectmode.ISelectableFragment;
import com.lge.music.util.AlbumartUtils;
import com.lge.music.util.AsyncInflateManager;
import com.lge.music.util.CursorUtils;
import com.lge.music.util.ELog;
import com.lge.music.util.LDBUtils;
import com.lge.music.util.MusicServiceHelper;
import com.lge.music.util.MusicUtils;
import com.lge.music.util.ThemeUtils;

/**
 * Artists tab: a grid of the artists from loader 2, grouped by artist index, with a header row in
 * front of the data and a footer behind it. A tap opens the artist's albums and songs.
 */
public class ArtistBrowserFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, MusicUtils.Defs,
        GridPinchableFragment, IFragmentCursorLoader, IGridViewInfo, ISelectableFragment,
        RecyclerView.ItemAnimator.ItemAnimatorFinishedListener {

    private static final String TAG = ArtistBrowserFragment.class.getSimpleName();

    private static final int LOADER_ID = FRAGMENT_ARTIST_TAB_ID;

    private static final int AD_SLOT = 68;

    private static final int DEFAULT_SPAN_COUNT = 3;

    private ArtistsListAdapter mAdapter;
    private AlbumartLoader mAlbumartLoader;
    private RecyclerView mRecyclerView;
    private GridLayoutManager mLayoutManager;
    private GridSpacingItemDecoration mGridSpacingItemDecoration;
    private RecyclerGridAnimator mItemAnimator;
    private RecyclerFastScroller mFastScroller;

    private Cursor mArtistCursor;
    private String[] mProjection;

    private boolean mIsEmptyItem;
    private boolean mLoaderFinish;

    private Handler mLoaderUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == LOADER_UPDATE_MSG) {
                    Loader<Cursor> loader = getLoader();
                    if (loader != null) {
                        loader.rollbackContentChanged();
                    }
                }
            } catch (Exception e) {
                ELog.e(e.toString());
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        ELog.i();

        if (mAdapter != null) {
            try {
                mAdapter.swapCursor(null);
            } catch (Exception e) {
                ELog.e(e.toString());
            }
            mAdapter = null;
        }

        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ELog.i();

        RelativeLayout layoutRoot = (RelativeLayout) AsyncInflateManager.getInstance(getActivity())
                .getInflatedItemFromMap(R.layout.fragment_common_recyclerview);

        if (layoutRoot == null) {
            layoutRoot = (RelativeLayout) inflater.inflate(R.layout.fragment_common_recyclerview, container, false);
        } else {
            ELog.d("async succeed");
        }

        return layoutRoot;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ELog.i();

        setAdapterViewer();
    }

    private void setAdapterViewer() {
        if (mAdapter != null) {
            ELog.d("List was created already.");
            return;
        }

        setHasOptionsMenu(true);

        mAlbumartLoader = new AlbumartLoader(getActivity(), AlbumartUtils.getDefaultArtworkForList(getActivity()));
        mAlbumartLoader.addDefaultAlbumartCache();
        mAlbumartLoader.setLoadingImage(AlbumartUtils.getDefaultArtworkForList(getActivity()).getBitmap());
        mAlbumartLoader.registerClearCachedDataReceiver();

        mAdapter = new ArtistsListAdapter(getActivity(), mAlbumartLoader, null, this);
        mAdapter.setFooter(true);
        mAdapter.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = mRecyclerView.getChildAdapterPosition(view);
                ELog.d("position = " + position);

                if (position < 0 || mArtistCursor == null) {
                    return;
                }

                if (getSelectableActivity() != null && getSelectableActivity().isSelectionMode()) {
                    CheckBox checkBox = (CheckBox) view.findViewById(R.id.check);
                    if (checkBox != null) {
                        checkBox.toggle();
                        checkBox.callOnClick();
                    }
                    return;
                }

                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(Uri.EMPTY, "vnd.android.cursor.dir/album");
                intent.setClass(getActivity(), ArtistDetailActivity.class);

                try {
                    mArtistCursor.moveToPosition(position);
                    intent.putExtra("artist", mArtistCursor.getString(mArtistCursor.getColumnIndexOrThrow("_id")));
                    intent.putExtra("artistname", mArtistCursor.getString(mArtistCursor.getColumnIndexOrThrow("artist")));
                    intent.putExtra("albumcount", mArtistCursor.getString(mArtistCursor.getColumnIndexOrThrow("number_of_albums")));
                    intent.putExtra("songcount", mArtistCursor.getString(mArtistCursor.getColumnIndexOrThrow("number_of_tracks")));
                } catch (Exception e) {
                    ELog.e(e.toString() + ", position : " + position);
                    return;
                }

                startActivity(intent);
            }
        });
        mAdapter.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                int position = mRecyclerView.getChildAdapterPosition(view);
                ELog.d("position = " + position);

                if (position < 0) {
                    return false;
                }

                mAdapter.setItemChecked(position, true);
                if (getSelectableActivity() != null) {
                    getSelectableActivity().setSelectMode(6);
                }
                return false;
            }
        });

        mRecyclerView = (RecyclerView) getView().findViewById(R.id.list_recyclerview);
        mFastScroller = (RecyclerFastScroller) getView().findViewById(R.id.recycler_view_fast_scroller);

        mRecyclerView.addItemDecoration(new EmptyDecoration(getActivity()));
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setVerticalScrollBarEnabled(true);
        mRecyclerView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (isCurrentFragment() && getActivity() instanceof ITopButton) {
                    int firstVisibleItem = mLayoutManager.findFirstCompletelyVisibleItemPosition();
                    if (firstVisibleItem == RecyclerView.NO_POSITION && mRecyclerView.computeVerticalScrollOffset() == 0) {
                        firstVisibleItem = 0;
                    }
                    ((ITopButton) getActivity()).showTopButton(firstVisibleItem, mRecyclerView.getChildCount());
                }
            }
        });

        mLayoutManager = new MusicGridLayoutManager(getActivity(), DEFAULT_SPAN_COUNT,
                mAdapter.getHeaderViewCount(), mAdapter.hasFooter() ? 1 : 0);
        // The header and the footer take a whole row, every artist one cell.
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (mAdapter.isHeaderPosition(position)
                        || (mAdapter.hasFooter() && position == mAdapter.getItemCount() - 1)) {
                    return mLayoutManager.getSpanCount();
                }
                return 1;
            }
        });
        mRecyclerView.setLayoutManager(mLayoutManager);
        mFastScroller.attachRecyclerView(mRecyclerView);

        int spacing = getResources().getDimensionPixelSize(R.dimen.grid_item_margin);
        mGridSpacingItemDecoration = new GridSpacingItemDecoration(getActivity(), mAdapter, spacing,
                mLayoutManager.getSpanCount());
        mRecyclerView.addItemDecoration(mGridSpacingItemDecoration);

        mItemAnimator = new RecyclerGridAnimator(this);
        mItemAnimator.setAnimateMove(false);
        mRecyclerView.setItemAnimator(mItemAnimator);

        updateGridColumnCount();

        getLoaderManager().initLoader(LOADER_ID, null, this);
    }

    @Override
    public void onStart() {
        ELog.i();

        if (!isCurrentFragment()) {
            Loader<Cursor> loader = getLoader();
            if (loader != null && loader.takeContentChanged()) {
                mLoaderUpdateHandler.removeMessages(LOADER_UPDATE_MSG);
                mLoaderUpdateHandler.sendEmptyMessageDelayed(LOADER_UPDATE_MSG, LOADER_UPDATE_DELAY_TIME);
            }
        }

        super.onStart();

        if (mAlbumartLoader != null) {
            mAlbumartLoader.setExitTasksEarly(false);
        }
    }

    @Override
    public void onResume() {
        ELog.i();
        super.onResume();

        if (mAdapter != null && MusicServiceHelper.isPlaying()) {
            mAdapter.stopNowPlayingAnim();
            mAdapter.startNowPlayingAnim();
        }

        if (MusicConfig.SUPPORT_INAPPAD && MusicAdManager.getInstance() != null) {
            MusicAdManager.getInstance().refreshAd(getActivity(), AD_SLOT, null);
        }
        ((IFontManager) getActivity()).onFragmentLoadComplete();
    }

    @Override
    public void onStop() {
        ELog.i();
        super.onStop();

        if (mAlbumartLoader != null) {
            mAlbumartLoader.setExitTasksEarly(true);
        }

        if (mAdapter != null) {
            mAdapter.stopNowPlayingAnim();
        }

        if (mLoaderUpdateHandler.hasMessages(LOADER_UPDATE_MSG)) {
            mLoaderUpdateHandler.removeMessages(LOADER_UPDATE_MSG);
            Loader<Cursor> loader = getLoader();
            if (loader != null) {
                loader.rollbackContentChanged();
            }
        }
    }

    @Override
    public void onDestroyView() {
        ELog.i();

        if (mAdapter != null) {
            mAdapter.swapCursor(null);
            mAdapter = null;
        }

        MusicUtils.dismissAllPopup();

        if (MusicConfig.SUPPORT_INAPPAD && MusicAdManager.getInstance() != null) {
            MusicAdManager.getInstance().unRegisterAdLoadedListener(AD_SLOT);
        }

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        ELog.i();

        if (mAlbumartLoader != null) {
            mAlbumartLoader.unregisterClearCachedDataReceiver();
        }

        getLoaderManager().destroyLoader(LOADER_ID);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (mLayoutManager != null && mAdapter != null) {
            int position = mLayoutManager.findFirstCompletelyVisibleItemPosition();
            mRecyclerView.setAdapter(mAdapter);
            updateGridColumnCount();
            mLayoutManager.scrollToPosition(position);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        ELog.i();

        Uri uri = MusicStore.Audio.Artists.EXTERNAL_CONTENT_URI;
        mProjection = new String[]{"_id", "artist", "number_of_albums", "number_of_tracks", "artist_index"};
        String sortOrder = GroupIndexApi.getStrGroupIndexSortOrder(getActivity(), "artist_index") + ", artist_index, artist_key";

        CursorLoader cursorLoader = new CursorLoader(getActivity(), uri, mProjection, null, null, sortOrder);

        try {
            if (MusicUtils.isMediaScannerScanning(getActivity())) {
                cursorLoader.setUpdateThrottle(CURSORLOADER_THROTTLE_TIME);
            }
        } catch (Exception e) {
            ELog.w(e.toString());
        }

        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        ELog.i();

        if (!isAdded()) {
            ELog.w("Fragment is not added to its activity.");
            return;
        }

        mLoaderFinish = true;

        if (mAdapter != null) {
            mAdapter.setForceToInitCheckListInfos(true);
            mAdapter.swapCursor(getMergedCursor(cursor));
            mArtistCursor = mAdapter.getCursor();
            mAdapter.initGridImageViews();
            mFastScroller.setShouldUpdateVisibility(true);
        }

        mIsEmptyItem = (mArtistCursor == null || mArtistCursor.getCount() <= 0);
        MusicUtils.setEmptyView(getActivity(), getView(), TAG, mIsEmptyItem);

        if (mIsEmptyItem) {
            getActivity().closeContextMenu();
            MusicUtils.sendAccessbilityEventForEmpty(getActivity(), getString(R.string.sp_nomusic_NORMAL));
        }

        if (cursor != null) {
            cursor.setNotificationUri(getActivity().getContentResolver(), MusicStore.Audio.Media.EXTERNAL_CONTENT_URI);
        }

        getActivity().invalidateOptionsMenu();
        ((OnFragmentStatusListener) getActivity()).onDataLoadFinished();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        ELog.i();

        if (mAdapter != null) {
            mAdapter.swapCursor(null);
        }
        mArtistCursor = null;
    }

    private Cursor getMergedCursor(Cursor cursor) {
        if (cursor == null || cursor.isClosed() || cursor.getCount() <= 0) {
            return null;
        }

        if (cursor instanceof MergeCursor) {
            ELog.d("Already wrapped");
            return cursor;
        }

        // placeholder row (_id 0) for the grid header
        MatrixCursor headerCursor = new MatrixCursor(mProjection);
        Object[] row = new Object[mProjection.length];
        row[0] = 0;
        headerCursor.addRow(row);

        return new MergeCursor(new Cursor[]{headerCursor, cursor});
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (!isAdded() || !isCurrentFragment()) {
            return;
        }

        menu.clear();

        if (!mLoaderFinish) {
            return;
        }

        if (getSelectableActivity() != null && getSelectableActivity().isSelectionMode()) {
            return;
        }

        if (MusicConfig.CARRIER == 5000 && MusicUtils.isInstallVerizonClient(getActivity())) {
            int state = getActivity().getPackageManager().getApplicationEnabledSetting("com.vcast.mediamanager");
            if (state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
                    || state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                menu.add(Menu.FIRST, 67, Menu.NONE, MusicUtils.getVerizonClientName(getActivity()));
            }
        }

        int themeColor = ThemeUtils.getMenuIconColor(getActivity());

        if (MusicConfig.SUPPORT_GLOBAL_AUDIO_EFFECT) {
            Drawable effect = getActivity().getDrawable(R.drawable.ic_menu_other_effect);
            effect.mutate().setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
            menu.add(Menu.FIRST, 80, Menu.NONE, R.string.sound_quality_effect_title).setIcon(effect)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        } else if (MusicConfig.SUPPORT_HIFI_MODE) {
            Drawable hifi = getActivity().getDrawable(R.drawable.ic_t_hifi);
            hifi.setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
            int labelId = MusicConfig.IS_QUAD_DAC ? R.string.hifi_quad_mode_NORMAL : R.string.hifi_mode_NORMAL;
            menu.add(Menu.FIRST, 78, Menu.NONE, labelId).setIcon(hifi)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }

        Drawable search = getActivity().getDrawable(R.drawable.ic_t_search);
        search.setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
        menu.add(Menu.FIRST, 19, Menu.NONE, R.string.search_title).setIcon(search)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        if (MusicConfig.CARRIER == 2000) {
            MusicUtils.addOnlineStoreMenu(getActivity(), menu, Menu.FIRST, 30, MenuItem.SHOW_AS_ACTION_NEVER);
        }

        menu.add(Menu.NONE, 36, Menu.NONE, R.string.options_menu_select);

        if (MusicUtils.isSupportPullControl(getActivity())) {
            menu.add(Menu.FIRST, 83, Menu.NONE, R.string.sp_nearby_device_SHORT);
        }
        if (CloudMusicUtils.isUBoxVisible(getActivity())) {
            menu.add(Menu.FIRST, 84, Menu.NONE, R.string.sp_uplusbox_NORMAL);
        }
        if (MusicConfig.SUPPORT_BIGPOND) {
            menu.add(Menu.FIRST, 85, Menu.NONE, R.string.sp_label_top10_NORMAL);
        }
        if (CloudHubManager.checkCloudHubFramework(getActivity())) {
            menu.add(Menu.FIRST, 86, Menu.NONE, R.string.sp_Cloud_NORMAL);
        }

        menu.add(Menu.FIRST, 16, Menu.NONE, R.string.sp_Settings_NORMAL);

        if (MusicUtils.isHelpMenuVisible(getActivity())) {
            menu.add(Menu.FIRST, 62, Menu.NONE, R.string.sp_help);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (!isAdded() || !isCurrentFragment() || !mLoaderFinish) {
            return;
        }

        MusicUtils.setPartyShuffleMenuIcon(menu);
        menu.setGroupVisible(Menu.NONE, !mIsEmptyItem);

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (!isAdded() || !isCurrentFragment()) {
            return super.onOptionsItemSelected(item);
        }

        Intent intent;
        switch (item.getItemId()) {
            case 8:
                MusicServiceHelper.togglePartyShuffle();
                return true;

            case 9:
                Cursor c = MusicUtils.query(getActivity(), MusicStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        CursorUtils.MUSIC_DB_PROJECTION, "is_music=1", null, "title_key");
                if (c != null) {
                    MusicServiceHelper.playAll(getActivity(), c, 0, 900, true);
                    c.close();
                }
                return true;

            case 20:
                Cursor allCursor = MusicUtils.getPlayAllCursor(getActivity());
                if (allCursor != null) {
                    MusicServiceHelper.playAll(getActivity(), allCursor, 0, 900);
                    allCursor.close();
                }
                return true;

            case 30:
                LDBUtils.sendLog(getActivity(), "Music_OverflowMenu", "MP3Ringtone");
                MusicUtils.startOnlineStore(getActivity());
                return true;

            case 31:
                MusicUtils.startVZWShop(getActivity());
                return true;

            case 19:
            case 21:
            case 22:
            case 23:
                return true;

            case 16:
                LDBUtils.sendLog(getActivity(), "Music_OverflowMenu", "Settings");
                intent = new Intent();
                intent.setClassName(getActivity(), "com.lge.music.app.SettingListActivity");
                startActivity(intent);
                return true;

            case 67:
                LDBUtils.sendLog(getActivity(), "Music_OverflowMenu", "VZWCloud");
                MusicUtils.startVerizonClient(getActivity());
                return true;

            case 62:
                LDBUtils.sendLog(getActivity(), "Music_OverflowMenu", "Help");
                intent = new Intent();
                intent.setClass(getActivity(), HelpListActivity.class);
                startActivity(intent);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private Loader<Cursor> getLoader() {
        try {
            return getLoaderManager().getLoader(LOADER_ID);
        } catch (Exception e) {
            ELog.e(e.toString());
        }
        return null;
    }

    @Override
    public void updateCursorLoaderThrottleTime(long delayMS) {
        ELog.d("delayMS = " + delayMS);
        try {
            Loader<Cursor> loader = getLoader();
            if (loader != null) {
                if (isResumedFragment()) {
                    loader.cancelLoad();
                }
                ((CursorLoader) loader).setUpdateThrottle(delayMS);
            }
        } catch (Exception e) {
            ELog.w(e.toString());
        }
    }

    @Override
    public void stopCursorLoaderLoading() {
        ELog.d();
        try {
            Loader<Cursor> loader = getLoader();
            if (loader != null && isResumedFragment()) {
                loader.stopLoading();
            }
        } catch (Exception e) {
            ELog.w(e.toString());
        }
    }

    @Override
    public void startCursorLoaderLoading() {
        ELog.d();
        try {
            Loader<Cursor> loader = getLoader();
            if (loader != null && isResumedFragment()) {
                loader.startLoading();
            }
        } catch (Exception e) {
            ELog.w(e.toString());
        }
    }

    @Override
    public void restartCursorLoader() {
        ELog.d();
        try {
            Loader<Cursor> loader = getLoader();
            if (loader != null) {
                ((CursorLoader) loader).setUpdateThrottle(0);
                loader.onContentChanged();
            }
        } catch (Exception e) {
            ELog.w(e.toString());
        }
    }

    @Override
    public void invalidateFragment() {
        ELog.d();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            mFastScroller.resizeBottomMargin();
        }
    }

    @Override
    public ViewGroup getRootView() {
        return getView() != null ? (RelativeLayout) getView().findViewById(R.id.root_layout) : null;
    }

    @Override
    public void requestFocus() {
        ELog.d();
        if (mRecyclerView != null) {
            mRecyclerView.requestFocus();
        }
    }

    @Override
    public boolean isGridMode() {
        return true;
    }

    /**
     * The column count follows the grid font scale and the orientation, as in the folder grid; a
     * tablet gets one column more.
     */
    @Override
    public void updateGridColumnCount() {
        if (mLayoutManager == null) {
            ELog.d("mLayoutManager is null.");
            return;
        }

        final float fontScale = MusicUtils.getGridFontScale();
        boolean isLandScape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        int columnCount = MusicConfig.TABLET_UI ? 1 : 0;

        if (fontScale < 1.05) {
            columnCount += isLandScape ? 5 : 3;
        } else if (fontScale < 1.32) {
            columnCount += isLandScape ? 4 : 3;
        } else {
            columnCount += isLandScape ? 3 : 2;
        }

        ELog.d("columnCnt = " + columnCount);

        mLayoutManager.setSpanCount(columnCount);
        mGridSpacingItemDecoration.setColumnCount(columnCount);
    }

    @Override
    public int getGridViewWidth() {
        return mLayoutManager.getWidth();
    }

    @Override
    public void setColumnCount(int columnCount) {
        if (mLayoutManager != null) {
            mLayoutManager.setSpanCount(columnCount);
            mRecyclerView.invalidate();
        }
    }

    @Override
    public int getGridNumColumns() {
        return mLayoutManager.getSpanCount();
    }

    @Override
    public int getDisplayHeight() {
        // Height of the content area less 4 dp.
        return getActivity().findViewById(android.R.id.content).getHeight() - (int) MusicUtils.dipToPx(getContext(), 4f);
    }

    @Override
    public void setContextMenuInfo(View view) {
        if (mRecyclerView != null) {
            ((QuickJumpableRecyclerView) mRecyclerView).setContextMenuInfo(view);
        }
    }

    @Override
    public int getFirstVisibileItemPosition() {
        return mLayoutManager != null ? mLayoutManager.findFirstVisibleItemPosition() : -1;
    }

    @Override
    public int getLastVisibileItemPosition() {
        return mLayoutManager != null ? mLayoutManager.findLastVisibleItemPosition() : -1;
    }

    @Override
    public RecyclerView.ViewHolder getViewHolderAtPosition(int position) {
        if (mRecyclerView != null) {
            View view = mRecyclerView.getChildAt(position);
            if (view != null) {
                return mRecyclerView.getChildViewHolder(view);
            }
        }
        return null;
    }

    @Override
    public boolean isResumedFragment() {
        return isResumed();
    }

    @Override
    public boolean isRemovingFragment() {
        return isRemoving();
    }

    @Override
    public boolean isCurrentFragment() {
        return ((MusicBrowserActivity) getActivity()).getCurrentFragment() instanceof ArtistBrowserFragment;
    }

    @Override
    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    @Override
    public void setListEnable(boolean isEnable) {
        mRecyclerView.setEnabled(isEnable);
    }

    @Override
    public View findViewByPosition(int position) {
        return mLayoutManager.findViewByPosition(position);
    }

    @Override
    public int getChildCount() {
        return mRecyclerView.getChildCount();
    }

    @Override
    public void refreshList() {
        if (mAdapter != null) {
            mRecyclerView.setAdapter(mAdapter);
        }
    }

    @Override
    public ISelectableActivity getSelectableActivity() {
        if (getActivity() instanceof ISelectableActivity) {
            return (ISelectableActivity) getActivity();
        }
        return null;
    }

    @Override
    public ISelectableAdapter getSelectableAdapter() {
        return mAdapter;
    }

    /**
     * Opens the delete popup for every song of the artist at an adapter position.
     */
    @Override
    public void deleteItem(int position) {
        if (mArtistCursor == null || !mArtistCursor.moveToPosition(position)) {
            ELog.w("position = " + position);
            return;
        }

        long artistId = mArtistCursor.getLong(mArtistCursor.getColumnIndexOrThrow("_id"));
        long[] list = MusicUtils.getSongListForArtists(getActivity(), new long[]{artistId});

        Bundle bundle = getBundleForDeletePopup(1);
        bundle.putLongArray("items", list);
        bundle.putIntArray("posList", new int[]{position});
        bundle.putBoolean("fromContextMenu", true);
        bundle.putBoolean("showtoast", true);
        Intent intent = new Intent();
        intent.putExtras(bundle);

        MusicUtils.createDeletePopup(getActivity(), intent, R.string.delete_item);
    }

    @Override
    public Bundle getBundleForDeletePopup(int deleteCount) {
        Bundle bundle = new Bundle();
        bundle.putString("description", deleteCount == 1 ? getString(R.string.sp_Delete_this_artist_NORMAL)
                : getString(R.string.sp_Delete_selected_items_NORMAL_PrDdefault));
        bundle.putBoolean("playlist", false);
        return bundle;
    }

    @Override
    public void setAnimateMove(boolean isAnimate) {
        if (mItemAnimator != null) {
            mItemAnimator.setAnimateMove(isAnimate);
        }
    }

    @Override
    public void onAnimationsFinished() {
        ELog.d();

        ISelectableActivity selectableActivity = getSelectableActivity();
        if (selectableActivity == null) {
            return;
        }

        // The grid has no checkbox animation, so leaving selection mode also ends the delete
        // animation and runs the held-back update.
        if (selectableActivity.isSelectionMode()) {
            selectableActivity.setSelectMode(0);

            if (selectableActivity instanceof IDeleteAnimation) {
                ((IDeleteAnimation) selectableActivity).setDeleteAnimationState(0);
                ((IDeleteAnimation) selectableActivity).startUpdateForAnimation();
            }
        }

        if (selectableActivity instanceof IDeleteAnimation) {
            IDeleteAnimation deleteAnimation = (IDeleteAnimation) selectableActivity;
            if (deleteAnimation.getDeleteAnimationState() == 2) {
                setAnimateMove(false);
                deleteAnimation.setDeleteAnimationState(0);
                deleteAnimation.startUpdateForAnimation();
            }
        }
    }
}
