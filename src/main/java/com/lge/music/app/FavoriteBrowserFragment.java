/*
 * Shows the favorite songs (media rows with is_music=1, is_favorite=1 and a non-empty title) in a
 * RecyclerView, loading them with a CursorLoader and passing them to a FavoritesListAdapter.
 * onActivityCreated calls setAdapterViewer, which builds the album-art loader, adapter, tap
 * handlers, layout manager and item animator, then starts loader 6. onLoadFinished puts a
 * placeholder header row in front of the rows (getMergedCursor), keeps the adapter's cursor in
 * mTrackCursor, and switches between the list and the empty pane. Row taps, context menu items and
 * options menu items read mTrackCursor at adapter positions and start playback, playlist,
 * ringtone, delete and settings actions through helper classes. The interface methods near the end
 * let the host activity throttle or restart the loader, drive selection mode and delete
 * animations, and read visible positions and the header height.
 */
package com.lge.music.app;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.style.ClickableSpan;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SoundEffectConstants;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lge.lgdrm.Drm;
import com.lge.music.R;
import com.lge.music.app.multiselection.MultiSelectionListWithSearchActivity;
import com.lge.music.cloud.CloudMusicUtils;
import com.lge.music.cloudhub.CloudHubManager;
import com.lge.music.config.MusicConfig;
import com.lge.music.data.CursorInfo;
import com.lge.music.data.albumart.loader.AlbumartLoader;
import com.lge.music.playback.model.TrackInfo;
import com.lge.music.provider.MusicStore;
import com.lge.music.trim.TrimDialogManager;
import com.lge.music.trim.TrimInfo;
import com.lge.music.ui.adapter.entryscreen.FavoritesListAdapter;
import com.lge.music.ui.adapter.entryscreen.IFragmentInfo;
import com.lge.music.ui.common.recyclerview.EmptyDecoration;
import com.lge.music.ui.common.recyclerview.MusicLinearLayoutManager;
import com.lge.music.ui.common.recyclerview.RecyclerListAnimator;
import com.lge.music.ui.pinchview.GroupIndexApi;
import com.lge.music.ui.pinchview.PinchableFragment;
import com.lge.music.ui.pinchview.animation.IFontManager;
import com.lge.music.ui.quickjump.QuickJumpLayout;
import com.lge.music.ui.quickjump.QuickJumpableRecyclerView;
import com.lge.music.ui.selectmode.IDeleteAnimation;
import com.lge.music.ui.selectmode.ISelectableActivity;
import com.lge.music.ui.selectmode.ISelectableAdapter;
import com.lge.music.ui.selectmode.ISelectableFragment;
import com.lge.music.util.AlbumartUtils;
import com.lge.music.util.CursorUtils;
import com.lge.music.util.DrmUtils;
import com.lge.music.util.ELog;
import com.lge.music.util.LDBUtils;
import com.lge.music.util.MusicServiceHelper;
import com.lge.music.util.MusicUtils;
import com.lge.music.util.PlaylistUtils;
import com.lge.music.util.PreferenceUtils;
import com.lge.music.util.ThemeUtils;

import java.util.ArrayList;

public class FavoriteBrowserFragment extends Fragment implements SearchView.OnQueryTextListener, LoaderManager.LoaderCallbacks<Cursor>, MusicUtils.Defs, PinchableFragment, IFragmentCursorLoader, IFragmentInfo, QuickJumpLayout.OnQuickJumpLayoutListener, ISelectableFragment, RecyclerView.ItemAnimator.ItemAnimatorFinishedListener, IEmptyView {

