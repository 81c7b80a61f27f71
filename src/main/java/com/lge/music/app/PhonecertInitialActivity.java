/*
 * Guide screen shown before a phonecert mode is turned on, with a normal path and a retail path.
 * onCreate may exit early for a forced app update, a storage permission request or, on Android 11
 * and later, missing all-files access. On the normal path, the OK button sets mode 2 when boombox
 * show is supported and mode 1 otherwise, may open the visualizer, and stores whether to show the
 * guide again from the checkbox. A launch with the BOOMBOX_SHOW_START action takes the retail
 * path: it binds the playback service and asks for RECORD_AUDIO, and OK then plays a random track
 * from the supplied URI list in mode 2 and opens the visualizer in retail mode. The binding token
 * is released in onDestroy.
 */
package com.lge.music.app;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.app.permission.RequestPermissionsHelper;
import com.lge.music.R;
import com.lge.music.phonecert.PhonecertHelper;
import com.lge.music.playback.IMediaPlaybackService;
import com.lge.music.playback.model.TrackInfo;
import com.lge.music.util.AppVersionUtils;
import com.lge.music.util.CursorUtils;
import com.lge.music.util.ELog;
import com.lge.music.util.MusicServiceHelper;
import com.lge.music.util.MusicUiProvider;
import com.lge.music.util.MusicUtils;
import com.lge.music.util.Permissions;
import com.lge.music.util.PreferenceUtils;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public class PhonecertInitialActivity extends NoStatusbarInLandActivity implements ServiceConnection {

    private CheckBox mCheckBox;
    private Button mOKButton;
    private ImageView mHelpImage;
    /**
     * Set only from the launch intent's action in onCreate; it decides the checkbox visibility and
     * what the OK button does.
     */
    private boolean mIsRetailMode = false;
    /**
     * String URIs from the launch intent extra; it can be null, which the OK handler treats as an
     * empty list.
     */
    private ArrayList<String> mUriList = null;
    /**
     * Set only when the retail path binds the service.
     */
    private MusicServiceHelper.ServiceToken mToken = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any exception from these checks is logged, and onCreate returns before the content view
        // is set.
        try
        {
            // The update check is started and this screen closes at once.
            if(AppVersionUtils.shouldBeForcedAppUpdate(this))
            {
                AppVersionUtils.checkAppboxUpdate(this);
                finish();
                return;
            }

            // If requesting permission is necessary, requestStoragePermission() will return true.
            if(Permissions.requestStoragePermission(this))
            {
                // A permission request was issued, so the rest of setup is skipped for this
                // instance.
                return;
            }

            // Permission check for scan all the file in Android 11 or later.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager())
            {
                Intent intent = new Intent(PhonecertInitialActivity.this, AllFilesPermissionActivity.class);
                // CLEAR_TOP reuses an existing instance of the permission screen if one is in the
                // task, instead of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                return;
            }
        }
        catch(Exception e) {
            ELog.e(e.toString());
            return;
        }

        Intent intent = getIntent();
        if (intent != null) {
            ELog.d("Intent Action = " + intent.getAction());

            if ("com.lge.music.intent.action.BOOMBOX_SHOW_START".equals(intent.getAction())) {
                mIsRetailMode = true;
                mUriList = intent.getStringArrayListExtra("content_uri_list");
                ELog.d("Intent mUriList = " + mUriList);

                // Use a black background for the activity.
                getWindow().setBackgroundDrawable(new ColorDrawable(getColor(R.color.black)));

                // A non-null message means the mode is unavailable; finish() does not end
                // onCreate, so the binding and layout below still run.
                final String MSG = PhonecertHelper.checkAndReturnMessageIfUnAvailable(getApplicationContext(), 2);
                if (MSG != null) {
                    MusicUtils.showToast(this, MSG);
                    finish();
                } else {
                    if (checkSelfPermission(android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        // Request code 76826 is the one matched in onRequestPermissionsResult and
                        // reused by the OK handler.
                        requestPermissions(new String[] { android.Manifest.permission.RECORD_AUDIO }, 76826);
                    }
                }
            }
        }

        // Only the retail path binds here, with this activity as the connection callback.
        if (mIsRetailMode && mToken == null) {
            ELog.d("mToken is null.");
            mToken = MusicServiceHelper.bindToService(this, this);
        }

        setContentView(R.layout.activity_phonecert_initial_guide);
        setLayout();

        findViewById(R.id.shake_n_vibrate_layout).setVisibility(View.GONE);

        // The beat light text and image replace the boombox show guide only when boombox show is
        // unsupported and beat light is supported.
        if (!PhonecertHelper.isBoomBoxShowSupported(getApplicationContext()) && PhonecertHelper.isBeatLightSupported(getApplicationContext())) {
            setBeatLightInitialGuide();
        }

        mHelpImage = findViewById(R.id.initial_guide_image);
        // The animation starts only if the final drawable is an AnimationDrawable, so this check
        // runs after setBeatLightInitialGuide may have swapped the image.
        if (mHelpImage.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable)mHelpImage.getDrawable()).start();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        ELog.d("requestCode : " + requestCode);

        if (requestCode == 76826) {
            // The result is only logged; if the permission is still missing, the next OK press on
            // the retail path asks again.
            boolean isPermissionDenied = RequestPermissionsHelper.handlePermissionRequestResult(this,
                    new String[] { android.Manifest.permission.RECORD_AUDIO }, true, new MusicUiProvider());

            if (isPermissionDenied) {
                ELog.d("permission not granted");
            } else {
                ELog.d("permission granted");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Called on every destroy, also when no binding was made and mToken is null.
        MusicServiceHelper.unbindFromService(mToken);
        mToken = null;
    }

    private void setLayout() {
        mCheckBox = (CheckBox)findViewById(R.id.phonecert_initial_guide_check_box);
        if (mIsRetailMode) {
            mCheckBox.setVisibility(View.GONE);
        }

        mOKButton = (Button)findViewById(R.id.okButton);
        // Releases below 100 use the start label and later ones use the done label.
        if (com.lge.os.Build.LGUI_VERSION.RELEASE < 100) {
            mOKButton.setText(R.string.boombox_show_guide_button_start);
        } else {
            mOKButton.setText(R.string.priority_onboarding_done_button_title);
        }

        mOKButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only the normal path changes this flag.
                boolean shouldWeLaunchVisualizerActivity = false;
                if (!mIsRetailMode) {
                    boolean isBoomBoxShowSupported = PhonecertHelper.isBoomBoxShowSupported(getApplicationContext());
                    boolean isVisualizerEnabled = PreferenceUtils.loadPhonecertVisualizer(getApplicationContext());
                    ELog.d("isVisualizerEnabled = " + isVisualizerEnabled);

                    IMediaPlaybackService service = MusicServiceHelper.getService();
                    // Without the service the handler returns early, so the guide stays open and
                    // nothing is saved.
                    if (service == null) {
                        ELog.e("service is null.");
                        return;
                    }

                    // 2: boombox show, 1: beat light
                    int mode = (isBoomBoxShowSupported) ? 2 : 1;
                    // If setting the mode fails, the guide preference is still saved and the
                    // screen closes, without launching the visualizer.
                    if (!PhonecertHelper.setPhonecertMode(getApplicationContext(), mode)) {
                        ELog.d("fail setPhonecertMode");
                        // Stores the inverse of the checkbox: checked means do not show the guide
                        // again, so false is saved.
                        PreferenceUtils.saveDisplayPhonecertInitialGuide(getApplicationContext(), (mCheckBox.isChecked()) ? false : true);
                        finish();
                        return;
                    }

                    shouldWeLaunchVisualizerActivity = isBoomBoxShowSupported && isVisualizerEnabled;
                    // Opens the visualizer only when boombox show is supported, the visualizer
                    // preference is on and the helper allows the start.
                    if (shouldWeLaunchVisualizerActivity && PhonecertHelper.canBeStartedVisualizerActivity(getApplicationContext())) {
                        Intent intent = new Intent(PhonecertInitialActivity.this, VisualizerActivity.class);
                        intent.putExtra("noTransition", true);
                        startActivity(intent);
                        // Fade animations replace the default transition, matching the
                        // noTransition extra passed to the visualizer.
                        PhonecertInitialActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }

                    PreferenceUtils.saveDisplayPhonecertInitialGuide(getApplicationContext(), (mCheckBox.isChecked()) ? false : true);
                    finish();
                } else {
                    // Permission is checked again on every retail press; after requesting it, the
                    // handler returns and the user must press OK again.
                    if (checkSelfPermission(android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[] { android.Manifest.permission.RECORD_AUDIO }, 76826);
                        return;
                    }

                    // Enable the flash and visual effects.
                    PhonecertHelper.setUseFlashEffect(getApplicationContext(), true);
                    PhonecertHelper.setUseVisualEffect(getApplicationContext(), true);

                    IMediaPlaybackService service = MusicServiceHelper.getService();
                    if (service == null) {
                        ELog.e("service is null.");
                        return;
                    }

                    try {
                        List<TrackInfo> list = new ArrayList<>();
                        // URIs that cannot be resolved to a track are skipped.
                        if (mUriList != null) {
                            for (String uri : mUriList) {
                                ELog.d("uri = " + uri);
                                TrackInfo trackInfo = CursorUtils.getTrackInfoFromAudioPath(getApplicationContext(), uri);
                                if (trackInfo != null) {
                                    list.add(trackInfo);
                                } else {
                                    ELog.d("trackInfo is null");
                                }
                            }
                        }

                        // With no usable track, nothing is played and the screen stays open.
                        if (0 == list.size()) {
                            // Cannot make list!
                            ELog.d("Cannot make trackInfo from URI List");
                        } else {
                            SecureRandom rnd = new SecureRandom();
                            // Picks a uniform index in [0, size): with 3 tracks, the position is
                            // 0, 1 or 2.
                            int position = rnd.nextInt(list.size());
                            // The mode is set to boombox show before playback starts.
                            service.setPhonecertMode(2);
                            service.playTrack(list, position, 900);

                            Intent intent = new Intent(PhonecertInitialActivity.this, VisualizerActivity.class);
                            intent.putExtra("noTransition", true);
                            intent.putExtra("retailMode", true);
                            startActivity(intent);

                            PhonecertInitialActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            // The retail path always saves false, since its checkbox is hidden.
                            PreferenceUtils.saveDisplayPhonecertInitialGuide(getApplicationContext(), false);

                            finish();
                        }
                    } catch (RemoteException e) {
                        ELog.e(e.toString());
                    }
                }
            }
        });

        //set title_desc
        TextView title_desc = (TextView) findViewById(R.id.initial_guide_title_desc);
        makeSpanText(title_desc, R.string.boombox_show_desc);

        TextView highQualityAudio = (TextView) findViewById(R.id.limit_high_quality_audio);
        // Stays null when neither feature is supported, and setText(null) then shows empty text.
        String guideText = null;

        if (PhonecertHelper.isBoomBoxShowSupported(getApplicationContext())){
            guideText = String.format(getString(R.string.some_types_of_high_quality_audio_may_not_work_with_something), getString(R.string.boombox_show));
        } else if (PhonecertHelper.isBeatLightSupported(getApplicationContext())) {
            guideText = String.format(getString(R.string.some_types_of_high_quality_audio_may_not_work_with_something), getString(R.string.flash_light_l));
        }

        highQualityAudio.setText(guideText);
    }

    private void setBeatLightInitialGuide() {
        TextView title = (TextView)findViewById(R.id.initial_guide_title);
        TextView desc = (TextView)findViewById(R.id.initial_guide_title_desc);
        LinearLayout detail = (LinearLayout) findViewById(R.id.boombox_show_guide_details);
        ImageView image = (ImageView)findViewById(R.id.initial_guide_image);

        title.setText(R.string.flash_light_l);
        desc.setText(R.string.beat_light_guide);
        detail.setVisibility(View.GONE);
        image.setImageResource(R.drawable.help_image_flashlight_time);
    }

    /**
     * Formats the string resource with "+" as its argument, then shows the overflow menu icon in
     * place of the first "+". For the text "A + B", the index is 2 and the span covers characters
     * 2 to 3.
     */
    private void makeSpanText(TextView textView, int resource) {
        ELog.d();
        if (textView == null) {
            ELog.d("textView is null");
            return;
        }
        String text = getResources().getString(resource, "+");
        SpannableStringBuilder sp = new SpannableStringBuilder(text);

        int index = text.indexOf("+");
        int textSizePx = (int) textView.getTextSize();

        Drawable drawable = getDrawable(R.drawable.ic_menu_moreoverflow_material);
        // The icon is a square with the text size in pixels as its side, so it matches the line
        // height.
        drawable.setBounds(0, 0, textSizePx, textSizePx);

        ImageSpan span = new ImageSpan( drawable, ImageSpan.ALIGN_BASELINE);
        sp.setSpan(span, index, index + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        textView.setText(sp);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Nothing is needed here; the OK handler fetches the service on demand through
        // MusicServiceHelper.getService.
        ELog.i();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        ELog.i();
        // Closes the screen if the playback service connection is lost.
        finish();
    }
}
