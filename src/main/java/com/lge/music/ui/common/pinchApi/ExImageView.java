package com.lge.music.ui.common.pinchApi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView used for the album art and icons of the list rows; the rows resize it through its
 * layout params when the list font scale changes.
 */
public class ExImageView extends ImageView {

    public ExImageView(Context context) {
        super(context);
    }

    public ExImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
