/*
 * Adapts MusicAlphabetIndexer to SectionIndexer and tolerates unusable input. A null alphabet or
 * cursor, a closed cursor or an empty cursor leaves no indexer built. In that case each method
 * returns a fallback, -1 or a single empty section, instead of failing. Exceptions from building
 * the indexer propagate to the caller through the declared throws clause.
 */
package com.lge.music.ui.quickjump;

import android.database.Cursor;
import android.widget.SectionIndexer;

import com.lge.music.data.MusicAlphabetIndexer;
import com.lge.music.util.ELog;

public class QuickJumpSectionIndexer implements SectionIndexer {

    private MusicAlphabetIndexer mAlphabetIndexer;

    public QuickJumpSectionIndexer(Cursor cursor, int sortedColumnIndex,
            CharSequence alphabet) throws Exception {
        if (alphabet == null || cursor == null) {
            ELog.d("Input parameter is wrong.");
            return;
        }
        if (cursor.isClosed()) {
            ELog.d("cursor is closed.");
            return;
        }
        if (cursor.getCount() <= 0) {
            ELog.d("cursor count is under 0.");
            return;

		}
        // Reached only with an open, non-empty cursor, so a null mAlphabetIndexer later always
        // means that one of the checks above returned early.
        mAlphabetIndexer = new MusicAlphabetIndexer(cursor,
                sortedColumnIndex, alphabet);
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        ELog.d("sectionIndex = " + sectionIndex);
        if (mAlphabetIndexer == null) {
            ELog.d("mAlphabetIndexer is null.");
			return -1;
		}
        return mAlphabetIndexer.getPositionForSection(sectionIndex);
    }

    @Override
    public int getSectionForPosition(int position) {
        ELog.d("position = " + position);
        if (mAlphabetIndexer == null) {
            ELog.d("mAlphabetIndexer is null.");
			return -1;
		}
        // Delegates to getSectionForPosition with the position argument, so the result is a
        // section index.
        return mAlphabetIndexer.getSectionForPosition(position);
    }

    @Override
    public Object[] getSections() {
        ELog.d();
        if (mAlphabetIndexer == null) {
            ELog.d("mAlphabetIndexer is null.");
			// Returns a one-element array instead of null or an empty array, so callers can always
			// index the first section.
			return new String[] { "" };
		}
        return mAlphabetIndexer.getSections();
    }
}
