package com.lge.music.ui.pinchview;

import android.content.Context;

import com.lge.music.config.MusicConfig;
import com.lge.music.util.HanyuPinyin;

/**
 * Maps the first character of a key to an index section label, chosen first by MusicConfig.COUNTRY
 * and then by the language string from getLanguage. Each *Range array below is an inclusive
 * {first, last} pair of code points, and the label table paired with it is indexed by the
 * character minus first.
 */
public class GroupIndexApi {

    /**
     * Range declaration of some symball letters to check language.
     */
    static final char[] HangulJamoRange = { 0x1100, 0x1112 };
    /**
     * Nineteen entries, one per code point from HangulJamoRange[0] to HangulJamoRange[1] inclusive
     * (0x1112 - 0x1100 + 1 = 19). Entries repeat, so distinct jamo can share a label: offsets 0
     * and 1 both give 0x3131. The length must stay in step with the range, or lookups throw and
     * return "?".
     */
    static final char[] ChoSung = new char[] { 0x3131, 0x3131, 0x3134, 0x3137, 0x3137, 0x3139, 0x3141, 0x3142, 0x3142, 0x3145,
        0x3145, 0x3147, 0x3148, 0x3148, 0x314a, 0x314b, 0x314c, 0x314d, 0x314e }; // hangul jamo string.
    /**
     * Katakana 0x30A1..0x30F6 and hiragana 0x3041..0x3096 both span 86 code points and sit 0x60
     * apart. Both are looked up in Hiragana by offset from their own start, so 0x30A2 and 0x3042
     * each give Hiragana[1].
     */
    static final char[] KatakanaRange = { 0x30a1, 0x30f6 };
    static final char[] HiraganaRange = { 0x3041, 0x3096 };
    static final char[] Farsi_Chars_range = { 0x0622, 0x06CC };
    /**
     * Both Greek ranges span 25 code points, and the small letters sit 0x20 above the capitals.
     * Both are looked up in GreekCapital, so 0x03B1 and 0x0391 each give entry 0.
     */
    static final char[] GreekCapitalcRange = { 0x0391, 0x03A9 };
    static final char[] GreekSmallLetterRange = { 0x03B1, 0x03C9 };
    /**
     * The Bulgarian, Russian and Ukrainian pairs hold the same bounds, 0x0410..0x042F and
     * 0x0430..0x044F. Where several are tested in one chain, the first test that matches decides.
     */
    static final char[] BulgarianCapitalRange = { 0x0410, 0x042F };
    static final char[] BulgarianSmallLetterRange = { 0x0430, 0x044F };
    static final char[] HebrewCapitalRange = { 0x05D0, 0x05EA };
    /**
     * The small Hebrew range lies in a separate block from the capital one (0xFB30..0xFB4A and
     * 0x05D0..0x05EA, 27 code points each), so each has its own table.
     */
    static final char[] HebrewSmallLetterRange = { 0xFB30, 0xFB4A };
    static final char[] ThaiCapitalRange = { 0x0E01, 0x0E3A };
    static final char[] RussianCapitalRange = { 0x0410, 0x042F };
    static final char[] RussianSmallLetterRange = { 0x0430, 0x044F };
    static final char[] UkrainianCapitalRange = { 0x0410, 0x042F };
    static final char[] UkrainianSmallLetterRange = { 0x0430, 0x044F };
    static final char[] ARABIC_CHARS_RANGE = { 0x0622, 0x064A };
    static final char[] HINDI_CHARS_RANGE = { 0x0904, 0x0941 };
    private static Context con = null;

