/*
 * Base for the library tabs. onActivityCreated builds the adapter, a grid or list layout, the
 * decorations and animator, then starts loader mLoaderId. onLoadFinished puts a header row in
 * front of the data, swaps the result into the adapter and keeps it in mCursor. Adapter positions
 * therefore equal cursor rows, and the click, detail and delete paths use them directly. The
 * options menu stays empty until the first load ends. A content change found in onStart while the
 * tab is off screen is held back by a delayed message and given back a second later, or in onStop.
 * The ad slot from the subclass is refreshed on resume and its listener dropped when the view
 * goes.
 */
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
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lge.music.R;
import com.lge.music.ad.MusicAdManager;
import com.lge.music.cloud.CloudMusicUtils;
import com.lge.music.cloudhub.CloudHubManager;
import com.lge.music.config.MusicConfig;
import com.lge.music.data.albumart.loader.AlbumartLoader;
import com.lge.music.provider.MusicStore;
import com.lge.music.ui.adapter.common.selectableadapter.CursorRecyclerViewSelectableAdapter;
import com.lge.music.ui.adapter.entryscreen.IFragmentInfo;
import com.lge.music.ui.common.recyclerview.EmptyDecoration;
import com.lge.music.ui.common.recyclerview.GridSpacingItemDecoration;
import com.lge.music.ui.common.recyclerview.IMusicItemAnimator;
import com.lge.music.ui.common.recyclerview.MusicGridLayoutManager;
import com.lge.music.ui.common.recyclerview.MusicLinearLayoutManager;
import com.lge.music.ui.common.recyclerview.RecyclerGridAnimator;
import com.lge.music.ui.common.recyclerview.RecyclerListAnimator;
import com.lge.music.ui.fastscroll.RecyclerFastScroller;
import com.lge.music.ui.pinchview.PinchableFragment;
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
 * A library tab of MusicBrowserActivity: the rows of one cursor loader in a list or a grid, with a
 * header row in front of the data and a footer behind it, select mode, the tab options menu and
 * the loader controls. A subclass gives its adapter, its loader and what a tap on a row does; the
 * grid tabs also declare GridPinchableFragment and IGridViewInfo, whose methods stand here.
 */
