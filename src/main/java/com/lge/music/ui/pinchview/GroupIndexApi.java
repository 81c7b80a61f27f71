/*
 * Turns the first character of a key into an index section label, and builds SQL CASE expressions
 * that number those sections so rows can be grouped and ordered by them. Both depend on
 * getLanguage, which gives the English name of the system locale's country.
 * getGroupStringFromSection maps characters through the static per-script tables, while
 * getGroupIndexQuery and getGroupIndexQueryForPlaylist emit one numbered WHEN clause per group,
 * with '#' normally first. An instance also owns at most one PinchView and one
 * GroupingIndexDataProvider task, destroying the old one before creating a new one, and forwards
 * UI calls to the view only while one exists.
 */
package com.lge.music.ui.pinchview;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.lge.music.config.MusicConfig;
import com.lge.music.util.ELog;
import com.lge.music.util.HanyuPinyin;

import java.util.Locale;
import java.util.concurrent.RejectedExecutionException;
import java.util.regex.Pattern;

/**
 * Static lookup data for index grouping. Each script has a two-entry range {first, last} and, for
 * most scripts, a table with one entry per code point from first to last inclusive. The table
 * gives the group letter for that code point.
 *
 * Maps the first character of a key to an index section label, chosen first by MusicConfig.COUNTRY
 * and then by the language string from getLanguage. Each *Range array below is an inclusive
 * {first, last} pair of code points, and the label table paired with it is indexed by the
 * character minus first.
 *
 * Builds the SQL group-index expression for the current language,
 * with the character ranges used for each script.
 */
public class GroupIndexApi {

	/**
	 * Numeric codes for the locales the SQL builders recognise. getGroupIndexQuery and
	 * getGroupIndexQueryForPlaylist test the same numbers written as literals (972, 385, 90, 70000
	 * and so on). Changing a constant here therefore does not change which builder branch runs,
	 * and changing a literal there does not update these. Every value must stay distinct, because
	 * each builder takes the first equal test in a long if chain.
	 */
	private static final int COUNTRY_ID_BULGARIA = 359;
	private static final int COUNTRY_ID_CROATIA = 385;
	private static final int COUNTRY_ID_CZECH_REPULIC = 420;
	private static final int COUNTRY_ID_EGYPT = 20;
	private static final int COUNTRY_ID_GREECE = 30;
	private static final int COUNTRY_ID_HUNGARY = 36;
	private static final int COUNTRY_ID_INDIA = 91;
	private static final int COUNTRY_ID_IRAN = 98;
	private static final int COUNTRY_ID_IRAQ = 964;
	private static final int COUNTRY_ID_ISRAEL = 972;
	private static final int COUNTRY_ID_JPN = 81;
	private static final int COUNTRY_ID_KAZAKH = 70000;
	private static final int COUNTRY_ID_KOR = 82;
	private static final int COUNTRY_ID_LATVIA = 371;
	private static final int COUNTRY_ID_LITHUAINA = 370;
	private static final int COUNTRY_ID_MACEDONIA = 389;
	private static final int COUNTRY_ID_POLAND = 48;
	private static final int COUNTRY_ID_ROMANIA = 40;
	private static final int COUNTRY_ID_RUSSIA = 7;
	private static final int COUNTRY_ID_SAPIN = 34;
	private static final int COUNTRY_ID_SLOVENIA_REPUBLIC = 386;
	private static final int COUNTRY_ID_SWEDEN = 46;
	private static final int COUNTRY_ID_THAILAND = 66;
	private static final int COUNTRY_ID_TURKEY = 90;
	private static final int COUNTRY_ID_UKRAINE = 380;
	private static final int COUNTRY_ID_USA = 1;

	public static final String GROUP_INDEX_DATA_CHANGED = "com.lge.music.groupindexdatachanged";
	
	/**
	 * View ids accepted by pinchViewCreate(Context, int) and pinchViewSetViewId. They are not
	 * contiguous: 3 has no constant. pinchViewCheckViewId turns 3, and any id other than 0, 1, 2,
	 * 4, 5 or 6, into 7. Both callers reject that result because they require a value below 7,
	 * which is also VIEW_MAX.
	 */
	public static final int VIEW_MAX = 7;
	public static final int VIEW_SONGS = 0;
	public static final int VIEW_ABLUMS = 1;
	public static final int VIEW_ARTIST = 2;
	public static final int VIEW_FOLDER = 4;
	public static final int VIEW_GENRE = 5;
	public static final int VIEW_FAVORITE = 6;

	/**
	 * Compact type numbers that pinchViewCheckViewId produces from the VIEW_ ids, closing the gap
	 * at 3. VIEW_FOLDER 4 becomes 3, VIEW_GENRE 5 becomes 4 and VIEW_FAVORITE 6 becomes 5. The
	 * switch writes these values as literals, so the constants and the switch must be kept in step
	 * by hand.
	 */
	private static final int TYPE_SONGS = 0;
	private static final int TYPE_ALBUMS = 1;
	private static final int TYPE_ARTISTS = 2;
	private static final int TYPE_FOLDERS = 3;
	private static final int TYPE_GENRES = 4;
	private static final int TYPE_FAVORITE = 5;

	/**
	 * The single PinchView this instance drives. Every create method destroys and drops the
	 * current view before building a new one. Every forwarding method returns early while this is
	 * null, so calls made before a create, or after pinchViewDestory, do nothing.
	 */
	private PinchView pinchViewCurr = null;
	/**
	 * Context that the static getGroupStringFromSection passes to getLanguage. Nothing in this
	 * class assigns it. getLanguage reads the system locale whether it receives null or not, so
	 * the section label depends only on the system locale and MusicConfig.COUNTRY.
	 */
	private static Context con = null;
	/**
	 * Background task started by groupingIndexDataProviderStart. At most one is held, because
	 * starting again first cancels and destroys the previous task through
	 * groupingIndexDataProviderStop.
	 */
	private GroupingIndexDataProvider mGroupingIndexDataProvider = null;

	/**
	 * Range declaration of some symball letters to check language.
	 */
	static final char HangulJamoRange[] = { '\u1100', '\u1112' };
	/**
	 * Bounds of the compatibility jamo block, 0x3131..0x314E. Every value in the ChoSung table
	 * falls inside this block. The Korea branches of both SQL builders test section keys against
	 * code points from this block.
	 */
	static final char HangulCompatibilityJamoRange[] = { '\u3131', '\u314e' };
	/**
	 * 19 entries, one per code point of HangulJamoRange (0x1112 - 0x1100 + 1 = 19). Repeated
	 * letters send adjacent code points to the same group.
	 *
	 * Nineteen entries, one per code point from HangulJamoRange[0] to HangulJamoRange[1] inclusive
	 * (0x1112 - 0x1100 + 1 = 19). Entries repeat, so distinct jamo can share a label: offsets 0
	 * and 1 both give 0x3131. The length must stay in step with the range, or lookups throw and
	 * return "?".
	 */
	static final char ChoSung[] = { '\u3131', '\u3131', '\u3134', '\u3137', '\u3137', '\u3139', '\u3141', '\u3142',
			'\u3142', '\u3145', '\u3145', '\u3147', '\u3148', '\u3148', '\u314a', '\u314b', '\u314c', '\u314d',
			'\u314e' }; // hangul jamo string.

	/**
	 * Katakana 0x30A1..0x30F6 and hiragana 0x3041..0x3096 both span 86 code points and sit 0x60
	 * apart. Both are looked up in Hiragana by offset from their own start, so 0x30A2 and 0x3042
	 * each give Hiragana[1].
	 *
	 * Each range array holds {first, last} of a character block. Both ends are written into a SQL
	 * BETWEEN, which includes them.
	 */
	static final char KatakanaRange[] = { '\u30a1', '\u30f6' };
	// Hiragana
	static final char HiraganaRange[] = { '\u3041', '\u3096' };
	/**
	 * Indexed by offset from HiraganaRange[0] or from KatakanaRange[0], and runs of equal entries
	 * fold neighbouring code points into one label. Offsets 0..9 all give 0x3042, so 0x3041
	 * through 0x304A share that section. Offset 11, which is 0x304C or 0x30AC, gives 0x304B. The
	 * table needs one entry for each of the 86 code points in either range, or a lookup near the
	 * end throws and the caller returns '?'.
	 */
	static final char Hiragana[] = { '\u3042', '\u3042', '\u3042', '\u3042', '\u3042', '\u3042', '\u3042', '\u3042',
			'\u3042', '\u3042', '\u304b', '\u304b', '\u304b', '\u304b', '\u304b', '\u304b', '\u304b', '\u304b',
			'\u304b', '\u304b', '\u3055', '\u3055', '\u3055', '\u3055', '\u3055', '\u3055', '\u3055', '\u3055',
			'\u3055', '\u3055', '\u305f', '\u305f', '\u305f', '\u305f', '\u305f', '\u305f', '\u305f', '\u305f',
			'\u305f', '\u305f', '\u305f', '\u306a', '\u306a', '\u306a', '\u306a', '\u306a', '\u306f', '\u306f',
			'\u306f', '\u306f', '\u306f', '\u306f', '\u306f', '\u306f', '\u306f', '\u306f', '\u306f', '\u306f',
			'\u306f', '\u306f', '\u306f', '\u307e', '\u307e', '\u307e', '\u307e', '\u307e', '\u3084', '\u3084',
			'\u3084', '\u3084', '\u3084', '\u3084', '\u3089', '\u3089', '\u3089', '\u3089', '\u3089', '\u308f',
			'\u308f', '\u308f', '\u308f', '\u308f', '\u3093', '\u3042', '\u304b', '\u304b' };
	/**
	 * Indexed by the code point minus Farsi_Chars_range[0] (0x0622). Offsets 0..4 give 0x0622 and
	 * offset 5 gives 0x0627. 0x0628 (offset 6) and 0x0629 (offset 7) both give 0x0628, so they
	 * share a section. The Iran branch of getGroupStringFromSection looks up every character from
	 * 0x0622 to 0x06CC here, which needs one entry for each of those 171 code points.
	 */
	static final char Farsi_Chars[] = { '\u0622', '\u0622', '\u0622', '\u0622', '\u0622', '\u0627', '\u0628', '\u0628',
			'\u062a', '\u062b', '\u062c', '\u062d', '\u062e', '\u062f', '\u0630', '\u0631', '\u0632', '\u0633',
			'\u0634', '\u0635', '\u0636', '\u0637', '\u0638', '\u0639', '\u063a', '\u063a', '\u063a', '\u063a',
			'\u063a', '\u063a', '\u063a', '\u0641', '\u0642', '\u0642', '\u0644', '\u0645', '\u0646', '\u0647',
			'\u0648', '\u0649', '\u0649', '\u0649', '\u0649', '\u0649', '\u0649', '\u0649', '\u0649', '\u0649',
			'\u0649', '\u0649', '\u0649', '\u0649', '\u0649', '\u0649', '\u0649', '\u0649', '\u0649', '\u0649',
			'\u0649', '\u0649', '\u0649', '\u0649', '\u0649', '\u0649', '\u0649', '\u0649', '\u0649', '\u0649',
			'\u0649', '\u0649', '\u0649', '\u0649', '\u0649', '\u0649', '\u0649', '\u0649', '\u0649', '\u0649',
			'\u0649', '\u0649', '\u0649', '\u0649', '\u0649', '\u0649', '\u0649', '\u0649', '\u0649', '\u0649',
			'\u067d', '\u067d', '\u067d', '\u067d', '\u067e', '\u067e', '\u067e', '\u067e', '\u067e', '\u067e',
			'\u067e', '\u067e', '\u0686', '\u0686', '\u0686', '\u0686', '\u0686', '\u0686', '\u0686', '\u0686',
			'\u0686', '\u0686', '\u0686', '\u0686', '\u0686', '\u0686', '\u0686', '\u0686', '\u0686', '\u0686',
			'\u0698', '\u0698', '\u0698', '\u0698', '\u0698', '\u0698', '\u0698', '\u0698', '\u0698', '\u0698',
			'\u0698', '\u0698', '\u0698', '\u0698', '\u0698', '\u0698', '\u0698', '\u06a9', '\u06a9', '\u06a9',
			'\u06a9', '\u06a9', '\u06a9', '\u06af', '\u06af', '\u06af', '\u06af', '\u06af', '\u06af', '\u06b7',
			'\u06b7', '\u06b7', '\u06af', '\u06af', '\u06af', '\u06af', '\u06af', '\u06af', '\u06af', '\u06af',
			'\u06af', '\u06af', '\u06af', '\u06af', '\u06af', '\u06af', '\u06af', '\u06af', '\u06af', '\u06af',
			'\u06af', '\u06af', '\u06cc' };

