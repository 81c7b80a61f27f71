package com.lge.music.playback.player;

import android.os.HandlerThread;

/**
 * Looper thread of the playback service: data sources are set and player callbacks are handled
 * on it, off the main thread. The thread starts with the object, so getLooper() can be called
 * right away (it waits until the looper exists).
 */
public class PlayerAsyncWorker extends HandlerThread {

    public PlayerAsyncWorker(String name) {
        super(name);
        start();
    }
}
