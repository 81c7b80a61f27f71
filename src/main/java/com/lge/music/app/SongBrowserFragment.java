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
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lge.lgdrm.Drm;
import com.lge.music.R;
import com.lge.music.ad.MusicAdManager;
import com.lge.music.cloud.CloudMusicUtils;
import com.lge.music.cloudhub.CloudHubManager;
import com.lge.music.config.MusicConfig;
import com.lge.music.data.CursorInfo;
import com.lge.music.data.albumart.loader.AlbumartLoader;
import com.lge.music.playback.model.TrackInfo;
import com.lge.music.provider.MusicStore;
import com.lge.music.ui.adapter.entryscreen.IFragmentInfo;
import com.lge.music.ui.adapter.entryscreen.SongsListAdapter;
import com.lge.music.ui.common.recyclerview.EmptyDecoration;
import com.lge.music.ui.common.recyclerview.MusicLinearLayoutManager;
import com.lge.music.ui.common.recyclerview.RecyclerListAnimator;
import com.lge.music.ui.pinchview.GroupIndexApi;
import com.lge.music.ui.pinchview.PinchableFragment;
import com.lge.music.ui.pinchview.animation.IFontManager;
import com.lge.music.ui.quickjump.QuickJumpLayout;
import com.lge.music.ui.quickjump.QuickJumpableRecyclerView;
import com.lge.music.ui.selectmode.IDeleteAnimation;
import com.lge.music.ui.selectmode.ISelectableActivity;
import com.lge.music.ui.selectmode.ISelectableAdapter;
import com.lge.music.ui.selectmode.ISelectableFragment;
import com.lge.music.util.AlbumartUtils;
import com.lge.music.util.AsyncInflateManager;
import com.lge.music.util.CursorUtils;
import com.lge.music.util.DrmUtils;
import com.lge.music.util.ELog;
import com.lge.music.util.LDBUtils;
import com.lge.music.util.MusicServiceHelper;
import com.lge.music.util.MusicUtils;
import com.lge.music.util.PreferenceUtils;
import com.lge.music.util.ThemeUtils;

import java.util.ArrayList;

/**
 * Songs tab: every music track with a title from loader 0, grouped by index key, with a header
 * row (play all / shuffle) in front of the data and a footer behind it.
 */
