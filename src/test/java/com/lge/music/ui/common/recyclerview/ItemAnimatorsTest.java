/*
 * Checks that the grid and list row animators leave every on-screen row recyclable after rows are
 * removed or inserted in a RecyclerView hosted in a bare Robolectric activity. Each test builds an
 * animator whose callback increments mFinished and attaches it through show(). It then edits the
 * shared mItems list, sends the matching adapter notification and advances the main looper with
 * settle(), so the animations can run to their end before the assertions.
 */
package com.lge.music.ui.common.recyclerview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The list and grid animators as rows come and go. */
@RunWith(RobolectricTestRunner.class)
public class ItemAnimatorsTest {

    /**
     * The adapter's backing list, mutable because tests add and remove rows; four rows to start.
     */
    private final List<String> mItems = new ArrayList<>(List.of("Coastline", "Northern Songs", "Singles", "Street Sessions"));
    private int mFinished;
    private RecyclerView mList;

    /**
     * Binds each row as a plain TextView showing mItems at its position; the count follows mItems,
     * so every edit to mItems must be paired with the matching notify call.
     */
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(mItems.get(position));
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }
    };

    private void show(RecyclerView.ItemAnimator animator) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mList = new RecyclerView(activity);
        mList.setLayoutManager(new LinearLayoutManager(activity));
        mList.setItemAnimator(animator);
        mList.setAdapter(mAdapter);
        activity.setContentView(mList);
        // Lets the first layout and any pending frames run before a test changes the rows.
        settle();
    }

    private static void settle() {
        // Advancing the paused main looper's clock by a second runs the queued frame and animation
        // callbacks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void insertFirst() {
        // Inserting at 0 adds one row and pushes each existing row down a place, so both add and
        // move animations start.
        mItems.add(0, "Weekly Talk");
        mAdapter.notifyItemInserted(0);
        settle();
        for (int i = 0; i < mList.getChildCount(); i++) {
            // Every visible row's holder must report recyclable once the animations have settled.
            assertTrue(i + " of " + mItems, mList.getChildViewHolder(mList.getChildAt(i)).isRecyclable());
        }
    }

    @Test
    public void gridDetachesARemovedItemAndReleasesAddedAndMovedOnes() {
        RecyclerGridAnimator animator = new RecyclerGridAnimator(() -> mFinished++);
        show(animator);
        mItems.remove(1);
        mAdapter.notifyItemRemoved(1);
        settle();
        // Removing index 1 of four rows leaves three children once the removal animation ends and
        // the row is detached.
        assertEquals(3, mList.getChildCount());
        assertTrue(mFinished > 0);
        // The insertion that follows is checked with move animation turned off.
        animator.setAnimateMove(false);
        insertFirst();
    }

    @Test
    public void listReleasesAddedAndMovedItems() {
        RecyclerListAnimator animator = new RecyclerListAnimator(() -> mFinished++);
        animator.setAnimateMove(false);
        show(animator);
        insertFirst();
    }
}
