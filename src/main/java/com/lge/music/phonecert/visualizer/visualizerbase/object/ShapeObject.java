/*
 * Abstract drawable with per-frame process, a draw that takes two matrices, and destroy;
 * subclasses assign mCtx themselves.
 */
package com.lge.music.phonecert.visualizer.visualizerbase.object;

import android.content.Context;

public abstract class ShapeObject {
    protected Context mCtx;

    public abstract void process();
    public abstract void draw(float[] mv, float[] mp);
    public abstract void destroy();
}
