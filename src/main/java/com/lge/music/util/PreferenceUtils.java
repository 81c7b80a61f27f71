/*
 * Stores the music player's settings and saved play queue in private SharedPreferences files. Most
 * values live in the file named by PREF_NAME; equalizer values, the EQ volume warning and widget
 * display ids each use their own file. Most settings come as a save/load pair: the save writes one
 * key and calls commit(), and the load returns a fixed default when the key is absent. The queue
 * path does more: saveQueue or getTextQueue turn audio ids into a string of reversed hex digits,
 * and loadQueue or getQueueForRestore parse it back into a comma list. That list is passed to
 * getTrackCursor, which queries the media store in saved order, and CursorUtils turns the rows
 * into TrackInfo objects. clearQueue and clear remove the queue key in the same commit that zeroes
 * the track index and seek offset.
 */
package com.lge.music.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.lge.music.playback.model.TrackInfo;
import com.lge.music.provider.MusicStore;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Holds no instance state: every method goes through the Context it is given to the preference
 * files, and the class keeps only key constants and the hex digit table.
 */
public class PreferenceUtils {

    /**
     * Name of the main preference file, shared by queue, playback modes, speed, pitch, UI flags
     * and consent values, so every key used with it must be distinct.
     */
    private static final String PREF_NAME = "Music";

    //For loading and restoring the queue
    private static final String PREF_TRACK_POSITION = "curpos";
    /**
     * Seek offset inside the current track, stored as a long; PREF_TRACK_POSITION is the separate
     * index into the queue.
     */
    private static final String PREF_PLAYBACK_POSITION = "seekpos";
    /**
     * Holds the encoded queue string in the format built by saveQueue and getTextQueue; see
     * sHexDigits for the digit set.
     */
    private static final String PREF_TRACK_LIST = "queue";
    private static final String PREF_SHOW_ALBUMART_ON_LOCKSCREEN = "show_albumart_on_lockscreen";

    private static final String PREF_SHUFFLE_MODE = "shufflemode";
    private static final String PREF_REPEAT_MODE = "repeatmode";
    /**
     * Separator for the tab id list; the saved string always ends with it, e.g. "3,1,2,".
     */
    private static final String PREF_DIVIDER = ",";
    private static final String PREF_PLAYBACK_SPEED = "playbackSpeed";
    private static final String PREF_PITCH = "pitch";

    //For Equalizer
    private static final String PREF_NAME_2 = "musicSharedPreferences";
    /**
     * A file name, not a key: the equalizer slot values and the audio effect selection are kept in
     * this separate file.
     */
    private static final String PREF_EQUALIZER = "Equalizer";
    /**
     * Key prefix to which the slot order is appended, giving keys such as "LGEQValue_3".
     */
    private static final String PREF_EQ_VALUE = "LGEQValue_";
    private static final String PREF_AUDIO_EFFECT = "AudioEffect";
    private static final String PREF_EQ_VOLUME_WARNING = "EQ_volume_warning_first_time";

    private static final String PREF_LISTEN_MODE = "listen_mode";
    private static final String PREF_ADD_MODE = "add_mode";

    private static final String PREF_BOOMBOX_SHOW_TIMER = "boombox_show_timer";
    private static final String PREF_TAB_LIST = "tab_list";

    private static final String PREF_PLAYLIST_SORT_ORDER = "playlist_sort_order";
    //for widget preference
    private static final String PREF_KEY_DISPLAY_PREFIX = "display WidgetId";
    /**
     * File name for widget display mappings, each stored under PREF_KEY_DISPLAY_PREFIX followed by
     * the widget id.
     */
    private static final String PREF_NAME_WIDGET = "MusicWidgetPreference";

    //for Phonecert test setting preference
    private static final String PREF_PHONECERT_INITIAL_GUIDE = "phonecert_initial_guide";
    private static final String PREF_PHONECERT_FLASH = "phonecert_flash";
    private static final String PREF_PHONECERT_MAX_VOLUME = "phonecert_max_volume";
    private static final String PREF_PHONECERT_VISUALIZER = "phonecert_visualizer";
    private static final String PREF_PHONECERT_VISUALIZER_MODE = "phonecert_visualizer_mode";

    private static final String PREF_LYRICS_TEXT_SIZE_SCALE = "lyrics_text_size_scale";
    private static final String PREF_REMOVING_DUPLICATED_SONGS = "removing_duplicated_songs";

    //for Folder Tree
    private static final String PREF_FOLDER_TREE_MODE = "folder_tree_mode";
    private static final String PREF_FOLDER_TREE_PATH = "folder_tree_path";

    //for Start Fragment
    private static final String PREF_START_FRAGMENT = "pref_start_fragment_id";

    /**
     * Stored as an int 1 or 0 rather than a boolean, so the loader can return -1 when nothing was
     * ever saved.
     */
    private static final String PREF_CUSTOMIZED_CONTENT_SERVICE = "customized_content_service";
    private static final String PREF_CUSTOMIZED_CONTENT_SERVICE_AGREED = "customized_content_service_agreed";
    private static final String PREF_FIREBASE_AGREED = "firebase_agreed";
    private static final String PREF_IS_APP_LAUNCHED = "is_app_launched";

