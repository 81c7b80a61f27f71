/*
 * Edits one list of songs: a user playlist (extras "playlist" and "playlistId", both the playlist
 * id as a string) or the play queue ("playlist" = "nowplaying", with the queue's "playtype"; the
 * player opens it with "fromSlidingPlayer", "firstVisibleItemPos" and the long-pressed
 * "selectedPos"). Rows are dragged by their handle to reorder (EditablePlaylistListAdapter stores
 * the move in the playlist or in the service's queue), and selection mode offers add to
 * playlist, play, remove and details. A playlist has a play-all and shuffle header row and an
 * options item that opens the song picker to add songs to it.
 */
package com.lge.music.app;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.lge.music.R;
import com.lge.music.app.multiselection.MultiSelectionListWithSearchActivity;
import com.lge.music.cloud.CloudMusicUtils;
import com.lge.music.data.albumart.loader.AlbumartLoader;
import com.lge.music.playback.model.TrackInfo;
import com.lge.music.provider.MusicStore;
import com.lge.music.ui.adapter.entryscreen.EditablePlaylistListAdapter;
import com.lge.music.ui.common.recyclerview.EditableLinearLayoutManager;
import com.lge.music.ui.common.recyclerview.EmptyDecoration;
import com.lge.music.ui.common.recyclerview.OnStartDragListener;
import com.lge.music.ui.common.recyclerview.SimpleItemTouchHelperCallback;
import com.lge.music.ui.fastscroll.RecyclerFastScroller;
import com.lge.music.ui.slidingplayer.SlidingPlayer;
import com.lge.music.ui.topbutton.TopButtonController;
import com.lge.music.util.AlbumartUtils;
import com.lge.music.util.CursorUtils;
import com.lge.music.util.ELog;
import com.lge.music.util.MusicServiceHelper;
import com.lge.music.util.MusicUtils;
import com.lge.music.util.PlaylistUtils;
import com.lge.music.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter reports presses on a row's drag handle through onStartDrag, because it is registered
 * as the drag-start listener in onCreate.
 */
