/*
 * Loads album art bitmaps from the media store album-art provider, local file paths, raw resources
 * and HTTP URLs, and derives list sizes and a player tint color from them. Concurrent opens of the
 * same album's art are serialized through a static map of per-album lock objects. The first thread
 * registers a lock, later threads wait on it for up to five one-second rounds, and the opener
 * removes the entry and calls notifyAll in a finally block. Decoding paths check
 * AlbumartCacheManager first: its no-albumart set, drawable cache, default artwork slots and the
 * player-screen LRU cache. Albums whose open throws FileNotFoundException are added to the
 * no-albumart set. Out-of-memory errors trigger MusicUtils.clearAllCachedData, usually followed by
 * one retry or a null or default result.
 */
package com.lge.music.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.SystemProperties;
import android.provider.MediaStore;
import androidx.palette.graphics.Palette;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.Display;
import android.view.WindowManager;

import com.lge.music.R;
import com.lge.music.data.albumart.AlbumartCacheManager;
import com.lge.music.data.albumart.cache.AlbumartLruCache;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Every member is static, so all callers and threads share the option presets, the extracting map
 * and the cached player artwork size.
 */
public class AlbumartUtils implements MusicUtils.Defs {

    /**
     * The album id is appended to this media store URI to address one album's art.
     */
    public static final String CONTENT_URI_ALBUM_ART = "content://media/external/audio/albumart";
    private static final Uri ALBUM_ART_URI = Uri.parse(CONTENT_URI_ALBUM_ART);

    /**
     * RGB_565 preset for list thumbnails, at two bytes per pixel. getArtworkQuick copies its two
     * settings into a fresh Options object rather than passing this one to BitmapFactory.
     */
    private static BitmapFactory.Options sBitmapOptionsCache = new BitmapFactory.Options();
    /**
     * Preset for full-size decodes in getArtwork and the share paths. It is passed directly to
     * BitmapFactory, which writes its out fields into this shared object.
     */
    private static BitmapFactory.Options sBitmapOptions = new BitmapFactory.Options();
    /**
     * ARGB_8888 preset for the bundled default images and for one branch of the share paths.
     */
    private static BitmapFactory.Options sBitmapOptionsForDefalutAlbumart = new BitmapFactory.Options();

    /**
     * Free-space threshold of 1024 × 1024 = 1,048,576 bytes, passed to the low-storage checks in
     * isUsingDefaultArtwork.
     */
    private static final int MINIMUM_THUM_FREE_SPACE = 1024 * 1024;

    static {
        // RGB_565 stores 16 bits per pixel with no alpha, half the memory of ARGB_8888. Dithering
        // is turned off for all three presets.
        sBitmapOptionsCache.inPreferredConfig = Bitmap.Config.RGB_565;
        sBitmapOptionsCache.inDither = false;

        // Above Android 9 (P), full-size art decodes in ARGB_8888. On P and below it decodes in
        // RGB_565.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            sBitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        } else {
            sBitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        }
        sBitmapOptions.inDither = false;

