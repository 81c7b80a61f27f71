/*
 * Shows the audio tracks of one cloud account folder as a list and lets the user stream, shuffle,
 * download, delete, share and add them to playlists. onCreate reads the account, cloud code and
 * folder from saved state or the launching intent and creates the cloud manager. It then schedules
 * a refresh through mSyncProgressHandler and starts an asynchronous query whose result arrives in
 * updateContent. There a placeholder row is put in front before the cursor goes to the adapter.
 * mTrackCursor is the cursor that clicks, context menus, shuffle and playlist actions all read.
 * setSelectMode swaps the action bar and bottom command bar and routes actions to the checked
 * items, while playback service callbacks and touch dispatch keep the sliding player and pinch
 * font scaling in step.
 */
package com.lge.music.cloudhub;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.view.ActiveTouchTracker;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.PinchDecision;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lge.app.permission.RequestPermissionsHelper;
import com.lge.cloudhub.client.iface.ICloudHubClient;
import com.lge.cloudhub.helper.AccountInfo;
import com.lge.cloudhub.helper.Feature;
import com.lge.cloudhub.helper.ProviderInfo;
import com.lge.cloudhub.iface.CloudHubError;
import com.lge.cloudhub.iface.CloudHubMediaStore;
import com.lge.lgdynamicactionbar.AppBarLayout;
import com.lge.music.R;
import com.lge.music.app.AllFilesPermissionActivity;
import com.lge.music.app.CreatePlaylist;
import com.lge.music.app.HelpListActivity;
import com.lge.music.app.IStopScroll;
import com.lge.music.app.ITopButton;
import com.lge.music.app.MusicBrowserActivity;
import com.lge.music.app.NoStatusbarInLandActivity;
import com.lge.music.app.SettingListActivity;
import com.lge.music.app.multiselection.MultiSelectionListWithSearchActivity;
import com.lge.music.cloud.CloudMusicUtils;
import com.lge.music.cloud.CloudTrackBrowserActivity;
import com.lge.music.config.MusicConfig;
import com.lge.music.data.CursorInfo;
import com.lge.music.data.PlaylistInfo;
import com.lge.music.playback.IMediaPlaybackServiceCallback;
import com.lge.music.playback.MediaPlaybackServiceCallbackStub;
import com.lge.music.playback.model.TrackInfo;
import com.lge.music.ui.HeightAnimLinearLayout;
import com.lge.music.ui.adapter.entryscreen.IActivityInfo;
import com.lge.music.ui.common.recyclerview.CheckListInfo;
import com.lge.music.ui.common.recyclerview.EmptyDecoration;
import com.lge.music.ui.common.recyclerview.MusicLinearLayoutManager;
import com.lge.music.ui.pinchview.GroupIndexApi;
import com.lge.music.ui.pinchview.animation.FontGuideView;
import com.lge.music.ui.pinchview.animation.FontScaleListener;
import com.lge.music.ui.pinchview.animation.IFontGuideView;
import com.lge.music.ui.pinchview.animation.IFontManager;
import com.lge.music.ui.pinchview.animation.IFontScaleDetector;
import com.lge.music.ui.pinchview.animation.ScaleGestureDetector;
import com.lge.music.ui.quickjump.QuickJumpLayout;
import com.lge.music.ui.quickjump.QuickJumpableRecyclerView;
import com.lge.music.ui.selectmode.ISelectModeAnimationCallback;
import com.lge.music.ui.selectmode.ISelectableActivity;
import com.lge.music.ui.selectmode.ISelectableAdapter;
import com.lge.music.ui.selectmode.SelectModeAnimation;
import com.lge.music.ui.selectmode.TitleBarView;
import com.lge.music.ui.slidingplayer.SlidingPlayer;
import com.lge.music.ui.slidingplayer.SlidingUpPanelLayout;
import com.lge.music.ui.topbutton.TopButtonController;
import com.lge.music.util.CursorUtils;
import com.lge.music.util.DrmUtils;
import com.lge.music.util.ELog;
import com.lge.music.util.FABUtils;
import com.lge.music.util.LDBUtils;
import com.lge.music.util.MusicServiceHelper;
import com.lge.music.util.MusicUiProvider;
import com.lge.music.util.MusicUtils;
import com.lge.music.util.Permissions;
import com.lge.music.util.PlaylistUtils;
import com.lge.music.util.PreferenceUtils;
import com.lge.music.util.ThemeUtils;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public class CloudHubBrowserActivity extends NoStatusbarInLandActivity
		implements View.OnCreateContextMenuListener, MusicUtils.Defs,
		IFontManager, ActiveTouchTracker.Listener, ISelectableActivity, QuickJumpLayout.OnQuickJumpLayoutListener, IStopScroll, ITopButton,
		MediaPlaybackServiceCallbackStub.OnPlaybackServiceListener, ServiceConnection, IActivityInfo {

	private static final String TAG = CloudHubBrowserActivity.class.getSimpleName();

	/**
	 * Request code handled in onActivityResult; a successful result adds every track in
	 * mTrackCursor to the playlist whose id is the last path segment of the returned URI.
	 */
	private static final int SAVE_AS_PLAYLIST = 702;

	/**
	 * What values for mSyncProgressHandler: SHOW and HIDE toggle the title-bar spinner and
	 * mIsSyncStatus, START installs the listeners and runs a refresh, and the two dialog codes
	 * show or hide the cancellable processing dialog.
	 */
	private static final int HIDE_SYNC_PROGRESS = 2;
	private static final int SHOW_SYNC_PROGRESS = 1;
	private static final int START_SYNC_PROGRESS = 3;
	private static final int SHOW_PROCESSING_DLG = 4;
	private static final int HIDE_PROCESSING_DLG = 5;

	/**
	 * Offsets for context menu item ids, each added to mCloudCode; with a cloud code of 7 the
	 * delete item gets id 20007 and share link 30007, and onContextItemSelected compares against
	 * the same sums. The share and clip-tray sums are also passed to shareFile as the request code
	 * that onFileShared checks.
	 */
	private static final int CONTEXT_PLAY_SELECTION = 50000;
	private static final int CONTEXT_DOWNLOAD = 10000;
	private static final int CONTEXT_DELETE = 20000;
	private static final int CONTEXT_SHARELINK = 30000;
	private static final int CONTEXT_CLIPTRAY = 40000;
	private static final int CONTEXT_DETAIL_INFO = 60000;
	private static final int CONTEXT_SEARCH = 70000;

	/**
	 * Milliseconds after the first pointer goes down during which dispatchTouchEvent tells the
	 * touch tracker the gesture may be a pinch, whatever mIsPinched holds.
	 */
	private static final int INTERVAL_TIME_OF_TWO_POINT_FOR_PINCH = 200;

	/**
	 * Static, so it is shared by every instance in the process; once any instance's updateContent
	 * sets it, onPrepareOptionsMenu adjusts group 0 for later instances too.
	 */
	private static boolean mLoaderFinish = false;

	private CloudHubManager cloudHubManager;

	private AccountInfo accountInfo;

	/**
	 * Identify the listed account and folder; they come from saved state first, otherwise from the
	 * intent, default to 0, and are written back in onSaveInstanceState so a recreated activity
	 * queries the same folder.
	 */
	private long mAccountId = 0;
	private long mFolderId = 0;
	private long mCloudCode;
	private String mFolderName = null;
	/**
	 * Merged cursor currently held by the adapter, placeholder row included; null until the first
	 * query completes, and closed in onDestroy.
	 */
	private Cursor mTrackCursor;

	private View mEmptyView;
	private AppBarLayout mAppBarLayout;
	private android.widget.Toolbar mToolbar;
	private RelativeLayout mActionBarTitle;
	private RecyclerView mTrackRecyclerView;
	private QuickJumpLayout mQuickJumpLayout;
	private TopButtonController mTopButtonController;
	private CloudHubBrowserAdapter mAdapter;
	private LinearLayoutManager mLayoutManager;
	/**
	 * Built only on the first query, so the quick jump bar keeps the URI, selection and sort order
	 * of that first query.
	 */
	private CursorInfo mCursorInfo;
	private String mSortOrder;
	private String[] mProjection;

	private TitleBarView mSelectAllView;

	private SlidingPlayer mSlidingPlayer;

	private long mPoint1DownTime;
	private PinchDecision mPinchDecision;
	public ProgressDialog mProgressDialog;

	private int mSelectedPosition;
	/**
	 * Static id of the row the context menu was opened on; also logged when a playlist result
	 * returns with request code 4.
	 */
	private static long mSelectedId;
	private String mCurrentTrackName;

	/**
	 * 0 means not selecting; any other value is the mode passed to setSelectMode, and mode 4 makes
	 * the title count only audio items for sharing.
	 */
	private int mSelectionMode;
	private MusicServiceHelper.ServiceToken mToken;
	private ISelectableAdapter mSelectableAdapter;
	private ActiveTouchTracker mActiveTouchTracker;
	private IFontScaleDetector mScaleDetector;
	private IFontGuideView mFontGuideView;

	private boolean mIsPinched;
	private boolean mIsPinchable;

	private SelectModeAnimation mSelectModeAnimation;
	/**
	 * 1 while the checkbox show or hide animation runs, 0 once it ends; while it is 1
	 * onPlaybackChanged defers list refreshes.
	 */
	private int mSelectModeAnimationState;

	private LinearLayout mCommandButtonArea;

	private LinearLayout mAddButton;
	private LinearLayout mDeleteButton;
	private LinearLayout mPlayButton;
	private LinearLayout mDownloadButton;

	private LinearLayout mButtonbarLayout;
	private ProgressDialog progressDialog;

	/**
	 * Set at the start of onDestroy so a service connection arriving afterwards does not register
	 * callbacks.
	 */
	private boolean mFinish = false;

	/**
	 * Bound to the thread that constructs the activity. what 1 ends selection mode, 2 and 3
	 * refresh the title, select-all box and list, and 4 clears the select-all box and shows a DRM
	 * notice. Any non-null obj is shown as a toast after the case runs, whatever the what value.
	 */
	private Handler mProgressHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				if (!isFinishing()) {
					setCheckedTitleBar(false);
					DrmUtils.showNotiDRMPopup(CloudHubBrowserActivity.this, 14, true);

					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
				}
				break;
			case 2:
			case 3:
				if (!isFinishing()) {
					updateTitleAndCommand();
					setCheckedTitleBar(isCheckedAll());
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
				}
				break;
			case 1:
				if (!isFinishing()) {
					setSelectMode(0);
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
				}
				break;
			default:
				break;
			}
			if (msg.obj != null) {
				MusicUtils.showToast(CloudHubBrowserActivity.this, msg.obj.toString());
			}
		}
	};

	/**
	 * Only logs; completion of a refresh is observed through syncedListener.
	 */
	ICloudHubClient.OnRefreshRequestedListener refreshListener = new ICloudHubClient.OnRefreshRequestedListener() {
		@Override
		public void onRefreshRequested(long accountId, CloudHubError error, boolean isFullSync, int errorCode) {
			ELog.d("onRefreshRequested error = " + error);
		}
	};

	private SubMenu addToPlaylistSubMenu = null;

	private IMediaPlaybackServiceCallback mIServiceCallback = new MediaPlaybackServiceCallbackStub();

	/**
	 * Receives the results of share and delete requests made through cloudHubManager; copy, move
	 * and rename results are ignored.
	 */
	ICloudHubClient.OnFileListener fileListener = new ICloudHubClient.OnFileListener() {
		@Override
		public void onFileShared(long accountId, final CloudHubError error,
				List<Uri> sharedFileUris, int code) {
			ELog.d("onFileShared " + error.toString());

			try {
				// A processing dialog that is gone means the user pressed cancel or none was
				// shown, so the result is dropped without opening a chooser or touching the
				// clipboard.
				if (progressDialog == null || !progressDialog.isShowing()) {
					ELog.d("share is cancled");
					return;
				}
				hideProcessingDialog();

				// Only the first returned URI is used; the request code tells share from clip
				// tray, so with cloud code 7 a code of 30007 opens a share chooser and 40007
				// copies the link.
				if (error == CloudHubError.SUCCESS && sharedFileUris.size() > 0) {
					if (code == (int) mCloudCode + CONTEXT_SHARELINK) {
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_TEXT, sharedFileUris.get(0).toString());
						ELog.d("shareLinks.get(0) = " + sharedFileUris.get(0));
						startActivity(Intent.createChooser(intent, getString(R.string.sp_share_via_NORMAL)));
					} else if (code == (int) mCloudCode + CONTEXT_CLIPTRAY) {
						ClipboardManager c = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
						c.setPrimaryClip(ClipData.newPlainText("Share link", sharedFileUris.get(0).toString()));
					}
				} else {
					// Network failures get a toast, the other listed errors a popup; any other
					// error value is ignored.
					if (error == CloudHubError.NETWORK_TIMEOUT || error == CloudHubError.NETWORK_FAILED) {
						MusicUtils.showToast(CloudHubBrowserActivity.this, getString(R.string.sp_ssr_svrNotConnectToast_NORMAL));
					} else if (error == CloudHubError.FAILURE || error == CloudHubError.NOT_SUPPORTED_CONTENT || error == CloudHubError.NOT_SUPPORTED_FEATURE) {
						CloudMusicUtils.showCloudHubErrorPopup(CloudHubBrowserActivity.this, 14);
					}
				}
			} catch (Exception e) {
				ELog.e(e.toString());
			}
		}

		@Override
		public void onFileDeleted(long accountId, final CloudHubError error,
				List<Uri> deletedFileUris, int code) {
			ELog.d("file delete");
			try {
				// The progress dialog held in MusicUtils is dismissed whatever the outcome.
				if (MusicUtils.mProgressDialog != null) {
					MusicUtils.mProgressDialog.dismiss();
				}

				if (error == CloudHubError.SUCCESS) {
					CloudMusicUtils.mDeleteHandler
							.sendMessage(CloudMusicUtils.mDeleteHandler
									.obtainMessage(0, new MusicUtils.CommandInfo(
											CloudHubBrowserActivity.this, getString(R.string.sp_deleted_NORMAL), true)));
					// The queue is adjusted only when the playback type is 903 and the deletion
					// belongs to the playing account. If the first deleted URI is the track now
					// playing, playback moves to the next track before that track is removed from
					// the queue. The last path segment must parse as a long; a failure is only
					// logged.
					if (MusicUtils.mPlayType == 903 && CloudMusicUtils.accountId == accountId) {
						if (MusicServiceHelper.getService() != null) {
							try {
								Uri deleted = CloudHubMediaStore.Audio.getContentUri(
										accountId, MusicServiceHelper.getCurrentAudioId());
								if (deleted.equals(deletedFileUris.get(0))) {
									MusicServiceHelper.getService().next();
								}
								String audioId = deletedFileUris.get(0).getLastPathSegment();
								TrackInfo currentTrackInfo = CursorUtils.getTrackInfoFromAudioId(CloudHubBrowserActivity.this.getApplicationContext(),
										Long.parseLong(audioId));
								MusicServiceHelper.getService().removeTrack(currentTrackInfo);
							} catch (Exception e) {
								ELog.w(e.toString());
							}
						}
					}
				} else {
					if (error == CloudHubError.NETWORK_TIMEOUT || error == CloudHubError.NETWORK_FAILED) {
						MusicUtils.showToast(CloudHubBrowserActivity.this, getString(R.string.sp_ssr_svrNotConnectToast_NORMAL));
					} else if (error == CloudHubError.FAILURE || error == CloudHubError.NOT_SUPPORTED_CONTENT || error == CloudHubError.NOT_SUPPORTED_FEATURE) {
						CloudMusicUtils.showCloudHubErrorPopup(CloudHubBrowserActivity.this, 10);
					}
				}
			} catch (Exception e) {
				ELog.e(e.toString());
			}
		}

		@Override
		public void onFileCopied(long accountId, CloudHubError error,
				List<Uri> list, int code) {
		}

		@Override
		public void onFileMoved(long accountId, CloudHubError error,
				List<Uri> list, int code) {
		}

		@Override
		public void onFileRenamed(long accountId, CloudHubError error,
				Uri src, int code) {
		}

	};

	 /**
	  * Re-runs the track query whenever content under the account's audio URI changes, and
	  * refreshes the options menu because group visibility depends on the track count.
	  */
	 private ContentObserver mObserver = new ContentObserver(new Handler()) {

			@Override
			public void onChange(boolean selfChange) {
				ELog.d("contents changed " + selfChange);
				invalidateOptionsMenu();
				if ( mAdapter != null ) {
					getTrackCursor(mAdapter.getQueryHandler(), null, true);
				}
				super.onChange(selfChange);
			}
		};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ELog.d("onCreate");

		// Request the storage permission.
		if (Permissions.requestStoragePermission(this)) {
			// A pending storage permission request ends setup here, so no views, manager, observer
			// or query exist for this instance.
			return;
		}

		// On Android 11 and later without all-files access, the all-files permission screen is
		// started and this activity is finished.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			if (!Environment.isExternalStorageManager()) {
				Intent intent = new Intent(this, AllFilesPermissionActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				return;
			}
		}

		if (getResources() != null) {
			setRequestedOrientation(getResources().getInteger(R.integer.manifest_screen_orientation_config));
		}

		// Saved state takes precedence over the intent; missing keys fall back to 0 and null.
		if (savedInstanceState != null) {
			mAccountId = savedInstanceState.getLong("accountId", 0);
			mCloudCode = savedInstanceState.getLong("cloud_code", 0);
			mFolderId = savedInstanceState.getLong("folderId", 0);
			mFolderName = savedInstanceState.getString("folderName");
		} else {
			Intent intent = getIntent();
			if (intent != null) {
				mAccountId = intent.getLongExtra("accountId", 0);
				mCloudCode = intent.getLongExtra("cloud_code", 0);
				mFolderId = intent.getLongExtra("folderId", 0);
				mFolderName = intent.getStringExtra("folderName");
			}
		}

		try {
			ELog.i("mCloudCode = " + mCloudCode + ", " + " mFolderId = " + mFolderId + ", " + " mAccountId = "
					+ mAccountId);
		} catch (Exception e) {
			e.printStackTrace();
		}

		setContentView(R.layout.activity_common_recyclerview);

        // The select-mode command bar is inflated fresh into button_bar_area, replacing its
        // contents; setCommandBarVisibility, updateTitleAndCommand and onConfigurationChanged
        // repeat this when needed.
        mButtonbarLayout = (LinearLayout) findViewById(R.id.button_bar_area);
        mButtonbarLayout.removeAllViews();
        HeightAnimLinearLayout linearLayout = (HeightAnimLinearLayout) LayoutInflater.from(this).inflate(R.layout.commandbar_select_mode, null);
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mButtonbarLayout.addView(linearLayout);
        mCommandButtonArea = linearLayout;

		setDynamicActionBar();

		mSlidingPlayer = new SlidingPlayer(this);

		mEmptyView = findViewById(R.id.emptyView);

		// Must run before getInitCloudList and the observer registration, which both need
		// accountInfo and cloudHubManager; if the lookup throws, the manager stays null and the
		// early return below shows the empty view.
		initCloudHubSetting();

		initActiveTouchInstances();

		if (cloudHubManager == null) {
			ELog.d("cloudHubManager is null!!!");
			MusicUtils.setEmptyView(this, null, TAG, true);
			return;
		}

		// Shows the spinner now and queues the first refresh 200 ms later.
		getInitCloudList();

		// Registered with descendants, so a change to any track URI under the account's audio URI
		// triggers a requery; without a matching provider no observer is registered.
		Uri audioUri = CloudHubMediaStore.Audio.getContentUri(accountInfo.getAccountId());
		if (MusicUtils.hasContentProvider(this, audioUri.getAuthority())) {
			getContentResolver().registerContentObserver(audioUri, true, mObserver);
		} else {
			ELog.w("Not found provider: " + audioUri.getAuthority());
		}

		// Binding completes asynchronously; the playback callback is registered only in
		// onServiceConnected.
		mToken = MusicServiceHelper.bindToService(this, this);
		setAdapterViewer(savedInstanceState);

		mTopButtonController = new TopButtonController(this);
		// Re-evaluates the top button from the first fully visible position on every scroll.
		mTrackRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			}
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				int position = mLayoutManager.findFirstCompletelyVisibleItemPosition();
				// No completely visible item while scrolled to the very top counts as the first position.
				if (position == RecyclerView.NO_POSITION
						&& mTrackRecyclerView.computeVerticalScrollOffset() == 0) {
					position = 0;
				}
				showTopButton(position, mTrackRecyclerView.getChildCount());
			}
		});

		// Gives the select-mode animation access to row views, the child count and the checkbox
		// width.
		mSelectModeAnimation = new SelectModeAnimation(new ISelectModeAnimationCallback() {

			@Override
			public void setListEnable(boolean enabled) {
				ELog.d();
				mTrackRecyclerView.setEnabled(enabled);
			}

			@Override
			public View findViewByPosition(int position) {
				ELog.d();
				return mLayoutManager.findViewByPosition(position);
			}

			// Returns the recorded checkbox layout only when its row lies outside the visible
			// range; a visible row yields null, and an exception returns whatever v held at that
			// point.
			@Override
			public View findViewByPositionFromCheckListInfos(int position) {
				View v = null;
				if (mAdapter != null) {
					try {
						v = ((CheckListInfo) mAdapter.getCheckListInfos().get(position)).getCheckLayout();
						int firstPosOfView = mTrackRecyclerView.getChildAdapterPosition(v);
						ELog.d("firstPosOfView = " + firstPosOfView);
						if (getFirstVisibileItemPosition() <= firstPosOfView && firstPosOfView <= getLastVisibileItemPosition()) {
							return null;
						}
					} catch (Exception e) {
						ELog.d(e.toString());
					}
				}
				return v;
			}

			@Override
			public int getChildCount() {
				ELog.d();
				return mTrackRecyclerView.getChildCount();
			}

			// Checkbox start margin plus checkbox size, truncated to int.
			@Override
			public int getActionbarCheckboxLayoutSize() {
				ELog.d();
				return (int) (getResources()
						.getDimension(R.dimen.checkbox_margin_start) + getResources().getDimension(
						R.dimen.list_item_checkbox_size));
			}
		});

		// On a fresh creation mSelectionMode is 0, so the bar is hidden with animation.
		if (isSelectionMode()) {
			setCommandBarVisibility(true, true);
		} else {
			setCommandBarVisibility(false, true);
		}
	}

	private void initActiveTouchInstances() {
		mPinchDecision = new PinchDecision(this.getApplicationContext());
		mActiveTouchTracker = new ActiveTouchTracker(getApplicationContext());
		mActiveTouchTracker.setListener(this);
	}

	/**
	 * Saves only the four keys onCreate reads back; selection mode and scroll position are not
	 * saved.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		ELog.i();
		outState.putLong("accountId", mAccountId);
		outState.putLong("cloud_code", mCloudCode);
		outState.putLong("folderId", mFolderId);
		outState.putString("folderName", mFolderName);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Builds the list once; a later call returns because mAdapter is set. The layout manager is
	 * told the header count and one footer, and the query started at the end fills the list later
	 * through updateContent.
	 */
	public void setAdapterViewer(Bundle savedInstanceState) {
		if (mAdapter != null) {
			ELog.d("List was crated already");
			return;
		}
		mTrackRecyclerView = (RecyclerView) findViewById(R.id.list_recyclerview);
		mTrackRecyclerView.addItemDecoration(new EmptyDecoration(this));

		// Header play starts the whole list from index 0 after the streaming-support and network
		// checks; when a data-usage popup applies, the dialog is shown instead of calling playAll.
		View.OnClickListener headerListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ELog.d();
				if (v.getId() == R.id.header_play_button) {
					ELog.d("header play button");
					if (!cloudHubManager.isSupportedFeature()) {
						ELog.w("Cannot support streaming");
						return;
					}
					if (!CloudMusicUtils.isNetworkConnect(CloudHubBrowserActivity.this, true)) {
						return;
					}

					if (CloudMusicUtils.showDataPopupForCloudHub(
							CloudHubBrowserActivity.this, 1)) {
						CloudMusicUtils.showUseDataDialog(CloudHubBrowserActivity.this, mTrackCursor, 0,
								903, mAccountId, 1);
					} else {
						CloudMusicUtils.playAll(CloudHubBrowserActivity.this, mTrackCursor, 0,
								903, mAccountId);
					}

					LDBUtils.sendLog(CloudHubBrowserActivity.this, "Music_List_Button", "PlayAll");
				} else if ( v.getId() == R.id.header_shuffle_button ) {
					ELog.d("header shuffle button");
					shuffleAll();
					LDBUtils.sendLog(CloudHubBrowserActivity.this, "Music_List_Button", "ShuffleAll");
				}
			}
		};

		mAdapter = new CloudHubBrowserAdapter(this, null, headerListener);
		mAdapter.setFooter(true);
		mAdapter.setClickListener(mListItemClickListener);
		mAdapter.setLongClickListener(mListItemLongClickListener);

		mLayoutManager = new MusicLinearLayoutManager(this, mAdapter.getHeaderViewCount(),
				mAdapter.hasFooter() ? 1 : 0);
		mTrackRecyclerView.setLayoutManager(mLayoutManager);
		mTrackRecyclerView.setAdapter(mAdapter);

		mQuickJumpLayout = (QuickJumpLayout) findViewById(R.id.quick_jump_layout);
		// Scroll changes resize the quick jump bar except while the bar itself is being touched.
		mTrackRecyclerView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
			@Override
			public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
				boolean isQuickJumpBarTouched = mQuickJumpLayout.isQuickJumpBarTouched();
				ELog.d("isQuickJumpBarTouched = " + isQuickJumpBarTouched);
				if (isQuickJumpBarTouched) {
					return;
				}
				mQuickJumpLayout.resize();
			}
		});

		getTrackCursor(mAdapter.getQueryHandler(), null, true);
	}

	/**
	 * Throws IllegalArgumentException on a null handler and returns null when accountInfo is
	 * missing. The columns are fixed and end with the group index expression, sorting is always by
	 * title_key, and async goes straight to the handler.
	 */
	private Cursor getTrackCursor(CloudHubBrowserAdapter.TrackQueryHandler queryHandler, String filter,
			boolean async) {
		if (queryHandler == null) {
			throw new IllegalArgumentException();
		}

		if (accountInfo == null) {
			ELog.w("accountInfo = null");
			return null;
		}

		ELog.d("accountId = " + accountInfo.getAccountId());
		String[] cols;
		Uri uri;
		String selection;
		String indexStr = GroupIndexApi.getGroupIndexQuery(CloudHubBrowserActivity.this, "index_key");

		// cols must keep twelve entries in this order, because getMergedCursor builds its
		// placeholder row with twelve matching values.
		mSortOrder = "title_key";
		cols = new String[] {
				"_id",
				"title",
				"data",
				"album",
				"artist",
				"download_url",
				"duration",
				"index_key",
				"display_name",
				"thumbnail_path",
				"thumbnail_url",
				indexStr
		};

		// For cloud code 1000000L, folder 0 lists every track in the account and any other folder
		// id selects album members; for other codes the folder id filters folder_id in the audio
		// table, so folder 0 lists tracks whose folder_id is 0. Both exclude rows with an empty
		// title.
		if (mCloudCode == 1000000L) {
			selection = "title != ''";
			if (mFolderId == 0) {
				uri = CloudHubMediaStore.Audio.getContentUri(accountInfo
						.getAccountId());
			} else {
				uri = CloudHubMediaStore.AlbumInfo.Members.getContentUri(mAccountId, mFolderId);
			}
		} else {
			uri = CloudHubMediaStore.Audio.getContentUri(accountInfo
					.getAccountId());
			selection = "title != '' AND "
					+ "folder_id" + "=" + mFolderId;
		}

		mProjection = cols;

		if (mCursorInfo == null) {
			mCursorInfo = new CursorInfo(uri, cols, selection, null, mSortOrder);
		}

		return queryHandler.doQuery(uri, cols, selection, null, mSortOrder, async);
	}

	/**
	 * If AccountInfo.get or getInstance throws, the exception is only logged and cloudHubManager
	 * stays null; callers check it before use.
	 */
	private void initCloudHubSetting() {
		try {
			accountInfo = AccountInfo.get(this, mAccountId);
			cloudHubManager = CloudHubManager.getInstance(this, accountInfo.getAccountId());
		} catch (Exception e) {
			ELog.e(e.toString());
		}

	}

	/**
	 * Removing any queued START before queuing a new one means repeated calls collapse into one
	 * pending refresh.
	 */
	private void getInitCloudList() {
		ELog.d();

		// start progress bar
		mSyncProgressHandler.sendEmptyMessage(SHOW_SYNC_PROGRESS);

		if (cloudHubManager != null) {
			// load cloud info
			mSyncProgressHandler.removeMessages(START_SYNC_PROGRESS);
			Message msg = mSyncProgressHandler
					.obtainMessage(START_SYNC_PROGRESS);
			mSyncProgressHandler.sendMessageDelayed(msg,
					200L);
		} else {
			MusicUtils.setEmptyView(this, null, TAG, true);
		}
	}

	/**
	 * Re-registers the refresh, sync and file listeners before requestRefresh so their callbacks
	 * reach this instance; without a network connection the spinner is hidden and no refresh is
	 * requested.
	 */
	private void getRefreshCloudList() {
		ELog.d("accountId = " + mAccountId);

		if (!CloudMusicUtils.isNetworkConnect(this, true)) {
			mSyncProgressHandler.sendEmptyMessage(HIDE_SYNC_PROGRESS);
			return;
		}
		if (cloudHubManager != null) {
	       	// start progress bar
            mSyncProgressHandler.sendEmptyMessage(SHOW_SYNC_PROGRESS);
            cloudHubManager.setOnRefreshedRequestedListener(refreshListener);
            cloudHubManager.setOnSyncedListener(syncedListener);
            cloudHubManager.setOnFileListener(fileListener);
       		cloudHubManager.requestRefresh();
		} else {
			MusicUtils.setEmptyView(this, null, TAG, true);
		}
	}

	/**
	 * mIsSyncStatus remembers the spinner state so onConfigurationChanged can restore it.
	 */
	private void showSyncProgress() {
		mIsSyncStatus = true;
		setProgressBarIndeterminateVisibility(true);
	}

	private void hideSyncProgress() {
		ELog.d("mAccountId = " + mAccountId);
		mIsSyncStatus = false;
		setProgressBarIndeterminateVisibility(false);
	}

	private boolean mIsSyncStatus = false;
	/**
	 * START uses cloudHubManager without a null check; getInitCloudList queues START only when the
	 * manager exists.
	 */
	private Handler mSyncProgressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_SYNC_PROGRESS:		// show progress
				showSyncProgress();
				break;
			case HIDE_SYNC_PROGRESS:		// hide progress
				hideSyncProgress();
				break;
			case START_SYNC_PROGRESS:
				cloudHubManager.setOnSyncedListener(syncedListener);
				cloudHubManager.setOnFileListener(fileListener);
				getRefreshCloudList();
				break;
			case SHOW_PROCESSING_DLG:
				showProcessingDialog();
				break;
			case HIDE_PROCESSING_DLG:
				hideProcessingDialog();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Sync completion always hides the spinner; the listed errors also show the connection toast,
	 * and other errors are silent.
	 */
	ICloudHubClient.OnSyncedListener syncedListener = new ICloudHubClient.OnSyncedListener() {
		@Override
		public void onSyncStarted(long accountId) {
			ELog.d("Sync start");
		}

		@Override
		public void onSyncCompleted(long accountId, CloudHubError error) {
			ELog.d("Sync Done");
			try {
				if (error == CloudHubError.SUCCESS) {
					ELog.d("Sync Success");
				} else if (error == CloudHubError.NETWORK_TIMEOUT || error == CloudHubError.NETWORK_FAILED
						|| error == CloudHubError.FAILURE || error == CloudHubError.NOT_SUPPORTED_CONTENT
						|| error == CloudHubError.NOT_SUPPORTED_FEATURE) {
					MusicUtils.showToast(CloudHubBrowserActivity.this, getString(R.string.sp_ssr_svrNotConnectToast_NORMAL));
				}
				// The hide request goes through runOnUiThread and then the handler, so the spinner
				// changes on the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mSyncProgressHandler.sendEmptyMessage(HIDE_SYNC_PROGRESS);
					}
				});
			} catch (Exception e) {
				ELog.e(e.toString());
			}
		}

		@Override
		public void onSyncUpdated(long accountId, int progress, int current, int total) {
		}
	};

	public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
		super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
		ELog.d("isInMultiWindowMode = " + isInMultiWindowMode);
	}

	/**
	 * Rebuilds UI state after a configuration change: restores the spinner, reattaches the adapter
	 * near the previous position, re-inflates the command bar, reloads the window background from
	 * the theme, and overlays the sliding player only in landscape.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Restore the sync progress indicator after the configuration change
		if (mIsSyncStatus) {
			showSyncProgress();
		} else {
			hideSyncProgress();
		}

		closeContextMenu();
		// Captured before the adapter is reattached so the list can be scrolled back; it is
		// NO_POSITION when no row is fully visible.
		int curPos = mLayoutManager.findFirstCompletelyVisibleItemPosition();
		mTrackRecyclerView.setAdapter(mAdapter);
		if (mAdapter != null) {
			mLayoutManager.scrollToPosition(curPos);
		} else {
			ELog.d("mAdapter is null");
		}

		super.onConfigurationChanged(newConfig);

        mButtonbarLayout = (LinearLayout) findViewById(R.id.button_bar_area);
        mButtonbarLayout.removeAllViews();
        HeightAnimLinearLayout linearLayout = (HeightAnimLinearLayout)LayoutInflater.from(this).inflate(R.layout.commandbar_select_mode, null);
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mButtonbarLayout.addView(linearLayout);
		mCommandButtonArea = linearLayout;

		if (isSelectionMode()) {
			setCommandBarVisibility(true, false);
		} else {
			setCommandBarVisibility(false, false);
		}

        Window window = getWindow();
        TypedArray a = obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        Drawable d = a.getDrawable(0);
        a.recycle();
        if (window != null && d != null) {
            window.setBackgroundDrawable(d);
        }

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mSlidingPlayer.setOverlayed(true);
        } else {
            mSlidingPlayer.setOverlayed(false);
        }
		mSlidingPlayer.onConfigurationChanged(newConfig);

        updateTitleAndCommand();
	}

	public void onMovedToDisplay(int displayId, Configuration config){
		super.onMovedToDisplay(displayId, config);
		ELog.d("displayId = " + displayId);
		mSlidingPlayer.onMovedToDisplay(displayId);
	}

	/**
	 * Creates a new dialog on each call; the cancel button closes it but an outside touch cannot.
	 * onFileShared checks isShowing on this reference to tell a cancelled request from a pending
	 * one.
	 */
	private void showProcessingDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.sp_processing_NORMAL));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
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

	@Override
	public void onResume() {
		ELog.i();

		super.onResume();
		// If the package checked here is disabled, a toast is shown and the activity finishes,
		// though the rest of this resume still runs.
		if (MusicUtils.isPackageDisabled(getApplicationContext(), "com.lge.cloudhub")) {
			ELog.d("[onResume] SmartShare.Cloud is disabled.");
			MusicUtils.showToast(this, getString(R.string.no_application_response));
			finish();
		}

		LinearLayout trackLayout = (LinearLayout) findViewById(R.id.trackLayout);
		if (trackLayout != null) {
			trackLayout.setPaddingRelative(0, 0, 0, 0);
		}

		if (mSlidingPlayer != null) {
			mSlidingPlayer.onActivityResume();
		}

		// Restarts the now-playing animation only while music plays; onStop stops it.
		if ( mAdapter != null && MusicServiceHelper.isPlaying() ) {
			mAdapter.stopNowPlayingAnim();
			mAdapter.startNowPlayingAnim();
		}
		// Runs on every resume, replacing the font guide view and creating a new scale detector
		// each time.
		onFragmentLoadComplete();
	}

	@Override
	protected void onStart() {
		ELog.i();
		super.onStart();
		if (mSlidingPlayer != null) {
			mSlidingPlayer.onActivityStart();
		}
	}

	private void unregisterReceiverSafe(BroadcastReceiver receiver) {
		ELog.i();
		MusicUtils.unregisterReceiverSafe(this, receiver);
	}

	/**
	 * Volume keys go to the full-screen player only while push control is active and the full
	 * player shows; otherwise normal handling applies.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			ELog.i("action = " + event.getAction());
			if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
					|| keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
				boolean isPushControlActive = MusicServiceHelper.isPushControlActive();
				ELog.d("isPushControlActive = " + isPushControlActive);
				if (isPushControlActive && mSlidingPlayer.isShowFullPlayer()) {
					mSlidingPlayer.sendVolumeKeyEvent(keyCode, event);
					return true;
				}
			}
		} catch (Exception e) {
			ELog.e(e.toString());
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		ELog.i();
		super.onPause();
		if (mSlidingPlayer != null) {
			mSlidingPlayer.onActivityPause();
		}
	}

	@Override
	public void onStop() {
		ELog.i();
		super.onStop();

		if ( mAdapter != null ) {
			mAdapter.stopNowPlayingAnim();
		}
		if (mSlidingPlayer != null) {
			mSlidingPlayer.onActivityStop();
		}
	}

	/**
	 * mFinish is set first so a late service connection is ignored. Observers and the service
	 * callback are removed before unbinding, and queued handler messages are dropped so a delayed
	 * START cannot run after destruction; the cursors are closed last.
	 */
	@Override
	public void onDestroy() {
		ELog.i();
		mFinish = true;
		if (mAdapter != null) {
			mAdapter.swapCursor(null);
			mAdapter = null;
		}

		if (addToPlaylistSubMenu != null) {
			addToPlaylistSubMenu.close();
		}
		CloudMusicUtils.dismissAllPopup();
		MusicUtils.dismissAllPopup();

		if (mObserver != null) {
			getContentResolver().unregisterContentObserver(mObserver);
		}
		if (MusicServiceHelper.getService() != null) {
			try {
				MusicServiceHelper.getService().unregisterServiceCallback(mIServiceCallback);
			} catch (RemoteException e) {
				ELog.e(e.toString());
			}
		}
		MusicServiceHelper.unbindFromService(mToken);

		if ( mSyncProgressHandler != null ) {
			mSyncProgressHandler.removeMessages(SHOW_SYNC_PROGRESS);
			mSyncProgressHandler.removeMessages(HIDE_SYNC_PROGRESS);
			mSyncProgressHandler.removeMessages(START_SYNC_PROGRESS);
			mSyncProgressHandler.removeMessages(SHOW_PROCESSING_DLG);
			mSyncProgressHandler.removeMessages(HIDE_PROCESSING_DLG);
		}

		if (mQuickJumpLayout != null) {
			mQuickJumpLayout.closeCursor();
		}

		if (mTrackCursor != null) {
			mTrackCursor.close();
			mTrackCursor = null;
		}

		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		ELog.d("requestCode : " + requestCode);
		// When the helper returns false for the write-contacts request the caller ringtone is set;
		// for the record-audio request the sliding player starts its mode.
		if (requestCode == 76825) {
			if (!RequestPermissionsHelper
					.handlePermissionRequestResult(
							this,
							new String[] { android.Manifest.permission.WRITE_CONTACTS },
							true, new MusicUiProvider())) {
				MusicUtils.setCallerRingTone(this, 802);
			}
		} else if ( requestCode == 76826 ) {
			if (!RequestPermissionsHelper
					.handlePermissionRequestResult(
							this,
							new String[] { android.Manifest.permission.RECORD_AUDIO },
							true, new MusicUiProvider())) {
				if ( mSlidingPlayer != null ) {
					mSlidingPlayer.startPhonecertMode();
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		ELog.i();
		switch (requestCode) {
		// Result of CreatePlaylist started with request code 4 from showPlaylistDig: the new
		// playlist id is the URI's last path segment, songList carries the checked ids, selection
		// mode ends, and the new playlist opens with request code 7. Integer.valueOf throws if the
		// segment is not numeric.
		case 4:
			if (resultCode == RESULT_OK) {
				Uri uri = null;
				String segment = null;
				if (intent != null) {
					uri = intent.getData();
					if (uri != null) {
						segment = uri.getLastPathSegment();
						ELog.d("Cloud New Playlist   uri = " + intent.getData()
								+ "    mSelectedId = " + mSelectedId
								+ "   getLastPathSegment() = " + segment);
						long[] longArrayExtra = intent.getLongArrayExtra("songList");
						CloudMusicUtils.addingItems
								(this, longArrayExtra, Integer.valueOf(segment), mAccountId);
					}
				}
				if (isSelectionMode()) {
					setSelectMode(0);
				}
				if (segment != null) {
					Intent result = new Intent(Intent.ACTION_VIEW);
					result.setDataAndType(Uri.EMPTY, "vnd.android.cursor.dir/cloudtrack");
					result.setClass(this, CloudTrackBrowserActivity.class);
					result.putExtra("playlist", segment);
					result.putExtra("cloudCode", mCloudCode);
					result.putExtra("playlistId", segment);
					startActivityForResult(result, 7);
				}
			}
			break;

		case SAVE_AS_PLAYLIST:
			if (resultCode == RESULT_OK) {
				Uri uri = intent.getData();
				if (uri != null) {
					PlaylistUtils.addingItems(this, MusicUtils.getSongListForCursor(mTrackCursor),
							Integer.parseInt(uri.getLastPathSegment()));
				}
			}
			break;
		// Adds songList to the returned playlist, then ends selection mode even when no data came
		// back.
		case 22:
			if (resultCode == RESULT_OK) {
				if (intent != null) {
					Uri uri = intent.getData();
					if (uri != null) {
						long[] songList = intent.getLongArrayExtra("songList");
						addToPlaylist(songList, Integer.valueOf(uri.getLastPathSegment()));
					}
				}
		        setSelectMode(0);
			}
			break;
		default:
			// Unhandled request codes go to the sliding player.
			mSlidingPlayer.onActivityResult(requestCode, resultCode, intent);
			break;
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfoIn) {
        // The add-to-cloud-playlist item and share link appear only for cloud codes other than
        // 1000000L, and share only when the provider supports FILE_SHARE.
        if (mCloudCode != 1000000L) {
			menu.add(0, 1008, 0,
					String.format(getString(R.string.sp_add_to_x_playlist_NORMAL),
					        CloudHubManager.getCloudName(this, mCloudCode)));
        }
        menu.add(0, (int) mCloudCode + CONTEXT_DELETE, 0, R.string.delete_item);

        if (mCloudCode != 1000000L) {
            CloudMusicUtils.makePlaylistMenu(this, addToPlaylistSubMenu, mCloudCode, mAccountId);
            ProviderInfo providerInfo = ProviderInfo.get(this, mCloudCode);
            if (providerInfo.isSupportedFeature(Feature.FILE_SHARE)) {
                menu.add(0, (int) mCloudCode + CONTEXT_SHARELINK, 0, R.string.sp_share_link_NORMAL);
            }
        }

        QuickJumpableRecyclerView.RecyclerViewContextMenuInfo menuInfo = (QuickJumpableRecyclerView.RecyclerViewContextMenuInfo) menuInfoIn;
        mSelectedPosition = menuInfo.position;

        // Moves mTrackCursor to the row's position and keeps its _id and title for
        // onContextItemSelected.
        mTrackCursor.moveToPosition(mSelectedPosition);
        try {
            int id_idx = mTrackCursor.getColumnIndexOrThrow("_id");
            mSelectedId = mTrackCursor.getLong(id_idx);
        } catch (IllegalArgumentException ex) {
            mSelectedId = menuInfo.id;
        }

        int title_idx = mTrackCursor.getColumnIndexOrThrow("title");
        mCurrentTrackName = mTrackCursor.getString(title_idx);
        menu.setHeaderTitle(mCurrentTrackName);

		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The full-screen player handles the selection first; otherwise one content URI, built
		// with first argument 2 for the selected id, serves the download, delete and share
		// branches. Every handled branch returns true, even when it stops for lack of network.
		boolean isShowFullPlayer = mSlidingPlayer.isShowFullPlayer();
		ELog.d("isShowFullPlayer = " + isShowFullPlayer);
		if (isShowFullPlayer) {
			return mSlidingPlayer.onContextItemSelected(item);
        }

		Uri uri = CloudHubMediaStore.Content.getContentUri(
				2, mAccountId, mSelectedId);
		List<Uri> contentList = new ArrayList<Uri>();
		contentList.add(uri);

		if (item.getItemId() == (int) mCloudCode + CONTEXT_DOWNLOAD) {
			if (!CloudMusicUtils.isNetworkConnect(this, true)) {
				return true;
			}

			// With a data-usage popup due, the dialog receives the id; otherwise the download is
			// requested directly.
			if (CloudMusicUtils.showDataPopupForCloudHub(this, 2)) {
				CloudMusicUtils.showUseDataDialog(this, new long[] { mSelectedId }, -1,
						903, mAccountId, 2);
			} else {
				cloudHubManager.requestDownload(contentList);
			}
			return true;
		}

		if (item.getItemId() == (int) mCloudCode + 1006) {
			PlaylistUtils.addToCurrentPlaylist(this, new long[] { mSelectedId });
			return true;
		}

		if (item.getItemId() == (int) mCloudCode + 1003) {
			Intent intent = new Intent();
			intent.setClass(this, CreatePlaylist.class);
			intent.putExtra("cloud", 1);
			intent.putExtra("accountId", mAccountId);
			startActivityForResult(intent, (int) mCloudCode + 1003);
			return true;
		}

		if (item.getItemId() == (int) mCloudCode + 1002) {
			CloudMusicUtils.addingItems(this,
					new long[] { mSelectedId },
					item.getIntent().getLongExtra("playlist", 0), mAccountId);
			return true;
		}

		if (item.getItemId() == (int) mCloudCode + CONTEXT_DELETE) {
			LDBUtils.sendLog(this, "Music_ContextMenu", "Delete");
			if (MusicUtils.isGuestMode(this)) {
				MusicUtils.showToast(this, getString(R.string.guest_mode_toast_string));
				return true;
			}
			if (!CloudMusicUtils.isNetworkConnect(this, true)) {
				return true;
			}
			Bundle bundle = new Bundle();
			bundle.putString("description",
					getString(R.string.sp_Delete_this_song_NORMAL));
			bundle.putBoolean("showtoast", false);
			Intent intent = new Intent();
			intent.putExtras(bundle);
			CloudMusicUtils.createDeletePopup(this, intent, contentList, cloudHubManager);
			return true;
		}

		if (item.getItemId() == (int) mCloudCode + CONTEXT_DETAIL_INFO) {
			CloudMusicUtils.displayTrackDetailInfo(this, mSelectedId, mAccountId);
			return true;
		}

		if (item.getItemId() == (int) mCloudCode + CONTEXT_SEARCH) {
			Intent i = new Intent();
			i.setAction(MediaStore.INTENT_ACTION_MEDIA_SEARCH);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			String title = mCurrentTrackName;
			String mimeType = "audio/*";
			i.putExtra(MediaStore.EXTRA_MEDIA_FOCUS, mimeType);
			String text = getString(R.string.mediasearch, title);
			i.putExtra(SearchManager.QUERY, title);

			startActivity(Intent.createChooser(i, text));
			return true;
		}

		// Items other than share link and clip tray end here: 1008 opens the playlist picker for
		// the row, and anything else goes to the superclass.
		if (item.getItemId() != (int) mCloudCode + CONTEXT_SHARELINK
				&& item.getItemId() != (int) mCloudCode + CONTEXT_CLIPTRAY) {
			if (item.getItemId() == 1008) {
				LDBUtils.sendLog(this, "Music_ContextMenu", "AddToPlaylist");
				CloudMusicUtils.showPlaylistDig(this, mAccountId, new long[] { mSelectedId });
				return true;
			}
			return super.onContextItemSelected(item);
		}

		if (!CloudMusicUtils.isNetworkConnect(this, true)) {
			return true;
		}

        // Update the FileListener
        cloudHubManager.setOnFileListener(fileListener);

		// The dialog is shown before the request so onFileShared finds it showing; the item id
		// doubles as the request code.
		mSyncProgressHandler.sendEmptyMessage(SHOW_PROCESSING_DLG);
		cloudHubManager.shareFile(contentList, item.getItemId());
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();

		// Nothing is shown in selection mode. For cloud codes other than 1, group 0 holds search,
		// select and shuffle and group 1 holds refresh and upload, so onPrepareOptionsMenu can
		// hide group 0 alone. On tablets shuffle and refresh become tinted action icons, and
		// shuffle appears only without a floating action button.
		if (isSelectionMode()) {
			return false;
		}

		if (mCloudCode != 1L) {
			menu.add(0, 69, 0, String.format(
					getString(R.string.sp_Search_with_Normal),
					CloudHubManager.getCloudName(this, mCloudCode)));

			if (MusicConfig.TABLET_UI) {
	            int color = ThemeUtils.getMenuIconColor(this);
	            if (!FABUtils.isFABSupported(this)) {
					Drawable drawable = getDrawable(R.drawable.ic_menu_music_shuffle);
	                drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
					menu.add(0, 9, 0, R.string.sp_Shuffle_SHORT)
							.setIcon(drawable)
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				}
				Drawable drawable = getDrawable(R.drawable.ic_t_sync);
	            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
				menu.add(1, 60, 0, R.string.sp_refresh_NORMAL)
						.setIcon(drawable)
						.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			} else {
				menu.add(1, 60, 0, R.string.sp_refresh_NORMAL);
			}
			menu.add(0, 36, 0, R.string.options_menu_select);
            if (!MusicConfig.TABLET_UI && !FABUtils.isFABSupported(this)) {
                menu.add(0, 9, 0, R.string.sp_Shuffle_SHORT);
            }
			if (CloudHubManager.isSupportUpload(this)) {
				if (mCloudCode == 1000000L) {
					menu.add(1, 71, 0, R.string.sp_upload_NORMAL);
				} else {
					menu.add(1, 71, 0, R.string.fm_cloud_upload_here);
				}
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// True when mTrackCursor is null or empty: a count of 0 hides group 0, a count of 5 shows
		// it. Before any load has finished the groups keep their built visibility.
		boolean autoshuffle = mTrackCursor != null
				&& (mTrackCursor == null || mTrackCursor.getCount() > 0)
				? false
				: true;

		if (false == mLoaderFinish) {
			return super.onPrepareOptionsMenu(menu);
		}

		if (autoshuffle) {
			menu.setGroupVisible(0, false);
		} else {
			menu.setGroupVisible(0, true);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent i;
		// Id 1 is consumed without action; 71 opens the local multi-select list for uploading into
		// this account and folder, or toasts when there are no local songs; 36 enters selection
		// mode 6.
		switch (item.getItemId()) {
			case 1:
				return true;
			case 60:
				LDBUtils.sendLog(this, "Music_OverflowMenu", "Refresh");
				getRefreshCloudList();
				return true;
			case 16:
				LDBUtils.sendLog(this, "Music_OverflowMenu", "Settings");
				i = new Intent();
				i.setClass(this, SettingListActivity.class);
				startActivity(i);
				return true;
			case 9:
				return shuffleAll();
			case 71:
				LDBUtils.sendLog(this, "Music_OverflowMenu", "UploadHere");
				if (MusicUtils.getCountTotalSongs(this) <= 0) {
					MusicUtils.showToast(this, getString(R.string.sp_cloud_upload_no_local_content_NORMAL));
				} else {
					i = new Intent();
					i.setClass(this, MultiSelectionListWithSearchActivity.class);
					i.putExtra("account_id", mAccountId );
					i.putExtra("listType", 1);
					i.putExtra("actionType", item.getItemId());
					i.putExtra("cloudType", mCloudCode );
					i.putExtra("cloudHub_folderId", mFolderId );
					startActivity(i);
				}
				return true;
			case 69:		// Search
				LDBUtils.sendLog(this, "Music_OverflowMenu", "Search");
				i = new Intent();
				i.setClass(this, CloudHubQueryBrowserActivity.class);
				i.putExtra("search", true);
				i.putExtra("account_id", mAccountId);
				startActivity(i);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				return true;
			case 36:
				LDBUtils.sendLog(this, "Music_OverflowMenu", "Select");
				setSelectMode(6);
				return true;
			case 62:
				LDBUtils.sendLog(this, "Music_OverflowMenu", "Help");
				i = new Intent();
				i.setClass(this, HelpListActivity.class);
				startActivity(i);
				return true;
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Always returns true so the menu item counts as handled. Picks a start index in [0, count),
	 * for example 0 to 10 for an 11-row cursor, and plays the whole cursor from there or shows the
	 * data-usage dialog. Without network or service nothing plays, and exceptions are only
	 * printed.
	 */
	private boolean shuffleAll() {
		if (!CloudMusicUtils.isNetworkConnect(this, true)) {
			return true;
		}

		if (MusicServiceHelper.getService() != null) {
			try {
				if (mTrackCursor != null && mTrackCursor.getCount() > 0) {
					SecureRandom secureRandomGenerator = new SecureRandom();
					int mTrackIndex = secureRandomGenerator.nextInt(mTrackCursor.getCount());
					if (CloudMusicUtils.showDataPopupForCloudHub(this, 1)) {
						CloudMusicUtils.showUseDataDialog(this, mTrackCursor, mTrackIndex,
								903, mAccountId, 1);
					} else {
						CloudMusicUtils.playAll(this, mTrackCursor, mTrackIndex,
								903, accountInfo.getAccountId(), true);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * With pinch zoom disabled or no pinch detected the event is dispatched normally. Two-pointer
	 * events on a non-empty list, while the player panel is neither expanded nor dragging, first
	 * send a cancel copy through normal dispatch so views drop the touch, then go to the scale
	 * detector.
	 */
	public boolean onSuperDispatchTouchEvent(MotionEvent event) {
		if (!MusicConfig.PINCH_ZOOM || !mIsPinched) {
			return super.dispatchTouchEvent(event);
		}

		if (event.getPointerCount() == 2 && mIsPinchable
				&& mSlidingPlayer.getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED
				&& mSlidingPlayer.getPanelState() != SlidingUpPanelLayout.PanelState.DRAGGING) {

			MotionEvent cancelEvent = MotionEvent.obtain(event);

			cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(cancelEvent);

			return mScaleDetector.onTouchEvent(event);
		}

		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean isConsumed = false;

		// Records the first pointer's down time; for 200 ms after it the tracker is told a pinch
		// is possible, then it gets mIsPinched. A down at 1000 ms and a move at 1150 ms differ by
		// 150, below 200. Once set, mIsPinched stays true until a pointer lifts from a two-pointer
		// gesture.
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mPoint1DownTime = event.getEventTime();
		}

		if (!mIsPinched) {
			mIsPinched = mPinchDecision.isAvailable(event);
		}

		if ((event.getEventTime() - mPoint1DownTime) < INTERVAL_TIME_OF_TWO_POINT_FOR_PINCH) {
			isConsumed = mActiveTouchTracker.dispatchTouchEvent(event, true);
		} else {
			isConsumed = mActiveTouchTracker.dispatchTouchEvent(event, mIsPinched);
		}

		if (event.getPointerCount() == 2) {
			if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
				mIsPinched = false;
			}
		}
		return isConsumed;
	}

	@Override
	public int getFontScale() {
		return MusicUtils.getFontScalePercent();
	}

	@Override
	public void setFontScale(int scale) {
		MusicUtils.setFontScalePercent(scale);
	}

	/**
	 * Redraws rows and the player for the new size and stores the percent under
	 * LocalListFontScale.
	 */
	@Override
	public void onScaleEnd() {
		if (null != mAdapter) {
			mAdapter.notifyDataSetChanged();
		}
		mSlidingPlayer.onFontScaleChanged();
		MusicUtils.setFloatPref(getApplicationContext(), "LocalListFontScale",
				MusicUtils.getFontScalePercent());
	}

	@Override
	public ViewGroup getBackgroundView() {
		return (RelativeLayout) findViewById(R.id.root_layout);
	}

	/**
	 * Adds a font guide view to the root layout and creates a scale detector bounded between 0.78
	 * and the maximum font scale; skipped when the root layout is absent.
	 */
	@Override
	public void onFragmentLoadComplete() {
		ViewGroup rootView = getBackgroundView();
		if (rootView == null) {
			ELog.d("rootView is null.");
			return;
		}
		IFontGuideView view = new FontGuideView(this);
		if (mFontGuideView != null) {
			rootView.removeView((View) mFontGuideView);
		}
		mFontGuideView = view;
		rootView.addView((View) view);
		FontScaleListener listener = new FontScaleListener(this, view);
		mScaleDetector = new ScaleGestureDetector(this, listener);
		mScaleDetector.setScaleBound(MusicUtils.getMaxFontScale(), 0.78f);
	}

	@Override
	public void onViewStatusChanged(String tag, boolean isEmpty) {
		ELog.d("fragmentName : " + tag + " / isEmpty : "
				+ isEmpty);
		// Pinching is allowed only while the list has content.
		mIsPinchable = !isEmpty;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back first leaves selection mode, then closes a full or dragging player, then falls
		// through. Volume key-ups are consumed while push control is active, matching onKeyDown.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			if (isSelectionMode()) {
				setSelectMode(0);
				return true;
			} else if (mSlidingPlayer.isShowFullPlayer() || mSlidingPlayer.isDragging()) {
				mSlidingPlayer.onBackPresed();
				return true;
			}
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_VOLUME_UP:
			boolean isPushControlActive = MusicServiceHelper.isPushControlActive();
			ELog.d("isPushControlActive = " + isPushControlActive);
			if (isPushControlActive) {
				return true;
			}
			break;
		default:
			break;
		}

		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Hides the home arrow, wires the select-all checkbox, and animates the title out and the
	 * select-all bar in. The checkbox handler flips the title bar first and then reads its new
	 * state to pass to the adapter.
	 */
	private void setSelectModeActionBar() {
		getActionBar().setDisplayHomeAsUpEnabled(false);
		mSelectAllView
				.setOnCheckBoxClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mSelectableAdapter != null) {
							setCheckedTitleBar(!mSelectAllView.isChecked());
							mSelectableAdapter.setAllItemChecked(mSelectAllView.isChecked());
							updateTitleAndCommand();
						}
					}
				});
		mSelectAllView.setVisibility(View.VISIBLE);

		mActionBarTitle.setVisibility(View.GONE);
		mSelectModeAnimation.startActionbarAnimation(mActionBarTitle,
				mSelectAllView.getSlidingLayout(), mSelectAllView.getSelectAllCheckBox(), true, null);

		updateTitleAndCommand();
		setCheckedTitleBar(isCheckedAll());
	}

	public void setCommandButtonEnabled(boolean isEnabled) {
		mAddButton.setEnabled(isEnabled);
		mDeleteButton.setEnabled(isEnabled);
		mPlayButton.setEnabled(isEnabled);
		mDownloadButton.setEnabled(isEnabled);
	}

	/**
	 * Re-finds the command bar and re-inflates it when absent, then rebinds the four buttons on
	 * every call. Showing hides the detail button and animates only when isAnim is true; hiding
	 * always animates and then updates the sliding player.
	 */
	public void setCommandBarVisibility(final boolean isVisible, boolean isAnim) {
		ELog.d("visible = " + isVisible + ", isAnim = " + isAnim);
		if ((mCommandButtonArea = (LinearLayout) findViewById(R.id.commandbar_select_mode)) == null) {
			mButtonbarLayout = (LinearLayout) findViewById(R.id.button_bar_area);
			mButtonbarLayout.removeAllViews();
			HeightAnimLinearLayout linearLayout = (HeightAnimLinearLayout)LayoutInflater.from(this).inflate(R.layout.commandbar_select_mode, null);
			linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			mButtonbarLayout.addView(linearLayout);
			mCommandButtonArea = linearLayout;
			ELog.d("CommandBar select mode is inflated");
		}

		mAddButton = (LinearLayout) findViewById(R.id.add_to_playlist_btn);
		mPlayButton = (LinearLayout) findViewById(R.id.select_to_play_btn);
		mDownloadButton = (LinearLayout) findViewById(R.id.download_btn);
		mDeleteButton = (LinearLayout) findViewById(R.id.delete_btn);

		if (isVisible) {
			mCommandButtonArea.findViewById(R.id.detail_btn).setVisibility(View.GONE);
			mDownloadButton.setVisibility(View.VISIBLE);
			mCommandButtonArea.setVisibility(View.VISIBLE);
			mAddButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onAddToPlaylist();
				}
			});
			mPlayButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onSelectPlay();
				}
			});
			mDeleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onDelete();
				}
			});
			mDownloadButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onDownload();
				}
			});
			if (isAnim) {
				mSelectModeAnimation.startBottomCommandBarAnimation(mCommandButtonArea, isVisible, null);
			} else {
				mCommandButtonArea.setVisibility(View.VISIBLE);
			}

		} else {
			mSelectModeAnimation.startBottomCommandBarAnimation(mCommandButtonArea, isVisible, new Runnable() {
				@Override
				public void run() {
					ELog.d();
					mSlidingPlayer.update();
				}
			});
		}
	}

	/**
	 * Leaves selection mode after the attempt, even if no download was requested.
	 */
	public void onDownload() {
		ELog.d();
		downloadSelectedItems();
		setSelectMode(0);
	}

	/**
	 * Guest mode and missing network stop before any popup and keep selection mode. Each checked
	 * id becomes a content URI built with first argument 2, and the list goes to the delete popup
	 * with cloudHubManager.
	 */
	public void onDelete() {
		if (MusicUtils.isGuestMode(this)) {
			MusicUtils.showToast(this, getString(R.string.guest_mode_toast_string));
			return;
		}

		if (!CloudMusicUtils.isNetworkConnect(this, true)) {
			ELog.d("network is not connected");
			return;
		}

		long[] currentList = mAdapter.getCheckedList();
		List<Uri> contentList = new ArrayList<Uri>();
		if (currentList != null) {
			for (int i = 0; i < currentList.length; i++) {
				Uri uri = CloudHubMediaStore.Content.getContentUri(
						2, mAccountId, currentList[i]);
				contentList.add(uri);
			}
		}
		Bundle bundle = new Bundle();
		bundle.putString("description", getString(R.string.sp_Delete_this_song_NORMAL));
		bundle.putBoolean("showtoast", false);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		CloudMusicUtils.createDeletePopup(this, intent, contentList, cloudHubManager);
	}

	/**
	 * A missing network returns while still selecting; otherwise the checked ids play from index 0
	 * or go to the data-usage dialog, and selection mode ends.
	 */
	public void onSelectPlay() {
		ELog.d();

		if (!CloudMusicUtils.isNetworkConnect(this, true)) {
			return;
		}

		if (mSelectableAdapter == null) {
			ELog.d("mSelectableAdapter is null");
			return;
		}

		long[] currentList = mSelectableAdapter.getCheckedAudioIdList();
		if (currentList == null) {
			ELog.d("song list is null");
			return;
		}

		if (currentList != null) {
			if (CloudMusicUtils.showDataPopupForCloudHub(this, 1)) {
				CloudMusicUtils.showUseDataDialog(this, currentList, 0, 903, mAccountId, 1);
			} else {
				CloudMusicUtils.playAll(this, currentList, 0, 903, mAccountId);
			}
		}
		setSelectMode(0);
	}

	public void onAddToPlaylist() {
		ELog.d();
		if (mSelectableAdapter == null) {
			ELog.d("mSelectableAdapter is null");
			return;
		}

		showPlaylistDig();
	}

	public void updateTitleAndCommand() {
		ELog.d();

    	if (mSelectableAdapter == null) {
    		ELog.d("mSelectableAdapter is null");
    		return;
    	}

        // The command bar and buttons are re-found only when mCommandButtonArea is null.
        if (null == mCommandButtonArea) {
            if ((mCommandButtonArea = (LinearLayout) findViewById(R.id.commandbar_select_mode)) == null) {
                mButtonbarLayout = (LinearLayout) findViewById(R.id.button_bar_area);
                mButtonbarLayout.removeAllViews();
                HeightAnimLinearLayout linearLayout = (HeightAnimLinearLayout) LayoutInflater.from(this).inflate(R.layout.commandbar_select_mode, null);
                linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                mButtonbarLayout.addView(linearLayout);
                mCommandButtonArea = linearLayout;
            }

		    mAddButton = (LinearLayout) findViewById(R.id.add_to_playlist_btn);
		    mPlayButton = (LinearLayout) findViewById(R.id.select_to_play_btn);
		    mDownloadButton = (LinearLayout) findViewById(R.id.download_btn);
		    mDeleteButton = (LinearLayout) findViewById(R.id.delete_btn);
        }

		int checkedCount = 0;
		// Mode 4 counts checked audio items for sharing; other modes count every checked item.
		// Buttons are enabled only for a positive count.
		if (getSelectMode() == 4) {
			checkedCount = mSelectableAdapter.getCheckedAudioCount();
			mSelectAllView.setSelectedNumberForShare(checkedCount);
		} else {
			checkedCount = mSelectableAdapter.getCheckedCount();
			mSelectAllView.setSelectedNumber(checkedCount);
		}
		if (checkedCount > 0) {
			setCommandButtonEnabled(true);
		} else {
			setCommandButtonEnabled(false);
		}
	}

	/**
	 * Takes the count from the caller and does not look up the command bar, so the buttons must
	 * already have been found.
	 */
	public void updateTitleAndCommand(int checkedCount) {
		ELog.d();

		if (getSelectMode() == 4) {
			mSelectAllView.setSelectedNumberForShare(checkedCount);
		} else {
			mSelectAllView.setSelectedNumber(checkedCount);
		}
		if (checkedCount > 0) {
			setCommandButtonEnabled(true);
		} else {
			setCommandButtonEnabled(false);
		}
	}

	public void setSelectMode(int mode) {
		ELog.d("mode = " + mode);
		// Scrolling is stopped first, as the checkbox animation works on the rows currently on
		// screen.
		stopScroll();

		mSelectionMode = mode;
		// Mode 0 hides the command bar and animates checkboxes away; the selectable adapter is
		// released only when that animation ends, and a list refresh deferred meanwhile runs then.
		if (mode == 0) {
			setCommandBarVisibility(false, true);
			refreshMusicActionBar();
			invalidateOptionsMenu();

			setSelectModeAnimationState(1);
			mSelectModeAnimation.startCheckboxAnimation(this, false, new Runnable() {
				@Override
				public void run() {
					ELog.d("checkbox hide anim done");
					if (mSelectableAdapter != null) {
						mSelectableAdapter.setSelectModeOff();
					}
					mSelectableAdapter = null;
					if (isSelectModeAnimationRunning()) {
						setSelectModeAnimationState(0);
					}

					if (mSelectModeAnimation.shouldUpdateList()) {
						mSelectModeAnimation.setShouldUpdateList(false);
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						}
					}
				}
			});
		} else {
			// Any non-zero mode needs an ISelectableAdapter; otherwise selection falls back to
			// mode 0.
			if (!(mAdapter instanceof ISelectableAdapter)) {
				ELog.d("adapter is not selectable");
				setSelectMode(0);
				return;
			}
			mSelectableAdapter = (ISelectableAdapter) mAdapter;
			mSelectableAdapter.setSelectModeOn(this);

			setSelectModeAnimationState(1);
			mSelectModeAnimation.startCheckboxAnimation(this, true, new Runnable() {
				@Override
				public void run() {
					ELog.d("checkbox show anim done");
					if (isSelectModeAnimationRunning()) {
						setSelectModeAnimationState(0);
					}

				}
			});

			refreshMusicActionBar();
			invalidateOptionsMenu();
			// A showing player panel is hidden and the command bar is not shown here; when the
			// panel is already hidden the command bar appears and the top button layout is updated
			// with false.
			if (mSlidingPlayer.getPanelState() != SlidingUpPanelLayout.PanelState.HIDDEN) {
				mSlidingPlayer.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
			} else {
				setCommandBarVisibility(true, true);
				updateTopButton(false);
			}
		}
	}

	@Override
	public void refreshMusicActionBar() {
		if (isSelectionMode()) {
			setSelectModeActionBar();
		} else {
			mSelectAllView.setVisibility(View.GONE);
			mActionBarTitle.setVisibility(View.VISIBLE);
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public int getSelectMode() {
		ELog.d();
		return mSelectionMode;
	}

	@Override
	public boolean isSelectionMode() {
		return mSelectionMode != 0;
	}

	@Override
	public void setCheckedTitleBar(boolean isChecked) {
		ELog.d();
		mSelectAllView.setChecked(isChecked);
	}

	/**
	 * True only when every selectable item is checked and at least one exists: 10 items with 2
	 * unshareable and 8 checked gives true; 3 items all unshareable gives false.
	 */
	@Override
	public boolean isCheckedAll() {
		if (mSelectableAdapter == null) {
			ELog.d("mSelectableAdapter is null");
			return false;
		}

		int cannotSelectCount = mSelectableAdapter.getCanNotBeSharedFileCount();
		int checkedcount = mSelectableAdapter.getCheckedCount();
		int allcount = mSelectableAdapter.getAllCount();

		if (allcount == cannotSelectCount) {
			return false;
		}

		return allcount == (checkedcount + cannotSelectCount);
	}

	@Override
	public boolean isSelectModeAnimationRunning() {
		return mSelectModeAnimationState == 1;
	}

	@Override
	public void setSelectModeAnimationState(int state) {
		ELog.d("newState = " + state);
		mSelectModeAnimationState = state;
	}

	@Override
	public void onQuickJump(int position) {
		mLayoutManager.scrollToPositionWithOffset(position, 0);
	}

	/**
	 * The bottom edge of the first child while the first visible position is 0 or less, otherwise
	 * 0.
	 */
	@Override
	public int getHeaderViewHeight() {
		int height = 0;
		int firstPos = mLayoutManager.findFirstVisibleItemPosition();
		if (firstPos <= 0) {
			View headerView = mTrackRecyclerView.getChildAt(0);
			if (headerView != null) {
				height = headerView.getBottom();
			} else {
				ELog.d("headerview is null");
			}
		}
		return height;
	}

	@Override
	public void onPlaybackChanged(int when) {
		ELog.i();
		mSlidingPlayer.onPlaybackChanged(when);

		// During the select-mode animation the refresh is flagged on the animation, and the hide
		// callback in setSelectMode performs it.
		if (isSelectModeAnimationRunning()) {
			mSelectModeAnimation.setShouldUpdateList(true);
		} else {
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onQueueChanged() {
		ELog.i();
		mSlidingPlayer.onQueueChanged();
	}

	@Override
	public void onError(int code) {
		ELog.i();
		// Errors reach the player only while resumed; the list and quick jump margin refresh
		// either way.
		if (isResumed()) {
			mSlidingPlayer.onError(code);
		}

		if ( mAdapter != null ) {
			mAdapter.notifyDataSetChanged();

			mQuickJumpLayout.resizeBottomMargin();
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		ELog.d();
		// Ignored once onDestroy has begun; the callback registered here is unregistered in
		// onDestroy before unbinding.
		if (mFinish) {
			return;
		}
		if (MusicServiceHelper.getService() != null) {
			try {
				((MediaPlaybackServiceCallbackStub) mIServiceCallback).setOnPlaybackServiceListener(this);
				MusicServiceHelper.getService().registerServiceCallback(mIServiceCallback);
			} catch (RemoteException e) {
				ELog.e(e.toString());
			}
		}
		mSlidingPlayer.update();
	}

	/**
	 * Losing the playback service finishes the activity.
	 */
	@Override
	public void onServiceDisconnected(ComponentName name) {
		ELog.w();
		finish();
	}

	@Override
	public void disableElavation() {
	}

	@Override
	public void enableElavation() {
	}

	@Override
	public void setContextMenuInfo(View v) {
		((QuickJumpableRecyclerView) mTrackRecyclerView).setContextMenuInfo(v);
	}

	@Override
	public RecyclerView.ViewHolder getViewHolderAtPosition(int position) {
		return null;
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
	public boolean hasHeaderView() {
		return true;
	}

	@Override
	public ProgressDialog getProgressDialog() {
		return null;
	}

	@Override
	public void onShare() {
	}

	/**
	 * Reports resumed whenever the activity is not finishing, even while paused.
	 */
	@Override
	public boolean isResumedActivity() {
		return !isFinishing();
	}

	@Override
	public Handler getProgressHandler() {
		return null;
	}

	public void updateContent(Cursor cursor) {
		// Stays true for the process once set.
		mLoaderFinish = true;

		// The adapter gets the cursor with a placeholder first row, and mTrackCursor is read back
		// from the adapter, so it is the merged cursor. The empty view follows the row count, and
		// a null cursor also closes any open context menu.
		mAdapter.changeCursor(getMergedCursor(cursor));
		mTrackCursor = mAdapter.getCursor();
		mQuickJumpLayout.init(this, mCursorInfo, mAdapter.getGroupIndexIdx());

		if (mTrackCursor != null) {
			boolean empty = mTrackCursor.getCount() > 0 ? false : true;
			if (empty) {
				MusicUtils.setEmptyView(this, null, null, true);
			} else {
				MusicUtils.setEmptyView(this, null, null, false);
			}
		} else {
			MusicUtils.setEmptyView(this, null, null, true);

			closeContextMenu();
		}

		invalidateOptionsMenu();
	}

	/**
	 * Null and closed cursors give null; empty and already merged cursors pass through unchanged.
	 * Otherwise a one-row MatrixCursor with _id 0 and eleven nulls goes in front, so real tracks
	 * start at position 1; 10 tracks become 11 rows.
	 */
	private Cursor getMergedCursor(Cursor cursor) {
		if (cursor == null) {
			ELog.d("Cursor is null");
			return null;
		}

		if (cursor.isClosed()) {
			ELog.w("Cursor is closed");
			return null;
		}

		if (cursor.getCount() <= 0) {
			ELog.d("Cursor is empty");
			return cursor;
		}

		if (cursor instanceof MergeCursor) {
			ELog.d("Already wrapped");
			return cursor;
		}

		// The row needs one value per mProjection column; twelve values here match the twelve
		// columns set in getTrackCursor.
		MatrixCursor matrixCursor = new MatrixCursor(mProjection);
		ArrayList<Object> data = new ArrayList<>(mProjection.length);
		data.add(0);
		data.add(null);
		data.add(null);
		data.add(null);
		data.add(null);
		data.add(null);
		data.add(null);
		data.add(null);
		data.add(null);
		data.add(null);
		data.add(null);
		data.add(null);
		matrixCursor.addRow(data);

		return new MergeCursor(new Cursor[] {matrixCursor, cursor});
	}

	@Override
	public void stopScroll() {
		if (mTrackRecyclerView != null) {
			mTrackRecyclerView.stopScroll();
		}
	}

	@Override
	public void showTopButton(int firstPos, int childCount) {
		ELog.d();
		// Hides the top button while the full player shows or is dragged; otherwise the controller
		// decides from the first position and child count.
		if (mSlidingPlayer.isShowFullPlayer() || mSlidingPlayer.isDragging()) {
			if (mTopButtonController != null && mTopButtonController.isShowing()) {
				mTopButtonController.hideTopButton();
			}
		} else {
			if (mTopButtonController != null) {
				if (mTopButtonController.isTopButtonShouldBeShown(firstPos, childCount)) {
					mTopButtonController.showTopButton();
				} else if (mTopButtonController.isShowing()) {
					mTopButtonController.hideTopButton();
				}
			}
		}
	}

	@Override
	public void gotoTop() {
		ELog.d();
		// Long scrolls first jump to row 30 so the smooth scroll covers at most 30 rows; from
		// position 200 the list jumps to 30 and animates to 0, from 12 it animates directly.
		if (mLayoutManager.findFirstVisibleItemPosition() > 30) {
			mTrackRecyclerView.scrollToPosition(30);
		}
		mTrackRecyclerView.smoothScrollToPosition(0);
	}

	@Override
	public void updateTopButton(boolean visible) {
		ELog.d();
		mTopButtonController.updateTopButtonlayout(visible);
	}

    /**
     * No dialog appears if the playlist array is null. The checked ids are captured when the
     * dialog is built. now_playing appends to the queue and ends selection, new opens
     * CreatePlaylist with request code 4, and user adds to the playlist id in its intent.
     */
    protected void showPlaylistDig() {
	final ArrayList<PlaylistInfo> playlistArray = CloudMusicUtils.getPlaylistArray(this, mAccountId);
        if (playlistArray != null) {
            int playlistNum = playlistArray.size();
            String[] textItem = new String[playlistNum];
            for (int i = 0; i < playlistNum; i++) {
                textItem[i] = playlistArray.get(i).getPlaylistName();
            }
            final String[] showItem = textItem;
            // Rows are single-line with a fading edge, start padding from padding_x_offset and end
            // padding 25.
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, android.R.id.text1, showItem) {
                @Override
                public View getView(int position, View convertView,
                        ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    int paddingright = (int)CloudHubBrowserActivity.this.getResources().getDimension(R.dimen.padding_x_offset);
                    TextView textView = (TextView) view.findViewById(android.R.id.text1);
                    textView.setSingleLine(true);
                    textView.setHorizontalFadingEdgeEnabled(true);
                    textView.setPaddingRelative(paddingright, 0, 25, 0);
                    return view;
                }
            };
            final long[] songList = mSelectableAdapter.getCheckedAudioIdList();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.add_to_playlist);
            builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PlaylistInfo playlistInfo = playlistArray.get(which);
                    String type = playlistInfo.getPlaylistType();
                    long id = -1;
                    if ("now_playing".equals(type)) {
                        PlaylistUtils.addToCurrentPlaylist(CloudHubBrowserActivity.this, songList);
                        setSelectMode(0);
                    } else if ("new".equals(type)) {
                        Intent addIntent = new Intent();
                        addIntent.setClass(CloudHubBrowserActivity.this, CreatePlaylist.class);
                        addIntent.putExtra("songList", songList);
                        addIntent.putExtra("cloud", 1);
                        addIntent.putExtra("accountId", mAccountId);
                        startActivityForResult(addIntent, 4);
            		} else if ("user".equals(type)) {
                               id = playlistInfo.getPlaylistIntent().getLongExtra("playlist", 0);
                               addToPlaylist(songList, id);
            		}
                }
            });
            builder.show();
        }
    }

    /**
     * Failures showing mProgressDialog are only logged. The add runs on a worker thread, which
     * dismisses the dialog and posts what 1 to mProgressHandler so selection mode ends on the UI
     * thread.
     */
    private void addToPlaylist(final long[] mSongList, final long mPlaylistId) {
		try {
			mProgressDialog.setTitle(getResources().getString(R.string.sp_adding_NORMAL));
			mProgressDialog.show();
	    } catch (Exception e) {
            ELog.e(e.toString());
        }

		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 1;
				CloudMusicUtils.addToPlaylist(CloudHubBrowserActivity.this, mSongList, mPlaylistId, mAccountId);
				if (mProgressDialog != null)
					mProgressDialog.dismiss();
				mProgressHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Network, adapter and list checks return quietly. Each checked id becomes an audio URI for
	 * the account; with a data-usage popup due, the dialog gets the raw ids instead, otherwise a
	 * manager for mAccountId requests the download.
	 */
	protected void downloadSelectedItems() {
		if (!CloudMusicUtils.isNetworkConnect(this, true)) {
			return;
		}

		if (mSelectableAdapter == null) {
			ELog.d("mSelectableAdapter is null");
			return;
		}

		long[] audioIdList = mSelectableAdapter.getCheckedAudioIdList();
		if (audioIdList == null) {
			return;
		}

		ArrayList<Uri> contentList = new ArrayList<Uri>();
		for (long audioId : audioIdList) {
			Uri uri = CloudHubMediaStore.Audio.getContentUri(mAccountId, audioId);
			contentList.add(uri);
		}

		if (CloudMusicUtils.showDataPopupForCloudHub(this, 2)) {
			CloudMusicUtils.showUseDataDialog(this, audioIdList, -1, 903, mAccountId, 2);
		} else {
			CloudHubManager cloudHubManager = CloudHubManager.getInstance(this, mAccountId);
			cloudHubManager.requestDownload(contentList);
		}
	}

	/**
	 * Installs the toolbar as action bar with the home arrow and no built-in title, collapses the
	 * app bar, and shows the folder name as title when present. mSelectAllView is found last; the
	 * offset listener touches it only in selection mode.
	 */
	public void setDynamicActionBar() {
		mAppBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mActionBarTitle = (RelativeLayout) findViewById(R.id.appbar_title_layout);

		setActionBar(mToolbar);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(false);
		mAppBarLayout.setExpanded(false);

		if (mFolderName != null) {
			mAppBarLayout.setAppBarTitle(mFolderName);
		}
		mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
			public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
				if (isSelectionMode()) {
					int orientation = getResources().getConfiguration().orientation;
					if (orientation == Configuration.ORIENTATION_PORTRAIT && appBarLayout.getTotalScrollRange() > 0) {
						// ratio is 1 plus offset over scroll range: offset -50 with range 100
						// gives 0.5, so text1 gets alpha 0 and text2 0.2; offset -80 gives 0.2, so
						// text1 gets 0.6 and text2 0.
						float ratio = ((float) verticalOffset / appBarLayout.getTotalScrollRange()) + 1.0f;

						float text1Alpha = ratio < 0.6f ? ratio * 2.0f : 1.0f;
						float text2Alpha = ratio < 0.4f ? 0.0f : (ratio - 0.4f) * 2.0f;

						mSelectAllView.setAlphaToText1(1.0f - text1Alpha);
						mSelectAllView.setAlphaToText2(text2Alpha);
					} else {
						mSelectAllView.setAlphaToText1(1.0f);
						mSelectAllView.setAlphaToText2(0.0f);
					}
				}
				if (mEmptyView != null && mEmptyView.getVisibility() == View.VISIBLE) {
					ViewGroup.MarginLayoutParams layoutParams =
							(ViewGroup.MarginLayoutParams) mEmptyView.getLayoutParams();
					// A visible empty view gets a bottom margin of offset plus range, for example
					// -30 plus 100 gives 70.
					layoutParams.bottomMargin = verticalOffset + appBarLayout.getTotalScrollRange();
					mEmptyView.setLayoutParams(layoutParams);
				}
			}

			public void onTitlePaddingChanged(AppBarLayout appBarLayout, int right, int left) {
			}
		});

		mSelectAllView = (TitleBarView) findViewById(R.id.customtitlebar);
	}

	/**
	 * Opens the main browser on the chosen tab position, reusing an existing instance through
	 * clear-top and single-top flags.
	 */
	private class DrawerItemClickListener implements
			AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			intent.setClass(CloudHubBrowserActivity.this,
					MusicBrowserActivity.class);
			intent.putExtra("select_fragment", position);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
	}

    private View.OnClickListener mListItemClickListener = new View.OnClickListener() {
    	@Override
		public void onClick(View view) {
			ELog.d();
			// Ignored with no rows. In selection mode the row checkbox is toggled and its click
			// handler fired instead of playing.
			if (mTrackCursor == null || mTrackCursor.getCount() == 0) {
				return;
			}
			if (CloudHubBrowserActivity.this.isSelectionMode()) {
				CheckBox checkBox = (CheckBox) view.findViewById(R.id.check);
				if (checkBox != null) {
					checkBox.toggle();
					checkBox.callOnClick();
				} else {
					ELog.d("checkbox is null");
				}
				return;
			}

			if (!cloudHubManager.isSupportedFeature()) {
				ELog.w("Cannot support streaming");
				return;
			}

			if (!CloudMusicUtils.isNetworkConnect(CloudHubBrowserActivity.this, true)) {
				return;
			}

			// The index into mTrackCursor is the adapter position minus the header count; position
			// 3 with one header gives 2. Listen mode 10000 plays the whole list from there, any
			// other mode plays only that row's id.
			int position = mTrackRecyclerView.getChildAdapterPosition(view);		// RecyclerView
			if (position < 0) {
				ELog.w("position = " + position);
				return;
			}

			if (CloudMusicUtils.showDataPopupForCloudHub(CloudHubBrowserActivity.this, 1)) {
				CloudMusicUtils.showUseDataDialog(CloudHubBrowserActivity.this, mTrackCursor,
						position - mAdapter.getHeaderViewCount(), 903, mAccountId, 1);
			} else if (PreferenceUtils.loadListenMode(getApplicationContext()) == 10000) {
				CloudMusicUtils.playAll(CloudHubBrowserActivity.this, mTrackCursor,
				                position - mAdapter.getHeaderViewCount(), 903, mAccountId);
			} else {
				long[] itemIdList = {mAdapter.getItemId(position)};
				CloudMusicUtils.playAll(CloudHubBrowserActivity.this, itemIdList, 0, 903, mAccountId);
			}
		}
    };

	private View.OnLongClickListener mListItemLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View view) {
			int position =
					mTrackRecyclerView.getChildAdapterPosition(view);		// RecyclerView
			ELog.d("position = " + position);
			if (position < 0) {
				ELog.w("position = " + position);
				return false;
			}
			// Checks the pressed row and enters selection mode 6; returns false, so the long press
			// is not reported as consumed.
			mAdapter.setItemChecked(position, true);
			setSelectMode(6);
			return false;
		}
	};
}
