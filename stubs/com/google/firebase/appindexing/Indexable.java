// Stand-in for the Firebase App Indexing class com.google.firebase.appindexing.Indexable; only the
// members the app calls, plus get() so what was indexed can be checked.
package com.google.firebase.appindexing;

import java.util.HashMap;
import java.util.Map;

/** One index entry: a schema.org type (e.g. "MusicAlbum") and its properties ("url", "name"...). */
public class Indexable {

    private final String mType;
    private final Map<String, Object> mProperties;

    public Indexable(String type, Map<String, Object> properties) {
        mType = type;
        mProperties = new HashMap<>(properties);
    }

    public String getType() {
        return mType;
    }

    public Object get(String key) {
        return mProperties.get(key);
    }

    public static class Metadata {

        public static class Builder {
            private boolean mWorksOffline;

            public Builder setWorksOffline(boolean worksOffline) {
                mWorksOffline = worksOffline;
                return this;
            }

            public boolean worksOffline() {
                return mWorksOffline;
            }
        }
    }
}
