package com.lge.music.phonecert.visualizer.visualizerbase;

/**
 * Marks what feeds an effect object its data; EffectObject hands one out.
 */
public interface IDataProcessor {
}
