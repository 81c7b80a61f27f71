/*
 * Track list of one album: extras "album" (album id as a string), "albumname" and "artistname".
 * An app-indexing launch (content://music-app/albums?album_id=N) takes the id from the URI, and on
 * carrier 2000 an ACTION_VIEW launch with a long "album" extra only plays the album and closes.
 * The list, its header row, selection mode and the player are CommonDetailActivity's; here the
 * header is the album's, with its play-all and shuffle buttons, and long-press on it offers to
 * delete the whole album.
 */
package com.lge.music.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lge.music.R;
import com.lge.music.appindexing.MusicAppIndexing;
import com.lge.music.config.MusicConfig;
import com.lge.music.provider.MusicStore;
import com.lge.music.ui.adapter.common.selectableadapter.CursorRecyclerViewSelectableAdapter;
import com.lge.music.ui.adapter.entryscreen.AlbumDetailAdapter;
import com.lge.music.util.CursorUtils;
import com.lge.music.util.ELog;
import com.lge.music.util.LDBUtils;
import com.lge.music.util.MusicServiceHelper;
import com.lge.music.util.MusicUtils;

import java.util.Arrays;

public class AlbumDetailActivity extends CommonDetailActivity {
    private String mAlbumId;
    private String mArtistName;
    /**
     * Set for the carrier-2000 ACTION_VIEW launch: onServiceConnected plays the album and closes.
     */
    private boolean mPlayAlbumAndFinish = false;

