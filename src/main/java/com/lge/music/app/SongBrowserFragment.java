/*
 * Songs tab of the browser: a CursorLoader reads every music track with a non-empty title, sorted
 * so that rows of one index group sit together, and SongsListAdapter shows them behind a header
 * with play-all and shuffle buttons. The same query is kept in a CursorInfo for QuickJumpLayout,
 * which is rebuilt whenever the adapter gets a new cursor and is resized while the list scrolls.
 * Tapping a song passes an optional DRM check, then queues either the whole list or that single
 * song, depending on the saved listen mode. Shuffle-all runs its own query over all music.
 */
package com.lge.music.app;

import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.lge.lgdrm.Drm;
import com.lge.music.R;
import com.lge.music.ad.MusicAdManager;
import com.lge.music.data.CursorInfo;
import com.lge.music.playback.model.TrackInfo;
import com.lge.music.provider.MusicStore;
import com.lge.music.ui.adapter.entryscreen.SongsListAdapter;
import com.lge.music.ui.pinchview.GroupIndexApi;
import com.lge.music.ui.quickjump.QuickJumpLayout;
import com.lge.music.util.CursorUtils;
import com.lge.music.util.DrmUtils;
import com.lge.music.util.ELog;
import com.lge.music.util.LDBUtils;
import com.lge.music.util.MusicServiceHelper;
import com.lge.music.util.MusicUtils;
import com.lge.music.util.PreferenceUtils;

import java.util.ArrayList;

/**
 * Songs tab: every music track with a title from loader 0, grouped by index key, with a header
 * row (play all / shuffle) in front of the data and a footer behind it.
 */
