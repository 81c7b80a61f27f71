/*
 * Item decoration that paints the theme's foreground color over the part of a RecyclerView no
 * child covers. With no children it fills the whole view; otherwise it fills from the last child's
 * bottom to the view's bottom edge, drawn in onDraw beneath the items.
 */
package com.lge.music.ui.common.recyclerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class EmptyDecoration extends RecyclerView.ItemDecoration {
    private final Drawable mEmpty;

    public EmptyDecoration(Context context) {
        this.mEmpty = new ColorDrawable(getColorForeground(context));
    }

    /**
     * Reads android:colorForeground from the theme, falling back to 0 when it is missing, and
     * recycles the TypedArray after reading.
     */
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
        if (childCount <= 0) {
            // Bounds cover the parent's own canvas, from 0,0 to its width and height.
            mEmpty.setBounds(0, 0, parent.getWidth(), parent.getHeight());
            mEmpty.draw(canvas);
        } else {
            // The last child in layout order is taken as the lowest one on screen.
            final View lastChild = parent.getChildAt(childCount - 1);
            if (lastChild == null) return;
            final int partition = parent.getHeight() - lastChild.getBottom();
            // Height 1000 with a last child ending at 800 fills 800 to 1000; a last child reaching
            // 1000 or beyond draws nothing.
            if (partition > 0) {
                mEmpty.setBounds(0, lastChild.getBottom(), parent.getWidth(), parent.getHeight());
                mEmpty.draw(canvas);
            }
        }
    }
}
