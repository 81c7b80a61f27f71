/*
 * Tears down a view hierarchy when a screen goes away, so that listeners, drawables and tags no
 * longer keep objects reachable. Each public entry strips a root view with unbindViewReferences
 * and, when the root is a ViewGroup, walks its children depth-first, stripping each child before
 * descending and removing each group's children on the way back up. The recycle flag is passed
 * unchanged down the walk and decides whether ImageView bitmaps are recycled; both two-argument
 * forms pass true.
 */
package com.lge.music.util;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

public class ViewUnbindHelper {

    // May be called with root normally
    public static void unbindReferences(View view) {
        // A null root is ignored; any exception during the walk is swallowed, so the teardown can
        // stop part-way without the caller knowing.
        if (view != null) {
            try {
                unbindViewReferences(view, true);
                if (view instanceof ViewGroup) {
                    unbindViewGroupReferences((ViewGroup) view, true);
                }
            } catch (Exception e) {
            }
        }
    }

    // Should be called with root resId
    public static void unbindReferences(Activity activity, int resId) {

        try {
            // resId must name a view in the activity's current content; if nothing matches,
            // findViewById returns null and nothing happens.
            View view = activity.findViewById(resId);
            if (view != null) {
                unbindViewReferences(view, true);
                if (view instanceof ViewGroup) {
                    unbindViewGroupReferences((ViewGroup) view, true);
                }
            }
        } catch (Exception e) {
        }
    }

    public static void unbindReferences(Activity activity, int resId, boolean recycle) {

        try {
            // Same as the two-argument form except that the caller chooses whether bitmaps are
            // recycled; false leaves bitmaps usable by any other view that still shows them.
            View view = activity.findViewById(resId);
            if (view != null) {
                unbindViewReferences(view, recycle);
                if (view instanceof ViewGroup) {
                    unbindViewGroupReferences((ViewGroup) view, recycle);
                }
            }
        } catch (Exception e) {
        }
    }

    private static void unbindViewGroupReferences(ViewGroup viewGroup, boolean recycle) {

        // The count is read once before the loop; this holds because children are only removed
        // after the loop ends.
        int nrOfChildren = viewGroup.getChildCount();
        for (int i = 0; i < nrOfChildren; i++) {
            View view = viewGroup.getChildAt(i);
            unbindViewReferences(view, recycle);
            if (view instanceof ViewGroup) {
                unbindViewGroupReferences((ViewGroup) view, recycle);
            }
        }
        try {
            // Runs only after every child has been stripped, so children are detached once their
            // own references are cleared.
            viewGroup.removeAllViews();
        } catch (Exception e) {
        }
    }

    private static void unbindViewReferences(View view, boolean recycle) {

        try {
            // Each setter has its own try, so one that throws does not stop the others from being
            // cleared.
            view.setOnClickListener(null);
        } catch (Exception e) {
            ELog.e(e.toString());
        }
        try {
            view.setOnCreateContextMenuListener(null);
        } catch (Exception e) {
            ELog.e(e.toString());
        }
        try {
            view.setOnFocusChangeListener(null);
        } catch (Exception e) {
            ELog.e(e.toString());
        }
        try {
            view.setOnKeyListener(null);
        } catch (Exception e) {
            ELog.e(e.toString());
        }
        try {
            view.setOnLongClickListener(null);
        } catch (Exception e) {
            ELog.e(e.toString());
        }
        try {
            view.setOnClickListener(null);
        } catch (Exception e) {
            ELog.e(e.toString());
        }
        try {
            view.setTouchDelegate(null);
        } catch (Exception e) {
            ELog.e(e.toString());
        }

        Drawable background = view.getBackground();
        if (background != null) {
            try {
                // The callback links a drawable back to its view; clearing it stops the drawable
                // from keeping the view reachable.
                background.setCallback(null);
            } catch (Exception e) {
            }
        }

        Drawable drawable = null;
        if (view instanceof ImageView) {
            final ImageView imageView = (ImageView) view;
            drawable = imageView.getDrawable();
            if (drawable != null)
                drawable.setCallback(null);
            // Recycling frees the bitmap's pixel memory, and drawing a recycled bitmap afterwards
            // throws, so this runs only when the caller asked for it.
            if (recycle && (drawable instanceof BitmapDrawable)) {
                ((BitmapDrawable) drawable).getBitmap().recycle();
            }
            imageView.setImageDrawable(null);
        } else if (view instanceof WebView) {
            // destroy releases the WebView's internal resources; the view must not be used after
            // this.
            final WebView web = (WebView) view;
            web.destroyDrawingCache();
            web.destroy();
        }

        try {
            view.setBackgroundDrawable(null);
        } catch (Exception e) {
            ELog.e(e.toString());
        }
        try {
            view.setAnimation(null);
        } catch (Exception e) {
            ELog.e(e.toString());
        }
        try {
            view.setContentDescription(null);
        } catch (Exception e) {
            ELog.e(e.toString());
        }
        try {
            // Tags can hold arbitrary objects such as view holders, so clearing it drops the last
            // reference this view keeps to them.
            view.setTag(null);
        } catch (Exception e) {
            ELog.e(e.toString());
        }
    }
}
