/*
 * Artists tab built on BrowserTabFragment. Its loader reads each artist's id, name, album and
 * track counts and index in group-index order. A tap opens ArtistDetailActivity with the artist's
 * id, name and counts. Deleting or playing a row uses every song of that artist.
 */
package com.lge.music.app;

import android.content.CursorLoader;

import com.lge.music.R;
import com.lge.music.provider.MusicStore;
import com.lge.music.ui.adapter.entryscreen.ArtistsListAdapter;
import com.lge.music.ui.adapter.entryscreen.IGridViewInfo;
import com.lge.music.ui.pinchview.GridPinchableFragment;
import com.lge.music.ui.pinchview.GroupIndexApi;
import com.lge.music.util.MusicUtils;

/**
 * Artists tab: a grid of the artists from loader 2, grouped by artist index, with a header row in
 * front of the data and a footer behind it. A tap opens the artist's albums and songs.
 */
public class ArtistBrowserFragment extends BrowserTabFragment<ArtistsListAdapter>
        implements GridPinchableFragment, IGridViewInfo {

    public ArtistBrowserFragment() {
        // 68 is the artists ad slot; true makes the tab a grid; the strings ask about deleting one
        // artist or several.
        super(FRAGMENT_ARTIST_TAB_ID, 68, true, R.string.sp_Delete_this_artist_NORMAL,
                R.string.sp_Delete_selected_items_NORMAL_PrDdefault);
    }

    @Override
    protected ArtistsListAdapter createAdapter() {
        ArtistsListAdapter adapter = new ArtistsListAdapter(getActivity(), mAlbumartLoader, null, this);
        adapter.setClickListener(mItemClickListener);
        adapter.setOnLongClickListener(mItemLongClickListener);
        return adapter;
    }

    @Override
    protected CursorLoader createCursorLoader() {
        // _id comes first, because the header row from getMergedCursor puts 0 in column 0. The two
        // count columns feed the extras in onItemClick.
        mProjection = new String[]{"_id", "artist", "number_of_albums", "number_of_tracks", "artist_index"};
        // Group-index order first, then artist_index and artist_key, so artists of one index group
        // stay together.
        String sortOrder = GroupIndexApi.getStrGroupIndexSortOrder(getActivity(), "artist_index") + ", artist_index, artist_key";
        return new CursorLoader(getActivity(), MusicStore.Audio.Artists.EXTERNAL_CONTENT_URI, mProjection, null, null,
                sortOrder);
    }

    @Override
    protected void onCursorSwapped() {
        mAdapter.initGridImageViews();
        super.onCursorSwapped();
    }

    @Override
    protected void onItemClick(int position) {
        // Five name/column pairs: "artist" from _id, "artistname" from artist, "albumcount" and
        // "songcount" from the two count columns. Each is read with getString, so the counts
        // arrive as strings.
        openDetail(position, "vnd.android.cursor.dir/album", ArtistDetailActivity.class.getName(),
                "artist", "_id", "artistname", "artist", "albumcount", "number_of_albums", "songcount", "number_of_tracks");
    }

    @Override
    protected long[] getSongList(long id) {
        // Gets the song ids of every track by this artist, for delete and play.
        return MusicUtils.getSongListForArtists(getActivity(), new long[]{id});
    }

    @Override
    protected void setItemChecked(int position) {
        mAdapter.setItemChecked(position, true);
    }

    @Override
    protected void setNowPlayingAnim(boolean on) {
        // The animation is always stopped first, so turning it on restarts it instead of stacking
        // a second run.
        mAdapter.stopNowPlayingAnim();
        if (on) {
            mAdapter.startNowPlayingAnim();
        }
    }
}
