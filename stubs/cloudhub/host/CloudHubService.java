// Stand-in for the cloud hub app's command service (com.lge.cloudhub.service.CloudHubService), which
// is not to be had here. It takes the action.REQUEST intents that the app's client library starts
// (extras command, account.id, package.name, request.code and the command's own) and answers each
// with action.RESPONSE broadcasts to the asking package, error.code always set:
//     refresh           -> refresh (has.changes), sync_start, sync_update, sync_complete
//     download          -> download (content.list of the files now stored locally)
//     file_delete       -> file_delete (deleted.files), the rows removed from the provider
//     file_share        -> file_share (sharelink.list: each file's stream link)
//     thumbnail_request -> thumbnail_request (content.list), then one thumbnail_receive per item
// There is no network here: the cloud's copy of a file or thumbnail is the local file that its
// download_url or thumbnail_url names (file: URIs); any other URL fails as NETWORK_FAILED.
// The host routes the intents started for package com.lge.cloudhub to onStartCommand. While it runs,
// the cloud hub takes the upload-here broadcasts too (UploadReceiver).
package cloudhub.host;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;

import com.lge.cloudhub.iface.CloudHubCommand;
import com.lge.cloudhub.iface.CloudHubError;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CloudHubService extends Service {

    // The audio ids each account held at its last sync, to tell what a refresh finds new or gone.
    private final Map<Long, Set<Long>> mSynced = new HashMap<>();

    private final UploadReceiver mUploadReceiver = new UploadReceiver();

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(mUploadReceiver, new IntentFilter(UploadReceiver.ACTION), RECEIVER_EXPORTED);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mUploadReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CloudHubCommand.Command command = CloudHubCommand.Command.get(
                intent == null ? null : intent.getStringExtra("command"));
        if (command == null) {
            return START_NOT_STICKY;
        }
        long accountId = intent.getLongExtra("account.id", -1);
        String packageName = intent.getStringExtra("package.name");
        int requestCode = intent.getIntExtra("request.code", 0);
        List<Uri> files = CloudHubCommand.getList(intent, "file.list");
        List<Uri> contents = CloudHubCommand.getList(intent, "content.list");

        switch (command) {
            case REFRESH:
                refresh(accountId, packageName, requestCode);
                break;
            case DOWNLOAD: {
                ArrayList<Uri> stored = new ArrayList<>();
                for (Uri content : contents) {
                    if (download(content)) {
                        stored.add(content);
                    }
                }
                answer(command.response(accountId, packageName, requestCode,
                        errorOf(stored.size() == contents.size()), stored));
                break;
            }
            case FILE_DELETE: {
                ArrayList<Uri> deleted = new ArrayList<>();
                for (Uri file : files) {
                    if (getContentResolver().delete(file, null, null) > 0) {
                        deleted.add(file);
                    }
                }
                answer(command.response(accountId, packageName, requestCode,
                        deleted.isEmpty() ? CloudHubError.Code.FAILURE : CloudHubError.Code.SUCCESS, deleted));
                break;
            }
            case FILE_SHARE: {
                ArrayList<Uri> links = new ArrayList<>();
                for (Uri file : files) {
                    String link = read(file, "data");
                    if (link != null) {
                        links.add(Uri.parse(link));
                    }
                }
                answer(command.response(accountId, packageName, requestCode,
                        links.isEmpty() ? CloudHubError.Code.FAILURE : CloudHubError.Code.SUCCESS, links));
                break;
            }
            case THUMBNAIL_REQUEST: {
                answer(command.response(accountId, packageName, requestCode, CloudHubError.Code.SUCCESS,
                        new ArrayList<>(contents)));
                for (Uri content : contents) {
                    String path = thumbnail(content);
                    answer(CloudHubCommand.Command.THUMBNAIL_RECEIVE.response(accountId, packageName, requestCode,
                            errorOf(path != null), content, path));
                }
                break;
            }
            default:
                answer(command.response(accountId, packageName, requestCode,
                        CloudHubError.Code.NOT_SUPPORTED_FEATURE));
                break;
        }
        return START_NOT_STICKY;
    }

    private void refresh(long accountId, String packageName, int requestCode) {
        Uri account = Uri.parse("content://" + CloudHubProvider.AUTHORITY + "/account_info/" + accountId);
        Set<Long> now = new HashSet<>();
        boolean known;
        try (Cursor cursor = getContentResolver().query(account, new String[] {"_account_id"}, null, null, null)) {
            known = cursor != null && cursor.getCount() > 0;
        }
        if (known) {
            try (Cursor cursor = getContentResolver().query(
                    Uri.parse("content://" + CloudHubProvider.AUTHORITY + "/" + accountId + "/audio"),
                    new String[] {"_id"}, null, null, null)) {
                while (cursor.moveToNext()) {
                    now.add(cursor.getLong(0));
                }
            }
        }
        Set<Long> before = mSynced.containsKey(accountId) ? mSynced.get(accountId) : new HashSet<>();
        Set<Long> inserted = new HashSet<>(now);
        inserted.removeAll(before);
        Set<Long> deleted = new HashSet<>(before);
        deleted.removeAll(now);
        int error = known ? CloudHubError.Code.SUCCESS : CloudHubError.Code.FAILURE;

        answer(CloudHubCommand.Command.REFRESH.response(accountId, packageName, requestCode, error,
                !inserted.isEmpty() || !deleted.isEmpty()));
        if (known) {
            mSynced.put(accountId, now);
            ContentValues values = new ContentValues();
            values.put("synced_date_audio", System.currentTimeMillis() / 1000);
            getContentResolver().update(account, values, null, null);
            answer(CloudHubCommand.Command.SYNC_START.response(accountId, packageName, requestCode, error));
            answer(CloudHubCommand.Command.SYNC_UPDATE.response(accountId, packageName, requestCode, error,
                    2, inserted.size(), deleted.size()));
        }
        answer(CloudHubCommand.Command.SYNC_COMPLETE.response(accountId, packageName, requestCode, error));
    }

    /** Copies the file's cloud copy to Download/ and records it as the row's local_path. */
    private boolean download(Uri content) {
        File source = localFile(read(content, "download_url"));
        String name = read(content, "display_name");
        if (source == null || name == null) {
            return false;
        }
        File target = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
        if (!copy(source, target)) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("local_path", target.getPath());
        return getContentResolver().update(content, values, null, null) > 0;
    }

    /** Copies the file's thumbnail into the cache and records it as the row's thumbnail_path. */
    private String thumbnail(Uri content) {
        File source = localFile(read(content, "thumbnail_url"));
        if (source == null) {
            return null;
        }
        File target = new File(new File(getCacheDir(), "thumbnails"), content.getLastPathSegment() + ".png");
        if (!copy(source, target)) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put("thumbnail_path", target.getPath());
        getContentResolver().update(content, values, null, null);
        return target.getPath();
    }

    private static File localFile(String url) {
        if (url == null || !url.startsWith("file:")) {
            return null;
        }
        File file = new File(Uri.parse(url).getPath());
        return file.isFile() ? file : null;
    }

    private static boolean copy(File source, File target) {
        try {
            target.getParentFile().mkdirs();
            Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private String read(Uri content, String column) {
        try (Cursor cursor = getContentResolver().query(content, new String[] {column}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    private static int errorOf(boolean done) {
        return done ? CloudHubError.Code.SUCCESS : CloudHubError.Code.NETWORK_FAILED;
    }

    private void answer(Intent response) {
        sendBroadcast(response);
    }
}
