/*
 * Adjusts the vertical split of the landscape player's title, controller and bottom areas before
 * each measure pass. Weights of 30, 23 and 13 are applied on one particular display ID, and in
 * multi-window mode when the window is short compared with the screen. In other cases the children
 * keep the layout parameters they already have. The context must be an Activity, because both the
 * multi-window check and the display query cast it.
 */
package com.lge.music.ui.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lge.music.R;
import com.lge.music.util.MusicUtils;

public class LandscapePlayerControllerLayout extends LinearLayout {

    /**
     * Width MATCH_PARENT (-1) and height 0, so each child's height comes from its weight alone;
     * the same objects are reused on every measure.
     */
    private LinearLayout.LayoutParams mTitleLayoutParams = new LinearLayout.LayoutParams(-1, 0);
    private LinearLayout.LayoutParams mControllerLayoutParams = new LinearLayout.LayoutParams(-1, 0);
    private LinearLayout.LayoutParams mBottomLayoutParams = new LinearLayout.LayoutParams(-1, 0);

    public LandscapePlayerControllerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        boolean isMultiWindowMode = ((Activity) getContext()).isInMultiWindowMode();
        int displayID = MusicUtils.getCurrentDisplayId(getContext());

        RelativeLayout titleLayout = (RelativeLayout) this.findViewById(R.id.player_screen_title_and_artist_area_layout);
        RelativeLayout bottomLayout = (RelativeLayout) this.findViewById(R.id.player_bottom_layout);
        LinearLayout controllerLayout = (LinearLayout) this.findViewById(R.id.controller_area);

        if(displayID == 4){
            if (controllerLayout != null) {
                // Weights total 66, e.g. a 660 px tall layout with no margins gives 300, 230 and
                // 130 px.
                mTitleLayoutParams.weight = 30;
                mControllerLayoutParams.weight = 23;
                mBottomLayoutParams.weight = 13;

                titleLayout.setLayoutParams(mTitleLayoutParams);
                controllerLayout.setLayoutParams(mControllerLayoutParams);
                bottomLayout.setLayoutParams(mBottomLayoutParams);
            }
        } else if (isMultiWindowMode) {
            // Only applied when the window is under 40 percent of the screen's longer side.
            float rate = getDivideRate();
            if (controllerLayout != null && rate < 0.4f) {
                mTitleLayoutParams.weight = 30;
                mControllerLayoutParams.weight = 23;
                mBottomLayoutParams.weight = 13;

                titleLayout.setLayoutParams(mTitleLayoutParams);
                controllerLayout.setLayoutParams(mControllerLayoutParams);
                bottomLayout.setLayoutParams(mBottomLayoutParams);
            }
        }
        // Weights are set before the parent measures, so this pass already uses them.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Divides the window's height by the longer side of the real screen. Example: on a 1080 by
     * 2340 screen, an 800 px tall window gives about 0.34.
     */
    private float getDivideRate() {
        Display display = ((Activity)getContext()).getWindowManager().getDefaultDisplay();
        Point outSize = new Point();
        Point outSizeReal = new Point();
        display.getRealSize(outSizeReal);
        display.getSize(outSize);
        int maxHeight = Math.max(outSizeReal.x, outSizeReal.y);
        return (float)outSize.y / (float)maxHeight;
    }
}
