/*
 * Shows a dialog with a volume icon and a SeekBar that set the local music stream, and closes it
 * after an idle delay. A Builder writes static display settings that onCreate reads, then
 * constructs the dialog. The constructor calls init, which creates the audio manager and a handler
 * on the caller's looper. Seek-bar changes, and key presses that move the seek bar, go through
 * sendVolumeChangeMessage to that handler, which applies the level shortly after. Every
 * interaction reschedules a single pending dismiss message; SmartSharePushVolumeDialog overrides
 * init, the icon update and the messaging methods to reuse this flow.
 */
package com.lge.music.ui.swvolume;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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
import android.widget.SeekBar;

import com.lge.music.R;
import com.lge.music.util.ELog;
import com.lge.music.util.MusicUtils;

public class VolumeDialog extends Dialog implements MusicUtils.Defs {
    public static final int LENGTH_IMMEDIATELY = 300;
    public static final int LENGTH_LONG = 5000;
    public static final int LENGTH_SHORT = 2000;
    private static final int MSG_DISMISS_DIALOG = 2;
    private static final int MSG_VOLUME_CHANGED = 1;
    public static final int PLAY_SOUND_DELAY = 30;
    public static final int VIBRATE_DURATION = 300;
    private AudioManager mAudioManager;
    private Context mContext;
    private Handler mHandler;
    private ImageView mVolumeIcon;
    private SeekBar mVolumeLevel;
    /**
     * Captured once when the class is initialised, so later setDuration calls do not change this
     * constant, though they do change VolumeDialogParam.duration.
     */
    public static final int DISMISS_DELAY = VolumeDialogParam.duration;
    private int volumeLevel = 0;
    /**
     * Placeholder until onCreate reads the music stream's real maximum; onKeyDown clamps against
     * it.
     */
    private int max = 100;

    /**
     * Every field except context is static. The settings are therefore shared by all builders and
     * dialogs, and persist until some Builder changes them.
     */
    public static class VolumeDialogParam {
        public Context context;
        public static int duration = 2000;
        /**
         * 80 is Gravity.BOTTOM.
         */
        public static int sGravity = 80;
        public static int theme = android.R.style.Theme_Holo_Light_Dialog;
        public static int controlerYpos = 0;

        public VolumeDialogParam(Context context) {
            this.context = context;
        }
    }

    public static class Builder {
        public VolumeDialog mVolumeDialog;
        public final VolumeDialogParam mParam;

        public Builder(Context context) {
            this.mParam = new VolumeDialogParam(context);
        }

        public Builder setTheme(int theme) {
            VolumeDialogParam.theme = theme;
            return this;
        }

        public Builder setDuration(int duration) {
            VolumeDialogParam.duration = duration;
            return this;
        }

        public Builder setGravity(int gravity) {
            VolumeDialogParam.sGravity = gravity;
            return this;
        }

        /**
         * getDialog stores the new dialog in mVolumeDialog as well as returning it, and show
         * depends on that.
         */
        public VolumeDialog create() {
            return getDialog();
        }

        public Builder setControlerPosition(int position) {
            VolumeDialogParam.controlerYpos = position;
            return this;
        }

        public VolumeDialog show() {
            create();
            this.mVolumeDialog.show();
            return this.mVolumeDialog;
        }

        public VolumeDialog getDialog() {
            Context context = this.mParam.context;
            VolumeDialogParam volumeDialogParam = this.mParam;
            int i = VolumeDialogParam.theme;
            this.mVolumeDialog = new VolumeDialog(context, i);
            return this.mVolumeDialog;
        }
    }

    protected VolumeDialog(Context context) {
        this(context, android.R.style.Theme_Dialog);
    }

    protected VolumeDialog(Context context, int theme) {
        super(context, theme);
        // init runs before mContext is assigned. In a subclass it also runs before that subclass's
        // field initializers.
        init(context);
        this.mContext = context;
    }

