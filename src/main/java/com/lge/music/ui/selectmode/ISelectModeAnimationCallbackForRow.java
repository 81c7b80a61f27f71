/*
 * Declares per-row hooks for select-mode animation: sliding the row horizontally and reaching its
 * real and dummy checkboxes.
 */
package com.lge.music.ui.selectmode;

import android.view.View;
import android.widget.CheckBox;

public interface ISelectModeAnimationCallbackForRow {
    void setXFraction(float moveSize, boolean animate);
    View getView();
    CheckBox getCheckbox();
    CheckBox getDummyCheckbox();
    float getCheckboxLayoutSize();
}
