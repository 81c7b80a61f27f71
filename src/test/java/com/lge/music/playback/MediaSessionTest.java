/*
 * Drives the playback service's media session the way outside controllers do and checks what it
 * publishes. Transport calls and hook-key intents go through session(). The published play state
 * is read from the session's private field, and the metadata from the ShadowPublishedMediaSession
 * that the config installs. Playback setup and the waiting helpers come from PlaybackTestBase.
 */
package com.lge.music.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.PlaybackState;
import android.view.KeyEvent;

import com.lge.music.util.MusicServiceHelper;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/** The service's media session as lock screen, Bluetooth and car controllers see and drive it. */
@Config(shadows = ShadowPublishedMediaSession.class)
public class MediaSessionTest extends PlaybackTestBase {

    private int state() {
        // Reads the state last set on the session by reflection, since the test talks to the
        // session directly.
        return ((PlaybackState) ReflectionHelpers.getField(mediaSession(), "mPlaybackState")).getState();
    }

    private MediaMetadata metadata() {
        return ((ShadowPublishedMediaSession) Shadow.extract(mediaSession())).mMetadata;
    }

    /** Clicks the headset's hook key that many times in a row, as the system hands keys to the active session. */
    private void hook(int clicks) throws Exception {
        // Sends 2 * clicks events alternating down and up, passing 50 ms after each. The final
        // 1000 ms lets the gesture end and take effect; the loop index serves as each call's
        // sequence number.
        for (int i = 0; i < clicks * 2; i++) {
            int action = i % 2 == 0 ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP;
            KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_HEADSETHOOK);
            session().onMediaButton(PKG, PID, UID, new Intent(Intent.ACTION_MEDIA_BUTTON)
                    .putExtra(Intent.EXTRA_KEY_EVENT, key), i, null);
            pass(50);
        }
        pass(1000);
    }

    @Test
    public void publishesTheSongAndThePlayState() throws Exception {
        play(2);
        await(() -> metadata() != null);
        MediaMetadata metadata = metadata();
        assertEquals(songs.get(2).getTitle(), metadata.getString(MediaMetadata.METADATA_KEY_TITLE));
        assertEquals(songs.get(2).getArtist(), metadata.getString(MediaMetadata.METADATA_KEY_ARTIST));
        assertEquals(songs.get(2).getDuration(), metadata.getLong(MediaMetadata.METADATA_KEY_DURATION));
        // The track number is one-based, so the song at index 2 reports 3.
        assertEquals(3, metadata.getLong(MediaMetadata.METADATA_KEY_TRACK_NUMBER));
        assertEquals(songs.size(), metadata.getLong(MediaMetadata.METADATA_KEY_NUM_TRACKS));
        assertEquals(PlaybackState.STATE_PLAYING, state());
        MusicServiceHelper.pause();
        pass(1000);
        assertEquals(PlaybackState.STATE_PAUSED, state());
    }

    @Test
    public void takesTheControllersTransportCalls() throws Exception {
        play(2);
        session().onPause(PKG, PID, UID);
        pass(1000);
        assertFalse(MusicServiceHelper.isPlaying());
        session().onPlay(PKG, PID, UID);
        awaitPlaying(songs.get(2));
        session().onNext(PKG, PID, UID);
        awaitPlaying(songs.get(3));
        session().onSeekTo(PKG, PID, UID, 90000);
        pass(0);
        assertTrue(position() >= 90000);
        // 90 seconds into the song, previous restarts the same song (position under 1000) instead
        // of going back.
        session().onPrevious(PKG, PID, UID);
        pass(0);
        assertEquals(songs.get(3).getAudioId(), MusicServiceHelper.getCurrentAudioId());
        assertTrue(position() < 1000);
        // Now near the start, previous moves back to the song before.
        session().onPrevious(PKG, PID, UID);
        awaitPlaying(songs.get(2));
        session().onSkipToTrack(PKG, PID, UID, 6);
        awaitPlaying(songs.get(6));
        session().onStop(PKG, PID, UID);
        pass(0);
        assertFalse(MusicServiceHelper.isPlaying());
    }

    @Test
    public void hookClicksToggleSkipAndGoBack() throws Exception {
        play(2);
        // One click toggles pause and play, two skip ahead, three go back: from the song at index
        // 3 back to 2.
        hook(1);
        assertFalse(MusicServiceHelper.isPlaying());
        hook(1);
        awaitPlaying(songs.get(2));
        hook(2);
        awaitPlaying(songs.get(3));
        hook(3);
        awaitPlaying(songs.get(2));
    }

    private void fastForwardKey(int action) throws Exception {
        session().onMediaButton(PKG, PID, UID, new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD)), 0, null);
        pass(0);
    }

    @Test
    public void fastForwardHeldAgainWithinAStepSeeksAtOnePace() throws Exception {
        play(0);
        MusicServiceHelper.seek(60000);
        pass(0);
        // The first hold steps from 60000 to at least 63000 before it is released.
        fastForwardKey(KeyEvent.ACTION_DOWN);
        await(() -> position() >= 63000);
        fastForwardKey(KeyEvent.ACTION_UP);
        // Held again before the first hold's next step: steps now, and once more after 500 ms.
        fastForwardKey(KeyEvent.ACTION_DOWN);
        // Keeps the second hold down for 750 ms of real time, running posted work about every 10
        // ms.
        for (long end = System.currentTimeMillis() + 750; System.currentTimeMillis() < end; ) {
            pass(0);
            Thread.sleep(10);
        }
        fastForwardKey(KeyEvent.ACTION_UP);
        // The second hold steps at once to about 66000 and again after 500 ms to about 69000. Any
        // drift in timing would leave the position outside 69000 to 70000.
        assertTrue(String.valueOf(position()), position() >= 69000 && position() < 70000);
    }
}
