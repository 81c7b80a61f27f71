/*
 * Shows two radio-button options for the listen mode and keeps them in step with the stored mode
 * value. onStart reads the saved mode, checks the matching option and attaches click listeners. A
 * click saves the new mode, unchecks both options, checks the tapped one and closes the hosting
 * activity. A custom adapter gives each row a top, middle or bottom ripple foreground by position,
 * using the preference count captured in onStart, and hides the divider on the last row.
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
import com.lge.music.util.PreferenceUtils;

public class ListenModeFragment extends PreferenceFragmentCompat {

    RadioButtonPreference AllSongPreference, SelectedSongPreference;
    /**
     * Number of preferences on the screen, filled in onStart; the adapter compares row positions
     * against it to find the last row, and it is 0 until onStart has run.
     */
    int mPrefCount;

    public static final String ALL_SONG_MODE = "all_songs_mode";
    public static final String SELECTED_SONG_MODE = "selected_song_mode";

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.listen_mode_preference);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The stored mode is read before the option lookups below, so the check that follows can
        // use it straight away.
        int prefMode = PreferenceUtils.loadListenMode(this.getContext());
        // A failed lookup or cast is only logged, so the option fields can stay null; the listener
        // setup below checks for null before attaching.
        try {
            AllSongPreference = (RadioButtonPreference) getPreferenceScreen().findPreference(ALL_SONG_MODE);
            SelectedSongPreference = (RadioButtonPreference) getPreferenceScreen().findPreference(SELECTED_SONG_MODE);
            mPrefCount = getPreferenceScreen().getPreferenceCount();
        } catch (Exception e) {
            ELog.e(e.toString());
        }
        // 10000: all songs mode, 10001: selected song mode
        if(prefMode == 10000){
            AllSongPreference.setChecked(true);
        }
        else{
            SelectedSongPreference.setChecked(true);
        }

        if(AllSongPreference != null) {
            AllSongPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The mode is saved before the activity finishes, so the choice is kept after
                    // the screen closes; returning false leaves the click unconsumed, so the
                    // preference's normal click handling still runs.
                    PreferenceUtils.saveListenMode(getContext(), 10000);
                    // Both options are cleared first, so only the tapped one ends up checked.
                    initPreference();
                    AllSongPreference.setChecked(true);
                    getActivity().finish();
                    return false;
                }
            });
        }

        if(SelectedSongPreference != null) {
            SelectedSongPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Same order as the all-songs listener: save 10001, clear both options, check
                    // this one, then close.
                    PreferenceUtils.saveListenMode(getContext(), 10001);
                    initPreference();
                    SelectedSongPreference.setChecked(true);
                    getActivity().finish();
                    return false;
                }
            });
        }
    }

    /**
     * Unchecks both options; each caller then checks exactly one of them.
     */
    public void initPreference() {
        AllSongPreference.setChecked(false);
        SelectedSongPreference.setChecked(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView listView = getListView();
        listView.addItemDecoration(new EmptyDecoration(this.getContext()));
        // Left and right padding use the list item padding, the top has none, and the bottom
        // leaves room for a large footer; the outside-overlay scrollbar style draws the scrollbar
        // in that padding.
        listView.setPadding(getResources().getDimensionPixelOffset(R.dimen.list_item_padding), 0,
                getResources().getDimensionPixelOffset(R.dimen.list_item_padding),
                getResources().getDimensionPixelOffset(R.dimen.list_item_footer_height_large));
        listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
    }

    @Override
    public RecyclerView.Adapter onCreateAdapter(PreferenceScreen preferenceScreen) {
        // Replaces the default adapter so rows can get position-based backgrounds.
        return new CustomPreferenceAdapter(preferenceScreen);
    }


    public class CustomPreferenceAdapter extends PreferenceGroupAdapter {
        public CustomPreferenceAdapter(PreferenceGroup preferenceGroup) {
            super(preferenceGroup);
        }

        @Override
        public void onBindViewHolder(PreferenceViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);

            ImageView imageView = (ImageView) holder.findViewById(R.id.list_divider);
            // The last-row test comes first. With three preferences, position 2 gets the bottom
            // ripple and no divider, 0 gets the top ripple and 1 the middle one; with a single
            // preference, position 0 matches this branch, not the top one.
            if (position == mPrefCount - 1) {
                holder.itemView.setForeground(getContext().getDrawable(R.drawable.list_ripple_lightblue_bottom));
                imageView.setVisibility(View.GONE);
            } else if (position == 0) {
                holder.itemView.setForeground(getContext().getDrawable(R.drawable.list_ripple_lightblue_top));
                imageView.setVisibility(View.VISIBLE);
            } else {
                holder.itemView.setForeground(getContext().getDrawable(R.drawable.list_ripple_lightblue_middle));
                imageView.setVisibility(View.VISIBLE);
            }
        }


    }

}
