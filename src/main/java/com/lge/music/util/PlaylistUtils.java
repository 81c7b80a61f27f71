/*
 * Builds the "add to playlist" choices as a submenu or a dialog and sends the chosen target to the
 * now-playing queue, the favorite flag, a new playlist or a user playlist. All data is written
 * through the MusicStore content provider. Playlist inserts go through addToPlaylist: it checks
 * the current member count against MAX_SONG_IN_PLAYLIST, finds the playlist's volume to build its
 * members URI, reads max(play_order) and bulk-inserts rows built in the shared sContentValuesCache
 * array. Song counts for user and built-in lists are memoized in sPlaylistCount; the insert,
 * favorite, play-count and now-playing paths drop the matching key or clear the whole map, so the
 * next count call requeries. The addingItems variants run the insert on a worker thread behind the
 * static progress dialog mAddingProgDialog and refuse to start while that dialog is showing.
 */
package com.lge.music.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lge.music.R;
import com.lge.music.app.CreatePlaylist;
import com.lge.music.app.QueryBrowserActivity;
import com.lge.music.cloud.CloudMusicUtils;
import com.lge.music.data.PlaylistInfo;
import com.lge.music.playback.IMediaPlaybackService;
import com.lge.music.playback.model.TrackInfo;
import com.lge.music.provider.MusicStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Every member is static, so the fields below are process-wide state shared by UI code and the
 * worker threads started in addingItems and addingItemsNewPlaylist.
 */
public class PlaylistUtils {

    /**
     * Upper bound on a playlist's is_music=1 members. addToPlaylist also passes it as the batch
     * size, so one bulkInsert covers any add. For example, with 990 members and 30 requested songs
     * only 10 are inserted.
     */
    public static final int MAX_SONG_IN_PLAYLIST = 1000;

    /**
     * Returned by getPlaylistCountCache on a miss. Counts this class stores come from
     * Cursor.getCount or are 0, so a stored count can't be -1.
     */
    public static final int NOT_EXIST = -1;

    /**
     * Song-count cache keyed by playlist id. Negative keys hold the built-in lists: -1 recently
     * added, -3 podcast, -4 favorite, -5 most played, -6 recently played. Every access
     * synchronizes on it.
     */
    private static HashMap<Long, Integer> sPlaylistCount = new HashMap<Long, Integer>();

    /**
     * Reused row buffer for bulkInsert. makeInsertItems reallocates it only when the needed length
     * differs and otherwise overwrites play_order and audio_id in place. Its length must equal the
     * number of rows to insert, because bulkInsert is handed the whole array.
     */
    private static ContentValues[] sContentValuesCache = null;

    /**
     * The single progress dialog for the background add paths. While it is non-null and showing, a
     * second addingItems call is refused. Its dismiss listener sets it back to null.
     */
    public static ProgressDialog mAddingProgDialog;
    /**
     * Each entry is a single character held as a String.
     */
    public static final String[] INVALID_CHARACTERS_IN_THE_PLAYLIST_NAME = {"\\", ":", "*", "?", "<", ">", "/", "|", "\""};

    /**
     * containsKey and get run under one lock, so a concurrent remove can't slip between them and
     * make get return null, which would throw when unboxed to int.
     */
    public static int getPlaylistCountCache(Long playlistId) {
        synchronized (sPlaylistCount) {
            if (sPlaylistCount.containsKey(playlistId)) {
                return sPlaylistCount.get(playlistId);
            }
        }
        return NOT_EXIST;
    }

    /**
     * The new count replaces any earlier one for the id. Removing first leaves the same end state
     * as a plain put.
     */
    public static void addPlaylistCountCache(Long playlistId, int count) {
        ELog.i("playlistId = " + playlistId + ", count = " + count);
        synchronized (sPlaylistCount) {
            if (sPlaylistCount.containsKey(playlistId)) {
                sPlaylistCount.remove(playlistId);
            }
            sPlaylistCount.put(playlistId, count);
        }
    }

    /**
     * Invalidates one id. An id that isn't cached is a no-op.
     */
    public static void removePlaylistCountCache(Long playlistId) {
        ELog.i("playlistId = " + playlistId);
        synchronized (sPlaylistCount) {
            if (sPlaylistCount.containsKey(playlistId)) {
                sPlaylistCount.remove(playlistId);
            }
        }
    }

    /**
     * Drops user and built-in counts alike. The now-playing add paths call this after handing
     * tracks to the service.
     */
    public static void clearPlaylistCountCache() {
        ELog.i();
        synchronized (sPlaylistCount) {
            sPlaylistCount.clear();
        }
    }

    /**
     * Passes no excluded entry, so the favorite item is always included.
     */
    public static void makePlaylistMenu(Context context, SubMenu sub, int groupId) {
        makePlaylistMenu(context, sub, groupId, null);
    }

