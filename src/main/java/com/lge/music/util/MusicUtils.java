/*
 * Gathers static helpers that share static state instead of instances. Database reads go through
 * query, which hands off to CursorUtils, and queryCount, queryString and queryAudioColumn wrap the
 * one-row reads and close their cursors before they return. A delete runs createDeletePopup, then
 * a worker thread calling deleteTracks or deletePlaylists, then dismissDeletePopup and a message
 * to CloudMusicUtils.mDeleteHandler. Static fields hold the play source (mPlayType), caches of
 * genre counts, scanner state and equalizer preset names, the open dialogs that dismissAllPopup
 * closes, the font scales loaded by setPinchFonts, and the end time of the sleep timer.
 */
package com.lge.music.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteFullException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.display.DisplayManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;
import android.os.RemoteException;
import android.os.StatFs;
import android.os.SystemClock;
import android.os.UserManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;

import com.lge.music.R;
import com.lge.music.app.MusicBrowserActivity;
import com.lge.music.app.FolderBrowserFragment;
import com.lge.music.app.ShareAsyncTask;
import com.lge.music.app.TrackDetailActivity;
import com.lge.music.cloud.CloudMusicUtils;
import com.lge.music.cloudhub.CloudHubManager;
import com.lge.music.config.MusicConfig;
import com.lge.music.data.albumart.AlbumartCacheManager;
import com.lge.music.data.lyrics.Lyrics;
import com.lge.music.playback.IMediaPlaybackService;
import com.lge.music.playback.MediaPlaybackService;
import com.lge.music.playback.model.TrackInfo;
import com.lge.music.provider.MusicStore;
import com.lge.music.smartshare.SmartShareDownloadService;
import com.lge.music.smartshare.SmartShareMediaStore;
import com.lge.music.ui.pinchview.animation.IFontManager;
import com.lge.music.ui.selectmode.IDeleteAnimation;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers shared by the screens, the service and the adapters: queries over the app's
 * music database, song lists, dialogs, toasts, preferences, labels and device checks.
 */
public class MusicUtils {

    /**
     * Marker of the classes that use the app's menu and request codes (written as literals).
     */
    public interface Defs {
    }

    /**
     * What a finished delete reports to CloudMusicUtils.mDeleteHandler: the screen, the toast
     * text and whether to show it, and the extras of the delete request.
     */
    public static class CommandInfo {
        /**
         * The delete worker fills these with the screen that asked, the done text and whether a
         * toast is wanted, then hands the object to the delete handler as the message's obj.
         */
        public Activity mActivity;
        public String mMessage;
        public boolean mShowToast;
        /**
         * The extras of the delete request. They are set after construction so they travel with
         * the message, including the items and posList the dialog was built from.
         */
        private Bundle mBundle;

        public CommandInfo(Activity activity, String message, boolean showToast) {
            mActivity = activity;
            mMessage = message;
            mShowToast = showToast;
        }

        public Bundle getBundle() {
            return mBundle;
        }

        public void setBundle(Bundle bundle) {
            mBundle = bundle;
        }
    }

    /**
     * Right-to-left languages, by their language code.
     */
    public enum RTL_LOCALES {
        LANG_ARABIC("ar"),
        /**
         * Hebrew is matched under both of the language codes it may be reported with.
         */
        LANG_HEBREW("iw", "he"),
        LANG_FARSI("fa"),
        LANG_URDU("ur");

        private final String[] mLanguages;

        RTL_LOCALES(String... languages) {
            mLanguages = languages;
        }

        /**
         * An exact, case-sensitive comparison against each code of the constant.
         */
        boolean matches(String language) {
            for (String l : mLanguages) {
                if (l.equals(language)) {
                    return true;
                }
            }
            return false;
        }
    }

    public static final String SERVICE_DISCONNECTED = "com.lge.music.service_disconnected";

    /**
     * Source of what plays now: 900 local, 901 SmartShare, 902 U+Box, 903 CloudHub, 904 HomeCloud.
     */
    public static int mPlayType = 900;
    public static boolean sIsWifiP2pConnected = false;
    public static boolean connectivityCheck = false;
    /**
     * The delete question now open, or null. dismissDeletePopup clears it as soon as it is called,
     * before the dialog itself is dismissed.
     */
    public static AlertDialog mDeletePopup;
    /**
     * The delete spinner. It is set when the user confirms and is reset to null by the spinner's
     * own dismiss listener, not by dismissDeletePopup.
     */
    public static ProgressDialog mProgressDialog;

    /**
     * Name of the private preference file behind every get and set helper here, including the
     * pinch font scales and the lyrics visibility.
     */
    private static final String PREF_NAME = "Music";
    private static final String PREF_LYRICS_VISIBILITY = "lyrics_visibility";
    /**
     * Pinch font scales are stored as floats in percent and rounded to whole percent when
     * setPinchFonts loads them.
     */
    private static final String PREF_LIST_FONT_SCALE = "LocalListFontScale";
    private static final String PREF_GRID_FONT_SCALE = "LocalGridFontScale";

    private static final String VERIZON_CLIENT_PACKAGE = "com.vcast.mediamanager";
    private static final String QHELP_PACKAGE = "com.lge.qhelp";
    private static final String AKA_PACKAGE = "com.lge.music.aka";
    private static final String T_ACTION_PACKAGE = "com.skt.taction";
    private static final String LECCP_FEATURE = "com.lge.software.leccp";

    /**
     * isRunningOnDesktopDisplay compares the context's display id with this fixed id.
     */
    private static final int DESKTOP_DISPLAY_ID = 4;
    /**
     * Android gives each user a block of this many uids, so uid / PER_USER_RANGE is the user id.
     */
    private static final int PER_USER_RANGE = 100000;
    private static final float MAX_FONT_SCALE = 1.5f;
    /**
     * The largest multi-song share. More ids show a limit toast and nothing is shared.
     */
    private static final int MAX_SHARE_COUNT = 100;
    private static final int DRM_ACTION_RINGTONE = 2;
    private static final int DRM_ACTION_DISTRIBUTE = 14;
    /**
     * The request code under which smartShareDisplayDetailInfo starts the song details for a
     * result.
     */
    private static final int REQUEST_TRACK_DETAIL = 51;
    /**
     * The least time, in milliseconds, the delete spinner stays up, even when the delete itself
     * finishes sooner.
     */
    private static final int MIN_DELETE_POPUP_TIME = 500;
    /** The sleep timer may go off up to a minute late (an exact alarm needs a permission). */
    private static final long SLEEP_TIMER_WINDOW = 60 * 1000L;

    private static final int EFFECT_NONE = 0;
    /**
     * Effect values kept for the effect list: 0 is off, 1 up to the preset count are the device
     * presets, and 7 is the custom setting; adjustDialogIndexToEffectValue maps list rows to
     * these.
     */
    private static final int EFFECT_CUSTOM = 7;
    /** Effects 1..6 are the device equalizer's first presets (AudioEffectUtils uses effect - 1). */
    private static final int MAX_PRESET_EFFECTS = 6;

    /**
     * List and grid font scales in percent. They stay at 100 until setPinchFonts or the setters
     * change them.
     */
    private static int sFontScalePercent = 100;
    private static int sGridFontScalePercent = 100;

    private static boolean sFromMusicBrowser = false;
    private static boolean sFromPlaylistBrowser = false;

    /**
     * Null means the media store has not been asked yet. isMediaScannerScanning fills it and
     * resetMediaScannerState empties it.
     */
    private static Boolean sMediaScannerScanning = null;
    /**
     * Maps a genre id to its song count. Every access locks on the map itself.
     */
    private static final HashMap<Long, Integer> sGenreCount = new HashMap<Long, Integer>();

    /**
     * The chosen timer row and its end in elapsedRealtime milliseconds; both are 0 while no timer
     * runs.
     */
    private static int sSleepTimerIndex = 0;
    private static long sSleepTimerEndTime = 0;

    /**
     * The display of the last activity that had window focus when getCurrentDisplayId ran, or the
     * default display until then.
     */
    private static int sFocusDisplayId = Display.DEFAULT_DISPLAY;
    /**
     * Equalizer preset names, read once by getPresetNames and never refreshed afterwards.
     */
    private static CharSequence[] sPresetNames;

    /**
     * These dialogs are remembered so that dismissAllPopup can close them.
     */
    private static AlertDialog sViewTypeDialog;
    private static AlertDialog sAppEnablePopup;

    /**
     * Returned in place of null for a missing cursor or track list, so callers can read length
     * without a null check.
     */
    private static final long[] sEmptyList = new long[0];

    /*********************************************************************************************
     * Toasts, receivers, accessibility
     *********************************************************************************************/

    public static void showToast(Context context, CharSequence msg) {
        // A null message is passed on as null. Anything else is passed as its plain string, so any
        // spans are dropped.
        ToastUtil.showToast(context, msg == null ? null : msg.toString());
    }

    public static void unregisterReceiverSafe(Context context, BroadcastReceiver receiver) {
        try {
            // Unregistering a receiver that was never registered throws IllegalArgumentException.
            // It is caught and logged, so this can be called on any teardown path.
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            ELog.w("receiver not registered : " + receiver);
        }
    }

    /**
     * Spoken by TalkBack when a list turns out empty.
     */
    public static void sendAccessbilityEventForEmpty(Context context, String text) {
        sendTalkBackEvent(context, text);
    }

    public static void sendTalkBackEvent(Context context, CharSequence text) {
        AccessibilityManager am = (AccessibilityManager) context
                .getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Nothing is sent when the service is missing, accessibility is off or the text is empty.
        if (am == null || !am.isEnabled() || TextUtils.isEmpty(text)) {
            return;
        }
        // An announcement event carries only the text. The class and package name tell
        // accessibility services where it came from.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);
        event.setClassName(MusicUtils.class.getName());
        event.setPackageName(context.getPackageName());
        event.getText().add(text);
        am.sendAccessibilityEvent(event);
    }

