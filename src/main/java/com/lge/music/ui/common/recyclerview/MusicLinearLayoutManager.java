/*
 * Linear layout manager that reports to accessibility services a row count without header and
 * footer rows, using counts fixed at construction.
 */
package com.lge.music.ui.common.recyclerview;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class MusicLinearLayoutManager extends LinearLayoutManager {
    private int mHeaderCnt;
    private int mFooterCnt;

    public MusicLinearLayoutManager(Context context, int headerCnt, int footerCnt) {
        super(context);
        mHeaderCnt = headerCnt;
        mFooterCnt = footerCnt;
    }

    @Override
    public int getRowCountForAccessibility(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // For example, 12 rows with one header and one footer are reported as 10.
        return super.getRowCountForAccessibility(recycler, state) - (mHeaderCnt + mFooterCnt);
    }
}