    /**
     * The date keys here hold long values, and every loader for them returns 0 when the key is
     * absent.
     */
    private static final String PREF_CUSTOMIZED_CONTENT_SERVICE_AGREED_DATE_FROM_APP = "customized_content_service_agreed_date_from_app";
    private static final String PREF_FIREBASE_AGREED_DATE_FROM_APP = "firebase_agreed_date_from_app";
    private static final String PREF_CUSTOMIZED_CONTENT_SERVICE_DISAGREED_DATE_FROM_APP = "customized_content_service_disagreed_date_from_app";
    private static final String PREF_FIREBASE_DISAGREED_DATE_FROM_APP = "firebase_disagreed_date_from_app";
    private static final String PREF_CUSTOMIZED_CONTENT_SERVICE_DISABLED_DATE_FROM_APP = "customized_content_service_disabled_date_from_app";

    /**
     * commit() writes synchronously on the calling thread; its boolean result is ignored here and
     * in every other saver in this class.
     */
    public static void savePlaybackPosition(Context context, long position) {
        ELog.d("position = " + position);
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putLong(PREF_PLAYBACK_POSITION, position);
        editor.commit();
    }

    /**
     * Returns 0 when no offset was saved, including after clearQueue or clear.
     */
    public static long loadPlaybackPosition(Context context) {
        long position = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getLong(PREF_PLAYBACK_POSITION, 0);
        ELog.d("position = " + position);
        return position;
    }

    public static void saveTrackPosition(Context context, int position) {
        ELog.d("position = " + position);
        // A negative index is stored as 0, e.g. -1 becomes 0, so the stored index is never
        // negative when it comes from this method.
        if (position < 0) {
            position = 0;
        }

        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(PREF_TRACK_POSITION, position);
        editor.commit();
    }

    public static int loadTrackPosition(Context context) {
        int position = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getInt(PREF_TRACK_POSITION, 0);
        // Clamped again on load, so callers always get an index of 0 or more, whatever value the
        // file holds.
        if (position < 0) {
            ELog.w("position = " + position);
            position = 0;
        }
        ELog.d("position = " + position);
        return position;
    }

    /**
     * Encodes the queue and replaces any earlier one. A null or empty list does not store an empty
     * string; it calls clearQueue instead.
     */
    public static void saveQueue(Context context, List<TrackInfo> trackList) {
        if (trackList == null) {
            ELog.d("trackList is null.");
            // clearQueue also zeroes the track index and seek offset, not only the list.
            clearQueue(context);
            return;
        }

        ELog.d("trackList.size() = " + trackList.size());
        if (trackList.size() <= 0) {
            ELog.d("trackList is empty.");
            clearQueue(context);
            return;
        }

        StringBuilder builder = new StringBuilder();
        int size = trackList.size();
        for (int i = 0; i < size; i++) {
            long id = trackList.get(i).getAudioId();
            // Negative audio ids are skipped, so the stored queue can hold fewer entries than
            // trackList; the saved track index is not adjusted for the gap.
            if (id >= 0) {
                // Zero would make the digit loop below emit nothing, so it is written explicitly
                // as "0;".
                if (id == 0) {
                    builder.append("0;");
                } else {
                    // Emits one hex digit per 4-bit nibble, least significant first, so digits
                    // come out reversed: 300 (0x12C) gives 'c', '2', '1' and the entry "c21;". The
                    // unsigned shift drives id to 0, ending the loop.
                    while (id != 0) {
                        int x = (int) (id & 0xF);
                        id >>>= 4;
                        builder.append(sHexDigits[x]);
                    }
                    builder.append(";");
                }
            }
        }

        // The editor is opened only after the whole string is built, so one putString stores the
        // complete queue in a single commit.
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        String str = builder.toString();
        ELog.d("queue = " + str);
        editor.putString(PREF_TRACK_LIST, str);
        editor.commit();
    }

    /**
     * Rebuilds the saved queue as TrackInfo objects from the media store. Returns null when
     * nothing was saved, when no id could be decoded, or when the query gives no cursor. Tracks no
     * longer matching the query are missing from the result without notice.
     */
    public static List<TrackInfo> loadQueue(Context context) {
        String queue = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(PREF_TRACK_LIST, null);
        ELog.d("queue = " + queue);

        if (TextUtils.isEmpty(queue)) {
            ELog.d("audioIds is null.");
            return null;
        }

        int queueLength = queue.length();
        ELog.d("queueLength = " + queueLength);
        // id accumulates one entry's nibbles and shift tracks the bit position of the next digit;
        // both reset at each ';'.
        int id = 0;
        int shift = 0;

        StringBuilder builder = new StringBuilder();
        int i = 0;
        // Each ';' closes one id. For "c21;1;": 'c' adds 12, '2' adds 2<<4 = 32, '1' adds 1<<8 =
        // 256, giving 300; then "1;" gives 1, so the list is "300, 1".
        for (; i < queueLength; i++) {
            int c = queue.charAt(i);
            if (c == ';') {
                builder.append(id);
                // The separator is added only when ';' is not the final character, so a
                // well-formed string yields a list with no trailing comma.
                if (i < queueLength - 1) {
                    builder.append(", ");
                }
                id = 0;
                shift = 0;
            } else {
                if (c >= '0' && c <= '9') {
                    c -= '0';
                } else if (c >= 'a' && c <= 'f') {
                    c = c + 10 - 'a';
                } else {
                    // Any character other than '0'-'9', 'a'-'f' or ';' ends parsing. Ids closed
                    // before it are kept, and digits after the last ';' are never appended.
                    break;
                }
                // shift grows by 4 per digit, undoing the least-significant-first order written by
                // saveQueue.
                id += c << shift;
                shift += 4;
            }
        }

        String audioIds = builder.toString();
        ELog.d("audioIds = " + audioIds);
        // audioIds is the comma list that getTrackCursor places straight into the SQL selection
        // and the CASE sort.
        Cursor cursor = getTrackCursor(context, audioIds);

        if (cursor == null) {
            ELog.d("cursor is null.");
            return null;
        }

        // Rows arrive in saved order because of the CASE sort built in getTrackCursor; the cursor
        // is closed right after the list is made.
        List<TrackInfo> trackList = CursorUtils.makeTrackList(cursor);
        if (cursor != null) {
            cursor.close();
        }

        return trackList;
    }

