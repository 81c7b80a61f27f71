/*
 * Track list of one built-in playlist card (recently added, recently played, most played,
 * podcasts), one folder or one genre. The extras say which: "playlist" names the card, "folder"
 * carries the folder id and "genre" the genre id (-1 for songs without a genre), both with
 * "albumname" for the title. The folder's other extras (its art, path and song count) are not
 * needed here. The list is a CursorLoader result with a dummy header row
 * in front (getMergedCursor) for the play-all and shuffle buttons, so adapter positions and cursor
 * rows line up. Long-press enters selection mode with add to playlist, play, delete and details.
 * AlbumDetailActivity is this screen for one album: it overrides the extras, the adapter, the
 * title and the query. The player, app bar, selection mode and top button are TrackListActivity's.
 */
package com.lge.music.app;

import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.pm.ActivityInfo;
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
import android.os.Message;
import android.os.RemoteException;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lge.lgdrm.Drm;
import com.lge.music.R;
import com.lge.music.data.albumart.loader.AlbumartLoader;
import com.lge.music.playback.model.TrackInfo;
import com.lge.music.provider.MusicStore;
import com.lge.music.ui.adapter.common.selectableadapter.CursorRecyclerViewSelectableAdapter;
import com.lge.music.ui.adapter.entryscreen.CommonDetailAdapter;
import com.lge.music.ui.common.recyclerview.EmptyDecoration;
import com.lge.music.ui.common.recyclerview.MusicLinearLayoutManager;
import com.lge.music.ui.common.recyclerview.RecyclerListAnimator;
import com.lge.music.ui.fastscroll.RecyclerFastScroller;
import com.lge.music.ui.pinchview.GroupIndexApi;
import com.lge.music.ui.selectmode.IDeleteAnimation;
import com.lge.music.ui.slidingplayer.SlidingPlayer;
import com.lge.music.ui.topbutton.TopButtonController;
import com.lge.music.util.AlbumartUtils;
import com.lge.music.util.CursorUtils;
import com.lge.music.util.DrmUtils;
import com.lge.music.util.ELog;
import com.lge.music.util.LDBUtils;
import com.lge.music.util.MusicServiceHelper;
import com.lge.music.util.MusicUtils;
import com.lge.music.util.Permissions;
import com.lge.music.util.PreferenceUtils;
import com.lge.music.util.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the loader callbacks for its single track query, the delete-animation interface that
 * selection mode uses to drive row removal, and the item-animator listener whose
 * onAnimationsFinished ends selection mode and resumes loading.
 */
