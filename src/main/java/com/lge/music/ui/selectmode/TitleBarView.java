/*
 * Manages the title bar shown in a selection mode. onFinishInflate looks up two title text views,
 * a select-all checkbox with its clickable layout, and two sliding containers. Callers then set
 * the title text from a string resource, a selected count, or a count against a share limit, and
 * each text goes to both title views at once. Callers can also toggle the checkbox, show or hide
 * its container, and fade either text view. Most methods assume inflation found the views they
 * use.
 */
package com.lge.music.ui.selectmode;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.music.R;
import com.lge.music.ui.common.recyclerview.SlidingLayoutTransition;
import com.lge.music.util.ELog;
import com.lge.music.util.MusicUtils;

public class TitleBarView extends LinearLayout {
    /**
     * The share-count text uses this as its fixed upper limit; for example, a count of 5 gives "5
     * / 100 " followed by the lowercased songs label.
     */
    private final int MAX_COUNT_SHARE = 100;
    private TextView mTitleView;
    private TextView mTitleViewBig;
    private CheckBox mCheckView;
    public static final int UPDATE_TITLE_AND_COMMAND = 0;
    public static final int UPDATE_TITLE_AND_COMMAND_DELAY = 200;
    /**
     * Only setTitle writes this field, so getTitle keeps returning the resource title while a
     * selected count is on screen.
     */
    public String mTitleName;
    private View mSelectAllLayout;
    private View mSlidingLayout;


    private FrameLayout actionBarCBSlidingLayout;

    public TitleBarView(Context context) {
        super(context);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTitleView = (TextView) findViewById(R.id.customtitle);
        mTitleViewBig = (TextView) findViewById(R.id.customtitleBig);
        mCheckView = (CheckBox) findViewById(R.id.customcheck);
        mSelectAllLayout = findViewById(R.id.SelectAllLayout);
        actionBarCBSlidingLayout = (FrameLayout) findViewById(R.id.action_cbSlidingLayout);
        // The sliding transition is set only when the select-all view is a LinearLayout; any other
        // view type keeps its default layout changes.
        if (mSelectAllLayout instanceof LinearLayout) {
            ((LinearLayout) mSelectAllLayout).setLayoutTransition(new SlidingLayoutTransition());
        }
        mSlidingLayout = findViewById(R.id.select_all_sliding_layout);

    }

    public void setTitle(int resid) {
        mTitleName = getResources().getString(resid);
        mTitleView.setText(mTitleName);
        mTitleView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED);
        mTitleViewBig.setText(mTitleName);
        mTitleViewBig.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED);
        // Of the text setters, only setTitle makes the whole bar visible.
        setVisibility(View.VISIBLE);
    }

    public void setSelectedNumber(int count) {
        // The count is put into a localized resource format using the default locale.
        String selectedNumber = String.format(getResources().getString(R.string.sp_selected_NORMAL),
                count);
        ELog.d("setSelectedNumber " + selectedNumber);
        mTitleView.setText(selectedNumber);
        mTitleView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED);
        mTitleViewBig.setText(selectedNumber);
        mTitleViewBig.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED);
    }

    public void setSelectedNumberForShare(int count) {
        StringBuilder countMSG = new StringBuilder();
        // Right-to-left locales other than Arabic reverse the order, so a count of 5 reads "100 /
        // 5 ".
        if (MusicUtils.isR2LLanguage() && MusicUtils.getCurrentRTLLocale() != MusicUtils.RTL_LOCALES.LANG_ARABIC) {
            // Right-to-left locales other than Arabic show the limit first
            countMSG.append(String.format("%d / %d ", MAX_COUNT_SHARE, count));
        } else {
            countMSG.append(String.format("%d / %d ", count, MAX_COUNT_SHARE));
        }

        countMSG.append(getResources().getString(R.string.sp_songs_NORMAL).toLowerCase());

        // Unlike the other text setters, this one sends no accessibility text-change events.
        mTitleView.setText(countMSG.toString());
        mTitleViewBig.setText(countMSG.toString());
    }

    public void setCheckLayoutVisible(boolean visible) {
        // If a layout has no such container, this call does nothing.
        if (actionBarCBSlidingLayout != null) {
            if (visible) {
                actionBarCBSlidingLayout.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the container's space, so nearby views do not move when it is
                // hidden.
                actionBarCBSlidingLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    public String getTitle() {
        return mTitleName;
    }

    public void setChecked(boolean isChecked) {
        mCheckView.setChecked(isChecked);
    }

    public boolean isChecked() {
        return mCheckView.isChecked();
    }

    /**
     * The listener goes on the whole select-all layout, not on the checkbox, and does nothing if
     * that layout is missing.
     */
    public void setOnCheckBoxClickListener(View.OnClickListener listener) {
        if (mSelectAllLayout != null) {
            mSelectAllLayout.setOnClickListener(listener);
        }
    }

    public void setAlphaToText1(float alpha) {
        mTitleView.setAlpha(alpha);
    }

    public void setAlphaToText2(float alpha) {
        mTitleViewBig.setAlpha(alpha);
    }

    public View getSlidingLayout() {
        return mSlidingLayout;
    }

    public CheckBox getSelectAllCheckBox(){
        return mCheckView;
    }
}
