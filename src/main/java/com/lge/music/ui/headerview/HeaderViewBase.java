package com.lge.music.ui.headerview;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.util.ArrayMap;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lge.music.data.albumart.loader.AlbumartLoader;
import com.lge.music.util.ELog;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Builds and binds the header row of a list screen. The adapter inflates the layout, asks for the
 * holder with createHeaderViewHolder, then calls createHeaderView and setHeaderViewClickListener
 * each time the header row is bound.
 */
public abstract class HeaderViewBase {

    private Context mContext;
    protected AlbumartLoader mAlbumartLoader;
    private HeaderViewAsyncQueryHandler mAsyncQueryHandler;

    /** Keyed by slot position; what each slot was last bound with. */
    protected ArrayMap<Integer, HeaderViewItemInfo> mItemInfoList = new ArrayMap<Integer, HeaderViewItemInfo>();

    /** The header's own now-playing animation, once a header has bound one. */
    protected AnimationDrawable mNowPlayingAnim;

    public HeaderViewBase(Context context, AlbumartLoader albumartLoader) {
        mContext = context;
        mAlbumartLoader = albumartLoader;
    }

    public Context getContext() {
        return mContext;
    }

    /** Binds the header; count is the number of list rows below it. */
    public abstract void createHeaderView(RecyclerView.ViewHolder viewHolder, int count);

    public abstract RecyclerView.ViewHolder createHeaderViewHolder(View view);

    /** Wires the header's clickable views; a header with none keeps this. */
    public void setHeaderViewClickListener(RecyclerView.ViewHolder viewHolder) {
        ELog.d("no clickable view in " + getClass().getSimpleName());
    }

    /**
     * Result of a query started with getAsyncQueryHandler().doAysncQuery. A header that starts
     * none only has to release the cursor.
     */
    protected void onAsyncQueryComplete(int token, Object cookie, Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Created lazily on first use and then shared, so all async header queries go through one
     * serial queue.
     */
    public synchronized HeaderViewAsyncQueryHandler getAsyncQueryHandler() {
        if (null == mAsyncQueryHandler) {
            mAsyncQueryHandler = new HeaderViewAsyncQueryHandler(mContext.getContentResolver());
        }
        return mAsyncQueryHandler;
    }

    public void startNowPlayingAnim() {
        if (mNowPlayingAnim != null) {
            mNowPlayingAnim.start();
        }
    }

    public void stopNowPlayingAnim() {
        if (mNowPlayingAnim != null) {
            mNowPlayingAnim.stop();
        }
    }

    // Runs one query at a time; requests made meanwhile wait in mQueryWorkQueue.
    protected class HeaderViewAsyncQueryHandler extends AsyncQueryHandler {
        class QueryArgs {
            public int token;
            public RecyclerView.ViewHolder viewHolder;
            public Uri uri;
            public String[] projection;
            public String selection;
            public String[] selectionArgs;
            public String orderBy;
        }

        private AtomicBoolean mIsQuerying = new AtomicBoolean(false);
        private ArrayList<QueryArgs> mQueryWorkQueue = new ArrayList<QueryArgs>();

        HeaderViewAsyncQueryHandler(ContentResolver cr) {
            super(cr);
        }

        protected void doAysncQuery(int token, RecyclerView.ViewHolder viewHolder, Uri uri,
                                    String[] projection, String selection, String[] selectionArgs, String orderBy) {

            ELog.i("token = " + token + " , mIsQuerying = " + mIsQuerying.get());

            QueryArgs args = new QueryArgs();
            args.token = token;
            args.viewHolder = viewHolder;
            args.uri = uri;
            args.projection = projection;
            args.selection = selection;
            args.selectionArgs = selectionArgs;
            args.orderBy = orderBy;

            // While one query is in flight, new requests are queued in arrival order and started
            // from onQueryComplete.
            synchronized (mQueryWorkQueue) {
                if (mIsQuerying.get()) {
                    mQueryWorkQueue.add(args);
                    return;
                }
                mIsQuerying.set(true);
            }
            startQuery(token, args, uri, projection, selection, selectionArgs, orderBy);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            ELog.i("query complete token =" + token + ", mQueryWorkQueue size = " + mQueryWorkQueue.size());
            onAsyncQueryComplete(token, cookie, cursor);

            QueryArgs args = null;
            synchronized (mQueryWorkQueue) {
                if (mQueryWorkQueue.size() > 0) {
                    args = mQueryWorkQueue.remove(0);
                } else {
                    mIsQuerying.set(false);
                }
            }
            if (args != null) {
                ELog.i("startQuery for mQueryWorkQueue, args.token = " + args.token);
                startQuery(args.token, args, args.uri, args.projection, args.selection,
                        args.selectionArgs, args.orderBy);
            }
        }
    }
}
