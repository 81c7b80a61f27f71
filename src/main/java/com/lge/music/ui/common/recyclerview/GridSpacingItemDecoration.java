/*
 * Spaces the cells of a grid RecyclerView and paints the area below its footer. getItemOffsets
 * splits a fixed spacing across the columns, skips a header at position 0 and the footer at the
 * last position, mirrors left and right for right-to-left locales, and drops bottom spacing on the
 * last row when a footer exists. onDraw fills from the footer's bottom to the view's bottom with
 * the theme's foreground color, starting one spacing higher while the activity reports a delete
 * animation running.
 */
package com.lge.music.ui.common.recyclerview;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lge.music.R;
import com.lge.music.ui.adapter.common.selectableadapter.RecyclerViewSelectableAdapter;
import com.lge.music.ui.selectmode.IDeleteAnimation;
import com.lge.music.ui.selectmode.ISelectableActivity;
import com.lge.music.util.ELog;
import com.lge.music.util.MusicUtils;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable mEmpty;
    private int mSpacing;
    private int mColumnCount;
    private RecyclerViewSelectableAdapter mAdapter;
    private Activity mActivity;

    public GridSpacingItemDecoration(Activity activity, RecyclerViewSelectableAdapter adapter, int spacing, int columnCount) {
        mActivity = activity;
        mAdapter = adapter;
        mEmpty = new ColorDrawable(getColorForeground(activity));
        mSpacing = spacing;
        mColumnCount = columnCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        int position = parent.getChildAdapterPosition(view);
        // Only position 0 is skipped as a header, whatever count getHeaderViewCount returns.
        if (mAdapter.getHeaderViewCount() > 0 && position == 0) {
            ELog.d("skip headerview");
            return;
        }

        // skip for footerview
        if (mAdapter.hasFooter() && position == mAdapter.getItemCount() - 1) {
            ELog.d("skip footer view");
            return;
        }

        if (mAdapter.getHeaderViewCount() > 0) {
            // the header takes position 0, so columns start counting from position 1
            int column = (position - 1) % mColumnCount;

            if (MusicUtils.isRTLLocale()) {
                // Mirrors the left-to-right split below, swapping the left and right values.
                outRect.left = ((column + 1) * mSpacing) / mColumnCount;
                outRect.right = mSpacing - ((column * mSpacing) / mColumnCount);
            } else {
                // With spacing 30 and 3 columns, column 0 gets left 30 and right 10, column 1 gets
                // 20 and 20, column 2 gets 10 and 30; integer division truncates.
                outRect.left = mSpacing - ((column * mSpacing) / mColumnCount);
                outRect.right = ((column + 1) * mSpacing) / mColumnCount;
            }
        } else {
            // Without a header, the position maps straight to a column.
            int column = position % mColumnCount;

            if (MusicUtils.isRTLLocale()) {
                // Mirror of the branch below: with spacing 30 and 3 columns, column 0 gets left 0
                // and right 30.
                outRect.left = mSpacing * column / mColumnCount;
                outRect.right = mSpacing - ((column * mSpacing) / mColumnCount);
            } else {
                // Here right is column*spacing/columns, so with spacing 30 and 3 columns column 0
                // gets left 30 and right 0, column 1 left 20 and right 10, column 2 left 10 and
                // right 20.
                outRect.left = mSpacing - ((column * mSpacing) / mColumnCount);
                outRect.right = (column * mSpacing) / mColumnCount;
            }
        }

        if (mAdapter.hasFooter()) {
            int lastIndex = mAdapter.getItemCount() - 2;// footer를 제외하고 내림
            // lastRow becomes the number of items in the last row; without a header the index is
            // shifted by one, and a remainder of 0 means the row is full.
            int lastRow = (mAdapter.getHeaderViewCount() > 0 ? lastIndex : lastIndex + 1) % mColumnCount;
            if (lastRow == 0) {
                lastRow = mColumnCount;
            }
            // With a header, footer, 10 items and 3 columns: lastIndex 8, lastRow 2, so positions
            // 7 and 8 get no bottom spacing. Without a header: (8+1)%3 is 0, lastRow 3, so 6 to 8
            // get none.
            if (position > lastIndex - lastRow) {
                outRect.bottom = 0;
            } else {
                outRect.bottom = mSpacing;
            }
        } else {
            outRect.bottom = mSpacing;
        }
    }

    /**
     * Only stores the count; offsets already computed stay until RecyclerView asks for them again.
     */
    public void setColumnCount(int columnCount) {
        mColumnCount = columnCount;
    }

    private int getColorForeground(Context context) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{android.R.attr.colorForeground});
        int color = a.getColor(0, 0);
        a.recycle();
        return color;
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(canvas, parent, state);
        final int childCount = parent.getChildCount();
        // Unlike EmptyDecoration, nothing is drawn when there are no children.
        if (childCount <= 0) {
            return;
        } else {

            ISelectableActivity selectableActivity = null;

            // For other activities selectableActivity stays null, and instanceof on null is false,
            // so the else branch runs.
            if (mActivity instanceof ISelectableActivity) {
                selectableActivity = (ISelectableActivity) mActivity;
            }

            if (selectableActivity instanceof IDeleteAnimation
                    && ((IDeleteAnimation) selectableActivity).isDeleteAnimationRunning()) {
                // While the delete animation is running, the empty area is drawn starting
                // one spacing above the footer so the bottom spacing stays covered.

                View grid_item_footer = null; // footerview
                // Scans from the last child upward and stops at the first with the footer id; if
                // none matches, the variable ends on child 0, which the check below rejects.
                for (int i = childCount - 1; i >= 0; i--) {
                    grid_item_footer = parent.getChildAt(i);
                    if (grid_item_footer != null && grid_item_footer.getId() == R.id.grid_item_footer) {
                        break;
                    }
                }
                if (grid_item_footer != null && grid_item_footer.getId() == R.id.grid_item_footer) {
                    final int partition = parent.getHeight() - grid_item_footer.getBottom();
                    if (partition > 0) {
                        // With footer bottom 900, spacing 30 and height 1000, this fills 870 to
                        // 1000.
                        mEmpty.setBounds(0, grid_item_footer.getBottom() - (mSpacing), parent.getWidth(), parent.getHeight());
                        mEmpty.draw(canvas);
                    }
                }
                return;
            } else {
                // Outside the animation only the last child is checked; if it is not the footer,
                // nothing is drawn.
                final View grid_item_footer = parent.getChildAt(childCount - 1);
                if (grid_item_footer != null && grid_item_footer.getId() == R.id.grid_item_footer) {
                    final int partition = parent.getHeight() - grid_item_footer.getBottom();
                    if (partition > 0) {
                        mEmpty.setBounds(0, grid_item_footer.getBottom(), parent.getWidth(), parent.getHeight());
                        mEmpty.draw(canvas);
                    }
                }
            }
        }
    }
}
