/*
 * Drives the playlist editor through Robolectric as a user would, then checks what was stored
 * rather than what is drawn. Each test first builds a three-song playlist in the media store with
 * PlaylistJobsTest.makePlaylist and opens it from the Playlists tab. One test plays it, opens the
 * editor on the now-playing queue, removes a song and reads the queue back from
 * MusicServiceHelper. The other drags a song by its handle two rows down, removes another, and
 * reads the members back from the content resolver in play_order after each step.
 */
package com.lge.music.app;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lge.music.R;
import com.lge.music.host.Host;
import com.lge.music.playback.model.TrackInfo;
import com.lge.music.util.MusicServiceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Editing a playlist (a song dragged by its handle to another place, one removed) and the now-playing queue. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class EditPlaylistJobsTest {

    /**
     * Queries the external Playlists.Members URI for this playlist id, sorted by play_order, so
     * the list shows the stored order and not the screen's; a playlist with no members gives an
     * empty list.
     */
    private static List<String> members(Activity activity, long id) {
        List<String> titles = new ArrayList<>();
        try (Cursor c = activity.getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri("external", id),
                new String[] {"title"}, null, null, "play_order")) {
            while (c.moveToNext()) {
                titles.add(c.getString(0));
            }
        }
        return titles;
    }

    /**
     * Every event of one gesture carries the same down time, with the current uptime as its event
     * time, and coordinates local to the list.
     */
    private static void touch(RecyclerView list, long down, int action, float x, float y) {
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
        // Advancing the main looper's clock 50 ms after each event lets any work that the event
        // posted with a delay run before the next event.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Drags the row showing the title by its handle, rows places down, and lets go. */
    private static void drag(RecyclerView list, String title, int rows) throws Exception {
        View row = UserSteps.row(list, title);
        View handle = row.findViewById(R.id.movable_icon);
        // The handle's and the list's window positions are subtracted to turn the handle's centre
        // into list-local coordinates, which dispatchTouchEvent on the list expects.
        int[] at = new int[2];
        int[] origin = new int[2];
        handle.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        float x = at[0] - origin[0] + handle.getWidth() / 2f;
        float y = at[1] - origin[1] + handle.getHeight() / 2f;
        // The target lies a fifth of a row past the exact offset: with rows 2 and 100 px rows, the
        // finger ends 220 px below where it went down.
        float to = y + row.getHeight() * (rows + 0.2f);
        long down = SystemClock.uptimeMillis();
        touch(list, down, MotionEvent.ACTION_DOWN, x, y);
        // The finger stays still for 300 ms after going down, as a hold would, before it starts to
        // move.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The move goes in ten equal steps, and step ten lands exactly on the target: for a 220 px
        // drag each step is 22 px.
        for (int i = 1; i <= 10; i++) {
            touch(list, down, MotionEvent.ACTION_MOVE, x, y + (to - y) * i / 10);
        }
        touch(list, down, MotionEvent.ACTION_UP, x, to);
        // A further second plus Host.settle comes before the caller reads the stored order back.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Host.settle();
    }

    @Test
    public void theNowPlayingQueueIsShortened() throws Exception {
        MusicBrowserActivity activity = UserSteps.launch();
        PlaylistJobsTest.makePlaylist(activity, "Road Trip", "Zephyr", "Tidal", "Blue Train");
        UserSteps.tap(UserSteps.openTab(activity, "Playlists"), "Road Trip");
        EditablePlaylistActivity playlist = UserSteps.follow(activity, EditablePlaylistActivity.class);
        // Playing the playlist from its header fills the queue that the editor below is opened on.
        playlist.findViewById(R.id.header_play_button).performClick();
        Host.settle();
        // What the player's now-playing list opens on a long press.
        Intent queue = new Intent(Intent.ACTION_EDIT).setDataAndType(Uri.EMPTY, "vnd.android.cursor.dir/track")
                .putExtra("playlist", "nowplaying").setClass(activity, EditablePlaylistActivity.class);
        // The editor is built directly from the intent, not followed from the browser.
        EditablePlaylistActivity edit = Robolectric.buildActivity(EditablePlaylistActivity.class, queue).setup().get();
        Host.settle();
        RecyclerView list = edit.findViewById(R.id.list);
        // The queue keeps the play_order given to makePlaylist.
        assertEquals(List.of("Zephyr", "Tidal", "Blue Train"), queueTitles());
        UserSteps.row(list, "Blue Train").performLongClick();
        Host.settle();
        edit.findViewById(R.id.delete_btn).performClick();
        Host.settle();
        assertEquals(List.of("Zephyr", "Tidal"), queueTitles());
    }

    /**
     * Titles in the order getTrackList returns the tracks.
     */
    private static List<String> queueTitles() {
        List<String> titles = new ArrayList<>();
        for (TrackInfo track : MusicServiceHelper.getTrackList()) {
            titles.add(track.getTitle());
        }
        return titles;
    }

    @Test
    public void aSongIsDraggedDownThenOneRemoved() throws Exception {
        MusicBrowserActivity activity = UserSteps.launch();
        long id = PlaylistJobsTest.makePlaylist(activity, "Road Trip", "Zephyr", "Tidal", "Blue Train");
        UserSteps.tap(UserSteps.openTab(activity, "Playlists"), "Road Trip");
        EditablePlaylistActivity edit = UserSteps.follow(activity, EditablePlaylistActivity.class);
        RecyclerView list = edit.findViewById(R.id.list);

        // Zephyr starts first, so moving it two rows down puts it last.
        drag(list, "Zephyr", 2);
        assertEquals(List.of("Tidal", "Blue Train", "Zephyr"), members(activity, id));

        // A long press on the row, then delete_btn: the same two steps that shorten the queue in
        // the other test.
        UserSteps.row(list, "Blue Train").performLongClick();
        Host.settle();
        edit.findViewById(R.id.delete_btn).performClick();
        Host.settle();
        assertEquals(List.of("Tidal", "Zephyr"), members(activity, id));
    }
}
