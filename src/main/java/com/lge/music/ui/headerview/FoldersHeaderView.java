package com.lge.music.ui.headerview;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lge.music.R;
import com.lge.music.data.albumart.loader.AlbumartLoader;
import com.lge.music.playback.model.Component;
import com.lge.music.playback.model.Directory;
import com.lge.music.util.ELog;
import com.lge.music.util.MusicUtils;

import java.util.ArrayList;

/**
 * Folders tab header. In grid mode it shows the folder count. In tree mode it also shows the path
 * of the folder being listed: an "up" ImageView, then one TextView per folder from the storage
 * down, each after the first starting with " / ". Taps on both go to the listener given with the
 * folder, which climbs on an ImageView and otherwise matches the TextView's text, " / " removed,
 * against getEditedPath().
 */
public class FoldersHeaderView extends HeaderViewBase {

    private static final String PATH_SEPARATOR = " / ";

    private boolean mIsTreeMode;
    private Directory mDirectory;
    private View.OnClickListener mPathClickListener;
    private FolderHeaderViewHolder mViewHolder;

    public FoldersHeaderView(Context context, AlbumartLoader albumartLoader, boolean isTreeMode) {
        super(context, albumartLoader);
        mIsTreeMode = isTreeMode;
    }

    @Override
    public void createHeaderView(RecyclerView.ViewHolder viewHolder, int count) {
        FolderHeaderViewHolder folderHeaderViewHolder = (FolderHeaderViewHolder) viewHolder;
        ELog.d("count = " + count + ", mIsTreeMode = " + mIsTreeMode);
        if (mIsTreeMode && mDirectory != null) {
            // A folder lists subfolders and songs together, so both are counted, as on the rows.
            int folderCount = 0;
            for (Component component : mDirectory.getChildren()) {
                if (!component.isFile()) {
                    folderCount++;
                }
            }
            folderHeaderViewHolder.mCountText.setText(MusicUtils.makeFolderCountLabel(getContext(), folderCount)
                    + "  " + MusicUtils.makeFoldersLabel(getContext(), count - folderCount));
        } else {
            folderHeaderViewHolder.mCountText.setText(MusicUtils.makeFolderCountLabel(getContext(), count));
        }
        updateFolderPath(folderHeaderViewHolder);
    }

    @Override
    public RecyclerView.ViewHolder createHeaderViewHolder(View view) {
        mViewHolder = new FolderHeaderViewHolder(view);
        return mViewHolder;
    }

    /** Tree mode: the holder for the listing of directory, with taps on its path going to listener. */
    public RecyclerView.ViewHolder createHeaderViewHolder(View view, Directory directory, View.OnClickListener listener) {
        mDirectory = directory;
        mPathClickListener = listener;
        return createHeaderViewHolder(view);
    }

    /** Called when the tree listing moves to another folder; null when nothing is listed. */
    public void setFolderPath(Directory directory, View.OnClickListener listener) {
        mDirectory = directory;
        mPathClickListener = listener;
        if (mViewHolder != null) {
            updateFolderPath(mViewHolder);
            setHeaderViewClickListener(mViewHolder);
        }
    }

    @Override
    public void setHeaderViewClickListener(RecyclerView.ViewHolder viewHolder) {
        FolderHeaderViewHolder folderHeaderViewHolder = (FolderHeaderViewHolder) viewHolder;
        folderHeaderViewHolder.mUpButton.setOnClickListener(mPathClickListener);
        for (int i = 0; i < folderHeaderViewHolder.mPathLayout.getChildCount(); i++) {
            folderHeaderViewHolder.mPathLayout.getChildAt(i).setOnClickListener(mPathClickListener);
        }
    }

    /** The path bar is shown only in tree mode inside a folder; the storage list has no path. */
    private void updateFolderPath(FolderHeaderViewHolder folderHeaderViewHolder) {
        folderHeaderViewHolder.mPathLayout.removeAllViews();
        if (!mIsTreeMode || mDirectory == null) {
            folderHeaderViewHolder.mPathBar.setVisibility(View.GONE);
            return;
        }
        folderHeaderViewHolder.mPathBar.setVisibility(View.VISIBLE);

        ArrayList<Component> path = new ArrayList<Component>();
        for (Component component = mDirectory; component != null; component = component.getParent()) {
            path.add(0, component);
        }
        for (int i = 0; i < path.size(); i++) {
            TextView segment = new TextView(getContext());
            String editedPath = path.get(i).getEditedPath();
            segment.setText(i == 0 ? editedPath : PATH_SEPARATOR + editedPath);
            folderHeaderViewHolder.mPathLayout.addView(segment);
        }
    }

    public class FolderHeaderViewHolder extends HeaderViewHolderBase {
        TextView mCountText;
        View mPathBar;
        ImageView mUpButton;
        LinearLayout mPathLayout;
        View mDimmedPathLayout;

        public FolderHeaderViewHolder(View view) {
            super(view);
            mCountText = (TextView) view.findViewById(R.id.line1);
            mPathBar = view.findViewById(R.id.folder_path_bar);
            mUpButton = (ImageView) view.findViewById(R.id.folder_path_up);
            mPathLayout = (LinearLayout) view.findViewById(R.id.folder_path_layout);
            mDimmedPathLayout = view.findViewById(R.id.layout_for_dimmed_path);
            // Like the header's dimmed layout, the path overlay takes taps while it is shown.
            mDimmedPathLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }

        public View getHeaderViewDimmedPathLayout() {
            return mDimmedPathLayout;
        }
    }
}
