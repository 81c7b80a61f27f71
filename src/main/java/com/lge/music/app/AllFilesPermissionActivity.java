package com.lge.music.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;

import com.lge.music.util.ELog;

/**
 * Started on Android 11 and later by the screens that need all-files access, which finish
 * themselves. It opens the system page that grants this app all-files access; once access is
 * granted it starts the library again, otherwise it just finishes.
 */
public class AllFilesPermissionActivity extends Activity {

    private static final int REQUEST_ALL_FILES_ACCESS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ELog.i();

        if (Environment.isExternalStorageManager()) {
            startLibrary();
            return;
        }

        // A recreated activity is still waiting for the settings page it opened before.
        if (savedInstanceState == null) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                    Uri.fromParts("package", getPackageName(), null));
            try {
                startActivityForResult(intent, REQUEST_ALL_FILES_ACCESS);
            } catch (ActivityNotFoundException e) {
                ELog.e(e.toString());
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_ALL_FILES_ACCESS) {
            return;
        }
        // The settings page gives no result code for the choice, so the access is checked again.
        boolean granted = Environment.isExternalStorageManager();
        ELog.d("granted = " + granted);
        if (granted) {
            startLibrary();
        } else {
            finish();
        }
    }

    private void startLibrary() {
        Intent intent = new Intent(this, MusicBrowserActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
