package com.lge.music.host;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.os.Process;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;

import media.host.MediaStoreProvider;

/**
 * The device's side that the Robolectric host lacks: Android's media store (the stand-in in stubs/, filled
 * from stubs/media/host/songs.tsv) and the permissions and all-files access that a user grants on first start.
 */
public final class Host {

    private Host() {
    }

    public static Application prepare() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        ShadowEnvironment.addExternalDir("emulated");
        Shadows.shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), app.getPackageName());
        Shadows.shadowOf(app.getSystemService(AppOpsManager.class)).setMode(
                AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        MediaStoreProvider.load(app, new File("stubs/media/host/songs.tsv"));
        return app;
    }
}
