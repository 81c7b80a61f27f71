package com.lge.music.phonecert;

import android.content.Context;
import android.os.RemoteException;

import com.lge.music.R;
import com.lge.music.config.MusicConfig;
import com.lge.music.playback.IMediaPlaybackService;
import com.lge.music.util.AudioManagerUtils;
import com.lge.music.util.ELog;
import com.lge.music.util.MusicServiceHelper;
import com.lge.music.util.MusicUtils;
import com.lge.music.util.PreferenceUtils;
import com.lge.systemservice.core.LGContext;
import com.lge.systemservice.core.LGThermalManager;

/**
 * The Class PhonecertHelper.
 */
public class PhonecertHelper {
    
    /**
     * The Interface OPERATION_MODE.
     */
    public interface OPERATION_MODE {
        
        /** The Constant OFF. */
        public static final int OFF = 0;
        
        /** The Constant FLASH_ONLY. */
        public static final int FLASH_ONLY = 1;
        
        /** The Constant BOOMBOX_SHOW. */
        public static final int BOOMBOX_SHOW = 2;
    }
    
    /**
     * The Interface SETTING_TYPE.
     */
    public interface SETTING_TYPE {
        
        /** The Constant FLASH_LIGHT. */
        public static final int FLASH_LIGHT = 0;
        
        /** The Constant VISUAL_EFFECT. */
        public static final int VISUAL_EFFECT = 1;
    }
    
    /** The Constant BOOMBOX_SHOW_END_BY_TEMPERATURE. */
    public final static String BOOMBOX_SHOW_END_BY_TEMPERATURE = "com.lge.android.intent.action.SHUTDOWN_BOOMBOX_SHOW";

    /** The Constant BOOMBOX_SHOW_TIME_OUT. */
    public final static String BOOMBOX_SHOW_TIME_OUT = "com.lge.music.intent.action.BOOMBOX_SHOW_TIME_OUT";
    
    /** The Constant BOOMBOX_SHOW_OFF. */
    public final static String BOOMBOX_SHOW_OFF = "com.lge.music.intent.action.BOOMBOX_SHOW_OFF";
    
    /** The Constant BOOMBOX_SHOW_START_FOR_LDU. */
    public final static String BOOMBOX_SHOW_START_FOR_LDU = "com.lge.music.intent.action.BOOMBOX_SHOW_START";
    
    /** The Constant BOOMBOX_SHOW_END_FOR_LDU. */
    public final static String BOOMBOX_SHOW_END_FOR_LDU = "com.lge.music.intent.action.BOOMBOX_SHOW_END";
    
    /** The Constant CLOSE_VISUAL_EFFECT_SCREEN. */
    public static final String CLOSE_VISUAL_EFFECT_SCREEN = "com.lge.music.intent.action.CLOSE_VISUAL_EFFECT_SCREEN";
    
    /** The Constant FLASH_LIGHT_ACTION. */
    public static final String FLASH_LIGHT_ACTION = "com.lge.music.intent.action.FLASH_LIGHT_START";
    
    /** The s use flash light. */
    private static boolean sUseFlashLight = true;
    
    /** The s use visual effect. */
    private static boolean sUseVisualEffect = true;

    /**
     * Checks if is phonecert supported.
     *
     * @param context the context
     * @return true, if is phonecert supported
     */
    public static boolean isPhonecertSupported(Context context) {
        // Any positive phonecert type counts as supported; 1 and 2 are the only values the other
        // checks distinguish.
        ELog.d("isPhonecertSupported = " + MusicConfig.getPhonecertType());
        return MusicConfig.getPhonecertType() > 0;
    }
    
    /**
     * Checks if is boom box show supported.
     *
     * @param context the context
     * @return true, if is boom box show supported
     */
    public static boolean isBoomBoxShowSupported(Context context) {
        // Type 2 enables the full boombox show, which also covers the flash light, so this and
        // isBeatLightSupported are mutually exclusive.
        return MusicConfig.getPhonecertType() == 2;
    }
    
    /**
     * Checks if is beat light supported.
     *
     * @param context the context
     * @return true, if is beat light supported
     */
    public static boolean isBeatLightSupported(Context context) {
        return MusicConfig.getPhonecertType() == 1;
    }

