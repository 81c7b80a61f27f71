/*
 * Runs content queries for a list screen, either synchronously through MusicUtils.query or
 * asynchronously through AsyncQueryHandler, which sends its results to an OnInitListener. On the
 * async path, doQuery stores the parameters in the shared args and in mCursorInfo, starts the
 * query and returns null. onQueryComplete later passes the cursor and that same mCursorInfo to the
 * listener. mCursorInfo is a single field, so a second async query started before the first
 * completes replaces the info the first result reports. For list type 6 the result is merged
 * behind an extra row whose id is -1.
 */
package com.lge.music.data.multiselection;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;

import com.lge.music.R;
import com.lge.music.data.CursorInfo;
import com.lge.music.ui.pinchview.GroupIndexApi;
import com.lge.music.util.ELog;
import com.lge.music.util.MusicUtils;

import java.util.ArrayList;

public class ListQueryHandler extends AsyncQueryHandler {
    /**
     * isAsyncQuery is true when the completed query carried a non-null cookie, and every query
     * started by doQuery passes args as its cookie.
     */
    public interface OnInitListener {
        void initCursor(Cursor cursor, CursorInfo cursorInfo, boolean isAsyncQuery);
    }

    // ================================================================================================
    // INNER CLASS
    // ================================================================================================

    class QueryArgs {
        public Uri uri;
        public String[] projection;
        public String selection;
        public String[] selectionArgs;
        public String orderBy;
    }

    // ================================================================================================
    // MEMBER VARIABLE
    // ================================================================================================
    private Context mContext;
    /**
     * One instance is reused for every async query and passed as the cookie, so each call
     * overwrites the previous call's values.
     */
    private QueryArgs args;
    private OnInitListener mInitListener;
    private GroupIndexApi mGroupIndexApi;
    /**
     * Value 6 turns on the extra-row merge in onQueryComplete.
     */
    private int mListType;
    /**
     * Holds the info for the most recently started async query and is read when any result
     * completes.
     */
    private CursorInfo mCursorInfo;

    // ================================================================================================
    // CONSTRUCTOR
    // ================================================================================================
    public ListQueryHandler(Context context, GroupIndexApi groupIndexApi, int listType) {
        super(context.getContentResolver());
        args = new QueryArgs();
        mContext = context;
        mGroupIndexApi = groupIndexApi;
        mListType = listType;
    }

    // ================================================================================================
    // INNER METHOD
    // ================================================================================================
    public void setOnInitListener(OnInitListener listener) {
        mInitListener = listener;
    }

    // ================================================================================================
    // MEMBER FUNCTION
    // ================================================================================================

    public Cursor doQuery(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String orderBy, boolean bAsync) {
        if (bAsync) {
            args.uri = uri;
            args.projection = projection;
            args.selection = selection;
            args.selectionArgs = selectionArgs;
            args.orderBy = orderBy;
            mCursorInfo = new CursorInfo(uri, projection, selection, selectionArgs, orderBy);
            // Every query uses token 0, and the token is not read on completion.
            startQuery(0, args, uri, projection, selection, selectionArgs, orderBy);
            return null;
        } else {
            // Passes 10 in the position where the other overload passes the parsed limit.
            return MusicUtils.query(mContext, uri, projection, selection, selectionArgs, orderBy,
                    10);
        }
    }

    public Cursor doQuery(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String orderBy, boolean bAsync, String limit) {
        // limit is used only on the synchronous path, and the async path ignores it.
        if (bAsync) {
            args.uri = uri;
            args.projection = projection;
            args.selection = selection;
            args.selectionArgs = selectionArgs;
            args.orderBy = orderBy;
            mCursorInfo = new CursorInfo(uri, projection, selection, selectionArgs, orderBy);
            startQuery(0, args, uri, projection, selection, selectionArgs, orderBy);
            return null;
        } else {
            // limit must be decimal integer text, because null or non-numeric text makes
            // Integer.parseInt throw NumberFormatException.
            return MusicUtils.query(mContext, uri, projection, selection, selectionArgs, orderBy,
                    Integer.parseInt(limit));
        }
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        ELog.d();
        // Genre list: prepend the unknown genre entry when it has songs
        if (cursor != null && mListType == 6) {
            // The extra row is added only when the song count for genre id -1 is positive.
            if (MusicUtils.getCountSongListForGerne(mContext, -1L) > 0) {
                cursor = mergedGenreCursor(cursor);
            }
        }
        boolean bResumeInit = false;
        // In case, check cursor validation
        if (cursor != null && cursor.isClosed()) {
            ELog.e("onQueryComplete - cursor.isClosed()");
            cursor.close();
            return;
        }
        if (cookie != null) {
            bResumeInit = true;
        }
        // A null cursor still reaches the listener, so mInitListener must be set by now or this
        // call throws.
        mInitListener.initCursor(cursor, mCursorInfo, bResumeInit);
        // In case, check cursor validation
        if (cursor != null && cursor.isClosed()) {
            ELog.e("onQueryComplete - cursor.isClosed()");
            cursor.close();
            return;
        }
        if (mGroupIndexApi != null) {
            mGroupIndexApi.pinchViewSetWaitForAsyncQuery(false);
        }
    }

    public Cursor mergedGenreCursor(Cursor c) {
        if (c == null) {
            return null;
        }

        // Any MergeCursor is returned unchanged, which keeps a repeated call from adding the extra
        // row twice.
        if (c instanceof MergeCursor) {
            ELog.d("Already wrapped");
            return c;
        }

        String[] COLS = new String[] {
                "_id", "name", "genre_index",
        };

        MatrixCursor allGenresCursor = new MatrixCursor(COLS);

        // The capacity of 2 is only a sizing hint, and the list grows to hold all three values.
        ArrayList<Object> unknownGenre = new ArrayList<Object>(2);
        unknownGenre.add(-1);
        unknownGenre.add(mContext.getString(R.string.sp_unknown_genre_NORMAL));
        // The three values fill COLS in order: id -1, the localized name, then "#" under
        // genre_index.
        unknownGenre.add("#"); //SORT_KEY

        allGenresCursor.addRow(unknownGenre);

        // The single extra row comes first, followed by every row of c.
        MergeCursor mergeCursor = new MergeCursor(new Cursor[] {
                allGenresCursor, c
        });

        ELog.i(mergeCursor.toString());
        return mergeCursor;
    }
}