    /**
     * Same encoding as saveQueue but returned instead of stored, and null instead of clearing on a
     * null or empty list. The result can be passed to saveRestoreQueue or getQueueForRestore.
     */
    public static String getTextQueue(Context context, List<TrackInfo> trackList) {
        if (trackList == null) {
            ELog.d("trackList is null.");
            return null;
        }

        ELog.d("trackList.size() = " + trackList.size());
        if (trackList.size() <= 0) {
            ELog.d("trackList is empty.");
            return null;
        }

        StringBuilder builder = new StringBuilder();
        int size = trackList.size();
        for (int i = 0; i < size; i++) {
            // The same rules as saveQueue apply: negative ids are dropped, 0 becomes "0;", and
            // other ids are written in reversed hex.
            long id = trackList.get(i).getAudioId();
            if (id >= 0) {
                if (id == 0) {
                    builder.append("0;");
                } else {
                    while (id != 0) {
                        int x = (int) (id & 0xF);
                        id >>>= 4;
                        builder.append(sHexDigits[x]);
                    }
                    builder.append(";");
                }
            }
        }
        String str = builder.toString();
        ELog.d("queue = " + str);
        return str;
    }

    /**
     * Returns the stored string as is, without decoding; null when no queue was saved or after a
     * clear.
     */
    public static String loadTextQueue(Context context) {
        ELog.i();
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(PREF_TRACK_LIST, null);
    }

    /**
     * Decodes a queue string supplied by the caller, exactly as loadQueue decodes the stored one,
     * without reading or writing preferences. Returns null on an empty string, when no id is
     * decoded, or when the query gives no cursor.
     */
    public static List<TrackInfo> getQueueForRestore(Context context, String queue) {

        if (TextUtils.isEmpty(queue)) {
            ELog.d("queue is null.");
            return null;
        }

        int queueLength = queue.length();
        ELog.d("queueLength = " + queueLength);
        int id = 0;
        int shift = 0;

        StringBuilder builder = new StringBuilder();
        int i = 0;
        // The same parse as in loadQueue: hex digits are nibbles, ';' ends an id, and any other
        // character stops parsing.
        for (; i < queueLength; i++) {
            int c = queue.charAt(i);
            if (c == ';') {
                builder.append(id);
                if (i < queueLength - 1) {
                    builder.append(", ");
                }
                id = 0;
                shift = 0;
            } else {
                if (c >= '0' && c <= '9') {
                    c -= '0';
                } else if (c >= 'a' && c <= 'f') {
                    c = c + 10 - 'a';
                } else {
                    break;
                }
                id += c << shift;
                shift += 4;
            }
        }

        String audioIds = builder.toString();
        ELog.d("audioIds = " + audioIds);
        // The resulting cursor is ordered by each id's position in audioIds.
        Cursor cursor = getTrackCursor(context, audioIds);

        if (cursor == null) {
            ELog.d("cursor is null.");
            return null;
        }

        List<TrackInfo> trackList = CursorUtils.makeTrackList(cursor);
        if (cursor != null) {
            cursor.close();
        }

        return trackList;
    }

    /**
     * Stores the string verbatim as the queue with no validation; loadQueue decodes only strings
     * in the saveQueue format.
     */
    public static void saveRestoreQueue(Context context, String queue) {
        ELog.i("queue = " + queue);
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(PREF_TRACK_LIST, queue);
        editor.commit();
    }

    /**
     * Passing null to putString removes the key, so loadQueue and loadTextQueue return null
     * afterwards; the index and seek offset return to 0 in the same commit.
     */
    public static void clearQueue(Context context) {
        ELog.d();
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(PREF_TRACK_LIST, null);
        editor.putInt(PREF_TRACK_POSITION, 0);
        editor.putLong(PREF_PLAYBACK_POSITION, 0);
        editor.commit();
    }

