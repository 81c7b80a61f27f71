/*
 * Lists the songs of the carrier cloud (U+Box) in MusicFragmentActivity (fragmentNum 3). The songs
 * are read by a CursorLoader from CloudMusicProvider, the local cache of the cloud's song list. On
 * creation the fragment asks the U+Box app for a session; when the session arrives the song list
 * is fetched from the cloud into the cache on a worker thread, and the spinner stays until
 * SYNC_DONE. A tap streams the list from the tapped song (play type 902); a long press checks the
 * row and starts the host's select mode, whose commands read the checked song ids.
 */
package com.lge.music.cloud;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lge.music.R;
import com.lge.music.cloud.provider.music.CloudMusicProvider;
import com.lge.music.ui.adapter.common.selectableadapter.CursorRecyclerViewSelectableAdapter;
import com.lge.music.ui.adapter.entryscreen.IFragmentInfo;
import com.lge.music.ui.common.pinchApi.ExTextView;
import com.lge.music.ui.common.recyclerview.CheckListInfo;
import com.lge.music.ui.common.recyclerview.MusicFooterViewHolder;
import com.lge.music.ui.pinchview.PinchableFragment;
import com.lge.music.ui.selectmode.ISelectableActivity;
import com.lge.music.ui.selectmode.ISelectableAdapter;
import com.lge.music.ui.selectmode.ISelectableFragment;
import com.lge.music.util.CursorUtils;
import com.lge.music.util.ELog;
import com.lge.music.util.MusicServiceHelper;
import com.lge.music.util.MusicUtils;
import com.lge.music.util.ThemeUtils;

/**
 * Shows the cached cloud songs at once from a CursorLoader and refreshes the cache from the cloud
 * in parallel. Broadcasts only drive the spinner. New rows reach the list because the loader's
 * cursor watches the provider URI, which the provider notifies on every write.
 */