    /*********************************************************************************************
     * Queries and song lists
     *********************************************************************************************/

    public static Cursor query(Context context, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        // Hands off to CursorUtils.query; the caller owns the returned cursor and must close it.
        return CursorUtils.query(context, uri, projection, selection, selectionArgs, sortOrder);
    }

    public static Cursor query(Context context, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder, int limit) {
        // Passes limit on to CursorUtils; getFolderAlbumArtId asks for 1.
        return CursorUtils.query(context, uri, projection, selection, selectionArgs, sortOrder,
                limit);
    }

    /**
     * Audio ids of every row; "audio_id" (playlist members) wins over "_id".
     */
    public static long[] getSongListForCursor(Cursor cursor) {
        if (cursor == null) {
            return sEmptyList;
        }
        // Playlist member rows carry the song in audio_id while their _id is the member row, so
        // audio_id is tried first. A cursor with neither column throws IllegalArgumentException
        // from getColumnIndexOrThrow.
        int idIdx = cursor.getColumnIndex("audio_id");
        if (idIdx < 0) {
            idIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
        }
        long[] list = new long[cursor.getCount()];
        // The cursor is rewound before reading, so all of it is copied wherever it was left. It is
        // not closed here.
        cursor.moveToPosition(-1);
        for (int i = 0; cursor.moveToNext(); i++) {
            list[i] = cursor.getLong(idIdx);
        }
        return list;
    }

