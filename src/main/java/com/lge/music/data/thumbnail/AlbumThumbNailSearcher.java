/*
 * Resolves a thumbnail for artist, folder, genre and playlist rows in two asynchronous stages.
 * First, a content-provider query maps the row id to up to five album ids. Then a background task
 * loads the artwork for the first of those album ids. Each getter returns at once with either
 * cached artwork or the first default drawable, and later tells the listener set through
 * setThumbNailLoaderInterface the album id and list position so the row can be redrawn. The
 * id-to-albums map, the pending-position map and the query-in-flight flag are shared by the
 * getters and the query handler's completion callback. setBitmapDrawables must be called before
 * any getter, because the getters index the default array. Stop(false) pauses the query handler
 * and ends the artwork task, Resume restarts the handler, and Stop(true) also drops every cached
 * mapping.
 */
package com.lge.music.data.thumbnail;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.lge.music.data.albumart.AlbumartCacheManager;
import com.lge.music.provider.MusicStore;
import com.lge.music.util.AlbumartUtils;
import com.lge.music.util.ELog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.RejectedExecutionException;

public class AlbumThumbNailSearcher {

    private static final int LIMIT_ARTWORK_COUNT = 60;

    /**
     * Maximum backlog kept in both the artwork queue and the query queue; when more entries are
     * waiting, the oldest are dropped first, so with 13 queued the first 3 are discarded and those
     * rows are never notified.
     */
    private static final int LIMIT_WORK_COUNT = 10;

    /**
     * Caps how many album ids are stored per row id in sAlbumIds for every uri type, not only
     * artists; only index 0 is ever used to pick the thumbnail.
     */
    private static final int ARTIST_ALBUMART_LIMIT_COUNT = 5;

    /**
     * Created lazily by albumArtSearch and set back to null by Stop, so the next artwork request
     * after a stop starts a fresh task.
     */
    private ThumbNailSearchTask mAlbumArtSearchTask = null;

    private Context mContext;

    /**
     * While true, the getters skip all lookups and return the default drawable, and albumArtSearch
     * queues nothing.
     */
    private boolean mFinishing = false;

    /**
     * Index 0 is the fallback drawable returned on every miss; other indexes are reached only
     * through sDefaultAlbumArtList in getDefaultAlbumArt. Set to null by Stop(true).
     */
    private BitmapDrawable[] mDefaultImageDrawable;

    /**
     * Called both from albumArtSearch on the caller's thread and from the task's doInBackground on
     * a worker thread; it is dereferenced without a null check, so it must be set before artwork
     * can be requested.
     */
    private AsyncMakeThumbNailInterface mAsyncInterface;

    /**
     * Sleep in milliseconds between polls while the artwork queue is empty.
     */
    private static final int DELAY_STANDBY = 50;

    /**
     * Sleep in milliseconds after each processed artwork item, which throttles loading.
     */
    private static final int DELAY_WORK = 20;

    // 아이템 아이디별, 앨범ID 배열 모음입니다.
    private HashMap<Long, Object> sAlbumIds = new HashMap<>();

    // 앨범아트 찾는 핸들러 쿼리가 실행되어 검색된 앨범ID를 요청하는 리스트입니다.
    private HashMap<Long, Integer> sDelayRequestAlbumArt = new HashMap<>();

    // 앨범아트 로딩 후 사용되었던 아트인가? - 기본앨범 아트인가?
    private HashMap<Long, Integer> sDefaultAlbumArtList = new HashMap<>();

    /**
     * Stays null when the searcher is built with a null context; then no query is ever started and
     * every getter falls back to the default drawable.
     */
    private AlbumIDQueryHandler mQueryHandler;

    /**
     * True while a handler query is in flight. Later misses are queued with push instead of
     * starting a parallel query, and the handler clears the flag when its chain of queries ends or
     * is refused.
     */
    private boolean mQueryRequested = false;

    public AlbumThumbNailSearcher(Context context) {
        mContext = context;
        mFinishing = false;
        if (mContext != null) {
            mQueryHandler = new AlbumIDQueryHandler(mContext.getContentResolver());
        }
    }

