/*
 * Keeps the app's own audio table at MusicStore.Audio.Media in step with the platform MediaStore
 * audio table by joining both on _id, then deleting, inserting or rewriting rows that differ.
 * Syncs are started in three ways: by a JobScheduler job fired on changes under the external audio
 * URI, by commands that onStartCommand posts to a dedicated handler thread, and, while the service
 * is started, by a content observer and a media mount receiver. CMD_START_SYNC_SERVICE cancels the
 * job and installs the observer and receiver, and CMD_STOP_SYNC_SERVICE schedules the job again
 * and stops the service. Full and per-id syncs both end in syncDatabaseBetween and are
 * synchronized on the service, because they can run on the main thread, the handler thread and an
 * RxJava thread.
 */
package com.lge.music.provider;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.CursorJoiner;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;

import com.google.common.hash.Hashing;
import com.lge.music.util.ELog;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * Acts both as the JobService for the content-trigger job and as a started service driven by
 * onStartCommand. The handler thread is created in onCreate and released in onDestroy, and the
 * observer and receiver are removed there too.
 */
public class MusicDatabaseSyncJobService extends JobService {

    /**
     * JobScheduler keys the job on this id, so scheduling again replaces the pending job, and
     * cancelJob removes it by the same id.
     */
    private static final int JOB_ID_FOR_DB_SYNC = 2;

    /**
     * Intent extra keys. COMMAND selects one of the CMD_ values, and AUDIO_ID carries the
     * MediaStore _id for CMD_SINGLE_FILE_SYNC.
     */
    public static final String COMMAND = "cmd";
    public static final String AUDIO_ID = "audio_id";

    /**
     * CMD_FULL_SYNC and CMD_SINGLE_FILE_SYNC also serve as Message.what codes on mSyncCmdHandler,
     * so their values must stay distinct.
     */
    public static final int CMD_FULL_SYNC = 0;
    public static final int CMD_SINGLE_FILE_SYNC = 1;
    public static final int CMD_START_SYNC_SERVICE = 2;
    public static final int CMD_STOP_SYNC_SERVICE = 3;

    /**
     * Every sender removes the pending full-sync message before queueing a new one, so a burst of
     * triggers pushes the run out to 2000 ms after the last trigger.
     */
    private final int DELAY_TIME_FOR_FULL_SYNC = 2000;
    private final int DELAY_TIME_FOR_MOUNT_RECEIVER = 500;
    /**
     * Length in ms of the window over which observed item ids are gathered into one per-id sync.
     */
    private final int OBSERVER_BUFFER_TIME_SPAN = 5000;

    /**
     * Holds the subscription of the observer pipeline built in registerMediaStoreObserver.
     */
    private CompositeDisposable mDisposableContainer = new CompositeDisposable();
    private ContentObserver mMediaStoreObserver;
    private BroadcastReceiver mMediaMountReceiver;
    /**
     * Looper thread and handler that run queued sync commands one after another. They are created
     * in onCreate, before onStartCommand can post to them.
     */
    HandlerThread mSyncThread;
    Handler mSyncCmdHandler;

    /**
     * Job that fires on any change under the external audio collection and runs this service's
     * onStartJob.
     */
    static final JobInfo JOB_INFO;

