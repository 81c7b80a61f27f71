package com.lge.music.ui.pinchview;

import android.content.Context;

/**
 * Static lookup data for index grouping. Each script has a two-entry range {first, last} and, for
 * most scripts, a table with one entry per code point from first to last inclusive. The table
 * gives the group letter for that code point.
 */
public class GroupIndexApi {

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
	 * One more than the largest VIEW_ id (6). No VIEW_ constant uses 3, while the TYPE_ constants
	 * run 0 to 5 without a gap, so from folders on a view id is one above its type (VIEW_FOLDER 4
	 * against TYPE_FOLDERS 3).
	 */
	public static final int VIEW_MAX = 7;
	public static final int VIEW_SONGS = 0;
	public static final int VIEW_ABLUMS = 1;
	public static final int VIEW_ARTIST = 2;
	public static final int VIEW_FOLDER = 4;
	public static final int VIEW_GENRE = 5;
	public static final int VIEW_FAVORITE = 6;

	private static final int TYPE_SONGS = 0;
	private static final int TYPE_ALBUMS = 1;
	private static final int TYPE_ARTISTS = 2;
	private static final int TYPE_FOLDERS = 3;
	private static final int TYPE_GENRES = 4;
	private static final int TYPE_FAVORITE = 5;

	/**
	 * Delegates to GroupingIndexDataProvider; this class keeps no locale of its own.
	 */
	public static String getSavedLocale() {
		return GroupingIndexDataProvider.getSavedLocale();
	}

	private PinchView pinchViewCurr = null;
	private static Context con = null;
	private GroupingIndexDataProvider mGroupingIndexDataProvider = null;

	static final char HangulJamoRange[] = { '\u1100', '\u1112' };
	/**
	 * This range is 30 wide (0x314e - 0x3131 + 1), more than the 19 entries in ChoSung.
	 */
	static final char HangulCompatibilityJamoRange[] = { '\u3131', '\u314e' };
	/**
	 * 19 entries, one per code point of HangulJamoRange (0x1112 - 0x1100 + 1 = 19). Repeated
	 * letters send adjacent code points to the same group.
	 */
	static final char ChoSung[] = { '\u3131', '\u3131', '\u3134', '\u3137', '\u3137', '\u3139', '\u3141', '\u3142',
			'\u3142', '\u3145', '\u3145', '\u3147', '\u3148', '\u3148', '\u314a', '\u314b', '\u314c', '\u314d',
			'\u314e' };

	static final char KatakanaRange[] = { '\u30a1', '\u30f6' };
	static final char HiraganaRange[] = { '\u3041', '\u3096' };
	/**
	 * 86 entries. HiraganaRange (0x3096 - 0x3041 + 1) and KatakanaRange (0x30f6 - 0x30a1 + 1) are
	 * both 86 wide, so this one table has one entry per code point of either range. Runs of the
	 * same letter put neighbouring code points into one group.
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
	 * 171 entries, matching Farsi_Chars_range (0x06cc - 0x0622 + 1).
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
	 */
	static final char Farsi_Chars_range[] = { '\u0622', '\u06cc' };
	/**
	 * Capital and small Greek ranges are both 25 wide (0x03a9 - 0x0391 + 1), the length of
	 * GreekCapital.
	 */
	static final char GreekCapitalcRange[] = { '\u0391', '\u03a9' };
	static final char GreekSmallLetterRange[] = { '\u03b1', '\u03c9' };
	static final char GreekCapital[] = { '\u0391', '\u0392', '\u0393', '\u0394', '\u0395', '\u0396', '\u0397', '\u0398',
			'\u0399', '\u039a', '\u039b', '\u039c', '\u039d', '\u039e', '\u039f', '\u03a0', '\u03a1', '\u03a1',
			'\u03a3', '\u03a4', '\u03a5', '\u03a6', '\u03a7', '\u03a8', '\u03a9' };

	static final char BulgarianCapitalRange[] = { '\u0410', '\u042f' };
	static final char BulgarianSmallLetterRange[] = { '\u0430', '\u044f' };
	static final char BulgarianCapital[] = { '\u0410', '\u0411', '\u0412', '\u0413', '\u0414', '\u0415', '\u0416',
			'\u0417', '\u0418', '\u0419', '\u041a', '\u041b', '\u041c', '\u041d', '\u041e', '\u041f', '\u0420',
			'\u0421', '\u0422', '\u0423', '\u0424', '\u0425', '\u0426', '\u0427', '\u0428', '\u0429', '\u042a',
			'\u042a', '\u042c', '\u042c', '\u042e', '\u042f' };
	/**
	 * Holds the same capital letters as BulgarianCapital, so a small letter at the same offset in
	 * its range gets its capital's group.
	 */
	static final char BulgarianSmallLetter[] = { '\u0410', '\u0411', '\u0412', '\u0413', '\u0414', '\u0415', '\u0416',
			'\u0417', '\u0418', '\u0419', '\u041a', '\u041b', '\u041c', '\u041d', '\u041e', '\u041f', '\u0420',
			'\u0421', '\u0422', '\u0423', '\u0424', '\u0425', '\u0426', '\u0427', '\u0428', '\u0429', '\u042a',
			'\u042a', '\u042c', '\u042c', '\u042e', '\u042f' };

