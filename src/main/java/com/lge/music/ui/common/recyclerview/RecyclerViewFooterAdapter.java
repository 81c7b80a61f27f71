/*
 * Adds a settable footer flag and a footer view holder to RecyclerView.Adapter, with view type
 * constants for header, item and footer rows.
 */
package com.lge.music.ui.common.recyclerview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lge.music.R;

public abstract class RecyclerViewFooterAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private boolean mHasFooter = false;

    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM = 1;
    public static final int TYPE_FOOTER = 2;

    public boolean hasFooter() {
        return mHasFooter;
    }

    public void setFooter(boolean hasFooter) {
        // Only stores the flag; it does not notify the adapter of any change.
        mHasFooter = hasFooter;
    }

    public RecyclerView.ViewHolder getFooterViewHolder(ViewGroup parent) {
        return getFooterViewHolder(parent, true);
    }

    public RecyclerView.ViewHolder getFooterViewHolder(ViewGroup parent, boolean toParent) {
        View v;
        // Both branches inflate list_item_footer with parent for layout params but without
        // attaching it, then wrap it in a MusicFooterViewHolder.
        if (toParent) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_footer, parent, false);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_footer, parent, false);
        }

        return new MusicFooterViewHolder(v);
    }
}
