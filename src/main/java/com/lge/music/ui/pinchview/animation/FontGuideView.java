/*
 * Shows a pinch-zoom guide over the content: a dimming layer plus a box with a percentage number
 * and a caption. The owner calls setTextSize, setScale and updateZoomText to reflect the current
 * scale, and updateFontGuideVisibility to fade the layer and the box in or out. Both are made
 * visible at once when shown, but they are only set to GONE by animation listeners when a fade-out
 * ends.
 */
package com.lge.music.ui.pinchview.animation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.music.R;
import com.lge.music.util.MusicUtils;

public class FontGuideView extends FrameLayout implements IFontGuideView {

    private TextView mFontGuideText;
    private TextView mFontGuideNumber;
    private LinearLayout mFontGuide;
    private LinearLayout mDimLayout;

    /**
     * Base sizes handed to TextView.setTextSize, which reads them as scaled pixels; setTextSize
     * multiplies them by the current font scale.
     */
    private static final int GUIDE_NUMBER_SIZE = 28;
    private static final int GUIDE_TEXT_SIZE = 16;
    private static final int ANIM_DURATION_FADE_IN = 600;
    /**
     * The dim layer fades out over 2000 ms while the guide box needs only 600 ms, so the box
     * disappears well before the dimming does.
     */
    private static final int ANIM_DURATION_FADE_OUT = 2000;
    private static final int ANIM_DURATION_FADE_OUT_FOR_GUIDE = 600;

    private AlphaAnimation mFadeInAnim;
    private AlphaAnimation mFadeOutAnim;
    private AlphaAnimation mFadeOutAnimForGuideText;

    public FontGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public FontGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FontGuideView(Context context) {
        super(context);

        initView(context);
    }

    public void initView(Context context) {
        setLayoutParams(new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Because the layout is attached to this view, the returned root is this FrameLayout, and
        // the lookups in initializeFontGuideView search its inflated children.
        View parent = inflater.inflate(R.layout.font_guide_layout, this, true);

        initializeFontGuideView(parent);
    }

    @Override
    public void setScale(float scale) {
        // Scales only the guide box, around its default pivot, so it can grow or shrink with the
        // pinch while its text size stays fixed.
        mFontGuide.setScaleX(scale);
        mFontGuide.setScaleY(scale);
    }

    @Override
    public void setTextSize(float scale) {
        // The product is truncated to int, e.g. a scale of 1.25 gives caption size 20 and number
        // size 35, and 1.33 gives 21 and 37.
        mFontGuideText.setTextSize((int) (GUIDE_TEXT_SIZE  * scale));
        mFontGuideNumber.setTextSize((int) (GUIDE_NUMBER_SIZE * scale));
    }

    @Override
    public void updateZoomText(int zoom) {
        // Arabic puts the percent sign before the number; other right-to-left languages format the
        // number with the default locale and append the sign.
        if (MusicUtils.isR2LLanguage()) {
            if (MusicUtils.getCurrentRTLLocale() == MusicUtils.RTL_LOCALES.LANG_ARABIC) {
                mFontGuideNumber.setText("%" + (String.format("%d", zoom)));
            } else {
                mFontGuideNumber.setText((String.format("%d", zoom)) + "%");
            }
        } else {
            mFontGuideNumber.setText(zoom + "%");
        }

        mFontGuideText.setText(R.string.title_font_size);
    }

    @Override
    public boolean updateFontGuideVisibility(boolean visibility, IElevationControl callback) {
        // Returns false only when showing a box that is already VISIBLE, including while its
        // fade-out is still running; hiding always returns true.
        boolean isFirstHideRun = true;

        if (mFontGuide.getVisibility() == View.VISIBLE) {
            isFirstHideRun = false;
        }

        if (visibility) {
            mDimLayout.startAnimation(mFadeInAnim);
            mFontGuide.startAnimation(mFadeInAnim);
            // Visibility is set right after the fade-in starts, so the views stay VISIBLE for the
            // whole animation and afterwards.
            mDimLayout.setVisibility(View.VISIBLE);
            mFontGuide.setVisibility(View.VISIBLE);

            callback.disableElavation();
            return isFirstHideRun;
        } else {
            // Nothing is hidden here; the listeners below set GONE only when each fade-out
            // finishes.
            mDimLayout.startAnimation(mFadeOutAnim);
            mFontGuide.startAnimation(mFadeOutAnimForGuideText);
            callback.enableElavation();
        }

        return true;
    }

    private void initializeFontGuideView(View rootView) {
        mFontGuideText = (TextView) rootView.findViewById(R.id.font_guide_text);

        mFontGuideNumber = (TextView) rootView.findViewById(R.id.font_guide_number);

        mFontGuide = (LinearLayout) rootView.findViewById(R.id.font_guide);
        mDimLayout = (LinearLayout) rootView.findViewById(R.id.dimLayout);

        mFadeInAnim = new AlphaAnimation(0.0f, 1.0f);
        mFadeInAnim.setDuration(ANIM_DURATION_FADE_IN);
        mFadeInAnim.setInterpolator(new DecelerateInterpolator(3));

        mFadeOutAnim = new AlphaAnimation(1.0f, 0.0f);
        mFadeOutAnim.setDuration(ANIM_DURATION_FADE_OUT);
        mFadeOutAnim.setInterpolator(new DecelerateInterpolator(3));

        mFadeOutAnimForGuideText = new AlphaAnimation(1.0f, 0.0f);
        mFadeOutAnimForGuideText.setDuration(ANIM_DURATION_FADE_OUT_FOR_GUIDE);
        mFadeOutAnimForGuideText.setInterpolator(new DecelerateInterpolator(3));

        // Each listener hides only its own view, so the two layers go GONE at different times,
        // matching their durations.
        mFadeOutAnim.setAnimationListener(new AnimationListenerAdapter() {

            @Override
            public void onAnimationEnd(Animation animation) {
                mDimLayout.setVisibility(View.GONE);
            }
        });

        mFadeOutAnimForGuideText.setAnimationListener(new AnimationListenerAdapter() {

            @Override
            public void onAnimationEnd(Animation animation) {
                mFontGuide.setVisibility(View.GONE);
            }
        });

    }
}
