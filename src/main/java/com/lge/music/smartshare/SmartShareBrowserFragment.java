/*
 * Lists nearby media servers, read from the servers table of the smartshare content provider
 * through CursorLoader 7, and lets the user browse a server, play all of its songs or rescan. Each
 * finished load may go through mergedCursor, which can put a dummy P2P row in front of the server
 * rows. SmartShareListAdapter then binds every row with its name, its song count from the static
 * SONG_COUNT map, a thumbnail and a now-playing indicator. Device and sync events from
 * SmartShareUtils, LeccpManager and P2P broadcasts either restart the loader or post messages to
 * mhandler. mhandler drives the indeterminate progress bar, polls Wi-Fi every second while it
 * spins and refreshes the song counts. Listeners and receivers registered in onCreateView and
 * onActivityCreated are released in onDestroyView, so those steps must stay paired.
 */
package com.lge.music.smartshare;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.lge.music.R;
import com.lge.music.app.HelpListActivity;
import com.lge.music.app.IEmptyView;
import com.lge.music.app.IFragmentCursorLoader;
import com.lge.music.app.OnFragmentStatusListener;
import com.lge.music.app.SettingListActivity;
import com.lge.music.config.MusicConfig;
import com.lge.music.data.MusicAlphabetIndexer;
import com.lge.music.ui.common.pinchApi.ExImageView;
import com.lge.music.ui.common.pinchApi.ExTextView;
import com.lge.music.ui.pinchview.GroupIndexApi;
import com.lge.music.ui.pinchview.PinchableFragment;
import com.lge.music.util.ELog;
import com.lge.music.util.LDBUtils;
import com.lge.music.util.MusicServiceHelper;
import com.lge.music.util.MusicUtils;
import com.lge.music.util.ThemeUtils;
import com.lge.systemservice.core.LGContext;
import com.lge.systemservice.core.LeccpInfo;
import com.lge.systemservice.core.LeccpManager;

import java.util.ArrayList;
import java.util.HashMap;

public class SmartShareBrowserFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        MusicUtils.Defs, PinchableFragment, IFragmentCursorLoader, IEmptyView {

    /**
     * Used as the log tag and also passed to SmartShareUtils.setEmptyViewSmartShare to identify
     * the caller.
     */
    private final static String TAG = SmartShareBrowserFragment.class.getSimpleName();
    /**
     * Menu item id for the rescan entry; onOptionsItemSelected maps it to refreshServer.
     */
    private static final int SEARCH_DEVICE = 700;

    /**
     * Sentinel for "no server resolved". nowplayingServerId falls back to it, and the P2P lookups
     * return it when no server id can be read.
     */
    private static final long UNKNOWN_SMARTSHARE = -1;
    /**
     * mhandler message codes. MSG_CHECK_WIFI reposts itself every second while a network is up;
     * when the network drops it falls through to the same stop path as MSG_PROGRESS_STOP.
     */
    private final int MSG_UPDATE_SONGCOUNT = 0;
    private final int MSG_PROGRESS_START = 1;
    private final int MSG_PROGRESS_STOP = 2;
    private final int MSG_CHECK_WIFI = 3;

    /**
     * Created in onActivityCreated and set to null in onDestroyView. Every asynchronous callback
     * checks it for null before use because events can arrive after the view is gone.
     */
    SimpleCursorAdapter mAdapter;
    /**
     * Mirrors the adapter's current cursor after each load, which may be the MergeCursor with the
     * dummy row. It is null before the first load and after onLoaderReset.
     */
    private Cursor mSmartShareCursor;
    public ListView mSmartShareList;
    /**
     * Holds the Wi-Fi settings popup while it is on screen. The negative button, dismiss and
     * cancel all set it back to null.
     */
    public AlertDialog wifiSettingsDialog = null;
    /**
     * Set to true once the user taps the positive button of the Wi-Fi popup and is sent to the
     * system Wi-Fi settings.
     */
    public boolean isCreateWifiSettingPopup = false;

    /**
     * Server id of the track now playing. bindView compares it with each row's id to decide where
     * the now-playing indicator goes.
     */
    public long nowplayingServerId = -1;

    /**
     * Both guide flags are saved in onSaveInstanceState and restored in onCreateView. When
     * bShowConnectedGuide is true, onResume shows the no-connected dialog again.
     */
    boolean bCloseHelpGuide = false;
    boolean bShowConnectedGuide = false;

    /**
     * Aliases server_id as _id because CursorAdapter needs an _id column. As a result, list item
     * ids are server ids, and onListItemClick passes them straight to goToBrowserActivityById.
     */
    String[] SMARTSHARE_SUMMARY_PROJECTION = {"server_id as _id",
            "_display_name", "network_type"};

    /**
     * Uses the same column names and order as the loader projection so that MergeCursor rows from
     * the MatrixCursor line up with the server rows.
     */
    String[] SMARTSHARE_SUMMARY_PROJECTION_FOR_P2P = {"_id", "_display_name", "network_type"};

    /**
     * Static, so it is shared by every instance. It maps server id to song count, is filled by
     * updateCountSongListForServer, is read under its own lock by getCountSongListForServer, and
     * is cleared in onDestroyView.
     */
    private static final HashMap<Long, Integer> SONG_COUNT = new HashMap<Long, Integer>();
    private View mEmptyView;

    String[] SMARTSHARE_ID = {"server_id"};