public abstract class BrowserTabFragment<A extends CursorRecyclerViewSelectableAdapter<?>> extends Fragment
        implements LoaderManager.LoaderCallbacks<Cursor>, MusicUtils.Defs, PinchableFragment, IFragmentCursorLoader,
        IFragmentInfo, ISelectableFragment, RecyclerView.ItemAnimator.ItemAnimatorFinishedListener,
        MusicBrowserActivity.OnTabFragmentStatusListener {

    /**
     * Starting column count for the grid; updateGridColumnCount replaces it right after setup and
     * on configuration changes.
     */
    private static final int DEFAULT_SPAN_COUNT = 3;

    /**
     * The subclass's simple name, e.g. "AlbumBrowserFragment", passed to setEmptyView to tell the
     * tabs apart.
     */
    private final String TAG = getClass().getSimpleName();

    /**
     * These values come from the subclass constructor: loader id, ad slot, grid or list, and the
     * two delete-question strings.
     */
    private final int mLoaderId;
    private final int mAdSlot;
    private final boolean mGrid;
    private final int mDeleteOneText;
    private final int mDeleteManyText;

    /**
     * Built in setAdapterViewer and set to null in onAttach and onDestroyView; a null adapter is
     * what lets setAdapterViewer build everything again.
     */
    protected A mAdapter;
    protected AlbumartLoader mAlbumartLoader;
    protected RecyclerView mRecyclerView;
    protected LinearLayoutManager mLayoutManager;
    private GridSpacingItemDecoration mGridSpacingItemDecoration;
    private IMusicItemAnimator mItemAnimator;
    private RecyclerFastScroller mFastScroller;

    /**
     * The merged cursor the adapter holds, so its rows match adapter positions including the
     * header row. It becomes null on reset or when the load returns no rows.
     */
    protected Cursor mCursor;
    protected String[] mProjection;

    /**
     * True when the last load gave no rows; it hides the Select item and answers isEmpty.
     */
    private boolean mIsEmptyItem;
    /**
     * Set by the first onLoadFinished and never cleared; until then both menu callbacks leave the
     * menu empty.
     */
    private boolean mLoaderFinish;

    /** Taps on a row: a check box toggle in selection mode, otherwise onItemClick. */
    protected final View.OnClickListener mItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = mRecyclerView.getChildAdapterPosition(view);
            ELog.d("position = " + position);

            // -1 means the view is no longer bound to an adapter position; without a cursor there
            // is nothing to open.
            if (position < 0 || mCursor == null) {
                return;
            }

            // In selection mode a tap toggles the row's check box.
            if (getSelectableActivity() != null && getSelectableActivity().isSelectionMode()) {
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.check);
                if (checkBox != null) {
                    checkBox.toggle();
                    // toggle alone only flips the box; callOnClick also runs the box's own click
                    // listener, as a direct tap on the box would.
                    checkBox.callOnClick();
                }
                return;
            }

            onItemClick(position);
        }
    };

    /** A long press checks the row and starts select mode. */
    protected final View.OnLongClickListener mItemLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            int position = mRecyclerView.getChildAdapterPosition(view);
            ELog.d("position = " + position);

            if (position < 0) {
                return false;
            }

            // The long press still returns false, so it is not reported as consumed, even after
            // select mode starts.
            setItemChecked(position);
            if (getSelectableActivity() != null) {
                getSelectableActivity().setSelectMode(6);
            }
            return false;
        }
    };

    /**
     * Message 0 gives the list focus; onResume posts it a second later and onPause removes it. A
     * focus request that throws IllegalStateException is only logged.
     */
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
                    // rollbackContentChanged marks the change as pending again, and a started
                    // loader then reloads.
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

    /**
     * @param grid true for a grid of cells, false for a list
     * @param deleteOneText the delete question for one row, deleteManyText for several
     */
    protected BrowserTabFragment(int loaderId, int adSlot, boolean grid, int deleteOneText, int deleteManyText) {
        // The final fields fix each tab's identity for its whole life; the subclass constructors
        // pass fixed values.
        mLoaderId = loaderId;
        mAdSlot = adSlot;
        mGrid = grid;
        mDeleteOneText = deleteOneText;
        mDeleteManyText = deleteManyText;
    }

    /** The tab's adapter, with mItemClickListener and mItemLongClickListener set. */
    protected abstract A createAdapter();

    /** The loader of the tab's rows; it sets mProjection. */
    protected abstract CursorLoader createCursorLoader();

    /** A tap on the row at position, outside selection mode. */
    protected abstract void onItemClick(int position);

    /** The ids of the songs the row with this _id stands for. */
    protected abstract long[] getSongList(long id);

    protected abstract void setItemChecked(int position);

    /** Stops the now-playing animation of the rows and, when on, starts it again. */
    protected abstract void setNowPlayingAnim(boolean on);

    /**
     * Opens className for the row at position; extras come as pairs of extra name and column.
     */
    protected void openDetail(int position, String type, String className, String... extras) {
        // An explicit component with ACTION_PICK, an empty URI and the given MIME type.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(Uri.EMPTY, type);
        intent.setClassName(getActivity(), className);

        try {
            // Any failure here, such as a position past the end or a missing column, is logged and
            // nothing starts.
            mCursor.moveToPosition(position);
            // Pairs are read two at a time: extras[i] is the extra name and extras[i + 1] the
            // column. For example, six strings give three string extras.
            for (int i = 0; i < extras.length; i += 2) {
                intent.putExtra(extras[i], mCursor.getString(mCursor.getColumnIndexOrThrow(extras[i + 1])));
            }
        } catch (Exception e) {
            ELog.e(e.toString() + ", position : " + position);
            return;
        }

        startActivity(intent);
    }

    /** The scroller beside the list: the fast scroller here. */
    protected void attachScroller() {
        // Needs the view and mRecyclerView, so it runs from setAdapterViewer after the layout
        // manager is set.
        mFastScroller = (RecyclerFastScroller) getView().findViewById(R.id.recycler_view_fast_scroller);
        mFastScroller.attachRecyclerView(mRecyclerView);
    }

    /** Called in onLoadFinished once the adapter holds the new cursor. */
    protected void onCursorSwapped() {
        // Lets the scroller show or hide for the new amount of data.
        mFastScroller.setShouldUpdateVisibility(true);
    }

    protected void resizeScrollerBottomMargin() {
        mFastScroller.resizeBottomMargin();
    }

    /** Called on every scroll of the list. */
    protected void onListScrolled() {
    }

    @Override
    public void onAttach(Activity activity) {
        ELog.i();

        // An adapter left from an earlier attach still holds its cursor. Releasing it lets
        // setAdapterViewer build the list again.
        if (mAdapter != null) {
            // Swapping in null detaches the old cursor before the adapter is dropped; a failure
            // there is only logged, so the attach goes on.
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

        // A layout inflated ahead of time is used when available; otherwise it is inflated now on
        // this thread.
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
        // The views are built once per adapter. onAttach and onDestroyView null the adapter, so
        // the next onActivityCreated builds them again.
        if (mAdapter != null) {
            ELog.d("List was created already.");
            return;
        }

        setHasOptionsMenu(true);

        // A loader left from an earlier build stops listening before it is replaced, so only one
        // cache receiver stays registered.
        if (mAlbumartLoader != null) {
            mAlbumartLoader.unregisterClearCachedDataReceiver();
        }
        mAlbumartLoader = new AlbumartLoader(getActivity(), AlbumartUtils.getDefaultArtworkForList(getActivity()));
        mAlbumartLoader.addDefaultAlbumartCache();
        mAlbumartLoader.setLoadingImage(AlbumartUtils.getDefaultArtworkForList(getActivity()).getBitmap());
        mAlbumartLoader.registerClearCachedDataReceiver();

        mAdapter = createAdapter();
        // The footer must be set before the layout managers below read hasFooter.
        mAdapter.setFooter(true);

        mRecyclerView = (RecyclerView) getView().findViewById(R.id.list_recyclerview);

        mRecyclerView.addItemDecoration(new EmptyDecoration(getActivity()));
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Only the shown tab drives the top button. A NO_POSITION result at scroll offset
                // 0, e.g. when no item fits wholly on screen, counts as the top.
                if (isCurrentFragment() && getActivity() instanceof ITopButton) {
                    int firstVisibleItem = mLayoutManager.findFirstCompletelyVisibleItemPosition();
                    if (firstVisibleItem == RecyclerView.NO_POSITION && mRecyclerView.computeVerticalScrollOffset() == 0) {
                        firstVisibleItem = 0;
                    }
                    ((ITopButton) getActivity()).showTopButton(firstVisibleItem, mRecyclerView.getChildCount());
                }
                onListScrolled();
            }
        });

        if (mGrid) {
            mRecyclerView.setVerticalScrollBarEnabled(true);
            // The layout manager is told how many header and footer rows to expect: one footer row
            // when the adapter has one, else none.
            final GridLayoutManager gridLayoutManager = new MusicGridLayoutManager(getActivity(), DEFAULT_SPAN_COUNT,
                    mAdapter.getHeaderViewCount(), mAdapter.hasFooter() ? 1 : 0);
            // The header and the footer take a whole row, every other row one cell.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // With 3 columns the header and the last (footer) position each span 3, while
                    // the album or artist cells span 1.
                    if (mAdapter.isHeaderPosition(position)
                            || (mAdapter.hasFooter() && position == mAdapter.getItemCount() - 1)) {
                        return gridLayoutManager.getSpanCount();
                    }
                    return 1;
                }
            });
            mLayoutManager = gridLayoutManager;
            mItemAnimator = new RecyclerGridAnimator(this);
        } else {
            mLayoutManager = new MusicLinearLayoutManager(getActivity(), mAdapter.getHeaderViewCount(),
                    mAdapter.hasFooter() ? 1 : 0);
            mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            mItemAnimator = new RecyclerListAnimator(this);
        }
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Runs after setLayoutManager so the scroller can follow the list's real layout.
        attachScroller();

        if (mGrid) {
            int spacing = getResources().getDimensionPixelSize(R.dimen.grid_item_margin);
            // getGridNumColumns reads mLayoutManager set above, so this count is
            // DEFAULT_SPAN_COUNT until updateGridColumnCount runs.
            mGridSpacingItemDecoration = new GridSpacingItemDecoration(getActivity(), mAdapter, spacing,
                    getGridNumColumns());
            mRecyclerView.addItemDecoration(mGridSpacingItemDecoration);
        }

        // Move animations stay off by default; setAnimateMove turns them on for a delete, and
        // onAnimationsFinished turns them off again.
        mItemAnimator.setAnimateMove(false);
        mRecyclerView.setItemAnimator((RecyclerView.ItemAnimator) mItemAnimator);

        if (mGrid) {
            // Must follow the decoration line, because updateGridColumnCount sets the decoration's
            // column count as well.
            updateGridColumnCount();
        }

        // Started last, so results that arrive at once find the adapter ready. The same id is
        // destroyed in onDestroy.
        getLoaderManager().initLoader(mLoaderId, null, this);
    }

    @Override
    public void onStart() {
        ELog.i();

        // While another tab is on screen, a pending content change is held back for a second.
        if (!isCurrentFragment()) {
            Loader<Cursor> loader = getLoader();
            // takeContentChanged clears the pending flag, so the loader does not reload as it
            // starts. A message already queued is removed so only one waits.
            if (loader != null && loader.takeContentChanged()) {
                mLoaderUpdateHandler.removeMessages(LOADER_UPDATE_MSG);
                mLoaderUpdateHandler.sendEmptyMessageDelayed(LOADER_UPDATE_MSG, LOADER_UPDATE_DELAY_TIME);
            }
        }

        super.onStart();

        if (mAlbumartLoader != null) {
            // Album-art tasks may run again; onStop sets this back to true so they end early while
            // the tab is hidden.
            mAlbumartLoader.setExitTasksEarly(false);
        }
    }

    @Override
    public void onResume() {
        ELog.i();
        super.onResume();

        // The now-playing animation runs only while music is playing.
        if (mAdapter != null && MusicServiceHelper.isPlaying()) {
            setNowPlayingAnim(true);
        }

        // Only list tabs, in hardware-keypad mode and when the tab is shown, get focus moved to
        // the list a second later, and only if nothing or a ListView holds focus now.
        if (!mGrid && MusicUtils.isHWKeypadMode(getActivity())
                && (getActivity().getCurrentFocus() == null || getActivity().getCurrentFocus() instanceof ListView)
                && isCurrentFragment()) {
            mListFocusHandler.sendEmptyMessageDelayed(0, 1000);
        }

        if (MusicConfig.SUPPORT_INAPPAD && MusicAdManager.getInstance() != null) {
            // The tab is passed as listener only when it implements OnAdLoadedListener; otherwise
            // any earlier listener for the slot stays.
            MusicAdManager.getInstance().refreshAd(getActivity(), mAdSlot, this instanceof MusicAdManager.OnAdLoadedListener
                    ? (MusicAdManager.OnAdLoadedListener) this : null);
        }
        ((IFontManager) getActivity()).onFragmentLoadComplete();
    }

    @Override
    public void onPause() {
        ELog.i();
        // A pending focus request is dropped so it cannot land after the tab has paused.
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
            // The now-playing animation stops while the tab is not visible; onResume restarts it
            // when music plays.
            setNowPlayingAnim(false);
        }

        // A change held back in onStart and not yet given back is given back now.
        if (mLoaderUpdateHandler.hasMessages(LOADER_UPDATE_MSG)) {
            mLoaderUpdateHandler.removeMessages(LOADER_UPDATE_MSG);
            Loader<Cursor> loader = getLoader();
            if (loader != null) {
                // Without this the change taken in onStart would be lost, since the removed
                // message can no longer give it back.
                loader.rollbackContentChanged();
            }
        }
    }

    @Override
    public void onDestroyView() {
        ELog.i();

        if (mAdapter != null) {
            // Releases the cursor and drops the adapter, so setAdapterViewer rebuilds the list for
            // the next view.
            mAdapter.swapCursor(null);
            mAdapter = null;
        }

        MusicUtils.dismissAllPopup();

        if (MusicConfig.SUPPORT_INAPPAD && MusicAdManager.getInstance() != null) {
            // Only the listener is dropped; the manager keeps the slot's container and ad.
            MusicAdManager.getInstance().unRegisterAdLoadedListener(mAdSlot);
        }

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        ELog.i();

        if (mAlbumartLoader != null) {
            mAlbumartLoader.unregisterClearCachedDataReceiver();
        }

        // The loader lives until the fragment is destroyed, so a view rebuilt in between reuses
        // its data.
        getLoaderManager().destroyLoader(mLoaderId);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (mLayoutManager != null && mAdapter != null) {
            // The first fully visible position is kept, the adapter is set again so every row
            // binds for the new configuration, columns are recounted, and the list scrolls back.
            int position = mLayoutManager.findFirstCompletelyVisibleItemPosition();
            mRecyclerView.setAdapter(mAdapter);
            if (mGrid) {
                updateGridColumnCount();
            }
            mLayoutManager.scrollToPosition(position);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        ELog.i();

        CursorLoader cursorLoader = createCursorLoader();

        try {
            // While the media scanner runs, reloads are throttled to CURSORLOADER_THROTTLE_TIME so
            // a stream of changes does not reload on each one. A failed check is only logged.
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

        // A result that arrives after the fragment left its activity is ignored, since there is no
        // activity or view to update.
        if (!isAdded()) {
            ELog.w("Fragment is not added to its activity.");
            return;
        }

        mLoaderFinish = true;

        if (mAdapter != null) {
            mAdapter.setForceToInitCheckListInfos(true);
            // getMergedCursor returns null for a null, closed or empty cursor, so mCursor becomes
            // null and the empty view shows.
            mAdapter.swapCursor(getMergedCursor(cursor));
            mCursor = mAdapter.getCursor();
            onCursorSwapped();
        }

        // A merged cursor holds the header plus at least one data row, so only the null case
        // counts as empty. Without an adapter mCursor keeps its earlier value.
        mIsEmptyItem = (mCursor == null || mCursor.getCount() <= 0);
        MusicUtils.setEmptyView(getActivity(), getView(), TAG, mIsEmptyItem);

        if (mIsEmptyItem) {
            getActivity().closeContextMenu();
            MusicUtils.sendAccessbilityEventForEmpty(getActivity(), getString(R.string.sp_nomusic_NORMAL));
        }

        if (cursor != null) {
            // The raw cursor watches the whole media table, so any change to songs makes this
            // tab's loader reload.
            cursor.setNotificationUri(getActivity().getContentResolver(), MusicStore.Audio.Media.EXTERNAL_CONTENT_URI);
        }

        // With mLoaderFinish now true, the rebuilt menu gets its items.
        getActivity().invalidateOptionsMenu();
        ((OnFragmentStatusListener) getActivity()).onDataLoadFinished();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        ELog.i();

        if (mAdapter != null) {
            // The adapter lets go of the cursor the loader is about to close, and mCursor is
            // cleared with it.
            mAdapter.swapCursor(null);
        }
        mCursor = null;
    }

    /**
     * Puts the placeholder header row (_id 0) in front of the data. Null, closed or empty input
     * gives null, which shows the empty view.
     */
    protected Cursor getMergedCursor(Cursor cursor) {
        if (cursor == null || cursor.isClosed() || cursor.getCount() <= 0) {
            return null;
        }

        // A MergeCursor is taken to already carry the header row, so it is not wrapped a second
        // time.
        if (cursor instanceof MergeCursor) {
            ELog.d("Already wrapped");
            return cursor;
        }

        // The header row uses the columns from createCursorLoader, so mProjection must be set
        // first. Only column 0 (_id) is 0 and the rest are null; a 4-column projection gives {0,
        // null, null, null}.
        MatrixCursor headerCursor = new MatrixCursor(mProjection);
        Object[] row = new Object[mProjection.length];
        row[0] = 0;
        headerCursor.addRow(row);

        return new MergeCursor(new Cursor[]{headerCursor, cursor});
    }

    /** Shuffles every music track (options item 9). */
    protected void shuffleAll() {
        // Every music track is queried, in title order, and handed to the player with shuffle on.
        // The cursor is closed afterwards.
        Cursor c = MusicUtils.query(getActivity(), MusicStore.Audio.Media.EXTERNAL_CONTENT_URI,
                CursorUtils.MUSIC_DB_PROJECTION, "is_music=1", null, "title_key");
        if (c != null) {
            MusicServiceHelper.playAll(getActivity(), c, 0, 900, true);
            c.close();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Only the tab on screen fills the shared options menu; the other tabs leave it as it is.
        if (!isAdded() || !isCurrentFragment()) {
            return;
        }

        menu.clear();

        // The menu is built once the first load is done; onLoadFinished invalidates it.
        if (!mLoaderFinish) {
            return;
        }

        // In selection mode the menu stays empty after the clear above.
        if (getSelectableActivity() != null && getSelectableActivity().isSelectionMode()) {
            return;
        }

        // A carrier client item appears only on carrier 5000 with the client installed and its
        // package enabled or in its default state.
        if (MusicConfig.CARRIER == 5000 && MusicUtils.isInstallVerizonClient(getActivity())) {
            int state = getActivity().getPackageManager().getApplicationEnabledSetting("com.vcast.mediamanager");
            if (state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
                    || state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                menu.add(Menu.FIRST, 67, Menu.NONE, MusicUtils.getVerizonClientName(getActivity()));
            }
        }

        int themeColor = ThemeUtils.getMenuIconColor(getActivity());

        // The effect item wins: the hi-fi item appears only when the global audio effect is off.
        if (MusicConfig.SUPPORT_GLOBAL_AUDIO_EFFECT) {
            Drawable effect = getActivity().getDrawable(R.drawable.ic_menu_other_effect);
            // mutate gives this icon its own state before the tint is applied.
            effect.mutate().setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
            menu.add(Menu.FIRST, 80, Menu.NONE, R.string.sound_quality_effect_title).setIcon(effect)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        } else if (MusicConfig.SUPPORT_HIFI_MODE) {
            Drawable hifi = getActivity().getDrawable(R.drawable.ic_t_hifi);
            hifi.setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
            // The label depends on the DAC setting; both labels lead to item 78.
            int labelId = MusicConfig.IS_QUAD_DAC ? R.string.hifi_quad_mode_NORMAL : R.string.hifi_mode_NORMAL;
            menu.add(Menu.FIRST, 78, Menu.NONE, labelId).setIcon(hifi)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }

        Drawable search = getActivity().getDrawable(R.drawable.ic_t_search);
        search.setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
        // Search is always shown on the bar; the activity handles it (see case 19 below).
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

        // Settings is always present; case 16 opens SettingListActivity.
        menu.add(Menu.FIRST, 16, Menu.NONE, R.string.sp_Settings_NORMAL);

        if (MusicUtils.isHelpMenuVisible(getActivity())) {
            menu.add(Menu.FIRST, 62, Menu.NONE, R.string.sp_help);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Like onCreateOptionsMenu, nothing changes until the first load ends and only for the tab
        // on screen.
        if (!isAdded() || !isCurrentFragment() || !mLoaderFinish) {
            return;
        }

        MusicUtils.setPartyShuffleMenuIcon(menu);
        // Hides the Menu.NONE group, which holds the Select item, while the list is empty; items
        // in Menu.FIRST stay visible.
        menu.setGroupVisible(Menu.NONE, !mIsEmptyItem);

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Another tab's instance does not act on the item and lets the superclass have it.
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
                // Plays every track of the play-all cursor from its first entry, then closes the
                // cursor.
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

    /**
     * Returns null when the loader manager throws, e.g. while the fragment is detached, so callers
     * only need a null check.
     */
    private Loader<Cursor> getLoader() {
        try {
            return getLoaderManager().getLoader(mLoaderId);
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
                // A running load is cancelled only while the tab is resumed. The new throttle is
                // set either way and takes effect on the next reload.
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
            // Loading stops and starts only for a resumed tab, so hidden tabs keep their loaders
            // as they are.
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
            // Rebinds every row with the current cursor and refits the scroller's bottom margin.
            mAdapter.notifyDataSetChanged();
            resizeScrollerBottomMargin();
        }
    }

    @Override
    public ViewGroup getRootView() {
        // Returns null before the view exists or after it is gone.
        return getView() != null ? (RelativeLayout) getView().findViewById(R.id.root_layout) : null;
    }

    @Override
    public void requestFocus() {
        ELog.d();
        if (mRecyclerView != null) {
            mRecyclerView.requestFocus();
        }
    }

    // MusicBrowserActivity.OnTabFragmentStatusListener: the activity pinches only a tab with rows.

    @Override
    public boolean isEmpty() {
        // Tells MusicBrowserActivity whether the last load gave no rows; the activity pinches only
        // a tab that has rows.
        return mIsEmptyItem;
    }

    /** The tabs without a group index (quick jump bar) have nothing to rebuild. */
    @Override
    public void refreshGroupIndex() {
    }

    // GridPinchableFragment and IGridViewInfo, for the grid tabs.

    public boolean isGridMode() {
        // Fixed by the subclass constructor and never changed afterwards.
        return mGrid;
    }

    /**
     * The column count follows the grid font scale and the orientation, as in the folder grid; a
     * tablet gets one column more.
     */
    public void updateGridColumnCount() {
        if (mLayoutManager == null) {
            ELog.d("mLayoutManager is null.");
            return;
        }

        final float fontScale = MusicUtils.getGridFontScale();
        boolean isLandScape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Worked example: a phone in portrait at font scale 1.0 gets 3 columns and in landscape 5.
        // At 1.2 in landscape it gets 4. At 1.4 in portrait it gets 2. A tablet at 1.0 in
        // landscape gets 6.
        int columnCount = MusicConfig.TABLET_UI ? 1 : 0;

        if (fontScale < 1.05) {
            columnCount += isLandScape ? 5 : 3;
        } else if (fontScale < 1.32) {
            columnCount += isLandScape ? 4 : 3;
        } else {
            columnCount += isLandScape ? 3 : 2;
        }

        ELog.d("columnCnt = " + columnCount);

        ((GridLayoutManager) mLayoutManager).setSpanCount(columnCount);
        // The spacing decoration exists only in grid mode, so this method is for grid tabs only.
        mGridSpacingItemDecoration.setColumnCount(columnCount);
    }

    public int getGridViewWidth() {
        return mLayoutManager.getWidth();
    }

    public void setColumnCount(int columnCount) {
        // Only the span count changes here; the spacing decoration keeps the count from
        // updateGridColumnCount.
        if (mLayoutManager != null) {
            ((GridLayoutManager) mLayoutManager).setSpanCount(columnCount);
            mRecyclerView.invalidate();
        }
    }

    public int getGridNumColumns() {
        // The cast holds only in grid mode, where mLayoutManager is a GridLayoutManager.
        return ((GridLayoutManager) mLayoutManager).getSpanCount();
    }

    public int getDisplayHeight() {
        // Height of the content area less 4 dp.
        return getActivity().findViewById(android.R.id.content).getHeight() - (int) MusicUtils.dipToPx(getContext(), 4f);
    }

    @Override
    public void setContextMenuInfo(View view) {
        // The list in fragment_common_recyclerview must be a QuickJumpableRecyclerView for this
        // cast.
        if (mRecyclerView != null) {
            ((QuickJumpableRecyclerView) mRecyclerView).setContextMenuInfo(view);
        }
    }

    @Override
    public int getFirstVisibileItemPosition() {
        // Both visible-position methods return -1 before the layout manager exists.
        return mLayoutManager != null ? mLayoutManager.findFirstVisibleItemPosition() : -1;
    }

    @Override
    public int getLastVisibileItemPosition() {
        return mLayoutManager != null ? mLayoutManager.findLastVisibleItemPosition() : -1;
    }

    @Override
    public RecyclerView.ViewHolder getViewHolderAtPosition(int position) {
        if (mRecyclerView != null) {
            // position is an index among the views on screen, not an adapter position; an index
            // past them gives null.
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
        // The tab counts as current when the activity's current fragment is of this exact class;
        // this needs a MusicBrowserActivity host.
        return getClass().isInstance(((MusicBrowserActivity) getActivity()).getCurrentFragment());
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
            // Setting the same adapter again rebinds every row.
            mRecyclerView.setAdapter(mAdapter);
        }
    }

    @Override
    public ISelectableActivity getSelectableActivity() {
        // Returns null when the host activity has no selection mode, and the callers check for
        // that.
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
     * Opens the delete popup for the songs of the row at an adapter position (which counts the
     * header row).
     */
    @Override
    public void deleteItem(int position) {
        // position is an adapter position and, through the merged cursor, also a cursor row; a row
        // that cannot be reached is logged and ignored.
        if (mCursor == null || !mCursor.moveToPosition(position)) {
            ELog.w("position = " + position);
            return;
        }

        long[] list = getSongList(mCursor.getLong(mCursor.getColumnIndexOrThrow("_id")));

        Bundle bundle = getBundleForDeletePopup(1);
        bundle.putLongArray("items", list);
        // posList holds the deleted row's adapter position and fromContextMenu marks a single-row
        // delete, unlike the album-wide delete in AlbumDetailActivity.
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
        // A count of 1 gives the one-row question; any other count gives the several-rows
        // question.
        bundle.putString("description", getString(deleteCount == 1 ? mDeleteOneText : mDeleteManyText));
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

        // Without a selectable host there is no selection mode or delete state to finish.
        ISelectableActivity selectableActivity = getSelectableActivity();
        if (selectableActivity == null) {
            return;
        }

        if (selectableActivity.isSelectionMode()) {
            // Reaching here in selection mode means the animations that ran belonged to that mode,
            // so it now ends.
            selectableActivity.setSelectMode(0);

            // The grid has no checkbox animation, so leaving selection mode also ends the delete
            // animation and runs the held-back update.
            if (mGrid && selectableActivity instanceof IDeleteAnimation) {
                ((IDeleteAnimation) selectableActivity).setDeleteAnimationState(0);
                ((IDeleteAnimation) selectableActivity).startUpdateForAnimation();
            }
        }

        // State 2: the delete's move animation is over, so the held-back update runs now.
        if (selectableActivity instanceof IDeleteAnimation) {
            IDeleteAnimation deleteAnimation = (IDeleteAnimation) selectableActivity;
            if (deleteAnimation.getDeleteAnimationState() == 2) {
                // Move animations go back to off, their default, before the held-back update runs.
                setAnimateMove(false);
                deleteAnimation.setDeleteAnimationState(0);
                deleteAnimation.startUpdateForAnimation();
            }
        }
    }
}
