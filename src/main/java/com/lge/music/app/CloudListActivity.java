/*
 * Lists the cloud services returned by CloudHubManager, with each row opening
 * MusicFragmentActivity for its cloud code; when the list is null or empty the activity finishes
 * instead. A SlidingPlayer is hosted here and receives the lifecycle, key, configuration and
 * playback-service callbacks. The playback service is bound and a callback stub registered in
 * onCreate, then unregistered and unbound in onDestroy. Touch events go through an
 * ActiveTouchTracker guided by a PinchDecision. When a two-finger pinch is accepted,
 * onSuperDispatchTouchEvent cancels normal handling and feeds a scale detector, and the resulting
 * font scale is saved and applied in onScaleEnd.
 */
package com.lge.music.app;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.view.ActiveTouchTracker;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.PinchDecision;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toolbar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lge.app.permission.RequestPermissionsHelper;
import com.lge.lgdynamicactionbar.AppBarLayout;
import com.lge.music.R;
import com.lge.music.cloudhub.CloudHubManager;
import com.lge.music.config.MusicConfig;
import com.lge.music.data.CloudItemInfo;
import com.lge.music.playback.IMediaPlaybackServiceCallback;
import com.lge.music.playback.MediaPlaybackServiceCallbackStub;
import com.lge.music.ui.adapter.entryscreen.CloudListAdapter;
import com.lge.music.ui.adapter.entryscreen.IActivityInfo;
import com.lge.music.ui.common.recyclerview.EmptyDecoration;
import com.lge.music.ui.common.recyclerview.MusicLinearLayoutManager;
import com.lge.music.ui.pinchview.animation.FontGuideView;
import com.lge.music.ui.pinchview.animation.FontScaleListener;
import com.lge.music.ui.pinchview.animation.IFontGuideView;
import com.lge.music.ui.pinchview.animation.IFontManager;
import com.lge.music.ui.pinchview.animation.IFontScaleDetector;
import com.lge.music.ui.pinchview.animation.ScaleGestureDetector;
import com.lge.music.ui.slidingplayer.SlidingPlayer;
import com.lge.music.ui.slidingplayer.SlidingUpPanelLayout;
import com.lge.music.util.ELog;
import com.lge.music.util.MusicServiceHelper;
import com.lge.music.util.MusicUiProvider;
import com.lge.music.util.MusicUtils;

import java.util.ArrayList;