    /**
     * Set by the adapter when it binds the now-playing row. onResume restarts it and onStop stops
     * it.
     */
    private AnimationDrawable mNowPlayingAnim = null;
    /**
     * Prevents a second start while the progress bar is already spinning. progressStop also reads
     * it to tell whether a scan was actually running.
     */
    private boolean isSyncProgressNow = false;
    private BroadcastReceiver mP2PListener = null;
    private boolean isInstallP2P = false;
    private boolean mP2PAvailable = false;
    /**
     * Peer uuid taken from P2P broadcasts. While P2P is available and this is null, mergedCursor
     * adds the dummy P2P row. It is cleared whenever no server row backs it up.
     */
    private String uuidValue = null;
    /**
     * Set when the dummy P2P row is tapped, so that the next server resolved for the peer opens
     * automatically in the browser. onStop resets it.
     */
    private boolean mP2PDummyListPressed = false;
    private LeccpManager mLeccpManager = null;
    private SharedPreferences sPref;
    /**
     * Turns LeccpManager discovery status into progress messages. Removing before sending keeps at
     * most one pending start or stop message in the queue.
     */
    private LeccpManager.LeccpListener mLeccpListener = new LeccpManager.LeccpListener() {
        @Override
        public void onStatusChanged(LeccpInfo.Status status) {
            // Only the isDiscovering field is used; every other status change counts as a stop.
            ELog.i("status : " + status);
            if (status.isDiscovering) {
                mhandler.removeMessages(MSG_PROGRESS_START);
                mhandler.sendEmptyMessage(MSG_PROGRESS_START);
            } else {
                mhandler.removeMessages(MSG_PROGRESS_STOP);
                mhandler.sendEmptyMessage(MSG_PROGRESS_STOP);
            }
        }
    };
    /**
     * Id given to the dummy P2P row. onListItemClick and bindView test for it to treat that row
     * differently from real servers.
     */
    private static final long P2P_LIST_ID = -12;
    /**
     * Both fields are captured when the context menu is built. onContextItemSelected later uses
     * mSelectedServerId to query that server's songs.
     */
    private int mSelectedPosition = -1;
    private long mSelectedServerId = -1;
    private CheckBox sCheckBox = null;
    private AlertDialog nearbyDevicesGuideDlg = null;
    private Dialog mNearbyDevicesNoConnectedDlg = null;
    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, so
     * every message below runs on that thread. That is why the UI calls in handleMessage need no
     * extra posting.
     */
    public Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            if (msg.what == MSG_UPDATE_SONGCOUNT) {
                updateCountSongListForServer();
            } else if (msg.what == MSG_PROGRESS_START) {
                ELog.i("MSG_PROGRESS_START");
                startSyncProgress();
            } else if (msg.what == MSG_PROGRESS_STOP || msg.what == MSG_CHECK_WIFI) {
                // Example: the check fires while Wi-Fi is still connected, so it schedules itself
                // again 1000 ms later and the progress keeps spinning. The first check that sees
                // neither Wi-Fi nor Wi-Fi P2P logs the drop and reaches progressStop.
                if (msg.what == MSG_CHECK_WIFI) {

                    if (MusicUtils.isConnectedWifi(getActivity(), false) || MusicUtils.sIsWifiP2pConnected) {
                        mhandler.removeMessages(MSG_CHECK_WIFI);
                        mhandler.sendEmptyMessageDelayed(MSG_CHECK_WIFI, 1000);
                        return;
                    }
                    ELog.i("Wi-Fi disconnected");
                }
                progressStop();
            }
        }
    };

    /**
     * Passed to setEmptyViewSmartShare in onLoadFinished so the empty view's refresh control can
     * start a rescan; it also sends the usage log event.
     */
    public View.OnClickListener mSmartShareRresh = new View.OnClickListener() {
        public void onClick(View arg0) {
            refreshServer();
            LDBUtils.sendLog(getActivity(), "Music_Action_NearbyDevices");
        }
    };

    /**
     * Receives device and sync events from SmartShareUtils. It is registered in
     * initializeSmartShare and removed in terminateSmartShare, so events arrive only while the
     * view exists.
     */
    private SmartShareUtils.ISmartShareProviderIF iSmartShareProviderIF = new SmartShareUtils.ISmartShareProviderIF() {

        @Override
        public void onDeviceAdded(long id) {
            ELog.i("onDeviceAdded id=" + id);

            // Restarting loader 7 queries the servers table again, and onLoadFinished then shows
            // the new device.
            getLoaderManager().restartLoader(7, null, SmartShareBrowserFragment.this);

            // When a server now resolves for the known P2P peer, the fragment jumps to it only if
            // the user already tapped the dummy row. The return skips the dialog dismissal below
            // in this case.
            if (mP2PAvailable && uuidValue != null) {
                long serverId = checkingServerIdForP2P(getActivity());
                if (serverId != UNKNOWN_SMARTSHARE) {
                    ELog.d("P2P : " + uuidValue + " , serverId : " + serverId);
                    if (mP2PDummyListPressed) {
                        goToBrowserActivityById(serverId);
                    }
                    return;
                }
            }

            // A device showing up makes the "no connected devices" dialog out of date, so it is
            // closed.
            if (isShownSmartShareNoConnectedGuide()) {
                nearbyDevicesNoConnectedDlgDismiss();
            }
        }

        @Override
        public void onDeviceRemoved(long id) {
            ELog.i("onDeviceRemoved id=" + id);

            // When no server row backs the stored uuid anymore, it is dropped so that mergedCursor
            // can show the dummy P2P row again on the reload below.
            if (!existCheckingUUIDForP2P(getActivity())) {
                uuidValue = null;
            }

            getLoaderManager().restartLoader(7, null, SmartShareBrowserFragment.this);
        }

        @Override
        public void onSyncStart(long id) {
            ELog.i("onSyncStart" + id);
        }

        @Override
        public void onSyncUpdate(long id, long[] items, long[] albums, long[] artists) {
            // Only the server id is logged; the item, album and artist arrays are not used here.
            ELog.i("onSyncUpdate" + id + ", ");
            // Sync updates are coalesced. Each one resets a 500 ms timer, so a burst of updates
            // leads to a single count refresh 500 ms after the last one.
            mhandler.removeMessages(MSG_UPDATE_SONGCOUNT);
            mhandler.sendEmptyMessageDelayed(MSG_UPDATE_SONGCOUNT, 500);
        }

        @Override
        public void onSyncEnd(long id) {
            ELog.i("onSyncEnd" + id);
            mhandler.removeMessages(MSG_UPDATE_SONGCOUNT);
            mhandler.sendEmptyMessageDelayed(MSG_UPDATE_SONGCOUNT, 500);
        }

        @Override
        public void onUrgentCollecting(long id, boolean result, String whom) {
            ELog.i("onUrgentCollecting serverid: " + id + " ,result: " + result);
        }

        @Override
        public void onThumbnailUpdated(SmartShareUtils.ThumbnailItem item) {
            // mAdapter is always built as a SmartShareListAdapter in onActivityCreated, so the
            // cast holds whenever the field is not null.
            if (mAdapter != null) {
                ((SmartShareListAdapter) mAdapter).updateThumbnail(item);
            }
        }


    };
    /**
     * Registered in onCreateView only when a LeccpManager exists. It stops the progress bar when
     * the discovery-complete broadcast arrives.
     */
    private BroadcastReceiver mDiscoverCompleteReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                ELog.e("intent is null.");
                return;
            }

            ELog.d(intent.toString());

            // mhandler is a public field, so it is checked before any message is posted to it.
            if (mhandler == null) {
                return;
            }

            final String action = intent.getAction();

            if ("com.lge.leccp.intent.action.DISCOVER_SERVICE_COMPLETE".equals(action)) {
                mhandler.removeMessages(MSG_PROGRESS_STOP);
                mhandler.sendEmptyMessage(MSG_PROGRESS_STOP);
            }
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ELog.i();

        // Restores the guide flags after recreation. A fresh start resets both, so no dialog
        // reappears.
        if (savedInstanceState != null) {
            bCloseHelpGuide = savedInstanceState.getBoolean("closeHelpGuide", false);
            bShowConnectedGuide = savedInstanceState.getBoolean("showNoConnectedHelpGuide", false);
        } else {
            bCloseHelpGuide = false;
            bShowConnectedGuide = false;
        }

        // LeccpManager is set up only on devices that report this system feature. Without it
        // mLeccpManager stays null, refreshServer skips the discovery call, and onDestroyView
        // skips the teardown.
        if (getActivity().getPackageManager().hasSystemFeature("com.lge.software.leccp")) {

            mLeccpManager = (LeccpManager) new LGContext(getActivity().getApplicationContext())
                    .getLGSystemService("leccp");

            if (mLeccpManager != null) {
                mLeccpManager.register(mLeccpListener);
                // Starts active discovery right away. The same service value 12 is later passed to
                // discoverService in refreshServer.
                mLeccpManager.startActiveWifiDiscovery(new int[]{12});
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("com.lge.leccp.intent.action.DISCOVER_SERVICE_COMPLETE");
                // This registration is undone with unregisterReceiverSafe in onDestroyView.
                getActivity().registerReceiver(mDiscoverCompleteReceiver, intentFilter);
            }
        } else {
            ELog.i("Initailize, LeccpManager unSupported");
        }

        View view = inflater.inflate(R.layout.media_picker_fragment_smartshare, container, false);
        // Kept so that setEmptyViewMargin can adjust the empty view's bottom margin later.
        mEmptyView = view.findViewById(R.id.emptyView);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

        // Enables the long-press menu built in onCreateContextMenu.
        registerForContextMenu(getListView());
        // mSmartShareCursor is still null on a first creation; the real cursor arrives through
        // swapCursor in onLoadFinished. The from and to arrays are empty because bindView does all
        // of the binding itself.
        mAdapter = new SmartShareListAdapter(getActivity(), this, R.layout.listview_track_list_item, mSmartShareCursor, new String[] {}, new int[] {});

        setListAdapter(mAdapter);

        mSmartShareList = getListView();

        if (mSmartShareList != null) {
            // The guard keeps a single footer if this runs again on the same ListView. The footer
            // is added as not selectable, so taps on it never reach onListItemClick.
            if (mSmartShareList.getFooterViewsCount() == 0) {
                View footer = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_footer, mSmartShareList, false);
                mSmartShareList.addFooterView(footer, null, false);
            }

            mSmartShareList.setDivider(null);
            // Subtracts the footer from the row count given to accessibility services. For
            // example, 4 server rows plus 1 footer report 5 rows, which is announced as 4.
            mSmartShareList.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfo info) {
                    super.onInitializeAccessibilityNodeInfo(view, info);

                    AccessibilityNodeInfo.CollectionInfo collectionInfo = info.getCollectionInfo();
                    AccessibilityNodeInfo.CollectionInfo newCollectionInfo =
                            AccessibilityNodeInfo.CollectionInfo.obtain(collectionInfo.getRowCount() - mSmartShareList.getFooterViewsCount(),
                                    collectionInfo.getColumnCount(), collectionInfo.isHierarchical(), collectionInfo.getSelectionMode());
                    info.setCollectionInfo(newCollectionInfo);
                }
            });
        }

        // initLoader reuses an existing loader 7 if there is one, so a configuration change does
        // not query again. Results arrive in onLoadFinished.
        getLoaderManager().initLoader(7, null, this);

        // Registers with SmartShareUtils before asking for the now-playing server, so no device
        // events are missed during setup.
        initializeSmartShare();
        updateNowplayingServerId();

        Activity activity = getActivity();
        if (activity != null) {
            // Broadcasts the set.priority.media action, carrying this package name and media type
            // 2.
            Intent intent = new Intent("com.lge.smartshare.intent.action.set.priority.media");
            intent.putExtra("com.lge.smartshare.intent.extra.package", activity.getPackageName());
            intent.putExtra("com.lge.smartshare.intent.extra.media.type", 2);
            activity.sendBroadcast(intent);

            // The P2P broadcast listener is registered only when isSupportP2P reports support.
            isInstallP2P = isSupportP2P(getActivity());

            if (isInstallP2P) {
                addP2PListener();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        ELog.i();
        // Saves the guide flags that onCreateView reads back, so the no-connected dialog can be
        // shown again after recreation.
        outState.putBoolean("closeHelpGuide", bCloseHelpGuide);
        outState.putBoolean("showNoConnectedHelpGuide", bShowConnectedGuide);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        ELog.d();
        // On a configuration change the no-connected dialog is rebuilt so its layout and theme
        // follow the new configuration. The nearby-devices guide is only dismissed, which also
        // sets bCloseHelpGuide.
        if (mNearbyDevicesNoConnectedDlg != null && mNearbyDevicesNoConnectedDlg.isShowing()) {
            nearbyDevicesNoConnectedDlgDismiss();
            showNearbyDevicesNoConnectedGuide(getActivity());
        }

        if (nearbyDevicesGuideDlg != null && nearbyDevicesGuideDlg.isShowing()) {
            nearbyDevicesDlgDismiss();
        }
        super.onConfigurationChanged(configuration);
    }

    private void startSyncProgress() {
        // Progress is shown only while this page is visible to the user, for example when it is
        // the current page of a pager.
        if (!getUserVisibleHint()) {
            return;
        }

        ELog.i();
        // isSyncProgressNow becomes true only when an activity is attached, but the Wi-Fi polling
        // is scheduled in either case.
        if (!isSyncProgressNow) {
            Activity activity = getActivity();
            if (activity != null) {
                isSyncProgressNow = true;
                activity.setProgressBarIndeterminateVisibility(true);
            }

            // Check the Wi-Fi state every second while the progress is shown.
            mhandler.removeMessages(MSG_CHECK_WIFI);
            mhandler.sendEmptyMessageDelayed(MSG_CHECK_WIFI, 1 * 1000);
        }

    }

    /**
     * Cancels the Wi-Fi polling first so that a pending check cannot call progressStop again. The
     * finally block resets the flag even when getActivity() is null and the call throws.
     */
    private void stopSyncProgress() {
        mhandler.removeMessages(MSG_CHECK_WIFI);
        try {
            getActivity().setProgressBarIndeterminateVisibility(false);
            isSyncProgressNow = false;
        } catch (Exception e) {
            ELog.e(e.toString());
        } finally {
            isSyncProgressNow = false;
        }
    }

    /**
     * initializeSmartShare and terminateSmartShare must stay symmetric: the receiver and the
     * listener registered here are both removed in terminateSmartShare.
     */
    private void initializeSmartShare() {
        ELog.d("initializeSmartShare");
        SmartShareUtils.registerReceiver(getActivity());
        SmartShareUtils.registerListener(iSmartShareProviderIF);
    }

    @Override
    public void onPause() {
        ELog.i();
        super.onPause();
    }

    @Override
    public void onResume() {
        ELog.i();
        // Unless the app is waiting on a tapped dummy row, the stale uuid is cleared and the P2P
        // service is asked for its status. Its reply arrives as a p2p_status broadcast in
        // mP2PListener.
        if (isInstallP2P && !mP2PDummyListPressed) {
            uuidValue = null;
            Intent intent = new Intent();
            intent.setClassName(
                    "com.lge.p2p",
                    "com.lge.p2pclients.p2pmultimedia.P2pMultimediaService");
            intent.setAction("getP2pStatus");
            getActivity().startService(intent);
        }

        // Shows again the no-connected dialog that was up before recreation, but only when it is
        // not already showing and the page is visible.
        if (bShowConnectedGuide && !isShownSmartShareNoConnectedGuide()) {
            if (getUserVisibleHint()) {
                showNearbyDevicesNoConnectedGuide(getActivity());
            }
        }

        // Stopping before starting makes the animation restart from its first frame, because
        // AnimationDrawable.start does nothing while the animation is already running.
        if (mNowPlayingAnim != null) {
            if (MusicServiceHelper.isPlaying()) {
                mNowPlayingAnim.stop();
                mNowPlayingAnim.start();
            }
        }

        super.onResume();
    }

    /**
     * The receiver object is created only once, but it is registered again on every call with a
     * filter for the four P2P actions below.
     */
    private void addP2PListener() {
        if (mP2PListener == null) {
            mP2PListener = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    final String action = intent.getAction();
                    ELog.d("mP2PListener : " + action);
                    if (action == null) {
                        ELog.w("No action");
                        return;
                    }

                    // Availability and uuid come together in this broadcast. The uuid is kept only
                    // if the servers table has a matching row, and the loader restart then adds or
                    // removes the dummy row through mergedCursor.
                    if (action.equals("com.lge.p2p.multimedia.p2p_status")) {
                        mP2PAvailable = intent.getBooleanExtra(
                                "com.lge.p2p.multimedia.available", false);
                        ELog.d("mP2PAvailable : " + mP2PAvailable);

                        uuidValue = intent.getStringExtra("com.lge.p2p.multimedia.uuid");

                        if (uuidValue != null && !existCheckingUUIDForP2P(getActivity())) {
                            uuidValue = null;
                        }
                        ELog.d("uuidValue : " + uuidValue);

                        getLoaderManager().restartLoader(7, null, SmartShareBrowserFragment.this);
                    } else if (action
                            .equals("com.lge.p2p.CONNECTION_CHANGED.WIFI_DIRECT")) {
                        // Wi-Fi Direct state changes are only logged; they do not touch any
                        // fragment state.
                        String tmp = intent
                                .getStringExtra("com.lge.p2p.wifi_direct.state");

                        ELog.d("WiFi state=" + tmp);

                        if (tmp != null) {
                            if (tmp.equalsIgnoreCase("connected")) {
                                ELog.d("P2P RESULT --> WiFi direct [STATE_CONNECTED]");
                            } else if (tmp.equalsIgnoreCase("connecting")) {
                                ELog.d("P2P RESULT --> WiFi direct [STATE_CONNECTTING]");
                            } else if (tmp.equalsIgnoreCase("failure")) {
                                ELog.d("P2P RESULT --> WiFi direct [STATE_FAILURE]");
                            } else if (tmp.equalsIgnoreCase("none")) {
                                ELog.d("P2P RESULT --> WiFi direct [STATE_NONE]");
                            } else {
                                ELog.d("P2P RESULT --> WiFi direct [Invalid]");
                            }
                        }
                    } else if (action.equals("com.lge.p2p.multimedia.dms_state")) {
                        // Server state changes are only logged. Values 1 to 4 get names in the
                        // log, and any other value is logged as a number.
                        int state = intent.getIntExtra("com.lge.p2p.multimedia.state", 0);

                        switch (state) {
                            case 1:
                                ELog.d("P2P RESULT --> M-DMS [STATE_STARTING]");
                                break;

                            case 2:
                                ELog.d("P2P RESULT --> M-DMS [STATE_STARTED]");
                                break;

                            case 3:
                                ELog.d("P2P RESULT --> M-DMS [STATE_STOPPING]");
                                break;

                            case 4:
                                ELog.d("P2P RESULT --> M-DMS [STATE_STOPPED]");
                                break;

                            default:
                                ELog.d("P2P RESULT --> M-DMS [" + state + "]");
                                break;
                        }
                    } else if (action.equals("com.lge.p2p.multimedia.dms_uuid")) {
                        // Unlike p2p_status, this path stores the uuid without restarting the
                        // loader. It opens the browser only when a server id resolves and the
                        // dummy row was tapped.
                        String uuid = intent.getStringExtra("com.lge.p2p.multimedia.uuid");

                        ELog.d("P2P RESULT --> peer uuid=" + uuid);
                        uuidValue = uuid;

                        if (uuidValue != null) {
                            long serverId = checkingServerIdForP2P(context);

                            if (serverId != UNKNOWN_SMARTSHARE) {
                                ELog.d("P2P : " + uuidValue + " , serverId : " + serverId);
                                if (mP2PDummyListPressed) {
                                    goToBrowserActivityById(serverId);
                                }
                            }
                        }
                    } else {
                        ELog.d("No define action");
                    }
                }
            };
        }

        // The receiver matches on these same four action strings, so any change must be made in
        // both places.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lge.p2p.multimedia.p2p_status");
        filter.addAction("com.lge.p2p.CONNECTION_CHANGED.WIFI_DIRECT");
        filter.addAction("com.lge.p2p.multimedia.dms_state");
        filter.addAction("com.lge.p2p.multimedia.dms_uuid");
        getActivity().registerReceiver(mP2PListener, filter);

    }

    @Override
    public void onStop() {
        ELog.i();
        super.onStop();

        // Stops the indicator animation and clears the dummy-row flag, so a device added later
        // does not navigate on its own.
        if (mNowPlayingAnim != null) {
            mNowPlayingAnim.stop();
        }
        mP2PDummyListPressed = false;

    }

    @Override
    public void onDestroyView() {
        ELog.i();
        // swapCursor, unlike changeCursor, does not close the old cursor; the loader manages it.
        // Setting mAdapter to null makes the callbacks that can still fire skip the adapter.
        if (mAdapter != null) {
            mAdapter.swapCursor(null);
            mAdapter = null;
        }
        if (mDiscoverCompleteReceiver != null) {
            MusicUtils.unregisterReceiverSafe(getActivity(), mDiscoverCompleteReceiver);
        }
        // Removes the activity's progress bar and cancels the Wi-Fi polling before the view goes
        // away.
        stopSyncProgress();

        if (isShownSmartShareGuide()) {
            nearbyDevicesDlgDismiss();
        }

        if (isShownSmartShareNoConnectedGuide()) {
            nearbyDevicesNoConnectedDlgDismiss();
        }

        terminateSmartShare();
        // Drops the cached device thumbnails; bindView fetches them again on the next creation.
        SmartShareUtils.clearDeviceCacheBitmap();

        if (mP2PListener != null) {
            MusicUtils.unregisterReceiverSafe(getActivity(), mP2PListener);
            mP2PListener = null;
        }
        // SONG_COUNT is static, so this clear also empties the counts seen by any other instance.
        if (SONG_COUNT != null) {
            SONG_COUNT.clear();
        }

        if (mhandler != null) {
            // Dropping every pending message keeps count refreshes and progress changes from
            // running after the view is destroyed.
            mhandler.removeCallbacksAndMessages(null);
        }

        // Stops the discovery started in onCreateView and unregisters the status listener, in that
        // order.
        if (mLeccpListener != null && mLeccpManager != null) {
            mLeccpManager.stopActiveWifiDiscovery();
            mLeccpManager.unregister(mLeccpListener);
        }
        super.onDestroyView();
    }

    private void terminateSmartShare() {
        SmartShareUtils.unregisterListener(iSmartShareProviderIF);
        SmartShareUtils.unregisterReceiver(getActivity());
    }

    /**
     * Without Wi-Fi or Wi-Fi P2P, no scan is started. Guest mode gets a toast, and everyone else
     * gets the Wi-Fi settings popup.
     */
    public void refreshServer() {
        if (!MusicUtils.isConnectedWifi(getActivity(), false) && !MusicUtils.sIsWifiP2pConnected) {
            if (MusicUtils.isGuestMode(getActivity())) {
                MusicUtils.showToast(getActivity(), getString(R.string.guest_mode_toast_string));
            } else {
                createWifiSettingPopup();
            }

            return;
        }

        // A connected device without LeccpManager support does nothing here.
        if (mLeccpManager != null) {
            ELog.i("device scaning restart");
            // The progress starts before the discovery request, so the status callback or the
            // completion broadcast that ends the scan always finds it running.
            startSyncProgress();
            mLeccpManager.discoverService(12);
        }
    }

    /**
     * Shown only while an activity is attached. The positive button opens the system Wi-Fi
     * settings and logs, instead of crashing, if no activity handles that intent.
     */
    private void createWifiSettingPopup() {
        Activity activity = getActivity();
        if (activity != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(R.string.sp_search_nearby_dev_msg_NORMAL);
            builder.setPositiveButton(R.string.sp_home_cloud_connect,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ELog.d();
                            try {
                                getActivity().startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                            } catch (ActivityNotFoundException e) {
                                ELog.e("Exception Message ::" + e.getMessage());
                            }
                            isCreateWifiSettingPopup = true;
                            dialog.dismiss();
                        }
                    });

            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    wifiSettingsDialog = null;
                }
            });

            // show() returns the created dialog. The dismiss and cancel listeners are attached
            // right after, so every way of closing it clears wifiSettingsDialog.
            wifiSettingsDialog = builder.show();
            wifiSettingsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    wifiSettingsDialog = null;
                }
            });

            wifiSettingsDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    wifiSettingsDialog = null;
                }
            });

        }
    }

    /**
     * Shared end point of a scan, reached from the completion broadcast, the discovery status and
     * the Wi-Fi polling. Example: a scan was running, the page is visible and the list is empty,
     * so the no-connected dialog is shown and its flag is saved. If no scan was running and rows
     * exist, the dialog is closed and the counts are refreshed.
     */
    public void progressStop() {
        ELog.LogI(TAG, "progressStop", "stop progress");
        // Read before stopSyncProgress because that call always resets the flag.
        boolean isStartOfStopProgress = isSyncProgressNow;
        stopSyncProgress();
        if (isStartOfStopProgress) {
            // When hidden, or when the dialog is already up, only the counts are refreshed, so no
            // second dialog is stacked.
            if (!getUserVisibleHint() || isShownSmartShareNoConnectedGuide()) {
                updateCountSongListForServer();
                return;
            }

            if (mSmartShareCursor == null ||
                    (mSmartShareCursor != null && mSmartShareCursor.getCount() == 0)) {
                // The no-connected dialog is not shown over the nearby-devices guide.
                if (!isShownSmartShareGuide()) {
                    showNearbyDevicesNoConnectedGuide(getActivity());
                    bShowConnectedGuide = true;
                }
            } else {
                updateCountSongListForServer();
            }
        } else {
            if (mSmartShareCursor != null && mSmartShareCursor.getCount() > 0) {
                nearbyDevicesNoConnectedDlgDismiss();
                updateCountSongListForServer();
            }
        }

    }

    /**
     * Finds the server of the current track by querying the smartshare audio table for that track
     * id. Exactly one row stores its server_id. Any other result or an exception gives
     * UNKNOWN_SMARTSHARE. Without an activity it returns UNKNOWN_SMARTSHARE right away, and a null
     * resolver leaves the field as it was.
     */
    public void updateNowplayingServerId() {
        Activity activity = getActivity();
        if (activity == null) {
            nowplayingServerId = UNKNOWN_SMARTSHARE;
            return;
        }

        ContentResolver resolver = activity.getContentResolver();
        if (resolver != null) {
            long currAudioId = MusicServiceHelper.getCurrentAudioId();

            Uri contentUri = SmartShareMediaStore.Audio.Media.getContentUri("smartshare");
            // The track id is put into the selection text directly, without selection arguments.
            String mWhereClause = "_id=" + currAudioId;
            String[] columns = {"server_id"};
            Cursor cursor = null;
            try {
                cursor = resolver.query(contentUri, columns, mWhereClause, null, null);

                if (cursor != null && (cursor == null || cursor.getCount() == 1)) {
                    cursor.moveToFirst();
                    nowplayingServerId = cursor.getLong(0);
                    ELog.LogD(TAG, "updateNowplayingServerId", "currAudioId = "
                            + currAudioId + ", nowplayingServerId = " + nowplayingServerId);
                    return;
                }
            } catch (Exception e) {
                // Falls back to the unknown server id below.
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            nowplayingServerId = UNKNOWN_SMARTSHARE;
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        ELog.i("onListItemClick: ");
        // Tapping the dummy row asks the P2P service to start its media server on the peer.
        // Navigation happens later, in onDeviceAdded or the dms_uuid broadcast, once a server id
        // resolves while mP2PDummyListPressed is set.
        if (id == P2P_LIST_ID) {
            Intent intent = new Intent();
            intent.setClassName(
                    "com.lge.p2p",
                    "com.lge.p2pclients.p2pmultimedia.P2pMultimediaService");
            intent.setAction("startDmsOnPeer");
            getActivity().startService(intent);

            mP2PDummyListPressed = true;
        } else {
            // For real rows, id is the server_id aliased as _id in the loader projection.
            goToBrowserActivityById(id);
        }

    }

    /**
     * Returns UNKNOWN_SMARTSHARE when no uuid is stored. Otherwise it reads the server_id column
     * from the first row of the servers table. On an empty result the read throws, the exception
     * is logged, and UNKNOWN_SMARTSHARE is returned.
     */
    private long checkingServerIdForP2P(Context context) {
        long serverId = UNKNOWN_SMARTSHARE;
        if (uuidValue == null) {
            return serverId;
        }

        Uri contentUri = SmartShareMediaStore.Servers.Media.getContentUri("smartshare");

        Cursor cursor = null;
        try {

            cursor = MusicUtils.query(context, contentUri, SMARTSHARE_ID, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();

                serverId = cursor.getLong(0);
                ELog.i("P2P Server ID : " + serverId);
            }
        } catch (Exception e) {
            ELog.w(e.toString());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return serverId;
    }

    /**
     * Returns false when no uuid is stored. Otherwise it returns true when the first column of the
     * first servers row is not null. Read failures, such as an empty table, are logged and give
     * false.
     */
    private boolean existCheckingUUIDForP2P(Context context) {
        boolean bExist = false;
        if (uuidValue == null) {
            return bExist;
        }

        Uri contentUri = SmartShareMediaStore.Servers.Media.getContentUri("smartshare");

        Cursor cursor = null;
        try {

            cursor = MusicUtils.query(context, contentUri, null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();

                if (cursor.getString(0) != null) {
                    bExist = true;
                }
                ELog.i("P2P uuid ID : " + bExist);
            }
        } catch (Exception e) {
            ELog.w(e.toString());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return bExist;
    }

    /**
     * Opens SmartShareBrowserActivity as a track picker for the given server id.
     * FLAG_ACTIVITY_CLEAR_TOP brings back an existing instance in the task instead of stacking
     * another one.
     */
    private void goToBrowserActivityById(long serverid) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(Uri.EMPTY, "vnd.android.cursor.dir/track");
        intent.setClass(getActivity(), SmartShareBrowserActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("serverid", serverid);
        startActivity(intent);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfoIn) {
        // Item 162, "play selection", is the only entry; onContextItemSelected handles it.
        menu.add(0, 162, 0, R.string.play_selection);

        final AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo) menuInfoIn;
        mSelectedPosition = adapterInfo.position;
        // Moves the shared cursor to the long-pressed row. The list has no header views, so the
        // adapter position matches the cursor position.
        mSmartShareCursor.moveToPosition(mSelectedPosition);
        try {
            int idIdx = mSmartShareCursor.getColumnIndexOrThrow("_id");
            mSelectedServerId = mSmartShareCursor.getLong(idIdx);
        } catch (IllegalArgumentException ex) {
            mSelectedServerId = adapterInfo.id;
        }
        menu.setHeaderTitle(mSmartShareCursor.getString(mSmartShareCursor.getColumnIndexOrThrow("_display_name")));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 162:
                Cursor cursor = null;
                try {
                    String groupIndexQuery;
                    // The group index is computed from title_key when MusicConfig.COUNTRY is CN,
                    // and from index_key otherwise. Songs are then sorted by group_index and
                    // title_key.
                    if ("CN".equals(MusicConfig.COUNTRY)) {
                        groupIndexQuery = GroupIndexApi.getGroupIndexQuery(getActivity(), "title_key");
                    } else {
                        groupIndexQuery = GroupIndexApi.getGroupIndexQuery(getActivity(), "index_key");
                    }
                    cursor = MusicUtils.query(getActivity(),
                            SmartShareMediaStore.Audio.Media.getContentUri("smartshare"),
                            new String[]{"_id", groupIndexQuery}, "server_id=" + mSelectedServerId, null, "group_index, title_key");

                    if (null != cursor) {
                        long[] list = MusicUtils.getSongListForCursor(cursor);
                        // Plays the whole list from index 0 with play type 901, the value bindView
                        // checks in MusicUtils.mPlayType before it shows the indicator.
                        MusicServiceHelper.playAll(getActivity(), list, 0, 901);
                    }
                } catch (Exception e) {
                    ELog.e(e.toString());
                } finally {
                    if (null != cursor) {
                        cursor.close();
                    }
                }
                return true;
        }
        return super.onContextItemSelected(item);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Menu callbacks can arrive while the fragment is detached. In that case the superclass
        // handles them, so getActivity() is never used without an activity.
        if (!isAdded()) {
            ELog.w("Fragment is not added to its activity.");
            super.onCreateOptionsMenu(menu, inflater);
            return;
        }

        // Clearing first means that only this fragment's items appear, whatever was added to the
        // menu before.
        menu.clear();

        // For carrier value 5000, item 67 is added only when that client is installed and its
        // package is in the default or enabled state; a disabled package hides it.
        if (MusicConfig.CARRIER == 5000) {
            if (MusicUtils.isInstallVerizonClient(getActivity())) {
                int state = getActivity().getPackageManager().getApplicationEnabledSetting("com.vcast.mediamanager");
                if (PackageManager.COMPONENT_ENABLED_STATE_DEFAULT == state
                        || PackageManager.COMPONENT_ENABLED_STATE_ENABLED == state) {
                    menu.add(1, 67, Menu.NONE,
                            MusicUtils.getVerizonClientName(getActivity()));
                }
            }
        }

        // Tablets show the rescan action as a tinted sync icon that is always visible; phones list
        // it as a plain text item.
        if (MusicConfig.TABLET_UI) {
            final int menuIconColor =
                    ThemeUtils.getMenuIconColor(getActivity());
            Drawable syncIcon = getActivity().getDrawable(R.drawable.ic_t_sync);
            syncIcon.setColorFilter(menuIconColor, PorterDuff.Mode.SRC_ATOP);
            menu.add(Menu.NONE, SEARCH_DEVICE, Menu.NONE, R.string.sp_search_near_devices_NORMAL)
                .setIcon(syncIcon).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else {
            menu.add(Menu.NONE, SEARCH_DEVICE, Menu.NONE, R.string.sp_search_near_devices_NORMAL);
        }

        // Settings (16) and Help (62) go into group 1; Help appears only when isHelpMenuVisible
        // allows it.
        menu.add(1, 16, Menu.NONE,
                R.string.sp_Settings_NORMAL);

        if (MusicUtils.isHelpMenuVisible(getActivity())) {
            menu.add(1, 62, Menu.NONE, R.string.sp_help);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ELog.i();

        // Same detached guard as onCreateOptionsMenu. Without it, the getActivity() calls in the
        // cases below could receive null.
        if (!isAdded()) {
            ELog.w("Fragment is not added to its activity.");
            return super.onOptionsItemSelected(item);
        }

        Intent intent;
        switch (item.getItemId()) {
            case SEARCH_DEVICE: {
                LDBUtils.sendLog(getActivity(), "Music_OverflowMenu",
                        "SearchNearbyDevices");
                refreshServer();
                return true;
            }
            case 16:
                LDBUtils.sendLog(getActivity(), "Music_OverflowMenu",
                        "Settings");
                intent = new Intent();
                intent.setClass(getActivity(), SettingListActivity.class);
                startActivity(intent);
                return true;

            case 62:
                LDBUtils.sendLog(getActivity(), "Music_OverflowMenu",
                        "Help");
                intent = new Intent();
                intent.setClass(getActivity(), HelpListActivity.class);
                startActivity(intent);
                return true;
            case 67:
                LDBUtils.sendLog(getActivity(), "Music_OverflowMenu", "VZWCloud");
                MusicUtils.startVerizonClient(getActivity());
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    private boolean isWifiConnected() {
        ConnectivityManager cm = null;
        NetworkInfo ni = null;
        boolean state = false;

        try {
            cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            ni = cm.getActiveNetworkInfo();

            if (ni == null) {
                return state;
            }

            // 13: Wi-Fi P2P network type
            if ((ni.getType() == ConnectivityManager.TYPE_WIFI)
                    || (ni.getType() == 13)) {
                state = true;
            } else {
                state = false;
            }

        } catch (Exception e) {
            ELog.e(e.toString());
        }

        return state;
    }

    /**
     * Only logs when detached; the menu content comes entirely from onCreateOptionsMenu.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu){
        if (!isAdded()) {
            ELog.w("Fragment is not added to its activity.");
        }
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Serves only loader 7, so loaderId and bundle are ignored. Servers are sorted by display name
     * in ascending order.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle bundle) {
        ELog.d();
        Uri smartshareUri = SmartShareMediaStore.Servers.Media.getContentUri("smartshare");
        String sort = "_display_name asc";

        CursorLoader cursorLoader = new CursorLoader(getActivity(),
                smartshareUri, SMARTSHARE_SUMMARY_PROJECTION, null, null, sort);
        return cursorLoader;
    }

    /**
     * Wraps the loaded cursor so that a dummy P2P row comes first while P2P is available and no
     * peer uuid is known. Example: 3 server rows give a 4-row MergeCursor, with the dummy row at
     * position 0. A null cursor gives null.
     */
    private Cursor mergedCursor(Cursor cursor) {
        ELog.d();
        if (cursor == null) {
            return null;
        }

        // Passes through a cursor that is already merged, so the dummy row is never added twice.
        if (cursor instanceof MergeCursor) {
            ELog.d("Already wrapped");
            return cursor;
        }


        ELog.d("mP2PAvailable : " + mP2PAvailable + ", uuidValue : " + uuidValue);
        if (mP2PAvailable && uuidValue == null) {
            MatrixCursor matrixCursor = new MatrixCursor(
                    SMARTSHARE_SUMMARY_PROJECTION_FOR_P2P);

            // Values follow the projection order: _id -12, the localized P2P label, and
            // network_type -1. Because the type is not 1, bindView appends no Wi-Fi Direct suffix
            // to this row.
            ArrayList newRow = new ArrayList(3);
            newRow.add(P2P_LIST_ID);
            newRow.add(getResources().getString(R.string.sp_p2p_list));
            newRow.add(-1L);
            matrixCursor.addRow(newRow);

            return new MergeCursor(new Cursor[]{matrixCursor, cursor});
        } else {
            return cursor;
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        ELog.d();
        // A load can finish after the fragment is detached; in that case it is ignored and the
        // adapter keeps its previous cursor.
        if (!isAdded()) {
            ELog.w("Fragment is not added to its activity.");
            return;
        }

        if (mAdapter != null) {
            // The adapter's swapCursor refreshes the column indices before binding.
            // mSmartShareCursor is then taken from the adapter so it holds the merged cursor,
            // dummy row included.
            mAdapter.swapCursor(mergedCursor(data));
            mSmartShareCursor = mAdapter.getCursor();
        }

        boolean bEmpty = true;
        if (mSmartShareCursor != null) {
            ELog.i("SmartShare Item Count:" + mSmartShareCursor.getCount());
            // A non-empty list refreshes the song counts; an empty list announces "no connected
            // devices" to accessibility services. The empty view gets the refresh listener in both
            // cases.
            bEmpty = mSmartShareCursor.getCount() > 0 ? false : true;
            if (!bEmpty) {
                updateCountSongListForServer();
            } else {
                MusicUtils.sendAccessbilityEventForEmpty(getActivity(), getString(R.string.no_connected_devices));
            }
            SmartShareUtils.setEmptyViewSmartShare(getActivity(), getView(), TAG, bEmpty, mSmartShareRresh);
        } else {
            SmartShareUtils.setEmptyViewSmartShare(getActivity(), getView(), TAG, true, null);
            MusicUtils.sendAccessbilityEventForEmpty(getActivity(), getString(R.string.no_connected_devices));
            // With no cursor at all, any context menu left open from an earlier row is closed,
            // because its row no longer exists.
            getActivity().closeContextMenu();
        }

        // Menus are rebuilt after every load.
        getActivity().invalidateOptionsMenu();

        // The host activity must implement OnFragmentStatusListener; otherwise this cast throws
        // ClassCastException.
        OnFragmentStatusListener fragmentStatusListener = ((OnFragmentStatusListener) getActivity());
        fragmentStatusListener.onDataLoadFinished();
    }


    /**
     * Fills SONG_COUNT with one count per server and then redraws the rows. On a null or empty
     * result it returns before touching the cache or the adapter, so the previous counts stay.
     */
    public void updateCountSongListForServer() {

        Uri uri = SmartShareMediaStore.Audio.Media.getContentUri("smartshare");
        // When the selection is placed inside a pair of parentheses, as SQLite query builders do,
        // the unbalanced text below becomes WHERE (server_id>0) GROUP BY (server_id). That gives
        // one row per server, holding its song count.
        String[] cols = new String[]{"server_id",
                "count(*) AS numsongs"};
        StringBuilder where = new StringBuilder();
        where.append("server_id>0) GROUP BY (server_id");

        Cursor cursor = null;
        Activity activity = getActivity();
        if (activity != null) {
            ContentResolver resolver = activity.getContentResolver();

            try {
                cursor = resolver.query(uri, cols, where.toString(), null, null);
                if (cursor != null && cursor.getCount() != 0) {
                    cursor.moveToFirst();
                    // The cache is cleared only after a non-empty result. Example: rows (3, 42)
                    // and (5, 7) give {3=42, 5=7}, and any other server then reads 0.
                    SONG_COUNT.clear();
                    do {

                        long id = cursor.getLong(0);
                        int count = cursor.getInt(1);
                        synchronized (SONG_COUNT) {
                            SONG_COUNT.put(id, count);
                        }

                    } while (cursor.moveToNext());
                } else {
                    return;
                }
            } catch (Exception ee) {
                ee.printStackTrace();
            } finally {
                if (null != cursor && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        // Rebinding the rows makes bindView read the new counts through getCountSongListForServer.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Servers missing from the cache report 0 songs, for example before the first count query
     * finishes.
     */
    public int getCountSongListForServer(long serverId) {
        synchronized (SONG_COUNT) {
            Integer count = SONG_COUNT.get(serverId);
            return count != null ? count : 0;
        }
    }

    /**
     * Closes the cursor last delivered and clears the reference, so later code sees that no data
     * is loaded.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        ELog.i();
        if (mSmartShareCursor != null) {
            mSmartShareCursor.close();
            mSmartShareCursor = null;
        }
    }

    /**
     * Binds server rows using cached column indices, the fragment's now-playing state and song
     * counts, and per-server thumbnails from SmartShareUtils.
     */
    static class SmartShareListAdapter extends SimpleCursorAdapter {
        /**
         * Column indices are refreshed on every swapCursor through getColumnIndices. bindView
         * relies on them matching the current cursor.
         */
        int mTitleIdx;
        int mNetworkTypeIdx;
        int mIdIdx;
        private Activity mActivity = null;
        private SmartShareBrowserFragment mFragment = null;
        private BitmapDrawable mDefaultDrawable = null;
        /**
         * Defaults that stay in place when the resource parsing in init fails.
         */
        private float mSizeView = 70.0f;
        private float mFontNormal = 20.0f;
        private float mFontSmall = 15.0f;
        /**
         * sQPair holds the same label as the dummy P2P row, which lets bindView recognize that row
         * by name when it decides on the Wi-Fi Direct suffix.
         */
        private String sQPair = null;
        private String sWiFiDirect = null;
        private MusicAlphabetIndexer mIndexer;
        private final Resources mResources;

        /**
         * Hands the default device bitmap to SmartShareUtils and reads the column indices when a
         * cursor is already present, then parses the size resources in init.
         */
        SmartShareListAdapter(Activity activity,
                              SmartShareBrowserFragment parent, int layout, Cursor cursor,
                              String[] from, int[] to) {
            super(activity, layout, cursor, from, to, 0);
            mActivity = activity;
            mFragment = parent;
            mResources = parent.getResources();

            sQPair = mContext.getResources().getString(R.string.sp_p2p_list);
            sWiFiDirect = mContext.getResources().getString(R.string.sp_wifi_direct_list);
            if (mResources != null) {
                mDefaultDrawable = (BitmapDrawable) mResources
                        .getDrawable(R.drawable.ic_dialog_myphone);
                if (mDefaultDrawable!= null) {
                    SmartShareUtils.setDefaultDrawable(mDefaultDrawable.getBitmap());
                }

                getColumnIndices(cursor);
            }
            init();

        }

        /**
         * Updates a row in place only when the server's bitmap is cached and that server's row
         * view can be found; otherwise nothing changes.
         */
        private void updateThumbnail(SmartShareUtils.ThumbnailItem item) {
            if (item != null && SmartShareUtils.isServerCacheBitmap(item.contentId)) {
                ImageView view = getUpdateImageView(item.contentId);
                BitmapDrawable bmpDrawable = (BitmapDrawable) SmartShareUtils.getServerBitmap(null, null, item.contentId, -1);
                if (bmpDrawable != null && view != null) {
                    view.setImageBitmap(bmpDrawable.getBitmap());
                }
            }
        }

        /**
         * Returns the icon of the list child whose ViewHolder server_id matches. It returns null
         * when the fragment or list is missing, a child is missing, or no row matches.
         */
        public ImageView getUpdateImageView(long updateServerId) {
            int index = 0;
            if (mFragment == null) {
                return null;
            }

            if (mFragment.mSmartShareList == null) {
                return null;
            }

            if (mFragment.mSmartShareList.getFirstVisiblePosition() > -1) {
                index = mFragment.mSmartShareList.getFirstVisiblePosition();
                for (int i = 0; i < mFragment.mSmartShareList.getChildCount(); i++) {
                    View childView = mFragment.mSmartShareList.getChildAt(i);
                    if (childView == null) {
                        return null;

                    }
                    ViewHolder vh = (ViewHolder) childView.getTag();
                    if (vh != null) {
                        if (vh.server_id == updateServerId) {
                            return vh.icon;
                        }
                    }
                }
            }
            return null;
        }

        /**
         * Parses the dimension resources by cutting the "dip" or "sp" suffix from their string
         * form. Example: "70.0dip" gives 70.0, which dipToPx converts to pixels. Any parse failure
         * keeps the defaults.
         */
        public void init() {

            try {
                mSizeView = dipToPx(
                        mContext,
                        Float.parseFloat(mContext.getResources()
                                .getString(R.dimen.list_height)
                                .split("dip")[0]));

                mFontNormal = Float.parseFloat(mContext.getResources()
                        .getString(34341161)
                        .split("sp")[0]);
                mFontSmall = Float.parseFloat(mContext.getResources().getString(
                        34341155).split(
                        "sp")[0]);
            } catch (Exception e) {
                e.getStackTrace();
            }
        }

        /**
         * Converts dp to pixels with the display density; for example, 70 dp at a density of 3.0
         * gives 210 px.
         */
        public float dipToPx(Context context, float dipValue) {
            Resources r = context.getResources();
            return TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, dipValue, r.getDisplayMetrics());
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ViewHolder vh = (ViewHolder) view.getTag();
            String name = cursor.getString(mTitleIdx);
            int networkType = cursor.getInt(mNetworkTypeIdx);
            // 1: Wi-Fi Direct network type
            if (networkType == 1) {
                // Rows of network type 1 get the Wi-Fi Direct suffix. The only exception is a row
                // named like the dummy P2P row while P2P is available with a known uuid. Example:
                // "TV" of type 1 becomes "TV" plus sWiFiDirect.
                if (sQPair == null || (sQPair != null && !sQPair.equals(name))) {
                    name += sWiFiDirect;
                } else if (!mFragment.mP2PAvailable || mFragment.uuidValue == null) {
                    name += sWiFiDirect;
                }
            }

            vh.line1.setText(name);

            long id = cursor.getLong(mIdIdx);
            vh.server_id = id;

            // The dummy P2P row has no songs and no thumbnail, so its second line is hidden.
            if (P2P_LIST_ID == id) {
                vh.line2.setVisibility(View.GONE);
            } else {
                String albumNameStr = MusicUtils.getQuantityStringForSongs(context,
                        mFragment.getCountSongListForServer(id));
                vh.line2.setText(albumNameStr);
                vh.line2.setVisibility(View.VISIBLE);

                // Uses the cached server thumbnail when there is one, and the default phone
                // drawable otherwise.
                BitmapDrawable bitmap = (BitmapDrawable) SmartShareUtils.getServerBitmap(mActivity.getApplicationContext(), "com.lge.smartshare.intent.extra.type.server", id, -1);
                if (bitmap != null) {
                    vh.icon.setImageBitmap(bitmap.getBitmap());
                } else {
                    vh.icon.setImageDrawable(mDefaultDrawable);
                }
            }


            ViewGroup.LayoutParams layoutParam = vh.play_indicator.getLayoutParams();
            layoutParam.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParam.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            // Column 0 is _id in both projections, so this is the same server id as in
            // vh.server_id.
            long currServerId = cursor.getLong(0);

            // The indicator appears only on the row of the now-playing server, and only while the
            // play type is 901, the value set by "play selection".
            if (mFragment.nowplayingServerId == currServerId && MusicUtils.mPlayType == 901) {
                ELog.LogI(TAG, "bindView", "currServerid : " + mFragment.nowplayingServerId);
                vh.play_indicator.setVisibility(View.VISIBLE);
                vh.play_indicator.setImageResource(R.drawable.now_playing);
                // Kept on the fragment so that onResume and onStop can restart or stop the
                // animation.
                mFragment.mNowPlayingAnim = (AnimationDrawable) vh.play_indicator.getDrawable();

                if (MusicServiceHelper.isPlaying()) {
                    mFragment.mNowPlayingAnim.stop();
                    mFragment.mNowPlayingAnim.start();
                } else {
                    mFragment.mNowPlayingAnim.stop();
                }

                vh.line1.setTextColor(mContext.getColor(R.color.app_color_accent));
                vh.line2.setTextColor(mContext.getColor(R.color.app_color_accent_70));
            } else {
                // Rows are recycled, so the indicator and the text colors are reset explicitly for
                // rows that are not playing.
                vh.play_indicator.setBackground(null);
                vh.play_indicator.setVisibility(View.GONE);
                vh.line1.setTextColor(ThemeUtils.getColorTextColorPrimaryFromTheme(mContext));
                vh.line2.setTextColor(ThemeUtils.getColorTextColorSecondaryFromTheme(mContext));
            }

            // The four foreground drawables tell a lone row, a first row, a last row and a middle
            // row apart. The divider is hidden only below the last row.
            if (cursor.isFirst()) {
                if (cursor.isLast()) {
                    vh.list_layout.setForeground(mContext.getDrawable(R.drawable.list_ripple_lightblue_top_bottom));
                    vh.divider.setVisibility(View.GONE);
                } else {
                    vh.list_layout.setForeground(mContext.getDrawable(R.drawable.list_ripple_lightblue_top));
                    vh.divider.setVisibility(View.VISIBLE);
                }
            } else {
                if (cursor.isLast()) {
                    vh.list_layout.setForeground(mContext.getDrawable(R.drawable.list_ripple_lightblue_bottom));
                    vh.divider.setVisibility(View.GONE);
                } else {
                    vh.list_layout.setForeground(mContext.getDrawable(R.drawable.list_ripple_lightblue_middle));
                    vh.divider.setVisibility(View.VISIBLE);
                }
            }

            resizeFonts(view);
        }

        /**
         * A null cursor leaves the old indices and the indexer as they were. Otherwise missing
         * columns throw, and the alphabet indexer is pointed at the title column.
         */
        private void getColumnIndices(Cursor cursor) {
            ELog.i("getColumnIndices");
            if (cursor != null) {
                mIdIdx = cursor.getColumnIndexOrThrow("_id");
                mTitleIdx = cursor.getColumnIndexOrThrow("_display_name");
                mNetworkTypeIdx = cursor.getColumnIndexOrThrow("network_type");
                ELog.i("mTitleIdx :: " + mTitleIdx + ",  mIdIdx :: " + mIdIdx);
                if (mIndexer != null) {
                    mIndexer.setCursor(cursor);
                } else {
                    mIndexer = new MusicAlphabetIndexer(cursor,
                            mTitleIdx, mResources.getString(R.string.sp_Fast_Scroll_Alphabet_ALL_NORMAL_I30));
                }
            }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Adds a ViewHolder to each new row, since bindView and resizeFonts read all views
            // through the tag.
            View v = super.newView(context, cursor, parent);

            ViewHolder vh = new ViewHolder();

            vh.icon = (ExImageView) v.findViewById(R.id.icon);
            vh.line1 = (ExTextView) v.findViewById(R.id.line1);
            vh.line2 = (ExTextView) v.findViewById(R.id.line2);
            vh.play_indicator = (ImageView) v.findViewById(R.id.play_indicator);
            vh.duration = (TextView) v.findViewById(R.id.duration);
            // Server rows have no duration, so that text is set to size zero.
            vh.duration.setTextSize(0);
            vh.list_layout = (RelativeLayout) v.findViewById(R.id.list_item_layout);
            vh.divider = (ImageView) v.findViewById(R.id.list_divider);

            v.setTag(vh);

            return v;
        }

        @Override
        public Cursor swapCursor(Cursor cursor) {
            getColumnIndices(cursor);
            return super.swapCursor(cursor);
        }

        /**
         * Returns 0 when there is no cursor. For any non-null cursor, getColumnIndices has already
         * created mIndexer.
         */
        public int getPositionForSection(int section) {
            Cursor cursor = getCursor();
            if (cursor == null) {
                return 0;
            }
            return mIndexer.getPositionForSection(section);
        }

        public int getSectionForPosition(int arg0) {
            return 0;
        }

        public Object[] getSections() {
            if (mIndexer != null) {
                return mIndexer.getSections();
            } else {
                return null;
            }
        }

        /**
         * Scales both font sizes by the app font scale. Example: a normal size of 20 with a scale
         * of 1.2 gives line1 24 dp.
         */
        public void resizeFonts(View v) {
            ViewHolder vh = (ViewHolder) v.getTag();
            float decreaseTextSize = MusicUtils.getFontScale();
            float tmpSize = mFontNormal * decreaseTextSize;
            float smallFont = mFontSmall * decreaseTextSize;
            vh.line1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tmpSize, false);
            vh.line2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, smallFont, false);
        }

        /**
         * Cached row views plus the bound server id, which getUpdateImageView matches against.
         */
        static class ViewHolder {
            ExImageView icon;
            ExTextView line1;
            ExTextView line2;
            ImageView play_indicator;
            TextView duration;
            long server_id;
            ImageView divider;
            RelativeLayout list_layout;

        }
    }

    /**
     * Uses the system help setting when it is supported (1 means show), and the
     * "SmartShare_pull_guide" preference otherwise. This path also sets sPref, which the OK button
     * in showNearbyDevicesGuide then writes to, so this method must run first.
     */
    public boolean isShowSmartShareGuide(Context mContext) {
        boolean bShowGuide = false;
        if (MusicUtils.isSupportSmartshareHelpSetting(mContext, 981)) {
            bShowGuide = Settings.System.getInt(mContext.getContentResolver(),
                    "help_settings_nearby_device_tips", 1) == 1 ? true : false;
        } else {
            sPref = mContext.getSharedPreferences("musicSharedPreferences", 0);
            bShowGuide = !sPref.getBoolean("SmartShare_pull_guide", false);
        }
        ELog.i("bShowGuide :: " + bShowGuide);

        return bShowGuide;
    }

    /**
     * Unlike isShownSmartShareNoConnectedGuide, this also requires the dialog to be on screen.
     */
    private boolean isShownSmartShareGuide() {
        return nearbyDevicesGuideDlg != null && nearbyDevicesGuideDlg.isShowing();
    }

    /**
     * Chooses the guide layout by carrier value 6000 and by orientation. Every other carrier also
     * gets the numbered steps, and carrier 5000 in English gets its own texts.
     */
    public void showNearbyDevicesGuide(final Context mContext) {
        LayoutInflater factory = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = null;

        if (MusicConfig.CARRIER == 6000) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                dialogView = factory.inflate(R.layout.nearby_devices_popup_guide_att_land, null);
            } else {
                dialogView = factory.inflate(R.layout.nearby_devices_popup_guide_att, null);
            }
        } else {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                dialogView = factory.inflate(R.layout.nearby_devices_popup_guide_land, null);
            } else {
                dialogView = factory.inflate(R.layout.nearby_devices_popup_guide, null);
            }

            TextView dot_one = (TextView) dialogView.findViewById(R.id.dot_one);
            TextView dot_two = (TextView) dialogView.findViewById(R.id.dot_two);

            // In right-to-left languages, each number is wrapped in a left-to-right embedding and
            // a pop directional formatting mark so that "." and the digit keep their order.
            if (MusicUtils.isR2LLanguage()) {
                dot_one.setText("\u202A." + String.format("%d", 1) + "\u202C");
                dot_two.setText("\u202A." + String.format("%d", 2) + "\u202C");
            } else {
                dot_one.setText("1. ");
                dot_two.setText("2. ");
            }

            if (MusicConfig.CARRIER == 5000) {
                if (MusicUtils.isEnglishLanguage()) {
                    TextView guideTitle = (TextView) dialogView.findViewById(R.id.guide_title);
                    guideTitle.setText(R.string.smartshare_pull_guide_1_3nd_VZW);

                    TextView guideMessage = (TextView) dialogView.findViewById(R.id.enjoysmartsharemessage);
                    guideMessage.setText(R.string.smartshare_pull_guide_2_3nd_VZW);

                    TextView guideNumberOne = (TextView) dialogView.findViewById(R.id.nearby_device_guide_number_one);
                    guideNumberOne.setText(R.string.smartshare_pull_help_message_1_3nd_VZW);

                    TextView guideNumberTwo = (TextView) dialogView.findViewById(R.id.nearby_device_guide_number_two);
                    guideNumberTwo.setText(R.string.smartshare_pull_help_message_2_3nd_VZW);
                }
            }
        }
        sCheckBox = (CheckBox) dialogView.findViewById(R.id.SmartShareGuideCheck);
        sCheckBox.setText(R.string.sp_do_not_show_this_again_NORMAL);
        sCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sCheckBox.playSoundEffect(SoundEffectConstants.CLICK);
            }
        });
        // The "do not show again" box is visible and pre-checked only for carrier value 5000;
        // elsewhere it is hidden.
        if (MusicConfig.CARRIER == 5000) {
            sCheckBox.setVisibility(View.VISIBLE);
            sCheckBox.setChecked(true);
        } else {
            sCheckBox.setVisibility(View.GONE);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.sp_nearby_device_guide_NORMAL);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Stores "do not show" when the box is visible and checked, or when it is hidden,
                // by writing 0 to the system setting or true to the preference.
                if ((sCheckBox.getVisibility() == View.VISIBLE)
                        && (sCheckBox.isChecked()) || (sCheckBox.getVisibility() == View.GONE)) {
                    if (MusicUtils.isSupportSmartshareHelpSetting(mContext, 981)) {
                        Settings.System.putInt(mContext.getContentResolver(), "help_settings_nearby_device_tips", 0);
                    } else {
                        SharedPreferences.Editor editor = sPref.edit();
                        editor.putBoolean("SmartShare_pull_guide", true);
                        editor.commit();
                    }
                }
                bCloseHelpGuide = true;
                nearbyDevicesDlgDismiss();
            }
        });
        builder.setView(dialogView);
        nearbyDevicesGuideDlg = builder.show();

        // Landscape dialogs are resized only after show(), once their window exists.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setLandscapeDialogSize(nearbyDevicesGuideDlg);
        }
    }

    /**
     * Dismissing counts as closing the guide, so bCloseHelpGuide is set as well.
     */
    public void nearbyDevicesDlgDismiss() {
        if (nearbyDevicesGuideDlg != null) {
            nearbyDevicesGuideDlg.dismiss();
            nearbyDevicesGuideDlg = null;
            bCloseHelpGuide = true;
        }
    }

    /**
     * Builds the no-connected tip as a title-less themed dialog. Its button clears the saved flag
     * so it does not come back after recreation. Showing it also stops the progress.
     */
    public void showNearbyDevicesNoConnectedGuide(final Context context) {
        ContextThemeWrapper wrapper = new ContextThemeWrapper(context,
                            R.style.MusicPlayer_Main_DialogTheme_MinWidth_Initial);

        LayoutInflater factory = (LayoutInflater) wrapper
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = factory.inflate(R.layout.quick_tip_smartshare_error_ballon, null);

        Button okButton = (Button) dialogView.findViewById(R.id.newButton);
        okButton.setText(R.string.delete_confirm_button_text);
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                bShowConnectedGuide = false;
                nearbyDevicesNoConnectedDlgDismiss();
            }
        });

        mNearbyDevicesNoConnectedDlg = new Dialog(wrapper);
        mNearbyDevicesNoConnectedDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);

        mNearbyDevicesNoConnectedDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                nearbyDevicesNoConnectedDlgDismiss();
            }
        });

        mNearbyDevicesNoConnectedDlg.setContentView(dialogView);
        mNearbyDevicesNoConnectedDlg.show();

        stopSyncProgress();
    }

    /**
     * Counts the dialog as shown for as long as the reference exists; the dismiss method clears
     * the reference.
     */
    public boolean isShownSmartShareNoConnectedGuide() {
        return mNearbyDevicesNoConnectedDlg != null;
    }

    /**
     * Clears bShowConnectedGuide as well, so onResume and recreation will not show the dialog
     * again.
     */
    public void nearbyDevicesNoConnectedDlgDismiss() {
        if (mNearbyDevicesNoConnectedDlg != null) {
            mNearbyDevicesNoConnectedDlg.dismiss();
            mNearbyDevicesNoConnectedDlg = null;
            bShowConnectedGuide = false;
        }
    }

    /**
     * Sets the dialog width from the display width: half of it on tablets, four fifths on phones.
     * Example: 1080 px gives 540 on a tablet and 1080 - 216 = 864 on a phone. The background is
     * made transparent.
     */
    private void setLandscapeDialogSize(AlertDialog nearbyDevicesDlg) {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(nearbyDevicesDlg.getWindow().getAttributes());
        Integer mWidth = ((WindowManager) getActivity().getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        if (MusicConfig.TABLET_UI) {
            lp.width = (int) (mWidth - (mWidth / 2));
        } else {
            lp.width = (int) (mWidth - (mWidth / 5));
        }
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        Window window = nearbyDevicesDlg.getWindow();
        window.setAttributes(lp);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public boolean isSupportP2P(Context context) {
        return false;
    }

    /**
     * Reloads the now-playing server and redraws the visible rows so the indicator moves to the
     * right row.
     */
    @Override
    public void invalidateFragment() {
        updateNowplayingServerId();
        getListView().invalidateViews();
    }

    @Override
    public ViewGroup getRootView() {
        return getView() != null ? (RelativeLayout) getView()
                .findViewById(R.id.root_layout) : null;
    }

    @Override
    public void requestFocus() {
        ELog.d();
    }

    /**
     * Pauses loader 7 only while the fragment is resumed; any failure is logged instead of thrown.
     */
    @Override
    public void stopCursorLoaderLoading() {
        ELog.d();
        try {
            Loader<Cursor> loader = getLoaderManager().getLoader(7);
            ELog.d("isReSumed() = " + isResumed());
            if (loader != null && isResumed()) {
                ((CursorLoader) loader).stopLoading();
            }
        } catch (Exception e) {
            ELog.w(e.toString());
        }
    }

    /**
     * Resumes loader 7 under the same resumed condition as stopCursorLoaderLoading.
     */
    @Override
    public void startCursorLoaderLoading() {
        ELog.d();
        try {
            Loader<Cursor> loader = getLoaderManager().getLoader(7);
            ELog.d("isReSumed() = " + isResumed());
            if (loader != null && isResumed()) {
                ((CursorLoader) loader).startLoading();
            }
        } catch (Exception e) {
            ELog.w(e.toString());
        }
    }

    /**
     * Marks loader 7 as changed so that it reloads. A missing loader throws, and the exception is
     * only logged.
     */
    @Override
    public void restartCursorLoader() {
        ELog.d("isReSumed() = " + isResumed());
        try {
            ((CursorLoader) getLoaderManager().<Cursor>getLoader(7)).onContentChanged();
        } catch (Exception e) {
            ELog.w(e.toString());
        }
    }

    @Override
    public void updateCursorLoaderThrottleTime(long throttleTime) {

    }

    @Override
    public void setEmptyViewMargin(int bottomMargin) {
        // Changes the margin only while the empty view is visible.
        if(mEmptyView != null && mEmptyView.getVisibility() == View.VISIBLE){
            ViewGroup.MarginLayoutParams layoutParams =
                    (ViewGroup.MarginLayoutParams) mEmptyView.getLayoutParams();

            layoutParams.bottomMargin = bottomMargin;
            mEmptyView.setLayoutParams(layoutParams);
        }
    }
}
