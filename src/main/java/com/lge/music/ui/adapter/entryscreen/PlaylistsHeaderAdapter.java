/*
 * Backs a fixed four-row RecyclerView header that summarizes the recently added, recently played,
 * most played and favorite songs. Each bind picks a row by position and asks the matching get…Info
 * method for two things: the number of matching tracks and the album id of the first one. The
 * method queries MusicStore's external audio table unless the stored result still agrees with
 * PlaylistUtils' count cache. It then wires the row and its play button and passes the result to
 * updateHeaderViewItem, which sets the texts and loads album art. mItemInfoList keeps the last
 * result per position and serves both the count shortcut and the art-reload check, while an inner
 * AsyncQueryHandler can run the same queries one at a time and report through
 * onAsyncQueryComplete.
 */
package com.lge.music.ui.adapter.entryscreen;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lge.music.R;
import com.lge.music.app.CommonDetailActivity;
import com.lge.music.app.MusicFragmentActivity;
import com.lge.music.data.albumart.loader.AlbumartLoader;
import com.lge.music.playback.model.TrackInfo;
import com.lge.music.provider.MusicStore;
import com.lge.music.ui.headerview.HeaderViewItemInfo;
import com.lge.music.util.CursorUtils;
import com.lge.music.util.ELog;
import com.lge.music.util.LDBUtils;
import com.lge.music.util.MusicServiceHelper;
import com.lge.music.util.MusicUtils;
import com.lge.music.util.PlaylistUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class PlaylistsHeaderAdapter extends RecyclerView.Adapter<PlaylistsHeaderAdapter.NewPlaylistsViewHolder> {

    /**
     * Fixed at four to match the position constants 0 to 3; getItemCount returns it whatever the
     * data, so all rows are shown even when no songs match.
     */
    private static final int ITEM_COUNT = 4;

    private AlbumartLoader mAlbumartLoader;
    private Context mContext;
    private HeaderViewAsyncQueryHandler mAsyncQueryHandler;

    /**
     * Each position pairs with one list id used for the count cache, HeaderViewItemInfo and
     * playback: 0 with -1, 1 with -6, 2 with -5 and 3 with -4.
     */
    public static final int RECENTLY_ADDED_POSITION = 0;
    public static final int RECENTLY_PLAYED_POSITION = 1;
    public static final int MOST_PLAYED_POSITION = 2;
    public static final int FAVORITES_POSITION = 3;

    /**
     * Album id kept in a result when its query returns no rows; updateHeaderViewItem then passes
     * it to the loader as the string "0".
     */
    public static final int ALBUM_ID_FOR_DEFAULT_ALBUMART = 0;

    /**
     * Last HeaderViewItemInfo shown per position (0 to 3). The get…Info methods return it
     * unchanged while its count matches the cache, and updateHeaderViewItem compares against it to
     * skip reloading the same art into the same view.
     */
    protected ArrayMap<Integer, HeaderViewItemInfo> mItemInfoList = new ArrayMap<Integer, HeaderViewItemInfo>();

    private View.OnClickListener mOnClickListener;

    public void setClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
    }

    /**
     * The loader may be null; updateHeaderViewItem then sets only texts and never loads images.
     */
    public PlaylistsHeaderAdapter(Context context, AlbumartLoader loader) {
        mContext = context;
        mAlbumartLoader = loader;
    }

    @Override
    public int getItemCount() {
        return ITEM_COUNT;
    }

    @Override
    public PlaylistsHeaderAdapter.NewPlaylistsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.playlist_header_item, parent, false);
        PlaylistsHeaderAdapter.NewPlaylistsViewHolder viewHolder = new PlaylistsHeaderAdapter.NewPlaylistsViewHolder(view);

        return viewHolder;
    }

    /**
     * Uses the synchronous variants (isAsync false), so a row whose count no longer matches the
     * cache is queried on the binding thread. Listeners are set again on every bind because a
     * recycled holder may have served another position.
     */
    @Override
    public void onBindViewHolder(PlaylistsHeaderAdapter.NewPlaylistsViewHolder holder, final int position) {

        HeaderViewItemInfo info = null;

        switch (position) {
            case RECENTLY_ADDED_POSITION:
                // A null result (query failure or null cursor) makes updateHeaderViewItem return
                // early, leaving whatever the holder showed before.
                info = getRecentlyAddedSongsInfo(holder, false);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The explicit class sends the intent straight to CommonDetailActivity,
                        // with the dir/track type and the "playlist" extra naming the list to
                        // show.
                        Intent i = new Intent(Intent.ACTION_PICK);
                        i.setDataAndType(Uri.EMPTY, "vnd.android.cursor.dir/track");
                        i.setClass(mContext, CommonDetailActivity.class);
                        i.putExtra("playlist", "recentlyadded");
                        mContext.startActivity(i);
                        LDBUtils.sendLog(mContext, "Music_HeaderView_GOTO",
                                "RecentlyAdded");
                    }
                });

                holder.mPlayButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without a bound service the tap does nothing, and no play event is
                        // logged.
                        if (MusicServiceHelper.getService() == null) {
                            ELog.d("MusicUtils.sService is null.");
                            return;
                        }

                        // -1 is the same id this class uses for the recently added count cache, so
                        // the button plays the list that the row summarizes.
                        List<TrackInfo> track = CursorUtils.getSongListForPlaylist(mContext,
                                -1L);
                        MusicServiceHelper.playTrack(mContext, track, 0,
                                900);
                        LDBUtils.sendLog(mContext, "Music_HeaderView_Play",
                                "RecentlyAdded");
                    }
                });
                break;
            case RECENTLY_PLAYED_POSITION:
                info = getRecentlyPlayedSongsInfo(holder, false);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(Intent.ACTION_PICK);
                        i.setDataAndType(Uri.EMPTY, "vnd.android.cursor.dir/track");
                        i.setClass(mContext, CommonDetailActivity.class);
                        i.putExtra("playlist", "recentlyplayed");
                        mContext.startActivity(i);
                        LDBUtils.sendLog(mContext, "Music_HeaderView_GOTO",
                                "RecentlyPlayed");
                    }
                });

                holder.mPlayButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (MusicServiceHelper.getService() == null) {
                            ELog.d("MusicUtils.sService is null.");
                            return;
                        }

                        // -6 matches the recently played id used in the count cache and in
                        // HeaderViewItemInfo.
                        List<TrackInfo> track = CursorUtils.getSongListForPlaylist(mContext,
                                -6L);
                        MusicServiceHelper.playTrack(mContext, track, 0,
                                900);
                        LDBUtils.sendLog(mContext, "Music_HeaderView_Play",
                                "RecentlyPlayed");
                    }
                });
                break;
            case MOST_PLAYED_POSITION:
                info = getMostPlayedSongsInfo(holder, false);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(Intent.ACTION_PICK);
                        i.setDataAndType(Uri.EMPTY, "vnd.android.cursor.dir/track");
                        i.setClass(mContext, CommonDetailActivity.class);
                        i.putExtra("playlist", "mostplayed");
                        mContext.startActivity(i);
                        LDBUtils.sendLog(mContext, "Music_HeaderView_GOTO",
                                "MostPlayed");
                    }
                });

                holder.mPlayButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (MusicServiceHelper.getService() == null) {
                            ELog.d("MusicUtils.sService is null.");
                            return;
                        }

                        // -5 matches the most played id used in the count cache and in
                        // HeaderViewItemInfo.
                        List<TrackInfo> track = CursorUtils.getSongListForPlaylist(mContext,
                                -5L);
                        MusicServiceHelper.playTrack(mContext, track, 0,
                                900);
                        LDBUtils.sendLog(mContext, "Music_HeaderView_Play", "MostPlayed");
                    }
                });
                break;
            case FAVORITES_POSITION:
                info = getFavoriteSongsInfo(holder, false);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unlike the other three rows, favorites opens MusicFragmentActivity with
                        // fragmentNum 2 instead of the track detail screen.
                        Intent i = new Intent();
                        i.setClass(mContext, MusicFragmentActivity.class);
                        i.putExtra("fragmentNum", 2);
                        mContext.startActivity(i);
                        LDBUtils.sendLog(mContext, "Music_HeaderView_GOTO", "Favorites");
                    }
                });

                holder.mPlayButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (MusicServiceHelper.getService() == null) {
                            ELog.d("MusicUtils.sService is null.");
                            return;
                        }

                        // -4 matches the favorites id used in the count cache and in
                        // HeaderViewItemInfo.
                        List<TrackInfo> track = CursorUtils.getSongListForPlaylist(mContext,
                                -4L);
                        MusicServiceHelper.playTrack(mContext, track, 0,
                                900);
                        LDBUtils.sendLog(mContext, "Music_HeaderView_Play", "Favorites");
                    }
                });
                break;
            // Not reached while getItemCount is four; returning here skips updateHeaderViewItem,
            // so nothing is stored for the position.
            default:
                ELog.w("Id is invalid.");
                return;
        }
        updateHeaderViewItem(position, info, holder);
    }

    /**
     * Writes a result into the holder: title by position, song-count text, and album art only when
     * it differs from what is stored for that position. The result then becomes the stored entry.
     * A null result changes nothing, and neither does a position outside 0 to 3, which also stores
     * nothing.
     */
    private void updateHeaderViewItem(int position, HeaderViewItemInfo newInfo, PlaylistsHeaderAdapter.NewPlaylistsViewHolder holder) {
        if (newInfo == null) {
            ELog.w("newInfo is null.");
            return;
        }

        int count = newInfo.getNumSongs();
        // The count is turned into the display string here; an empty string leaves the previous
        // count text in place.
        String songsInfo = MusicUtils.getQuickQuantityStringForSongs(mContext, count);
        String title = null;

        TextView playlistName = holder.mPlaylistName;
        TextView playListNumSongs = holder.mNumSongs;
        ImageView imageView = holder.mAlbumImage;

        switch (position) {
            case RECENTLY_ADDED_POSITION:
                title = mContext.getString(R.string.recentlyadded);
                break;
            case RECENTLY_PLAYED_POSITION:
                title = mContext.getString(R.string.sp_RECENTLYPLAYED_NORMAL);
                break;
            case MOST_PLAYED_POSITION:
                title = mContext.getString(R.string.sp_MOSTPLAYED_PLAYLIST_NORMAL);
                break;
            case FAVORITES_POSITION:
                title = mContext.getString(R.string.sp_Favorite_List_NORMAL);
                break;
            default:
                ELog.w("Id is invalid.");
                return;
        }
        playlistName.setText(title);
        if (!TextUtils.isEmpty(songsInfo)) {
            playListNumSongs.setText(songsInfo);
        }

        // The sentinels -1 and null ensure that the first update for a position always loads art,
        // because no stored entry exists to compare against.
        long oldId = -1;
        ImageView oldView = null;
        if (mItemInfoList.containsKey(position)) {
            oldId = mItemInfoList.get(position).getAlbumId();
            oldView = mItemInfoList.get(position).getImageView();
        }

        if (mAlbumartLoader != null) {
            // Example: the first bind of position 0 with album 7 finds no entry and loads "7". A
            // rebind of the same holder with album 7 matches both view and id and skips the load.
            // A recycled holder has a different ImageView, so art is reloaded even though the id
            // is still 7.
            if (oldView != imageView || oldId != newInfo.getAlbumId()) {
                mAlbumartLoader.loadImage(String.valueOf(newInfo.getAlbumId()), imageView);
            }
        }

        // Replaces the stored entry so the next bind's count shortcut and art comparison use this
        // result.
        if (mItemInfoList.containsKey(position)) {
            mItemInfoList.remove(position);
        }
        mItemInfoList.put(position, newInfo);
    }

    /**
     * Completion path for queries run through HeaderViewAsyncQueryHandler. The cookie is the
     * QueryArgs built in doAysncQuery, and its holder's image view goes into the new result. The
     * token is matched against -4, -5, -6 and -1 and is then passed on to updateHeaderViewItem as
     * the position. Any other token is logged and dropped, with the cursor still closed by the
     * finally block.
     */
    protected void onAsyncQueryComplete(int token, Object cookie, Cursor c) {
        ELog.i("onAsyncQueryComplete() token = " + token);
        // This check sits before the try, so a null or already closed cursor is not closed here.
        if (c == null || c.isClosed()) {
            ELog.w("Cussor is invalid.");
            return;
        }
        try {
            HeaderViewAsyncQueryHandler.QueryArgs args = (HeaderViewAsyncQueryHandler.QueryArgs) cookie;
            PlaylistsHeaderAdapter.NewPlaylistsViewHolder holder = args.viewHolder;
            // As in the synchronous queries, only the first row matters because the sort order
            // puts the wanted track first; with zero rows the default album id stays.
            long albumId = ALBUM_ID_FOR_DEFAULT_ALBUMART;
            int count = c.getCount();
            int idx;
            if (count > 0) {
                c.moveToFirst();
                idx = c.getColumnIndex("album_id");
                albumId = c.getLong(idx);
            }

            HeaderViewItemInfo newInfo = null;
            switch (token) {
                case -4:
                    // Refreshing the cache keeps the synchronous get…Info shortcut consistent with
                    // what was just loaded.
                    PlaylistUtils.addPlaylistCountCache(-4L, count);
                    newInfo = new HeaderViewItemInfo(-4L,
                            albumId, count, holder.mAlbumImage);
                    break;
                case -5:
                    PlaylistUtils.addPlaylistCountCache(-5L, count);
                    newInfo = new HeaderViewItemInfo(-5L,
                            albumId, count, holder.mAlbumImage);
                    break;
                case -6:
                    PlaylistUtils.addPlaylistCountCache(-6L, count);
                    newInfo = new HeaderViewItemInfo(-6L,
                            albumId, count, holder.mAlbumImage);
                    break;
                case -1:
                    PlaylistUtils.addPlaylistCountCache(-1L, count);
                    newInfo = new HeaderViewItemInfo(-1L,
                            albumId, count, holder.mAlbumImage);
                    break;
                default:
                    ELog.w("token id is invalid.");
                    return;
            }
            ELog.d("albumId = " + albumId + ", count = " + count);
            updateHeaderViewItem(token, newInfo, holder);
        } catch (Exception e) {
            ELog.e(e.toString());
        } finally {
            // Runs on every exit from the try, including the unknown-token return, so each cursor
            // that reaches the try is closed once.
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Recently added summary: every music track with a non-empty title, newest date_added first.
     * It returns the stored result while its count equals the cached -1 count. Otherwise it either
     * queues an async query and returns null, or queries in place and returns a fresh result. It
     * also returns null on a null cursor or on any exception.
     */
    private HeaderViewItemInfo getRecentlyAddedSongsInfo(PlaylistsHeaderAdapter.NewPlaylistsViewHolder holder, boolean isAsync) {

        HeaderViewItemInfo info = mItemInfoList.containsKey(RECENTLY_ADDED_POSITION) ? mItemInfoList.get(RECENTLY_ADDED_POSITION) : null;

        if (info != null) {
            // A cached value of -1 is treated as no cache and forces a query. Only the count is
            // compared, so a change that keeps the same count also keeps the stored album id.
            int cachedCount = PlaylistUtils.getPlaylistCountCache(-1L);
            if (cachedCount != -1) {
                if (info.getNumSongs() == cachedCount) {
                    ELog.i("There is no change in RECENTLY_ADDED_PLAYLIST");
                    return info;
                }
            }
        }

        String[] projection = new String[]{
                "album_id"
        };

        // The first appended condition drops rows with empty titles and the second limits rows to
        // music, so both the count and the cover track come only from real songs.
        StringBuilder where = new StringBuilder();
        where.append("title != ''");
        where.append(" AND is_music=1");

        // The async branch queues the query under token 0 and returns null at once; its cursor is
        // handled later in onAsyncQueryComplete.
        if (isAsync) {
            getAsyncQueryHandler().doAysncQuery(RECENTLY_ADDED_POSITION, holder,
                    MusicStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    projection, where.toString(), null, "date_added DESC");

        } else {
            Cursor cursor = null;
            try {
                long start = System.currentTimeMillis();
                // Runs the query on the calling thread and logs how long it took. Example: three
                // music rows with date_added 300, 200 and 100 and album ids 7, 8 and 7 give
                // albumId 7 and count 3, so the result is (-1, 7, 3).
                cursor = mContext.getContentResolver().query(
                        MusicStore.Audio.Media.EXTERNAL_CONTENT_URI
                        , projection
                        , where.toString()
                        , null
                        , "date_added DESC");
                ELog.d("running time = " + (System.currentTimeMillis() - start));

                if (cursor != null) {
                    long albumId = ALBUM_ID_FOR_DEFAULT_ALBUMART;
                    int count = cursor.getCount();
                    if (count > 0) {
                        cursor.moveToFirst();
                        int albumIdIndex = cursor
                                .getColumnIndex("album_id");
                        albumId = cursor.getLong(albumIdIndex);
                    }

                    // Stores the fresh count so the next bind can take the shortcut above when
                    // nothing has changed.
                    PlaylistUtils.addPlaylistCountCache(-1L, count);

                    ELog.d("albumId = " + albumId + ", count = " + count);
                    return new HeaderViewItemInfo(-1L, albumId, count,
                            holder.mAlbumImage);
                } else {
                    ELog.w("Cursor is null");
                }
            } catch (Exception e) {
                ELog.e(e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // Reached after queueing an async query, on a null cursor, or after an exception.
        return null;
    }

    /**
     * Recently played summary: the same flow as recently added, keyed by -6 and limited to tracks
     * with date_played above zero, latest play first.
     */
    private HeaderViewItemInfo getRecentlyPlayedSongsInfo(PlaylistsHeaderAdapter.NewPlaylistsViewHolder holder, boolean isAsync) {
        HeaderViewItemInfo info = mItemInfoList.containsKey(RECENTLY_PLAYED_POSITION) ? mItemInfoList.get(RECENTLY_PLAYED_POSITION) : null;

        if (info != null) {
            // A cached -1 forces a query; a matching count returns the stored result without
            // touching the provider.
            int cachedCount = PlaylistUtils.getPlaylistCountCache(-6L);
            if (cachedCount != -1) {
                if (info.getNumSongs() == cachedCount) {
                    ELog.i("There is no change in RECENTLY_PLAYED_PLAYLIST");
                    return info;
                }
            }
        }
        String[] projection = new String[]{
                "album_id"
        };

        // date_played>0 leaves out tracks that were never played, so an unplayed library gives
        // count 0 and the default album id.
        StringBuilder where = new StringBuilder();
        where.append("title != ''");
        where.append(" AND date_played>0");
        where.append(" AND is_music=1");

        if (isAsync) {
            // Queued under token 1; the method returns null and the result arrives through
            // onAsyncQueryComplete.
            getAsyncQueryHandler().doAysncQuery(RECENTLY_PLAYED_POSITION, holder,
                    MusicStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, where.toString(),
                    null, "date_played DESC");
        } else {
            Cursor cursor = null;
            try {
                long start = System.currentTimeMillis();
                cursor = mContext.getContentResolver().query(
                        MusicStore.Audio.Media.EXTERNAL_CONTENT_URI
                        , projection
                        , where.toString()
                        , null
                        , "date_played DESC");
                ELog.d("running time = " + (System.currentTimeMillis() - start));

                if (cursor != null) {
                    long albumId = ALBUM_ID_FOR_DEFAULT_ALBUMART;
                    int count = cursor.getCount();
                    if (count > 0) {
                        cursor.moveToFirst();
                        int albumIdIndex = cursor
                                .getColumnIndex("album_id");
                        albumId = cursor.getLong(albumIdIndex);
                    }

                    // The count comes from the same filtered query that picked the cover, so the
                    // cache and the displayed number always agree.
                    PlaylistUtils.addPlaylistCountCache(-6L, count);

                    ELog.d("albumId = " + albumId + ", count = " + count);

                    return new HeaderViewItemInfo(-6L, albumId, count,
                            holder.mAlbumImage);
                } else {
                    ELog.w("Cursor is null");
                }
            } catch (Exception e) {
                ELog.e(e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /**
     * Lazily creates a single handler on first use; synchronized so that two concurrent first
     * calls cannot create two handlers with separate queues.
     */
    public synchronized HeaderViewAsyncQueryHandler getAsyncQueryHandler() {
        if (null == mAsyncQueryHandler) {
            mAsyncQueryHandler = new HeaderViewAsyncQueryHandler(mContext.getContentResolver());
        }
        return mAsyncQueryHandler;
    }

    /**
     * Most played summary: tracks with count_played above zero, highest play count first, keyed by
     * -5. The cover comes from the most played track.
     */
    private HeaderViewItemInfo getMostPlayedSongsInfo(PlaylistsHeaderAdapter.NewPlaylistsViewHolder holder, boolean isAsync) {
        HeaderViewItemInfo info = mItemInfoList.containsKey(MOST_PLAYED_POSITION) ? mItemInfoList.get(MOST_PLAYED_POSITION) : null;

        if (info != null) {
            // Same shortcut as the other rows: a cached -1 means query, and an equal count means
            // reuse the stored result.
            int cachedCount = PlaylistUtils.getPlaylistCountCache(-5L);
            if (cachedCount != -1) {
                if (info.getNumSongs() == cachedCount) {
                    ELog.i("There is no change in MOSTED_PLAYED_PLAYLIST");
                    return info;
                }
            }
        }

        String[] projection = new String[]{
                "album_id"
        };

        // count_played>0 leaves out tracks that were never played, so the row counts only songs
        // with at least one play.
        StringBuilder where = new StringBuilder();
        where.append("title != ''");
        where.append(" AND count_played>0");
        where.append(" AND is_music=1");

        if (isAsync) {
            // Queued under token 2; the method returns null in this branch.
            getAsyncQueryHandler().doAysncQuery(MOST_PLAYED_POSITION, holder,
                    MusicStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, where.toString(),
                    null, "count_played DESC");
        } else {
            Cursor cursor = null;
            try {
                long start = System.currentTimeMillis();
                cursor = mContext.getContentResolver().query(
                        MusicStore.Audio.Media.EXTERNAL_CONTENT_URI
                        , projection
                        , where.toString()
                        , null
                        , "count_played DESC");
                ELog.d("running time = " + (System.currentTimeMillis() - start));

                if (cursor != null) {
                    long albumId = ALBUM_ID_FOR_DEFAULT_ALBUMART;
                    int count = cursor.getCount();
                    if (count > 0) {
                        cursor.moveToFirst();
                        int albumIdIndex = cursor
                                .getColumnIndex("album_id");
                        albumId = cursor.getLong(albumIdIndex);
                    }
                    // Updated before the result is returned so the next bind can skip the query if
                    // the count is unchanged.
                    PlaylistUtils.addPlaylistCountCache(-5L, count);

                    ELog.d("albumId = " + albumId + ", count = " + count);

                    return new HeaderViewItemInfo(-5L, albumId, count,
                            holder.mAlbumImage);
                } else {
                    ELog.w("Cursor is null");
                }
            } catch (Exception e) {
                ELog.e(e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /**
     * Favorites summary: tracks flagged is_favorite=1, ordered by title_key, keyed by -4, so the
     * cover is the first favorite in title order rather than the newest.
     */
    private HeaderViewItemInfo getFavoriteSongsInfo(PlaylistsHeaderAdapter.NewPlaylistsViewHolder holder, boolean isAsync) {

        HeaderViewItemInfo info = mItemInfoList.containsKey(FAVORITES_POSITION) ? mItemInfoList.get(FAVORITES_POSITION) : null;

        // There is no separate -1 test here, but stored counts come from Cursor.getCount and are
        // never negative. A cached -1 therefore never matches and still leads to a query.
        if (info != null) {
            int cachedCount = PlaylistUtils.getPlaylistCountCache(-4L);

            if (info.getNumSongs() == cachedCount) {
                ELog.i("There is no change in FAVORITE_PLAYLIST");
                return info;
            }
        }

        String[] projection = new String[]{
                "album_id"
        };

        // is_favorite=1 together with the music and title filters defines what the favorites row
        // counts.
        StringBuilder where = new StringBuilder();
        where.append("title != ''");
        where.append(" AND is_favorite=1");
        where.append(" AND is_music=1");

        if (isAsync) {
            // Queued under token 3; the method returns null and the row is filled in later, if at
            // all, through onAsyncQueryComplete.
            getAsyncQueryHandler().doAysncQuery(FAVORITES_POSITION, holder,
                    MusicStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, where.toString(), null,
                    "title_key");
        } else {
            Cursor cursor = null;
            try {
                long start = System.currentTimeMillis();
                cursor = mContext.getContentResolver().query(
                        MusicStore.Audio.Media.EXTERNAL_CONTENT_URI
                        , projection
                        , where.toString()
                        , null
                        , "title_key");
                ELog.d("running time = " + (System.currentTimeMillis() - start));

                if (cursor != null) {
                    long albumId = ALBUM_ID_FOR_DEFAULT_ALBUMART;
                    int count = cursor.getCount();
                    if (count > 0) {
                        cursor.moveToFirst();
                        int albumIdIndex = cursor
                                .getColumnIndex("album_id");
                        albumId = cursor.getLong(albumIdIndex);
                    }

                    // Keeps the favorites count cache in step with the count just shown.
                    PlaylistUtils.addPlaylistCountCache(-4L, count);

                    ELog.d("albumId = " + albumId + ", count = " + count);

                    return new HeaderViewItemInfo(-4L, albumId, count,
                            holder.mAlbumImage);
                } else {
                    ELog.w("Cursor is null");
                }
            } catch (Exception e) {
                ELog.e(e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /**
     * Holds the views of one header row and is recycled across the four positions, so
     * onBindViewHolder sets every listener again on each bind.
     */
    public class NewPlaylistsViewHolder extends RecyclerView.ViewHolder {
        ImageView mAlbumImage;
        TextView mPlaylistName;
        TextView mNumSongs;
        ImageButton mPlayButton;
        TextView mListTitle;
        TextView mEmptyText;

        public NewPlaylistsViewHolder(View itemView) {
            super(itemView);
            Context context = itemView.getContext();

            // The rounded thumbnail drawable is used as background, and clipToOutline then clips
            // the album art to that drawable's outline, giving rounded corners.
            GradientDrawable imageBackground = (GradientDrawable) context.getDrawable(R.drawable.thumbnail_albumart_rounding);

            mAlbumImage = (ImageView) itemView.findViewById(R.id.album_image);
            mAlbumImage.setBackground(imageBackground);
            mAlbumImage.setClipToOutline(true);

            mPlayButton = (ImageButton) itemView.findViewById(R.id.play_button);
            mPlaylistName = (TextView) itemView.findViewById(R.id.playlist_name);
            mNumSongs = (TextView) itemView.findViewById(R.id.playlist_numSong);
            mListTitle = (TextView) itemView.findViewById(R.id.playlist_list_title);
            mEmptyText = (TextView) itemView.findViewById(R.id.emptyview_text);
        }
    }


    // Runs one query at a time; requests made meanwhile wait in mQueryWorkQueue.
    protected class HeaderViewAsyncQueryHandler extends AsyncQueryHandler {
        /**
         * Cookie passed to startQuery. It carries everything needed to start a queued query later,
         * plus the holder whose image view the result is attached to.
         */
        class QueryArgs {
            public int token;
            public PlaylistsHeaderAdapter.NewPlaylistsViewHolder viewHolder;
            public Uri uri;
            public String[] projection;
            public String selection;
            public String[] selectionArgs;
            public String orderBy;
        }

        /**
         * True from the start of a query until its completion finds the queue empty; doAysncQuery
         * reads it to decide between starting and queueing.
         */
        private AtomicBoolean mIsQuerying = new AtomicBoolean(false);
        /**
         * FIFO of requests made while a query is running; every access to it is synchronized on
         * the list itself.
         */
        private ArrayList<QueryArgs> mQueryWorkQueue = new ArrayList<QueryArgs>();

        HeaderViewAsyncQueryHandler(ContentResolver cr) {
            super(cr);
        }

        /**
         * Packs the arguments into a QueryArgs that serves as the cookie. It starts the query at
         * once when none is running, otherwise appends it to the queue. AsyncQueryHandler runs the
         * query on its worker thread and calls onQueryComplete on the thread whose Looper created
         * the handler.
         */
        protected void doAysncQuery(int token, PlaylistsHeaderAdapter.NewPlaylistsViewHolder viewHolder, Uri uri,
                                    String[] projection, String selection, String[] selectionArgs, String orderBy) {

            ELog.i("token = " + token + " , mIsQuerying = " + mIsQuerying.get());

            QueryArgs args = new QueryArgs();
            args.token = token;
            args.viewHolder = viewHolder;
            args.uri = uri;
            args.projection = projection;
            args.selection = selection;
            args.selectionArgs = selectionArgs;
            args.orderBy = orderBy;

            if (mIsQuerying.get()) {
                push(args);
            } else {
                mIsQuerying.set(true);
                startQuery(token, args, uri, projection, selection, selectionArgs, orderBy);
            }
        }

        /**
         * Hands the cursor to onAsyncQueryComplete first, which closes it, and then starts the
         * oldest queued request. The flag is cleared only when nothing is waiting, so queued
         * queries run one after another in request order.
         */
        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            ELog.i("query complete token =" + token + ", mQueryWorkQueue size = " + mQueryWorkQueue.size());
            onAsyncQueryComplete(token, cookie, cursor);

            synchronized (mQueryWorkQueue) {
                if (mQueryWorkQueue.size() > 0) {
                    // Taking index 0 keeps requests first-in, first-out; for example, tokens
                    // queued as 2 then 3 run in that order.
                    QueryArgs args = mQueryWorkQueue.get(0);
                    mQueryWorkQueue.remove(0);

                    mIsQuerying.set(true);

                    ELog.i("startQuery for mQueryWorkQueue, args.token = " + args.token);

                    startQuery(args.token, args, args.uri, args.projection, args.selection,
                            args.selectionArgs, args.orderBy);
                } else {
                    // Clearing the flag lets the next doAysncQuery call start a query at once
                    // instead of queueing it.
                    mIsQuerying.set(false);
                }
            }
        }

        /**
         * Called from doAysncQuery while a query runs; the request waits here until an
         * onQueryComplete takes it.
         */
        protected void push(QueryArgs args) {
            synchronized (mQueryWorkQueue) {
                mQueryWorkQueue.add(args);
            }
        }

        /**
         * Drops only the waiting requests, leaving the running query untouched; when it completes,
         * the empty queue clears mIsQuerying.
         */
        protected void cancelWaitingWork() {
            synchronized (mQueryWorkQueue) {
                mQueryWorkQueue.clear();
            }
        }
    }

    /**
     * Single callback with no arguments, for code that wants to know when header loading has
     * finished.
     */
    public interface OnHeaderViewLoadingCompleteListener {
        void onLoadFinished();
    }
}
