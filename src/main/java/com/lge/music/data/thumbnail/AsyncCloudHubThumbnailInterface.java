/*
 * Declares a callback receiving an item id and its album id.
 */
package com.lge.music.data.thumbnail;

public interface AsyncCloudHubThumbnailInterface {
    public void updateThumbNail(long id,long album_id);
}
