/*
 * Owns one instance of each playback-related broadcast receiver and registers or removes them
 * together on a single Context. The constructor builds every receiver up front, so registerAll and
 * unregisterAll act on the same objects. registerAll gives each receiver its own IntentFilter. The
 * cover and folder receivers are registered only when device capability checks pass, and
 * unregisterAll repeats those checks to decide whether to remove them. Every removal goes through
 * MusicUtils.unregisterReceiverSafe, and the media scanner state is reset both when storage
 * listening starts and during teardown.
 */
package com.lge.music.playback.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lge.lgcoverlib.LGCoverLib;
import com.lge.music.config.MusicConfig;
import com.lge.music.playback.IMediaPlaybackServiceController;
import com.lge.music.util.ELog;
import com.lge.music.util.MusicUtils;

public class ReceiverManager {
	/**
	 * Every registerReceiver and unregisterReceiverSafe call in this class goes through this one
	 * Context.
	 */
	private Context mContext;
	private IMediaPlaybackServiceController mIMediaPlaybackServiceController;
	
	private IntentReceiver mIntentReceiver;
	private A2DPReceiver mA2dpReceiver;
	private WifiReceiver mWifiReceiver;
	private WifiP2PReceiver mWifiP2pReceiver;
	private DatasetChangedReceiver mDatasetChangedReceiver;
	private ActionReceiver mActionReceiver;
	private FolderIntentReceiver mFolderIntentReceiver;
	/**
	 * One receiver serves both cover paths, and registerAll's if/else lets at most one of them
	 * register it.
	 */
	private CoverIntentReceiver mCoverEventReceiver;
	private UnMountReceiver mUnMountReceiver;
	private HeadsetReceiver mHeadsetReceiver;
	private SmartShareIntentReceiver mSmartShareIntentReceiver;
	private UserHandleReceiver mUserHandleReceiver;
	private CloudIntentReceiver mCloudIntentReceiver;
	private GuestModeReceiver mGuestModeReceiver;
	private LocaleChangedReceiver mLocaleChangedReceiver;

	/**
	 * Construction only allocates receivers; none of them gets broadcasts until registerAll runs.
	 * WifiP2PReceiver is the only one built without the controller.
	 */
	public ReceiverManager(Context context, IMediaPlaybackServiceController iMediaPlaybackServiceController) {
		mContext = context;
		mIMediaPlaybackServiceController = iMediaPlaybackServiceController;

		mFolderIntentReceiver = new FolderIntentReceiver(mIMediaPlaybackServiceController);
		mUserHandleReceiver = new UserHandleReceiver(mIMediaPlaybackServiceController);
		mCloudIntentReceiver = new CloudIntentReceiver(mIMediaPlaybackServiceController);
		mIntentReceiver = new IntentReceiver(mIMediaPlaybackServiceController);
		mCoverEventReceiver =new CoverIntentReceiver(mIMediaPlaybackServiceController);
		mSmartShareIntentReceiver = new SmartShareIntentReceiver(mIMediaPlaybackServiceController);
		mDatasetChangedReceiver = new DatasetChangedReceiver(mIMediaPlaybackServiceController);
		mWifiP2pReceiver = new WifiP2PReceiver();
		mWifiReceiver = new WifiReceiver(mIMediaPlaybackServiceController);
		mActionReceiver = new ActionReceiver(mIMediaPlaybackServiceController);
		mHeadsetReceiver = new HeadsetReceiver(mIMediaPlaybackServiceController);
		mUnMountReceiver = new UnMountReceiver(mIMediaPlaybackServiceController);
		mGuestModeReceiver = new GuestModeReceiver(mIMediaPlaybackServiceController);
		mA2dpReceiver = new A2DPReceiver(mIMediaPlaybackServiceController);
		mLocaleChangedReceiver = new LocaleChangedReceiver(mIMediaPlaybackServiceController);
	}

	public void registerAll() {
		registerIntentReceiver();
		registerA2dpReceiver();
		registerGuestModeReceiver();
		registerSmartShareRecevier();
		registerUserHandleReceiver();
		registerCloudReceiver();
		registerWifiP2PReceiver();
		registerWifiReceiver();
		registerActionReceiver();
		registerDatasetChangedReceiver();
		registerExternalStorageReceiver();
		registerHeadsetReceiver();
		
		boolean isAKACoverSupported = MusicUtils.isAKACoverSupported(mContext);
		boolean isSupportedCover =LGCoverLib.isSupportedCover(mContext);
		
		// If both checks pass, the receiver uses the default-priority filter; with cover support
		// alone it uses the priority-100 filter. AKA support without cover support registers
		// neither.
		if (isAKACoverSupported && isSupportedCover) {
			ELog.d("This device is supported AKACover & Cover.");
			registerAKAIntentReceiver();
		} else if (isSupportedCover) {
			registerCoverReceiver();
		}
		
		// The folder receiver is added only where isWineSmart returns true, and unregisterAll uses
		// the same check.
		if (MusicUtils.isWineSmart(mContext)) {
			ELog.d("This device is WineSmart.");
			registerFolderIntentReceiver();
		}
		
		registerLocalChangedReceiver();
	}

