// Stand-in for the Firebase App Indexing class com.google.firebase.appindexing.FirebaseUserActions;
// only the members the app calls. Plain: user actions are sent nowhere.
package com.google.firebase.appindexing;

public class FirebaseUserActions {

    private static FirebaseUserActions sInstance;

    private FirebaseUserActions() {
    }

    public static synchronized FirebaseUserActions getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseUserActions();
        }
        return sInstance;
    }

    /** Marks the action as ended; with no server there is nothing to send. */
    public void end(Action action) {
    }
}
