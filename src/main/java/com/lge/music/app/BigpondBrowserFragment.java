package com.lge.music.app;

import android.app.Fragment;

/**
 * The "Top 10" screen of MusicFragmentActivity (fragmentNum 5, title sp_label_top10_NORMAL), shown
 * when MusicConfig.SUPPORT_BIGPOND is set. Its content comes from the carrier's music service, of
 * which the tree holds nothing (no provider, request or string), so the fragment has no view of
 * its own.
 */
public class BigpondBrowserFragment extends Fragment {
}
