package com.lge.music.playback.model;

/**
 * Root of a folder tree: its path is the volume's absolute path and it is shown by its display
 * name (internal storage, SD card, USB, CNAS).
 */
public class Storage extends Directory {
    private final String mDisplayName;

    public Storage(int id, Directory parent, String absolutePath, String displayName) {
        super(id, parent, absolutePath);
        mDisplayName = displayName;
    }

    @Override
    public String getEditedPath() {
        return mDisplayName;
    }
}
