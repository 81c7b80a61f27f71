package com.lge.music.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lge.music.R;
import com.lge.music.host.Host;
import com.lge.music.util.MusicServiceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** The Folders tab: a folder opened from the grid with its songs, and played. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class FolderJobsTest {

    @Test
    public void gridOpensAFolderWithItsSongsAndPlaysThem() throws Exception {
        MusicBrowserActivity activity = UserSteps.launch();
        UserSteps.tap(UserSteps.openTab(activity, "Folders"), "Music");
        CommonDetailActivity detail = UserSteps.follow(activity, CommonDetailActivity.class);
        List<String> rows = UserSteps.texts(detail.findViewById(R.id.list));
        assertTrue(rows.toString(), rows.contains("blue_train.flac") && rows.contains("morning_light.mp3")
                && !rows.contains("zephyr.ogg"));
        detail.findViewById(R.id.header_play_button).performClick();
        Host.settle();
        assertEquals(6, MusicServiceHelper.getTrackList().size());
    }
}
