/*
 * Names used to find the launcher's current theme: the launcher package, its shared preferences
 * file and the key under which MusicWidgetTheme reads the theme name.
 */
package com.lge.music.appwidget.widget.config;

public class LGThemeConfig {

    // Launcher2 package info
    public static final String LGHOME2_PACKAGE_NAME = "com.lge.launcher2";

    public static final String SHAREDPREF_NAME = "LGHome2_Theme";
    public static final String SHAREDPREF_CURRENT_THEME_KEY = "CurrentTheme";
    public static final String THEME_RESOURCE_IMAGE_TYPE = "drawable";
    public static final String THEME_RESOURCE_XML_TYPE = "xml";
    public static final String THEME_XMLFILE_NAME = "theme_resources";
}
