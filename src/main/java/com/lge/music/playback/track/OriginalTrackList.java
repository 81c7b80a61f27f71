/*
 * Holds the play queue in its unshuffled order, with package-private operations by index. Inserts
 * report an out-of-range position by returning false instead of throwing. get returns null for an
 * index outside the list. shuffle returns a shuffled copy and leaves this order untouched, so the
 * original sequence survives alongside ShuffleTrackList.
 */
package com.lge.music.playback.track;

import com.lge.music.playback.model.TrackInfo;
import com.lge.music.util.ELog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OriginalTrackList {

    /** The list of tracks to play from */
    private final ArrayList<TrackInfo> mTrackList = new ArrayList<>();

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
     * addAll also returns false when trackList is empty, so false does not by itself mean the
     * position was out of range.
     */
    boolean addTrackList(List<TrackInfo> trackList, int position) {
        boolean result = false;

        if ( trackList == null ) {
            ELog.d("trackList is null.");
            return false;
        }

        try {
            result = mTrackList.addAll(position, trackList);
        } catch ( IndexOutOfBoundsException e ) {
            ELog.e(e.getMessage());
        }

        return result;
    }

    boolean remove(int position) {
        final int trackListSize = mTrackList.size();
        if( position >= trackListSize ) {
            ELog.w("position is bigger than trackListSize = " + trackListSize);
            return false;
        }

        return mTrackList.remove(position) != null;
    }

    int getPosition(TrackInfo trackInfo) {
        if ( trackInfo == null ) {
            ELog.w("trackInfo is null.");
            return 0;
        }

        // Matches by equals and returns the first such index, or -1 when the track is absent.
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

    /* package */
    void move(int from, int to) {
        TrackInfo toTrack = mTrackList.get(from);
        mTrackList.remove(from);
        mTrackList.add(to, toTrack);
    }

    boolean contains(TrackInfo trackInfo) {
        return mTrackList.contains(trackInfo);
    }

    /**
     * Returns the live backing list, not a copy; changes made through it change this queue.
     */
    List<TrackInfo> getTrackList() {
        return mTrackList;
    }

    List<TrackInfo> shuffle() {
        List<TrackInfo> trackList = new ArrayList<>();
        trackList.addAll(mTrackList);
        Collections.shuffle(trackList);

        return trackList;
    }

    boolean isEmpty() {
        return mTrackList.isEmpty();
    }
}
