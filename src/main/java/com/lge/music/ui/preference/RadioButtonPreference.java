package com.lge.music.ui.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.lge.music.R;

/**
 * A row with a title and a radio button. It keeps only its checked state: the screen that owns a
 * group of them clears the others and checks the tapped one in its click listener, and stores the
 * choice itself. The row layout also holds the divider (R.id.list_divider) that the screens'
 * adapters show or hide.
 */
public class RadioButtonPreference extends Preference {

    private boolean mChecked = false;

    public RadioButtonPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.preference_radio_button);
    }

    public void setChecked(boolean checked) {
        if (mChecked != checked) {
            mChecked = checked;
            notifyChanged();
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        RadioButton radioButton = (RadioButton) holder.findViewById(R.id.radio_button);
        if (radioButton != null) {
            radioButton.setChecked(mChecked);
        }
    }
}
