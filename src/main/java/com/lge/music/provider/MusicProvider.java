/*
 * Serves an on-device SQLite music database through the content-provider interface, mapping URIs
 * under the "com.lge.music" authority to integer codes with one static matcher. onCreate opens a
 * single writable database that every later call shares, and query, update and delete switch on
 * the matched code to choose a table and, for id URIs, an id condition. Query options such as
 * distinct, limit, groupBy, having and a word filter travel as URI query parameters rather than
 * method arguments. Inserts, deletes and some updates notify observers of the calling URI, and
 * returned cursors watch the external media content URI.
 */
package com.lge.music.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lge.music.util.ELog;
import com.lge.music.util.MusicUtils;

public class MusicProvider extends ContentProvider {

    public static final String AUTHORITY = "com.lge.music";
    private static final String TAG = "Music_DB";

    /**
     * Set once in onCreate and then used by every query and write below, so these calls rely on
     * onCreate having run first.
     */
    private DatabaseHelper mDatabaseHelper;
    private SQLiteDatabase mSQLiteDatabase;

    /**
     * With NO_MATCH, match() returns -1 for an unregistered URI, and that value falls to the
     * default branch of each switch below.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Codes returned by sUriMatcher.match; query, update, delete and getType each handle only some
     * of them, and any code without a case of its own reaches their default branch.
     */
    static final int AUDIO_MEDIA = 100;
    static final int AUDIO_MEDIA_ID = 101;
    static final int AUDIO_MEDIA_ID_GENRES = 102;
    static final int AUDIO_MEDIA_ID_GENRES_ID = 103;
    static final int AUDIO_GENRES = 106;
    static final int AUDIO_GENRES_ID = 107;
    static final int AUDIO_GENRES_ID_MEMBERS = 108;
    static final int AUDIO_GENRES_ALL_MEMBERS = 109;
    static final int AUDIO_PLAYLISTS = 110;
    static final int AUDIO_PLAYLISTS_ID = 111;
    static final int AUDIO_PLAYLISTS_ID_MEMBERS = 112;
    static final int AUDIO_PLAYLISTS_ID_MEMBERS_ID = 113;
    static final int AUDIO_ARTISTS = 114;
    static final int AUDIO_ARTISTS_ID = 115;
    static final int AUDIO_ALBUMS = 116;
    static final int AUDIO_ALBUMS_ID = 117;
    static final int AUDIO_ARTISTS_ID_ALBUMS = 118;
    static final int AUDIO_ALBUMART = 119;
    static final int AUDIO_ALBUMART_ID = 120;
    static final int AUDIO_ALBUMART_FILE_ID = 121;
    private static final int AUDIO_MEDIA_DATE_PLAYED = 122;
    private static final int AUDIO_MEDIA_COUNT_PLAYED = 124;
    private static final int AUDIO_MEDIA_IS_FAVORITE = 126;
    private static final int AUDIO_MEDIA_IS_FAVORITE_ID = 127;
    private static final int AUDIO_FOLDERS = 130;
    private static final int AUDIO_FOLDERS_ID = 131;
    private static final int AUDIO_FOLDERS_ID_MEMBERS = 132;
    static final int MEDIA_SCANNER = 500;
    static final int FS_ID = 600;
    static final int VERSION = 601;

