// Stand-in for the cover app's (package com.lge.music.aka) fragment
// com.lge.music.aka.quickwindow.MusicCoverFragment, which MusicCoverActivity loads from that package
// and shows in the cover window; only the members the app calls.
package com.lge.music.aka.quickwindow;

import android.app.LGFragment;

/** The cover app draws its own screen; here the fragment has no view. */
public class MusicCoverFragment extends LGFragment {
}
