package com.lge.music.cloudhub;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lge.cloudhub.client.CloudHubClientFactory;
import com.lge.music.app.MusicBrowserActivity;
import com.lge.music.host.Host;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cloudhub.host.CloudHubProvider;
import cloudhub.host.CloudHubService;

/**
 * The cloud hub app installed beside the music app (its stand-ins in stubs/cloudhub/host): version 122000,
 * its provider, its command service and its sign-in screen, with the clouds "Cloud Drive" and "Box Music".
 * Signed in, the "Cloud Drive" account holds four songs in the folders "Jazz" and "Rock" and the cloud
 * playlist "Road Trip", and the "Box Music" account one song in "Live". Then what a user does: launch, follow, tap, read.
 */
final class CloudHubSteps {

    static final long CLOUD_CODE = 7;
    static final long ACCOUNT_ID = 1;
    static final long OTHER_CLOUD_CODE = 8;
    static final long OTHER_ACCOUNT_ID = 2;
    static final String AUTHORITY = "content://" + CloudHubProvider.AUTHORITY;
    static final int VERSION = 122000;
    // STREAMING | DOWNLOAD | FILE_SHARE | FILE_DELETE
    private static final int FEATURES = 4 | 8 | 131072 | 262144;

    private static final String PLAYBACK = "com.lge.music.playback.MediaPlaybackService";

    private static CloudHubService sService;
    private static int sStartId;

    private CloudHubSteps() {
    }

    /** Installs the cloud hub app; with an account, signs it in with its songs. */
    static void install(boolean withAccount) throws Exception {
        Application app = Host.prepare();
        forgetClients();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.lge.cloudhub";
        info.versionCode = VERSION;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.enabled = true;
        ProviderInfo provider = new ProviderInfo();
        provider.authority = CloudHubProvider.AUTHORITY;
        provider.name = CloudHubProvider.class.getName();
        provider.packageName = info.packageName;
        provider.applicationInfo = info.applicationInfo;
        info.providers = new ProviderInfo[] {provider};
        Shadows.shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName signIn = new ComponentName("com.lge.cloudhub", "cloudhub.host.AddAccountActivity");
        Shadows.shadowOf(app.getPackageManager()).addActivityIfNotPresent(signIn);
        IntentFilter filter = new IntentFilter("com.lge.cloudhub.action.ADD_ACCOUNT");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        Shadows.shadowOf(app.getPackageManager()).addIntentFilterForActivity(signIn, filter);
        // The phone is on Wi-Fi, so streaming asks no mobile-data consent.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        Shadows.shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        Shadows.shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
        Robolectric.setupContentProvider(CloudHubProvider.class, CloudHubProvider.AUTHORITY);
        sService = Robolectric.buildService(CloudHubService.class).create().get();

        ContentResolver resolver = app.getContentResolver();
        cloud(resolver, CLOUD_CODE, "Cloud Drive");
        cloud(resolver, OTHER_CLOUD_CODE, "Box Music");
        if (withAccount) {
            account(resolver, ACCOUNT_ID, CLOUD_CODE, "Cloud Drive");
            long jazz = folder(resolver, ACCOUNT_ID, "Jazz");
            long rock = folder(resolver, ACCOUNT_ID, "Rock");
            song(app, ACCOUNT_ID, jazz, "Autumn Leaves", "Standards", "Ella Quinn");
            song(app, ACCOUNT_ID, jazz, "Night Walk", "Standards", "Ella Quinn");
            song(app, ACCOUNT_ID, rock, "Thunder Road", "Highway", "The Sparks");
            song(app, ACCOUNT_ID, rock, "Open Sky", "Highway", "The Sparks");
            ContentValues playlist = new ContentValues();
            playlist.put("name", "Road Trip");
            resolver.insert(Uri.parse(AUTHORITY + "/" + ACCOUNT_ID + "/audio_playlist"), playlist);
            account(resolver, OTHER_ACCOUNT_ID, OTHER_CLOUD_CODE, "Box Music");
            song(app, OTHER_ACCOUNT_ID, folder(resolver, OTHER_ACCOUNT_ID, "Live"), "Live Wire", "Stage", "The Sparks");
        }
        Host.service(PLAYBACK);
    }