    /**
     * Sets the phonecert mode.
     *
     * @param context the context
     * @param mode the mode
     * @return true, if successful
     */
    public static boolean setPhonecertMode(Context context, int mode) {
        // Returns false without touching the saved flash or visual settings when the playback
        // service is not bound yet.
        IMediaPlaybackService service = MusicServiceHelper.getService();
        if (service == null) {
            ELog.e("Service is not connected yet.");
            return false;
        }

        boolean ret = false;
        try {
            // Preference adjustments happen before the service call and are not rolled back if
            // that call fails or throws.
            if (mode == OPERATION_MODE.BOOMBOX_SHOW) {
                // On low battery the flash light is forced off and saved, so the show starts with
                // the visual effect only, whatever it was set to.
                if (BatteryHelper.isLowBattery(context)) {
                    setUseFlashEffect(context, false);
                    ELog.d("Start boombox show when low battery.");
                    MusicUtils.showToast(context, context.getString(R.string.to_save_battery_some_feature_limited));
                } else if (!isUseFlashEffect() && !isUseVisualEffect()) {
                    // With both effects off the show would display nothing, so both are switched
                    // back on and persisted before starting.
                    setUseFlashEffect(context, true);
                    setUseVisualEffect(context, true);
                    ELog.d("Start boombox show when all setting are off.");
                }
            }
            // Only the service decides success; a RemoteException leaves ret false.
            ret = service.setPhonecertMode(mode);
        } catch (RemoteException e) {
            ELog.e(e.toString());
        }
        return ret;
    }

    /**
     * Gets the phonecert mode.
     *
     * @return the phonecert mode
     */
    public static int getPhonecertMode() {
        // With no service, or when the remote call fails, this reports 0, which equals
        // OPERATION_MODE.OFF.
        IMediaPlaybackService service = MusicServiceHelper.getService();
        if (service == null) {
            ELog.w("Service is not connected yet.");
            return 0;
        }

        int mode = 0;
        try {
            mode = service.getPhonecertMode();
        } catch (RemoteException e) {
            ELog.e(e.toString());
        }

        return mode;
    }
    
    /**
     * Checks if is boombox show mode.
     *
     * @return true, if is boombox show mode
     */
    public static boolean isBoomboxShowMode() {
        // Each check makes a fresh remote call, so two checks in a row may see different modes.
        return (getPhonecertMode() == OPERATION_MODE.BOOMBOX_SHOW);
    }
    
    /**
     * Checks if is flash only mode.
     *
     * @return true, if is flash only mode
     */
    public static boolean isFlashOnlyMode() {
        return (getPhonecertMode() == OPERATION_MODE.FLASH_ONLY);
    }
    
    

    /**
     * Load phonecert configuration.
     *
     * @param context the context
     */
    public static void loadPhonecertConfiguration(Context context) {
        ELog.i();
        // Overwrites the in-memory flags, which start as true until this runs, with the stored
        // preferences.
        sUseFlashLight = PreferenceUtils.loadPhonecertFlash(context);
        sUseVisualEffect = PreferenceUtils.loadPhonecertVisualizer(context);
    }

    /**
     * Checks if is use flash effect.
     *
     * @return true, if is use flash effect
     */
    public static boolean isUseFlashEffect() {
        return sUseFlashLight;
    }

    /**
     * Checks if is use visual effect.
     *
     * @return true, if is use visual effect
     */
    public static boolean isUseVisualEffect() {
        return sUseVisualEffect;
    }

    /**
     * Sets the use flash effect.
     *
     * @param context the context
     * @param useFlashLight the use flash light
     */
    public static void setUseFlashEffect(Context context, boolean useFlashLight) {
        // The static flag and the stored preference are updated together so a later
        // loadPhonecertConfiguration returns the same value.
        sUseFlashLight = useFlashLight;
        PreferenceUtils.savePhonecertFlash(context, sUseFlashLight);
    }

    /**
     * Sets the use visual effect.
     *
     * @param context the context
     * @param useVisualEffect the use visual effect
     */
    public static void setUseVisualEffect(Context context, boolean useVisualEffect) {
        sUseVisualEffect = useVisualEffect;
        PreferenceUtils.savePhonecertVisualizer(context, sUseVisualEffect);
    }
    
