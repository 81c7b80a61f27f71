package com.lge.music.appshortcut;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.text.TextUtils;

import com.lge.music.R;
import com.lge.music.app.MusicBrowserActivity;
import com.lge.music.util.ELog;

import java.util.Arrays;
import java.util.Collections;

/**
 * The launcher shortcuts of what is playing: "nowplayling_song" plays the current song and
 * "nowplayling_list" shows the now playing list, both in the expanded player of the library.
 */
public class MusicShortcutManager {
    private static final String ID_NOWPLAYING_SONG = "nowplayling_song";
    private static final String ID_NOWPLAYING_LIST = "nowplayling_list";

    private Context mContext;
    private ShortcutManager mShortcutManager;

    public MusicShortcutManager(Context context) {
        mContext = context;
        mShortcutManager = context.getSystemService(ShortcutManager.class);
    }

    /**
     * Adds the shortcut, or updates it when it is there. A null label takes the shortcut's own
     * name.
     */
    public void addDynamicShortcut(String id, String label) {
        ELog.d("id = " + id + ", label = " + label);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClass(mContext, MusicBrowserActivity.class);
        intent.putExtra("expandSlidingPlayer", true);

        String shortLabel = label;
        Icon icon;
        if (ID_NOWPLAYING_SONG.equals(id)) {
            intent.putExtra("playCurrentSong", true);
            if (TextUtils.isEmpty(shortLabel)) {
                shortLabel = mContext.getString(R.string.nowplaying_title);
            }
            icon = Icon.createWithResource(mContext, R.drawable.ic_music_nowplaying_play);
        } else {
            intent.putExtra("showNowplayingList", true);
            if (TextUtils.isEmpty(shortLabel)) {
                shortLabel = mContext.getString(R.string.sp_Now_Playing_list_NORMAL);
            }
            icon = Icon.createWithResource(mContext, R.mipmap.lg_iconframe_shortcut_music_playlist);
        }

        ShortcutInfo shortcutInfo = new ShortcutInfo.Builder(mContext, id)
                .setShortLabel(shortLabel)
                .setIcon(icon)
                .setIntent(intent)
                .build();

        // A pinned copy disabled by disableDynamicShortcuts() works again; a shortcut already
        // there is updated.
        mShortcutManager.enableShortcuts(Collections.singletonList(id));
        mShortcutManager.addDynamicShortcuts(Collections.singletonList(shortcutInfo));
    }

    /**
     * Removes both shortcuts from the launcher's list and disables pinned copies: there is no
     * song to play any more.
     */
    public void disableDynamicShortcuts() {
        ELog.d();
        mShortcutManager.disableShortcuts(Arrays.asList(ID_NOWPLAYING_SONG, ID_NOWPLAYING_LIST));
    }
}
