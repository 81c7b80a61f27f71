/*
 * Fragment info for grids: width, column count and display height.
 */
package com.lge.music.ui.adapter.entryscreen;

public interface IGridViewInfo extends IFragmentInfo {
    int getGridViewWidth();

    void setColumnCount(int count);

    int getGridNumColumns();

    int getDisplayHeight();
}
