/*
 * Resolves album art for list rows such as artists, folders, genres and playlists by first
 * querying the media store for one album id, then loading that album's bitmap. Callers build a
 * QueryArgs with makeQueryArgs and pass it to loadImage. Once a query has returned an album id, it
 * is kept in mAlbumIds under the QueryArgs id, and later requests pass that id as a string to the
 * AlbumartWorker instead of the query. processAlbumartQuery runs the query and fills the map;
 * processBitmap turns an album id string into a bitmap, scaled when a size was set. A broadcast
 * receiver can clear the stored ids.
 */
package com.lge.music.data.albumart.loader;

import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.widget.ImageView;

import com.lge.music.provider.MusicStore;
import com.lge.music.util.AlbumartUtils;
import com.lge.music.util.ELog;

public class AlbumartLoader extends AlbumartWorker {

    /**
     * Broadcast action that, once registerClearCachedDataReceiver has run, leads to the stored
     * album ids being dropped.
     */
    public static final String CLEAR_ALBUMART_LOADER_CACHED_DATA = "com.lge.music.intent.action.CLEAR_ALBUMART_LOADER_CACHED_DATA";

    /**
     * Maps a QueryArgs id to the album id its query returned; every access is synchronized on this
     * array itself.
     */
    private LongSparseArray<Long> mAlbumIds = new LongSparseArray();

    private CachedDataClearReceiver mCachedDataClearReceiver;

    private int mImageHeight;
    private int mImageWidth;
    /**
     * True only for the sized constructors; the plain constructor leaves it false, so artwork is
     * loaded without scaling.
     */
    private boolean mIsResize = false;

    public AlbumartLoader(Context context) {
        super(context);
    }

    public AlbumartLoader(Context context, int widthHeight) {
        super(context);
        mIsResize = true;
        setImageSize(widthHeight);
    }

    public AlbumartLoader(Context context, int width, int height) {
        super(context);
        mIsResize = true;
        setImageSize(width, height);
    }

    /**
     * The size is taken from the default drawable and used for both width and height, so artwork
     * is scaled to a square.
     */
    public AlbumartLoader(Context context, BitmapDrawable defaultDrawable) {
        super(context);
        mIsResize = true;
        int widthHeight = AlbumartUtils.getCachedArtworkSize(context, defaultDrawable);
        setImageSize(widthHeight);
    }

    public void setImageSize(int width, int height) {
        mImageWidth = width;
        mImageHeight = height;
    }

    public void setImageSize(int widthHeight) {
        setImageSize(widthHeight, widthHeight);
    }

    /**
     * Clearing makes each later request run its media store query again before loading art.
     */
    public void clearCachedData() {
        synchronized (mAlbumIds) {
            mAlbumIds.clear();
        }
    }

