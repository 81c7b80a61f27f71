// Stand-in for the device maker's framework class com.lge.systemservice.core.LeccpInfo (the data
// of the LECCP remote-renderer service); only the members the app calls.
package com.lge.systemservice.core;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class LeccpInfo {

    /** A remote device found by discovery. */
    public static class Card {
        public String id;
        public String name;
        public int serviceType;
        public List<Action> actions = new ArrayList<>();
    }

    /** One capability of a card; type 0 is play. */
    public static class Action {
        public int type;
        public PlayAction playAction;
    }

    public static class PlayAction {
        public MediaInfo mediaInfo;
        public int state;
        public int stopReason;
        public int maxPosition;
        public int currentPosition;
        public int currentVolume;
        public boolean isMute;
    }

    public static class MediaInfo {
        private final String mId;

        MediaInfo(String id) {
            mId = id;
        }

        public String getId() {
            return mId;
        }
    }

    public static class Status {
        public boolean isDiscovering;
    }

    /** What requestAction sends to a card. */
    public static class ActionRequest {
        private final int mType;
        private final int mPlayActionType;
        private final List<MediaInfo> mMediaInfos;
        private final int mPosition;
        private final int mVolume;

        ActionRequest(int type, int playActionType, List<MediaInfo> mediaInfos, int position,
                int volume) {
            mType = type;
            mPlayActionType = playActionType;
            mMediaInfos = mediaInfos;
            mPosition = position;
            mVolume = volume;
        }

        public int getPlayActionType() {
            return mPlayActionType;
        }

        public List<MediaInfo> getMediaInfos() {
            return mMediaInfos;
        }

        public int getPosition() {
            return mPosition;
        }

        public int getVolume() {
            return mVolume;
        }

        /**
         * Builds a play request: action type 0 play, 1 stop, 2 pause, 3 resume, 4 seek, 5/6 volume
         * up/down, 7/8 mute on/off, 9 get mute, 10 set volume. Each content URI becomes one media
         * item whose id is the URI.
         */
        public static class PlayRequest {
            private int mPlayActionType;
            private final List<MediaInfo> mMediaInfos = new ArrayList<>();
            private int mPosition;
            private int mVolume;

            public PlayRequest() {
            }

            public void setPlayActionType(int type) {
                mPlayActionType = type;
            }

            public void addContentUri(Uri uri) {
                mMediaInfos.add(new MediaInfo(uri.toString()));
            }

            /** Position in seconds. */
            public void setPosition(int position) {
                mPosition = position;
            }

            public void setVolume(int volume) {
                mVolume = volume;
            }

            public List<MediaInfo> getMediaInfos() {
                return new ArrayList<>(mMediaInfos);
            }

            public ActionRequest getActionRequest() {
                return new ActionRequest(0, mPlayActionType, getMediaInfos(), mPosition, mVolume);
            }
        }
    }
}