    /**
     * Rebuilds the submenu with fixed entries first and then one item per named playlist, sorted
     * by name. Item ids are the codes 12, 29, 4 and 3, shifted by groupId when it is non-zero; for
     * groupId 100, "new playlist" gets 104, favorite gets 129 and every user playlist gets 103.
     * User playlists share one id and are told apart by the "playlist" extra in their Intent.
     */
    public static void makePlaylistMenu(Context context, SubMenu sub, int groupId, String exceptMenu) {
        String[] items = new String[] { "_id", "name" };
        ContentResolver resolver = context.getContentResolver();
        // With no resolver the method only logs, and the submenu keeps its old items because clear
        // is never reached.
        if (resolver == null) {
            ELog.d("resolver = null");
        } else {
            Cursor cur = null;
            try {
                // The query runs before sub.clear(), so if it throws, the catch logs and the old
                // menu stays unchanged. The filter skips playlists with an empty name.
                cur = resolver.query(MusicStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                        items, "name != ''", null, "name");
                sub.clear();
                // Now Playing appears only for play type 900. Favorite is left out when exceptMenu
                // is "favorite".
                if (groupId != 0) {
                    if (MusicUtils.mPlayType == 900) {
                        sub.add(1, groupId + 12, 0, R.string.sp_Now_Playing_list_NORMAL);
                    }
                    if (!"favorite".equals(exceptMenu)) {
                        sub.add(1, groupId + 29, 0, R.string.Favorite_playlist);
                    }
                    sub.add(1, groupId + 4, 0, R.string.sp_Newplaylist_NORMAL);

                } else {
                    if (MusicUtils.mPlayType == 900) {
                        sub.add(1, 12, 0, R.string.sp_Now_Playing_list_NORMAL);
                    }
                    if (!"favorite".equals(exceptMenu)) {
                        sub.add(1, groupId + 29, 0, R.string.Favorite_playlist);
                    }
                    sub.add(1, 4, 0, R.string.sp_Newplaylist_NORMAL);

                }
                // A null or empty cursor leaves only the fixed entries.
                if (cur != null && cur.getCount() > 0) {
                    cur.moveToFirst();
                    while (!cur.isAfterLast()) {
                        // Each item gets its own Intent holding the playlist _id as the long extra
                        // "playlist", which the menu handler reads back.
                        Intent intent = new Intent();
                        intent.putExtra("playlist", cur.getLong(0));
                        if (groupId != 0) {
                            sub.add(1, groupId + 3, 0,
                                    cur.getString(1)).setIntent(intent);
                        } else {
                            sub.add(1, 3, 0
                                    , cur.getString(1)).setIntent(intent);
                        }
                        cur.moveToNext();
                    }
                }
            } catch (Exception e) {
                // Any failure after sub.clear() can leave the menu partly built; it is only
                // logged.
                ELog.e("makePlaylistMenu ERROR :: " + e.toString());
            } finally {
                if (cur != null) {
                    cur.close();
                }
            }
        }
    }

    /**
     * Shows an AlertDialog over the entries from getPlaylistArray. Nothing is shown when that
     * returns null after a query failure. Dialog positions map one-to-one to playlistArray indexes
     * because playType is filled in the same order. requestCode goes only to
     * startActivityForResult for the "new" choice.
     */
    public static void showPlaylistDialog(final Activity mActivity, final long[] mList, final int requestCode) {
        String[] playType = null;
        final ArrayList<PlaylistInfo> playlistArray = getPlaylistArray(mActivity);

        if (playlistArray != null) {
            final int arraySize = playlistArray.size();
            playType = new String[arraySize];
            for (int i = 0; i < arraySize; i++) {
                playType[i] = playlistArray.get(i).getPlaylistName();
            }

            // Each row is two ellipsized lines with a start padding from a dimension resource and
            // a fixed end padding of 25 pixels. Relative padding follows the layout direction.
            final ArrayAdapter<String> add2plListDialog = new ArrayAdapter<String>(mActivity,
                    android.R.layout.simple_list_item_1, android.R.id.text1, playType) {
                         @Override
                         public View getView(int position, View convertView, ViewGroup parent) {
                             View view = super.getView(position, convertView, parent);

                             int horizontalTextPadding = (int) mActivity.getResources()
                                     .getDimension(R.dimen.padding_x_offset);
                             TextView tv = ((TextView) view.findViewById(android.R.id.text1));
                             tv.setHorizontalFadingEdgeEnabled(true);
                             tv.setPaddingRelative(horizontalTextPadding, 0, 25, 0);
                             tv.setLines(2);
                             tv.setEllipsize(TextUtils.TruncateAt.END);
                             return view;
                         }
                     };

            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(R.string.add_to_playlist);

            builder.setAdapter(add2plListDialog, new DialogInterface.OnClickListener() {
                 @Override
                 public void onClick(DialogInterface dialog, int item) {
                     // item is the clicked position and indexes playlistArray directly.
                     PlaylistInfo info = playlistArray.get(item);

                     String type = info.getPlaylistType();
                     ELog.d("showPlaylistDig onClick => " + type);
                     // The type strings are the ones getPlaylistArray assigns. The search screen
                     // uses the variant that can keep repeated ids in the order given.
                     if ("now_playing".equals(type)) { // add to now playing list
                         LDBUtils.sendLog(mActivity, "Music_AddToPlaylist", "NowPlayinglist");
                         if(mActivity instanceof QueryBrowserActivity){
                             PlaylistUtils.addToCurrentPlaylistFromSearch(mActivity, mList);
                         }else{
                             PlaylistUtils.addToCurrentPlaylist(mActivity, mList);
                         }
                     } else if ("favorite".equals(type)) { // add to favorite playlist
                         LDBUtils.sendLog(mActivity, "Music_AddToPlaylist", "FavoritePlaylist");
                         PlaylistUtils.addToFavoritePlaylist(mActivity, mList);
                     } else if ("new".equals(type)) { // add to new playlist
                         LDBUtils.sendLog(mActivity, "Music_AddToPlaylist", "NewPlaylist");
                         // The add itself happens in CreatePlaylist, which receives the ids under
                         // "songList"; the caller gets the result through requestCode.
                         Intent intent = new Intent();
                         intent.setClass(mActivity, CreatePlaylist.class);
                         intent.putExtra("songList", mList);
                         mActivity.startActivityForResult(intent, requestCode);
                     } else if ("user".equals(type)) { // add to user playlist
                         LDBUtils.sendLog(mActivity, "Music_AddToPlaylist", "UserCreatedPlaylist");
                         Intent tempIntent = info.getPlaylistIntent();
                         // The id comes back from the Intent built in getPlaylistArray, with 0 as
                         // the default if it is missing. addingItems then inserts on a worker
                         // thread behind the progress dialog.
                         long plid = tempIntent.getLongExtra("playlist", 0);
                         PlaylistUtils.addingItems(mActivity, mList, plid);
                     }
                 }
             });
            builder.show();
        }
    }

