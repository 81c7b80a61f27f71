/*
 * Drives the music app's cover screens under Robolectric: the quick-circle activity's controls,
 * and the screen that a cover-closed broadcast brings up during playback. Each test starts from
 * HomeScreen.device(), binds the helper to the playback service and plays the whole track list. It
 * then works the views and polls through await, which settles the host until a condition holds.
 * Cover broadcasts carry a state extra: these tests send 1 to close the cover and 0 to open it,
 * then expect each screen to finish. The VolumePanel shadow, installed by @Config, records which
 * stream a volume change asked to show UI for, so the volume control can be checked without a real
 * panel.
 */
package com.lge.music.appwidget;

import static com.lge.music.appwidget.HomeScreen.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lge.music.R;
import com.lge.music.aka.quickwindow.MusicCoverFragment;
import com.lge.music.app.akacover.DummyCoverFragment;
import com.lge.music.app.akacover.MusicCoverActivity;
import com.lge.music.app.quickcircle.MusicQuickCircle;
import com.lge.music.host.Host;
import com.lge.music.playback.MediaPlaybackService;
import com.lge.music.util.CursorUtils;
import com.lge.music.util.MusicServiceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

import java.time.Duration;

/** The cover screens: the quick-circle window and the cover app's screen the service shows when the cover closes. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CoverScreensTest.VolumePanel.class)
public class CoverScreensTest {

    /** Notes the stream whose volume panel the system was asked to show. */
    @Implements(AudioManager.class)
    public static class VolumePanel extends ShadowAudioManager {
        /**
         * Static, so the shadow and the test see the same value. -1 means no panel was asked for,
         * and setUp resets it because a static outlives a test.
         */
        static int sShownFor = -1;

        @Implementation
        protected void adjustStreamVolume(int streamType, int direction, int flags) {
            // Only calls carrying FLAG_SHOW_UI are recorded, so a silent volume change leaves the
            // recorded stream as it was.
            if ((flags & AudioManager.FLAG_SHOW_UI) != 0) {
                sShownFor = streamType;
            }
            // Still delegates, so the shadow's own volume bookkeeping keeps running.
            super.adjustStreamVolume(streamType, direction, flags);
        }
    }

    private MediaPlaybackService mService;
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mService = HomeScreen.device();
        mApp = RuntimeEnvironment.getApplication();
        VolumePanel.sShownFor = -1;
        // Binds with a null callback. The settle that follows lets the binding complete, so the
        // helper's later calls reach the service.
        MusicServiceHelper.bindToService(mApp, null);
        Host.settle();
    }

    private void playSongs() throws Exception {
        // Starts at position 0 of the full list. Playback begins asynchronously, so the test polls
        // for it instead of asserting at once.
        MusicServiceHelper.playTrack(mApp, CursorUtils.getAllTrackList(mApp), 0, 900);
        await("playback", () -> mService.isPlaying());
    }

    /** The framework's cover broadcast: the smart cover service hands it on at once, CoverIntentReceiver after 100 ms. */
    private void coverEvent(int state) throws Exception {
        mApp.sendBroadcast(new Intent("com.lge.android.intent.action.ACCESSORY_COVER_EVENT")
                .putExtra("com.lge.intent.extra.ACCESSORY_COVER_STATE", state));
        Host.settle();
    }

    /** A finger on the middle of the view: the event's raw coordinates are the screen's. */
    private static void touch(View view, int action) {
        // getLocationOnScreen writes x into screen[0] and y into screen[1]. Adding half the size
        // aims at the centre: a 100x60 view at (40, 300) is touched at (90, 330).
        int[] screen = new int[2];
        view.getLocationOnScreen(screen);
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action,
                screen[0] + view.getWidth() / 2f, screen[1] + view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        // The event is taken from a pool by obtain and goes back to it once dispatched.
        event.recycle();
    }

    @Test
    public void quickCircleButtonsReachTheServiceTillTheCoverOpens() throws Exception {
        playSongs();
        MusicQuickCircle circle = Robolectric.buildActivity(MusicQuickCircle.class).setup().get();
        TextView title = circle.findViewById(R.id.track_name);
        // Waits until the title matches the service before capturing first, so first is the track
        // the circle actually shows.
        await("the track", () -> title.getText().toString().equals(mService.getTrackName()));
        String first = mService.getTrackName();

        View play = circle.findViewById(R.id.control_play);
        play.performClick();
        // The button toggles, and its content description names the next action: while paused it
        // reads the play string, while playing the pause string.
        await("the pause", () -> !mService.isPlaying() && play.getContentDescription().equals(circle.getString(R.string.play)));
        play.performClick();
        await("the play", () -> mService.isPlaying() && play.getContentDescription().equals(circle.getString(R.string.pause)));
        circle.findViewById(R.id.next_button_set).performClick();
        // Each skip must change the service's track and also redraw the title; checking only one
        // of them could pass before the widget refreshed.
        await("the next track", () -> !first.equals(mService.getTrackName())
                && title.getText().toString().equals(mService.getTrackName()));
        circle.findViewById(R.id.prev_button_set).performClick();
        await("the first track again", () -> first.equals(mService.getTrackName()) && title.getText().toString().equals(first));

        View volume = circle.findViewById(R.id.volume_control);
        // The volume control is driven by raw touch events, a down then an up at its centre,
        // rather than performClick. The expected result is a panel shown for the music stream.
        touch(volume, MotionEvent.ACTION_DOWN);
        touch(volume, MotionEvent.ACTION_UP);
        assertEquals(AudioManager.STREAM_MUSIC, VolumePanel.sShownFor);

        // Opening the cover (state 0) must finish the circle.
        coverEvent(0);
        assertTrue(circle.isFinishing());
    }

    @Test
    public void closingTheCoverWhilePlayingShowsTheCoverAppScreenTillItOpens() throws Exception {
        // Registers a cover-app package whose signature matches the music app's own. The app's
        // installed package info is changed so that both carry the same single certificate.
        PackageInfo coverApp = new PackageInfo();
        coverApp.packageName = "com.lge.music.aka";
        coverApp.applicationInfo = new ApplicationInfo();
        coverApp.applicationInfo.packageName = coverApp.packageName;
        // The cover app is signed with the music app's own certificate.
        Signature certificate = new Signature(new byte[] {1, 2, 3});
        shadowOf(mApp.getPackageManager()).getInternalMutablePackageInfo(mApp.getPackageName()).signatures =
                new Signature[] {certificate};
        coverApp.signatures = new Signature[] {certificate};
        shadowOf(mApp.getPackageManager()).installPackage(coverApp);
        playSongs();

        coverEvent(1);
        // Started once: by the smart cover callback at once, or by CoverIntentReceiver after 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent started = shadowOf(mApp).getNextStartedActivity();
        assertEquals(MusicCoverActivity.class.getName(), started.getComponent().getClassName());
        // A second null read proves the activity was started exactly once, even though two paths
        // could start it.
        assertNull(shadowOf(mApp).getNextStartedActivity());
        // Robolectric only records the start, so the recorded intent is used to build the activity
        // by hand.
        MusicCoverActivity cover = Robolectric.buildActivity(MusicCoverActivity.class, started).setup().get();
        Host.settle();
        assertTrue(cover.getFragmentManager().findFragmentById(R.id.container) instanceof MusicCoverFragment);
        // findFirst().get() throws if no registration broadcast was sent, which fails the test.
        Intent registration = shadowOf(mApp).getBroadcastIntents().stream()
                .filter(i -> "com.lge.coverapp.intent.action.regi".equals(i.getAction())).findFirst().get();
        assertTrue(registration.getBooleanExtra("com.lge.coverapp.intent.extra.regi", false));

        coverEvent(0);
        assertTrue(cover.isFinishing());
        // After the cover opens, the container holds DummyCoverFragment in place of
        // MusicCoverFragment.
        assertTrue(cover.getFragmentManager().findFragmentById(R.id.container) instanceof DummyCoverFragment);
    }
}
