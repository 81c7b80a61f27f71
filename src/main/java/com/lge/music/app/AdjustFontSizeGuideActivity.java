/*
 * Shows a help page about adjusting font size, with one layout for tablets and another for phones.
 * Phones get a collapsing app bar with an up arrow, and tablets get a guide page whose width
 * matches a guide image. The activity can be closed with the OK button, which appears only when
 * the LG UI release is below 100, or with the home item.
 */
package com.lge.music.app;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toolbar;

import com.lge.lgdynamicactionbar.AppBarLayout;
import com.lge.music.R;
import com.lge.music.config.MusicConfig;
import com.lge.music.util.ELog;
import com.lge.music.util.MusicUtils;
import com.lge.os.Build;

public class AdjustFontSizeGuideActivity extends NoStatusbarInLandActivity {
	Button okBtn;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getResources() != null) {
            // The screen orientation comes from an integer resource, so it can differ by device
            // configuration.
            setRequestedOrientation(getResources().getInteger(R.integer.manifest_screen_orientation_config));
        }

        if (MusicConfig.TABLET_UI) {
            setContentView(R.layout.activity_guide_adjust_font_size_tablet);
            setTabletUI();
        } else {
            setContentView(R.layout.adjust_font_size_guide_dynamic_activity);
            // Below release 100 the scroll view's background is removed. From release 100 on, the
            // guide page's foreground is removed instead.
            if (Build.LGUI_VERSION.RELEASE < 100) {
                findViewById(R.id.nested_scroll_view).setBackground(null);
            } else {
                findViewById(R.id.guide_page).setForeground(null);
            }
            setDynamicActionBar();
        }
        
        findViewById(R.id.commandbar_one_button).setVisibility(View.VISIBLE);
        okBtn = (Button) findViewById(R.id.saveButton);
		if (Build.LGUI_VERSION.RELEASE < 100) {
			okBtn.setText(android.R.string.ok);
		} else {
			// From release 100 on, the button is hidden, so on phones the way out is the action
			// bar's up arrow or the back key.
			okBtn.setVisibility(View.GONE);
		}

	    okBtn.setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		finish();
			}
	    });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            // After finish, the item still goes to the superclass, and that return value is what
            // gets reported.
            finish();
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
	        case KeyEvent.KEYCODE_SEARCH:
				// The search key is consumed, so it does nothing on this screen.
				return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void setTabletUI() {
        ELog.d();
        try {
            // match the guide page width to the guide image width
            int intrinsicWidth = BitmapFactory.decodeResource(getResources(), R.drawable.help_image_01).getWidth();
            LinearLayout guide_page = findViewById(R.id.guide_page);
            ViewGroup.LayoutParams guide_page_params = guide_page.getLayoutParams();
            guide_page_params.width = intrinsicWidth;
            guide_page.setLayoutParams(guide_page_params);
        } catch (Exception ex) {
            ELog.e(ex.toString());
        } catch (OutOfMemoryError oom) {
            ELog.e(oom.toString());
            // If there is not enough memory for the decode, cached data is cleared and the page
            // keeps its layout width.
            MusicUtils.clearAllCachedData();
        }
    }
    
    public void setDynamicActionBar() {
        AppBarLayout appBarLayout = findViewById(R.id.app_bar);
        setActionBar((Toolbar) findViewById(R.id.toolbar));
        // The up arrow is enabled here, and the title is shown through the app bar rather than the
        // toolbar. The bar starts collapsed.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(false);
        appBarLayout.setAppBarTitle(getString(R.string.help_adjust_font_size));
        appBarLayout.setExpanded(false);
    }
}
