/*
 * Shows the guide screen for pulling media from nearby devices, with one finish-only button.
 * onCreate sets the orientation, then setGuideView picks one of four layouts by carrier value and
 * tablet flag, and fills in the numbered and bulleted markers. Phone layouts get a toolbar-based
 * action bar from setDynamicActionBar, and tablet layouts get a page width from setTabletUI. The
 * OK button, the home item and onStart's home-as-up setting all lead back through finish().
 */
package com.lge.music.smartshare;

import android.app.ActionBar;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toolbar;

import com.lge.lgdynamicactionbar.AppBarLayout;
import com.lge.music.R;
import com.lge.music.app.NoStatusbarInLandActivity;
import com.lge.music.config.MusicConfig;
import com.lge.music.util.ELog;
import com.lge.music.util.MusicUtils;
import com.lge.os.Build;

public class SmartSharePullGuideActivity extends NoStatusbarInLandActivity {

    Button okBtn;

    TextView dotOne, dotTwo, dotThree;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The orientation comes from an integer resource, so each device configuration can fix its
        // own value.
        if (this.getResources() != null) {
            setRequestedOrientation(getResources().getInteger(
                    R.integer.manifest_screen_orientation_config));
        }

        // This must run first, because the lookups below need the inflated layout to contain the
        // command bar and save button.
        setGuideView();

        View one_btn_View = findViewById(R.id.commandbar_one_button);
        one_btn_View.setVisibility(View.VISIBLE);
        okBtn = (Button)findViewById(R.id.saveButton);
        // Below release 100 the button is labelled with the platform OK string; otherwise it is
        // hidden, though its listener is still attached.
        if (Build.LGUI_VERSION.RELEASE < 100) {
            okBtn.setText(android.R.string.ok);
        } else {
            okBtn.setVisibility(View.GONE);
        }
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    private void setGuideView() {
        // Only the non-6000 branch sets the "1." and "2." markers and the optional replacement
        // strings; dotThree is set for every layout.
        if (MusicConfig.CARRIER == 6000) {
            if (MusicConfig.TABLET_UI) {
                this.setContentView(R.layout.nearby_devices_activity_guide_att_tablet);
                setTabletUI();
            } else {
                this.setContentView(R.layout.nearby_devices_guide_dynamic_activity_att);
                // On older releases the scroll view's background is cleared; on newer ones the
                // guide page's foreground is cleared instead.
                if (Build.LGUI_VERSION.RELEASE < 100) {
                    findViewById(R.id.nested_scroll_view).setBackground(null);
                } else {
                    findViewById(R.id.guide_page).
                            setForeground(null);
                }
                setDynamicActionBar();
            }
        } else {
            if (MusicConfig.TABLET_UI) {
                this.setContentView(R.layout.nearby_devices_activity_guide_tablet);
                setTabletUI();
            } else {
                this.setContentView(R.layout.nearby_devices_guide_dynamic_activity);
                if (Build.LGUI_VERSION.RELEASE < 100) {
                    findViewById(R.id.nested_scroll_view).setBackground(null);
                } else {
                    findViewById(R.id.guide_page).
                            setForeground(null);
                }
                setDynamicActionBar();
            }
            dotOne = (TextView)findViewById(R.id.dot_one);
            dotTwo = (TextView)findViewById(R.id.dot_two);
            // In right-to-left languages each number is wrapped in Unicode directional control
            // characters and the dot comes first, so the marker keeps its reading order inside
            // mirrored text.
            if (MusicUtils.isR2LLanguage()) {

                final String s1 = String.format("%d  ", 1);
                final String s2 = String.format("%d  ", 2);
                dotOne.setText("\u202a ." + s1 + "\u202c");
                dotTwo.setText("\u202a ." + s2 + "\u202c");

            } else {
                dotOne.setText("  1. ");
                dotTwo.setText("  2. ");
            }

            // Four texts are replaced only when the carrier value is 5000 and the language is
            // English.
            if (MusicConfig.CARRIER == 5000
                    && MusicUtils.isEnglishLanguage()) {
                ((TextView)findViewById(R.id.guide_title))
                        .setText(R.string.smartshare_pull_guide_1_3nd_VZW);
                ((TextView)findViewById(R.id.enjoysmartsharemessage))
                        .setText(R.string.smartshare_pull_guide_2_3nd_VZW);
                ((TextView)findViewById(R.id.nearby_device_guide_number_one))
                        .setText(R.string.smartshare_pull_help_message_1_3nd_VZW);
                ((TextView)findViewById(R.id.nearby_device_guide_number_two))
                        .setText(R.string.smartshare_pull_help_message_2_3nd_VZW);
            }
        }
        dotThree = (TextView)findViewById(R.id.dot_three);
        // The bullet's spaces are placed differently for right-to-left text, so it lines up on the
        // mirrored side.
        if (MusicUtils.isR2LLanguage()) {
            dotThree.setText("  \u2022   ");
        } else {
            dotThree.setText("   \u2022  ");
        }
    }

    private void setTabletUI() {
        try {
            Resources res = getResources();
            // The drawable is decoded only to read its width, which then becomes the guide page's
            // width so the text column matches the image.
            int width = BitmapFactory.decodeResource(res, R.drawable.help_smartshare_pull_image).getWidth();
            LinearLayout nearby_guide_page = (LinearLayout)findViewById(R.id.guide_page);
            ViewGroup.LayoutParams lp;
            lp = nearby_guide_page.getLayoutParams();
            lp.width = width;
            nearby_guide_page.setLayoutParams(lp);
        } catch (Exception e) {
            ELog.e(e.toString());
        } catch (OutOfMemoryError oe) {
            ELog.e(oe.toString());
            MusicUtils.clearAllCachedData();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // This runs on every start, after onCreate, so the up arrow is shown whether the action
        // bar is the window's own or the installed toolbar.
        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
        // The home item closes the screen, and the event is still passed to the superclass below.
        case android.R.id.home:{
            finish();
        }
        break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The search key is consumed, so this screen never passes it on to the default search
        // handling.
        if(keyCode == KeyEvent.KEYCODE_SEARCH){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setDynamicActionBar() {
        AppBarLayout appBarLayout =
                (AppBarLayout) findViewById(R.id.app_bar);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar has to be installed as the action bar before the getActionBar calls below,
        // so that they act on it.
        setActionBar(toolbar);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(false);
        appBarLayout.setAppBarTitle(getString(R.string.sp_nearby_device_SHORT));
        // The title is shown through the app bar layout, and the window title is hidden, so it
        // does not appear twice; the bar starts collapsed.
        appBarLayout.setExpanded(false);
    }
}
