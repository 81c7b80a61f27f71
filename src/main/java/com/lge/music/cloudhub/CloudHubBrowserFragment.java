/*
 * Lists the music folders of one cloud account, or its albums for cloud code 1000000, in a
 * RecyclerView fed by a CursorLoader over the cloud media store, and opens a track browser for the
 * tapped row. onCreate resolves the account from the "cloud_code" argument and registers a content
 * observer that restarts the loader. It then starts a sync refresh at once, or defers it until the
 * tab is reported visible. Sync progress runs through a Handler, and the sync listener posts
 * HIDE_SYNC_PROGRESS when the cloud reports completion. The inner adapter prepends an optional
 * extra row, binds names, counts, album thumbnails and the now-playing indicator, and hands each
 * loaded cursor back so clicks and menus can read it.
 */
package com.lge.music.cloudhub;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.res.Configuration;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SearchView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lge.cloudhub.client.iface.ICloudHubClient;
import com.lge.cloudhub.helper.AccountInfo;
import com.lge.cloudhub.helper.Feature;
import com.lge.cloudhub.iface.CloudHubError;
import com.lge.cloudhub.iface.CloudHubMediaStore;
import com.lge.music.R;
import com.lge.music.app.HelpListActivity;
import com.lge.music.app.IEmptyView;
import com.lge.music.app.IFragmentCursorLoader;
import com.lge.music.app.OnFragmentStatusListener;
import com.lge.music.app.SettingListActivity;
import com.lge.music.app.multiselection.MultiSelectionListWithSearchActivity;
import com.lge.music.cloud.CloudMusicUtils;
import com.lge.music.config.MusicConfig;
import com.lge.music.data.thumbnail.AsyncCloudHubThumbnailInterface;
import com.lge.music.ui.adapter.common.cursorrecyclerviewadapter.CursorRecyclerViewAdapter;
import com.lge.music.ui.adapter.entryscreen.IFragmentInfo;
import com.lge.music.ui.common.pinchApi.ExImageView;
import com.lge.music.ui.common.pinchApi.ExTextView;
import com.lge.music.ui.common.recyclerview.EmptyDecoration;
import com.lge.music.ui.common.recyclerview.MusicFooterViewHolder;
import com.lge.music.ui.common.recyclerview.MusicLinearLayoutManager;
import com.lge.music.ui.pinchview.PinchableFragment;
import com.lge.music.ui.pinchview.animation.IFontManager;
import com.lge.music.ui.quickjump.QuickJumpableRecyclerView;
import com.lge.music.util.AlbumartUtils;
import com.lge.music.util.CursorUtils;
import com.lge.music.util.ELog;
import com.lge.music.util.FABUtils;
import com.lge.music.util.LDBUtils;
import com.lge.music.util.MusicServiceHelper;
import com.lge.music.util.MusicUtils;
import com.lge.music.util.ThemeUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Random;

