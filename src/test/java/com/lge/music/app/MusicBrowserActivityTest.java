package com.lge.music.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.content.Intent;
import android.view.ViewGroup;

import com.lge.music.R;
import com.lge.music.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The launcher screen: its tab strip, and each tab's rows from the device's songs. */
@RunWith(RobolectricTestRunner.class)
public class MusicBrowserActivityTest {

    private MusicBrowserActivity mActivity;

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        Host.service("com.lge.music.playback.MediaPlaybackService");
    }

    private MusicBrowserActivity launch(Intent intent) throws Exception {
        mActivity = Robolectric.buildActivity(MusicBrowserActivity.class, intent).setup().get();
        Host.settle();
        return mActivity;
    }

    /** Taps the tab strip's label, as a user does, and answers the texts that the tab then shows. */
    private List<String> openTab(String label) throws Exception {
        launch(new Intent(Intent.ACTION_MAIN));
        ViewGroup strip = mActivity.findViewById(R.id.tab_recycler_view);
        for (int i = 0; i < strip.getChildCount(); i++) {
            if (UserSteps.texts(strip.getChildAt(i)).contains(label)) {
                strip.getChildAt(i).performClick();
            }
        }
        Host.settle();
        return UserSteps.texts(((Fragment) mActivity.getCurrentFragment()).getView());
    }

    @Test
    public void opensOnAlbumsWithEveryTabInTheStrip() throws Exception {
        launch(new Intent(Intent.ACTION_MAIN));
        assertEquals(List.of("Playlists", "Songs", "Albums", "Artists", "Folders", "Genres"),
                UserSteps.texts(mActivity.findViewById(R.id.tab_recycler_view)));
        assertTrue(mActivity.getCurrentFragment() instanceof AlbumBrowserFragment);
        // The phone's storage is mounted: no "SD card was removed" toast.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void songsTabListsTheSongs() throws Exception {
        List<String> rows = openTab("Songs");
        assertTrue(mActivity.getCurrentFragment() instanceof SongBrowserFragment);
        assertTrue(rows.toString(), rows.contains("9 songs") && rows.contains("11 Steps") && rows.contains("Blue Train"));
    }

    @Test
    public void albumsTabListsTheAlbums() throws Exception {
        List<String> rows = openTab("Albums");
        assertTrue(rows.toString(), rows.contains("4 albums") && rows.contains("Coastline") && rows.contains("Singles"));
    }

    @Test
    public void artistsTabListsTheArtists() throws Exception {
        List<String> rows = openTab("Artists");
        assertTrue(rows.toString(), rows.contains("3 artists") && rows.contains("Marco Diaz"));
    }

    @Test
    public void foldersTabListsTheFolders() throws Exception {
        List<String> rows = openTab("Folders");
        assertTrue(rows.toString(), rows.contains("2 folders") && rows.contains("Download") && rows.contains("Music"));
    }

    @Test
    public void genresTabListsTheGenres() throws Exception {
        List<String> rows = openTab("Genres");
        assertTrue(rows.toString(), rows.contains("2 genres") && rows.contains("Jazz") && rows.contains("Pop"));
    }

    @Test
    public void playlistsTabShowsTheCardsWithTheirCounts() throws Exception {
        List<String> rows = openTab("Playlists");
        assertTrue(mActivity.getCurrentFragment() instanceof PlaylistBrowserFragment);
        assertTrue(rows.toString(), rows.contains("9 songs"));
    }

    @Test
    public void aShortcutOpensItsTab() throws Exception {
        assertTrue(launch(new Intent(Intent.ACTION_MAIN).putExtra("tabTagFromShortcut", "Genres"))
                .getCurrentFragment() instanceof GenreBrowserFragment);
    }

    @Test
    public void aShortcutWithAnUnknownTagOpensTheDefaultTab() throws Exception {
        assertTrue(launch(new Intent(Intent.ACTION_MAIN).putExtra("tabTagFromShortcut", "Nothing"))
                .getCurrentFragment() instanceof AlbumBrowserFragment);
    }
}
