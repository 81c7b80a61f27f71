/*
 * Animates a music list's switch between normal mode and select mode: list rows slide sideways
 * while their checkboxes scale and fade in or out, the action bar cross-fades between two layouts,
 * and a bottom command bar grows or shrinks in height. Row views and the action bar checkbox size
 * come from an ISelectModeAnimationCallback supplied at construction, and per-row parts come from
 * rows that implement ISelectModeAnimationCallbackForRow. Each public start method builds its
 * ViewPropertyAnimators and wraps them in an ObjectAnimator, whose listener updates
 * mCheckboxAnimating or runs the caller's follow-up Runnable. Horizontal offsets pass through
 * getTranslationValue, so every slide flips direction in right-to-left locales.
 */
package com.lge.music.ui.selectmode;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.CheckBox;

import com.lge.music.ui.HeightAnimLinearLayout;
import com.lge.music.ui.adapter.entryscreen.IListInfo;
import com.lge.music.ui.common.recyclerview.ListItemView;
import com.lge.music.util.ELog;
import com.lge.music.util.MusicUtils;

import java.util.ArrayList;

/**
 * Holds one callback, one Handler and the last checkbox layout size read from a row; every
 * animation is started from the caller's thread and the follow-ups go back through that Handler or
 * a view's message queue.
 */
public class SelectModeAnimation {

    // for both showCheckbox true / false
    private static int DURATION_CHECKBOX_TRANSLATE_ANIM = 200 * 2;
    /**
     * Row collapse time used by getAnimationArrayList: 150 * 2 = 300 ms; the checkbox and
     * translate time above is 200 * 2 = 400 ms.
     */
    private static int DURATION_LIST_ROW_GOING_UP_ANIM = 150 * 2;
    /**
     * Provides the action bar checkbox size and looks up row views by adapter position; it is
     * dereferenced without a null check, so it must be non-null.
     */
    private ISelectModeAnimationCallback mCallback;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * delayed follow-ups run on that thread, normally the UI thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Set true by the listener of either startCheckboxAnimation method when the animation starts
     * and false when it ends; this class only writes it.
     */
    private boolean mCheckboxAnimating = false;
    private boolean mAnimating = false;
    /**
     * Overwritten by each row passed to the translate builders, so after a pass it holds the size
     * reported by the last row handled.
     */
    private float mCheckboxLayoutSize = 0;
    /**
     * Property name given to ObjectAnimator, which by the usual setter naming rule drives
     * setHeightFraction on the target view.
     */
    public static final String HEIGHT_FRACTION = "heightFraction";
    /**
     * Cubic Bezier control points (x1, y1, x2, y2) for the easing curves; only the ease-in-out
     * cubic and ease-in-out expo curves are referenced below.
     */
    private PathInterpolator mEaseOutCubicInterpolator =
            new PathInterpolator(0.09f, 0.47f, 0.32f, 0.91f);
    private PathInterpolator mEaseInOutCubicInterpolator =
            new PathInterpolator(0.69f, 0.01f, 0.37f, 0.99f);
    private PathInterpolator mEaseOutSineInterpolator =
            new PathInterpolator(0.51f, 0.13f, 0.52f, 0.93f);
    private PathInterpolator mEaseInOutExpoInterpolator =
            new PathInterpolator(0.7f, 0.0f, 0.36f, 1f);

    /**
     * Rows that getAnimationArrayList collapses; nothing in this class adds to the list, so it
     * stays empty unless filled elsewhere.
     */
    private ArrayList<View> mVisibleSelectedViews = new ArrayList<>();
    /**
     * Flag kept for callers through shouldUpdateList and setShouldUpdateList; no animation here
     * reads or changes it.
     */
    private boolean mShouldUpdateList = false;

    /**
     * Stores the callback; the Handler field is created at the same time, so the choice of thread
     * is fixed here.
     */
    public SelectModeAnimation(ISelectModeAnimationCallback callback) {
        mCallback = callback;
    }

