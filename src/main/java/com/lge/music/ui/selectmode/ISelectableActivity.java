/*
 * Declares what a host activity offers during multi-select: title and command bar updates, reading
 * and setting the current select mode, actions on the chosen items, and a progress dialog with its
 * handler. It inherits the mode codes from ISelectMode.
 */
package com.lge.music.ui.selectmode;

import android.app.ProgressDialog;
import android.os.Handler;

public interface ISelectableActivity extends ISelectMode {
    //for select mode
    boolean isCheckedAll();
    void setCheckedTitleBar(boolean checked);
    void updateTitleAndCommand(int selectMode);
    void updateTitleAndCommand();
    void setCommandBarVisibility(boolean visible, boolean animate);
    int getSelectMode();
    void setSelectMode(int mode);
    void onDelete();
    void onSelectPlay();
    void onAddToPlaylist();
    void onShare();
    boolean isSelectionMode();
    boolean isSelectModeAnimationRunning();
    /**
     * Takes one of the SELECT_MODE_ANIMATION constants declared below.
     */
    void setSelectModeAnimationState(int state);
    //for animation
    int SELECT_MODE_ANIMATION_NOT_RUNNING = 0;
    int SELECT_MODE_ANIMATION_RUNNING = 1;
    ProgressDialog getProgressDialog();
    Handler getProgressHandler();
    void refreshMusicActionBar();
}
