package com.lge.music.host;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.service.media.MediaBrowserService;
import android.os.Process;

import com.lge.cloudhub.client.CloudHubClientFactory;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import media.host.MediaStoreProvider;

/**
 * The device's side that the Robolectric host lacks: the mounted internal storage (the primary volume), Android's
 * media store (the stand-in in stubs/, filled from stubs/media/host/songs.tsv) and the playing and reading of its
 * song files by path and by media store URI (and the playing of other local files and of streams), the permissions
 * and all-files access that a user grants on first start, and the system's running of the app's services
 * (Robolectric only records startService and bindService).
 * The device's own tab host, equalizer band range and playback params are the shadows beside this class, declared
 * for every run in robolectric.properties.
 */
public final class Host {

    /**
     * The length that the player gives a song outside the media store (a cloud's file, a media server's or a
     * carrier's stream): the stand-ins' files and servers hold no audio that the host could measure.
     */
    private static final int UNMEASURED_LENGTH = 200000;

    private static final Map<String, Service> sServices = new HashMap<>();
    private static int sStartId;

    private Host() {
    }

    public static Application prepare() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        sServices.clear();
        DeviceApps.sCloudHub = null;
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        ShadowEnvironment.addExternalDir("emulated");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The phone's internal storage, which the folder tree starts from.
        Shadows.shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(
                "emulated", Environment.getExternalStorageDirectory(), "Internal storage", Process.myUserHandle(),
                Environment.MEDIA_MOUNTED).setIsPrimary(true).setIsEmulated(true).build());
        Shadows.shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), app.getPackageName());
        Shadows.shadowOf(app.getSystemService(AppOpsManager.class)).setMode(
                AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        MediaStoreProvider.load(app, new File("stubs/media/host/songs.tsv"));
        // Android's media player and extractor decode the song files; Robolectric's play each path or media store
        // URI that they are told the length of, and read the audio track that they are given. The player also
        // plays any other local file that exists and any network stream, as a device's does.
        ShadowMediaPlayer.setMediaInfoProvider(Host::unmeasured);
        try (Cursor songs = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION,
                        MediaStore.Audio.Media._ID, MediaStore.Audio.Media.MIME_TYPE}, null, null, null)) {
            while (songs.moveToNext()) {
                ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(songs.getInt(1), 0);
                DataSource uri = DataSource.toDataSource(app,
                        ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songs.getLong(2)));
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(songs.getString(0)), info);
                ShadowMediaPlayer.addMediaInfo(uri, info);
                ShadowMediaExtractor.addTrack(uri, MediaFormat.createAudioFormat(songs.getString(3), 44100, 2),
                        new byte[64 * 1024]);
            }
        }
        return app;
    }

    /** Answers for a source outside the media store: a local file that exists or a stream plays; else none. */
    private static ShadowMediaPlayer.MediaInfo unmeasured(DataSource source) {
        try {
            // Robolectric's data source keeps the path or URI that it was made from to itself.
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            String name = (String) field.get(source);
            Uri uri = Uri.parse(name);
            boolean stream = "http".equals(uri.getScheme()) || "https".equals(uri.getScheme());
            boolean file = uri.getScheme() == null ? new File(name).isFile()
                    : "file".equals(uri.getScheme()) && new File(uri.getPath()).isFile();
            return stream || file ? new ShadowMediaPlayer.MediaInfo(UNMEASURED_LENGTH, 0) : null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Creates the app's service once, as Android does, and answers bindService for it with its binder. */
    public static Service service(String className) {
        Application app = RuntimeEnvironment.getApplication();
        Service service = sServices.get(className);
        if (service == null) {
            try {
                service = Robolectric.buildService(Class.forName(className).asSubclass(Service.class)).create().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(className + " is not in the build", e);
            }
            sServices.put(className, service);
            ComponentName name = new ComponentName(app, className);
            // The app binds by class name; media browser clients bind with the browse action.
            Intent bind = new Intent(service instanceof MediaBrowserService
                    ? MediaBrowserService.SERVICE_INTERFACE : null).setComponent(name);
            Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, name, service.onBind(bind));
        }
        return service;
    }

    /** Stops the app's service as Android does (onDestroy); the next service() call starts it anew. */
    public static void stop(String className) {
        Service service = sServices.remove(className);
        if (service != null) {
            service.onDestroy();
        }
    }

    /**
     * Lets the app run as a device would between two user actions: hands the started services their intents,
     * and waits until the app's own provider holds the media store's songs (its sync job runs on a thread) and its
     * worker threads are done, then runs what the main thread has queued.
     */
    public static void settle() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + 10000;
        do {
            runStartedServices();
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        } while ((workersBusy() || count(app, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI) > count(app, Uri.parse("content://com.lge.music/audio/media")))
                && System.currentTimeMillis() < end && sleep());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs what is due on the app's handler threads (the player's, the sync job's, ...), and answers whether
     * its loaders and tasks are still at work on the AsyncTask threads.
     */
    private static boolean workersBusy() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                Shadows.shadowOf(looper).idle();
            }
        }
        return ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0;
    }

    private static boolean sleep() throws InterruptedException {
        Thread.sleep(50);
        return true;
    }

    private static int count(Application app, Uri uri) {
        try (Cursor cursor = app.getContentResolver().query(uri, new String[] {"_id"}, "is_music=1", null, null)) {
            return cursor == null ? 0 : cursor.getCount();
        }
    }

    /**
     * Hands each intent that the app passed to startService to its service (or the cloud hub's), as Android does,
     * and lets the cloud hub client take the hub's replies; answers whether there was an intent.
     */
    public static boolean runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        boolean any = false;
        Intent intent;
        while ((intent = Shadows.shadowOf(app).getNextStartedService()) != null) {
            any = true;
            if (intent.getComponent() == null) {
                continue;
            }
            if (DeviceApps.sCloudHub != null && "com.lge.cloudhub".equals(intent.getComponent().getPackageName())) {
                DeviceApps.sCloudHub.onStartCommand(intent, 0, ++sStartId);
            } else if (app.getPackageName().equals(intent.getComponent().getPackageName())) {
                service(intent.getComponent().getClassName()).onStartCommand(intent, 0, ++sStartId);
            }
        }
        if (DeviceApps.sCloudHub != null && CloudHubClientFactory.getScheduler() != null) {
            // The cloud hub client takes the hub's replies on its scheduler thread.
            Shadows.shadowOf(CloudHubClientFactory.getScheduler().getLooper()).idle();
        }
        return any;
    }
}
