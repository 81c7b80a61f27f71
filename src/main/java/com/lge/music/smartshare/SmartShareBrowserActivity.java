/*
 * Lists the songs of one nearby media server (extra "serverid", opened from the "Nearby devices"
 * list) and plays them with play type 901. SmartShareListAdapter's query handler reads the
 * server's rows of the SmartShare audio table and hands each result to init, which puts a
 * placeholder row in front for the play/shuffle header at adapter position 0. A tap plays the list
 * from that row (only that song outside listen mode 10000), a long press offers "play selection",
 * and the search item narrows the list to titles or artists containing the typed text, which the
 * adapter then marks in the rows through getConstraint.
 */
package com.lge.music.smartshare;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.SearchView;
import android.widget.Toolbar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lge.lgdynamicactionbar.AppBarLayout;
import com.lge.music.R;
import com.lge.music.app.NoStatusbarInLandActivity;
import com.lge.music.config.MusicConfig;
import com.lge.music.playback.IMediaPlaybackServiceCallback;
import com.lge.music.playback.MediaPlaybackServiceCallbackStub;
import com.lge.music.ui.pinchview.GroupIndexApi;
import com.lge.music.util.ELog;
import com.lge.music.util.MusicServiceHelper;
import com.lge.music.util.MusicUtils;
import com.lge.music.util.PreferenceUtils;

import java.util.ArrayList;

