/*
 * Builds and refreshes a RecyclerView header of four fixed playlist tiles: recently added,
 * recently played, most played and favorites. Each tile shows a name, a song count, album art and
 * a play button. For each tile a getter first checks mItemInfoList, the map inherited from
 * HeaderViewBase. It reuses the stored entry while the PlaylistUtils count cache still matches;
 * otherwise it queries the media content URI, records the row count in that cache and builds a
 * HeaderViewItemInfo. updateHeaderViewItem writes the tile and stores the info under the tile's
 * position. In the async path the getter returns null and onAsyncQueryComplete finishes the same
 * steps later. The ids -1, -6, -5 and -4 serve as count-cache keys, query tokens and switch keys,
 * and map to positions 0 to 3.
 */
package com.lge.music.ui.headerview;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lge.music.R;
import com.lge.music.app.CommonDetailActivity;
import com.lge.music.app.MusicFragmentActivity;
import com.lge.music.data.albumart.loader.AlbumartLoader;
import com.lge.music.playback.model.TrackInfo;
import com.lge.music.provider.MusicStore;
import com.lge.music.util.AlbumartUtils;
import com.lge.music.util.CursorUtils;
import com.lge.music.util.ELog;
import com.lge.music.util.LDBUtils;
import com.lge.music.util.MusicServiceHelper;
import com.lge.music.util.MusicUtils;
import com.lge.music.util.PlaylistUtils;

import java.util.List;

public class PlaylistsHeaderView extends HeaderViewBase {

    /**
     * Keys into mItemInfoList, one per tile. updateHeaderViewItem maps id -1 to 0, -6 to 1, -5 to
     * 2 and -4 to 3.
     */
    public static final int RECENTLY_ADDED_POSITION = 0;
    public static final int RECENTLY_PLAYED_POSITION = 1;
    public static final int MOST_PLAYED_POSITION = 2;
    public static final int FAVORITES_POSITION = 3;

    public PlaylistsHeaderView(Context Context, AlbumartLoader albumartLoader) {
        super(Context, albumartLoader);
    }

    @Override
    public void createHeaderView(RecyclerView.ViewHolder viewHolder, int position) {
        PlaylistHeaderViewHolder playlistHeaderViewHolder = (PlaylistHeaderViewHolder)viewHolder;
        try{
            HeaderViewItemInfo recentlyAddedSongsInfo = getRecentlyAddedSongsInfo(playlistHeaderViewHolder, false);
            updateHeaderViewItem(-1, recentlyAddedSongsInfo, playlistHeaderViewHolder);

            HeaderViewItemInfo recentlyPlayedSongsInfo = getRecentlyPlayedSongsInfo(playlistHeaderViewHolder, false);
            updateHeaderViewItem(-6, recentlyPlayedSongsInfo, playlistHeaderViewHolder);

            HeaderViewItemInfo mostPlayedSongsInfo = getMostPlayedSongsInfo(playlistHeaderViewHolder, false);
            updateHeaderViewItem(-5, mostPlayedSongsInfo, playlistHeaderViewHolder);

            HeaderViewItemInfo favoriteInfo = getFavoriteSongsInfo(playlistHeaderViewHolder, false);
            updateHeaderViewItem(-4, favoriteInfo, playlistHeaderViewHolder);

            // Logs the map after all four updates, so it shows the entries as stored for this
            // bind.
            ELog.d("mItemInfoList = " + mItemInfoList.toString());
        } catch (Exception e) {
            ELog.e(e.toString());
        }
    }

    @Override
    public RecyclerView.ViewHolder createHeaderViewHolder(View view) {
        return new PlaylistHeaderViewHolder(view);
    }

