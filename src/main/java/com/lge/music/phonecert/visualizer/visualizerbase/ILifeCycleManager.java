package com.lge.music.phonecert.visualizer.visualizerbase;

/**
 * Marks an object whose life follows the visualizer screen's; EffectObject is one.
 */
public interface ILifeCycleManager {
}
