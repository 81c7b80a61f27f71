package com.lge.lgcoverlib;

/**
 * New Extra Definition to com.lge.cover intent.
 *
 */
public class LGCoverIntent {

    /**
     * Extra name of intent to indicate state of CoverApp getting Remote view is
     * finished
     *
     * @category INTENT
     */
    public static final String ACTION_COVERFACE_FINISH = "com.lge.coverapp.intent.action.coverface_finish";

    /**
     * Extra name of intent to indicate state of CoverApp is registered to foreground.
     *
     * @category INTENT
     */
    public static final String EXTRA_COVERAPP_REGI = "com.lge.coverapp.intent.extra.regi";

    /**
     * Extra name of intent to indicate state of CoverApp
     *
     * @category INTENT
     */
    public static final String EXTRA_COVERAPP_APPNAME = "com.lge.coverapp.intent.extra.name";

    /**
     * Extra name of intent to register CoverApp to Foreground.
     *
     * @category INTENT
     */
    public static final String ACTION_COVERAPP_REGI_EVENT = "com.lge.coverapp.intent.action.regi";
}