public class EditablePlaylistActivity extends TrackListActivity<EditablePlaylistListAdapter>
        implements OnStartDragListener {
    /**
     * A mPlaylist equal to this value marks the queue; any other value is parsed as a numeric
     * playlist id.
     */
    private static final String NOW_PLAYING = "nowplaying";
    /**
     * onActivityResult keeps this request code away from the superclass.
     */
    private static final int REQUEST_ADD_SONGS = 22;
    /**
     * Option id for the picker item; id 36 is the select item.
     */
    private static final int MENU_ADD_SONGS = 48;

    /**
     * What CursorUtils.makeTrackListFromPlaylist reads from a playlist's members.
     */
    private static final String[] PLAYLIST_PROJECTION = {
            "_id", "audio_id", "play_order", "title", "_data", "artist_id", "artist", "duration",
            "album_id", "album", "track", "is_favorite", "is_podcast", "bookmark", "volume_name"
    };

    private String mPlaylist;
    private boolean mIsNowPlaying;
    /**
     * A playlist always plays with 900, and this default is replaced only for the queue by its
     * "playtype". Other values change the add button and the details view.
     */
    private int mPlayType = 900;
    /**
     * -1 means no scroll is pending; updateContent uses the value once and then resets it.
     */
    private int mFirstVisibleItemPos = -1;
    /**
     * Opened from the player: the first queue load enters selection mode with the long-pressed
     * row ("selectedPos") checked.
     */
    private boolean mSelectFromPlayerPending = false;

    /**
     * Drags start only through onStartDrag, because long-press dragging is switched off below.
     */
    private ItemTouchHelper mItemTouchHelper;

    /**
     * Refreshes the title, check state and rows unless the activity is finishing; a text in
     * msg.obj is shown as a toast even then.
     */
    private Handler mProgressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!isFinishing()) {
                updateTitleAndCommand();
                setCheckedTitleBar(isCheckedAll());
                mAdapter.notifyDataSetChanged();
            }
            if (msg.obj != null) {
                MusicUtils.showToast(EditablePlaylistActivity.this, msg.obj.toString());
            }
        }
    };

    private View.OnClickListener mButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.header_play_button) {
                // The play button starts at track 0; the shuffle button passes -1 together with
                // the shuffle flag.
                MusicServiceHelper.playTrack(getApplicationContext(), getTracks(), 0, 900);
            } else if (v.getId() == R.id.header_shuffle_button) {
                MusicServiceHelper.playTrack(getApplicationContext(), getTracks(), -1, 900, true);
            }
        }
    };

    /**
     * A queue row moves playback to it; a playlist row (position 0 is the header) plays the
     * playlist from it in listen mode 10000, otherwise only that song.
     */
    @Override
    void onItemClick(int position) {
        if (mIsNowPlaying) {
            MusicServiceHelper.moveTrackPosition(position, false, true);
            return;
        }
        List<TrackInfo> list;
        int playPosition;
        // Mode 10000 plays the whole list. Subtracting the header count turns an adapter position
        // into an index of getTracks, so with one header row, position 3 plays track 2. Otherwise
        // get(position) indexes the adapter's list directly, header included.
        if (PreferenceUtils.loadListenMode(getApplicationContext()) == 10000) {
            list = getTracks();
            playPosition = position - mAdapter.getHeaderViewCount();
        } else {
            list = new ArrayList<>();
            list.add(mAdapter.getTrackList().get(position));
            playPosition = 0;
        }
        MusicServiceHelper.playTrack(getApplicationContext(), list, playPosition, 900);
    }

    @Override
    void setItemChecked(int position) {
        mAdapter.setItemChecked(position, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ELog.d();
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mPlaylist = intent.getStringExtra("playlist");
        if (mPlaylist == null) {
            mPlaylist = intent.getStringExtra("playlistId");
        }
        if (mPlaylist == null) {
            // Returning here leaves mSlidingPlayer null, which makes onResume and onDestroy skip
            // their work.
            finish();
            return;
        }
        mIsNowPlaying = NOW_PLAYING.equals(mPlaylist);
        if (mIsNowPlaying) {
            // Without the extra, the queue uses the service's current play type.
            mPlayType = intent.getIntExtra("playtype", MusicServiceHelper.getPlayType());
        }
        mFirstVisibleItemPos = intent.getIntExtra("firstVisibleItemPos", -1);
        ELog.d("playlist = " + mPlaylist + ", playType = " + mPlayType);

        setContentView(R.layout.activity_detail_album_dynamic);
        setDynamicActionbar();
        ((TextView) ((ViewGroup) findViewById(R.id.delete_btn)).getChildAt(0))
                .setText(R.string.sp_remove_from_playlist_NORMAL);
        setTitle();

        mSlidingPlayer = new SlidingPlayer(this);

        mAlbumartLoader = new AlbumartLoader(this, AlbumartUtils.getDefaultArtworkForList(this));
        mAlbumartLoader.addDefaultAlbumartCache();
        mAlbumartLoader.setLoadingImage(AlbumartUtils.getDefaultArtworkForList(this).getBitmap());
        // Only a playlist gets the header's play and shuffle listener; the queue passes null.
        mAdapter = new EditablePlaylistListAdapter(this, mAlbumartLoader, mPlayType, mPlaylist, false,
                mIsNowPlaying ? null : mButtonClickListener);
        mSelectableAdapter = mAdapter;
        mAdapter.setFooter(true);
        mAdapter.setOnDragStartListener(this);
        mAdapter.setClickListener(mListItemClickListener);
        mAdapter.setLongClickListener(mListItemLongClickListener);

        mTrackList = (RecyclerView) findViewById(R.id.list);
        mTrackList.addItemDecoration(new EmptyDecoration(this));
        mTrackList.setAdapter(mAdapter);
        // The header and footer counts tell the layout manager which rows are not songs.
        mLayoutManager = new EditableLinearLayoutManager(this, mAdapter.getHeaderViewCount(),
                mAdapter.hasFooter() ? 1 : 0);
        mTrackList.setLayoutManager(mLayoutManager);
        mTrackList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                showTopButton(mLayoutManager.findFirstCompletelyVisibleItemPosition(),
                        recyclerView.getChildCount());
            }
        });
        SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(mAdapter);
        // Dragging starts only from the handle, through onStartDrag.
        callback.setLongPressDragEnable(false);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(mTrackList);
        RecyclerFastScroller fastScroller = (RecyclerFastScroller) findViewById(R.id.recycler_view_fast_scroller);
        fastScroller.attachRecyclerView(mTrackList);
        fastScroller.setAppBarLayout(mAppBarLayout);

        mProgressDialog = MusicUtils.setProgressPopup(this);
        mTopButtonController = new TopButtonController(this);
        mSelectModeAnimation = newSelectModeAnimation();

        // Once bound, onServiceReady reads the queue if it could not be read below.
        mToken = MusicServiceHelper.bindToService(this, this);

        if (mIsNowPlaying) {
            // Consumed by the first loadNowPlaying, which clears it.
            mSelectFromPlayerPending = intent.getBooleanExtra("fromSlidingPlayer", false);
            // Without a bound service the queue is read in onServiceConnected.
            if (MusicServiceHelper.getService() != null) {
                loadNowPlaying();
            }
        }
    }

    private void setTitle() {
        String title = null;
        if (mIsNowPlaying) {
            title = getString(R.string.sp_Now_Playing_list_NORMAL);
        } else {
            Cursor cursor = MusicUtils.query(this, MusicStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                    new String[] { "name" }, "_id=?", new String[] { mPlaylist }, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    title = cursor.getString(0);
                }
                cursor.close();
            }
        }
        if (title != null) {
            mAppBarLayout.setAppBarTitle(title);
        }
    }

    /**
     * The songs of the list without the playlist's header placeholder.
     */
    private List<TrackInfo> getTracks() {
        ArrayList<TrackInfo> all = mAdapter.getTrackList();
        // Math.min guards a list shorter than the header count, so an empty list with one header
        // row gives an empty list instead of an exception.
        return new ArrayList<>(all.subList(Math.min(mAdapter.getHeaderViewCount(), all.size()), all.size()));
    }

    private void loadNowPlaying() {
        List<TrackInfo> queue = MusicServiceHelper.getOriginalTrackList();
        // A null queue becomes an empty list, so updateContent shows the empty view.
        mAdapter.setTrackList(queue != null ? queue : new ArrayList<TrackInfo>());
        mAdapter.initCheckListInfos();
        updateContent(null);
        if (mSelectFromPlayerPending) {
            mSelectFromPlayerPending = false;
            // Only an in-range position is checked; an out-of-range one still enters selection
            // mode with nothing checked.
            int selectedPos = getIntent().getIntExtra("selectedPos", -1);
            if (selectedPos >= 0 && selectedPos < mAdapter.getTrackList().size()) {
                mAdapter.setItemChecked(selectedPos, true);
            }
            setSelectMode(6);
        }
    }

    /**
     * The members come back through the adapter's query handler, which then calls updateContent.
     */
    private void loadPlaylist() {
        Uri uri = MusicStore.Audio.Playlists.Members.getContentUri("external", Long.parseLong(mPlaylist));
        // Only members with is_music=1 are read, in play order.
        mAdapter.getQueryHandler().doQuery(uri, PLAYLIST_PROJECTION, "is_music=1", null,
                MusicStore.Audio.Playlists.Members.PLAY_ORDER, true, true);
    }

    @Override
    public void updateContent(Cursor cursor) {
        boolean isEmpty = mAdapter.getTrackList().isEmpty();
        MusicUtils.setEmptyView(this, null, isEmpty);
        mTrackList.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        // Leaves selection mode once its rows have disappeared.
        if (isEmpty && isSelectionMode()) {
            setSelectMode(0);
        }
        mAdapter.notifyDataSetChanged();
        // Position 0 needs no scroll; the reset stops later reloads from jumping back.
        if (mFirstVisibleItemPos > 0) {
            mLayoutManager.scrollToPositionWithOffset(mFirstVisibleItemPos, 0);
            mFirstVisibleItemPos = -1;
        }
        invalidateOptionsMenu();
    }

    /**
     * A playlist is read again each time, so songs added in the picker show up.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mSlidingPlayer == null) {
            return;
        }
        // Skipped in selection mode, because reloading could shift rows under the checked
        // positions.
        if (!mIsNowPlaying && !isSelectionMode()) {
            loadPlaylist();
        }
        mSlidingPlayer.onActivityResume();
    }

    @Override
    protected void onDestroy() {
        mFinish = true;
        if (mSlidingPlayer != null) {
            if (MusicServiceHelper.getService() != null) {
                try {
                    MusicServiceHelper.getService().unregisterServiceCallback(mIServiceCallback);
                } catch (RemoteException e) {
                    ELog.e(e.getMessage());
                }
            }
            MusicServiceHelper.unbindFromService(mToken);
            // Detaching the adapter releases the list's hold on it before the activity goes.
            mTrackList.setAdapter(null);
            MusicUtils.dismissAllPopup();
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        }
        super.onDestroy();
    }

    @Override
    void onServiceReady() {
        // Performs the queue load that onCreate defers when no service was bound yet; skipped
        // during selection.
        if (mIsNowPlaying && !isSelectionMode()) {
            loadNowPlaying();
        }
        super.onServiceReady();
    }

    /**
     * The queue screen follows the service's queue while nothing is selected.
     */
    @Override
    public void onQueueChanged() {
        super.onQueueChanged();
        if (mIsNowPlaying && !isSelectionMode()) {
            loadNowPlaying();
        }
    }

    // ---- drag ----

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Rows cannot be reordered while they are being selected.
        if (isSelectionMode()) {
            return;
        }
        ((EditableLinearLayoutManager) mLayoutManager).startDrag();
        mItemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void onDrop() {
        ((EditableLinearLayoutManager) mLayoutManager).onDrop();
    }

    // ---- menus and results ----

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is rebuilt on each invalidate, and selection mode shows no options.
        menu.clear();
        if (isSelectionMode()) {
            return false;
        }
        if (!mIsNowPlaying) {
            MenuItem add = menu.add(0, MENU_ADD_SONGS, 0, R.string.sp_Add_to_this_playlist_SHORT);
            add.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        // Select is offered only when there is at least one row to check.
        if (mAdapter.getAllCount() > 0) {
            menu.add(0, 36, 0, R.string.options_menu_select);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_ADD_SONGS:
                Intent intent = new Intent(this, MultiSelectionListWithSearchActivity.class);
                intent.putExtra("listType", 1);
                intent.putExtra("playlistId", Integer.parseInt(mPlaylist));
                intent.putExtra("actionType", 25);
                startActivityForResult(intent, REQUEST_ADD_SONGS);
                return true;
            case 36:
                setSelectMode(6);
                return true;
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 22: the picker added songs to this playlist, which onResume reads again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // For 22 nothing is needed here: onResume runs after the picker returns and reloads the
        // playlist.
        if (requestCode != REQUEST_ADD_SONGS) {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    // ---- selection mode ----

    @Override
    public void setSelectMode(int selectionMode) {
        super.setSelectMode(selectionMode);
        if (selectionMode != 0) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setCommandBarVisibility(boolean visible, boolean animate) {
        super.setCommandBarVisibility(visible, animate);
        if (visible) {
            // Songs of another source cannot go into a playlist on this device.
            mAddButton.setVisibility(mIsNowPlaying && mPlayType != 900 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    void showDetails(long audioId) {
        // Play types 902 and 903 show cloud details, any other non-900 queue type shows the
        // shared-source details, and playlists always use local details.
        if (mIsNowPlaying && (mPlayType == 902 || mPlayType == 903)) {
            CloudMusicUtils.displayDetailInfo(this, audioId);
        } else if (mIsNowPlaying && mPlayType != 900) {
            MusicUtils.smartShareDisplayDetailInfo(this, audioId, mPlayType);
        } else {
            MusicUtils.displayDetailInfo(this, audioId);
        }
    }

    /**
     * Takes the checked rows out of the playlist (every entry of a checked song) or out of the
     * queue, then shows the list again.
     */
    @Override
    public void onDelete() {
        // The checked positions index the adapter's track list, the same list the rows come from.
        int[] positions = mAdapter.getCheckedIndexList();
        if (positions.length == 0) {
            return;
        }
        ArrayList<TrackInfo> tracks = new ArrayList<>();
        for (int position : positions) {
            tracks.add(mAdapter.getTrackList().get(position));
        }
        if (mIsNowPlaying) {
            try {
                MusicServiceHelper.getService().removeTracks(tracks);
            } catch (RemoteException | NullPointerException e) {
                ELog.e(e.toString());
            }
        } else {
            // One placeholder per checked song, so two songs give "audio_id IN (?,?)". Matching by
            // audio id removes every entry of that song in the playlist, including unchecked
            // duplicates.
            StringBuilder where = new StringBuilder("audio_id IN (");
            String[] args = new String[tracks.size()];
            for (int i = 0; i < tracks.size(); i++) {
                where.append(i == 0 ? "?" : ",?");
                args[i] = String.valueOf(tracks.get(i).getAudioId());
            }
            where.append(")");
            long playlistId = Long.parseLong(mPlaylist);
            int count = getContentResolver().delete(
                    MusicStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                    where.toString(), args);
            ELog.d("removed " + count + " from playlist " + playlistId);
            // Clears the stored song count so the playlist's count is worked out again.
            PlaylistUtils.removePlaylistCountCache(playlistId);
        }
        MusicUtils.showToast(this, getString(R.string.sp_removed_NORMAL));
        // Selection ends before the reload, so the queue reload is not skipped and stale checks
        // are not kept.
        setSelectMode(0);
        if (mIsNowPlaying) {
            loadNowPlaying();
        } else {
            loadPlaylist();
        }
    }

    @Override
    public void onSelectPlay() {
        long[] ids = mAdapter.getCheckedAudioIdList();
        if (ids == null || ids.length == 0) {
            return;
        }
        // The queue replays with its own play type, and a playlist with 900.
        MusicServiceHelper.playAll(this, ids, 0, mIsNowPlaying ? mPlayType : 900);
        setSelectMode(0);
    }

    @Override
    public boolean isCheckedAll() {
        int allCount = mAdapter.getAllCount();
        // Requiring allCount > 0 keeps an empty list from counting as all checked.
        return allCount > 0 && allCount == mAdapter.getCheckedCount();
    }

    @Override
    public Handler getProgressHandler() {
        return mProgressHandler;
    }
}