    static {
        final Uri snapshotUri = Audio.Media.EXTERNAL_CONTENT_URI;
        final JobInfo.Builder builder =
            new JobInfo.Builder(
                    JOB_ID_FOR_DB_SYNC,
                    new ComponentName("com.lge.music", MusicDatabaseSyncJobService.class.getName()));
        // FLAG_NOTIFY_FOR_DESCENDANTS makes item URIs such as .../media/42 fire the job as well,
        // which lets onStartJob read per-item ids.
        builder.addTriggerContentUri(new JobInfo.TriggerContentUri(snapshotUri,
                JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS));
        JOB_INFO = builder.build();
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        ELog.d("Music_DB", "onStartJob()");

        if (params != null) {
            final Uri[] uris = params.getTriggeredContentUris();

            // getTriggeredContentUris returns null when the system did not keep the changed URIs,
            // so that case falls back to comparing the whole table.
            if (uris == null) {
                startFullSync();
            } else {
                for (Uri uri : uris) {
                    ELog.d("Music_DB", "getTriggeredContentUris() = " + uri);
                }

                // Keeps positive numeric last segments, deduplicated. For example, .../media/42,
                // .../media/42 and .../media give 42, 42 and -1, and the result is {42}.
                final long[] ids = Arrays.stream(uris)
                        .map(uri -> uri.getLastPathSegment())
                        .map(s -> {
                            try {
                                return Long.parseLong(s);
                            } catch (NumberFormatException nfe) {
                                return -1L;
                            }
                        })
                        .filter(l -> l > 0)
                        .distinct()
                        .mapToLong(l -> l).toArray();
                // When no URI named a positive item id, the whole table is compared instead.
                if (ids.length > 0) {
                    startSyncFor(ids);
                } else {
                    startFullSync();
                }
            }
        }

        // A content-trigger job fires only once, so it is armed again for the next change. The
        // sync above already ran on this thread, so the job is finished at once and false reports
        // that no work is still pending.
        scheduleJob(this);
        jobFinished(params, false);
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        ELog.d("Music_DB", "onStopJob()");
        // No work continues after onStartJob returns, so there is nothing to stop or retry.
        return false;
    }

    @Override
    public void onCreate() {
        ELog.d("Music_DB", "onCreate()");
        super.onCreate();
        // onStartCommand posts to mSyncCmdHandler, so the thread must exist before any command
        // arrives.
        initSyncCmdThread();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ELog.d("Music_DB", "onStartCommand()");

        if (intent != null) {
            final int cmd = intent.getIntExtra(COMMAND, -1);
            ELog.d("Music_DB", "cmd = " + cmd);

            switch (cmd) {
                case CMD_FULL_SYNC:
                case CMD_SINGLE_FILE_SYNC:
                    // Removing pending messages with the same code collapses repeated commands
                    // into the newest one, which for CMD_SINGLE_FILE_SYNC also drops a queued
                    // request for a different id. The intent travels as msg.obj so the handler can
                    // read AUDIO_ID.
                    mSyncCmdHandler.removeMessages(cmd);
                    mSyncCmdHandler.obtainMessage(cmd, intent).sendToTarget();
                    break;
                case CMD_START_SYNC_SERVICE:
                    // While the service watches changes itself, the job is cancelled so the same
                    // change is not synced twice.
                    cancelJob();
                    registerMediaStoreObserver();
                    registerBroadcastReceiver();

                    SharedPreferences prefs = getSharedPreferences("Music", MODE_PRIVATE);
                    // The flag defaults to true, so the very first start runs a full sync at once
                    // and stores false. Later starts queue the full sync after
                    // DELAY_TIME_FOR_FULL_SYNC.
                    boolean isFirstStart = prefs.getBoolean("isFirstStart", true);

                    ELog.d("Music_DB", "isFirstStart = " + isFirstStart);

                    if (isFirstStart) {
                        mSyncCmdHandler.removeMessages(CMD_FULL_SYNC);
                        mSyncCmdHandler.sendEmptyMessage(CMD_FULL_SYNC);
                        prefs.edit().putBoolean("isFirstStart", false).apply();
                    } else {
                        mSyncCmdHandler.removeMessages(CMD_FULL_SYNC);
                        mSyncCmdHandler.sendEmptyMessageDelayed(CMD_FULL_SYNC, DELAY_TIME_FOR_FULL_SYNC);
                    }
                    break;
                case CMD_STOP_SYNC_SERVICE:
                    // Hands change tracking back to JobScheduler before the service stops.
                    scheduleJob(getApplicationContext());
                    stopSelf();
                    break;
            }
        }
        // If the process is killed, the system restarts the service and delivers the last intent
        // again.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        ELog.d("Music_DB", "onDestroy()");
        super.onDestroy();
        unRegisterMediaStoreObserver();
        unRegisterBroadcastReceiver();
        // The observer and receiver are removed first so nothing posts again. Queued commands are
        // then dropped before the looper quits.
        mSyncCmdHandler.removeCallbacksAndMessages(null);
        mSyncThread.quit();
    }

