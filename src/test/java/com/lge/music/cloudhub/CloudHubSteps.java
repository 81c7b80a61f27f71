package com.lge.music.cloudhub;

import static com.lge.music.app.UserSteps.find;
import static com.lge.music.app.UserSteps.texts;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.lge.music.app.MusicBrowserActivity;
import com.lge.music.host.DeviceApps;
import com.lge.music.host.Host;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.List;

/**
 * The cloud hub app installed beside the music app (DeviceApps), then what a user does: launch, follow, tap, read.
 */
final class CloudHubSteps {

    static final long CLOUD_CODE = DeviceApps.CLOUD_CODE;
    static final long ACCOUNT_ID = DeviceApps.ACCOUNT_ID;
    static final long OTHER_CLOUD_CODE = DeviceApps.OTHER_CLOUD_CODE;
    static final long OTHER_ACCOUNT_ID = DeviceApps.OTHER_ACCOUNT_ID;
    static final String AUTHORITY = DeviceApps.CLOUD_HUB;

    private static final String PLAYBACK = "com.lge.music.playback.MediaPlaybackService";

    private CloudHubSteps() {
    }

    /** Installs the cloud hub app (DeviceApps); with an account, signs it in with its songs. */
    static void install(boolean withAccount) throws Exception {
        Host.prepare();
        DeviceApps.installCloudHub(withAccount);
        Host.service(PLAYBACK);
    }

    /** The cloud "Cloud Drive" takes uploads too (feature UPLOAD beside its others). */
    static void allowUpload() {
        Uri service = Uri.parse(AUTHORITY + "/provider_info/" + CLOUD_CODE);
        ContentValues values = new ContentValues();
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(service,
                new String[] {"supported_features"}, null, null, null)) {
            cursor.moveToFirst();
            values.put("supported_features", cursor.getInt(0) | 134217728);
        }
        RuntimeEnvironment.getApplication().getContentResolver().update(service, values, null, null);
    }

    /** The account's cloud playlist holds one of the account's songs, as the cloud keeps it. */
    static void addToPlaylist(String playlist, String title) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("playlist_id", id(resolver, "audio_playlist", "name", playlist));
        values.put("audio_id", id(resolver, "audio", "title", title));
        resolver.insert(Uri.parse(AUTHORITY + "/" + ACCOUNT_ID + "/audio_playlist_map"), values);
    }

    private static long id(ContentResolver resolver, String table, String column, String value) {
        try (Cursor cursor = resolver.query(Uri.parse(AUTHORITY + "/" + ACCOUNT_ID + "/" + table),
                new String[] {"_id"}, column + "=?", new String[] {value}, null)) {
            cursor.moveToFirst();
            return cursor.getLong(0);
        }
    }

    /** The phone has mobile data and leaves Wi-Fi: it is on the mobile network now. */
    static void onMobileData() {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY_DATA, true);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        Shadows.shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.DISCONNECTED));
        Shadows.shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        Shadows.shadowOf(cm).setActiveNetworkInfo(mobile);
    }

    static MusicBrowserActivity launch() throws Exception {
        MusicBrowserActivity activity = Robolectric.buildActivity(MusicBrowserActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        Host.settle();
        return activity;
    }

    /**
     * Runs what the apps do between two user actions: hands started services their intents (the cloud hub's
     * to its service) and lets the client's scheduler thread take the replies (Host), and runs the main looper.
     */
    static void settle() {
        for (int round = 0; round < 20; round++) {
            boolean busy = Host.runStartedServices();
            // A user takes a moment between two actions: the screens' short delayed work (a refresh
            // queued 200 ms ahead) runs meanwhile.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            if (!busy && round > 2) {
                return;
            }
        }
    }

    /** Starts the activity that the given one started last, as Android does. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("started " + next + ", not " + type.getSimpleName());
        }
        T activity = Robolectric.buildActivity(type, next).setup().get();
        settle();
        return activity;
    }

    /** Lets the apps run until the view shows the text (lists load on worker threads), at most 5 s. */
    static List<String> textsOnceShown(View root, String text) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; find(root, text) == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            settle();
        }
        return texts(root);
    }

    /** Lets the apps run until the view no longer shows the text, at most 5 s. */
    static List<String> textsOnceGone(View root, String text) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; find(root, text) != null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            settle();
        }
        return texts(root);
    }

    /** Taps the list row that shows the text. */
    static void tap(View root, String text) throws InterruptedException {
        textsOnceShown(root, text);
        View found = find(root, text);
        if (found == null) {
            throw new AssertionError("no \"" + text + "\" in " + texts(root));
        }
        while (!(found.getParent() instanceof androidx.recyclerview.widget.RecyclerView)
                && !(found.getParent() instanceof android.widget.AbsListView)) {
            found = (View) found.getParent();
        }
        if (found.getParent() instanceof android.widget.AbsListView) {
            android.widget.AbsListView list = (android.widget.AbsListView) found.getParent();
            int position = list.getPositionForView(found);
            list.performItemClick(found, position, list.getItemIdAtPosition(position));
        } else {
            found.performClick();
        }
        settle();
    }

}
