/*
 * Hosts the sliding music player: a mini player and a full player with album art cover flow,
 * lyrics and a now playing list, all fed by the playback service through MusicServiceHelper.
 * init() must run first. It loads the resources, reads the play type and track list, builds the
 * TrackPositionManager and the recycler views, and queues a lyrics refresh. update() later
 * re-reads the list and position into the same manager. Each changed layout rebuilds the lyrics
 * and now playing list translation animators, and closes those panels when the album art area is
 * hidden. Click, long-click and repeat listeners pass user actions to the service or to the
 * editable playlist screen, and a Handler applies loaded album art bitmaps.
 */
package com.lge.music.ui.slidingplayer;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.transition.TransitionSet;
import android.util.AttributeSet;
import android.view.Display;
import android.view.GhostView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.lge.music.R;
import com.lge.music.app.EditablePlaylistActivity;
import com.lge.music.app.ITopButton;
import com.lge.music.app.PeriodicUpdater;
import com.lge.music.cloud.CloudMusicUtils;
import com.lge.music.cloudhub.CloudHubManager;
import com.lge.music.data.albumart.loader.AlbumartLoader;
import com.lge.music.data.ringtone.OnCopyCompletedListener;
import com.lge.music.playback.MediaPlaybackServiceCallbackStub;
import com.lge.music.playback.model.TrackInfo;
import com.lge.music.smartshare.SmartShareUtils;
import com.lge.music.trim.TrimDialogManager;
import com.lge.music.ui.RepeatingImageButton;
import com.lge.music.ui.adapter.CoverFlowAdapter;
import com.lge.music.ui.adapter.entryscreen.EditablePlaylistListAdapter;
import com.lge.music.ui.common.recyclerview.EditableLinearLayoutManager;
import com.lge.music.ui.common.recyclerview.OnStartDragListener;
import com.lge.music.ui.fastscroll.RecyclerFastScroller;
import com.lge.music.ui.player.LyricsRootLayout;
import com.lge.music.ui.player.MediaPlaybackSeekbar;
import com.lge.music.ui.player.MusicTextSwitcher;
import com.lge.music.ui.player.OnPlayerAlbumArtListener;
import com.lge.music.ui.player.PlaybackListLayout;
import com.lge.music.ui.player.PlayerRootContainerLayout;
import com.lge.music.ui.swvolume.VolumeDialog;
import com.lge.music.ui.topbutton.TopButtonController;
import com.lge.music.util.ELog;
import com.lge.music.util.LDBUtils;
import com.lge.music.util.MusicServiceHelper;
import com.lge.music.util.MusicUtils;
import com.lge.systemservice.core.LeccpManager;
import com.lge.view.WindowManagerHelper;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the listener for playback service callbacks, toolbar menu items, album art events,
 * drag starts, the top button and copy completion, so all of those callbacks work on this view's
 * fields.
 */
