package com.lge.music.ui.common.recyclerview;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Interface to get drag start and drop callbacks
 */
public interface OnStartDragListener {
    /**
     * Called when a drag begins on the given holder.
     */
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
    /**
     * Called when the dragged item is dropped.
     */
    void onDrop();
}
