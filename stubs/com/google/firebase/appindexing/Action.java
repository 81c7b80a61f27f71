// Stand-in for the Firebase App Indexing class com.google.firebase.appindexing.Action; only the
// members the app calls.
package com.google.firebase.appindexing;

/** A user action (e.g. "ListenAction") on an object given by name and URL. */
public class Action {

    private final String mType;
    private final String mObjectName;
    private final String mObjectUrl;
    private final boolean mUpload;

    private Action(String type, String objectName, String objectUrl, boolean upload) {
        mType = type;
        mObjectName = objectName;
        mObjectUrl = objectUrl;
        mUpload = upload;
    }

    public static class Builder {
        private final String mType;
        private String mObjectName;
        private String mObjectUrl;
        private boolean mUpload = true;

        public Builder(String type) {
            mType = type;
        }

        public Builder setObject(String name, String url) {
            mObjectName = name;
            mObjectUrl = url;
            return this;
        }

        public Builder setMetadata(Metadata.Builder metadata) {
            mUpload = metadata.mUpload;
            return this;
        }

        /**
         * Builds even when setObject was never called, leaving name and URL null; the Firebase
         * SDK's build throws in that case.
         */
        public Action build() {
            return new Action(mType, mObjectName, mObjectUrl, mUpload);
        }
    }

    public static class Metadata {

        public static class Builder {
            private boolean mUpload = true;

            public Builder setUpload(boolean upload) {
                mUpload = upload;
                return this;
            }
        }
    }
}