    /**
     * With false, this pauses work: it ends the artwork task and stops the handler but keeps
     * resolved album ids so that Resume can continue from them. With true, it also clears all
     * maps, drops the default drawables and resets the query flag.
     */
    public void Stop(boolean isFinishing) {
        mFinishing = isFinishing;
        if (mAlbumArtSearchTask != null) {
            mAlbumArtSearchTask.Stop();
            mAlbumArtSearchTask = null;
        }
        if (mQueryHandler != null) {
            mQueryHandler.Stop();
        }
        if (isFinishing) {
            clearAlbumThumbNailAllCachedData();
            mDefaultImageDrawable = null;
            mQueryRequested = false;
        }

    }

    /**
     * Each map is cleared under its own lock, the same lock onQueryComplete holds on sAlbumIds
     * while it fills that map.
     */
    public void clearAlbumThumbNailAllCachedData() {
        if (sAlbumIds != null) {
            synchronized (sAlbumIds) {
                sAlbumIds.clear();
            }
        }
        if (sDelayRequestAlbumArt != null) {
            synchronized (sDelayRequestAlbumArt) {
                sDelayRequestAlbumArt.clear();
            }
        }
        if (sDefaultAlbumArtList != null) {
            synchronized (sDefaultAlbumArtList) {
                sDefaultAlbumArtList.clear();
            }
        }
    }

    /**
     * Only the query handler is re-enabled; the artwork task is recreated on demand by the next
     * albumArtSearch.
     */
    public void Resume() {
        if (mQueryHandler != null) {
            mQueryHandler.Resume();
        }
    }

    public long[] getAlbumIdListForArtist(long artistId, int callerType) {
        return getAlbumIdList(artistId, AlbumIDQueryHandler.URI_TYPE_ARTIST, callerType);
    }

    /**
     * Returns the cached album ids for the row, or null on a miss. On a miss it starts a query if
     * none is in flight, or else queues the id in the handler. The ids then arrive later through
     * onQueryComplete, which stores them and calls requestAlbumArt. A queued id carries no uri
     * type: its follow-up query reuses the type of the query that just finished, except for caller
     * type 4.
     */
    public long[] getAlbumIdList(long id, int uriType, int callerType) {
        ELog.d("uriType = " + uriType);
        if (mFinishing) {
            return null;
        }
        long[] albumId = null;

        Long longId = (Long) id;
        if (longId != null) {
            albumId = (long[]) sAlbumIds.get(id);

            // mFinishing is checked again here so that no new query starts once finishing.
            if (!mFinishing && albumId == null) {
                if (mQueryHandler != null) {
                    if (!mQueryRequested) {
                        mQueryRequested = true;
                        ELog.d("id = " + id + " , uriType = " + uriType + " , callerType = "
                                + callerType);
                        mQueryHandler.doQuery(id, uriType, callerType);
                    } else {
                        mQueryHandler.push((Long) id);
                    }
                }

            }
        }
        return albumId;
    }

    /**
     * On a hit, this returns the thumbnail for the first album id. On a miss, it records the list
     * position under the artist id so that requestAlbumArt can start the artwork load for that row
     * once the query returns. Either way, it falls back to default index 0.
     */
    public Drawable getAlbumThumbNailFromArtistID(long artistId, int position, int callerType) {
        Drawable result = null;
        if (!mFinishing) {
            long albumId[] = getAlbumIdList(artistId, AlbumIDQueryHandler.URI_TYPE_ARTIST,
                    callerType);
            if (albumId != null) {
                result = getAlbumThumbNail(albumId[0], position, callerType);
            } else {
                Long longId = (Long) artistId;
                Integer integerPosition = (Integer) position;
                if (sDelayRequestAlbumArt != null && longId != null && integerPosition != null) {
                    // Keyed by row id, so a second miss for the same id overwrites the position,
                    // and only the last position asked for is notified.
                    sDelayRequestAlbumArt.put(longId, integerPosition);
                }
            }
        }
        if (result == null) {
            result = mDefaultImageDrawable[0];
        }

        return result;
    }

    /**
     * Same flow as the artist lookup, but it resolves albums through a folder_id filter on the
     * media table.
     */
    public Drawable getAlbumThumbNailFromFolderID(long folderId, int position, int callerType) {
        Drawable result = null;
        if (!mFinishing) {
            long albumId[] = getAlbumIdList(folderId, AlbumIDQueryHandler.URI_TYPE_FOLDER,
                    callerType);
            if (albumId != null) {
                result = getAlbumThumbNail(albumId[0], position, callerType);
            } else {
                Long longId = (Long) folderId;
                Integer integerPosition = (Integer) position;

                if (sDelayRequestAlbumArt != null && longId != null && integerPosition != null) {
                    sDelayRequestAlbumArt.put(longId, integerPosition);
                }
            }
        }
        if (result == null) {
            result = mDefaultImageDrawable[0];
        }
        return result;
    }

