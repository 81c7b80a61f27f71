package com.lge.music.app.multiselection;

import android.view.Menu;
import android.view.MenuItem;
import android.widget.SearchView;

import com.lge.music.R;

/**
 * The multi-selection list with a search field in the app bar that narrows the list as the user
 * types; what is checked stays checked while the filter changes.
 */
public class MultiSelectionListWithSearchActivity extends MultiSelectionListActivity {
    private static final int MENU_SEARCH = 3;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem search = menu.add(0, MENU_SEARCH, 0, R.string.search_title);
        search.setIcon(R.drawable.ic_t_search);
        search.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = new SearchView(getActionBar().getThemedContext());
        searchView.setQueryHint(getString(R.string.sp_search_music));
        search.setActionView(searchView);
        String filter = mSelectionSet.getFilter();
        if (filter != null && !filter.isEmpty()) {
            search.expandActionView();
            searchView.setQuery(filter, false);
        }
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                String current = mSelectionSet.getFilter();
                if (!newText.equals(current == null ? "" : current)) {
                    setFilter(newText);
                }
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }
}