    /**
     * Check and return message if un available.
     *
     * @param context the context
     * @param mode the mode
     * @return the string
     */
    public static String checkAndReturnMessageIfUnAvailable(Context context, int mode) {        
        // OFF needs no check; null here means "nothing to report", the same as an available mode.
        if (mode == OPERATION_MODE.OFF) {
            ELog.w("Opeartion mode should be set.");
            return null;
        }

        String errMessage = null;
        // Checks run in a fixed order and only the first failing one produces a message. The
        // battery, temperature and battery-level checks apply only on boombox-show devices;
        // mirroring, audio output and push control apply to every type. Any mode other than
        // BOOMBOX_SHOW is reported as the flash light.
        if (isBoomBoxShowSupported(context) && BatteryHelper.isMaxBatterySaverMode(context)) {
            if (mode == OPERATION_MODE.BOOMBOX_SHOW) {
                errMessage = context.getString(R.string.cannot_use_boombox_show_battery_saver);
            } else {
                errMessage = String.format(context.getString(R.string.cannot_use_something_battery_saver), 
                                        context.getString(R.string.flash_light_l));
            }
        } else if (isBoomBoxShowSupported(context) && !BatteryHelper.isUseAvailableTemperature(context)) {
            if (mode == OPERATION_MODE.BOOMBOX_SHOW) {
                errMessage = String.format(context.getString(R.string.cannot_use_something_low_temperature), 
                                            context.getString(R.string.boombox_show));
            } else {
                errMessage = String.format(context.getString(R.string.cannot_use_something_low_temperature), 
                                            context.getString(R.string.flash_light_l));
            }
        } else if (isBoomBoxShowSupported(context) && isHighVTSTemperature(context)) {
            if (mode == OPERATION_MODE.BOOMBOX_SHOW) {
                errMessage = String.format(context.getString(R.string.cannot_use_something_high_temperature), 
                                            context.getString(R.string.boombox_show));
            } else {
                errMessage = String.format(context.getString(R.string.cannot_use_something_high_temperature), 
                                            context.getString(R.string.flash_light_l));
            }
        } else if (isBoomBoxShowSupported(context) && !BatteryHelper.isUseAvailableBattery(context)) {
            if (mode == OPERATION_MODE.BOOMBOX_SHOW) {
                errMessage = String.format(context.getString(R.string.battery_too_low_for_something),
                                context.getString(R.string.boombox_show));
            } else {
                errMessage = String.format(context.getString(R.string.battery_too_low_for_something),
                                context.getString(R.string.flash_light_l));
            }
        } else if (MusicUtils.isMirroring(context)) {
            if (mode == OPERATION_MODE.BOOMBOX_SHOW) {
                errMessage = String.format(context.getString(R.string.cannot_use_something_while_pushcontrol),
                                            context.getString(R.string.boombox_show));
            } else {
                errMessage = String.format(context.getString(R.string.cannot_use_something_while_pushcontrol),
                                            context.getString(R.string.flash_light_l));
            }
        } else if (!AudioManagerUtils.isAudioOutSpeaker(context)) {
            if (mode == OPERATION_MODE.BOOMBOX_SHOW) {
                errMessage = context.getString(R.string.cannot_use_boombox_when_connected_to_sound_devices);
            } else {
                errMessage = String.format(context.getString(R.string.cannot_use_when_connected_to_sound_devices),
                                            context.getString(R.string.flash_light_l));
            }
        } else if (MusicServiceHelper.isPushControlActive()) {
            if (mode == OPERATION_MODE.BOOMBOX_SHOW) {
                errMessage = String.format(context.getString(R.string.cannot_use_something_while_pushcontrol),
                                            context.getString(R.string.boombox_show));
            } else {
                errMessage = String.format(context.getString(R.string.cannot_use_something_while_pushcontrol),
                                            context.getString(R.string.flash_light_l));
            }
        }
        
        // Returns null when every check passes, so callers treat a non-null result as the reason
        // to refuse.
        ELog.d(errMessage);
        return errMessage;
    }
    
    /**
     * Can be started visualizer activity.
     *
     * @param context the context
     * @return true, if is visualizer activity available
     */
    public static boolean canBeStartedVisualizerActivity(Context context) {
        // Only the low-battery state matters here; saver mode and temperature are not consulted.
        boolean isAvaiable  = !BatteryHelper.isLowBattery(context); 
        ELog.d("isAvaiable = " + isAvaiable);
        return isAvaiable;
    }
    
    /**
     * Show exit toast by camera.
     *
     * @param context the context
     * @param mode the mode
     */
    public static void showExitToastByCamera(Context context, int mode) {
        // On boombox-show devices the toast names whichever feature was running; OFF also falls
        // into the boombox-show message.
        if (isBoomBoxShowSupported(context)) {
            if (mode == OPERATION_MODE.FLASH_ONLY) {
                MusicUtils.showToast(context,
                        context.getString(R.string.music_toast_flash_light_turned_off));
            } else {
                MusicUtils.showToast(context,
                        context.getString(R.string.music_toast_boombox_show_turned_off));
            }
        } else if (isBeatLightSupported(context)) {
            MusicUtils.showToast(context,
                    context.getString(R.string.music_toast_flash_light_turned_off));
        }
    }
    
    /**
     * Checks if the thermal manager blocks starting the boombox show.
     *
     * @param context the context
     * @return true, if is high temperature
     */
    public static boolean isHighVTSTemperature(Context context) {
        boolean isHighTemperature = false;
        try {
            // Any failure, including a missing thermal service or a null cast result, is caught
            // and treated as not hot, so the show is not blocked.
            LGContext lgContext = new LGContext(context);
            LGThermalManager lgThermalManager = (LGThermalManager) lgContext.getLGSystemService("lgthermal");
            // True when the thermal manager has triggered the action that forbids starting the
            // boombox show.
            isHighTemperature = lgThermalManager.isThermalActionTriggered("com.lge.music.dont_start_boombox_show");
        } catch (Exception e) {
            ELog.e(e.toString());
        }
        ELog.d("isHighTemperature = " + isHighTemperature);
        return isHighTemperature;
    }
    
}