    /**
     * Passes no excluded entry, so favorite is always listed.
     */
    public static ArrayList<PlaylistInfo> getPlaylistArray(Context context) {
        return getPlaylistArray(context, null);
    }

    /**
     * Returns entries in a fixed order: new playlist, Now Playing (only for play type 900),
     * favorite (unless excluded), then user playlists sorted by name. A null cursor gives just the
     * fixed entries. Any exception, including a null resolver failing at query, makes the method
     * return null.
     */
    public static ArrayList<PlaylistInfo> getPlaylistArray(Context context, String exceptMenu) {
        ArrayList<PlaylistInfo> playlistArray = null;
        String[] items = new String[] { "_id", "name" };
        ContentResolver resolver = context.getContentResolver();
        Cursor cur = null;
        try {
            cur = resolver.query(MusicStore.Audio.Playlists.EXTERNAL_CONTENT_URI, items,
                    "name != ''", null, "name");

            playlistArray = new ArrayList<PlaylistInfo>();

            // 1.newPlaylist
            playlistArray.add(new PlaylistInfo(context.getResources().getString(R.string.sp_Newplaylist_NORMAL),
                    "new")); // new playlist
            // 2.nowPlaying
            if (MusicUtils.mPlayType == 900) {
                playlistArray.add(new PlaylistInfo(context.getResources().getString(R.string.sp_Now_Playing_list_NORMAL),
                        "now_playing")); // add to now playing list
            }
            // 3.favorite
            if (!"favorite".equals(exceptMenu)) { // skip favorite when the caller excludes it
                playlistArray.add(new PlaylistInfo(context.getResources().getString(R.string.Favorite_playlist),
                        "favorite")); // add to favorite playlist
            }

            // 4.user playlists
            if (cur != null && cur.getCount() > 0) {
                cur.moveToFirst();
                while (!cur.isAfterLast()) {
                    Intent intent = new Intent();
                    intent.putExtra("playlist", cur.getLong(0));
                    // User entries carry an Intent with the playlist _id; the fixed entries carry
                    // only a label and a type.
                    playlistArray.add(new PlaylistInfo(cur.getString(1), intent, "user"));
                    cur.moveToNext();
                }
            }
        } catch (Exception e) {
            ELog.e("getPlaylistArray ERROR :: " + e.toString());
            // finally still runs after this return and closes the cursor.
            return null;
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return playlistArray;
    }

    /**
     * Deletes every member row of playlist plid on the "external" volume; the playlist row itself
     * stays. Only SQLiteException is caught, and only a low-storage cause shows a toast.
     */
    public static void clearPlaylist(Context context, int plid) {
        Uri uri = MusicStore.Audio.Playlists.Members.getContentUri("external", plid);
        try {
            context.getContentResolver().delete(uri, null, null);
        } catch (android.database.sqlite.SQLiteException e) {
            ELog.e("clearPlaylist ERROR :: " + e.toString());
            if (MusicUtils.isLowMemory(e)) {
                MusicUtils.showToast(context, context.getString(R.string.sp_vo_rm_ui_low_storage_notification));
            }
        }
    }

    public static void addToCurrentPlaylist(Context context, final long[] mList) {
        addToCurrentPlaylist(context, mList, true);
    }

    /**
     * Turns audio ids into TrackInfo through a loader chosen by mPlayType. Play types 900, 901,
     * 902 and 903 each use a different CursorUtils method, and 903 also passes the cloud account
     * id; any other value leaves list null. The tracks are appended through the playback service
     * and every cached count is cleared.
     */
    public static void addToCurrentPlaylist(Context context, final long[] mList, boolean hasToast) {
        // Returns silently when there is no bound service or no id list.
        if (MusicServiceHelper.getService() == null || mList == null) {
            return;
        }
        try {
            ArrayList<TrackInfo> list = null;
            switch (MusicUtils.mPlayType) {
                case 900:
                    list = CursorUtils.getTrackListFromAudioIds(context, mList);
                    break;
                case 901:
                    list = CursorUtils.getTrackListFromAudioIdsForSmartShare(context, mList);
                    break;
                case 902:
                    list = CursorUtils.getTrackListFromAudioIdsForUbox(context, mList);
                    break;
                case 903:
                    list = CursorUtils.getTrackListFromAudioIdsForCloudHub(context, CloudMusicUtils.accountId, mList);
                    break;
                default :
                    break;
            }
            // addTracks is a call into the playback service. A RemoteException below is only
            // logged and no toast is shown.
            MusicServiceHelper.getService().addTracks(list);
            clearPlaylistCountCache();

            boolean isRemovingDuplicatedSongs = PreferenceUtils.loadIsRemovingDuplicatedSongsEnabled(context);
            ELog.d("isRemovingDuplicatedSongs = " + isRemovingDuplicatedSongs);

            String toastMessage;
            // With duplicate removal on, one fixed message is used. Otherwise the wording follows
            // the requested count, not the added count: one id gives "song added", two or more
            // give "songs added".
            if (isRemovingDuplicatedSongs) {
                toastMessage = context.getString(R.string.songs_added_to_now_playing_list_without_duplicates);
            } else {
                toastMessage = mList.length > 1 ? context.getString(R.string.sp_Songs_added_NORMAL) : context.getString(R.string.sp_Song_added_NORMAL);
            }

            if (hasToast) {
                Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT).show();
            }
        } catch (RemoteException e) {
            ELog.e(e.toString());
        } catch (Exception e) {
            ELog.e(e.toString());
        }
    }