        sBitmapOptionsForDefalutAlbumart.inPreferredConfig = Bitmap.Config.ARGB_8888;
        sBitmapOptionsForDefalutAlbumart.inDither = false;

    }

    /**
     * Opaque mid gray, used when no dominant color can be found. extractColorForPlayerFrom still
     * scales its brightness like any other color.
     */
    private static final int DEFAULT_DOMINANT_COLOR = 0xff808080;
    /**
     * With WAIT_TIME_LIMIT in milliseconds, a thread waits at most 5 × 1000 ms = 5 s for another
     * thread opening the same album's art before it opens the art itself.
     */
    private static final int MAX_WAIT_COUNT = 5;
    private static final int WAIT_TIME_LIMIT = 1000;

    // Album ids whose albumart is being opened right now; other threads wait on the mapped lock object.
    private static HashMap<Long, Object> sAlbumartExtractingMap = new HashMap<Long, Object>();
    /**
     * Set by getPlayerArtworkSize on its first call and returned unchanged afterwards.
     */
    private static Size sPlayerArtworkSize = null;

    /**
     * Returns the lock object of an album whose art is being opened, or null if none. The map is
     * locked because HashMap is not thread-safe.
     */
    private static Object getAlbumartExtractingMap(Long albumId) {
        Object obj = null;
        synchronized (sAlbumartExtractingMap) {
            obj = sAlbumartExtractingMap.get(albumId);
        }
        return obj;
    }

    /**
     * Registers a fresh lock object only when the album has no entry, so a lock that threads are
     * already waiting on is never replaced.
     */
    private static Object addAlbumartExtractingMapIfNotExist(Long albumId) {
        Object obj = null;
        synchronized (sAlbumartExtractingMap) {
            if (!sAlbumartExtractingMap.containsKey(albumId)) {
                obj = sAlbumartExtractingMap.put(albumId, new Object());
            }
        }
        return obj;
    }

    /**
     * Drops the album's entry and returns its lock, so the caller can wake the threads waiting on
     * it. Returns null when no entry existed.
     */
    private static Object removeAlbumartExtractingMap(Long albumId) {
        Object obj = null;
        synchronized (sAlbumartExtractingMap) {
            obj = sAlbumartExtractingMap.remove(albumId);
        }
        return obj;
    }

    /**
     * Opens a read-only descriptor on the album's art, serializing opens per album id. Returns
     * null for ids ≤ 0, for albums that turn out to have no art while waiting, and on any error
     * except FileNotFoundException. That exception is rethrown so callers can mark the album as
     * having no art. The caller must close the descriptor, and any decoding happens after the
     * entry is released.
     */
    public static ParcelFileDescriptor getSynchronizedAlbumartFileDescriptor(Context context, long albumId) throws FileNotFoundException {
        ParcelFileDescriptor fileDescriptor = null;
        if (albumId <= 0) {
            ELog.w("Invalid data. albumId = " + albumId);
        } else {
            try {
                ContentResolver res = context.getContentResolver();
                Uri uri = ContentUris.withAppendedId(ALBUM_ART_URI, albumId);
                if (uri == null) {
                    ELog.w("Invalid data. uri = " + uri);
                    return fileDescriptor;
                }

                // Lookup and registration happen under one hold of the map lock. Of two threads
                // arriving together, only the first finds no entry; the second receives the first
                // thread's lock object and waits on it.
                int waitingCount = 0;
                Object extractingAlbumartObj;
                synchronized (sAlbumartExtractingMap) {
                    extractingAlbumartObj = getAlbumartExtractingMap(albumId);
                    if (extractingAlbumartObj == null) {
                        addAlbumartExtractingMapIfNotExist(albumId);
                    }
                }

                // Each round waits up to one second or until the opener's finally calls notifyAll.
                // An album that is now in the no-albumart set ends the call with null. Otherwise,
                // once the opener's entry is gone, this thread registers its own entry and stops
                // waiting. After five rounds the loop ends and the open goes ahead even if the
                // other thread is still busy.
                while (extractingAlbumartObj != null && waitingCount < MAX_WAIT_COUNT) {
                    try {
                        ELog.w("waiting for finishing " + albumId + ", waitingCount = " + (waitingCount + 1));
                        synchronized (extractingAlbumartObj) {
                            extractingAlbumartObj.wait(WAIT_TIME_LIMIT);
                        }
                    } catch (InterruptedException e) {
                        ELog.e(e.toString());
                    }

                    if (!AlbumartCacheManager.isAlbumIdWithoutAlbumart(albumId)) {
                        synchronized (sAlbumartExtractingMap) {
                            extractingAlbumartObj = getAlbumartExtractingMap(albumId);
                            if (extractingAlbumartObj == null) {
                                extractingAlbumartObj = addAlbumartExtractingMapIfNotExist(albumId);
                                break;
                            }
                        }
                    } else {
                        ELog.d("This AlbumId has no albumart, albumId : " + albumId);
                        return fileDescriptor;
                    }

                    waitingCount++;
                }

                // Makes sure an entry exists before the open, so threads arriving meanwhile wait
                // on it.
                if (extractingAlbumartObj == null) {
                    addAlbumartExtractingMapIfNotExist(albumId);
                }

                ELog.d("started openFileDescriptor for albumId = " + albumId);
                // A FileNotFoundException from the provider is rethrown unchanged below, after the
                // finally block has released the entry.
                fileDescriptor = res.openFileDescriptor(uri, "r");

            } catch (FileNotFoundException ex1) {
                throw ex1;
            } catch (Exception ex) {
                ELog.e(ex.toString());
            } finally {
                ELog.v("ended openFileDescriptor for albumId = " + albumId);
                // The entry is removed and all waiters are woken in finally, so a failed open does
                // not leave waiters blocked for their full timeout. Woken waiters re-check the
                // map, and the first to find it empty registers itself.
                Object obj = removeAlbumartExtractingMap(albumId);
                if (obj != null) {
                    synchronized (obj) {
                        obj.notifyAll();
                    }
                }
            }
        }

        return fileDescriptor;
    }

    /**
     * Same per-album serialization as getSynchronizedAlbumartFileDescriptor, but returns an
     * InputStream from the content resolver. The caller must close the stream. The entry is
     * released as soon as the stream is opened, before any bytes are read.
     */
    public static InputStream getSynchronizedAlbumartInputStream(Context context, long albumId) throws FileNotFoundException {
        InputStream inputstream = null;
        if (albumId <= 0) {
            ELog.w("Invalid data. albumId = " + albumId);
        } else {
            try {
                ContentResolver res = context.getContentResolver();
                Uri uri = ContentUris.withAppendedId(ALBUM_ART_URI, albumId);
                if (uri == null) {
                    ELog.w("Invalid data. uri = " + uri);
                    return inputstream;
                }

                int waitingCount = 0;
                Object extractingAlbumartObj;
                synchronized (sAlbumartExtractingMap) {
                    extractingAlbumartObj = getAlbumartExtractingMap(albumId);
                    if (extractingAlbumartObj == null) {
                        addAlbumartExtractingMapIfNotExist(albumId);
                    }
                }

                // Wait loop identical to the descriptor variant: up to five one-second waits, an
                // early null when the album has no art, and an early exit once the previous
                // opener's entry is gone.
                while (extractingAlbumartObj != null && waitingCount < MAX_WAIT_COUNT) {
                    try {
                        ELog.w("waiting for finishing " + albumId + ", waitingCount = " + (waitingCount + 1));

                        synchronized (extractingAlbumartObj) {
                            extractingAlbumartObj.wait(WAIT_TIME_LIMIT);
                        }
                    } catch (InterruptedException e) {
                        ELog.e(e.toString());
                    }

                    if (!AlbumartCacheManager.isAlbumIdWithoutAlbumart(albumId)) {
                        synchronized (sAlbumartExtractingMap) {
                            extractingAlbumartObj = getAlbumartExtractingMap(albumId);
                            if (extractingAlbumartObj == null) {
                                extractingAlbumartObj = addAlbumartExtractingMapIfNotExist(albumId);
                                break;
                            }
                        }
                    } else {
                        ELog.d("This AlbumId has no albumart, albumId : " + albumId);
                        return inputstream;
                    }

                    waitingCount++;
                }

                if (extractingAlbumartObj == null) {
                    addAlbumartExtractingMapIfNotExist(albumId);
                }

                ELog.d("started openInputStream for albumId = " + albumId);
                inputstream = res.openInputStream(uri);

            } catch (FileNotFoundException ex1) {
                throw ex1;
            } catch (Exception ex) {
                ELog.e(ex.toString());
            } finally {
                ELog.v("ended openInputStream for albumId = " + albumId);
                // As in the descriptor variant, releasing in finally wakes waiters whether the
                // open succeeded, returned early or threw.
                Object obj = removeAlbumartExtractingMap(albumId);
                if (obj != null) {
                    synchronized (obj) {
                        obj.notifyAll();
                    }
                }
            }
        }

        return inputstream;
    }

    /**
     * Decodes a square thumbnail and stores it in the drawable cache without first checking
     * whether one is already cached. Returns the default artwork drawable itself when decoding
     * yields no bitmap.
     */
    @Deprecated
    public static Drawable updateCachedArtwork(Context context, long AlbumArtIndex, BitmapDrawable defaultArtwork) {
        Drawable d = null;
        d = (Drawable)defaultArtwork;

        // Width and height both take the single size from getCachedArtworkSize, so the thumbnail
        // is square.
        int bitmapSize = getCachedArtworkSize(context, defaultArtwork);

        ELog.d("Album cache width : " + bitmapSize);
        ELog.d("Album cache height : " + bitmapSize);

        Bitmap b = getArtworkQuick(context, AlbumArtIndex, bitmapSize, bitmapSize);
        if (b != null) {
            d = new BitmapDrawable(context.getResources(), b);
            AlbumartCacheManager.addCachedArtwork(AlbumArtIndex, d);
        }

        return d;
    }

    /**
     * Derives the side length of cached list artwork from the default artwork's width and the
     * display metrics. Example: a 300 px icon gives 300 × 2 / 3 = 200. At densityDpi 320 with xdpi
     * 300 the difference is 20, and a 720 px wide display adds (720 / 320) × 20 = 2 × 20 = 40
     * under integer division, giving 240.
     */
    public static int getCachedArtworkSize(Context context, BitmapDrawable defaultArtwork) {
        int cachedArtworkSize = 0;

        Bitmap icon = defaultArtwork.getBitmap();

        /*
         * If the icon is wider than 176px, the artwork size is 2/3 of the icon's width.
         * On lower densities the size is then enlarged with the following formula.
         */
        if (icon.getWidth() > 176) {
            cachedArtworkSize = (icon.getWidth() * 2) / 3;
        } else {
            cachedArtworkSize = icon.getWidth();
        }

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display disp = windowManager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        disp.getMetrics(metrics);

        // The size is adjusted further only at densities up to DENSITY_XHIGH (320) and only for
        // icons wider than 176 px. Otherwise the first estimate is returned as is.
        if (metrics.densityDpi <= DisplayMetrics.DENSITY_XHIGH && icon.getWidth() > 176) {
            int diffDpi = (int)(metrics.densityDpi - metrics.xdpi);

            // When xdpi is at least densityDpi, the size is only floored at 176. For example, a
            // 240 px icon gives 160, which is raised to 176.
            if (diffDpi <= 0) {
                cachedArtworkSize = (cachedArtworkSize < 176) ? 176 : cachedArtworkSize;
                ELog.d("cachedArtworkSize = " + cachedArtworkSize);

                return cachedArtworkSize;
            } else {
                // Caps the density difference at 30, so at most 30 px are added per whole multiple
                // of densityDpi in the display width.
                diffDpi = (diffDpi > 30) ? 30 : diffDpi;

                // scaling albumart image.
                cachedArtworkSize += (disp.getWidth() / metrics.densityDpi) * diffDpi;
            }
        }

        ELog.d("cachedArtworkSize = " + cachedArtworkSize);
        return cachedArtworkSize;
    }

    /**
     * True only when the album-art row exists, its DATA column holds a non-null path, and a file
     * exists at that path. Query errors give false, and the cursor is closed in finally.
     */
    public static boolean hasAlbumArtInDatabase(Context context, long albumid) {
        final Uri ALBUMART_URI = Uri.parse(CONTENT_URI_ALBUM_ART);

        boolean isExist = false;
        Cursor c = null;
        Uri uri = ContentUris.withAppendedId(ALBUMART_URI, albumid);

        try {
            c = MusicUtils.query(
                    context,
                    uri,
                    new String[] {
                        MediaStore.MediaColumns.DATA,
                    },
                    null, null, null);

            if (c != null) {
                int count = c.getCount();

                // A row alone is not enough: isExist is reset below and set again only when the
                // file is present on disk.
                isExist = (count == 0) ? false : true;

                ELog.i("count = " + count);

                if (isExist) {
                    isExist = false;

                    c.moveToFirst();
                    String path = null;

                    int index = c.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (index >= 0) {
                        path = c.getString(index);
                    }

                    if (path != null) {
                        File file = new File(path);
                        if (file != null) {
                            if (file.exists()) {
                                isExist = true;
                            }
                        }
                    }
                    ELog.i("path = " + path);
                }
            }
        } catch (Exception ex) {
            isExist = false;
            ELog.e("hasAlbumArtInDatabase ERROR :: " + ex.toString());
        } finally {
            if (c != null) {
                c.close();
            }

            ELog.i("isExist = " + isExist);
        }

        return isExist;
    }

    /**
     * Returns true for index -1. It also returns true when the relevant free-space check reports
     * less than MINIMUM_THUM_FREE_SPACE and hasAlbumArtInDatabase finds no art file for the album.
     */
    public static boolean isUsingDefaultArtwork(Context context, long albumArtIndex) {
        ELog.i("isUsingDefaultArtwork");

        boolean bUseDefaultArtwork = false;
        if (-1 == albumArtIndex) {
            bUseDefaultArtwork = true;
        }

        boolean isRemovableStorage = false;
        try {
            // External storage is checked when it is removable, system memory otherwise. An
            // IllegalArgumentException leaves the flag false, so system memory is checked.
            isRemovableStorage = Environment.isExternalStorageRemovable();
        } catch (IllegalArgumentException e) {
            ELog.e(e.toString());
        }
            if (isRemovableStorage) {
                if (MusicUtils.checkLowExternalStorage(MINIMUM_THUM_FREE_SPACE) && !hasAlbumArtInDatabase(context, albumArtIndex)) {
                    bUseDefaultArtwork = true;
                }
            } else {
                if (MusicUtils.checkLowSystemMemory(MINIMUM_THUM_FREE_SPACE) && !hasAlbumArtInDatabase(context, albumArtIndex)) {
                    bUseDefaultArtwork = true;
                }
            }
        return bUseDefaultArtwork;
    }

    /**
     * Returns the cached drawable for the album when present; otherwise it decodes a square
     * thumbnail through getArtworkQuick and caches it. When isUsingDefaultArtwork returns true,
     * the default artwork is returned resized. When decoding fails, the default is returned
     * unresized. Neither default is put in the cache, so later calls try again.
     */
    public static Drawable getCachedArtwork(Context context, long AlbumArtIndex, BitmapDrawable defaultArtwork) {
        Drawable d = AlbumartCacheManager.isCachedArtwork(AlbumArtIndex);

        if (d == null) {
            int bitmapSize = getCachedArtworkSize(context, defaultArtwork);

            ELog.d("Album Cache Width : " + bitmapSize);
            ELog.d("Album Cache Height : " + bitmapSize);

            if (isUsingDefaultArtwork(context, AlbumArtIndex) == true) {
                ELog.i("Use DefaultArtwork");
                d = MusicUtils.resizeDrawable(context, defaultArtwork, bitmapSize, bitmapSize);
            } else {
                d = (Drawable)defaultArtwork;
                Bitmap b = getArtworkQuick(context, AlbumArtIndex, bitmapSize, bitmapSize);

                if (b != null) {
                    d = new BitmapDrawable(context.getResources(), b);
                    // The cache is checked again after the slow decode. If another thread stored a
                    // drawable meanwhile, that one is returned and this one is dropped, so callers
                    // share one drawable per album.
                    Drawable value = AlbumartCacheManager.isCachedArtwork(AlbumArtIndex);
                    if (value == null) {
                        AlbumartCacheManager.addCachedArtwork(AlbumArtIndex, d);
                    } else {
                        d = value;
                    }
                }
            }
        }

        return d;
    }


    /**
     * Decodes the album's art scaled to exactly width × height for list use. Albums known to lack
     * art get the list default bitmap, and so do MIDI files, whose album is added to the no-art
     * set. A null descriptor returns null, and FileNotFoundException marks the album as having no
     * art and returns null. The descriptor is closed in finally.
     */
    public static Bitmap getArtworkQuick(Context context, long album_id, int width, int height) {
        ELog.d("album_id : " + album_id + " / width : " + width + " / height : " + height);

        Bitmap b = null;
        // For album_id ≤ 0 the no-art lookup is skipped and the MIME-type check runs instead.
        if (album_id > 0 && AlbumartCacheManager.isAlbumIdWithoutAlbumart(album_id)) {
            ELog.d("This AlbumId has no albumart, album_id : " + album_id);
            Drawable d = getDefaultArtworkForList(context);
            b = ((BitmapDrawable)d).getBitmap();
        }

        else {
            String mimeType = MusicUtils.getMimeTypeFromAlbumId(context, album_id);

            if (MusicUtils.isMIDIFile(mimeType)) {
                ELog.d("It is MIDI file.");
                AlbumartCacheManager.addNoAlbumartCache(album_id);
                Drawable d = getDefaultArtworkForList(context);
                b = ((BitmapDrawable)d).getBitmap();
            } else {

                ParcelFileDescriptor fd = null;
                try {
                    fd = getSynchronizedAlbumartFileDescriptor(context, album_id);
                    if (fd == null) {
                        return null;
                    }

                    // Each call decodes with its own options copied from the static defaults, so
                    // inJustDecodeBounds and inSampleSize set here stay local to this call.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = sBitmapOptionsCache.inPreferredConfig;
                    options.inDither = sBitmapOptionsCache.inDither;
                    // The first pass reads only the image dimensions into outWidth and outHeight,
                    // without allocating pixels.
                    options.inJustDecodeBounds = true;
                    try {
                        BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, options);
                    } catch (OutOfMemoryError e) {
                        ELog.e("------------------------------------- OutOfMemory");
                        MusicUtils.clearAllCachedData();
                        BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, options);
                    }
                    // Picks the largest power-of-two sample size that still leaves the decoded
                    // image larger than the target in both directions. For a 1000 × 1000 image and
                    // a 200 × 200 target, the halves go 500 → 250 → 125, so sampleSize becomes 4
                    // and the decode is 250 × 250.
                    int nextWidth = options.outWidth >> 1;
                    int nextHeight = options.outHeight >> 1;
                    int sampleSize = 1;
                    while (nextWidth > width && nextHeight > height) {
                        sampleSize <<= 1;
                        nextWidth >>= 1;
                        nextHeight >>= 1;
                    }

                    options.inSampleSize = sampleSize;
                    options.inJustDecodeBounds = false;

                    try {
                        b = BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, options);
                    } catch (OutOfMemoryError e5) {
                        ELog.e("------------------------------------- OutOfMemory");
                        // After an out-of-memory error the caches are cleared and the decode is
                        // tried once more. A second failure gives null.
                        MusicUtils.clearAllCachedData();
                        try {
                            b = BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, options);
                        } catch (OutOfMemoryError oom) {
                            ELog.e(oom.toString());
                            b = null;
                        }
                    }

                    if (b != null) {
                        // After the real decode, outWidth and outHeight describe the decoded
                        // bitmap. Any other size is stretched to exactly width × height without
                        // keeping the aspect ratio; the 250 × 250 example becomes 200 × 200.
                        if ((options.outWidth != width) || (options.outHeight != height)) {
                            Bitmap tmp;
                            try {
                                ELog.d("resize bitmap. album_id = " + album_id);
                                ELog.d("outWidth = " + options.outWidth + ", outHeight = " + options.outHeight);
                                tmp = Bitmap.createScaledBitmap(b, width, height, true);
                            } catch (OutOfMemoryError e) {
                                ELog.e("------------------------------------- OutOfMemory");
                                MusicUtils.clearAllCachedData();
                                tmp = Bitmap.createScaledBitmap(b, width, height, true);
                            }

                            // createScaledBitmap can return the source itself when no scaling is
                            // needed. Recycling only a distinct source keeps the returned bitmap
                            // usable.
                            if (tmp != b) {
                                b.recycle();
                            }

                            b = tmp;
                        }
                    }
                } catch (FileNotFoundException ex) {
                    ELog.d(ex.toString());
                    AlbumartCacheManager.addNoAlbumartCache(album_id);
                    b = null;
                } catch (Exception ex) {
                    ELog.d(ex.toString());
                    b = null;
                } finally {
                    if (fd != null) {
                        try {
                            fd.close();
                        } catch (IOException e) {
                            ELog.e(e.toString());
                        }
                    }
                }
            }
        }

        return b;
    }

    /**
     * Uses allowdefault true, so missing art yields the player default bitmap instead of null.
     */
    public static Bitmap getArtwork(Context context, long song_id, long album_id) {
        return getArtwork(context, song_id, album_id, true);
    }

    /**
     * Loads full-size art with sBitmapOptions in this order: the no-art set, a MIME lookup with
     * MIDI rejection, a file path for negative album ids, then the synchronized input stream. When
     * allowdefault is false, each failure returns null instead of the player default bitmap.
     */
    public static Bitmap getArtwork(Context context, long song_id, long album_id, boolean allowdefault) {
        ELog.d("song_id : " + song_id + " / album_id : " + album_id + " / allowdefault : " + allowdefault);

        if (album_id > 0 && AlbumartCacheManager.isAlbumIdWithoutAlbumart(album_id)) {
            ELog.d("This AlbumId has no albumart, album_id : " + album_id);

            if (allowdefault) {
                return getDefaultArtwork(context);
            }
            return null;
        }

        String mimeType = null;

        // The album id takes precedence for the MIME lookup. With neither id positive, mimeType
        // stays null.
        if (album_id > 0) {
            mimeType = MusicUtils.getMimeTypeFromAlbumId(context, album_id);
        } else if (song_id > 0) {
            mimeType = MusicUtils.getMimeType(context, song_id);
        }

        if (MusicUtils.isMIDIFile(mimeType)) {
            ELog.d("song_id : " + song_id + " / album_id : " + album_id + " is MIDI file.");
            // Recording MIDI albums as having no art makes later calls stop at the first check.
            AlbumartCacheManager.addNoAlbumartCache(album_id);
            if (allowdefault) {
                return getDefaultArtwork(context);
            }
            return null;
        }

        // getArtworkFromFile resolves the album id from the song id. An album id of 0 does not
        // enter this branch; the stream helper returns null for it, so the call ends with the
        // default or null.
        if (album_id < 0) {
            // This is something that is not in the database, so get the album
            // art directly
            // from the file.
            if (song_id >= 0) {
                Bitmap bm = getArtworkFromFile(context, song_id, -1);
                if (bm != null) {
                    return bm;
                }
            }

            if (allowdefault) {
                return getDefaultArtwork(context);
            }
            return null;
        }

        Bitmap bm = null;
        InputStream in = null;

        try {
            in = getSynchronizedAlbumartInputStream(context, album_id);
            if (in == null) {
                if (allowdefault) {
                    return getDefaultArtwork(context);
                }
                return null;
            }

            // decodeStream also writes its out fields into the shared sBitmapOptions.
            bm = BitmapFactory.decodeStream(in, null, sBitmapOptions);
        } catch (FileNotFoundException ex) {
            ELog.d(ex.toString());
            // A missing art row puts the album in the no-art set, so later lookups skip the
            // provider.
            AlbumartCacheManager.addNoAlbumartCache(album_id);
            if (allowdefault) {
                bm = getDefaultArtwork(context);
            }
        } catch (OutOfMemoryError e) {
            // The first stream may be partly consumed, so after the caches are cleared it is
            // closed and a fresh stream is opened for one retry. Any failure in the retry gives
            // null, and the finally block closes whichever stream is current.
            ELog.e("------------------------------------- OutOfMemory");
            MusicUtils.clearAllCachedData();
            try {
                if (in != null) {
                    in.close();
                    in = null;
                }
                in = getSynchronizedAlbumartInputStream(context, album_id);
                bm = (in != null) ? BitmapFactory.decodeStream(in, null, sBitmapOptions) : null;
            } catch (Exception | OutOfMemoryError retryEx) {
                ELog.e(retryEx.toString());
                bm = null;
            }
        } catch (Exception ex) {
            ELog.d(ex.toString());
            bm = null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                    ELog.e(ex.getMessage());
                }
            }

        }

        return bm;
    }

    /**
     * Decodes a bitmap from the file path albumArt. A null path, a failed decode or any caught
     * error returns the player default bitmap. A check on a device property and the service's
     * current artist name selects the ARGB_8888 default preset instead of sBitmapOptions.
     */
    public static Bitmap getArtworkForSmartShare(Context context, long song_id, String albumArt) {
        ELog.d("audioId = " + song_id + ", path = " + albumArt);
        Bitmap bm = null;

        if (albumArt == null) {
            bm = getDefaultArtwork(context);
        } else {
            try {
                if (MusicServiceHelper.getService() != null && "yg".contains(SystemProperties.get("ro.product.device")) && "LG Electronics".equalsIgnoreCase(MusicServiceHelper.getService().getArtistName())) {
                    bm = BitmapFactory.decodeFile(albumArt, sBitmapOptionsForDefalutAlbumart);
                }
                else {
                    bm = BitmapFactory.decodeFile(albumArt, sBitmapOptions);
                }
            } catch (OutOfMemoryError ofm) {
                ELog.e(ofm.toString());
                MusicUtils.clearAllCachedData();
            } catch (Exception e) {
                ELog.e(e.toString());
            }

            if (bm == null) {
                ELog.d("bitmap is null.");
                bm = getDefaultArtwork(context);
            }

            ELog.d("bitmap = " + bm);
        }

        return bm;
    }

    /**
     * Runs the same decode as the method above on a new thread; song_id is only logged. The
     * resulting bitmap, or the default, is posted to handler as message what 14 with the bitmap as
     * obj.
     */
    public static void getArtworkForSmartShare(final Context context, long song_id, final String albumArt, final Handler handler) {
        ELog.d("audioId = " + song_id + ", path = " + albumArt);
        new Thread(){
            public void run() {
                Bitmap bitmap = null;

                if (albumArt == null) {
                    bitmap = getDefaultArtwork(context);
                } else {
                    try {
                        if (MusicServiceHelper.getService() != null && "yg".contains(SystemProperties.get("ro.product.device")) && "LG Electronics".equalsIgnoreCase(MusicServiceHelper.getService().getArtistName())) {
                            bitmap = BitmapFactory.decodeFile(albumArt, sBitmapOptionsForDefalutAlbumart);
                        }
                        else {
                            bitmap = BitmapFactory.decodeFile(albumArt, sBitmapOptions);
                        }
                    } catch (OutOfMemoryError ofm) {
                        ELog.e(ofm.toString());
                        MusicUtils.clearAllCachedData();
                    } catch (Exception e) {
                        ELog.e(e.toString());
                    }

                }

                if (bitmap == null) {
                    ELog.d("bitmap is null.");
                    bitmap = getDefaultArtwork(context);
                }

                ELog.d("bitmap = " + bitmap);

                if (handler != null) {
                    // The new message is obtained before removeMessages but not yet queued. Only
                    // earlier pending what-14 messages are dropped, so the handler receives just
                    // the newest bitmap.
                    Message msg = handler.obtainMessage(14, bitmap);

                    handler.removeMessages(14);
                    handler.sendMessage(msg);
                }

            }
        }.start();
    }

    /**
     * Reads the first row of the folder's members URI. When an album id was read and its album_art
     * column is non-empty, that album's cached artwork is returned; otherwise the list default
     * drawable is returned. Query errors are logged and lead to the default.
     */
    public static Drawable getFolderArtwork(Context context, long folderId) {
        long albumId = -1;
          ContentResolver res = context.getContentResolver();
          String albumart = null;

          Uri uri = Uri.parse("content://media/external/audio/folders/" + folderId + "/members");
          final String[] cols = new String[] { "album_id", "album_art" };

          if (uri != null) {
              Cursor cursor = null;

              try {
                  cursor = res.query(uri, cols, null, null, null);

                  if (cursor != null) {
                      // moveToFirst on an empty cursor returns false. The count check keeps
                      // getLong and getString from reading a row that does not exist.
                      cursor.moveToFirst();
                      int count = cursor.getCount();
                      if (count > 0){
                        albumId = cursor.getLong(0);
                        albumart = cursor.getString(1);
                      }
                  }
              } catch (Exception ex) {
                  ELog.e("makePlaylistName ERROR :: " + ex.toString());
              } finally {
                  if (cursor != null && cursor.isClosed() == false) {
                      cursor.close();
                  }
              }
          }

          // albumIdInt stays 0 when no row was read. It serves only as the found flag below, while
          // the long albumId is what gets passed on.
          int albumIdInt = 0;
          if (albumId == -1) {
            ELog.e("albumId is -1");
          } else {
            albumIdInt = (int)albumId;
          }

          Drawable d = null;
          if (albumIdInt != 0 && albumart != null && albumart.length() != 0) {
            d = getCachedArtwork(context, albumId, getDefaultArtworkForList(context));
          } else {
            d = getDefaultArtworkForList(context);
          }
         return d;
    }

    /**
     * Gets an id for the folder from MusicUtils.getFolderAlbumArtId. Unless it is -1, the id is
     * passed to getCachedArtwork as the album index; otherwise d is returned unchanged.
     */
    public static Drawable getCachedFolderArtwork(Context context, long folderId, BitmapDrawable d) {

        Drawable defaultAlbumArt = (Drawable)d;
        long audioId = MusicUtils.getFolderAlbumArtId(context, folderId);

        if (audioId != -1) {
            defaultAlbumArt = getCachedArtwork(context, audioId, d);
        }

        return defaultAlbumArt;
    }

    /**
     * On a new thread, fetches a bitmap over HTTP when path contains "http". A failed decode,
     * out-of-memory error or any exception falls back to the player default bitmap. The result is
     * posted to handler as message what 14, like getArtworkForSmartShare; audioId is only logged.
     */
    public static void setAlbumartFromHttpUrl(final Context context, long audioId, final String path, final Handler handler) {
        ELog.d("audioId = " + audioId + ", path = " + path);

        new Thread() {
            @Override
            public void run() {
                InputStream input = null;
                HttpURLConnection connection = null;
                Bitmap bm = null;

                try {
                    if (path != null && path.contains("http")) {
                        URL url = new URL(path);
                        connection = (HttpURLConnection)url.openConnection();
                        connection.setDoInput(true);
                        connection.connect();
                        input = connection.getInputStream();
                        bm = BitmapFactory.decodeStream(input);
                    }
                } catch (OutOfMemoryError e) {
                    ELog.e();
                    MusicUtils.clearAllCachedData();
                } catch (Exception e) {
                    ELog.e(e.toString());
                } finally {
                    // The connection and stream are released in finally whether or not decoding
                    // succeeded.
                    if (connection != null) {
                        connection.disconnect();
                    }

                    if (input != null) {
                        try {
                            input.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                if (bm == null) {
                    bm = getDefaultArtwork(context);
                }

                ELog.d("bitmap = " + bm);

                if (handler != null) {
                    Message msg = handler.obtainMessage(14, bm);
                    handler.removeMessages(14);
                    handler.sendMessage(msg);
                }

            }
        }.start();
    }

    /**
     * Decodes full-size art through the synchronized descriptor. With both ids negative it throws
     * IllegalArgumentException before doing any work. With only albumid negative, the album id is
     * looked up from songid, which casts context to Activity. A non-Activity context fails that
     * cast, the generic handler catches it, and null is returned.
     */
    private static Bitmap getArtworkFromFile(Context context, long songid, long albumid) {

        ELog.d("songid : " + songid + " / albumid : " + albumid);

        Bitmap bm = null;

        if (albumid < 0 && songid < 0) {
            throw new IllegalArgumentException("Must specify an album or a song id");
        }
        ParcelFileDescriptor pfd = null;
        try {
            if (albumid < 0) {
                albumid = MusicUtils.getAlbumIdByAudioId((Activity) context, songid);
            }

            pfd = getSynchronizedAlbumartFileDescriptor(context, albumid);
            if (pfd != null) {
                FileDescriptor fd = pfd.getFileDescriptor();
                bm = BitmapFactory.decodeFileDescriptor(fd);
            }
        } catch (IllegalStateException e) {
            ELog.w(e.toString());
        } catch (FileNotFoundException ex) {
            ELog.d(ex.toString());
            // The album is recorded as having no art, so later requests skip the provider.
            AlbumartCacheManager.addNoAlbumartCache(albumid);
        } catch (OutOfMemoryError e) {
            ELog.e("------------------------------------- OutOfMemory");
            MusicUtils.clearAllCachedData();
        } catch (Exception e) {
            ELog.e(e.toString());
        } finally {
            if (pfd != null) {
                try {
                    pfd.close();
                } catch (IOException e) {
                    ELog.e(e.toString());
                }
            }
        }
        return bm;
    }

    /**
     * Returns the player default bitmap. The raw resource is decoded in ARGB_8888 once, and
     * AlbumartCacheManager keeps it so later calls reuse the same Bitmap. Errors and out-of-memory
     * return null.
     */
    public static Bitmap getDefaultArtwork(Context context) {
        ELog.i();
        int id = R.drawable.albumart_mp_unknown;
        Bitmap bm = null;
        InputStream is = null;

        try {
            BitmapDrawable b = (BitmapDrawable)AlbumartCacheManager.getPlayerDefaultAlbumArt();

            if (b == null) {
                is = context.getResources().openRawResource(id);
                bm = BitmapFactory.decodeStream(is, null, sBitmapOptionsForDefalutAlbumart);

                BitmapDrawable d = new BitmapDrawable(context.getResources(), bm);
                AlbumartCacheManager.addPlayerDefaultAlbumArt(d);
            } else {
                bm = b.getBitmap();
            }
        } catch (Exception e) {
            ELog.e(e.toString());
            bm = null;
        } catch (OutOfMemoryError ofm) {
            ELog.e(ofm.toString());
            MusicUtils.clearAllCachedData();
            bm = null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    ELog.e(e.toString());
                }
            }
        }
        return bm;
    }

    /**
     * Returns the list default drawable from AlbumartCacheManager, decoding and caching it on
     * first use. The decode is retried inside the catch blocks, and a throw from that retry
     * propagates to the caller. If it still yields null, an empty BitmapDrawable is returned and
     * not cached, so the next call decodes again.
     */
    public static BitmapDrawable getDefaultArtworkForList(Context context) {
        int id = R.drawable.lg_music_bg_album_noalbum;
        BitmapDrawable b = null;
        BitmapDrawable d = null;
        Bitmap bm = null;
        try {
            b = (BitmapDrawable)AlbumartCacheManager.getListDefaultAlbumArt();

            if (b == null) {
                bm = decodeRawResourceForDefaultAlbumart(context, id);
            }
        } catch (Exception e) {
            ELog.e();
            if (b == null) {
                bm = decodeRawResourceForDefaultAlbumart(context, id);
            }
        } catch (OutOfMemoryError e) {
            ELog.e("------------------------------------- OutOfMemory");
            MusicUtils.clearAllCachedData();
            if (b == null) {
                bm = decodeRawResourceForDefaultAlbumart(context, id);
            }
        }


        if (b == null) {
            if (bm != null) {
                d = new BitmapDrawable(context.getResources(), bm);
                // With filtering off, the drawable is drawn without bilinear filtering when
                // scaled.
                d.setFilterBitmap(false);
                AlbumartCacheManager.addListDefaultAlbumArt((Drawable)d);
            } else {
                ELog.e("Bitmap for default albumart should not be Null");
                d = new BitmapDrawable(context.getResources());
            }
        } else {
            d = b;
        }

        return d;
    }

    /**
     * Decodes a raw resource with the ARGB_8888 default preset. The stream is closed in finally
     * even when decoding throws.
     */
    private static Bitmap decodeRawResourceForDefaultAlbumart(Context context, int id) {
        InputStream is = context.getResources().openRawResource(id);
        try {
            return BitmapFactory.decodeStream(is, null, sBitmapOptionsForDefalutAlbumart);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                ELog.e(e.toString());
            }
        }
    }

    /**
     * Returns the dominant color with its HSV value mapped linearly from 0..1 into 0.15..0.80,
     * keeping hue and saturation. Example: white (V = 1) becomes V = 0.80. The default gray
     * 0x808080 has V = 128/255 ≈ 0.50, which becomes about 0.15 + 0.33 = 0.48.
     */
    public static int extractColorForPlayerFrom(Bitmap albumArt) {
        final int dominantColor = getDominantColorFrom(albumArt);

        final float[] dominantHSV = new float[3];
        Color.colorToHSV(dominantColor, dominantHSV);
        dominantHSV[2] = 0.15f + dominantHSV[2] * 0.65f;

        int tunedColor = Color.HSVToColor(dominantHSV);

        return tunedColor;
    }

    /**
     * Runs Palette over the bitmap and takes its dominant color. A null palette, no dominant
     * swatch or an IllegalArgumentException leaves DEFAULT_DOMINANT_COLOR.
     */
    private static int getDominantColorFrom(Bitmap albumArt) {
        int dominantColor = DEFAULT_DOMINANT_COLOR;
        Palette palette = null;

        try {
            palette = Palette.from(albumArt).generate();
            if (palette == null) {
                ELog.d("palette is null");
            } else {
                dominantColor = palette.getDominantColor(DEFAULT_DOMINANT_COLOR);
            }
        } catch (IllegalArgumentException ex) {
            ELog.w(ex.toString());
        }

        return dominantColor;
    }

    /**
     * Returns the tuned player color for the service's current track, memoized per album id in
     * AlbumartCacheManager. With no service or a negative audio id, the untuned default gray is
     * returned and nothing is stored.
     */
    public static int getExtractedColor(Context context) {
        int extractColor = DEFAULT_DOMINANT_COLOR;

        if (MusicServiceHelper.getService() == null) {
            ELog.w("MusicServiceHelper.getService() is null");
        } else {
            long audioId = MusicServiceHelper.getCurrentAudioId();
            long albumId = MusicServiceHelper.getCurrentAlbumId();

            if (audioId < 0) {
                ELog.w("MusicServiceHelper.getCurrentAudioId() < 0");
            } else {
                if (AlbumartCacheManager.hasPickedColor(albumId) == true) {
                    extractColor = AlbumartCacheManager.getPickedColor(albumId);
                } else {
                    // The player-screen cache is tried first. getArtwork is called with defaults
                    // allowed, so a missing art still gives a bitmap to extract from.
                    Bitmap b = getCachedPlayerArtwork(context, albumId);
                    if (b == null) {
                        b = getArtwork(context, audioId, albumId);
                    }

                    extractColor = extractColorForPlayerFrom(b);
                    AlbumartCacheManager.updatePickedColor(albumId, extractColor);

                    ELog.w("Newly extract color. extractColor = " + extractColor);
                }
            }
        }

        return extractColor;
    }

    /**
     * Computes the square player artwork size once and keeps it in sPlayerArtworkSize. Above
     * Android 9 it uses the shorter screen side, so a 1080 × 2340 display gives 1080 × 1080. On P
     * and below it uses twice maximum_thumb_size, raised per side to the default artwork's size
     * when that is larger.
     */
    public static Size getPlayerArtworkSize(Context context) {
        if (sPlayerArtworkSize != null) {
            return sPlayerArtworkSize;
        } else {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                int maximumThumbSize = Math.min(dm.widthPixels, dm.heightPixels);
                ELog.d("maximumThumbSize = " + maximumThumbSize);

                sPlayerArtworkSize = new Size(maximumThumbSize, maximumThumbSize);
            } else {
                int maximumThumbSize = context.getResources().getDimensionPixelSize(R.dimen.maximum_thumb_size) * 2;
                ELog.d("maximumThumbSize = " + maximumThumbSize);

                Bitmap b = getDefaultArtwork(context);
                if (b != null) {
                    int bitmapHeight = b.getHeight();
                    int bitmapWidth = b.getWidth();

                    ELog.d("bitmapHeigt = " + bitmapHeight + ", bitmapWidth = " + bitmapWidth);

                    // Each side is the larger of the bitmap side and maximumThumbSize. A 500 × 500
                    // default with maximumThumbSize 600 gives 600 × 600, while a 700 × 700 default
                    // stays 700 × 700.
                    bitmapHeight = (bitmapHeight < maximumThumbSize) ? maximumThumbSize : bitmapHeight;
                    bitmapWidth = (bitmapWidth < maximumThumbSize) ? maximumThumbSize : bitmapWidth;

                    sPlayerArtworkSize = new Size(bitmapWidth, bitmapHeight);
                } else {
                    sPlayerArtworkSize = new Size(maximumThumbSize, maximumThumbSize);
                }
            }

            return sPlayerArtworkSize;
        }
    }

    /**
     * Stores the bitmap in the player-screen LRU cache, keyed by the album id as a string, only
     * when no entry exists. The first bitmap stored for an album therefore stays until it is
     * evicted or the cache is cleared. A negative id or a null bitmap is ignored.
     */
    public static void updateCachedPlayerArtwork(Context context, long albumId, Bitmap bitmap) {
        if (albumId < 0 || bitmap == null) {
            ELog.w("invalid data. albumId: " + albumId);
        } else {
            ELog.i("update CurrentArtwork to cache. albumId = " + albumId);
            final Resources resources = context.getResources();
            final String strAlbumId = String.valueOf(albumId);
            AlbumartLruCache albumartCache = AlbumartCacheManager.getInstance().getAlbumartLruCacheForPlayerScreen(context);
            if (albumartCache != null && strAlbumId != null && albumartCache.getBitmapFromMemCache(strAlbumId) == null) {
                ELog.d("cache updated : albumId = " + albumId);
                BitmapDrawable bitmapDrawable = new BitmapDrawable(resources , bitmap);
                albumartCache.addBitmapToCache(strAlbumId, bitmapDrawable);
            }
        }
    }

    /**
     * Looks up the player-screen LRU cache by the album id's string form. Returns null for
     * negative ids and on a cache miss.
     */
    public static Bitmap getCachedPlayerArtwork(Context context, long albumId) {
        Bitmap bitmap = null;
        if (albumId < 0) {
            ELog.d("invalid data. albumId: " + albumId);
        } else {
            final String strAlbumId = String.valueOf(albumId);
            AlbumartLruCache albumartCache = AlbumartCacheManager.getInstance().getAlbumartLruCacheForPlayerScreen(context);
            if (albumartCache != null && strAlbumId != null) {
                BitmapDrawable bitmapDrawable = albumartCache.getBitmapFromMemCache(strAlbumId);
                if (bitmapDrawable != null) {
                    bitmap = bitmapDrawable.getBitmap();
                }
            }
            ELog.i("getCachedPlayerArtwork. albumId = " + albumId + ", bitmap = " + bitmap);
        }
        return bitmap;
    }

    /**
     * Removes from AlbumartCacheManager the LRU cache registered under the name
     * "cache_for_playerscreen".
     */
    public static void clearPlayerArtworkCache() {
        AlbumartCacheManager.getInstance().removeAlbumartLruCache("cache_for_playerscreen");
    }

    /**
     * Checks the player cache first, then decodes with allowdefault false, so a default bitmap is
     * never stored under an album id.
     */
    public static Bitmap getPlayerArtwork(Context context, long albumId) {
        Bitmap b = getCachedPlayerArtwork(context, albumId);
        if (b == null) {
            b = getArtwork(context, -1, albumId, false);
            if (b != null) {
                updateCachedPlayerArtwork(context, albumId, b);
            }
        }
        return b;
    }

    /**
     * Returns a new ARGB_8888 copy of the bitmap with corners of radius roundPx; the input bitmap
     * is not modified.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int roundPx) {

        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas roundCanvas = new Canvas(output);

        final Paint paint = new Paint();

        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        // The rounded rectangle is drawn opaque with the default black paint and serves as the
        // mask.
        roundCanvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // SRC_IN keeps source pixels only where the mask is opaque, so the corners outside the
        // rounded rectangle stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        roundCanvas.drawBitmap(bitmap, rect, rect, paint);

        return output;

    }

}
