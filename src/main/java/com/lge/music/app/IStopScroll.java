/*
 * Lets a caller stop a view's scrolling through one method.
 */
package com.lge.music.app;

public interface IStopScroll {
    public void stopScroll();
}
