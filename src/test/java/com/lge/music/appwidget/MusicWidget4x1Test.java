/*
 * Tests the 4x1 home-screen widget through the HomeScreen shadow. setUp places a fresh widget on a
 * device whose songs are synced, then waits for the hint shown while no track is chosen. Each test
 * taps widget views with HomeScreen.tap and then awaits a condition that joins the service's state
 * with what the widget has drawn. The text and icon helpers read the widget's current views, and
 * icon compares drawables by the resource id they were created from.
 */
package com.lge.music.appwidget;

import static com.lge.music.appwidget.HomeScreen.await;
import static com.lge.music.appwidget.HomeScreen.tap;
import static com.lge.music.appwidget.HomeScreen.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.music.R;
import com.lge.music.appwidget.widget.MusicAppWidgetProvider4x1;
import com.lge.music.playback.MediaPlaybackService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The 4x1 home-screen widget: what it shows and what its buttons do. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeScreen.class)
public class MusicWidget4x1Test {

    private MediaPlaybackService mService;
    private int mWidget;

    @Before
    public void setUp() throws Exception {
        mService = HomeScreen.device();
        mWidget = HomeScreen.place(MusicAppWidgetProvider4x1.class, R.layout.musicwidget4x1);
        // Tests start only after the provider's first update has drawn the hint, so no tap lands
        // on an empty widget.
        await("the select-music hint", () -> view(mWidget).findViewById(R.id.album_image_text).getVisibility() == View.VISIBLE);
    }

    private String text(int id) {
        // Looks the widget view up on every call, so conditions polled by await read what is drawn
        // at that moment.
        return ((TextView) view(mWidget).findViewById(id)).getText().toString();
    }

    private int icon(int id) {
        android.graphics.drawable.Drawable drawable = ((ImageView) view(mWidget).findViewById(id)).getDrawable();
        // Returns 0 when the image has no drawable. Otherwise it returns the resource id the
        // drawable came from, which lets tests compare against R.drawable ids.
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

    @Test
    public void playTapPlaysTheSongsAndTheWidgetShowsTheTrack() throws Exception {
        tap(mWidget, R.id.control_play);
        // Every check sits in one await because the widget redraws asynchronously from the
        // service's state changes.
        await("the playing track", () -> mService.isPlaying() && text(R.id.track_name).equals(mService.getTrackName())
                && view(mWidget).findViewById(R.id.information).getVisibility() == View.VISIBLE
                && view(mWidget).findViewById(R.id.album_image_text).getVisibility() == View.GONE
                && text(R.id.artist_name).equals(mService.getArtistName())
                && icon(R.id.control_play) == R.drawable.btn_music_pause_normal_white);

        tap(mWidget, R.id.control_play);
        // The second tap on the same button pauses, and the icon returns to play.
        await("the play icon after pausing", () -> !mService.isPlaying() && icon(R.id.control_play) == R.drawable.btn_music_play_normal_white);
    }

    @Test
    public void nextShuffleAndRepeatReachTheService() throws Exception {
        tap(mWidget, R.id.control_play);
        await("the first track", () -> mService.isPlaying() && text(R.id.track_name).equals(mService.getTrackName()));
        String first = mService.getTrackName();

        tap(mWidget, R.id.next_button_set);
        // Next and previous are checked both in the service and in the drawn title.
        await("the next track", () -> !first.equals(mService.getTrackName()) && text(R.id.track_name).equals(mService.getTrackName()));
        tap(mWidget, R.id.prev_button_set);
        await("the first track again", () -> first.equals(mService.getTrackName()) && text(R.id.track_name).equals(first));

        tap(mWidget, R.id.shuffleButton);
        // One tap each is expected to set shuffle mode 1 and repeat mode 2, with the matching
        // icons.
        await("shuffle on", () -> mService.getShuffleMode() == 1 && icon(R.id.shuffleButton) == R.drawable.btn_music_suffle_on_white);
        tap(mWidget, R.id.repeatButton);
        await("repeat all", () -> mService.getRepeatMode() == 2 && icon(R.id.repeatButton) == R.drawable.btn_music_repeat_all_on_white);
    }

    @Test
    public void albumArtTapOpensTheExpandedPlayer() throws Exception {
        tap(mWidget, R.id.control_play);
        await("the playing track", () -> text(R.id.track_name).equals(mService.getTrackName()));

        tap(mWidget, R.id.album_image);
        // tap has already settled, so the browser launch started by the album art's click is
        // recorded by now.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.lge.music.app.MusicBrowserActivity", started.getComponent().getClassName());
        // The extra defaults to false here, so the assertion passes only when the launch set it to
        // true.
        assertTrue(started.getBooleanExtra("expandSlidingPlayer", false));
    }
}
