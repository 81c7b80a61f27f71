/*
 * Loads the folder table through the platform LoaderManager and feeds the rows to a grid adapter
 * it creates, merging a blank header row in front when the adapter has header views. Once a load
 * ends it updates the empty view and accessibility announcement, records whether data exists, and
 * reports to the listener. Click and long-click listeners map a grid position back to the shared
 * cursor. A click either toggles the item's checkbox in selection mode or opens a detail screen
 * for that folder. createAdapter should run before loads finish, or the rows never reach a list.
 */
package com.lge.music.app;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.lge.music.R;
import com.lge.music.data.CursorInfo;
import com.lge.music.provider.MusicStore;
import com.lge.music.ui.adapter.common.selectableadapter.RecyclerViewSelectableAdapter;
import com.lge.music.ui.adapter.entryscreen.FolderGridAdapter;
import com.lge.music.ui.adapter.entryscreen.IGridViewInfo;
import com.lge.music.ui.fastscroll.RecyclerFastScroller;
import com.lge.music.ui.pinchview.GroupIndexApi;
import com.lge.music.ui.selectmode.ISelectableActivity;
import com.lge.music.util.ELog;
import com.lge.music.util.MusicUtils;

import java.util.ArrayList;

public class FolderCursorDelegate extends FolderBrowserDelegate implements MusicUtils.Defs, LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * The tag passed to setEmptyView is FolderBrowserFragment's simple name, not this class's.
     */
    private static final String TAG = FolderBrowserFragment.class.getSimpleName();

    /**
     * The cursor the adapter currently holds, which may be the merged one with a header row. It is
     * null before the first load and after a reset, and every position getter reads from it.
     */
    private Cursor mFolderCursor;
    private String[] mFolderProjection;


    /**
     * True when the raw loaded cursor is null or has no rows; it ignores any merged header row.
     */
    private boolean mIsEmptyItem;
    private boolean mLoaderFinished;

    /**
     * Built on the first onCreateLoader only, then reused and handed to the listener after each
     * load.
     */
    private CursorInfo mCursorInfo;

    private View.OnClickListener mViewAsAllModeClickListener = new ViewAsAllModeClickListener();
    private View.OnLongClickListener mViewAsAllModeLongClickListener = new ViewAsAllModeLongClickListener();

    private RecyclerFastScroller mFastScroller;
    private FolderGridAdapter mFolderGridAdapter;

    private OnFolderCursorListener mOnFolderCursorListener;

    interface OnFolderCursorListener {
        void onLoadFinished(CursorInfo cursorInfo, int nSortBy);
    }


    public FolderCursorDelegate(Activity activity, View rootView, OnFolderCursorListener onFolderCursorListener) {
        super(activity, rootView);
        ELog.d();

        mOnFolderCursorListener = onFolderCursorListener;

        mFastScroller = (RecyclerFastScroller) mRootView.findViewById(R.id.recycler_view_fast_scroller);

    }

    /**
     * Loader id 5 is shared by initLoader, getLoader, restartLoader and destroyLoader; initLoader
     * reuses an existing loader with that id.
     */
    public void initLoader() {
        mActivity.getLoaderManager().initLoader(5, null, this);
    }

    public Loader<Cursor> getLoader() {
        return mActivity.getLoaderManager().getLoader(5);
    }

    /**
     * Each getter moves the shared cursor to an adapter position, so with a merged header,
     * position 0 is the blank row and folders start at 1. getColumnIndexOrThrow throws if the
     * column is absent.
     */
    public String getFolderId(int positionInDataset) {
        mFolderCursor.moveToPosition(positionInDataset);
        return mFolderCursor.getString(mFolderCursor.getColumnIndexOrThrow("_id"));
    }

    public String getFolderName(int positionInDataset) {
        mFolderCursor.moveToPosition(positionInDataset);
        return mFolderCursor.getString(mFolderCursor.getColumnIndexOrThrow("folder"));
    }

    public String getFolderPath(int positionInDataset) {
        mFolderCursor.moveToPosition(positionInDataset);
        return mFolderCursor.getString(mFolderCursor.getColumnIndex("folder_path"));
    }

    /**
     * Parses the folder _id as a long, so a non-numeric id throws NumberFormatException. It then
     * looks up that folder's album art id and returns it as a string.
     */
    public String getAlbumId(int positionInDataset) {
        mFolderCursor.moveToPosition(positionInDataset);
        String folderId = mFolderCursor.getString(mFolderCursor.getColumnIndex("_id"));
        long albumartId = MusicUtils.getFolderAlbumArtId(mActivity, Long.valueOf(folderId));
        return String.valueOf(albumartId);
    }

    public int getNumberOfSongs(int positionInDataset) {
        mFolderCursor.moveToPosition(positionInDataset);
        return mFolderCursor.getInt(mFolderCursor.getColumnIndex("numsongs"));
    }

    public boolean isLoaderFinished() {
        return this.mLoaderFinished;
    }

    public boolean isEmptyItem() {
        return mIsEmptyItem;
    }

    /**
     * The adapter starts with no cursor, and onLoadFinished fills it. getMergedCursor reads this
     * adapter without a null check.
     */
    public RecyclerViewSelectableAdapter createAdapter(IGridViewInfo gridViewInfo) {
        mFolderGridAdapter = new FolderGridAdapter(mActivity, mAlbumartLoader, null, gridViewInfo);
        mFolderGridAdapter.setClickListener(mViewAsAllModeClickListener);
        mFolderGridAdapter.setLongClickListener(mViewAsAllModeLongClickListener);
        return mFolderGridAdapter;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        ELog.i();
        Uri uri = MusicStore.Audio.Folders.EXTERNAL_CONTENT_URI;

        // Rows sort by the group index expression for folder_index, then by folder_index, then by
        // folder name ignoring case.
        String sortOrder = GroupIndexApi.getStrGroupIndexSortOrder(mActivity, "folder_index") + ", folder_index, LOWER(folder)";

        // The same projection later shapes the header row in getMergedCursor, so its order must
        // match that row's five values.
        mFolderProjection = new String[]{"_id", //index : 0
                "folder", //index : 1
                "folder_path", //index : 2
                "numsongs", //index : 3
                "folder_index" //index : 4
        };

        CursorLoader cursorLoader = new CursorLoader(mActivity,
                uri, mFolderProjection, null, null, sortOrder);
        if (mCursorInfo == null) {
            mCursorInfo = new CursorInfo(uri, mFolderProjection, null, null, sortOrder);
        }
        try {
            // A 10000 ms throttle allows at most one reload per ten seconds while scanning. If the
            // scanner check fails, it is logged and the loader is returned unthrottled.
            if (MusicUtils.isMediaScannerScanning(mActivity)) {
                // throttle updates while the media scanner is running
                ELog.d("setUpdateThrottle");
                cursorLoader.setUpdateThrottle(10000L);
            }
        } catch (Exception e) {
            ELog.w(e.toString());
        }

        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor newData) {
        ELog.i("mFolderListAdapter = " + mFolderGridAdapter);

        // The projection is null when onCreateLoader has not run on this instance, and
        // getMergedCursor needs it for the header row, so the loader is restarted to run it first.
        if (mFolderProjection == null) {
            ELog.w("mFolderProjection is null.");
            mActivity.getLoaderManager().restartLoader(5, null, this);
            return;
        }

        mLoaderFinished = true;

        // The adapter may wrap or replace newData, so mFolderCursor is read back from the adapter.
        // The getters then see the same positions as the grid.
        if (mFolderGridAdapter != null) {
            mFolderGridAdapter.swapCursor(getMergedCursor(newData));
            mFolderCursor = mFolderGridAdapter.getCursor();
            mFolderGridAdapter.initGridImageViews();
            mFastScroller.setShouldUpdateVisibility(true);
        }

        if (mFolderCursor != null) {
            boolean empty;
            // Count includes any merged header row, but getMergedCursor returns null for an empty
            // result, so no rows here means the header is absent too.
            if (mFolderCursor.getCount() > 0) {
                empty = false;
            } else {
                empty = true;
            }

            if (empty) {
                MusicUtils.sendAccessbilityEventForEmpty(mActivity, mActivity.getString(R.string.sp_nomusic_NORMAL));

                // With a hardware keypad and no rows, focus is sent to the action bar after 200
                // ms, which clears any earlier request.
                if (MusicUtils.isHWKeypadMode(mActivity)) {
                    mActionBarFocusHandler.removeMessages(0);
                    mActionBarFocusHandler.sendEmptyMessageDelayed(0, 200);
                }
            }

            MusicUtils.setEmptyView(mActivity, mRootView, TAG, empty);
        } else {
            MusicUtils.setEmptyView(mActivity, mRootView, TAG, true);
            MusicUtils.sendAccessbilityEventForEmpty(mActivity, mActivity.getString(R.string.sp_nomusic_NORMAL));
            mActivity.closeContextMenu();

            if (MusicUtils.isHWKeypadMode(mActivity)) {
                mActionBarFocusHandler.removeMessages(0);
                mActionBarFocusHandler.sendEmptyMessageDelayed(0, 200);
            }
        }

        if (newData != null) {
            // Tying the raw cursor to the media URI lets changes to the media table trigger a
            // reload.
            newData.setNotificationUri(mActivity.getContentResolver(), MusicStore.Audio.Media.EXTERNAL_CONTENT_URI);
            if (newData.getCount() > 0) {
                mIsEmptyItem = false;
            } else {
                mIsEmptyItem = true;
            }
        } else {
            mIsEmptyItem = true;
        }
        ELog.d("mIsEmptyItem : " + mIsEmptyItem);

        // A sort value of -1 goes out on every load.
        mOnFolderCursorListener.onLoadFinished(mCursorInfo,
                -1);

    }


    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        ELog.i();
        // Detaching the cursor from the adapter keeps the grid off a cursor the loader is about to
        // close.
        if (mFolderCursor != null) {
            if (mFolderGridAdapter != null) {
                mFolderGridAdapter.swapCursor(null);
            }
            mFolderCursor = null;
        }
    }

    /**
     * One item gets the singular prompt; any other count, including 0, gets the plural one.
     */
    public String getDeleteDescription(int deleteCount) {
        return deleteCount == 1 ? mActivity.getString(R.string.sp_Delete_this_folder_NORMAL)
                : mActivity.getString(R.string.sp_Delete_selected_folders_NORMAL);
    }

    /**
     * Returns null for a null, closed or empty cursor. Without header views it passes the cursor
     * through unchanged. A MergeCursor is returned as is, so no second header gets added. Example:
     * 3 folders and 1 header view give a cursor of 4 rows, with the first folder at position 1.
     */
    public Cursor getMergedCursor(Cursor folderCursor) {
        if (folderCursor == null) {
            ELog.d("Cursor is null");
            return null;
        }

        if (folderCursor.isClosed()) {
            ELog.w("Cursor is closed");
            return null;
        }

        if (folderCursor.getCount() <= 0) {
            ELog.d("Cursor is empty");
            return null;
        }

        if (mFolderGridAdapter.getHeaderViewCount() <= 0) {
            ELog.d("HeaderViewCount is 0.");
            return folderCursor;
        }

        if (folderCursor instanceof MergeCursor) {
            ELog.d("Already wrapped");
            return folderCursor; // already wrapped.
        }

        // The header row holds _id 0 and numsongs 0, with nulls elsewhere, one value per
        // projection column.
        MatrixCursor headerCursor = new MatrixCursor(mFolderProjection);

        ArrayList<Object> temp = new ArrayList<Object>(6);
        temp.add(0, 0);//id
        temp.add(1, null);//folder
        temp.add(2, null);//folder_path
        temp.add(3, 0);//numsongs
        temp.add(4, null);//folder index

        headerCursor.addRow(temp);

        return new MergeCursor(new Cursor[]{headerCursor, folderCursor});
    }


    public void release() {
        ELog.i();
        mActivity.getLoaderManager().destroyLoader(5);
    }

    private class ViewAsAllModeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // getChildAdapterPosition gives -1 when the view no longer maps to an adapter item,
            // which is rejected below.
            int position = ((RecyclerView) view.getParent()).getChildAdapterPosition(view);

            ELog.d("position = " + position);

            if (position < 0) {

                ELog.w("position is invalid." );

                return;
            }

            ISelectableActivity selectableActivity = (ISelectableActivity) mActivity;

            // In selection mode, toggle() changes the check state and callOnClick() runs the
            // checkbox's own listener; no detail screen opens.
            if (selectableActivity != null && selectableActivity.isSelectionMode()) {
                CheckBox chk = (CheckBox) view.findViewById(R.id.check);

                if (chk != null) {
                    chk.toggle();
                    chk.callOnClick();
                } else {
                    ELog.d("checkbox is null");
                }

                return;
            }

            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(Uri.EMPTY, "vnd.android.cursor.dir/track");
            intent.setClass(mActivity, CommonDetailActivity.class);

            // Any failure reading the row, such as a bad position or a non-numeric id, is logged
            // and the screen is not started.
            try {
                String folderId = getFolderId(position);
                String albumId = getAlbumId(position);
                String folderName = getFolderName(position);
                String folderPath = getFolderPath(position);
                int numberOfSongs = getNumberOfSongs(position);

                ELog.d("folderId = " + folderId);
                ELog.d("albumId = " + albumId);
                ELog.d("folderName = " + folderName);
                ELog.d("folderPath = " + folderPath);
                ELog.d("numberOfSongs = " + numberOfSongs);

                // The folder name goes under albumname, the folder path under artistname, and the
                // song count as a string.
                intent.putExtra("folder", folderId);
                intent.putExtra("album", albumId);
                intent.putExtra("albumname", folderName);
                intent.putExtra("artistname", folderPath);
                intent.putExtra("albumcount", String.valueOf(numberOfSongs));
            } catch (Exception e) {
                ELog.e(e.toString() + ", position : " + position);
                return;
            }

            mActivity.startActivity(intent);
        }
    }

    private class ViewAsAllModeLongClickListener implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View view) {
            int position = ((RecyclerView) view.getParent()).getChildAdapterPosition(view);

            ELog.d("position = " + position);

            // Rejects a -1 position, like the click listener.
            if (position >= 0) {
                // Checks the pressed item before entering selection mode 6; returning true consumes
                // the event.
                mFolderGridAdapter.setItemChecked(position, true);
                // The item is checked even when the activity cannot enter selection mode.
                if (mActivity instanceof ISelectableActivity) {
                    ((ISelectableActivity) mActivity).setSelectMode(6);

                }
            } else {
                ELog.w("position = " + position);
            }

            // Only a valid position consumes the long press; otherwise it falls through to other
            // handling.
            return position >= 0;
        }
    }
}
