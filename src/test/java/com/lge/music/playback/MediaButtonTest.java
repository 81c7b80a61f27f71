/*
 * Sends headset and remote-control key events to the media-button receiver as broadcasts and
 * checks play, pause, skip and seek. A static event clock gives each key a time stamp: click
 * spaces presses of one gesture 150 ms apart, and gestureEnds moves the clock 10 s ahead and lets
 * 1000 ms of posted work run so a pending gesture is acted on. Playback setup, waiting and song
 * lists come from PlaybackTestBase.
 */
package com.lge.music.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import com.lge.music.util.MusicServiceHelper;

import org.junit.Test;

/** Keys of headsets and remote controls, as the system hands them to the media-button receiver. */
public class MediaButtonTest extends PlaybackTestBase {

    /** Key event times; the receiver keeps the last release across broadcasts (and tests). */
    private static long sTime = 1_000_000;

    private void key(int code, int action) {
        // The down time and the event time are both the current clock, with a repeat count of 0.
        // pass(0) then runs the work the broadcast posted.
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON).setClass(app, MediaButtonIntentReceiver.class)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(sTime, sTime, action, code, 0));
        app.sendBroadcast(intent);
        pass(0);
    }

    /** Presses and releases a key; clicks of one gesture come 150 ms apart. */
    private void click(int code) {
        // Down at t, up at t + 50, and the next click at t + 150, inside the same multi-click
        // gesture.
        key(code, KeyEvent.ACTION_DOWN);
        sTime += 50;
        key(code, KeyEvent.ACTION_UP);
        sTime += 100;
    }

    private void gestureEnds() {
        // A 10-second jump on the event clock puts the next click in a new gesture.
        sTime += 10_000;
        pass(1000);
    }

    @Test
    public void hookClickTogglesPause() throws Exception {
        play(0);
        click(KeyEvent.KEYCODE_HEADSETHOOK);
        gestureEnds();
        assertFalse(MusicServiceHelper.isPlaying());
        click(KeyEvent.KEYCODE_HEADSETHOOK);
        gestureEnds();
        awaitPlaying(songs.get(0));
    }

    @Test
    public void hookDoubleClickSkipsToTheNextSongAndKeepsPlaying() throws Exception {
        play(0);
        // Two clicks 150 ms apart make one double click.
        click(KeyEvent.KEYCODE_HEADSETHOOK);
        click(KeyEvent.KEYCODE_HEADSETHOOK);
        gestureEnds();
        awaitPlaying(songs.get(1));
    }

    @Test
    public void hookClickAfterPlayPauseWasHeldStillToggles() throws Exception {
        play(0);
        // The repeated down comes 1500 ms after the first, as a key held down does.
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.ACTION_DOWN);
        sTime += 1500;
        // The held key repeats its down.
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.ACTION_DOWN);
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.ACTION_UP);
        gestureEnds();
        assertFalse(MusicServiceHelper.isPlaying());
        click(KeyEvent.KEYCODE_HEADSETHOOK);
        gestureEnds();
        awaitPlaying(songs.get(0));
    }

    @Test
    public void mediaKeysSkipPauseAndPlay() throws Exception {
        play(3);
        click(KeyEvent.KEYCODE_MEDIA_NEXT);
        awaitPlaying(songs.get(4));
        click(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        awaitPlaying(songs.get(3));
        click(KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertFalse(MusicServiceHelper.isPlaying());
        click(KeyEvent.KEYCODE_MEDIA_PLAY);
        awaitPlaying(songs.get(3));
        click(KeyEvent.KEYCODE_MEDIA_STOP);
        assertFalse(MusicServiceHelper.isPlaying());
    }

    @Test
    public void fastForwardAndRewindKeysSeek() throws Exception {
        play(0);
        MusicServiceHelper.seek(60000);
        pass(0);
        click(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
        // One fast-forward click from 60000 lands between 63000 and 64000, a step of 3 seconds.
        assertTrue(position() >= 63000 && position() < 64000);
        click(KeyEvent.KEYCODE_MEDIA_REWIND);
        click(KeyEvent.KEYCODE_MEDIA_REWIND);
        // Two rewind steps from about 63000 take 6000 ms off, landing between 57000 and 58000,
        // still on the same song.
        assertTrue(position() >= 57000 && position() < 58000);
        assertEquals(songs.get(0).getAudioId(), MusicServiceHelper.getCurrentAudioId());
    }
}
