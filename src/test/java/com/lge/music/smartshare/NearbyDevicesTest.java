/*
 * Tests the nearby-devices screen and what follows from it: listing a server found by the sharing
 * app, opening it, playing its songs, downloading, rescanning, following the sharing app's
 * changes, help, and sending playback to a renderer. SharingApp.install runs before every test.
 * Each test then opens the screen through SharingApp.openNearbyDevices and acts on its views or
 * menus. Pending work runs through Host.settle or by idling the main looper before rows are read
 * with UserSteps.texts or player state with MusicServiceHelper. openServer and playServer are the
 * two ways in: a tap on the first server row, or a long press plus a context-menu item.
 */
package com.lge.music.smartshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toolbar;

import com.lge.music.R;
import com.lge.music.app.UserSteps;
import com.lge.music.app.HelpListActivity;
import com.lge.music.app.MusicFragmentActivity;
import com.lge.music.host.Host;
import com.lge.music.util.MusicServiceHelper;
import com.lge.systemservice.core.LeccpInfo;
import com.lge.systemservice.core.LeccpManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;

import java.time.Duration;
import java.util.List;

import smartshare.host.SmartShareProvider;

/** "Nearby devices" (launcher menu 83): the media servers that the sharing app has found. */
@RunWith(RobolectricTestRunner.class)
public class NearbyDevicesTest {

    @Before
    public void setUp() throws Exception {
        SharingApp.install();
    }

    @Test
    public void listsTheServerWithItsSongCount() throws Exception {
        MusicFragmentActivity nearby = SharingApp.openNearbyDevices();
        // The server's row must show SharingApp.SERVER and a count of 3 songs.
        List<String> rows = UserSteps.texts(SharingApp.fragment(nearby).getView());
        assertTrue(rows.toString(), rows.contains(SharingApp.SERVER) && rows.contains("3 songs"));
    }

    /** Taps the server's row in the list and follows to its songs. */
    private static SmartShareBrowserActivity openServer() throws Exception {
        MusicFragmentActivity nearby = SharingApp.openNearbyDevices();
        ListView list = SharingApp.fragment(nearby).getListView();
        // Sends row 0's view, position and id to the list's item-click listener, as a tap does;
        // UserSteps.follow then yields the SmartShareBrowserActivity opened from nearby.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        return UserSteps.follow(nearby, SmartShareBrowserActivity.class);
    }

    @Test
    public void tappingTheServerListsItsSongs() throws Exception {
        SmartShareBrowserActivity songs = openServer();
        List<String> rows = UserSteps.texts(songs.findViewById(R.id.list_recyclerview));
        // containsAll lets the list hold other texts besides the song titles.
        assertTrue(rows.toString(), rows.containsAll(List.of(SharingApp.SONGS)));
    }

    @Test
    public void tappingASongPlaysItFromTheServer() throws Exception {
        SmartShareBrowserActivity songs = openServer();
        View title = UserSteps.find(songs.findViewById(R.id.list_recyclerview), "Blue Monk");
        // Walks up from the matched text to the row that is a direct child of the list, and clicks
        // that row.
        while (title.getParent() != songs.findViewById(R.id.list_recyclerview)) {
            title = (View) title.getParent();
        }
        title.performClick();
        Host.settle();
        assertEquals("Blue Monk", MusicServiceHelper.getCurrentTrackInfo().getTitle());
        // Server playback reports play type 901, where play() in PlaybackTestBase passes 900 for a
        // local list.
        assertEquals(901, MusicServiceHelper.getPlayType());
        // isPlaying is polled through UserSteps.waitFor, whose boolean result says whether it came
        // true.
        assertTrue(UserSteps.waitFor(MusicServiceHelper::isPlaying));
    }