    /**
     * Returns the section label for the first character of mKey. A null or empty key, a table
     * index past its end, or any other exception leaves the result at "?". Most branches look only
     * at the first UTF-16 unit, but the CN branch passes the whole key to HanyuPinyin. Branches
     * that set ret return it directly, and branches that set mKey go through the getFindSectionKey
     * check at the end.
     */
    public static String getGroupStringFromSection(String mKey) {
        String ret = "?";
    	try {
            // Same as mKey.charAt(0), but an empty key throws here and ends up as "?". Only one
            // UTF-16 unit is read, so a character outside the BMP gives a high surrogate
            // (0xD800..0xDBFF), which no range below contains.
            char nextLetter = mKey.substring(0, 1).charAt(0);
            String language = getLanguage(con);
            String country = MusicConfig.COUNTRY;
            // The country is tested before the language, so with COUNTRY "CN" no language branch
            // runs and the language string is never compared.
            if("CN".equals(country)) {
            	// Same bounds as HangulJamoRange, written as literals.
            	if(nextLetter>=0x1100 && nextLetter<=0x1112) {
            		// The offset from 0x1100 is 0..18, one slot per ChoSung entry; e.g. 0x1102 -
            		// 0x1100 = 2 selects ChoSung[2].
            		mKey =String.valueOf(ChoSung[nextLetter-HangulJamoRange[0]]);
            	}else {
            		// The whole key goes to getPinyin, not just nextLetter, and only the first
            		// character of the result is kept, upper-cased. An empty result throws in
            		// substring and yields "?".
            		mKey = HanyuPinyin.getPinyin(mKey).substring(0, 1).toUpperCase();
            	}
            }else if (language.equals("South Korea")||language.equals("United States")) {
                // 0x23 is '#', 0x41..0x5A is 'A'..'Z' and 0x61..0x7A is 'a'..'z'. Lower case is
                // upper-cased so both cases share one section. If no test matches, mKey keeps the
                // whole original key, and that whole key goes to the final check.
                if (nextLetter == 0x23)
                    mKey = String.valueOf((char) nextLetter);
                else if (0x41 <= nextLetter && nextLetter <= 0x5A)
                    mKey = String.valueOf((char) nextLetter);
                else if (0x61 <= nextLetter && nextLetter <= 0x7A)
                    mKey = String.valueOf((char) nextLetter).toUpperCase();
                else if (nextLetter >= KatakanaRange[0] && nextLetter <= KatakanaRange[1])
                    mKey = String.valueOf(Hiragana[nextLetter - KatakanaRange[0]]);
                else if (nextLetter >= HiraganaRange[0] && nextLetter <= HiraganaRange[1])
                    mKey = String.valueOf(Hiragana[nextLetter - HiraganaRange[0]]);
                else if (nextLetter >= HangulJamoRange[0] && nextLetter <= HangulJamoRange[1])
                    mKey = String.valueOf(ChoSung[nextLetter - HangulJamoRange[0]]);
                else if (nextLetter >= GreekCapitalcRange[0] && nextLetter <= GreekCapitalcRange[1])
                    mKey = String.valueOf(GreekCapital[nextLetter - GreekCapitalcRange[0]]);
                else if (nextLetter >= GreekSmallLetterRange[0] && nextLetter <= GreekSmallLetterRange[1])
                    mKey = String.valueOf(GreekCapital[nextLetter - GreekSmallLetterRange[0]]);
                else if (nextLetter >= HebrewCapitalRange[0] && nextLetter <= HebrewCapitalRange[1])
                    mKey = String.valueOf(HebrewCapital[nextLetter - HebrewCapitalRange[0]]);
                else if (nextLetter >= HebrewSmallLetterRange[0] && nextLetter <= HebrewSmallLetterRange[1])
                    mKey = String.valueOf(HebrewSmallLetter[nextLetter - HebrewSmallLetterRange[0]]);
                else if (nextLetter >= ThaiCapitalRange[0] && nextLetter <= ThaiCapitalRange[1])
                    mKey = String.valueOf(ThaiCapital[nextLetter - ThaiCapital[0]]);
                else if (nextLetter >= UkrainianCapitalRange[0] && nextLetter <= UkrainianCapitalRange[1])
                    mKey = String.valueOf(UkrainianCapital[nextLetter - UkrainianCapitalRange[0]]);
                else if (nextLetter >= UkrainianSmallLetterRange[0] && nextLetter <= UkrainianSmallLetterRange[1])
                    mKey = String.valueOf(UkrainianSmallLetter[nextLetter - UkrainianSmallLetterRange[0]]);
                else if (nextLetter >= RussianCapitalRange[0] && nextLetter <= RussianCapitalRange[1])
                    mKey = String.valueOf(RussianCapital[nextLetter - RussianCapitalRange[0]]);
                else if (nextLetter > RussianSmallLetterRange[0] && nextLetter < RussianSmallLetterRange[1])
                    mKey = String.valueOf(RussianSmallLetter[nextLetter - RussianSmallLetterRange[0]]);
            }else if (language.equals("Croatia")) {
                // Croatia and the other branches that assign ret return at the end of their block,
                // so their labels skip the getFindSectionKey check. Any character not listed
                // returns "?".
                if (nextLetter == 0x23) {
                    ret = String.valueOf((char) nextLetter);
                } /*special sorting of section name for Croatia res start*/
                else if (0x41 <= nextLetter && nextLetter <= 0x5A) {
                    ret = String.valueOf((char) nextLetter);
                }else if (0x61 <= nextLetter && nextLetter <= 0x7A) {
                    ret = String.valueOf((char) nextLetter).toUpperCase();
                }else if ((0x0106 <= nextLetter && nextLetter <= 0x0107)
                        || (0x010C <= nextLetter && nextLetter <= 0x010D)) {
                    // In these pairs the small letter sits one code point above its capital, so
                    // decrementing maps 0x0107 to 0x0106 and 0x010D to 0x010C, and both cases land
                    // in the capital's section.
                    if(nextLetter==0x0107||nextLetter==0x010D)
                        nextLetter--;
                    ret = String.valueOf((char) nextLetter);
                }else if (0x0110 == nextLetter || nextLetter == 0x0111) {
                    // Written with a fixed capital instead of the decrement; 0x0111 - 1 = 0x0110
                    // gives the same label.
                    ret = String.valueOf((char) 0x0110);
                }else if (0x0160 <= nextLetter && nextLetter <= 0x0161) {
                    // 0x0161 - 1 = 0x0160, the same decrement as above.
                    if(nextLetter==0x0161)
                        nextLetter--;
                    ret = String.valueOf((char) nextLetter);
                }else if (0x017D == nextLetter || nextLetter == 0x017E) {
                    ret = String.valueOf((char) 0x017D);
                } /*special sorting of section name for Croatia res end*/
                return ret;
            }else if (language.equals("Macedonia")) {
                // Each test pairs a capital with its small letter and returns the capital. In
                // 0x0410..0x042F the small form is 0x20 higher (0x0411 and 0x0431). For
                // 0x0400..0x040F it is 0x50 higher (0x0403 and 0x0453). Cyrillic letters not
                // listed return "?".
                if (nextLetter == 0x23) {
                    ret = String.valueOf((char) nextLetter);
                } /*special sorting of section name for Macedonia res start*/
                else if (0x41 <= nextLetter && nextLetter <= 0x5A) {
                    ret = String.valueOf((char) nextLetter);
                }else if (0x61 <= nextLetter && nextLetter <= 0x7A) {
                    ret = String.valueOf((char) nextLetter).toUpperCase();
                }else if (0x0411 == nextLetter || nextLetter == 0x0431) {
                    ret = String.valueOf((char) 0x0411);
                }else if (0x0413 == nextLetter || nextLetter == 0x0433) {
                    ret = String.valueOf((char) 0x0413);
                }else if (0x0414 == nextLetter || nextLetter == 0x0434) {
                    ret = String.valueOf((char) 0x0414);
                }else if (0x0403 == nextLetter || nextLetter == 0x0453) {
                    ret = String.valueOf((char) 0x0403);
                }else if (0x0416 == nextLetter || nextLetter == 0x0436) {
                    ret = String.valueOf((char) 0x0416);
                }else if (0x0417 == nextLetter || nextLetter == 0x0437) {
                    ret = String.valueOf((char) 0x0417);
                }else if (0x0418 == nextLetter || nextLetter == 0x0438) {
                    ret = String.valueOf((char) 0x0418);
                }else if (0x041B == nextLetter || nextLetter == 0x043B) {
                    ret = String.valueOf((char) 0x041B);
                }else if (0x0409 == nextLetter || nextLetter == 0x0459) {//LJ-
                    ret = String.valueOf((char) 0x0409);
                }else if (0x040A == nextLetter || nextLetter == 0x045A) {//NJ-
                    ret = String.valueOf((char) 0x040A);
                }else if (0x041F == nextLetter || nextLetter == 0x043F) {
                    ret = String.valueOf((char) 0x041F);
                }else if (0x040C == nextLetter || nextLetter == 0x045C) {//KJ-
                    ret = String.valueOf((char) 0x040C);
                }else if (0x0424 == nextLetter || nextLetter == 0x0444) {
                    ret = String.valueOf((char) 0x0424);
                }else if (0x0426 == nextLetter || nextLetter == 0x0446) {
                    ret = String.valueOf((char) 0x0426);
                }else if (0x0427 == nextLetter || nextLetter == 0x0447) {
                    ret = String.valueOf((char) 0x0427);
                }else if (0x040F == nextLetter || nextLetter == 0x045F) {
                    ret = String.valueOf((char) 0x040F);
                }else if (0x0415 == nextLetter || nextLetter == 0x0435) {
                    ret = String.valueOf((char) 0x0415);
                }else if (0x0410 == nextLetter || nextLetter == 0x0430) {
                    ret = String.valueOf((char) 0x0410);
                }else if (0x0412 == nextLetter || nextLetter == 0x0432) {
                    ret = String.valueOf((char) 0x0412);
                }else if (0x041C == nextLetter || nextLetter == 0x043C) {
                    ret = String.valueOf((char) 0x041C);
                }else if (0x041E == nextLetter || nextLetter == 0x043E) {
                    ret = String.valueOf((char) 0x041E);
                }else if (0x0423 == nextLetter || nextLetter == 0x0443) {
                    ret = String.valueOf((char) 0x0423);
                }else if (0x0425 == nextLetter || nextLetter == 0x0445) {
                    ret = String.valueOf((char) 0x0425);
                }else if (0x0429 == nextLetter || nextLetter == 0x0449) {
                    ret = String.valueOf((char) 0x0429);
                }else if (0x0428 == nextLetter || nextLetter == 0x0448) {
                    ret = String.valueOf((char) 0x0428);
                }else if (0x0420 == nextLetter || nextLetter == 0x0440) {
                    ret = String.valueOf((char) 0x0420);
                }else if (0x0421 == nextLetter || nextLetter == 0x0441) {
                    ret = String.valueOf((char) 0x0421);
                } /*special sorting of section name for Macedonia res end*/
                return ret;
            }else if (language.equals("Turkey")) {
                if (nextLetter == 0x23) {
                    ret = String.valueOf((char) nextLetter);
                } /*special sorting of section name for Turkey res start*/
                else if (0x41 <= nextLetter && nextLetter <= 0x5A) {
                    ret = String.valueOf((char) nextLetter);
                }else if (0x61 <= nextLetter && nextLetter <= 0x7A) {
                    // toUpperCase without an argument uses the default locale. Under a Turkish
                    // default locale 0x69 becomes 0x0130 rather than 0x49, the same label the
                    // 0x130/0x131 test gives.
                    ret = String.valueOf((char) nextLetter).toUpperCase();
                }else if (nextLetter == 0x15E || nextLetter == 0x15F) {
                    ret = String.valueOf((char) 0x15E);
                }else if (nextLetter == 0x130 || nextLetter == 0x131) {
                    ret = String.valueOf((char) 0x130);
                }else if (nextLetter == 0x11E || nextLetter == 0x11F) {
                    ret = String.valueOf((char) 0x11E);
                }else if (nextLetter == 0xD6 || nextLetter == 0xF6) {
                    ret = String.valueOf((char) 0xD6);
                }else if (nextLetter == 0xDC || nextLetter == 0xFC) {
                    ret = String.valueOf((char) 0xDC);
                }else if (nextLetter == 0xC7 || nextLetter == 0xE7) {
                    ret = String.valueOf((char) 0xC7);
                } /*special sorting of section name for Turkey res end*/
                return ret;
            }else if (language.equals("Romania")) {
                if (nextLetter == 0x23) {
                    ret = String.valueOf((char) nextLetter);
                } /*special sorting of section name for romania res start*/
                else if (0x41 <= nextLetter && nextLetter <= 0x5A) {
                    ret = String.valueOf((char) nextLetter);
                }else if (0x61 <= nextLetter && nextLetter <= 0x7A) {
                    ret = String.valueOf((char) nextLetter).toUpperCase();
                }else if (nextLetter == 0x102 || nextLetter == 0x103) {
                    ret = String.valueOf((char) 0x102);
                }else if (nextLetter == 0x015E || nextLetter == 0x015F) {
                    ret = String.valueOf((char) 0x015E);
                }else if (nextLetter == 0x162 || nextLetter == 0x163) {
                    ret = String.valueOf((char) 0x162);
                } /*special sorting of section name for romania res end*/
                return ret;
            }else if (language.equals("Czech Republic")) {
                if (nextLetter == 0x23) {
                    ret = String.valueOf((char) nextLetter);
                } /*special sorting of section name for czech res start*/
                else if (0x41 <= nextLetter && nextLetter <= 0x5A) {
                    ret = String.valueOf((char) nextLetter);
                }else if (0x61 <= nextLetter && nextLetter <= 0x7A) {
                    ret = String.valueOf((char) nextLetter).toUpperCase();
                }else if (nextLetter == 0x010C || nextLetter == 0x010D) {
                    ret = String.valueOf((char) 0x010C);
                }else if (nextLetter == 0x010E || nextLetter == 0x010F) {
                    ret = String.valueOf((char) 0x010E);
                }else if (nextLetter == 0x011A || nextLetter == 0x011B) {
                    ret = String.valueOf((char) 0x011A);
                }else if (nextLetter == 0x0147 || nextLetter == 0x0148) {
                    ret = String.valueOf((char) 0x0147);
                }else if (nextLetter == 0x0158 || nextLetter == 0x0159) {
                    ret = String.valueOf((char) 0x0158);
                }else if (nextLetter == 0x0160 || nextLetter == 0x0161) {
                    ret = String.valueOf((char) 0x0160);
                }else if (nextLetter == 0x0164 || nextLetter == 0x0165) {
                    ret = String.valueOf((char) 0x0164);
                }else if (nextLetter == 0x017D || nextLetter == 0x017E) {
                    ret = String.valueOf((char) 0x017D);
				} /*special sorting of section name for czech res end*/
                return ret;
            }else if (language.equals("Spain")) {
                if (nextLetter == 0x23) {
                    ret = String.valueOf((char) nextLetter);
                } /*special sorting of section name for spain res start*/
                else if (0x41 <= nextLetter && nextLetter <= 0x5A) {
                    ret = String.valueOf((char) nextLetter);
                }else if (0x61 <= nextLetter && nextLetter <= 0x7A) {
                    ret = String.valueOf((char) nextLetter).toUpperCase();
                }else if (nextLetter == 0xD1 || nextLetter == 0xF1) {
                    ret = String.valueOf((char) 0xD1);
				} /*special sorting of section name for spain res end*/
                return ret;
            }else if (language.equals("Slovenia")) {
                if (nextLetter == 0x23) {
                    ret = String.valueOf((char) nextLetter);
                } /*special sorting of section name for slovenia res start*/
                else if (0x41 <= nextLetter && nextLetter <= 0x5A) {
                    ret = String.valueOf((char) nextLetter);
                }else if (0x61 <= nextLetter && nextLetter <= 0x7A) {
                    ret = String.valueOf((char) nextLetter).toUpperCase();
                }else if (nextLetter == 0x010C || nextLetter == 0x010D) {
                    ret = String.valueOf((char) 0x010C);
                }else if (nextLetter == 0x0160 || nextLetter == 0x0161) {
                    ret = String.valueOf((char) 0x0160);
                }else if (nextLetter == 0x017D || nextLetter == 0x017E) {
                    ret = String.valueOf((char) 0x017D);
				} /*special sorting of section name for slovenia res end*/
                return ret;
            }else if (language.equals("Poland")) {
                if (nextLetter == 0x23) {
                    ret = String.valueOf((char) nextLetter);
                } /*special sorting of section name for poland res start*/
                else if (0x41 <= nextLetter && nextLetter <= 0x5A) {
                    ret = String.valueOf((char) nextLetter);
                }else if (0x61 <= nextLetter && nextLetter <= 0x7A) {
                    ret = String.valueOf((char) nextLetter).toUpperCase();
                }else if (nextLetter == 0x0104 || nextLetter == 0x0105) {
                    ret = String.valueOf((char) 0x0104);
                }else if (nextLetter == 0x0106 || nextLetter == 0x0107) {
                    ret = String.valueOf((char) 0x0106);
                }else if (nextLetter == 0x0118 || nextLetter == 0x0119) {
                    ret = String.valueOf((char) 0x0118);
                }else if (nextLetter == 0x0141 || nextLetter == 0x0142) {
                    ret = String.valueOf((char) 0x0141);
                }else if (nextLetter == 0x0143 || nextLetter == 0x0144) {
                    ret = String.valueOf((char) 0x0143);
                }else if (nextLetter == 0x00D3 || nextLetter == 0x00F3) {
                    ret = String.valueOf((char) 0x00D3);
                }else if (nextLetter == 0x015A || nextLetter == 0x015B) {
                    ret = String.valueOf((char) 0x015A);
                }else if (nextLetter == 0x0179 || nextLetter == 0x017A) {
                    ret = String.valueOf((char) 0x0179);
                }else if (nextLetter == 0x017B || nextLetter == 0x017C) {
                    ret = String.valueOf((char) 0x017B);
				} /*special sorting of section name for poland res end*/
                return ret;
            }else if (language.equals("Hungary")) {
                if (nextLetter == 0x23) {
                    ret = String.valueOf((char) nextLetter);
                } /*special sorting of section name for hungary res start*/
                else if (0x41 <= nextLetter && nextLetter <= 0x5A) {
                    ret = String.valueOf((char) nextLetter);
                }else if (0x61 <= nextLetter && nextLetter <= 0x7A) {
                    ret = String.valueOf((char) nextLetter).toUpperCase();
                }else if (nextLetter == 0x00C1 || nextLetter == 0x00E1) {
                    ret = String.valueOf((char) 0x00C1);
                }else if (nextLetter == 0x00C9 || nextLetter == 0x00E9) {
                    ret = String.valueOf((char) 0x00C9);
                }else if (nextLetter == 0x00CD || nextLetter == 0x00ED) {
                    ret = String.valueOf((char) 0x00CD);
                }else if (nextLetter == 0x00D3 || nextLetter == 0x00F3) {
                    ret = String.valueOf((char) 0x00D3);
                }else if (nextLetter == 0x00D6 || nextLetter == 0x00F6) {
                    ret = String.valueOf((char) 0x00D6);
                }else if (nextLetter == 0x0150 || nextLetter == 0x0151) {
                    ret = String.valueOf((char) 0x0150);
                }else if (nextLetter == 0x00DA || nextLetter == 0x00FA) {
                    ret = String.valueOf((char) 0x00DA);
                }else if (nextLetter == 0x00DC || nextLetter == 0x00FC) {
                    ret = String.valueOf((char) 0x00DC);
                }else if (nextLetter == 0x0170 || nextLetter == 0x0171) {
                    ret = String.valueOf((char) 0x0170);
                } /*special sorting of section name for hungary res end*/
                return ret;
            }else if (language.equals("Latvia")) {
                if (nextLetter == 0x23) {
                    ret = String.valueOf((char) nextLetter);
                } /*special sorting of section name for latvia res start*/
                else if (0x41 <= nextLetter && nextLetter <= 0x5A) {
                    ret = String.valueOf((char) nextLetter);
                }else if (0x61 <= nextLetter && nextLetter <= 0x7A) {
                    ret = String.valueOf((char) nextLetter).toUpperCase();
                }else if (nextLetter == 0x0100 || nextLetter == 0x0101) {
                    ret = String.valueOf((char) 0x0100);
                }else if (nextLetter == 0x010C || nextLetter == 0x010D) {
                    ret = String.valueOf((char) 0x010C);
                }else if (nextLetter == 0x0112 || nextLetter == 0x0113) {
                    ret = String.valueOf((char) 0x0112);
                }else if (nextLetter == 0x0122 || nextLetter == 0x0123) {
                    ret = String.valueOf((char) 0x0122);
                }else if (nextLetter == 0x012A || nextLetter == 0x012B) {
                    ret = String.valueOf((char) 0x012A);
                }else if (nextLetter == 0x0136 || nextLetter == 0x0137) {
                    ret = String.valueOf((char) 0x0136);
                }else if (nextLetter == 0x013B || nextLetter == 0x013C) {
                    ret = String.valueOf((char) 0x013B);
                }else if (nextLetter == 0x0145 || nextLetter == 0x0146) {
                    ret = String.valueOf((char) 0x0145);
                }else if (nextLetter == 0x0160 || nextLetter == 0x0161) {
                    ret = String.valueOf((char) 0x0160);
                }else if (nextLetter == 0x016A || nextLetter == 0x016B) {
                    ret = String.valueOf((char) 0x016A);
                }else if (nextLetter == 0x017D || nextLetter == 0x017E) {
                    ret = String.valueOf((char) 0x017D);
				} /*special sorting of section name for latvia res end*/
                return ret;
            }else if (language.equals("Lithuania")) {
                if (nextLetter == 0x23) {
                    ret = String.valueOf((char) nextLetter);
                } /*special sorting of section name for lithuania res start*/
                else if (0x41 <= nextLetter && nextLetter <= 0x5A) {
                    ret = String.valueOf((char) nextLetter);
                }else if (0x61 <= nextLetter && nextLetter <= 0x7A) {
                    ret = String.valueOf((char) nextLetter).toUpperCase();
                }else if (nextLetter == 0x0104 || nextLetter == 0x0105) {
                    ret = String.valueOf((char) 0x0104);
                }else if (nextLetter == 0x010C || nextLetter == 0x010D) {
                    ret = String.valueOf((char) 0x010C);
                }else if (nextLetter == 0x0118 || nextLetter == 0x0119) {
                    ret = String.valueOf((char) 0x0118);
                }else if (nextLetter == 0x0116 || nextLetter == 0x0117) {
                    ret = String.valueOf((char) 0x0116);
                }else if (nextLetter == 0x012E || nextLetter == 0x012F) {
                    ret = String.valueOf((char) 0x012E);
                }else if (nextLetter == 0x0160 || nextLetter == 0x0161) {
                    ret = String.valueOf((char) 0x0160);
                }else if (nextLetter == 0x0172 || nextLetter == 0x0173) {
                    ret = String.valueOf((char) 0x0172);
                }else if (nextLetter == 0x016A || nextLetter == 0x016B) {
                    ret = String.valueOf((char) 0x016A);
                }else if (nextLetter == 0x017D || nextLetter == 0x017E) {
                    ret = String.valueOf((char) 0x017D);
				} /*special sorting of section name for lithuania res end*/
                return ret;
            }else if (language.equals("Bulgaria")) {
                if (nextLetter == 0x23) {
                    mKey = String.valueOf((char) nextLetter);
                }else if (nextLetter != 0x044B && nextLetter != 0x044D && nextLetter != 0x042B && nextLetter != 0x042D) {
                    // These explicit pairs are tested before the range tables, so for these
                    // letters the fixed capital wins over the table entry.
                    if (nextLetter == 0x0410 || nextLetter == 0x0430)
                        mKey = String.valueOf((char) 0x0410);
                    else if (nextLetter == 0x0412 || nextLetter == 0x0432)
                        mKey = String.valueOf((char) 0x0412);
                    else if (nextLetter == 0x0401 || nextLetter == 0x0451)
                        mKey = String.valueOf((char) 0x0401);
                    else if (nextLetter == 0x041C || nextLetter == 0x043C)
                        mKey = String.valueOf((char) 0x041C);
                    else if (nextLetter == 0x041E || nextLetter == 0x043E)
                        mKey = String.valueOf((char) 0x041E);
                    else if (nextLetter == 0x0420 || nextLetter == 0x0440)
                        mKey = String.valueOf((char) 0x0420);
                    else if (nextLetter == 0x0422 || nextLetter == 0x0442)
                        mKey = String.valueOf((char) 0x0422);
                    else if (0x41 <= nextLetter && nextLetter <= 0x5A)
                        mKey = String.valueOf((char) nextLetter);
                    else if (0x61 <= nextLetter && nextLetter <= 0x7A)
                        mKey = String.valueOf((char) nextLetter).toUpperCase();
                    else if (nextLetter >= BulgarianCapitalRange[0] && nextLetter <= BulgarianCapitalRange[1])
                        mKey = String.valueOf(BulgarianCapital[nextLetter - BulgarianCapitalRange[0]]);
                    else if (nextLetter >= BulgarianSmallLetterRange[0] && nextLetter <= BulgarianSmallLetterRange[1])
                        mKey = String.valueOf(BulgarianSmallLetter[nextLetter - BulgarianSmallLetterRange[0]]);
                    else
                        mKey = "?";
                }else {
                    // This "?" still passes through the getFindSectionKey check, but the result is
                    // "?" either way, since the check yields mKey or "?".
                    mKey = "?";
                }
            }else if (language.equals("Egypt")) {
                // Egypt, Iran and India end with an explicit "?", so unlike the Korea/US branch
                // the whole key never reaches the final check. ARABIC_CHARS_RANGE covers
                // 0x0622..0x064A, offsets 0..40; e.g. 0x0628 selects ARABIC_CHARS[6]. The script
                // range does not overlap the Latin ones, so testing it first does not change the
                // result.
                if (nextLetter == 0x23)
                    mKey = String.valueOf((char) nextLetter);
                else if (nextLetter >= ARABIC_CHARS_RANGE[0] && nextLetter <= ARABIC_CHARS_RANGE[1])
                    mKey = String.valueOf(ARABIC_CHARS[nextLetter - ARABIC_CHARS_RANGE[0]]);
                else if (0x41 <= nextLetter && nextLetter <= 0x5A)
                    mKey = String.valueOf((char) nextLetter);
                else if (0x61 <= nextLetter && nextLetter <= 0x7A)
                    mKey = String.valueOf((char) nextLetter).toUpperCase();
                else
                    mKey = "?";
            }else if (language.equals("Iran")) {
                // Farsi_Chars_range starts where the Arabic range does but runs to 0x06CC, which
                // is 171 code points (offsets 0..170). 0x06CC itself selects Farsi_Chars[170].
                if (nextLetter == 0x23)
                    mKey = String.valueOf((char) nextLetter);
                else if (nextLetter >= Farsi_Chars_range[0] && nextLetter <= Farsi_Chars_range[1])
                    mKey = String.valueOf(Farsi_Chars[nextLetter - Farsi_Chars_range[0]]);
                else if (0x41 <= nextLetter && nextLetter <= 0x5A)
                    mKey = String.valueOf((char) nextLetter);
                else if (0x61 <= nextLetter && nextLetter <= 0x7A)
                    mKey = String.valueOf((char) nextLetter).toUpperCase();
                else
                    mKey = "?";
            }else if (language.equals("India")) {
                // HINDI_CHARS_RANGE covers 0x0904..0x0941, which is 62 code points, so offsets run
                // 0..61; 0x0905 selects HINDI_CHARS[1].
                if (nextLetter == 0x23)
                    mKey = String.valueOf((char) nextLetter);
                else if (nextLetter >= HINDI_CHARS_RANGE[0] && nextLetter <= HINDI_CHARS_RANGE[1])
                    mKey = String.valueOf(HINDI_CHARS[nextLetter - HINDI_CHARS_RANGE[0]]);
                else if (0x41 <= nextLetter && nextLetter <= 0x5A)
                    mKey = String.valueOf((char) nextLetter);
                else if (0x61 <= nextLetter && nextLetter <= 0x7A)
                    mKey = String.valueOf((char) nextLetter).toUpperCase();
                else
                    mKey = "?";
            }else if (language.equals("Kazakhstan")) {
                // Each Cyrillic capital/small pair maps to the capital, including the letters in
                // the 0x04xx extension range. Latin letters are tested last, and since no pair
                // overlaps them, the order does not change the result.
                if (nextLetter == 0x23) {
                    ret = String.valueOf((char) nextLetter);
                }else if (nextLetter == 0x0410 || nextLetter == 0x0430) { //A
                    ret = String.valueOf((char) 0x0410);
                }else if (nextLetter == 0x04D8 || nextLetter == 0x04D9) { //Ə
                    ret = String.valueOf((char) 0x04D8);
                }else if (nextLetter == 0x0411 || nextLetter == 0x0431) { //B
                    ret = String.valueOf((char) 0x0411);
                }else if (nextLetter == 0x0412 || nextLetter == 0x0432) {
                    ret = String.valueOf((char) 0x0412);
                }else if (nextLetter == 0x0413 || nextLetter == 0x0433) {
                    ret = String.valueOf((char) 0x0413);
                }else if (nextLetter == 0x0492 || nextLetter == 0x0493) {
                    ret = String.valueOf((char) 0x0492);
                }else if (nextLetter == 0x0414 || nextLetter == 0x0434) {
                    ret = String.valueOf((char) 0x0414);
                }else if (nextLetter == 0x0415 || nextLetter == 0x0435) {
                    ret = String.valueOf((char) 0x0415);
                }else if (nextLetter == 0x0401 || nextLetter == 0x0451) {
                    ret = String.valueOf((char) 0x0401);
                }else if (nextLetter == 0x0416 || nextLetter == 0x0436) {
                    ret = String.valueOf((char) 0x0416);
                }else if (nextLetter == 0x0417 || nextLetter == 0x0437) {
                    ret = String.valueOf((char) 0x0417);
                }else if (nextLetter == 0x0418 || nextLetter == 0x0438) {
                    ret = String.valueOf((char) 0x0418);
                }else if (nextLetter == 0x0419 || nextLetter == 0x0439) {
                    ret = String.valueOf((char) 0x0419);
                }else if (nextLetter == 0x041A || nextLetter == 0x043A) {
                    ret = String.valueOf((char) 0x041A);
                }else if (nextLetter == 0x049A || nextLetter == 0x049B) {
                    ret = String.valueOf((char) 0x049A);
                }else if (nextLetter == 0x041B || nextLetter == 0x043B) {
                    ret = String.valueOf((char) 0x041B);
                }else if (nextLetter == 0x041C || nextLetter == 0x043C) {
                    ret = String.valueOf((char) 0x041C);
                }else if (nextLetter == 0x041D || nextLetter == 0x043D) {
                    ret = String.valueOf((char) 0x041D);
                }else if (nextLetter == 0x04A2 || nextLetter == 0x04A3) {
                    ret = String.valueOf((char) 0x04A2);
                }else if (nextLetter == 0x041E || nextLetter == 0x043E) {
                    ret = String.valueOf((char) 0x041E);
                }else if (nextLetter == 0x04E8 || nextLetter == 0x04E9) {
                    ret = String.valueOf((char) 0x04E8);
                }else if (nextLetter == 0x041F || nextLetter == 0x043F) {
                    ret = String.valueOf((char) 0x041F);
                }else if (nextLetter == 0x0420 || nextLetter == 0x0440) {
                    ret = String.valueOf((char) 0x0420);
                }else if (nextLetter == 0x0421 || nextLetter == 0x0441) {
                    ret = String.valueOf((char) 0x0421);
                }else if (nextLetter == 0x0422 || nextLetter == 0x0442) {
                    ret = String.valueOf((char) 0x0422);
                }else if (nextLetter == 0x0423 || nextLetter == 0x0443) {
                    ret = String.valueOf((char) 0x0423);
                }else if (nextLetter == 0x04B0 || nextLetter == 0x04B1) {
                    ret = String.valueOf((char) 0x04B0);
                }else if (nextLetter == 0x04AE || nextLetter == 0x04AF) {
                    ret = String.valueOf((char) 0x04AE);
                }else if (nextLetter == 0x0424 || nextLetter == 0x0444) {
                    ret = String.valueOf((char) 0x0424);
                }else if (nextLetter == 0x0425 || nextLetter == 0x0445) {
                    ret = String.valueOf((char) 0x0425);
                }else if (nextLetter == 0x04BA || nextLetter == 0x04BB) {
                    ret = String.valueOf((char) 0x04BA);
                }else if (nextLetter == 0x0426 || nextLetter == 0x0446) {
                    ret = String.valueOf((char) 0x0426);
                }else if (nextLetter == 0x0427 || nextLetter == 0x0447) {
                    ret = String.valueOf((char) 0x0427);
                }else if (nextLetter == 0x0428 || nextLetter == 0x0448) {
                    ret = String.valueOf((char) 0x0428);
                }else if (nextLetter == 0x0429 || nextLetter == 0x0449) {
                    ret = String.valueOf((char) 0x0429);
                }else if (nextLetter == 0x042A || nextLetter == 0x044A) {
                    ret = String.valueOf((char) 0x042A);
                }else if (nextLetter == 0x042B || nextLetter == 0x044B) {
                    ret = String.valueOf((char) 0x042B);
                }else if (nextLetter == 0x0406 || nextLetter == 0x0456) {
                    ret = String.valueOf((char) 0x0406);
                }else if (nextLetter == 0x042C || nextLetter == 0x044C) {
                    ret = String.valueOf((char) 0x042C);
                }else if (nextLetter == 0x042D || nextLetter == 0x044D) {
                    ret = String.valueOf((char) 0x042D);
                }else if (nextLetter == 0x042E || nextLetter == 0x044E) {
                    ret = String.valueOf((char) 0x042E);
                }else if (nextLetter == 0x042F || nextLetter == 0x044F) {
                    ret = String.valueOf((char) 0x042F);
                }else if (0x41 <= nextLetter && nextLetter <= 0x5A) { // Capital letter for A-Z
                    ret = String.valueOf((char) nextLetter);
                }else if (0x61 <= nextLetter && nextLetter <= 0x7A) { // small letter for A-Z
                    ret = String.valueOf((char) nextLetter).toUpperCase();
                }
                // Characters not listed, such as digits 0x30..0x39, return "?" here without the
                // getFindSectionKey check.
                return ret;
            }else {
                // Any other language uses the same mapping as South Korea / United States.
                if (nextLetter == 0x23)
                    mKey = String.valueOf((char) nextLetter);
                else if (0x41 <= nextLetter && nextLetter <= 0x5A)
                    mKey = String.valueOf((char) nextLetter);
                else if (0x61 <= nextLetter && nextLetter <= 0x7A)
                    mKey = String.valueOf((char) nextLetter).toUpperCase();
                else if (nextLetter >= HangulJamoRange[0] && nextLetter <= HangulJamoRange[1])
                    mKey = String.valueOf(ChoSung[nextLetter - HangulJamoRange[0]]);
                else if (nextLetter >= HiraganaRange[0] && nextLetter <= HiraganaRange[1])
                    mKey = String.valueOf(Hiragana[nextLetter - HiraganaRange[0]]);
                else if (nextLetter >= KatakanaRange[0] && nextLetter <= KatakanaRange[1])
                    mKey = String.valueOf(Hiragana[nextLetter - KatakanaRange[0]]);
                else if (nextLetter >= GreekCapitalcRange[0] && nextLetter <= GreekCapitalcRange[1])
                    mKey = String.valueOf(GreekCapital[nextLetter - GreekCapitalcRange[0]]);
                else if (nextLetter >= GreekSmallLetterRange[0] && nextLetter <= GreekSmallLetterRange[1])
                    mKey = String.valueOf(GreekCapital[nextLetter - GreekSmallLetterRange[0]]);
                else if (nextLetter >= HebrewCapitalRange[0] && nextLetter <= HebrewCapitalRange[1])
                    mKey = String.valueOf(HebrewCapital[nextLetter - HebrewCapitalRange[0]]);
                else if (nextLetter >= HebrewSmallLetterRange[0] && nextLetter <= HebrewSmallLetterRange[1])
                    mKey = String.valueOf(HebrewSmallLetter[nextLetter - HebrewSmallLetterRange[0]]);
                else if (nextLetter >= ThaiCapitalRange[0] && nextLetter <= ThaiCapitalRange[1])
                    mKey = String.valueOf(ThaiCapital[nextLetter - ThaiCapital[0]]);
                else if (nextLetter >= UkrainianCapitalRange[0] && nextLetter <= UkrainianCapitalRange[1])
                    mKey = String.valueOf(UkrainianCapital[nextLetter - UkrainianCapitalRange[0]]);
                else if (nextLetter >= UkrainianSmallLetterRange[0] && nextLetter <= UkrainianSmallLetterRange[1])
                    mKey = String.valueOf(UkrainianSmallLetter[nextLetter - UkrainianSmallLetterRange[0]]);
                else if (nextLetter >= RussianCapitalRange[0] && nextLetter <= RussianCapitalRange[1])
                    mKey = String.valueOf(RussianCapital[nextLetter - RussianCapitalRange[0]]);
                else if (nextLetter > RussianSmallLetterRange[0] && nextLetter < RussianSmallLetterRange[1])
                    mKey = String.valueOf(RussianSmallLetter[nextLetter - RussianSmallLetterRange[0]]);
            }

           // Only branches that leave their result in mKey reach this check. The branches that set
           // ret return earlier and skip it. ret becomes mKey only when
           // GroupingIndexDataProvider.getFindSectionKey accepts it, otherwise the label is "?".
           // So a mapping added to an mKey branch appears only if that method accepts the new key.
           if(GroupingIndexDataProvider.getFindSectionKey(mKey)) {
                ret = mKey;
            }else {
                ret = "?";
            }
        }catch(Exception e) {
        }
        // ret is still "?" whenever an exception was thrown, because every branch that assigns ret
        // returns right after, and the mKey path assigns ret only after its last call.
        return ret;
    }

    /**
     * Returns the getGroupIndexQuery text with every literal "as group_index" removed, turning an
     * aliased column expression into a bare one. The space before the alias stays, so "X as
     * group_index" becomes "X ".
     */
    public static String getStrGroupIndexSortOrder(Context context, String sSfsection) {
        // String.replace matches literally and is case-sensitive, so "AS group_index" or different
        // spacing would be left in place.
        return getGroupIndexQuery(context, sSfsection).replace("as group_index", "");
    }
}