public class CloudListActivity extends NoStatusbarInLandActivity
        implements ActiveTouchTracker.Listener, IFontManager, ServiceConnection,
        MediaPlaybackServiceCallbackStub.OnPlaybackServiceListener, IStopScroll, IActivityInfo {
    /**
     * Window in milliseconds after the last ACTION_DOWN during which the tracker is told a pinch
     * is allowed whatever PinchDecision says.
     */
    private static final int INTERVAL_TIME_OF_TWO_POINT_FOR_PINCH = 200;
    CloudListAdapter mAdapter;

    LinearLayoutManager mLayoutManager;
    RecyclerView mRecyclerView;
    private IFontScaleDetector mScaleDetector;
    private SlidingPlayer mSlidingPlayer;
    private ActiveTouchTracker mActiveTouchTracker;
    private PinchDecision mPinchDecision;
    /**
     * Latches true once PinchDecision accepts an event and stays true until a pointer lifts while
     * two are down.
     */
    private boolean mIsPinched;
    /**
     * Event time of the most recent ACTION_DOWN, measured against
     * INTERVAL_TIME_OF_TWO_POINT_FOR_PINCH.
     */
    private long mPoint1DownTime;
    /**
     * Set from onViewStatusChanged: an empty view disables pinch scaling.
     */
    private boolean mIsPinchable;

    private MusicServiceHelper.ServiceToken mToken;
    /**
     * The same stub instance is registered in onCreate and again in onServiceConnected, and
     * unregistered in onDestroy; it is cast back to the concrete stub for each of those helper
     * calls.
     */
    private IMediaPlaybackServiceCallback mIServiceCallback = new MediaPlaybackServiceCallbackStub();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ELog.d();

        setContentView(R.layout.activity_cloud_list);

        setDynamicActionBar();
        SlidingPlayer slidingPlayer = new SlidingPlayer(this);
        mSlidingPlayer = slidingPlayer;

        RecyclerView tempView = (RecyclerView) findViewById(R.id.list_recyclerview);
        mRecyclerView = tempView;
        tempView.addItemDecoration(new EmptyDecoration(this));

        CloudListAdapter tempAdapter = new CloudListAdapter(this);
        mAdapter = tempAdapter;
        tempAdapter.setFooter(true);

        mRecyclerView.setAdapter(mAdapter);
        // The footer was enabled just above, so the last argument is always 1 here.
        mLayoutManager = new MusicLinearLayoutManager(this, 0, mAdapter.hasFooter() ? 1 : 0);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mToken = MusicServiceHelper.bindToService(this, this);

        MediaPlaybackServiceCallbackStub stub = (MediaPlaybackServiceCallbackStub) mIServiceCallback;
        // Registered before the bind completes and again in onServiceConnected once the service is
        // up.
        MusicServiceHelper.registerServiceCallback(stub, this);

        // Built here and rebuilt in onResume, so each resume reflects the current set of supported
        // clouds.
        makeCloudItemList();

        initActiveTouchInstances();
    }

    private void initActiveTouchInstances() {
        mPinchDecision = new PinchDecision(getApplicationContext());
        mActiveTouchTracker = new ActiveTouchTracker(getApplicationContext());
        mActiveTouchTracker.setListener(this);
    }

    private void makeCloudItemList() {
        ArrayList<Long> cloudList = CloudHubManager.getSupportCloudList(this, true);
        // With no clouds to show, the empty view is turned on and the activity closes itself.
        if (cloudList == null || cloudList.size() == 0) {
            ELog.d("cloudList is empty");
            MusicUtils.setEmptyView(this, null, true);
            finish();
        } else {
            MusicUtils.setEmptyView(this, null, false);
            ArrayList<CloudItemInfo> cloudItemInfos = new ArrayList<>();

            // Each cloud code becomes one row, and its click listener captures that code for the
            // launch intent.
            for (long cloudCode : cloudList) {
                ELog.d(CloudHubManager.getCloudName(this, cloudCode));

                CloudItemInfo info = new CloudItemInfo();
                info.setName(CloudHubManager.getCloudName(this, cloudCode));
                info.setClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // If the cloud hub package is disabled, a "no application response" toast
                        // is shown and nothing is launched.
                        if (MusicUtils.isPackageDisabled(CloudListActivity.this, "com.lge.cloudhub")) {
                            ELog.w("SmartShare.Cloud is disabled");
                            String noResponseToastMessage = getString(R.string.no_application_response);
                            MusicUtils.showToast(CloudListActivity.this, noResponseToastMessage);
                            return;
                        }

                        Intent i = new Intent();
                        i.setClass(CloudListActivity.this, MusicFragmentActivity.class);
                        i.putExtra("fragmentNum", 4);
                        i.putExtra("cloud_code", cloudCode);
                        CloudListActivity.this.startActivity(i);
                    }
                });
                info.setCloudCode(cloudCode);

                cloudItemInfos.add(info);
            }
            // The new list replaces the adapter data, and notifyDataSetChanged rebinds every row.
            mAdapter.setData(cloudItemInfos);
            mAdapter.notifyDataSetChanged();
        }
    }

    public boolean onContextItemSelected(MenuItem item) {
        // While the full player is showing, context menu choices belong to it rather than to the
        // list.
        boolean isFullPlayer = mSlidingPlayer.isShowFullPlayer();
        ELog.d("isShowFullPlayer = " + isFullPlayer);
        if (isFullPlayer) {
            return mSlidingPlayer.onContextItemSelected(item);
        } else {
            return super.onContextItemSelected(item);
        }
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is consumed only while the full player is showing or being dragged; otherwise it
        // falls through to super. Volume key releases are swallowed while push control is active.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK: {
                if (mSlidingPlayer.isShowFullPlayer() || mSlidingPlayer.isDragging()) {
                    mSlidingPlayer.onBackPresed();
                    return true;
                }
            }
            break;
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                boolean isPushControlActive = MusicServiceHelper.isPushControlActive();
                ELog.d("isPushControlActive = " + isPushControlActive);
                if (isPushControlActive) {
                    return true;
                }
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ELog.d("requestCode : " + requestCode);

        // Only request code 76825 is handled. When the helper reports the contacts write
        // permission as not needing further handling, it returns false and the caller ringtone is
        // set with 802.
        if (requestCode == 76825) {
            if (!RequestPermissionsHelper.handlePermissionRequestResult(
                    this, new String[]{"android.permission.WRITE_CONTACTS"}, true, new MusicUiProvider())) {
                MusicUtils.setCallerRingTone(this, 802);
            }
            return;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ELog.d();
        mSlidingPlayer.onActivityResult(requestCode, resultCode, data);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // In landscape the sliding player is overlaid; in portrait it is not. Its own
        // configuration handling runs after this flag is set.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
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

    protected void onStart() {
        ELog.i();
        super.onStart();
        mSlidingPlayer.onActivityStart();
    }

    protected void onResume() {
        ELog.d();
        super.onResume();

        // update font size
        MusicUtils.setPinchFonts(this);

        // Rebuilding the list and then the font guide and scale detector on each resume keeps both
        // in step with the current data and font size.
        makeCloudItemList();
        onFragmentLoadComplete();

        mSlidingPlayer.onActivityResume();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            ELog.i("action = " + event.getAction());
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    boolean isPushControlActive = MusicServiceHelper.isPushControlActive();
                    ELog.d("isPushControlActive = " + isPushControlActive);
                    // Volume presses go to the sliding player only while push control is active
                    // and the full player is showing. Otherwise they, and any exception that was
                    // logged, fall through to super.
                    if (isPushControlActive && mSlidingPlayer.isShowFullPlayer()) {
                        mSlidingPlayer.sendVolumeKeyEvent(keyCode, event);
                        return true;
                    }
                    break;
            }
        } catch (Exception e) {
            ELog.e(e.toString());
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void onPause() {
        ELog.d();

        // The sliding player pauses before the activity's own pause runs.
        mSlidingPlayer.onActivityPause();
        super.onPause();
    }

    protected void onStop() {
        ELog.i();
        super.onStop();
        mSlidingPlayer.onActivityStop();
    }

    protected void onDestroy() {
        ELog.i();
        MediaPlaybackServiceCallbackStub stub = (MediaPlaybackServiceCallbackStub) mIServiceCallback;
        MusicServiceHelper.unregisterServiceCallback(stub);
        MusicServiceHelper.unbindFromService(mToken);
        super.onDestroy();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        ELog.d();
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * With pinch zoom on, a two-pointer event during an accepted pinch goes to the scale detector
     * when the list is pinchable and the panel is neither expanded nor dragging. Views first
     * receive a cancel copy of it, so they drop any gesture in progress. Every other event takes
     * normal dispatch.
     */
    public boolean onSuperDispatchTouchEvent(MotionEvent ev) {
        if (MusicConfig.PINCH_ZOOM) {
            if (mIsPinched) {
                if (ev.getPointerCount() == 2 && mIsPinchable
                        && mSlidingPlayer.getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED
                        && mSlidingPlayer.getPanelState() != SlidingUpPanelLayout.PanelState.DRAGGING) {
                    MotionEvent cancelEvent = MotionEvent.obtain(ev);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancelEvent);
                    return mScaleDetector.onTouchEvent(ev);
                }
                return super.dispatchTouchEvent(ev);
            }
            return super.dispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();

        if (action == MotionEvent.ACTION_DOWN) {
            mPoint1DownTime = event.getEventTime();
        }

        //For PinchZoom
        if (!mIsPinched) {
            mIsPinched = mPinchDecision.isAvailable(event);
        }

        boolean dispatched;
        // For example, with a down at 1000 ms an event at 1150 ms is within the 200 ms window and
        // passes true, while one at 1250 ms passes the latched mIsPinched.
        if (event.getEventTime() - mPoint1DownTime < INTERVAL_TIME_OF_TWO_POINT_FOR_PINCH) {
            dispatched = mActiveTouchTracker.dispatchTouchEvent(event, true);
        } else {
            dispatched = mActiveTouchTracker.dispatchTouchEvent(event, mIsPinched);
        }

        // Reset PinchZoom flag
        if ((event.getPointerCount() == 2) && (action == MotionEvent.ACTION_POINTER_UP)) {
            mIsPinched = false;
        }

        return dispatched;

    }

    @Override
    public int getFontScale() {
        return MusicUtils.getFontScalePercent();
    }

    @Override
    public void setFontScale(int scale) {
        ELog.i();
        MusicUtils.setFontScalePercent(scale);
    }

    /**
     * Rows are rebound with the new scale, the player is told of the change, and the percent is
     * stored under "LocalListFontScale".
     */
    @Override
    public void onScaleEnd() {
        ELog.i();
        // set font to adapter
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        mSlidingPlayer.onFontScaleChanged();
        MusicUtils.setFloatPref(getApplicationContext(), "LocalListFontScale", MusicUtils.getFontScalePercent());

    }

    @Override
    public ViewGroup getBackgroundView() {
        ELog.d();
        return (RelativeLayout) findViewById(R.id.root_layout);
    }

    /**
     * Removes the first FontGuideView child found, adds a fresh one, and builds a new scale
     * detector wired to it through a FontScaleListener. Because onResume calls this every time,
     * the root keeps a single guide view and mScaleDetector is replaced each resume.
     */
    public void onFragmentLoadComplete() {
        ELog.d();
        ViewGroup rootView = getBackgroundView();
        if (rootView == null) {
            ELog.d("[onFragmentLoadComplete]rootView is null.");
            return;
        }

        for (int i = 0; i < rootView.getChildCount(); i++) {
            View v = rootView.getChildAt(i);
            if (v instanceof FontGuideView) {
                ELog.d("[onFragmentLoadComplete]This fragment has FontGuildView.");
                rootView.removeView(v);
                break;
            }
        }

        FontGuideView view = new FontGuideView(this);
        rootView.addView(view);
        FontScaleListener listener = new FontScaleListener(this, (IFontGuideView) view);
        mScaleDetector = new ScaleGestureDetector(this, listener);
        mScaleDetector.setScaleBound(MusicUtils.getMaxFontScale(), 0.78F);
    }

    @Override
    public void onViewStatusChanged(String fragmentName, boolean isEmpty) {
        ELog.d("fragmentName : " + fragmentName + " / isEmpty : " + isEmpty);
        // An empty view makes the list unpinchable, which blocks the scale path in
        // onSuperDispatchTouchEvent.
        mIsPinchable = !isEmpty;
    }

    public void onServiceConnected(ComponentName name, IBinder service) {
        ELog.d();
        MediaPlaybackServiceCallbackStub stub = (MediaPlaybackServiceCallbackStub) mIServiceCallback;
        // The player is refreshed once the service is available.
        MusicServiceHelper.registerServiceCallback(stub, this);
        mSlidingPlayer.update();
    }

    public void onServiceDisconnected(ComponentName name) {
        ELog.w();
        // Losing the playback service closes the activity.
        finish();
    }

    public void onPlaybackChanged(int state) {
        ELog.i();
        mSlidingPlayer.onPlaybackChanged(state);
    }

    public void onQueueChanged() {
        ELog.i();
        mSlidingPlayer.onQueueChanged();
    }

    @Override
    public void onError(int result) {
        ELog.i();
        // Playback errors are passed to the player only while the activity is resumed.
        if (isResumed()) {
            mSlidingPlayer.onError(result);
        }
    }

    public void stopScroll() {
        if (mRecyclerView != null) {
            mRecyclerView.stopScroll();
        }
    }

    public void updateContent(Cursor data) {
        //Not support that
    }

    @Override
    public void setContextMenuInfo(View v) {

    }

    @Override
    public void enableElavation() {
        //Not support that
    }

    @Override
    public void disableElavation() {
        //Not support that
    }

    /**
     * Must run after setContentView, since it looks up the app bar and toolbar. The toolbar
     * becomes the action bar with an up arrow and no built-in title, and the title is shown by the
     * collapsed AppBarLayout instead.
     */
    public void setDynamicActionBar() {
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        Toolbar tempToolbar = (Toolbar) findViewById(R.id.toolbar);
        setActionBar(tempToolbar);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(false);
        appBarLayout.setAppBarTitle(this.getString(R.string.sp_Cloud_NORMAL));
        appBarLayout.setExpanded(false);
    }

    @Override
    public RecyclerView.ViewHolder getViewHolderAtPosition(int pos) {
        if (mRecyclerView != null) {
            // getChildAt counts attached child views, so pos is an index among the rows currently
            // laid out, not an adapter position.
            View view = mRecyclerView.getChildAt(pos);
            if (view != null) {
                return mRecyclerView.getChildViewHolder(view);
            }
        }
        return null;
    }

    @Override
    public boolean isResumedActivity() {
        return isResumed();
    }

    @Override
    public int getFirstVisibileItemPosition() {
        // Returns -1 when no layout manager has been set yet; the same holds for the last visible
        // position below.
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
}
