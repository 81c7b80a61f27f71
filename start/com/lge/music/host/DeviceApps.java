package com.lge.music.host;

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

import com.lge.cloudhub.client.CloudHubClientFactory;
import com.lge.music.cloudhub.CloudHubManager;
import com.lge.music.smartshare.SmartShareMediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;

import cloudhub.host.CloudHubProvider;
import cloudhub.host.CloudHubService;
import smartshare.host.SmartShareProvider;

/**
 * The other apps of the device that the music app works with, installed beside it on the host (their stand-ins
 * in stubs/): the cloud hub app (version 122000, its provider, command service and sign-in screen) and the
 * sharing app (its provider of media servers), each with some music to find, on a phone that is on Wi-Fi.
 * Each installs after Host.prepare().
 */
public final class DeviceApps {

    // Above 10: the Playlists tab gives a cloud's row the id -code and keeps -10 and up for its own rows.
    public static final long CLOUD_CODE = 11;
    public static final long ACCOUNT_ID = 1;
    public static final long OTHER_CLOUD_CODE = 12;
    public static final long OTHER_ACCOUNT_ID = 2;
    public static final String CLOUD_HUB = "content://" + CloudHubProvider.AUTHORITY;
    public static final int CLOUD_HUB_VERSION = 122000;
    // STREAMING | DOWNLOAD | FILE_SHARE | FILE_DELETE
    private static final int FEATURES = 4 | 8 | 131072 | 262144;

    public static final String SERVER = "Living Room";
    public static final String[] SERVER_SONGS = { "Autumn Leaves", "Blue Monk", "Caravan" };

    static CloudHubService sCloudHub;

    private DeviceApps() {
    }

    /**
     * Installs the cloud hub app with the clouds "Cloud Drive" and "Box Music". With an account, "Cloud Drive"
     * is signed in with four songs in the folders "Jazz" and "Rock" and the cloud playlist "Road Trip", and
     * "Box Music" with one song in "Live".
     */
    public static void installCloudHub(boolean withAccount) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        forgetClients();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.lge.cloudhub";
        info.versionCode = CLOUD_HUB_VERSION;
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
        onWifi(app);
        Robolectric.setupContentProvider(CloudHubProvider.class, CloudHubProvider.AUTHORITY);
        sCloudHub = Robolectric.buildService(CloudHubService.class).create().get();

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
            resolver.insert(Uri.parse(CLOUD_HUB + "/" + ACCOUNT_ID + "/audio_playlist"), playlist);
            account(resolver, OTHER_ACCOUNT_ID, OTHER_CLOUD_CODE, "Box Music");
            song(app, OTHER_ACCOUNT_ID, folder(resolver, OTHER_ACCOUNT_ID, "Live"), "Live Wire", "Stage", "The Sparks");
        }
    }

    /** Installs the sharing app as the music app checks it (package and provider), with one server and its songs; answers its id. */
    public static long installSharingApp() {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationInfo appInfo = new ApplicationInfo();
        appInfo.packageName = SmartShareMediaStore.PACKAGE;
        appInfo.enabled = true;
        ProviderInfo provider = new ProviderInfo();
        provider.authority = SmartShareMediaStore.AUTHORITY;
        provider.name = SmartShareProvider.class.getName();
        provider.packageName = SmartShareMediaStore.PACKAGE;
        provider.applicationInfo = appInfo;
        PackageInfo info = new PackageInfo();
        info.packageName = SmartShareMediaStore.PACKAGE;
        info.applicationInfo = appInfo;
        info.providers = new ProviderInfo[] { provider };
        Shadows.shadowOf(app.getPackageManager()).installPackage(info);
        Shadows.shadowOf(app.getPackageManager()).addOrUpdateProvider(provider);
        onWifi(app);
        Robolectric.setupContentProvider(SmartShareProvider.class, SmartShareMediaStore.AUTHORITY);
        return SmartShareProvider.addServer(app, SERVER, SERVER_SONGS);
    }

    /** Streaming asks no mobile-data consent and the media servers are in reach. */
    private static void onWifi(Application app) {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        Shadows.shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        Shadows.shadowOf(cm).setActiveNetworkInfo(wifi);
    }

    /** The client library and CloudHubManager keep their clients in statics, tied to the last run's app. */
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
        resolver.insert(Uri.parse(CLOUD_HUB + "/provider_info"), service);
    }

    private static void account(ContentResolver resolver, long id, long code, String name) {
        ContentValues account = new ContentValues();
        account.put("_account_id", id);
        account.put("provider_code", code);
        account.put("user_id", "lee");
        account.put("display_name", name);
        account.put("show_at_music", 1);
        resolver.insert(Uri.parse(CLOUD_HUB + "/account_info"), account);
    }

    private static long folder(ContentResolver resolver, long accountId, String name) {
        ContentValues values = new ContentValues();
        values.put("folder_name", name);
        values.put("folder_key", name.toLowerCase());
        return Long.parseLong(resolver.insert(Uri.parse(CLOUD_HUB + "/" + accountId + "/folder"), values)
                .getLastPathSegment());
    }

    /** A song whose cloud copy is a file in the app's cache dir; the stream and download URLs name it. */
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
        app.getContentResolver().insert(Uri.parse(CLOUD_HUB + "/" + accountId + "/audio"), values);
    }
}
