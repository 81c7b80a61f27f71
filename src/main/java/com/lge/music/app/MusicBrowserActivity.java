package com.lge.music.app;

import android.Manifest;
import android.app.ActionBar;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.ActiveTouchTracker;
import android.view.ContextMenu;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.PinchDecision;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lge.app.permission.RequestPermissionsHelper;
import com.lge.lgdrm.Drm;
import com.lge.music.R;
import com.lge.music.ad.MusicAdManager;
import com.lge.music.cloud.CloudMusicUtils;
import com.lge.music.cloudhub.CloudHubManager;
import com.lge.music.config.MusicConfig;
import com.lge.music.data.albumart.AlbumartCacheManager;
import com.lge.music.data.albumart.loader.AlbumartWorker;
import com.lge.music.phonecert.PhonecertHelper;
import com.lge.music.playback.IMediaPlaybackServiceCallback;
import com.lge.music.playback.MediaPlaybackServiceCallbackStub;
import com.lge.music.playback.model.TrackInfo;
import com.lge.music.provider.MusicDatabaseSyncJobService;
import com.lge.music.ui.HeightAnimLinearLayout;
import com.lge.music.ui.adapter.common.fragmentpageradapter.PagerAdapter;
import com.lge.music.ui.adapter.common.selectableadapter.CursorRecyclerViewSelectableAdapter;
import com.lge.music.ui.adapter.entryscreen.FolderGridAdapter;
import com.lge.music.ui.adapter.entryscreen.IActivityInfo;
import com.lge.music.ui.adapter.entryscreen.IFragmentInfo;
import com.lge.music.ui.adapter.entryscreen.IGridViewInfo;
import com.lge.music.ui.adapter.entryscreen.IListInfo;
import com.lge.music.ui.common.recyclerview.CheckListInfo;
import com.lge.music.ui.common.viewpager.UnSwipeableViewPager;
import com.lge.music.ui.pinchview.GridPinchableFragment;
import com.lge.music.ui.pinchview.PinchableFragment;
import com.lge.music.ui.pinchview.animation.FontGuideView;
import com.lge.music.ui.pinchview.animation.FontScaleListener;
import com.lge.music.ui.pinchview.animation.IFontGuideView;
import com.lge.music.ui.pinchview.animation.IFontManager;
import com.lge.music.ui.pinchview.animation.IFontScaleDetector;
import com.lge.music.ui.pinchview.animation.ScaleGestureDetector;
import com.lge.music.ui.selectmode.IDeleteAnimation;
import com.lge.music.ui.selectmode.ISelectModeAnimationCallback;
import com.lge.music.ui.selectmode.ISelectableActivity;
import com.lge.music.ui.selectmode.ISelectableAdapter;
import com.lge.music.ui.selectmode.ISelectableFragment;
import com.lge.music.ui.selectmode.SelectModeAnimation;
import com.lge.music.ui.selectmode.TitleBarView;
import com.lge.music.ui.slidingplayer.SlidingPlayer;
import com.lge.music.ui.slidingplayer.SlidingUpPanelLayout;
import com.lge.music.ui.tab.DrumTabManager;
import com.lge.music.ui.tab.DrumTabRecyclerView;
import com.lge.music.ui.tab.TabManager;
import com.lge.music.ui.topbutton.TopButtonController;
import com.lge.music.util.AppVersionUtils;
import com.lge.music.util.AsyncInflateManager;
import com.lge.music.util.CursorUtils;
import com.lge.music.util.DrmUtils;
import com.lge.music.util.ELog;
import com.lge.music.util.LDBUtils;
import com.lge.music.util.MusicServiceHelper;
import com.lge.music.util.MusicUiProvider;
import com.lge.music.util.MusicUtils;
import com.lge.music.util.Permissions;
import com.lge.music.util.PlaylistUtils;
import com.lge.music.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * MusicBrowser Activity.
 */
