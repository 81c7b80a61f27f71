package com.lge.music.playback.player;

import android.content.Context;

import com.lge.lgdrm.DrmContentSession;
import com.lge.lgdrm.DrmException;
import com.lge.lgdrm.DrmManager;
import com.lge.music.util.ELog;

/**
 * Holds the DRM session of the track being played and consumes its play right. Without a DRM
 * engine no session can be opened, so none of these calls changes anything.
 */
public class MusicDrmManager {
    // DRM action "play", as DrmUtils judges it
    private static final int DRM_ACTION_PLAY = 1;

    private DrmContentSession mContentSession;

    public void createDecryptionInfo(String audioPath, Context context) {
        ELog.d("audioPath = " + audioPath);
        try {
            mContentSession = DrmManager.createContentSession(audioPath, context);
        } catch (DrmException e) {
            ELog.w(e.toString());
            mContentSession = null;
        }
    }

    public void createConsumeInfo() {
        if (mContentSession == null) {
            ELog.d("mContentSession is null.");
            return;
        }
        try {
            int status = mContentSession.judgeRight(DRM_ACTION_PLAY, true);
            ELog.d("status = " + status);
        } catch (DrmException e) {
            ELog.w(e.toString());
        }
    }

    public void deleteConsumeInfo() {
        mContentSession = null;
    }
}