    private void initSyncCmdThread() {
        mSyncThread = new HandlerThread("sync_command_thread");
        mSyncThread.start();

        mSyncCmdHandler = new Handler(mSyncThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                ELog.d("Music_DB", "msg = " + msg);
                switch (msg.what) {
                    case CMD_FULL_SYNC:
                        startFullSync();
                        break;
                    case CMD_SINGLE_FILE_SYNC:
                        // Without an intent the id stays -1, so the query becomes "_id IN (-1)"
                        // and the join matches no rows.
                        long audioId = -1;
                        if (msg.obj != null) {
                            Intent intent = (Intent) msg.obj;
                            audioId = intent.getLongExtra(AUDIO_ID, -1);
                        }

                        startSyncFor(new long[] {audioId});
                        break;
                }
            }
        };
    }

    /**
     * Static so that any Context can arm the job. A pending job with the same id is replaced, not
     * duplicated.
     */
    public static void scheduleJob(Context context) {
        ELog.d("Music_DB", "scheduleJob()");
        final JobScheduler tm = context.getSystemService(JobScheduler.class);
        if (tm != null) {
            ELog.d("Music_DB", "schedule JOB");
            tm.schedule(JOB_INFO);
        }
    }

    public  void cancelJob() {
        ELog.d("Music_DB", "cancelJob()");
        final JobScheduler tm = getSystemService(JobScheduler.class);
        if (tm != null) {
            ELog.d("Music_DB", "cancel JOB");
            tm.cancel(JOB_ID_FOR_DB_SYNC);
        }
    }

    private void registerMediaStoreObserver() {
        ELog.d("Music_DB", "");

        // Stops a repeated CMD_START_SYNC_SERVICE from adding a second observer and pipeline.
        if (mMediaStoreObserver != null) {
            ELog.d("Music_DB", "already registered");
            return;
        }

        // Observable.create runs this lambda only on subscription, and the subscribe at the end of
        // the chain does that synchronously, so mMediaStoreObserver is set before
        // registerContentObserver uses it. new Handler() binds to the calling thread's looper, the
        // main thread here.
        Disposable d = Observable.<Long>create(emitter -> mMediaStoreObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                if (uri == null) {
                    return;
                }

                // Handles only URIs whose string begins with the external audio collection URI.
                if (uri.toString().startsWith(Audio.Media.EXTERNAL_CONTENT_URI.toString())) {
                    ELog.d("Music_DB", "isSelfChange = " + selfChange);
                    ELog.d("Music_DB", "uri = " + uri);
                    ELog.d("Music_DB", "uri.getQuery() = " + uri.getQuery());
                    ELog.d("Music_DB", "uri.getPathSegments() = " + uri.getPathSegments());

                    long id;
                    try {
                        // parseId reads the last path segment, so .../media/42 gives 42, while a
                        // non-numeric segment throws and becomes -1.
                        id = ContentUris.parseId(uri);
                    } catch (NumberFormatException e) {
                        id = -1;
                    }
                    ELog.d("Music_DB", "onChange(), id = " + id);
                    // Without a single item id, fall back to a delayed full sync
                    if (id <= 0) {
                        mSyncCmdHandler.removeMessages(CMD_FULL_SYNC);
                        mSyncCmdHandler.sendEmptyMessageDelayed(CMD_FULL_SYNC, DELAY_TIME_FOR_FULL_SYNC);
                    } else {
                        // Item ids go into the buffered stream instead of syncing right away, so
                        // many per-file changes become one query.
                        emitter.onNext(id);
                    }
                }
            }
        }).buffer(OBSERVER_BUFFER_TIME_SPAN, TimeUnit.MILLISECONDS)
                .filter(list -> list.size() > 0)
                .map(list -> list.stream().distinct().collect(Collectors.toList()))
                .observeOn(Schedulers.single())
                .subscribe(list -> startSyncFor(list.toArray(new Long[0])));

        mDisposableContainer.add(d);

        // notifyForDescendants is true, so changes to single items reach onChange with their item
        // URI.
        getContentResolver().registerContentObserver(
                Audio.Media.EXTERNAL_CONTENT_URI, true, mMediaStoreObserver);
    }

    private void unRegisterMediaStoreObserver() {
        ELog.d("Music_DB", "");

        if (mDisposableContainer != null) {
            // Disposing ends the buffered pipeline, so ids still waiting in the current window are
            // not synced.
            mDisposableContainer.dispose();
        }

        if (mMediaStoreObserver != null) {
            getContentResolver().unregisterContentObserver(mMediaStoreObserver);
            mMediaStoreObserver = null;
        }
    }

    private void registerBroadcastReceiver() {
        if (mMediaMountReceiver != null) {
            ELog.d("Music_DB", "already registered");
            return;
        }

        mMediaMountReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                // A mount or eject restarts a short 500 ms countdown to a full sync, so several
                // storage events in a row cause one sync.
                mSyncCmdHandler.removeMessages(CMD_FULL_SYNC);
                mSyncCmdHandler.sendEmptyMessageDelayed(CMD_FULL_SYNC, DELAY_TIME_FOR_MOUNT_RECEIVER);
            }
        };

        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        // Media mount and eject intents carry a file: data URI, and a filter without this scheme
        // would not match them.
        filter.addDataScheme("file");
        registerReceiver(mMediaMountReceiver, filter);
    }

    private void unRegisterBroadcastReceiver() {
        if (mMediaMountReceiver != null) {
            unregisterReceiver(mMediaMountReceiver);
            mMediaMountReceiver = null;
        }
    }

    /**
     * Queries every row of both tables with all columns, sorted by _id as text for the join. A
     * null cursor from either query ends the sync with no changes. Any exception is logged, and
     * the finally block still closes whichever cursors were opened.
     */
    private synchronized void startFullSync() {
        ELog.d("Music_DB", "========== START ==========");
        Cursor musicStoreCursor = null;
        Cursor mediaStoreCursor = null;

        try {
            mediaStoreCursor = query(Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, "CAST(" + MediaStore.MediaColumns._ID + " AS TEXT)");
            if (mediaStoreCursor == null) {
                ELog.w("Music_DB", "media cursor is null.");
                return;
            }

            ELog.d("Music_DB", "media cursor Count = " + mediaStoreCursor.getCount());
            musicStoreCursor = query(MusicStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, "CAST(_id AS TEXT)");
            if (musicStoreCursor == null) {
                ELog.w("Music_DB", "music cursor is null.");
                return;
            }

            ELog.d("Music_DB", "music cursor Count = " + musicStoreCursor.getCount());
            syncDatabaseBetween(mediaStoreCursor, musicStoreCursor, MusicStore.Audio.Media.EXTERNAL_CONTENT_URI);
        } catch (Exception e) {
            ELog.e(e.toString());
        } finally {
            if (mediaStoreCursor != null) {
                mediaStoreCursor.close();
            }

            if (musicStoreCursor != null) {
                musicStoreCursor.close();
            }
            ELog.d("Music_DB", "==========  END  ==========");
        }
    }

    private void startSyncFor(Long[] audioIds) {
        // Unboxes the batch from the observer pipeline, for example [7, 9] to {7, 9}, for the
        // primitive overload.
        startSyncFor(Arrays.stream(audioIds).mapToLong(id -> id).toArray());
    }

    /**
     * Compares only the given ids. An id present in one table only is inserted or deleted by the
     * join, and an id present in neither produces no change.
     */
    private synchronized void startSyncFor(final long[] audioIds) {
        ELog.d("Music_DB", "audioIds.length = " + audioIds.length);
        ELog.d("Music_DB", " thread :: " + Thread.currentThread());
        final StringBuilder whereBuilder = new StringBuilder();
        whereBuilder.append(MediaStore.MediaColumns._ID + " IN (");

        // For {3, 7, 12} this builds "_id IN (3,7,12)", adding a comma after every id except the
        // last.
        int i = 0;
        for(long id : audioIds) {
            whereBuilder.append(id);
            if(i < audioIds.length - 1) {
                // To avoid last comma
                whereBuilder.append(",");
            }
            i++;
        }
        whereBuilder.append(")");
        String where = whereBuilder.toString();

        ELog.d("Music_DB", "where = " + where);
        Cursor mediaStoreCursor = null;
        Cursor musicStoreCursor = null;

        try {
            // The same where clause and text sort are used for both tables, so the two cursors
            // cover the same ids in the same order.
            mediaStoreCursor = query(Audio.Media.EXTERNAL_CONTENT_URI, null, where, null, "CAST(" + MediaStore.MediaColumns._ID + " AS TEXT)");

            if (mediaStoreCursor == null) {
                ELog.w("Music_DB", "media cursor is null.");
                return;
            }

            ELog.d("Music_DB", "media cursor Count = " + mediaStoreCursor.getCount());
            musicStoreCursor = query(
                    MusicStore.Audio.Media.EXTERNAL_CONTENT_URI, null, where, null,
                    "CAST(_id AS TEXT)");

            if (musicStoreCursor == null) {
                ELog.w("Music_DB", "music cursor is null.");
                return;
            }

            ELog.d("Music_DB", "music cursor Count = " + musicStoreCursor.getCount());
            syncDatabaseBetween(mediaStoreCursor, musicStoreCursor, MusicStore.Audio.Media.EXTERNAL_CONTENT_URI);
        } catch (Exception e) {
            ELog.e(e.toString());
        } finally {
            if (mediaStoreCursor != null) {
                mediaStoreCursor.close();
            }

            if (musicStoreCursor != null) {
                musicStoreCursor.close();
            }
        }
    }

    /**
     * Walks both cursors in step and collects changes. Rows only in MediaStore are inserted, rows
     * only in MusicStore are deleted, and rows in both are rewritten when they differ. Deletes run
     * before inserts, and a SQLiteException here is only logged, so the caller sees no failure.
     */
    private void syncDatabaseBetween(Cursor mediaCursor, Cursor musicCursor, Uri musicStoreUri) {
        try {
            final String[] keyColumns = new String[] { "_id" };
            // CursorJoiner compares "_id" as text, so both callers order their queries by _id cast
            // to text, and a different sort order would make the join pair the wrong rows.
            final CursorJoiner joiner = new CursorJoiner(mediaCursor, keyColumns, musicCursor, keyColumns);

            List<ContentValues> insertList = new ArrayList<>();
            List<Long> deleteList = new ArrayList<>();
            long dateModified;
            long isFavorite;
            long generationModified;
            long tempDateModified = 0;
            long tempIsFavorite = 0;
            long tempGenerationModified = 0;

            // Each result leaves both cursors placed on the current key. LEFT means the _id exists
            // only in MediaStore, RIGHT means only in MusicStore, and BOTH means it exists in
            // both.
            for (CursorJoiner.Result joinerResult : joiner) {
                switch (joinerResult) {
                    case LEFT:
                        // A new row is built from MediaStore columns alone, since MusicStore has
                        // no row to merge.
                        ContentValues values = makeContentValuesOfAllColumns(mediaCursor, null);
                        if (values != null) {
                            insertList.add(values);
                        }
                        break;
                    case RIGHT:
                        try {
                            // The _id is read from musicCursor because only that cursor is
                            // positioned on a RIGHT row.
                            deleteList.add(musicCursor.getLong(musicCursor.getColumnIndexOrThrow("_id")));
                        } catch (IllegalArgumentException e) {
                            ELog.d("Music_DB", e.toString());
                        }
                        break;
                    case BOTH:
                        dateModified = mediaCursor.getLong(mediaCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_MODIFIED));
                        tempDateModified = musicCursor.getLong(musicCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_MODIFIED));
                        isFavorite = mediaCursor.getLong(mediaCursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.IS_FAVORITE));
                        tempIsFavorite = musicCursor.getLong(musicCursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.IS_FAVORITE));
                        generationModified = mediaCursor.getLong(mediaCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.GENERATION_MODIFIED));
                        tempGenerationModified = musicCursor.getLong(musicCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.GENERATION_MODIFIED));
                        // Rows are rewritten only when date_modified, is_favorite or
                        // generation_modified differ. Changes in other columns alone are not
                        // picked up.
                        if ((dateModified != tempDateModified) || (isFavorite != tempIsFavorite) || (generationModified != tempGenerationModified)) {
                            ELog.d("Music_DB", "data is invalid :: _id = " + musicCursor.getLong(musicCursor.getColumnIndexOrThrow("_id")));
                            ELog.d("Music_DB", "dateModified equal :: " + (dateModified == tempDateModified));
                            ELog.d("Music_DB", "isFavorite equal :: " + (isFavorite == tempIsFavorite));
                            ELog.d("Music_DB", "generationModified equal :: " + (generationModified == tempGenerationModified));
                            // Passing musicCursor keeps columns that exist only in MusicStore, and
                            // MediaStore values then overwrite those with the same name. The row
                            // goes into the insert list with its existing _id.
                            ContentValues vals = makeContentValuesOfAllColumns(mediaCursor, musicCursor);
                            if (vals != null) {
                                insertList.add(vals);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

            if (!deleteList.isEmpty()) {
                // For ids [5, 9] the loop builds "_id IN (5,9," and the trailing comma is then
                // removed before ")" is appended.
                StringBuilder where = new StringBuilder();
                where.append("_id IN (");
                for (Long id : deleteList) {
                    where.append(id);
                    where.append(",");
                }
                where.deleteCharAt(where.lastIndexOf(","));
                where.append(")");
                ELog.d("Music_DB", "where = " + where.toString());
                getContentResolver().delete(musicStoreUri, where.toString(), null);
            }

            if (!insertList.isEmpty()) {
                // All new and rewritten rows go in one bulkInsert call.
                getContentResolver().bulkInsert(musicStoreUri, insertList.toArray(new ContentValues[0]));
            }
        } catch (SQLiteException e) {
            ELog.d("Music_DB", e.toString());
        }
    }

    /**
     * Builds the full row for MusicStore and returns null only when mediaCursor is null or closed.
     * Besides the copied columns, it adds sort keys and folder columns, and it may clear IS_MUSIC.
     */
    private ContentValues makeContentValuesOfAllColumns(Cursor mediaCursor, Cursor originCursor) {
        if (mediaCursor == null) {
            ELog.d("Music_DB", "source cursor is null");
            return null;
        } else if (mediaCursor.isClosed()) {
            ELog.d("Music_DB", "source cursor is closed");
            return null;
        }

        ContentValues values = new ContentValues();
        String title = null;
        String album = null;
        String artist = null;
        String path = null;
        String relativePath = null;

        // Columns from the existing MusicStore row are copied first, so columns that MediaStore
        // lacks survive a rewrite.
        if ((originCursor != null) && !originCursor.isClosed()) {
            try {
                for (final String column : originCursor.getColumnNames()) {
                    final int i = originCursor.getColumnIndex(column);
                    final int dataType = originCursor.getType(i);

                    // Columns whose value is SQL NULL match no branch, so nothing is put for them.
                    if (dataType == Cursor.FIELD_TYPE_INTEGER) {
                        values.put(column, originCursor.getLong(i));
                    } else if (dataType == Cursor.FIELD_TYPE_STRING) {
                        values.put(column, originCursor.getString(i));
                    } else if (dataType == Cursor.FIELD_TYPE_FLOAT) {
                        values.put(column, originCursor.getFloat(i));
                    } else if (dataType == Cursor.FIELD_TYPE_BLOB) {
                        values.put(column, originCursor.getBlob(i));
                    }


                    // Remembers the source strings for the index keys. The later read wins, so a
                    // MediaStore value, even null, replaces the MusicStore one.
                    if (column.equalsIgnoreCase(MediaStore.MediaColumns.TITLE)) {
                        title = originCursor.getString(i);
                    } else if (column.equalsIgnoreCase(MediaStore.MediaColumns.ALBUM)) {
                        album = originCursor.getString(i);
                    } else if (column.equalsIgnoreCase(MediaStore.MediaColumns.ARTIST)) {
                        artist = originCursor.getString(i);
                    } else if (column.equalsIgnoreCase(MediaStore.MediaColumns.DATA)) {
                        path = originCursor.getString(i);
                    } else if (column.equalsIgnoreCase(MediaStore.MediaColumns.RELATIVE_PATH)) {
                        relativePath = originCursor.getString(i);
                    }
                }
            } catch (SQLiteException e) {
                ELog.w(e.toString());
            }
        }

        try {
            // Copied second, so MediaStore values overwrite MusicStore values of the same column
            // name.
            for (final String column : mediaCursor.getColumnNames()) {
                final int i = mediaCursor.getColumnIndex(column);
                final int dataType = mediaCursor.getType(i);

                if (dataType == Cursor.FIELD_TYPE_INTEGER) {
                    values.put(column, mediaCursor.getLong(i));
                } else if (dataType == Cursor.FIELD_TYPE_STRING) {
                    values.put(column, mediaCursor.getString(i));
                } else if (dataType == Cursor.FIELD_TYPE_FLOAT) {
                    values.put(column, mediaCursor.getFloat(i));
                } else if (dataType == Cursor.FIELD_TYPE_BLOB) {
                    values.put(column, mediaCursor.getBlob(i));
                }


                if (column.equalsIgnoreCase(MediaStore.MediaColumns.TITLE)) {
                    title = mediaCursor.getString(i);
                } else if (column.equalsIgnoreCase(MediaStore.MediaColumns.ALBUM)) {
                    album = mediaCursor.getString(i);
                } else if (column.equalsIgnoreCase(MediaStore.MediaColumns.ARTIST)) {
                    artist = mediaCursor.getString(i);
                } else if (column.equalsIgnoreCase(MediaStore.MediaColumns.DATA)) {
                    path = mediaCursor.getString(i);
                } else if (column.equalsIgnoreCase(MediaStore.MediaColumns.RELATIVE_PATH)) {
                    relativePath = mediaCursor.getString(i);
                }
            }

            if (title != null) {
                // Only title, album and artist that are not null get a sort key from
                // MusicStore.Audio.indexKeyFor.
                values.put("index_key", MusicStore.Audio.indexKeyFor(title));
            }

            if (album != null) {
                values.put("album_index", MusicStore.Audio.indexKeyFor(album));
            }

            if (artist != null) {
                values.put("artist_index", MusicStore.Audio.indexKeyFor(artist));
            }
            if (path != null) {
                // For "/storage/emulated/0/Music/a.mp3", folder is "Music", and folder_path and
                // folder_key are both "/storage/emulated/0/Music".
                String folder = computeParentDirectory(path);
                String folderPath = path.substring(0, path.lastIndexOf("/"));
                String folderInd = MusicStore.Audio.indexKeyFor(folder);
                values.put("folder", folder);
                values.put("folder_path", folderPath);
                values.put("folder_key", folderPath);
                values.put("folder_index", folderInd);
                // The 64-bit FarmHash fingerprint of the folder path is masked to its low 31 bits,
                // which gives a non-negative id that is the same for every file in one folder.
                values.put("folder_id", Long.valueOf(Hashing.farmHashFingerprint64()
                        .hashString(folderPath, StandardCharsets.UTF_8).asLong() & 0x7FFFFFFFL));
            }

            // Not supported unavailable files - Voice Recorder
            if (checkUnAvailableFolder(relativePath)) {
                // Files under the listed recorder folders are marked as not music rather than
                // skipped, so they still get a row.
                values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, Integer.valueOf(0));
            }
        } catch (SQLiteException e) {
            ELog.w(e.toString());
        }

        return values;
    }

    /**
     * Returns true when relativePath starts with one of mUnAvailableFolders, ignoring case. For
     * example, "VoiceRecorder/My_Sounds/x/" matches. A null path never matches.
     */
    private boolean checkUnAvailableFolder(String relativePath) {
        if (relativePath != null) {
            for (String folder : mUnAvailableFolders) {
                if (relativePath.toLowerCase().startsWith(folder.toLowerCase())) {
                    ELog.d("this path is unavailable : " + relativePath);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Relative-path prefixes whose files get IS_MUSIC set to 0 in makeContentValuesOfAllColumns.
     */
    private String[] mUnAvailableFolders = {
            "HDAudioRecorder/my_sounds",
            "AudioRecorder/my_sounds",
            "VoiceRecorder/my_sounds",
            "Music/TPhoneCallRecords"
    };

    private String computeParentDirectory(String path) {
        String folder = null;
        try {
            String[] pathTemp = path.split("/");
            // Takes the second-to-last segment, which is the folder that holds the file. A path
            // with no "/" splits into one segment, the index becomes -1, and the method returns
            // null after logging.
            folder = pathTemp[pathTemp.length - 1 - 1];
        } catch (Exception e) {
            ELog.e("computeParentDirectory()" + e);
        }
        return folder;
    }

    /**
     * Wraps ContentResolver.query and returns null when there is no resolver or the query throws.
     * Callers treat null as a reason to stop without changes.
     */
    private Cursor query(Uri uri,
                         String[] projection,
                         String selection,
                         String[] selectionArgs,
                         String sortOrder) {
        try {
            final ContentResolver resolver = getContentResolver();
            if (resolver == null) {
                return null;
            }
            return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
        } catch (SQLiteException e) {
            ELog.d("Music_DB", e.toString());
            return null;
        } catch (Exception e) {
            ELog.d("Music_DB", e.toString());
            return null;
        }
    }
}
