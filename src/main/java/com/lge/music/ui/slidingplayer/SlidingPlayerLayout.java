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

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.transition.ChangeBounds;
import android.transition.ChangeTransform;
import android.transition.Transition;
import android.transition.TransitionListenerAdapter;
import android.transition.TransitionSet;
import android.transition.TransitionValues;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Display;
import android.view.GhostView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.Toolbar;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.lge.cloudhub.client.iface.ICloudHubClient;
import com.lge.cloudhub.helper.Feature;
import com.lge.cloudhub.helper.ProviderInfo;
import com.lge.cloudhub.iface.CloudHubError;
import com.lge.cloudhub.iface.CloudHubMediaStore;
import com.lge.music.R;
import com.lge.music.app.ArtistDetailActivity;
import com.lge.music.app.CreatePlaylist;
import com.lge.music.app.EditablePlaylistActivity;
import com.lge.music.app.HelpListActivity;
import com.lge.music.app.IStopScroll;
import com.lge.music.app.ITopButton;
import com.lge.music.app.MusicBrowserActivity;
import com.lge.music.app.PeriodicUpdater;
import com.lge.music.app.PhonecertInitialActivity;
import com.lge.music.app.PlayEffect;
import com.lge.music.app.QueryBrowserActivity;
import com.lge.music.app.SettingListActivity;
import com.lge.music.app.VisualizerActivity;
import com.lge.music.app.multiselection.MultiSelectionListWithSearchActivity;
import com.lge.music.cloud.CloudMultiSelectionListWithSearchActivity;
import com.lge.music.cloud.CloudMusicUtils;
import com.lge.music.cloud.CloudPlaylistBrowserActivity;
import com.lge.music.cloud.CloudTrackBrowserActivity;
import com.lge.music.cloudhub.CloudHubManager;
import com.lge.music.cloudhub.CloudHubMultiSelectionListWithSearchActivity;
import com.lge.music.cloudhub.CloudHubQueryBrowserActivity;
import com.lge.music.config.MusicConfig;
import com.lge.music.data.PlaylistInfo;
import com.lge.music.data.albumart.loader.AlbumartLoader;
import com.lge.music.data.ringtone.OnCopyCompletedListener;
import com.lge.music.data.ringtone.RingtoneCopyAsyncTask;
import com.lge.music.phonecert.PhonecertHelper;
import com.lge.music.playback.IMediaPlaybackService;
import com.lge.music.playback.MediaPlaybackServiceCallbackStub;
import com.lge.music.playback.model.TrackInfo;
import com.lge.music.provider.MusicStore;
import com.lge.music.smartshare.SmartShareMediaStore;
import com.lge.music.smartshare.SmartShareUtils;
import com.lge.music.trim.TrimDialogManager;
import com.lge.music.trim.TrimInfo;
import com.lge.music.ui.RepeatingImageButton;
import com.lge.music.ui.adapter.CoverFlowAdapter;
import com.lge.music.ui.adapter.entryscreen.EditablePlaylistListAdapter;
import com.lge.music.ui.common.recyclerview.EditableLinearLayoutManager;
import com.lge.music.ui.common.recyclerview.EmptyDecoration;
import com.lge.music.ui.common.recyclerview.OnStartDragListener;
import com.lge.music.ui.common.recyclerview.SimpleItemTouchHelperCallback;
import com.lge.music.ui.fastscroll.RecyclerFastScroller;
import com.lge.music.ui.player.LyricsRootLayout;
import com.lge.music.ui.player.MediaPlaybackSeekbar;
import com.lge.music.ui.player.MusicTextSwitcher;
import com.lge.music.ui.player.OnPlayerAlbumArtListener;
import com.lge.music.ui.player.PlaybackListLayout;
import com.lge.music.ui.player.PlayerRootContainerLayout;
import com.lge.music.ui.player.PlayerSnapHelper;
import com.lge.music.ui.swvolume.SmartSharePushVolumeDialog;
import com.lge.music.ui.swvolume.VolumeDialog;
import com.lge.music.ui.topbutton.TopButtonController;
import com.lge.music.util.AlbumartUtils;
import com.lge.music.util.CursorUtils;
import com.lge.music.util.DrmUtils;
import com.lge.music.util.ELog;
import com.lge.music.util.LDBUtils;
import com.lge.music.util.MusicServiceHelper;
import com.lge.music.util.MusicUtils;
import com.lge.music.util.PlaylistUtils;
import com.lge.music.util.PreferenceUtils;
import com.lge.music.util.ThemeUtils;
import com.lge.systemservice.core.LGContext;
import com.lge.systemservice.core.LeccpInfo;
import com.lge.systemservice.core.LeccpManager;
import com.lge.view.WindowManagerHelper;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

/**
 * Serves as the listener for playback service callbacks, toolbar menu items, album art events,
 * drag starts, the top button and copy completion, so all of those callbacks work on this view's
 * fields.
 */
public class SlidingPlayerLayout extends RelativeLayout
		implements MediaPlaybackServiceCallbackStub.OnPlaybackServiceListener, MusicUtils.Defs,
		Toolbar.OnMenuItemClickListener, OnPlayerAlbumArtListener,
		OnStartDragListener, ITopButton, OnCopyCompletedListener {

	/**
	 * Gives the panel state (collapsed or expanded) and changes it; the list button and the mini
	 * player's go-to-player click both depend on it.
	 */
	/**
	 * Supplies the panel state used to set visibility when animators cannot be built; it is
	 * checked for null before use.
	 */
	private ISlidingPlayerController mSlidingPlayerController;

	/**
	 * Cached track length in milliseconds, used as the divisor when mapping positions to the
	 * 50000-unit seek bar scale; it is only used when greater than zero.
	 */
	private long mDuration;
	/**
	 * These flags are static, so every instance shares them and they outlive any single view while
	 * the process runs; onLayout reads them to decide which panels to close.
	 */
	/**
	 * Static flag shared by all instances; the now-playing list button reads it to decide whether a
	 * tap in the expanded panel hides the list or shows it.
	 */
	/**
	 * Static, so the now-playing-list state is shared by every instance; it picks the toolbar
	 * title and list visibility in updateTrackInfo.
	 */
	/**
	 * Static flag read when lyrics are hidden, or on a flick, to choose between the now-playing
	 * title and an empty toolbar title.
	 */
	/**
	 * Static mode flag shared across instances; true makes the menu builder produce the
	 * list-editing menu instead of the normal player menu.
	 */
	/**
	 * True while the now-playing list is shown; onBackPressed uses it to close the list instead of
	 * collapsing the panel, and the hide path uses it to rebuild the slide animators that the show
	 * path cleared.
	 */
	private static boolean sIsNowplayingListEnabled = false;
	/**
	 * showMiniPlayer closes an open list unless this flag asks for it to stay open.
	 */
	/**
	 * When the album art area is hidden, a request to show the list opens EditablePlaylistActivity
	 * instead, but only while this flag is set.
	 */
	private static boolean sNowplayingListShouldBeEnabled = false;
	/**
	 * Static, so every instance of this layout shares one lyrics visibility; it starts hidden, and
	 * the album-art scroller only requests lyrics for a newly chosen track while this is VISIBLE.
	 */
	/**
	 * Static, so it is shared by every instance and outlives a single view. It is written only by
	 * setLyricsVisibility, and onFlicking reads it to decide whether to reload lyrics and put the
	 * title in the toolbar.
	 */
	/**
	 * Static, so the lyrics visibility choice is shared by every instance of this layout in the
	 * process and survives recreation of the view.
	 */
	/**
	 * Static, so every instance shares it; GONE means the lyrics are hidden and the now-playing
	 * list button joins the morph.
	 */
	/**
	 * These static fields are shared by all instances. sLyricsVisibility decides whether the mini
	 * player's list button stays visible during a slide.
	 */
	/**
	 * Static, so every instance of this view shares one lyrics-visibility state; it decides
	 * whether the toolbar icons are tinted white.
	 */
	/**
	 * Static, so it is shared by every instance; when it is VISIBLE in portrait,
	 * refreshPushControlMenu tints the push icon white.
	 */
	/**
	 * Static, so the value is shared by all instances and outlives any single view;
	 * setNowplayingListVisibility hides lyrics first when this reads VISIBLE.
	 */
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
	/**
	 * Each state set turns exactly one custom state on and negates the others, so a drawable state
	 * selector matches only one item per mode; the shuffle and favorite pairs below follow the
	 * same pattern.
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
	
	/** attr = state_favorite on* */
	private static final int[] STATE_FAVORITE_ON = { R.attr.state_favorite_on, -R.attr.state_favorite_off };
	/**
	 * Mirror of the on state: each array sets one favorite attribute and negates the other, so
	 * setImageState always switches the selector between exactly two states.
	 */
	private static final int[] STATE_FAVORITE_OFF = { -R.attr.state_favorite_on, R.attr.state_favorite_off };

	/**
	 * The track most recently chosen by swiping the album art; the seek-bar math and the artist
	 * click read its duration and artist id.
	 */
	/**
	 * Track shown in the player; menu actions read its audio id, title and artist, so it must be
	 * set before the menu can be used.
	 */
	/**
	 * Supplies the title, artist, album and id used by the menu title, media search and share
	 * paths; those methods dereference it without a null check.
	 */
	private TrackInfo mTrackInfo;
	/**
	 * Starts empty so size() works before init; init() and update() replace it with the service's
	 * list, and init() stops early when that list is null.
	 */
	/**
	 * Starts empty rather than null, so the scroller's isEmpty check is always safe; its size is the
	 * modulus that turns item positions into track indexes.
	 */
	/**
	 * The same list object is handed to the cover flow adapter in initRecyclerView, so replacing
	 * it, as onPlaybackChanged does, also requires changeDataSet on the adapter.
	 */
	/**
	 * Starts as an empty list, so the isEmpty check in onFlicking works before any queue callback
	 * arrives. onQueueChanged and onError replace it as a whole.
	 */
	/**
	 * Starts empty, so a new-playlist result for code 803 with no tracks builds an empty id array.
	 */
	private List<TrackInfo> mTrackList = new ArrayList<TrackInfo>();
	private int mAudioEffectMode;
	/**
	 * Handler that the seek-bar methods post to and clear, using the message codes 1 and 1000.
	 */
	/**
	 * Message target whose pending message 1000 is removed when a drag starts, so a queued refresh
	 * cannot land mid-drag.
	 */
	private PlaybackSeekBarUpdater mPlaybackSeekBarUpdater = new PlaybackSeekBarUpdater();
	/**
	 * Built in createSlidingPlayerAnimators and replaced on each successful rebuild.
	 */
	private TransitionSet mTransitionSet;
	/**
	 * Read from the service in init(). Value 901 registers the smart share listener, 903 attaches
	 * the cloud hub file listener, and 901 to 903 are copied into the edit intent; the dismiss
	 * listener sets it to 900 after stopping playback.
	 */
	/**
	 * Compared against 900, 901, 902 and 903 to choose how artwork is loaded and whether a
	 * connecting dialog is used.
	 */
	/**
	 * Reloaded from the service on every queue change and compared with 901 and 900 in
	 * onQueueChanged.
	 */
	/**
	 * Compared against 900 to decide whether the favorite button, the pitch and speed labels and
	 * the pitch-or-speed check apply; any other value hides or disables them.
	 */
	/**
	 * Play type code that decides which items are built and how details and downloads are handled;
	 * the values 900, 901, 902 and 903 are checked.
	 */
	/**
	 * Source of the current playback, compared against 900, 901, 902 and 903 to pick which helper
	 * handles each menu action; any other value falls through to the MusicUtils branches.
	 */
	
	/**
	 * Compared against 900 in several places: getFavoriteValue queries the store only when it
	 * equals 900, and the dismiss listener returns early once it is 900.
	 */
	/**
	 * 900 takes the local playlist path and 902/903 the cloud paths in onActivityResult.
	 * OnDismissListener sets it to 900 after stopping playback, which makes later dismiss
	 * callbacks return early.
	 */
	/**
	 * Read and written only by the dismiss listener in this code, where the value 900 marks that
	 * the teardown is done or not needed.
	 */
	private int mPlayType;
	/**
	 * Set from the picked contact's URI before the ringtone copy starts, so it is available after
	 * the asynchronous copy finishes.
	 */
	/**
	 * Contact that onCopyCompleted assigns the ringtone to.
	 */
	private long mSelectedContactId;
	/**
	 * Holds the renderer card id from the last renderer result; the value "local" means push
	 * control is stopped.
	 */
	/**
	 * Card id that the listener matches incoming responses against; responses for any other id, or
	 * a null id, are ignored.
	 */
	private String mCardId;
	/**
	 * Created in init() from the service position and list size; update() calls changeDataSet on
	 * it, so update() needs init() to have run.
	 */
	/**
	 * Maps album-art scroller item positions to track positions; the scroller compares its current
	 * track position with the item that came to rest.
	 */
	/**
	 * Keeps both an adapter item position and a track position; the cover flow scrolls by the
	 * first while track data is read by the second.
	 */
	/**
	 * Holds the index the cover flow shows. It is set from the service's position and size, and
	 * onFlicking moves it before the service is told.
	 */
	private TrackPositionManager mTrackPositionManager;
	/**
	 * True from the moment a seek-bar touch drag starts until its stop handler has issued the seek.
	 */
	/**
	 * While true, updateSeekBar leaves progress alone and updatePlaybackPosition only accepts
	 * touch-driven positions, so service ticks cannot fight the user's drag.
	 */
	private boolean mIsSeekBarTrackingTouch;
	/**
	 * Created lazily by the delete item for play type 903; the download item uses it directly
	 * without creating it.
	 */
	private CloudHubManager mCloudHubManager;
	/**
	 * Starts null and must be set before onContextItemSelected runs, because that method reads the
	 * audio id from it before its switch.
	 */
	/**
	 * Supplies the audio id when a contact result arrives for request codes 66 and 70.
	 */
	private TrackInfo mSelectedTrackInfo;
	private OnFileListener mOnFileListener = new OnFileListener();

	
	/**
	 * Non-null while the add-to-playlist dialog is up; showPlaylistDialog refuses to open a second
	 * one, and the dialog's dismiss listener clears it.
	 */
	private AlertDialog mPlaylistDialog;

	/**
	 * Created lazily by sendVolumeKeyEvent and set back to null by its own dismiss listener, so a
	 * dismissed dialog is rebuilt on the next volume key.
	 */
	private VolumeDialog mVolumeDialog;
	/**
	 * Holds the trim dialog created by the ringtone actions, so it stays referenced after
	 * showTrimDialog returns.
	 */
	private TrimDialogManager mTrimDialogManager;
	private TopButtonController mTopButtonController;

	private OnDismissListener mOnDismissListener = new OnDismissListener();
	
	/**
	 * Holds the last dialog opened from the track menu or the search-for menu; each new show
	 * overwrites it without dismissing the earlier one.
	 */
	private AlertDialog mCurrentDialog;
	/**
	 * Built once by showConnectingDialog and reused afterwards; dismissConnectingDialog only hides
	 * it.
	 */
	private ProgressDialog mConnectingDialog;

	/**
	 * The full-player containers are made visible or hidden to match the panel state;
	 * mNowplayingListRootLayout being VISIBLE stops animator creation entirely.
	 */
	private PlayerRootContainerLayout mFullPlayerRootView;
	/**
	 * Full player toolbar whose popup menus are dismissed after the search item launches its
	 * screen.
	 */
	private Toolbar mFullPlayerToolbar;
	private View mFullPlayerToolbarContainer;
	private ImageView mFullPlayerAlbumDummy;
	/**
	 * Created only by startSeekBarUpdate while playing, and set back to null by stopSeekBarUpdate
	 * and terminateSeekBarUpdate. A non-null value therefore means a periodic timer is live.
	 */
	/**
	 * Replaced with a new instance in shortTermRefreshNow while the user drags the seek bar, after
	 * the old timer is cancelled.
	 */
	private PeriodicUpdater mPeriodicUpdater;
	/**
	 * Wall-clock time of the last extrapolated progress step; shortTermRefreshNow compares against
	 * it to decide whether to interpolate or just resynchronise.
	 */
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

	/**
	 * Mini-player views act as the start points of the sliding morph; their images are cleared
	 * once the animators exist.
	 */
	private ImageButton mMiniPlayerPauseButton;
	private RepeatingImageButton mMiniPlayerPrevButton;
	private RepeatingImageButton mMiniPlayerNextButton;
	private View mMiniPlayerContentView;

	private ImageButton mMiniPlayerNowPlayingListButton;

	/**
	 * Ghosts of the full-player targets, looked up right after each group of animators is built;
	 * they may be null if no ghost exists for that view.
	 */
	/**
	 * Made visible only while a slide blends the album art. It is hidden at both end states and
	 * whenever lyrics or the now-playing list are shown.
	 */
	private GhostView mAlbumGhostView;
	private GhostView mPrevBtnGhostView;
	private GhostView mPauseBtnGhostView;
	private GhostView mNextBtnGhostView;
	private GhostView mNowPlayingListBtnGhostView;

	private ImageView mFullPlayerVisualizerButton;

	private FrameLayout mLandscapeAlbumartLayout;
	/**
	 * Its measured height is used as the card width in calculateAlbumArtScrollOffset, so it must
	 * be laid out before that method is called.
	 */
	private RecyclerView mAlbumArtRecyclerView;
	private LinearLayoutManager mLinearLayoutManager;
	private CoverFlowAdapter mCoverFlowAdapter;
	/**
	 * The dummy is the album art's end target in the full player; the frame layout's X scale is
	 * animated opposite to the dummy.
	 */
	private FrameLayout mCoverFlowFrameLayout;
	/**
	 * Faded in and out by the lyrics animator pair; it is GONE whenever the lyrics are hidden.
	 */
	private LyricsRootLayout mLyricsRootLayout;
	private boolean mIsPlayingAlbumArt;
	/**
	 * Remembers an album image that updateTrackInfo hid during a drag, so the next call can make
	 * it visible again before hiding another.
	 */
	/**
	 * The list's album art view that startDragging hid. Each show method makes it visible again
	 * and nulls this field, so at most one view is hidden at a time.
	 */
	private ImageView mTemporaryInvisibleImageViewForAnimation;

	private View mNowplayingListRootLayout;
	private PlaybackListLayout mNowplayingListSection;
	private RecyclerView mNowPlayingListRecyclerView;
	private EditablePlaylistListAdapter mNowplayingListAdapter;
	private AlbumartLoader mNowplayingListAlbumartLoader;
	private ItemTouchHelper mNowplayingListItemTouchHelper;
	/**
	 * Layout manager of the now-playing list, read only to pass the first fully visible row to the
	 * playlist editor.
	 */
	private EditableLinearLayoutManager mNowplayingListLayoutManager;

	/**
	 * Non-null only while the spinner is shown; clearPushControlAnimation sets it back to null so
	 * the next start looks the view up again.
	 */
	private ProgressBar mPushControlProgressBar;

	private boolean mIsDragging;
	/**
	 * Set by onPlaybackChanged when the reason is 4; while true, updateTrackInfo leaves the
	 * duration alone.
	 */
	/**
	 * When true, updateSeekBar and shortTermRefreshNow keep the cached mDuration instead of
	 * reloading it from the track or the service.
	 */
	private boolean mIsChangedFromMove;

	/**
	 * Drawable state sets for the full-player pause button. A negative attribute means that state
	 * must be absent, so STATE_PLAY sets state_play and clears state_pause, and STATE_PAUSE does
	 * the reverse. updatePauseButton applies STATE_PAUSE while playing.
	 */
	private static final int[] STATE_PLAY = { R.attr.state_play, -R.attr.state_pause };
	private static final int[] STATE_PAUSE = { -R.attr.state_play, R.attr.state_pause };

	private static final int NOWPLAIYNG_LIST_ANIMATION_START_DELAY = 50;
	private static final int NOWPLAYING_LIST_HIDE_ANIMATION_DURATION = 300;

	private AnimatorSet mScaleUpAnimSet;
	private AnimatorSet mScaleDownAnimSet;
	private AnimatorSet mDummyAlbumViewScaleAnimator;
	private AnimatorSet mLandscapeSlidingBGAnimator;
	private ObjectAnimator mAlbumRecyclerViewScaleXAnimator;
	/**
	 * Made by createTranslationAnimatorsForLyrics: the down set shows the lyrics, the up set hides
	 * them.
	 */
	private AnimatorSet mTranslateUpAnimSetForLyrics;
	private AnimatorSet mTranslateDownAnimSetForLyrics;
	private AnimatorSet mTranslateUpAnimSetForNowplayingList;
	private AnimatorSet mTranslateDownAnimSetForNowplayingList;

	/**
	 * Filled elsewhere while the panel slides; a non-empty list is what makes updateTrackInfo hide
	 * the current album image during a drag.
	 */
	/**
	 * hasSlidingPlayerAnimation reports true while either list holds any animator.
	 */
	/**
	 * Each transition in the set yields one animator per view pair, so the album list holds 2
	 * entries and the button list holds 8 when the now-playing list button is included (4 buttons
	 * × 2) or 6 when it is not.
	 */
	/**
	 * Empty lists mean setFraction and the show methods skip album or button blending. A size
	 * above one also changes the alpha curves in the helpers below.
	 */
	private ArrayList<Animator> mSlidingPlayerAlbumAnimators = new ArrayList<Animator>();
	private ArrayList<Animator> mSlidingPlayerButtonAnimators = new ArrayList<Animator>();

	private static final float ALBUM_ART_SCALE_RATE = 1.25f;

	/**
	 * Holds the height from the last changed layout with a valid display; 0 means no height has
	 * been recorded yet, so the first layout never refreshes the sliding animators.
	 */
	private int mHeight;

	/**
	 * Together with mSystemBarShownState this gates animator creation: it needs immersive mode off
	 * and a non-zero bar state.
	 */
	private boolean mIsInImmersiveMode = false;

	/**
	 * Refreshed from WindowManagerHelper on every changed layout that has a valid display id.
	 */
	/**
	 * 0 is treated as not yet known; the fallback branch of createSlidingPlayerAnimators fetches
	 * the real value from WindowManagerHelper.
	 */
	private int mSystemBarShownState = 0;

	/**
	 * Non-null only between startFindPushControlDevices and stopFindPushControlDevices, so it also
	 * serves as the already-registered flag.
	 */
	private LeccpManager mLeccpManager = null;
	/**
	 * Passed as-is to LeccpManager.getCards; a non-empty result decides whether the push item
	 * appears on the toolbar.
	 */
	private final int SERVICE_TYPE[] = { 0x08, 0x0a };

	
	/**
	 * Unregistered in onDetachedFromWindow so SmartShareUtils no longer keeps a listener tied to
	 * this view.
	 */
	private SmartShareUtils.ISmartShareProviderIF mISmartShareProviderIF = new IPlayerSmartShareProviderIF();
	/**
	 * A field initializer, so the listener exists from construction, before either discovery
	 * method can run.
	 */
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

	/**
	 * Position where the current hold of a seek key began. A cross-track jump shifts it by a track
	 * duration so later offsets stay measured from the same point.
	 */
	private long mStartSeekPos = 0L;
	/**
	 * The seek offset at which the last real seek was sent, used to limit seeks to one per 250 ms
	 * of offset.
	 */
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
		if (mTrackList == null) {
			ELog.w("mTrackList is null.");
			return;
		}

		int listSize = mTrackList.size();
		int trackPosition = MusicServiceHelper.getTrackPosition();
		mTrackPositionManager.changeDataSet(trackPosition, listSize);

		updateTrackInfo(false);
	}

	public void init() {
		ELog.i();
		mPlayType = MusicServiceHelper.getPlayType();
		// Must come before any step that uses view fields, for example initRecyclerView() and
		// mLyricsRootLayout.post below.
		initResource();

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
	
	/**
	 * Ends the activity when playback is still preparing but not yet playing. It stops the service
	 * and clears its queue first, then marks mPlayType as 900 so that later dismissals do nothing.
	 */
	/**
	 * Attached to the connecting dialog. It ends the session when the dialog closes while playback
	 * is still preparing and has not started.
	 */
	/**
	 * When a dialog closes while the service is still preparing and not yet playing, playback is
	 * abandoned: the service stops, the queue is cleared and the hosting activity finishes.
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

/*
 * Builds the music player panel that slides between a compact mini player and a full player, and
 * wires every control in it to the playback service through MusicServiceHelper. initResource looks
 * up the inflated child views, so it must run after the layout's children exist. It then attaches
 * listeners that send commands such as play, seek, shuffle and repeat, and refreshes the matching
 * views right away. The swipeable album-art scroller, the title and artist switchers and the
 * now-playing list share mTrackList, mTrackInfo and mTrackPositionManager. Both players share one
 * set of click listeners, so they always act alike.
 */
/**
 * Passes itself to its children as several callbacks: the full-player toolbar's menu listener, the
 * lyrics layout's album-art listener, the now-playing adapter's drag-start listener and the host
 * of the top-button controller.
 */

  /**
   * Must run once, after inflation, before any listener here can fire, since every listener uses
   * the fields assigned in this method. Along with setting up the views, it reads the current
   * track list, original position, play state and modes from the service.
   */
  public void initResource() {
    ELog.i();

    mPlayerTopRootLayout = (RelativeLayout) findViewById(R.id.player_screen_top_root_layout);

    // albumArt layout
    mLandscapeAlbumartLayout = (FrameLayout) findViewById(R.id.landscape_player_albumart_layout);

    mCoverFlowFrameLayout = (FrameLayout) findViewById(R.id.cover_flow_frame_layout);
    mAlbumArtRecyclerView = (RecyclerView) findViewById(R.id.albumart_scroller);
    mAlbumArtRecyclerView.setHasFixedSize(true);
    mAlbumArtRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      // Stays true while the scroller is at rest; a drag or settle clears it, so only a scroll
      // that moved the scroller is treated as a track change when the state returns to idle.
      boolean mAutoSet = true;

      @Override public void onScrollStateChanged(RecyclerView recyclerview, int state) {
        super.onScrollStateChanged(recyclerview, state);

        // Runs only on the idle state that follows a drag or settle. The early returns below for
        // an empty list or a negative index leave mAutoSet false, so the next idle state checks
        // again.
        if (!mAutoSet && state == RecyclerView.SCROLL_STATE_IDLE) {
          int trackPosition = mTrackPositionManager.getTrackPosition();
          int itemPosition = mLinearLayoutManager.findFirstCompletelyVisibleItemPosition();

          if (mTrackList.isEmpty()) {
            ELog.w("mTrackList is empty.");
            return;
          }

          // The modulus maps the item index onto the list: with 5 tracks, item 12 gives track 2.
          // With more than one track, NO_POSITION (-1) gives -1, which the next check rejects.
          int newTrackPosition = itemPosition % mTrackList.size();
          if (newTrackPosition < 0) {
            ELog.w("Invalid trackPosition : " + newTrackPosition);
            return;
          }

          // Landing back on the track already playing just re-arms the flag and changes nothing.
          // With a single track, every item is the same track, so that case falls through and
          // restarts the track instead.
          if (trackPosition - newTrackPosition == 0 && mTrackList.size() != 1) {
            mAutoSet = true;
            return;
          }

          // Updates the position manager and both sets of title and artist text before the service
          // is told to change track, so the display shows the new track at once.
          mTrackPositionManager.moveItemPosition(itemPosition);
          mTrackInfo = mTrackList.get(newTrackPosition);
          String title = mTrackInfo.getTitle();
          String artist = mTrackInfo.getArtist();

          // A blank artist, or the MediaStore unknown marker, is shown as the localized
          // unknown-artist string.
          if (TextUtils.isEmpty(artist) || MediaStore.UNKNOWN_STRING.equals(artist)) {
            artist = getContext().getString(R.string.unknown_artist_name);
          }

          ELog.d("title = " + title);
          ELog.d("artist = " + artist);

          mFullPlayerTitleTextSwitcher.setText(title);
          mFullPlayerTitleTextSwitcher.setSelected(true);
          mFullPlayerArtistTextSwitcher.setText(artist);

          mMiniPlayerTitle.setText(title);
          mMiniPlayerTitle.setSelected(true);
          mMiniPlayerArtist.setText(artist);

          boolean isLyricsVisible = (sLyricsVisibility == View.VISIBLE);
          ELog.d("isLyricsVisible = " + isLyricsVisible);

          if (isLyricsVisible) {
            mLyricsRootLayout.requestLyricsTask(mTrackInfo);
          }

          // A single track can't change track, so swiping restarts it: it seeks to 0 and refreshes
          // the position text and seek bar at once. With more tracks, the service moves to the new
          // index, and the second argument is true whenever shuffle mode is not 0.
          if (mTrackList.size() == 1) {
            MusicServiceHelper.seek(0L);
            updatePlaybackPosition(0L, false);
            updateSeekBar();
          } else {
            MusicServiceHelper.moveTrackPosition(newTrackPosition,
                MusicServiceHelper.getShuffleMode() != 0, false);
          }

          mAutoSet = true;
        }

        // Dragging or settling marks the scroll as user movement; the idle branch above consumes
        // it.
        if (RecyclerView.SCROLL_STATE_DRAGGING == state
            || RecyclerView.SCROLL_STATE_SETTLING == state) {
          mAutoSet = false;
        }
      }
    });

    // title layout
    mPlayerTitleLayout = (RelativeLayout) findViewById(R.id.player_screen_title_and_artist_area_layout);
    mFullPlayerTitleTextSwitcher = (MusicTextSwitcher) findViewById(R.id.full_player_title_text_switcher);
    mFullPlayerArtistTextSwitcher = (MusicTextSwitcher) findViewById(R.id.full_player_artist_text_switcher);
    mFullPlayerArtistTextSwitcher.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // Opens artist details only when a track is known and mPlayType is 900; otherwise the tap
        // does nothing.
        if (mTrackInfo != null && mPlayType == 900) {
          ELog.d("artist Id = " + mTrackInfo.getArtistId());
          Intent intent = new Intent(Intent.ACTION_PICK);
          intent.setDataAndType(Uri.EMPTY, "vnd.android.cursor.dir/track");
          intent.setClass(getContext(), ArtistDetailActivity.class);
          // The artist id is passed as a string extra under the MediaStore artist key, for example
          // id 42 becomes "42".
          intent.putExtra(MediaStore.Audio.Artists.ARTIST,
              Long.valueOf(mTrackInfo.getArtistId()).toString());
          getContext().startActivity(intent);

          // When this player sits inside an ArtistDetailActivity, that activity is finished after
          // the new one starts, so repeated taps don't stack artist screens.
          if ((Activity) getContext() instanceof ArtistDetailActivity) {
            ELog.d("prevent activity accumulation");
            ((Activity) getContext()).finish();
          }
        }
      }
    });

    // pitch/speed layout
    mPitchSppedLayout = (LinearLayout) findViewById(R.id.pitch_speed_area);
    mPitchLevelText = (TextView) findViewById(R.id.pitch_level);
    mSpeedLevelText = (TextView) findViewById(R.id.speed_level);

    // controller layout
    mPlaybackSeekBar = (MediaPlaybackSeekbar) findViewById(R.id.progress);
    // The seek bar works in a fixed range of 0 to 50000 (set with setMax below), not in
    // milliseconds, so both handlers scale progress by the track duration.
    mPlaybackSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress changes set by code are ignored; only user drags update the position text, and
        // the real seek waits for onStopTrackingTouch.
        if (!fromUser) {
          return;
        }

        long duration = mTrackInfo.getDuration();
        // A track duration of 0 or less falls back to the duration reported by the service.
        if (duration <= 0) {
          duration = MusicServiceHelper.getDuration();
        }

        // Progress 25000 on a 200000 duration gives 200000 * 25000 / 50000 = 100000. The
        // multiplication is done in long before dividing, which keeps precision.
        long position = duration * progress / 50000;
        updatePlaybackPosition(position, fromUser);
      }

      @Override public void onStartTrackingTouch(SeekBar seekBar) {
        mIsSeekBarTrackingTouch = true;
      }

      @Override public void onStopTrackingTouch(SeekBar seekbar) {
        long duration = mTrackInfo.getDuration();
        if (duration <= 0) {
          duration = MusicServiceHelper.getDuration();
        }

        long playbackPosition = duration * seekbar.getProgress() / 50000;
        ELog.d("playbackPosition = " + playbackPosition);
        // The service is asked to seek once, when the finger lifts, using the final progress.
        MusicServiceHelper.seek(playbackPosition);

        AccessibilityManager am = (AccessibilityManager) getContext()
            .getSystemService(Context.ACCESSIBILITY_SERVICE);

        // For screen readers, the position text, such as "3:05", is split at the colon and spoken
        // as minutes and seconds with localized unit words.
        if (am.isEnabled()) {
          String descriptionTimeString = mPlaybackPositionTextView.getText().toString();
          String[] string = descriptionTimeString.split(":");

          descriptionTimeString =
              String.format(string[0]
                  + getContext().getString(R.string.sp_minutes_NORMAL) + string[1]
                  + getContext().getString(R.string.sp_seconds_NORMAL));

          mPlaybackSeekBar.announceForAccessibility(descriptionTimeString);
        }
        mIsSeekBarTrackingTouch = false;
      }
    });

    mPlaybackSeekBar.setMax(50000);
    mDurationTextView = (TextView) findViewById(R.id.totaltime);
    mPlaybackPositionTextView = (TextView) findViewById(R.id.currenttime);

    // previous button
    mFullPlayerPrevButton = (RepeatingImageButton) findViewById(R.id.full_player_prev);
    mFullPlayerPrevButton.setContentDescription(
        getResources().getString(R.string.talkback_move_to_prev_song));

    OnClickListener prevClickListener = new OnClickListener() {
      @Override public void onClick(View view) {
        ELog.i("prev click");
        // Below 3000 in playback position, the button goes to the previous track; later in the
        // track it restarts the current one and refreshes the position and seek bar without
        // waiting for the service.
        if (MusicServiceHelper.getPlaybackPosition() < 3000) {
          MusicServiceHelper.prev();
        } else {
          MusicServiceHelper.seek(0L);
          updatePlaybackPosition(0L, false);
          updateSeekBar();
        }
      }
    };

    mFullPlayerPrevButton.setOnClickListener(prevClickListener);
    // Holding the button repeats mRewindListener at an interval of 260; holding next does the same
    // with mFastForwardListener.
    mFullPlayerPrevButton.setRepeatListener(mRewindListener, 260L);

    // pause/play button
    mFullPlayerPauseButton = (ImageButton) findViewById(R.id.full_player_play);
    mFullPlayerPauseButton.requestFocus();

    OnClickListener playPauseClickListener = new OnClickListener() {
      @Override public void onClick(View view) {
        ELog.i("play/pause click");
        // Reads the play state before acting, so one button toggles: pausing stops seek-bar
        // updates and playing starts them again.
        boolean isPlaying = MusicServiceHelper.isPlaying();
        ELog.d("isPlaying = " + isPlaying);
        if (isPlaying) {
          MusicServiceHelper.pause();
          stopSeekBarUpdate();
        } else {
          MusicServiceHelper.play();
          startSeekBarUpdate();
        }
      }
    };

    mFullPlayerPauseButton.setOnClickListener(playPauseClickListener);

    // next button
    mFullPlayerNextButton = (RepeatingImageButton) findViewById(R.id.full_player_next);
    mFullPlayerNextButton.setContentDescription(
        getResources().getString(R.string.talkback_move_to_next_song));

    OnClickListener nextClickListener = new OnClickListener() {
      @Override public void onClick(View view) {
        ELog.i("next click");
        MusicServiceHelper.next();
      }
    };

    mFullPlayerNextButton.setOnClickListener(nextClickListener);
    mFullPlayerNextButton.setRepeatListener(mFastForwardListener, 260L);

    mShuffleButton = (ImageView) findViewById(R.id.shuffle_button);
    mShuffleButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        int shuffleMode = MusicServiceHelper.getShuffleMode();
        ELog.d("shuffleMode = " + shuffleMode);

        // Shuffle mode 0 turns on as mode 1; mode 1 or 2 turns off to 0; any other value only
        // logs, then the button is still redrawn.
        if (shuffleMode == 0) {
          MusicServiceHelper.setShuffleMode(1);

          MusicUtils.sendTalkBackEvent(getContext(),
              getResources().getText(R.string.sp_talkback_shuffle_on_NORMAL).toString());

          LDBUtils.sendLog(getContext(), "Music_ShuffleButton", "On");
        } else if (shuffleMode == 1 || shuffleMode == 2) {
          MusicServiceHelper.setShuffleMode(0);

          MusicUtils.sendTalkBackEvent(getContext(),
              getResources().getText(R.string.sp_talkback_shuffle_off_NORMAL).toString());

          LDBUtils.sendLog(getContext(), "Music_ShuffleButton", "Off");
        } else {
          ELog.w("Invalid shuffleMode : " + shuffleMode);
        }

        updateShuffleButton();
      }
    });

    mRepeatButton = (ImageView) findViewById(R.id.repeat_button);
    mRepeatButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        int repeatMode = MusicServiceHelper.getRepeatMode();
        ELog.i("repeatMode = " + repeatMode);

        // Repeat cycles 0 to 2 to 1 and back to 0; any value other than 0 or 2 resets to 0, so an
        // unexpected mode leaves the cycle in a known state.
        if (repeatMode == 0) {
          MusicServiceHelper.setRepeatMode(2);

          MusicUtils.sendTalkBackEvent(getContext(),
              getResources().getText(R.string.sp_talkback_repeat_all_NORMAL).toString());

          LDBUtils.sendLog(getContext(), "Music_RepeatButton", "All");
        } else if (repeatMode == 2) {
          MusicServiceHelper.setRepeatMode(1);

          MusicUtils.sendTalkBackEvent(getContext(),
              getResources().getText(R.string.sp_talkback_repeat_one_NORMAL).toString());

          LDBUtils.sendLog(getContext(), "Music_RepeatButton", "One");
        } else {
          MusicServiceHelper.setRepeatMode(0);

          MusicUtils.sendTalkBackEvent(getContext(),
              getResources().getText(R.string.sp_talkback_repeat_off_NORMAL).toString());

          LDBUtils.sendLog(getContext(), "Music_RepeatButton", "Off");
        }
        updateRepeatButton();
      }
    });

    mVolumeButton = (ImageView) findViewById(R.id.volumebutton);
    mVolumeButton.setContentDescription(getResources().getString(R.string.title_volume));
    mVolumeButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        boolean isPushControlActive = MusicServiceHelper.isPushControlActive();
        ELog.d("isPushControlActive = " + isPushControlActive);

        // When push control is active, a custom volume dialog is used. Otherwise ADJUST_SAME with
        // FLAG_SHOW_UI shows the system volume panel for music without changing the level.
        if (isPushControlActive) {
          createVolumeDialog(true);
        } else {
          AudioManager manager =
              (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
          if (manager != null) {
            manager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
          }
        }
        LDBUtils.sendLog(getContext(), "Music_VolumeButton");
      }
    });

    mFavoriteButton = (ImageView) findViewById(R.id.favorite_button);
    mFavoriteButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        ELog.i();
        // After setFavorite, the state is read back with getFavorite, so the spoken on or off
        // message matches the service, not a guess.
        MusicServiceHelper.setFavorite();

        if (MusicServiceHelper.getFavorite()) {
          MusicUtils.sendTalkBackEvent(getContext(),
              getResources().getText(R.string.sp_favorite_on_NORMAL).toString());
        } else {
          MusicUtils.sendTalkBackEvent(getContext(),
              getResources().getText(R.string.sp_favorite_off_NORMAL).toString());
        }
        updateFavoriteButton();
      }
    });

    // Lyrics Layout
    mLyricsRootLayout = (LyricsRootLayout) findViewById(R.id.lyrics_root_layout);
    mLyricsRootLayout.setOnPlayerAlbumArtListener(this);

    // visualizer
    mFullPlayerVisualizerButton = (ImageView) findViewById(R.id.visualizer_button);
    mFullPlayerVisualizerButton.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View view) {
        ELog.d();
        // The visualizer opens only when PhonecertHelper.isBoomboxShowMode() is true. A non-null
        // message from the availability check means it can't open now, and that message is shown
        // as a toast.
        if (!PhonecertHelper.isBoomboxShowMode()) {
          ELog.d("It is not Phonecert Mode.");
          return;
        }

        String message = PhonecertHelper.checkAndReturnMessageIfUnAvailable(getContext(), 2);
        if (message != null) {
          MusicUtils.showToast(getContext(), message);
          return;
        }

        Intent intent = new Intent(getContext(), VisualizerActivity.class);

        // In portrait, the button is a shared element named "transition_visualizer" for the scene
        // transition. In landscape, the activity starts plainly with the "noTransition" extra set
        // to true.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
          Pair<View, String> pair = new Pair<>(mFullPlayerVisualizerButton,
              "transition_visualizer");

          ActivityOptions transitionActivityOptions =
              ActivityOptions.makeSceneTransitionAnimation((Activity) getContext(), pair);

          getContext().startActivity(intent, transitionActivityOptions.toBundle());
        } else {
          intent.putExtra("noTransition", true);
          getContext().startActivity(intent);
        }

        LDBUtils.sendLog(getContext(), "Music_PlayerVisualEffect");
      }
    });

    mMiniPlayerRootView = findViewById(R.id.mini_player);

    mMiniPlayerBGView = findViewById(R.id.mini_player_bg);
    mMiniPlayerContentView = findViewById(R.id.mini_player_content);

    mFullPlayerRootView = (PlayerRootContainerLayout) findViewById(R.id.full_player);

    mFullPlayerToolbarContainer = findViewById(R.id.full_player_toolbar_container);
    mFullPlayerToolbar = (Toolbar) findViewById(R.id.full_player_toolbar);
    mFullPlayerToolbar.setOnMenuItemClickListener(this);

    Drawable drawable = getContext().getDrawable(R.drawable.ic_t_arrow_down);
    // mutate() gives this drawable its own state, so tinting it with the theme menu colour doesn't
    // tint other uses of the same arrow resource.
    drawable.mutate().setColorFilter(
        ThemeUtils.getMenuIconColor((Activity) getContext()), PorterDuff.Mode.SRC_ATOP);
    mFullPlayerToolbar.setNavigationIcon(drawable);
    mFullPlayerToolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        ELog.d("navigation icon click");
        onBackPressed();
      }
    });
    mFullPlayerToolbar.setNavigationContentDescription(R.string.close_now_playing_screen);

    mFullPlayerBottomLayout = findViewById(R.id.player_bottom_layout);
    mFullPlayerControllerLayout = findViewById(R.id.controller_area);
    mFullPlayerSeekBarLayout = findViewById(R.id.player_seekbar_layout);

    mNowplayingListSection = (PlaybackListLayout) findViewById(R.id.nowplaying_list_section);
    mNowplayingListRootLayout = findViewById(R.id.nowplaying_list_root_layout);
    mNowPlayingListRecyclerView = (RecyclerView) findViewById(R.id.nowplaying_list);
    mNowPlayingListRecyclerView.addItemDecoration(new EmptyDecoration(getContext()));
    mNowPlayingListRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
      }

      @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // When no row is fully visible but the list is scrolled to the very top, position 0 is
        // used, so the top button is told the list is at the start.
        int firstVisibleItemPosition = mNowplayingListLayoutManager.findFirstCompletelyVisibleItemPosition();
        if (firstVisibleItemPosition == RecyclerView.NO_POSITION
            && mNowPlayingListRecyclerView.computeVerticalScrollOffset() == 0) {
          firstVisibleItemPosition = 0;
        }
        showTopButton(firstVisibleItemPosition, recyclerView.getChildCount());
      }
    });

    mNowplayingListAlbumartLoader = new AlbumartLoader(getContext(),
        AlbumartUtils.getDefaultArtworkForList(getContext()));
    mNowplayingListAlbumartLoader.addDefaultAlbumartCache();
    mNowplayingListAlbumartLoader.setLoadingImage(
        AlbumartUtils.getDefaultArtworkForList(getContext()).getBitmap());
    mNowplayingListAdapter = new EditablePlaylistListAdapter(getContext(),
        mNowplayingListAlbumartLoader,
        mPlayType,
        "nowplaying",
        false, null);
    // The footer must be enabled before the layout manager below is built, because its footer
    // count comes from hasFooter().
    mNowplayingListAdapter.setFooter(true);
    mNowplayingListAdapter.setOnDragStartListener(this);
    mNowplayingListAdapter.setClickListener(mNowplayingListItemClickListener);
    mNowplayingListAdapter.setTrackList(MusicServiceHelper.getOriginalTrackList());
    mNowplayingListAdapter.setLongClickListener(mNowplayingListItemLongClickListener);
    mNowPlayingListRecyclerView.setAdapter(mNowplayingListAdapter);

    // Receives the adapter's header count and a footer count of 1 or 0, matching the rows the
    // adapter adds around the tracks.
    mNowplayingListLayoutManager = new EditableLinearLayoutManager(getContext(),
        mNowplayingListAdapter.getHeaderViewCount(),
        mNowplayingListAdapter.hasFooter() ? 1 : 0);
    mNowPlayingListRecyclerView.setLayoutManager(mNowplayingListLayoutManager);

    // If the remote call fails, the position stays 0 and the list opens at its first track;
    // otherwise it scrolls to the playing track, offset by 1.
    int currentPosition = 0;
    try {
      currentPosition = MusicServiceHelper.getService().getOriginalPosition();
    } catch (RemoteException exception) {
      ELog.w(exception.toString());
    }

    ELog.d("currentPosition = " + currentPosition);
    mNowplayingListLayoutManager.scrollToPositionWithOffset(currentPosition, 1);

    ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mNowplayingListAdapter);
    ((SimpleItemTouchHelperCallback) callback).setLongPressDragEnable(false);
    mNowplayingListItemTouchHelper = new ItemTouchHelper(callback);
    mNowplayingListItemTouchHelper.attachToRecyclerView(mNowPlayingListRecyclerView);

    mFastScroller = (RecyclerFastScroller) findViewById(R.id.nowplaying_list_fastscroller);
    mFastScroller.attachRecyclerView(mNowPlayingListRecyclerView);
    mFastScroller.setNeedToResizeBottomMargin(false);

    mTopButtonController = new TopButtonController(getContext(),
        this, (ViewGroup) mNowplayingListRootLayout);

    mFullPlayerNowPlayingListButton = (ImageButton) findViewById(R.id.full_player_playlist);
    mFullPlayerNowPlayingListButton.setContentDescription(
    getResources().getString(R.string.sp_Now_Playing_list_NORMAL));

    final OnClickListener nowPlayingListClickListener = new OnClickListener() {
      @Override public void onClick(View view) {
        ELog.d("mPlayType = " + mPlayType);

        // With the panel collapsed, the tap expands it and shows the list if the album-art area is
        // visible, and otherwise opens the separate now-playing screen. When not collapsed, it
        // hides the list if shown, or else shows it, or opens that screen.
        SlidingUpPanelLayout.PanelState panelState = mSlidingPlayerController.getPanelState();
        if (panelState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
          if (isAlbumartAreaIsVisible()) {
            setNowplayingListVisibility(true, false);

            // Pending sliding animators are cleared before the panel is expanded.
            clearSlidingPlayerAnimators();
            mSlidingPlayerController.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
          } else {
            gotoNowplayingListActivity();
          }
        } else {
          if (sIsNowplayingListEnabled) {
            setNowplayingListVisibility(false, true);

          } else {
            if (isAlbumartAreaIsVisible()) {
              setNowplayingListVisibility(true, true);
            } else {
              gotoNowplayingListActivity();
            }
          }
        }
      }
    };

    mFullPlayerNowPlayingListButton.setOnClickListener(nowPlayingListClickListener);

    mFullPlayerAlbumDummy = (ImageView) findViewById(R.id.full_player_album_dummy);
    // On display id 4, the dummy album image is hidden but still takes up its space.
    if (MusicUtils.getCurrentDisplayId(getContext()) == 4) {
      mFullPlayerAlbumDummy.setVisibility(View.INVISIBLE);
    }

    mMiniPlayerAlbum = (ImageView) findViewById(R.id.mini_player_album);
    mMiniPlayerGoToPlayer = findViewById(R.id.mini_player_gotoplayer);
    mMiniPlayerTitle = (TextView) findViewById(R.id.mini_player_title);
    mMiniPlayerArtist = (TextView) findViewById(R.id.mini_player_artist);
    mMiniPlayerPrevButton = (RepeatingImageButton) findViewById(R.id.mini_player_prev);

    mMiniPlayerPauseButton = (ImageButton) findViewById(R.id.mini_player_play);
    mMiniPlayerNextButton = (RepeatingImageButton) findViewById(R.id.mini_player_next);

    mMiniPlayerNowPlayingListButton = (ImageButton) findViewById(R.id.mini_player_playlist);

    OnClickListener goToPlayerClickListener = new OnClickListener() {
      @Override public void onClick(View v) {
        // The go-to-player tap does nothing unless the context is an Activity and that activity is
        // resumed.
        Activity activity = (getContext() instanceof Activity) ? (Activity) getContext() : null;
        if (activity == null) {
          ELog.w("can not get activity context");
          return;
        }

        if (!activity.isResumed()) {
          ELog.w("caller activity is not resumed");
          return;
        }

        LDBUtils.sendLog(activity, "Music_NowPlayingBar", "GotoPlayerScreen");

        // Before expanding, the cloud playlist browser gets its refresh flag set, and any
        // IStopScroll activity stops its scrolling; the controller is null-checked only here.
        if (activity instanceof CloudPlaylistBrowserActivity) {
          CloudMusicUtils.isCloudPlaylistCursorRefresh = true;
        }

        if (activity instanceof IStopScroll) {
          ((IStopScroll) activity).stopScroll();
        }

        if (mSlidingPlayerController != null) {
          mSlidingPlayerController.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        }
      }
    };
    mMiniPlayerGoToPlayer.setOnClickListener(goToPlayerClickListener);

    // The mini player reuses the full player's listeners and repeat intervals, so its prev, play
    // and next buttons behave exactly like the full player's.
    mMiniPlayerPrevButton.setOnClickListener(prevClickListener);
    mMiniPlayerPrevButton.setRepeatListener(mRewindListener, 260L);
    mMiniPlayerPauseButton.setOnClickListener(playPauseClickListener);
    mMiniPlayerNextButton.setOnClickListener(nextClickListener);
    mMiniPlayerNextButton.setRepeatListener(mFastForwardListener, 260L);

    mMiniPlayerNowPlayingListButton.setOnClickListener(nowPlayingListClickListener);

    // The play state at setup time sets the album-art scale and the play/pause icon before any
    // service callback arrives.
    boolean isPlaying = MusicServiceHelper.isPlaying();
    ELog.d("isPlaying = " + isPlaying);

    updateAlbumArtScale(isPlaying);
    updatePauseButton(isPlaying);
  }

