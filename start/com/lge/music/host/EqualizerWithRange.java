/*
 * Robolectric shadow for Equalizer that answers the band level range query with -1500..1500
 * millibels (-15..15 dB) and leaves every other parameter to ShadowEqualizer's defaults.
 */
package com.lge.music.host;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.util.Optional;

/** The host's equalizer, with the band level range (-15..15 dB) that a device's equalizer reports. */
@Implements(Equalizer.class)
public class EqualizerWithRange extends ShadowEqualizer {
    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
        // ByteBuffer.equals compares the remaining bytes, so a fresh wrap of the parameter id
        // matches the query.
        if (parameter.equals(ByteBuffer.wrap(AudioEffect.intToByteArray(Equalizer.PARAM_LEVEL_RANGE)))) {
            // Minimum, then maximum, as two concatenated shorts.
            return Optional.of(ByteBuffer.wrap(AudioEffect.concatArrays(
                    AudioEffect.shortToByteArray((short) -1500), AudioEffect.shortToByteArray((short) 1500))));
        }
        return super.getDefaultParameter(parameter);
    }
}