    /**
     * Works like addToCurrentPlaylist except for play type 900 with duplicate removal off. In that
     * case it fetches an id-to-TrackInfo map and walks mList, so the order follows mList and
     * repeated ids stay repeated: [7, 3, 7] becomes [info7, info3, info7]. A null map gives an
     * empty list. A toast is always shown, with text chosen as in addToCurrentPlaylist.
     */
    public static void addToCurrentPlaylistFromSearch(Context context, final long[] mList) {
        if (MusicServiceHelper.getService() == null || mList == null) {
            return;
        }
        List<TrackInfo> infoList = null;
        boolean isRemovingDuplicatedSongs = PreferenceUtils.loadIsRemovingDuplicatedSongsEnabled(context);
        ELog.d("isRemovingDuplicatedSongs = " + isRemovingDuplicatedSongs);
        try {
            // Play types without a case leave infoList null.
            switch (MusicUtils.mPlayType) {
                case 900:
                    if (isRemovingDuplicatedSongs) {
                        infoList = CursorUtils.getTrackListFromAudioIds(context, mList);
                    } else {
                        HashMap<Long, TrackInfo> trackInfoMap = CursorUtils.getTrackInfoMapFromAudioIds(context, mList);
                        infoList = new ArrayList<TrackInfo>();
                        if (trackInfoMap != null) {
                            for (long audioId : mList) {
                                TrackInfo info = trackInfoMap.get(audioId);
                                infoList.add(info);
                            }
                        }
                    }
                    break;
                case 901:
                    infoList = CursorUtils.getTrackListFromAudioIdsForSmartShare(context, mList);
                    break;
                case 902:
                    infoList = CursorUtils.getTrackListFromAudioIdsForUbox(context, mList);
                    break;
                case 903:
                    infoList = CursorUtils.getTrackListFromAudioIdsForCloudHub(context, CloudMusicUtils.accountId, mList);
                    break;
            }
            MusicServiceHelper.getService().addTracks(infoList);
            clearPlaylistCountCache();
            Toast.makeText(context, isRemovingDuplicatedSongs ? context.getString(R.string.songs_added_to_now_playing_list_without_duplicates)
                    : mList.length > 1 ? context.getString(R.string.sp_Songs_added_NORMAL) : context.getString(R.string.sp_Song_added_NORMAL), Toast.LENGTH_SHORT).show();
        } catch (RemoteException e) {
            ELog.e(e.toString());
        } catch (Exception e) {
            ELog.e(e.toString());
        }
    }

    /**
     * Sets the favorite flag on the ids and shows "song added" or "songs added" depending on
     * whether more than one id was given. A null list is logged and ignored.
     */
    public static void addToFavorite(Context context, final long[] mList) {
        if (mList == null) {
            ELog.e("MusicBase ListSelection null");
            return;
        }

        int count = mList.length;
        updateFavoritePlaylist(context, mList, true);
        MusicUtils.showToast(context,
                (count > 1) ? context.getString(R.string.sp_Songs_added_NORMAL) : context
                        .getString(R.string.sp_Song_added_NORMAL));
    }

    /**
     * Fills sContentValuesCache with rows for mList[mOffset] onward. The row count is
     * mMaxImportSize clamped to the addToSize - mOffset ids left, and play_order starts at base
     * and rises by one per row. For example, addToSize 10, mOffset 0, mMaxImportSize 1000 and base
     * 51 give 10 rows with play_order 51 to 60.
     */
    private static void makeInsertItems(long[] mList, int addToSize, int mOffset, int mMaxImportSize, int base) {
        if (mOffset + mMaxImportSize > addToSize) {
            mMaxImportSize = (addToSize - mOffset);
        }

        // The array must match the row count exactly, because the whole array is bulk-inserted.
        if (isNullCheckContentValuesCache(mMaxImportSize)) {
            sContentValuesCache = new ContentValues[mMaxImportSize];
        }

        for (int i = 0; i < mMaxImportSize; i++) {
            // A newly allocated array holds only nulls, so each slot gets a ContentValues once and
            // is reused on later calls of the same length.
            if (sContentValuesCache[i] == null) {
                sContentValuesCache[i] = new ContentValues();
            }
            sContentValuesCache[i].put("play_order", base + i);
            sContentValuesCache[i].put("audio_id", mList[mOffset + i]);
        }
    }

    /**
     * True when the buffer must be reallocated: it doesn't exist yet or its length isn't num.
     */
    private static boolean isNullCheckContentValuesCache(int num) {
        return (sContentValuesCache == null || sContentValuesCache.length != num);
    }

