package com.lge.music.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Android's own tab host (Robolectric's stand-in fills no tab strip): nothing is replaced. */
@Implements(TabHost.class)
public class AndroidTabHost extends ShadowViewGroup {
}
