package com.lge.music.ui.adapter.common.cursorrecyclerviewadapter;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.provider.BaseColumns;

import androidx.recyclerview.widget.RecyclerView;

import com.lge.music.ui.common.recyclerview.RecyclerViewFooterAdapter;
import com.lge.music.util.ELog;

/**
 * RecyclerView adapter over a Cursor, one row per cursor row plus the optional footer after them;
 * the _ID column supplies the item ids.
 */
public abstract class CursorRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerViewFooterAdapter<VH> {
    private Context mContext;
    private Cursor mCursor;
    private boolean mDataValid;
    private int mRowIdColumn;
    private DataSetObserver mDataSetObserver;

    private class NotifyingDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            super.onChanged();
            mDataValid = true;
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            mDataValid = false;
            notifyDataSetChanged();
        }
    }

    public CursorRecyclerViewAdapter(Context context, Cursor cursor) {
        mContext = context;
        mCursor = cursor;
        mDataValid = cursor != null;
        mRowIdColumn = mDataValid ? mCursor.getColumnIndex(BaseColumns._ID) : -1;
        mDataSetObserver = new NotifyingDataSetObserver();
        if (mCursor != null) {
            mCursor.registerDataSetObserver(mDataSetObserver);
        }
    }

    public Context getContext() {
        return mContext;
    }

    public Cursor getCursor() {
        return mCursor;
    }

    @Override
    public int getItemCount() {
        if (mDataValid && mCursor != null) {
            int count = mCursor.getCount();
            // The footer is only added below rows, so an empty list stays empty.
            return (hasFooter() && count > 0) ? count + 1 : count;
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {
        if (mDataValid && mCursor != null && mRowIdColumn >= 0 && mCursor.moveToPosition(position)) {
            return mCursor.getLong(mRowIdColumn);
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (hasFooter() && mCursor != null && position == mCursor.getCount()) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    public abstract void onBindViewHolder(VH holder, Cursor cursor, int cursorPosition);

    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (!mDataValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        // The footer lies past the last row; it is still handed on, with the cursor after the
        // last row.
        if (!mCursor.moveToPosition(position)) {
            if (hasFooter() && position == mCursor.getCount()) {
                ELog.d("footer view position");
            } else {
                throw new IllegalStateException("couldn't move cursor to position " + position);
            }
        }
        onBindViewHolder(holder, mCursor, position);
    }

    /**
     * Puts in the new cursor and returns the old one without closing it; null when the same cursor
     * is given again.
     */
    public Cursor swapCursor(Cursor newCursor) {
        if (newCursor == mCursor) {
            return null;
        }
        Cursor oldCursor = mCursor;
        if (oldCursor != null && mDataSetObserver != null) {
            oldCursor.unregisterDataSetObserver(mDataSetObserver);
        }
        mCursor = newCursor;
        if (mCursor != null) {
            if (mDataSetObserver != null) {
                mCursor.registerDataSetObserver(mDataSetObserver);
            }
            mRowIdColumn = newCursor.getColumnIndexOrThrow(BaseColumns._ID);
            mDataValid = true;
        } else {
            mRowIdColumn = -1;
            mDataValid = false;
        }
        notifyDataSetChanged();
        return oldCursor;
    }
}
