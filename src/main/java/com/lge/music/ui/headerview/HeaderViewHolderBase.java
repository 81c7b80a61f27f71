package com.lge.music.ui.headerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lge.music.R;

/**
 * Holder of a tab header row. The adapters show the dimmed layout and hide the accessibility root
 * while selection mode is on; layouts without those ids give null, which the adapters check.
 */
public class HeaderViewHolderBase extends RecyclerView.ViewHolder {

    private View mDimmedLayout;
    private View mAccessibilityRootLayout;

    public HeaderViewHolderBase(View view) {
        super(view);
        mAccessibilityRootLayout = view.findViewById(R.id.accessibility_root);
        mDimmedLayout = view.findViewById(R.id.layout_for_dimmed);
        if (mDimmedLayout != null) {
            // The empty listener makes the dimmed overlay take touches, so taps do not reach the
            // views beneath it.
            mDimmedLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }
    }

    public View getHeaderViewDimmedLayout() {
        return mDimmedLayout;
    }

    public View getAccessibilityRootLayout() {
        return mAccessibilityRootLayout;
    }
}