	/**
	 * Starts at the same code point as ARABIC_CHARS_RANGE but ends much further on, so the two
	 * ranges overlap.
	 *
	 * This range starts at the same character as ARABIC_CHARS_RANGE but reaches 0x6CC instead of
	 * 0x64A. The Iran branch uses its two ends as the outer bounds of its split ranges.
	 */
	static final char Farsi_Chars_range[] = { '\u0622', '\u06cc' };
	/**
	 * Capital and small Greek ranges are both 25 wide (0x03a9 - 0x0391 + 1), the length of
	 * GreekCapital.
	 *
	 * Both Greek ranges span 25 code points, and the small letters sit 0x20 above the capitals.
	 * Both are looked up in GreekCapital, so 0x03B1 and 0x0391 each give entry 0.
	 *
	 * The capital and small Greek ranges map to one shared group in the Greece branch.
	 */
	static final char GreekCapitalcRange[] = { '\u0391', '\u03a9' };
	static final char GreekSmallLetterRange[] = { '\u03b1', '\u03c9' };
	/**
	 * Entries 16 and 17 are both 0x03A1, so 0x03A2, and 0x03C2 when reached through the
	 * small-letter range, get the 0x03A1 label. Every other offset gives the capital at that same
	 * offset, which is what turns a small Greek letter into its capital label.
	 */
	static final char GreekCapital[] = { '\u0391', '\u0392', '\u0393', '\u0394', '\u0395', '\u0396', '\u0397', '\u0398',
			'\u0399', '\u039a', '\u039b', '\u039c', '\u039d', '\u039e', '\u039f', '\u03a0', '\u03a1', '\u03a1',
			'\u03a3', '\u03a4', '\u03a5', '\u03a6', '\u03a7', '\u03a8', '\u03a9' };

	/**
	 * The capital range covers 0x0410..0x042F and the small range 0x0430..0x044F, 32 code points
	 * each. Both tables below hold 32 capitals, so a small letter gets the capital at the same
	 * offset: 0x0431 (offset 1) becomes 0x0411.
	 */
	static final char BulgarianCapitalRange[] = { '\u0410', '\u042f' };
	static final char BulgarianSmallLetterRange[] = { '\u0430', '\u044f' };
	/**
	 * Entries 26 and 27 are both 0x042A, and entries 28 and 29 are both 0x042C, so these offsets
	 * fold 0x042B into 0x042A and 0x042D into 0x042C. The Bulgaria branch of
	 * getGroupStringFromSection turns 0x042B, 0x042D, 0x044B and 0x044D into '?' before it reaches
	 * this table.
	 */
	static final char BulgarianCapital[] = { '\u0410', '\u0411', '\u0412', '\u0413', '\u0414', '\u0415', '\u0416',
			'\u0417', '\u0418', '\u0419', '\u041a', '\u041b', '\u041c', '\u041d', '\u041e', '\u041f', '\u0420',
			'\u0421', '\u0422', '\u0423', '\u0424', '\u0425', '\u0426', '\u0427', '\u0428', '\u0429', '\u042a',
			'\u042a', '\u042c', '\u042c', '\u042e', '\u042f' };
	/**
	 * Holds the same values as BulgarianCapital, indexed from BulgarianSmallLetterRange[0], so
	 * each small letter is labelled with its capital. If one table is edited without the other,
	 * the upper and lower case of a letter land in different sections.
	 */
	static final char BulgarianSmallLetter[] = { '\u0410', '\u0411', '\u0412', '\u0413', '\u0414', '\u0415', '\u0416',
			'\u0417', '\u0418', '\u0419', '\u041a', '\u041b', '\u041c', '\u041d', '\u041e', '\u041f', '\u0420',
			'\u0421', '\u0422', '\u0423', '\u0424', '\u0425', '\u0426', '\u0427', '\u0428', '\u0429', '\u042a',
			'\u042a', '\u042c', '\u042c', '\u042e', '\u042f' };

	/**
	 * HebrewCapital repeats some entries so that neighbouring letters share a label. Offsets 9 and
	 * 10 both give 0x05D9, so 0x05DA goes to the 0x05D9 section. Offsets 12 and 13 both give
	 * 0x05DC, so 0x05DD goes to the 0x05DC section.
	 */
	static final char HebrewCapitalRange[] = { '\u05d0', '\u05ea' };
	/**
	 * 27 wide (0xfb4a - 0xfb30 + 1), the same width as HebrewCapitalRange, and HebrewSmallLetter
	 * has 27 entries.
	 *
	 * The small Hebrew range lies in a separate block from the capital one (0xFB30..0xFB4A and
	 * 0x05D0..0x05EA, 27 code points each), so each has its own table.
	 *
	 * This range lies outside the block of HebrewCapitalRange. The Israel branch gives it its own
	 * group, right after the capital range.
	 */
	static final char HebrewSmallLetterRange[] = { '\ufb30', '\ufb4a' };
	static final char HebrewCapital[] = { '\u05d0', '\u05d1', '\u05d2', '\u05d3', '\u05d4', '\u05d5', '\u05d6', '\u05d7',
			'\u05d8', '\u05d9', '\u05d9', '\u05db', '\u05dc', '\u05dc', '\u05de', '\u05de', '\u05e0', '\u05e1',
			'\u05e2', '\u05e2', '\u05e4', '\u05e4', '\u05e6', '\u05e7', '\u05e8', '\u05e9', '\u05ea' };
	/**
	 * Same labels as HebrewCapital, so a character in HebrewSmallLetterRange gets the label at its
	 * offset. 0xFB30 (offset 0) gives 0x05D0, and 0xFB3A (offset 10) gives 0x05D9.
	 */
	static final char HebrewSmallLetter[] = { '\u05d0', '\u05d1', '\u05d2', '\u05d3', '\u05d4', '\u05d5', '\u05d6',
			'\u05d7', '\u05d8', '\u05d9', '\u05d9', '\u05db', '\u05dc', '\u05dc', '\u05de', '\u05de', '\u05e0',
			'\u05e1', '\u05e2', '\u05e2', '\u05e4', '\u05e4', '\u05e6', '\u05e7', '\u05e8', '\u05e9', '\u05ea' };

	/**
	 * Both Thai ranges cover the same block, 0x0E01..0x0E3A. getGroupStringFromSection tests only
	 * ThaiCapitalRange. It subtracts ThaiCapital[0] rather than ThaiCapitalRange[0], but both are
	 * 0x0E01, so the offset is the same.
	 */
	static final char ThaiCapitalRange[] = { '\u0e01', '\u0e3a' };
	static final char ThaiSmallLetterRange[] = { '\u0e01', '\u0e3a' };
	/**
	 * Consecutive code points are folded in runs. Offsets 0..2 give 0x0E01, 3..5 give 0x0E04 and
	 * 6..8 give 0x0E07, so 0x0E05 (offset 4) is labelled 0x0E04.
	 */
	static final char ThaiCapital[] = { '\u0e01', '\u0e01', '\u0e01', '\u0e04', '\u0e04', '\u0e04', '\u0e07', '\u0e07',
			'\u0e07', '\u0e0a', '\u0e0a', '\u0e0a', '\u0e0a', '\u0e0a', '\u0e0a', '\u0e10', '\u0e10', '\u0e10',
			'\u0e10', '\u0e14', '\u0e14', '\u0e14', '\u0e17', '\u0e17', '\u0e17', '\u0e1a', '\u0e1a', '\u0e1a',
			'\u0e1d', '\u0e1d', '\u0e1d', '\u0e1d', '\u0e1d', '\u0e1d', '\u0e23', '\u0e23', '\u0e23', '\u0e26',
			'\u0e26', '\u0e26', '\u0e29', '\u0e29', '\u0e29', '\u0e2c', '\u0e2c', '\u0e2c', '\u0e2f', '\u0e2f',
			'\u0e2f', '\u0e33', '\u0e33', '\u0e33', '\u0e33', '\u0e37', '\u0e38', '\u0e39', '\u0e3a' };
	static final char ThaiSmallLetter[] = { '\u0e01', '\u0e01', '\u0e01', '\u0e04', '\u0e04', '\u0e04', '\u0e07',
			'\u0e07', '\u0e07', '\u0e0a', '\u0e0a', '\u0e0a', '\u0e0a', '\u0e0a', '\u0e0a', '\u0e10', '\u0e10',
			'\u0e10', '\u0e10', '\u0e14', '\u0e14', '\u0e14', '\u0e17', '\u0e17', '\u0e17', '\u0e1a', '\u0e1a',
			'\u0e1a', '\u0e1d', '\u0e1d', '\u0e1d', '\u0e1d', '\u0e1d', '\u0e1d', '\u0e23', '\u0e23', '\u0e23',
			'\u0e26', '\u0e26', '\u0e26', '\u0e29', '\u0e29', '\u0e29', '\u0e2c', '\u0e2c', '\u0e2c', '\u0e2f',
			'\u0e2f', '\u0e2f', '\u0e33', '\u0e33', '\u0e33', '\u0e33', '\u0e37', '\u0e38', '\u0e39', '\u0e3a' };

