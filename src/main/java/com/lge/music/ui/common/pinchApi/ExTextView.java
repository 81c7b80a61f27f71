package com.lge.music.ui.common.pinchApi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView of the list rows. The rows compute their size from the list font scale themselves and
 * pass it with auto == false, so it is applied as given.
 */
public class ExTextView extends TextView {

    public ExTextView(Context context) {
        super(context);
    }

    public ExTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * With auto the text is shrunk to fit the view, size being the largest size used; without it
     * auto sizing is switched off (TextView ignores setTextSize while it is on) and size is set.
     */
    public void setTextSize(int unit, float size, boolean auto) {
        if (auto) {
            setAutoSizeTextTypeUniformWithConfiguration(1, Math.max(2, Math.round(size)), 1, unit);
        } else {
            if (getAutoSizeTextType() != AUTO_SIZE_TEXT_TYPE_NONE) {
                setAutoSizeTextTypeWithDefaults(AUTO_SIZE_TEXT_TYPE_NONE);
            }
            setTextSize(unit, size);
        }
    }
}
