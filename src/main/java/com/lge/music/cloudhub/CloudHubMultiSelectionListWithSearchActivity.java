package com.lge.music.cloudhub;

/**
 * CloudHubMultiSelectionListActivity with a search field that filters the songs by title.
 */
public class CloudHubMultiSelectionListWithSearchActivity extends CloudHubMultiSelectionListActivity {

    @Override
    protected boolean hasSearchField() {
        return true;
    }
}
