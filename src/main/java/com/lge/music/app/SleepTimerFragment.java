/*
 * Shows six radio-style preferences for the sleep timer, each tied by index to a delay and to a
 * title, toast and log value. Every time the fragment starts, the titles are refreshed and the
 * saved index is checked. Tapping a row starts the timer for that index, checks only that row, may
 * show a toast, sends a usage log and finishes the host activity. A custom adapter gives the
 * first, middle and last rows different ripple foregrounds and hides the divider under the last
 * row.
 */
package com.lge.music.app;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceGroupAdapter;
import androidx.preference.PreferenceScreen;
import androidx.preference.PreferenceViewHolder;
import androidx.recyclerview.widget.RecyclerView;

import com.lge.music.R;
import com.lge.music.ui.common.recyclerview.EmptyDecoration;
import com.lge.music.ui.preference.RadioButtonPreference;
import com.lge.music.util.ELog;
import com.lge.music.util.LDBUtils;
import com.lge.music.util.MusicUtils;
import com.lge.music.util.ToastUtil;
import com.lge.os.Build;

public class SleepTimerFragment extends PreferenceFragmentCompat {

    public static final int ITEM_LENGTH = 6;
    /**
     * Indexes 0..5 here match sleepTime, the title and toast string arrays and MusicUtils' saved
     * index.
     */
    RadioButtonPreference[] Items = new RadioButtonPreference[ITEM_LENGTH];
    /**
     * Delays in seconds for each index, e.g. index 1 ("10min") is 600 = 10 × 60, and index 0
     * ("None") is 0.
     */
    final int[] sleepTime = { 0, 600, 1200, 1800, 3600, 7200 };

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.sleep_timer_preference);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, not only on creation, so the checked row follows the currently
        // saved timer index.
        showSleepTimerPreference();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = getListView();
        recyclerView.addItemDecoration(new EmptyDecoration(getContext()));
        // Horizontal padding is list_item_padding on both sides, with no top padding and a large
        // footer height at the bottom.
        recyclerView.setPadding(getResources().getDimensionPixelOffset(R.dimen.list_item_padding), 0,
                getResources().getDimensionPixelOffset(R.dimen.list_item_padding),
                getResources().getDimensionPixelOffset(R.dimen.list_item_footer_height_large));
        recyclerView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
    }

    private void showSleepTimerPreference() {
        // If the saved index is outside 0..5, the loop below leaves every row unchecked.
        int saveIndex = MusicUtils.getSleepTimerIndex();
        final String[] tempStrings = getResources().getStringArray(R.array.sp_Music_autostop_items_NORMAL);
        try {
            Items[0] = (RadioButtonPreference) getPreferenceScreen().findPreference("None");
            Items[0].setTitle(tempStrings[0]);
            Items[1] = (RadioButtonPreference) getPreferenceScreen().findPreference("10min");
            Items[1].setTitle(tempStrings[1]);
            Items[2] = (RadioButtonPreference) getPreferenceScreen().findPreference("20min");
            Items[2].setTitle(tempStrings[2]);
            Items[3] = (RadioButtonPreference) getPreferenceScreen().findPreference("30min");
            Items[3].setTitle(tempStrings[3]);
            Items[4] = (RadioButtonPreference) getPreferenceScreen().findPreference("60min");
            Items[4].setTitle(tempStrings[4]);
            Items[5] = (RadioButtonPreference) getPreferenceScreen().findPreference("120min");
            Items[5].setTitle(tempStrings[5]);
            // Exactly one row ends up checked when saveIndex is in range; all others are
            // explicitly cleared.
            for (int i = 0; i < ITEM_LENGTH; i++) {
                if (i == saveIndex) {
                    Items[i].setChecked(true);
                } else {
                    Items[i].setChecked(false);
                }
            }
        } catch (Exception e) {
            ELog.e(e.toString());
        }
        // This loop runs outside the try block, so it relies on all six lookups above having
        // succeeded.
        for (int i = 0; i < ITEM_LENGTH; i++) {
            // The final copy lets each anonymous listener keep its own index; e.g. the "30min" row
            // keeps position 3.
            final int position = i;
            Items[i].setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // For position 3 this calls startSleepTimer(3, 1800, activity). The same index
                    // then picks toast [3] and log "30m".
                    MusicUtils.startSleepTimer(position, sleepTime[position], getActivity());
                    // Clearing every row first leaves the tapped row as the only checked one.
                    initPreference();
                    Items[position].setChecked(true);

                    // the "off" toast is only shown on older UI versions
                    if (position != 0 || Build.LGUI_VERSION.RELEASE < 100) {
                        ToastUtil.showToast(getActivity(),
                                getResources().getStringArray(R.array.sp_Music_autostop_toasts)[position]);
                    }
                    int value = position;

                    if (value >= 0) {
                        switch (value) {
                            case 1:
                                LDBUtils.sendLog(getActivity().getApplicationContext(), "Music_Timer", "10m");
                                break;
                            case 2:
                                LDBUtils.sendLog(getActivity().getApplicationContext(), "Music_Timer", "20m");
                                break;
                            case 3:
                                LDBUtils.sendLog(getActivity().getApplicationContext(), "Music_Timer", "30m");
                                break;
                            case 4:
                                LDBUtils.sendLog(getActivity().getApplicationContext(), "Music_Timer", "60m");
                                break;
                            case 5:
                                LDBUtils.sendLog(getActivity().getApplicationContext(), "Music_Timer", "120m");
                                break;
                            // Reached only for position 0, which logs "Off".
                            default:
                                LDBUtils.sendLog(getActivity().getApplicationContext(), "Music_Timer", "Off");
                        }
                    }
                    // The screen closes right after a choice, so the new checked state is mainly
                    // seen on the next start.
                    getActivity().finish();
                    return false;
                }
            });
        }
    }

    public void initPreference() {
        for (int i = 0; i < ITEM_LENGTH; i++) {
            Items[i].setChecked(false);
        }
    }

    @Override
    public RecyclerView.Adapter onCreateAdapter(PreferenceScreen preferenceScreen) {
        // Replaces the default adapter so each row's background depends on its position.
        return new CustomPreferenceAdapter(preferenceScreen);
    }

    /**
     * Relies on the screen holding exactly the six rows in order, so position 5 is the last one.
     */
    public class CustomPreferenceAdapter extends PreferenceGroupAdapter {

        public CustomPreferenceAdapter(PreferenceGroup preferenceGroup) {
            super(preferenceGroup);
        }

        @Override
        public void onBindViewHolder(PreferenceViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            ImageView divider = (ImageView) holder.findViewById(R.id.list_divider);
            // The last row gets the bottom-rounded ripple and no divider, since nothing follows
            // it.
            if (position == 5) {
                holder.itemView.setForeground(getContext().getDrawable(R.drawable.list_ripple_lightblue_bottom));
                divider.setVisibility(View.GONE);
            } else if (position == 0) {
                holder.itemView.setForeground(getContext().getDrawable(R.drawable.list_ripple_lightblue_top));
                divider.setVisibility(View.VISIBLE);
            } else {
                holder.itemView.setForeground(getContext().getDrawable(R.drawable.list_ripple_lightblue_middle));
                divider.setVisibility(View.VISIBLE);
            }
        }
    }
}
