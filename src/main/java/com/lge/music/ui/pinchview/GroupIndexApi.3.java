package com.lge.music.ui.pinchview;

import android.content.Context;

import com.lge.music.config.MusicConfig;
import com.lge.music.util.ELog;

import java.util.Locale;

/**
 * Builds the SQL group-index expression for the current language,
 * with the character ranges used for each script.
 */
public class GroupIndexApi {
	/**
	 * Each range array holds {first, last} of a character block. Both ends are written into a SQL
	 * BETWEEN, which includes them.
	 */
	static final char[] KatakanaRange = { (char) 0x30A1, (char) 0x30F6 };
	// Hiragana
	static final char[] HiraganaRange = { (char) 0x3041, (char) 0x3096 };

	/**
	 * This range starts at the same character as ARABIC_CHARS_RANGE but reaches 0x6CC instead of
	 * 0x64A. The Iran branch uses its two ends as the outer bounds of its split ranges.
	 */
	static final char[] Farsi_Chars_range = { (char) 0x622, (char) 0x6cc };
	/**
	 * The capital and small Greek ranges map to one shared group in the Greece branch.
	 */
	static final char[] GreekCapitalcRange = { (char) 0x391, (char) 0x3A9 };
	static final char[] GreekSmallLetterRange = { (char) 0x3B1, (char) 0x3C9 };
	static final char[] HebrewCapitalRange = { (char) 0x05D0, (char) 0x05EA };
	/**
	 * This range lies outside the block of HebrewCapitalRange. The Israel branch gives it its own
	 * group, right after the capital range.
	 */
	static final char[] HebrewSmallLetterRange = { (char) 0xFB30, (char) 0xFB4A };
	static final char[] ARABIC_CHARS_RANGE = { (char) 0x622, (char) 0x64A };
    /**
     * Used only by the India branch, where it forms group 1.
     */
    static final char[] HINDI_CHARS_RANGE = { (char) 0x904, (char) 0x941};
	/**
	 * Builds a SQL CASE expression, aliased group_index, that maps the value of str to a group
	 * number. str is written verbatim and unquoted, so it must be a column name or SQL expression,
	 * not a value. Clauses are tested in the order written and the first match wins. Group numbers
	 * rise in that same order, so sorting on group_index follows each branch's listed alphabet
	 * rather than code point order. A character no clause matches gets the final else number,
	 * which is one above the highest group the branch writes. currLanguage must be non-null,
	 * because the first comparison below dereferences it.
	 */
	public static String getGroupIndexQuery(Context context, String str) {
        StringBuilder query = new StringBuilder();
		String currLanguage = getLanguage(context);
		ELog.LogD("GroupIndexApi.java", "getGroupIndexQuery", "currLanguage : " + currLanguage);
		// Every later fragment starts with spaces because each group number is appended with no
		// trailing separator. Without the spaces the number would run into the next keyword, as in
		// "0when".
		query.append("case  when ");
	    query.append(str);
	    // '#' gets group 0, below every other group. Only the Israel branch discards this clause
	    // and places '#' last instead.
	    query.append(" = '#' then ");
	    query.append(0);
	    // index is the next group number to hand out. Each clause appends it and then increments
	    // it, so a branch's else is one past its last group. countryCode only chooses a branch
	    // below and never reaches the SQL text.
	    int index = 1;
	    int countryCode = 1;
	    boolean isKorea = false;
		// Country names are matched exactly and case-sensitively. A name with no match ends with
		// countryCode 1 and takes the generic Latin grouping.
		if (currLanguage.equals("South Korea")) {
        	isKorea = true;
        	countryCode = 82;
        	// Starting index at 2 leaves group 1 free. Only the Japan path (countryCode 81) later
        	// writes group 1; the other countries that start at 2 never produce it.
        	index = 2;
        } else if (currLanguage.equals("Japan")) {
        	countryCode = 81;
        	index = 2;
        } else if ("fa".equals(Locale.getDefault().getLanguage())) {
            query.append("      when ");
    	    query.append(str);
    	    query.append(" between '");
    	    query.append(Farsi_Chars_range[0]);
    	    query.append("' and '");
    	    query.append(Farsi_Chars_range[1]);
    	    query.append("' then ");
    	    query.append(index);
    	    ++index;
        } else if (currLanguage.equals("Greece")) {
        	countryCode = 30;
        	index = 2;
        } else if (currLanguage.equals("Bulgaria")) {
        	countryCode = 359;
        	index = 2;
        } else if (currLanguage.equals("Israel")) {
        	countryCode = 972;
        	index = 2;
        } else if (currLanguage.equals("Thailand")) {
            countryCode = 66;
            // Thailand has no branch of its own below. It takes the generic Latin path, where
            // index 2 gives both Latin cases group 2 and the else group 3.
            index = 2;
        } else if (currLanguage.equals("Russia")) {
            countryCode = 7;
            index = 2;
        } else if (currLanguage.length() >= 9 && currLanguage.substring(0, 9).equals("Macedonia")) {
            countryCode = 389;
        } else if (currLanguage.equals("Sweden")) {
            countryCode = 46;
        } else if (currLanguage.equals("Turkey")) {
            countryCode = 90;
        } else if (currLanguage.equals("Croatia")) {
            countryCode = 385;
        } else if (currLanguage.equals("Romania")) {
            countryCode = 40;
        } else if (currLanguage.equals("Czech Republic")) {
            countryCode = 420;
        } else if (currLanguage.equals("Spain")) {
            countryCode = 34;
        } else if (currLanguage.equals("Poland")) {
            countryCode = 48;
        } else if (currLanguage.equals("Slovenia")) {
            countryCode = 386;
        } else if (currLanguage.equals("Hungary")) {
            countryCode = 36;
        } else if (currLanguage.equals("Latvia")) {
            countryCode = 371;
        } else if (currLanguage.equals("Lithuania")) {
            countryCode = 370;
        } else if (currLanguage.equals("Ukraine")) {
            countryCode = 380;
        } else if (currLanguage.equals("Egypt")) {
            countryCode = 20;
        } else if (currLanguage.equals("Iran")) {
            countryCode = 98;
        } else if (currLanguage.equals("India")) {
            countryCode = 91;
        } else if (currLanguage.equals("Kazakhstan")) {
            // This value is only compared for equality below, so it just has to differ from every
            // other code assigned here.
            countryCode = 70000;
        } else if (currLanguage.equals("Iraq")) {
            countryCode = 964;
        }
        else countryCode = 1;

        // Israel rebuilds the expression from empty, which drops the "'#' then 0" clause written
        // above. index is 2 on entry, so the groups are: Hebrew capital range 2, Hebrew small
        // range 3, lowercase a to z 4, '#' 105, else 5.
        if (countryCode == 972) {
            // starts a new expression in which '#' is ordered after all other groups
            query.setLength(0);
            query.append("case  when ");
    	    query.append(str);
    	    query.append(" between '");
    	    query.append(HebrewCapitalRange[0]);
    	    query.append("' and '");
    	    query.append(HebrewCapitalRange[1]);
    	    query.append("' then ");
    	    query.append(index);
    	    ++index;
    	    
    	    query.append("      when ");
    	    query.append(str);
    	    query.append(" between '");
    	    query.append(HebrewSmallLetterRange[0]);
    	    query.append("' and '");
    	    query.append(HebrewSmallLetterRange[1]);
    	    query.append("' then ");
    	    query.append(index);
    	    ++index;

    	    query.append("      when ");
    	    query.append(str);
    	    // Under a case-sensitive comparison only lowercase Latin is grouped here, and
    	    // uppercase letters fall into the else group. The same holds for every branch below
    	    // that lists only lowercase ranges.
    	    query.append(" between 'a' and 'z' then ");
    	    query.append(index);
    	    ++index;
                    
            query.append("      when ");
            query.append(str);
            query.append(" = '#' then ");
            // index is 5 here, so '#' gets 105 while the else group gets 5. The added 100 keeps
            // '#' above every group this branch writes.
            query.append(index + 100);

            query.append("      else ");
            query.append(index);
            
            query.append("      end as group_index");
            
            return query.toString();
        } else if (countryCode == 385) {
            query.append("      when ");
            query.append(str);
            query.append(" between 'a' and 'c' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u010D' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0107' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = 'd' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0111' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" between 'e' and 's' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0161' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" between 't' and 'z' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u017E' then ");
            query.append(index);
            ++index;

            query.append("      else ");
            query.append(index);

            query.append("      end as group_index");
            return query.toString();

        } else if (countryCode == 90) {
            // Turkey starts at 1: a to c 1, 0xE7 2, d to g 3, h to i 4, 0xEC 5, j to o 6, 0xF6 7,
            // p to s 8, 0x15F 9, t to u 10, 0xFC 11, v to z 12, else 13.
            query.append("      when ");
            query.append(str);
            query.append(" between 'a' and 'c' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u00E7' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" between 'd' and 'g' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" between 'h' and 'i' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u00EC' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" between 'j' and 'o' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u00F6' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" between 'p' and 's' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u015F' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" between 't' and 'u' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u00FC' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" between 'v' and 'z' then ");
            query.append(index);
            ++index;

            query.append("      else ");
            query.append(index);

            query.append("      end as group_index");
            return query.toString();

        } else if (countryCode == 40) {
            // Romania starts at 1: a 1, 0x103 2, 0xE2 3, b to i 4, 0xEE 5, j to s 6, 0x15F 7, t 8,
            // 0x163 9, u to z 10, else 11. a and t are single equality tests because the clauses
            // listed right after them take group numbers of their own.
            query.append("      when ");
            query.append(str);
            query.append(" = 'a' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0103' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u00E2' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" between 'b' and 'i' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u00EE' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" between 'j' and 's' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u015F' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = 't' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0163' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" between 'u' and 'z' then ");
            query.append(index);
            ++index;

            query.append("      else ");
            query.append(index);

            query.append("      end as group_index");
            return query.toString();

        } else if (countryCode == 420) {
            // Czech starts at 1 and writes 28 groups, from a at 1 to 0x17E at 28, so the else
            // group is 29. The ranges b to c, f to i, j to n, p to r and v to y only cover letters
            // with no separate clause between them.
            query.append("      when ");
            query.append(str);
            query.append(" = 'a' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u00E1' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" between 'b' and 'c' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u010D' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = 'd' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u010F' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = 'e' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u00E9' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u011B' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" between 'f' and 'i' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u00ED' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" between 'j' and 'n' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0148' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = 'o' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u00F3' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" between 'p' and 'r' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0159' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = 's' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0161' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = 't' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0165' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = 'u' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u00FA' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u016F' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" between 'v' and 'y' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u00FD' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = 'z' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u017E' then ");
            query.append(index);
            ++index;

            query.append("      else ");
            query.append(index);

            query.append("      end as group_index");
            return query.toString();

        } else if (countryCode == 48) {
            // Poland starts at 1 and writes 19 groups, from a at 1 to 0x17C at 19, with else 20.
            // The ranges are f to l 9, m to n 11, p to s 15 and t to z 17.
            query.append("      when ");
            query.append(str);
            query.append(" = 'a' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0105' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = 'b' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = 'c' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0107' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = 'd' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = 'e' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0119' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" between 'f' and 'l' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0142' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" between 'm' and 'n' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0144' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = 'o' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u00F3' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" between 'p' and 's' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u015B' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" between 't' and 'z' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u017A' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u017C' then ");
            query.append(index);
            ++index;

            query.append("      else ");
            query.append(index);

            query.append("      end as group_index");
            return query.toString();

        } else if (countryCode == 371) {
            // Latvia starts at 1 and writes 22 groups, from a at 1 to 0x17E at 22, with else 23.
            query.append("      when ");
            query.append(str);
            query.append(" = 'a' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0101' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" between 'b' and 'c' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u010D' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" between 'd' and 'e' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0113' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" between 'f' and 'g' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0123' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" between 'h' and 'i' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u012B' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" between 'j' and 'k' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0137' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = 'l' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u013C' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" between 'm' and 'n' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0146' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" between 'o' and 's' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0161' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" between 't' and 'u' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u016B' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" between 'v' and 'z' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u017E' then ");
            query.append(index);
            ++index;

            query.append("      else ");
            query.append(index);

            query.append("      end as group_index");
            return query.toString();
        } else if (countryCode == 386) {
            // Slovenia starts at 1: a to c 1, 0x10D 2, d to s 3, 0x161 4, t to z 5, 0x17E 6, else
            // 7.
            query.append("      when ");
            query.append(str);
            query.append(" between 'a' and 'c' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u010D' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" between 'd' and 's' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0161' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" between 't' and 'z' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u017E' then ");
            query.append(index);
            ++index;

            query.append("      else ");
            query.append(index);

            query.append("      end as group_index");
            return query.toString();
        } else if (countryCode == 34) {
            // Spain starts at 1: a to n 1, with n included because BETWEEN includes both ends.
            // Then 0xF1 2, o to z 3, else 4.
            query.append("      when ");
            query.append(str);
            query.append(" between 'a' and 'n' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u00F1' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" between 'o' and 'z' then ");
            query.append(index);
            ++index;

            query.append("      else ");
            query.append(index);

            query.append("      end as group_index");
            return query.toString();
        } else if (countryCode == 36) {
            // Hungary starts at 1 and writes 15 groups, from a at 1 to v to z at 15, with else 16.
            // 0xF3, 0xF6 and 0x151 follow j to o (7) with groups 8, 9 and 10.
            query.append("      when ");
            query.append(str);
            query.append(" = 'a' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u00E1' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" between 'b' and 'e' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u00E9' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" between 'f' and 'i' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u00ED' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" between 'j' and 'o' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u00F3' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u00F6' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0151' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" between 'p' and 'u' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u00FA' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u00FC' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0171' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" between 'v' and 'z' then ");
            query.append(index);
            ++index;

            query.append("      else ");
            query.append(index);

            query.append("      end as group_index");
            return query.toString();
        } else if (countryCode == 370) {
            // Lithuania starts at 1 and writes 16 groups, from a at 1 to 0x17E at 16, with else
            // 17.
            query.append("      when ");
            query.append(str);
            query.append(" = 'a' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0105' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" between 'b' and 'c' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u010D' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" between 'd' and 'e' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0119' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0117' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" between 'f' and 'i' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u012F' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" between 'j' and 's' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0161' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" between 't' and 'u' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0173' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u016B' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" between 'v' and 'z' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u017E' then ");
            query.append(index);
            ++index;

            query.append("      else ");
            query.append(index);

            query.append("      end as group_index");
            return query.toString();
        } else if (countryCode == 359) {
            // Bulgaria enters with index 2, so its Cyrillic letters take 2 to 32, with 0x451 at 8
            // right after 0x435. Lowercase Latin is 33 and else 34.
            query.append("      when ");
            query.append(str);
            query.append(" = '\u0430' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0431' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0432' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0433' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0434' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0435' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0451' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0436' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0437' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0438' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0439' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u043A' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u043B' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u043C' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u043D' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u043E' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u043F' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0440' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0441' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0442' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0443' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0444' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0445' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0446' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0447' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0448' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0449' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u044A' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u044C' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u044E' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u044F' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" between 'a' and 'z' then ");
            query.append(index);
            ++index;

            query.append("      else ");
            query.append(index);

            query.append("      end as group_index");
            return query.toString();
        } else if (countryCode == 7) {
        	// Russia also starts at 2. 0x430 to 0x435 take 2 to 7, 0x436 to 0x449 take 8 to 27,
        	// and 0x44A to 0x44F take 28 to 33. Lowercase Latin is 34 and else 35.
        	query.append("      when ");
            query.append(str);
            query.append(" = '\u0430' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0431' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0432' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0433' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0434' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0435' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0436' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0437' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0438' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0439' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u043A' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u043B' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u043C' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u043D' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u043E' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u043F' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0440' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0441' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0442' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0443' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0444' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0445' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0446' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0447' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0448' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0449' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u044A' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u044B' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u044C' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u044D' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u044E' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u044F' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" between 'a' and 'z' then ");
            query.append(index);
            ++index;

            query.append("      else ");
            query.append(index);

            query.append("      end as group_index");
            return query.toString();
        } else if (isKorea){
    	    // Korea enters with index 2. The fourteen listed characters from 0x3131 to 0x314E get
    	    // groups 2 to 15, lowercase Latin 16, else 17. Each is an exact equality test, so only
    	    // that single character matches. Any other character, such as a full syllable, falls
    	    // into the else group.
    	    query.append("      when ");
    	    query.append(str);
    	    query.append(" = '");
    	    char digit = (char) 0x3131;
    	    query.append(digit);
    	    query.append("' then ");
    	    query.append(index);
    	    ++index;
    	    
    	    query.append("      when ");
    	    query.append(str);
    	    query.append(" = '");
    	    digit = (char) 0x3134;
    	    query.append(digit);
    	    query.append("' then ");
    	    query.append(index);
    	    ++index;
    	    
    	    query.append("      when ");
    	    query.append(str);
    	    query.append(" = '");
    	    digit = (char) 0x3137;
    	    query.append(digit);
    	    query.append("' then ");
    	    query.append(index);
    	    ++index;
    	    
    	    query.append("      when ");
    	    query.append(str);
    	    query.append(" = '");
    	    digit = (char) 0x3139;
    	    query.append(digit);
    	    query.append("' then ");
    	    query.append(index);
    	    ++index;

    	    query.append("      when ");
    	    query.append(str);
    	    query.append(" = '");
    	    digit = (char) 0x3141;
    	    query.append(digit);
    	    query.append("' then ");
    	    query.append(index);
    	    ++index;

    	    query.append("      when ");
    	    query.append(str);
    	    query.append(" = '");
    	    digit = (char) 0x3142;
    	    query.append(digit);
    	    query.append("' then ");
    	    query.append(index);
    	    ++index;

    	    query.append("      when ");
    	    query.append(str);
    	    query.append(" = '");
    	    digit = (char) 0x3145;
    	    query.append(digit);
    	    query.append("' then ");
    	    query.append(index);
    	    ++index;

    	    query.append("      when ");
    	    query.append(str);
    	    query.append(" = '");
    	    digit = (char) 0x3147;
    	    query.append(digit);
    	    query.append("' then ");
    	    query.append(index);
    	    ++index;

    	    query.append("      when ");
    	    query.append(str);
    	    query.append(" = '");
    	    digit = (char) 0x3148;
    	    query.append(digit);
    	    query.append("' then ");
    	    query.append(index);
    	    ++index;

    	    query.append("      when ");
    	    query.append(str);
    	    query.append(" = '");
    	    digit = (char) 0x314A;
    	    query.append(digit);
    	    query.append("' then ");
    	    query.append(index);
    	    ++index;

    	    query.append("      when ");
    	    query.append(str);
    	    query.append(" = '");
    	    digit = (char) 0x314B;
    	    query.append(digit);
    	    query.append("' then ");
    	    query.append(index);
    	    ++index;
    	    
    	    query.append("      when ");
    	    query.append(str);
    	    query.append(" = '");
    	    digit = (char) 0x314C;
    	    query.append(digit);
    	    query.append("' then ");
    	    query.append(index);
    	    ++index;

    	    query.append("      when ");
    	    query.append(str);
    	    query.append(" = '");
    	    digit = (char) 0x314D;
    	    query.append(digit);
    	    query.append("' then ");
    	    query.append(index);
    	    ++index;

    	    query.append("      when ");
    	    query.append(str);
    	    query.append(" = '");
    	    digit = (char) 0x314E;
    	    query.append(digit);
    	    query.append("' then ");
    	    query.append(index);
    	    ++index;
    	    
    	    query.append("      when ");
    	    query.append(str);
    	    query.append(" between 'a' and 'z' then ");
    	    query.append(index);
    	    ++index;
    	    
    	    query.append("      else ");
    	    query.append(index);
    	    
    	    query.append("      end as group_index");
    	    return query.toString();
    	}  else if (countryCode == 380) {
            // Ukraine keeps index 1: its Cyrillic letters take 1 to 29, lowercase Latin 30, else
            // 31.
            query.append("      when ");
            query.append(str);
            query.append(" = '\u0430' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0431' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0432' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0433' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0434' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0435' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0436' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0437' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0438' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0439' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u043A' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u043B' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u043C' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u043D' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u043E' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u043F' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0440' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0441' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0442' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0443' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0444' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0445' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0446' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0447' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0448' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0449' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u044C' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u044E' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u044F' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" between 'a' and 'z' then ");
            query.append(index);
            ++index;

            query.append("      else ");
            query.append(index);

            query.append("      end as group_index");
            return query.toString();
        } else if (countryCode == 389) {
            // Macedonia keeps index 1. Its letters take 1 to 32 in listing order, with the 0x45x
            // letters placed among the basic ones. Lowercase Latin is 33 and else 34.
            query.append("      when ");
            query.append(str);
            query.append(" = '\u0430' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0431' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0432' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0433' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0434' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0453' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0435' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0436' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0437' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0455' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0438' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0458' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u043A' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u043B' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0459' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u043C' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u043D' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u045A' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u043E' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u043F' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0440' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0441' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0422' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u045C' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0443' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0444' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0445' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0446' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0447' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u045F' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0448' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0449' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" between 'a' and 'z' then ");
            query.append(index);
            ++index;

            query.append("      else ");
            query.append(index);

            query.append("      end as group_index");
            return query.toString();
        } else if (countryCode == 20) {        	
            // Egypt keeps index 1: Arabic range 1, lowercase Latin 2, else 3.
            query.append("      when ");
	        query.append(str);
	        query.append(" between '");
	        query.append(ARABIC_CHARS_RANGE[0]);
	        // U+200E, the Unicode left-to-right mark, goes inside the quotes right after the lower
	        // bound. The lower bound is therefore a two-character literal; the upper bound carries
	        // no mark.
	        query.append((char)0x200E);
	        query.append("' and '");
	        query.append(ARABIC_CHARS_RANGE[1]);
	        query.append("' then ");
	        query.append(index);
	        ++index;
            
            query.append("      when ");
            query.append(str);
            query.append(" between 'a' and 'z' then ");
            query.append(index);
            ++index;

            query.append("      else ");
            query.append(index);

            query.append("      end as group_index");
            return query.toString();
        } else if (countryCode == 98) {
            // Iran starts at 1. The Farsi range is split so that letters coded above 0x642 sit
            // between the pieces: 0x622 to 0x628 is 1, 0x67E 2, 0x629 to 0x62C 3, 0x686 4, 0x62D
            // to 0x632 5, 0x698 6, 0x633 to 0x642 7, 0x6A9 8, 0x6AF 9, 0x643 up to 0x6CC 10,
            // lowercase Latin 11, else 12.
            query.append("      when ");
	        query.append(str);
	        query.append(" between '");
	        query.append(Farsi_Chars_range[0]);
	        // As in the Egypt branch, each range's lower bound here carries U+200E inside its
	        // quotes. The single-character equality clauses carry no mark.
	        query.append((char)0x200E);
	        query.append("' and '");
	        // The first range ends at 0x628 rather than Farsi_Chars_range[1]. The rest of the full
	        // range is spread over the clauses below.
	        char tempChar = (char) 0x628;
	        query.append(tempChar);
	        query.append("' then ");
	        query.append(index);
	        ++index;
	        
	        query.append("      when ");
	        query.append(str);
	        query.append((" = '"));
	        tempChar = (char) 0x67e;
	        query.append(tempChar);
	        query.append("' then ");
	        query.append(index);
	        ++index;
	        
	        query.append("      when ");
	        query.append(str);
	        query.append(" between '");
	        tempChar = (char) 0x629;
	        query.append(tempChar);
	        query.append((char)0x200E);
	        query.append("' and '");
	        tempChar = (char) 0x62c;
	        query.append(tempChar);
	        query.append("' then ");
	        query.append(index);
	        ++index;
	        
	        query.append("      when ");
	        query.append(str);
	        query.append((" = '"));
	        tempChar = (char) 0x686;
	        query.append(tempChar);
	        query.append("' then ");
	        query.append(index);
	        ++index;
	        
	        query.append("      when ");
	        query.append(str);
	        query.append(" between '");
	        tempChar = (char) 0x62d;
	        query.append(tempChar);
	        query.append((char)0x200E);
	        query.append("' and '");
	        tempChar = (char) 0x632;
	        query.append(tempChar);
	        query.append("' then ");
	        query.append(index);
	        ++index;
	        
	        query.append("      when ");
	        query.append(str);
	        query.append((" = '"));
	        tempChar = (char) 0x698;
	        query.append(tempChar);
	        query.append("' then ");
	        query.append(index);
	        ++index;
	        
	        query.append("      when ");
	        query.append(str);
	        query.append(" between '");
	        tempChar = (char) 0x633;
	        query.append(tempChar);
	        query.append((char)0x200E);
	        query.append("' and '");
	        tempChar = (char) 0x642;
	        query.append(tempChar);
	        query.append("' then ");
	        query.append(index);
	        ++index;
	        
	        query.append("      when ");
	        query.append(str);
	        query.append((" = '"));
	        tempChar = (char) 0x6a9;
	        query.append(tempChar);
	        query.append("' then ");
	        query.append(index);
	        ++index;
	        
	        query.append("      when ");
	        query.append(str);
	        query.append((" = '"));
	        tempChar = (char) 0x6af;
	        query.append(tempChar);
	        query.append("' then ");
	        query.append(index);
	        ++index;
	        
	        // This last range runs from 0x643 up to Farsi_Chars_range[1], so it also contains
	        // 0x67E, 0x686, 0x698, 0x6A9 and 0x6AF. Those letters keep their own groups only
	        // because their clauses come earlier and CASE stops at the first matching WHEN. If
	        // this clause moved above them, they would all fall into group 10.
	        query.append("      when ");
	        query.append(str);
	        query.append(" between '");
	        tempChar = (char) 0x643;
	        query.append(tempChar);
	        query.append((char)0x200E);
	        query.append("' and '");
	        query.append(Farsi_Chars_range[1]);
	        query.append("' then ");
	        query.append(index);
	        ++index;
			
            query.append("      when ");
            query.append(str);
            query.append(" between 'a' and 'z' then ");
            query.append(index);
            ++index;

            query.append("      else ");
            query.append(index);

            query.append("      end as group_index");
            return query.toString();
		} else if (countryCode == 30) { //Greece
            // Greece enters with index 2: Greek capital and small letters 2, lowercase Latin 3,
            // else 4.
            ELog.e("str == " + str);
	        query.append("      when ");
	        query.append(str);
	        query.append(" between '");
	        query.append(GreekCapitalcRange[0]);
	        query.append("' and '");
	        query.append(GreekCapitalcRange[1]);
	        query.append("' then ");
	        query.append(index);
            // index is not incremented after the capital range, so the small-letter range shares
            // group 2 with it.
            query.append("      when ");
            query.append(str);
            query.append(" between '");
            query.append(GreekSmallLetterRange[0]);
            query.append("' and '");
            query.append(GreekSmallLetterRange[1]);
            query.append("' then ");
            query.append(index);
	        ++index;

            query.append("      when ");
            query.append(str);
            query.append(" between 'a' and 'z' then ");
            query.append(index);
            ++index;

            query.append("      else ");
            query.append(index);

            query.append("      end as group_index");
            return query.toString();
		} else if (countryCode == 91) { //India
            // India keeps index 1: Hindi range 1, lowercase Latin 2, else 3.
            ELog.e("str == " + str);
	        query.append("      when ");
	        query.append(str);
	        query.append(" between '");
	        query.append(HINDI_CHARS_RANGE[0]);
	        query.append("' and '");
	        query.append(HINDI_CHARS_RANGE[1]);
	        query.append("' then ");
	        query.append(index);
	        ++index;

            query.append("      when ");
            query.append(str);
            query.append(" between 'a' and 'z' then ");
            query.append(index);
            ++index;

            query.append("      else ");
            query.append(index);

            query.append("      end as group_index");
            return query.toString();
		} else if (countryCode == 70000) { //Kazakhstan
			// Kazakhstan keeps index 1. Its 42 Cyrillic letters take 1 to 42 in listing order,
			// with the 0x49x to 0x4Ex letters placed among the basic ones. Lowercase Latin is 43
			// and else 44.
			query.append("      when ");
            query.append(str);
            query.append(" = '\u0430' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u04D9' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0431' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0432' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0433' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0493' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0434' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0435' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0451' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0436' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0437' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0438' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0439' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u043A' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u049B' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u043B' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u043C' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u043D' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u04A3' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u043E' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u04E9' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u043F' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0440' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0441' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0442' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0443' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u04B1' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u04AF' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0444' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0445' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u04BB' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0446' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0447' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0448' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0449' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u044A' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u044B' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0456' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u044C' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u044D' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u044E' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u044F' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" between 'a' and 'z' then ");
            query.append(index);
            ++index;

            query.append("      else ");
            query.append(index);

            query.append("      end as group_index");
            return query.toString();
		} else if (countryCode == 964) { //Iraq
            // Iraq starts at 1 and uses one equality clause per character: groups 1 to 36 in
            // listing order, then lowercase Latin 37 and else 38. Because CASE stops at the first
            // match, a character listed in more than one clause always gets the group of its first
            // clause.
            query.append("      when ");
            query.append(str);
            query.append(" = '\u0627' then ");
            query.append(index);
            ++index;
            
            query.append("      when ");
            query.append(str);
            query.append(" = '\u0628' then ");
            query.append(index);
            ++index;
            
            query.append("      when ");
            query.append(str);
            query.append(" = '\u062c' then ");
            query.append(index);
            ++index;
            
            query.append("      when ");
            query.append(str);
            query.append(" = '\u0686' then ");
            query.append(index);
            ++index;
            
            query.append("      when ");
            query.append(str);
            query.append(" = '\u062f' then ");
            query.append(index);
            ++index;
            
            query.append("      when ");
            query.append(str);
            query.append(" = '\u06D5' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u06ce' then ");
            query.append(index);
            ++index;
            
            query.append("      when ");
            query.append(str);
            query.append(" = '\u0641' then ");
            query.append(index);
            ++index;
            
            query.append("      when ");
            query.append(str);
            query.append(" = '\u06af' then ");
            query.append(index);
            ++index;
            
            query.append("      when ");
            query.append(str);
            query.append(" = '\u0647' then ");
            query.append(index);
            ++index;
            
            query.append("      when ");
            query.append(str);
            query.append(" = '\u062d' then ");
            query.append(index);
            ++index;
            
            query.append("      when ");
            query.append(str);
            query.append(" = '\u0639' then ");
            query.append(index);
            ++index;
            
            query.append("      when ");
            query.append(str);
            query.append(" = '\u06cc' then ");
            query.append(index);
            ++index;
            
            query.append("      when ");
            query.append(str);
            query.append(" = '\u0698' then ");
            query.append(index);
            ++index;
            
            query.append("      when ");
            query.append(str);
            query.append(" = '\u06a9' then ");
            query.append(index);
            ++index;
            
            query.append("      when ");
            query.append(str);
            query.append(" = '\u0644' then ");
            query.append(index);
            ++index;
            
            query.append("      when ");
            query.append(str);
            query.append(" = '\u06b5' then ");
            query.append(index);
            ++index;
            
            query.append("      when ");
            query.append(str);
            query.append(" = '\u0645' then ");
            query.append(index);
            ++index;
            
            query.append("      when ");
            query.append(str);
            query.append(" = '\u0646' then ");
            query.append(index);
            ++index;
            
            query.append("      when ");
            query.append(str);
            query.append(" = '\u06c6' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u067e' then ");
            query.append(index);
            ++index;
            
            query.append("      when ");
            query.append(str);
            query.append(" = '\u0642' then ");
            query.append(index);
            ++index;
            
            query.append("      when ");
            query.append(str);
            query.append(" = '\u0631' then ");
            query.append(index);
            ++index;
            
            query.append("      when ");
            query.append(str);
            query.append(" = '\u0695' then ");
            query.append(index);
            ++index;
            
            query.append("      when ");
            query.append(str);
            query.append(" = '\u0633' then ");
            query.append(index);
            ++index;
            
            query.append("      when ");
            query.append(str);
            query.append(" = '\u0634' then ");
            query.append(index);
            ++index;
            
            query.append("      when ");
            query.append(str);
            query.append(" = '\u062a' then ");
            query.append(index);
            ++index;
            
            query.append("      when ");
            query.append(str);
            query.append(" = '\u0648' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u06c7' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u06c8' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u06a4' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0648' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u062e' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u063a' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u06cc' then ");
            query.append(index);
            ++index;

            query.append("      when ");
            query.append(str);
            query.append(" = '\u0632' then ");
            query.append(index);
            ++index;
            
            query.append("      when ");
            query.append(str);
            query.append(" between 'a' and 'z' then ");
            query.append(index);
            ++index;

            query.append("      else ");
            query.append(index);

            query.append("      end as group_index");
            return query.toString();
		}
        else {
            // This is the generic path for every country without its own branch, and for the Farsi
            // locale. Unlike the branches above, it does not return. It falls through to the Japan
            // block and the shared else below. With index 1 on entry, Latin gets group 1 and index
            // moves to 2.
            query.append("      when ");
                query.append(str);
                query.append(" between 'a' and 'z' then ");
                query.append(index);
                
                // index is not incremented between the lowercase and uppercase clauses, so both
                // cases share one group.
                query.append("      when ");
                query.append(str);
                query.append(" between 'A' and 'Z' then ");
                query.append(index);
                ++index;
        }
        
		// Hiragana and Katakana share one group, which comes first for Japan
		if(countryCode == 81 || MusicConfig.COUNTRY.equals("JP")){
			// jpCode holds the number for the final else. For Japan, index was set to 2 at the
			// top, so the Latin clauses used 2 and left index at 3. The kana clauses then take
			// group 1 and the else stays at 3. For any other country on this path with the JP
			// setting, the kana take the next free number and the else one more. For an unlisted
			// country that gives Latin 1, kana 2, else 3.
			int jpCode;
			if(countryCode == 81) {
				jpCode = index;
				index = 1;
			} else {
				jpCode = index + 1;
			}
		    query.append("      when ");
		    query.append(str);
		    query.append(" between '");
		    query.append(HiraganaRange[0]);
		    query.append("' and '");
		    query.append(HiraganaRange[1]);
		    query.append("' then ");
		    query.append(index);
			
		    query.append("      when ");
		    query.append(str);
		    query.append(" between '");
		    query.append(KatakanaRange[0]);
		    query.append("' and '");
		    query.append(KatakanaRange[1]);
		    query.append("' then ");
		    query.append(index);
		    // Restoring index makes the shared else follow the kana group, or follow the Latin
		    // group for Japan.
		    index = jpCode;
		}
        
        // Only the generic path reaches this point. Every country branch above closes its own
        // expression and returns.
        query.append("      else ");
        query.append(index);
        
        query.append("      end as group_index");
		return query.toString();
	}

}
