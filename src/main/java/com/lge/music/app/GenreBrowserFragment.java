package com.lge.music.app;

import android.content.CursorLoader;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;

import com.lge.music.R;
import com.lge.music.provider.MusicStore;
import com.lge.music.ui.adapter.entryscreen.GenresListAdapter;
import com.lge.music.ui.pinchview.GroupIndexApi;
import com.lge.music.util.CursorUtils;
import com.lge.music.util.MusicUtils;

/**
 * Genres tab: the genres from loader 3, grouped by genre index, with an "unknown genre" row for
 * songs without a genre, a header row in front of the data and a footer behind it. A tap opens
 * the genre's songs.
 */
public class GenreBrowserFragment extends BrowserTabFragment<GenresListAdapter> {

    public GenreBrowserFragment() {
        super(FRAGMENT_GENRE_TAB_ID, 70, false, R.string.sp_Delete_this_item_NORMAL_PrDdefault,
                R.string.sp_Delete_selected_items_NORMAL_PrDdefault);
    }

    @Override
    protected GenresListAdapter createAdapter() {
        GenresListAdapter adapter = new GenresListAdapter(getActivity(), mAlbumartLoader, null, this);
        adapter.setClickListener(mItemClickListener);
        adapter.setOnLongClickListener(mItemLongClickListener);
        return adapter;
    }

    @Override
    protected CursorLoader createCursorLoader() {
        // Same columns, in the same order, as the unknown-genre row CursorUtils puts in front.
        mProjection = new String[]{"_id", "name", "genre_index"};

        // Songs without a genre make a row with a NULL id in the genres view; they are shown
        // through the unknown-genre row instead.
        String selection = "_id IS NOT NULL";
        String sortOrder = GroupIndexApi.getStrGroupIndexSortOrder(getActivity(), "genre_index") + ", genre_index, genre_key";

        return new CursorLoader(getActivity(), MusicStore.Audio.Genres.EXTERNAL_CONTENT_URI, mProjection, selection,
                null, sortOrder);
    }

    /**
     * Puts the unknown-genre row (when songs without a genre exist) and, in front of everything,
     * the placeholder header row (_id 0) before the genres. Null, closed or empty input gives
     * null, which shows the empty view.
     */
    @Override
    protected Cursor getMergedCursor(Cursor cursor) {
        if (cursor == null || cursor.isClosed()) {
            return null;
        }

        Cursor genreCursor = CursorUtils.getMergeCursorOfGenres(getActivity(), cursor);
        if (genreCursor.getCount() <= 0) {
            return null;
        }

        MatrixCursor headerCursor = new MatrixCursor(mProjection);
        headerCursor.addRow(new Object[]{0, null, null});

        return new MergeCursor(new Cursor[]{headerCursor, genreCursor});
    }

    @Override
    protected void onItemClick(int position) {
        // The genre's songs open in the track list screen; the unknown genre has id -1.
        openDetail(position, "vnd.android.cursor.dir/track", "com.lge.music.app.CommonDetailActivity",
                "genre", "_id", "albumname", "name");
    }

    @Override
    protected long[] getSongList(long id) {
        return MusicUtils.getSongListForGenres(getActivity(), new long[]{id});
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