	/**
	 * Every receiver goes through unregisterReceiverSafe, including those that registerAll's
	 * capability checks may have skipped.
	 */
	public void unregisterAll() {
		ELog.d();
		
		//unregister broadcast receiver
		MusicUtils.unregisterReceiverSafe(mContext, mIntentReceiver);
		MusicUtils.unregisterReceiverSafe(mContext, mA2dpReceiver);
		MusicUtils.unregisterReceiverSafe(mContext, mWifiReceiver);
		MusicUtils.unregisterReceiverSafe(mContext, mWifiP2pReceiver);
		MusicUtils.unregisterReceiverSafe(mContext, mDatasetChangedReceiver);
		MusicUtils.unregisterReceiverSafe(mContext, mActionReceiver);
		MusicUtils.unregisterReceiverSafe(mContext, mHeadsetReceiver);
		MusicUtils.unregisterReceiverSafe(mContext, mCloudIntentReceiver);
		MusicUtils.unregisterReceiverSafe(mContext, mUserHandleReceiver);
		MusicUtils.unregisterReceiverSafe(mContext, mGuestModeReceiver);
		MusicUtils.unregisterReceiverSafe(mContext, mSmartShareIntentReceiver);

		// This scanner reset pairs with the one in registerExternalStorageReceiver and runs just
		// before the storage receiver is removed.
		MusicUtils.resetMediaScannerState();

		MusicUtils.unregisterReceiverSafe(mContext, mUnMountReceiver);

		if (MusicUtils.isWineSmart(mContext)) {
			MusicUtils.unregisterReceiverSafe(mContext, mFolderIntentReceiver);
		}

		// Both branches remove the same receiver; the checks only decide whether the removal is
		// attempted.
		if (MusicUtils.isAKACoverSupported(mContext)) {
			MusicUtils.unregisterReceiverSafe(mContext, mCoverEventReceiver);
		} else if(LGCoverLib.isSupportedCover(mContext)) {
			MusicUtils.unregisterReceiverSafe(mContext, mCoverEventReceiver);
		}
		
		MusicUtils.unregisterReceiverSafe(mContext, mLocaleChangedReceiver);
	}

	private void registerIntentReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		// The bare command action carries its verb in the "command" extra, which IntentReceiver
		// checks alongside the per-verb actions that follow.
		intentFilter.addAction("com.android.music.musicservicecommand");
		intentFilter.addAction("com.android.music.musicservicecommand.togglepause");
		intentFilter.addAction("com.android.music.musicservicecommand.pause");
		intentFilter.addAction("com.android.music.musicservicecommand.next");
		intentFilter.addAction("com.android.music.musicservicecommand.previous");
		// playstatusrequest is also in the A2DP filter, so both receivers get that broadcast.
		intentFilter.addAction("com.android.music.playstatusrequest");

		// Shutdown
		intentFilter.addAction(Intent.ACTION_SHUTDOWN);
		intentFilter.addAction(Intent.ACTION_REBOOT);
		// For any of these three actions IntentReceiver stops the service before it handles
		// anything else.
		intentFilter.addAction("android.intent.action.MASTER_CLEAR");

		intentFilter.addAction("com.lge.music.musicservicecommand.toggleplay");
		intentFilter.addAction("com.lge.music.refreshdetails");
		intentFilter.addAction("com.lge.music.refreshalbumart");
		intentFilter.addAction("com.android.music.musicservicecommand.go_to_player");

		// audio becoming noisy
		intentFilter.addAction("android.media.AUDIO_BECOMING_NOISY");

		// Boombox show
		intentFilter.addAction("com.lge.music.intent.action.BOOMBOX_SHOW_END");
		intentFilter.addAction("com.lge.music.intent.action.BOOMBOX_SHOW_OFF");

