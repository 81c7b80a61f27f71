/*
 * Checks that playing music publishes the two dynamic launcher shortcuts for what is playing.
 * HomeScreen is installed as a shadow, a 4x1 widget is placed and its play control tapped, and the
 * test waits until the service plays and the ShortcutManager lists both shortcuts. It then checks
 * the song shortcut's label and the extras that each shortcut's intent carries for the launcher
 * screen.
 */
package com.lge.music.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import com.lge.music.R;
import com.lge.music.appwidget.HomeScreen;
import com.lge.music.appwidget.widget.MusicAppWidgetProvider4x1;
import com.lge.music.playback.MediaPlaybackService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

/** The launcher shortcuts of what is playing (the launcher screen's handling of their extras: SlidingPlayerTest). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeScreen.class)
public class AppShortcutsTest {

    @Test
    public void playingPublishesTheNowPlayingShortcuts() throws Exception {
        MediaPlaybackService service = HomeScreen.device();
        int widget = HomeScreen.place(MusicAppWidgetProvider4x1.class, R.layout.musicwidget4x1);
        HomeScreen.tap(widget, R.id.control_play);
        Map<String, ShortcutInfo> shortcuts = new HashMap<>();
        // Each poll copies the dynamic shortcuts into the map by id; the map is never cleared, so
        // a repeated id overwrites and the count reaches 2 only with two distinct ids.
        HomeScreen.await("the shortcuts published", () -> {
            for (ShortcutInfo shortcut : RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class)
                    .getDynamicShortcuts()) {
                shortcuts.put(shortcut.getId(), shortcut);
            }
            return service.isPlaying() && shortcuts.size() == 2;
        });
        // The ids are used exactly as the app publishes them.
        ShortcutInfo song = shortcuts.get("nowplayling_song");
        assertEquals(service.getTrackName(), song.getShortLabel().toString());
        assertTrue(shortcuts.get("nowplayling_list").getIntent().getBooleanExtra("showNowplayingList", false));

        Intent intent = song.getIntent();
        assertEquals(MusicBrowserActivity.class.getName(), intent.getComponent().getClassName());
        // The song shortcut must open the launcher activity with both flags set, so the player
        // expands and plays the current song.
        assertTrue(intent.getBooleanExtra("expandSlidingPlayer", false) && intent.getBooleanExtra("playCurrentSong", false));
    }
}