    /**
     * Same flow as the artist lookup, resolving albums through the genre's member table ordered by
     * title key.
     */
    public Drawable getAlbumThumbNailFromGenreID(long genreId, int position, int callerType) {
        Drawable result = null;
        if (!mFinishing) {
            long albumId[] = getAlbumIdList(genreId, AlbumIDQueryHandler.URI_TYPE_GENRE,
                    callerType);
            if (albumId != null) {
                result = getAlbumThumbNail(albumId[0], position, callerType);
            } else {
                Long longId = (Long) genreId;
                Integer integerPosition = (Integer) position;
                if (sDelayRequestAlbumArt != null && longId != null && integerPosition != null) {
                    sDelayRequestAlbumArt.put(longId, integerPosition);
                }
            }
        }
        if (result == null) {
            result = mDefaultImageDrawable[0];
        }

        return result;
    }

    /**
     * Picks the uri type from the playlist id before following the same flow as the other getters.
     * For example, -5 becomes most played, while 17 or any unlisted negative id such as -2 stays a
     * user playlist.
     */
    public Drawable getAlbumThumbNailFromPlaylistID(long playlistId, int position, int callerType) {

        ELog.d("getAlbumThumbNailFromPlaylistID:" + playlistId);

        int uriType = AlbumIDQueryHandler.URI_TYPE_USER_PLAYLIST;

        // Built-in playlists use fixed negative ids
        if (Long.compare(playlistId, -4L) == 0)
            uriType = AlbumIDQueryHandler.URI_TYPE_FAVORITES;
        else if (Long.compare(playlistId, -1L) == 0)
            uriType = AlbumIDQueryHandler.URI_TYPE_RECENTLY_ADDED;
        else if (Long.compare(playlistId, -6L) == 0)
            uriType = AlbumIDQueryHandler.URI_TYPE_RECENTLY_PLAYED;
        else if (Long.compare(playlistId, -5L) == 0)
            uriType = AlbumIDQueryHandler.URI_TYPE_MOST_PLAYED;
        else if (Long.compare(playlistId, -3L) == 0)
            uriType = AlbumIDQueryHandler.URI_TYPE_PODCASTS;

        Drawable result = null;
        if (!mFinishing) {
            long albumId[] = getAlbumIdList(playlistId, uriType, callerType);
            if (albumId != null) {
                result = getAlbumThumbNail(albumId[0], position, callerType);
            } else {
                Long longId = (Long) playlistId;
                Integer integerPosition = (Integer) position;
                if (sDelayRequestAlbumArt != null && longId != null && integerPosition != null) {
                    sDelayRequestAlbumArt.put(longId, integerPosition);
                }
            }
        }
        if (result == null) {
            result = mDefaultImageDrawable[0];
        }

        return result;
    }

    /**
     * Returns default index 0 unless sDefaultAlbumArtList maps this id to another index into the
     * default array. The size check skips the lookup when the map is empty.
     */
    public Drawable getDefaultAlbumArt(long id) {
        Drawable result = mDefaultImageDrawable[0];
        if (sDefaultAlbumArtList != null && mDefaultImageDrawable != null
                && sDefaultAlbumArtList.size() > 0) {
            Integer index = sDefaultAlbumArtList.get(id);
            if (index != null) {
                result = mDefaultImageDrawable[index];
            }
        }

        return result;
    }

    /**
     * A cache hit returns the artwork itself. A miss queues a background load, but only for
     * non-negative album ids, and returns default index 0; the listener is told later when the
     * load finishes.
     */
    public Drawable getAlbumThumbNail(long albumId, int position, int callerType) {
        Drawable drawable = null;
        drawable = AlbumartCacheManager.isCachedArtwork(albumId);
        if (drawable == null) {
            if (albumId >= 0)
                albumArtSearch(albumId, position, callerType);
            drawable = mDefaultImageDrawable[0];
        }
        return drawable;
    }

