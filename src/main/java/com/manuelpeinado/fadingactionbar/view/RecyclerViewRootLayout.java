/*
 * Keeps a header and a list background from jumping when this FrameLayout is laid out again while
 * the RecyclerView is scrolled near its top. Each layout records the tops of the header and
 * background and the list's first row, lets FrameLayout lay out, then moves the header and
 * background back. The background is also shifted by how far the first row moved.
 */
package com.manuelpeinado.fadingactionbar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lge.music.R;
import com.lge.music.util.ELog;

/**
 * RecyclerViewRootLayout专门用来修复RecycerView下滑时header和其背景出现跳变的问题。
 * 重载了onLayout方法，在layout前后保持header和背景的位置，并用boolean mInitialized标记初始化是否完成。
 */
public class RecyclerViewRootLayout extends FrameLayout {

    /**
     * Set once and never cleared in this class. Until it is set, layout passes run without any
     * position correction.
     */
    private boolean mInitialized = false;

    public RecyclerViewRootLayout(Context context) {
        super(context);
    }

    public RecyclerViewRootLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewRootLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * These are looked up by id during layout and kept once found. A view whose id is absent stays
     * null and is searched again on every pass.
     */
    private View mHeaderContainer;
    private View mRecyclerViewBackground;
    private RecyclerView mRecyclerView;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mHeaderContainer == null) {
            mHeaderContainer = this.findViewById(R.id.fab__header_container);
        }
        if (mRecyclerViewBackground == null) {
            mRecyclerViewBackground = this.findViewById(R.id.fab_recyclerview_background);
        }
        if (mRecyclerView == null) {
            mRecyclerView = (RecyclerView) this.findViewById(R.id.list);
        }
        // Without a header there is nothing to hold in place, so this behaves as a plain
        // FrameLayout.
        if (mHeaderContainer == null) {
            super.onLayout(changed, l, t, r, b);
        } else {
            // The pass ends early here, so no positions are restored until the background has
            // first settled.
            if (!mInitialized) {
                super.onLayout(changed, l, t, r, b);
                // 背景顶部与header高度一致后才算初始化完成
                if (mRecyclerViewBackground == null || mRecyclerViewBackground.getTop() == mHeaderContainer.getHeight()) {
                    mInitialized = true;
                }
                return;
            }

            // The tops are read before super.onLayout because that call places children afresh and
            // drops offsets applied earlier.
            int headerTopPrevious = mHeaderContainer.getTop();
            int recyclerViewBackgroundTopPrevious = 0;
            if (mRecyclerViewBackground != null) {
                recyclerViewBackgroundTopPrevious = mRecyclerViewBackground.getTop();
            }

            ELog.d("headerTopPrevious = " + headerTopPrevious);
            ELog.d("recyclerViewBackgroundTopPrevious = " + recyclerViewBackgroundTopPrevious);

            // A value of -1 means no list was found, or the layout manager reported no visible
            // item.
            int firstVisiblePositionBeforeLayout = -1;
            int firstChildTopBeforeLayout = 0;
            if (mRecyclerView != null) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                firstVisiblePositionBeforeLayout = layoutManager.findFirstVisibleItemPosition();
                // 只在RecycerView前面两项的时候处理
                if (firstVisiblePositionBeforeLayout == 0) {
                    // The top is read only when position 0 is first visible; otherwise it stays 0.
                    if (mRecyclerView.getChildAt(0) != null) {
                        firstChildTopBeforeLayout = mRecyclerView.getChildAt(0).getTop();
                    }
                }
            }

            super.onLayout(changed, l, t, r, b);

            // The offset stays 0 unless position 0 is the first visible row after layout.
            int offset = 0;
            if (mRecyclerView != null) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                int firstVisiblePositionAfterLayout = layoutManager.findFirstVisibleItemPosition();
                // 只在RecycerView前面两项的时候处理
                if (firstVisiblePositionAfterLayout == 0) {
                    // This case covers position 1 being first before layout and position 0 after
                    // it.
                    if (firstVisiblePositionBeforeLayout == 1 && mRecyclerView.getChildAt(1) != null) {
                        offset = mRecyclerView.getChildAt(1).getTop() - 1;
                    } else {
                        if (mRecyclerView.getChildAt(0) != null) {
                            // For example, if the first row's top was -40 before layout and -10
                            // after, the offset is 30.
                            offset = -(firstChildTopBeforeLayout - mRecyclerView.getChildAt(0).getTop());
                        }
                    }
                }
            }

            int headerTopAfterLayout = mHeaderContainer.getTop();
            int recyclerViewBackgroundTopAfterLayout = 0;
            if (mHeaderContainer != null) {
                if (headerTopAfterLayout != headerTopPrevious) {
                    // The header is moved by its whole pre-layout top, not by the change in its
                    // top.
                    mHeaderContainer.offsetTopAndBottom(headerTopPrevious);
                }
            }
            if (mRecyclerViewBackground != null) {
                recyclerViewBackgroundTopAfterLayout = mRecyclerViewBackground.getTop();
            }
            if (mRecyclerViewBackground != null) {
                if (recyclerViewBackgroundTopAfterLayout != recyclerViewBackgroundTopPrevious) {
                    // For example, with a background top of 200 before, 230 after and an offset of
                    // 30, the shift is 0.
                    mRecyclerViewBackground.offsetTopAndBottom(recyclerViewBackgroundTopPrevious - recyclerViewBackgroundTopAfterLayout + offset);
                }
            }
        }
    }
}
