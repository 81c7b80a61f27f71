package com.lge.music.util;

import android.media.audiofx.Equalizer;

/**
 * Applies the selected audio effect to the player's audio session through the device's
 * equalizer. Effect 0 is off, 8 the user's 5-band EQ, any other value the device's equalizer
 * preset (effect - 1).
 */
public class AudioEffectUtils {

    private static final int EFFECT_NONE = 0;
    private static final int EFFECT_CUSTOM_EQ = 8;

    private static Equalizer sEqualizer;
    private static int sAudioSessionId;

    /**
     * Gains (dB) of the user's bands, kept so they can be put back after a preset or a new
     * session.
     */
    private static final int[] sCustomGains = new int[5];

    private static synchronized Equalizer getEqualizer(int audioSessionId) {
        if (sEqualizer != null && sAudioSessionId != audioSessionId) {
            releaseAudioEffectInstance();
        }
        if (sEqualizer == null) {
            sEqualizer = new Equalizer(0, audioSessionId);
            sAudioSessionId = audioSessionId;
        }
        return sEqualizer;
    }

    /**
     * @param whatMode the audio output path the effect is set for (logged only; the caller has
     *                 already turned the effect off for paths that take none)
     */
    public static synchronized void setAudioEffect(int effect, int whatMode, int audioSessionId) {
        ELog.d("effect = " + effect + ", whatMode = " + whatMode + ", audioSessionId = " + audioSessionId);

        if (effect == EFFECT_NONE) {
            disableAudioEffect();
            return;
        }

        Equalizer equalizer = getEqualizer(audioSessionId);
        if (effect == EFFECT_CUSTOM_EQ) {
            for (int band = 0; band < sCustomGains.length; band++) {
                setBandGain(equalizer, band, sCustomGains[band]);
            }
        } else {
            int preset = effect - 1;
            if (preset >= equalizer.getNumberOfPresets()) {
                ELog.w("no preset " + preset + " on this device");
                return;
            }
            equalizer.usePreset((short) preset);
        }
        equalizer.setEnabled(true);
    }

    /**
     * @param gain gain of the band in dB (-10..10)
     */
    public static synchronized void setCustomEQ(int band, int gain, int audioSessionId) {
        ELog.d("band = " + band + ", gain = " + gain + ", audioSessionId = " + audioSessionId);
        if (band < 0 || band >= sCustomGains.length) {
            ELog.w("invalid band " + band);
            return;
        }
        sCustomGains[band] = gain;

        Equalizer equalizer = getEqualizer(audioSessionId);
        setBandGain(equalizer, band, gain);
        equalizer.setEnabled(true);
    }

    private static void setBandGain(Equalizer equalizer, int band, int gain) {
        if (band >= equalizer.getNumberOfBands()) {
            ELog.w("no band " + band + " on this device");
            return;
        }
        short[] range = equalizer.getBandLevelRange();
        int level = Math.max(range[0], Math.min(range[1], gain * 100)); // millibels
        equalizer.setBandLevel((short) band, (short) level);
    }

    public static synchronized void disableAudioEffect() {
        if (sEqualizer != null) {
            sEqualizer.setEnabled(false);
        }
    }

    public static synchronized void releaseAudioEffectInstance() {
        if (sEqualizer != null) {
            sEqualizer.release();
            sEqualizer = null;
        }
    }
}
