/*
 * Central store for album art and related data. A lazily created singleton keeps named
 * AlbumartLruCache instances keyed by a string tag, creating each cache on its first request and
 * returning the same object afterwards. Static maps alongside it hold the default player and list
 * drawables, a one-entry cache of picked colors, a set of album ids known to have no art, and an
 * id-to-drawable cache marked deprecated. Each static map is guarded by synchronizing on that map
 * itself. clearAllCacheData resets all of them, clearing the tag map only if the singleton already
 * exists.
 */
package com.lge.music.data.albumart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Size;

import com.lge.music.data.albumart.cache.AlbumartLruCache;
import com.lge.music.data.albumart.cache.CacheHashMap;
import com.lge.music.util.AlbumartUtils;
import com.lge.music.util.ELog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

public class AlbumartCacheManager {
    /**
     * Only command LruCacheMapAsyncTask understands; it is passed as the first execute argument.
     */
    private static final int MESSAGE_CLEAR = 0;
    /**
     * Keys into sDefaultAlbumArtCache, so the player and list default drawables share one map
     * without overwriting each other.
     */
    private static final int DEFAULT_FOR_PLAYER = 0;
    private static final int DEFAULT_FOR_LIST = 1;

    /**
     * Read directly by clearAllCacheData, so clearing never creates an instance just to empty it.
     */
    private static AlbumartCacheManager sAlbumartCacheManager = null;
    private Map<String, AlbumartLruCache> mAlbumartLruCacheMap;

    private static CacheHashMap<Long, Drawable> sArtCache = new CacheHashMap();
    private static HashMap<Integer, Drawable> sDefaultAlbumArtCache = new HashMap();
    /**
     * Holds at most one album's color; see updatePickedColor.
     */
    private static HashMap<Long, Integer> sColorPickedCache = new HashMap();
    private static HashSet<Long> sAlbumIdsForNoAlbumart = new HashSet();

    private AlbumartCacheManager() {
        mAlbumartLruCacheMap = new HashMap();
    }

    /**
     * Synchronized so two threads making the first call cannot create two instances.
     */
    public static synchronized AlbumartCacheManager getInstance() {
        if (sAlbumartCacheManager == null) {
            sAlbumartCacheManager = new AlbumartCacheManager();
        }

        return sAlbumartCacheManager;
    }

    public static void clearAllCacheData() {
        ELog.i("Clear all data of AlbumartCacheManager");

        if (sAlbumartCacheManager != null) {
            sAlbumartCacheManager.clearAlbumartLruCacheMap();
        }

        clearDefaultAlbumArtCache();
        clearColorPickedCache();
        clearNoAlbumIdsCache();
        clearAlbumArtCache();
    }

    /**
     * Returns the cache already registered under cacheTag, or builds one from albumartCacheParams
     * if the tag is new; on later calls the params are ignored, so the first caller's settings
     * win.
     */
    public AlbumartLruCache getAlbumartLruCacheInstance(String cacheTag, AlbumartLruCache.AlbumartCacheParams albumartCacheParams) {
        ELog.i("cacheTag = " + cacheTag);
        AlbumartLruCache albumartLruCache;

        if (mAlbumartLruCacheMap.containsKey(cacheTag)) {
            albumartLruCache = mAlbumartLruCacheMap.get(cacheTag);
        } else {
            albumartLruCache = AlbumartLruCache.getInstance(albumartCacheParams);
            mAlbumartLruCacheMap.put(cacheTag, albumartLruCache);
        }

        return albumartLruCache;
    }

    /**
     * Memory-only cache for list rows under a fixed tag, sized by a memory-size percent setting of
     * 0.1 rather than a fixed amount, and built only on the first call.
     */
    public AlbumartLruCache getAlbumartLruCacheForList() {
        String cacheTag = "cache_for_list";
        AlbumartLruCache albumartLruCache;

        if (mAlbumartLruCacheMap.containsKey(cacheTag)) {
            albumartLruCache = mAlbumartLruCacheMap.get(cacheTag);
        } else {
            AlbumartLruCache.AlbumartCacheParams albumartCacheParams = new AlbumartLruCache.AlbumartCacheParams();
            albumartCacheParams.setDiskCacheEnabled(false);
            albumartCacheParams.setMemCacheSizePercent(0.1F);

            albumartLruCache = AlbumartLruCache.getInstance(albumartCacheParams);
            mAlbumartLruCacheMap.put(cacheTag, albumartLruCache);
        }

        return albumartLruCache;
    }

