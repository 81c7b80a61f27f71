/*
 * Shows a full-screen OpenGL visualizer that draws from energy values the music playback service
 * sends. onCreate sets up the window, the two buttons and a GLSurfaceView whose renderer starts in
 * the mode saved in preferences. Binding to the service happens in onResume or at the end of the
 * shared-element enter transition, whichever runs first, and mToken keeps it to one bind. Once
 * connected, the activity registers playback and visualizer callbacks: energy events feed the
 * renderer, and some playback codes and gestures reset it. The screen closes on cover close,
 * screen off, a close broadcast, multi-window or desktop display, or when Phonecert mode no longer
 * allows the effect.
 */
package com.lge.music.app;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.transition.Transition;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.lge.music.R;
import com.lge.music.phonecert.GestureDetector;
import com.lge.music.phonecert.OnGestureDetectorListener;
import com.lge.music.phonecert.PhonecertHelper;
import com.lge.music.phonecert.visualizer.renderer.VisualizerRenderer;
import com.lge.music.playback.IMediaPlaybackService;
import com.lge.music.playback.IMediaPlaybackServiceCallback;
import com.lge.music.playback.IMediaVisualizerCallback;
import com.lge.music.playback.MediaPlaybackServiceCallbackStub;
import com.lge.music.playback.MediaVisualizerCallbackStub;
import com.lge.music.util.ELog;
import com.lge.music.util.LDBUtils;
import com.lge.music.util.MusicServiceHelper;
import com.lge.music.util.MusicUtils;
import com.lge.music.util.PreferenceUtils;
import com.lge.systemservice.core.LGContext;
import com.lge.systemservice.core.SmartCoverManager;

/**
 * The activity is its own listener for both callback stubs, its own ServiceConnection and a
 * gesture listener, so service and gesture events arrive directly in its methods.
 */
