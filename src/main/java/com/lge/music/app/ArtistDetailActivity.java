/*
 * Shows every music track of one artist from the media store in a RecyclerView, with a header row
 * for play-all and shuffle, and lets the user play, delete, share or add the tracks to playlists.
 * onCreate takes the artist and album ids from the saved bundle or the launch intent, builds the
 * adapter, binds the playback service and starts the cursor loader. onCreateLoader queries the
 * tracks. onLoadFinished puts a dummy header row in front of them (getMergedCursor), hands the
 * result to the adapter and keeps it in mTrackCursor, so adapter positions and cursor rows always
 * line up. Selection mode, the delete animation and loader pausing share state through
 * setSelectMode, mDeleteAnimationState and stopUpdateForAnimation/startUpdateForAnimation. Touch
 * events pass through dispatchTouchEvent, where a two-finger pinch is routed to a font-scale
 * detector.
 */
package com.lge.music.app;

import android.app.AlertDialog;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.util.TypedValue;
import android.view.ActiveTouchTracker;
import android.view.ContextMenu;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.PinchDecision;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lge.app.permission.RequestPermissionsHelper;
import com.lge.lgdrm.Drm;
import com.lge.lgdynamicactionbar.AppBarLayout;
import com.lge.music.R;
import com.lge.music.app.multiselection.MultiSelectionListActivity;
import com.lge.music.appindexing.MusicAppIndexing;
import com.lge.music.cloud.CloudMusicUtils;
import com.lge.music.cloudhub.CloudHubManager;
import com.lge.music.config.MusicConfig;
import com.lge.music.data.CursorInfo;
import com.lge.music.data.albumart.AlbumartCacheManager;
import com.lge.music.data.albumart.loader.AlbumartLoader;
import com.lge.music.playback.IMediaPlaybackServiceCallback;
import com.lge.music.playback.MediaPlaybackServiceCallbackStub;
import com.lge.music.playback.model.TrackInfo;
import com.lge.music.provider.MusicStore;
import com.lge.music.trim.TrimDialogManager;
import com.lge.music.trim.TrimInfo;
import com.lge.music.ui.adapter.common.selectableadapter.CursorRecyclerViewSelectableAdapter;
import com.lge.music.ui.adapter.entryscreen.ArtistDetailAdapter;
import com.lge.music.ui.adapter.entryscreen.IActivityInfo;
import com.lge.music.ui.common.recyclerview.CheckListInfo;
import com.lge.music.ui.common.recyclerview.EmptyDecoration;
import com.lge.music.ui.common.recyclerview.MusicLinearLayoutManager;
import com.lge.music.ui.common.recyclerview.RecyclerListAnimator;
import com.lge.music.ui.fastscroll.RecyclerFastScroller;
import com.lge.music.ui.pinchview.animation.FontGuideView;
import com.lge.music.ui.pinchview.animation.FontScaleListener;
import com.lge.music.ui.pinchview.animation.IFontGuideView;
import com.lge.music.ui.pinchview.animation.IFontManager;
import com.lge.music.ui.pinchview.animation.IFontScaleDetector;
import com.lge.music.ui.pinchview.animation.ScaleGestureDetector;
import com.lge.music.ui.quickjump.QuickJumpableRecyclerView;
import com.lge.music.ui.selectmode.IDeleteAnimation;
import com.lge.music.ui.selectmode.ISelectModeAnimationCallback;
import com.lge.music.ui.selectmode.ISelectableActivity;
import com.lge.music.ui.selectmode.ISelectableAdapter;
import com.lge.music.ui.selectmode.SelectModeAnimation;
import com.lge.music.ui.selectmode.TitleBarView;
import com.lge.music.ui.slidingplayer.SlidingPlayer;
import com.lge.music.ui.slidingplayer.SlidingUpPanelLayout;
import com.lge.music.ui.topbutton.TopButtonController;
import com.lge.music.util.AlbumartUtils;
import com.lge.music.util.AppVersionUtils;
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

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own service connection, loader callback, select-mode host, touch-tracker
 * listener and playback-service listener, so most of its state is driven by callbacks arriving
 * from those sources rather than by direct calls.
 */
