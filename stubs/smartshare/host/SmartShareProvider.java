// Stand-in for the device's sharing app (package com.lge.smartshare): its content provider
// content://com.lge.smartshare.provider, which holds the media servers (DLNA/UPnP) that the app has
// found and the songs it collected from them, and the broadcasts it sends when a server comes, goes
// or is synced. No network: rows are kept in SQLite, and a song's _data is an http URL on a host of
// the reserved .invalid domain, which nothing fetches.
// Served paths: servers, audio, audio/#, files (the audio rows), folders, audio/playlists and
// audio/playlists/#/members; a "limit" query parameter limits the rows.
//
// Host registration (Robolectric is test scope, so the tests do it):
//     Robolectric.setupContentProvider(SmartShareProvider.class, "com.lge.smartshare.provider");
//     SmartShareProvider.addServer(context, name, titles...)   // then syncSongs, removeServer
package smartshare.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;


public class SmartShareProvider extends ContentProvider {

    public static final String AUTHORITY = "com.lge.smartshare.provider";
    public static final Uri SERVERS_URI = Uri.parse("content://" + AUTHORITY + "/servers");
    public static final Uri AUDIO_URI = Uri.parse("content://" + AUTHORITY + "/audio");

    private static final String ACTION = "com.lge.smartshare.intent.action.";
    private static final String EXTRA = "com.lge.smartshare.intent.extra.";

    private static final int SERVERS = 0;
    private static final int AUDIO = 1;
    private static final int AUDIO_ID = 2;
    private static final int FILES = 3;
    private static final int FOLDERS = 4;
    private static final int PLAYLISTS = 5;
    private static final int PLAYLIST_MEMBERS = 6;

