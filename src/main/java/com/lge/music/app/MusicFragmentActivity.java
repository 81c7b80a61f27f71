/*
 * Hosts one browser fragment, chosen from the launching intent's "fragmentNum" extra, above a
 * SlidingPlayer, and coordinates select mode, delete animations, pinch-to-scale fonts and a
 * scroll-to-top button for that fragment. onCreate checks storage access, builds the app bar,
 * creates the player, commits the fragment, binds to the playback service and registers two
 * broadcast receivers; onDestroy removes the callback, receivers and binding. Select mode is an
 * int where 0 means off: setSelectMode takes the fragment's selectable adapter, animates
 * checkboxes and swaps the title bar, and the bottom command buttons call back into onSelectPlay,
 * onAddToPlaylist and onDelete. Touch events go through dispatchTouchEvent to an
 * ActiveTouchTracker, and onSuperDispatchTouchEvent sends two-finger gestures either to the font
 * scale detector or to normal dispatch. Playback service callbacks update the player and refresh
 * the fragment unless a delete animation is running.
 */
package com.lge.music.app;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.view.ActiveTouchTracker;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.PinchDecision;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.recyclerview.widget.RecyclerView;

import com.lge.app.permission.RequestPermissionsHelper;
import com.lge.lgdrm.Drm;
import com.lge.lgdynamicactionbar.AppBarLayout;
import com.lge.music.R;
import com.lge.music.cloud.CloudMusicUtils;
import com.lge.music.cloud.CloudTrackBrowserFragment;
import com.lge.music.cloudhub.CloudHubBrowserFragment;
import com.lge.music.cloudhub.CloudHubManager;
import com.lge.music.config.MusicConfig;
import com.lge.music.data.PlaylistInfo;
import com.lge.music.playback.IMediaPlaybackServiceCallback;
import com.lge.music.playback.MediaPlaybackServiceCallbackStub;
import com.lge.music.provider.MusicStore;
import com.lge.music.smartshare.SmartShareBrowserFragment;
import com.lge.music.ui.HeightAnimLinearLayout;
import com.lge.music.ui.adapter.common.selectableadapter.CursorRecyclerViewSelectableAdapter;
import com.lge.music.ui.adapter.entryscreen.IActivityInfo;
import com.lge.music.ui.adapter.entryscreen.IFragmentInfo;
import com.lge.music.ui.adapter.entryscreen.IListInfo;
import com.lge.music.ui.common.recyclerview.CheckListInfo;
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
import com.lge.music.ui.topbutton.TopButtonController;
import com.lge.music.util.CursorUtils;
import com.lge.music.util.DrmUtils;
import com.lge.music.util.ELog;
import com.lge.music.util.LDBUtils;
import com.lge.music.util.MusicServiceHelper;
import com.lge.music.util.MusicUiProvider;
import com.lge.music.util.MusicUtils;
import com.lge.music.util.Permissions;
import com.lge.music.util.PlaylistUtils;

import java.util.ArrayList;

/**
 * Implements many callback interfaces so that fragments, the playback callback stub, the touch
 * tracker and the select-mode animation all call back into this one activity; several interface
 * methods at the end of the class do nothing or return fixed values.
 */
