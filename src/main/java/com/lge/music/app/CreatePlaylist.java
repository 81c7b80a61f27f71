/*
 * Shows a single-line name field in an alert dialog and inserts a new playlist row under the local
 * or cloud playlists URI that onCreate picks from the intent. The names that already exist are
 * read once into mExistingNames before anything else. The suggested default name and the OK
 * button's enabled state are both checked against that set, so a name already in it cannot be
 * saved. Typed and pasted text first passes INVALID_CHARACTER_FILTER. Dismissing the dialog
 * finishes the activity, except during a configuration change, when onSaveInstanceState carries
 * the typed text over to the recreated dialog.
 */
package com.lge.music.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.WindowManager;
import android.widget.EditText;

import com.lge.cloudhub.iface.CloudHubMediaStore;
import com.lge.music.R;
import com.lge.music.appindexing.MusicAppIndexing;
import com.lge.music.cloud.provider.music.CloudMusicProvider;
import com.lge.music.provider.MusicStore;
import com.lge.music.util.ELog;
import com.lge.music.util.MusicUtils;
import com.lge.music.util.PlaylistUtils;

import java.util.HashSet;

/**
 * Asks for the name of a new playlist and creates it. The result is RESULT_OK with the new
 * playlist's URI as data (its last path segment is the playlist id) and the "songList" extra the
 * caller passed in, for the caller to add; RESULT_CANCELED when the user backs out. With "cloud"
 * = 1 the playlist is made in the cloud account "accountId" (U+Box when it is 0).
 */
public class CreatePlaylist extends Activity {
    /**
     * Owned by this activity: onDestroy dismisses it if it is still showing, so it is not left on
     * screen after the activity goes.
     */
    private AlertDialog mDialog;
    private EditText mPlaylistName;
    private Uri mPlaylistsUri;
    private boolean mIsCloud;
    private long[] mSongList;
    /**
     * A snapshot taken once in onCreate; playlists created elsewhere while the dialog is open are
     * not in it.
     */
    private HashSet<String> mExistingNames;

