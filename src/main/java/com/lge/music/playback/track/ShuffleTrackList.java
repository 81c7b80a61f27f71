/*
 * Holds the order used for shuffled playback. Unlike OriginalTrackList, it shuffles itself in
 * place, and move swaps two entries instead of shifting them.
 */
package com.lge.music.playback.track;

import com.lge.music.playback.model.TrackInfo;
import com.lge.music.util.ELog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShuffleTrackList {

    /** The list of tracks to play from */
    private final ArrayList<TrackInfo> mTrackList = new ArrayList<>();

    void add(TrackInfo trackInfo) {
        mTrackList.add(trackInfo);
    }

    boolean add(TrackInfo trackInfo, int position) {
        boolean result = false;
        try {
            mTrackList.add(position, trackInfo);
            result = true;
        } catch ( IndexOutOfBoundsException e ) {
            ELog.e(e.getMessage());
        }

        return result;
    }

    /**
     * Appends at the end; it returns false when the given list is empty.
     */
    boolean addTrackList(List<TrackInfo> trackList) {
        return mTrackList.addAll(trackList);
    }

    boolean remove(int position) {
        final int trackListSize = mTrackList.size();
        if(position >= trackListSize) {
            ELog.w("position is bigger than trackListSize = " + trackListSize);
            return false;
        }

        return mTrackList.remove(position) != null;
    }

    int getPosition(TrackInfo trackInfo) {
        // Returns the first index matching by equals, or -1 when absent.
        return mTrackList.indexOf(trackInfo);
    }

    TrackInfo get(int position) {
        if ( position < 0 ) {
            ELog.d("position is invalid.");
            return null;
        }

        if ( mTrackList.size() <= 0 ) {
            ELog.d("mTrackList is empty.");
            return null;
        }

        if ( mTrackList.size() <= position) {
            ELog.d("mTrackList is smaller than position.");
            return null;
        }

        return mTrackList.get(position);
    }

    void clear() {
        mTrackList.clear();
    }

    int size() {
        return mTrackList.size();
    }

    /**
     * Swaps rather than shifts: move(0, 2) on [A,B,C,D] gives [C,B,A,D], where
     * OriginalTrackList.move gives [B,C,A,D].
     */
    void move(int from, int to) {
        Collections.swap(mTrackList, from, to);
    }

    /**
     * Returns the live backing list; changes made through it change this order.
     */
    List<TrackInfo> getTrackList() {
        return mTrackList;
    }

    /**
     * Reorders in place, so positions obtained earlier from getPosition no longer refer to the
     * same tracks.
     */
    void shuffle() {
        Collections.shuffle(mTrackList);
    }

    boolean isEmpty() {
        return mTrackList.isEmpty();
    }
}
