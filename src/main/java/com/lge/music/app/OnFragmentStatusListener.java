/*
 * Single-method callback that reports a finished data load.
 */
package com.lge.music.app;

public interface OnFragmentStatusListener {
    void onDataLoadFinished();
}
