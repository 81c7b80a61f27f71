/*
 * Lets the user check several rows of one media list and then runs a single action on the songs
 * behind them. onCreate reads the launch extras into mSelectionSet, builds the toolbar and list in
 * code, and starts an asynchronous query through ListQueryHandler, whose result comes back to
 * initCursor. mCheckedIds holds the selection by row id, not by position, so check marks survive
 * each re-query made by setFilter and are restored in initCursor. It is also saved and restored
 * with the filter across recreation. Done turns the checked rows into song ids and dispatches on
 * the action type; delete alone waits for the datasetchanged broadcast before the screen closes.
 */
package com.lge.music.app.multiselection;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toolbar;

import com.lge.music.R;
import com.lge.music.app.NoStatusbarInLandActivity;
import com.lge.music.cloudhub.CloudHubManager;
import com.lge.music.data.CursorInfo;
import com.lge.music.data.multiselection.ListQueryHandler;
import com.lge.music.data.multiselection.MultiSelectionSet;
import com.lge.music.provider.MusicStore;
import com.lge.music.smartshare.SmartShareMediaStore;
import com.lge.music.util.CursorUtils;
import com.lge.music.util.ELog;
import com.lge.music.util.MusicServiceHelper;
import com.lge.music.util.MusicUtils;
import com.lge.music.util.PlaylistUtils;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Picks several items of one list and applies one action to their songs. The list is given by
 * "listType": 1 songs (of "artist" / "album" when given; the favorites for "playlist" =
 * "favorite" when removing, deleting or uploading them), 4 playlists, 5 folders, 6 genres, 7
 * SmartShare and 8 HomeCloud songs of server "serverid". The action is "actionType": 24 remove
 * from the favorites or from playlist "playlistId", 25 add to playlist "playlistId" (the result
 * carries its id as the string extra "playlist_id"), 48 add to the favorites, to the play queue
 * ("playlist" = "nowplaying") or to playlist "playlistId", 61 delete, 71 upload to the cloud
 * (into folder "cloudHub_folderId" of account "account_id" when one is given). Checked items stay
 * checked while the list is filtered.
 */
