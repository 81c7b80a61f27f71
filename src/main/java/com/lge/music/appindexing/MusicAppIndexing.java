/*
 * Publishes the device's music library to Firebase App Indexing, removes it again, and records
 * song plays as user actions. Each song, album and playlist is keyed by a content URL under the
 * music-app authority, with its numeric id as the query value. Adding, removing and play logging
 * all build that key the same way, so their entries match. The single-item add methods and the
 * bulk addToAll methods build the same Indexable shape; the bulk ones read MediaStore through the
 * private query helper and build each entry with a makeXIndexable method. Nearly every public
 * operation first checks the tier gate and returns quietly when app indexing is unsupported, and
 * most catch and log exceptions instead of throwing.
 */
package com.lge.music.appindexing;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.appindexing.Action;
import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.firebase.appindexing.Indexable;
import com.google.firebase.appindexing.builders.Indexables;
import com.google.firebase.appindexing.builders.MusicAlbumBuilder;
import com.google.firebase.appindexing.builders.MusicRecordingBuilder;
import com.lge.music.R;
import com.lge.music.config.MusicTier;

/**
 * Holds no instance state; every member is static, and each call checks the tier gate afresh.
 */
public class MusicAppIndexing {
    /**
     * Authority part of every index key; changing it strands entries already indexed, because
     * removal rebuilds keys with the current value.
     */
    public static final String MUSIC_APP_INDEXING_AUTHORITY = "music-app";
    public static final String TAG = "MusicBrowserAppIndexing";

    /**
     * Each key prefix ends with a query parameter name and '=', so appending a decimal id
     * completes the key.
     */
    private static final Uri SONG_INDEXING_URI = Uri.parse("content://" + MUSIC_APP_INDEXING_AUTHORITY + "/songs?song_id=");
    private static final Uri ALBUM_INDEXING_URI = Uri.parse("content://" + MUSIC_APP_INDEXING_AUTHORITY + "/albums?album_id=");
    private static final Uri PLAYLIST_INDEXING_URI = Uri.parse("content://" + MUSIC_APP_INDEXING_AUTHORITY + "/playlists?playlist_id=");
    /**
     * MediaStore album art base; withAppendedId adds an album id as the last path segment.
     */
    private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");
    /**
     * Package resource prefix; appending a numeric resource id yields a URI for that resource.
     */
    private static final Uri PLAYLIST_ICON_URI = Uri.parse("android.resource://com.lge.music/");

