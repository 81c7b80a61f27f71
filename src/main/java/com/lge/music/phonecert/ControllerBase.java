package com.lge.music.phonecert;

import android.content.Context;

/**
 * A device part that phonecert mode drives (the flash light): set up once, started and stopped
 * with the music, then released.
 */
public abstract class ControllerBase {
    protected Context mContext;

    public ControllerBase(Context context) {
        mContext = context;
    }

    public abstract void init();

    public abstract void startListen();

    public abstract void stopListen();

    public abstract void release();
}