    /**
     * isNewPlaylist is true here, which only changes the final toast to "playlist saved".
     */
    public static void addToNewPlaylist(Context context, final long[] mList, long playlistid) {
        addToPlaylist(context, mList, playlistid, true);
    }

    public static void addToNewPlaylist(Context context, final long[] mList, long playlistid, boolean hasToast) {
        addToPlaylist(context, mList, playlistid, true, hasToast);
    }

    /**
     * Targets an existing playlist, with a toast.
     */
    public static void addToPlaylist(Context context, final long[] mList, long playlistid) {
        addToPlaylist(context, mList, playlistid, false);
    }

    public static void addToPlaylist(Context context, final long[] mList, long playlistid, boolean isNewPlaylist) {
        addToPlaylist(context, mList, playlistid, isNewPlaylist, true);
    }

    /**
     * Inserts in a fixed order. It counts current members (which also refreshes the cache) and
     * stops at the cap with a toast. It then resolves the members URI from the playlist's volume,
     * reads max(play_order), clamps the add count, bulk-inserts starting at that order plus one,
     * drops the cache entry and picks a toast. For example, 995 members and 12 ids give 5 inserted
     * rows and the "added only some" message with 5.
     */
    public static void addToPlaylist(Context context, final long[] mList, long playlistid,
            boolean isNewPlaylist, boolean hasToast) {
        if (mList == null) {
            ELog.e("MusicBase ListSelection null");
            return;
        }

        ContentResolver resolver = context.getContentResolver();
        // Always queries instead of reading the cache, so the cap check uses a fresh count.
        int baseCnt = getCountSongInPlaylist(context, playlistid);
        if (baseCnt >= MAX_SONG_IN_PLAYLIST) {
            MusicUtils.showToast(context, context.getString(R.string.unable_to_add_to_playlist));
            return;
        }

        int addToSize = mList.length;
        ELog.d("Playlist id = " + playlistid + ", addToSize = " + addToSize + ", baseCnt = " + baseCnt);

        // null when the playlist row or its volume_name can't be found.
        Uri uri = getPlaylistMapUri(context, playlistid);
        ELog.d("uri = " + uri);

        String[] projection = new String[] {
                "max(play_order)"
        };

        Cursor cur = null;
        int maxPlayOrder;
        try {
            // New rows go after the highest play_order among music members. Any failure here,
            // including a null cursor, logs and returns with nothing inserted.
            cur = resolver.query(uri, projection, "is_music=1", null, null);
            cur.moveToFirst();
            maxPlayOrder = cur.getInt(0);
            ELog.d("maxPlayOrder = " + maxPlayOrder);
        } catch (Exception e) {
            ELog.e("addToPlaylist ERROR :: " + e.toString());
            return;
        } finally {
            if (cur != null) {
                cur.close();
                cur = null;
            }
        }

        boolean isOverMaxSongInPlaylist = false;
        // Trims the request to the room left. For example, baseCnt 995 and 12 ids give addToSize 5
        // and mark the add as partial.
        if ((addToSize + baseCnt) > MAX_SONG_IN_PLAYLIST) {
            addToSize = (MAX_SONG_IN_PLAYLIST - baseCnt);
            isOverMaxSongInPlaylist = true;
        }

        int insertItemCount = 0;
        // addToSize is at most 1000 after the clamp, so this body runs once for any non-empty add,
        // with offset 0.
        for (int offset = 0; offset < addToSize; offset += MAX_SONG_IN_PLAYLIST) {
            try {
                makeInsertItems(mList, addToSize, offset, MAX_SONG_IN_PLAYLIST, maxPlayOrder + 1);
                // bulkInsert returns the number of rows written. The sum feeds the partial-add
                // toast and the singular/plural choice.
                insertItemCount += resolver.bulkInsert(uri, sContentValuesCache);
            } catch (android.database.sqlite.SQLiteException e) {
                ELog.e("addToPlaylist ERROR :: " + e.toString());
                if (MusicUtils.isLowMemory(e)) {
                    MusicUtils.showToast(context, context.getString(R.string.sp_vo_rm_ui_low_storage_notification));
                }
                return;
            } catch (Exception e) {
                ELog.e("addToPlaylist ERROR :: " + e.toString());
                return;
            }
        }
        // The count changed, so the cached entry is dropped and the next
        // getCountSongListForPlaylist requeries.
        removePlaylistCountCache(playlistid);

        String toastMessage;
        // Messages are checked in order: partial add first, then a playlist that is now exactly
        // full, then "playlist saved" for a new list or "song(s) added" by inserted count.
        if (isOverMaxSongInPlaylist && insertItemCount > 0) {
            toastMessage = String.format(context.getResources()
                    .getString(R.string.added_only_some_songs_to_playlist), insertItemCount);
        } else {
            // For example, 990 members plus 10 ids reach exactly 1000, so the "maximum" message is
            // shown even though every requested song fit.
            if ((addToSize + baseCnt) == MAX_SONG_IN_PLAYLIST) {
                toastMessage = context.getString(R.string.added_maximum_to_playlist);
            } else {
                toastMessage = isNewPlaylist ?
                                context.getString(R.string.sp_Playlist_saved_NORMAL) :
                                (insertItemCount > 1) ?
                                    context.getString(R.string.sp_Songs_added_NORMAL) :
                                    context.getString(R.string.sp_Song_added_NORMAL);
            }
        }

        if (hasToast) {
            MusicUtils.showToast(context, toastMessage);
        }
    }

