/*
 * Robolectric tests for the Playlists tab and user playlists stored in Android's media store.
 * Activities started from the browser are reached with UserSteps.follow. Their results are handed
 * back by answer, so the browser can go on to the next screen, as in the
 * create-then-pick-then-edit chain. The helpers makePlaylist and playlistNames write and read
 * playlists through the content resolver directly. EditPlaylistJobsTest uses them too, to build
 * its playlist before the screens are touched. Deleting, renaming, selecting-to-play and playing
 * are then checked against the store's names or the MusicServiceHelper queue size.
 */
package com.lge.music.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lge.music.R;
import com.lge.music.app.multiselection.MultiSelectionListWithSearchActivity;
import com.lge.music.host.Host;
import com.lge.music.util.MusicServiceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The Playlists tab: its cards, and a user playlist made, filled, opened, renamed and deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class PlaylistJobsTest {

    @Test
    public void cardsOpenTheirLists() throws Exception {
        MusicBrowserActivity activity = UserSteps.launch();
        View tab = UserSteps.openTab(activity, "Playlists");
        // The "Recently added" card must list songs that the host's store holds.
        UserSteps.tap(tab, "Recently added");
        CommonDetailActivity added = UserSteps.follow(activity, CommonDetailActivity.class);
        List<String> rows = UserSteps.texts(added.findViewById(R.id.list));
        assertTrue(rows.toString(), rows.contains("Morning Light") && rows.contains("Blue Train"));
        UserSteps.tap(tab, "Recently played");
        // The "Recently played" card is checked only by the playlist extra on the intent it
        // starts.
        assertEquals("recentlyplayed", UserSteps.follow(activity, CommonDetailActivity.class)
                .getIntent().getStringExtra("playlist"));
    }

    /** Answers the result the started activity set when it finished, to the screen that started it. */
    static void answer(Activity starter, Activity started) throws Exception {
        // The started activity must already be finishing; otherwise it never set a final result.
        assertTrue(started.isFinishing());
        ShadowActivity shadow = Shadows.shadowOf(started);
        // receiveResult matches the pending request by the started activity's intent, then hands
        // the code and data to the starter, which may start the next screen.
        Shadows.shadowOf(starter).receiveResult(started.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        Host.settle();
    }

    @Test
    public void aNewPlaylistGetsItsSongsAndOpens() throws Exception {
        MusicBrowserActivity activity = UserSteps.launch();
        View tab = UserSteps.openTab(activity, "Playlists");
        // The add icon starts CreatePlaylist, whose name dialog is the latest dialog shown.
        tab.findViewById(R.id.add_playlist_icon).performClick();
        CreatePlaylist create = UserSteps.follow(activity, CreatePlaylist.class);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's custom view is the EditText that takes the name.
        EditText name = (EditText) Shadows.shadowOf(dialog).getView();
        name.setText("Road Trip");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        // Passing CreatePlaylist's result back is what leads the browser to start the song picker
        // that is followed next.
        answer(activity, create);

        MultiSelectionListWithSearchActivity pick = UserSteps.follow(activity, MultiSelectionListWithSearchActivity.class);
        ListView list = pick.findViewById(android.R.id.list);
        UserSteps.tap(list, "Zephyr");
        UserSteps.tap(list, "Tidal");
        // The picker's menu item with id 2 ends the picking; its result then leads on to the
        // editor.
        pick.onOptionsItemSelected(new RoboMenuItem(2));
        answer(activity, pick);

        EditablePlaylistActivity edit = UserSteps.follow(activity, EditablePlaylistActivity.class);
        List<String> rows = UserSteps.texts(edit.getWindow().getDecorView());
        assertTrue(rows.toString(), rows.contains("Zephyr") && rows.contains("Tidal") && !rows.contains("Blue Train"));
    }

    /** The names of the playlists in Android's media store. */
    static List<String> playlistNames(Activity activity) {
        // Reads the name column of every playlist in the external store, in the provider's order;
        // it gives an empty list when there are none.
        List<String> names = new ArrayList<>();
        try (Cursor c = activity.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[] {"name"}, null, null, null)) {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        }
        return names;
    }

    /** Makes a playlist in the media store from the titles given, as another app on the phone would. */
    static long makePlaylist(Activity activity, String name, String... titles) {
        // Inserts the playlist row, then takes its id from the returned URI for the members' URI.
        ContentValues values = new ContentValues();
        values.put("name", name);
        Uri playlist = activity.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
        long id = ContentUris.parseId(playlist);
        for (int i = 0; i < titles.length; i++) {
            // Each title must match a song, since the cursor's first row is read without a check;
            // with duplicate titles, the first row returned is used.
            try (Cursor c = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[] {"_id"}, "title = ?", new String[] {titles[i]}, null)) {
                c.moveToFirst();
                ContentValues member = new ContentValues();
                member.put("audio_id", c.getLong(0));
                // play_order starts at 0 and follows the order of the titles given.
                member.put("play_order", i);
                activity.getContentResolver().insert(MediaStore.Audio.Playlists.Members.getContentUri("external", id), member);
            }
        }
        return id;
    }

    @Test
    public void aUserPlaylistOpensPlaysAndIsRenamed() throws Exception {
        MusicBrowserActivity activity = UserSteps.launch();
        makePlaylist(activity, "Road Trip", "Zephyr", "Tidal");
        View tab = UserSteps.openTab(activity, "Playlists");
        UserSteps.tap(tab, "Road Trip");
        EditablePlaylistActivity edit = UserSteps.follow(activity, EditablePlaylistActivity.class);
        List<String> rows = UserSteps.texts(edit.getWindow().getDecorView());
        assertTrue(rows.toString(), rows.contains("Zephyr") && rows.contains("Tidal"));
        // The header play button must queue exactly the playlist's two songs.
        edit.findViewById(R.id.header_play_button).performClick();
        Host.settle();
        assertEquals(2, MusicServiceHelper.getTrackList().size());

        // The rename is started from the browser tab's row, not from the editor that was opened on
        // top of it.
        UserSteps.row(tab, "Road Trip").performLongClick();
        Host.settle();
        activity.findViewById(R.id.rename_btn).performClick();
        RenamePlaylist rename = UserSteps.follow(activity, RenamePlaylist.class);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) Shadows.shadowOf(dialog).getView()).setText("Long Drive");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        answer(activity, rename);
        // The new name must be in the store, read straight from the content resolver.
        assertTrue(playlistNames(activity).toString(), playlistNames(activity).contains("Long Drive"));
    }

    @Test
    public void aSelectedUserPlaylistPlaysAllItsSongs() throws Exception {
        MusicBrowserActivity activity = UserSteps.launch();
        makePlaylist(activity, "Road Trip", "Zephyr", "Tidal");
        View tab = UserSteps.openTab(activity, "Playlists");
        UserSteps.row(tab, "Road Trip").performLongClick();
        Host.settle();
        // A long press followed by select_to_play_btn queues the whole playlist without opening
        // it.
        activity.findViewById(R.id.select_to_play_btn).performClick();
        Host.settle();
        assertEquals(2, MusicServiceHelper.getTrackList().size());
    }

    @Test
    public void aUserPlaylistIsDeleted() throws Exception {
        MusicBrowserActivity activity = UserSteps.launch();
        makePlaylist(activity, "Long Drive", "Zephyr");
        View tab = UserSteps.openTab(activity, "Playlists");
        UserSteps.row(tab, "Long Drive").performLongClick();
        Host.settle();
        // The delete must be confirmed in a dialog before anything is removed.
        activity.findViewById(R.id.delete_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // This playlist is the only one made, so the store must end with no playlists, which
        // waitFor awaits.
        assertTrue(playlistNames(activity).toString(), UserSteps.waitFor(() -> playlistNames(activity).isEmpty()));
    }
}