    /**
     * Called from onQueryComplete with the first album id found for the row. It consumes the
     * position that a getter recorded on its miss, so if no getter is waiting for this id, no
     * artwork load starts.
     */
    private void requestAlbumArt(Long id, long albumId, int callerType) {
        if (callerType == 3) {
            ELog.d("requestAlbumArt:" + id + "," + albumId);
        }

        if (sDelayRequestAlbumArt != null && sDelayRequestAlbumArt.size() > 0 && id != null) {
            Integer position = sDelayRequestAlbumArt.get(id);
            if (position != null) {
                sDelayRequestAlbumArt.remove(id);
                if (albumId > -1) {
                    albumArtSearch(albumId, position, callerType);
                }
            }
        }
    }

    public void setThumbNailLoaderInterface(AsyncMakeThumbNailInterface loaderInterface) {
        mAsyncInterface = loaderInterface;
    }

    /**
     * If the artwork is already cached, this notifies the listener at once and returns. It skips
     * the notification when the cached object is the default drawable itself or the position is
     * -1. Otherwise it creates and starts the task if needed, then enqueues the request.
     */
    private void albumArtSearch(long albumId, int position, int callerType) {
        if (mFinishing) {
            return;
        }
        Drawable drawable = null;
        drawable = AlbumartCacheManager.isCachedArtwork(albumId);
        if (drawable != null) {
            if (drawable != mDefaultImageDrawable[0]) {
                if (position != -1) {
                    mAsyncInterface.updateThumbNail(albumId, position);
                }
            }
            return;
        }
        if (mAlbumArtSearchTask == null) {
            mAlbumArtSearchTask = new ThumbNailSearchTask();
            mAlbumArtSearchTask.Start();
        }

        mAlbumArtSearchTask.push(albumId, position, callerType);
    }

    /**
     * The array is kept as given; index 0 is the fallback used throughout, and it must be
     * non-empty before any getter runs.
     */
    public void setBitmapDrawables(BitmapDrawable[] drawables) {
        mDefaultImageDrawable = drawables;
    }

    /**
     * A long-running AsyncTask that polls its queue. On each pass it takes one request, loads that
     * album's artwork through AlbumartUtils and notifies the listener, sleeping between passes
     * until isAlive turns false.
     */
    class ThumbNailSearchTask extends AsyncTask<Void, Void, Void> {

        /**
         * The queue and its id map are used from the caller thread and the worker thread under
         * the queue's lock.
         */
        private ArrayList<AlbumArtWorkInfo> thumbNailWorkQueue = new ArrayList<AlbumArtWorkInfo>();

        /**
         * Maps each queued album id to its entry so that push can reject duplicates. An entry is
         * removed whenever its item leaves the queue, so the same album can be queued again later.
         */
        private HashMap<Long, AlbumArtWorkInfo> thumbNailWorkCheckList = new HashMap<>();

        /**
         * Volatile because Stop and the framework callbacks clear it from other threads; the loop
         * checks it before each step that could be slow or could notify, so a stop ends the work
         * promptly.
         */
        private volatile boolean isAlive = false;