public class MultiSelectionListActivity extends NoStatusbarInLandActivity implements
        ListQueryHandler.OnInitListener, ServiceConnection {
    /**
     * Menu item ids; the order argument in onCreateOptionsMenu puts select all before done.
     */
    private static final int MENU_SELECT_ALL = 1;
    private static final int MENU_DONE = 2;

    /**
     * Holds every launch extra plus the current filter; startQuery, getDisplayColumn,
     * getActionTitle and doAction all read their settings from it.
     */
    protected MultiSelectionSet mSelectionSet = new MultiSelectionSet();
    private ListQueryHandler mQueryHandler;
    private SimpleCursorAdapter mAdapter;
    private ListView mListView;
    /**
     * Row _id values of checked items, kept apart from the ListView's checked positions, because a
     * filter re-query gives the same item a new position. For example, id 12 checked, filtered out
     * and then shown again comes back checked. Being a set, a second add of the same id changes
     * nothing.
     */
    private final HashSet<Long> mCheckedIds = new HashSet<>();
    /**
     * Token from bindToService; onDestroy passes it back to unbind.
     */
    private MusicServiceHelper.ServiceToken mToken;
    /**
     * Set only just before the delete popup opens, so the receiver below ignores datasetchanged
     * broadcasts sent while the user is still choosing.
     */
    private boolean mDeleteRequested = false;
    /**
     * Both stay null until onCreateOptionsMenu runs, which is why updateMenuItems checks them for
     * null.
     */
    private MenuItem mSelectAllItem;
    private MenuItem mDoneItem;

    /**
     * The delete popup announces the end of its work with this broadcast.
     */
    private BroadcastReceiver mDataSetChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Without this check, any data change broadcast would close the screen mid-selection.
            if (mDeleteRequested) {
                MultiSelectionListActivity.this.setResult(RESULT_OK);
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing listType means a song list. A missing actionType gives 0, which no case in
        // doAction handles, so Done only logs a warning.
        mSelectionSet.setListType(intent.getIntExtra("listType", 1));
        mSelectionSet.setActionType(intent.getIntExtra("actionType", 0));
        mSelectionSet.setArtistId(intent.getStringExtra("artist"));
        mSelectionSet.setAlbumId(intent.getStringExtra("album"));
        mSelectionSet.setPlaylist(intent.getStringExtra("playlist"));
        // -1 stands for no playlist; actions 24 and 48 use the id only when it is 0 or more.
        mSelectionSet.setPlaylistId(intent.getIntExtra("playlistId", -1));
        // The server id comes as a String from the artist screen and as a long from the player.
        Object serverId = intent.getExtras() != null ? intent.getExtras().get("serverid") : null;
        // String.valueOf turns either form into text, so a Long 42 becomes "42", ready to serve as
        // a selection argument in startQuery.
        mSelectionSet.setServerId(serverId != null ? String.valueOf(serverId) : null);
        // 0 means not given for these three; doAction tests the account id first, then the cloud
        // type, against 0.
        mSelectionSet.setCloudType(intent.getLongExtra("cloudType", 0));
        mSelectionSet.setCloudHubFolderId(intent.getLongExtra("cloudHub_folderId", 0));
        mSelectionSet.setAccountId(intent.getLongExtra("account_id", 0));
        ELog.d("listType = " + mSelectionSet.getListType() + ", actionType = "
                + mSelectionSet.getActionType() + ", playlist = " + mSelectionSet.getPlaylist()
                + ", playlistId = " + mSelectionSet.getPlaylistId());

        // Toolbar on top; the frame below gets height 0 with weight 1, so it fills whatever height
        // the toolbar leaves.
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Toolbar toolbar = new Toolbar(this);
        root.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        FrameLayout content = new FrameLayout(this);
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        mListView = new ListView(this);
        mListView.setId(android.R.id.list);
        content.addView(mListView);
        TextView emptyView = new TextView(this);
        emptyView.setId(R.id.emptyView);
        emptyView.setText(R.string.sp_nomusic_NORMAL);
        emptyView.setGravity(Gravity.CENTER);
        content.addView(emptyView);
        // The ListView shows this text whenever the adapter has no rows, including when a filter
        // matches nothing.
        mListView.setEmptyView(emptyView);
        setContentView(root);
        setActionBar(toolbar);
        // The up arrow is handled as android.R.id.home in onOptionsItemSelected and simply
        // finishes.
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // Starts without a cursor; initCursor supplies it. The mapped column must appear in
        // startQuery's projection, which always includes the display column.
        mAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_multiple_choice,
                null, new String[] { getDisplayColumn() }, new int[] { android.R.id.text1 }, 0);
        mListView.setAdapter(mAdapter);
        // In multiple choice mode the ListView flips an item's check before calling the click
        // listener, so isItemChecked already reports the new state that is mirrored into
        // mCheckedIds.
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListView.isItemChecked(position)) {
                    mCheckedIds.add(id);
                } else {
                    mCheckedIds.remove(id);
                }
                updateTitle();
            }
        });

        // The filter is restored before startQuery runs, so the recreated list is narrowed exactly
        // as before; initCursor then re-checks the saved ids.
        if (savedInstanceState != null) {
            long[] checked = savedInstanceState.getLongArray("checked");
            if (checked != null) {
                for (long id : checked) {
                    mCheckedIds.add(id);
                }
            }
            mSelectionSet.setFilter(savedInstanceState.getString("filter"));
        }
        // The title shows the restored count even before the first query returns.
        updateTitle();

        // Registered before any action can start, so the delete popup's broadcast is caught;
        // onDestroy unregisters it.
        registerReceiver(mDataSetChangedReceiver, new IntentFilter("com.lge.music.datasetchanged"));
        mToken = MusicServiceHelper.bindToService(this, this);
        // The listener is set before startQuery, so the first cursor reaches initCursor.
        mQueryHandler = new ListQueryHandler(this, null, mSelectionSet.getListType());
        mQueryHandler.setOnInitListener(this);
        startQuery();
    }

    /**
     * The column shown in each row and matched by the filter. For example, list type 5 gives
     * "folder", while 1, 7, 8 and any unlisted type give "title".
     */
    private String getDisplayColumn() {
        switch (mSelectionSet.getListType()) {
            case 4:
            case 6:
                return "name";
            case 5:
                return "folder";
            default:
                return "title";
        }
    }

    /**
     * Calling equals on the literal means a missing playlist extra gives false.
     */
    private boolean isFavorites() {
        return "favorite".equals(mSelectionSet.getPlaylist());
    }

    /**
     * Runs the query of the list type, narrowed by the filter, on the handler's worker.
     */
    private void startQuery() {
        // Each case starts its where clause without a leading AND and adds one argument per "?" in
        // the same order. For example, a song list for artist "3" filtered by "ab" yields "title
        // != '' AND is_music=1 AND artist_id=? AND title LIKE ? ESCAPE ..." with arguments "3" and
        // "%" + makeSearchWord("ab") + "%".
        Uri uri;
        StringBuilder where = new StringBuilder();
        ArrayList<String> args = new ArrayList<>();
        String sortOrder;
        switch (mSelectionSet.getListType()) {
            case 4:
                uri = MusicStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
                where.append("name != ''");
                sortOrder = "name";
                break;
            case 5:
                uri = MusicStore.Audio.Folders.EXTERNAL_CONTENT_URI;
                where.append("folder != ''");
                sortOrder = "folder_key";
                break;
            case 6:
                uri = MusicStore.Audio.Genres.EXTERNAL_CONTENT_URI;
                where.append("name != ''");
                sortOrder = "genre_key";
                break;
            case 7:
            case 8:
                uri = SmartShareMediaStore.Audio.Media.getContentUri(mSelectionSet.getListType() == 7
                        ? SmartShareMediaStore.VOLUME_SMARTSHARE : SmartShareMediaStore.VOLUME_HOMECLOUD);
                where.append("server_id=?");
                args.add(mSelectionSet.getServerId());
                sortOrder = "title";
                break;
            default:
                uri = MusicStore.Audio.Media.EXTERNAL_CONTENT_URI;
                where.append("title != '' AND is_music=1");
                if (mSelectionSet.getArtistId() != null) {
                    where.append(" AND artist_id=?");
                    args.add(mSelectionSet.getArtistId());
                }
                if (mSelectionSet.getAlbumId() != null) {
                    where.append(" AND album_id=?");
                    args.add(mSelectionSet.getAlbumId());
                }
                if (isFavorites()) {
                    // Adding offers the songs that are not favorites yet; the other actions work
                    // on the favorites.
                    where.append(mSelectionSet.getActionType() == 48
                            ? " AND (is_favorite IS NULL OR is_favorite=0)" : " AND is_favorite=1");
                }
                sortOrder = "title_key";
                break;
        }
        String filter = mSelectionSet.getFilter();
        // A filter of only spaces counts as no filter; otherwise the trimmed text becomes a
        // contains-match.
        if (filter != null && filter.trim().length() > 0) {
            where.append(" AND ").append(getDisplayColumn()).append(" LIKE ? ESCAPE '")
                    .append(CursorUtils.SQL_ESCAPE_CHAR).append("'");
            args.add("%" + MusicUtils.makeSearchWord(filter.trim()) + "%");
        }
        // A genre list gets the unknown genre's row (_id, name, genre_index) put in front.
        String[] projection = mSelectionSet.getListType() == 6
                ? new String[] { "_id", "name", "genre_index" }
                : new String[] { "_id", getDisplayColumn() };
        // The resulting cursor arrives later through initCursor.
        mQueryHandler.doQuery(uri, projection, where.toString(), args.toArray(new String[0]),
                sortOrder, true);
    }

    /**
     * Narrows the list to items whose name holds filter; null shows everything again.
     */
    protected void setFilter(String filter) {
        // Checked ids are left alone, so items hidden by the filter stay selected.
        mSelectionSet.setFilter(filter);
        startQuery();
    }

    @Override
    public void initCursor(Cursor cursor, CursorInfo cursorInfo, boolean isAsyncQuery) {
        // A query that completes after the activity is closing would have no adapter to own its
        // cursor, so the cursor is closed here.
        if (isFinishing() || isDestroyed()) {
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        // changeCursor also closes the previous cursor, so each filter re-query releases the old
        // one.
        mAdapter.changeCursor(cursor);
        // Check marks are re-applied by id, because the old positions belonged to the previous
        // cursor.
        for (int i = 0; i < mAdapter.getCount(); i++) {
            mListView.setItemChecked(i, mCheckedIds.contains(mAdapter.getItemId(i)));
        }
        // Select all depends on the new row count.
        updateMenuItems();
    }

    private void updateTitle() {
        // Counts every checked id, including ones the filter now hides: 3 checked with 1 shown
        // still reads 3.
        setTitle(getString(R.string.sp_selected_NORMAL, String.valueOf(mCheckedIds.size())));
        updateMenuItems();
    }

    /**
     * Done needs a checked item, select all a shown one. The items are updated in place, so a
     * search field in the app bar keeps its text and focus.
     */
    private void updateMenuItems() {
        if (mDoneItem != null) {
            mDoneItem.setEnabled(!mCheckedIds.isEmpty());
        }
        if (mSelectAllItem != null) {
            mSelectAllItem.setEnabled(mAdapter != null && mAdapter.getCount() > 0);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Done is always in the bar with its text. The menu may be created after the first cursor
        // arrives, so updateMenuItems runs here as well.
        mSelectAllItem = menu.add(0, MENU_SELECT_ALL, 0, R.string.sp_select_all_NORMAL);
        mDoneItem = menu.add(0, MENU_DONE, 1, getActionTitle());
        mDoneItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        updateMenuItems();
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Action 25 falls to the default add title; 24 and 48 switch wording when working on the
     * favorites.
     */
    private int getActionTitle() {
        switch (mSelectionSet.getActionType()) {
            case 24:
                return isFavorites() ? R.string.sp_remove_favorites : R.string.sp_remove_from_playlist_NORMAL;
            case 48:
                return isFavorites() ? R.string.sp_menu_add_favorites : R.string.sp_Add_to_this_playlist_SHORT;
            case 61:
                return R.string.delete_item;
            case 71:
                return R.string.sp_upload_NORMAL;
            default:
                return R.string.sp_Add_to_this_playlist_SHORT;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_SELECT_ALL: {
                // Checks every shown item, or unchecks them when all are checked already.
                boolean allChecked = mAdapter.getCount() > 0;
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    allChecked &= mCheckedIds.contains(mAdapter.getItemId(i));
                }
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    long id = mAdapter.getItemId(i);
                    if (allChecked) {
                        mCheckedIds.remove(id);
                    } else {
                        mCheckedIds.add(id);
                    }
                    mListView.setItemChecked(i, !allChecked);
                }
                updateTitle();
                return true;
            }
            case MENU_DONE:
                doAction();
                return true;
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The songs behind the checked items: the ids themselves for song lists, else the songs of
     * the checked playlists, folders or genres.
     */
    private long[] getCheckedSongs() {
        // Copies the set in its own iteration order, which need not match the list order.
        long[] ids = new long[mCheckedIds.size()];
        int i = 0;
        for (long id : mCheckedIds) {
            ids[i++] = id;
        }
        switch (mSelectionSet.getListType()) {
            case 4:
                // For types 4, 5 and 6 the checked ids are playlist, folder or genre ids, which
                // MusicUtils expands into the ids of their songs.
                return MusicUtils.getSongListForPlaylists(this, ids);
            case 5:
                return MusicUtils.getSongListForFolders(this, ids);
            case 6:
                return MusicUtils.getSongListForGenres(this, ids);
            default:
                return ids;
        }
    }

    private void doAction() {
        long[] songs = getCheckedSongs();
        // Nothing to act on, for example when every checked playlist is empty, so the screen stays
        // open.
        if (songs == null || songs.length == 0) {
            return;
        }
        int playlistId = mSelectionSet.getPlaylistId();
        ELog.d("actionType = " + mSelectionSet.getActionType() + ", songs = " + songs.length);
        switch (mSelectionSet.getActionType()) {
            case 24:
                if (isFavorites()) {
                    PlaylistUtils.removeFavoritePlaylist(this, songs);
                } else if (playlistId >= 0) {
                    removeFromPlaylist(playlistId, songs);
                }
                break;
            case 25: {
                PlaylistUtils.addToPlaylist(this, songs, playlistId);
                Intent result = new Intent();
                result.putExtra("playlist_id", String.valueOf(playlistId));
                setResult(RESULT_OK, result);
                finish();
                return;
            }
            case 48:
                if (isFavorites()) {
                    PlaylistUtils.addToFavoritePlaylist(this, songs);
                } else if ("nowplaying".equals(mSelectionSet.getPlaylist())) {
                    PlaylistUtils.addToCurrentPlaylist(this, songs);
                } else if (playlistId >= 0) {
                    PlaylistUtils.addToPlaylist(this, songs, playlistId);
                }
                break;
            case 61: {
                // The popup text is singular for one song; "items" carries the song ids to delete.
                Bundle bundle = new Bundle();
                bundle.putString("description", getString(songs.length == 1
                        ? R.string.sp_Delete_this_song_NORMAL : R.string.sp_Delete_selected_songs_NORMAL));
                bundle.putLongArray("items", songs);
                Intent delIntent = new Intent();
                delIntent.putExtras(bundle);
                // Set before the popup opens, so its finishing broadcast closes this screen.
                mDeleteRequested = true;
                MusicUtils.createDeletePopup(this, delIntent, R.string.delete_item);
                // The screen closes when the delete is done (mDataSetChangedReceiver).
                return;
            }
            case 71: {
                // Only the songs returned by makeNonDrmList are uploaded; if none remain, the
                // screen stays open.
                long[] uploadable = MusicUtils.makeNonDrmList(this, songs, 14);
                if (uploadable == null || uploadable.length == 0) {
                    return;
                }
                // CloudHubManager closes this screen once the request is sent.
                if (mSelectionSet.getAccountId() != 0) {
                    CloudHubManager.requestUploadHere(this, mSelectionSet.getAccountId(), uploadable,
                            mSelectionSet.getCloudType(), mSelectionSet.getCloudHubFolderId());
                } else if (mSelectionSet.getCloudType() != 0) {
                    CloudHubManager.requestUpload(this, mSelectionSet.getCloudType(), uploadable);
                } else {
                    CloudHubManager.requestUpload(this, uploadable);
                }
                return;
            }
            default:
                // An unknown or missing action type leaves the screen open without a result.
                ELog.w("unknown actionType " + mSelectionSet.getActionType());
                return;
        }
        // Common exit for actions 24 and 48, even when no branch matched.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Every entry of the given songs leaves user playlist playlistId.
     */
    private void removeFromPlaylist(long playlistId, long[] songs) {
        // One placeholder per song: songs 5, 9 and 12 give "audio_id IN (?,?,?)" with arguments
        // "5", "9" and "12". doAction never calls this with an empty array, so the clause is never
        // "IN ()".
        StringBuilder where = new StringBuilder("audio_id IN (");
        String[] args = new String[songs.length];
        for (int i = 0; i < songs.length; i++) {
            where.append(i == 0 ? "?" : ",?");
            args[i] = String.valueOf(songs[i]);
        }
        where.append(")");
        // Deletes from the members table of that playlist on the external volume; the returned row
        // count is only logged.
        int count = getContentResolver().delete(
                MusicStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                where.toString(), args);
        ELog.d("removed " + count + " from playlist " + playlistId);
        // Drops the cached member count of this playlist after the removal.
        PlaylistUtils.removePlaylistCountCache(playlistId);
        MusicUtils.showToast(this, getString(R.string.sp_removed_NORMAL));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The set is copied into a long array under "checked", the key onCreate reads back
        // together with "filter".
        long[] checked = new long[mCheckedIds.size()];
        int i = 0;
        for (long id : mCheckedIds) {
            checked[i++] = id;
        }
        outState.putLongArray("checked", checked);
        outState.putString("filter", mSelectionSet.getFilter());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Undoes onCreate's registration and binding, then changeCursor(null) closes the adapter's
        // current cursor.
        MusicUtils.unregisterReceiverSafe(this, mDataSetChangedReceiver);
        MusicServiceHelper.unbindFromService(mToken);
        if (mAdapter != null) {
            mAdapter.changeCursor(null);
        }
        super.onDestroy();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Both connection callbacks only log; nothing here waits on the service being connected.
        ELog.d();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        ELog.d();
    }
}
