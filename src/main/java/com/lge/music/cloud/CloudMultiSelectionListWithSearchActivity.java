package com.lge.music.cloud;

/**
 * CloudMultiSelectionListActivity with a search field that filters the songs by title.
 */
public class CloudMultiSelectionListWithSearchActivity extends CloudMultiSelectionListActivity {

    @Override
    protected boolean hasSearchField() {
        return true;
    }
}
