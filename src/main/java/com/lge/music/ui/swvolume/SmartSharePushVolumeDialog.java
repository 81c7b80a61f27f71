/*
 * Shows a small dialog of mute, volume-up and volume-down buttons that steer a push-control card's
 * volume through MusicServiceHelper, not the local stream, while reusing VolumeDialog's window
 * setup, handler messages and auto-dismiss timer. The base constructor calls the overridden init,
 * which creates the audio manager and handler. This constructor then runs initVolume, which reads
 * the card's current volume through LeccpManager when the device offers that service. Button taps
 * and volume or D-pad keys send a single step or a mute toggle to the card, and each finished
 * interaction re-arms the one delayed dismiss message on the handler.
 */
package com.lge.music.ui.swvolume;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lge.music.R;
import com.lge.music.util.ELog;
import com.lge.music.util.MusicServiceHelper;
import com.lge.systemservice.core.LGContext;
import com.lge.systemservice.core.LeccpInfo;
import com.lge.systemservice.core.LeccpManager;

import java.util.List;

public class SmartSharePushVolumeDialog extends VolumeDialog {
    private static final int MSG_DISMISS_DIALOG = 2;
    private static final int MSG_VOLUME_CHANGED = 1;
    /**
     * mAudioManager and mHandler are assigned by init, which runs inside the base constructor
     * before this class's field initializers. Giving either field an initializer here would
     * overwrite the value init just stored.
     */
    private AudioManager mAudioManager;
    private Handler mHandler;
    private ImageView mVolumeDown;
    private ImageView mVolumeMute;
    private ImageView mVolumeUp;
    /**
     * Holds the volume read from the card's type-0 action. If that read throws a
     * NullPointerException, it holds the local music stream volume instead; onVolumeChanged and
     * onKeyDown also overwrite it.
     */
    private int volumeLevel = 0;
    /**
     * This initializer runs after the base constructor returns but before initVolume assigns the
     * field. The field stays null when the device lacks the leccp feature, and then every card
     * lookup is skipped.
     */
    private LeccpManager mLeccpManager = null;
    /**
     * The mute button toggles mute: it reads the card's current mute flag and sends the opposite.
     * For example, a flag of true makes the tap send false.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean mIsMute = false;
            int action = event.getAction();
            // Action 1 is MotionEvent.ACTION_UP, so the toggle fires once per completed tap, not
            // on press or drag.
            if (1 == action) {
                if (SmartSharePushVolumeDialog.this.mLeccpManager != null) {
                    LeccpInfo.Card card = SmartSharePushVolumeDialog.this.mLeccpManager.getCard(MusicServiceHelper.getPushControlCardId());
                    if (card != null) {
                        // When several actions have type 0, the last one decides. With no manager,
                        // no card or no such action, mIsMute stays false and the tap sends mute =
                        // true.
                        for (LeccpInfo.Action act : (List<LeccpInfo.Action>) (List) card.actions) {
                            if (act.type == 0) {
                                mIsMute = act.playAction.isMute;
                            }
                        }
                    }
                }
                ELog.i("SmartSharePushVolumeDialog.java  mIsMute : " + mIsMute);
                MusicServiceHelper.setPushControlMute(!mIsMute);
                if (SmartSharePushVolumeDialog.this.mVolumeMute != null) {
                    SmartSharePushVolumeDialog.this.mVolumeMute.playSoundEffect(0);
                }
                // The release restarts the idle countdown, so the dialog closes one full duration
                // after the last tap.
                SmartSharePushVolumeDialog.this.dismissVolumeDialogDelayed();
            } else if (2 == action) {
                if (SmartSharePushVolumeDialog.this.mHandler != null) {
                    SmartSharePushVolumeDialog.this.mHandler.removeMessages(MSG_DISMISS_DIALOG);
                }
            } else if (action == 0 && SmartSharePushVolumeDialog.this.mHandler != null) {
                SmartSharePushVolumeDialog.this.mHandler.removeMessages(MSG_DISMISS_DIALOG);
            }
            // Returning false leaves the event unconsumed, so the view's own touch handling still
            // runs.
            return false;
        }
    };

    /**
     * This Builder declares its own mVolumeDialog, which hides the base Builder's field. The base
     * show would read the base field, which stays null here, so show and getDialog are overridden
     * as a pair.
     */
    public static class Builder extends VolumeDialog.Builder {
        protected SmartSharePushVolumeDialog mVolumeDialog;

        public Builder(Context context) {
            super(context);
        }

        @Override
        public VolumeDialog show() {
            create();
            this.mVolumeDialog.show();
            return this.mVolumeDialog;
        }

