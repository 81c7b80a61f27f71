package com.lge.music.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Android's own tab spec, which goes with AndroidTabHost: nothing is replaced. */
@Implements(TabHost.TabSpec.class)
public class AndroidTabSpec {
}
