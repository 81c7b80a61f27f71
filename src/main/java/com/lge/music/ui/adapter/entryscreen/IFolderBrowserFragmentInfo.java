/*
 * Fragment info that also reports whether storage has been added.
 */
package com.lge.music.ui.adapter.entryscreen;

public interface IFolderBrowserFragmentInfo extends IFragmentInfo {
    boolean isAddedStorage();
}
