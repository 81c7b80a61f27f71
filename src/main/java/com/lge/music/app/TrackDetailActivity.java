/*
 * Shows the details of one song as a list dialog of "label: value" strings with an OK button. The
 * playType extra picks the source: four remote types read title, album and artist through
 * CloudMusicUtils from their own provider URI, and every other value, 900 included, reads the
 * local MusicStore row. A local song also gets a hi-fi quality row and DRM rows when they apply.
 * If the lookup returns null, an error toast shows and the activity finishes. Dismissing the
 * dialog finishes the activity, except during a configuration change.
 */
package com.lge.music.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.lge.cloudhub.iface.CloudHubMediaStore;
import com.lge.lgdrm.Drm;
import com.lge.music.R;
import com.lge.music.cloud.CloudMusicUtils;
import com.lge.music.cloud.provider.music.CloudMusicProvider;
import com.lge.music.provider.MusicStore;
import com.lge.music.smartshare.SmartShareMediaStore;
import com.lge.music.util.DrmUtils;
import com.lge.music.util.ELog;
import com.lge.music.util.HifiUtils;
import com.lge.music.util.MusicUtils;

import java.util.ArrayList;

/**
 * Shows the details of one song as "label: value" rows: extras "id" (audio id) and "playType"
 * (900 local, 901 SmartShare, 902 U+Box, 903 CloudHub with "accountId", 904 HomeCloud). A local
 * song shows title, artist, album, duration, format, size and path, its hi-fi quality when it has
 * one and its DRM rights when it is protected; a song of another source shows what that source's
 * provider keeps (title, album, artist). Nothing is edited here, so callers that start it for
 * request 51 get RESULT_CANCELED back.
 */
public class TrackDetailActivity extends Activity {
    private AlertDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 when the extra is missing. The lookup then finds nothing, which ends in the error
        // toast.
        long id = getIntent().getLongExtra("id", -1);
        // An unknown or missing playType falls through to the default branch and is treated as a
        // local song.
        int playType = getIntent().getIntExtra("playType", 900);
        ELog.d("id = " + id + ", playType = " + playType);

        CharSequence[] items;
        switch (playType) {
            case 901:
                items = getRemoteDetails(SmartShareMediaStore.Audio.Media.getContentUri(
                        SmartShareMediaStore.VOLUME_SMARTSHARE), id);
                break;
            case 904:
                items = getRemoteDetails(SmartShareMediaStore.Audio.Media.getContentUri(
                        SmartShareMediaStore.VOLUME_HOMECLOUD), id);
                break;
            case 902:
                items = getRemoteDetails(CloudMusicProvider.CloudColumns.CONTENT_URI, id);
                break;
            case 903:
                items = getRemoteDetails(CloudHubMediaStore.Audio.getContentUri(
                        getIntent().getLongExtra("accountId", 0)), id);
                break;
            default:
                items = getLocalDetails(id);
                break;
        }
        if (items == null) {
            MusicUtils.showToast(this, getString(R.string.there_has_been_an_unexpected_error));
            finish();
            return;
        }

        mDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.detail_menu)
                .setItems(items, null)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The dialog is dismissed by onDestroy on rotation, and the recreated activity
                // shows it again. So finishing is skipped then.
                if (!isChangingConfigurations()) {
                    finish();
                }
            }
        });
        mDialog.show();
    }

    private CharSequence[] getRemoteDetails(Uri uri, long id) {
        // id is a long, so the concatenated selection is always a plain numeric comparison.
        return CloudMusicUtils.getTrackDetailStrings(this, uri,
                new String[] { "title", "album", "artist" }, "_id=" + id);
    }

    /**
     * null when the song is not in the library.
     */
    private CharSequence[] getLocalDetails(long id) {
        String[] projection = { "title", "artist", "album", "duration", "mime_type", "_size", "_data" };
        Cursor cursor = MusicUtils.query(this, MusicStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                "_id=?", new String[] { String.valueOf(id) }, null);
        if (cursor == null) {
            return null;
        }
        ArrayList<String> rows = new ArrayList<>();
        // Declared outside the try block so the hi-fi and DRM checks can use it after the cursor
        // is closed.
        String path;
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            String title = cursor.getString(0);
            String artist = cursor.getString(1);
            String album = cursor.getString(2);
            path = cursor.getString(6);
            // An empty value or MediaStore's "<unknown>" placeholder is replaced by the localized
            // unknown text, and the same goes for artist and album.
            rows.add(row(R.string.detail_name, isUnknown(title) ? getString(R.string.unknown) : title));
            rows.add(row(R.string.sort_by_artist,
                    isUnknown(artist) ? getString(R.string.unknown_artist_name) : artist));
            rows.add(row(R.string.sort_by_album,
                    isUnknown(album) ? getString(R.string.unknown_album_name) : album));
            rows.add(row(R.string.detail_duration,
                    MusicUtils.makeTimeString(this, cursor.getLong(3) / 1000)));
            rows.add(row(R.string.detail_format, getFormat(path, cursor.getString(4))));
            rows.add(row(R.string.detail_size, Formatter.formatFileSize(this, cursor.getLong(5))));
            rows.add(row(R.string.detail_location, path));
        } finally {
            cursor.close();
        }

        // Runs after the cursor is closed and adds the quality row only when there is hi-fi text
        // for this file.
        String hifiText = HifiUtils.getHifiTextForPlayer(this, HifiUtils.getHifiInfo(path));
        if (hifiText != null) {
            rows.add(row(R.string.detail_quality, hifiText));
        }

        if (Drm.LGDRM && DrmUtils.isDRM(path)) {
            // [1] uses left, [2] period after the first use, [3] whether it may be played
            CharSequence[] drmInfo = DrmUtils.getDrmInfo(path, this);
            if (drmInfo != null) {
                if (drmInfo[1] != null) {
                    rows.add(row(R.string.detail_drm_count, drmInfo[1].toString()));
                }
                if (drmInfo[2] != null) {
                    rows.add(row(R.string.detail_drm_period, drmInfo[2].toString()));
                }
                if (drmInfo[3] != null) {
                    rows.add(row(R.string.detail_drm_play, drmInfo[3].toString()));
                }
            }
        }
        // The array keeps the order in which rows were added, and that is the order the dialog
        // shows.
        return rows.toArray(new CharSequence[0]);
    }

    private String row(int labelRes, String value) {
        return getString(labelRes) + ": " + value;
    }

    private static boolean isUnknown(String value) {
        return TextUtils.isEmpty(value) || "<unknown>".equals(value);
    }

    /**
     * The file's extension in capitals (MP3, FLAC, ...), or its mime type when it has none.
     */
    private String getFormat(String path, String mimeType) {
        if (path != null) {
            int dot = path.lastIndexOf('.');
            // "/music/a.flac" gives "FLAC". "/my.dir/song" has its dot before the last slash, and
            // "/music/a." ends in the dot, so both fall back to the mime type. "song.mp3" has no
            // slash (-1) and gives "MP3".
            if (dot >= 0 && dot > path.lastIndexOf('/') && dot < path.length() - 1) {
                return path.substring(dot + 1).toUpperCase();
            }
        }
        // With no usable extension and no mime type, the localized unknown text is shown.
        return mimeType != null ? mimeType : getString(R.string.unknown);
    }

    @Override
    protected void onDestroy() {
        // Closes the dialog window before the activity goes, whether it is finishing or being
        // recreated.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        super.onDestroy();
    }
}