public class SongBrowserFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, MusicUtils.Defs,
        PinchableFragment, IFragmentCursorLoader, IFragmentInfo, QuickJumpLayout.OnQuickJumpLayoutListener,
        ISelectableFragment, RecyclerView.ItemAnimator.ItemAnimatorFinishedListener, MusicAdManager.OnAdLoadedListener {

    private static final String TAG = SongBrowserFragment.class.getSimpleName();

    private static final int LOADER_ID = FRAGMENT_SONG_TAB_ID;

    private static final int AD_SLOT = 66;

    private SongsListAdapter mAdapter;
    private AlbumartLoader mAlbumartLoader;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private RecyclerListAnimator mItemAnimator;
    private QuickJumpLayout mQuickJumpLayout;

    private Cursor mTrackCursor;
    private String[] mProjection;
    private CursorInfo mCursorInfo;

    private boolean mIsEmptyItem;
    private boolean mLoaderFinish;

    private Handler mListFocusHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (mRecyclerView != null) {
                    mRecyclerView.requestFocus();
                }
            } catch (IllegalStateException e) {
                ELog.w(e.toString());
            }
        }
    };

    /**
     * Message 0 gives back the content change taken in onStart, so the loader reloads a second
     * after a tab that was not on screen starts.
     */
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

        // An adapter left from an earlier attach still holds its cursor. Releasing it lets
        // setAdapterViewer build the list again.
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

        View.OnClickListener headerBtnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.header_play_button) {
                    ArrayList<TrackInfo> trackList = CursorUtils.makeTrackList(mTrackCursor);
                    MusicServiceHelper.playTrack(getActivity(), trackList, 0, 900);
                    LDBUtils.sendLog(getContext(), "Music_List_Button", "PlayAll");
                } else if (view.getId() == R.id.header_shuffle_button) {
                    shuffleAll();
                    LDBUtils.sendLog(getContext(), "Music_List_Button", "ShuffleAll");
                }
            }
        };

        mAdapter = new SongsListAdapter(getActivity(), mAlbumartLoader, null, this, headerBtnClickListener);
        mAdapter.setFooter(true);
        mAdapter.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = mRecyclerView.getChildAdapterPosition(v);
                ELog.d("position = " + position);

                if (position < 0 || mTrackCursor == null) {
                    return;
                }

                // In selection mode a tap toggles the row's check box.
                if (getSelectableActivity() != null && getSelectableActivity().isSelectionMode()) {
                    CheckBox checkBox = (CheckBox) v.findViewById(R.id.check);
                    if (checkBox != null) {
                        checkBox.toggle();
                        checkBox.callOnClick();
                    }
                    return;
                }

                if (Drm.LGDRM) {
                    try {
                        mTrackCursor.moveToPosition(position);
                        long audioId = mTrackCursor.getLong(mTrackCursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                        String file = mTrackCursor.getString(mTrackCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                        if (DrmUtils.isDrmPopoup(getActivity(), file, audioId)) {
                            return;
                        }
                    } catch (Exception e) {
                        ELog.e(e.toString() + ", position : " + position);
                        return;
                    }
                }

                // Listen mode 10000 queues the whole list from the tapped song (the first row is
                // the header); any other mode queues only the tapped song.
                ArrayList<TrackInfo> list;
                int currentIndex;
                if (PreferenceUtils.loadListenMode(getActivity()) == 10000) {
                    list = CursorUtils.makeTrackList(mTrackCursor);
                    currentIndex = position - 1;
                } else {
                    list = new ArrayList<TrackInfo>();
                    list.add(CursorUtils.getTrackInfoFromAudioId(getActivity(), mAdapter.getItemId(position)));
                    currentIndex = 0;
                }

                MusicServiceHelper.playTrack(getActivity(), list, currentIndex, 900);
            }
        });
        mAdapter.setLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = mRecyclerView.getChildAdapterPosition(v);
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
        mQuickJumpLayout = (QuickJumpLayout) getView().findViewById(R.id.quick_jump_layout);

        mRecyclerView.addItemDecoration(new EmptyDecoration(getActivity()));
        mRecyclerView.setAdapter(mAdapter);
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

                // The quick jump bar is not resized under the finger.
                if (!mQuickJumpLayout.isQuickJumpBarTouched()) {
                    mQuickJumpLayout.resize();
                }
            }
        });

        mLayoutManager = new MusicLinearLayoutManager(getActivity(), mAdapter.getHeaderViewCount(),
                mAdapter.hasFooter() ? 1 : 0);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mItemAnimator = new RecyclerListAnimator(this);
        mItemAnimator.setAnimateMove(false);
        mRecyclerView.setItemAnimator(mItemAnimator);

        getLoaderManager().initLoader(LOADER_ID, null, this);
    }

    @Override
    public void onStart() {
        ELog.i();

        // While another tab is on screen, a pending content change is held back for a second.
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

        if (MusicUtils.isHWKeypadMode(getActivity())
                && (getActivity().getCurrentFocus() == null || getActivity().getCurrentFocus() instanceof ListView)
                && isCurrentFragment()) {
            mListFocusHandler.sendEmptyMessageDelayed(0, 1000);
        }

        if (MusicConfig.SUPPORT_INAPPAD && MusicAdManager.getInstance() != null) {
            MusicAdManager.getInstance().refreshAd(getActivity(), AD_SLOT, this);
        }
        ((IFontManager) getActivity()).onFragmentLoadComplete();
    }

    @Override
    public void onPause() {
        ELog.i();
        mListFocusHandler.removeMessages(0);
        super.onPause();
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

        // A change held back in onStart and not yet given back is given back now.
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

        if (mQuickJumpLayout != null) {
            mQuickJumpLayout.closeCursor();
        }

        getLoaderManager().destroyLoader(LOADER_ID);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (mLayoutManager != null && mAdapter != null) {
            int position = mLayoutManager.findFirstCompletelyVisibleItemPosition();
            mRecyclerView.setAdapter(mAdapter);
            mLayoutManager.scrollToPosition(position);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        ELog.i();

        Uri uri = MusicStore.Audio.Media.EXTERNAL_CONTENT_URI;

        // The columns the adapter binds plus those CursorUtils.makeTrackList reads.
        mProjection = new String[]{"_id", "title", "_data", "artist", "artist_id", "album", "album_id",
                "duration", "index_key", "volume_name", "mime_type", "track", "is_favorite", "is_podcast",
                "bookmark"};

        String selection = "title != '' AND is_music=1";
        String sortOrder = GroupIndexApi.getStrGroupIndexSortOrder(getActivity(), "index_key") + ", index_key, title_key";

        CursorLoader cursorLoader = new CursorLoader(getActivity(), uri, mProjection, selection, null, sortOrder);

        if (mCursorInfo == null) {
            mCursorInfo = new CursorInfo(uri, mProjection, selection, null, sortOrder);
        }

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
            mTrackCursor = mAdapter.getCursor();
        }

        mIsEmptyItem = (mTrackCursor == null || mTrackCursor.getCount() <= 0);
        MusicUtils.setEmptyView(getActivity(), getView(), TAG, mIsEmptyItem);

        if (mIsEmptyItem) {
            getActivity().closeContextMenu();
            MusicUtils.sendAccessbilityEventForEmpty(getActivity(), getString(R.string.sp_nomusic_NORMAL));
        }

        if (mAdapter != null) {
            mQuickJumpLayout.init(this, mCursorInfo, mAdapter.getGroupIndexIdx());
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
        mTrackCursor = null;
    }

    /**
     * Puts the placeholder header row (_id 0) in front of the data. Null, closed or empty input
     * gives null, which shows the empty view.
     */
    private Cursor getMergedCursor(Cursor cursor) {
        if (cursor == null || cursor.isClosed() || cursor.getCount() <= 0) {
            return null;
        }

        if (cursor instanceof MergeCursor) {
            ELog.d("Already wrapped");
            return cursor;
        }

        MatrixCursor headerCursor = new MatrixCursor(mProjection);
        Object[] row = new Object[mProjection.length];
        row[0] = 0;
        headerCursor.addRow(row);

        return new MergeCursor(new Cursor[]{headerCursor, cursor});
    }

    private void shuffleAll() {
        Cursor cursor = null;
        try {
            cursor = MusicUtils.query(getActivity(), MusicStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    CursorUtils.MUSIC_DB_PROJECTION, "is_music=1", null, MediaStore.Audio.Media.TITLE_KEY);
            if (cursor != null) {
                MusicServiceHelper.playAll(getActivity(), cursor, -1, 900, true);
            }
        } catch (Exception e) {
            ELog.e(e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (!isAdded() || !isCurrentFragment()) {
            return;
        }

        menu.clear();

        // The menu is built once the first load is done; onLoadFinished invalidates it.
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

        // Select is in group Menu.NONE, which onPrepareOptionsMenu hides while the list is empty.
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
                shuffleAll();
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

            // Handled by the activity, which the framework asks first.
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
            mQuickJumpLayout.resizeBottomMargin();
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
    public void onQuickJump(int position) {
        mLayoutManager.scrollToPositionWithOffset(position, 0);
    }

    @Override
    public int getHeaderViewHeight() {
        // The header counts only while it is still on screen, by its visible bottom edge.
        if (mLayoutManager.findFirstVisibleItemPosition() <= 0) {
            View view = mRecyclerView.getChildAt(0);
            if (view != null) {
                return view.getBottom();
            }
        }
        return 0;
    }

    @Override
    public boolean hasHeaderView() {
        return true;
    }

    @Override
    public void OnAdLoaded() {
        ELog.d();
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
        return ((MusicBrowserActivity) getActivity()).getCurrentFragment() instanceof SongBrowserFragment;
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
     * Opens the delete popup for the song at an adapter position (which counts the header row).
     */
    @Override
    public void deleteItem(int position) {
        if (mTrackCursor == null || !mTrackCursor.moveToPosition(position)) {
            ELog.w("position = " + position);
            return;
        }

        long[] list = new long[]{mTrackCursor.getLong(mTrackCursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID))};

        Bundle bundle = new Bundle();
        bundle.putString("description", getString(R.string.sp_Delete_this_song_NORMAL));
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
        bundle.putString("description", deleteCount == 1 ? getString(R.string.sp_Delete_this_song_NORMAL)
                : getString(R.string.sp_Delete_selected_songs_NORMAL));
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

        if (selectableActivity.isSelectionMode()) {
            selectableActivity.setSelectMode(0);
        }

        // State 2: the delete's move animation is over, so the held-back update runs now.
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