    static {
        // A '#' matches one segment of digits, so audio/media/12 gives AUDIO_MEDIA_ID while
        // audio/media/is_favorite and audio/media/date_played match their own literal patterns.
        sUriMatcher.addURI(AUTHORITY, "audio/media", AUDIO_MEDIA);
        sUriMatcher.addURI(AUTHORITY, "audio/media/#", AUDIO_MEDIA_ID);
        sUriMatcher.addURI(AUTHORITY, "audio/media/#/genres", AUDIO_MEDIA_ID_GENRES);
        sUriMatcher.addURI(AUTHORITY, "audio/media/#/genres/#", AUDIO_MEDIA_ID_GENRES_ID);
        sUriMatcher.addURI(AUTHORITY, "audio/media/is_favorite", AUDIO_MEDIA_IS_FAVORITE);
        sUriMatcher.addURI(AUTHORITY, "audio/media/is_favorite/#", AUDIO_MEDIA_IS_FAVORITE_ID);
        sUriMatcher.addURI(AUTHORITY, "audio/media/date_played", AUDIO_MEDIA_DATE_PLAYED);
        sUriMatcher.addURI(AUTHORITY, "audio/media/count_played", AUDIO_MEDIA_COUNT_PLAYED);
        sUriMatcher.addURI(AUTHORITY, "audio/genres", AUDIO_GENRES);
        sUriMatcher.addURI(AUTHORITY, "audio/genres/#", AUDIO_GENRES_ID);
        sUriMatcher.addURI(AUTHORITY, "audio/genres/#/members", AUDIO_GENRES_ID_MEMBERS);
        sUriMatcher.addURI(AUTHORITY, "audio/genres/all/members", AUDIO_GENRES_ALL_MEMBERS);
        sUriMatcher.addURI(AUTHORITY, "audio/playlists", AUDIO_PLAYLISTS);
        sUriMatcher.addURI(AUTHORITY, "audio/playlists/#", AUDIO_PLAYLISTS_ID);
        sUriMatcher.addURI(AUTHORITY, "audio/playlists/#/members", AUDIO_PLAYLISTS_ID_MEMBERS);
        sUriMatcher.addURI(AUTHORITY, "audio/playlists/#/members/#", AUDIO_PLAYLISTS_ID_MEMBERS_ID);
        sUriMatcher.addURI(AUTHORITY, "audio/artists", AUDIO_ARTISTS);
        sUriMatcher.addURI(AUTHORITY, "audio/artists/#", AUDIO_ARTISTS_ID);
        sUriMatcher.addURI(AUTHORITY, "audio/artists/#/albums", AUDIO_ARTISTS_ID_ALBUMS);
        sUriMatcher.addURI(AUTHORITY, "audio/albums", AUDIO_ALBUMS);
        sUriMatcher.addURI(AUTHORITY, "audio/albums/#", AUDIO_ALBUMS_ID);
        sUriMatcher.addURI(AUTHORITY, "audio/albumart", AUDIO_ALBUMART);
        sUriMatcher.addURI(AUTHORITY, "audio/albumart/#", AUDIO_ALBUMART_ID);
        sUriMatcher.addURI(AUTHORITY, "audio/media/#/albumart", AUDIO_ALBUMART_FILE_ID);
        sUriMatcher.addURI(AUTHORITY, "audio/folders", AUDIO_FOLDERS);
        sUriMatcher.addURI(AUTHORITY, "audio/folders/#", AUDIO_FOLDERS_ID);
        sUriMatcher.addURI(AUTHORITY, "audio/folders/#/members", AUDIO_FOLDERS_ID_MEMBERS);
        sUriMatcher.addURI(AUTHORITY, "media_scanner", MEDIA_SCANNER);
        sUriMatcher.addURI(AUTHORITY, "fs_id", FS_ID);
        sUriMatcher.addURI(AUTHORITY, "version", VERSION);
    }