        @Override
        public VolumeDialog getDialog() {
            Context context = this.mParam.context;
            VolumeDialog.VolumeDialogParam volumeDialogParam = this.mParam;
            // The theme is the static value shared by all builders, so it is whatever the latest
            // setTheme call stored.
            int i = VolumeDialog.VolumeDialogParam.theme;
            this.mVolumeDialog = new SmartSharePushVolumeDialog(context, i);
            return this.mVolumeDialog;
        }
    }

    protected SmartSharePushVolumeDialog(Context context) {
        super(context);
    }

    protected SmartSharePushVolumeDialog(Context context, int theme) {
        super(context, theme);
        // By this point the base constructor has already called init, so the mAudioManager
        // fallback inside initVolume has a value.
        initVolume();
    }

    @Override
    public void show() {
        super.show();
        // super.show has already posted a dismiss. This call removes that message and posts it
        // again with the same delay.
        dismissVolumeDialogDelayed();
    }

    public void initVolume() {
        try {
            PackageManager pm = getContext().getPackageManager();
            // The LGContext lookup is attempted only when the package manager reports this system
            // feature. Otherwise the manager stays null and volumeLevel keeps 0.
            if (pm.hasSystemFeature("com.lge.software.leccp")) {
                LGContext context = new LGContext(getContext());
                this.mLeccpManager = (LeccpManager) context.getLGSystemService("leccp");
            } else {
                ELog.i("Initailize, LeccpManager unSupported");
            }
            LeccpManager leccpManager = this.mLeccpManager;
            if (leccpManager != null) {
                LeccpInfo.Card card = leccpManager.getCard(MusicServiceHelper.getPushControlCardId());
                if (card != null) {
                    for (LeccpInfo.Action act : (List<LeccpInfo.Action>) (List) card.actions) {
                        if (act.type == 0) {
                            this.volumeLevel = act.playAction.currentVolume;
                        }
                    }
                }
            }
        } catch (NullPointerException e) {
            ELog.e("smartShareManagerClient.getPlayerStatus() is null" + e.getMessage());
            // The fallback reads stream 3 (STREAM_MUSIC) from the local audio manager.
            this.volumeLevel = this.mAudioManager.getStreamVolume(3);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Builds its own window and views without calling the base onCreate. The base icon,
        // SeekBar and max-volume fields therefore stay unset for this dialog.
        ELog.d();
        Window alertWindow = getWindow();
        // These calls request FEATURE_NO_TITLE, clear FLAG_DIM_BEHIND and set
        // FLAG_NOT_TOUCH_MODAL. Touches outside the dialog then reach the screen behind it, which
        // is not dimmed.
        alertWindow.requestFeature(1);
        alertWindow.clearFlags(2);
        alertWindow.setFlags(32, 32);
        int gravity = VolumeDialog.VolumeDialogParam.sGravity;
        alertWindow.setGravity(gravity);
        // The y offset is applied only when positive; 0 or a negative value keeps the window's
        // default position for the chosen gravity.
        if (VolumeDialog.VolumeDialogParam.controlerYpos > 0) {
            try {
                WindowManager.LayoutParams params = alertWindow.getAttributes();
                params.y = VolumeDialog.VolumeDialogParam.controlerYpos;
                alertWindow.setAttributes(params);
                ELog.i("params.y:" + params.y);
            } catch (Exception ex) {
                ELog.e("Exception Message ::" + ex.getMessage());
            }
        }
        setContentView(R.layout.volume_dialog_smartshare);
        setVolumeControlStream(3);
        this.mVolumeMute = (ImageView) findViewById(R.id.volume_icon);
        this.mVolumeUp = (ImageView) findViewById(R.id.volume_up);
        this.mVolumeDown = (ImageView) findViewById(R.id.volume_down);
        // The level passed here does not affect the result, because the override always shows
        // fixed icons.
        updateVolumeIcon(this.volumeLevel);
        this.mVolumeMute.setOnTouchListener(this.touchListener);
        this.mVolumeUp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Volume-up and volume-down use the same pattern as the mute button. Press or drag
                // holds the dialog open, and release sends one step and restarts the idle
                // countdown.
                switch (event.getAction()) {
                    case 0:
                    case 2:
                        if (SmartSharePushVolumeDialog.this.mHandler != null && SmartSharePushVolumeDialog.this.mHandler.hasMessages(MSG_DISMISS_DIALOG)) {
                            SmartSharePushVolumeDialog.this.mHandler.removeMessages(MSG_DISMISS_DIALOG);
                        }
                        break;
                    case 1:
                        if (SmartSharePushVolumeDialog.this.mVolumeUp != null) {
                            SmartSharePushVolumeDialog.this.mVolumeUp.playSoundEffect(0);
                        }
                        // Each release sends a single step. The dialog does not read back the
                        // level that results.
                        MusicServiceHelper.pushControlVolumeUp();
                        SmartSharePushVolumeDialog.this.dismissVolumeDialogDelayed(VolumeDialog.VolumeDialogParam.duration);
                        break;
                }
                return false;
            }
        });
        this.mVolumeDown.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case 0:
                    case 2:
                        if (SmartSharePushVolumeDialog.this.mHandler != null && SmartSharePushVolumeDialog.this.mHandler.hasMessages(MSG_DISMISS_DIALOG)) {
                            SmartSharePushVolumeDialog.this.mHandler.removeMessages(MSG_DISMISS_DIALOG);
                        }
                        break;
                    case 1:
                        if (SmartSharePushVolumeDialog.this.mVolumeDown != null) {
                            SmartSharePushVolumeDialog.this.mVolumeDown.playSoundEffect(0);
                        }
                        MusicServiceHelper.pushControlVolumeDown();
                        SmartSharePushVolumeDialog.this.dismissVolumeDialogDelayed(VolumeDialog.VolumeDialogParam.duration);
                        break;
                }
                return false;
            }
        });
    }

    @Override
    public void init(Context context) {
        // This runs from the base constructor. The handler binds to the constructing thread's
        // looper; without one, mHandler stays null and every volume and dismiss message is
        // skipped, so the dialog never closes on its own.
        this.mAudioManager = (AudioManager) context.getSystemService("audio");
        Looper looper = Looper.myLooper();
        if (looper != null) {
            this.mHandler = new Handler(looper) {
                @Override
                public void handleMessage(Message msg) {
                    ELog.d("msg : " + msg.what);
                    switch (msg.what) {
                        case MSG_VOLUME_CHANGED:
                            ELog.d("MSG_VOLUME_CHANGED");
                            // arg1 carries the level that sendVolumeChangeMessage put in the
                            // message.
                            SmartSharePushVolumeDialog.this.onVolumeChanged(msg.arg1);
                            break;
                        case MSG_DISMISS_DIALOG:
                            ELog.d("MSG_DISMISS_DIALOG");
                            ELog.d("isShowing : " + SmartSharePushVolumeDialog.this.isShowing());
                            if (SmartSharePushVolumeDialog.this.isShowing()) {
                                SmartSharePushVolumeDialog.this.dismiss();
                                break;
                            }
                            break;
                    }
                }
            };
        }
    }

    @Override
    protected void updateVolumeIcon(int volumeLevel) {
        if (this.mVolumeMute != null) {
            this.mVolumeMute.setImageResource(R.drawable.ic_audio_vol_mute_nor);
            this.mVolumeMute.setContentDescription(getContext().getResources().getString(R.string.talkback_push_control_mute_button));
        }
        if (this.mVolumeUp != null) {
            this.mVolumeUp.setImageResource(R.drawable.ic_audio_volup_nor);
        }
        if (this.mVolumeDown != null) {
            this.mVolumeDown.setImageResource(R.drawable.ic_audio_voldown_nor);
        }
    }

    private void onVolumeChanged(int volumeLevel) {
        ELog.d("isSmartShareMode onVolumeChanged, volumeLevel : " + volumeLevel);
        updateVolumeIcon(volumeLevel);
        // The new level goes to the card through MusicServiceHelper, then is stored locally.
        MusicServiceHelper.setPushControlVolume(volumeLevel);
        this.volumeLevel = volumeLevel;
    }

    @Override
    protected void sendVolumeChangeMessage(int volumeLevel) {
        if (this.mHandler != null) {
            Message m = this.mHandler.obtainMessage();
            m.what = MSG_VOLUME_CHANGED;
            m.arg1 = volumeLevel;
            this.mHandler.sendMessageDelayed(m, 50L);
            dismissVolumeDialogDelayed(VolumeDialog.VolumeDialogParam.duration);
        }
    }

    @Override
    public void dismissVolumeDialogDelayed() {
        dismissVolumeDialogDelayed(VolumeDialog.VolumeDialogParam.duration);
    }

    @Override
    public void dismissVolumeDialogDelayed(int delay) {
        if (this.mHandler != null) {
            this.mHandler.removeMessages(MSG_DISMISS_DIALOG);
            Handler handler = this.mHandler;
            handler.sendMessageDelayed(handler.obtainMessage(MSG_DISMISS_DIALOG), delay);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        ELog.d("onKeyDown : " + keyCode);
        try {
            if (this.mLeccpManager != null) {
                LeccpInfo.Card card = this.mLeccpManager.getCard(MusicServiceHelper.getPushControlCardId());
                if (card != null) {
                    for (LeccpInfo.Action act : (List<LeccpInfo.Action>) (List) card.actions) {
                        if (act.type == 0) {
                            this.volumeLevel = act.playAction.currentVolume;
                        }
                    }
                }
            }
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    MusicServiceHelper.pushControlVolumeUp();
                } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    MusicServiceHelper.pushControlVolumeDown();
                }
                return true;
            }
        } catch (Exception ex) {
            ELog.e(ex.getMessage());
        }
        return super.onKeyDown(keyCode, event);
    }
}