    /** Long-presses the server's row and picks "Play selection". */
    private static MusicFragmentActivity playServer() throws Exception {
        MusicFragmentActivity nearby = SharingApp.openNearbyDevices();
        ListView list = SharingApp.fragment(nearby).getListView();
        // The long press opens the row's context menu. Item 162 is then handed straight to the
        // activity's onMenuItemSelected under the context-menu feature.
        list.getChildAt(0).performLongClick();
        nearby.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(162));
        Host.settle();
        return nearby;
    }

    @Test
    public void playSelectionPlaysTheWholeServer() throws Exception {
        playServer();
        assertEquals(SharingApp.SONGS.length, MusicServiceHelper.getTrackListSize());
        // Every server song is queued and the first to play is Autumn Leaves.
        assertEquals("Autumn Leaves", MusicServiceHelper.getCurrentTrackInfo().getTitle());
        assertEquals(901, MusicServiceHelper.getPlayType());
    }

    @Test
    public void rescanRefreshesTheSongCounts() throws Exception {
        SharingApp.withLeccp();
        MusicFragmentActivity nearby = SharingApp.openNearbyDevices();
        // A song is added to the server's provider data, yet the row still shows 3 songs until the
        // rescan below.
        SmartShareProvider.addSongs(nearby, SharingApp.sServerId, "Django");
        Host.settle();
        assertTrue(UserSteps.texts(SharingApp.fragment(nearby).getView()).contains("3 songs"));
        // Options item 700 refreshes the row from 3 to 4 songs.
        Shadows.shadowOf(nearby).clickMenuItem(700);
        Host.settle();
        List<String> rows = UserSteps.texts(SharingApp.fragment(nearby).getView());
        assertTrue(rows.toString(), rows.contains("4 songs"));
    }

    @Test
    public void downloadFromThePlayerQueuesTheSongInDownloads() throws Exception {
        MusicFragmentActivity nearby = playServer();
        // One second of looper time passes before the mini player is opened.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        nearby.findViewById(R.id.mini_player_gotoplayer).performClick();
        Host.settle();
        Toolbar toolbar = nearby.findViewById(R.id.full_player_toolbar);
        // Toolbar action 55 queues a download of the current song.
        toolbar.getMenu().performIdentifierAction(55, 0);
        Host.settle();
        ShadowDownloadManager downloads = Shadows.shadowOf(nearby.getSystemService(DownloadManager.class));
        // The request may arrive from another thread, so this polls up to 100 times at 50 ms, five
        // seconds in all.
        for (int i = 0; i < 100 && downloads.getRequestCount() == 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(1, downloads.getRequestCount());
        long id = 0;
        // The request's id isn't known in advance, so ids are scanned up from 0 to the first one
        // that has a request.
        while (downloads.getRequest(id) == null) {
            id++;
        }
        ShadowDownloadManager.ShadowRequest request = Shadows.shadowOf(downloads.getRequest(id));
        assertEquals("Autumn Leaves", request.getTitle().toString());
        // The destination path must end in the Download folder, with the title plus .mp3.
        assertTrue(request.getDestination().toString(), request.getDestination().getPath().endsWith("/Download/Autumn Leaves.mp3"));
    }

    @Test
    public void theSharingAppsBroadcastsUpdateTheList() throws Exception {
        MusicFragmentActivity nearby = SharingApp.openNearbyDevices();
        // syncSongs, unlike addSongs in the rescan test, updates the count with no menu action.
        SmartShareProvider.syncSongs(nearby, SharingApp.sServerId, "Django");
        Host.settle();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<String> rows = UserSteps.texts(SharingApp.fragment(nearby).getView());
        assertTrue(rows.toString(), rows.contains("4 songs"));
        // addServer returns the new server's id, used below to remove it; its single song shows as
        // "1 song", in the singular.
        long kitchen = SmartShareProvider.addServer(nearby, "Kitchen", "Naima");
        Host.settle();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        rows = UserSteps.texts(SharingApp.fragment(nearby).getView());
        assertTrue(rows.toString(), rows.containsAll(List.of("Kitchen", "1 song")));
        SmartShareProvider.removeServer(nearby, kitchen);
        Host.settle();
        rows = UserSteps.texts(SharingApp.fragment(nearby).getView());
        // Removing Kitchen leaves the first server listed.
        assertTrue(rows.toString(), !rows.contains("Kitchen") && rows.contains(SharingApp.SERVER));
    }

    @Test
    public void helpOpensTheNearbyDevicesGuide() throws Exception {
        MusicFragmentActivity nearby = SharingApp.openNearbyDevices();
        // Options item 62 opens help. The loop clicks the topic titled Nearby devices, which opens
        // the pull guide.
        Shadows.shadowOf(nearby).clickMenuItem(62);
        HelpListActivity help = UserSteps.follow(nearby, HelpListActivity.class);
        ListView topics = help.findViewById(R.id.help_list);
        for (int i = 0; i < topics.getCount(); i++) {
            if ("Nearby devices".equals(topics.getItemAtPosition(i))) {
                topics.performItemClick(topics.getChildAt(i), i, topics.getItemIdAtPosition(i));
            }
        }
        SmartSharePullGuideActivity guide = UserSteps.follow(help, SmartSharePullGuideActivity.class);
        assertTrue(UserSteps.texts(guide.getWindow().getDecorView())
                .contains(guide.getString(R.string.smartshare_pull_guide_1_3nd_VZW)));
    }

    @Test
    public void playbackGoesToARendererWhoseVolumeAndPositionTheAppControls() throws Exception {
        SharingApp.withLeccp();
        // The card's id is what the picker's result names below, and its actions list records what
        // the app sends to it.
        LeccpInfo.Card tv = LeccpManager.addCard(RuntimeEnvironment.getApplication(), "tv-1", "Hall TV", 0x08);
        MusicFragmentActivity nearby = playServer();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        nearby.findViewById(R.id.mini_player_gotoplayer).performClick();
        Host.settle();
        Toolbar toolbar = nearby.findViewById(R.id.full_player_toolbar);
        // Toolbar action 45 starts the sharing app's device picker for a result.
        toolbar.getMenu().performIdentifierAction(45, 0);
        // The sharing app's device picker answers with the renderer the user picks.
        ShadowActivity.IntentForResult picker = Shadows.shadowOf(nearby).getNextStartedActivityForResult();
        assertEquals("com.lge.smartshare.connect_wizard.SELECT_PUSH_DEVICE", picker.intent.getAction());
        Shadows.shadowOf(nearby).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra("renderer_card_id", tv.id));
        Host.settle();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The first action sent to the card holds the play action. Its state is 2 here and 3 after
        // the pause below, and its media id is the provider uri of the current audio id.
        LeccpInfo.PlayAction play = tv.actions.get(0).playAction;
        assertEquals(2, play.state);
        assertEquals("content://com.lge.smartshare.provider/audio/" + MusicServiceHelper.getCurrentAudioId(),
                play.mediaInfo.getId());
        // A volume-up key on the phone goes to the renderer, moving its volume to 51.
        nearby.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        Host.settle();
        assertEquals(51, play.currentVolume);
        // A seek while the renderer is paused plays on from the new position.
        MusicServiceHelper.pause();
        Host.settle();
        assertEquals(3, play.state);
        MusicServiceHelper.seek(30000);
        Host.settle();
        assertEquals(2, play.state);
        // The renderer's position is in seconds, so a 30000 ms seek shows as 30.
        assertEquals(30, play.currentPosition);
    }
}