    /**
     * Index of id in list, or 0 (the first song) when it is not there.
     */
    public static int getPositionForList(long[] list, long id) {
        // A null list and a missing id both give 0, so playback then starts from the first song.
        // For {7, 3, 9} and id 9 the result is 2.
        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                if (list[i] == id) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Keeps the order of the track list; a null list gives the shared empty array.
     */
    private static long[] toIdList(List<TrackInfo> trackList) {
        if (trackList == null) {
            return sEmptyList;
        }
        long[] list = new long[trackList.size()];
        for (int i = 0; i < list.length; i++) {
            list[i] = trackList.get(i).getAudioId();
        }
        return list;
    }

    public static long[] getAllSongs(Context context) {
        return CursorUtils.getAllSongs(context);
    }

    public static long[] getSongListForAlbum(Context context, long albumId) {
        return toIdList(CursorUtils.getSongListForAlbums(context, albumId));
    }

    public static long[] getSongListForAlbums(Context context, long[] albumIds) {
        return toIdList(CursorUtils.getTrackListForAlbums(context, albumIds));
    }

    public static long[] getSongListForAlbumsByCustomOrder(Context context, List<Long> albumIds) {
        return toIdList(CursorUtils.getTrackListFromAlbumIds(context, albumIds));
    }

    public static long[] getSongListForArtist(Context context, long artistId) {
        return toIdList(CursorUtils.getSongListForArtist(context, artistId));
    }

    public static long[] getSongListForArtists(Context context, long[] artistIds) {
        return toIdList(CursorUtils.getTrackListForArtists(context, artistIds));
    }

    public static long[] getSongListForArtistsByCustomOrder(Context context, List<Long> artistIds) {
        return toIdList(CursorUtils.getTrackListFromArtistIds(context, artistIds));
    }

    public static long[] getSongListForGenres(Context context, long genreId) {
        return toIdList(CursorUtils.getSongListForGenres(context, genreId));
    }

    public static long[] getSongListForGenres(Context context, long[] genreIds) {
        return toIdList(CursorUtils.getTrackListForGenres(context, genreIds));
    }

    public static long[] getSongListForFolder(Context context, long folderId) {
        return toIdList(CursorUtils.getSongListForFolder(context, folderId));
    }

    public static long[] getSongListForFolders(Context context, long[] folderIds) {
        return toIdList(CursorUtils.getTrackListForFolders(context, folderIds));
    }

    /**
     * Null when the playlist cannot be read (the caller then says it is empty).
     */
    public static long[] getSongListForPlaylist(Context context, long playlistId) {
        List<TrackInfo> trackList = CursorUtils.getSongListForPlaylist(context, playlistId);
        // Keeps null apart from an empty playlist, unlike the other song-list methods here, which
        // turn null into the empty array.
        return trackList == null ? null : toIdList(trackList);
    }

    public static long[] getSongListForPlaylists(Context context, long[] playlistIds) {
        return toIdList(CursorUtils.getTrackListForPlaylists(context, playlistIds));
    }

    /**
     * All songs, for "play all".
     */
    public static Cursor getPlayAllCursor(Context context) {
        // Returns only rows flagged IS_MUSIC=1, ordered by TITLE_KEY, with CursorUtils' full track
        // projection. The caller closes the cursor.
        return query(context, MusicStore.Audio.Media.EXTERNAL_CONTENT_URI,
                CursorUtils.MUSIC_DB_PROJECTION, MediaStore.Audio.Media.IS_MUSIC + "=?",
                new String[] {"1"}, MediaStore.Audio.Media.TITLE_KEY);
    }

    private static int queryCount(Context context, Uri uri, String selection, String[] args) {
        // Projects count(*) so the provider answers with one row holding the count. A null cursor
        // or a missing row counts as 0.
        Cursor cursor = query(context, uri, new String[] {"count(*)"}, selection, args, null);
        if (cursor == null) {
            return 0;
        }
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * One column of the first matching row of the music database, or null.
     */
    private static String queryString(Context context, Uri uri, String column, String selection,
            String[] args) {
        Cursor cursor = query(context, uri, new String[] {column}, selection, args, null);
        if (cursor == null) {
            return null;
        }
        try {
            // Even with a row, getString may give null when the stored value is null.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    private static String queryAudioColumn(Context context, long audioId, String column) {
        // Reads one column of the song whose _id is audioId, bound as a string; the result is null
        // when the song is gone.
        return queryString(context, MusicStore.Audio.Media.EXTERNAL_CONTENT_URI, column,
                MediaStore.Audio.Media._ID + "=?", new String[] {String.valueOf(audioId)});
    }

    /**
     * Used for ids read back as text. Null or a non-number gives def, so "12" gives 12 and "abc"
     * gives def.
     */
    private static long parseLong(String value, long def) {
        if (value == null) {
            return def;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static int getCountTotalSongs(Context context) {
        // Counts only IS_MUSIC rows, the same set getPlayAllCursor returns.
        return queryCount(context, MusicStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Media.IS_MUSIC + "=?", new String[] {"1"});
    }

    public static int getSongCountForAlbumInArtist(Context context, long artistId, long albumId) {
        // All three conditions must hold. The ids are bound as strings, like the other selections
        // here.
        return queryCount(context, MusicStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Media.ARTIST_ID + "=? AND " + MediaStore.Audio.Media.ALBUM_ID
                        + "=? AND " + MediaStore.Audio.Media.IS_MUSIC + "=?",
                new String[] {String.valueOf(artistId), String.valueOf(albumId), "1"});
    }

    /**
     * Songs of a genre; -1 is the songs without a genre. Counts are cached until
     * clearGenreCountCache.
     */
    public static int getCountSongListForGerne(Context context, long genreId) {
        // The lock is held only to read or write the map, and the query runs outside it so a slow
        // count does not block other readers. Two threads that both miss will both query, and the
        // later put stores the same count.
        synchronized (sGenreCount) {
            Integer cached = sGenreCount.get(genreId);
            if (cached != null) {
                return cached;
            }
        }
        int count;
        // UNKNOWN_GENRE counts titled music rows that have no genre at all. Any other id is
        // matched against genre_id.
        if (genreId == CursorUtils.UNKNOWN_GENRE) {
            count = queryCount(context, MusicStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Audio.Media.TITLE + " != '' AND genre IS NULL AND "
                            + MediaStore.Audio.Media.IS_MUSIC + "=?", new String[] {"1"});
        } else {
            count = queryCount(context, MusicStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    "genre_id=? AND " + MediaStore.Audio.Media.IS_MUSIC + "=?",
                    new String[] {String.valueOf(genreId), "1"});
        }
        synchronized (sGenreCount) {
            sGenreCount.put(genreId, count);
        }
        return count;
    }

    public static void clearGenreCountCache() {
        // Counts stay stale until this runs after songs change; deleteTracks calls it itself.
        synchronized (sGenreCount) {
            sGenreCount.clear();
        }
    }

    public static void clearPlaylistCountCache() {
        PlaylistUtils.clearPlaylistCountCache();
    }

    public static void clearAllCachedData() {
        AlbumartCacheManager.clearAllCacheData();
        AlbumartUtils.clearPlayerArtworkCache();
    }

    public static String getFilePath(Context context, long audioId) {
        return queryAudioColumn(context, audioId, MediaStore.Audio.Media.DATA);
    }

    public static String getMimeType(Context context, long audioId) {
        return queryAudioColumn(context, audioId, MediaStore.Audio.Media.MIME_TYPE);
    }

    public static String getMimeTypeFromAlbumId(Context context, long albumId) {
        return CursorUtils.getMimeTypeFromAlbumId(context, albumId);
    }

    public static boolean isMIDIFile(String mimeType) {
        return CursorUtils.isMIDIFile(mimeType);
    }

    public static String getArtistNameByAudioId(Context context, long audioId) {
        return queryAudioColumn(context, audioId, MediaStore.Audio.Media.ARTIST);
    }

    public static long getAlbumIdByAudioId(Activity activity, long audioId) {
        // ALBUM_ID is read back as text, so a missing song or a non-numeric value gives -1 through
        // parseLong.
        return parseLong(queryAudioColumn(activity, audioId, MediaStore.Audio.Media.ALBUM_ID), -1);
    }

    public static String getAlbumName(Context context, long albumId) {
        return queryString(context, MusicStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Albums._ID + "=?",
                new String[] {String.valueOf(albumId)});
    }

    /**
     * The artist of an album.
     */
    public static String getArtistName(Context context, long albumId) {
        return queryString(context, MusicStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Albums.ARTIST, MediaStore.Audio.Albums._ID + "=?",
                new String[] {String.valueOf(albumId)});
    }

    /**
     * Album of the first song of a folder, whose art stands for the folder; -1 when it has none.
     */
    public static long getFolderAlbumArtId(Context context, long folderId) {
        // Limit 1 with TITLE_KEY order picks the album of the folder's first song by title,
        // counting IS_MUSIC rows only.
        Cursor cursor = query(context, MusicStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Audio.Media.ALBUM_ID},
                "folder_id=? AND " + MediaStore.Audio.Media.IS_MUSIC + "=?",
                new String[] {String.valueOf(folderId), "1"}, MediaStore.Audio.Media.TITLE_KEY, 1);
        if (cursor == null) {
            return -1;
        }
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } finally {
            cursor.close();
        }
    }

    public static long getCurrentFolderId(Context context) {
        // Reads folder_id of the song the service reports as current. It is -1 when that song or
        // its value is missing.
        return parseLong(queryAudioColumn(context, MusicServiceHelper.getCurrentAudioId(),
                "folder_id"), -1);
    }

    /**
     * Genre of the song playing now: -1 when it has none, 0 when no song is playing.
     */
    public static long getCurrentGenreId(Context context) {
        Cursor cursor = query(context, MusicStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {"genre_id"}, MediaStore.Audio.Media._ID + "=?",
                new String[] {String.valueOf(MusicServiceHelper.getCurrentAudioId())}, null);
        if (cursor == null) {
            return 0;
        }
        try {
            if (!cursor.moveToFirst()) {
                return 0;
            }
            // A null genre_id is turned into UNKNOWN_GENRE instead of being read as a number.
            return cursor.isNull(0) ? CursorUtils.UNKNOWN_GENRE : cursor.getLong(0);
        } finally {
            cursor.close();
        }
    }

    public static boolean checkValidId(Context context, Uri uri, long id) {
        // True when at least one row of uri has this _id. A failed query counts as 0 and so gives
        // false.
        return queryCount(context, uri, "_id=?", new String[] {String.valueOf(id)}) > 0;
    }

    /**
     * Whether the song is still in the media store; if not the user is told.
     */
    public static boolean checkValidSong(Context context, long audioId) {
        if (CursorUtils.isExistTrackForMediaDB(context, audioId)) {
            return true;
        }
        showToast(context, context.getString(R.string.sp_playback_nofile_NORMAL));
        return false;
    }

    /**
     * Escapes the LIKE wildcards (and the escape character '|') of a search text.
     */
    public static String makeSearchWord(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Each special character gets the escape character put in front of it; for example
            // "50%" becomes "50", then the escape character, then "%". The query must name the
            // same character in its ESCAPE clause for this to take effect.
            if (c == '%' || c == '_' || c == '?' || c == '\''
                    || c == CursorUtils.SQL_ESCAPE_CHAR) {
                sb.append(CursorUtils.SQL_ESCAPE_CHAR);
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * HTML of text with every case-insensitive match of filter in the accent color.
     */
    public static String markString(Context context, String text, String filter) {
        // With nothing to mark, the text is only HTML-escaped, and a null text gives an empty
        // string.
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(filter)) {
            return TextUtils.htmlEncode(text == null ? "" : text);
        }
        // Drops the alpha byte of the accent color, so 0xFF3366CC gives "#3366CC".
        String color = String.format("#%06X", 0xFFFFFF & ThemeUtils.getColorAccentFromTheme(context));
        String lowerText = text.toLowerCase(Locale.getDefault());
        String lowerFilter = filter.toLowerCase(Locale.getDefault());
        StringBuilder sb = new StringBuilder();
        int start = 0;
        int found;
        // Matches are searched in lower-cased copies but cut from the original, so the case shown
        // is the text's own. With text "Hello" and filter "l", both l's are wrapped and "o"
        // follows escaped.
        while ((found = lowerText.indexOf(lowerFilter, start)) >= 0) {
            sb.append(TextUtils.htmlEncode(text.substring(start, found)));
            sb.append("<font color=\"").append(color).append("\">");
            sb.append(TextUtils.htmlEncode(text.substring(found, found + filter.length())));
            sb.append("</font>");
            // Going on after the end of a match keeps matches from overlapping: "aaa" with filter
            // "aa" marks only the first two letters.
            start = found + filter.length();
        }
        sb.append(TextUtils.htmlEncode(text.substring(start)));
        return sb.toString();
    }

    public static boolean isLowMemory(Exception e) {
        // A SQLiteFullException, or a message that names a full disk, counts as out of space. A
        // null exception gives false.
        if (e instanceof SQLiteFullException) {
            return true;
        }
        String msg = e == null ? null : e.getMessage();
        return msg != null && (msg.contains("SQLITE_FULL") || msg.contains("ENOSPC")
                || msg.contains("No space left"));
    }

    /*********************************************************************************************
     * Delete, share, details
     *********************************************************************************************/

    /**
     * Deletes the songs: out of the queue, their files and rows of the media store, and their
     * rows of the music database.
     */
    public static boolean deleteTracks(Context context, long[] audioIds) {
        // Null or empty input does nothing and reports false.
        if (audioIds == null || audioIds.length == 0) {
            return false;
        }
        ArrayList<TrackInfo> trackList = CursorUtils.getTrackListFromAudioIds(context, audioIds);
        IMediaPlaybackService service = MusicServiceHelper.getService();
        // Songs leave the play queue first, and only while local music plays (mPlayType 900). A
        // RemoteException is logged and the delete still goes on.
        if (service != null && trackList != null && mPlayType == 900) {
            try {
                service.removeTracks(trackList);
            } catch (RemoteException e) {
                ELog.e(e.toString());
            }
        }

        // One placeholder per id, so {5, 9} gives "_id IN (?,?)" with args {"5", "9"}. The same
        // where and args serve the path query and both deletes.
        StringBuilder where = new StringBuilder(MediaStore.Audio.Media._ID + " IN (");
        String[] args = new String[audioIds.length];
        for (int i = 0; i < audioIds.length; i++) {
            where.append(i == 0 ? "?" : ",?");
            args[i] = String.valueOf(audioIds[i]);
        }
        where.append(")");

        ContentResolver resolver = context.getContentResolver();
        int deleted = 0;
        try {
            // Paths are read before the rows are removed, since they cannot be looked up
            // afterwards. A file that exists but cannot be deleted is only logged, and its row is
            // still deleted.
            Cursor cursor = resolver.query(MusicStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[] {MediaStore.Audio.Media.DATA}, where.toString(), args, null);
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        String path = cursor.getString(0);
                        if (path != null && new File(path).exists() && !new File(path).delete()) {
                            ELog.w("cannot delete " + path);
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
            // Only the music database count decides the result. The second delete clears the same
            // ids from the platform media store, and its count is not used.
            deleted = resolver.delete(MusicStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    where.toString(), args);
            resolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, where.toString(), args);
        } catch (Exception e) {
            ELog.e("deleteTracks ERROR :: " + e.toString());
            if (isLowMemory(e)) {
                showToast(context, context.getString(R.string.sp_low_memory_NORMAL));
            }
        }
        PlaylistUtils.clearPlaylistCountCache();
        clearGenreCountCache();
        ELog.d("deleted = " + deleted);
        return deleted > 0;
    }

    private static void deletePlaylists(Context context, long[] playlistIds) {
        StringBuilder where = new StringBuilder(MediaStore.Audio.Playlists._ID + " IN (");
        String[] args = new String[playlistIds.length];
        for (int i = 0; i < playlistIds.length; i++) {
            where.append(i == 0 ? "?" : ",?");
            args[i] = String.valueOf(playlistIds[i]);
            // Each playlist's cached count is dropped before the delete runs, whether or not the
            // delete then succeeds.
            PlaylistUtils.removePlaylistCountCache(playlistIds[i]);
        }
        where.append(")");
        try {
            context.getContentResolver().delete(MusicStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                    where.toString(), args);
        } catch (Exception e) {
            ELog.e("deletePlaylists ERROR :: " + e.toString());
            if (isLowMemory(e)) {
                showToast(context, context.getString(R.string.sp_low_memory_NORMAL));
            }
        }
    }

    /**
     * Asks to delete what the extras name: "description" (message), "items" (audio ids, or
     * playlist ids when "playlist" is true), "posList" (rows for the delete animation),
     * "fromContextMenu", "showtoast". After the delete CloudMusicUtils.mDeleteHandler tells the
     * screen.
     */
    public static void createDeletePopup(final Activity activity, final Intent intent,
            final int resourceId) {
        // Closes any delete dialog still open, so only one question shows at a time.
        dismissDeletePopup();

        // Without extras there is nothing to delete, so no dialog is shown.
        final Bundle bundle = intent.getExtras();
        if (bundle == null) {
            ELog.w("bundle is null.");
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(bundle.getString("description"));
        builder.setNeutralButton(R.string.cancel, null);
        builder.setPositiveButton(resourceId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The confirm handler runs on the main thread: it shows a spinner that cannot be
                // cancelled, then hands the delete to a worker thread.
                ProgressDialog progressDialog = new ProgressDialog(activity);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setTitle(resourceId);
                progressDialog.setMessage(activity.getString(R.string.sp_pleaseWait_NORMAL));
                progressDialog.setCancelable(false);
                // However the spinner goes away, the static reference is cleared and a
                // data-set-changed broadcast lets screens reload.
                progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        mProgressDialog = null;
                        activity.sendBroadcast(new Intent("com.lge.music.datasetchanged"));
                    }
                });
                progressDialog.show();
                mProgressDialog = progressDialog;

                // Screens that animate deletions stop their list updates first. The state is 2 for
                // a delete from a context menu and 1 otherwise.
                if (activity instanceof IDeleteAnimation) {
                    ((IDeleteAnimation) activity).stopUpdateForAnimation();
                    ((IDeleteAnimation) activity).setDeleteAnimationState(
                            bundle.getBoolean("fromContextMenu", false) ? 2 : 1);
                }

                // The delete runs off the main thread. Its work on the UI goes back through
                // dismissDeletePopup, which posts to the main looper, and through the handler
                // message.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        long startTime = SystemClock.elapsedRealtime();
                        long[] items = bundle.getLongArray("items");
                        // A null items array skips the delete, but the spinner is still closed and
                        // the handler still told.
                        if (items != null) {
                            if (bundle.getBoolean("playlist", false)) {
                                deletePlaylists(activity, items);
                            } else {
                                deleteTracks(activity, items);
                            }
                        }
                        long delta = SystemClock.elapsedRealtime() - startTime;
                        // For example, a delete that took 120 ms sleeps 380 ms more, so the
                        // spinner stays up for 500 ms.
                        if (delta < MIN_DELETE_POPUP_TIME) {
                            SystemClock.sleep(MIN_DELETE_POPUP_TIME - delta);
                        }
                        dismissDeletePopup();

                        // The done text follows the button: the remove-from-playlist label gives
                        // the removed message, and any other label the deleted one.
                        String message = activity.getString(
                                resourceId == R.string.sp_remove_from_playlist_NORMAL
                                        ? R.string.sp_removed_NORMAL : R.string.sp_deleted_NORMAL);
                        CommandInfo command = new CommandInfo(activity, message,
                                bundle.getBoolean("showtoast", true));
                        command.setBundle(bundle);
                        // The message has what 0 and the CommandInfo as obj. The bundle goes along
                        // so the handler sees posList and the other extras.
                        CloudMusicUtils.mDeleteHandler.sendMessage(
                                CloudMusicUtils.mDeleteHandler.obtainMessage(0, command));
                    }
                }).start();
            }
        });
        mDeletePopup = builder.show();
    }

    /**
     * Closes the delete question and the delete progress; may be called from any thread.
     */
    public static void dismissDeletePopup() {
        // The dialogs are captured before the field is cleared. A call from the worker thread then
        // still dismisses the ones open now, even if a new dialog is assigned meanwhile.
        // mProgressDialog is left for its own dismiss listener to clear.
        final AlertDialog deletePopup = mDeletePopup;
        final ProgressDialog progressDialog = mProgressDialog;
        mDeletePopup = null;
        Runnable dismiss = new Runnable() {
            @Override
            public void run() {
                if (deletePopup != null && deletePopup.isShowing()) {
                    deletePopup.dismiss();
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        };
        // Dialogs are dismissed on the main thread, so a call from any other thread posts the work
        // to the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dismiss.run();
        } else {
            new Handler(Looper.getMainLooper()).post(dismiss);
        }
    }

    public static void dismissAllPopup() {
        // Unlike dismissDeletePopup, this dismisses in the calling thread, so the caller must be
        // on the main thread. The delete spinner is not touched.
        if (mDeletePopup != null && mDeletePopup.isShowing()) {
            mDeletePopup.dismiss();
        }
        mDeletePopup = null;
        if (sViewTypeDialog != null && sViewTypeDialog.isShowing()) {
            sViewTypeDialog.dismiss();
        }
        sViewTypeDialog = null;
        if (sAppEnablePopup != null && sAppEnablePopup.isShowing()) {
            sAppEnablePopup.dismiss();
        }
        sAppEnablePopup = null;
        PlaylistUtils.dismissAddingPlaylistPopup();
    }

    /**
     * A spinner dialog, not yet shown.
     */
    public static ProgressDialog setProgressPopup(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(context.getString(R.string.sp_pleaseWait_NORMAL));
        dialog.setCancelable(false);
        return dialog;
    }

    private static Uri getAudioUri(long audioId) {
        // The song's content uri in the platform media store, with the audio id appended. Share
        // and ringtone intents carry this uri.
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioId);
    }

    public static void createSharePopup(Activity activity, long audioId) {
        // The share stops when the DRM check for distribution answers true.
        if (DrmUtils.isShowToastDrmCheck(activity, DRM_ACTION_DISTRIBUTE, audioId)) {
            return;
        }
        String mimeType = getMimeType(activity, audioId);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(TextUtils.isEmpty(mimeType) ? "audio/*" : mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, getAudioUri(audioId));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startChooser(activity, intent);
    }

    /**
     * Shares up to 100 songs; protected ones are left out.
     */
    public static void createSharePopup(Activity activity, long[] audioIds) {
        if (audioIds == null || audioIds.length == 0) {
            return;
        }
        // 101 ids or more show the limit toast and nothing is shared.
        if (audioIds.length > MAX_SHARE_COUNT) {
            showToast(activity, activity.getString(R.string.sp_limite_share_Normal));
            return;
        }
        if (audioIds.length == 1) {
            createSharePopup(activity, audioIds[0]);
            return;
        }
        // Screens that listen for share results are handed to ShareAsyncTask with all the ids, and
        // this method stops there.
        if (activity instanceof ShareAsyncTask.OnShareListener) {
            new ShareAsyncTask(activity).execute(audioIds);
            return;
        }
        ArrayList<Uri> uriList = new ArrayList<Uri>();
        for (long id : audioIds) {
            // Protected songs are dropped. Afterwards, if every song was protected the DRM popup
            // shows; if only some were, a toast shows before the rest are shared.
            if (!DrmUtils.isShowToastDrmCheck(activity, DRM_ACTION_DISTRIBUTE, id, false)) {
                uriList.add(getAudioUri(id));
            }
        }
        if (uriList.isEmpty()) {
            DrmUtils.showNotiDRMPopup(activity, DRM_ACTION_DISTRIBUTE, true);
            return;
        }
        if (uriList.size() != audioIds.length) {
            showToast(activity, activity.getString(R.string.sp_multi_share_drm_des_NORMAL));
        }
        doShareAudioList(activity, uriList);
    }

    public static void doShareAudioList(Activity activity, ArrayList<Uri> uriList) {
        // Several uris need ACTION_SEND_MULTIPLE with an ArrayList extra. The mime type stays
        // generic because the songs may differ in type.
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("audio/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startChooser(activity, intent);
    }

    private static void startChooser(Activity activity, Intent intent) {
        try {
            // The intent is always wrapped in a chooser. When no activity can handle it, the
            // failure is only logged.
            activity.startActivity(Intent.createChooser(intent,
                    activity.getString(R.string.sp_share_via_NORMAL)));
        } catch (ActivityNotFoundException e) {
            ELog.e(e.toString());
        }
    }

    /**
     * Songs that may be sent elsewhere; null when every one is protected.
     */
    public static long[] makeNonDrmList(Context context, long[] audioIds, int drmActionType) {
        if (audioIds == null) {
            return null;
        }
        // Ids are copied into a full-length array, which is cut down only when some were dropped.
        // For example, 4 ids with 1 protected give a toast and a new 3-element array, and all
        // protected give the popup and null.
        long[] list = new long[audioIds.length];
        int count = 0;
        for (long id : audioIds) {
            if (!DrmUtils.isShowToastDrmCheck(context, drmActionType, id, false)) {
                list[count++] = id;
            }
        }
        if (count == 0) {
            DrmUtils.showNotiDRMPopup(context, drmActionType, true);
            return null;
        }
        if (count != audioIds.length) {
            showToast(context, context.getString(R.string.sp_multi_share_drm_des_NORMAL));
            long[] result = new long[count];
            System.arraycopy(list, 0, result, 0, count);
            return result;
        }
        return list;
    }

    /**
     * A protected file cannot be pushed to another device.
     */
    public static boolean isDrmCheck(Context context, String path, long audioId) {
        return DrmUtils.isDRM(path);
    }

    /**
     * Opens the song details of a local song; a screen gets request 51 back when tags changed.
     */
    public static void displayDetailInfo(Context context, long audioId) {
        // Local songs use play type 900, the same value mPlayType uses for local playback.
        smartShareDisplayDetailInfo(context, audioId, 900);
    }

    public static void smartShareDisplayDetailInfo(Context context, long audioId, int playType) {
        Intent intent = new Intent(context, TrackDetailActivity.class);
        intent.putExtra("id", audioId);
        intent.putExtra("playType", playType);
        // From an activity, the details are started for a result under REQUEST_TRACK_DETAIL. Other
        // contexts need NEW_TASK and get no result back.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, REQUEST_TRACK_DETAIL);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Downloads SmartShare (7) or HomeCloud (8) songs into the public Downloads.
     */
    public static void downloadFiles(Context context, long[] audioIds, int volumeType) {
        Intent intent = new Intent(context, SmartShareDownloadService.class);
        intent.putExtra(SmartShareDownloadService.EXTRA_DOWNLOAD_LIST, audioIds);
        intent.putExtra(SmartShareDownloadService.EXTRA_VOLUME_TYPE, volumeType);
        context.startService(intent);
    }

    /*********************************************************************************************
     * Ringtones
     *********************************************************************************************/

    /**
     * The trimmed ringtone needs RingtoneManager.addCustomExternalRingtone.
     */
    public static boolean isTrimSupported(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * False (after telling the user) when the song is protected against ringtone use.
     */
    public static boolean isRingtoneAvailable(Context context, long audioId) {
        return !DrmUtils.isShowToastDrmCheck(context, DRM_ACTION_RINGTONE, audioId);
    }

    public static boolean isMultiSIMEnabled(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // More than one active modem counts as multi-SIM, and a missing service gives false.
        return tm != null && tm.getActiveModemCount() > 1;
    }

    /**
     * The platform keeps one phone ringtone for every SIM, so the song becomes that ringtone.
     */
    public static void ringtoneSimDialog(Activity activity, long audioId, boolean isCallerRingtone,
            Uri trimUri) {
        if (isCallerRingtone) {
            // The caller-ringtone case only opens the contact picker here, under request code 66.
            setCallerRingTone(activity, 66);
        } else {
            setPhoneRingtone(activity, audioId, trimUri);
        }
    }

    public static void setRingtone(Context context, long audioId, int type) {
        ELog.d("audioId = " + audioId + ", type = " + type);
        // Always sets the phone ringtone without a trimmed copy; the type argument is only logged.
        setPhoneRingtone(context, audioId, null);
    }

    private static void setPhoneRingtone(Context context, long audioId, Uri trimUri) {
        if (!isRingtoneAvailable(context, audioId)) {
            return;
        }
        // Changing the default ringtone needs the write-settings permission. Without it the user
        // is sent to that settings page and nothing is set now, so the action has to be repeated
        // afterwards.
        if (!Settings.System.canWrite(context)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                    Uri.parse("package:" + context.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                ELog.e(e.toString());
            }
            return;
        }
        // A trimmed copy, when given, is used in place of the whole song.
        Uri uri = trimUri != null ? trimUri : getAudioUri(audioId);
        try {
            // Any failure here, such as a rejected uri, ends in the cannot-set toast in place of
            // the success one.
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
            String title = queryAudioColumn(context, audioId, MediaStore.Audio.Media.TITLE);
            showToast(context, context.getString(R.string.ringtone_set, title));
        } catch (Exception e) {
            ELog.e(e.toString());
            showToast(context, context.getString(R.string.sp_cannot_be_set_as_ringtone_NORMAL));
        }
    }

    /**
     * Lets the user pick a contact; the screen gets its uri back under requestCode.
     */
    public static void setCallerRingTone(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            ELog.e(e.toString());
        }
    }

    /**
     * Gives the contact the song (or its trimmed copy) as ringtone.
     */
    public static void setContactRingtone(Context context, long audioId, long contactId,
            Uri trimUri) {
        Uri uri = trimUri != null ? trimUri : getAudioUri(audioId);
        ContentValues values = new ContentValues();
        // The contact keeps the ringtone as the uri string in CUSTOM_RINGTONE, written to that
        // contact's own row.
        values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, uri.toString());
        try {
            context.getContentResolver().update(
                    ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId),
                    values, null, null);
            String title = queryAudioColumn(context, audioId, MediaStore.Audio.Media.TITLE);
            showToast(context, context.getString(R.string.ringtone_set, title));
        } catch (Exception e) {
            ELog.e(e.toString());
            showToast(context, context.getString(R.string.sp_cannot_be_set_as_ringtone_NORMAL));
        }
    }

    /*********************************************************************************************
     * Time, counts and labels
     *********************************************************************************************/

    /**
     * "m:ss" under an hour, "h:mm:ss" from an hour on.
     */
    public static String makeTimeString(Context context, long secs) {
        // For example, 3725 seconds gives hours 1, minutes 2 and seconds 5, so "1:02:05", while
        // 125 seconds gives "2:05".
        long hours = secs / 3600;
        long minutes = (secs / 60) % 60;
        long seconds = secs % 60;
        if (hours > 0) {
            return String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.getDefault(), "%d:%02d", minutes, seconds);
    }

    /**
     * The same time for TalkBack, in whole minutes and seconds ("75 minutes 5 seconds").
     */
    public static String makeTimeDescription(Context context, long secs) {
        // Unlike makeTimeString, minutes are not split into hours here.
        return String.format(Locale.getDefault(), "%d %s %d %s", secs / 60,
                context.getString(R.string.sp_minutes_NORMAL), secs % 60,
                context.getString(R.string.sp_seconds_NORMAL));
    }

    private static String quantity(Context context, int pluralsId, int count) {
        // count is passed twice: once to choose the plural form, and once as the %d argument of
        // the chosen string.
        return context.getResources().getQuantityString(pluralsId, count, count);
    }

    public static String getQuantityStringForSongs(Context context, int count) {
        return quantity(context, R.plurals.Nsongs, count);
    }

    /**
     * Empty while the count is not known yet (negative), so the view keeps its text.
     */
    public static String getQuickQuantityStringForSongs(Context context, int count) {
        return count < 0 ? "" : quantity(context, R.plurals.Nsongs, count);
    }

    public static String getQuantityStringForPlaylist(Context context, int count) {
        return quantity(context, R.plurals.Nplaylists, count);
    }

    public static String makeFoldersLabel(Context context, int songCount) {
        return quantity(context, R.plurals.Nsongs, songCount);
    }

    public static String makeFolderCountLabel(Context context, int folderCount) {
        return quantity(context, R.plurals.Nfolders, folderCount);
    }

    /**
     * Songs for an unknown artist, albums otherwise.
     */
    public static String makeAlbumsLabel(Context context, int numAlbums, int numSongs,
            boolean isUnknown) {
        return isUnknown ? quantity(context, R.plurals.Nsongs, numSongs)
                : quantity(context, R.plurals.Nalbums, numAlbums);
    }

    /**
     * Songs for an unknown artist, "albums, songs" otherwise.
     */
    public static String makeAlbumsSongsLabel(Context context, int numAlbums, int numSongs,
            boolean isUnknown) {
        return makeArtistsLabel(context, numAlbums, numSongs, isUnknown, ", ");
    }

    public static String makeArtistsLabel(Context context, int numAlbums, int numSongs,
            boolean isUnknown, String separator) {
        if (isUnknown) {
            return quantity(context, R.plurals.Nsongs, numSongs);
        }
        // For example, 2 albums and 15 songs with ", " give the album and song plurals joined by
        // the separator, such as "2 albums, 15 songs" in English.
        return quantity(context, R.plurals.Nalbums, numAlbums) + separator
                + quantity(context, R.plurals.Nsongs, numSongs);
    }

    /**
     * Puts text (with the menu name as the %1$s argument) in textView and makes the menu name a
     * link.
     */
    public static void makeEmptyPaneMessage(Context context, TextView textView, int stringResId,
            ClickableSpan clickableSpan) {
        // The link text is the favorites menu name. It is put into the message as the first
        // argument, then searched for again to place the span.
        String link = context.getString(R.string.sp_menu_add_favorites);
        String text = context.getString(stringResId, link);
        SpannableString spannable = new SpannableString(text);
        int start = text.indexOf(link);
        // When a translation leaves out the argument, the name is not found and the text stays
        // without a link.
        if (start >= 0) {
            spannable.setSpan(clickableSpan, start, start + link.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannable);
        // LinkMovementMethod makes the span respond to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /*********************************************************************************************
     * Views, fonts and display
     *********************************************************************************************/

    /**
     * Shows the empty view instead of the list (tag names the caller in the log).
     */
    public static void setEmptyView(Activity activity, String tag, boolean isEmpty) {
        setEmptyView(activity, null, tag, isEmpty);
    }

    public static void setEmptyView(Activity activity, View rootView, String tag, boolean isEmpty) {
        ELog.d(tag + " isEmpty = " + isEmpty);
        // The list and its section and track views share one visibility, and the empty view gets
        // the opposite one. Views missing from the layout are skipped.
        int listVisibility = isEmpty ? View.GONE : View.VISIBLE;
        setVisibility(findView(activity, rootView, android.R.id.list), listVisibility);
        setVisibility(findView(activity, rootView, R.id.list_section), listVisibility);
        setVisibility(findView(activity, rootView, R.id.trackLayout), listVisibility);
        setVisibility(findView(activity, rootView, R.id.emptyView),
                isEmpty ? View.VISIBLE : View.GONE);
        // The screen pinches only a list with rows.
        if (activity instanceof IFontManager) {
            ((IFontManager) activity).onViewStatusChanged(tag, isEmpty);
        }
    }

    private static View findView(Activity activity, View rootView, int id) {
        // A given rootView limits the search to that subtree, such as a fragment's view. Otherwise
        // the activity's whole window is searched.
        if (rootView != null) {
            return rootView.findViewById(id);
        }
        return activity == null ? null : activity.findViewById(id);
    }

    private static void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * The screen's toolbar (or the framework action bar); the window's decor when it has none.
     */
    public static View getActionBarView(Activity activity) {
        View view = activity.findViewById(R.id.toolbar);
        if (view == null) {
            // getIdentifier gives 0 when the framework has no such id, and the lookup is then
            // skipped.
            int id = activity.getResources().getIdentifier("action_bar", "id", "android");
            if (id != 0) {
                view = activity.findViewById(id);
            }
        }
        return view != null ? view : activity.getWindow().getDecorView();
    }

    public static float dipToPx(Context context, float dip) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                context.getResources().getDisplayMetrics());
    }

    public static Drawable resizeDrawable(Context context, Drawable drawable, int width,
            int height) {
        // Draws into a new ARGB bitmap of the asked size. The drawable's bounds are saved and put
        // back because it may still be drawn elsewhere at its old size.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Rect oldBounds = drawable.copyBounds();
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        drawable.setBounds(oldBounds);
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * A soft copy of the image: shrunk to an eighth and drawn back at full size with filtering.
     */
    public static Drawable getBlurredImage(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // For example, 800x600 shrinks to 100x75 and is stretched back, and filtering blends the
        // lost detail. Math.max(1, ...) keeps a tiny image from scaling to 0 pixels, which
        // createScaledBitmap rejects.
        int width = Math.max(1, bitmap.getWidth() / 8);
        int height = Math.max(1, bitmap.getHeight() / 8);
        Bitmap small = Bitmap.createScaledBitmap(bitmap, width, height, true);
        Bitmap blurred = Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(),
                true);
        return new BitmapDrawable(context.getResources(), blurred);
    }

    /**
     * The image cut to the circle of the mask drawable, scaled to the mask's size.
     */
    public static Bitmap getScaleDownCircularImage(Context context, Bitmap bitmap, int maskResId) {
        // Only the mask's size is used: it sets the size of the result and the circle's radius,
        // half its shorter side.
        Bitmap mask = BitmapFactory.decodeResource(context.getResources(), maskResId);
        int width = mask.getWidth();
        int height = mask.getHeight();
        float radius = Math.min(width, height) / 2f;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setFilterBitmap(true);
        Matrix matrix = new Matrix();
        // Scales the source to the mask size; for example, a 400x400 image on a 100x100 mask is
        // scaled by 0.25.
        matrix.postScale((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // The circle is drawn first to lay down the shape. SRC_IN then keeps the scaled image only
        // where the circle left pixels, so the corners stay clear.
        canvas.drawCircle(width / 2f, height / 2f, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, matrix, paint);
        return result;
    }

    public static float getFontScale() {
        // For example, 120 percent gives 1.2.
        return sFontScalePercent / 100f;
    }

    /**
     * List rows grow with their text.
     */
    public static float getViewScale() {
        return getFontScale();
    }

    public static int getFontScalePercent() {
        return sFontScalePercent;
    }

    public static void setFontScalePercent(int percent) {
        sFontScalePercent = percent;
    }

    public static float getGridFontScale() {
        return sGridFontScalePercent / 100f;
    }

    public static int getGridFontScalePercent() {
        return sGridFontScalePercent;
    }

    public static void setGridFontScalePercent(int percent) {
        sGridFontScalePercent = percent;
    }

    public static float getMaxFontScale() {
        return MAX_FONT_SCALE;
    }

    /**
     * Loads the list and grid font scales saved by the pinch.
     */
    public static void setPinchFonts(Context context) {
        SharedPreferences prefs = getPrefs(context);
        // Stored as floats and rounded to whole percent, so 112.6 gives 113. The value is 100 when
        // nothing was ever saved.
        sFontScalePercent = Math.round(prefs.getFloat(PREF_LIST_FONT_SCALE, 100f));
        sGridFontScalePercent = Math.round(prefs.getFloat(PREF_GRID_FONT_SCALE, 100f));
    }

    /**
     * Id of the display the context shows on; the focused screen's one is also remembered for
     * getCurrentFocusDisplayId.
     */
    public static int getCurrentDisplayId(Context context) {
        Display display;
        try {
            // Context.getDisplay throws for contexts not tied to a display, such as the
            // application context; the default display is used then.
            display = context.getDisplay();
        } catch (UnsupportedOperationException e) {
            DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            display = dm == null ? null : dm.getDisplay(Display.DEFAULT_DISPLAY);
        }
        if (display == null) {
            // When no display is found, INVALID_DISPLAY is returned and the remembered focus id
            // stays as it was.
            return Display.INVALID_DISPLAY;
        }
        int displayId = display.getDisplayId();
        // Only a focused activity updates the remembered id, so a call from a screen in the
        // background does not move it.
        if (context instanceof Activity && ((Activity) context).hasWindowFocus()) {
            sFocusDisplayId = displayId;
        }
        return displayId;
    }

    public static int getCurrentFocusDisplayId() {
        return sFocusDisplayId;
    }

    public static boolean isRunningOnDesktopDisplay(Context context) {
        return getCurrentDisplayId(context) == DESKTOP_DISPLAY_ID;
    }

    public static boolean isHWKeypadMode(Context context) {
        Configuration config = context.getResources().getConfiguration();
        // Both must hold: the device has a hardware keyboard and that keyboard is not hidden now.
        return config.keyboard != Configuration.KEYBOARD_NOKEYS
                && config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isInteractive(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isInteractive();
    }

    /**
     * The screen is also shown on another (presentation) display.
     */
    public static boolean isMirroring(Context context) {
        DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        // Any display in the presentation category counts, whether or not this app draws on it.
        return dm != null
                && dm.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION).length > 0;
    }

    public static RTL_LOCALES getCurrentRTLLocale() {
        String language = Locale.getDefault().getLanguage();
        // Walks the fixed list in declaration order and returns the first entry that matches the
        // default locale's language.
        for (RTL_LOCALES locale : RTL_LOCALES.values()) {
            if (locale.matches(language)) {
                return locale;
            }
        }
        return null;
    }

    public static boolean isR2LLanguage() {
        return getCurrentRTLLocale() != null;
    }

    public static boolean isRTLLocale() {
        // Asks the platform for the locale's layout direction, so it may be true for right-to-left
        // languages outside RTL_LOCALES, which is the only list isR2LLanguage knows.
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())
                == View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean isEnglishLanguage() {
        return "en".equals(Locale.getDefault().getLanguage());
    }

    /*********************************************************************************************
     * Menus and dialogs of the browser screens
     *********************************************************************************************/

    /**
     * Shows the party-shuffle item (8) as on or off.
     */
    public static void setPartyShuffleMenuIcon(Menu menu) {
        MenuItem item = menu.findItem(8);
        if (item != null) {
            // Item 8 gets the on icon only when the service reports shuffle mode 2; every other
            // mode shows the off icon.
            item.setIcon(MusicServiceHelper.getCurrentShuffleMode() == 2
                    ? R.drawable.ic_s_play_shuffle : R.drawable.ic_s_shuffle_off);
        }
    }

    /**
     * While the drawer is open every item gets the given visibility and true is returned.
     */
    public static boolean setDrawerOpenMenuVisible(Menu menu, boolean isDrawerOpen,
            boolean visible) {
        // A closed drawer leaves the menu alone and gives false, so the caller builds its normal
        // menu.
        if (!isDrawerOpen) {
            return false;
        }
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(visible);
        }
        return true;
    }

    public static void addOnlineStoreMenu(Context context, Menu menu, int groupId, int itemId,
            int showAsAction) {
        // The item uses the given group, id and show-as-action flags, with no set order.
        menu.add(groupId, itemId, Menu.NONE, R.string.online_store).setShowAsAction(showAsAction);
    }

    private static void startActivitySafe(Context context, Intent intent) {
        // A context that is not an activity has no task to join, so NEW_TASK is added. A missing
        // target is only logged.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ELog.e(e.toString());
        }
    }

    /**
     * The device's app store, where music is bought.
     */
    public static void startOnlineStore(Context context) {
        // Resolves to whatever app holds the app-market category. When none is installed, the
        // failure is only logged.
        startActivitySafe(context,
                Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_MARKET));
    }

    public static void startVZWShop(Context context) {
        startOnlineStore(context);
    }

    public static boolean isInstallVerizonClient(Context context) {
        return isPackageInstalled(context, VERIZON_CLIENT_PACKAGE);
    }

    public static String getVerizonClientName(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            // Falls back to the package name when the app is not installed.
            ApplicationInfo info = pm.getApplicationInfo(VERIZON_CLIENT_PACKAGE, 0);
            return pm.getApplicationLabel(info).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return VERIZON_CLIENT_PACKAGE;
        }
    }

    public static void startVerizonClient(Context context) {
        // Nothing happens when the package has no launch intent, as when it is not installed.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(VERIZON_CLIENT_PACKAGE);
        if (intent != null) {
            startActivitySafe(context, intent);
        }
    }

    /**
     * The sound-effect settings live in the device's sound settings.
     */
    public static void startDTSSettingActivity(Context context) {
        startActivitySafe(context, new Intent(Settings.ACTION_SOUND_SETTINGS));
    }

    public static void startHifiDACSettings(Context context) {
        // Opens the same sound settings page as startDTSSettingActivity.
        startActivitySafe(context, new Intent(Settings.ACTION_SOUND_SETTINGS));
    }

    /**
     * Lets the user switch the Folders tab between grid and folder tree.
     */
    public static void showViewTypeDialog(final Activity activity) {
        // Only the folder fragment of the main browser offers this choice, and other screens
        // return at once.
        if (!(activity instanceof MusicBrowserActivity)) {
            return;
        }
        final Object fragment = ((MusicBrowserActivity) activity).getCurrentFragment();
        if (!(fragment instanceof FolderBrowserFragment)) {
            return;
        }
        CharSequence[] items = new CharSequence[] {
            activity.getString(R.string.view_type_grid),
            activity.getString(R.string.view_type_folder)
        };
        // Row 0 is grid and row 1 is folder tree; the checked row shows the mode in use now.
        int checked = ((FolderBrowserFragment) fragment).isGridMode() ? 0 : 1;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.view_type);
        builder.setSingleChoiceItems(items, checked, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Choosing the row already checked only closes the dialog. Otherwise
                // changeViewMode gets true for the folder tree and false for the grid.
                if (which != checked) {
                    ((FolderBrowserFragment) fragment).changeViewMode(which == 1);
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        sViewTypeDialog = builder.show();
    }

    /**
     * Offers to open the settings of a disabled app so the user can enable it.
     */
    public static void createAppEnablePopup(final Context context, final String packageName) {
        PackageManager pm = context.getPackageManager();
        CharSequence label = packageName;
        try {
            // MATCH_DISABLED_COMPONENTS lets the label of a disabled app still be read. An unknown
            // package keeps its package name as the title.
            label = pm.getApplicationLabel(pm.getApplicationInfo(packageName,
                    PackageManager.MATCH_DISABLED_COMPONENTS));
        } catch (PackageManager.NameNotFoundException e) {
            ELog.w(e.toString());
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(label);
        builder.setMessage(context.getString(R.string.app_disabled_popup_message, label));
        builder.setPositiveButton(R.string.sp_Settings_NORMAL, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The button opens the app's details page in settings, where the app can be
                // enabled.
                startActivitySafe(context, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + packageName)));
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        sAppEnablePopup = builder.show();
    }

    public static void downloadFromPlaystore(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // The market: uri is used when some app resolves it; otherwise the store's web page for
        // the package is opened.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        }
        startActivitySafe(context, intent);
    }

    /**
     * Help is offered when HelpListActivity has a row to show.
     */
    public static boolean isHelpMenuVisible(Context context) {
        return isSupportPullControl(context) || isSupportPushControl(context)
                || CloudHubManager.checkCloudHubFramework(context) || MusicConfig.PINCH_ZOOM;
    }

    public static boolean isAvailableHelpApp(Context context) {
        // The help app must be both installed and not disabled.
        return isPackageInstalled(context, QHELP_PACKAGE) && !isPackageDisabled(context, QHELP_PACKAGE);
    }

    public static void startToQHelpAppHelp(Context context, String category, String packageName,
            String topic) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // The category, the target package and an optional topic go into the intent for the help
        // app.
        intent.addCategory(category);
        intent.setPackage(QHELP_PACKAGE);
        intent.putExtra("package", packageName);
        if (topic != null) {
            intent.putExtra("topic", topic);
        }
        startActivitySafe(context, intent);
    }

    /*********************************************************************************************
     * Preferences, flags and the sleep timer
     *********************************************************************************************/

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static int getIntPref(Context context, String key, int def) {
        return getPrefs(context).getInt(key, def);
    }

    public static void setIntPref(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).apply();
    }

    public static void setFloatPref(Context context, String key, float value) {
        getPrefs(context).edit().putFloat(key, value).apply();
    }

    public static void setLyricsVisibility(Context context, int visibility) {
        getPrefs(context).edit().putInt(PREF_LYRICS_VISIBILITY, visibility).apply();
    }

    public static int getLyricsVisibility(Context context) {
        // Lyrics stay hidden (View.GONE) until a visibility is saved.
        return getPrefs(context).getInt(PREF_LYRICS_VISIBILITY, View.GONE);
    }

    /**
     * Lyrics in the file's ID3 tag, or null.
     */
    public static String getLyrics(Context context, TrackInfo trackInfo) {
        // No track, or no file path, gives null without opening anything. A read error is logged
        // and also gives null.
        if (trackInfo == null || TextUtils.isEmpty(trackInfo.getAudioPath())) {
            return null;
        }
        try {
            return new Lyrics(trackInfo.getAudioPath()).getLyricsText();
        } catch (IOException e) {
            ELog.w(e.toString());
            return null;
        }
    }

    public static void setFromMusicBrowser(boolean fromMusicBrowser) {
        sFromMusicBrowser = fromMusicBrowser;
    }

    public static boolean isFromMusicBrowser() {
        return sFromMusicBrowser;
    }

    public static void setFromPlaylistBrowser(boolean fromPlaylistBrowser) {
        sFromPlaylistBrowser = fromPlaylistBrowser;
    }

    /**
     * Pauses the music after seconds (0 switches the timer off); index is the chosen row.
     */
    public static void startSleepTimer(int index, int seconds, Activity activity) {
        // The application context keeps the alarm from holding on to the activity.
        Context context = activity.getApplicationContext();
        Intent intent = new Intent(context, MediaPlaybackService.class);
        intent.setAction(MediaPlaybackService.SERVICECMD);
        intent.putExtra(MediaPlaybackService.CMDNAME, MediaPlaybackService.CMDPAUSE);
        intent.putExtra(MediaPlaybackService.TOAST_ENABLE, context.getString(R.string.auto_stop));
        // The same service intent and request code 0 give the same PendingIntent each time, so the
        // cancel below removes any earlier timer before a new one is set. Android 12 and later
        // require a mutability flag, hence FLAG_IMMUTABLE.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent);

        if (seconds > 0) {
            // 1000L keeps the product in long. For example, 1800 seconds sets the end 1,800,000 ms
            // after now.
            sSleepTimerEndTime = SystemClock.elapsedRealtime() + seconds * 1000L;
            sSleepTimerIndex = index;
            // ELAPSED_REALTIME_WAKEUP counts sleep time and wakes the device, so the pause still
            // happens with the screen off.
            am.setWindow(AlarmManager.ELAPSED_REALTIME_WAKEUP, sSleepTimerEndTime,
                    SLEEP_TIMER_WINDOW, pendingIntent);
        } else {
            sSleepTimerEndTime = 0;
            sSleepTimerIndex = 0;
        }
        ELog.d("index = " + index + ", seconds = " + seconds);
    }

    /**
     * Row of the running timer; 0 (none) once it has gone off.
     */
    public static int getSleepTimerIndex() {
        // No alarm callback resets the row. It is cleared here on the first read after the end
        // time.
        if (sSleepTimerIndex != 0 && SystemClock.elapsedRealtime() >= sSleepTimerEndTime) {
            sSleepTimerIndex = 0;
        }
        return sSleepTimerIndex;
    }

    public static void debugDump(PrintWriter writer) {
        // This calls getSleepTimerIndex, so a dump can clear an expired timer row.
        writer.println("MusicUtils: playType=" + mPlayType + " wifiP2p=" + sIsWifiP2pConnected
                + " sleepTimerIndex=" + getSleepTimerIndex()
                + " fontScale=" + sFontScalePercent + "/" + sGridFontScalePercent
                + " mediaScannerScanning=" + sMediaScannerScanning);
    }

    /*********************************************************************************************
     * Audio effects, pitch and speed
     *********************************************************************************************/

    /**
     * Speed rows 0..15: 0.5x to 2.0x in steps of 0.1 (5 is 1.0x).
     */
    public static float convertIdxToPlaybackSpeed(int idx) {
        // For example, row 0 gives 0.5, row 5 gives 1.0 and row 15 gives 2.0. Rows outside 0..15
        // are not checked.
        return (5 + idx) / 10f;
    }

    /**
     * Pitch rows 0..24 are -12..+12 semitones (12 is none), as a frequency factor.
     */
    public static float convertIdxToPitchValue(int idx) {
        // Each semitone is a factor of 2^(1/12): row 24 gives 2.0, row 0 gives 0.5, and row 15
        // gives about 1.19.
        return (float) Math.pow(2, (idx - 12) / 12.0);
    }

    /**
     * The semitones of a pitch row ("-3", "0", "+3").
     */
    public static String convertIdxToPitchDisplayValue(Context context, int idx) {
        // A plus sign is added only above zero, because negatives carry their own minus. Digits
        // follow the first locale of the resources.
        int semitones = idx - 12;
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return semitones > 0 ? String.format(locale, "+%d", semitones)
                : String.format(locale, "%d", semitones);
    }

    /**
     * Names of the device equalizer's presets (at most six), read once.
     */
    private static synchronized CharSequence[] getPresetNames() {
        if (sPresetNames == null) {
            ArrayList<CharSequence> names = new ArrayList<CharSequence>();
            Equalizer equalizer = null;
            try {
                // A throwaway equalizer on session 0 is made only to read the names, and it is
                // released in finally. If it cannot be made, the empty list is cached and never
                // tried again.
                equalizer = new Equalizer(0, 0);
                // For example, a device with 10 presets shows only its first six.
                int count = Math.min(equalizer.getNumberOfPresets(), MAX_PRESET_EFFECTS);
                for (short i = 0; i < count; i++) {
                    names.add(equalizer.getPresetName(i));
                }
            } catch (Exception e) {
                ELog.w("no equalizer : " + e.toString());
            } finally {
                if (equalizer != null) {
                    equalizer.release();
                }
            }
            sPresetNames = names.toArray(new CharSequence[0]);
        }
        return sPresetNames;
    }

    /**
     * Rows of the effect list: off, the equalizer presets, custom.
     */
    public static CharSequence[] getAudioEffectEntries(Context context) {
        CharSequence[] presets = getPresetNames();
        // The list has two rows more than there are presets: with 5 presets it has 7 rows, off
        // first and custom last.
        CharSequence[] entries = new CharSequence[presets.length + 2];
        entries[0] = context.getString(R.string.switch_off_text);
        System.arraycopy(presets, 0, entries, 1, presets.length);
        entries[entries.length - 1] = context.getString(R.string.sp_custom_NORMAL);
        return entries;
    }

    public static int adjustDialogIndexToEffectValue(Context context, int index) {
        int presets = getPresetNames().length;
        // For example, with 5 presets, rows 1..5 map to effects 1..5, row 6 to EFFECT_CUSTOM (7),
        // and row 0 or below to off.
        if (index <= 0) {
            return EFFECT_NONE;
        }
        return index > presets ? EFFECT_CUSTOM : index;
    }

    public static int adjustEffectValueToDialogIndex(Context context, int effectValue) {
        int presets = getPresetNames().length;
        // The reverse of adjustDialogIndexToEffectValue: custom goes to the last row, and a preset
        // beyond this device's count falls back to row 0 (off).
        if (effectValue == EFFECT_CUSTOM) {
            return presets + 1;
        }
        return effectValue > 0 && effectValue <= presets ? effectValue : 0;
    }

    /**
     * Where the sound goes: MediaPlaybackService.AudioEffectOutpath (1 speaker, 2 headset,
     * 3 Bluetooth).
     */
    public static int getAudioOutpath(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int outPath = MediaPlaybackService.AudioEffectOutpath.SPEAKER;
        // Bluetooth returns at once, so it wins over a wired headset listed before it. Wired and
        // USB headsets only set the result while the scan goes on. Without either, the speaker is
        // assumed, even when there are no devices.
        for (AudioDeviceInfo device : am.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            switch (device.getType()) {
                case AudioDeviceInfo.TYPE_BLUETOOTH_A2DP:
                case AudioDeviceInfo.TYPE_BLE_HEADSET:
                case AudioDeviceInfo.TYPE_BLE_SPEAKER:
                    return MediaPlaybackService.AudioEffectOutpath.BLUETOOTH;
                case AudioDeviceInfo.TYPE_WIRED_HEADSET:
                case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
                case AudioDeviceInfo.TYPE_USB_HEADSET:
                    outPath = MediaPlaybackService.AudioEffectOutpath.HEADSET;
                    break;
                default:
                    break;
            }
        }
        return outPath;
    }

    public static int getAudioPath(Context context) {
        return getAudioOutpath(context);
    }

    /**
     * No equalizer on this device, no output, or the speaker on a device whose EQ needs a headset.
     */
    public static boolean isUsingNoAudioEffect(Context context, int outPath) {
        // Any one of the three conditions is enough for no effect to apply.
        return MusicConfig.getAudioEffectType() == -1
                || outPath == MediaPlaybackService.AudioEffectOutpath.NO_DEVICE
                || (outPath == MediaPlaybackService.AudioEffectOutpath.SPEAKER
                        && !MusicConfig.isSpeakerEQSupported());
    }

    /**
     * Why the effect screen cannot help now (a string id), or -1 when it can.
     */
    public static int getPlayEffectToastMsg(Context context) {
        boolean hasEqualizer = MusicConfig.getAudioEffectType() != -1;
        // A high-resolution file is checked first and wins over any play-source message. The
        // wording depends on whether the device has an equalizer.
        if (MusicServiceHelper.isHifiFilePlaying()) {
            return hasEqualizer ? R.string.cannot_use_audio_effiects_high_resolution
                    : R.string.cannot_use_pitch_n_speed_high_resolution;
        }
        // Play from another source blocks the screen only on devices without an equalizer: 901
        // gets the pull-control text and every other source the cloud text.
        if (mPlayType != 900 && !hasEqualizer) {
            return mPlayType == 901 ? R.string.play_setting_error_pullcontrol
                    : R.string.play_setting_error_cloud;
        }
        return -1;
    }

    /*********************************************************************************************
     * Storage, media scanner, network, packages, users and calls
     *********************************************************************************************/

    public static boolean isMediaRemoved(String action) {
        // Any of the four removal actions counts, while mount or scan actions give false.
        return Intent.ACTION_MEDIA_EJECT.equals(action)
                || Intent.ACTION_MEDIA_REMOVED.equals(action)
                || Intent.ACTION_MEDIA_BAD_REMOVAL.equals(action)
                || Intent.ACTION_MEDIA_UNMOUNTED.equals(action);
    }

    /**
     * Asks the media store once; the answer holds until resetMediaScannerState (the scanner and
     * mount broadcasts).
     */
    public static boolean isMediaScannerScanning(Context context) {
        // The field is read once into a local, so a reset on another thread between the null check
        // and the return has no effect on this call.
        Boolean scanning = sMediaScannerScanning;
        if (scanning != null) {
            return scanning;
        }
        boolean result = false;
        Cursor cursor = query(context, MediaStore.getMediaScannerUri(),
                new String[] {MediaStore.MEDIA_SCANNER_VOLUME}, null, null, null);
        if (cursor != null) {
            try {
                // True only when the scanner row names the external volume. A null cursor or a
                // missing row gives false, and that false is cached as well.
                result = cursor.moveToFirst() && "external".equals(cursor.getString(0));
            } finally {
                cursor.close();
            }
        }
        sMediaScannerScanning = result;
        return result;
    }

    public static void resetMediaScannerState() {
        sMediaScannerScanning = null;
    }

    public static boolean checkSdcardStatus(Context context) {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state)
                || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    public static void displayDatabaseError(Activity activity) {
        String state = Environment.getExternalStorageState();
        // Storage that is checking or shared gets the being-prepared toast, and any other state
        // the unexpectedly-removed one.
        if (Environment.MEDIA_CHECKING.equals(state) || Environment.MEDIA_SHARED.equals(state)) {
            showToast(activity, activity.getString(R.string.the_sdcard_is_being_prepared));
        } else {
            showToast(activity, activity.getString(R.string.sp_Music_sd_unexpectly_removed_NORMAL));
        }
    }

    private static long getAvailableBytes(File path) {
        try {
            return new StatFs(path.getPath()).getAvailableBytes();
        } catch (IllegalArgumentException e) {
            // StatFs throws for a path it cannot read. 0 free bytes is returned then, so the
            // low-storage checks report low.
            ELog.w(e.toString());
            return 0;
        }
    }

    /**
     * True when less than bytes are free on the shared storage.
     */
    public static boolean checkLowExternalStorage(long bytes) {
        return getAvailableBytes(Environment.getExternalStorageDirectory()) < bytes;
    }

    /**
     * True when less than bytes are free on the device's own data storage.
     */
    public static boolean checkLowSystemMemory(long bytes) {
        return getAvailableBytes(Environment.getDataDirectory()) < bytes;
    }

    public static boolean isConnectedWifi(Context context, boolean showToast) {
        boolean connected = NetworkUtils.isWifiAvailable(context);
        // The toast shows only when asked for and only when Wi-Fi is not available.
        if (!connected && showToast) {
            showToast(context, context.getString(R.string.sp_wifi_connection_unavailable_NORMAL));
        }
        return connected;
    }

    /**
     * The device can use a mobile data network (it is not Wi-Fi only).
     */
    public static boolean isSupportMobileNetwork(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.isDataCapable();
    }

    public static boolean hasContentProvider(Context context, String authority) {
        // A null authority gives false without asking the package manager.
        return authority != null
                && context.getPackageManager().resolveContentProvider(authority, 0) != null;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // MATCH_DISABLED_COMPONENTS makes a package that is disabled but installed count as
            // installed.
            context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.MATCH_DISABLED_COMPONENTS);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isPackageDisabled(Context context, String packageName) {
        try {
            int state = context.getPackageManager().getApplicationEnabledSetting(packageName);
            // The default state means the manifest decides, so ApplicationInfo.enabled is read.
            // Every explicit state other than ENABLED counts as disabled, and an unknown package
            // throws and gives false.
            if (state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
                return !context.getPackageManager().getApplicationInfo(packageName,
                        PackageManager.MATCH_DISABLED_COMPONENTS).enabled;
            }
            return state != PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
        } catch (IllegalArgumentException | PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Playing on another device (push) goes through the device's leccp service.
     */
    public static boolean isSupportPushControl(Context context) {
        return context.getPackageManager().hasSystemFeature(LECCP_FEATURE);
    }

    /**
     * Songs of nearby devices (pull) come from the SmartShare provider.
     */
    public static boolean isSupportPullControl(Context context) {
        return hasContentProvider(context, SmartShareMediaStore.AUTHORITY);
    }

    /**
     * The SmartShare app is at least minVersion, whose help tips are a system setting.
     */
    public static boolean isSupportSmartshareHelpSetting(Context context, int minVersion) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(SmartShareMediaStore.PACKAGE, 0);
            // Compares the full long version code with minVersion; a package that is not installed
            // gives false.
            return info.getLongVersionCode() >= minVersion;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isAKACoverSupported(Context context) {
        return isPackageInstalled(context, AKA_PACKAGE);
    }

    public static boolean isTActionInstalled(Context context) {
        return isPackageInstalled(context, T_ACTION_PACKAGE);
    }

    /**
     * A folder (flip) phone: it has a hinge sensor.
     */
    public static boolean isWineSmart(Context context) {
        return context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_SENSOR_HINGE_ANGLE);
    }

    public static boolean isGuestMode(Context context) {
        UserManager um = (UserManager) context.getSystemService(Context.USER_SERVICE);
        return um != null && um.isGuestUser();
    }

    public static boolean isRestrictedProfile(Context context) {
        UserManager um = (UserManager) context.getSystemService(Context.USER_SERVICE);
        return um != null && um.isRestrictedProfile();
    }

    public static int getCurrentUserId() {
        // For example, uid 1010123 gives user 10, while the owner's apps have uids under 100000
        // and so give user 0.
        return Process.myUid() / PER_USER_RANGE;
    }

    public static boolean isOwner() {
        return getCurrentUserId() == 0;
    }

    /**
     * This process's user is the one in the foreground.
     */
    public static boolean isCurrentUser() {
        try {
            // When the caller may not ask for the current user, this process's user is taken to be
            // the current one.
            return ActivityManager.getCurrentUser() == getCurrentUserId();
        } catch (SecurityException e) {
            ELog.w(e.toString());
            return true;
        }
    }

    /**
     * Class name of the activity on top of this app's task, or null.
     */
    public static String getTopActivity(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningTasks(1) asks only for the top task. An empty answer or no top activity gives
        // null.
        List<ActivityManager.RunningTaskInfo> tasks = am == null ? null : am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return null;
        }
        return tasks.get(0).topActivity.getClassName();
    }

    public static boolean isCalling(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int mode = am.getMode();
        // A ringing phone counts as a call, and so does communication mode.
        return mode == AudioManager.MODE_IN_CALL || mode == AudioManager.MODE_IN_COMMUNICATION
                || mode == AudioManager.MODE_RINGTONE;
    }

    public static boolean isEmergencyCalling(Context context) {
        TelecomManager tm = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        try {
            // When the permission to ask is missing, the failure is logged and the answer is
            // false.
            return tm != null && tm.isInEmergencyCall();
        } catch (SecurityException e) {
            ELog.w(e.toString());
            return false;
        }
    }
}
