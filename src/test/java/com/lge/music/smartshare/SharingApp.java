package com.lge.music.smartshare;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lge.music.R;
import com.lge.music.app.MusicBrowserActivity;
import com.lge.music.app.MusicFragmentActivity;
import com.lge.music.host.DeviceApps;
import com.lge.music.host.Host;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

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
        MusicFragmentActivity nearby = follow(launcher, MusicFragmentActivity.class);
        return nearby;
    }

    static SmartShareBrowserFragment fragment(MusicFragmentActivity activity) {
        return (SmartShareBrowserFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_layout);
    }

    /** Starts the activity that the given one started last, as Android does. */
    static <T extends Activity> T follow(Activity from, Class<T> type) throws Exception {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("started " + next + ", not " + type.getSimpleName());
        }
        T activity = Robolectric.buildActivity(type, next).setup().get();
        Host.settle();
        return activity;
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
