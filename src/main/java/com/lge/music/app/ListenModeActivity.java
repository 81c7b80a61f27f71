/*
 * Shows the listen-mode layout under a collapsed app bar titled from listen_to, with an up arrow
 * that closes the screen. In landscape, outside multi-window mode, the window goes full screen.
 * onCreate only sets that flag on the new window, while onConfigurationChanged checks both
 * conditions again and either sets or clears it.
 */
package com.lge.music.app;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.lge.lgdynamicactionbar.AppBarLayout;
import com.lge.music.R;

public class ListenModeActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int orientation = getResources().getConfiguration().orientation;
        boolean isMultiWindowMode = isInMultiWindowMode();
        if (orientation == Configuration.ORIENTATION_LANDSCAPE && !isMultiWindowMode) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.setContentView(R.layout.activity_listen_mode);

        setDynamicActionBar();
    }

    public void setDynamicActionBar() {
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        // The toolbar's own title is hidden, so only the app bar layout shows the title.
        setActionBar(findViewById(R.id.toolbar));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(false);
        appBarLayout.setAppBarTitle(getString(R.string.listen_to));
        appBarLayout.setExpanded(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The configuration is read from resources after super has applied the change. Portrait,
        // or any multi-window state, clears full screen so the status bar shows again.
        int orientation = getResources().getConfiguration().orientation;
        boolean isMultiWindowMode = isInMultiWindowMode();
        if (orientation == Configuration.ORIENTATION_LANDSCAPE && !isMultiWindowMode) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
