/*
 * Initializes the shared configuration when the application object is created and logs both
 * creation and termination.
 */
package com.lge.music.app;

import android.app.Application;

import com.lge.music.config.MusicConfig;
import com.lge.music.util.ELog;

public class MusicApplication extends Application {


    @Override
    public void onCreate() {
        super.onCreate();
        MusicConfig.initialize(this);
        ELog.i();
    }

    @Override
    public void onTerminate() {
        ELog.i();
        super.onTerminate();
    }

}
