package com.lge.music.ui.tab;

/**
 * One library tab: its id, a tag that does not depend on the language, and its title. The id keeps
 * the tab type in its low bits and carries TabManager.TAB_ENABLED_FLAG while the tab is enabled.
 */
public class TabInfo {
    private int mTabId;
    private final String mTabTag;
    private final String mTabTitle;

    public TabInfo(int tabId, String tabTag, String tabTitle) {
        mTabId = tabId;
        mTabTag = tabTag;
        mTabTitle = tabTitle;
    }

    public int getTabId() {
        return mTabId;
    }

    public String getTabTag() {
        return mTabTag;
    }

    public String getTabTitle() {
        return mTabTitle;
    }

    public boolean isEnabled() {
        return (mTabId & TabManager.TAB_ENABLED_FLAG) != 0;
    }

    public void setEnable(boolean enable) {
        if (enable) {
            mTabId |= TabManager.TAB_ENABLED_FLAG;
        } else {
            mTabId &= ~TabManager.TAB_ENABLED_FLAG;
        }
    }
}
