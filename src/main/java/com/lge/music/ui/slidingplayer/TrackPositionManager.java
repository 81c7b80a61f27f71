/*
 * Pairs a track index that wraps within 0..size-1 with an adapter item index that starts near the
 * middle of the int range. The item index can move a long way in either direction while its
 * remainder by the list size still gives the track.
 */
package com.lge.music.ui.slidingplayer;

import com.lge.music.util.ELog;

/**
 * track position(now playing index, absolute position)과 item position(adapter index position)의 값을 관리한다.
 */
public class TrackPositionManager {
    private int mTrackListSize;
    private int mTrackPosition;
    private int mItemPosition;

    public TrackPositionManager(int trackPosition, int trackListSize) {
        ELog.i("trackPosition = " + trackPosition + ", trackListSize = " + trackListSize);

        mTrackPosition = trackPosition;
        mTrackListSize = trackListSize;
        mItemPosition = getInitItemPosition();
    }

    public void changeDataSet(int trackPosition, int trackListSize) {
        ELog.i("trackPosition = " + trackPosition + ", trackListSize = " + trackListSize);

        mTrackPosition = trackPosition;
        mTrackListSize = trackListSize;
        mItemPosition = getInitItemPosition();
    }

    private int getInitItemPosition() {

        if (mTrackListSize <= 0) {
            ELog.w("mTrackListSize = " + mTrackListSize);
            return -1;
        }

        // The start is a multiple of the size plus the track. For size 10 and track 3: 1073741823
        // / 10 = 107374182, times 10 is 1073741820, plus 3 gives 1073741823. Its remainder by 10
        // is 3.
        return Integer.MAX_VALUE / 2 / mTrackListSize * mTrackListSize + mTrackPosition;
    }

    public int getTrackListSize() {
        return mTrackListSize;
    }

    public int getTrackPosition() {
        return mTrackPosition;
    }

    public int getItemPosition() {
        return mItemPosition;
    }

    /**
     * The track wraps and the item index does not. For size 3, going forward from track 2 gives
     * track 0 while the item index rises by one.
     */
    public int moveItemPosition(boolean fromUsToThem) {

        if (fromUsToThem) {

            ++mTrackPosition;
            if (mTrackPosition >= mTrackListSize) {
                mTrackPosition = 0;
            }

            ++mItemPosition;

        } else {

            --mTrackPosition;
            if (mTrackPosition < 0) {
                mTrackPosition = mTrackListSize - 1;
            }

            --mItemPosition;
        }

        return mItemPosition;
    }

    public void moveItemPosition(int itemPosition) {

        if (mTrackListSize <= 0) {
            ELog.w("mTrackListSize = " + mTrackListSize);
            return;
        }

        mItemPosition = itemPosition;
        // Deriving the track by remainder relies on the item index keeping the base from
        // getInitItemPosition().
        mTrackPosition = mItemPosition % mTrackListSize;
    }

    public int moveItemPositionFromTrackPosition(int trackPosition) {

        if (mTrackListSize <= 0) {
            ELog.w("mTrackListSize = " + mTrackListSize);
            return 0;
        }

        int diff = trackPosition - mTrackPosition;

        // A jump of size minus one counts as a single wrap step. For size 5, moving from track 4
        // to track 0 gives -4, which becomes +1.
        if (Math.abs(diff) == mTrackListSize - 1) {
            diff = getSign(diff);
        }

        mItemPosition += diff;
        mTrackPosition = trackPosition;

        return diff;
    }

    /**
     * Returns the opposite sign: -1 for a positive number, 1 for a negative one, and 0 for zero.
     */
    private int getSign(int number) {

        if (number > 0) {
            return -1;
        } else if (number < 0) {
            return 1;
        } else {
            return 0;
        }
    }
}
