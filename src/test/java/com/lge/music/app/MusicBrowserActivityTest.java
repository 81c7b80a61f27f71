/*
 * Robolectric tests for the launcher activity. Before each test, the host is prepared and the
 * playback service is registered. Each test launches the activity with an intent, opens a tab by
 * clicking its strip label, and asserts on the texts the current fragment shows, which come from
 * the host's songs. Further tests send two-finger pinch gestures to the decor view and check that
 * song rows grow and the album grid drops a column. Others check the shortcut extra that picks the
 * first tab, and that a launch without storage permissions asks for them.
 */
package com.lge.music.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lge.music.R;
import com.lge.music.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** The launcher screen: its tab strip, and each tab's rows from the device's songs. */
@RunWith(RobolectricTestRunner.class)
public class MusicBrowserActivityTest {

    /**
     * The activity from the latest launch; openTab, fingers and pinchOut all act on it, so launch
     * must run first.
     */
    private MusicBrowserActivity mActivity;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each launch starts from a freshly prepared host with the
        // playback service registered by its class name.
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
        // Each call launches a new activity, so one test can open only one tab at a time.
        launch(new Intent(Intent.ACTION_MAIN));
        ViewGroup strip = mActivity.findViewById(R.id.tab_recycler_view);
        // Clicks each strip child whose texts include the label, then settles once after the loop.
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
        // The strip's texts, in strip order.
        assertEquals(List.of("Playlists", "Songs", "Albums", "Artists", "Folders", "Genres"),
                UserSteps.texts(mActivity.findViewById(R.id.tab_recycler_view)));
        // The Albums tab is shown when no shortcut extra is given.
        assertTrue(mActivity.getCurrentFragment() instanceof AlbumBrowserFragment);
        // The phone's storage is mounted: no "SD card was removed" toast.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void songsTabListsTheSongs() throws Exception {
        List<String> rows = openTab("Songs");
        assertTrue(mActivity.getCurrentFragment() instanceof SongBrowserFragment);
        // "9 songs" is the tab's count header; the other two are song rows.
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

    /** Fingers at the given heights in the middle of the screen, a frame apart. */
    private void fingers(long down, int action, float... ys) {
        // Pointer ids run 0 to n-1, matching each finger's index in ys.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[ys.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ys.length];
        for (int i = 0; i < ys.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // Every finger sits at the horizontal centre of the decor view; only the heights
            // differ.
            coords[i].x = mActivity.getWindow().getDecorView().getWidth() / 2f;
            coords[i].y = ys[i];
        }
        // A multi-pointer event: pointer count ys.length, no meta or button state, precision 1,
        // device 0, no edge flags, from the touchscreen source.
        mActivity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, ys.length, properties,
                coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
        // Each event advances the looper 16 ms, about one frame.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    /** Two fingers on the tab spread to three times their distance, then lifted. */
    private void pinchOut() throws Exception {
        // The fingers are placed around the decor view's vertical centre.
        float y = mActivity.getWindow().getDecorView().getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        fingers(down, MotionEvent.ACTION_DOWN, y - 100);
        // The second finger goes down as pointer index 1, which is shifted into the action's
        // pointer-index bits.
        fingers(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), y - 100, y + 100);
        for (int i = 1; i <= 10; i++) {
            // Each step moves each finger 20 px outward: the gap grows from 200 px to 600 px after
            // ten steps, three times the start.
            fingers(down, MotionEvent.ACTION_MOVE, y - 100 - 20 * i, y + 100 + 20 * i);
        }
        // Index 1 lifts first, leaving a single finger for the final ACTION_UP.
        fingers(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), y - 300, y + 300);
        fingers(down, MotionEvent.ACTION_UP, y - 300);
        Host.settle();
    }

    @Test
    public void aPinchInTheSongsTabEnlargesTheRows() throws Exception {
        openTab("Songs");
        View tab = ((Fragment) mActivity.getCurrentFragment()).getView();
        float before = ((TextView) UserSteps.find(tab, "Blue Train")).getTextSize();
        pinchOut();
        // The pinch must scale the row's text by 1.5, within half a pixel: with 40 px before, it
        // is 60 px after.
        assertEquals(before * 1.5f, ((TextView) UserSteps.find(tab, "Blue Train")).getTextSize(), 0.5f);
    }

    @Test
    public void aPinchInTheAlbumsTabTakesFewerColumns() throws Exception {
        launch(new Intent(Intent.ACTION_MAIN));
        RecyclerView grid = ((Fragment) mActivity.getCurrentFragment()).getView().findViewById(R.id.list_recyclerview);
        // The album grid opens with three columns, and one pinch takes it to two.
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        pinchOut();
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
    }

    @Test
    public void aShortcutOpensItsTab() throws Exception {
        // The tabTagFromShortcut extra names the tab to open first.
        assertTrue(launch(new Intent(Intent.ACTION_MAIN).putExtra("tabTagFromShortcut", "Genres"))
                .getCurrentFragment() instanceof GenreBrowserFragment);
    }

    @Test
    public void aShortcutWithAnUnknownTagOpensTheDefaultTab() throws Exception {
        assertTrue(launch(new Intent(Intent.ACTION_MAIN).putExtra("tabTagFromShortcut", "Nothing"))
                .getCurrentFragment() instanceof AlbumBrowserFragment);
    }

    @Test
    public void launchingWithoutTheStoragePermissionAsksForItAndGoesThroughItsLifecycle() throws Exception {
        // Both storage permissions are denied before launch, and the activity is taken all the way
        // through destroy; it must still have asked for a permission.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        mActivity = Robolectric.buildActivity(MusicBrowserActivity.class, new Intent(Intent.ACTION_MAIN))
                .setup().pause().stop().destroy().get();
        assertNotNull(Shadows.shadowOf(mActivity).getLastRequestedPermission());
    }
}
