/*
 * Plain view holder for a footer row; RecyclerListAnimator checks for this type to give footers
 * the base class's remove animation.
 */
package com.lge.music.ui.common.recyclerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class MusicFooterViewHolder extends RecyclerView.ViewHolder {
    public MusicFooterViewHolder(View itemView) {
        super(itemView);
    }
}
