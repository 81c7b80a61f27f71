/*
 * Builds and navigates a folder tree of the device's music for a RecyclerView, one folder level at
 * a time. A worker thread loads the storage roots and their folder tree, restores a saved folder
 * path, and posts the result to PreparedHandler, which stores it and hands the adapter to the
 * fragment through FolderTreeUpdater. Click listeners then move through the tree: tapping a folder
 * descends, tapping a file starts playback, and the header climbs to an ancestor or up one level.
 * A content observer waits for media changes to settle, then rebuilds the tree and restores the
 * folder being shown. createAsyncAdapter must run before any click, refresh or adapter query,
 * because those read the adapter and the fragment info it sets.
 */
package com.lge.music.app;

import android.app.Activity;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lge.music.R;
import com.lge.music.playback.model.Component;
import com.lge.music.playback.model.TrackInfo;
import com.lge.music.provider.MusicStore;
import com.lge.music.ui.adapter.common.selectableadapter.RecyclerViewSelectableAdapter;
import com.lge.music.ui.adapter.entryscreen.FolderTreeAdapter;
import com.lge.music.ui.adapter.entryscreen.IFolderBrowserFragmentInfo;
import com.lge.music.ui.fastscroll.RecyclerFastScroller;
import com.lge.music.ui.selectmode.ISelectableActivity;
import com.lge.music.util.CursorUtils;
import com.lge.music.util.ELog;
import com.lge.music.util.MusicServiceHelper;
import com.lge.music.util.MusicUtils;
import com.lge.music.util.PreferenceUtils;

import java.util.ArrayList;

public class FolderTreeDelegate extends FolderBrowserDelegate {
    /**
     * Taken from FolderBrowserFragment's simple name, not this class's, and passed to
     * MusicUtils.setEmptyView.
     */
    private static final String TAG = FolderBrowserFragment.class.getSimpleName();
    /**
     * Message codes for PreparedHandler, also handed to FolderTreeUpdater.onPreparedAdapter as
     * "what" so the fragment can tell a first build from a refresh.
     */
    static final int PREPARE_CREATE_ADAPTER_MESSAGE = 0;
    static final int PREPARE_REFRESH_ADAPTER_MESSAGE = 1;

    /**
     * Top level of the tree; shown when navigation climbs above the first level or a restore finds
     * nothing.
     */
    private ArrayList<Component> mRootComponentList;
    /**
     * The level currently shown; list index is adapter position minus one, and the parent of
     * element 0 is taken as the current folder.
     */
    private ArrayList<Component> mComponentList;
    /**
     * Folder whose children are shown, or null when the root list is shown.
     */
    private Component mCurrentComponent;

    private FolderTreeAdapter mFolderTreeAdapter;
    private IFolderBrowserFragmentInfo mIFragmentInfo;
    /**
     * The no-argument Handler binds to the looper of the thread that builds this delegate, so
     * construction has to happen on a looper thread.
     */
    private FolderTreeContentObserver mFolderTreeContentObserver = new FolderTreeContentObserver(new Handler());
    private View.OnClickListener mViewAsTreeModeClickListener = new ViewAsTreeModeClickListener();
    private View.OnClickListener mViewAsTreeHeaderClickListener = new ViewAsTreeHeaderClickListener();
    private View.OnLongClickListener mViewAsTreeModeLongClickListener = new ViewAsTreeModeLongClickListener();
    /**
     * Same looper binding; the runnables and messages posted here set the shared fields on that
     * thread.
     */
    private PreparedHandler mPreparedHandler = new PreparedHandler();

    private RecyclerFastScroller mFastScroller;

    public FolderTreeDelegate(Activity activity, View rootView) {
        super(activity, rootView);
        // With notifyForDescendants false, only changes reported on this exact URI reach the
        // observer; release() unregisters it.
        mActivity.getContentResolver().registerContentObserver(MusicStore.Audio.Media.EXTERNAL_CONTENT_URI,
                false, mFolderTreeContentObserver);

        mFastScroller = (RecyclerFastScroller)mRootView.findViewById(R.id.recycler_view_fast_scroller);
    }

