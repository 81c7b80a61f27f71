/*
 * A trim range seek bar with a start handle, an end handle and a play indicator, each held as a
 * normalized double plus an int mirror in value units. Touch and hover events both go through
 * handleTrim. It picks a thumb with evalPressedThumb on down, moves it through trackTouchEvent,
 * and reports down, move and up to the listener. The normalized setters keep start ≤ play ≤ end
 * and a minimum start-to-end gap of BGM_TRIM_TIME_LIMITATION, then invalidate. onDraw paints
 * coloured track segments and the handle bitmaps from those same fields. While preview mode is on,
 * the play indicator is frozen at a saved position and cannot be dragged.
 */
package com.lge.music.trim;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.lge.music.R;
import com.lge.music.util.ELog;

public class TrimSeekBar extends BaseRangeSeekBar {

    /**
     * Extra pixels added to the handle width to form mSidePadding in init.
     */
    public static final int SIDE_PADDING = 10;
    /**
     * Minimum distance, in value units, that the start and end setters keep between the two
     * handles.
     */
    public static final int BGM_TRIM_TIME_LIMITATION = 1000;

    /**
     * evalPressedThumb returns only START, END, PLAY or null.
     */
    public enum Thumb {
        START,
        END,
        PLAY,
        START_PLAY,
        END_PLAY;
    }

    /**
     * The last argument of each callback is MotionEvent.ACTION_DOWN, ACTION_UP or ACTION_MOVE.
     * Hover events are reported with these same touch constants.
     */
    public interface OnTrimSeekBarChangeListener {
        void onTrimSeekBarStartChanged(TrimSeekBar trimSeekBar, int startValue, int endValue, int playValue, int motionEventAction);
        void onTrimSeekBarEndChanged(TrimSeekBar trimSeekBar, int startValue, int endValue, int playValue, int motionEventAction);
        void onTrimSeekBarPlayChanged(TrimSeekBar trimSeekBar, int playValue, int motionEventAction);
    }

    /**
     * -1 marks an int value that has not been set yet; setRange fills these in and clear resets
     * them.
     */
    private int mIntStartValue = -1;
    private int mIntEndValue = -1;
    private int mIntPlayValue = -1;

    private OnTrimSeekBarChangeListener mListener;

    private float mThumbWidth;
    private float mThumbHeight;

    private float mPlayThumbWidth;
    private float mPlayThumbHeight;

    private Bitmap mStartThumbImage;
    private Bitmap mEndThumbImage;
    private Bitmap mPlayThumbImage;

    private Paint mDefaultColorPaint;
    private Paint mAccentColorPaint;
    private Paint mAccentColorAlphaPaint;

    private boolean mIsPreviewHandlerShow;

    private double mNormalizedStartValue;
    private double mNormalizedEndValue;
    private double mNormalizedPlayValue;
    /**
     * Normalized position where the play indicator is drawn while preview is shown. It is -1 right
     * after setRange or clear, and drawThumb copies the live play value into it whenever preview
     * is hidden.
     */
    private double mPlayPositionFlagValue;

    /**
     * Offset between the finger and the grabbed handle, taken on down. trackTouchEvent subtracts
     * it so the handle does not jump to the finger.
     */
    private double mTouchGap;

    private Thumb mPressedThumb = null;

    public TrimSeekBar(Context context) {
        super(context);
    }

    public TrimSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrimSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setRange(int min, int max) {
        super.setRange(min, max);
        // A value keeps its earlier setting across range changes; only an unset (-1) value takes
        // the range default.
        if( mIntStartValue == -1 ) {
            mIntStartValue = mAbsoluteMinValue;
        }
        if( mIntEndValue == -1 ) {
            mIntEndValue = mAbsoluteMaxValue;
        }
        if( mIntPlayValue == -1 ) {
            mIntPlayValue = mAbsoluteMinValue;
        }

        mPlayPositionFlagValue = -1; //-1 isn't draw data at the time the range is set.

        invalidate();
    }

    /**
     * Resets the selection to the full span of 0..progressSize with play at the start. Start is
     * set before end, so the start clamp uses the end value that is still current.
     */
    public void clear(int progressSize) {
        super.clear(progressSize);
        mIntStartValue = 0;
        mIntEndValue = progressSize;
        mIntPlayValue = 0;
        setNormalizedStartValue(0.0);
        setNormalizedPlayValue(0.0);
        setNormalizedEndValue(1.0);

        mPlayPositionFlagValue = -1; //-1 isn't draw data at the time the range is set.
    }

    public void setStartValue(int startValue) {
        mIntStartValue = startValue;
        setNormalizedStartValue(getValueToNormalize(mIntStartValue));
    }