public class SmartShareBrowserActivity extends NoStatusbarInLandActivity implements MusicUtils.Defs,
        ServiceConnection, MediaPlaybackServiceCallbackStub.OnPlaybackServiceListener {

    private static final String TAG = SmartShareBrowserActivity.class.getSimpleName();

    private long mServerId = -1;
    /**
     * Cursor held by the adapter, placeholder row included; the adapter sets it through
     * updateCursor whenever it changes cursor.
     */
    private Cursor mTrackCursor;
    private SmartShareListAdapter mAdapter;
    private RecyclerView mTrackRecyclerView;

    /**
     * Filter text of the current query; valid only while it is not empty.
     */
    private String mConstraint = null;
    private boolean mConstraintIsValid = false;

    /**
     * Adapter position of the row whose context menu is open.
     */
    private int mSelectedPosition = -1;

    /**
     * Set at the start of onDestroy so a late service connection registers no callback.
     */
    private boolean mFinish = false;
    private MusicServiceHelper.ServiceToken mToken;
    private IMediaPlaybackServiceCallback mIServiceCallback = new MediaPlaybackServiceCallbackStub();

    /**
     * The sharing app notifies the audio table while it collects or drops a server's songs; the
     * list is queried again with the current filter.
     */
    private ContentObserver mObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            if (mAdapter != null) {
                getTrackCursor(mAdapter.getQueryHandler(), mConstraint, true);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            mServerId = savedInstanceState.getLong("serverid", -1);
        } else {
            mServerId = getIntent().getLongExtra("serverid", -1);
        }
        ELog.i("serverId = " + mServerId);

        setContentView(R.layout.activity_common_recyclerview);

        setActionBar((Toolbar) findViewById(R.id.toolbar));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(false);
        ((AppBarLayout) findViewById(R.id.app_bar)).setAppBarTitle(getServerName());

        mAdapter = new SmartShareListAdapter(this, null, this, false, false, mHeaderClickListener);
        mAdapter.setClickListener(mListItemClickListener);
        mAdapter.setLongClickListener(mListItemLongClickListener);

        mTrackRecyclerView = (RecyclerView) findViewById(R.id.list_recyclerview);
        mTrackRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mTrackRecyclerView.setAdapter(mAdapter);
        registerForContextMenu(mTrackRecyclerView);

        getContentResolver().registerContentObserver(
                SmartShareMediaStore.Audio.Media.getContentUri("smartshare"), true, mObserver);

        // The playback callback is registered in onServiceConnected.
        mToken = MusicServiceHelper.bindToService(this, this);

        getTrackCursor(mAdapter.getQueryHandler(), null, true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putLong("serverid", mServerId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The now-playing row may have changed while another screen was on top.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mAdapter != null) {
            mAdapter.stopNowPlayingAnim();
        }
    }

    @Override
    public void onDestroy() {
        mFinish = true;
        getContentResolver().unregisterContentObserver(mObserver);

        if (MusicServiceHelper.getService() != null) {
            try {
                MusicServiceHelper.getService().unregisterServiceCallback(mIServiceCallback);
            } catch (RemoteException e) {
                ELog.e(e.toString());
            }
        }
        MusicServiceHelper.unbindFromService(mToken);

        // Changing to no cursor closes the one the adapter holds; a query finishing later finds
        // no adapter in init and closes its own cursor.
        if (mAdapter != null) {
            mAdapter.changeCursor(null);
            mAdapter = null;
        }
        super.onDestroy();
    }

    private String getServerName() {
        String name = null;
        Cursor cursor = MusicUtils.query(this,
                SmartShareMediaStore.Servers.Media.getContentUri("smartshare"),
                new String[]{"_display_name"}, "server_id=?",
                new String[]{String.valueOf(mServerId)}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        return name;
    }

    /**
     * Songs of the server, in the order the "Nearby devices" list plays them (group index, then
     * title key); a filter keeps the rows whose title or artist contains it. An async query
     * returns null and ends in init through the adapter's query handler.
     */
    private Cursor getTrackCursor(SmartShareListAdapter.SmartShareQueryHandler queryHandler,
            String filter, boolean async) {
        String groupIndexQuery;
        if ("CN".equals(MusicConfig.COUNTRY)) {
            groupIndexQuery = GroupIndexApi.getGroupIndexQuery(this, "title_key");
        } else {
            groupIndexQuery = GroupIndexApi.getGroupIndexQuery(this, "index_key");
        }
        String[] cols = new String[]{"_id", "title", "artist", "album", "duration", "_data",
                "server_id", "index_key", groupIndexQuery};

        StringBuilder where = new StringBuilder("server_id=?");
        ArrayList<String> args = new ArrayList<String>();
        args.add(String.valueOf(mServerId));
        if (!TextUtils.isEmpty(filter)) {
            where.append(" AND (title LIKE ? OR artist LIKE ?)");
            args.add("%" + filter + "%");
            args.add("%" + filter + "%");
        }
        mConstraint = filter;
        mConstraintIsValid = !TextUtils.isEmpty(filter);

        Uri uri = SmartShareMediaStore.Audio.Media.getContentUri("smartshare");
        return queryHandler.doQuery(uri, cols, where.toString(), args.toArray(new String[0]),
                "group_index, title_key", async);
    }

    /**
     * Shows a query result: isLimited marks the first, at most 100 rows long part of an async
     * query, and scrollToTop brings the list back to its start (after a new filter).
     */
    public void init(Cursor newCursor, boolean isLimited, boolean scrollToTop) {
        ELog.i("isLimited = " + isLimited);
        if (mAdapter == null) {
            if (newCursor != null) {
                newCursor.close();
            }
            return;
        }

        mAdapter.changeCursor(getMergedCursor(newCursor));
        boolean empty = mTrackCursor == null || mTrackCursor.getCount() == 0;
        MusicUtils.setEmptyView(this, null, TAG, empty);

        if (scrollToTop) {
            mTrackRecyclerView.scrollToPosition(0);
        }
    }

    /**
     * Puts a row with _id 0 in front of a non-empty result, so the songs start at position 1 below
     * the header; track lists built from the cursor skip that row.
     */
    private Cursor getMergedCursor(Cursor cursor) {
        if (cursor == null || cursor.isClosed()) {
            return null;
        }
        if (cursor.getCount() <= 0 || cursor instanceof MergeCursor) {
            return cursor;
        }

        String[] columns = cursor.getColumnNames();
        Object[] row = new Object[columns.length];
        row[cursor.getColumnIndexOrThrow("_id")] = 0;
        MatrixCursor matrixCursor = new MatrixCursor(columns);
        matrixCursor.addRow(row);

        return new MergeCursor(new Cursor[]{matrixCursor, cursor});
    }

    public void updateCursor(Cursor cursor) {
        mTrackCursor = cursor;
    }

    public boolean getConstraintIsValid() {
        return mConstraintIsValid;
    }

    public String getConstraint() {
        return mConstraint;
    }

    private View.OnClickListener mHeaderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mTrackCursor == null) {
                return;
            }
            if (v.getId() == R.id.header_play_button) {
                MusicServiceHelper.playAll(SmartShareBrowserActivity.this, mTrackCursor, 0, 901);
            } else if (v.getId() == R.id.header_shuffle_button) {
                MusicServiceHelper.playAll(SmartShareBrowserActivity.this, mTrackCursor, -1, 901, true);
            }
        }
    };

    private View.OnClickListener mListItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = mTrackRecyclerView.getChildAdapterPosition(view);
            if (mTrackCursor == null || position < mAdapter.getHeaderViewCount()) {
                ELog.w("position = " + position);
                return;
            }

            // Listen mode 10000 replaces the queue with the whole list from the tapped song;
            // otherwise only that song is added and played.
            if (PreferenceUtils.loadListenMode(getApplicationContext()) == 10000) {
                MusicServiceHelper.playAll(SmartShareBrowserActivity.this, mTrackCursor,
                        position - mAdapter.getHeaderViewCount(), 901);
            } else {
                long[] list = {mAdapter.getItemId(position)};
                MusicServiceHelper.playAll(SmartShareBrowserActivity.this, list, 0, 901);
            }
        }
    };

    private View.OnLongClickListener mListItemLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            int position = mTrackRecyclerView.getChildAdapterPosition(view);
            if (position < mAdapter.getHeaderViewCount()) {
                return false;
            }
            mSelectedPosition = position;
            openContextMenu(mTrackRecyclerView);
            return true;
        }
    };

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (mTrackCursor == null || !mTrackCursor.moveToPosition(mSelectedPosition)) {
            return;
        }
        menu.setHeaderTitle(mTrackCursor.getString(mTrackCursor.getColumnIndexOrThrow("title")));
        menu.add(0, 162, 0, R.string.play_selection);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() == 162 && mAdapter != null) {
            long[] list = {mAdapter.getItemId(mSelectedPosition)};
            MusicServiceHelper.playAll(this, list, 0, 901);
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final SearchView searchView = new SearchView(getActionBar().getThemedContext());
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (mAdapter != null) {
                    init(getTrackCursor(mAdapter.getQueryHandler(), newText, false), false, true);
                }
                return true;
            }
        });

        // Collapsing the search view clears its text, which lists every song again.
        menu.add(0, 69, 0, R.string.sp_search_music)
                .setIcon(android.R.drawable.ic_menu_search)
                .setActionView(searchView)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS
                        | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        if (mFinish) {
            return;
        }
        if (MusicServiceHelper.getService() != null) {
            try {
                ((MediaPlaybackServiceCallbackStub) mIServiceCallback).setOnPlaybackServiceListener(this);
                MusicServiceHelper.getService().registerServiceCallback(mIServiceCallback);
            } catch (RemoteException e) {
                ELog.e(e.toString());
            }
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        ELog.w();
        finish();
    }

    @Override
    public void onPlaybackChanged(int status) {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onQueueChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onError(int error) {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }
}
