// Stand-in for Android's media store provider (authority "media", the provider behind
// android.provider.MediaStore), which the Robolectric host does not have. It keeps the audio rows,
// the album/artist/genre views over them, and playlists with their members in SQLite, and answers
// the URIs the app uses with the caller's selection, arguments and sort order.
// The one external volume is served under both "external" and "external_primary"; rows carry
// volume_name "external_primary" as on a phone. The audio columns are the Android 11 set, plus
// index_key, the device maker's group-index column that the app's playlist-member queries read.
// Each inserted song gets an empty file at Environment.getExternalStorageDirectory()/relative_path/
// _display_name (a temp directory under Robolectric), which openFile hands out.
//
// Host registration (Robolectric is test scope, so the start entry and the tests do it):
//     Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
//     MediaStoreProvider.load(context, new File("stubs/media/host/songs.tsv"));  // path from the project dir
package media.host;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps the audio rows, the album, artist and genre views over them, and playlists with their
 * members in a SQLite database that SQLiteDatabase.create(null) opens in memory, so it is all gone
 * when the process ends, unlike the platform provider, whose database lasts on disk. MATCHER turns
 * each URI into a code that indexes QUERY_TABLES for reads and WRITE_TABLES for writes. where()
 * adds the id filter that the URI's path sets, and combine() joins it with the caller's selection.
 * insertAudio fills in the derived columns the way a scan would. Every write that changes rows is
 * announced under both volume names.
 */
public class MediaStoreProvider extends ContentProvider {

    private static final int AUDIO = 0;
    private static final int AUDIO_ID = 1;
    private static final int ALBUMS = 2;
    private static final int ALBUMS_ID = 3;
    private static final int ARTISTS = 4;
    private static final int ARTISTS_ID = 5;
    private static final int GENRES = 6;
    private static final int GENRES_ID = 7;
    private static final int GENRE_MEMBERS = 8;
    private static final int PLAYLISTS = 9;
    private static final int PLAYLISTS_ID = 10;
    private static final int PLAYLIST_MEMBERS = 11;
    private static final int PLAYLIST_MEMBERS_ID = 12;
    private static final int MEDIA_SCANNER = 13;

