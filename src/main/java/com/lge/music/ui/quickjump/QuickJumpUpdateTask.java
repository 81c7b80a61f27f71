/*
 * Waits one second, then runs the query described by a CursorInfo off the main thread and builds a
 * section indexer from it. On success, the indexer and the open cursor go to the listener on the
 * main thread, and the listener takes over closing the cursor. If the query or indexer
 * construction throws, the cursor is closed, null is returned and the listener is not called.
 * Cancellation also closes the cursor, since no listener receives it then.
 */
package com.lge.music.ui.quickjump;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.lge.music.data.CursorInfo;
import com.lge.music.util.ELog;
import com.lge.music.util.MusicUtils;

import java.util.concurrent.RejectedExecutionException;

public class QuickJumpUpdateTask extends
        AsyncTask<Void, Void, QuickJumpSectionIndexer> {
    private Context mContext;
    private CursorInfo mCursorInfo;
    private int mSortedColumnIndex;
    private CharSequence mAlphabet;
    private Cursor mCursor;
    private OnQuickJumpUpdateListener mQuickJumpUpdateListener;

    public QuickJumpUpdateTask(Context context, CursorInfo cursorInfo,
            int sortedColumnIndex, CharSequence alphabet) {
        this.mContext = context;
        this.mCursorInfo = cursorInfo;
        this.mSortedColumnIndex = sortedColumnIndex;
        this.mAlphabet = alphabet;
    }

    public void setQuickJumpUpdateListener(OnQuickJumpUpdateListener listener) {
        this.mQuickJumpUpdateListener = listener;
    }

    @Override
    protected QuickJumpSectionIndexer doInBackground(Void... nothing) {
        try {
            // A fixed 1000 ms delay before querying. An interruption is only logged and the query
            // still runs.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            ELog.e(e.toString());
        }

        QuickJumpSectionIndexer sectionIndexer = null;
        long startTime = System.currentTimeMillis();
        try {
            Uri uri = mCursorInfo.getUri();
            String[] projection = mCursorInfo.getProjection();
            String selection = mCursorInfo.getSelection();
            String[] selectionArgs = mCursorInfo.getSelectionArgs();
            String sortOrder = mCursorInfo.getSortOrder();
            mCursor = MusicUtils.query(mContext, uri, projection, selection,
                    selectionArgs, sortOrder);
            // May return an indexer with no inner index when the cursor is empty or closed. That
            // result is non-null, so it still reaches the listener.
            sectionIndexer = new QuickJumpSectionIndexer(mCursor,
                    mSortedColumnIndex, mAlphabet);
        } catch (Exception e) {
            ELog.e(e.toString());
            // Closes a cursor already opened when the indexer constructor failed, so it is not
            // left open after returning null.
            if (mCursor != null) {
                mCursor.close();
                mCursor = null;
            }
        }
        // The logged time covers only the query and indexing, since startTime is taken after the
        // sleep.
        ELog.d("Time : " + (System.currentTimeMillis() - startTime));
        return sectionIndexer;
    }

    @Override
    protected void onPostExecute(QuickJumpSectionIndexer result) {
        super.onPostExecute(result);
        if (result == null) {
            ELog.d("indexer is null.");
            return;
        }
        if (mQuickJumpUpdateListener != null) {
            mQuickJumpUpdateListener.onUpdate(result, mCursor);
        }
    }

    @Override
    protected void onCancelled(QuickJumpSectionIndexer result) {
        if (mCursor != null) {
            mCursor.close();
            mCursor = null;
        }
        try {
            super.onCancelled(result);
        } catch (RejectedExecutionException e) {
            ELog.e(e.toString());
        }
    }

    interface OnQuickJumpUpdateListener {
        public void onUpdate(QuickJumpSectionIndexer indexer, Cursor cursor);
    }
}
