package com.lge.music.app.akacover;

import android.app.Fragment;

/**
 * Empty fragment put in place of the cover app's remote fragment when the cover opens, so the
 * remote one is removed while the activity finishes. It has no view.
 */
public class DummyCoverFragment extends Fragment {
}
