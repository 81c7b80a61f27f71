/*
 * Lists the songs of one cloud hub account, taken from the account_id extra or the default hub
 * account, so they can be checked and streamed. query returns the rows with non-empty titles,
 * narrowed by a title substring when a filter is given. play streams the checked ids from the
 * first one, but only after the feature and network checks pass. It then either shows the data
 * dialog or plays directly and closes.
 */
package com.lge.music.cloudhub;

import android.database.Cursor;
import android.text.TextUtils;

import com.lge.cloudhub.iface.CloudHubMediaStore;
import com.lge.music.cloud.CloudMultiSelectionListActivity;
import com.lge.music.cloud.CloudMusicUtils;
import com.lge.music.util.ELog;
import com.lge.music.util.MusicUtils;

/**
 * The multi-selection list over the songs of one cloud hub account (extra account_id); the
 * checked songs stream with play type 903.
 */
public class CloudHubMultiSelectionListActivity extends CloudMultiSelectionListActivity {

    private long getAccountId() {
        return getIntent().getLongExtra("account_id", CloudMusicUtils.getCloudHubAccountId());
    }

    @Override
    protected Cursor query(String filter) {
        String selection = "title != ''";
        String[] args = null;
        if (!TextUtils.isEmpty(filter)) {
            // The filter is wrapped in % for a substring match, with '|' as the LIKE escape
            // character.
            selection += " AND title LIKE ? escape '|'";
            args = new String[] {"%" + MusicUtils.makeSearchWord(filter) + "%"};
        }
        return MusicUtils.query(this, CloudHubMediaStore.Audio.getContentUri(getAccountId()),
                new String[] {"_id", "title", "artist", "duration", "display_name AS _display_name"},
                selection, args, "title_key");
    }

    @Override
    protected void play(long[] ids) {
        long accountId = getAccountId();
        if (!CloudHubManager.getInstance(this, accountId).isSupportedFeature()) {
            ELog.w("Cannot support streaming");
            return;
        }
        if (!CloudMusicUtils.isNetworkConnect(this, true)) {
            return;
        }
        // The dialog plays and closes this screen when the user allows mobile data.
        if (CloudMusicUtils.showDataPopupForCloudHub(this, CloudMusicUtils.ACTION_PLAY)) {
            // Playback starts at index 0 of the checked ids.
            CloudMusicUtils.showUseDataDialog(this, ids, 0, 903, accountId, CloudMusicUtils.ACTION_PLAY);
        } else {
            CloudMusicUtils.playAll(this, ids, 0, 903, accountId);
            finish();
        }
    }
}
