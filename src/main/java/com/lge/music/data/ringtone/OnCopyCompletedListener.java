/*
 * Single-method callback that receives the ringtone uri, which can be null.
 */
package com.lge.music.data.ringtone;

import android.net.Uri;

public interface OnCopyCompletedListener {
    public void onCopyCompleted(Uri ringUri);
}
