package com.lge.music.data;

import android.database.Cursor;
import android.util.SparseIntArray;
import android.widget.AlphabetIndexer;

import java.text.Collator;

/**
 * AlphabetIndexer for the music lists. The lists are sorted by their group index, which follows
 * the order of the letters in the alphabet string rather than the collation order (e.g. '#' or
 * Hangul before Latin), so initials are compared by their place in the alphabet. An initial that
 * is not in the alphabet as such is matched to a letter the collator holds equal (case, accents);
 * if there is none, the plain collator comparison is used.
 */
public class MusicAlphabetIndexer extends AlphabetIndexer {

    private final String mAlphabetString;
    private final Collator mCollator;
    /** Place in the alphabet of each initial seen so far, -1 when it has none. */
    private final SparseIntArray mAlphabetPositions = new SparseIntArray();

    public MusicAlphabetIndexer(Cursor cursor, int sortedColumnIndex, CharSequence alphabet) {
        super(cursor, sortedColumnIndex, alphabet);
        mAlphabetString = alphabet.toString();
        mCollator = Collator.getInstance();
        mCollator.setStrength(Collator.PRIMARY);
    }

    @Override
    protected int compare(String word, String letter) {
        int wordPosition = getAlphabetPosition(word.length() == 0 ? ' ' : word.charAt(0));
        int letterPosition = getAlphabetPosition(letter.charAt(0));
        if (wordPosition < 0 || letterPosition < 0) {
            return super.compare(word, letter);
        }
        return wordPosition - letterPosition;
    }

    private int getAlphabetPosition(char initial) {
        int position = mAlphabetPositions.get(initial, Integer.MIN_VALUE);
        if (position != Integer.MIN_VALUE) {
            return position;
        }
        position = mAlphabetString.indexOf(initial);
        if (position < 0) {
            String initialString = String.valueOf(initial);
            for (int i = 0; i < mAlphabetString.length(); i++) {
                if (mCollator.compare(initialString, mAlphabetString.substring(i, i + 1)) == 0) {
                    position = i;
                    break;
                }
            }
        }
        mAlphabetPositions.put(initial, position);
        return position;
    }
}
