/*
 * Declares list-level hooks for select-mode animation: checkbox layout size, enabling the list,
 * and looking up row views by position.
 */
package com.lge.music.ui.selectmode;

import android.view.View;

public interface ISelectModeAnimationCallback {
    int getActionbarCheckboxLayoutSize();
    void setListEnable(boolean enable);
    View findViewByPosition(int position);
    int getChildCount();
    View findViewByPositionFromCheckListInfos(int position);
}
