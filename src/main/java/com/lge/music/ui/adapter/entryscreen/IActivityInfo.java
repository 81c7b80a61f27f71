/*
 * Callbacks an activity-hosted list gives its adapter: resume state, context-menu target, holder
 * lookup and cursor refresh.
 */
package com.lge.music.ui.adapter.entryscreen;

import android.database.Cursor;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public interface IActivityInfo extends IListInfo {
    boolean isResumedActivity();

    void setContextMenuInfo(View view);

    RecyclerView.ViewHolder getViewHolderAtPosition(int position);

    void updateContent(Cursor cursor);
}
