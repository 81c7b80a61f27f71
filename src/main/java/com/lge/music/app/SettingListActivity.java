/*
 * Shows the app's settings as a plain list of titles. Each row starts its own settings activity.
 * Titles and target classes are kept in two parallel lists filled in display order, and the
 * boombox row and the customized-content row are added only when the device check or the config
 * flag allows them. A toolbar serves as the action bar under a collapsed app bar that carries the
 * title, and Up closes the screen.
 */
package com.lge.music.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toolbar;

import com.lge.lgdynamicactionbar.AppBarLayout;
import com.lge.music.R;
import com.lge.music.config.MusicConfig;
import com.lge.music.phonecert.PhonecertHelper;
import com.lge.music.util.LDBUtils;

import java.util.ArrayList;

/**
 * The app's settings (overflow item "Settings"): a list whose rows open the settings screens,
 * manage tabs, listen to, auto stop, where the boombox show is supported its timer and, where in-app
 * content is supported, the customized content service.
 */
public class SettingListActivity extends NoStatusbarInLandActivity {

    /** Row titles and, at the same index, the screen each row opens. */
    private final ArrayList<String> mTitles = new ArrayList<String>();
    /**
     * Parallel to mTitles: the class at index i opens when the row at index i is tapped. Only
     * addRow fills the two lists, one entry each, so the indexes stay in step.
     */
    private final ArrayList<Class<?>> mScreens = new ArrayList<Class<?>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_list);
        setDynamicActionBar();

        // Rows appear in the order they are added, and skipped optional rows leave no gaps because
        // nothing is added for them.
        addRow(R.string.manage_tabs, TabSettingListActivity.class);
        addRow(R.string.listen_to, ListenModeActivity.class);
        addRow(R.string.auto_stop, SleepTimerActivity.class);
        if (PhonecertHelper.isBoomBoxShowSupported(this)) {
            addRow(R.string.boombox_show, BoomboxShowTimerActivity.class);
        }
        if (MusicConfig.SUPPORT_INAPPAD) {
            addRow(R.string.adeula_st_customized_content_service_title_gdpr,
                    InAppADSettingActivity.class);
        }

        ListView settingList = (ListView) findViewById(R.id.setting_list);
        settingList.setAdapter(
                new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mTitles));
        // The adapter has no header, so the tapped position indexes mScreens directly.
        settingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent(SettingListActivity.this, mScreens.get(position)));
            }
        });

        // Sends a usage log entry each time the screen is created.
        LDBUtils.sendLog(this, "Music_Settings");
    }

    private void addRow(int titleId, Class<?> screen) {
        mTitles.add(getString(titleId));
        mScreens.add(screen);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            // Up simply finishes, returning to the screen that opened settings.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void setDynamicActionBar() {
        AppBarLayout appBarLayout = findViewById(R.id.app_bar);
        setActionBar((Toolbar) findViewById(R.id.toolbar));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar's own title is hidden. The app bar shows the title instead and starts
        // collapsed.
        getActionBar().setDisplayShowTitleEnabled(false);
        appBarLayout.setAppBarTitle(getString(R.string.sp_Settings_NORMAL));
        appBarLayout.setExpanded(false);
    }
}
