package com.lge.music.ui.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextSwitcher;
import android.widget.TextView;

/**
 * Switches the full player's title or artist text with the in and out animations of its layout;
 * its two TextView children come from the layout.
 */
public class MusicTextSwitcher extends TextSwitcher {

    public MusicTextSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The text on show, i.e. the one last given to setText. */
    public CharSequence getText() {
        TextView currentView = (TextView) getCurrentView();
        return currentView == null ? null : currentView.getText();
    }
}