/*
 * Drives a sliding music player that shows a mini bar and a full-screen player with a horizontal
 * album-art cover flow, and keeps both in step with the playback service. Playback events arrive
 * in onPlaybackChanged, which picks a reason-specific update and usually ends in updateTrackInfo
 * to refresh titles, scroll position, buttons and artwork. The cover flow and the now-playing data
 * share mTrackList and mTrackPositionManager, which maps between the adapter's item position and
 * the service's track position. clearSlidingPlayerAnimators and the ghost-view helpers put views
 * back into a resting state after panel slide animations.
 */
/**
 * Registered as playback, menu, album-art, drag and copy-completed listener, so most entry points
 * are callbacks driven from outside rather than calls made by this class.
 */

    /**
     * Does nothing unless hasSlidingPlayerAnimation() reports pending animation; otherwise it ends
     * every animator and transition and resets scales, icons and the dummy album view to their
     * resting values.
     */
    private void clearSlidingPlayerAnimators() {
        if (!hasSlidingPlayerAnimation()) {
            ELog.d("No sliding player animators");
            return;
        }

        ELog.d("----- START ----- ");

        if (!mSlidingPlayerAlbumAnimators.isEmpty()) {
            for (Animator animator : mSlidingPlayerAlbumAnimators) {
                // end() jumps each animator to its final values rather than leaving the views
                // mid-way.
                animator.end();
            }
            mSlidingPlayerAlbumAnimators.clear();
        }
        if (!mSlidingPlayerButtonAnimators.isEmpty()) {
            for (Animator animator : mSlidingPlayerButtonAnimators) {
                animator.end();
            }
            mSlidingPlayerButtonAnimators.clear();
        }
        if (mTransitionSet != null) {
            // Force the running transitions to end through the hidden Transition API
            try {
                Class<?> transitionClazz = Class.forName("android.transition.Transition");
                Method endMethod;
                Field numInstanceField;
                // The instance count is forced to 1 on the set and on each child before end() is
                // invoked on it.
                numInstanceField = transitionClazz.getDeclaredField("mNumInstances");
                numInstanceField.setAccessible(true);
                numInstanceField.setInt(mTransitionSet, 1);

                endMethod = transitionClazz.getDeclaredMethod("end");
                if (endMethod != null) {
                    endMethod.setAccessible(true);
                    endMethod.invoke(mTransitionSet);
                    ELog.d("invoked Transition end()");
                }

                for (int index = 0; index < mTransitionSet.getTransitionCount(); index++) {
                    Transition transition = mTransitionSet.getTransitionAt(index);
                    if (transition != null) {
                        numInstanceField.setInt(transition, 1);
                        if (endMethod != null) {
                            endMethod.setAccessible(true);
                            endMethod.invoke(transition);
                            ELog.d("invoked Transition end()");
                        }
                    }
                }
            } catch (Exception e) {
                ELog.d(e.toString());
            }
        }

        // Resting scale: portrait while playing gives 1.25, portrait while paused gives 1.0, and
        // landscape always gives 1.0 whatever the playback state.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (MusicServiceHelper.isPlaying()) {
                mCoverFlowFrameLayout.setScaleX(1.25f);
                mCoverFlowFrameLayout.setScaleY(1.25f);
            } else {
                mCoverFlowFrameLayout.setScaleX(1.0f);
                mCoverFlowFrameLayout.setScaleY(1.0f);
            }
        } else {
            mCoverFlowFrameLayout.setScaleX(1.0f);
            mCoverFlowFrameLayout.setScaleY(1.0f);
        }

        // Animations may have swapped the mini-player icons, so each is reloaded and tinted with
        // the bar icon colour.
        mMiniPlayerPrevButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_music_nowplaying_rew, getContext().getTheme()));
        mMiniPlayerPrevButton.setColorFilter(getResources().getColor(R.color.nowplaying_bar_icon_color), PorterDuff.Mode.SRC_ATOP);

        // The pause button shows the pause icon while playing and the play icon otherwise,
        // matching the service state at this moment.
        if (MusicServiceHelper.isPlaying()) {
            mMiniPlayerPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_music_nowplaying_pause, getContext().getTheme()));
        } else {
            mMiniPlayerPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_music_nowplaying_play, getContext().getTheme()));
        }
        mMiniPlayerPauseButton.setColorFilter(getResources().getColor(R.color.nowplaying_bar_icon_color), PorterDuff.Mode.SRC_ATOP);

        mMiniPlayerNextButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_music_nowplaying_ff, getContext().getTheme()));
        mMiniPlayerNextButton.setColorFilter(getResources().getColor(R.color.nowplaying_bar_icon_color), PorterDuff.Mode.SRC_ATOP);

        mMiniPlayerNowPlayingListButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_music_nowplaying_playlist));
        mMiniPlayerNowPlayingListButton.setColorFilter(getResources().getColor(R.color.nowplaying_bar_icon_color), PorterDuff.Mode.SRC_ATOP);

        // When the dummy is missing the method returns early, after the buttons have already been
        // reset.
        if (mFullPlayerAlbumDummy == null) {
            ELog.w("mFullPlayerAlbumDummy is null.");
            return;
        }
        mFullPlayerAlbumDummy.setVisibility(View.INVISIBLE);

        ELog.d("-----  END  ----- ");
    }

    /**
     * Must run after mTrackPositionManager and mTrackList are set, since the adapter takes the
     * list and the first scroll uses the current item position.
     */
    private void initRecyclerView() {
        ELog.i();

        mLinearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mAlbumArtRecyclerView.setLayoutManager(mLinearLayoutManager);

        // The snap helper settles the horizontal list on an item after a fling or drag.
        PlayerSnapHelper snapHelper = new PlayerSnapHelper();
        snapHelper.attachToRecyclerView(mAlbumArtRecyclerView);

        mCoverFlowAdapter = new CoverFlowAdapter(getContext(), mTrackList, mPlayType);
        mCoverFlowAdapter.setOnPlayerAlbumArtListener(this);
        mAlbumArtRecyclerView.setAdapter(mCoverFlowAdapter);

        int position = mTrackPositionManager.getItemPosition();
        mLinearLayoutManager.scrollToPosition(position);
    }

    /**
     * Refreshes everything tied to the current track; a true argument animates the cover flow to
     * the item, a false one jumps there.
     */
    private void updateTrackInfo(boolean isSmoothScroll) {
        ELog.d("isSmoothScroll = " + isSmoothScroll);

        // Any open dialog is dismissed first, so it never stays up over a different track.
        if (mCurrentDialog != null) {
            mCurrentDialog.dismiss();
        }

        if (mTrackList == null) {
            ELog.w("mTrackList is null.");
            return;
        }

        int position = mTrackPositionManager.getItemPosition();
        int trackPosition = mTrackPositionManager.getTrackPosition();
        ELog.d("trackPosition = " + trackPosition);

        // Example: a list of 5 tracks with trackPosition 5 fails the size check and nothing is
        // updated, leaving the previous title and art on screen.
        if (mTrackList.isEmpty() || mTrackList.size() <= trackPosition) {
            ELog.w("mTrackList.size() = " + mTrackList.size());
            ELog.w("trackPosition is wrong.");
            return;
        } else {
            mTrackInfo = mTrackList.get(trackPosition);
            if (mTrackInfo == null) {
                ELog.w("mTrackInfo is null.");
                return;
            }

            ELog.d("mTrackInfo.getAudioId() = " + mTrackInfo.getAudioId());
            ELog.d("mTrackInfo.getTitle() = " + mTrackInfo.getTitle());
        }

        if (isSmoothScroll) {
            mAlbumArtRecyclerView.smoothScrollToPosition(position);
        } else {

            // In multi-window mode or on display id 4 the adapter is rebound and scrolled without
            // an offset; otherwise an offset from calculateAlbumArtScrollOffset is applied.
            boolean isMultiWindow = ((Activity) getContext()).isInMultiWindowMode();
            int displayId = MusicUtils.getCurrentDisplayId(getContext());
            if (isMultiWindow || displayId == 4) {
                mCoverFlowAdapter.notifyDataSetChanged();
                mLinearLayoutManager.scrollToPosition(position);
            } else {
                int scrollOffset = calculateAlbumArtScrollOffset();
                mLinearLayoutManager.scrollToPositionWithOffset(position, scrollOffset);
            }
        }

        // During a drag any image hidden by the previous call is shown again first, so at most one
        // album image is hidden at a time.
        if (mIsDragging) {
            if (mTemporaryInvisibleImageViewForAnimation != null) {
                mTemporaryInvisibleImageViewForAnimation.setVisibility(View.VISIBLE);
                mTemporaryInvisibleImageViewForAnimation = null;
            }

            // The current item's image is hidden only while album animators exist and lyrics are
            // not showing.
            if (mSlidingPlayerAlbumAnimators.size() > 0 && mLyricsRootLayout.getVisibility() != View.VISIBLE) {
                View curView = mLinearLayoutManager.findViewByPosition(position);
                if (curView != null) {
                    ImageView curImageView = (ImageView) curView.findViewById(R.id.player_albumart_image_view);
                    if (curImageView != null) {
                        mTemporaryInvisibleImageViewForAnimation = curImageView;
                        mTemporaryInvisibleImageViewForAnimation.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }

        String title = mTrackInfo.getTitle();
        String artist = mTrackInfo.getArtist();
        // An empty artist or the MediaStore unknown marker is replaced by the localized
        // unknown-artist text.
        if (TextUtils.isEmpty(artist) || MediaStore.UNKNOWN_STRING.equals(artist)) {
            artist = getContext().getString(R.string.unknown_artist_name);
        }
        ELog.d("title = " + title);
        ELog.d("artist = " + artist);

        mFullPlayerTitleTextSwitcher.setText(title);
        // Selecting the title views starts their marquee scrolling; stopMiniPlayerMarquee undoes
        // this for the mini title.
        mFullPlayerTitleTextSwitcher.setSelected(true);
        mFullPlayerArtistTextSwitcher.setText(artist);
        mMiniPlayerTitle.setText(title);
        mMiniPlayerTitle.setSelected(true);
        mMiniPlayerArtist.setText(artist);
        // With lyrics showing, lyrics are requested for the new track and, in portrait, the
        // toolbar carries title and artist; otherwise the toolbar shows only the now-playing title
        // or nothing.
        if (mLyricsRootLayout.getVisibility() == View.VISIBLE) {
            mLyricsRootLayout.requestLyricsTask(mTrackInfo);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                mFullPlayerToolbar.setTitle(mFullPlayerTitleTextSwitcher.getText());
                mFullPlayerToolbar.setSubtitle(mFullPlayerArtistTextSwitcher.getText());
            }
        } else {
            if (sIsNowplayingListEnabled) {
                mFullPlayerToolbar.setTitle(R.string.nowplaying_title);
                mFullPlayerToolbar.setTitleTextColor(getResources().getColor(R.color.music_player_actionbar_title_color_nowplaying_on));
            } else {
                mFullPlayerToolbar.setTitle(null);
            }
            mFullPlayerToolbar.setSubtitle(null);
        }

        // The position is passed with false; the duration is skipped when the change came from
        // reason 4.
        updatePlaybackPosition(MusicServiceHelper.getPlaybackPosition(), false);

        if (!mIsChangedFromMove) {
            updateDuration();
        }

        updateRepeatButton();
        updateShuffleButton();
        updateFavoriteButton();
        updateVisualizerButton();
        updateAudioEffectButton();
        updatePitchSpeedLevelText();
        startSeekBarUpdate();
        updateLyrics(false);
        setNowplayingListVisibility(sIsNowplayingListEnabled, false);

        // Only play type 900 produces a bitmap here; the other branches start loads that report
        // through mAlbumArtUpdateHandler, so bitmap stays null for them and the views below are
        // left unchanged.
        Bitmap bitmap = null;
        // Album art comes from the album id, falling back to the default artwork when none is
        // found.
        if (mPlayType == 900) {
            long albumId = mTrackInfo.getAlbumId();
            bitmap = AlbumartUtils.getPlayerArtwork(getContext(), albumId);
            if (bitmap == null) {
                bitmap = AlbumartUtils.getDefaultArtwork(getContext());
            }
        } else if (mPlayType == 902) {
            long id = mTrackInfo.getAudioId();
            CloudMusicUtils.getArtwork(getContext(), id);
        } else if (mPlayType == 903) {
            try {
                // The CloudHubManager is created once and reused on later track changes.
                if (mCloudHubManager == null) {
                    mCloudHubManager = CloudHubManager.getInstance(getContext(), CloudMusicUtils.accountId);
                }
                String cloudHubThumbnailPath = mCloudHubManager.getAlbumArtPath(CloudMusicUtils.cloudAudioID);
                AlbumartUtils.getArtworkForSmartShare(getContext(), CloudMusicUtils.cloudAudioID, cloudHubThumbnailPath, mAlbumArtUpdateHandler);
            } catch (Exception e) {
                ELog.e(e.toString());
            }
        } else if (mPlayType == 901) {

            long audioId = mTrackInfo.getAudioId();
            ELog.d("audio id = " + audioId);

            SmartShareUtils.ThumbnailItem itemInfo = SmartShareUtils.getAlbumInfo(audioId);

            ELog.d("itemInfo = " + itemInfo);

            // No artwork request is made when no album info exists for the audio id.
            if (itemInfo != null) {
                ContentResolver cr = getContext().getContentResolver();
                String path = SmartShareUtils.getThumbnailUrl(cr, itemInfo.contentId);

                ELog.d("path = " + path);

                // A thumbnail path starting with http is loaded from that URL; any other path goes
                // through the smart share artwork loader using the item's own path.
                if (path != null && path.startsWith("http")) {

                    AlbumartUtils.setAlbumartFromHttpUrl(getContext(), audioId, path, mAlbumArtUpdateHandler);
                } else {
                    AlbumartUtils.getArtworkForSmartShare(getContext(), itemInfo.contentId, itemInfo.path, mAlbumArtUpdateHandler);
                }
            }
        }

        if (bitmap != null) {
            mMiniPlayerAlbum.setImageBitmap(bitmap);
            mFullPlayerAlbumDummy.setImageBitmap(bitmap);
        }
    }

    /**
     * Only acts while a sliding animation is pending, and skips any ghost view that is null.
     */
    private void hideGhostViews() {
        ELog.d();
        if (hasSlidingPlayerAnimation()) {
            if (mPrevBtnGhostView != null) {
                mPrevBtnGhostView.setVisibility(View.INVISIBLE);
            }
            if (mPauseBtnGhostView != null) {
                mPauseBtnGhostView.setVisibility(View.INVISIBLE);
            }
            if (mNextBtnGhostView != null) {
                mNextBtnGhostView.setVisibility(View.INVISIBLE);
            }
            if (mNowPlayingListBtnGhostView != null) {
                mNowPlayingListBtnGhostView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Unlike hideGhostViews, the previous, pause and next ghosts are used without a null check, so
     * they must exist whenever hasSlidingPlayerAnimation() is true; the real full-player buttons
     * are made visible together with the ghosts.
     */
    private void showGhostViews() {
        ELog.d();
        if (hasSlidingPlayerAnimation()) {
            mPrevBtnGhostView.setVisibility(View.VISIBLE);
            mPauseBtnGhostView.setVisibility(View.VISIBLE);
            mNextBtnGhostView.setVisibility(View.VISIBLE);
            if (mNowPlayingListBtnGhostView != null) {
                mNowPlayingListBtnGhostView.setVisibility(View.VISIBLE);
            }
            mFullPlayerPrevButton.setVisibility(View.VISIBLE);
            mFullPlayerPauseButton.setVisibility(View.VISIBLE);
            mFullPlayerNextButton.setVisibility(View.VISIBLE);
            mFullPlayerNowPlayingListButton.setVisibility(View.VISIBLE);
        }
    }

    public void stopMiniPlayerMarquee() {
        ELog.d();
        mMiniPlayerTitle.setSelected(false);
    }

    /**
     * Updates only the cover flow item currently laid out at the item position; when that item has
     * no view nothing changes.
     */
    private void setFullPlayerCurrentAlbum(final Bitmap bitmap) {
        ELog.d();
        int position = mTrackPositionManager.getItemPosition();
        View curView = mLinearLayoutManager.findViewByPosition(position);
        if (curView != null) {
            ImageView curImageView = (ImageView) curView.findViewById(R.id.player_albumart_image_view);
            if (curImageView != null) {
                ELog.d("full player album art update");
                curImageView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Always loads artwork by album id, whatever the play type, and updates only the mini-player
     * image and the full-player dummy, not the cover flow items.
     */
    private void updatePlayerAlbum() {
        ELog.d();
        long albumId = mTrackInfo.getAlbumId();
        Bitmap bitmap = AlbumartUtils.getPlayerArtwork(getContext(), albumId);
        if (bitmap == null) {
            bitmap = AlbumartUtils.getDefaultArtwork(getContext());
        }
        ELog.d("mMiniPlayerAlbum update by onPlaybackChanged " + albumId);
        mMiniPlayerAlbum.setImageBitmap(bitmap);
        mFullPlayerAlbumDummy.setImageBitmap(bitmap);

    }

    @Override
    public void onPlaybackChanged(int reason) {
        ELog.d("reason = " + reason);
        // Stored for updateTrackInfo, which skips updateDuration while this flag is true.
        mIsChangedFromMove = (reason == 4);

        // If no track is cached yet the service is asked; when it has none either, the event is
        // dropped entirely.
        if (mTrackInfo == null) {
            ELog.w("mTrackInfo is null. Request TrackInfo.");
            mTrackInfo = MusicServiceHelper.getCurrentTrackInfo();
            if (mTrackInfo == null) {
                ELog.w("mTrackInfo is null.");
                return;
            }
        }

        boolean isResumed = ((Activity) getContext()).isResumed();
        ELog.d("isResumed = " + isResumed);

        // Reason 8 rebuilds the options menu but touches the visualizer button only while the
        // activity is resumed, and returns before any dialog or list refresh below.
        if (8 == reason) {
            if (isResumed) {
                updateVisualizerButton();
            }
            createSlidingPlayerOptionsMenu();
            return;
        }

        // While not resumed, reasons 0, 2 and 3 only update the album art scale from the live
        // playing state and return early.
        if (!isResumed && (reason == 0 || reason == 2 || reason == 3)) {
            updateAlbumArtScale(MusicServiceHelper.isPlaying());
            return;
        }

        switch (reason) {
            case 0:
                // The scale animator sets are dropped before scaling up, so updateAlbumArtScale
                // starts from no stored animation.
                mScaleUpAnimSet = null;
                mScaleDownAnimSet = null;
                updateAlbumArtScale(true);
                updatePauseButton(true);
                updatePlayerAlbum();
                updateDuration();
                startSeekBarUpdate();
                break;

            case 1:
            case 2:
            case 3:
                updateAlbumArtScale(false);
                updatePauseButton(false);
                updatePlayerAlbum();
                updateDuration();
                startSeekBarUpdate();
                break;

            case 4:
            case 7:
                int trackPosition = MusicServiceHelper.getTrackPosition();
                // The returned value is how many items the cover flow position moved to reach the
                // new track.
                int diffNumberOfItem = mTrackPositionManager.moveItemPositionFromTrackPosition(trackPosition);

                if (mSlidingPlayerController.getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED) {
                    updateTrackInfo(false);
                    break;
                }

                // Smooth scroll only to a neighbouring item
                int trackListSize = mTrackPositionManager.getTrackListSize();
                // Example: moving one item in a 10-track list scrolls smoothly, moving 3 items
                // jumps, and in a 2-track list every move jumps.
                if (Math.abs(diffNumberOfItem) <= 1 && trackListSize > 2) {
                    updateTrackInfo(true);
                } else {
                    updateTrackInfo(false);
                }
                break;

            case 5:
                updateRepeatButton();
                break;

            case 6:
            case 9:
                // Track list and position are reloaded from the service; a null list is passed to
                // the position manager as size 0.
                mTrackList = MusicServiceHelper.getTrackList();
                trackPosition = MusicServiceHelper.getTrackPosition();
                if (mTrackList != null) {
                    mTrackPositionManager.changeDataSet(trackPosition, mTrackList.size());
                } else {
                    mTrackPositionManager.changeDataSet(trackPosition, 0);
                }
                mCoverFlowAdapter.changeDataSet(mTrackList);
                // No break here: the case falls through to the default branch so updateTrackInfo
                // shows the new list.
                updateAlbumArtScale(MusicServiceHelper.isPlaying());

            default:
                updateTrackInfo(false);
                break;
        }

        // For any play type other than 900, reason 4 shows the connecting dialog and every other
        // reason reaches here and dismisses it.
        if (mPlayType != 900) {
            ELog.d("playType is not local.");
            if (4 != reason) {
                dismissConnectingDialog();
            } else {
                showConnectingDialog();
            }
        }

        clearPushControlAnimation();

        // The now-playing list is redrawn on every reason that reaches this point except 4.
        if (reason != 4) {
            if (mNowplayingListAdapter != null) {
                mNowplayingListAdapter.notifyDataSetChanged();
            }
        }
    }

/*
 * Keeps the sliding player's mini player, full player, cover flow and lyrics panel in step with
 * the playback service. Service callbacks (onQueueChanged, onError) reload the track list from
 * MusicServiceHelper, push it into the cover-flow adapter and TrackPositionManager, and refresh
 * the shown track. User flicks go the other way: the position moves locally first, then the
 * service is told next or prev. Seek-bar refresh runs through a handler and a lazily created
 * PeriodicUpdater, which the start, stop and terminate methods create and tear down. A static
 * lyrics-visibility value drives toolbar titles, icon tints and which layouts show, and play state
 * drives the pause buttons and a cover-flow scale animation.
 */

    @Override
    public void onQueueChanged() {
        // When the service returns null the method returns at once, so adapters, position and
        // mTrackInfo keep their previous values.
        mTrackList = MusicServiceHelper.getTrackList();

        if (mTrackList == null) {
            ELog.w("mTrackList is null.");
            return;
        }

        mPlayType = MusicServiceHelper.getPlayType();
        ELog.i("mPlayType = " + mPlayType);

        // The SmartShare listener is registered only for play type 901 and unregistered for every
        // other type, so each queue change re-evaluates it.
        if (mPlayType == 901) {
            SmartShareUtils.registerListener(mISmartShareProviderIF);
        } else {
            SmartShareUtils.unregisterListener(mISmartShareProviderIF);
        }

        // The adapter and the position manager are both refreshed before indexing. For example,
        // service position 3 with size 10 sets the manager to 3 of 10 and mTrackInfo to element 3
        // of the new list.
        mCoverFlowAdapter.changeDataSet(mTrackList);
        int position = MusicServiceHelper.getTrackPosition();
        int size = MusicServiceHelper.getTrackListSize();
        mTrackPositionManager.changeDataSet(position, size);

        if (!mTrackList.isEmpty()) {
            mTrackInfo = mTrackList.get(position);
        }

        // For every play type except 900, default artwork is put into the mini player, the dummy
        // and the full-player cover before updateTrackInfo runs.
        if (mPlayType != 900) {
            Bitmap bitmap = AlbumartUtils.getDefaultArtwork(getContext());
            mMiniPlayerAlbum.setImageBitmap(bitmap);
            mFullPlayerAlbumDummy.setImageBitmap(bitmap);
            setFullPlayerCurrentAlbum(bitmap);
        }

        // The now-playing adapter is optional and gets getOriginalTrackList rather than
        // mTrackList.
        if (mNowplayingListAdapter != null) {
            mNowplayingListAdapter.setTrackList(MusicServiceHelper.getOriginalTrackList());
            mNowplayingListAdapter.notifyDataSetChanged();
        }

        // Track info and the seek-bar chain are refreshed only while the hosting Activity is
        // resumed. The cast requires the view's context to be an Activity.
        if (((Activity) getContext()).isResumed()) {
            // get new album art information and track information, then
            // indicated to user.
            updateTrackInfo(false);

            // start seek bar update
            startSeekBarUpdate();
        }

        // reset animation flag to re-animate if fast scroller also visible.
        mFastScroller.setShouldUpdateVisibility(true);
    }

    /*
     * get the callback when an error occurred
     */
    @Override
    public void onError(int errorMessage) {

        ELog.i("errorMessage = " + errorMessage);

        // Unlike onQueueChanged, this also stops on an empty list, and it leaves mTrackInfo, the
        // play type and the seek bar untouched. It only resyncs the cover flow and position and
        // then refreshes the track text.
        mTrackList = MusicServiceHelper.getTrackList();

        if (mTrackList == null) {
            ELog.w("mTrackList is null.");
            return;
        }

        if (mTrackList.isEmpty()) {
            ELog.w("mTrackList is empty.");
            return;
        }

        int position = MusicServiceHelper.getTrackPosition();
        int size = MusicServiceHelper.getTrackListSize();

        ELog.d("trackPosition = " + position);
        ELog.d("trackListSize = " + size);

        mCoverFlowAdapter.changeDataSet(mTrackList);
        mTrackPositionManager.changeDataSet(position, size);

        // get new album art information and track information, then indicated
        // to user.
        updateTrackInfo(false);
    }

    /** Start seek bar updating */
    public void startSeekBarUpdate() {
        ELog.i();
        // While playing, any pending code-1 message is dropped before a new one is sent, so only
        // one update chain runs. The PeriodicUpdater is built once, with an interval argument of
        // 1000 / 10 = 100. When not playing, nothing is scheduled and the current position is
        // painted once.
        if (MusicServiceHelper.isPlaying()) {
            mPlaybackSeekBarUpdater.removeMessages(1); // normally removed --
                                                       // double safe
            mPlaybackSeekBarUpdater.sendEmptyMessage(1);
            if (mPeriodicUpdater == null) {
                mPeriodicUpdater = new PeriodicUpdater(mPlaybackSeekBarUpdater, 1000 / 10);
            }
        } else {
            long position = MusicServiceHelper.getPlaybackPosition();
            updatePlaybackPosition(position, false);
            updateSeekBar(position);
        }
    }

    /** Stop seek bar updating */
    public void stopSeekBarUpdate() {
        ELog.i();
        // The code-1 message is removed only when playback has stopped. Code 1000 is always
        // removed, and the timer is cancelled and nulled so the next start builds a new one.
        if (!MusicServiceHelper.isPlaying()) { // normally removed -- double safe
            mPlaybackSeekBarUpdater.removeMessages(1);
        }
        mPlaybackSeekBarUpdater.removeMessages(1000);
        if (mPeriodicUpdater != null) {
            mPeriodicUpdater.cancelPeriodicTimer();
            mPeriodicUpdater = null;
        }
    }

    public void terminateSeekBarUpdate() {
        ELog.i();
        // Clears every message and callback on the handler whatever the play state, which goes
        // further than stopSeekBarUpdate. Then it drops the timer the same way.
        mPlaybackSeekBarUpdater.removeCallbacksAndMessages(null);
        if (mPeriodicUpdater != null) {
            mPeriodicUpdater.cancelPeriodicTimer();
            mPeriodicUpdater = null;
        }
    }

    public void startFindPushControlDevices() {
        // Discovery needs both MusicUtils push-control support and the device's leccp system
        // feature. If either is missing the method returns without creating a manager.
        if (MusicUtils.isSupportPushControl(getContext()) == false) {
            return;
        }

        boolean hasLeccpFeature = getContext().getPackageManager().
                hasSystemFeature("com.lge.software.leccp");

        if (hasLeccpFeature == false) {
            ELog.w("Initailize, LeccpManager Unspported");
            return;
        }

        // The null check keeps registration and discovery from running twice. The manager comes
        // from the "leccp" LG system service, is registered with mLeccpListener, and then starts
        // active Wi-Fi discovery with the values 8 and 10.
        if (mLeccpManager == null) {
            ELog.d("mLeccpManager is register.");
            mLeccpManager = (LeccpManager) new LGContext(getContext().getApplicationContext()).getLGSystemService("leccp");
            mLeccpManager.register(mLeccpListener);
            mLeccpManager.startActiveWifiDiscovery(new int[] { 8, 10 });
        }
    }

    public void stopFindPushControlDevices() {
        // Stops discovery and unregisters, then nulls the manager so a later start can register
        // again. Calling this when nothing was started does nothing.
        if (mLeccpListener != null && mLeccpManager != null) {
            ELog.d("mLeccpManager is unregister.");
            mLeccpManager.stopActiveWifiDiscovery();
            mLeccpManager.unregister(mLeccpListener);
            mLeccpManager = null;
        }
    }

    @Override
    public void setLyricsVisibility(boolean visible, boolean isShowAnimation) {

        ELog.i("visible = " + visible + " / isShowAnimation = " + isShowAnimation);

        // The static value is set first and put back if the opposite animation is still running. A
        // show request that arrives during a hide animation is therefore dropped, and the state
        // stays GONE.
        if (visible) {
            sLyricsVisibility = View.VISIBLE;

            if (isShowAnimation && mTranslateUpAnimSetForLyrics != null && mTranslateUpAnimSetForLyrics.isRunning()) {
                sLyricsVisibility = View.GONE;
                ELog.d("hiding animation is running. skip show animation");
                return;
            }

            // In portrait only, the menu is rebuilt, the title layout is hidden and the toolbar
            // takes the current title and artist. mutate() gives the overflow icon its own state,
            // so the white tint does not spread to other users of the same drawable.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                createSlidingPlayerOptionsMenu();

                mPlayerTitleLayout.setVisibility(View.INVISIBLE);

                // add subTitle text which is displayed in PlayerTitleLayout
                mFullPlayerToolbar.setTitle(mFullPlayerTitleTextSwitcher.getText());
                mFullPlayerToolbar.setSubtitle(mFullPlayerArtistTextSwitcher.getText());

                // change options menu icon color
                final Drawable overflowDrawable = mFullPlayerToolbar.getOverflowIcon();
                if (overflowDrawable != null) {
                    final Drawable wrapDrawable = overflowDrawable.mutate();
                    wrapDrawable.setColorFilter(getResources().getColor(R.color.white),
                            PorterDuff.Mode.SRC_ATOP);
                    mFullPlayerToolbar.setOverflowIcon(wrapDrawable);
                }
            }

            // With animation, the down set reveals the lyrics. Without it, in portrait, the bottom
            // layout is hidden and the seek bar and controller are pushed down by the bottom
            // layout's height (a height of 300 px gives translationY 300).
            // refreshSlidingPlayerAnimators is then called with those positions in place.
            if (isShowAnimation && mTranslateDownAnimSetForLyrics != null) {
                mTranslateDownAnimSetForLyrics.start(); // animation showing lyrics
            } else {
                if (getContext().getResources().getConfiguration().orientation ==
                        Configuration.ORIENTATION_PORTRAIT) {
                    mFullPlayerBottomLayout.setAlpha(0f);
                    mFullPlayerBottomLayout.setVisibility(View.INVISIBLE);
                    mFullPlayerSeekBarLayout.setTranslationY(mFullPlayerBottomLayout.getHeight());
                    mFullPlayerControllerLayout.setTranslationY(mFullPlayerBottomLayout.getHeight());
                    refreshSlidingPlayerAnimators();
                }

                mLyricsRootLayout.setVisibility(VISIBLE);
                mLyricsRootLayout.setAlpha(1f);
            }

            // change toolbar navigation(left top) icon color
            Drawable navDrawable = getResources().getDrawable(R.drawable.ic_t_arrow_down);
            if (navDrawable != null) {
                navDrawable.mutate().setColorFilter(getResources().getColor(R.color.white),
                        PorterDuff.Mode.SRC_ATOP);
                mFullPlayerToolbar.setNavigationIcon(navDrawable);
            }

            // The cover flow is hidden behind the lyrics, and the choice is also saved through
            // MusicUtils.setLyricsVisibility.
            mCoverFlowFrameLayout.setVisibility(View.INVISIBLE);

            MusicUtils.setLyricsVisibility(getContext(), View.VISIBLE);
        } else {
            sLyricsVisibility = View.GONE;

            // Mirrors the show branch: a hide request during a running show animation is dropped,
            // and the state reverts to VISIBLE.
            if (isShowAnimation && mTranslateDownAnimSetForLyrics != null &&
                    mTranslateDownAnimSetForLyrics.isRunning()) {
                sLyricsVisibility = View.VISIBLE;
                ELog.d("showing animation is running. skip hide animation");
                return;
            }

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                createSlidingPlayerOptionsMenu();

                mPlayerTitleLayout.setVisibility(View.VISIBLE);

                // Title handling matches onFlicking's lyrics-off branch: either the now-playing
                // title in its own colour or no title, and the subtitle is always cleared.
                if (sIsNowplayingListEnabled) {
                    mFullPlayerToolbar.setTitle(R.string.nowplaying_title);
                    mFullPlayerToolbar.setTitleTextColor(
                            getResources().getColor(R.color.music_player_actionbar_title_color_nowplaying_on));
                } else {
                    mFullPlayerToolbar.setTitle(null);
                }
                mFullPlayerToolbar.setSubtitle(null);

                // change options menu icon color
                final Drawable overflowDrawable = mFullPlayerToolbar.getOverflowIcon();
                if (overflowDrawable != null) {
                    final Drawable wrapDrawable = overflowDrawable.mutate();
                    wrapDrawable.setColorFilter(ThemeUtils.getMenuIconColor((Activity) getContext()),
                            PorterDuff.Mode.SRC_ATOP);
                    mFullPlayerToolbar.setOverflowIcon(wrapDrawable);
                }
            }

            if (isShowAnimation && mTranslateUpAnimSetForLyrics != null) {
                mTranslateUpAnimSetForLyrics.start();
            } else {
                // Without animation, the bottom controls are restored only in portrait and only
                // when the now-playing list layout is GONE.
                if (getContext().getResources().getConfiguration().orientation ==
                        Configuration.ORIENTATION_PORTRAIT && mNowplayingListRootLayout.getVisibility() == View.GONE) {
                    mFullPlayerBottomLayout.setVisibility(View.VISIBLE);
                    mFullPlayerBottomLayout.setAlpha(1f);
                    mFullPlayerSeekBarLayout.setTranslationY(0);
                    mFullPlayerControllerLayout.setTranslationY(0);
                }

                mLyricsRootLayout.setVisibility(GONE);
            }

            // change toolbar navigation(left top) icon color
            Drawable navDrawable = mFullPlayerToolbar.getNavigationIcon();
            if (navDrawable != null) {
                navDrawable = navDrawable.mutate();
                navDrawable.setColorFilter(ThemeUtils.getMenuIconColor((Activity) getContext()),
                        PorterDuff.Mode.SRC_ATOP);
                mFullPlayerToolbar.setNavigationIcon(navDrawable);
            }

            // The cover flow returns only if the now-playing list is not visible, so hiding the
            // lyrics does not cover that list.
            if (mNowplayingListRootLayout.getVisibility() != View.VISIBLE) {
                mCoverFlowFrameLayout.setVisibility(View.VISIBLE);
            }

            MusicUtils.setLyricsVisibility(getContext(), View.GONE);
        }
    }

    @Override
    public void onLongClick() {
        ELog.i();
        showDialog();
    }

    @Override
    public void onFlicking(boolean isNext) {
        ELog.i("isNext = " + isNext);
        if (mTrackList.isEmpty()) {
            ELog.w("mTrackList is empty.");
            return;
        }

        // The position manager moves first, and the cover flow scrolls to the item index it
        // returns. The track index is then read separately, because the two values can differ.
        int pos = mTrackPositionManager.moveItemPosition(isNext);
        mAlbumArtRecyclerView.smoothScrollToPosition(pos);

        int trackPosition = mTrackPositionManager.getTrackPosition();

        ELog.d("trackPosition = " + trackPosition);

        // Guards the list lookup. An out-of-range track index returns before any text changes and
        // before the service is told to skip.
        if (trackPosition >= mTrackList.size()) {
            ELog.d("mTrackList.size() = " + mTrackList.size());
            ELog.w("trackPosition is bigger than mTrackListSize.");
            return;
        }

        mTrackInfo = mTrackList.get(trackPosition);

        if (mTrackInfo == null) {
            ELog.w("mTrackInfo is null.");
            return;
        }

        String title = mTrackInfo.getTitle();
        String artist = mTrackInfo.getArtist();

        // An empty artist, or MediaStore's unknown marker, is replaced by the localized
        // unknown-artist string.
        if (TextUtils.isEmpty(artist) || MediaStore.UNKNOWN_STRING.equals(artist)) {
            artist = getContext().getString(R.string.unknown_artist_name);
        }

        ELog.d("title = " + title);
        ELog.d("artist = " + artist);

        mFullPlayerTitleTextSwitcher.setText(title);
        mFullPlayerTitleTextSwitcher.setSelected(true);
        mFullPlayerArtistTextSwitcher.setText(artist);

        mMiniPlayerTitle.setText(title);
        mMiniPlayerTitle.setSelected(true);
        mMiniPlayerArtist.setText(artist);

        final boolean isLyricsVisible = sLyricsVisibility == View.VISIBLE ? true : false;

        ELog.d("isLyricsVisible = " + isLyricsVisible);

        // When lyrics are showing, they are requested for the new track, and in portrait the
        // toolbar takes the new title and artist.
        if (isLyricsVisible) {
            mLyricsRootLayout.requestLyricsTask(mTrackInfo);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                mFullPlayerToolbar.setTitle(mFullPlayerTitleTextSwitcher.getText());
                mFullPlayerToolbar.setSubtitle(mFullPlayerArtistTextSwitcher.getText());
            }
        } else { // lyrics layout off
            if (sIsNowplayingListEnabled) {
                mFullPlayerToolbar.setTitle(R.string.nowplaying_title);
                mFullPlayerToolbar.setTitleTextColor(
                        getResources().getColor(R.color.music_player_actionbar_title_color_nowplaying_on));
            } else {
                mFullPlayerToolbar.setTitle(null);
            }
            mFullPlayerToolbar.setSubtitle(null);
        }

        // The service is told to skip only after the UI already shows the target track, so the
        // display leads the playback change.
        if (isNext) {
            MusicServiceHelper.next();
        } else {
            MusicServiceHelper.prev();
        }
    }

    private void updatePauseButton(boolean isPlaying) {
        ELog.i("isPlaying = " + isPlaying);
        try {
            if (isPlaying) {
                mFullPlayerPauseButton.setContentDescription(getContext().getString(R.string.talkback_pause));
                mFullPlayerPauseButton.setImageState(STATE_PAUSE, true);
                mMiniPlayerPauseButton.setContentDescription(getContext().getString(R.string.talkback_pause));
                mMiniPlayerPauseButton.setImageResource(R.drawable.ic_music_nowplaying_pause);
            } else {
                // When pausing, the elapsed-time text is split on ':'. For example, "3:25" gives
                // "3" and "25", which fill the paused-time format. The announcement is made only
                // if accessibility is enabled.
                String text = mPlaybackPositionTextView.getText().toString();
                if (!TextUtils.isEmpty(text)) {
                    String[] posString = text.split(":");
                    if (((AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE)).isEnabled() &&
                     AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) != null) {
                        String timeString = getContext().getString(R.string.sp_paused_time_NORMAL);
                        mPlaybackSeekBar.announceForAccessibility(String.format(timeString, posString[0], posString[1]));
                    }
                }
                mFullPlayerPauseButton.setContentDescription(getContext().getString(R.string.talkback_play));
                mFullPlayerPauseButton.setImageState(STATE_PLAY, true);
                mMiniPlayerPauseButton.setContentDescription(getContext().getString(R.string.talkback_play));
                mMiniPlayerPauseButton.setImageResource(R.drawable.ic_music_nowplaying_play);
            }

            // When the panel is not expanded, jumpDrawablesToCurrentState skips the state-change
            // animation, so the button shows its final image straight away.
            if (mSlidingPlayerController != null && mSlidingPlayerController.getPanelState() !=
                    SlidingUpPanelLayout.PanelState.EXPANDED) {
                mFullPlayerPauseButton.jumpDrawablesToCurrentState();
            }
        } catch (OutOfMemoryError e) {
            ELog.e(e.toString());
            MusicUtils.clearAllCachedData();
        }
    }

    /**
     * Both sets are built lazily, once. Scale-up runs the cover flow to 1.3 over 200 ms, then
     * starts two more animators at 200 ms that settle it back to 1.25. ofFloat with a single value
     * animates from the current scale, so each set starts from wherever the previous one left off.
     */
    private void initCoverFlowAnimator() {
        ELog.i();
        if (mScaleUpAnimSet == null) {
            ELog.d("mScaleUpAnimSet is null.");
            mScaleUpAnimSet = new AnimatorSet();
            mScaleUpAnimSet.setInterpolator(new LinearInterpolator());
            // scale accelerator animation -- 1.0 to 1.3
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(
                    mCoverFlowFrameLayout, "scaleX", new float[] { 1.3F });
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(
                    mCoverFlowFrameLayout, "scaleY", new float[] { 1.3F });
            scaleX.setDuration(200);
            scaleY.setDuration(200);
            // scale decelerator animation -- 1.3 to 1.25
            ObjectAnimator scaleX2 = ObjectAnimator.ofFloat(
                    mCoverFlowFrameLayout, "scaleX", new float[] { 1.25F });
            ObjectAnimator scaleY2 = ObjectAnimator.ofFloat(
                    mCoverFlowFrameLayout, "scaleY", new float[] { 1.25F });
            scaleX2.setStartDelay(200);
            scaleY2.setStartDelay(200);

            mScaleUpAnimSet.playTogether(scaleX, scaleY, scaleX2, scaleY2);
        }

        if (mScaleDownAnimSet == null) {
            ELog.d("mScaleDownAnimSet is null.");
            mScaleDownAnimSet = new AnimatorSet();
            mScaleDownAnimSet.setInterpolator(new LinearInterpolator());
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(
                    mCoverFlowFrameLayout, "scaleX", new float[] { 1.0F });
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(
                    mCoverFlowFrameLayout, "scaleY", new float[] { 1.0F });
            scaleX.setDuration(200);
            scaleY.setDuration(200);

            mScaleDownAnimSet.playTogether(scaleX, scaleY);
        }
    }

    private void scaleUp() {
        ELog.i();
        initCoverFlowAnimator();

        // The running scale-down is cancelled first, so two sets never write scaleX and scaleY at
        // the same time. scaleDown below does the reverse.
        if (mScaleDownAnimSet.isRunning()) {
            mScaleDownAnimSet.cancel();
        }
        mScaleUpAnimSet.start();
    }

    private void scaleDown() {
        ELog.i();
        initCoverFlowAnimator();

        if (mScaleUpAnimSet.isRunning()) {
            mScaleUpAnimSet.cancel();
        }
        mScaleDownAnimSet.start();
    }

    public void updateAlbumArtScale(boolean isPlaying) {

        ELog.i("isPlaying = " + isPlaying);

        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        // Landscape only updates the buttons. It does not change mIsPlayingAlbumArt, so the next
        // portrait call still compares against the last portrait state.
        if (!isPortrait) {
            ELog.d("It is not portrait mode.");
            updatePauseButton(isPlaying);
            return;
        }

        // A repeated call with the same play state returns at once. This avoids restarting the
        // scale animation and repeating the paused-time announcement.
        if (mIsPlayingAlbumArt == isPlaying) {
            return;
        }

        updatePauseButton(isPlaying);

        // The dummy image jumps straight to the final scale (1.25 playing, 1.0 paused), while the
        // cover flow animates to the same value.
        if (isPlaying) {
            mFullPlayerAlbumDummy.setScaleX(1.25F);
            mFullPlayerAlbumDummy.setScaleY(1.25F);
            scaleUp();
        } else {
            mFullPlayerAlbumDummy.setScaleX(1.0F);
            mFullPlayerAlbumDummy.setScaleY(1.0F);
            scaleDown();
        }

        mIsPlayingAlbumArt = isPlaying;
    }

/*
 * Drives the sliding player's control area by reading playback state from MusicServiceHelper and
 * pushing it into the shuffle, repeat and favorite buttons, the time labels, the seek bar, the
 * pitch and speed labels and the visualizer button. The seek bar uses a fixed 0 to 50000 scale.
 * updateSeekBar sets an exact value and returns the delay until the next whole second.
 * shortTermRefreshNow nudges progress between those calls by extrapolating elapsed wall-clock
 * time. mIsSeekBarTrackingTouch and mIsChangedFromMove let a user drag override service-driven
 * updates. Several methods cast getContext() to Activity, so the layout must be hosted directly by
 * an Activity.
 */
/**
 * Implements several listener interfaces so that one view can receive playback-service callbacks,
 * toolbar menu clicks, album-art, drag and copy-completion events, and can serve as an ITopButton.
 */

    /**
     * Service errors are caught and only logged, which leaves the button in its previous state.
     */
    private void updateRepeatButton() {
        try {
            int repeatMode = MusicServiceHelper.getRepeatMode();
            ELog.d("repeatMode = " + repeatMode);
            // 2: repeat all, 1: repeat current track
            switch (repeatMode) {
                case 2:
                    mRepeatButton.setContentDescription(getContext().getString(R.string.sp_talkback_repeat_all_NORMAL));
                    mRepeatButton.setImageState(STATE_SET_REPEAT_ON, true);
                    break;

                case 1:
                    mRepeatButton.setContentDescription(getContext().getString(R.string.sp_talkback_repeat_one_NORMAL));
                    mRepeatButton.setImageState(STATE_SET_REPEAT_ONE, true);
                    break;

                // Any mode other than 1 or 2, including 0 or an unknown value, is shown as repeat
                // off.
                default:
                    mRepeatButton.setContentDescription(getContext().getString(R.string.sp_talkback_repeat_off_NORMAL));
                    mRepeatButton.setImageState(STATE_SET_REPEAT_OFF, true);
                    break;
            }
        } catch (Exception e) {
            ELog.e(e.toString());
        }
    }

    /**
     * Mode 0 shows shuffle off, every value except 0 and 2 shows shuffle on, and any exception is
     * only logged.
     */
    private void updateShuffleButton() {
        try {
            int shuffleMode = MusicServiceHelper.getShuffleMode();
            ELog.d("shuffleMode = " + shuffleMode);

            switch (shuffleMode) {
                case 0:
                    mShuffleButton.setContentDescription(getContext().getString(R.string.sp_talkback_shuffle_off_NORMAL));
                    mShuffleButton.setImageState(STATE_SHUFFLE_OFF, true);
                    break;

                case 2:
                    // mode 2 leaves the button unchanged
                    break;

                default:
                    mShuffleButton.setContentDescription(getContext().getString(R.string.sp_talkback_shuffle_on_NORMAL));
                    mShuffleButton.setImageState(STATE_SHUFFLE_ON, true);
                    break;
            }
        } catch (Exception e) {
            ELog.e(e.toString());
        }
    }

    /**
     * Returns early without touching visibility when no track is known, so the button keeps
     * whatever state it had for the previous track.
     */
    private void updateFavoriteButton() {
        if (mTrackInfo == null) {
            ELog.w("mTrackInfo is null.");
            return;
        }
        if (mPlayType != 900) {
            ELog.d("favorite button is supported only local file");
            mFavoriteButton.setVisibility(View.GONE);
            return;
        }
        mFavoriteButton.setVisibility(View.VISIBLE);

        mTrackInfo.getAudioId();
        boolean isFavorite = mTrackInfo.isFavorite();
        ELog.d("isFavorite = " + isFavorite);
        // Restores the AUTO accessibility importance each time the button becomes visible, so
        // TalkBack announces the favorite description set below.
        mFavoriteButton.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_AUTO);
        // The content description names the action a tap would take, so a favorite track is
        // described with the remove-star string.
        if (isFavorite) {
            mFavoriteButton.setContentDescription(getContext().getString(R.string.menu_removeStar));
            mFavoriteButton.setImageState(STATE_FAVORITE_ON, true);
        } else {
            mFavoriteButton.setContentDescription(getContext().getString(R.string.sp_menu_item_favorite_NORMAL));
            mFavoriteButton.setImageState(STATE_FAVORITE_OFF, true);
        }
    }

    /**
     * Requires mTrackInfo to be non-null because it is dereferenced directly. The service duration
     * is used whenever the track reports zero or a negative length.
     */
    private void updateDuration() {
        ELog.i();
        long duration = mTrackInfo.getDuration();

        if (duration <= 0) {
            duration = MusicServiceHelper.getDuration();
        }
        // Durations are passed in whole seconds; for example 215900 ms becomes 215, so the
        // fraction of a second is dropped.
        String durationString = MusicUtils.makeTimeString(getContext(), duration / 1000);
        String durationDescription = MusicUtils.makeTimeDescription(getContext(), duration / 1000);
        String talkBackTotalPlaybackTime = new StringBuilder(getContext().getString(R.string.talkback_total_playback_time))
                .append(", ")
                .append(durationDescription)
                .toString();

        mDurationTextView.setText(durationString);
        mDurationTextView.setContentDescription(talkBackTotalPlaybackTime);
    }

    /**
     * Updates the label when the change comes from touch or when no drag is in progress. During a
     * drag, only the dragged position is shown and periodic service positions are ignored.
     */
    public void updatePlaybackPosition(long positionMillis, boolean isChangedFromTouch) {
        if (isChangedFromTouch || mIsSeekBarTrackingTouch != true) {
            String positionString = MusicUtils.makeTimeString(getContext(), positionMillis / 1000);
            String positionDescription = MusicUtils.makeTimeDescription(getContext(), positionMillis / 1000);
            String talkBackCurrentPlaybackTime = new StringBuilder(getContext().getString(R.string.talkback_current_playback_time))
                    .append(", ")
                    .append(positionDescription)
                    .toString();

            mPlaybackPositionTextView.setText(positionString);
            mPlaybackPositionTextView.setContentDescription(talkBackCurrentPlaybackTime);
        }
    }

    /**
     * Convenience overload that reads the current position from the service and discards the
     * returned delay.
     */
    public void updateSeekBar() {
        updateSeekBar(MusicServiceHelper.getPlaybackPosition());
    }

    /**
     * Returns the delay in milliseconds before the next refresh should run, defaulting to 500 when
     * the duration is unknown, a drag is active or an exception occurs.
     */
    public long updateSeekBar(long positionMillis) {
        long nextUpdateDelay = 500L;

        try {
            // Buffered progress is shown only for cloud songs and play types 901 and 903. For
            // other tracks, any leftover secondary progress is cleared so it does not carry over
            // from a previous streamed track.
            if (CloudMusicUtils.isCloudSong() || MusicUtils.mPlayType == 901
                    || MusicUtils.mPlayType == 903) {
                long secondaryPosition = MusicServiceHelper.getSecondaryPosition();
                // The service value is multiplied by 500, so a secondary position of 100 maps to
                // 50000, the top of the scale used by setProgress.
                mPlaybackSeekBar.setSecondaryProgress((int) (secondaryPosition * 500L));
            } else if (mPlaybackSeekBar.getSecondaryProgress() > 0) {
                mPlaybackSeekBar.setSecondaryProgress(0);
            }

            if (mIsSeekBarTrackingTouch) {
                return nextUpdateDelay;
            }
            // Lazily fetches the current track from the service, so the method can run before any
            // track callback has set mTrackInfo.
            if (mTrackInfo == null) {
                ELog.w("mTrackInfo is null.");
                mTrackInfo = MusicServiceHelper.getCurrentTrackInfo();
            }
            if (!mIsChangedFromMove) {
                mDuration = mTrackInfo == null ? 0 : mTrackInfo.getDuration();

                if (mDuration <= 0) {
                    mDuration = MusicServiceHelper.getDuration();
                }
            }

            if (mDuration > 0) {
                // Multiplication is done in long before dividing to keep precision. For example,
                // position 30250 ms with duration 121000 ms gives 50000*30250/121000 = 12500.
                mPlaybackSeekBar.setProgress((int) (50000L * positionMillis / mDuration));
                // Aligns the next tick to the next whole second of playback. For example, position
                // 30250 gives 1000 - 250 = 750 ms.
                nextUpdateDelay = 1000L - (positionMillis % 1000L);
            }
        } catch (Exception e) {
            ELog.e(e.toString());
        }

        return nextUpdateDelay;
    }

    /**
     * The static sLyricsVisibility decides the outcome. Lyrics for the current track are requested
     * only when it is VISIBLE, and the result together with the animation flag is then passed to
     * setLyricsVisibility.
     */
    private void updateLyrics(boolean showAnimation) {
        ELog.i("isShowAnimation = " + showAnimation);
        boolean isLyricsVisible = (sLyricsVisibility == View.VISIBLE) ? true : false;

        ELog.d("isLyricsVisible = " + isLyricsVisible);
        if (isLyricsVisible) {
            mLyricsRootLayout.requestLyricsTask(mTrackInfo);
        }

        setLyricsVisibility(isLyricsVisible, showAnimation);
    }

    /**
     * Does nothing unless playback is running. Between exact updateSeekBar calls, it advances
     * progress by the wall-clock time elapsed since its last step.
     */
    private void shortTermRefreshNow() {
        try {
            if (!MusicServiceHelper.isPlaying()) {
                return;
            }
            // On a drag, swaps the periodic timer for a new PeriodicUpdater built with 200 and 100
            // and drops any pending message 1000, then returns without moving the bar.
            if (mIsSeekBarTrackingTouch) {
                mPeriodicUpdater.cancelPeriodicTimer();
                mPeriodicUpdater = new PeriodicUpdater(mPlaybackSeekBarUpdater, 200L, 100L);
                mPlaybackSeekBarUpdater.removeMessages(1000);
                return;
            }

            long diff = System.currentTimeMillis() - mPreviousUpdatedTime;

            // A gap longer than 200 ms is not extrapolated. Only the timestamp is reset, so a long
            // pause cannot make the bar jump ahead.
            if (diff > 200L) {
                ELog.v("diff = " + diff + ", mPreviousUpdatedTime = " + mPreviousUpdatedTime);
                mPreviousUpdatedTime = System.currentTimeMillis();
            } else {
                int pos = mPlaybackSeekBar.getProgress();

                if (!mIsChangedFromMove) {
                    // Unlike updateSeekBar, this path dereferences mTrackInfo without a null
                    // check; the outer catch only logs any resulting exception.
                    mDuration = mTrackInfo.getDuration();
                    if (mDuration <= 0) {
                        mDuration = MusicServiceHelper.getDuration();
                    }
                }

                if (pos >= 0 && mDuration > 0) {
                    // Converts elapsed milliseconds to scale units. For example, 150 ms on a
                    // 300000 ms track adds 150*50000/300000 = 25, and the result is clamped at
                    // 50000.
                    pos += (int) (diff * 50000L / mDuration);
                    pos = (pos > 50000) ? 50000 : pos;
                    mPlaybackSeekBar.setProgress(pos);
                    mPreviousUpdatedTime = System.currentTimeMillis();
                }
            }
        } catch (Exception e) {
            ELog.e(e.toString());
        }
    }

    /**
     * Shows the animated visualizer thumbnail only outside multi-window and desktop display, when
     * BoomBox show is supported, BoomBox show mode is active and the visualizer preference is on;
     * otherwise it hides the thumbnail.
     */
    private void updateVisualizerButton() {
        ELog.i();
        boolean isSplitModeOn = ((Activity) getContext()).isInMultiWindowMode();
        boolean isDesktopMode = MusicUtils.isRunningOnDesktopDisplay(getContext());

        if (!isSplitModeOn && !isDesktopMode) {
            if (PhonecertHelper.isBoomBoxShowSupported(getContext()) && PhonecertHelper.isBoomboxShowMode() &&
                    PreferenceUtils.loadPhonecertVisualizer(getContext())) {
                int visualizerMode = PreferenceUtils.loadPhonecertVisualizerMode(getContext());
                // Mode 0 and mode 1 pick different animations. Any other mode keeps the current
                // drawable but still makes the button visible.
                if (visualizerMode == 0) {
                    mFullPlayerVisualizerButton.setImageResource(R.drawable.boombox_thumbnail_anim_mode_1);
                } else if (visualizerMode == 1) {
                    mFullPlayerVisualizerButton.setImageResource(R.drawable.boombox_thumbnail_anim_mode_2);
                }
                mFullPlayerVisualizerButton.setVisibility(View.VISIBLE);
                // The animation is started only when the drawable is an AnimationDrawable, and it
                // is stopped again when hidden so it does not keep running off screen.
                if (mFullPlayerVisualizerButton.getDrawable() instanceof AnimationDrawable) {
                    ((AnimationDrawable) mFullPlayerVisualizerButton.getDrawable()).start();
                }
            } else {
                mFullPlayerVisualizerButton.setVisibility(View.GONE);
                if (mFullPlayerVisualizerButton.getDrawable() instanceof AnimationDrawable) {
                    ((AnimationDrawable) mFullPlayerVisualizerButton.getDrawable()).stop();
                }
            }
        } else {
            mFullPlayerVisualizerButton.setVisibility(View.GONE);
        }
    }

    /**
     * Labels appear only for play type 900 when no hi-fi file is playing. Pitch index 12 and speed
     * index 5, the same values isSettedPitchOrSpeed treats as initial, hide their own label.
     */
    private void updatePitchSpeedLevelText() {
        ELog.d();
        boolean isHifiFilePlaying = MusicServiceHelper.isHifiFilePlaying();
        ELog.d("isHifiFilePlaying = " + isHifiFilePlaying);
        ELog.d("mPlayType = " + mPlayType);
        if (isHifiFilePlaying == true || mPlayType != 900) {
            mPitchSppedLayout.setVisibility(View.GONE);
            mPitchLevelText.setVisibility(View.GONE);
            mSpeedLevelText.setVisibility(View.GONE);
            return;
        }
        int pitch = 0;
        int speed = 0;

        // If loading throws, both values stay 0, which differs from 12 and 5, so both labels are
        // shown for index 0.
        try {
            pitch = PreferenceUtils.loadPitch(this.getContext().getApplicationContext());
            speed = PreferenceUtils.loadPlaybackSpeed(this.getContext().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (pitch != 12) {
            SpannableStringBuilder bidiSpanBuilderForPitch = new SpannableStringBuilder();
            // Indexes above 12 use the pitch-up prefix and indexes below 12 use the pitch-down
            // prefix, before the converted display value.
            if (pitch > 12) {
                bidiSpanBuilderForPitch.append(getContext().getString(R.string.sp_pitch_up_allow) + " ");
            } else {
                bidiSpanBuilderForPitch.append(getContext().getString(R.string.sp_pitch_down_allow) + " ");
            }
            bidiSpanBuilderForPitch.append(String.format(MusicUtils.convertIdxToPitchDisplayValue(((Activity) this.getContext()).getApplication(), pitch)));
            mPitchLevelText.setText(bidiSpanBuilderForPitch);
            mPitchLevelText.setVisibility(View.VISIBLE);
        } else {
            mPitchLevelText.setVisibility(View.GONE);
        }
        if (speed != 5) {
            SpannableStringBuilder bidiSpanBuilderForSpeed = new SpannableStringBuilder();
            // The X multiplier sign goes after the value in right-to-left locales and before it
            // otherwise, so it reads on the same side as the locale's text direction.
            if (MusicUtils.isRTLLocale()) {
                bidiSpanBuilderForSpeed.append(getContext().getString(R.string.sp_play_speed_value, MusicUtils.convertIdxToPlaybackSpeed(speed)));
                bidiSpanBuilderForSpeed.append(" X");
            } else {
                bidiSpanBuilderForSpeed.append("X ");
                bidiSpanBuilderForSpeed.append(getContext().getString(R.string.sp_play_speed_value, MusicUtils.convertIdxToPlaybackSpeed(speed)));
            }
            mSpeedLevelText.setText(bidiSpanBuilderForSpeed);
            mSpeedLevelText.setVisibility(View.VISIBLE);
        } else {
            mSpeedLevelText.setVisibility(View.GONE);
        }
        // The container is shown even when both labels are hidden because pitch is 12 and speed is
        // 5.
        mPitchSppedLayout.setVisibility(View.VISIBLE);
    }

    private void updateAudioEffectButton() {
        ELog.i();
    }

    private void updateButtonEnable() {
        ELog.i();
    }

    @Override
    public void requestLyricsTask() {
        ELog.i();
        mLyricsRootLayout.requestLyricsTask(mTrackInfo);
    }

    /**
     * Returns true only when no hi-fi file is playing, the play type is 900, and the loaded pitch
     * or speed differs from its initial index. If loading throws, both stay 0 and the result is
     * true.
     */
    private boolean isSettedPitchOrSpeed() {
        ELog.i();
        final int PITCH_INIT = 12;
        final int SPEED_INIT = 5;

        boolean isHifiFilePlaying = MusicServiceHelper.isHifiFilePlaying();
        boolean isSetted = false;

        if (isHifiFilePlaying) {
            ELog.d("isHifiFilePlaying is true.");
            return false;
        }

        if (mPlayType != 900) {
            ELog.d("mPlayType is not local.");
            return false;
        }

        int pitch = 0;
        int speed = 0;

        try {
            pitch = PreferenceUtils.loadPitch(this.getContext().getApplicationContext());
            speed = PreferenceUtils.loadPlaybackSpeed(this.getContext().getApplicationContext());
        } catch (Exception e) {
            ELog.e(e.toString());
        }

        if (pitch != PITCH_INIT || speed != SPEED_INIT) isSetted = true;

        ELog.d("isSetted = " + isSetted);

        return isSetted;
    }

    /**
     * Without a positive current audio id the result is false. When the id is valid, the result is
     * true unless the provider row exists and its is_music column is 0. A null cursor or a missing
     * row also yields true.
     */
    private boolean isMusic() {
        ELog.i();
        long audioId = MusicServiceHelper.getCurrentAudioId();

        if (audioId <= 0) {
            ELog.d("audioId = " + audioId);
            return false;
        }

        // Treated as music unless the provider says otherwise
        boolean isMusic = true;

        Uri uri = ContentUris.withAppendedId(MusicStore.Audio.Media.EXTERNAL_CONTENT_URI, audioId);
        String[] cols = new String[]{
                "is_music"
        };
        Cursor cursor = MusicUtils.query(this.getContext(), uri, cols, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                isMusic = (cursor.getInt(0) != 0) ? true : false;
            }
            cursor.close();
        }
        return isMusic;
    }

    /**
     * Prefers mode 1 when beat light is supported and otherwise uses mode 2, then delegates to the
     * checked start below.
     */
    public void startPhonecertMode() {
        int mode = 2;

        if (PhonecertHelper.isBeatLightSupported(getContext())) {
            mode = 1;
        }

        startPhonecertMode(mode);
    }

    private void startPhonecertMode(int mode) {
        ELog.i();
        // A non-null message means the mode cannot start now; it is shown as a toast and nothing
        // else happens.
        String errorMessage = PhonecertHelper.checkAndReturnMessageIfUnAvailable(getContext().getApplicationContext(), mode);
        if (errorMessage != null) {
            MusicUtils.showToast(getContext(), errorMessage);
            return;
        }
        boolean isBoomBoxSupported = PhonecertHelper.isBoomBoxShowSupported(getContext().getApplicationContext());
        boolean isBeatLightSupported = PhonecertHelper.isBeatLightSupported(getContext().getApplicationContext());

        boolean isDisplay = PreferenceUtils.loadDisplayPhonecertInitialGuide(getContext().getApplicationContext());
        ELog.d("isDisplay = " + isDisplay);
        // While the initial-guide preference is set and either feature is supported, the guide
        // activity opens instead of the mode being enabled.
        if (isDisplay && (isBoomBoxSupported || isBeatLightSupported)) {
            Intent intent = new Intent(getContext(), PhonecertInitialActivity.class);
            getContext().startActivity(intent);
        } else {
            if (PhonecertHelper.setPhonecertMode(getContext().getApplicationContext(), mode)) {
                // The visualizer opens only after the mode was set successfully, BoomBox show is
                // supported, the visualizer preference is on and the helper allows starting it.
                // The noTransition extra plus the fade override replace the default activity
                // animation.
                if (isBoomBoxSupported && PreferenceUtils.loadPhonecertVisualizer(getContext().getApplicationContext()) && PhonecertHelper.canBeStartedVisualizerActivity(getContext().getApplicationContext())) {
                    Intent intent = new Intent(getContext(), VisualizerActivity.class);
                    intent.putExtra("noTransition", true);
                    getContext().startActivity(intent);
                    ((Activity) getContext()).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            } else {
                ELog.d("fail setPhonecertMode");
            }
        }
    }

    /**
     * Sets mode 0 and hides the thumbnail, stopping its animation so it does not keep running
     * while gone.
     */
    private void endPhonecertMode() {
        ELog.i();
        PhonecertHelper.setPhonecertMode(getContext().getApplicationContext(), 0);
        mFullPlayerVisualizerButton.setVisibility(View.GONE);
        if (mFullPlayerVisualizerButton.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) mFullPlayerVisualizerButton.getDrawable()).stop();
        }
    }

    /**
     * CLEAR_TOP brings an existing browser activity to the front instead of stacking another one.
     * The hosting Activity is then finished, so the player does not remain behind the library.
     */
    private void gotoLibrary() {
        ELog.i();
        Intent intent = new Intent();
        intent.setClass(this.getContext(), MusicBrowserActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.getContext().startActivity(intent);
        ((Activity) getContext()).finish();
    }

    /**
     * Opens the PlayEffect activity on top of the current one without finishing it, so returning
     * lands back on the player.
     */
    private void createPlaySpeedPopup() {
        ELog.i();
        Intent intent = new Intent();
        intent.setClass(this.getContext(), PlayEffect.class);
        this.getContext().startActivity(intent);
    }

    /**
     * Lets callers check whether album or button animators are registered before starting another
     * transition.
     */
    public boolean hasSlidingPlayerAnimation() {
        return mSlidingPlayerAlbumAnimators.size() > 0 || mSlidingPlayerButtonAnimators.size() > 0;
    }

/*
 * Builds the animators that morph the collapsed mini player into the full player, and the
 * animators that swap the full player's controls for the lyrics layer.
 * createSlidingPlayerAnimators takes start values from each mini-player view and end values from
 * its full-player counterpart through a ChangeBounds plus ChangeTransform set. It keeps album and
 * button animators in separate lists, all on one 1000 ms linear timeline.
 * createTranslationAnimatorsForLyrics builds a show/hide pair for the lyrics layer; in portrait
 * its end callbacks call refreshSlidingPlayerAnimators because the controls have just moved. Both
 * methods read live view geometry, so they must run after layout.
 */
/**
 * Transition animators are created with this layout passed as the scene root, and the mini-player
 * and full-player view fields below are read from it as start and end points.
 */

    /**
     * Returns true only when a full set of animators was built on this call. It returns
     * isPauseRefresh when animators already exist or the now-playing list is showing, and false
     * when the screen is unsupported, a transition yields no animator, or the bar state blocks
     * creation.
     */
    public boolean createSlidingPlayerAnimators(boolean isPauseRefresh) {
        if (!isTransitionAnimationSupportedScreen()) {
            return false;
        }
        // Existing animators are kept rather than rebuilt; the caller's flag is handed back
        // unchanged.
        if (hasSlidingPlayerAnimation()) {
            ELog.d("slidingplayeranimation already exists!");
            return isPauseRefresh;
        }

        if (mNowplayingListRootLayout.getVisibility() == View.VISIBLE) {
            ELog.d("nowplayinglist is enabled. animation is not needed");
            return isPauseRefresh;
        }

        ELog.d();

        // Cleared before refilling so a retry after an earlier failure does not stack stale
        // animators.
        mSlidingPlayerAlbumAnimators.clear();
        mSlidingPlayerButtonAnimators.clear();

        // Both conditions must hold: with immersive mode on, or the bar state still 0, the else
        // branch runs and no animators are made.
        if (!mIsInImmersiveMode && mSystemBarShownState != 0) {
            // Both player trees and the toolbar are shown so neither end of the morph is hidden
            // while bounds are read and while it plays.
            mMiniPlayerRootView.setVisibility(View.VISIBLE);
            mFullPlayerRootView.setVisibility(View.VISIBLE);
            mFullPlayerToolbarContainer.setVisibility(View.VISIBLE);

            // A fresh set each call; it is used only as a factory for createAnimator and capture,
            // never run as a scene transition.
            mTransitionSet = new TransitionSet();
            mTransitionSet.addTransition(new ChangeBounds());
            mTransitionSet.addTransition(new ChangeTransform());

            //create album art animator
            TransitionValues startValues_album = new TransitionValues();
            startValues_album.view = mMiniPlayerAlbum;
            mTransitionSet.captureStartValues(startValues_album);

            //to avoid scale problem.
            float originAlbumScaleX = mFullPlayerAlbumDummy.getScaleX();
            float originAlbumScaleY = mFullPlayerAlbumDummy.getScaleY();

            float originAlbumRecyclerViewScaleX = mCoverFlowFrameLayout.getScaleX();
            float originAlbumRecyclerViewScaleY = mCoverFlowFrameLayout.getScaleY();

            mFullPlayerAlbumDummy.setScaleX(1.0f);
            mFullPlayerAlbumDummy.setScaleY(1.0f);

            mCoverFlowFrameLayout.setScaleX(1.0f);
            mCoverFlowFrameLayout.setScaleY(1.0f);

            TransitionValues endValues_album = new TransitionValues();
            endValues_album.view = mFullPlayerAlbumDummy;
            // Fills endValues_album from the full-player dummy, the album art's target.
            mTransitionSet.captureStartValues(endValues_album);

            // One animator per transition, ChangeBounds first and ChangeTransform second, in the
            // order they were added.
            for (int i = 0; i < mTransitionSet.getTransitionCount(); i++) {
                final Transition tr = mTransitionSet.getTransitionAt(i);
                Animator trAnimator = tr.createAnimator(this, startValues_album, endValues_album);
                // The saved scales are restored before bailing out, so a failed attempt leaves the
                // album views as it found them.
                if (trAnimator == null) {
                    ELog.d("i = " + i);
                    mFullPlayerAlbumDummy.setScaleX(originAlbumScaleX);
                    mFullPlayerAlbumDummy.setScaleY(originAlbumScaleY);

                    mCoverFlowFrameLayout.setScaleX(originAlbumRecyclerViewScaleX);
                    mCoverFlowFrameLayout.setScaleY(originAlbumRecyclerViewScaleY);
                    ELog.d("create album animator fail");
                    return false;
                }

                if (tr instanceof ChangeBounds) {
                    // This key holds the bounds ChangeBounds captured; the listener pins the dummy
                    // to them when the transition ends and then removes itself so it fires once.
                    final Rect endBounds = (Rect) endValues_album.values.get("android:changeBounds:bounds");
                    tr.addListener(new TransitionListenerAdapter() {
                        @Override
                        public void onTransitionEnd(Transition transition) {
                            mFullPlayerAlbumDummy.setLeftTopRightBottom(endBounds.left, endBounds.top, endBounds.right, endBounds.bottom);
                            transition.removeListener(this);
                        }
                    });
                }

                // Every sliding animator shares this 1000 ms linear timeline, so equal fractions
                // of progress land on matching points of each view's path.
                trAnimator.setDuration(1000L);
                trAnimator.setInterpolator(new LinearInterpolator());
                mSlidingPlayerAlbumAnimators.add(trAnimator);
            }

            mAlbumGhostView = GhostView.getGhost(mFullPlayerAlbumDummy);

            // The dummy grows from 1.0 to 1.25 on the same timeline; at 500 ms it is at 1.0 + 0.5
            // × 0.25 = 1.125.
            float albumScaleX = 1.25f;
            float albumScaleY = 1.25f;
            mDummyAlbumViewScaleAnimator = new AnimatorSet();
            ObjectAnimator scaleXtoBigger = ObjectAnimator.ofFloat(mFullPlayerAlbumDummy, "scaleX", 1.0f, albumScaleX);
            ObjectAnimator scaleYtoBigger = ObjectAnimator.ofFloat(mFullPlayerAlbumDummy, "scaleY", 1.0f, albumScaleY);
            mDummyAlbumViewScaleAnimator.setDuration(1000L);
            mDummyAlbumViewScaleAnimator.setInterpolator(new LinearInterpolator());
            mDummyAlbumViewScaleAnimator.playTogether(scaleXtoBigger, scaleYtoBigger);

            //to avoid scale problem.
            mFullPlayerAlbumDummy.setScaleX(originAlbumScaleX);
            mFullPlayerAlbumDummy.setScaleY(originAlbumScaleY);

            mCoverFlowFrameLayout.setScaleX(originAlbumRecyclerViewScaleX);
            mCoverFlowFrameLayout.setScaleY(originAlbumRecyclerViewScaleY);

            // Runs the other way from the dummy, 1.25 down to 1.0, and only on X.
            mAlbumRecyclerViewScaleXAnimator = ObjectAnimator.ofFloat(mCoverFlowFrameLayout, "scaleX", albumScaleX, 1.0f);
            mAlbumRecyclerViewScaleXAnimator.setDuration(1000L);
            mAlbumRecyclerViewScaleXAnimator.setInterpolator(new LinearInterpolator());

            //create prev button animator
            TransitionValues startValues_prev = new TransitionValues();
            startValues_prev.view = mMiniPlayerPrevButton;
            mTransitionSet.captureStartValues(startValues_prev);

            TransitionValues endValues_prev = new TransitionValues();
            endValues_prev.view = mFullPlayerPrevButton;
            mTransitionSet.captureEndValues(endValues_prev);

            for (int i = 0; i < mTransitionSet.getTransitionCount(); i++) {
                final Transition tr = mTransitionSet.getTransitionAt(i);
                Animator trAnimator = tr.createAnimator(this, startValues_prev, endValues_prev);
                // Returning here leaves the album animators in their list; the next call clears
                // both lists before rebuilding.
                if (trAnimator == null) {
                    ELog.d("create prev btn animator fail");
                    return false;
                }
                if (tr instanceof ChangeBounds) {
                    final Rect endBounds = (Rect) endValues_prev.values.get("android:changeBounds:bounds");
                    tr.addListener(new TransitionListenerAdapter() {
                        @Override
                        public void onTransitionEnd(Transition transition) {
                            mFullPlayerPrevButton.setLeftTopRightBottom(endBounds.left, endBounds.top, endBounds.right, endBounds.bottom);
                            transition.removeListener(this);
                        }
                    });
                }

                trAnimator.setDuration(1000L);
                trAnimator.setInterpolator(new LinearInterpolator());
                mSlidingPlayerButtonAnimators.add(trAnimator);
            }

            mPrevBtnGhostView = GhostView.getGhost(mFullPlayerPrevButton);


            //create play button animator
            TransitionValues startValues_play = new TransitionValues();
            startValues_play.view = mMiniPlayerPauseButton;
            mTransitionSet.captureStartValues(startValues_play);

            TransitionValues endValues_play = new TransitionValues();
            endValues_play.view = mFullPlayerPauseButton;
            mTransitionSet.captureEndValues(endValues_play);

            for (int i = 0; i < mTransitionSet.getTransitionCount(); i++) {
                final Transition tr = mTransitionSet.getTransitionAt(i);
                Animator trAnimator = tr.createAnimator(this, startValues_play, endValues_play);
                if (trAnimator == null) {
                    ELog.d("create play btn animator fail");
                    return false;
                }
                if (tr instanceof ChangeBounds) {
                    final Rect endBounds = (Rect) endValues_play.values.get("android:changeBounds:bounds");
                    tr.addListener(new TransitionListenerAdapter() {
                        @Override
                        public void onTransitionEnd(Transition transition) {
                            mFullPlayerPauseButton.setLeftTopRightBottom(endBounds.left, endBounds.top, endBounds.right, endBounds.bottom);
                            transition.removeListener(this);
                        }
                    });
                }

                trAnimator.setDuration(1000L);
                trAnimator.setInterpolator(new LinearInterpolator());
                mSlidingPlayerButtonAnimators.add(trAnimator);
            }

            mPauseBtnGhostView = GhostView.getGhost(mFullPlayerPauseButton);

            //create next button animator
            TransitionValues startValues_next = new TransitionValues();
            startValues_next.view = mMiniPlayerNextButton;
            mTransitionSet.captureStartValues(startValues_next);

            TransitionValues endValues_next = new TransitionValues();
            endValues_next.view = mFullPlayerNextButton;
            mTransitionSet.captureEndValues(endValues_next);

            for (int i = 0; i < mTransitionSet.getTransitionCount(); i++) {
                final Transition tr = mTransitionSet.getTransitionAt(i);
                Animator trAnimator = tr.createAnimator(this, startValues_next, endValues_next);
                if (trAnimator == null) {
                    ELog.d("create next btn animator fail");
                    return false;
                }
                if (tr instanceof ChangeBounds) {
                    final Rect endBounds = (Rect) endValues_next.values.get("android:changeBounds:bounds");
                    tr.addListener(new TransitionListenerAdapter() {
                        @Override
                        public void onTransitionEnd(Transition transition) {
                            mFullPlayerNextButton.setLeftTopRightBottom(endBounds.left, endBounds.top, endBounds.right, endBounds.bottom);
                            transition.removeListener(this);
                        }
                    });
                }
                trAnimator.setDuration(1000L);
                trAnimator.setInterpolator(new LinearInterpolator());
                mSlidingPlayerButtonAnimators.add(trAnimator);
            }

            mNextBtnGhostView = GhostView.getGhost(mFullPlayerNextButton);

            // The list button joins the morph only while lyrics are hidden; with lyrics showing,
            // the mini-player button keeps its icon instead.
            if (sLyricsVisibility == View.GONE) {
                //create now playing list button animator
                TransitionValues startValues_playing_list = new TransitionValues();
                startValues_playing_list.view = mMiniPlayerNowPlayingListButton;
                mTransitionSet.captureStartValues(startValues_playing_list);

                TransitionValues endValues_playing_list = new TransitionValues();
                endValues_playing_list.view = mFullPlayerNowPlayingListButton;
                mTransitionSet.captureEndValues(endValues_playing_list);

                for (int i = 0; i < mTransitionSet.getTransitionCount(); i++) {
                    final Transition tr = mTransitionSet.getTransitionAt(i);
                    Animator trAnimator = tr.createAnimator(this, startValues_playing_list, endValues_playing_list);
                    if (trAnimator == null) {
                        ELog.d("create playlist btn animator fail");
                        return false;
                    }
                    if (tr instanceof ChangeBounds) {
                        final Rect endBounds = (Rect) endValues_playing_list.values.get("android:changeBounds:bounds");
                        tr.addListener(new TransitionListenerAdapter() {
                            @Override
                            public void onTransitionEnd(Transition transition) {
                                mFullPlayerNowPlayingListButton.setLeftTopRightBottom(endBounds.left, endBounds.top, endBounds.right, endBounds.bottom);
                                transition.removeListener(this);
                            }
                        });
                    }
                    trAnimator.setDuration(1000L);
                    trAnimator.setInterpolator(new LinearInterpolator());
                    mSlidingPlayerButtonAnimators.add(trAnimator);
                }

                mNowPlayingListBtnGhostView = GhostView.getGhost(mFullPlayerNowPlayingListButton);
            }

            //set buttons visible
            mFullPlayerPrevButton.setVisibility(View.VISIBLE);
            mFullPlayerPauseButton.setVisibility(View.VISIBLE);
            mFullPlayerNextButton.setVisibility(View.VISIBLE);
            mFullPlayerNowPlayingListButton.setVisibility(View.VISIBLE);

            //remove miniplayer buttons' image
            mMiniPlayerPrevButton.setImageDrawable(null);
            mMiniPlayerPauseButton.setImageDrawable(null);
            mMiniPlayerNextButton.setImageDrawable(null);
            if (sLyricsVisibility == View.GONE) {
                mMiniPlayerNowPlayingListButton.setImageDrawable(null);
            } else {
                // With lyrics showing, this button has no counterpart animator, so it keeps its
                // icon, tinted with SRC_ATOP.
                mMiniPlayerNowPlayingListButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_music_nowplaying_playlist));
                mMiniPlayerNowPlayingListButton.setColorFilter(getResources().getColor(R.color.nowplaying_bar_icon_color), PorterDuff.Mode.SRC_ATOP);
            }

            ELog.d("create animators success");
            return true;
        } else {
            // Fallback when immersive mode is on or the bar state is 0: visibility is matched to
            // the panel state, and no animators are built.
            ELog.d("mIsInImmersiveMode = " + mIsInImmersiveMode);
            ELog.d("mSystemBarShownState = " + Integer.toHexString(mSystemBarShownState));
            if (mSlidingPlayerController != null) {
                ELog.d("getPanelState = " + mSlidingPlayerController.getPanelState());
                // Only EXPANDED and COLLAPSED change visibility; any other panel state leaves the
                // views as they are.
                if (mSlidingPlayerController.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    mMiniPlayerRootView.setVisibility(View.GONE);
                    mFullPlayerRootView.setVisibility(View.VISIBLE);
                    mFullPlayerToolbarContainer.setVisibility(View.VISIBLE);
                } else if (mSlidingPlayerController.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    mMiniPlayerRootView.setVisibility(View.VISIBLE);
                    mFullPlayerRootView.setVisibility(View.INVISIBLE);
                    mFullPlayerToolbarContainer.setVisibility(View.INVISIBLE);
                }
            }
            // A bar state of 0 is fetched here; if the display id is -1 it stays 0, and the next
            // call takes this branch again.
            if (mSystemBarShownState == 0) {
                int displayId = MusicUtils.getCurrentDisplayId(getContext());
                if (displayId != -1) {
                    mSystemBarShownState = WindowManagerHelper.getSystemBarShownState(displayId);
                }
            }

            return false;
        }
    }

    /**
     * Builds the lyrics show/hide pair for the current orientation: portrait also moves the seek
     * bar and controller and fades the bottom layout, while landscape only fades the lyrics layer.
     */
    public void createTranslationAnimatorsForLyrics() {
        ELog.d();

        Configuration config = getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mTranslateDownAnimSetForLyrics = new AnimatorSet();

            // With a single value, the animator runs from the view's current alpha to 0.
            ObjectAnimator translateDownBottomAnimator = ObjectAnimator.ofFloat(mFullPlayerBottomLayout, "alpha", 0.0f);
            translateDownBottomAnimator.setDuration(200L);
            translateDownBottomAnimator.setInterpolator(new LinearInterpolator());

            // The bottom layout's height is read now, so this must run after layout; a height of 0
            // would leave the seek bar and controller in place. With a 120 px bottom layout, both
            // move down 120 px.
            ObjectAnimator translateDownSeekAnimator = ObjectAnimator.ofFloat(mFullPlayerSeekBarLayout, "translationY", mFullPlayerBottomLayout.getHeight());
            translateDownSeekAnimator.setDuration(200L);
            translateDownSeekAnimator.setInterpolator(new LinearInterpolator());

            ObjectAnimator translateDownControllerAnimator = ObjectAnimator.ofFloat(mFullPlayerControllerLayout, "translationY", mFullPlayerBottomLayout.getHeight());
            translateDownControllerAnimator.setDuration(200L);
            translateDownControllerAnimator.setInterpolator(new LinearInterpolator());

            // The lyrics fade takes 300 ms against 200 ms for the moves, so the set ends when the
            // fade does.
            ObjectAnimator downLyricsAnimator = ObjectAnimator.ofFloat(mLyricsRootLayout, "alpha", 0.0f, 1.0f);
            downLyricsAnimator.setInterpolator(new AccelerateInterpolator());
            downLyricsAnimator.setDuration(300L);

            mTranslateDownAnimSetForLyrics.playTogether(translateDownBottomAnimator, translateDownSeekAnimator,
                    translateDownControllerAnimator, downLyricsAnimator);

            mTranslateDownAnimSetForLyrics.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The ghost views recorded for the sliding morph are hidden before the
                    // controls they mirror start moving.
                    hideGhostViews();
                    // Made visible at alpha 0 so the fade starts from fully transparent.
                    mLyricsRootLayout.setVisibility(View.VISIBLE);
                    mLyricsRootLayout.setAlpha(0.0f);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Final values are set again so the end state holds even if an animator
                    // stopped short; INVISIBLE keeps the layout's space.
                    mFullPlayerBottomLayout.setAlpha(0.0f);
                    mFullPlayerBottomLayout.setVisibility(View.INVISIBLE);

                    mFullPlayerSeekBarLayout.setTranslationY(mFullPlayerBottomLayout.getHeight());
                    mFullPlayerControllerLayout.setTranslationY(mFullPlayerBottomLayout.getHeight());
                    // The controls now sit at new positions, so the sliding animators built from
                    // the old bounds are refreshed.
                    refreshSlidingPlayerAnimators();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

            mTranslateUpAnimSetForLyrics = new AnimatorSet();
            // The 100 ms delay plus 200 ms duration makes the controls finish at 300 ms, together
            // with the lyrics fade-out.
            ObjectAnimator translateUpBottomAnimator = ObjectAnimator.ofFloat(mFullPlayerBottomLayout, "alpha", 1.0f);
            translateUpBottomAnimator.setStartDelay(100L);
            translateUpBottomAnimator.setInterpolator(new LinearInterpolator());
            translateUpBottomAnimator.setDuration(200L);

            ObjectAnimator translateUpSeekAnimator = ObjectAnimator.ofFloat(mFullPlayerSeekBarLayout, "translationY", 0.0f);
            translateUpSeekAnimator.setStartDelay(100L);
            translateUpSeekAnimator.setInterpolator(new LinearInterpolator());
            translateUpSeekAnimator.setDuration(200L);

            ObjectAnimator translateUpControllerAnimator = ObjectAnimator.ofFloat(mFullPlayerControllerLayout, "translationY", 0.0f);
            translateUpControllerAnimator.setStartDelay(100L);
            translateUpControllerAnimator.setInterpolator(new LinearInterpolator());
            translateUpControllerAnimator.setDuration(200L);

            ObjectAnimator upLyricsAnimator = ObjectAnimator.ofFloat(mLyricsRootLayout, "alpha", 1.0f, 0.0f);
            upLyricsAnimator.setInterpolator(new AccelerateInterpolator());
            upLyricsAnimator.setDuration(300L);

            mTranslateUpAnimSetForLyrics.playTogether(upLyricsAnimator, translateUpBottomAnimator,
                    translateUpSeekAnimator, translateUpControllerAnimator);
            mTranslateUpAnimSetForLyrics.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    hideGhostViews();
                    // Shown at the start so its fade back to alpha 1 is visible.
                    mFullPlayerBottomLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mFullPlayerBottomLayout.setAlpha(1.0f);
                    mFullPlayerSeekBarLayout.setTranslationY(0.0f);
                    mFullPlayerControllerLayout.setTranslationY(0.0f);
                    // The lyrics layer goes GONE only after it has faded out.
                    mLyricsRootLayout.setVisibility(View.GONE);
                    refreshSlidingPlayerAnimators();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        } else {
            // In landscape only the lyrics layer fades; the interpolator and 300 ms duration set
            // on the AnimatorSet apply to its single child. The ghost views are not hidden and the
            // sliding animators are not refreshed.
            mTranslateDownAnimSetForLyrics = new AnimatorSet();
            mTranslateDownAnimSetForLyrics.setInterpolator(new AccelerateInterpolator());
            ObjectAnimator downLyricsAnimator = ObjectAnimator.ofFloat(mLyricsRootLayout, "alpha", 0.0f, 1.0f);
            mTranslateDownAnimSetForLyrics.playTogether(downLyricsAnimator);
            mTranslateDownAnimSetForLyrics.setDuration(300L);
            mTranslateDownAnimSetForLyrics.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Visible at alpha 0 so the fade-in does not flash at full opacity.
                    mLyricsRootLayout.setVisibility(View.VISIBLE);
                    mLyricsRootLayout.setAlpha(0.0f);
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            mTranslateUpAnimSetForLyrics = new AnimatorSet();
            mTranslateUpAnimSetForLyrics.setInterpolator(new AccelerateInterpolator());
            ObjectAnimator upLyricsAnimator = ObjectAnimator.ofFloat(mLyricsRootLayout, "alpha", 1.0f, 0.0f);
            mTranslateUpAnimSetForLyrics.playTogether(upLyricsAnimator);
            mTranslateUpAnimSetForLyrics.setDuration(300L);
            mTranslateUpAnimSetForLyrics.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Hidden only at the end, once the fade-out has finished.
                    mLyricsRootLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

/*
 * Cross-fades a mini player and a full player inside one RelativeLayout as a sliding panel moves,
 * by turning a fraction between 0 and 1 into per-view alphas and into seek times for animators
 * that are built ahead of time. setFraction does most of the work: it clamps the fraction, takes
 * alphas from helper curves that depend on orientation, lyrics visibility and the number of album
 * animators, and seeks the background, album and button animators to fraction × 1000 ms.
 * startDragging begins a drag, and showMiniPlayer and showFullPlayer end it; all three share
 * mIsDragging and mTemporaryInvisibleImageViewForAnimation, so the album art hidden for the drag
 * is shown again at either end state. createMiniplayerExpandAnimation must run before setFraction,
 * because setFraction seeks its animator with no null check.
 */

	/**
	 * Time scale for every seeked sliding animator: a fraction f maps to play time f × 1000 ms, so
	 * f = 0.25 seeks to 250 ms.
	 */
	private static final long MAIN_ANIMATION_DURATION = 1000L;
	private static final long TRANSLATE_ANIMATION_DURATION = 200L;
	private static final long TOP_ANIMATION_DURATION = 300L;
	/**
	 * Slope that stretches a 0.2-wide band of the fraction into a full 0–1 ramp, e.g. (0.9 − 0.8)
	 * × 5 = 0.5.
	 */
	private static final float UNDER_POINT = 5.f;

	/**
	 * Builds paired sets that show (down) and hide (up) the now-playing list. The orientation is
	 * read once here, so the sets match the configuration at the moment of the call.
	 */
	public void createTranslationAnimatorsForNowplayingList() {
		ELog.d();

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			mTranslateDownAnimSetForNowplayingList = new AnimatorSet();
			mTranslateDownAnimSetForNowplayingList.setInterpolator(new LinearInterpolator());
			ObjectAnimator seekBarAlpha = ObjectAnimator.ofFloat(mFullPlayerSeekBarLayout, "alpha", 0f);
			// The seek bar height is read now. If layout has not run yet it is 0, and the
			// controller will not move.
			ObjectAnimator controllerAnim = ObjectAnimator.ofFloat(mFullPlayerControllerLayout, "translationY",
					mFullPlayerSeekBarLayout.getHeight());
			ObjectAnimator nowplayingListAlpha = ObjectAnimator.ofFloat(mNowplayingListRootLayout, "alpha", 0, 1);
			// setDuration below gives each child 200 ms, so the list fade runs from 50 ms to 250
			// ms.
			nowplayingListAlpha.setStartDelay(50);
			mTranslateDownAnimSetForNowplayingList.playTogether(seekBarAlpha, controllerAnim, nowplayingListAlpha);
			mTranslateDownAnimSetForNowplayingList.setDuration(TRANSLATE_ANIMATION_DURATION);
			mTranslateDownAnimSetForNowplayingList.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
					// Ghost views are hidden so the floating album copy does not draw over the
					// list.
					hideGhostViews();
					mNowplayingListRootLayout.setVisibility(View.VISIBLE);
					// Starting at alpha 0 keeps the list from showing fully opaque before its
					// delayed fade begins.
					mNowplayingListRootLayout.setAlpha(0);
					mFullPlayerToolbar.setTitle(R.string.nowplaying_title);
					mFullPlayerToolbar.setTitleTextColor(getResources().getColor(R.color.music_player_actionbar_title_color_nowplaying_on));
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					// End values are set directly. onAnimationEnd also fires after a cancel, so
					// the final state holds either way.
					mFullPlayerSeekBarLayout.setAlpha(0);
					mFullPlayerSeekBarLayout.setVisibility(View.INVISIBLE);
					mNowplayingListRootLayout.setAlpha(1);
					mFullPlayerControllerLayout.setTranslationY(mFullPlayerSeekBarLayout.getHeight());
					// While the list covers the player, the sliding animators are cleared, so
					// setFraction skips album and button blending.
					clearSlidingPlayerAnimators();
					mFullPlayerNowPlayingListButton.setColorFilter(getResources().getColor(R.color.app_color_accent));
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});

			// No duration is set on the whole set, so each child keeps its own. The list fades
			// over 300 ms, and the seek bar and controller start at 100 ms and run 200 ms, so all
			// three end at 300 ms.
			mTranslateUpAnimSetForNowplayingList = new AnimatorSet();
			mTranslateUpAnimSetForNowplayingList.setInterpolator(new LinearInterpolator());
			ObjectAnimator seekBarAlphaReverse = ObjectAnimator.ofFloat(mFullPlayerSeekBarLayout, "alpha", 0f, 1f);
			seekBarAlphaReverse.setStartDelay(100);
			seekBarAlphaReverse.setDuration(TRANSLATE_ANIMATION_DURATION);

			ObjectAnimator controllerAnimReverse = ObjectAnimator.ofFloat(mFullPlayerControllerLayout, "translationY", 0f);
			controllerAnimReverse.setStartDelay(100);
			controllerAnimReverse.setDuration(TRANSLATE_ANIMATION_DURATION);
			ObjectAnimator nowplayingListAlphaReverse = ObjectAnimator.ofFloat(mNowplayingListRootLayout, "alpha", 1, 0);
			nowplayingListAlphaReverse.setDuration(TOP_ANIMATION_DURATION);
			mTranslateUpAnimSetForNowplayingList.playTogether(nowplayingListAlphaReverse, seekBarAlphaReverse, controllerAnimReverse);

			mTranslateUpAnimSetForNowplayingList.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
					hideGhostViews();
					mFullPlayerToolbar.setTitle(null);
					mFullPlayerToolbar.setTitleTextColor(getResources().getColor(R.color.music_player_actionbar_title_color));
					// The seek bar must be visible before its alpha ramp, because the down set
					// left it INVISIBLE.
					mFullPlayerSeekBarLayout.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					mFullPlayerSeekBarLayout.setAlpha(1f);
					mFullPlayerControllerLayout.setTranslationY(0);
					mNowplayingListRootLayout.setAlpha(0);
					mNowplayingListRootLayout.setVisibility(View.GONE);
					// The sliding animators are rebuilt once the list is gone. On success,
					// setFraction(1f) snaps every view to the expanded state and showFullPlayer
					// sets the final visibility. On failure the failure is only logged.
					if (!createSlidingPlayerAnimators(false)) {
						ELog.d("sliding player animation creation fail");
					} else {
						setFraction(1f);
						showFullPlayer();
					}
					mFullPlayerNowPlayingListButton.setColorFilter(getResources().getColor(R.color.nowplaying_bar_icon_color));
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}
			});
		} else {
			// Landscape only fades the list; the seek bar and controller are left alone.
			mTranslateDownAnimSetForNowplayingList = new AnimatorSet();
			mTranslateDownAnimSetForNowplayingList.setInterpolator(new LinearInterpolator());
			ObjectAnimator alpha = ObjectAnimator.ofFloat(mNowplayingListRootLayout, "alpha", 0, 1);
			mTranslateDownAnimSetForNowplayingList.play(alpha);
			mTranslateDownAnimSetForNowplayingList.setDuration(TRANSLATE_ANIMATION_DURATION);
			mTranslateDownAnimSetForNowplayingList.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
					mNowplayingListRootLayout.setVisibility(View.VISIBLE);
					mFullPlayerToolbar.setTitle(R.string.nowplaying_title);
					mFullPlayerToolbar.setTitleTextColor(getResources().getColor(R.color.music_player_actionbar_title_color_nowplaying_on));
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					// As in portrait, the sliding animators are cleared while the list is shown.
					clearSlidingPlayerAnimators();
					mFullPlayerNowPlayingListButton.setColorFilter(getResources().getColor(R.color.app_color_accent));
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}
			});

			mTranslateUpAnimSetForNowplayingList = new AnimatorSet();
			mTranslateUpAnimSetForNowplayingList.setInterpolator(new LinearInterpolator());
			ObjectAnimator alphaReverse = ObjectAnimator.ofFloat(mNowplayingListRootLayout, "alpha", 1, 0);
			mTranslateUpAnimSetForNowplayingList.play(alphaReverse);
			// The hide fade lasts 300 ms, against 200 ms for the show fade.
			mTranslateUpAnimSetForNowplayingList.setDuration(TOP_ANIMATION_DURATION);
			mTranslateUpAnimSetForNowplayingList.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
					mFullPlayerToolbar.setTitle(null);
					mFullPlayerToolbar.setTitleTextColor(getResources().getColor(R.color.music_player_actionbar_title_color));
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					mNowplayingListRootLayout.setVisibility(View.GONE);
					// Same rebuild-and-snap-to-full step as in portrait.
					if (!createSlidingPlayerAnimators(false)) {
						ELog.d("sliding player animation creation fail");
					} else {
						setFraction(1f);
						showFullPlayer();
					}
					mFullPlayerNowPlayingListButton.setColorFilter(getResources().getColor(R.color.nowplaying_bar_icon_color));
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}
			});
		}
	}

	/**
	 * Stretches the mini player background from scaleX 1 to 4 over 1000 ms. It is never started,
	 * only seeked by setFraction, so fraction 0.5 gives scaleX 2.5.
	 */
	public void createMiniplayerExpandAnimation() {
		mLandscapeSlidingBGAnimator = new AnimatorSet();
		ObjectAnimator bgAnimation = ObjectAnimator.ofFloat(mMiniPlayerBGView, "scaleX", 1.f, 4.f);
		mLandscapeSlidingBGAnimator.setDuration(MAIN_ANIMATION_DURATION);
		mLandscapeSlidingBGAnimator.setInterpolator(new LinearInterpolator());
		mLandscapeSlidingBGAnimator.play(bgAnimation);
	}

	/*
	 * Clamps the fraction to [0, 1] and blends the mini and full player views
	 * accordingly, seeking the sliding animators to the matching play time.
	 */
	public void setFraction(float fraction) {
		// Out-of-range input from the panel is clamped, e.g. −0.1 becomes 0 and 1.2 becomes 1.
		if (fraction < 0) {
			fraction = 0f;
		} else if (fraction > 1) {
			fraction = 1f;
		}
		// Both players must be visible so they can be cross-faded mid-slide.
		mMiniPlayerRootView.setVisibility(View.VISIBLE);
		mFullPlayerRootView.setVisibility(View.VISIBLE);
		mFullPlayerToolbarContainer.setVisibility(VISIBLE);

		mMiniPlayerRootView.setAlpha(getMiniPlayerFractionValue(fraction));
		mMiniPlayerContentView.setAlpha(getMiniPlayerContentViewFractionValue(fraction));

		mMiniPlayerBGView.setAlpha(getMiniPlayerBGFractionValue(fraction));
		mFullPlayerRootView.setAlpha(getFullPlayerFractionValue(fraction));
		mFullPlayerToolbarContainer.setAlpha(getFullPlayerFractionValue(fraction));
		// The fraction maps to play time, e.g. 0.5 seeks to 500 ms, and scaleX comes out at 2.5.
		mLandscapeSlidingBGAnimator.setCurrentPlayTime((long) (MAIN_ANIMATION_DURATION * fraction));
		long fractionTime = (long) (fraction * MAIN_ANIMATION_DURATION);

		if (mSlidingPlayerAlbumAnimators.size() > 0) {
			// When lyrics or the list cover the album, the art stays in the mini player, the dummy
			// scale is reset to its start and the ghost is hidden.
			if (mLyricsRootLayout.getVisibility() == View.VISIBLE
					|| mNowplayingListRootLayout.getVisibility() == View.VISIBLE) {
				mMiniPlayerAlbum.setTransitionAlpha(1f);
				mDummyAlbumViewScaleAnimator.setCurrentPlayTime(0l);
				mAlbumGhostView.setVisibility(View.GONE);
			} else {
				// Transition alpha hides the mini album art while the ghost copy is animated in
				// its place.
				mMiniPlayerAlbum.setTransitionAlpha(0f);
				mAlbumGhostView.setVisibility(View.VISIBLE);
				for (Animator animator : mSlidingPlayerAlbumAnimators) {
					if (animator instanceof AnimatorSet) {
						((AnimatorSet) animator).setCurrentPlayTime(fractionTime);
					} else if (animator instanceof ValueAnimator) {
						((ValueAnimator) animator).setCurrentPlayTime(fractionTime);
					} else {
						ELog.w("DO NOTHING!");
					}
				}
				// mIsPlayingAlbumArt selects which album scale animation follows the fraction.
				if (mIsPlayingAlbumArt) {
					mDummyAlbumViewScaleAnimator.setCurrentPlayTime(fractionTime);
				} else {
					// The list scale moves only in the last fifth of the slide. Fraction 0.9 gives
					// 0.9 × 5 − 4 = 0.5, which seeks to 500 ms; 1.0 seeks to 1000 ms; 0.8 or less
					// stays at 0.
					float recyclerViewAlbumArtFraction = fraction > 0.8 ? fraction * UNDER_POINT - 4.f : 0f;
					long albumArtAnimationTime = (long) (recyclerViewAlbumArtFraction * MAIN_ANIMATION_DURATION);
					mAlbumRecyclerViewScaleXAnimator.setCurrentPlayTime((long) albumArtAnimationTime);
				}
			}
		}

		if (mSlidingPlayerButtonAnimators.size() > 0) {
			// The mini buttons are hidden and their animators take over. The list button stays
			// visible unless sLyricsVisibility is GONE.
			mMiniPlayerPrevButton.setTransitionAlpha(0f);
			mMiniPlayerPauseButton.setTransitionAlpha(0f);
			mMiniPlayerNextButton.setTransitionAlpha(0f);
			if (sLyricsVisibility == View.GONE) {
				mMiniPlayerNowPlayingListButton.setTransitionAlpha(0f);
			} else {
				mMiniPlayerNowPlayingListButton.setTransitionAlpha(1f);
			}

			for (Animator animator : mSlidingPlayerButtonAnimators) {
				if (animator instanceof AnimatorSet) {
					((AnimatorSet) animator).setCurrentPlayTime(fractionTime);
				} else if (animator instanceof ValueAnimator) {
					((ValueAnimator) animator).setCurrentPlayTime(fractionTime);
				} else {
					ELog.w("DO NOTHING!");
				}
			}
		}
	}

	/**
	 * Gives the mini player alpha for a clamped fraction. The result always falls from 1 toward 0
	 * as the panel opens, on a curve chosen by orientation, lyrics and album animator count.
	 */
	private float getMiniPlayerFractionValue(float fraction) {
		float miniPlayerFractionValue;

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

			if (mSlidingPlayerAlbumAnimators.size() > 1 && mLyricsRootLayout.getVisibility() != View.VISIBLE) {
				// Landscape with album animators and lyrics hidden holds full alpha until 0.8,
				// then fades fast: 0.9 gives 1 − 0.1 × 5 = 0.5, and 1.0 gives 0.
				if (fraction > 0.8f) {
					fraction -= 0.8f;
					miniPlayerFractionValue = 1.f - (fraction * UNDER_POINT);
				} else {
					miniPlayerFractionValue = 1.f;
				}
			} else {
				if (mSlidingPlayerAlbumAnimators.size() > 1) {
					miniPlayerFractionValue = (fraction < 0.5) ? 1.f - (fraction * 2.f) : 0f;
				} else {
					// With at most one album animator the alpha stays 1 up to 0.3, then drops to
					// about 0.7 and falls linearly to 0 at 1.
					miniPlayerFractionValue = (fraction > 0.3f) ? 1.f - fraction : 1.f;
				}
			}
		} else {
			if (mSlidingPlayerAlbumAnimators.size() > 1 && mLyricsRootLayout.getVisibility() != View.VISIBLE) {
				// The portrait fade ends early: 0.1 gives 1 − 0.5 = 0.5, and 0.2 or above gives 0.
				miniPlayerFractionValue = (fraction < 0.2f) ? 1.f - (fraction * UNDER_POINT) : 0.f;
			} else {
				miniPlayerFractionValue = (fraction < 0.5) ? 1.f - (fraction * 2.f) : 0f;
			}
		}

		return miniPlayerFractionValue;
	}

	/**
	 * Gives the full player alpha. Without lyrics the result switches from 0 to 1 at a threshold;
	 * with lyrics it follows f², e.g. 0.5 gives 0.25.
	 */
	private float getFullPlayerFractionValue(float fraction) {
		float fullPlayerFractionValue;
		if (mSlidingPlayerAlbumAnimators.size() > 1) {
			if (mLyricsRootLayout.getVisibility() != View.VISIBLE) {

				// Switches hard at 0.8, matching the point where the mini player starts its fast
				// fade.
				fullPlayerFractionValue = (fraction < 0.8) ? 0f : 1f;
			} else {

				fullPlayerFractionValue = fraction * fraction;

			}
		} else {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && mLyricsRootLayout.getVisibility() != View.VISIBLE) {
				// Landscape without album animators switches at 0.3, the same point where the mini
				// background drops to 0.
				fullPlayerFractionValue = (fraction < 0.3) ? 0f : 1f;
			} else {
				fullPlayerFractionValue = fraction * fraction;
			}
		}
		return fullPlayerFractionValue;
	}

	/**
	 * Gives the mini background alpha. It is a hard switch at 0.3 unless
	 * hasSlidingPlayerAnimation() is true.
	 */
	private float getMiniPlayerBGFractionValue(float fraction) {
		float miniPlayerBGFractionValue;
		if (hasSlidingPlayerAnimation()) {
			if (fraction >= 0.8f) {
				// Drops from 1 to 0 at 0.8, then rises back: 0.9 gives 1 − 0.1 × 5 = 0.5, and 1.0
				// gives 1.
				miniPlayerBGFractionValue = 1.f - (1.f - fraction) * UNDER_POINT;
			} else {
				miniPlayerBGFractionValue = 1.f;
			}
		} else {
			miniPlayerBGFractionValue = (fraction > 0.3f) ? 0f : 1.f;
		}
		return miniPlayerBGFractionValue;
	}

	/**
	 * Does nothing until an adapter is set.
	 */
	public void updateNowPlayingListView() {
		if (mNowplayingListAdapter != null) {
			mNowplayingListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Marks a drag and hides the real album art of the current list item, so only the animated
	 * copy is seen. A view hidden by an earlier drag is restored first.
	 */
	public void startDragging(SlidingUpPanelLayout.PanelState previousState) {
		mIsDragging = true;
		if (mSlidingPlayerAlbumAnimators.size() > 0 && mLyricsRootLayout.getVisibility() != View.VISIBLE) {

			if (mTemporaryInvisibleImageViewForAnimation != null) {
				mTemporaryInvisibleImageViewForAnimation.setVisibility(View.VISIBLE);
				mTemporaryInvisibleImageViewForAnimation = null;
			}
			// findViewByPosition returns null when that item is not laid out, and then nothing is
			// hidden.
			int position = mTrackPositionManager.getItemPosition();

			View childView = mLinearLayoutManager.findViewByPosition(position);
			if (childView != null) {
				ImageView imageView = (ImageView) childView.findViewById(R.id.player_albumart_image_view);
				if (imageView != null) {
					mTemporaryInvisibleImageViewForAnimation = imageView;
					mTemporaryInvisibleImageViewForAnimation.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * Shows the mini player and hides the full player.
	 */
	public void showMiniPlayer() {

		// Restores the album art hidden by startDragging, ending the drag.
		if (mTemporaryInvisibleImageViewForAnimation != null) {
			mTemporaryInvisibleImageViewForAnimation.setVisibility(View.VISIBLE);
			mTemporaryInvisibleImageViewForAnimation = null;
		}
		mIsDragging = false;

		mMiniPlayerRootView.setVisibility(View.VISIBLE);

		// INVISIBLE rather than GONE keeps the full player laid out, so the next slide can fade it
		// in.
		mFullPlayerRootView.setVisibility(View.INVISIBLE);
		mFullPlayerToolbarContainer.setVisibility(View.INVISIBLE);
		mFullPlayerAlbumDummy.setVisibility(View.INVISIBLE);

		if (mSlidingPlayerAlbumAnimators.size() > 0) {
			mMiniPlayerAlbum.setTransitionAlpha(1f);
			mAlbumGhostView.setVisibility(View.INVISIBLE);
		}

		if (mSlidingPlayerButtonAnimators.size() > 0) {
			mMiniPlayerPrevButton.setTransitionAlpha(1f);
			mMiniPlayerPauseButton.setTransitionAlpha(1f);
			mMiniPlayerNextButton.setTransitionAlpha(1f);
			mMiniPlayerNowPlayingListButton.setTransitionAlpha(1f);
		}

		// Scroll blocking is cleared. In landscape the mini content is registered as the
		// scrollable view.
		mSlidingPlayerController.setScrollBlockedView(null);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mSlidingPlayerController.setLandscapeScrollableView(mMiniPlayerContentView);
		}
		// Device discovery stops only when push control is not active.
		boolean isPushControlActive = MusicServiceHelper.isPushControlActive();
		ELog.d("isPushControlActive = " + isPushControlActive);
		if (!isPushControlActive) {
			stopFindPushControlDevices();
		}
		stopSeekBarUpdate();

		// On collapse the now-playing list closes, with the flags below, unless it is flagged to
		// stay open.
		if (sIsNowplayingListEnabled && !sNowplayingListShouldBeEnabled) {
			setNowplayingListVisibility(false, false);
		}
	}

	/**
	 * Shows the full player and hides the mini player.
	 */
	public void showFullPlayer() {
		if (mTemporaryInvisibleImageViewForAnimation != null) {
			mTemporaryInvisibleImageViewForAnimation.setVisibility(View.VISIBLE);
			mTemporaryInvisibleImageViewForAnimation = null;
		}
		mIsDragging = false;
		// GONE here, where showMiniPlayer hides the full player only with INVISIBLE.
		mMiniPlayerRootView.setVisibility(View.GONE);

		mFullPlayerRootView.setVisibility(View.VISIBLE);
		mFullPlayerToolbarContainer.setVisibility(VISIBLE);
		if (mSlidingPlayerAlbumAnimators.size() > 0) {
			mAlbumGhostView.setVisibility(View.GONE);
			mMiniPlayerAlbum.setTransitionAlpha(0f);
		}
		mFullPlayerAlbumDummy.setVisibility(View.INVISIBLE);

		// Mini buttons are hidden in the expanded state when button animators exist.
		if (mSlidingPlayerButtonAnimators.size() > 0) {
			mMiniPlayerPrevButton.setTransitionAlpha(0f);
			mMiniPlayerPauseButton.setTransitionAlpha(0f);
			mMiniPlayerNextButton.setTransitionAlpha(0f);
			mMiniPlayerNowPlayingListButton.setTransitionAlpha(0f);
		}

		// The controller is given null, then the lyrics and now-playing list roots, in that order.
		mSlidingPlayerController.setScrollBlockedView(null);
		mSlidingPlayerController.setScrollBlockedView(mLyricsRootLayout);
		mSlidingPlayerController.setScrollBlockedView(mNowplayingListRootLayout);
		startFindPushControlDevices();
		createSlidingPlayerOptionsMenu();

		// The seek bar updates only while the full player is shown; showMiniPlayer stops them.
		startSeekBarUpdate();

		// In immersive mode the ghost views are hidden again after expanding.
		if (mIsInImmersiveMode) {
			hideGhostViews();
		}
	}

/*
 * Builds the toolbar options menu of a full-screen player view and carries out the actions chosen
 * from a per-track context menu. Each call to createSlidingPlayerOptionsMenu clears and rebuilds
 * the menu from scratch. Which items appear depends on two static flags (lyrics visibility and
 * whether the now-playing list is enabled), the current play type in mPlayType, and device or
 * configuration checks. onContextItemSelected acts on mSelectedTrackInfo and switches on numeric
 * item ids, several of which the menu builder also adds. For downloads it calls
 * getSmartSharePullServerId and passes the result to isAvailableDownload, which looks up the
 * current track's server in the SmartShare provider.
 */
/**
 * A RelativeLayout that implements several playback, menu, album-art, drag and copy listener
 * interfaces, so the host can hand it those callbacks directly.
 */

    /**
     * Returns false for serverId -1, which is the "not found" value from
     * getSmartSharePullServerId. Otherwise it reads the server's network_type row and allows the
     * download unless that type equals ConnectivityManager.TYPE_WIFI.
     */
    private boolean isAvailableDownload(long serverId) {

        ELog.i("serverId = " + serverId);

        boolean isAvailable = false;

        if (serverId != -1) {

            // Default of 0 is kept when no row matches. Because 0 differs from TYPE_WIFI (1), a
            // server with no row is treated as downloadable.
            int networkType = 0;

            Uri uri = SmartShareMediaStore.Servers.Media.getContentUri("smartshare");

            String selection = "server_id=" + serverId;

            String[] projection = new String[]{"network_type"};
            Cursor cursor = MusicUtils.query(getContext(), uri, projection, selection, null, null);

            if (cursor != null) {

                // Only the first row is read. An empty cursor leaves networkType at 0, and the
                // cursor is closed in either case.
                if (cursor.getCount() != 0) {
                    cursor.moveToFirst();
                    networkType = cursor.getInt(0);
                }

                cursor.close();
            }

            ELog.d("network_type = " + networkType);

            // downloading is not possible over a Wi-Fi connected server
            if (networkType != ConnectivityManager.TYPE_WIFI) {
                isAvailable = true;
            }
        }

        return isAvailable;
    }

    /**
     * Looks up the server id of the currently playing audio id in the SmartShare audio table. It
     * returns -1 unless the query yields exactly one row.
     */
    private long getSmartSharePullServerId() {

        ELog.i();

        long id = MusicServiceHelper.getCurrentAudioId();

        Uri uri = SmartShareMediaStore.Audio.Media.getContentUri("smartshare");

        String selection = "_id=" + id;

        String[] projection = new String[]{"server_id"};

        long serverId = -1;

        Cursor cursor = null;

        try {

            cursor = MusicUtils.query(getContext(), uri, projection, selection, null, null);

            if (cursor != null) {
                // A count of 0 or more than 1 is treated as unknown and leaves serverId at -1, so
                // the caller will refuse the download.
                if (cursor.getCount() == 1) {
                    cursor.moveToFirst();
                    serverId = cursor.getLong(0);
                }
            }
        } catch (Exception e) {
            // the server id stays -1 when the query fails
        } finally {

            // Runs even after a swallowed exception, so the cursor is never left open.
            if (cursor != null) {
                cursor.close();
            }
        }

        ELog.d("serverId = " + serverId);

        return serverId;
    }

    /**
     * Clears and refills the toolbar menu. Call it again whenever play type, lyrics visibility or
     * the now-playing flag changes, because items are only ever added here.
     */
    public void createSlidingPlayerOptionsMenu() {
        Menu menu = mFullPlayerToolbar.getMenu();
        menu.clear();

        int themeColor = ThemeUtils.getMenuIconColor((Activity) getContext());
        // With lyrics shown in portrait, every icon is forced to white. In landscape the theme
        // colour is kept for the action icons.
        if (sLyricsVisibility == View.VISIBLE
                && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            themeColor = getResources().getColor(R.color.white);
        }

        // List-editing mode: offers remove, add-to-this-playlist and save actions, and replaces
        // the navigation icon with a back arrow instead of the down arrow.
        if (sIsNowplayingListEnabled) {
            Drawable addToPlaylsit = getContext().getDrawable(R.drawable.ic_t_list_add);
            addToPlaylsit.setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
            menu.add(Menu.NONE, 24, Menu.NONE, R.string.remove_from_playlist);

            switch (mPlayType) {
                case 900:
                    menu.add(Menu.FIRST, 48, Menu.NONE,
                            R.string.sp_Add_to_this_playlist_SHORT).setIcon(addToPlaylsit).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    menu.add(Menu.NONE, 49, Menu.NONE,
                            R.string.save_as_playlist).setIcon(R.drawable.ic_menu_save_playlist);

                    break;
                case 903:
                case 902:
                    // The add and save items appear only when the cloud code differs from
                    // 1000000L. With that code, type 902 and 903 get only the remove item.
                    if (CloudHubManager.getCloudCode(getContext(),
                            CloudMusicUtils.accountId) != 1000000L) {
                        menu.add(Menu.FIRST, 48, Menu.NONE,
                                R.string.sp_Add_to_this_playlist_SHORT).setIcon(addToPlaylsit).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                        // Type 902 labels the save item with a formatted cloud-playlist string,
                        // while 903 uses the plain save label.
                        if (mPlayType == 902) {
                            menu.add(Menu.NONE, 49, Menu.NONE,
                                    String.format(getContext().getString(R.string.save_as_cloud_playlist),
                                            getContext().getString(R.string.sp_uplusbox_NORMAL)))
                                    .setIcon(R.drawable.ic_menu_save_playlist);
                        } else {
                            menu.add(Menu.NONE, 49, Menu.NONE,
                                    R.string.save_as_playlist).setIcon(R.drawable.ic_menu_save_playlist);
                        }
                    }
                    break;
                case 901:
                    menu.add(Menu.FIRST, 48, Menu.NONE,
                            R.string.sp_Add_to_this_playlist_SHORT).setIcon(addToPlaylsit).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    break;
            }

            Drawable close;
            // A scale of (-1, 1) flips the bitmap left to right, so the back arrow points the
            // other way in right-to-left locales.
            if (MusicUtils.isRTLLocale()) {
                // mirror the back arrow for right-to-left layouts
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_ab_back_mtrl);
                Matrix matrix = new Matrix();
                matrix.setScale(-1, 1);

                Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, false);
                BitmapDrawable rotate = new BitmapDrawable(getResources(), rotateBitmap);
                close = rotate;
            } else {
                close = getResources().getDrawable(R.drawable.ic_ab_back_mtrl, getContext().getTheme());
            }
            // mutate() gives this drawable its own state, so the colour filter does not tint other
            // users of the same resource.
            close.mutate().setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
            mFullPlayerToolbar.setNavigationIcon(close);
        } else {
            // Boombox and flash-light toggles are skipped in multi-window and desktop modes. The
            // flash light is still offered on its own when boombox is unsupported.
            boolean isMultiWindowMode = ((Activity) getContext()).isInMultiWindowMode();
            boolean isDesktopMode = MusicUtils.isRunningOnDesktopDisplay(getContext());
            boolean isBoomboxEnabled = PhonecertHelper.isBoomBoxShowSupported(getContext());
            boolean isFlashLightEnabled = PhonecertHelper.isBeatLightSupported(getContext());
            ELog.d("isBoomBoxShowSupported = " + isBoomboxEnabled);
            ELog.d("isBeatLightSupported = " + isFlashLightEnabled);
            ELog.d("isMultiWindowMode = " + isMultiWindowMode);
            ELog.d("isDesktopMode = " + isDesktopMode);

            if (isBoomboxEnabled) {
                if (!isMultiWindowMode && !isDesktopMode) {
                    StringBuilder boombox = new StringBuilder(
                            ((Activity) getContext()).getString(R.string.boombox_show));
                    Drawable boomboxDrawable;
                    // The label names the opposite state. When boombox mode is active the text
                    // reads "... off" and the icon shows the active state, and the reverse when it
                    // is inactive.
                    if (PhonecertHelper.isBoomboxShowMode()) {
                        boombox.append(" ").append(((Activity) getContext()).getString(R.string.capital_off).toLowerCase());
                        boomboxDrawable = getContext().getDrawable(R.drawable.ic_t_boombox);
                    } else {
                        boombox.append(" ").append(((Activity) getContext()).getString(R.string.capital_on).toLowerCase());
                        boomboxDrawable = getContext().getDrawable(R.drawable.ic_t_boombox_off);
                    }
                    boomboxDrawable.mutate().setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
                    menu.add(Menu.FIRST, 81, Menu.NONE, boombox.toString())
                            .setIcon(boomboxDrawable).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                    StringBuilder flashLightSb = new StringBuilder(
                            ((Activity) getContext()).getString(R.string.flash_light_l));
                    Drawable flashLightDrawable;
                    // The flash counts as active only when the phonecert mode is non-zero and the
                    // flash effect is in use. Otherwise the item offers to turn it on.
                    if (PhonecertHelper.getPhonecertMode() != 0
                            && PhonecertHelper.isUseFlashEffect()) {
                        flashLightSb.append(" ").append(((Activity) getContext()).getString(R.string.capital_off).toLowerCase());
                        flashLightDrawable = getContext().getDrawable(R.drawable.ic_t_flash_light);
                    } else {
                        flashLightSb.append(" ").append(((Activity) getContext()).getString(R.string.capital_on).toLowerCase());
                        flashLightDrawable = getContext().getDrawable(R.drawable.ic_t_flash_light_off);
                    }
                    flashLightDrawable.mutate().setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
                    menu.add(Menu.FIRST, 82, Menu.NONE, flashLightSb.toString())
                            .setIcon(flashLightDrawable).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                }
            } else if (isFlashLightEnabled) {
                StringBuilder beatLight = new StringBuilder(((Activity) getContext()).getString(R.string.flash_light_l));
                Drawable flashLightDrawable;
                if (PhonecertHelper.isFlashOnlyMode()) {
                    beatLight.append(" ").append(((Activity) getContext()).getString(R.string.capital_off).toLowerCase());
                    flashLightDrawable = getContext().getDrawable(R.drawable.ic_t_flash_light);
                } else {
                    beatLight.append(" ").append(((Activity) getContext()).getString(R.string.capital_on).toLowerCase());
                    flashLightDrawable = getContext().getDrawable(R.drawable.ic_t_flash_light_off);
                }
                flashLightDrawable.mutate().setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
                // Reuses id 81, the boombox id. This is possible because the two branches never
                // both run, so id 81 means whichever toggle is shown.
                menu.add(Menu.FIRST, 81, Menu.NONE, beatLight.toString())
                        .setIcon(flashLightDrawable).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }

            // The global audio effect item takes precedence. The hi-fi item (id 78) is added only
            // when global effects are unsupported, with a quad-DAC label when that flag is set.
            if (MusicConfig.SUPPORT_GLOBAL_AUDIO_EFFECT) {
                Drawable effectDrawable = getContext().getDrawable(R.drawable.ic_menu_other_effect);
                effectDrawable.mutate().setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
                menu.add(Menu.FIRST, 80, Menu.NONE, R.string.sound_quality_effect_title)
                        .setIcon(effectDrawable).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            } else if (MusicConfig.SUPPORT_HIFI_MODE) {
                Drawable hifiDrawable = getContext().getDrawable(R.drawable.ic_t_hifi);
                hifiDrawable.mutate().setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
                menu.add(Menu.FIRST, 78, Menu.NONE, MusicConfig.IS_QUAD_DAC ? R.string.hifi_quad_mode_NORMAL : R.string.hifi_mode_NORMAL)
                        .setIcon(hifiDrawable).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }

            if (MusicUtils.isSupportPushControl(getContext())) {

                // Play-on-other-device is hidden for types 902 and 903, here as an action icon (id
                // 45) and again below as an overflow item (id 77).
                if (mPlayType != 902 && mPlayType != 903) {
                    Drawable screenShareDrawable = getContext().getDrawable(R.drawable.ab_screenshare_off);
                    screenShareDrawable.mutate().setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
                    menu.add(Menu.FIRST, 45, Menu.NONE, R.string.play_on_other_device)
                            .setIcon(screenShareDrawable).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                }

            }

            MusicUtils.isSupportPushControl(getContext());
            // The tinted search icon is shared by the type-900 search item and the type-903 cloud
            // search item.
            Drawable tmp = getContext().getDrawable(R.drawable.ic_t_search);
            tmp.mutate().setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
            if (mPlayType == 900) {
                menu.add(Menu.FIRST, 19, Menu.NONE, R.string.search_title).setIcon(tmp);
            }

            switch (mPlayType) {
                case 900:
                    menu.add(Menu.NONE, 1, Menu.NONE, R.string.add_to_playlist)
                            .setIcon(android.R.drawable.ic_menu_add);
                    menu.add(Menu.FIRST, 10, Menu.NONE, R.string.delete_item);

                    break;
                case 901:
                    menu.add(Menu.FIRST, 55, Menu.NONE, R.string.sp_bua_download_NORMAL);
                    break;
                case 903:
                    // Type 903 looks up the cloud code and name once and uses them for both the
                    // search label and the add-to-playlist label.
                    final long accountId = CloudHubManager.getCloudCode(getContext(), CloudMusicUtils.accountId);
                    final String CloudName = CloudHubManager.getCloudName(getContext(), accountId);
                    menu.add(Menu.NONE, 69, Menu.NONE,
                            String.format(((Activity) getContext()).getString(R.string.sp_Search_with_Normal),
                                    CloudName)).setIcon(tmp);

                    if (accountId != 1000000L) {
                        menu.add(Menu.FIRST, 10, Menu.NONE, R.string.delete_item);

                        menu.add(Menu.NONE, 1, Menu.NONE, String.format(
                                ((Activity) getContext()).getString(R.string.sp_add_to_x_playlist_NORMAL),
                                CloudName)).setIcon(android.R.drawable.ic_menu_add);

                        menu.add(Menu.FIRST, 55, Menu.NONE, R.string.sp_bua_download_NORMAL);
                        // The share-link item (id 68) is added only when the provider for this
                        // account reports FILE_SHARE support.
                        if (ProviderInfo.get((Activity) getContext(),
                                accountId).isSupportedFeature(Feature.FILE_SHARE)) {
                            menu.add(Menu.FIRST, 68, Menu.NONE, R.string.sp_share_link_NORMAL);
                        }
                    } else {
                        // For cloud code 1000000L only delete and download are offered, without
                        // add-to-playlist or share link.
                        menu.add(Menu.FIRST, 10, Menu.NONE, R.string.delete_item);
                        menu.add(Menu.FIRST, 55, Menu.NONE, R.string.sp_bua_download_NORMAL);
                    }
                    break;
            }

            if (mPlayType == 902) {
                menu.add(Menu.NONE, 1, Menu.NONE, String.format(
                        ((Activity) getContext()).getString(R.string.sp_add_to_x_playlist_NORMAL),
                        ((Activity) getContext()).getString(R.string.sp_uplusbox_NORMAL)))
                        .setIcon(android.R.drawable.ic_menu_add);
            }

            // Types 900 and 903 get the music-video item (id 44). With COUNTRY "CN", it is added
            // only when the checked package is installed and is either a system app or not
            // disabled.
            if (mPlayType != 902 && mPlayType != 901) {
                if ("CN".equals(MusicConfig.COUNTRY)) {
                    boolean isInstalled = appInstalledOrNot(getContext(), "com.qiyi.video");
                    ELog.d("isInstalled = " + isInstalled);
                    if (isInstalled) {
                        boolean isSystemApp = isSystemApp("com.qiyi.video");
                        ELog.d("isSystemApp = " + isSystemApp);
                        if (isSystemApp) {
                            menu.add(Menu.NONE, 44, Menu.NONE, R.string.sp_Music_video_SHORT);
                        } else {
                            boolean isPackageDisabled = MusicUtils.isPackageDisabled(getContext(),
                                    "com.qiyi.video");
                            ELog.d("isPackageDisabled = " + isPackageDisabled);
                            if (!isPackageDisabled) {
                                menu.add(Menu.NONE, 44, Menu.NONE, R.string.sp_Music_video_SHORT);
                            }
                        }
                    }
                } else {
                    menu.add(Menu.NONE, 44, Menu.NONE, R.string.sp_Music_video_SHORT);
                }
            }

            if (MusicUtils.isSupportPushControl(getContext())
                    && mPlayType != 902
                    && mPlayType != 903) {
                menu.add(Menu.NONE, 77, Menu.NONE, R.string.play_on_other_device);
            }

            // The ringtone item (id 2) appears only on non-tablet UI for type 900. It matches case
            // 2 of onContextItemSelected.
            if (!MusicConfig.TABLET_UI
                    && mPlayType == 900) {
                menu.add(Menu.FIRST, 2, Menu.NONE, R.string.sp_set_as_ringtone_NORMAL);
            }

            // Same id 87 either way; only the label changes, to pitch/speed when the audio effect
            // type is -1.
            if (MusicConfig.getAudioEffectType() == -1) {
                menu.add(Menu.FIRST, 87, Menu.NONE, R.string.pitch_speed);
            } else {
                menu.add(Menu.FIRST, 87, Menu.NONE, R.string.sp_audio_effect_NORMAL);
            }

            menu.add(Menu.FIRST, 15, Menu.NONE, R.string.detail_menu);

            menu.add(Menu.FIRST, 16, Menu.NONE, R.string.sp_Settings_NORMAL);

            // Called after every item has been added, so all items exist when it runs.
            refreshPushControlMenu();

            // Unlike themeColor, the down arrow turns white whenever lyrics are visible, in
            // landscape too, so it can differ from the other icons there.
            int iconColor = themeColor;
            if (sLyricsVisibility == View.VISIBLE) {
                iconColor = getResources().getColor(R.color.white, getContext().getTheme());
            }
            Drawable drawable = getContext().getDrawable(R.drawable.ic_t_arrow_down);
            drawable.mutate().setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
            mFullPlayerToolbar.setNavigationIcon(drawable);
        }
    }

    /**
     * Calculates the scroll offset for the album art list. In portrait mode this is
     * the horizontal distance that centers the album art card on the screen,
     * otherwise 0.
     */
    private int calculateAlbumArtScrollOffset() {
        // Example in portrait: screen width 1080, list height 800, side margin 40.5, art margin
        // 16. The difference 24.5 is truncated to 24 before doubling, so the card is 800 + 48 =
        // 848 and the offset is (1080 - 848) / 2 = 116. A card wider than the screen gives a
        // negative offset.
        Display display = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
        int distanceFromTop = 0;

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait mode
            Point size = new Point();
            display.getSize(size);

            float sideMargin = getResources().getDimension(R.dimen.player_albumart_side_margin);
            float albumArtMargin = getResources().getDimension(R.dimen.player_albumart_margin);
            // The cast applies to the margin difference before the multiplication by 2, so
            // fractional margins lose up to one pixel per side.
            int anchorCardWidth = mAlbumArtRecyclerView.getHeight()
                    + (int) (sideMargin - albumArtMargin) * 2;
            distanceFromTop = (size.x - anchorCardWidth) / 2;

        } else {
            distanceFromTop = 0;
        }

        return distanceFromTop;
    }

    /**
     * Dispatches on the item id using the audio id of mSelectedTrackInfo. It always returns true,
     * even for ids with no case, so the selection is reported as handled.
     */
    public boolean onContextItemSelected(MenuItem item) {

        int menuItemId = item.getItemId();
        ELog.d("itemId = " + menuItemId);

        mSelectedTrackInfo = mTrackInfo;
        long id = mSelectedTrackInfo.getAudioId();

        switch (menuItemId) {
            case 2: {
                // set as phone ringtone
                LDBUtils.sendLog(getContext(), "Music_ContextMenu", "PhoneRingtone");
                Context context = getContext();

                // With trim support, a trim dialog opens (flag false here, true for the caller
                // ringtone in case 70), and only if the track can be a ringtone. Without trim
                // support, a multi-SIM device gets a SIM choice dialog; otherwise the ringtone is
                // set directly.
                if (MusicUtils.isTrimSupported(context)) {
                    ELog.d("isTrimSupported = true");

                    if (MusicUtils.isRingtoneAvailable(getContext(), id)) {
                        String title = mSelectedTrackInfo.getTitle();
                        String artist = mSelectedTrackInfo.getArtist();
                        TrimInfo trimInfo = new TrimInfo(id, title, artist);
                        mTrimDialogManager = new TrimDialogManager((Activity) getContext(), trimInfo, false);
                        mTrimDialogManager.showTrimDialog();
                    }
                } else {
                    ELog.d("isTrimSupported = false");

                    if (MusicUtils.isMultiSIMEnabled(context))
                        MusicUtils.ringtoneSimDialog((Activity) getContext(), id, false, null);
                    else
                        MusicUtils.setRingtone(getContext(), id, 40);
                }
                break;
            }

            case 3: {
                // add to the playlist carried by the menu item's intent
                long[] song = new long[]{id};
                // The target playlist comes from a "playlist" extra on the item's intent, so the
                // item must carry an intent. A missing extra yields playlist id 0.
                long playlistId = item.getIntent().getLongExtra("playlist", 0L);
                PlaylistUtils.addingItems(getContext(), song, playlistId);
                break;
            }

            case 4:
                new Intent().setClass(getContext(), CreatePlaylist.class);
                break;

            case 10: {
                LDBUtils.sendLog(getContext(), "Music_ContextMenu", "Delete");
                // The delete popup reads the "description", "items" and "showtoast" keys from the
                // extras of the intent built below.
                long[] list = new long[]{(int) id};
                Bundle b = new Bundle();
                b.putString("description", getContext().getString(R.string.sp_Delete_this_song_NORMAL));
                b.putLongArray("items", list);
                b.putBoolean("showtoast", true);
                Intent intent = new Intent();
                intent.putExtras(b);
                MusicUtils.createDeletePopup((Activity) getContext(), intent,
                        R.string.delete_item);
                break;
            }

            case 12: {
                long[] song = new long[]{id};
                PlaylistUtils.addToCurrentPlaylist(getContext(), song);
                break;
            }

            case 15:
                LDBUtils.sendLog(getContext(), "Music_ContextMenu", "Details");

                // Details are routed by play type: 901, 902 and 903 each use their own display
                // call, and every other type uses the local detail view.
                if (mPlayType == 901) {
                    MusicUtils.smartShareDisplayDetailInfo(getContext(), id, mPlayType);
                } else if (mPlayType == 902) {
                    CloudMusicUtils.displayDetailInfo(getContext(), id);
                } else if (mPlayType == 903) {
                    CloudMusicUtils.displayTrackDetailInfo(getContext(), id, CloudMusicUtils.accountId);
                } else {
                    MusicUtils.displayDetailInfo(getContext(), id);
                }
                break;

            case 28:
                // Starts a DRM rights renewal for the track's file path, passing this activity's
                // component name.
                DrmUtils.createContentActRightRenewal(mSelectedTrackInfo.getAudioPath(),
                        getContext(), ((Activity) getContext()).getComponentName());
                break;

            case 29: {
                long[] list3 = new long[]{id};
                PlaylistUtils.addToFavoritePlaylist(getContext(), list3);
                break;
            }

            case 55:
                LDBUtils.sendLog(getContext(), "Music_ContextMenu", "Download");

                // Downloads run only for type 901 with a non-negative id. The current track's
                // server is looked up first, and a Wi-Fi server gets a toast instead of a
                // download.
                if (mPlayType == 901 && id > -1L) {
                    try {
                        long[] list2 = new long[]{id};

                        if (isAvailableDownload(getSmartSharePullServerId())) {
                            MusicUtils.downloadFiles(getContext(), list2, 7);
                        } else {
                            MusicUtils.showToast(getContext(),
                                    getContext().getString(R.string.cannot_download_files_using_wifi_direct));
                        }

                    } catch (Exception e) {
                        ELog.e("Exception: " + e.getMessage());
                    }
                }
                break;

            case 70: {
                // set as caller ringtone
                LDBUtils.sendLog(getContext(), "Music_ContextMenu", "CallerRingtones");

                if (MusicUtils.isTrimSupported(getContext())) {
                    ELog.d("isTrimSupported = true");

                    if (MusicUtils.isRingtoneAvailable(getContext(), id)) {
                        ELog.d("Ringtone is available");
                        String title = mSelectedTrackInfo.getTitle();
                        String artist = mSelectedTrackInfo.getArtist();
                        TrimInfo trimInfo = new TrimInfo(id, title, artist);
                        mTrimDialogManager = new TrimDialogManager((Activity) getContext(), trimInfo, true);
                        mTrimDialogManager.showTrimDialog();
                    }
                } else {
                    ELog.d("isTrimSupported = false");

                    // Without trim support, setting a caller ringtone needs WRITE_CONTACTS. If it
                    // is missing, permission is requested with code 76825, which the permission
                    // result callback receives. The trim path above does not check it.
                    final int grantContactPermission = getContext().checkSelfPermission(Manifest.permission.WRITE_CONTACTS);

                    if (grantContactPermission != PackageManager.PERMISSION_GRANTED) {
                        ((Activity) getContext()).requestPermissions(new String[]{Manifest.permission.WRITE_CONTACTS}, 76825);
                    } else {
                        MusicUtils.setCallerRingTone((Activity) getContext(), 70);
                    }
                }
                break;
            }

            default:
                break;
        }
        return true;
    }

/*
 * Routes the full player's toolbar and overflow menu choices to playlist, details, ringtone,
 * download, delete, search, settings, video-search and light-effect actions. onMenuItemClick
 * switches on the item id and, for most items, branches again on mPlayType, sending play types 902
 * and 903 to the CloudMusicUtils and CloudHub helpers and the rest to MusicUtils. The current
 * track comes from mTrackInfo, while the download and selection items read the current audio id
 * from MusicServiceHelper instead. connectQIYI builds an artist-and-title search query from the
 * same track and hands it to an external app by a view intent.
 */
/**
 * A RelativeLayout that also serves as the listener for playback service callbacks, toolbar menu
 * clicks, album-art events, drag starts, the top button and ringtone copy completion; every
 * handler in this class calls getContext() and casts it to Activity, so it must be inflated inside
 * an Activity.
 */

    /**
     * Handles toolbar and overflow menu selections of the full player.
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Logs the raw item id, because the switch below uses only numeric ids.
        ELog.d(menuItem.getItemId() + "");
        // Every path through this switch ends by returning true, including the cases that break
        // and the default, so the click is always reported as handled.
        switch (menuItem.getItemId()) {
            case 1:
                LDBUtils.sendLog(getContext(), "Music_OverflowMenu", "AddToPlaylist");
                // Play type 903 passes the CloudHub account id to the playlist dialog, 902 passes
                // 0L, and every other type uses the local dialog.
                if (mPlayType == 903) {
                    CloudMusicUtils.showPlaylistDig(getContext(), CloudMusicUtils.accountId,
                            null);
                } else if (mPlayType == 902) {
                    CloudMusicUtils.showPlaylistDig(getContext(), 0L, null);
                } else {
                    // For play type 900 the song is first checked with checkValidSong; if it
                    // fails, no dialog is shown.
                    if (mPlayType == 900
                            && !MusicUtils.checkValidSong(getContext(),
                            mTrackInfo.getAudioId())) {
                        // Clears any submenu attached to the item, so no stale playlist choices
                        // remain visible when the song is not valid.
                        if (menuItem.getSubMenu() != null) {
                            menuItem.getSubMenu().clear();
                        }
                        return true;
                    }
                    showPlaylistDialog();
                }
                return true;

            case 15:
                LDBUtils.sendLog(getContext(), "Music_OverflowMenu", "Details");
                // Captured once so all four detail branches show the same track even if the member
                // changes during the call.
                final long audioId = mTrackInfo.getAudioId();
                if (mPlayType == 901) {
                    MusicUtils.smartShareDisplayDetailInfo(getContext(), audioId, mPlayType);
                } else if (mPlayType == 902) {
                    CloudMusicUtils.displayDetailInfo(getContext(), audioId);
                } else if (mPlayType == 903) {
                    CloudMusicUtils.displayTrackDetailInfo(getContext(), audioId,
                            CloudMusicUtils.accountId);
                } else {
                    MusicUtils.displayDetailInfo(getContext(), audioId);
                }
                return true;

            case 2:
                LDBUtils.sendLog(getContext(), "Music_OverflowMenu", "SetAsRingtone");
                createSetAsRingtoneDialog();
                return true;

            case 87:
                // A result of -1 means there is no blocking message and the PlayEffect screen
                // opens; any other value is a string resource shown as a toast, and the screen is
                // not opened.
                int msgId = MusicUtils.getPlayEffectToastMsg(getContext());
                if (msgId != -1) {
                    MusicUtils.showToast(getContext(), getContext().getString(msgId));
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getContext(), PlayEffect.class);
                    getContext().startActivity(intent);
                }
                LDBUtils.sendLog(getContext(), "Music_OverflowMenu", "PitchAndSpeed");
                return true;

            case 55:
                LDBUtils.sendLog(getContext(), "Music_OverflowMenu", "Download");
                if (mPlayType == 903) {
                    // For 903 the download request carries one content uri built from the CloudHub
                    // account id and the audio id currently reported by the service, not the id
                    // held in mTrackInfo.
                    final ArrayList<android.net.Uri> removeUrlList = new ArrayList<>();
                    removeUrlList
                            .add(CloudHubMediaStore.Audio.getContentUri(CloudMusicUtils.accountId,
                                    MusicServiceHelper.getCurrentAudioId()));
                    mCloudHubManager.requestDownload(removeUrlList);
                } else {
                    // Other play types download a single-element id array, with 7 passed as the
                    // download type, but only when isAvailableDownload accepts the pull server id;
                    // otherwise a toast explains the download cannot run.
                    final long[] list = new long[1];
                    list[0] = mTrackInfo.getAudioId();

                    // The server id comes from getSmartSharePullServerId, which is evaluated for
                    // every play type that reaches this branch.
                    if (isAvailableDownload(getSmartSharePullServerId())) {
                        MusicUtils.downloadFiles(getContext(), list, 7);
                    } else {
                        MusicUtils.showToast(getContext(),
                                getContext().getString(R.string.cannot_download_files_using_wifi_direct));
                    }
                }
                return true;

            case 78:
                LDBUtils.sendLog(getContext(), "Music_ActionBarMenu", "HiFiDAC");
                MusicUtils.startHifiDACSettings(getContext());
                return true;

            case 80:
                LDBUtils.sendLog(getContext(), "Music_ActionBarMenu", "DTS");
                MusicUtils.startDTSSettingActivity(getContext());
                break;

            case 49:
                // This intent variable is declared inside the switch body, so its scope reaches
                // the later cases, which reuse it; each of them assigns a new Intent before use
                // because Java does not count it as assigned there.
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(getContext(), CreatePlaylist.class);
                // Play types 902 and 903 both mark the new playlist with the extra cloud=1, and
                // only 903 also adds the account id; the screen is started for a result with
                // request code 803.
                if (mPlayType == 902 || mPlayType == 903) {
                    intent.putExtra("cloud", 1);
                    if (mPlayType == 903) {
                        intent.putExtra("accountId", CloudMusicUtils.accountId);
                    }
                }
                ((Activity) getContext()).startActivityForResult(intent, 803);
                break;

            case 48:
                // Opens the multi-selection screen on the now-playing list, using playlistId -1
                // and playlist "nowplaying", and the screen class and listType depend on
                // mPlayType.
                intent = new Intent();
                intent.putExtra("playlistId", -1);
                intent.putExtra("playlist", "nowplaying");
                if (mPlayType == 901) {
                    intent.setClass(getContext(), MultiSelectionListWithSearchActivity.class);
                    intent.putExtra("listType", 7);
                    // For play type 901 the server id looked up for the currently playing audio is
                    // sent along, and the list type becomes 7 instead of 1.
                    final long id = MusicServiceHelper.getCurrentAudioId();
                    final long deviceId = CursorUtils.getPlayServerIdForSmartShare(
                            getContext().getApplicationContext(), id);
                    ELog.d("deviceId = " + deviceId);
                    intent.putExtra("serverid", deviceId);
                } else if (mPlayType == 902) {
                    intent.setClass(getContext(), CloudMultiSelectionListWithSearchActivity.class);
                    intent.putExtra("listType", 1);
                } else if (mPlayType == 903) {
                    intent.setClass(getContext(),
                            CloudHubMultiSelectionListWithSearchActivity.class);
                    intent.putExtra("account_id", CloudMusicUtils.accountId);
                    intent.putExtra("listType", 1);
                } else {
                    intent.setClass(getContext(), MultiSelectionListWithSearchActivity.class);
                    intent.putExtra("listType", 1);
                }
                // Passes the item id (48) through, so the receiving screen knows which menu action
                // opened it.
                intent.putExtra("actionType", menuItem.getItemId());
                getContext().startActivity(intent);
                break;

            case 19:
                LDBUtils.sendLog(getContext(), "Music_OverflowMenu", "Search");
                intent = new Intent();
                intent.setClass(getContext(), QueryBrowserActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is set on the search intent, and the fade transition
                // replaces the default animation.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("search", true);
                ((Activity) getContext()).startActivity(intent);
                ((Activity) getContext()).overridePendingTransition(R.anim.fade_in,
                        R.anim.fade_out);
                // Closes any open overflow popup, so it is not still showing when the user returns
                // from search.
                mFullPlayerToolbar.dismissPopupMenus();
                return true;

            case 24:
                intent = new Intent(Intent.ACTION_EDIT);
                // An ACTION_EDIT intent with Uri.EMPTY and the track directory MIME type, sent
                // explicitly to EditablePlaylistActivity by the setClass call below.
                intent.setDataAndType(Uri.EMPTY, "vnd.android.cursor.dir/track");
                intent.putExtra("playlist", "nowplaying");
                // playtype is added only for 901, 902 and 903; for any other play type the extra
                // is absent and the editor falls back to its own default.
                if (mPlayType == 901) {
                    intent.putExtra("playtype", 901);
                } else if (mPlayType == 902) {
                    intent.putExtra("playtype", 902);
                } else if (mPlayType == 903) {
                    intent.putExtra("playtype", 903);
                }
                intent.putExtra("fromSlidingPlayer", true);
                // Lets the editor open at the same scroll position; RecyclerView returns
                // NO_POSITION (-1) when no row is fully visible, and that value is passed on
                // unchanged.
                int firstVisibleItemPos = mNowplayingListLayoutManager
                        .findFirstCompletelyVisibleItemPosition();
                intent.putExtra("firstVisibleItemPos", firstVisibleItemPos);
                intent.setClass(getContext(), EditablePlaylistActivity.class);
                getContext().startActivity(intent);
                ((Activity) (getContext())).overridePendingTransition(R.anim.fade_in,
                        R.anim.fade_out);
                break;

            case 10:
                LDBUtils.sendLog(getContext(), "Music_OverflowMenu", "Delete");
                Bundle bundle;
                // The CloudHub delete path builds the manager on first use with the current
                // account id and passes it, along with the track's content uri, to the cloud
                // delete popup.
                if (mPlayType == 903) {
                    if (mCloudHubManager == null) {
                        mCloudHubManager = CloudHubManager.getInstance(getContext(),
                                CloudMusicUtils.accountId);
                    }
                    final ArrayList<android.net.Uri> removeUrlList = new ArrayList<>();
                    final long audioId1 = mTrackInfo.getAudioId();
                    ELog.d("audioId = " + audioId1);
                    removeUrlList
                            .add(CloudHubMediaStore.Audio.getContentUri(CloudMusicUtils.accountId,
                                    audioId1));
                    bundle = new Bundle();
                    // In this branch the delete message is fetched without the title argument,
                    // unlike the local branch below, which formats the title into it.
                    final String deleteMsg = getContext().getString(R.string.sp_Delete_this_song_NORMAL);
                    bundle.putString("description", deleteMsg);
                    bundle.putBoolean("showtoast", true);
                    bundle.putLongArray("items", new long[]{audioId1});
                    final Intent dialogIntent = new Intent();
                    dialogIntent.putExtras(bundle);
                    CloudMusicUtils.createDeletePopup((Activity) getContext(), dialogIntent,
                            removeUrlList,
                            mCloudHubManager);
                } else {
                    final long[] list = new long[1];
                    list[0] = mTrackInfo.getAudioId();
                    // Local deletes stop silently when checkValidSong rejects the id, before any
                    // popup is built.
                    if (!MusicUtils.checkValidSong(getContext(), list[0])) {
                        return true;
                    }
                    bundle = new Bundle();
                    final String title = mTrackInfo.getTitle();
                    final String deleteMsg =
                            getContext().getString(R.string.sp_Delete_this_song_NORMAL, title);
                    bundle.putString("description", deleteMsg);
                    bundle.putLongArray("items", list);
                    bundle.putBoolean("showtoast", true);
                    intent = new Intent();
                    intent.putExtras(bundle);
                    MusicUtils.createDeletePopup((Activity) getContext(), intent,
                            R.string.delete_item);
                }
                return true;

            case 44:
                LDBUtils.sendLog(getContext(), "Music_OverflowMenu", "MusicVideo");
                // Before the video app opens, an accessibility announcement about a new window is
                // sent, but only when accessibility is enabled; any exception is logged and
                // swallowed so the video search still runs.
                try {
                    AccessibilityManager am =
                            (AccessibilityManager) getContext()
                                    .getSystemService(Context.ACCESSIBILITY_SERVICE);
                    if (am.isEnabled()) {
                        ELog.d("accessibility manager is enabled");
                        AccessibilityEvent event = AccessibilityEvent
                                .obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);
                        event.getText().add(((Activity) getContext())
                                .getString(R.string.talkback_open_in_new_window));
                        am.sendAccessibilityEvent(event);
                    }
                } catch (Exception ex) {
                    ELog.e(ex.toString());
                }

                // The country config picks which video search runs: connectQIYI for "CN",
                // connectYouTube for every other value.
                if ("CN".equals(MusicConfig.COUNTRY)) {
                    connectQIYI();
                } else {
                    connectYouTube();
                }
                break;

            case 45:
                LDBUtils.sendLog(getContext(), "Music_ActionBarMenu", "PlayOnOtherDevice");
                // The action bar and overflow variants of play-on-other-device differ only in the
                // code passed to launchPlayContent, 100002 and 100003.
                launchPlayContent(100002);
                return true;

            case 77:
                LDBUtils.sendLog(getContext(), "Music_OverflowMenu", "PlayOnOtherDevice");
                launchPlayContent(100003);
                return true;

            case 62:
                LDBUtils.sendLog(getContext(), "Music_OverflowMenu", "Help");

                intent = new Intent();
                intent.setClass(getContext(), HelpListActivity.class);
                getContext().startActivity(intent);
                return true;

            case 69:
                intent = new Intent();
                intent.setClass((Activity) getContext(), CloudHubQueryBrowserActivity.class);
                intent.putExtra("search", true);
                intent.putExtra("account_id", CloudMusicUtils.accountId);
                getContext().startActivity(intent);
                return true;

            case 16:
                LDBUtils.sendLog(getContext(), "Music_OverflowMenu", "Settings");

                intent = new Intent();
                intent.setClass(getContext(), SettingListActivity.class);
                getContext().startActivity(intent);
                return true;

            case 81:
            case 82:
                // msg holds any unavailability message from PhonecertHelper, and mode is the
                // phonecert mode about to be applied; both items share this inner switch, and each
                // of its breaks leads to the outer break.
                String msg = null;
                int mode = 0;
                switch (menuItem.getItemId()) {
                    case 81:
                        // Acts as a toggle: if the supported effect is already active (boombox
                        // show in mode 2 or beat light in mode 1), mode is set to 0 and nothing
                        // else runs.
                        if ((PhonecertHelper.isBoomBoxShowSupported(getContext())
                                && PhonecertHelper.getPhonecertMode() == 2)
                                || (PhonecertHelper.isBeatLightSupported(getContext())
                                && PhonecertHelper.getPhonecertMode() == 1)) {
                            mode = 0;
                            PhonecertHelper.setPhonecertMode(getContext().getApplicationContext(),
                                    mode);
                            LDBUtils.sendLog(getContext(), "Music_ActionBarMenu",
                                    "BoomboxShow_Off");
                            break;
                        }
                        // The first availability check uses mode 2 when boombox show is supported
                        // and mode 1 otherwise; a non-null message is shown as a toast and ends
                        // the click.
                        if (PhonecertHelper.isBoomBoxShowSupported(getContext())) {
                            msg = PhonecertHelper.checkAndReturnMessageIfUnAvailable(
                                    getContext().getApplicationContext(), 2);
                        } else {
                            msg = PhonecertHelper.checkAndReturnMessageIfUnAvailable(
                                    getContext().getApplicationContext(), 1);
                        }
                        if (msg != null) {
                            MusicUtils.showToast(getContext(), msg);
                            return true;
                        }
                        // Without RECORD_AUDIO the permission is requested with code 76826 and the
                        // click ends without changing the mode.
                        if (getContext().checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                                != PackageManager.PERMISSION_GRANTED) {
                            ((Activity) getContext()).requestPermissions(
                                    new String[]{Manifest.permission.RECORD_AUDIO},
                                    76826);
                            return true;
                        }
                        // Beat-light support takes priority: mode becomes 1 if it is supported and
                        // 2 otherwise, so a device supporting both gets mode 1 here, even though
                        // the first check used mode 2.
                        mode = PhonecertHelper.isBeatLightSupported(getContext()
                                .getApplicationContext()) ? 1 : 2;
                        msg = PhonecertHelper.checkAndReturnMessageIfUnAvailable(
                                getContext().getApplicationContext(), mode);
                        if (msg != null) {
                            MusicUtils.showToast(getContext(), msg);
                            return true;
                        }
                        final boolean isBoombox = PhonecertHelper
                                .isBoomBoxShowSupported(getContext().getApplicationContext());
                        boolean isDisplayPhonecertInitialGuide =
                                PreferenceUtils.loadDisplayPhonecertInitialGuide(
                                        getContext().getApplicationContext());
                        ELog.d("isDisplay = " + isDisplayPhonecertInitialGuide);
                        // When the initial guide preference is still set and the mode would be
                        // boombox or 1, the guide activity opens instead, and the mode is left
                        // unchanged.
                        if (isDisplayPhonecertInitialGuide && (isBoombox != false || mode == 1)) {
                            Intent i = new Intent(getContext(), PhonecertInitialActivity.class);
                            getContext().startActivity(i);
                            return true;
                        }
                        // A false return from setPhonecertMode is only logged, and the visualizer
                        // is not launched.
                        boolean ret = PhonecertHelper.setPhonecertMode(
                                getContext().getApplicationContext(), mode);
                        if (ret == false) {
                            ELog.d("fail setPhonecertMode");
                            return true;
                        }
                        // The visualizer opens, with noTransition and a fade, only for boombox
                        // devices whose visualizer preference is on and when PhonecertHelper
                        // allows it to start.
                        if (isBoombox && PreferenceUtils.loadPhonecertVisualizer(
                                getContext().getApplicationContext()) && PhonecertHelper
                                .canBeStartedVisualizerActivity(getContext()
                                        .getApplicationContext())) {
                            Intent i = new Intent(getContext(), VisualizerActivity.class);
                            i.putExtra("noTransition", true);
                            getContext().startActivity(i);
                            ((Activity) getContext()).overridePendingTransition(R.anim.fade_in,
                                    R.anim.fade_out);
                        }
                        LDBUtils.sendLog(getContext(), "Music_ActionBarMenu", "BoomboxShow_On");
                        break;
                    case 82:
                        // The flash item checks availability for mode 1 and needs RECORD_AUDIO,
                        // requested with the separate code 76827.
                        msg = PhonecertHelper.checkAndReturnMessageIfUnAvailable(
                                getContext().getApplicationContext(), 1);
                        if (msg != null) {
                            MusicUtils.showToast(getContext(), msg);
                            return true;
                        }
                        if (getContext().checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                                != PackageManager.PERMISSION_GRANTED) {
                            ((Activity) getContext()).requestPermissions(
                                    new String[]{Manifest.permission.RECORD_AUDIO},
                                    76827);
                            return true;
                        }
                        // Rotates by current mode: from 0 it turns flash on and moves to 1; in 2
                        // it only flips the flash flag and notifies the service; from 1 it turns
                        // flash off and returns to 0. For example, two taps starting at 0 give 1
                        // and then 0.
                        if (PhonecertHelper.getPhonecertMode() == 0) {
                            PhonecertHelper.setUseFlashEffect(
                                    getContext().getApplicationContext(), true);
                            PhonecertHelper.setPhonecertMode(getContext().getApplicationContext(),
                                    1);
                            LDBUtils.sendLog(getContext(), "Music_ActionBarMenu", "FlashLight_On");
                        } else if (PhonecertHelper.getPhonecertMode() == 2) {
                            if (PhonecertHelper.isUseFlashEffect()) {
                                PhonecertHelper.setUseFlashEffect(
                                        getContext().getApplicationContext(), false);
                                MusicServiceHelper.notifyPhonecertSettingChanged(0, false);
                                LDBUtils.sendLog(getContext(), "Music_ActionBarMenu",
                                        "FlashLight_Off");
                            } else {
                                PhonecertHelper.setUseFlashEffect(
                                        getContext().getApplicationContext(), true);
                                MusicServiceHelper.notifyPhonecertSettingChanged(0, true);
                                LDBUtils.sendLog(getContext(), "Music_ActionBarMenu",
                                        "FlashLight_On");
                            }
                        } else if (PhonecertHelper.getPhonecertMode() == 1) {
                            PhonecertHelper.setUseFlashEffect(getContext().getApplicationContext(),
                                    false);
                            PhonecertHelper.setPhonecertMode(getContext().getApplicationContext(),
                                    0);
                            LDBUtils.sendLog(getContext(), "Music_ActionBarMenu", "FlashLight_Off");
                        }
                        break;
                }
                break;
            default:
                break;
        }
        // Reached after any case that breaks, including unknown ids, so those are also consumed.
        return true;
    }

    /**
     * Searches the external video app for the current track, doing nothing when the title is empty
     * or "<unknown>".
     */
    private void connectQIYI() {
        ELog.d();

        try {
            // Artist and title are read from mTrackInfo, not from the playback service.
            final String searchStringArtist = mTrackInfo.getArtist();
            String searchStringTitle = mTrackInfo.getTitle();
            String searchString;
            if (TextUtils.isEmpty(searchStringTitle)
                    || "<unknown>".equals(searchStringTitle)) {
                ELog.w("title = " + searchStringTitle);
                return;
            }

            // An "<unknown>" artist is left out of the query; otherwise the query is artist, a
            // space, then title, so artist "A" and title "B" give "A B".
            if ("<unknown>".equals(searchStringArtist)) {
                searchString = searchStringTitle;
            } else {
                searchString = searchStringArtist + " " + searchStringTitle;
            }
            ELog.d("searchString:" + searchString);

            // The three package checks are only logged here; only isInstalled decides which branch
            // runs.
            final boolean isInstalled = appInstalledOrNot(getContext(), "com.qiyi.video");
            final boolean isSystemApp = isSystemApp("com.qiyi.video");
            final boolean isPackageDisabled = MusicUtils
                    .isPackageDisabled(getContext(), "com.qiyi.video");
            ELog.d("isInstalled = " + String.valueOf(isInstalled));
            ELog.d("isSystemApp = " + String.valueOf(isSystemApp));
            ELog.d("isPackageDisabled = " + String.valueOf(isPackageDisabled));

            if (isInstalled) {
                // A disabled system copy of the app triggers the enable popup, but the search
                // intent below is still started right after it.
                if (isSystemApp && isPackageDisabled) {
                    MusicUtils.createAppEnablePopup(getContext(), "com.qiyi.video");
                }
                ELog.i("QIYI apk already installed in phone");
                String result = null;
                try {
                    // URLEncoder with UTF-8 turns spaces into '+', so "A B" becomes the parameter
                    // "A+B".
                    result = URLEncoder.encode(searchString, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    ELog.i("Exception: " + e.getMessage());
                }
                final String urlString =
                        "iqiyi://com.qiyi.video/homepage?from=other&command=search&param=" + result;
                /**** Intent to open QIYI app ****/
                final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
                // NEW_TASK and CLEAR_TOP are set on the view intent before it starts the external
                // app.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getContext().startActivity(i);
            } else {
                // When the app is missing, only a restricted profile gets a toast; otherwise the
                // absence is just logged and the user sees nothing.
                if (MusicUtils.isRestrictedProfile(getContext())) {
                    Toast.makeText(getContext(),
                            R.string.restricted_profile_menuOption_notAvailable,
                            Toast.LENGTH_SHORT).show();
                } else {
                    ELog.i("QIYI is not installed");
                }
            }
        } catch (Exception e) {
            // Any failure in building or starting the intent, for example no activity handling the
            // uri, is logged here rather than thrown to the menu handler.
            ELog.e(e.toString());
        }
    }

/*
 * A sliding player view that builds dialogs for the current track and hands work off to other
 * apps. It offers a track menu that leads to media search or detail screens, an add-to-playlist
 * picker, a favorite button state, external search app lookups and a share-to-device launch. The
 * dialog handlers read mTrackInfo and the playback service through MusicServiceHelper, so the
 * track must be set before showDialog or searchForDialog runs. mPlayType is shared state: 900
 * gates favorite lookups and the dismiss listener's early return, and the listener sets it before
 * finishing the activity. Started activities report back to the hosting Activity under request
 * codes 800 and 801, and onDetachedFromWindow stops seek bar updates and device discovery and
 * unregisters the SmartShare listener.
 */
/**
 * The same view receives playback service callbacks, toolbar menu clicks, album art events, drag
 * starts, top-button events and copy-completion events, and so shares its fields across all of
 * them.
 */
	
	/**
	 * Builds the track context menu titled with the current track. When MusicUtils.mPlayType is
	 * 901 the list holds only the search entry; otherwise a details entry follows at index 1. Each
	 * click is handled before the menu is dismissed.
	 */
	private void showDialog() {
		ELog.i();
		AlertDialog.Builder alert_builder = new AlertDialog.Builder(getContext());
		String title = mTrackInfo.getTitle();
		alert_builder.setTitle(title);
		try {
			if (MusicUtils.mPlayType == 901) {
				alert_builder.setItems(
						new String[] { getContext().getString(R.string.search_title) },
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (which == 0)
									showSearchForDialog();
								
								dialog.dismiss();
							}
						});
			} else {
				alert_builder.setItems(
						new String[] {
							getContext().getString(R.string.search_title),
							getContext().getString(R.string.detail_menu),
						},
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (which == 0) {
									showSearchForDialog();
								}
								else if (which == 1) {
									LDBUtils.sendLog(getContext(), "Music_ContextMenu", "Details");
									showDetailAlbumartDialog();
								}
								
								dialog.dismiss();
							}
						});
			}
		}
		catch (Exception e) {
			// A failure while building the items is only logged; the builder is still shown below,
			// possibly with a title and no items.
			ELog.e(e.toString());
		}
		mCurrentDialog = alert_builder.show();
	}
	
	/**
	 * Returns false without showing anything when isMusic() reports a non-music track. Each
	 * position maps to a searchForDialog code by adding one: 0 is song (1), 1 is artist (2), 2 is
	 * album (3). The order of R.array.sp_SEARCHFOR_INFORM_SHORT must therefore match.
	 */
	private boolean showSearchForDialog() {
		ELog.i();
		if (!isMusic()) {
			return false;
		}
		String[] items = getResources().getStringArray(R.array.sp_SEARCHFOR_INFORM_SHORT);
		AlertDialog.Builder alert_builder = new AlertDialog.Builder(getContext());
		String title = getContext().getString(R.string.search_for);
		alert_builder.setTitle(title);
		alert_builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) { // search for song
					LDBUtils.sendLog(getContext(), "Music_ContextMenu", "SearchForSong");
					searchForDialog(1);
				} else if (which == 1) { // search for artist
					LDBUtils.sendLog(getContext(), "Music_ContextMenu", "SearchForArtist");
					searchForDialog(2);
				} else if (which == 2) { // search for album
					LDBUtils.sendLog(getContext(), "Music_ContextMenu", "SearchForAlbum");
					searchForDialog(3);
				}
				dialog.dismiss();
			}
		});
		mCurrentDialog = alert_builder.show();
		return true;
	}
	
	/**
	 * Chooses the detail screen by MusicUtils.mPlayType: 901 uses the SmartShare detail view, 902
	 * and 903 the cloud one, and any other value the local one. All of them use the service's
	 * current audio id rather than mTrackInfo.
	 */
	private boolean showDetailAlbumartDialog() {
		ELog.i();
		if (!isMusic()) {
			return false;
		}
		long audioId = MusicServiceHelper.getCurrentAudioId();
		if (MusicUtils.mPlayType == 901)
			MusicUtils.smartShareDisplayDetailInfo(getContext(), audioId, MusicUtils.mPlayType);
		else if (MusicUtils.mPlayType == 902 ||
				MusicUtils.mPlayType == 903)
			CloudMusicUtils.displayDetailInfo(getContext(), audioId);
		else
			MusicUtils.displayDetailInfo(getContext(), audioId);
		return true;
	}
	
	/**
	 * Opens a media search chooser for the current track.
	 *
	 * @param searchItem 1 = song, 2 = artist, 3 = album.
	 */
	private boolean searchForDialog(final int searchItem) {
		ELog.i("searchItem = " + searchItem);
		final String artist = mTrackInfo.getArtist();
		String albumTitle = mTrackInfo.getAlbumTitle();
		final String title = mTrackInfo.getTitle();
		final long audioId = mTrackInfo.getAudioId();
		// A track whose album and artist are both unknown and whose title starts with recording
		// counts as a non-music recording, so no search is started.
		if ("<unknown>".equals(albumTitle)
				&& "<unknown>".equals(artist)
				&& title != null && title.startsWith("recording")) {
			// not music
			return false;
		}
		// A negative id cannot form a media URI, so the method stops here.
		if (audioId < 0) {
			return false;
		}
		Uri uri = ContentUris.withAppendedId(MusicStore.Audio.Media.EXTERNAL_CONTENT_URI, audioId);
		String[] projection = { "is_music" };
		// Reads the store's is_music column for this id. A row holding 0 aborts the search, while
		// a null cursor or a missing row leaves the track treated as music.
		Cursor c = MusicUtils.query(getContext(), uri, projection, null, null, null);
		boolean ismusic = true;
		if (c != null) {
			if (c.moveToFirst() && c.getInt(0) == 0) {
				ismusic = false;
			}
			c.close();
		}
		if (!ismusic) {
			return false;
		}
		boolean isvalidartist = (artist != null) && !"<unknown>".equals(artist);
		boolean isvalidalbum = (albumTitle != null) && !"<unknown>".equals(albumTitle);
		String mime;
		String query;
		String title2;
		// Chooses the search focus. Example: searchItem 3 with artist Foo and album Bar gives
		// query Foo Bar, album focus and chooser title Bar. An artist or album search that lacks a
		// valid artist or album falls through to the song branch.
		if (isvalidartist && searchItem == 2) {
			mime = "vnd.android.cursor.item/artist";
			query = artist;
			title2 = query;
		} else if (isvalidalbum && searchItem == 3) {
			query = isvalidartist ? (artist + " " + albumTitle) : albumTitle;
			mime = "vnd.android.cursor.item/album";
			title2 = albumTitle;
		} else if (searchItem == 1 || !(isvalidartist && isvalidalbum)) {
			// Returns true even though no chooser opens when the title is missing or unknown.
			if (title == null || "<unknown>".equals(title)) {
				return true;
			}
			query = isvalidartist ? (artist + " " + title) : title;
			mime = "audio/*";
			title2 = title;
		} else {
			// Reached only when both artist and album are valid and searchItem is none of 1, 2 or
			// 3. Any other code with a missing artist or album still runs a song search.
			throw new RuntimeException("shouldn't be here");
		}
		String text = getContext().getString(R.string.mediasearch, title2);
		Intent i = new Intent();
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setAction("android.intent.action.MEDIA_SEARCH");
		i.putExtra("query", query);
		// Artist and album extras are added only when valid, but the title extra is always sent,
		// even when it is null.
		if (isvalidartist) {
			i.putExtra("android.intent.extra.artist", artist);
		}
		if (isvalidalbum) {
			i.putExtra("android.intent.extra.album", albumTitle);
		}
		i.putExtra("android.intent.extra.title", title);
		i.putExtra("android.intent.extra.focus", mime);
		getContext().startActivity(Intent.createChooser(i, text));
		return true;
	}
	
	/**
	 * Lists the playlists from PlaylistUtils and adds the service's current audio id to the one
	 * picked. When mPlayType is 901 only the first entry is offered, so the list must then be
	 * non-empty. A null list shows nothing.
	 */
	private void showPlaylistDialog() {
		ELog.i();
		if (mPlaylistDialog != null) {
			ELog.w("showPlaylistDig is showing");
			return ;
		}
		
		ArrayList<PlaylistInfo> playlist = PlaylistUtils.getPlaylistArray(getContext());
		if (playlist != null) {
			String[] stringItems;
			if (mPlayType == 901) {
				stringItems = new String[1];
				stringItems[0] = playlist.get(0).getPlaylistName();
			} else {
				int size = playlist.size();
				stringItems = new String[size];
				for (int i = 0; i < size; ++i)
					stringItems[i] = playlist.get(i).getPlaylistName();
			}
			
			// Each row gets a start padding from R.dimen.padding_x_offset, a fixed end padding of
			// 25 px, two lines and an end ellipsis, so long names wrap once and then truncate.
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					getContext(),
					android.R.layout.simple_list_item_1,
					android.R.id.text1,
					stringItems)
					{
					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
					View view = super.getView(position, convertView, parent);
					int x_offset = (int)getResources().getDimension(R.dimen.padding_x_offset);
					TextView text1 = (TextView)view.findViewById(android.R.id.text1);
					text1.setHorizontalFadingEdgeEnabled(true);
					text1.setPaddingRelative(x_offset, 0, 25, 0);
					text1.setLines(2);
					text1.setEllipsize(TextUtils.TruncateAt.END);
					return view;
					                      
					}};
					
			// The current id is captured once when the dialog opens, so a track change while it is
			// up still adds the earlier song.
			final long[] songList = new long[1];
			songList[0] = MusicServiceHelper.getCurrentAudioId();
			
			AlertDialog.Builder alertbld = new AlertDialog.Builder(getContext());
			
			alertbld.setTitle(R.string.add_to_playlist);
			alertbld.setAdapter(adapter, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which indexes the full playlist array; with the single-entry 901 list, index
					// 0 still maps to the first entry and so matches the label shown.
					PlaylistInfo playlistInfo = playlist.get(which);
					String playlistType = playlistInfo.getPlaylistType();
					
					ELog.d("playlistType = " + playlistType);
					
					// Dispatch on the entry's type. now_playing appends to the queue, and favorite
					// adds the song, announces the state and refreshes the button. new opens
					// CreatePlaylist with request 801, and user reads the playlist id from the
					// entry's intent extra, defaulting to 0. Other types are ignored.
					if ("now_playing".equals(playlistType)) {
						PlaylistUtils.addToCurrentPlaylist(getContext(), songList);
					} else if ("favorite".equals(playlistType)) {
						PlaylistUtils.addToFavoritePlaylist(getContext(), songList);
						toggleFavorite();
						setFavoriteButtonImage();
					} else if ("new".equals(playlistType)) {
						Intent intent = new Intent();
		        		intent.setClass(getContext(), CreatePlaylist.class);
		        		((Activity) getContext()).startActivityForResult(intent, 801);
					} else if ("user".equals(playlistType)) {
						long playlistId = playlistInfo.getPlaylistIntent().getLongExtra("playlist", 0);
						PlaylistUtils.addingItems(getContext(), songList, playlistId);
					}
				}
			});
			// Clearing the field on dismiss is what lets the picker open again; without it, every
			// later call would hit the is-showing guard.
			mPlaylistDialog = alertbld.show();
			mPlaylistDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					mPlaylistDialog = null;
				}
			});

		}
		
	}
	
	/**
	 * Reflects getFavoriteValue in both the image state and the content description that
	 * accessibility services read.
	 */
	private void setFavoriteButtonImage() {
		if (getFavoriteValue()) {
			mFavoriteButton.setContentDescription(getContext().getString(R.string.menu_removeStar));
			mFavoriteButton.setImageState(STATE_FAVORITE_ON, true);
			ELog.d("STATE_FAVORITE_ON");
		} else {
			mFavoriteButton.setContentDescription(getContext().getString(R.string.sp_menu_item_favorite_NORMAL));
			mFavoriteButton.setImageState(STATE_FAVORITE_OFF, true);
			ELog.d("STATE_FAVORITE_OFF");
		}
	}
	
	/**
	 * Announces the current favorite state through talkback when accessibility is enabled. It does
	 * not change the stored favorite, so callers must update the store before calling it.
	 */
	private void toggleFavorite() {
		// send talkback event
		final AccessibilityManager am = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
		if (am.isEnabled()) {
			if (getFavoriteValue()) {
				MusicUtils.sendTalkBackEvent(getContext(),getResources().getText(
						R.string.sp_favorite_on_NORMAL).toString());
			} else {
				MusicUtils.sendTalkBackEvent(getContext(),getResources().getText(
						R.string.sp_favorite_off_NORMAL).toString());
			}
		}
	}
	
	/**
	 * Reads is_favorite for the service's current audio id. It returns false when mPlayType is not
	 * 900, when the cursor is null, or on any exception, such as one raised by a missing service
	 * or by reading an empty result.
	 */
	private boolean getFavoriteValue() {
		if (mPlayType != 900) {
			return false;
		}
		
		boolean favoriteValue = false;
		
		Cursor cursor = null;
		try {
			long id = MusicServiceHelper.getService().getAudioId();
			String[] projection = new String[] {
				"is_favorite",
			};
			// The id is a long from the service, so concatenation yields a selection such as
			// _id=42.
			String whereClause = "_id" + "=" + id;
			
			cursor = getContext().getContentResolver().query(MusicStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, whereClause, null, null);
			if (cursor == null) {
				ELog.e("getFavoriteValue ERROR Cursor is null");
				return false;
			}
			cursor.moveToFirst();
			int isFavorite = cursor.getInt(cursor.getColumnIndexOrThrow("is_favorite"));
			if (isFavorite == 1) {
				favoriteValue = true;
			}
		} catch (Exception e) {
			ELog.e("getFavoriteValue ERROR :: " + e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return favoriteValue;
	}
	
	/**
	 * Searches the current artist and title in the package named in the code. If it is installed,
	 * it opens a search URI with the UTF-8 encoded text. Otherwise it shows a toast under a
	 * restricted profile or opens the Play Store listing. A null or unknown title starts nothing.
	 */
	private void connectYouku() {
		IMediaPlaybackService service = MusicServiceHelper.getService();
		if (service == null)
			return;
		
		try {
			String artistName = service.getArtistName();
        	String trackName = service.getTrackName();
        	if (trackName == null || "<unknown>".equals(trackName)) {
        		return;
        	}
        	boolean isvalidartist = (artistName != null) && !"<unknown>".equals(artistName);
        	// Example: artist A and track T give the search text A T, while an unknown artist
        	// leaves just T.
        	if (isvalidartist) {
        		trackName = artistName + " " + trackName;
        	}
        	ELog.d("searchString:" + trackName);
        	
        	if (appInstalledOrNot(getContext(), "com.youku.phone")) {
        		// check if package is disabled. if yes, direct to app info to enable it
        		if (MusicUtils.isPackageDisabled(getContext(), "com.youku.phone")) {
        			ELog.i("youku package disable direct to enable it");
        			MusicUtils.createAppEnablePopup(getContext(), "com.youku.phone");
        		}
        		// The enable popup, when shown, does not stop the flow; the search intent below is
        		// still sent in the same call.
        		ELog.i("youku apk already installed in phone");

        		// If encoding throws, encString stays null and the URL carries the text null in
        		// its query.
        		String encString = null;
				try {
        			encString = URLEncoder.encode(trackName, "UTF-8");
        		} catch (UnsupportedEncodingException e) {
        			ELog.i("Exception: " + e.getMessage());
        		}
				
        		String url = "youku://search?q=" + encString + "&source=LG";
        		ELog.i("jdoe Enc string and URL: "+ encString + url);
        		
        		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				
				i.setFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP |
				android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
				
				getContext().startActivity(i);
        	} else { // youku is not installed in device
        		if (MusicUtils.isRestrictedProfile(getContext())) {
        			Toast.makeText(getContext(), R.string.restricted_profile_menuOption_notAvailable, Toast.LENGTH_SHORT).show();
        		} else {
    	    		// direct to google playstore to download this app
    				ELog.i("YouKu is not installed, direct to playstore");
    	    		MusicUtils.downloadFromPlaystore(getContext(), "com.youku.phone");
        		}
        	}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			ELog.e(e.toString());
		}
	}
	
	// check if app installed
    private boolean appInstalledOrNot(Context context, String uri) {
		// The argument is a package name. NameNotFoundException from getPackageInfo is the only
		// signal that it is not installed.
		PackageManager pm = context.getPackageManager();
		boolean app_installed = false;
		try {
			pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			
			app_installed = true;
		}
		catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}
	
    /**
     * Returns true only when the package exists and carries FLAG_SYSTEM; a failed lookup of any
     * kind is logged and yields false.
     */
    private boolean isSystemApp(String packageName) {
    	try {
	    	ApplicationInfo ai = getContext().getPackageManager().getApplicationInfo(packageName, 
	    			PackageManager.GET_META_DATA);
	    	if (ai != null && (ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
	    		return true;
    	} catch (PackageManager.NameNotFoundException e) {
    		ELog.w(e.toString());
    	} catch (Throwable e) {
    		ELog.w(e.toString());
    	}
    	return false;
    }

	/**
	 * The cleanup must run on detach so seek bar updates and push-device discovery stop once the
	 * view leaves the window.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		terminateSeekBarUpdate();
		stopFindPushControlDevices();
		SmartShareUtils.unregisterListener(mISmartShareProviderIF);
		if (mCloudHubManager != null) {
			mCloudHubManager.setOnFileListener(null);
		}
	}

    /**
     * Returns null when the package is not installed.
     */
    private String getVersionName(Context context, String uri) {
		PackageManager pm = context.getPackageManager();
		String version = null;
		try {
			version = pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES).versionName;
		}
		catch (PackageManager.NameNotFoundException e) {
			version = null;
		}
		return version;
	}
	
    /**
     * Follows the same flow as connectYouku, but sends the text as the query extra of a SEARCH
     * action limited to the YouTube package.
     */
    private void connectYouTube() {
		IMediaPlaybackService service = MusicServiceHelper.getService();
		if (service == null)
			return;
		
		try {
			String artistName = service.getArtistName();
        	String trackName = service.getTrackName();
        	if (trackName == null || "<unknown>".equals(trackName)) {
        		// not music
        		return;
        	}
        	boolean isvalidartist = (artistName != null) && !"<unknown>".equals(artistName);
        	if (isvalidartist) {
        		trackName = artistName + " " + trackName;
        	}
        	ELog.d("searchString:" + trackName);
        	
    		if (appInstalledOrNot(getContext(), "com.google.android.youtube")) {
            	// check if package is disabled. if yes, direct to app info to enable it
            	if (MusicUtils.isPackageDisabled(getContext(), "com.google.android.youtube")) {
            		MusicUtils.createAppEnablePopup(getContext(), "com.google.android.youtube");
            	}
    			// YouTube app is already installed in devices
    			Intent i = new Intent("android.intent.action.SEARCH");
    			i.setPackage("com.google.android.youtube");
    			i.putExtra("query", trackName);
    			
    			i.setFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
                
    			getContext().startActivity(i);
    		} else { // YouTube is not installed in device
    			if (MusicUtils.isRestrictedProfile(getContext())) {
        			Toast.makeText(getContext(), R.string.restricted_profile_menuOption_notAvailable, Toast.LENGTH_SHORT).show();
        		} else {
	        		// direct to google playstore to download this app
	        		ELog.i("YouTube is not installed, direct to playstore");
	        		MusicUtils.downloadFromPlaystore(getContext(), "com.google.android.youtube");
        		}
    		}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			ELog.e(e.toString());
		}
	}
    
	/**
     * call smartShare connect activity to connect Share&Control. 
     * 
     * @param launchType Activity launch type.
     */
	private void launchPlayContent(final int launchType) {
		ELog.d("launchType = " + launchType);
		
		IMediaPlaybackService service = MusicServiceHelper.getService();
		// DRM content is never offered for sharing; the method returns before any intent is built.
		if (isDrmContent()) {
			ELog.w("isDrmContent is false.");
			return ;
		}
		
		try {
			Intent intent = new Intent("com.lge.smartshare.connect_wizard.SELECT_PUSH_DEVICE");
			ArrayList<String> path = new ArrayList<String>();
			final long audioId = mTrackInfo.getAudioId();
			
			String file = MusicUtils.getFilePath(getContext(), audioId);
			// When the store has no path for the id and mPlayType is not 900, the service's
			// current path is used instead. The path extra is left out entirely if both are empty.
			if (TextUtils.isEmpty(file) && mPlayType != 900) {
				ELog.w("file is empty.");
				file = service.getPath();
			}
			
			ELog.d("file = " + file);
			
			if (!TextUtils.isEmpty(file)) {
				path.add(file);
				intent.putExtra("path_for_fileshare", path);
			}
			
			String pushControlCardId = MusicServiceHelper.getPushControlCardId();
			
			ELog.d("pushControlCardId = " + pushControlCardId);
			
			// The renderer card id and the calling package are always sent, even when the card id
			// is null.
			intent.putExtra("renderer_card_id", pushControlCardId);
			intent.putExtra("calling_package", "com.lge.music");
			
			// launchType adds at most one extra: 100001 sends auto_connect false, 100002 sends
			// auto_connect true, 100003 sends no_device true, and other values add none. The
			// result returns to the Activity under request 800.
			switch (launchType) {
			case 100001:
				intent.putExtra("auto_connect", false);
				break;
			case 100002:
				intent.putExtra("auto_connect", true);
				break;
			case 100003:
				intent.putExtra("no_device", true);
				break;
			default:
				break;
			}
			
			((Activity) getContext()).startActivityForResult(intent, 800);
			
		} catch (Exception e) {
			ELog.e(e.toString());
		}
	}

/*
 * A player layout that reacts to the results of activities it started: track deletion, DRM rights
 * renewal, contact ringtones, trimmed ringtone copies, new playlists and choosing a push-control
 * renderer. It picks the action from the request code after checking the result. It also keeps the
 * push-control toolbar icon, a progress spinner, a volume dialog fed by hardware volume keys, and
 * a connecting dialog whose dismissal can stop playback and finish the activity. mPlayType chooses
 * between the local playlist path (900) and the cloud paths (902, 903). The seek helpers must
 * first be called with a repeat count of 0 to record the start position, then with higher counts
 * as the key is held.
 */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        ELog.i("requestCode = " + requestCode + ", resultCode = " + resultCode);
        // -1 is Activity.RESULT_OK; a cancelled or failed result returns before any request code
        // is handled.
        if (resultCode != -1) {
            ELog.w("resultCode is not OK.");
            return;
        }

        if (intent == null) {
            ELog.w("intent is null.");
            return;
        }

        String action = intent.getAction();
        ELog.d("action = " + action);

        switch (requestCode) {
        case 26: {
            // delete tracks chosen from the context menu
            ELog.d();
            try {
                Bundle bundle = intent.getExtras();
                if (bundle == null) {
                    break;
                }

                // The ids come from the "items" long array; a missing bundle or array skips the
                // deletion without a toast.
                long[] list = bundle.getLongArray("items");
                if (list == null) {
                    break;
                }

                // The toast and the refresh broadcast run only when deleteTracks reports success.
                // The plural form is chosen from the number of ids, so 3 ids give the three-tracks
                // string.
                if (MusicUtils.deleteTracks(getContext(), list) == true) {
                    Integer listSize = Integer.valueOf(list.length);
                    String displayString = getResources()
                            .getQuantityString(R.plurals.NNNtracksdeleted, list.length, listSize);
                    MusicUtils.showToast(getContext(), displayString);

                    // to update UI for deleted items
                    Intent updateIntent = new Intent("com.lge.music.datasetchanged");
                    getContext().sendBroadcast(updateIntent);
                }
            }
            catch (Exception e) {
                ELog.e(e.toString());
            }
            break;
        }

        case 27: {
            ELog.d("resultCode = " + resultCode);
            try {
                // Renews rights for the file path returned by the result, and names this
                // activity's component as the one to return to. Any exception is only logged.
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    String filePath = bundle.getString("filePath");
                    DrmUtils.createContentActRightRenewal(filePath, getContext(),
                            ((Activity) getContext()).getComponentName());
                }
            }
            catch (Exception e) {
                ELog.e(e.toString());
            }
            break;
        }

        case 32: {
            // DRM rights update
            ELog.d();
            // Does the same renewal as code 27, but with no try block, so an exception from the
            // DRM call reaches the caller.
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String filePath = bundle.getString("filePath");
                DrmUtils.createContentActRightRenewal(filePath, getContext(), ((Activity) getContext())
                        .getComponentName());
            }
            break;
        }

        case 33: {
            ELog.d();
            break;
        }

        case 66:
        case 70: {
            // set the selected track as a contact's ringtone
            ELog.d();
            try {
                // The contact id comes from the last segment of the returned data URI. Any
                // failure, such as a missing selected track, is caught and only logged.
                long audioId = mSelectedTrackInfo.getAudioId();
                long contactId = ContentUris.parseId(intent.getData());

                // The trimmed URI is passed only when trimming is supported and a trim manager
                // exists; otherwise null is passed for that argument.
                if ((MusicUtils.isTrimSupported(getContext()) == true) && (mTrimDialogManager != null)) {
                    MusicUtils.setContactRingtone(getContext(), audioId, contactId,
                            mTrimDialogManager.getTrimUri());
                }
                else {
                    MusicUtils.setContactRingtone(getContext(), audioId, contactId, null);
                }
            }
            catch (Exception e) {
                ELog.e(e.toString());
            }
            break;
        }

        case 802: {
            // copy the trimmed ringtone for the picked contact
            ELog.d();
            try {
                mSelectedContactId = ContentUris.parseId(intent.getData());
                // Copies the audio id that the trim manager selected on the thread pool, with this
                // object as the completion listener. Only a rejected execution is caught here.
                long audioId = mTrimDialogManager.getSelectedAudioId();

                RingtoneCopyAsyncTask ringtoneCopyAsyncTask = new RingtoneCopyAsyncTask(getContext(),
                        audioId, this);
                ringtoneCopyAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        new Uri[] {});
            }
            catch (RejectedExecutionException e) {
                ELog.e(e.toString());
            }
            break;
        }

        case 803: {
            // add the whole track list to a new playlist
            Uri uri = intent.getData();
            String playlistName = null;
            if (uri != null) {
                // The ids keep the order of mTrackList, so the new playlist gets the tracks in the
                // current list order.
                long[] ids = new long[mTrackList.size()];
                for (int i = 0; i < mTrackList.size(); i++) {
                    ids[i] = mTrackList.get(i).getAudioId();
                }

                // The last path segment of the returned URI must be numeric. It is parsed as the
                // new playlist id and is also passed as both the "playlist" and "playlistId"
                // extras below.
                playlistName = uri.getLastPathSegment();
                int newPlaylistId = Integer.parseInt(playlistName);
                ELog.d("mPlayType = " + mPlayType);

                // Other play types add nothing, and no screen opens for them either.
                if (mPlayType == 900) {
                    PlaylistUtils.addingItemsNewPlaylist(getContext(), ids, newPlaylistId);
                }
                else if ((mPlayType == 902)
                        || (mPlayType == 903)) {
                    CloudMusicUtils.addingItems(getContext(), ids, newPlaylistId,
                            CloudMusicUtils.accountId);
                }
            }

            if (playlistName != null) {
                if (mPlayType == 900) {
                    Intent editIntent = new Intent(Intent.ACTION_EDIT);
                    editIntent.setDataAndType(Uri.EMPTY, "vnd.android.cursor.dir/track");
                    editIntent.setClass(getContext(), EditablePlaylistActivity.class);
                    editIntent.putExtra("playlist", playlistName);
                    editIntent.putExtra("playlistId", playlistName);
                    getContext().startActivity(editIntent);
                }
                else if ((mPlayType == 902)
                        || (mPlayType == 903)) {
                    // 902 sends a cloud code of 0; only 903 looks up the code for the current
                    // account.
                    Long cloudCode = 0L;
                    if (mPlayType == 903) {
                        cloudCode = CloudHubManager.getCloudCode(getContext(),
                                CloudMusicUtils.accountId);
                    }

                    Intent editIntent = new Intent(Intent.ACTION_VIEW);
                    editIntent.setDataAndType(Uri.EMPTY, "vnd.android.cursor.dir/cloudtrack");
                    editIntent.setClass(getContext(), CloudTrackBrowserActivity.class);
                    editIntent.putExtra("playlist", playlistName);
                    editIntent.putExtra("cloudCode", cloudCode);
                    editIntent.putExtra("playlistId", playlistName);
                    ((Activity) getContext()).startActivityForResult(editIntent, 7);
                }
            }
            // Hides the now-playing list even when no URI was returned.
            setNowplayingListVisibility(false, false);
            break;
        }

        case 800: {
            // push control renderer selected
            if (intent == null) {
                ELog.w("intent is null.");
                break;
            }

            mCardId = intent.getStringExtra("renderer_card_id");
            // autoConnect is only logged; it does not change which branch runs.
            boolean autoConnect = intent.getBooleanExtra("auto_connect", false);

            ELog.d("isPushAutoConnected  = " + autoConnect);

            // The value "local" stops push control and removes the spinner; any other card id
            // starts pushing to that renderer and shows the spinner while push control is active.
            if ("local".equals(mCardId) == true) {
                MusicServiceHelper.stopPushControl();
                clearPushControlAnimation();
            }
            else {
                MusicServiceHelper.startPushControl(mCardId);
                startPushControlAnimation();
            }

            // Rebuilds the options menu so the push item reflects the new connection state.
            createSlidingPlayerOptionsMenu();
            break;
        }

        case 801: {
            // add the current track to a new playlist
            ELog.d();
            Uri uri = intent.getData();
            String playlistName = null;

            if (uri != null) {
                // Unlike code 803, only the track the service is playing now is added.
                long[] ids = new long[] {
                    MusicServiceHelper.getCurrentAudioId()
                };

                playlistName = uri.getLastPathSegment();
                int newPlaylistId = Integer.parseInt(playlistName);

                if (mPlayType == 900) {
                    PlaylistUtils.addingItemsNewPlaylist(getContext(), ids, newPlaylistId);
                }
                else if (mPlayType == 902) {
                    CloudMusicUtils.addingItems(getContext(), ids, newPlaylistId);
                }
                else if (mPlayType == 903) {
                    CloudMusicUtils.addingItems(getContext(), ids, newPlaylistId,
                            CloudMusicUtils.accountId);
                }
            }

            if (playlistName != null) {
                if (mPlayType == 900) {
                    Intent editIntent = new Intent(Intent.ACTION_EDIT);
                    editIntent.setDataAndType(Uri.EMPTY, "vnd.android.cursor.dir/track");
                    editIntent.setClass(getContext(), EditablePlaylistActivity.class);
                    editIntent.putExtra("playlist", playlistName);
                    editIntent.putExtra("playlistId", playlistName);
                    // The "playtype" extra is added here but not for code 803.
                    editIntent.putExtra("playtype", mPlayType);
                    getContext().startActivity(editIntent);
                }
                else if ((mPlayType == 902)
                        || (mPlayType == 903)) {
                    Long cloudCode = 0L;
                    if (mPlayType == 903) {
                        cloudCode = CloudHubManager.getCloudCode(getContext(),
                                CloudMusicUtils.accountId);
                    }

                    Intent editIntent = new Intent(Intent.ACTION_VIEW);
                    editIntent.setDataAndType(Uri.EMPTY, "vnd.android.cursor.dir/cloudtrack");
                    editIntent.setClass(getContext(), CloudTrackBrowserActivity.class);
                    editIntent.putExtra("playlist", playlistName);
                    editIntent.putExtra("cloudCode", cloudCode);
                    editIntent.putExtra("playlistId", playlistName);
                    editIntent.putExtra("playtype", mPlayType);
                    ((Activity) getContext()).startActivity(editIntent);
                }
            }
            break;
        }

        default:
            break;
        }
    }

    /**
     * Updates the push item's icon and decides whether it appears on the toolbar or whether the
     * overflow entry (77) is shown instead.
     */
    private void refreshPushControlMenu() {
        boolean isSupportPushControl = MusicUtils.isSupportPushControl(((Activity) getContext()).getApplicationContext());
        ELog.d("isSupportPushControl = " + isSupportPushControl);

        // Without push-control support, or if either menu item is missing, the menu is left
        // unchanged.
        if (isSupportPushControl == false) {
            ELog.w("This version is not support SmartShare.");
            return;
        }

        Menu menu = mFullPlayerToolbar.getMenu();

        MenuItem pushItem = menu.findItem(45);
        if (pushItem == null) {
            ELog.d("pushItem is not valid.");
            return;
        }

        MenuItem pushItemOverflow = menu.findItem(77);
        if (pushItemOverflow == null) {
            ELog.d("pushItemOverflow is not valid.");
            return;
        }

        int status = MusicServiceHelper.getPushControlStatus();
        ELog.d("status = " + status);

        // Uses the theme's menu icon color, except in portrait with lyrics visible, where white is
        // used.
        int menuIconColor = ThemeUtils.getMenuIconColor((Activity)getContext());
        if (sLyricsVisibility == View.VISIBLE
                && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            menuIconColor = getResources().getColor(R.color.white);
        }

        // status 2: connected to a renderer
        Drawable d;
        // The off icon is mutated before tinting so the color filter stays on this copy and is not
        // shared with other users of the same drawable resource. The on icon keeps its own colors.
        if (status != 2) {
            d = getContext().getDrawable(R.drawable.ab_screenshare_off);
            d.mutate().setColorFilter(menuIconColor, PorterDuff.Mode.SRC_ATOP);
        }
        else {
            d = getContext().getDrawable(R.drawable.ab_screenshare_on);
        }

        pushItem.setIcon(d);

        // With no LeccpManager, the toolbar item is hidden and only the overflow entry is offered.
        if (mLeccpManager == null) {
            ELog.w("mLeccpManager is null.");
            pushItem.setVisible(false);
            pushItemOverflow.setVisible(true);
            return;
        }

        List cardList = mLeccpManager.getCards(SERVICE_TYPE);
        // Available cards put the item on the toolbar and hide the overflow entry; an empty or
        // null card list does the reverse.
        if (cardList != null && cardList.size() > 0) {
            pushItem.setVisible(true);
            pushItemOverflow.setVisible(false);
        }
        else {
            pushItem.setVisible(false);
            pushItemOverflow.setVisible(true);
        }
    }

    /**
     * Returns true and shows a toast when the current track is DRM content. Any exception, for
     * example with no service bound, is logged and gives false.
     */
    private boolean isDrmContent() {
        IMediaPlaybackService service = MusicServiceHelper.getService();
        try {
            boolean isDrmCheck = MusicUtils.isDrmCheck(getContext(), service.getPath(), service.getAudioId());
            if (isDrmCheck == true) {
                MusicUtils.showToast(getContext(), getContext().getString(R.string.sp_ssp_drmNoti_NORMAL));
                return true;
            }
        }
        catch (Exception e) {
            ELog.e(e.toString());
        }
        return false;
    }

    /**
     * Does nothing unless the service reports push control as active. It finds the spinner again
     * each time and brings it to the front so sibling views do not cover it.
     */
    private void startPushControlAnimation() {
        boolean isPushControlActive = MusicServiceHelper.isPushControlActive();
        ELog.i("isPushControlActive = " + isPushControlActive);

        if (isPushControlActive == false) {
            ELog.w("PushControl is not active.");
            return;
        }

        mPushControlProgressBar = (ProgressBar) findViewById(R.id.pushcontrolRolling);
        if (mPushControlProgressBar != null) {
            mPushControlProgressBar.setVisibility(View.VISIBLE);
            mPushControlProgressBar.bringToFront();
            mPushControlProgressBar.invalidate();
        }
    }

    /**
     * Safe to call when no spinner is shown. Setting the field to null makes
     * startPushControlAnimation look the view up again.
     */
    private void clearPushControlAnimation() {
        ELog.i();

        if (mPushControlProgressBar != null) {
            mPushControlProgressBar.setVisibility(View.GONE);
            mPushControlProgressBar = null;
        }
    }

    /**
     * Builds the SmartShare push volume dialog at the bottom of the screen. Landscape uses an
     * offset of 0; portrait uses the volume_popup_bottom_margin dimension. The dialog is shown
     * only when asked.
     */
    private void createVolumeDialog(boolean isShowDialog) {
        ELog.i("isShowDialog = " + isShowDialog);

        VolumeDialog.Builder builder = new SmartSharePushVolumeDialog.Builder(getContext())
                .setTheme(34210543);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            builder.setGravity(Gravity.BOTTOM);
            builder.setControlerPosition(0);
        }
        else {
            builder.setGravity(Gravity.BOTTOM);
            builder.setControlerPosition((int) getResources().getDimension(
                    R.dimen.volume_popup_bottom_margin));
        }

        mVolumeDialog = builder.create();

        if (isShowDialog == true) {
            mVolumeDialog.show();
        }

        // Clearing the field on dismiss makes sendVolumeKeyEvent build a fresh dialog with the
        // current orientation next time.
        mVolumeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mVolumeDialog = null;
            }
        });
    }

    /**
     * Creates the dialog without showing it when none exists, then hands the key to the dialog's
     * onKeyDown.
     */
    public void sendVolumeKeyEvent(int keyCode, KeyEvent event) {
        ELog.i();

        if (mVolumeDialog == null) {
            ELog.d("mVolumeDialog is null.");
            createVolumeDialog(false);
        }

        mVolumeDialog.onKeyDown(keyCode, event);
        return;
    }

    /**
     * A set connectivityCheck flag is used up here: it is reset to false and the activity finishes
     * instead of showing the dialog.
     */
    private void showConnectingDialog() {
        ELog.d("MusicUtils.connectivityCheck = " + MusicUtils.connectivityCheck);

        if (MusicUtils.connectivityCheck == true) {
            MusicUtils.connectivityCheck = false;
            ((Activity) getContext()).closeOptionsMenu();
            ((Activity) getContext()).finish();
            return;
        }

        // The dialog is configured only on first use. It cannot be cancelled by touching outside,
        // and volume keys control the music stream.
        if (mConnectingDialog == null) {
            mConnectingDialog = new ProgressDialog(getContext());
            mConnectingDialog.setCancelable(false);
            mConnectingDialog.setIndeterminate(true);
            mConnectingDialog.setTitle(null);
            mConnectingDialog.setMessage(getContext().getString(R.string.sp_connecting_SHORT));
            mConnectingDialog.setOnDismissListener(mOnDismissListener);

            mConnectingDialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);

            mConnectingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Back dismisses the dialog and finishes the activity unless mPlayType is 900.
                    // Returning false lets the dialog keep handling the key.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss();

                        if (mPlayType != 900) {
                            ((Activity) getContext()).finish();
                        }
                    }
                    return false;
                }
            });

            mConnectingDialog.setButton(DialogInterface.BUTTON_NEUTRAL,
                    getContext().getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            // Cancel acts like back: dismiss, then finish unless mPlayType is 900.
                            if (mPlayType != 900) {
                                ((Activity) getContext()).finish();
                            }
                        }
                    });
        }

        boolean isDialogShowing = mConnectingDialog.isShowing();
        ELog.d("isDialogShowing = " + isDialogShowing);

        // Closes the options menu before showing and skips the call when the dialog is already
        // visible, so repeated calls do not stack dialogs.
        if (isDialogShowing == false) {
            ((Activity) getContext()).closeOptionsMenu();
            mConnectingDialog.show();
        }
    }

    /**
     * Safe to call whether or not the dialog was ever created or shown.
     */
    private void dismissConnectingDialog() {
        if (mConnectingDialog == null) {
            ELog.w("mConnectingDialog is null.");
            return;
        }

        boolean isShowing = mConnectingDialog.isShowing();
        ELog.d("isShowing = " + isShowing);

        if (isShowing == true) {
            mConnectingDialog.dismiss();
        }
    }

    /**
     * Seeks backward by an offset that grows with how long the key has been held. Count 0 records
     * the start position, and later counts compute and apply the offset.
     */
    private void scanBackward(int repcnt, long delta) {
        ELog.i("repeatCount = " + repcnt + ", delta = " + delta);

        try {
            if (repcnt == 0) {
                mStartSeekPos = MusicServiceHelper.getPlaybackPosition();
                mLastSeekEventTime = 0;
            }
            else {
                long delay;
                // The offset is delta times 10 below 5000 ms and 50000 + (delta - 5000) * 40
                // above, meeting at 50000 at delta 5000. For example, delta 2000 gives 20000 and
                // delta 7000 gives 130000.
                if (delta < 5000) {
                    delay = delta * 10;
                }
                else {
                    delay = 50000 + (delta - 5000) * 40;
                }
                long newpos = mStartSeekPos - delay;
                // Past the start, the scan moves to the previous track and adds its duration. For
                // example, start 3000 with offset 5000 gives -2000; with a previous track of
                // 200000 this becomes 198000, and the start becomes 203000.
                if (newpos <= 0) {
                    // It is the first song only when repeat mode is 0 and the queue position is 0;
                    // then the position is clamped to 0 instead of wrapping.
                    boolean isFirstSong = (MusicServiceHelper.getRepeatMode() == 0)
                            && (MusicServiceHelper.getTrackPosition() == 0);

                    ELog.d("isFirstSong = " + isFirstSong);
                    if (isFirstSong == false) {
                        MusicServiceHelper.getService().immediatelyPrev();

                        long duration = MusicServiceHelper.getDuration();
                        mStartSeekPos += duration;
                        newpos += duration;
                    }
                    else {
                        newpos = 0;
                    }
                }
                // A seek is sent only when the offset has grown by more than 250 since the last
                // one. A negative repeat count always sends a seek.
                if (((delay - mLastSeekEventTime) > 250) || repcnt < 0) {
                    MusicServiceHelper.seek(newpos);
                    mLastSeekEventTime = delay;
                }
                // The UI is updated from the position the service reports, not from newpos.
                long playbackPosition = MusicServiceHelper.getPlaybackPosition();
                updateSeekBar(playbackPosition);
                updatePlaybackPosition(playbackPosition, false);
            }
        }
        catch (Exception e) {
            ELog.e(e.toString());
        }
    }

    /**
     * Mirrors scanBackward with the same offset formula, but returns at once when no service is
     * bound and has no try block.
     */
    private void scanForward(int repcnt, long delta) {
        ELog.i("repeatCount = " + repcnt + ", delta = " + delta);

        IMediaPlaybackService service = MusicServiceHelper.getService();
        if (service == null)
            return;
        if (repcnt == 0) {
            mStartSeekPos = MusicServiceHelper.getPlaybackPosition();
            mLastSeekEventTime = 0;
        }
        else {
            long delay;
            if (delta < 5000) {
                delay = delta * 10;
            }
            else {
                delay = 50000 + (delta - 5000) * 40;
            }
            long newpos = mStartSeekPos + delay;
            // The duration is read before moving to the next track, so the finished track's length
            // is subtracted. For example, start 190000, offset 20000 and duration 200000 give
            // 10000 into the next track.
            long duration = MusicServiceHelper.getDuration();
            if (newpos >= duration) {

                // On the last song with repeat mode 0, nothing wraps and newpos may stay at or
                // past the duration.
                boolean isLastSong = (MusicServiceHelper.getRepeatMode() == 0)
                        && (MusicServiceHelper.getTrackPosition() == MusicServiceHelper
                                .getTrackListSize() - 1);

                ELog.d("isLastSong = " + isLastSong);
                if (isLastSong == false) {
                    MusicServiceHelper.immediatelyNext();

                    mStartSeekPos -= duration;
                    newpos -= duration;
                }
            }
            // Uses the same 250 throttle as scanBackward; a negative repeat count forces the seek.
            if (((delay - mLastSeekEventTime) > 250) || repcnt < 0) {
                MusicServiceHelper.seek(newpos);
                mLastSeekEventTime = delay;
            }
            long playbackPosition = MusicServiceHelper.getPlaybackPosition();
            updateSeekBar(playbackPosition);
            updatePlaybackPosition(playbackPosition, false);
        }
    }