        @Override
        protected Void doInBackground(Void... arg0) {
            ELog.d("ThumbNailSearchTask doInBackground : this : " + this.hashCode());

            if (thumbNailWorkQueue == null) {
                return null;
            }
            while (isAlive) {
                int delay = DELAY_WORK;

                // The size is read outside the lock, so the isEmpty check below repeats the test
                // while the lock is held.
                if (thumbNailWorkQueue.size() > 0) {
                    AlbumArtWorkInfo albumArtInfo;
                    synchronized (thumbNailWorkQueue) {
                        // Keeps only the newest LIMIT_WORK_COUNT requests; with 14 queued, the
                        // four oldest are dropped along with their duplicate-check entries.
                        while (thumbNailWorkQueue.size() > LIMIT_WORK_COUNT) {
                            if (!isAlive) {
                                return null;
                            }
                            AlbumArtWorkInfo oldInfo = thumbNailWorkQueue.remove(0);
                            if (oldInfo != null) {
                                thumbNailWorkCheckList.remove(oldInfo.getAlbumId());
                            }
                        }

                        albumArtInfo = thumbNailWorkQueue.isEmpty() ? null
                                : thumbNailWorkQueue.remove(0);
                        if (albumArtInfo != null) {
                            thumbNailWorkCheckList.remove(albumArtInfo.getAlbumId());
                        }
                    }

                    if (albumArtInfo != null) {

                        Drawable drawable = null;

                        long albumId = albumArtInfo.getAlbumId();
                        int position = albumArtInfo.getPosition();
                        int callerType = albumArtInfo.getCallerType();

                        // Negative album ids are never looked up or loaded; they just fall through
                        // to the sleep.
                        if (albumId > -1)
                            drawable = AlbumartCacheManager.isCachedArtwork(albumId);

                        if (albumId > -1 && drawable == null) {
                            if (!isAlive) {
                                return null;
                            }
                            // Read once into a local because Stop(true) can null the field from
                            // another thread while this load is running.
                            BitmapDrawable[] defaultDrawables = mDefaultImageDrawable;
                            if (defaultDrawables == null) {
                                return null;
                            }
                            // Passes default index 0 as the fallback, so an identity comparison
                            // with that object tells whether real artwork was found.
                            Drawable artwork = AlbumartUtils.getCachedArtwork(mContext, albumId,
                                    defaultDrawables[0]);

                            // For caller type 0 the listener is notified only when real artwork
                            // was found; for any other caller type it is notified even when the
                            // load fell back to the default.
                            if (callerType == 0) {
                                if (artwork != defaultDrawables[0]) {
                                    if (!isAlive) {
                                        return null;
                                    }
                                    if (position != -1) {
                                        mAsyncInterface.updateThumbNail(albumId, position);
                                    }
                                }
                            } else {
                                if (!isAlive) {
                                    return null;
                                }

                                if (position != -1) {
                                    mAsyncInterface.updateThumbNail(albumId, position);
                                }
                            }
                        }
                    }
                } else {
                    // An empty queue waits the longer standby delay before polling again.
                    delay = DELAY_STANDBY;
                }
                if (!isAlive) {
                    return null;
                }
                SystemClock.sleep(delay);
            }

            if (thumbNailWorkQueue.size() > 0) {
                thumbNailWorkQueue.clear();
            }

            return null;
        }

        /**
         * isAlive is set here as well as in Start, so the loop runs even if execution began some
         * other way.
         */
        @Override
        protected void onPreExecute() {
            ELog.d();
            isAlive = true;

            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DISPLAY);

            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            ELog.d();
            isAlive = false;

            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            ELog.d();
            isAlive = false;
        }

        /**
         * A RejectedExecutionException from the superclass's cancel handling is logged instead of
         * propagating.
         */
        @Override
        protected void onCancelled(Void result) {
            try {
                super.onCancelled(result);
            } catch (RejectedExecutionException e) {
                ELog.e(e.toString());
            }
        }

        /**
         * isAlive is set before execution so that pushes made right after Start are accepted.
         * THREAD_POOL_EXECUTOR keeps this endless loop off the serial AsyncTask executor, where it
         * would block other tasks.
         */
        private void Start() {
            isAlive = true;
            executeOnExecutor(THREAD_POOL_EXECUTOR);
        }

        /**
         * cancel(true) interrupts the worker's sleep, clearing isAlive ends the loop, and the
         * pending requests are discarded under the queue lock.
         */
        protected void Stop() {
            ELog.d("ThumbNailSearchTask Stop() : this : " + this.hashCode());
            this.cancel(true);
            isAlive = false;
            synchronized (thumbNailWorkQueue) {
                if (thumbNailWorkQueue.size() > 0) {
                    thumbNailWorkQueue.clear();
                }
            }
        }

