/*
 * Enables or shows a scroll-to-top button and jumps to the top.
 */
package com.lge.music.app;

public interface ITopButton {
    public void updateTopButton(boolean enabled);
    public void showTopButton(int visibilityState, int topButtonScrollOffset);
    public void gotoTop();
}