    // Indexed by the codes above.
    private static final String[] TABLES = { "servers", "audio", "audio", "audio", "folders",
            "audio_playlists", "audio_playlists_map" };

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "servers", SERVERS);
        MATCHER.addURI(AUTHORITY, "audio", AUDIO);
        MATCHER.addURI(AUTHORITY, "audio/#", AUDIO_ID);
        MATCHER.addURI(AUTHORITY, "files", FILES);
        MATCHER.addURI(AUTHORITY, "folders", FOLDERS);
        MATCHER.addURI(AUTHORITY, "audio/playlists", PLAYLISTS);
        MATCHER.addURI(AUTHORITY, "audio/playlists/#/members", PLAYLIST_MEMBERS);
    }

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE servers (server_id INTEGER PRIMARY KEY, _display_name TEXT,"
                        + " network_type INTEGER DEFAULT 0, thumbnail_url TEXT,"
                        + " is_support_upload INTEGER DEFAULT 0, is_exist INTEGER DEFAULT 1)");
                db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, server_id INTEGER, title TEXT,"
                        + " title_key TEXT, artist TEXT, album TEXT, duration INTEGER, _data TEXT,"
                        + " mime_type TEXT, index_key TEXT, file_extension TEXT, folder_id INTEGER,"
                        + " _display_name TEXT, _size INTEGER, date_added INTEGER, thumbnail_url TEXT)");
                db.execSQL("CREATE TABLE folders (folder_id INTEGER PRIMARY KEY, server_id INTEGER,"
                        + " folder_path TEXT, folder TEXT)");
                db.execSQL("CREATE TABLE audio_playlists (_id INTEGER PRIMARY KEY, server_id INTEGER,"
                        + " name TEXT)");
                db.execSQL("CREATE TABLE audio_playlists_map (_id INTEGER PRIMARY KEY, audio_id INTEGER,"
                        + " playlist_id INTEGER, play_order INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static int match(Uri uri) {
        int code = MATCHER.match(uri);
        if (code == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return code;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        int code = match(uri);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(TABLES[code]);
        if (code == AUDIO_ID) {
            qb.appendWhere("_id=" + ContentUris.parseId(uri));
        } else if (code == PLAYLIST_MEMBERS) {
            qb.appendWhere("playlist_id=" + uri.getPathSegments().get(2));
        }
        Cursor cursor = qb.query(mHelper.getReadableDatabase(), projection, selection, selectionArgs,
                null, null, sortOrder, uri.getQueryParameter("limit"));
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int code = match(uri);
        long id = mHelper.getWritableDatabase().insertOrThrow(TABLES[code], null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int code = match(uri);
        int count = mHelper.getWritableDatabase().delete(TABLES[code], selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int code = match(uri);
        int count = mHelper.getWritableDatabase().update(TABLES[code], values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * A server comes into reach with the given songs (artist "Artist N", album named after the
     * server id): the app hears "add" for its row, then the sync of its songs.
     */
    public static long addServer(Context context, String name, String... titles) {
        ContentValues server = new ContentValues();
        server.put("_display_name", name);
        long serverId = ContentUris.parseId(context.getContentResolver().insert(SERVERS_URI, server));
        context.sendBroadcast(serverIntent(context, "add", serverId));
        syncSongs(context, serverId, titles);
        return serverId;
    }

    /**
     * The sharing app collects more songs from a server: the app hears "sync.start", "sync.update"
     * with the new song ids, and "sync.end".
     */
    public static long[] syncSongs(Context context, long serverId, String... titles) {
        context.sendBroadcast(serverIntent(context, "sync.start", serverId));
        long[] ids = addSongs(context, serverId, titles);
        context.sendBroadcast(serverIntent(context, "sync.update", serverId)
                .putExtra(EXTRA + "insert.ids", ids));
        context.sendBroadcast(serverIntent(context, "sync.end", serverId));
        return ids;
    }

    /**
     * Song rows of a server, without telling the app. A song's _data is its stream URL on the
     * server, http as from a DLNA server (DownloadManager takes http(s) only), on a host of the
     * reserved .invalid domain: nothing here fetches it.
     */
    public static long[] addSongs(Context context, long serverId, String... titles) {
        long[] ids = new long[titles.length];
        for (int i = 0; i < titles.length; i++) {
            String title = titles[i];
            Uri url = new Uri.Builder().scheme("http").authority("server" + serverId + ".smartshare.invalid")
                    .appendPath("music").appendPath(title + ".mp3").build();
            ContentValues song = new ContentValues();
            song.put("server_id", serverId);
            song.put("title", title);
            song.put("title_key", title.toLowerCase());
            song.put("index_key", title.substring(0, 1).toUpperCase());
            song.put("artist", "Artist " + (i + 1));
            song.put("album", "Album " + serverId);
            song.put("duration", 180000 + i * 1000);
            song.put("_data", url.toString());
            song.put("mime_type", "audio/mpeg");
            song.put("file_extension", "mp3");
            song.put("folder_id", 0);
            song.put("_display_name", title + ".mp3");
            song.put("date_added", System.currentTimeMillis() / 1000);
            ids[i] = ContentUris.parseId(context.getContentResolver().insert(AUDIO_URI, song));
        }
        return ids;
    }

    /** The server goes out of reach: its rows go, and the app hears "remove". */
    public static void removeServer(Context context, long serverId) {
        String[] args = { String.valueOf(serverId) };
        context.getContentResolver().delete(AUDIO_URI, "server_id=?", args);
        context.getContentResolver().delete(SERVERS_URI, "server_id=?", args);
        context.sendBroadcast(serverIntent(context, "remove", serverId));
    }

    // Sent to the app's package only (server type 0, SmartShare), as implicit broadcasts do not
    // reach manifest receivers.
    private static Intent serverIntent(Context context, String action, long serverId) {
        return new Intent(ACTION + action)
                .setPackage(context.getPackageName())
                .putExtra(EXTRA + "server.id", serverId)
                .putExtra(EXTRA + "server.type", 0);
    }
}
