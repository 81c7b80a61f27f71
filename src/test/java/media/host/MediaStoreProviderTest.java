/*
 * Checks MediaStoreProvider, registered under the media store authority and filled from songs.tsv
 * before each test, against two uses by the app: ordering playlist members, and copying media rows
 * into the app's own audio table.
 */
package media.host;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import com.lge.music.provider.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaStoreProviderTest {

    private Context mContext;
    private ContentResolver mResolver;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        mResolver = mContext.getContentResolver();
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        MediaStoreProvider.load(mContext, new File("stubs/media/host/songs.tsv"));
    }

    /** The app's playlist flow: create, add at max(play_order)+1 on the row's volume, drag, read back. */
    @Test
    public void playlistMembersFollowMoveItem() {
        ContentValues playlist = new ContentValues();
        playlist.put("name", "Road");
        // The new playlist's id is the last segment of the URI the insert returns.
        long plid = ContentUris.parseId(mResolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, playlist));
        String volume;
        // The volume is read back from the new playlist row, so members are added on the volume
        // the provider gave it.
        try (Cursor c = mResolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[] { "_id", "volume_name" }, "_id=" + plid, null, null)) {
            c.moveToFirst();
            volume = c.getString(1);
        }
        Uri members = MediaStore.Audio.Playlists.Members.getContentUri(volume, plid);
        long[] songs = { 1, 4, 7 };
        ContentValues[] rows = new ContentValues[songs.length];
        for (int i = 0; i < songs.length; i++) {
            rows[i] = new ContentValues();
            // play_order starts at 1 and follows array order, so songs 1, 4 and 7 sit at orders 1,
            // 2 and 3.
            rows[i].put("play_order", i + 1);
            rows[i].put("audio_id", songs[i]);
        }
        mResolver.bulkInsert(members, rows);
        // Moving index 0 to index 2 turns the order 1, 4, 7 into 4, 7, 1.
        MediaStore.Audio.Playlists.Members.moveItem(mResolver, plid, 0, 2);

        List<Long> order = new ArrayList<>();
        // Members are read through the "external" volume URI with the columns the app asks for,
        // filtered to music and sorted by play_order.
        try (Cursor c = mResolver.query(MediaStore.Audio.Playlists.Members.getContentUri("external", plid),
                new String[] { "audio_id", "play_order", "title", "_data", "is_favorite", "volume_name", "index_key" },
                "is_music=1", null, "play_order")) {
            while (c.moveToNext()) {
                order.add(c.getLong(0));
            }
        }
        assertEquals(List.of(4L, 7L, 1L), order);
        // max(play_order) stays 3, so the move renumbers the three members instead of adding new
        // order values.
        try (Cursor c = mResolver.query(members, new String[] { "max(play_order)" }, "is_music=1", null, null)) {
            c.moveToFirst();
            assertEquals(3, c.getInt(0));
        }
    }

    /** The sync job copies every media store column into the app's audio table; each must exist there. */
    @Test
    public void mediaRowsFitTheAppsAudioTable() {
        SQLiteDatabase app = new DatabaseHelper(mContext).getWritableDatabase();
        // A null projection returns every column, so each row carries all media store columns.
        try (Cursor c = mResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, "_id")) {
            while (c.moveToNext()) {
                ContentValues row = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(c, row);
                // insertOrThrow fails on any column the audio table lacks, which is what this test
                // guards.
                app.insertOrThrow("audio", null, row);
            }
        }
        // All ten media rows must land in the audio table.
        assertEquals(10, DatabaseUtils.queryNumEntries(app, "audio"));
        app.close();
    }
}
