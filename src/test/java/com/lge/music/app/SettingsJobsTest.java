/*
 * Drives the settings screens reached from the launcher: tab management, the sleep timer, listen
 * mode, sound effects and help. Each test gets one launcher controller from setUp. openSetting
 * stops that launcher and follows the started intents through SettingListActivity to the chosen
 * screen. backToLauncher destroys that screen and restarts the launcher, so the assertions see the
 * launcher as a user returning to it would. Robolectric only records started activities, so follow
 * reads each next intent, asserts its target class and builds the activity by hand. The local
 * settle advances the main looper by half a second between two Host.settle calls, so that delayed
 * posts run as well.
 */
package com.lge.music.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.media.audiofx.Equalizer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.recyclerview.widget.RecyclerView;

import com.lge.music.R;
import com.lge.music.config.MusicConfig;
import com.lge.music.host.Host;
import com.lge.music.playback.MediaPlaybackService;
import com.lge.music.util.AudioEffectUtils;
import com.lge.music.util.MusicServiceHelper;
import com.lge.music.util.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemProperties;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/** The settings screens, reached from the launcher's overflow item "Settings" (menu 16). */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * The launcher built in setUp; openSetting stops it and backToLauncher restarts it, so its
     * lifecycle state depends on which of the two ran last.
     */
    private ActivityController<MusicBrowserActivity> mLauncher;

    @Before
    public void setUp() throws Exception {
        Application app = Host.prepare();
        Host.service(MediaPlaybackService.class.getName());
        // As on Android, a screen's unbind does not report the service as gone to the others.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        // The controller is kept rather than the activity so that later steps can pause, stop and
        // restart the same launcher.
        mLauncher = Robolectric.buildActivity(MusicBrowserActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        Host.settle();
    }

    /** Host.settle(), then lets the main thread's delayed messages fall due. */
    private static void settle() throws Exception {
        // The first settle runs work already posted, the idle lets messages delayed by up to 500
        // ms fall due, and the second settle runs whatever those messages started.
        Host.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Host.settle();
    }

    /** Taps the launcher's tab with the given label and answers the tab's view. */
    private View openTab(String label) throws Exception {
        // Clicks every strip child whose shown texts include the label. If none matches, nothing
        // is clicked and the view of whichever fragment is current is returned.
        ViewGroup strip = mLauncher.get().findViewById(R.id.tab_recycler_view);
        for (int i = 0; i < strip.getChildCount(); i++) {
            if (UserSteps.texts(strip.getChildAt(i)).contains(label)) {
                strip.getChildAt(i).performClick();
            }
        }
        settle();
        return ((Fragment) mLauncher.get().getCurrentFragment()).getView();
    }

    /** Opens Settings from the launcher's menu and then the settings row with the given title. */
    private <T extends Activity> ActivityController<T> openSetting(String row, Class<T> screen) throws Exception {
        MusicBrowserActivity launcher = mLauncher.get();
        // The launcher is then paused and stopped, as Android does when another screen covers it,
        // so that backToLauncher can restart it.
        shadowOf(launcher).clickMenuItem(16);
        mLauncher.pause().stop();
        ActivityController<SettingListActivity> settings = follow(launcher, SettingListActivity.class);
        ListView list = settings.get().findViewById(R.id.setting_list);
        // The match is on a substring of the row's text, so the first row that contains it is
        // clicked.
        shadowOf(list).clickFirstItemContainingText(row);
        return follow(settings.get(), screen);
    }

    /**
     * Unlike UserSteps.follow, this returns the controller and does not settle, so the caller can
     * drive the screen's lifecycle.
     */
    private static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup();
    }

    /** Leaves a settings screen and comes back to the launcher. */
    private void backToLauncher(ActivityController<? extends Activity> screen) throws Exception {
        // Follows Android's order: the settings screen is torn down before the launcher gets
        // restart, start and resume.
        screen.pause().stop().destroy();
        mLauncher.restart().start().resume();
        settle();
    }

    /** Presses the drag handle of row from and moves the finger up or down to row to, then lets go. */
    private static void drag(RecyclerView list, int from, int to) {
        // Coordinates are in the list's own space because the events go to the list: the finger
        // starts at the handle's horizontal centre and the row's vertical centre.
        View row = list.getChildAt(from);
        View handle = row.findViewById(R.id.handle);
        float x = handle.getLeft() + handle.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        // An upward drag ends at the top edge of the target row, and a downward drag ends one row
        // height below the target's top. Example: from 4 to 1 with 100px rows at tops 0, 100 and
        // so on starts at y 450 and ends at y 100.
        float endY = list.getChildAt(to).getTop() + (to < from ? 0 : row.getHeight());
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // Twenty moves, 20 ms apart in event time, each followed by 20 ms of looper time, so that
        // delayed main-thread work posted during the drag runs between moves.
        for (int step = 1; step <= 20; step++) {
            float stepY = y + (endY - y) * step / 20;
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 20, MotionEvent.ACTION_MOVE, x, stepY, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 500, MotionEvent.ACTION_UP, x, endY, 0));
        // A second of idle after the release lets delayed work that the drop posted run before the
        // rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Taps the row of a settings list (RecyclerView) that shows the text. */
    private static void tapRow(Activity screen, String text) throws Exception {
        // Searches the whole window, so the row can sit in any list on the screen.
        UserSteps.row(screen.getWindow().getDecorView(), text).performClick();
        settle();
    }

    @Test
    public void manageTabsSwitchesOffAndReordersTheLaunchersTabs() throws Exception {
        ActivityController<TabSettingListActivity> tabs = openSetting("Manage tabs", TabSettingListActivity.class);
        RecyclerView list = tabs.get().findViewById(R.id.recycler_view);
        // Genres off: a tap on its row toggles its switch.
        list.getChildAt(5).findViewById(R.id.layout).performClick();
        // Folders up to second place: its handle dragged up over the rows above it.
        drag(list, 4, 1);
        // After returning, the strip must show five tabs in the new order, with Genres gone and
        // Folders in second place.
        backToLauncher(tabs);
        assertEquals(List.of("Playlists", "Folders", "Songs", "Albums", "Artists"),
                UserSteps.texts(mLauncher.get().findViewById(R.id.tab_recycler_view)));
    }

    @Test
    public void sleepTimerPausesThePlaybackWhenItRunsOut() throws Exception {
        openTab("Songs").findViewById(R.id.header_play_button).performClick();
        settle();
        assertTrue(MusicServiceHelper.isPlaying());
        // Auto-schedule makes the shadow alarm manager fire alarms once the looper clock passes
        // their time, instead of only recording them.
        ShadowAlarmManager.setAutoSchedule(true);
        ActivityController<SleepTimerActivity> timer = openSetting("Auto stop", SleepTimerActivity.class);
        tapRow(timer.get(), "10 minutes");
        assertTrue(timer.get().isFinishing());
        backToLauncher(timer);
        // After nine of the ten minutes, and with the started services run, playback must still be
        // on; two more minutes pass the ten-minute mark, and playback must then be paused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9));
        Host.runStartedServices();
        assertTrue(MusicServiceHelper.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        settle();
        assertFalse(MusicServiceHelper.isPlaying());
    }

    @Test
    public void listenModeSelectedSongOnlyQueuesJustTheTappedSongs() throws Exception {
        ActivityController<ListenModeActivity> mode = openSetting("Listen to", ListenModeActivity.class);
        // With this mode chosen, each tap on a song must queue just that song: two taps give a
        // queue of two, with the last tapped song current.
        tapRow(mode.get(), "Selected song only");
        assertTrue(mode.get().isFinishing());
        backToLauncher(mode);
        View songs = openTab("Songs");
        UserSteps.row(songs, "Blue Train").performClick();
        settle();
        UserSteps.row(songs, "11 Steps").performClick();
        settle();
        assertEquals(2, MusicServiceHelper.getTrackList().size());
        assertEquals("11 Steps", MusicServiceHelper.getCurrentTrackInfo().getTitle());
    }

    /** Opens the full player's "Audio effects" menu item on the launcher, as a user does. */
    private ActivityController<PlayEffect> openSound() throws Exception {
        Toolbar toolbar = mLauncher.get().findViewById(R.id.full_player_toolbar);
        // Performs toolbar menu item 87 directly, without opening the menu.
        toolbar.getMenu().performIdentifierAction(87, 0);
        return follow(mLauncher.get(), PlayEffect.class);
    }

    /** The equalizer that the app put on the player's sound (Robolectric 15 keeps no list of effects). */
    private static Equalizer playersEqualizer() throws Exception {
        // Reads the private static field sEqualizer of AudioEffectUtils by reflection; the result
        // is null if the app has not set it.
        Field equalizer = AudioEffectUtils.class.getDeclaredField("sEqualizer");
        equalizer.setAccessible(true);
        return (Equalizer) equalizer.get(null);
    }

    @Test
    public void soundEffectsReachThePlayerAndAreKept() throws Exception {
        // A device with an equalizer that also works on the speaker.
        ShadowSystemProperties.override("ro.lge.music.audio_effect_type", "0");
        ShadowSystemProperties.override("ro.lge.music.speaker_eq", "true");
        // MusicConfig is initialised after the overrides so that it reads the overridden
        // properties.
        MusicConfig.initialize(RuntimeEnvironment.getApplication());
        openTab("Songs").findViewById(R.id.header_play_button).performClick();
        settle();
        // The mini player opens the full player, whose toolbar openSound uses.
        mLauncher.get().findViewById(R.id.mini_player_gotoplayer).performClick();
        settle();

        // Equalizer tab: Custom opens the band equalizer; the 60 Hz bar pushed to the top, then OK.
        ActivityController<PlayEffect> effects = openSound();
        ListView effectList = effects.get().getListView();
        // Custom is the last entry of the effect list; tapping it starts BandEQActivity for a
        // result.
        int custom = effectList.getCount() - 1;
        assertEquals("Custom", effectList.getItemAtPosition(custom));
        effectList.performItemClick(null, custom, custom);
        ShadowActivity.IntentForResult forBands = shadowOf(effects.get()).getNextStartedActivityForResult();
        ActivityController<BandEQActivity> bands = Robolectric.buildActivity(BandEQActivity.class, forBands.intent).setup();
        View bar = bands.get().findViewById(R.id.GEQSeekBar60);
        long time = SystemClock.uptimeMillis();
        // A press and release at y 0 of the 60 Hz bar; the player's equalizer must afterwards
        // report band 0 at level 1000.
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1, 0, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, 1, 0, 0));
        bands.get().findViewById(R.id.BtnOK).performClick();
        // Robolectric does not deliver results by itself, so BandEQActivity's result code is
        // handed to PlayEffect by hand, after which PlayEffect must be finishing.
        shadowOf(effects.get()).receiveResult(forBands.intent, shadowOf(bands.get()).getResultCode(), null);
        bands.pause().stop().destroy();
        assertTrue(effects.get().isFinishing());
        effects.pause().stop().destroy();
        settle();

        MediaPlaybackService service = (MediaPlaybackService) Host.service(MediaPlaybackService.class.getName());
        Equalizer equalizer = playersEqualizer();
        assertTrue(equalizer.getEnabled());
        // Only band 0 changed, so band 1 stays at 0. The chosen effect and the band-0 value are
        // then read back from preferences as stored.
        assertEquals(1000, equalizer.getBandLevel((short) 0));
        assertEquals(0, equalizer.getBandLevel((short) 1));
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(7, PreferenceUtils.loadAudioEffect(app));
        assertEquals(20, PreferenceUtils.loadEqualizer(app, 0));

        // Pitch and speed tab: one step faster, then OK.
        effects = openSound();
        TabHost tabs = effects.get().findViewById(R.id.tabHost);
        // The second tab of the TabHost holds the pitch and speed controls.
        tabs.getTabWidget().getChildTabViewAt(1).performClick();
        effects.get().findViewById(R.id.speedUpBtn).performClick();
        // One press of speed-up must show 1.1, and after OK the service must play at that speed,
        // with 6 stored in preferences.
        assertEquals("1.1", ((TextView) effects.get().findViewById(R.id.speedValue)).getText().toString());
        effects.get().findViewById(R.id.okBtn).performClick();
        effects.pause().stop().destroy();
        settle();
        assertEquals(1.1f, service.getPlaybackSpeed(), 0.001f);
        assertEquals(6, PreferenceUtils.loadPlaybackSpeed(app));
        // The next song plays with the kept settings.
        mLauncher.get().findViewById(R.id.full_player_next).performClick();
        settle();
        assertEquals(1, MusicServiceHelper.getTrackPosition());
        assertTrue(playersEqualizer().getEnabled());
        assertEquals(1000, playersEqualizer().getBandLevel((short) 0));
        // The service hands speed and pitch to the new song's player on its worker thread.
        for (int i = 0; i < 40 && service.getPlaybackSpeed() != 1.1f; i++) {
            Thread.sleep(50);
        }
        assertEquals(1.1f, service.getPlaybackSpeed(), 0.001f);
    }

    @Test
    public void helpOpensTheFontSizeGuide() throws Exception {
        MusicBrowserActivity launcher = mLauncher.get();
        // Menu item 62 must start HelpListActivity. Tapping the font size entry opens its guide,
        // and the home item must finish the guide.
        shadowOf(launcher).clickMenuItem(62);
        mLauncher.pause().stop();
        ActivityController<HelpListActivity> help = follow(launcher, HelpListActivity.class);
        View list = help.get().findViewById(R.id.help_list);
        UserSteps.tap(list, "Adjust font size");
        ActivityController<AdjustFontSizeGuideActivity> guide = follow(help.get(), AdjustFontSizeGuideActivity.class);
        List<String> page = UserSteps.texts(guide.get().getWindow().getDecorView());
        assertTrue(page.toString(), page.contains("Adjust font size"));
        shadowOf(guide.get()).clickMenuItem(android.R.id.home);
        assertTrue(guide.get().isFinishing());
    }
}