    /**
     * Animates every visible row of listInfo at once; afterAnimation, if non-null, runs 100 ms
     * after the 400 ms animation ends, so a mode change lands after the rows settle.
     */
    public void startCheckboxAnimation(IListInfo listInfo, boolean showCheckbox,
            final Runnable afterAnimation) {
        ELog.d("[startCheckboxAnimation] showCheckbox ? " + showCheckbox);

        // The list holds two entries per animatable row, the row slide and its checkbox scale, and
        // entries are null for rows without a checkbox.
        ObjectAnimator animator =
                ObjectAnimator.ofPropertyValuesHolder(getTranslateAnimationArray(listInfo, showCheckbox));

        // Sets 400 ms so this wrapper's end, and so the posted follow-up, lines up with the 400 ms
        // row animators built inside.
        animator.setDuration(DURATION_CHECKBOX_TRANSLATE_ANIM);
        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                ELog.d("[checkboxAnim] start");
                mCheckboxAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ELog.d("[checkboxAnim] done");
                mCheckboxAnimating = false;

                // run the follow-up action shortly after the animation ends
                if (afterAnimation != null) {
                    // Posting with a delay, instead of running inline, keeps the follow-up out of
                    // the animator's own end callback.
                    ELog.d("[startCheckboxAnimation] "
                            + "post runnable will be executed after checkbox animation");
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            afterAnimation.run();
                        }
                    }, 100);
                }
            }
        });
        animator.start();
    }

    /**
     * Same flow as startCheckboxAnimation but for one view, such as a row bound while the mode
     * change is in progress; a view that does not implement the row interface yields an empty
     * list.
     */
    public void startCheckboxAnimationForEachView(View view, boolean showCheckbox,
            final Runnable afterAnimation) {
        ELog.d("[startCheckboxAnimation] showCheckbox ? " + showCheckbox);

        // Builds at most two animators, the slide and the checkbox scale, for this single row.
        ObjectAnimator animator = ObjectAnimator
                .ofPropertyValuesHolder(getTranslateAnimationArray(showCheckbox, view));

        animator.setDuration(DURATION_CHECKBOX_TRANSLATE_ANIM);
        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                ELog.d("[checkboxAnim] start");
                mCheckboxAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ELog.d("[checkboxAnim] done");
                mCheckboxAnimating = false;

                // run the follow-up action shortly after the animation ends
                if (afterAnimation != null) {
                    ELog.d("[startCheckboxAnimation] "
                            + "post runnable will be executed after checkbox animation");
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            afterAnimation.run();
                        }
                    }, 100);
                }
            }
        });
        animator.start();
    }

    /**
     * A null layout only logs and returns, and then afterAnim is never run. Showing reveals the
     * bar by animating heightFraction from 0 to 1 over 200 ms, and hiding reverses it and then
     * sets the bar GONE.
     */
    public void startBottomCommandBarAnimation(final View bottomCmdLayout, boolean showCheckbox,
            final Runnable afterAnim) {
        if (null == bottomCmdLayout) {
            ELog.w("bottomCmdLayout is null");
            return;
        }
        // When showCheckbox is true the bar is made VISIBLE first, so the next layout pass
        // measures its real height before the pre-draw callback reads it.
        if (showCheckbox) {
            bottomCmdLayout.setVisibility(View.VISIBLE);

            // Only HeightAnimLinearLayout supports the height fraction; any other view appears at
            // once and the follow-up is just posted.
            if (bottomCmdLayout instanceof HeightAnimLinearLayout) {
                // Waiting for pre-draw means layout has run, so getHeight returns the measured
                // height instead of 0.
                bottomCmdLayout.getViewTreeObserver()
                        .addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                            @Override
                            public boolean onPreDraw() {
                                // Removing the listener first makes this body run once even though
                                // pre-draw fires on every frame.
                                bottomCmdLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                                // Records the full height only the first time; a later call that
                                // finds a non-zero origin height keeps it, so the fraction keeps
                                // scaling against the first measured value.
                                if (0 == ((HeightAnimLinearLayout) bottomCmdLayout).getOriginHeight()) {
                                    final int h = bottomCmdLayout.getHeight();
                                    ((HeightAnimLinearLayout) bottomCmdLayout).setOriginHeight(h);
                                }
                                // Clears any leftover vertical offset so the height animation
                                // starts from the bar's laid-out position.
                                bottomCmdLayout.setTranslationY(0);

                                // Fraction 0.0 to 1.0; for example, with an origin height of 120
                                // px, a linear halfway point of 0.5 would give 60 px, assuming the
                                // layout multiplies its origin height by the fraction.
                                ObjectAnimator animator = ObjectAnimator.ofFloat(
                                        (HeightAnimLinearLayout) bottomCmdLayout, HEIGHT_FRACTION,
                                        0.0f, 1.0f);
                                animator.setDuration(200);
                                animator.setInterpolator(new LinearInterpolator());
                                animator.addListener(new AnimatorListenerAdapter() {

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        if (afterAnim != null) {
                                            afterAnim.run();
                                        }
                                    }
                                });
                                animator.start();
                                // Returning false cancels this frame's draw, so the bar is not
                                // drawn once at full height before the animation's first frame.
                                return false;
                            }
                        });
            } else {
                // A plain View gets no animation; the follow-up goes onto the Handler's queue so
                // it still runs after this call returns, as in the animated path.
                mHandler.post(afterAnim);
            }

        } else { // from edit mode to normal mode
            // Leaving select mode: shrink the height fraction from 1.0 to 0.0, then hide.
            if (bottomCmdLayout instanceof HeightAnimLinearLayout) {
                ObjectAnimator animator = ObjectAnimator
                        .ofFloat((HeightAnimLinearLayout) bottomCmdLayout, HEIGHT_FRACTION, 1.0f, 0.0f);
                animator.setDuration(200);
                animator.setInterpolator(new LinearInterpolator());
                animator.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (afterAnim != null) {
                            afterAnim.run();
                        }
                        // GONE is set after afterAnim has run, so the follow-up still sees the bar
                        // VISIBLE and at zero fraction.
                        bottomCmdLayout.setVisibility(View.GONE);
                    }
                });
                animator.start();
            } else {
                // Hidden at once, and the follow-up is queued rather than run inline, which keeps
                // the same ordering as the animated branch.
                bottomCmdLayout.setVisibility(View.GONE);
                mHandler.post(afterAnim);
            }
        }
    }

    /**
     * Cross-fades the action bar: normalMode (may be null) and selectMode slide by the action bar
     * checkbox size in opposite directions, and checkbox scales between 0.6 and 1.0. selectMode
     * and checkbox are dereferenced directly, so they must be non-null; afterRun is posted to
     * selectMode after a 400 ms wrapper animator ends.
     */
    public void startActionbarAnimation(final View normalMode, final View selectMode,
            final CheckBox checkbox, boolean showCheckbox, final Runnable afterRun) {
        ArrayList<ViewPropertyAnimator> animatorArrayList = new ArrayList<>();
        ViewPropertyAnimator normalAnimator = null;
        ViewPropertyAnimator selectAnimator = null;
        ViewPropertyAnimator checkboxAnimator = null;

        // For example, an offset of 48 px makes normalMode leave toward +48 and selectMode enter
        // from -48 in left-to-right locales, and the signs flip in right-to-left ones.
        float offset = mCallback.getActionbarCheckboxLayoutSize();
        if (showCheckbox) {
            // normalMode starts fully opaque and fades out while sliding; its end action sets it
            // GONE and then restores alpha 1 and translation 0, so the next exit animation starts
            // from a clean state.
            if (normalMode != null) {
                normalMode.setAlpha(1.0f);
                normalAnimator = normalMode.animate()
                        .translationX(getTranslationValue(offset))
                        .setDuration(DURATION_CHECKBOX_TRANSLATE_ANIM)
                        .alpha(0.0f)
                        .setStartDelay(1)
                        .setInterpolator(mEaseInOutCubicInterpolator)
                        .setListener(withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                normalMode.setVisibility(View.GONE);
                                normalMode.setAlpha(1.0f);
                                normalMode.setTranslationX(0);
                            }
                        }));
            }

            // selectMode is placed at -offset and made transparent before it becomes VISIBLE, so
            // it never flashes at its final position.
            selectMode.setTranslationX(getTranslationValue(-offset));
            selectMode.setAlpha(0.0f);
            selectMode.setVisibility(View.VISIBLE);

            // Slides selectMode to 0 and fades it in; the end action forces translation to exactly
            // 0.
            selectAnimator = selectMode.animate().translationX(0).alpha(1.0f)
                    .setDuration(DURATION_CHECKBOX_TRANSLATE_ANIM).setStartDelay(1)
                    .setInterpolator(mEaseInOutCubicInterpolator)
                    .setListener(withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            selectMode.setTranslationX(0);
                        }
                    }));

            // Checkbox grows from 60% to full size while fading in; the one-millisecond start
            // delay matches the other action bar animators so all three start on the same frame.
            checkbox.setVisibility(View.VISIBLE);
            checkbox.setScaleX(0.6f);
            checkbox.setScaleY(0.6f);
            checkbox.setAlpha(0.0f);
            checkboxAnimator = checkbox.animate().scaleX(1.0f)
                    .scaleY(1.0f)
                    .alpha(1.0f)
                    .setDuration(DURATION_CHECKBOX_TRANSLATE_ANIM)
                    .setInterpolator(mEaseInOutCubicInterpolator)
                    .setStartDelay(1)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            checkbox.setVisibility(View.VISIBLE);
                        }
                    });
        } else {
            // On exit normalMode is placed at +offset and transparent, then made VISIBLE, and it
            // slides back to 0 while fading in.
            if (normalMode != null) {
                normalMode.setAlpha(0.0f);
                normalMode.setVisibility(View.VISIBLE);
                normalMode.setTranslationX(getTranslationValue(offset));
                normalAnimator = normalMode.animate().translationX(0).alpha(1.0f)
                        .setDuration(DURATION_CHECKBOX_TRANSLATE_ANIM).setStartDelay(1)
                        .setInterpolator(mEaseInOutCubicInterpolator)
                        .setListener(withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                normalMode.setTranslationX(0);
                                normalMode.setAlpha(1.0f);
                            }
                        }));
            }

            // selectMode is reset to its resting state before sliding toward -offset and fading
            // out; on end it becomes GONE with alpha restored to 1 for the next entry.
            selectMode.setTranslationX(0);
            selectMode.setAlpha(1.0f);
            selectMode.setVisibility(View.VISIBLE);

            selectAnimator = selectMode.animate()
                    .translationX(getTranslationValue(-offset))
                    .alpha(0.0f)
                    .setDuration(DURATION_CHECKBOX_TRANSLATE_ANIM)
                    .setStartDelay(1)
                    .setInterpolator(mEaseInOutCubicInterpolator)
                    .setListener(withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            selectMode.setVisibility(View.GONE);
                            selectMode.setAlpha(1.0f);
                        }
                    }));

            // Checkbox shrinks to 60% and fades out, then is set GONE; scale and alpha are left at
            // the shrunken values until the next show resets them.
            checkbox.setVisibility(View.VISIBLE);
            checkbox.setScaleX(1.0f);
            checkbox.setScaleY(1.0f);
            checkbox.setAlpha(1.0f);
            checkboxAnimator = checkbox.animate()
                    .scaleX(0.6f)
                    .scaleY(0.6f)
                    .alpha(0.0f)
                    .setDuration(DURATION_CHECKBOX_TRANSLATE_ANIM)
                    .setInterpolator(mEaseInOutCubicInterpolator)
                    .setStartDelay(1)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            checkbox.setVisibility(View.GONE);
                        }
                    });
        }

        // A null normalMode contributes no animator, so the list holds two or three entries.
        if (normalAnimator != null) {
            animatorArrayList.add(normalAnimator);
        }
        animatorArrayList.add(selectAnimator);
        animatorArrayList.add(checkboxAnimator);

        // Wraps the view animators so one listener can fire after the shared 400 ms period.
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(animatorArrayList);
        animator.setDuration(DURATION_CHECKBOX_TRANSLATE_ANIM);

        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // Posting to selectMode delays afterRun until the view's message queue runs it,
                // which is after this end callback returns.
                selectMode.post(new Runnable() {

                    @Override
                    public void run() {
                        if (afterRun != null) {
                            afterRun.run();
                        }
                    }
                });
                super.onAnimationEnd(animation);
            }
        });
        animator.start();
    }

    /**
     * Builds one collapse animator per entry of mVisibleSelectedViews, each taking heightFraction
     * from 1.0 to 0.0 over 300 ms and restoring the row's alpha to 1 on end; an empty list gives
     * an empty result.
     */
    private ArrayList<Animator> getAnimationArrayList() {
        ArrayList<Animator> animatorArrayList = new ArrayList<>();
        ELog.d("[getAnimationArrayList] " + mVisibleSelectedViews.size());
        for (int i = 0; i < mVisibleSelectedViews.size(); i++) {
            final View view = mVisibleSelectedViews.get(i);
            ObjectAnimator animator = ObjectAnimator
                    .ofFloat(view, HEIGHT_FRACTION, 1.0f, 0.0f)
                    .setDuration(DURATION_LIST_ROW_GOING_UP_ANIM);

            // The second setInterpolator call replaces the first, so the collapse runs on the
            // ease-in-out expo curve.
            animator.setInterpolator(mEaseInOutCubicInterpolator);
            animator.setInterpolator(mEaseInOutExpoInterpolator);
            animator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Restores full opacity when the collapse ends, so the view is opaque if it is
                    // reused.
                    view.setAlpha(1.0f);
                }
            });

            animatorArrayList.add(animator);
        }
        return animatorArrayList;
    }

    /**
     * Walks the visible position range inclusively, for example 3 to 9 gives 7 rows, and adds the
     * slide and checkbox animators for each row view that implements the row interface.
     */
    private ArrayList<ViewPropertyAnimator> getTranslateAnimationArray(IListInfo list,
            boolean showCheckbox) {
        // Both positions come from the list wrapper; if last is below first, the loop does nothing
        // and the list is empty.
        int firstVisiblePos = list.getFirstVisibileItemPosition();
        int lastVisiblePos = list.getLastVisibileItemPosition();
        ELog.d("firstVisiblePos = " + firstVisiblePos + "lastVisiblePos = " + lastVisiblePos);

        ArrayList<ViewPropertyAnimator> viewArray = new ArrayList<ViewPropertyAnimator>();

        for (int i = firstVisiblePos; i <= lastVisiblePos; i++) {
            // The callback may return null or a non-row view, for example when a position has no
            // bound view; the instanceof test skips such cases.
            View view = mCallback.findViewByPosition(i);
            // check Type of Row View
            if (view instanceof ISelectModeAnimationCallbackForRow) {
                ISelectModeAnimationCallbackForRow iSelectModeViewForRow =
                        (ISelectModeAnimationCallbackForRow) view;
                // for List Item row
                viewArray.add(doGetTranslateAnimation(iSelectModeViewForRow, showCheckbox));
                // Order per row is slide first, checkbox second; either may be null when the row
                // has no checkbox.
                viewArray.add(doGetCheckboxAnimation(iSelectModeViewForRow, showCheckbox));
            }
        }

        // If exit, hide the checkboxes of the view after the last visible one
        if (!showCheckbox) {
            // Looks up the row one past the last visible position through a different callback
            // method and hides its checkboxes at once with no animation, so only that single extra
            // row is handled.
            View view = mCallback.findViewByPositionFromCheckListInfos(lastVisiblePos + 1);
            if (view instanceof ListItemView) {
                final ListItemView iSelectModeViewForRow = (ListItemView) view;
                // Each checkbox is null-checked separately, since a row may have one without the
                // other.
                if (iSelectModeViewForRow.getDummyCheckbox() != null) {
                    iSelectModeViewForRow.getDummyCheckbox().setVisibility(View.GONE);
                }

                if (iSelectModeViewForRow.getCheckbox() != null) {
                    iSelectModeViewForRow.getCheckbox().setVisibility(View.GONE);
                }
            }
        }
        return viewArray;
    }

    /**
     * Single-view form used by startCheckboxAnimationForEachView; a view that does not implement
     * the row interface gives an empty list.
     */
    private ArrayList<ViewPropertyAnimator> getTranslateAnimationArray(boolean showCheckbox,
            final View view) {
        ArrayList<ViewPropertyAnimator> viewArray = new ArrayList<ViewPropertyAnimator>();

        // Same two entries, slide then checkbox, as the list-wide builder adds for each row.
        if (view instanceof ISelectModeAnimationCallbackForRow) {
            ISelectModeAnimationCallbackForRow iSelectModeViewForRow =
                    (ISelectModeAnimationCallbackForRow) view;
            // for List Item row
            viewArray.add(doGetTranslateAnimation(iSelectModeViewForRow, showCheckbox));
            viewArray.add(doGetCheckboxAnimation(iSelectModeViewForRow, showCheckbox));
        }
        return viewArray;
    }

    /**
     * Returns null when the row has no checkbox. Otherwise it scales and fades the checkbox over
     * 400 ms: from 0.6 and transparent up to 1.0 and opaque on show, or the reverse on hide.
     */
    private ViewPropertyAnimator doGetCheckboxAnimation(
            final ISelectModeAnimationCallbackForRow iSelectModeViewForRow,
            boolean showCheckbox) {
        ViewPropertyAnimator animator = null;
        // The null return passes into the animator list unchanged.
        if (iSelectModeViewForRow.getCheckbox() == null) {
            ELog.d("checkbox is null skip--");
            return null;
        }
        // The checkbox is made VISIBLE in both branches, because on hide it must stay visible
        // while it shrinks.
        if (showCheckbox) {
            final CheckBox checkbox = iSelectModeViewForRow.getCheckbox();
            checkbox.setVisibility(View.VISIBLE);
            // Skips the checkbox's own state-change drawable animation so it shows its current
            // checked state at once instead of animating into it during the scale-in.
            checkbox.jumpDrawablesToCurrentState();
            checkbox.setScaleX(0.6f);
            checkbox.setScaleY(0.6f);
            checkbox.setAlpha(0.0f);

            // setTransientStateToFalse replaces any earlier listener on this view's animator and
            // clears transient state as the animation runs.
            animator = checkbox.animate().scaleX(1.0f).scaleY(1.0f).alpha(1.0f)
                    .setDuration(DURATION_CHECKBOX_TRANSLATE_ANIM)
                    .setInterpolator(mEaseInOutCubicInterpolator)
                    .setListener(setTransientStateToFalse(checkbox))
                    .setStartDelay(1);
        } else {
            final CheckBox checkbox = iSelectModeViewForRow.getCheckbox();

            // Starts the hide from full scale and opacity, even if an earlier animation left other
            // values.
            checkbox.setVisibility(View.VISIBLE);
            checkbox.setScaleX(1.0f);
            checkbox.setScaleY(1.0f);
            checkbox.setAlpha(1.0f);

            // The end action puts scale and alpha back to 1 so a later show starts from known
            // values; hiding the view is left to the row slide's end action, which sets the
            // checkbox GONE.
            animator = checkbox.animate().scaleX(0.6f).scaleY(0.6f).alpha(0.0f)
                    .setDuration(DURATION_CHECKBOX_TRANSLATE_ANIM)
                    .setInterpolator(mEaseInOutCubicInterpolator)
                    .setListener(setTransientStateToFalse(checkbox))
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            checkbox.setAlpha(1.0f);
                            checkbox.setScaleX(1.0f);
                            checkbox.setScaleY(1.0f);
                        }
                    })
                    .setStartDelay(1);
        }
        return animator;
    }

    /**
     * Picks the show or hide slide; both return null when the row has no checkbox, which also
     * skips the slide.
     */
    private ViewPropertyAnimator doGetTranslateAnimation(
            ISelectModeAnimationCallbackForRow iSelectModeViewForRow, boolean showCheckbox) {
        if (showCheckbox) {
            return getTranslateAnimationToShowCheckbox(iSelectModeViewForRow);
        } else {
            return getTranslateAnimationToHideCheckbox(iSelectModeViewForRow);
        }
    }

    /**
     * Shows the checkbox column by sliding the whole row from -checkboxLayoutSize back to 0 over
     * 400 ms, and sends setXFraction values from -1 to 0 as it moves.
     */
    private ViewPropertyAnimator getTranslateAnimationToShowCheckbox(
            final ISelectModeAnimationCallbackForRow iselectModeViewForRow) {

        // Without a checkbox the row is not slid at all.
        final CheckBox checkbox = iselectModeViewForRow.getCheckbox();
        if (checkbox == null) {
            ELog.d("checkbox is null skip--");
            return null;
        }
        // The dummy checkbox is used without a null check here, so a row that has a checkbox must
        // also return a dummy.
        final CheckBox dummyCheckbox = iselectModeViewForRow.getDummyCheckbox();
        final View view = iselectModeViewForRow.getView();

        // store the checkbox layout size of the row
        mCheckboxLayoutSize = iselectModeViewForRow.getCheckboxLayoutSize();

        // The checkbox is shown and the dummy hidden before the first frame; INVISIBLE keeps the
        // dummy's layout space, whereas GONE would drop it.
        checkbox.jumpDrawablesToCurrentState();
        checkbox.setVisibility(View.VISIBLE);
        dummyCheckbox.setVisibility(View.INVISIBLE);
        // For example, a size of 56 px places the row at -56 in left-to-right locales and +56 in
        // right-to-left ones, so the checkbox column begins off screen.
        view.setTranslationX(getTranslationValue(-mCheckboxLayoutSize));
        // Sets an initial fraction of 0.9999 before the first update replaces it with values from
        // -1 upward.
        iselectModeViewForRow.setXFraction(0.9999f, true);

        // row slides from -checkboxLayoutSize back to 0
        return view
                .animate()
                .translationX(0)
                .setDuration(DURATION_CHECKBOX_TRANSLATE_ANIM)
                .setInterpolator(mEaseInOutCubicInterpolator)
                .setListener(setTransientStateToFalse(view))
                .setStartDelay(1)
                .setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Maps animated fraction 0 to 1 onto -1 to 0; for example, fraction 0.25
                        // sends -0.75, and the last frame sends 0.
                        float curTranslationX = animation.getAnimatedFraction() - 1;
                        iselectModeViewForRow.setXFraction(curTranslationX, true);
                    }
                });
    }

    /**
     * Hides the checkbox column by sliding the row from 0 to -checkboxLayoutSize, then snaps it
     * back to 0 with both checkboxes GONE, so the content fills the freed space.
     */
    private ViewPropertyAnimator getTranslateAnimationToHideCheckbox(
            final ISelectModeAnimationCallbackForRow iSelectModeViewForRow) {

        // No checkbox means no slide and a null result, as in the show path.
        final CheckBox checkbox = iSelectModeViewForRow.getCheckbox();

        if (checkbox == null) {
            ELog.d("checkbox is null skip--");
            return null;
        }
        // The dummy is dereferenced in the end action, so it must be non-null whenever the
        // checkbox is.
        final CheckBox dummyCheckbox = iSelectModeViewForRow.getDummyCheckbox();
        final View view = iSelectModeViewForRow.getView();

        // store the checkbox layout size of the row
        mCheckboxLayoutSize = iSelectModeViewForRow.getCheckboxLayoutSize();

        // row slides from 0 to -checkboxLayoutSize
        ELog.d("[animating...] hash : " + view.hashCode());

        // The update listener sends the raw fraction from 0 to 1; for example, 0.5 is sent halfway
        // through.
        return view
                .animate()
                .translationX(getTranslationValue(-mCheckboxLayoutSize))
                .setDuration(DURATION_CHECKBOX_TRANSLATE_ANIM)
                .setInterpolator(mEaseInOutCubicInterpolator)
                .setListener(setTransientStateToFalse(view))
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        ELog.d("[animating...end] hash : " + view.hashCode());
                        // Translation goes back to 0 in the same step that removes the checkboxes,
                        // so the row shifts as the column collapses instead of staying offset.
                        view.setTranslationX(0);
                        checkbox.setVisibility(View.GONE);
                        dummyCheckbox.setVisibility(View.GONE);
                        // A final setXFraction of 1.0 with false as the second argument, unlike
                        // the true passed during the animation.
                        iSelectModeViewForRow.setXFraction(1.0f, false); // reset
                    }
                })
                .setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // The fraction grows from 0 to 1 while translation moves toward
                        // -checkboxLayoutSize.
                        float curTranslationX = animation.getAnimatedFraction();
                        iSelectModeViewForRow.setXFraction(curTranslationX, true);
                    }
                });
    }

    /**
     * Adapts a Runnable into a listener that runs it only from onAnimationEnd; a null Runnable
     * makes the end callback a no-op.
     */
    private Animator.AnimatorListener withEndAction(final Runnable afterAnimation) {
        return new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                ELog.d("[withEndAction] on end");
                // Start, cancel and repeat are no-ops, so the Runnable is tied only to the end
                // callback.
                if (afterAnimation != null) {
                    afterAnimation.run();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        };
    }

    /**
     * Returns a listener that calls setHasTransientState(false) on the view at start, end and
     * cancel.
     */
    private Animator.AnimatorListener setTransientStateToFalse(final View view) {
        return new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                ELog.d("[onAnimationStart] set transient state to false manually");
                // Clearing transient state at the start as well as the end means the view is not
                // flagged as transient while it slides, which list containers check before reusing
                // a row.
                view.setHasTransientState(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ELog.d("[onAnimationEnd] Endset transient state to false manually");
                view.setHasTransientState(false);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                view.setHasTransientState(false);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {}
        };
    }

    /**
     * Mirrors a horizontal offset for right-to-left layouts: for example, -56 stays -56 in a
     * left-to-right locale and becomes +56 in a right-to-left one; zero is unchanged.
     */
    private float getTranslationValue(float translationValue) {
        // The locale is checked on every call, so a direction change between animations is picked
        // up.
        if (MusicUtils.isRTLLocale()) {
            translationValue = -translationValue;
        }

        return translationValue;
    }

    /**
     * Returns the flag stored by setShouldUpdateList, false until set; no method here changes it.
     */
    public boolean shouldUpdateList() {
        return mShouldUpdateList;
    }

    /**
     * Stores the caller's flag as given; it has no effect on any animation in this class.
     */
    public void setShouldUpdateList(boolean shouldUpdateList) {
        mShouldUpdateList = shouldUpdateList;
    }
}
