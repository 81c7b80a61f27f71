/*
 * Runs the music library search screen. Text typed into a SearchView, or handed over in a
 * launching intent, becomes mFilterString. getSearchedList turns it into one list of matching
 * songs, albums and artists, and init pushes that list into a QueryListAdapter shown in a
 * RecyclerView. onCreate only builds the views and binds to the playback service. The adapter, the
 * layout manager and the handling of VIEW, play-from-search, search and boombox intents all wait
 * for onServiceConnected. A tap plays a song or opens an album or artist screen. A long press
 * starts a selection mode whose bottom command bar adds, plays or deletes the checked items, with
 * SelectModeAnimation and the delete-animation state deciding when the list may be re-queried.
 */
package com.lge.music.app;

import androidx.core.widget.NestedScrollView;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.ActiveTouchTracker;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lge.lgdrm.Drm;
import com.lge.music.R;
import com.lge.music.data.albumart.loader.AlbumartLoader;
import com.lge.music.playback.IMediaPlaybackServiceCallback;
import com.lge.music.playback.MediaPlaybackServiceCallbackStub;
import com.lge.music.playback.model.TrackInfo;
import com.lge.music.provider.MusicStore;
import com.lge.music.ui.HeightAnimLinearLayout;
import com.lge.music.ui.SearchedItemInfo;
import com.lge.music.ui.adapter.entryscreen.IActivityInfo;
import com.lge.music.ui.adapter.entryscreen.QueryListAdapter;
import com.lge.music.ui.common.recyclerview.CheckListInfo;
import com.lge.music.ui.common.recyclerview.EmptyDecoration;
import com.lge.music.ui.common.recyclerview.MusicLinearLayoutManager;
import com.lge.music.ui.common.recyclerview.RecyclerListAnimator;
import com.lge.music.ui.quickjump.QuickJumpableRecyclerView;
import com.lge.music.ui.selectmode.IDeleteAnimation;
import com.lge.music.ui.selectmode.ISelectModeAnimationCallback;
import com.lge.music.ui.selectmode.ISelectableActivity;
import com.lge.music.ui.selectmode.ISelectableAdapter;
import com.lge.music.ui.selectmode.SelectModeAnimation;
import com.lge.music.ui.selectmode.TitleBarView;
import com.lge.music.ui.topbutton.TopButtonController;
import com.lge.music.util.AlbumartUtils;
import com.lge.music.util.AppVersionUtils;
import com.lge.music.util.CursorUtils;
import com.lge.music.util.DrmUtils;
import com.lge.music.util.ELog;
import com.lge.music.util.MusicServiceHelper;
import com.lge.music.util.MusicUtils;
import com.lge.music.util.Permissions;
import com.lge.music.util.PlaylistUtils;
import com.lge.music.util.PreferenceUtils;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public class QueryBrowserActivity extends NoStatusbarInLandActivity implements
    View.OnCreateContextMenuListener, MediaPlaybackServiceCallbackStub.OnPlaybackServiceListener, MusicUtils.Defs,
    ServiceConnection, SearchView.OnQueryTextListener, SearchView.OnCloseListener, ActiveTouchTracker.Listener,
    ITopButton, IActivityInfo, ISelectableActivity, RecyclerView.ItemAnimator.ItemAnimatorFinishedListener,
    IDeleteAnimation, IStopScroll {

    /**
     * Intent action compared in onServiceConnected. When it matches, the activity may switch the
     * audio output into boombox mode and then starts a shuffled play of the whole library.
     */
    private static final String INTENT_ACTION_MEDIA_PLAY_WITH_BOOMBOX = "com.lge.music.intent.action.MEDIA_PLAY_WITH_BOOMBOX";

    private static final String TAG = QueryBrowserActivity.class.getSimpleName();

    /**
     * Current search text and the only input to every re-query through getSearchedList. It starts
     * empty, is restored from saved state, and is overwritten by launch intents and by
     * onQueryTextChange. It may become null when an intent extra is missing, and the code treats
     * null like empty.
     */
    private String mFilterString = "";
    private SearchView mSearchView;
    private QueryListAdapter mAdapter;

    private LinearLayout mCommandButtonArea;
    private LinearLayout mAddButton;
    private LinearLayout mPlayButton;
    private LinearLayout mDeleteButton;

    private ActiveTouchTracker mActiveTouchTracker;
    private MusicServiceHelper.ServiceToken mToken;

    private LinearLayout mButtonbarLayout;

    /**
     * Stub registered with the playback service in onServiceConnected and unregistered in
     * onDestroy. The stub forwards service events to onPlaybackChanged, onQueueChanged and
     * onError.
     */
    private IMediaPlaybackServiceCallback mIServiceCallback = new MediaPlaybackServiceCallbackStub();
    /**
     * Mirror of the adapter's item list, refreshed by init. Click and context-menu positions index
     * into it. It is null while the query is empty.
     */
    private List<SearchedItemInfo> mSearchedList;

    /**
     * The three ids below are written together by onCreateContextMenu so that only one of them
     * holds a real id and the others hold -1. The context-item handlers and the result for request
     * code 4 pick the artist, then the album, then the track id, whichever is not -1 first.
     */
    private long mCurrentAlbumId;
    private long mCurrentArtistId;
    private long mCurrentTrackId;
    private LinearLayoutManager mLayoutManager;

    /**
     * Comes from the launching intent's "search" extra. It chooses between an action bar holding
     * the SearchView and a plain title with an up button.
     */
    private boolean mIsSearchView;
    /**
     * Set when the activity was started by a play-from-search intent. The home button then brings
     * MusicBrowserActivity to the front before finishing.
     */
    private boolean mIsMediaPlayFromSearch;

    private RecyclerView mTrackList;
    private String mCurrentPopupMenuName;
    private NestedScrollView emptyView;
    private AlbumartLoader mAlbumartLoader;

    private TopButtonController mTopButtonController;
    /**
     * Starts at -1, which no MotionEvent action uses, so the first touch on the list always hides
     * the keyboard.
     */
    private int mPrevMotionEventAction = -1;

    private TitleBarView mSelectAllView;
    private SelectModeAnimation mSelectModeAnimation;
    /**
     * Follows the checkbox animation: 1 while it runs, 0 when idle. Playback updates that arrive
     * while it is 1 are deferred rather than applied.
     */
    private int mSelectModeAnimationState;
    /**
     * Anything other than 0 means a delete is in progress, and service callbacks skip list
     * refreshes. The value 2 marks a re-query that has been postponed until onAnimationsFinished.
     */
    private int mDeleteAnimationState;
    /**
     * Non-null only while selection mode is active. setSelectMode assigns it when entering and
     * clears it in the hide-animation callback. startDeleteAnimation can assign it again in state
     * 2.
     */
    private ISelectableAdapter mSelectableAdapter;
    /**
     * 0 means selection mode is off and any other value means on. A long press stores 6.
     */
    private int mSelectionMode;
    private TextView mEmptyText;
    /**
     * Restored from saved state and set to true when the query becomes empty. init reads it, but a
     * non-empty list ends up hiding the empty view either way.
     */
    private boolean mIsEmptyViewVisibile;

    /**
     * Registered in onServiceConnected for media mount, eject and scan broadcasts. Only a finished
     * scan or a removal re-runs the current query. When the result is empty it shows the empty
     * view and closes any open context menu, whose item may no longer exist.
     */
    private BroadcastReceiver mScanListener = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                ELog.w("intent is null.");
                return;
            }
            String action = intent.getAction();
            ELog.d("action = " + action);
            if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action) || MusicUtils.isMediaRemoved(action)) {
                init(getSearchedList(mFilterString));
                mAdapter.notifyDataSetChanged();
                if (mSearchedList == null || mSearchedList.size() == 0) {
                    ELog.e("mSearchedList = " + mSearchedList);
                    MusicUtils.setEmptyView(QueryBrowserActivity.this, TAG, true);
                    closeContextMenu();
                }
            }
        }
    };

    /**
     * Re-runs the current query for any message it receives, but only once an adapter exists.
     * onPause removes every pending message, so no refresh runs while the activity is paused.
     */
    private Handler mReScanHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            ELog.d(ELog.getHashMap("msg", msg));
            if (mAdapter != null) {
                init(getSearchedList(mFilterString));
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Maps the tapped view back to its adapter position. It ignores taps on rows that are being
     * removed, which report a negative position, and taps while the list is missing or empty.
     */
    private View.OnClickListener mItemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            final int position = mTrackList.getChildAdapterPosition(view);
            if (position < 0) {
                ELog.w("position = " + position);
                return;
            }
            ELog.d("position = " + position);
            if (mSearchedList == null) {
                ELog.d("mSearchedList is null");
                return;
            } else if (mSearchedList.size() <= 0) {
                ELog.d("mSearchedList.size() is 0");
                return;
            }

            // In selection mode a tap only toggles the row's checkbox. callOnClick runs the
            // checkbox's own click listener so that the adapter records the new check state.
            if (QueryBrowserActivity.this.isSelectionMode()) {
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.check);
                if (checkBox != null) {
                    checkBox.toggle();
                    checkBox.callOnClick();
                } else {
                    ELog.d("checkbox is null");
                }
                return;
            }

            final SearchedItemInfo item = mSearchedList.get(position);
            hideSoftKeyboard();
            if (mSearchView != null) {
                mSearchView.clearFocus();
            }
            long id = item.getId();
            final String type = item.getType();
            // Artist and album ids are passed as decimal strings, for example id 42 becomes "42".
            // The album screen also receives the album and artist names from the item for its
            // header.
            if ("artist".equals(type)) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setDataAndType(Uri.EMPTY, "vnd.android.cursor.dir/track");
                intent.setClass(QueryBrowserActivity.this,
                        ArtistDetailActivity.class);
                intent.putExtra("artist", Long.valueOf(id).toString());
                startActivity(intent);
            } else if ("album".equals(type)) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(Uri.EMPTY, "vnd.android.cursor.dir/track");
                intent.setClass(QueryBrowserActivity.this,
                        AlbumDetailActivity.class);
                intent.putExtra("album", Long.valueOf(id).toString());
                intent.putExtra("albumname", item.getAlbum());
                intent.putExtra("artistname", item.getArtist());
                startActivity(intent);
            } else {
                if (id >= 0) {
                    // When the DRM flag is set, isDrmPopoup can show a rights popup for the file.
                    // A true result stops the song from being played.
                    if (Drm.LGDRM) {
                        if (DrmUtils.isDrmPopoup(QueryBrowserActivity.this, MusicUtils.getFilePath(QueryBrowserActivity.this, id),
                                id)) {
                            return;
                        }
                    }
                    long[] songArray = new long[]{
                            id
                    };
                    // Before playing a tapped song as a one-item list with play type 900, the
                    // queue is cleared whenever the current play type is a different value.
                    if (MusicUtils.mPlayType != 900) {
                        MusicServiceHelper.clearQueue();
                    }
                    MusicServiceHelper.playAll(QueryBrowserActivity.this,
                            songArray, 0, 900);

                } else {
                    ELog.w("invalid position/id: " + position + "/" + id);
                }
            }
        }
    };

    /**
     * A long press checks the pressed row and then enters selection mode 6. Returning false
     * reports the event as not consumed, so other long-click handling on the view can still run.
     */
    private View.OnLongClickListener mItemLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            final int position = mTrackList.getChildAdapterPosition(v);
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

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle icicle) {
        // Order matters here. A forced app update finishes the activity at once. A pending
        // storage-permission request returns before any view is built. On Android R and later
        // without all-files access, the permission screen is started and this activity finishes
        // before any view is built.
        ELog.i();
        super.onCreate(icicle);
        if (AppVersionUtils.shouldBeForcedAppUpdate(this)) {
            AppVersionUtils.checkAppboxUpdate(this);
            finish();
            return;
        }
        if (Permissions.requestStoragePermission(this)) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                Intent intent = new Intent(this, AllFilesPermissionActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                return;
            }
        }
        if (getResources() != null) {
            setRequestedOrientation(getResources().getInteger(R.integer.manifest_screen_orientation_config));
        }
        if (icicle != null) {
            // Only the filter text and the empty-view flag are read back. The search flag is
            // always taken from the launching intent.
            mFilterString = icicle.getString("filterString");
            mIsEmptyViewVisibile = icicle.getBoolean("emptyViewVisibile");
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Whatever object was kept across the last configuration change is cast to the adapter, so
        // a rotation can keep the same list. Its footer is switched on again because
        // MusicLinearLayoutManager is later sized from hasFooter.
        mAdapter = (QueryListAdapter) getLastNonConfigurationInstance();
        if (mAdapter != null) {
            mAdapter.setFooter(true);
        }

        Intent intent = getIntent();
        mIsSearchView = intent.getBooleanExtra("search", false);
        // The adapter and the layout manager are created only in onServiceConnected, after this
        // bind completes. Until then mAdapter and mLayoutManager are null unless an adapter was
        // retained.
        mToken = MusicServiceHelper.bindToService(this, this);
        if (mIsSearchView) {
            setTitle(R.string.sp_enter_keyword_NORMAL);
        } else {
            setTitle(R.string.all_title);
        }

        setContentView(R.layout.query_activity);

        emptyView = (NestedScrollView) findViewById(R.id.emptyView);
        mEmptyText = (TextView) findViewById(R.id.emptyViewText);
        initActiveTouchInstances();
        mTopButtonController = new TopButtonController(this);
        mTrackList = (RecyclerView) findViewById(R.id.searchedList);

        mTrackList.setItemAnimator(new RecyclerListAnimator(this));
        mTrackList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // NO_POSITION is returned when no row fits completely on screen, for example a
                // single row taller than the list. If the list is also scrolled to offset 0 it is
                // treated as being at the top, so the top button stays hidden there.
                int firstPosition = mLayoutManager.findFirstCompletelyVisibleItemPosition();

                if (firstPosition == RecyclerView.NO_POSITION
                    && mTrackList.computeVerticalScrollOffset() == 0) {
                    firstPosition = 0;
                }
                showTopButton(firstPosition, recyclerView.getChildCount());
            }
        });
        mTrackList.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Comparing with the previous action hides the keyboard once per change of action.
                // A long stream of ACTION_MOVE events therefore calls hideSoftKeyboard only on the
                // first move.
                if (event.getAction() != mPrevMotionEventAction) {
                    hideSoftKeyboard();
                }
                mPrevMotionEventAction = event.getAction();
                return false;
            }
        });
        mTrackList.addItemDecoration(new EmptyDecoration(this));

        mAlbumartLoader = new AlbumartLoader(this,
                AlbumartUtils.getDefaultArtworkForList(this));
        mAlbumartLoader.addDefaultAlbumartCache();
        mAlbumartLoader.setLoadingImage(AlbumartUtils.getDefaultArtworkForList(this).getBitmap());

        // In search mode the SearchView replaces the title inside the action bar's Toolbar, and
        // equal start and end insets line it up with the list content.
        if (mIsSearchView) {
            setupSearchView();
            getActionBar().setDisplayShowCustomEnabled(true);
            getActionBar().setCustomView(mSearchView);
            Toolbar parent = (Toolbar)mSearchView.getParent();
            int size = getResources().getDimensionPixelOffset(R.dimen.content_foreground_side_padding);
            parent.setContentInsetsAbsolute(size, size);
            mSearchView.requestFocus();
        } else {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        mSelectModeAnimation = new SelectModeAnimation(new ISelectModeAnimationCallback() {

            @Override
            public void setListEnable(boolean enabled) {
                ELog.d();
                mTrackList.setEnabled(enabled);
            }

            @Override
            public View findViewByPosition(int position) {
                ELog.d();
                return mLayoutManager.findViewByPosition(position);
            }

            // Returns null for rows the select-mode animation updates on its own, namely every row
            // during a delete and any row still on screen. Only a checkbox layout scrolled out of
            // view is handed back. A failed lookup, such as a position past the check list, is
            // logged and whatever view was found so far is returned, possibly null.
            @Override
            public View findViewByPositionFromCheckListInfos(int position) {
                if (isDeleteAnimationRunning()) {
                    // skip to make common update in SelectModeAnim if delete animation
                    return null;
                }
                View view = null;
                if (mAdapter != null) {
                    try {
                        final View checkLayout = ((CheckListInfo) mAdapter.getCheckListInfos().get(position))
                            .getCheckLayout();
                        view = checkLayout;
                        int firstPosOfView = mTrackList.getChildAdapterPosition(checkLayout);
                        ELog.d("firstPosOfView = " + firstPosOfView);
                        final boolean isFirstVisibleView = getFirstVisibileItemPosition() <= firstPosOfView
                            && firstPosOfView <= getLastVisibileItemPosition();
                        if (isFirstVisibleView) {
                            // skip to make common update in SelectModeAnim if this view is
                            // visible
                            return null;
                        }
                    } catch (Exception e) {
                        ELog.d(e.toString());
                    }
                }
                return view;
            }

            @Override
            public int getChildCount() {
                ELog.d();
                return mTrackList.getChildCount();
            }

            // Width reserved in the action bar for the select-all checkbox: checkbox size plus its
            // start margin. For example, 24dp plus 16dp gives 40dp, converted to pixels and
            // truncated to an int.
            @Override
            public int getActionbarCheckboxLayoutSize() {
                ELog.d();
                final float checkboxStartMargin = getResources().getDimension(R.dimen.checkbox_margin_start);
                return (int)(getResources().getDimension(R.dimen.list_item_checkbox_size) + checkboxStartMargin);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        ELog.i();
        if (mAlbumartLoader != null) {
            // Allows album-art loading tasks to run while visible. onStop sets the flag back to
            // true so that queued tasks stop early in the background.
            mAlbumartLoader.setExitTasksEarly(false);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        ELog.i();
        if (mAlbumartLoader != null) {
            mAlbumartLoader.setExitTasksEarly(true);
        }
    }

    /**
     * The tracker is built from the application context and reports back to this activity as its
     * listener.
     */
    private void initActiveTouchInstances() {
        mActiveTouchTracker = new ActiveTouchTracker(getApplicationContext());
        mActiveTouchTracker.setListener(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch on the window is handed to the tracker first. The regular dispatch path
        // stays reachable through onSuperDispatchTouchEvent.
        return mActiveTouchTracker.dispatchTouchEvent(ev);
    }


    @Override
    protected void onResume() {
        super.onResume();
        ELog.d();
        // mAdapter is still null on a first start until the service connects, so nothing happens
        // then. In selection mode only a redraw is done, because re-querying would rebuild the
        // check list and drop the user's checks.
        if (mAdapter != null) {
            if (isSelectionMode()) {
                mAdapter.notifyDataSetChanged();
            } else {
                try {
                    // Re-runs the query and reattaches the adapter so that the rows reflect
                    // library changes made while paused. Exceptions are logged so that onResume
                    // always completes.
                    init(getSearchedList(mFilterString));
                    mTrackList.setAdapter(mAdapter);
                } catch (Exception e) {
                    ELog.w(e.toString());
                }
            }
        }

    }

    @Override
    public void onServiceConnected(ComponentName classname, IBinder obj) {
        ELog.d();
        // The listener is set on the stub before registration so that no callback arrives without
        // a target. A RemoteException is only logged, and the activity keeps working without
        // playback updates.
        if (MusicServiceHelper.getService() != null) {
            try {
                ((MediaPlaybackServiceCallbackStub) mIServiceCallback).setOnPlaybackServiceListener(this);
                MusicServiceHelper.getService().registerServiceCallback(
                    mIServiceCallback);
            } catch (RemoteException e) {
                ELog.e(e.toString());
            }
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        // Media mount and scan broadcasts carry a file: data URI. An IntentFilter with actions but
        // no data scheme never matches intents that have data, so without this line the receiver
        // would get nothing.
        filter.addDataScheme("file");
        registerReceiver(mScanListener, filter);

        String action = null;
        Intent intent = getIntent();
        if (intent != null) {
            action = intent.getAction();
        }

        // A VIEW intent is routed by its URI prefix, and the last path segment is used as the id.
        // For example, ".../audio/media/42" plays song 42 and finishes. Album and artist URIs open
        // the matching detail screen and finish. Any other URI falls through to the normal search
        // list.
        Uri uri = null;
        if (intent != null
            && Intent.ACTION_VIEW.equals(action)) {
            uri = intent.getData();
            String songUri = uri.toString();
            if (songUri.startsWith("content://media/external/audio/media/")) {
                long id = Long.valueOf(uri.getLastPathSegment());
                long songs[] = {id};
                MusicServiceHelper.playAndGotoPlayer(QueryBrowserActivity.this, songs, 0, 900);
                finish();
                return;
            } else if (songUri.startsWith("content://media/external/audio/albums/")) {
                Intent i = new Intent(Intent.ACTION_PICK);
                i.setDataAndType(Uri.EMPTY, "vnd.android.cursor.dir/track");
                i.setClass(QueryBrowserActivity.this, AlbumDetailActivity.class);
                i.putExtra("album", uri.getLastPathSegment());
                startActivity(i);
                finish();
                return;
            } else if (songUri.startsWith("content://media/external/audio/artists/")) {
                Intent i = new Intent(Intent.ACTION_PICK);
                i.setDataAndType(Uri.EMPTY, "vnd.android.cursor.dir/album");
                i.setClass(QueryBrowserActivity.this, ArtistDetailActivity.class);
                i.putExtra("artist", uri.getLastPathSegment());
                startActivity(i);
                finish();
                return;
            }
        }

        if (intent != null) {

            // Voice and assistant play requests. The focus type picks what to play, and each play
            // helper finishes the activity once playback starts. If nothing is played, the
            // activity stays and lists matches for the extra that was used. For example, an artist
            // focus with artist "Nina" tries playArtist("Nina") and leaves "Nina" as the filter.
            if (MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH.equals(action)) {
                mFilterString = intent.getStringExtra("query");
                mIsMediaPlayFromSearch = true;
                // The "focus" field indicates broadly what the search is for
                String focus = intent.getStringExtra(MediaStore.EXTRA_MEDIA_FOCUS);

                // Metadata fields that may accompany the focus
                String album = intent.getStringExtra(MediaStore.EXTRA_MEDIA_ALBUM);
                String artist = intent.getStringExtra(MediaStore.EXTRA_MEDIA_ARTIST);
                String genre = intent.getStringExtra(MediaStore.EXTRA_MEDIA_GENRE);
                String playlist = intent.getStringExtra(MediaStore.EXTRA_MEDIA_PLAYLIST);
                String title = intent.getStringExtra(MediaStore.EXTRA_MEDIA_TITLE);
                if (focus == null) {
                    // No focus given: search the query by title
                    playBasedOnQuery(mFilterString);
                } else if (focus.compareTo("vnd.android.cursor.item/*") == 0) {
                    // With a wildcard focus, an empty query plays any song in shuffled order. The
                    // following finish also runs when nothing could be played, so the activity
                    // always closes in that case.
                    if (mFilterString == null || mFilterString.isEmpty() == true) {
                        playAnySong();
                        finish();
                    } else {
                        playBasedOnQuery(mFilterString);
                    }
                } else if (focus.compareTo("vnd.android.cursor.item/genre") == 0) {
                    playGenre(genre);
                    mFilterString = genre;
                } else if (focus.compareTo("vnd.android.cursor.item/artist") == 0) {
                    playArtist(artist);
                    mFilterString = artist;
                } else if (focus.compareTo("vnd.android.cursor.item/album") == 0) {
                    playAlbum(album);
                    mFilterString = album;
                } else if (focus.compareTo("vnd.android.cursor.item/audio") == 0) {
                    playSong(title);
                    mFilterString = title;
                } else if (focus.compareTo("vnd.android.cursor.item/playlist") == 0) {
                    playPlaylist(playlist);
                    mFilterString = playlist;
                }
            } else if (MediaStore.INTENT_ACTION_MEDIA_SEARCH.equals(action)) {
                // A search request starts from the plain query. A more precise title, album or
                // artist extra replaces it when the focus type matches and that extra is present.
                // For example, the album entry content type with album "Blue" makes the filter
                // "Blue".
                mFilterString = intent.getStringExtra(SearchManager.QUERY);
                String focus = intent.getStringExtra(MediaStore.EXTRA_MEDIA_FOCUS);
                String artist = intent.getStringExtra(MediaStore.EXTRA_MEDIA_ARTIST);
                String album = intent.getStringExtra(MediaStore.EXTRA_MEDIA_ALBUM);
                String title = intent.getStringExtra(MediaStore.EXTRA_MEDIA_TITLE);

                if (focus != null) {
                    if (focus.startsWith("audio/") && title != null) {
                        mFilterString = title;
                    } else if (focus.equals(MediaStore.Audio.Albums.ENTRY_CONTENT_TYPE)
                        && album != null) {
                        mFilterString = album;
                    } else if (focus.equals(MediaStore.Audio.Artists.ENTRY_CONTENT_TYPE)
                        && artist != null) {
                        mFilterString = artist;
                    }
                }
            } else if (INTENT_ACTION_MEDIA_PLAY_WITH_BOOMBOX.equals(action)) {
                ELog.i("Play with boombox");
                // The audio parameter and the global setting are changed only when the platform UI
                // release value is at least 71. Failures are logged and playAnySong still runs.
                if (com.lge.os.Build.LGUI_VERSION.RELEASE >= 71) {
                    try {
                        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                        if (am == null) {
                            ELog.d("audioManager is null");
                        } else {
                            am.setParameters("boombox=on");
                            Settings.Global.putInt(getContentResolver(),
                                "boom_box_mode", 1);
                        }
                    } catch (Exception e) {
                        ELog.w(e.toString());
                    }
                }
                playAnySong();
            }
        }


        // A fresh adapter is built here, in the same way for both modes. It is attached before
        // init so that the first data notification reaches a RecyclerView that is already bound.
        // The empty view is shown when the adapter reports fewer than one item.
        if (mAdapter == null) {
            if (mIsSearchView) {
                mAdapter = new QueryListAdapter(this, mAlbumartLoader, mFilterString);
                mAdapter.setFooter(true);
                mAdapter.setClickListener(mItemClickListener);
                mAdapter.setLongClickListener(mItemLongClickListener);
                mTrackList.setAdapter(mAdapter);
                init(getSearchedList(mFilterString));
                if (mAdapter.getItemCount() < 1) {
                    emptyView.setVisibility(View.VISIBLE);
                    setEmptyText();
                } else {
                    emptyView.setVisibility(View.INVISIBLE);
                }
            } else {
                mAdapter = new QueryListAdapter(this, mAlbumartLoader, mFilterString);
                mAdapter.setFooter(true);
                mAdapter.setClickListener(mItemClickListener);
                mAdapter.setLongClickListener(mItemLongClickListener);
                mTrackList.setAdapter(mAdapter);
                init(getSearchedList(mFilterString));
                if (mAdapter.getItemCount() < 1) {
                    emptyView.setVisibility(View.VISIBLE);
                    setEmptyText();
                } else {
                    emptyView.setVisibility(View.INVISIBLE);
                }
            }

            mSearchedList = mAdapter.getItemList();

        } else {
            // A retained adapter keeps its old list. The query is re-run only when that list is
            // null.
            mAdapter.setFilterString(mFilterString);
            mTrackList.setAdapter(mAdapter);
            mSearchedList = mAdapter.getItemList();
            if (mSearchedList != null) {
                init(mSearchedList);
            } else {
                init(getSearchedList(mFilterString));
                mAdapter.notifyDataSetChanged();
            }
        }
        // The layout manager is told how many header rows and footer rows (1 if a footer exists,
        // else 0) surround the data. It therefore has to be built after the adapter exists and its
        // footer flag is set.
        mLayoutManager = new MusicLinearLayoutManager(this, mAdapter.getHeaderViewCount(),
            mAdapter.hasFooter() ? 1 : 0);
        mTrackList.setLayoutManager(mLayoutManager);
    }

    /**
     * Takes the artist id from the first music track whose artist name matches exactly, then plays
     * every song of that artist from index 0 and finishes. An empty name returns without a query.
     * An empty result makes getLong throw, which the catch only logs, so nothing plays. The
     * activity stays open when the song list is empty or the service is not bound.
     */
    private void playArtist(String artistName) {
        Cursor cursor = null;
        ELog.d(artistName);
        if (TextUtils.isEmpty(artistName)) {
            return;
        }

        String[] cols = new String[] {
            MediaStore.Audio.Media.ARTIST_ID
        };

        String whereclause = MediaStore.Audio.Media.ARTIST + "=?"
            + " AND " + MediaStore.Audio.Media.IS_MUSIC + "=1";
        String[] whereArgs = new String[] {
            artistName
        };

        try {

            cursor = MusicUtils.query(this, MusicStore.Audio.Media.EXTERNAL_CONTENT_URI,
                cols, whereclause, whereArgs, null);
            if (cursor != null) {
                cursor.moveToNext();
                long artistId = cursor.getLong(0);
                ELog.d("artistId = " + artistId);
                long[] songList = MusicUtils.getSongListForArtist(this, artistId);
                if (songList.length > 0 && MusicServiceHelper.getService() != null) {
                    MusicServiceHelper.playAndGotoPlayer(this, songList, 0, 900);
                    finish();
                }
            } else {
                ELog.d("cursor is null");
            }
        } catch (Exception e) {
            ELog.e(e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Finds the first music track whose title matches exactly and plays it as a one-item list. The
     * activity closes only if the service is bound. Empty input and empty results behave as in
     * playArtist.
     */
    private void playSong(String songName) {
        Cursor cursor = null;
        ELog.d(songName);
        if (TextUtils.isEmpty(songName)) {
            return;
        }

        String[] cols = new String[] {
            MediaStore.Audio.Media._ID
        };

        String whereclause = MediaStore.Audio.Media.TITLE + "=?" + " AND "
            + MediaStore.Audio.Media.IS_MUSIC + "=1";
        String[] whereArgs = new String[] {
            songName
        };

        try {

            cursor = MusicUtils.query(this, MusicStore.Audio.Media.EXTERNAL_CONTENT_URI,
                cols, whereclause, whereArgs, null);
            if (cursor != null) {
                cursor.moveToNext();
                long songId = cursor.getLong(0);
                ELog.d("songId = " + songId);
                long[] songList = {
                    songId
                };
                if (MusicServiceHelper.getService() != null) {
                    MusicServiceHelper.playAndGotoPlayer(this, songList, 0, 900);
                    finish();
                }
            } else {
                ELog.d("cursor is null");
            }
        } catch (Exception e) {
            ELog.e(e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Same flow as playArtist, keyed on the exact album name. The first matching track supplies
     * the album id, and all songs of that album are then played.
     */
    private void playAlbum(String albumName) {
        Cursor cursor = null;
        ELog.d(albumName);
        if (TextUtils.isEmpty(albumName)) {
            return;
        }

        String[] cols = new String[] {
            MediaStore.Audio.Media.ALBUM_ID
        };

        String whereclause = MediaStore.Audio.Media.ALBUM + "=?" + " AND "
            + MediaStore.Audio.Media.IS_MUSIC + "=1";
        String[] whereArgs = new String[] {
            albumName
        };

        try {

            cursor = MusicUtils.query(this, MusicStore.Audio.Media.EXTERNAL_CONTENT_URI,
                cols, whereclause, whereArgs, null);
            if (cursor != null) {
                cursor.moveToNext();
                long albumId = cursor.getLong(0);
                ELog.d("albumId = " + albumId);
                long[] songList = MusicUtils.getSongListForAlbum(this, albumId);
                if (songList.length > 0 && MusicServiceHelper.getService() != null) {
                    MusicServiceHelper.playAndGotoPlayer(this, songList, 0, 900);
                    finish();
                }
            } else {
                ELog.d("cursor is null");
            }
        } catch (Exception e) {
            ELog.e(e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Asks for the genre id of music tracks with the exact genre name. The "distinct" query
     * parameter requests one row per value, and the first row's id is used to collect and play all
     * songs in the genre.
     */
    private void playGenre(String genreName) {
        Cursor cursor = null;
        ELog.d(genreName);
        if (TextUtils.isEmpty(genreName)) {
            return;
        }

        String[] cols = new String[] {
            MediaStore.Audio.Genres.Members.GENRE_ID
        };

        Uri uri = MusicStore.Audio.Media.EXTERNAL_CONTENT_URI.buildUpon()
            .appendQueryParameter("distinct", "true").build();

        StringBuilder where = new StringBuilder();
        where.append(MediaStore.Audio.Media.GENRE + "=?" + " AND "
            + MediaStore.Audio.Media.IS_MUSIC + " = 1");
        String[] whereArgs = new String[] {
            genreName
        };

        try {

            cursor = MusicUtils.query(this, uri, cols, where.toString(), whereArgs, null);
            if (cursor != null) {
                cursor.moveToNext();
                long genreId = cursor.getLong(0);
                ELog.d("genreId = " + genreId);
                long[] songList = MusicUtils.getSongListForGenres(this, genreId);
                if (songList.length > 0 && MusicServiceHelper.getService() != null) {
                    MusicServiceHelper.playAndGotoPlayer(this, songList, 0, 900);
                    finish();
                }
            } else {
                ELog.d("cursor is null");
            }
        } catch (Exception e) {
            ELog.e(e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Looks up a playlist by exact name in the playlists table, which has no music filter. It
     * plays the playlist's songs from the start if there are any.
     */
    private void playPlaylist(String playlistName) {
        Cursor cursor = null;
        ELog.d(playlistName);
        if (TextUtils.isEmpty(playlistName)) {
            return;
        }

        String[] cols = new String[] {
            MediaStore.Audio.Playlists._ID
        };

        String whereclause = MediaStore.Audio.Playlists.NAME + "=?";
        String[] whereArgs = new String[] {
            playlistName
        };
        try {
            cursor = MusicUtils.query(this, MusicStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                cols, whereclause, whereArgs, null);
            if (cursor != null) {
                cursor.moveToNext();
                long playlistId = cursor.getLong(0);
                ELog.d("playlistId = " + playlistId);
                long[] songList = MusicUtils.getSongListForPlaylist(this, playlistId);
                if (songList.length > 0 && MusicServiceHelper.getService() != null) {
                    MusicServiceHelper.playAndGotoPlayer(this, songList, 0, 900);
                    finish();
                }
            } else {
                ELog.d("cursor is null");
            }
        } catch (Exception e) {
            ELog.e(e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Collects the ids of every music track in default sort order, then starts playback at a
     * random index drawn from SecureRandom. With 120 songs, nextInt(120) gives 0 to 119, and
     * playback continues from there through the whole list. The activity finishes only when at
     * least one song exists and the service is bound.
     */
    private void playAnySong() {
        Cursor mediaCursor = null;
        ELog.d();
        try {
            String[] cols = new String[] {
                android.provider.BaseColumns._ID
            };
            mediaCursor = MusicUtils.query(this, MusicStore.Audio.Media.EXTERNAL_CONTENT_URI,
                cols, MediaStore.Audio.Media.IS_MUSIC + "=1", null,
                MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
            if (mediaCursor != null && mediaCursor.getCount() > 0) {
                int songCount = mediaCursor.getCount();
                long[] songList = new long[songCount];
                mediaCursor.moveToFirst();
                for (int i = 0; i < songCount; i++) {
                    songList[i] = mediaCursor.getLong(0);
                    mediaCursor.moveToNext();
                }
                if (songCount > 0 && MusicServiceHelper.getService() != null) {
                    MusicServiceHelper.playAndGotoPlayer(this, songList,
                        new SecureRandom().nextInt(songCount), 900);
                    finish();
                }
            }
        } catch (Exception e) {
            ELog.e(e.toString());
        } finally {
            if (mediaCursor != null) {
                mediaCursor.close();
            }
        }
    }

    /**
     * Plays every music track whose title contains the query, sorted by title, starting with the
     * first. The search word is wrapped in % on both sides so that it can match anywhere, and '|'
     * is declared as the LIKE escape character. Unlike the other play helpers, this one does not
     * finish, so the matching list stays on screen.
     */
    private void playBasedOnQuery(String query) {
        if (!TextUtils.isEmpty(query)) {
            Cursor localCursor = null;
            try {

                Uri uri = MusicStore.Audio.Media.EXTERNAL_CONTENT_URI;
                StringBuilder where = new StringBuilder();
                where.append(MediaStore.Audio.Media.TITLE
                        + " LIKE ?"
                        + " escape '|'");
                where.append(" and ");
                where.append(MediaStore.Audio.Media.IS_MUSIC + "=?");

                String searchWord = MusicUtils.makeSearchWord(query);
                String[] whereArgs = new String[] {
                        "%" + searchWord + "%",
                        "1"
                };
                localCursor = MusicUtils.query(this, uri, CursorUtils.MUSIC_DB_PROJECTION,
                        where.toString(), whereArgs, MediaStore.Audio.Media.TITLE);

                if (localCursor != null && localCursor.getCount() > 0) {
                    MusicServiceHelper.playAll(this, localCursor, 0, 900);
                }
            } catch (Exception e) {
                ELog.e(e.toString());
            } finally {
                if (localCursor != null) {
                    localCursor.close();
                }
            }
        }
    }

    private void setEmptyText() {
        ELog.d();
        if (mEmptyText == null) {
            return;
        }
        // A null or empty filter means nothing has been typed yet, so the prompt is shown.
        // Otherwise the text reports that the search found nothing.
        if (mFilterString == null || mFilterString.isEmpty() || mFilterString.equals("")) {
            mEmptyText.setText(R.string.sp_enter_keyword_NORMAL);
        } else {
            mEmptyText.setText(R.string.no_search_results);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        ELog.d();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        ELog.i();
        // The empty-view flag is recorded from the view's current visibility, so a restored screen
        // starts in the same state.
        outState.putString("filterString", mFilterString);
        outState.putBoolean("emptyViewVisibile", emptyView != null && emptyView.getVisibility() == View.VISIBLE);
        outState.putBoolean("search", mIsSearchView);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onTrimMemory(int level) {
        ELog.d("level : " + level);
        // Higher trim levels release more. Levels at or above complete drop the general cache plus
        // the playlist-count and genre-count caches. Levels from moderate up to complete drop only
        // the general cache, and lower levels keep everything.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_COMPLETE) {
            MusicUtils.clearAllCachedData();
            MusicUtils.clearPlaylistCountCache();
            MusicUtils.clearGenreCountCache();
        } else if (level >= ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
            MusicUtils.clearAllCachedData();
        }

        super.onTrimMemory(level);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        closeContextMenu();
        super.onConfigurationChanged(newConfig);
        // The command bar is inflated again into the button-bar area and shown or hidden without
        // the show animation to match the current mode. The selected-count title is then
        // refreshed. When hiding, setCommandBarVisibility still runs the bottom-bar animation.
        mButtonbarLayout = (LinearLayout) findViewById(R.id.button_bar_area);
        mButtonbarLayout.removeAllViews();

        mCommandButtonArea = (HeightAnimLinearLayout)LayoutInflater.from(this)
            .inflate(R.layout.commandbar_select_mode, null);
        mCommandButtonArea
            .setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mButtonbarLayout.addView(mCommandButtonArea);

        if (isSelectionMode()) {
            setCommandBarVisibility(true, false);
        } else {
            setCommandBarVisibility(false, false);
        }
        updateTitleAndCommand();
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so that every exit path, including the play helpers and the
        // close button, uses the fade transition.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }


    @Override
    public void onPause() {
        ELog.i();
        // Removing all callbacks and messages with a null token prevents a queued re-query from
        // touching views while paused.
        mReScanHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        ELog.i();
        // The callback is unregistered before unbinding, while the service reference can still be
        // used. The receiver is removed through the helper because it is registered only in
        // onServiceConnected, which may never have run.
        if (MusicServiceHelper.getService() != null) {
            try {
                MusicServiceHelper.getService().unregisterServiceCallback(mIServiceCallback);
            } catch (RemoteException e) {
                ELog.e(e.toString());
            }
        }
        MusicUtils.dismissAllPopup();
        MusicServiceHelper.unbindFromService(mToken);
        unregisterReceiverSafe(mScanListener);

        // Release the adapter
        if (mAdapter != null) {
            // Detaching the adapter from the RecyclerView before dropping the references lets the
            // adapter's rows be released along with the activity.
            mTrackList.setAdapter(null);
            mAdapter = null;
            mSearchedList = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent extras) {
        switch (requestCode) {
            // Result of a DRM rights-renewal popup. On success, renewal is started for the file
            // path returned in the extras.
            case 27: {
                ELog.d("LGUDrm DRM_POPUP_CONTENT_ACT_RIGHT_RENEWAL resultCode" + resultCode);
                if (resultCode == RESULT_OK) {
                    Bundle bundle = extras.getExtras();
                    if (bundle != null) {
                        final String mFilePath = bundle.getString("filePath");
                        DrmUtils.createContentActRightRenewal(mFilePath, this, getComponentName());
                    }
                }
                break;
            }
            // Result of a delete confirmation. The ids in "items" are deleted, and on success a
            // plural toast reports the count (for example, 3 ids give the text for three tracks
            // deleted) and a data-changed broadcast tells other screens to reload.
            case 26: {
                if (resultCode == RESULT_OK) {
                    Bundle b = extras.getExtras();
                    if (b != null) {
                        long items[] = b.getLongArray("items");
                        if (items != null
                            && MusicUtils.deleteTracks(getBaseContext(), items)) {
                            MusicUtils.showToast(
                                this,
                                getResources().getQuantityString(R.plurals.NNNtracksdeleted,
                                    items.length, items.length));
                            Intent intent = new Intent("com.lge.music.datasetchanged");
                            sendBroadcast(intent);
                        }
                    }
                }
                break;
            }

            // A cancelled result closes the search screen. Any other result re-runs the current
            // query so that the list reflects the change.
            case 11: {
                if (resultCode == RESULT_CANCELED) {
                    finish();
                } else {
                    init(getSearchedList(mFilterString));
                    mAdapter.notifyDataSetChanged();
                }
                break;
            }

            // Result of CreatePlaylist, which is started with request code 4 from the context
            // menu. The returned URI's last segment is the new playlist id, for example
            // ".../playlists/7" gives "7".
            case 4: {
                if (resultCode != RESULT_OK) {
                    break;
                }
                String playlistId = null;
                Uri uri = extras.getData();
                if (uri != null) {
                    long songArray[] = extras.getLongArrayExtra("songList");
                    playlistId = uri.getLastPathSegment();
                    // When no songs come back with the result, the songs are taken from the item
                    // last opened in the context menu. If no id was recorded, the method returns
                    // without opening the playlist editor.
                    if (songArray == null || songArray.length == 0) {
                        if (mCurrentArtistId != -1) {
                            songArray = MusicUtils.getSongListForArtist(this, mCurrentArtistId);
                        } else if (mCurrentAlbumId != -1) {
                            songArray = MusicUtils.getSongListForAlbum(this, mCurrentAlbumId);
                        } else if (mCurrentTrackId != -1) {
                            songArray = new long[] {
                                mCurrentTrackId
                            };
                        } else
                            return;
                    }
                    // Platform UI releases of 100 and above use the four-argument overload with
                    // false as its last flag.
                    if (com.lge.os.Build.LGUI_VERSION.RELEASE >= 100) {
                        PlaylistUtils.addingItemsNewPlaylist(this, songArray, Long.parseLong(playlistId), false);
                    } else {
                        PlaylistUtils.addingItemsNewPlaylist(this, songArray, Long.parseLong(playlistId));
                    }
                }
                // After the songs are added, the new playlist opens in its editor, with the id
                // passed both as "playlist" and "playlistId". The search box loses focus so that
                // the keyboard does not come back on return.
                if (playlistId != null) {
                    Intent i = new Intent(Intent.ACTION_EDIT);
                    i.setDataAndType(Uri.EMPTY, "vnd.android.cursor.dir/track");
                    i.setClass(QueryBrowserActivity.this, EditablePlaylistActivity.class);
                    i.putExtra("playlist", playlistId);
                    i.putExtra("playlistId", playlistId);
                    startActivity(i);
                    if (mSearchView != null) {
                        mSearchView.clearFocus();
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Central refresh used by every re-query. It replaces the adapter's items, rebuilds the
     * per-row check state for the new list, and redraws. mSearchedList is then synced to the
     * adapter's own list so that click positions match what is drawn. An empty or null list shows
     * the empty view and closes a context menu whose item may be gone. Without an adapter it only
     * logs a warning.
     */
    public void init(List<SearchedItemInfo> data) {
        if (mAdapter == null) {
            ELog.w("mAdapter is null !!!!");
            return;
        }
        // The notification before setItemList makes the list redraw right away. The one after
        // initCheckListInfos redraws with check state that matches the new items.
        mAdapter.notifyDataSetChanged();
        mAdapter.setItemList(data);
        mAdapter.initCheckListInfos();
        mAdapter.notifyDataSetChanged();

        mSearchedList = mAdapter.getItemList();

        if (mSearchedList == null || mSearchedList.size() == 0) {
            MusicUtils.setEmptyView(QueryBrowserActivity.this, TAG, true);
            setEmptyText();
            closeContextMenu();
            return;
        } else {
            if (mIsEmptyViewVisibile) {
                emptyView.setVisibility(View.VISIBLE);
                setEmptyText();
            } else {
                emptyView.setVisibility(View.INVISIBLE);
            }
        }



        // Whatever the restored flag said, a non-empty list always ends with the empty view
        // hidden.
        if (mSearchedList.size() > 0) {
            emptyView.setVisibility(View.INVISIBLE);
        } else {
            if (mIsSearchView && mSearchedList.size() < 1) {
                emptyView.setVisibility(View.VISIBLE);
                setEmptyText();
            }
        }
    }



    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        ELog.d();

        // Position comes from the context-menu info that setContextMenuInfo stored on the
        // QuickJumpableRecyclerView. A null info means no row was recorded, and no menu is built.
        QuickJumpableRecyclerView.RecyclerViewContextMenuInfo mi = (QuickJumpableRecyclerView.RecyclerViewContextMenuInfo) menuInfo;
        if (mi == null) {
            ELog.d("QuickJumpableRecyclerView.RecyclerViewContextMenuInfo is null");
            return;
        }
        int position = mi.position;
        SearchedItemInfo item = mSearchedList.get(position);
        final String type = item.getType();;

        // Exactly one of the three ids is set to the item's id and the other two to -1, so later
        // handlers know which kind of item the menu was opened on. The menu title follows the same
        // choice.
        if ("artist".equals(type)) {
            mCurrentArtistId = item.getId();
            mCurrentAlbumId = -1;
            mCurrentTrackId = -1;
            mCurrentPopupMenuName = item.getArtist();
        } else if ("album".equals(type)) {
            mCurrentArtistId = -1;
            mCurrentAlbumId = item.getId();
            mCurrentTrackId = -1;
            mCurrentPopupMenuName = item.getAlbum();
        } else {
            // A track that is not marked as music gets no menu items at all. The ids from any
            // earlier menu are left as they were.
            if (!isMusicFile(item.getId())) {
                return;
            }

            mCurrentArtistId = -1;
            mCurrentAlbumId = -1;
            mCurrentTrackId = item.getId();
            mCurrentPopupMenuName = item.getTitle();
        }

        menu.setHeaderTitle(mCurrentPopupMenuName);
        // Submenu with id 1. makePlaylistMenu fills it with the playlist choices that come back as
        // item ids 12, 29, 4 or 3 in onContextItemSelected.
        SubMenu subMenu = menu.addSubMenu(0, 1, 0, R.string.add_to_playlist);
        PlaylistUtils.makePlaylistMenu(this, subMenu, Menu.NONE);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        ELog.i("item.getItemId() = " + item.getItemId());

        switch (item.getItemId()) {
            // Adds the selected songs to the current play queue. As in cases 29 and 3, an artist
            // or album expands to all of its songs and a track becomes a one-item list.
            case 12: {
                long songList[] = null;
                if (mCurrentArtistId != -1) {
                    songList = MusicUtils.getSongListForArtist(this, mCurrentArtistId);
                } else if (mCurrentAlbumId != -1) {
                    songList = MusicUtils.getSongListForAlbum(this, mCurrentAlbumId);
                } else {
                    if (mCurrentTrackId != -1) {
                        songList = new long[] {
                            mCurrentTrackId
                        };
                    } else {
                        ELog.e("mCurrentTrackId is null");
                        return false;
                    }
                }
                PlaylistUtils.addToCurrentPlaylist(this, songList);
                return true;
            }
            // Same song resolution as case 12, but the songs go to the favourites playlist. The
            // list is redrawn because rows may show favourite state.
            case 29: {
                long songList[] = null;
                if (mCurrentArtistId != -1) {
                    songList = MusicUtils.getSongListForArtist(this, mCurrentArtistId);
                } else if (mCurrentAlbumId != -1) {
                    songList = MusicUtils.getSongListForAlbum(this, mCurrentAlbumId);
                } else {
                    if (mCurrentTrackId != -1) {
                        songList = new long[] {
                            mCurrentTrackId
                        };
                    } else {
                        ELog.e("mCurrentTrackId is null");
                        return false;
                    }
                }
                PlaylistUtils.addToFavoritePlaylist(this, songList);
                mAdapter.notifyDataSetChanged();
                return true;
            }
            // Opens CreatePlaylist for a result with request code 4. onActivityResult then adds
            // the context-menu item's songs to the new playlist.
            case 4: {
                Intent i = new Intent();
                i.setClass(this, CreatePlaylist.class);
                startActivityForResult(i, 4);
                return true;
            }

            // Adds the songs to an existing playlist whose id the menu item carries in its
            // intent's "playlist" extra, with 0 when the extra is absent.
            case 3: {
                long songList[] = null;
                if (mCurrentArtistId != -1) {
                    songList = MusicUtils.getSongListForArtist(this, mCurrentArtistId);
                } else if (mCurrentAlbumId != -1) {
                    songList = MusicUtils.getSongListForAlbum(this, mCurrentAlbumId);
                } else {
                    if (mCurrentTrackId != -1) {
                        songList = new long[] {
                            mCurrentTrackId
                        };
                    } else {
                        ELog.e("mCurrentTrackId is null");
                        return false;
                    }
                }
                Intent intent = item.getIntent();
                long playlistId = intent.getLongExtra("playlist", 0);
                PlaylistUtils.addingItems(this, songList, playlistId);
                return true;
            }

        }
        return super.onContextItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ELog.d();
        // No items are ever added. Returning false when there are no results keeps the options
        // menu from showing at all.
        menu.clear();
        if (mSearchedList == null || mSearchedList.size() == 0) {
            ELog.d("mSearched list is empty");
            return false;
        }
        if (isSelectionMode()) {
            ELog.d("Selection mode");
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // After a play-from-search launch, up navigation would otherwise leave the user
                // with no music screen underneath. CLEAR_TOP with NEW_TASK brings the main browser
                // to the front before this activity finishes.
                if (mIsMediaPlayFromSearch) {
                    ELog.i();
                    Intent intent = new Intent();
                    intent.setClass(this, MusicBrowserActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                // The menu key is consumed so that it neither opens an options menu nor reaches
                // the search view.
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void setupSearchView() {
        try {
            // A SearchView built from the action bar's themed context matches the bar's styling.
            // Any failure falls back to the activity context.
            mSearchView = new SearchView(getActionBar().getThemedContext());
        } catch (Exception e) {
            ELog.e(e.toString());
            mSearchView = new SearchView(this);
        }
        // The inner text field has no public accessor, so its framework id is looked up by name to
        // set private IME options on it.
        int id = mSearchView.getContext().getResources()
                .getIdentifier("android:id/search_src_text", null, null);
        TextView textView = (TextView) mSearchView.findViewById(id);
        textView.setPrivateImeOptions("com.lge.android.editmode.noContent");
        mSearchView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));
        mSearchView.setQueryHint(getString(R.string.sp_search_music));
        mSearchView.setOnQueryTextListener(this);
        // The keyboard stays in the normal window, with no fullscreen extract UI, and shows a
        // search action key.
        mSearchView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN
            | EditorInfo.IME_ACTION_SEARCH);
        // Expands the view at once so that the text field is visible without tapping a search
        // icon.
        mSearchView.onActionViewExpanded();
        mSearchView.setOnCloseListener(this);
        mSearchView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_MENU) {
                    return true;
                }
                return false;
            }
        });

        // Close button inside the search view
        ImageView closeBtn = (ImageView) mSearchView
                .findViewById(mSearchView.getContext().getResources()
                        .getIdentifier("android:id/search_close_btn", null, null));
        closeBtn.setVisibility(View.VISIBLE);
        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Builds one combined list from three queries on the music store: titles of music tracks, then
     * album names, then artist names. The same pattern is used for all three and is wrapped in %
     * so it can match anywhere. Items are appended in that order, so all songs come first, then
     * albums, then artists. An empty or null input returns null, which callers treat as "no
     * results". An exception during the queries is logged and whatever was collected so far is
     * returned, and all three cursors are closed in any case.
     */
    private List<SearchedItemInfo> getSearchedList(String searchedStr) {
        ELog.d("filter = " + searchedStr);

        if (TextUtils.isEmpty(searchedStr)) {
            return null;
        }

        // Trimming removes leading and trailing spaces, so "  love " searches for "love". A query
        // of only spaces becomes empty here and takes the unfiltered branch below.
        searchedStr = searchedStr.trim();
        String[] mSongColumns = new String[] {
            "_id", "artist", "album_id", "album", "title"
        };
        String[] mAlbumColumns = new String[] {
            "_id", "artist", "album"
        };
        String[] mArtistColumns = new String[] {
            "_id", "artist", "number_of_albums", "number_of_tracks"
        };

        List<SearchedItemInfo> searchedItemList = new ArrayList<SearchedItemInfo>();

        Cursor songs = null;
        Cursor artists = null;
        Cursor albums = null;
        Uri mSongUri = MusicStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Uri mAlbumUri = MusicStore.Audio.Albums.EXTERNAL_CONTENT_URI;
        Uri mArtistUri = MusicStore.Audio.Artists.EXTERNAL_CONTENT_URI;
        try {
            if (TextUtils.isEmpty(searchedStr)) {
                songs = MusicUtils.query(this, mSongUri, mSongColumns, "is_music=?", new String[] {
                    "1"
                }, "title");
                albums = MusicUtils.query(this, mAlbumUri, mAlbumColumns, null, null, "album");
                artists = MusicUtils.query(this, mArtistUri, mArtistColumns, null, null, "artist");
            } else {
                String searchWord = MusicUtils.makeSearchWord(searchedStr);
                String[] whereArgs = {
                    "%" + searchWord + "%", "1"
                };
                StringBuilder where = new StringBuilder();
                where.append(MediaStore.Audio.Media.TITLE
                        + " LIKE ?"
                        + " escape '|'");
                where.append(" and ");
                where.append(MediaStore.Audio.Media.IS_MUSIC + "=?");
                songs = MusicUtils.query(this, mSongUri, mSongColumns, where.toString(), whereArgs,
                    "title");

                // Albums and artists have no music flag column, so they are filtered by the
                // pattern alone.
                whereArgs = new String[] {
                    "%" + searchWord + "%"
                };
                albums = MusicUtils.query(this, mAlbumUri, mAlbumColumns,
                    "album LIKE ? " + "escape '|'", whereArgs,
                    "album");

                artists = MusicUtils.query(this, mArtistUri, mArtistColumns,
                    "artist LIKE ? " + "escape '|'",
                    whereArgs, "artist");
            }

            CursorUtils.setSearchedItemListFromCursor(searchedItemList, songs, "song");
            CursorUtils.setSearchedItemListFromCursor(searchedItemList, albums, "album");
            CursorUtils.setSearchedItemListFromCursor(searchedItemList, artists, "artist");
            ELog.d("searchedItemList.size() = " + searchedItemList.size());
        } catch (Exception e) {
            ELog.e(e.toString());
        } finally {
            if (songs != null) {
                songs.close();
            }
            if (albums != null) {
                albums.close();
            }
            if (artists != null) {
                artists.close();
            }
        }

        return searchedItemList;
    }

    private void unregisterReceiverSafe(BroadcastReceiver receiver) {
        ELog.i();
        MusicUtils.unregisterReceiverSafe(this, receiver);
    }

    /**
     * Reads the IS_MUSIC flag of a single track by its content URI. A null cursor or an empty
     * result counts as music. Only an explicit 0 returns false. The loop body runs at most once
     * because of the unconditional break.
     */
    private boolean isMusicFile(long trackId) {
        Cursor c = MusicUtils.query(this,
        ContentUris.withAppendedId(MusicStore.Audio.Media.EXTERNAL_CONTENT_URI, trackId),
                        new String[]{
                                MediaStore.Audio.Media.IS_MUSIC
                        }, null, null, null);

        if (c == null) {
            return true;
        }

        boolean isMusicFile = true;
        while (c.moveToFirst()) {
            if (c.getInt(0) == 0) {
                isMusicFile = false;
            }
            break;
        }
        c.close();
        return isMusicFile;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        ELog.d(query);
        // The filter is saved and passed to the adapter before querying, so that rows drawn by the
        // adapter and any later re-query use the new text.
        mFilterString = query;
        if (mAdapter != null) {
            mAdapter.setFilterString(mFilterString);
        }

        try {
            // Clearing the query hides the list and shows the prompt instead of searching for
            // everything. It also drops mSearchedList so that stale positions cannot be used, and
            // hides the top button.
            if (TextUtils.isEmpty(query)) {
                emptyView.setVisibility(View.VISIBLE);
                mTrackList.setVisibility(View.GONE);
                setEmptyText();
                mIsEmptyViewVisibile = true;
                mSearchedList = null;
                if (mTopButtonController != null) {
                    ELog.d("hide top button");
                    mTopButtonController.hideTopButton();
                }
            } else {
                mTrackList.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.INVISIBLE);
                init(getSearchedList(query));
                mAdapter.notifyDataSetChanged();
            }
            // Every change of text starts the list from the top. Exceptions from views or queries
            // are logged so that the listener still reports the change as handled.
            mTrackList.scrollToPosition(0);
        } catch (Exception e) {
            ELog.w(e.toString());
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        hideSoftKeyboard();
        // Returning false leaves the SearchView's default submit handling in place. The typed text
        // is already applied live by onQueryTextChange.
        return false;
    }

    @Override
    public boolean onClose() {
        // Returning true tells the SearchView that closing is handled here, so its default
        // clear-and-collapse does not run.
        return true;
    }

    @Override
    public boolean onSearchRequested() {
        // Returning false stops the search key from opening a separate search dialog over this
        // screen.
        return false;
    }

    /**
     * Gives the touch tracker a route into the activity's normal touch dispatch, which
     * dispatchTouchEvent itself no longer calls directly.
     */
    public boolean onSuperDispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back in selection mode only leaves selection mode. Otherwise it falls through to the
        // default key-up handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (isSelectionMode()) {
                setSelectMode(0);
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    private void hideSoftKeyboard() {
        // There is no keyboard to hide without a SearchView, which happens when the screen was not
        // opened in search mode.
        if (mSearchView != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
        }
    }

    /**
     * Prepares a delete confirmation for one row. An album or artist expands to all of its songs
     * and a song is its own id. The row index goes in "posList", and "showtoast" and
     * "fromContextMenu" are set for the popup.
     */
    private void deleteItem(int index) {
        long[] list;
        SearchedItemInfo item = mSearchedList.get(index);
        final String type = item.getType();
        ELog.d("type = " + type);

        if ("album".equals(type)) {
            list = MusicUtils.getSongListForAlbum(this, item.getId());
        } else if ("artist".equals(type)) {
            list = MusicUtils.getSongListForArtist(this, item.getId());
        } else {
            list = new long[] {
                item.getId()
            };
        }

        Bundle b = new Bundle();
        b.putString("description", getString(R.string.sp_Delete_this_item_NORMAL_PrDdefault));
        b.putLongArray("items", list);
        b.putIntArray("posList", new int[] {
                index
        });
        b.putBoolean("fromContextMenu", true);
        b.putBoolean("showtoast", true);

        Intent intent = new Intent();
        intent.putExtras(b);
        MusicUtils.createDeletePopup(this, intent, R.string.delete_item);
    }

    @Override
    public void showTopButton(int firstVisibleItem, int visibleItemCount) {
        ELog.d();
        if (mTopButtonController != null) {
            // The controller decides from the first visible row and the visible row count. The
            // button is hidden only if it is currently showing, so no needless hide runs.
            if (mTopButtonController.isTopButtonShouldBeShown(firstVisibleItem, visibleItemCount)) {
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
        // A smooth scroll across hundreds of rows would be slow. If more than 30 rows are above
        // the view, the list first jumps to row 30 and then animates the rest. For example, a
        // first visible row of 500 jumps to 30 and then glides to 0.
        int fixed = 30;
        int firstVisiblePosition = mLayoutManager.findFirstVisibleItemPosition();
        if (firstVisiblePosition > fixed) {
            mTrackList.scrollToPosition(fixed);
        }
        mTrackList.smoothScrollToPosition(0);
    }

    @Override
    public void updateTopButton(boolean isActivated) {
        ELog.d();
        mTopButtonController.updateTopButtonlayout(isActivated);
    }

    /**
     * Records which row view a context menu belongs to, so that onCreateContextMenu can read its
     * position from the menu info.
     */
    @Override
    public void setContextMenuInfo(View view) {
        ((QuickJumpableRecyclerView)mTrackList).setContextMenuInfo(view);
    }

    @Override
    public int getFirstVisibileItemPosition() {
        // Both visible-position getters return -1 before onServiceConnected has created the layout
        // manager.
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

    @Override
    public RecyclerView.ViewHolder getViewHolderAtPosition(int position) {
        if (mTrackList != null) {
            // The index is a child index among the views currently attached to the RecyclerView,
            // not an adapter position. An index past the attached children yields null.
            View view = mTrackList.getChildAt(position);
            if (view == null) {
                return null;
            }
            return mTrackList.getChildViewHolder(view);
        }
        return null;
    }

    @Override
    public boolean isResumedActivity() {
        return isResumed();
    }

    @Override
    public void onShare() {
        // not support
    }

    @Override
    public void onDelete() {
        ELog.i();
        if (mSelectableAdapter == null) {
            ELog.w("mSelectableAdapter is  null");
            return;
        }
        // Three parallel answers from the adapter: the checked rows, the audio ids they expand to,
        // and their list positions. Only a null audio-id list stops the delete.
        final long[] checkedList = mSelectableAdapter.getCheckedList();
        final long[] songIdList = mSelectableAdapter.getCheckedAudioIdList();
        final int[] posList = mSelectableAdapter.getCheckedIndexList();

        if (songIdList == null) {
            ELog.d("song list is null");
            return;
        }
        ELog.d("checkedList count = " + checkedList.length);
        String description;
        Bundle bundle = new Bundle();
        // One checked row gets the singular confirmation text. It is also flagged
        // "fromContextMenu" when it is the only row in the list. Several rows get the plural text.
        if (checkedList.length == 1) {
            description = getString(R.string.sp_Delete_this_item_NORMAL_PrDdefault);
            if (mSelectableAdapter.getAllCount() == 1) {
                bundle.putBoolean("fromContextMenu", true);
            }
        } else {
            description = getString(R.string.sp_Delete_selected_items_NORMAL_PrDdefault);
        }
        bundle.putIntArray("posList", posList);
        bundle.putString("description", description);
        bundle.putBoolean("playlist", false);
        bundle.putLongArray("items", songIdList);

        Intent intent = new Intent();
        intent.putExtras(bundle);
        MusicUtils.createDeletePopup(this, intent, R.string.delete_item);

    }

    @Override
    public void onSelectPlay() {
        final boolean isRemovingDuplicatedSongs = PreferenceUtils.loadIsRemovingDuplicatedSongsEnabled(this);
        ELog.d("isRemovingDuplicatedSongs = " + isRemovingDuplicatedSongs);
        if (mSelectableAdapter == null) {
            ELog.w("mSelectableAdapter is  null");
            return;
        }
        List<TrackInfo> songList;
        // With duplicate removal on, the checked audio ids are turned into one track list in a
        // single lookup. Otherwise tracks for checked songs, then albums, then artists are joined
        // in that order, so a song that is both checked and part of a checked album appears twice.
        if (isRemovingDuplicatedSongs) {
            songList = CursorUtils.getTrackListFromAudioIds(this, mAdapter.getCheckedAudioIdList());
        } else {
            final List<Long> audioIdList = ((QueryListAdapter)mSelectableAdapter).getCheckedAudioIdListForSong();
            final List<Long> albumIdList = ((QueryListAdapter)mSelectableAdapter).getCheckedAlbumIdList();
            final List<Long> artistIdList = ((QueryListAdapter)mSelectableAdapter).getCheckedArtistIdList();
            final List<TrackInfo> trackInfoList = CursorUtils.getTrackListFromAudioIdList(this, audioIdList);
            final List<TrackInfo> albumInfoList = CursorUtils.getTrackListFromAlbumIds(this, albumIdList);
            final List<TrackInfo> artistInfoList = CursorUtils.getTrackListFromArtistIds(this, artistIdList);
            songList = new ArrayList<>();
            if (trackInfoList != null) {
                songList.addAll(trackInfoList);
            }
            if (albumInfoList != null) {
                songList.addAll(albumInfoList);
            }
            if (artistInfoList != null) {
                songList.addAll(artistInfoList);
            }
        }
        // The DRM popup check runs only when exactly one track will play. A true result aborts,
        // and selection mode stays active.
        if (songList != null && songList.size() == 1 && Drm.LGDRM) {
            if (DrmUtils.isDrmPopoup(this, MusicUtils.getFilePath(this, songList.get(0).getAudioId()), songList.get(0).getAudioId())) {
                return;
            }
        }
        try {
            // A playback failure is only logged. Selection mode is then turned off whether or not
            // playback started.
            MusicServiceHelper.playTrack(this, songList, 0, 900);
        } catch (Exception e) {
            ELog.d(e.toString());
        }

        setSelectMode(0);
    }

    @Override
    public void onAddToPlaylist() {
        ELog.i();
        if (mSelectableAdapter == null) {
            ELog.w("mSelectableAdapter is  null");
            return;
        }
        // Passes request code 4, the same code whose result onActivityResult uses to fill a newly
        // created playlist. Selection mode ends right away, without waiting for the dialog.
        PlaylistUtils.showPlaylistDialog(this,
            mSelectableAdapter.getCheckedAudioIdList(), 4);
        setSelectMode(0);
    }

    @Override
    public void updateTitleAndCommand() {
        ELog.d();
        if (mSelectableAdapter == null) {
            ELog.d("mSelectableAdapter is null");
            return;
        }

        // The title shows the number of checked rows. The add, play and delete buttons are enabled
        // only when at least one row is checked, so 0 disables all three.
        final int selectedCount = mSelectableAdapter.getCheckedCount();
        mSelectAllView.setSelectedNumber(selectedCount);
        if (selectedCount > 0) {
            setCommandButtonEnabled(true);
        } else {
            setCommandButtonEnabled(false);
        }
    }

    @Override
    public void updateTitleAndCommand(int selectedCount) {
        ELog.d();
        mSelectAllView.setSelectedNumber(selectedCount);
        if (selectedCount > 0) {
            setCommandButtonEnabled(true);
        } else {
            setCommandButtonEnabled(false);
        }
    }

    /**
     * The three buttons are found by setCommandBarVisibility. This must not run before the command
     * bar has been set up once.
     */
    public void setCommandButtonEnabled(boolean enabled) {
        mAddButton.setEnabled(enabled);
        mPlayButton.setEnabled(enabled);
        mDeleteButton.setEnabled(enabled);
    }

    @Override
    public void setSelectMode(int selectMode) {
        hideSoftKeyboard();
        ELog.d("mode = " + selectMode);
        // The mode is stored before the action bar is rebuilt, because refreshMusicActionBar reads
        // isSelectionMode to choose the bar.
        mSelectionMode = selectMode;
        stopScroll();
        // Leaving selection mode hides the command bar, restores the normal action bar and
        // animates the checkboxes out. Adapter clean-up waits for the end of that animation.
        if (mSelectionMode == 0) {
            setCommandBarVisibility(false, false);
            refreshMusicActionBar();
            setSelectModeAnimationState(1);
            mSelectModeAnimation.startCheckboxAnimation(this, false, new Runnable() {

                @Override
                public void run() {
                    ELog.d("checkbox hide anim done");
                    // Runs after the checkboxes are gone. It switches the adapter out of select
                    // mode and releases it. A delete still marked as running is completed with a
                    // re-query. A list update that playback events deferred during the animation
                    // is then applied.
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
            // An adapter that cannot select falls back to mode 0, so selection mode is never left
            // on without a selectable adapter.
            if (!(mAdapter instanceof ISelectableAdapter)) {
                ELog.d("adapter is not selectable");
                setSelectMode(0);
                return;
            }
            mSelectableAdapter = mAdapter;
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
            setCommandBarVisibility(true, true);
            refreshMusicActionBar();
        }
        // The top button is always redrawn as inactive after a mode change in either direction.
        updateTopButton(false);
    }

    @Override
    public void setCommandBarVisibility(final boolean visibility, boolean isAnim) {
        ELog.d("visible = " + visibility + ", isAnim = " + isAnim);
        // The command bar is reused if it is already in the layout. Otherwise it is inflated into
        // the button-bar area, which first empties that area so that only one bar exists.
        mCommandButtonArea = (LinearLayout)findViewById(R.id.commandbar_select_mode);
        if (mCommandButtonArea == null) {
            mButtonbarLayout = (LinearLayout) findViewById(R.id.button_bar_area);
            mButtonbarLayout.removeAllViews();
            mCommandButtonArea = (HeightAnimLinearLayout) LayoutInflater.from(this)
                .inflate(R.layout.commandbar_select_mode, null);
            mCommandButtonArea.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
            mButtonbarLayout.addView(mCommandButtonArea);
            ELog.d("CommandBar select mode is inflated");
        }
        mAddButton = (LinearLayout) findViewById(R.id.add_to_playlist_btn);
        mPlayButton = (LinearLayout) findViewById(R.id.select_to_play_btn);
        mDeleteButton = (LinearLayout) findViewById(R.id.delete_btn);
        LinearLayout detailButton = (LinearLayout) findViewById(R.id.detail_btn);
        // The detail button from the shared command-bar layout is never used on this screen.
        detailButton.setVisibility(View.GONE);

        if (visibility) {
            mCommandButtonArea.setVisibility(View.VISIBLE);
            // Listeners are attached again each time the bar is shown, in case the bar was just
            // inflated fresh.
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
            if (isAnim) {
                Runnable closingWhenHidden = null;
                mSelectModeAnimation.startBottomCommandBarAnimation(
                    mCommandButtonArea, visibility, closingWhenHidden);
            } else {
                mCommandButtonArea.setVisibility(View.VISIBLE);
            }
        } else {
            // Hiding always goes through the bottom-bar animation, whatever isAnim says. The
            // closing runnable only logs.
            Runnable closingWhenHidden = new Runnable() {

                @Override
                public void run() {
                    ELog.d();
                }
            };
            mSelectModeAnimation.startBottomCommandBarAnimation(
                mCommandButtonArea, visibility, closingWhenHidden);
        }
    }

    @Override
    public void refreshMusicActionBar() {
        if (isSelectionMode()) {
            setSelectModeActionBar();
        } else {
            // In normal mode the search screen puts the SearchView back with the same insets and
            // focus as in onCreate. The plain screen restores the title and the up button.
            if (mIsSearchView) {
                setTitle(R.string.sp_enter_keyword_NORMAL);
                getActionBar().setDisplayHomeAsUpEnabled(false);
                getActionBar().setDisplayShowCustomEnabled(true);
                getActionBar().setCustomView(mSearchView);
                Toolbar parent = (Toolbar)mSearchView.getParent();
                int size = getResources().getDimensionPixelOffset(R.dimen.content_foreground_side_padding);
                parent.setContentInsetsAbsolute(size, size);
                mSearchView.requestFocus();
            } else {
                getActionBar().setCustomView(null);
                getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
                getActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    /**
     * Replaces the action bar with a select-all title bar and animates it in. Tapping the bar's
     * checkbox flips it and checks or unchecks every row to match. The bar then starts with the
     * current count and with its checkbox in step with whether every row is checked.
     */
    private void setSelectModeActionBar() {
        getActionBar().setCustomView(null);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(R.layout.music_checkbox_actionbar_tab);
        mSelectAllView = (TitleBarView) findViewById(R.id.customtitlebar);
        mSelectAllView.setTitle(R.string.sp_select_all_NORMAL);
        mSelectAllView.setOnCheckBoxClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mSelectableAdapter != null) {
                    setCheckedTitleBar(!mSelectAllView.isChecked());
                    mSelectableAdapter.setAllItemChecked(mSelectAllView.isChecked());
                    updateTitleAndCommand();
                }
            }
        });
        mSelectModeAnimation.startActionbarAnimation(null, mSelectAllView.getSlidingLayout(),
            mSelectAllView.getSelectAllCheckBox(), true, new Runnable() {

                @Override
                public void run() {
                    ELog.d();
                }
            });
        // Content insets come from dimension resources, so the select-all view lines up with the
        // row checkboxes.
        Toolbar toolbarParent = (Toolbar) mSelectAllView.getParent();
        toolbarParent.setContentInsetsAbsolute(getResources()
                .getDimensionPixelOffset(R.dimen.music_select_all_view_margin_start), getResources()
                .getDimensionPixelOffset(R.dimen.music_select_all_view_margin_end));
        updateTitleAndCommand();
        setCheckedTitleBar(isCheckedAll());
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

    @Override
    public boolean isCheckedAll() {
        // Without a selectable adapter, nothing counts as fully checked.
        if (mSelectableAdapter == null) {
            ELog.d("mSelectableAdapter is null");
            return false;
        }
        final int selectedCount = mSelectableAdapter.getCheckedCount();
        // True when the checked count equals the total. An empty list with 0 of 0 checked also
        // counts as all checked.
        return mSelectableAdapter.getAllCount() == selectedCount;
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

    @Override
    public void stopScroll() {
        if (mTrackList != null) {
            mTrackList.stopScroll();
        }
    }

    @Override
    public boolean isDeleteAnimationRunning() {
        return getDeleteAnimationState() != 0;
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
    public void startDeleteAnimation(int[] checkedPosList) {
        ELog.d();
        // A null position list means nothing to animate. Selection mode ends, the delete state is
        // reset, and the list is re-queried at once.
        if (checkedPosList == null) {
            ELog.d("posList is null");
            if (isSelectionMode()) {
                setSelectMode(0);
            }
            setDeleteAnimationState(0);
            startUpdateForAnimation();
            return;
        }
        // State 2 can be reached after selection mode has released the adapter, so the adapter is
        // taken back here for the header check below.
        if (getDeleteAnimationState() == 2) {
            // Assign SelectableAdapter
            if (mAdapter instanceof ISelectableAdapter) {
                mSelectableAdapter = mAdapter;
            }
        }
        boolean isAnimate = false;
        final int firstVisibilePosition = getFirstVisibileItemPosition();
        final int lastVisibilePosition = getLastVisibileItemPosition();
        ELog.d("checkedPosList count = " + checkedPosList.length);

        // Positions are removed from the end of the list backwards, so removing one row does not
        // shift the positions of rows still waiting. For example, [2, 5] removes 5 and then 2.
        for (int i = checkedPosList.length - 1; i >= 0; i--) {
            final int position = checkedPosList[i];
            ELog.d("notifyItemRemoved -- " + position);
            // An animation is expected only if at least one removed row is on screen. The first
            // check rules out the -1 values returned before a layout manager exists.
            if (lastVisibilePosition >= firstVisibilePosition && position >= firstVisibilePosition
                && position <= lastVisibilePosition) {
                isAnimate = true;
            }
            mAdapter.onItemDismiss(position);
        }

        // With no visible row removed, no item animation will call back, so the end-of-animation
        // work runs directly here. When only row 0 is visible and the adapter has a header, state
        // 2 is set first so that onAnimationsFinished re-queries.
        if (!isAnimate) {
            ELog.d("isAnimate = false");
            if (firstVisibilePosition == 0 && lastVisibilePosition == 0) {
                if (mSelectableAdapter != null && mSelectableAdapter.getHeaderViewCount() > 0) {
                    setDeleteAnimationState(2);
                }
            }
            onAnimationsFinished();
        }
    }

    @Override
    public void stopUpdateForAnimation() {
        ELog.d();
    }

    @Override
    public void startUpdateForAnimation() {
        ELog.d();
        // Rebuilds the list from the current filter once a delete has finished, so that positions
        // and check state match the store again.
        init(getSearchedList(mFilterString));
    }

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
    public void onPlaybackChanged(int why) {
        ELog.d("reason = " + why);

        // While a delete runs, rows are being removed one by one, and a full redraw would disturb
        // that. The event is dropped.
        if (isDeleteAnimationRunning()) {
            ELog.d("delete animation running. Skip update");
            return;
        }
        switch (why) {
            case 0:
            case 2:
            case 3:
            case 4:
            case 7:
                // For these reason codes the rows are redrawn, for example to update playing
                // indicators. During the checkbox animation the redraw is only flagged, and
                // setSelectMode's hide callback applies it afterwards.
                if (isSelectModeAnimationRunning()) {
                    mSelectModeAnimation.setShouldUpdateList(true);
                } else {
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onQueueChanged() {
        ELog.d();
        // Queue changes do not affect this list. The method returns early during a delete and
        // otherwise does nothing more.
        if (isDeleteAnimationRunning()) {
            ELog.d("delete animation running. Skip update");
            return;
        }
    }

    @Override
    public void onError(int errorCode) {
        ELog.d();
        if (isDeleteAnimationRunning()) {
            ELog.d("delete animation running. Skip update");
            return;
        }
        // A playback error redraws the rows, unless a delete is running.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public ProgressDialog getProgressDialog() {
        // No progress dialog, handler or cursor update is provided through these interface
        // methods.
        return null;
    }

    @Override
    public void updateContent(Cursor info) {
    }

    @Override
    public Handler getProgressHandler() {
        return null;
    }

}