public class VisualizerActivity extends NoStatusbarInLandActivity
        implements MediaVisualizerCallbackStub.OnVisualizerServiceListener,
        MediaPlaybackServiceCallbackStub.OnPlaybackServiceListener,
        ServiceConnection, OnGestureDetectorListener {

    /**
     * Read from the "retailMode" extra; when true and the enter transition has not ended,
     * onBackPressed neither goes back nor finishes.
     */
    private boolean mIsRetailMode;
    private ImageView mCancelButton;
    private ImageView mToggleButton;
    private GLSurfaceView mGLView;
    private VisualizerRenderer mRenderer;
    /**
     * Non-null once a bind has started, which stops onResume and onTransitionEnd from binding
     * twice; passed to unbindFromService in onDestroy.
     */
    private MusicServiceHelper.ServiceToken mToken;
    /**
     * Stays null until onServiceConnected, so onDestroy only unregisters callbacks after a
     * connection was made.
     */
    private IMediaPlaybackService mService;

    /**
     * Cached copy of the saved mode, refreshed by setVisualizerButton; the toggle acts only on 0
     * and 1.
     */
    private int mVisualizerMode;

    /**
     * Created once so the same instances are registered in onServiceConnected and unregistered in
     * onDestroy.
     */
    private IMediaPlaybackServiceCallback mIServiceCallback = new MediaPlaybackServiceCallbackStub();
    private IMediaVisualizerCallback mIVisualizerCallback = new MediaVisualizerCallbackStub();

    View mRootView;
    /**
     * Set true only when the shared-element enter transition ends; decides whether onBackPressed
     * calls super or finishes directly.
     */
    private boolean mIsSharedElementTransitionEnd;
    /**
     * From the "noTransition" extra; used once in onResume to show the bars, then cleared.
     */
    private boolean mIsNoTransition;
    /**
     * Set once leaving has started, so a later onTransitionEnd keeps the surface hidden and the
     * bars unchanged.
     */
    private boolean mIsGoingOut;

    /**
     * Looked up from LGContext in onCreate and left null if unavailable; every use checks for
     * null.
     */
    private SmartCoverManager mSmartCoverManager = null;

    /**
     * Closes the screen when the smart cover is closed
     */
    SmartCoverManager.CoverCallback mSmartCoverCallback = new SmartCoverManager.CoverCallback() {

        /**
         * Notifies when the state of smart cover is changed
         *
         * @param state
         *            current state of smart cover
         */
        public void onStateChanged(int state) {
            // 1: cover closed
            if (state == 1) {
                ELog.d("Cover closed");
                finish();
            }
        }
    };

    /**
     * Goes through onBackPressed rather than finish so the transition-aware exit applies; the
     * catch keeps an exception from escaping onReceive.
     */
    private BroadcastReceiver mCloseActivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ELog.d("intent = " + intent);
            try {
                if ("com.lge.music.intent.action.CLOSE_VISUAL_EFFECT_SCREEN".equals(intent.getAction())
                        || Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    onBackPressed();
                }
            } catch (Exception ex) {
                ELog.e(ex.toString());
            }
        }
    };

    /**
     * showSystemUI clears the HIDE bits and sets these layout bits, so content stays laid out
     * full-screen behind the bars when they reappear.
     */
    public static final int SHOW_SYSTEM_UI_FLAG = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
    public static final int HIDE_SYSTEM_UI_FLAG = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ELog.d();

        // Lets the window extend into a short-edge display cutout.
        getWindow().getAttributes().layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        View decorView = getWindow().getDecorView();
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        // Set before showSystemUI, which reads the current visibility and only adds or clears its
        // own bits, so the immersive-sticky flag is kept.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        showSystemUI();

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        setContentView(R.layout.activity_visualizer);

        mRootView = findViewById(R.id.visualizer_root_layout);
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any HIDE bit still set means the bars are hidden, so a tap on the root shows
                // them; otherwise it hides them.
                int isHideSystemUI = getWindow().getDecorView().getSystemUiVisibility() & HIDE_SYSTEM_UI_FLAG;
                if (isHideSystemUI != 0) {
                    showSystemUI();
                } else {
                    hideSystemUI();
                }
            }
        });

        mToggleButton = (ImageView) findViewById(R.id.toggle_button);
        mToggleButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ELog.d();

                // Flips 0 to 1 or 1 to 0 in the renderer and preferences; setVisualizerButton then
                // reloads the saved value into mVisualizerMode. Any other mode leaves the renderer
                // unchanged.
                if (mRenderer != null) {
                    if (mVisualizerMode == 0) {
                        mRenderer.changeMode(1);
                        PreferenceUtils.savePhonecertVisualizerMode(getApplicationContext(), 1);
                    } else if (mVisualizerMode == 1) {
                        mRenderer.changeMode(0);
                        PreferenceUtils.savePhonecertVisualizerMode(getApplicationContext(), 0);
                    }
                    setVisualizerButton();
                    LDBUtils.sendLog(VisualizerActivity.this, "Music_VisualEffect_Action", "ChangeMode");
                }

            }
        });

        mCancelButton = (ImageView) findViewById(R.id.cancel_button);
        mCancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ELog.d();
                // Hides the surface and marks leaving before going back; onBackPressed repeats
                // both steps.
                mGLView.setVisibility(View.INVISIBLE);
                mIsGoingOut = true;
                VisualizerActivity.this.onBackPressed();
                LDBUtils.sendLog(VisualizerActivity.this, "Music_VisualEffect_Action", "CancelButton");
            }
        });

        mGLView = (GLSurfaceView) findViewById(R.id.glSurfaceview);
        // The renderer gets an OpenGL ES 2.0 context.
        mGLView.setEGLContextClientVersion(2);

        // Set Surface Default Resolution as "1080"
        if (getResources().getDisplayMetrics().widthPixels >= 1080) {
            float ratio = (float) getResources().getDisplayMetrics().heightPixels / (float) getResources().getDisplayMetrics().widthPixels;
            mGLView.getHolder().setFixedSize(1080, (int) (ratio * 1080));
        }

        int visualmode = PreferenceUtils.loadPhonecertVisualizerMode(getApplicationContext());
        mRenderer = new VisualizerRenderer(this, visualmode);
        mGLView.setRenderer(mRenderer);
        // Renders only on request until onResume switches to continuous rendering.
        mGLView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        // Null when the window has no shared-element enter transition; then binding relies on
        // onResume alone.
        Transition transition = getWindow().getSharedElementEnterTransition();
        if (transition != null) {
            // The surface stays hidden while the transition runs; at its end the surface is shown
            // and the bars hidden unless leaving has started, the service is bound if still
            // unbound, and back navigation may use super.
            transition.addListener(new Transition.TransitionListener() {

                @Override
                public void onTransitionStart(Transition transition) {
                    ELog.d();
                    mGLView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onTransitionResume(Transition transition) {
                    ELog.d();
                }

                @Override
                public void onTransitionPause(Transition transition) {
                    ELog.d();
                }

                @Override
                public void onTransitionEnd(Transition transition) {
                    ELog.d();
                    if (!mIsGoingOut) {
                        mGLView.setVisibility(View.VISIBLE);
                        hideSystemUI();
                    }
                    if (mToken == null) {
                        mToken = MusicServiceHelper.bindToService(VisualizerActivity.this, VisualizerActivity.this);
                    }
                    mIsSharedElementTransitionEnd = true;
                }

                @Override
                public void onTransitionCancel(Transition transition) {
                    ELog.d();
                }
            });
        } else {
            ELog.d("shared element transition is null");
        }

        Intent intent = getIntent();
        if (intent != null) {
            // Both flags default to false when the extras are absent.
            mIsNoTransition = intent.getBooleanExtra("noTransition", false);
            mIsRetailMode = intent.getBooleanExtra("retailMode", false);
        }

        setVisualizerButton();

        IntentFilter closeActivityFilter = new IntentFilter();
        closeActivityFilter.addAction("com.lge.music.intent.action.CLOSE_VISUAL_EFFECT_SCREEN");
        closeActivityFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // Unregistered in onDestroy.
        registerReceiver(mCloseActivityReceiver, closeActivityFilter);

        // Until the enter transition reports its end, back press finishes directly.
        mIsSharedElementTransitionEnd = false;

        // mVisualizerMode was just loaded by setVisualizerButton, so the log carries the saved
        // mode.
        LDBUtils.sendLog(this, "Music_VisualEffect", mVisualizerMode);

        // The smart cover hookup is optional; any failure is logged as a warning and the screen
        // works without it.
        try {
            LGContext data = new LGContext(getApplicationContext());
            mSmartCoverManager = (SmartCoverManager) data.getLGSystemService("smartcover");
            if (mSmartCoverManager != null) {
                mSmartCoverManager.registerCallback(mSmartCoverCallback);
            }
        } catch (Exception e) {
            ELog.w(e.toString());
        }
    }

    /**
     * Reads the mode from preferences, not from the renderer, and sets icon and content
     * description for 0 or 1; any other value updates mVisualizerMode but leaves the button as it
     * was.
     */
    private void setVisualizerButton() {
        mVisualizerMode = PreferenceUtils.loadPhonecertVisualizerMode(getApplicationContext());
        if (mVisualizerMode == 0) {
            mToggleButton.setImageResource(R.drawable.ic_t_boombox1);
            mToggleButton.setContentDescription(getString(R.string.visual_effects_is_applied_1));
        } else if (mVisualizerMode == 1) {
            mToggleButton.setImageResource(R.drawable.ic_t_boombox2);
            mToggleButton.setContentDescription(getString(R.string.visual_effects_is_applied_2));
        }
    }

    /**
     * Keeps unrelated visibility bits. The null checks matter because onCreate calls this before
     * the buttons are looked up.
     */
    private void showSystemUI() {
        ELog.d();
        int systemUIFlag = getWindow().getDecorView().getSystemUiVisibility();
        systemUIFlag &= ~HIDE_SYSTEM_UI_FLAG;
        systemUIFlag |= SHOW_SYSTEM_UI_FLAG;
        getWindow().getDecorView().setSystemUiVisibility(systemUIFlag);

        if (mCancelButton != null) {
            mCancelButton.setVisibility(View.VISIBLE);
        }
        if (mToggleButton != null) {
            mToggleButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only adds the HIDE bits and removes both buttons, so bars and controls disappear together.
     */
    private void hideSystemUI() {
        ELog.d();
        int systemUIFlag = getWindow().getDecorView().getSystemUiVisibility();
        systemUIFlag |= HIDE_SYSTEM_UI_FLAG;
        getWindow().getDecorView().setSystemUiVisibility(systemUIFlag);

        if (mCancelButton != null) {
            mCancelButton.setVisibility(View.GONE);
        }
        if (mToggleButton != null) {
            mToggleButton.setVisibility(View.GONE);
        }
    }

    /**
     * Three outcomes: transition ended calls super; not ended and not retail finishes; not ended
     * in retail mode does nothing and the screen stays. The surface is hidden and mIsGoingOut set
     * in every case.
     */
    @Override
    public void onBackPressed() {
        ELog.d();
        mGLView.setVisibility(View.INVISIBLE);
        mIsGoingOut = true;
        ELog.d("mIsSharedElementTransitionEnd = " + mIsSharedElementTransitionEnd);
        if (mIsSharedElementTransitionEnd) {
            super.onBackPressed();
        } else if (!mIsRetailMode) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ELog.d();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ELog.d();

        // Continuous rendering while resumed, replacing the on-request mode set in onCreate.
        mGLView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);

        if (mIsNoTransition) {
            showSystemUI();
            mIsNoTransition = false;
        }

        // Binds here if the enter transition has not already done so.
        if (mToken == null) {
            mToken = MusicServiceHelper.bindToService(this, this);
        }

        boolean isInMultiWindowMode = isInMultiWindowMode();
        boolean isInDesktopMode = MusicUtils.isRunningOnDesktopDisplay(this);

        ELog.d("isInDesktopMode = " + isInDesktopMode);
        ELog.d("isInMultiWindowMode = " + isInMultiWindowMode);

        // Not supported in multi-window or on a desktop display: a toast is shown and the activity
        // finishes.
        if (isInMultiWindowMode || isInDesktopMode) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.cannot_open_in_multi_or_popup_window),
                    Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        ELog.d();
        // The GL thread and the gesture listener follow start and stop, so both run only between
        // onStart and onStop.
        mGLView.onResume();
        GestureDetector.getInstance(this).addOnGestureDetectorListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ELog.d();
        mGLView.onPause();
        GestureDetector.getInstance(this).removeOnGestureDetectorListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ELog.d();

        // Callbacks are unregistered only after a connection; a RemoteException is logged so the
        // rest of cleanup still runs.
        try {
            if (mService != null) {
                mService.unregisterServiceCallback(mIServiceCallback);
                mService.unregisterVisualizerCallback(mIVisualizerCallback);
            }
        } catch (RemoteException ex) {
            ELog.e(ex.toString());
        }
        MusicUtils.unregisterReceiverSafe(this, mCloseActivityReceiver);
        MusicServiceHelper.unbindFromService(mToken);
        mService = null;

        if (mSmartCoverManager != null) {
            mSmartCoverManager.unRegisterCallback(mSmartCoverCallback);
            mSmartCoverManager = null;
        }
    }

    // FUNCTION : multiWindow API Config Change.
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        ELog.e("isInMultiWindowMode = " + isInMultiWindowMode);
        // Entering multi-window closes the screen, matching the check in onResume.
        if (isInMultiWindowMode) {
            finish();
        }
    }

    // [START] Service Interface Listener
    /** View update when modechanged when Phonecert is ON */
    @Override
    public void onPlaybackChanged(int what) {
        // For code 8 the screen closes unless Phonecert mode is 2 and the visual effect is
        // enabled; codes 7 and 4 reset the renderer.
        if (what == 8) {
            if (PhonecertHelper.getPhonecertMode() != 2
                    || !PhonecertHelper.isUseVisualEffect()) {
                ELog.d("Visual Effect is offed.");
                finish();
            }
        }
        if (what == 7 || what == 4) {
            mRenderer.onMusicChanged();
        }
    }
    // [END] Service Interface Listener

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        ELog.d();
        // The service comes from MusicServiceHelper, not from the binder argument.
        mService = MusicServiceHelper.getService();

        try {
            // With Phonecert mode 0 the activity finishes before any callback is registered.
            if (PhonecertHelper.getPhonecertMode() == 0) {
                ELog.w("PhonecertMode is OFF");
                finish();
                return;
            }
            ((MediaPlaybackServiceCallbackStub) mIServiceCallback).setOnPlaybackServiceListener(this);
            mService.registerServiceCallback(mIServiceCallback);

            ((MediaVisualizerCallbackStub) mIVisualizerCallback).setOnVisualizerServiceListener(this);
            mService.registerVisualizerCallback(mIVisualizerCallback);
        } catch (RemoteException ex) {
            ELog.e(ex.toString());
        }
    }

    /**
     * Nothing is cleared here; mService keeps its reference until onDestroy.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    /** ------------------------ Visualizer ------------------------ */

    @Override
    public void onReceiveWaveForm(byte[] waveform) {
        // Waveform and FFT data are only logged; the energy callback is the only one that feeds
        // the renderer.
        ELog.d("waveForm = " + waveform);
    }

    @Override
    public void onReceiveFFT(byte[] fft) {
        ELog.d("fft = " + fft);
    }

    @Override
    public void onReceiveEnergy(long curEnergy, long avgEnergy, float deviation) {
        // Passes each energy sample to the renderer; with continuous rendering no explicit redraw
        // request is made.
        mRenderer.setEnergy(curEnergy, avgEnergy, deviation);
    }

    /**
     * Service errors are ignored.
     */
    @Override
    public void onError(int what) {
    }

    /**
     * Gesture types 0 and 1 reset the renderer the same way as playback codes 7 and 4; other types
     * are only logged.
     */
    @Override
    public void onGestureEvent(int gestureType) {
        ELog.i("gestureType = " + gestureType);
        switch (gestureType) {
        case 0:
        case 1:
            mRenderer.onMusicChanged();
            break;
        }
    }

    /**
     * Queue changes need no action on this screen.
     */
    @Override
    public void onQueueChanged() {
    }
}