    /**
     * Builds a media-store query for a comma list of ids and runs it through MusicUtils.query; an
     * empty list returns null without querying.
     */
    private static Cursor getTrackCursor(Context applicationContext, String audioIds) {
        ELog.d("audioIds = " + audioIds);
        if (TextUtils.isEmpty(audioIds)) {
            ELog.d("audioIds is null.");
            return null;
        }

        // Rows with an empty title or is_music other than 1 are excluded, so the cursor can have
        // fewer rows than ids; IN also collapses a repeated id into a single row.
        String mSelectionClause = "title != '' AND is_music=1 AND _id IN (" + audioIds + ")";

        Uri uri = MusicStore.Audio.Media.EXTERNAL_CONTENT_URI;

        // keep the cursor in the same order as the saved queue
        StringBuilder sortBuilder = new StringBuilder();
        // For "300, 1" the sort becomes "CASE _id WHEN 300 THEN 0 WHEN  1 THEN 1 END", ranking
        // each row by its list position. Tokens after the first keep the space from ", ", which
        // SQL ignores. For a repeated id, the first matching WHEN sets its rank.
        sortBuilder.append("CASE _id");

        StringTokenizer st = new StringTokenizer(audioIds, ",");

        int order = 0;
        while (st.hasMoreTokens()) {
            sortBuilder.append(" WHEN ");
            sortBuilder.append(st.nextToken());
            sortBuilder.append(" THEN ");
            sortBuilder.append(order++);
        }

        sortBuilder.append(" END");
        ELog.d("sortBuilder = " + sortBuilder.toString());
        return MusicUtils.query(applicationContext,
                uri,
                CursorUtils.MUSIC_DB_PROJECTION,
                mSelectionClause,
                null,
                sortBuilder.toString());
    }

    /**
     * Stored as given with no range check; the load default is 0, and clear also resets it to 0.
     */
    public static void saveShuffle(Context context, int shuffleMode) {
        ELog.d("shuffleMode = " + shuffleMode);
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(PREF_SHUFFLE_MODE, shuffleMode);
        editor.commit();
    }

    public static int loadShuffle(Context context) {
        int shuffleMode = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getInt(PREF_SHUFFLE_MODE, 0);
        ELog.d("shuffleMode = " + shuffleMode);
        return shuffleMode;
    }

    /**
     * Stored as given with no range check; the load default is 0, and clear also resets it to 0.
     */
    public static void saveRepeat(Context context, int repeatMode) {
        ELog.d("repeatMode = " + repeatMode);
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(PREF_REPEAT_MODE, repeatMode);
        editor.commit();
    }

    public static int loadRepeat(Context context) {
        int repeatMode = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getInt(PREF_REPEAT_MODE, 0);
        ELog.d("repeatMode = " + repeatMode);
        return repeatMode;
    }

    public static void savePlaybackSpeed(Context context, int playbackSpeed) {
        ELog.d("playbackSpeed = " + playbackSpeed);
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(PREF_PLAYBACK_SPEED, playbackSpeed);
        editor.commit();
    }

    /**
     * Returns 5 when no speed was saved.
     */
    public static int loadPlaybackSpeed(Context context) {
        int playbackSpeed = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getInt(PREF_PLAYBACK_SPEED, 5);
        ELog.d("playbackSpeed = " + playbackSpeed);
        return playbackSpeed;
    }

    public static void savePitch(Context context, int pitch) {
        ELog.d("pitch = " + pitch);
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(PREF_PITCH, pitch);
        editor.commit();
    }

    /**
     * Returns 12 when no pitch was saved.
     */
    public static int loadPitch(Context context) {
        int pitch = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getInt(PREF_PITCH, 12);
        ELog.d("pitch = " + pitch);
        return pitch;
    }

