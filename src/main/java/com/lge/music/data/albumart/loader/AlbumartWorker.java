/*
 * Loads album art into ImageViews in the background. loadImage first looks in the memory LRU cache
 * for String keys. On a miss it sets a placeholder drawable that weakly holds a BitmapWorkerTask
 * and runs that task on the thread pool. The task resolves a key, then tries the memory cache, the
 * disk cache and finally the subclass's processBitmap, and writes any result back to the cache.
 * Views whose int tag is at least DIRECTORY_VIEW_TAG get the art masked into a folder shape under
 * an overlay. Pause and exit flags, guarded by mPauseWorkLock, hold or drop this work.
 */
package com.lge.music.data.albumart.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.graphics.drawable.VectorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.lge.music.R;
import com.lge.music.data.albumart.AlbumartCacheManager;
import com.lge.music.data.albumart.cache.AlbumartLruCache;
import com.lge.music.util.ELog;

import java.lang.ref.WeakReference;
import java.util.concurrent.RejectedExecutionException;

public abstract class AlbumartWorker {
    /**
     * Length in milliseconds of the transparent-to-image transition that setImageDrawable runs
     * when fade-in is on.
     */
    private static final int FADE_IN_TIME = 200;

    /**
     * loadImage and doInBackground read the ImageView tag as an int, so a tag must be null or an
     * Integer; null counts as DEFAULT_VIEW_TAG, and any value >= DIRECTORY_VIEW_TAG selects folder
     * rendering.
     */
    public static final int DEFAULT_VIEW_TAG = 0;
    public static final int DIRECTORY_VIEW_TAG = 1000010101;

    protected ContentResolver mContentResolver;
    protected Resources mResources;
    protected Context mContext;
    private AlbumartLruCache mAlbumartLruCache;

    /**
     * Placeholder shown while a task runs; set through setLoadingImage and never created here.
     */
    private Bitmap mLoadingBitmap;
    /**
     * Folder-masked copy of mLoadingBitmap, built on the first folder load and reused; it stays
     * null, and is retried, while mLoadingBitmap is null.
     */
    private Bitmap mFolderLoadingBitmap;
    /**
     * Folder mask rendered once from the vector drawable at its intrinsic size, then rescaled to
     * each bitmap's size in getFolderBitmap.
     */
    private Bitmap mTempMaskedBitmap;

    private boolean mFadeInBitmap = true;
    /**
     * When true, tasks skip disk and decode work and onPostExecute discards any result.
     */
    private boolean mExitTasksEarly = false;
    /**
     * While true, each task blocks on mPauseWorkLock before doing any work.
     */
    protected boolean mPauseWork = false;
    private final Object mPauseWorkLock = new Object();

    /**
     * Commands read by CacheAsyncTask from params[0] to pick which cache operation runs on its
     * background thread.
     */
    private static final int MESSAGE_CLEAR = 0;
    private static final int MESSAGE_INIT_DISK_CACHE = 1;
    private static final int MESSAGE_FLUSH = 2;
    private static final int MESSAGE_CLOSE = 3;

    /**
     * On a plain memory-cache hit loadImage calls this synchronously with true; otherwise
     * onPostExecute calls it, with false when nothing was set on the view.
     */
    public interface OnImageLoadedListener {
        void onImageLoaded(boolean success);
    }

    protected AlbumartWorker(Context context) {
        this.mContext = context;
        mResources = this.mContext.getResources();
        mContentResolver = this.mContext.getContentResolver();
    }

    /**
     * Only a view showing an AsyncDrawable or AsyncFolderDrawable has a task to cancel; any other
     * view is left as it is.
     */
    public static void cancelWork(ImageView imageView) {
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
        if (bitmapWorkerTask != null) {
            bitmapWorkerTask.cancel(true);
            ELog.d("cancelWork - cancelled work for " + bitmapWorkerTask.mData);
        }
    }