    /**
     * Outside selection mode a one-item dialog offers to delete every song of the album.
     */
    private View.OnLongClickListener mHeaderLongClickListener = new View.OnLongClickListener() {
        // The listener consumes the press in every case, so the header's own long click never
        // runs.
        @Override
        public boolean onLongClick(View v) {
            // In selection mode, or before the tracks are loaded, nothing is offered and haptic
            // feedback is turned off, so the press gives no vibration.
            if (isSelectionMode() || mTrackCursor == null) {
                v.setHapticFeedbackEnabled(false);
                return true;
            }
            v.setHapticFeedbackEnabled(true);
            AlertDialog.Builder builder = new AlertDialog.Builder(AlbumDetailActivity.this);
            builder.setTitle(mAlbumName);
            builder.setItems(new String[] { getString(R.string.delete_item) },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Bundle delBundle = new Bundle();
                            delBundle.putString("description",
                                    getString(R.string.sp_Delete_this_item_NORMAL_PrDdefault));
                            // Row 0 of the merged cursor is the header dummy.
                            long[] all = MusicUtils.getSongListForCursor(mTrackCursor);
                            // Skips entry 0, which comes from the header row. With a header and
                            // three tracks, four ids become the three track ids.
                            delBundle.putLongArray("items", Arrays.copyOfRange(all, 1, all.length));
                            // No toast after the delete, unlike the per-row delete of the library
                            // tabs.
                            delBundle.putBoolean("showtoast", false);
                            Intent delIntent = new Intent();
                            delIntent.putExtras(delBundle);
                            MusicUtils.createDeletePopup(AlbumDetailActivity.this, delIntent,
                                    R.string.delete_item);
                        }
                    });
            builder.show();
            return true;
        }
    };

    @Override
    boolean readExtras(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // A recreated activity restores its fields from the saved state. onSaveInstanceState
        // stores no album name, so here mAlbumName is null and setTitle reads it from the first
        // track.
        if (savedInstanceState != null) {
            mAlbumId = savedInstanceState.getString("album");
            mAlbumName = savedInstanceState.getString("albumname");
            mArtistName = savedInstanceState.getString("artistname");
        } else {
            Uri uri = intent.getData();
            // The launch counts as app indexing by the URI's authority alone; such a URI carries
            // only the id, and the names come from the loaded tracks.
            boolean isStartedByAppIndexing = uri != null
                    && MusicAppIndexing.MUSIC_APP_INDEXING_AUTHORITY.equals(uri.getAuthority());
            if (isStartedByAppIndexing) {
                mAlbumId = uri.getQueryParameter("album_id");
            } else if (MusicConfig.CARRIER == 2000 && Intent.ACTION_VIEW.equals(intent.getAction())) {
                // A missing long extra gives 0, so the id becomes "0" rather than null.
                mAlbumId = Long.toString(intent.getLongExtra("album", 0));
                mPlayAlbumAndFinish = true;
            } else {
                mAlbumId = intent.getStringExtra("album");
                mAlbumName = intent.getStringExtra("albumname");
                mArtistName = intent.getStringExtra("artistname");
            }
            // Only plain launches with an id are added to the app index; the names may still be
            // null there.
            if (!isStartedByAppIndexing && !mPlayAlbumAndFinish && mAlbumId != null) {
                MusicAppIndexing.addToAlbumIndex(Long.parseLong(mAlbumId), mAlbumName, mArtistName);
            }
        }
        ELog.d("album = " + mAlbumId);
        // Without an album id the screen has nothing to query, so it reports failure before
        // logging the visit.
        if (mAlbumId == null) {
            return false;
        }
        LDBUtils.sendLog(this, "Music_DetailActivity", "AlbumDetail");
        return true;
    }

    @Override
    CursorRecyclerViewSelectableAdapter<RecyclerView.ViewHolder> createAdapter() {
        // The adapter gets the album id along with the play/shuffle button listener and the
        // header's long-press listener.
        return new AlbumDetailAdapter(this, null, mButtonClickListener, mHeaderLongClickListener, mAlbumId);
    }

    @Override
    void setListeners(View.OnClickListener click, View.OnLongClickListener longClick) {
        ((AlbumDetailAdapter) mAdapter).setClickListener(click);
        ((AlbumDetailAdapter) mAdapter).setLongClickListener(longClick);
    }

    @Override
    void setItemChecked(int position) {
        ((AlbumDetailAdapter) mAdapter).setItemChecked(position, true);
    }

    @Override
    void reloadUnknownStrings() {
        ((AlbumDetailAdapter) mAdapter).reloadUnknownStrings(this);
    }

    @Override
    void stopNowPlayingAnim(boolean restart) {
        ((AlbumDetailAdapter) mAdapter).stopNowPlayingAnim();
        if (restart) {
            ((AlbumDetailAdapter) mAdapter).startNowPlayingAnim();
        }
    }

    /**
     * The album name comes from the extras or, once loaded, from the first track; the media
     * store's "<unknown>" shows the localized unknown-album name.
     */
    @Override
    void setTitle() {
        // Position 1 is the first track, since row 0 of the merged cursor is the header.
        if (mAlbumName == null && mTrackCursor != null && mTrackCursor.moveToPosition(1)) {
            mAlbumName = mTrackCursor.getString(mTrackCursor.getColumnIndexOrThrow("album"));
            mArtistName = mTrackCursor.getString(mTrackCursor.getColumnIndexOrThrow("artist"));
        }
        if (mAlbumName == null) {
            return;
        }
        // Both an empty name and the media store's "<unknown>" show the localized unknown-album
        // title.
        if (TextUtils.isEmpty(mAlbumName) || "<unknown>".equals(mAlbumName)) {
            mAppBarLayout.setAppBarTitle(getString(R.string.unknown_album_name));
        } else {
            mAppBarLayout.setAppBarTitle(mAlbumName);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The album id is a bound argument. Rows with an empty title or not marked as music are
        // left out, and tracks sort by track number, then title key.
        return newLoader(MusicStore.Audio.Media.EXTERNAL_CONTENT_URI,
                "title != '' AND album_id=? AND is_music=1", new String[] { mAlbumId }, "track, title_key");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The album name is not saved, so after recreation it comes back from the cursor in
        // setTitle.
        outState.putString("album", mAlbumId);
        outState.putString("artistname", mArtistName);
        super.onSaveInstanceState(outState);
    }

    @Override
    void onServiceReady() {
        // The flag is cleared first, so a later call falls through to the normal setup. Playback
        // starts at index 0 of the album's tracks, and the screen closes without showing the list.
        if (mPlayAlbumAndFinish) {
            mPlayAlbumAndFinish = false;
            MusicServiceHelper.playTrack(this, CursorUtils.getTrackListForAlbums(this,
                    new long[] { Long.parseLong(mAlbumId) }), 0, 900);
            finish();
            return;
        }
        super.onServiceReady();
    }

    /**
     * 46 and 51 are the details screen, after which the album and artist names are read again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request 46 is handled here alone and never reaches the superclass; 51 goes to the
        // superclass first, then the names are read again from the media store by album id.
        if (requestCode == 46) {
            if (resultCode == RESULT_OK) {
                mAdapter.notifyDataSetChanged();
                MusicUtils.showToast(this, getString(R.string.sp_cover_art_updated_NORMAL));
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 51 && resultCode == RESULT_OK) {
            long albumId = Long.parseLong(mAlbumId);
            mAlbumName = MusicUtils.getAlbumName(this, albumId);
            mArtistName = MusicUtils.getArtistName(this, albumId);
            setTitle();
        }
    }
}
