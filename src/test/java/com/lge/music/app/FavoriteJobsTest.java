/*
 * Robolectric tests for the Favorites list, at two levels. The first goes through the screens: it
 * opens the Playlists tab, scrolls the card strip, taps the card whose text is the favorites
 * string resource, and adds two songs through the multi-selection picker. It then checks the rows,
 * plays them, and removes one. The second works on the songs content provider alone: it marks a
 * song as a favorite first through an is_favorite path URI and then through the song's id URI. In
 * the id URI case it adds a selection naming a second song as well.
 */
package com.lge.music.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.lge.music.R;
import com.lge.music.app.multiselection.MultiSelectionListWithSearchActivity;
import com.lge.music.host.Host;
import com.lge.music.provider.MusicStore;
import com.lge.music.util.MusicServiceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;

/** Favorites: opened from its card, songs added, played and removed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class FavoriteJobsTest {

    /**
     * Taps each title in the picker's ListView in the given order, then selects the picker's menu
     * item with id 2 and settles; each title must be one that the list shows.
     */
    private static void pick(MultiSelectionListWithSearchActivity pick, String... titles) throws Exception {
        ListView list = pick.findViewById(android.R.id.list);
        for (String title : titles) {
            UserSteps.tap(list, title);
        }
        pick.onOptionsItemSelected(new RoboMenuItem(2));
        Host.settle();
    }

    @Test
    public void favoritesAreAddedPlayedAndRemoved() throws Exception {
        MusicBrowserActivity activity = UserSteps.launch();
        View tab = UserSteps.openTab(activity, "Playlists");
        RecyclerView cards = tab.findViewById(R.id.playlist_header_recyclerview);
        // The card strip is scrolled to position 3 before the favorites card is looked up by its
        // text.
        cards.scrollToPosition(3);
        Host.settle();
        UserSteps.tap(cards, activity.getString(R.string.sp_Favorite_List_NORMAL));
        MusicFragmentActivity favorites = UserSteps.follow(activity, MusicFragmentActivity.class);

        // Menu item id 48 on the favorites screen must start the picker, since the next line
        // follows into it.
        Shadows.shadowOf(favorites).clickMenuItem(48);
        pick(UserSteps.follow(favorites, MultiSelectionListWithSearchActivity.class), "Zephyr", "Tidal");
        List<String> rows = UserSteps.texts(favorites.findViewById(R.id.list_recyclerview));
        assertTrue(rows.toString(), rows.contains("Zephyr") && rows.contains("Tidal") && !rows.contains("Blue Train"));

        favorites.findViewById(R.id.header_play_button).performClick();
        Host.settle();
        // Playing the favorites queues just the two songs picked.
        assertEquals(2, MusicServiceHelper.getTrackList().size());

        View list = favorites.findViewById(R.id.list_recyclerview);
        UserSteps.row(list, "Tidal").performLongClick();
        Host.settle();
        favorites.findViewById(R.id.delete_btn).performClick();
        // No settle follows the delete, so the row's removal is awaited with waitFor, with the
        // rows as the failure message.
        assertTrue(UserSteps.texts(list).toString(), UserSteps.waitFor(() -> !UserSteps.texts(list).contains("Tidal")));
        assertTrue(UserSteps.texts(list).contains("Zephyr"));
    }

    @Test
    public void aSongsAddressChangesOnlyThatSong() throws Exception {
        ContentResolver resolver = UserSteps.launch().getContentResolver();
        Uri songs = MusicStore.Audio.Media.EXTERNAL_CONTENT_URI;
        long first;
        long second;
        // Sorting by _id makes these the two lowest song ids, so the store must hold at least two
        // songs.
        try (Cursor cursor = resolver.query(songs, new String[] {"_id"}, null, null, "_id")) {
            cursor.moveToFirst();
            first = cursor.getLong(0);
            cursor.moveToNext();
            second = cursor.getLong(0);
        }
        ContentValues favorite = new ContentValues();
        favorite.put("is_favorite", 1);
        assertEquals(1, resolver.update(Uri.withAppendedPath(songs, "is_favorite/" + first), favorite, null, null));
        // The update must report 1 row although the selection names both ids, so the id in the URI
        // limits it to that one song.
        assertEquals(1, resolver.update(ContentUris.withAppendedId(songs, first), favorite,
                "_id=" + second + " OR _id=" + first, null));
    }
}
