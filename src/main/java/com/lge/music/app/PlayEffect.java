/*
 * Shows a bottom-anchored popup with an audio effect preset list and a pitch/speed panel as tabs,
 * and applies each choice to the playback service as soon as it is made. Working values
 * (mTempAudioEffectType, mPitchValueIdx, mPlaybackSpeedIdx) hold live edits, while the saved
 * preferences and the static backup indices hold the last committed state. OK writes the working
 * values to preferences and copies them to the backups; Cancel and every onDestroy push the saved
 * effect and backup indices back to the service. The tab-change listener moves the user off a tab
 * that cannot be used, and onPause finishes the popup unless BandEQActivity or multi-window keeps
 * it open.
 */
package com.lge.music.app;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.lge.music.R;
import com.lge.music.config.MusicConfig;
import com.lge.music.util.ELog;
import com.lge.music.util.LDBUtils;
import com.lge.music.util.MusicServiceHelper;
import com.lge.music.util.MusicUtils;
import com.lge.music.util.PreferenceUtils;
import com.lge.music.util.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends ListActivity so the preset list is the activity's own android.R.id.list view, which
 * createTabHost uses as the first tab's content and whose clicks arrive in onListItemClick.
 */
public class PlayEffect extends ListActivity implements MusicUtils.Defs {

    /**
     * Replaced on every createTabHost call, because setContentView replaces the layout; any view
     * looked up before a rebuild belongs to the discarded tree.
     */
    TabHost mTabHost                    = null;

    /**
     * Null until createAudioEffectTab runs, which happens only when the effect type is not -1;
     * onActivityResult checks for that case.
     */
    private ListView mAudioEffectList   = null;
    /**
     * Both tags are the localized tab titles and are set in createTabHost; mFirstTabTag is
     * assigned even when the first tab is not added, so a non-null tag does not prove that the tab
     * exists.
     */
    private String mFirstTabTag         = null;
    private String mSecondTabTag        = null;

    /* Audio Effect Type, set once in onCreate */
    private int mAudioEffectType;
    /**
     * Effect value currently applied by this popup; loaded from preferences on create, changed by
     * list clicks, compared with the saved value in restoreEqualizerMode and persisted by OK.
     */
    private int mTempAudioEffectType      = 0;

    /**
     * Filled from MusicUtils.getAudioEffectEntries; a null result leaves the list without an
     * adapter.
     */
    private CharSequence[] mEffectEntries;

    /**
     * Index values for sHostTabPosition; SECOND_TAB is the pitch/speed tab only when the preset
     * tab is also present, otherwise that tab sits at index 0.
     */
    public static final int FIRST_TAB        = 0;
    public static final int SECOND_TAB       = 1;

    /**
     * Static, so the tab index outlives the activity and the next onCreate opens on the same tab;
     * onTabChanged also reads it as the previously styled tab that must be un-bolded.
     */
    private static int sHostTabPosition     = FIRST_TAB;
    /**
     * Pixel height of the whole preset list, measured lazily by EffectArrayAdapter.getView; 0
     * means not measured yet, and onDestroy resets it so each popup measures again.
     */
    private static int sAudioEffectHeight   = 0;

    /*
    * pitch : 0 ~ 24
    * playspeed : 0 ~ 15
    * it will be sent to MusicPlaybacService
    */
    private static int mPitchValueIdx       = 12;
    /**
     * Working indices change with each button press and go to the service at once; backup indices
     * keep the last committed values, copied from preferences on create and from the working
     * values on OK, and are what Cancel and onDestroy restore. All four are static, so
     * isPitchSpeedChaning can read them without an instance.
     */
    private static int mBackUpPitchValueIdx = 12;

    /**
     * Index 5 is the speed the reset button restores and the only middle index drawn in the
     * theme's primary colour; index 12 plays the same role for pitch.
     */
    private static int mPlaybackSpeedIdx        = 5;
    private static int mBackUpPlaybackSpeedIdx  = 5;

    /**
     * Obtained by bindToService in onCreate and passed to unbindFromService in onDestroy; whenever
     * getService() returns null, setPlaySpeed and setPitch skip both the service call and the view
     * refresh.
     */
    private MusicServiceHelper.ServiceToken mToken;

    /**
     * Returns true while either working index differs from its backup, meaning a pitch or speed
     * change has been sent but neither committed by OK nor rolled back. Example: speed backup 5,
     * one press of speed up makes mPlaybackSpeedIdx 6, so this returns true until OK copies 6 to
     * the backup or restorePitchSpeedMode copies 5 back.
     */
    public static boolean isPitchSpeedChaning() {
        if( (mPlaybackSpeedIdx != mBackUpPlaybackSpeedIdx) ||
                (mPitchValueIdx != mBackUpPitchValueIdx)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        ELog.d();

        // Anchors the window to the bottom of the screen so the activity appears as a popup.
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);

        // Hardware volume keys adjust the music stream while this popup has focus.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Must run before setContentView, which createTabHost calls next; requesting a window
        // feature after content has been added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Read once; -1 selects the single-tab indicator layouts and skips the preset tab, and
        // later branches key on the same check.
        mAudioEffectType = MusicConfig.getAudioEffectType();
        ELog.d("mAudioEffectType = " + mAudioEffectType);

        // isCreate true makes both tab builders load working and backup values from preferences.
        createTabHost(true);
        // The tab change listener is already installed by createTabHost, so this call and the
        // switches below run its checks whenever the index actually changes.
        mTabHost.setCurrentTab(sHostTabPosition);

        // With a preset tab present, output path 1 on a device without speaker EQ forces the
        // pitch/speed tab; otherwise, when canSetPitchSpeed is false, the preset tab is forced.
        // sHostTabPosition is updated to match either way.
        if (MusicConfig.getAudioEffectType() != -1) {
            if (!MusicConfig.isSpeakerEQSupported() &&
                    (MusicUtils.getAudioOutpath(this) == 1)) {
                mTabHost.setCurrentTabByTag(mSecondTabTag);
                sHostTabPosition = SECOND_TAB;
            } else {
                if (!canSetPitchSpeed()) {
                    mTabHost.setCurrentTabByTag(mFirstTabTag);
                    sHostTabPosition = FIRST_TAB;
                }
            }
        }
        // Must follow the tab selection, because the reset button's visibility depends on the
        // current tab.
        setPopupButton();
        //init bind
        mToken = MusicServiceHelper.bindToService(this, null);
        // register headset plug receiver
        if (!MusicConfig.isSpeakerEQSupported()) {
            // Registered only when speaker EQ is unsupported; onDestroy unregisters under the same
            // condition, so both checks must stay identical.
            IntentFilter mIntentFilter = new IntentFilter();
            mIntentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
            registerReceiver(mHeadsetPlugReceiver, mIntentFilter);
        }

        // Styles the titles for the chosen index; onTabChanged keeps them in step after this.
        setTabTextStyle(sHostTabPosition);
    }

