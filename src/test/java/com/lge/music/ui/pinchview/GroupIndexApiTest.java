/*
 * Checks, per locale set through Robolectric qualifiers, the SQL expressions GroupIndexApi builds:
 * the group index each key falls into and the order playlist names sort in. Each test works on an
 * in-memory SQLite database made in setUp, with a keys table and a playlists table of one column
 * each. The helpers insert the values, put GroupIndexApi's expression into a query and read the
 * results back. tearDown restores MusicConfig.COUNTRY, because one test changes that static field,
 * and closes the database.
 */
package com.lge.music.ui.pinchview;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lge.music.config.MusicConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GroupIndexApiTest {

    private Context mContext;
    private SQLiteDatabase mDb;
    private String mCountry;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        // The static country is saved so a test may overwrite it without leaking into later tests.
        mCountry = MusicConfig.COUNTRY;
        // A null path gives an in-memory database, so each test starts with empty tables.
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("create table keys (index_key text)");
        mDb.execSQL("create table playlists (name text)");
    }

    @After
    public void tearDown() {
        MusicConfig.COUNTRY = mCountry;
        mDb.close();
    }

    /** group_index of each key as the tabs' getGroupIndexQuery("index_key") computes it. */
    private List<Integer> groups(String... keys) {
        for (String key : keys) {
            mDb.execSQL("insert into keys (index_key) values (?)", new Object[] { key });
        }
        List<Integer> result = new ArrayList<>();
        try (Cursor c = mDb.rawQuery("select " + GroupIndexApi.getGroupIndexQuery(mContext, "index_key")
                + " from keys order by rowid", null)) {
            while (c.moveToNext()) {
                result.add(c.getInt(0));
            }
        }
        return result;
    }

    /** Names in the order the Playlists tab sorts them (its sort order, then the name). */
    private List<String> playlistOrder(String... names) {
        for (String name : names) {
            mDb.execSQL("insert into playlists (name) values (?)", new Object[] { name });
        }
        // The expression is applied to each name's first character; names in the same group fall
        // back to the plain name comparison added after it.
        String sortOrder = GroupIndexApi.getStrGroupIndexSortOrderForPlaylist(mContext, "substr(name, 1, 1)");
        List<String> result = new ArrayList<>();
        try (Cursor c = mDb.rawQuery("select name from playlists order by " + sortOrder + ", name", null)) {
            while (c.moveToNext()) {
                result.add(c.getString(0));
            }
        }
        return result;
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void defaultLocaleSortsHashThenLatinThenOthers() {
        // Under the default locale '#' is group 0, a and z share group 1, and the kana character
        // is group 2.
        assertEquals(Arrays.asList(0, 1, 1, 2), groups("#", "a", "z", "\u3042"));
        // "Rock" precedes "abc" because both are in the Latin group and SQLite's binary comparison
        // puts 'R' (0x52) before 'a' (0x61).
        assertEquals(Arrays.asList("#1", "Rock", "abc", "\u30b8\u30e3\u30ba"),
                playlistOrder("\u30b8\u30e3\u30ba", "abc", "Rock", "#1"));
    }

    @Test
    @Config(qualifiers = "iw-rIL")
    public void hebrewSortsHebrewFirstAndHashLast() {
        // Hebrew letters, Hebrew presentation forms, a-z, others, '#' last
        assertEquals(Arrays.asList(2, 3, 4, 5, 105), groups("\u05e9", "\ufb31", "a", "\u3042", "#"));
        // The Hebrew name comes first, the Latin names follow in binary order, and the '#' name
        // comes last.
        assertEquals(Arrays.asList("\u05e9\u05d9\u05e8", "abc", "Rock", "#tag"),
                playlistOrder("#tag", "Rock", "abc", "\u05e9\u05d9\u05e8"));
    }

    @Test
    @Config(qualifiers = "ar-rEG")
    public void arabicSortsArabicBeforeLatin() {
        assertEquals(Arrays.asList(0, 1, 2, 3), groups("#", "\u0628", "a", "\u3042"));
        // The '#' name leads and the Arabic name sorts ahead of the Latin one.
        assertEquals(Arrays.asList("#x", "\u0628\u064a\u062a", "abc"), playlistOrder("abc", "\u0628\u064a\u062a", "#x"));
    }

    @Test
    @Config(qualifiers = "fa-rIR")
    public void farsiLanguageSortsWholeFarsiRangeAsOneGroupBeforeLatin() {
        // the Farsi language wins over the Iran country branch
        assertEquals(Arrays.asList(0, 1, 1, 2, 3), groups("#", "\u067e", "\u062a", "a", "\u3042"));
        // Both Farsi names share group 1, so they are ordered by name: U+062A comes before U+067E.
        // The Latin group (2) and the kana group (3) follow.
        assertEquals(Arrays.asList("\u062a\u0648", "\u067e\u062f\u0631", "abc", "\u3042"),
                playlistOrder("abc", "\u3042", "\u067e\u062f\u0631", "\u062a\u0648"));
    }

    @Test
    @Config(qualifiers = "ar-rIQ")
    public void iraqSortsArabicLettersInItsListedOrder() {
        // U+0686 is listed fourth, before U+062F
        assertEquals(Arrays.asList(0, 1, 2, 4), groups("#", "\u0627", "\u0628", "\u0686"));
        // The name starting with U+0686 sorts before the one starting with U+062F although its
        // code point is higher, so the order follows the listed letters and not code points.
        assertEquals(Arrays.asList("\u0686\u0627\u06cc", "\u062f\u0627\u0631", "abc"),
                playlistOrder("abc", "\u062f\u0627\u0631", "\u0686\u0627\u06cc"));
    }

    @Test
    @Config(qualifiers = "ja-rJP")
    public void japanSortsKanaBeforeLatin() {
        // Hiragana and katakana share group 1, Latin is 2 and Hangul is 3.
        assertEquals(Arrays.asList(0, 1, 1, 2, 3), groups("#", "\u3042", "\u30a2", "a", "\ud55c"));
        assertEquals(Arrays.asList("\u30a2\u30cb\u30e1", "abc", "\ud55c"), playlistOrder("abc", "\ud55c", "\u30a2\u30cb\u30e1"));
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void jpConfigElsewhereSortsKanaAfterLatin() {
        // A JP country under an English locale gives Latin group 1, both kana forms group 2 and
        // Hangul group 3, and "1st" sorts last.
        MusicConfig.COUNTRY = "JP";
        assertEquals(Arrays.asList(1, 2, 2, 3), groups("a", "\u3042", "\u30a2", "\ud55c"));
        assertEquals(Arrays.asList("abc", "\u30a2\u30cb\u30e1", "1st"), playlistOrder("1st", "\u30a2\u30cb\u30e1", "abc"));
    }
}
