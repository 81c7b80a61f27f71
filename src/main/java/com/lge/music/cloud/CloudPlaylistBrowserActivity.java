/*
 * Lists the playlists of one cloud, opened from the cloud rows of the Playlists tab. Cloud code 0
 * (the default) is the carrier cloud (U+Box), whose playlists are kept in CloudMusicProvider;
 * cloud code 1000000 lists the albums of that cloud hub account, and any other code its audio
 * playlists. The query runs on the adapter's handler, which hands the cursor to init. A tap opens
 * the playlist's tracks in CloudTrackBrowserActivity; a long press on a carrier cloud playlist asks
 * to delete it.
 */
package com.lge.music.cloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lge.cloudhub.iface.CloudHubMediaStore;
import com.lge.music.R;
import com.lge.music.app.NoStatusbarInLandActivity;
import com.lge.music.cloud.provider.music.CloudMusicProvider;
import com.lge.music.cloudhub.CloudHubManager;
import com.lge.music.util.ELog;
import com.lge.music.util.MusicUtils;

public class CloudPlaylistBrowserActivity extends NoStatusbarInLandActivity {

    /**
     * Cloud code read from the "cloudCode" extra, 0 when absent; startQuery picks its branch from
     * it, and the long-press listener offers delete only when it is 0.
     */
    private long mCloudCode;
    /**
     * Cloud hub account of mCloudCode; it stays null for code 0, whose query branch builds no
     * CloudHubMediaStore URI.
     */
    private Long mAccountId;
    private RecyclerView mList;
    private TextView mEmptyView;
    /**
     * Holds the current playlist cursor; its query handler runs startQuery, and init swaps the
     * result in.
     */
    private CloudPlaylistListAadapter mAdapter;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        mCloudCode = getIntent().getLongExtra("cloudCode", 0);
        ELog.d("playlist = " + getIntent().getStringExtra("playlist") + ", cloudCode = " + mCloudCode);

        if (mCloudCode != 0) {
            // With no account, the activity finishes before any view or receiver exists; onDestroy
            // still runs in that case, which is why it checks mAdapter for null.
            mAccountId = CloudHubManager.getCloudServiceAccountId(this, mCloudCode);
            if (mAccountId == null) {
                ELog.w("No account for cloud " + mCloudCode);
                finish();
                return;
            }
            setTitle(CloudHubManager.getCloudName(this, mCloudCode));
        } else {
            setTitle(R.string.sp_uplusbox_NORMAL);
        }
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        FrameLayout root = new FrameLayout(this);
        mList = new RecyclerView(this);
        mList.setLayoutManager(new LinearLayoutManager(this));
        root.addView(mList);
        mEmptyView = new TextView(this);
        mEmptyView.setText(R.string.sp_nomusic_NORMAL);
        mEmptyView.setGravity(android.view.Gravity.CENTER);
        mEmptyView.setVisibility(View.GONE);
        root.addView(mEmptyView);
        setContentView(root);