    @Override
    public void show() {
        super.show();
        // Showing arms the idle dismiss, so an untouched dialog closes after
        // VolumeDialogParam.duration ms.
        dismissVolumeDialogDelayed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ELog.d();
        Window alertWindow = getWindow();
        // These calls remove the title, stop dimming and let outside touches pass through.
        // Together with the transparent background, only the layout itself is visible.
        alertWindow.requestFeature(1);
        alertWindow.clearFlags(2);
        alertWindow.setFlags(32, 32);
        int gravity = VolumeDialogParam.sGravity;
        alertWindow.setGravity(gravity);
        alertWindow.setBackgroundDrawableResource(R.color.transparent);
        // Only a positive offset replaces the window's default y position.
        if (VolumeDialogParam.controlerYpos > 0) {
            try {
                if (VolumeDialogParam.controlerYpos > 0) {
                    try {
                        WindowManager.LayoutParams params = alertWindow.getAttributes();
                        params.y = VolumeDialogParam.controlerYpos;
                        alertWindow.setAttributes(params);
                        ELog.i("params.y:" + params.y);
                    } catch (Exception ex) {
                        ELog.e("Exception Message ::" + ex.getMessage());
                    }
                }
            } catch (Exception e) {
                ELog.e("Exception Message ::" + e.getMessage());
            }
        }
        setContentView(R.layout.volume_dialog);
        setVolumeControlStream(3);
        this.mVolumeIcon = (ImageView) findViewById(R.id.volume_icon);
        this.mVolumeLevel = (SeekBar) findViewById(R.id.volume_level);
        // The maximum is read once here; the seek bar's range and the key handling both use this
        // value.
        this.max = this.mAudioManager.getStreamMaxVolume(3);
        this.volumeLevel = this.mAudioManager.getStreamVolume(3);
        updateVolumeIcon(this.volumeLevel);
        this.mVolumeLevel.setMax(this.max);
        this.mVolumeLevel.setProgress(this.volumeLevel);
        this.mVolumeLevel.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int mProgress, boolean fromUser) {
                // fromUser is ignored, so programmatic setProgress calls from onKeyDown also reach
                // the audio stream this way.
                VolumeDialog.this.sendVolumeChangeMessage(mProgress);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        this.mVolumeLevel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (1 == action) {
                    VolumeDialog.this.dismissVolumeDialogDelayed();
                    return false;
                }
                // Dragging cancels the auto-dismiss; lifting the finger re-arms it with the
                // configured delay.
                if (2 == action && VolumeDialog.this.mHandler != null) {
                    VolumeDialog.this.mHandler.removeMessages(MSG_DISMISS_DIALOG);
                    return false;
                }
                return false;
            }
        });
    }

    public void init(Context context) {
        this.mAudioManager = (AudioManager) context.getSystemService("audio");
        // Looper.myLooper is null on a thread without a looper. Then no handler exists and neither
        // volume changes nor dismissals are delivered.
        Looper looper = Looper.myLooper();
        if (looper != null) {
            this.mHandler = new Handler(looper) {
                @Override
                public void handleMessage(Message msg) {
                    ELog.d("msg : " + msg.what);
                    switch (msg.what) {
                        case MSG_VOLUME_CHANGED:
                            ELog.d("MSG_VOLUME_CHANGED");
                            VolumeDialog.this.onVolumeChanged(msg.arg1);
                            break;
                        case MSG_DISMISS_DIALOG:
                            ELog.d("MSG_DISMISS_DIALOG");
                            ELog.d("isShowing : " + VolumeDialog.this.isShowing());
                            if (VolumeDialog.this.isShowing()) {
                                VolumeDialog.this.dismiss();
                                break;
                            }
                            break;
                    }
                }
            };
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        ELog.i();
    }

    protected void updateVolumeIcon(int volumeLevel) {
        // 896 masks the Bluetooth A2DP output devices
        if ((this.mAudioManager.getDevicesForStream(3) & 896) != 0) {
            // Level 0 picks the muted variant of each icon, so the icon reflects the level passed
            // in, not the stream's current volume.
            this.mVolumeIcon.setImageResource(volumeLevel == 0 ? R.drawable.ic_audio_bt_mute : R.drawable.ic_audio_bt);
            return;
        }
        if (this.mAudioManager.isWiredHeadsetOn()) {
            this.mVolumeIcon.setImageResource(volumeLevel == 0 ? R.drawable.ic_audio_headset_mute : R.drawable.ic_audio_headset);
        } else {
            this.mVolumeIcon.setImageResource(volumeLevel == 0 ? R.drawable.ic_audio_media_mute : R.drawable.ic_audio_media);
        }
    }

    private void onVolumeChanged(int volumeLevel) {
        updateVolumeIcon(volumeLevel);
        // The stream is set on the handler's thread after the message delay, not directly from the
        // seek-bar callback.
        this.mAudioManager.setStreamVolume(3, volumeLevel, 1040);
        ELog.d("onVolumeChanged, volumeLevel : " + volumeLevel);
    }

    protected void sendVolumeChangeMessage(int volumeLevel) {
        if (this.mHandler != null) {
            Message m = this.mHandler.obtainMessage();
            m.what = MSG_VOLUME_CHANGED;
            m.arg1 = volumeLevel;
            // Each call posts its own 30 ms message without removing earlier ones, so a drag
            // yields one message per progress step, applied in order.
            this.mHandler.sendMessageDelayed(m, 30L);
            dismissVolumeDialogDelayed(VolumeDialogParam.duration);
        }
    }

    public void dismissVolumeDialogDelayed() {
        dismissVolumeDialogDelayed(VolumeDialogParam.duration);
    }

    public void dismissVolumeDialogDelayed(int delay) {
        if (this.mHandler != null) {
            this.mHandler.removeMessages(MSG_DISMISS_DIALOG);
            Handler handler = this.mHandler;
            // Removing first keeps at most one dismiss pending, so every interaction restarts the
            // full countdown rather than adding another.
            handler.sendMessageDelayed(handler.obtainMessage(MSG_DISMISS_DIALOG), delay);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        ELog.d("dispatchKeyEvent : " + event);
        int keynum = event.getKeyCode();
        // Only ACTION_DOWN of these four keys is handled here and consumed. Their key-up events
        // fall through to the Activity below.
        if (event.getAction() == KeyEvent.ACTION_DOWN && (keynum == KeyEvent.KEYCODE_VOLUME_DOWN || keynum == KeyEvent.KEYCODE_VOLUME_UP || keynum == KeyEvent.KEYCODE_DPAD_RIGHT || keynum == KeyEvent.KEYCODE_DPAD_LEFT)) {
            onKeyDown(keynum, event);
            return true;
        }
        if (keynum == KeyEvent.KEYCODE_BACK) {
            return super.dispatchKeyEvent(event);
        }
        // Requires the dialog's context to be an Activity; any other Context makes this cast throw
        // ClassCastException. A null context returns false.
        Activity actContext = (Activity) this.mContext;
        if (actContext != null) {
            return actContext.dispatchKeyEvent(event);
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        ELog.d("onKeyDown : " + keyCode);
        if (keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_DPAD_LEFT && keyCode != KeyEvent.KEYCODE_DPAD_RIGHT) {
            return super.onKeyDown(keyCode, event);
        }
        try {
            // Starts from the stream's current volume, not the seek bar. For example, with max 15
            // and volume 15, volume-up gives 16, which is clamped back to 15.
            this.volumeLevel = this.mAudioManager.getStreamVolume(3);
            this.mVolumeLevel.setMax(this.max);
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (++this.volumeLevel > this.max) {
                    this.volumeLevel = this.max;
                }
            } else if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_LEFT) && --this.volumeLevel < 0) {
                this.volumeLevel = 0;
            }
            updateVolumeIcon(this.volumeLevel);
            // setProgress fires onProgressChanged, which queues the message that actually changes
            // the stream volume.
            this.mVolumeLevel.setProgress(this.volumeLevel);
            return true;
        } catch (Exception ex) {
            ELog.e(ex.getMessage());
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    public void setMuteValue(boolean mute) {
    }
}
