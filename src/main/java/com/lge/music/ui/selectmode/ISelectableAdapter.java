/*
 * Declares what a list adapter exposes during multi-select: checked entries as id or index arrays,
 * per-item CheckListInfo entries in a LongSparseArray, checking every item at once, and counts of
 * all, checked, checked-audio and unshareable items.
 */
package com.lge.music.ui.selectmode;

import android.util.LongSparseArray;

import com.lge.music.ui.common.recyclerview.CheckListInfo;

public interface ISelectableAdapter extends ISelectMode {
    //for select mode
    long[] getCheckedList();
    long[] getCheckedAudioIdList();
    int[] getCheckedIndexList();
    void setSelectModeOn(ISelectableActivity parent);
    void setSelectModeOff();
    LongSparseArray<CheckListInfo> getCheckListInfos();
    void initCheckListInfos();
    void setForceToInitCheckListInfos(boolean forceToInitCheckListInfos);
    void setAllItemChecked(boolean checked);
    int getAllCount();
    int getCheckedCount();
    int getCheckedAudioCount();
    int getCanNotBeSharedFileCount();
    //for animation
    void setHeaderViewCount(int headerViewCount);
    int getHeaderViewCount();
}
