/*
 * Drives MediaPlaybackService through MusicServiceHelper, as the app's screens do, and checks the
 * queue, position, repeat and shuffle modes, and play counts. play from PlaybackTestBase starts a
 * list at an index and waits until that song is playing. awaitPlaying waits for a given song after
 * a skip, and pass advances the main looper's device time so that the play position moves. Songs
 * are compared by audio id through ids, so list checks cover both content and order.
 */
package com.lge.music.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.lge.music.host.Host;
import com.lge.music.playback.model.TrackInfo;
import com.lge.music.util.MusicServiceHelper;
import com.lge.music.util.PlaylistUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** The playback service's jobs as the app's screens drive them through MusicServiceHelper. */
public class PlaybackServiceTest extends PlaybackTestBase {

    /**
     * Maps tracks to their audio ids, keeping list order.
     */
    private static List<Long> ids(List<TrackInfo> list) {
        List<Long> ids = new ArrayList<>();
        for (TrackInfo song : list) {
            ids.add(song.getAudioId());
        }
        return ids;
    }

    @Test
    public void tapOnASongPlaysTheListFromIt() throws Exception {
        play(2);
        // A tap queues the whole list, not only the tapped song, and the queue position is the
        // tapped index.
        assertEquals(ids(songs), ids(MusicServiceHelper.getTrackList()));
        assertEquals(2, MusicServiceHelper.getTrackPosition());
        // Two seconds of looper time must move the position by at least that much.
        pass(2000);
        assertTrue(position() >= 2000);
    }

    @Test
    public void pauseHoldsThePositionAndPlayResumes() throws Exception {
        play(0);
        MusicServiceHelper.pause();
        pass(1000);
        // The position is read one second after the pause so that the pause has taken effect; two
        // more seconds must leave it unchanged.
        long paused = position();
        pass(2000);
        assertFalse(MusicServiceHelper.isPlaying());
        assertEquals(paused, position());
        MusicServiceHelper.play();
        awaitPlaying(songs.get(0));
        pass(2000);
        // After resuming, the position keeps counting from where it paused.
        assertTrue(position() >= paused + 2000);
    }

    @Test
    public void nextAndPreviousMoveThroughTheQueueAndKeepPlaying() throws Exception {
        play(1);
        MusicServiceHelper.next();
        awaitPlaying(songs.get(2));
        MusicServiceHelper.prev();
        awaitPlaying(songs.get(1));
    }

    @Test
    public void seekMovesThePlayPosition() throws Exception {
        play(0);
        MusicServiceHelper.seek(60000);
        // pass(0) runs pending main-looper work so the seek is applied before reading; the check
        // allows under one second past the 60000 ms target.
        pass(0);
        assertTrue(position() >= 60000 && position() < 61000);
    }

    @Test
    public void shuffleKeepsTheSongAndPlaysTheQueueInAnotherOrder() throws Exception {
        play(3);
        // Shuffling reorders the queue: the same set of ids in a different order, while song 3
        // stays current.
        MusicServiceHelper.setShuffleMode(MediaPlaybackService.SHUFFLE_NORMAL);
        List<TrackInfo> order = MusicServiceHelper.getTrackList();
        assertEquals(new HashSet<>(ids(songs)), new HashSet<>(ids(order)));
        assertNotEquals(ids(songs), ids(order));
        assertEquals(songs.get(3).getAudioId(), MusicServiceHelper.getCurrentAudioId());
        // The expected next song is the entry after the current position in the shuffled queue,
        // wrapping through the modulo; with 7 songs, position 6 gives (6 + 1) % 7 = 0.
        TrackInfo following = order.get((MusicServiceHelper.getTrackPosition() + 1) % order.size());
        MusicServiceHelper.next();
        awaitPlaying(following);
    }

    @Test
    public void repeatOneReplaysTheSongWhenItEnds() throws Exception {
        play(0);
        MusicServiceHelper.setRepeatMode(MediaPlaybackService.REPEAT_CURRENT);
        // Passing the song's whole duration takes playback to its end. With REPEAT_CURRENT the
        // same song must be playing again, less than 5 seconds in.
        pass(songs.get(0).getDuration());
        awaitPlaying(songs.get(0));
        assertTrue(position() < 5000);
    }

    @Test
    public void repeatAllGoesFromTheLastSongToTheFirst() throws Exception {
        int last = songs.size() - 1;
        play(last);
        MusicServiceHelper.setRepeatMode(MediaPlaybackService.REPEAT_ALL);
        // One second past the last song's end, REPEAT_ALL must wrap to the first song of the queue
        // and keep playing.
        pass(songs.get(last).getDuration() + 1000);
        await(() -> MusicServiceHelper.getCurrentAudioId() == songs.get(0).getAudioId()
                && MusicServiceHelper.isPlaying());
    }

