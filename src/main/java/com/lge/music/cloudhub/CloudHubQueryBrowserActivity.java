/*
 * Search screen for the songs of one cloud account, the cloud twin of QueryBrowserActivity. The
 * text typed into the SearchView (or restored from saved state) is matched against the title,
 * artist and album of the account's audio rows, and the matches are listed as songs. A tap streams
 * the results from the tapped song (play type 903), after the streaming, network and mobile-data
 * checks the other cloud screens make.
 */
package com.lge.music.cloudhub;

import android.app.ActionBar;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.SearchView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lge.cloudhub.iface.CloudHubMediaStore;
import com.lge.music.R;
import com.lge.music.app.NoStatusbarInLandActivity;
import com.lge.music.cloud.CloudMusicUtils;
import com.lge.music.data.albumart.loader.AlbumartLoader;
import com.lge.music.ui.SearchedItemInfo;
import com.lge.music.ui.adapter.entryscreen.QueryListAdapter;
import com.lge.music.util.AlbumartUtils;
import com.lge.music.util.ELog;
import com.lge.music.util.MusicServiceHelper;
import com.lge.music.util.MusicUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * search fills mSearchedList and the adapter from the same list, and the click listener maps an
 * adapter position back to that list.
 */
public class CloudHubQueryBrowserActivity extends NoStatusbarInLandActivity
        implements SearchView.OnQueryTextListener {

    /**
     * The order matters, because search reads the columns by index 0 to 3.
     */
    private static final String[] SONG_COLUMNS = new String[] {
        "_id", "title", "artist", "album"
    };

    private long mAccountId;
    /**
     * Restored from saved state in onCreate and saved in onSaveInstanceState; onQueryTextChange
     * compares new text against it to skip repeated searches.
     */
    private String mFilterString = "";
    private SearchView mSearchView;
    private RecyclerView mList;
    private View mEmptyView;
    private QueryListAdapter mAdapter;
    private AlbumartLoader mAlbumartLoader;
    /**
     * The last search results. A tap queues every id in this list, in order.
     */
    private List<SearchedItemInfo> mSearchedList;
    private MusicServiceHelper.ServiceToken mToken;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The list may show the now-playing song once the service is there.
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // The default hub account is used when the intent carries no account_id.
        mAccountId = getIntent().getLongExtra("account_id", CloudMusicUtils.getCloudHubAccountId());
        boolean isSearchView = getIntent().getBooleanExtra("search", false);
        if (icicle != null) {
            mFilterString = icicle.getString("filter", "");
        }
        ELog.d("accountId = " + mAccountId + ", search = " + isSearchView);

        setContentView(R.layout.query_activity);
        mEmptyView = findViewById(R.id.emptyView);
        mList = (RecyclerView) findViewById(R.id.searchedList);
        mList.setLayoutManager(new LinearLayoutManager(this));

        // The default list artwork serves both as the cached default image and as the loading
        // image.
        mAlbumartLoader = new AlbumartLoader(this, AlbumartUtils.getDefaultArtworkForList(this));
        mAlbumartLoader.addDefaultAlbumartCache();
        mAlbumartLoader.setLoadingImage(AlbumartUtils.getDefaultArtworkForList(this).getBitmap());

        mAdapter = new QueryListAdapter(this, mAlbumartLoader, mFilterString);
        // The footer occupies the adapter position just past the last result; the click listener
        // rejects that position.
        mAdapter.setFooter(true);
        mAdapter.setClickListener(mItemClickListener);
        // Search results have no long-press action.
        mAdapter.setLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });
        mList.setAdapter(mAdapter);

        ActionBar actionBar = getActionBar();
        // The SearchView is used only when the search extra is set and there is an action bar.
        // Otherwise the screen shows a title and an Up button, which onOptionsItemSelected handles
        // by finishing.
        if (isSearchView && actionBar != null) {
            setTitle(R.string.sp_enter_keyword_NORMAL);
            setupSearchView(actionBar);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setCustomView(mSearchView);
        } else {
            setTitle(R.string.sp_search_music);
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }

        // The service binding is undone in onDestroy.
        mToken = MusicServiceHelper.bindToService(this, mConnection);
        // Runs with the restored filter, which is empty on a fresh start and so lists nothing.
        search(mFilterString);
    }

    private void setupSearchView(ActionBar actionBar) {
        mSearchView = new SearchView(actionBar.getThemedContext());
        mSearchView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mSearchView.setQueryHint(getString(R.string.sp_search_music));
        mSearchView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN
                | EditorInfo.IME_ACTION_SEARCH);
        // Expands the view so the text field shows open in the action bar.
        mSearchView.onActionViewExpanded();
        // Setting the query before the listener keeps this restored text from triggering
        // onQueryTextChange; false means it is not submitted.
        mSearchView.setQuery(mFilterString, false);
        mSearchView.setOnQueryTextListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("filter", mFilterString);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause sets the loader to exit its tasks early and onResume clears that, then refreshes
        // the rows, which may have a new now-playing song.
        mAlbumartLoader.setExitTasksEarly(false);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mAlbumartLoader.setExitTasksEarly(true);
    }

    @Override
    protected void onDestroy() {
        if (mToken != null) {
            MusicServiceHelper.unbindFromService(mToken);
            mToken = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        if (mSearchView != null) {
            // Submitting only hides the keyboard, since each text change has already run a search.
            mSearchView.clearFocus();
        }
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // A null text counts as empty, and text equal to the last filter does not search again.
        String filter = newText == null ? "" : newText;
        if (!filter.equals(mFilterString)) {
            search(filter);
        }
        return true;
    }

    /**
     * Lists the account's songs whose title, artist or album contain the text; an empty text lists
     * nothing.
     */
    private void search(String filter) {
        mFilterString = filter;
        List<SearchedItemInfo> list = new ArrayList<SearchedItemInfo>();
        // The filter is stored untrimmed, but only trimmed text is searched; text made of spaces
        // lists nothing.
        String text = filter.trim();

        if (!TextUtils.isEmpty(text)) {
            // One pattern is bound to all three placeholders, so a match in the title, artist or
            // album qualifies a row.
            String like = "%" + MusicUtils.makeSearchWord(text) + "%";
            Cursor cursor = null;
            try {
                cursor = MusicUtils.query(this, CloudHubMediaStore.Audio.getContentUri(mAccountId),
                        SONG_COLUMNS,
                        "title != '' AND (title LIKE ? escape '|' OR artist LIKE ? escape '|'"
                                + " OR album LIKE ? escape '|')",
                        new String[] {like, like, like}, "title_key");
                while (cursor != null && cursor.moveToNext()) {
                    SearchedItemInfo info = new SearchedItemInfo();
                    info.setId(cursor.getLong(0));
                    info.setTitle(cursor.getString(1));
                    info.setArtist(cursor.getString(2));
                    info.setAlbum(cursor.getString(3));
                    info.setType("song");
                    list.add(info);
                }
            } catch (Exception e) {
                // On an error the rows read so far are still listed.
                ELog.e(e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        mSearchedList = list;
        mAdapter.setFilterString(mFilterString);
        mAdapter.setItemList(list);
        mAdapter.notifyDataSetChanged();

        // The empty view appears only when real text matched nothing; blank text shows an empty
        // list instead.
        boolean empty = list.isEmpty() && !TextUtils.isEmpty(text);
        mEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        mList.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    private final View.OnClickListener mItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = mList.getChildAdapterPosition(view);
            // Positions outside mSearchedList, including the footer's, are ignored.
            if (mSearchedList == null || position < 0 || position >= mSearchedList.size()) {
                ELog.w("position = " + position);
                return;
            }

            CloudHubManager cloudHubManager = CloudHubManager.getInstance(
                    CloudHubQueryBrowserActivity.this, mAccountId);
            if (!cloudHubManager.isSupportedFeature()) {
                ELog.w("Cannot support streaming");
                return;
            }
            if (!CloudMusicUtils.isNetworkConnect(CloudHubQueryBrowserActivity.this, true)) {
                return;
            }

            // For example, five results and a tap on the third give all five ids with start index
            // 2.
            long[] ids = new long[mSearchedList.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = mSearchedList.get(i).getId();
            }
            if (CloudMusicUtils.showDataPopupForCloudHub(CloudHubQueryBrowserActivity.this,
                    CloudMusicUtils.ACTION_PLAY)) {
                CloudMusicUtils.showUseDataDialog(CloudHubQueryBrowserActivity.this, ids, position,
                        903, mAccountId, CloudMusicUtils.ACTION_PLAY);
            } else {
                // Unlike the multi-selection screen, this screen stays open after playback starts.
                CloudMusicUtils.playAll(CloudHubQueryBrowserActivity.this, ids, position, 903,
                        mAccountId);
            }
        }
    };
}
