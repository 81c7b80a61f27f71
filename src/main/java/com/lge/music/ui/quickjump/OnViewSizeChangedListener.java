package com.lge.music.ui.quickjump;

/**
 * Told by the quick-jumpable lists when their size changes, before any pending pinch selection is
 * scrolled to.
 */
public interface OnViewSizeChangedListener {
    public void onViewSizeChanged(int w, int h, int oldw, int oldh);
}
