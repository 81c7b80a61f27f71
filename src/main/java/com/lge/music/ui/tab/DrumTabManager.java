package com.lge.music.ui.tab;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lge.music.R;
import com.lge.music.util.ELog;
import com.lge.music.util.MusicUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The library tab strip: a horizontal list of the enabled tabs' titles in a DrumTabRecyclerView.
 * Positions are pager positions: in right-to-left languages the tabs are kept in reverse order,
 * as the activity adds its fragments, and the strip is laid out left to right so that each tab
 * sits above its page. A tapped tab becomes current and is reported through onTabChange.
 */
public class DrumTabManager {

    public interface OnTabChangeListener {
        void onTabChange(int position);
    }

    private final OnTabChangeListener mListener;
    private final DrumTabRecyclerView mRecyclerView;
    private final TabAdapter mAdapter;
    private final ArrayList<TabInfo> mTabInfos = new ArrayList<TabInfo>();
    private int mCurrentPosition;

    public DrumTabManager(OnTabChangeListener listener, DrumTabRecyclerView recyclerView) {
        mListener = listener;
        mRecyclerView = recyclerView;
        loadTabInfos();

        mRecyclerView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(),
                LinearLayoutManager.HORIZONTAL, false));
        mAdapter = new TabAdapter();
        mRecyclerView.setAdapter(mAdapter);
    }

    private void loadTabInfos() {
        mTabInfos.clear();
        for (TabInfo tabInfo : new TabManager(mRecyclerView.getContext()).getAllTabInfoList()) {
            if (tabInfo.isEnabled()) {
                mTabInfos.add(tabInfo);
            }
        }
        if (MusicUtils.isR2LLanguage()) {
            Collections.reverse(mTabInfos);
        }
    }

    public int getTabCount() {
        return mTabInfos.size();
    }

    /**
     * Makes the tab at position current and tells the listener, which moves the pager to it.
     */
    public void setCurrentTabPosition(int position) {
        ELog.d("position = " + position);
        select(position);
        mRecyclerView.scrollToPosition(position);
        mListener.onTabChange(position);
    }

    /**
     * Follows a page change made elsewhere (swipe): marks the tab and scrolls it into view.
     */
    public void smoothScrollToPosition(int position) {
        select(position);
        mRecyclerView.smoothScrollToPosition(position);
    }

    /**
     * Pager position of the enabled tab with this tag, or -1 if there is none.
     */
    public int findTabPosition(String tag) {
        for (int i = 0; i < mTabInfos.size(); i++) {
            if (mTabInfos.get(i).getTabTag().equals(tag)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Reloads the enabled tabs after the tab settings changed.
     */
    public void refreshTabList() {
        loadTabInfos();
        if (mCurrentPosition >= mTabInfos.size()) {
            mCurrentPosition = 0;
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Rebinds the tabs with the resources of the new configuration and keeps the current one in
     * view.
     */
    public void refreshDrumTab(Configuration newConfig) {
        ELog.d("orientation = " + newConfig.orientation);
        mAdapter.notifyDataSetChanged();
        mRecyclerView.scrollToPosition(mCurrentPosition);
    }

    public String getCurrentTabTag() {
        return mTabInfos.get(mCurrentPosition).getTabTag();
    }

    public String getCurrentTabTitle() {
        return mTabInfos.get(mCurrentPosition).getTabTitle();
    }

    private void select(int position) {
        int previous = mCurrentPosition;
        mCurrentPosition = position;
        mAdapter.notifyItemChanged(previous);
        mAdapter.notifyItemChanged(position);
    }

    private class TabAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            TextView titleView = new TextView(context);
            titleView.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                    context.getResources().getDisplayMetrics());
            titleView.setPadding(padding, 0, padding, 0);
            titleView.setGravity(Gravity.CENTER);
            titleView.setSingleLine(true);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            titleView.setTextColor(new ColorStateList(
                    new int[][] {{android.R.attr.state_selected}, {}},
                    new int[] {context.getColor(R.color.app_color_accent),
                            titleView.getCurrentTextColor()}));

            final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(titleView) { };
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        setCurrentTabPosition(position);
                    }
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TextView titleView = (TextView) holder.itemView;
            titleView.setText(mTabInfos.get(position).getTabTitle());
            titleView.setSelected(position == mCurrentPosition);
        }

        @Override
        public int getItemCount() {
            return mTabInfos.size();
        }
    }
}
