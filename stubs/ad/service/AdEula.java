// Stand-in for the device's consent app com.lge.adeula, which keeps the device-wide ("global")
// agreements to the customized content service (subject 1) and to analytics (subject 2), with
// their dates, and the user's age confirmation. It keeps them in its own preferences file; apps
// report their users' choices through onConsentChanged.
package ad.service;

import android.content.Context;
import android.content.SharedPreferences;

public final class AdEula {

    public static final String PREF_NAME = "adeula";
    public static final String KEY_AGREED = "agreed_";
    public static final String KEY_AGREED_DATE = "agreed_date_";
    /** Written by the consent app's own age screen, which is not rebuilt. */
    public static final String KEY_OVER_AGE = "over_age";

    private AdEula() {
    }

    public static boolean isAgreed(Context context, int subject) {
        return prefs(context).getBoolean(KEY_AGREED + subject, false);
    }

    public static long getAgreedDate(Context context, int subject) {
        return prefs(context).getLong(KEY_AGREED_DATE + subject, 0);
    }

    public static boolean isOverAge(Context context) {
        return prefs(context).getBoolean(KEY_OVER_AGE, false);
    }

    public static void onConsentChanged(Context context, int subject, boolean agreed, long date) {
        prefs(context).edit()
                .putBoolean(KEY_AGREED + subject, agreed)
                .putLong(KEY_AGREED_DATE + subject, date)
                .apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
