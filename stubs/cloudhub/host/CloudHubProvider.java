// Stand-in for the cloud hub app's content provider (package com.lge.cloudhub, authority
// com.lge.cloudhub.provider), which is not to be had here. It keeps the cloud services, the signed-in
// accounts and their files in SQLite, and answers the paths the app's client library reads:
//     provider_info[/<code>], provider/<code>, account_info[/<acct>], account/<acct>, profile/<key>,
//     <acct>/audio[/<id>], <acct>/folder[/<id>], <acct>/folder_info[/<id>], <acct>/album_info[/<id>],
//     <acct>/album/<id>/members, <acct>/audio_playlist[_info][/<id>], <acct>/audio_playlist/<id>/members,
//     <acct>/audio_playlist_map[_info]
// with the caller's projection, selection, arguments and sort order. Per-account rows carry the
// account in __account_id; folder_info counts its audio rows, album_info groups them by album,
// audio_playlist_info counts each playlist's songs.
// Host registration (Robolectric is test scope, so the tests do it):
//     Robolectric.setupContentProvider(CloudHubProvider.class, CloudHubProvider.AUTHORITY);
package cloudhub.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CloudHubProvider extends ContentProvider {

    public static final String AUTHORITY = "com.lge.cloudhub.provider";

    private static final String ACCOUNT_COLUMNS = "provider_code INTEGER, user_id TEXT, user_name TEXT,"
            + " display_name TEXT, description TEXT, storage_quota INTEGER DEFAULT 0,"
            + " storage_used INTEGER DEFAULT 0, storage_shared INTEGER DEFAULT 0, storage_available INTEGER DEFAULT 0,"
            + " show_at_gallery INTEGER DEFAULT 0, show_at_music INTEGER DEFAULT 0, show_at_videos INTEGER DEFAULT 0,"
            + " show_at_filemanager INTEGER DEFAULT 0, show_at_office INTEGER DEFAULT 0,"
            + " synced_date_images INTEGER DEFAULT 0, synced_date_audio INTEGER DEFAULT 0,"
            + " synced_date_video INTEGER DEFAULT 0, synced_date_document INTEGER DEFAULT 0,"
            + " synced_date_file INTEGER DEFAULT 0, only_syncing_on_wifi INTEGER DEFAULT 0,"
            + " only_streaming_on_wifi INTEGER DEFAULT 0, only_download_on_wifi INTEGER DEFAULT 0,"
            + " only_upload_on_wifi INTEGER DEFAULT 0, auth_updated_date INTEGER DEFAULT 0";

    private static final String[] SCHEMA = {
        "CREATE TABLE provider_info (_code INTEGER PRIMARY KEY, name TEXT, display_name TEXT, description TEXT,"
                + " supported_features INTEGER, supported_content_types INTEGER, account_num INTEGER DEFAULT 0,"
                + " icon BLOB)",
        "CREATE VIEW provider AS SELECT * FROM provider_info",
        "CREATE TABLE account_info (_account_id INTEGER PRIMARY KEY, " + ACCOUNT_COLUMNS + ")",
        "CREATE VIEW account AS SELECT *, provider_code AS __provider__code FROM account_info",
        "CREATE TABLE profile (_id INTEGER PRIMARY KEY, value INTEGER)",
        "CREATE TABLE audio (_id INTEGER PRIMARY KEY, __account_id INTEGER, title TEXT, title_key TEXT, data TEXT,"
                + " download_url TEXT, album TEXT, artist TEXT, duration INTEGER, index_key TEXT,"
                + " display_name TEXT, thumbnail_path TEXT, thumbnail_url TEXT, folder_id INTEGER,"
                + " is_music INTEGER DEFAULT 1, local_path TEXT, media_type INTEGER DEFAULT 2, caption_url TEXT)",
        "CREATE TABLE folder (_id INTEGER PRIMARY KEY, __account_id INTEGER, folder_name TEXT, folder_key TEXT)",
        "CREATE VIEW folder_info AS SELECT f._id AS _id, f.__account_id AS __account_id, folder_name, folder_key,"
                + " (SELECT COUNT(*) FROM audio a WHERE a.folder_id = f._id AND a.__account_id = f.__account_id)"
                + " AS audio_count FROM folder f",
        "CREATE VIEW album_info AS SELECT MIN(_id) AS _id, __account_id, album AS album_name,"
                + " LOWER(album) AS album_key, COUNT(*) AS child_count, media_type FROM audio"
                + " GROUP BY __account_id, album, media_type",
        "CREATE TABLE audio_playlist (_id INTEGER PRIMARY KEY, __account_id INTEGER, name TEXT)",
        "CREATE VIEW audio_playlist_info AS SELECT p._id AS _id, p.__account_id AS __account_id, name,"
                + " (SELECT COUNT(*) FROM audio_playlist_map m JOIN audio a ON a._id = m.audio_id"
                + " WHERE m.playlist_id = p._id) AS audio_count FROM audio_playlist p",
        "CREATE TABLE audio_playlist_map (_id INTEGER PRIMARY KEY, __account_id INTEGER, playlist_id INTEGER,"
                + " play_order INTEGER, audio_id INTEGER)",
        "CREATE VIEW audio_playlist_map_info AS SELECT * FROM audio_playlist_map",
        // The cloud hub's own settings: 101 the client log level, 103 the use of mobile data.
        "INSERT INTO profile (_id, value) VALUES (101, 3)",
        "INSERT INTO profile (_id, value) VALUES (103, 0)",
    };

    // Paths whose writes go to another table than the one they read.
    private static final List<String> VIEWS = Arrays.asList("provider", "account", "folder_info", "album_info",
            "audio_playlist_info", "audio_playlist_map_info");

    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        for (String sql : SCHEMA) {
            mDb.execSQL(sql);
        }
        return true;
    }

    /** The table a path names, the clause that picks its rows, and the clause's arguments. */
    private static final class Target {
        String table;
        long accountId = -1;
        final StringBuilder where = new StringBuilder();
        final List<String> args = new ArrayList<>();

        void and(String clause, Object arg) {
            where.append(where.length() == 0 ? "" : " AND ").append(clause);
            args.add(String.valueOf(arg));
        }

        String selection(String selection) {
            if (selection == null || selection.isEmpty()) {
                return where.length() == 0 ? null : where.toString();
            }
            return where.length() == 0 ? selection : where + " AND (" + selection + ")";
        }

        String[] args(String[] selectionArgs) {
            List<String> all = new ArrayList<>(args);
            if (selectionArgs != null) {
                all.addAll(Arrays.asList(selectionArgs));
            }
            return all.isEmpty() ? null : all.toArray(new String[0]);
        }
    }

    private static Target target(Uri uri) {
        List<String> segments = uri.getPathSegments();
        Target target = new Target();
        int next;
        if (!segments.isEmpty() && segments.get(0).matches("\\d+")) {
            target.accountId = Long.parseLong(segments.get(0));
            if (segments.size() < 2) {
                throw new IllegalArgumentException("No content in " + uri);
            }
            target.table = segments.get(1);
            target.and("__account_id=CAST(? AS INTEGER)", target.accountId);
            next = 2;
        } else if (!segments.isEmpty()) {
            target.table = segments.get(0);
            next = 1;
        } else {
            throw new IllegalArgumentException("No table in " + uri);
        }
        if ("album".equals(target.table)) {
            target.table = "album_info";
        }
        if (segments.size() > next) {
            String id = segments.get(next);
            if (segments.size() > next + 1 && "members".equals(segments.get(next + 1))) {
                if ("album_info".equals(target.table)) {
                    target.and("album = (SELECT album_name FROM album_info WHERE _id=CAST(? AS INTEGER))", id);
                } else {
                    target.and("_id IN (SELECT audio_id FROM audio_playlist_map WHERE playlist_id=CAST(? AS INTEGER))", id);
                }
                target.table = "audio";
            } else {
                // Bound arguments are text; the cast lets them match the views' computed ids too.
                target.and(keyColumn(target.table) + "=CAST(? AS INTEGER)", id);
            }
        }
        return target;
    }

    private static String keyColumn(String table) {
        switch (table) {
            case "provider_info":
            case "provider":
                return "_code";
            case "account_info":
            case "account":
                return "_account_id";
            default:
                return "_id";
        }
    }

    private static String writeTable(String table) {
        if (!VIEWS.contains(table)) {
            return table;
        }
        switch (table) {
            case "provider":
                return "provider_info";
            case "account":
                return "account_info";
            default:
                return table.substring(0, table.length() - "_info".length());
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Target target = target(uri);
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(target.table);
        Cursor cursor = builder.query(mDb, projection, target.selection(selection), target.args(selectionArgs),
                null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Target target = target(uri);
        ContentValues row = new ContentValues(values);
        if (target.accountId >= 0) {
            row.put("__account_id", target.accountId);
        }
        long id = mDb.insertOrThrow(writeTable(target.table), null, row);
        notifyChange(uri, target.accountId);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        mDb.beginTransaction();
        try {
            for (ContentValues row : values) {
                insert(uri, row);
            }
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
        }
        return values.length;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Target target = target(uri);
        int count = mDb.update(writeTable(target.table), values, target.selection(selection),
                target.args(selectionArgs));
        if (count > 0) {
            notifyChange(uri, target.accountId);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Target target = target(uri);
        int count = mDb.delete(writeTable(target.table), target.selection(selection), target.args(selectionArgs));
        if (count > 0) {
            notifyChange(uri, target.accountId);
        }
        return count;
    }

    /** Tells the observers of the changed path and of the account's audio and folder lists. */
    private void notifyChange(Uri uri, long accountId) {
        getContext().getContentResolver().notifyChange(uri, null);
        if (accountId >= 0) {
            Uri account = Uri.parse("content://" + AUTHORITY + "/" + accountId);
            getContext().getContentResolver().notifyChange(Uri.withAppendedPath(account, "audio"), null);
            getContext().getContentResolver().notifyChange(Uri.withAppendedPath(account, "folder_info"), null);
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