    /** The client library and CloudHubManager keep their clients in statics, tied to the last test's app. */
    private static void forgetClients() throws Exception {
        Field clients = CloudHubClientFactory.class.getDeclaredField("clients");
        clients.setAccessible(true);
        ((Map<?, ?>) clients.get(null)).clear();
        Field manager = CloudHubManager.class.getDeclaredField("mCloudHubManager");
        manager.setAccessible(true);
        manager.set(null, null);
        Field providers = CloudHubManager.class.getDeclaredField("mProviders");
        providers.setAccessible(true);
        providers.set(null, null);
    }

    private static void cloud(ContentResolver resolver, long code, String name) {
        ContentValues service = new ContentValues();
        service.put("_code", code);
        service.put("name", name.toLowerCase());
        service.put("display_name", name);
        service.put("supported_features", FEATURES);
        service.put("supported_content_types", 2);
        resolver.insert(Uri.parse(AUTHORITY + "/provider_info"), service);
    }

    private static void account(ContentResolver resolver, long id, long code, String name) {
        ContentValues account = new ContentValues();
        account.put("_account_id", id);
        account.put("provider_code", code);
        account.put("user_id", "lee");
        account.put("display_name", name);
        account.put("show_at_music", 1);
        resolver.insert(Uri.parse(AUTHORITY + "/account_info"), account);
    }

    private static long folder(ContentResolver resolver, long accountId, String name) {
        ContentValues values = new ContentValues();
        values.put("folder_name", name);
        values.put("folder_key", name.toLowerCase());
        return Long.parseLong(resolver.insert(Uri.parse(AUTHORITY + "/" + accountId + "/folder"), values)
                .getLastPathSegment());
    }

    /** A song whose cloud copy is a file in the test's temp dir; the stream and download URLs name it. */
    private static void song(Application app, long accountId, long folder, String title, String album, String artist)
            throws IOException {
        File file = new File(new File(app.getCacheDir(), "cloud"), title.replace(' ', '_') + ".mp3");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(title.getBytes());
        }
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("title_key", title.toLowerCase());
        values.put("index_key", title.substring(0, 1));
        values.put("album", album);
        values.put("artist", artist);
        values.put("duration", 180000);
        values.put("display_name", file.getName());
        values.put("data", Uri.fromFile(file).toString());
        values.put("download_url", Uri.fromFile(file).toString());
        values.put("folder_id", folder);
        app.getContentResolver().insert(Uri.parse(AUTHORITY + "/" + accountId + "/audio"), values);
    }

    static MusicBrowserActivity launch() throws Exception {
        MusicBrowserActivity activity = Robolectric.buildActivity(MusicBrowserActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        Host.settle();
        return activity;
    }


    /**
     * Runs what the apps do between two user actions: hands started services their intents (the cloud hub's
     * to its service), lets the client's scheduler thread take the replies, and runs the main looper.
     */
    static void settle() {
        Application app = RuntimeEnvironment.getApplication();
        for (int round = 0; round < 20; round++) {
            boolean busy = false;
            Intent intent;
            while ((intent = Shadows.shadowOf(app).getNextStartedService()) != null) {
                busy = true;
                if (intent.getComponent() == null) {
                    continue;
                }
                if ("com.lge.cloudhub".equals(intent.getComponent().getPackageName())) {
                    sService.onStartCommand(intent, 0, ++sStartId);
                } else if (app.getPackageName().equals(intent.getComponent().getPackageName())) {
                    Host.service(intent.getComponent().getClassName()).onStartCommand(intent, 0, ++sStartId);
                }
            }
            Handler scheduler = CloudHubClientFactory.getScheduler();
            if (scheduler != null) {
                Shadows.shadowOf(scheduler.getLooper()).idle();
            }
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

    /** Lets the apps run until the view shows the text (lists load on worker threads), at most 5 s. */
    static List<String> textsOnceShown(View root, String text) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; find(root, text) == null && System.currentTimeMillis() < end; ) {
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