    /**
     * Returns false only when the view's current task loads equal data, so that task keeps
     * running. A task for other data is cancelled and true is returned. Example: the view's task
     * loads "12"; a call with "12" returns false, while a call with "15" cancels the "12" task and
     * returns true.
     */
    public static boolean cancelPotentialWork(Object data, ImageView imageView) {
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

        if (bitmapWorkerTask != null) {
            final Object bitmapData = bitmapWorkerTask.mData;
            if (bitmapData != null && bitmapData.equals(data)) {
                ELog.d("The same work is already in progress for " + data);
                return false;
            } else {
                bitmapWorkerTask.cancel(true);
                ELog.d("cancelPotentialWork - cancelled work for " + data);
            }
        }
        ELog.d("New bitmapWorkerTask will be created.");
        return true;
    }

    /**
     * Returns null for a null view, for any other drawable type, or when the placeholder's weak
     * reference to its task has been cleared.
     */
    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            } else if (drawable instanceof AsyncFolderDrawable) {
                final AsyncFolderDrawable asyncDrawable = (AsyncFolderDrawable) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }

    /**
     * Only String data can hit the memory cache here; QueryArgs always go to a task because their
     * key is resolved in the background.
     */
    public void loadImage(Object data, ImageView imageView, OnImageLoadedListener listener) {
        BitmapDrawable bitmapDrawable = null;
        final AlbumartLruCache albumartLruCache = mAlbumartLruCache;

        if (albumartLruCache != null) {
            if (data instanceof String) {
                final String strAlbumId = String.valueOf(data);
                bitmapDrawable = albumartLruCache.getBitmapFromMemCache(strAlbumId);
            }
        }

        int imageViewTag = DEFAULT_VIEW_TAG;
        Object o = imageView.getTag();
        if (null != o) {
            imageViewTag = (int) o;
        }

        // Unlike the plain branch, this path skips cancelPotentialWork, so every miss starts a new
        // task. Once the view's drawable points to the new task, the older task's
        // getAttachedImageView returns null and its result is dropped.
        if (DIRECTORY_VIEW_TAG <= imageViewTag) {
            if (mFolderLoadingBitmap == null) {
                mFolderLoadingBitmap = getFolderBitmap(mContext, mLoadingBitmap);
            }

            // On a memory hit the art is masked synchronously on the calling thread and layered
            // under the overlay; no task starts and the listener is not called.
            if (bitmapDrawable != null) {
                Bitmap bitmap = getFolderBitmap(mContext, bitmapDrawable.getBitmap());
                Drawable[] drawables = {new BitmapDrawable(mContext.getResources(), bitmap), mContext.getDrawable(R.drawable.ic_music_folder_recently_ot)};
                LayerDrawable layerDrawable = new LayerDrawable(drawables);
                imageView.setImageDrawable(layerDrawable);
            } else {
                final BitmapWorkerTask task = new BitmapWorkerTask(data, imageView, listener);
                Drawable[] drawables = {new BitmapDrawable(mContext.getResources(), mFolderLoadingBitmap), mContext.getDrawable(R.drawable.ic_music_folder_recently_ot)};
                final AsyncFolderDrawable asyncDrawable = new AsyncFolderDrawable(drawables, task);
                // The placeholder must be on the view before the task starts, because
                // getAttachedImageView compares the view's drawable with the task.
                imageView.setImageDrawable(asyncDrawable);
                try {
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } catch (RejectedExecutionException e) {
                    ELog.w(e.toString());
                } catch (Exception e) {
                    ELog.w(e.toString());
                }
            }
        } else if (bitmapDrawable != null) {
            imageView.setImageDrawable(bitmapDrawable);
            if (listener != null) {
                listener.onImageLoaded(true);
            }
        } else if (cancelPotentialWork(data, imageView)) {
            final BitmapWorkerTask task = new BitmapWorkerTask(data, imageView, listener);
            final AsyncDrawable asyncDrawable = new AsyncDrawable(mResources, mLoadingBitmap, task);
            imageView.setImageDrawable(asyncDrawable);
            try {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (RejectedExecutionException e) {
                ELog.w(e.toString());
            } catch (Exception e) {
                ELog.w(e.toString());
            }
        }
    }

    /**
     * Draws bmp into a new ARGB_8888 bitmap of the same size, then draws the mask, scaled to that
     * size, with DST_IN, so only pixels the mask covers remain and each keeps its alpha multiplied
     * by the mask's alpha. Example: 300x300 art gives a 300x300 mask and a 300x300 result. Returns
     * null for a null context or bitmap, and returns bmp unmasked if the mask cannot be built.
     */
    public Bitmap getFolderBitmap(Context context, Bitmap bmp) {
        ELog.i();
        if (context == null) {
            ELog.w("context is null.");
            return null;
        }
        if (bmp == null) {
            ELog.w("bitmap is null.");
            return null;
        }
        if (mTempMaskedBitmap == null) {
            // The cast requires this resource to be a VectorDrawable.
            mTempMaskedBitmap = getBitmap((VectorDrawable) context.getDrawable(R.drawable.ic_music_folder_recently_mask));
            if (mTempMaskedBitmap == null) {
                ELog.w("mTempMaskedBitmap is null.");
                return bmp;
            }
        }

        Bitmap maskedBitmap = Bitmap.createScaledBitmap(mTempMaskedBitmap, bmp.getWidth(), bmp.getHeight(), true);
        // The source, the mask and the target share one density, so drawBitmap maps pixels
        // one-to-one instead of rescaling by a density ratio.
        bmp.setDensity(maskedBitmap.getDensity());

        Bitmap originalBitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
        originalBitmap.setDensity(maskedBitmap.getDensity());

        Canvas canvas = new Canvas();
        canvas.setBitmap(originalBitmap);

        Paint paint = new Paint();
        paint.setFilterBitmap(false);

        canvas.drawBitmap(bmp, 0, 0, paint);
        // DST_IN keeps the art (destination) only where the mask (source) has alpha.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(maskedBitmap, 0, 0, paint);
        paint.setXfermode(null);
        return originalBitmap;
    }

    /**
     * Rasterizes the vector at its intrinsic width and height; returns null for a null drawable.
     */
    private static Bitmap getBitmap(VectorDrawable vectorDrawable) {
        if (vectorDrawable == null) {
            ELog.w("vectorDrawable is null.");
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(),
                vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        vectorDrawable.draw(canvas);
        return bitmap;
    }

    public void loadImage(Object data, ImageView imageView) {
        loadImage(data, imageView, null);
    }

    public void setLoadingImage(Bitmap bitmap) {
        mLoadingBitmap = bitmap;
    }

    public void setLoadingImage(int resId) {
        // Decodes the resource at once on the calling thread.
        mLoadingBitmap = BitmapFactory.decodeResource(mResources, resId);
    }

    /**
     * Disk cache setup runs through CacheAsyncTask, not on the caller's thread.
     */
    public void addAlbumartCache(AlbumartLruCache cache) {
        mAlbumartLruCache = cache;

        if (mAlbumartLruCache.isDiskCacheEnabled()) {
            new CacheAsyncTask().execute(MESSAGE_INIT_DISK_CACHE);
        }
    }

    public void addAlbumartCache(String strCacheName, AlbumartLruCache.AlbumartCacheParams albumartCacheParams) {
        // AlbumartCacheManager returns a cache instance for this name, so workers that use the
        // same name can share it.
        mAlbumartLruCache = AlbumartCacheManager.getInstance().getAlbumartLruCacheInstance(
                strCacheName, albumartCacheParams);

        if (mAlbumartLruCache.isDiskCacheEnabled()) {
            new CacheAsyncTask().execute(MESSAGE_INIT_DISK_CACHE);
        }
    }

    public void addDefaultAlbumartCache() {
        mAlbumartLruCache = AlbumartCacheManager.getInstance().getAlbumartLruCacheForList();

        if (mAlbumartLruCache.isDiskCacheEnabled()) {
            new CacheAsyncTask().execute(MESSAGE_INIT_DISK_CACHE);
        }
    }

    public void setImageFadeIn(boolean fadeIn) {
        mFadeInBitmap = fadeIn;
    }

    /**
     * Also clears the pause flag, so waiting tasks wake, see the exit flag, skip their disk and
     * decode steps and have their results discarded.
     */
    public void setExitTasksEarly(boolean exitTasksEarly) {
        ELog.d("exitTasksEarly = " + exitTasksEarly);
        mExitTasksEarly = exitTasksEarly;
        setPauseWork(false);
    }

    protected AlbumartLruCache getAlbumartCache() {
        return mAlbumartLruCache;
    }

    /**
     * Resolves one data value to a drawable off the UI thread, then sets it on the view only if
     * that view still points to this task.
     */
    private class BitmapWorkerTask extends AsyncTask<Void, Void, Drawable> {
        private Object mData;
        /**
         * Weak, so a pending task does not keep a view alive.
         */
        private final WeakReference<ImageView> imageViewReference;
        private final OnImageLoadedListener mOnImageLoadedListener;

        public BitmapWorkerTask(Object data, ImageView imageView) {
            mData = data;
            imageViewReference = new WeakReference<>(imageView);
            mOnImageLoadedListener = null;
        }

        public BitmapWorkerTask(Object data, ImageView imageView, OnImageLoadedListener listener) {
            mData = data;
            imageViewReference = new WeakReference<>(imageView);
            mOnImageLoadedListener = listener;
        }

        @Override
        protected Drawable doInBackground(Void... params) {
            ELog.d("doInBackground - starting work");

            final Object data = mData;
            Bitmap diskBitmap = null;
            BitmapDrawable bitmapDrawable = null;
            String strAlbumId = null;
            final AlbumartLruCache albumartLruCache = mAlbumartLruCache;

            // Waits while paused; setPauseWork(false) and onCancelled wake it with notifyAll.
            // isCancelled is checked in the loop, so a cancelled task stops waiting once woken. An
            // interrupt is logged and the condition is checked again.
            synchronized (mPauseWorkLock) {
                while (mPauseWork && !isCancelled()) {
                    try {
                        ELog.d("pause work");
                        mPauseWorkLock.wait();
                    } catch (InterruptedException e) {
                        ELog.w(e.toString());
                    }
                }
            }

            // A String is used as the key directly and is not checked in memory again, because
            // loadImage already did that; QueryArgs are resolved by the subclass and then checked
            // in memory. Any other type returns null, so the listener gets false.
            if (data instanceof String) {
                strAlbumId = String.valueOf(data);
            } else if (data instanceof QueryArgs) {
                strAlbumId = processAlbumartQuery(data);
                if ((albumartLruCache != null) && (strAlbumId != null)) {
                    bitmapDrawable = albumartLruCache.getBitmapFromMemCache(strAlbumId);
                }
            } else {
                ELog.e("data is invalid type");
                return null;
            }

            // The disk cache is tried first and processBitmap second. Each step is skipped once
            // the task is cancelled, the view has moved on or exit is requested.
            if (bitmapDrawable == null) {
                if (albumartLruCache != null && albumartLruCache.isDiskCacheEnabled()
                        && !isCancelled() && getAttachedImageView() != null && !mExitTasksEarly) {
                    diskBitmap = albumartLruCache.getBitmapFromDiskCache(strAlbumId);
                }

                if (diskBitmap == null && !isCancelled() && getAttachedImageView() != null
                        && !mExitTasksEarly) {
                    diskBitmap = processBitmap(strAlbumId);
                }

                if (diskBitmap != null) {
                    bitmapDrawable = new BitmapDrawable(mResources, diskBitmap);
                    if (albumartLruCache != null) {
                        // The unmasked art is cached under the key, so a later loadImage with the
                        // same String finds it in memory.
                        albumartLruCache.addBitmapToCache(strAlbumId, bitmapDrawable);
                    }
                }
            } else {
                ELog.d("albumart is already existing in MemCache. strAlbumId = " + strAlbumId);
            }

            if (bitmapDrawable != null) {
                int imageViewTag = DEFAULT_VIEW_TAG;
                final ImageView imageView = getAttachedImageView();
                if (null != imageView) {
                    Object o = imageView.getTag();
                    if (null != o) {
                        imageViewTag = (int) o;
                    }
                }
                // The tag is read again here because the view may have been retagged; if masking
                // fails, the unmasked drawable is returned.
                if (DIRECTORY_VIEW_TAG <= imageViewTag) {
                    Bitmap originalBitmap = getFolderBitmap(mContext, bitmapDrawable.getBitmap());
                    if (originalBitmap != null) {
                        Drawable[] drawables = {new BitmapDrawable(mContext.getResources(), originalBitmap),
                                mContext.getDrawable(R.drawable.ic_music_folder_recently_ot)};
                        LayerDrawable layerDrawable = new LayerDrawable(drawables);
                        return layerDrawable;
                    }
                }
            }

            ELog.d("doInBackground =========================================================== finished work");

            return bitmapDrawable;
        }

        @Override
        protected void onPostExecute(Drawable value) {
            // Results of cancelled or exited tasks are dropped, so the listener gets false.
            if (isCancelled() || mExitTasksEarly) {
                value = null;
            }
            final ImageView imageView = getAttachedImageView();
            boolean success = false;
            if (value != null && imageView != null) {
                ELog.d("onPostExecute - setting bitmap");
                success = true;
                setImageDrawable(imageView, value);
            }

            if (mOnImageLoadedListener != null) {
                mOnImageLoadedListener.onImageLoaded(success);
            }
        }

        @Override
        protected void onCancelled(Drawable value) {
            try {
                super.onCancelled(value);
            } catch (RejectedExecutionException e) {
                ELog.w(e.toString());
            }
            synchronized (mPauseWorkLock) {
                mPauseWorkLock.notifyAll();
            }
        }

        /**
         * Returns the view only while it is still alive and its drawable still refers to this
         * task. A view reused for other data returns null, so stale art is never set on it.
         */
        private ImageView getAttachedImageView() {
            final ImageView imageView = imageViewReference.get();

            if (this == getBitmapWorkerTask(imageView)) {
                return imageView;
            }
            ELog.d("getAttachedImageView return null.imageView = " + imageView);
            return null;
        }
    }

    /**
     * Placeholder that shows the loading bitmap and links the view to its task; the weak reference
     * keeps the drawable from holding the task alive.
     */
    private static class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask bitmapWorkerTask) {
            super(res, bitmap);
            bitmapWorkerTaskReference = new WeakReference<>(bitmapWorkerTask);
        }

        public BitmapWorkerTask getBitmapWorkerTask() {
            return bitmapWorkerTaskReference.get();
        }
    }

    /**
     * Folder form of the placeholder: the masked loading bitmap under the overlay, linked to its
     * task in the same way.
     */
    private static class AsyncFolderDrawable extends LayerDrawable {
        private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

        public AsyncFolderDrawable(Drawable[] drawables, BitmapWorkerTask bitmapWorkerTask) {
            super(drawables);
            bitmapWorkerTaskReference = new WeakReference<>(bitmapWorkerTask);
        }

        public BitmapWorkerTask getBitmapWorkerTask() {
            return bitmapWorkerTaskReference.get();
        }
    }

    private void setImageDrawable(ImageView imageView, Drawable drawable) {
        if (mFadeInBitmap) {
            // Fades from transparent to the new drawable over FADE_IN_TIME.
            final TransitionDrawable td = new TransitionDrawable(new Drawable[]{
                    new ColorDrawable(Color.TRANSPARENT),
                    drawable
            });
            imageView.setImageDrawable(td);
            td.startTransition(FADE_IN_TIME);
        } else {
            imageView.setImageDrawable(drawable);
        }
    }

    /**
     * Unpausing wakes all waiting tasks; pausing affects only tasks that have not yet passed their
     * wait loop.
     */
    public void setPauseWork(boolean pauseWork) {
        synchronized (mPauseWorkLock) {
            mPauseWork = pauseWork;
            if (!mPauseWork) {
                mPauseWorkLock.notifyAll();
            }
        }
    }

    /**
     * Runs one cache command. params[0] must be an Integer, and unknown values do nothing. execute
     * uses AsyncTask's serial executor, so commands run in the order they are submitted.
     */
    protected class CacheAsyncTask extends AsyncTask<Object, Void, Void> {

        @Override
        protected Void doInBackground(Object... params) {
            switch ((Integer) params[0]) {
                case MESSAGE_CLEAR:
                    clearCacheInternal();
                    break;
                case MESSAGE_INIT_DISK_CACHE:
                    initDiskCacheInternal();
                    break;
                case MESSAGE_FLUSH:
                    flushCacheInternal();
                    break;
                case MESSAGE_CLOSE:
                    closeCacheInternal();
                    break;
            }
            return null;
        }

        @Override
        protected void onCancelled(Void value) {
            try {
                super.onCancelled(value);
            } catch (RejectedExecutionException e) {
                ELog.e(e.toString());
            }
        }
    }

    /**
     * Turns QueryArgs into a cache key on the background thread; a null key skips the memory
     * lookup.
     */
    protected abstract String processAlbumartQuery(Object data);

    /**
     * Makes the bitmap for a key on the background thread when both caches miss; null means no
     * art.
     */
    protected abstract Bitmap processBitmap(String strAlbumId);

    protected void initDiskCacheInternal() {
        if (mAlbumartLruCache != null) {
            mAlbumartLruCache.initDiskCache();
        }
    }

    protected void clearCacheInternal() {
        if (mAlbumartLruCache != null) {
            mAlbumartLruCache.clearCache();
        }
    }

    protected void flushCacheInternal() {
        if (mAlbumartLruCache != null) {
            mAlbumartLruCache.flush();
        }
    }

    protected void closeCacheInternal() {
        if (mAlbumartLruCache != null) {
            mAlbumartLruCache.close();
            // Clearing the field makes later internal calls do nothing, but clearCache, flushCache
            // and closeCache read the field without a null check, so a new cache must be set
            // first.
            mAlbumartLruCache = null;
        }
    }

    public void clearCache() {
        // With the disk cache on, clearing runs in the background; otherwise it runs inline on the
        // caller's thread.
        if (mAlbumartLruCache.isDiskCacheEnabled()) {
            new CacheAsyncTask().execute(MESSAGE_CLEAR);
        } else {
            clearCacheInternal();
        }
    }

    public void flushCache() {
        if (mAlbumartLruCache.isDiskCacheEnabled()) {
            new CacheAsyncTask().execute(MESSAGE_FLUSH);
        } else {
            flushCacheInternal();
        }
    }

    public void closeCache() {
        if (mAlbumartLruCache.isDiskCacheEnabled()) {
            new CacheAsyncTask().execute(MESSAGE_CLOSE);
        } else {
            closeCacheInternal();
        }
    }

    /**
     * The argument a subclass turns into a key in processAlbumartQuery. equals is not overridden,
     * so cancelPotentialWork treats two instances as equal only if they are the same object.
     */
    public static class QueryArgs {
        Uri uri;
        String[] projection;
        String selection;
        String orderBy;
        long id;
    }
}
