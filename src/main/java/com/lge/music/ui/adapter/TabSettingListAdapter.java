/*
 * Backs a RecyclerView of tab settings. Each row shows a tab title, an enable switch and a drag
 * handle, and an optional footer row comes after the last tab. Binding sets the switch state and
 * its tag, locks the switch for tabs that must stay enabled, and picks a top, middle or bottom
 * ripple foreground by position. A drag starts when the handle gets ACTION_DOWN and is passed to
 * the listener given through setOnDragStartListener(). onItemMove() swaps entries in mList and
 * trades styling between the two rows, and onItemClear() restores the end-row styling after the
 * drop. Switch changes write straight into the TabInfo objects of the list that getTabInfoList()
 * returns.
 */
package com.lge.music.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lge.music.R;
import com.lge.music.ui.common.recyclerview.ItemTouchHelperAdapter;
import com.lge.music.ui.common.recyclerview.ItemTouchHelperViewHolder;
import com.lge.music.ui.common.recyclerview.MusicFooterViewHolder;
import com.lge.music.ui.common.recyclerview.OnStartDragListener;
import com.lge.music.ui.common.recyclerview.RecyclerViewFooterAdapter;
import com.lge.music.ui.tab.TabInfo;
import com.lge.music.ui.tab.TabManager;
import com.lge.music.util.ELog;

import java.util.ArrayList;
import java.util.Collections;

