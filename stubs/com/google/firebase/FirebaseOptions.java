// Stand-in for the Firebase SDK class com.google.firebase.FirebaseOptions; only the members the app
// calls.
package com.google.firebase;

import android.content.Context;
import android.content.res.Resources;

public class FirebaseOptions {

    private final String mApplicationId;
    private final String mApiKey;

    private FirebaseOptions(String applicationId, String apiKey) {
        mApplicationId = applicationId;
        mApiKey = apiKey;
    }

    /**
     * Reads the app's string resources google_app_id and google_api_key; null when the app has no
     * google_app_id.
     */
    public static FirebaseOptions fromResource(Context context) {
        String applicationId = readString(context, "google_app_id");
        if (applicationId == null) {
            return null;
        }
        return new FirebaseOptions(applicationId, readString(context, "google_api_key"));
    }

    private static String readString(Context context, String name) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? null : resources.getString(id);
    }
}
