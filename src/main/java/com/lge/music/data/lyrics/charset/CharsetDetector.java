package com.lge.music.data.lyrics.charset;

/**
 * Guesses the charset of a byte array. The detecting is handed on to the platform's ICU
 * detector; the raw input is also kept here for the recognizers of this package.
 */
public class CharsetDetector {

    byte[] fRawInput;
    int fRawLength;

    private final android.icu.text.CharsetDetector mDetector = new android.icu.text.CharsetDetector();

    public CharsetDetector() {
    }

    public void setText(byte[] in) {
        fRawInput = in;
        fRawLength = in.length;
        mDetector.setText(in);
    }

    /**
     * The best match for the text set last, or null when no charset fits.
     */
    public CharsetMatch detect() {
        android.icu.text.CharsetMatch match = mDetector.detect();
        return match == null ? null : new CharsetMatch(match);
    }
}
