package com.lge.music.ui.common.recyclerview;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Interface to listen for a move or dismissal event from a {@link ItemTouchHelper.Callback}.
 *
 *
 * 1. onItemMove 을 통해 드래그 앤 드롭에 대한 로직을 구현할 수 있다.
 * 2. onItemDismiss 을 통해 아이템이 스와이프 후 뷰홀더가 사라지는 액션에 대한 핸들링을 할 수 있다.
 */
public interface ItemTouchHelperAdapter {

    /**
     * Called when an item has been dragged far enough to trigger a move. This is called every time
     * an item is shifted, and <strong>not</strong> at the end of a "drop" event.<br/>
     * <br/>
     * Implementations should call {@link RecyclerView.Adapter#notifyItemMoved(int, int)} after
     * adjusting the underlying data to reflect this move.
     *
     * @param fromPosition The start position of the moved item.
     * @param toPosition The resolved position of the moved item.
     * @param origHolder The view that is currently being dragged.
     * @param targetHolder The view over which the drag is taking place.
     *
     * @return True if the item was moved to the new adapter position.
     *
     * @see RecyclerView.ViewHolder#getAdapterPosition()
     */
    boolean onItemMove(int fromPosition, int toPosition, RecyclerView.ViewHolder origHolder, RecyclerView.ViewHolder targetHolder);

    /**
     * Called when an item has been dismissed by a swipe.<br/>
     * <br/>
     * Implementations should call
     * {@link RecyclerView.Adapter#notifyItemRemoved(int)} and have removed the underlying
     * data when this method executes.
     *
     * @param position The position of the item dismissed.
     *
     * @see RecyclerView.ViewHolder#getAdapterPosition()
     */
    void onItemDismiss(int position);
}