	static final char HebrewCapitalRange[] = { '\u05d0', '\u05ea' };
	/**
	 * 27 wide (0xfb4a - 0xfb30 + 1), the same width as HebrewCapitalRange, and HebrewSmallLetter
	 * has 27 entries.
	 */
	static final char HebrewSmallLetterRange[] = { '\ufb30', '\ufb4a' };
	static final char HebrewCapital[] = { '\u05d0', '\u05d1', '\u05d2', '\u05d3', '\u05d4', '\u05d5', '\u05d6', '\u05d7',
			'\u05d8', '\u05d9', '\u05d9', '\u05db', '\u05dc', '\u05dc', '\u05de', '\u05de', '\u05e0', '\u05e1',
			'\u05e2', '\u05e2', '\u05e4', '\u05e4', '\u05e6', '\u05e7', '\u05e8', '\u05e9', '\u05ea' };
	/**
	 * Entries are capital Hebrew letters, so both ranges share one set of group letters.
	 */
	static final char HebrewSmallLetter[] = { '\u05d0', '\u05d1', '\u05d2', '\u05d3', '\u05d4', '\u05d5', '\u05d6',
			'\u05d7', '\u05d8', '\u05d9', '\u05d9', '\u05db', '\u05dc', '\u05dc', '\u05de', '\u05de', '\u05e0',
			'\u05e1', '\u05e2', '\u05e2', '\u05e4', '\u05e4', '\u05e6', '\u05e7', '\u05e8', '\u05e9', '\u05ea' };

	static final char ThaiCapitalRange[] = { '\u0e01', '\u0e3a' };
	/**
	 * Same bounds as ThaiCapitalRange.
	 */
	static final char ThaiSmallLetterRange[] = { '\u0e01', '\u0e3a' };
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

	/**
	 * Same bounds as the Bulgarian and Ukrainian ranges.
	 */
	static final char RussianCapitalRange[] = { '\u0410', '\u042f' };
	static final char RussianSmallLetterRange[] = { '\u0430', '\u044f' };
	static final char RussianCapital[] = { '\u0410', '\u0411', '\u0412', '\u0413', '\u0414', '\u0415', '\u0416',
			'\u0417', '\u0418', '\u0419', '\u042a', '\u041b', '\u041c', '\u041d', '\u041e', '\u041f', '\u0420',
			'\u0421', '\u0422', '\u0423', '\u0424', '\u0425', '\u0426', '\u0427', '\u0428', '\u0429', '\u042a',
			'\u042b', '\u042c', '\u042d', '\u042e', '\u042f' };
	static final char RussianSmallLetter[] = { '\u0410', '\u0411', '\u0412', '\u0413', '\u0414', '\u0415', '\u0416',
			'\u0417', '\u0418', '\u0419', '\u042a', '\u041b', '\u041c', '\u041d', '\u041e', '\u041f', '\u0420',
			'\u0421', '\u0422', '\u0423', '\u0424', '\u0425', '\u0426', '\u0427', '\u0428', '\u0429', '\u042a',
			'\u042b', '\u042c', '\u042d', '\u042e', '\u042f' };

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
	 * 41 entries, matching ARABIC_CHARS_RANGE (0x064a - 0x0622 + 1).
	 */
	static final char ARABIC_CHARS[] = { '\u0623', '\u0623', '\u0623', '\u0623', '\u0623', '\u0623', '\u0628', '\u0628',
			'\u062a', '\u062b', '\u062c', '\u062d', '\u062e', '\u062f', '\u0630', '\u0631', '\u0632', '\u0633',
			'\u0634', '\u0635', '\u0636', '\u0637', '\u0638', '\u0639', '\u063a', '\u063a', '\u063a', '\u063a',
			'\u063a', '\u063a', '\u063a', '\u0641', '\u0642', '\u0643', '\u0644', '\u0645', '\u0646', '\u0647',
			'\u0648', '\u064a', '\u064a' };

	static final char ARABIC_CHARS_RANGE[] = { '\u0622', '\u064a' };

	static final char HINDI_CHARS[] = { '\u0905', '\u0905', '\u0905', '\u0909', '\u0909', '\u0909', '\u0909', '\u0909',
			'\u0909', '\u0909', '\u0909', '\u0909', '\u0909', '\u0909', '\u0913', '\u0913', '\u0913', '\u0913',
			'\u0915', '\u0915', '\u0915', '\u0915', '\u0915', '\u091a', '\u091a', '\u091a', '\u091a', '\u091a',
			'\u091f', '\u091f', '\u091f', '\u091f', '\u091f', '\u0924', '\u0924', '\u0924', '\u0924', '\u0928',
			'\u0928', '\u092a', '\u092a', '\u092a', '\u092a', '\u092e', '\u092f', '\u092f', '\u092f', '\u092f',
			'\u092f', '\u092f', '\u092f', '\u0936', '\u0936', '\u0938', '\u0938', '\u0938', '\u0938', '\u0938',
			'\u0938', '\u0938', '\u0938', '\u0938', '\u0938' };

	static final char HINDI_CHARS_RANGE[] = { '\u0904', '\u0941' };
}
