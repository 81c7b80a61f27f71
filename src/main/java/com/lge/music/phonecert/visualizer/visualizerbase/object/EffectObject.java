/*
 * Abstract base for effects that keep an Android Context, follow the ILifeCycleManager lifecycle
 * and each return the IDataProcessor they use.
 */
package com.lge.music.phonecert.visualizer.visualizerbase.object;

import android.content.Context;

import com.lge.music.phonecert.visualizer.visualizerbase.IDataProcessor;
import com.lge.music.phonecert.visualizer.visualizerbase.ILifeCycleManager;

public abstract class EffectObject implements ILifeCycleManager {
    protected Context mCtx;

    public EffectObject(Context ctx) {
        this.mCtx = ctx;
    }

    public abstract IDataProcessor getDataProcessor();
}