    @Test
    public void addToNowPlayingAppendsTheSongs() throws Exception {
        // A three-song queue, so the appended songs 5 and 6 land at positions 3 and 4.
        play(songs.subList(0, 3), 0);
        PlaylistUtils.addToCurrentPlaylist(app, new long[] {songs.get(5).getAudioId(), songs.get(6).getAudioId()});
        List<Long> expected = ids(songs.subList(0, 3));
        expected.add(songs.get(5).getAudioId());
        expected.add(songs.get(6).getAudioId());
        assertEquals(expected, ids(MusicServiceHelper.getTrackList()));
        // Appending does not change which song is current.
        assertEquals(songs.get(0).getAudioId(), MusicServiceHelper.getCurrentAudioId());
    }

    @Test
    public void addToAnEmptyNowPlayingStartsTheFirstSong() throws Exception {
        // No play call comes first, so the queue starts empty; adding starts the first id given
        // (song 4), not the lowest library index.
        PlaylistUtils.addToCurrentPlaylist(app, new long[] {songs.get(4).getAudioId(), songs.get(1).getAudioId()});
        awaitPlaying(songs.get(4));
    }

    @Test
    public void removeTakesASongOutOfTheQueue() throws Exception {
        play(songs.subList(0, 3), 0);
        // Removing a song that is not current keeps playback going, and next then goes from song 0
        // straight to song 2.
        MusicServiceHelper.removeTrack(songs.get(1));
        assertEquals(ids(List.of(songs.get(0), songs.get(2))), ids(MusicServiceHelper.getTrackList()));
        assertTrue(MusicServiceHelper.isPlaying());
        MusicServiceHelper.next();
        awaitPlaying(songs.get(2));
    }

    @Test
    public void removeAtAPositionReportsTheRemovalAndTheNextSongFollows() throws Exception {
        play(0);
        // The service's removeTrackAt reports the removal as true. With song 0 playing, removing
        // index 1 makes song 2 the next one.
        assertTrue(service().removeTrackAt(1));
        MusicServiceHelper.next();
        awaitPlaying(songs.get(2));
    }

    @Test
    public void clearQueueStopsAndEmptiesNowPlaying() throws Exception {
        play(1);
        MusicServiceHelper.clearQueue();
        assertEquals(0, MusicServiceHelper.getTrackListSize());
        assertFalse(MusicServiceHelper.isPlaying());
        // Clearing the queue leaves no music loaded as well as stopping playback.
        assertFalse(MusicServiceHelper.isMusicLoaded());
    }

    @Test
    public void reorderMovesTheSongAndTheCurrentOneGoesOn() throws Exception {
        play(songs.subList(0, 4), 1);
        // moveTrack(3, 0) puts the entry at index 3 first, and the entries from 0 to 2 each shift
        // one place later. The playing song 1 therefore moves from position 1 to 2, and next still
        // goes to song 2.
        MusicServiceHelper.getService().moveTrack(3, 0);
        assertEquals(ids(List.of(songs.get(3), songs.get(0), songs.get(1), songs.get(2))),
                ids(MusicServiceHelper.getTrackList()));
        assertEquals(2, MusicServiceHelper.getTrackPosition());
        MusicServiceHelper.next();
        awaitPlaying(songs.get(2));
    }

    @Test
    public void nextStartRestoresQueuePositionAndModes() throws Exception {
        play(4);
        MusicServiceHelper.setRepeatMode(MediaPlaybackService.REPEAT_ALL);
        MusicServiceHelper.setShuffleMode(MediaPlaybackService.SHUFFLE_NORMAL);
        MusicServiceHelper.seek(30000);
        MusicServiceHelper.pause();
        pass(1000);
        // The service is stopped, started again and bound anew. The wait covers the service
        // restoring its saved state and preparing the player at the saved position.
        Host.stop(SERVICE);
        Host.service(SERVICE);
        bind();
        await(() -> MusicServiceHelper.getService() != null && service().isPrepared() && position() >= 30000);
        // getOriginalTrackList comes back in library order while shuffle is restored as on.
        assertEquals(ids(songs), ids(MusicServiceHelper.getOriginalTrackList()));
        assertEquals(songs.get(4).getAudioId(), MusicServiceHelper.getCurrentAudioId());
        assertEquals(MediaPlaybackService.REPEAT_ALL, MusicServiceHelper.getRepeatMode());
        assertEquals(MediaPlaybackService.SHUFFLE_NORMAL, MusicServiceHelper.getShuffleMode());
        // The service comes back paused, within one second of the 30 s seek point.
        assertFalse(MusicServiceHelper.isPlaying());
        assertTrue(position() < 31000);
    }

    @Test
    public void mostAndRecentlyPlayedCountsGrowAsSongsPlay() throws Exception {
        // Both counts start at zero and rise by one with each song that starts.
        assertEquals(0, PlaylistUtils.getCountMostPlayedSongs(app));
        play(0);
        // Awaited rather than read at once because the count may lag behind the start of playback;
        // by then the recently-played count must also be 1.
        await(() -> PlaylistUtils.getCountMostPlayedSongs(app) == 1);
        assertEquals(1, PlaylistUtils.getCountRecentlyPlayedSongs(app));
        MusicServiceHelper.next();
        awaitPlaying(songs.get(1));
        await(() -> PlaylistUtils.getCountMostPlayedSongs(app) == 2);
        assertEquals(2, PlaylistUtils.getCountRecentlyPlayedSongs(app));
    }
}
