/*
 * Tests select mode on the browser's Songs tab and on the album and artist detail screens, where a
 * long press on a row enters the mode. Also tests the command bar buttons that act on the
 * selection: play, add to playlist, delete and details. Each test starts a fresh browser through
 * UserSteps.launch, reaches a list, long-presses a row and presses a bar button. It then checks
 * the playback queue, the media store or the next started activity. The h2000dp qualifier gives a
 * 2000dp-tall screen, so the lists lay out more rows at once than a default screen would.
 */
package com.lge.music.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.lge.music.R;
import com.lge.music.host.Host;
import com.lge.music.util.MusicServiceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/** Select mode on the Songs tab, the album and the artist screens, and their command bars. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SelectModeTest {

    /**
     * Opens the Songs tab, long-presses the row with the given title and asserts that select mode
     * is on. It returns the tab's view so the caller can read its rows later. The single-song
     * tests rely on that long press leaving the row selected.
     */
    private static View select(MusicBrowserActivity activity, String title) throws Exception {
        View tab = UserSteps.openTab(activity, "Songs");
        UserSteps.row(tab, title).performLongClick();
        Host.settle();
        assertTrue(activity.isSelectionMode());
        return tab;
    }

    @Test
    public void selectAllThenPlay() throws Exception {
        MusicBrowserActivity activity = UserSteps.launch();
        select(activity, "Zephyr");
        // During select mode the Select all control sits in the action bar's custom view, so it is
        // looked up there rather than in the activity layout.
        activity.getActionBar().getCustomView().findViewById(R.id.SelectAllLayout).performClick();
        Host.settle();
        activity.findViewById(R.id.select_to_play_btn).performClick();
        Host.settle();
        // Select all widens the one long-pressed song to the whole Songs list, and the queue must
        // then hold nine tracks.
        assertEquals(9, MusicServiceHelper.getTrackList().size());
    }

    @Test
    public void addSelectedToAPlaylist() throws Exception {
        MusicBrowserActivity activity = UserSteps.launch();
        // Creates "Road Trip" with Tidal and returns its id, which is later used to read the
        // playlist's members.
        long id = PlaylistJobsTest.makePlaylist(activity, "Road Trip", "Tidal");
        select(activity, "Zephyr");
        activity.findViewById(R.id.add_to_playlist_btn).performClick();
        Host.settle();
        // Tapping the playlist's name in the chooser dialog adds the selection; tap settles by
        // itself, so the query can follow at once.
        UserSteps.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), "Road Trip");
        // Members are read in play_order, so the last row is the one just added: the playlist
        // holds two members, with Zephyr after Tidal.
        try (Cursor c = activity.getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri("external", id),
                new String[] {"title"}, null, null, "play_order")) {
            assertEquals(2, c.getCount());
            c.moveToLast();
            assertEquals("Zephyr", c.getString(0));
        }
    }

    /**
     * Choosing the new-playlist entry starts CreatePlaylist, whose name dialog is filled in and
     * confirmed. PlaylistJobsTest.answer hands the outcome back to the browser, which then starts
     * EditablePlaylistActivity. That new list must hold only the selected song.
     */
    @Test
    public void addSelectedToANewPlaylist() throws Exception {
        MusicBrowserActivity activity = UserSteps.launch();
        select(activity, "Zephyr");
        activity.findViewById(R.id.add_to_playlist_btn).performClick();
        Host.settle();
        UserSteps.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(),
                activity.getString(R.string.sp_Newplaylist_NORMAL));
        CreatePlaylist create = UserSteps.follow(activity, CreatePlaylist.class);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) Shadows.shadowOf(dialog).getView()).setText("Road Trip");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        PlaylistJobsTest.answer(activity, create);
        EditablePlaylistActivity edit = UserSteps.follow(activity, EditablePlaylistActivity.class);
        List<String> rows = UserSteps.texts(edit.findViewById(R.id.list));
        assertTrue(rows.toString(), rows.contains("Zephyr") && !rows.contains("Tidal"));
    }

    @Test
    public void deleteAsksThenDeletesAndTellsTheApp() throws Exception {
        MusicBrowserActivity activity = UserSteps.launch();
        View tab = select(activity, "Zephyr");
        // Delete first shows a confirmation dialog, and nothing is removed until its positive
        // button is pressed.
        activity.findViewById(R.id.delete_btn).performClick();
        Host.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The row leaves the tab only after the app's background work, so the tab is polled. The
        // media store must then have no row with that title, and the app must have sent the
        // com.lge.music.datasetchanged broadcast.
        assertTrue(UserSteps.waitFor(() -> !UserSteps.texts(tab).contains("Zephyr")));
        try (Cursor c = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {"_id"}, "title = ?", new String[] {"Zephyr"}, null)) {
            assertEquals(0, c.getCount());
        }
        List<Intent> sent = Shadows.shadowOf(activity.getApplication()).getBroadcastIntents();
        assertTrue(sent.stream().anyMatch(i -> "com.lge.music.datasetchanged".equals(i.getAction())));
    }

    @Test
    public void detailsOpenForTheSelectedSong() throws Exception {
        MusicBrowserActivity activity = UserSteps.launch();
        select(activity, "Zephyr");
        // With one song selected, the details button starts TrackDetailActivity; only the started
        // intent is checked.
        activity.findViewById(R.id.detail_btn).performClick();
        Host.settle();
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(TrackDetailActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * The same select, play and confirmed-delete sequence as on the search screen, run on the
     * Coastline album. Select all must queue three tracks, and after Tidal is deleted the album
     * list must still show Blue Train.
     */
    @Test
    public void albumDetailSelectsAllPlaysThenDeletesWithConfirm() throws Exception {
        MusicBrowserActivity activity = UserSteps.launch();
        UserSteps.tap(UserSteps.openTab(activity, "Albums"), "Coastline");
        AlbumDetailActivity album = UserSteps.follow(activity, AlbumDetailActivity.class);
        View list = album.findViewById(R.id.list);
        UserSteps.row(list, "Tidal").performLongClick();
        Host.settle();
        album.findViewById(R.id.SelectAllLayout).performClick();
        Host.settle();
        album.findViewById(R.id.select_to_play_btn).performClick();
        Host.settle();
        assertEquals(3, MusicServiceHelper.getTrackList().size());
        UserSteps.row(list, "Tidal").performLongClick();
        Host.settle();
        album.findViewById(R.id.delete_btn).performClick();
        Host.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(UserSteps.waitFor(() -> !UserSteps.texts(list).contains("Tidal")));
        assertTrue(UserSteps.texts(list).toString(), UserSteps.texts(list).contains("Blue Train"));
    }

    @Test
    public void artistDetailSelectsAllPlaysAndAddsToAPlaylist() throws Exception {
        MusicBrowserActivity activity = UserSteps.launch();
        long id = PlaylistJobsTest.makePlaylist(activity, "Road Trip", "Tidal");
        UserSteps.tap(UserSteps.openTab(activity, "Artists"), "Anna Berg");
        ArtistDetailActivity artist = UserSteps.follow(activity, ArtistDetailActivity.class);
        View list = artist.findViewById(R.id.list);
        // The long press on Anna Berg's screen selects Harbor Lights, and adding it to Road Trip
        // appends it after Tidal, as in the Songs-tab case.
        UserSteps.row(list, "Harbor Lights").performLongClick();
        Host.settle();
        artist.findViewById(R.id.add_to_playlist_btn).performClick();
        Host.settle();
        UserSteps.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), "Road Trip");
        try (Cursor c = activity.getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri("external", id),
                new String[] {"title"}, null, null, "play_order")) {
            assertEquals(2, c.getCount());
            c.moveToLast();
            assertEquals("Harbor Lights", c.getString(0));
        }
        // The select mode's closing animation ends before the user presses again.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Select mode is entered again from scratch; select all followed by play must then queue
        // four tracks for this artist.
        UserSteps.row(list, "Harbor Lights").performLongClick();
        Host.settle();
        artist.findViewById(R.id.SelectAllLayout).performClick();
        Host.settle();
        artist.findViewById(R.id.select_to_play_btn).performClick();
        Host.settle();
        assertEquals(4, MusicServiceHelper.getTrackList().size());
    }
}
