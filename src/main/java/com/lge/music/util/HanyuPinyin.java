package com.lge.music.util;

import android.icu.text.Transliterator;

/**
 * Hanyu Pinyin of Chinese text, for the index and sort of Chinese names.
 */
public class HanyuPinyin {

    private static Transliterator sTransliterator;

    /**
     * The text with every Han character written as its pinyin syllable in plain ASCII letters
     * (no tone marks), e.g. "周杰伦" gives "zhou jie lun". Other characters are kept.
     */
    public static synchronized String getPinyin(String text) {
        if (sTransliterator == null) {
            sTransliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        return sTransliterator.transliterate(text);
    }
}
