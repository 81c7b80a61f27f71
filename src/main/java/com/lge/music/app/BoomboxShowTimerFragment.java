/*
 * Shows a settings list of four radio-button choices for a boombox show timer, restoring the saved
 * choice each time the fragment starts and saving a new one on click. The playback service is
 * bound in onCreate and unbound in onDestroy, and its reference arrives only in
 * onServiceConnected. A click saves the chosen index, unchecks every item and then checks the
 * clicked one. It then notifies the service if connected, logs the choice and finishes the host
 * activity. A custom adapter gives each row a top, middle or bottom ripple foreground by its
 * position.
 */
package com.lge.music.app;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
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
import com.lge.music.playback.IMediaPlaybackService;
import com.lge.music.ui.common.recyclerview.EmptyDecoration;
import com.lge.music.ui.preference.RadioButtonPreference;
import com.lge.music.util.ELog;
import com.lge.music.util.LDBUtils;
import com.lge.music.util.MusicServiceHelper;
import com.lge.music.util.PreferenceUtils;

public class BoomboxShowTimerFragment extends PreferenceFragmentCompat implements ServiceConnection {
    /**
     * Filled by key lookups in showBoomboxShowTimerPreference; index i matches both the saved
     * timer value and the i-th entry of the title string array, and the click listeners and
     * initPreference read it afterwards.
     */
    RadioButtonPreference[] Items = new RadioButtonPreference[4];
    /**
     * Bounds every loop over Items, so it has to stay equal to the array size and to the number of
     * keys looked up.
     */
    public static final int ITEM_LENGTH = 4;

    private IMediaPlaybackService mService;
    private MusicServiceHelper.ServiceToken mToken;

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        addPreferencesFromResource(R.xml.boombox_show_timer_preference);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView rView = getListView();
        rView.addItemDecoration(new EmptyDecoration(getContext()));
        rView.setPadding(getResources().getDimensionPixelOffset(R.dimen.list_item_padding), 0,
                getResources().getDimensionPixelOffset(R.dimen.list_item_padding),
                getResources().getDimensionPixelOffset(R.dimen.list_item_footer_height_large));
        rView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The token is kept only so onDestroy can unbind the same connection.
        mToken = MusicServiceHelper.bindToService(getContext(), this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so titles, checks and listeners are rebuilt and a value saved while
        // the fragment was stopped is shown.
        showBoomboxShowTimerPreference();
    }

    @Override
    public void onDestroy() {
        MusicServiceHelper.unbindFromService(mToken);
        super.onDestroy();
    }

    private void showBoomboxShowTimerPreference() {
        boolean[] mChecked = new boolean[4];
        // The saved index picks the checked row; for example 2 checks Items[2], the "20min"
        // preference, and a value outside 0..3 leaves every row unchecked.
        int tmp = PreferenceUtils.loadBoomboxShowTimer(getActivity().getApplicationContext());
        final String[] mTimerList = this.getResources().getStringArray(R.array.boombox_show_timer_items);
        // A failed lookup or cast is only logged, and the rest of this block is skipped.
        try {
            Items[0] = (RadioButtonPreference) this.getPreferenceScreen().findPreference("5min");
            Items[0].setTitle(mTimerList[0]);

            Items[1] = (RadioButtonPreference) this.getPreferenceScreen().findPreference("10min");
            Items[1].setTitle(mTimerList[1]);

            Items[2] = (RadioButtonPreference) this.getPreferenceScreen().findPreference("20min");
            Items[2].setTitle(mTimerList[2]);

            Items[3] = (RadioButtonPreference) this.getPreferenceScreen().findPreference("30min");
            Items[3].setTitle(mTimerList[3]);

            for (int i = 0; i < ITEM_LENGTH; i++) {
                if (i == tmp) {
                    mChecked[i] = true;
                } else {
                    mChecked[i] = false;
                }
                Items[i].setChecked(mChecked[i]);
            }
        } catch (Exception e) {
            ELog.e(e.toString());
        }

        for (int i = 0; i < ITEM_LENGTH; i++) {
            // Copied into a final local so each anonymous listener keeps its own index rather than
            // the loop variable.
            final int position = i;

            Items[i].setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Persisting the index first means the next loadBoomboxShowTimer, and so the
                    // next onStart, restores this choice.
                    PreferenceUtils.saveBoomboxShowTimer(
                            getActivity().getApplicationContext(), position);
                    // Clearing all four before checking the clicked one keeps exactly one radio
                    // button checked.
                    initPreference();
                    Items[position].setChecked(true);

                    try {
                        // mService is null until onServiceConnected runs, so a click before the
                        // bind completes skips telling the service.
                        if (mService != null) {
                            mService.startTimeLimitter(true);
                        }
                    } catch (RemoteException e) {
                        ELog.w(e.toString());
                    }
                    LDBUtils.sendLog(getActivity().getApplicationContext(), "Music_Setting_BoomboxShowTimer", position);
                    getActivity().finish();
                    // Returning false reports the click as not handled by this listener.
                    return false;
                }
            });
        }
    }

    /**
     * Unchecks all four items; Items must already have been filled by
     * showBoomboxShowTimerPreference.
     */
    public void initPreference() {
        for (int i = 0; i < ITEM_LENGTH; i++) {
            Items[i].setChecked(false);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        ELog.i();
        // The service is fetched from the helper rather than from the binder passed in.
        mService = MusicServiceHelper.getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        ELog.d();
    }


    @Override
    public RecyclerView.Adapter onCreateAdapter(PreferenceScreen preferenceScreen) {
        return new CustomPreferenceAdapter(preferenceScreen);
    }

    public class CustomPreferenceAdapter extends PreferenceGroupAdapter {
        public CustomPreferenceAdapter(PreferenceGroup preferenceGroup) {
            super(preferenceGroup);
        }

        @Override
        public void onBindViewHolder(PreferenceViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);

            ImageView divider = (ImageView) holder.findViewById(R.id.list_divider);
            // Rows 0 and 4 are the ends of the list: 4 gets the bottom ripple and hides its
            // divider, 0 gets the top ripple. Rows 1 to 3 get the middle ripple and set the
            // divider visible again, because a recycled holder may carry the hidden state from row
            // 4.
            if (position == 4) {
                holder.itemView.setForeground(getContext().getDrawable(R.drawable.list_ripple_lightblue_bottom));
                divider.setVisibility(View.GONE);
            } else if (position == 0) {
                holder.itemView.setForeground(getContext().getDrawable(R.drawable.list_ripple_lightblue_top));
            } else {
                holder.itemView.setForeground(getContext().getDrawable(R.drawable.list_ripple_lightblue_middle));
                divider.setVisibility(View.VISIBLE);
            }
        }
    }
}
