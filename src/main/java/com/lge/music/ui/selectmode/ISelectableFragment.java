/*
 * Declares what a fragment in multi-select provides: its selectable activity and adapter,
 * single-item deletion, and arguments for the delete popup.
 */
package com.lge.music.ui.selectmode;

import android.os.Bundle;

public interface ISelectableFragment extends ISelectMode {
    //for selectMode
    ISelectableActivity getSelectableActivity();
    ISelectableAdapter getSelectableAdapter();
    void deleteItem(int position);
    Bundle getBundleForDeletePopup(int listStartPos);
    //for animation
    void setAnimateMove(boolean animateMove);
}
