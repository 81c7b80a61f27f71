package com.lge.music.ui.common.recyclerview;

/**
 * Lets callers turn move animations on or off on a list or grid item animator.
 */
public interface IMusicItemAnimator {
    /**
     * set for whether to animate items during the move phase
     * @param value whether to animate items during the move phase
     */
    void setAnimateMove(boolean value);
}
