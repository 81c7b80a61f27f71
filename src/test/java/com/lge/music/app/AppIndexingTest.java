/*
 * Checks app indexing with the device property for it set in setUp before each test. One test
 * opens an album from the launcher's Albums tab and expects an index entry named after it under a
 * URL built from the album id in the detail screen's intent. The other looks up a song's id in the
 * media store, opens the launcher with a view intent for that song's URL and waits for the
 * playback service to play it.
 */
package com.lge.music.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.google.firebase.appindexing.FirebaseAppIndex;
import com.lge.music.appwidget.HomeScreen;
import com.lge.music.host.Host;
import com.lge.music.playback.MediaPlaybackService;
import com.lge.music.util.MusicServiceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

/** App indexing on a device of a market that has it: the albums a user opens are indexed, a song link plays. */
@RunWith(RobolectricTestRunner.class)
public class AppIndexingTest {

    @Before
    public void setUp() {
        ShadowSystemProperties.override("ro.lge.music.app_indexing", "true");
    }

    @Test
    public void anOpenedAlbumIsHandedToTheIndex() throws Exception {
        MusicBrowserActivity activity = UserSteps.launch();
        UserSteps.tap(UserSteps.openTab(activity, "Albums"), "Coastline");
        AlbumDetailActivity album = UserSteps.follow(activity, AlbumDetailActivity.class);
        String albumId = album.getIntent().getStringExtra("album");
        // The key joins the album extra, read as a string, to the album URL; an album that was
        // never opened gives null here.
        Object entry = FirebaseAppIndex.getInstance().get("content://music-app/albums?album_id=" + albumId);
        assertNotNull(entry);
        assertEquals("Coastline", ((com.google.firebase.appindexing.Indexable) entry).get("name"));
    }

    @Test
    public void aSongLinkPlaysTheSongInTheFullPlayer() throws Exception {
        MediaPlaybackService service = HomeScreen.device();
        long id;
        // Takes the id of the first row titled Blue Train; the store must hold such a song, as
        // moveToFirst's result is not checked.
        try (Cursor c = service.getContentResolver().query(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {"_id"}, "title = ?", new String[] {"Blue Train"}, null)) {
            c.moveToFirst();
            id = c.getLong(0);
        }
        Robolectric.buildActivity(MusicBrowserActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("content://music-app/songs?song_id=" + id))).setup();
        Host.settle();
        // Playback can start after the settle, so the loop keeps settling every 50 ms for up to 10
        // seconds before the checks; a timeout falls through to the assertion, which then fails.
        long end = System.currentTimeMillis() + 10000;
        while (!service.isPlaying() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            Host.settle();
        }
        assertTrue(service.isPlaying());
        assertEquals("Blue Train", service.getTrackName());
        // The helper's current audio id must be the same id the link carried.
        assertEquals(id, MusicServiceHelper.getCurrentAudioId());
    }
}