public class MusicBrowserActivity extends MusicBrowserBaseActivity implements ServiceConnection,
        ViewPager.OnPageChangeListener, ActiveTouchTracker.Listener, IFontManager,
        OnFragmentStatusListener, MediaPlaybackServiceCallbackStub.OnPlaybackServiceListener,
        ISelectableActivity, ShareAsyncTask.OnShareListener,
        IDeleteAnimation, IStopScroll, IActivityInfo, ITopButton, DrumTabManager.OnTabChangeListener {

    /**
     * Request code for the add-cloud-account activity started by menu item 86; onActivityResult
     * opens CloudListActivity for it only when the result is RESULT_OK, and returns before the
     * result is forwarded to the current fragment.
     */
    public static final int CLOUD_ADD_ACCOUNT = 1;

    /**
     * Delay in milliseconds for queued fragment invalidations. Every sender removes pending
     * FRAGMENT_UPDATE_MSG messages before posting, so a burst of playback changes 200 ms apart
     * produces one refresh 1000 ms after the last change, not one per change.
     */
    private static final int UPDATE_FRAGMENT_DELAY = 1000;

    /**
     * Static, so it is shared by every instance of this activity; onCreate resets it to false each
     * time the layout is built.
     */
    public static boolean sIsDrawerOpen;

    /**
     * Bound together when select mode is entered (from mCurrentFragment) or when
     * startDeleteAnimation sees delete state 2, and both cleared when select mode is left. Most
     * command handlers return early when the adapter is null, so they do nothing outside select
     * mode.
     */
    private ISelectableAdapter mSelectableAdapter;
    private ISelectableFragment mSelectableFragment;

    /**
     * Declared as Object so the code can test it against many unrelated fragment interfaces with
     * instanceof; it is always an element of mViewPagerFragments at the selected page, or null
     * when that element was null.
     */
    private Object mCurrentFragment;

    public LinearLayout mTabContainer;
    public FrameLayout mTabHostContainer;

    private DrumTabManager mTabManager;
    private DrumTabRecyclerView mTabRecyclerView;

    private Display mDisplay;
    private Point mRealSize = new Point();
    private int mRotation;

    private MusicServiceHelper.ServiceToken mToken;

    /**
     * Tab index read from the "activeTab4.0" preference or from a shortcut tag; it indexes both
     * the tab strip and mViewPagerFragments, so it must stay below the tab count.
     */
    private int mCurrentTabPosition;
    private int mPrevTabPosition;
    /**
     * Page index of mCurrentFragment. A value of 0 widens scan, font and playback refreshes to all
     * fragments in the pager; any other value limits the cursor and invalidate steps to the
     * current fragment.
     */
    private int mCurrentFragmentPosition;

    private UnSwipeableViewPager mViewPager;
    /**
     * Fragments in pager order. In right-to-left languages this order is the reverse of
     * mTabIdList, so with tab ids [2, 3, 4] index 0 holds the fragment for id 4.
     */
    private List<Fragment> mViewPagerFragments;
    private PagerAdapter mViewPagerAdapter;

    /**
     * Enabled tab ids from TabManager. The string form is a snapshot that onStart compares against
     * a fresh read to find out that tabs were changed while the activity was stopped; it stays
     * null when onCreate returned before building the layout.
     */
    private ArrayList<Integer> mTabIdList;
    private String mTabIdListToString;

    private Toolbar mToolbar;

    private LinearLayout mButtonbarLayout;
    private LinearLayout mCommandButtonArea;
    private LinearLayout mRenameButton;
    private LinearLayout mPlayButton;
    private LinearLayout mAddButton;
    private LinearLayout mDeleteButton;
    private LinearLayout mDetailButton;

    /**
     * 0 means not selecting; any other value means selecting (menu item 36 enters with 6). Changed
     * only through setSelectMode so the command bar, action bar and checkbox animations stay
     * consistent with it.
     */
    private int mSelectionMode;

    private TitleBarView mTitleBar;
    private ActionBar mActionBar;

    private ActiveTouchTracker mActiveTouchTracker;
    private PinchDecision mPinchDecision;

    private IFontScaleDetector mScaleDetector;

    /**
     * mIsPinchable is true while the current fragment reports a non-empty list, so pinching an
     * empty screen does nothing. mIsPinched is latched true once PinchDecision accepts an event
     * and cleared when the second of two pointers lifts.
     */
    private boolean mIsPinchable;
    private boolean mIsPinched;

    /**
     * Delete state 0 means idle and any other value means running; state 2 also makes
     * startDeleteAnimation re-read the selectable fragment and adapter. Select-mode state 1 means
     * a checkbox show or hide animation is in progress.
     */
    private int mDeleteAnimationState;
    private int mSelectModeAnimationState;

    private TopButtonController mTopButtonController;

    /**
     * Stub registered with the playback service in onServiceConnected, with this activity as its
     * listener, and unregistered in onDestroy; the playback callbacks below arrive through it.
     */
    private IMediaPlaybackServiceCallback mIServiceCallback = new MediaPlaybackServiceCallbackStub();

    private SlidingPlayer mSlidingPlayer;

    private SelectModeAnimation mSelectModeAnimation;

    /**
     * Created with the no-argument Handler constructor during construction, so it runs on the main
     * thread; onPause drops its what-0 messages so a queued focus change does not run while the
     * activity is paused.
     */
    private Handler mChangeFocusListviewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            changeFocusOnVisibleListView();
        }
    };

    /**
     * Single queue for deferred fragment work. Every message uses what FRAGMENT_UPDATE_MSG and
     * carries the kind of work as a boxed MSG_OBJ_* value in obj. On page 0 the kind is applied to
     * every fragment in the pager; on another page only mCurrentFragment is touched, and there
     * REFRESH_LIST invalidates it instead of calling refreshList.
     */
    private Handler mFragmentUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The Integer unboxing cast below would throw on a null obj, so such a message is
            // logged and dropped.
            if (msg.obj == null) {
                ELog.e("msg.obj == null");
                return;
            }

            // After finish() the fragments are being torn down, so starting loaders or
            // invalidating views would only waste work.
            if (isFinishing()) {
                ELog.w("activity is finishing");
                return;
            }

            int what = (Integer) msg.obj;
            ELog.d("mFragmentUpdateHandler.handleMessage() msg.obj = " + what);

            // An exception thrown by one fragment is logged instead of crashing the main thread,
            // but it also ends the loop, so fragments later in the list miss this update.
            try {
                if (mCurrentFragmentPosition == 0) {
                    for (Object obj : mViewPagerFragments) {
                        if (what == MSG_OBJ_UPDATE_CURSOR) {
                            if (obj instanceof IFragmentCursorLoader) {
                                ((IFragmentCursorLoader) obj).startCursorLoaderLoading();
                            }
                        } else if (what == MSG_OBJ_UPDATE_FRAGMENT) {
                            if (obj instanceof PinchableFragment) {
                                ((PinchableFragment) obj).invalidateFragment();
                            }
                        } else if (what == MSG_OBJ_REFRESH_LIST) {
                            if (obj instanceof IFragmentInfo) {
                                ((IFragmentInfo) obj).refreshList();
                            }
                        }
                    }
                } else if (what == MSG_OBJ_UPDATE_CURSOR) {
                    if (mCurrentFragment instanceof IFragmentCursorLoader) {
                        ((IFragmentCursorLoader) mCurrentFragment).startCursorLoaderLoading();
                    }
                } else if (what == MSG_OBJ_UPDATE_FRAGMENT) {
                    if (mCurrentFragment instanceof PinchableFragment) {
                        ((PinchableFragment) mCurrentFragment).invalidateFragment();
                    }
                } else if (what == MSG_OBJ_REFRESH_LIST) {
                    if (mCurrentFragment instanceof PinchableFragment) {
                        ((PinchableFragment) mCurrentFragment).invalidateFragment();
                    }
                }
            } catch (Exception e) {
                ELog.e(e.toString());
            }
        }
    };

    /**
     * Registered in onCreate for scanner start and finish and for mount, unmount, eject and
     * removal intents with a file: data scheme. Each intent resets the scanner state and the genre
     * and playlist count caches; only some actions also touch album art or loaders.
     */
    private BroadcastReceiver mScanListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ELog.i("intent = " + intent);
            if (intent == null) {
                ELog.w("intent is null.");
                return;
            }

            String action = intent.getAction();
            ELog.d("action = " + action);

            // Removed storage can take checked items with it, so select mode is left before
            // loaders reload the lists.
            if (MusicUtils.isMediaRemoved(action) && isSelectionMode()) {
                setSelectMode(0);
            }

            MusicUtils.resetMediaScannerState();

            // Unmounting makes cached album art point at files that are no longer reachable, so
            // the whole cache is cleared.
            if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {
                AlbumartCacheManager.clearAllCacheData();
            } else if (Intent.ACTION_MEDIA_SCANNER_STARTED.equals(action)) {
                try {
                    if (mCurrentFragmentPosition == 0) {
                        for (Object obj : mViewPagerFragments) {
                            if (obj instanceof IFragmentCursorLoader) {
                                ((IFragmentCursorLoader) obj).updateCursorLoaderThrottleTime(10000L);
                            }
                        }
                    } else if (mCurrentFragment instanceof IFragmentCursorLoader) {
                        ((IFragmentCursorLoader) mCurrentFragment).updateCursorLoaderThrottleTime(10000L);
                    }
                } catch (Exception e) {
                    ELog.e(e.toString());
                }
            } else if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)
                    || MusicUtils.isMediaRemoved(action)) {
                try {
                    if (mCurrentFragmentPosition == 0) {
                        for (Object obj : mViewPagerFragments) {
                            if (obj instanceof IFragmentCursorLoader) {
                                ((IFragmentCursorLoader) obj).restartCursorLoader();
                            }
                        }
                    } else if (mCurrentFragment instanceof IFragmentCursorLoader) {
                        ((IFragmentCursorLoader) mCurrentFragment).restartCursorLoader();
                    }
                } catch (Exception e) {
                    ELog.e(e.toString());
                }
            }

            // Runs for every received action, so genre and playlist counts are recomputed on next
            // use even when no loader was restarted.
            MusicUtils.clearGenreCountCache();
            MusicUtils.clearPlaylistCountCache();
        }
    };

    /**
     * Receives the app's font-scale broadcast and invalidates fragments through updateFragment so
     * rows are redrawn at the new size.
     */
    private BroadcastReceiver mFontScaleChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ELog.d("received = " + intent.getAction());
            updateFragment();
        }
    };

    /**
     * Registered only when in-app ads are supported. Ads are initialised with the current tab ids
     * when the content service preference is 1, or released otherwise, then a REFRESH_LIST message
     * replaces any pending update and runs after 150 ms.
     */
    private BroadcastReceiver mListRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ELog.d("received = " + intent.getAction());

            if (MusicConfig.SUPPORT_INAPPAD) {
                if (PreferenceUtils.loadContentServiceEnabled(MusicBrowserActivity.this) == 1) {
                    MusicAdManager.init(getApplicationContext(), mTabIdList);
                } else if (MusicAdManager.getInstance() != null) {
                    MusicAdManager.getInstance().release();
                }
            }

            mFragmentUpdateHandler.removeMessages(FRAGMENT_UPDATE_MSG);
            Message msg = mFragmentUpdateHandler.obtainMessage(FRAGMENT_UPDATE_MSG, MSG_OBJ_REFRESH_LIST);
            mFragmentUpdateHandler.sendMessageDelayed(msg, 150);
        }
    };

    /**
     * Only acts in hardware keypad mode. Focus goes to the current fragment when the song list is
     * non-empty or the pager is not on page 0; with no songs on page 0 it goes to the tab strip so
     * a key user still has a focused target. On any exception focus falls back to the first
     * touchable view of the action bar.
     */
    private void changeFocusOnVisibleListView() {
        try {
            if (MusicUtils.isHWKeypadMode(MusicBrowserActivity.this)) {
                if (MusicUtils.getAllSongs(MusicBrowserActivity.this) != null &&
                        MusicUtils.getAllSongs(MusicBrowserActivity.this).length != 0 ||
                        mCurrentFragmentPosition != 0) {
                    if (mCurrentFragment instanceof PinchableFragment) {
                        ((PinchableFragment) mCurrentFragment).requestFocus();
                    }
                } else {
                    mTabRecyclerView.requestFocus();
                }
            }
        } catch (Exception e) {
            try {
                ELog.w(e.toString());
                MusicUtils.getActionBarView(this).getTouchables()
                        .get(0).requestFocus();
            } catch (Exception e1) {
                ELog.w(e1.toString());
            }
            ELog.w(e.toString());
        }
    }

    /**
     * Every reason is first forwarded to the sliding player. Reason 8 only invalidates the options
     * menu; during a delete animation nothing else runs; reason 11 only marks every selectable
     * adapter to rebuild its check info. When not resumed all fragments are invalidated at once;
     * when resumed, reason 4 while playing is ignored and any other reason queues a delayed
     * invalidate and, unless the full player covers the list, invalidates the current fragment
     * now.
     */
    @Override
    public void onPlaybackChanged(int reason) {
        ELog.d("reason = " + reason);

        if (8 == reason) {
            mSlidingPlayer.onPlaybackChanged(reason);
            invalidateOptionsMenu();
            return;
        }
        mSlidingPlayer.onPlaybackChanged(reason);

        if (isDeleteAnimationRunning()) {
            ELog.d("Skip for delete animation");
            return;
        }

        if (reason == 11) {
            setForceToInitCheckListInfoFragment();
            return;
        }

        if (!isResumed()) {
            updateFragment();
        } else {
            if (MusicServiceHelper.isPlaying()
                    && reason == 4) {
                return;
            }

            if (reason == 0
                    || reason == 7) {
                try {
                    mFragmentUpdateHandler.removeMessages(FRAGMENT_UPDATE_MSG);
                    Message msg = mFragmentUpdateHandler.obtainMessage(FRAGMENT_UPDATE_MSG, MSG_OBJ_UPDATE_FRAGMENT);
                    mFragmentUpdateHandler.sendMessageDelayed(msg, UPDATE_FRAGMENT_DELAY);
                } catch (Exception e) {
                    ELog.e(e.toString());
                }

                if (!mSlidingPlayer.isShowFullPlayer()) {
                    if (isSelectModeAnimationRunning()) {
                        // The list must not be redrawn under a running checkbox animation; the
                        // hide-animation callback in setSelectMode reads this flag and calls
                        // updateCurrentFragment when it ends.
                        mSelectModeAnimation.setShouldUpdateList(true);
                    } else {
                        updateCurrentFragment();
                    }
                }
            } else {
                mFragmentUpdateHandler.removeMessages(FRAGMENT_UPDATE_MSG);
                Message msg = mFragmentUpdateHandler.obtainMessage(FRAGMENT_UPDATE_MSG, MSG_OBJ_UPDATE_FRAGMENT);
                mFragmentUpdateHandler.sendMessageDelayed(msg, UPDATE_FRAGMENT_DELAY);

                if (!mSlidingPlayer.isShowFullPlayer()) {
                    if (isSelectModeAnimationRunning()) {
                        mSelectModeAnimation.setShouldUpdateList(true);
                    } else {
                        updateCurrentFragment();
                    }
                }
            }
        }
    }

    @Override
    public void onQueueChanged() {
        ELog.d();
        mSlidingPlayer.onQueueChanged();
    }

    /**
     * The error reaches the player only while resumed, but fragments are still invalidated
     * afterwards unless a delete animation is running.
     */
    @Override
    public void onError(int err) {
        ELog.d();
        if (isResumed()) {
            mSlidingPlayer.onError(err);
        }

        if (isDeleteAnimationRunning()) {
            ELog.d("Skip for delete animation");
            return;
        }

        updateFragment();
    }

    /**
     * Shortcut extras become sliding player flags 1 (expand), 2 (play current song) and 4 (show
     * now-playing list), the same mapping used in onCreate. Each extra is removed after use so
     * reading the intent again does not repeat the action.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ELog.d();

        if (intent != null) {
            boolean isExpandSlidingPlayer = intent.getBooleanExtra("expandSlidingPlayer", false);
            boolean isPlayCurrentSong = intent.getBooleanExtra("playCurrentSong", false);
            boolean isShowNowplayingList = intent.getBooleanExtra("showNowplayingList", false);

            if (isExpandSlidingPlayer) {
                ELog.d("launch from app shortcuts sliding player expand");
                mSlidingPlayer.addFlags(1);
                intent.removeExtra("expandSlidingPlayer");
            }

            if (isPlayCurrentSong) {
                ELog.d("play current song by app shortcut");
                mSlidingPlayer.addFlags(2);
                intent.removeExtra("playCurrentSong");
            }

            if (isShowNowplayingList) {
                ELog.d("show nowplayinglist by app shortcut");
                mSlidingPlayer.addFlags(4);
                intent.removeExtra("showNowplayingList");
            }
        }
    }

    /**
     * Receivers are registered before the early returns below, so an instance that finishes at
     * once still has them; onDestroy unregisters them through unregisterReceiverSafe.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ELog.i();

        final IntentFilter scanFilter = new IntentFilter();
        scanFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
        scanFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        scanFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        scanFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        scanFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        scanFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        scanFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        // Media intents carry the storage path as a file: URI, and an intent with data only
        // matches a filter that declares its scheme, so without this line none of these actions
        // would be delivered.
        scanFilter.addDataScheme("file");
        registerReceiver(mScanListener, scanFilter);

        IntentFilter fontScaleFilter = new IntentFilter();
        fontScaleFilter.addAction("com.lge.music.FONT_SCALE_CHANGED");
        registerReceiver(mFontScaleChangedReceiver, fontScaleFilter);

        // A forced update starts the update check and finishes before any layout or pager exists;
        // the later lifecycle methods must cope with that, which onStart does through the null
        // snapshot.
        if (AppVersionUtils.shouldBeForcedAppUpdate(this)) {
            AppVersionUtils.checkAppboxUpdate(this);
            finish();
            return;
        }

        // If the permission request was started, or throws, onCreate returns with nothing built;
        // mTabIdListToString stays null and onStart returns early because of it.
        boolean requestingPermission;
        try {
            requestingPermission = Permissions.requestStoragePermission(this);
        } catch (Exception e) {
            ELog.e(e.toString());
            return;
        }
        if (requestingPermission) {
            return;
        }

        // On API 30 and later, all-files access is also required. Without it, the permission
        // screen is launched and this activity finishes without building anything.
        if (Build.VERSION.SDK_INT >= 30) {
            if (!Environment.isExternalStorageManager()) {
                Intent intent = new Intent(MusicBrowserActivity.this, AllFilesPermissionActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                return;
            }
        }

        // Tab ids are read once here; every later consumer (async inflation, pager, ads) uses this
        // list until onStart finds that it changed.
        mTabIdList = TabManager.getEnabledTabIds(this);
        mTabIdListToString = mTabIdList.toString();
        ELog.d("mTabIdListToString = " + mTabIdListToString);

        // Pre-inflation indexes mTabIdList, so it must run after the list is read; it runs only
        // when the activity starts in portrait.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            doAsyncInflating();
        }

        MusicUtils.setFromMusicBrowser(true);

        if (getResources() != null) {
            setRequestedOrientation(getResources().getInteger(
                    R.integer.manifest_screen_orientation_config));
        }

        setContentView(R.layout.fragment_pager);
        mSlidingPlayer = new SlidingPlayer(this);

        // Fragments restored by the FragmentManager are removed so the pager only holds the fresh
        // instances made by initViewPager; onSaveInstanceState also strips saved fragment state
        // for the same reason.
        if (getFragmentManager() != null && getFragmentManager().getFragments() != null) {
            ELog.d("Remove Fragment in FragmentManager.");
            for (Fragment fragment : getFragmentManager().getFragments()) {
                if (fragment != null) {
                    ELog.d("this fragment is removed : " + fragment);
                    getFragmentManager().beginTransaction().remove(fragment).commit();
                }
            }
        }

        // Order matters: initLayout finds mTabRecyclerView, which DrumTabManager needs;
        // setMusicCustomActionbar sets mToolbar, which the toolbar sizing needs; and mTabManager
        // must exist before updateMusicActionBar calls refreshDrumTab.
        initLayout();
        setMusicCustomActionbar();
        updateToolbarSizeAndPadding(getResources().getConfiguration());
        mTabManager = new DrumTabManager(this, mTabRecyclerView);
        updateMusicActionBar(getResources().getConfiguration());
        sIsDrawerOpen = false;
        mRotation = getWindowManager().getDefaultDisplay().getRotation();

        // Must come before setCurrentTabPosition, which reads mViewPagerFragments by index.
        initViewPager();

        /*
         * To check launched by launcher that could launch from ALL APPS and SHORTCUTS FROM APPS
         */
        final Intent intent = getIntent();
        ELog.d("intent flag = " + Integer.toHexString(intent.getFlags()));

        boolean isExpandSlidingPlayer = false;
        boolean isPlayCurrentSong = false;
        boolean isShowNowplayingList = false;
        String tabTag = null;

        // A shortcut may name a starting tab and any of the three player actions; each extra is
        // removed after use so the intent does not replay it later.
        if (intent != null) {
            tabTag = intent.getStringExtra("tabTagFromShortcut");
            isExpandSlidingPlayer = intent.getBooleanExtra("expandSlidingPlayer", false);
            isPlayCurrentSong = intent.getBooleanExtra("playCurrentSong", false);
            isShowNowplayingList = intent.getBooleanExtra("showNowplayingList", false);
        }

        // TABTAG
        if (tabTag != null) {
            ELog.d("launch from app shortcuts : " + tabTag);

            setCurrentTabPosition(tabTag);

            LDBUtils.sendLog(this, "Music_AppShortcut", tabTag);
            intent.removeExtra("tabTagFromShortcut");
        } else {
            setCurrentTabPosition();
        }

        // Expand sliding player
        if (isExpandSlidingPlayer) {
            ELog.d("launch from app shortcuts sliding player expand");
            mSlidingPlayer.addFlags(1);
            intent.removeExtra("expandSlidingPlayer");
        }

        // Play current song
        if (isPlayCurrentSong) {
            ELog.d("play current song by app shortcut");
            mSlidingPlayer.addFlags(2);
            intent.removeExtra("playCurrentSong");
        }

        // Show nowplaying list
        if (isShowNowplayingList) {
            ELog.d("show nowplayinglist by app shortcut");
            mSlidingPlayer.addFlags(4);
            intent.removeExtra("showNowplayingList");
        }

        MusicUtils.clearGenreCountCache();
        MusicUtils.clearPlaylistCountCache();

        // dispatchTouchEvent uses mPinchDecision and mActiveTouchTracker on every event, so both
        // must exist before the first touch reaches the window.
        initActiveTouchInstances();
        MusicUtils.setPinchFonts(MusicBrowserActivity.this);

        // The animation reaches the list only through this callback, and each method looks at
        // mCurrentFragment when it is called, so after a page change the animation follows the new
        // page.
        mSelectModeAnimation =
                new SelectModeAnimation(new ISelectModeAnimationCallback() {
                    @Override
                    public void setListEnable(boolean enable) {
                        ELog.d();
                        if (mCurrentFragment instanceof IFragmentInfo) {
                            ((IFragmentInfo) mCurrentFragment).setListEnable(enable);
                        }
                    }

                    @Override
                    public View findViewByPosition(int position) {
                        ELog.d();
                        if (mCurrentFragment instanceof IFragmentInfo) {
                            return ((IFragmentInfo) mCurrentFragment).findViewByPosition(position);
                        }
                        return null;
                    }

                    // Returns the checkbox layout of the check info at position only when that
                    // view is outside the visible rows, and null when it is visible or a delete
                    // animation runs. With visible rows 3 to 10, position 5 gives null and
                    // position 15 gives the view. On an exception the view found so far is
                    // returned.
                    @Override
                    public View findViewByPositionFromCheckListInfos(int position) {
                        if (isDeleteAnimationRunning()) {
                            return null;
                        }

                        if (mCurrentFragment instanceof ISelectableFragment) {
                            ISelectableAdapter adapter = ((ISelectableFragment) mCurrentFragment).
                                    getSelectableAdapter();
                            if (adapter != null) {
                                View view = null;
                                try {
                                    view = ((CheckListInfo) adapter.getCheckListInfos()
                                            .get(position)).getCheckLayout();
                                    if (mCurrentFragment instanceof IFragmentInfo) {
                                        int firstPosOfView = ((IFragmentInfo) mCurrentFragment)
                                                .getRecyclerView().getChildAdapterPosition(view);
                                        ELog.d("firstPosOfView = " + firstPosOfView);
                                        if (((IFragmentInfo) mCurrentFragment)
                                                .getFirstVisibileItemPosition() <= firstPosOfView
                                                && firstPosOfView <=
                                                ((IFragmentInfo) mCurrentFragment)
                                                        .getLastVisibileItemPosition()) {
                                            return null;
                                        }
                                    }
                                    return view;
                                } catch (Exception e) {
                                    ELog.d(e.toString());
                                    return view;
                                }
                            }
                        }
                        return null;
                    }

                    @Override
                    public int getChildCount() {
                        ELog.d();
                        if (mCurrentFragment instanceof IFragmentInfo) {
                            return ((IFragmentInfo) mCurrentFragment).getChildCount();
                        }

                        return 0;
                    }

                    // Width in pixels reserved for the title bar checkbox: start margin plus
                    // checkbox size, truncated to int. A margin of 16.5 and a size of 24.0 give
                    // 40.
                    @Override
                    public int getActionbarCheckboxLayoutSize() {
                        ELog.d();
                        float checkboxMarginStart =
                                getResources().getDimension(R.dimen.checkbox_margin_start);
                        int width = (int) (checkboxMarginStart +
                                getResources().getDimension(R.dimen.list_item_checkbox_size));

                        return width;
                    }
                });

        // Runs only when in-app ads are supported. On first launch an under-age user is marked
        // launched and nothing else runs; otherwise globally recorded agreements are copied into
        // the app preferences and ads or analytics are started for them. When both were agreed
        // only the notice screen is shown; otherwise the agreement screen is started for request
        // 1234, whose result onActivityResult records.
        if (MusicConfig.SUPPORT_INAPPAD) {
            // register broadcast to refresh list
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.lge.music.ACTION_REFRESH_LIST");
            registerReceiver(mListRefreshReceiver, intentFilter);

            if (!PreferenceUtils.loadIsAppLaunchedBefore(getApplicationContext())) {
                boolean isCustomizedContentServiceAgreed =
                        MusicAdManager.isCustomizedContentServiceAgreedGlobal(getApplicationContext());
                boolean isFirebaseAnalyticsAgreed =
                        MusicAdManager.isFirebaseAgreedGlobal(getApplicationContext());
                ELog.d("isCustomizedContentServiceAgreedGlobal = " + isCustomizedContentServiceAgreed +
                        ", isFirebaseAnalyticsAgreedGlobal = " + isFirebaseAnalyticsAgreed);

                // The launched flag is saved before returning so this first-launch branch never
                // runs again for this user.
                if (!MusicAdManager.isOverAGE(this)) {
                    PreferenceUtils.saveIsAppLaunched(getApplicationContext(), true);
                    ELog.d("User is so young");
                    return; // just return when app is launching first time.
                }

                if (isCustomizedContentServiceAgreed) {
                    PreferenceUtils.saveCustomizedContentServiceAgreedFromApp(this, true);
                    PreferenceUtils.saveCustomizedContentServiceAgreedDateFromApp(this,
                            MusicAdManager.getCustomizedContentServiceAgreedDateGlobal(this));
                    PreferenceUtils.saveContentServiceEnabled(this, true);
                    MusicAdManager.sendMessageToAdeula(getApplicationContext(),
                            1, true);
                    MusicAdManager.init(this, mTabIdList);
                }

                if (isFirebaseAnalyticsAgreed) {
                    PreferenceUtils.saveFirebaseAgreedFromApp(this, true);
                    PreferenceUtils.saveFirebaseConsentChangedDateFromApp(this,
                            MusicAdManager.getFirebaseAgreedDateGlobal(this));
                    MusicAdManager.sendMessageToAdeula(getApplicationContext(),
                            2, true);
                    mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
                    mFirebaseAnalytics.setAnalyticsCollectionEnabled(true); // always turn on
                }

                if (isCustomizedContentServiceAgreed && isFirebaseAnalyticsAgreed) {
                    Intent eulaIntend = new Intent();
                    eulaIntend.setClass(this, AgreementNoticeActivity.class);
                    startActivity(eulaIntend);
                } else {
                    Intent intent1 = new Intent();
                    intent1.setClassName(
                            "com.lge.adeula", "com.lge.adeula.AdEulaActivity");
                    intent1.putExtra("type", 3);
                    intent1.putExtra("subject", 0);
                    startActivityForResult(intent1, 1234);
                }
                PreferenceUtils.saveIsAppLaunched(getApplicationContext(), true);
            } else {
                // On later launches a content service preference of 1 starts ads directly;
                // otherwise the global agreement is copied only while the app-level choice is
                // still -1, meaning never recorded.
                if (PreferenceUtils.loadContentServiceEnabled(this) == 1) {
                    MusicAdManager.init(getApplicationContext(), mTabIdList); // init
                } else {
                    boolean isCustomizedContentServiceAgreed =
                            MusicAdManager.isCustomizedContentServiceAgreedGlobal(getApplicationContext());
                    ELog.d("isCustomizedContentServiceAgreedGlobal = " + isCustomizedContentServiceAgreed);

                    if (PreferenceUtils.loadIsCustomizedContentServiceAgreedFromApp(this) == -1) {
                        if (isCustomizedContentServiceAgreed) {
                            PreferenceUtils.saveCustomizedContentServiceAgreedFromApp(this, true);
                            PreferenceUtils.saveCustomizedContentServiceAgreedDateFromApp(this,
                                    MusicAdManager.getCustomizedContentServiceAgreedDateGlobal(this));
                            PreferenceUtils.saveContentServiceEnabled(this, true);
                            MusicAdManager.sendMessageToAdeula(getApplicationContext(),
                                    1, true);

                            Intent eulaIntend = new Intent();
                            eulaIntend.setClass(this, AgreementNoticeActivity.class);
                            startActivity(eulaIntend);

                            MusicAdManager.init(this, mTabIdList);
                        }
                    }
                }

                // The Firebase instance is fetched on every later launch; the app-level preference
                // then decides: 1 turns collection on, -1 copies the global agreement and turns
                // collection on or off, and any other value leaves the current setting as it is.
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

                if (PreferenceUtils.loadIsFirebaseAgreedFromApp(this) == 1) {
                    ELog.d("start firebase analytics");
                    mFirebaseAnalytics.setAnalyticsCollectionEnabled(true); // always turn on
                } else if (PreferenceUtils.loadIsFirebaseAgreedFromApp(this) == -1) {
                    boolean isFirebaseAnalyticsAgreed =
                            MusicAdManager.isFirebaseAgreedGlobal(getApplicationContext());
                    ELog.d("isFirebaseAnalyticsAgreedGlobal = " + isFirebaseAnalyticsAgreed);

                    if (isFirebaseAnalyticsAgreed) {
                        PreferenceUtils.saveFirebaseAgreedFromApp(this, true);
                        PreferenceUtils.saveFirebaseConsentChangedDateFromApp(this,
                                MusicAdManager.getFirebaseAgreedDateGlobal(this));
                        MusicAdManager.sendMessageToAdeula(getApplicationContext(),
                                2, true);

                        Intent eulaIntend = new Intent();
                        eulaIntend.setClass(this, AgreementNoticeActivity.class);
                        startActivity(eulaIntend);

                        ELog.d("start firebase analytics");
                        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true); // always turn on
                    } else {
                        ELog.d("stop firebase analytics");
                        mFirebaseAnalytics.setAnalyticsCollectionEnabled(false);
                    }
                }
            }
        }
    }

    /**
     * Assigned only in the in-app ad paths of onCreate; it stays null when ads are not supported.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * The toolbar from the layout becomes the action bar, and mActionBar is re-read afterwards
     * because initLayout read it before the toolbar was set.
     */
    private void setMusicCustomActionbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setActionBar(mToolbar);
        mActionBar = getActionBar();
    }

    /**
     * Looks up the containers that updateMusicActionBar moves the tab host between, and the pager,
     * whose page changes are reported to this activity.
     */
    private void initLayout() {
        ELog.i();
        mTabContainer = (LinearLayout) findViewById(R.id.layout_with_nowplayingbar);
        mTabHostContainer = (FrameLayout) findViewById(R.id.tab_host_container);
        mTabRecyclerView = (DrumTabRecyclerView) findViewById(R.id.tab_recycler_view);

        mViewPager = (UnSwipeableViewPager) findViewById(R.id.pager);
        mViewPager.setOnPageChangeListener(this);

        mActionBar = getActionBar();
    }

    private void initActiveTouchInstances() {
        ELog.i();
        mPinchDecision = new PinchDecision(getApplicationContext());

        mActiveTouchTracker = new ActiveTouchTracker(getApplicationContext());
        mActiveTouchTracker.setListener(this);
    }

    /**
     * Builds the fragment list only when it is null, which is true on first creation and after
     * onStart clears it. Right-to-left languages add fragments from the last tab id to the first.
     * An adapter that already has pages is kept and only the pager is made visible.
     */
    private void initViewPager() {
        ELog.i();

        if (mViewPagerFragments == null) {
            mViewPagerFragments = new Vector<Fragment>();

            if (MusicUtils.isR2LLanguage()) {
                for (int i = mTabIdList.size() - 1; i >= 0; i--) {
                    mViewPagerFragments.add(makeFragmentFrom(mTabIdList.get(i)));
                }
            } else {
                for (int tabId : mTabIdList) {
                    mViewPagerFragments.add(makeFragmentFrom(tabId));
                }
            }
        }

        if (mViewPagerAdapter != null && mViewPagerAdapter.getCount() > 0) {
            ELog.d("mViewPagerAdapter is exist");
            mViewPager.setVisibility(View.VISIBLE);
            return;
        }

        mViewPagerAdapter = new PagerAdapter(getFragmentManager(),
                mViewPagerFragments);

        mViewPager.setAdapter(mViewPagerAdapter);
        mViewPager.setVisibility(View.VISIBLE);
    }

    /**
     * The switch key is the tab id with bit 0x40 cleared, so 0x42 and 2 both give
     * SongBrowserFragment. Any other value returns null, and initViewPager adds that null to the
     * pager list.
     */
    private Fragment makeFragmentFrom(int tabId) {
        Fragment fragment = null;
        // 0x40 is a flag bit on the tab id, not part of the tab type
        switch (tabId & ~0x40) {
        case 1:
            fragment = Fragment.instantiate(this, PlaylistBrowserFragment.class.getName());
            break;
        case 2:
            fragment =  Fragment.instantiate(this, SongBrowserFragment.class.getName());
            break;
        case 3:
            fragment =  Fragment.instantiate(this, AlbumBrowserFragment.class.getName());
            break;
        case 4:
            fragment =  Fragment.instantiate(this, ArtistBrowserFragment.class.getName());
            break;
        case 5:
            fragment = Fragment.instantiate(this, FolderBrowserFragment.class.getName());
            break;
        case 6:
            fragment = Fragment.instantiate(this, GenreBrowserFragment.class.getName());
            break;
        default:
            break;
        }

        return fragment;
    }

    /**
     * Hides the pager without dropping its adapter; initViewPager makes it visible again.
     */
    private void clearViewPager() {
        ELog.d();
        if (mViewPager != null) {
            mViewPager.setVisibility(View.GONE);
        }
    }


    public int getViewPagerVisibility() {
        return mViewPager.getVisibility();
    }

    /**
     * Reads the saved tab (default 2) and falls back to 0, or to the last tab in right-to-left
     * languages, when it is out of range. With 4 tabs a saved 7 gives 0 (3 in right-to-left), and
     * the -1 that onStart writes after a tab change also gives the default. The tab strip and
     * mCurrentFragment are then set from that position.
     */
    private void setCurrentTabPosition() {
        int defaultPosition = 0;

        if (MusicUtils.isR2LLanguage()) {
            defaultPosition = mTabManager.getTabCount() - 1;
        }

        mCurrentTabPosition = MusicUtils.getIntPref(this, "activeTab4.0", 2);
        if (mCurrentTabPosition < 0 || mCurrentTabPosition >= mTabManager.getTabCount()) {
            mCurrentTabPosition = defaultPosition;
        }
        ELog.d("mCurrentTabPosition : " + mCurrentTabPosition);
        mPrevTabPosition = mCurrentTabPosition;
        mTabManager.setCurrentTabPosition(mCurrentTabPosition);

        mCurrentFragment = mViewPagerFragments.get(mCurrentTabPosition);
        mCurrentFragmentPosition = mCurrentTabPosition;
    }

    private void setCurrentTabPosition(String tabTag) {
        // An unknown tag (findTabPosition gives -1) falls back to the saved or default tab.
        mCurrentTabPosition = mTabManager.findTabPosition(tabTag);
        if (mCurrentTabPosition < 0) { setCurrentTabPosition(); return; }
        mPrevTabPosition = mCurrentTabPosition;
        mTabManager.setCurrentTabPosition(mCurrentTabPosition);
        mCurrentFragment = mViewPagerFragments.get(mCurrentTabPosition);

        MusicUtils.setIntPref(this, "activeTab4.0", mCurrentTabPosition);
    }

    /**
     * Get formatted text for accessibility: the tab title followed by its position
     * among all tabs (count first for Korean, position first otherwise).
     * @param string current tab title
     * @param position current tab position
     * @return formatted text
     */
    private String getFormatedString(String string, int position) {
        String num = getString(R.string.sp_talkback_tab_NORMAL);
        int count = mTabManager.getTabCount();

        // With a title of "Songs", position 1 and 5 tabs, the format arguments are (5, 2) for
        // Korean and (2, 5) for every other language.
        if (Locale.getDefault().getLanguage().equals(Locale.KOREAN.getLanguage())) {
            return string + " " + String.format(num, count, position + 1);
        } else {
            return string + " " + String.format(num, position + 1, count);
        }
    }

    /**
     * Resolves the theme's actionBarStyle to its style resource and reads the single attribute
     * attr from it as a dimension. Returns 0 when the attribute is missing or any step throws, so
     * callers then get no elevation or no inset.
     */
    private float getAttributeDimensionFromActionBarStyle(int attr) {
        float ret = 0;
        try {
            Resources.Theme theme = getTheme();
            final TypedValue tmpVal = new TypedValue();
            theme.resolveAttribute(android.R.attr.actionBarStyle, tmpVal, true);

            final TypedArray actionBarStyle = theme.obtainStyledAttributes(tmpVal.resourceId, new int[] {
                    attr
            });
            ret = actionBarStyle.getDimension(0, 0);
            actionBarStyle.recycle();
        } catch (Exception e) {
            ELog.e(e.toString());
        }
        return ret;
    }

    /**
     * Re-reads the enabled tabs on every start; when they differ from the snapshot taken earlier
     * the saved tab is reset to -1, every fragment is removed, and the pager, tab strip and
     * current position are rebuilt from scratch.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ELog.i();

        if (mTabIdListToString == null) {
            // onCreate returned before the layout was built, so there is nothing to refresh.
            return;
        }

        ArrayList<Integer> curTabIds = TabManager.getEnabledTabIds(this);
        if (!mTabIdListToString.equals(curTabIds.toString())) {
            MusicUtils.setIntPref(this, "activeTab4.0", -1);
            if (getFragmentManager() != null && getFragmentManager().getFragments() != null) {
                ELog.d("Remove Fragment in FragmentManager.");

                for (Fragment fragment : getFragmentManager().getFragments()) {
                    if (fragment != null) {
                        getFragmentManager().beginTransaction().remove(fragment).commit();
                    }
                }
            }

            mTabIdList = curTabIds;
            mViewPagerFragments = null;
            mViewPagerAdapter = null;
            initViewPager();
            mTabManager.refreshTabList();
            setCurrentTabPosition();
            mTabIdListToString = mTabIdList.toString();
            // The offscreen limit is set to the tab count so every page stays alive; page-0
            // refreshes loop over mViewPagerFragments and expect every fragment to still hold its
            // view.
            final int enabledTabs = mTabIdList.size();
            if (mViewPager != null) {
                final int curOffscreenPageLimit = mViewPager.getOffscreenPageLimit();
                ELog.d("curOffscreenPageLimit = " + curOffscreenPageLimit
                        + ", enabledTabs = " + enabledTabs);
                if (curOffscreenPageLimit != enabledTabs) {
                    mViewPager.setOffscreenPageLimit(enabledTabs);
                }
            }
        }

        // Only records the current rotation in mRotation.
        int currentRotation = getWindowManager().getDefaultDisplay().getRotation();
        if (mRotation != currentRotation) {
            mRotation = currentRotation;
        }

        mSlidingPlayer.onActivityStart();
    }

    /**
     * Re-applies pinch fonts and the current tab's group index, resumes the player, then
     * reattaches the font guide view and scale detector through onFragmentLoadComplete, since the
     * fragment's root view may have been rebuilt.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ELog.i();

        MusicUtils.setPinchFonts(this);

        if (mCurrentFragment instanceof OnTabFragmentStatusListener) {
            final OnTabFragmentStatusListener tabFragment =
                    (OnTabFragmentStatusListener) mCurrentFragment;
            tabFragment.refreshGroupIndex();
        }

        if (mSlidingPlayer != null) {
            mSlidingPlayer.onActivityResume();
        }

        onFragmentLoadComplete();
    }

    /**
     * Drops pending focus changes and pauses the sliding player.
     */
    @Override
    protected void onPause() {
        super.onPause();
        ELog.i();
        mChangeFocusListviewHandler.removeMessages(0);
        if (mSlidingPlayer != null) {
            mSlidingPlayer.onActivityPause();
        }
    }

    /**
     * Clears the pre-inflated views and quits the looper of the async inflation thread, which
     * makes Looper.loop return in that thread so it ends; the field is nulled so a later stop does
     * not quit it twice.
     */
    @Override
    protected void onStop() {
        super.onStop();
        ELog.i();

        if (mSlidingPlayer != null) {
            mSlidingPlayer.onActivityStop();
        }

        AsyncInflateManager.getInstance(this).clearInflaterInstance();
        if (mAsyncInflateLopper != null) {
            mAsyncInflateLopper.quit();
            mAsyncInflateLopper = null;
        }
    }

    /**
     * Unregisters the service callback, drops pending fragment updates (FRAGMENT_UPDATE_MSG is 0),
     * restores free orientation, clears the browser flags, unbinds the service token, unregisters
     * receivers, closes the progress dialog and releases the ad manager.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ELog.i();

        if (MusicServiceHelper.getService() != null) {
            try {
                MusicServiceHelper.getService().unregisterServiceCallback(mIServiceCallback);
            } catch (RemoteException e) {
                ELog.e(e.getMessage());
            }
        }

        mFragmentUpdateHandler.removeMessages(0);
        showNotiAskDismiss();
        MusicUtils.setFromMusicBrowser(false);
        MusicUtils.setFromPlaylistBrowser(false);
        MusicServiceHelper.unbindFromService(mToken);
        mToken = null;

        MusicUtils.unregisterReceiverSafe(this, mScanListener);
        MusicUtils.unregisterReceiverSafe(this, mFontScaleChangedReceiver);

        if (MusicConfig.SUPPORT_INAPPAD) {
            MusicUtils.unregisterReceiverSafe(this, mListRefreshReceiver);
        }

        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        if (MusicAdManager.getInstance() != null) {
            ELog.d("release MusicAdManager");
            MusicAdManager.getInstance().release();
        }
    }


    /**
     * Returns mCurrentTabPosition when it is below the action bar's tab count; otherwise 1 when
     * CLOUD_TYPE is 1 and 0 for any other value. With 3 action bar tabs, 2 returns 2 and 5 returns
     * 0 or 1.
     */
    public int getCurrentPosition() {
        int actionIndex = 1;

        if (mCurrentTabPosition >= 0 && mCurrentTabPosition < mActionBar.getTabCount()) {
            actionIndex = mCurrentTabPosition;
        } else {
            ELog.d("Out of tab position : " + mCurrentTabPosition);
            if (MusicConfig.CLOUD_TYPE != 1) {
                actionIndex = 0;
            }
        }
        ELog.d("tab position : " + actionIndex);
        return actionIndex;
    }

    /**
     * Despite its name, only resets the requested orientation to unspecified, undoing the lock
     * that stopUpdateForAnimation may have set.
     */
    private void showNotiAskDismiss() {
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } catch (Exception e) {
            ELog.e(e.toString());
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
    }

    /**
     * While the full player is shown its own context menu handles the item instead of the
     * fragments.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean isShowFullPlayer = mSlidingPlayer.isShowFullPlayer();
        ELog.d("isShowFullPlayer = " + isShowFullPlayer);

        if (isShowFullPlayer) {
            return mSlidingPlayer.onContextItemSelected(item);
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        ELog.d("isInMultiWindowMode = " + isInMultiWindowMode);
    }

    /**
     * Without storage permission the layout was never built, so only the framework handler runs.
     * Otherwise a synthetic ACTION_DOWN at (0, 0) is fed to the pager, menus are refreshed, and
     * the command bar is inflated again and shown or hidden without animation according to select
     * mode, before the action bar, toolbar and player overlay are set for the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        ELog.d();
        if (!Permissions.hasStoragePermission(this)) {
            super.onConfigurationChanged(newConfig);

            ELog.d("activity has not storage permission");
            return;
        }

        if (mViewPager != null) {
            MotionEvent ev = MotionEvent.obtain(SystemClock.uptimeMillis(),
                    SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0f, 0f, 0);
            mViewPager.onTouchEvent(ev);
        }

        invalidateOptionsMenu();
        closeContextMenu();

        super.onConfigurationChanged(newConfig);

        mButtonbarLayout = (LinearLayout) findViewById(R.id.button_bar_area);
        mButtonbarLayout.removeAllViews();

        HeightAnimLinearLayout content =
                (HeightAnimLinearLayout) LayoutInflater.from(this).inflate(
                        R.layout.commandbar_select_mode, null);
        content.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mButtonbarLayout.addView(content);
        mCommandButtonArea = content;

        if (isSelectionMode()) {
            setCommandBarVisibility(true, false);
        } else {
            setCommandBarVisibility(false, false);
        }

        // change back ground color if active theme is changed.
        Window window = getWindow();
        TypedArray a = this.obtainStyledAttributes(new int[] {
            android.R.attr.windowBackground
        });
        Drawable window_background = a.getDrawable(0);
        a.recycle();
        if (window != null && window_background != null) {
            window.setBackgroundDrawable(window_background);
        }

        updateMusicActionBar(newConfig);
        updateToolbarSizeAndPadding(newConfig);

        // In landscape the sliding player is overlayed on the content; in portrait it is not.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mSlidingPlayer.setOverlayed(true);
        } else {
            mSlidingPlayer.setOverlayed(false);
        }

        mSlidingPlayer.onConfigurationChanged(newConfig);
    }

    /**
     * With in-app ads a REFRESH_LIST replaces any pending update and runs after 150 ms, so lists
     * are refreshed once the window sits on its new display.
     */
    @Override
    public void onMovedToDisplay(int displayId, Configuration config) {
        super.onMovedToDisplay(displayId, config);
        ELog.d("displayId = " + displayId);

        mSlidingPlayer.onMovedToDisplay(displayId);

        if (MusicConfig.SUPPORT_INAPPAD) {
            mFragmentUpdateHandler.removeMessages(FRAGMENT_UPDATE_MSG);
            Message msg = mFragmentUpdateHandler.obtainMessage(FRAGMENT_UPDATE_MSG, MSG_OBJ_REFRESH_LIST);
            mFragmentUpdateHandler.sendMessageDelayed(msg, 150);
        }
    }

    @Override
    public void refreshMusicActionBar() {
        updateMusicActionBar(getResources().getConfiguration());
    }

    /**
     * In landscape the tab host leaves its container and becomes the action bar's custom view; it
     * is removed from its old parent first because a view can have only one parent. In portrait it
     * goes back at index 0 of mTabContainer if absent. Elevation moves between action bar and tab
     * host, and select mode always gets the checkbox title bar.
     */
    private void updateMusicActionBar(Configuration newConfig) {
        updateToolbarContentInsets(newConfig);
        mTabManager.refreshDrumTab(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mActionBar.setElevation(getAttributeDimensionFromActionBarStyle(android.R.attr.elevation));
            mTabHostContainer.setElevation(0);

            ViewGroup tabHostParent = (ViewGroup) mTabHostContainer.getParent();
            if (tabHostParent != null) {
                tabHostParent.removeView(mTabHostContainer);
            }

            if (isSelectionMode()) {
                setSelectModeActionBar();
            } else {
                mActionBar.setCustomView(null);
                mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
                mActionBar.setCustomView((mTabHostContainer));
            }
        } else {
            mActionBar.setElevation(0);
            if (isSelectionMode()) {
                setSelectModeActionBar();
            } else {
                mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
            }

            mTabHostContainer.setElevation(getAttributeDimensionFromActionBarStyle(android.R.attr.elevation));
            View tabHostContainer = mTabContainer.findViewById(R.id.tab_host_container);

            if (tabHostContainer == null) {
                mTabContainer.addView(mTabHostContainer, 0);
            }
        }
    }

    /**
     * Portrait and select mode keep the theme's start and end insets; landscape outside select
     * mode uses 0 so the tab strip can span the full toolbar width.
     */
    private void updateToolbarContentInsets(Configuration newConfig) {
        ELog.d();
        int startInset = (int) getAttributeDimensionFromActionBarStyle(
                android.R.attr.contentInsetStart);
        int endInset = (int) getAttributeDimensionFromActionBarStyle(
                android.R.attr.contentInsetEnd);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mToolbar.setContentInsetsRelative(startInset, endInset);
        } else { // Landscape mode
            if (isSelectionMode()) {
                mToolbar.setContentInsetsRelative(startInset, endInset);
            } else {
                mToolbar.setContentInsetsRelative(0, 0);
            }
        }
    }

    /**
     * Portrait uses the large toolbar height with extra top padding; landscape uses the minimum
     * height for both minimum and actual height and removes top padding. Any exception, such as
     * missing layout params, is logged and leaves the toolbar as it was.
     */
    private void updateToolbarSizeAndPadding(Configuration newConfig) {
        ELog.d();
        try {
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                ELog.d("ORIENTATION_PORTRAIT");
                mToolbar.setMinimumHeight(getResources().
                        getDimensionPixelSize(R.dimen.music_large_action_bar_toolbar_min_height));

                int top = getResources().getDimensionPixelSize(R.dimen.music_large_action_bar_height);
                ViewGroup.LayoutParams params = mToolbar.getLayoutParams();
                params.height = top;
                mToolbar.setLayoutParams(params);

                int startPadding = mToolbar.getPaddingStart();
                int endPadding = mToolbar.getPaddingEnd();
                int bottomPadding = mToolbar.getPaddingBottom();
                int topPadding = getResources().
                        getDimensionPixelSize(R.dimen.music_large_action_bar_top_padding);

                mToolbar.setPaddingRelative(startPadding, topPadding, endPadding, bottomPadding);
            } else {
                ELog.d("ORIENTATION_LANDSCAPE");
                int top =
                        getResources().
                        getDimensionPixelSize(R.dimen.music_large_action_bar_toolbar_min_height);
                mToolbar.setMinimumHeight(top);

                ViewGroup.LayoutParams params = mToolbar.getLayoutParams();
                params.height = top;
                mToolbar.setLayoutParams(params);

                int startPadding = mToolbar.getPaddingStart();
                int endPadding = mToolbar.getPaddingEnd();
                int bottomPadding = mToolbar.getPaddingBottom();
                mToolbar.setPaddingRelative(startPadding, 0, endPadding, bottomPadding); // Remove TopPadding
            }
        } catch (Exception e) {
            ELog.d(e.toString());
        }
    }

    /**
     * The custom view is cleared before the checkbox title bar is inflated into the action bar.
     * Clicking its checkbox flips its state and checks or unchecks every item of the current
     * adapter, then refreshes the count and buttons; the final calls set the count and checkbox
     * from the adapter's current selection.
     */
    private void setSelectModeActionBar() {
        ELog.d();
        mActionBar.setCustomView(null);
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setCustomView(R.layout.music_checkbox_actionbar_tab);

        View view = mActionBar.getCustomView();
        mActionBar.setCustomView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT));
        mTitleBar = (TitleBarView) mActionBar.getCustomView();

        mTitleBar.setOnCheckBoxClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectableAdapter != null) {
                    setCheckedTitleBar(!mTitleBar.isChecked());
                    mSelectableAdapter.setAllItemChecked(mTitleBar.isChecked());
                    updateTitleAndCommand();
                }
            }
        });

        mSelectModeAnimation.startActionbarAnimation(null, mTitleBar.getSlidingLayout(),
                mTitleBar.getSelectAllCheckBox(), true, new Runnable() {
                    @Override
                    public void run() {
                        ELog.d();
                    }
                });

        updateTitleAndCommand();
        setCheckedTitleBar(isCheckedAll());
    }



    @Override
    public boolean isSelectionMode() {
        return mSelectionMode != 0;
    }

    /**
     * While push control is active and the full player is shown, volume keys go to the player
     * instead of the system volume.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            ELog.i("action = " + event.getAction());
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP ||
                    keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                boolean isPushControlActive =
                        MusicServiceHelper.isPushControlActive();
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

    /**
     * Volume key-ups are consumed while push control is active. Back is handled in priority order:
     * leave select mode, collapse a shown or dragging player, move a folder fragment to its parent
     * path, and only then the default handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        ELog.i("keyCode = " + keyCode);

        switch (keyCode) {
        case KeyEvent.KEYCODE_VOLUME_UP:
        case KeyEvent.KEYCODE_VOLUME_DOWN:
            boolean isPushControlActive =
                    MusicServiceHelper.isPushControlActive();
            ELog.d("isPushControlActive = " + isPushControlActive);

            if (isPushControlActive) {
                return true;
            }
            break;
        case KeyEvent.KEYCODE_BACK:
            if (isSelectionMode()) {
                setSelectMode(0);
                return true;
            }

            if (mSlidingPlayer != null
                    && (mSlidingPlayer.isShowFullPlayer() || mSlidingPlayer.isDragging())) {
                mSlidingPlayer.onBackPresed();
                return true;
            }

            if (mCurrentFragment instanceof FolderBrowserFragment) {
                boolean isMove = ((FolderBrowserFragment) mCurrentFragment).moveParentPath();
                ELog.d("isMove = " + isMove);

                if (isMove) {
                    return true;
                }
            }
            break;
        default:
            break;
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Items 19, 35, 36, 78, 79, 81, 83 to 86 return true; item 80 launches the DTS settings and
     * then breaks out to the framework handler at the end.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
        case 19:
            LDBUtils.sendLog(MusicBrowserActivity.this, "Music_ActionBarMenu", "Search");
            onSearchRequested();

            // Schedule the sync job when the Search called.
            MusicDatabaseSyncJobService.scheduleJob(getApplicationContext());
            return true;

        case 35:
            MusicUtils.showViewTypeDialog(this);
            return true;
        case 36:
            LDBUtils.sendLog(MusicBrowserActivity.this, "Music_OverflowMenu", "Select");
            setSelectMode(6);
            return true;
        case 80:
            LDBUtils.sendLog(MusicBrowserActivity.this, "Music_ActionBarMenu", "DTS");
            MusicUtils.startDTSSettingActivity(this);
            break;
        case 78:
            LDBUtils.sendLog(MusicBrowserActivity.this, "Music_ActionBarMenu", "HiFiDAC");
            MusicUtils.startHifiDACSettings(this);
            return true;
        case 79:
            LDBUtils.sendLog(MusicBrowserActivity.this, "Music_OverflowMenu", "HiFiDAC");
            MusicUtils.startHifiDACSettings(this);
            return true;
        case 81:
            // Item 81 toggles the mode: a non-zero mode is ended; otherwise availability is
            // checked first and RECORD_AUDIO is requested with code 76826 when missing, and
            // onRequestPermissionsResult then calls startPhonecertMode.
            if (PhonecertHelper.getPhonecertMode() != 0) {
                endPhonecertMode();
            } else {
                int mode = PhonecertHelper.isBeatLightSupported(getApplicationContext()) ?
                        1 : 2;
                String errorMessage = PhonecertHelper.checkAndReturnMessageIfUnAvailable(
                        getApplicationContext(), mode);

                if (errorMessage != null) {
                    MusicUtils.showToast(this, errorMessage);
                } else if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) !=
                        PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[] {
                        Manifest.permission.RECORD_AUDIO
                    }, 76826);
                } else {
                    startPhonecertMode();
                }
            }
            return true;
        case 83:
            Intent intent1 = new Intent();
            intent1.setClass(this, MusicFragmentActivity.class);
            intent1.putExtra("fragmentNum", 1);
            startActivity(intent1);
            return true;
        case 84:
            Intent intent2 = new Intent();
            intent2.setClass(this, MusicFragmentActivity.class);
            intent2.putExtra("fragmentNum", 3);
            startActivity(intent2);
            return true;
        case 85:
            Intent intent3 = new Intent();
            intent3.setClass(this, MusicFragmentActivity.class);
            intent3.putExtra("fragmentNum", 5);
            startActivity(intent3);
            return true;
        case 86:
            // With no cloud account, an add-account screen is started only when mobile data, Wi-Fi
            // or Bluetooth tethering is connected, and the Wi-Fi settings popup is shown
            // otherwise; a missing add-account activity shows a toast.
            ArrayList<Long> cloudList = CloudHubManager.getSupportCloudList(this, true);
            if (cloudList == null || cloudList.size() == 0) {
                ELog.d("No connected cloud account");

                boolean isTetheringEnabled = MusicUtils.isSupportMobileNetwork(this);
                boolean isWifiOnly = MusicUtils.isConnectedWifi(this, false);
                boolean isBTtethering = CloudMusicUtils.isBluetoothTetheringConnected(this);

                if (!isTetheringEnabled && !isWifiOnly && !isBTtethering) {
                    CloudMusicUtils.showWifiSettingPopup(this);
                } else {
                    try {
                        Intent intent = new Intent("com.lge.cloudhub.action.ADD_ACCOUNT");
                        intent.putExtra("package.name", getPackageName());
                        startActivityForResult(intent, CLOUD_ADD_ACCOUNT);
                        LDBUtils.sendLog(MusicBrowserActivity.this, "Music_ServicePoint", "Cloud_Login");
                    } catch (ActivityNotFoundException e) {
                        ELog.w("SmartShare.Cloud is disabled");
                        MusicUtils.showToast(this, getString(R.string.no_application_response));
                    }
                }
            } else {
                Intent cloudList_intent = new Intent();
                cloudList_intent.setClass(this, CloudListActivity.class);
                startActivity(cloudList_intent);
            }
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Availability is checked again because this is also reached from the permission result. Mode
     * 1 is used when beat light is supported and 2 otherwise. When the initial guide preference is
     * set and either feature is supported the guide screen opens; otherwise the mode is set
     * through the service, and the visualizer opens only when boom box, its preference and the
     * platform check all allow it.
     */
    private void startPhonecertMode() {
        ELog.i();
        final boolean isBeatLightSupported =
                PhonecertHelper.isBeatLightSupported(getApplicationContext());
        final int phoneCertMode = isBeatLightSupported ? 1 : 2;
        String errorMessage = PhonecertHelper.checkAndReturnMessageIfUnAvailable(
                getApplicationContext(), phoneCertMode);
        if (errorMessage != null) {
            MusicUtils.showToast(this, errorMessage);
            return;
        }

        LDBUtils.sendLog(MusicBrowserActivity.this, "Music_ActionBarMenu", "BoomboxShow_On");

        final boolean isBoomBoxSupported =
                PhonecertHelper.isBoomBoxShowSupported(getApplicationContext());
        final boolean isDisplayPhonecertInitialGuide =
                PreferenceUtils.loadDisplayPhonecertInitialGuide(getApplicationContext());
        ELog.d("isDisplay = " + isDisplayPhonecertInitialGuide);

        if (isDisplayPhonecertInitialGuide &&
                (isBoomBoxSupported || isBeatLightSupported)) {
            startActivity(new Intent(this, PhonecertInitialActivity.class));
        } else {
            if (MusicServiceHelper.getService() != null) {
                if (!PhonecertHelper.setPhonecertMode(getApplicationContext(), phoneCertMode)) {
                    ELog.d("fail setPhonecertMode");
                    return;
                }

                invalidateOptionsMenu();

                if (isBoomBoxSupported &&
                        PreferenceUtils.loadPhonecertVisualizer(getApplicationContext())
                        && PhonecertHelper.canBeStartedVisualizerActivity(getApplicationContext())) {
                    Intent intent = new Intent(this, VisualizerActivity.class);
                    intent.putExtra("noTransition", true);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            }
        }
    }

    /**
     * Sets mode 0 and refreshes the menu and player, but only while the playback service is bound.
     */
    private void endPhonecertMode() {
        ELog.i();
        if (MusicServiceHelper.getService() != null) {
            PhonecertHelper.setPhonecertMode(getApplicationContext(), 0);
            invalidateOptionsMenu();
            mSlidingPlayer.update();

            LDBUtils.sendLog(MusicBrowserActivity.this, "Music_ActionBarMenu", "BoomboxShow_Off");
        }
    }

    /**
     * The query screen is started directly with a fade transition; returning false tells the
     * framework that no search was started through its own search UI.
     */
    @Override
    public boolean onSearchRequested() {
        Intent intent = new Intent();
        intent.setClass(this, QueryBrowserActivity.class);
        intent.putExtra("search", true);
        startActivity(intent);

        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        return false;
    }

    /**
     * FRAGMENT_UPDATE_MSG is the message what; the MSG_OBJ_* values travel in obj, so
     * UPDATE_CURSOR sharing the value 0 with what does not clash.
     */
    private static final int FRAGMENT_UPDATE_MSG = 0;
    private static final int MSG_OBJ_UPDATE_CURSOR = 0;
    private static final int MSG_OBJ_UPDATE_FRAGMENT = 1;
    private static final int MSG_OBJ_REFRESH_LIST = 2;

    /**
     * On page 0 every pinchable fragment in the pager is invalidated; on any other page only
     * mCurrentFragment is.
     */
    private void updateFragment() {
        ELog.i("mCurrentFragmentPosition : " + mCurrentFragmentPosition);

        try {
            if (mCurrentFragmentPosition == 0) {
                for (Object obj : mViewPagerFragments) {
                    if (obj instanceof PinchableFragment) {
                        PinchableFragment fragment = (PinchableFragment) obj;
                        fragment.invalidateFragment();
                    }
                }
            } else {
                for (Object obj : mViewPagerFragments) {
                    if (mCurrentFragment instanceof PinchableFragment) {
                        PinchableFragment fragment = (PinchableFragment) mCurrentFragment;
                        fragment.invalidateFragment();
                    }
                }
            }
        } catch (Exception e) {
            ELog.e(e.toString());
        }
    }

    /**
     * Applies to every fragment in the pager, not only the current one, so each selectable adapter
     * rebuilds its check info on its next use.
     */
    private void setForceToInitCheckListInfoFragment() {
        ELog.i();

        try {
            if (mViewPagerFragments != null) {
                for (Object obj : mViewPagerFragments) {
                    if (obj instanceof ISelectableFragment) {
                        ISelectableAdapter adapter =
                                ((ISelectableFragment) obj).getSelectableAdapter();
                        if (adapter != null) {
                            adapter.setForceToInitCheckListInfos(true);
                        }
                    }
                }
            }
        } catch (Exception e) {
            ELog.e(e.toString());
        }
    }

    private void updateCurrentFragment() {
        ELog.d("mCurrentFragmentPosition =  " + mCurrentFragmentPosition);
        try {
            if (mCurrentFragment instanceof PinchableFragment) {
                ((PinchableFragment) mCurrentFragment).invalidateFragment();
            }
        } catch (Exception e) {
            ELog.e(e.toString());
        }
    }

    /**
     * Removing the saved fragment state keeps the framework from restoring old fragments; onCreate
     * also removes any it finds, so the pager always starts from new instances.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        ELog.i();
        outState.remove("android:fragments");
    }

    /**
     * Adds the font guide, creates the top button controller once, widens the offscreen limit to
     * all tabs, registers the playback callback, handles a launch URI, updates the player and
     * focus, then sends entry logs and starts the database sync service.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder obj) {
        ELog.i();
        addFontGuideView();

        if (mTopButtonController == null) {
            mTopButtonController = new TopButtonController(this);
        }

        final int enabledTabs = TabManager.getEnabledTabIds(this).size();
        if (mViewPager != null) {
            final int curOffscreenPageLimit = mViewPager.getOffscreenPageLimit();
            ELog.d("curOffscreenPageLimit = " + curOffscreenPageLimit
                    + ", enabledTabs = " + enabledTabs);
            if (curOffscreenPageLimit != enabledTabs) {
                mViewPager.setOffscreenPageLimit(enabledTabs);
            }
        }

        if (MusicServiceHelper.getService() != null) {
            try {
                MediaPlaybackServiceCallbackStub serviceCallback = (MediaPlaybackServiceCallbackStub)
                        mIServiceCallback;
                serviceCallback.setOnPlaybackServiceListener(this);
                MusicServiceHelper.getService().registerServiceCallback(mIServiceCallback);
            } catch (RemoteException e) {
                ELog.e(e.getMessage());
            }

            // A current audio id of -1 means nothing is loaded, so only a loaded track needs the
            // current fragment redrawn.
            if (MusicServiceHelper.getCurrentAudioId() != -1) {
                ELog.d("Service has current audio id. Update current fragment");
                updateCurrentFragment();
            }
        }

        // Check whether launched by an intent whose data authority is "music-app".
        final Intent intent = getIntent();
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                // URIs with the music-app authority open the full player and play the song given
                // in song_id. If that parameter is absent or not a number, nothing is played.
                if ("music-app".equals(uri.getAuthority())) {
                    ELog.d("started by AppIndexing : " + uri);

                    // Launch Full PlayerView
                    mSlidingPlayer.addFlags(1);

                    // Start playing with uri
                    List<TrackInfo> playList = new ArrayList<TrackInfo>();
                    try {
                        long songId = Long.parseLong(uri.getQueryParameter("song_id"));
                        playList.add(CursorUtils
                                .getTrackInfoFromAudioId(getApplicationContext(), songId));
                        MusicServiceHelper.playTrack(getApplicationContext(), playList, 0,
                                900);
                    } catch (NumberFormatException e) {
                        ELog.w(e.toString());
                    }

                    // Log
                    LDBUtils.sendLog(MusicBrowserActivity.this, "Music_AppIndexing_From", "Song");
                }
            }
        }

        // Runs after any URI handling so the player picks up flag 1 set above.
        mSlidingPlayer.update();
        changeFocusOnVisibleListView();
        AppVersionUtils.checkAppboxUpdate(this);

        if (mTabManager != null) {
            LDBUtils.sendLog(MusicBrowserActivity.this, "Music_EntryPoint",
                    mTabManager.getCurrentTabTag());
        }
        LDBUtils.sendLog(MusicBrowserActivity.this, "Music_EntryPoint_Size", enabledTabs);

        if (MusicConfig.SUPPORT_INAPPAD) {
            final boolean isContentServiceEnabled =
                    PreferenceUtils.loadContentServiceEnabled(this) == 1; // 1 means true
            if (isContentServiceEnabled) {
                LDBUtils.sendLog(MusicBrowserActivity.this, "Music_Entry_Content_Service_On",
                        MusicAdManager.isCustomizedContentServiceAgreedGlobal(this) ? 1 : 0);
            } else {
                LDBUtils.sendLog(MusicBrowserActivity.this, "Music_Entry_Content_Service_Off",
                        MusicAdManager.isCustomizedContentServiceAgreedGlobal(this) ? 1 : 0);
            }

            final boolean isFirebaseAgreed =
                    PreferenceUtils.loadIsFirebaseAgreedFromApp(this) == 1; // 1 means true
            if (isFirebaseAgreed) {
                LDBUtils.sendLog(MusicBrowserActivity.this,
                        "Music_Entry_Google_Analytics_For_Firebase_On",
                        MusicAdManager.isFirebaseAgreedGlobal(this) ? 1 : 0);
            } else {
                LDBUtils.sendLog(MusicBrowserActivity.this,
                        "Music_Entry_Google_Analytics_For_Firebase_Off",
                        MusicAdManager.isFirebaseAgreedGlobal(this) ? 1 : 0);
            }
        }

        // The sync service is started with command 2 on every service connection.
        Intent serviceIntent =
                new Intent(getApplicationContext(), MusicDatabaseSyncJobService.class);
        serviceIntent.putExtra("cmd", 2);
        startService(serviceIntent);
    }

    /**
     * Without the playback service the browser cannot work, so the activity finishes.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
        ELog.i();
        finish();
    }

    /**
     * The announcement text is built even when accessibility is off, but an event is only sent
     * while the accessibility manager is enabled.
     */
    private void sendAccessbilityEventForTabChanged(int position) {
        AccessibilityManager accessibilityManager =
                (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);

        String contentDescription = getFormatedString(mTabManager.getCurrentTabTitle(), position);

        if (accessibilityManager.isEnabled()) {
            AccessibilityEvent event = AccessibilityEvent.obtain(
                    AccessibilityEvent.TYPE_ANNOUNCEMENT);

            ELog.d("sendAccessbilityEventForTabChanged");

            event.getText().add(contentDescription);
            accessibilityManager.sendAccessibilityEvent(event);
        }
    }

    /**
     * Setting the same item again would call onPageSelected again and re-scroll the tabs, so the
     * pager is only moved when the position differs.
     */
    @Override
    public void onTabChange(int position) {
        ELog.d("position = " + position);
        if (mViewPager.getCurrentItem() != position) {
            mViewPager.setCurrentItem(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionoffsetpixels) {
    }

    /**
     * Keeps the tab strip, mCurrentFragment and the saved tab preference in step with the pager,
     * reattaches the font guide for the new page, and hides the top button since the new page has
     * its own scroll position.
     */
    @Override
    public void onPageSelected(int position) {
        ELog.d("position = " + position);

        mTabManager.smoothScrollToPosition(position);

        if (mViewPagerFragments != null) {
            mCurrentFragment = mViewPagerFragments.get(position);
            mCurrentFragmentPosition = position;
        } else {
            ELog.w("mViewPagerFragments is null");
        }

        closeContextMenu();
        onFragmentLoadComplete();

        MusicUtils.setIntPref(this, "activeTab4.0", position);

        if (mTopButtonController != null && mTopButtonController.isShowing()) {
            ELog.d("hide topbutton");
            mTopButtonController.hideTopButton();
        }
    }

    private void moveTabToCurrentPosition() {
        ELog.d();
    }

    @Override
    public void setContextMenuInfo(View convertView) {
    }

    public Object getCurrentFragment() {
        return mCurrentFragment;
    }

    @Override
    public void updateContent(Cursor cursor) {
    }

    /**
     * Covers play, add and delete only; the rename and detail buttons are enabled and shown
     * separately by updateTitleAndCommand.
     */
    public void setCommandButtonEnabled(boolean enabled) {
        mPlayButton.setEnabled(enabled);
        mAddButton.setEnabled(enabled);
        mDeleteButton.setEnabled(enabled);
    }

    /**
     * Does nothing for fragments that cannot select. While the bar is visible the tab strip is
     * dimmed to 0.4 alpha, untouchable and hidden from accessibility, and pager swiping is off.
     * The bar is inflated into button_bar_area when missing, buttons are looked up again, and
     * click listeners are set on each show.
     */
    @Override
    public void setCommandBarVisibility(boolean visible, boolean isAnim) {
        ELog.d("visible = " + visible + ", isAnim = " + isAnim);

        if (!(mCurrentFragment instanceof ISelectableFragment)) {
            ELog.d("current Fragment is not instance of ISelectableFragment");
            return;
        }

        mTabRecyclerView.setEnabled(!visible);
        mTabRecyclerView.setAlpha(visible ? 0.4f : 1);
        mTabRecyclerView.setTouchEnabled(!visible);
        if (visible) {
            mTabRecyclerView.setImportantForAccessibility(
                    View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        } else {
            mTabRecyclerView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
        if (mViewPager != null) {
            mViewPager.setSwipeEnabled(!visible);
        }

        mCommandButtonArea = (LinearLayout) findViewById(R.id.commandbar_select_mode);
        if (mCommandButtonArea == null) { // inflate the command bar if it is not in the layout yet
            mButtonbarLayout = (LinearLayout) findViewById(R.id.button_bar_area);
            mButtonbarLayout.removeAllViews();

            HeightAnimLinearLayout content =
                    (HeightAnimLinearLayout) LayoutInflater.from(this).inflate(
                            R.layout.commandbar_select_mode, null);
            content.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            mButtonbarLayout.addView(content);
            mCommandButtonArea = content;

            ELog.d("CommandBar select mode is inflated");
        }

        mRenameButton = (LinearLayout) findViewById(R.id.rename_btn);
        mPlayButton = (LinearLayout) findViewById(R.id.select_to_play_btn);
        mAddButton = (LinearLayout) findViewById(R.id.add_to_playlist_btn);
        mDeleteButton = (LinearLayout) findViewById(R.id.delete_btn);
        mDetailButton = (LinearLayout) findViewById(R.id.detail_btn);

        if (visible) {
            mCommandButtonArea.setVisibility(View.VISIBLE);

            // Playlists show "remove from playlist" and a rename button; songs always show the
            // detail button, folders only when the fragment says details apply.
            int titleResId = R.string.delete_item;
            if (mCurrentFragment instanceof PlaylistBrowserFragment) {
                titleResId = R.string.sp_remove_from_playlist_NORMAL;
                mRenameButton.setVisibility(View.VISIBLE);
            } else {
                mRenameButton.setVisibility(View.GONE);
            }
            TextView tb = (TextView) findViewById(R.id.delete_btn_text);
            tb.setText(titleResId);

            if (mCurrentFragment instanceof SongBrowserFragment) {
                mDetailButton.setVisibility(View.VISIBLE);
            } else {
                mDetailButton.setVisibility(View.GONE);
            }

            if (mCurrentFragment instanceof FolderBrowserFragment) {
                if (((FolderBrowserFragment) mCurrentFragment).isDetailInfoShouldBeShown()) {
                    mDetailButton.setVisibility(View.VISIBLE);
                } else {
                    mDetailButton.setVisibility(View.GONE);
                }
            }

            mRenameButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Rename uses only the first checked id, and select mode is left before the
                    // rename screen opens; its result comes back as request 506.
                    long[] checkedList = mSelectableAdapter.getCheckedList();

                    if (checkedList != null && checkedList.length > 0) {
                        setSelectMode(0);

                        Intent intent = new Intent();
                        intent.setClass(MusicBrowserActivity.this, RenamePlaylist.class);
                        intent.putExtra("rename", checkedList[0]);
                        startActivityForResult(intent, 506);
                    }
                }
            });

            mPlayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSelectPlay();
                }
            });

            mAddButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAddToPlaylist();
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

                    long[] checkedAudioIdList = mSelectableAdapter.getCheckedAudioIdList();

                    if (checkedAudioIdList != null && checkedAudioIdList.length > 0) {
                        MusicUtils.displayDetailInfo(MusicBrowserActivity.this,
                                checkedAudioIdList[0]);
                        setSelectMode(0);
                    }
                }
            });

            if (isAnim) {
                mSelectModeAnimation.startBottomCommandBarAnimation(mCommandButtonArea, visible,
                        null);
            } else {
                mCommandButtonArea.setVisibility(View.VISIBLE);
            }
        } else {
            // Hiding always animates and refreshes the sliding player when the animation ends,
            // since the player can show again once the bar is gone.
            mSelectModeAnimation.startBottomCommandBarAnimation(mCommandButtonArea, visible,
                    new Runnable() {
                        @Override
                        public void run() {
                            ELog.d();
                            mSlidingPlayer.update();
                        }
                    });
        }
    }

    /**
     * Cloud account, new playlist (4) and agreement (1234) results return early; request 54
     * returns only when it ends select mode; unknown codes go to the sliding player; every result
     * that does not return is also passed to the current fragment.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ELog.i("mCurrentFragement = " + mCurrentFragment);
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
        case CLOUD_ADD_ACCOUNT:
            ELog.d("resultCode = " + resultCode);
            if (resultCode == RESULT_OK) {
                Intent cloudList_intent = new Intent();
                cloudList_intent.setClass(this, CloudListActivity.class);
                startActivity(cloudList_intent);
            }
            return;
        // Request 4 is the code given to showPlaylistDialog in onAddToPlaylist. The result URI's
        // last segment is the new playlist id and "songList" holds the songs; UI versions below
        // 100 use the three-argument overload. The new playlist then opens in the editor.
        case 4:
            if (resultCode == RESULT_OK) {
                String playlistId = null;
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        long[] list = data.getLongArrayExtra("songList");
                        playlistId = uri.getLastPathSegment();
                        if (com.lge.os.Build.LGUI_VERSION.RELEASE < 100) {
                            PlaylistUtils.addToNewPlaylist(this, list, Integer.valueOf(playlistId));
                        } else {
                            PlaylistUtils.addToNewPlaylist(this, list, Integer.valueOf(playlistId),
                                    false);
                        }

                    }
                }
                if (isSelectionMode()) {
                    setSelectMode(0);
                }

                if (playlistId != null) {
                    Intent intent = new Intent(Intent.ACTION_EDIT);
                    intent.setDataAndType(Uri.EMPTY, "vnd.android.cursor.dir/track");
                    intent.setClass(this, EditablePlaylistActivity.class);
                    intent.putExtra("playlist", playlistId);
                    intent.putExtra("playlistId", playlistId);
                    startActivity(intent);
                }
                return;
            }
            break;
        case 54:
            // Any result other than 5 leaves select mode and returns before the fragment sees it.
            if (resultCode != 5 && isSelectionMode()) {
                setSelectMode(0);
                return;
            }
            break;
        // Records the agreement result: 1 content service, 2 analytics, 3 both, anything else
        // neither; for a service that was not agreed globally a disagree date is saved. The notice
        // screen is then shown and, when the content service is enabled, a list refresh broadcast
        // is sent.
        case 1234:
            ELog.d("resultCode = " + resultCode);

            switch (resultCode) {
            case 1: // MUSIC and CS
                PreferenceUtils.saveCustomizedContentServiceAgreedFromApp(this, true);
                PreferenceUtils.saveCustomizedContentServiceAgreedDateFromApp(this,
                        MusicAdManager.getCurrentDateValue());
                if (!MusicAdManager.isFirebaseAgreedGlobal(getApplicationContext())) {
                    // when user get the disagree notification, update disagree date
                    PreferenceUtils.saveFirebaseDisagreedDateFromApp(this,
                            MusicAdManager.getCurrentDateValue());
                }
                PreferenceUtils.saveContentServiceEnabled(this, true);
                MusicAdManager.sendMessageToAdeula(getApplicationContext(), 1,
                        true);
                break;
            case 2: // MUSIC and GA
                PreferenceUtils.saveFirebaseAgreedFromApp(this, true);
                PreferenceUtils.saveFirebaseConsentChangedDateFromApp(this,
                        MusicAdManager.getCurrentDateValue());
                if (!MusicAdManager.isCustomizedContentServiceAgreedGlobal(getApplicationContext())) {
                    // when user get the disagree notification, update disagree date
                    PreferenceUtils.saveCustomizedContentServiceDisagreedDateFromApp(this,
                            MusicAdManager.getCurrentDateValue());
                }
                MusicAdManager.sendMessageToAdeula(getApplicationContext(), 2,
                        true);
                break;
            case 3: // MUSIC and CS and GA
                PreferenceUtils.saveCustomizedContentServiceAgreedFromApp(this, true);
                PreferenceUtils.saveCustomizedContentServiceAgreedDateFromApp(this,
                        MusicAdManager.getCurrentDateValue());
                PreferenceUtils.saveFirebaseAgreedFromApp(this, true);
                PreferenceUtils.saveFirebaseConsentChangedDateFromApp(this,
                        MusicAdManager.getCurrentDateValue());
                PreferenceUtils.saveContentServiceEnabled(this, true);
                MusicAdManager.sendMessageToAdeula(getApplicationContext(), 1,
                        true);
                MusicAdManager.sendMessageToAdeula(getApplicationContext(), 2,
                        true);
                break;
            case 0: // Only MUSIC
            default:
                if (!MusicAdManager.isCustomizedContentServiceAgreedGlobal(getApplicationContext())) {
                    // when user get the disagree notification, update disagree date
                    PreferenceUtils.saveCustomizedContentServiceDisagreedDateFromApp(this,
                            MusicAdManager.getCurrentDateValue());
                }
                if (!MusicAdManager.isFirebaseAgreedGlobal(getApplicationContext())) {
                    // when user get the disagree notification, update disagree date
                    PreferenceUtils.saveFirebaseDisagreedDateFromApp(this,
                            MusicAdManager.getCurrentDateValue());
                }
                break;
            }
            Intent intent = new Intent();
            intent.setClass(this, AgreementNoticeActivity.class);
            startActivity(intent);

            if (PreferenceUtils.loadContentServiceEnabled(this) == 1) {
                // refresh list
                Intent intentRefresh = new Intent("com.lge.music.ACTION_REFRESH_LIST");
                sendBroadcast(intentRefresh);
            }
            return;
        default:
            mSlidingPlayer.onActivityResult(requestCode, resultCode, data);
            break;
        }

        try {
            if (mCurrentFragment != null && mCurrentFragment instanceof Fragment) {
                ((Fragment) mCurrentFragment).onActivityResult(requestCode, resultCode, data);
            } else if (mCurrentFragment != null &&
                    mCurrentFragment instanceof androidx.fragment.app.Fragment) {
                ((androidx.fragment.app.Fragment) mCurrentFragment).onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            ELog.e(e.toString());
        }
    }

    /**
     * Code 76825 sets the caller ringtone and code 76826 starts the mode from menu item 81, in
     * both cases only when the helper returns false for the permission result.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ELog.d("requestCode : " + requestCode);

        if (requestCode == 76825) {
            if (!RequestPermissionsHelper.handlePermissionRequestResult(this, new String[] {
                Manifest.permission.WRITE_CONTACTS
            }, true, new MusicUiProvider())) {
                MusicUtils.setCallerRingTone(this, 802);
            }
        } else if (requestCode == 76826) {
            if (!RequestPermissionsHelper.handlePermissionRequestResult(this, new String[] {
                Manifest.permission.RECORD_AUDIO
            }, true, new MusicUiProvider())) {
                startPhonecertMode();
            }
        }
    }

    /**
     * What 2 and 3 refresh the selected count and title checkbox and redraw the list; what 4
     * unchecks the title bar and shows the DRM popup. Both skip a finishing activity, and any
     * message with a non-null obj shows it as a toast.
     */
    private Handler mProgressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ELog.d(ELog.getHashMap("msg", msg));

            switch (msg.what) {
            case 2:
            case 3:
                if (isFinishing()) {
                    break;
                }
                updateTitleAndCommand();
                // When all items are unchecked, checkbox in actionbar is also unchecked.
                // When all items except can not be shared files are checked, checkbox in actionbar is also checked.
                setCheckedTitleBar(isCheckedAll());

                if (mCurrentFragment instanceof PinchableFragment) {
                    ((PinchableFragment) mCurrentFragment).invalidateFragment();
                }
                break;

            case 4:
                if (isFinishing()) {
                    break;
                }

                setCheckedTitleBar(false);
                DrmUtils.showNotiDRMPopup(MusicBrowserActivity.this,
                        14,
                        true);

                if (mCurrentFragment instanceof PinchableFragment) {
                    ((PinchableFragment) mCurrentFragment).invalidateFragment();
                }
                break;
            }

            if (msg.obj != null) {
                MusicUtils.showToast(MusicBrowserActivity.this, msg.obj.toString());
            }
        }
    };

    /**
     * Dispatches touch events to the super class, or to the scale detector while pinching.
     * Only for MusicBrowser
     */
    public boolean onSuperDispatchTouchEvent(MotionEvent ev) {
        if (MusicConfig.PINCH_ZOOM && mIsPinched) {
            // A real pinch needs exactly two pointers, a non-empty list and a player panel that is
            // neither expanded nor dragging; a copy of the event is sent as ACTION_CANCEL so lists
            // stop their scroll or press before the scale detector takes over.
            if (ev.getPointerCount() == 2 && mIsPinchable &&
                    mSlidingPlayer.getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED &&
                    mSlidingPlayer.getPanelState() != SlidingUpPanelLayout.PanelState.DRAGGING) {

                // cancel the touch in the views below before handing it to the scale detector
                MotionEvent cancelEvent = MotionEvent.obtain(ev);
                cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancelEvent);

                // A missing detector is built through onFragmentLoadComplete, and this event is
                // reported as not handled.
                if (mScaleDetector == null) {
                    ELog.d("mScaleDetector is null.");

                    onFragmentLoadComplete();
                    return false;
                }

                return mScaleDetector.onTouchEvent(ev);
            }
            return super.dispatchTouchEvent(ev);
        } else {
            // do not return on the super code
            try {
                return super.dispatchTouchEvent(ev);
            } catch (Exception e) {
                ELog.w(e.getLocalizedMessage());
            }
            return false;
        }
    }

    /**
     * A second pointer arriving within 200 ms of the first down counts as a possible pinch even
     * before PinchDecision accepts it.
     */
    private static final int INTERVAL_TIME_OF_TWO_POINT_FOR_PINCH = 200;
    private long mPoint1DownTime;

    /**
     * With the first down at t=1000 ms, an event at 1150 ms gives 150 < 200, so the tracker is
     * told to treat it as a pinch; at 1300 ms the latched mIsPinched decides instead.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mPoint1DownTime = ev.getEventTime();
        }

        if (!mIsPinched) {
            mIsPinched = mPinchDecision.isAvailable(ev);
        }

        boolean pinchSpeedRatioAvailableForTimeInterval = false;
        if (ev.getEventTime() - mPoint1DownTime < INTERVAL_TIME_OF_TWO_POINT_FOR_PINCH) {
            pinchSpeedRatioAvailableForTimeInterval = true;
        }

        boolean ret = false;
        if (pinchSpeedRatioAvailableForTimeInterval) {
            ret = mActiveTouchTracker.dispatchTouchEvent(ev, pinchSpeedRatioAvailableForTimeInterval);
        } else {
            ret = mActiveTouchTracker.dispatchTouchEvent(ev, mIsPinched);
        }

        // Lifting one of two pointers ends the pinch, so the next gesture must be accepted by
        // PinchDecision again.
        if (ev.getPointerCount() == 2 && ev.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
            mIsPinched = false;
        }

        return ret;
    }

    @Override
    public int getFontScale() {
        return isGridViewMode() ? MusicUtils.getGridFontScalePercent() : MusicUtils.getFontScalePercent();
    }

    /**
     * In grid mode the grid scale changes and every grid fragment recomputes its column count,
     * even pages not shown; in list mode only the shared list scale changes.
     */
    @Override
    public void setFontScale(int scalePercent) {
        if (isGridViewMode()) {
            MusicUtils.setGridFontScalePercent(scalePercent);
            for (Object obj : mViewPagerFragments) {
                if (obj instanceof GridPinchableFragment) {
                    GridPinchableFragment fragment = (GridPinchableFragment) obj;
                    fragment.updateGridColumnCount();
                }
            }
        } else {
            MusicUtils.setFontScalePercent(scalePercent);
        }
    }

    /**
     * The scale is saved only when the gesture ends, not on each step. A pinch over the full
     * player uses the list scale even when the current fragment is in grid mode, so that scale is
     * saved and the player notified.
     */
    @Override
    public void onScaleEnd() {
        if (isGridViewMode()) {
            if (mSlidingPlayer.isShowFullPlayer()) { // Full player pinch
                MusicUtils.setFloatPref(getApplicationContext(),
                        "LocalListFontScale", MusicUtils.getFontScalePercent());
                mSlidingPlayer.onFontScaleChanged();
            } else {
                MusicUtils.setFloatPref(getApplicationContext(),
                        "LocalGridFontScale", MusicUtils.getGridFontScalePercent());
            }
        } else {
            MusicUtils.setFloatPref(getApplicationContext(), "LocalListFontScale",
                    MusicUtils.getFontScalePercent());
            mSlidingPlayer.onFontScaleChanged();
        }
    }

    /**
     * Returns the current fragment's root view, which hosts the font guide overlay, or null for
     * non-pinchable fragments.
     */
    @Override
    public ViewGroup getBackgroundView() {
        if (mCurrentFragment != null && mCurrentFragment instanceof PinchableFragment) {
            ELog.d("mCurrentFragment : " + mCurrentFragment.getClass().getSimpleName());
            return ((PinchableFragment) mCurrentFragment).getRootView();
        }

        ELog.d("viewGroup is null.");
        return null;
    }

    @Override
    public void onFragmentLoadComplete() {
        addFontGuideView();
    }

    /**
     * Reuses a font guide already among the root view's children or adds one, so repeated calls do
     * not stack overlays. A new scale detector bound to that guide replaces the previous one,
     * bounded by the maximum font scale and 0.78, and pinching is allowed only when the list is
     * not empty.
     */
    private void addFontGuideView() {
        ELog.i();
        ViewGroup rootView = getBackgroundView();

        if (rootView == null) {
            ELog.d("rootView is null.");
            return;
        }

        View fontGuideView = null;
        for (int i = 0; i < rootView.getChildCount(); i++) {
            View view = rootView.getChildAt(i);
            if (view instanceof FontGuideView) {
                ELog.d("This fragment has FontGuildView.");
                fontGuideView = view;
                break;
            }
        }

        if (fontGuideView == null) {
            fontGuideView = new FontGuideView(this);
            rootView.addView(fontGuideView);
        }

        FontScaleListener listener = new FontScaleListener(this, (IFontGuideView) fontGuideView);
        mScaleDetector = new ScaleGestureDetector(this, listener);
        mScaleDetector.setScaleBound(MusicUtils.getMaxFontScale(), 0.78f);

        if (mCurrentFragment instanceof OnTabFragmentStatusListener) {
            OnTabFragmentStatusListener listFrag = (OnTabFragmentStatusListener) mCurrentFragment;
            mIsPinchable = !listFrag.isEmpty();
        }
    }

    /**
     * Only the fragment whose simple class name matches the current fragment may change
     * mIsPinchable, so a page loading off screen cannot enable pinching on an empty visible list.
     */
    @Override
    public void onViewStatusChanged(String currentFragmentName, boolean isEmpty) {
        ELog.i("fragmentName : " + currentFragmentName + " / isEmpty : " + isEmpty);

        if (mCurrentFragment == null) {
            ELog.d("mCurrentFragment is null.");
            return;
        }

        String fragmentName = mCurrentFragment.getClass().getSimpleName();

        if (fragmentName != null && fragmentName.equals(currentFragmentName)) {
            mIsPinchable = !isEmpty;
        }
        ELog.d("mIsPinchable : " + mIsPinchable);
    }

    /**
     * False when there is no current fragment or it cannot switch to grid; otherwise the
     * fragment's own grid mode decides.
     */
    private boolean isGridViewMode() {

        if (mCurrentFragment == null) {
            ELog.d("mCurrentFragment is null");
            return false;
        }

        boolean gridViewModeResult = false;
        if (mCurrentFragment instanceof GridPinchableFragment) {
            gridViewModeResult = ((GridPinchableFragment) mCurrentFragment).isGridMode();
        }

        return gridViewModeResult;
    }

    private ProgressDialog mProgressDialog;

    /**
     * Binds only while no token is held, so repeated load-finished calls do not bind twice;
     * onDestroy unbinds and clears the token.
     */
    @Override
    public void onDataLoadFinished() {
        if (mToken == null) {
            ELog.d("mToken is null.");
            mToken = MusicServiceHelper.bindToService(this, this);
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
     * A null list means there is nothing to animate: select mode is left, the delete state reset
     * and loaders restarted. Otherwise removals are reported from the last position to the first
     * so each index stays valid; folder grid positions are shifted by DIRECTORY_VIEW_TAG first.
     * The cursor is re-queried afterwards.
     */
    @Override
    public void startDeleteAnimation(int[] posList) {
        ELog.d();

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
            if (mCurrentFragment instanceof ISelectableFragment) {
                mSelectableFragment = ((ISelectableFragment) mCurrentFragment);
                mSelectableAdapter = mSelectableFragment.getSelectableAdapter();
            }
        }

        int firstPos = getFirstVisibileItemPosition();
        int lastPos = getLastVisibileItemPosition();

        if (mSelectableFragment != null) {
            mSelectableFragment.setAnimateMove(true);
        }

        ELog.d("checkedPosList count = " + posList.length);

        boolean isAnimate = false;
        for (int i = posList.length - 1; i >= 0; i--) {
            if (mSelectableAdapter instanceof CursorRecyclerViewSelectableAdapter) {
                int position = posList[i];
                if (mSelectableAdapter instanceof FolderGridAdapter) {
                    position = position - AlbumartWorker.DIRECTORY_VIEW_TAG;
                }
                ELog.d("notifyItemRemoved " + position);
                // With visible rows 4 to 12, removing position 8 sets isAnimate; removing only 20
                // leaves it false and the fragment is told the animations finished at once.
                if (lastPos >= firstPos && (firstPos <= position && position <= lastPos)) {
                    isAnimate = true;
                }
                ((RecyclerView.Adapter) mSelectableAdapter)
                        .notifyItemRemoved(position);
            }
        }

        if (mSelectableAdapter instanceof CursorRecyclerViewSelectableAdapter) {
            if (((CursorRecyclerViewSelectableAdapter) mSelectableAdapter).getCursor() != null) {
                ((CursorRecyclerViewSelectableAdapter) mSelectableAdapter).getCursor().requery();
            }
        }

        if (!isAnimate) {
            if (mCurrentFragment instanceof RecyclerView.ItemAnimator.ItemAnimatorFinishedListener) {
                ELog.d("isAnimate = false");
                // With both visible positions at 0 and a header present, state 2 is set so the
                // next call re-reads the fragment and adapter.
                if (firstPos == 0 && lastPos == 0) {
                    if (mSelectableAdapter != null && mSelectableAdapter.getHeaderViewCount() > 0) {
                        setDeleteAnimationState(2);
                    }
                }

                ((RecyclerView.ItemAnimator.ItemAnimatorFinishedListener) mCurrentFragment)
                        .onAnimationsFinished();
            }
        }
    }

    /**
     * Pairs with startUpdateForAnimation: orientation is locked unless the display id is 4, and
     * every fragment's loader stops, so cursors are not reloaded while rows animate out.
     */
    @Override
    public void stopUpdateForAnimation() {
        ELog.d();

        if (MusicUtils.getCurrentDisplayId(this) != 4) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }

        for (Object obj : mViewPagerFragments) {
            if (obj instanceof IFragmentCursorLoader) {
                ((IFragmentCursorLoader) obj).stopCursorLoaderLoading();
            }
        }
    }

    /**
     * Releases the orientation lock and restarts every fragment's loader, so lists reload once the
     * delete animation is over.
     */
    @Override
    public void startUpdateForAnimation() {
        ELog.d();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        for (Object obj : mViewPagerFragments) {
            if (obj instanceof IFragmentCursorLoader) {
                ((IFragmentCursorLoader) obj).startCursorLoaderLoading();
            }
        }
    }

    /**
     * Playlist fragments delete the checked playlist ids with the remove-from-playlist label;
     * other fragments delete the checked audio ids. The checked positions go into the bundle as
     * "posList".
     */
    @Override
    public void onDelete() {
        ELog.i();

        if (mSelectableAdapter == null) {
            ELog.w("mSelectableAdapter is  null");
            return;
        }

        long[] checkedList = mSelectableAdapter.getCheckedList(); // similar with songlist
        long[] songList = mSelectableAdapter.getCheckedAudioIdList();
        int[] checkedPosList = mSelectableAdapter.getCheckedIndexList();

        if (songList == null) {
            ELog.d("song list is null");
            return;
        }
        ELog.d("checkedList count = " + checkedList.length);
        ELog.d("songList count = " + songList.length);

        Bundle bundle = null;
        if (mCurrentFragment instanceof ISelectableFragment) {
            bundle = ((ISelectableFragment) mCurrentFragment)
                    .getBundleForDeletePopup(checkedList.length);
        }

        if (bundle == null) {
            ELog.e("bundle is null.");
            return;
        }
        bundle.putIntArray("posList", checkedPosList);

        if (mCurrentFragment instanceof PlaylistBrowserFragment) {
            bundle.putLongArray("items", checkedList);

            Intent pintent = new Intent();
            pintent.putExtras(bundle);
            MusicUtils.createDeletePopup(this, pintent, R.string.sp_remove_from_playlist_NORMAL);
        } else { // not playlist
            bundle.putLongArray("items", songList);

            Intent sintent = new Intent();
            sintent.putExtras(bundle);
            MusicUtils.createDeletePopup(this, sintent, R.string.delete_item);
        }
    }


    /**
     * More than 100 songs shows a limit toast; a single song opens the share popup; results from
     * ShareAsyncTask arrive in onSelected.
     */
    @Override
    public void onShare() {
        ELog.d();
        long[] songList = mSelectableAdapter.getCheckedAudioIdList();
        if (null == songList) {
            return;
        }

        if (songList.length > 100) {
            MusicUtils.showToast(MusicBrowserActivity.this,
                    getString(R.string.sp_limite_share_Normal));
            return;
        }

        if (1 == songList.length) {
            MusicUtils.createSharePopup(this, songList[0]);
        } else {
            // Songs tab shares content URIs directly; other tabs resolve the files asynchronously.
            if (mCurrentFragment instanceof SongBrowserFragment) {
                ArrayList<Uri> uriList = new ArrayList<Uri>();
                for (int i = 0; i < songList.length; i++) {
                    uriList.add(Uri.parse(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/"
                            + songList[i]));
                }
                MusicUtils.doShareAudioList(this, uriList);
            } else {
                ShareAsyncTask task = new ShareAsyncTask(this);
                task.execute(songList);
            }
        }
    }

    /**
     * An empty selection shows a toast and leaves select mode; a single DRM file may show a popup
     * and stop. Select mode is left before the list is loaded and played from index 0.
     */
    @Override
    public void onSelectPlay() {

        ELog.d();
        if (mSelectableAdapter == null) {
            ELog.w("mSelectableAdapter is  null");
            return;
        }
        long[] songList = mSelectableAdapter.getCheckedAudioIdList();
        if (songList == null) {
            ELog.d("song list is null");
            return;
        }

        if (songList.length == 0) {
            ELog.d("attempt to play empty song list.");
            MusicUtils.showToast(this, getString(R.string.music_text_empty));
            setSelectMode(0);
            return;
        }

        if (songList.length == 1 && Drm.LGDRM) {
            String filename = MusicUtils.getFilePath(this, songList[0]);
            if (DrmUtils.isDrmPopoup(this, filename, songList[0])) {
                return;
            }
        }

        setSelectMode(0);

        try {
            List<TrackInfo> mTrackList =
                    CursorUtils.getTrackListFromAudioIds(getApplicationContext(), songList);
            int position = 0;

            // Play Music
            MusicServiceHelper.playTrack(this, mTrackList, position,
                    900);
        } catch (Exception e) {
            ELog.d(e.toString());
        }
    }

    /**
     * The playlist dialog gets request code 4, whose result onActivityResult turns into a new
     * playlist; select mode is left right after the dialog opens.
     */
    @Override
    public void onAddToPlaylist() {
        ELog.d();

        if (mSelectableAdapter == null) {
            ELog.w("mSelectableAdapter is  null");
            return;
        }
        long[] songList = mSelectableAdapter.getCheckedAudioIdList();
        if (songList == null || songList.length <= 0) {
            MusicUtils.showToast(this, getString(R.string.music_text_empty));
            return;
        }
        PlaylistUtils.showPlaylistDialog(this, mSelectableAdapter.getCheckedAudioIdList(),
                4);
        setSelectMode(0);
    }

    @Override
    public Handler getProgressHandler() {
        ELog.d();
        return mProgressHandler;
    }

    /**
     * Created on first request and reused afterwards; onDestroy dismisses and clears it.
     */
    @Override
    public ProgressDialog getProgressDialog() {
        ELog.d();
        if (mProgressDialog == null) { // for optimization
            mProgressDialog = MusicUtils.setProgressPopup(this);
        }
        return mProgressDialog;
    }

    /**
     * Scrolling stops first so the list is still. Leaving: a folder in grid mode drops its
     * selection at once; any other fragment does so when the checkbox hide animation ends, which
     * also ends a delete animation and runs a deferred list update. Entering: an unselectable
     * fragment or missing adapter calls setSelectMode(0) instead.
     */
    @Override
    public void setSelectMode(int mode) {
        ELog.d("mode = " + mode);
        mSelectionMode = mode;
        stopScroll();

        if (mSelectionMode == 0) {
            setCommandBarVisibility(false, true);
            refreshMusicActionBar();
            invalidateOptionsMenu();

            if (mCurrentFragment instanceof IGridViewInfo
                    && mCurrentFragment instanceof FolderBrowserFragment
                    && ((FolderBrowserFragment) mCurrentFragment).isGridMode()) {
                if (mSelectableAdapter != null) {
                    mSelectableAdapter.setSelectModeOff();
                }
                if (mSelectableFragment != null) {
                    mSelectableFragment.setAnimateMove(false);
                }
                mSelectableFragment = null;
                mSelectableAdapter = null;
            } else {
                setSelectModeAnimationState(1);
                mSelectModeAnimation.startCheckboxAnimation((IListInfo) mCurrentFragment, false,
                        new Runnable() {
                            @Override
                            public void run() {
                                ELog.d("checkbox hide anim done");
                                if (mSelectableAdapter != null) {
                                    mSelectableAdapter.setSelectModeOff();
                                }
                                if (mSelectableFragment != null) {
                                    mSelectableFragment.setAnimateMove(false);
                                }
                                mSelectableFragment = null;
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
                                    updateCurrentFragment();
                                }
                            }
                        });
            }
        } else {
            if (!(mCurrentFragment instanceof ISelectableFragment)) {
                ELog.d("current fragment is not selectable");
                setSelectMode(0);
                return;
            }

            mSelectableFragment = (ISelectableFragment) mCurrentFragment;
            mSelectableAdapter = mSelectableFragment.getSelectableAdapter();
            if (mSelectableAdapter == null) {
                ELog.d("mSelectableAdapter is null");
                setSelectMode(0);
                return;
            }

            // Swiping is turned off before checkboxes appear so the selection cannot move to
            // another page; only list layouts animate checkboxes in.
            mViewPager.setSwipeEnabled(false);
            mSelectableAdapter.setSelectModeOn(this);

            if (!(mCurrentFragment instanceof IGridViewInfo)
                    || (mCurrentFragment instanceof FolderBrowserFragment
                    && !((FolderBrowserFragment) mCurrentFragment).isGridMode())) {
                setSelectModeAnimationState(1);
                mSelectModeAnimation.startCheckboxAnimation((IListInfo) mCurrentFragment, true,
                        new Runnable() {
                            @Override
                            public void run() {
                                ELog.d("checkbox show anim done");
                                if (isSelectModeAnimationRunning()) {
                                    setSelectModeAnimationState(0);
                                }
                            }
                        });
            }

            refreshMusicActionBar();
            invalidateOptionsMenu();

            // A visible player panel is hidden first and the command bar is not shown here; when
            // the panel is already hidden the bar animates in and the top button updates.
            if (mSlidingPlayer.getPanelState() != SlidingUpPanelLayout.PanelState.HIDDEN) {
                mSlidingPlayer.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
            } else {
                setCommandBarVisibility(true, true);
                updateTopButton(false);
            }
        }
    }

    @Override
    public void setCheckedTitleBar(boolean checked) {
        ELog.d();
        mTitleBar.setChecked(checked);
    }

    @Override
    public int getSelectMode() {
        ELog.d();
        return mSelectionMode;
    }

    /**
     * Files that cannot be shared cannot be checked, so they count as checked. With 10 items, 2
     * unshareable and 8 checked this is true; with 3 items all unshareable it is false so the box
     * does not show checked for an empty selection.
     */
    @Override
    public boolean isCheckedAll() {
        if (mSelectableAdapter == null) {
            ELog.d("mSelectableAdapter is null");
            return false;
        }

        int canNotBeSharedFileCount = mSelectableAdapter.getCanNotBeSharedFileCount();
        int checkedCount = mSelectableAdapter.getCheckedCount();
        int allCount = mSelectableAdapter.getAllCount();

        if (allCount == canNotBeSharedFileCount) {
            return false;
        }
        return allCount == checkedCount + canNotBeSharedFileCount;
    }

    /**
     * When no command bar is bound yet it is found or inflated, hidden, and its buttons bound.
     * With 2 or more checked, play, add and delete are enabled and rename and detail hidden; with
     * 1, rename and detail show for fragments that support them; with 0, they show disabled and
     * the folder detail button is hidden.
     */
    @Override
    public void updateTitleAndCommand() {
        ELog.d();

        if (mSelectableAdapter == null) {
            ELog.d("mSelectableAdapter is null");
            return;
        }

        int checkedCount = mSelectableAdapter.getCheckedCount();
        mTitleBar.setSelectedNumber(checkedCount);

        if (mCommandButtonArea == null) {
            mCommandButtonArea = (LinearLayout) findViewById(R.id.commandbar_select_mode);

            if (mCommandButtonArea == null) { // make sure
                mButtonbarLayout = (LinearLayout) findViewById(R.id.button_bar_area);
                mButtonbarLayout.removeAllViews();

                HeightAnimLinearLayout content =
                        (HeightAnimLinearLayout) LayoutInflater.from(this).inflate(
                                R.layout.commandbar_select_mode, null);
                content.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                mButtonbarLayout.addView(content);
                mCommandButtonArea = content;
            }

            mCommandButtonArea.setVisibility(View.GONE);

            mRenameButton = (LinearLayout) findViewById(R.id.rename_btn);
            mPlayButton = (LinearLayout) findViewById(R.id.select_to_play_btn);
            mAddButton = (LinearLayout) findViewById(R.id.add_to_playlist_btn);
            mDeleteButton = (LinearLayout) findViewById(R.id.delete_btn);
            mDetailButton = (LinearLayout) findViewById(R.id.detail_btn);
        }

        if (checkedCount > 1) {
            setCommandButtonEnabled(true);
            mRenameButton.setVisibility(View.GONE);
            mDetailButton.setVisibility(View.GONE);
        } else if (checkedCount > 0) {
            setCommandButtonEnabled(true);

            if (mCurrentFragment instanceof PlaylistBrowserFragment) {
                mRenameButton.setEnabled(true);
                mRenameButton.setVisibility(View.VISIBLE);
            }

            if (mCurrentFragment instanceof SongBrowserFragment) {
                mDetailButton.setEnabled(true);
                mDetailButton.setVisibility(View.VISIBLE);
            }

            if (mCurrentFragment instanceof FolderBrowserFragment) {
                if (((FolderBrowserFragment) mCurrentFragment).isDetailInfoShouldBeShown()) {
                    mDetailButton.setEnabled(true);
                    mDetailButton.setVisibility(View.VISIBLE);
                }
            }
        } else {
            setCommandButtonEnabled(false);

            if (mCurrentFragment instanceof PlaylistBrowserFragment) {
                mRenameButton.setEnabled(false);
                mRenameButton.setVisibility(View.VISIBLE);
            }

            if (mCurrentFragment instanceof SongBrowserFragment) {
                mDetailButton.setEnabled(false);
                mDetailButton.setVisibility(View.VISIBLE);
            }

            if (mCurrentFragment instanceof FolderBrowserFragment) {
                mDetailButton.setEnabled(false);
                mDetailButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same button rules with the count given by the caller; it expects the title bar and buttons
     * to be bound already.
     */
    @Override
    public void updateTitleAndCommand(int checkedCount) {
        ELog.d();
        mTitleBar.setSelectedNumber(checkedCount);

        if (checkedCount > 0) {
            setCommandButtonEnabled(true);
        } else {
            setCommandButtonEnabled(false);
        }

        if (checkedCount > 1) {
            setCommandButtonEnabled(true);
            mRenameButton.setVisibility(View.GONE);
            mDetailButton.setVisibility(View.GONE);
        } else if (checkedCount > 0) {
            setCommandButtonEnabled(true);

            if (mCurrentFragment instanceof PlaylistBrowserFragment) {
                mRenameButton.setEnabled(true);
                mRenameButton.setVisibility(View.VISIBLE);
            }

            if (mCurrentFragment instanceof SongBrowserFragment) {
                mDetailButton.setEnabled(true);
                mDetailButton.setVisibility(View.VISIBLE);
            }

            if (mCurrentFragment instanceof FolderBrowserFragment) {
                if (((FolderBrowserFragment) mCurrentFragment).isDetailInfoShouldBeShown()) {
                    mDetailButton.setEnabled(true);
                    mDetailButton.setVisibility(View.VISIBLE);
                }
            }
        } else {
            setCommandButtonEnabled(false);

            if (mCurrentFragment instanceof PlaylistBrowserFragment) {
                mRenameButton.setEnabled(false);
                mRenameButton.setVisibility(View.VISIBLE);
            }

            if (mCurrentFragment instanceof SongBrowserFragment) {
                mDetailButton.setEnabled(false);
                mDetailButton.setVisibility(View.VISIBLE);
            }

            if (mCurrentFragment instanceof FolderBrowserFragment) {
                mDetailButton.setEnabled(false);
                mDetailButton.setVisibility(View.GONE);
            }
        }
    }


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
     * With 5 checked tracks and 3 URIs, a toast notes that DRM files were left out and the 3 are
     * shared; with 0 URIs only the DRM popup shows.
     */
    @Override
    public void onSelected(ArrayList<Uri> audioUriList) {
        ELog.d();
        if (audioUriList == null) {
            ELog.w("audioUriList is null.");
            return;
        }

        int trackSize = mSelectableAdapter.getCheckedAudioIdList().length;
        int audioUriSize = audioUriList.size();
        ELog.d("trackSize = " + trackSize + ", audioUriSize = " + audioUriSize);

        if (audioUriSize == 0) { // Only DRM contents
            DrmUtils.showNotiDRMPopup(this,
                    14,
                    true);
        } else {
            if (audioUriSize != trackSize) { // DRM+Other contents
                MusicUtils.showToast(this,
                        getString(R.string.sp_multi_share_drm_des_NORMAL));
            }
            MusicUtils.doShareAudioList(this, audioUriList);
        }
    }

    /**
     * Stops fling scrolling of the fragment's list so its rows hold still for the select-mode
     * changes.
     */
    @Override
    public void stopScroll() {
        if (mCurrentFragment instanceof Fragment) {
            View rootView = ((Fragment) mCurrentFragment).getView();

            if (rootView != null) {
                RecyclerView list = (RecyclerView) rootView.findViewById(R.id.list_recyclerview);
                if (list != null) {
                    list.stopScroll();
                }
            }
        }
    }

    @Override
    public void disableElavation() {
    }

    @Override
    public void enableElavation() {
    }

    private Looper mAsyncInflateLopper;

    /**
     * Starts a thread with its own looper and posts one task that pre-inflates layouts into
     * AsyncInflateManager for the likely first tab. The saved tab is checked against mTabIdList as
     * setCurrentTabPosition does, with the 0x40 bit cleared; the album tab (3) inflates the grid
     * layout first. The looper keeps the thread alive until onStop quits it.
     */
    private void doAsyncInflating() {
        ELog.d();

        Thread asyncInflatedThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                mAsyncInflateLopper = Looper.myLooper();
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        int curTabId;

                        int defaultTab = 0;

                        if (MusicUtils.isR2LLanguage()) {
                            defaultTab = mTabIdList.size() - 1;
                        }

                        int savedPosition = MusicUtils.getIntPref(MusicBrowserActivity.this,
                                "activeTab4.0", 2);

                        if (savedPosition < 0 || savedPosition >= mTabIdList.size()) {
                            savedPosition = defaultTab;
                        }

                        curTabId = mTabIdList.get(savedPosition) & ~0x40;

                        ELog.d("curTabId = " + curTabId);
                        AsyncInflateManager.AsyncLayoutInflaterWrapper asyncInflater =
                                AsyncInflateManager.getInstance(MusicBrowserActivity.this);

                        if (curTabId == 3) {
                            asyncInflater.inflateAndInsertToMap(R.layout.fragment_grid);
                            asyncInflater.inflateAndInsertToMap(
                                    R.layout.fragment_common_recyclerview);
                        } else {
                            asyncInflater.inflateAndInsertToMap(
                                    R.layout.fragment_common_recyclerview);
                            asyncInflater.inflateAndInsertToMap(R.layout.fragment_grid);
                        }

                        asyncInflater
                                .inflateAndInsertToMap(R.layout.fragment_common_recyclerview);
                        asyncInflater
                                .inflateAndInsertToMap(R.layout.fragment_common_recyclerview);

                        // Each tab type also pre-inflates its header container and five of its
                        // list or grid item layouts.
                        switch (curTabId) {
                        case 1:
                            ELog.d("playlist");
                            asyncInflater.inflateAndInsertToMap(
                                    R.layout.recycler_playlist_header_container);
                            for (int i = 0; i < 5; i++) {
                                asyncInflater.inflateAndInsertToMap(R.layout.playlist_header_item);
                            }
                            break;
                        case 2:
                        case 4:
                        case 6:
                            ELog.d("song, artist, genre");
                            asyncInflater.inflateAndInsertToMap(R.layout.common_header_container);
                            for (int i = 0; i < 5; i++) {
                                asyncInflater
                                        .inflateAndInsertToMap(R.layout.list_item_common_with_viewstub);
                            }
                            break;
                        case 3:
                            ELog.d("albums");
                            asyncInflater.inflateAndInsertToMap(R.layout.album_header_container);
                            for (int i = 0; i < 5; i++) {
                                asyncInflater.inflateAndInsertToMap(R.layout.grid_list_item);
                            }
                            break;
                        case 5:
                            ELog.d("folder");
                            asyncInflater.inflateAndInsertToMap(R.layout.folder_header_container);
                            for (int i = 0; i < 5; i++) {
                                asyncInflater.inflateAndInsertToMap(R.layout.track_folder_list_item);
                            }
                            break;
                        default:
                            break;
                        }
                        ELog.d("End doAsyncInflating");
                    }
                });
                Looper.loop();
            }
        });

        asyncInflatedThread.start();
    }


    /**
     * Gives a TabHost empty views with zero minimum size for each tab, so the tabs draw no content
     * of their own.
     */
    class TabFactory implements TabHost.TabContentFactory {

        private final Context mContext;

        public TabFactory(Context context) {
            mContext = context;
        }

        @Override
        public View createTabContent(String tag) {
            View w = new View(mContext);
            w.setMinimumWidth(0);
            w.setMinimumHeight(0);
            return w;
        }
    }

    /**
     * Implemented by tab fragments: isEmpty sets whether pinching is allowed, and
     * refreshGroupIndex is called on resume.
     */
    interface OnTabFragmentStatusListener {
        boolean isEmpty();

        void refreshGroupIndex();
    }

    /**
     * Order constants; the static fields start at -1 or empty and are public for other classes to
     * set.
     */
    public static class Fragment_order {
        public static final int DEFAULT_LIST_LENGTH = 3;
        public static final int ALL_MUSIC = 0;
        public static final int FAVORITE = 1;
        public static final int PLAYLIST = 2;
        public static final int FOLDER = 3;
        public static int sNEARBY_DEVICES = -1;
        public static int sUBOX = -1;
        public static ArrayList<Long> sCloudList = new ArrayList<Long>();
        public static int sEXCEPT_CLOUD_LENGTH;
        public static int sBIGPOND = -1;
        public static int sHOMECLOUD = -1;
        public static int sADD_CLOUD = -1;
        public static int sAU_MUSIC = -1;
    }

    /**
     * Returns -1 when the current fragment cannot report positions; startDeleteAnimation then
     * treats no removed row as visible.
     */
    @Override
    public int getFirstVisibileItemPosition() {

        if (mCurrentFragment instanceof IFragmentInfo) {
            return ((IFragmentInfo) mCurrentFragment).getFirstVisibileItemPosition();
        }
        return -1;
    }

    @Override
    public int getLastVisibileItemPosition() {

        if (mCurrentFragment instanceof IFragmentInfo) {
            return ((IFragmentInfo) mCurrentFragment).getLastVisibileItemPosition();
        }
        return -1;
    }

    @Override
    public boolean isResumedActivity() {
        return isResumed();
    }

    /**
     * The top button is always hidden while the full player is shown or dragging; otherwise the
     * controller decides from the visible range.
     */
    @Override
    public void showTopButton(int firstVisibleItemPosition, int lastVisibleItemPosition) {

        ELog.d();

        if (mSlidingPlayer.isShowFullPlayer() || mSlidingPlayer.isDragging()) {
            if (mTopButtonController != null && mTopButtonController.isShowing()) {
                mTopButtonController.hideTopButton();
            }
            return;
        }

        if (mTopButtonController != null) {
            if (mTopButtonController.isTopButtonShouldBeShown(
                    firstVisibleItemPosition, lastVisibleItemPosition)) {
                ELog.d("show TopButton");
                mTopButtonController.showTopButton();
            } else {
                if (mTopButtonController.isShowing()) {
                    mTopButtonController.hideTopButton();
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder getViewHolderAtPosition(int position) {
        return null;
    }

    /**
     * A long smooth scroll is slow, so from deep in the list it jumps to position 30 first: with
     * the first visible row at 200 it jumps to 30 and then smooth-scrolls to 0.
     */
    @Override
    public void gotoTop() {

        ELog.d();

        if (mTopButtonController == null) {
            ELog.d("mTopButtonController is null");
            return;
        }

        if (mCurrentFragment instanceof IFragmentInfo) {
            RecyclerView currentFragmentRecyclerView =
                    ((IFragmentInfo) mCurrentFragment).getRecyclerView();

            if (currentFragmentRecyclerView == null) {
                ELog.d("currentFragmentRecyclerView is null");
                return;
            }

            if (((IFragmentInfo) mCurrentFragment).getFirstVisibileItemPosition() > 30) {
                currentFragmentRecyclerView.scrollToPosition(30);
            }
            currentFragmentRecyclerView.smoothScrollToPosition(0);
        }
    }

    /**
     * Does nothing until onServiceConnected has created the controller.
     */
    @Override
    public void updateTopButton(boolean isForced) {
        ELog.d();
        if (mTopButtonController != null) {
            mTopButtonController.updateTopButtonlayout(isForced);
        }
    }
}