    /**
     * Returns at once and builds the tree and adapter on a new thread; the result reaches the
     * fragment later through FolderTreeUpdater with PREPARE_CREATE_ADAPTER_MESSAGE.
     */
    public void createAsyncAdapter(IFolderBrowserFragmentInfo fragmentInfo) {
        ELog.i();
        mIFragmentInfo = fragmentInfo;

        new Thread(new Runnable() {
            @Override
            public void run() {
                ELog.i();
                ArrayList<Component> storageList = CursorUtils.getStorageList(mActivity.getApplicationContext());
                final ArrayList<Component> rootComponentList = CursorUtils.getFolderTreeList(mActivity.getApplicationContext(), storageList);
                ArrayList<Component> componentList = rootComponentList;
                Component currentComponent = null;
                int rootComponentListSize = rootComponentList.size();
                ELog.d("rootComponentListSize = " + rootComponentListSize);
                boolean isEmpty = (rootComponentListSize > 0)?false:true;
                ELog.d("isEmpty = " + isEmpty);

                if(!isEmpty) {
                    int componentListSize = componentList.size();
                    ELog.d("componentListSize = " + componentListSize);
                    // Default current folder when no other branch below replaces it; with an empty
                    // tree it stays null and the empty root list is shown.
                    currentComponent = componentList.get(0);
                    String recoveryAbsolutePath = PreferenceUtils.loadFolderTreePath(mActivity.getApplicationContext());
                    ELog.d("recoveryAbsolutePath = " + recoveryAbsolutePath);

                    if(!TextUtils.isEmpty(recoveryAbsolutePath)) {
                        // The trailing slash makes recovery match whole folder names only, so a
                        // saved "/x/ab" never matches a folder "/x/a".
                        recoveryAbsolutePath += "/";

                        componentList = recovery(recoveryAbsolutePath, rootComponentList);
                        componentListSize = componentList.size();
                        ELog.d("componentListSize = " + componentListSize);

                        // If the restore leads to an empty level, the root list is shown instead
                        // of an empty screen.
                        if (componentListSize > 0) {
                            currentComponent = componentList.get(0).getParent();
                        }else{
                            componentList = rootComponentList;
                        }
                    }else if(componentListSize <= 1){
                        // With no saved path and at most one root entry, that entry is opened at
                        // once, so a single storage shows its folders without an extra tap.
                        componentList = rootComponentList.get(0).getChildren();
                        currentComponent = rootComponentList.get(0);
                    }else{
                        // With several roots, the storage list from getStorageList is shown rather
                        // than the folder tree, and its first entry becomes the current component.
                        componentList = storageList;
                        currentComponent = storageList.get(0);
                    }
                }

                // The adapter is built on the worker thread; only the field updates and the
                // hand-off are moved to the handler.
                final FolderTreeAdapter adapter = new FolderTreeAdapter(mActivity, mAlbumartLoader, componentList,
                        mIFragmentInfo, mViewAsTreeModeClickListener, mViewAsTreeHeaderClickListener,
                        mViewAsTreeModeLongClickListener);
                adapter.initCheckListInfos();
                final ArrayList<Component> preparedComponentList = componentList;
                final Component preparedCurrentComponent = currentComponent;
                // The fields are set and the adapter is handed to the fragment on the handler's
                // thread, so the view is touched there too.
                mPreparedHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mRootComponentList = rootComponentList;
                        mComponentList = preparedComponentList;
                        mCurrentComponent = preparedCurrentComponent;
                        mFolderTreeAdapter = adapter;
                        // Queued after this runnable on the same looper, so handleMessage sees the
                        // fields already set.
                        mPreparedHandler.sendEmptyMessage(PREPARE_CREATE_ADAPTER_MESSAGE);
                    }
                });
            }
        }).start();
    }

    /**
     * Handles taps on list rows: in selection mode it toggles the row's check box; otherwise it
     * plays a file or opens a folder.
     */
    private class ViewAsTreeModeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            RecyclerView rv = ((RecyclerView)view.getParent());
            int position = rv.getChildAdapterPosition(view);
            // Adapter row 0 maps to no component, so row 3 reads mComponentList.get(2) and row 0
            // gives -1 and is ignored.
            position -= 1;
            ELog.i("position = " + position);

            if(position < 0){
                ELog.w("position is invalid.");
                return;
            }

            // In selection mode a tap only flips the check box and runs its own click handler, so
            // the adapter's check logic runs and no navigation happens.
            ISelectableActivity selectableActivity = (ISelectableActivity)mActivity;
            if(selectableActivity != null && selectableActivity.isSelectionMode()){
                CheckBox checkBox = (CheckBox)view.findViewById(R.id.check);
                if(checkBox != null){
                    checkBox.toggle();
                    checkBox.callOnClick();
                }else{
                    ELog.d("checkbox is null");
                }

                return;
            }

            if(mComponentList == null) {
                ELog.d("mComponentList is null.");
                return;
            }

            int componentListSize = mComponentList.size();
            ELog.d("componentListSize = " + componentListSize);
            if (componentListSize <= 0) {
                ELog.w("componentListSize is 0.");
                return;
            }

            // An UnsupportedOperationException raised anywhere in this block is logged and the tap
            // is dropped.
            try {
                ELog.d("position = " + position);
                Component component = mComponentList.get(position);
                boolean isFile = component.isFile();
                ELog.d("isFile = " + isFile);

                if (isFile) {
                    // Files are cast to TrackInfo below, so every file component in the tree is
                    // expected to be a TrackInfo.
                    Component folderComponent = component.getParent();
                    ArrayList<TrackInfo> trackInfos = new ArrayList<>();
                    int componentIndex = 0;

                    // Listen mode 10000 plays every track in the same folder
                    if(PreferenceUtils.loadListenMode(mActivity) == 10000) {
                        ArrayList<Component> componentList = folderComponent.getChildren();

                        for (Component target : componentList) {
                            if (target.isFile()) {
                                String path = target.getPath();

                                if (!TextUtils.isEmpty(path)) {
                                    TrackInfo trackInfo = (TrackInfo) target;
                                    trackInfos.add(trackInfo);
                                }
                            }
                        }

                        // The start index is the tapped file's place among the folder's playable
                        // files; for files A, B, C with B tapped it is 1.
                        componentIndex = trackInfos.indexOf(component);
                    }else{
                        // Any other listen mode queues only the tapped track, starting at index 0.
                        TrackInfo trackInfo = (TrackInfo) component;
                        trackInfos.add(trackInfo);
                        componentIndex = 0;
                    }

                    MusicServiceHelper.playTrack(mActivity, trackInfos, componentIndex, 900);
                } else {
                    // Opening a folder shows its children, resets the check state for the new rows
                    // and redraws the whole list.
                    mComponentList = component.getChildren();
                    mFolderTreeAdapter.changeData(mComponentList, mViewAsTreeHeaderClickListener);
                    mFolderTreeAdapter.initCheckListInfos();
                    mFolderTreeAdapter.notifyDataSetChanged();
                }
            } catch (UnsupportedOperationException e) {
                ELog.e(e.toString());
            }
        }
    }

    /**
     * Handles the path header: a text view jumps to the named ancestor folder, an image view goes
     * up one level.
     */
    private class ViewAsTreeHeaderClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if(!(view instanceof ImageView)) {
                TextView pathTextView = (TextView) view;
                String selectedPath = pathTextView.getText().toString();
                // Separators are removed before matching, so a label "a / b" becomes "ab" and is
                // compared with each ancestor's getEditedPath().
                selectedPath = selectedPath.replace(" / ", "");
                ELog.d("selectedPath = " + selectedPath);
                // The walk starts at the current folder and climbs through parents until one
                // matches.
                mCurrentComponent = mComponentList.get(0).getParent(); //first position

                while (mCurrentComponent != null) {
                    String editedPath = mCurrentComponent.getEditedPath();
                    ELog.d("editedPath = " + editedPath);

                    if (editedPath.equals(selectedPath)) {
                        mComponentList = mCurrentComponent.getChildren();
                        mFolderTreeAdapter.changeData(mComponentList, mViewAsTreeHeaderClickListener);
                        mFolderTreeAdapter.initCheckListInfos();
                        mFolderTreeAdapter.notifyDataSetChanged();
                        return;
                    }

                    // If no ancestor matches, mCurrentComponent ends null and the shown list is
                    // left unchanged.
                    mCurrentComponent = mCurrentComponent.getParent();
                }
            }else{
                // Going up shows the current folder's siblings, or the root list when the current
                // folder has no parent; at the root the list stays the same and is only redrawn.
                Component parentComponent = mComponentList.get(0).getParent();

                if (parentComponent != null) {
                    mCurrentComponent = parentComponent.getParent();

                    if (mCurrentComponent != null) {
                        mComponentList = mCurrentComponent.getChildren();
                    }else{
                        mComponentList = mRootComponentList;
                    }
                }

                mFolderTreeAdapter.changeData(mComponentList, mViewAsTreeHeaderClickListener);
                mFolderTreeAdapter.initCheckListInfos();
                mFolderTreeAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * A long press checks the pressed row and switches the activity into select mode when it
     * supports one.
     */
    private class ViewAsTreeModeLongClickListener implements View.OnLongClickListener{
        @Override
        public boolean onLongClick(View view) {
            RecyclerView rv = ((RecyclerView)view.getParent());
            int position = rv.getChildAdapterPosition(view);
            ELog.d("position = " + position);

            if (position < 0) {
                ELog.w("position = " + position);
                return false;
            }

            // Passes the raw adapter position, unlike the tap listener, which subtracts one.
            mFolderTreeAdapter.setItemChecked(position, true);

            if(mActivity instanceof ISelectableActivity){
                ((ISelectableActivity)mActivity).setSelectMode(6);
            }
            // Returning true consumes the long press, so no click follows on release.
            return true;
        }
    }

    /**
     * Runs on its looper after the worker results are stored; it updates the empty view and passes
     * the adapter to the fragment.
     */
    private class PreparedHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ELog.i();

            int what = msg.what;
            ELog.d("what = " + what);
            int componentListSize = mComponentList.size();
            ELog.d("componentListSize = " + componentListSize);

            boolean isEmpty = (componentListSize > 0)?false:true;

            // On refresh the adapter gets the rebuilt list; on create it already holds it from its
            // constructor.
            if(what == PREPARE_REFRESH_ADAPTER_MESSAGE && !isEmpty) {
                mFolderTreeAdapter.changeData(mComponentList, mViewAsTreeHeaderClickListener);
            }

            // The empty view follows the shown level, and mIFragmentInfo has to implement
            // FolderTreeUpdater because the cast after this line is unchecked.
            MusicUtils.setEmptyView(mActivity, mRootView, TAG, isEmpty);
            ((FolderTreeUpdater)(mIFragmentInfo)).onPreparedAdapter(mFolderTreeAdapter, what);
        }
    }

    /**
     * Descends from componentList into each child folder whose path plus "/" occurs in
     * recoveryPath and returns the deepest level reached; an empty path returns the list
     * unchanged.
     */
    private ArrayList<Component> recovery(String recoveryPath, ArrayList<Component> componentList) {
        ELog.i("recoveryPath = " + recoveryPath);

        if (componentList == null) {
            ELog.w("componentList is null.");
            return new ArrayList<Component>();
        }

        if (TextUtils.isEmpty(recoveryPath)) {
            ELog.w("recoveryPath is empty.");
            return componentList;
        }

        // Descend into matching folders until no child matches the path
        boolean change = true;
        while (change) {
            change = false;

            for (int i = 0; i < componentList.size(); i++) {
                Component component = componentList.get(i);
                String absolutePath = component.getAbsolutePath();
                absolutePath += "/";
                ELog.d("absolutePath = " + absolutePath);

                // Tracing "/s/a/b/": "/s/" matches and its children are searched, then "/s/a/",
                // then "/s/a/b/"; b's children have longer paths, none match, and that list is
                // returned.
                if (recoveryPath.contains(absolutePath)) {
                    componentList = component.getChildren();
                    change = true;
                    break;
                }
            }
        }

        return componentList;
    }

    /**
     * Rebuilds the tree after media changes, waiting until changes stop before doing so.
     */
    private class FolderTreeContentObserver extends ContentObserver {
        private static final int FOLDER_TREE_REFRESH_MESSAGE = 0;
        private RefreshHandler mRefreshHandler = new RefreshHandler();

        public FolderTreeContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            // Changes are ignored while mIFragmentInfo reports an added storage or the media
            // scanner is running; mIFragmentInfo is set by createAsyncAdapter.
            boolean isAddedStorage = mIFragmentInfo.isAddedStorage();
            ELog.d("isAddedStorage = " + isAddedStorage);

            if (isAddedStorage) {
                return;
            }

            boolean isMediaScannerScanning = MusicUtils.isMediaScannerScanning(mActivity);
            ELog.d("isMediaScannerScanning = " + isMediaScannerScanning);

            if (isMediaScannerScanning) {
                return;
            }

            // The list is hidden behind the loading layout until the delayed refresh runs.
            mRootView.findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
            RecyclerView recyclerView = (RecyclerView) mRootView.findViewById(R.id.list_recyclerview);
            recyclerView.setVisibility(View.GONE);

            if (mRefreshHandler.hasMessages(FOLDER_TREE_REFRESH_MESSAGE)) {
                mRefreshHandler.removeMessages(FOLDER_TREE_REFRESH_MESSAGE);
            }

            // Any pending refresh is dropped and rescheduled, so a burst of changes gives one
            // refresh 3000 ms after the last change.
            mRefreshHandler.sendEmptyMessageDelayed(FOLDER_TREE_REFRESH_MESSAGE, 3000);
        }

        private class RefreshHandler extends Handler {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // A null path makes refreshFolderTree restore the folder shown at this moment.
                refreshFolderTree(null);
            }
        }
    }

    /**
     * Reloads storage and the folder tree on the calling thread, then returns to the shown folder
     * or to the given path, and tells the fragment with PREPARE_REFRESH_ADAPTER_MESSAGE.
     */
    public void refreshFolderTree(String recoveryPath) {
        ELog.i();

        Component firstComponent = null;
        if (TextUtils.isEmpty(recoveryPath)) {
            if (mComponentList != null && mComponentList.size() > 0) {
                firstComponent = mComponentList.get(0);
                Component currentComponent = firstComponent.getParent();

                if (currentComponent != null) {
                    // The current folder's path, plus "/" for whole-name matching, becomes the
                    // restore target; at the root level no parent exists and the root list is
                    // shown.
                    recoveryPath = currentComponent.getAbsolutePath() + "/";
                }
            }
        }
        ELog.d("recoveryPath = " + recoveryPath);

        boolean isContain = false;
        ArrayList<Component> componentList = CursorUtils.getStorageList(mActivity.getApplicationContext());

        if (componentList == null) {
            ELog.w("storageList is null.");
            return;
        } else if (componentList.isEmpty()) {
            ELog.w("storageList is empty.");
            return;
        }

        // The restore is attempted only if the path lies under a storage that still exists, so a
        // removed storage falls back to the root list.
        if (!TextUtils.isEmpty(recoveryPath)) {
            for (Component target : componentList) {
                if (recoveryPath.contains(target.getAbsolutePath())) {
                    isContain = true;
                    break;
                }
            }
        }

        final ArrayList<Component> rootComponentList = CursorUtils.getFolderTreeList(mActivity.getApplicationContext(), componentList);

        if (rootComponentList == null) {
            ELog.w("mRootComponentList is null.");
            return;
        }
        ELog.d("rootComponentListSize = " + rootComponentList.size());

        ELog.d("isContained = " + isContain);

        final ArrayList<Component> preparedComponentList;
        if (isContain) {
            preparedComponentList = recovery(recoveryPath, rootComponentList);
        } else {
            preparedComponentList = rootComponentList;
        }

        final Component shownFirstComponent = firstComponent;
        // This may run on a worker thread, so the fields are set and the refresh is sent on the
        // handler's thread.
        mPreparedHandler.post(new Runnable() {
            @Override
            public void run() {
                if (shownFirstComponent != null) {
                    // mCurrentComponent is taken from the list shown before the reload, not from
                    // the rebuilt tree.
                    mCurrentComponent = shownFirstComponent.getParent();
                }
                mRootComponentList = rootComponentList;
                mComponentList = preparedComponentList;
                // Dropping a queued refresh first means two quick calls deliver one refresh with
                // the latest lists.
                mPreparedHandler.removeMessages(PREPARE_REFRESH_ADAPTER_MESSAGE);
                mPreparedHandler.sendEmptyMessage(PREPARE_REFRESH_ADAPTER_MESSAGE);
            }
        });
    }

    /**
     * Stops change notifications; refreshes already queued on RefreshHandler are left in place.
     */
    public void release() {
        ELog.i();
        mActivity.getContentResolver().unregisterContentObserver(mFolderTreeContentObserver);
    }

    /**
     * True only when exactly one row is checked and it is a file; zero, several or one folder give
     * false.
     */
    public boolean isDetailInfoShouldBeShown() {
        ArrayList<Component> checkedComponentList = mFolderTreeAdapter.getCheckedComponentList();
        boolean isDetailInfoShouldBeShown = false;

        if (checkedComponentList != null && checkedComponentList.size() == 1) {
            isDetailInfoShouldBeShown = checkedComponentList.get(0).isFile();
        }

        return isDetailInfoShouldBeShown;
    }


    /**
     * Takes an adapter position and applies the same one-row offset as the tap listener, so
     * position 1 returns the first component.
     */
    public Component getComponent(int position){
        ELog.i("position = " + position);

        if(mComponentList == null){
            ELog.w("mComponentList is null.");
            return null;
        }

        if(mComponentList.size() < 1){
            ELog.w("componentListSize is zero.");
            return null;
        }

        Component component = mComponentList.get(position - 1);
        return component;
    }

    /**
     * Moves the shown list up one level and returns whether it did; false at the root or when
     * nothing is loaded.
     */
    public boolean moveParentPath() {
        ELog.i();

        if(mComponentList == null){
            ELog.w("mComponentList is null.");
            return false;
        }

        if(mComponentList.size() <= 0){
            ELog.w("componentListSize is zero.");
            return false;
        }

        mCurrentComponent = mComponentList.get(0).getParent();

        if(mCurrentComponent == null ){
            ELog.d("It is RootComponent");
            return false;
        }

        // Without a grandparent, the current folder lies at the top level, so the root list is
        // shown and the current folder is cleared.
        Component parentComponent = mCurrentComponent.getParent();
        if(parentComponent == null){
            mComponentList = mRootComponentList;
            mCurrentComponent = null;
        }else{
            mComponentList = parentComponent.getChildren();
            mCurrentComponent = parentComponent;
        }

        mFolderTreeAdapter.changeData(mComponentList, mViewAsTreeHeaderClickListener);
        mFolderTreeAdapter.initCheckListInfos();
        mFolderTreeAdapter.notifyDataSetChanged();

        // Asks the fast scroller to recheck its visibility, since the new level can differ in
        // length.
        mFastScroller.setShouldUpdateVisibility(true);

        return true;
    }

    /**
     * Singular text for exactly one item; every other count, including zero, gets the plural text.
     */
    @Override
    public String getDeleteDescription(int checkedItemCount) {
        String description;

        if(checkedItemCount == 1){
            description = mActivity.getString(R.string.sp_Delete_this_item_NORMAL_PrDdefault);
        }else{
            description = mActivity.getString(R.string.sp_Delete_selected_items_NORMAL_PrDdefault);
        }

        return description;
    }

    /**
     * Checks the whole tree, not the level shown, so an empty subfolder does not count as empty.
     */
    public boolean isEmptyItem(){
        if(mRootComponentList == null || mRootComponentList.size() <= 0){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Redraws rows without changing the shown list; the adapter must already exist.
     */
    public void notifyDataSetChanged() {
        ELog.i();
        mFolderTreeAdapter.notifyDataSetChanged();

    }

    /**
     * Implemented by the fragment info object to receive the adapter after each build or refresh,
     * with the message code as "what".
     */
    interface FolderTreeUpdater {
        void onPreparedAdapter(RecyclerViewSelectableAdapter adapter, int what);
    }
}