public class TabSettingListAdapter extends RecyclerViewFooterAdapter<RecyclerView.ViewHolder>
                                           implements ItemTouchHelperAdapter {

    private Context mContext;
    /**
     * This is the list passed to the constructor, not a copy, so reordering and enable flags are
     * visible to whoever holds that list.
     */
    private ArrayList<TabInfo> mList;
    private OnStartDragListener mDragStartListener;

    public TabSettingListAdapter(ArrayList<TabInfo> list, Context context) {
        ELog.d();
        mList = list;
        mContext = context;
    }

    public void setOnDragStartListener(OnStartDragListener dragStartListener) {
        mDragStartListener = dragStartListener;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The footer has no data to bind.
        if (holder instanceof MusicFooterViewHolder) {
            return;
        }

        if (holder instanceof ItemViewHolder) {
            final ItemViewHolder viewHolder = (ItemViewHolder) holder;
            viewHolder.titleView.setText(mList.get(position).getTabTitle());
            // Cleared before setChecked() so that restoring a recycled row's state does not fire
            // the listener left by the row it previously showed.
            viewHolder.switchView.setOnCheckedChangeListener(null);
            viewHolder.switchView.setChecked(mList.get(position).isEnabled());
            // Mask bit 0x40 so tab ids differing only in that bit share one tag.
            viewHolder.switchView.setTag(mList.get(position).getTabId() & (~0x40));
            // For locked tabs the switch listener stays null, and row clicks are removed so the
            // row cannot toggle anything.
            if (TabManager.isAlwaysEnabledTab(mList.get(position).getTabId())) {
                viewHolder.switchView.setEnabled(false);
                viewHolder.layout.setOnClickListener(null);
                viewHolder.layout.setClickable(false);
            } else {
                // The listener is set only on editable rows. It looks up tabs by tag rather than
                // by position.
                viewHolder.switchView.setEnabled(true);
                viewHolder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (viewHolder.switchView.isEnabled()) {
                            viewHolder.switchView.toggle();
                        }
                    }
                });
                viewHolder.switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Finds tabs by the masked id stored in the tag, since the row's position
                        // can change after a drag. Every tab with a matching masked id gets the
                        // same flag.
                        for (TabInfo tabInfo : mList) {
                            if (buttonView.getTag().equals(tabInfo.getTabId() & (~0x40))) {
                                ELog.d(tabInfo.getTabTag() + " setEnable " + isChecked);
                                tabInfo.setEnable(isChecked);
                            }
                        }
                    }
                });
            }

            viewHolder.handleView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                        if (mDragStartListener != null) {
                            mDragStartListener.onStartDrag(viewHolder);
                        }
                    }
                    // Returning false leaves the touch unconsumed, so the event still reaches the
                    // view.
                    return false;
                }
            });

            // The index of the last tab row, not counting the footer. For example, 5 tabs with a
            // footer give a count of 6 and a last index of 4.
            int lastPosition = 0;
            if (hasFooter()) {
                lastPosition = getItemCount() - 2;
            } else {
                lastPosition = getItemCount() - 1;
            }
            // Position 0 is tested first, so a single tab row gets the top style, not the bottom
            // one.
            if (position == 0) {
                viewHolder.itemView.setForeground(mContext.getDrawable(R.drawable.list_ripple_lightblue_top));
                viewHolder.divider.setVisibility(View.VISIBLE);
            } else if (position == lastPosition) {
                viewHolder.itemView.setForeground(mContext.getDrawable(R.drawable.list_ripple_lightblue_bottom));
                viewHolder.divider.setVisibility(View.GONE);
            } else {
                viewHolder.itemView.setForeground(mContext.getDrawable(R.drawable.list_ripple_lightblue_middle));
                viewHolder.divider.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 2 is the footer, matching getItemViewType().
        if (viewType == 2) {
            return getFooterViewHolder(parent, false);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tab_setting_list_item, parent, false);
        final ItemViewHolder holder = new ItemViewHolder(view);
        // Toggles the switch only while it is enabled. onBindViewHolder() replaces this listener
        // on every bind.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.switchView != null) {
                    if (holder.switchView.isEnabled()) {
                        holder.switchView.toggle();
                    }
                }
            }
        });
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer sits at index mList.size(), right after the last tab.
        if (hasFooter() && position == mList.size()) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public int getItemCount() {
        if (hasFooter()) {
            return mList.size() + 1;
        } else {
            return mList.size();
        }
    }

    public ArrayList<TabInfo> getTabInfoList() {
        return mList;
    }

    /**
     * Called during a drag for each move. The dragged row takes the middle foreground, with its
     * divider hidden only when it reaches the last tab position. The displaced row takes the style
     * of the slot it moves into, e.g. dragging row 0 down to 1 gives the displaced row the top
     * style.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition, RecyclerView.ViewHolder fromViewHolder,
            RecyclerView.ViewHolder toViewHolder) {
        ELog.d("from = " + fromPosition + ", to = " + toPosition);
        int lastPosition = 0;
        if (hasFooter()) {
            lastPosition = getItemCount() - 2;
        } else {
            lastPosition = getItemCount() - 1;
        }
        // Both casts assume the two positions are tab rows, never the footer.
        ItemViewHolder fromHolder = (ItemViewHolder)fromViewHolder;
        ItemViewHolder toHolder = (ItemViewHolder)toViewHolder;
        if (toPosition == 0) {
            fromHolder.itemView.setForeground(mContext.getDrawable(R.drawable.list_ripple_lightblue_middle));
            fromHolder.divider.setVisibility(View.VISIBLE);
        } else if (toPosition == lastPosition) {
            fromHolder.itemView.setForeground(mContext.getDrawable(R.drawable.list_ripple_lightblue_middle));
            fromHolder.divider.setVisibility(View.GONE);
        } else {
            fromHolder.itemView.setForeground(mContext.getDrawable(R.drawable.list_ripple_lightblue_middle));
            fromHolder.divider.setVisibility(View.VISIBLE);
        }
        if (fromPosition == 0) {
            toHolder.itemView.setForeground(mContext.getDrawable(R.drawable.list_ripple_lightblue_top));
            toHolder.divider.setVisibility(View.VISIBLE);
        } else if (fromPosition == lastPosition) {
            toHolder.itemView.setForeground(mContext.getDrawable(R.drawable.list_ripple_lightblue_bottom));
            toHolder.divider.setVisibility(View.GONE);
        } else {
            toHolder.itemView.setForeground(mContext.getDrawable(R.drawable.list_ripple_lightblue_middle));
            toHolder.divider.setVisibility(View.VISIBLE);
        }
        // The list is swapped before notifying, so mList order and the RecyclerView positions stay
        // in step.
        Collections.swap(mList, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemDismiss(int position) {
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        public final ViewGroup layout;
        public final TextView titleView;
        public final Switch switchView;
        public final ImageView handleView;
        public final ImageView divider;


        public ItemViewHolder(View itemView) {
            super(itemView);

            layout = (ViewGroup) itemView.findViewById(R.id.layout);
            titleView = (TextView) itemView.findViewById(R.id.title);
            switchView = (Switch) itemView.findViewById(R.id.tab_switch);
            handleView = (ImageView) itemView.findViewById(R.id.handle);
            divider = (ImageView) itemView.findViewById(R.id.list_divider);
        }

        @Override
        public void onItemSelected() {
            // While a row is dragged it uses the middle foreground, whatever its position.
            itemView.setForeground(itemView.getContext().getDrawable(R.drawable.list_ripple_lightblue_middle));
        }

        @Override
        public void onItemClear() {
            // A color of 0 makes the background fully transparent.
            layout.setBackgroundColor(0);

            // The position after the drop. Only the first and last tab rows are restyled here;
            // other rows keep the middle foreground.
            int pos = getAdapterPosition();
            int lastPosition = 0;
            if (hasFooter()) {
                lastPosition = getItemCount() - 2;
            } else {
                lastPosition = getItemCount() - 1;
            }
            if (pos == 0) {
                itemView.setForeground(mContext.getDrawable(R.drawable.list_ripple_lightblue_top));
            } else if (pos == lastPosition){
                itemView.setForeground(mContext.getDrawable(R.drawable.list_ripple_lightblue_bottom));
            }
        }
    }
}