/*
 * Hosts the sliding music player panel, which switches between the mini and full player, shows or
 * hides a now-playing queue over the album art, offers a set-as-ringtone dialog, and reacts to
 * card events from a LeccpManager listener. Now-playing visibility lives in static flags, so every
 * instance and callers of the static setters share one state, and setNowplayingListVisibility and
 * onBackPressed read it to decide what to undo. Slide animators are rebuilt after a short delay
 * and then snapped to the panel's expanded or collapsed state. Ringtone choices create a
 * TrimDialogManager, whose results onCopyCompleted later reads to assign a contact ringtone.
 */

    /**
     * Every callback that changes views posts the work through runOnUiThread, which casts
     * getContext() to Activity, so this layout must be inflated in an Activity context or the cast
     * throws.
     */
    private class PlayerLeccpListener extends LeccpManager.LeccpListener {
        @Override
        public void onResponseAction(String requestId, String cardId, boolean result, int reason) {
            ELog.i();
            ELog.d("requestId = " + requestId);
            ELog.d("cardId = " + cardId);
            ELog.d("result = " + result);
            ELog.d("reason = " + reason);
            ELog.d("mCardId = " + mCardId);

            // A null cardId returns here before equals is called, and a response for a different
            // card is ignored.
            if (cardId == null || !cardId.equals(mCardId)) {
                return;
            }
            // Only failed responses (result false) act: -12 clears the animation and also stops
            // device discovery when the activity is not resumed, the other listed negative values
            // only clear the animation, and any unlisted value, such as -8, does nothing.
            switch (reason) {
                case -12:
                    if (!result) {
                        ((Activity) getContext()).runOnUiThread(new Runnable() {
                            public void run() {
                                clearPushControlAnimation();
                                // The resumed check runs when the runnable executes on the UI
                                // thread, not when the response arrived.
                                if (!((Activity) getContext()).isResumed()) {
                                    stopFindPushControlDevices();
                                }
                            }
                        });
                    }
                    break;
                case -9:
                case -7:
                case -6:
                case -5:
                case -4:
                case -3:
                case -2:
                case -1:
                    if (!result) {
                        ((Activity) getContext()).runOnUiThread(new Runnable() {
                            public void run() {
                                clearPushControlAnimation();
                            }
                        });
                    }
                    break;
            }
        }

        @Override
        public void onCardActionUpdated(String cardId, LeccpInfo.Action action) {
            ELog.i("action.type : " + action.type);

            // Only action type 0 is handled: play state 0 with stop reason 2, 3 or 4 clears the
            // animation and refreshes the push-control menu, play state 2 only clears the
            // animation, and other states leave the UI unchanged.
            if (action.type == 0) {
                int state = action.playAction.state;
                ELog.d("state : " + state);

                switch (state) {
                    case 0:
                        int stopReason = action.playAction.stopReason;
                        ELog.d("stopReason : " + stopReason);

                        if (stopReason == 2
                                || stopReason == 4
                                || stopReason == 3) {
                            ((Activity) getContext()).runOnUiThread(new Runnable() {
                                public void run() {
                                    clearPushControlAnimation();
                                    refreshPushControlMenu();
                                }
                            });
                        }

                        break;
                    case 2:
                        ((Activity) getContext()).runOnUiThread(new Runnable() {
                            public void run() {
                                clearPushControlAnimation();
                            }
                        });
                        break;
                }
            }
        }

        /**
         * Adding, updating and removing a card all rebuild the whole options menu the same way on
         * the UI thread.
         */
        @Override
        public void onCardAdded(LeccpInfo.Card card) {
            ELog.i();

            ((Activity) getContext()).runOnUiThread(new Runnable() {
                public void run() {
                    createSlidingPlayerOptionsMenu();
                }
            });
        }

        @Override
        public void onCardUpdated(LeccpInfo.Card card) {
            ELog.i();

            ((Activity) getContext()).runOnUiThread(new Runnable() {
                public void run() {
                    createSlidingPlayerOptionsMenu();
                }
            });
        }

        @Override
        public void onCardRemoved(String cardId) {
            ELog.i();

            ((Activity) getContext()).runOnUiThread(new Runnable() {
                public void run() {
                    createSlidingPlayerOptionsMenu();
                }
            });
        }
    }

    /**
     * Shows a two-item list where index 0 is the phone ringtone and index 1 the caller ringtone,
     * in the order of results; guest mode shows a toast and no dialog. Both branches read
     * mTrackInfo, so it must be set before an item is tapped.
     */
    private void createSetAsRingtoneDialog() {
        if (MusicUtils.isGuestMode(getContext())) {
            MusicUtils.showToast(getContext(), getContext().getString(R.string.guest_mode_toast_string));
            return;
        }
        final String results[] = new String[2];
        results[0] = getContext().getString(R.string.ringtone_title);
        results[1] = getContext().getString(R.string.sp_caller_ringtones_NORMAL);

        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getContext());
        builder.setTitle(getContext().getString(R.string.sp_set_as_ringtone_NORMAL));

        builder.setItems(results, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int which) {

                // Any exception in the chosen branch, such as a null mTrackInfo, is logged and
                // swallowed so the dialog is still dismissed below.
                try {
                    long audioId = mTrackInfo.getAudioId();

                    if (which == 0) {
                        Context context = getContext().getApplicationContext();
                        // With trim support a TrimDialogManager is built with false here (the
                        // caller branch passes true) and kept in mTrimDialogManager for
                        // onCopyCompleted; nothing is shown if isRingtoneAvailable returns false.
                        if (MusicUtils.isTrimSupported(context)) {
                            ELog.d("isTrimSupported = true");

                            if (MusicUtils.isRingtoneAvailable(getContext(),
                                    audioId)) {
                                String name = mTrackInfo.getTitle();
                                String artist = mTrackInfo.getArtist();
                                // An empty artist or MediaStore's unknown placeholder is replaced
                                // by the localized unknown-artist name before TrimInfo is built.
                                if (TextUtils.isEmpty(artist) || MediaStore.UNKNOWN_STRING.equals(artist)) {
                                    artist = getContext().getString(R.string.unknown_artist_name);
                                }
                                TrimInfo trimInfo = new TrimInfo(audioId, name, artist);
                                mTrimDialogManager = new TrimDialogManager((Activity) getContext(), trimInfo, false);
                                mTrimDialogManager.showTrimDialog();
                            }
                        } else {
                            ELog.d("isTrimSupported = false");
                            // Without trim support, multi-SIM devices get the SIM picker dialog
                            // while others set the ringtone directly with the value 40.
                            if (MusicUtils.isMultiSIMEnabled(context)) {
                                MusicUtils.ringtoneSimDialog(
                                        (Activity) getContext(),
                                        audioId, false, null);
                            } else {
                                MusicUtils.setRingtone(getContext(),
                                        audioId, 40);
                            }
                        }
                    } else if (which == 1) {
                        if (MusicUtils.isTrimSupported(getContext().getApplicationContext())) {
                            ELog.d("isTrimSupported = true");

                            if (MusicUtils.isRingtoneAvailable(getContext(),
                                    audioId)) {
                                ELog.d("Ringtone is available");

                                String name = mTrackInfo.getTitle();
                                String artist = mTrackInfo.getArtist();
                                if (TextUtils.isEmpty(artist) || MediaStore.UNKNOWN_STRING.equals(artist)) {
                                    artist = getContext().getString(R.string.unknown_artist_name);
                                }
                                TrimInfo trimInfo = new TrimInfo(audioId, name, artist);
                                mTrimDialogManager = new TrimDialogManager((Activity) getContext(), trimInfo, true);
                                mTrimDialogManager.showTrimDialog();
                            }
                        } else {
                            ELog.d("isTrimSupported = false");

                            // The caller-ringtone path needs WRITE_CONTACTS; if it is missing,
                            // only the permission request with code 76825 is made and no ringtone
                            // is set in this pass.
                            if (getContext().checkSelfPermission(Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                                ((Activity) getContext()).requestPermissions(
                                        new String[]{Manifest.permission.WRITE_CONTACTS},
                                        76825);
                            } else {
                                mSelectedTrackInfo = mTrackInfo;
                                MusicUtils.setCallerRingTone(
                                        (Activity) getContext(), 70);
                            }
                        }
                    }

                } catch (final Exception error) {
                    ELog.e(error.toString());
                }
                // Reached on every path, including after a caught exception.
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * Back first closes the now-playing list with animation; only when the list is not showing
     * does it collapse the panel.
     */
    public void onBackPressed() {
        ELog.d();

        if (sIsNowplayingListEnabled) {
            setNowplayingListVisibility(false, true);
        } else {
            mSlidingPlayerController.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    /**
     * Skipped on screens without transition support. Otherwise old animators are cleared at once
     * and new ones built 10 ms later, then snapped to fraction 1 with the full player when
     * expanded or 0 with the mini player when collapsed; any other panel state gets animators but
     * no snap, and a failed build changes nothing.
     */
    private void refreshSlidingPlayerAnimators() {
        if (!isTransitionAnimationSupportedScreen()) {
            return;
        }

        clearSlidingPlayerAnimators();

        postDelayed(new Runnable() {
            public void run() {
                if (createSlidingPlayerAnimators(false)) {
                    if (mSlidingPlayerController.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                        setFraction(1F);
                        showFullPlayer();
                    } else if (mSlidingPlayerController.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                        setFraction(0F);
                        showMiniPlayer();
                    }
                }
            }
        }, 10);
    }

    /**
     * Returns false in multi-window or freeform mode, on a desktop display, or when the current
     * display id is 4, and true otherwise.
     */
    public boolean isTransitionAnimationSupportedScreen() {
        boolean isCurrentModeMultwWindowOrFreefom = ((Activity) getContext()).isInMultiWindowMode();
        boolean isRunningOnDesktopDisplay = MusicUtils.isRunningOnDesktopDisplay(getContext());

        int currentDisplayId = MusicUtils.getCurrentDisplayId(getContext());
        boolean isRunningInSecondaryDisplay = (currentDisplayId == 4) ? true : false;

        if (isCurrentModeMultwWindowOrFreefom || isRunningOnDesktopDisplay || isRunningInSecondaryDisplay) {
            ELog.d("animation is not supported multi window / freeform or desktop mode or secondary display");
            return false;
        }

        return true;
    }

    /**
     * The layout manager is switched into drag mode before ItemTouchHelper starts moving the
     * holder; onDrop below ends that mode.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        mNowplayingListLayoutManager.startDrag();
        mNowplayingListItemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void onDrop() {
        mNowplayingListLayoutManager.onDrop();
    }

    /**
     * With animation requested and animators present, it only starts the translate-down or
     * translate-up set, and refuses if the opposite set is still running; otherwise it applies the
     * final alpha, visibility and translation directly. Both paths then update the button tint,
     * panel touch, cover flow, title layout and static flag, and finally rebuild the options menu.
     */
    public void setNowplayingListVisibility(boolean visible, boolean isShowAnimation) {
        ELog.i("visible = " + visible + " / isShowAnimation = " + isShowAnimation);

        // If the album art area is gone, the list cannot be drawn here: a show request may open
        // EditablePlaylistActivity instead, and the call is turned into an unanimated hide so the
        // views and flags are reset.
        if (!isAlbumartAreaIsVisible()) {
            ELog.d("albumart area is not visible, now playing list can not be displayed");

            if (visible) {
                if (sNowplayingListShouldBeEnabled) {
                    gotoNowplayingListActivity();
                }
            }

            visible = false;
            isShowAnimation = false;

            ELog.i("changed visible = " + visible + " / isShowAnimation = " + isShowAnimation);
        }

        if (visible) {
            // Lyrics and the list share the same area, so lyrics are hidden without animation
            // first.
            if (sLyricsVisibility == View.VISIBLE) {
                setLyricsVisibility(false, false);
            }

            // Only when the list is first appearing does it scroll to the service's original
            // position with a 1 px offset; if the remote call fails, position 0 is used.
            if (mNowplayingListRootLayout.getVisibility() == View.GONE) {
                int currentPosition = 0;
                try {
                    currentPosition = MusicServiceHelper.getService().getOriginalPosition();
                } catch (RemoteException e) {
                    ELog.w(e.toString());
                }

                ELog.d("currentPosition = " + currentPosition);

                mNowplayingListLayoutManager.scrollToPositionWithOffset(currentPosition, 1);
            }

            if (!isShowAnimation || mTranslateDownAnimSetForNowplayingList == null) {
                mFullPlayerToolbar.setTitle(R.string.nowplaying_title);
                mFullPlayerToolbar.setTitleTextColor(getResources().getColor(R.color.music_player_actionbar_title_color_nowplaying_on));

                // In portrait the seek bar is hidden and the controller is moved down by the seek
                // bar height into its place, e.g. a 120 px seek bar gives translationY 120;
                // landscape only reveals the list.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    mNowplayingListRootLayout.setVisibility(View.VISIBLE);
                    mNowplayingListRootLayout.setAlpha(1F);

                    mFullPlayerSeekBarLayout.setAlpha(0F);
                    mFullPlayerSeekBarLayout.setVisibility(View.INVISIBLE);
                    mFullPlayerControllerLayout.setTranslationY(mFullPlayerSeekBarLayout.getHeight());
                } else {
                    mNowplayingListRootLayout.setVisibility(View.VISIBLE);
                    mNowplayingListRootLayout.setAlpha(1F);
                }

                // Clearing here pairs with the hide branch, which rebuilds the animators when
                // sIsNowplayingListEnabled is still true.
                clearSlidingPlayerAnimators();
            } else {
                // Returns before the shared state updates below, so a show request during the hide
                // animation changes nothing, not even the menu.
                if (mTranslateUpAnimSetForNowplayingList.isRunning()) {
                    ELog.d("hiding animation is running, skip show animation");
                    return;
                }

                mTranslateDownAnimSetForNowplayingList.start();
            }

            mFullPlayerNowPlayingListButton.setColorFilter(getResources().getColor(R.color.app_color_accent));
            // Panel touch stays off while the list is open and is turned back on only by the hide
            // branch.
            mSlidingPlayerController.setTouchEnabled(false);
            mCoverFlowFrameLayout.setVisibility(View.INVISIBLE);
            sIsNowplayingListEnabled = true;

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                mPlayerTitleLayout.setVisibility(View.INVISIBLE);
                mPlayerTitleLayout.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            }
            // The indicator is restarted, stop then start, only while playback is active.
            if (mNowplayingListAdapter != null && MusicServiceHelper.isPlaying()) {
                mNowplayingListAdapter.stopNowPlayingAnim();
                mNowplayingListAdapter.startNowPlayingAnim();
            }
        } else {
            if (!isShowAnimation || mTranslateUpAnimSetForNowplayingList == null) {
                // If lyrics are visible, the toolbar title and layouts are left alone; the tint,
                // touch, flag and cover flow below are still reset.
                if (mLyricsRootLayout.getVisibility() == View.GONE) {
                    mFullPlayerToolbar.setTitle(null);
                    mFullPlayerToolbar.setTitleTextColor(getResources().getColor(R.color.music_player_actionbar_title_color));

                    if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        mFullPlayerSeekBarLayout.setVisibility(View.VISIBLE);
                        mFullPlayerSeekBarLayout.setAlpha(1F);
                        mFullPlayerControllerLayout.setTranslationY(0);
                        mNowplayingListRootLayout.setAlpha(0F);
                        mNowplayingListRootLayout.setVisibility(View.GONE);
                    } else {
                        mNowplayingListRootLayout.setAlpha(0F);
                        mNowplayingListRootLayout.setVisibility(View.GONE);
                    }
                    // The flag is cleared only further down, so this runs only when a shown list
                    // is being hidden and its show path cleared the animators; they are then
                    // rebuilt and snapped to the panel state.
                    if (sIsNowplayingListEnabled && !hasSlidingPlayerAnimation()) {
                        if (!createSlidingPlayerAnimators(false)) {
                            ELog.d("sliding player animation creation fail");
                        } else {
                            if (mSlidingPlayerController.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                                setFraction(1F);
                                showFullPlayer();
                            } else if (mSlidingPlayerController.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                                setFraction(0F);
                                showMiniPlayer();
                            }
                        }
                    }
                }
            } else {
                if (mTranslateDownAnimSetForNowplayingList.isRunning()) {
                    ELog.d("showing animation is running, skip hide animation");
                    return;
                }

                mTranslateUpAnimSetForNowplayingList.start();
            }

            mFullPlayerNowPlayingListButton.setColorFilter(getResources().getColor(R.color.nowplaying_bar_icon_color));
            mSlidingPlayerController.setTouchEnabled(true);

            mPlayerTitleLayout.setVisibility(View.VISIBLE);
            mPlayerTitleLayout.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
            mCoverFlowFrameLayout.setVisibility(View.VISIBLE);
            sIsNowplayingListEnabled = false;

            if (mNowplayingListAdapter != null) {
                mNowplayingListAdapter.stopNowPlayingAnim();
            }
        }

        // Runs on every path that did not return early, so the menu matches the new list state.
        createSlidingPlayerOptionsMenu();
    }

    /**
     * Only sets the shared flag; no views are changed, so it can disagree with what is on screen
     * until setNowplayingListVisibility runs.
     */
    static public void setNowplayingListEnabled(boolean enabled) {
        sIsNowplayingListEnabled = enabled;
    }

    static public void setNowplayingListShouldBeEnabled(boolean enabled) {
        sNowplayingListShouldBeEnabled = enabled;
    }

    /**
     * Shows the top button when the controller says the visible range calls for it, otherwise
     * hides it only if it is showing; does nothing when no controller is attached.
     */
    @Override
    public void showTopButton(int firstVisibleItem, int visibleItemCount) {
        ELog.d();
        if (mTopButtonController != null) {
            if (mTopButtonController.isTopButtonShouldBeShown(firstVisibleItem, visibleItemCount))
                mTopButtonController.showTopButton();
            else if (mTopButtonController.isShowing()) mTopButtonController.hideTopButton();
        }
    }

    /**
     * Beyond item 30 it first jumps to 30 so the smooth scroll to 0 covers at most about 30 items;
     * e.g. first visible 500 jumps to 30 and then glides to 0.
     */
    @Override
    public void gotoTop() {
        ELog.d();
        if (mNowplayingListLayoutManager.findFirstVisibleItemPosition() > 30) {
            mNowPlayingListRecyclerView.scrollToPosition(30);
        }
        mNowPlayingListRecyclerView.smoothScrollToPosition(0);
    }

    @Override
    public void updateTopButton(boolean isShow) {
        ELog.d();
        if (mTopButtonController != null) mTopButtonController.updateTopButtonlayout(isShow);
    }

    /**
     * Returns false if either the top root layout or the landscape album-art layout is GONE; a
     * null layout counts as visible.
     */
    private boolean isAlbumartAreaIsVisible() {
        if (mPlayerTopRootLayout != null && mPlayerTopRootLayout.getVisibility() == View.GONE) {
            return false;
        }

        if (mLandscapeAlbumartLayout != null
                && mLandscapeAlbumartLayout.getVisibility() == View.GONE) {
            return false;
        }

        return true;
    }

    /**
     * Restarts the adapter's indicator only while playing, whereas stopPlayIndicatorAnimation
     * stops it regardless of playback.
     */
    public void startPlayIndicatorAnimation() {
        if (mNowplayingListAdapter != null && MusicServiceHelper.isPlaying()) {
            mNowplayingListAdapter.stopNowPlayingAnim();
            mNowplayingListAdapter.startNowPlayingAnim();
        }
    }

    public void stopPlayIndicatorAnimation() {
        if (mNowplayingListAdapter != null) {
            mNowplayingListAdapter.stopNowPlayingAnim();
        }
    }

    /**
     * Starts from the trim manager's selected id and trim URI, so mTrimDialogManager must already
     * have been created by the ringtone dialog. If a copy URI arrives, its last path segment
     * becomes the id and the URI plus the trimmed time info becomes the trim URI; e.g. a URI
     * ending in /57 gives id 57. A non-numeric segment throws before either value is reassigned,
     * so both keep the manager's values.
     */
    @Override
    public void onCopyCompleted(Uri uri) {
        long audioid = mTrimDialogManager.getSelectedAudioId();
        Uri trimUri = mTrimDialogManager.getTrimUri();

        if (uri != null) {
            try {
                // use the id and uri of the copied audio, with the trimmed time info appended
                audioid = Long.valueOf(uri.getLastPathSegment());
                String trimInfo = mTrimDialogManager.getTrimmedTimeInfo();
                trimUri = Uri.parse(uri.toString() + trimInfo);
                ELog.d("trimUri = " + trimUri.toString());
            } catch (Exception e) {
                ELog.e(e.toString());
            }
        }
        // The trim URI is passed only when trimming is supported, otherwise null; any failure is
        // logged, not rethrown.
        try {
            if (MusicUtils.isTrimSupported(getContext()) && mTrimDialogManager != null) {
                MusicUtils.setContactRingtone(getContext(), audioid, mSelectedContactId, trimUri);
            } else {
                MusicUtils.setContactRingtone(getContext(), audioid, mSelectedContactId, null);
            }
        } catch (Exception error) {
            ELog.e(error.toString());
        }
    }

    /**
     * Opens EditablePlaylistActivity on the "nowplaying" playlist; the playtype extra is added
     * only for 901, 902 or 903 and left out for any other mPlayType.
     */
    private void gotoNowplayingListActivity() {
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setDataAndType(Uri.EMPTY, "vnd.android.cursor.dir/track");
        intent.putExtra("playlist", "nowplaying");
        if (mPlayType == 901) {
            intent.putExtra("playtype", 901);
        } else if (mPlayType == 902) {
            intent.putExtra("playtype", 902);
        } else if (mPlayType == 903) {
            intent.putExtra("playtype", 903);
        }
        intent.setClass(getContext(), EditablePlaylistActivity.class);

        getContext().startActivity(intent);
    }

    // fades from 1 to 0 over the first 5% of the slide
    private float getMiniPlayerContentViewFractionValue(float fraction) {
        // Example: fraction 0.02 gives 1 - 0.4 = 0.6, and 0.05 or above gives 0; a negative
        // fraction would return more than 1.
        if (fraction < 0.05f) {
            return 1 - (fraction * 20);
        }
        return 0;
    }

/*
 * A RelativeLayout that joins the music player screen to several asynchronous sources. Smart share
 * thumbnail callbacks load album art into mAlbumArtUpdateHandler. Dialog dismissals can stop
 * playback and close the activity. Cloud hub delete results update the play queue and show
 * feedback. mPlaybackSeekBarUpdater drives periodic seek bar refreshes. mPlayType is state shared
 * with the dismiss listener, which both reads and writes it.
 */

    /**
     * Handles smart share thumbnail updates by looking up a thumbnail URL from the item's content
     * id and loading artwork that is then delivered to mAlbumArtUpdateHandler.
     */
    private class IPlayerSmartShareProviderIF extends SmartShareUtils.ISmartShareProviderIF {
        @Override
        public void onScreennailUpdated(SmartShareUtils.ThumbnailItem item) {
            ELog.i("item = " + item);
            if (item == null)
                return;
            ELog.d("item contentId = " + item.contentId);
            ELog.d("item path = " + item.path);
            String path = SmartShareUtils.getThumbnailUrl(getContext().getContentResolver(), item.contentId);
            ELog.d("path = " + path);
            // Only URLs beginning with "http" go through the download path; a null or non-http
            // result falls back to loading artwork from the item's content id and local path.
            if (path != null && path.startsWith("http")) {
                AlbumartUtils.setAlbumartFromHttpUrl(getContext(), item.contentId, path, mAlbumArtUpdateHandler);
            } else {
                AlbumartUtils.getArtworkForSmartShare(getContext(), item.contentId, item.path, mAlbumArtUpdateHandler);
            }
        }
    }

    /**
     * Cloud hub file callbacks, of which only deletion changes state; the share, rename, copy and
     * move results are just logged with their account id.
     */
    class OnFileListener implements ICloudHubClient.OnFileListener {
        @Override
        public void onFileShared(long l, CloudHubError cloudHubError, List<Uri> list, int i) {
            ELog.i("accountId = " + l);
        }

        @Override
        public void onFileDeleted(long accountId, CloudHubError cloudHubError, List<Uri> list, int i) {
            ELog.i("onFileDeleted = " + cloudHubError.toString());
            // On success a confirmation message is posted to CloudMusicUtils.mDeleteHandler, and
            // then the track is removed from the play queue. This step expects at least one Uri
            // whose last path segment is a numeric audio id, and only the first Uri is used.
            if (cloudHubError == CloudHubError.SUCCESS) {
                MusicUtils.CommandInfo info = new MusicUtils.CommandInfo((Activity) getContext(),
                        getContext().getString(R.string.sp_deleted_NORMAL), true);
                Message message = CloudMusicUtils.mDeleteHandler.obtainMessage(0, info);
                CloudMusicUtils.mDeleteHandler.sendMessage(message);
                String audioId = list.get(0).getLastPathSegment();
                MusicServiceHelper.removeTrack(CursorUtils.getTrackInfoFromAudioId(getContext(),
                        Long.parseLong(audioId)));
            } else if (cloudHubError == CloudHubError.NETWORK_TIMEOUT
                    || cloudHubError == CloudHubError.NETWORK_FAILED) {
                MusicUtils.showToast(getContext(), getContext().getString(R.string.sp_ssr_svrNotConnectToast_NORMAL));
            } else if (cloudHubError == CloudHubError.FAILURE
                    || cloudHubError == CloudHubError.NOT_SUPPORTED_CONTENT
                    || cloudHubError == CloudHubError.NOT_SUPPORTED_FEATURE) {
                CloudMusicUtils.showCloudHubErrorPopup(getContext(), 10);
            } else {
                ELog.d();
            }
        }

        @Override
        public void onFileRenamed(long l, CloudHubError cloudHubError, Uri uri, int i) {
            ELog.i("accountId = " + l);
        }

        @Override
        public void onFileCopied(long l, CloudHubError cloudHubError, List<Uri> list, int i) {
            ELog.i("accountId = " + l);
        }

        @Override
        public void onFileMoved(long l, CloudHubError cloudHubError, List<Uri> list, int i) {
            ELog.i("accountId = " + l);
        }
    }

    /**
     * Runs the seek bar refresh loop. A what of 1 reads the current position, updates the display
     * and re-posts itself after the delay returned by updateSeekBar. A what of 1000 triggers a
     * single short-term refresh.
     */
    public class PlaybackSeekBarUpdater extends Handler {
        @Override
        public void handleMessage(Message msg) {
            boolean isInteractive = MusicUtils.isInteractive(getContext().getApplicationContext());
            boolean isDesktopMode = MusicUtils.isRunningOnDesktopDisplay(getContext());
            // When the screen is not interactive and the view is not on a desktop display, updates
            // are terminated and the message is dropped, whatever its what value.
            if (!isInteractive && !isDesktopMode) {
                ELog.w("Not isInteractive");
                terminateSeekBarUpdate();
                return;
            }

            switch (msg.what) {
                case 1:
                    long playingPos = MusicServiceHelper.getPlaybackPosition();
                    updatePlaybackPosition(playingPos, false);
                    long delayMillis = updateSeekBar(playingPos);
                    mPlaybackSeekBarUpdater.sendEmptyMessageDelayed(1, delayMillis);
                    break;
                case 1000:
                    shortTermRefreshNow();
                    break;
            }
        }
    }
}
