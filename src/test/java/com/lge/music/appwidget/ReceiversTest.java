/*
 * Sends broadcasts to the app's manifest receivers and checks what follows. Boot schedules a job
 * watching the media store. A resync after a song is removed keeps other songs' play counts. A
 * copy broadcast duplicates the music database, and a clear broadcast empties the album-art
 * loader's id cache. Some of this work finishes off the main thread, so two tests poll with a 10 s
 * deadline after Host.settle.
 */
package com.lge.music.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.LongSparseArray;

import com.lge.music.data.albumart.loader.AlbumartLoader;
import com.lge.music.data.albumart.loader.AlbumartWorker;
import com.lge.music.host.Host;
import com.lge.music.provider.MusicDatabaseSyncJobService;
import com.lge.music.provider.MusicStore;
import com.lge.music.util.CursorUtils;
import com.lge.music.util.PlaylistUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** The boot and media-store receivers of the manifest, run from their broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    @Test
    public void bootSchedulesTheMediaStoreSyncJob() throws Exception {
        Application app = Host.prepare();
        // setPackage makes the boot broadcast explicit to this app.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        Host.settle();
        // get(0) throws when no job is pending, so an unscheduled job fails the test.
        JobInfo job = app.getSystemService(JobScheduler.class).getAllPendingJobs().get(0);
        assertEquals("com.lge.music.provider.MusicDatabaseSyncJobService", job.getService().getClassName());
        // The job is triggered by changes under the media store's external audio uri.
        assertEquals(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, job.getTriggerContentUris()[0].getUri());
    }

    @Test
    public void syncAfterASongLeftTheMediaStoreKeepsThePlayCountOfTheNext() throws Exception {
        Application app = Host.prepare();
        // The launcher starts the sync service (MusicBrowserActivity), which syncs the library at once.
        Intent start = new Intent(app, MusicDatabaseSyncJobService.class).putExtra("cmd", 2);
        app.startService(start);
        Host.settle();
        // Gives song 10 a play count, which the final assertion expects to read 1.
        PlaylistUtils.updateMostPlayed(app, 10, true);
        // The app is closed while song 9 leaves the media store; as text, the id 10 sorts before it.
        Host.stop(MusicDatabaseSyncJobService.class.getName());
        app.getContentResolver().delete(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 9),
                null, null);
        // The next start syncs the whole library 2 s later.
        app.startService(start);
        Host.settle();
        // Advances the main looper 2 s so the delayed full sync is posted and run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        long end = System.currentTimeMillis() + 10000;
        // The sync runs off the main thread, so the test polls until song 9 is gone or 10 s have
        // passed.
        while (playCount(app, 9) != null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertNull(playCount(app, 9));
        // Song 10's row and play count must survive the sync that removed song 9.
        assertEquals(Integer.valueOf(1), playCount(app, 10));
    }

    /** The song's play count in the app's library, or null when the song is not there. */
    private static Integer playCount(Application app, long id) {
        // Reads the app's own store, not the media store. The id is a long, concatenated straight
        // into the selection.
        try (Cursor c = app.getContentResolver().query(MusicStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {"count_played"}, "_id=" + id, null, null)) {
            // null when no row matches. Otherwise the first column's value is boxed.
            return c.moveToFirst() ? c.getInt(0) : null;
        }
    }

    @Test
    public void dbCopyBroadcastCopiesTheMusicDatabase() throws Exception {
        HomeScreen.device();
        Application app = RuntimeEnvironment.getApplication();
        // A new temp directory per run, so an old copy can't satisfy the check.
        File dest = Files.createTempDirectory("dbcopy").toFile();
        app.sendBroadcast(new Intent("com.lge.hiddenmenu.wcdma_only.log_service.dbcopy")
                .setPackage(app.getPackageName()).putExtra("dir_path", dest.getPath()));
        Host.settle();
        File copied = new File(dest, "MusicDB/lgmusic.db");
        long end = System.currentTimeMillis() + 10000;
        // The copy is written asynchronously, so the test polls until its size equals the source
        // database's, or 10 s pass.
        while (copied.length() != app.getDatabasePath("lgmusic.db").length() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        // Checked because a missing file also has length 0, which could match an empty source.
        assertTrue(copied.length() > 0);
        assertEquals(app.getDatabasePath("lgmusic.db").length(), copied.length());
    }

    @Test
    public void clearBroadcastMakesTheAlbumArtLoaderForgetItsAlbumIds() throws Exception {
        HomeScreen.device();
        Application app = RuntimeEnvironment.getApplication();
        AlbumartLoader loader = new AlbumartLoader(app);
        // The loader only hears the clear broadcast once this receiver is registered.
        loader.registerClearCachedDataReceiver();
        long audioId = CursorUtils.getAllTrackList(app).get(0).getAudioId();
        AlbumartWorker.QueryArgs query = loader.makeQueryArgs(audioId, AlbumartLoader.URI_TYPE.AUDIO);
        // Calls the private query step by reflection, which records one album id for the first
        // track.
        ReflectionHelpers.callInstanceMethod(loader, "processAlbumartQuery", ClassParameter.from(Object.class, query));
        // The test keeps this reference, so the final check passes only if the receiver empties
        // this same array in place.
        LongSparseArray<Long> albumIds = ReflectionHelpers.getField(loader, "mAlbumIds");
        assertEquals(1, albumIds.size());

        app.sendBroadcast(new Intent(AlbumartLoader.CLEAR_ALBUMART_LOADER_CACHED_DATA));
        Host.settle();
        assertEquals(0, albumIds.size());
    }
}
