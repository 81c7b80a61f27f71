/*
 * Drives the search activity under Robolectric as a user would. Each test builds the activity
 * either straight from an intent or from the intent the launcher records when its search menu item
 * is chosen. Tests that type search for the SearchView in the window's view tree and read back the
 * shown texts of the result list. Host.prepare and the playback service registered in setUp come
 * before any activity is built. Host.settle follows each step so that queries, service calls and
 * started activities have finished before the assertions read them.
 */
package com.lge.music.app;

import static com.lge.music.app.DetailScreensTest.findRow;
import static com.lge.music.app.DetailScreensTest.queue;
import static com.lge.music.app.UserSteps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;

import com.lge.music.R;
import com.lge.music.host.Host;
import com.lge.music.provider.MusicDatabaseSyncJobService;
import com.lge.music.util.MusicServiceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The search screen: live search from the launcher's search item, its select mode, and the search intents it answers. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Runs before every test, so each test starts after Host.prepare with the playback service
     * registered; the track and queue assertions read that service through MusicServiceHelper.
     */
    @Before
    public void setUp() throws Exception {
        Host.prepare();
        Host.service("com.lge.music.playback.MediaPlaybackService");
    }

    /**
     * Takes the activity through create, start and resume with the given intent, then settles so
     * that work begun during start, such as a query or a redirect to another screen, is done
     * before the caller inspects it.
     */
    private static QueryBrowserActivity open(Intent intent) throws Exception {
        QueryBrowserActivity search = Robolectric.buildActivity(QueryBrowserActivity.class, intent).setup().get();
        Host.settle();
        return search;
    }

    /** Opens the search screen from the launcher's search item, as a user does. */
    private static QueryBrowserActivity openFromLauncher() throws Exception {
        // Starts the main browser with a MAIN intent, as the launcher icon would.
        MusicBrowserActivity browser = Robolectric.buildActivity(MusicBrowserActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        Host.settle();
        // Robolectric only records the intent the menu item starts; it is read back, checked to
        // target QueryBrowserActivity, and then built by open.
        browser.onOptionsItemSelected(new RoboMenuItem(19));
        Intent started = shadowOf(browser).getNextStartedActivity();
        assertEquals(QueryBrowserActivity.class.getName(), started.getComponent().getClassName());
        return open(started);
    }

    /**
     * Depth-first walk that returns the first SearchView in the subtree, or null when the subtree
     * holds none.
     */
    private static SearchView searchView(View view) {
        if (view instanceof SearchView) {
            return (SearchView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SearchView found = searchView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Sets the query without submitting it (false), so the live search path runs rather than a
     * submit; after settling it returns only the texts of the result list's shown TextViews.
     */
    private static List<String> type(QueryBrowserActivity search, String text) throws Exception {
        searchView(search.getWindow().getDecorView()).setQuery(text, false);
        Host.settle();
        return texts(search.findViewById(R.id.searchedList));
    }

    @Test
    public void typingListsMatchingSongsAlbumsAndArtistsAndATapActsOnTheRow() throws Exception {
        QueryBrowserActivity search = openFromLauncher();

        // "tid" must match both a song title and an artist name, and must leave out the album
        // Coastline and the song Zephyr.
        List<String> rows = type(search, "tid");
        assertTrue(rows.toString(), rows.contains("Tidal") && rows.contains("The Low Tides"));
        assertTrue(rows.toString(), !rows.contains("Coastline") && !rows.contains("Zephyr"));

        rows = type(search, "coast");
        assertTrue(rows.toString(), rows.contains("Coastline") && !rows.contains("Tidal"));
        // Tapping an album row opens AlbumDetailActivity; only the started intent is checked, and
        // the album screen is not built.
        findRow(search.findViewById(R.id.searchedList), "Coastline").performClick();
        Intent album = shadowOf(search).getNextStartedActivity();
        assertEquals(AlbumDetailActivity.class.getName(), album.getComponent().getClassName());

        // The query is typed again because the "coast" search replaced the list, and the artist
        // and song rows are needed below.
        type(search, "tid");
        findRow(search.findViewById(R.id.searchedList), "The Low Tides").performClick();
        Intent artist = shadowOf(search).getNextStartedActivity();
        assertEquals(ArtistDetailActivity.class.getName(), artist.getComponent().getClassName());

        // A song row starts playback instead of opening a screen, so after settling the service's
        // current track carries that title.
        findRow(search.findViewById(R.id.searchedList), "Tidal").performClick();
        Host.settle();
        assertEquals("Tidal", MusicServiceHelper.getCurrentTrackInfo().getTitle());

        // The SearchView's close button is a framework view, so its id is looked up by name;
        // pressing it must finish the whole search activity, not just clear the text.
        searchView(search.getWindow().getDecorView()).findViewById(
                search.getResources().getIdentifier("android:id/search_close_btn", null, null)).performClick();
        assertTrue(search.isFinishing());
    }

    @Test
    public void aQueryOfSpacesListsTheSongsToo() throws Exception {
        // A query made of two spaces must still list songs rather than an empty result.
        List<String> rows = type(openFromLauncher(), "  ");
        assertTrue(rows.toString(), rows.contains("11 Steps") && rows.contains("Blue Train"));
    }

    @Test
    public void aViewIntentOnAnAlbumOpensItsScreen() throws Exception {
        // A VIEW intent on an album content URI turns the search activity into a redirect: it
        // starts AlbumDetailActivity with the URI's last path segment as the "album" extra and
        // finishes itself.
        QueryBrowserActivity search = open(new Intent(Intent.ACTION_VIEW,
                Uri.parse("content://media/external/audio/albums/2")));
        Intent album = shadowOf(search).getNextStartedActivity();
        assertEquals(AlbumDetailActivity.class.getName(), album.getComponent().getClassName());
        assertEquals("2", album.getStringExtra("album"));
        assertTrue(search.isFinishing());
    }

    @Test
    public void aMediaSearchIntentListsTheMatches() throws Exception {
        // The app's library was synced with the media store at an earlier start, as the launcher does.
        Application app = RuntimeEnvironment.getApplication();
        app.startService(new Intent(app, MusicDatabaseSyncJobService.class).putExtra("cmd", 2));
        Host.settle();
        // The query travels in SearchManager.QUERY, and the list is read right after open with no
        // typing, so the search must already have run while the activity started.
        QueryBrowserActivity search = open(new Intent(MediaStore.INTENT_ACTION_MEDIA_SEARCH)
                .putExtra(SearchManager.QUERY, "Berg"));
        List<String> rows = texts(search.findViewById(R.id.searchedList));
        assertTrue(rows.toString(), rows.contains("Anna Berg") && !rows.contains("Marco Diaz"));
    }

    /**
     * Long-pressing a result enters select mode. Select all followed by play must queue three
     * tracks, and the queue dump is the failure message. A second long press enters select mode
     * again for the delete, which goes ahead only once the confirmation dialog's positive button
     * is pressed.
     */
    @Test
    public void selectModeSelectsAllPlaysThenDeletesWithConfirm() throws Exception {
        QueryBrowserActivity search = openFromLauncher();
        type(search, "tid");
        View list = search.findViewById(R.id.searchedList);
        findRow(list, "Tidal").performLongClick();
        Host.settle();
        search.findViewById(R.id.SelectAllLayout).performClick();
        Host.settle();
        search.findViewById(R.id.select_to_play_btn).performClick();
        Host.settle();
        assertEquals(queue().toString(), 3, MusicServiceHelper.getTrackList().size());
        findRow(list, "Tidal").performLongClick();
        Host.settle();
        search.findViewById(R.id.delete_btn).performClick();
        Host.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The row leaves the list only after the app's background work, so the list is polled for
        // up to five seconds. The artist row must stay, because only the long-pressed song was
        // selected for the delete.
        assertTrue(UserSteps.waitFor(() -> !texts(list).contains("Tidal")));
        assertTrue(texts(list).toString(), texts(list).contains("The Low Tides"));
    }
}