    /**
     * Builds the whole layout and both tabs. isCreate true (onCreate) reloads working values from
     * preferences, while false (onConfigurationChanged) redraws the values already in memory so
     * uncommitted edits survive a rotation.
     */
    public void createTabHost(boolean isCreate) {

        setTitle(this.getString(R.string.sp_audio_effect_NORMAL));

        // Landscape hides the status bar; onConfigurationChanged clears the flag again for
        // portrait.
        if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ) {
            getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN );
        }

        // Replaces the entire view tree, so every view reference and listener set before this call
        // must be created again.
        setContentView(R.layout.activity_play_effect);

        mTabHost = (TabHost) findViewById(R.id.tabHost);
        mTabHost.setup();

        mFirstTabTag = this.getString(R.string.equalizer);
        TabSpec firstTabSpec = mTabHost.newTabSpec(mFirstTabTag);
        // The first tab shows the ListActivity's own list view.
        firstTabSpec.setContent(android.R.id.list);

        RelativeLayout tabLayout;
        // setTabTextStyle and onTabChanged touch R.id.bottomLine only when the type is not -1, so
        // only the audio_effect_tab layout needs that view.
        if (mAudioEffectType == -1) {
            tabLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.audio_effect_single_tab, null);
        } else {
            tabLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.audio_effect_tab, null);
        }
        TextView tabTitle = (TextView) tabLayout.findViewById(R.id.tabTitle);
        tabTitle.setText(mFirstTabTag);
        firstTabSpec.setIndicator(tabLayout);

        // The preset tab and its list are built only for types other than -1; with -1 the
        // pitch/speed tab is the only tab.
        int audioEffectType = MusicConfig.getAudioEffectType();
        if (audioEffectType != -1) {
            mTabHost.addTab(firstTabSpec);
            createAudioEffectTab(isCreate);
        }
        /* not support pitch and speed control in HiFi */
        mSecondTabTag = this.getString(R.string.pitch_speed);
        TabSpec secondTabSpec = mTabHost.newTabSpec(mSecondTabTag);
        secondTabSpec.setContent(R.id.pitch_n_speed);
        if (mAudioEffectType == -1) {
            tabLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.audio_effect_single_tab, null);
        } else {
            tabLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.audio_effect_tab, null);
        }
        tabTitle = (TextView) tabLayout.findViewById(R.id.tabTitle);
        tabTitle.setText(mSecondTabTag);
        secondTabSpec.setIndicator(tabLayout);
        // The pitch/speed tab is always added, after the preset tab when both exist.
        mTabHost.addTab(secondTabSpec);


        // isCreate decides whether the indices come from preferences or stay as they are.
        createPlaySpeedTab(isCreate);

        boolean isMultiWindow = isInMultiWindowMode();
        boolean isSecondScreen = MusicUtils.getCurrentDisplayId(this) == 4;
        // In portrait, outside multi-window and off display id 4, when the TabHost has a single
        // child and the pitch/speed tab is current, its frame gets the preset list height
        // estimated at 49 dp per entry; for example, 8 entries give 392 dp converted to pixels.
        if (mTabHost.getChildCount() == 1
                && mSecondTabTag.equals(mTabHost.getCurrentTabTag())
                && !isMultiWindow
                && !isSecondScreen
                && this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            FrameLayout.LayoutParams fParam = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) (MusicUtils.getAudioEffectEntries(this).length * MusicUtils.dipToPx(this, 49.0F)));
            FrameLayout listFrame = (FrameLayout) findViewById(R.id.pitch_n_speed);
            listFrame.setLayoutParams(fParam);
        }

        // Installed last, so adding tabs above does not run the listener's redirect and styling
        // logic.
        OnTabChangeListener OnTabChangeListener = mOnTabChangeListener;
        mTabHost.setOnTabChangedListener(OnTabChangeListener);
    }

    /**
     * True only when no hi-fi file is playing and MusicUtils.mPlayType is 900; otherwise both
     * inputs are logged and false is returned. setPlaySpeed, setPitch and onCreate's tab choice
     * all depend on it.
     */
    private  boolean canSetPitchSpeed() {
        boolean bPlaySpeed = false;
        if (!MusicServiceHelper.isHifiFilePlaying() && MusicUtils.mPlayType == 900) {
            bPlaySpeed = true;
        } else {
            ELog.d("Hifi playing : " + MusicServiceHelper.isHifiFilePlaying());
            ELog.d("mPlayType : " + MusicUtils.mPlayType);
        }
        return bPlaySpeed;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The index is saved first because createTabHost builds a new TabHost, which starts at its
        // first tab.
        int currentTab = mTabHost.getCurrentTab();
        // false keeps the in-memory working values instead of reloading preferences.
        createTabHost(false);
        mTabHost.setCurrentTab(currentTab);
        // Rebinds OK, reset and cancel on the freshly inflated buttons.
        setPopupButton();
        setTabTextStyle(currentTab);
        super.onConfigurationChanged(newConfig);
        // Unlike createTabHost, this branch also clears fullscreen when the new orientation is not
        // landscape.
        if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ) {
            getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN );
        }
        else
        {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    protected void onResume() {
        ELog.d();
        super.onResume();
        // Cleared on every resume so that, after returning from BandEQActivity, the next onPause
        // finishes the popup again.
        mCustomEQClicked = false;

        IntentFilter metaFilter = new IntentFilter();
        // Registered here and unregistered in onPause, so track-change broadcasts re-apply pitch
        // and speed only while the popup is in the foreground.
        metaFilter.addAction("com.lge.music.metachanged");
        registerReceiver(mMetaChangedListener, metaFilter);
    }

    @Override
    protected void onPause() {
        ELog.d();
        unregisterReceiverSafe(mMetaChangedListener);
        super.onPause();

        boolean isMultiResume = isInMultiWindowMode();
        // Leaving the popup any other way finishes it, and onDestroy then rolls back uncommitted
        // changes; launching BandEQActivity or running in multi-window keeps it alive.
        if(!mCustomEQClicked && !isMultiResume)
        {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after finish to suppress the closing animation; every finish route in this class
        // goes through this override.
        overridePendingTransition(0, 0);
    }

    /**
     * Puts the service back on the saved preset. It sends only when the saved value differs from
     * the working one, then syncs the working value. For example, saved 2 and working 4 calls
     * setAudioEffect(2) and sets mTempAudioEffectType to 2, while saved 2 and working 2 does
     * nothing.
     */
    private void restoreEqualizerMode() {
        ELog.d();

        int eqValue = PreferenceUtils.loadAudioEffect(getApplicationContext());

        if(mTempAudioEffectType != eqValue) {
            MusicServiceHelper.setAudioEffect(eqValue);
            mTempAudioEffectType = eqValue;
        }
    }

    @Override
    protected void onStop() {
        ELog.d();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        ELog.d();

        // Warns when a hi-fi file is playing while the working effect is not 0, or the backup
        // speed or pitch is not at its default of 5 or 12; the message depends on whether a preset
        // tab exists.
        if (MusicServiceHelper.isHifiFilePlaying() &&
                (mTempAudioEffectType != 0 ||
                        mBackUpPlaybackSpeedIdx != 5 ||
                        mBackUpPitchValueIdx != 12)) {
            if (MusicConfig.getAudioEffectType() == -1) {
                MusicUtils.showToast(this, this.getString(R.string.cannot_use_pitch_n_speed_high_resolution));
            } else {
                MusicUtils.showToast(this, this.getString(R.string.cannot_use_audio_effiects_high_resolution));
            }
        }

        ELog.d("[Audio Effect] restoreEqualizerMode druing stop");
        // Runs on every destroy, including after OK; by then saved and working values match, so
        // the preset is not resent and pitch and speed are resent unchanged.
        restoreEqualizerMode();
        restorePitchSpeedMode();

        if (!MusicConfig.isSpeakerEQSupported()) {
            unregisterReceiverSafe(mHeadsetPlugReceiver);
        }
        //unbind
        MusicServiceHelper.unbindFromService(mToken);
        //initialize value
        sAudioEffectHeight = 0;

        super.onDestroy();
    }

    /**
     * Used for both receivers, from onPause and onDestroy.
     */
    private void unregisterReceiverSafe(BroadcastReceiver receiver) {
        ELog.i();
        MusicUtils.unregisterReceiverSafe(this, receiver);
    }

    /**
     * Copies each backup index into its working index and pushes it to the service; bStore false
     * skips the view refresh, since this runs from onDestroy or just before finish.
     */
    private void restorePitchSpeedMode() {
        mPlaybackSpeedIdx = mBackUpPlaybackSpeedIdx;
        setPlaySpeed(false);

        mPitchValueIdx = mBackUpPitchValueIdx;
        setPitch(false);
    }

    private void setPopupButton() {
        ELog.d();
        // Looked up on every call because createTabHost may have inflated new buttons;
        // onTabChanged also calls this method to refresh the reset button's visibility.
        Button doneBtn = (Button)findViewById(R.id.okBtn);
        // Commits. The preset is only saved, because list clicks already applied it to the
        // service. Copying the working indices to the backups makes isPitchSpeedChaning false, and
        // makes the restore in onDestroy resend the same values.
        doneBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ELog.d(mTabHost.getCurrentTabTag());
                /* save band equalizer */
                PreferenceUtils.saveAudioEffect(getApplicationContext(), mTempAudioEffectType);

                /* save Playback Speed */
                PreferenceUtils.savePlaybackSpeed(getApplicationContext(), mPlaybackSpeedIdx);
                mBackUpPlaybackSpeedIdx = mPlaybackSpeedIdx;

                /* save PitchValue */
                PreferenceUtils.savePitch(getApplicationContext(), mPitchValueIdx);
                mBackUpPitchValueIdx = mPitchValueIdx;

                setResult(RESULT_OK, null);
                PlayEffect.this.finish();
            }
        });
        ImageView resetBtn = (ImageView)findViewById(R.id.resetBtn);
        // Reset only acts on pitch and speed, so it is hidden while the preset tab is current.
        if(mFirstTabTag != null && mFirstTabTag.equals(mTabHost.getCurrentTabTag())) {
            resetBtn.setVisibility(View.GONE);
        } else {
            resetBtn.setVisibility(View.VISIBLE);
        }
        // Returns both working indices to their defaults and refreshes the views; the backups are
        // unchanged, so Cancel still reverts to the committed values.
        resetBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPlaybackSpeedIdx = 5;
                setPlaySpeed(true);

                mPitchValueIdx = 12;
                setPitch(true);

                // usage log
                LDBUtils.sendLog(getApplicationContext(), "Music_PitchSpeed", "Reset");
            }
        });
        Button cancelBtn = (Button)findViewById(R.id.cancelBtn);
        // Reverts the service to the saved preset and the backup indices before closing; onDestroy
        // repeats the same restores, which by then send no new preset.
        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                restoreEqualizerMode();
                restorePitchSpeedMode();
                ELog.d();
                PlayEffect.this.finish();
            }
        });
    }

    /**
     * Fills the preset list and checks the row for the working effect value, which comes from
     * preferences on create and from mTempAudioEffectType on rebuilds.
     */
    private void createAudioEffectTab(boolean isCreate) {

        int eqValue = 0;

        /* if isCreate == true, it will pull equalizer value from preference */
        if (isCreate) {
            eqValue = PreferenceUtils.loadAudioEffect(getApplicationContext());
            // Syncs the working value with the preference, so restoreEqualizerMode sees no
            // difference unless the user picks another preset.
            mTempAudioEffectType = eqValue;
        } else {
            eqValue = mTempAudioEffectType;
        }

        mAudioEffectList = this.getListView();
        mAudioEffectList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        List<String> effectNames = new ArrayList<String>();

        mEffectEntries = MusicUtils.getAudioEffectEntries(this);

        // A null entry array leaves the list with no adapter and no checked row, while the tab
        // itself still exists.
        if (mEffectEntries == null) {
            ELog.e("mEffectEntries is null");
            return;
        }

        // Each entry is cast to String, so the array must hold String instances.
        for (CharSequence chars : mEffectEntries) {
            effectNames.add((String) chars);
        }

        // The divider height is passed in so the adapter can add it to the measured list height.
        int dividerHeight = mAudioEffectList.getDividerHeight();
        EffectArrayAdapter adapter = new EffectArrayAdapter<String>(this,
                R.layout.simple_list_item_single_choice,
                android.R.id.text1,
                effectNames,
                dividerHeight);
        mAudioEffectList.setAdapter(adapter);

        // Effect values and list positions are not the same numbers, so the value is mapped to its
        // row before the row is checked and scrolled to.
        mAudioEffectList.setItemChecked(MusicUtils.adjustEffectValueToDialogIndex(this, eqValue), true);
        mAudioEffectList.setSelection(MusicUtils.adjustEffectValueToDialogIndex(this, eqValue));

        // With a hardware keypad, focus goes to the list only while the preset tab is current.
        if (MusicUtils.isHWKeypadMode(this) && getListView() != null && mFirstTabTag.equals(mTabHost.getCurrentTabTag())) {
            getListView().requestFocus();
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

        // Converts the clicked row back to an effect value and records it as the working effect
        // before any branch, so Cancel or restoreEqualizerMode can undo it.
        int audioEffectValue;
        audioEffectValue = MusicUtils.adjustDialogIndexToEffectValue(getApplicationContext(), position);
        mTempAudioEffectType = audioEffectValue;

        // 7 is the custom band EQ
        if(audioEffectValue == 7) {
            // The custom entry opens BandEQActivity with request code 73 instead of applying a
            // value here; with a wired headset, the first such open shows the volume warning
            // dialog, and later opens show only a toast.
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            boolean isHeadsetOn = audioManager.isWiredHeadsetOn();

            ELog.d("isWiredHeadsetOn = " + isHeadsetOn);

            if(isHeadsetOn) {
                // load IsFirstTimeCustomEQVolumeWarning
                boolean isFirst = PreferenceUtils.loadIsFirstTimeCustomEQVolumeWarning(getApplicationContext());
                if(isFirst) {
                    createVolumeWarningDialog();
                } else {
                    MusicUtils.showToast(this, this.getResources().getString(R.string.music_vol_up_warning_NORMAL));

                    // Set before starting the activity so the onPause that follows does not finish
                    // this popup.
                    mCustomEQClicked = true;
                    Intent i = new Intent(this, BandEQActivity.class);
                    i.putExtra("ShowToastInBandEQ", false);
                    this.startActivityForResult(i, 73);
                }
            }
            else {
                mCustomEQClicked = true;
                Intent i = new Intent(this, BandEQActivity.class);
                i.putExtra("ShowToastInBandEQ", false);
                this.startActivityForResult(i, 73);
            }
        }
        else {
            // Other presets are applied to the service immediately; they become permanent only
            // when OK saves them.
            MusicServiceHelper.setAudioEffect(audioEffectValue);
        }
    }

    /**
     * The positive button opens BandEQActivity and clears the first-time flag, so the dialog
     * appears once and later headset opens take the toast path.
     */
    private void createVolumeWarningDialog()
    {
        ELog.d();
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle(R.string.music_vol_up_warning_popup_title);
        alertBuilder.setMessage(R.string.music_vol_up_warning_NORMAL);
        alertBuilder.setPositiveButton(R.string.delete_confirm_button_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ELog.d();
                mCustomEQClicked = true;
                Intent i = new Intent(PlayEffect.this, BandEQActivity.class);
                i.putExtra("ShowToastInBandEQ", false);
                PlayEffect.this.startActivityForResult(i, 73);
                PreferenceUtils.saveIsFirstTimeCustomEQVolumeWarning(getApplicationContext(), false);
            }
        });

        AlertDialog volumeWarningDialog = alertBuilder.create();
        volumeWarningDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            // Request 73 is the BandEQActivity launch. RESULT_OK commits pitch and speed the way
            // the OK button does and closes the popup; any other result restores the saved preset
            // and re-checks its row, since the working value had moved to the custom entry.
            case 73:
            {
                if(resultCode == RESULT_OK) {
                    PreferenceUtils.savePlaybackSpeed(getApplicationContext(), mPlaybackSpeedIdx);
                    mBackUpPlaybackSpeedIdx = mPlaybackSpeedIdx;

                    PreferenceUtils.savePitch(getApplicationContext(), mPitchValueIdx);
                    mBackUpPitchValueIdx = mPitchValueIdx;
                    finish();
                } else {
                    restoreEqualizerMode();
                    // Null when no preset tab was built.
                    if(mAudioEffectList != null) {

                        mAudioEffectList.setItemChecked(MusicUtils.adjustEffectValueToDialogIndex(getApplicationContext(), mTempAudioEffectType), true);
                        mAudioEffectList.setSelection(MusicUtils.adjustEffectValueToDialogIndex(getApplicationContext(), mTempAudioEffectType));
                    }
                }
                break;
            }
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    /*
    * pitch : 0 ~ 24
    * playspeed : 0 ~ 15
    * it will be sent to MusicPlaybacService
    */
    private void setPlaySpeed(boolean bStore) {
        ELog.d("mPlaybackSpeedIdx : " + mPlaybackSpeedIdx);
        // When pitch and speed are not allowed, neither the service nor the views change, although
        // the caller may already have changed mPlaybackSpeedIdx.
        if (!canSetPitchSpeed()) {
            return;
        }

        // The view refresh sits inside this check, so with no service the index changes but the
        // value shown on screen stays as it was.
        if(MusicServiceHelper.getService() != null) {
            try {
                float playbackSpeed;
                // The index-to-speed mapping lives in MusicUtils; a RemoteException is only
                // logged, and the view is still refreshed afterwards.
                playbackSpeed = MusicUtils.convertIdxToPlaybackSpeed(mPlaybackSpeedIdx);
                MusicServiceHelper.getService().setPlaybackSpeed(playbackSpeed);
            } catch (RemoteException e) {
                ELog.e(e.toString());
            }

            if(bStore) {
                updatePlaySpeedView();
            }
        }
    }

    private void setPitch(boolean bStore) {
        ELog.d("mPitchValueIdx : " + mPitchValueIdx);
        // Same flow as setPlaySpeed for the pitch index: gated by canSetPitchSpeed, sent only when
        // a service exists, and the view is refreshed only when bStore is true.
        if (!canSetPitchSpeed()) {
            return;
        }

        if(MusicServiceHelper.getService() != null) {
            try {
                float pitch;
                pitch = MusicUtils.convertIdxToPitchValue(mPitchValueIdx);
                MusicServiceHelper.getService().setPitch(pitch);
            } catch (RemoteException e) {
                ELog.e(e.toString());
            }

            if(bStore) {
                updatePitchView();
            }
        }
    }

    /**
     * The type parameter is named String, so inside this class String means that parameter rather
     * than java.lang.String; the outer code instantiates it with java.lang.String.
     */
    private static class EffectArrayAdapter<String> extends ArrayAdapter<String> {
        Context mContext = null;
        int mDividerHeight = 0;

        public EffectArrayAdapter(Context context, int resource,
                                  int textViewResourceId, List<String> objects, int dividerHeight) {
            super(context, resource, textViewResourceId, objects);
            mContext = context;
            mDividerHeight = dividerHeight;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);

            // Measures the whole list once: the measured height of the row times the entry count,
            // plus one divider between each pair of rows. Example: 120 px rows, 8 entries and a 2
            // px divider give 960 + 7 × 2 = 974 px. A row not yet measured yields 0, so the
            // calculation is tried again on the next getView.
            if(sAudioEffectHeight == 0) {
                int audioEffectEntriesLength = MusicUtils.getAudioEffectEntries(mContext).length;
                final int dividerHeight = mDividerHeight;
                sAudioEffectHeight = (((CheckedTextView) v.findViewById(android.R.id.text1)).getMeasuredHeight()) * audioEffectEntriesLength;
                if (sAudioEffectHeight != 0) {
                    sAudioEffectHeight = sAudioEffectHeight + (dividerHeight * (audioEffectEntriesLength - 1));
                }
            }

            return v;
        }
    }

    /* this function is to update Pitch view after change value */
    private void updatePitchView() {
        // Repeats initPitchView's display logic without rebinding listeners. Index 12 draws no
        // symbol and uses the primary colour; above 12 shows an up symbol and below 12 a down
        // symbol with a spoken minus, both in the accent colour.
        TextView pitchValueView = (TextView) findViewById(R.id.pitchValue);
        String currentPitchValue = MusicUtils.convertIdxToPitchDisplayValue(getApplicationContext(), mPitchValueIdx);
        pitchValueView.setText(currentPitchValue);
        RelativeLayout pitchLayout = (RelativeLayout) findViewById(R.id.pitchTextLayout);
        String minusSign = (mPitchValueIdx < 12) ? this.getString(R.string.description_minus_button) : "";
        pitchLayout.setContentDescription(this.getString(R.string.pitch) + " " + minusSign + " " + pitchValueView.getText());
        //pitch symbol
        {
            ImageView pitchSymbol = (ImageView) findViewById(R.id.pitchImg);
            if (mPitchValueIdx > 12) {
                pitchSymbol.setVisibility(View.VISIBLE);
                pitchSymbol.setImageDrawable(getDrawable(R.drawable.ic_music_pit_up));
                pitchValueView.setTextColor(getColor(R.color.app_color_accent));
            } else if (mPitchValueIdx < 12) {
                pitchSymbol.setVisibility(View.VISIBLE);
                pitchSymbol.setImageDrawable(getDrawable(R.drawable.ic_music_pit_down));
                pitchValueView.setTextColor(getColor(R.color.app_color_accent));
            } else {
                pitchSymbol.setVisibility(View.INVISIBLE);
                pitchValueView.setTextColor(ThemeUtils.getColorTextColorPrimaryFromTheme(this));
            }
        }

        RelativeLayout pitchDownBtn = (RelativeLayout) findViewById(R.id.pitchDownBtn);
        pitchDownBtn.setContentDescription(this.getString(R.string.des_pitch_down_button) + " " + this.getString(R.string.sp_button_NORMAL));
        RelativeLayout pitchUpBtn = (RelativeLayout) findViewById(R.id.pitchUpBtn);
        pitchUpBtn.setContentDescription(this.getString(R.string.des_pitch_up_button) + " " + this.getString(R.string.sp_button_NORMAL));
        ImageView pitchDownImg = (ImageView) findViewById(R.id.pitchDownBtnImg);
        ImageView pitchUpImg = (ImageView) findViewById(R.id.pitchUpBtnImg);
        // The up button is disabled at the top index 24 and the down button at 0, matching the
        // clamps in the click handlers.
        if (mPitchValueIdx == 24) {
            pitchUpBtn.setEnabled(false);
            pitchUpImg.setEnabled(false);
            pitchDownBtn.setEnabled(true);
            pitchDownImg.setEnabled(true);
        } else if (mPitchValueIdx == 0) {
            pitchUpBtn.setEnabled(true);
            pitchUpImg.setEnabled(true);
            pitchDownBtn.setEnabled(false);
            pitchDownImg.setEnabled(false);
        } else {
            pitchUpBtn.setEnabled(true);
            pitchUpImg.setEnabled(true);
            pitchDownBtn.setEnabled(true);
            pitchDownImg.setEnabled(true);
        }
    }

    /* this function is to update PlaySpeed view after change value */
    private void updatePlaySpeedView() {
        // Display and enable logic mirror initPlaySpeedView; keep both in step when changing
        // either.
        TextView speedValue = (TextView) findViewById(R.id.speedValue);
        float playbackSpeed = MusicUtils.convertIdxToPlaybackSpeed(mPlaybackSpeedIdx);
        speedValue.setText(getApplicationContext().getString(R.string.sp_play_speed_value, playbackSpeed));
        //speed symbol
        ImageView speedSymbol = (ImageView) findViewById(R.id.speedSymbol);
        RelativeLayout speedLayout = (RelativeLayout) findViewById(R.id.speedTextLayout);
        speedLayout.setContentDescription(getString(R.string.Speed) + " " + speedValue.getText());
        RelativeLayout speedDownBtn = (RelativeLayout) findViewById(R.id.speedDownBtn);
        speedDownBtn.setContentDescription(this.getString(R.string.des_speed_down_button) + " " + this.getString(R.string.sp_button_NORMAL));
        RelativeLayout speedUpBtn = (RelativeLayout) findViewById(R.id.speedUpBtn);
        speedUpBtn.setContentDescription(this.getString(R.string.des_speed_up_button) + " " + this.getString(R.string.sp_button_NORMAL));
        ImageView speedDownImg = (ImageView) findViewById(R.id.speedDownBtnImg);
        ImageView speedUpImg = (ImageView) findViewById(R.id.speedUpBtnImg);
        // The ends 0 and 15 disable one button and use the accent colour; inside the range, only
        // index 5 uses the theme's primary colour.
        if (mPlaybackSpeedIdx == 15) {
            speedUpBtn.setEnabled(false);
            speedUpImg.setEnabled(false);
            speedDownBtn.setEnabled(true);
            speedDownImg.setEnabled(true);
            speedValue.setTextColor(getColor(R.color.app_color_accent));
            speedSymbol.setColorFilter(getColor(R.color.app_color_accent));
        } else if (mPlaybackSpeedIdx == 0) {
            speedUpBtn.setEnabled(true);
            speedUpImg.setEnabled(true);
            speedDownBtn.setEnabled(false);
            speedDownImg.setEnabled(false);
            speedValue.setTextColor(getColor(R.color.app_color_accent));
            speedSymbol.setColorFilter(getColor(R.color.app_color_accent));
        } else {
            speedUpBtn.setEnabled(true);
            speedUpImg.setEnabled(true);
            speedDownBtn.setEnabled(true);
            speedDownImg.setEnabled(true);
            if (mPlaybackSpeedIdx == 5) {
                speedValue.setTextColor(ThemeUtils.getColorTextColorPrimaryFromTheme(this));
                speedSymbol.setColorFilter(ThemeUtils.getColorTextColorPrimaryFromTheme(this));
            } else {
                speedValue.setTextColor(getColor(R.color.app_color_accent));
                speedSymbol.setColorFilter(getColor(R.color.app_color_accent));
            }
        }
    }

    // init speed view
    private void initPlaySpeedView() {
        // Sets the speed row's text and accessibility labels and binds the up and down listeners;
        // createPlaySpeedTab calls this on every layout rebuild.
        TextView speedText = (TextView) findViewById(R.id.speedText);
        speedText.setText(getString(R.string.Speed));
        TextView speedValue = (TextView) findViewById(R.id.speedValue);
        float playbackSpeed = MusicUtils.convertIdxToPlaybackSpeed(mPlaybackSpeedIdx);
        speedValue.setText(getString(R.string.sp_play_speed_value, playbackSpeed));
        //speed symbol
        ImageView speedSymbol = (ImageView) findViewById(R.id.speedSymbol);
        RelativeLayout speedLayout = (RelativeLayout) findViewById(R.id.speedTextLayout);
        speedLayout.setContentDescription(speedText.getText() + " " + speedValue.getText());
        RelativeLayout speedDownBtn = (RelativeLayout) findViewById(R.id.speedDownBtn);
        speedDownBtn.setContentDescription(this.getString(R.string.des_speed_down_button) + " " + this.getString(R.string.sp_button_NORMAL));
        speedDownBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {

                // Clamped at 0; the else only re-asserts the bound, since the button is disabled
                // at that index.
                if (mPlaybackSpeedIdx > 0) {
                    mPlaybackSpeedIdx--;
                } else {
                    mPlaybackSpeedIdx = 0;
                }
                // Announces the new value before setPlaySpeed sends it and refreshes the view.
                v.announceForAccessibility(getString(R.string.des_speed_down_button) + " " + getString(R.string.sp_play_speed_value, MusicUtils.convertIdxToPlaybackSpeed(mPlaybackSpeedIdx)));
                setPlaySpeed(true);

                // usage log
                LDBUtils.sendLog(getApplicationContext(), "Music_PitchSpeed", "SpeedDown");
            }
        });
        RelativeLayout speedUpBtn = (RelativeLayout) findViewById(R.id.speedUpBtn);
        speedUpBtn.setContentDescription(this.getString(R.string.des_speed_up_button) + " " + this.getString(R.string.sp_button_NORMAL));
        speedUpBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {

                // Clamped at 15, the top of the speed index range.
                if (mPlaybackSpeedIdx < 15) {
                    mPlaybackSpeedIdx++;
                } else {
                    mPlaybackSpeedIdx = 15;
                }
                v.announceForAccessibility(getString(R.string.des_speed_up_button) + " " + getString(R.string.sp_play_speed_value, MusicUtils.convertIdxToPlaybackSpeed(mPlaybackSpeedIdx)));
                setPlaySpeed(true);

                // usage log
                LDBUtils.sendLog(getApplicationContext(), "Music_PitchSpeed", "SpeedUp");
            }
        });
        ImageView speedDownImg = (ImageView) findViewById(R.id.speedDownBtnImg);
        ImageView speedUpImg = (ImageView) findViewById(R.id.speedUpBtnImg);

        if (mPlaybackSpeedIdx == 15) {
            speedUpBtn.setEnabled(false);
            speedUpImg.setEnabled(false);
            speedDownBtn.setEnabled(true);
            speedDownImg.setEnabled(true);
            speedValue.setTextColor(getColor(R.color.app_color_accent));
            speedSymbol.setColorFilter(getColor(R.color.app_color_accent));
        } else if (mPlaybackSpeedIdx == 0) {
            speedUpBtn.setEnabled(true);
            speedUpImg.setEnabled(true);
            speedDownBtn.setEnabled(false);
            speedDownImg.setEnabled(false);
            speedValue.setTextColor(getColor(R.color.app_color_accent));
            speedSymbol.setColorFilter(getColor(R.color.app_color_accent));
        } else {
            speedUpBtn.setEnabled(true);
            speedUpImg.setEnabled(true);
            speedDownBtn.setEnabled(true);
            speedDownImg.setEnabled(true);
            if (mPlaybackSpeedIdx == 5) {
                speedValue.setTextColor(ThemeUtils.getColorTextColorPrimaryFromTheme(this));
                speedSymbol.setColorFilter(ThemeUtils.getColorTextColorPrimaryFromTheme(this));
            } else {
                speedValue.setTextColor(getColor(R.color.app_color_accent));
                speedSymbol.setColorFilter(getColor(R.color.app_color_accent));
            }
        }
    }

    // init pitch view
    private void initPitchView() {
        // Pitch counterpart of initPlaySpeedView, with the range 0 to 24 and 12 as the neutral
        // index shown without a symbol.
        TextView pitchText = (TextView) findViewById(R.id.pitchText);
        pitchText.setText(this.getString(R.string.pitch));

        TextView pitchValueView = (TextView) findViewById(R.id.pitchValue);
        String currentPitchValue = MusicUtils.convertIdxToPitchDisplayValue(getApplicationContext(), mPitchValueIdx);
        pitchValueView.setText(currentPitchValue);
        RelativeLayout pitchLayout = (RelativeLayout) findViewById(R.id.pitchTextLayout);
        String minusSign = (mPitchValueIdx < 12) ? this.getString(R.string.description_minus_button) : "";
        pitchLayout.setContentDescription(pitchText.getText() + " " + minusSign + " " + pitchValueView.getText());
        //pitch symbol
        {
            ImageView pitchSymbol = (ImageView) findViewById(R.id.pitchImg);
            if (mPitchValueIdx > 12) {
                pitchSymbol.setVisibility(View.VISIBLE);
                pitchSymbol.setImageDrawable(getDrawable(R.drawable.ic_music_pit_up));
                pitchValueView.setTextColor(getColor(R.color.app_color_accent));
            } else if (mPitchValueIdx < 12) {
                pitchSymbol.setVisibility(View.VISIBLE);
                pitchSymbol.setImageDrawable(getDrawable(R.drawable.ic_music_pit_down));
                pitchValueView.setTextColor(getColor(R.color.app_color_accent));
            } else {
                pitchSymbol.setVisibility(View.INVISIBLE);
                pitchValueView.setTextColor(ThemeUtils.getColorTextColorPrimaryFromTheme(this));
            }
        }

        RelativeLayout pitchDownBtn = (RelativeLayout) findViewById(R.id.pitchDownBtn);
        pitchDownBtn.setContentDescription(this.getString(R.string.des_pitch_down_button) + " " + this.getString(R.string.sp_button_NORMAL));
        pitchDownBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (mPitchValueIdx > 0) {
                    mPitchValueIdx--;
                } else {
                    mPitchValueIdx = 0;
                }
                // Below index 12 the announcement gets a spoken minus word before the display
                // value.
                final String minusSign = (mPitchValueIdx < 12) ? getString(R.string.description_minus_button) : "";
                v.announceForAccessibility(getString(R.string.des_pitch_down_button) + " " + minusSign + " " + MusicUtils.convertIdxToPitchDisplayValue(getApplicationContext(), mPitchValueIdx));
                setPitch(true);

                // usage log
                LDBUtils.sendLog(getApplicationContext(), "Music_PitchSpeed", "PitchDown");
            }
        });
        RelativeLayout pitchUpBtn = (RelativeLayout) findViewById(R.id.pitchUpBtn);
        pitchUpBtn.setContentDescription(this.getString(R.string.des_pitch_up_button) + " " + this.getString(R.string.sp_button_NORMAL));
        pitchUpBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Clamped at 24, the top of the pitch index range.
                if (mPitchValueIdx < 24) {
                    mPitchValueIdx++;
                } else {
                    mPitchValueIdx = 24;
                }
                final String minusSign = (mPitchValueIdx < 12) ? getString(R.string.description_minus_button) : "";
                v.announceForAccessibility(getString(R.string.des_pitch_up_button) + " " + minusSign + " " + MusicUtils.convertIdxToPitchDisplayValue(getApplicationContext(), mPitchValueIdx));
                setPitch(true);

                // usage log
                LDBUtils.sendLog(getApplicationContext(), "Music_PitchSpeed", "PitchUP");
            }
        });
        ImageView pitchDownImg = (ImageView) findViewById(R.id.pitchDownBtnImg);
        ImageView pitchUpImg = (ImageView) findViewById(R.id.pitchUpBtnImg);

        if (mPitchValueIdx == 24) {
            pitchUpBtn.setEnabled(false);
            pitchUpImg.setEnabled(false);
            pitchDownBtn.setEnabled(true);
            pitchDownImg.setEnabled(true);
        } else if (mPitchValueIdx == 0) {
            pitchUpBtn.setEnabled(true);
            pitchUpImg.setEnabled(true);
            pitchDownBtn.setEnabled(false);
            pitchDownImg.setEnabled(false);
        } else {
            pitchUpBtn.setEnabled(true);
            pitchUpImg.setEnabled(true);
            pitchDownBtn.setEnabled(true);
            pitchDownImg.setEnabled(true);
        }
    }

    private void createPlaySpeedTab(boolean isCreate) {

        /*
        * pitch : 0 ~ 24
        * playspeed : 0 ~ 15
        */
        if (isCreate) {
            mPlaybackSpeedIdx = PreferenceUtils.loadPlaybackSpeed(getApplicationContext());
            ELog.d("mPlaybackSpeedIdx : " + mPlaybackSpeedIdx);
            // The backups equal the loaded values, so isPitchSpeedChaning starts out false.
            mBackUpPlaybackSpeedIdx = mPlaybackSpeedIdx;

            mPitchValueIdx = PreferenceUtils.loadPitch(getApplicationContext());
            ELog.d("mPitchValueIdx : " + mPitchValueIdx);
            mBackUpPitchValueIdx = mPitchValueIdx;
        }
        initPlaySpeedView();
        initPitchView();
    }

    /**
     * Bolds the title at index and, if a second tab view exists, sets the other title to normal;
     * for example, index 0 resets child 1 and index 1 resets child 0. The layout for types other
     * than -1 also shows the selected tab's bottom line and hides the other one.
     */
    private void setTabTextStyle(int index) {
        if (mAudioEffectType == -1) {
            ((TextView) mTabHost.getTabWidget().getChildAt(index).findViewById(R.id.tabTitle)).setTypeface(null, Typeface.BOLD);
            if(mTabHost.getTabWidget().getChildAt(1) != null) {
                ((TextView) mTabHost.getTabWidget().getChildAt(index == 0 ? 1 : 0).findViewById(R.id.tabTitle)).setTypeface(null, Typeface.NORMAL);
            }
        } else {
            ((TextView) mTabHost.getTabWidget().getChildAt(index).findViewById(R.id.tabTitle)).setTypeface(null, Typeface.BOLD);
            mTabHost.getTabWidget().getChildAt(index).findViewById(R.id.bottomLine).setVisibility(View.VISIBLE);
            if(mTabHost.getTabWidget().getChildAt(1) != null) {
                ((TextView) mTabHost.getTabWidget().getChildAt(index == 0 ? 1 : 0).findViewById(R.id.tabTitle)).setTypeface(null, Typeface.NORMAL);
                mTabHost.getTabWidget().getChildAt(index == 0 ? 1 : 0).findViewById(R.id.bottomLine).setVisibility(View.GONE);
            }
        }
    }

    /*This listener is to handle tab change */
    private OnTabChangeListener mOnTabChangeListener = new OnTabChangeListener() {
        @Override
        public void onTabChanged(String tabId) {
            ELog.d();
            // Entering the pitch/speed tab is refused while a hi-fi file plays or
            // MusicUtils.mPlayType is not 900; a value of 901 and any other value pick different
            // messages.
            if (mSecondTabTag != null && mSecondTabTag.equals(mTabHost.getCurrentTabTag())) {
                int errorMsg = -1;
                if (MusicServiceHelper.isHifiFilePlaying()) {
                    errorMsg = R.string.cannot_use_audio_effiects_high_resolution;

                } else {
                    // only local can set pitch & speed.
                    if (MusicUtils.mPlayType != 900) {
                        if (MusicUtils.mPlayType == 901) {
                            errorMsg = R.string.play_setting_error_pullcontrol;
                        } else {
                            errorMsg = R.string.play_setting_error_cloud;
                        }
                    }
                }
                // After the toast, if isUsingNoAudioEffect reports true for the current output
                // path, the popup closes; otherwise the user is sent back to the preset tab, and
                // setCurrentTabByTag can run this listener again for that tab.
                if (errorMsg != -1) {
                    Context context = getApplicationContext();
                    MusicUtils.showToast(PlayEffect.this, getString(errorMsg));
                    int outPath = MusicUtils.getAudioOutpath(context);
                    if (MusicUtils.isUsingNoAudioEffect(context, outPath)) {
                        ELog.e("Try to set audio effect beside isUsingNoAudioEffect is true");
                        PlayEffect.this.finish();
                        return;
                    }
                    mTabHost.setCurrentTabByTag(mFirstTabTag);
                    sHostTabPosition = FIRST_TAB;
                }
            }
            // The opposite redirect: on a device without speaker EQ, the preset tab is swapped for
            // the pitch/speed tab while the output path is 1.
            if (!MusicConfig.isSpeakerEQSupported() && (mSecondTabTag != null && mFirstTabTag != null) &&
                    mFirstTabTag.equals(mTabHost.getCurrentTabTag()) &&
                    (MusicUtils.getAudioOutpath(getApplicationContext()) == 1)) {
                MusicUtils.showToast(PlayEffect.this, getString(R.string.sp_no_headset_audio_effect_NORMAL));
                mTabHost.setCurrentTabByTag(mSecondTabTag);
                sHostTabPosition = SECOND_TAB;
            }

            // sHostTabPosition still names the previously selected tab at this point, so that tab
            // is un-styled before the field is updated to the current index.
            if (mAudioEffectType == -1) {
                if(mFirstTabTag != null && mSecondTabTag != null ) {
                    ((TextView) mTabHost.getTabWidget().getChildAt(mTabHost.getCurrentTab()).findViewById(R.id.tabTitle)).setTypeface(null, Typeface.BOLD);
                    if (mTabHost.getCurrentTab() != sHostTabPosition) {
                        ((TextView) mTabHost.getTabWidget().getChildAt(sHostTabPosition).findViewById(R.id.tabTitle)).setTypeface(null, Typeface.NORMAL);
                        sHostTabPosition = mTabHost.getCurrentTab();
                    }
                }
            } else {
                if(mFirstTabTag != null && mSecondTabTag != null ) {
                    ((TextView) mTabHost.getTabWidget().getChildAt(mTabHost.getCurrentTab()).findViewById(R.id.tabTitle)).setTypeface(null, Typeface.BOLD);
                    mTabHost.getTabWidget().getChildAt(mTabHost.getCurrentTab()).findViewById(R.id.bottomLine).setVisibility(View.VISIBLE);
                    if (mTabHost.getCurrentTab() != sHostTabPosition) {
                        ((TextView) mTabHost.getTabWidget().getChildAt(sHostTabPosition).findViewById(R.id.tabTitle)).setTypeface(null, Typeface.NORMAL);
                        mTabHost.getTabWidget().getChildAt(sHostTabPosition).findViewById(R.id.bottomLine).setVisibility(View.GONE);
                        sHostTabPosition = mTabHost.getCurrentTab();
                    }
                }
            }

            ELog.d("set sHostTabPosition : " + sHostTabPosition);
            // Refreshes the reset button's visibility for the new tab.
            setPopupButton();

            Configuration config = getResources().getConfiguration();
            // In portrait the pitch/speed frame takes the measured preset list height, or 49 dp
            // per entry when nothing has been measured yet; tabId is the tab originally requested,
            // even if a redirect above changed the current tab.
            if (tabId.equals(mSecondTabTag) && config.orientation == Configuration.ORIENTATION_PORTRAIT) {

                int dialogHeight = (sAudioEffectHeight != 0) ? sAudioEffectHeight : ((int) (MusicUtils.getAudioEffectEntries(PlayEffect.this).length * MusicUtils.dipToPx(PlayEffect.this, 49.0F)));

                FrameLayout.LayoutParams fParams1 = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        dialogHeight);
                FrameLayout listFrame = (FrameLayout) findViewById(R.id.pitch_n_speed);
                listFrame.setLayoutParams(fParams1);
            }
        }
    };

    /**
     * Closes the popup when audio becomes noisy while the preset tab is current and both tags are
     * set; the saved preset is restored first and RESULT_OK is set for the caller.
     */
    private final BroadcastReceiver mHeadsetPlugReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            ELog.d("action = " + action);
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
                if (mSecondTabTag != null && mFirstTabTag != null && mFirstTabTag.equals(mTabHost.getCurrentTabTag())) {
                    PlayEffect.this.setResult(RESULT_OK);
                    restoreEqualizerMode();
                    MusicUtils.showToast(context, PlayEffect.this.getString(R.string.sp_no_headset_audio_effect_NORMAL));
                    PlayEffect.this.finish();
                }
            }
        }
    };

    /**
     * True from the moment BandEQActivity is launched until the next onResume; while it is true,
     * onPause leaves the popup open.
     */
    private boolean mCustomEQClicked = false;

    /**
     * Re-sends the working pitch and speed on each metachanged broadcast without touching the
     * views; registered only between onResume and onPause.
     */
    private BroadcastReceiver mMetaChangedListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ELog.d();
            setPlaySpeed(false);
            setPitch(false);
        }
    };

}
