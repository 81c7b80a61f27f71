package com.lge.music.util;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.asynclayoutinflater.view.AsyncLayoutInflater;

import java.util.LinkedList;

/**
 * Cache of views inflated ahead of time, so the first list screen does not wait for inflation.
 * MusicBrowserActivity fills it from a background looper thread; the adapters and fragments take
 * views out and inflate themselves when none is left.
 */
public class AsyncInflateManager {

    private static AsyncLayoutInflaterWrapper sInstance;

    public static synchronized AsyncLayoutInflaterWrapper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AsyncLayoutInflaterWrapper(context);
        }
        return sInstance;
    }

    public static class AsyncLayoutInflaterWrapper {
        private final Context mContext;
        private AsyncLayoutInflater mInflater;
        private final SparseArray<LinkedList<View>> mInflatedViews = new SparseArray<LinkedList<View>>();

        private final AsyncLayoutInflater.OnInflateFinishedListener mOnInflateFinishedListener =
                new AsyncLayoutInflater.OnInflateFinishedListener() {
            @Override
            public void onInflateFinished(View view, int resid, ViewGroup parent) {
                synchronized (mInflatedViews) {
                    LinkedList<View> views = mInflatedViews.get(resid);
                    if (views == null) {
                        views = new LinkedList<View>();
                        mInflatedViews.put(resid, views);
                    }
                    views.add(view);
                }
            }
        };

        private AsyncLayoutInflaterWrapper(Context context) {
            mContext = context;
        }

        /**
         * Queues an inflation of layoutRes; the view is stored when done. Must be called on a
         * thread with a looper, which receives the result.
         */
        public void inflateAndInsertToMap(int layoutRes) {
            if (mInflater == null) {
                mInflater = new AsyncLayoutInflater(mContext);
            }
            mInflater.inflate(layoutRes, null, mOnInflateFinishedListener);
        }

        /**
         * Takes out a pre-inflated view of layoutRes, or null when none is ready.
         */
        public View getInflatedItemFromMap(int layoutRes) {
            synchronized (mInflatedViews) {
                LinkedList<View> views = mInflatedViews.get(layoutRes);
                if (views == null || views.isEmpty()) {
                    return null;
                }
                return views.poll();
            }
        }

        /**
         * Drops the cached views and this instance; the next getInstance starts a new cache.
         */
        public void clearInflaterInstance() {
            synchronized (mInflatedViews) {
                mInflatedViews.clear();
            }
            synchronized (AsyncInflateManager.class) {
                if (sInstance == this) {
                    sInstance = null;
                }
            }
        }
    }
}
