/*
 * Checks the browse tree that a MediaBrowser reads from MusicBrowserService, and checks that
 * picking an item there starts playback. Before each test a real MediaBrowser connects to the
 * service in the host. A node's children are read by subscribing, waiting for the first
 * onChildrenLoaded and unsubscribing. Playback is started by calling the media session's binder
 * callback directly with a media id from a loaded list. The resulting queue, current song and
 * playing state from MusicServiceHelper are then compared with that list.
 */
package com.lge.music.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.media.browse.MediaBrowser;
import android.media.browse.MediaBrowser.MediaItem;

import com.lge.music.host.Host;
import com.lge.music.playback.model.TrackInfo;
import com.lge.music.provider.MusicStore;
import com.lge.music.util.MusicServiceHelper;
import com.lge.music.util.PlaylistUtils;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The browse tree that car and Bluetooth media browsers read from MusicBrowserService, and playing from it. */
public class MusicBrowserServiceTest extends PlaybackTestBase {

    private MediaBrowser browser;

    @Before
    public void connect() throws Exception {
        // The service is brought up in the host before the browser connects to it; service() in
        // the base class uses the same call to get the instance back.
        Host.service(MusicBrowserService.class.getName());
        browser = new MediaBrowser(app, new ComponentName(app, MusicBrowserService.class),
                new MediaBrowser.ConnectionCallback(), null);
        browser.connect();
        // connect returns before the connection is made, so await runs the main looper in 50 ms
        // steps until the browser reports connected, failing after 10 seconds.
        await(browser::isConnected);
    }

    /**
     * Only the first delivery is returned. The unsubscribe right after it keeps later reloads of
     * the node out of the result, and the holder list exists because the anonymous callback can
     * only add to an effectively final local.
     */
    private List<MediaItem> children(String parentId) throws Exception {
        List<List<MediaItem>> loaded = new ArrayList<>();
        browser.subscribe(parentId, new MediaBrowser.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(String id, List<MediaItem> children) {
                loaded.add(children);
            }
        });
        await(() -> !loaded.isEmpty());
        browser.unsubscribe(parentId);
        return loaded.get(0);
    }

    /**
     * Finds the child of category whose title equals name and returns that child's own children,
     * so a path like albums then Coastline takes two subscriptions; a name that matches nothing
     * fails the test with an AssertionError naming the category.
     */
    private List<MediaItem> children(String category, String name) throws Exception {
        for (MediaItem item : children(category)) {
            if (name.equals(item.getDescription().getTitle().toString())) {
                return children(item.getMediaId());
            }
        }
        throw new AssertionError(name + " not in " + category);
    }

    private static List<String> titles(List<MediaItem> items) {
        List<String> titles = new ArrayList<>();
        for (MediaItem item : items) {
            titles.add(item.getDescription().getTitle().toString());
        }
        return titles;
    }

    /**
     * The service's current queue as titles, in queue order, for comparison with a browsed list.
     */
    private List<String> queueTitles() {
        List<String> titles = new ArrayList<>();
        for (TrackInfo song : MusicServiceHelper.getTrackList()) {
            titles.add(song.getTitle());
        }
        return titles;
    }

    /** Makes a playlist as the app's new-playlist dialog and add-to-playlist menu do. */
    private void playlist(String name, int... songIndexes) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        // insert returns the new playlist's uri, and parseId takes its trailing row id, which
        // addToPlaylist needs.
        long id = ContentUris.parseId(
                app.getContentResolver().insert(MusicStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values));
        // songIndexes index the shared songs list in the order given: playlist("Road trip", 2, 0,
        // 5) adds songs 2, 0 and 5, in that order.
        long[] ids = new long[songIndexes.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = songs.get(songIndexes[i]).getAudioId();
        }
        PlaylistUtils.addToPlaylist(app, ids, id, false, false);
    }

    /**
     * changes is cleared first so that only a CHANGED_FROM_PLAY reported after this request ends
     * the wait. The queue must then equal the whole browsed list in order, with the picked item
     * current; for example, index 1 of Coastline makes Tidal current.
     */
    private void playFrom(List<MediaItem> list, int index) throws Exception {
        changes.clear();
        // Calls the session's binder callback as the system would for a controller in PKG, so that
        // the service's onPlayFromMediaId runs with an id taken from the browse tree.
        session().onPlayFromMediaId(PKG, PID, UID, list.get(index).getMediaId(), null);
        await(() -> changes.contains(MediaPlaybackService.CHANGED_FROM_PLAY));
        assertEquals(titles(list), queueTitles());
        assertEquals(titles(list).get(index), MusicServiceHelper.getCurrentTrackInfo().getTitle());
        assertTrue(MusicServiceHelper.isPlaying());
    }

    @Test
    public void servesAlbumsArtistsSongsAndPlaylists() throws Exception {
        // The playlist is made before browsing so that the Playlists node has one entry to list.
        playlist("Road trip", 2, 0, 5);
        assertEquals(List.of("Albums", "Artists", "Songs", "Playlists"), titles(children(browser.getRoot())));
        assertEquals(List.of("Coastline", "Northern Songs", "Singles", "Street Sessions"),
                titles(children("lg_music_albums_id")));
        assertEquals(List.of("Anna Berg", "The Low Tides", "Marco Diaz"), titles(children("lg_music_artists_id")));
        List<String> library = new ArrayList<>();
        for (TrackInfo song : songs) {
            library.add(song.getTitle());
        }
        // The Songs node lists the library in the same order that CursorUtils.getAllTrackList
        // returned it during setup.
        assertEquals(library, titles(children("lg_music_songs_id")));
        assertEquals(List.of("Road trip"), titles(children("lg_music_playlists_id")));
        assertEquals(List.of("Blue Train", "Tidal", "11 Steps"), titles(children("lg_music_albums_id", "Coastline")));
        assertEquals(List.of("Evening Walk", "Zephyr"), titles(children("lg_music_artists_id", "Marco Diaz")));
    }

    @Test
    public void playsASongPickedInTheSongsList() throws Exception {
        playFrom(children("lg_music_songs_id"), 4);
    }

    @Test
    public void playsASongPickedInAnAlbum() throws Exception {
        playFrom(children("lg_music_albums_id", "Coastline"), 1);
    }

    @Test
    public void playsASongPickedInAPlaylist() throws Exception {
        playlist("Road trip", 2, 0, 5);
        List<MediaItem> list = children("lg_music_playlists_id", "Road trip");
        // The playlist keeps the order in which songs were added, not library order: songs 2, 0
        // and 5.
        assertEquals(List.of(songs.get(2).getTitle(), songs.get(0).getTitle(), songs.get(5).getTitle()), titles(list));
        // Picking index 2 must make songs.get(5) current, with the three-song playlist as the
        // queue.
        playFrom(list, 2);
    }
}
