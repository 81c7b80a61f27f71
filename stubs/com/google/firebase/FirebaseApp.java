// Stand-in for the Firebase SDK class com.google.firebase.FirebaseApp; only the members the app
// calls. Plain: it keeps the apps initialized in this process and talks to no server.
package com.google.firebase;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class FirebaseApp {

    private static final List<FirebaseApp> sApps = new ArrayList<>();

    private final Context mContext;
    private final FirebaseOptions mOptions;

    private FirebaseApp(Context context, FirebaseOptions options) {
        mContext = context;
        mOptions = options;
    }

    public static List<FirebaseApp> getApps(Context context) {
        synchronized (sApps) {
            return new ArrayList<>(sApps);
        }
    }

    public static FirebaseApp initializeApp(Context context, FirebaseOptions options) {
        FirebaseApp app = new FirebaseApp(context.getApplicationContext(), options);
        synchronized (sApps) {
            sApps.add(app);
        }
        return app;
    }
}
