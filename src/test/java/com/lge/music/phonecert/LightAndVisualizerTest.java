/*
 * Drives the music app through Robolectric on a phone set up for the boombox show and the flash
 * light. It checks that menu choices switch the phonecert mode, that the microphone permission and
 * the first-use guide come first when needed, and that the torch, the provider, the timer alarm,
 * battery handling and the visualizer screen follow the mode. Two shadows replace device hardware:
 * DeviceAudio feeds made-up waveforms to each enabled Visualizer, and DeviceScreen records the
 * renderer's last clear colour. Each test gets a fresh host, camera, sensor and gesture detector
 * from setUp, then usually calls guideSeen and launchPlaying before picking menu items with
 * playerMenu and waiting with settle.
 */
package com.lge.music.phonecert;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.Toolbar;

import com.lge.music.R;
import com.lge.music.app.BoomboxShowTimerActivity;
import com.lge.music.app.MusicBrowserActivity;
import com.lge.music.app.PhonecertInitialActivity;
import com.lge.music.app.SettingListActivity;
import com.lge.music.app.UserSteps;
import com.lge.music.app.VisualizerActivity;
import com.lge.music.config.MusicConfig;
import com.lge.music.host.Host;
import com.lge.music.phonecert.visualizer.renderer.VisualizerRenderer;
import com.lge.music.phonecert.visualizer.visualizerbase.utils.OpenGLColors;
import com.lge.music.util.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowGLES20;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowVisualizer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Boombox show and flash light on a phone that has them: the menus that turn them on, the first-use guide,
 * the camera torch, the gestures, the status provider and the visualizer screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h720dp", shadows = {LightAndVisualizerTest.DeviceAudio.class, LightAndVisualizerTest.DeviceScreen.class})
public class LightAndVisualizerTest {

    /** The phone's audio output as its visualizers hear it: 1024 samples per capture, as on a device. */
    @Implements(Visualizer.class)
    public static class DeviceAudio extends ShadowVisualizer {
        /**
         * Every visualizer that registered a capture listener, so play() can reach it. The list is
         * static and outlives a test, which is why setUp clears it.
         */
        static final List<DeviceAudio> sListening = Collections.synchronizedList(new ArrayList<>());

        @Implementation
        protected int setDataCaptureListener(Visualizer.OnDataCaptureListener listener, int rate,
                boolean waveform, boolean fft) {
            // Fixes the capture size before the listener is registered, so each waveform buffer
            // that getWaveForm fills has 1024 samples.
            native_setCaptureSize(1024);
            sListening.add(this);
            return super.setDataCaptureListener(listener, rate, waveform, fft);
        }

        /** The music reaches every enabled visualizer: samples swing by amplitude around the 8-bit middle. */
        static void play(int amplitude) {
            // Iterates over a copy, so a visualizer registering during playback cannot change the
            // list mid-loop.
            for (DeviceAudio audio : new ArrayList<>(sListening)) {
                if (audio.native_getEnabled()) {
                    audio.setSource(new VisualizerSource() {
                        @Override
                        public int getWaveForm(byte[] waveform) {
                            for (int i = 0; i < waveform.length; i++) {
                                // Samples are unsigned 8-bit values centred on 128. With amplitude
                                // 120 they alternate 248 and 8; with 127 they alternate 255 and 1,
                                // the loudest swing.
                                waveform[i] = (byte) (128 + (i % 2 == 0 ? amplitude : -amplitude));
                            }
                            return Visualizer.SUCCESS;
                        }
                    });
                    audio.triggerDataCapture();
                }
            }
        }
    }

    /** The phone's screen as the visualizer's GL thread paints it: the colour it was last cleared to. */
    @Implements(GLES20.class)
    public static class DeviceScreen extends ShadowGLES20 {
        /**
         * Volatile so a clear made on another thread is visible to the test that reads it.
         */
        static volatile float[] sCleared;

