/*
 * Shows the playlist tab of the music browser as a RecyclerView. A CursorLoader with id 4 reads
 * user playlists from the media store, and getMergedCursor puts a MatrixCursor of synthetic rows
 * (header, create-new, cloud, podcast and, in shortcut mode, play-all) in front of them before the
 * result goes to PlaylistsListAdapter. Negative row ids mark those synthetic and system lists, and
 * the click, context-menu, share and play helpers branch on them to open browsers, run queries or
 * start playback. mAutoCreatedPlaylistCnt is rebuilt with every merged cursor and tells the rest
 * of the class how many leading rows are not user playlists. Lifecycle callbacks delay, throttle
 * or roll back loader content changes while the fragment is hidden, and a background check of the
 * cloud account total forces a reload when that total changes. The options menu is only built once
 * the first load has finished and this fragment is the activity's current one.
 */
package com.lge.music.app;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.database.StaleDataException;
import android.database.sqlite.SQLiteException;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lge.music.R;
import com.lge.music.ad.MusicAdManager;
import com.lge.music.app.multiselection.MultiSelectionListActivity;
import com.lge.music.app.multiselection.MultiSelectionListWithSearchActivity;
import com.lge.music.cloud.CloudMusicUtils;
import com.lge.music.cloud.CloudPlaylistBrowserActivity;
import com.lge.music.cloudhub.CloudHubManager;
import com.lge.music.config.MusicConfig;
import com.lge.music.data.albumart.loader.AlbumartLoader;
import com.lge.music.phonecert.PhonecertHelper;
import com.lge.music.playback.model.TrackInfo;
import com.lge.music.provider.MusicStore;
import com.lge.music.ui.adapter.entryscreen.IFragmentInfo;
import com.lge.music.ui.adapter.entryscreen.PlaylistsListAdapter;
import com.lge.music.ui.common.popupmenu.CustomPopupMenu;
import com.lge.music.ui.common.recyclerview.EmptyDecoration;
import com.lge.music.ui.common.recyclerview.MusicLinearLayoutManager;
import com.lge.music.ui.common.recyclerview.RecyclerListAnimator;
import com.lge.music.ui.pinchview.GroupIndexApi;
import com.lge.music.ui.pinchview.PinchableFragment;
import com.lge.music.ui.pinchview.animation.IFontManager;
import com.lge.music.ui.quickjump.QuickJumpableRecyclerView;
import com.lge.music.ui.quickjump.QuickJumpableRecyclerView.RecyclerViewContextMenuInfo;
import com.lge.music.ui.selectmode.IDeleteAnimation;
import com.lge.music.ui.selectmode.ISelectableActivity;
import com.lge.music.ui.selectmode.ISelectableAdapter;
import com.lge.music.ui.selectmode.ISelectableFragment;
import com.lge.music.util.AlbumartUtils;
import com.lge.music.util.AsyncInflateManager;
import com.lge.music.util.CursorUtils;
import com.lge.music.util.ELog;
import com.lge.music.util.FABUtils;
import com.lge.music.util.LDBUtils;
import com.lge.music.util.MusicServiceHelper;
import com.lge.music.util.MusicUtils;
import com.lge.music.util.PlaylistUtils;
import com.lge.music.util.PreferenceUtils;
import com.lge.music.util.ThemeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the loader callbacks, the search-query listener, and the pinch, selection and
 * item-animator interfaces itself, so the activity, the adapter and the animator all call back
 * into this one instance rather than into separate helper objects.
 */
