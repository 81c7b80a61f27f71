/*
 * Hosts a five-band custom equalizer screen whose vertical seek bars push band gains to the music
 * service live as they move. Gains are held in LGEQValue as slider positions 0..20 and always sent
 * as position minus 10, so 10 is a flat band. On entry the saved values are loaded from
 * PreferenceUtils and shown. OK persists them and selects audio effect 7, while Cancel, Up, an
 * unplugged headset or any other exit reloads the saved values and reapplies the saved audio
 * effect. The isSoftBtn flag tells the lifecycle callbacks whether a button already settled the
 * result, so they skip that rollback.
 */
package com.lge.music.app;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.Toast;

import com.lge.music.R;
import com.lge.music.config.MusicConfig;
import com.lge.music.ui.common.verticalseekbar.VerticalSeekBar;
import com.lge.music.util.ELog;
import com.lge.music.util.MusicServiceHelper;
import com.lge.music.util.MusicUtils;
import com.lge.music.util.PreferenceUtils;

public class BandEQActivity extends NoStatusbarInLandActivity {

    /**
     * One bar per band, in the order 60, 230, 910, 4k and 14k, matching indexes 0..4 of LGEQValue;
     * they are rebound each time a layout is inflated.
     */
    private VerticalSeekBar vSeekBar, vSeekBar2, vSeekBar3, vSeekBar4, vSeekBar5;
    private Button mBtnCancel, mBtnFlat, mBtnOK;
    private MusicServiceHelper.ServiceToken mToken;
    /**
     * Set only by the OK and Cancel buttons; while true, onPause, onStop and onDestroy leave the
     * service state alone.
     */
    private boolean isSoftBtn = false;
    /**
     * Latches after the first unplug so the receiver calls finish() only once, even if more plug
     * broadcasts arrive before the activity is gone.
     */
    private boolean EarjackOff = false;
    /**
     * Closes the screen with RESULT_CANCELED when wired output is lost and Bluetooth A2DP is not
     * active. It is registered only when speaker EQ is unsupported.
     */
    private final BroadcastReceiver mHeadsetPlugReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context,
                              Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                // The platform sends 1 in this extra for plugged and 0 for unplugged; a missing
                // extra defaults to 0 and is treated as unplugged.
                final int nState = intent.getIntExtra("state", 0);
                ELog.d(ELog.getHashMap("nState", nState));
                final AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                // ACTION_HEADSET_PLUG is a sticky broadcast, so this also runs right after
                // registration. With no wired headset and no A2DP, the screen closes as soon as it
                // opens.
                if (!am.isBluetoothA2dpOn() && nState != 1 && !EarjackOff) {
                    ELog.i("[Audio Effect] Closed by AUDIO_OUTPATH_CHANGED");
                    EarjackOff = true;
                    BandEQActivity.this.setResult(RESULT_CANCELED);
                    finish();
                }
            }
        }
    };
    /**
     * Orientation setting
     */
    private static boolean IsOriented_Garo = false;
    /**
     * The 60 Hz bar, requested as the initial focus so key and accessibility navigation start at
     * the first band.
     */
    private View firstFocusView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int displayRotation;
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        displayRotation = display.getRotation();
        ELog.i("onCreate : " + displayRotation);

        if (getResources() != null) {
            // The requested orientation comes from a resource integer, so each device
            // configuration can lock or free rotation without code changes.
            this.setRequestedOrientation(getResources().getInteger(
                    R.integer.manifest_screen_orientation_config));
        }

        Intent intent = getIntent();
        if (intent != null) {
            // Only this extra enables the "effect on" toast shown by OK; without the extra it
            // stays false.
            mShowToast = intent.getBooleanExtra(SHOW_TOAST, false);
        }

        // Must match the unregister condition in onDestroy, or the receiver would leak or be
        // unregistered without ever being registered.
        if (!MusicConfig.isSpeakerEQSupported()) {
            IntentFilter iF = new IntentFilter();
            iF.addAction(Intent.ACTION_HEADSET_PLUG);
            registerReceiver(mHeadsetPlugReceiver, iF);
        }

        // Landscape layout is chosen only when the display is rotated by 90 or 270 and the
        // configuration is not portrait. For example, getRotation() returning 1 (ROTATE_90) with a
        // landscape configuration gives band7_land_eq, while 2 (ROTATE_180) always gives band7_eq.
        boolean isGaro = true;
        // Orientation exception processing
        if (displayRotation == SurfaceAngle.ROTATE_0
                || displayRotation == SurfaceAngle.ROTATE_180
                || this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            isGaro = false;
        }
        
        if (isGaro) {
            setContentView(R.layout.band7_land_eq);
            firstFocusView = (View)findViewById(R.id.GEQSeekBar60);
            // IsOriented_Garo is static, so it is shared across instances;
            // LGCustomEQ_MakingStructure reads it to pick which button IDs to bind.
            IsOriented_Garo= true;
        } else {
            setContentView(R.layout.band7_eq);
            firstFocusView = (View)findViewById(R.id.GEQSeekBar60);
            IsOriented_Garo = false;
        }
        if (firstFocusView != null) {
            firstFocusView.requestFocus();
        }

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Binding with a null connection only keeps the service alive; the token is released in
        // onDestroy.
        mToken = MusicServiceHelper.bindToService(this, null);
        setTitle(getString(R.string.sp_custom_NORMAL));

        // The saved gains must be in LGEQValue before LGCustomEQ_MakingStructure, because that
        // method sets the bar positions from the array before it attaches the listeners.
        LGCustomEQ_GetValue();

        LGCustomEQ_MakingStructure();
    }

    @Override
    protected void onResume() {
        ELog.i();
        super.onResume();

        boolean bChecker = false;
        // Snapshots the saved gains into backupLGEQValue; onStop later resends this snapshot.
        for (int nT = 0; nT < backupLGEQValue.length; nT++) {
            backupLGEQValue[nT] = PreferenceUtils.loadEqualizer(
                    getApplicationContext(), nT);
        }

        // Stops at the first band that differs from what is on screen; only then are the bars
        // updated.
        for (int nR = 0; nR < backupLGEQValue.length; nR++) {
            if (backupLGEQValue[nR] != LGEQValue[nR]) {
                bChecker = true;
                break;
            }
        }

        if (true == bChecker) {
            ELog.d("Set current custeom EQ setting");
            LGCustomEQ_CurrentValue();
        }
        // Always resends every band, so the service matches LGEQValue even when the bars were
        // already correct.
        LGCustomEQ_SettingValueToPlatform();
    }

    @Override
    protected void onPause() {
        ELog.i("isSoftBtn = " + isSoftBtn);
        super.onPause();
        // Reapplies the saved audio effect whenever the screen leaves the foreground without OK or
        // Cancel, so an unsaved preview does not stay active.
        if (!isSoftBtn) {
            restoreAudioEffectValue();
        }
    }

    @Override
    public void onStop() {
        ELog.i();
        super.onStop();
        // Without a button choice, the snapshot from onResume is resent, but only when the saved
        // effect is 7. Each stored position is shifted by 10 into the -10..+10 range, the same as
        // live edits.
        if (!isSoftBtn) {
            // 7 is the custom EQ audio effect
            if (PreferenceUtils.loadAudioEffect(getApplicationContext()) == 7) {
                for (int nCnt = 0; nCnt < 5; nCnt++) {
                    LGCustomEQ_Sender(nCnt, backupLGEQValue[nCnt] - 10);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        ELog.i();

        // if the activity was finished without the soft buttons,
        // rollback is executed.
        if (!isSoftBtn) {
            // Reloading from preferences undoes any unsaved slider moves before resending all five
            // bands and the saved effect.
            LGCustomEQ_GetValue();
            LGCustomEQ_SettingValueToPlatform();
            restoreAudioEffectValue();
        }
        // Cleared because the flag is static and would otherwise carry over to the next instance.
        IsOriented_Garo = false;
        // Releases the binding made in onCreate.
        MusicServiceHelper.unbindFromService(mToken);

        if (!MusicConfig.isSpeakerEQSupported()) {
            unregisterReceiverSafe(mHeadsetPlugReceiver);
        }

        super.onDestroy();
    }

    @Override
    public void onTrimMemory(int level) {
        ELog.d("level : " + level);

        // Levels are checked from highest down, so COMPLETE clears all three caches and MODERATE
        // up to below COMPLETE clears only the shared data cache.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_COMPLETE) {
            MusicUtils.clearAllCachedData();
            MusicUtils.clearPlaylistCountCache();
            MusicUtils.clearGenreCountCache();
        } else if (level >= ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
            MusicUtils.clearAllCachedData();
        }

        super.onTrimMemory(level);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        WindowManager wm = getWindowManager();
        // Without a window manager the layout is not swapped, and the bars and buttons stay bound
        // to the current views.
        if (wm == null) {
            return;
        }
        // Inflating a new layout replaces every view, so the bars and buttons must be looked up
        // and wired again; LGEQValue keeps the gains across the swap.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                IsOriented_Garo = false;
                setContentView(R.layout.band7_eq);
                firstFocusView = (View)findViewById(R.id.GEQSeekBar60);
                if (firstFocusView != null) {
                    firstFocusView.requestFocus();
                }
                // Restores the bar positions from LGEQValue and rebinds the listeners and the
                // portrait button IDs.
                LGCustomEQ_MakingStructure();
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                IsOriented_Garo = true;
                setContentView(R.layout.band7_land_eq);
                firstFocusView = (View)findViewById(R.id.GEQSeekBar60);
                if (firstFocusView != null) {
                    firstFocusView.requestFocus();
                }
                LGCustomEQ_MakingStructure();
                break;
            default:
                break;
        }
    }

    /**
     * Delegates to MusicUtils so that unregistering during teardown goes through a single helper.
     */
    private void unregisterReceiverSafe(BroadcastReceiver receiver) {
        MusicUtils.unregisterReceiverSafe(this, receiver);
    }

    // Audio Effect
    private int[] LGEQValue = {10, 10, 10, 10, 10};
    private boolean mShowToast = false;

    /**
     * Intent extra key read in onCreate to decide whether OK shows the "effect on" toast.
     */
    public final static String SHOW_TOAST = "ShowToastInBandEQ";

    /**
     * Speaks the band name and its signed gain through the band's own bar. nStep 0..4 selects the
     * band, and any other value announces nothing. The callers pass LGEQValue minus 10, so
     * position 13 is read as 3.
     */
    private void talkbackCurrentValue(int nStep, int nValue) {
        AccessibilityEvent contentChangeEvent =
                AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        if (contentChangeEvent != null) {
            if (nStep == 0) {
                String Item = getResources().getString(R.string.bandeq_60);
                vSeekBar.announceForAccessibility(String.format(getResources().getString(
                        R.string.sp_talkback_custom_eq_value_NORMAL), Item, nValue));
            } else if (nStep == 1) {
                String Item = getResources().getString(R.string.bandeq_230);
                vSeekBar2.announceForAccessibility(String.format(getResources().getString(
                        R.string.sp_talkback_custom_eq_value_NORMAL), Item, nValue));
            } else if (nStep == 2) {
                String Item = getResources().getString(R.string.bandeq_910);
                vSeekBar3.announceForAccessibility(String.format(getResources().getString(
                        R.string.sp_talkback_custom_eq_value_NORMAL), Item, nValue));
            } else if (nStep == 3) {
                String Item = getResources().getString(R.string.bandeq_4k_talkback);
                vSeekBar4.announceForAccessibility(String.format(getResources().getString(
                        R.string.sp_talkback_custom_eq_value_NORMAL), Item, nValue));
            } else if (nStep == 4) {
                String Item = getResources().getString(R.string.bandeq_14k_talkback);
                vSeekBar5.announceForAccessibility(String.format(getResources().getString(
                        R.string.sp_talkback_custom_eq_value_NORMAL), Item, nValue));
            }
        }
    }

    /**
     * Binds the five bars, sets their accessibility descriptions and attaches listeners that write
     * each new position into LGEQValue and send it to the service at once. It then wires the
     * button set for the current orientation. It must run after a layout with all these IDs has
     * been set.
     */
    private void LGCustomEQ_MakingStructure() {

        // Default value is '10'(0).
        LGCustomEQ_CurrentValue();

        // Captured by the listeners below; it is queried when a drag ends, so turning TalkBack on
        // or off later is still honored.
        final AccessibilityManager am = (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);

        vSeekBar = (VerticalSeekBar) findViewById(R.id.GEQSeekBar60);
        vSeekBar2 = (VerticalSeekBar) findViewById(R.id.GEQSeekBar230);
        vSeekBar3 = (VerticalSeekBar) findViewById(R.id.GEQSeekBar910);
        vSeekBar4 = (VerticalSeekBar) findViewById(R.id.GEQSeekBar4k);
        vSeekBar5 = (VerticalSeekBar) findViewById(R.id.GEQSeekBar14k);

        // Each description is built from one shared format string plus the band name; the 4k and
        // 14k bands use the talkback variants of their names.
        vSeekBar.setContentDescription(String.format(
                getResources().getString(R.string.sp_talkback_eq_first_access_NORMAL),
                getResources().getString(R.string.bandeq_60)));
        vSeekBar2.setContentDescription(String.format(
                getResources().getString(R.string.sp_talkback_eq_first_access_NORMAL),
                getResources().getString(R.string.bandeq_230)));
        vSeekBar3.setContentDescription(String.format(
                getResources().getString(R.string.sp_talkback_eq_first_access_NORMAL),
                getResources().getString(R.string.bandeq_910)));
        vSeekBar4.setContentDescription(String.format(
                getResources().getString(R.string.sp_talkback_eq_first_access_NORMAL),
                getResources().getString(R.string.bandeq_4k_talkback)));
        vSeekBar5.setContentDescription(String.format(
                getResources().getString(R.string.sp_talkback_eq_first_access_NORMAL),
                getResources().getString(R.string.bandeq_14k_talkback)));

        // 60Hz
        vSeekBar.setOnSeekBarChangeListener(
                new VerticalSeekBar.OnSeekBarChangeListener() {

                    public void onStopTrackingTouch(
                            VerticalSeekBar seekBar) {
                        // The gain is spoken only when a drag ends and accessibility is on, not on
                        // every progress step.
                        if (am.isEnabled()) {
                            talkbackCurrentValue(0, LGEQValue[0] - 10);
                        }
                    }


                    public void onStartTrackingTouch(
                            VerticalSeekBar seekBar) {
                        //do nothing.
                    }

                    public void onProgressChanged(
                            VerticalSeekBar seekBar, int progress,
                            boolean fromUser) {
                        // Every progress change is sent at once, so the user hears the band change
                        // while dragging. For example, progress 15 sends +5 and progress 0 sends
                        // -10.
                        LGEQValue[0] = progress;
                        {
                            LGCustomEQ_Sender(0, (LGEQValue[0] - 10));
                        }
                    }
                });

        // Caps the bar at 20 so that, with the offset of 10, gains stay within -10..+10.
        vSeekBar.setMax(20);

        //230Hz
        vSeekBar2.setOnSeekBarChangeListener(
                new VerticalSeekBar.OnSeekBarChangeListener() {

                    public void onStopTrackingTouch(
                            VerticalSeekBar seekBar) {
                        if (am.isEnabled()) {
                            talkbackCurrentValue(1, LGEQValue[1] - 10);
                        }
                    }


                    public void onStartTrackingTouch(
                            VerticalSeekBar seekBar) {
                        //do nothing.
                    }

                    public void onProgressChanged(
                            VerticalSeekBar seekBar, int progress,
                            boolean fromUser) {
                        LGEQValue[1] = progress;
                        {
                            LGCustomEQ_Sender(1, (LGEQValue[1] - 10));
                        }
                    }
                });

        vSeekBar2.setMax(20);

        //910hz
        vSeekBar3.setOnSeekBarChangeListener(
                new VerticalSeekBar.OnSeekBarChangeListener() {

                    public void onStopTrackingTouch(
                            VerticalSeekBar seekBar) {
                        if (am.isEnabled()) {
                            talkbackCurrentValue(2, LGEQValue[2] - 10);
                        }
                    }


                    public void onStartTrackingTouch(
                            VerticalSeekBar seekBar) {
                        //do nothing.
                    }

                    public void onProgressChanged(
                            VerticalSeekBar seekBar, int progress,
                            boolean fromUser) {
                        LGEQValue[2] = progress;
                        {
                            LGCustomEQ_Sender(2, (LGEQValue[2] - 10));
                        }
                    }
                });

        vSeekBar3.setMax(20);

        //4k
        vSeekBar4.setOnSeekBarChangeListener(
                new VerticalSeekBar.OnSeekBarChangeListener() {

                    public void onStopTrackingTouch(
                            VerticalSeekBar seekBar) {
                        if (am.isEnabled()) {
                            talkbackCurrentValue(3, LGEQValue[3] - 10);
                        }
                    }


                    public void onStartTrackingTouch(
                            VerticalSeekBar seekBar) {
                        //do nothing.
                    }

                    public void onProgressChanged(
                            VerticalSeekBar seekBar, int progress,
                            boolean fromUser) {
                        LGEQValue[3] = progress;
                        {
                            LGCustomEQ_Sender(3, (LGEQValue[3] - 10));
                        }
                    }
                });

        vSeekBar4.setMax(20);

        //14k
        vSeekBar5.setOnSeekBarChangeListener(
                new VerticalSeekBar.OnSeekBarChangeListener() {

                    public void onStopTrackingTouch(
                            VerticalSeekBar seekBar) {
                        if (am.isEnabled()) {
                            talkbackCurrentValue(4, LGEQValue[4] - 10);
                        }
                    }


                    public void onStartTrackingTouch(
                            VerticalSeekBar seekBar) {
                        //do nothing.
                    }

                    public void onProgressChanged(
                            VerticalSeekBar seekBar, int progress,
                            boolean fromUser) {
                        LGEQValue[4] = progress;
                        {
                            LGCustomEQ_Sender(4, (LGEQValue[4] - 10));
                        }
                    }
                });

        vSeekBar5.setMax(20);

        // Picks the button IDs for the layout that was inflated last, as recorded in
        // IsOriented_Garo.
        if (IsOriented_Garo == false) {
            // Main & Common Button
            LGCustomEQ_Btn();
        } else {
            LGCustomEQ_Btn_land();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up acts like Cancel without the explicit reload. isSoftBtn stays false, so onPause and
        // onDestroy perform the rollback.
        switch (item.getItemId()) {
           case android.R.id.home:
                setResult(Activity.RESULT_CANCELED);
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Button layout for portrait orientation.
     */
    private void LGCustomEQ_Btn() {

        // These IDs exist only in the portrait layout; the landscape layout uses the _land
        // variants.
        mBtnCancel = (Button) findViewById(R.id.BtnCancel);
        mBtnFlat = (Button) findViewById(R.id.BtnFlat);
        mBtnOK = (Button) findViewById(R.id.BtnOK);

        mBtnCancel.setEnabled(true);

        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Set first so the lifecycle callbacks run after finish() do not roll back a
                // second time.
                isSoftBtn = true;
                LGCustomEQ_GetValue();
                LGCustomEQ_SettingValueToPlatform();
                restoreAudioEffectValue();
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });

        mBtnFlat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Position 10 is the centre of 0..20, so every band is sent 0. Nothing is saved
                // until OK is pressed.
                for (int nStep = 0; nStep < 5; nStep++) {
                    LGEQValue[nStep] = 10;
                }
                LGCustomEQ_CurrentValue();
                LGCustomEQ_SettingValueToPlatform();
            }
        });

        mBtnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Set before finish() so later lifecycle callbacks keep the values this button
                // saves.
                isSoftBtn = true;
                // Saves the effect, then the gains, then applies effect 7, so the service and
                // preferences agree once the screen closes.
                PreferenceUtils.saveAudioEffect(getApplicationContext(), 7);
                LGCustomEQ_SetValue();
                MusicServiceHelper.setAudioEffect(7);
                if (true == mShowToast) {
                    showToast(R.string.sp_audio_effect_on_NORMAL);
                }
                // Shown in addition to the optional toast when the playing file makes audio
                // effects unusable; OK still saves and applies the settings.
                if (MusicServiceHelper.isHifiFilePlaying()) {
                    MusicUtils.showToast(BandEQActivity.this,
                            getResources().getString(R.string.cannot_use_audio_effiects_high_resolution));
                }

                setResult(RESULT_OK);
                finish();
            }
        });
    }

    // Button layout for landscape orientation.
    private void LGCustomEQ_Btn_land() {

        // Same actions as the portrait set but bound to the landscape IDs; it also leaves the
        // Cancel enabled state unchanged.
        mBtnCancel = (Button) findViewById(R.id.BtnCancel_land);
        mBtnFlat = (Button) findViewById(R.id.BtnFlat_land);
        mBtnOK = (Button) findViewById(R.id.BtnOK_land);

        // Reloads the saved gains, resends them and reapplies the saved effect, so any preview
        // made on this screen is discarded.
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                isSoftBtn = true;
                LGCustomEQ_GetValue();
                LGCustomEQ_SettingValueToPlatform();
                restoreAudioEffectValue();
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });

        mBtnFlat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                for (int nStep = 0; nStep < 5; nStep++) {
                    LGEQValue[nStep] = 10;
                }
                LGCustomEQ_CurrentValue();
                LGCustomEQ_SettingValueToPlatform();
            }
        });
        mBtnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                isSoftBtn = true;
                PreferenceUtils.saveAudioEffect(getApplicationContext(), 7);
                LGCustomEQ_SetValue();
                MusicServiceHelper.setAudioEffect(7);
                if (true == mShowToast) {
                    showToast(R.string.sp_audio_effect_on_NORMAL);
                }
                if (MusicServiceHelper.isHifiFilePlaying()) {
                    MusicUtils.showToast(BandEQActivity.this,
                            getResources().getString(R.string.cannot_use_audio_effiects_high_resolution));
                }

                setResult(RESULT_OK);
                finish();
            }
        });

    }


    /**
     * Sends all five bands as position minus 10; with the default array every band gets 0.
     */
    public void LGCustomEQ_SettingValueToPlatform() {
        for (int nStep = 0; nStep < 5; nStep++) {
            LGCustomEQ_Sender(nStep, (LGEQValue[nStep] - 10));
        }
    }

    /**
     * Looks the bars up again rather than using the fields, so it also works when called before
     * LGCustomEQ_MakingStructure has bound them. The maximum is set before the progress so a
     * position up to 20 is not clamped.
     */
    public void LGCustomEQ_CurrentValue() {
        VerticalSeekBar vSeekBar_60 = (VerticalSeekBar) findViewById(R.id.GEQSeekBar60);
        vSeekBar_60.setMax(20);
        vSeekBar_60.setProgress(LGEQValue[0]);

        VerticalSeekBar vSeekBar_230 = (VerticalSeekBar) findViewById(R.id.GEQSeekBar230);
        vSeekBar_230.setMax(20);
        vSeekBar_230.setProgress(LGEQValue[1]);

        VerticalSeekBar vSeekBar_910 = (VerticalSeekBar) findViewById(R.id.GEQSeekBar910);
        vSeekBar_910.setMax(20);
        vSeekBar_910.setProgress(LGEQValue[2]);

        VerticalSeekBar vSeekBar_4k = (VerticalSeekBar) findViewById(R.id.GEQSeekBar4k);
        vSeekBar_4k.setMax(20);
        vSeekBar_4k.setProgress(LGEQValue[3]);

        VerticalSeekBar vSeekBar_14k = (VerticalSeekBar) findViewById(R.id.GEQSeekBar14k);
        vSeekBar_14k.setMax(20);
        vSeekBar_14k.setProgress(LGEQValue[4]);
    }

    /**
     * Filled from preferences in onResume and resent by onStop; the initial zeros are used only if
     * onStop runs before any onResume.
     */
    private int[] backupLGEQValue = {0, 0, 0, 0, 0};

    /**
     * Stores raw positions 0..20, not signed gains, which is the form LGCustomEQ_GetValue reads
     * back.
     */
    private void LGCustomEQ_SetValue() {

        for (int nT = 0; nT < 5; nT++) {
            PreferenceUtils.saveEqualizer(getApplicationContext(), nT, LGEQValue[nT]);
        }
    }

    /**
     * Overwrites all five in-memory positions with the saved ones, discarding unsaved edits.
     */
    private void LGCustomEQ_GetValue() {
        for (int nT = 0; nT < 5; nT++) {
            LGEQValue[nT] = PreferenceUtils.loadEqualizer(getApplicationContext(), nT);
        }
    }

    /**
     * Single point through which every band change reaches the service; EQStep is the band index
     * 0..4 and EQValue the signed gain.
     */
    public void LGCustomEQ_Sender(int EQStep, int EQValue) {
        MusicServiceHelper.setCustomEQ(EQStep, EQValue);
    }

    private Toast mToast;

    /**
     * One Toast is reused, so a second call replaces the text on screen instead of queueing
     * another toast.
     */
    private void showToast(int toastString) {
        if (mToast == null) {
            mToast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
        }
        mToast.setText(toastString);
        mToast.show();
    }

    /**
     * Reapplies whatever effect preferences hold; after OK this is 7, and otherwise it is the
     * effect in use before this screen was opened.
     */
    private void restoreAudioEffectValue() {
        MusicServiceHelper.setAudioEffect(PreferenceUtils.loadAudioEffect(getApplicationContext()));
    }

    /**
     * Surface default angle
     */
    public static class SurfaceAngle {
        /**
         * These values match the codes returned by Display.getRotation(), which onCreate compares
         * against them.
         */
        public static final int ROTATE_0 = 0;
        public static final int ROTATE_90 = 1;
        public static final int ROTATE_180 = 2;
        public static final int ROTATE_270 = 3;
    }

}