        /**
         * Ignored once the task is no longer alive. An album id already waiting keeps its first
         * request: push(42, 3) followed by push(42, 7) before 42 is processed notifies only
         * position 3.
         */
        public void push(long albumId, int position, int callerType) {

            if (!isAlive) {
                return;
            }

            Long longId = (Long) albumId;
            synchronized (thumbNailWorkQueue) {
                if (!thumbNailWorkCheckList.containsKey(longId)) {
                    AlbumArtWorkInfo albumArtInfo = new AlbumArtWorkInfo(albumId, position,
                            callerType);

                    thumbNailWorkQueue.add(albumArtInfo);
                    thumbNailWorkCheckList.put(longId, albumArtInfo);

                }
            }

        }
    }

    /**
     * Holds one artwork request; each value is fixed at construction, with -1 as the default
     * before assignment.
     */
    class AlbumArtWorkInfo {

        private long albumId = -1;

        private int position = -1;

        private int callerType = -1;

        AlbumArtWorkInfo(long _id, int _position, int _callerType) {
            this.albumId = _id;
            this.position = _position;
            this.callerType = _callerType;
        }

        public long getAlbumId() {
            return albumId;
        }

        public int getPosition() {
            return position;
        }

        public int getCallerType() {
            return callerType;
        }
    }

    /**
     * Runs one content query at a time. Ids that miss while a query is in flight wait in
     * workAlbumIdQueue, and each completion starts the query for the next waiting id. The chain
     * continues until the queue is empty, and then mQueryRequested is cleared.
     */
    class AlbumIDQueryHandler extends AsyncQueryHandler {
        public static final int URI_TYPE_ARTIST = 0;

        public static final int URI_TYPE_FOLDER = 1;

        public static final int URI_TYPE_USER_PLAYLIST = 2;

        public static final int URI_TYPE_GENRE = 3;

        public static final int URI_TYPE_RECENTLY_ADDED = 4;

        public static final int URI_TYPE_RECENTLY_PLAYED = 5;

        public static final int URI_TYPE_MOST_PLAYED = 6;

        public static final int URI_TYPE_FAVORITES = 7;

        public static final int URI_TYPE_PODCASTS = 8;

        /**
         * Holds the artist, folder, genre or playlist row ids waiting for their query, without
         * duplicates.
         */
        private ArrayList<Long> workAlbumIdQueue = new ArrayList<>();

        /**
         * Toggled by Stop and Resume. While false, doQuery refuses to start and each completion
         * drops the backlog.
         */
        volatile boolean isAlive = true;

        AlbumIDQueryHandler(ContentResolver cr) {
            super(cr);
            isAlive = true;
        }

        /**
         * Passed as the startQuery cookie so that onQueryComplete knows which row id, uri type and
         * caller type its cursor answers.
         */
        class QueryArgs {
            public long id;

            public int uriType;

            public int callerType;
        }

        /**
         * Always returns null; the rows are delivered later to onQueryComplete. On refusal it
         * clears mQueryRequested so that the next miss can start a new query.
         */
        public Cursor doQuery(long id, int uriType, int callerType) {
            ELog.d("isAlive = " + isAlive + " , callerType = " + callerType + ", id = " + id);
            ELog.d("uriType = " + uriType);
            if (!isAlive) {
                mQueryRequested = false;
                return null;
            }
            QueryArgs qargs = new QueryArgs();
            qargs.uriType = uriType;
            qargs.id = id;
            qargs.callerType = callerType;

            Uri uri = null;
            String[] projection = null;
            uri = getUri(uriType, id);
            projection = getProjection(uriType, mContext);

            // An unknown uri type, for example 9, yields no uri or projection, so nothing is
            // queried.
            if (uri == null || projection == null) {
                mQueryRequested = false;
                return null;
            }
            mQueryRequested = true;

            String orderBy = getOrderBy(uriType);
            String selection = getSelection(uriType, id);
            if (uriType == URI_TYPE_USER_PLAYLIST) {
                ELog.d("uri = " + uri.toString());
                ELog.d("projection = " + Arrays.toString(projection));
                ELog.d("orderBy = " + orderBy);
                ELog.d("selection = " + selection);
            }

            startQuery(0, qargs, uri, projection, selection, null, orderBy);

            return null;
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor sourcecursor) {
            // When stopped, this drops the backlog, closes the cursor and ends the chain without
            // storing anything.
            if (!isAlive) {
                workAlbumIdQueue.clear();
                mQueryRequested = false;
                if (sourcecursor != null) {
                    sourcecursor.close();
                }
                return;
            }
            QueryArgs qargs = (QueryArgs) cookie;
            // For the playlist projection, column 0 is album_id and column 1 is the member _id.
            if (qargs.uriType == URI_TYPE_USER_PLAYLIST && sourcecursor != null) {
                ELog.i("query complete: " + sourcecursor.getCount() + ",token:" + token);
                for (int i = 0; i < sourcecursor.getCount(); i++) {
                    sourcecursor.moveToPosition(i);
                    ELog.d("_id = " + sourcecursor.getLong(1)
                            + " album_id = "
                            + sourcecursor.getLong(0));
                }

            }
            if (sourcecursor != null) {
                int count = sourcecursor.getCount();

                if (count > 0) {
                    synchronized (sAlbumIds) {
                        // A cursor with 12 rows stores only 5 ids; the moveToNext check stops
                        // early if the cursor runs out.
                        if (count > ARTIST_ALBUMART_LIMIT_COUNT)
                            count = ARTIST_ALBUMART_LIMIT_COUNT;
                        long[] albumIds = null;
                        albumIds = new long[count];
                        sourcecursor.moveToFirst();
                        for (int i = 0; i < count; i++) {
                            // Column 0 is the album row's _id for the artist query and album_id
                            // for all other types, as set by getProjection.
                            albumIds[i] = sourcecursor.getLong(0);
                            if (!sourcecursor.moveToNext())
                                break;
                        }
                        // An id resolved earlier keeps its stored array, and its art is not
                        // requested a second time.
                        if (sAlbumIds.get(qargs.id) == null) {
                            sAlbumIds.put(qargs.id, albumIds);
                            requestAlbumArt(qargs.id, albumIds[0], qargs.callerType);
                        }

                    }

                }

                sourcecursor.close();
            }

            if (workAlbumIdQueue == null) {
                mQueryRequested = false;
                return;
            }

            if (!isAlive) {
                workAlbumIdQueue.clear();
                mQueryRequested = false;
                return;
            }

            if (workAlbumIdQueue.size() > 0) {
                // Trims the backlog to the newest LIMIT_WORK_COUNT ids; with 12 waiting, the first
                // 2 are dropped and their recorded positions removed, so those rows keep the
                // default drawable.
                while (workAlbumIdQueue.size() > LIMIT_WORK_COUNT) {
                    if (!isAlive) {
                        workAlbumIdQueue.clear();
                        mQueryRequested = false;
                        return;
                    }
                    Long workAlbumId = workAlbumIdQueue.get(0);
                    workAlbumIdQueue.remove(0);
                    sDelayRequestAlbumArt.remove(workAlbumId);
                }
                Long workAlbumId = null;
                long albumId = -1;
                // Skips ids resolved since they were queued; if every waiting id is already
                // resolved, the chain ends here.
                do {

                    if (workAlbumIdQueue.size() == 0) {
                        mQueryRequested = false;
                        return;
                    }
                    workAlbumId = workAlbumIdQueue.get(0);

                    workAlbumIdQueue.remove(0);

                    if (sAlbumIds.get(workAlbumId) == null) {
                        break;
                    }
                } while (true);
                if (workAlbumId != null) {
                    albumId = (long) workAlbumId;
                    // Only caller type 4 recomputes the uri type from the id, using the same
                    // negative-id rules as getAlbumThumbNailFromPlaylistID. Any other caller
                    // queries the next id with the previous query's type, so a queued genre id
                    // that follows an artist query is queried as an artist.
                    if (qargs.callerType == 4) {
                        if (Long.compare(albumId, -4L) == 0)
                            qargs.uriType = URI_TYPE_FAVORITES;
                        else if (Long.compare(albumId, -1L) == 0)
                            qargs.uriType = URI_TYPE_RECENTLY_ADDED;
                        else if (Long.compare(albumId, -6L) == 0)
                            qargs.uriType = URI_TYPE_RECENTLY_PLAYED;
                        else if (Long.compare(albumId, -5L) == 0)
                            qargs.uriType = URI_TYPE_MOST_PLAYED;
                        else if (Long.compare(albumId, -3L) == 0)
                            qargs.uriType = URI_TYPE_PODCASTS;
                        else
                            qargs.uriType = URI_TYPE_USER_PLAYLIST;
                    }
                    doQuery((Long) workAlbumId, qargs.uriType, qargs.callerType);
                } else {
                    mQueryRequested = false;
                }
            } else {
                mQueryRequested = false;
            }

        }

        /**
         * Only the id is stored; its uri type is decided when its query starts in onQueryComplete.
         */
        protected void push(Long workId) {
            if (workAlbumIdQueue != null) {
                if (!workAlbumIdQueue.contains(workId)) {
                    workAlbumIdQueue.add(workId);
                }
            }
        }

        protected void Stop() {
            isAlive = false;
        }

        protected void Resume() {
            isAlive = true;
        }

        /**
         * User playlist and genre queries carry no limit parameter, so their cursor can hold many
         * rows, of which onQueryComplete keeps at most five.
         */
        private Uri getUri(int uriType, long id) {
            Uri uri = null;
            switch (uriType) {
                case URI_TYPE_ARTIST:
                    uri = MusicStore.Audio.Artists.Albums.getContentUri(id);
                    uri = uri.buildUpon().appendQueryParameter("limit", "1").build();
                    break;
                case URI_TYPE_FOLDER:
                    uri = MusicStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    uri = uri.buildUpon().appendQueryParameter("limit", "1").build();
                    break;
                case URI_TYPE_USER_PLAYLIST:
                    uri = MusicStore.Audio.Playlists.Members.getContentUri("external", id);
                    break;
                case URI_TYPE_GENRE:
                    uri = MusicStore.Audio.Genres.Members.getContentUri(id);
                    break;
                case URI_TYPE_RECENTLY_ADDED:
                case URI_TYPE_RECENTLY_PLAYED:
                case URI_TYPE_MOST_PLAYED:
                case URI_TYPE_FAVORITES:
                case URI_TYPE_PODCASTS:
                    uri = MusicStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    uri = uri.buildUpon().appendQueryParameter("limit", "1").build();
                    break;
            }
            return uri;
        }

        /**
         * The first column of each projection is the one onQueryComplete reads as the album id.
         */
        private String[] getProjection(int uriType, Context context) {
            String[] projection = null;
            switch (uriType) {
                case URI_TYPE_ARTIST:
                    projection = new String[] {

                    "_id"
                    };
                    break;
                case URI_TYPE_FOLDER:
                case URI_TYPE_RECENTLY_ADDED:
                case URI_TYPE_RECENTLY_PLAYED:
                case URI_TYPE_MOST_PLAYED:
                case URI_TYPE_FAVORITES:
                case URI_TYPE_PODCASTS:
                    projection = new String[] {
                            "album_id",
                    };
                    break;
                case URI_TYPE_USER_PLAYLIST:
                case URI_TYPE_GENRE:
                    projection = new String[] {
                            "album_id",
                            "_id",
                    };
                    break;
            }
            return projection;
        }

        /**
         * Only the folder query puts the id in the selection. Artist, genre and user playlist
         * queries carry the id in the uri. The built-in lists share the media table and are told
         * apart only by these filters.
         */
        private String getSelection(int uriType, long id) {
            String selection = null;
            switch (uriType) {
                case URI_TYPE_ARTIST:
                    break;
                case URI_TYPE_FOLDER:
                    selection = "folder_id" + "=" + id + "";
                    break;
                case URI_TYPE_USER_PLAYLIST:
                case URI_TYPE_RECENTLY_ADDED:
                    selection = "title" + " != ''" + " AND "
                            + "is_music" + "=1";
                    break;
                case URI_TYPE_RECENTLY_PLAYED:
                    selection = "title" + " != ''" + " AND "
                            + "date_played" + ">0" + " AND "
                            + "is_music" + "=1";
                    break;
                case URI_TYPE_MOST_PLAYED:
                    selection = "title" + " != ''" + " AND "
                            + "count_played" + ">0" + " AND "
                            + "is_music" + "=1";
                    break;
                case URI_TYPE_FAVORITES:
                    selection = "title" + " != ''" + " AND "
                            + "is_favorite" + "=1" + " AND "
                            + "is_music" + "=1";
                    break;
                case URI_TYPE_PODCASTS:
                    selection = "title" + " != ''" + " AND "
                            + "is_podcast" + "=1";
                    break;
                case URI_TYPE_GENRE:
                    break;
            }
            return selection;
        }

        /**
         * The order decides which album's art stands for the row, because the first row's album id
         * is used; podcasts get no order and so use the provider's default.
         */
        private String getOrderBy(int uriType) {
            String orderBy = null;
            switch (uriType) {
                case URI_TYPE_ARTIST:
                    orderBy = "album_key";
                    break;
                case URI_TYPE_FOLDER:
                    orderBy = "_display_name";
                    break;
                case URI_TYPE_USER_PLAYLIST:
                    orderBy = "play_order";
                    break;
                case URI_TYPE_GENRE:
                    orderBy = "title_key";
                    break;
                case URI_TYPE_RECENTLY_ADDED:
                    orderBy = "date_added" + " DESC";
                    break;
                case URI_TYPE_RECENTLY_PLAYED:
                    orderBy = "date_played" + " DESC";
                    break;
                case URI_TYPE_MOST_PLAYED:
                    orderBy = "count_played" + " DESC";
                    break;
                case URI_TYPE_FAVORITES:
                    orderBy = "title_key";
                    break;
            }
            return orderBy;
        }
    }
}
