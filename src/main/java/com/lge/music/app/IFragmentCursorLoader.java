/*
 * A shared contract for fragments that drive a cursor loader. The IDs name each library tab or
 * source screen, and the timing and message constants give implementers common values. The four
 * methods start, stop, throttle or restart the implementer's loader.
 */
package com.lge.music.app;

public interface IFragmentCursorLoader {
    static int FRAGMENT_SONG_TAB_ID = 0;
    static int FRAGMENT_ALBUM_TAB_ID = 1;
    static int FRAGMENT_ARTIST_TAB_ID = 2;
    static int FRAGMENT_GENRE_TAB_ID = 3;
    static int FRAGMENT_PLAYLIST_ID = 4;
    static int FRAGMENT_FOLDER_ID = 5;
    static int FRAGMENT_FAVORITE_ID = 6;
    static int FRAGMENT_NEARBY_DEVICES_ID = 7;
    static int FRAGMENT_UBOX_ID = 8;
    static int FRAGMENT_HOMECLOUD_ID = 9;
    static int FRAGMENT_CLOUDHUB_ID = 10;
    
    static int CURSORLOADER_STOP_TIME = 2000;
    static int CURSORLOADER_THROTTLE_TIME = 10000;
    
    static int LOADER_UPDATE_MSG = 0;
    static int LOADER_UPDATE_DELAY_TIME = 1000;
    
    public void startCursorLoaderLoading();
    public void stopCursorLoaderLoading();
    public void updateCursorLoaderThrottleTime(long time);
    public void restartCursorLoader();
}