    /**
     * Indexes one song; a Firebase update inserts the entry or replaces one with the same URL. An
     * id of -1 or a null title is rejected before the tier check.
     */
    public static void addToSongIndex(long id, long albumId, long duration, String title, String artist) {
        Log.d(TAG, "audioId: " + id + ", albumId: " + albumId
                + ", duration: " + duration + ", title: " + title + ", artist: " + artist);
        if ((id == -1) || title == null) {
            Log.e(TAG, "Invalid argument");
            return;
        }

        if(!MusicTier.isSupportedAppIndexing()) {
            Log.d(TAG, "not supported");
            return;
        }

        String url = SONG_INDEXING_URI + String.valueOf(id);
        // A null artist becomes empty so the description and artist builder always get a string.
        if (artist == null) {
            artist = "";
        }
        Uri albumArtUri =  ContentUris.withAppendedId(ALBUM_ART_URI, albumId);
        Log.d(TAG, "addToSongIndex() albumArtUri: " + albumArtUri.toString());

        try {
            // Duration arrives in milliseconds and is truncated to whole seconds, e.g. 215999
            // becomes 215.
            Indexable recording = Indexables.musicRecordingBuilder()
                    .setUrl(url)
                    .setName(title)
                    .setDescription(artist)
                    .setByArtist(Indexables.musicGroupBuilder().setName(artist))
                    .setDuration((int)(duration / 1000))
                    .setImage(albumArtUri.toString())
                    .setMetadata(new Indexable.Metadata.Builder().setWorksOffline(true))
                    .build();
            FirebaseAppIndex.getInstance().update(recording);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Indexes one album. Here the same id both forms the album key and picks the album art, and a
     * null artist becomes empty.
     */
    public static void addToAlbumIndex(long id, String title, String artist) {
        Log.d(TAG, "albumId: " + id + ", title: " + title + ", artist: " + artist);
        if ((id == -1) || title == null) {
            Log.e(TAG, "Invalid argument");
            return;
        }
        if(!MusicTier.isSupportedAppIndexing()) {
            Log.d(TAG, "not supported");
            return;
        }
        String url = ALBUM_INDEXING_URI + String.valueOf(id);
        if (artist == null) {
            artist = "";
        }
        try {
            Uri albumArtUri =  ContentUris.withAppendedId(ALBUM_ART_URI, id);
            Log.d(TAG, "addToAlbumIndex() albumArtUri: " + albumArtUri.toString());
            Indexable album = Indexables.musicAlbumBuilder()
                    .setUrl(url)
                    .setName(title)
                    .setDescription(artist)
                    .setImage(albumArtUri.toString())
                    .setByArtist(Indexables.musicGroupBuilder().setName(artist))
                    .setMetadata(new Indexable.Metadata.Builder().setWorksOffline(true))
                    .build();
            FirebaseAppIndex.getInstance().update(album);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Indexes one playlist; playlists carry no art of their own, so every playlist entry shares
     * one app resource image.
     */
    public static void addToPlaylistIndex(long id, String title) {
        Log.d(TAG, "addToPlaylistIndex() playlistId: " + id + ", title: " + title);
        if ((id == -1) || title == null) {
            Log.e(TAG, "Invalid argument");
            return;
        }
        if(!MusicTier.isSupportedAppIndexing()) {
            Log.d(TAG, "not supported");
            return;
        }
        String url = PLAYLIST_INDEXING_URI + String.valueOf(id);
        // Joins the package resource prefix with the decimal resource id of the playlist icon.
        String imageUrl =  PLAYLIST_ICON_URI + String.valueOf(R.mipmap.lg_iconframe_shortcut_music_playlist);

        try {
            Indexable list = Indexables.musicPlaylistBuilder()
                    .setUrl(url)
                    .setName(title)
                    .setImage(imageUrl)
                    .setMetadata(new Indexable.Metadata.Builder().setWorksOffline(true))
                    .build();
            FirebaseAppIndex.getInstance().update(list);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Removes the song key for each id in order. A null array throws inside the try and is only
     * logged, and an exception partway stops the loop, so later ids stay indexed.
     */
    public static void removeFromSongIndex(long[] ids) {
        Log.d(TAG, "removeFromSongIndex()");
        if(!MusicTier.isSupportedAppIndexing()) {
            Log.d(TAG, "not supported");
            return;
        }
        try {
        for (long id : ids){
            String url = SONG_INDEXING_URI + String.valueOf(id);
            Log.d(TAG, "url = " + url);
            FirebaseAppIndex.getInstance().remove(url);
        }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Works like removeFromSongIndex but for album keys; the ids must be the album ids used when
     * adding.
     */
    public static void removeFromAlbumIndex(long[] ids) {
        Log.d(TAG, "removeFromAlbumIndex()");
        if(!MusicTier.isSupportedAppIndexing()) {
            Log.d(TAG, "not supported");
            return;
        }
        try {
        for (long id : ids){
            String url = ALBUM_INDEXING_URI + String.valueOf(id);
            Log.d(TAG, "url = " + url);
            FirebaseAppIndex.getInstance().remove(url);
        }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Playlist counterpart of removeFromSongIndex, with the same stop-on-first-exception
     * behaviour.
     */
    public static void removeFromPlaylistIndex(long[] ids) {
        Log.d(TAG, "removeFromPlaylistIndex()");
        if(!MusicTier.isSupportedAppIndexing()) {
            Log.d(TAG, "not supported");
            return;
        }
        try {
            for (long id : ids){
                String url = PLAYLIST_INDEXING_URI + String.valueOf(id);
                Log.d(TAG, "url = " + url);
                FirebaseAppIndex.getInstance().remove(url);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Clears every entry this app has put in the index, songs, albums and playlists alike.
     */
    public static void removeAllIndex() {
        Log.i(TAG, "removeAllIndex()");
        if(!MusicTier.isSupportedAppIndexing()) {
            Log.d(TAG, "not supported");
            return;
        }
        try {
            FirebaseAppIndex.getInstance().removeAll();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Add action indexing for song play.
     *
     * @param id audio id of the played song
     * @param title song title
     */
    public static void activateActionIndexing(long id, String title) {
        Log.d(TAG, "activateActionIndexing() audioId: " + id + ", name: " + title);
        // Uses the same validity rule as addToSongIndex: an id of -1 or a null title is rejected.
        if ((id == -1) || title == null) {
            Log.e(TAG, "Invalid argument");
            return;
        }
        if(!MusicTier.isSupportedAppIndexing()) {
            Log.d(TAG, "not supported");
            return;
        }
        try {
            // The action's object URL is the song's index key, which ties the play to the indexed
            // recording.
            String url = SONG_INDEXING_URI + String.valueOf(id);
            // ListenAction is the schema.org action type for listening. setUpload(false) asks
            // Firebase not to upload the action, and end records the finished action.
            Action action = new Action.Builder("ListenAction")
                    .setObject(title, url)
                    .setMetadata(new Action.Metadata.Builder().setUpload(false))
                    .build();
            FirebaseUserActions.getInstance().end(action);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Builds the same recording as addToSongIndex but returns it instead of indexing it, and lets
     * builder exceptions reach the caller. Returns null for an id of -1, a null title or an
     * unsupported tier.
     */
    private static Indexable makeSongIndexable(long id, long albumId, long duration, String title, String artist) {
        if ((id == -1) || title == null) {
            Log.e(TAG, "Invalid argument");
            return null;
        }
        if(!MusicTier.isSupportedAppIndexing()) {
            Log.d(TAG, "not supported");
            return null;
        }
        String url = SONG_INDEXING_URI + String.valueOf(id);
        if (artist == null) {
            artist = "";
        }
        Uri albumArtUri =  ContentUris.withAppendedId(ALBUM_ART_URI, albumId);
        Indexable recording = Indexables.musicRecordingBuilder()
                .setUrl(url)
                .setName(title)
                .setDescription(artist)
                .setByArtist(Indexables.musicGroupBuilder().setName(artist))
                .setDuration((int)(duration / 1000))
                .setImage(albumArtUri.toString())
                .setMetadata(new Indexable.Metadata.Builder().setWorksOffline(true))
                .build();
        return recording;
    }

    /**
     * Album counterpart of makeSongIndexable: null on invalid input or unsupported tier,
     * exceptions not caught here.
     */
    private static Indexable makeAlbumIndexable(long id, String title, String artist) {
        if ((id == -1) || title == null) {
            Log.e(TAG, "Invalid argument");
            return null;
        }
        if(!MusicTier.isSupportedAppIndexing()) {
            Log.d(TAG, "not supported");
            return null;
        }
        String url = ALBUM_INDEXING_URI + String.valueOf(id);
        if (artist == null) {
            artist = "";
        }
        Uri albumArtUri =  ContentUris.withAppendedId(ALBUM_ART_URI, id);
        Indexable album = Indexables.musicAlbumBuilder()
                .setUrl(url)
                .setName(title)
                .setDescription(artist)
                .setImage(albumArtUri.toString())
                .setByArtist(Indexables.musicGroupBuilder().setName(artist))
                .setMetadata(new Indexable.Metadata.Builder().setWorksOffline(true))
                .build();
        return album;
    }

    /**
     * Playlist counterpart of makeSongIndexable, using the shared playlist icon as image.
     */
    private static Indexable makePlaylistIndexable(long id, String title) {
        if ((id == -1) || title == null) {
            Log.e(TAG, "Invalid argument");
            return null;
        }
        if(!MusicTier.isSupportedAppIndexing()) {
            Log.d(TAG, "not supported");
            return null;
        }
        String url = PLAYLIST_INDEXING_URI + String.valueOf(id);
        String imageUrl =  PLAYLIST_ICON_URI + String.valueOf(R.mipmap.lg_iconframe_shortcut_music_playlist);

        Indexable list = Indexables.musicPlaylistBuilder()
                .setUrl(url)
                .setName(title)
                .setImage(imageUrl)
                .setMetadata(new Indexable.Metadata.Builder().setWorksOffline(true))
                .build();
        return list;
    }

    /**
     * Add flat index for all songs.
     *
     */
    public static void addToAllSongsIndex(Context context) {
        // Indexes every music row in external storage, one update per song, on the calling thread.
        Log.i(TAG, "addToAllSongsIndex()");
        if(!MusicTier.isSupportedAppIndexing()) {
            Log.d(TAG, "not supported");
            return;
        }
        Cursor cursorSongs = null;
        try {
            String[] args = { MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.ALBUM_ID,
                    MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.DURATION };
            // Restricts the query to rows flagged as music, leaving out other audio in the media
            // store.
            String selection = MediaStore.Audio.Media.IS_MUSIC + "=1";

            // query yields null on any failure, which takes the same early return as an empty
            // library.
            cursorSongs = query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, args, selection, null, null);
            if (cursorSongs == null || cursorSongs.getCount() == 0) {
                Log.w(TAG, "can't add indexing.");
                return;
            }

            // A new cursor sits before the first row, so it is moved onto row 0 first; the loop
            // then advances it once per pass for exactly getCount rows.
            cursorSongs.moveToFirst();
            int colIndexId = cursorSongs.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
            int colIndexAlbumId = cursorSongs.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID);
            int colIndexTitle = cursorSongs.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
            int colIndexArtist = cursorSongs.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
            int colIndexDuration = cursorSongs.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
            int songsCount = cursorSongs.getCount();

            Log.d(TAG, "addToAllSongsIndex() cursor count = " + songsCount);
            for (int i = 0; i < songsCount; i++) {
                long id = cursorSongs.getLong(colIndexId); // '_id'
                long albumId = cursorSongs.getLong(colIndexAlbumId); // 'ALBUM_ID'
                long duration = cursorSongs.getLong(colIndexDuration);
                String title = cursorSongs.getString(colIndexTitle); // 'TITLE'
                String artist = cursorSongs.getString(colIndexArtist); // 'ARTIST'

                // A null result means a null title or an id of -1; that row is skipped and the
                // loop goes on. An exception from building or updating ends the whole pass, while
                // finally still closes the cursor.
                Indexable obj = makeSongIndexable(id, albumId, duration, title, artist);
                if(obj != null) {
                    FirebaseAppIndex.getInstance().update(obj);
                } else {
                    Log.d(TAG, "addToAllSongsIndex() Indexable is null : " + id);
                }
                cursorSongs.moveToNext();
            }
        } catch(Exception e) {
            Log.d(TAG, e.toString());
        } finally {
            if(cursorSongs != null) {
                cursorSongs.close();
            }
        }
    }

    /**
     * Add flat index for all albums.
     *
     */
    public static void addToAllAlbumsIndex(Context context) {
        Log.i(TAG, "addToAllAlbumsIndex()");
        if(!MusicTier.isSupportedAppIndexing()) {
            Log.d(TAG, "not supported");
            return;
        }
        Cursor cursorAlbums = null;
        try {
            String[] args = { MediaStore.Audio.Albums._ID,
                    MediaStore.Audio.Albums.ARTIST,
                    MediaStore.Audio.Albums.ALBUM };
            // No selection, so every album row in external storage is read.
            cursorAlbums = query(context, MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, args, null, null, null);
            if (cursorAlbums == null || cursorAlbums.getCount() == 0) {
                Log.w(TAG, "can't add indexing.");
                return;
            }

            cursorAlbums.moveToFirst();
            int colIndexId = cursorAlbums.getColumnIndexOrThrow(MediaStore.Audio.Albums._ID);
            int colIndexAlbum = cursorAlbums.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM);
            int colIndexArtist = cursorAlbums.getColumnIndexOrThrow(MediaStore.Audio.Albums.ARTIST);
            int albumsCount = cursorAlbums.getCount();

            Log.d(TAG, "addToAllAlbumsIndex() cursor count = " + albumsCount);
            for (int i = 0; i < albumsCount; i++) {
                long id = cursorAlbums.getLong(colIndexId); // '_id'
                String album = cursorAlbums.getString(colIndexAlbum); // 'ALBUM'
                String artist = cursorAlbums.getString(colIndexArtist); // 'ARTIST'

                // The ALBUM column serves as the title, so rows with a null album name come back
                // null from makeAlbumIndexable and are skipped.
                Indexable obj = makeAlbumIndexable(id, album, artist);
                if(obj != null) {
                    FirebaseAppIndex.getInstance().update(obj);
                } else {
                    Log.d(TAG, "Indexable is null : " + id);
                }
                cursorAlbums.moveToNext();
            }
        } catch(Exception e) {
            Log.d(TAG, e.toString());
        } finally {
            if(cursorAlbums != null) {
                cursorAlbums.close();
            }
        }
    }

    /**
     * Add flat index for all playlists.
     *
     */
    public static void addToAllPlaylistsIndex(Context context) {
        Log.i(TAG, "addToAllPlaylistsIndex()");
        if(!MusicTier.isSupportedAppIndexing()) {
            Log.d(TAG, "not supported");
            return;
        }
        Cursor cursorPlaylists = null;
        try {
            String[] args = { MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME };
            // Leaves out playlists with an empty name; in SQL a NULL name also fails this
            // comparison, so those rows are dropped too.
            String sel = MediaStore.Audio.Playlists.NAME + " != ''";
            cursorPlaylists = query(context, MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, args, sel, null, null);
            if (cursorPlaylists == null || cursorPlaylists.getCount() == 0) {
                Log.w(TAG, "can't add indexing.");
                return;
            }

            cursorPlaylists.moveToFirst();
            int colIndexName = cursorPlaylists.getColumnIndexOrThrow(MediaStore.Audio.Playlists.NAME);
            int colIndexId = cursorPlaylists.getColumnIndexOrThrow(MediaStore.Audio.Playlists._ID);
            int playlistsCount = cursorPlaylists.getCount();

            Log.d(TAG, "addToAllPlaylistsIndex() cursor count = " + playlistsCount);
            for (int i = 0; i < playlistsCount; i++) {
                String name = cursorPlaylists.getString(colIndexName); // 'NAME'
                long id = cursorPlaylists.getLong(colIndexId); // '_id'

                // Same skip-on-null rule as the song and album passes.
                Indexable obj = makePlaylistIndexable(id, name);
                if(obj != null) {
                    FirebaseAppIndex.getInstance().update(obj);
                } else {
                    Log.d(TAG, "Indexable is null : " + id);
                }
                cursorPlaylists.moveToNext();
            }
        } catch(Exception e) {
            Log.d(TAG, e.toString());
        } finally {
            if(cursorPlaylists != null) {
                cursorPlaylists.close();
            }
        }
    }

    /**
     * Initializes the default FirebaseApp from the app's resources when no app exists yet;
     * FirebaseAppIndex.getInstance needs such an app. Does nothing when the tier gate is off.
     */
    protected static void ensureFirebaseInitialized(Context context) {
        if(!MusicTier.isSupportedAppIndexing()) {
            Log.d(TAG, "not supported");
            return;
        }
        // The outer test avoids taking the lock once Firebase is up. The inner test, under the
        // FirebaseApp class lock, stops two threads that both saw an empty list from initializing
        // twice.
        if (FirebaseApp.getApps(context).isEmpty()) {
            // Firebase has not been initialized.
            synchronized (FirebaseApp.class) {
                if (FirebaseApp.getApps(context).isEmpty()) {
                    FirebaseApp.initializeApp(context, FirebaseOptions.fromResource(context));
                }
            }
        }
    }

    /**
     * Reports whether the media scanner is working on the external volume; false when the query
     * fails or anything throws.
     */
    protected static boolean isMediaScannerScanning(Context context) {
        boolean result = false;
        Cursor cursor = null;
        try {
            cursor =  query(context, MediaStore.getMediaScannerUri(), new String[] {
                    MediaStore.MEDIA_SCANNER_VOLUME }, null, null, null);
            // Only a single-row result is read; any other row count or a null cursor leaves the
            // result false.
            if (cursor != null && cursor.getCount() == 1) {
                cursor.moveToFirst();

                // Only the external volume counts. Calling equals on the constant makes a null
                // column value give false instead of throwing.
                result = "external".equals(cursor.getString(0));
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Log.d(TAG, "isMediaScannerScanning = " + result);
        return result;
    }

    // Queries the content resolver, returning null instead of throwing on failure.
    private static Cursor query(Context context, Uri uri, String[] projection,
            String selection, String[] selectionArgs, String sortOrder) {
        Cursor c = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            // Without a resolver the helper returns null, which every caller here treats like a
            // failed query.
            if (resolver == null) {
                return null;
            }
            // Any exception from the provider is logged in the catches below and yields null. A
            // returned cursor belongs to the caller, and each caller closes it in finally.
            c = resolver.query(uri, projection, selection, selectionArgs, sortOrder);
        } catch (SQLiteException  e) {
            Log.e(TAG, e.toString());
        } catch (Exception  e) {
            Log.e(TAG, e.toString());
        }
        return c;
    }

}
