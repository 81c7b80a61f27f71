package com.lge.music.cloud;

import android.content.Context;
import android.database.CharArrayBuffer;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.music.R;

import java.util.LinkedHashSet;

/**
 * Rows of the cloud multi-selection screens: each track row is bound by CloudTrackListAdapter and
 * carries a check box. The checked tracks are kept by id, in the order they were checked.
 */
public class CloudMultiSelectionListAdapter extends CursorAdapter {

    private final LinkedHashSet<Long> mCheckedIds = new LinkedHashSet<Long>();
    private String mFilter;

    public static class ViewHolder {
        CharArrayBuffer buffer1;
        char[] buffer2;
        TextView line1;
        TextView line2;
        TextView duration;
        ImageView icon;
        ImageView drm_content;
        View list_layout;
        ImageView divider;
        CheckBox check;
    }

    public CloudMultiSelectionListAdapter(Context context) {
        super(context, null, 0);
        CloudTrackListAdapter.setUnknownArtist(context.getString(R.string.unknown_artist_name));
        CloudTrackListAdapter.setUnknownAlbum(context.getString(R.string.unknown_album_name));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_common, parent, false);
        ViewHolder vh = new ViewHolder();
        vh.buffer1 = new CharArrayBuffer(100);
        vh.buffer2 = new char[200];
        vh.line1 = (TextView) view.findViewById(R.id.line1);
        vh.line2 = (TextView) view.findViewById(R.id.line2);
        vh.duration = (TextView) view.findViewById(R.id.duration);
        vh.icon = (ImageView) view.findViewById(R.id.icon);
        vh.drm_content = (ImageView) view.findViewById(R.id.drm_content);
        vh.list_layout = view.findViewById(R.id.list_item_layout);
        vh.divider = (ImageView) view.findViewById(R.id.list_divider);
        vh.check = (CheckBox) view.findViewById(R.id.check);
        vh.check.setVisibility(View.VISIBLE);
        view.setTag(vh);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        CloudTrackListAdapter.bindView(view, context, cursor, mFilter, false);
        ViewHolder vh = (ViewHolder) view.getTag();
        vh.check.setChecked(mCheckedIds.contains(cursor.getLong(CloudTrackListAdapter.mAudioIdIdx)));
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        // The shared binder reads the column positions of the cursor being shown.
        CloudTrackListAdapter.getColumnIndices(newCursor);
        return super.swapCursor(newCursor);
    }

    public void setFilter(String filter) {
        mFilter = filter;
    }

    /**
     * Flips the check of the track at the position and returns its new state.
     */
    public boolean toggle(int position) {
        Cursor cursor = (Cursor) getItem(position);
        if (cursor == null) {
            return false;
        }
        Long id = cursor.getLong(CloudTrackListAdapter.mAudioIdIdx);
        boolean checked = !mCheckedIds.remove(id);
        if (checked) {
            mCheckedIds.add(id);
        }
        notifyDataSetChanged();
        return checked;
    }

    /**
     * Checks every track of the current list, or clears all checks.
     */
    public void setAllChecked(boolean checked) {
        if (!checked) {
            mCheckedIds.clear();
        } else {
            Cursor cursor = getCursor();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    mCheckedIds.add(cursor.getLong(CloudTrackListAdapter.mAudioIdIdx));
                } while (cursor.moveToNext());
            }
        }
        notifyDataSetChanged();
    }

    /**
     * True when the current list has tracks and all of them are checked.
     */
    public boolean isAllChecked() {
        Cursor cursor = getCursor();
        if (cursor == null || !cursor.moveToFirst()) {
            return false;
        }
        do {
            if (!mCheckedIds.contains(cursor.getLong(CloudTrackListAdapter.mAudioIdIdx))) {
                return false;
            }
        } while (cursor.moveToNext());
        return true;
    }

    public long[] getCheckedIds() {
        long[] ids = new long[mCheckedIds.size()];
        int i = 0;
        for (Long id : mCheckedIds) {
            ids[i++] = id;
        }
        return ids;
    }
}