    /**
     * Memory-only cache under a fixed tag, sized to hold about one full player artwork bitmap, and
     * built only on the first call.
     */
    public AlbumartLruCache getAlbumartLruCacheForPlayerScreen(Context context) {
        String cacheTag = "cache_for_playerscreen";
        AlbumartLruCache albumartLruCache;

        if (mAlbumartLruCacheMap.containsKey(cacheTag)) {
            albumartLruCache = mAlbumartLruCacheMap.get(cacheTag);
        } else {
            AlbumartLruCache.AlbumartCacheParams albumartCacheParams = new AlbumartLruCache.AlbumartCacheParams();
            albumartCacheParams.setDiskCacheEnabled(false);

            Size maxSize = AlbumartUtils.getPlayerArtworkSize(context);

            // When the player artwork size is unknown, the default artwork bitmap's dimensions are
            // used, so the size below is never computed from null.
            if (maxSize == null) {
                ELog.e("maxSize shouldn't be null");
                Bitmap bitmap = AlbumartUtils.getDefaultArtwork(context);
                maxSize = new Size(bitmap.getWidth(), bitmap.getHeight());
            }

            // 32bits(4bytes), 16bits(2bytes)
            int factor = (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) ? 4 : 2;
            // Config.ARGB_8888 의 경우 픽셀 하나당 4바이트, Config.RGB_565 의 경우 픽셀 하나당 2바이트
            // Round up the value, if the value is less than 1KB, Set it to be 1KB
            int memCacheSize = Math.round(maxSize.getWidth() * maxSize.getHeight() * factor / 1024.0F + 0.5F);

            albumartCacheParams.setMemCacheSize(memCacheSize);
            ELog.i("memCacheSize For PlayerScreen = " + memCacheSize);

            albumartLruCache = AlbumartLruCache.getInstance(albumartCacheParams);
            mAlbumartLruCacheMap.put(cacheTag, albumartLruCache);
        }

        return albumartLruCache;
    }

    /**
     * Lookup only: returns null for an unknown tag and never creates a cache.
     */
    public AlbumartLruCache getAlbumartLruCache(String cacheTag) {
        ELog.i("cacheTag = " + cacheTag);
        AlbumartLruCache albumartLruCache = null;

        if (mAlbumartLruCacheMap.containsKey(cacheTag)) {
            albumartLruCache = mAlbumartLruCacheMap.get(cacheTag);
        } else {
            ELog.i("It is not existed.");
        }

        return albumartLruCache;
    }

    /**
     * Returns null when the tag is unregistered or albumId is null; otherwise it returns whatever
     * the tagged cache's memory layer holds for albumId.
     */
    public BitmapDrawable getAlbumartFromLruCache(String cacheTag, String albumId) {
        ELog.i("cacheTag = " + cacheTag + ", AlbumId = " + albumId);
        BitmapDrawable bitmapDrawable = null;

        if (mAlbumartLruCacheMap.containsKey(cacheTag)) {
            AlbumartLruCache albumartLruCache = mAlbumartLruCacheMap.get(cacheTag);

            if (albumartLruCache != null && albumId != null) {
                bitmapDrawable = albumartLruCache.getBitmapFromMemCache(albumId);
            }
        } else {
            ELog.i("It is not existed.");
        }

        return bitmapDrawable;
    }

    /**
     * A cache with disk storage is cleared on a background AsyncTask, while a memory-only one is
     * cleared on the calling thread. Either way the tag leaves the map at once, so a later request
     * for the same tag builds a fresh cache.
     */
    public void removeAlbumartLruCache(String cacheTag) {
        ELog.i("cacheTag = " + cacheTag);

        if (mAlbumartLruCacheMap.containsKey(cacheTag)) {
            AlbumartLruCache albumartLruCache = mAlbumartLruCacheMap.get(cacheTag);

            if (albumartLruCache.isDiskCacheEnabled()) {
                new LruCacheMapAsyncTask().execute(MESSAGE_CLEAR, albumartLruCache);
            } else {
                albumartLruCache.clearCache();
            }

            mAlbumartLruCacheMap.remove(cacheTag);
        }
    }

    public void clearAlbumartLruCacheMap() {
        ELog.i();

        for (String cacheTag : mAlbumartLruCacheMap.keySet()) {
            if (mAlbumartLruCacheMap.containsKey(cacheTag)) {
                AlbumartLruCache albumartLruCache = mAlbumartLruCacheMap.get(cacheTag);

                if (albumartLruCache.isDiskCacheEnabled()) {
                    new LruCacheMapAsyncTask().execute(MESSAGE_CLEAR, albumartLruCache);
                } else {
                    albumartLruCache.clearCache();
                }
            }
        }

        // The map is emptied only after the loop, because removing entries while iterating over
        // its key set would throw ConcurrentModificationException.
        mAlbumartLruCacheMap.clear();
    }

    /*
     * For Player default albumart
     */
    public static Drawable getPlayerDefaultAlbumArt() {
        synchronized (sDefaultAlbumArtCache) {
            return sDefaultAlbumArtCache.get(DEFAULT_FOR_PLAYER);
        }
    }

    public static void addPlayerDefaultAlbumArt(Drawable drawable) {
        synchronized (sDefaultAlbumArtCache) {
            sDefaultAlbumArtCache.put(DEFAULT_FOR_PLAYER, drawable);
        }
    }

    public static void removePlayerDefaultAlbumArt() {
        synchronized (sDefaultAlbumArtCache) {
            if (sDefaultAlbumArtCache.containsKey(DEFAULT_FOR_PLAYER)) {
                sDefaultAlbumArtCache.remove(DEFAULT_FOR_PLAYER);
            }
        }
    }

