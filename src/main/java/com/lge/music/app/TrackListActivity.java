/*
 * What the track list screens share: CommonDetailActivity (and AlbumDetailActivity through it) and
 * EditablePlaylistActivity. It holds the list, the player panel, the app bar with its select-all
 * title, the selection-mode command bar (add to playlist, play, delete or remove, details), the
 * top button and the playback service binding; the screens fill the list and answer the hooks.
 */
package com.lge.music.app;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toolbar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lge.lgdynamicactionbar.AppBarLayout;
import com.lge.music.R;
import com.lge.music.data.albumart.loader.AlbumartLoader;
import com.lge.music.playback.IMediaPlaybackServiceCallback;
import com.lge.music.playback.MediaPlaybackServiceCallbackStub;
import com.lge.music.ui.adapter.common.selectableadapter.RecyclerViewSelectableAdapter;
import com.lge.music.ui.adapter.entryscreen.IActivityInfo;
import com.lge.music.ui.common.recyclerview.CheckListInfo;
import com.lge.music.ui.quickjump.QuickJumpableRecyclerView;
import com.lge.music.ui.selectmode.ISelectModeAnimationCallback;
import com.lge.music.ui.selectmode.ISelectableActivity;
import com.lge.music.ui.selectmode.ISelectableAdapter;
import com.lge.music.ui.selectmode.SelectModeAnimation;
import com.lge.music.ui.selectmode.TitleBarView;
import com.lge.music.ui.slidingplayer.SlidingPlayer;
import com.lge.music.ui.slidingplayer.SlidingUpPanelLayout;
import com.lge.music.ui.topbutton.TopButtonController;
import com.lge.music.util.ELog;
import com.lge.music.util.MusicServiceHelper;
import com.lge.music.util.MusicUtils;
import com.lge.music.util.PlaylistUtils;

