/*
 * Hosts the sleep timer screen inside a FragmentActivity with an LG dynamic action bar. The window
 * goes full screen only in landscape outside multi-window mode. It is checked once at creation and
 * again on each configuration change delivered to the activity.
 */
package com.lge.music.app;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toolbar;

import androidx.fragment.app.FragmentActivity;

import com.lge.lgdynamicactionbar.AppBarLayout;
import com.lge.music.R;

public class SleepTimerActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int orientation = getResources().getConfiguration().orientation;
        boolean isInMulti = isInMultiWindowMode();
        // onCreate only sets the flag; a new window starts without it, so portrait or multi-window
        // needs no clearing here.
        if ( orientation == Configuration.ORIENTATION_LANDSCAPE && !isInMulti ) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_sleep_timer);
        // Must run after setContentView, because it looks up app_bar and toolbar in the inflated
        // layout.
        setDynamicActionBar();
    }

     /**
      * Uses the toolbar as the action bar with an up arrow. It hides the toolbar's own title and
      * shows the text in the collapsed AppBarLayout instead.
      */
     public void setDynamicActionBar() {
        AppBarLayout appBarLayout = findViewById(R.id.app_bar);
        setActionBar((Toolbar) findViewById(R.id.toolbar));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(false);
        appBarLayout.setAppBarTitle(getString(R.string.auto_stop));
        appBarLayout.setExpanded(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // The up arrow closes the screen rather than navigating to a parent activity.
        case android.R.id.home:
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean isInMulti = isInMultiWindowMode();
        int orientationlast = getResources().getConfiguration().orientation;
        // Unlike onCreate, both branches are handled, so rotating back to portrait or entering
        // multi-window removes full screen again.
        if (orientationlast == Configuration.ORIENTATION_LANDSCAPE && !isInMulti) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
