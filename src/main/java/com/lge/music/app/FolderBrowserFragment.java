/*
 * Shows the music library's folders either as a grid of folder entries fed by a cursor loader or
 * as a folder tree the user can walk, switches between the two at runtime, and saves the choice in
 * preferences. initLayout builds the RecyclerView for the current mode. Grid mode hands loading to
 * FolderCursorDelegate and a MusicGridLayoutManager. Tree mode asks FolderTreeDelegate to build an
 * adapter in the background and receives it through onPreparedAdapter. Context-menu actions work
 * on the item that was long-pressed: onCreateContextMenu stores its folder id, name or Component
 * in fields, and onContextItemSelected reads them back. Lifecycle callbacks defer, throttle or
 * roll back the loader's content changes while another fragment is in front.
 */
package com.lge.music.app;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.ContentUris;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lge.lgdrm.Drm;
import com.lge.music.R;
import com.lge.music.ad.MusicAdManager;
import com.lge.music.app.multiselection.MultiSelectionListActivity;
import com.lge.music.cloud.CloudMusicUtils;
import com.lge.music.cloudhub.CloudHubManager;
import com.lge.music.config.MusicConfig;
import com.lge.music.data.CursorInfo;
import com.lge.music.phonecert.PhonecertHelper;
import com.lge.music.playback.model.Component;
import com.lge.music.playback.model.TrackInfo;
import com.lge.music.provider.MusicStore;
import com.lge.music.trim.TrimDialogManager;
import com.lge.music.trim.TrimInfo;
import com.lge.music.ui.adapter.common.selectableadapter.CursorRecyclerViewSelectableAdapter;
import com.lge.music.ui.adapter.common.selectableadapter.RecyclerViewSelectableAdapter;
import com.lge.music.ui.adapter.entryscreen.FolderGridAdapter;
import com.lge.music.ui.adapter.entryscreen.IFolderBrowserFragmentInfo;
import com.lge.music.ui.adapter.entryscreen.IGridViewInfo;
import com.lge.music.ui.common.recyclerview.EmptyDecoration;
import com.lge.music.ui.common.recyclerview.GridSpacingItemDecoration;
import com.lge.music.ui.common.recyclerview.IMusicItemAnimator;
import com.lge.music.ui.common.recyclerview.MusicGridLayoutManager;
import com.lge.music.ui.common.recyclerview.MusicLinearLayoutManager;
import com.lge.music.ui.common.recyclerview.RecyclerGridAnimator;
import com.lge.music.ui.common.recyclerview.RecyclerListAnimator;
import com.lge.music.ui.fastscroll.RecyclerFastScroller;
import com.lge.music.ui.pinchview.GridPinchableFragment;
import com.lge.music.ui.pinchview.animation.IFontManager;
import com.lge.music.ui.quickjump.QuickJumpableRecyclerView;
import com.lge.music.ui.selectmode.IDeleteAnimation;
import com.lge.music.ui.selectmode.ISelectableActivity;
import com.lge.music.ui.selectmode.ISelectableAdapter;
import com.lge.music.ui.selectmode.ISelectableFragment;
import com.lge.music.util.AsyncInflateManager;
import com.lge.music.util.CursorUtils;
import com.lge.music.util.DrmUtils;
import com.lge.music.util.ELog;
import com.lge.music.util.LDBUtils;
import com.lge.music.util.MusicServiceHelper;
import com.lge.music.util.MusicUtils;
import com.lge.music.util.PlaylistUtils;
import com.lge.music.util.PreferenceUtils;
import com.lge.music.util.ThemeUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class FolderBrowserFragment extends Fragment implements MusicUtils.Defs,GridPinchableFragment,IFragmentCursorLoader,
	FolderCursorDelegate.OnFolderCursorListener, FolderTreeDelegate.FolderTreeUpdater,IGridViewInfo,
	IFolderBrowserFragmentInfo,RecyclerView.ItemAnimator.ItemAnimatorFinishedListener,
		ISelectableFragment,MusicAdManager.OnAdLoadedListener{

	/**
	 * Starting column count for the grid layout manager; updateGridColumnCount replaces it right
	 * after, based on font scale and orientation.
	 */
	private static final int DEFAULT_SPAN_COUNT = 3;

	/**
	 * Delay in milliseconds before the tree-mode loading view appears. If onPreparedAdapter
	 * arrives sooner it removes the message, so a fast load never shows the indicator.
	 */
	private static final int LOADING_TIME = 500;

	/**
	 * Message code that makes LoadingHandler show the loading view; any other code hides it.
	 */
	private static final int LOADING_MESSAGE = 100;

	/**
	 * Span taken by an ordinary folder cell. Headers and the footer take the whole span count
	 * instead.
	 */
	private static final int GRID_ITEM_SPAN_SIZE = 1;

	private RecyclerFastScroller mFastScroller;

	private RecyclerView mRecyclerView;

	/**
	 * Shared by both modes. Grid mode stores the delegate's cursor adapter, and casts to
	 * FolderGridAdapter are made only when mIsFolderTreeMode is false. Tree mode stores whatever
	 * adapter onPreparedAdapter delivers.
	 */
	private RecyclerViewSelectableAdapter mAdapter;

	/**
	 * A MusicGridLayoutManager in grid mode, which is why the code casts it to GridLayoutManager
	 * there, and a MusicLinearLayoutManager in tree mode.
	 */
	private LinearLayoutManager mLayoutManager;

	/**
	 * Created once per grid-mode layout and removed when switching to tree mode; the null check in
	 * initLayout stops it being added twice.
	 */
	public GridSpacingItemDecoration mGridSpacingItemDecoration;

	private DefaultItemAnimator mItemAnimator;

	/**
	 * After initLayout, only the delegate for the current mode is kept and the other is null.
	 * Several methods treat a non-null mFolderCursorDelegate as meaning grid mode.
	 */
	private FolderCursorDelegate mFolderCursorDelegate;

	private FolderTreeDelegate mFolderTreeDelegate;

	/**
	 * Audio id used by the ringtone, contact-ringtone and detail actions. It is set when a
	 * tree-mode file Component is resolved in deleteItem or onContextItemSelected.
	 */
	private long mSelectedId;

	/**
	 * Static, so all instances of this fragment share it. It holds the cursor's folder id as text
	 * and is parsed with Long.parseLong before songs are queried.
	 */
	private static String mCurrentFolderId;

	/**
	 * Read from preferences in onCreate and written back in changeViewMode.
	 */
	private boolean mIsFolderTreeMode;

	/**
	 * Tree-mode node picked for a context menu or a delete. When isFile() is true it is cast to
	 * TrackInfo.
	 */
	private Component mCurrentComponent;

	private String mCurrentFolderName;

	private TrimDialogManager mTrimDialogManager;

	private View mLoadingView;

	/**
	 * Set when a storage change is reported in tree mode (updateCursorLoaderThrottleTime) and
	 * cleared by the background rebuild in restartCursorLoader; exposed through isAddedStorage.
	 */
	private boolean mIsAddedStorage;

	/**
	 * Adapter position of the long-pressed item; the delete popup receives it as posList.
	 */
	private int mSelectedPosition;

	/**
	 * Gives the list focus after a delay, for hardware-keypad use. onPause removes pending
	 * messages, and an IllegalStateException is logged instead of propagating.
	 */
	private Handler mListFocusHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				if (mRecyclerView != null)
					mRecyclerView.requestFocus();
			} catch (IllegalStateException e) {
				ELog.w(e.toString());
			}
		}
	};

	/**
	 * Handles message 0, which onStart posts after taking a pending content change from the
	 * loader. When it runs, rollbackContentChanged marks the change as pending again, so a later
	 * start of the loader still sees it.
	 */
	private Handler mLoaderUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ELog.v("mLoaderRollbackHandler.handleMessage() msg.what = " + msg.what);
			try {
				if (msg.what == 0) {

					Loader<Cursor> loader = getLoader();
					if (loader == null) {
						ELog.w("loader is null.");
						return;
					}

					loader.rollbackContentChanged();
				}
			} catch (Exception e) {
				ELog.e(e.toString());
			}
		}
	};

	/**
	 * One listener instance, installed by both the grid and the tree setup.
	 */
	private FolderScrollChangeListener mFolderScrollChangeListener = new FolderScrollChangeListener();

	private LoadingHandler mLoadingHandler = new LoadingHandler();

	@Override
	public void onAttach(Activity activity) {
		// If the fragment is attached again while a grid adapter from an earlier view survives,
		// the adapter's cursor is detached and the adapter dropped. Otherwise onActivityCreated
		// would see mAdapter and skip initLayout.
		ELog.i("mIsFolderTreeMode = " + mIsFolderTreeMode);

		if (!mIsFolderTreeMode && mAdapter != null) {
			ELog.d("onDestroy was not called. mAdapter is clear.");

			try {
				((CursorRecyclerViewSelectableAdapter) mAdapter).swapCursor(null);
			} catch (Exception e) {
				ELog.e(e.toString());
			}

			mAdapter = null;
		}

		super.onAttach(activity);

	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ELog.i();

		// The mode has to be known before onActivityCreated calls initLayout.
		mIsFolderTreeMode = PreferenceUtils.loadFolderTreeMode(getContext());
		ELog.d("mIsFolderTreeMode = " + mIsFolderTreeMode);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ELog.i();

		// Uses a view inflated ahead of time by AsyncInflateManager when one is ready, otherwise
		// inflates now. Either way the root must contain list_recyclerview, the fast scroller and
		// loading_layout, which initLayout looks up.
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

		// A surviving adapter means the list is already built; running initLayout again would
		// create a second delegate and start its loader again.
		if (mAdapter != null) {
			ELog.d("List was created already.");
			return;
		}

		initLayout();

		if (mRecyclerView != null) {
			// Added only here and not in initLayout, so repeated mode switches do not stack
			// several EmptyDecorations.
			mRecyclerView.addItemDecoration(new EmptyDecoration(getActivity()));
		}

	}

	/**
	 * Builds the list for the current mode after tearing down the other mode's delegate, so
	 * changeViewMode can call it again on the same RecyclerView. It needs getView() to be
	 * non-null.
	 */
	public void initLayout() {
		ELog.i("mIsFolderTreeMode = " + mIsFolderTreeMode);

		setHasOptionsMenu(true);

		mRecyclerView = (RecyclerView) getView().findViewById(R.id.list_recyclerview);

		mFastScroller = (RecyclerFastScroller) getView().findViewById(R.id.recycler_view_fast_scroller);

		mLoadingView = getView().findViewById(R.id.loading_layout);

		if (!mIsFolderTreeMode) {

			// Switching from tree mode to grid mode: the tree delegate's receiver and resources
			// are released first.
			if (mFolderTreeDelegate != null) {
				mFolderTreeDelegate.unregisterClearCachedDataReceiver();
				mFolderTreeDelegate.release();
				mFolderTreeDelegate = null;
			}

			mFolderCursorDelegate = new FolderCursorDelegate(getActivity(), getView(), this);

			mAdapter = mFolderCursorDelegate.createAdapter(this);
			// The footer is enabled before hasFooter() is read below; both the layout manager and
			// the span lookup depend on it.
			mAdapter.setFooter(true);

			mRecyclerView.setAdapter(mAdapter);
			mRecyclerView.setOnScrollChangeListener(mFolderScrollChangeListener);
			mRecyclerView.setVerticalScrollBarEnabled(true);

			int headerViewCount = mAdapter.getHeaderViewCount();
			int footerViewCount = (mAdapter.hasFooter()) ? 1 : 0;

			mLayoutManager = new MusicGridLayoutManager(getActivity(), DEFAULT_SPAN_COUNT, headerViewCount, footerViewCount);

			((GridLayoutManager)mLayoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					// Headers and the last position, when it is the footer, stretch across every
					// column. For example, if getItemCount() returns 21 with a footer and there
					// are 3 columns, position 20 spans 3 and ordinary cells span 1.
					if (((FolderGridAdapter)mAdapter).isHeaderPosition(position)) {
						return ((GridLayoutManager) mLayoutManager).getSpanCount();
					}
					if (mAdapter.hasFooter() && (position == mAdapter.getItemCount() - 1)) {
						return ((GridLayoutManager) mLayoutManager).getSpanCount();
					}
					return GRID_ITEM_SPAN_SIZE;
				}
			});

			mRecyclerView.setLayoutManager(mLayoutManager);
			mFastScroller.attachRecyclerView(mRecyclerView);

			// Built from the current span count; updateGridColumnCount later keeps its column
			// count in sync.
			if (mGridSpacingItemDecoration == null) {
				int spacing = getResources().getDimensionPixelSize(R.dimen.grid_item_margin);
				int spanCount = ((GridLayoutManager) mLayoutManager).getSpanCount();
				mGridSpacingItemDecoration = new GridSpacingItemDecoration(getActivity(), mAdapter, spacing, spanCount);
				mRecyclerView.addItemDecoration(mGridSpacingItemDecoration);
			}

			// Move animations start disabled; setAnimateMove turns them on or off later.
			mItemAnimator = new RecyclerGridAnimator(this);
			((IMusicItemAnimator)mItemAnimator).setAnimateMove(false);
			mRecyclerView.setItemAnimator(mItemAnimator);

			// The loader starts only after the adapter, layout manager and decorations exist, so
			// the first cursor arrives in a fully set-up list.
			mFolderCursorDelegate.initLoader();

			// Replaces DEFAULT_SPAN_COUNT with the count for the current font scale and
			// orientation.
			updateGridColumnCount();
			LDBUtils.sendLog(getActivity(), "FolderViewMode", "AllFolderMode");
		} else {

			if (mFolderCursorDelegate != null) {
				// Switching from grid mode to tree mode: the spacing decoration is removed and
				// nulled so a later switch back creates it again. The adapter is detached so old
				// folder cells do not show while the tree loads.
				mRecyclerView.removeItemDecoration(mGridSpacingItemDecoration);
				mGridSpacingItemDecoration = null;
				mFolderCursorDelegate.unregisterClearCachedDataReceiver();
				mFolderCursorDelegate.release();
				mFolderCursorDelegate = null;
				mRecyclerView.setAdapter(null);
			}

			// Restarts the delayed loading indicator; onPreparedAdapter cancels it if the adapter
			// is ready within LOADING_TIME.
			mLoadingHandler.removeMessages(LOADING_MESSAGE);
			mLoadingHandler.sendEmptyMessageDelayed(LOADING_MESSAGE, LOADING_TIME);

			mFolderTreeDelegate = new FolderTreeDelegate(getActivity(),
					getView());
			// The tree adapter is built in the background and arrives in onPreparedAdapter.
			mFolderTreeDelegate.createAsyncAdapter(this);
			LDBUtils.sendLog(getActivity(), "FolderViewMode", "FolderTreeMode");
		}

	}

	public void onStart() {
		ELog.d();

		// While another fragment is in front, a pending content change is taken before
		// super.onStart starts the loader. One second later mLoaderUpdateHandler rolls it back to
		// pending, and onStop does the same at once if that message has not run yet.
		if (!isCurrentFragment()) {
			Loader<Cursor> loader = getLoader();
			if (loader != null) {
				boolean isContentChanged = loader.takeContentChanged();
				ELog.d("isContentChanged = " + isContentChanged);

				if(isContentChanged) {
					mLoaderUpdateHandler.removeMessages(0);
					mLoaderUpdateHandler.sendEmptyMessageDelayed(0, 1000);
				}
			}
		}

		super.onStart();

		// Paired with setExitTasksEarly(true) in onStop.
		if (mFolderCursorDelegate != null) {
			mFolderCursorDelegate.setExitTasksEarly(false);
		}

	}

	public void onResume() {
		ELog.i("mIsFolderTreeMode = " + mIsFolderTreeMode);
		super.onResume();

		// Grid mode only: the now-playing animation is stopped before it is started, so it never
		// runs twice.
		if (mAdapter != null && MusicServiceHelper.isPlaying()) {
			if (!mIsFolderTreeMode) {
				((FolderGridAdapter) mAdapter).stopNowPlayingAnim();
				((FolderGridAdapter) mAdapter).startNowPlayingAnim();
			}
		}

		// With a hardware keypad, and with nothing focused or only a ListView focused, focus moves
		// to this list after one second, but only when this fragment is in front.
		if (MusicUtils.isHWKeypadMode(getActivity())
				&& ((getActivity().getCurrentFocus() == null) || (getActivity().getCurrentFocus() instanceof ListView))) {
			if (((MusicBrowserActivity) getActivity()).getCurrentFragment() instanceof FolderBrowserFragment) {
				mListFocusHandler.sendEmptyMessageDelayed(0, 1000);
			}
		}

		if (MusicConfig.SUPPORT_INAPPAD && (MusicAdManager.getInstance() != null)) {
			// The same key, 69, is used to unregister in onDestroyView.
			MusicAdManager.getInstance().refreshAd(getActivity(), 69, this);
		}
		((IFontManager) getActivity()).onFragmentLoadComplete();

		ELog.i("onResume Finished()");
	}

	public void onPause() {
		ELog.i();
		// Drops a pending focus request so it cannot fire while paused.
		mListFocusHandler.removeMessages(0);
		if (mFolderCursorDelegate != null)
			mFolderCursorDelegate.removeActionBarHandlerMessage();
		if (mTrimDialogManager != null) {
			mTrimDialogManager.pauseTrimPlayer();
		}
		super.onPause();
	}

	public void onStop() {
		ELog.i("mIsFolderTreeMode = " + mIsFolderTreeMode);

		super.onStop();

		// The delegate stops its work early while stopped; onStart clears the flag again.
		if (mFolderCursorDelegate != null) {
			mFolderCursorDelegate.setExitTasksEarly(true);
		}

		if (mAdapter != null && !mIsFolderTreeMode) {
			((FolderGridAdapter)mAdapter).stopNowPlayingAnim();
		}

		// If the delayed rollback posted by onStart has not run yet, it runs here, so the content
		// change taken in onStart is still pending after the stop.
		if (mLoaderUpdateHandler.hasMessages(0)) {
			mLoaderUpdateHandler.removeMessages(0);

			Loader<Cursor> loader = getLoader();

			if (loader != null) {
				loader.rollbackContentChanged();
			}
		}
	}

	@Override
	public void onDestroyView() {
		ELog.i();

		MusicUtils.dismissAllPopup();

		getLoaderManager().destroyLoader(5);

		if (MusicConfig.SUPPORT_INAPPAD && (MusicAdManager.getInstance() != null)) {
			// Matches the key registered by refreshAd in onResume.
			MusicAdManager.getInstance().unRegisterAdLoadedListener(69);
		}

		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ELog.i();

		// Closes a trim dialog left open by a ringtone action.
		if (mTrimDialogManager != null) {
			mTrimDialogManager.dismissDialog();
			mTrimDialogManager = null;
		}

		// Each delegate that still exists unregisters its cache-clearing receiver and releases its
		// resources.
		if (mFolderCursorDelegate != null) {
			mFolderCursorDelegate.unregisterClearCachedDataReceiver();
			mFolderCursorDelegate.release();
		}

		if (mFolderTreeDelegate != null) {
			mFolderTreeDelegate.unregisterClearCachedDataReceiver();
			mFolderTreeDelegate.release();
		}

	}

	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		ELog.d();

		// The menu is built only while attached and while the browser activity reports this
		// fragment as its current one.
		if (!isAdded()) {
			ELog.w("Fragment is not added to its activity.");
			return;
		} else {
			if (!(((MusicBrowserActivity) getActivity()).getCurrentFragment() instanceof FolderBrowserFragment)) {
				ELog.w("Fragment is not FolderBrowserFragment.");
				return;
			}
		}

		// The menu is rebuilt from scratch. The early returns below leave it empty while the grid
		// loader is still running and while selection mode is active; onLoadFinished invalidates
		// the menu again once loading is done.
		menu.clear();

		if (mFolderCursorDelegate != null) {
			boolean mLoaderFinish = mFolderCursorDelegate.isLoaderFinished();
			ELog.d("isLoaderFinished : " + mLoaderFinish);

			if (!mLoaderFinish) {
				return;
			}
		}

		if (getSelectableActivity() != null && getSelectableActivity().isSelectionMode()) {
			return;
		}
		// The carrier cloud-client item is added only when that package is installed and its
		// enabled state is default or enabled.
		if (MusicConfig.CARRIER == 5000 && MusicUtils.isInstallVerizonClient(getActivity())) {
			PackageManager p = getActivity().getPackageManager();
			int vzwCloudEnabledSetting = p
					.getApplicationEnabledSetting("com.vcast.mediamanager");
			if ((vzwCloudEnabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT)
					|| (vzwCloudEnabledSetting == PackageManager.COMPONENT_ENABLED_STATE_ENABLED)) {
				menu.add(Menu.FIRST, 67, Menu.NONE,
						MusicUtils.getVerizonClientName(getActivity()));
			}
		}

		int themeColor = ThemeUtils.getMenuIconColor(getActivity());

		// Search icon tinted with the theme's menu icon colour and always shown as an action.
		Drawable quick_search = getActivity().getDrawable(R.drawable.ic_t_search);

		quick_search.setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);

		boolean isInMultiWindowMode = getActivity().isInMultiWindowMode();
		boolean isInDesktopMode = MusicUtils.isRunningOnDesktopDisplay(getActivity());

		boolean isBoomBoxShowSupported = PhonecertHelper.isBoomBoxShowSupported(getActivity());
		boolean isBeatLightSupported = PhonecertHelper.isBeatLightSupported(getActivity());

		ELog.d("isInMultiWindowMode = " + isInMultiWindowMode);
		ELog.d("isInDesktopMode = " + isInDesktopMode);
		ELog.d("isBoomBoxShowSupported = " + isBoomBoxShowSupported);
		ELog.d("isBeatLightSupported = " + isBeatLightSupported);

		// The audio-effect item takes precedence, so at most one of the effect and Hi-Fi items is
		// added.
		if (MusicConfig.SUPPORT_GLOBAL_AUDIO_EFFECT) {
			Drawable globalaudioeffect = getActivity().getDrawable(R.drawable.ic_menu_other_effect);

			globalaudioeffect.mutate().setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
			menu.add(Menu.FIRST, 80, Menu.NONE,
					R.string.sound_quality_effect_title).setIcon(globalaudioeffect)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		} else if (MusicConfig.SUPPORT_HIFI_MODE) {
			//Hi-Fi support
			Drawable hifimode = getActivity().getDrawable(R.drawable.ic_t_hifi);
			hifimode.setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);

			int labelId = R.string.hifi_mode_NORMAL;
			// The Hi-Fi label depends on the DAC configuration flag.
			if (MusicConfig.IS_QUAD_DAC) {
				labelId = R.string.hifi_quad_mode_NORMAL;
			}

			menu.add(Menu.FIRST, 78, Menu.NONE, labelId).setIcon(hifimode)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

		}
		menu.add(Menu.FIRST, 19, Menu.NONE, R.string.search_title).setIcon(quick_search)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		if (MusicConfig.CARRIER == 2000) {
			MusicUtils.addOnlineStoreMenu(getActivity(), menu, Menu.FIRST, 30,
					MenuItem.SHOW_AS_ACTION_NEVER);
		}

		if (MusicUtils.isHWKeypadMode(getActivity())) {
			// In keypad mode a second search entry is added with the same id 19, without an icon.
			menu.add(Menu.FIRST, 19, Menu.NONE, R.string.search_title);
		}
		// Select and View type sit in group Menu.NONE, which onPrepareOptionsMenu hides when the
		// list is empty; the other items use Menu.FIRST and stay visible.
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

		menu.add(Menu.NONE, 35, Menu.NONE, getString(R.string.view_type));

		menu.add(Menu.FIRST, 16, Menu.NONE, R.string.sp_Settings_NORMAL);

		if (MusicUtils.isHelpMenuVisible(getActivity())) {
			menu.add(Menu.FIRST, 62, Menu.NONE, R.string.sp_help);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	public void onPrepareOptionsMenu(Menu menu) {
		if (!isAdded()) {
			ELog.w("Fragment is not added to its activity.");
			return;
		} else {
			if (!(((MusicBrowserActivity) getActivity()).getCurrentFragment() instanceof FolderBrowserFragment)) {
				ELog.w("Fragment is not FolderBrowserFragment.");
				return;
			}
		}

		// Same early exit as onCreateOptionsMenu while the grid loader has not finished.
		if (mFolderCursorDelegate != null) {
			boolean mLoaderFinish = mFolderCursorDelegate.isLoaderFinished();
			if (!mLoaderFinish) {
				ELog.d("mLoaderFinish : " + mLoaderFinish);
				return;
			}
		}
		MusicUtils.setPartyShuffleMenuIcon(menu);

		// Only group Menu.NONE changes visibility, driven by whether the current mode's data is
		// empty.
		if (mIsFolderTreeMode) {
			if (mFolderTreeDelegate != null) {
				boolean isEmptyItem = mFolderTreeDelegate.isEmptyItem();
				ELog.d("isEmptyItem = " + isEmptyItem);

				if (isEmptyItem) {
					menu.setGroupVisible(Menu.NONE, false);
				} else {
					menu.setGroupVisible(Menu.NONE, true);
				}
			}

		} else {
			if (mFolderCursorDelegate != null) {
				boolean isEmptyItem = mFolderCursorDelegate.isEmptyItem();
				ELog.d("isEmptyItem = " + isEmptyItem);

				if (isEmptyItem) {
					menu.setGroupVisible(Menu.NONE, false);
				} else {
					menu.setGroupVisible(Menu.NONE, true);
				}
			}

		}
		super.onPrepareOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		if (!isAdded()) {
			ELog.w("Fragment is not added to its activity.");
			return super.onOptionsItemSelected(item);
		} else {
			if (!(((MusicBrowserActivity) getActivity()).getCurrentFragment() instanceof FolderBrowserFragment)) {
				return super.onOptionsItemSelected(item);
			}
		}

		Cursor c;
		Intent intent;
		// Ids not matched below go to the superclass; ids 8, 19, 21, 22 and 23 break out and
		// return true.
		switch (item.getItemId()) {
			case 8:
				MusicServiceHelper.togglePartyShuffle();
				break;

			case 9:
				// Shuffle-all queries every row flagged is_music=1, ordered by title_key, starts
				// playback at index 0 with shuffle on, then closes the cursor.
				c = MusicUtils.query(getActivity(), MusicStore.Audio.Media.EXTERNAL_CONTENT_URI,
						CursorUtils.MUSIC_DB_PROJECTION, "is_music=1", null,
						"title_key");
				if (c != null) {
					MusicServiceHelper.playAll(getActivity(), c, 0, 900, true/* shuffle */);
					c.close();
				}
				return true;

			case 30:
				LDBUtils.sendLog(getActivity(), "Music_OverflowMenu", "MP3Ringtone");
				MusicUtils.startOnlineStore(getActivity());
				return true;

			case 20:
				// Play-all takes its cursor from MusicUtils and closes it after handing it to the
				// service.
				Cursor allcursor = MusicUtils.getPlayAllCursor(getActivity());
				if (allcursor != null) {
					MusicServiceHelper.playAll(getActivity(), allcursor, 0, 900);
					allcursor.close();
				}
				return true;

			case 31:
				MusicUtils.startVZWShop(getActivity());

				return true;

			case 71:
			case 61:
				// Opens the multi-selection screen with list type 5 and the chosen menu id as the
				// action type.
				intent = new Intent();
				intent.setClass(getActivity(), MultiSelectionListActivity.class);
				intent.putExtra("listType", 5);
				intent.putExtra("actionType", item.getItemId());
				startActivity(intent);
				return true;

			case 19:
			case 21:
			case 22:
			case 23:
				break;

			case 16:
				LDBUtils.sendLog(getActivity(), "Music_OverflowMenu", "Settings");
				intent = new Intent();
				intent.setClass(getActivity(), SettingListActivity.class);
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
		return true;
	}

	@Override
	public void setAnimateMove(boolean isAnimate) {
		ELog.d("isAnimate = " + isAnimate);

		// Does nothing until initLayout or onPreparedAdapter has created an animator.
		if (mItemAnimator != null) {
			((IMusicItemAnimator)mItemAnimator).setAnimateMove(isAnimate);
		}
	}

	/**
	 * Builds and shows the delete popup for an adapter position. Grid mode collects every song in
	 * the folder. Tree mode collects one track or every audio id under a folder node. A lookup
	 * failure or an empty folder node returns without a popup.
	 */
	public void deleteItem(int position) {
		ELog.d("position = " + position);

		long[] audioIdlist;
		if (!mIsFolderTreeMode) {
			try {
				// Also overwrites the folder id and name that the context-menu path reads.
				mCurrentFolderId = mFolderCursorDelegate.getFolderId(position);

				mCurrentFolderName =  mFolderCursorDelegate.getFolderName(position);

			} catch (Exception e) {
				ELog.e(e.toString());
				return;
			}

			// The folder id text is parsed to a long to list the folder's songs.
			audioIdlist = MusicUtils.getSongListForFolder(getActivity(), Long.parseLong(mCurrentFolderId));
		} else {

			try {
				mCurrentComponent = mFolderTreeDelegate.getComponent(position);

				if (mCurrentComponent == null) {
					ELog.w("mCurrentComponent is null.");
					return;
				}

				boolean isFile = mCurrentComponent.isFile();
				ELog.d("isFile = " + isFile);

				if (isFile) {
					audioIdlist = new long[1];
					mSelectedId = ((TrackInfo) mCurrentComponent).getAudioId();
					audioIdlist[0] = mSelectedId;

				} else {
					ArrayList<Long> arr_song_list = mCurrentComponent.getAllAudioIds();
					int audioIdListSize = arr_song_list.size();
					// A folder node with no audio gets no popup.
					if (audioIdListSize <= 0) {
						ELog.w("audioIdListSize is 0.");
						return;
					}

					// Copies the boxed list into a primitive array for the Bundle; for example [7,
					// 9, 12] becomes long[]{7, 9, 12}.
					audioIdlist = new long[audioIdListSize];

					int tempIndex = 0;
					for (Iterator<Long> iter = arr_song_list.iterator(); iter.hasNext(); ) {
						audioIdlist[tempIndex] = iter.next();
						tempIndex++;
					}

				}

			} catch (Exception e) {
				ELog.e(e.toString());
				return;
			}

		}

		String description = getResources().getString(R.string.sp_Delete_this_folder_NORMAL);


		Bundle b = new Bundle();

		// Keys read by createDeletePopup. showtoast is false here and true on the context-menu
		// delete path.
		b.putString("description", description);
		b.putLongArray("items", audioIdlist);
		b.putIntArray("posList", new int[]{position});
		b.putBoolean("fromContextMenu", true);
		b.putBoolean("showtoast", false);

		Intent intent = new Intent();

		intent.putExtras(b);

		MusicUtils.createDeletePopup(getActivity(), intent, R.string.delete_item);
	}

	@Override
	public void onLoadFinished(CursorInfo cursorInfo, int loaderId) {
		ELog.d();

		// Ignored after detach. Otherwise the options menu is rebuilt, since it was left empty
		// while loading, and the activity is told the data has arrived.
		if (!isAdded()) {
			ELog.w("Fragment is not added to its activity.");
			return;
		}

		getActivity().invalidateOptionsMenu();
		((OnFragmentStatusListener) getActivity()).onDataLoadFinished();
	}
	@Override
	public void onCreateContextMenu(final ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		ELog.i();

		// The info comes from QuickJumpableRecyclerView, filled in through setContextMenuInfo.
		QuickJumpableRecyclerView.RecyclerViewContextMenuInfo info = (QuickJumpableRecyclerView.RecyclerViewContextMenuInfo) menuInfo;

		if (info == null) {
			ELog.w("menuInfo is null.");
			return;
		}

		// Kept for the posList of a later delete.
		mSelectedPosition = info.position;

		// Grid mode: the folder id and name are stored for onContextItemSelected, and the header
		// falls back to the literal "folder" when the name is null.
		if (mFolderCursorDelegate != null) {
			mCurrentFolderId = mFolderCursorDelegate.getFolderId(mSelectedPosition);

			mCurrentFolderName = mFolderCursorDelegate.getFolderName(mSelectedPosition);

			menu.add(0, 630, 0, R.string.add_to_playlist);
			menu.add(0, 601, 0, R.string.delete_item);

			if (mCurrentFolderName != null) {
				menu.setHeaderTitle(mCurrentFolderName);
			} else {
				menu.setHeaderTitle("folder");
			}
		} else {
			// Tree mode: the node is stored so onContextItemSelected can build its id list.
			mCurrentComponent = mFolderTreeDelegate.getComponent(mSelectedPosition);

			if (mCurrentComponent == null) {
				ELog.w("mCurrentComponent is null.");
				return;
			}

			if (mCurrentComponent.isFile()) {

				if (Drm.LGDRM) {
					String sPath = mCurrentComponent.getAbsolutePath();
					ELog.d("absolutePath = " + sPath);

					// The buy-content item is added only when DrmUtils.playProcess returns 7 for
					// the file's path.
					if (DrmUtils.playProcess(sPath, getActivity()) == 7) {

						menu.add(0, 109, 0, R.string.sp_buy_drm_contents_SHORT);

					}
				}

				menu.add(0, 630, 0, R.string.add_to_playlist);
				menu.add(0, 601, 0, R.string.delete_item);

				// Ringtone items: one for the player configuration checked first, a phone and a
				// caller item on non-tablet UIs, none on tablets.
				if (MusicConfig.is070Player()) {
					menu.add(0, 663, 0, R.string.sp_set_as_ringtone_NORMAL);
				} else if (!MusicConfig.TABLET_UI) {
					menu.add(0, 663, 0, R.string.ringtone_title);
					menu.add(0, 664, 0, R.string.sp_caller_ringtones_NORMAL);
				}

				menu.add(0, 662, 0, R.string.detail_menu);
			} else {
				menu.add(0, 630, 0, R.string.add_to_playlist);
				menu.add(0, 601, 0, R.string.delete_item);
			}
			String editedPath = mCurrentComponent.getEditedPath();
			ELog.d("editedPath = " + editedPath);

			// Tree-mode headers show the node's edited path.
			menu.setHeaderTitle(editedPath);

		}

	}
	public void onConfigurationChanged(Configuration newConfig) {
		ELog.d();

		if (mLayoutManager == null) {
			ELog.w("mLayoutManager is null.");
			super.onConfigurationChanged(newConfig);
			return;
		}

		// Remembers the first fully visible position, reattaches the adapter so every item binds
		// again under the new configuration, recomputes the columns, then scrolls back. For
		// example, item 12 seen in a 3-column portrait grid stays in view in the 5-column
		// landscape grid.
		int lastPosition = mLayoutManager.findFirstCompletelyVisibleItemPosition();

		ELog.d("lastPosition = " + lastPosition);

		mRecyclerView.setAdapter(mAdapter);
		updateGridColumnCount();

		if (mAdapter != null) {
			mLayoutManager.scrollToPosition(lastPosition);
		} else {
			ELog.d("mAdapter is null");
		}
		super.onConfigurationChanged(newConfig);
	}

	public boolean onContextItemSelected(MenuItem item) {
		ELog.i("item.getItemId() = " + item.getItemId());

		if (!isAdded()) {
			ELog.w("Fragment is not added to its activity.");
			return false;
		} else {
			if (!(((MusicBrowserActivity) getActivity()).getCurrentFragment() instanceof FolderBrowserFragment)) {
				ELog.w("currentFragment is not FolderBrowserFragment.");
				return  false;
			}
		}

		// Builds the audio id list for the item stored by onCreateContextMenu, then dispatches on
		// the chosen id.
		long[] audioIdlist;
		if (mFolderCursorDelegate != null) {

			Uri folderUri = MusicStore.Audio.Folders.EXTERNAL_CONTENT_URI;

			// The folder may have disappeared since the long-press; an invalid id consumes the
			// event with no action.
			boolean isValidId = MusicUtils.checkValidId(getActivity(),folderUri,Long.parseLong(mCurrentFolderId));
			ELog.d("isValidId = "+isValidId);

			if (!isValidId) {
				return true;
			}

			audioIdlist = MusicUtils.getSongListForFolder(getActivity(), Long.parseLong(mCurrentFolderId));

		} else {
			// Tree path, as in deleteItem: one id for a file, every id under a folder node, and
			// nothing at all for an empty node.
			if (mCurrentComponent.isFile()) {
				audioIdlist = new long[1];
				mSelectedId = ((TrackInfo) mCurrentComponent).getAudioId();
				audioIdlist[0] = mSelectedId;
			} else {
				ArrayList<Long> arr_song_list = mCurrentComponent.getAllAudioIds();
				int audioIdListSize = arr_song_list.size();
				if (audioIdListSize <= 0) {
					ELog.w("audioIdListSize is 0.");
					return true;
				}
				audioIdlist = new long[audioIdListSize];

				int tempIndex = 0;
				for (Iterator<Long> iter = arr_song_list.iterator(); iter.hasNext(); ) {
					audioIdlist[tempIndex] = iter.next();
					tempIndex++;
				}

			}
		}

		ELog.d("audioIdList.length = " + audioIdlist.length);

		switch (item.getItemId()) {
			// Phone ringtone. When trimming is supported and the track is available as a ringtone,
			// a trim dialog opens; otherwise a SIM chooser or a direct set is used. It relies on
			// mSelectedId and on mCurrentComponent being a TrackInfo, which is how tree-mode file
			// menus are built.
			case 663:
				LDBUtils.sendLog(getActivity(), "Music_ContextMenu", "PhoneRingtone");

				// Set the system setting to make this the current device ringtone
				Context applicationContext = getActivity().getApplicationContext();
				if (MusicUtils.isTrimSupported(applicationContext)) {
					ELog.d("isTrimSupported = true");

					boolean isAvailable = MusicUtils.isRingtoneAvailable(getActivity(), mSelectedId);

					if (isAvailable) {
						ELog.d("Ringtone is available");
						String title = ((TrackInfo) mCurrentComponent).getTitle();
						String artistName = MusicUtils.getArtistNameByAudioId(getActivity(), mSelectedId);

						TrimInfo trimInfo = new TrimInfo(mSelectedId, title, artistName);
						mTrimDialogManager = new TrimDialogManager(getActivity(), trimInfo, false);

						mTrimDialogManager.showTrimDialog();
					}
				} else {
					ELog.d("isTrimSupported = false");

					if (MusicUtils.isMultiSIMEnabled(applicationContext)) {
						MusicUtils.ringtoneSimDialog(getActivity(),
								mSelectedId, false /* isCallerRingtones */, null);
					} else {
						MusicUtils.setRingtone(getActivity(), mSelectedId, 40);
					}
				}
				return true;

			case 664:
				// Caller ringtone. Without WRITE_CONTACTS, permission is requested with code 76825
				// and nothing else happens on this tap. With it, setCallerRingTone is started with
				// code 66, and onActivityResult handles its result.
				LDBUtils.sendLog(getActivity(), "Music_ContextMenu", "CallerRingtones");

				if (MusicUtils.isTrimSupported(getActivity())) {
					ELog.d("isTrimSupported = true");
					boolean isAvailable = MusicUtils.isRingtoneAvailable(getActivity(), mSelectedId);

					if (isAvailable) {
						ELog.d("Ringtone is available");
						String title = ((TrackInfo) mCurrentComponent).getTitle();
						String artistName = MusicUtils.getArtistNameByAudioId(
								getActivity(), mSelectedId);

						TrimInfo trimInfo = new TrimInfo(mSelectedId, title, artistName);
						mTrimDialogManager = new TrimDialogManager(
								getActivity(), trimInfo, true);
						mTrimDialogManager.showTrimDialog();
					}
				} else {
					ELog.d("isTrimSupported = false");
					if (getActivity().checkSelfPermission(Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
						getActivity().requestPermissions(new String[]{Manifest.permission.WRITE_CONTACTS}, 76825);
					} else {
						MusicUtils.setCallerRingTone(getActivity(), 66);
					}
				}
				return true;

			case 630:
				LDBUtils.sendLog(getActivity(), "Music_ContextMenu", "AddToPlaylist");
				PlaylistUtils.showPlaylistDialog(getActivity(), audioIdlist, 4);

				return true;

			case 612:
				PlaylistUtils.addToCurrentPlaylist(getActivity(), audioIdlist);
				return true;

			case 604:
				// The new-playlist screen receives the ids as songList; onActivityResult for 604
				// reads them back from the result intent.
				Intent intent = new Intent();
				intent.setClass(getActivity(), CreatePlaylist.class);
				intent.putExtra("songList", audioIdlist);
				startActivityForResult(intent, 604);
				return true;

			case 603:
				// Target playlist id taken from the menu item's intent, 0 when absent.
				long playlist = item.getIntent().getLongExtra("playlist", 0);

				PlaylistUtils.addingItems(getActivity(), audioIdlist, playlist);

				return true;

			case 605:
				MusicServiceHelper.playAll(getActivity(), audioIdlist, 0,
						900);
				return true;

			case 606:
				MusicUtils.createSharePopup(getActivity(), audioIdlist);
				return true;

			case 601:
				LDBUtils.sendLog(getActivity(), "Music_ContextMenu", "Delete");

				String description;
				// Song wording is used only for a tree-mode file; folders in either mode get
				// folder wording.
				if (mIsFolderTreeMode) {
					description = mCurrentComponent.isFile() ? getString(R.string.sp_Delete_this_song_NORMAL) : getString(R.string.sp_Delete_this_folder_NORMAL);
				} else {
					description = getString(R.string.sp_Delete_this_folder_NORMAL);
				}

				Bundle b = new Bundle();
				b.putString("description", description);
				b.putLongArray("items", audioIdlist);
				b.putIntArray("posList", new int[]{mSelectedPosition});
				b.putBoolean("fromContextMenu", true);
				b.putBoolean("showtoast", true);
				intent = new Intent();
				intent.putExtras(b);

				MusicUtils.createDeletePopup(getActivity(), intent, R.string.delete_item);

				return true;

			case 660:
				// Uploads the songs' paths only when CLOUD_TYPE is 1 and the network check passes.
				if (MusicConfig.CLOUD_TYPE == 1) {
					if (CloudMusicUtils.isNetworkConnect(getActivity(), true)) {
						CloudMusicUtils.uploadToUplusBox(getActivity(),
								CloudMusicUtils.getListSongPath(getActivity(),
										audioIdlist));
					}
				}
				return true;
			case 661:
				if (!CloudMusicUtils.isNetworkConnect(getActivity(), true)) {
					return true;
				}
				// Keeps only non-DRM songs; a null result skips the upload.
				audioIdlist = MusicUtils.makeNonDrmList(getActivity(),
						audioIdlist, 14);

				if (audioIdlist != null) {
					CloudHubManager.requestUpload(getActivity(), audioIdlist);
				}
				return true;
			case 629:
				PlaylistUtils.addToFavoritePlaylist(getActivity(), audioIdlist);
				return true;

			case 662:
				LDBUtils.sendLog(getActivity(), "Music_ContextMenu", "Details");
				MusicUtils.displayDetailInfo(getActivity(), mSelectedId);
				return true;

			default:
				return super.onContextItemSelected(item);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// 604: the new playlist's id is the last path segment of the returned uri, for example 42
		// from a uri ending in /42, and the song list comes back in the same intent.
		switch (requestCode) {
			case 604:
				if (resultCode == android.app.Activity.RESULT_OK) {
					if (intent != null) {
						Uri uri = intent.getData();
						if (uri != null) {
							long[] list = intent.getLongArrayExtra("songList");

							PlaylistUtils.addingItemsNewPlaylist(getActivity(),
									list, Long.parseLong(uri.getLastPathSegment()));
						}
					}
				}
				break;

			// 66: the contact id is parsed from the returned uri. The trim uri is passed only when
			// trimming is supported and a trim dialog manager exists, otherwise null. Any
			// exception is printed and ignored.
			case 66:
				ELog.d("resultCode = " + resultCode);
				if (resultCode == android.app.Activity.RESULT_OK) {
					try {
						long selected_contactId = ContentUris.parseId(intent.getData());
						if (MusicUtils.isTrimSupported(getActivity()
								.getApplicationContext()) && mTrimDialogManager != null) {
							MusicUtils.setContactRingtone(getActivity(), mSelectedId,
									selected_contactId, mTrimDialogManager.getTrimUri());
						} else {
							MusicUtils.setContactRingtone(getActivity(), mSelectedId,
									selected_contactId, null);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;

		}
	}

	public void invalidateFragment() {
		ELog.d();

		if (mAdapter != null) {
			// Rebinds all items and lets the fast scroller recompute its bottom margin.
			mAdapter.notifyDataSetChanged();
			mFastScroller.resizeBottomMargin();
		}
	}

	public ViewGroup getRootView() {
		return getView() != null? (RelativeLayout) getView().findViewById(R.id.root_layout) : null;
	}

	@Override
	public void requestFocus() {
		ELog.d();

		mRecyclerView.requestFocus();
	}

	/**
	 * Returns null in tree mode or when the delegate throws, so every caller checks for null.
	 */
	private Loader<Cursor> getLoader() {
		if (mFolderCursorDelegate == null) {
			ELog.w("mFolderCursorDelegate is null.");
			return null;
		}

		try {
			return mFolderCursorDelegate.getLoader();
		} catch (Exception e) {
			ELog.e(e.toString());
		}

		return null;
	}

	public void updateCursorLoaderThrottleTime(long delayMS) {
		ELog.i("delayMS = " + delayMS);

		// Tree mode only records that storage changed. Grid mode cancels an in-flight load if the
		// fragment is resumed, then sets the loader's update throttle so content changes are
		// reloaded at most once per delayMS.
		if (mIsFolderTreeMode) {
			ELog.d("mIsFolderTreeMode is true.");
			mIsAddedStorage = true;
		} else {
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
	}

	@Override
	public void stopCursorLoaderLoading() {
		ELog.i();

		// Grid mode only; the loader is stopped only while the fragment is resumed.
		if (mIsFolderTreeMode) {
			ELog.d("mIsFolderTreeMode is true.");
			return;
		}

		try {
			Loader<Cursor> loader = getLoader();

			if (loader != null) {
				if (isResumedFragment()) {
					loader.stopLoading();
				}
			}
		} catch (Exception e) {
			ELog.w(e.toString());
		}
	}

	public void startCursorLoaderLoading() {
		ELog.i("mIsFolderTreeMode = " + mIsFolderTreeMode);

		// Tree mode refreshes through the delegate. Grid mode restarts the loader only while
		// resumed.
		if (mIsFolderTreeMode) {
			mFolderTreeDelegate.notifyDataSetChanged();
		} else {
			try {
				Loader<Cursor> loader = getLoader();

				if (loader != null) {
					if (isResumedFragment()) {
						loader.startLoading();
					}
				}
			} catch (Exception e) {
				ELog.w(e.toString());
			}
		}
	}

	@Override
	public void restartCursorLoader() {
		ELog.d("mIsFolderTreeMode = " + mIsFolderTreeMode);

		// Tree mode rebuilds the tree on a new thread, showing the loading view and hiding the
		// list first; the non-zero branch of onPreparedAdapter hides the loading view and shows
		// the list again.
		if (mIsFolderTreeMode) {
			mLoadingView.setVisibility(View.VISIBLE);

			mRecyclerView.setVisibility(View.GONE);
			new Thread(new Runnable() {
				public void run() {
					mFolderTreeDelegate.refreshFolderTree(null);

					mIsAddedStorage = false;

				}
			}).start();
		} else {
			try {
				Loader<Cursor> loader = getLoader();

				// Grid mode removes the throttle, then reports a content change so the loader
				// reloads at once instead of waiting.
				if (loader != null) {
					((CursorLoader)loader).setUpdateThrottle(0);
					((CursorLoader)loader).onContentChanged();
				}
			} catch (Exception e) {
				ELog.w(e.toString());
			}
		}
	}

	@Override
	public void setContextMenuInfo(View view) {
		if (mRecyclerView != null) {
			((QuickJumpableRecyclerView)mRecyclerView).setContextMenuInfo(view);
		}
	}

	@Override
	public int getFirstVisibileItemPosition() {
		// Returns -1 when no layout manager exists yet.
		if (mLayoutManager != null) {
			return mLayoutManager.findFirstVisibleItemPosition();
		}

		return -1;
	}

	@Override
	public int getLastVisibileItemPosition() {
		if (mLayoutManager != null) {
			return mLayoutManager.findLastVisibleItemPosition();
		}

		return -1;
	}

	@Override
	public RecyclerView.ViewHolder getViewHolderAtPosition(int position) {
		if (mRecyclerView != null) {
			// The argument is an index among currently attached child views, not an adapter
			// position.
			View view = mRecyclerView.getChildAt(position);

			if (view != null) {
				return mRecyclerView.getChildViewHolder(view);
			}
		}

		return null;
	}

	@Override
	public boolean isResumedFragment() {
		boolean isResumed = isResumed();
		ELog.d("isResumed() = " + isResumed);

		return isResumed;
	}

	@Override
	public boolean isRemovingFragment() {
		return isRemoving();
	}

	@Override
	public boolean isCurrentFragment() {
		// Casts the activity to MusicBrowserActivity, so it assumes the fragment is hosted there.
		if (((MusicBrowserActivity) getActivity()).
				getCurrentFragment() instanceof FolderBrowserFragment) {
			return true;
		}

		return false;
	}

	@Override
	public RecyclerView getRecyclerView() {
		ELog.i();

		return mRecyclerView;
	}

	@Override
	public void setListEnable(boolean isEnable) {
		ELog.d();

		mRecyclerView.setEnabled(isEnable);
	}

	public View findViewByPosition(int position) {
		ELog.d();

		return mLayoutManager.findViewByPosition(position);
	}

	public int getChildCount() {
		ELog.d();

		return mRecyclerView.getChildCount();
	}

	public void refreshList() {
		ELog.d();
		// Setting the same adapter again makes the RecyclerView bind every visible item anew.
		if (mAdapter != null) {
			mRecyclerView.setAdapter(mAdapter);
		}
	}

	@Override
	public boolean isAddedStorage() {
		return mIsAddedStorage;
	}

	@Override
	public ISelectableActivity getSelectableActivity() {
		if (getActivity() instanceof ISelectableActivity) {
			return (ISelectableActivity) getActivity();
		} else {
			return null;
		}
	}

	@Override
	public ISelectableAdapter getSelectableAdapter() {
		return mAdapter;
	}

	@Override
	public Bundle getBundleForDeletePopup(int position) {
		Bundle bundle = new Bundle();

		// Takes the description from the grid delegate when it exists, otherwise from the tree
		// delegate.
		String deleteDescription = (mFolderCursorDelegate != null) ? mFolderCursorDelegate.getDeleteDescription(position) : mFolderTreeDelegate.getDeleteDescription(position);

		bundle.putString("description", deleteDescription);
		bundle.putBoolean("playlist", false);

		return bundle;
	}

	/**
	 * Runs when item animations end. Selection mode is left, and in grid mode the activity's
	 * delete-animation state is reset and its pending update started. In either mode, if the state
	 * is 2, move animations are turned off and the state is reset before the update starts.
	 */
	@Override
	public void onAnimationsFinished() {
		ELog.d();

		ISelectableActivity iSelectableActivity = getSelectableActivity();

		if (iSelectableActivity == null) {
			ELog.d("iSelectableActivity null");
			return;
		}

		if (iSelectableActivity.isSelectionMode()) {

			iSelectableActivity.setSelectMode(0);

			if (!mIsFolderTreeMode) {

				if (iSelectableActivity instanceof IDeleteAnimation) {

					IDeleteAnimation iConditionallyCheckable = (IDeleteAnimation) iSelectableActivity;

					iConditionallyCheckable.setDeleteAnimationState(0);
					iConditionallyCheckable.startUpdateForAnimation();
				}
			}

		}

		if (iSelectableActivity instanceof IDeleteAnimation) {

			IDeleteAnimation IConditionallyCheckable = (IDeleteAnimation) iSelectableActivity;

			if (IConditionallyCheckable.getDeleteAnimationState() == 2) {
				setAnimateMove(false);
				IConditionallyCheckable.setDeleteAnimationState(0);
				IConditionallyCheckable.startUpdateForAnimation();
			}
		}

	}

	/**
	 * Order: store the mode, rebuild the list for it, refresh the menu, then save the mode to
	 * preferences.
	 */
	public void changeViewMode(boolean isFolderTreeMode) {
		ELog.d("isFolderTreeMode = " + isFolderTreeMode);

		mIsFolderTreeMode = isFolderTreeMode;

		initLayout();

		getActivity().invalidateOptionsMenu();

		PreferenceUtils.saveFolderTreeMode(getContext(), mIsFolderTreeMode);
	}

	public boolean moveParentPath() {
		ELog.i();

		// Returns false in grid mode, where the tree delegate is null.
		if (mFolderTreeDelegate == null) {
			ELog.w("mFolderTreeDelegate is null.");
			return false;
		}

		return  mFolderTreeDelegate.moveParentPath();
	}

	@Override
	public void OnAdLoaded() {
		ELog.d();
	}

	@Override
	public int getGridViewWidth() {
		// Needs mLayoutManager to exist.
		return mLayoutManager.getWidth();
	}

	@Override
	public int getGridNumColumns() {
		return ((GridLayoutManager)mLayoutManager).getSpanCount();
	}

	@Override
	public void setColumnCount(final int columnCount) {
		// Ignored before a layout manager exists; invalidate redraws the grid with the new span
		// count.
		if (mLayoutManager != null) {
			((GridLayoutManager)mLayoutManager).setSpanCount(columnCount);
			mRecyclerView.invalidate();
		}
	}

	@Override
	public int getDisplayHeight() {
		// Height of the activity's content view minus 4dp converted to pixels.
		int gridViewHeght = getActivity().findViewById(android.R.id.content).getHeight() - (int) MusicUtils.dipToPx(getContext(), 4f);
		return gridViewHeght;
	}

	@Override
	public boolean isGridMode() {
		return !mIsFolderTreeMode;
	}

	/**
	 * Column count table. A tablet UI starts at 1. Font scale below 1.05 adds 5 in landscape or 3
	 * in portrait; below 1.32 adds 4 or 3; larger adds 3 or 2. For example, a phone in portrait at
	 * scale 1.0 gets 3, and a tablet in landscape at 1.2 gets 5.
	 */
	@Override
	public void updateGridColumnCount() {
		if (mLayoutManager == null) {
			ELog.d("mLayoutManager is null.");
			return;
		}

		if (mIsFolderTreeMode) {
			ELog.d("mIsFolderTreeMode is true.");
			return;
		}

		final float fontScale = MusicUtils.getGridFontScale();
		int itemSize = 0;
		if (MusicConfig.TABLET_UI) {
			itemSize = 1;
		}

		boolean isLandScape = false;

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isLandScape = true;
		}

		if (fontScale < 1.05) {
			if (isLandScape) {
				itemSize += 5;
			} else {
				itemSize += 3;
			}
		} else if (fontScale < 1.32) {
			if (isLandScape) {
				itemSize += 4;
			} else {
				itemSize += 3;
			}
		} else {
			if(!isLandScape) {
				itemSize += 2;
			} else {
				itemSize += 3;
			}
		}

		ELog.d("columnCnt = " + itemSize);

		((GridLayoutManager)mLayoutManager).setSpanCount(itemSize);
		// Keeps the spacing decoration's column count equal to the new span count.
		mGridSpacingItemDecoration.setColumnCount(((GridLayoutManager)mLayoutManager).getSpanCount());
	}

	public boolean isDetailInfoShouldBeShown() {
		if (mIsFolderTreeMode && mFolderTreeDelegate != null) {
			return mFolderTreeDelegate.isDetailInfoShouldBeShown();
		}

		return false;
	}

	@Override
	public void onPreparedAdapter(RecyclerViewSelectableAdapter adapter, int what) {
		ELog.i("what = " + what);

		// The adapter is ready, so the pending loading indicator is cancelled.
		if (mLoadingHandler.hasMessages(LOADING_MESSAGE)) {
			mLoadingHandler.removeMessages(LOADING_MESSAGE);
		}

		mAdapter = adapter;

		mAdapter.setFooter(true);

		// When what is 0, the adapter is installed with a vertical linear layout manager, the list
		// animator with move animations off, and the fast scroller in place of the scrollbar. Any
		// other what value marks the list as ready: it hides the loading view, resets check-list
		// state, notifies the adapter and shows the list again.
		if(what == 0) {
			mRecyclerView.setAdapter(mAdapter);

			mRecyclerView.setOnScrollChangeListener(mFolderScrollChangeListener);

			mLoadingView.setVisibility(View.GONE);

			int headerViewCount = mAdapter.getHeaderViewCount();
			int footerViewCount = (mAdapter.hasFooter()) ? 1 : 0;
			mLayoutManager = new MusicLinearLayoutManager(getActivity(), headerViewCount,footerViewCount);

			mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
			mRecyclerView.setLayoutManager(mLayoutManager);

			mItemAnimator = new RecyclerListAnimator(this);
			((IMusicItemAnimator)mItemAnimator).setAnimateMove(false);
			mRecyclerView.setItemAnimator(mItemAnimator);

			mRecyclerView.setVerticalScrollBarEnabled(false);
			mFastScroller.attachRecyclerView(mRecyclerView);
		} else {
			mLoadingView.setVisibility(View.GONE);
			mAdapter.initCheckListInfos();
			mAdapter.notifyDataSetChanged();
			mRecyclerView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows the loading view for LOADING_MESSAGE and hides it for any other message code.
	 */
	private class LoadingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == LOADING_MESSAGE) {
				mLoadingView.setVisibility(View.VISIBLE);
			} else {
				mLoadingView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * On each scroll, while this fragment is in front, passes the first fully visible position and
	 * the child count to the activity's top button.
	 */
	private class FolderScrollChangeListener implements View.OnScrollChangeListener {

		@Override
		public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

			if (isCurrentFragment() && mRecyclerView != null) {
				if (getActivity() instanceof ITopButton) {
					int firstVisibleItemPosition = -1;
					if (mLayoutManager != null) {
						firstVisibleItemPosition = mLayoutManager.findFirstCompletelyVisibleItemPosition();

						// When no item is fully visible but the list sits at scroll offset 0, it
						// is reported as position 0 so the list counts as being at the top.
						if (firstVisibleItemPosition == -1 && mRecyclerView.computeVerticalScrollOffset() == 0) {
							firstVisibleItemPosition = 0;
						}
					}

					int childCount = mRecyclerView.getChildCount();

					((ITopButton) getActivity()).showTopButton(firstVisibleItemPosition, childCount);
				}
			}
		}
	}
}