    /**
     * Reads the playlist's volume_name by _id and builds the members URI on that volume. Returns
     * null when there is no row, the volume is null or the query throws. The numeric id is
     * concatenated straight into the selection.
     */
    private static Uri getPlaylistMapUri(Context context, long selectedPlaylistId) {
        Uri uriPlaylist = MusicStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
        String[] projection = {
                "_id",
                "volume_name"
        };

        Cursor c = null;
        String mp_volumeName = null;
        Uri playListMapUri = null;

        try {
            c = MusicUtils.query(context, uriPlaylist, projection,
                    "_id=" + selectedPlaylistId, null,
                    null);
            if (c != null && c.moveToFirst()) {
                mp_volumeName = c.getString(c.getColumnIndex("volume_name"));
            }
        } catch (Exception e) {
            ELog.w(e.toString());
            mp_volumeName = null;
        } finally {
            if (c != null) {
                c.close();
                c = null;
            }
        }

        if (mp_volumeName != null) {
            playListMapUri = MusicStore.Audio.Playlists.Members.getContentUri(mp_volumeName,
                    selectedPlaylistId);
        }

        return playListMapUri;
    }

    /**
     * Shows the toast when the insert finishes.
     */
    public static void addingItemsNewPlaylist(final Context context, final long[] list, final long playlistid) {
        addingItemsNewPlaylist(context, list, playlistid, true);
    }