        @Implementation
        protected static void glClearColor(float red, float green, float blue, float alpha) {
            sCleared = new float[] {red, green, blue, alpha};
        }
    }

    // The id under which the back camera is added in setUp and whose torch mode the tests read.
    private static final String BACK_CAMERA = "0";

    private Application mApp;
    private MusicBrowserActivity mActivity;
    // Every torch change the camera reports, in order; the test loops read it while callbacks add
    // to it.
    private final List<Boolean> mTorch = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        mApp = Host.prepare();
        Host.service("com.lge.music.playback.MediaPlaybackService");
        // Drops visualizers left over from earlier tests, so play() reaches only this test's ones.
        DeviceAudio.sListening.clear();
        // A phone with the boombox show, and a back camera with a flash.
        ShadowSystemProperties.override("ro.lge.music.phonecert_type", "2");
        MusicConfig.initialize(mApp);
        mApp.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_MUSIC, 8, 0);
        CameraManager cameras = mApp.getSystemService(CameraManager.class);
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(back).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(cameras).addCamera(BACK_CAMERA, back);
        // Registered before any mode is turned on, so every torch change is recorded.
        cameras.registerTorchCallback(new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeChanged(String cameraId, boolean enabled) {
                mTorch.add(enabled);
            }
        }, null);
        // Its motion sensor; the gesture detector and the effect settings are made anew with the app's process.
        shadowOf(mApp.getSystemService(SensorManager.class)).addSensor(
                ShadowSensor.newInstance(Sensor.TYPE_LINEAR_ACCELERATION));
        // The detector is a static singleton. Nulling it makes the app build a new one against
        // this test's sensor manager and its added sensor.
        Field detector = GestureDetector.class.getDeclaredField("sGestureDetector");
        detector.setAccessible(true);
        detector.set(null, null);
        // Runs after MusicConfig has read the overridden property, so the helper's configuration
        // reflects this phone type.
        PhonecertHelper.loadPhonecertConfiguration(mApp);
    }

    // Runs the host's pending work, then lets the main looper run tasks posted up to 500 ms ahead,
    // then runs the host's work again for anything those tasks queued.
    private static void settle() throws Exception {
        Host.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Host.settle();
    }

    /** Opens the launcher, taps the Songs tab and its play-all button, as a user does. */
    private void launchPlaying() throws Exception {
        mActivity = Robolectric.buildActivity(MusicBrowserActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        settle();
        ViewGroup strip = mActivity.findViewById(R.id.tab_recycler_view);
        // Clicks every tab whose joined texts contain "Songs".
        for (int i = 0; i < strip.getChildCount(); i++) {
            if (text(strip.getChildAt(i)).contains("Songs")) {
                strip.getChildAt(i).performClick();
            }
        }
        settle();
        ((Fragment) mActivity.getCurrentFragment()).getView().findViewById(R.id.header_play_button).performClick();
        settle();
    }

    // Joins the texts of all TextViews under a view, each followed by '|'. For example, a tab
    // holding an icon and the text "Songs" gives "|Songs|". A view that is neither a TextView nor
    // a group gives an empty string.
    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder b = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                b.append(text(((ViewGroup) view).getChildAt(i))).append('|');
            }
        }
        return b.toString();
    }

    /** Opens the full player and picks an item of its menu. */
    private void playerMenu(int id) throws Exception {
        mActivity.findViewById(R.id.mini_player_gotoplayer).performClick();
        settle();
        Toolbar toolbar = mActivity.findViewById(R.id.full_player_toolbar);
        // performIdentifierAction answers false when the toolbar has no item with this id or
        // nothing handles it, so the assertion fails the test early.
        assertTrue(toolbar.getMenu().performIdentifierAction(id, 0));
        settle();
    }

    /** The status row that the phone's other apps read from the provider: flash status, visualizer status. */
    private List<Integer> status() {
        // The provider must return a row; moveToFirst fails the test on an empty cursor. The try
        // block closes the cursor.
        try (Cursor c = mApp.getContentResolver().query(Uri.parse("content://com.lge.music.phonecert/flashlight"),
                new String[] {"flash_status", "visualizer_status"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            return List.of(c.getInt(0), c.getInt(1));
        }
    }

    /** The user has already seen the first-use guide. */
    private void guideSeen() {
        // Storing false for the guide flag makes the menu switch the mode directly instead of
        // starting the guide.
        PreferenceUtils.saveDisplayPhonecertInitialGuide(mApp, false);
    }

    /** Turns the boombox show on from the player's menu and opens the visualizer screen that it starts. */
    private VisualizerActivity openVisualizer() throws Exception {
        guideSeen();
        launchPlaying();
        // Menu item 81 switches the show on (mode 2 in the tests below); 82 switches the flash
        // light on (mode 1).
        playerMenu(81);
        // Robolectric only records started activities, so the visualizer screen is built here from
        // the recorded intent.
        Intent started = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(VisualizerActivity.class.getName(), started.getComponent().getClassName());
        VisualizerActivity visualizer = Robolectric.buildActivity(VisualizerActivity.class, started).setup().get();
        settle();
        return visualizer;
    }

    /** Draws one frame as the screen's GL thread does and answers the colour it filled the screen with. */
    private static float[] frame(VisualizerActivity visualizer) throws Exception {
        // Reads the screen's private renderer and calls the three GL callbacks in their usual
        // order on the test thread. The 480 by 720 surface matches the configured screen
        // qualifiers.
        Field field = VisualizerActivity.class.getDeclaredField("mRenderer");
        field.setAccessible(true);
        VisualizerRenderer renderer = (VisualizerRenderer) field.get(visualizer);
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 480, 720);
        renderer.onDrawFrame(null);
        return DeviceScreen.sCleared;
    }

    // With the microphone denied, choosing 81 from the browser only asks for RECORD_AUDIO with the
    // app's request code and leaves the mode at 0.
    @Test
    public void browserMenuAsksForTheMicrophoneThenGuidesTheFirstUse() throws Exception {
        shadowOf(mApp).denyPermissions(Manifest.permission.RECORD_AUDIO);
        launchPlaying();
        mActivity.onOptionsItemSelected(new RoboMenuItem(81));
        assertEquals(76826, shadowOf(mActivity).getLastRequestedPermission().requestCode);
        assertEquals(0, PhonecertHelper.getPhonecertMode());

        // Granting and reporting the result resumes the request. Because the guide has not been
        // marked seen, the guide screen starts next.
        shadowOf(mApp).grantPermissions(Manifest.permission.RECORD_AUDIO);
        mActivity.onRequestPermissionsResult(76826, new String[] {Manifest.permission.RECORD_AUDIO},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(PhonecertInitialActivity.class.getName(),
                shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
    }

    // Without guideSeen, choosing the show opens the guide first and leaves the mode at 0 until
    // the guide is confirmed.
    @Test
    public void guideStartsTheShowWithItsScreenAndIsNotShownAgain() throws Exception {
        launchPlaying();
        playerMenu(81);
        Intent guide = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(PhonecertInitialActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals(0, PhonecertHelper.getPhonecertMode());

        PhonecertInitialActivity activity = Robolectric.buildActivity(PhonecertInitialActivity.class, guide).setup().get();
        ((CheckBox) activity.findViewById(R.id.phonecert_initial_guide_check_box)).setChecked(true);
        activity.findViewById(R.id.okButton).performClick();
        settle();
        assertEquals(2, PhonecertHelper.getPhonecertMode());
        assertEquals(VisualizerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertFalse(PreferenceUtils.loadDisplayPhonecertInitialGuide(mApp));
    }

    // Menu item 82 switches the flash light on, which is mode 1.
    @Test
    public void flashLightPulsesTheTorchOnTheBeatOnly() throws Exception {
        guideSeen();
        launchPlaying();
        playerMenu(82);
        assertEquals(1, PhonecertHelper.getPhonecertMode());
        // Loud music at an even level for three seconds: no beat, the torch stays dark.
        for (int i = 0; i < 60; i++) {
            DeviceAudio.play(120);
        }
        assertFalse(mTorch.toString(), mTorch.contains(true));
        // A beat above it lights the torch for a moment.
        DeviceAudio.play(127);
        long end = System.currentTimeMillis() + 5000;
        // Waits up to 5 seconds of real time until the torch has gone on and then off again, that
        // is, until a false follows the last true. Each turn advances the main looper by 20 ms and
        // sleeps 10 ms so other threads can act.
        while (mTorch.lastIndexOf(true) < 0 || mTorch.lastIndexOf(false) < mTorch.lastIndexOf(true)) {
            assertTrue(mTorch.toString(), System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        // Turning it off from the menu ends the mode and leaves the torch dark.
        playerMenu(82);
        assertEquals(0, PhonecertHelper.getPhonecertMode());
        // Reads the camera's own torch state, not just the recorded callbacks.
        assertFalse(shadowOf(mApp.getSystemService(CameraManager.class)).getTorchMode(BACK_CAMERA));
    }

    // flash_status and visualizer_status read 1 and 2 while the show runs, and both read 0 after
    // item 81 is chosen again.
    @Test
    public void providerTellsWhetherTheLightAndTheShowAreOn() throws Exception {
        guideSeen();
        launchPlaying();
        playerMenu(81);
        assertEquals(List.of(1, 2), status());
        playerMenu(81);
        assertEquals(List.of(0, 0), status());
    }

    @Test
    public void visualizerDrawsTheMusicFromThePlaybackService() throws Exception {
        VisualizerActivity visualizer = openVisualizer();
        // Colour ramp of the current palette; with no music the screen clears to its first entry.
        List<float[]> ramp = OpenGLColors.COLOR_VARIABLES[OpenGLColors.VARI_INDEX];
        assertArrayEquals(ramp.get(0), frame(visualizer), 0f);
        DeviceAudio.play(40);
        DeviceAudio.play(120);
        settle();
        float[] beat = frame(visualizer);
        // Keeps the last ramp index equal to the beat's colour. For a ramp of 10 colours, the
        // assertion needs index 6 or more (more than 10 / 2 = 5); -1 means no entry matched.
        int at = -1;
        for (int i = 0; i < ramp.size(); i++) {
            if (Arrays.equals(ramp.get(i), beat)) {
                at = i;
            }
        }
        assertTrue("colour " + at, at > ramp.size() / 2);
    }

    @Test
    public void shakingThePhoneChangesTheVisualizerColours() throws Exception {
        VisualizerActivity visualizer = openVisualizer();
        int colours = OpenGLColors.VARI_INDEX;
        SensorManager sensors = mApp.getSystemService(SensorManager.class);
        Sensor motion = sensors.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
        // Three linear-acceleration events of magnitude 13 (the square root of 144 + 16 + 9), 20
        // ms apart.
        for (int i = 0; i < 3; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(motion).setValues(new float[] {12f, 4f, 3f}).build());
            Thread.sleep(20);
        }
        // The palette index must move on by exactly one and wrap to 0 after the last palette. The
        // next frame then clears to that palette's first colour.
        assertEquals((colours + 1) % OpenGLColors.COLOR_VARIABLES.length, OpenGLColors.VARI_INDEX);
        assertArrayEquals(OpenGLColors.COLOR_VARIABLES[OpenGLColors.VARI_INDEX].get(0), frame(visualizer), 0f);
    }

    /** The alarm that ends the show when its time is up. */
    private ShadowAlarmManager.ScheduledAlarm showTimer() {
        // Keeps the last scheduled alarm whose intent has the show's time-out action; stays null
        // when none is scheduled.
        ShadowAlarmManager.ScheduledAlarm timer = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(mApp.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (PhonecertHelper.BOOMBOX_SHOW_TIME_OUT.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                timer = alarm;
            }
        }
        return timer;
    }

    /** The texts of the toasts shown (the app makes them with a looper, whose text Robolectric's shadow misses). */
    private List<String> toasts() throws Exception {
        // Reads each shown toast's private text by reflection; String.valueOf turns a missing text
        // into "null".
        Field text = Toast.class.getDeclaredField("mText");
        text.setAccessible(true);
        List<String> texts = new ArrayList<>();
        for (Toast toast : shadowOf(mApp).getShownToasts()) {
            texts.add(String.valueOf(text.get(toast)));
        }
        return texts;
    }

    @Test
    public void showEndsWhenItsTimeIsUp() throws Exception {
        guideSeen();
        launchPlaying();
        playerMenu(81);
        assertEquals(2, PhonecertHelper.getPhonecertMode());
        ShadowAlarmManager.ScheduledAlarm timer = showTimer();
        // Five minutes, the first choice of the timer.
        assertEquals(5 * 60 * 1000, timer.getTriggerAtMs() - System.currentTimeMillis(), 5000);
        // Sending the alarm's intent at once ends the show without waiting the five minutes.
        timer.operation.send();
        settle();
        assertEquals(0, PhonecertHelper.getPhonecertMode());
    }

    @Test
    public void showRunsForTheTimeChosenInSettings() throws Exception {
        guideSeen();
        launchPlaying();
        // Settings, its boombox show row, then 20 minutes.
        shadowOf(mActivity).clickMenuItem(16);
        SettingListActivity settings = UserSteps.follow(mActivity, SettingListActivity.class);
        UserSteps.tap(settings.findViewById(R.id.setting_list), "Boombox show");
        BoomboxShowTimerActivity timerScreen = UserSteps.follow(settings, BoomboxShowTimerActivity.class);
        UserSteps.tap(timerScreen.getWindow().getDecorView(), "20 minutes");
        assertTrue(timerScreen.isFinishing());

        playerMenu(81);
        assertEquals(2, PhonecertHelper.getPhonecertMode());
        assertTrue(toasts().toString(), toasts().contains("Turns off automatically after 20 minutes."));
        ShadowAlarmManager.ScheduledAlarm timer = showTimer();
        // 20 * 60 * 1000 = 1200000 ms from now, within the same 5000 ms tolerance.
        assertEquals(20 * 60 * 1000, timer.getTriggerAtMs() - System.currentTimeMillis(), 5000);
        timer.operation.send();
        settle();
        assertEquals(0, PhonecertHelper.getPhonecertMode());
    }

    @Test
    public void closingTheTimerScreenReleasesItsServiceBinding() throws Exception {
        launchPlaying();
        // Counts connections after the player is running, so only the timer screen's own binding
        // changes the count.
        int bound = shadowOf(mApp).getBoundServiceConnections().size();
        ActivityController<BoomboxShowTimerActivity> timerScreen =
                Robolectric.buildActivity(BoomboxShowTimerActivity.class).setup();
        settle();
        assertEquals(bound + 1, shadowOf(mApp).getBoundServiceConnections().size());
        // Destroying the screen must unbind, bringing the count back to its earlier value.
        timerScreen.pause().stop().destroy();
        assertEquals(bound, shadowOf(mApp).getBoundServiceConnections().size());
    }

    @Test
    public void anEmptyingBatteryTurnsTheFlashLightOff() throws Exception {
        guideSeen();
        launchPlaying();
        playerMenu(82);
        assertEquals(1, PhonecertHelper.getPhonecertMode());
        // A sticky battery broadcast at level 3 of scale 100, i.e. 3 percent, while the flash
        // light runs.
        mApp.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 3).putExtra(BatteryManager.EXTRA_SCALE, 100));
        settle();
        assertEquals(0, PhonecertHelper.getPhonecertMode());
    }
}
