/*
 * Keeps the play queue as an original-order list plus, while shuffle mode is nonzero, a shuffled
 * copy rebuilt from it, with one cursor, mPosition, that indexes the shuffled list while shuffle
 * is on and the original list otherwise. Queue edits (create, add, addAll, the remove methods,
 * move, the refresh and update methods) change the original list first and then usually call
 * shuffle(), which regenerates the shuffled copy and re-finds the playing track in it. Navigation
 * methods such as next, prev, moveTrack and getTrackInfo only move or read the cursor. Duplicates
 * and removals are matched by audio id. add, addAll, the remove methods and move are synchronized
 * on this instance; the other methods are not.
 */
package com.lge.music.playback.track;

import android.content.Context;
import android.text.TextUtils;

import com.lge.music.playback.model.TrackInfo;
import com.lge.music.util.CursorUtils;
import com.lge.music.util.ELog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TrackListManager {

    /* store original track data */
    private final OriginalTrackList mOriginalTrackList = new OriginalTrackList();

    /* store shuffled track data */
    private final ShuffleTrackList mShuffleTrackList = new ShuffleTrackList();

    /**
     * Cursor value for an empty queue, set by checkValidityOfPosition; clear(), removeTracksAt and
     * the refresh and update methods write -1 directly.
     */
    private static final int NOT_EXIST_TRACK_DATA = -1; // invalid track
                                                        // position
    private int mPosition = -1; // store track data position

    // shuffle mode, 0 is off
    private int mShuffleMode;

    // repeat mode
    private int mRepeatMode;

    /**
     * Set by removeTracks when the playing track is removed because it is being re-added and the
     * cursor wraps below zero or the queue empties; the next getAddModeOnPosition(102) call then
     * inserts at index 0 instead of after the cursor, and clears the flag.
     */
    private boolean mIsAddingCurrentSong;

    /**
     * Picks the start track: checkValidityOfPosition clamps the position into mPosition, the track
     * is read from the original list by that index, and only then does shuffle() rebuild the
     * shuffled list and move mPosition to that track's shuffled index. Returns null only for an
     * empty queue.
     */
    public TrackInfo prepare(int position) {
        boolean isValid = checkValidityOfPosition(position);
        ELog.d("isValid : " + isValid);

        if (!isValid) {
            ELog.w("Track Data is invalid.");
            return null;
        }

        // Read before shuffle() because mPosition is still an original-list index here; after
        // shuffle() it may index the shuffled list.
        TrackInfo trackInfo = mOriginalTrackList.get(mPosition);
        shuffle();

        return trackInfo;
    }

    /**
     * Sets mPosition as a side effect: -1 and false for an empty list; otherwise an out-of-range
     * request falls back to 0, e.g. size 3 with position 5 or -1 gives 0, while position 2 is
     * kept.
     */
    private boolean checkValidityOfPosition(int position) {
        ELog.d("position : " + position);

        int trackListSize = mOriginalTrackList.size();
        ELog.d("trackListSize : " + trackListSize);

        if (trackListSize <= 0) {
            mPosition = NOT_EXIST_TRACK_DATA; // set invalid value
            return false;
        }

        if (trackListSize <= position || position < 0) {
            ELog.d("position is invalid.");
            mPosition = 0; // set default value
        } else {
            mPosition = position;
        }

        return true;
    }

    /**
     * Replaces the whole queue with trackList, appended to an emptied list. With duplicate
     * removal, trackList itself is edited in place and the returned position is shifted to follow
     * the chosen track; otherwise position is returned unchanged and unchecked. mPosition stays -1
     * from clear(), so setting the cursor is left to a later call such as prepare.
     */
    public int create(List<TrackInfo> trackList, boolean isRemovingDuplicatedSongs, int position) {
        clear();

        if (isRemovingDuplicatedSongs) {
            position = removeDuplicatedSongs(trackList, position);
        }

        // On the just-cleared list this resolves to index 0.
        int addPosition = getAddModeOnPosition(101);
        boolean isAdded = mOriginalTrackList.addTrackList(trackList, addPosition);
        ELog.d("isAdded = " + isAdded);

        int trackListSize = mOriginalTrackList.size();
        ELog.d("originalTrackListSize = " + trackListSize);

        return position;
    }

    /**
     * Add a track to end|next of list.
     * 
     * @param trackInfo
     *            You want to add a track
     * @param queuePlayType
     *            101 adds to last, 102 adds next
     * @param isRemovingDuplicatedSongs
     *            If want remove duplicated songs, set true
     * @return addPosition which is added track position.
     */
    public synchronized int add(TrackInfo trackInfo, int queuePlayType,
            boolean isRemovingDuplicatedSongs) {
        ELog.d("isRemovingDuplicatedSongs = " + isRemovingDuplicatedSongs);

        if (trackInfo == null) {
            ELog.d("TrackInfo is null.");
            return -1;
        }

        // audioId stays -1 unless duplicate removal runs against a non-empty queue; only then is
        // the cursor re-pointed at the playing track at the end.
        long audioId = -1; // exist playback track
        int prevSize = size();

        ELog.d("prevSize = " + prevSize);

        if (isRemovingDuplicatedSongs && prevSize > 0) {
            TrackInfo playbackTrackInfo = getTrackInfo(); // currently playback
                                                          // trackInfo
            if (playbackTrackInfo != null) {
                audioId = playbackTrackInfo.getAudioId();
            }
            ELog.d("audioId = " + audioId);

            // When the added track is the one playing, removeTracks steps the cursor back onto the
            // previous track so a 102 insertion lands where the playing track was. Example: queue
            // [A,B,C] playing B at 1; adding B as next removes index 1, the cursor goes to 0, and
            // B is reinserted at 0+1 = 1.
            boolean isAddingCurrentSong = false;
            if (isRemovingDuplicatedSongs && audioId == trackInfo.getAudioId()) {
                isAddingCurrentSong = true;
            }
            removeTrack(trackInfo, isAddingCurrentSong);
        }

        // Computed after the duplicate is removed, since that removal can move the cursor and set
        // mIsAddingCurrentSong.
        int addPosition = getAddModeOnPosition(queuePlayType);

        ELog.d("addPosition = " + addPosition);
        boolean isAdded = mOriginalTrackList.add(trackInfo, addPosition);
        if (!isAdded) {
            ELog.w("Adding list failed.");
            return -1;
        }

        // In shuffle mode the new track is appended to the shuffled list, that list is reshuffled,
        // and the cursor is moved to the added track; the block below moves it to the playing
        // track only when duplicate removal ran and the track at the cursor has a different audio
        // id.
        if (mShuffleMode != 0) {
            mShuffleTrackList.add(trackInfo);
            mShuffleTrackList.shuffle();

            mPosition = mShuffleTrackList.getPosition(trackInfo);
        }

        // Re-points the cursor at the track that was playing before the call, found by audio id in
        // whichever list the cursor indexes; getPositionAt gives 0 if that id is gone.
        if (audioId > -1) {
            TrackInfo playbackTrackInfo = getTrackInfo();
            long changedAudioId = -1; // not exist playback track
            if (playbackTrackInfo != null) {
                changedAudioId = playbackTrackInfo.getAudioId();
            }
            ELog.d("changedAudioId = " + changedAudioId);

            // check if removed track and playback track are same

            if (audioId != changedAudioId) {
                mPosition = getPositionAt(audioId);
            }
        }

        ELog.d("mPosition = " + mPosition);

        // Returns the original-list insertion index, not the cursor.
        return addPosition;
    }

    public synchronized boolean addAll(List<TrackInfo> trackList, int queuePlayType,
            boolean isRemovingDuplicatedSongs) {
        ELog.d("isRemovingDuplicatedSongs = " + isRemovingDuplicatedSongs);

        if (trackList == null) {
            ELog.d("trackList is null.");
            return false;
        }

        // Drops repeats within the incoming list first, keeping each id's first occurrence, so the
        // later removal and insertion see each id once.
        if (isRemovingDuplicatedSongs) {
            removeDuplicatedSongs(trackList);
        }

        long audioId = -1; // exist playback track
        int prevSize = size();

        ELog.d("prevSize = " + prevSize);

        // prevSize is measured before queued duplicates are removed; size() reports the shuffled
        // list in shuffle mode.
        if (isRemovingDuplicatedSongs && prevSize > 0) {
            TrackInfo playbackTrackInfo = getTrackInfo(); // currently playback
                                                          // trackInfo

            if (playbackTrackInfo != null) {
                audioId = playbackTrackInfo.getAudioId();
            }

            ELog.d("audioId = " + audioId);

            boolean isAddingCurrentSong = false;
            // The playing track counts as re-added if any incoming track shares its audio id; that
            // choice decides how removeTracks moves the cursor.
            for (TrackInfo newTrackInfo : trackList) {
                if (audioId == newTrackInfo.getAudioId()) {
                    isAddingCurrentSong = true;
                    break;
                }
            }

            if (isRemovingDuplicatedSongs && isAddingCurrentSong) {
                isAddingCurrentSong = true;
            } else {
                isAddingCurrentSong = false;
            }
            // Removes every queued track whose audio id appears in the incoming list, so each
            // re-added track ends up only at its new place.
            removeTracks(trackList, isAddingCurrentSong);
        }

        int addPosition = getAddModeOnPosition(queuePlayType);

        ELog.d("addPosition = " + addPosition);
        boolean isAdded = mOriginalTrackList.addTrackList(trackList, addPosition);

        if (!isAdded) {
            ELog.w("Adding list failed.");
            return false;
        }

        // Shuffle off: type 100 gets index 0 from getAddModeOnPosition, so the cursor shifts by
        // the number of inserted tracks, e.g. cursor 2 plus 3 new tracks gives 5; into an empty
        // queue the cursor starts at 0. Shuffle on: shuffle() rebuilds the shuffled list and
        // re-finds the playing track.
        if (mShuffleMode == 0) {
            if (prevSize > 0) {
                if (queuePlayType == 100) {
                    mPosition += trackList.size();
                }
            } else {
                mPosition = 0;
            }
        } else {
            shuffle();
        }

        if (audioId > -1) {
            TrackInfo playbackTrackInfo = getTrackInfo();
            long changedAudioId = -1; // not exist playback track
            if (playbackTrackInfo != null) {
                changedAudioId = playbackTrackInfo.getAudioId();
            }
            ELog.d("changedAudioId = " + changedAudioId);

            // check if removed track and playback track are same
            if (audioId != changedAudioId) {
                mPosition = getPositionAt(audioId);
            }
        }

        ELog.d("mPosition = " + mPosition);

        return isAdded;
    }

    /**
     * Keeps the first track of each audio id and drops later ones, comparing each track with every
     * kept track, then refills trackList in place with the kept tracks. Null input returns without
     * change.
     */
    private void oldRemoveDuplicatedSongs(List<TrackInfo> trackList) {
        long startTime = System.currentTimeMillis();

        if (trackList == null) {
            ELog.w("trackList is null.");
            return;
        }

        ELog.d("isRemovingDuplicatedSongs is true.");

        List<TrackInfo> copiedList = new ArrayList<>();

        for (int i = 0; i < trackList.size(); i++) {
            TrackInfo newTrackInfo = trackList.get(i);
            long newAudioId = newTrackInfo.getAudioId();

            boolean isDuplicated = false;
            for (TrackInfo copiedInfo : copiedList) {
                long currentAudioId = copiedInfo.getAudioId();
                if (currentAudioId == newAudioId) {
                    isDuplicated = true;
                    break;
                }
            }

            if (!isDuplicated) {
                copiedList.add(newTrackInfo);
            }
        }

        trackList.clear();
        trackList.addAll(copiedList);

        long endTime = System.currentTimeMillis();
        ELog.v("oldRemoveDuplicatedSongs(List<TrackInfo> trackList) duration(ms) = "
                + (endTime - startTime));
    }

    /**
     * Same first-occurrence dedup as the one-argument form, plus re-indexing: position becomes the
     * kept index of the first track sharing the audio id of the track at position. Null or
     * out-of-range input returns position unchanged. Example: ids [5,7,5,9] with position 2 keeps
     * [5,7,9] and returns 0.
     */
    private int oldRemoveDuplicatedSongs(List<TrackInfo> trackList, int position) {
        long startTime = System.currentTimeMillis();

        if (trackList == null) {
            ELog.w("trackList is null.");
            return position;
        }

        int trackListSize = trackList.size();
        ELog.d("trackListSize : " + trackListSize);

        if (trackListSize <= position || position < 0) {
            ELog.w("position is invalid.");
            return position;
        }

        long currentAudioId = trackList.get(position).getAudioId();

        ELog.d("isRemovingDuplicatedSongs is true.");

        List<TrackInfo> copiedList = new ArrayList<>();

        for (int i = 0; i < trackList.size(); i++) {
            TrackInfo trackInfo = trackList.get(i);
            long audioId = trackInfo.getAudioId();

            boolean isDuplicated = false;
            for (TrackInfo copiedInfo : copiedList) {
                long copiedAudioId = copiedInfo.getAudioId();
                if (copiedAudioId == audioId) {
                    isDuplicated = true;
                    break;
                }
            }

            if (!isDuplicated) {
                copiedList.add(trackInfo);

                if (audioId == currentAudioId) {
                    position = copiedList.size() - 1; // change position
                }
            }
        }

        trackList.clear();
        trackList.addAll(copiedList);

        long endTime = System.currentTimeMillis();
        ELog.v("oldRemoveDuplicatedSongs(List<TrackInfo> trackList, int position) duration(ms) = "
                + (endTime - startTime));

        return position;
    }

    /**
     * Uses a HashSet of audio ids to find every index whose id already appeared earlier, then
     * removes those indexes from trackList in place, keeping first occurrences.
     */
    private void removeDuplicatedSongs(List<TrackInfo> trackList) {
        if (trackList == null) {
            ELog.w("trackList is null.");
            return;
        }

        long startTime = System.currentTimeMillis();

        ELog.d("trackListSize : " + trackList.size());

        Set<Long> set = new HashSet<>();
        List<Integer> tempList = new ArrayList<>();

        for (int i = 0; i < trackList.size(); i++) {
            TrackInfo trackInfo = trackList.get(i);
            long audioId = trackInfo.getAudioId();

            // Set.add returns false for an id already seen, so index i is a later duplicate.
            if (!set.add(audioId)) {
                tempList.add(i);
            }
        }

        ELog.v("duplicated song number = " + tempList.size());

        // Indexes were recorded in ascending order, so each earlier removal shifts later ones left
        // by one; subtracting count corrects for it. Example: ids [5,7,5,9,7] give duplicates 2
        // and 4; removing 2 then 4-1=3 leaves [5,7,9]. pos - count is an int, so List.remove(int)
        // removes by index.
        int count = 0;
        for (int i = 0; i < tempList.size(); i++) {
            int pos = tempList.get(i);
            trackList.remove(pos - count);
            count++;
        }

        ELog.d("result trackListSize = " + trackList.size());

        long endTime = System.currentTimeMillis();
        ELog.v("removeDuplicatedSongs(List<TrackInfo> trackList) duration(ms) = "
                + (endTime - startTime));
    }

    /**
     * Same set-based dedup, also returning where the track at position ends up. Null or
     * out-of-range input returns position unchanged without touching the list.
     */
    private int removeDuplicatedSongs(List<TrackInfo> trackList, int position) {
        if (trackList == null) {
            ELog.w("trackList is null.");
            return position;
        }

        long startTime = System.currentTimeMillis();

        int trackListSize = trackList.size();
        ELog.d("trackListSize : " + trackListSize + ", position = " + position);

        if (trackListSize <= position || position < 0) {
            ELog.w("position is invalid.");
            return position;
        }
        Set<Long> set = new HashSet<>();
        List<Integer> tempList = new ArrayList<>(); // for duplicated song
                                                    // number

        int curPosition = position;
        long currentAudioId = trackList.get(position).getAudioId();

        for (int i = 0; i < trackList.size(); i++) {
            TrackInfo trackInfo = trackList.get(i);
            long audioId = trackInfo.getAudioId();

            // Moves curPosition to the first index holding the current audio id, since that copy
            // is the one kept.
            if (audioId == currentAudioId && curPosition > i) {
                ELog.v("current position is duplicated song. new position = " + i);
                curPosition = i;
            }

            if (!set.add(audioId)) {
                tempList.add(i);
            }
        }

        ELog.v("the number of duplicated song = " + tempList.size());

        // Each removed index at or before curPosition shifts it left by one. Example: ids
        // [5,7,5,9] with position 3 (id 9): duplicate index 2 is before 3, so the result is
        // [5,7,9] with position 2.
        int count = 0;
        for (int i = 0; i < tempList.size(); i++) {
            int pos = tempList.get(i);

            if (pos <= curPosition) {
                curPosition--;
            }

            trackList.remove(pos - count);
            count++;
        }

        // A floor so the returned index is never negative.
        if (curPosition < 0) {
            ELog.w("position is invalid.");
            curPosition = 0;
        }

        ELog.d("result trackListSize = " + trackList.size() + ", result position = " + curPosition);

        long endTime = System.currentTimeMillis();
        ELog.v("removeDuplicatedSongs(List<TrackInfo> trackList, int position) duration(ms) = "
                + (endTime - startTime));
        return curPosition;
    }

    /**
     * Maps a queue play type to an original-list insertion index: 101 gives the end of the list,
     * 102 the slot after the playing track, and any other value, including 100, gives 0, the
     * front. 102 also gives 0 when shuffle is on with an empty shuffled list, when the original
     * list is empty, or once after mIsAddingCurrentSong was set, which this call clears.
     */
    private int getAddModeOnPosition(int addingType) {
        int addPosition = 0;

        switch (addingType) {
            case 101:
                addPosition = mOriginalTrackList.size();
                break;

            case 102:
                // if add type is "next", then insert to next position
                // if add type is "next", then there will be additional
                // processing on business layer side to start to play

                if (mShuffleMode != 0 && mShuffleTrackList.isEmpty()) {
                    // empty track list
                    ELog.d("shuffle list is empty");
                } else {
                    // One-shot: the flag is cleared so only this insertion goes to index 0.
                    if (mIsAddingCurrentSong) {
                        ELog.d("mIsAddingCurrentSong is true.");
                        mIsAddingCurrentSong = false;
                        break;
                    }

                    if (mOriginalTrackList.isEmpty()) {
                        ELog.d("mOriginalTrackList is empty.");
                    } else {
                        // getOriginalPosition is used because every caller inserts into the
                        // original list, even when the cursor indexes the shuffled one. Example:
                        // playing original index 3 gives 4.
                        int originalPosition = getOriginalPosition();

                        addPosition = originalPosition + 1;
                    }
                }
                break;
        }

        return addPosition;
    }

    /**
     * Remove a track that you want to delete from track list and shuffle track
     * list.
     * 
     * @param trackInfo
     *            You want to remove a track
     * @return true if the track is removed successfully. false if the track is
     *         not removed.
     */
    public synchronized boolean removeTrack(TrackInfo trackInfo, boolean isAddingCurrentSong) {
        // Wraps the single track in a list and reports whether removeTracks removed at least one
        // queued entry with its audio id; null returns false.
        ELog.d("isAddingCurrentSong = " + isAddingCurrentSong);

        if (trackInfo == null) {
            ELog.d("TrackInfo is null.");
            return false;
        }

        List<TrackInfo> trackList = new ArrayList<>();
        trackList.add(trackInfo);

        int removeCount = removeTracks(trackList, isAddingCurrentSong);
        return (removeCount > 0);
    }

    /**
     * Remove tracks that you want to delete from track list and shuffle track
     * list
     * 
     * @param trackList
     *            You want to remove tracks
     * @return the number of removed tracks
     */
    public synchronized int removeTracks(List<TrackInfo> trackList, boolean isAddingCurrentSong) {
        // Removes every queued track sharing an audio id with an entry in trackList and returns
        // how many entries went. isAddingCurrentSong changes how the cursor moves when the playing
        // track itself is removed.
        ELog.i("isAddingCurrentSong = " + isAddingCurrentSong);

        if (trackList == null) {
            ELog.w("trackList is null.");
            return 0;
        }

        if (trackList.isEmpty()) {
            ELog.w("trackList is empty.");
            return 0;
        }

        // In shuffle mode the playing track is remembered and the cursor converted to an original
        // index, because the removal loop compares against original-list indexes.
        TrackInfo prevTrackInfo = null;
        if (mShuffleMode != 0) {
            prevTrackInfo = getTrackInfo();
            mPosition = getOriginalPosition();
        }

        List<Integer> tempList = new ArrayList<>();
        ELog.d("trackList.size() = " + trackList.size());
        // Collects the original index of each queued track whose audio id matches any entry in
        // trackList; null entries in the queue are skipped.
        for (int i = 0; i < mOriginalTrackList.size(); i++) {
            TrackInfo oriTrackInfo = mOriginalTrackList.get(i);
            if (oriTrackInfo == null) {
                ELog.w("oriTrackInfo is null.");
                continue;
            }

            long oriAudioId = oriTrackInfo.getAudioId();

            for (int j = 0; j < trackList.size(); j++) {
                TrackInfo trackInfo = trackList.get(j);
                long audioId = trackInfo.getAudioId();

                if (oriAudioId == audioId) {
                    tempList.add(i);
                }
            }
        }

        Collections.sort(tempList);

        int removeCount = 0;
        // Removes from the highest index down, so an index still to be removed is not shifted by
        // an earlier removal.
        for (int i = tempList.size() - 1; i >= 0; i--) {
            int position = tempList.get(i);
            ELog.d("position = " + position);

            boolean isRemoved = mOriginalTrackList.remove(position);
            ELog.d("isRemoved = " + isRemoved);

            if (isRemoved) {
                int mOriginalTrackListSize = mOriginalTrackList.size();
                // Removing the last remaining track leaves the cursor at 0 and stops the loop; in
                // shuffle mode shuffle() then clears the shuffled list.
                if (mOriginalTrackListSize <= 0) {
                    ELog.d("mOriginalTrackList is empty.");
                    mPosition = 0;
                    removeCount++;

                    // keep adding current song flag
                    if (isAddingCurrentSong) {
                        mIsAddingCurrentSong = true;
                    }

                    break;
                }

                // Normal removal: only tracks before the cursor shift it back, so removing the
                // playing track leaves the cursor on the track that followed it. When the playing
                // track is being re-added, removal at or before the cursor steps back one more,
                // onto the track before, so a 102 insertion goes right after it; wrapping from 0
                // to the last index sets mIsAddingCurrentSong so that insertion goes to 0 instead.
                if (!isAddingCurrentSong) {
                    if (position < mPosition) {
                        mPosition--;
                        if (mPosition < 0) {
                            mPosition = mOriginalTrackList.size() - 1;
                        }
                    }
                } else {
                    if (position <= mPosition) {
                        mPosition--;
                        if (mPosition < 0) {
                            mPosition = mOriginalTrackList.size() - 1;

                            // add to keep adding current song flag
                            mIsAddingCurrentSong = true;
                        }
                    }
                }

                // Removing the playing last track pushes the cursor past the end, e.g. [A,B,C]
                // playing C at 2 leaves cursor 2 with size 2; it wraps to 0.
                if (mPosition >= mOriginalTrackList.size()) {
                    mPosition = 0;
                }

                removeCount++;
            }
            ELog.d("mPosition = " + mPosition);
        }

        // shuffle() reads the cursor as a shuffled index, so in shuffle mode the lookup below is
        // what puts it back on the playing track; if that track was removed, getPositionAt falls
        // back to 0.
        if (removeCount > 0) {
            shuffle();
        }

        // restore the position of the track that was playing before removal
        if (mShuffleMode != 0 && prevTrackInfo != null) {
            mPosition = getPositionAt(prevTrackInfo.getAudioId());
        }

        ELog.d("removeCount = " + removeCount);
        return removeCount;
    }

    /**
     * Removes one track by original index and moves the cursor back one when the removed index is
     * at or before it, never below 0; e.g. cursor 2 with index 0 removed becomes 1, and removing
     * index 0 while at 0 keeps 0, now the following track.
     */
    public synchronized boolean removeTrackAt(int position) {
        ELog.d("position = " + position);

        boolean isRemoved = mOriginalTrackList.remove(position);
        if (!isRemoved) {
            ELog.w("Removing list failed.");
            return false;
        }

        shuffle();

        if (isRemoved && position <= mPosition) {
            ELog.d("Deleted item position is equal or under than playback item position.");
            if (mPosition > 0) {
                mPosition--;
            }
        }

        return true;
    }

    /**
     * Delete tracks which are selected from view.
     * 
     * @param positionArray
     *            Selected track view index
     * @return the number of deleted tracks
     */
    public synchronized int removeTracksAt(int[] positionArray) {
        if (positionArray == null) {
            ELog.d("positionArray is null.");
            return 0;
        }

        if (positionArray.length <= 0) {
            ELog.d("positionArray is empty.");
            return 0;
        }

        // As in removeTracks, shuffle mode converts the cursor to an original index first and
        // remembers the playing track to restore it at the end.
        TrackInfo prevTrackInfo = null;
        if (mShuffleMode != 0) {
            prevTrackInfo = getTrackInfo();
            mPosition = getOriginalPosition();
        }

        // Sorts the caller's array in place; removing from the highest index down keeps pending
        // indexes valid.
        Arrays.sort(positionArray);

        int deletedCount = 0;
        for (int i = positionArray.length - 1; i >= 0; i--) {
            int position = positionArray[i];

            boolean isRemoved = mOriginalTrackList.remove(position);

            if (isRemoved) {
                deletedCount++;
            } else {
                continue;
            }

            int mOriginalTrackListSize = mOriginalTrackList.size();
            // Emptying the queue clears the shuffled list, sets the cursor to -1 and returns
            // early, skipping shuffle().
            if (mOriginalTrackListSize <= 0) {
                mShuffleTrackList.clear();
                mPosition = -1;
                ELog.d("mPosition = " + mPosition);
                return deletedCount;
            }

            // If the deleted item position is under the mPosition track item.
            if (position < mPosition) {
                if (mPosition > 0) {
                    mPosition--;
                }
            } else if (mPosition >= mOriginalTrackListSize) {
                // Otherwise the cursor only changes if it now lies past the end, e.g. deleting the
                // playing last index 4 leaves 4 tracks and wraps the cursor to 0.
                mPosition = 0;
            }
        }

        ELog.d("mPosition = " + mPosition);
        ELog.d("removeCount = " + deletedCount);

        // When no index removed anything, returns 0 before shuffle() and the cursor restore.
        if (deletedCount <= 0) {
            ELog.w("removing list failed.");
            return 0;
        }

        shuffle();

        if (mShuffleMode != 0 && prevTrackInfo != null) {
            mPosition = getPositionAt(prevTrackInfo.getAudioId());
        }

        ELog.d("removeCount = " + deletedCount);
        return deletedCount;
    }

    /**
     * Change track position from to
     * 
     * @param from
     *            track position from
     * @param to
     *            track position to
     */
    public synchronized void move(int from, int to) {
        ELog.d("from = " + from + " / to = " + to);

        // Shuffle off: the cursor follows the moved track, or shifts one step when the move
        // crosses it. Example: [A,B,C,D] playing C at 2; move(0,3) gives [B,C,D,A] and cursor 1,
        // move(3,1) gives [A,D,B,C] and cursor 3. Shuffle on: the original list is reordered and
        // shuffle() rebuilds the shuffled list, keeping the cursor on the playing track through
        // its shuffled index.
        if (mShuffleMode == 0) {
            // if move to playing item, then currently playing item is adjusted
            if (mPosition == from) {
                mPosition = to;
            } else if (mPosition > from && mPosition <= to) {
                mPosition--;
            } else if (mPosition < from && mPosition >= to) {
                mPosition++;
            }

            mOriginalTrackList.move(from, to);
        } else {
            mOriginalTrackList.move(from, to);

            shuffle();
        }
    }

    /**
     * Get a track selected user from list.
     * 
     * @param position
     *            to get a track index
     * @param isShuffle
     *            tracks are shuffled, if true.
     */
    public TrackInfo moveTrack(int position, boolean isShuffle) {
        ELog.d("position = " + position + ", isShuffle = " + isShuffle);

        // The index is checked against the original list's size and clamped to 0 if out of range.
        // isShuffle true reads it as a shuffled index; false reads it as an original index, which
        // in shuffle mode is converted to that track's shuffled index so the cursor stays in
        // shuffled terms.
        boolean isValid = checkValidityOfPosition(position);
        ELog.d("isValid : " + isValid);

        if (!isValid) {
            ELog.d("Track Data is invalid.");
            return null;
        }

        TrackInfo trackInfo;
        if (isShuffle) {
            trackInfo = mShuffleTrackList.get(mPosition);
        } else {
            trackInfo = mOriginalTrackList.get(mPosition);

            if (mShuffleMode != 0) {
                mPosition = mShuffleTrackList.getPosition(trackInfo);
            }
        }

        if (trackInfo == null) {
            ELog.d("trackInfo is null.");
            return null;
        }

        return trackInfo;
    }

    /**
     * Moves to previous track of the currently playing track and returns it.
     * 
     * @return previous track information
     */
    public TrackInfo prev() {
        if (mOriginalTrackList.isEmpty()) {
            ELog.d("mOriginalTrackList is empty.");
            return null;
        }

        // Steps back with wraparound bounded by the original list's size, e.g. from 0 in a 5-track
        // queue to 4.
        mPosition--;

        if (mPosition < 0) {
            mPosition = mOriginalTrackList.size() - 1;
        }

        return (mShuffleMode != 0) ? mShuffleTrackList.get(mPosition)
                : mOriginalTrackList.get(mPosition);
    }

    /**
     * Acquire a track of the previous track of the present track play position
     * 
     * @return previous track information
     */
    public TrackInfo getPrevTrackInfo() {
        if (mOriginalTrackList.isEmpty()) {
            ELog.d("mOriginalTrackList is empty.");
            return null;
        }

        // Same wrap as prev() but the cursor is not moved.
        int prevPosition = mPosition - 1;

        if (prevPosition < 0) {
            prevPosition = mOriginalTrackList.size() - 1;
        }

        return (mShuffleMode != 0) ? mShuffleTrackList.get(prevPosition)
                : mOriginalTrackList.get(prevPosition);
    }

    /**
     * Moves to next track of the currently playing track and returns it.
     * 
     * @return next track information
     */
    public TrackInfo next() {
        if (mOriginalTrackList.isEmpty()) {
            ELog.d("mOriginalTrackList is empty.");
            return null;
        }

        // Steps forward with wraparound, e.g. from index 4 of 5 to 0.
        mPosition++;

        if (mPosition >= mOriginalTrackList.size()) {
            mPosition = 0;
        }

        return (mShuffleMode != 0) ? mShuffleTrackList.get(mPosition)
                : mOriginalTrackList.get(mPosition);
    }

    /**
     * Acquire a track information of next of the current track playback
     * position.
     * 
     * @return next track information
     */
    public TrackInfo getNextTrackInfo() {
        if (mOriginalTrackList.isEmpty()) {
            ELog.d("mOriginalTrackList is empty.");
            return null;
        }

        // Same wrap as next() but the cursor is not moved.
        int nextPosition = mPosition + 1;

        if (nextPosition >= mOriginalTrackList.size()) {
            nextPosition = 0;
        }

        return (mShuffleMode != 0) ? mShuffleTrackList.get(nextPosition)
                : mOriginalTrackList.get(nextPosition);
    }

    /**
     * Gets a information of the track
     * 
     * @return TrackInfo
     */
    public TrackInfo getTrackInfo() {
        // Returns the track at the cursor in whichever list it indexes; null on an empty queue.
        if (mOriginalTrackList.isEmpty()) {
            ELog.d("mOriginalTrackList is empty.");
            return null;
        }

        return (mShuffleMode != 0) ? mShuffleTrackList.get(mPosition)
                : mOriginalTrackList.get(mPosition);
    }

    /**
     * Get a track list from the list.
     * 
     * @return list
     */
    public List<TrackInfo> getOriginalTrackList() {
        return mOriginalTrackList.getTrackList();
    }

    /**
     * Get a track shuffle list from the list.
     * 
     * @return list
     */
    public List<TrackInfo> getShuffleTrackList() {
        return mShuffleTrackList.getTrackList();
    }

    /**
     * Get a size from a track list.
     * 
     * @return size
     */
    public int size() {
        // Counts the list the cursor indexes.
        int size = (mShuffleMode != 0) ? mShuffleTrackList.size()
                : mOriginalTrackList.size();

        ELog.d("size : " + size);
        return size;
    }

    /** Clearing the track list */
    public void clear() {
        ELog.d();

        // Shuffle and repeat modes survive; only the lists and cursor are reset.
        mOriginalTrackList.clear();
        mShuffleTrackList.clear();

        mPosition = -1;
    }

    /**
     * Converts the cursor to an original-list index by finding the shuffled track at the cursor in
     * the original list; with shuffle off or an empty shuffled list the cursor is returned as is.
     */
    public int getOriginalPosition() {
        int position = mPosition;

        if (mShuffleMode != 0 && !mShuffleTrackList.isEmpty()) {
            TrackInfo trackInfo = mShuffleTrackList.get(position);
            position = mOriginalTrackList.getPosition(trackInfo);
        }

        return position;
    }

    /**
     * Reverse of getOriginalPosition: with shuffle off and a non-empty original list, looks up the
     * track at the cursor in the shuffled list; otherwise returns the cursor unchanged.
     */
    public int getShufflePosition() {
        int position = mPosition;

        if (mShuffleMode == 0 && !mOriginalTrackList.isEmpty()) {
            TrackInfo trackInfo = mOriginalTrackList.get(position);
            position = mShuffleTrackList.getPosition(trackInfo);
        }

        return position;
    }

    /** Get a position from track list * @param audioId audio id */
    public int getPositionAt(long audioId) {
        // Linear search by audio id in the list the cursor indexes, returning the first match; a
        // missing id also yields 0, the same as a match at the front.
        ELog.d("audioId : " + audioId);

        List<TrackInfo> trackList = null;

        if (mShuffleMode != 0) {
            trackList = mShuffleTrackList.getTrackList();
        } else {
            trackList = mOriginalTrackList.getTrackList();
        }

        int position = 0; // default value
        for (int i = 0; i < trackList.size(); i++) {
            TrackInfo trackInfo = trackList.get(i);

            long currentAudioId = trackInfo.getAudioId();
            if (audioId == currentAudioId) {
                position = i;
                break;
            }
        }

        return position;
    }

    /** Get a track information from position * @param index track position */
    public TrackInfo getTrackInfo(int index) {
        // index is read in the same terms as the cursor: shuffled while shuffle is on.
        List<TrackInfo> mTrackInfos = (mShuffleMode != 0) ? mShuffleTrackList
                .getTrackList() : mOriginalTrackList.getTrackList();

        return mTrackInfos.get(index);
    }

    /** Get a shuffle type * @return shuffle type */
    public int getShuffleMode() {
        return mShuffleMode;
    }

    /**
     * Set shuffle type * @param mode shuffle mode, 0 turns shuffle off
     */
    public void setShuffleMode(int mode) {
        // Any nonzero mode, even the current one, rebuilds the shuffled list through
        // toggleShuffle; 0 converts the cursor back and drops the shuffled list.
        ELog.d("shuffleMode : " + mode);
        mShuffleMode = mode;
        toggleShuffle();
    }

    /** Shuffle */
    private void shuffle() {
        ELog.d("mShuffleMode = " + mShuffleMode);

        // Order of steps: remember the track at the cursor in the old shuffled list, rebuild the
        // shuffled list from the original, then move the cursor to where that track landed.
        if (mShuffleMode == 0) {
            ELog.d("Shuffle Mode is Off.");
            return;
        } else if (mOriginalTrackList.size() <= 0) {
            // An empty queue clears the shuffled list and puts the cursor at 0.
            ELog.d("mOriginalTrackList is 0.");
            mShuffleTrackList.clear();
            mPosition = 0;
            return;
        }

        // -1, as left by clear(), would not index either list.
        if (mPosition < 0) {
            ELog.w("mPosition = " + mPosition);
            mPosition = 0;
        }

        ELog.d("mPosition = " + mPosition);

        TrackInfo prevTrackInfo = mShuffleTrackList.get(mPosition);

        List<TrackInfo> shuffleList = mOriginalTrackList.shuffle();

        mShuffleTrackList.clear();
        mShuffleTrackList.addTrackList(shuffleList);

        // When the old shuffled list gives no track at the cursor, the cursor is read as an
        // original index and that track is located in the new shuffled list instead.
        if (prevTrackInfo != null) {
            ELog.d("prevTrackInfo.getTitle() = " + prevTrackInfo.getTitle());
            mPosition = mShuffleTrackList.getPosition(prevTrackInfo);
        } else {
            // no previous shuffled track, locate the original one instead
            TrackInfo trackInfo2 = mOriginalTrackList.get(mPosition);
            mPosition = mShuffleTrackList.getPosition(trackInfo2);
        }

        ELog.d("mPosition = " + mPosition);
    }

    /** Shuffle on/off */
    private void toggleShuffle() {
        ELog.d();

        if (mShuffleMode != 0) {
            shuffle();
            return;
        }

        // With no shuffled list there is nothing to convert, so the cursor is left as is.
        if (mShuffleTrackList.isEmpty()) {
            ELog.d("mShuffleTrackList is empty.");
            return;
        }

        // Converts the cursor from shuffled to original terms before the shuffled list is dropped,
        // so playback stays on the same track.
        TrackInfo trackInfo = mShuffleTrackList.get(mPosition);
        mPosition = mOriginalTrackList.getPosition(trackInfo);

        mShuffleTrackList.clear();
    }

    /** Get a repeat mode type * @return repeat mode */
    public int getRepeatMode() {
        return mRepeatMode;
    }

    /** Set repeat mode type * @param mode repeat mode */
    public void setRepeatMode(int mode) {
        mRepeatMode = mode;
    }

    /**
     * Scans the original list only and returns the first track with the audio id, or null.
     */
    public TrackInfo search(long audioId) {
        List<TrackInfo> trackList = mOriginalTrackList.getTrackList();

        for (TrackInfo trackInfo : trackList) {
            if (audioId == trackInfo.getAudioId()) {
                return trackInfo;
            }
        }

        return null;
    }

    /**
     * Remove tracks which no longer exist in the media DB.
     * 
     * @param context
     * @param playType
     * @return current track information, null if the list became empty
     */
    public TrackInfo refreshTrackListFromMediaDB(Context context, int playType) {
        ELog.i("playType = " + playType);

        // Works in original indexes: the playing index is taken first and adjusted as tracks are
        // dropped.
        int oriPosition = getOriginalPosition();

        ELog.d("oriPosition = " + oriPosition);

        int oriListSize = mOriginalTrackList.size();

        ELog.d("oriListSize = " + oriListSize);

        // Walks backward so removing index i does not shift entries not yet checked. A track is
        // dropped when CursorUtils.isExist reports false for its audio id under playType.
        for (int i = oriListSize - 1; i >= 0; i--) {
            TrackInfo trackInfo = mOriginalTrackList.get(i);
            if (trackInfo == null) {
                ELog.e("trackInfo is null.");
                continue;
            }

            boolean isExist = CursorUtils.isExist(context, playType, trackInfo.getAudioId());
            if (!isExist) {
                boolean isRemoved = mOriginalTrackList.remove(i);
                // A removal at or before the playing index moves it back one, never below 0.
                // Example: [A,B,C,D,E] playing D at 3 with B and D gone: i=3 gives 2, i=1 gives 1,
                // so [A,C,E] plays C.
                if (isRemoved && i <= oriPosition) {
                    ELog.d("Deleted item position is equal or under than playback item position.");
                    if (oriPosition > 0) {
                        oriPosition--;
                    }
                }
            }
        }

        // An emptied queue resets the cursor to -1 and returns null.
        if (mOriginalTrackList.size() <= 0) {
            ELog.w("mOriginalTrackList is empty.");

            mShuffleTrackList.clear();
            mPosition = -1;

            return null;
        }

        TrackInfo trackInfo;
        // In shuffle mode the cursor is still a shuffled index into the old list, which shuffle()
        // uses to find the playing track again; oriPosition is used only with shuffle off.
        if (mShuffleMode != 0) {
            shuffle();
            trackInfo = mShuffleTrackList.get(mPosition);
        } else {
            trackInfo = mOriginalTrackList.get(oriPosition);
            mPosition = oriPosition;
        }

        return trackInfo;
    }

    public TrackInfo refreshTrackList(String storagePath, int playType) {
        ELog.i("storagePath = " + storagePath + ", playType = " + playType);

        // An empty or null storagePath returns null and changes nothing.
        if (TextUtils.isEmpty(storagePath)) {
            ELog.w("storagePath is empty.");
            return null;
        }

        int oriPosition = getOriginalPosition();

        ELog.d("oriPosition = " + oriPosition);

        int oriListSize = mOriginalTrackList.size();

        ELog.d("oriListSize = " + oriListSize);

        // Same backward walk and playing-index tracking as refreshTrackListFromMediaDB.
        for (int i = oriListSize - 1; i >= 0; i--) {
            TrackInfo trackInfo = mOriginalTrackList.get(i);
            if (trackInfo == null) {
                ELog.e("trackInfo is null.");
                continue;
            }

            // A track is dropped when its storage name in upper case occurs inside storagePath, so
            // only an upper-case match in storagePath counts.
            if (storagePath.contains(trackInfo.getStorageName().toUpperCase())) {
                boolean isRemoved = mOriginalTrackList.remove(i);
                if (isRemoved && i <= oriPosition) {
                    ELog.d("Deleted item position is equal or under than playback item position.");
                    if (oriPosition > 0) {
                        oriPosition--;
                    }
                }
            }
        }

        if (mOriginalTrackList.size() <= 0) {
            ELog.w("mOriginalTrackList is empty.");

            mShuffleTrackList.clear();
            mPosition = -1;

            return null;
        }

        TrackInfo trackInfo;
        if (mShuffleMode != 0) {
            shuffle();
            trackInfo = mShuffleTrackList.get(mPosition);
        } else {
            trackInfo = mOriginalTrackList.get(oriPosition);
            mPosition = oriPosition;
        }

        return trackInfo;
    }

    public boolean updateTrackInfo(TrackInfo newTrackInfo, long audioId) {
        ELog.i("audioId = " + audioId);

        // An empty queue also clears the shuffled list and resets the cursor, then returns false.
        int oriListSize = mOriginalTrackList.size();
        if (oriListSize <= 0) {
            ELog.w("mOriginalTrackList is empty.");
            mShuffleTrackList.clear();
            mPosition = -1;
            return false;
        }

        // Every entry with the audio id is replaced at its own index, so order and cursor are
        // unchanged.
        for (int i = 0; i < oriListSize; i++) {
            TrackInfo trackInfo = mOriginalTrackList.get(i);
            if (trackInfo == null) {
                continue;
            }

            if (trackInfo.getAudioId() == audioId) {
                ELog.i("TrackInfo is updated for audioId : " + audioId);
                ELog.d("old TrackInfo = " + trackInfo);
                ELog.d("new TrackInfo = " + newTrackInfo);

                mOriginalTrackList.remove(i);
                mOriginalTrackList.add(newTrackInfo, i);
            }
        }

        // The shuffled list is updated separately the same way; in shuffle mode an empty shuffled
        // list returns false after the original list was already updated.
        if (mShuffleMode != 0) {
            int shffleListSize = mShuffleTrackList.size();
            if (shffleListSize <= 0) {
                ELog.w("mShuffleTrackList is empty.");
                return false;
            }

            for (int i = 0; i < shffleListSize; i++) {
                TrackInfo trackInfo = mShuffleTrackList.get(i);
                if (trackInfo == null) {
                    continue;
                }

                if (trackInfo.getAudioId() == audioId) {
                    mShuffleTrackList.remove(i);
                    mShuffleTrackList.add(newTrackInfo, i);
                }
            }
        }

        return true;
    }

}
