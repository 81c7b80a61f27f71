package com.lge.music.playback.model;

import java.util.ArrayList;

/**
 * A node of the folder tree: a Storage or Directory holds children, a TrackInfo is a leaf.
 * mPath is this node's own name segment, so the absolute path is the parents' segments joined
 * with "/".
 */
public abstract class Component {
    protected int mId;
    protected Directory mParent;
    protected String mPath;

    protected Component() {
    }

    protected Component(int id, Directory parent, String path) {
        mId = id;
        mParent = parent;
        mPath = path;
    }

    public long getId() {
        return mId;
    }

    public String getPath() {
        return mPath;
    }

    public Directory getParent() {
        return mParent;
    }

    public boolean isRoot() {
        return mParent == null;
    }

    public String getAbsolutePath() {
        if (mParent == null) {
            return mPath;
        }
        return mParent.getAbsolutePath() + "/" + mPath;
    }

    /**
     * The name shown to the user; a Storage shows its display name instead of its path.
     */
    public String getEditedPath() {
        return mPath;
    }

    public String getEditedAbsolutePath() {
        if (mParent == null) {
            return getEditedPath();
        }
        return mParent.getEditedAbsolutePath() + "/" + getEditedPath();
    }

    public abstract boolean isFile();

    public abstract ArrayList<Component> getChildren();

    /** Number of folders anywhere below this node. */
    public abstract int getTotalDirectoryCount();

    /** Number of songs anywhere below this node. */
    public abstract int getTotalFileCount();

    /** The first song below this node (depth first), or null if there is none. */
    public abstract Component getFirstComponent();

    /** Audio ids of every song below this node, in tree order. */
    public abstract ArrayList<Long> getAllAudioIds();
}
