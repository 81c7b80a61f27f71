/*
 * Declares a contract for animating item deletion, with an int state recording whether an
 * animation is running.
 */
package com.lge.music.ui.selectmode;

public interface IDeleteAnimation {
    //for animation
    int DELETE_ANIMATION_NOT_RUNNING = 0;
    /**
     * The nonzero states also record whether selection mode or a context menu started the
     * deletion.
     */
    int DELETE_ANIMATION_RUNNING_BY_SELECTION_MODE = 1;
    int DELETE_ANIMATION_RUNNING_BY_CONTEXT_MENU = 2;

    void startDeleteAnimation(int[] positionList);
    boolean isDeleteAnimationRunning();
    void setDeleteAnimationState(int state);
    int getDeleteAnimationState();
    void startUpdateForAnimation();
    void stopUpdateForAnimation();
}