    private static final String TAG = FavoriteBrowserFragment.class.getSimpleName();
    /**
     * Serves both as an options menu item id and as the request code for the CreatePlaylist
     * screen, so the SAVE_AS_PLAYLIST case in onActivityResult handles what onOptionsItemSelected
     * started.
     */
    private static final int SAVE_AS_PLAYLIST = 702;
    /**
     * Options menu item id that clears the playback queue in onOptionsItemSelected.
     */
    private static final int CLEAR_PLAYLIST = 704;
    /**
     * Moves focus to the first touchable view of the action bar, but only once that view is a
     * LinearLayout; until then it posts message 0 to itself again every 100 ms. Any exception,
     * such as a missing activity or an empty touchables list, is logged and ends the retries.
     * onPause removes pending messages.
     */
    Handler mActionBarFocusHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                ArrayList<View> touchables = MusicUtils.getActionBarView(getActivity()).getTouchables();
                if (touchables.get(0) instanceof LinearLayout) {
                    touchables.get(0).requestFocus();
                } else {
                    // Removing before re-sending keeps at most one retry queued at a time.
                    mActionBarFocusHandler.removeMessages(0);
                    mActionBarFocusHandler.sendEmptyMessageDelayed(0, 100);
                }
            } catch (Exception ee) {
                ELog.w(ee.toString());
            }
        }
    };
    /**
     * Created on the first onCreateLoader call only, with the same uri, projection, selection and
     * sort order as the loader. It is then passed to QuickJumpLayout.init after every load.
     */
    private CursorInfo mCursorInfo;
    /**
     * The cursor the adapter holds after the last onLoadFinished. When it has data, row 0 is the
     * placeholder header row, so adapter positions index it directly. It is set to null in
     * onLoaderReset.
     */
    private Cursor mTrackCursor;
    /**
     * Title of the row last opened in the context menu or passed to deleteItem. doSearch and the
     * trim dialogs read it.
     */
    private String mCurrentTrackName;
    private FavoritesListAdapter mAdapter;
    /**
     * Set in onCreateOptionsMenu and read in onPrepareOptionsMenu to hide menu group 0 while there
     * are no rows.
     */
    private boolean mIsEmptyItem;
    /**
     * Stays false until the first onLoadFinished. Both options-menu callbacks do nothing before
     * that.
     */
    private boolean mLoaderFinish = false;
    /**
     * Static, so every instance of this fragment shares it. Set from the context menu and read
     * later by onContextItemSelected and onActivityResult.
     */
    private static long mSelectedId;
    /**
     * Adapter position of the row whose context menu was opened. Because of the header row, it is
     * also the row index in mTrackCursor.
     */
    private int mSelectedPosition;
    /**
     * Set in onCreateLoader. getMergedCursor builds the placeholder row with these same columns so
     * that the MergeCursor's columns line up.
     */
    private String[] mProjection;
    private String mSortOrder;
    private AlbumartLoader mAlbumartLoader;
    private LinearLayoutManager mLayoutManager;

    /**
     * Gives focus to the list. onResume posts it with a 1 s delay in hardware-keypad mode, and
     * onPause removes it.
     */
    Handler mListFocusHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (mRecyclerView != null) {
                    mRecyclerView.requestFocus();
                }
            } catch (IllegalStateException e) {
                ELog.w(e.toString());
            }
        }
    };

    /**
     * A new manager is created for each ringtone request from the context menu. onActivityResult
     * reads its trim uri for contact ringtones, onPause pauses its player, and onDestroy dismisses
     * it.
     */
    private TrimDialogManager mTrimDialogManager;
    private RecyclerView mRecyclerView;
    private QuickJumpLayout mQuickJumpLayout;
    /**
     * When set, its pinch view follows the fragment: started in onResume, paused in onPause,
     * destroyed in onDestroyView, hidden on empty data and reloaded after each load.
     */
    private GroupIndexApi mGroupIndexApi = null;
    /**
     * Unregistered and cleared in onPause whenever it is set.
     */
    private BroadcastReceiver mOSPReceiver = null;
    private SubMenu addToPlaylistSubMenu = null;

    /**
     * Created with move animations off. setAnimateMove toggles them, and it reports completion
     * back to onAnimationsFinished.
     */
    private RecyclerListAnimator mItemAnimator;
    /**
     * Its bottom margin is adjusted by setEmptyViewMargin, and only while it is visible.
     */
    private View mEmptyView;
    private TextView mEmptyViewTextView = null;
    private TextView mTapToAddTextView = null;

    public FavoriteBrowserFragment() {

    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        ELog.i();

        // An adapter left over from an earlier attach is released here. setAdapterViewer returns
        // early while mAdapter is non-null, so without this the new view would never get a fresh
        // adapter and loader.
        if (mAdapter != null) {
            ELog.d("onDestroy was not called. mAapter is clear");

            try {
                mAdapter.swapCursor(null);
            } catch (Exception e) {
                ELog.e(e.toString());
            }
            mAdapter = null;
        }

        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ELog.LogI("FavoriteBrowserFragment.java", "onCreateView", "");

        ELog.LogEntryTimeModeI("List Layout Start");

        // Caches the empty-pane views used by setNofilesLayout and setEmptyViewMargin. The list
        // itself is looked up later in setAdapterViewer through getView(), which is only available
        // after this returns.
        View view = inflater.inflate(R.layout.fragment_common_recyclerview, container, false);

        mEmptyViewTextView = (TextView) view.findViewById(R.id.emptyViewText);
        mTapToAddTextView = (TextView) view.findViewById(R.id.tapToAddText);
        mEmptyView = view.findViewById(R.id.emptyView);

        return view;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ELog.LogI("FavoriteBrowserFragment.java", "onActivityCreated", "");
        ELog.LogEntryTimeModeI("List Layout End");

        // The list is built here rather than in onCreateView because setAdapterViewer looks up its
        // views through getView().
        setAdapterViewer(savedInstanceState);
    }

    public void setAdapterViewer(Bundle savedInstanceState) {//ui design adapter

        // Guards against building a second adapter, click handlers and loader while one already
        // exists. onDestroyView and onAttach clear mAdapter so that the next call rebuilds
        // everything.
        if (mAdapter != null) {
            ELog.d("List was crated already");
            return;
        }

        setHasOptionsMenu(true);

        // The default list artwork serves as both the cached fallback and the image shown while
        // art is loading.
        mAlbumartLoader = new AlbumartLoader(getActivity(), AlbumartUtils.getDefaultArtworkForList(getActivity()));
        mAlbumartLoader.addDefaultAlbumartCache();
        mAlbumartLoader.setLoadingImage(AlbumartUtils.getDefaultArtworkForList(getActivity()).getBitmap());

        View.OnClickListener headerOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.header_play_button) { //play
                    ELog.d("header play button");
                    // Builds the track list from the cursor currently shown and starts playback at
                    // index 0.
                    ArrayList<TrackInfo> trackList = CursorUtils.makeTrackList(mTrackCursor);
                    MusicServiceHelper.playTrack(getActivity(), trackList, 0, 900);
                    LDBUtils.sendLog(getContext(), "Music_List_Button", "PlayAll");
                } else if (view.getId() == R.id.header_shuffle_button) {
                    ELog.d("header shuffle button");
                    // Shuffle runs its own favorites query instead of using mTrackCursor.
                    shuffleAll();
                    LDBUtils.sendLog(getContext(), "Music_List_Button", "ShuffleAll");
                }
            }
        };

        mAdapter = new FavoritesListAdapter(getActivity(), mAlbumartLoader, null, this, headerOnClickListener);
        mAdapter.setFooter(true);
        mAdapter.setClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // getChildAdapterPosition returns a negative value (NO_POSITION) for a view that
                // is not bound to a row, for example while it is being removed, so such taps are
                // ignored.
                int position = mRecyclerView.getChildAdapterPosition(v);
                ELog.d("position = " + position);

                if (position < 0) {
                    ELog.w("position = " + position);
                    return;
                }

                if (MusicServiceHelper.getService() == null) {
                    ELog.w("MusicUtils.sService is null.");
                    return;
                }

                if (mTrackCursor.getCount() <= 0) {
                    ELog.w("mTrackCursor is empty.");
                    return;
                }

                // In selection mode a tap does not play. It toggles the row's checkbox and fires
                // the checkbox's own click listener so the selection state updates through that
                // handler.
                if (getSelectableActivity() != null && getSelectableActivity().isSelectionMode()) {
                    CheckBox checkBox = (CheckBox) v.findViewById(R.id.check);

                    if (checkBox != null) {
                        checkBox.toggle();
                        checkBox.callOnClick();
                    } else {
                        ELog.d("checkbox is null");
                    }

                    return;
                }

                // When the DRM flag is on, the row's _ID is read from the cursor; if that column
                // is missing, the adapter's item id is used instead. The file path is then checked
                // by DrmUtils. If that shows a popup, or anything throws, the tap ends without
                // playback.
                if (Drm.LGDRM) {
                    try {
                        mTrackCursor.moveToPosition(position);
                        long currentAudioId;
                        try {
                            int idx = mTrackCursor.getColumnIndexOrThrow(
                                    MediaStore.Audio.Media._ID);
                            currentAudioId = mTrackCursor.getLong(idx);
                        } catch (IllegalArgumentException ex) {
                            ELog.d(ex.toString());
                            currentAudioId = mAdapter.getItemId(position);
                        }
                        int idx = mTrackCursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                        String file = mTrackCursor.getString(idx);
                        boolean isDrmPopup = DrmUtils.isDrmPopoup(getActivity(), file, currentAudioId);
                        if (isDrmPopup) return;
                    } catch (Exception e) {
                        ELog.e(e.toString() + ", position : " + position);
                        return;
                    }
                }

                final ArrayList<TrackInfo> list;
                int currentIndex = -1;
                // In listen mode 10000 the whole list is queued. The current index is the adapter
                // position minus one for the header row, so tapping adapter position 3 starts at
                // list index 2. In any other mode only the tapped track is queued, at index 0.
                if (PreferenceUtils.loadListenMode(getActivity()) == 10000) {
                    list = CursorUtils.makeTrackList(mTrackCursor);
                    // the first row is the list header
                    currentIndex = position - 1;
                } else {
                    final long audioId = mAdapter.getItemId(position);
                    ELog.d("audioId = " + audioId);
                    TrackInfo trackInfo = CursorUtils.getTrackInfoFromAudioId(getActivity(),
                            audioId);
                    final ArrayList<TrackInfo> singleTrack = new ArrayList<TrackInfo>();
                    singleTrack.add(trackInfo);
                    list = singleTrack;
                    currentIndex = 0;
                }

                MusicServiceHelper.playTrack(getActivity(), list, currentIndex, 900);
            }
        });
        // A long press checks the pressed row and switches the host activity into selection mode
        // 6. Returning false leaves the long click unconsumed.
        mAdapter.setLongCLickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = mRecyclerView.getChildAdapterPosition(v);
                ELog.d("position = " + position);

                if (position < 0) {
                    ELog.w("position = " + position);
                    return false;
                }

                mAdapter.setItemChecked(position, true);
                getSelectableActivity().setSelectMode(6);

                return false;
            }
        });

        // These lookups need the view created in onCreateView, which is why this method runs from
        // onActivityCreated.
        mRecyclerView = (RecyclerView) getView().findViewById(R.id.list_recyclerview);
        mQuickJumpLayout = (QuickJumpLayout) getView().findViewById(R.id.quick_jump_layout);

        EmptyDecoration emptyDeco = new EmptyDecoration(getActivity());
        mRecyclerView.addItemDecoration(emptyDeco);
        mRecyclerView.setAdapter(mAdapter);

        // While this is the current fragment and the host implements ITopButton, each scroll
        // reports the first fully visible position and the child count. If no row is fully visible
        // but the scroll offset is 0, it reports 0 (the top) instead of NO_POSITION. The listener
        // reads mLayoutManager, which is assigned further down, before any scroll can happen.
        mRecyclerView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (isCurrentFragment()) {
                    if (mRecyclerView != null) {
                        if (getActivity() instanceof ITopButton) {

                            int firstVisibleItemIndex = mLayoutManager.findFirstCompletelyVisibleItemPosition();

                            int firstVisibleItem = (firstVisibleItemIndex != RecyclerView.NO_POSITION) ?
                                    firstVisibleItemIndex :
                                    (mRecyclerView.computeVerticalScrollOffset() == 0) ? 0 : firstVisibleItemIndex;
                            int visibleItemCount = mRecyclerView.getChildCount();

                            ((ITopButton) getActivity()).showTopButton(firstVisibleItem, visibleItemCount);
                        }
                    }
                }

                // Resizing is skipped while the user is dragging the quick jump bar, so the bar
                // does not change under the finger.
                boolean bTouchEvent = mQuickJumpLayout.isQuickJumpBarTouched();

                ELog.d("isQuickJumpBarTouched = " + bTouchEvent);
                if (false == bTouchEvent) {
                    mQuickJumpLayout.resize();
                }
            }
        });

        // The layout manager is told the adapter's header view count and one footer, since
        // setFooter(true) was called above.
        mLayoutManager = new MusicLinearLayoutManager(getActivity(),
                                                     mAdapter.getHeaderViewCount(),
                                                     mAdapter.hasFooter() ? 1 : 0);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mItemAnimator = new RecyclerListAnimator(this);
        mItemAnimator.setAnimateMove(false);
        mRecyclerView.setItemAnimator(mItemAnimator);

        // Loader id 6 is also used by onQueryTextChange and by every getLoader call below, so all
        // of them must keep the same id.
        getLoaderManager().initLoader(6, null, this);

        // A pinch view left from an earlier setup is destroyed so it does not run alongside the
        // new list.
        if (mGroupIndexApi != null) {
            ELog.i("mGroupIndexApi does not null");
            mGroupIndexApi.pinchViewDestory();
            mGroupIndexApi = null;
        }
    }

    private void unregisterReceiverSafe(BroadcastReceiver receiver) {
        ELog.i();
        MusicUtils.unregisterReceiverSafe(getActivity(), receiver);
    }

    public void onStart() {
        super.onStart();

        // Paired with onStop: album art tasks stop early while the fragment is stopped and resume
        // normally once it starts again.
        if (mAlbumartLoader != null) {
            mAlbumartLoader.setExitTasksEarly(false);
        }
    }

    public void onResume() {
        ELog.LogI("FavoriteBrowserFragment.java", "onResume", "");
        super.onResume();

        if (mGroupIndexApi != null) {
            mGroupIndexApi.groupingIndexDataProviderStart(getActivity());
        }

        // Stopping before starting restarts the now-playing animation from a clean state instead
        // of stacking a second one.
        if (mAdapter != null && MusicServiceHelper.isPlaying()) {
            mAdapter.stopNowPlayingAnim();
            mAdapter.startNowPlayingAnim();
        }

        if (MusicUtils.isHWKeypadMode(getActivity())) {
            mListFocusHandler.sendEmptyMessageDelayed(0, 1000);
        }

        ((IFontManager)getActivity()).onFragmentLoadComplete();
    }

    public void onPause() {
        ELog.d();

        // Pending focus messages are dropped so they cannot move focus after the fragment has
        // paused.
        mListFocusHandler.removeMessages(0);
        mActionBarFocusHandler.removeMessages(0);

        if (mGroupIndexApi != null) {
            mGroupIndexApi.pinchViewPause();
        }

        if (mTrimDialogManager != null) {
            mTrimDialogManager.pauseTrimPlayer();
        }

        super.onPause();

        // The receiver is unregistered after super.onPause and the field is cleared, so a second
        // pause does nothing.
        if (mOSPReceiver != null) {
            unregisterReceiverSafe(mOSPReceiver);
            mOSPReceiver = null;
        }
    }

    public void onStop() {
        ELog.d();

        super.onStop();

        if (mAlbumartLoader != null) {
            mAlbumartLoader.setExitTasksEarly(true);
        }

        if(mAdapter != null) {
            mAdapter.stopNowPlayingAnim();
        }
    }

    public void onDestroyView() {
        ELog.d();

        // Releases the cursor from the adapter and drops the adapter, so setAdapterViewer builds a
        // new one for the next view.
        if (mAdapter != null) {
            mAdapter.swapCursor(null);
            mAdapter = null;
        }

        if (mGroupIndexApi != null) {
            mGroupIndexApi.pinchViewDestory();
            mGroupIndexApi = null;
        }

        if (addToPlaylistSubMenu != null) {
            addToPlaylistSubMenu.close();
        }

        MusicUtils.dismissAllPopup();

        super.onDestroyView();
    }

    public void onDestroy() {
        ELog.i();

        if (mTrimDialogManager != null) {
            mTrimDialogManager.dismissDialog();
            mTrimDialogManager = null;
        }

        // mQuickJumpLayout is assigned in setAdapterViewer. Its cursor is closed here when the
        // fragment is destroyed.
        mQuickJumpLayout.closeCursor();

        super.onDestroy();
    }

    /**
     * Sends a media search for the title stored by the context menu, offering every matching app
     * through a chooser titled with the formatted search string.
     */
    void doSearch() {
        Intent i = new Intent();
        i.setAction(MediaStore.INTENT_ACTION_MEDIA_SEARCH);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        final String mime = "audio/*";
        String query = mCurrentTrackName;

        i.putExtra(MediaStore.EXTRA_MEDIA_FOCUS, mime);
        i.putExtra(MediaStore.EXTRA_MEDIA_TITLE, (CharSequence) query);
        String title = getString(R.string.mediasearch, query);
        i.putExtra(SearchManager.QUERY, query);
        startActivity(Intent.createChooser(i, title));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        ELog.i();
        switch (requestCode) {
            // The returned playlist uri's last path segment is parsed as the playlist id; a
            // segment of 12 adds the songs to playlist 12. Every song id in mTrackCursor is added.
            case SAVE_AS_PLAYLIST:
                if (resultCode != Activity.RESULT_OK) break;
                Uri uri = intent.getData();
                if (uri != null) {
                    long[] list = MusicUtils.getSongListForCursor(mTrackCursor);

                    int index = Integer.parseInt(uri.getLastPathSegment());
                    PlaylistUtils.addingItems(getActivity(), list, index);
                }
                break;
            // Request code 66 is the one passed to setCallerRingTone from the context menu. The
            // picked contact's id is taken from the uri and gets mSelectedId as its ringtone, with
            // the trimmed clip's uri when trimming is supported and a trim manager exists. Any
            // failure is printed and ignored.
            case 66:
                ELog.d("resultCode = " + resultCode);
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        long contactId = ContentUris.parseId(intent.getData());

                        if (MusicUtils.isTrimSupported(getActivity().getApplicationContext()) && mTrimDialogManager != null) {
                            MusicUtils.setContactRingtone(getActivity(), mSelectedId, contactId, mTrimDialogManager.getTrimUri());
                        } else {
                            MusicUtils.setContactRingtone(getActivity(), mSelectedId, contactId, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            // Request code 4 comes from the context menu's create-playlist item. Only the one song
            // in mSelectedId is added to the new playlist.
            case 4:
                if (resultCode != Activity.RESULT_OK) break;
                uri = intent.getData();
                String playlist = null;
                if (uri != null) {
                    long[] list = new long[1];
                    list[0] = mSelectedId;
                    // The assignment inside the argument keeps the raw segment in playlist, which
                    // the editor intent below uses as both its playlist name extra and its id
                    // extra.
                    int index = Integer.valueOf(
                            playlist = uri.getLastPathSegment());

                    PlaylistUtils.addingItemsNewPlaylist(getActivity(), list, index);
                }
                /**
                 * Open the newly created playlist for editing
                 */
                if (playlist != null) {
                    Intent intent2 = new Intent(android.content.Intent.ACTION_EDIT);
                    intent2.setDataAndType(Uri.EMPTY, "vnd.android.cursor.dir/track");
                    intent2.setClass(getActivity(), EditablePlaylistActivity.class);
                    intent2.putExtra("playlist", playlist);
                    intent2.putExtra("playlistId", playlist);
                    startActivity(intent2);
                }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfoIn) {
        // The recycler view supplies this info through setContextMenuInfo. Without it, no menu is
        // built.
        QuickJumpableRecyclerView.RecyclerViewContextMenuInfo mi = (QuickJumpableRecyclerView.RecyclerViewContextMenuInfo) menuInfoIn;
        if( mi == null ) {
            ELog.d("QuickJumpableRecyclerView.RecyclerViewContextMenuInfo is null");
            return;
        }

        mSelectedPosition = mi.position;
        // The adapter position is also the cursor row, because the placeholder header row sits at
        // row 0 of both.
        mTrackCursor.moveToPosition(mSelectedPosition);

        // With the DRM flag on, a track whose play check returns type 7 also gets a buy-rights
        // item (1111).
        if (Drm.LGDRM) {
            int nIdx = mTrackCursor.getColumnIndex(MediaStore.Audio.Media.DATA);
            String pathName = mTrackCursor.getString(nIdx);
            int drmType = DrmUtils.playProcess(pathName, getActivity());
            if (drmType == 7) {
                menu.add(0, 1111, 0,
                        R.string.sp_buy_drm_contents_SHORT);
            }
        }
        int desc = R.string.sp_remove_favorites;
        menu.add(0, 1102, 0, desc);

        // Which ringtone items are offered depends on the player config: one item for that player
        // type, phone and caller ringtone items on non-tablet layouts, and none otherwise.
        if (MusicConfig.is070Player()) {
            menu.add(0, 1113, 0, R.string.sp_set_as_ringtone_NORMAL);
        } else if (!MusicConfig.TABLET_UI) {
            menu.add(0, 1113, 0, R.string.ringtone_title);
            menu.add(1, 1105, 0, R.string.sp_caller_ringtones_NORMAL);
        }

        desc = R.string.detail_menu;
        menu.add(0, 1109, 0, desc);

        try {
            // If the _ID column is missing, the id recorded in the menu info is used instead. Both
            // the selection handler and onActivityResult read this value.
            int idx = mTrackCursor.getColumnIndexOrThrow(
                    MediaStore.Audio.Media._ID);
            mSelectedId = mTrackCursor.getLong(idx);
        } catch (IllegalArgumentException ex) {
            mSelectedId = mi.id;
        }

        // The title is kept for the menu header and for later use by doSearch and the trim
        // dialogs.
        mCurrentTrackName = mTrackCursor.getString(mTrackCursor
                .getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.TITLE));
        menu.setHeaderTitle(mCurrentTrackName);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        ELog.i("item.getItemId() : " + item.getItemId());

        // Selecting an item after the fragment has left its activity does nothing and reports the
        // item as unhandled.
        if (!isAdded()) {
            ELog.w("Fragment is not added to its activity.");
            return false;
        }

        // Items without a submenu first check that the selected song is still valid. If it is not,
        // the selection is consumed without any action.
        if (item.getSubMenu() == null && !MusicUtils.checkValidSong(getActivity(), mSelectedId)) {
            return true;
        }

        long[] list = new long[1];
        list[0] = mSelectedId;

        switch (item.getItemId()) {
            case 1101:

                long[] songList = MusicUtils
                        .getSongListForCursor(mTrackCursor);

                int mCurrentPos = 0;
                // If the cursor has changed since the menu opened, the id at the stored position
                // may differ. The position is then looked up by id, so playback still starts on
                // the chosen song: if songList[5] now holds another id, getPositionForList finds
                // where mSelectedId moved.
                if (songList[mSelectedPosition] != mSelectedId) {
                    mCurrentPos = MusicUtils.getPositionForList(songList,
                            mSelectedId);
                } else {
                    mCurrentPos = mSelectedPosition;
                }

                if (Drm.LGDRM) {
                    boolean isDrmPopup = DrmUtils.isDrmPopoup(getActivity(), MusicUtils.getFilePath(getActivity(), mSelectedId), mSelectedId);
                    if (isDrmPopup) return true;
                }
                MusicServiceHelper.playAll(getActivity(), songList, mCurrentPos, 900);
                return true;

            case 1102:
                LDBUtils.sendLog(getActivity(), "Music_ContextMenu", "RemoveFromFavorites");
                PlaylistUtils.removeFavoritePlaylist(getActivity(), list);
                // Unlike the other cases this breaks instead of returning, so the result comes
                // from super.onContextItemSelected.
                break;

            case 1104:
                Intent customIntent = new Intent();
                customIntent.setClass(getActivity(), CreatePlaylist.class);
                // Request code 4 is handled in onActivityResult, which adds the song to the new
                // playlist and opens it for editing.
                startActivityForResult(customIntent, 4);

                return true;

            case 1103:
                // The target playlist id comes from the menu item's intent; 0 is used if the extra
                // is missing.
                long playlist = item.getIntent().getLongExtra("playlist", 0);
                PlaylistUtils.addingItems(getActivity(), list, playlist);
                return true;

            case 1105: {
                LDBUtils.sendLog(getActivity(), "Music_ContextMenu", "CallerRingtones");
                // With trimming supported, a caller-ringtone trim dialog opens if the song can be
                // a ringtone. Otherwise WRITE_CONTACTS is requested when it is not granted. Once
                // it is granted, setCallerRingTone runs with request code 66, which
                // onActivityResult handles. A permission request does nothing further here; the
                // user has to pick the item again.
                if (MusicUtils.isTrimSupported(getActivity())) {
                    ELog.d("isTrimSupported = true");
                    if (MusicUtils.isRingtoneAvailable(getActivity(), mSelectedId)) {
                        ELog.d("Ringtone is available");
                        String artist = mTrackCursor.getString(mTrackCursor
                                .getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ARTIST));
                        TrimInfo trimInfo = new TrimInfo(mSelectedId, mCurrentTrackName, artist);
                        mTrimDialogManager = new TrimDialogManager(getActivity(), trimInfo, true);
                        mTrimDialogManager.showTrimDialog();
                    }
                } else {
                    ELog.d("isTrimSupported = false");
                    if (getActivity().checkSelfPermission("android.permission.WRITE_CONTACTS")
                            != PackageManager.PERMISSION_GRANTED) {
                        getActivity().requestPermissions(new String[]{"android.permission.WRITE_CONTACTS"},
                                76825);
                    } else {
                        MusicUtils.setCallerRingTone(getActivity(), 66);
                    }
                }
            }
            return true;

            case 1108: {
                LDBUtils.sendLog(getActivity(), "Music_ContextMenu", "Delete");
                Bundle bundle = new Bundle();
                // Builds the same delete bundle as deleteItem: one id, its list position, and
                // flags marking a context-menu delete that shows a toast.
                bundle.putString("description",
                        getString(R.string.sp_Delete_this_song_NORMAL));
                bundle.putLongArray("items", list);
                bundle.putIntArray("posList", new int[]{mSelectedPosition});
                bundle.putBoolean("fromContextMenu", true);
                bundle.putBoolean("showtoast", true);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                MusicUtils.createDeletePopup(getActivity(), intent, R.string.delete_item);
            }
            return true;

            case 1112:
                PlaylistUtils.addToCurrentPlaylist(getActivity(), list);
                return true;

            case 1110:
                doSearch();
                return true;

            case 1113: {
                LDBUtils.sendLog(getActivity(), "Music_ContextMenu", "PhoneRingtone");
                Context context = getActivity().getApplicationContext();
                // With trimming supported, a phone-ringtone trim dialog opens. Otherwise a SIM
                // chooser is shown on multi-SIM devices, or the ringtone is set directly.
                if (MusicUtils.isTrimSupported(context)) {
                    ELog.d("isTrimSupported = true");
                    if (MusicUtils.isRingtoneAvailable(getActivity(), mSelectedId)) {
                        ELog.d("Ringtone is Available");
                        String artist = mTrackCursor.getString(mTrackCursor
                                .getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ARTIST));
                        TrimInfo trimInfo = new TrimInfo(mSelectedId, mCurrentTrackName, artist);
                        mTrimDialogManager = new TrimDialogManager(getActivity(), trimInfo, false);
                        mTrimDialogManager.showTrimDialog();
                    }
                } else {
                    ELog.d("isTrimSupported = false");
                    if (MusicUtils.isMultiSIMEnabled(context)) {
                        MusicUtils.ringtoneSimDialog(getActivity(), mSelectedId, false, null);
                    } else {
                        MusicUtils.setRingtone(getActivity(), mSelectedId, 40);
                    }
                }
                return true;
            }

            case 1111: {
                String pathName = MusicUtils.getFilePath(getActivity(), mSelectedId);
                // Rights renewal only starts when a file path is found for the id.
                if (pathName != null) {
                    DrmUtils.createContentActRightRenewal(pathName, getActivity(), getActivity().getComponentName());
                }
            }
            return true;

            case 1109: {
                LDBUtils.sendLog(getActivity(), "Music_ContextMenu", "Details");
                MusicUtils.displayDetailInfo(getActivity(), mSelectedId);
            }
            return true;

            case 1106: {
                // Uploads only for cloud type 1 and only when the network check passes.
                if (MusicConfig.CLOUD_TYPE == 1) {
                    if (CloudMusicUtils.isNetworkConnect(getActivity(), true)) {
                        CloudMusicUtils.uploadToUplusBox(getActivity(), CloudMusicUtils.getListSongPath(getActivity(), list));
                    }
                }
            }
            return true;

            case 1107: {
                if (!CloudMusicUtils.isNetworkConnect(getActivity(), true)) {
                    return true;
                }
                // DRM tracks are filtered out first. Nothing is uploaded when the filter returns
                // null.
                long[] filltered_list = MusicUtils.makeNonDrmList(getActivity(), list, 14);
                if (filltered_list != null) {
                    CloudHubManager.requestUpload(getActivity(), -1L, filltered_list);
                }
                return true;
            }

            case 1114:
                MusicUtils.createSharePopup(getActivity(), mSelectedId);
                return true;
        }

        // Unmatched ids and the remove-from-favorites case fall through to the default handling.
        return super.onContextItemSelected(item);
    }

    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        ELog.LogI("FavoriteBrowserFragment.java", "onCreateLoader", "");


        // Rows are ordered by the group-index sort first and then by index_key and title_key, so
        // they arrive grouped for the quick jump and pinch indices.
        String groupSort = GroupIndexApi.getStrGroupIndexSortOrder(getActivity(), "index_key");

        // The placeholder row in getMergedCursor holds one value per entry here, in this order, so
        // the two must change together.
        mProjection = new String[]{"_id", "title", "_data", "artist", "artist_id", "album", "album_id", "duration",
                "index_key", "volume_name", "mime_type", "track", "is_favorite", "is_podcast", "bookmark", "mime_type"};

        Uri baseUri = MusicStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String selection = "title != '' AND is_music=1 AND is_favorite=1";

        mSortOrder = groupSort + ", index_key, title_key";

        ELog.LogEntryTimeModeI("DB loader Start");
        CursorLoader cursorLoader = new CursorLoader(getActivity(), baseUri,
                mProjection, selection, null, mSortOrder);

        // Only the first load creates mCursorInfo; later loads reuse it as it is.
        if (mCursorInfo == null) {
            mCursorInfo = new CursorInfo(baseUri, mProjection, selection, null, mSortOrder);
        }

        try {
            // While the media scanner runs, the loader delivers content changes at most once every
            // 10 s instead of reloading on every scanner update.
            if (MusicUtils.isMediaScannerScanning(getActivity())) {
                ELog.d("setUpdateThrottle");
                cursorLoader.setUpdateThrottle(10000);
            }
        } catch (Exception ee) {
            ELog.w(ee.getMessage());
        }
        return cursorLoader;
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (!isAdded()) {
            ELog.w("Fragment is not added to its activity.");
            return;
        }

        // The menu is rebuilt from scratch on every call, which invalidateOptionsMenu in
        // onLoadFinished triggers.
        menu.clear();

        if (mTrackCursor != null && mTrackCursor.getCount() > 0) {
            mIsEmptyItem = false;
        } else {
            mIsEmptyItem = true;
        }

        ELog.d("mIsEmptyItem : " + mIsEmptyItem);

        // Before the first load, and during selection mode, the menu is left empty.
        if (!mLoaderFinish) {
            ELog.d("mLoaderFinish : " + mLoaderFinish);

            return;
        }

        if (getSelectableActivity() != null) {
            if (getSelectableActivity().isSelectionMode()) {
                return;
            }
        }

        // Global audio effect support takes precedence over hi-fi mode; the hi-fi label changes
        // for quad DAC devices.
        if (MusicConfig.SUPPORT_GLOBAL_AUDIO_EFFECT) {
            int menuStringId = R.string.sound_quality_effect_title;
            menu.add(1, 80, 0, menuStringId);
        } else if (MusicConfig.SUPPORT_HIFI_MODE) {
            int menuStringId = R.string.hifi_mode_NORMAL;

            if (MusicConfig.IS_QUAD_DAC) {
                menuStringId = R.string.hifi_quad_mode_NORMAL;
            }

            menu.add(1, 79, 0, menuStringId);
        }

        if (MusicConfig.CARRIER == 5000) {
            if (MusicUtils.isInstallVerizonClient(getActivity())) {
                // The client item is shown when its package is in the default or enabled state,
                // and hidden when it is disabled.
                int value = getActivity().getPackageManager().getApplicationEnabledSetting("com.vcast.mediamanager");

                //If the client package is newly installed or enabled.
                if (value == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT ||
                    value == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                    menu.add(1, 67, 0, MusicUtils.getVerizonClientName(getActivity()));
                }
            }
        }

        // On this device type the items are added as plain entries. Elsewhere they get tinted
        // icons and always sit in the action bar.
        if (MusicUtils.isWineSmart(getActivity())) {
            menu.add(1, 48, 0, R.string.sp_menu_add_favorites);
            menu.add(1, 19, 0, R.string.search_title);
        } else {
            int tint = ThemeUtils.getMenuIconColor(getActivity());
            Drawable icon;

            icon = getActivity().getDrawable(R.drawable.ic_t_list_add);
            icon.setColorFilter(tint, PorterDuff.Mode.SRC_ATOP);
            menu.add(1, 48, 0, R.string.sp_menu_add_favorites)
                    .setIcon(icon)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            icon = getActivity().getDrawable(R.drawable.ic_t_search);
            icon.setColorFilter(tint, PorterDuff.Mode.SRC_ATOP);
            menu.add(1, 19, 0, R.string.search_title)
                    .setIcon(icon)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        if (MusicConfig.CARRIER == 2000) {
            MusicUtils.addOnlineStoreMenu(getActivity(), menu, 1, 30, 0);
        }

        // Select is the only item added to group 0, so hiding group 0 in onPrepareOptionsMenu
        // hides just Select when the list is empty.
        menu.add(0, 36, 0, R.string.options_menu_select);
        menu.add(1, 16, 0, R.string.sp_Settings_NORMAL);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        ELog.d();

        // Setting the adapter again rebinds every view for the new configuration. The first fully
        // visible position is saved first and scrolled back to afterwards.
        int position = mLayoutManager.findFirstCompletelyVisibleItemPosition();
        mRecyclerView.setAdapter(mAdapter);
        if (mAdapter != null) {
            mLayoutManager.scrollToPosition(position);
        } else {
            ELog.d("mAdapter is null");
        }
        super.onConfigurationChanged(newConfig);
    }

    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        ELog.d();
        // Results delivered after the fragment has left its activity are ignored.
        if (!isAdded()) {
            ELog.w("Fragment is not added to its activity.");
            return;
        }

        mLoaderFinish = true;

        if (mAdapter != null) {
            // The adapter receives the cursor with the header row added, and mTrackCursor is read
            // back from the adapter so both always refer to the same cursor.
            mAdapter.swapCursor(getMergedCursor(cursor));
            mTrackCursor = mAdapter.getCursor();
        }

        if (mTrackCursor != null) {
            boolean isEmpty = false;
            if (mTrackCursor.getCount() > 0) {
                isEmpty = false;
            } else {
                isEmpty = true;
            }

            // With no rows, the pinch view is hidden, the empty pane is filled and shown, and the
            // no-favorites text is announced for accessibility.
            if (isEmpty) {
                if (mGroupIndexApi != null) {
                    mGroupIndexApi.pinchViewHide();
                }

                MusicUtils.setEmptyView(getActivity(), getView(), TAG, isEmpty);
                setNofilesLayout();
                MusicUtils.sendAccessbilityEventForEmpty(getActivity(),
                        getNoFavoriteString());
            } else {
                boolean isPinchViewMode = false;

                if (mGroupIndexApi != null) {
                    isPinchViewMode = mGroupIndexApi.pinchViewMode();
                }

                // In pinch view mode the empty-view state is left for the pinch view to manage.
                if (!isPinchViewMode) {
                    MusicUtils.setEmptyView(getActivity(), getView(), TAG, isEmpty);
                }
            }

        } else {
            // A null cursor also closes any open context menu, since its position would point at
            // rows that are gone.
            MusicUtils.setEmptyView(getActivity(), getView(), TAG, true);
            getActivity().closeContextMenu();
            setNofilesLayout();
            MusicUtils.sendAccessbilityEventForEmpty(getActivity(),
                    getNoFavoriteString());
        }

        // The quick jump bar is re-initialised after every load with the adapter's group index
        // column.
        mQuickJumpLayout.init(this, mCursorInfo, mAdapter.getGroupIndexIdx());

        if (mGroupIndexApi != null) {
            mGroupIndexApi.pinchViewDataReload();
        }

        if (cursor != null) {
            // The notification uri is set on the loader's raw cursor so that changes to the media
            // table trigger a reload.
            cursor.setNotificationUri(getActivity().getContentResolver(), MusicStore.Audio.Media.EXTERNAL_CONTENT_URI);
        }

        // Rebuilds the options menu now that mLoaderFinish and the empty state may have changed.
        // The host must implement OnFragmentStatusListener.
        getActivity().invalidateOptionsMenu();

        ((OnFragmentStatusListener) getActivity()).onDataLoadFinished();
    }

    private Cursor getMergedCursor(Cursor cursor) {
        // Null, closed or empty input returns null, so the list shows the empty state with no
        // header row.
        if (cursor == null) {
            ELog.d("Cursor is null");
            return null;
        } else if (cursor.isClosed()) {
            ELog.w("Cursor is closed");
            return null;
        } else if (cursor.getCount() <= 0) {
            ELog.d("Cursor is empty");
            return null;
        } else if (cursor instanceof MergeCursor) {
            ELog.d("Already wrapped");
            return cursor;
        }

        // placeholder row in front of the data for the list header
        MatrixCursor dummyCursor = new MatrixCursor(mProjection);
        ArrayList<Object> objectList = new ArrayList<>(mProjection.length);
        objectList.add(0);
        objectList.add(null);
        objectList.add(null);
        objectList.add(null);
        objectList.add(0);
        objectList.add(null);
        objectList.add(0);
        objectList.add(0);
        objectList.add(0);
        objectList.add(0);
        objectList.add(0);
        objectList.add(0);
        objectList.add(0);
        objectList.add(null);
        objectList.add(0);
        objectList.add(null);
        dummyCursor.addRow(objectList);

        MergeCursor mergeCursor = new MergeCursor(new Cursor[] {
                dummyCursor, cursor
        });

        return mergeCursor;
    }

    void setNofilesLayout() {
        // The clickable span plays the click sound and opens the add-favorites picker. The content
        // description gives screen readers the full sentence.
        mEmptyViewTextView.setText(R.string.noFavorites);
        MusicUtils.makeEmptyPaneMessage(getActivity(), mTapToAddTextView, R.string.sp_tap_add_music, new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                widget.playSoundEffect(SoundEffectConstants.CLICK);
                goToAddToThisPlaylist();
            }
        });
        mTapToAddTextView.setContentDescription(getString(R.string.sp_tap_add_music, getString(R.string.sp_menu_add_favorites)));
    }

    /**
     * Opens the same multi-selection picker as options item 48 with action type 48. CLEAR_TOP
     * makes it reuse an existing instance in the task.
     */
    private void goToAddToThisPlaylist() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), MultiSelectionListWithSearchActivity.class);
        intent.putExtra("playlist", "favorite");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("listType", 1);
        intent.putExtra("actionType", 48);
        startActivity(intent);
    }

    public void onLoaderReset(Loader<Cursor> loader) {
        ELog.i();

        // The loader is resetting and owns the cursor it handed over, so the adapter lets go of it
        // and the stored reference is dropped, so the released cursor is not read again.
        if (mTrackCursor != null) {
            if (mAdapter != null) {
                mAdapter.swapCursor(null);
            }
            mTrackCursor = null;
        }


    }

    public void onPrepareOptionsMenu(Menu menu) {
        if (!isAdded()) {
            ELog.w("Fragment is not added to its activity.");
            return;
        }

        if (!mLoaderFinish) {
            ELog.d("mLoaderFinish : " + mLoaderFinish);

            return;
        }

        // Group 0 holds only the Select item (see onCreateOptionsMenu), so an empty list hides
        // just that item.
        if (mIsEmptyItem) {
            menu.setGroupVisible(0, false);
        } else {
            menu.setGroupVisible(0, true);
        }

        super.onPrepareOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {

        if (!isAdded()) {
            ELog.w("Fragment is not added to its activity.");

            // Once detached, the item is left to the default handling.
            return super.onOptionsItemSelected(item);
        }

        Intent intent = null;

        switch (item.getItemId()) {

            case 8:
                MusicServiceHelper.togglePartyShuffle();
                return true;

            case 9:
                return shuffleAll();

            case 30:
                LDBUtils.sendLog(getActivity(), "Music_OverflowMenu", "MP3Ringtone");
                MusicUtils.startOnlineStore(getActivity());
                return true;
            case 20:
                // Plays the displayed cursor from index 0, and only if a cursor has been loaded.
                if (mTrackCursor != null) {
                    MusicServiceHelper.playAll(getActivity(), mTrackCursor, 0,
                            900);
                }
                return true;
            case 21:
                LDBUtils.sendLog(getActivity(), "Music_OverflowMenu", "SelectToPlay");
                return true;
            case 22:
                LDBUtils.sendLog(getActivity(), "Music_OverflowMenu", "AddFavorites");
                return true;

            // These four ids all open the multi-selection picker for favorites with the item id as
            // its action type; only 48 and 24 are logged.
            case 48:
            case 24:
            case 61:
            case 71:
                if (item.getItemId() == 48) {
                    LDBUtils.sendLog(getActivity(), "Music_ActionBarMenu", "AddFavorites");
                } else if (item.getItemId() == 24) {
                    LDBUtils.sendLog(getActivity(), "Music_OverflowMenu", "RemoveFavorites");
                }
                intent = new Intent();
                intent.setClass(getActivity(), MultiSelectionListWithSearchActivity.class);
                intent.putExtra("playlist", "favorite");
                intent.putExtra("listType", 1);
                intent.putExtra("actionType", item.getItemId());
                startActivity(intent);
                return true;
            case 23:
                LDBUtils.sendLog(getActivity(), "Music_ActionBarMenu", "Delete");
                return true;

            case 67:
                LDBUtils.sendLog(getActivity(), "Music_OverflowMenu", "VZWCloud");
                MusicUtils.startVerizonClient(getActivity());
                return true;
            case 31:
                MusicUtils.startVZWShop(getActivity());
                return true;

            case 79:
                LDBUtils.sendLog(getActivity(), "Music_OverflowMenu", "HiFiDAC");
                MusicUtils.startHifiDACSettings(getActivity());
                return true;

            case 80:
                LDBUtils.sendLog(getActivity(), "Music_OverflowMenu", "DTS");
                MusicUtils.startDTSSettingActivity(getActivity());
                // Breaks instead of returning, so the result comes from
                // super.onOptionsItemSelected.
                break;

            case CLEAR_PLAYLIST: {
                MusicServiceHelper.clearQueue();
                return true;
            }

            case SAVE_AS_PLAYLIST: {
                Intent action = new Intent();
                action.setClass(getActivity(), CreatePlaylist.class);
                // The playlist created here is filled with every listed song in the
                // SAVE_AS_PLAYLIST case of onActivityResult.
                startActivityForResult(action, SAVE_AS_PLAYLIST);
                return true;
            }

            case 16:
                LDBUtils.sendLog(getActivity(), "Music_OverflowMenu", "Settings");
                intent = new Intent();
                intent.setClass(getActivity(), SettingListActivity.class);
                startActivity(intent);
                return true;

            case 62: {
                LDBUtils.sendLog(getActivity(), "Music_OverflowMenu", "Help");
                intent = new Intent();
                intent.setClass(getActivity(), HelpListActivity.class);
                startActivity(intent);
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setAnimateMove(boolean isAnimate) {

        ELog.d("isAnimate = " + isAnimate);

        // Does nothing before setAdapterViewer has created the animator.
        if (mItemAnimator != null) {
            mItemAnimator.setAnimateMove(isAnimate);
        }
    }

    /**
     * Opens the same delete popup as the context menu's delete item, for the song at the given
     * adapter position, and also records its title in mCurrentTrackName.
     */
    public void deleteItem(int position) {
        long[] list = new long[1];
        int idIdx;
        try {
            mTrackCursor.moveToPosition(position);
            idIdx = mTrackCursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
        } catch (IllegalArgumentException ex) {
            idIdx = mTrackCursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
        } catch (Exception e) {
            ELog.e("deleteItem ERROR :: " + e.toString());
            return;
        }
        list[0] = (int) mTrackCursor.getLong(idIdx);
        mCurrentTrackName = mTrackCursor.getString(mTrackCursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.TITLE));

        Bundle bundle = new Bundle();
        bundle.putString("description", getString(R.string.sp_Delete_this_song_NORMAL));
        bundle.putLongArray("items", list);
        bundle.putIntArray("posList", new int[]{position});
        bundle.putBoolean("fromContextMenu", true);
        bundle.putBoolean("showtoast", true);
        Intent intent = new Intent();
        intent.putExtras(bundle);

        MusicUtils.createDeletePopup(getActivity(), intent, R.string.delete_item);
    }


    /**
     * Each text change restarts loader 6, rerunning the favorites query.
     */
    public boolean onQueryTextChange(String newText) {
        getLoaderManager().restartLoader(6, null, this);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {

        // Consumes the submit without further action.
        return true;
    }

    /**
     * Queries the favorites again, ordered by title key and independent of the displayed cursor
     * (so it has no header row), and hands the result to playAll with shuffle on. The cursor is
     * closed in finally after playAll returns, so playAll has to read what it needs before then.
     * Failures are logged; the method always returns true.
     */
    private boolean shuffleAll() {
        Cursor cursor = null;
        try {
            cursor = MusicUtils.query(getActivity(), MusicStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    CursorUtils.MUSIC_DB_PROJECTION, "is_music=1 and is_favorite=1",
                    null, MediaStore.Audio.Media.TITLE_KEY);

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
        return true;
    }

    @Override
    public void invalidateFragment(){

        ELog.d();
        // After a redraw the quick jump bar's bottom margin is recomputed, so it fits the current
        // layout.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            mQuickJumpLayout.resizeBottomMargin();
        }
    }

    @Override
    public ViewGroup getRootView() {
        // Returns null once the view has been destroyed.
        if (getView() != null) {
            return (RelativeLayout) getView().findViewById(R.id.root_layout);
        } else {
            return null;
        }
    }

    @Override
    public void requestFocus() {
        ELog.d();
        // Focus goes to the list when it exists and either has rows or has no adapter yet.
        // Otherwise it goes to the first touchable view of the action bar.
        if (mRecyclerView != null && (mAdapter == null || mAdapter.getItemCount() != 0)) {
            mRecyclerView.requestFocus();
        } else {
            ArrayList<View> touchables = MusicUtils.getActionBarView(getActivity()).getTouchables();
            touchables.get(0).requestFocus();
        }
    }

    @Override
    public void updateCursorLoaderThrottleTime(long delayMS) {
        ELog.d("delayMS" + delayMS);
        try {
            Loader<Cursor> loader = null;
            loader = getLoaderManager().getLoader(6);

            // An in-flight load is cancelled only while the fragment is resumed. The new throttle
            // is set either way, so later reloads use it. Any exception is logged.
            if (loader != null) {
                if (isResumedFragment()) {
                    ((CursorLoader)loader).cancelLoad();
                }

                ((CursorLoader)loader).setUpdateThrottle(delayMS);
            }
        } catch (Exception ee) {
            ELog.w(ee.toString());
        }
    }

    @Override
    public void stopCursorLoaderLoading() {
        ELog.d();
        try {
            Loader<Cursor> loader = null;
            loader = getLoaderManager().getLoader(6);
            // Loading is only stopped or started while the fragment is resumed; otherwise the call
            // has no effect.
            if (loader != null && isResumedFragment()) {
                ((CursorLoader)loader).stopLoading();
            }
        } catch (Exception ee) {
            ELog.w(ee.toString());
        }
    }

    @Override
    public void startCursorLoaderLoading() {
        ELog.d();
        try {
            Loader<Cursor> loader = null;
            loader = getLoaderManager().getLoader(6);
            if (loader != null && isResumedFragment()) {
                ((CursorLoader)loader).startLoading();
            }
        } catch (Exception ee) {
            ELog.w(ee.toString());
        }
    }

    @Override
    public void restartCursorLoader() {
        ELog.d();
        try {
            Loader<Cursor> loader = null;
            loader = getLoaderManager().getLoader(6);
            // The throttle is reset to 0 before onContentChanged, so the reload that follows is
            // not delayed by an earlier throttle such as the 10 s scanner one.
            if (loader != null) {
                ((CursorLoader)loader).setUpdateThrottle(0);
                ((CursorLoader)loader).onContentChanged();
            }
        } catch (Exception ee) {
            ELog.w(ee.toString());
        }
    }

    @Override
    public Bundle getBundleForDeletePopup(int itemPos) {
        return null;
    }

    @Override
    public boolean hasHeaderView() {
        // Always true, which matches the placeholder header row that getMergedCursor puts at
        // position 0.
        return true;
    }

    /**
     * Joins the empty-list title and the tap-to-add sentence with a newline for the accessibility
     * announcement made in onLoadFinished.
     */
    private String getNoFavoriteString() {
        String tapAddMusic = getString(R.string.sp_tap_add_music, getString(R.string.sp_menu_add_favorites));
        String noFavoriteSongs = getString(R.string.noFavorites) + "\n" + tapAddMusic;

        return noFavoriteSongs;
    }

    /**
     * Requires the list view to be a QuickJumpableRecyclerView; onCreateContextMenu later reads
     * the menu info it stores.
     */
    @Override
    public void setContextMenuInfo(View v) {
        ((QuickJumpableRecyclerView)mRecyclerView).setContextMenuInfo(v);
    }

    @Override
    public int getFirstVisibileItemPosition() {
        // Returns -1 before setAdapterViewer has created the layout manager.
        if (mLayoutManager != null) {
            return mLayoutManager.findFirstVisibleItemPosition();
        } else {
            return -1;
        }
    }

    @Override
    public int getLastVisibileItemPosition() {
        if (mLayoutManager != null) {
            return mLayoutManager.findLastVisibleItemPosition();
        } else {
            return -1;
        }
    }

    @Override
    public RecyclerView.ViewHolder getViewHolderAtPosition(int position) {
        if (mRecyclerView != null) {
            // The position is an index among the currently attached child views, not an adapter
            // position, so 0 is the top visible row.
            View view = mRecyclerView.getChildAt(position);
            if (view != null) {
                return mRecyclerView.getChildViewHolder(view);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    public boolean isResumedFragment() {
        ELog.d("isResumed() = " + isResumed());

        return isResumed();
    }

    @Override
    public boolean isRemovingFragment() {
        return isRemoving();
    }

    @Override
    public boolean isCurrentFragment() {
        // The host must be a MusicFragmentActivity. The result is true only while its current
        // fragment is one of this class.
        if (((MusicFragmentActivity) getActivity()).getCurrentFragment() instanceof FavoriteBrowserFragment) {
            return true;
        } else {
            return false;
        }
    }


    @Override
    public RecyclerView getRecyclerView() {
        ELog.i();
        return mRecyclerView;
    }

    @Override
    public void setListEnable(boolean isEnable) {
        ELog.d();
        mRecyclerView.setEnabled(isEnable);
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
            mRecyclerView.setAdapter(mAdapter);
        }
    }

    @Override
    public void onQuickJump(int position) {
        mLayoutManager.scrollToPositionWithOffset(position, 0);
    }

    @Override
    public int getHeaderViewHeight() {
        // The header row is adapter position 0, so while it is at least partly on screen it is
        // child 0 and its bottom edge gives its visible height. A 200 px header scrolled up by 50
        // px has its bottom at 150. Once the header has scrolled off, 0 is returned.
        final int firstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition();
        int headerViewHeight = 0;
        if (firstVisibleItemPosition <= 0) {
            View view = mRecyclerView.getChildAt(0);
            if (view != null) {
                headerViewHeight = view.getBottom();
            } else {
                ELog.d("headerView is null.");
            }
        }
        return headerViewHeight;
    }

    @Override
    public ISelectableActivity getSelectableActivity() {
        if (getActivity() instanceof ISelectableActivity) {
            return (ISelectableActivity) getActivity();
        }
        return null;
    }

    @Override
    public ISelectableAdapter getSelectableAdapter() {
        if (mAdapter instanceof ISelectableAdapter) {
            return (ISelectableAdapter) mAdapter;
        }
        return null;
    }

    @Override
    public void onAnimationsFinished() {
        ELog.d();

        // Does nothing when the host activity does not support selection.
        ISelectableActivity iSelectableActivity = getSelectableActivity();

        if (iSelectableActivity == null) {
            ELog.d("iSelectableActivity null");
            return;
        }

        // Any finished item animation ends selection mode.
        if (iSelectableActivity.isSelectionMode()) {
            iSelectableActivity.setSelectMode(AbsListView.CHOICE_MODE_NONE);
        }

        if (iSelectableActivity instanceof IDeleteAnimation) {
            IDeleteAnimation iDeleteAnimation = (IDeleteAnimation) iSelectableActivity;

            // When the delete animation is in state 2, move animations are turned off, the state
            // is reset to 0, and the host starts the update that follows the animation.
            if (iDeleteAnimation.getDeleteAnimationState() == 2) {
                setAnimateMove(false);

                iDeleteAnimation.setDeleteAnimationState(0);
                iDeleteAnimation.startUpdateForAnimation();
            }
        }
    }

    @Override
    public void setEmptyViewMargin(int playerBarHeight) {
        // Changes only a visible empty pane, setting its bottom margin to the player bar height so
        // the message is not drawn under the bar.
        if (mEmptyView != null && (mEmptyView.getVisibility() == View.VISIBLE)) {
            ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) mEmptyView.getLayoutParams();
            margin.bottomMargin = playerBarHeight;
            mEmptyView.setLayoutParams(margin);
        }
    }
}
