/*
 * Builds and shows a group index over a ListView: setBaseWidget nests a label column in the scroll
 * and sub layouts, groupIdexDataReload fills it with a title plus one tappable label per adapter
 * section, and startPinchView or a pinch-in shows it over the list. A pinch-out, a label tap,
 * onPause or destroy hides it again. Reloads asked for while an async query is pending are held
 * until setWaitForAsyncQuery(false).
 */
package com.lge.music.ui.pinchview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.lge.music.util.ELog;

import java.util.Arrays;

/**
 * Group-index overlay of a list screen. The sub layout, hosted in the base layout, shows a title
 * and one label per section of the list adapter's SectionIndexer; a tap on a label moves the list
 * to that section. A two-finger pinch-in over the list opens the overlay, a pinch-out closes it.
 */
public class PinchView {

    /**
     * A pinch-in opens the index once the finger span falls below 80% of its start, e.g. 500 px to
     * under 400 px; a pinch-out closes it once the span passes 1.25 times the start, e.g. 400 px
     * to over 500 px.
     */
    private static final float PINCH_RATIO = 0.8f;

    public boolean bVisible = false;

    private Context mContext;
    private final boolean mExMode;
    private int mViewId;
    private int[] mSelectedMediaTypes;
    private ListView mListView;
    private RelativeLayout mSubLayout;
    private LinearLayout mLabelLayout;
    private String mTitle;
    /**
     * While true, reloads only set mReloadPending, so labels are not built from an adapter still
     * being refilled.
     */
    private boolean mWaitForAsyncQuery = false;
    private boolean mReloadPending = false;
    private float mStartSpan = 0;

    public PinchView(Context context) {
        this(context, GroupIndexApi.VIEW_SONGS, false);
    }

    public PinchView(Context context, int viewId) {
        this(context, viewId, false);
    }

    public PinchView(Context context, boolean exMode) {
        this(context, GroupIndexApi.VIEW_SONGS, exMode);
    }

    private PinchView(Context context, int viewId, boolean exMode) {
        mContext = context;
        mViewId = viewId;
        mExMode = exMode;
    }

    public void setViewId(int viewId) {
        mViewId = viewId;
        groupIdexDataReload();
    }

    /**
     * Must run before any reload, since labels go into the layout made here; the parent-null
     * checks keep a repeated call from adding a view twice.
     */
    public void setBaseWidget(ListView listView, ScrollView scrollView, ViewGroup baseLayout, RelativeLayout subLayout) {
        mListView = listView;
        mSubLayout = subLayout;
        mLabelLayout = new LinearLayout(mContext);
        mLabelLayout.setOrientation(LinearLayout.VERTICAL);
        // Labels go into the scroll view, which sits in the sub layout, which sits in the base layout.
        ViewGroup labelParent = scrollView != null ? scrollView : subLayout;
        if (labelParent != null) {
            labelParent.removeAllViews();
            labelParent.addView(mLabelLayout);
        }
        if (scrollView != null && scrollView.getParent() == null && subLayout != null) {
            subLayout.addView(scrollView);
        }
        if (subLayout != null) {
            if (subLayout.getParent() == null && baseLayout != null) {
                baseLayout.addView(subLayout);
            }
            subLayout.setVisibility(bVisible ? View.VISIBLE : View.GONE);
        }
    }

    public void onPinchEvent(MotionEvent event) {
        if (event.getPointerCount() < 2) {
            return;
        }
        float span = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_POINTER_DOWN:
            // The span when a second finger lands is the baseline for the whole gesture.
            mStartSpan = span;
            break;
        case MotionEvent.ACTION_MOVE:
            if (mStartSpan <= 0) {
                break;
            }
            if (!bVisible && span < mStartSpan * PINCH_RATIO) {
                // Zeroing the baseline makes one gesture toggle the index at most once.
                mStartSpan = 0;
                startPinchView(mTitle);
            } else if (bVisible && span * PINCH_RATIO > mStartSpan) {
                mStartSpan = 0;
                releaseCollapsed();
            }
            break;
        default:
            break;
        }
    }

    /**
     * Rebuilds every label from scratch, so the index follows the adapter's current sections.
     */
    public void groupIdexDataReload() {
        if (mWaitForAsyncQuery) {
            mReloadPending = true;
            return;
        }
        mReloadPending = false;
        ELog.i("groupIdexDataReload viewId : " + mViewId + ", ex : " + mExMode + ", types : "
                + Arrays.toString(mSelectedMediaTypes));
        if (mLabelLayout == null) {
            return;
        }
        mLabelLayout.removeAllViews();
        TextView titleView = new TextView(mContext);
        titleView.setText(mTitle);
        mLabelLayout.addView(titleView);

        ListAdapter adapter = mListView != null ? mListView.getAdapter() : null;
        // A ListView with header views wraps its adapter, hiding the SectionIndexer unless it is
        // unwrapped.
        if (adapter instanceof WrapperListAdapter) {
            adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
        }
        if (!(adapter instanceof SectionIndexer)) {
            return;
        }
        final SectionIndexer indexer = (SectionIndexer) adapter;
        Object[] sections = indexer.getSections();
        for (int i = 0; sections != null && i < sections.length; i++) {
            final int section = i;
            TextView label = new TextView(mContext);
            label.setText(String.valueOf(sections[i]));
            label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Section positions count adapter rows only, so header rows are added: with
                    // two headers and a section at row 10, the list moves to 12.
                    mListView.setSelection(mListView.getHeaderViewsCount() + indexer.getPositionForSection(section));
                    releaseCollapsed();
                }
            });
            mLabelLayout.addView(label);
        }
    }

    public void groupIdexDataReloadEx(int[] selectedMediaTypes) {
        mSelectedMediaTypes = selectedMediaTypes;
        groupIdexDataReload();
    }

    public void setWaitForAsyncQuery(boolean bSet) {
        mWaitForAsyncQuery = bSet;
        // A reload held back during the query is replayed once, when the wait ends.
        if (!bSet && mReloadPending) {
            groupIdexDataReload();
        }
    }

    public void startPinchView(String title) {
        mTitle = title;
        groupIdexDataReload();
        // Without a sub layout the labels are rebuilt but nothing is shown and bVisible stays
        // false.
        if (mSubLayout == null) {
            return;
        }
        mSubLayout.setVisibility(View.VISIBLE);
        // Raising the overlay above its siblings keeps it drawn over the list.
        mSubLayout.bringToFront();
        mSubLayout.requestFocus();
        bVisible = true;
    }

    public void releaseCollapsed() {
        releaseCollapsedNoFocus();
        if (mListView != null) {
            mListView.requestFocus();
        }
    }

    /**
     * Used by onPause and destroy, where focus should not go back to the list.
     */
    public void releaseCollapsedNoFocus() {
        if (mSubLayout != null) {
            mSubLayout.setVisibility(View.GONE);
        }
        bVisible = false;
    }

    public void onPause() {
        releaseCollapsedNoFocus();
    }

    public void destroy() {
        releaseCollapsedNoFocus();
        if (mLabelLayout != null) {
            mLabelLayout.removeAllViews();
            if (mLabelLayout.getParent() instanceof ViewGroup) {
                ((ViewGroup) mLabelLayout.getParent()).removeView(mLabelLayout);
            }
        }
        // With these dropped, later reloads stop at the null label layout check.
        mLabelLayout = null;
        mSubLayout = null;
        mListView = null;
        mContext = null;
    }
}
