package com.lge.music.data.lyrics.charset;

/**
 * One result of CharsetDetector.detect.
 */
public class CharsetMatch {

    private final android.icu.text.CharsetMatch mMatch;

    CharsetMatch(android.icu.text.CharsetMatch match) {
        mMatch = match;
    }

    /**
     * The canonical charset name, e.g. "UTF-8" or "EUC-KR".
     */
    public String getName() {
        return mMatch.getName();
    }
}