    /**
     * Each slot order gets its own key in the Equalizer file, e.g. order 2 writes "LGEQValue_2".
     */
    public static void saveEqualizer(Context context, int order, int lgeEqEffect) {
        ELog.d("order = " + order + " / lgeEqEffect = " + lgeEqEffect);
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_EQUALIZER, Context.MODE_PRIVATE).edit();
        editor.putInt(PREF_EQ_VALUE + order, lgeEqEffect);
        editor.commit();
    }

    public static int loadEqualizer(Context context, int order) {
        ELog.d("order = " + order);
        int selected = context.getSharedPreferences(PREF_EQUALIZER, Context.MODE_PRIVATE)
                .getInt(PREF_EQ_VALUE + order, -1);
        // -1 is the missing-key default, so both an absent key and a stored -1 read back as 10.
        if (selected == -1) {
            selected = 10;
        }
        ELog.d("selected = " + selected);
        return selected;
    }

    /**
     * Always stores the selection first, then passes a label to LDBUtils.sendLog for the values 0
     * and 2 to 7 only; 1 and values above 7 are stored but not logged.
     */
    public static final void saveAudioEffect(Context context, int selected) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_EQUALIZER, Context.MODE_PRIVATE).edit();
        editor.putInt(PREF_AUDIO_EFFECT, selected);
        editor.commit();

        // Negative selections are still stored above; this return only skips the logging switch.
        if (selected < 0) return;

        switch (selected) {
            case 0:
                LDBUtils.sendLog(context, "Music_Equalizer", "Normal");
                break;
            case 2:
                LDBUtils.sendLog(context, "Music_Equalizer", "PureSurround");
                break;
            case 3:
                LDBUtils.sendLog(context, "Music_Equalizer", "QuadBeat");
                break;
            case 4:
                LDBUtils.sendLog(context, "Music_Equalizer", "BassBooster");
                break;
            case 5:
                LDBUtils.sendLog(context, "Music_Equalizer", "TrebleBooster");
                break;
            case 6:
                LDBUtils.sendLog(context, "Music_Equalizer", "VocalBooster");
                break;
            case 7:
                LDBUtils.sendLog(context, "Music_Equalizer", "CustomEQ");
                break;
            default:
                break;
        }
    }

    public static int loadAudioEffect(Context context) {
        int selected = context.getSharedPreferences(PREF_EQUALIZER, Context.MODE_PRIVATE)
                .getInt(PREF_AUDIO_EFFECT, -1);
        // Both an absent key and a stored -1 read back as 0.
        if (selected == -1) {
            selected = 0;
        }
        ELog.d("selected = " + selected);
        return selected;
    }

    public static void saveListenMode(Context context, int mode) {
        ELog.d("listenMode = " + mode);
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(PREF_LISTEN_MODE, mode);
        editor.commit();
    }

    /**
     * Returns 10000 when no listen mode was saved.
     */
    public static int loadListenMode(Context context) {
        int listenMode = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getInt(PREF_LISTEN_MODE, 10000);
        ELog.d("listenMode = " + listenMode);
        return listenMode;
    }

    public static void saveAddMode(Context context, int mode) {
        ELog.d("addMode = " + mode);
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(PREF_ADD_MODE, mode);
        editor.commit();
    }

    /**
     * Returns 101 when no add mode was saved.
     */
    public static int loadAddMode(Context context) {
        int addMode = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getInt(PREF_ADD_MODE, 101);
        ELog.d("addMode = " + addMode);
        return addMode;
    }

    public static void saveBoomboxShowTimer(Context context, int mode) {
        ELog.d("mode = " + mode);
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(PREF_BOOMBOX_SHOW_TIMER, mode);
        editor.commit();
    }

    /**
     * Returns 0 when no timer mode was saved.
     */
    public static int loadBoomboxShowTimer(Context context) {
        int timerMode = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getInt(PREF_BOOMBOX_SHOW_TIMER, 0);
        ELog.d("timerMode = " + timerMode);
        return timerMode;
    }

    /**
     * Writes each id followed by the divider, e.g. [3, 1, 2] becomes "3,1,2,". A null or empty
     * list is ignored and leaves any earlier list in place.
     */
    public static void saveMusicTabIdList(Context context, ArrayList<Integer> list) {
        ELog.d();
        if (list == null || list.size() < 1) {
            ELog.d("can't save tab list");
            return;
        }

        SharedPreferences sharedPreferencces = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        StringBuilder builder = new StringBuilder();
        for (Integer value : list) {
            builder.append(value.intValue()).append(PREF_DIVIDER);
        }
        SharedPreferences.Editor editor = sharedPreferencces.edit();
        editor.putString(PREF_TAB_LIST, builder.toString());
        editor.commit();
    }

    /**
     * Returns null when no list was saved. String.split drops trailing empty strings, so "3,1,2,"
     * gives three tokens and [3, 1, 2]. A token that is not an integer makes Integer.parseInt
     * throw NumberFormatException.
     */
    public static ArrayList<Integer> loadMusicTabIdList(Context context) {
        String string = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getString(PREF_TAB_LIST, null);
        ELog.d(string);
        if (string == null) {
            return null;
        }

        ArrayList<Integer> list = new ArrayList<>();
        // split runs again on every pass and every element read, each time on the same unchanged
        // string, so the tokens seen are the same throughout.
        for (int i = 0; i < string.split(PREF_DIVIDER).length; i++) {
            list.add(Integer.parseInt(string.split(PREF_DIVIDER)[i]));
        }
        return list;
    }

    /**
     * Resets everything clearQueue resets, plus repeat and shuffle to 0, in one commit; all other
     * settings keep their values.
     */
    public static void clear(Context context) {
        ELog.d();
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(PREF_TRACK_LIST, null);
        editor.putInt(PREF_TRACK_POSITION, 0);
        editor.putLong(PREF_PLAYBACK_POSITION, 0);
        editor.putInt(PREF_REPEAT_MODE, 0);
        editor.putInt(PREF_SHUFFLE_MODE, 0);
        editor.commit();
    }

    /**
     * Saves whether the Phonecert initial guide popup is displayed.
     *
     * @param isDisplay
     */
    public static void saveDisplayPhonecertInitialGuide(Context context, boolean isDisplay) {
        // Written to the main file; the loader returns true until false is saved.
        ELog.d("isDisplay = " + isDisplay);
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(PREF_PHONECERT_INITIAL_GUIDE, isDisplay);
        editor.commit();
    }

    /**
     * Returns true when the key is absent.
     */
    public static boolean loadDisplayPhonecertInitialGuide(Context context) {
        boolean isDisplay = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getBoolean(PREF_PHONECERT_INITIAL_GUIDE, true);
        ELog.d("isDisplay = " + isDisplay);
        return isDisplay;
    }

    /**
     * Stored as a boolean in the main file with no other side effect.
     */
    public static void savePhonecertFlash(Context context, boolean isOn) {
        ELog.d("isOn = " + isOn);
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(PREF_PHONECERT_FLASH, isOn);
        editor.commit();
    }

    /**
     * Returns true until false is saved.
     */
    public static boolean loadPhonecertFlash(Context context) {
        boolean isOn = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getBoolean(PREF_PHONECERT_FLASH, true);
        ELog.d("isOn = " + isOn);
        return isOn;
    }

    /**
     * Writes the key that loadPhonecertMaxVolume reads.
     */
    public static void savePhonecertMaxVoume(Context context, boolean isOn) {
        ELog.d("isOn = " + isOn);
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(PREF_PHONECERT_MAX_VOLUME, isOn);
        editor.commit();
    }

    /**
     * Returns false when the key is absent.
     */
    public static boolean loadPhonecertMaxVolume(Context context) {
        boolean isOn = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getBoolean(PREF_PHONECERT_MAX_VOLUME, false);
        ELog.d("isOn = " + isOn);
        return isOn;
    }

    public static void savePhonecertVisualizer(Context context, boolean isOn) {
        ELog.d("isOn = " + isOn);
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(PREF_PHONECERT_VISUALIZER, isOn);
        editor.commit();
    }

    /**
     * Returns true until false is saved.
     */
    public static boolean loadPhonecertVisualizer(Context context) {
        boolean isOn = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getBoolean(PREF_PHONECERT_VISUALIZER, true);
        ELog.d("isOn = " + isOn);
        return isOn;
    }

    public static void savePhonecertVisualizerMode(Context context, int mode) {
        ELog.d("mode = " + mode);
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(PREF_PHONECERT_VISUALIZER_MODE, mode);
        editor.commit();
    }

    /**
     * Returns 0 when no mode was saved.
     */
    public static int loadPhonecertVisualizerMode(Context context) {
        int mode = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getInt(PREF_PHONECERT_VISUALIZER_MODE, 0);
        ELog.d("mode = " + mode);
        return mode;
    }

    /**
     * Kept in the file named by PREF_NAME_2, not the main file.
     */
    public static void saveIsFirstTimeCustomEQVolumeWarning(Context context, boolean isFirst) {
        ELog.d("isFirst = " + isFirst);
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME_2, Context.MODE_PRIVATE).edit();
        editor.putBoolean(PREF_EQ_VOLUME_WARNING, isFirst);
        editor.commit();
    }

    /**
     * Returns true until false is saved in that same file.
     */
    public static boolean loadIsFirstTimeCustomEQVolumeWarning(Context context) {
        boolean isFirst = context.getSharedPreferences(PREF_NAME_2, Context.MODE_PRIVATE)
                .getBoolean(PREF_EQ_VOLUME_WARNING, true);
        ELog.d("isFirst = " + isFirst);
        return isFirst;
    }

    /**
     * The scale is kept as a String, so no number conversion happens here.
     */
    public static void saveLyricsTextSizeScale(Context context, String scale) {
        ELog.d("scale = " + scale);
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(PREF_LYRICS_TEXT_SIZE_SCALE, scale);
        editor.commit();
    }

    /**
     * Returns "1.0" when no scale was saved.
     */
    public static String loadLyricsTextSizeScale(Context context) {
        String scale = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getString(PREF_LYRICS_TEXT_SIZE_SCALE, "1.0");
        ELog.d("scale = " + scale);
        return scale;
    }

    public static void saveShowAlbumArtOnLockScreen(Context context, boolean isShowAlbumArtOnLockScreen) {
        ELog.d("isShowAlbumArtOnLockScreen = " + isShowAlbumArtOnLockScreen);
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(PREF_SHOW_ALBUMART_ON_LOCKSCREEN, isShowAlbumArtOnLockScreen);
        editor.commit();
    }

    /**
     * Returns false when the key is absent.
     */
    public static boolean loadShowAlbumArtOnLockScreen(Context context) {
        boolean isShowAlbumArtOnLockScreen = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getBoolean(PREF_SHOW_ALBUMART_ON_LOCKSCREEN, false);
        ELog.d("isShowAlbumArtOnLockScreen = " + isShowAlbumArtOnLockScreen);
        return isShowAlbumArtOnLockScreen;
    }

    /**
     * Assigns displayId only to widgets with no mapping yet; -1 marks absent, so existing mappings
     * are kept. With ids {4, 7} where 4 is already mapped, only "display WidgetId7" is written. A
     * null array writes nothing.
     */
    public static void updateMusicWidgetDisplayId(Context context, int[] appWidgetId, int displayId) {
        ELog.d("displayId = " + displayId);
        if (appWidgetId == null) {
            ELog.d("appWidgetIds null");
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME_WIDGET, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        for (int aAppWidgetId : appWidgetId) {
            // Reads come from sp, not the pending editor, so a value put earlier in this loop is
            // not seen; a repeated widget id is just written twice with the same displayId.
            int temp = sp.getInt(PREF_KEY_DISPLAY_PREFIX + aAppWidgetId, -1);
            if (temp == -1) {
                editor.putInt(PREF_KEY_DISPLAY_PREFIX + aAppWidgetId, displayId);
            }
        }
        editor.commit();
    }

    /**
     * Removes the mapping for each id in one commit; removing a key that is absent has no effect,
     * and a null array changes nothing.
     */
    public static void deleteMusicWidgetDisplayId(Context context, int[] appWidgetId) {
        ELog.d();
        if (appWidgetId == null) {
            ELog.d("appWidgetIds null");
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME_WIDGET, Context.MODE_PRIVATE).edit();
        for (int aAppWidgetId : appWidgetId) {
            editor.remove(PREF_KEY_DISPLAY_PREFIX + aAppWidgetId);
        }
        editor.commit();
    }

    /**
     * Returns -1 when the widget has no mapping.
     */
    public static int getMusicWidgetDisplayId(Context context, int widgetId) {
        ELog.d();
        int displayId = context.getSharedPreferences(PREF_NAME_WIDGET, Context.MODE_PRIVATE)
                .getInt(PREF_KEY_DISPLAY_PREFIX + widgetId, -1);
        ELog.d("widgetId = " + widgetId + ", displayId = " + displayId);
        return displayId;
    }

    public static void saveRemovingDuplicatedSongs(Context context, boolean isRemovingDuplicatedSongsEnabled) {
        ELog.d("isRemovingDuplicatedSongsEnabled = " + isRemovingDuplicatedSongsEnabled);
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(PREF_REMOVING_DUPLICATED_SONGS, isRemovingDuplicatedSongsEnabled);
        editor.commit();
    }

    /**
     * Returns true until false is saved.
     */
    public static boolean loadIsRemovingDuplicatedSongsEnabled(Context context) {
        boolean isRemovingDuplicatedSongsEnabled = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getBoolean(PREF_REMOVING_DUPLICATED_SONGS, true);
        ELog.d("isRemovingDuplicatedSongsEnabled = " + isRemovingDuplicatedSongsEnabled);
        return isRemovingDuplicatedSongsEnabled;
    }

    public static void saveFolderTreeMode(Context context, boolean isFolderTreeMode) {
        ELog.d("isFolderTreeMode = " + isFolderTreeMode);
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(PREF_FOLDER_TREE_MODE, isFolderTreeMode);
        editor.commit();
    }

    /**
     * Returns false when the key is absent.
     */
    public static boolean loadFolderTreeMode(Context context) {
        boolean isFolderTreeMode = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getBoolean(PREF_FOLDER_TREE_MODE, false);
        ELog.d("isFolderTreeMode = " + isFolderTreeMode);
        return isFolderTreeMode;
    }

    public static void saveFolderTreePath(Context context, String folderTreePath) {
        ELog.d("folderTreePath = " + folderTreePath);
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(PREF_FOLDER_TREE_PATH, folderTreePath);
        editor.commit();
    }

    /**
     * Returns null when no path was saved.
     */
    public static String loadFolderTreePath(Context context) {
        String folderTreePath = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getString(PREF_FOLDER_TREE_PATH, null);
        ELog.d("folderTreePath = " + folderTreePath);
        return folderTreePath;
    }

    public static void savePlaylistSortOrder(Context context, int sortOrder) {
        ELog.d("sortOrder = " + sortOrder);
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(PREF_PLAYLIST_SORT_ORDER, sortOrder);
        editor.commit();
    }

    /**
     * Returns 0 when no sort order was saved.
     */
    public static int loadPlaylistSortOrder(Context context) {
        int sortOrder = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getInt(PREF_PLAYLIST_SORT_ORDER, 0);
        ELog.d("sortOrderType = " + sortOrder);
        return sortOrder;
    }

    /**
     * Stores true as 1 and false as 0.
     */
    public static void saveContentServiceEnabled(Context context, boolean isContentServiceEnabled) {
        ELog.d("isContentServiceEnabled = " + isContentServiceEnabled);
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(PREF_CUSTOMIZED_CONTENT_SERVICE, isContentServiceEnabled ? 1 : 0);
        editor.commit();
    }

    /**
     * Returns 1, 0, or -1 when the key was never written.
     */
    public static int loadContentServiceEnabled(Context context) {
        int isContentServiceEnabled = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getInt(PREF_CUSTOMIZED_CONTENT_SERVICE, -1);
        ELog.d("isContentServiceEnabled = " + isContentServiceEnabled);
        return isContentServiceEnabled;
    }

    // Consent values stored from within the app; -1 means not set
    public static void saveCustomizedContentServiceAgreedFromApp(Context context, boolean isCustomizedContentServiceAgreed) {
        // Uses the same 1/0 int encoding as the content-service flag, under its own agreed key.
        ELog.d("isCustomizedContentServiceAgreed = " + isCustomizedContentServiceAgreed);
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(PREF_CUSTOMIZED_CONTENT_SERVICE_AGREED, isCustomizedContentServiceAgreed ? 1 : 0);
        editor.commit();
    }

    /**
     * Returns 1, 0, or -1 when never saved.
     */
    public static int loadIsCustomizedContentServiceAgreedFromApp(Context context) {
        int isCustomizedContentServiceAgreed = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getInt(PREF_CUSTOMIZED_CONTENT_SERVICE_AGREED, -1);
        ELog.d("isCustomizedContentServiceAgreed = " + isCustomizedContentServiceAgreed);
        return isCustomizedContentServiceAgreed;
    }

    /**
     * Stores true as 1 and false as 0, so the loader can still return -1 for a key never written.
     */
    public static void saveFirebaseAgreedFromApp(Context context, boolean isFirebaseAgreed) {
        ELog.d("isFirebaseAgreed = " + isFirebaseAgreed);
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(PREF_FIREBASE_AGREED, isFirebaseAgreed ? 1 : 0);
        editor.commit();
    }

    /**
     * Returns 1, 0, or -1 when never saved.
     */
    public static int loadIsFirebaseAgreedFromApp(Context context) {
        int isFirebaseAgreed = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getInt(PREF_FIREBASE_AGREED, -1);
        ELog.d("isFirebaseAgreed = " + isFirebaseAgreed);
        return isFirebaseAgreed;
    }

    /**
     * A plain boolean with no unset state: the loader cannot tell an explicit false from a key
     * never written.
     */
    public static void saveIsAppLaunched(Context context, boolean isAppLaunched) {
        ELog.d("isAppLaunched = " + isAppLaunched);
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(PREF_IS_APP_LAUNCHED, isAppLaunched);
        editor.commit();
    }

    /**
     * Returns false until true is saved.
     */
    public static boolean loadIsAppLaunchedBefore(Context context) {
        boolean isAppLaunchedBefore = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getBoolean(PREF_IS_APP_LAUNCHED, false);
        ELog.d("isAppLaunchedBefore = " + isAppLaunchedBefore);
        return isAppLaunchedBefore;
    }

    /**
     * Stores the long as given, with no unit conversion.
     */
    public static void saveCustomizedContentServiceAgreedDateFromApp(Context context, long agreedDate) {
        ELog.d("agreedDate = " + agreedDate);
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putLong(PREF_CUSTOMIZED_CONTENT_SERVICE_AGREED_DATE_FROM_APP, agreedDate);
        editor.commit();
    }

    /**
     * Returns 0 when no date was saved.
     */
    public static long loadCustomizedContentServiceAgreedDateFromApp(Context context) {
        long agreedDateFromApp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getLong(PREF_CUSTOMIZED_CONTENT_SERVICE_AGREED_DATE_FROM_APP, 0);
        ELog.d("agreedDateFromApp = " + agreedDateFromApp);
        return agreedDateFromApp;

    }

    /**
     * Stores the long as given, with no unit conversion.
     */
    public static void saveCustomizedContentServiceDisagreedDateFromApp(Context context, long disagreedDate) {
        ELog.d("disagreedDate = " + disagreedDate);
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putLong(PREF_CUSTOMIZED_CONTENT_SERVICE_DISAGREED_DATE_FROM_APP, disagreedDate);
        editor.commit();
    }

    /**
     * Returns 0 when no date was saved.
     */
    public static long loadCustomizedContentServiceDisagreedDateFromApp(Context context) {
        long disagreedDateFromApp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getLong(PREF_CUSTOMIZED_CONTENT_SERVICE_DISAGREED_DATE_FROM_APP, 0);
        ELog.d("disagreedDateFromApp = " + disagreedDateFromApp);
        return disagreedDateFromApp;
    }

    /**
     * Stores the long as given, with no unit conversion.
     */
    public static void saveFirebaseDisagreedDateFromApp(Context context, long disagreedDate) {
        ELog.d("disagreedDate = " + disagreedDate);
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putLong(PREF_FIREBASE_DISAGREED_DATE_FROM_APP, disagreedDate);
        editor.commit();
    }

    /**
     * Returns 0 when no date was saved.
     */
    public static long loadFirebaseDisagreedDateFromApp(Context context) {
        long disagreedDateFromApp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getLong(PREF_FIREBASE_DISAGREED_DATE_FROM_APP, 0);
        ELog.d("disagreedDateFromApp = " + disagreedDateFromApp);
        return disagreedDateFromApp;
    }

    /**
     * Stored under PREF_FIREBASE_AGREED_DATE_FROM_APP, the key that
     * loadFirebaseConsentChangedDateFromApp reads back.
     */
    public static void saveFirebaseConsentChangedDateFromApp(Context context, long consentChangedDate) {
        ELog.d("consent changed date = " + consentChangedDate);
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putLong(PREF_FIREBASE_AGREED_DATE_FROM_APP, consentChangedDate);
        editor.commit();
    }

    /**
     * Reads the same key written above and returns 0 when it is absent.
     */
    public static long loadFirebaseConsentChangedDateFromApp(Context context) {
        long consentChangedDateFromApp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getLong(PREF_FIREBASE_AGREED_DATE_FROM_APP, 0);
        ELog.d("consentChangedDateFromApp = " + consentChangedDateFromApp);
        return consentChangedDateFromApp;
    }

    /**
     * Stores the long as given, with no unit conversion.
     */
    public static void saveContentServiceDisabledDateFromApp(Context context, long disabledDate) {
        ELog.d("disabledDate = " + disabledDate);
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putLong(PREF_CUSTOMIZED_CONTENT_SERVICE_DISABLED_DATE_FROM_APP, disabledDate);
        editor.commit();
    }

    /**
     * Returns 0 when no date was saved.
     */
    public static long loadContentServiceDisabledDateFromApp(Context context) {
        long disabledDate = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getLong(PREF_CUSTOMIZED_CONTENT_SERVICE_DISABLED_DATE_FROM_APP, 0);
        ELog.d("disabledDate = " + disabledDate);
        return disabledDate;
    }

    /**
     * Maps a nibble 0 to 15 to its character for the queue encoders. The decoders accept exactly
     * these lowercase characters, so upper-case digits here would make them stop parsing saved
     * queues.
     */
    private static final char[] sHexDigits = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f',
    };
}