public class ArtistDetailActivity extends NoStatusbarInLandActivity implements View.OnCreateContextMenuListener, MusicUtils.Defs,
	ServiceConnection, ActiveTouchTracker.Listener, IFontManager, IActivityInfo,
	MediaPlaybackServiceCallbackStub.OnPlaybackServiceListener, LoaderManager.LoaderCallbacks<Cursor>, ISelectableActivity,
	RecyclerView.ItemAnimator.ItemAnimatorFinishedListener, IDeleteAnimation, IStopScroll, ITopButton {
	private RecyclerView mTrackList;
	private LinearLayoutManager mLayoutManager; // Add Zoom Text Apply For Artist
	/**
	 * Milliseconds passed to CursorLoader.setUpdateThrottle in onCreateLoader, so that while the
	 * media scanner runs the list reloads at most once every 10 s. restartCursorLoader sets the
	 * throttle back to 0.
	 */
	public static final int CURSORLOADER_THROTTLE_TIME = 10000;	/* 신규음원 insert, delete에 따른 loading지연시간 */
	/**
	 * Static, so it belongs to the class rather than to one activity instance; onDestroy sets it
	 * back to null.
	 */
	private static AlertDialog.Builder builder;


	private MusicServiceHelper.ServiceToken mToken;
	/**
	 * Audio id of the row whose context menu was opened last. The ringtone, delete, detail and
	 * share actions use it, and so does the contact-ringtone result in onActivityResult. It is
	 * saved as "selectedtrack".
	 */
	private long mSelectedId;
	/**
	 * Adapter position of the context-menu row. Row 0 of mTrackCursor is the header dummy, so this
	 * value is also a direct row index into mTrackCursor.
	 */
	private int mSelectedPosition;
	private ArtistDetailAdapter mAdapter;	/* Adapter for the list/grid of albums */
	private AlbumartLoader mAlbumartLoader;	/* Loader for album cover art's*/
	/**
	 * The merged cursor taken back from the adapter in onLoadFinished. Row 0 is the header dummy
	 * and the first real track is at row 1. onLoaderReset and the language-change receiver close
	 * it and set it to null.
	 */
	private Cursor mTrackCursor;
	private String mCurrentTrackName;
	private String mSortOrder;
	/**
	 * Album id kept as a decimal string. onLoadFinished overwrites it with the album_id of the
	 * first loaded track, and the header artwork code parses it with Long.valueOf.
	 */
	private String mAlbumId;
	private String mAlbumname;
	private String mArtistId;
	private String mArtistname;
	private String mSongCnt;
	private String mAlbumCnt;
	/**
	 * Selection mode restored from the bundle. onLoadFinished reapplies it only together with
	 * mRestoredCheckedInfos, then sets it back to 0.
	 */
	private int mRestoredSelectionMode = 0;
	/**
	 * Orientation at save time, or -1 when nothing was saved. Checked rows are restored only when
	 * the current orientation differs from it.
	 */
	private int mRestoredOrientation = -1;
	private static final int SAVE_AS_PLAYLIST = 702;
	private static final int SEARCH = 706;
	private static final int ACTIVITY_DETAIL_ARTIST_ID = 0;
	/**
	 * Checked rows kept across a configuration change through onRetainNonConfigurationInstance.
	 * Keys are adapter positions, and the two key-shift helpers move them by one.
	 */
	private LongSparseArray<CheckListInfo> mRestoredCheckedInfos;	/* mRestoredCheckedInfos를 초기화할때는 mAdater의 checklist도 같이 초기화한다. */
	private static final int HEADER_VIEW_COUNT = 1;
	private static final int PINCH_CREATE = 1;	// Add Zoom Text Apply For Artist
	// The REST Library ID
	private String mDeviceId;
	private CursorInfo mCursorInfo;
	/**
	 * Column order matters. getMergedCursor builds its dummy header row value by value in this
	 * same order, and MatrixCursor requires exactly one value per column.
	 */
	private String[] mProjection = {
			"_id",				//0
			"title",			//1
			"_data",			//2
			"album",			//3
			"album_id",			//4
			"artist",			//5
			"artist_id",		//6
			"duration",			//7
			"index_key",		//8
			"_display_name",	//9
			"volume_name",		//10
			"track",			//11
			"is_favorite",		//12
			"is_podcast",		//13
			"bookmark",			//14
			"mime_type"			//15
	};

	/**
	 * Registered with the service in onServiceConnected and removed in onDestroy. Its listener is
	 * this activity, which receives onPlaybackChanged, onQueueChanged and onError.
	 */
	private IMediaPlaybackServiceCallback mIServiceCallback = new MediaPlaybackServiceCallbackStub();
	private SlidingPlayer mSlidingPlayer;
	/**
	 * Set only for the carrier-2000 ACTION_VIEW launch. onServiceConnected reads it, queues the
	 * album, clears it and finishes the activity.
	 */
	private boolean mbIsPlayListAll = false;
	private boolean mIsStartedByAppIndexing = false;
	private long mlAlbumId = 0;
	/**
	 * Set first thing in onDestroy, so an onServiceConnected that arrives late returns without
	 * registering callbacks or touching views.
	 */
	private boolean mFinish = false;
	private RecyclerFastScroller mFastScroller;
	/**
	 * Never reassigned in the shown code, so it stays 900. It is saved as "playtype" and picks the
	 * list-type branches in the menus.
	 */
	private int mListType = 900;
	private boolean mLoaderFinish = false;

	// Add Zoom Text Apply For Artist
	private PinchDecision mPinchDecision;
	private ActiveTouchTracker mActiveTouchTracker;
	/**
	 * Becomes true once PinchDecision accepts an event, and stays true until a two-pointer
	 * ACTION_POINTER_UP clears it in dispatchTouchEvent.
	 */
	private boolean mIsPinched;
	/**
	 * Set by onViewStatusChanged. An empty list turns pinch-to-zoom off.
	 */
	private boolean mIsPinchable;
	private IFontScaleDetector mScaleDetector;
	/**
	 * Event time of the latest ACTION_DOWN. It is the start of the 200 ms window in
	 * dispatchTouchEvent.
	 */
	private long mPoint1DownTime;
	private static final int INTERVAL_TIME_OF_TWO_POINT_FOR_PINCH = 200;
	private ImageView mActionBarHeader;
	private RelativeLayout mActionBarTitle;
	private AppBarLayout mAppBarLayout;

	// select mode
	private ISelectableAdapter mSelectableAdapter;
	private SelectModeAnimation mSelectModeAnimation;
	/**
	 * 1 while a checkbox show or hide animation runs, 0 otherwise. isSelectModeAnimationRunning
	 * tests for exactly 1.
	 */
	private int mSelectModeAnimationState;
	private TitleBarView mSelectAllView;		// select all
	private LinearLayout mCommandButtonArea; // vg3_select_commandbar
	private LinearLayout mAddButton;	// add to
	private LinearLayout mPlayButton;// play
	private LinearLayout mDeleteButton;	// delete
	private LinearLayout mDetailButton; // Detail on select
	/**
	 * 0 means selection mode is off and any other value means on. Mode 4 makes the title bar count
	 * share-able audio ids instead of checked rows.
	 */
	private int mSelectionMode;
	public ProgressDialog mProgressDialog;
	/**
	 * 0 means no delete animation is pending. Any other value makes isDeleteAnimationRunning true.
	 * Value 2 makes onAnimationsFinished reset the state to 0 and restart the paused loader.
	 */
	private int mDeleteAnimationState;
	private TrimDialogManager mTrimDialogManager;	// Caller Ringtone trim

	/**
	 * Exposed through getProgressHandler. Messages 2 and 3 refresh the select-mode title, the
	 * command bar and the select-all box. Message 4 clears select-all and shows a DRM popup. Any
	 * message that carries an object also shows that object's text as a toast.
	 */
	private Handler mProgressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ELog.d(ELog.getHashMap("msg", msg));

			switch (msg.what) {
				case 2:
				case 3:
					if (isFinishing() == false) {
						updateTitleAndCommand();
						boolean bIsCheckAll = isCheckedAll();
						setCheckedTitleBar(bIsCheckAll);

						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						}
					}
					break;
				case 4:
					if (isFinishing() == false) {
						setCheckedTitleBar(false);
						DrmUtils.showNotiDRMPopup(ArtistDetailActivity.this, 14, true);
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						}
					}
					break;
			}

			if (msg.obj != null) {
				MusicUtils.showToast(ArtistDetailActivity.this, msg.obj.toString());
			}
		}
	};

	/**
	 * Posted one second after onResume in hardware-keypad or tablet mode, so the list takes focus
	 * once the layout has settled. onPause removes the pending message.
	 */
	Handler mListFocusHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (mTrackList != null) {
					mTrackList.requestFocus();
				}
			} catch (IllegalStateException e) {
				ELog.w(e.toString());
			}
		}
	};

	/**
	 * Retries every 100 ms until the first touchable view in the action bar is a LinearLayout.
	 * removeMessages keeps at most one retry queued.
	 */
	Handler mActionBarFocusHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				ArrayList<View> arrayView = MusicUtils.getActionBarView(ArtistDetailActivity.this).getTouchables();
				if (arrayView.get(0) instanceof LinearLayout) {
					arrayView.get(0).requestFocus();
				} else {
					// retry until the action bar buttons are ready
					mActionBarFocusHandler.removeMessages(0);
					mActionBarFocusHandler.sendEmptyMessageDelayed(0, 100);
				}
			} catch (Exception e) {
				ELog.w(e.toString());
			}
		}
	};

	/**
	 * Runs only when neither an album id nor an artist id is set. It then installs a touch
	 * listener that returns false, so touches still reach the list's own handling. onPause drops
	 * pending messages.
	 */
	private Handler mCreatePinchHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == PINCH_CREATE && mAlbumId == null && mArtistId == null && mTrackList != null) {
				mTrackList.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return false;
					}
				});
			}
		}
	};

	/**
	 * When the app's language-changed broadcast arrives, open popups are dismissed and the adapter
	 * reloads its "unknown" labels. The adapter lets go of the current cursor, which is closed and
	 * dropped, and the loader then reloads it. Nothing happens past the popups if the adapter is
	 * already gone.
	 */
	private BroadcastReceiver mLanguageChangedListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ELog.d(ELog.getHashMap("intent", intent));
			if ("com.lge.music.languagechanged".equals(intent.getAction())) {
				MusicUtils.dismissAllPopup();
				if (mAdapter == null) {
					return;
				}
				mAdapter.reloadUnknownStrings(ArtistDetailActivity.this);
				if (mTrackCursor != null) {
					mAdapter.swapCursor(null);
					mTrackCursor.close();
					mTrackCursor = null;
					restartCursorLoader();
				}
			}
		}
	};

	/**
	 * On a media-removal broadcast, selection mode is left before the reload, so no checked rows
	 * carry over into the new data. A scanner-finished broadcast only forces the reload.
	 * restartCursorLoader bypasses any scanner throttle.
	 */
	private BroadcastReceiver mScanListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ELog.d(ELog.getHashMap("intent", intent));
			String action = intent.getAction();
			if (MusicUtils.isMediaRemoved(action)) {
				if (isSelectionMode()) {
					setSelectMode(0);
				}
				restartCursorLoader();
				return;
			}
			if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
				restartCursorLoader();
			}
		}
	};

	/**
	 * Adapter positions count the header row. Tapping the first track gives position 1, whose
	 * adapter id is read first; the position then drops to 0 as the play index. A negative
	 * position means the view is no longer bound and the tap is ignored.
	 */
	private View.OnClickListener mListItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.album_index_layout) {
				ELog.d("index is clicked");
				return;
			}
			int position = mTrackList.getChildAdapterPosition(v);
			if (position < 0) {
				ELog.w("position = " + position);
				return;
			}
			long audioId = mAdapter.getItemId(position);
			ELog.d("position = " + position + ", audioId = " + audioId);
			// position in the track list without the header
			position--;
			// In selection mode the tap toggles the row's checkbox and then runs that checkbox's
			// click handler, so the adapter's checked state changes exactly as if the box itself
			// had been tapped.
			if (isSelectionMode()) {
				CheckBox checkBox = (CheckBox) v.findViewById(R.id.check);
				if (checkBox != null) {
					checkBox.toggle();
					checkBox.callOnClick();
				} else {
					ELog.d("checkbox is null");
				}
				return;
			}
			// When DRM is enabled, the track's path decides whether a DRM popup is shown. If it
			// is, playback is skipped.
			if (Drm.LGDRM) {
				TrackInfo trackInfo = CursorUtils.getTrackInfoFromAudioId(getApplicationContext(), audioId);
				if (trackInfo == null) {
					ELog.w("trackInfo is null.");
					return;
				}
				String audioPath = trackInfo.getAudioPath();
				ELog.d("audioId = " + audioId + ", audioPath = " + audioPath);
				if (DrmUtils.isDrmPopoup(ArtistDetailActivity.this, audioPath, audioId)) {
					return;
				}
			}
			List<TrackInfo> list;
			// In listen mode 10000 the whole cursor is queued and playback starts at the tapped
			// index. In any other mode only the tapped track is queued, at index 0.
			if (PreferenceUtils.loadListenMode(getApplicationContext()) == 10000) {
				list = CursorUtils.makeTrackList(mTrackCursor);
			} else {
				TrackInfo trackInfo = CursorUtils.getTrackInfoFromAudioId(getApplicationContext(), audioId);
				list = new ArrayList<>();
				list.add(trackInfo);
				position = 0;
			}
			MusicServiceHelper.playTrack(getApplicationContext(), list, position, 900);
		}
	};

	/**
	 * Play-all queues the current cursor from index 0. Shuffle runs its own query in
	 * shuffleCursorPlay instead of using the loaded cursor.
	 */
	private View.OnClickListener mButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ELog.d();
			if (v.getId() == R.id.header_play_button) {
				ELog.d("header play button");
				ArrayList<TrackInfo> list = CursorUtils.makeTrackList(mTrackCursor);
				MusicServiceHelper.playTrack(getApplicationContext(), list, 0, 900);
				LDBUtils.sendLog(ArtistDetailActivity.this, "Music_List_Button", "PlayAll");
			} else if (v.getId() == R.id.header_shuffle_button) {
				ELog.d("header shuffle button");
				shuffleCursorPlay();
				LDBUtils.sendLog(ArtistDetailActivity.this, "Music_List_Button", "ShuffleAll");
			}
		}
	};

	/**
	 * Long-pressing a row checks it before entering selection mode 6, so that row is already
	 * selected when the checkboxes appear. Returning false reports the long click as not consumed.
	 */
	private View.OnLongClickListener mListItemLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			int position = mTrackList.getChildAdapterPosition(v);
			ELog.d("position = " + position);
			if (position < 0) {
				ELog.w("position = " + position);
				return false;
			}
			mAdapter.setItemChecked(position, true);
			setSelectMode(6);
			return false;
		}
	};

	/**
	 * Disabled in selection mode: it consumes the press with no haptic feedback. Otherwise a
	 * one-item dialog offers to delete all of the artist's songs. The ids come from mTrackCursor
	 * at the moment the item is picked, and the delete popup is told to show no toast.
	 */
	private View.OnLongClickListener mHeaderLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			if (isSelectionMode()) {
				v.setHapticFeedbackEnabled(false);
				return true;
			}
			v.setHapticFeedbackEnabled(true);
			String[] items = {getString(R.string.delete_item)};
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ArtistDetailActivity.this);
			dialogBuilder.setTitle(mArtistname);
			dialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					long[] songList = MusicUtils.getSongListForCursor(mTrackCursor);
					if (which != 0) {
						return;
					}
					LDBUtils.sendLog(ArtistDetailActivity.this, "Music_ContextMenu", "Delete");
					String description = getString(R.string.sp_Delete_this_artist_NORMAL);
					Bundle delBundle = new Bundle();
					delBundle.putString("description", description);
					delBundle.putLongArray("items", songList);
					delBundle.putBoolean("showtoast", false);
					Intent delintent = new Intent();
					delintent.putExtras(delBundle);
					MusicUtils.createDeletePopup(ArtistDetailActivity.this, delintent, R.string.delete_item);
				}
			});
			dialogBuilder.show();
			return true;
		}
	};

	/**
	 * Message 0 unlocks the screen orientation again. onPause removes any pending message.
	 */
	private Handler mSearchCloseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}
		}
	};

	public ArtistDetailActivity() {
		ELog.d();
	}

	/**
	 * The order of steps matters. The orientation is set before super.onCreate. Update and
	 * permission checks can end setup early. setDynamicActionbar must run before anything that
	 * uses mAppBarLayout, mSelectAllView or mActionBarTitle. The loader starts only after the
	 * adapter and layout manager exist, so onLoadFinished always finds them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		ELog.d();

		if (getResources() != null) {
			setRequestedOrientation(getResources().getInteger(
					R.integer.manifest_screen_orientation_config));
		}
		super.onCreate(savedInstanceState);

		// finish() followed by return leaves every later field unset, so the lifecycle methods
		// that run after this point must not count on the views or the adapter.
		if (AppVersionUtils.shouldBeForcedAppUpdate(this)) {
			AppVersionUtils.checkAppboxUpdate(this);
			finish();
			return;
		}

		// Setup stops here when a storage-permission request had to be started.
		if (Permissions.requestStoragePermission(this)) {
			return;
		}

		// allow all-files access permission
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			if (!Environment.isExternalStorageManager()) {
				Intent intent = new Intent(this, AllFilesPermissionActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				return;
			}
		}

		Intent intent = getIntent();
		if (intent != null
				&& intent.getBooleanExtra("withtabs", false)) {
			// requestWindowFeature only works before setContentView, which is why it sits above
			// the layout inflation.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}


		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		if (savedInstanceState != null) {
			// rotation 또는 kill되었다가 recreate되는경우 previous bundle에서 값을 전달받는다.
			mSelectedId = savedInstanceState.getLong("selectedtrack");
			mAlbumId = savedInstanceState.getString("album");
			mAlbumname = savedInstanceState.getString("albumname");
			mArtistId = savedInstanceState.getString("artist");
			mArtistname = savedInstanceState.getString("artistname");
			mSongCnt = savedInstanceState.getString("songcount");
			mAlbumCnt = savedInstanceState.getString("albumcount");
			mRestoredSelectionMode = savedInstanceState.getInt("selectmode", 0);
			mRestoredOrientation = savedInstanceState.getInt("orientation");
		} else if (intent != null ) {
			// 음악앱이 새로 생성되는경우(이전 Activity가 kill되는 경우도 포함)
			Uri uri = intent.getData();
			// A data URI with the "music-app" authority marks an app-indexing launch. In that case
			// the album id is taken from the URI's album_id query parameter, overriding the
			// extras.
			if (uri != null
					&& "music-app".equals(uri.getAuthority())) {
				mIsStartedByAppIndexing = true;
			} else {
				mIsStartedByAppIndexing = false;
			}

			// For carrier 2000, an ACTION_VIEW launch carries the album id as a long extra.
			// Playback of that album waits for onServiceConnected.
			if( MusicConfig.CARRIER == 2000
					&& Intent.ACTION_VIEW.equals(intent.getAction())
					&& !mIsStartedByAppIndexing) {
				mlAlbumId = intent.getLongExtra("album", 0);
				mAlbumId = Long.toString(mlAlbumId);
				mbIsPlayListAll = true;
			}  else { // intent로 전달받는다.
				mAlbumId = intent.getStringExtra("album");
				mAlbumname = intent.getStringExtra("albumname");
				mArtistId = intent.getStringExtra("artist");
				mArtistname = intent.getStringExtra("artistname");
				mSongCnt = intent.getStringExtra("songcount");
				mAlbumCnt = intent.getStringExtra("albumcount");
			}
			if (mIsStartedByAppIndexing) {
				mAlbumId = uri.getQueryParameter("album_id");
			}
		}
		ELog.d("mSongCnt = " + mSongCnt);
		ELog.d("mAlbumCnt = " + mAlbumCnt);
		// Long.valueOf throws NumberFormatException on a non-numeric album id. Launches from app
		// indexing are not indexed again.
		if (!mIsStartedByAppIndexing && mAlbumId != null) {
			MusicAppIndexing.addToAlbumIndex(Long.valueOf(mAlbumId), mAlbumname, mArtistname);
		}

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		// Media mount and scanner broadcasts carry file: data URIs, and a filter with no data
		// scheme would not match them. The language filter below has no scheme because its
		// broadcast has no data.
		intentFilter.addDataScheme("file");

		registerReceiver(mScanListener, intentFilter);

		IntentFilter languageFilter = new IntentFilter();
		languageFilter.addAction("com.lge.music.languagechanged");
		registerReceiver(mLanguageChangedListener, languageFilter);

		setContentView(R.layout.activity_detail_album_dynamic);

		setDynamicActionbar();

		if (getResources().getConfiguration().orientation ==
				Configuration.ORIENTATION_LANDSCAPE) {
			setLandscapeLayout();
		}

		mSlidingPlayer = new SlidingPlayer(this);

		mTrackList = (RecyclerView) findViewById(R.id.list);

		mTrackList.setOnCreateContextMenuListener(this);
		mTrackList.setItemAnimator(new RecyclerListAnimator(this));

		// show or hide the top button while scrolling
		mTrackList.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				int firstVisibleItemPosition = mLayoutManager.findFirstCompletelyVisibleItemPosition();
				if (firstVisibleItemPosition == RecyclerView.NO_POSITION
						&& mTrackList.computeVerticalScrollOffset() == 0) {
					firstVisibleItemPosition = 0;
				}
				int visibleItemCount = recyclerView.getChildCount();
				showTopButton(firstVisibleItemPosition, visibleItemCount);
			}
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

			}
		});
		mTrackList.addItemDecoration(new EmptyDecoration(this));
		// The checked rows retained from the previous instance are applied later in
		// onLoadFinished, once the new cursor exists.
		mRestoredCheckedInfos = (LongSparseArray<CheckListInfo>) getLastNonConfigurationInstance();
		// create adapter for list of tracks
		mAlbumartLoader = new AlbumartLoader(this,
				AlbumartUtils.getDefaultArtworkForList(this));
		// The default album cover is put into the cache before any loading starts, and the same
		// bitmap is shown while real artwork loads.
		mAlbumartLoader.addDefaultAlbumartCache();		// DefaultAlbumcover는 loading이 빨라야 하므로 미리 cache에 가지고 있어야 한다.
		mAlbumartLoader.setLoadingImage(
				AlbumartUtils.getDefaultArtworkForList(this).getBitmap());

		// On a fresh instance the adapter is always null here. It starts with a null cursor and
		// gets data in onLoadFinished.
		if (mAdapter == null) {
			ELog.d("mAdapter is null");
			mAdapter = new ArtistDetailAdapter(this, mAlbumartLoader,
					null, mButtonClickListener, mHeaderLongClickListener, mArtistId);
		}

		mAdapter.setFooter(true);
		mAdapter.setClickListener(mListItemClickListener);
		mAdapter.setLongClickListener(mListItemLongClickListener);
		mTrackList.setAdapter(mAdapter);

		// The layout manager gets the adapter's header count and a footer count of 1, because
		// setFooter(true) was just called.
		mLayoutManager = new MusicLinearLayoutManager(
				this, mAdapter.getHeaderViewCount(), mAdapter.hasFooter() ? 1 : 0);
		mTrackList.setLayoutManager(mLayoutManager);
		mFastScroller = (RecyclerFastScroller) findViewById(R.id.recycler_view_fast_scroller);
		mFastScroller.attachRecyclerView(mTrackList);
		
		mFastScroller.setAppBarLayout(mAppBarLayout);
		// The service binds asynchronously. Callback registration and the carrier play-all happen
		// in onServiceConnected.
		mToken = MusicServiceHelper.bindToService(this, this);
		initActiveTouchInstances();
		mAppBarLayout.setAppBarTitle(getString(R.string.artists_title));		
		// This is called to init the Loader associated with this {@link Activity}.
		// initLoader confirm the lifecycle (stop/start/destory) can be handled.
		// if you don't use initLoader, then you have to restart the loader for your self.
		getLoaderManager().initLoader(ACTIVITY_DETAIL_ARTIST_ID, null, this);

		mProgressDialog = MusicUtils.setProgressPopup(this);
		mTopButtonController = new TopButtonController(this);

		// The callback lets SelectModeAnimation reach list views without knowing about the
		// RecyclerView. If the adapter position of a checkbox layout cannot be resolved, the
		// layout is returned anyway, so the animation still treats it as off-screen.
		mSelectModeAnimation = new SelectModeAnimation(new ISelectModeAnimationCallback() {
			@Override
			public void setListEnable(boolean enable) {
				ELog.d();
				mTrackList.setEnabled(enable);
			}

			@Override
			public View findViewByPosition(int position) {
				ELog.d();
				// return null if the view is not in visible range.
				return mLayoutManager.findViewByPosition(position);
			}

			/**
			 * @param index - index of checkList
			 * @return - view : if the view is in visible range or the delete animation is running, return null.
			 */
			@Override
			public View findViewByPositionFromCheckListInfos(int index) {
				if (isDeleteAnimationRunning()) {
					return null;
				}
				if (mAdapter == null) {
					return null;
				}
				View view;
				try {
					view = ((CheckListInfo) mAdapter.getCheckListInfos().get(index)).getCheckLayout();
				} catch (Exception e) {
					ELog.d(e.toString());
					return null;
				}
				try {
					int firstPosOfView = mTrackList.getChildAdapterPosition(view);
					ELog.d("firstPosOfView = " + firstPosOfView);
					if (getFirstVisibileItemPosition() <= firstPosOfView
							&& firstPosOfView <= getLastVisibileItemPosition()) {
						// position is in visible range.
						return null;
					} else {
						return view;
					}
				} catch (Exception e) {
					ELog.d(e.toString());
					return view;
				}
			}

			@Override
			public int getChildCount() {
				ELog.d();
				return mTrackList.getChildCount();
			}

			@Override
			public int getActionbarCheckboxLayoutSize() {
				ELog.d();
				// Width of the checkbox column as margin plus checkbox size, cast to int. For
				// example, 16.5 + 24 gives 40.
				float leftMargin = getResources().getDimension(R.dimen.checkbox_margin_start);
				return (int) (leftMargin
						+ getResources().getDimension(R.dimen.list_item_checkbox_size));
			}
		});

		LDBUtils.sendLog(this, "Music_DetailActivity", "ArtistDetail");
	}

	private void initActiveTouchInstances() {
		mPinchDecision = new PinchDecision(getApplicationContext());
		mActiveTouchTracker = new ActiveTouchTracker(getApplicationContext());
		mActiveTouchTracker.setListener(this);
	}

	/**
	 * Only in hardware-keypad mode: action-bar buttons past the first can take focus only while
	 * focus is already inside the action bar. When the list is empty, DPAD down from the action
	 * bar jumps to the player button and DPAD up returns to the action bar. The event always goes
	 * on to super.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (MusicUtils.isHWKeypadMode(this)) {
			try {
				if (MusicUtils.getActionBarView(this).findFocus() != null) {
					// if focus is in action bar, one button inside action bar can get focus.
					setActionBarButtonFocusEnable(true);
				} else {
					// if focus is in action bar, one button inside action bar can get focus.
					// but when focus is floated off to other part, buttons inside action bar should not take focus.
					setActionBarButtonFocusEnable(false);
				}
			} catch (Exception e) {
				ELog.w(e.toString());
			}

			if (mTrackList == null || mAdapter.getItemCount() == 0) {
				try {
					View nowPlayLayout = null;
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
						nowPlayLayout = (View) findViewById(R.id.nowplaying);
					} else {
						nowPlayLayout = (View) findViewById(R.id.nowplaying_land);
					}

					// move focus between the action bar and the player
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						if ((MusicUtils.getActionBarView(this).findFocus() != null)
								&& event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
							if (nowPlayLayout.getVisibility() == View.VISIBLE) {
								findViewById(R.id.gotoplayer).requestFocus();
								findViewById(R.id.gotoplayer).playSoundEffect(SoundEffectConstants.CLICK);
							}
						} else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
							MusicUtils.getActionBarView(this).requestFocus();
							MusicUtils.getActionBarView(this).playSoundEffect(SoundEffectConstants.CLICK);
						}
					}
				} catch (Exception e) {
					ELog.w(e.toString());
				}
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Starts at index 1, so the first touchable in the action bar always keeps its focusability.
	 */
	private void setActionBarButtonFocusEnable(boolean focusable) {
		try {
			ArrayList<View> arrayView = MusicUtils.getActionBarView(this).getTouchables();
			for (int i = 1; i < arrayView.size(); i++) {
				arrayView.get(i).setFocusable(focusable);
			}
		} catch (Exception e) {
			ELog.w(e.toString());
		}
	}


	/**
	 * The info pane gets 1/(weight+1) of the display width, and the list presumably takes the
	 * rest. With a weight of 2 and a width of 1080 px, the pane is 360 px wide.
	 */
	private void setLandscapeLayout() {
		ELog.d();

		// get the size of display
		Display disp = getWindowManager().getDefaultDisplay();
		Point outP = new Point();
		disp.getSize(outP);

		ScrollView artistInfo = (ScrollView) findViewById(R.id.album_artist_info_section);

		TypedValue value = new TypedValue();
		getResources().getValue(R.dimen.media_picker_activity_land_list_weight, value, true);
		float weight = value.getFloat();

		artistInfo.getLayoutParams().width = (int) (outP.x * (1 / (weight + 1)));

	}

	/**
	 * {@link android.app.Activity } when binding with the service
	 *{@inheritDoc}
	 */
	@Override
	public void onServiceConnected(ComponentName classname, IBinder service) {
		// Ignored after onDestroy has started. Otherwise it registers the playback callback and,
		// for the carrier play-all launch, queues the album and finishes. If the adapter was lost
		// it is rebuilt; if data has already loaded, the pinch setup message is posted instead.
		ELog.i();

		if (mFinish == true) {
			return;
		}

		if (MusicServiceHelper.getService() != null) {
			try {
				((MediaPlaybackServiceCallbackStub) mIServiceCallback)
						.setOnPlaybackServiceListener(this);
				MusicServiceHelper.getService().registerServiceCallback(mIServiceCallback);
			} catch (RemoteException e) {
				ELog.e(e.getMessage());
			}
		}

		if( MusicConfig.CARRIER == 2000 ) {
			if (mbIsPlayListAll) {
				MusicServiceHelper.playTrack(
						this, CursorUtils.getTrackListForAlbums(this, new long[] {mlAlbumId}), 0, 900);
				mbIsPlayListAll = false;
				finish();
			}
		}

		if (mAdapter == null) {
			ELog.d("mAdapter is null");
			mAdapter = new ArtistDetailAdapter(this, mAlbumartLoader,
					null, mButtonClickListener, mHeaderLongClickListener, mArtistId);
			mAdapter.setFooter(true);
			mAdapter.setClickListener(mListItemClickListener);
			mAdapter.setLongClickListener(mListItemLongClickListener);
			mTrackList.setAdapter(mAdapter);
		} else if (mTrackCursor != null) {
			mCreatePinchHandler.sendEmptyMessage(PINCH_CREATE);
		}
		mSlidingPlayer.update();
	}

	/**
	 * Losing the playback service ends the activity.
	 */
	@Override
	public void onServiceDisconnected(ComponentName classname) {
		ELog.i();

		finish();
	}

	@Override
	public void onTrimMemory(int level) {
		ELog.d("level : " + level);

		// The larger level is tested first, because TRIM_MEMORY_COMPLETE is above
		// TRIM_MEMORY_MODERATE. The count caches are cleared only at the complete level.
		if (level >= TRIM_MEMORY_COMPLETE) {
			MusicUtils.clearAllCachedData();
			MusicUtils.clearPlaylistCountCache();
			MusicUtils.clearGenreCountCache();
		} else if (level >= TRIM_MEMORY_MODERATE) {
			MusicUtils.clearAllCachedData();
		}

		super.onTrimMemory(level);
	}

	/**
	 * mFinish is set first so late service callbacks become no-ops. The playback callback is
	 * unregistered before unbinding. The adapter drops its cursor and listeners before the
	 * reference is cleared, and receivers are unregistered through a helper that tolerates
	 * receivers that are not registered.
	 */
	@Override
	public void onDestroy() {
		ELog.i();
		mFinish = true;

		// remove attached adapter when activity is destroyed
		if (mTrackList != null) {
			mTrackList.setAdapter(null);
		}
		if (MusicServiceHelper.getService() != null) {
			try {
				MusicServiceHelper.getService().unregisterServiceCallback(
						mIServiceCallback);
			} catch (RemoteException e) {
				ELog.e(e.getMessage());
			}
		}
		MusicServiceHelper.unbindFromService(mToken);
		AlbumartCacheManager.removePlayerDefaultAlbumArt();
		clearActionBarHeader();

		if (mAdapter != null ) {
			mAdapter.swapCursor(null);
			mAdapter.setClickListener(null);
			mAdapter.setLongClickListener(null);
		}

		mAdapter = null;

		unregisterReceiverSafe(mScanListener);
		unregisterReceiverSafe(mLanguageChangedListener);

		MusicUtils.dismissAllPopup();
		if (builder != null) {
			builder = null;
		}
		if (mTrimDialogManager != null) {
			mTrimDialogManager.dismissDialog();
			mTrimDialogManager = null;
		}
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}

		super.onDestroy();
	}

	private void unregisterReceiverSafe(BroadcastReceiver receiver) {
		ELog.i();
		MusicUtils.unregisterReceiverSafe(this, receiver);
	}

	@Override
	protected void onStart() {
		ELog.i();

		super.onStart();

		// Paired with setExitTasksEarly(true) in onStop, so artwork loading is told to stop early
		// only while the activity is not visible.
		if (mAlbumartLoader != null) {
			mAlbumartLoader.setExitTasksEarly(false);
		}
		if (mSlidingPlayer != null) {
			mSlidingPlayer.onActivityStart();
		}
	}

	/**
	 * Once data has loaded, the landscape info pane, the list and the options menu are refreshed.
	 * A failure there shows an error toast and finishes. The now-playing animation is stopped and
	 * started again to restart it. The font guide view and the scale detector are rebuilt on every
	 * resume.
	 */
	@Override
	public void onResume() {
		ELog.i();

		super.onResume();
		MusicUtils.setPinchFonts(this);

		if (mTrackCursor != null) {
			try {
				if (getResources().getConfiguration().orientation ==
						Configuration.ORIENTATION_LANDSCAPE) {
					setArtistInfoLayout();
				}
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				invalidateOptionsMenu();
			} catch (Exception e) {
				ELog.e(e.toString());
				MusicUtils.showToast(this,
						getString(R.string.there_has_been_an_unexpected_error));
				finish();
				return;
			}
		}

		if (mTrackCursor != null) {
			// mTrackCursor includes the header dummy row, so any loaded merged cursor has a count
			// of at least 2 and this branch treats a count of 0 as empty.
			boolean isEmpty = mTrackCursor.getCount() > 0 ? false : true;
			if (isEmpty) {
				MusicUtils.setEmptyView(this, null, isEmpty);
				setNofilesLayout();
				sendAccessibillityForNoMusicInPlaylist();
			} else {
				MusicUtils.setEmptyView(this, null, isEmpty);
			}
		}
		if (mSlidingPlayer != null) {
			mSlidingPlayer.onActivityResume();
		}
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
			if (MusicServiceHelper.isPlaying()) {
				mAdapter.stopNowPlayingAnim();
				mAdapter.startNowPlayingAnim();
			}
		}

		if (MusicUtils.isHWKeypadMode(this) || MusicConfig.TABLET_UI) {
			mListFocusHandler.sendEmptyMessageDelayed(0, 1 * 1000);
		}
		onFragmentLoadComplete();
	}

	/**
	 * Fills the landscape artist pane. A missing album id or artist name is read from row 1, the
	 * first real track, because row 0 is the dummy header. The album and song counts are queried
	 * again from the artists table; Integer.parseInt then throws NumberFormatException when a
	 * count is still null, and the callers catch that.
	 */
	private void setArtistInfoLayout() {
		ELog.d();
		ScrollView artistInfoSectionView =
				(ScrollView) findViewById(R.id.album_artist_info_section);
		ImageView albumImageView = (ImageView) findViewById(R.id.detail_album_image);
		TextView mText1 = (TextView) findViewById(R.id.detail_sub_text1);
		TextView mText2 = (TextView) findViewById(R.id.detail_sub_text2);

		if (mAlbumId == null) {
			if (mTrackCursor != null) {
				mTrackCursor.moveToPosition(1);
				mAlbumId = Long.toString(mTrackCursor.getLong(
						mTrackCursor.getColumnIndexOrThrow("album_id")));
			}
		}

		if (mAlbumId != null && artistInfoSectionView != null) {
			ELog.d("mAlbumid != null and artistInfoSection is not null");
			artistInfoSectionView.setVisibility(View.VISIBLE);
			try {
				// A non-numeric mAlbumId throws NumberFormatException from Long.valueOf. The catch
				// keeps the rest of the pane working with no artwork.
				Bitmap bitmap = AlbumartUtils.getArtwork(this, -1, Long.valueOf(mAlbumId), false);
				if (null != albumImageView) {
					if (null != bitmap) {
						albumImageView.setImageDrawable(
								new BitmapDrawable(bitmap));
					} else {
						albumImageView.setImageResource(R.drawable.lg_music_bg_album_noalbum);
					}
					albumImageView.setBackground((GradientDrawable)
							getDrawable(R.drawable.thumbnail_albumart_rounding_artist_grid));
					albumImageView.setClipToOutline(true);
				}

			} catch( NumberFormatException e) {
				ELog.e(e.toString());
			}

			if (mArtistname == null) {
				if (mTrackCursor != null) {
					mTrackCursor.moveToPosition(1);
					mArtistname = mTrackCursor.getString(
							mTrackCursor.getColumnIndexOrThrow("artist"));
				}
			}

			// The media store's "<unknown>" placeholder, null and the empty string all become the
			// localized unknown-artist label.
			if ((mArtistname != null && mArtistname.equals("<unknown>")) ||
					TextUtils.isEmpty(mArtistname)) {
				mArtistname = getString(R.string.unknown_artist_name);
			}

			if (mAdapter != null) {
				Uri uri = MusicStore.Audio.Artists.EXTERNAL_CONTENT_URI;
				final String[] ccols = new String[] { "_id", "number_of_albums", "number_of_tracks" };
				String where = "_id" + "=?";
				where = "" + where;

				Cursor cur = null;
				try {
					// The query selects by the artist id. When a row is found, the album and track
					// counts replace whatever the intent or bundle supplied.
					cur = MusicUtils.query(this, uri, ccols, where,
							new String[] { mArtistId }, null);

					if (cur != null) {
						cur.moveToFirst();

						mAlbumCnt = Integer.toString(cur.getInt(
								cur.getColumnIndexOrThrow("number_of_albums")));

						mSongCnt = Integer.toString(cur.getInt(
								cur.getColumnIndexOrThrow("number_of_tracks")));

						ELog.d("mAlbumCnt = " + mAlbumCnt + ", mSongCnt = " + mSongCnt);
					}
				} catch (IllegalArgumentException e) {
					ELog.d(e.getMessage());
				} finally {
					if (cur != null) {
						cur.close();
					}
				}

			}

			ELog.d("mSongCnt : "+ mSongCnt);
			int numSongs = Integer.parseInt(mSongCnt);
			int numAlbums = Integer.parseInt(mAlbumCnt);
			mText1.setText(MusicUtils.makeAlbumsLabel(this, numAlbums, numSongs, false));
			mText2.setText(MusicUtils.makeAlbumsLabel(this, numAlbums, numSongs, true));
			LinearLayout albumArtistInfoLayout =
					(LinearLayout) findViewById(R.id.album_artist_info_layout);
			albumArtistInfoLayout.setOnLongClickListener(mHeaderLongClickListener);
		} else {
			if (artistInfoSectionView != null) {
				artistInfoSectionView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * In landscape the sliding player is set to overlay the list. In portrait it is not.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mSlidingPlayer.setOverlayed(true);
		} else {
			mSlidingPlayer.setOverlayed(false);
		}

		mSlidingPlayer.onConfigurationChanged(newConfig);
	}

	@Override
	public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
		super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
		ELog.d("isInMultiWindowMode = " + isInMultiWindowMode);
	}

	@Override
	public void onMovedToDisplay(int displayId, Configuration config) {
		super.onMovedToDisplay(displayId, config);
		ELog.d("displayId = " + displayId);
		mSlidingPlayer.onMovedToDisplay(displayId);
	}


	/**
	 * When push control is active and the full player is showing, volume keys go to the sliding
	 * player and are consumed. onKeyUp swallows the matching key-up.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			ELog.i("action = " + event.getAction());
			if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
				boolean pushControlActive = MusicServiceHelper.isPushControlActive();
				ELog.d("isPushControlActive = " + pushControlActive);

				if (pushControlActive == true && mSlidingPlayer.isShowFullPlayer() == true) {
					mSlidingPlayer.sendVolumeKeyEvent(keyCode, event);
					return true;
				}
			}
		} catch (Exception e) {
			ELog.e(e.toString());
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Pending pinch, orientation and focus messages are dropped so none of them fire while the
	 * activity is paused.
	 */
	@Override
	public void onPause() {
		ELog.i();

		mCreatePinchHandler.removeCallbacksAndMessages(null);
		mSearchCloseHandler.removeCallbacksAndMessages(null);
		mListFocusHandler.removeMessages(0);
		super.onPause();
		if (mSlidingPlayer != null) {
			mSlidingPlayer.onActivityPause();
		}
		if (mTrimDialogManager != null) {
			mTrimDialogManager.pauseTrimPlayer();
		}
	}

	/**
	 * From here until onStart, art loading is told to finish early and the now-playing animation
	 * stops.
	 */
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
		if (mSlidingPlayer != null) {
			mSlidingPlayer.onActivityStop();
		}
	}

	/**
	 * The keys mirror those read back in onCreate. The orientation is stored so onLoadFinished can
	 * tell whether the restore follows a rotation.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		ELog.i();

		outState.putLong("selectedtrack", mSelectedId);
		outState.putString("artist", mArtistId);
		outState.putString("album", mAlbumId);
		outState.putString("albumname", mAlbumname);
		outState.putString("songcount", mSongCnt);
		outState.putString("albumcount", mAlbumCnt);
		outState.putString("artistname", mArtistname);
		outState.putInt("playtype", mListType);
		outState.putInt("selectmode", mSelectionMode);
		outState.putInt("orientation",
				getResources().getConfiguration().orientation);
		super.onSaveInstanceState(outState);
	}

	/**
	 * The title comes from the artist column of row 1, the first real track, and falls back to the
	 * localized unknown name. Without an artist id or a loaded title it uses mArtistname, with the
	 * same "<unknown>" handling.
	 */
	private void setTitle() {
		ELog.i();

		String title = null;
		if (mArtistId != null) {
			String where;
			// The count includes the header dummy row, so one loaded track gives a count of 2.
			int numresults = mTrackCursor != null ? mTrackCursor.getCount() : 0;
			if (numresults >= 1) {
				mTrackCursor.moveToPosition(1);
				int idx = mTrackCursor.getColumnIndexOrThrow("artist");
				title = mTrackCursor.getString(idx);
				where = "artist_id" + "="
						+ mTrackCursor.getLong(mTrackCursor.getColumnIndexOrThrow("artist_id"));
				final String [] ccols = new String[] { "artist" };
				Cursor cursor = MusicUtils.query(this,
						MusicStore.Audio.Media.EXTERNAL_CONTENT_URI,
						ccols, where, null, null);
				if (cursor != null) {
					if (cursor.getCount() != numresults) {
						title = mTrackCursor.getString(idx);
					}
					cursor.close();
				}
				if (title == null || title.equals("<unknown>")) {
					title = getString(R.string.unknown_artist_name);
				}
			} else {
				title = getString(R.string.artists_title);
			}
		}


		if (title != null) {
			mAppBarLayout.setAppBarTitle(title);
		}
		else if(mArtistname != null){
			if ("<unknown>".equals(mArtistname)) {
				mAppBarLayout.setAppBarTitle(getString(R.string.unknown_artist_name));
			} else {
				mAppBarLayout.setAppBarTitle(mArtistname);
			}
		}
	}


	/**
	 * mi.position is used directly as a row of mTrackCursor; this works because the merged cursor
	 * and the adapter both put the header at 0. The projection has no "audio_id" column, so
	 * getColumnIndexOrThrow throws IllegalArgumentException and the id falls back to mi.id.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		// Cast the info object to the specific one for the type of list.
		QuickJumpableRecyclerView.RecyclerViewContextMenuInfo mi =
				(QuickJumpableRecyclerView.RecyclerViewContextMenuInfo) menuInfo;
		if (mi == null) {
			ELog.d("QuickJumpableRecyclerView.RecyclerViewContextMenuInfo is null");
			return;
		}

		mTrackCursor.moveToPosition(mi.position);
		if (Drm.LGDRM) {
			if (DrmUtils.getDrmType(mTrackCursor
					.getString(mTrackCursor
							.getColumnIndex("_data")),
					this) == 7) {
				menu.add(0, 28, 0,
						R.string.sp_buy_drm_contents_SHORT);
			}
		}
		if (mListType == 900) {
			menu.add(0, 165, 0, R.string.add_to_playlist);
			menu.add(0, 10, 0, R.string.delete_item);
			if (MusicConfig.is070Player()) {
				menu.add(0, 2, 0, R.string.sp_set_as_ringtone_NORMAL);
			} else if (!MusicConfig.TABLET_UI) {
				menu.add(0, 2, 0, R.string.ringtone_title);
				menu.add(0, 66, 0, R.string.sp_caller_ringtones_NORMAL);
			}
		}

		mSelectedPosition = mi.position;
		mTrackCursor.moveToPosition(mSelectedPosition);
		try {
			int idx = mTrackCursor.getColumnIndexOrThrow("audio_id");
			mSelectedId = mTrackCursor.getLong(idx);
		} catch (IllegalArgumentException ex) {
			mSelectedId = mi.id;
		}
		menu.add(0, 15, 0, R.string.detail_menu);
		mCurrentTrackName = mTrackCursor.getString(mTrackCursor
				.getColumnIndexOrThrow("title"));
		menu.setHeaderTitle(mCurrentTrackName);
	}

	/**
	 * When the full player is showing it handles the item. For other items, a song that no longer
	 * checks out as valid ends handling without any action. Every action works on a single-element
	 * array holding mSelectedId.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		ELog.d("item.getItemId() : " + item.getItemId());

		boolean isShowFullPlayer = mSlidingPlayer.isShowFullPlayer();
		ELog.d("isShowFullPlayer = " + isShowFullPlayer);
		if (isShowFullPlayer == true) {
			return mSlidingPlayer.onContextItemSelected(item);
		}

		if (item.getSubMenu() == null
				&& (!MusicUtils.checkValidSong(this, mSelectedId))) {
			return true;
		}

		long[] long_array = new long[1];

		long_array[0] = mSelectedId;

		switch (item.getItemId()) {
			case 165: {
				LDBUtils.sendLog(this, "Music_ContextMenu", "AddToPlaylist");
				PlaylistUtils.showPlaylistDialog(this, long_array, 4);
				return true;
			}

			case 4: {
				Intent intent = new Intent();
				intent.setClass(this, CreatePlaylist.class);
				startActivityForResult(intent, 4);
				return true;
			}

			case 3: {
				PlaylistUtils.addingItems(this, long_array, item.getIntent().getLongExtra("playlist", 0));
				return true;
			}

			// Without trim support, a missing contacts-write permission is requested under code
			// 76825. onRequestPermissionsResult picks up that result.
			case 66: {
				LDBUtils.sendLog(this, "Music_ContextMenu", "CallerRingtones");
				if (MusicUtils.isTrimSupported(this)) {
					ELog.d("isTrimSupported = true");
					if (MusicUtils.isRingtoneAvailable(this, mSelectedId)) {
						ELog.d("Ringtone is available");
						String artistName = MusicUtils.getArtistNameByAudioId(this, mSelectedId);
						TrimInfo trimInfo = new TrimInfo(mSelectedId, mCurrentTrackName, artistName);
						mTrimDialogManager = new TrimDialogManager(this, trimInfo, true);
						mTrimDialogManager.showTrimDialog();
					}
				} else {
					ELog.d("isTrimSupported = false");
					// request the contacts permission if it is not granted
					if (this.checkSelfPermission("android.permission.WRITE_CONTACTS") != PackageManager.PERMISSION_GRANTED) {
						this.requestPermissions(new String[] {"android.permission.WRITE_CONTACTS"},
								76825);
					} else {
						MusicUtils.setCallerRingTone(this, 66);
					}
				}
				return true;
			}

			case 2: {
				LDBUtils.sendLog(this, "Music_ContextMenu", "PhoneRingtone");
				Context applicationContext = this.getApplicationContext();
				if (MusicUtils.isTrimSupported(applicationContext)) {
					ELog.d("isTrimSupported = true");
					if (MusicUtils.isRingtoneAvailable(this, mSelectedId)) {
						ELog.d("Ringtone is available");
						String artistName = MusicUtils.getArtistNameByAudioId(this, mSelectedId);
						TrimInfo trimInfo = new TrimInfo(mSelectedId, mCurrentTrackName, artistName);
						mTrimDialogManager = new TrimDialogManager(this, trimInfo, false);
						mTrimDialogManager.showTrimDialog();
					}
				} else {
					ELog.d("isTrimSupported = false");
					if (MusicUtils.isMultiSIMEnabled(applicationContext)) {
						MusicUtils.ringtoneSimDialog(this, mSelectedId, false, null);
					} else {
						MusicUtils.setRingtone(this, mSelectedId, 40);
					}
				}
				return true;
			}

			// If the cursor no longer has the selected id at the stored position, the play index
			// is searched again by id, so playback starts on the right song after the data has
			// changed.
			case 5: {
				long[] selectedList = MusicUtils.getSongListForCursor(mTrackCursor);

				int position = this.mSelectedPosition;
				if (selectedList[position] != mSelectedId) {
					position = MusicUtils.getPositionForList(selectedList, mSelectedId);
				}
				if (mListType != 900) {
					MusicServiceHelper.playAll(
							this, selectedList, position, mListType);
				} else {
					if (Drm.LGDRM) {
						String filePath = MusicUtils.getFilePath(this, mSelectedId);
						if (DrmUtils.isDrmPopoup(this, filePath, mSelectedId)) {
							return true;
						}
					}
					MusicServiceHelper.playAll(this,
							selectedList, position, 900);
				}

				return true;
			}

			case 14:
				MusicUtils.createSharePopup(this, mSelectedId);
				return true;

			case 15:
				LDBUtils.sendLog(this, "Music_ContextMenu", "Details");
				if (mListType == 901
						|| mListType == 904) {
					MusicUtils.smartShareDisplayDetailInfo(this,
							mSelectedId, mListType);
				}
				else {
					MusicUtils.displayDetailInfo(this, mSelectedId);
				}

				return true;

			case 28:
				String mFilePathTest = MusicUtils.getFilePath(this, mSelectedId);
				if (mFilePathTest != null) {
					DrmUtils.createContentActRightRenewal(
							mFilePathTest, this, getComponentName());
				}
				return true;

			case 161: {
				if (!CloudMusicUtils.isNetworkConnect(this, true)) {
					return true;
				}
				long [] newList = MusicUtils.makeNonDrmList(this, long_array, 14);
				if( newList != null ) {
					CloudHubManager.requestUpload(this, newList);
				}
				return true;
			}

			case 160:
				if (MusicConfig.CLOUD_TYPE == 1) {
					if (CloudMusicUtils.isNetworkConnect(this, true)) {
						CloudMusicUtils.uploadToUplusBox(this, CloudMusicUtils.getListSongPath(this, long_array));
					}
				}

				return true;

			// posList carries the adapter position of the row, so startDeleteAnimation can animate
			// that row's removal after the delete.
			case 10:
				Bundle delBundle = new Bundle();
				delBundle.putString("description",
						getString(R.string.sp_Delete_this_song_NORMAL));
				delBundle.putLongArray("items", long_array);
				delBundle.putIntArray("posList", new int[] {mSelectedPosition});
				delBundle.putBoolean("fromContextMenu", true);
				delBundle.putBoolean("showtoast", true);
				Intent delintent = new Intent();
				delintent.putExtras(delBundle);
				LDBUtils.sendLog(this, "Music_ContextMenu", "Delete");
				MusicUtils.createDeletePopup(this, delintent, R.string.delete_item);
				return true;

			case SEARCH:
				doSearch();
				return true;

			case 29:
				PlaylistUtils.addToFavoritePlaylist(this, long_array);
				return true;

			case 12:
				PlaylistUtils.addToCurrentPlaylist(this, long_array);
				return true;
		}

		return super.onContextItemSelected(item);
	}

	/**
	 * Sends a MEDIA_SEARCH intent through a chooser. The current track name is used as both the
	 * title and the query.
	 */
	void doSearch() {
		Intent i = new Intent();
		i.setAction("android.intent.action.MEDIA_SEARCH");
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		String title = mCurrentTrackName;
		String query = mCurrentTrackName;

		i.putExtra("android.intent.extra.title", (CharSequence) title);
		i.putExtra("android.intent.extra.focus", "audio/*");
		String f = getString(R.string.mediasearch, title);
		i.putExtra("query", query);
		startActivity(Intent.createChooser(i, f));
	}

	/**
	 * Returning false with no cursor or in selection mode hides the options menu. Items in group 0
	 * are the ones onPrepareOptionsMenu hides when the list is empty; group 1 items always stay.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
		if (mTrackCursor == null) {
			return false;
		}

		if (isSelectionMode()) {
			return false;
		}

        int xxDpiIconColor = ThemeUtils.getMenuIconColor(this);

		if (MusicConfig.CARRIER == 5000
				&& MusicUtils.isInstallVerizonClient(this)) {

			int state = getPackageManager().getApplicationEnabledSetting("com.vcast.mediamanager");
			if (state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
					|| state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
				String clientName =  MusicUtils.getVerizonClientName(this);
				menu.add(1, 67, 0, clientName);
			}
		}

		if (MusicConfig.SUPPORT_GLOBAL_AUDIO_EFFECT) {
			menu.add(1, 80, 0, R.string.sound_quality_effect_title);
		} else if (MusicConfig.SUPPORT_HIFI_MODE) {
			int res = MusicConfig.IS_QUAD_DAC ? R.string.hifi_quad_mode_NORMAL : R.string.hifi_mode_NORMAL;
			menu.add(1, 79, 0, res);
		}

		final MenuItem nowPlayingItem = menu.add(1, 19, 0, R.string.search_title);
		Drawable drawable_ic_t_search = getDrawable(R.drawable.ic_t_search);
		// mutate() gives this drawable its own state, so the color filter does not change other
		// users of the same resource.
		drawable_ic_t_search.mutate().setColorFilter(xxDpiIconColor, PorterDuff.Mode.SRC_ATOP);

		nowPlayingItem.setIcon(drawable_ic_t_search);
		nowPlayingItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		if (MusicConfig.TABLET_UI && !FABUtils.isFABSupported(this)) {
			final MenuItem item2 = menu.add(0, 9, 0, R.string.sp_Shuffle_SHORT);
			Drawable drawable_ic_menu_music_shuffle = getDrawable(R.drawable.ic_menu_music_shuffle);
			drawable_ic_menu_music_shuffle.setColorFilter(xxDpiIconColor, PorterDuff.Mode.SRC_ATOP);
			item2.setIcon(drawable_ic_menu_music_shuffle);
			item2.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}

		if (MusicUtils.isHWKeypadMode(this)) {
			menu.add(1, 19, 0, R.string.search_title);
			menu.add(0, 23, 0, R.string.delete_item);
		}

		if( MusicConfig.CARRIER == 2000 ) {
			MusicUtils.addOnlineStoreMenu(this,menu, 1,
					30, 0);
		}
		menu.add(0, 36, 0, R.string.options_menu_select);
		menu.add(1, 16, 0, R.string.sp_Settings_NORMAL);

		// Only for list types 901 and 904, the server id is read from the first row for the
		// multi-select launch below.
		if (mListType == 901
				|| mListType == 904) {
			mTrackCursor.moveToFirst(); // move to first the device server id.
			mDeviceId = mTrackCursor.getString(
					mTrackCursor.getColumnIndexOrThrow("server_id"));
		}

		return true;
	}

	/**
	 * Items in group 0 are hidden when there is no cursor or it has no rows. Any exception hides
	 * the menu by returning false.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		try {
		    MusicUtils.setPartyShuffleMenuIcon(menu);

			boolean isEmpty = true;
			if (mTrackCursor != null) {
				isEmpty = mTrackCursor.getCount() > 0 ? false : true;
			}

			if (isEmpty) {
				menu.setGroupVisible(0, false);
			} else {
				menu.setGroupVisible(0, true);
			}

			return super.onPrepareOptionsMenu(menu);
		} catch (Exception e) {
			ELog.w(e.toString());
			return false;
		}
	}

	/**
	 * Case 80 ends with break and so also reaches super.onOptionsItemSelected. Case 24 logs and
	 * falls through to 61 and 71, which open the multi-select screen with a list type of 7, 8 or 1
	 * that depends on mListType.
	 */
	@Override
   public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case SAVE_AS_PLAYLIST: {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(this, CreatePlaylist.class);
				startActivityForResult(intent, SAVE_AS_PLAYLIST);
				return true;
			}

			case 49: {
				LDBUtils.sendLog(this, "Music_OverflowMenu", "SaveAsPlaylist");

				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(this, CreatePlaylist.class);
				startActivityForResult(intent, SAVE_AS_PLAYLIST);

				return true;
			}

			case 9:
				shuffleCursorPlay();
				return true;

			case 20:
				if(mTrackCursor != null)
					MusicServiceHelper.playAll(ArtistDetailActivity.this, mTrackCursor, 0, 900);
				return true;

			case 8: {
				MusicServiceHelper.togglePartyShuffle();
				return true;
			}

			case 67: {
				LDBUtils.sendLog(this, "Music_OverflowMenu", "VZWCloud");
				MusicUtils.startVerizonClient(this);
				return true;
			}

			case 80:
				LDBUtils.sendLog(this, "Music_ActionBarMenu", "DTS");
				MusicUtils.startDTSSettingActivity(this);
				break;

			case 79:
				LDBUtils.sendLog(this, "Music_OverflowMenu", "HiFiDAC");
				MusicUtils.startHifiDACSettings(this);
				return true;

		    case 78:
				LDBUtils.sendLog(this, "Music_ActionBarMenu", "HiFiDAC");
			    MusicUtils.startHifiDACSettings(this);
			    return true;

			case 30:
				LDBUtils.sendLog(this, "Music_OverflowMenu", "MP3Ringtone");
				MusicUtils.startOnlineStore(this);
				return true;

			case 31:
				MusicUtils.startVZWShop(this);
				return true;

			case 36:
				LDBUtils.sendLog(this, "Music_OverflowMenu", "Select");
				setSelectMode(6);
				return true;

			case 24:
				LDBUtils.sendLog(this, "Music_OverflowMenu", "RemoveFromPlaylist");
			case 61:
			case 71:
				Intent delIntent = new Intent();
				delIntent.setClass(this, MultiSelectionListActivity.class);
				delIntent.putExtra("artist", mArtistId);
				delIntent.putExtra("album", mAlbumId);
				if(mListType == 901) {
					delIntent.putExtra("listType", 7);
					delIntent.putExtra("serverid", mDeviceId);
				} else if (mListType == 904) {
					delIntent.putExtra("listType", 8);
					delIntent.putExtra("serverid", mDeviceId);
				} else {
					delIntent.putExtra("listType", 1);
				}

				delIntent.putExtra("actionType", item.getItemId());
				startActivity(delIntent);
				return true;

            case 16:
				LDBUtils.sendLog(this, "Music_OverflowMenu", "Settings");
				Intent intent = new Intent();
                intent.setClass(this, SettingListActivity.class);
				startActivity(intent);
                return true;

			case 62:
				LDBUtils.sendLog(this, "Music_OverflowMenu", "Help");
				intent = new Intent();
				intent.setClass(this, HelpListActivity.class);
				startActivity(intent);
				return true;

         case 19:
				LDBUtils.sendLog(this, "Music_ActionBarMenu", "Search");
				onSearchRequested();
				return true;
			case android.R.id.home:
				finish();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Deletes one row through the confirm popup. The id comes from "audio_id" when that column
	 * exists, and from "_id" otherwise. Any other failure while positioning the cursor aborts
	 * without a popup.
	 */
	private void deleteItem(int mPosition) {
		long [] longvalue = new long[1];
		int idx = 0;
		try {
			mTrackCursor.moveToPosition(mPosition);
			idx = mTrackCursor.getColumnIndexOrThrow("audio_id");
		} catch (IllegalArgumentException ex) {
			idx = mTrackCursor.getColumnIndexOrThrow("_id");
		} catch (Exception e) {
			ELog.e("deleteItem ERROR :: " + e.toString());
			return;
		}
		longvalue[0] = (int) mTrackCursor.getLong(idx);

		mCurrentTrackName = mTrackCursor.getString(
				mTrackCursor.getColumnIndexOrThrow("title"));
		Bundle b = new Bundle();
		b.putString("description",
				getString(R.string.sp_Delete_this_song_NORMAL));
		b.putLongArray("items", longvalue);
		b.putIntArray("posList", new int[] {mPosition});
		b.putBoolean("fromContextMenu", true);
		b.putBoolean("showtoast", true);
		Intent intent = new Intent();
		intent.putExtras(b);
		MusicUtils.createDeletePopup(this, intent, R.string.delete_item);
	}

	// Shuffle songs play.
	private void shuffleCursorPlay() {
		ELog.d();
		mSortOrder = "album_key" + ", " + "track" + ", " + "title_key";

		StringBuilder where = new StringBuilder();
		String[] selectionArgs = null;
		where.append("title" + " != ''");
		if (mArtistId != null) {
			where.append(" AND " + "artist_id" + "=?");
			selectionArgs = new String[] { mArtistId };
		}
		where.append(" AND " + "is_music" + "=1");

		Cursor cursor = MusicUtils.query(this,
				MusicStore.Audio.Media.EXTERNAL_CONTENT_URI,
				CursorUtils.MUSIC_DB_PROJECTION,
				where.toString(), selectionArgs, mSortOrder);

		if(cursor != null) {
			// -1 param means shuffle all.
			MusicServiceHelper.playAll(this, cursor, -1, 900, true);
			cursor.close();
		}
	}

	/**
	 * Opens the search screen with a fade. Returning false keeps the system search box from
	 * appearing.
	 */
	@Override
	public boolean onSearchRequested() {
		if (mTrackCursor == null) {
			return false;
		}

		Intent intent = new Intent();
		intent.setClass(this, QueryBrowserActivity.class);
		intent.putExtra("search", true);
		startActivity(intent);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		closeOptionsMenu();
		return false;    // don't go ahead and show the search box
	}

	/**
	 * Each request code routes its result. A new playlist's id is the last path segment of the
	 * returned URI and is parsed as a number. Request codes with no case of their own are
	 * forwarded to the sliding player.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		ELog.d();

		switch (requestCode) {
			case SAVE_AS_PLAYLIST:
				if (resultCode != RESULT_OK) {
					break;
				}

				Uri uri = intent.getData();

				if (uri != null) {
					long [] list = MusicUtils.getSongListForCursor(mTrackCursor);
					int id = Integer.parseInt(uri.getLastPathSegment());
					PlaylistUtils.addingItemsNewPlaylist(ArtistDetailActivity.this, list, id);
				}

				break;

			case 104:
				if (resultCode != RESULT_OK) {
					break;
				}

				uri = intent.getData();
				if (uri != null) {
					PlaylistUtils.addingItemsNewPlaylist(ArtistDetailActivity.this,
							intent.getLongArrayExtra("songList"), Long.parseLong(uri.getLastPathSegment()));
				}

				break;

			// A result of -1, which is RESULT_OK, carries the chosen contact URI. The trimmed
			// ringtone URI is used only when trimming is supported and a trim dialog was created.
			case 66:
				ELog.d("resultCode = " + resultCode);

				/*
		    when selects the image, resultCode is -1, call MusicUtils.setContactRingtone
		    to set the the image to Music's ringtone and appoint it to the contact.
		    */
				if (-1 == resultCode) {
					try {
						long contactId = ContentUris.parseId(intent.getData());
						if (MusicUtils.isTrimSupported(this.getApplicationContext()) &&
								mTrimDialogManager != null) {
							MusicUtils.setContactRingtone(this, mSelectedId, contactId, mTrimDialogManager.getTrimUri());
						} else {
							MusicUtils.setContactRingtone(this, mSelectedId, contactId, null);
						}
					} catch (Exception err) {
						err.printStackTrace();
					}
				}

				break;

			// After the tracks are added to the new playlist, its editor is opened with the same
			// last path segment as both name and id.
			case 4:
				if (resultCode != RESULT_OK) {
					break;
				}

				if (intent != null) {
					uri = intent.getData();
					if (uri != null) {
						long [] list = intent.getLongArrayExtra("songList");
						String name = uri.getLastPathSegment();
						if(com.lge.os.Build.LGUI_VERSION.RELEASE < 100){
								PlaylistUtils.addingItemsNewPlaylist(ArtistDetailActivity.this, list, Long.parseLong(name));
						}else{
								PlaylistUtils.addingItemsNewPlaylist(ArtistDetailActivity.this, list, Long.parseLong(name), false);
						}
						if (name != null) {
							Intent intentEdit  = new Intent(Intent.ACTION_EDIT);
							intentEdit.setDataAndType(Uri.EMPTY, "vnd.android.cursor.dir/track");
							intentEdit.setClass(this, EditablePlaylistActivity.class);
							intentEdit.putExtra("playlist", name);
							intentEdit.putExtra("playlistId", name);
							startActivity(intentEdit);
						}
					}
				}

				break;

			case 46:
				ELog.d("resultCode = " + resultCode);
				if (resultCode == RESULT_OK) {
					mAdapter.notifyDataSetChanged();
					MusicUtils.showToast(this,
							getString(R.string.sp_cover_art_updated_NORMAL));
				}
				break;

			case 27:
				ELog.d("LGUDrm DRM_POPUP_CONTENT_ACT_RIGHT_RENEWAL resultCode" + resultCode);
				if (resultCode == RESULT_OK) {
					try {
						Bundle bundle =
								intent.getExtras();
						if (bundle != null) {
							DrmUtils.createContentActRightRenewal(
									bundle.getString(
											"filePath"
									), this, getComponentName());
						}
					} catch (Exception e) {
						ELog.e(e.toString());
					}
				}
				break;

			// After a successful delete, a toast reports the number of tracks and a datasetchanged
			// broadcast tells other screens to reload.
			case 26:
				if (resultCode == RESULT_OK) {
					try {
						Bundle list = intent.getExtras();
						if (list != null) {

							long [] deletedList = list.getLongArray("items");

							if (deletedList != null) {
								if (MusicUtils.deleteTracks(getBaseContext(), deletedList)) {
									String msg = getResources()
											.getQuantityString(R.plurals.NNNtracksdeleted,
													deletedList.length, deletedList.length);
									MusicUtils.showToast(this, msg);

                                   sendBroadcast(new Intent("com.lge.music.datasetchanged"));
								}
							}
						}
					} catch (Exception e) {
						ELog.e(e.toString());
					}
				}
				break;

			// A cancelled result finishes the activity. Otherwise the loader reloads at once, and
			// a NullPointerException there also finishes the activity.
			case 11:
				if (resultCode == RESULT_CANCELED) {
					finish();
				} else {
					try {
						restartCursorLoader();
					} catch (NullPointerException e) {
						ELog.e("onActivityResult ERROR :: " + e.toString());
						finish();
					}
				}
				break;

			case 51:
				ELog.d("resultCode = " + resultCode);
				if (RESULT_OK == resultCode) {
					MusicUtils.showToast(this, getString(R.string.sp_details_updated_NORMAL));
					if (mTrackCursor != null && mTrackCursor.getCount() == 0) {
						finish();
					} else {	// to make value(albumTracks in Cursor between a DB and Activity same.
						if (mAdapter != null) {
							if(mAlbumId != null && mTrackCursor != null && mTrackCursor.getCount() == 1) {
								Long albumId = Long.valueOf(mAlbumId);
								mAlbumname = MusicUtils.getAlbumName(this, albumId);
								mArtistname = MusicUtils.getArtistName(this, albumId);
							}
						}
						invalidateOptionsMenu();
					}
				}
				break;

			// Any result code other than 5 leaves selection mode, and the early return skips the
			// rest.
			case 54:
				if (resultCode != 5 && isSelectionMode()) {
					setSelectMode(0);
					return;
				}
				break;

			default:
				mSlidingPlayer.onActivityResult(requestCode, resultCode, intent);
				break;
		}
	}

	/**
	 * With a hardware keypad, focus moves to the action bar because the list is empty. Up
	 * navigation is turned back on.
	 */
	void setNofilesLayout() {
		if (MusicUtils.isHWKeypadMode(this)) {
			MusicUtils.getActionBarView(this).requestFocus();
		}
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * An album name with no album id gets the unknown-album background. Otherwise the artwork for
	 * the id is blurred into the header, and Long.valueOf throws if the id is null or not numeric.
	 */
	private void setActionBarHeader() {
		ELog.d();

		mActionBarHeader = (ImageView) findViewById(R.id.image_header);
		Bitmap b = null;

		if (mAlbumId == null && mAlbumname != null) {
			/*
			 * Set the default albumArt when the album id is missing.
			 */
			mActionBarHeader.setBackgroundResource(R.drawable.albumart_mp_unknown);
		} else {
			long albid = Long.valueOf(mAlbumId);
			b = AlbumartUtils.getArtwork(getApplicationContext(), -1, albid, true);
			if (mActionBarHeader != null) {
				if (b != null) {
					Drawable blurredImage = MusicUtils.getBlurredImage(this, b);
					mActionBarHeader.setImageDrawable(blurredImage);
				} else {
					mActionBarHeader.setBackgroundResource(R.drawable.albumart_mp_unknown);
				}
			}
		}
	}

	private void clearActionBarHeader() {
		mActionBarHeader = null;
	}

	/**
	 * Resolves the theme's actionBarSize into pixels, or 0 when the attribute does not resolve.
	 */
	public int getActionBarHeight() {
		int actionBarHeight = 0;
		TypedValue tv = new TypedValue();
		if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,
					getResources().getDisplayMetrics());
		}
		return actionBarHeight;
	}

	/**
	 * Code 76825 is the contacts request made from the caller-ringtone menu, and code 76826 is a
	 * microphone request. Each follow-up runs only when the helper returns false.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (requestCode == 76825) {
			if (!RequestPermissionsHelper.handlePermissionRequestResult(this,
					new String[] {"android.permission.WRITE_CONTACTS"}, true,
					new MusicUiProvider())) {
				MusicUtils.setCallerRingTone(this, 66);
			}
		}

		if (requestCode == 76826) {
			if (!RequestPermissionsHelper.handlePermissionRequestResult(this,
					new String[] {"android.permission.RECORD_AUDIO"}, true,
					new MusicUiProvider())) {
				if (mSlidingPlayer != null) {
					mSlidingPlayer.startPhonecertMode();
				}
			}
		}
	}

	/**
	 * The checked rows outlive a configuration change only in selection mode. onCreate reads them
	 * back through getLastNonConfigurationInstance.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		if (isSelectionMode() && mAdapter != null) {
			return mAdapter.getCheckedInfos();
		} else {
			return null;
		}
	}

	/**
	 * When a pinch is active with exactly two pointers and the sliding panel is neither expanded
	 * nor dragging, a copy of the event marked ACTION_CANCEL goes to the view tree so views drop
	 * the gesture. The original event then goes to the scale detector. Every other case is
	 * dispatched normally.
	 */
	public boolean onSuperDispatchTouchEvent(MotionEvent ev) {
		if (MusicConfig.PINCH_ZOOM && mIsPinched) {
			if (ev.getPointerCount() == 2 && mIsPinchable
					&& mSlidingPlayer.getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED
					&& mSlidingPlayer.getPanelState() != SlidingUpPanelLayout.PanelState.DRAGGING) {
				MotionEvent cancelEvent = MotionEvent.obtain(ev);
				cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancelEvent);
				return mScaleDetector.onTouchEvent(ev);
			} else {
				return super.dispatchTouchEvent(ev);
			}
		} else {
			return super.dispatchTouchEvent(ev);
		}
	}

	/**
	 * PinchDecision is asked about every event until it accepts one. From then on mIsPinched stays
	 * true until a two-pointer ACTION_POINTER_UP.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN)
			mPoint1DownTime = ev.getEventTime(); // first point down
		if (!mIsPinched) {
			mIsPinched = mPinchDecision.isAvailable(ev);
		}

		// Within 200 ms of the first touch down, the tracker is always told a pinch may start. A
		// second finger that lands after 150 ms still counts, whatever PinchDecision has said so
		// far.
		boolean loss;
		// 200ms delay on pinch decision
		if ((ev.getEventTime() - mPoint1DownTime) < INTERVAL_TIME_OF_TWO_POINT_FOR_PINCH) {
			loss = mActiveTouchTracker.dispatchTouchEvent(ev, true);
		} else {
			loss = mActiveTouchTracker.dispatchTouchEvent(ev, mIsPinched);
		}

		if (ev.getPointerCount() == 2
				&& ev.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
			mIsPinched = false;
		}

		return loss;
	}

	@Override
	public int getFontScale() {
		return MusicUtils.getFontScalePercent();
	}

	@Override
	public void setFontScale(int size) {
		MusicUtils.setFontScalePercent(size);
	}

	/**
	 * Rebinds the rows to apply the new text size and saves the scale percent under
	 * "LocalListFontScale".
	 */
	@Override
	public void onScaleEnd() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();//update textview size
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
	 * Removes at most one existing FontGuideView and adds a fresh one, so repeated resumes do not
	 * stack guide views. A new scale detector bounded between the maximum scale and 0.78 replaces
	 * the old one.
	 */
	@Override
	public void onFragmentLoadComplete() {
		ELog.d();
		ViewGroup rootView = getBackgroundView();
		if (rootView == null) {
			ELog.d("[onFragmentLoadComplete]rootView is null.");
			return;
		}

		for (int i = 0; i < rootView.getChildCount(); i++) {
			View child = rootView.getChildAt(i);
			if (child instanceof FontGuideView) {
				ELog.d("[onFragmentLoadComplete]This fragment has FontGuildView.");
				rootView.removeView(child);
				break;
			}
		}

		FontGuideView fontGuideView = new FontGuideView(this);
		rootView.addView(fontGuideView);

		IFontGuideView guideView = (IFontGuideView) fontGuideView;
		// Create Scale GestureListerner
		FontScaleListener scaleGestureListerner =
				new FontScaleListener(this, guideView);
		// Create Scale GestureDetector
		mScaleDetector = new ScaleGestureDetector(this, scaleGestureListerner);
		// Set max, min scale value
		mScaleDetector.setScaleBound(MusicUtils.getMaxFontScale(), 0.78f);

	}

	/**
	 * An empty list turns pinch-to-zoom off.
	 */
	@Override
	public void onViewStatusChanged(String fragmentName, boolean isEmptyView) {
		ELog.d("fragmentName : " + fragmentName + " / isEmpty : " + isEmptyView);
		if (isEmptyView)
			mIsPinchable = false;
		else
			mIsPinchable = true;
	}

	private void sendAccessibillityForNoMusicInPlaylist() {
		String text = getString(R.string.sp_nomusic_NORMAL);
		MusicUtils.sendAccessbilityEventForEmpty(this, text);
	}

	/**
	 * A throttle of 0 followed by onContentChanged makes the loader reload at once, even if a
	 * scanner throttle was set. Missing loaders and failures are only logged.
	 */
	public void restartCursorLoader() {
		ELog.d();
		try {
			Loader<?> loader = getLoaderManager().getLoader(ACTIVITY_DETAIL_ARTIST_ID);
			if (loader != null) {
				((CursorLoader) loader).setUpdateThrottle(0);
				((CursorLoader) loader).onContentChanged();
			}
		} catch (Exception e) {
			ELog.w(e.getMessage());
		}
	}


	/**
	 * Cancels any load in progress and sets the new minimum interval between reloads, in
	 * milliseconds.
	 */
	public void updateCursorLoaderThrottleTime(long delayMS) {
		ELog.d("delayMS" + delayMS);
		try {
			Loader<?> loader = getLoaderManager().getLoader(ACTIVITY_DETAIL_ARTIST_ID);
			if (loader != null) {
				((CursorLoader) loader).cancelLoad();
				((CursorLoader) loader).setUpdateThrottle(delayMS);
				// The loader will load new data period of delay
			}
		} catch (Exception e) {
			ELog.w(e.getMessage());
		}
	}

	/**
	 * The cast needs the list view with id "list" to be a QuickJumpableRecyclerView. Any other
	 * type throws ClassCastException.
	 */
	@Override
	public void setContextMenuInfo(View ContextMenuClickedView) {
		((QuickJumpableRecyclerView)mTrackList).setContextMenuInfo(ContextMenuClickedView);
	}

	/**
	 * Both return -1 until the layout manager exists.
	 */
	@Override
	public int getFirstVisibileItemPosition() {
		return mLayoutManager != null ? mLayoutManager.findFirstVisibleItemPosition() : -1;
	}

	@Override
	public int getLastVisibileItemPosition() {
		return mLayoutManager != null ? mLayoutManager.findLastVisibleItemPosition() : -1;
	}

	/**
	 * The index is a child index among the views currently attached, not an adapter position.
	 */
	@Override
	public RecyclerView.ViewHolder getViewHolderAtPosition(int position) {
		if (mTrackList != null) {
			View child = mTrackList.getChildAt(position);
			if (child != null) {
				return mTrackList.getChildViewHolder(child);
			}
		}
		return null;
	}

	@Override
	public boolean isResumedActivity() {
		return isResumed();
	}

	/**
	 * The sliding player always hears about the change. While a delete animation runs, the list is
	 * left alone. State 11 only flags the check list for re-initialization. During a select-mode
	 * animation the refresh is deferred, and the checkbox-hide callback in setSelectMode runs it.
	 */
	@Override
	public void onPlaybackChanged(int state) {
		ELog.i();

		mSlidingPlayer.onPlaybackChanged(state);
		if (isDeleteAnimationRunning()) {
			ELog.d("Skip for delete animation");
			return;
		}
		if (state == 11) {
			if (mAdapter != null) {
				mAdapter.setForceToInitCheckListInfos(true);
			}
		} else {
			if (isSelectModeAnimationRunning()) {
				mSelectModeAnimation.setShouldUpdateList(true);
			} else {
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void onQueueChanged() {
		ELog.i();

		mSlidingPlayer.onQueueChanged();
	}

	/**
	 * The sliding player shows the error only while this activity is resumed. The list refresh is
	 * skipped during a delete animation.
	 */
	@Override
	public void onError(int code) {
		ELog.i();
		if (isResumed()) {
			mSlidingPlayer.onError(code);
		}

		if(isDeleteAnimationRunning()) {
			ELog.d("Skip for delete animation");
			return;
		}

		if(mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * When the {@link android.content.Loader} need to be create, then you can start
	 * the loader with the proper manner.
	 *
	 * <p>
	 *    {@inheritDoc}
	 * </p>
	 */

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle ) {
		// Selects non-empty titles flagged is_music, limited to one artist when an id is set, and
		// sorted by album, track and title. mCursorInfo is set only the first time. The 10 s
		// throttle applies only when the scanner is running as the loader is created.
		ELog.d();



		Uri uri = MusicStore.Audio.Media.EXTERNAL_CONTENT_URI;
		/* selection */
		StringBuilder where = new StringBuilder();
		String[] selectionArgs = null;
		where.append("title" + " != ''");
		if (mArtistId != null) {
			where.append(" AND " + "artist_id" + "=?");
			selectionArgs = new String[] { mArtistId };
		}
		where.append(" AND " + "is_music" + "=1");
		mSortOrder = "album_key" + ", " + "track" + ", " + "title_key";

		ELog.LogEntryTimeModeI("DB loader Start");
		CursorLoader loader = new CursorLoader(this, uri, mProjection,
				where.toString(), selectionArgs, mSortOrder);

		if (mCursorInfo == null) {
			mCursorInfo = new CursorInfo(uri, mProjection,
					where.toString(), selectionArgs, mSortOrder);
		}


		/* throttle time setting */
		try {
			if (MusicUtils.isMediaScannerScanning(this)) {
				ELog.d("setUpdateThrottle");
				loader.setUpdateThrottle(CURSORLOADER_THROTTLE_TIME);	/* MediaScanner가 실행중인 경우에만 throttle time 설정 */
			}
		} catch (Exception e) {
			ELog.w(e.getMessage());
		}
		return loader;
	}

	/**
	 * Moves every checked entry one position down, for example keys {0, 2} become {1, 3}. With no
	 * restored entries nothing changes.
	 */
	private void increaseCheckedInfosKey() {
		LongSparseArray<CheckListInfo> tmpLongSparseArray = new LongSparseArray<>();
		if (mRestoredCheckedInfos == null) {
			ELog.e("mRestoredCheckedInfos is null");
			return;
		}
		for (int i = 0; i < mRestoredCheckedInfos.size(); i++) {
			tmpLongSparseArray.append(mRestoredCheckedInfos.keyAt(i) + 1, mRestoredCheckedInfos.valueAt(i));
		}
		mRestoredCheckedInfos = tmpLongSparseArray;
	}

	/**
	 * The inverse shift: keys {1, 3} become {0, 2}.
	 */
	private void decreaseCheckedInfosKey() {
		LongSparseArray<CheckListInfo> tmpLongSparseArray = new LongSparseArray<>();
		if (mRestoredCheckedInfos == null) {
			ELog.e("mRestoredCheckedInfos is null");
			return;
		}
		for (int i = 0; i < mRestoredCheckedInfos.size(); i++) {
			tmpLongSparseArray.append(mRestoredCheckedInfos.keyAt(i) - 1, mRestoredCheckedInfos.valueAt(i));
		}
		mRestoredCheckedInfos = tmpLongSparseArray;
	}

	/**
	 * Need to check if this loader is still using the cursor.
	 * Only then you call swapCursor.
	 *
	 * @param loader
	 * @param cursor
	 */

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// An empty or closed result finishes the activity, so an artist whose last song disappears
		// closes the screen. The album id comes from row 0 of the raw cursor, which is the first
		// track. The restored checked rows are applied only after a rotation and only once,
		// because every restore field is reset right after.
		ELog.d();

		if (mAdapter == null) {
			ELog.d("mAadpter is null");
			return;
		}

		if (cursor == null || cursor.getCount() <= 0) {
			ELog.d("no songs in this artist. finish activity");
			finish();
			return;
		}

		if (cursor.isClosed()) {
			ELog.d("cursor is closed");
			finish();
			return;
		}

		cursor.moveToPosition(0);
		mAlbumId = Long.toString(
				cursor.getLong(cursor.getColumnIndexOrThrow("album_id")));

		ELog.d("mAlbumId = " + mAlbumId);

		mAdapter.setAlbumId(mAlbumId);
		ELog.d("mAdapter.swapCursor");
		Cursor mergedCursor = getMergedCursor(cursor);
		mAdapter.swapCursor(mergedCursor);
		if (mRestoredCheckedInfos != null
				&& getResources().getConfiguration().orientation != mRestoredOrientation) {
			mAdapter.setCheckedInfos(mRestoredCheckedInfos);
			setSelectMode(mRestoredSelectionMode);
			mRestoredCheckedInfos = null;
			mRestoredSelectionMode = 0;
			mRestoredOrientation = -1;
		}

		// Read back from the adapter so that mTrackCursor is the merged cursor, with the header at
		// row 0.
		mTrackCursor = mAdapter.getCursor();
		mFastScroller.setShouldUpdateVisibility(true);

		boolean isEmpty;
		if (mTrackCursor != null) {
			isEmpty = mTrackCursor.getCount() > 0 ? false : true;
			if (isEmpty) {
				MusicUtils.setEmptyView(this, null, isEmpty);
				MusicUtils.sendAccessbilityEventForEmpty(this,	getString(R.string.sp_nomusic_NORMAL));
			} else {
				MusicUtils.setEmptyView(this, null, isEmpty);
			}
		} else {
			isEmpty = true;
			MusicUtils.setEmptyView(this, null, isEmpty);
			MusicUtils.sendAccessbilityEventForEmpty(this,	getString(R.string.sp_nomusic_NORMAL));
			closeContextMenu();
		}

		setTitle();
		try {
			if (getResources().getConfiguration().orientation ==
					Configuration.ORIENTATION_LANDSCAPE) {
				setArtistInfoLayout();
			} else {
				if (mArtistname == null && mTrackCursor != null) {
					mTrackCursor.moveToPosition(1);
					mArtistname = mTrackCursor.getString(
							mTrackCursor.getColumnIndexOrThrow("artist"));
				}
				if ((mArtistname != null && mArtistname.equals("<unknown>")) ||
						TextUtils.isEmpty(mArtistname)) {
					mArtistname = getString(R.string.unknown_artist_name);
				}
			}
		} catch( Exception e) {
			e.printStackTrace();
			MusicUtils.showToast(this,
					getString(R.string.there_has_been_an_unexpected_error));
			finish();
			return;
		}

		if (cursor != null) {
			// The raw cursor watches the media URI, so changes to the media store trigger the next
			// reload.
			cursor.setNotificationUri(getContentResolver(), MusicStore.Audio.Media.EXTERNAL_CONTENT_URI);
		}

		invalidateOptionsMenu();
	}

	/* Called when the {@link android.app.LoaderManager } resets the loader. */

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		/** Release cursor */
		if (mTrackCursor != null) {
			// The loader closes its own cursor, which the merged cursor held here wraps, so the
			// adapter lets go of it and the stored reference is dropped.
			if (mAdapter != null) {
				mAdapter.swapCursor(null);
			}
			mTrackCursor = null;
		}
	}

	/**
	 * Returns null for a null, closed or empty cursor. A cursor that is already a MergeCursor
	 * comes back unchanged, so the header row is never added twice. Five tracks become six rows,
	 * with track i at row i+1.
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
			return null;
		}

		if (cursor instanceof MergeCursor) {
			ELog.d("Already wrapped");
			return cursor;
		}

		// a dummy row for the header view
		MatrixCursor dummyCursor = new MatrixCursor(mProjection);
		ArrayList<Object> dummyRow = new ArrayList<Object>(mProjection.length);
		dummyRow.add(0);             // _ID
		dummyRow.add(null);          // TITLE
		dummyRow.add(null);          // DATA
		dummyRow.add(null);          // ALBUM
		dummyRow.add(0);             // ALBUM_ID
		dummyRow.add(null);          // ARTIST
		dummyRow.add(0);             // ARTIST_ID
		dummyRow.add(0);             // DURATION
		dummyRow.add(null);          // INDEX_KEY
		dummyRow.add(null);          // DISPLAY_NAME
		dummyRow.add(0);             // VOLUME_NAME
		dummyRow.add(0);             // TRACK
		dummyRow.add(false);         // IS_FAVORITE
		dummyRow.add(0);             // IS_PODCAST
		dummyRow.add(0);             // BOOKMARK
		dummyRow.add(0);             // MIME_TYPE

		dummyCursor.addRow(dummyRow);

		return new MergeCursor(new Cursor[]{dummyCursor, cursor});
	}

	/**
	 * Back first leaves selection mode, then closes the full or dragging player, and only then
	 * falls through to default handling. Volume key-ups are consumed while push control is active.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		int action = event.getKeyCode();
		switch (action) {
			case KeyEvent.KEYCODE_BACK:
				if (isSelectionMode()) {
					setSelectMode(0);
					return true;
				} else if (mSlidingPlayer.isShowFullPlayer() || mSlidingPlayer.isDragging()) {
					mSlidingPlayer.onBackPresed();
					return true;
				}
				break;

			case KeyEvent.KEYCODE_VOLUME_UP:
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				boolean pushControlActive = MusicServiceHelper.isPushControlActive();

				ELog.d("isPushControlActive = " + pushControlActive);
				if (pushControlActive == true) {
					// KEYCODE_VOLUME_UP, down key event will be handled at onKeyDown function
					return true;
				}
				break;
		}

		return super.onKeyUp(keyCode, event);
	}

	/**
	 * The select-all box flips the title checkbox first and then applies that state to every row.
	 * The count refresh waits 200 ms so the adapter has applied the change first.
	 */
	private void setSelectModeActionBar() {
		getActionBar().setDisplayHomeAsUpEnabled(false);

		mSelectAllView.setOnCheckBoxClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSelectableAdapter != null) {
					setCheckedTitleBar(!mSelectAllView.isChecked());

					mSelectableAdapter.setAllItemChecked(mSelectAllView.isChecked());

					mUpdateTitleAndCommandHandler.sendEmptyMessageDelayed(0, 200);
				}
			}
		});
		mActionBarTitle.setVisibility(View.GONE);
		mSelectAllView.setVisibility(View.VISIBLE);
		mSelectModeAnimation.startActionbarAnimation(mActionBarTitle, mSelectAllView.getSlidingLayout(),
				mSelectAllView.getSelectAllCheckBox(),true, null);
		updateTitleAndCommand();
		boolean bIsCheckAll = isCheckedAll();
		setCheckedTitleBar(bIsCheckAll);
	}

	/**
	 * The detail button is left out here. updateTitleAndCommand handles it separately because it
	 * depends on exactly one row being checked.
	 */
	public void setCommandButtonEnabled(boolean isEnabled) {
		mAddButton.setEnabled(isEnabled);
		mPlayButton.setEnabled(isEnabled);
		mDeleteButton.setEnabled(isEnabled);
	}

	/**
	 * The views are looked up again on each call. Hiding runs the command-bar animation and
	 * updates the sliding player once it ends. Showing installs the add, play, delete and detail
	 * handlers; the detail handler uses the first checked id and leaves selection mode.
	 */
	@Override
	public void setCommandBarVisibility(boolean on, boolean isAnim) {
		ELog.d("visible = " + on + ", isAnim = " + isAnim);
		mCommandButtonArea = (LinearLayout) findViewById(R.id.commandbar_select_mode);
		mAddButton = (LinearLayout) findViewById(R.id.add_to_playlist_btn);
		mPlayButton = (LinearLayout) findViewById(R.id.select_to_play_btn);
		mDeleteButton = (LinearLayout) findViewById(R.id.delete_btn);
		mDetailButton = (LinearLayout) findViewById(R.id.detail_btn);

		if (on) {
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
			mDetailButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mSelectableAdapter == null) {
						ELog.d("mSelectableAdapter is null");
						return;
					}
					long list[] = mSelectableAdapter.getCheckedList();
					if (list != null && list.length > 0) {
						MusicUtils.displayDetailInfo(ArtistDetailActivity.this, list[0]);
						setSelectMode(0);
					}
				}
			});
			if (isAnim) {
				mSelectModeAnimation.startBottomCommandBarAnimation(mCommandButtonArea, on, null);
			} else {
				mCommandButtonArea.setVisibility(View.VISIBLE);
			}
		} else {
			mSelectModeAnimation.startBottomCommandBarAnimation(mCommandButtonArea, on, new Runnable() {
				@Override
				public void run() {
					ELog.d();
					mSlidingPlayer.update();
				}
			});
		}
	}

	/**
	 * A single checked song in a list of exactly one item sets fromContextMenu. The checked
	 * positions go along as posList, so the removal can be animated after the confirm popup.
	 */
	@Override
	public void onDelete() {
		ELog.d();

		if (mSelectableAdapter == null) {
			ELog.w("mSelectableAdapter is  null");
			return;
		}

		long [] deleteArray = mSelectableAdapter.getCheckedList();
		int[] checkedPostionArray = mSelectableAdapter.getCheckedIndexList();
		if (deleteArray == null) {
			ELog.d("song list is null");
			return;
		}
		ELog.d("checkedList count = " + deleteArray.length);

		Bundle delBundle;
		String desStr;
		if (deleteArray.length == 1) {
			desStr = getString(R.string.sp_Delete_this_song_NORMAL);
			delBundle = new Bundle();
			if(mSelectableAdapter.getAllCount() == 1) {
				delBundle.putBoolean("fromContextMenu", true);
			}

		} else {
			desStr = getString(R.string.sp_Delete_selected_songs_NORMAL);
			delBundle = new Bundle();
		}

		delBundle.putIntArray("posList", checkedPostionArray);
		delBundle.putString("description", desStr);
		delBundle.putBoolean("playlist", false);
		delBundle.putLongArray("items",deleteArray);
		Intent delintent = new Intent();
		delintent.putExtras(delBundle);
		MusicUtils.createDeletePopup(this, delintent, R.string.delete_item);
	}

	/**
	 * More than 100 songs only shows a limit toast. One song uses the single-share popup.
	 * Otherwise each id becomes a URI made by appending "/id" to the media content URI.
	 */
	@Override
	public void onShare() {
		ELog.d();

		long[] shareArray = mSelectableAdapter.getCheckedAudioIdList();
		if (shareArray == null) {
			return;
		}

		if (shareArray.length > 100) {
			MusicUtils.showToast(this,
					getString(R.string.sp_limite_share_Normal));
		} else if (1 == shareArray.length) {
			MusicUtils.createSharePopup(this, shareArray[0]);
		} else {
			ArrayList<Uri> shareList = new ArrayList<Uri>();
			for (int i = 0; i < shareArray.length; i++) {
				shareList.add(Uri.parse(MusicStore.Audio.Media.EXTERNAL_CONTENT_URI + "/" + shareArray[i]));
			}
			MusicUtils.doShareAudioList(this, shareList);
		}
	}

	/**
	 * The DRM check runs only when exactly one song is checked. A failure while starting playback
	 * is logged, and selection mode is always left afterwards.
	 */
	@Override
	public void onSelectPlay() {
		ELog.d();
		if (mSelectableAdapter == null) {
			ELog.w("mSelectableAdapter is  null");
			return;
		}
		long [] playArray = mSelectableAdapter.getCheckedAudioIdList();

		if (playArray == null) {
			ELog.d("song list is null");
			return;
		}

		if (playArray.length == 1) {
			if (Drm.LGDRM) {
				String filePath = MusicUtils.getFilePath(this, playArray[0]);
				if (DrmUtils.isDrmPopoup(this, filePath, playArray[0])) {
					return;
				}
			}
		}
		Context context = this;
		try {
			MusicServiceHelper.playTrack(
					context, CursorUtils.getTrackListFromAudioIds(getApplicationContext(), playArray),
					0, 900);
		} catch( Exception e) {
			ELog.d(e.toString());
		}
		setSelectMode(0);

		return;
	}

	/**
	 * Selection mode ends as soon as the playlist dialog opens. The dialog keeps the id array
	 * captured here.
	 */
	@Override
	public void onAddToPlaylist() {
		ELog.d();
		if (mSelectableAdapter == null) {
			ELog.w("mSelectableAdapter is  null");
			return;
		}
		long [] addArray = mSelectableAdapter.getCheckedAudioIdList();

		Context context = this;
		PlaylistUtils.showPlaylistDialog(this, addArray, 4/*add to playlist*/);
		setSelectMode(0);

		return;

	}

	private Handler mUpdateTitleAndCommandHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ELog.d();
			updateTitleAndCommand();
		}
	};

	/**
	 * In mode 4 the count is the number of share-able audio ids; in other modes it is the
	 * checked-row count. More than one disables detail by hiding it, exactly one enables
	 * everything, and zero disables all buttons but keeps detail visible.
	 */
	@Override
	public void updateTitleAndCommand() {
		ELog.d();
		if (mSelectableAdapter == null) {
			ELog.d("mSelectableAdapter is null");
			return;
		}

		if (mCommandButtonArea == null ) {
			mCommandButtonArea = (LinearLayout) findViewById(R.id.commandbar_select_mode);
			mAddButton = (LinearLayout) findViewById(R.id.add_to_playlist_btn);
			mPlayButton = (LinearLayout) findViewById(R.id.select_to_play_btn);
			mDeleteButton = (LinearLayout) findViewById(R.id.delete_btn);
			mDetailButton = (LinearLayout) findViewById(R.id.detail_btn);
		}
		int numOfChecked = 0;
		if (getSelectMode() == 4) {
			long [] checkedAudios = mSelectableAdapter.getCheckedAudioIdList();
			if (checkedAudios == null) {
				numOfChecked = 0;
			} else {
				numOfChecked = checkedAudios.length;
			}
			mSelectAllView.setSelectedNumberForShare(numOfChecked);
		} else {
		numOfChecked = mSelectableAdapter.getCheckedCount();
		mSelectAllView.setSelectedNumber(numOfChecked);
		}

		if (numOfChecked > 1) {
			setCommandButtonEnabled(true);
			mDetailButton.setVisibility(View.GONE);
		} else if (numOfChecked > 0) {
			setCommandButtonEnabled(true);
			mDetailButton.setEnabled(true);
			mDetailButton.setVisibility(View.VISIBLE);
		} else {
			setCommandButtonEnabled(false);
			mDetailButton.setEnabled(false);
			mDetailButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The same button rules as the no-argument version, but with a count given by the caller
	 * instead of one read from the adapter.
	 */
	@Override
	public void updateTitleAndCommand(int count) {
		ELog.d();

		if (getSelectMode() == 4) {
			mSelectAllView.setSelectedNumberForShare(count);
		} else {
			mSelectAllView.setSelectedNumber(count);
		}

		if (count > 1) {
			setCommandButtonEnabled(true);
			mDetailButton.setVisibility(View.GONE);
		} else if (count > 0) {
			setCommandButtonEnabled(true);
			mDetailButton.setEnabled(true);
			mDetailButton.setVisibility(View.VISIBLE);
		} else {
			setCommandButtonEnabled(false);
			mDetailButton.setEnabled(false);
			mDetailButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Scrolling stops first so row positions hold still during the checkbox animation. Turning the
	 * mode off hides the bar, and once the checkbox animation ends it clears the adapter, finishes
	 * any pending delete update and runs any deferred refresh. Turning it on with a non-selectable
	 * adapter falls back to mode 0.
	 */
	@Override
	public void setSelectMode(int selectionMode) {
		ELog.d("mode = " + selectionMode);


		stopScroll();

		mSelectionMode = selectionMode;

		if (selectionMode == 0) {

			setCommandBarVisibility(false, true );
			refreshMusicActionBar();
			invalidateOptionsMenu();

			setSelectModeAnimationState(1);
			mSelectModeAnimation.startCheckboxAnimation(this,false, new Runnable() {
				@Override
				public void run() {
					ELog.d("checkbox hide anim done");
					if (mSelectableAdapter != null) {
						mSelectableAdapter.setSelectModeOff();
					}
					mSelectableAdapter = null;
					if (isDeleteAnimationRunning()) {
						setDeleteAnimationState(0);
						startUpdateForAnimation();
					}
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
			// hide the sliding panel before showing the command bar
			if (mSlidingPlayer.getPanelState() != SlidingUpPanelLayout.PanelState.HIDDEN) {
				mSlidingPlayer.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
			} else {
				setCommandBarVisibility(true, true);
				updateTopButton(false);
			}
		}


	}

	/**
	 * Switches between the select-all bar and the normal title. Up navigation is shown only
	 * outside selection mode.
	 */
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
	 * Rows that cannot be shared count as checked. With 10 rows, 2 of them not share-able and 8
	 * checked, the result is true. If all 10 cannot be shared, it is false.
	 */
	@Override
	public boolean isCheckedAll() {
		if (mSelectableAdapter == null) {
			ELog.d("mSelectableAdapter is null");
			return false;
		}
		int filecount = mSelectableAdapter.getCanNotBeSharedFileCount();
		int checkedCount = mSelectableAdapter.getCheckedCount();
		int allCount = mSelectableAdapter.getAllCount();
		if (allCount == filecount)
			return false;
		else
			return allCount == checkedCount + filecount;

	}

	@Override
	public Handler getProgressHandler() {
		return mProgressHandler;
	}

	@Override
	public ProgressDialog getProgressDialog() {
		return mProgressDialog;
	}

	/**
	 * Only state 1 counts as running. Other non-zero values count as idle.
	 */
	@Override
	public boolean isSelectModeAnimationRunning() {
		return mSelectModeAnimationState == 1;
	}

	@Override
	public void setSelectModeAnimationState(int newState) {
		ELog.d("newState = " + newState);
		mSelectModeAnimationState = newState;
	}

	/**
	 * Leaves selection mode once the remove animations end. A pending delete update in state 2 is
	 * reset and the loader restarts.
	 */
	@Override
	public void onAnimationsFinished() {
		ELog.d();
		if (isSelectionMode()) {
			setSelectMode(0);
		}
		if (getDeleteAnimationState() == 2) {
			setDeleteAnimationState(0);
			startUpdateForAnimation();
		}
	}

	@Override
	public boolean isDeleteAnimationRunning() {
		return getDeleteAnimationState() != 0;
	}


	@Override
	public void setDeleteAnimationState(int state) {
		ELog.d("state = " + state);
		mDeleteAnimationState = state;
	}

	@Override
	public int getDeleteAnimationState() {
		return mDeleteAnimationState;
	}


	/**
	 * Removes rows from the last position to the first so earlier removals do not shift later
	 * ones. Only a row inside the visible range marks the change as animated. If no row was
	 * animated, completion runs at once. When only row 0 is visible and there is a header, state 2
	 * is set first so the loader restarts.
	 */
	@Override
	public void startDeleteAnimation(int[] posList) {
		ELog.d();
		// With no positions, selection mode and the delete state are reset and the loader is
		// restarted at once, with no animation.
		if (posList == null) {
			ELog.d("posList is null");
			if (isSelectionMode()) {
				setSelectMode(0);
			}
			setDeleteAnimationState(0);
			startUpdateForAnimation();
			return;
		}

		if (getDeleteAnimationState() == 2) {
			if (mAdapter instanceof ISelectableAdapter) {
				mSelectableAdapter = mAdapter;
			}
		}

		int firstVisibileItemPos = getFirstVisibileItemPosition();
		int lastVisibileItemPos = getLastVisibileItemPosition();

		boolean isAnimate = false;

		ELog.d("checkedPosList count = " + posList.length);
		for (int i = posList.length - 1; i >= 0; i--) {
			if (mSelectableAdapter instanceof CursorRecyclerViewSelectableAdapter) {
				final int posToRemove = posList[i];
				ELog.d("notifyItemRemoved -- " + posToRemove);
				if (lastVisibileItemPos >= firstVisibileItemPos
						&& posToRemove >= firstVisibileItemPos && posToRemove <= lastVisibileItemPos) {
					isAnimate = true;
				}
				((CursorRecyclerViewSelectableAdapter) mSelectableAdapter).notifyItemRemoved(posToRemove);
			}
		}

		if (mSelectableAdapter instanceof CursorRecyclerViewSelectableAdapter) {
			final Cursor cursor = ((CursorRecyclerViewSelectableAdapter) mSelectableAdapter).getCursor();
			if (cursor == null) {
				ELog.w("cursor is null.");
				return;
			}
			// The adapter's cursor is requeried so its row count matches the removals just
			// announced.
			cursor.requery();
		}

		if (!isAnimate) {
			ELog.d("isAnimate = false");
			if (firstVisibileItemPos == 0 && lastVisibileItemPos == 0) {
				if (mSelectableAdapter != null && mSelectableAdapter.getHeaderViewCount() > 0) {
					setDeleteAnimationState(2);
				}
			}
			onAnimationsFinished();
		}
	}

	/**
	 * Locks orientation, except on display id 4, and stops the loader so that no reload replaces
	 * the cursor during a delete animation. startUpdateForAnimation undoes both.
	 */
	@Override
	public void stopUpdateForAnimation() {
		ELog.d();

		if (MusicUtils.getCurrentDisplayId(this) != 4) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
		}

		try {
			Loader<?> loader = getLoaderManager().getLoader(ACTIVITY_DETAIL_ARTIST_ID);
			if (loader != null) {
				((CursorLoader) loader).stopLoading();
			}
		} catch (Exception e) {
			ELog.w(e.getMessage());
		}
	}

	@Override
	public void startUpdateForAnimation() {
		ELog.d();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

		try {
			Loader<?> loader = getLoaderManager().getLoader(ACTIVITY_DETAIL_ARTIST_ID);
			if (loader != null) {
				((CursorLoader) loader).startLoading();
			}
		} catch (Exception e) {
			ELog.w(e.getMessage());
		}
	}
	// topbutton

	@Override
	public void stopScroll() {
		if (mTrackList != null) {
			mTrackList.stopScroll();
		}
	}

	/**
	 * The top button is hidden while the full player is showing or being dragged. Otherwise the
	 * controller decides from the first visible position and the number of visible rows.
	 */
	@Override
	public void showTopButton(int firstVisiblePosition, int visibleItemCount) {
		ELog.d();
		if (mSlidingPlayer.isShowFullPlayer() || mSlidingPlayer.isDragging()) {
			if (mTopButtonController != null && mTopButtonController.isShowing()) {
				mTopButtonController.hideTopButton();
			}
			return;
		}

		if (mTopButtonController != null) {
			if (mTopButtonController.isTopButtonShouldBeShown(firstVisiblePosition, visibleItemCount))  {
				mTopButtonController.showTopButton();
			} else if (mTopButtonController.isShowing()) {
				mTopButtonController.hideTopButton();
			}
		}
	}

	/**
	 * Deep lists first jump to position 30 and then smooth-scroll, so the animation covers at most
	 * 30 rows. From position 500, the list jumps to 30 and glides to 0.
	 */
	@Override
	public void gotoTop() {
		ELog.d();
		if (mLayoutManager.findFirstVisibleItemPosition() > 30) {
			mTrackList.scrollToPosition(30);
		}

		mTrackList.smoothScrollToPosition(0);

	}

	@Override
	public void updateTopButton(boolean isWithFAB) {
		ELog.d();
		mTopButtonController.updateTopButtonlayout(isWithFAB);
	}
	private TopButtonController mTopButtonController;
	/**
	 * The app bar starts collapsed. In selection mode, the offset listener cross-fades the select
	 * bar's two text lines while the user drags the bar in portrait. It pins them to shown and
	 * hidden when the fast-scroll handle is pressed or the bar cannot scroll.
	 */
	public void setDynamicActionbar (){
		mAppBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		mActionBarTitle = (RelativeLayout) findViewById(R.id.appbar_title_layout);
		setActionBar(toolbar);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(false);

		mSelectAllView = (TitleBarView) findViewById(R.id.customtitlebar);

		mAppBarLayout.setExpanded(false);
		mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
			@Override
			public void onTitlePaddingChanged(AppBarLayout layout, int paddingStart, int paddingTop) {
			}

			@Override
			public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {

				if (isSelectionMode()) {
					if (mFastScroller != null && !mFastScroller.isHandlePressed()) {
						if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
								&& appBarLayout.getTotalScrollRange() > 0) {
							float alpha1 = 1.0f, alpha2 = 0.0f;
							// The offset is 0 when the bar is expanded and minus the range when it
							// is collapsed, so the ratio goes from 1 (expanded) to 0 (collapsed).
							// With a range of 300 and an offset of -240, the ratio is 0.2, text1
							// gets alpha 0.6 and text2 stays at 0.
							float ratio = (float) offset / (float) appBarLayout.getTotalScrollRange();
							ratio = ratio + 1.0f;
							// if expand : ratio 1.0,
							// if collapse : ratio 0.0
							if (ratio < 0.6f) {
								alpha1 = ratio * 2;
							}

							// Fully expanded, with a ratio of 1, text2 gets (1 - 0.4) * 2 = 1.2
							// and text1 gets 1 - 1 = 0.
							if (!(ratio < 0.4f)) {
								alpha2 = (ratio - 0.4f) * 2;
							}

							alpha1 = 1.0f - alpha1;

							mSelectAllView.setAlphaToText1(alpha1);
							mSelectAllView.setAlphaToText2(alpha2);
						} else {
							mSelectAllView.setAlphaToText1(1.0f);
							mSelectAllView.setAlphaToText2(0.0f);
						}
					} else {
						mSelectAllView.setAlphaToText1(1.0f);
						mSelectAllView.setAlphaToText2(0.0f);
					}
				}

			}
		});
	}

	/* Empty method by Extend Activity */
	@Override
	public void disableElavation() {}

	@Override
	public void enableElavation() {}

	@Override
	public void updateContent(Cursor cursor) {}
}
