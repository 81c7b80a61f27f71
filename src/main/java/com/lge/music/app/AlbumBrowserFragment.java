/*
 * Albums tab built on BrowserTabFragment. Its loader reads the album id, name, artist and index
 * columns in group-index order. A tap opens AlbumDetailActivity for the album in that row.
 * Deleting or playing a row uses every song of that album.
 */
package com.lge.music.app;

import android.content.CursorLoader;

import com.lge.music.R;
import com.lge.music.provider.MusicStore;
import com.lge.music.ui.adapter.entryscreen.AlbumsListAdapter;
import com.lge.music.ui.adapter.entryscreen.IGridViewInfo;
import com.lge.music.ui.pinchview.GridPinchableFragment;
import com.lge.music.ui.pinchview.GroupIndexApi;
import com.lge.music.util.MusicUtils;

/**
 * Albums tab: a grid of the albums from loader 1, grouped by album index, with a header row in
 * front of the data and a footer behind it. A tap opens the album's tracks.
 */
public class AlbumBrowserFragment extends BrowserTabFragment<AlbumsListAdapter>
        implements GridPinchableFragment, IGridViewInfo {

    /**
     * 67 is the albums ad slot; true makes the tab a grid; the two strings ask about deleting one
     * album or several.
     */
    public AlbumBrowserFragment() {
        super(FRAGMENT_ALBUM_TAB_ID, 67, true, R.string.sp_Delete_this_item_NORMAL_PrDdefault,
                R.string.sp_Delete_selected_items_NORMAL_PrDdefault);
    }

    @Override
    protected AlbumsListAdapter createAdapter() {
        AlbumsListAdapter adapter = new AlbumsListAdapter(getActivity(), mAlbumartLoader, null, this);
        adapter.setClickListener(mItemClickListener);
        adapter.setOnLongClickListener(mItemLongClickListener);
        return adapter;
    }

    @Override
    protected CursorLoader createCursorLoader() {
        // _id must be first, because getMergedCursor builds its header row from mProjection and
        // puts 0 in column 0.
        mProjection = new String[]{"_id", "album", "artist", "album_index"};
        // Rows are sorted by the group-index order first, then by album_index and album_key, so
        // albums of one index group stay together.
        String sortOrder = GroupIndexApi.getStrGroupIndexSortOrder(getActivity(), "album_index") + ", album_index, album_key";
        return new CursorLoader(getActivity(), MusicStore.Audio.Albums.EXTERNAL_CONTENT_URI, mProjection, null, null,
                sortOrder);
    }

    @Override
    protected void onCursorSwapped() {
        // The grid images are reset before the base class updates the scroller for the new cursor.
        mAdapter.initGridImageViews();
        super.onCursorSwapped();
    }

    @Override
    protected void onItemClick(int position) {
        // The extras come in name/column pairs: "album" from _id, "albumname" from album,
        // "artistname" from artist. These are the keys AlbumDetailActivity reads for a plain
        // launch. The position counts the header row, as the merged cursor does.
        openDetail(position, "vnd.android.cursor.dir/track", "com.lge.music.app.AlbumDetailActivity",
                "album", "_id", "albumname", "album", "artistname", "artist");
    }

    @Override
    protected long[] getSongList(long id) {
        // Gets the song ids of this one album, for delete and play.
        return MusicUtils.getSongListForAlbums(getActivity(), new long[]{id});
    }

    @Override
    protected void setItemChecked(int position) {
        mAdapter.setItemChecked(position, true);
    }

    @Override
    protected void setNowPlayingAnim(boolean on) {
        mAdapter.stopNowPlayingAnim();
        if (on) {
            mAdapter.startNowPlayingAnim();
        }
    }
}
