/*
 * Defines the shared int codes for multi-select modes, which the selectable activity, adapter and
 * fragment contracts inherit.
 */
package com.lge.music.ui.selectmode;

public interface ISelectMode {
    //for select mode
    int MULTI_SELECT_MODE_NONE = 0;
    int MULTI_SELECT_MODE_DELETE = 1;
    int MULTI_SELECT_MODE_SELECT_PLAY = 2;
    int MULTI_SELECT_MODE_ADD_TO_PLAYLIST = 3;
    int MULTI_SELECT_MODE_SHARE = 4;
    int MULTI_SELECT_MODE_DOWNLOAD = 5;
    int MULTI_SELECT_MODE_SELECT = 6;
}