public class SlidingPlayerLayout extends RelativeLayout
		implements MediaPlaybackServiceCallbackStub.OnPlaybackServiceListener, MusicUtils.Defs,
		Toolbar.OnMenuItemClickListener, OnPlayerAlbumArtListener,
		OnStartDragListener, ITopButton, OnCopyCompletedListener {

	private ISlidingPlayerController mSlidingPlayerController;

	private long mDuration;
	/**
	 * These flags are static, so every instance shares them and they outlive any single view while
	 * the process runs; onLayout reads them to decide which panels to close.
	 */
	private static boolean sIsNowplayingListEnabled = false;
	private static boolean sNowplayingListShouldBeEnabled = false;
	private static int sLyricsVisibility = View.GONE;

	private static final int ANIMATION_DURATION = 200;
	private static final int ANIMATION_START_DELAY = 100;
	private static final int LYRICS_ANIMATION_DURATION = 300;
	private static final int MSG_SEEK_BAR_UPDATE_SYNC_WITH_MEDIA_PLAYER = 1;
	private static final int PERIODIC_UPDATE_TIME = 100;
	private static final int PROGRESS_MAX = 50000;
	private static final int SEARCH_FOR_DIALOG_ALBUM = 3;
	private static final int SEARCH_FOR_DIALOG_ARTIST = 2;
	private static final int SEARCH_FOR_DIALOG_TITLE = 1;

	/**
	 * Each repeat set turns exactly one repeat state on and negates the other two, so a state-list
	 * drawable matches only one mode at a time; a negative attribute means that state must be
	 * absent.
	 */
	private static final int[] STATE_SET_REPEAT_ON = { R.attr.state_repeat_on, -R.attr.state_repeat_one,
			-R.attr.state_repeat_off };
	private static final int[] STATE_SET_REPEAT_ONE = { -R.attr.state_repeat_on, R.attr.state_repeat_one,
			-R.attr.state_repeat_off };
	private static final int[] STATE_SET_REPEAT_OFF = { -R.attr.state_repeat_on, -R.attr.state_repeat_one,
			R.attr.state_repeat_off };
	/**
	 * The shuffle and favorite sets follow the same pattern with two states each, one present and
	 * one negated.
	 */
	private static final int[] STATE_SHUFFLE_ON = { R.attr.state_shuffle_on, -R.attr.state_shuffle_off };
	private static final int[] STATE_SHUFFLE_OFF = { -R.attr.state_shuffle_on, R.attr.state_shuffle_off };
	private static final int[] STATE_FAVORITE_ON = { R.attr.state_favorite_on, -R.attr.state_favorite_off };
	private static final int[] STATE_FAVORITE_OFF = { -R.attr.state_favorite_on, R.attr.state_favorite_off };

	private TrackInfo mTrackInfo;
	/**
	 * Starts empty so size() works before init; init() and update() replace it with the service's
	 * list, and init() stops early when that list is null.
	 */
	private List<TrackInfo> mTrackList = new ArrayList<TrackInfo>();
	private int mAudioEffectMode;
	private PlaybackSeekBarUpdater mPlaybackSeekBarUpdater = new PlaybackSeekBarUpdater();
	private TransitionSet mTransitionSet;
	/**
	 * Read from the service in init(). Value 901 registers the smart share listener, 903 attaches
	 * the cloud hub file listener, and 901 to 903 are copied into the edit intent; the dismiss
	 * listener sets it to 900 after stopping playback.
	 */
	private int mPlayType;
	private long mSelectedContactId;
	private String mCardId;
	/**
	 * Created in init() from the service position and list size; update() calls changeDataSet on
	 * it, so update() needs init() to have run.
	 */
	private TrackPositionManager mTrackPositionManager;
	private boolean mIsSeekBarTrackingTouch;
	private CloudHubManager mCloudHubManager;
	private TrackInfo mSelectedTrackInfo;
	private OnFileListener mOnFileListener = new OnFileListener();

	private AlertDialog mPlaylistDialog;

	private VolumeDialog mVolumeDialog;
	private TrimDialogManager mTrimDialogManager;
	private TopButtonController mTopButtonController;

	private OnDismissListener mOnDismissListener = new OnDismissListener();
	private AlertDialog mCurrentDialog;
	private ProgressDialog mConnectingDialog;

	private PlayerRootContainerLayout mFullPlayerRootView;
	private Toolbar mFullPlayerToolbar;
	private View mFullPlayerToolbarContainer;
	private ImageView mFullPlayerAlbumDummy;
	private PeriodicUpdater mPeriodicUpdater;
	private long mPreviousUpdatedTime;

	private RelativeLayout mPlayerTitleLayout;
	private RelativeLayout mPlayerTopRootLayout;
	private MusicTextSwitcher mFullPlayerTitleTextSwitcher;
	private MusicTextSwitcher mFullPlayerArtistTextSwitcher;

	private View mFullPlayerBottomLayout;
	private View mFullPlayerControllerLayout;
	private View mFullPlayerSeekBarLayout;
	private RepeatingImageButton mFullPlayerNextButton;
	private RepeatingImageButton mFullPlayerPrevButton;
	private ImageButton mFullPlayerPauseButton;
	private ImageButton mFullPlayerNowPlayingListButton;
	private ImageView mRepeatButton;
	private ImageView mShuffleButton;
	private ImageView mFavoriteButton;
	private ImageView mVolumeButton;
	private RecyclerFastScroller mFastScroller;

	private TextView mPlaybackPositionTextView;
	private TextView mDurationTextView;

	private MediaPlaybackSeekbar mPlaybackSeekBar;

	private LinearLayout mPitchSppedLayout;
	private TextView mPitchLevelText;
	private TextView mSpeedLevelText;

	private View mMiniPlayerRootView;
	private View mMiniPlayerBGView;
	private View mMiniPlayerGoToPlayer;
	private TextView mMiniPlayerTitle;
	private TextView mMiniPlayerArtist;
	private ImageView mMiniPlayerAlbum;
	private ImageView mMiniPlayerVisualizerButton;

	private ImageButton mMiniPlayerPauseButton;
	private RepeatingImageButton mMiniPlayerPrevButton;
	private RepeatingImageButton mMiniPlayerNextButton;
	private View mMiniPlayerContentView;

	private ImageButton mMiniPlayerNowPlayingListButton;

	private GhostView mAlbumGhostView;
	private GhostView mPrevBtnGhostView;
	private GhostView mPauseBtnGhostView;
	private GhostView mNextBtnGhostView;
	private GhostView mNowPlayingListBtnGhostView;

	private ImageView mFullPlayerVisualizerButton;

	private FrameLayout mLandscapeAlbumartLayout;
	private RecyclerView mAlbumArtRecyclerView;
	private LinearLayoutManager mLinearLayoutManager;
	private CoverFlowAdapter mCoverFlowAdapter;
	private FrameLayout mCoverFlowFrameLayout;
	private LyricsRootLayout mLyricsRootLayout;
	private boolean mIsPlayingAlbumArt;
	private ImageView mTemporaryInvisibleImageViewForAnimation;

	private View mNowplayingListRootLayout;
	private PlaybackListLayout mNowplayingListSection;
	private RecyclerView mNowPlayingListRecyclerView;
	private EditablePlaylistListAdapter mNowplayingListAdapter;
	private AlbumartLoader mNowplayingListAlbumartLoader;
	private ItemTouchHelper mNowplayingListItemTouchHelper;
	private EditableLinearLayoutManager mNowplayingListLayoutManager;

	private ProgressBar mPushControlProgressBar;

	private boolean mIsDragging;
	private boolean mIsChangedFromMove;

	private static final int[] STATE_PLAY = { R.attr.state_play, -R.attr.state_pause };
	private static final int[] STATE_PAUSE = { -R.attr.state_play, R.attr.state_pause };

	private static final int NOWPLAIYNG_LIST_ANIMATION_START_DELAY = 50;
	private static final int NOWPLAYING_LIST_HIDE_ANIMATION_DURATION = 300;

	private AnimatorSet mScaleUpAnimSet;
	private AnimatorSet mScaleDownAnimSet;
	private AnimatorSet mDummyAlbumViewScaleAnimator;
	private AnimatorSet mLandscapeSlidingBGAnimator;
	private ObjectAnimator mAlbumRecyclerViewScaleXAnimator;
	private AnimatorSet mTranslateUpAnimSetForLyrics;
	private AnimatorSet mTranslateDownAnimSetForLyrics;
	private AnimatorSet mTranslateUpAnimSetForNowplayingList;
	private AnimatorSet mTranslateDownAnimSetForNowplayingList;

	private ArrayList<Animator> mSlidingPlayerAlbumAnimators = new ArrayList<Animator>();
	private ArrayList<Animator> mSlidingPlayerButtonAnimators = new ArrayList<Animator>();

	private static final float ALBUM_ART_SCALE_RATE = 1.25f;

	/**
	 * Holds the height from the last changed layout with a valid display; 0 means no height has
	 * been recorded yet, so the first layout never refreshes the sliding animators.
	 */
	private int mHeight;

	private boolean mIsInImmersiveMode = false;

	/**
	 * Refreshed from WindowManagerHelper on every changed layout that has a valid display id.
	 */
	private int mSystemBarShownState = 0;

	private LeccpManager mLeccpManager = null;
	private final int SERVICE_TYPE[] = { 0x08, 0x0a };

	private SmartShareUtils.ISmartShareProviderIF mISmartShareProviderIF = new IPlayerSmartShareProviderIF();
	private LeccpManager.LeccpListener mLeccpListener = new PlayerLeccpListener();

	// Plays the now playing list item that was tapped
	private View.OnClickListener mNowplayingListItemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Without a bound service the tap is ignored rather than moving the track position.
			if (MusicServiceHelper.getService() == null) {
				ELog.d("MusicUtils.sService is null.");
				return;
			}
			// getChildAdapterPosition returns RecyclerView.NO_POSITION (-1) for a view without a
			// current adapter position, such as one being removed, hence the negative check.
			int position = mNowPlayingListRecyclerView.getChildAdapterPosition(view);
			ELog.d("position = " + position);
			if (position < 0) {
				ELog.w("position = " + position);
				return;
			}
			MusicServiceHelper.moveTrackPosition(position, false, true);
		}
	};

	// Opens the editable now playing list at the long-pressed item
	private View.OnLongClickListener mNowplayingListItemLongClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View view) {
			// The same negative-position guard applies here; returning false leaves the long press
			// unconsumed.
			int selectedPosition = mNowPlayingListRecyclerView.getChildAdapterPosition(view);
			ELog.d("selectedPosition = " + selectedPosition);
			if (selectedPosition < 0) {
				ELog.w("selectedPosition = " + selectedPosition);
				return false;
			}

			Intent intent = new Intent(Intent.ACTION_EDIT);
			intent.setDataAndType(Uri.EMPTY, "vnd.android.cursor.dir/track");
			intent.putExtra("playlist", "nowplaying");
			// Only the values 901, 902 and 903 are forwarded; any other play type leaves the
			// "playtype" extra out of the intent.
			if (mPlayType == 901) {
				intent.putExtra("playtype", 901);
			} else if (mPlayType == 902) {
				intent.putExtra("playtype", 902);
			} else if (mPlayType == 903) {
				intent.putExtra("playtype", 903);
			}
			intent.putExtra("fromSlidingPlayer", true);
			intent.putExtra("selectedPos", selectedPosition);
			// findFirstCompletelyVisibleItemPosition gives RecyclerView.NO_POSITION when no row is
			// fully visible, and that value is passed on as it is.
			intent.putExtra("firstVisibleItemPos",
					mNowplayingListLayoutManager.findFirstCompletelyVisibleItemPosition());
			// setClass makes the intent explicit, so it goes to EditablePlaylistActivity whatever
			// the ACTION_EDIT action would otherwise match.
			intent.setClass(getContext(), EditablePlaylistActivity.class);
			getContext().startActivity(intent);
			((Activity) getContext()).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			return true;
		}
	};

	/**
	 * While the button is held (repeatCount of 0 or more) the next button is disabled, so scanning
	 * can run in only one direction at a time. A count of -1 or less is handled as the end of the
	 * press: it re-enables next and logs one rewind event.
	 */
	private RepeatingImageButton.RepeatListener mRewindListener = new RepeatingImageButton.RepeatListener() {

		@Override
		public void onRepeat(View view, long howLong, int repeatCount) {
			ELog.i("howLong = " + howLong + ", repeatCount = " + repeatCount);
			if (repeatCount > -1) {
				mFullPlayerNextButton.setEnabled(false);
			} else {
				mFullPlayerNextButton.setEnabled(true);
				LDBUtils.sendLog(getContext(), "Music_PlayerControlButton", "RewButton");
			}
			// Runs on every repeat, including the final one, so scanBackward sees both the ongoing
			// hold and its end.
			scanBackward(repeatCount, howLong);
		}
	};

	/**
	 * Mirrors the rewind listener: a held press disables the previous button, and a count of -1 or
	 * less re-enables it and logs one fast-forward event before scanForward runs.
	 */
	private RepeatingImageButton.RepeatListener mFastForwardListener = new RepeatingImageButton.RepeatListener() {

		@Override
		public void onRepeat(View view, long howLong, int repeatCount) {
			ELog.i("howLong = " + howLong + ", repeatCount = " + repeatCount);
			if (repeatCount > -1) {
				mFullPlayerPrevButton.setEnabled(false);
			} else {
				mFullPlayerPrevButton.setEnabled(true);
				LDBUtils.sendLog(getContext(), "Music_PlayerControlButton", "FFButton");
			}
			scanForward(repeatCount, howLong);
		}
	};

	private long mStartSeekPos = 0L;
	private long mLastSeekEventTime = 0L;

	// Applies a loaded album art bitmap to the full and mini player views
	private Handler mAlbumArtUpdateHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages whose obj is not a Bitmap, including a null obj, are ignored.
			if (msg.obj instanceof Bitmap) {
				ELog.d("albumArt update");
				Bitmap bitmap = (Bitmap) msg.obj;
				// The same bitmap goes to the full player dummy image, the mini player thumbnail
				// and the current cover flow album, so all three stay in step.
				mFullPlayerAlbumDummy.setImageBitmap(bitmap);
				mMiniPlayerAlbum.setImageBitmap(bitmap);
				setFullPlayerCurrentAlbum(bitmap);
			}
		}
	};

	/**
	 * The inflation constructor looks up no views. Fields such as mLyricsRootLayout stay null
	 * until init() calls initResource().
	 */
	public SlidingPlayerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSlidingPlayerController(ISlidingPlayerController slidingPlayerController) {
		mSlidingPlayerController = slidingPlayerController;
	}

	/**
	 * Re-reads the list and position and passes them to the existing TrackPositionManager. It
	 * takes the size from the list itself, while init() asks the service for getTrackListSize().
	 */
	public void update() {
		mTrackList = MusicServiceHelper.getTrackList();

		int listSize = mTrackList.size();
		int trackPosition = MusicServiceHelper.getTrackPosition();
		mTrackPositionManager.changeDataSet(trackPosition, listSize);

		updateTrackInfo(false);
	}

	public void init() {
		ELog.i();
		// Must come before any step that uses view fields, for example initRecyclerView() and
		// mLyricsRootLayout.post below.
		initResource();

		mPlayType = MusicServiceHelper.getPlayType();
		ELog.d("mPlayType = " + mPlayType);

		mTrackList = MusicServiceHelper.getTrackList();
		if (mTrackList == null) {
			ELog.w("mTrackList is null.");
			return;
		}

		int listSize = mTrackList.size();
		ELog.d("mTrackList.size() = " + listSize);

		if (mPlayType == 903) {
			mCloudHubManager = CloudHubManager.getInstance(getContext(), CloudMusicUtils.accountId);
			mCloudHubManager.setOnFileListener(mOnFileListener);
		}

		// Any play type other than 901 unregisters the listener, so one registered by an earlier
		// init() does not stay active.
		if (mPlayType == 901) {
			SmartShareUtils.registerListener(mISmartShareProviderIF);
		} else {
			SmartShareUtils.unregisterListener(mISmartShareProviderIF);
		}

		int trackPosition = MusicServiceHelper.getTrackPosition();
		int trackListSize = MusicServiceHelper.getTrackListSize();
		mTrackPositionManager = new TrackPositionManager(trackPosition, trackListSize);

		// The service position is used directly as a list index, so it must lie within 0 to
		// size-1.
		mTrackInfo = mTrackList.get(trackPosition);
		long audioId = mTrackInfo.getAudioId();
		String title = mTrackInfo.getTitle();
		ELog.d("audioId = " + audioId);
		ELog.d("title = " + title);

		initRecyclerView();

		updatePauseButton(MusicServiceHelper.isPlaying());

		// Posting defers updateLyrics(false) until after work already queued on the UI thread,
		// such as the pending layout pass.
		mLyricsRootLayout.post(new Runnable() {

			@Override
			public void run() {
				updateLyrics(false);
			}
		});

		// The now playing list section is looked up here, after initResource(), and its touch
		// handling is set up before the load-complete call.
		mNowplayingListSection = (PlaybackListLayout) findViewById(R.id.nowplaying_list_section);
		mNowplayingListSection.initActiveTouchInstances();
		mNowplayingListSection.onFragmentLoadComplete();
	}

	@Override
	protected void onLayout(boolean isChanged, int left, int top, int right, int bottom) {
		super.onLayout(isChanged, left, top, right, bottom);
		// Only a layout that changed size or position rebuilds the animators; an unchanged layout
		// does nothing extra.
		if (isChanged) {
			ELog.d();
			// Create all translation animator sets for the lyrics root
			// layout
			createTranslationAnimatorsForLyrics();

			// Create all translation animator sets for the now playing list
			// section
			createTranslationAnimatorsForNowplayingList();

			int displayId = MusicUtils.getCurrentDisplayId(getContext());

			// With an invalid display id, mHeight and mSystemBarShownState keep their previous
			// values.
			if (displayId != Display.INVALID_DISPLAY) {
				int height = getHeight();
				// Example: a stored height of 1200 and a new height of 1080 refresh the sliding
				// animators, but only when the orientation check below passes. A stored 0 skips
				// the refresh and just records the new height.
				if (mHeight != 0 && mHeight != height) {
					ELog.d("height is changed !");
					int oldOrientation = getResources().getConfiguration().orientation;
					// Compares this view's configuration orientation with the application
					// context's, and refreshes only when the two agree.
					if (getContext().getApplicationContext().getResources().getConfiguration().orientation == oldOrientation) {
						ELog.d("orientation is valid.");
						refreshSlidingPlayerAnimators();
					}
				}
				mHeight = height;
				mSystemBarShownState = WindowManagerHelper.getSystemBarShownState(displayId);
			}

			// When the album art area is not visible, an open lyrics panel or now playing list is
			// closed.
			if (!isAlbumartAreaIsVisible()) {
				if (sLyricsVisibility == View.VISIBLE) {
					setLyricsVisibility(false, false);
				}
				if (sIsNowplayingListEnabled) {
					setNowplayingListVisibility(false, false);
				}
			}

			// Track info is updated after the new height and panel states are in place.
			updateTrackInfo(false);
		}
	}

	/**
	 * Attached to dialogs through mOnDismissListener. If a dismissal happens while the service is
	 * still preparing, playback is abandoned and the activity closes.
	 */
	class OnDismissListener implements DialogInterface.OnDismissListener {

		@Override
		public void onDismiss(DialogInterface dialog) {
			ELog.i();
			// Play type 900 is skipped, and the branch below sets 900 after stopping, so a second
			// dismissal does not stop and clear again.
			if (mPlayType != 900) {
				boolean isPreparing = MusicServiceHelper.isPreparing();
				boolean isPlaying = MusicServiceHelper.isPlaying();

				ELog.d("isPreparing = " + isPreparing);
				ELog.d("isPlaying = " + isPlaying);
				// Only the preparing, not yet playing case stops playback; a track already playing
				// keeps going.
				if (isPreparing && !isPlaying) {
					// Stop playback in case of preparing.
					MusicServiceHelper.stop();
					// The queue is cleared after stop and before the hosting activity is finished.
					MusicServiceHelper.clearQueue();
					mPlayType = 900;
					((Activity) getContext()).finish();
				}
			}
		}
	}
}
