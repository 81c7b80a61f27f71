/*
 * Inner node of the folder tree: it keeps its children in the order they were added and answers
 * every whole-subtree query by asking each child in turn and combining the results, so leaves and
 * nested folders report for themselves.
 */
package com.lge.music.playback.model;

import android.text.TextUtils;

import java.util.ArrayList;

public class Directory extends Component {
    private final ArrayList<Component> mChildren = new ArrayList<Component>();

    public Directory(int id, Directory parent, String path) {
        super(id, parent, path);
    }

    public void add(Component child) {
        mChildren.add(child);
    }

    /**
     * Returns the child named name, or null. An empty name (from a "//" in a file path) stands
     * for this directory itself, so no nameless folder is created.
     */
    public Component contain(String name) {
        if (TextUtils.isEmpty(name)) {
            return this;
        }
        // Linear scan in insertion order; if two children share a name, the one added first is
        // returned.
        for (Component child : mChildren) {
            if (name.equals(child.getPath())) {
                return child;
            }
        }
        return null;
    }

    @Override
    public boolean isFile() {
        return false;
    }

    @Override
    public ArrayList<Component> getChildren() {
        // Returns the live list, so changes a caller makes to it change the tree.
        return mChildren;
    }

    @Override
    public int getTotalDirectoryCount() {
        int count = 0;
        for (Component child : mChildren) {
            if (!child.isFile()) {
                // Counts the child folder itself plus everything under it; a child with two
                // subfolders adds 3.
                count += 1 + child.getTotalDirectoryCount();
            }
        }
        return count;
    }

    @Override
    public int getTotalFileCount() {
        int count = 0;
        for (Component child : mChildren) {
            count += child.getTotalFileCount();
        }
        return count;
    }

    @Override
    public Component getFirstComponent() {
        for (Component child : mChildren) {
            Component first = child.getFirstComponent();
            // An empty subfolder gives null and is skipped, so the search moves on to the next
            // sibling.
            if (first != null) {
                return first;
            }
        }
        return null;
    }

    @Override
    public ArrayList<Long> getAllAudioIds() {
        ArrayList<Long> audioIds = new ArrayList<Long>();
        for (Component child : mChildren) {
            audioIds.addAll(child.getAllAudioIds());
        }
        return audioIds;
    }
}
