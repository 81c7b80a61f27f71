/*
 * Robolectric tests for the Folders tab in its two display modes. In grid mode, tapping the Music
 * folder opens a detail screen that must list only that folder's files, and its header play button
 * queues six tracks. In tree mode, reached through an options item and a choice dialog, tapping a
 * folder lists its files in place. Back then returns to the folder list without finishing the
 * activity.
 */
package com.lge.music.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lge.music.R;
import com.lge.music.host.Host;
import com.lge.music.util.MusicServiceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;

import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The Folders tab: a folder opened from the grid with its songs, and played; the tree mode's folders. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class FolderJobsTest {

    @Test
    public void gridOpensAFolderWithItsSongsAndPlaysThem() throws Exception {
        MusicBrowserActivity activity = UserSteps.launch();
        UserSteps.tap(UserSteps.openTab(activity, "Folders"), "Music");
        CommonDetailActivity detail = UserSteps.follow(activity, CommonDetailActivity.class);
        List<String> rows = UserSteps.texts(detail.findViewById(R.id.list));
        // zephyr.ogg must not appear, because it is not a file in the Music folder.
        assertTrue(rows.toString(), rows.contains("blue_train.flac") && rows.contains("morning_light.mp3")
                && !rows.contains("zephyr.ogg"));
        detail.findViewById(R.id.header_play_button).performClick();
        Host.settle();
        // Six tracks: the songs in the Music folder.
        assertEquals(6, MusicServiceHelper.getTrackList().size());
    }

    @Test
    public void treeModeOpensASubfolderAndGoesBackToItsParent() throws Exception {
        MusicBrowserActivity activity = UserSteps.launch();
        View tab = UserSteps.openTab(activity, "Folders");
        // Options item id 35 opens a dialog, and the view_type_folder entry in its list switches
        // the tab into tree mode.
        activity.onOptionsItemSelected(new RoboMenuItem(35));
        Host.settle();
        UserSteps.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(),
                activity.getString(R.string.view_type_folder));
        assertTrue(UserSteps.waitFor(() -> UserSteps.texts(tab).containsAll(List.of("Music", "Download"))));
        UserSteps.tap(tab, "Music");
        assertTrue(UserSteps.texts(tab).toString(), UserSteps.waitFor(() -> UserSteps.texts(tab).contains("tidal.flac")));
        assertTrue(UserSteps.texts(tab).toString(), !UserSteps.texts(tab).contains("zephyr.ogg"));
        // Back is sent as a down and up pair, which the key handling of an activity expects.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Host.settle();
        assertTrue(UserSteps.texts(tab).toString(), UserSteps.texts(tab).containsAll(List.of("Music", "Download")));
        // Back must go up one folder, not close the screen.
        assertTrue(!activity.isFinishing());
    }
}
