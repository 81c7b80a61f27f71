package com.lge.music.playback;

import android.media.MediaMetadata;
import android.media.session.MediaSession;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaSession;

/**
 * Stands in for the system's media session service, which Robolectric lacks, where a session's metadata goes:
 * it keeps the last metadata that the session published. The rest of MediaSession runs as on a device.
 */
@Implements(MediaSession.class)
public class ShadowPublishedMediaSession extends ShadowMediaSession {

    MediaMetadata mMetadata;

    @Implementation
    protected void setMetadata(MediaMetadata metadata) {
        mMetadata = metadata;
    }
}