public class SongBrowserFragment extends BrowserTabFragment<SongsListAdapter>
        implements QuickJumpLayout.OnQuickJumpLayoutListener, MusicAdManager.OnAdLoadedListener {

    private QuickJumpLayout mQuickJumpLayout;
    private CursorInfo mCursorInfo;

    public SongBrowserFragment() {
        super(FRAGMENT_SONG_TAB_ID, 66, false, R.string.sp_Delete_this_song_NORMAL,
                R.string.sp_Delete_selected_songs_NORMAL);
    }

    @Override
    protected SongsListAdapter createAdapter() {
        View.OnClickListener headerBtnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.header_play_button) {
                    // The track list follows mCursor's order, so index 0 starts playback at the
                    // first song shown.
                    ArrayList<TrackInfo> trackList = CursorUtils.makeTrackList(mCursor);
                    MusicServiceHelper.playTrack(getActivity(), trackList, 0, 900);
                    LDBUtils.sendLog(getContext(), "Music_List_Button", "PlayAll");
                } else if (view.getId() == R.id.header_shuffle_button) {
                    shuffleAll();
                    LDBUtils.sendLog(getContext(), "Music_List_Button", "ShuffleAll");
                }
            }
        };

        SongsListAdapter adapter = new SongsListAdapter(getActivity(), mAlbumartLoader, null, this, headerBtnClickListener);
        adapter.setClickListener(mItemClickListener);
        adapter.setLongClickListener(mItemLongClickListener);
        return adapter;
    }

    @Override
    protected void attachScroller() {
        // Looked up once the fragment's view exists. onListScrolled, onCursorSwapped and
        // resizeScrollerBottomMargin all use it without a null check.
        mQuickJumpLayout = (QuickJumpLayout) getView().findViewById(R.id.quick_jump_layout);
    }

    @Override
    protected void onListScrolled() {
        // The quick jump bar is not resized under the finger.
        if (!mQuickJumpLayout.isQuickJumpBarTouched()) {
            mQuickJumpLayout.resize();
        }
    }

    @Override
    protected void onCursorSwapped() {
        // The quick jump bar gets the query description from createCursorLoader and the adapter's
        // group index data. Its cursor is closed in onDestroy.
        mQuickJumpLayout.init(this, mCursorInfo, mAdapter.getGroupIndexIdx());
    }

    /** The quick jump bar is built again from the loaded rows, as when they load. */
    @Override
    public void refreshGroupIndex() {
        // Nothing to rebuild before the first cursor has loaded.
        if (mCursor != null) {
            onCursorSwapped();
        }
    }

    @Override
    protected void resizeScrollerBottomMargin() {
        mQuickJumpLayout.resizeBottomMargin();
    }

    @Override
    public void onDestroy() {
        if (mQuickJumpLayout != null) {
            mQuickJumpLayout.closeCursor();
        }
        super.onDestroy();
    }

    @Override
    protected CursorLoader createCursorLoader() {
        Uri uri = MusicStore.Audio.Media.EXTERNAL_CONTENT_URI;

        // The columns the adapter binds plus those CursorUtils.makeTrackList reads.
        mProjection = new String[]{"_id", "title", "_data", "artist", "artist_id", "album", "album_id",
                "duration", "index_key", "volume_name", "mime_type", "track", "is_favorite", "is_podcast",
                "bookmark"};

        // Rows with an empty title and rows not flagged as music are left out of the list.
        String selection = "title != '' AND is_music=1";
        // The group order comes first, then index_key and title_key, so each index group forms one
        // contiguous block for the quick jump bar.
        String sortOrder = GroupIndexApi.getStrGroupIndexSortOrder(getActivity(), "index_key") + ", index_key, title_key";

        // Built only on the first loader creation. Later loaders reuse that description.
        if (mCursorInfo == null) {
            mCursorInfo = new CursorInfo(uri, mProjection, selection, null, sortOrder);
        }

        return new CursorLoader(getActivity(), uri, mProjection, selection, null, sortOrder);
    }

    @Override
    protected void shuffleAll() {
        Cursor cursor = null;
        try {
            // This query filters only on is_music and sorts by title key, so it can include songs
            // with empty titles that the list hides. The cursor is closed once playAll returns.
            cursor = MusicUtils.query(getActivity(), MusicStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    CursorUtils.MUSIC_DB_PROJECTION, "is_music=1", null, MediaStore.Audio.Media.TITLE_KEY);
            if (cursor != null) {
                MusicServiceHelper.playAll(getActivity(), cursor, -1, 900, true);
            }
        } catch (Exception e) {
            ELog.e(e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    protected void onItemClick(int position) {
        // Only with platform DRM: if DrmUtils shows a popup for the file, nothing plays. Any error
        // while reading the row also cancels the tap.
        if (Drm.LGDRM) {
            try {
                mCursor.moveToPosition(position);
                long audioId = mCursor.getLong(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                String file = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                if (DrmUtils.isDrmPopoup(getActivity(), file, audioId)) {
                    return;
                }
            } catch (Exception e) {
                ELog.e(e.toString() + ", position : " + position);
                return;
            }
        }

        // Listen mode 10000 queues the whole list from the tapped song (the first row is
        // the header); any other mode queues only the tapped song.
        ArrayList<TrackInfo> list;
        int currentIndex;
        if (PreferenceUtils.loadListenMode(getActivity()) == 10000) {
            list = CursorUtils.makeTrackList(mCursor);
            // Adapter position 0 is the header, so tapping position 5 starts the full list at
            // track index 4.
            currentIndex = position - 1;
        } else {
            list = new ArrayList<TrackInfo>();
            // The single track is looked up again by the row's audio id rather than taken from the
            // cursor.
            list.add(CursorUtils.getTrackInfoFromAudioId(getActivity(), mAdapter.getItemId(position)));
            currentIndex = 0;
        }

        MusicServiceHelper.playTrack(getActivity(), list, currentIndex, 900);
    }

    @Override
    protected long[] getSongList(long id) {
        // Each row is one song, so its id alone is the list.
        return new long[]{id};
    }

    @Override
    protected void setItemChecked(int position) {
        mAdapter.setItemChecked(position, true);
    }

    @Override
    protected void setNowPlayingAnim(boolean on) {
        // Stopping first means on=true restarts the animation and on=false just stops it.
        mAdapter.stopNowPlayingAnim();
        if (on) {
            mAdapter.startNowPlayingAnim();
        }
    }

    @Override
    public void onQuickJump(int position) {
        // An offset of 0 puts the target row at the top edge of the list.
        mLayoutManager.scrollToPositionWithOffset(position, 0);
    }

    @Override
    public int getHeaderViewHeight() {
        // The header counts only while it is still on screen, by its visible bottom edge.
        if (mLayoutManager.findFirstVisibleItemPosition() <= 0) {
            View view = mRecyclerView.getChildAt(0);
            if (view != null) {
                return view.getBottom();
            }
        }
        return 0;
    }

    @Override
    public boolean hasHeaderView() {
        return true;
    }

    @Override
    public void OnAdLoaded() {
        // Only logs that an ad loaded.
        ELog.d();
    }
}