    public void setPlayValue(int playValue) {
        mIntPlayValue = playValue;
        setNormalizedPlayValue(getValueToNormalize(mIntPlayValue));
        // The frozen indicator position moves only when the new play value lies strictly inside
        // start..end, and this hides the preview. A value equal to start or end updates the play
        // value but leaves the flag alone.
        if(playValue > mIntStartValue && playValue < mIntEndValue ) {
            mPlayPositionFlagValue = mNormalizedPlayValue;
            mIsPreviewHandlerShow = false;
        }
    }

    public void setEndValue(int endValue) {
        mIntEndValue = endValue;
        setNormalizedEndValue(getValueToNormalize(mIntEndValue));
    }

    @Override
    protected void init (Context context, AttributeSet attrs) {
        super.init(context, attrs);

        // The three bitmaps are added to mBitmapArr in start, play, end order. Handle width and
        // height are read from the start image, so the end image is assumed to have the same size.
        mStartThumbImage = BitmapFactory.decodeResource(mResource, R.drawable.music_trim_handler_left);
        mPlayThumbImage = BitmapFactory.decodeResource(mResource, R.drawable.music_trim_play_indicator);
        mEndThumbImage = BitmapFactory.decodeResource(mResource, R.drawable.music_trim_handler_right);

        mBitmapArr.add(mStartThumbImage);
        mBitmapArr.add(mPlayThumbImage);
        mBitmapArr.add(mEndThumbImage);

        mThumbWidth = mStartThumbImage.getWidth();
        mThumbHeight = mStartThumbImage.getHeight();
        ELog.d("mThumbWidth : " + mThumbWidth);
        mPlayThumbWidth = mPlayThumbImage.getWidth();
        mPlayThumbHeight = mPlayThumbImage.getHeight();
        ELog.d("mPlayThumbWidth : " + mPlayThumbWidth + " / mPlayThumbHeight : " + mPlayThumbHeight);

        // Example: a 30 px handle gives 30 + 10 = 40 px of side padding.
        mSidePadding = mThumbWidth+ SIDE_PADDING;

        mNormalizedStartValue = 0.0;
        mNormalizedPlayValue = 0.0;
        mNormalizedEndValue = 1.0;

        mDefaultColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int index1 = mContext.getTheme().getResources().getColor(R.color.unselected, mContext.getTheme());
        // SRC_IN keeps each bitmap's alpha but fills it with the given colour. Bitmaps drawn with
        // this paint are tinted, while setColor sets the fill used for the track rectangles.
        mDefaultColorPaint.setColorFilter(
                new PorterDuffColorFilter(
                        index1, PorterDuff.Mode.SRC_IN));
        mDefaultColorPaint.setColor(index1);

        mAccentColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int index2 = mContext.getTheme().getResources().getColor(R.color.app_color_accent, mContext.getTheme());
        mAccentColorPaint.setColorFilter(
                new PorterDuffColorFilter(
                        index2, PorterDuff.Mode.SRC_IN));
        mAccentColorPaint.setColor(index2);

        mAccentColorAlphaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mAccentColorAlphaPaint.setColor(index2);
        // An alpha of 77 out of 255 is about 30% opacity. This paint draws the play-to-end part of
        // the track when preview is hidden.
        mAccentColorAlphaPaint.setAlpha(77);
    }

    public int getSelectedStartValue() {
        return normalizedToValue(mNormalizedStartValue);
    }

    public int getSelectedEndValue() {
        return normalizedToValue(mNormalizedEndValue);
    }

    public int getSelectedPlayValue() {
        return normalizedToValue(mNormalizedPlayValue);
    }