public abstract class TrackListActivity<A extends RecyclerViewSelectableAdapter<RecyclerView.ViewHolder>>
        extends NoStatusbarInLandActivity implements MusicUtils.Defs, ServiceConnection, IActivityInfo,
        MediaPlaybackServiceCallbackStub.OnPlaybackServiceListener, ISelectableActivity, IStopScroll,
        ITopButton {
    /**
     * Passed to the add-to-playlist dialog, so a playlist created there comes back through
     * onActivityResult.
     */
    static final int REQUEST_NEW_PLAYLIST = 4;

    A mAdapter;
    /**
     * The adapter selection mode works on: CommonDetailActivity sets it on entering selection mode
     * and clears it on leaving, EditablePlaylistActivity keeps its adapter here.
     */
    ISelectableAdapter mSelectableAdapter;
    RecyclerView mTrackList;
    LinearLayoutManager mLayoutManager;
    AlbumartLoader mAlbumartLoader;
    SlidingPlayer mSlidingPlayer;
    TopButtonController mTopButtonController;

    MusicServiceHelper.ServiceToken mToken;
    /**
     * The listener is attached only in onServiceConnected, so callbacks reach this activity only
     * after the service binds.
     */
    IMediaPlaybackServiceCallback mIServiceCallback = new MediaPlaybackServiceCallbackStub();
    /**
     * When true, a late service connection is ignored: no callback is registered and
     * onServiceReady is not called.
     */
    boolean mFinish = false;

    AppBarLayout mAppBarLayout;
    private RelativeLayout mActionBarTitle;
    private TitleBarView mSelectAllView;
    private LinearLayout mCommandButtonArea;
    LinearLayout mAddButton;
    private LinearLayout mPlayButton;
    private LinearLayout mDeleteButton;
    private LinearLayout mDetailButton;

    SelectModeAnimation mSelectModeAnimation;
    /**
     * 0 means normal mode, and any other value means selection mode. A long press enters with 6.
     */
    private int mSelectionMode;
    /**
     * 1 while the check-box animation runs and 0 once it ends, as read by
     * isSelectModeAnimationRunning.
     */
    private int mSelectModeAnimationState;
    ProgressDialog mProgressDialog;

    /**
     * Created with the activity, so it runs on the main thread. The select-all box uses it to
     * refresh the count and command buttons 200 ms after a click.
     */
    private Handler mUpdateTitleAndCommandHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            updateTitleAndCommand();
        }
    };

    /**
     * In selection mode a tap toggles the row's check box, otherwise onItemClick plays the row.
     */
    View.OnClickListener mListItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A row that is no longer bound, such as one being removed, gives a negative position,
            // and the tap is dropped.
            int position = mTrackList.getChildAdapterPosition(v);
            if (position < 0) {
                ELog.w("position = " + position);
                return;
            }
            if (isSelectionMode()) {
                CheckBox checkBox = (CheckBox) v.findViewById(R.id.check);
                if (checkBox != null) {
                    // callOnClick after toggle runs the check box's own click handler, so the
                    // adapter records the new state just as if the box itself was tapped.
                    checkBox.toggle();
                    checkBox.callOnClick();
                }
                return;
            }
            onItemClick(position);
        }
    };

    View.OnLongClickListener mListItemLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            int position = mTrackList.getChildAdapterPosition(v);
            if (position < 0) {
                ELog.w("position = " + position);
                return false;
            }
            // The row is checked before entering mode 6, so the title's count includes it.
            // Returning false leaves the long click unconsumed.
            setItemChecked(position);
            setSelectMode(6);
            return false;
        }
    };

    /**
     * Plays the row at this adapter position, tapped outside selection mode.
     */
    abstract void onItemClick(int position);

    /**
     * Checks the row at this adapter position; a long press enters selection mode with it.
     */
    abstract void setItemChecked(int position);

    /**
     * Runs once the check boxes have gone after leaving selection mode.
     */
    void onSelectModeOff() {
        // Runs from the exit animation's end callback in setSelectMode, after the check boxes have
        // gone.
        mAdapter.setSelectModeOff();
    }

    /**
     * Only CommonDetailActivity animates deleted rows out.
     */
    public boolean isDeleteAnimationRunning() {
        return false;
    }

    /**
     * Must run before selection mode is used, because refreshMusicActionBar and setCheckedTitleBar
     * use mActionBarTitle and mSelectAllView.
     */
    void setDynamicActionbar() {
        mAppBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        mActionBarTitle = (RelativeLayout) findViewById(R.id.appbar_title_layout);
        setActionBar(toolbar);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(false);
        mSelectAllView = (TitleBarView) findViewById(R.id.customtitlebar);
        mAppBarLayout.setExpanded(false);
    }

    /**
     * The result belongs in mSelectModeAnimation, which setSelectMode, setCommandBarVisibility and
     * onPlaybackChanged use without a null check.
     */
    SelectModeAnimation newSelectModeAnimation() {
        return new SelectModeAnimation(new ISelectModeAnimationCallback() {
            @Override
            public void setListEnable(boolean enable) {
                // The list stays disabled while check boxes animate in or out.
                mTrackList.setEnabled(enable);
            }

            @Override
            public View findViewByPosition(int position) {
                return mLayoutManager.findViewByPosition(position);
            }

            /**
             * position is a key of the check list; its row layout is returned only while it lies
             * outside the visible range, visible rows are animated through findViewByPosition.
             */
            @Override
            public View findViewByPositionFromCheckListInfos(int index) {
                // No view is given during a delete animation or without an adapter. A failed
                // lookup in the check list also yields null.
                if (isDeleteAnimationRunning() || mAdapter == null) {
                    return null;
                }
                View view;
                try {
                    view = ((CheckListInfo) mAdapter.getCheckListInfos().get(index)).getCheckLayout();
                } catch (Exception e) {
                    ELog.d(e.toString());
                    return null;
                }
                // The check layout lies inside its row; the row is the list's child.
                int pos = mTrackList.getChildAdapterPosition(mTrackList.findContainingItemView(view));
                // For example, with rows 3 to 10 visible, a check layout in row 7 gives null and
                // one in row 15 gives its view.
                if (getFirstVisibileItemPosition() <= pos && pos <= getLastVisibileItemPosition()) {
                    return null;
                }
                return view;
            }

            @Override
            public int getChildCount() {
                return mTrackList.getChildCount();
            }

            @Override
            public int getActionbarCheckboxLayoutSize() {
                // The width the check box takes at the row's start: its start margin plus its
                // size, in pixels.
                return (int) (getResources().getDimension(R.dimen.checkbox_margin_start)
                        + getResources().getDimension(R.dimen.list_item_checkbox_size));
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mAlbumartLoader != null) {
            // Album art loading resumes on start. onStop sets the flag back so pending loads end
            // early while the screen is hidden.
            mAlbumartLoader.setExitTasksEarly(false);
        }
        if (mSlidingPlayer != null) {
            mSlidingPlayer.onActivityStart();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mSlidingPlayer != null) {
            mSlidingPlayer.onActivityPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mAlbumartLoader != null) {
            mAlbumartLoader.setExitTasksEarly(true);
        }
        if (mSlidingPlayer != null) {
            mSlidingPlayer.onActivityStop();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mSlidingPlayer == null) {
            return;
        }
        // In landscape the player panel is set to overlay the list.
        mSlidingPlayer.setOverlayed(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
        mSlidingPlayer.onConfigurationChanged(newConfig);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        if (mFinish) {
            return;
        }
        // The listener is set before the callback is registered, so the first playback event
        // already has a target. A RemoteException is only logged.
        if (MusicServiceHelper.getService() != null) {
            try {
                ((MediaPlaybackServiceCallbackStub) mIServiceCallback).setOnPlaybackServiceListener(this);
                MusicServiceHelper.getService().registerServiceCallback(mIServiceCallback);
            } catch (RemoteException e) {
                ELog.e(e.getMessage());
            }
        }
        // Runs even when there is no service or registration failed. Subclasses extend it, and the
        // base only refreshes the player.
        onServiceReady();
    }

    void onServiceReady() {
        mSlidingPlayer.update();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Losing the playback service closes the screen.
        finish();
    }

    @Override
    public void onPlaybackChanged(int state) {
        mSlidingPlayer.onPlaybackChanged(state);
        // A full list refresh would disturb the check-box animation, so it is deferred. The exit
        // animation's end callback in setSelectMode reads the flag and refreshes then.
        if (isDeleteAnimationRunning() || mAdapter == null) {
            return;
        }
        if (isSelectModeAnimationRunning()) {
            mSelectModeAnimation.setShouldUpdateList(true);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onQueueChanged() {
        mSlidingPlayer.onQueueChanged();
    }

    @Override
    public void onError(int error) {
        // Playback errors reach the player only while this screen is in the foreground.
        if (isResumed()) {
            mSlidingPlayer.onError(error);
        }
    }

    /**
     * 4: a playlist made from the command bar's add dialog gets the selected songs and opens in
     * the playlist editor. 51 is the details screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case REQUEST_NEW_PLAYLIST:
                if (resultCode == RESULT_OK && intent != null && intent.getData() != null) {
                    // The new playlist's id is the URI's last segment, for example "12" from
                    // ".../playlists/12". It must be numeric, or parseLong throws.
                    String playlistId = intent.getData().getLastPathSegment();
                    long[] list = intent.getLongArrayExtra("songList");
                    PlaylistUtils.addingItemsNewPlaylist(this, list, Long.parseLong(playlistId));
                    Intent edit = new Intent(Intent.ACTION_EDIT);
                    edit.setDataAndType(Uri.EMPTY, "vnd.android.cursor.dir/track");
                    edit.setClass(this, EditablePlaylistActivity.class);
                    // The id is passed as a string under both keys.
                    edit.putExtra("playlist", playlistId);
                    edit.putExtra("playlistId", playlistId);
                    startActivity(edit);
                }
                break;
            case 51:
                if (resultCode == RESULT_OK) {
                    MusicUtils.showToast(this, getString(R.string.sp_details_updated_NORMAL));
                }
                break;
            default:
                // Request codes other than 4 and 51 belong to the player panel.
                mSlidingPlayer.onActivityResult(requestCode, resultCode, intent);
                break;
        }
    }

    /**
     * Back leaves selection mode first (not in the queue editor the player opened in selection
     * mode, "fromSlidingPlayer", which closes), then closes an open player.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mSlidingPlayer != null) {
            // Opened from the player in selection mode, Back does not leave the mode here. It
            // falls through and is handled like any other Back.
            if (isSelectionMode() && !getIntent().getBooleanExtra("fromSlidingPlayer", false)) {
                setSelectMode(0);
                return true;
            }
            if (mSlidingPlayer.isShowFullPlayer() || mSlidingPlayer.isDragging()) {
                mSlidingPlayer.onBackPresed();
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    // ---- IActivityInfo ----

    @Override
    public boolean isResumedActivity() {
        return isResumed();
    }

    @Override
    public void setContextMenuInfo(View view) {
        ((QuickJumpableRecyclerView) mTrackList).setContextMenuInfo(view);
    }

    @Override
    public RecyclerView.ViewHolder getViewHolderAtPosition(int position) {
        // position here is the index among attached children, not the adapter position. If adapter
        // row 20 is the first row drawn, it is child 0.
        View child = mTrackList != null ? mTrackList.getChildAt(position) : null;
        return child != null ? mTrackList.getChildViewHolder(child) : null;
    }

    @Override
    public void updateContent(Cursor cursor) {
    }

    @Override
    public int getFirstVisibileItemPosition() {
        // -1 before the layout manager is set, and likewise for the last position.
        return mLayoutManager != null ? mLayoutManager.findFirstVisibleItemPosition() : -1;
    }

    @Override
    public int getLastVisibileItemPosition() {
        return mLayoutManager != null ? mLayoutManager.findLastVisibleItemPosition() : -1;
    }

    // ---- selection mode ----

    @Override
    public void setSelectMode(int selectionMode) {
        ELog.d("mode = " + selectionMode);
        // Stopping a fling keeps row positions fixed while the check boxes animate.
        stopScroll();
        mSelectionMode = selectionMode;
        // On leaving: the command bar is hidden, the normal title is restored and the menu
        // rebuilt, then the check boxes animate out. onSelectModeOff and any deferred list refresh
        // run only when that animation ends.
        if (selectionMode == 0) {
            setCommandBarVisibility(false, true);
            refreshMusicActionBar();
            invalidateOptionsMenu();
            setSelectModeAnimationState(1);
            mSelectModeAnimation.startCheckboxAnimation(this, false, new Runnable() {
                @Override
                public void run() {
                    onSelectModeOff();
                    setSelectModeAnimationState(0);
                    if (mSelectModeAnimation.shouldUpdateList()) {
                        mSelectModeAnimation.setShouldUpdateList(false);
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        } else {
            // Entering always selects on mAdapter, so the command buttons and select-all work on
            // the list's adapter.
            mSelectableAdapter = mAdapter;
            mSelectableAdapter.setSelectModeOn(this);
            setSelectModeAnimationState(1);
            mSelectModeAnimation.startCheckboxAnimation(this, true, new Runnable() {
                @Override
                public void run() {
                    setSelectModeAnimationState(0);
                }
            });
            refreshMusicActionBar();
            invalidateOptionsMenu();
            // The command bar shows once the player panel is hidden (SlidingPlayer calls back).
            if (mSlidingPlayer.getPanelState() != SlidingUpPanelLayout.PanelState.HIDDEN) {
                mSlidingPlayer.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
            } else {
                // The panel is already hidden, so the bar is shown directly and the top button is
                // moved to its layout without the floating button.
                setCommandBarVisibility(true, true);
                updateTopButton(false);
            }
        }
    }

    @Override
    public void refreshMusicActionBar() {
        if (isSelectionMode()) {
            getActionBar().setDisplayHomeAsUpEnabled(false);
            // The title check box flips first, then every row follows its new state. The count and
            // buttons refresh 200 ms later through the handler.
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
            mSelectModeAnimation.startActionbarAnimation(mActionBarTitle,
                    mSelectAllView.getSlidingLayout(), mSelectAllView.getSelectAllCheckBox(), true, null);
            updateTitleAndCommand();
            // The title box starts checked if every row is already checked.
            setCheckedTitleBar(isCheckedAll());
        } else {
            mSelectAllView.setVisibility(View.GONE);
            mActionBarTitle.setVisibility(View.VISIBLE);
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void setCommandBarVisibility(boolean visible, boolean animate) {
        findCommandButtons();
        if (visible) {
            // New listeners are attached each time the bar is shown. Each button then calls its
            // selection-mode hook.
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
                    long[] list = mSelectableAdapter != null ? mSelectableAdapter.getCheckedList() : null;
                    if (list != null && list.length > 0) {
                        // The details button is enabled only with exactly one checked song, so the
                        // first id is that song. Selection mode ends after the details open.
                        showDetails(list[0]);
                        setSelectMode(0);
                    }
                }
            });
            if (animate) {
                mSelectModeAnimation.startBottomCommandBarAnimation(mCommandButtonArea, true, null);
            } else {
                mCommandButtonArea.setVisibility(View.VISIBLE);
            }
        } else {
            // Hiding is always animated, whatever animate says. The player is refreshed once the
            // bar is gone.
            mSelectModeAnimation.startBottomCommandBarAnimation(mCommandButtonArea, false, new Runnable() {
                @Override
                public void run() {
                    mSlidingPlayer.update();
                }
            });
        }
    }

    void showDetails(long audioId) {
        MusicUtils.displayDetailInfo(this, audioId);
    }

    private void findCommandButtons() {
        // The views are looked up once. A null mCommandButtonArea means they have not been found
        // yet.
        if (mCommandButtonArea == null) {
            mCommandButtonArea = (LinearLayout) findViewById(R.id.commandbar_select_mode);
            mAddButton = (LinearLayout) findViewById(R.id.add_to_playlist_btn);
            mPlayButton = (LinearLayout) findViewById(R.id.select_to_play_btn);
            mDeleteButton = (LinearLayout) findViewById(R.id.delete_btn);
            mDetailButton = (LinearLayout) findViewById(R.id.detail_btn);
        }
    }

    /**
     * The details button only fits one checked song; nothing checked disables every button.
     */
    @Override
    public void updateTitleAndCommand() {
        if (mSelectableAdapter == null) {
            return;
        }
        updateTitleAndCommand(mSelectableAdapter.getCheckedCount());
    }

    @Override
    public void updateTitleAndCommand(int count) {
        findCommandButtons();
        mSelectAllView.setSelectedNumber(count);
        // With 0 checked, every button is disabled and details stays visible. With 1 checked, all
        // are enabled. With 3 checked, the details button is hidden and the rest are enabled.
        mAddButton.setEnabled(count > 0);
        mPlayButton.setEnabled(count > 0);
        mDeleteButton.setEnabled(count > 0);
        mDetailButton.setEnabled(count == 1);
        mDetailButton.setVisibility(count > 1 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onAddToPlaylist() {
        if (mSelectableAdapter == null) {
            return;
        }
        PlaylistUtils.showPlaylistDialog(this, mSelectableAdapter.getCheckedAudioIdList(),
                REQUEST_NEW_PLAYLIST);
        // Selection mode ends as soon as the dialog opens. The checked ids were already handed to
        // the dialog.
        setSelectMode(0);
    }

    @Override
    public void onShare() {
        long[] shareArray = mSelectableAdapter != null ? mSelectableAdapter.getCheckedAudioIdList() : null;
        // Without a selectable adapter or any checked song, nothing is shared.
        if (shareArray != null && shareArray.length > 0) {
            MusicUtils.createSharePopup(this, shareArray);
        }
    }

    @Override
    public int getSelectMode() {
        return mSelectionMode;
    }

    @Override
    public boolean isSelectionMode() {
        return mSelectionMode != 0;
    }

    @Override
    public void setCheckedTitleBar(boolean isChecked) {
        mSelectAllView.setChecked(isChecked);
    }

    @Override
    public boolean isSelectModeAnimationRunning() {
        // Only state 1 counts as running.
        return mSelectModeAnimationState == 1;
    }

    @Override
    public void setSelectModeAnimationState(int state) {
        mSelectModeAnimationState = state;
    }

    @Override
    public ProgressDialog getProgressDialog() {
        return mProgressDialog;
    }

    // ---- scroll and top button ----

    @Override
    public void stopScroll() {
        if (mTrackList != null) {
            mTrackList.stopScroll();
        }
    }

    @Override
    public void showTopButton(int firstVisiblePosition, int visibleItemCount) {
        if (mTopButtonController == null) {
            return;
        }
        // The top button stays hidden while the full player is open or being dragged. Otherwise
        // the controller decides from the visible range.
        if (mSlidingPlayer.isShowFullPlayer() || mSlidingPlayer.isDragging()) {
            if (mTopButtonController.isShowing()) {
                mTopButtonController.hideTopButton();
            }
        } else if (mTopButtonController.isTopButtonShouldBeShown(firstVisiblePosition, visibleItemCount)) {
            mTopButtonController.showTopButton();
        } else if (mTopButtonController.isShowing()) {
            mTopButtonController.hideTopButton();
        }
    }

    @Override
    public void gotoTop() {
        // A long jump is cut short: from first visible row 500, the list snaps to row 30 and then
        // smooth-scrolls only the last 30 rows to the top.
        if (mLayoutManager.findFirstVisibleItemPosition() > 30) {
            mTrackList.scrollToPosition(30);
        }
        mTrackList.smoothScrollToPosition(0);
    }

    @Override
    public void updateTopButton(boolean isWithFAB) {
        if (mTopButtonController != null) {
            // setSelectMode passes false when it shows the command bar.
            mTopButtonController.updateTopButtonlayout(isWithFAB);
        }
    }
}