	static final char RussianCapitalRange[] = { '\u0410', '\u042f' };
	static final char RussianSmallLetterRange[] = { '\u0430', '\u044f' };
	/**
	 * Indexed by offset from RussianCapitalRange[0]. RussianSmallLetter repeats these values, so a
	 * small letter looked up through the small range gets the same capital label as the capital at
	 * that offset.
	 */
	static final char RussianCapital[] = { '\u0410', '\u0411', '\u0412', '\u0413', '\u0414', '\u0415', '\u0416',
			'\u0417', '\u0418', '\u0419', '\u042a', '\u041b', '\u041c', '\u041d', '\u041e', '\u041f', '\u0420',
			'\u0421', '\u0422', '\u0423', '\u0424', '\u0425', '\u0426', '\u0427', '\u0428', '\u0429', '\u042a',
			'\u042b', '\u042c', '\u042d', '\u042e', '\u042f' };
	static final char RussianSmallLetter[] = { '\u0410', '\u0411', '\u0412', '\u0413', '\u0414', '\u0415', '\u0416',
			'\u0417', '\u0418', '\u0419', '\u042a', '\u041b', '\u041c', '\u041d', '\u041e', '\u041f', '\u0420',
			'\u0421', '\u0422', '\u0423', '\u0424', '\u0425', '\u0426', '\u0427', '\u0428', '\u0429', '\u042a',
			'\u042b', '\u042c', '\u042d', '\u042e', '\u042f' };

	/**
	 * Each range is 32 wide. UkrainianCapital maps every capital to itself, and
	 * UkrainianSmallLetter maps the small letter at the same offset to that capital, so 0x0431 and
	 * 0x0411 both give 0x0411.
	 */
	static final char UkrainianCapitalRange[] = { '\u0410', '\u042f' };
	static final char UkrainianSmallLetterRange[] = { '\u0430', '\u044f' };
	static final char UkrainianCapital[] = { '\u0410', '\u0411', '\u0412', '\u0413', '\u0414', '\u0415', '\u0416',
			'\u0417', '\u0418', '\u0419', '\u041a', '\u041b', '\u041c', '\u041d', '\u041e', '\u041f', '\u0420',
			'\u0421', '\u0422', '\u0423', '\u0424', '\u0425', '\u0426', '\u0427', '\u0428', '\u0429', '\u042a',
			'\u042b', '\u042c', '\u042d', '\u042e', '\u042f' };
	static final char UkrainianSmallLetter[] = { '\u0410', '\u0411', '\u0412', '\u0413', '\u0414', '\u0415', '\u0416',
			'\u0417', '\u0418', '\u0419', '\u041a', '\u041b', '\u041c', '\u041d', '\u041e', '\u041f', '\u0420',
			'\u0421', '\u0422', '\u0423', '\u0424', '\u0425', '\u0426', '\u0427', '\u0428', '\u0429', '\u042a',
			'\u042b', '\u042c', '\u042d', '\u042e', '\u042f' };

	/**
	 * Holds 41 entries, one for each code point of ARABIC_CHARS_RANGE (0x064A - 0x0622 + 1 = 41).
	 * Offsets 0..5 give 0x0623, so 0x0622 through 0x0627 share that section. 0x0629 (offset 7) is
	 * filed with 0x0628.
	 */
	static final char ARABIC_CHARS[] = { '\u0623', '\u0623', '\u0623', '\u0623', '\u0623', '\u0623', '\u0628', '\u0628',
			'\u062a', '\u062b', '\u062c', '\u062d', '\u062e', '\u062f', '\u0630', '\u0631', '\u0632', '\u0633',
			'\u0634', '\u0635', '\u0636', '\u0637', '\u0638', '\u0639', '\u063a', '\u063a', '\u063a', '\u063a',
			'\u063a', '\u063a', '\u063a', '\u0641', '\u0642', '\u0643', '\u0644', '\u0645', '\u0646', '\u0647',
			'\u0648', '\u064a', '\u064a' };

	/**
	 * Inclusive bounds used by the Egypt branch of getGroupStringFromSection and by the Arabic
	 * range clause in both SQL builders.
	 */
	static final char ARABIC_CHARS_RANGE[] = { '\u0622', '\u064a' };

	/**
	 * Indexed by the code point minus HINDI_CHARS_RANGE[0] (0x0904). Offsets 0..2 give 0x0905 and
	 * offset 3 gives 0x0909, so 0x0904, 0x0905 and 0x0906 share a section while 0x0907 opens the
	 * next. Offset 18, which is 0x0916, gives 0x0915.
	 */
	static final char HINDI_CHARS[] = { '\u0905', '\u0905', '\u0905', '\u0909', '\u0909', '\u0909', '\u0909', '\u0909',
			'\u0909', '\u0909', '\u0909', '\u0909', '\u0909', '\u0909', '\u0913', '\u0913', '\u0913', '\u0913',
			'\u0915', '\u0915', '\u0915', '\u0915', '\u0915', '\u091a', '\u091a', '\u091a', '\u091a', '\u091a',
			'\u091f', '\u091f', '\u091f', '\u091f', '\u091f', '\u0924', '\u0924', '\u0924', '\u0924', '\u0928',
			'\u0928', '\u092a', '\u092a', '\u092a', '\u092a', '\u092e', '\u092f', '\u092f', '\u092f', '\u092f',
			'\u092f', '\u092f', '\u092f', '\u0936', '\u0936', '\u0938', '\u0938', '\u0938', '\u0938', '\u0938',
			'\u0938', '\u0938', '\u0938', '\u0938', '\u0938' };

	/**
	 * Spans 62 code points (0x0941 - 0x0904 + 1). In the India branch, a character above 0x0941 is
	 * not looked up; it falls through to the Latin tests or becomes '?'.
	 */
	static final char HINDI_CHARS_RANGE[] = { '\u0904', '\u0941' };

	/**
	 * Delegates to GroupingIndexDataProvider; this class keeps no locale value of its own.
	 */
	public static String getSavedLocale() {
		return GroupingIndexDataProvider.getSavedLocale();
	}

