// Stand-in for the Firebase App Indexing class com.google.firebase.appindexing.FirebaseAppIndex;
// only the members the app calls. Plain: the index is kept in memory, by URL, and sent nowhere;
// get() lets it be checked.
package com.google.firebase.appindexing;

import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseAppIndex {

    private static FirebaseAppIndex sInstance;

    private final Map<String, Indexable> mIndex = new LinkedHashMap<>();

    private FirebaseAppIndex() {
    }

    public static synchronized FirebaseAppIndex getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseAppIndex();
        }
        return sInstance;
    }

    public synchronized void update(Indexable... indexables) {
        for (Indexable indexable : indexables) {
            mIndex.put((String) indexable.get("url"), indexable);
        }
    }

    public synchronized void remove(String... urls) {
        for (String url : urls) {
            mIndex.remove(url);
        }
    }

    public synchronized void removeAll() {
        mIndex.clear();
    }

    public synchronized Indexable get(String url) {
        return mIndex.get(url);
    }
}