		intentFilter.addAction("com.lge.music.SINGLE_FILE_SYNC_FINISHED");
		mContext.registerReceiver(mIntentReceiver, intentFilter);
	}

	private void registerDatasetChangedReceiver() {
		IntentFilter packageFilter = new IntentFilter();
		packageFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
		mContext.registerReceiver(mDatasetChangedReceiver, packageFilter);
	}

	private void registerA2dpReceiver() {
		// play status request received from system
		IntentFilter avrcpFilter = new IntentFilter();
		// This action is shared with IntentReceiver's filter; the two Bluetooth actions go only to
		// the A2DP receiver.
		avrcpFilter.addAction("com.android.music.playstatusrequest");
		avrcpFilter.addAction("com.lge.bluetooth.action.REPEAT_VALUE_CHANGED");
		avrcpFilter.addAction("com.lge.bluetooth.action.SHUFFLE_VALUE_CHANGED");
		mContext.registerReceiver(mA2dpReceiver, avrcpFilter);
	}

	private void registerGuestModeReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.lge.lockscreen.intent.action.START_KIDSHOME");
		mContext.registerReceiver(mGuestModeReceiver, intentFilter);
	}

	private void registerSmartShareRecevier() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lge.smartshare.intent.action.stop_renderer");
		filter.addAction("com.lge.leccp.intent.action.ACTION_STOP_PLAY");
		mContext.registerReceiver(mSmartShareIntentReceiver, filter);
	}

	private void registerUserHandleReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.USER_SWITCHED");
		intentFilter.addAction("android.intent.action.USER_BACKGROUND");
		intentFilter.addAction("android.intent.action.USER_FOREGROUND");
		mContext.registerReceiver(mUserHandleReceiver, intentFilter);
	}
	
	private void registerCloudReceiver() {
		final IntentFilter cloudFilter = new IntentFilter();
		// The session-id action is added only when CLOUD_TYPE equals 1; the two account actions
		// are always added.
		if (MusicConfig.CLOUD_TYPE == 1) {
			cloudFilter.addAction("lg.uplusbox.intent.action.COMMON_SESSION_ID_CHANGED");
		}
		cloudFilter.addAction("com.lge.cloudhub.action.ACCOUNT_REMOVED");
		cloudFilter.addAction("com.lge.cloudhub.action.ACCOUNT_UPDATED");
		mContext.registerReceiver(mCloudIntentReceiver, cloudFilter);
	}

	private void registerWifiP2PReceiver() {
		IntentFilter filterp2pstate = new IntentFilter();
		filterp2pstate.addAction("android.net.wifi.p2p.CONNECTION_STATE_CHANGE");
		mContext.registerReceiver(mWifiP2pReceiver, filterp2pstate);
	}

	private void registerActionReceiver() {
		IntentFilter actionFilter = new IntentFilter();
		actionFilter.addAction("com.lge.music.toast");
		mContext.registerReceiver(mActionReceiver, actionFilter);
	}

	private void registerFolderIntentReceiver() {
		// The constructor argument becomes the filter's first action, and addAction appends the
		// second.
		IntentFilter filter = new IntentFilter("com.lge.android.intent.action.STOP_MUSIC");
		filter.addAction("com.lge.android.intent.action.BEFORE_KILL_APP_BY_FWK");
		mContext.registerReceiver(mFolderIntentReceiver, filter);
	}

	private void registerAKAIntentReceiver() {
		IntentFilter intentFilterForKeyEvent = new IntentFilter("com.lge.android.intent.action.ACCESSORY_COVER_EVENT");
		mContext.registerReceiver(mCoverEventReceiver, intentFilterForKeyEvent);
	}

	private void registerCoverReceiver() {
		IntentFilter coverFilter = new IntentFilter(); 
		coverFilter.addAction("com.lge.android.intent.action.ACCESSORY_COVER_EVENT"); 
		// Priority matters only for ordered broadcasts, where higher values receive first. The
		// other cover path keeps the IntentFilter default of 0.
		coverFilter.setPriority(100); 
		// A null permission and a null handler make this the same as the two-argument call, with
		// onReceive running on the main thread.
		mContext.registerReceiver(mCoverEventReceiver, coverFilter, null, null);
	}

	/**
	 * Register a WIFI / WIFI P2P Receiver
	 */
	public void registerWifiReceiver(){
		// The p2p connection action is also in WifiP2PReceiver's filter, so both receivers get it.
		// This helper is public, unlike the other register methods.
		IntentFilter wifiFilter = new IntentFilter();
		wifiFilter.addAction("android.net.wifi.STATE_CHANGE");
		wifiFilter.addAction("android.net.wifi.p2p.CONNECTION_STATE_CHANGE");
		wifiFilter.addAction("com.lge.smartshare.intent.action.remove");
		mContext.registerReceiver(mWifiReceiver, wifiFilter, null, null);
	}

	private void registerExternalStorageReceiver() {
		MusicUtils.resetMediaScannerState();

		IntentFilter storageFilter = new IntentFilter();
		storageFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		storageFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		storageFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		storageFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		storageFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		storageFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);

		// Storage broadcasts carry a file URI as data, and a filter with no data scheme matches
		// only intents with no data. Without this line none of the media actions above would reach
		// the receiver.
		storageFilter.addDataScheme("file");
		mContext.registerReceiver(mUnMountReceiver, storageFilter);
	}

	private void registerHeadsetReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
		intentFilter.addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
		intentFilter.addAction("android.bluetooth.a2dp.profile.action.PLAYING_STATE_CHANGED");

		intentFilter.addAction("HDMI_CONNECTED");
		intentFilter.addAction("HDMI_DISCONNECTED");
		intentFilter.addAction("android.intent.action.HDMI_PLUGGED");
		// The category applies to the whole filter, not just the HDMI actions. Intents with no
		// categories still match, because every category an intent has must be in the filter, not
		// the other way round.
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

		intentFilter.addAction("HDMI_CABLE_CONNECTED");
		intentFilter.addAction("HDMI_CABLE_DISCONNECTED");
		mContext.registerReceiver(mHeadsetReceiver, intentFilter);
	}

	private void registerLocalChangedReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		// Registered last in registerAll and removed last in unregisterAll.
		intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
		mContext.registerReceiver(mLocaleChangedReceiver, intentFilter);
	}
}
