package com.lge.music.ui.common.recyclerview;

import android.view.View;

/**
 * Check state of a search result row, which also remembers whether the id is a song, an album
 * or an artist.
 */
public class CheckListInfoForSearch extends CheckListInfo {
    private String mType;

    public CheckListInfoForSearch(long id, boolean checked, View checkLayout, String type) {
        super(id, checked, checkLayout);
        mType = type;
    }

    public CheckListInfoForSearch(long id, boolean checked, String type) {
        this(id, checked, null, type);
    }

    public String getType() {
        return mType;
    }
}
