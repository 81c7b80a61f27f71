package com.lge.music.playback;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.media.session.ISessionCallback;
import android.media.session.MediaSession;
import android.os.Looper;
import android.os.Process;

import com.lge.music.host.Host;
import com.lge.music.playback.model.TrackInfo;
import com.lge.music.provider.MusicDatabaseSyncJobService;
import com.lge.music.util.CursorUtils;
import com.lge.music.util.MusicServiceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Shared setup of the playback tests: the host's media store, the playback service started and bound through
 * MusicServiceHelper as the app binds it, the library synced as the browser screen starts it, and the service's
 * playback callbacks as the player screens hear them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PlaybackTestBase {

    static final String SERVICE = MediaPlaybackService.class.getName();

    Application app;
    List<TrackInfo> songs;
    final List<Integer> changes = new ArrayList<>();

    @Before
    public void startService() throws Exception {
        app = Host.prepare();
        Host.service(SERVICE);
        bind();
        // Once bound, the library screen starts the sync of the app's own song table (MusicBrowserActivity).
        app.startService(new Intent(app, MusicDatabaseSyncJobService.class).putExtra("cmd", 2));
        Host.settle();
        songs = CursorUtils.getAllTrackList(app);
    }

    /** Stops the services so that no work of theirs reaches into the next test's device. */
    @After
    public void stopServices() throws Exception {
        Thread worker = ReflectionHelpers.getField(service(), "mPlayerAsyncWorker");
        Host.stop(MusicDatabaseSyncJobService.class.getName());
        Host.stop(SERVICE);
        worker.join(1000);
    }

    void bind() throws Exception {
        MusicServiceHelper.bindToService(app, null);
        pass(0);
        MusicServiceHelper.registerServiceCallback(new MediaPlaybackServiceCallbackStub(),
                new MediaPlaybackServiceCallbackStub.OnPlaybackServiceListener() {
                    public void onPlaybackChanged(int status) {
                        changes.add(status);
                    }

                    public void onQueueChanged() {
                    }

                    public void onError(int error) {
                    }
                });
    }

    MediaPlaybackService service() {
        return (MediaPlaybackService) Host.service(SERVICE);
    }

    /** Plays the Songs tab's list from the song at index, as a tap on that row does. */
    void play(int index) throws Exception {
        play(songs, index);
    }

    void play(List<TrackInfo> list, int index) throws Exception {
        changes.clear();
        MusicServiceHelper.playTrack(app, list, index, 900);
        awaitPlaying(list.get(index));
    }

    /** Waits until the service reports that playback started, with this song. */
    void awaitPlaying(TrackInfo song) throws Exception {
        await(() -> changes.contains(MediaPlaybackService.CHANGED_FROM_PLAY) && MusicServiceHelper.isPlaying()
                && MusicServiceHelper.getCurrentAudioId() == song.getAudioId());
        changes.clear();
    }

    /** Lets the app run as time passes on the device until the condition holds. */
    static void await(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            pass(50);
            Thread.sleep(10);
        }
    }

    /** Lets ms of device time pass. */
    static void pass(long ms) {
        Host.runStartedServices();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        Host.runStartedServices();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    static long position() {
        return MusicServiceHelper.getPlaybackPosition();
    }

    MediaSession mediaSession() {
        Object manager = ReflectionHelpers.getField(service(), "mMediaSessionManager");
        return ReflectionHelpers.getField(manager, "mMediaSession");
    }

    /** The binder by which the system hands the service's media session the calls of controllers. */
    ISessionCallback session() {
        return ReflectionHelpers.getField(mediaSession(), "mCbStub");
    }

    static final String PKG = "com.android.systemui";
    static final int PID = Process.myPid();
    static final int UID = Process.myUid();
}