    /**
     * Returns the section label for the first character of mKey, or '?' when none applies.
     * MusicConfig.COUNTRY is checked first, and CN uses pinyin. Otherwise the English country name
     * from getLanguage picks a branch. Branches that assign mKey fall through to a final
     * GroupingIndexDataProvider.getFindSectionKey test. Branches that assign ret return at once
     * and skip that test. Any exception is swallowed and yields '?', including a null or empty key
     * or an index past a table's end.
     */
    public static String getGroupStringFromSection(String mKey) {
        // '?' is the default result. It is also what gets returned when an exception interrupts
        // the method, because no path changes ret before a statement that can throw.
        String ret = "?";
    	try {
            // Only the first UTF-16 unit is examined. A null mKey throws NullPointerException and
            // an empty one throws StringIndexOutOfBoundsException. Both are caught at the end and
            // give '?'.
            char nextLetter = mKey.substring(0, 1).charAt(0);
            // Both paths of getLanguage read Resources.getSystem(). The value is therefore the
            // system locale's country in English, for example 'South Korea', whatever con holds.
            String language = getLanguage(con);
            String country = MusicConfig.COUNTRY;
            // The configured country is tested before any language name. On a CN configuration the
            // locale plays no part in this method.
            if("CN".equals(country)) {
            	// Conjoining jamo 0x1100..0x1112 go through ChoSung by offset, so 0x1100 and
            	// 0x1101 both become 0x3131.
            	if(nextLetter>=0x1100 && nextLetter<=0x1112) {
            		mKey =String.valueOf(ChoSung[nextLetter-HangulJamoRange[0]]);
            	}else {
            		// Any other first character is handled by converting the whole key with
            		// HanyuPinyin.getPinyin and upper-casing the first character of that result.
            		// An empty pinyin result throws and ends in '?'.
            		mKey = HanyuPinyin.getPinyin(mKey).substring(0, 1).toUpperCase();
            	}
            }else if (language.equals("South Korea")||language.equals("United States")) {
                // Korean and US locales share this chain, where the first matching test wins. 0x23
                // ('#') is kept, 0x41..0x5A are kept and 0x61..0x7A are upper-cased, so 'b' gives
                // 'B'. Katakana and hiragana both map through Hiragana, and the other scripts map
                // through their tables. A character that matches no test leaves mKey as the
                // caller's whole string, which then goes to getFindSectionKey unchanged.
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
                // Croatia fills ret directly and returns before the getFindSectionKey test, so the
                // label comes back whether or not such a section exists. Latin letters behave as
                // elsewhere: 0x41..0x5A are kept and small ones are upper-cased.
                if (nextLetter == 0x23) {
                    ret = String.valueOf((char) nextLetter);
                } /*special sorting of section name for Croatia res start*/
                else if (0x41 <= nextLetter && nextLetter <= 0x5A) {
                    ret = String.valueOf((char) nextLetter);
                }else if (0x61 <= nextLetter && nextLetter <= 0x7A) {
                    ret = String.valueOf((char) nextLetter).toUpperCase();
                }else if ((0x0106 <= nextLetter && nextLetter <= 0x0107)
                        || (0x010C <= nextLetter && nextLetter <= 0x010D)) {
                    // Each listed small letter sits one code point above its capital, so
                    // decrementing the local char gives the capital. For example, 0x0107 becomes
                    // 0x0106 and 0x010D becomes 0x010C.
                    if(nextLetter==0x0107||nextLetter==0x010D)
                        nextLetter--;
                    ret = String.valueOf((char) nextLetter);
                }else if (0x0110 == nextLetter || nextLetter == 0x0111) {
                    // 0x0110 and 0x0111 both give 0x0110. Further down, 0x0161 is decremented to
                    // 0x0160, and 0x017D and 0x017E both give 0x017D.
                    ret = String.valueOf((char) 0x0110);
                }else if (0x0160 <= nextLetter && nextLetter <= 0x0161) {
                    if(nextLetter==0x0161)
                        nextLetter--;
                    ret = String.valueOf((char) nextLetter);
                }else if (0x017D == nextLetter || nextLetter == 0x017E) {
                    ret = String.valueOf((char) 0x017D);
                } /*special sorting of section name for Croatia res end*/
                // A character outside every test above returns '?' here. It is never checked
                // against getFindSectionKey.
                return ret;
            }else if (language.equals("Macedonia")) {
                // Macedonia pairs each small Cyrillic letter with its capital by explicit code
                // points. Basic letters differ by 0x20, so 0x0431 gives 0x0411. Letters from the
                // 0x0400..0x040F block differ by 0x50, so 0x0453 gives 0x0403. This branch
                // requires the exact name 'Macedonia', whereas the SQL builders accept any name
                // that starts with it.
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
                // Any character not listed above, Cyrillic or not, returns '?' without consulting
                // getFindSectionKey.
                return ret;
            }else if (language.equals("Turkey")) {
                // Turkey maps 0x15F to 0x15E, 0x131 to 0x130, 0x11F to 0x11E, 0xF6 to 0xD6, 0xFC
                // to 0xDC and 0xE7 to 0xC7. Plain 0x69 goes through the a-z test, and
                // String.toUpperCase() follows Locale.getDefault(). Under a Turkish default
                // locale, 0x69 therefore becomes 0x130, the same label as 0x131.
                if (nextLetter == 0x23) {
                    ret = String.valueOf((char) nextLetter);
                } /*special sorting of section name for Turkey res start*/
                else if (0x41 <= nextLetter && nextLetter <= 0x5A) {
                    ret = String.valueOf((char) nextLetter);
                }else if (0x61 <= nextLetter && nextLetter <= 0x7A) {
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
                // Returns directly. The getFindSectionKey check at the end applies only to the
                // branches that assign mKey.
                return ret;
            }else if (language.equals("Romania")) {
                // Romania folds three pairs onto the capital: 0x102/0x103, 0x15E/0x15F and
                // 0x162/0x163. Other accented letters, such as 0xE2 or 0xEE, match no test and
                // come back as '?'.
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
                // Czech folds eight small letters onto the capital one code point below: 0x010D to
                // 0x010C, 0x010F to 0x010E, 0x011B to 0x011A, 0x0148 to 0x0147, 0x0159 to 0x0158,
                // 0x0161 to 0x0160, 0x0165 to 0x0164 and 0x017E to 0x017D. Accented vowels are not
                // listed and return '?'.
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
                // Spain adds a single pair: 0xD1 and 0xF1 both give 0xD1. Every other non-ASCII
                // letter returns '?'.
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
                // Slovenia folds only 0x010D, 0x0161 and 0x017E onto 0x010C, 0x0160 and 0x017D;
                // the rest follow the shared '#' and A-Z handling.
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
                // Poland folds nine pairs. Two of them are in the Latin-1 block, 0xF3 to 0xD3. The
                // others are one code point apart in the Latin Extended-A block, for example
                // 0x0142 to 0x0141 and 0x017C to 0x017B.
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
                // Hungary folds nine pairs. Most are in the Latin-1 block and 0x20 apart, for
                // example 0xE1 to 0xC1 and 0xFC to 0xDC. The double-accent letters sit one apart:
                // 0x0151 to 0x0150 and 0x0171 to 0x0170.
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
                // Latvia folds eleven pairs, each small letter one code point above its capital,
                // for example 0x0101 to 0x0100 and 0x0146 to 0x0145.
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
                // Lithuania folds nine pairs one code point apart, for example 0x0105 to 0x0104
                // and 0x0173 to 0x0172. The order of the tests does not matter here, because every
                // pair is distinct.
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
                // Bulgaria assigns mKey, so its result still goes through getFindSectionKey.
                // 0x042B, 0x042D and their small forms are rejected first. The remaining
                // characters are tested in order: a few explicit pairs, then Latin letters, then
                // the two 32-entry tables, where 0x0436 (offset 6) gives 0x0416. 0x0401 and 0x0451
                // need their own test, because they lie outside both Bulgarian ranges.
                if (nextLetter == 0x23) {
                    mKey = String.valueOf((char) nextLetter);
                }else if (nextLetter != 0x044B && nextLetter != 0x044D && nextLetter != 0x042B && nextLetter != 0x042D) {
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
                    // For the four rejected letters mKey becomes '?'. The final test then returns
                    // '?' whether getFindSectionKey accepts it or not.
                    mKey = "?";
                }
            }else if (language.equals("Egypt")) {
                // Egypt checks the Arabic range before the Latin letters, so 0x0624 (offset 2)
                // becomes 0x0623. Any character that matches none of the tests becomes '?', rather
                // than staying as the whole key the way it does in the Korea and default branches.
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
                // Iran uses the wider Farsi_Chars_range, 0x0622..0x06CC, so letters above 0x064A
                // also get labels: 0x067E (offset 92) gives 0x067E. The default-locale 'fa' test
                // made by the SQL builders is not made here, so this branch depends only on the
                // country name.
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
                // India looks up 0x0904..0x0941 in HINDI_CHARS before the Latin tests, so 0x0916
                // (offset 18) gives 0x0915. Characters outside these ranges become '?'.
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
                // Kazakhstan pairs every small letter it lists with its capital. This includes
                // letters outside 0x0410..0x044F, such as 0x04D9 to 0x04D8 and 0x0493 to 0x0492.
                // The Latin tests come after all the Cyrillic ones, which cannot change any result
                // because the code points never overlap. This branch returns directly.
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
                // ret is still '?' for any character that none of the tests above matched.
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

           // The branches that assign mKey end here. A label is returned only if
           // GroupingIndexDataProvider.getFindSectionKey accepts it; otherwise the result is '?'.
           // A key that no test changed is checked as the caller passed it, whole.
           if(GroupingIndexDataProvider.getFindSectionKey(mKey)) {
                ret = mKey;
            }else {
                ret = "?";
            }
        }catch(Exception e) {
        }
        // The empty catch above leaves ret at '?' for any exception, including one from
        // getFindSectionKey or from an index past a table's end.
        return ret;
    }

    /**
     * Returns the same CASE expression as getGroupIndexQuery without its alias, so it can be used
     * as a sort order. For example, '... else 3      end as group_index' becomes '... else 3
     * end '. The replace is purely textual, so every occurrence of 'as group_index' is removed,
     * including any inside str.
     */
    public static String getStrGroupIndexSortOrder(Context context, String sSfsection) {
        return getGroupIndexQuery(context, sSfsection).replace("as group_index", "");
    }

	/**
	 * Builds a SQL CASE over the expression str that returns a group number. '#' normally gets 0,
	 * the sections get ascending numbers in display order, and a final else number covers the
	 * rest. The country name from getLanguage, or a default locale language of 'fa', selects a
	 * branch. Most branches append their clauses and return at once. Only the default Latin branch
	 * continues on to the optional kana clauses and the shared else.
	 */
	public static String getGroupIndexQuery(Context context, String str) {
        StringBuilder query = new StringBuilder();
		String currLanguage = getLanguage(context);
		ELog.LogD("GroupIndexApi.java", "getGroupIndexQuery", "currLanguage : " + currLanguage);
		// '#' is tested first and gets 0, so it sorts ahead of every other group. The Israel
		// branch is the exception: it discards this prefix and starts over.
		query.append("case  when ");
	    query.append(str);
	    query.append(" = '#' then ");
	    query.append(0);
	    // index is the next group number to hand out, and countryCode selects the branch below.
	    // Setting index to 2 leaves number 1 unused. In the Japan case, kana receive 1 later. The
	    // other locales that do this emit no clause with 1.
	    int index = 1;
	    int countryCode = 1;
	    boolean isKorea = false;
		if (currLanguage.equals("South Korea")) {
        	isKorea = true;
        	countryCode = 82;
        	index = 2;
        } else if (currLanguage.equals("Japan")) {
        	countryCode = 81;
        	index = 2;
        } else if ("fa".equals(Locale.getDefault().getLanguage())) {
            // This test is reached only when the country is neither South Korea nor Japan. A 'fa'
            // default language adds the Farsi range as group 1 and leaves countryCode at 1,
            // because the else chain stops here. The Iran branch and every other country test are
            // therefore skipped, and the default Latin branch follows with group 2.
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
            // Thailand gets a code of 66 and an index of 2, but no branch below handles 66. Its
            // keys go through the default Latin branch, where Latin becomes group 2 and the else
            // group 3.
            countryCode = 66;
            index = 2;
        } else if (currLanguage.equals("Russia")) {
            countryCode = 7;
            index = 2;
        } else if (currLanguage.length() >= 9 && currLanguage.substring(0, 9).equals("Macedonia")) {
            // Reached for any country name starting with 'Macedonia', unlike the exact test in
            // getGroupStringFromSection.
            countryCode = 389;
        } else if (currLanguage.equals("Sweden")) {
            // Sweden (46) has no branch of its own below, so it uses the default Latin branch: a-z
            // and A-Z are 1, else is 2. Any country not named in this chain, 'United States'
            // included, gets countryCode 1 and takes the same path.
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
            countryCode = 70000;
        } else if (currLanguage.equals("Iraq")) {
            countryCode = 964;
        }
        else countryCode = 1;

        // With index 2, set earlier for Israel, the numbers are: capitals 0x05D0..0x05EA get 2 and
        // the 0xFB30..0xFB4A block gets 3. a-z gets 4 and the else group gets 5. '#' gets 5 + 100
        // = 105.
        if (countryCode == 972) {
            // starts a new expression in which '#' is ordered after all other groups
            query.setLength(0);
            // The builder was emptied just above, so this opening replaces the '#' to 0 clause.
            // From here on, '#' is tested only after the letters.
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
    	    query.append(" between 'a' and 'z' then ");
    	    query.append(index);
    	    ++index;
                    
            query.append("      when ");
            query.append(str);
            query.append(" = '#' then ");
            query.append(index + 100);

            query.append("      else ");
            query.append(index);
            
            query.append("      end as group_index");
            
            return query.toString();
        } else if (countryCode == 385) {
            // Croatia, starting from index 1: a-c 1, 0x010D 2, 0x0107 3, d 4, 0x0111 5, e-s 6,
            // 0x0161 7, t-z 8, 0x017E 9, else 10. BETWEEN compares the whole value of str as a
            // string, so a two-character value such as 'cz' sorts after 'c' and lands in a later
            // group.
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
            // Turkey: a-c 1, 0xE7 2, d-g 3, h-i 4, 0xEC 5, j-o 6, 0xF6 7, p-s 8, 0x15F 9, t-u 10,
            // 0xFC 11, v-z 12, else 13. Only lowercase literals are listed, so a value starting
            // with an uppercase letter matches no clause and gets 13.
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
            // Romania: a 1, 0x0103 2, 0xE2 3, b-i 4, 0xEE 5, j-s 6, 0x015F 7, t 8, 0x0163 9, u-z
            // 10, else 11. a and t are single-letter tests so that the accented letters directly
            // after them get their own numbers.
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
            // Czech alternates plain ranges with single accented letters, giving 28 numbered
            // groups. The sequence is: a 1, 0xE1 2, b-c 3, 0x010D 4, d 5, 0x010F 6, e 7, 0xE9 8,
            // 0x011B 9 and so on. It ends with z 27, 0x017E 28 and else 29.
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
            // Poland: a 1, 0x0105 2, b 3, c 4, 0x0107 5, d 6, e 7, 0x0119 8, f-l 9, 0x0142 10, m-n
            // 11, 0x0144 12, o 13, 0xF3 14, p-s 15, 0x015B 16, t-z 17, 0x017A 18, 0x017C 19, else
            // 20.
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
            // Latvia alternates plain ranges with the accented letter that follows them, giving 22
            // groups. The sequence runs a 1, 0x0101 2, b-c 3, 0x010D 4, and so on up to v-z 21,
            // 0x017E 22, with else 23.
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
            // Slovenia: a-c 1, 0x010D 2, d-s 3, 0x0161 4, t-z 5, 0x017E 6, else 7.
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
            // Spain: a-n 1, 0xF1 2, o-z 3, else 4. The value 0xF1 sorts above 'z' by code point,
            // yet its group comes between n and o.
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
            // Hungary: a 1, 0xE1 2, b-e 3, 0xE9 4, f-i 5, 0xED 6, j-o 7, 0xF3 8, 0xF6 9, 0x0151
            // 10, p-u 11, 0xFA 12, 0xFC 13, 0x0171 14, v-z 15, else 16.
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
            // Lithuania: a 1, 0x0105 2, b-c 3, 0x010D 4, d-e 5, 0x0119 6, 0x0117 7, f-i 8, 0x012F
            // 9, j-s 10, 0x0161 11, t-u 12, 0x0173 13, 0x016B 14, v-z 15, 0x017E 16, else 17.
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
            // Bulgaria starts at index 2 and lists 31 small Cyrillic letters one by one. These are
            // 0x0430..0x0435, then 0x0451, 0x0436..0x044A, 0x044C, 0x044E and 0x044F, numbered
            // 2..32. a-z is 33 and else is 34. Capitals and the letters that are not listed fall
            // into the else group.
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
        	// Russia starts at index 2 and lists all 32 small letters 0x0430..0x044F in code point
        	// order, numbered 2..33. a-z is 34 and else is 35. 0x0451 is not listed, so it falls
        	// into the else group.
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
    	    // The test uses isKorea, which is set only together with countryCode 82. Korea starts
    	    // at 2, and only compatibility jamo literals are tested here, not syllables. This
    	    // differs from the playlist builder, which also tests syllable ranges.
    	    query.append("      when ");
    	    query.append(str);
    	    query.append(" = '");
    	    // digit is reused for each literal. The fourteen values are exactly the distinct
    	    // labels ChoSung can return, in ChoSung order, so each such label has a group: 0x3131
    	    // is 2 through 0x314E is 15, a-z is 16 and else is 17.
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
            // Ukraine keeps index at 1. It lists 0x0430..0x0449 (26 letters) followed by 0x044C,
            // 0x044E and 0x044F, numbered 1..29. a-z is 30 and else is 31.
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
            // Macedonia starts at 1. It lists 32 small letters in its alphabet order, with the
            // 0x045x letters placed between the basic ones: for example 0x0434 is 5, 0x0453 is 6
            // and 0x0435 is 7. a-z is 33 and else is 34.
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
            query.append(" = '\u0442' then ");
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
            // Egypt: the Arabic range gets 1, a-z gets 2 and else gets 3. The range bound is built
            // by hand rather than from a string literal.
            query.append("      when ");
	        query.append(str);
	        query.append(" between '");
	        query.append(ARABIC_CHARS_RANGE[0]);
	        // U+200E is appended after the first range character. The lower bound is therefore the
	        // two-character string 0x0622 0x200E, not 0x0622 alone.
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
            // Iran splits Farsi_Chars_range into ranges and single letters: 0x0622..0x0628 1,
            // 0x067E 2, 0x0629..0x062C 3, 0x0686 4, 0x062D..0x0632 5, 0x0698 6, 0x0633..0x0642 7,
            // 0x06A9 8, 0x06AF 9, 0x0643..0x06CC 10, a-z 11, else 12. CASE returns the first
            // matching WHEN, so the single letters keep their own groups even though the last
            // range spans them.
            query.append("      when ");
	        query.append(str);
	        query.append(" between '");
	        query.append(Farsi_Chars_range[0]);
	        query.append((char)0x200E);
	        query.append("' and '");
	        // tempChar is reassigned before each literal. Every lower range bound in this branch
	        // also gets U+200E appended, the same way as in the Egypt branch.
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
            // Logs str at error level on every call for Greece.
            ELog.e("str == " + str);
	        query.append("      when ");
	        query.append(str);
	        query.append(" between '");
	        query.append(GreekCapitalcRange[0]);
	        query.append("' and '");
	        query.append(GreekCapitalcRange[1]);
	        query.append("' then ");
	        // There is no increment after the capital range, so capitals and small letters both
	        // get group 2. The increment after the small range makes a-z 3 and else 4.
	        query.append(index);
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
            // India: the range 0x0904..0x0941 gets 1, a-z gets 2 and else gets 3. str is logged at
            // error level as in the Greece branch.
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
			// Kazakhstan lists 42 small letters in alphabet order, mixing basic Cyrillic with
			// 0x04xx letters: for example 0x0430 is 1, 0x04D9 is 2 and 0x0431 is 3. a-z is 43 and
			// else is 44.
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
            // Iraq lists 36 single-letter clauses in a fixed alphabet order, starting with 0x0627
            // as 1 and 0x0628 as 2. a-z is 37 and else is 38. These are equality tests only, so a
            // letter not in the list gets 38.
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
            // The default path covers the US, Japan, Sweden, Thailand, 'fa' locales and any
            // unlisted country. The a-z clause does not increment, so lowercase and uppercase
            // Latin share one number. For example, from index 1 both get 1 and index moves on to
            // 2.
            query.append("      when ");
                query.append(str);
                query.append(" between 'a' and 'z' then ");
                query.append(index);
                
                query.append("      when ");
                query.append(str);
                query.append(" between 'A' and 'Z' then ");
                query.append(index);
                ++index;
        }
        
		// Hiragana and Katakana share one group, which comes first for Japan
		if(countryCode == 81 || MusicConfig.COUNTRY.equals("JP")){
			// With countryCode 81 the index is 3 at this point (Latin was 2). jpCode keeps 3 while
			// kana take 1, then index is restored, so the else group is 3. With only
			// MusicConfig.COUNTRY set to JP and index 2, kana get 2 and jpCode becomes 3.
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
		    index = jpCode;
		}
        
        // The shared tail for the default path: index is the first unused number, which becomes
        // the catch-all group.
        query.append("      else ");
        query.append(index);
        
        query.append("      end as group_index");
		return query.toString();
	}

	/**
	 * Returns the country of the system configuration locale, as Locale.getDisplayCountry in
	 * English, for example 'South Korea' or 'United States'. Despite the method's name, the result
	 * is a country name. A locale with no country gives an empty string, which matches no branch
	 * anywhere and therefore selects the default paths.
	 */
	public static String getLanguage(Context context) {
		String returnString = "English";

		try {
			Locale lc = null;
			// Both branches read Resources.getSystem(), so a non-null context does not change the
			// result; the context only has getResources called on it.
			if (context == null) {
				lc = Resources.getSystem().getConfiguration().locale;
				returnString = lc.getDisplayCountry(Locale.ENGLISH);
			} else {
				context.getResources();
				lc = Resources.getSystem().getConfiguration().locale;
				returnString = lc.getDisplayCountry(Locale.ENGLISH);
			}

		} catch (Exception e) {
			// On failure the 'English' default is kept. No branch tests that string, so every
			// caller falls through to its default handling.
			ELog.e("Exception" + e);
		}
		return returnString;
	}

	/**
	 * Replaces the current PinchView with one built from the context alone. The old view is
	 * destroyed first, so two views are never live at once.
	 */
	public void pinchViewCreate(Context context) {	
		ELog.LogI("GroupIndexApi.java", "pinchViewCreate", "pinchViewCreate context : " + context);
		if (pinchViewCurr != null) {
			pinchViewCurr.destroy();
			pinchViewCurr = null;
		}
		pinchViewCurr = new PinchView(context);
	}

	/**
	 * Maps viewId through pinchViewCheckViewId and replaces the view only for a result in 0..6, so
	 * VIEW_GENRE 5 reaches the constructor as 4. Ids 3 and 7, and any unlisted id, map to 7: only
	 * a warning is logged and the current view stays untouched.
	 */
	public void pinchViewCreate(Context context, int viewId) {
		int checkedViewId = pinchViewCheckViewId(viewId);
		if (checkedViewId >= 0 && checkedViewId < 7) {
			ELog.LogI("GroupIndexApi.java", "pinchViewCreate", "pinchViewCreate context : " + context + "+ viewID : " + viewId);
			if (pinchViewCurr != null) {
				pinchViewCurr.destroy();
				pinchViewCurr = null;
			}
			pinchViewCurr = new PinchView(context, checkedViewId);
		} else {
			ELog.w("pinchViewCreate failed. check viewID." + viewId);
		}
	}

	/**
	 * Same replacement as pinchViewCreate(Context), but uses the two-argument constructor with
	 * true.
	 */
	public void pinchViewCreateEx(Context context) {
		ELog.i("pinchViewCreate context : " + context);
		if (pinchViewCurr != null) {
			pinchViewCurr.destroy();
			pinchViewCurr = null;
		}
		pinchViewCurr = new PinchView(context, true);
	}

	/**
	 * Applies a new view id to the existing view after the same mapping, so VIEW_FAVORITE 6
	 * reaches setViewId as 5. A rejected id, or a missing view, is ignored without any log entry.
	 */
	public void pinchViewSetViewId(int viewId) {

		int checkedViewId = pinchViewCheckViewId(viewId);

		if (checkedViewId >= 0 && checkedViewId < 7) {
			if (pinchViewCurr == null)
				return;
			ELog.i("pinchViewSetViewId  viewID : " + viewId);
			pinchViewCurr.setViewId(checkedViewId);
		}
	}

	/**
	 * Hands the list, scroll view and both layouts to the current view. Without a view the call is
	 * dropped, so it must come after a create.
	 */
	public void pinchViewSetBaseWidget(ListView listView, ScrollView scrollView,
			ViewGroup baseLayout, RelativeLayout subLayout) {
		if (pinchViewCurr == null)
			return;
		pinchViewCurr.setBaseWidget(listView, scrollView, baseLayout, subLayout);
	}

	/**
	 * Forwards each touch event to the view's pinch handling. Events that arrive while no view
	 * exists are ignored.
	 */
	public void pinchViewTouch(MotionEvent event) {
		if (pinchViewCurr == null)
			return;
		pinchViewCurr.onPinchEvent(event);
	}

	/**
	 * Destroys the view and clears the field. From then on pinchViewExist returns false and
	 * pinchViewMode returns false until the next create.
	 */
	public void pinchViewDestory() {
		if (pinchViewCurr == null)
			return;
		ELog.i("pinchViewDestory ");
		pinchViewCurr.destroy();
		pinchViewCurr = null;
	}

	/**
	 * Asks the current view to reload its group index data; without a view nothing happens.
	 */
	public void pinchViewDataReload() {
		if (pinchViewCurr == null)
			return;
		ELog.LogI("GroupIndexApi.java", "pinchViewDataReload", "");
		pinchViewCurr.groupIdexDataReload();
	}

	/**
	 * Passes the caller's selectedMediaTypes array unchanged to the view's reload; without a view
	 * nothing happens.
	 */
	public void pinchViewDataReloadEx(int[] selectedMediaTypes) {
		if (pinchViewCurr == null)
			return;
		ELog.i("pinchViewDataReload ");
		pinchViewCurr.groupIdexDataReloadEx(selectedMediaTypes);
	}

	/**
	 * Forwards the pause to the view so it can react to the host leaving the foreground; without a
	 * view nothing happens.
	 */
	public void pinchViewPause() {
		if (pinchViewCurr == null)
			return;
		ELog.i("pinchViewPause ");
		pinchViewCurr.onPause();
	}

	/**
	 * Forwards to releaseCollapsed on the view. The view itself stays alive, so a later
	 * pinchViewShow can reuse it.
	 */
	public void pinchViewHide() {
		if (pinchViewCurr == null)
			return;
		ELog.i("pinchViewHide ");
		pinchViewCurr.releaseCollapsed();
	}

	/**
	 * Like pinchViewHide, but calls releaseCollapsedNoFocus on the view instead.
	 */
	public void pinchViewHideNoFocus() {
		if (pinchViewCurr == null)
			return;
		ELog.i("pinchViewHideNoFocus ");
		pinchViewCurr.releaseCollapsedNoFocus();
	}

	/**
	 * Starts the pinch display with the given title. This requires a view created earlier;
	 * otherwise the title is dropped.
	 */
	public void pinchViewShow(String title) {
		if (pinchViewCurr == null)
			return;
		ELog.i("pinchViewShow ");
		pinchViewCurr.startPinchView(title);
		
	}

	/**
	 * True whenever a view object is held, whether or not it is visible; pinchViewMode reports
	 * visibility.
	 */
	public boolean pinchViewExist() {

		if (pinchViewCurr != null)
			return true;
		else
			return false;
	}

	/**
	 * Passes the flag through to the view unchanged; without a view nothing happens.
	 */
	public void pinchViewSetWaitForAsyncQuery(boolean bSet) {
		if (pinchViewCurr == null)
			return;
		pinchViewCurr.setWaitForAsyncQuery(bSet);
	}

	/**
	 * Reads the view's bVisible field directly. With no view it reports false.
	 */
	public boolean pinchViewMode() {
		if (pinchViewCurr == null)
			return false;
		return pinchViewCurr.bVisible;
	}

	/**
	 * Stops any running provider, then creates a new one and runs it on
	 * AsyncTask.THREAD_POOL_EXECUTOR instead of the serial executor that execute() uses. If the
	 * pool rejects the task, the exception is logged and the field still holds the unstarted
	 * provider. The next stop call then cancels and destroys it.
	 */
	public void groupingIndexDataProviderStart(Context context) {
		groupingIndexDataProviderStop();
		mGroupingIndexDataProvider = new GroupingIndexDataProvider(context);
		try {
			mGroupingIndexDataProvider.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		} catch (RejectedExecutionException e) {
			ELog.w(e.toString());
		}
	}

	/**
	 * cancel(true) lets AsyncTask interrupt the worker thread if the task is running. The provider
	 * is then destroyed and the field cleared, so a second call finds null and does nothing.
	 */
	public void groupingIndexDataProviderStop() {
		if (mGroupingIndexDataProvider != null) {
			ELog.i("groupingIndexDataProviderStop ");
			mGroupingIndexDataProvider.cancel(true);
			mGroupingIndexDataProvider.destroy();
			mGroupingIndexDataProvider = null;
		}
	}
	
	/**
	 * Playlist counterpart of getStrGroupIndexSortOrder. parentId is placed into the SQL text as
	 * the expression being tested, unquoted, not as a value.
	 */
	public static String getStrGroupIndexSortOrderForPlaylist(Context context, String parentId) {
		String strRet = getGroupIndexQueryForPlaylist(context, parentId);
		strRet = strRet.replace("as group_index", ""); // drop the column alias so the expression can be used as a sort order
		
		return strRet;
	}

    /**
     * Builds the CASE expression for playlist lists. It mirrors getGroupIndexQuery, but counts
     * with group_count and post-increment: append(group_count++) writes the current number and
     * then advances it. It matches '#' with GLOB. It also differs in two ways: Korea gets a group
     * for each initial jamo and for each syllable block, and no range bound has U+200E appended.
     */
    public static String getGroupIndexQueryForPlaylist(Context context, String str) {
        int group_count = 1;
        int languageIndex = 1;
        Pattern pattern = null;
        StringBuilder sb = new StringBuilder();

        String currLanguage = getLanguage(context);
        ELog.d("currLanguage : " + currLanguage);

        // The Pattern is used only for its source text. pattern() returns '[#]', which in GLOB is
        // a bracket class matching exactly one '#', so only the one-character key '#' gets 0.
        pattern = Pattern.compile("[" + "#" + "]");
        sb.append("case  when ");
        sb.append(str);
        sb.append(" GLOB '");
        sb.append(pattern.pattern());
        sb.append("' then ");
        sb.append(0);

        // Korea leaves group_count at 1, so its first jamo clause below gets 1; getGroupIndexQuery
        // starts Korea at 2.
        if (currLanguage.equals("South Korea")) {/*korea*/
            languageIndex = 82;

        } else if (currLanguage.equals("Japan")) {/*japan*/
            languageIndex = 81;
            group_count = 2;

        } else if ("fa".equals(Locale.getDefault().getLanguage())) {
            // Reached only when the country is neither South Korea nor Japan. The Farsi range gets
            // 1, which here is languageIndex, not group_count. group_count 2 then goes to Latin in
            // the default branch, and the Iran branch is skipped.
            languageIndex = 1;
            group_count = 2;
            sb.append("      when ");
            sb.append(str);
            sb.append(" between '");
            sb.append(Farsi_Chars_range[0]);
            sb.append("' and '");
            sb.append(Farsi_Chars_range[1]);
            sb.append("' then ");
            sb.append(languageIndex);
        } else if (currLanguage.equals("Greece")) { /*greek*/
            languageIndex = 30;
            group_count = 2;

        } else if (currLanguage.equals("Bulgaria")) {
            languageIndex = 359;
            group_count = 2;

        } else if (currLanguage.equals("Israel")) {
            languageIndex = 972;
            group_count = 2;

        } else if (currLanguage.equals("Thailand")) {
            languageIndex = 66;
            group_count = 2;

        } else if (currLanguage.equals("Russia")) {
            languageIndex = 7;
            group_count = 2;

        } else if (currLanguage.length() >= 9 && currLanguage.substring(0, 9).equals("Macedonia")) {
            // Accepts any country name starting with 'Macedonia'. Its group_count stays 1, so its
            // letters are numbered 1..32 below.
            languageIndex = 389;

        } else if (currLanguage.equals("Sweden")) {   /*sweden*/
            languageIndex = 46;

        } else if (currLanguage.equals("Turkey")) {  /*turkey */
            languageIndex = 90;

        } else if (currLanguage.equals("Croatia")) {   /*croatia*/
            languageIndex = 385;

        } else if (currLanguage.equals("Romania")) {  /*romania*/
            languageIndex = 40;

        } else if (currLanguage.equals("Czech Republic")) { /*czech*/
            languageIndex = 420;

        } else if (currLanguage.equals("Spain")) { /*spain*/
            languageIndex = 34;

        } else if (currLanguage.equals("Poland")) {   /*poland*/
            languageIndex = 48;

        } else if (currLanguage.equals("Slovenia")) { /*slovenia*/
            languageIndex = 386;

        } else if (currLanguage.equals("Hungary")) { /*hungary*/
            languageIndex = 36;

        } else if (currLanguage.equals("Latvia")) {    /*latvia*/
            languageIndex = 371;
        } else if (currLanguage.equals("Lithuania")) {     /*lithu*/
            languageIndex = 370;

        } else if (currLanguage.equals("Ukraine")) {
            languageIndex = 380;

        } else if (currLanguage.equals("Egypt")) {
            languageIndex = 20;

        } else if (currLanguage.equals("Iran")) { /*iran*/
            languageIndex = 98;

        } else if (currLanguage.equals("India")) {
            languageIndex = 91;

        } else if (currLanguage.equals("Kazakhstan")) {
            languageIndex = 70000;

        } else if (currLanguage.equals("Iraq")) {
            languageIndex = 964;
        }

        // group_count is 2 here: capitals get 2, the 0xFB30 block gets 3 and a-z gets 4, leaving
        // group_count at 5. '#' then gets 105 and else gets 5, the same numbers as the Israel
        // branch of getGroupIndexQuery.
        if (languageIndex == 972) {
            char HebrewSmallCapitalCharStart = HebrewCapitalRange[0];
            char HebrewSmallCapitalCharEnd = HebrewCapitalRange[1];

            char HebrewLCaseCharStart = HebrewSmallLetterRange[0];
            char HebrewLCaseCharEnd = HebrewSmallLetterRange[1];

            // Hebrew builds its own expression without the leading REGEXP clause
            final StringBuilder sbfinal = new StringBuilder();
            sbfinal.append("case ");
            sbfinal.append(" when ");
            sbfinal.append(str);
            sbfinal.append(" between '");
            sbfinal.append(HebrewSmallCapitalCharStart);
            sbfinal.append("' and '");
            sbfinal.append(HebrewSmallCapitalCharEnd);
            sbfinal.append("' then ");
            sbfinal.append(group_count++);
            sbfinal.append("      when ");
            sbfinal.append(str);
            sbfinal.append(" between '");
            sbfinal.append(HebrewLCaseCharStart);
            sbfinal.append("' and '");
            sbfinal.append(HebrewLCaseCharEnd);
            sbfinal.append("' then ");
            sbfinal.append(group_count++);
            sbfinal.append("      when ");
            sbfinal.append(str);
            sbfinal.append(" between 'a' and 'z' then ");
            sbfinal.append(group_count++);
            // This is computed after the last post-increment, so it is 100 above the else number
            // and '#' sorts after every other group.
            int SPL_KEY_GROUP_INDEX = group_count + 100;
            sbfinal.append("      when ");
            sbfinal.append(str);
            sbfinal.append(" = '#' then ");
            sbfinal.append(SPL_KEY_GROUP_INDEX);
            sbfinal.append("      else ");
            sbfinal.append(group_count);
            sbfinal.append("      end as group_index");
            return sbfinal.toString();
        } else if (languageIndex == 385) {
            // Croatia: a-c 1, 0x010D 2, 0x0107 3, d 4, 0x0111 5, e-s 6, 0x0161 7, t-z 8, 0x017E 9.
            // The else clause appends without incrementing, so it gets 10.
            sb.append("      when ");
            sb.append(str);
            sb.append(" between 'a' and 'c' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u010D' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0107' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = 'd' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0111' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" between 'e' and 's' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0161' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" between 't' and 'z' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u017E' then ");
            sb.append(group_count++);
            sb.append("      else ");
            sb.append(group_count);
            sb.append("      end as group_index");
            return sb.toString();
        } else if (languageIndex == 90) { /* turkish */
            // Turkey numbers 1..12 exactly as in getGroupIndexQuery, with else 13. The
            // post-increment on each then-value replaces the separate ++index statements used
            // there.
            sb.append("      when ");
            sb.append(str);
            sb.append(" between 'a' and 'c' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u00E7' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" between 'd' and 'g' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" between 'h' and 'i' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u00EC' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" between 'j' and 'o' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u00F6' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" between 'p' and 's' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u015F' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" between 't' and 'u' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u00FC' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" between 'v' and 'z' then ");
            sb.append(group_count++);
            sb.append("      else ");
            sb.append(group_count);
            sb.append("      end as group_index");
            return sb.toString();
        } else if (languageIndex == 40) {
            // Romania: a 1, 0x0103 2, 0xE2 3, b-i 4, 0xEE 5, j-s 6, 0x015F 7, t 8, 0x0163 9, u-z
            // 10, else 11.
            sb.append("      when ");
            sb.append(str);
            sb.append(" = 'a' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0103' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u00E2' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" between 'b' and 'i' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u00EE' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" between 'j' and 's' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u015F' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = 't' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0163' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" between 'u' and 'z' then ");
            sb.append(group_count++);
            sb.append("      else ");
            sb.append(group_count);
            sb.append("      end as group_index");
            return sb.toString();
        } else if (languageIndex == 420) {
            // Czech gives 28 numbered groups, from a as 1 to 0x017E as 28, with else 29. The order
            // must match getGroupIndexQuery's Czech branch if both lists are to sort alike.
            sb.append("      when ");
            sb.append(str);
            sb.append(" = 'a' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u00E1' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" between 'b' and 'c' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u010D' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = 'd' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u010F' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = 'e' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u00E9' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u011B' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" between 'f' and 'i' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u00ED' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" between 'j' and 'n' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0148' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = 'o' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u00F3' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" between 'p' and 'r' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0159' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = 's' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0161' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = 't' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0165' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = 'u' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u00FA' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u016F' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" between 'v' and 'y' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u00FD' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = 'z' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u017E' then ");
            sb.append(group_count++);
            sb.append("      else ");
            sb.append(group_count);
            sb.append("      end as group_index");
            return sb.toString();
        } else if (languageIndex == 48) {
            // Poland: 19 groups, from a as 1 to 0x017C as 19, with else 20. The numbers are the
            // same as in getGroupIndexQuery.
            sb.append("      when ");
            sb.append(str);
            sb.append(" = 'a' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0105' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = 'b' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = 'c' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0107' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = 'd' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = 'e' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0119' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" between 'f' and 'l' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0142' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" between 'm' and 'n' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0144' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = 'o' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u00F3' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" between 'p' and 's' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u015B' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" between 't' and 'z' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u017A' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u017C' then ");
            sb.append(group_count++);
            sb.append("      else ");
            sb.append(group_count);
            sb.append("      end as group_index");
            return sb.toString();
        } else if (languageIndex == 371) {
            // Latvia: 22 groups, from a as 1 to 0x017E as 22, with else 23.
            sb.append("      when ");
            sb.append(str);
            sb.append(" = 'a' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0101' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" between 'b' and 'c' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u010D' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" between 'd' and 'e' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0113' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" between 'f' and 'g' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0123' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" between 'h' and 'i' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u012B' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" between 'j' and 'k' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0137' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = 'l' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u013C' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" between 'm' and 'n' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0146' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" between 'o' and 's' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0161' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" between 't' and 'u' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u016B' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" between 'v' and 'z' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u017E' then ");
            sb.append(group_count++);
            sb.append("      else ");
            sb.append(group_count);
            sb.append("      end as group_index");
            return sb.toString();
        } else if (languageIndex == 370) {
            // Lithuania: 16 groups, from a as 1 to 0x017E as 16, with else 17. 0x0119 comes before
            // 0x0117, so 0x0119 is 6 and 0x0117 is 7.
            sb.append("      when ");
            sb.append(str);
            sb.append(" = 'a' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0105' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" between 'b' and 'c' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u010D' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" between 'd' and 'e' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0119' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0117' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" between 'f' and 'i' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u012F' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" between 'j' and 's' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0161' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" between 't' and 'u' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0173' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u016B' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" between 'v' and 'z' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u017E' then ");
            sb.append(group_count++);
            sb.append("      else ");
            sb.append(group_count);
            sb.append("      end as group_index");
            return sb.toString();
        } else if (languageIndex == 386) {
            // Slovenia: a-c 1, 0x010D 2, d-s 3, 0x0161 4, t-z 5, 0x017E 6, else 7.
            sb.append("      when ");
            sb.append(str);
            sb.append(" between 'a' and 'c' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u010D' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" between 'd' and 's' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0161' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" between 't' and 'z' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u017E' then ");
            sb.append(group_count++);
            sb.append("      else ");
            sb.append(group_count);
            sb.append("      end as group_index");
            return sb.toString();
        } else if (languageIndex == 34) {
            // Spain: a-n 1, 0xF1 2, o-z 3, else 4.
            sb.append("      when ");
            sb.append(str);
            sb.append(" between 'a' and 'n' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u00F1' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" between 'o' and 'z' then ");
            sb.append(group_count++);
            sb.append("      else ");
            sb.append(group_count);
            sb.append("      end as group_index");
            return sb.toString();
        } else if (languageIndex == 36) {
            // Hungary: 15 groups from a as 1 to v-z as 15, with else 16. The three single letters
            // 0xF3, 0xF6 and 0x0151 are 8, 9 and 10.
            sb.append("      when ");
            sb.append(str);
            sb.append(" = 'a' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u00E1' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" between 'b' and 'e' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u00E9' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" between 'f' and 'i' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u00ED' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" between 'j' and 'o' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u00F3' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u00F6' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0151' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" between 'p' and 'u' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u00FA' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u00FC' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0171' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" between 'v' and 'z' then ");
            sb.append(group_count++);
            sb.append("      else ");
            sb.append(group_count);
            sb.append("      end as group_index");
            return sb.toString();
        } else if (languageIndex == 359) {
            // Bulgaria's group_count was set to 2, so its 31 listed letters take 2..32. a-z is 33
            // and else is 34.
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0430' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0431' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0432' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0433' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0434' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0435' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0451' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0436' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0437' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0438' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0439' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u043A' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u043B' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u043C' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u043D' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u043E' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u043F' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0440' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0441' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0442' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0443' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0444' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0445' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0446' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0447' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0448' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0449' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u044A' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u044C' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u044E' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u044F' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" between 'a' and 'z' then ");
            sb.append(group_count++);
            sb.append("      else ");
            sb.append(group_count);
            sb.append("      end as group_index");
            return sb.toString();
        } else if (languageIndex == 7) {
            // Russia starts from group_count 2: the 32 letters 0x0430..0x044F take 2..33, a-z
            // takes 34 and else takes 35.
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0430' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0431' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0432' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0433' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0434' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0435' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0436' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0437' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0438' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0439' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u043A' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u043B' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u043C' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u043D' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u043E' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u043F' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0440' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0441' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0442' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0443' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0444' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0445' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0446' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0447' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0448' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0449' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u044A' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u044B' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u044C' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u044D' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u044E' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u044F' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" between 'a' and 'z' then ");
            sb.append(group_count++);
            sb.append("      else ");
            sb.append(group_count);
            sb.append("      end as group_index");
            return sb.toString();
        } else if (languageIndex == 380) {
            // Ukraine starts at 1: its 29 letters take 1..29, a-z takes 30 and else takes 31.
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0430' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0431' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0432' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0433' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0434' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0435' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0436' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0437' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0438' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0439' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u043A' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u043B' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u043C' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u043D' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u043E' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u043F' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0440' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0441' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0442' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0443' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0444' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0445' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0446' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0447' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0448' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0449' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u044C' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u044E' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u044F' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" between 'a' and 'z' then ");
            sb.append(group_count++);
            sb.append("      else ");
            sb.append(group_count);
            sb.append("      end as group_index");
            return sb.toString();
        } else if (languageIndex == 389) {
            // Macedonia starts at 1: its 32 letters take 1..32 in the same order as
            // getGroupIndexQuery, a-z takes 33 and else takes 34.
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0430' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0431' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0432' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0433' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0434' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0453' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0435' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0436' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0437' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0455' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0438' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0458' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u043A' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u043B' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0459' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u043C' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u043D' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u045A' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u043E' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u043F' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0440' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0441' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0442' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u045C' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0443' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0444' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0445' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0446' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0447' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u045F' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0448' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0449' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" between 'a' and 'z' then ");
            sb.append(group_count++);
            sb.append("      else ");
            sb.append(group_count);
            sb.append("      end as group_index");
            return sb.toString();
        } else if (languageIndex == 70000) {
            // Kazakhstan starts at 1: its 42 letters take 1..42, a-z takes 43 and else takes 44.
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0430' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u04D9' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0431' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0432' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0433' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0493' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0434' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0435' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0451' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0436' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0437' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0438' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0439' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u043A' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u049B' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u043B' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u043C' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u043D' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u04A3' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u043E' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u04E9' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u043F' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0440' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0441' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0442' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0443' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u04B1' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u04AF' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0444' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0445' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u04BB' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0446' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0447' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0448' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0449' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u044A' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u044B' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0456' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u044C' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u044D' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u044E' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u044F' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" between 'a' and 'z' then ");
            sb.append(group_count++);
            sb.append("      else ");
            sb.append(group_count);
            sb.append("      end as group_index");
            return sb.toString();
        } else if (languageIndex == 82) {
            // Korea pairs each of the 19 initial jamo with the syllables that begin with it. Each
            // syllable block spans 588 code points (21 vowels times 28 finals): ㄱ 0x3131 is 1,
            // 0xAC00..0xAE4B is 2, 0x3132 is 3, 0xAE4C..0xB097 is 4, and so on. The 19th block
            // ends at 0xAC00 + 19 * 588 - 1 = 0xD7A3. This gives 38 groups, then Latin 39 and else
            // 40.
            sb.append(" when ");
            sb.append(str);
            sb.append(" = '\u3131' then ");
            sb.append(group_count++);
            sb.append(" when ");
            sb.append(str);
            // The block bounds must stay 588 apart. Shifting one edge would move syllables into
            // the neighbouring initial's group.
            sb.append(" between '\uAC00' and '\uAE4B' then ");
            sb.append(group_count++);
            sb.append(" when ");
            sb.append(str);
            sb.append(" = '\u3132' then ");
            sb.append(group_count++);
            sb.append(" when ");
            sb.append(str);
            sb.append(" between '\uAE4C' and '\uB097' then ");
            sb.append(group_count++);
            sb.append(" when ");
            sb.append(str);
            sb.append(" = '\u3134' then ");
            sb.append(group_count++);
            sb.append(" when ");
            sb.append(str);
            sb.append(" between '\uB098' and '\uB2E3' then ");
            sb.append(group_count++);
            sb.append(" when ");
            sb.append(str);
            sb.append(" = '\u3137' then ");
            sb.append(group_count++);
            sb.append(" when ");
            sb.append(str);
            sb.append(" between '\uB2E4' and '\uB52F' then ");
            sb.append(group_count++);
            sb.append(" when ");
            sb.append(str);
            sb.append(" = '\u3138' then ");
            sb.append(group_count++);
            sb.append(" when ");
            sb.append(str);
            sb.append(" between '\uB530' and '\uB77B' then ");
            sb.append(group_count++);
            sb.append(" when ");
            sb.append(str);
            sb.append(" = '\u3139' then ");
            sb.append(group_count++);
            sb.append(" when ");
            sb.append(str);
            sb.append(" between '\uB77C' and '\uB9C7' then ");
            sb.append(group_count++);
            sb.append(" when ");
            sb.append(str);
            sb.append(" = '\u3141' then ");
            sb.append(group_count++);
            sb.append(" when ");
            sb.append(str);
            sb.append(" between '\uB9C8' and '\uBC13' then ");
            sb.append(group_count++);
            sb.append(" when ");
            sb.append(str);
            sb.append(" = '\u3142' then ");
            sb.append(group_count++);
            sb.append(" when ");
            sb.append(str);
            sb.append(" between '\uBC14' and '\uBE5F' then ");
            sb.append(group_count++);
            sb.append(" when ");
            sb.append(str);
            sb.append(" = '\u3143' then ");
            sb.append(group_count++);
            sb.append(" when ");
            sb.append(str);
            sb.append(" between '\uBE60' and '\uC0AB' then ");
            sb.append(group_count++);
            sb.append(" when ");
            sb.append(str);
            sb.append(" = '\u3145' then ");
            sb.append(group_count++);
            sb.append(" when ");
            sb.append(str);
            sb.append(" between '\uC0AC' and '\uC2F7' then ");
            sb.append(group_count++);
            sb.append(" when ");
            sb.append(str);
            sb.append(" = '\u3146' then ");
            sb.append(group_count++);
            sb.append(" when ");
            sb.append(str);
            sb.append(" between '\uC2F8' and '\uC543' then ");
            sb.append(group_count++);
            sb.append(" when ");
            sb.append(str);
            sb.append(" = '\u3147' then ");
            sb.append(group_count++);
            sb.append(" when ");
            sb.append(str);
            sb.append(" between '\uC544' and '\uC78F' then ");
            sb.append(group_count++);
            sb.append(" when ");
            sb.append(str);
            sb.append(" = '\u3148' then ");
            sb.append(group_count++);
            sb.append(" when ");
            sb.append(str);
            sb.append(" between '\uC790' and '\uC9DB' then ");
            sb.append(group_count++);
            sb.append(" when ");
            sb.append(str);
            sb.append(" = '\u3149' then ");
            sb.append(group_count++);
            sb.append(" when ");
            sb.append(str);
            sb.append(" between '\uC9DC' and '\uCC27' then ");
            sb.append(group_count++);
            sb.append(" when ");
            sb.append(str);
            sb.append(" = '\u314A' then ");
            sb.append(group_count++);
            sb.append(" when ");
            sb.append(str);
            sb.append(" between '\uCC28' and '\uCE73' then ");
            sb.append(group_count++);
            sb.append(" when ");
            sb.append(str);
            sb.append(" = '\u314B' then ");
            sb.append(group_count++);
            sb.append(" when ");
            sb.append(str);
            sb.append(" between '\uCE74' and '\uD0BF' then ");
            sb.append(group_count++);
            sb.append(" when ");
            sb.append(str);
            sb.append(" = '\u314C' then ");
            sb.append(group_count++);
            sb.append(" when ");
            sb.append(str);
            sb.append(" between '\uD0C0' and '\uD30B' then ");
            sb.append(group_count++);
            sb.append(" when ");
            sb.append(str);
            sb.append(" = '\u314D' then ");
            sb.append(group_count++);
            sb.append(" when ");
            sb.append(str);
            sb.append(" between '\uD30C' and '\uD557' then ");
            sb.append(group_count++);
            sb.append(" when ");
            sb.append(str);
            sb.append(" = '\u314E' then ");
            sb.append(group_count++);
            sb.append(" when ");
            sb.append(str);
            sb.append(" between '\uD558' and '\uD7A3' then ");
            sb.append(group_count++);
            sb.append(" when ");
            // Only this branch lowercases before the Latin test, so 'A' through 'Z' also land in
            // group 39.
            sb.append("lower(" + str + ")");
            sb.append(" between 'a' and 'z' then ");
            sb.append(group_count++);
            sb.append(" else ");
            sb.append(group_count);
            sb.append(" end as group_index");
            return sb.toString();
        } else if (languageIndex == 20) {
            // Egypt: Arabic 0x0622..0x064A gets 1, a-z gets 2 and else gets 3. Unlike
            // getGroupIndexQuery, the lower bound is the single character 0x0622.
            sb.append("      when ");
            sb.append(str);
            sb.append(" between '");
            sb.append(ARABIC_CHARS_RANGE[0]);
            sb.append("' and '");
            sb.append(ARABIC_CHARS_RANGE[1]);
            sb.append("' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" between 'a' and 'z' then ");
            sb.append(group_count++);
            sb.append("      else ");
            sb.append(group_count);
            sb.append("      end as group_index");
            return sb.toString();
        } else if (languageIndex == 98) {
            // Iran uses the same ten ranges and letters as getGroupIndexQuery, numbered 1..10,
            // with a-z 11 and else 12, but its bounds carry no U+200E. It is reached only when the
            // default language is not 'fa'.
            sb.append("      when ");
            sb.append(str);
            sb.append(" between '");
            sb.append(Farsi_Chars_range[0]);
            sb.append("' and '");
            sb.append('\u0628');
            sb.append("' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '");
            sb.append('\u067E');
            sb.append("' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" between '");
            sb.append('\u0629');
            sb.append("' and '");
            sb.append('\u062C');
            sb.append("' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '");
            sb.append('\u0686');
            sb.append("' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" between '");
            sb.append('\u062D');
            sb.append("' and '");
            sb.append('\u0632');
            sb.append("' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '");
            sb.append('\u0698');
            sb.append("' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" between '");
            sb.append('\u0633');
            sb.append("' and '");
            sb.append('\u0642');
            sb.append("' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '");
            sb.append('\u06A9');
            sb.append("' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '");
            sb.append('\u06AF');
            sb.append("' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" between '");
            sb.append('\u0643');
            sb.append("' and '");
            sb.append(Farsi_Chars_range[1]);
            sb.append("' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" between 'a' and 'z' then ");
            sb.append(group_count++);
            sb.append("      else ");
            sb.append(group_count);
            sb.append("      end as group_index");
            return sb.toString();
        } else if (languageIndex == 30) {
            // str is logged at error level on each call for Greece.
            ELog.e("str == " + str);
            sb.append("      when ");
            sb.append(str);
            sb.append(" between '");
            sb.append(GreekCapitalcRange[0]);
            sb.append("' and '");
            sb.append(GreekCapitalcRange[1]);
            sb.append("' then ");
            // Written without increment, so capitals and small letters share group 2. The
            // small-range clause then advances to 3, giving a-z 3 and else 4.
            sb.append(group_count);
            sb.append("      when ");
            sb.append(str);
            sb.append(" between '");
            sb.append(GreekSmallLetterRange[0]);
            sb.append("' and '");
            sb.append(GreekSmallLetterRange[1]);
            sb.append("' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" between 'a' and 'z' then ");
            sb.append(group_count++);
            sb.append("      else ");
            sb.append(group_count);
            sb.append("      end as group_index");
            return sb.toString();
        } else if (languageIndex == 91) {
            // India: 0x0904..0x0941 gets 1, a-z gets 2 and else gets 3.
            ELog.e("str == " + str);
            sb.append("      when ");
            sb.append(str);
            sb.append(" between '");
            sb.append(HINDI_CHARS_RANGE[0]);
            sb.append("' and '");
            sb.append(HINDI_CHARS_RANGE[1]);
            sb.append("' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" between 'a' and 'z' then ");
            sb.append(group_count++);
            sb.append("      else ");
            sb.append(group_count);
            sb.append("      end as group_index");
            return sb.toString();
        } else if (languageIndex == 964) {
            // Iraq lists the same 36 single letters in the same order as getGroupIndexQuery,
            // numbered 1..36, with a-z 37 and else 38.
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0627' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0628' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u062C' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0686' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u062F' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u06D5' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u06CE' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0641' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u06AF' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0647' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u062D' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0639' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u06CC' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0698' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u06A9' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0644' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u06B5' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0645' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0646' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u06C6' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u067E' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0642' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0631' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0695' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0633' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0634' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u062A' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0648' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u06C7' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u06C8' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u06A4' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0648' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u062E' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u063A' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u06CC' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" = '\u0632' then ");
            sb.append(group_count++);
            sb.append("      when ");
            sb.append(str);
            sb.append(" between 'a' and 'z' then ");
            sb.append(group_count++);
            sb.append("      else ");
            sb.append(group_count);
            sb.append("      end as group_index");
            return sb.toString();
        } else {
            // Lowercase and uppercase Latin share a number, because the a-z clause appends
            // group_count unchanged and the A-Z clause advances it. From 1 this gives Latin 1, and
            // group_count becomes 2.
            sb.append("      when ");
            sb.append(str);
            sb.append(" between 'a' and 'z' then ");
            sb.append(group_count);
            sb.append("      when ");
            sb.append(str);
            sb.append(" between 'A' and 'Z' then ");
            sb.append(group_count++);
            if (languageIndex == 81 || MusicConfig.COUNTRY.equals("JP")) {
                // Japanese kana sort first; otherwise they follow the Latin group
                int kanaIndex;
                // Japan's group_count started at 2, so Latin is 2 and kana take the reserved 1,
                // leaving else at 3.
                if (languageIndex == 81) {
                    kanaIndex = 1;
                } else {
                    // For a JP configuration in another locale, kana take the next number after
                    // Latin, for example 2, and the else group moves to 3.
                    kanaIndex = group_count++;
                }
                sb.append("      when ");
                sb.append(str);
                sb.append(" between '");
                sb.append(HiraganaRange[0]);
                sb.append("' and '");
                sb.append(HiraganaRange[1]);
                sb.append("' then ");
                sb.append(kanaIndex);
                sb.append("      when ");
                sb.append(str);
                sb.append(" between '");
                sb.append(KatakanaRange[0]);
                sb.append("' and '");
                sb.append(KatakanaRange[1]);
                sb.append("' then ");
                sb.append(kanaIndex);
            }
            // group_count is the first unused number here, so it becomes the catch-all group.
            sb.append("      else ");
            sb.append(group_count);
            sb.append("      end as group_index");
            return sb.toString();
        }
    }

    /**
     * Maps a VIEW_ id to a contiguous type number: 0, 1 and 2 keep their values, and 4, 5 and 6
     * become 3, 4 and 5. Both callers accept only results from 0 to 6.
     */
    private int pinchViewCheckViewId(int checkViewId) {

        switch (checkViewId) {
        case 0:
            checkViewId = 0;
            break;
        case 1:
            checkViewId = 1;
            break;
        case 2:
            checkViewId = 2;
            break;
        case 4:
            checkViewId = 3;
            break;
        case 5:
            checkViewId = 4;
            break;
        case 6:
            checkViewId = 5;
            break;
        default:
            // Any other id, including 3 and VIEW_MAX 7, becomes 7. Callers treat 7 as a rejection.
            checkViewId = 7;
            break;
        }

        return checkViewId;
    }
}