public class CloudHubBrowserFragment extends Fragment implements SearchView.OnQueryTextListener, LoaderManager.LoaderCallbacks<Cursor>, MusicUtils.Defs,
		PinchableFragment,IFragmentCursorLoader,IFragmentInfo,IEmptyView {
	private static final String TAG = CloudHubBrowserFragment.class.getSimpleName();
	private RecyclerView mTrackList;
	private CloudHubListAdapter mAdapter;
	/**
	 * Set when onCreate found a manager while the tab was hidden; the next setUserVisibleHint call
	 * then runs the refresh once and clears it, and START_SYNC_PROGRESS clears it too so the
	 * refresh is not repeated.
	 */
	private boolean isCloudHubManagerInit;
	private long mCloudCode;
	private static String entryTimeTAG = "MusicBrowser_EntryTime";
	private ProgressDialog progressDialog;
	private CloudHubManager cloudHubManager;
	/**
	 * Static, so it is shared by every instance and holds whichever account initCloudHubSetting
	 * resolved last.
	 */
	private static AccountInfo sAccountInfo;
	/**
	 * This fragment's own account; onCreateLoader returns no loader while it is null.
	 */
	private AccountInfo mAccountInfo;
	private long mAccountId;
	/**
	 * The cursor the adapter currently holds, which may be the merged cursor rather than the
	 * loader's; the click handler and the menu emptiness check read it, and it is null again after
	 * onDestroyView or onLoaderReset.
	 */
	private Cursor mTrackCursor;
	/**
	 * Stays false until the first onLoadFinished, so onPrepareOptionsMenu leaves the menu
	 * untouched while no data has arrived.
	 */
	private boolean mLoaderFinish = false;
	private SubMenu addToPlaylistSubMenu = null;
	private LinearLayoutManager mLayoutManager;
	private View mEmptyView;

	/**
	 * Registered on the account's audio URI with descendants included, so any change below it
	 * reloads the list; the isAdded check keeps getLoaderManager from running while the fragment
	 * is detached.
	 */
	private ContentObserver mObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			ELog.d("contents changed "+selfChange);
			if(isAdded()){
				getLoaderManager().restartLoader(CURSOR_LOADER_ID, null, CloudHubBrowserFragment.this);
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		ELog.i();
		// An adapter surviving here means onDestroyView did not run for the previous view; its
		// cursor is released and the field cleared so setAdapterViewer, which returns early on a
		// non-null adapter, builds a fresh one.
		if (mAdapter != null) {
			ELog.d("onDestroy was not called. mAapter is clear");
			try {
				mAdapter.swapCursor(null);
				mTrackCursor = null;
			} catch (Exception e) {
				ELog.e(e.toString());
			}
			mAdapter = null;
		}
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		ELog.d("onCreate");
		// 1. Init cloud - setSelectedCloud
		Bundle args = getArguments();
		// A missing argument reads as 0. Cloud code 1 skips manager setup, refresh and the
		// observer, and onCreateLoader returns no loader for it either, so no list is ever loaded.
		long cloudCode = args.getLong("cloud_code", 0);
		mCloudCode = cloudCode;
		if(cloudCode == 1) {
			return;
		}
		// 2. init cloudhubmanager
		initCloudHubSetting();
		// Null when the cloud has no logged-in account id or when initCloudHubSetting caught an
		// exception.
		if (cloudHubManager == null) {
			ELog.d("cloudHubManager is null!!!");
			return;
		}
		// 3. Request update folder/album cloud info and Set callback caller.
		if (getUserVisibleHint()) {
			getInitCloudList();
		} else {
			isCloudHubManagerInit = true;
		}

		// 4. Register content observer
		Uri uri = CloudHubMediaStore.Audio.getContentUri(
				sAccountInfo.getAccountId());
		String authority = uri.getAuthority();
		if(MusicUtils.hasContentProvider(getActivity(), authority)) {
			getActivity().getContentResolver().registerContentObserver(uri, true, mObserver);
		} else {
			ELog.w("Not found provider: " + authority);
		}
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ELog.d("onCreateView");
		// The layout must supply list_recyclerview, emptyView and root_layout, which
		// setAdapterViewer, setEmptyViewMargin and getRootView look up.
		View v = inflater.inflate(R.layout.fragment_common_recyclerview, container, false);
		mEmptyView = v.findViewById(R.id.emptyView);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle args = getArguments();
		int tabOrder = args.getInt("tab_order");
		boolean mAttachLater;

		// With attach_later set, the list is built now only if the music service is already
		// available; otherwise setAdapterViewer has to be called later, and it clears the flag so
		// a recreated view builds at once.
		mAttachLater = args.getBoolean("attach_later");
		ELog.d("tabOrder : " + tabOrder);
		ELog.d("attachLater : " + mAttachLater);
		if (mAttachLater) {
			if (MusicServiceHelper.getService() != null) {
				setAdapterViewer(savedInstanceState);
			}
		}else{
			setAdapterViewer(savedInstanceState);
		}

		ELog.d("onActivityCreated");
	}

	/**
	 * Builds the list once per view: the adapter starts without a cursor, gets the row click
	 * handler and a layout manager, and initLoader then delivers data through onLoadFinished,
	 * which swaps the cursor in.
	 */
	public void setAdapterViewer(Bundle savedInstanceState){
		if (mAdapter != null) {
			ELog.d("List was crated already");
			return;
		}

		getArguments().putBoolean("attach_later", false);
		setHasOptionsMenu(true);
		mTrackList = (RecyclerView) getView()
				.findViewById(R.id.list_recyclerview);
		mTrackList.addItemDecoration(new EmptyDecoration(getActivity()));

		mAdapter = new CloudHubListAdapter(
				getActivity(),
				this,
				null, mCloudCode, mAccountId);
		// With a footer the adapter reports one more item than the cursor has, and the layout
		// manager below is told about it through its last argument.
		mAdapter.setFooter(true);
		mAdapter.setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The adapter position is used directly as the cursor row; that holds because the
				// footer comes after all cursor rows. Column 0 is _id in both projections and in
				// the merged extra row, whose id is 0.
				if (mTrackCursor.getCount() <= 0) {
					ELog.w("mTrackCursor is empty.");
					return;
				}

				int position = mTrackList.getChildAdapterPosition(v);
				if (position < 0) {
					ELog.w("position = " + position);
					return;
				}

				mTrackCursor.moveToPosition(position);
				long id = mTrackCursor.getLong(0);
				ELog.d("position = " + position + ", id = " + id);

				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setDataAndType(Uri.EMPTY,
						"vnd.android.cursor.dir/track");
				intent.setClass(getActivity(), CloudHubBrowserActivity.class);
				intent.putExtra("accountId", mAccountId);
				intent.putExtra("cloud_code", mCloudCode);
				intent.putExtra("folderId", id);
				// Album mode reads album_name, folder mode reads folder_name; the extra row from
				// getMergedCursor carries the cloud's display name under album_name.
				if(mCloudCode == 1000000L){
					intent.putExtra("folderName",
							mTrackCursor
									.getString(mTrackCursor
											.getColumnIndex("album_name")));
				}else{
					intent.putExtra("folderName",
							mTrackCursor
									.getString(mTrackCursor
											.getColumnIndex("folder_name")));
				}

				startActivity(intent);
			}
		});

		mTrackList.setAdapter(mAdapter);

		// The last argument is 1 when the adapter has a footer and 0 otherwise.
		mLayoutManager = new MusicLinearLayoutManager(getActivity(), 0, mAdapter.hasFooter() ? 1 : 0);
		mTrackList.setLayoutManager(mLayoutManager);

		// initLoader reuses an existing loader with this id, so a rebuilt view gets the already
		// loaded cursor delivered again instead of a new query.
		getLoaderManager().initLoader(CURSOR_LOADER_ID, null, this);
	}

	@Override
	public void onPause() {
		ELog.i();

		super.onPause();
		if (mCloudCode == 1) {

		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (mAdapter != null) {
			// The now-playing animation is stopped while the fragment is not visible; onResume
			// restarts it when music is playing.
			mAdapter.stopNowPlayingAnim();
		}
	}

	@Override
	public void onDestroyView() {
		ELog.d();
		// Releasing the thumbnail loader and the cursor, then clearing mAdapter, lets
		// setAdapterViewer build a new adapter for the next view.
		if (mAdapter != null) {
			if(mAdapter.mThumbnailLoader != null){
				mAdapter.mThumbnailLoader.clearCloudHubThumbnailLoader();
			}
			mAdapter.swapCursor(null);
			mTrackCursor = null;
			mAdapter = null;
		}
		if (addToPlaylistSubMenu != null) {
			addToPlaylistSubMenu.close();
		}
		CloudMusicUtils.dismissAllPopup();
		MusicUtils.dismissAllPopup();
		// Pending progress and dialog messages, including a START_SYNC_PROGRESS still in its 200
		// ms delay, are dropped so none run against the destroyed view.
		if(mSyncProgressHandler != null) {
			mSyncProgressHandler.removeMessages(SHOW_SYNC_PROGRESS);
			mSyncProgressHandler.removeMessages(HIDE_SYNC_PROGRESS);
			mSyncProgressHandler.removeMessages(START_SYNC_PROGRESS);
			mSyncProgressHandler.removeMessages(SHOW_PROCESSING_DLG);
			mSyncProgressHandler.removeMessages(HIDE_PROCESSING_DLG);
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		ELog.d();
		if(mObserver != null)
			getActivity().getContentResolver().unregisterContentObserver(mObserver);

		// Destroying the loader stops further onLoadFinished calls after the fragment is gone.
		getLoaderManager().destroyLoader(CURSOR_LOADER_ID);

		super.onDestroy();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if (!isAdded()) {
			ELog.w("Fragment is not added to its activity.");
			super.onCreateOptionsMenu(menu, inflater);
			return;
		}
		// The menu is rebuilt from scratch on every call. Group 0 holds shuffle, which
		// onPrepareOptionsMenu hides for an empty list; group 1 holds the items that stay.
		menu.clear();

		if(mCloudCode != 1) {
			String tabTitle = CloudHubManager.getCloudName(getActivity(), mCloudCode);
			// Search item, id 69, titled with the cloud's name inserted into the format string.
			menu.add(1, 69, 0, String.format(getString(R.string.sp_Search_with_Normal), tabTitle));

			if (MusicConfig.TABLET_UI) {
				int tintColorResId = ThemeUtils.getMenuIconColor(getActivity());

				// On tablets, shuffle goes in the action bar only when no floating action button
				// is offered; refresh, id 60, is always shown there with the same tint.
				if (!FABUtils.isFABSupported(getActivity())) {
					Drawable shuffle = getActivity().getDrawable(R.drawable.ic_menu_music_shuffle);
					shuffle.setColorFilter(tintColorResId, PorterDuff.Mode.SRC_ATOP);
					menu.add(0, 9, 0, R.string.sp_Shuffle_SHORT)
							.setIcon(shuffle)
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				}

				Drawable refresh = getActivity().getDrawable(R.drawable.ic_t_sync);
				refresh.setColorFilter(tintColorResId, PorterDuff.Mode.SRC_ATOP);
				menu.add(1, 60, 0, R.string.sp_refresh_NORMAL)
						.setIcon(refresh)
						.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}else {
				menu.add(1, 60, 0, R.string.sp_refresh_NORMAL);
			}
		}

		// Upload, id 71, needs upload support and a cloud code other than 1; album mode uses a
		// different label.
		boolean showUploadHere = CloudHubManager.isSupportUpload(getActivity());
		if(mCloudCode != 1 && showUploadHere) {
			if(mCloudCode == 1000000L) {
				menu.add(1, 71, 0, R.string.sp_upload_NORMAL);
			} else {
				menu.add(1, 71, 0, R.string.fm_cloud_upload_here);

			}
		}

		menu.add(1, 16, 0, R.string.sp_Settings_NORMAL);
		if (MusicUtils.isHelpMenuVisible(getActivity())) {
			menu.add(1, 62, 0, R.string.sp_help);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		if (!isAdded()) {
			ELog.w("Fragment is not added to its activity.");
			super.onPrepareOptionsMenu(menu);
			return;
		}

		boolean isEmpty = false;
		// A null cursor counts as empty, the same as a cursor with zero rows.
		if (mTrackCursor == null || (mTrackCursor != null && mTrackCursor.getCount() <= 0)) {
			isEmpty = true;
		}

		// Before the first load finishes the menu is returned as built, and the superclass call is
		// skipped.
		if (!mLoaderFinish) {
			return;
		}

		// An empty list loses the search item and the shuffle group; once rows exist the shuffle
		// group is shown again.
		if (isEmpty) {
			menu.removeItem(69);
			menu.setGroupVisible(0, false);
		} else {
			menu.setGroupVisible(0, true);
		}
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (!isAdded()) {
			ELog.w("Fragment is not added to its activity.");
			return super.onOptionsItemSelected(item);
		}
		Intent intent;

		switch (item.getItemId()) {
			// Shuffle needs a network connection and the music service. It picks a random start in
			// the range 0 to count-1; with 25 tracks the start is 0 to 24. The shuffle cursor is
			// closed in finally whatever the outcome.
			case 9:
				if(!CloudMusicUtils.isNetworkConnect(getActivity(),true)){
					return true;
				}
				if (MusicServiceHelper.getService() != null) {
					Cursor shuffleCursor = getShuffleAllCursor();
					if (shuffleCursor != null) {
						try {
							if (shuffleCursor.getCount() > 0) {
								int listCount = shuffleCursor.getCount();
								Random mRandom = new Random();
								int position = mRandom.nextInt(listCount);
								// When the data-use popup is required, a confirmation dialog is
								// shown instead of starting playback directly.
								if (CloudMusicUtils.showDataPopupForCloudHub(getActivity(),
										1)) {
									CloudMusicUtils.showUseDataDialog(getActivity(),
											MusicUtils.getSongListForCursor(shuffleCursor),
											position, 903, mAccountId,
											1);
								} else {
									CloudMusicUtils.playAll(getActivity(), shuffleCursor,
											position, 903,
											mAccountId);
								}

							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (shuffleCursor != null && !shuffleCursor.isClosed()) {
								shuffleCursor.close();
							}
						}
					}
					if (shuffleCursor != null && !shuffleCursor.isClosed()) {
						shuffleCursor.close();
					}

				}
				return true;
			// Opens the query browser in search mode for this account, with a fade transition.
			case 69:
				LDBUtils.sendLog(getActivity(), "Music_OverflowMenu", "Search");
				Intent searhIntent = new Intent();
				searhIntent.setClass(getActivity(), CloudHubQueryBrowserActivity.class);
				searhIntent.putExtra("search", true);
				searhIntent.putExtra("account_id", mAccountId);
				startActivity(searhIntent);
				getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				return true;
			// Refresh runs the same path as a deferred refresh, including the network check.
			case 60:
				LDBUtils.sendLog(getActivity(), "Music_OverflowMenu", "Refresh");
				getRefreshCloudList();
				return true;
			// Upload is refused with a toast when the device has no local songs; otherwise the
			// multi-selection screen opens with the menu id as the action type and folder id 0 as
			// the target.
			case 71: {
				LDBUtils.sendLog(getActivity(), "Music_OverflowMenu", "UploadHere");
				if(MusicUtils.getCountTotalSongs(getActivity()) <= 0) {
					MusicUtils.showToast(getActivity(), getString(R.string.sp_cloud_upload_no_local_content_NORMAL));
					return true;
				}
				Intent multiSelectIntent = new Intent();
				multiSelectIntent.setClass(getActivity(), MultiSelectionListWithSearchActivity.class);
				multiSelectIntent.putExtra("account_id", mAccountId);
				multiSelectIntent.putExtra("listType", 1);
				multiSelectIntent.putExtra("actionType", item.getItemId());
				multiSelectIntent.putExtra("cloudType", mCloudCode);
				multiSelectIntent.putExtra("cloudHub_folderId", 0l);
				startActivity(multiSelectIntent);
			}
			return true;
			case 16:
				LDBUtils.sendLog(getActivity(), "Music_OverflowMenu", "Settings");
				intent = new Intent();
				intent.setClass(getActivity(), SettingListActivity.class);
				startActivity(intent);
				return true;
			case 62:
				LDBUtils.sendLog(getActivity(), "Music_OverflowMenu", "Help");
				intent = new Intent();
				intent.setClass(getActivity(), HelpListActivity.class);
				startActivity(intent);
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Returns every audio row of the account with a non-empty title, sorted by title_key, or null
	 * when the query throws; the caller must close it.
	 */
	private Cursor getShuffleAllCursor() {
		String emptySelectionKey = "title != ''";
		Cursor audio = null;

		Uri uri = CloudHubMediaStore.Audio.getContentUri(mAccountId);

		try {
			audio = MusicUtils.query(getActivity(),
					uri,
					CursorUtils.CLOUD_HUB_PROJECTION,
					emptySelectionKey,
					null,
					"title_key");
		} catch (Exception e) {
			ELog.w(e.toString());
		}

		return audio;
	}

	/**
	 * isSyncStatus records the state so onConfigurationChanged can put the indicator back after
	 * the activity changes.
	 */
	private void showSyncProgress() {
		isSyncStatus = true;
		Activity activity = getActivity();
		if(activity != null)
			activity.setProgressBarIndeterminateVisibility(true);
	}

	/**
	 * The flag is cleared before the isAdded check, so a detached fragment still remembers that
	 * the sync has ended.
	 */
	private void hideSyncProgress() {
		ELog.d("mAccountId = "+mAccountId);
		isSyncStatus = false;
		if (!isAdded()) {
			ELog.w("Fragment is not added to its activity.");
			return;
		}
		final Activity activity = getActivity();

		activity.setProgressBarIndeterminateVisibility(false);
	}

	private boolean isSyncStatus = false;
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The activity's indeterminate progress indicator is applied again from isSyncStatus after
		// a configuration change.
		if(isSyncStatus) {
			showSyncProgress();
		} else {
			hideSyncProgress();
		}
		super.onConfigurationChanged(newConfig);
	}

	/* Sync progress handler */
	private Handler mSyncProgressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SHOW_SYNC_PROGRESS: {
					showSyncProgress();
					break;
				}
				case HIDE_SYNC_PROGRESS: {
					hideSyncProgress();
					break;
				}
				// Registers the sync listener, starts the refresh and clears the deferred flag so
				// setUserVisibleHint will not start a second refresh.
				case START_SYNC_PROGRESS: {
					cloudHubManager.setOnSyncedListener(syncedListener);
					getRefreshCloudList();
					isCloudHubManagerInit = false;
					break;
				}
				case SHOW_PROCESSING_DLG:
					showProcessingDialog();
					break;
				case HIDE_PROCESSING_DLG:
					hideProcessingDialog();
					break;
			}
		}
	};

	/**
	 * Each call creates a new dialog and replaces the reference; its Cancel button and
	 * hideProcessingDialog both cancel the current one.
	 */
	private void showProcessingDialog() {
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getString(R.string.sp_processing_NORMAL));
		progressDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						progressDialog.cancel();
					}
				});
		progressDialog.show();
	}
	private void hideProcessingDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
		} else {
			ELog.d("Process dialog is not showing");
		}
	}
	/**
	 * Only logs the refresh result; completion is handled by syncedListener.
	 */
	ICloudHubClient.OnRefreshRequestedListener refreshListener = new ICloudHubClient.OnRefreshRequestedListener() {
		@Override
		public void onRefreshRequested(long accountId, CloudHubError errorCode, boolean running, int pageCount) {
			ELog.d("onRefreshRequested error = "+errorCode);
		}
	};

	/**
	 * Reads cloud_code, which defaults to 0 when absent, and looks up the account id. A null id
	 * means the cloud is not logged in, leaving cloudHubManager null; exceptions are logged and
	 * leave the fields as they were.
	 */
	private void initCloudHubSetting() {
		Bundle bundleData = getArguments();
		ELog.d("args = "+ bundleData);
		try {
			mCloudCode = bundleData.getLong("cloud_code");
			ELog.d(mCloudCode+"");
			Long accountId = CloudHubManager.getCloudServiceAccountId(getActivity(), mCloudCode);
			if (accountId != null) {
				mAccountId = accountId;
				sAccountInfo = AccountInfo.get(getActivity(),mAccountId);
				mAccountInfo = sAccountInfo;
				cloudHubManager = CloudHubManager.getInstance(getActivity(),sAccountInfo.getAccountId());
			} else {
				ELog.w("this Cloud is not Login");
			}
		} catch (Exception e) {
			ELog.e(e.toString());
		}
	}

	// Used for initialize cloud list when attached Tab.
	private void getInitCloudList() {
		// The progress indicator is shown at once, while the refresh itself is queued 200 ms
		// later; removing any pending START_SYNC_PROGRESS first keeps only one queued.
		ELog.d();
		mSyncProgressHandler.sendEmptyMessage(CloudHubBrowserFragment.SHOW_SYNC_PROGRESS);
		if (cloudHubManager != null) {
			// Set listener and Start Refresh
			mSyncProgressHandler.removeMessages(START_SYNC_PROGRESS);
			Message msg = mSyncProgressHandler.obtainMessage(START_SYNC_PROGRESS);
			mSyncProgressHandler.sendMessageDelayed(msg, 200);
		} else {
			// With no manager the list stays empty, so the empty view is shown and announced for
			// accessibility.
			MusicUtils.setEmptyView(getActivity(), getView(), TAG, true);
			MusicUtils.sendAccessbilityEventForEmpty(getActivity(), getString(R.string.sp_nomusic_NORMAL));
		}
	}


	// 1. Set listener, 2. Start Refresh
	private void getRefreshCloudList() {
		// Without a network connection it hides the progress indicator and returns. Otherwise both
		// listeners are set before requestRefresh, so the completion callback reaches
		// syncedListener.
		ELog.d("accountId = "+mAccountId);
		if(!CloudMusicUtils.isNetworkConnect(getActivity(),true)){
			mSyncProgressHandler.sendEmptyMessage(HIDE_SYNC_PROGRESS);
			return;
		}
		if (cloudHubManager != null) {
			// Show Progress
			mSyncProgressHandler.sendEmptyMessage(SHOW_SYNC_PROGRESS);

			cloudHubManager.setOnRefreshedRequestedListener(refreshListener);
			cloudHubManager.setOnSyncedListener(syncedListener);
			cloudHubManager.requestRefresh();
		} else {
			MusicUtils.setEmptyView(getActivity(), getView(), TAG, true);
			MusicUtils.sendAccessbilityEventForEmpty(getActivity(), getString(R.string.sp_nomusic_NORMAL));
		}
	}

	ICloudHubClient.OnSyncedListener syncedListener = new ICloudHubClient.OnSyncedListener() {
		@Override
		public void onSyncStarted(long accountId) {
			ELog.d("Sync start");
		}

		@Override
		public void onSyncCompleted(long accountId, CloudHubError errorCode) {
			ELog.d("Sync Done");
			try {
				if (errorCode == CloudHubError.SUCCESS) {
					ELog.d("Sync Success");
				} else if (errorCode == CloudHubError.NETWORK_TIMEOUT ||
						errorCode == CloudHubError.NETWORK_FAILED ||
						errorCode == CloudHubError.FAILURE ||
						errorCode == CloudHubError.NOT_SUPPORTED_CONTENT ||
						errorCode == CloudHubError.NOT_SUPPORTED_FEATURE) {
					String text = getString(R.string.sp_ssr_svrNotConnectToast_NORMAL);
					MusicUtils.showToast(getActivity(), text);
				}
				if (getActivity() != null) {
					// Need to update UI in Main Thread
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							mSyncProgressHandler.sendEmptyMessage(HIDE_SYNC_PROGRESS);
						}
					});
				}

			} catch (Exception e) {
				ELog.e(e.toString());
				}
		}

		@Override
		public void onSyncUpdated(long accountId, int itemCount, int percentage,
								  int status) {

		}
	};


	@Override
	public void onResume() {
		super.onResume();

		// An invisible cloud finishes the host activity, but the rest of the method still runs.
		if (!CloudHubManager.checkCloudVisible(getActivity(), mCloudCode)) {
			ELog.d("cloud code " + mCloudCode + " is not visible");
			getActivity().finish();
		}

		if(mCloudCode == 1) {
			return;
		}

		// Stopping before starting restarts the indicator animation from its first frame.
		if (mAdapter != null && MusicServiceHelper.isPlaying()) {
			mAdapter.stopNowPlayingAnim();
			mAdapter.startNowPlayingAnim();
		}

		((IFontManager) getActivity()).onFragmentLoadComplete();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		ELog.d("setUserVisibleHint");
		if(isCloudHubManagerInit) {
			getRefreshCloudList();
			isCloudHubManagerInit = false;
		}
	}
	/**
	 * Message codes for mSyncProgressHandler; SHOW and HIDE toggle the action bar progress
	 * indicator, START runs the refresh.
	 */
	static final private int HIDE_SYNC_PROGRESS = 2;
	static final private int SHOW_SYNC_PROGRESS = 1;
	static final private int START_SYNC_PROGRESS = 3;
	static final private int SHOW_PROCESSING_DLG = 4;
	static final private int HIDE_PROCESSING_DLG = 5;
	private static final int CURSOR_LOADER_ID = 10;

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		Bundle bundleData = getArguments();
		mCloudCode = bundleData
				.getLong("cloud_code", 0);

		// Returns no loader for cloud code 1 or before account info is resolved.
		if(mCloudCode == 1) {
			return null;
		}
		if ( mAccountInfo == null ) {
			ELog.w("accountInfo = null");
			return null;
		}
		ELog.d("accountId = " + mAccountInfo.getAccountId());
		Uri URI;
		String sortOrder;
		String selection;
		String[] cursor_cols;
		if (mCloudCode == 1000000L) {
			URI = CloudHubMediaStore.AlbumInfo.getContentUri(
					mAccountId);
			cursor_cols = new String[] { "_id",
					"album_name",
					"child_count"};
			selection = "album_name != '' AND child_count>0 AND media_type = 2";
			sortOrder = "album_key";
		} else {
			URI = CloudHubMediaStore.FolderInfo.getContentUri(
					mAccountId);
			selection = "folder_name != '' AND audio_count>0";
			sortOrder = "folder_key";
			cursor_cols = new String[]{"_id",
					"folder_name",
					"audio_count"};
		}
		return new CursorLoader(getActivity(), URI, cursor_cols, selection,
				null, sortOrder);
	}
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		ELog.d();

		if (!isAdded()) {
			ELog.w("Fragment is not added to its activity.");
			return;
		}

		// Set before the adapter check, so the menu logic treats loading as done even when no
		// adapter exists.
		mLoaderFinish = true;
		if (mAdapter != null) {
			// The adapter's swapCursor may wrap the data in a merged cursor, so mTrackCursor is
			// read back from the adapter instead of using data.
			mAdapter.swapCursor(data);
			mTrackCursor = mAdapter.getCursor();
		}

		boolean isEmpty = false;
		if (mTrackCursor != null) {
			if (mTrackCursor.getCount() <= 0) {
				isEmpty = true;
			}
			MusicUtils.setEmptyView(getActivity(), getView(), TAG, isEmpty);
			if (isEmpty) {
				MusicUtils.sendAccessbilityEventForEmpty(getActivity(),
						getString(R.string.sp_nomusic_NORMAL));
			}
		} else {
			MusicUtils.setEmptyView(getActivity(), getView(), TAG, true);
			MusicUtils.sendAccessbilityEventForEmpty(getActivity(),
					getString(R.string.sp_nomusic_NORMAL));
		}

		// Invalidating makes onPrepareOptionsMenu run again now that mLoaderFinish is true. The
		// host activity must implement OnFragmentStatusListener, or the cast that follows throws
		// ClassCastException.
		getActivity().invalidateOptionsMenu();
		((OnFragmentStatusListener) getActivity()).onDataLoadFinished();
	}
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Closes the cursor the adapter last held and forgets it, so later clicks and menu checks
		// see no data.
		if (mTrackCursor != null) {
			mTrackCursor.close();
			mTrackCursor = null;
		}
	}



	/**
	 * Cursor adapter for folder or album rows. Column indices are resolved on every swapCursor to
	 * match the cloud mode. In album mode each bind requests a thumbnail; the loader reports back
	 * through ThumNailLoaderInterface, and mUpdateThumbNailHandler then looks up the thumbnail
	 * path and sets the bitmap on the visible holder.
	 */
	private class CloudHubListAdapter extends
			CursorRecyclerViewAdapter<RecyclerView.ViewHolder> {
		private int mFolderIdIdx;
		private int mFolderNameIdx;
		private int mFolderSongCountIndex;


		private View.OnClickListener mOnClickListener;

		private IFragmentInfo mFragmentInfo = null;
		private final Drawable mDefaultFolderIcon;
		/**
		 * Fallback sizes, replaced by init with resource values and kept only when parsing fails.
		 */
		private float mSizeView = 70.0f;
		private float mFontNormal = 20.0f;
		private float mFontSmall = 15.0f;
		private long mAccountId;
		private long mCloudCode;
		/**
		 * The animation of the row last bound as now playing; stopNowPlayingAnim and
		 * startNowPlayingAnim act only on it.
		 */
		private AnimationDrawable mNowPlayingAnim = null;
		private CloudHubThumbnailLoader mThumbnailLoader;

		public CloudHubListAdapter(Context context,
								   IFragmentInfo obj, Cursor cursor, long cloudCode, long accountId) {

			super(context,cursor);

			mFragmentInfo = obj;


			mDefaultFolderIcon = getContext().getResources()
					.getDrawable(R.drawable.music_ss_common_list_ic_folder);
			// A null cursor leaves the indices unset; they are resolved when the first real cursor
			// arrives through swapCursor.
			getColumnIndices(cursor);
			mCloudCode = cloudCode;
			mAccountId = accountId;
			mThumbnailFolderIds = new HashSet<Long>();
			if(mThumbnailLoader == null) {
				mThumbnailLoader = new CloudHubThumbnailLoader(getContext(),
						cloudCode);
				mThumbnailLoader.setThumbNailLoaderInterface(mThumbNailLoaderInterface);
			}

			init();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			RecyclerView.ViewHolder viewHolder = null;
			// View type 2 is the footer; every other type becomes a row whose click is passed to
			// the listener from setClickListener, which has to be set before rows can be tapped.
			if(viewType == 2) {
				viewHolder = getFooterViewHolder(parent);
			} else {
				View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cloud_track_folder_list_item, parent, false);
				viewHolder = new CloudHubItemViewHolder(v);
				viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ELog.d();
						mOnClickListener.onClick(v);
					}
				});

				viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						// Returning false leaves the long press unconsumed.
						return false;
					}
				});
			}

			return viewHolder;
		}

		private Handler mUpdateThumbNailHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Skip updates while the fragment is not resumed.
				if (mFragmentInfo.isResumedFragment() == false) {
					// Pending thumbnail messages are dropped while the fragment is not resumed;
					// those rows get art only when a later bind asks again.
					mUpdateThumbNailHandler.removeMessages(0);
					return;
				}

				if (msg != null) {
					if (msg.what == 0) {
						try {
							if (mFragmentInfo.isRemovingFragment()) {
								return;
							}
							Bitmap bm = null;

							// obj holds the boxed audio id of the album's member track from
							// updateThumbNail, which unboxes here; it is used both for the
							// thumbnail_path query and for the artwork lookup.
							long albumId = (long)msg.obj;
							Cursor albumArtCursor = null;
							String albumArtPath = null;
							try {
								 albumArtCursor = MusicUtils.query(getContext(),
										CloudHubMediaStore.Audio.getContentUri(mAccountId, albumId),
										new String [] {"thumbnail_path"},null,null,null);
								if(albumArtCursor != null && albumArtCursor.moveToNext()){
									albumArtPath = albumArtCursor.getString(0);
								}
							}catch (Exception ex){
								ELog.w(ex.toString());
							}finally {
								if(albumArtCursor != null){
									albumArtCursor.close();
								}
							}

							// Gets the artwork from the album id and the thumbnail path; the path
							// stays null when the query failed or returned no row.
							bm = AlbumartUtils.getArtworkForSmartShare(getContext(), albumId, albumArtPath);

							// Set the album art
							int position = msg.arg1;

							CloudHubItemViewHolder viewholder =
									(CloudHubItemViewHolder)mTrackList.findViewHolderForAdapterPosition(position);

							if(bm != null && viewholder != null){
								if (viewholder.mAlbumArt != null && bm != null) {
									viewholder.mAlbumArt.setImageBitmap(bm);
									mThumbnailFolderIds.add(Long.valueOf(getItemId(position)));
								}
							}
						} catch(Exception ex) {
							ELog.e(ex.toString());
						}
					}else if(msg.what == 1)
					{
						try {
							// Message code 1 rebinds every row.
							notifyDataSetChanged();
						}catch(Exception ex) {
							ELog.e(ex.toString());
						}
					}
				}
			}
		};

		ThumNailLoaderInterface mThumbNailLoaderInterface = new ThumNailLoaderInterface();

		// ThumbnailLoader data(Album art) update interface
		class ThumNailLoaderInterface implements AsyncCloudHubThumbnailInterface {

			@Override
			public void updateThumbNail(long data, long position) {
				if(mUpdateThumbNailHandler != null){
					Message msg = new Message();
					msg.what = 0;
					msg.arg1 = (int)position;
					msg.obj = data;
					mUpdateThumbNailHandler.sendMessage(msg);
				}
			}
		}


		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor, int cursorPosition) {

			// The footer has no data to bind.
			if(holder instanceof MusicFooterViewHolder) {
				return;
			}

			CloudHubItemViewHolder viewHolder = (CloudHubItemViewHolder)holder;
			String name = cursor.getString(mFolderNameIdx);

			viewHolder.mLine1.setText(name);

			// The count column is either child_count or audio_count, depending on the mode chosen
			// in getColumnIndices.
			long songs3 = cursor.getInt(mFolderSongCountIndex);
			String songs_albums2 = MusicUtils.makeFoldersLabel(getContext(),
					(int) songs3);
			viewHolder.mLine2.setText(songs_albums2);



			final long folderId = cursor.getLong(mFolderIdIdx);
			// Album mode asks for the thumbnail on every bind, keyed by cursor position; default
			// art is set when the album id is not in mThumbnailFolderIds.
			if (mCloudCode == 1000000L) {
				final ImageView thumbView = viewHolder.mAlbumArt;
				if(mThumbnailLoader != null) {
					mThumbnailLoader.requestThumbNail(mAccountId, folderId, cursor.getPosition());
					if (thumbView != null
							&& !mThumbnailFolderIds.contains(Long.valueOf(folderId))) {
						// Set default album art
						thumbView.setImageBitmap(AlbumartUtils
								.getDefaultArtworkForList(getContext()).getBitmap());
					}
				}
			}


			// Only folder mode shows the indicator, and only for the row whose id matches the
			// current cloud folder when the play type is 903, the value shuffle passes to playAll.
			long nowPlayingFolderId = CloudMusicUtils
					.getCurrentCloudHubFolderId(getContext(),mAccountId);
			ImageView playIcon = viewHolder.mPlayIndicator;
			// Show the now playing indicator on the folder being played
			if (MusicUtils.mPlayType == 903
					&& mCloudCode != 1000000L
					&& folderId == nowPlayingFolderId) {
				playIcon.setVisibility(View.VISIBLE);
				playIcon.setImageResource(R.drawable.now_playing);
				mNowPlayingAnim = (AnimationDrawable) playIcon.getDrawable();
				// Stop before start restarts the animation; while paused it stays stopped on its
				// first frame.
				if (MusicServiceHelper.isPlaying()) {
					mNowPlayingAnim.stop();
					mNowPlayingAnim.start();
				} else {
					mNowPlayingAnim.stop();
				}
				viewHolder.mLine1.setTextColor(
						getContext().getColor(R.color.app_color_accent));
				viewHolder.mLine2.setTextColor(
						getContext().getColor(R.color.app_color_accent_70));
			} else {
				playIcon.setBackground(null);
				playIcon.setVisibility(View.GONE);
				viewHolder.mLine1.setTextColor(
						ThemeUtils.getColorTextColorPrimaryFromTheme(getContext()));
				viewHolder.mLine2.setTextColor(
						ThemeUtils.getColorTextColorSecondaryFromTheme(getContext()));
			}

			// The first and last rows get top and bottom ripple shapes, and a single row gets
			// both; the divider is hidden under the last row.
			if (cursorPosition == 0) {
				if(cursor.isLast()) {
					viewHolder.itemView.setForeground(getContext().getDrawable(R.drawable.list_ripple_lightblue_top_bottom));
					viewHolder.mDivider.setVisibility(View.GONE);
				} else {
					viewHolder.itemView.setForeground(getContext().getDrawable(R.drawable.list_ripple_lightblue_top));
					viewHolder.mDivider.setVisibility(View.VISIBLE);
				}
			} else {
				if(cursor.isLast()) {
					viewHolder.itemView.setForeground(getContext().getDrawable(R.drawable.list_ripple_lightblue_bottom));
					viewHolder.mDivider.setVisibility(View.GONE);
				} else {
					viewHolder.itemView.setForeground(getContext().getDrawable(R.drawable.list_ripple_lightblue_middle));
					viewHolder.mDivider.setVisibility(View.VISIBLE);
				}
			}

			resizeFonts(viewHolder);
		}

		@Override
		public Cursor swapCursor(Cursor cursor) {
			ELog.LogI("CloudHubBrowserFragment.java", "swapCursor", "");

			if (cursor != null) {
				Cursor callCursor = getMergedCursor(cursor);
				cursor = callCursor;
			}

			getColumnIndices(cursor);

			return super.swapCursor(cursor);
		}

		private class CloudHubItemViewHolder  extends RecyclerView.ViewHolder {

			CharArrayBuffer mBuffer1;
			char[] mBuffer2;
			RelativeLayout mListLayout;
			RelativeLayout mImageLayout;
			ExTextView mLine1;
			ExTextView mLine2;
			ExImageView mFolderIcon;
			ImageView mDivider;
			ImageView mPlayIndicator;
			ExImageView mAlbumArt;

			public CloudHubItemViewHolder(View itemView) {
				super(itemView);
				// Album art stays visible only in album mode; in every other mode it is set to
				// GONE here.
				mLine1 = (ExTextView) itemView.findViewById(R.id.line1);
				mLine2 = (ExTextView) itemView.findViewById(R.id.line2);
				mPlayIndicator = (ImageView) itemView
						.findViewById(R.id.play_indicator);
				mFolderIcon = (ExImageView) itemView.findViewById(R.id.icon);
				mFolderIcon.setImageDrawable(mDefaultFolderIcon);
				mImageLayout = (RelativeLayout) itemView.findViewById(R.id.image_layout);
				mAlbumArt = (ExImageView) itemView.findViewById(R.id.album_image);
				mDivider = (ImageView) itemView.findViewById(R.id.list_divider);
				// Album art is shown only for album-based clouds
				if(mCloudCode != 1000000L)
					mAlbumArt.setVisibility(View.GONE);
				mListLayout = (RelativeLayout) itemView
						.findViewById(R.id.list_item_layout);

				mBuffer1 = new CharArrayBuffer(100);
				mBuffer2 = new char[200];
			}
		}

		/**
		 * getColumnIndexOrThrow throws IllegalArgumentException when the cursor lacks a column the
		 * mode expects.
		 */
		private void getColumnIndices(Cursor cursor) {
			ELog.LogI("CloudHubBrowserFragment.java", "getColumnIndices", "");
			if (cursor != null) {
					if(mCloudCode == 1000000L){
						mFolderIdIdx = cursor.getColumnIndexOrThrow(
								"_id");
						mFolderNameIdx = cursor.getColumnIndexOrThrow(
								"album_name");
						mFolderSongCountIndex = cursor.getColumnIndexOrThrow(
								"child_count");
					}else{
						mFolderIdIdx = cursor.getColumnIndexOrThrow(
								"_id");
						mFolderNameIdx = cursor.getColumnIndexOrThrow(
								"folder_name");
						mFolderSongCountIndex = cursor.getColumnIndexOrThrow(
								"audio_count");
					}
			}
		}

		/**
		 * Does nothing until a now-playing row has been bound.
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

		public void resizeFonts(CloudHubItemViewHolder viewHolder) {
			float fontProgress = MusicUtils.getFontScale();
			float size1 = mFontNormal * fontProgress;
			float size2 = mFontSmall * fontProgress;

			viewHolder.mLine1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size1, false);
			viewHolder.mLine2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size2, false);
		}

		/**
		 * Scales the row height and the square image area by the view scale. With a size of 70 and
		 * a scale of 1.2 both become 84; in album mode with a drawable present, the art becomes
		 * half of that, 35 times 1.2, which is 42.
		 */
		public void resizeView(CloudHubItemViewHolder viewHolder) {
			float viewProgress = MusicUtils.getViewScale();
			float size1 = mSizeView * viewProgress;

			RelativeLayout.LayoutParams paramsListLayout = (RelativeLayout.LayoutParams) viewHolder.mListLayout
					.getLayoutParams();
			paramsListLayout.height = (int) size1;
			viewHolder.mListLayout.setLayoutParams(paramsListLayout);

			RelativeLayout.LayoutParams paramsImage = (RelativeLayout.LayoutParams) viewHolder.mImageLayout
					.getLayoutParams();
			paramsImage.width = (int) size1;
			paramsImage.height = (int) size1;
			viewHolder.mImageLayout.setLayoutParams(paramsImage);

			Drawable draw = MusicUtils.resizeDrawable(getContext(),
					mDefaultFolderIcon, (int) size1, (int) size1);
			viewHolder.mFolderIcon.setImageDrawable(draw);
            // Album art is resized only when it already has a drawable.
            if(mCloudCode == 1000000L && viewHolder.mAlbumArt.getDrawable() != null) {
                float size2 = (mSizeView/2) * viewProgress;

                Drawable albumImage = viewHolder.mAlbumArt.getDrawable();
                albumImage = MusicUtils.resizeDrawable(getContext(),
                        albumImage, (int) size2, (int) size2);

                ViewGroup.LayoutParams params = viewHolder.mAlbumArt
                        .getLayoutParams();
                params.width = (int) size2;
                params.height = (int) size2;
                viewHolder.mAlbumArt.setLayoutParams(params);
                viewHolder.mAlbumArt.setImageDrawable(albumImage);

            }
		}

		// Reads list height and font sizes from resources
		public void init() {
			try {
				// Each dimension string is parsed by cutting at the unit suffix, so "72.0dip"
				// yields 72.0, which is then converted to pixels; any exception keeps the fallback
				// sizes.
				mSizeView = MusicUtils.dipToPx(getContext(),
						Float.parseFloat(getContext().getResources().getString(R.dimen.list_height).split("dip")[0]));
				mFontNormal = Float.parseFloat(getContext().getResources().getString(34341161).split("sp")[0]);
				mFontSmall = Float.parseFloat(getContext().getResources().getString(34341155).split("sp")[0]);
			} catch (Exception e) {
				e.getStackTrace();
			}
		}

		/**
		 * When the provider supports albums, it counts the account's audio rows with folder_id 0.
		 * If there are any, a row with _id 0, the cloud's name and that count is put before the
		 * loaded rows through a MergeCursor; 12 such songs give a first row reading the cloud name
		 * and 12. In every other case the cursor is returned as it came.
		 */
		public Cursor getMergedCursor(final Cursor cursor) {
			// Clouds that support albums get an extra row for songs with folder_id 0
			if (mAccountInfo.getProviderInfo().isSupportedFeature(Feature.ALBUM)) {
				MatrixCursor matrixCursor = new MatrixCursor(new String[] { "_id", "album_name", "child_count"} );
				Cursor favoriteCursor = null;
				int favoriteCount = 0;
				Uri uri = CloudHubMediaStore.Audio.getContentUri(mAccountId);
				String favoriteSelectionKey = "folder_id=0";
				try {
					favoriteCursor = MusicUtils.query(getContext(),
							uri,
							new String[] { "_id" },
							favoriteSelectionKey,
							null,
							null);
					if (favoriteCursor != null)
						favoriteCount = favoriteCursor.getCount();
				} catch (Exception e) {
					ELog.e(e.toString());
				} finally {
					if (favoriteCursor != null && !favoriteCursor.isClosed()) {
						favoriteCursor.close();
					}
				}
				if (favoriteCount > 0) {
					ArrayList row = new ArrayList(3);
					row.add(0);
					row.add(CloudHubManager.getCloudName(getContext(), mCloudCode));
					row.add(favoriteCount);
					matrixCursor.addRow(row);
					if (cursor != null) {
						return new MergeCursor( new Cursor[] { matrixCursor, cursor } );
					}
					return cursor;
				} else {
					return cursor;
				}

			} else {
				return cursor;
			}
		}

		public void setClickListener(View.OnClickListener listener) {
			mOnClickListener = listener;
		}

		/**
		 * Filled by the thumbnail handler when art is set; onBindViewHolder checks it before
		 * putting the default art back.
		 */
		HashSet<Long> mThumbnailFolderIds;
	}

	@Override
	public void updateCursorLoaderThrottleTime(long timeInMs) {
	}

	@Override
	public void invalidateFragment() {
		// Rebinds every row, for example after font or theme changes from the host.
		if (mAdapter != null) {
			ELog.d("mAdapter is not null");
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public ViewGroup getRootView() {
		// Null until the view exists.
		RelativeLayout layout = null;
		if(getView()!= null)
			layout = (RelativeLayout) getView().findViewById(R.id.root_layout);
		return layout;
	}

	@Override
	public void requestFocus() {
		ELog.d();
	}

	@Override
	public boolean isCurrentFragment() {
		// Always reports this fragment as the current one.
		return true;
	}

	/**
	 * Returning false leaves query handling to the search view's default.
	 */
	@Override
	public boolean onQueryTextChange(String newText) {
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}

	@Override
	public void setEmptyViewMargin(int margin) {
		// The margin is applied only while the empty view is visible.
		if(mEmptyView != null && mEmptyView.getVisibility() == View.VISIBLE) {
			ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams)mEmptyView.getLayoutParams();
			p.bottomMargin = margin;
			mEmptyView.setLayoutParams(p);
		}
	}

	@Override
	public void stopCursorLoaderLoading() {
		ELog.d();
		try {
			// Stopping and starting apply only while resumed; a missing loader or a failed cast is
			// logged.
			Loader loader = getLoaderManager().getLoader(CURSOR_LOADER_ID);
			if(loader != null && isResumedFragment()) {
				((CursorLoader)loader).stopLoading();
			}
		} catch (Exception e) {
			ELog.w(e.toString());
		}
	}

	@Override
	public void startCursorLoaderLoading() {
		ELog.d();

		try {
			Loader loader = getLoaderManager().getLoader(CURSOR_LOADER_ID);
			if(loader != null && isResumedFragment()) {
				((CursorLoader)loader).startLoading();
			}
		} catch (Exception e) {
			ELog.w(e.toString());
		}
	}

	@Override
	public void restartCursorLoader() {
		ELog.d();

		// onContentChanged reloads at once when the loader is started and otherwise marks it as
		// changed; a missing loader throws NullPointerException, which is logged.
		try {
			((CursorLoader) getLoaderManager().<Cursor>getLoader(CURSOR_LOADER_ID)).onContentChanged();
		} catch (Exception e) {
			ELog.w(e.toString());
		}
	}

	/**
	 * The cast requires the list in the layout to be a QuickJumpableRecyclerView.
	 */
	@Override
	public void setContextMenuInfo(View view) {
		((QuickJumpableRecyclerView)mTrackList).setContextMenuInfo(view);
	}

	@Override
	public int getFirstVisibileItemPosition() {
		// -1 before setAdapterViewer has created the layout manager.
		if (mLayoutManager != null)
			return mLayoutManager.findFirstVisibleItemPosition();
		return -1;
	}

	@Override
	public int getLastVisibileItemPosition() {
		if (mLayoutManager != null)
			return mLayoutManager.findLastVisibleItemPosition();
		return -1;
	}

	@Override
	public RecyclerView.ViewHolder getViewHolderAtPosition(int position) {
		if(mTrackList != null) {
			// The position is an index among attached children, not an adapter position; out of
			// range gives null.
			View view = mTrackList.getChildAt(position);
			if(view != null)
				return mTrackList.getChildViewHolder(view);
		}

		return null;
	}

	@Override
	public boolean isResumedFragment() {
		boolean isResume = false;
		isResume = isResumed();
		ELog.d("isResumed() = "+isResume);

		return isResume;
	}

	@Override
	public boolean isRemovingFragment() {
		return this.isRemoving();
	}

	@Override
	public RecyclerView getRecyclerView() {
		ELog.i();
		return mTrackList;
	}

	@Override
	public void setListEnable(boolean isEnable) {
		ELog.d();
		mTrackList.setEnabled(isEnable);
	}

	@Override
	public View findViewByPosition(int position) {
		ELog.d();
		// Unlike getChildAt, this looks up an adapter position through the layout manager.
		return mLayoutManager.findViewByPosition(position);
	}

	@Override
	public int getChildCount() {
		ELog.d();
		return mTrackList.getChildCount();
	}

	@Override
	public void refreshList() {
		ELog.d();
		if(mAdapter != null) {
			// Setting the same adapter again makes the RecyclerView drop its views and bind them
			// anew.
			mTrackList.setAdapter(mAdapter);
		}
	}
}