    @Override
    public boolean onCreate() {
        ELog.d(TAG,"");
        mDatabaseHelper = new DatabaseHelper(getContext());
        // The database is opened here, when the provider is created, rather than on first use.
        mSQLiteDatabase = mDatabaseHelper.getWritableDatabase();
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        ELog.d(TAG,"uri = " +uri);
        int match = sUriMatcher.match(uri);
        ELog.d(TAG,"match = " +match);

        // True only for "1" or for "true" in any letter case; a missing parameter or any other
        // value gives false.
        boolean distinct = parseBoolean(uri.getQueryParameter ("distinct"));
        // Passed unchanged as the LIMIT clause, for example "10"; a missing parameter gives null
        // and so no limit.
        String path = uri.getQueryParameter("limit");
        String groupby = uri.getQueryParameter("groupBy");
        String having = uri.getQueryParameter("having");

        // The filter is merged into selection before the switch, so it only affects cases that
        // pass the caller's selection on; AUDIO_MEDIA_ID and the two genre id cases build their
        // own selection and ignore it.
        String filter = uri.getQueryParameter("filter");
        if (filter != null) {
            // Each whitespace-separated word of the filter adds one ANDed LIKE condition on the
            // three key columns joined together.
            selection = appendWhereStandaloneFilter(selection, new String[]{
                    "artist_key",
                    "album_key",
                    "title_key"}, filter);
        }

        Cursor cursor = null;
        // An SQLiteException, for example from an unknown column in the selection, is logged and
        // leaves cursor null, while the UnsupportedOperationException of the default case is not
        // caught and reaches the caller.
        try {
            switch (match) {
                case AUDIO_MEDIA:
                    cursor = mSQLiteDatabase.query(distinct, "audio", projection, selection, selectionArgs, groupby, having, sortOrder, path);
                    break;
                case AUDIO_MEDIA_ID:
                    // The segments of audio/media/7 are [audio, media, 7], so index 2 is the id,
                    // which is bound as an argument instead of being pasted into the SQL.
                    String media_id = uri.getPathSegments().get(2);
                    String selectionMedia = "_id=?";
                    String[] selectionArgsMedia = new String[]{media_id};
                    cursor = mSQLiteDatabase.query(distinct, "audio", projection, selectionMedia, selectionArgsMedia, groupby, having, sortOrder, path);
                    break;
                case AUDIO_ARTISTS:
                    cursor = mSQLiteDatabase.query(distinct, "audio_artists", projection, selection, selectionArgs, groupby, having, sortOrder, path);
                    break;
                case AUDIO_ALBUMS:
                    cursor = mSQLiteDatabase.query(distinct, "audio_albums", projection, selection, selectionArgs, groupby, having, sortOrder, path);
                    break;
                case AUDIO_GENRES:
                    cursor = mSQLiteDatabase.query(distinct, "audio_genres", projection, selection, selectionArgs, groupby, having, sortOrder, path);
                    break;
                case AUDIO_GENRES_ID:
                    String genre_id = uri.getPathSegments().get(2);
                    String selectionGenre = "_id = ?";
                    String[] selectionArgsGenreID = new String[]{genre_id};
                    cursor = mSQLiteDatabase.query(distinct, "audio_genres", projection, selectionGenre, selectionArgsGenreID, groupby, having, sortOrder, path);
                    break;
                case AUDIO_GENRES_ID_MEMBERS:
                    // Genre members come from the audio table itself, filtered by its genre_id
                    // column; for audio/genres/3/members that is genre_id = '3'.
                    genre_id = uri.getPathSegments().get(2);
                    selectionGenre = "genre_id = ?";
                    selectionArgsGenreID = new String[]{genre_id};
                    cursor = mSQLiteDatabase.query(distinct, "audio", projection, selectionGenre, selectionArgsGenreID, groupby, having, sortOrder, path);
                    break;
                case AUDIO_PLAYLISTS:
                    cursor = mSQLiteDatabase.query(distinct, "audio_playlists", projection, selection, selectionArgs, groupby, having, sortOrder, path);
                    break;
                case AUDIO_FOLDERS:
                    cursor = mSQLiteDatabase.query(distinct, "folder_info", projection, selection, selectionArgs, groupby, having, sortOrder, path);
                    break;
                default:
                    throw new UnsupportedOperationException("Unknown or unsupported URL: " + uri.toString());
            }
        } catch (SQLiteException e) {
            ELog.d(TAG,e.toString());
        }
        // Watched from the query on, so that a change made before the loader delivers the rows still reloads them.
        if (cursor != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), MusicStore.Audio.Media.EXTERNAL_CONTENT_URI);
        }
        return cursor;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        ELog.d(TAG,"uri = " + uri);
        // Every insert goes to the audio table, whatever the URI, and observers are notified even
        // when the insert fails and returns -1.
        long rowId = mSQLiteDatabase.insert("audio", null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        ELog.d(TAG, "insert DONE. rowId = " + rowId);
        // audio/media/# addresses a song by its _id, not by the table's row_id.
        Long mediaId = rowId > 0 ? values.getAsLong("_id") : null;
        // The result is null when the insert failed or the values carry no _id; for example rowId
        // 5 with _id 1234 gives the calling URI with 1234 appended.
        return mediaId != null ? ContentUris.withAppendedId(uri, mediaId) : null;
    }

    /**
     * Writes every value set into the audio table with replace, so a row that clashes with an
     * existing key overwrites it rather than failing. The return is values.length, not a count of
     * the rows that replace actually wrote.
     */
    public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] values) {
        ELog.d(TAG,"uri = " + uri);
        int number = 0;
        int size = values.length;
        ELog.d(TAG, "values length = " + size);
        // setTransactionSuccessful is reached only after the whole loop, so an exception in the
        // middle makes endTransaction in the finally block roll back every row of the batch.
        mSQLiteDatabase.beginTransaction();
        try {
            for (number = 0; number < size; number++)
                mSQLiteDatabase.replace("audio", null , values[number]);
            mSQLiteDatabase.setTransactionSuccessful();
        } finally {
            mSQLiteDatabase.endTransaction();
        }
        // Observers are notified once for the whole batch, after the commit.
        getContext().getContentResolver().notifyChange(uri, null);
        ELog.d(TAG, "bulkInsert DONE");
        return size;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        ELog.d(TAG,"uri = " + uri);
        int ret = 0;
        int match = sUriMatcher.match(uri);
        ELog.d(TAG,"match = " +match);
        // Only the media, media id and favorite cases set this flag, so date_played and
        // count_played updates change rows without notifying observers; a notification also needs
        // at least one changed row.
        boolean register_on_change = false;
        switch (match) {
            case AUDIO_MEDIA:
                register_on_change = true;
                ret = mSQLiteDatabase.update("audio", values, selection, selectionArgs);
                break;
            case AUDIO_MEDIA_ID:
                register_on_change = true;
                String params = uri.getLastPathSegment();
                // The matcher's '#' already guarantees digits here, but a value beyond int range
                // still throws NumberFormatException.
                int id = Integer.parseInt(params);
                // The caller's selection is wrapped in parentheses so that an OR inside it cannot
                // bypass the id condition; for example "a=1 OR b=2" with id 7 becomes "(a=1 OR
                // b=2) AND _id=7".
                if (selection !=null)
                    selection = "(" + selection + ") AND _id=" + id;
                else
                    selection = "_id=" + id;
                ret = mSQLiteDatabase.update("audio", values, selection, selectionArgs);
                break;
            case AUDIO_MEDIA_IS_FAVORITE:
                register_on_change = true;
                ret = mSQLiteDatabase.update("audio", values, selection, selectionArgs);
                break;
            case AUDIO_MEDIA_IS_FAVORITE_ID:
                register_on_change = true;
                // concatenateWhere gives the same parenthesized AND, and the id is appended as the
                // last selection argument so that it binds to the trailing "?".
                selection = DatabaseUtils.concatenateWhere(selection, "_id=?");
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs,
                        new String[] {uri.getLastPathSegment()});
                ret = mSQLiteDatabase.update("audio", values, selection, selectionArgs);
                break;
            case AUDIO_MEDIA_DATE_PLAYED:
                ret = mSQLiteDatabase.update("audio", values, selection, selectionArgs);
                break;
            case AUDIO_MEDIA_COUNT_PLAYED:
                ret = mSQLiteDatabase.update("audio", values, selection, selectionArgs);
                break;
            default:
                throw new UnsupportedOperationException("Unknown or unsupported URL: " + uri.toString());
        }
        ELog.d(TAG,"ret = " + ret);
        if (ret > 0 && register_on_change) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return ret;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        ELog.d(TAG,"uri = " + uri);
        int ret = 0;
        int match = sUriMatcher.match(uri);
        ELog.d(TAG, "match = " +match);
        // Only the whole audio table is handled, so a null selection deletes every row, and
        // observers are notified even when nothing was deleted.
        switch (match) {
            case AUDIO_MEDIA:
                ret = mSQLiteDatabase.delete("audio", selection, selectionArgs);
                break;
            default:
                throw new UnsupportedOperationException("Unknown or unsupported URL: " + uri.toString());
        }
        getContext().getContentResolver().notifyChange(uri, null);
        ELog.d(TAG,"ret = " + ret);
        return ret;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        ELog.d(TAG,"uri = " + uri);
        String type = null;
        // Most types are fixed strings, but for single media rows and for playlists the type is
        // read from the stored MIME type column.
        switch (sUriMatcher.match(uri)) {
            case AUDIO_MEDIA:
            case AUDIO_GENRES_ID_MEMBERS:
            case AUDIO_PLAYLISTS_ID_MEMBERS:
                type = "vnd.android.cursor.dir/audio";
                break;

            case AUDIO_MEDIA_ID:
            case AUDIO_PLAYLISTS_ID_MEMBERS_ID:
            case AUDIO_PLAYLISTS_ID:
                type = null;
                Cursor c = null;
                try {
                    String[] mimeColumns = new String[] {
                            MediaStore.Audio.Media.MIME_TYPE
                    };
                    // This reads the same URI back through MusicUtils.query; a null cursor, an
                    // empty result or any exception leaves type null, and the cursor is closed in
                    // every case.
                    c = MusicUtils.query(getContext(), uri, mimeColumns, null, null, null);
                    if (c == null) {
                        ELog.d(TAG,"cursor is null.");
                    } else if (c.getCount() > 0) {
                        c.moveToFirst();
                        // Only the first row's MIME column is used.
                        type = c.getString(0);
                    } else {
                        ELog.d(TAG,"cursor is empty.");
                    }
                } catch (Exception e) {
                    ELog.d(TAG,e.toString());
                } finally {
                    if (c != null) {
                        c.close();
                        c = null;
                    }
                }
                return type;
            case AUDIO_GENRES_ID:
            case AUDIO_MEDIA_ID_GENRES_ID:
                type = "vnd.android.cursor.item/genre";
                break;
            case AUDIO_GENRES:
            case AUDIO_MEDIA_ID_GENRES:
                type = "vnd.android.cursor.dir/genre";
                break;
            case AUDIO_PLAYLISTS:
                type = "vnd.android.cursor.dir/playlist";
                break;
            case AUDIO_ALBUMART_ID:
            case AUDIO_ALBUMART_FILE_ID:
                type = "image/jpeg";
                break;
            default:
                // Unlike query, an unknown URI here throws IllegalStateException, and so does a
                // matched code with no case of its own, such as AUDIO_ARTISTS.
                throw new IllegalStateException("Unknown uri : " + uri);
        }
        return type;
    }

    /**
     * "1", "TRUE" and "True" give true, while "0", "yes" and null give false.
     */
    private boolean parseBoolean(String booleanString) {
        if (booleanString == null)
            return false;
        if ("1".equals(booleanString))
            return true;
        if ("true".equalsIgnoreCase(booleanString))
            return true;
        return false;
    }

    /**
     * Splits the filter on runs of whitespace and ANDs one condition per word onto the existing
     * selection, which is left as it is when the filter is null or empty.
     */
    private String appendWhereStandaloneFilter(String selection, String[] columns, String filter) {
        if (TextUtils.isEmpty(filter))
            return selection;
        StringBuilder stringbuilder = new StringBuilder();
        if (selection != null)
            stringbuilder.append(selection);

        String[] filters = filter.split("\\s+");
        for (String key : filters) {
            if (key != null) {
                // The value is inlined as an SQL literal by bindSelection rather than added to
                // selectionArgs, so any "?" placeholders in the caller's selection still line up
                // with its own arguments. ESCAPE '\' pairs with escapeForLike, so a % or _ in the
                // key matches literally.
                appendWhereStandalone(stringbuilder, String.join("||", (CharSequence[]) columns) + "" + " LIKE ? ESCAPE '\\'", "%" + escapeForLike(MusicStore.Audio.keyFor(key)) + "%");
            }
        }
        return stringbuilder.toString();
    }

    private void appendWhereStandalone(StringBuilder stringbuilder, String stringFormat, Object... value) {
        // bindSelection replaces each "?" in the format with the matching value written as an SQL
        // literal.
        appendWhereStandalone(stringbuilder, DatabaseUtils.bindSelection(stringFormat, value));
    }

    /**
     * " AND " is added only when the builder already holds text, and each new piece is
     * parenthesized, while the caller's original selection is kept unwrapped; for example "a=1"
     * followed by "x LIKE y" gives "a=1 AND (x LIKE y)".
     */
    private void appendWhereStandalone(StringBuilder stringbuilder, CharSequence charSequence) {
        if (stringbuilder.length() > 0)
            stringbuilder.append(" AND ");
        stringbuilder.append('(');
        stringbuilder.append(charSequence);
        stringbuilder.append(')');
    }

    /**
     * Puts a backslash before each % and _ so that LIKE treats them as plain characters, for
     * example "50%_off" becomes "50\%\_off"; null input returns null.
     */
    private String escapeForLike(String s) {
        if (s == null) {
            ELog.w();
            return null;
        }
        StringBuilder stringbuilder = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' || c == '_')
                stringbuilder.append('\\');
            stringbuilder.append(c);
        }
        return stringbuilder.toString();
    }
}
