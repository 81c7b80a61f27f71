/*
 * Screen that shows BoomboxShowTimerFragment from its layout. Its toolbar becomes the action bar
 * with an up arrow, the title shows in the collapsed app bar, and the up arrow closes the screen.
 */
package com.lge.music.app;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toolbar;

import androidx.fragment.app.FragmentActivity;

import com.lge.lgdynamicactionbar.AppBarLayout;
import com.lge.music.R;

/** Hosts BoomboxShowTimerFragment under an app bar titled boombox_show, as SleepTimerActivity hosts its timer. */
public class BoomboxShowTimerActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boombox_show_timer);
        setDynamicActionBar();
    }

    /**
     * The action bar's own title is hidden because the app bar shows the title; setExpanded(false)
     * keeps the bar collapsed.
     */
    public void setDynamicActionBar() {
        AppBarLayout appBarLayout = findViewById(R.id.app_bar);
        setActionBar((Toolbar) findViewById(R.id.toolbar));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(false);
        appBarLayout.setAppBarTitle(getString(R.string.boombox_show));
        appBarLayout.setExpanded(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // Up simply finishes this screen and goes back to whatever started it.
        case android.R.id.home:
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
