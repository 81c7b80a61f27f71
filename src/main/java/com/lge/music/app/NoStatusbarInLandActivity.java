/*
 * Hides the status bar through the fullscreen window flag whenever the activity is in landscape
 * and not in multi-window mode. onCreate only sets the flag. onConfigurationChanged applies the
 * same test again and clears the flag in any other state, so the status bar comes back after
 * rotating to portrait or entering multi-window mode.
 */
package com.lge.music.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.WindowManager;

public class NoStatusbarInLandActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Orientation is taken from the current resource configuration at creation time.
        int currentOrientation = getResources().getConfiguration().orientation;
        boolean isInMultiWindow = isInMultiWindowMode();

        if(currentOrientation == Configuration.ORIENTATION_LANDSCAPE && !isInMultiWindow) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int currentOrientation = getResources().getConfiguration().orientation;
        boolean isInMultiWindow = isInMultiWindowMode();

        if(currentOrientation == Configuration.ORIENTATION_LANDSCAPE && !isInMultiWindow) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            // Clearing here is what restores the status bar when the landscape, single-window
            // condition no longer holds.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
