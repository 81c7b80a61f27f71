/*
 * Checks how MusicUtils turns a count of seconds into a clock string and into a spoken
 * description.
 */
package com.lge.music.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.lge.music.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MusicUtilsTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void timeUnderAnHourIsMinutesAndPaddedSeconds() {
        assertEquals("0:00", MusicUtils.makeTimeString(mContext, 0));
        // Minutes are not padded but seconds always take two digits: 185 s is 3 min 5 s, shown as
        // 3:05.
        assertEquals("3:05", MusicUtils.makeTimeString(mContext, 185));
        assertEquals("59:59", MusicUtils.makeTimeString(mContext, 3599));
    }

    @Test
    public void timeFromAnHourOnHasHoursAndPaddedMinutes() {
        assertEquals("1:00:00", MusicUtils.makeTimeString(mContext, 3600));
        // 2 h 3 min 4 s is 7384 s; from an hour on, minutes are padded to two digits as well.
        assertEquals("2:03:04", MusicUtils.makeTimeString(mContext, 2 * 3600 + 3 * 60 + 4));
    }

    @Test
    public void timeDescriptionSpeaksWholeMinutesAndSeconds() {
        String minutes = mContext.getString(R.string.sp_minutes_NORMAL);
        String seconds = mContext.getString(R.string.sp_seconds_NORMAL);
        assertEquals("3 " + minutes + " 5 " + seconds, MusicUtils.makeTimeDescription(mContext, 185));
        // The description has no hours part: 3600 + 900 + 5 = 4505 s reads as 75 whole minutes and
        // 5 seconds.
        assertEquals("75 " + minutes + " 5 " + seconds,
                MusicUtils.makeTimeDescription(mContext, 3600 + 15 * 60 + 5));
    }
}