public class PlaylistBrowserFragment extends Fragment implements MusicUtils.Defs, SearchView.OnQueryTextListener,
        LoaderManager.LoaderCallbacks<Cursor>, PinchableFragment, IFragmentCursorLoader,
        IFragmentInfo, RecyclerView.ItemAnimator.ItemAnimatorFinishedListener, ISelectableFragment {

    private static final String TAG = PlaylistBrowserFragment.class.getSimpleName();
    /**
     * Key under which the sort-order popup is stored in mMenus; initSimplePopup writes it and the
     * sort-order click listener reads it back.
     */
    private static final String PLAYLIST_SORT_ORDER_KEY = "PLAYLIST_SORT_ORDER";

    /**
     * Starts as UNDEFINED and is fixed to AVAILABLE or NOTAVAILABLE the first time
     * isChangeCloudAccountStatus runs on this instance, so the cloud framework is probed only once
     * per fragment.
     */
    private enum CLOUDHUB_STATE { UNDEFINED, AVAILABLE, NOTAVAILABLE };

    /**
     * Set to null in onDestroyView; onLoadFinished, invalidateFragment, refreshList and
     * onLoaderReset check for null before using it, because loader callbacks can still arrive
     * after the view is gone.
     */
    private PlaylistsListAdapter mAdapter;
    /**
     * Rebuilt in setAdapterViewer. Its cache-clearing receiver is registered there, unregistered
     * before each replacement and again in onDestroy, and its workers are paused in onStop and
     * resumed in onStart.
     */
    private AlbumartLoader mAlbumartLoader;
    private LinearLayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    /**
     * Search text from onQueryTextChange; empty input is stored as null rather than as an empty
     * string.
     */
    private String mCurFilter;
    /**
     * Set in onCreateView when the launching intent asks for a shortcut or a view action and never
     * cleared afterwards. In this mode a play-all row is added, cloud rows are left out, and both
     * the options menu and the context menu stay empty.
     */
    private boolean mCreateShortcut;
    /**
     * Last non-null context menu info seen in onContextItemSelected, reused when a selected item
     * carries none of its own.
     */
    private RecyclerViewContextMenuInfo mContextMenuInfo;
    private RecyclerListAnimator mItemAnimator;
    /**
     * Popup menus keyed by category; initSimplePopup clears and rebuilds the map each time the
     * sort-order button is pressed.
     */
    private HashMap<String, CustomPopupMenu> mMenus = new HashMap<>();
    /**
     * The adapter's merged cursor, with the synthetic rows first, not the raw loader cursor. The
     * click handler and the context-menu code move it to adapter positions, so its row order must
     * match the adapter's.
     */
    private Cursor mPlaylistCursor;
    private SubMenu mAddToPlaylistSubMenu;

    /**
     * True when the merged cursor holds no rows beyond the auto-created ones. It is recomputed in
     * onCreateOptionsMenu and read in onPrepareOptionsMenu to hide menu group 3.
     */
    private boolean mIsEmptyItem;
    /**
     * True from onCreate until the end of the first onResume, so the first resume skips the
     * adapter refresh and the cloud account check.
     */
    private boolean mIsInitialized;
    /**
     * Becomes true with the first onLoadFinished; until then both options-menu callbacks return
     * without touching the menu.
     */
    private boolean mLoaderFinish;

    // Number of automatically created rows shown before the user playlists
    private int mAutoCreatedPlaylistCnt;
    /**
     * Two columns, id then name. Every MatrixCursor row built in getHeaderAndCloudCursor supplies
     * values in this order, so the MergeCursor's synthetic rows line up with the loader's playlist
     * rows.
     */
    static final String[] PLAYLIST_SUMMARY_PROJECTION = new String[] {
            MediaStore.Audio.Playlists._ID,
            MediaStore.Audio.Playlists.NAME,
    };
    /**
     * Static, so shared by every instance of this fragment. -1 means no account total has been
     * read yet. It is only read and written under the class lock in isChangeCloudAccountStatus,
     * apart from the unlocked check in onPause.
     */
    private static int cloudAccountSum = -1;
    private CLOUDHUB_STATE mCloudHubEnable = CLOUDHUB_STATE.UNDEFINED;
    /**
     * Static; overwritten with the row's _ID column each time a context menu is built in
     * onCreateContextMenu.
     */
    private static String mCurrentPlaylistId;
    /**
     * Counts the -8 header row and the -9 create-new row that getHeaderAndCloudCursor always adds;
     * it is the starting value of mAutoCreatedPlaylistCnt.
     */
    private static final int DEFAULT_PLAYLIST_COUNT = 2;

    /**
     * Holds SORT_ORDER_TYPE_RECENTLY_ADDED or SORT_ORDER_TYPE_ALPHABET; loaded from preferences in
     * getMenu and onCreateLoader, and saved when a sort popup row is selected.
     */
    private int mSortOrderType;
    public static final int SORT_ORDER_TYPE_RECENTLY_ADDED = 0;
    public static final int SORT_ORDER_TYPE_ALPHABET = 2;

    /**
     * The three handlers are built with the no-argument Handler constructor, so they run on the
     * looper of the thread that creates the fragment. Each uses message what 0 only.
     */
    private Handler mListFocusHandler = new ListFocusHandler();
    /**
     * Moves focus to the list after a delay. onResume schedules it in hardware-keypad mode and
     * onPause cancels it; an IllegalStateException from requestFocus is only logged.
     */
    private class ListFocusHandler extends Handler {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            try {
                if (mRecyclerView != null) {
                    mRecyclerView.requestFocus();
                }
            } catch (IllegalStateException ex) {
                ELog.w(ex.toString());
            }
        }
    }

    /**
     * Rolls back a content change that onStart took from the loader. Per the Loader contract,
     * rollbackContentChanged marks the change as pending again and starts a reload if the loader
     * is started.
     */
    private Handler mLoaderUpdateHandler = new LoaderUpdateHandler();
    /**
     * onStart schedules this 1 second after taking a change while the fragment is hidden; onStop
     * cancels it and performs the rollback directly.
     */
    private class LoaderUpdateHandler extends Handler {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            ELog.v("msg.what = " + msg.what);
            try {
                switch (msg.what) {
                    case 0:
                        getLoader().rollbackContentChanged();
                        break;
                }
            } catch (Exception e) {
                ELog.e(e.toString());
            }
        }
    }

    /**
     * Focuses the first touchable view of the action bar once it is a LinearLayout. Until then it
     * reposts itself every 100 ms, and any exception, including an empty touchables list at
     * get(0), is logged and ends the retry chain.
     */
    private Handler mActionBarFocusHandler = new ActionBarFocusHandler();
    private class ActionBarFocusHandler extends Handler {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            try {
                ArrayList<View> list = MusicUtils.getActionBarView(getActivity()).getTouchables();
                if (list.get(0) instanceof LinearLayout) {
                    list.get(0).requestFocus();
                } else {
                    // Removing before resending keeps at most one retry pending at a time.
                    mActionBarFocusHandler.removeMessages(0);
                    mActionBarFocusHandler.sendEmptyMessageDelayed(0, 100);
                }
            } catch (Exception e) {
                ELog.w(e.toString());
            }
        }
    }

    // Initialize the popup menus shown by this fragment.
    private void initSimplePopup() {
        ELog.d();
        mMenus.clear();
        mMenus.put(PLAYLIST_SORT_ORDER_KEY, getMenu(PLAYLIST_SORT_ORDER_KEY, R.array.playlist_sort_order_items));
    }

    /**
     * Builds a popup with one inflated row per string in the array resId, in array order.
     * Selecting a row styles it as selected, maps its text to a sort type, saves that type and
     * restarts loader 4. The unselect listener restores the normal style on the rows it is handed.
     * The saved type is passed to setSelect to mark the current choice.
     */
    private CustomPopupMenu getMenu(String category, int resId) {
        String[] items = getContext().getResources().getStringArray(resId);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        CustomPopupMenu customPopupMenu = new CustomPopupMenu(getContext());
        for (int i = 0; i < items.length; i++) {
            ViewGroup viewGroup = (ViewGroup) inflater.inflate(com.lge.music.R.layout.row, null);
            ((TextView) viewGroup.findViewById(com.lge.music.R.id.text)).setText(items[i]);
            customPopupMenu.addMenu(viewGroup);
        }

        customPopupMenu.setOnSelectedListener(new CustomPopupMenu.OnSelectedListener() {
            @Override
            public void onSelected(View view) {
                ELog.d();
                TextView tv = (TextView) view.findViewById(com.lge.music.R.id.text);
                if (tv == null) {
                    ELog.w("tv is null.");
                    return;
                }
                tv.setTextColor(getContext().getColor(R.color.selected));
                tv.setTypeface(null, Typeface.BOLD);
                view.findViewById(com.lge.music.R.id.img).setVisibility(View.VISIBLE);
                String text = tv.getText().toString();
                // Only the recently-added text maps to SORT_ORDER_TYPE_RECENTLY_ADDED; any other
                // row text selects alphabetical order.
                if (getString(R.string.playlist_recently_added).equals(text)) {
                    mSortOrderType = SORT_ORDER_TYPE_RECENTLY_ADDED;
                } else {
                    mSortOrderType = SORT_ORDER_TYPE_ALPHABET;
                }
                // Saving must come before the restart, because onCreateLoader reads the sort type
                // back from preferences rather than from the field.
                PreferenceUtils.savePlaylistSortOrder(getContext(), mSortOrderType);
                // restartLoader discards the current loader and calls onCreateLoader again, so the
                // new ORDER BY takes effect on the next delivered cursor.
                getLoaderManager().restartLoader(4, null, PlaylistBrowserFragment.this);
                LDBUtils.sendLog(getActivity(), "Music_List_Button", "CreateNewPlaylist");
            }
        });
        customPopupMenu.setOnUnSelectedListener(new CustomPopupMenu.OnUnselectedListener() {
            @Override
            public void onUnselected(ArrayList<View> views) {
                for (View view : views) {
                    ((TextView) view.findViewById(com.lge.music.R.id.text)).
                            setTextColor(getContext().getColor(R.color.unselected));
                    ((TextView) view.findViewById(com.lge.music.R.id.text)).setTypeface(null, Typeface.NORMAL);
                    view.findViewById(com.lge.music.R.id.img).setVisibility(View.INVISIBLE);
                }
            }
        });
        // Read from preferences each time a popup is built, so the highlighted row follows the
        // stored value.
        mSortOrderType = PreferenceUtils.loadPlaylistSortOrder(getContext());
        ELog.d("mSortOrderType = " + mSortOrderType);
        customPopupMenu.setSelect(mSortOrderType);
        return customPopupMenu;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        ELog.i();
        super.onCreate(savedInstanceState);
        mIsInitialized = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ELog.i();
        //Check for shortcut creation
        Intent intent= getActivity().getIntent();
        String action=intent.getAction();

        // Either action turns shortcut mode on; no code path turns it off again for this instance.
        if (Intent.ACTION_CREATE_SHORTCUT.equals(action) || Intent.ACTION_VIEW.equals(action)) {
            mCreateShortcut = true;
        }
        // Reuses a layout pre-inflated by AsyncInflateManager when one is cached, otherwise
        // inflates it here; in both cases the root is a RelativeLayout.
        RelativeLayout listroot = (RelativeLayout) AsyncInflateManager.getInstance(getActivity()).getInflatedItemFromMap(R.layout.fragment_common_recyclerview);
        if (listroot == null) {
            listroot = (RelativeLayout) inflater.inflate(R.layout.fragment_common_recyclerview, container, false);
        } else {
            ELog.d("async succeed");
        }
        return listroot;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        setAdapterViewer(savedInstanceState);
        if (mRecyclerView != null) {
            mRecyclerView.addItemDecoration(new EmptyDecoration(getActivity()));
        }
    }

    /**
     * Creates the album art loader and adapter, attaches the click, long-click, new-playlist and
     * sort-order listeners, sets the layout manager, item animator and scroll listener, and
     * finally calls initLoader for id 4. initLoader reuses an existing loader with that id and
     * redelivers its last data instead of creating a new one.
     */
    public void setAdapterViewer(Bundle icicle) {

        ELog.i();
        // Unregisters the receiver of the previous loader before it is replaced, so repeated calls
        // do not leave old receivers registered.
        if (mAlbumartLoader != null) {
            mAlbumartLoader.unregisterClearCachedDataReceiver();
        }
        mAlbumartLoader = new AlbumartLoader(getActivity(),
                AlbumartUtils.getDefaultArtworkForList(getActivity()));
        mAlbumartLoader.addDefaultAlbumartCache();
        mAlbumartLoader.setLoadingImage(AlbumartUtils.getDefaultArtworkForList(getActivity()).getBitmap());
        mAlbumartLoader.setImageFadeIn(false);
        mAlbumartLoader.registerClearCachedDataReceiver();
        mAdapter = new PlaylistsListAdapter(getActivity(), mAlbumartLoader, null, this);
        mAdapter.setFooter(true);

        mAdapter.setClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // getChildAdapterPosition returns NO_POSITION (-1) for views that are not bound,
                // for example during removal; such clicks are ignored.
                int position = mRecyclerView.getChildAdapterPosition(v);
                if (position < 0) {
                    ELog.w("position = " + position);
                    return;
                }

                long mid = mAdapter.getItemId(position);

                ELog.d("position = " + position + ", id = " + mid);

                ISelectableActivity iSelectableActivity = getSelectableActivity();
                // In selection mode a row click only toggles its checkbox, and callOnClick then
                // runs the checkbox's own listener so the selection state is recorded. A missing
                // or disabled checkbox ignores the click.
                if (iSelectableActivity != null && (iSelectableActivity.isSelectionMode())) {
                    CheckBox cb = (CheckBox) v.findViewById(R.id.check);
                    if (cb != null && cb.isEnabled()) {
                        cb.toggle();
                        cb.callOnClick();
                    } else {
                        ELog.d("checkbox is null");
                    }
                    return;
                }

                // Routing by row id: -3 opens the podcast track list, -7 and every id below -10
                // open the cloud playlist browser with request code 7, and any other id opens the
                // playlist editor.
                if (mid == -3L) {// podcasts
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setDataAndType(Uri.EMPTY, "vnd.android.cursor.dir/track");
                    intent.setClass(getActivity(),
                            CommonDetailActivity.class);
                    intent.putExtra("playlist", "podcasts");
                    startActivity(intent);
                }
                // UBox playlist
                else if (mid == -7L) {
                    // The -7 row needs a stored login id; without one a sign-in toast is shown and
                    // nothing is opened.
                    String loginId = CloudMusicUtils.getUBoxLoginID(getActivity());
                    if (loginId == null) {
                        MusicUtils.showToast(getActivity(), getString(R.string.sign_in_to_ubox));
                        return;
                    }
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setDataAndType(Uri.EMPTY, "vnd.android.cursor.dir/cloudtrack");
                    intent.setClass(getActivity(), CloudPlaylistBrowserActivity.class);
                    intent.putExtra("playlist", Long.valueOf(mid).toString());
                    ELog.e("CloudPlaylist = " + mid);
                    startActivityForResult(intent, 7);
                }
                // Cloud service playlists use the negated cloud code as id.
                else if(mid < -10L) {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setDataAndType(Uri.EMPTY, "vnd.android.cursor.dir/cloudtrack");
                    intent.setClass(getActivity(), CloudPlaylistBrowserActivity.class);
                    intent.putExtra("playlist", Long.valueOf(mid).toString());
                    // Cloud row ids are negated cloud codes. For example, a row id of -12 passes
                    // cloudCode 12 together with a "playlist" extra of "-12".
                    long cloudCode = mid * -1L;
                    intent.putExtra("cloudCode", cloudCode);
                    ELog.d("CloudPlaylist = " + cloudCode);
                    startActivityForResult(intent, 7);
                } else {
                    Intent intent = new Intent(Intent.ACTION_EDIT);
                    intent.setDataAndType(Uri.EMPTY, "vnd.android.cursor.dir/track");
                    intent.setClass(getActivity(),
                            EditablePlaylistActivity.class);
                    intent.putExtra("playlist", Long.valueOf(mid).toString());
                    // Reads _ID from the merged cursor at the same position, which relies on
                    // adapter positions matching merged-cursor rows.
                    mPlaylistCursor.moveToPosition(position);
                    intent.putExtra("playlistId", mPlaylistCursor.getString(mPlaylistCursor
                            .getColumnIndex(MediaStore.Audio.Playlists._ID)));
                    startActivity(intent);
                }
            }
        });
        // Ignored in selection mode. Otherwise it opens CreatePlaylist with request code 25, and
        // onActivityResult then continues the flow into track selection.
        mAdapter.setNewPlaylistClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ISelectableActivity iSelectableActivity = getSelectableActivity();
                if (iSelectableActivity != null && iSelectableActivity.isSelectionMode()) {
                    ELog.d("select mode");
                    return;
                }
            	Intent intent = new Intent();
                intent.setClass(getActivity(), CreatePlaylist.class);
                intent.putExtra("keepInputStatus", true);
                // With CLEAR_TOP and SINGLE_TOP, an existing CreatePlaylist instance in the task
                // is brought to the front and receives this intent instead of a second copy being
                // stacked.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(intent, 25);
                LDBUtils.sendLog(getActivity(), "Music_List_Button", "CreateNewPlaylist");
            }
        });
        // Ignored in selection mode. Otherwise it rebuilds the popup and shows it anchored at the
        // row's item view, passing the row's adapter position.
        mAdapter.setChangeSortOrderClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ISelectableActivity iSelectableActivity = getSelectableActivity();
                if (iSelectableActivity != null && iSelectableActivity.isSelectionMode()) {
                    ELog.d("select mode");
                    return;
                }
                int position = mRecyclerView.getChildAdapterPosition(v);
                View anchorView = v.findViewById(com.lge.music.R.id.item);
                initSimplePopup();
                mMenus.get(PLAYLIST_SORT_ORDER_KEY).show(mRecyclerView, anchorView, position);
            }
        });
        // Rows in the first mAutoCreatedPlaylistCnt positions cannot start selection. For example,
        // with a count of 4, positions 0 to 3 are rejected and position 4 is checked and switches
        // the activity into select mode 6. The listener returns false in every case, so the long
        // click is never reported as consumed.
        mAdapter.setLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = mRecyclerView.getChildAdapterPosition(v);
                ELog.d("position = " + position);
                if (position < 0 || (position <= (mAutoCreatedPlaylistCnt - 1))) {
                    ELog.w("position = " + position);
                    return false;
                }
                mAdapter.setItemChecked(position, true);
                if (getSelectableActivity() != null) {
                    getSelectableActivity().setSelectMode(6);
                }
                return false;
            }
        });

        // getView() must be non-null here, so this method only works after the view has been
        // created.
        mRecyclerView = (RecyclerView) getView().findViewById(R.id.list_recyclerview);
        mRecyclerView.setAdapter(mAdapter);
        // The layout manager is given counts derived from the adapter's header views and footer;
        // the footer was enabled just above, so 1 is passed.
        mLayoutManager = new MusicLinearLayoutManager(getActivity(), mAdapter.getHeaderViewCount() - 1, mAdapter.hasFooter() ? 1 : 0);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The animator reports back through onAnimationsFinished. Move animations start disabled,
        // and setAnimateMove switches them on or off.
        mItemAnimator = new RecyclerListAnimator(this);
        mItemAnimator.setAnimateMove(false);
        mRecyclerView.setItemAnimator(mItemAnimator);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only the fragment that is on screen drives the top button, so a hidden tab does
                // not overwrite it.
                if (isCurrentFragment()) {
                    if (mRecyclerView != null && getActivity() instanceof ITopButton) {
                        int firstCompletelyVisibleItemPosition = mLayoutManager.findFirstCompletelyVisibleItemPosition();
                        // When no row is completely visible and the scroll offset is 0 (for
                        // example, one row taller than the screen at the top), 0 is reported. When
                        // the list is scrolled with no row fully visible, NO_POSITION (-1) is
                        // passed on.
                        int firstPosition = ((firstCompletelyVisibleItemPosition == RecyclerView.NO_POSITION)
                                && (mRecyclerView.computeVerticalScrollOffset() == 0 )
                                ? 0 : firstCompletelyVisibleItemPosition);

                        ((ITopButton)getActivity()).showTopButton(firstPosition , mRecyclerView.getChildCount());
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }
        });

        // Called after the adapter is attached, so onLoadFinished always has an adapter to swap
        // the merged cursor into.
        getLoaderManager().initLoader(4, null, this);
    }

    @Override
    public void onStart() {
        ELog.i();
        if (!isCurrentFragment()) {
            final Loader<Cursor> loader = getLoader();
            if (loader != null) {
                final boolean isContentChanged = loader.takeContentChanged();
                ELog.d("isContentChanged = " + isContentChanged);
                if (isContentChanged) {
                    mLoaderUpdateHandler.removeMessages(0);
                    mLoaderUpdateHandler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        }
        super.onStart();
        if (mAlbumartLoader != null) {
            // Lets album art workers run again; onStop sets this to true.
            mAlbumartLoader.setExitTasksEarly(false);
        }
    }

    @Override
    public void onResume() {
        ELog.i();
        super.onResume();
        if (!mIsInitialized) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged(); // To sync and update ListView
            }

            // The account check runs off the main thread. When it reports a change, forceLoad is
            // posted back to the main looper so the loader is only driven from the main thread.
            final Thread cloudStatusCheckThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Checked again on the worker thread because the fragment may have paused
                        // before the thread ran.
                        if (isResumedFragment()) {
                            if (isChangeCloudAccountStatus() == true) {
                                ELog.d("cloud account status was changed");
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Loader<Cursor> loader = getLoader();
                                            if (loader != null) {
                                                ((CursorLoader)loader).forceLoad();
                                            }
                                        } catch (Exception e) {
                                            ELog.w(e.toString());
                                        }
                                    }
                                });
                            } else {
                                ELog.i("cloud account status was Not changed");
                            }
                        }
                    } catch (Exception e) {
                        ELog.e(e.toString());
                    }
                }
            });
            cloudStatusCheckThread.start();
        }

        // Cached counts for playlist ids -4 and -1 are dropped on every resume so they are
        // recounted the next time they are read.
        PlaylistUtils.removePlaylistCountCache(-4L);
        PlaylistUtils.removePlaylistCountCache(-1L);
        // In keypad mode, focus moves to the list after 1 second only when nothing has focus or a
        // ListView has it, and this tab is the current fragment.
        if (MusicUtils.isHWKeypadMode(getActivity())) {
            if ((getActivity().getCurrentFocus() == null || getActivity().getCurrentFocus() instanceof ListView) &&
                    (((MusicBrowserActivity) getActivity()).getCurrentFragment() instanceof PlaylistBrowserFragment)) {
                mListFocusHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }

        if (MusicConfig.SUPPORT_INAPPAD && MusicAdManager.getInstance() != null) {
            MusicAdManager.getInstance().refreshAd(getActivity(), 65, null);
        }
        ((IFontManager) getActivity()).onFragmentLoadComplete();
        // After this point every resume runs the adapter refresh and the cloud account check.
        mIsInitialized = false;
    }

    @Override
    public void onPause() {
        ELog.i();
        // remove pending focus handler messages
        mListFocusHandler.removeMessages(0);
        mActionBarFocusHandler.removeMessages(0);

        if (cloudAccountSum == -1) {
            isChangeCloudAccountStatus();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        ELog.i();
        super.onStop();
        if (mAlbumartLoader != null) {
            // stop workers when the fragment stops
            mAlbumartLoader.setExitTasksEarly(true);
        }

        // Roll back the content change taken in onStart if its update is still pending.
        if (mLoaderUpdateHandler.hasMessages(0)) {
            mLoaderUpdateHandler.removeMessages(0);
            final Loader<Cursor> loader = getLoader();
            if (loader != null) {
                loader.rollbackContentChanged();
            }
        }
    }

    @Override
    public void onDestroyView() {
        ELog.i();
        if (mAdapter != null) {
            mAdapter.swapCursor(null);
            mAdapter = null;
        }
        if (mAddToPlaylistSubMenu != null) {
            mAddToPlaylistSubMenu.close();
        }
        MusicUtils.dismissAllPopup();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        ELog.i();
        if (mAlbumartLoader != null) {
            mAlbumartLoader.unregisterClearCachedDataReceiver();
        }
        getLoaderManager().destroyLoader(4);
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater qMenuInflater) {
        // don't create options menu when fragment status is not created.
        if (!isAdded()) {
            ELog.w("Fragment is not added to its activity.");
            return;
        }

        if (!(((MusicBrowserActivity) getActivity()).getCurrentFragment()
                instanceof PlaylistBrowserFragment)) {
            ELog.w("Fragment is not PlaylistBrowserFragment.");
            return;
        }

        if (mLoaderFinish == false) {
            ELog.d("mLoaderFinish : " + mLoaderFinish);
            return;
        }

        menu.clear();

        ELog.d("mAutoCreatedPlaylistCnt = " + mAutoCreatedPlaylistCnt);

        //Validate Empty List
        try {
            // For example, with 3 auto-created rows (header, create-new, podcasts), a 3-row cursor
            // is treated as empty and a 4-row cursor is not. A StaleDataException from a closed
            // cursor leaves the menu cleared and returns.
            if (mPlaylistCursor != null && (mPlaylistCursor.getCount() > mAutoCreatedPlaylistCnt)) {
                mIsEmptyItem = false;
            } else {
                mIsEmptyItem = true;
            }
        } catch (StaleDataException ex) {
            ELog.w(ex.toString());
            ELog.d("mIsEmptyItem : " + mIsEmptyItem);
            return;
        }
        ELog.d("mIsEmptyItem : " + mIsEmptyItem);
        ISelectableActivity iSelectableActivity = getSelectableActivity();
        if (iSelectableActivity != null && iSelectableActivity.isSelectionMode()) {
            return;
        }
        if (!mCreateShortcut) {

            // The carrier client entry (id 67) is added only when the client package's enabled
            // state is default or enabled; any disabled state leaves it out.
            if (MusicConfig.CARRIER == 5000
                    && MusicUtils.isInstallVerizonClient(getActivity())) {
                int appState = getActivity().getPackageManager()
                        .getApplicationEnabledSetting("com.vcast.mediamanager");
                if (appState == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
                        || appState == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                    menu.add(1, 67, Menu.NONE,
                            MusicUtils.getVerizonClientName(getActivity()));
                }
            }

            int iconColor = ThemeUtils.getMenuIconColor(getActivity());
            boolean isInMultiWindowMode = getActivity().isInMultiWindowMode();
            boolean isInDesktopMode = MusicUtils.isRunningOnDesktopDisplay(getActivity());
            boolean isBoomBoxShowEffectSupported = PhonecertHelper.isBoomBoxShowSupported(getActivity());
            boolean isBeatLightSupported = PhonecertHelper.isBeatLightSupported(getActivity());

            ELog.d("isInMultiWindowMode = " + isInMultiWindowMode);
            ELog.d("isInDesktopMode = " + isInDesktopMode);
            ELog.d("isBoomBoxShowSupported = " + isBoomBoxShowEffectSupported);
            ELog.d("isBeatLightSupported = " + isBeatLightSupported);

            // The effect entry and the hi-fi entry are mutually exclusive, and the effect entry
            // wins when both flags are set.
            if (MusicConfig.SUPPORT_GLOBAL_AUDIO_EFFECT) {
                Drawable drawable = getActivity().getDrawable(R.drawable.ic_menu_other_effect);
                // mutate() gives this drawable its own state so the color filter does not spread
                // to other drawables loaded from the same resource.
                drawable.mutate().setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
                menu.add(1, 80, Menu.NONE, R.string.sound_quality_effect_title)
                        .setIcon(drawable).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            } else if (MusicConfig.SUPPORT_HIFI_MODE) {
                Drawable drawable = getActivity().getDrawable(R.drawable.ic_t_hifi);
                drawable.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
                menu.add(1, 78, Menu.NONE,
                    MusicConfig.IS_QUAD_DAC ? R.string.hifi_quad_mode_NORMAL : R.string.hifi_mode_NORMAL)
                    .setIcon(drawable).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }

            // The new-playlist action sits in the action bar only when no floating action button
            // is offered for it.
            if (!FABUtils.isFABSupported(getActivity())) {
                Drawable drawable = getActivity().getDrawable(R.drawable.ic_t_list_add);
                drawable.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
                menu.add(1, 25, Menu.NONE, R.string.sp_Newplaylist_NORMAL)
                        .setIcon(drawable).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }

            Drawable drawable = getActivity().getDrawable(R.drawable.ic_t_search);
            drawable.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
            menu.add(2, 19, Menu.NONE, R.string.search_title).
                    setIcon(drawable).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            if (MusicConfig.CARRIER == 2000) {
                MusicUtils
                        .addOnlineStoreMenu(getActivity(), menu,
                                1, 30,
                                Menu.NONE);
            }

            // Add the plain menu entries when a hardware keypad is used.
            if(MusicUtils.isHWKeypadMode(getActivity())){
                menu.add(1, 25, Menu.NONE, R.string.sp_Newplaylist_NORMAL);
                menu.add(1, 19, Menu.NONE,
                        R.string.search_title);
            }

            // Group 3 holds only this select entry; onPrepareOptionsMenu hides the group while the
            // list has no user playlists.
            menu.add(3, 36, Menu.NONE, R.string.options_menu_select);
            if (MusicUtils.isSupportPullControl(getActivity())) {
                menu.add(1, 83,
                        Menu.NONE, R.string.sp_nearby_device_SHORT);
            }
            if (CloudMusicUtils.isUBoxVisible(getActivity())) {
                menu.add(1, 84,
                        Menu.NONE, R.string.sp_uplusbox_NORMAL);
            }

            if (MusicConfig.SUPPORT_BIGPOND) {
                menu.add(1, 85,
                        Menu.NONE, R.string.sp_label_top10_NORMAL);
            }
            if(CloudHubManager.checkCloudHubFramework(getActivity())) {
                menu.add(1, 86, Menu.NONE, R.string.sp_Cloud_NORMAL);
            }
            menu.add(1, 16, Menu.NONE, R.string.sp_Settings_NORMAL);
            if (MusicUtils.isHelpMenuVisible(getActivity())) {
                menu.add(1, 62, Menu.NONE, R.string.sp_help);
            }
        } // if(!mCreateShortcut)

        super.onCreateOptionsMenu(menu, qMenuInflater);
    }

    @Override
    public void setAnimateMove(boolean isAnimate) {
        ELog.d("isAnimate = " + isAnimate);
        if(mItemAnimator!=null) {
            mItemAnimator.setAnimateMove(isAnimate);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // don't prepare options menu when fragment status is not created.
        if (!isAdded()) {
            ELog.w("Fragment is not added to its activity.");
            return;
        }

        if (!(((MusicBrowserActivity) getActivity()).getCurrentFragment()
                instanceof PlaylistBrowserFragment)) {
            ELog.w("Fragment is not PlaylistBrowserFragment.");
            return;
        }

        if (mLoaderFinish == false) {
            ELog.d("mLoaderFinish : " + mLoaderFinish);
            return;
        }

        MusicUtils.setPartyShuffleMenuIcon(menu);

        if (mIsEmptyItem) {
            menu.setGroupVisible(3, false);
        } else {
            menu.setGroupVisible(3, true);
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (!isAdded()) {
            ELog.w("Fragment is not added to its activity.");
            return super.onOptionsItemSelected(item);
        }

        if (!(((MusicBrowserActivity) getActivity()).getCurrentFragment()
                instanceof PlaylistBrowserFragment)) {
            return super.onOptionsItemSelected(item);
        }

        Intent intent;
        switch (item.getItemId()) {

            case 8:
                MusicServiceHelper.togglePartyShuffle();
                break;

            case 9: {
                // play all music tracks ordered by title
                Cursor cursor = MusicUtils.query(getActivity(), MusicStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        CursorUtils.MUSIC_DB_PROJECTION, "is_music=1", null, "title_key");
                // The query cursor is only needed while playAll runs and is closed right after.
                if (cursor != null) {
                    MusicServiceHelper.playAll(getActivity(), cursor, 0, 900, true);
                    cursor.close();
                }
                break;
            }

            case 25:
            {
                intent = new Intent();
                intent.setClass(getActivity(), CreatePlaylist.class);
                intent.putExtra("keepInputStatus", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(intent, 25);
                break;
            }

            case 19:
                break;

            case 20: {
                Cursor playAllCursor = MusicUtils.getPlayAllCursor(getActivity());
                if (playAllCursor != null) {
                    MusicServiceHelper.playAll(getActivity(), playAllCursor,
                            0, 900);
                    playAllCursor.close();
                }
                break;
            }

            case 21:
            case 22:
            case 23:
            {
                return true;
            }

            case 71: {
                intent = new Intent();
                intent.setClass(getActivity(), MultiSelectionListActivity.class);
                intent.putExtra("listType", 4);
                intent.putExtra("actionType", item.getItemId());
                startActivity(intent);
                break;
            }

            case 30:
            {
                LDBUtils.sendLog(getActivity(), "Music_OverflowMenu", "MP3Ringtone");
                MusicUtils.startOnlineStore(getActivity());
                return true;
            }

            // launch external cloud client
            case 67: {
                LDBUtils.sendLog(getActivity(), "Music_OverflowMenu", "VZWCloud");
                MusicUtils.startVerizonClient(getActivity());
                return true;
            }

            case 31:
                MusicUtils.startVZWShop(getActivity());
                return true;

            case 62:
                LDBUtils.sendLog(getActivity(), "Music_OverflowMenu", "Help");
                intent = new Intent();
                intent.setClass(getActivity(), HelpListActivity.class);
                startActivity(intent);
                return true;

            case 16:
                LDBUtils.sendLog(getActivity(), "Music_OverflowMenu", "Settings");
                intent = new Intent();
                intent.setClass(getActivity(), SettingListActivity.class);
                startActivity(intent);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        } // switch(item.getItemId())
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        mCurFilter = TextUtils.isEmpty(newText) ? null : newText;
        getLoaderManager().restartLoader(4, null, this);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return true;
    }

    /**
     * Ids -1, -3, -5 and -6 are built from their own queries, and those helpers show the empty
     * toast themselves. Any other id is treated as a user playlist and shows the toast when its
     * song list is null. Callers stop whenever null comes back. For example, -5 yields up to 25 of
     * the most played track ids.
     */
    private long[] getSongSystemPlaylist(long playlistId) {
        long[] list = null;
        if (playlistId == -1L) {
            list = shareRecentlyAdded();
            if (list != null) {
                return list;
            }
        } else if (playlistId == -3L) {
            list = sharePodcasts();
            if (list != null) {
                return list;
            }
        } else if (playlistId == -5L) {
            list = shareMostPlayed();
            if (list != null) {
                return list;
            }
        } else if (playlistId == -6L) {
            list = shareRecentlyPlayed();
            if (list != null) {
                return list;
            }
        } else {
            list = MusicUtils.getSongListForPlaylist(getActivity(), playlistId);
            if (list == null) {
                MusicUtils.showToast(getActivity(), getString(R.string.music_text_empty));
                return null;
            }
            return list;
        }
        return null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        ELog.d();
        int lastposition = mLayoutManager.findFirstCompletelyVisibleItemPosition();
        ELog.d("lastposition = " + lastposition);
        mAdapter.onConfigurationChanged();
        mRecyclerView.setAdapter(mAdapter);

        if (mAdapter != null) {
            mLayoutManager.scrollToPosition(lastposition);
        } else {
            ELog.d("mAdapter is null");
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        ELog.i("item.getItemId()" + item.getItemId());

        if (!isAdded()) {
            ELog.w("Fragment is not added to its activity.");
            return false;
        }

        if (!(((MusicBrowserActivity)getActivity()).getCurrentFragment() instanceof PlaylistBrowserFragment)) {
            return false;
        }

        // Items chosen from a submenu can arrive without menu info, so the last stored info is
        // used in that case.
        RecyclerViewContextMenuInfo recyclerInnfo = (RecyclerViewContextMenuInfo) item.getMenuInfo();
        if (recyclerInnfo != null) {
            mContextMenuInfo = recyclerInnfo;
        } else {
            recyclerInnfo = mContextMenuInfo;
        }

        switch (item.getItemId()) {
            case 530: {
                LDBUtils.sendLog(getActivity(), "Music_ContextMenu", "AddToPlaylist");
                long[] songList = getSongSystemPlaylist(recyclerInnfo.id);
                if (songList == null) {
                    return true;
                }
                PlaylistUtils.showPlaylistDialog(getActivity(), songList, 4);
                return true;
            }

            case 503: {
                long[] songList = getSongSystemPlaylist(recyclerInnfo.id);
                if (songList == null) {
                    return true;
                }
                // The target playlist id comes from the item's intent and defaults to 0 when the
                // extra is missing.
                long playlistId = item.getIntent().getLongExtra("playlist", 0L);
                PlaylistUtils.addingItems(getActivity(), songList, playlistId);
                return true;
            }

            case 501 : {
                // System ids play the results of their own queries; every other id is played as a
                // user playlist.
                if (recyclerInnfo.id == -1L) {
                    playRecentlyAdded();
                } else if (recyclerInnfo.id == -3L) {
                    playPodcasts();
                } else if (recyclerInnfo.id == -5L) {
                    playMostPlayed();
                } else if (recyclerInnfo.id == -6L) {
                    playRecentlyPlayed();
                } else {
                    playPlaylist(recyclerInnfo.id);
                }
                return true;
            }

            case 502: {
                LDBUtils.sendLog(getActivity(), "Music_ContextMenu", "Remove");
                long[] list = new long[1];
                // The delete popup receives the single playlist id together with its adapter
                // position, and the popup performs the removal.
                list[0] = (int) recyclerInnfo.id;
                Bundle b = new Bundle();
                b.putString("description", getString(R.string.remove_this_playlist));
                b.putLongArray("items", list);
                int[] posList = {recyclerInnfo.position};
                b.putIntArray("posList", posList);
                b.putBoolean("fromContextMenu", true);
                b.putBoolean("showtoast", true);
                b.putBoolean("playlist", true);
                Intent PlaylistDeleteIntent = new Intent();
                PlaylistDeleteIntent.putExtras(b);
                MusicUtils.createDeletePopup(getActivity(), PlaylistDeleteIntent, R.string.sp_remove_from_playlist_NORMAL);
                return true;
            }

            case 506: {
                LDBUtils.sendLog(getActivity(), "Music_ContextMenu", "Rename");
                Intent renameintent = new Intent();

                renameintent.setClass(getActivity(), RenamePlaylist.class);
                renameintent.putExtra("rename", recyclerInnfo.id);
                startActivityForResult(renameintent, 506);
                return true;
            }

            case 504: {

                long[] songList = getSongSystemPlaylist(recyclerInnfo.id);
                if (songList == null) {
                    return true;
                }
                // The song list is passed on, and request code 504 later expects "songList" in
                // the result data.
                Intent intent = new Intent();
                intent.setClass(getActivity(), CreatePlaylist.class);
                intent.putExtra("songList", songList);
                startActivityForResult(intent, 504);
                return true;
            }

            case 512: {
                long[] songList = getSongSystemPlaylist(recyclerInnfo.id);
                if (songList == null) {
                    return true;
                }
                PlaylistUtils.addToCurrentPlaylist(getActivity(), songList);
                return true;
            }

            case 529: {
                long[] songList = getSongSystemPlaylist(recyclerInnfo.id);
                if (songList == null) {
                    return true;
                }
                PlaylistUtils.addToFavoritePlaylist(getActivity(), songList);
                return true;
            }

            case 508: {
                LDBUtils.sendLog(getActivity(), "Music_ContextMenu", "Share");
                long[] songList = getSongSystemPlaylist(recyclerInnfo.id);
                if (songList == null) {
                    return true;
                }
                MusicUtils.createSharePopup(getActivity(), songList);
                return true;
            }
            default:
                break;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ELog.d();
        switch (requestCode) {

            case 7:
                // Returning from the cloud browser only rebinds the existing rows; no reload is
                // started.
                mAdapter.notifyDataSetChanged();
                break;

            case 25:
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), MultiSelectionListWithSearchActivity.class);
                        intent.putExtra("listType", 1);
                        // The new playlist id is the last path segment of the returned URI; for
                        // example, a URI ending in "/15" passes 15. A non-numeric segment would
                        // throw NumberFormatException.
                        intent.putExtra("playlistId", Integer.valueOf(uri.getLastPathSegment()));
                        intent.putExtra("actionType", 25);
                        startActivityForResult(intent, 22);
                    }
                }
                break;

            case 22:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String playlistId = null;

                    playlistId = data.getStringExtra("playlist_id");
                    ELog.d("playlistId = " + playlistId);

                    if (playlistId != null) {
                        Intent intent = new Intent(Intent.ACTION_EDIT);
                        intent.setDataAndType(Uri.EMPTY, "vnd.android.cursor.dir/track");
                        intent.setClass(getActivity(),
                                EditablePlaylistActivity.class);
                        intent.putExtra("playlist", playlistId);
                        intent.putExtra("playlistId", playlistId);
                        startActivity(intent);
                    }
                }
                // Runs whatever the result code was, so even a cancelled track selection reloads
                // the list.
                restartCursorLoader();
                break;

            case 504:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Uri getUri = data.getData();
                    if (getUri != null) {
                        long[] newPlayList = data.getLongArrayExtra("songList");
                        // The newly created playlist's id is parsed from the last segment of the
                        // result URI, and the song list passed in at request time comes back in
                        // the result data.
                        long playlistId = Long.parseLong(getUri.getLastPathSegment());
                        PlaylistUtils.addingItemsNewPlaylist(this.getActivity(), newPlayList, playlistId);
                    }
                }
                break;

            case 506:
                // Reloads after renaming whether the rename was confirmed or cancelled.
                restartCursorLoader();
                break;

            default:
                break;
        } // switch(requestCode)
    }

    // Returns the ids of the recently added tracks.
    private long[] shareRecentlyAdded() {
        final String[] CREATE_PLAYLIST_PROJECTION = new String[] {
        MediaStore.Audio.Media._ID
        };

        Uri uri = MusicStore.Audio.Media.EXTERNAL_CONTENT_URI;

        // The "numweeks" preference defaults to 2. For example, 2 * (3600 * 24 * 7) = 1,209,600
        // seconds are subtracted from the current time.
        int mContentChooseWeek = MusicUtils.getIntPref(getActivity(), "numweeks", 2) * (3600 * 24 * 7); // past week
        // DATE_ADDED is stored in seconds, so the current time is converted from milliseconds
        // before the cutoff is subtracted.
        long date = System.currentTimeMillis() / 1000 - mContentChooseWeek;

        final String where = MediaStore.MediaColumns.DATE_ADDED
                + ">"
                + date + " AND " + MediaStore.Audio.AudioColumns.IS_MUSIC
                + "=1";
        Cursor cursor = MusicUtils.query(getActivity(), uri, CREATE_PLAYLIST_PROJECTION,
                where, null, MediaStore.Audio.Media.TITLE_KEY);
        // A null or empty result shows the empty toast, closes any cursor, and returns null so
        // callers stop.
        if (cursor == null || (cursor != null && cursor.getCount() == 0)) {
            MusicUtils.showToast(getActivity(), getString(R.string.music_text_empty));
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            return null;
        }

        long [] list;
        try {
            int len = cursor.getCount();
            list = new long[len];
            // The cursor starts before its first row, so each moveToNext advances to row i; column
            // 0 is _ID, the only projected column.
            for (int i = 0; i < len; i++) {
                cursor.moveToNext();
                list[i] = cursor.getLong(0);
            }
        } catch (SQLiteException e) {
            return null;
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Collects the ids of tracks flagged as both podcast and music, ordered by title key, with the
     * same empty handling as shareRecentlyAdded.
     */
    private long[] sharePodcasts() {
        final String[] CREATE_PLAYLIST_PROJECTION = new String[] {
        MediaStore.Audio.Media._ID
        };

        Uri uri = MusicStore.Audio.Media.EXTERNAL_CONTENT_URI;

        final String where = MediaStore.Audio.Media.IS_PODCAST
                + "=1 AND " + MediaStore.Audio.AudioColumns.IS_MUSIC
                + "=1";

        Cursor cursor = MusicUtils.query(getActivity(), uri, CREATE_PLAYLIST_PROJECTION,
                where, null, MediaStore.Audio.Media.TITLE_KEY);

        if (cursor == null || (cursor != null && cursor.getCount() == 0)) {
            MusicUtils.showToast(getActivity(), getString(R.string.music_text_empty));
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            return null;
        }

        long [] list;
        try {
            int len = cursor.getCount();
            list = new long[len];
            for (int i = 0; i < len; i++) {
                cursor.moveToNext();
                list[i] = cursor.getLong(0);
            }
        } catch (SQLiteException e) {
            return null;
        } finally {
            cursor.close();
        }
        return list;
    }

    private long[] shareRecentlyPlayed() {

        final String[] CREATE_PLAYLIST_PROJECTION = new String[] {
        MediaStore.Audio.Media._ID
        };

        Uri uri = MusicStore.Audio.Media.EXTERNAL_CONTENT_URI;

        uri = Uri.withAppendedPath(uri, "date_played");
        // at most 25 tracks are shared
        String strExposure = "25";
        int intExposure = Integer.parseInt(strExposure);

        final String where = "date_played>0 AND " + MediaStore.Audio.AudioColumns.IS_MUSIC
                + "=1";

        // The extra argument caps the result at 25 rows, applied after the descending sort.
        Cursor cursor = MusicUtils.query(getActivity(), uri, CREATE_PLAYLIST_PROJECTION,
                where, null, "date_played DESC", intExposure);

        if (cursor == null || (cursor != null && cursor.getCount() == 0)) {
            MusicUtils.showToast(getActivity(), getString(R.string.music_text_empty));
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            return null;
        }

        long[] list;
        try {
            int len = cursor.getCount();
            list = new long[len];
            for (int i = 0; i < len; i++) {
                cursor.moveToNext();
                list[i] = cursor.getLong(0);
            }
        } catch (SQLiteException e) {
            return null;
        } finally {
            cursor.close();
        }
        return list;
    }

    private long[] shareMostPlayed() {
        // Collects the ids of up to 25 tracks with a positive count_played, highest count first,
        // with the same null and empty handling as the other share helpers.
        final String[] CREATE_PLAYLIST_PROJECTION = new String[] {
        MediaStore.Audio.Media._ID
        };

        Uri uri = MusicStore.Audio.Media.EXTERNAL_CONTENT_URI;

        uri = Uri.withAppendedPath(uri, "count_played");

        String strExposure = "25";
        int intExposure = Integer.parseInt(strExposure);

        final String where = "count_played>0 AND "
                + MediaStore.Audio.AudioColumns.IS_MUSIC
                + "=1";

        Cursor cursor = MusicUtils.query(getActivity(), uri, CREATE_PLAYLIST_PROJECTION,
                where, null, "count_played DESC", intExposure);

        if (cursor == null || (cursor != null && cursor.getCount() == 0)) {
            MusicUtils.showToast(getActivity(), getString(R.string.music_text_empty));
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            return null;
        }
        long [] list;
        try {
            int len = cursor.getCount();
            list = new long[len];
            for (int i = 0; i < len; i++) {
                cursor.moveToNext();
                list[i] = cursor.getLong(0);
            }
        } catch (SQLiteException e) {
            return null;
        } finally {
            cursor.close();
        }
        return list;
    }

    private void playRecentlyAdded() {
        // Unlike shareRecentlyAdded, no age cutoff is applied here; every music track is queued,
        // newest first, starting at index 0. Exceptions are logged, and the cursor is closed
        // whether or not playback started.
        Uri uri = MusicStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = null;
        try {
            final String whereclause = MediaStore.Audio.AudioColumns.IS_MUSIC
                    + "=1";
            cursor = MusicUtils.query(getActivity(), uri, CursorUtils.MUSIC_DB_PROJECTION, whereclause,
                    null, MediaStore.MediaColumns.DATE_ADDED + " DESC");
            MusicServiceHelper.playAll(getActivity(), cursor, 0,
                    900);
        } catch (Exception e) {
            ELog.e(e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void playPodcasts() {
        // Queues every track flagged as both podcast and music, in title-key order, starting at
        // the first track.
        Uri uri = MusicStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = null;
        try {
            final String whereclause = MediaStore.Audio.Media.IS_PODCAST
                    + "=1 AND " + MediaStore.Audio.AudioColumns.IS_MUSIC
                    + "=1";
            cursor = MusicUtils.query(getActivity(), uri, CursorUtils.MUSIC_DB_PROJECTION,
                    whereclause, null, MediaStore.Audio.Media.TITLE_KEY);
            MusicServiceHelper.playAll(getActivity(), cursor, 0,
                    900);
        } catch (Exception e) {
            ELog.e(e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void playRecentlyPlayed() {
        // Queues up to 25 tracks with a positive date_played, most recent first; the cursor is
        // closed in every case.
        Uri uri = MusicStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = null;
        try {
            uri = Uri.withAppendedPath(uri, "date_played");

            // at most 25 tracks are played
            String strExposure = "25";
            int intExposure = Integer.parseInt(strExposure);

            String whereClause = "date_played>0 AND " + MediaStore.Audio.AudioColumns.IS_MUSIC
                    + "=1";
            cursor = MusicUtils.query(getActivity(), uri, CursorUtils.MUSIC_DB_PROJECTION,
                    whereClause, null, "date_played DESC", intExposure);
            MusicServiceHelper.playAll(getActivity(), cursor, 0,
                    900);
        } catch (Exception e) {
            ELog.e(e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void playMostPlayed() {
        // Queues up to 25 tracks with a positive count_played, highest count first, using the same
        // close-in-finally pattern.
        Uri uri = MusicStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = null;

        try {
            uri = Uri.withAppendedPath(uri, "count_played");

            String strExposure = "25";
            int intExposure = Integer.parseInt(strExposure);

            String whereClause = "count_played>0 AND "
                    + MediaStore.Audio.AudioColumns.IS_MUSIC
                    + "=1";
            cursor = MusicUtils.query(getActivity(), uri, CursorUtils.MUSIC_DB_PROJECTION,
                    whereClause, null, "count_played DESC", intExposure);
            MusicServiceHelper.playAll(getActivity(), cursor, 0,
                    900);
        } catch (Exception e) {
            ELog.e(e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void playPlaylist(long playlistId) {
        // Wraps the single id in an array so the list-based track lookup can be reused, then
        // starts playback at track index 0.
        long[] list = new long[1];
        list[0] = playlistId;
        List<TrackInfo> trackInfos = CursorUtils.getTrackListForPlaylists(getActivity(), list);
        MusicServiceHelper.playTrack(getActivity(), trackInfos, 0, 900);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        ELog.i();
        if (mCreateShortcut) {
            return;
        }
        RecyclerViewContextMenuInfo mi = (RecyclerViewContextMenuInfo) menuInfo;
        if (mi == null) {
            ELog.w("mi is null.");
            return;
        }

        if (mi.id < -6L) {
            return;
        }

        if (mi.id >= 0L) {
            menu.add(Menu.NONE, 530, Menu.NONE, R.string.add_to_playlist);
            menu.add(Menu.NONE, 502, Menu.NONE, R.string.sp_remove_from_playlist_NORMAL);
            menu.add(Menu.NONE, 506, Menu.NONE, R.string.sp_rename_playlist_menu_NORMAL);
        }

        // The cursor must sit on the pressed row before the title and the _ID are read, because
        // both read the current row.
        mPlaylistCursor.moveToPosition(mi.position);
        String HeaderTitle = getContextHeaderTitle(mi.id);

        menu.setHeaderTitle(HeaderTitle);

        mCurrentPlaylistId = mPlaylistCursor.getString(mPlaylistCursor
                .getColumnIndexOrThrow(MediaStore.Audio.Playlists._ID));

        super.onCreateContextMenu(menu, v, menuInfo);
    }

    /**
     * System ids map to fixed strings. Any other id reads NAME from the current row of
     * mPlaylistCursor, so the caller must position the cursor first.
     */
    private String getContextHeaderTitle(long id) {
        String headerTitle;
        if (id == -1L) {
            headerTitle = getString(R.string.recentlyadded);
        } else if (id == -3L) {
            headerTitle = getString(R.string.podcasts_listitem);
        } else if (id == -6L) {
            headerTitle = getString(R.string.sp_RECENTLYPLAYED_NORMAL);
        } else if (id == -5L) {
            headerTitle = getString(R.string.sp_MOSTPLAYED_PLAYLIST_NORMAL);
        } else {
            headerTitle = mPlaylistCursor.getString(mPlaylistCursor
                    .getColumnIndexOrThrow(MediaStore.Audio.Playlists.NAME));
        }
        ELog.d("mHeaderTitle ==>> " + headerTitle);
        return headerTitle;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri baseUri = MusicStore.Audio.Playlists.EXTERNAL_CONTENT_URI;

        String sortOrder = "date_added DESC";
        String where = MediaStore.Audio.Playlists.NAME + " != ''";

        mSortOrderType = PreferenceUtils.loadPlaylistSortOrder(getContext());
        if (mSortOrderType == SORT_ORDER_TYPE_ALPHABET) {
            final String sortKey = "substr(name, 1, 1)";
            sortOrder = GroupIndexApi.getStrGroupIndexSortOrderForPlaylist(getActivity(), sortKey);
        }

        CursorLoader loader = new CursorLoader(getActivity(), baseUri, PLAYLIST_SUMMARY_PROJECTION, where,
                null, sortOrder);
        try{
            if (MusicUtils.isMediaScannerScanning(getActivity())) {
                ELog.d("setUpdateThrottle");
                // While the media scanner runs, updates are delivered at most once every 10
                // seconds; restartCursorLoader and updateCursorLoaderThrottleTime change this
                // later.
                loader.setUpdateThrottle(10 * 1000);  // update throttle is 10 sec
            }
        } catch (Exception e) {
            ELog.w(e.getMessage());
        }
        return loader;
    }

    /**
     * A null, closed or empty loader cursor yields a merge of only the synthetic rows. A cursor
     * that is already a MergeCursor is returned as is. Otherwise the synthetic rows come first and
     * the playlists follow. getHeaderAndCloudCursor runs on every path, so mAutoCreatedPlaylistCnt
     * is recomputed each time.
     */
    private Cursor getMergedCursor(final Cursor curosr) {
        final MatrixCursor matrixCursor = getHeaderAndCloudCursor();
        if (curosr == null) {
            ELog.d("Cursor is null");
            return new MergeCursor(new Cursor[] { matrixCursor });
        }

        if (curosr.isClosed()) {
            ELog.w("Cursor is closed");
            return new MergeCursor(new Cursor[] { matrixCursor });
        }

        if (curosr.getCount() <= 0) {
            ELog.d("Cursor is empty");
            return new MergeCursor(new Cursor[] { matrixCursor });
        }

        if (curosr instanceof MergeCursor) {
            ELog.d("Already wrapped");
            return curosr;
        }

        MergeCursor mergeCursor = new MergeCursor(new Cursor[] { matrixCursor, curosr });
        ELog.i(mergeCursor.toString());

        return mergeCursor;
    }

    // Builds the rows shown above the user playlists: header, new playlist, cloud and podcast entries.
    private MatrixCursor getHeaderAndCloudCursor() {
        final MatrixCursor matrixCursor = new MatrixCursor(PLAYLIST_SUMMARY_PROJECTION);

        // for creating shortcut
        if (mCreateShortcut) {
            // The play-all row is placed first but is not counted in mAutoCreatedPlaylistCnt.
            final ArrayList<Object> playAllRow = new ArrayList<Object>(2);
            playAllRow.add(-2L);
            playAllRow.add(getString(R.string.play_all));
            matrixCursor.addRow(playAllRow);
        }

        final ArrayList<Object> playlistRow = new ArrayList<Object>(2);
        playlistRow.add(-8L);
        playlistRow.add(getString(R.string.playlists_title));
        matrixCursor.addRow(playlistRow);

        final ArrayList<Object> newPlaylistRow = new ArrayList<Object>(2);
        newPlaylistRow.add(-9L);
        newPlaylistRow.add(getString(R.string.create_new_playlist));
        matrixCursor.addRow(newPlaylistRow);

        // Reset on every build and then increased once per optional row added below.
        mAutoCreatedPlaylistCnt = DEFAULT_PLAYLIST_COUNT;

        if (!mCreateShortcut) {
            if (CloudMusicUtils.isUBoxVisible(getActivity())) {
                // Starts a session-id request when none is stored; the row is added either way.
                if (CloudMusicUtils.mSessionId == null) {
                    // request the session id in background
                    CloudMusicUtils.getSessionId(getActivity());
                }

                final ArrayList<Object> ubox = new ArrayList<Object>(2);
                ubox.add(-7L);
                ubox.add(getString(R.string.sp_UBox_playlists_NORMAL));
                matrixCursor.addRow(ubox);
                mAutoCreatedPlaylistCnt++;
            }

            // one row for each supported cloud service
            if(CloudHubManager.checkCloudHubFramework(getActivity())){
                ArrayList<Long> mCloudList = CloudHubManager.getSupportCloudList(getActivity(), true);

                if (mCloudList != null)
                {
                    Long cCode;

                    ELog.d("cloudList count = " + mCloudList.size());
                    for (int i = 0; i < mCloudList.size(); i++)
                    {
                        cCode = mCloudList.get(i);
                        final ArrayList<Object> cloudRow = new ArrayList<Object>(2);
                        // Row ids are the negated cloud codes; for example, code 12 becomes -12,
                        // which the click handler routes to the cloud browser.
                        cloudRow.add(-1L * cCode);

                        // keep the text direction for right-to-left locales
                        if (MusicUtils.isR2LLanguage()) {
                            cloudRow.add("\u200E" + String.format(getString(R.string.sp_cloud_playlist), CloudHubManager.getCloudName(getActivity(), cCode)));
                        } else {
                            cloudRow.add(String.format(getString(R.string.sp_cloud_playlist), CloudHubManager.getCloudName(getActivity(), cCode)));
                        }
                        matrixCursor.addRow(cloudRow);
                    }
                    // Adds one per cloud row, so with a count of 3 cloud services the total grows
                    // by 3.
                    mAutoCreatedPlaylistCnt = mAutoCreatedPlaylistCnt + mCloudList.size();
                }
            }
        } // if(!mCreateShortcut)

        Cursor cloudCursor = null;
        int podcastCount = 0;

        try {
            // Counts every file flagged as a podcast, without the music filter that the play and
            // share helpers use. A failed query leaves the count at 0, so no podcast row is added.
            cloudCursor = MusicUtils.query(getActivity(),
                    MusicStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                    MediaStore.Audio.Media.IS_PODCAST
                            + "=1", null, null);
            podcastCount = cloudCursor.getCount();
        } catch (Exception e) {
            ELog.e(e.toString());
        } finally {
            if (cloudCursor != null) {
                cloudCursor.close();
            }
        }

        if (podcastCount > 0) {
            final ArrayList<Object> recentlyadded = new ArrayList<Object>(2);
            recentlyadded.add(-3L);
            recentlyadded.add(getString(R.string.podcasts_listitem));
            matrixCursor.addRow(recentlyadded);
            mAutoCreatedPlaylistCnt++;
        }
        return matrixCursor;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        ELog.d();
        if (!isAdded()) {
            ELog.w("Fragment is not added to its activity.");
            return;
        }
        mLoaderFinish = true;

        if (mAdapter != null) {
            // Set before the swap so the adapter rebuilds its check-state information for the new
            // rows.
            mAdapter.setForceToInitCheckListInfos(true);
            mAdapter.swapCursor(getMergedCursor(cursor));
            mPlaylistCursor = mAdapter.getCursor();
        }

        if (mPlaylistCursor != null) {
            // Two or fewer merged rows counts as empty here; in keypad mode focus then moves to
            // the action bar after 200 ms.
            boolean isEmpty = mPlaylistCursor.getCount() <= 2;

            if (isEmpty) {
                if (MusicUtils.isHWKeypadMode(getActivity())) {
                    // request focus to ActionBar
                    mActionBarFocusHandler.removeMessages(0);
                    mActionBarFocusHandler.sendEmptyMessageDelayed(0, 200);
                }
            }

            ELog.d("isEmpty : " + isEmpty);
        } else {
            getActivity().closeContextMenu();

            if (MusicUtils.isHWKeypadMode(getActivity())) {
                // request focus to ActionBar
                mActionBarFocusHandler.removeMessages(0);
                mActionBarFocusHandler.sendEmptyMessageDelayed(0, 200);
            }
        }
        MusicUtils.setEmptyView(getActivity(), getView(), TAG, false);

        // Observe the media database for changes
        try {
            if (cursor != null) {
                // setNotificationUris with a list exists only above API level 28, so older
                // versions observe just the media URI. CursorLoader watches the cursor for these
                // notifications, which is what makes playlist and file changes trigger a reload.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    List<Uri> list = new ArrayList<Uri>();
                    list.add(MusicStore.Audio.Media.EXTERNAL_CONTENT_URI);
                    list.add(MusicStore.Audio.Playlists.EXTERNAL_CONTENT_URI);
                    list.add(MusicStore.Audio.Playlists.EXTERNAL_PRIMARY_CONTENT_URI);
                    list.add(MediaStore.Files.getContentUri("external"));
                    cursor.setNotificationUris(getActivity().getContentResolver(), list);
                } else {
                    cursor.setNotificationUri(getActivity().getContentResolver(), MusicStore.Audio.Media.EXTERNAL_CONTENT_URI);
                }
            }
        } catch (Exception e) {
            ELog.e(e.toString());
        }

        // The count cache is cleared so counts reflect the new data, and the options menu is
        // rebuilt now that mLoaderFinish is true. The activity must implement
        // OnFragmentStatusListener for the last call.
        MusicUtils.clearPlaylistCountCache();
        getActivity().invalidateOptionsMenu();
        ((OnFragmentStatusListener) getActivity()).onDataLoadFinished();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        ELog.i();
        if (mPlaylistCursor != null) {
            // The loader owns the cursor inside the adapter's merged cursor, so the adapter lets
            // go of it and the field is cleared so nothing reads a released cursor.
            if (mAdapter != null) {
                mAdapter.swapCursor(null);
            }
            mPlaylistCursor = null;
        }
    }

    @Override
    public void invalidateFragment() {
        ELog.d();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public ViewGroup getRootView() {
        RelativeLayout rootview = null;
        if (getView() != null) {
            rootview = (RelativeLayout) getView().findViewById(R.id.root_layout);
        }
        return rootview;
    }

    @Override
    public void requestFocus() {
        ELog.d();
        if (mRecyclerView != null) {
            mRecyclerView.requestFocus();
        }
    }

    /**
     * Any exception from the loader manager is logged and reported as null, so every caller checks
     * for null.
     */
    private Loader<Cursor> getLoader() {
        try {
            return getLoaderManager().getLoader(4);
        } catch (Exception e) {
            ELog.e(e.toString());
        }
        return null;
    }

    @Override
    public void updateCursorLoaderThrottleTime(long delayMS) {
        ELog.d("delayMS" + delayMS);
        try {
            Loader<Cursor> loader = getLoader();
            if (loader != null) {
                if (isResumedFragment()) {
                    ((CursorLoader) loader).cancelLoad();
                }
                ((CursorLoader) loader).setUpdateThrottle(delayMS);
            }
        } catch (Exception e) {
            ELog.w(e.toString());
        }
    }

    @Override
    public void stopCursorLoaderLoading() {
        ELog.d();
        try {
            Loader<Cursor> loader = getLoader();
            if (loader != null && isResumedFragment()) {
                ((CursorLoader) loader).stopLoading();
            }
        } catch (Exception e) {
            ELog.w(e.toString());
        }
    }

    @Override
    public void startCursorLoaderLoading() {
        ELog.d();
        try {
            Loader<Cursor> loader = getLoader();
            if (loader != null && isResumedFragment()) {
                ((CursorLoader) loader).startLoading();
            }
        } catch (Exception e) {
            ELog.w(e.toString());
        }
    }

    @Override
    public void restartCursorLoader() {
        ELog.d();
        try {
            Loader<Cursor> loader = getLoader();
            if (loader != null) {
                ((CursorLoader) loader).setUpdateThrottle(0);
                ((CursorLoader) loader).onContentChanged();
            }
        } catch (Exception e) {
            ELog.w(e.toString());
        }
    }

    @Override
    public void setContextMenuInfo(View view) {
        if (mRecyclerView != null) {
            ((QuickJumpableRecyclerView)mRecyclerView).setContextMenuInfo(view);
        }
    }

    @Override
    public int getFirstVisibileItemPosition() {
        if (mLayoutManager != null) {
            return mLayoutManager.findFirstVisibleItemPosition();
        }
        return -1;
    }

    @Override
    public int getLastVisibileItemPosition() {
        if (mLayoutManager != null) {
            return mLayoutManager.findLastVisibleItemPosition();
        }
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder getViewHolderAtPosition(int position) {
        if (mRecyclerView != null) {
            View view = mRecyclerView.getChildAt(position);
            if (view != null) {
                return mRecyclerView.getChildViewHolder(view);
            }
        }
        return null;
    }

    @Override
    public boolean isResumedFragment() {
        boolean isResumed = isResumed();
        ELog.d("isResumed() = " + isResumed);
        return isResumed;
    }

    @Override
    public boolean isRemovingFragment() {
        return isRemoving();
    }

    @Override
    public boolean isCurrentFragment() {
        MusicBrowserActivity activity = (MusicBrowserActivity) getActivity();
        if (activity.getCurrentFragment() instanceof PlaylistBrowserFragment) {
            return true;
        }
        return false;
    }

    @Override
    public RecyclerView getRecyclerView() {
        ELog.i();
        return mRecyclerView;
    }

    @Override
    public void setListEnable(boolean enable) {
        ELog.d();
        mRecyclerView.setEnabled(enable);
    }

    @Override
    public View findViewByPosition(int position) {
        ELog.d();
        return mLayoutManager.findViewByPosition(position);
    }

    @Override
    public int getChildCount() {
        ELog.d();
        return mRecyclerView.getChildCount();
    }

    @Override
    public void refreshList() {
        ELog.d();
        if (mAdapter != null) {
            mAdapter.setHeaderAdapter(null);
            mRecyclerView.setAdapter(mAdapter);
        }
    }

    @Override
    public ISelectableActivity getSelectableActivity() {
        if (getActivity() instanceof ISelectableActivity) {
            return (ISelectableActivity)getActivity();
        }
        return null;
    }

    @Override
    public ISelectableAdapter getSelectableAdapter() {
        if (mAdapter instanceof ISelectableAdapter) {
            return mAdapter;
        }
        return null;
    }

    @Override
    public Bundle getBundleForDeletePopup(int deleteType) {

        Bundle b = new Bundle();

        String desc = null;
        if (deleteType == 1) {
            desc = getString(R.string.remove_this_playlist);

            if ((mPlaylistCursor != null)
                    && (mPlaylistCursor.getCount() == (mAutoCreatedPlaylistCnt + 1))) {
                b.putBoolean("fromContextMenu", true);
            }
        } else {
            desc = getString(R.string.remove_selected_playlist);
        }

        b.putString("description", desc);
        b.putBoolean("playlist", true);

        return b;
    }

    @Override
    public void onAnimationsFinished() {
        ELog.d();
        ISelectableActivity mISelectableActivity = getSelectableActivity();
        if (mISelectableActivity == null) {
            ELog.d("iSelectableActivity null");
            return;
        }
        if (mISelectableActivity.isSelectionMode()) {
            mISelectableActivity.setSelectMode(0);
        }
        if ((mISelectableActivity instanceof IDeleteAnimation) &&
                (((IDeleteAnimation) mISelectableActivity).getDeleteAnimationState()
                        != 0)) {
            Loader<Cursor> loader = getLoader();
            if (loader != null) {
                ((CursorLoader) loader).onContentChanged();
            }
        }
        if ((mISelectableActivity instanceof IDeleteAnimation) &&
                (((IDeleteAnimation) mISelectableActivity).getDeleteAnimationState()
                        == 2)) {
            setAnimateMove(false);
            ((IDeleteAnimation) mISelectableActivity).setDeleteAnimationState(0);
            ((IDeleteAnimation) mISelectableActivity).startUpdateForAnimation();
        }
    }

    /**
     * Returns whether the cloud account state changed since the last check.
     */
    private boolean isChangeCloudAccountStatus() {
        ELog.i();
        // The class lock guards the static total, which is shared by instances and read both from
        // the resume worker thread and from onPause on the main thread.
        synchronized (PlaylistBrowserFragment.class) {
            if (mCloudHubEnable == CLOUDHUB_STATE.UNDEFINED) {
                if (CloudHubManager.checkCloudHubFramework(getActivity())) {
                    mCloudHubEnable = CLOUDHUB_STATE.AVAILABLE;
                } else {
                    mCloudHubEnable = CLOUDHUB_STATE.NOTAVAILABLE;
                }
            }
            if (mCloudHubEnable == CLOUDHUB_STATE.AVAILABLE) {
                // The first read reports a change whenever the total is 0 or more, so a sum of 0
                // on the first check counts as changed.
                if (PlaylistBrowserFragment.cloudAccountSum == -1) {
                    PlaylistBrowserFragment.cloudAccountSum = CloudMusicUtils.getCloudAccountSum(getActivity());
                    if (PlaylistBrowserFragment.cloudAccountSum > -1) { // login first time
                        return true;
                    } else { // logout or noclient
                        return false;
                    }
                } else {
                    // For example, a stored total of 2 and a new total of 3 stores 3 and returns
                    // true; a new total of 2 returns false.
                    int newAccountSum = CloudMusicUtils.getCloudAccountSum(getActivity());
                    if (newAccountSum != PlaylistBrowserFragment.cloudAccountSum) {
                        PlaylistBrowserFragment.cloudAccountSum = newAccountSum;
                        return true;
                    }
                }
            }
            return false;
        }
    }

    @Override
    public void deleteItem(int position) {

    }
}