    /**
     * Shows the progress dialog, runs addToNewPlaylist on a new thread and dismisses the dialog
     * from that thread when done.
     */
    public static void addingItemsNewPlaylist(final Context context, final long[] list, final long playlistid, final boolean hasToast) {
        // The guard also checks isShowing, so a dialog that was dismissed but left in the field
        // doesn't block a new add.
        if (mAddingProgDialog != null && mAddingProgDialog.isShowing()) {
            ELog.d("addingItemsNewPlaylist Dialog already exist");
            return;
        }
        mAddingProgDialog = MusicUtils.setProgressPopup(context);
        mAddingProgDialog.setMessage(context.getResources().getString(R.string.sp_adding_NORMAL));
        mAddingProgDialog.show();
        // The thread captures this local copy, so it dismisses the dialog it started with even if
        // the static field is replaced or nulled meanwhile.
        final ProgressDialog addingDialog = mAddingProgDialog;

        Thread getListForAdapterThread = new Thread(new Runnable() {
            @Override
            public void run() {
                ELog.d("addingItemsNewPlaylist start");
                PlaylistUtils.addToNewPlaylist(context, list, playlistid, hasToast);
                // Dialog.dismiss may be called from any thread; it posts the work to the dialog's
                // own handler.
                addingDialog.dismiss();
            }
        });
        getListForAdapterThread.start();

        // The listener clears the static field after dismissal so the next add can start. It is
        // attached after the thread starts, but the isShowing check above covers a dismissal that
        // happens first.
        mAddingProgDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ELog.d("addingItemsNewPlaylist end");
                mAddingProgDialog = null;
            }
        });
    }

    /**
     * Same flow as addingItemsNewPlaylist, calling addToPlaylist for an existing playlist, always
     * with a toast.
     */
    public static void addingItems(final Context context, final long[] list, final long playlistid) {
        if (mAddingProgDialog != null && mAddingProgDialog.isShowing()) {
            ELog.d("addingItems Dialog already exist");
            return;
        }
        mAddingProgDialog = MusicUtils.setProgressPopup(context);
        mAddingProgDialog.setMessage(context.getResources().getString(R.string.sp_adding_NORMAL));
        mAddingProgDialog.show();
        final ProgressDialog addingDialog = mAddingProgDialog;

        Thread getListForAdapterThread = new Thread(new Runnable() {
            @Override
            public void run() {
                ELog.d("addingItems start");
                PlaylistUtils.addToPlaylist(context, list, playlistid);
                addingDialog.dismiss();
            }
        });
        getListForAdapterThread.start();

        mAddingProgDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ELog.d("addingItems end");
                mAddingProgDialog = null;
            }
        });
    }

    /**
     * Closes the dialog and clears the field at once. Any running insert thread isn't stopped; its
     * own later dismiss targets the dialog it captured.
     */
    public static void dismissAddingPlaylistPopup() {
        if (mAddingProgDialog != null && mAddingProgDialog.isShowing()) {
            ELog.i("mAddingProgDialog exist -> dismiss");
            mAddingProgDialog.dismiss();
            mAddingProgDialog = null;
        }
    }

    /**
     * Counts is_music=1 member rows on the "external" volume by loading the rows and taking
     * getCount, then stores the result in the cache. A null cursor stores 0. An exception returns
     * 0 and caches nothing.
     */
    private static int getCountSongInPlaylist(final Context context, long playlistId) {
        Cursor cursor = null;
        int count = 0;
        try {
            String selection = "is_music=1";
            cursor = MusicUtils.query(context,
                    MusicStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                    null, selection, null, null);
            if (cursor != null) {
                count = cursor.getCount();
            }
            addPlaylistCountCache(playlistId, count);
        } catch (Exception e) {
            ELog.e(e.toString());
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        ELog.d("count = " + count);
        return count;
    }

    /**
     * Returns the cached count when present; on a miss it queries, which also fills the cache.
     */
    public static int getCountSongListForPlaylist(Context context, long playlistId) {
        int cached = getPlaylistCountCache(playlistId);
        if (cached != NOT_EXIST) {
            return cached;
        } else {
            int count = getCountSongInPlaylist(context, playlistId);
            return count;
        }
    }

    /**
     * Counts media rows with a non-empty title that are music and marked favorite. A null cursor
     * caches 0; an exception returns 0 without caching.
     */
    public static int getCountFavoriteSongs(final Context context) {
        // -4 is the cache key of the favorite list
        int cached = getPlaylistCountCache(-4L);
        if (cached != NOT_EXIST) {
            return cached;
        }
        Cursor cursor = null;
        StringBuilder where = new StringBuilder();
        where.append("title != ''").append(
                " AND is_favorite=1").append(
                        " AND is_music=1");
        int count = 0;
        try {
            cursor = MusicUtils.query(context,
                    MusicStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    null, where.toString(), null, null);
            if (cursor != null) {
                count = cursor.getCount();
            }
            addPlaylistCountCache(-4L, count);
        } catch (Exception e) {
            ELog.e(e.toString());
            count = 0;
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return count;
    }

    /**
     * Counts music with a title and count_played above 0. Caching and error handling match
     * getCountFavoriteSongs.
     */
    public static int getCountMostPlayedSongs(final Context context) {
        // -5 is the cache key of the most played list
        int cached = getPlaylistCountCache(-5L);
        if (cached != NOT_EXIST) {
            return cached;
        }
        Cursor cursor = null;
        StringBuilder where = new StringBuilder();
        where.append("title != ''").append(
                " AND count_played>0").append(
                        " AND is_music=1");
        int count = 0;
        try {
            cursor = MusicUtils.query(context,
                    MusicStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    null, where.toString(), null, null);
            if (cursor != null) {
                count = cursor.getCount();
            }
            addPlaylistCountCache(-5L, count);
        } catch (Exception e) {
            ELog.e(e.toString());
            count = 0;
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return count;
    }

    /**
     * Counts every music row with a non-empty title; the selection has no date condition.
     */
    public static int getCountRecentlyAddedSongs(final Context context) {
        // -1 is the cache key of the recently added list
        int cached = getPlaylistCountCache(-1L);
        if (cached != NOT_EXIST) {
            return cached;
        }
        Cursor cursor = null;
        StringBuilder where = new StringBuilder();
        where.append("title != ''")
                .append(" AND is_music=1");
        int count = 0;
        try {
            cursor = MusicUtils.query(context,
                    MusicStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    null, where.toString(), null, null);
            if (cursor != null) {
                count = cursor.getCount();
            }
            addPlaylistCountCache(-1L, count);
        } catch (Exception e) {
            ELog.e(e.toString());
            count = 0;
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return count;
    }

    /**
     * Counts music with a title whose date_played is above 0, so rows reset to 0 by
     * updateRecentlyPlayed drop out.
     */
    public static int getCountRecentlyPlayedSongs(final Context context) {
        // -6 is the cache key of the recently played list
        int cached = getPlaylistCountCache(-6L);
        if (cached != NOT_EXIST) {
            return cached;
        }
        Cursor cursor = null;
        StringBuilder where = new StringBuilder();
        where.append("title != ''").append(
                " AND date_played>0").append(
                " AND is_music=1");
        int count = 0;
        try {
            cursor = MusicUtils.query(context,
                    MusicStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    null, where.toString(), null, null);
            if (cursor != null) {
                count = cursor.getCount();
            }
            addPlaylistCountCache(-6L, count);
        } catch (Exception e) {
            ELog.e(e.toString());
            count = 0;
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return count;
    }

    /**
     * Counts rows with a title and is_podcast=1, with no is_music condition. A non-null cursor's
     * count is returned as soon as it is read, and finally still closes the cursor. A null cursor
     * stores 0 under -3; an exception returns 0.
     */
    public static int getCountPodCastSongs(final Context context) {
        // -3 is the cache key of the podcast list
        int cached = getPlaylistCountCache(-3L);
        if (cached != NOT_EXIST) {
            return cached;
        }
        Cursor cursor = null;
        StringBuilder where = new StringBuilder();
        where.append("title != ''").append(
                " AND is_podcast=1");
        try {
            cursor = MusicUtils.query(context,
                    MusicStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    null, where.toString(), null, null);
            if (cursor != null) {
                return cursor.getCount();
            }
            addPlaylistCountCache(-3L, 0);
        } catch (Exception e) {
            ELog.e(e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return 0;
    }

    /**
     * Does nothing for play types 901 and 904; otherwise it stamps the current time.
     */
    public static void updateRecentlyPlayed(final Context context, final long id) {
        if (MusicUtils.mPlayType != 901
                && MusicUtils.mPlayType != 904) {
            updateRecentlyPlayed(context, id, true);
        }
    }

    /**
     * Writes through the media URI with a "/date_played" path suffix. op true stores the current
     * epoch milliseconds; false stores 0, which removes the track from the recently-played count.
     * The -6 count is then invalidated.
     */
    public static void updateRecentlyPlayed(final Context context, final long id, boolean op) {
        try {
            Uri uri = Uri.parse(MusicStore.Audio.Media.EXTERNAL_CONTENT_URI + "/date_played");
            String where = "_id=" + id;
            ContentValues values = new ContentValues();
            values.clear();
            if (op) {
                values.put("date_played", System.currentTimeMillis());
            } else {
                values.put("date_played", 0);
            }
            context.getContentResolver().update(uri, values, where, null);
            removePlaylistCountCache(-6L);
        } catch (android.database.sqlite.SQLiteException e) {
            ELog.e(e.toString());
            if (MusicUtils.isLowMemory(e)) {
                MusicUtils.showToast(context, context.getString(R.string.sp_vo_rm_ui_low_storage_notification));
            }
        } catch (Exception e) {
            ELog.e("Couldn't update updateRecentlyPlayed for id " + id);
        }
    }

    /**
     * Does nothing for play types 901 and 904; otherwise it increments the play count.
     */
    public static void updateMostPlayed(final Context context, final long id) {
        if (MusicUtils.mPlayType != 901
                && MusicUtils.mPlayType != 904) {
            updateMostPlayed(context, id, true);
        }
    }

    /**
     * Read-then-write in two provider calls: a stored count of 4 becomes 5. A row that can't be
     * read counts as 0, so the write becomes 1. op false writes 0, which removes the track from
     * the most-played count. The -5 count is then invalidated.
     */
    public static void updateMostPlayed(final Context context, final long id, boolean op) {
        try {
            int currentCount = getMostPlayed(context, id);
            Uri uri = Uri.parse(MusicStore.Audio.Media.EXTERNAL_CONTENT_URI + "/count_played");
            String where = "_id=" + id;
            ContentValues values = new ContentValues();
            values.clear();
            if (op) {
                currentCount = currentCount + 1;
                values.put("count_played", currentCount);
            } else {
                values.put("count_played", 0);
            }
            context.getContentResolver().update(uri, values, where, null);
            removePlaylistCountCache(-5L);
        } catch (android.database.sqlite.SQLiteException e) {
            ELog.e(e.toString());
            if (MusicUtils.isLowMemory(e)) {
                MusicUtils.showToast(context, context.getString(R.string.sp_vo_rm_ui_low_storage_notification));
            }
        } catch (Exception e) {
            ELog.e("Couldn't update updateMostPlayed for id " + id);
        }
    }

    /**
     * Returns count_played for one media _id. Gives 0 when there is no row, the cursor is null or
     * the query fails.
     */
    private static int getMostPlayed(final Context context, final long id) {
        Cursor cursor = null;
        int count = 0;
        String[] PROJECTION = new String[] {
                "count_played"
        };
        String where = "_id=" + id;
        try {
            cursor = context.getContentResolver().query(
                    MusicStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    PROJECTION, where, null,
                    null);
            if (cursor != null && cursor.getCount() > 0) {
                int idx = cursor.getColumnIndex("count_played");
                cursor.moveToFirst();
                count = cursor.getInt(idx);
            }
        } catch (Exception e) {
            ELog.e("getMostPlayed ERROR :: " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return count;
    }

    /**
     * Sets the favorite flag and shows the add-favorites message. A null list returns quietly;
     * other failures are only logged.
     */
    public static void addToFavoritePlaylist(Context context, final long[] mList) {
        if (mList == null) {
            return;
        }

        try {
            updateFavoritePlaylist(context, mList, true);
            int count = mList.length;
            Toast.makeText(
                    context,
                    (count > 1) ? context.getString(R.string.add_favorites_message_NORMAL) :
                            context.getString(R.string.add_favorites_message_NORMAL),
                    Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            ELog.w(e.toString());
        }
    }

    /**
     * Clears the favorite flag on the ids and shows the remove-favorites message.
     */
    public static void removeFavoritePlaylist(Context context, final long[] mList) {
        updateFavoritePlaylist(context, mList, false);
        MusicUtils.showToast(context, context.getString(R.string.remove_favorites_message_NORMAL));
    }

    /**
     * Builds one IN selection from the ids: [5, 9, 12] gives "_id IN (5,9,12)". The flag is then
     * written as a boolean in ContentValues.
     */
    public static void updateFavoritePlaylist(final Context context, final long[] mList, boolean lsFavorite) {
        ELog.d("isFavorite = " + lsFavorite);
        StringBuilder where = new StringBuilder();
        where.append("_id IN (");
        for (int i = 0; i < mList.length; i++) {
            where.append(mList[i]);
            if (i < mList.length - 1) {
                where.append(",");
            }
        }
        where.append(")");

        Uri uri = Uri.parse(MusicStore.Audio.Media.EXTERNAL_CONTENT_URI + "/is_favorite");
        try {
            ContentValues values = new ContentValues();
            values.clear();
            values.put("is_favorite", lsFavorite);
            context.getContentResolver().update(uri, values, where.toString(), null);
            // The same values and selection are written to the platform MediaStore audio table
            // too. If the first update throws, this one and the cache drop are skipped.
            context.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, where.toString(), null);
            removePlaylistCountCache(-4L);
        } catch (android.database.sqlite.SQLiteException e) {
            ELog.w(e.toString());
            if (MusicUtils.isLowMemory(e)) {
                MusicUtils.showToast(context, context.getString(R.string.sp_vo_rm_ui_low_storage_notification));
            }
        } catch (Exception e) {
            ELog.w("db-update ERROR FAVORITE-SEETING request is denied" + e.toString());
        }

        // The service is told even when the database writes failed. A missing service or any error
        // here is only logged.
        try {
            IMediaPlaybackService service = MusicServiceHelper.getService();
            if (service != null) {
                service.notifyFavoriteValueChanged();
            }
        } catch (Exception e) {
            ELog.d(e.toString());
        }
    }
}
