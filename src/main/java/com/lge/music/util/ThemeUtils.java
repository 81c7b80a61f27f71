/*
 * Reads colors, sizes and a flag from the current theme and resources so views can match it. Most
 * getters resolve one attribute through obtainStyledAttributes, read index 0 with 0 as the
 * fallback when the attribute is absent, and recycle the TypedArray before returning.
 * getMenuIconColor adds a fallback chain: the action bar's themed context first, then the
 * activity, and an app color resource if either throws.
 */
package com.lge.music.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;

import com.lge.music.R;

public class ThemeUtils {

    // Resource ids from the platform framework package
    public static final int RES_ID_CONTENT_FOREGROUND = 33686228;
    public static final int RES_ID_LIST_ITEM_FOREGROUND = 33687110;
    public static final int RES_ID_LIST_ITEM_FOREGROUND_BOTTOM = 33687111;
    public static final int RES_ID_LIST_ITEM_FOREGROUND_MIDDLE = 33687112;
    public static final int RES_ID_LIST_ITEM_FOREGROUND_TOP = 33687113;
    public static final int RES_ID_PREFERENCE_ITEM_FOREGROUND_BOTTOM = 33751159;
    public static final int RES_ID_PREFERENCE_ITEM_FOREGROUND_MIDDLE = 33751187;
    public static final int RES_ID_PREFERENCE_ITEM_FOREGROUND_SINGLE = 33751183;
    public static final int RES_ID_PREFERENCE_ITEM_FOREGROUND_TOP = 33751184;

    /**
     * Reads the boolean from the application context's resources, so the answer does not depend on
     * the theme of the context passed in; an unknown id throws Resources.NotFoundException to the
     * caller.
     */
    public static boolean getIsAdditionalTheme(Context context) {
        final int res = 33947667;
        Boolean bool = context.getApplicationContext().getResources().getBoolean(res);
        ELog.d("applied_additional_theme = " + bool);
        return bool;
    }

    public static int getColorAccentFromTheme(Context context) {
        final TypedArray a = context.getTheme().obtainStyledAttributes(
                new int[] {
                    android.R.attr.colorAccent
                });
        // The array holds one entry, so index 0 is the requested attribute; when the theme does
        // not define it, 0 (fully transparent black) is returned.
        int color = a.getColor(0, 0);
        // The array goes back to a shared pool on recycle, so the color is read into a local first
        // and the array is not touched afterwards.
        a.recycle();
        return color;
    }

    public static int getColorTextColorPrimaryFromTheme(Context context) {
        final TypedArray a = context.getTheme().obtainStyledAttributes(
                new int[] {
                    android.R.attr.textColorPrimary
                });
        int color = a.getColor(0, 0);
        a.recycle();
        return color;
    }

    public static int getColorTextColorSecondaryFromTheme(Context context) {
        final TypedArray a = context.getTheme().obtainStyledAttributes(
                new int[] {
                    android.R.attr.textColorSecondary
                });
        int color = a.getColor(0, 0);
        a.recycle();
        return color;
    }

    public static int getColorTextColorPrimaryInverseFromTheme(Context context) {
        final TypedArray a = context.getTheme().obtainStyledAttributes(
                new int[] {
                    android.R.attr.textColorPrimaryInverse
                });
        int color = a.getColor(0, 0);
        a.recycle();
        return color;
    }

    public static int getColorActionBarIconFromTheme(Context context) {
        final TypedArray a = context.getTheme().obtainStyledAttributes(
                new int[] {
                    33620005
                });
        // Same pattern as the other color getters, with a raw attribute id in place of an
        // android.R.attr constant.
        int color = a.getColor(0, 0);
        a.recycle();
        return color;
    }

    public static int getActionBarHeight(Context context) {
        TypedValue typedValue = new TypedValue();
        // With resolveRefs true, references are followed so typedValue.data holds the packed
        // dimension; complexToDimensionPixelSize then converts it to whole pixels for this
        // display, for example 56dp at density 3.0 gives 168.
        context.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true);
        return TypedValue.complexToDimensionPixelSize(typedValue.data,
                context.getResources().getDisplayMetrics());
    }

    public static int getMenuIconColor(Activity activity) {

        int menuIconColor;
        try {
            // The action bar's themed context can carry a different theme than the activity, so
            // its icon color is preferred when an action bar exists.
            if (activity.getActionBar() != null) {
                menuIconColor = ThemeUtils.getColorActionBarIconFromTheme(activity.getActionBar()
                        .getThemedContext());
            } else {
                menuIconColor = ThemeUtils
                        .getColorActionBarIconFromTheme(activity);
            }
        } catch (Exception e) {
            ELog.e(e.toString());
            menuIconColor = activity.getApplicationContext().getColor(
                    R.color.app_action_bar_icon_color);
        }

        return menuIconColor;
    }

    public static int getAttributeColor(Context context, int attrId) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(attrId, typedValue, true);
        // Only the resource id is used, so an attribute holding a literal color rather than a
        // color reference leaves resourceId at 0, the lookup throws, and the catch below handles
        // it.
        int colorRes = typedValue.resourceId;
        // Returned when the lookup fails; as an ARGB int, -1 is 0xFFFFFFFF, opaque white.
        int color = -1;
        try {
            color = context.getResources().getColor(colorRes);
        } catch (Exception e) {
            ELog.e(e.toString());
        }
        return color;
    }
}
