/*
 * Checks the commands that MediaPlaybackService takes from outside the app's screens. A start
 * intent with SERVICECMD and a CMDNAME extra, a broadcast limited to the app's package, or a call
 * to the focus listener that the shadow AudioManager recorded each feeds the service. The main
 * looper then runs so the service handles the command before any assertion reads the state back
 * through MusicServiceHelper and awaitPlaying from PlaybackTestBase.
 */
package com.lge.music.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lge.music.R;
import com.lge.music.util.MusicServiceHelper;

import org.junit.Test;
import org.robolectric.Shadows;

/**
 * The service's commands from outside the app's screens: start intents and broadcasts (other apps, the
 * notification's buttons), the system's audio focus and becoming-noisy events, and the ongoing notification.
 */
public class ServiceCommandTest extends PlaybackTestBase {

    private void command(String command) {
        // The command name travels in the CMDNAME extra of a start intent whose action is
        // SERVICECMD; pass(0) then runs the queued start.
        app.startService(new Intent(app, MediaPlaybackService.class).setAction(MediaPlaybackService.SERVICECMD)
                .putExtra(MediaPlaybackService.CMDNAME, command));
        pass(0);
    }

    private void broadcast(Intent intent) {
        // setPackage limits delivery to receivers in the app's own package.
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        pass(0);
    }

    private void focus(int change) {
        // Calls the listener the service passed with its last focus request, as the system would
        // on a focus change. One second then passes so that delayed handling, such as a resume
        // after a gain, can run.
        Shadows.shadowOf(app.getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener
                .onAudioFocusChange(change);
        pass(1000);
    }

    @Test
    public void nextCommandSkipsToTheNextSong() throws Exception {
        play(3);
        command(MediaPlaybackService.CMDNEXT);
        awaitPlaying(songs.get(4));
    }

    @Test
    public void previousCommandGoesBackEarlyAndRestartsTheSongLater() throws Exception {
        play(3);
        // Just after song 3 starts, previous goes back to song 2. Five seconds into song 2,
        // previous instead restarts it from under one second.
        command(MediaPlaybackService.CMDPREVIOUS);
        awaitPlaying(songs.get(2));
        pass(5000);
        command(MediaPlaybackService.CMDPREVIOUS);
        pass(0);
        assertEquals(songs.get(2).getAudioId(), MusicServiceHelper.getCurrentAudioId());
        assertTrue(position() < 1000);
    }

    @Test
    public void togglePauseAndPauseCommands() throws Exception {
        play(0);
        // The same toggle pauses a playing song and resumes a paused one.
        command(MediaPlaybackService.CMDTOGGLEPAUSE);
        assertFalse(MusicServiceHelper.isPlaying());
        command(MediaPlaybackService.CMDTOGGLEPAUSE);
        awaitPlaying(songs.get(0));
        command(MediaPlaybackService.CMDPAUSE);
        assertFalse(MusicServiceHelper.isPlaying());
    }

    @Test
    public void stopCommandStopsAndKeepsTheQueue() throws Exception {
        play(5);
        // Stopping keeps the whole queue and the current song.
        command(MediaPlaybackService.CMDSTOP);
        assertFalse(MusicServiceHelper.isPlaying());
        assertEquals(songs.size(), MusicServiceHelper.getTrackListSize());
        assertEquals(songs.get(5).getAudioId(), MusicServiceHelper.getCurrentAudioId());
    }

    @Test
    public void broadcastCommandsDriveThePlayer() throws Exception {
        play(0);
        // Each action arrives as its own broadcast. SERVICECMD sent as a broadcast carries the
        // same CMDNAME extra as the start intent.
        broadcast(new Intent(MediaPlaybackService.NEXT_ACTION));
        awaitPlaying(songs.get(1));
        broadcast(new Intent(MediaPlaybackService.TOGGLEPAUSE_ACTION));
        assertFalse(MusicServiceHelper.isPlaying());
        broadcast(new Intent(MediaPlaybackService.SERVICECMD).putExtra(MediaPlaybackService.CMDNAME,
                MediaPlaybackService.CMDPLAY));
        awaitPlaying(songs.get(1));
        broadcast(new Intent(MediaPlaybackService.PREVIOUS_ACTION));
        awaitPlaying(songs.get(0));
        broadcast(new Intent(MediaPlaybackService.PAUSE_ACTION));
        assertFalse(MusicServiceHelper.isPlaying());
        broadcast(new Intent(MediaPlaybackService.TOGGLEPAUSE_ACTION));
        awaitPlaying(songs.get(0));
        broadcast(new Intent(MediaPlaybackService.SERVICECMD).putExtra(MediaPlaybackService.CMDNAME,
                MediaPlaybackService.CMDSTOP));
        assertFalse(MusicServiceHelper.isPlaying());
    }

    @Test
    public void becomingNoisyPauses() throws Exception {
        play(0);
        // The position is read right after the noisy broadcast, and it must not move over two more
        // seconds.
        broadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        long paused = position();
        pass(2000);
        assertFalse(MusicServiceHelper.isPlaying());
        assertEquals(paused, position());
    }

    @Test
    public void audioFocusLossPauses() throws Exception {
        play(0);
        focus(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(MusicServiceHelper.isPlaying());
        // After a permanent loss, regaining focus does not resume playback.
        focus(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(MusicServiceHelper.isPlaying());
    }

    @Test
    public void transientAudioFocusLossPausesUntilTheFocusComesBack() throws Exception {
        play(0);
        focus(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(MusicServiceHelper.isPlaying());
        // After a transient loss, regaining focus resumes the same song.
        focus(AudioManager.AUDIOFOCUS_GAIN);
        awaitPlaying(songs.get(0));
    }

    @Test
    public void permanentAudioFocusLossAfterATransientOneCancelsTheResume() throws Exception {
        play(0);
        focus(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        // A permanent loss after the transient one means the later gain must not resume.
        focus(AudioManager.AUDIOFOCUS_LOSS);
        focus(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(MusicServiceHelper.isPlaying());
    }

    @Test
    public void notificationShowsTheSongAndItsButtonsWork() throws Exception {
        play(2);
        // The foreground notification may be posted after playback starts, so the test waits for
        // it.
        await(() -> Shadows.shadowOf(service()).getLastForegroundNotification() != null);
        Notification notification = Shadows.shadowOf(service()).getLastForegroundNotification();
        // Inflates the notification's RemoteViews into a view so that its texts can be read and
        // its buttons clicked.
        View view = notification.contentView.apply(app, new FrameLayout(app));
        assertEquals(songs.get(2).getTitle(), ((TextView) view.findViewById(R.id.title)).getText().toString());
        assertEquals(songs.get(2).getArtist(), ((TextView) view.findViewById(R.id.artist)).getText().toString());
        view.findViewById(R.id.next_button).performClick();
        awaitPlaying(songs.get(3));
        view.findViewById(R.id.previous_button).performClick();
        awaitPlaying(songs.get(2));
        view.findViewById(R.id.play_pause_button).performClick();
        pass(0);
        assertFalse(MusicServiceHelper.isPlaying());
        view.findViewById(R.id.play_pause_button).performClick();
        awaitPlaying(songs.get(2));
        // Close pauses playback and takes the service out of the foreground.
        view.findViewById(R.id.close_button_layout).performClick();
        pass(0);
        assertFalse(MusicServiceHelper.isPlaying());
        assertTrue(Shadows.shadowOf(service()).isForegroundStopped());
    }
}
