/*
 * Reads the directory path and command name extras from an intent and hands them, with the
 * context, to a new MusicDBCopy to copy the database. A missing extra is passed on as null.
 */
package com.lge.music.provider;

import android.content.Context;
import android.content.Intent;

import com.lge.music.util.ELog;

public class MusicProviderUtils {

    private static final String TAG = "Music_DB";

    public static void copyMediaDatabase(Context context, Intent intent) {
        String dirPath = intent.getStringExtra("dir_path");
        String cmdName = intent.getStringExtra("cmd_name");
        ELog.d(TAG,"copyMediaDatabase ,cmd_name = "  + cmdName + " ,dir_path = " + dirPath);
        MusicDBCopy dbCopy = new MusicDBCopy();
        dbCopy.databaseCopy(dirPath, cmdName, context);
    }
}
