/*
 * Works out whether widget text should be drawn in white or black from a text color that the
 * launcher publishes, and keeps the result in static fields. The color comes from one of two
 * places: a row of the launcher's shared contents table, or a provider method call on the cover
 * launcher. Each color is turned into hex text and compared with white. The result is stored
 * whether or not a system additional theme is applied. Each update method returns true only when a
 * color was read and no additional theme is active.
 */
package com.lge.music.appwidget.widget.config;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.lge.music.R;
import com.lge.music.util.ELog;

public class AdaptiveTheme {
    public static final String AUTHORITY = "com.lge.launcher3.settings".intern();
    public static final String TABLE_NAME = "sharingContents";
    public static final String _ID = "_id";
    public static final String TEXT_COMMON_COLOR = "adaptiveTextColor";
    /**
     * Combines the authority and the table name into the address of the launcher's shared contents
     * table.
     */
    public static final Uri CONTENT_URI = Uri
            .parse("content://" + AUTHORITY + "/" + TABLE_NAME);
    private static final String METHOD_GET_ADAPTIVETEXT_COLOR = "getAdaptiveTextColor";
    /**
     * Read through ContentResolver.call rather than a query; see updateAdaptiveThemeForCoverHome.
     */
    private static final String URI_COVER_WALL_PAPER =  "content://com.lge.secondlauncher.coverwallpaper";
    /**
     * SmartBulletin & CoverDisplay Adaptive Theme Value.
     */
    public static final int ADAPTIVETHEME_WHITE = 0;
    public static final int ADAPTIVETHEME_BLACK = 1;

    /**
     * SmartBulletin & CoverDisplay Adaptive Theme Style.
     */
    public static int sAdaptiveTheme = ADAPTIVETHEME_WHITE;
    /**
     * These static fields are shared by all callers and change only in the two update methods; if
     * a read fails they keep their last value, which is white until a read succeeds.
     */
    public static int sAdaptiveThemeForCoverHome = ADAPTIVETHEME_WHITE;

