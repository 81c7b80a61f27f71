/*
 * Lists the tracks of one cloud playlist (extras playlist/playlistId, the playlist id as a
 * String, and cloudCode). Cloud code 0 is the carrier cloud (U+Box), whose playlists live in
 * CloudMusicProvider and stream with play type 902; for a cloud hub code the tracks are the
 * members of that account's audio playlist, or of the album for code 1000000, and stream with play
 * type 903. A tap plays the list from the tapped track after the network and mobile-data checks.
 */
package com.lge.music.cloud;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.lge.cloudhub.iface.CloudHubMediaStore;
import com.lge.music.R;
import com.lge.music.app.NoStatusbarInLandActivity;
import com.lge.music.cloud.provider.music.CloudMusicProvider;
import com.lge.music.cloudhub.CloudHubManager;
import com.lge.music.util.CursorUtils;
import com.lge.music.util.ELog;
import com.lge.music.util.MusicServiceHelper;
import com.lge.music.util.MusicUtils;

public class CloudTrackBrowserActivity extends NoStatusbarInLandActivity {

    /**
     * Selects the track source in query, the name source in getPlaylistName and the play path in
     * play.
     */
    private long mCloudCode;
    /**
     * Stays null for the carrier cloud; it is used only in the cloud hub branches.
     */
    private Long mAccountId;
    /**
     * Parsed from the "playlist" String extra; it is the provider playlist_id for code 0, or the
     * album or playlist id for the cloud hub.
     */
    private long mPlaylistId;
    private ListView mListView;
    private SimpleCursorAdapter mAdapter;
    /**
     * Service binding taken at the end of onCreate; onDestroy releases it.
     */
    private MusicServiceHelper.ServiceToken mToken;

    /**
     * Both callbacks do nothing; the binding is kept through mToken only.
     */
    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        mCloudCode = getIntent().getLongExtra("cloudCode", 0);
        String playlist = getIntent().getStringExtra("playlist");
        ELog.d("playlist = " + playlist + ", cloudCode = " + mCloudCode);
        // A missing extra also ends up here, because Long.parseLong(null) throws
        // NumberFormatException.
        try {
            mPlaylistId = Long.parseLong(playlist);
        } catch (NumberFormatException e) {
            ELog.w("Invalid playlist " + playlist);
            finish();
            return;
        }
        // For code 0, mAccountId is left null and is never read.
        if (mCloudCode != 0) {
            mAccountId = CloudHubManager.getCloudServiceAccountId(this, mCloudCode);
            if (mAccountId == null) {
                ELog.w("No account for cloud " + mCloudCode);
                finish();
                return;
            }
        }
        // This must follow the account lookup, since getPlaylistName builds account URIs for cloud
        // hub codes.
        setTitle(getPlaylistName());
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mListView = new ListView(this);
        TextView emptyView = new TextView(this);
        emptyView.setText(R.string.sp_nomusic_NORMAL);
        emptyView.setGravity(android.view.Gravity.CENTER);
        setContentView(mListView);
        ((android.view.ViewGroup) mListView.getParent()).addView(emptyView);
        // The empty view is added to the ListView's parent after setContentView; the ListView then
        // shows it only while the adapter has no rows.
        mListView.setEmptyView(emptyView);