    public void setOnTrimSeekBarChangeListener(OnTrimSeekBarChangeListener listener) {
        this.mListener = listener;
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        return handleTrim(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return handleTrim(event);
    }

    /**
     * Every action returns true, so the view keeps receiving the rest of the gesture even when no
     * thumb was hit.
     */
    private boolean handleTrim(MotionEvent event) {
        final int action = event.getAction();
        final int pointerIndex;

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_HOVER_ENTER:
                pointerIndex = event.findPointerIndex(event.getPointerId(0));
                mDownMotionX = event.getX(pointerIndex);
                mDownMotionY = event.getY(pointerIndex);
                mPreviousSeekPosX = mDownMotionX;

                // mTouchGap is only refreshed for START and END. A PLAY drag ignores it and
                // follows the finger directly.
                mPressedThumb = evalPressedThumb(mDownMotionX, mDownMotionY);

                //Remember the touch position for possible dragging
                if(Thumb.START.equals(mPressedThumb) ) {
                    mTouchGap = screenToNormalized(mDownMotionX, false) - mNormalizedStartValue;
                } else if(Thumb.END.equals(mPressedThumb) ) {
                    mTouchGap = screenToNormalized(mDownMotionX, false) - mNormalizedEndValue;
                }

                if (mPressedThumb == null) {
                    return true;
                }

                // While the view is disabled a hit on a trim handle is dropped, so later move and
                // up events change nothing. A PLAY hit still works.
                if( (Thumb.START.equals(mPressedThumb) || Thumb.END.equals(mPressedThumb)) && !isEnabled()) {
                    mPressedThumb = null;
                }

                setPressed(true);

                attemptClaimDrag();

                if(mListener != null) {
                    if (Thumb.START.equals(mPressedThumb)) {
                        mListener.onTrimSeekBarStartChanged(this, getSelectedStartValue(), getSelectedEndValue(), getSelectedPlayValue(), MotionEvent.ACTION_DOWN);
                    } else if (Thumb.END.equals(mPressedThumb)) {
                        mListener.onTrimSeekBarEndChanged(this, getSelectedStartValue(), getSelectedEndValue(), getSelectedPlayValue(), MotionEvent.ACTION_DOWN);
                    } else if (Thumb.PLAY.equals(mPressedThumb)) {
                        mListener.onTrimSeekBarPlayChanged(this, getSelectedPlayValue(), MotionEvent.ACTION_DOWN);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_HOVER_EXIT:
                if (mPressedThumb != null) {
                    pointerIndex = event.findPointerIndex(event.getPointerId(0));
                    float x = event.getX(pointerIndex);

                    setPressed(false);

                    // A value is committed on release only if the finger moved more than half of
                    // mTouchScaleSlop since the last recorded seek x. This stops a plain tap from
                    // nudging the handle.
                    if (Math.abs(x - mPreviousSeekPosX) > mTouchScaleSlop / 2) {
                        trackTouchEvent(event);
                    }

                    if (mListener != null) {
                        if (Thumb.START.equals(mPressedThumb)) {
                            mListener.onTrimSeekBarStartChanged(this, getSelectedStartValue(), getSelectedEndValue(), getSelectedPlayValue(), MotionEvent.ACTION_UP);
                        } else if (Thumb.END.equals(mPressedThumb)) {
                            mListener.onTrimSeekBarEndChanged(this, getSelectedStartValue(), getSelectedEndValue(), getSelectedPlayValue(), MotionEvent.ACTION_UP);
                        }
                        if (Thumb.PLAY.equals(mPressedThumb)) {
                            mListener.onTrimSeekBarPlayChanged(this, getSelectedPlayValue(), MotionEvent.ACTION_UP);
                        }
                    }
                    invalidate();

                }
                // The thumb is cleared on every up or hover exit, whether or not one was active.
                mPressedThumb = null;
                return true;
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                return true;

            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_HOVER_MOVE:
                if (mPressedThumb != null) {
                    pointerIndex = event.findPointerIndex(event.getPointerId(0));
                    float x = event.getX(pointerIndex);

                    setPressed(true);

                    trackTouchEvent(event);

                    invalidate();

                    attemptClaimDrag();

                    // The reference x moves only after a step larger than half the slop. Small
                    // jitter therefore builds up until it crosses that threshold.
                    if(Math.abs(x - mPreviousSeekPosX) > mTouchScaleSlop / 2) {
                        mPreviousSeekPosX = event.getX();
                    }

                    if (mListener != null) {
                        if (Thumb.START.equals(mPressedThumb)) {
                            mListener.onTrimSeekBarStartChanged(this, getSelectedStartValue(), getSelectedEndValue(), getSelectedPlayValue(), MotionEvent.ACTION_MOVE);
                        } else if (Thumb.END.equals(mPressedThumb)) {
                            mListener.onTrimSeekBarEndChanged(this, getSelectedStartValue(), getSelectedEndValue(), getSelectedPlayValue(), MotionEvent.ACTION_MOVE);
                        } else if (Thumb.PLAY.equals(mPressedThumb)) {
                            mListener.onTrimSeekBarPlayChanged(this, getSelectedPlayValue(), MotionEvent.ACTION_MOVE);
                        }
                    }
                    return true;
                }
                return true;
        }
        return true;
    }

    private final void trackTouchEvent(MotionEvent event) {
        final int pointerIndex = event.findPointerIndex(event.getPointerId(0));
        final float x = event.getX(pointerIndex);

        ELog.d("trackTouchEvent. mPressedThumb:" + mPressedThumb);

        if (Thumb.START_PLAY.equals(mPressedThumb) ) {
            if ((x - mDownMotionX) > 0 && !mIsPreviewHandlerShow) {
                mPressedThumb = Thumb.PLAY;
            } else {
                mPressedThumb = Thumb.START;
            }
        } else if(Thumb.END_PLAY.equals(mPressedThumb) ) {
            if ((x - mDownMotionX) < 0 && !mIsPreviewHandlerShow) {
                mPressedThumb = Thumb.PLAY;
            } else {
                mPressedThumb = Thumb.END;
            }
        }

        // START and END subtract the grab offset from the touch position. PLAY uses the touch
        // position as is, via a different flag to screenToNormalized.
        if (Thumb.START.equals(mPressedThumb)) {
            setNormalizedStartValue(screenToNormalized(x, true) - mTouchGap);
        } else if (Thumb.END.equals(mPressedThumb)) {
            setNormalizedEndValue(screenToNormalized(x, true) - mTouchGap);
        } else if (Thumb.PLAY.equals(mPressedThumb)) {
            setNormalizedPlayValue(screenToNormalized(x, false));
        }

        // The int mirrors are rebuilt from the normalized values after the setters have clamped
        // them. This way they reflect the enforced ordering and gap.
        mIntStartValue = getSelectedStartValue();
        mIntEndValue = getSelectedEndValue();
        mIntPlayValue = getSelectedPlayValue();
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Use the given width unless it is unspecified; the height spec is passed through as is.
        int width = 200;
        int mMeasuredWidth = 0;

        // When the parent gives no width constraint, the width falls back to 200 px.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
            width = measuredWidth;
        }
        mMeasuredWidth = width;

        setMeasuredDimension(mMeasuredWidth, heightMeasureSpec);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawBackground(canvas);

        drawThumb(canvas);
    }

    /**
     * Draws four track segments: before start in the default colour, start to play in accent, play
     * to end in translucent accent (full accent in preview), and end to the right edge in the
     * default colour. Each segment is drawn only when it has positive screen width.
     */
    private void drawBackground(Canvas canvas) {
        if(normalizedToScreen(mNormalizedStartValue) > normalizedToScreen(0)) {
            Rect rect = new Rect();
            rect.left = (int)normalizedToScreen(0);
            rect.right = (int)normalizedToScreen(mNormalizedStartValue);
            // The bar is centred on half the play indicator's height and is 2/5 of that height
            // thick. Example: a height of 50 gives top 25 − 10 = 15 and bottom 25 + 10 = 35.
            rect.top = (int)(mPlayThumbHeight/2) - (int)(mPlayThumbHeight/5);
            rect.bottom = (int)(mPlayThumbHeight/2) + (int)(mPlayThumbHeight/5);
            canvas.drawRect(rect, mDefaultColorPaint);
        }

        if(normalizedToScreen(mNormalizedStartValue) < normalizedToScreen(mNormalizedPlayValue)) {
            Rect rect = new Rect();
            rect.left = (int)normalizedToScreen(mNormalizedStartValue);
            rect.right = (int)normalizedToScreen(mNormalizedPlayValue);
            rect.top = (int)(mPlayThumbHeight/2) - (int)(mPlayThumbHeight/5);
            rect.bottom = (int)(mPlayThumbHeight/2) + (int)(mPlayThumbHeight/5);
            canvas.drawRect(rect, mAccentColorPaint);
        }

        if(normalizedToScreen(mNormalizedPlayValue) < normalizedToScreen(mNormalizedEndValue)) {
            Rect rect = new Rect();
            rect.left = (int)normalizedToScreen(mNormalizedPlayValue);
            rect.right = (int)normalizedToScreen(mNormalizedEndValue);
            rect.top = (int)(mPlayThumbHeight/2) - (int)(mPlayThumbHeight/5);
            rect.bottom = (int)(mPlayThumbHeight/2) + (int)(mPlayThumbHeight/5);
            if (mIsPreviewHandlerShow) {
                canvas.drawRect(rect, mAccentColorPaint);
            } else {
                canvas.drawRect(rect, mAccentColorAlphaPaint);
            }
        }

        if(normalizedToScreen(mNormalizedEndValue) < normalizedToScreen(1)) {
            Rect rect = new Rect();
            rect.left = (int)normalizedToScreen(mNormalizedEndValue);
            rect.right = (int)normalizedToScreen(1);
            rect.top = (int)(mPlayThumbHeight/2) - (int)(mPlayThumbHeight/5);
            rect.bottom = (int)(mPlayThumbHeight/2) + (int)(mPlayThumbHeight/5);
            canvas.drawRect(rect, mDefaultColorPaint);
        }

    }

    private void drawThumb(Canvas canvas) {
        float start = 0;
        float play = 0;
        float end = 0;

        start = normalizedToScreen(mNormalizedStartValue);
        // The indicator is drawn with its right edge at the frozen position.
        play = normalizedToScreen(mPlayPositionFlagValue) - mPlayThumbWidth;
        end = normalizedToScreen(mNormalizedEndValue);

        // The indicator is drawn only in preview mode. It uses accent colour when it sits between
        // one indicator width left of the start handle and the end handle, and the default colour
        // otherwise. When preview is off, the frozen position just tracks the live play value.
        if (mIsPreviewHandlerShow) {
            if (((start - mPlayThumbWidth) <= play) && (end >= play)) {
                canvas.drawBitmap(mPlayThumbImage, play, 0, mAccentColorPaint);
            } else {
                canvas.drawBitmap(mPlayThumbImage, play, 0, mDefaultColorPaint);
            }
        } else {
            mPlayPositionFlagValue = mNormalizedPlayValue;
        }

        // The start handle sits left of its position (its right edge on it) and the end handle
        // sits right of its position. Together they enclose the selected span.
        canvas.drawBitmap(mStartThumbImage, start - mThumbWidth, 0, mAccentColorPaint);
        canvas.drawBitmap(mEndThumbImage, end, 0, mAccentColorPaint);
    }

    public void setPreviewShow(boolean isPreviewHandlerShow) {
        mIsPreviewHandlerShow = isPreviewHandlerShow;
        invalidate();
    }

    public boolean isShowingPreviewHandler() {
        return mIsPreviewHandlerShow;
    }

    private Thumb evalPressedThumb(float touchX, float touchY) {
        // The touch x is shifted by half a handle width toward the side the handle is drawn on,
        // and 1.5 handle widths go to isInThumbRange. Only touches below half the handle height
        // can grab a handle.
        boolean isStartPressed = isInThumbRange(touchX+(mThumbWidth/2), mNormalizedStartValue, mThumbWidth*1.5f) && touchY > mThumbHeight/2.0f;
        boolean isEndPressed = isInThumbRange(touchX-(mThumbWidth/2), mNormalizedEndValue, mThumbWidth*1.5f) && touchY > mThumbHeight/2.0f;
        Thumb result = null;
        if (isStartPressed && isEndPressed) {
            // When both handles match, the one nearer on screen wins. An equal distance picks END.
            if( Math.abs(touchX - normalizedToScreen(mNormalizedStartValue)) < Math.abs(touchX - normalizedToScreen(mNormalizedEndValue))) {
                result = Thumb.START;
            } else {
                result = Thumb.END;
            }
        } else if ( isStartPressed ) {
            result = Thumb.START;
        } else if ( isEndPressed ) {
            result = Thumb.END;
        } else if( !mIsPreviewHandlerShow ) {
            result = Thumb.PLAY;
        }
        ELog.d("result : " + result);
        return result;
    }

    /**
     * Set the normalized start value to display
     */
    public void setNormalizedStartValue(double value) {
       // The value is clamped to at most the normalized form of (end − 1000) and then into 0..1.
       // Example: with end at 30000, any request past 29000 stops at 29000. Play is pulled up so
       // it never lies before start.
       double startValue = Math.max(0d, Math.min(1d, Math.min(value, getValueToNormalize(getSelectedEndValue() - BGM_TRIM_TIME_LIMITATION))));
       mNormalizedStartValue = startValue;
       if(mNormalizedPlayValue < startValue) {
           mNormalizedPlayValue = startValue;
       }
       invalidate();
    }

    public void setNormalizedEndValue(double value) {
        // This mirrors the start clamp: end is held at least 1000 past start, then clamped into
        // 0..1. Play is pulled back so it never lies past end.
        double endValue = Math.max(0d, Math.min(1d, Math.max(value, getValueToNormalize(getSelectedStartValue() + BGM_TRIM_TIME_LIMITATION))));
        mNormalizedEndValue = endValue;
        if(mNormalizedPlayValue > endValue) {
            mNormalizedPlayValue = endValue;
        }
        invalidate();
    }

    public void setNormalizedPlayValue(double value) {
        // Play is clamped into the current start..end span. Example: with start 0.2 and end 0.8, a
        // request of 0.9 gives 0.8.
        mNormalizedPlayValue = Math.min(mNormalizedEndValue, Math.max(value, mNormalizedStartValue));
        invalidate();
    }

    public Thumb getPressedThumb() {
        return mPressedThumb;
    }
}