public class CommonDetailActivity extends TrackListActivity<CursorRecyclerViewSelectableAdapter<RecyclerView.ViewHolder>>
        implements LoaderManager.LoaderCallbacks<Cursor>, IDeleteAnimation,
        RecyclerView.ItemAnimator.ItemAnimatorFinishedListener {
    /**
     * The only loader this screen uses. restartCursorLoader, startUpdateForAnimation and
     * stopUpdateForAnimation look it up by this id, so it must match the id passed to initLoader
     * in onCreate.
     */
    private static final int LOADER_ID = 0;
    /**
     * While the media scanner runs, the list reloads at most once in this many milliseconds.
     */
    private static final int CURSORLOADER_THROTTLE_TIME = 10000;

    /**
     * Each of these four values of the "playlist" extra picks a query in onCreateLoader and a
     * title in setTitle. They are compared as constant.equals(mPlaylist), so a null mPlaylist
     * falls through to the folder and genre branches.
     */
    private static final String PLAYLIST_RECENTLY_ADDED = "recentlyadded";
    private static final String PLAYLIST_RECENTLY_PLAYED = "recentlyplayed";
    private static final String PLAYLIST_MOST_PLAYED = "mostplayed";
    private static final String PLAYLIST_PODCASTS = "podcasts";

    /**
     * The columns the adapter binds plus those CursorUtils.makeTrackList needs to queue the list.
     */
    private static final String[] PROJECTION = {
            "_id", "title", "_display_name", "artist", "artist_id", "album", "album_id",
            "duration", "_data", "index_key", "volume_name", "track", "is_favorite",
            "is_podcast", "bookmark", "mime_type"
    };

    /**
     * After each cursor swap, onLoadFinished tells it to update its visibility, because the list
     * length may have changed.
     */
    private RecyclerFastScroller mFastScroller;

    /**
     * The merged cursor taken back from the adapter: row 0 is the header dummy.
     */
    Cursor mTrackCursor;

    /**
     * readExtras fills these fields and onSaveInstanceState writes them back under the same keys.
     * onCreateLoader checks the playlist first, then the folder, then the genre, so if more than
     * one is set, the first one wins.
     */
    private String mPlaylist;
    private String mFolderId;
    /**
     * Parsed with Long.parseLong in setTitle and onCreateLoader, so a value that is not a number
     * throws NumberFormatException in both.
     */
    private String mGenreId;
    /**
     * The folder's, the genre's or the album's name.
     */
    String mAlbumName;

    /**
     * 0 means no delete animation is pending, and any other value counts as running. Only state 2
     * is tested by value here, in startDeleteAnimation and onAnimationsFinished.
     */
    private int mDeleteAnimationState;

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
                        DrmUtils.showNotiDRMPopup(CommonDetailActivity.this, 14, true);
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
            }
            // This check sits outside the switch, so a message with any what value, including ones
            // not handled above, can carry a toast text.
            if (msg.obj != null) {
                MusicUtils.showToast(CommonDetailActivity.this, msg.obj.toString());
            }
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
                    // Checked rows may belong to the removed storage, so selection ends before the
                    // list reloads.
                    setSelectMode(0);
                }
                restartCursorLoader();
            } else if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
                restartCursorLoader();
            }
        }
    };

    private BroadcastReceiver mLanguageChangedListener = new BroadcastReceiver() {
        // The adapter's cached unknown-artist and unknown-album texts are reloaded before
        // notifyDataSetChanged, so rebound rows show the new language. setTitle runs again because
        // card and unknown-genre titles come from string resources.
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.lge.music.languagechanged".equals(intent.getAction())) {
                MusicUtils.dismissAllPopup();
                if (mAdapter != null) {
                    reloadUnknownStrings();
                    mAdapter.notifyDataSetChanged();
                }
                setTitle();
            }
        }
    };

    View.OnClickListener mButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Stays null until the first onLoadFinished, and again after onLoaderReset, so the
            // buttons do nothing before there is data.
            if (mTrackCursor == null) {
                return;
            }
            if (v.getId() == R.id.header_play_button) {
                // Queues the whole list from index 0, the first track. onItemClick queues the same
                // list with the tapped index.
                MusicServiceHelper.playTrack(getApplicationContext(),
                        CursorUtils.makeTrackList(mTrackCursor), 0, 900);
                LDBUtils.sendLog(CommonDetailActivity.this, "Music_List_Button", "PlayAll");
            } else if (v.getId() == R.id.header_shuffle_button) {
                // -1 with shuffle on lets the service pick the first track at random.
                MusicServiceHelper.playAll(CommonDetailActivity.this, mTrackCursor, -1, 900, true);
                LDBUtils.sendLog(CommonDetailActivity.this, "Music_List_Button", "ShuffleAll");
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ELog.d();
        setRequestedOrientation(getResources().getInteger(R.integer.manifest_screen_orientation_config));
        super.onCreate(savedInstanceState);

        // A true result ends onCreate at this point, with no views set, no receivers registered
        // and no loader started.
        if (Permissions.requestStoragePermission(this)) {
            return;
        }
        // On API 30 and later, without all-files access the screen hands off to
        // AllFilesPermissionActivity and closes itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
            Intent intent = new Intent(this, AllFilesPermissionActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return;
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // As written here, readExtras always returns true. The false branch finishes before any
        // receiver is registered, so nothing is left to unregister.
        if (!readExtras(savedInstanceState)) {
            finish();
            return;
        }

        // addDataScheme("file") is needed because the media and scanner broadcasts carry file data
        // URIs. A filter with no scheme matches only intents without data. The language receiver
        // below uses a custom action and so has no scheme.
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

        // A non-null mSlidingPlayer is also what onResume and onDestroy test to see that setup got
        // this far.
        mSlidingPlayer = new SlidingPlayer(this);

        mTrackList = (RecyclerView) findViewById(R.id.list);
        mTrackList.setItemAnimator(new RecyclerListAnimator(this));
        mTrackList.addItemDecoration(new EmptyDecoration(this));
        mTrackList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int first = mLayoutManager.findFirstCompletelyVisibleItemPosition();
                // When no row is completely visible but the list is scrolled to its very top, for
                // example when the first row is taller than the screen, the first position is
                // treated as 0, so the top button logic sees the top.
                if (first == RecyclerView.NO_POSITION && mTrackList.computeVerticalScrollOffset() == 0) {
                    first = 0;
                }
                showTopButton(first, recyclerView.getChildCount());
            }
        });

        // The adapter is built before the layout manager, which takes its header count and a
        // footer count of 1 because setFooter(true) is called first.
        mAdapter = createAdapter();
        mAdapter.setFooter(true);
        setListeners(mListItemClickListener, mListItemLongClickListener);
        mTrackList.setAdapter(mAdapter);

        mLayoutManager = new MusicLinearLayoutManager(this, mAdapter.getHeaderViewCount(),
                mAdapter.hasFooter() ? 1 : 0);
        mTrackList.setLayoutManager(mLayoutManager);
        mFastScroller = (RecyclerFastScroller) findViewById(R.id.recycler_view_fast_scroller);
        mFastScroller.attachRecyclerView(mTrackList);
        mFastScroller.setAppBarLayout(mAppBarLayout);

        // The token is kept so onDestroy can unbind with it.
        mToken = MusicServiceHelper.bindToService(this, this);
        setTitle();
        // The loader starts last, after the extras are read, so onCreateLoader sees the list type.
        // Results arrive in onLoadFinished.
        getLoaderManager().initLoader(LOADER_ID, null, this);

        mProgressDialog = MusicUtils.setProgressPopup(this);
        mTopButtonController = new TopButtonController(this);
        mSelectModeAnimation = newSelectModeAnimation();
    }

    /**
     * Reads which list to show; false closes the screen.
     */
    boolean readExtras(Bundle savedInstanceState) {
        // Saved state is preferred over the intent, so a recreated screen keeps the list it was
        // showing. Any key that is missing leaves its field null.
        Bundle extras = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        if (extras != null) {
            mPlaylist = extras.getString("playlist");
            mFolderId = extras.getString("folder");
            mGenreId = extras.getString("genre");
            mAlbumName = extras.getString("albumname");
        }
        ELog.d("playlist = " + mPlaylist + ", folder = " + mFolderId + ", genre = " + mGenreId);
        LDBUtils.sendLog(this, "Music_DetailActivity", "CommonDetail");
        return true;
    }

    /**
     * Position 0 is the header, so the tapped track is at position - 1 in the queued list. In
     * listen mode 10000 the whole list is queued, otherwise only the tapped track.
     */
    @Override
    void onItemClick(int position) {
        // The DRM check runs before anything is queued, so a blocked file neither plays nor
        // replaces the queue.
        long audioId = mAdapter.getItemId(position);
        ELog.d("position = " + position + ", audioId = " + audioId);
        if (Drm.LGDRM) {
            String audioPath = MusicUtils.getFilePath(getApplicationContext(), audioId);
            if (DrmUtils.isDrmPopoup(CommonDetailActivity.this, audioPath, audioId)) {
                return;
            }
        }
        List<TrackInfo> list;
        // Example: a tap on position 3, the third track, becomes index 2 in the full list. In the
        // single-track branch the index is reset to 0 because the list holds only that track.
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

    // ---- calls the base adapter type lacks: AlbumDetailActivity makes them on its own adapter ----

    CursorRecyclerViewSelectableAdapter<RecyclerView.ViewHolder> createAdapter() {
        // The default artwork serves both as a cached entry and as the image shown while real
        // album art loads.
        mAlbumartLoader = new AlbumartLoader(this, AlbumartUtils.getDefaultArtworkForList(this));
        mAlbumartLoader.addDefaultAlbumartCache();
        mAlbumartLoader.setLoadingImage(AlbumartUtils.getDefaultArtworkForList(this).getBitmap());
        CommonDetailAdapter adapter = new CommonDetailAdapter(this, mAlbumartLoader, null, mButtonClickListener);
        // Reads mFolderId, so readExtras must run before this, as it does in onCreate.
        adapter.setIsFolderDetail(mFolderId != null);
        return adapter;
    }

    /**
     * onDestroy calls this with two nulls to drop the listeners, which reference the activity.
     */
    void setListeners(View.OnClickListener click, View.OnLongClickListener longClick) {
        ((CommonDetailAdapter) mAdapter).setClickListener(click);
        ((CommonDetailAdapter) mAdapter).setLongClickListener(longClick);
    }

    @Override
    void setItemChecked(int position) {
        ((CommonDetailAdapter) mAdapter).setItemChecked(position, true);
    }

    void reloadUnknownStrings() {
        ((CommonDetailAdapter) mAdapter).reloadUnknownStrings(this);
    }

    /**
     * onResume passes true while music is playing, to restart the indicator on the now-playing
     * row. onStop passes false, only to stop it.
     */
    void stopNowPlayingAnim(boolean restart) {
        ((CommonDetailAdapter) mAdapter).stopNowPlayingAnim();
        if (restart) {
            ((CommonDetailAdapter) mAdapter).startNowPlayingAnim();
        }
    }

    /**
     * Cards show their own name; folders and genres the name they were opened with.
     */
    void setTitle() {
        // Example: playlist "mostplayed" takes the most-played string. A folder opened without
        // "albumname" gives a null title, and the app bar title is then left unchanged.
        String title;
        if (PLAYLIST_RECENTLY_ADDED.equals(mPlaylist)) {
            title = getString(R.string.recentlyadded);
        } else if (PLAYLIST_RECENTLY_PLAYED.equals(mPlaylist)) {
            title = getString(R.string.sp_RECENTLYPLAYED_NORMAL);
        } else if (PLAYLIST_MOST_PLAYED.equals(mPlaylist)) {
            title = getString(R.string.sp_MOSTPLAYED_PLAYLIST_NORMAL);
        } else if (PLAYLIST_PODCASTS.equals(mPlaylist)) {
            title = getString(R.string.podcasts_title);
        } else if (mGenreId != null && Long.parseLong(mGenreId) == CursorUtils.UNKNOWN_GENRE) {
            title = getString(R.string.sp_unknown_genre_NORMAL);
        } else {
            title = mAlbumName;
        }
        if (title != null) {
            mAppBarLayout.setAppBarTitle(title);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri = MusicStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String where;
        String[] selectionArgs = null;
        String sortOrder;

        if (PLAYLIST_RECENTLY_ADDED.equals(mPlaylist)) {
            where = "title != '' AND is_music=1";
            sortOrder = "date_added DESC";
        } else if (PLAYLIST_RECENTLY_PLAYED.equals(mPlaylist)) {
            where = "title != '' AND date_played>0 AND is_music=1";
            sortOrder = "date_played DESC";
        } else if (PLAYLIST_MOST_PLAYED.equals(mPlaylist)) {
            where = "title != '' AND count_played>0 AND is_music=1";
            sortOrder = "count_played DESC";
        } else if (PLAYLIST_PODCASTS.equals(mPlaylist)) {
            where = "title != '' AND is_podcast=1";
            sortOrder = "title_key";
        } else if (mFolderId != null) {
            where = "title != '' AND folder_id=? AND is_music=1";
            // The folder id is bound as a ? argument rather than spliced into the where clause.
            selectionArgs = new String[] { mFolderId };
            // Sorts by file name first, then by the group index order of index_key, then by
            // title_key to break ties.
            sortOrder = "_display_name, "
                    + GroupIndexApi.getStrGroupIndexSortOrder(this, "index_key") + ", title_key";
        } else if (mGenreId != null && Long.parseLong(mGenreId) != CursorUtils.UNKNOWN_GENRE) {
            // A known genre is queried through its members URI. The unknown genre, in the next
            // branch, queries the media table for rows whose genre is null.
            uri = MusicStore.Audio.Genres.Members.getContentUri(Long.parseLong(mGenreId));
            where = "title != '' AND is_music=1";
            sortOrder = "title_key";
        } else if (mGenreId != null) {
            where = "title != '' AND genre IS NULL AND is_music=1";
            sortOrder = "title_key";
        } else {
            // If no extra matched, every music track is shown, sorted by title.
            ELog.w("nothing to show");
            where = "title != '' AND is_music=1";
            sortOrder = "title_key";
        }
        return newLoader(uri, where, selectionArgs, sortOrder);
    }

    Loader<Cursor> newLoader(Uri uri, String where, String[] selectionArgs, String sortOrder) {
        CursorLoader loader = new CursorLoader(this, uri, PROJECTION, where, selectionArgs, sortOrder);
        // Throttling is decided only when the loader is created, while a scan is running.
        // restartCursorLoader sets the throttle back to 0.
        if (MusicUtils.isMediaScannerScanning(this)) {
            loader.setUpdateThrottle(CURSORLOADER_THROTTLE_TIME);
        }
        return loader;
    }

    /**
     * A folder, genre or album whose last song is gone closes the screen; a card shows its empty
     * text. The title is set again, as an album may only have its name from the first track.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        ELog.d();
        // mAdapter is null once onDestroy has run, so a late result is ignored.
        if (mAdapter == null) {
            return;
        }
        boolean isEmpty = cursor == null || cursor.isClosed() || cursor.getCount() <= 0;
        // Example: deleting the last song of a folder finishes the screen. An empty card instead
        // swaps in null, because getMergedCursor gives null for an empty result, so neither the
        // header nor any rows show.
        if (isEmpty && mPlaylist == null) {
            ELog.d("no songs left. finish activity");
            finish();
            return;
        }

        mAdapter.swapCursor(getMergedCursor(cursor));
        // Taken from the adapter so that it is the merged cursor with the header at row 0, or null
        // for an empty result.
        mTrackCursor = mAdapter.getCursor();
        mFastScroller.setShouldUpdateVisibility(true);

        MusicUtils.setEmptyView(this, null, isEmpty);
        setTitle();
        if (isEmpty) {
            MusicUtils.sendAccessbilityEventForEmpty(this, getString(R.string.sp_nomusic_NORMAL));
            if (isSelectionMode()) {
                setSelectMode(0);
            }
        }
        if (cursor != null && !cursor.isClosed()) {
            // Notifications are watched on the whole media URI, so changes to any track, even one
            // queried through a genre members URI, trigger a reload.
            cursor.setNotificationUri(getContentResolver(), MusicStore.Audio.Media.EXTERNAL_CONTENT_URI);
        }
        // The menu depends on mTrackCursor and on selection mode, so it is rebuilt after every
        // load.
        invalidateOptionsMenu();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops every reference to the old cursor so nothing reads it after the loader closes it.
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
        // Uses the same emptiness test as onLoadFinished, so an empty result never gets a header.
        if (cursor == null || cursor.isClosed() || cursor.getCount() <= 0) {
            return null;
        }
        // A cursor that is already merged is passed through, so a second header row is never
        // stacked on top.
        if (cursor instanceof MergeCursor) {
            return cursor;
        }
        // The dummy uses PROJECTION, so both parts have the same columns at the same indices.
        // Example: 5 tracks give 6 rows, and adapter position 1 is the first track.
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
    protected void onResume() {
        super.onResume();
        // A null player means onCreate returned early, so there is nothing to resume.
        if (mSlidingPlayer == null) {
            return;
        }
        mSlidingPlayer.onActivityResume();
        if (mAdapter != null) {
            // Rebinds every row so the now-playing marks match what the service is playing now.
            mAdapter.notifyDataSetChanged();
            if (MusicServiceHelper.isPlaying()) {
                stopNowPlayingAnim(true);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mAdapter != null) {
            stopNowPlayingAnim(false);
        }
    }

    @Override
    protected void onDestroy() {
        ELog.i();
        // mFinish is set first, before any teardown. Everything inside the mSlidingPlayer check
        // was created only by an onCreate that ran to the end.
        mFinish = true;
        if (mSlidingPlayer != null) {
            // The list is detached from the adapter before the adapter's cursor and listeners are
            // cleared.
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
                setListeners(null, null);
                mAdapter = null;
            }
            // The safe variant is used so that a receiver which was never registered does not
            // throw.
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
        // Uses the same keys that readExtras reads, so restoring from this bundle rebuilds the
        // same query.
        outState.putString("playlist", mPlaylist);
        outState.putString("folder", mFolderId);
        outState.putString("genre", mGenreId);
        outState.putString("albumname", mAlbumName);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        // No menu is shown before the first load or during selection mode. The ids 19 and 36 must
        // match those handled in onOptionsItemSelected.
        if (mTrackCursor == null || isSelectionMode()) {
            return false;
        }
        MenuItem search = menu.add(1, 19, 0, R.string.search_title);
        Drawable icon = getDrawable(R.drawable.ic_t_search);
        // mutate() gives this drawable its own state, so the color filter does not tint other
        // users of the same icon resource.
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
     * 26 and 27 are the DRM popup results; the rest is TrackListActivity's.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case 26:
                if (resultCode == RESULT_OK && intent != null) {
                    // Example: with 3 ids under "items", the tracks are deleted and the toast uses
                    // the plural form for 3. If deleteTracks returns false, no toast and no
                    // broadcast follow.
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
            default:
                super.onActivityResult(requestCode, resultCode, intent);
                break;
        }
    }

    // ---- selection mode ----

    @Override
    void onSelectModeOff() {
        // Clears the adapter's checks before dropping the reference. If a delete animation is
        // pending, its state is reset and the loader started again so the deferred reload still
        // happens.
        if (mSelectableAdapter != null) {
            mSelectableAdapter.setSelectModeOff();
        }
        mSelectableAdapter = null;
        if (isDeleteAnimationRunning()) {
            setDeleteAnimationState(0);
            startUpdateForAnimation();
        }
    }

    @Override
    public void onDelete() {
        if (mSelectableAdapter == null) {
            return;
        }
        // Both the ids and their adapter positions go to the delete popup. posList later reaches
        // startDeleteAnimation for the row removal.
        long[] deleteArray = mSelectableAdapter.getCheckedList();
        if (deleteArray == null) {
            return;
        }
        Bundle delBundle = new Bundle();
        if (deleteArray.length == 1) {
            delBundle.putString("description", getString(R.string.sp_Delete_this_song_NORMAL));
            // The "fromContextMenu" flag is added only when one song is selected and the list
            // holds exactly one row.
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
        // The DRM popup check runs only for a single selection. With several tracks selected they
        // are queued without it.
        if (playArray.length == 1 && Drm.LGDRM) {
            String filePath = MusicUtils.getFilePath(this, playArray[0]);
            if (DrmUtils.isDrmPopoup(this, filePath, playArray[0])) {
                return;
            }
        }
        // Plays the checked tracks from the first one, then leaves selection mode.
        MusicServiceHelper.playTrack(this,
                CursorUtils.getTrackListFromAudioIds(getApplicationContext(), playArray), 0, 900);
        setSelectMode(0);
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
        // Example: 10 rows, 3 that cannot be shared and 7 checked gives 7 + 3 = 10, so true. If
        // all 10 cannot be shared, the first test makes it false.
        return allCount != cannotBeShared
                && allCount == mSelectableAdapter.getCheckedCount() + cannotBeShared;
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
        // A null list means there are no rows to animate, so selection ends, the state resets and
        // loading resumes at once.
        if (posList == null) {
            if (isSelectionMode()) {
                setSelectMode(0);
            }
            setDeleteAnimationState(0);
            startUpdateForAnimation();
            return;
        }
        if (getDeleteAnimationState() == 2) {
            // In state 2 the selection adapter may already have been cleared by onSelectModeOff,
            // so the main adapter is used instead.
            mSelectableAdapter = mAdapter;
        }
        int first = getFirstVisibileItemPosition();
        int last = getLastVisibileItemPosition();
        boolean isAnimate = false;
        if (mSelectableAdapter instanceof CursorRecyclerViewSelectableAdapter) {
            CursorRecyclerViewSelectableAdapter adapter = (CursorRecyclerViewSelectableAdapter) mSelectableAdapter;
            // Removal runs from the last position to the first, so earlier removals do not shift
            // positions still waiting to be removed.
            for (int i = posList.length - 1; i >= 0; i--) {
                // Animation is expected only if a removed position lies inside a valid visible
                // range. Example: first 2, last 8 and posList {1, 5} animates because of 5. With
                // nothing visible, last is not at or above first and nothing counts.
                if (last >= first && posList[i] >= first && posList[i] <= last) {
                    isAnimate = true;
                }
                adapter.notifyItemRemoved(posList[i]);
            }
            if (adapter.getCursor() != null) {
                // The requery makes the cursor count match the rows the adapter has just dropped.
                adapter.getCursor().requery();
            }
        }
        if (!isAnimate) {
            // With nothing visible to wait for, the finishing step runs at once instead of waiting
            // for the animator.
            onAnimationsFinished();
        }
    }

    @Override
    public void onAnimationsFinished() {
        // Ends selection mode first. The loader is restarted only when the pending state is 2.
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
        // Undoes stopUpdateForAnimation: the orientation is released and the loader started again,
        // which also delivers changes that arrived while it was stopped.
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
        // The orientation is not locked on display id 4. The loader is stopped so that no reload
        // reorders rows mid-animation.
        if (MusicUtils.getCurrentDisplayId(this) != 4) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }
        Loader<Cursor> loader = getLoaderManager().getLoader(LOADER_ID);
        if (loader != null) {
            loader.stopLoading();
        }
    }
}
