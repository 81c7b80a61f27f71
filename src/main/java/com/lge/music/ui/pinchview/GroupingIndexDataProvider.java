/*
 * Scans the music tracks of the external media store on a background thread and publishes the set
 * of upper-cased first characters of their titles, with the default locale at scan time, in static
 * fields that every instance shares. Callers ask getFindSectionKey whether a section holds any
 * track, and compare getSavedLocale with the present locale to tell whether the set is stale.
 */
package com.lge.music.ui.pinchview;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.lge.music.util.ELog;

import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Collects in the background the index sections the music library holds (the upper-cased first
 * character of every track title) and the locale they were collected under.
 */
public class GroupingIndexDataProvider extends AsyncTask<Void, Void, Void> {

    /**
     * Swapped whole for a finished scan's set, so readers never see a half-built one; before the
     * first scan finishes it is empty and every lookup gives false.
     */
    private static volatile Set<String> sSectionKeys = Collections.emptySet();
    private static volatile String sSavedLocale = null;

    private volatile Context mContext;

    public GroupingIndexDataProvider(Context context) {
        mContext = context.getApplicationContext();
    }

    public static String getSavedLocale() {
        return sSavedLocale;
    }

    public static boolean getFindSectionKey(String key) {
        return sSectionKeys.contains(key);
    }

    @Override
    protected Void doInBackground(Void... params) {
        Context context = mContext;
        if (context == null) {
            return null;
        }
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Audio.Media.TITLE }, MediaStore.Audio.Media.IS_MUSIC + " != 0", null, null);
        if (cursor == null) {
            return null;
        }
        Set<String> keys = new HashSet<String>();
        try {
            // Checking cancellation per row stops a cancelled scan early.
            while (!isCancelled() && cursor.moveToNext()) {
                String title = cursor.getString(0);
                if (title != null && !title.isEmpty()) {
                    // The title "abba" adds "A"; null or empty titles add nothing, and duplicates
                    // collapse in the set.
                    keys.add(title.substring(0, 1).toUpperCase());
                }
            }
        } finally {
            cursor.close();
        }
        // A cancelled scan publishes nothing, so the previous set and locale stay in place.
        if (!isCancelled()) {
            sSectionKeys = Collections.unmodifiableSet(keys);
            sSavedLocale = Locale.getDefault().toString();
            ELog.i("grouping index sections : " + keys.size() + ", locale : " + sSavedLocale);
        }
        return null;
    }

    public void destroy() {
        mContext = null;
    }
}
