package com.lge.music.smartshare;

import android.content.Intent;

import com.lge.music.R;
import com.lge.music.app.MusicBrowserActivity;
import com.lge.music.app.MusicFragmentActivity;
import com.lge.music.app.UserSteps;
import com.lge.music.host.DeviceApps;
import com.lge.music.host.Host;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;

/**
 * The device's sharing app for the "Nearby devices" tests (DeviceApps: one server with three songs); and the
 * user's way there, the launcher's menu 83.
 */
final class SharingApp {

    static final String SERVER = DeviceApps.SERVER;
    static final String[] SONGS = DeviceApps.SERVER_SONGS;

    static final String PLAYER = "com.lge.music.playback.MediaPlaybackService";

    static long sServerId;

    private SharingApp() {
    }

    static void install() throws Exception {
        Host.prepare();
        sServerId = DeviceApps.installSharingApp();
        Host.service(PLAYER);
    }

    /** The device has the LECCP service (discovery of servers and renderers). */
    static void withLeccp() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature("com.lge.software.leccp", true);
    }

    /** Opens the launcher and its "Nearby devices" menu, as a user does; answers the screen. */
    static MusicFragmentActivity openNearbyDevices() throws Exception {
        MusicBrowserActivity launcher = Robolectric.buildActivity(MusicBrowserActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        Host.settle();
        launcher.onOptionsItemSelected(new RoboMenuItem(83));
        MusicFragmentActivity nearby = UserSteps.follow(launcher, MusicFragmentActivity.class);
        return nearby;
    }

    static SmartShareBrowserFragment fragment(MusicFragmentActivity activity) {
        return (SmartShareBrowserFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_layout);
    }

}