    /**
     * Drops the characters a playlist name may not hold as they are typed or pasted.
     */
    static final InputFilter INVALID_CHARACTER_FILTER = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                int dstart, int dend) {
            // kept stays null while every character so far is allowed, so clean input is returned
            // untouched. For "abxc" with x a listed character, kept becomes "ab" at x, and "c" is
            // appended after it, giving "abxc" minus x.
            StringBuilder kept = null;
            for (int i = start; i < end; i++) {
                // Each character is compared as a one-character string, so only list entries of
                // exactly one character can ever match.
                String c = String.valueOf(source.charAt(i));
                boolean invalid = false;
                for (String bad : PlaylistUtils.INVALID_CHARACTERS_IN_THE_PLAYLIST_NAME) {
                    if (bad.equals(c)) {
                        invalid = true;
                        break;
                    }
                }
                // When every character is invalid, kept is an empty builder, so the whole
                // insertion is dropped rather than kept.
                if (invalid && kept == null) {
                    kept = new StringBuilder(source.subSequence(start, i));
                } else if (!invalid && kept != null) {
                    kept.append(c);
                }
            }
            // null keeps the input as it is
            return kept;
        }
    };

    /**
     * The names of the playlists behind playlistsUri.
     */
    static HashSet<String> getPlaylistNames(Context context, Uri playlistsUri) {
        HashSet<String> names = new HashSet<>();
        // Empty names are excluded by the selection; a null cursor gives an empty set, so every
        // name then counts as free.
        Cursor cursor = MusicUtils.query(context, playlistsUri, new String[] { "name" },
                "name != ''", null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    names.add(cursor.getString(0));
                }
            } finally {
                cursor.close();
            }
        }
        return names;
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        Intent intent = getIntent();
        mSongList = intent.getLongArrayExtra("songList");
        // Only the value 1 selects the cloud; a missing extra or any other value means the
        // device's playlists.
        mIsCloud = intent.getIntExtra("cloud", 0) == 1;
        if (mIsCloud) {
            long accountId = intent.getLongExtra("accountId", 0);
            // accountId 0, also the value when the extra is absent, falls back to
            // CloudMusicProvider's playlist URI.
            mPlaylistsUri = accountId != 0 ? CloudHubMediaStore.AudioPlaylistInfo.getContentUri(accountId)
                    : CloudMusicProvider.CloudColumns.PLAYLIST_CONTENT_URI;
        } else {
            mPlaylistsUri = MusicStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
        }
        ELog.d("playlists = " + mPlaylistsUri);
        // Must run before makePlaylistName and updateOkButton, which both read the set.
        mExistingNames = getPlaylistNames(this, mPlaylistsUri);

        mPlaylistName = new EditText(this);
        mPlaylistName.setSingleLine(true);
        mPlaylistName.setFilters(new InputFilter[] { INVALID_CHARACTER_FILTER });
        // After recreation, the text the user had typed is restored instead of a new default name
        // being generated.
        String name = icicle != null ? icicle.getString("defaultname") : makePlaylistName();
        mPlaylistName.setText(name);
        // With the whole suggestion selected, the first keystroke replaces it.
        mPlaylistName.selectAll();
        mPlaylistName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateOkButton();
            }
        });

        mDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.create_new_playlist)
                .setView(mPlaylistName)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        savePlaylist();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        // The dialog also dismisses after OK, so finish runs after savePlaylist has already set
        // the result.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dismissed without a save (cancel, back, outside touch) means RESULT_CANCELED,
                // which is what setResult was never told otherwise.
                if (!isChangingConfigurations()) {
                    finish();
                }
            }
        });
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        mDialog.show();
        // Runs after show(), when the dialog's buttons exist; this disables OK at once if a
        // restored name is empty or taken.
        updateOkButton();
    }

    /**
     * "New playlist 1", "New playlist 2", ...: the first one no playlist has yet.
     */
    private String makePlaylistName() {
        String base = getString(R.string.sp_Newplaylist_NORMAL);
        int num = 1;
        // With "X 1" and "X 2" taken, this returns "X 3"; with only "X 2" taken, it returns "X 1".
        while (mExistingNames.contains(base + " " + num)) {
            num++;
        }
        return base + " " + num;
    }

    /**
     * A name must hold something besides spaces and must not be taken yet.
     */
    private void updateOkButton() {
        // Trimmed, so a name of only spaces counts as empty; savePlaylist stores the same trimmed
        // text.
        String name = mPlaylistName.getText().toString().trim();
        mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(
                !TextUtils.isEmpty(name) && !mExistingNames.contains(name));
    }

    private void savePlaylist() {
        String name = mPlaylistName.getText().toString().trim();
        ContentValues values = new ContentValues(1);
        values.put("name", name);
        Uri uri = null;
        try {
            // A failed insert is logged and leaves uri null. The toast then shows, no result is
            // set, and the caller receives RESULT_CANCELED once the dialog closes.
            uri = getContentResolver().insert(mPlaylistsUri, values);
        } catch (Exception e) {
            ELog.e(e.toString());
        }
        ELog.d("new playlist = " + uri);
        if (uri == null) {
            MusicUtils.showToast(this, getString(R.string.unable_to_add_to_playlist));
            return;
        }
        if (!mIsCloud) {
            // Local playlists only; parseId reads the new id from the URI's last path segment.
            MusicAppIndexing.addToPlaylistIndex(ContentUris.parseId(uri), name);
        }
        Intent result = new Intent();
        result.setData(uri);
        result.putExtra("songList", mSongList);
        setResult(RESULT_OK, result);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The raw untrimmed text is saved, so spaces the user typed survive rotation.
        outState.putString("defaultname", mPlaylistName.getText().toString());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        super.onDestroy();
    }
}
