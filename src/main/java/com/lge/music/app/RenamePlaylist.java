/*
 * Lets the user rename one playlist in a dialog whose text field starts with the playlist's
 * current name. If the provider has no row for the given id, the activity finishes without showing
 * anything. Each edit re-checks the trimmed text against every playlist name, which is loaded once
 * at start, and enables OK only for a new, non-blank name. OK writes the name through the content
 * resolver and refreshes the app index, and closing the dialog finishes the activity unless it is
 * being recreated. The typed draft is saved in the instance state under "defaultname" and restored
 * on recreation.
 */
package com.lge.music.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.WindowManager;
import android.widget.EditText;

import com.lge.music.R;
import com.lge.music.appindexing.MusicAppIndexing;
import com.lge.music.provider.MusicStore;
import com.lge.music.util.ELog;
import com.lge.music.util.MusicUtils;

import java.util.HashSet;

/**
 * Renames the user playlist whose id is the long extra "rename". RESULT_OK once the new name is
 * stored, RESULT_CANCELED otherwise.
 */
public class RenamePlaylist extends Activity {
    private AlertDialog mDialog;
    private EditText mPlaylistName;
    private long mRenameId;
    private String mOriginalName;
    /**
     * Loaded once in onCreate, so names created later are not in it. It also holds this playlist's
     * own name, which keeps OK disabled until the text really changes.
     */
    private HashSet<String> mExistingNames;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // A missing extra gives -1, which matches no row, so getPlaylistName returns null and the
        // activity closes at once.
        mRenameId = getIntent().getLongExtra("rename", -1);
        mOriginalName = getPlaylistName(mRenameId);
        ELog.d("rename = " + mRenameId + ", name = " + mOriginalName);
        if (mOriginalName == null) {
            finish();
            return;
        }
        mExistingNames = CreatePlaylist.getPlaylistNames(this, MusicStore.Audio.Playlists.EXTERNAL_CONTENT_URI);

        mPlaylistName = new EditText(this);
        mPlaylistName.setSingleLine(true);
        mPlaylistName.setFilters(new InputFilter[] { CreatePlaylist.INVALID_CHARACTER_FILTER });
        // On recreation the user's unsaved draft is restored in place of the stored name.
        mPlaylistName.setText(icicle != null ? icicle.getString("defaultname") : mOriginalName);
        // With the whole name selected, the first key press replaces it.
        mPlaylistName.selectAll();
        // The watcher is added after setText, so filling the field does not call updateOkButton
        // while mDialog is still null.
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
                .setTitle(R.string.sp_rename_playlist_menu_NORMAL)
                .setView(mPlaylistName)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        renamePlaylist();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        // OK, Cancel and outside taps all dismiss the dialog, and each ends the activity. A
        // rotation also dismisses it through onDestroy, but the activity is recreated then, so it
        // must not finish.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!isChangingConfigurations()) {
                    finish();
                }
            }
        });
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        mDialog.show();
        // getButton returns the positive button only once the dialog has been shown, so this first
        // check must follow show().
        updateOkButton();
    }

    private String getPlaylistName(long playlistId) {
        Cursor cursor = MusicUtils.query(this, MusicStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[] { "name" }, "_id=?", new String[] { String.valueOf(playlistId) }, null);
        if (cursor == null) {
            return null;
        }
        try {
            // A cursor with no row means the playlist is gone, and null makes onCreate finish.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * The new name must hold something besides spaces and differ from every playlist's name,
     * this one's included.
     */
    private void updateOkButton() {
        // Trimming means "  Rock " is checked as "Rock". Text made only of spaces becomes empty
        // and disables OK, and "Rock" also disables OK when any playlist, this one included,
        // already has that name.
        String name = mPlaylistName.getText().toString().trim();
        mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(
                !TextUtils.isEmpty(name) && !mExistingNames.contains(name));
    }

    private void renamePlaylist() {
        // Trimmed in the same way as updateOkButton, so the stored name is exactly the one that
        // enabled OK.
        String name = mPlaylistName.getText().toString().trim();
        ContentValues values = new ContentValues(1);
        values.put("name", name);
        Uri uri = ContentUris.withAppendedId(MusicStore.Audio.Playlists.EXTERNAL_CONTENT_URI, mRenameId);
        int count = 0;
        try {
            // A provider exception is only logged. The count stays 0, so the result stays
            // RESULT_CANCELED and the index is not touched.
            count = getContentResolver().update(uri, values, null, null);
        } catch (Exception e) {
            ELog.e(e.toString());
        }
        ELog.d("renamed " + count + " to " + name);
        // The index and the result change only when a row was updated. The positive button then
        // dismisses the dialog, and the dismiss listener finishes the activity.
        if (count > 0) {
            MusicAppIndexing.addToPlaylistIndex(mRenameId, name);
            setResult(RESULT_OK);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Null when onCreate returned early because the playlist was not found.
        if (mPlaylistName != null) {
            outState.putString("defaultname", mPlaylistName.getText().toString());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog window from outliving the activity. On a configuration
        // change the dismiss listener sees isChangingConfigurations and does not finish.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        super.onDestroy();
    }
}
