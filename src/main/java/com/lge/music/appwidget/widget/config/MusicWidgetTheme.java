/*
 * Finds the launcher's current theme and, when it is one of the three supported theme packages,
 * loads that package's resources for the widget. The current theme name is read from the
 * launcher's shared preferences through a context created for the launcher package.
 * getThemePackage then filters the name down to a known package, and getResourcesForApp resolves
 * that package's Resources. Each step returns null on failure, and a null anywhere gives a null
 * result.
 */
package com.lge.music.appwidget.widget.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.lge.music.util.ELog;

public class MusicWidgetTheme {

    public static final String OPTIMUS_THEME = "com.lge.launcher2.theme.optimus";
    public static final String KDDI_BLUE_THEME = "com.lge.launcher2.theme.tahitiblue";
    public static final String KDDI_WHITE_THEME = "com.lge.launcher2.theme.tahitiwhite";
    public static final String KDDI_MAGENTA_THEME = "com.lge.launcher2.theme.tahitipink";

    /**
     * Created lazily on the first getInstance call and never replaced, so it keeps the Context
     * from that first call and later contexts are ignored; the check is not synchronized.
     */
    private static MusicWidgetTheme sMUSICWIDGET_THEME;
    private Context context;

    private PackageManager mPm;

    private MusicWidgetTheme(Context con) {
        context = con;
    }

    public static MusicWidgetTheme getInstance(Context con) {
        if (sMUSICWIDGET_THEME == null) {
            sMUSICWIDGET_THEME = new MusicWidgetTheme(con);
        }
        return sMUSICWIDGET_THEME;
    }

    /**
     * Returns null when there is no current theme, when the theme is not one of the three mapped
     * packages, or when the package lookup or resource load throws. mPm is fetched again on every
     * call.
     */
    public Resources getResourcesForApp() {
        mPm = context.getPackageManager();
        String packageName = getThemePackage(getCurrentTheme());
        if (packageName != null) {
            try {
                ApplicationInfo info = mPm
                        .getApplicationInfo(packageName,
                                PackageManager.GET_UNINSTALLED_PACKAGES);
                return mPm.getResourcesForApplication(info);
            } catch (Exception e) {
                ELog.w("getResourcesForApp : " + e.toString());
            }
        }
        return null;
    }

    // Maps the current launcher theme to a theme package usable by the widget
    public String getThemePackage(String theme) {
        // Only the three named theme packages pass through unchanged; any other name, including
        // OPTIMUS_THEME or null, maps to null, so getResourcesForApp returns null for it.
        if (KDDI_BLUE_THEME.equals(theme)) {
            return KDDI_BLUE_THEME;
        } else if (KDDI_WHITE_THEME.equals(theme)) {
            return KDDI_WHITE_THEME;
        } else if (KDDI_MAGENTA_THEME.equals(theme)) {
            return KDDI_MAGENTA_THEME;
        } else {
            return null;
        }
    }

    public String getCurrentTheme() {
        String packageName = LGThemeConfig.LGHOME2_PACKAGE_NAME;
        SharedPreferences pref;
        // The empty default survives only if pref is null. Otherwise the result is the stored
        // theme name, or null when the key is absent.
        String returnString = "";
        try {
            Context thatContext = context.createPackageContext(packageName, 0);
            pref = thatContext.getSharedPreferences(
                    LGThemeConfig.SHAREDPREF_NAME,
                    Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE
                            | Context.MODE_WORLD_READABLE);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing launcher package, or any other failure while opening its preferences,
            // returns null rather than throwing.
            return null;
        } catch (Exception e) {
            ELog.w(e.toString());
            return null;
        }

        if (pref != null)
            returnString = pref.getString(
                    LGThemeConfig.SHAREDPREF_CURRENT_THEME_KEY, null);
        ELog.i("getCurrentTheme : " + returnString);
        return returnString;
    }
}
