package com.lge.music.ui.tab;

import android.content.Context;

import com.lge.music.R;
import com.lge.music.util.ELog;
import com.lge.music.util.PreferenceUtils;

import java.util.ArrayList;

/**
 * Keeps the library tabs and their order in preferences (PreferenceUtils.save/loadMusicTabIdList).
 * Every tab is stored, in the user's order, as its type (1 Playlists, 2 Songs, 3 Albums,
 * 4 Artists, 5 Folders, 6 Genres) with TAB_ENABLED_FLAG set while the tab is shown.
 */
public class TabManager {
    public static final int TAB_ENABLED_FLAG = 0x40;

    private static final int TAB_PLAYLISTS = 1;
    private static final int TAB_SONGS = 2;
    private static final int TAB_ALBUMS = 3;
    private static final int TAB_ARTISTS = 4;
    private static final int TAB_FOLDERS = 5;
    private static final int TAB_GENRES = 6;

    // Indexed by tab type - 1.
    private static final int[] DEFAULT_TAB_TYPES = {
            TAB_PLAYLISTS, TAB_SONGS, TAB_ALBUMS, TAB_ARTISTS, TAB_FOLDERS, TAB_GENRES
    };
    private static final String[] TAB_TAGS = {
            "Playlists", "Songs", "Albums", "Artists", "Folders", "Genres"
    };
    private static final int[] TAB_TITLE_RES_IDS = {
            R.string.playlists_title, R.string.tracks_title, R.string.albums_title,
            R.string.artists_title, R.string.folders_title, R.string.genres_title
    };

    private Context mContext;

    public TabManager(Context context) {
        mContext = context;
    }

    /**
     * Ids of the enabled tabs in the order the user set, each with TAB_ENABLED_FLAG.
     */
    public static ArrayList<Integer> getEnabledTabIds(Context context) {
        ArrayList<Integer> enabledTabIds = new ArrayList<Integer>();
        for (int tabId : loadTabIds(context)) {
            if ((tabId & TAB_ENABLED_FLAG) != 0) {
                enabledTabIds.add(tabId);
            }
        }
        return enabledTabIds;
    }

    /**
     * The Songs tab cannot be turned off, so at least one tab is always shown.
     */
    public static boolean isAlwaysEnabledTab(int tabId) {
        return (tabId & ~TAB_ENABLED_FLAG) == TAB_SONGS;
    }

    public ArrayList<TabInfo> getAllTabInfoList() {
        ArrayList<TabInfo> tabInfos = new ArrayList<TabInfo>();
        for (int tabId : loadTabIds(mContext)) {
            int index = (tabId & ~TAB_ENABLED_FLAG) - 1;
            tabInfos.add(new TabInfo(tabId, TAB_TAGS[index],
                    mContext.getString(TAB_TITLE_RES_IDS[index])));
        }
        return tabInfos;
    }

    public void updateTabInfos(ArrayList<TabInfo> tabInfos) {
        ArrayList<Integer> tabIds = new ArrayList<Integer>();
        for (TabInfo tabInfo : tabInfos) {
            tabIds.add(tabInfo.getTabId());
        }
        ELog.d("tabIds = " + tabIds);
        PreferenceUtils.saveMusicTabIdList(mContext, tabIds);
    }

    /**
     * The saved tab list, or every tab enabled in the default order when nothing is saved yet.
     */
    private static ArrayList<Integer> loadTabIds(Context context) {
        ArrayList<Integer> tabIds = PreferenceUtils.loadMusicTabIdList(context);
        if (tabIds == null) {
            tabIds = new ArrayList<Integer>();
            for (int type : DEFAULT_TAB_TYPES) {
                tabIds.add(type | TAB_ENABLED_FLAG);
            }
        }
        return tabIds;
    }
}
