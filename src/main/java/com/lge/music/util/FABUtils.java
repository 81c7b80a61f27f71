package com.lge.music.util;

import android.content.Context;
import android.content.res.Resources;

public class FABUtils {

    /**
     * Framework drawable the floating action button is drawn with (see FloatingActionButton).
     */
    private static final int FAB_BACKGROUND_RES_ID = 33687834;

    /**
     * Whether screens offer their main action (shuffle, new playlist) as a floating action
     * button instead of a menu item: only where the device's framework carries the button's
     * drawable.
     */
    public static boolean isFABSupported(Context context) {
        try {
            context.getResources().getResourceName(FAB_BACKGROUND_RES_ID);
            return true;
        } catch (Resources.NotFoundException e) {
            return false;
        }
    }
}