public class MusicFragmentActivity extends NoStatusbarInLandActivity implements IFontManager, ServiceConnection,
		OnFragmentStatusListener, ActiveTouchTracker.Listener,
		MediaPlaybackServiceCallbackStub.OnPlaybackServiceListener, MusicUtils.Defs, ISelectableActivity,
		IDeleteAnimation, IStopScroll, IActivityInfo, ITopButton {

	/**
	 * Values of the "fragmentNum" intent extra that onCreate maps to a fragment; any other value,
	 * including the 0 a missing extra reads as, makes onCreate finish the activity.
	 */
	public static final int FRAGMENT_NEARBY_DEVICES = 1;

	public static final int FRAGMENT_FAVORITE = 2;

	public static final int FRAGMENT_UBOX = 3;

	public static final int FRAGMENT_CLOUD = 4;

	public static final int FRAGMENT_TOP10 = 5;

	/**
	 * Created in onCreate only after the permission checks pass, which is why the lifecycle
	 * callbacks test it for null before use.
	 */
	private SlidingPlayer mSlidingPlayer;

	/**
	 * Binding token from bindToService; onDataLoadFinished binds again only while it is null, and
	 * onDestroy hands it to unbindFromService.
	 */
	private MusicServiceHelper.ServiceToken mToken;

	/**
	 * Rebuilt on every onFragmentLoadComplete together with a new FontGuideView; only
	 * onSuperDispatchTouchEvent feeds it events.
	 */
	private IFontScaleDetector mScaleDetector;

	/**
	 * Set once PinchDecision accepts an event and kept until one of two pointers is lifted; while
	 * it is true it is not re-queried.
	 */
	private boolean mIsPinched;

	/**
	 * Tracks whether the fragment's view has content; an empty view turns pinch scaling off.
	 */
	private boolean mIsPinchable;

	private PinchDecision mPinchDecision;

	private ActiveTouchTracker mActiveTouchTracker;

	/**
	 * Milliseconds after the latest ACTION_DOWN during which every event reaches the touch tracker
	 * with the pinch flag forced true.
	 */
	private static final int INTERVAL_TIME_OF_TWO_POINT_FOR_PINCH = 200;

	private long mPoint1DownTime;

	/**
	 * Registered with the service in onServiceConnected with this activity as its listener, and
	 * unregistered in onDestroy.
	 */
	private IMediaPlaybackServiceCallback mIServiceCallback = new MediaPlaybackServiceCallbackStub();

	/**
	 * Leaves select mode when a media removal broadcast arrives, but only while the favourites
	 * fragment is current and select mode is on; every other case returns without action.
	 */
	private BroadcastReceiver mSDCardRemoveListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			if (!(mCurrentFragment instanceof FavoriteBrowserFragment)) {
				return;
			}
			if (MusicUtils.isMediaRemoved(intent.getAction())) {
				if (isSelectionMode()) {
					setSelectMode(0);
				}
			}
		}
	};

	/**
	 * Bottom bar inflated from commandbar_select_mode into button_bar_area on first need, and
	 * inflated again on each configuration change for selectable fragments.
	 */
	private LinearLayout mCommandButtonArea;

	private LinearLayout mPlayButton;

	private LinearLayout mAddButton;

	private LinearLayout mDeleteButton;

	private LinearLayout mDetailButton;

	/**
	 * Set from the fragment when select mode starts and cleared only when the checkbox hide
	 * animation finishes, so it can still be non-null for a short time after mode 0 is set.
	 */
	private ISelectableAdapter mSelectableAdapter;

	private ISelectableFragment mSelectableFragment;

	private RelativeLayout mActionBarTitle;

	private TitleBarView mSelectAllView;

	/**
	 * 0 means off; any other value is the mode last passed to setSelectMode.
	 */
	private int mSelectionMode;

	/**
	 * 1 while a checkbox show or hide animation runs, 0 otherwise; isSelectModeAnimationRunning
	 * compares against 1.
	 */
	private int mSelectModeAnimationState;

	private ProgressDialog mProgressDialog;

	private SelectModeAnimation mSelectModeAnimation;

	/**
	 * While push control is active and the full player is on screen, volume keys go to the player
	 * and are consumed; any exception here is logged and the key falls through to default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			ELog.i("action = " + event.getAction());

			if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
		            || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {

				boolean pushControlActive = MusicServiceHelper.isPushControlActive();
				ELog.d("isPushControlActive = " + pushControlActive);
				if (pushControlActive && mSlidingPlayer.isShowFullPlayer()) {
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
	protected void onPause() {
		ELog.i();
		if (mSlidingPlayer != null) {
			mSlidingPlayer.onActivityPause();
		}

		super.onPause();
	}

	private AppBarLayout mAppBarLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ELog.d();

		if (getResources() != null) {
			setRequestedOrientation(getResources().getInteger(R.integer.manifest_screen_orientation_config));
		}
		super.onCreate(savedInstanceState);

		// When this returns true setup stops here, leaving mSlidingPlayer, the service binding and
		// both receivers unset for the rest of this instance's life.
		if (Permissions.requestStoragePermission(this)) {
			return;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
			Intent intent = new Intent(this, AllFilesPermissionActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			return;
		}

		setContentView(R.layout.fragment_activity);

		// Sets up the app bar and title views.
		setDynamicActionBar();
		mSlidingPlayer = new SlidingPlayer(this);

		// -1 survives only without an intent and falls to the default branch; a missing extra
		// reads as 0 and ends the same way.
		int fragmentNum = -1;
		long cloudCode = -1;
		Intent intent = getIntent();
		if (intent != null) {
			fragmentNum = intent.getIntExtra("fragmentNum", 0);
			cloudCode = intent.getLongExtra("cloud_code", 0);
		}
		Bundle fragmentBundle = new Bundle();

		Fragment currentFragment = null;
		String titleInActionBar = null;
		// Each case picks the fragment, the app bar title and a log tag; only FRAGMENT_CLOUD
		// passes the cloud code to the fragment and asks CloudHubManager for the title, which it
		// also uses as the log tag.
		switch (fragmentNum) {
		case FRAGMENT_NEARBY_DEVICES:
			currentFragment = new SmartShareBrowserFragment();
			titleInActionBar = getString(R.string.sp_nearby_device_SHORT);
			LDBUtils.sendLog(this, "Music_ServicePoint", "NearbyDevices");
			break;
		case FRAGMENT_FAVORITE:
			currentFragment = new FavoriteBrowserFragment();
			titleInActionBar = getString(R.string.sp_Favorite_List_NORMAL);
			LDBUtils.sendLog(this, "Music_ServicePoint", "Favorites");
			break;
		case FRAGMENT_UBOX:
			currentFragment = new CloudTrackBrowserFragment();
			titleInActionBar = getString(R.string.sp_uplusbox_NORMAL);
			LDBUtils.sendLog(this, "Music_ServicePoint", "UplusBox");
			
			break;
		case FRAGMENT_CLOUD:
			currentFragment = new CloudHubBrowserFragment();
			fragmentBundle.putLong("cloud_code", cloudCode);
			titleInActionBar = CloudHubManager.getCloudName(this, cloudCode);
			LDBUtils.sendLog(this, "Music_ServicePoint", titleInActionBar);
			break;
		case FRAGMENT_TOP10:
			currentFragment = new BigpondBrowserFragment();
			titleInActionBar = getString(R.string.sp_label_top10_NORMAL);
			LDBUtils.sendLog(this, "Music_ServicePoint", "Top10");
			break;
		default:
			break;
		}

		if (currentFragment == null) {
			ELog.d("Activity finish because fragment is null");
			finish();
			return;
		}
		// The bundle is attached even when empty, so every fragment started here has a non-null
		// arguments bundle.
		currentFragment.setArguments(fragmentBundle);

		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.replace(R.id.fragment_layout, currentFragment);
		ft.commit();

		// Every other method reaches the fragment through this field; it is set right after
		// commit, before the fragment's views exist, so view lookups done from it may find nothing
		// until the fragment loads.
		mCurrentFragment = currentFragment;

		mAppBarLayout.setAppBarTitle(titleInActionBar);
		mProgressDialog = MusicUtils.setProgressPopup(this);
		// Binding completes later in onServiceConnected, which registers the service callback and
		// updates the player.
		mToken = MusicServiceHelper.bindToService(this, this);
		initActiveTouchInstances();

		IntentFilter sdCardFilter = new IntentFilter();
		sdCardFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		sdCardFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		sdCardFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		// Media mount broadcasts carry a file URI, and a filter with actions but no data scheme
		// would not match them.
		sdCardFilter.addDataScheme("file");
		registerReceiver(mSDCardRemoveListener, sdCardFilter);

		IntentFilter fontScaleIntentFilter = new IntentFilter();
		fontScaleIntentFilter.addAction("com.lge.music.FONT_SCALE_CHANGED");
		registerReceiver(mFontScaleChangedReceiver, fontScaleIntentFilter);
		
		mTopButtonController = new TopButtonController(this);
		// Lets SelectModeAnimation reach the current fragment's list without knowing its class;
		// each method returns a neutral value when the fragment lacks the needed interface.
		mSelectModeAnimation = new SelectModeAnimation(new ISelectModeAnimationCallback() {
			@Override
			public void setListEnable(boolean isEnable) {
				ELog.d();
				if (mCurrentFragment instanceof IFragmentInfo) {
					((IFragmentInfo) mCurrentFragment).setListEnable(isEnable);;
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

			@Override
			public View findViewByPositionFromCheckListInfos(int position) {
				if (isDeleteAnimationRunning()) {
					return null;
				}
				View view = null;
				if (mCurrentFragment instanceof ISelectableFragment) {
					ISelectableAdapter adapter = ((ISelectableFragment) mCurrentFragment).getSelectableAdapter();

					if (adapter != null) {
						try {
							CheckListInfo cl = adapter.getCheckListInfos().get(position);
							view = cl.getCheckLayout();

							if (mCurrentFragment instanceof IFragmentInfo) {
								RecyclerView currentFragmentRecyclerView = ((IFragmentInfo) mCurrentFragment)
										.getRecyclerView();
								int firstPosOfView = currentFragmentRecyclerView.getChildAdapterPosition(view);
								ELog.d("firstPosOfView = " + firstPosOfView);
								if (((IFragmentInfo) mCurrentFragment).getFirstVisibileItemPosition() <= firstPosOfView
										&& firstPosOfView <= ((IFragmentInfo) mCurrentFragment)
												.getLastVisibileItemPosition()) {
									return null;
								}
							}

							return view;
						} catch (Exception e) {
							ELog.d(e.toString());
						}
					}

				}
				return view;
			}

			@Override
			public int getChildCount() {
				ELog.d();
				if (mCurrentFragment instanceof IFragmentInfo) {
					return ((IFragmentInfo) mCurrentFragment).getChildCount();
				}
				return 0;
			}

			@Override
			public int getActionbarCheckboxLayoutSize() {
				ELog.d();
				float actionbarleftMagin = getResources().getDimension(R.dimen.checkbox_margin_start);
				float actionbarleftCheckboxAreaSize = actionbarleftMagin
						+ getResources().getDimension(R.dimen.list_item_checkbox_size);
				return (int) actionbarleftCheckboxAreaSize;
			}
		});
	}

	/**
	 * Both helpers get the application context; the tracker reports back to this activity as its
	 * listener.
	 */
	private void initActiveTouchInstances() {
		mPinchDecision = new PinchDecision(getApplicationContext());
		mActiveTouchTracker = new ActiveTouchTracker(getApplicationContext());
		mActiveTouchTracker.setListener(this);
	}

	/**
	 * While the full player is shown, context menu picks go to the player instead of the fragment.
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
	protected void onStart() {
		ELog.i();
		super.onStart();
		if (mSlidingPlayer == null) {
			return;
		}
		if (mCurrentFragment instanceof SmartShareBrowserFragment) { 			
			mSlidingPlayer.startSeekBar();
		} else {
			mSlidingPlayer.onActivityStart();
		}
	}

	@Override
	protected void onResume() {
		ELog.i();
		super.onResume();
		if (mSlidingPlayer != null) {
			mSlidingPlayer.onActivityResume();
		}
		onFragmentLoadComplete();
	}

	@Override
	protected void onStop() {
		ELog.i();
		super.onStop();
		if (mSlidingPlayer == null) {
			return;
		}
		if (mCurrentFragment instanceof SmartShareBrowserFragment) { 			
			mSlidingPlayer.terminateSeekBar();
		} else {
			mSlidingPlayer.onActivityStop();
		}
	}
	
	private Fragment mCurrentFragment;

	@Override
	protected void onDestroy() {
		ELog.i();

		if (MusicServiceHelper.getService() != null) {
			try {
				MusicServiceHelper.getService().unregisterServiceCallback(mIServiceCallback);
			} catch (RemoteException e) {
				ELog.e(e.getMessage());
			}
		}

		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}

		MusicUtils.unregisterReceiverSafe(this, mSDCardRemoveListener);
		MusicUtils.unregisterReceiverSafe(this, mFontScaleChangedReceiver);

		MusicServiceHelper.unbindFromService(mToken);

		super.onDestroy();
	}

	@Override
	public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration configuration) {
		super.onMultiWindowModeChanged(isInMultiWindowMode, configuration);
		ELog.d("isInMultiWindowMode = " + isInMultiWindowMode);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		ELog.d();

		super.onConfigurationChanged(newConfig);
		if (mCurrentFragment instanceof ISelectableFragment) {
			mButtonbarLayout = (LinearLayout) findViewById(R.id.button_bar_area);
			mButtonbarLayout.removeAllViews();
			final LinearLayout commandbarSelectMode = (HeightAnimLinearLayout) LayoutInflater.from(this).inflate(
					R.layout.commandbar_select_mode, null);
			commandbarSelectMode.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			mButtonbarLayout.addView(commandbarSelectMode);
			mCommandButtonArea = commandbarSelectMode;
		}

		if (isSelectionMode()) {
			setCommandBarVisibility(true, false);
		} else {
			setCommandBarVisibility(false, false);
		}

		Window window = getWindow();
		// Reads windowBackground from the current theme and applies it; the drawable is fetched
		// before the TypedArray is recycled.
		int[] attrs = { android.R.attr.windowBackground };
		TypedArray ta = obtainStyledAttributes(attrs);
		Drawable drawable = ta.getDrawable(0);
		ta.recycle();
		if (window != null && drawable != null) {
			window.setBackgroundDrawable(drawable);
		}
		// In landscape the sliding player overlays the content, in portrait it does not.
		int orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mSlidingPlayer.setOverlayed(true);
		} else {
			mSlidingPlayer.setOverlayed(false);
		}
		mSlidingPlayer.onConfigurationChanged(newConfig);
		updateTitleAndCommand();
	}

	@Override
	public void onMovedToDisplay(int displayId, Configuration config) {
		super.onMovedToDisplay(displayId, config);
		ELog.d("displayId = " + displayId);
		mSlidingPlayer.onMovedToDisplay(displayId);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		ELog.d();
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 76825) {
			if (!RequestPermissionsHelper.handlePermissionRequestResult(this,
					new String[] { Manifest.permission.WRITE_CONTACTS }, true, new MusicUiProvider())) {
				MusicUtils.setCallerRingTone(this, 802);
			}
		} else if (requestCode == 76826) {
			if (!RequestPermissionsHelper.handlePermissionRequestResult(this,
					new String[] { Manifest.permission.RECORD_AUDIO }, true, new MusicUiProvider())) {
				if (mSlidingPlayer != null) {
					mSlidingPlayer.startPhonecertMode();
				}
			}
		}

	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		ELog.d();
		if (MusicServiceHelper.getService() != null) {
			try {
				((MediaPlaybackServiceCallbackStub) mIServiceCallback).setOnPlaybackServiceListener(this);
				MusicServiceHelper.getService().registerServiceCallback(mIServiceCallback);
			} catch (RemoteException e) {
				ELog.e(e.getMessage());
			}
		}
		try {
			if (mCurrentFragment instanceof SmartShareBrowserFragment) {
				((SmartShareBrowserFragment) mCurrentFragment).updateNowplayingServerId();
			}
		} catch (Exception e) {
			ELog.e(e.toString());
		}
		mSlidingPlayer.update();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		ELog.i();
		finish();
	}

	@Override
	public int getFontScale() {
		return MusicUtils.getFontScalePercent();
	}

	@Override
	public void setFontScale(int font_scale_percent) {
		MusicUtils.setFontScalePercent(font_scale_percent);
	}

	@Override
	public void onScaleEnd() {
		mSlidingPlayer.onFontScaleChanged();
		MusicUtils.setFloatPref(getApplicationContext(), "LocalListFontScale",
				MusicUtils.getFontScalePercent());
	}

	@Override
	public ViewGroup getBackgroundView() {
		ViewGroup viewGroup = null;
		if (mCurrentFragment != null && mCurrentFragment instanceof PinchableFragment) {
			ELog.d("mCurrentFragment : " + mCurrentFragment.getClass().getSimpleName());
			viewGroup = ((PinchableFragment) mCurrentFragment).getRootView();
		} else {
			ELog.d("viewGroup is null.");
		}

		return viewGroup;
	}

	@Override
	public void onFragmentLoadComplete() {
		ELog.d();
		ViewGroup viewGroup = getBackgroundView();
		if (viewGroup == null) {
			ELog.d("[onFragmentLoadComplete]rootView is null.");
			return;
		}

		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			View view = viewGroup.getChildAt(i);
			if (view instanceof FontGuideView) {
				ELog.d("[onFragmentLoadComplete]This fragment has FontGuildView.");
				viewGroup.removeView(view);
				break;
			}
		}

		FontGuideView fontGuideView = new FontGuideView(this);
		viewGroup.addView(fontGuideView);

		FontScaleListener scaleListener = new FontScaleListener(this,
				(IFontGuideView) fontGuideView);
		mScaleDetector = new ScaleGestureDetector(this,
				scaleListener);
		mScaleDetector.setScaleBound(MusicUtils.getMaxFontScale(), 0.78f);
	}

	@Override
	public void onViewStatusChanged(String fragmentName, boolean isEmpty) {
		ELog.d("fragmentName : " + fragmentName + " / isEmpty : " + isEmpty);
		mIsPinchable = !isEmpty;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case 19:

			LDBUtils.sendLog(this, "Music_ActionBarMenu", "Search");

			onSearchRequested();
			return true;

		case 21:

			LDBUtils.sendLog(this, "Music_OverflowMenu", "SelectToPlay");

			setSelectMode(2);
			return true;

		case 22:

			LDBUtils.sendLog(this, "Music_OverflowMenu", "AddFavorites");

			setSelectMode(3);
			return true;

		case 24:

			LDBUtils.sendLog(this, "Music_OverflowMenu", "RemoveFavorites");

			setSelectMode(1);
			return true;

		case 23:

			LDBUtils.sendLog(this, "Music_ActionBarMenu", "Delete");

			setSelectMode(1);
			return true;

		case 36:

			LDBUtils.sendLog(this, "Music_OverflowMenu", "Select");

			setSelectMode(6);
			return true;

		case android.R.id.home:
			if (MusicUtils.isFromMusicBrowser()) {
				finish();
			} else if (mCurrentFragment instanceof FavoriteBrowserFragment) {
				gotoLibrary();
			}
			return true;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);

	}

	@Override
	public void onDataLoadFinished() {
		if (mToken == null) {
			ELog.d("mToken is null.");
			mToken = MusicServiceHelper.bindToService(this, this);
		}
	}

	/**
	 * With pinch zoom on and a pinch detected, a two-pointer event while the list has content and
	 * the player panel is neither expanded nor dragging goes to the scale detector; all other
	 * events dispatch normally.
	 */
	public boolean onSuperDispatchTouchEvent(MotionEvent ev) {
		boolean isResult;
		if (MusicConfig.PINCH_ZOOM && mIsPinched) {
			if (ev.getPointerCount() == 2 && mIsPinchable
					&& mSlidingPlayer.getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED
					&& mSlidingPlayer.getPanelState() != SlidingUpPanelLayout.PanelState.DRAGGING) {
				// A copy marked ACTION_CANCEL goes down the normal path first so the views under
				// the fingers drop the gesture before scaling takes over; the copy is recycled
				// after use.
				MotionEvent cancelMotion = MotionEvent.obtain(ev);
				cancelMotion.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancelMotion);
				cancelMotion.recycle();
				isResult = mScaleDetector.onTouchEvent(ev);
			} else {
				isResult = super.dispatchTouchEvent(ev);
			}
		} else {
			isResult = super.dispatchTouchEvent(ev);
		}
		return isResult;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mPoint1DownTime = ev.getEventTime();
		}
		boolean isResult;
		if (!mIsPinched) {
			mIsPinched = mPinchDecision.isAvailable(ev);
		}
		if (ev.getEventTime() - mPoint1DownTime < INTERVAL_TIME_OF_TWO_POINT_FOR_PINCH) {
			isResult = mActiveTouchTracker.dispatchTouchEvent(ev, true);
		} else {
			isResult = mActiveTouchTracker.dispatchTouchEvent(ev, mIsPinched);
		}

		// Lifting one of two fingers ends the pinch, so the next event asks PinchDecision again.
		if (ev.getPointerCount() == 2 && ev.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
			mIsPinched = false;
		}

		return isResult;
	}

	@Override
	public void onPlaybackChanged(int newState) {
		ELog.d();
		mSlidingPlayer.onPlaybackChanged(newState);
		if (isDeleteAnimationRunning()) {
			ELog.d("Skip for delete animation");
			return;
		}
		if (newState == 11) {
			if (mCurrentFragment instanceof ISelectableFragment) {
				ISelectableAdapter adapter = ((ISelectableFragment) mCurrentFragment).getSelectableAdapter();
				if (adapter != null) {
					adapter.setForceToInitCheckListInfos(true);
				}
			}
		} else {
			if (isSelectModeAnimationRunning()) {
				mSelectModeAnimation.setShouldUpdateList(true);
			} else {
				if (mCurrentFragment != null && mCurrentFragment instanceof PinchableFragment) {
					((PinchableFragment) mCurrentFragment).invalidateFragment();
				}
			}

		}
	}

	@Override
	public void onQueueChanged() {
		ELog.d();
		mSlidingPlayer.onQueueChanged();
	}

	@Override
	public void onError(int error) {
		ELog.d();
		if (isResumed()) {
			mSlidingPlayer.onError(error);
		}
		if (isDeleteAnimationRunning()) {
			ELog.d("Skip for delete animation");
			return;
		}
		if (mCurrentFragment != null && mCurrentFragment instanceof PinchableFragment) {
			((PinchableFragment) mCurrentFragment).invalidateFragment();
		}
	}

	@Override
	public void onDelete() {
		ELog.d();
		if (mSelectableAdapter == null) {
			ELog.w("mSelectableAdapter is  null");
			return;
		}
		long[] songList = mSelectableAdapter.getCheckedAudioIdList();
		final int[] checkedPosList = mSelectableAdapter.getCheckedIndexList();
		if (songList == null) {
			ELog.d("song list is null");
			return;
		}
		ELog.d("songList count = " + songList.length);
		if (mCurrentFragment instanceof FavoriteBrowserFragment) {
			// More items in the list than are checked means some rows will remain, so this is a
			// partial delete. Otherwise every row is going and the delete-all state is used.
			if (mSelectableAdapter.getAllCount() > mSelectableAdapter.getCheckedCount()) {
				setDeleteAnimationState(DELETE_PARTIALLY_ANIMATION_STATE);
			} else {
				setDeleteAnimationState(DELETE_ALL_ANIMATION_STATE);
			}
			stopUpdateForAnimation();
			PlaylistUtils.removeFavoritePlaylist(this, songList);
			startDeleteAnimation(checkedPosList);
			sendBroadcast(new Intent("com.lge.music.intent.action.CLEAR_ALBUMART_LOADER_CACHED_DATA"));
		}
	}

	@Override
	public void onShare() {
		ELog.d();
		long[] songList = mSelectableAdapter.getCheckedAudioIdList();
		if (songList == null) {
			return;
		}

		if (songList.length > 100) {
			MusicUtils.showToast(this, getString(R.string.sp_limite_share_Normal));
		} else if (1 == songList.length) {
			MusicUtils.createSharePopup(this, songList[0]);
		} else {
			if (mCurrentFragment instanceof FavoriteBrowserFragment) {
				ArrayList<Uri> list = new ArrayList<Uri>();
				for (int i = 0; i < songList.length; i++) {
					list.add(Uri.parse(MusicStore.Audio.Media.EXTERNAL_CONTENT_URI + "/" + songList[i]));
				}

				MusicUtils.doShareAudioList(this, list);
			}
		}
	}

	@Override
	public boolean onSearchRequested() {
		Intent queryIntent = new Intent();
		queryIntent.setClass(this, QueryBrowserActivity.class);
		queryIntent.putExtra("search", true);
		startActivity(queryIntent);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		return false;
	}

	@Override
	public void onSelectPlay() {
		ELog.d();
		if (mCurrentFragment instanceof CloudTrackBrowserFragment) {
			if (!CloudMusicUtils.isNetworkConnect(this, true)) {
				return;
			}
			if (mSelectableAdapter == null) {
				ELog.w("mSelectableAdapter is  null");
				return;
			}
			long[] songList = mSelectableAdapter.getCheckedAudioIdList();
			if (songList != null) {
				if (CloudMusicUtils.getStartFirstTime(this)) {
					CloudMusicUtils.showUseDataDialog(this, songList, 0);
				} else {
					CloudMusicUtils.playAll(this, songList, 0);
				}
			}
		} else {
			if (mSelectableAdapter == null) {
				ELog.d("mSelectableAdapter is null");
				return;
			}
			long[] songList = mSelectableAdapter.getCheckedAudioIdList();
			if (songList == null) {
				ELog.d("song list is null");
				return;
			}
			if (songList.length == 1 && Drm.LGDRM) {
				if (DrmUtils.isDrmPopoup(this, MusicUtils.getFilePath(this, songList[0]), songList[0])) {
					return;
				}
			}
			try {
				MusicServiceHelper.playTrack(this,
						CursorUtils.getTrackListFromAudioIds(getApplicationContext(), songList), 0, 900);
			} catch (Exception e) {
				ELog.d(e.toString());
			}
		}
		setSelectMode(0);
	}

	@Override
	public void onAddToPlaylist() {
		ELog.d();
		if (mCurrentFragment instanceof CloudTrackBrowserFragment) {
			showUBoxPlaylistDig();
		} else {
			if (mSelectableAdapter == null) {
				ELog.w("mSelectableAdapter is  null");
				return;
			}
			long[] songIdList = mSelectableAdapter.getCheckedAudioIdList();
			PlaylistUtils.showPlaylistDialog(this, songIdList, 4);
			setSelectMode(0);
		}
	}

	/**
	 * The detail button is left to the callers because whether it shows depends on the checked
	 * count.
	 */
	public void setCommandButtonEnabled(boolean enabled) {
		mAddButton.setEnabled(enabled);
		mPlayButton.setEnabled(enabled);
		mDeleteButton.setEnabled(enabled);
	}

	@Override
	public void setCommandBarVisibility(final boolean visible, final boolean isAnim) {
		ELog.d("visible = " + visible + ", isAnim = " + isAnim);

		if (!(mCurrentFragment instanceof ISelectableFragment)) {
			ELog.d("current Fragment is not instance of ISelectableFragment");
			return;
		}

		mCommandButtonArea = (LinearLayout) findViewById(R.id.commandbar_select_mode);

		if (mCommandButtonArea == null) {
			mButtonbarLayout = (LinearLayout) findViewById(R.id.button_bar_area);
			mButtonbarLayout.removeAllViews();
			final LinearLayout commandbarSelectMode = (HeightAnimLinearLayout) LayoutInflater.from(this).inflate(
					R.layout.commandbar_select_mode, null);
			commandbarSelectMode.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			mButtonbarLayout.addView(commandbarSelectMode);
			mCommandButtonArea = commandbarSelectMode;
			ELog.d("CommandBar select mode is inflated");
		}

		mPlayButton = (LinearLayout) findViewById(R.id.select_to_play_btn);
		mAddButton = (LinearLayout) findViewById(R.id.add_to_playlist_btn);
		mDeleteButton = (LinearLayout) findViewById(R.id.delete_btn);
		mDetailButton = (LinearLayout) findViewById(R.id.detail_btn);

		if (visible) {
			mCommandButtonArea.setVisibility(View.VISIBLE);
			if (mCurrentFragment instanceof FavoriteBrowserFragment) {
				((TextView)findViewById(R.id.delete_btn_text)).setText(R.string.sp_remove_from_playlist_NORMAL);
				mDeleteButton.setVisibility(View.VISIBLE);
				mDetailButton.setVisibility(View.VISIBLE);
				mDeleteButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onDelete();
					}
				});

				mDetailButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (null == mSelectableAdapter) {
							ELog.d("mSelectableAdapter is null");
							return;
						}
						// Detail opens only the first checked id and then leaves select mode; an
						// empty list does nothing.
						long[] checkedIdList = mSelectableAdapter.getCheckedList();

						if (checkedIdList != null && checkedIdList.length > 0) {
							MusicUtils.displayDetailInfo(MusicFragmentActivity.this, checkedIdList[0]);
							setSelectMode(0);
						}
					}
				});
			} else {
				mDeleteButton.setVisibility(View.GONE);
				mDetailButton.setVisibility(View.GONE);
			}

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

			if (isAnim) {
				mSelectModeAnimation.startBottomCommandBarAnimation(mCommandButtonArea, visible, null);
			} else {
				mCommandButtonArea.setVisibility(View.VISIBLE);
			}

		} else {
			mSelectModeAnimation.startBottomCommandBarAnimation(mCommandButtonArea, visible, new Runnable() {
				@Override
				public void run() {
					ELog.d();
					mSlidingPlayer.update();
				}
			});
		}
	}

	@Override
	public void updateTitleAndCommand() {
		ELog.d();
		if (mSelectableAdapter == null) {
			ELog.d("mSelectableAdapter is null");
			return;
		}

		// The bar and its buttons are found or inflated lazily here, since this can run before
		// setCommandBarVisibility has looked them up.
		if (mCommandButtonArea == null) {
			mCommandButtonArea = (LinearLayout) findViewById(R.id.commandbar_select_mode);

			if (mCommandButtonArea == null) {
				mButtonbarLayout = (LinearLayout) findViewById(R.id.button_bar_area);
				mButtonbarLayout.removeAllViews();
				final LinearLayout commandbarSelectMode = (HeightAnimLinearLayout) LayoutInflater.from(this).inflate(
						R.layout.commandbar_select_mode, null);
				commandbarSelectMode.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));

				mButtonbarLayout.addView(commandbarSelectMode);
				mCommandButtonArea = commandbarSelectMode;
				ELog.d("CommandBar select mode is inflated from viewstub");
			}

			mPlayButton = (LinearLayout) findViewById(R.id.select_to_play_btn);
			mAddButton = (LinearLayout) findViewById(R.id.add_to_playlist_btn);
			mDeleteButton = (LinearLayout) findViewById(R.id.delete_btn);
			mDetailButton = (LinearLayout) findViewById(R.id.detail_btn);
		}

		int checkedCount = 0;
		int checkedIndexListSize = 0;
		if (getSelectMode() == 4) {
			checkedIndexListSize = mSelectableAdapter.getCheckedAudioCount();
			mSelectAllView.setSelectedNumberForShare(checkedIndexListSize);
		} else {
			checkedCount = mSelectableAdapter.getCheckedCount();
			checkedIndexListSize = checkedCount;
			mSelectAllView.setSelectedNumber(checkedIndexListSize);
		}

		if (checkedIndexListSize > 1) {
			setCommandButtonEnabled(true);
			mDetailButton.setVisibility(View.GONE);

		} else if (checkedIndexListSize > 0) {
			setCommandButtonEnabled(true);
			mDetailButton.setEnabled(true);
			mDetailButton.setVisibility(View.VISIBLE);
			
		} else {
			setCommandButtonEnabled(false);
			mDetailButton.setEnabled(false);
			mDetailButton.setVisibility(View.VISIBLE);

		}
	}

	@Override
	public void updateTitleAndCommand(int checkedIndexListSize) {
		ELog.d();

		if (getSelectMode() == 4) {
			mSelectAllView.setSelectedNumberForShare(checkedIndexListSize);
		} else {
			mSelectAllView.setSelectedNumber(checkedIndexListSize);
		}

		if (checkedIndexListSize > 1) {
			setCommandButtonEnabled(true);
			mDetailButton.setVisibility(View.GONE);

		} else if (checkedIndexListSize > 0) {
			setCommandButtonEnabled(true);
			mDetailButton.setEnabled(true);
			mDetailButton.setVisibility(View.VISIBLE);

		} else {
			setCommandButtonEnabled(false);
			mDetailButton.setEnabled(false);
			mDetailButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void setSelectMode(int mode) {
		ELog.d("mode = " + mode);

		// Stops any fling first so the list does not move under the checkbox animation; the mode
		// is stored before refreshMusicActionBar, which reads it through isSelectionMode.
		stopScroll();
		mSelectionMode = mode;
		if (mode == 0) {
			setCommandBarVisibility(false, true);
			refreshMusicActionBar();
			invalidateOptionsMenu();
			setSelectModeAnimationState(1);

			// mCurrentFragment must implement IListInfo here; the end handler clears the adapter
			// and fragment references, ends a running delete animation and resumes loading, resets
			// the animation state and applies a deferred list refresh.
			mSelectModeAnimation.startCheckboxAnimation((IListInfo) mCurrentFragment, false, new Runnable() {
				@Override
				public void run() {
					ELog.d("checkbox hide anim done");

					if (mSelectableAdapter != null) {
						mSelectableAdapter.setSelectModeOff();

					}
					if (null != mSelectableFragment) {
						mSelectableFragment.setAnimateMove(false);
					}

					mSelectableFragment = null;
					mSelectableAdapter = null;

					if (isDeleteAnimationRunning()) {
						setDeleteAnimationState(DELETE_NONE_ANIMATION_STATE);
						startUpdateForAnimation();
					}
					if (isSelectModeAnimationRunning()) {
						setSelectModeAnimationState(0);
					}

					if (mSelectModeAnimation.shouldUpdateList()) {
						mSelectModeAnimation.setShouldUpdateList(false);
						if (mCurrentFragment != null && mCurrentFragment instanceof PinchableFragment) {
							((PinchableFragment) mCurrentFragment).invalidateFragment();
						}
					}
				}
			});
		} else {
			if (mCurrentFragment instanceof ISelectableFragment) {
				mSelectableFragment = (ISelectableFragment) mCurrentFragment;
				mSelectableAdapter = mSelectableFragment.getSelectableAdapter();
				if (mSelectableAdapter == null) {
					ELog.d("mSelectableAdapter is null");
					// Calling with 0 runs the full exit path, so a fragment without an adapter
					// ends up with select mode off.
					setSelectMode(0);
					return;
				}
			} else {
				ELog.d("current fragment is not selectable");
				setSelectMode(0);
				return;
			}

			mSelectableAdapter.setSelectModeOn(this);
			setSelectModeAnimationState(1);
			mSelectModeAnimation.startCheckboxAnimation((IListInfo) mCurrentFragment, true, new Runnable() {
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

			// A visible player panel is hidden and the command bar is not shown here; only with
			// the panel already hidden is the bar shown with animation and the top button updated.
			if (mSlidingPlayer.getPanelState() != SlidingUpPanelLayout.PanelState.HIDDEN) {
				mSlidingPlayer.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
			} else {
				setCommandBarVisibility(true, true);
				updateTopButton(false);
			}
		}
	}

	@Override
	public int getSelectMode() {
		ELog.d();
		return mSelectionMode;
	}

	@Override
	public boolean isSelectionMode() {
		return (mSelectionMode != 0);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		int action = event.getKeyCode();
		switch (action) {
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			boolean pushControlActive = MusicServiceHelper.isPushControlActive();
			ELog.d("isPushControlActive = " + pushControlActive);
			if (pushControlActive) {
				return true;
			}
			break;
		case KeyEvent.KEYCODE_BACK: {
			if (isSelectionMode()) {
				setSelectMode(0);
				return true;
			}

			if (mSlidingPlayer.isShowFullPlayer() || mSlidingPlayer.isDragging()) {
				mSlidingPlayer.onBackPresed();
				return true;
			}
		}
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void setCheckedTitleBar(boolean isChecked) {
		ELog.d();
		mSelectAllView.setChecked(isChecked);
	}

	@Override
	public boolean isCheckedAll() {
		if (mSelectableAdapter == null) {
			ELog.d("mSelectableAdapter is null");
			return false;
		}

		final int number_of_cann_not_be_checked = mSelectableAdapter.getCanNotBeSharedFileCount();
		final int checked_list_size = mSelectableAdapter.getCheckedCount();
		final int list_all_count = mSelectableAdapter.getAllCount();

		if (list_all_count == number_of_cann_not_be_checked) {
			return false;
		} else if (list_all_count == (checked_list_size + number_of_cann_not_be_checked)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Created during activity construction on the main thread, so work posted from addToPlaylist's
	 * worker runs on the UI thread. what 1 ends select mode, 2 and 3 refresh counts and the
	 * select-all box, 4 clears the box and shows a DRM popup; none of these run while finishing,
	 * but a non-null obj is still shown as a toast.
	 */
	private Handler mProgressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			ELog.d(ELog.getHashMap("msg", msg));

			switch (msg.what) {

			case 1:
				if (!isFinishing()) {
					setSelectMode(0);
					updateFragment();
				}
				break;

			case 2:
			case 3:
				if (!isFinishing()) {
					updateTitleAndCommand();
					setCheckedTitleBar(isCheckedAll());
					updateFragment();
				}
				break;

			case 4:
				if (!isFinishing()) {
					setCheckedTitleBar(false);
					DrmUtils.showNotiDRMPopup(MusicFragmentActivity.this, 14, true);
					updateFragment();
				}
				break;

			default:
				break;
			}
			if (msg.obj != null) {
				MusicUtils.showToast(MusicFragmentActivity.this, msg.obj.toString());
			}
		}
	};

	@Override
	public Handler getProgressHandler() {
		return mProgressHandler;
	}

	@Override
	public ProgressDialog getProgressDialog() {
		return mProgressDialog;
	}

	@Override
	public boolean isSelectModeAnimationRunning() {
		return (mSelectModeAnimationState == 1);

	}

	@Override
	public void setSelectModeAnimationState(final int newState) {
		ELog.d("newState = " + newState);
		mSelectModeAnimationState = newState;
	}

	@Override
	public void refreshMusicActionBar() {
		if ((isSelectionMode())) {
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
					mSelectAllView.getSelectAllCheckBox(), true, null);
			
			updateTitleAndCommand();
			setCheckedTitleBar(isCheckedAll());
		} else {
			getActionBar().setDisplayHomeAsUpEnabled(true);
			mActionBarTitle.setVisibility(View.VISIBLE);
			mSelectAllView.setVisibility(View.GONE);
			
		}
	}

	private Handler mUpdateTitleAndCommandHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ELog.d();
			updateTitleAndCommand();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		ELog.d();
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		case 4:
			if (resultCode == RESULT_OK) {
				String playlistId = null;
				Uri uri;
				long[] songList;
				if (intent != null) {
					uri = intent.getData();
					if (uri != null) {
						songList = intent.getLongArrayExtra("songList");
						playlistId = uri.getLastPathSegment();
						PlaylistUtils.addToNewPlaylist(this, songList, Integer.valueOf(playlistId).intValue());
					}
				}
				if (isSelectionMode()) {
					setSelectMode(0);
				}
				if (playlistId != null) {
					Intent valueIntent = new Intent(Intent.ACTION_EDIT);
					valueIntent.setDataAndType(Uri.EMPTY, "vnd.android.cursor.dir/track");
					valueIntent.setClass(this, EditablePlaylistActivity.class);
					valueIntent.putExtra("playlist", playlistId);
					valueIntent.putExtra("playlistId", playlistId);
					startActivity(valueIntent);
				}
			}
			break;

		case 22:
			if (resultCode == RESULT_OK) {
				if (intent != null) {
					Uri uri = intent.getData();
					if (uri != null) {
						long[] songList = intent.getLongArrayExtra("songList");
						int playlistId = Integer.valueOf(uri.getLastPathSegment());
						addToPlaylist(songList, playlistId);
					}
				}
				setSelectMode(0);
			}
			break;

		case 54:
			if (resultCode != 5) {
				if (isSelectionMode()) {
					setSelectMode(0);
				}
			}
			break;

		default:
			if (mCurrentFragment instanceof FavoriteBrowserFragment) {
				mCurrentFragment.onActivityResult(requestCode, resultCode, intent);
			}
			mSlidingPlayer.onActivityResult(requestCode, resultCode, intent);
			break;
		}

	}

	private void updateFragment() {
		// Refreshes the list only for a PinchableFragment; used after progress messages and font
		// scale broadcasts.
		if (mCurrentFragment instanceof PinchableFragment) {
			((PinchableFragment) mCurrentFragment).invalidateFragment();
		}
	}

	protected void showUBoxPlaylistDig() {
		// Lists playlist names in one-line rows. The checked ids are captured when the dialog is
		// built; choosing "now_playing" adds them to the current playlist and ends select mode,
		// "new" opens CreatePlaylist with request 22, "user" adds them to the id from the
		// playlist's intent, and any other type does nothing.
		final ArrayList<PlaylistInfo> playlistArray = CloudMusicUtils.getPlaylistArray(this, 0);
		if (playlistArray == null) {
			return;
		}
		final int size = playlistArray.size();
		final String[] mMusicPidType = new String[size];
		for (int i = 0; i < size; i++) {
			final PlaylistInfo info = playlistArray.get(i);
			mMusicPidType[i] = info.getPlaylistName();
		}

		ArrayAdapter<String> mAdapterPlaylistList = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, android.R.id.text1, mMusicPidType) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);

				int padding = (int) (getResources().getDimension(R.dimen.padding_x_offset));

				TextView textView = (TextView) view.findViewById(android.R.id.text1);
				textView.setSingleLine(true);
				textView.setHorizontalFadingEdgeEnabled(true);
				// Start padding comes from padding_x_offset and end padding is a fixed 25 pixels.
				textView.setPaddingRelative(padding, 0, 25, 0);

				return view;
			}
		};

		final long[] songList = mSelectableAdapter.getCheckedAudioIdList();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(String.format(getString(R.string.sp_add_to_x_playlist_NORMAL),
				getString(R.string.sp_uplusbox_NORMAL)));
		builder.setAdapter(mAdapterPlaylistList, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				PlaylistInfo info = playlistArray.get(which);
				String type = info.getPlaylistType();
				if ("now_playing".equals(type)) {
					PlaylistUtils.addToCurrentPlaylist(MusicFragmentActivity.this, songList);
					setSelectMode(0);
				} else if ("new".equals(type)) {
					Intent intent = new Intent();
					intent.setClass(MusicFragmentActivity.this, CreatePlaylist.class);
					intent.putExtra("songList", songList);
					intent.putExtra("cloud", 1);
					startActivityForResult(intent, 22);
				} else if ("user".equals(type)) {
					Intent intent = info.getPlaylistIntent();
					long playlistID = intent.getLongExtra("playlist", 0);
					addToPlaylist(songList, playlistID);
				}
			}
		});

		builder.show();
	}

	private void addToPlaylist(final long[] songList, final long playlistId) {
		// Shows the progress dialog, adds the songs on a worker thread, dismisses the dialog there
		// and posts what 1, so mProgressHandler ends select mode and refreshes the list on the UI
		// thread.
		mProgressDialog.setTitle(getResources().getString(R.string.sp_adding_NORMAL));
		mProgressDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 1;
				CloudMusicUtils.addToPlaylist(MusicFragmentActivity.this, songList, playlistId);

				mProgressDialog.dismiss();
				mProgressHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Delete animation states: none, some rows removed, or every row removed; any non-zero state
	 * counts as running.
	 */
	private static final int DELETE_NONE_ANIMATION_STATE = 0;

	private static final int DELETE_PARTIALLY_ANIMATION_STATE = 1;

	private static final int DELETE_ALL_ANIMATION_STATE = 2;

	private int mDeleteAnimationState;

	@Override
	public boolean isDeleteAnimationRunning() {
		return (getDeleteAnimationState() != DELETE_NONE_ANIMATION_STATE);
	}

	@Override
	public void setDeleteAnimationState(int newState) {
		ELog.d("state = " + newState);
		mDeleteAnimationState = newState;
	}

	@Override
	public int getDeleteAnimationState() {
		return mDeleteAnimationState;
	}

	@Override
	public void startDeleteAnimation(final int[] posList) {

		
		ELog.d();
		if (posList == null) {
			ELog.d("posList is null");
			if (isSelectionMode()) {
				setSelectMode(0);
			}
			setDeleteAnimationState(DELETE_NONE_ANIMATION_STATE);
			startUpdateForAnimation();
			return;
		}

		ELog.d("checkedPosList count = " + posList.length);

		if (getDeleteAnimationState() == DELETE_ALL_ANIMATION_STATE) {
			if (mCurrentFragment instanceof ISelectableFragment) {
				mSelectableFragment = (ISelectableFragment) mCurrentFragment;
				mSelectableAdapter = mSelectableFragment.getSelectableAdapter();
			}
		}
		boolean isAnimate = false;
		int firstPosOfView = getFirstVisibileItemPosition();
		int lastPosOfView = getLastVisibileItemPosition();

		if (mSelectableFragment != null) {
			mSelectableFragment.setAnimateMove(true);
		}

		ELog.d("checkedPosList count = " + posList.length);

		// Notified from last to first so each removal leaves the indices still to come unchanged:
		// positions 2 and 5 are notified as 5, then 2.
		for (int i = posList.length - 1; i >= 0; i--) {
			if (mSelectableAdapter instanceof CursorRecyclerViewSelectableAdapter) {
				int position = posList[i];
				ELog.d("notifyItemRemoved " + position);
				if (lastPosOfView >= firstPosOfView && position >= firstPosOfView && position <= lastPosOfView) {
					isAnimate = true;
				}
				((CursorRecyclerViewSelectableAdapter) mSelectableAdapter).notifyItemRemoved(position);
			}
		}
		
		if (mSelectableAdapter instanceof CursorRecyclerViewSelectableAdapter) {
			Cursor cursor = ((CursorRecyclerViewSelectableAdapter) mSelectableAdapter).getCursor();
			cursor.requery();
		}

		// With no visible row removed the item animator has nothing to run, so the fragment's
		// finished callback is called directly; when the first and last visible positions are both
		// 0 and the adapter has a header, the state is switched to delete-all first.
		if (!isAnimate && mCurrentFragment instanceof RecyclerView.ItemAnimator.ItemAnimatorFinishedListener) {
			ELog.d("isAnimate = false");

			if (firstPosOfView == 0 && lastPosOfView == 0) {
				if (mSelectableAdapter != null && mSelectableAdapter.getHeaderViewCount() > 0) {
					setDeleteAnimationState(DELETE_ALL_ANIMATION_STATE);
				}
			}
			((RecyclerView.ItemAnimator.ItemAnimatorFinishedListener) mCurrentFragment).onAnimationsFinished();
		}
	}

	@Override
	public void stopUpdateForAnimation() {
		ELog.d();
		if (mCurrentFragment instanceof IFragmentCursorLoader) {
			if (MusicUtils.getCurrentDisplayId(this) != 4) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
			}
			((IFragmentCursorLoader) mCurrentFragment).stopCursorLoaderLoading();
		}
	}

	@Override
	public void startUpdateForAnimation() {
		ELog.d();
		if (mCurrentFragment instanceof IFragmentCursorLoader) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			((IFragmentCursorLoader) mCurrentFragment).startCursorLoaderLoading();
		}
	}

	@Override
	public void stopScroll() {
		if (mCurrentFragment instanceof Fragment) {
			View rootView = mCurrentFragment.getView();
			if (rootView != null) {
				RecyclerView mRecyclerView = (RecyclerView) rootView.findViewById(R.id.list_recyclerview);
				if (mRecyclerView != null) {
					mRecyclerView.stopScroll();
				}
			}
		}
	}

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

	/**
	 * A font scale change broadcast refreshes the list so rows are laid out at the new size.
	 */
	private BroadcastReceiver mFontScaleChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ELog.d("received = " + intent.getAction());
			updateFragment();
		}
	};
	
	private TopButtonController mTopButtonController;
	
	@Override
	public void showTopButton(int firstVisibileItemPosition, int lastVisibileItemPosition) {
		ELog.d();
		if (mSlidingPlayer.isShowFullPlayer() || mSlidingPlayer.isDragging()) {
			if (mTopButtonController != null && mTopButtonController.isShowing()) {
				mTopButtonController.hideTopButton();
			}
			return;
		}
		if (mTopButtonController != null) {
			if (mTopButtonController.isTopButtonShouldBeShown(firstVisibileItemPosition, lastVisibileItemPosition)) {
				mTopButtonController.showTopButton();
			} else {
				if (mTopButtonController.isShowing()) {
					mTopButtonController.hideTopButton();
				}
			}
		}
	}

	@Override
	public void gotoTop() {
		ELog.d();
		if (mTopButtonController == null) {
			ELog.d("mTopButtonController is null");
			return;
		}

		if (mCurrentFragment instanceof FavoriteBrowserFragment) {
			RecyclerView currentFragmentRecyclerView = ((IFragmentInfo) mCurrentFragment).getRecyclerView();
			if (currentFragmentRecyclerView == null) {
				ELog.d("currentFragmentRecyclerView is null");
				return;
			}
			int firstVisibileItemPosition = ((IFragmentInfo) mCurrentFragment).getFirstVisibileItemPosition();
			if (firstVisibileItemPosition > 30) {
				currentFragmentRecyclerView.scrollToPosition(30);
			}
			currentFragmentRecyclerView.smoothScrollToPosition(0);
		}

	}

	@Override
	public void updateTopButton(boolean needToChangePosition) {
		ELog.d();
		if (mTopButtonController != null) {
			mTopButtonController.updateTopButtonlayout(needToChangePosition);
		}
	}

	public Object getCurrentFragment() {
		return mCurrentFragment;
	}

	@Override
	public void onBackPressed() {
		if (MusicUtils.isFromMusicBrowser()) {
			finish();
		} else {
			gotoLibrary();
		}
	}

	/**
	 * Opens MusicBrowserActivity on its Playlists tab and finishes this activity.
	 */
	private void gotoLibrary() {
		Intent musicBrowserIntent = new Intent();
		musicBrowserIntent.setClass(this, MusicBrowserActivity.class);
		musicBrowserIntent.putExtra("tabTagFromShortcut", "Playlists");
		startActivity(musicBrowserIntent);
		finish();
	}

	private Toolbar mToolbar;

	private LinearLayout mButtonbarLayout;  // Layout for button bar.

	/**
	 * Title text alphas derived from the app bar offset in portrait select mode.
	 */
	private float mAlpha1, mAlpha2;

	/**
	 * Must run after setContentView and before anything else reads mAppBarLayout, mActionBarTitle
	 * or mSelectAllView, which later code uses without null checks.
	 */
	public void setDynamicActionBar() {

		mAppBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mActionBarTitle = (RelativeLayout) findViewById(R.id.appbar_title_layout);
		setActionBar(mToolbar);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(false);
		mSelectAllView = (TitleBarView) findViewById(R.id.customtitlebar);
		
		// Starts collapsed; the offset listener below then runs on every offset change.
		mAppBarLayout.setExpanded(false);

		// Fades the custom title bar texts and keeps the empty view margin in sync with the app bar offset.
		mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
			public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
				if (isSelectionMode()) {
					int orientation = getResources().getConfiguration().orientation;

					if (orientation == Configuration.ORIENTATION_PORTRAIT
							&& appBarLayout.getTotalScrollRange() > 0) {
						// f is 1 fully expanded and 0 collapsed. With range 200 and offset -100, f
						// is 0.5: mAlpha1 is 1, so text1 alpha is 0, and mAlpha2 is 0.2; at offset
						// -200, f is 0, text1 alpha is 1 and text2 is 0.
						float f = (float) verticalOffset / (float) appBarLayout.getTotalScrollRange() + 1f;
						mAlpha1 = f < 0.6f ? f * 2f : 1f;
						mAlpha2 = f < 0.4f ? 0f : (f - 0.4f) * 2f;
						mSelectAllView.setAlphaToText1(1f - mAlpha1);
						mSelectAllView.setAlphaToText2(mAlpha2);
					} else {
						mSelectAllView.setAlphaToText1(1f);
						mSelectAllView.setAlphaToText2(0f);
					}
				}
				if (mCurrentFragment instanceof IEmptyView) {
					// Margin is the app bar extent still expanded; offset -50 with range 200 gives
					// 150.
					int margin = verticalOffset + appBarLayout.getTotalScrollRange();
					((IEmptyView) mCurrentFragment).setEmptyViewMargin(margin);
				}
			}

			public void onTitlePaddingChanged(AppBarLayout appBarLayout, int firstPaddingStart, int secondPaddingStart) {
			}
		});
	}

	/**
	 * These interface methods have no behaviour in this activity.
	 */
	@Override
	public void setContextMenuInfo(View view) {

	}

	@Override
	public void updateContent(Cursor cursor) {

	}

	@Override
	public RecyclerView.ViewHolder getViewHolderAtPosition(int position) {
		return null;
	}

	/**
	 * Always returns false here; getViewHolderAtPosition above likewise always returns null.
	 */
	@Override
	public boolean isResumedActivity() {
		return false;
	}

	@Override
	public void disableElavation() {

	}

	@Override
	public void enableElavation() {

	}


}