public class CloudTrackBrowserFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
        PinchableFragment, IFragmentInfo, ISelectableFragment {

    /**
     * Id within this fragment's LoaderManager; initLoader hands back an existing loader with this
     * id instead of creating a new one.
     */
    private static final int CURSOR_LOADER_ID = 8;

    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private UBoxTrackAdapter mAdapter;
    /**
     * Spinner from the shared list layout, shown while the session request and the song-list fetch
     * are in flight.
     */
    private View mLoadingView;

    /**
     * Handles the three actions registered in onCreate. A session starts the fetch, a failed
     * session hides the spinner and shows the sign-in toast, and a finished sync only hides the
     * spinner.
     */
    private final BroadcastReceiver mSessionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            ELog.d("action = " + action);
            if (CloudMusicUtils.SESSION_GET.equals(action)) {
                // The song list comes over HTTP, so it is fetched off the main thread; SYNC_DONE
                // follows when it is stored.
                final Context appContext = context.getApplicationContext();
                // A new thread is started for each session broadcast. It gets the application
                // context, which stays valid even if the activity is gone before the fetch ends.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        CloudMusicUtils.makeMusiclist(appContext);
                    }
                }).start();
            } else if (CloudMusicUtils.SESSION_GET_FAIL.equals(action)) {
                // The list keeps whatever rows the cache already held.
                showLoading(false);
                MusicUtils.showToast(context, context.getString(R.string.sp_cannot_signin_NORMAL));
            } else if (CloudMusicUtils.SYNC_DONE.equals(action)) {
                // Rows are not touched here, because the loader requeries on its own when the
                // provider reports the stored list.
                showLoading(false);
            }
        }
    };

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        IntentFilter filter = new IntentFilter();
        filter.addAction(CloudMusicUtils.SESSION_GET);
        filter.addAction(CloudMusicUtils.SESSION_GET_FAIL);
        filter.addAction(CloudMusicUtils.SYNC_DONE);
        // Registered in onCreate, before onActivityCreated asks for a session, so the reply cannot
        // arrive before the receiver exists. onDestroy holds the matching unregister.
        getActivity().registerReceiver(mSessionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The ids list_recyclerview, loading_layout and, in getRootView, root_layout are all
        // looked up in this shared layout.
        View v = inflater.inflate(R.layout.fragment_common_recyclerview, container, false);
        mRecyclerView = (RecyclerView) v.findViewById(R.id.list_recyclerview);
        mLoadingView = v.findViewById(R.id.loading_layout);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mAdapter = new UBoxTrackAdapter(getActivity());
        // View type 2 is handled as this footer in onCreateViewHolder and skipped in
        // onBindViewHolder.
        mAdapter.setFooter(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        // The cached rows load here whether or not the cloud refresh below runs or succeeds.
        getLoaderManager().initLoader(CURSOR_LOADER_ID, null, this);

        // Refresh the cache from the cloud: session first, then the song list.
        if (CloudMusicUtils.getUBoxLoginID(getActivity()) == null) {
            // With no stored login there is only a toast: no spinner and no session request, so
            // the list shows just the cache.
            MusicUtils.showToast(getActivity(), getString(R.string.sp_cannot_signin_NORMAL));
        } else if (CloudMusicUtils.isNetworkConnect(getActivity(), true)) {
            // Without a connection nothing is requested and the spinner never shows. With one, the
            // spinner stays up until SESSION_GET_FAIL or SYNC_DONE arrives.
            showLoading(true);
            CloudMusicUtils.getSessionId(getActivity().getApplicationContext());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds every row on each resume, so the now-playing mark and the check boxes follow
        // changes made while the fragment was paused.
        invalidateFragment();
    }

    @Override
    public void onDestroyView() {
        if (mAdapter != null) {
            // With mAdapter null, onLoadFinished and onLoaderReset do nothing until
            // onActivityCreated builds a new adapter.
            mAdapter.swapCursor(null);
            mAdapter = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        MusicUtils.unregisterReceiverSafe(getActivity(), mSessionReceiver);
        super.onDestroy();
    }

    private void showLoading(boolean show) {
        // Null until onCreateView has run.
        if (mLoadingView != null) {
            mLoadingView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The selection drops rows whose title is empty and, in SQL, also rows whose title is
        // NULL, since NULL != '' is not true. Rows sort by title.
        return new CursorLoader(getActivity(), CloudMusicProvider.CloudColumns.CONTENT_URI,
                CursorUtils.UBOX_PROJECTION, "title != ''", null, "title");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The loader can still deliver after onDestroyView has dropped the adapter.
        if (mAdapter == null) {
            return;
        }
        mAdapter.swapCursor(cursor);
        // For example, a cache that has not synced yet gives 0 rows and shows the empty view.
        boolean empty = cursor == null || cursor.getCount() == 0;
        MusicUtils.setEmptyView(getActivity(), getView(), "CloudTrackBrowserFragment", empty);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (mAdapter != null) {
            mAdapter.swapCursor(null);
        }
    }

    private void play(int position) {
        // The position comes from getChildAdapterPosition. With no header rows it equals the
        // cursor row and is handed on as the starting row.
        Cursor cursor = mAdapter.getCursor();
        if (cursor == null || cursor.getCount() == 0) {
            return;
        }
        if (!CloudMusicUtils.isNetworkConnect(getActivity(), true)) {
            return;
        }
        // The first cloud play shows the data-use dialog with the cursor and position; later plays
        // start at once from the tapped row.
        if (CloudMusicUtils.getStartFirstTime(getActivity())) {
            CloudMusicUtils.showUseDataDialog(getActivity(), cursor, position);
        } else {
            CloudMusicUtils.playAll(getActivity(), cursor, position);
        }
    }

    // PinchableFragment

    @Override
    public void invalidateFragment() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public ViewGroup getRootView() {
        // Null before onCreateView or after the view is destroyed.
        return getView() != null ? (ViewGroup) getView().findViewById(R.id.root_layout) : null;
    }

    @Override
    public void requestFocus() {
        if (mRecyclerView != null) {
            mRecyclerView.requestFocus();
        }
    }

    // IFragmentInfo

    @Override
    public int getFirstVisibileItemPosition() {
        // -1 until onActivityCreated has created the layout manager.
        return mLayoutManager != null ? mLayoutManager.findFirstVisibleItemPosition() : -1;
    }

    @Override
    public int getLastVisibileItemPosition() {
        return mLayoutManager != null ? mLayoutManager.findLastVisibleItemPosition() : -1;
    }

    @Override
    public boolean isCurrentFragment() {
        return isVisible();
    }

    @Override
    public boolean isResumedFragment() {
        return isResumed();
    }

    @Override
    public void refreshList() {
        if (mAdapter != null) {
            // Setting the same adapter again makes the RecyclerView recycle its current views and
            // bind every row anew.
            mRecyclerView.setAdapter(mAdapter);
        }
    }

    @Override
    public boolean isRemovingFragment() {
        return isRemoving();
    }

    @Override
    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    @Override
    public void setContextMenuInfo(View view) {
    }

    @Override
    public void setListEnable(boolean enabled) {
        mRecyclerView.setEnabled(enabled);
    }

    @Override
    public View findViewByPosition(int position) {
        return mLayoutManager.findViewByPosition(position);
    }

    @Override
    public int getChildCount() {
        return mRecyclerView.getChildCount();
    }

    @Override
    public RecyclerView.ViewHolder getViewHolderAtPosition(int position) {
        // This position indexes the attached child views, as getChildAt does; an index outside
        // them gives null.
        View view = mRecyclerView != null ? mRecyclerView.getChildAt(position) : null;
        return view != null ? mRecyclerView.getChildViewHolder(view) : null;
    }

    // ISelectableFragment

    @Override
    public ISelectableActivity getSelectableActivity() {
        // Null when the host does not implement select mode; a long press then returns false.
        return getActivity() instanceof ISelectableActivity ? (ISelectableActivity) getActivity() : null;
    }

    @Override
    public ISelectableAdapter getSelectableAdapter() {
        // The adapter doubles as the selectable adapter, so select-mode commands read its check
        // state. It is null after onDestroyView.
        return mAdapter;
    }

    /**
     * Cloud songs are not deleted from this list.
     */
    @Override
    public void deleteItem(int position) {
    }

    @Override
    public Bundle getBundleForDeletePopup(int listStartPos) {
        return null;
    }

    @Override
    public void setAnimateMove(boolean animateMove) {
    }

    /**
     * Song rows without a header; the check state is kept per position as in the other lists.
     */
    private class UBoxTrackAdapter extends CursorRecyclerViewSelectableAdapter<RecyclerView.ViewHolder> {
        /**
         * Animation of the last bound playing row. Each bind of that row stops it and restarts it
         * only while playback runs.
         */
        private AnimationDrawable mNowPlayingAnim;

        UBoxTrackAdapter(Context context) {
            super(context, null);
            // No header rows, so adapter positions, cursor rows and check-state keys are the same
            // numbers.
            setHeaderViewCount(0);
            // One listener shared by every row's check box. It copies the box state into the
            // CheckListInfo kept as the box's tag, then refreshes the host's select-all state,
            // title and commands.
            mCheckBoxClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox checkBox = (CheckBox) v;
                    ((CheckListInfo) checkBox.getTag()).setChecked(checkBox.isChecked());
                    if (mSelectableActivity != null) {
                        mSelectableActivity.setCheckedTitleBar(mSelectableActivity.isCheckedAll());
                        mSelectableActivity.updateTitleAndCommand();
                    }
                }
            };
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // View type 2 is the footer built by the base adapter.
            if (viewType == 2) {
                return getFooterViewHolder(parent);
            }
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_common, parent, false);
            final TrackViewHolder vh = new TrackViewHolder(view);
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // -1 while the row is being removed or is not yet laid out; the tap is then
                    // ignored.
                    int position = mRecyclerView.getChildAdapterPosition(v);
                    if (position < 0) {
                        return;
                    }
                    if (mSelectableActivity != null && mSelectableActivity.isSelectionMode()) {
                        // The box is toggled and its listener run by hand, because
                        // onBindViewHolder makes check boxes unclickable so they get no touch of
                        // their own.
                        vh.mCheckBox.toggle();
                        vh.mCheckBox.callOnClick();
                        return;
                    }
                    play(position);
                }
            });
            vh.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = mRecyclerView.getChildAdapterPosition(v);
                    // Read fresh from the host rather than from the adapter field; with no
                    // selectable host the press is left unconsumed.
                    ISelectableActivity activity = getSelectableActivity();
                    if (position < 0 || activity == null) {
                        return false;
                    }
                    if (activity.isSelectionMode()) {
                        // Already in select mode, a long press acts like a tap and toggles the
                        // row.
                        vh.itemView.performClick();
                        return true;
                    }
                    // The row is checked before select mode starts (mode value 6), so select mode
                    // opens with it already checked.
                    setItemChecked(position, true);
                    activity.setSelectMode(6);
                    return true;
                }
            });
            return vh;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, Cursor cursor, int position) {
            if (viewHolder instanceof MusicFooterViewHolder) {
                return;
            }
            TrackViewHolder holder = (TrackViewHolder) viewHolder;
            // The music table's _id, which the cache fills with the cloud's own song id.
            long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));

            // Check state lives in mCheckedInfos, keyed by position, not in the recycled view. The
            // first bind of a position creates an unchecked entry; later binds only point its
            // layout at the current view.
            CheckListInfo info = mCheckedInfos.get(position);
            if (info == null) {
                info = new CheckListInfo(id, false, holder.mListItemView);
                mCheckedInfos.append(position, info);
            } else {
                info.setCheckLayout(holder.mListItemView);
            }
            holder.mCheckBox.setChecked(info.isChecked());
            holder.mCheckBox.setTag(info);
            boolean selecting = mSelectableActivity != null && mSelectableActivity.isSelectionMode();
            holder.mCheckBox.setVisibility(selecting ? View.VISIBLE : View.GONE);
            // In select mode the dummy box is INVISIBLE and keeps its space; otherwise both boxes
            // are GONE.
            holder.mDummyCheckBox.setVisibility(selecting ? View.INVISIBLE : View.GONE);
            holder.mCheckBox.setOnClickListener(mCheckBoxClickListener);
            // Unclickable so that taps reach the row listener, which toggles the box itself.
            holder.mCheckBox.setClickable(false);

            holder.mLine1.setText(cursor.getString(cursor.getColumnIndexOrThrow("title")));
            String artist = cursor.getString(cursor.getColumnIndexOrThrow("artist"));
            // A null or "<unknown>" artist shows the localized unknown-artist text.
            if (artist == null || artist.equals("<unknown>")) {
                artist = getContext().getString(R.string.unknown_artist_name);
            }
            holder.mLine2.setText(artist);
            // Duration is stored in ms. For example, 185000 ms gives 185 s for makeTimeString,
            // while anything under 1000 ms gives 0 and an empty field.
            long secs = cursor.getLong(cursor.getColumnIndexOrThrow("duration")) / 1000;
            holder.mDuration.setText(secs == 0 ? "" : MusicUtils.makeTimeString(getContext(), secs));

            // Marked only when the queue has the cloud play type 902 and its current id is this
            // row's id; the same id under another play type is not marked.
            if (MusicUtils.mPlayType == 902 && id == MusicServiceHelper.getCurrentAudioId()) {
                holder.mPlayIndicator.setVisibility(View.VISIBLE);
                holder.mPlayIndicator.setImageResource(R.drawable.now_playing);
                mNowPlayingAnim = (AnimationDrawable) holder.mPlayIndicator.getDrawable();
                // Stopping first means a rebind after a pause leaves the animation still.
                mNowPlayingAnim.stop();
                if (MusicServiceHelper.isPlaying()) {
                    mNowPlayingAnim.start();
                }
                holder.mLine1.setTextColor(getContext().getColor(R.color.app_color_accent));
                holder.mLine2.setTextColor(getContext().getColor(R.color.app_color_accent_70));
            } else {
                holder.mPlayIndicator.setVisibility(View.GONE);
                holder.mLine1.setTextColor(ThemeUtils.getColorTextColorPrimaryFromTheme(getContext()));
                holder.mLine2.setTextColor(ThemeUtils.getColorTextColorSecondaryFromTheme(getContext()));
            }

            // Every row has a divider except the cursor's last one.
            holder.mDivider.setVisibility(cursor.isLast() ? View.GONE : View.VISIBLE);
            float scale = MusicUtils.getFontScale();
            // For example, a font scale of 1.2 gives 24 dip for the title and 18 dip for the
            // artist.
            holder.mLine1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20.0f * scale, false);
            holder.mLine2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0f * scale, false);
        }

        /**
         * Moves the adapter's cursor to the row and leaves it there. A position the cursor cannot
         * reach is ignored.
         */
        void setItemChecked(int position, boolean checked) {
            Cursor cursor = getCursor();
            if (cursor == null || !cursor.moveToPosition(position)) {
                return;
            }
            CheckListInfo info = mCheckedInfos.get(position);
            if (info == null) {
                // A row never bound gets an entry without a layout, so only the stored state
                // changes; onBindViewHolder shows it when the row appears.
                mCheckedInfos.append(position, new CheckListInfo(
                        cursor.getLong(cursor.getColumnIndexOrThrow("_id")), checked));
                return;
            }
            info.setChecked(checked);
            // When the entry has a layout, its visible box is set as well, so the change shows
            // without a rebind.
            if (info.getCheckLayout() != null) {
                CheckBox cb = (CheckBox) info.getCheckLayout().findViewById(R.id.check);
                if (cb != null) {
                    cb.setChecked(checked);
                }
            }
        }

        @Override
        public void setAllItemChecked(boolean checked) {
            Cursor cursor = getCursor();
            if (cursor == null) {
                return;
            }
            // Visits every cursor row, not just the bound ones. For example, 50 songs create or
            // update 50 entries.
            for (int i = 0; i < cursor.getCount(); i++) {
                setItemChecked(i, checked);
            }
        }

        @Override
        public long[] getCheckedAudioIdList() {
            // The base adapter's list of checked song ids, which the host's select-mode commands
            // act on.
            return getCheckedList();
        }
    }

    private static class TrackViewHolder extends RecyclerView.ViewHolder {
        ExTextView mLine1;
        ExTextView mLine2;
        ExTextView mDuration;
        ImageView mPlayIndicator;
        ImageView mDivider;
        CheckBox mCheckBox;
        CheckBox mDummyCheckBox;
        View mListItemView;

        TrackViewHolder(View view) {
            super(view);
            mLine1 = (ExTextView) view.findViewById(R.id.line1);
            mLine2 = (ExTextView) view.findViewById(R.id.line2);
            mDuration = (ExTextView) view.findViewById(R.id.duration);
            mPlayIndicator = (ImageView) view.findViewById(R.id.play_indicator);
            mDivider = (ImageView) view.findViewById(R.id.list_divider);
            mCheckBox = (CheckBox) view.findViewById(R.id.check);
            mDummyCheckBox = (CheckBox) view.findViewById(R.id.checkbox_dummy);
            mListItemView = view.findViewById(R.id.list_item_layout);
            // The shared row layout's image view is hidden, so cloud rows show no art.
            View image = view.findViewById(R.id.image_view);
            if (image != null) {
                image.setVisibility(View.GONE);
            }
        }
    }
}
