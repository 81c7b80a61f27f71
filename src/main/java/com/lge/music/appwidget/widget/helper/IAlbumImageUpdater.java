/*
 * Callback through which AlbumImageUpdater delivers the loaded artwork bitmap.
 */
package com.lge.music.appwidget.widget.helper;

import android.graphics.Bitmap;

public interface IAlbumImageUpdater {

	void updateAlbumImage(Bitmap bitmap);

}
