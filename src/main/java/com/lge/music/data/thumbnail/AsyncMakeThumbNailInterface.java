/*
 * Receives album id and list position when artwork is ready, sometimes off the UI thread.
 */
package com.lge.music.data.thumbnail;

public interface AsyncMakeThumbNailInterface {
    public void updateThumbNail(long albumId, int position);
}
