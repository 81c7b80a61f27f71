/*
 * Grid layout manager that reports to accessibility services a row count without header and footer
 * rows. The counts are fixed at construction and subtracted from the count the base class reports.
 */
package com.lge.music.ui.common.recyclerview;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class MusicGridLayoutManager extends GridLayoutManager {

    private int mHeaderCnt;
    private int mFooterCnt;

    public MusicGridLayoutManager(Context context, int columnCount,
            int headerCnt, int footerCnt) {
        super(context, columnCount);
        mHeaderCnt = headerCnt;
        mFooterCnt = footerCnt;
    }

    @Override
    public int getRowCountForAccessibility(RecyclerView.Recycler recycler, RecyclerView.State state) {
        return super.getRowCountForAccessibility(recycler, state) - (mHeaderCnt + mFooterCnt);
    }
}