    /*
     * For List default albumart
     */
    public static Drawable getListDefaultAlbumArt() {
        synchronized (sDefaultAlbumArtCache) {
            return sDefaultAlbumArtCache.get(DEFAULT_FOR_LIST);
        }
    }

    public static void addListDefaultAlbumArt(Drawable drawable) {
        synchronized (sDefaultAlbumArtCache) {
            sDefaultAlbumArtCache.put(DEFAULT_FOR_LIST, drawable);
        }
    }

    /**
     * Removes both the player and the list default drawables.
     */
    public static void clearDefaultAlbumArtCache() {
        synchronized (sDefaultAlbumArtCache) {
            sDefaultAlbumArtCache.clear();
        }
    }

    /**
     * Negative album ids are ignored. A new id first clears the map, so the map only ever holds
     * the latest album's color, while an id already present keeps its stored color and the new one
     * is dropped. For example, updating album 5 and then album 7 leaves only album 7.
     */
    public static void updatePickedColor(long albumId, Integer color) {
        if (albumId < 0) {
            ELog.d("invalid albumId id : " + albumId);
            return;
        }

        synchronized (sColorPickedCache) {
            if (!sColorPickedCache.containsKey(albumId)) {
                try {
                    sColorPickedCache.clear();
                    sColorPickedCache.put(albumId, color);
                    ELog.d("cache updated : albumId = " + albumId);
                } catch (Exception e) {
                    ELog.w(e.toString());
                    sColorPickedCache.clear(); // reset
                }
            } else {
                ELog.d("exist cache : albumId = " + albumId);
            }
        }
    }

    public static boolean hasPickedColor(long albumId) {
        synchronized (sColorPickedCache) {
            if (sColorPickedCache.containsKey(albumId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns -1 when the album has no entry; call hasPickedColor first to tell that case apart
     * from a stored color whose int value is -1.
     */
    public static int getPickedColor(long albumId) {
        synchronized (sColorPickedCache) {
            if (sColorPickedCache.containsKey(albumId)) {
                Integer ret = sColorPickedCache.get(albumId);
                ELog.d("albumId = " + albumId + ", color = " + ret.intValue());
                return ret.intValue();
            } else {
                ELog.d("Not exist in cache : albumId = " + albumId);
            }
        }

        return -1;
    }

    public static void clearColorPickedCache() {
        synchronized (sColorPickedCache) {
            sColorPickedCache.clear();
        }
    }

    /**
     * Records only positive ids; 0 and negative ids are ignored.
     */
    public static void addNoAlbumartCache(Long albumId) {
        synchronized (sAlbumIdsForNoAlbumart) {
            if (albumId > 0) {
                sAlbumIdsForNoAlbumart.add(albumId);
            }
        }
    }

    public static boolean isAlbumIdWithoutAlbumart(Long albumId) {
        synchronized (sAlbumIdsForNoAlbumart) {
            return sAlbumIdsForNoAlbumart.contains(albumId);
        }
    }

    public static void clearNoAlbumIdsCache() {
        synchronized (sAlbumIdsForNoAlbumart) {
            sAlbumIdsForNoAlbumart.clear();
        }
    }

    /*
     * 아래 method들은 안 사용될 것 같음
     */
    @Deprecated
    public static Drawable isCachedArtwork(long id) {
        synchronized (sArtCache) {
            return sArtCache.get(id);
        }
    }

    @Deprecated
    public static Drawable addCachedArtwork(long id, Drawable artwork) {
        synchronized (sArtCache) {
            return sArtCache.put(id, artwork);
        }
    }

    @Deprecated
    public static void deleteCachedArtwork(long id) {
        // Checks for the entry through isCachedArtwork, which takes and releases the lock, then
        // locks again to remove it.
        if (isCachedArtwork(id) != null) {
            synchronized (sArtCache) {
                sArtCache.remove(id);
            }
        }
    }

    @Deprecated
    public static void clearAlbumArtCache() {
        ELog.d();

        synchronized (sArtCache) {
            sArtCache.clear();
        }
    }

    /**
     * Background worker for removeAlbumartLruCache and clearAlbumartLruCacheMap. params[0] is an
     * Integer command and params[1] the AlbumartLruCache to act on; only MESSAGE_CLEAR does
     * anything, and a null cache is skipped.
     */
    protected class LruCacheMapAsyncTask extends AsyncTask<Object, Void, Void> {
        @Override
        protected Void doInBackground(Object... params) {
            switch (((Integer) params[0]).intValue()) {
                case MESSAGE_CLEAR:
                    AlbumartLruCache albumartLruCache = (AlbumartLruCache) params[1];

                    if (albumartLruCache != null) {
                        albumartLruCache.clearCache();
                    }

                    break;
            }

            return null;
        }

        @Override
        protected void onCancelled(Void result) {
            // A RejectedExecutionException thrown by the superclass is logged instead of
            // propagating out of the cancellation callback.
            try {
                super.onCancelled(result);
            } catch (RejectedExecutionException e) {
                ELog.e(e.toString());
            }
        }
    }
}