        // Starts without a cursor; onResume supplies the first one. The views are filled from the
        // title, artist and duration columns.
        mAdapter = new SimpleCursorAdapter(this, R.layout.list_item_common, null,
                new String[] {"title", "artist", "duration"},
                new int[] {R.id.line1, R.id.line2, R.id.duration}, 0) {
            @Override
            public void bindView(View view, Context context, Cursor cursor) {
                // The text columns are bound first; the artwork view, when the layout has one, is
                // then hidden.
                super.bindView(view, context, cursor);
                // Cloud rows show no artwork.
                View image = view.findViewById(R.id.image_view);
                if (image != null) {
                    image.setVisibility(View.GONE);
                }
            }
        };
        mAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                String column = cursor.getColumnName(columnIndex);
                if ("duration".equals(column)) {
                    // Duration is in milliseconds and divided down to whole seconds, e.g. 185400
                    // gives 185 for makeTimeString; anything under 1000 gives 0 and an empty
                    // label.
                    long secs = cursor.getLong(columnIndex) / 1000;
                    ((TextView) view).setText(secs == 0 ? "" : MusicUtils.makeTimeString(
                            CloudTrackBrowserActivity.this, secs));
                    return true;
                }
                if ("artist".equals(column)) {
                    String artist = cursor.getString(columnIndex);
                    // A null artist and the literal "<unknown>" both show the localized
                    // unknown-artist text.
                    if (artist == null || artist.equals("<unknown>")) {
                        artist = getString(R.string.unknown_artist_name);
                    }
                    ((TextView) view).setText(artist);
                    return true;
                }
                // Returning false lets SimpleCursorAdapter bind the title column as plain text.
                return false;
            }
        });
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no header rows, so the list position equals the cursor row.
                play(position);
            }
        });

        mToken = MusicServiceHelper.bindToService(this, mConnection);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on every return: songs may have been added to the playlist meanwhile.
        mAdapter.changeCursor(query());
    }

    @Override
    protected void onDestroy() {
        if (mAdapter != null) {
            // CursorAdapter.changeCursor closes the old cursor, so this releases the last query's
            // cursor.
            mAdapter.changeCursor(null);
        }
        if (mToken != null) {
            MusicServiceHelper.unbindFromService(mToken);
            // Cleared so a second unbind cannot happen.
            mToken = null;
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

    private Cursor query() {
        // Carrier playlists are read from the provider's playlist map, filtered by playlist_id and
        // ordered by play_order.
        if (mCloudCode == 0) {
            return MusicUtils.query(this, CloudMusicProvider.CloudColumns.PLAYLIST_MAP_CONTENT_URI,
                    new String[] {"_id", "audio_id", "title", "album", "artist", "duration", "url",
                        "_display_name"},
                    "playlist_id=?", new String[] {String.valueOf(mPlaylistId)}, "play_order");
        }
        // Code 1000000 reads the album's members, any other code the audio playlist's members;
        // untitled rows are dropped and no sort order is given.
        Uri uri = mCloudCode == 1000000L
                ? CloudHubMediaStore.AlbumInfo.Members.getContentUri(mAccountId, mPlaylistId)
                : CloudHubMediaStore.AudioPlaylistInfo.Members.getContentUri(mAccountId, mPlaylistId);
        return MusicUtils.query(this, uri, CursorUtils.CLOUD_HUB_PROJECTION, "title != ''", null, null);
    }

    private String getPlaylistName() {
        Uri uri;
        String column;
        if (mCloudCode == 0) {
            uri = CloudMusicProvider.CloudColumns.PLAYLIST_CONTENT_URI;
            column = "name";
        } else if (mCloudCode == 1000000L) {
            uri = CloudHubMediaStore.AlbumInfo.getContentUri(mAccountId);
            column = "album_name";
        } else {
            uri = CloudHubMediaStore.AudioPlaylistInfo.getContentUri(mAccountId);
            column = "name";
        }
        Cursor cursor = null;
        try {
            cursor = MusicUtils.query(this, uri, new String[] {column}, "_id=?",
                    new String[] {String.valueOf(mPlaylistId)}, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Only one column is projected, so index 0 holds the name.
                return cursor.getString(0);
            }
        } catch (Exception e) {
            ELog.w(e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached when no row matched or the query threw; the title then falls back to the cloud's
        // name.
        return mCloudCode == 0 ? getString(R.string.sp_uplusbox_NORMAL)
                : CloudHubManager.getCloudName(this, mCloudCode);
    }

    private void play(int position) {
        Cursor cursor = mAdapter.getCursor();
        // An empty list ignores taps.
        if (cursor == null || cursor.getCount() == 0) {
            return;
        }
        // The carrier path makes no streaming-feature check; it needs only a network connection.
        if (mCloudCode == 0) {
            if (!CloudMusicUtils.isNetworkConnect(this, true)) {
                return;
            }
            // When getStartFirstTime reports true, the data-use dialog receives the cursor and
            // position and decides whether to play.
            if (CloudMusicUtils.getStartFirstTime(this)) {
                CloudMusicUtils.showUseDataDialog(this, cursor, position);
            } else {
                CloudMusicUtils.playAll(this, cursor, position);
            }
            return;
        }

        // Cloud hub streaming is refused before the network check when the account's feature is
        // unsupported.
        if (!CloudHubManager.getInstance(this, mAccountId).isSupportedFeature()) {
            ELog.w("Cannot support streaming");
            return;
        }
        if (!CloudMusicUtils.isNetworkConnect(this, true)) {
            return;
        }
        // Either path plays with type 903 and this account; the popup check only decides whether
        // the user is asked first.
        if (CloudMusicUtils.showDataPopupForCloudHub(this, CloudMusicUtils.ACTION_PLAY)) {
            CloudMusicUtils.showUseDataDialog(this, cursor, position, 903, mAccountId,
                    CloudMusicUtils.ACTION_PLAY);
        } else {
            CloudMusicUtils.playAll(this, cursor, position, 903, mAccountId);
        }
    }
}