        // Starts with no cursor; rows appear only after the first query reaches init.
        mAdapter = new CloudPlaylistListAadapter(this, null, mCloudCode);
        mAdapter.setFooter(true);
        mAdapter.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getChildAdapterPosition can return -1 for a row being removed; openPlaylist
                // rejects negative positions.
                openPlaylist(mList.getChildAdapterPosition(v));
            }
        });
        // A long press asks to delete a playlist of the carrier cloud.
        mAdapter.setLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Cursor cursor = mAdapter.getCursor();
                // Returning false leaves the long press unconsumed for cloud hub playlists and for
                // rows the cursor cannot reach, such as position -1.
                if (mCloudCode != 0 || cursor == null
                        || !cursor.moveToPosition(mList.getChildAdapterPosition(v))) {
                    return false;
                }
                Intent intent = new Intent();
                intent.putExtra("description", getString(R.string.sp_Delete_this_item_NORMAL_PrDdefault));
                intent.putExtra("playlist", true);
                // The popup gets a one-element array holding this row's _id.
                intent.putExtra("items", new long[] {cursor.getLong(cursor.getColumnIndexOrThrow("_id"))});
                CloudMusicUtils.createDeletePopup(CloudPlaylistBrowserActivity.this, intent, R.string.delete_item);
                return true;
            }
        });
        // The delete popup tells the end of a delete with this broadcast.
        registerReceiver(mDataSetReceiver, new IntentFilter("com.lge.music.datasetchanged"),
                RECEIVER_NOT_EXPORTED);
        // The adapter is attached while its cursor is still null, so the list starts empty until
        // init runs.
        mList.setAdapter(mAdapter);

        // The first load; later loads come from the refresh flag in onResume, from
        // onActivityResult and from the data-set broadcast.
        startQuery();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set when the player was opened from here, so the counts are read again on return.
        if (CloudMusicUtils.isCloudPlaylistCursorRefresh) {
            // The flag is cleared before the query, so one return from the player causes one
            // reload.
            CloudMusicUtils.isCloudPlaylistCursorRefresh = false;
            startQuery();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A track list may have changed the playlist.
        startQuery();
    }

    private final BroadcastReceiver mDataSetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast reruns the whole query rather than patching rows.
            startQuery();
        }
    };

    @Override
    protected void onDestroy() {
        MusicUtils.unregisterReceiverSafe(this, mDataSetReceiver);
        if (mAdapter != null) {
            // Passing null lets the adapter drop the last query's cursor before the activity goes
            // away.
            mAdapter.changeCursor(null);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void startQuery() {
        Uri uri;
        String[] projection;
        String selection;
        String orderBy;
        // Example: code 0 reads provider playlists named non-empty, sorted by name; code 1000000
        // reads albums with media_type=2, sorted by album_key; any other code reads that account's
        // audio playlists.
        if (mCloudCode == 0) {
            uri = CloudMusicProvider.CloudColumns.PLAYLIST_CONTENT_URI;
            projection = new String[] {"_id", "name", "playlist_count"};
            selection = "name != ''";
            orderBy = "name";
        } else if (mCloudCode == 1000000L) {
            uri = CloudHubMediaStore.AlbumInfo.getContentUri(mAccountId);
            projection = new String[] {"_id", "album_name", "child_count"};
            selection = "media_type=2";
            orderBy = "album_key";
        } else {
            uri = CloudHubMediaStore.AudioPlaylistInfo.getContentUri(mAccountId);
            projection = new String[] {"_id", "name", "audio_count"};
            selection = "name != ''";
            orderBy = "name";
        }
        // Token 0 and a null cookie; the result comes back through the adapter's handler rather
        // than as a return value.
        mAdapter.getQueryHandler().startQuery(0, null, uri, projection, selection, null, orderBy);
    }

    /**
     * Takes the cursor of the playlist query.
     */
    public void init(Cursor cursor) {
        mAdapter.changeCursor(cursor);
        // A null cursor and a cursor with zero rows both show the "no music" text and hide the
        // list.
        boolean empty = cursor == null || cursor.getCount() == 0;
        mEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        mList.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    private void openPlaylist(int position) {
        Cursor cursor = mAdapter.getCursor();
        // Guards against position -1 and against positions past the end when the cursor changed
        // after the tap.
        if (cursor == null || position < 0 || !cursor.moveToPosition(position)) {
            ELog.w("position = " + position);
            return;
        }
        // The id is sent as a String because CloudTrackBrowserActivity parses the "playlist" extra
        // with Long.parseLong.
        String playlistId = String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.EMPTY, "vnd.android.cursor.dir/cloudtrack");
        intent.setClass(this, CloudTrackBrowserActivity.class);
        intent.putExtra("playlist", playlistId);
        intent.putExtra("playlistId", playlistId);
        // Long.valueOf makes putExtra store a Long object; getLongExtra on the receiving side
        // still reads it as a long.
        intent.putExtra("cloudCode", Long.valueOf(mCloudCode));
        // Any result, whatever request code 7 returns, triggers the requery in onActivityResult.
        startActivityForResult(intent, 7);
    }
}
