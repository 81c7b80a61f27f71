/*
 * Checks that PreferenceUtils saves a play queue of TrackInfo audio ids and gives it back, against
 * a MusicProvider holding one song for each id used. saveQueue() writes the queue, loadTextQueue()
 * answers the stored text and loadQueue() rebuilds TrackInfo entries. Both tests write first and
 * read second.
 */
package com.lge.music.util;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;

import com.lge.music.playback.model.TrackInfo;
import com.lge.music.provider.MusicProvider;
import com.lge.music.provider.MusicStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PreferenceUtilsTest {

    private Context mContext;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        // MusicProvider is registered under its authority so the bulk insert below reaches a real
        // provider.
        Robolectric.setupContentProvider(MusicProvider.class, MusicProvider.AUTHORITY);
        mContext.getContentResolver().bulkInsert(MusicStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new ContentValues[] { song(5), song(300), song(0x12345) });
    }

    @Test
    public void savedQueueKeepsEveryEntryInOrder() {
        // Id 300 appears twice, and the stored text keeps both copies in their places.
        PreferenceUtils.saveQueue(mContext, queue(300, 5, 300));

        // least significant hex digit first, ';' after each id
        assertEquals("c21;5;c21;", PreferenceUtils.loadTextQueue(mContext));
    }

    @Test
    public void restoredQueueFollowsTheSavedOrder() {
        PreferenceUtils.saveQueue(mContext, queue(0x12345, 5, 300));

        // The order comes back as written, with the large id 0x12345 first and the small ids after
        // it.
        assertEquals(Arrays.asList(0x12345L, 5L, 300L), ids(PreferenceUtils.loadQueue(mContext)));
    }

    private static ContentValues song(long id) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("title", "song " + id);
        values.put("_data", "/storage/emulated/0/Music/" + id + ".mp3");
        values.put("is_music", 1);
        values.put("volume_name", "external_primary");
        return values;
    }

    /**
     * Only the audio id is set on each TrackInfo, so that id is all saveQueue is given here.
     */
    private static List<TrackInfo> queue(long... audioIds) {
        List<TrackInfo> trackList = new ArrayList<TrackInfo>();
        for (long audioId : audioIds) {
            TrackInfo trackInfo = new TrackInfo();
            trackInfo.setAudioId(audioId);
            trackList.add(trackInfo);
        }
        return trackList;
    }

    private static List<Long> ids(List<TrackInfo> trackList) {
        List<Long> audioIds = new ArrayList<Long>();
        for (TrackInfo trackInfo : trackList) {
            audioIds.add(trackInfo.getAudioId());
        }
        return audioIds;
    }
}
