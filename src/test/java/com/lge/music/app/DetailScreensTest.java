/*
 * Drives the detail screens reached from the launcher's tabs and checks their rows, buttons, menus
 * and the now-playing queue. openFromTab launches the browser, taps a tab and then a content row,
 * checks which activity was started and builds that activity from the started intent, so it gets
 * the same extras. findRow searches the view tree for a shown text and returns the row to click,
 * and queue reads back the play queue's titles through MusicServiceHelper. Host.settle runs after
 * each action and before each check, while dialogs are reached through ShadowAlertDialog's latest
 * dialog. The tests cover album, artist and genre screens, the song detail dialog, the queue
 * editor, deleting an artist's songs and the artist options menu.
 */
package com.lge.music.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lge.music.R;
import com.lge.music.host.Host;
import com.lge.music.playback.model.TrackInfo;
import com.lge.music.util.MusicServiceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The detail screens that a tap in the launcher's tabs opens, what their rows and buttons play, the artist
 * screen's delete and menus, and the now-playing queue's editor.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {

    /**
     * The browser launched by the last openFromTab call; only that method sets it.
     */
    private MusicBrowserActivity mBrowser;

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        Host.service("com.lge.music.playback.MediaPlaybackService");
        // The device's player opens any of the songs; Robolectric's needs to be told their length.
    }

    /** Opens the launcher on the given tab, taps the row showing rowText and opens the screen it starts. */
    private <T extends Activity> T openFromTab(String tab, String rowText, Class<T> screen) throws Exception {
        // The browser starts as a launcher, from a main intent.
        mBrowser = Robolectric.buildActivity(MusicBrowserActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        Host.settle();
        click(findRow(mBrowser.findViewById(R.id.tab_recycler_view), tab));
        Host.settle();
        // The content row is searched for in the view of the fragment that the tab made current,
        // not in the whole activity.
        click(findRow(((Fragment) mBrowser.getCurrentFragment()).getView(), rowText));
        // This takes the started intent off the shadow's record, so each started activity can be
        // read only once.
        Intent started = shadowOf(mBrowser).getNextStartedActivity();
        assertNotNull("nothing started for " + rowText, started);
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // Building the screen from the started intent hands it the extras the row click put there.
        T activity = Robolectric.buildActivity(screen, started).setup().get();
        Host.settle();
        return activity;
    }

    private static void click(View view) {
        // A missing row fails here as an assertion rather than as a NullPointerException on the
        // click.
        assertNotNull(view);
        view.performClick();
    }

    /** The list row (child of a RecyclerView) that shows the text, or the view itself outside a list. */
    static View findRow(View view, String text) {
        // The search is depth-first in child order and stops at the first shown TextView whose
        // text matches exactly; hidden copies are skipped.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            View row = view;
            // Climbs until the parent is a RecyclerView. For example, "Tidal" inside a
            // LinearLayout that is a list child gives back the LinearLayout, so the click reaches
            // the row's listener; with no RecyclerView above, the climb ends at the top and the
            // TextView itself is returned.
            while (row.getParent() instanceof View && !(row.getParent() instanceof RecyclerView)) {
                row = (View) row.getParent();
            }
            return row.getParent() instanceof RecyclerView ? row : view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findRow(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null means no shown TextView under this view matched.
        return null;
    }

    /**
     * The titles of the current play queue in queue order; with no track list the result is an
     * empty list.
     */
    static List<String> queue() {
        List<String> titles = new ArrayList<>();
        List<TrackInfo> list = MusicServiceHelper.getTrackList();
        if (list != null) {
            for (TrackInfo info : list) {
                titles.add(info.getTitle());
            }
        }
        return titles;
    }

    @Test
    public void anAlbumOpensWithItsSongsAndPlaysThem() throws Exception {
        AlbumDetailActivity album = openFromTab("Albums", "Coastline", AlbumDetailActivity.class);
        View list = album.findViewById(R.id.list);
        List<String> rows = UserSteps.texts(list);
        assertTrue(rows.toString(), rows.containsAll(List.of("Blue Train", "Tidal", "11 Steps")));
        // Morning Light belongs to another artist, so it must not appear on this album.
        assertTrue(rows.toString(), !rows.contains("Morning Light"));

        click(album.findViewById(R.id.header_play_button));
        Host.settle();
        // Play keeps album order, so the queue is compared as an exact list.
        assertEquals(List.of("Blue Train", "Tidal", "11 Steps"), queue());

        click(album.findViewById(R.id.header_shuffle_button));
        Host.settle();
        // Shuffle order varies, so only the size and the set of titles are checked.
        assertTrue(queue().toString(), queue().size() == 3 && queue().containsAll(List.of("Blue Train", "Tidal", "11 Steps")));

        // Tapping one row plays that song: the current track becomes Tidal.
        click(findRow(list, "Tidal"));
        Host.settle();
        assertEquals("Tidal", MusicServiceHelper.getCurrentTrackInfo().getTitle());
    }

    @Test
    public void anArtistOpensWithItsSongsAndPlaysThem() throws Exception {
        ArtistDetailActivity artist = openFromTab("Artists", "Anna Berg", ArtistDetailActivity.class);
        List<String> rows = UserSteps.texts(artist.findViewById(R.id.list));
        assertTrue(rows.toString(), rows.containsAll(List.of("2 albums", "4 songs", "Northern Songs",
                "Morning Light", "Harbor Lights", "Quiet Fields")));
        assertTrue(rows.toString(), !rows.contains("Tidal"));
        View title = findRow(artist.findViewById(R.id.list), "Morning Light").findViewById(R.id.detail_artist_child_song_title);
        // A positive text size and height show that the title view was laid out.
        assertTrue(((TextView) title).getTextSize() > 0 && title.getHeight() > 0);

        click(artist.findViewById(R.id.header_play_button));
        Host.settle();
        // The header play button queues all four of the artist's songs, including Paper Boats,
        // which the row check above does not include.
        assertEquals(List.of("Morning Light", "Harbor Lights", "Quiet Fields", "Paper Boats"), queue());

        click(artist.findViewById(R.id.header_shuffle_button));
        Host.settle();
        assertTrue(queue().toString(), queue().size() == 4 && queue().containsAll(
                List.of("Morning Light", "Harbor Lights", "Quiet Fields", "Paper Boats")));

        // Granting the contacts permission for a caller ringtone goes on to the contact pick that it handles (66).
        artist.onRequestPermissionsResult(76825, new String[] {"android.permission.WRITE_CONTACTS"}, new int[] {0});
        assertEquals(66, shadowOf(artist).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void anArtistStillShowsItsSongsAfterALanguageChange() throws Exception {
        ArtistDetailActivity artist = openFromTab("Artists", "Anna Berg", ArtistDetailActivity.class);
        // setPackage limits the broadcast to receivers in the app's own package.
        artist.sendBroadcast(new Intent("com.lge.music.languagechanged").setPackage(artist.getPackageName()));
        Host.settle();
        RecyclerView list = artist.findViewById(R.id.list);
        // Rebinding, measuring at the current size and laying out again refreshes the list's
        // children, so the texts read afterwards are the ones bound after the broadcast.
        list.getAdapter().notifyDataSetChanged();
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        List<String> rows = UserSteps.texts(list);
        assertTrue(rows.toString(), rows.containsAll(List.of("Morning Light", "Harbor Lights", "Quiet Fields")));
        // The screen must stay open after the broadcast.
        assertFalse(artist.isFinishing());
    }

    @Test
    public void aGenreOpensWithItsSongsAndPlaysThem() throws Exception {
        CommonDetailActivity genre = openFromTab("Genres", "Jazz", CommonDetailActivity.class);
        List<String> rows = UserSteps.texts(genre.findViewById(R.id.list));
        assertTrue(rows.toString(), rows.containsAll(List.of("Blue Train", "Tidal", "11 Steps", "Evening Walk")));
        assertTrue(rows.toString(), !rows.contains("Zephyr"));

        click(genre.findViewById(R.id.header_play_button));
        Host.settle();
        // The genre's play order is not fixed by this test, so the play queue too is compared only
        // by size and titles.
        assertTrue(queue().toString(), queue().size() == 4
                && queue().containsAll(List.of("Blue Train", "Tidal", "11 Steps", "Evening Walk")));

        click(genre.findViewById(R.id.header_shuffle_button));
        Host.settle();
        assertTrue(queue().toString(), queue().size() == 4
                && queue().containsAll(List.of("Blue Train", "Tidal", "11 Steps", "Evening Walk")));
        // After the shuffle button the service must report shuffle mode 1.
        assertEquals(1, MusicServiceHelper.getShuffleMode());
    }

    @Test
    public void theDetailsOfASelectedSongShowItsFields() throws Exception {
        AlbumDetailActivity album = openFromTab("Albums", "Coastline", AlbumDetailActivity.class);
        // A long click selects the row, which is the selection that the detail button acts on.
        findRow(album.findViewById(R.id.list), "Tidal").performLongClick();
        Host.settle();
        click(album.findViewById(R.id.detail_btn));
        Intent started = shadowOf(album).getNextStartedActivity();
        assertEquals(TrackDetailActivity.class.getName(), started.getComponent().getClassName());

        Robolectric.buildActivity(TrackDetailActivity.class, started).setup();
        Host.settle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        List<String> fields = new ArrayList<>();
        for (CharSequence item : shadowOf(dialog).getItems()) {
            fields.add(item.toString());
        }
        assertEquals(List.of("Title: Tidal", "Artist: The Low Tides", "Album: Coastline", "Duration: 4:47",
                "Format: FLAC", "Size: 0 B"), fields.subList(0, 6));
        // Only the end of the path is fixed, since the storage root before it depends on the
        // environment.
        assertTrue(fields.get(6), fields.get(6).startsWith("Location: ") && fields.get(6).endsWith("/Music/tidal.flac"));
    }

    @Test
    public void theNowPlayingQueueIsReorderedByDragAndShortened() throws Exception {
        AlbumDetailActivity album = openFromTab("Albums", "Coastline", AlbumDetailActivity.class);
        click(album.findViewById(R.id.header_play_button));
        Host.settle();
        // What the player's now-playing list opens.
        Intent edit = new Intent(Intent.ACTION_EDIT).setDataAndType(Uri.EMPTY, "vnd.android.cursor.dir/track")
                .putExtra("playlist", "nowplaying").setClass(album, EditablePlaylistActivity.class);
        EditablePlaylistActivity editor = Robolectric.buildActivity(EditablePlaylistActivity.class, edit).setup().get();
        Host.settle();
        RecyclerView list = editor.findViewById(R.id.list);
        // Dragging Blue Train from position 0 to 2 turns Blue Train, Tidal, 11 Steps into Tidal,
        // 11 Steps, Blue Train, and the queue changes with no settle step.
        UserSteps.drag(list, "Blue Train", 2);
        assertEquals(List.of("Tidal", "11 Steps", "Blue Train"), queue());
        // Selecting Tidal and pressing delete removes only it, leaving 11 Steps and Blue Train.
        findRow(list, "Tidal").performLongClick();
        Host.settle();
        click(editor.findViewById(R.id.delete_btn));
        Host.settle();
        assertEquals(List.of("11 Steps", "Blue Train"), queue());
    }

    /**
     * Ids of the media store songs whose artist column equals the name; the list is empty when
     * there are none.
     */
    private static List<Long> songsOf(Activity activity, String artist) {
        List<Long> ids = new ArrayList<>();
        try (Cursor c = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {"_id"}, "artist = ?", new String[] {artist}, null)) {
            while (c.moveToNext()) {
                ids.add(c.getLong(0));
            }
        }
        return ids;
    }

    private static void pick(String item) throws Exception {
        // Taps the item with this text in the list of the latest dialog.
        UserSteps.tap(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView(), item);
    }

    private static void confirm() throws Exception {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
    }

    @Test
    public void anArtistsSongsAreAllDeletedAfterTheConfirm() throws Exception {
        ArtistDetailActivity artist = openFromTab("Artists", "Anna Berg", ArtistDetailActivity.class);
        // A long click on the album area opens a dialog whose list offers delete.
        artist.findViewById(R.id.album_layout).performLongClick();
        Host.settle();
        pick(artist.getString(R.string.delete_item));
        confirm();
        // waitFor keeps checking until the artist has no songs left.
        assertTrue(UserSteps.waitFor(() -> songsOf(artist, "Anna Berg").isEmpty()));
        // The other artist's three songs must survive, so the delete touched only this artist.
        assertEquals(3, songsOf(artist, "The Low Tides").size());
    }

    @Test
    public void anArtistsOptionsMenuSearchesAndSelects() throws Exception {
        ArtistDetailActivity artist = openFromTab("Artists", "Anna Berg", ArtistDetailActivity.class);
        RoboMenu menu = new RoboMenu(artist);
        // onCreateOptionsMenu must return true for the menu to be shown, and menu items 19, 36 and
        // 16 must all be visible.
        assertTrue(artist.onCreateOptionsMenu(menu));
        assertTrue(menu.findItem(19).isVisible() && menu.findItem(36).isVisible() && menu.findItem(16).isVisible());
        shadowOf(artist).clickMenuItem(19);
        Intent search = shadowOf(artist).getNextStartedActivity();
        assertEquals(QueryBrowserActivity.class.getName(), search.getComponent().getClassName());
        assertTrue(search.getBooleanExtra("search", false));
        shadowOf(artist).clickMenuItem(36);
        Host.settle();
        // Menu item 36 puts the screen into selection mode.
        assertTrue(artist.isSelectionMode());
    }
}
