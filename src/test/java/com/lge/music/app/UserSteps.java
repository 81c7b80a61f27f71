/*
 * Shared user-level steps for the UI tests: launch the browser with the playback service, open a
 * tab, follow a started activity, read and find shown texts, tap or drag a row, and poll until a
 * condition holds. Each lookup walks the view tree depth-first and considers only TextViews that
 * are shown. The steps that act end with Host.settle, so callers can assert right after them.
 */
package com.lge.music.app;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.lge.music.R;
import com.lge.music.host.Host;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

/** What a user does on the screens: launch, open a tab, read the texts, tap a row by its text. */
public final class UserSteps {

    private UserSteps() {
    }

    /**
     * Call first in a test: it prepares the Host and registers the playback service before the
     * browser is built, as SearchTest.setUp does.
     */
    static MusicBrowserActivity launch() throws Exception {
        Host.prepare();
        Host.service("com.lge.music.playback.MediaPlaybackService");
        MusicBrowserActivity activity = Robolectric.buildActivity(MusicBrowserActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        Host.settle();
        return activity;
    }

    /**
     * Every tab child whose shown texts include the label is clicked; if none matches, the view of
     * the current fragment is returned unchanged.
     */
    public static View openTab(MusicBrowserActivity activity, String label) throws Exception {
        ViewGroup strip = activity.findViewById(R.id.tab_recycler_view);
        for (int i = 0; i < strip.getChildCount(); i++) {
            if (texts(strip.getChildAt(i)).contains(label)) {
                strip.getChildAt(i).performClick();
            }
        }
        Host.settle();
        return ((Fragment) activity.getCurrentFragment()).getView();
    }

    /** Starts the activity that the given one started last, as Android does. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) throws Exception {
        // A missing intent or a wrong target class throws an AssertionError naming both, and the
        // built activity is returned after settling rather than its controller.
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("started " + next + ", not " + type.getSimpleName());
        }
        T activity = Robolectric.buildActivity(type, next).setup().get();
        Host.settle();
        return activity;
    }

    /**
     * Texts come in depth-first child order. A TextView that is not shown adds nothing, and
     * neither does a leaf that is not a TextView.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The row (a child of a list) that shows the text. */
    public static View row(View root, String text) {
        // The text must equal the whole text of a shown TextView; that view is then climbed to the
        // ancestor whose parent is a RecyclerView or AbsListView, which is the list's item view.
        View found = find(root, text);
        if (found == null) {
            throw new AssertionError("no \"" + text + "\" in " + texts(root));
        }
        // The text must lie inside a list item, because the climb stops only at a RecyclerView or
        // AbsListView parent.
        while (!(found.getParent() instanceof androidx.recyclerview.widget.RecyclerView)
                && !(found.getParent() instanceof AbsListView)) {
            found = (View) found.getParent();
        }
        return found;
    }

    public static View find(View view, String text) {
        // contentEquals compares the string with any CharSequence, including styled text,
        // character by character.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void tap(View root, String text) throws Exception {
        View row = row(root, text);
        // Rows of an AbsListView go through performItemClick, so the list's item-click listener
        // gets the row's position and id, which a plain click on the row would not do; other rows
        // handle their own clicks.
        if (row.getParent() instanceof AbsListView) {
            AbsListView list = (AbsListView) row.getParent();
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else {
            row.performClick();
        }
        Host.settle();
    }

    /** Lets the app work (its threads too) until the condition holds, for at most 5 s. */
    public static boolean waitFor(java.util.function.BooleanSupplier condition) throws Exception {
        // Sleeps 100 ms of wall time and settles, over and over, until the condition holds or five
        // seconds pass. It returns one last check, so a condition that turns true on the final
        // settle still gives true.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            Host.settle();
        }
        return condition.getAsBoolean();
    }

    /** Drags the row showing the title by its handle (movable_icon), rows places down, and lets go. */
    static void drag(androidx.recyclerview.widget.RecyclerView list, String title, int rows) throws Exception {
        View row = row(list, title);
        View handle = row.findViewById(R.id.movable_icon);
        int[] at = new int[2];
        int[] origin = new int[2];
        handle.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        // Window positions of the handle and the list are subtracted, so the touch point is in the
        // list's own coordinates, at the centre of the handle.
        float x = at[0] - origin[0] + handle.getWidth() / 2f;
        float y = at[1] - origin[1] + handle.getHeight() / 2f;
        // The target is rows plus a fifth of a row below the start. Example: with 120px rows, a
        // start at y 60 and rows 2, the end is 60 + 120 × 2.2 = 324.
        float to = y + row.getHeight() * (rows + 0.2f);
        long down = android.os.SystemClock.uptimeMillis();
        // The press is held for 300 ms of looper time, ten moves 50 ms apart follow, and a second
        // of looper time runs after the release.
        touch(list, down, android.view.MotionEvent.ACTION_DOWN, x, y, 300);
        for (int i = 1; i <= 10; i++) {
            touch(list, down, android.view.MotionEvent.ACTION_MOVE, x, y + (to - y) * i / 10, 50);
        }
        touch(list, down, android.view.MotionEvent.ACTION_UP, x, to, 1000);
        Host.settle();
    }

    private static void touch(View list, long down, int action, float x, float y, long thenMillis) {
        // downTime stays the press time while event time is the current uptime, so the events form
        // one gesture; the main looper then advances by thenMillis.
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), action, x, y, 0));
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(thenMillis));
    }
}