    /**
     * Gets the value at sharing contents table in database.
     * @return String : a column value at sharing content table
     */
    private static String getValueAtSharingContentTableInDatabase(Context context, String columnType) {
        // Returns null when the query throws, returns no cursor, or finds no row. The selection
        // limits the read to the row with _id 0, and if several rows come back the loop keeps the
        // value from the last one.
        String columnTypeValue = null;
        Cursor cursor = null;
        try {
            final ContentResolver resolver = context.getContentResolver();
            final String[] columns = new String[] { _ID, columnType };
            final String selection = "_id = 0";
            cursor = resolver.query(AdaptiveTheme.CONTENT_URI, columns, selection, null,
                    null);
            if (cursor != null) {
                final int columnIndex = cursor.getColumnIndex(columnType);
                while (cursor.moveToNext()) {
                    columnTypeValue = cursor.getString(columnIndex);
                }
            }
        } catch (Exception e) {
            // Exceptions, such as a missing provider, are logged rather than thrown, so callers
            // see only the null result; the finally block still closes the cursor.
            ELog.w(e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return columnTypeValue;
    }

    /**
     * Updates the adaptive theme from the launcher's shared text color.
     * @return false if no color value is available or an additional theme is applied
     */

    public static boolean updateAdaptiveTheme(Context context) {
        final String colorValue = AdaptiveTheme.getValueAtSharingContentTableInDatabase(context, AdaptiveTheme.TEXT_COMMON_COLOR);
        // With no color there is nothing to classify, so sAdaptiveTheme keeps its previous value
        // and the caller is told to skip the adaptive theme.
        if (colorValue == null) {
            return false;
        }
        ELog.i("AdaptiveTheme - Color value = " + colorValue);
        final int musicWhiteColorValue = context.getColor(R.color.white);
        ELog.i("AdaptiveTheme - Music white Color = "
                + Integer.toHexString(musicWhiteColorValue));

        // This is a case-sensitive text match against the lower-case hex from Integer.toHexString.
        // For example "ffffffff" (opaque white) selects white, while "FFFFFFFF" or "ff000000"
        // selects black.
        if (colorValue.compareTo("ffffffff") == 0
                || colorValue.compareTo(Integer.toHexString(musicWhiteColorValue)) == 0) {
            sAdaptiveTheme = ADAPTIVETHEME_WHITE;
            ELog.i("AdaptiveTheme - ADAPTIVETHEME_WHITE");
        } else {
            sAdaptiveTheme = ADAPTIVETHEME_BLACK;
            ELog.i("AdaptiveTheme - ADAPTIVETHEME_BLACK");
        }

        // The theme field is already updated at this point, so a false return caused by an
        // additional theme still leaves the new white or black value in place.
        boolean appliedAdditionalTheme = isAdditionalTheme(context);
        return !appliedAdditionalTheme;
    }

    /**
     * Checks whether an additional system theme is applied.
     * @return the "config_theme_is_additional" flag, or false if it is not found
     */

    public static boolean isAdditionalTheme(Context context) {
        boolean appliedAdditionalTheme = false;
        // getIdentifier returns 0 when the resource does not exist, and getBoolean(0) then throws
        // NotFoundException, which is caught so the result stays false.
        int identifier = context.getResources().getIdentifier(
                "config_theme_is_additional", "bool", "com.lge");
        try {
            appliedAdditionalTheme = context.getResources().getBoolean(
                    identifier);
            ELog.d("applied_additional_theme : " + appliedAdditionalTheme);
        } catch (Resources.NotFoundException e) {
            ELog.w("Resources.NotFoundException config_theme_is_additional");
        }
        return appliedAdditionalTheme;

    }

    /**
     * Does the same white or black classification for the cover display, using the color returned
     * by the cover launcher's provider method. It returns false, with sAdaptiveThemeForCoverHome
     * unchanged, if the call throws or returns no Bundle (the null Bundle raises a
     * NullPointerException that is caught). A Bundle without the key yields 0, which becomes "0"
     * and so selects black.
     */
    public static boolean updateAdaptiveThemeForCoverHome(Context context) {
        int color = 0;
        try {
            Uri Url = Uri.parse(URI_COVER_WALL_PAPER);
            Bundle b = context.getContentResolver().call(Url, METHOD_GET_ADAPTIVETEXT_COLOR, null, null);
            color = b.getInt(METHOD_GET_ADAPTIVETEXT_COLOR);
        } catch (Exception e) {
            ELog.d("getAdaptiveColor Exception" + e.toString());
            return false;
        }

        // The int is converted to unsigned hex text, for example -1 (0xFFFFFFFF) becomes
        // "ffffffff" and 0xFF000000 becomes "ff000000", so the text comparison below works the
        // same way as in updateAdaptiveTheme.
        String adaptiveColorValue = Integer.toHexString(color);
        ELog.d("CoverDisplay adaptiveColorValue = "
                + adaptiveColorValue);

        final int musicWhiteColorValue = context.getColor(R.color.white);
        ELog.i("AdaptiveThemeForCoverHome - Music white Color = "
                + Integer.toHexString(musicWhiteColorValue));

        if (adaptiveColorValue.compareTo("ffffffff") == 0
                || adaptiveColorValue.compareTo(Integer
                        .toHexString(musicWhiteColorValue)) == 0) {
            ELog.i("AdaptiveThemeForCoverHome - ADAPTIVETHEME_WHITE");
            sAdaptiveThemeForCoverHome = ADAPTIVETHEME_WHITE;
        } else {
            ELog.i("AdaptiveThemeForCoverHome - ADAPTIVETHEME_BLACK");
            sAdaptiveThemeForCoverHome = ADAPTIVETHEME_BLACK;
        }

        boolean appliedAdditionalTheme = isAdditionalTheme(context);
        return !appliedAdditionalTheme;
    }
}
