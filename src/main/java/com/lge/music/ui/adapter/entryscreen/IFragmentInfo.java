/*
 * Lets an adapter query its hosting fragment's state and list view; GenresListAdapter checks
 * isCurrentFragment before showing checkboxes or dimming the header.
 */
package com.lge.music.ui.adapter.entryscreen;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public interface IFragmentInfo extends IListInfo {
    boolean isCurrentFragment();

    boolean isResumedFragment();

    void refreshList();

    boolean isRemovingFragment();

    RecyclerView getRecyclerView();

    void setContextMenuInfo(View view);

    void setListEnable(boolean enabled);

    View findViewByPosition(int position);

    int getChildCount();

    RecyclerView.ViewHolder getViewHolderAtPosition(int position);
}
