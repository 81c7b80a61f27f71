/*
 * Track list of one album: extras "album" (album id as a string), "albumname" and "artistname".
 * An app-indexing launch (content://music-app/albums?album_id=N) takes the id from the URI, and on
 * carrier 2000 an ACTION_VIEW launch with a long "album" extra only plays the album and closes.
 * The list is a CursorLoader result with a dummy header row in front (getMergedCursor) for the
 * album header with its play-all and shuffle buttons, so adapter positions and cursor rows line
 * up. Long-press on a row enters selection mode with add to playlist, play, delete and details;
 * long-press on the album header offers to delete the whole album.
 */
package com.lge.music.app;

import android.app.AlertDialog;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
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
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toolbar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lge.lgdrm.Drm;
import com.lge.lgdynamicactionbar.AppBarLayout;
import com.lge.music.R;
import com.lge.music.appindexing.MusicAppIndexing;
import com.lge.music.config.MusicConfig;
import com.lge.music.playback.IMediaPlaybackServiceCallback;
import com.lge.music.playback.MediaPlaybackServiceCallbackStub;
import com.lge.music.playback.model.TrackInfo;
import com.lge.music.provider.MusicStore;
import com.lge.music.ui.adapter.common.selectableadapter.CursorRecyclerViewSelectableAdapter;
import com.lge.music.ui.adapter.entryscreen.AlbumDetailAdapter;
import com.lge.music.ui.adapter.entryscreen.IActivityInfo;
import com.lge.music.ui.common.recyclerview.CheckListInfo;
import com.lge.music.ui.common.recyclerview.EmptyDecoration;
import com.lge.music.ui.common.recyclerview.MusicLinearLayoutManager;
import com.lge.music.ui.common.recyclerview.RecyclerListAnimator;
import com.lge.music.ui.fastscroll.RecyclerFastScroller;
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
import com.lge.music.util.CursorUtils;
import com.lge.music.util.DrmUtils;
import com.lge.music.util.ELog;
import com.lge.music.util.LDBUtils;
import com.lge.music.util.MusicServiceHelper;
import com.lge.music.util.MusicUtils;
import com.lge.music.util.Permissions;
import com.lge.music.util.PlaylistUtils;
import com.lge.music.util.PreferenceUtils;
import com.lge.music.util.ThemeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AlbumDetailActivity extends NoStatusbarInLandActivity implements MusicUtils.Defs,
        ServiceConnection, IActivityInfo, MediaPlaybackServiceCallbackStub.OnPlaybackServiceListener,
        LoaderManager.LoaderCallbacks<Cursor>, ISelectableActivity, IDeleteAnimation, IStopScroll,
        ITopButton, RecyclerView.ItemAnimator.ItemAnimatorFinishedListener {
    private static final int LOADER_ID = 0;
    /**
     * While the media scanner runs, the list reloads at most once in this many milliseconds.
     */
    private static final int CURSORLOADER_THROTTLE_TIME = 10000;
    private static final int REQUEST_NEW_PLAYLIST = 4;

    /**
     * The columns the adapter binds plus those CursorUtils.makeTrackList needs to queue the list.
     */
    private static final String[] PROJECTION = {
            "_id", "title", "artist", "artist_id", "album", "album_id", "duration", "_data",
            "index_key", "volume_name", "track", "is_favorite", "is_podcast", "bookmark",
            "mime_type"
    };

    private RecyclerView mTrackList;
    private LinearLayoutManager mLayoutManager;
    private AlbumDetailAdapter mAdapter;
    private RecyclerFastScroller mFastScroller;
    private SlidingPlayer mSlidingPlayer;
    private TopButtonController mTopButtonController;

    /**
     * The merged cursor taken back from the adapter: row 0 is the header dummy.
     */
    private Cursor mTrackCursor;

    private String mAlbumId;
    private String mAlbumName;
    private String mArtistName;
    /**
     * Set for the carrier-2000 ACTION_VIEW launch: onServiceConnected plays the album and closes.
     */
    private boolean mPlayAlbumAndFinish = false;

    private MusicServiceHelper.ServiceToken mToken;
    private IMediaPlaybackServiceCallback mIServiceCallback = new MediaPlaybackServiceCallbackStub();
    private boolean mFinish = false;

    private AppBarLayout mAppBarLayout;
    private RelativeLayout mActionBarTitle;
    private TitleBarView mSelectAllView;
    private LinearLayout mCommandButtonArea;
    private LinearLayout mAddButton;
    private LinearLayout mPlayButton;
    private LinearLayout mDeleteButton;
    private LinearLayout mDetailButton;

    private ISelectableAdapter mSelectableAdapter;
    private SelectModeAnimation mSelectModeAnimation;
    private int mSelectionMode;
    private int mSelectModeAnimationState;
    private int mDeleteAnimationState;
    private ProgressDialog mProgressDialog;

    /**
     * Messages 2 and 3 come from the adapter's select-all DRM check and refresh the title and the
     * command bar; 4 means nothing could be selected for sharing. A message object is a toast.
     */
    private Handler mProgressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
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
                case 4:
                    if (!isFinishing()) {
                        setCheckedTitleBar(false);
                        DrmUtils.showNotiDRMPopup(AlbumDetailActivity.this, 14, true);
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
            }
            if (msg.obj != null) {
                MusicUtils.showToast(AlbumDetailActivity.this, msg.obj.toString());
            }
        }
    };

    private Handler mUpdateTitleAndCommandHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            updateTitleAndCommand();
        }
    };

    /**
     * Media removal leaves selection mode before the reload; a finished scan reloads at once.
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
            } else if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
                restartCursorLoader();
            }
        }
    };

    private BroadcastReceiver mLanguageChangedListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.lge.music.languagechanged".equals(intent.getAction())) {
                MusicUtils.dismissAllPopup();
                if (mAdapter != null) {
                    mAdapter.reloadUnknownStrings(AlbumDetailActivity.this);
                    mAdapter.notifyDataSetChanged();
                }
                setTitle();
            }
        }
    };

    /**
     * Position 0 is the header, so the tapped track is at position - 1 in the queued list. In
     * listen mode 10000 the whole list is queued, otherwise only the tapped track.
     */
    private View.OnClickListener mListItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = mTrackList.getChildAdapterPosition(v);
            if (position < 0) {
                ELog.w("position = " + position);
                return;
            }
            if (isSelectionMode()) {
                CheckBox checkBox = (CheckBox) v.findViewById(R.id.check);
                if (checkBox != null) {
                    checkBox.toggle();
                    checkBox.callOnClick();
                }
                return;
            }
            long audioId = mAdapter.getItemId(position);
            ELog.d("position = " + position + ", audioId = " + audioId);
            if (Drm.LGDRM) {
                String audioPath = MusicUtils.getFilePath(getApplicationContext(), audioId);
                if (DrmUtils.isDrmPopoup(AlbumDetailActivity.this, audioPath, audioId)) {
                    return;
                }
            }
            List<TrackInfo> list;
            position--;
            if (PreferenceUtils.loadListenMode(getApplicationContext()) == 10000) {
                list = CursorUtils.makeTrackList(mTrackCursor);
            } else {
                list = new ArrayList<>();
                list.add(CursorUtils.getTrackInfoFromAudioId(getApplicationContext(), audioId));
                position = 0;
            }
            MusicServiceHelper.playTrack(getApplicationContext(), list, position, 900);
        }
    };

    private View.OnLongClickListener mListItemLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            int position = mTrackList.getChildAdapterPosition(v);
            if (position < 0) {
                ELog.w("position = " + position);
                return false;
            }
            mAdapter.setItemChecked(position, true);
            setSelectMode(6);
            return false;
        }
    };

    private View.OnClickListener mButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mTrackCursor == null) {
                return;
            }
            if (v.getId() == R.id.header_play_button) {
                MusicServiceHelper.playTrack(getApplicationContext(),
                        CursorUtils.makeTrackList(mTrackCursor), 0, 900);
                LDBUtils.sendLog(AlbumDetailActivity.this, "Music_List_Button", "PlayAll");
            } else if (v.getId() == R.id.header_shuffle_button) {
                // -1 with shuffle on lets the service pick the first track at random.
                MusicServiceHelper.playAll(AlbumDetailActivity.this, mTrackCursor, -1, 900, true);
                LDBUtils.sendLog(AlbumDetailActivity.this, "Music_List_Button", "ShuffleAll");
            }
        }
    };

    /**
     * Outside selection mode a one-item dialog offers to delete every song of the album.
     */
    private View.OnLongClickListener mHeaderLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (isSelectionMode() || mTrackCursor == null) {
                v.setHapticFeedbackEnabled(false);
                return true;
            }
            v.setHapticFeedbackEnabled(true);
            AlertDialog.Builder builder = new AlertDialog.Builder(AlbumDetailActivity.this);
            builder.setTitle(mAlbumName);
            builder.setItems(new String[] { getString(R.string.delete_item) },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Bundle delBundle = new Bundle();
                            delBundle.putString("description",
                                    getString(R.string.sp_Delete_this_item_NORMAL_PrDdefault));
                            // Row 0 of the merged cursor is the header dummy.
                            long[] all = MusicUtils.getSongListForCursor(mTrackCursor);
                            delBundle.putLongArray("items", Arrays.copyOfRange(all, 1, all.length));
                            delBundle.putBoolean("showtoast", false);
                            Intent delIntent = new Intent();
                            delIntent.putExtras(delBundle);
                            MusicUtils.createDeletePopup(AlbumDetailActivity.this, delIntent,
                                    R.string.delete_item);
                        }
                    });
            builder.show();
            return true;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ELog.d();
        setRequestedOrientation(getResources().getInteger(R.integer.manifest_screen_orientation_config));
        super.onCreate(savedInstanceState);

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
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        Intent intent = getIntent();
        if (savedInstanceState != null) {
            mAlbumId = savedInstanceState.getString("album");
            mAlbumName = savedInstanceState.getString("albumname");
            mArtistName = savedInstanceState.getString("artistname");
        } else {
            Uri uri = intent.getData();
            boolean isStartedByAppIndexing = uri != null
                    && MusicAppIndexing.MUSIC_APP_INDEXING_AUTHORITY.equals(uri.getAuthority());
            if (isStartedByAppIndexing) {
                mAlbumId = uri.getQueryParameter("album_id");
            } else if (MusicConfig.CARRIER == 2000 && Intent.ACTION_VIEW.equals(intent.getAction())) {
                mAlbumId = Long.toString(intent.getLongExtra("album", 0));
                mPlayAlbumAndFinish = true;
            } else {
                mAlbumId = intent.getStringExtra("album");
                mAlbumName = intent.getStringExtra("albumname");
                mArtistName = intent.getStringExtra("artistname");
            }
            if (!isStartedByAppIndexing && !mPlayAlbumAndFinish && mAlbumId != null) {
                MusicAppIndexing.addToAlbumIndex(Long.parseLong(mAlbumId), mAlbumName, mArtistName);
            }
        }
        ELog.d("album = " + mAlbumId);
        if (mAlbumId == null) {
            finish();
            return;
        }

        IntentFilter scanFilter = new IntentFilter();
        scanFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
        scanFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        scanFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        scanFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        scanFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        scanFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        scanFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        scanFilter.addDataScheme("file");
        registerReceiver(mScanListener, scanFilter);
        registerReceiver(mLanguageChangedListener, new IntentFilter("com.lge.music.languagechanged"));

        setContentView(R.layout.activity_detail_album_dynamic);
        setDynamicActionbar();

        mSlidingPlayer = new SlidingPlayer(this);

        mTrackList = (RecyclerView) findViewById(R.id.list);
        mTrackList.setItemAnimator(new RecyclerListAnimator(this));
        mTrackList.addItemDecoration(new EmptyDecoration(this));
        mTrackList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int first = mLayoutManager.findFirstCompletelyVisibleItemPosition();
                if (first == RecyclerView.NO_POSITION && mTrackList.computeVerticalScrollOffset() == 0) {
                    first = 0;
                }
                showTopButton(first, recyclerView.getChildCount());
            }
        });

        mAdapter = new AlbumDetailAdapter(this, null, mButtonClickListener, mHeaderLongClickListener,
                mAlbumId);
        mAdapter.setFooter(true);
        mAdapter.setClickListener(mListItemClickListener);
        mAdapter.setLongClickListener(mListItemLongClickListener);
        mTrackList.setAdapter(mAdapter);

        mLayoutManager = new MusicLinearLayoutManager(this, mAdapter.getHeaderViewCount(),
                mAdapter.hasFooter() ? 1 : 0);
        mTrackList.setLayoutManager(mLayoutManager);
        mFastScroller = (RecyclerFastScroller) findViewById(R.id.recycler_view_fast_scroller);
        mFastScroller.attachRecyclerView(mTrackList);
        mFastScroller.setAppBarLayout(mAppBarLayout);

        mToken = MusicServiceHelper.bindToService(this, this);
        setTitle();
        getLoaderManager().initLoader(LOADER_ID, null, this);

        mProgressDialog = MusicUtils.setProgressPopup(this);
        mTopButtonController = new TopButtonController(this);
        mSelectModeAnimation = new SelectModeAnimation(new ISelectModeAnimationCallback() {
            @Override
            public void setListEnable(boolean enable) {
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
                int pos = mTrackList.getChildAdapterPosition(view);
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
                return (int) (getResources().getDimension(R.dimen.checkbox_margin_start)
                        + getResources().getDimension(R.dimen.list_item_checkbox_size));
            }
        });

        LDBUtils.sendLog(this, "Music_DetailActivity", "AlbumDetail");
    }

    private void setDynamicActionbar() {
        mAppBarLayout = (AppBarLayout) (Object) findViewById(R.id.app_bar);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        mActionBarTitle = (RelativeLayout) findViewById(R.id.appbar_title_layout);
        setActionBar(toolbar);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(false);
        mSelectAllView = (TitleBarView) findViewById(R.id.customtitlebar);
        mAppBarLayout.setExpanded(false);
    }

    /**
     * The album name comes from the extras or, once loaded, from the first track; the media
     * store's "<unknown>" shows the localized unknown-album name.
     */
    private void setTitle() {
        if (mAlbumName == null && mTrackCursor != null && mTrackCursor.moveToPosition(1)) {
            mAlbumName = mTrackCursor.getString(mTrackCursor.getColumnIndexOrThrow("album"));
            mArtistName = mTrackCursor.getString(mTrackCursor.getColumnIndexOrThrow("artist"));
        }
        if (mAlbumName == null) {
            return;
        }
        if (TextUtils.isEmpty(mAlbumName) || "<unknown>".equals(mAlbumName)) {
            mAppBarLayout.setAppBarTitle(getString(R.string.unknown_album_name));
        } else {
            mAppBarLayout.setAppBarTitle(mAlbumName);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri = MusicStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String where = "title != '' AND album_id=? AND is_music=1";
        String[] selectionArgs = new String[] { mAlbumId };
        String sortOrder = "track, title_key";

        CursorLoader loader = new CursorLoader(this, uri, PROJECTION, where, selectionArgs, sortOrder);
        if (MusicUtils.isMediaScannerScanning(this)) {
            loader.setUpdateThrottle(CURSORLOADER_THROTTLE_TIME);
        }
        return loader;
    }

    /**
     * An album whose last song is gone closes the screen.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        ELog.d();
        if (mAdapter == null) {
            return;
        }
        boolean isEmpty = cursor == null || cursor.isClosed() || cursor.getCount() <= 0;
        if (isEmpty) {
            ELog.d("no songs left. finish activity");
            finish();
            return;
        }

        mAdapter.swapCursor(getMergedCursor(cursor));
        mTrackCursor = mAdapter.getCursor();
        mFastScroller.setShouldUpdateVisibility(true);
        MusicUtils.setEmptyView(this, null, false);
        setTitle();
        if (!cursor.isClosed()) {
            cursor.setNotificationUri(getContentResolver(), MusicStore.Audio.Media.EXTERNAL_CONTENT_URI);
        }
        invalidateOptionsMenu();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (mAdapter != null) {
            mAdapter.swapCursor(null);
        }
        mTrackCursor = null;
    }

    /**
     * Puts a header row (_id 0, the other columns null) in front of the tracks; an empty result
     * gives null so no header is shown over an empty list.
     */
    private Cursor getMergedCursor(Cursor cursor) {
        if (cursor == null || cursor.isClosed() || cursor.getCount() <= 0) {
            return null;
        }
        if (cursor instanceof MergeCursor) {
            return cursor;
        }
        MatrixCursor dummyCursor = new MatrixCursor(PROJECTION);
        Object[] dummyRow = new Object[PROJECTION.length];
        dummyRow[0] = 0;
        dummyCursor.addRow(dummyRow);
        return new MergeCursor(new Cursor[] { dummyCursor, cursor });
    }

    public void restartCursorLoader() {
        Loader<Cursor> loader = getLoaderManager().getLoader(LOADER_ID);
        if (loader != null) {
            ((CursorLoader) loader).setUpdateThrottle(0);
            loader.onContentChanged();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mSlidingPlayer != null) {
            mSlidingPlayer.onActivityStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mSlidingPlayer == null) {
            return;
        }
        mSlidingPlayer.onActivityResume();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            if (MusicServiceHelper.isPlaying()) {
                mAdapter.stopNowPlayingAnim();
                mAdapter.startNowPlayingAnim();
            }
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
        if (mAdapter != null) {
            mAdapter.stopNowPlayingAnim();
        }
        if (mSlidingPlayer != null) {
            mSlidingPlayer.onActivityStop();
        }
    }

    @Override
    protected void onDestroy() {
        ELog.i();
        mFinish = true;
        if (mSlidingPlayer != null) {
            mTrackList.setAdapter(null);
            if (MusicServiceHelper.getService() != null) {
                try {
                    MusicServiceHelper.getService().unregisterServiceCallback(mIServiceCallback);
                } catch (RemoteException e) {
                    ELog.e(e.getMessage());
                }
            }
            MusicServiceHelper.unbindFromService(mToken);
            if (mAdapter != null) {
                mAdapter.swapCursor(null);
                mAdapter.setClickListener(null);
                mAdapter.setLongClickListener(null);
                mAdapter = null;
            }
            MusicUtils.unregisterReceiverSafe(this, mScanListener);
            MusicUtils.unregisterReceiverSafe(this, mLanguageChangedListener);
            MusicUtils.dismissAllPopup();
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("album", mAlbumId);
        outState.putString("albumname", mAlbumName);
        outState.putString("artistname", mArtistName);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mSlidingPlayer == null) {
            return;
        }
        mSlidingPlayer.setOverlayed(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
        mSlidingPlayer.onConfigurationChanged(newConfig);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        if (mFinish) {
            return;
        }
        if (MusicServiceHelper.getService() != null) {
            try {
                ((MediaPlaybackServiceCallbackStub) mIServiceCallback).setOnPlaybackServiceListener(this);
                MusicServiceHelper.getService().registerServiceCallback(mIServiceCallback);
            } catch (RemoteException e) {
                ELog.e(e.getMessage());
            }
        }
        if (mPlayAlbumAndFinish) {
            mPlayAlbumAndFinish = false;
            MusicServiceHelper.playTrack(this, CursorUtils.getTrackListForAlbums(this,
                    new long[] { Long.parseLong(mAlbumId) }), 0, 900);
            finish();
            return;
        }
        mSlidingPlayer.update();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        finish();
    }

    @Override
    public void onPlaybackChanged(int state) {
        mSlidingPlayer.onPlaybackChanged(state);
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
        if (isResumed()) {
            mSlidingPlayer.onError(error);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        if (mTrackCursor == null || isSelectionMode()) {
            return false;
        }
        MenuItem search = menu.add(1, 19, 0, R.string.search_title);
        Drawable icon = getDrawable(R.drawable.ic_t_search);
        icon.mutate().setColorFilter(ThemeUtils.getMenuIconColor(this), PorterDuff.Mode.SRC_ATOP);
        search.setIcon(icon);
        search.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(0, 36, 0, R.string.options_menu_select);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 19:
                LDBUtils.sendLog(this, "Music_ActionBarMenu", "Search");
                Intent intent = new Intent(this, QueryBrowserActivity.class);
                intent.putExtra("search", true);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                return true;
            case 36:
                LDBUtils.sendLog(this, "Music_OverflowMenu", "Select");
                setSelectMode(6);
                return true;
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 4: a playlist made from the command bar's add dialog gets the selected songs and opens in
     * the playlist editor. 26 and 27 are the DRM popup results, 46 and 51 the details screen,
     * after which the album and artist names are read again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case REQUEST_NEW_PLAYLIST:
                if (resultCode == RESULT_OK && intent != null && intent.getData() != null) {
                    String playlistId = intent.getData().getLastPathSegment();
                    long[] list = intent.getLongArrayExtra("songList");
                    PlaylistUtils.addingItemsNewPlaylist(this, list, Long.parseLong(playlistId));
                    Intent edit = new Intent(Intent.ACTION_EDIT);
                    edit.setDataAndType(Uri.EMPTY, "vnd.android.cursor.dir/track");
                    edit.setClass(this, EditablePlaylistActivity.class);
                    edit.putExtra("playlist", playlistId);
                    edit.putExtra("playlistId", playlistId);
                    startActivity(edit);
                }
                break;
            case 26:
                if (resultCode == RESULT_OK && intent != null) {
                    long[] deleted = intent.getLongArrayExtra("items");
                    if (deleted != null && MusicUtils.deleteTracks(getBaseContext(), deleted)) {
                        MusicUtils.showToast(this, getResources().getQuantityString(
                                R.plurals.NNNtracksdeleted, deleted.length, deleted.length));
                        sendBroadcast(new Intent("com.lge.music.datasetchanged"));
                    }
                }
                break;
            case 27:
                if (resultCode == RESULT_OK && intent != null) {
                    DrmUtils.createContentActRightRenewal(intent.getStringExtra("filePath"), this,
                            getComponentName());
                }
                break;
            case 46:
                if (resultCode == RESULT_OK) {
                    mAdapter.notifyDataSetChanged();
                    MusicUtils.showToast(this, getString(R.string.sp_cover_art_updated_NORMAL));
                }
                break;
            case 51:
                if (resultCode == RESULT_OK) {
                    MusicUtils.showToast(this, getString(R.string.sp_details_updated_NORMAL));
                    long albumId = Long.parseLong(mAlbumId);
                    mAlbumName = MusicUtils.getAlbumName(this, albumId);
                    mArtistName = MusicUtils.getArtistName(this, albumId);
                    setTitle();
                }
                break;
            default:
                mSlidingPlayer.onActivityResult(requestCode, resultCode, intent);
                break;
        }
    }

    /**
     * Back leaves selection mode first, then closes an open player.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mSlidingPlayer != null) {
            if (isSelectionMode()) {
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
        View child = mTrackList != null ? mTrackList.getChildAt(position) : null;
        return child != null ? mTrackList.getChildViewHolder(child) : null;
    }

    @Override
    public void updateContent(Cursor cursor) {
    }

    @Override
    public int getFirstVisibileItemPosition() {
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
        stopScroll();
        mSelectionMode = selectionMode;
        if (selectionMode == 0) {
            setCommandBarVisibility(false, true);
            refreshMusicActionBar();
            invalidateOptionsMenu();
            setSelectModeAnimationState(1);
            mSelectModeAnimation.startCheckboxAnimation(this, false, new Runnable() {
                @Override
                public void run() {
                    if (mSelectableAdapter != null) {
                        mSelectableAdapter.setSelectModeOff();
                    }
                    mSelectableAdapter = null;
                    if (isDeleteAnimationRunning()) {
                        setDeleteAnimationState(0);
                        startUpdateForAnimation();
                    }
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
                setCommandBarVisibility(true, true);
                updateTopButton(false);
            }
        }
    }

    @Override
    public void refreshMusicActionBar() {
        if (isSelectionMode()) {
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
            mSelectModeAnimation.startActionbarAnimation(mActionBarTitle,
                    mSelectAllView.getSlidingLayout(), mSelectAllView.getSelectAllCheckBox(), true, null);
            updateTitleAndCommand();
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
                        MusicUtils.displayDetailInfo(AlbumDetailActivity.this, list[0]);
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
            mSelectModeAnimation.startBottomCommandBarAnimation(mCommandButtonArea, false, new Runnable() {
                @Override
                public void run() {
                    mSlidingPlayer.update();
                }
            });
        }
    }

    private void findCommandButtons() {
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
        mAddButton.setEnabled(count > 0);
        mPlayButton.setEnabled(count > 0);
        mDeleteButton.setEnabled(count > 0);
        mDetailButton.setEnabled(count == 1);
        mDetailButton.setVisibility(count > 1 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onDelete() {
        if (mSelectableAdapter == null) {
            return;
        }
        long[] deleteArray = mSelectableAdapter.getCheckedList();
        if (deleteArray == null) {
            return;
        }
        Bundle delBundle = new Bundle();
        if (deleteArray.length == 1) {
            delBundle.putString("description", getString(R.string.sp_Delete_this_song_NORMAL));
            if (mSelectableAdapter.getAllCount() == 1) {
                delBundle.putBoolean("fromContextMenu", true);
            }
        } else {
            delBundle.putString("description", getString(R.string.sp_Delete_selected_songs_NORMAL));
        }
        delBundle.putIntArray("posList", mSelectableAdapter.getCheckedIndexList());
        delBundle.putBoolean("playlist", false);
        delBundle.putLongArray("items", deleteArray);
        Intent delIntent = new Intent();
        delIntent.putExtras(delBundle);
        MusicUtils.createDeletePopup(this, delIntent, R.string.delete_item);
    }

    @Override
    public void onSelectPlay() {
        if (mSelectableAdapter == null) {
            return;
        }
        long[] playArray = mSelectableAdapter.getCheckedAudioIdList();
        if (playArray == null) {
            return;
        }
        if (playArray.length == 1 && Drm.LGDRM) {
            String filePath = MusicUtils.getFilePath(this, playArray[0]);
            if (DrmUtils.isDrmPopoup(this, filePath, playArray[0])) {
                return;
            }
        }
        MusicServiceHelper.playTrack(this,
                CursorUtils.getTrackListFromAudioIds(getApplicationContext(), playArray), 0, 900);
        setSelectMode(0);
    }

    @Override
    public void onAddToPlaylist() {
        if (mSelectableAdapter == null) {
            return;
        }
        PlaylistUtils.showPlaylistDialog(this, mSelectableAdapter.getCheckedAudioIdList(),
                REQUEST_NEW_PLAYLIST);
        setSelectMode(0);
    }

    @Override
    public void onShare() {
        long[] shareArray = mSelectableAdapter != null ? mSelectableAdapter.getCheckedAudioIdList() : null;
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

    /**
     * Rows that cannot be shared count as checked, unless no row can be shared at all.
     */
    @Override
    public boolean isCheckedAll() {
        if (mSelectableAdapter == null) {
            return false;
        }
        int cannotBeShared = mSelectableAdapter.getCanNotBeSharedFileCount();
        int allCount = mSelectableAdapter.getAllCount();
        return allCount != cannotBeShared
                && allCount == mSelectableAdapter.getCheckedCount() + cannotBeShared;
    }

    @Override
    public boolean isSelectModeAnimationRunning() {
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

    @Override
    public Handler getProgressHandler() {
        return mProgressHandler;
    }

    // ---- delete animation ----

    /**
     * Removes the deleted rows from the last to the first, then requeries the adapter's cursor so
     * its count matches. With nothing visible to animate the update resumes at once.
     */
    @Override
    public void startDeleteAnimation(int[] posList) {
        if (posList == null) {
            if (isSelectionMode()) {
                setSelectMode(0);
            }
            setDeleteAnimationState(0);
            startUpdateForAnimation();
            return;
        }
        if (getDeleteAnimationState() == 2) {
            mSelectableAdapter = mAdapter;
        }
        int first = getFirstVisibileItemPosition();
        int last = getLastVisibileItemPosition();
        boolean isAnimate = false;
        if (mSelectableAdapter instanceof CursorRecyclerViewSelectableAdapter) {
            CursorRecyclerViewSelectableAdapter adapter = (CursorRecyclerViewSelectableAdapter) mSelectableAdapter;
            for (int i = posList.length - 1; i >= 0; i--) {
                if (last >= first && posList[i] >= first && posList[i] <= last) {
                    isAnimate = true;
                }
                adapter.notifyItemRemoved(posList[i]);
            }
            if (adapter.getCursor() != null) {
                adapter.getCursor().requery();
            }
        }
        if (!isAnimate) {
            onAnimationsFinished();
        }
    }

    @Override
    public void onAnimationsFinished() {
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
        return mDeleteAnimationState != 0;
    }

    @Override
    public void setDeleteAnimationState(int state) {
        mDeleteAnimationState = state;
    }

    @Override
    public int getDeleteAnimationState() {
        return mDeleteAnimationState;
    }

    @Override
    public void startUpdateForAnimation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        Loader<Cursor> loader = getLoaderManager().getLoader(LOADER_ID);
        if (loader != null) {
            loader.startLoading();
        }
    }

    /**
     * Holds the orientation and the loader still while rows slide out.
     */
    @Override
    public void stopUpdateForAnimation() {
        if (MusicUtils.getCurrentDisplayId(this) != 4) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }
        Loader<Cursor> loader = getLoaderManager().getLoader(LOADER_ID);
        if (loader != null) {
            loader.stopLoading();
        }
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
        if (mLayoutManager.findFirstVisibleItemPosition() > 30) {
            mTrackList.scrollToPosition(30);
        }
        mTrackList.smoothScrollToPosition(0);
    }

    @Override
    public void updateTopButton(boolean isWithFAB) {
        if (mTopButtonController != null) {
            mTopButtonController.updateTopButtonlayout(isWithFAB);
        }
    }
}
