/*
 * Immutable bundle of the five arguments of a content query (uri, projection, selection, selection
 * arguments, sort order), logged once when built and handed back unchanged through getters.
 */
package com.lge.music.data;

import android.net.Uri;

import com.lge.music.util.ELog;

public class CursorInfo {
    private Uri mUri;
    private String[] mProjection;
    private String mSelection;
    private String[] mSelectionArgs;
    private String mSortOrder;

    public CursorInfo(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        ELog.d("uri : " + uri);
        ELog.d("projection : " + projection);
        ELog.d("selection : " + selection);
        ELog.d("selectionArgs : " + selectionArgs);
        ELog.d("sortOrder : " + sortOrder);
        ELog.d("=======================================================================");
        mUri = uri;
        mProjection = projection;
        mSelection = selection;
        mSelectionArgs = selectionArgs;
        mSortOrder = sortOrder;
    }

    public Uri getUri() {
        return mUri;
    }

    public String[] getProjection() {
        return mProjection;
    }

    public String getSelection() {
        return mSelection;
    }

    public String[] getSelectionArgs() {
        return mSelectionArgs;
    }

    public String getSortOrder() {
        return mSortOrder;
    }

    /**
     * Only the uri and projection are required; a null selection, null selection arguments or a
     * null sort order still counts as valid, and the result is logged on every call.
     */
    public boolean isValid() {
        boolean result = (mUri != null && mProjection != null);
        ELog.d("isValid : " + result);
        return result;
    }
}
