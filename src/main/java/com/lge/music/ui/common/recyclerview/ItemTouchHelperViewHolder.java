package com.lge.music.ui.common.recyclerview;

/**
 * Interface for ViewHolders, to be notified of selection state changes.
 */
public interface ItemTouchHelperViewHolder {

    /**
     * This method is notified when a view holder is selected.
     */
    void onItemSelected();

    /**
     * This method is notified when a view is cleared from selection back to idle.
     */
    void onItemClear();
}