    @Override
    public void setHeaderViewClickListener(RecyclerView.ViewHolder viewHolder) {
        final PlaylistHeaderViewHolder playlistHeaderViewHolder = (PlaylistHeaderViewHolder)viewHolder;
        playlistHeaderViewHolder.mRecentlyAddedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ELog.d();

                // Each tile tap, except favorites, opens CommonDetailActivity with ACTION_PICK, an
                // empty data Uri with a track directory type, and a "playlist" extra naming the
                // list. Each tap then sends a usage log tagged with the tile.
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(Uri.EMPTY, "vnd.android.cursor.dir/track");
                intent.setClass(getContext(), CommonDetailActivity.class);
                intent.putExtra("playlist", "recentlyadded");
                getContext().startActivity(intent);
                LDBUtils.sendLog(getContext(), "Music_HeaderView_GOTO","RecentlyAdded");
            }
        });
        playlistHeaderViewHolder.mRecentlyPlayedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ELog.d();

                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(Uri.EMPTY, "vnd.android.cursor.dir/track");
                intent.setClass(getContext(), CommonDetailActivity.class);
                intent.putExtra("playlist", "recentlyplayed");
                getContext().startActivity(intent);
                LDBUtils.sendLog(getContext(), "Music_HeaderView_GOTO","RecentlyPlayed");
            }
        });
        playlistHeaderViewHolder.mMostPlayedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ELog.d();

                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(Uri.EMPTY, "vnd.android.cursor.dir/track");
                intent.setClass(getContext(), CommonDetailActivity.class);
                intent.putExtra("playlist", "mostplayed");
                getContext().startActivity(intent);
                LDBUtils.sendLog(getContext(), "Music_HeaderView_GOTO","MostPlayed");
            }
        });
        playlistHeaderViewHolder.mFavoritesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ELog.d();

                // Favorites opens MusicFragmentActivity instead, selecting a screen through the
                // "fragmentNum" extra of 2, and does not set an action or data.
                Intent intent = new Intent();
                intent.setClass(getContext(), MusicFragmentActivity.class);
                intent.putExtra("fragmentNum", 2);
                getContext().startActivity(intent);
                LDBUtils.sendLog(getContext(), "Music_HeaderView_GOTO","Favorites");
            }
        });
        playlistHeaderViewHolder.mPlayButtonRA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Play buttons do nothing but log when the playback service is not available yet.
                // Otherwise they load the track list for their playlist id and start playback at
                // index 0, passing 900 like the other three buttons.
                if(MusicServiceHelper.getService()==null) {
                    ELog.d("MusicUtils.sService is null.");
                    return;
                }
                List<TrackInfo> songInfoList = CursorUtils.getSongListForPlaylist(getContext(), -1L);
                MusicServiceHelper.playTrack(getContext(),songInfoList, 0, 900);
                LDBUtils.sendLog(getContext(), "Music_HeaderView_Play","RecentlyAdded");
            }
        });
        playlistHeaderViewHolder.mPlayButtonRP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(MusicServiceHelper.getService()==null) {
                    ELog.d("MusicUtils.sService is null.");
                    return;
                }
                // Same flow as the recently-added button, but for id -6.
                List<TrackInfo> songInfoList = CursorUtils.getSongListForPlaylist(getContext(), -6L);
                MusicServiceHelper.playTrack(getContext(),songInfoList, 0, 900);
                LDBUtils.sendLog(getContext(), "Music_HeaderView_Play","RecentlyPlayed");
            }
        });
        playlistHeaderViewHolder.mPlayButtonMP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(MusicServiceHelper.getService()==null) {
                    ELog.d("MusicUtils.sService is null.");
                    return;
                }
                // Same flow, for id -5.
                List<TrackInfo> songInfoList = CursorUtils.getSongListForPlaylist(getContext(), -5L);
                MusicServiceHelper.playTrack(getContext(),songInfoList, 0, 900);
                LDBUtils.sendLog(getContext(), "Music_HeaderView_Play","MostPlayed");
            }
        });
        playlistHeaderViewHolder.mPlayButtonF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(MusicServiceHelper.getService()==null) {
                    ELog.d("MusicUtils.sService is null.");
                    return;
                }
                // Same flow, for id -4.
                List<TrackInfo> songInfoList = CursorUtils.getSongListForPlaylist(getContext(), -4L);
                MusicServiceHelper.playTrack(getContext(),songInfoList, 0, 900);
                LDBUtils.sendLog(getContext(), "Music_HeaderView_Play","Favorites");
            }
        });
    }

    /**
     * Fallback used when no HeaderViewItemInfo could be built. It sets the tile name and resets
     * the art to the default list artwork, and it shows a count only when the cache holds one. For
     * example, a cached count of 12 for -6 yields the quantity string for 12. A negative cache
     * value, or an empty formatted string, leaves the count TextView with whatever text it already
     * had. mItemInfoList is not touched, so the next getter call queries again.
     */
    private void updateDefaultHeaderViewItem(int id, PlaylistHeaderViewHolder playlistHeaderViewHolder) {
        int count;
        String numSongs = null;
        switch (id) {
            case -1:
                playlistHeaderViewHolder.mPlaylistNameRA.setText(getContext().getString(R.string.recentlyadded));
                count = PlaylistUtils.getPlaylistCountCache(-1L);
                // A negative cache value is read as "count not known" and no count text is
                // formatted.
                if (count >= 0) {
                    numSongs = MusicUtils.getQuickQuantityStringForSongs(getContext(), count);
                }
                if (!TextUtils.isEmpty(numSongs)) {
                    playlistHeaderViewHolder.mNumSongsRA.setText(numSongs);
                }
                playlistHeaderViewHolder.mAlbumImageRA.setImageDrawable(AlbumartUtils.getDefaultArtworkForList(getContext()));
                break;
            case -6:
                playlistHeaderViewHolder.mPlaylistNameRP.setText(getContext().getString(R.string.sp_RECENTLYPLAYED_NORMAL));
                count = PlaylistUtils.getPlaylistCountCache(-6L);
                if (count >= 0) {
                    numSongs = MusicUtils.getQuickQuantityStringForSongs(getContext(), count);
                }
                if (!TextUtils.isEmpty(numSongs)) {
                    playlistHeaderViewHolder.mNumSongsRP.setText(numSongs);
                }
                playlistHeaderViewHolder.mAlbumImageRP.setImageDrawable(AlbumartUtils.getDefaultArtworkForList(getContext()));
                break;
            case -5:
                playlistHeaderViewHolder.mPlaylistNameMP.setText(getContext().getString(R.string.sp_MOSTPLAYED_PLAYLIST_NORMAL));
                count = PlaylistUtils.getPlaylistCountCache(-5L);
                if (count >= 0) {
                    numSongs = MusicUtils.getQuickQuantityStringForSongs(getContext(), count);
                }
                if (!TextUtils.isEmpty(numSongs)) {
                    playlistHeaderViewHolder.mNumSongsMP.setText(numSongs);
                }
                playlistHeaderViewHolder.mAlbumImageMP.setImageDrawable(AlbumartUtils.getDefaultArtworkForList(getContext()));
                break;
            case -4:
                playlistHeaderViewHolder.mPlaylistNameF.setText(getContext().getString(R.string.sp_Favorite_List_NORMAL));
                count = PlaylistUtils.getPlaylistCountCache(-4L);
                if (count >= 0) {
                    numSongs = MusicUtils.getQuickQuantityStringForSongs(getContext(), count);
                }
                if (!TextUtils.isEmpty(numSongs)) {
                    playlistHeaderViewHolder.mNumSongsF.setText(numSongs);
                }
                playlistHeaderViewHolder.mAlbumImageF.setImageDrawable(AlbumartUtils.getDefaultArtworkForList(getContext()));
                break;
            default:
                ELog.w("Id is invalid.");
                // Only gives the trailing log line a value; nothing in the view is changed for an
                // unknown id.
                count = 0;
                break;
        }
        ELog.d("id = " + id + ", count = " + count);
    }

    /**
     * Applies one tile's info. The id picks the tile's name string, its name and count TextViews,
     * its ImageView and its map position; for example, id -5 selects the MP views and position 2.
     * A null info is delegated to updateDefaultHeaderViewItem. An unknown id returns before any
     * view or the map is touched.
     */
    private void updateHeaderViewItem(int id, HeaderViewItemInfo info, PlaylistHeaderViewHolder playlistHeaderViewHolder) {
        if (info == null) {
            ELog.i("HeaderViewItemInfo is null. Update default view");
            updateDefaultHeaderViewItem(id, playlistHeaderViewHolder);
            return;
        }

        String quickQuantityStringForSongs;
        String name;
        TextView textView;
        TextView textView2;
        ImageView imageView;
        int position = RECENTLY_ADDED_POSITION;
        ImageView mView = null;
        // Formatted before the switch, so it is computed even for an id that then returns as
        // invalid.
        quickQuantityStringForSongs = MusicUtils.getQuickQuantityStringForSongs(getContext(), info.getNumSongs());
        switch (id) {
            case -1:
                name = getContext().getString(R.string.recentlyadded);
                textView = playlistHeaderViewHolder.mPlaylistNameRA;
                textView2 = playlistHeaderViewHolder.mNumSongsRA;
                imageView = playlistHeaderViewHolder.mAlbumImageRA;
                position = RECENTLY_ADDED_POSITION;
                break;
            case -6:
                name = getContext().getString(R.string.sp_RECENTLYPLAYED_NORMAL);
                textView = playlistHeaderViewHolder.mPlaylistNameRP;
                textView2 = playlistHeaderViewHolder.mNumSongsRP;
                imageView = playlistHeaderViewHolder.mAlbumImageRP;
                position = RECENTLY_PLAYED_POSITION;
                break;
            case -5:
                name = getContext().getString(R.string.sp_MOSTPLAYED_PLAYLIST_NORMAL);
                textView = playlistHeaderViewHolder.mPlaylistNameMP;
                textView2 = playlistHeaderViewHolder.mNumSongsMP;
                imageView = playlistHeaderViewHolder.mAlbumImageMP;
                position = MOST_PLAYED_POSITION;
                break;
            case -4:
                name = getContext().getString(R.string.sp_Favorite_List_NORMAL);
                textView = playlistHeaderViewHolder.mPlaylistNameF;
                textView2 = playlistHeaderViewHolder.mNumSongsF;
                imageView = playlistHeaderViewHolder.mAlbumImageF;
                position = FAVORITES_POSITION;
                break;
            default:
                ELog.w("Id is invalid.");
                return;
        }

        textView.setText(name);
        // An empty quantity string leaves the previous count text in place rather than blanking
        // it.
        if ( !TextUtils.isEmpty(quickQuantityStringForSongs) ) {
            textView2.setText(quickQuantityStringForSongs);
        }
        // With no stored entry, currentAlbumId stays -1 and mView stays null. Because mView then
        // differs from the holder's ImageView, the first update of a position always loads art.
        long currentAlbumId = -1L;
        if (mItemInfoList.containsKey(position)) {
            currentAlbumId = mItemInfoList.get(position).getAlbumId();
            mView = mItemInfoList.get(position).getImageView();
        }
        // Reload the album art only when the target view or album has changed
        if (mAlbumartLoader != null
                && (mView != imageView || currentAlbumId != info.getAlbumId())){
            // The album id is passed to the loader as a decimal string key. A rebind to a
            // different holder also reloads art, even for the same album, because the stored
            // ImageView no longer matches.
            mAlbumartLoader.loadImage(String.valueOf(info.getAlbumId()), imageView);
        }

        if (mItemInfoList.containsKey(position)) {
            mItemInfoList.remove(position);
        }

        // Storing this info is what lets the next getter call compare its song count with the
        // cache and skip the query.
        mItemInfoList.put(position, info);
    }

    /**
     * Returns the recently-added tile info. The stored entry is reused only when the cache holds a
     * known count equal to the stored one. For example, a stored 40 with a cached 40 returns at
     * once, while a cached -1 or 41 runs the query again.
     */
    private HeaderViewItemInfo getRecentlyAddedSongsInfo(PlaylistHeaderViewHolder playlistHeaderViewHolder, boolean async) {
        HeaderViewItemInfo playListItemInfo = null;
        if (mItemInfoList.containsKey(RECENTLY_ADDED_POSITION)) {
            playListItemInfo = mItemInfoList.get(RECENTLY_ADDED_POSITION);
        }
        // Reuse the cached item while the cached song count is unchanged
        if (playListItemInfo != null) {
            int count = PlaylistUtils.getPlaylistCountCache(-1L);
            if (count != -1 && playListItemInfo.getNumSongs() == count) {
                ELog.i("There is no change in RECENTLY_ADDED_PLAYLIST");
                return playListItemInfo;
            }
        }

        // Only album_id is fetched. The row count is the number of matching songs, and the first
        // row after sorting supplies the album whose art the tile shows.
        String[] ALBUM_ART_PROJECTION = new String[] { "album_id" };
        StringBuilder where = new StringBuilder();
        where.append("title != ''");
        where.append(" AND is_music=1");

        // In async mode the query is handed to the shared handler with token -1 and the holder.
        // The method returns null immediately, and onAsyncQueryComplete builds and applies the
        // result later.
        if (async) {
            getAsyncQueryHandler().doAysncQuery(-1, playlistHeaderViewHolder,
                    MusicStore.Audio.Media.EXTERNAL_CONTENT_URI, ALBUM_ART_PROJECTION,
                    where.toString(), null, "date_added DESC");
            return null;
        }

        Cursor cursor = null;
        try {
            long startTime = System.currentTimeMillis();
            // A blocking ContentResolver query, newest date_added first; the elapsed time is
            // logged right after.
            cursor = getContext().getContentResolver().query(MusicStore.Audio.Media.EXTERNAL_CONTENT_URI, ALBUM_ART_PROJECTION, where.toString(), null, "date_added DESC");
            ELog.d("running time = " + (System.currentTimeMillis() - startTime));
            if (cursor != null) {
                long albumId = 0;
                int count = cursor.getCount();
                // An empty result keeps albumId at 0 while still recording count 0, so the tile
                // shows zero songs.
                if (count > 0) {
                    cursor.moveToFirst();
                    albumId = cursor.getInt(cursor.getColumnIndex("album_id"));
                }
                // The cache is updated before the info is built, so the next call sees matching
                // counts and reuses the entry.
                PlaylistUtils.addPlaylistCountCache(-1L, count);
                ELog.d("albumId = " + albumId + ", count = " + count);
                playListItemInfo = new HeaderViewItemInfo(-1L, albumId, count, playlistHeaderViewHolder.mAlbumImageRA);
            } else {
                ELog.w("Cursor is null");
                playListItemInfo = null;
            }
        } catch (Exception e) {
            ELog.e(e.toString());
            playListItemInfo = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return playListItemInfo;
    }

    /**
     * Same cache-then-query scheme as the recently-added tile, under id -6.
     */
    private HeaderViewItemInfo getRecentlyPlayedSongsInfo(PlaylistHeaderViewHolder playlistHeaderViewHolder, boolean async) {
        HeaderViewItemInfo playListItemInfo = null;
        if (mItemInfoList.containsKey(RECENTLY_PLAYED_POSITION)) {
            playListItemInfo = mItemInfoList.get(RECENTLY_PLAYED_POSITION);
        }
        if (playListItemInfo != null) {
            int count = PlaylistUtils.getPlaylistCountCache(-6L);
            if (count != -1 && playListItemInfo.getNumSongs() == count) {
                ELog.i("There is no change in RECENTLY_PLAYED_PLAYLIST");
                return playListItemInfo;
            }
        }

        String[] ALBUM_ART_PROJECTION = new String[] { "album_id" };
        StringBuilder where = new StringBuilder();
        where.append("title != ''");
        where.append(" AND date_played>0");
        where.append(" AND is_music=1");

        if (async) {
            getAsyncQueryHandler().doAysncQuery(-6, playlistHeaderViewHolder,
                    MusicStore.Audio.Media.EXTERNAL_CONTENT_URI, ALBUM_ART_PROJECTION,
                    where.toString(), null, "date_played DESC");
            return null;
        }

        Cursor cursor = null;
        try {
            long startTime = System.currentTimeMillis();
            cursor = getContext().getContentResolver().query(MusicStore.Audio.Media.EXTERNAL_CONTENT_URI, ALBUM_ART_PROJECTION, where.toString(), null, "date_played DESC");
            ELog.d("running time = " + (System.currentTimeMillis() - startTime));
            if (cursor != null) {
                // The first row's album becomes the tile cover; an empty result keeps 0.
                long albumId = 0;
                int count = cursor.getCount();
                if (count > 0) {
                    cursor.moveToFirst();
                    albumId = cursor.getInt(cursor.getColumnIndex("album_id"));
                }
                // Records the count under -6, the same key the cache check above reads.
                PlaylistUtils.addPlaylistCountCache(-6L, count);
                ELog.d("albumId = " + albumId + ", count = " + count);
                playListItemInfo = new HeaderViewItemInfo(-6L, albumId, count, playlistHeaderViewHolder.mAlbumImageRP);
            } else {
                ELog.w("Cursor is null");
                playListItemInfo = null;
            }
        } catch (Exception e) {
            ELog.e(e.toString());
            playListItemInfo = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return playListItemInfo;
    }

    /**
     * Same scheme under id -5 for the most-played tile.
     */
    private HeaderViewItemInfo getMostPlayedSongsInfo(PlaylistHeaderViewHolder playlistHeaderViewHolder, boolean async) {
        HeaderViewItemInfo playListItemInfo = null;
        if (mItemInfoList.containsKey(MOST_PLAYED_POSITION)) {
            playListItemInfo = mItemInfoList.get(MOST_PLAYED_POSITION);
        }
        if (playListItemInfo != null) {
            int count = PlaylistUtils.getPlaylistCountCache(-5L);
            if (count != -1 && playListItemInfo.getNumSongs() == count) {
                ELog.i("There is no change in MOSTED_PLAYED_PLAYLIST");
                return playListItemInfo;
            }
        }

        String[] ALBUM_ART_PROJECTION = new String[] { "album_id" };
        StringBuilder where = new StringBuilder();
        where.append("title != ''");
        where.append(" AND count_played>0");
        where.append(" AND is_music=1");

        if (async) {
            getAsyncQueryHandler().doAysncQuery(-5, playlistHeaderViewHolder,
                    MusicStore.Audio.Media.EXTERNAL_CONTENT_URI, ALBUM_ART_PROJECTION,
                    where.toString(), null, "count_played DESC");
            return null;
        }

        Cursor cursor = null;
        try {
            long startTime = System.currentTimeMillis();
            cursor = getContext().getContentResolver().query(MusicStore.Audio.Media.EXTERNAL_CONTENT_URI, ALBUM_ART_PROJECTION, where.toString(), null, "count_played DESC");
            ELog.d("running time = " + (System.currentTimeMillis() - startTime));
            if (cursor != null) {
                long albumId = 0;
                int count = cursor.getCount();
                if (count > 0) {
                    cursor.moveToFirst();
                    albumId = cursor.getInt(cursor.getColumnIndex("album_id"));
                }
                // Records the count under -5 for the next cache check.
                PlaylistUtils.addPlaylistCountCache(-5L, count);
                ELog.d("albumId = " + albumId + ", count = " + count);
                playListItemInfo = new HeaderViewItemInfo(-5L, albumId, count, playlistHeaderViewHolder.mAlbumImageMP);
            } else {
                ELog.w("Cursor is null");
                playListItemInfo = null;
            }
        } catch (Exception e) {
            ELog.e(e.toString());
            playListItemInfo = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return playListItemInfo;
    }

    /**
     * Same scheme under id -4 for favorites, but the cache check skips the count != -1 guard.
     * Counts stored by this class come from Cursor.getCount and are not negative, so a cached -1
     * still does not match and forces a query.
     */
    private HeaderViewItemInfo getFavoriteSongsInfo(PlaylistHeaderViewHolder playlistHeaderViewHolder, boolean async) {
        HeaderViewItemInfo playListItemInfo = null;
        if (mItemInfoList.containsKey(FAVORITES_POSITION)) {
            playListItemInfo = mItemInfoList.get(FAVORITES_POSITION);
        }
        if (playListItemInfo != null) {
            int count = PlaylistUtils.getPlaylistCountCache(-4L);
            if (playListItemInfo.getNumSongs() == count) {
                ELog.i("There is no change in FAVORITE_PLAYLIST");
                return playListItemInfo;
            }
        }

        String[] ALBUM_ART_PROJECTION = new String[] { "album_id" };
        StringBuilder where = new StringBuilder();
        where.append("title != ''");
        where.append(" AND is_favorite=1");
        where.append(" AND is_music=1");

        if (async) {
            getAsyncQueryHandler().doAysncQuery(-4, playlistHeaderViewHolder,
                    MusicStore.Audio.Media.EXTERNAL_CONTENT_URI, ALBUM_ART_PROJECTION,
                    where.toString(), null, "title_key");
            return null;
        }

        Cursor cursor = null;
        try {
            long startTime = System.currentTimeMillis();
            cursor = getContext().getContentResolver().query(MusicStore.Audio.Media.EXTERNAL_CONTENT_URI, ALBUM_ART_PROJECTION, where.toString(), null, "title_key");
            ELog.d("running time = " + (System.currentTimeMillis() - startTime));
            if (cursor != null) {
                long albumId = 0;
                int count = cursor.getCount();
                if (count > 0) {
                    cursor.moveToFirst();
                    albumId = cursor.getInt(cursor.getColumnIndex("album_id"));
                }
                // Records the favorites count under -4 for the next cache check.
                PlaylistUtils.addPlaylistCountCache(-4L, count);
                ELog.d("albumId = " + albumId + ", count = " + count);
                playListItemInfo = new HeaderViewItemInfo(-4L, albumId, count, playlistHeaderViewHolder.mAlbumImageF);
            } else {
                ELog.w("Cursor is null");
                playListItemInfo = null;
            }
        } catch (Exception e) {
            ELog.e(e.toString());
            playListItemInfo = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return playListItemInfo;
    }

    @Override
    protected void onAsyncQueryComplete(int token, Object cookie, Cursor cursor) {
        ELog.i("onAsyncQueryComplete() token = " + token);
        if( cursor != null && !cursor.isClosed()) {
            try {
                // The cookie is read as the handler's QueryArgs, and the holder passed to
                // doAysncQuery comes back in its viewHolder field.
                HeaderViewAsyncQueryHandler.QueryArgs args = (HeaderViewAsyncQueryHandler.QueryArgs) cookie;
                PlaylistHeaderViewHolder mPlaylistHeaderViewHolder = (PlaylistHeaderViewHolder)args.viewHolder;
                long albumId = 0;
                int count = cursor.getCount();
                // Same first-row rule as the synchronous path: album 0 and count 0 when nothing
                // matched.
                if (count > 0) {
                    cursor.moveToFirst();
                    albumId = cursor.getInt(cursor.getColumnIndex("album_id"));
                }
                HeaderViewItemInfo playListItemInfo;
                switch (token) {
                    case -1:
                        PlaylistUtils.addPlaylistCountCache(-1L, count);
                        playListItemInfo = new HeaderViewItemInfo(-1L, albumId, count, mPlaylistHeaderViewHolder.mAlbumImageRA);
                        break;
                    case -6:
                        PlaylistUtils.addPlaylistCountCache(-6L, count);
                        playListItemInfo = new HeaderViewItemInfo(-6L, albumId, count, mPlaylistHeaderViewHolder.mAlbumImageRP);
                        break;
                    case -5:
                        PlaylistUtils.addPlaylistCountCache(-5L, count);
                        playListItemInfo = new HeaderViewItemInfo(-5L, albumId, count, mPlaylistHeaderViewHolder.mAlbumImageMP);
                        break;
                    case -4:
                        PlaylistUtils.addPlaylistCountCache(-4L, count);
                        playListItemInfo = new HeaderViewItemInfo(-4L, albumId, count, mPlaylistHeaderViewHolder.mAlbumImageF);
                        break;
                    default:
                        ELog.w("token id is invalid.");
                        // Returning inside try still runs the finally block, so the cursor is
                        // closed for unknown tokens too.
                        return;
                }
                ELog.d("albumId = " + albumId + ", count = " + count);
                updateHeaderViewItem(token, playListItemInfo, mPlaylistHeaderViewHolder);
            } catch (Exception e) {
                ELog.e(e.toString());
            } finally {
                if(cursor != null) {
                    cursor.close();
                }
            }
        }else{
            ELog.w("Cussor is invalid.");
        }
    }

    /**
     * Holds the views of the four tiles plus the list title and empty text. Fields with suffixes
     * RA, RP, MP and F belong to the recently-added, recently-played, most-played and favorites
     * tiles.
     */
    public class PlaylistHeaderViewHolder extends HeaderViewHolderBase {

        TextView mEmptyText;
        TextView mListTitle;

        RelativeLayout mRecentlyAddedLayout;
        ImageView mAlbumImageRA;
        ImageButton mPlayButtonRA;
        TextView mPlaylistNameRA;
        TextView mNumSongsRA;

        RelativeLayout mRecentlyPlayedLayout;
        ImageView mAlbumImageRP;
        ImageButton mPlayButtonRP;
        TextView mPlaylistNameRP;
        TextView mNumSongsRP;

        RelativeLayout mMostPlayedLayout;
        ImageView mAlbumImageMP;
        ImageButton mPlayButtonMP;
        TextView mPlaylistNameMP;
        TextView mNumSongsMP;

        RelativeLayout mFavoritesLayout;
        ImageView mAlbumImageF;
        ImageButton mPlayButtonF;
        TextView mPlaylistNameF;
        TextView mNumSongsF;

        public PlaylistHeaderViewHolder(View view) {
            super(view);
            Context context = view.getContext();
            // One drawable instance is set as the background of all four album images.
            // setClipToOutline then clips the art to the view's outline.
            GradientDrawable albumArtBackground = (GradientDrawable) context.getDrawable(R.drawable.thumbnail_albumart_rounding);
            mRecentlyAddedLayout = (RelativeLayout) view.findViewById(R.id.recently_added_layout);
            // Every tile layout reuses the same child ids, so each lookup runs inside that tile's
            // own layout rather than the root view.
            mAlbumImageRA = (ImageView) mRecentlyAddedLayout.findViewById(R.id.album_image);
            mAlbumImageRA.setBackground(albumArtBackground);
            mAlbumImageRA.setClipToOutline(true);
            mPlayButtonRA = (ImageButton) mRecentlyAddedLayout.findViewById(R.id.play_button);
            mPlaylistNameRA = (TextView) mRecentlyAddedLayout.findViewById(R.id.playlist_name);
            mNumSongsRA = (TextView) mRecentlyAddedLayout.findViewById(R.id.playlist_numSong);

            mRecentlyPlayedLayout = (RelativeLayout) view.findViewById(R.id.recently_played_layout);
            mAlbumImageRP = (ImageView) mRecentlyPlayedLayout.findViewById(R.id.album_image);
            mAlbumImageRP.setBackground(albumArtBackground);
            mAlbumImageRP.setClipToOutline(true);
            mPlayButtonRP = (ImageButton) mRecentlyPlayedLayout.findViewById(R.id.play_button);
            mPlaylistNameRP = (TextView) mRecentlyPlayedLayout.findViewById(R.id.playlist_name);
            mNumSongsRP = (TextView) mRecentlyPlayedLayout.findViewById(R.id.playlist_numSong);

            mMostPlayedLayout = (RelativeLayout) view.findViewById(R.id.most_played_layout);
            mAlbumImageMP = (ImageView) mMostPlayedLayout.findViewById(R.id.album_image);
            mAlbumImageMP.setBackground(albumArtBackground);
            mAlbumImageMP.setClipToOutline(true);
            mPlayButtonMP = (ImageButton) mMostPlayedLayout.findViewById(R.id.play_button);
            mPlaylistNameMP = (TextView) mMostPlayedLayout.findViewById(R.id.playlist_name);
            mNumSongsMP = (TextView) mMostPlayedLayout.findViewById(R.id.playlist_numSong);

            mFavoritesLayout = (RelativeLayout) view.findViewById(R.id.favorites_layout);
            mAlbumImageF = (ImageView) mFavoritesLayout.findViewById(R.id.album_image);
            mAlbumImageF.setBackground(albumArtBackground);
            mAlbumImageF.setClipToOutline(true);
            mPlayButtonF = (ImageButton) mFavoritesLayout.findViewById(R.id.play_button);
            mPlaylistNameF = (TextView) mFavoritesLayout.findViewById(R.id.playlist_name);
            mNumSongsF = (TextView) mFavoritesLayout.findViewById(R.id.playlist_numSong);

            mListTitle = (TextView) view.findViewById(R.id.playlist_list_title);
            mEmptyText = (TextView) view.findViewById(R.id.emptyview_text);
        }
    }
}