    // Indexed by the codes above: what a query reads, and what a write changes (null: read only).
    private static final String[] QUERY_TABLES = { "audio", "audio", "audio_albums", "audio_albums",
            "audio_artists", "audio_artists", "audio_genres", "audio_genres", "audio", "audio_playlists",
            "audio_playlists", "audio_playlists_members", "audio_playlists_members" };
    private static final String[] WRITE_TABLES = { "audio", "audio", null, null, null, null, null, null,
            null, "audio_playlists", "audio_playlists", "audio_playlists_map", "audio_playlists_map" };

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Before the "*" volume paths: UriMatcher takes the first child that fits a segment.
        MATCHER.addURI(MediaStore.AUTHORITY, "none/media_scanner", MEDIA_SCANNER);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/media", AUDIO);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/media/#", AUDIO_ID);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/albums", ALBUMS);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/albums/#", ALBUMS_ID);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/artists", ARTISTS);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/artists/#", ARTISTS_ID);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/genres", GENRES);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/genres/#", GENRES_ID);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/genres/#/members", GENRE_MEMBERS);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/playlists", PLAYLISTS);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/playlists/#", PLAYLISTS_ID);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/playlists/#/members", PLAYLIST_MEMBERS);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/playlists/#/members/#", PLAYLIST_MEMBERS_ID);
    }

    // The audio columns after _id, as "name type".
    private static final String[] AUDIO_COLUMNS = { "_data TEXT", "_display_name TEXT", "_size INTEGER",
            "mime_type TEXT", "title TEXT", "title_key TEXT", "title_resource_uri TEXT", "artist TEXT",
            "artist_id INTEGER", "artist_key TEXT", "album TEXT", "album_id INTEGER", "album_key TEXT",
            "album_artist TEXT", "genre TEXT", "genre_id INTEGER", "genre_key TEXT", "composer TEXT",
            "author TEXT", "writer TEXT", "compilation INTEGER", "disc_number TEXT", "cd_track_number TEXT",
            "num_tracks INTEGER", "track INTEGER", "year INTEGER", "duration INTEGER", "bitrate INTEGER",
            "capture_framerate REAL", "bookmark INTEGER", "is_music INTEGER DEFAULT 1",
            "is_podcast INTEGER DEFAULT 0", "is_ringtone INTEGER DEFAULT 0", "is_alarm INTEGER DEFAULT 0",
            "is_notification INTEGER DEFAULT 0", "is_audiobook INTEGER DEFAULT 0", "is_drm INTEGER DEFAULT 0",
            "is_favorite INTEGER DEFAULT 0", "is_pending INTEGER DEFAULT 0", "is_trashed INTEGER DEFAULT 0",
            "is_download INTEGER DEFAULT 0", "date_added INTEGER", "date_modified INTEGER",
            "date_expires INTEGER", "datetaken INTEGER", "generation_added INTEGER",
            "generation_modified INTEGER", "bucket_id TEXT", "bucket_display_name TEXT", "relative_path TEXT",
            "volume_name TEXT", "owner_package_name TEXT", "document_id TEXT", "instance_id TEXT",
            "original_document_id TEXT", "group_id INTEGER", "width INTEGER", "height INTEGER",
            "resolution TEXT", "orientation INTEGER", "xmp BLOB", "index_key TEXT" };

    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        StringBuilder names = new StringBuilder();
        for (String column : AUDIO_COLUMNS) {
            names.append(column.substring(0, column.indexOf(' '))).append(", ");
        }
        mDb.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + String.join(", ", AUDIO_COLUMNS) + ")");
        mDb.execSQL("CREATE TABLE audio_playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, _data TEXT,"
                + " date_added INTEGER, date_modified INTEGER, volume_name TEXT DEFAULT 'external_primary')");
        mDb.execSQL("CREATE TABLE audio_playlists_map (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " audio_id INTEGER NOT NULL, playlist_id INTEGER NOT NULL, play_order INTEGER NOT NULL)");
        mDb.execSQL("CREATE VIEW audio_playlists_members AS SELECT " + names
                + "audio_playlists_map._id AS _id, audio_id, playlist_id, play_order"
                + " FROM audio_playlists_map JOIN audio ON audio._id = audio_playlists_map.audio_id");
        mDb.execSQL("CREATE VIEW audio_albums AS SELECT album_id AS _id, album_id, MIN(album) AS album, album_key,"
                + " artist_id, MIN(artist) AS artist, artist_key, COUNT(*) AS numsongs,"
                + " COUNT(*) AS numsongs_by_artist, MIN(year) AS minyear, MAX(year) AS maxyear,"
                + " NULL AS album_art FROM audio WHERE is_music=1 GROUP BY album_id");
        mDb.execSQL("CREATE VIEW audio_artists AS SELECT artist_id AS _id, MIN(artist) AS artist, artist_key,"
                + " COUNT(DISTINCT album_id) AS number_of_albums, COUNT(*) AS number_of_tracks"
                + " FROM audio WHERE is_music=1 GROUP BY artist_id");
        mDb.execSQL("CREATE VIEW audio_genres AS SELECT genre_id AS _id, MIN(genre) AS name FROM audio"
                + " WHERE genre_id IS NOT NULL GROUP BY genre_id");
        return true;
    }

    /**
     * Fills the store from a tab-separated file: a header line of media store column names, then one
     * song a line (empty cells are left out). Each row goes through insert like a scanned file.
     */
    public static void load(Context context, File songs) throws IOException {
        ContentResolver resolver = context.getContentResolver();
        try (BufferedReader reader = new BufferedReader(new FileReader(songs))) {
            String[] header = reader.readLine().split("\t");
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.isEmpty()) {
                    continue;
                }
                String[] cells = line.split("\t");
                ContentValues values = new ContentValues();
                for (int i = 0; i < cells.length; i++) {
                    if (!cells[i].isEmpty()) {
                        values.put(header[i], cells[i]);
                    }
                }
                resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            }
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        int match = MATCHER.match(uri);
        if (match == MEDIA_SCANNER) {
            // No scan is ever running here, so the volume being scanned is null.
            MatrixCursor scanner = new MatrixCursor(new String[] { MediaStore.MEDIA_SCANNER_VOLUME });
            scanner.addRow(new Object[] { null });
            return scanner;
        }
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        List<String> args = new ArrayList<>();
        String where = where(match, uri, args);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(QUERY_TABLES[match]);
        if (where != null) {
            qb.appendWhere(where);
        }
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        // Every caller sees every row. The platform provider checks permissions and ownership, and
        // by default leaves out pending and trashed rows; this query adds no filter on is_pending
        // or is_trashed.
        Cursor c = qb.query(mDb, projection, selection, args.toArray(new String[0]), null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        ContentValues row = new ContentValues(values);
        long now = System.currentTimeMillis() / 1000;
        long id;
        if (match == AUDIO) {
            id = insertAudio(row, now);
        } else if (match == PLAYLISTS) {
            if (!row.containsKey("date_added")) {
                row.put("date_added", now);
            }
            row.put("date_modified", now);
            id = mDb.insertOrThrow("audio_playlists", null, row);
        } else if (match == PLAYLIST_MEMBERS) {
            row.put("playlist_id", Long.parseLong(uri.getPathSegments().get(3)));
            id = mDb.insertOrThrow("audio_playlists_map", null, row);
        } else {
            throw new UnsupportedOperationException("Invalid URI " + uri);
        }
        Uri inserted = ContentUris.withAppendedId(uri, id);
        notifyChange(inserted);
        return inserted;
    }

    /**
     * What the platform derives for a new audio row: the file path from relative_path and
     * _display_name (the empty file is created, as insert reserves it), the bucket, the keys, the
     * artist/album/genre ids shared by equal keys, the dates and the generation.
     */
    private long insertAudio(ContentValues row, long now) {
        if (!row.containsKey("_data")) {
            row.put("_data", new File(Environment.getExternalStorageDirectory(),
                    row.getAsString("relative_path") + row.getAsString("_display_name")).getPath());
        }
        File file = new File(row.getAsString("_data"));
        try {
            file.getParentFile().mkdirs();
            file.createNewFile();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot create " + file, e);
        }
        File parent = file.getParentFile();
        row.put("bucket_id", String.valueOf(parent.getPath().toLowerCase().hashCode()));
        row.put("bucket_display_name", parent.getName());
        if (!row.containsKey("_size")) {
            row.put("_size", file.length());
        }
        if (!row.containsKey("volume_name")) {
            row.put("volume_name", MediaStore.VOLUME_EXTERNAL_PRIMARY);
        }
        if (!row.containsKey("date_added")) {
            row.put("date_added", now);
        }
        if (!row.containsKey("date_modified")) {
            row.put("date_modified", now);
        }
        String title = row.getAsString("title");
        row.put("title_key", MediaStore.Audio.keyFor(title));
        row.put("index_key", title != null && !title.isEmpty() && Character.isLetter(title.charAt(0))
                ? String.valueOf(Character.toLowerCase(title.charAt(0))) : "#");
        putKeyAndId(row, "artist");
        putKeyAndId(row, "album");
        if (row.getAsString("genre") != null) {
            putKeyAndId(row, "genre");
        }
        long generation = nextGeneration();
        row.put("generation_added", generation);
        row.put("generation_modified", generation);
        return mDb.insertOrThrow("audio", null, row);
    }

    /** Sets <name>_key, and <name>_id: the id of the rows with the same key, or a new one. */
    private void putKeyAndId(ContentValues row, String name) {
        String key = MediaStore.Audio.keyFor(row.getAsString(name));
        long id = DatabaseUtils.longForQuery(mDb, "SELECT IFNULL(MAX(" + name + "_id), 0) FROM audio WHERE "
                + name + "_key = ?", new String[] { key });
        if (id == 0) {
            id = DatabaseUtils.longForQuery(mDb, "SELECT IFNULL(MAX(" + name + "_id), 0) + 1 FROM audio", null);
        }
        row.put(name + "_key", key);
        row.put(name + "_id", id);
    }

    private long nextGeneration() {
        return DatabaseUtils.longForQuery(mDb, "SELECT IFNULL(MAX(generation_modified), 0) + 1 FROM audio", null);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        String table = match >= 0 && match < WRITE_TABLES.length ? WRITE_TABLES[match] : null;
        if (table == null) {
            throw new UnsupportedOperationException("Invalid URI " + uri);
        }
        int count;
        if (match == PLAYLIST_MEMBERS_ID && "true".equals(uri.getQueryParameter("move"))) {
            // Playlists.Members.moveItem: the last segment is the position moved from, play_order the
            // position moved to.
            List<String> segments = uri.getPathSegments();
            count = moveItem(segments.get(3), Integer.parseInt(segments.get(5)), values.getAsInteger("play_order"));
        } else {
            ContentValues row = new ContentValues(values);
            if (match == AUDIO || match == AUDIO_ID) {
                row.put("generation_modified", nextGeneration());
            } else if (match == PLAYLISTS || match == PLAYLISTS_ID) {
                row.put("date_modified", System.currentTimeMillis() / 1000);
            }
            List<String> args = new ArrayList<>();
            String where = combine(where(match, uri, args), selection, selectionArgs, args);
            count = mDb.update(table, row, where, args.toArray(new String[0]));
        }
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    /** Moves the member at position from to position to; the playlist keeps its play_order values. */
    private int moveItem(String playlistId, int from, int to) {
        List<Long> ids = new ArrayList<>();
        List<Long> orders = new ArrayList<>();
        try (Cursor c = mDb.query("audio_playlists_map", new String[] { "_id", "play_order" }, "playlist_id = ?",
                new String[] { playlistId }, null, null, "play_order")) {
            while (c.moveToNext()) {
                ids.add(c.getLong(0));
                orders.add(c.getLong(1));
            }
        }
        ids.add(to, ids.remove(from));
        mDb.beginTransaction();
        try {
            for (int i = 0; i < ids.size(); i++) {
                ContentValues row = new ContentValues();
                row.put("play_order", orders.get(i));
                mDb.update("audio_playlists_map", row, "_id = ?", new String[] { String.valueOf(ids.get(i)) });
            }
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
        }
        return from == to ? 0 : 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        String table = match >= 0 && match < WRITE_TABLES.length ? WRITE_TABLES[match] : null;
        if (table == null) {
            throw new UnsupportedOperationException("Invalid URI " + uri);
        }
        List<String> args = new ArrayList<>();
        String where = combine(where(match, uri, args), selection, selectionArgs, args);
        int count = mDb.delete(table, where, args.toArray(new String[0]));
        if (match == PLAYLISTS || match == PLAYLISTS_ID) {
            // A deleted playlist takes its members with it.
            mDb.delete("audio_playlists_map", "playlist_id NOT IN (SELECT _id FROM audio_playlists)", null);
        }
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    /** The row filter a URI itself sets (ids in its path), with its values added to args. */
    private static String where(int match, Uri uri, List<String> args) {
        List<String> segments = uri.getPathSegments();
        switch (match) {
            case AUDIO_ID:
            case ALBUMS_ID:
            case ARTISTS_ID:
            case GENRES_ID:
            case PLAYLISTS_ID:
                args.add(segments.get(3));
                return "_id = ?";
            case GENRE_MEMBERS:
                args.add(segments.get(3));
                return "genre_id = ?";
            case PLAYLIST_MEMBERS:
                args.add(segments.get(3));
                return "playlist_id = ?";
            case PLAYLIST_MEMBERS_ID:
                args.add(segments.get(3));
                args.add(segments.get(5));
                return "playlist_id = ? AND _id = ?";
            default:
                return null;
        }
    }

    private static String combine(String where, String selection, String[] selectionArgs, List<String> args) {
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        if (where == null) {
            return selection;
        }
        return selection == null || selection.isEmpty() ? where : "(" + where + ") AND (" + selection + ")";
    }

    /** Observers watch either volume name, so a change is announced under both. */
    private void notifyChange(Uri uri) {
        ContentResolver resolver = getContext().getContentResolver();
        Uri plain = uri.buildUpon().clearQuery().build();
        resolver.notifyChange(plain, null);
        List<String> segments = plain.getPathSegments();
        Uri.Builder other = plain.buildUpon().path(MediaStore.VOLUME_EXTERNAL.equals(segments.get(0))
                ? MediaStore.VOLUME_EXTERNAL_PRIMARY : MediaStore.VOLUME_EXTERNAL);
        for (String segment : segments.subList(1, segments.size())) {
            other.appendPath(segment);
        }
        resolver.notifyChange(other.build(), null);
    }

    @Override
    public String getType(Uri uri) {
        // Only a single audio row has a type here, and every list URI gives null. The platform
        // provider also answers list URIs such as .../audio/media with a directory type.
        if (MATCHER.match(uri) != AUDIO_ID) {
            return null;
        }
        try (Cursor c = mDb.query("audio", new String[] { "mime_type" }, "_id = ?",
                new String[] { uri.getLastPathSegment() }, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (MATCHER.match(uri) != AUDIO_ID) {
            return super.openFile(uri, mode);
        }
        try (Cursor c = mDb.query("audio", new String[] { "_data" }, "_id = ?",
                new String[] { uri.getLastPathSegment() }, null, null, null)) {
            if (!c.moveToFirst()) {
                throw new FileNotFoundException("No item at " + uri);
            }
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }
}