    /**
     * The receiver is built around this loader and registered on mContext; it must be paired with
     * unregisterClearCachedDataReceiver on the same loader.
     */
    public void registerClearCachedDataReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CLEAR_ALBUMART_LOADER_CACHED_DATA);
        mCachedDataClearReceiver = new CachedDataClearReceiver(this);
        mContext.registerReceiver(mCachedDataClearReceiver, intentFilter);
    }

    public void unregisterClearCachedDataReceiver() {
        // Does nothing if registerClearCachedDataReceiver was never called.
        if (mCachedDataClearReceiver != null) {
            mContext.unregisterReceiver(mCachedDataClearReceiver);
        }
    }

    @Override
    public void loadImage(Object data, ImageView imageView, OnImageLoadedListener listener) {
        if (data == null) {
            ELog.w("data is null.");
            return;
        }

        // Only QueryArgs can use the stored ids; any other data goes straight to the worker.
        if (data instanceof QueryArgs) {
            QueryArgs queryArgs = (QueryArgs) data;
            // Stored ids are keyed by the QueryArgs id alone, not by its uri type.
            long key = queryArgs.id;
            Long albumId = null;

            synchronized (mAlbumIds) {
                albumId = mAlbumIds.get(key);
            }
            ELog.d("Request_id = " + key + ", albumId = " + albumId);

            // With a stored id, the album id string is passed on, skipping the media store query;
            // otherwise the QueryArgs itself is passed.
            if (albumId != null) {
                super.loadImage(String.valueOf(albumId), imageView, listener);
            } else {
                super.loadImage(data, imageView, listener);
            }
        } else {
            super.loadImage(data, imageView, listener);
        }
    }

    @Override
    public void loadImage(Object data, ImageView imageView) {
        loadImage(data, imageView, null);
    }

    /**
     * Every branch projects the album id as the first column, which processAlbumartQuery reads as
     * column 0. An unknown uriType is only logged and returns QueryArgs with just the id set and
     * no uri. Example: ARTIST with queryId 12 selects rows whose artist id equals 12, sorted by
     * album_key, asking for a single row.
     */
    public QueryArgs makeQueryArgs(long queryId, int uriType) {
        QueryArgs queryArgs = new QueryArgs();

        queryArgs.id = queryId;

        switch (uriType) {
            case URI_TYPE.ARTIST:
                // The limit=1 query parameter asks the provider for one row, since only the first
                // row's album id is used.
                queryArgs.uri = MusicStore.Audio.Media.EXTERNAL_CONTENT_URI.buildUpon()
                        .appendQueryParameter("limit", "1").build();
                // The album id column is projected on every API level.
                queryArgs.projection = new String[] { MusicStore.Audio.AudioColumns.ALBUM_ID };
                queryArgs.selection = MusicStore.Audio.AudioColumns.ARTIST_ID + "=" + queryId;
                queryArgs.orderBy = "album_key";
                break;
            case URI_TYPE.AUDIO:
                queryArgs.uri = MusicStore.Audio.Media.EXTERNAL_CONTENT_URI.buildUpon()
                        .appendQueryParameter("limit", "1").build();
                queryArgs.projection = new String[] { MusicStore.Audio.AudioColumns.ALBUM_ID };
                queryArgs.selection = MusicStore.Audio.AudioColumns._ID + "=" + queryId;
                queryArgs.orderBy = MusicStore.Audio.AudioColumns.TITLE_KEY;
                break;
            case URI_TYPE.FAVORITES:
                queryArgs.uri = MusicStore.Audio.Media.EXTERNAL_CONTENT_URI.buildUpon()
                        .appendQueryParameter("limit", "1").build();
                queryArgs.projection = new String[] { MusicStore.Audio.AudioColumns.ALBUM_ID };
                queryArgs.selection = MusicStore.Audio.AudioColumns.TITLE
                        + " != ''" + " AND "
                        + "is_favorite" + "=1"
                        + " AND " + MusicStore.Audio.AudioColumns.IS_MUSIC + "=1";
                queryArgs.orderBy = MusicStore.Audio.AudioColumns.TITLE_KEY;
                break;
            case URI_TYPE.FOLDER:
                queryArgs.uri = MusicStore.Audio.Media.EXTERNAL_CONTENT_URI.buildUpon()
                        .appendQueryParameter("limit", "1").build();
                queryArgs.projection = new String[] { MusicStore.Audio.AudioColumns.ALBUM_ID };
                queryArgs.selection = "folder_id" + "=" + queryId;
                queryArgs.orderBy = "LOWER(_display_name)";
                break;
            case URI_TYPE.GENRE:
                // A genre id of -1 selects music with no genre set, from the general media table.
                if (queryId == -1L) {
                    queryArgs.uri = MusicStore.Audio.Media.EXTERNAL_CONTENT_URI.buildUpon()
                            .appendQueryParameter("limit", "1").build();
                    queryArgs.projection =
                            new String[] { MusicStore.Audio.AudioColumns.ALBUM_ID };
                    queryArgs.selection = MusicStore.Audio.AudioColumns.TITLE + " != ''"
                            + " AND " + "genre" + " IS NULL"
                            + " AND " + MusicStore.Audio.AudioColumns.IS_MUSIC + "=1";
                    queryArgs.orderBy = MusicStore.Audio.AudioColumns.TITLE_KEY;
                } else {
                    // A real genre id uses that genre's members uri with no selection, so every
                    // member is a candidate and the first by title key is used.
                    queryArgs.uri = MusicStore.Audio.Genres.Members.getContentUri(queryId);
                    queryArgs.projection = new String[] { MusicStore.Audio.Genres.Members.ALBUM_ID,
                            MusicStore.Audio.Genres.Members._ID };
                    queryArgs.orderBy = MusicStore.Audio.Genres.Members.TITLE_KEY;
                }
                break;
            case URI_TYPE.MOST_PLAYED:
                queryArgs.uri = MusicStore.Audio.Media.EXTERNAL_CONTENT_URI.buildUpon()
                        .appendQueryParameter("limit", "1").build();
                queryArgs.projection = new String[] { MusicStore.Audio.AudioColumns.ALBUM_ID };
                queryArgs.selection = MusicStore.Audio.AudioColumns.TITLE
                        + " != ''" + " AND "
                        + "count_played" + ">0" + " AND "
                        + MusicStore.Audio.AudioColumns.IS_MUSIC + "=1";
                queryArgs.orderBy = "count_played" + " DESC";
                break;
            // No sort order is set here, so which podcast's album is used follows the provider's
            // default order.
            case URI_TYPE.PODCASTS:
                queryArgs.uri = MusicStore.Audio.Media.EXTERNAL_CONTENT_URI.buildUpon()
                        .appendQueryParameter("limit", "1").build();
                queryArgs.projection = new String[] { MusicStore.Audio.AudioColumns.ALBUM_ID };
                queryArgs.selection = MusicStore.Audio.AudioColumns.TITLE
                        + " != ''" + " AND "
                        + MusicStore.Audio.AudioColumns.IS_PODCAST + "=1";
                break;
            case URI_TYPE.RECENTLY_ADDED:
                queryArgs.uri = MusicStore.Audio.Media.EXTERNAL_CONTENT_URI.buildUpon()
                        .appendQueryParameter("limit", "1").build();
                queryArgs.projection = new String[] { MusicStore.Audio.AudioColumns.ALBUM_ID };
                queryArgs.selection = MusicStore.Audio.AudioColumns.TITLE
                        + " != ''" + " AND "
                        + MusicStore.Audio.AudioColumns.IS_MUSIC + "=1";
                queryArgs.orderBy = MusicStore.Audio.AudioColumns.DATE_ADDED + " DESC";
                break;
            case URI_TYPE.RECENTLY_PLAYED:
                queryArgs.uri = MusicStore.Audio.Media.EXTERNAL_CONTENT_URI.buildUpon()
                        .appendQueryParameter("limit", "1").build();
                queryArgs.projection = new String[] { MusicStore.Audio.AudioColumns.ALBUM_ID };
                queryArgs.selection = MusicStore.Audio.AudioColumns.TITLE
                        + " != ''" + " AND "
                        + "date_played" + ">0" + " AND "
                        + MusicStore.Audio.AudioColumns.IS_MUSIC + "=1";
                queryArgs.orderBy = "date_played" + " DESC";
                break;
            case URI_TYPE.USER_PLAYLIST:
                // Playlist members are ordered by play order, so the art comes from the first
                // playable music track in the playlist.
                queryArgs.uri = MusicStore.Audio.Playlists.Members.getContentUri("external", queryId);
                queryArgs.projection = new String[] { MusicStore.Audio.Playlists.Members.ALBUM_ID,
                        MusicStore.Audio.Playlists.Members._ID };
                queryArgs.selection = MusicStore.Audio.Playlists.Members.TITLE + " != ''"
                        + " AND " + MusicStore.Audio.Playlists.Members.IS_MUSIC + "=1";
                queryArgs.orderBy = MusicStore.Audio.Playlists.Members.PLAY_ORDER;
                break;
            default:
                ELog.w("not defined uriType");
        }

        return queryArgs;
    }

    private String processAlbumartQuery(QueryArgs queryArgs) {
        Cursor cursor = null;
        String albumId = null;
        try {
            cursor = mContentResolver.query(queryArgs.uri, queryArgs.projection, queryArgs.selection, null, queryArgs.orderBy);

            // An empty cursor leaves albumId null, so nothing is stored and the query runs again
            // on the next request.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                albumId = String.valueOf(cursor.getLong(0));
            }
        } catch (Exception e) {
            ELog.w("query ERROR :: " + e.toString());
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Reached only when a row was found, since String.valueOf of a long is never empty.
        if (!TextUtils.isEmpty(albumId)) {
            synchronized (mAlbumIds) {
                mAlbumIds.put(queryArgs.id, Long.valueOf(albumId));
            }
        }

        ELog.d("albumId = " + albumId);
        return albumId;
    }

    private Bitmap processBitmap(long albumId) {
        ELog.d("processBitmap - albumId = " + albumId);
        // The sized path scales to mImageWidth by mImageHeight; the unsized path loads the full
        // artwork for the album id.
        if (mIsResize) {
            return AlbumartUtils.getArtworkQuick(mContext, albumId, mImageWidth, mImageHeight);
        } else {
            return AlbumartUtils.getArtwork(mContext, -1L, albumId, false);
        }
    }

    @Override
    protected String processAlbumartQuery(Object data) {
        if (data == null) {
            ELog.w("data is null");
            return null;
        }

        // The cast means only QueryArgs may reach this query step; any other type throws
        // ClassCastException here.
        return processAlbumartQuery((QueryArgs) data);
    }

    @Override
    protected Bitmap processBitmap(String data) {
        if (data == null) {
            ELog.w("data is null");
            return null;
        }

        try {
            // Example: "345" parses to album id 345; a non-numeric string is logged and null is
            // returned.
            long albumId = Long.valueOf(data);
            return processBitmap(albumId);
        } catch (NumberFormatException e) {
            ELog.e(e.toString());
        }

        return null;
    }

    /**
     * Values accepted by makeQueryArgs as uriType; any other value gives QueryArgs without a uri.
     */
    public class URI_TYPE {
        public static final int ARTIST = 0;
        public static final int FOLDER = 1;
        public static final int USER_PLAYLIST = 2;
        public static final int GENRE = 3;
        public static final int RECENTLY_ADDED = 4;
        public static final int RECENTLY_PLAYED = 5;
        public static final int MOST_PLAYED = 6;
        public static final int FAVORITES = 7;
        public static final int PODCASTS = 8;
        public static final int AUDIO = 9;
    }
}
