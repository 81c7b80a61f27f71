/*
 * Binds a cursor of tracks to a RecyclerView list that has a play and shuffle button header, a
 * footer and checkable track rows for selection mode. Column indices are cached from each cursor
 * the adapter receives, and onBindViewHolder reads the title, album, duration and audio id through
 * them, marking filter matches and highlighting the playing track. Checked state is kept in
 * mCheckedInfos, keyed by adapter position, and is shared by binding, the checkbox listener and
 * the select-all path, so visible checkboxes follow it. The inner query handler can load a first
 * page of 100 rows asynchronously and, when that page comes back full, runs the query again
 * without the limit; each result is handed to the activity's init.
 */
package com.lge.music.smartshare;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.CharArrayBuffer;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.RemoteException;
import android.text.Html;
import android.util.LongSparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.lge.music.R;
import com.lge.music.ui.adapter.common.selectableadapter.CursorRecyclerViewSelectableAdapter;
import com.lge.music.ui.common.pinchApi.ExTextView;
import com.lge.music.ui.common.recyclerview.CheckListInfo;
import com.lge.music.ui.common.recyclerview.MusicFooterViewHolder;
import com.lge.music.ui.headerview.ButtonHeaderView;
import com.lge.music.ui.selectmode.ISelectableActivity;
import com.lge.music.util.ELog;
import com.lge.music.util.MusicServiceHelper;
import com.lge.music.util.MusicUtils;
import com.lge.music.util.ThemeUtils;

/**
 * Cursor-backed selectable adapter whose rows come from a media cursor, with view type 0 for the
 * header, 2 for the footer and any other type for a track row.
 */
public class SmartShareListAdapter extends CursorRecyclerViewSelectableAdapter<RecyclerView.ViewHolder> {

    /**
     * Column indices into the current cursor, filled by getColumnIndices; they must be read again
     * whenever the cursor changes, because binding reads columns only by index.
     */
    int mTitleIdx;
    int mAlbumIdx;
    int mDurationIdx;
    int mDataIdx;
    int mAudioIdIdx;
    private int mGroupIndexIdx;
    /**
     * When true, the playing row is found by comparing cursor position with the service's track
     * position rather than by comparing audio ids.
     */
    boolean mIsNowPlaying;
    boolean mDisableNowPlayingIndicator;

    /**
     * One builder is reused across binds to build the album line and is emptied before each use.
     */
    private final StringBuilder mBuilder = new StringBuilder();
    private String mUnknownAlbum;
    /**
     * Drawable of the playing row that was bound last; startNowPlayingAnim and stopNowPlayingAnim
     * act only on this one.
     */
    private AnimationDrawable mNowPlayingAnim = null;
    private View.OnClickListener mOnClickListener;
    private View.OnLongClickListener mOnLongClickListener;
    private SmartShareBrowserActivity mActivity = null;
    private SmartShareQueryHandler mQueryHandler;
    private ButtonHeaderView mButtonHeaderView;

    /**
     * Base text sizes in dip, used as they are when init cannot read the platform sizes;
     * resizeFonts scales them.
     */
    private float mFontNormal = 20.0F;
    private float mFontSmall = 15.0F;

    public SmartShareListAdapter(Context context, Cursor cursor, SmartShareBrowserActivity parentActivity, boolean isnowplaying, boolean disablenowplayingindicator, View.OnClickListener clickListener) {
        super(context, cursor);
        mActivity = parentActivity;
        // Indices are read before any bind; a null cursor leaves them all at 0 until changeCursor
        // receives a real one.
        getColumnIndices(cursor);
        mIsNowPlaying = isnowplaying;
        mDisableNowPlayingIndicator = disablenowplayingindicator;
        mUnknownAlbum = context.getString(R.string.unknown_album_name);
        mQueryHandler = new SmartShareQueryHandler(context.getContentResolver());
        mButtonHeaderView = new ButtonHeaderView(clickListener);

        // init reads resources through getContext, so it runs after the super constructor has
        // received the context.
        init();

        // Each row's checkbox carries its CheckListInfo as a tag, set in onBindViewHolder or
        // setItemChecked; this listener copies the box state into that entry and then refreshes
        // the title bar.
        mCheckBoxClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox checkBox = (CheckBox) v;
                CheckListInfo info = (CheckListInfo) checkBox.getTag();
                info.setChecked(checkBox.isChecked());
                // The checked state is stored even without a selectable activity; only the title
                // bar refresh is skipped.
                if (mSelectableActivity == null) {
                    ELog.d("mSelectableActivity is null");
                    return;
                }
                mSelectableActivity.setCheckedTitleBar(mSelectableActivity.isCheckedAll());
                mSelectableActivity.updateTitleAndCommand();
            }
        };
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // view type 0: header, 2: footer, otherwise a list item
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.play_and_shuffle_button_layout, parent, false);
            holder = mButtonHeaderView.createHeaderViewHolder(view);
        } else if (viewType == 2) {
            holder = getFooterViewHolder(parent);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_common, parent, false);
            final SmartShareItemViewHolder vh = new SmartShareItemViewHolder(view);

            // Row taps go to mOnClickListener, so setClickListener must be called before any row
            // can be tapped.
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnClickListener.onClick(v);
                }
            });

            vh.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ELog.d();
                    // In selection mode a long press acts like a tap and toggles the row instead
                    // of reaching mOnLongClickListener.
                    if (mSelectableActivity != null && mSelectableActivity.isSelectionMode()) {
                        vh.itemView.setHapticFeedbackEnabled(true);
                        mOnClickListener.onClick(v);
                        return true;
                    }

                    vh.itemView.setHapticFeedbackEnabled(true);
                    mOnLongClickListener.onLongClick(v);
                    return true;
                }
            });

            vh.itemView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    if (mSelectableActivity != null && mSelectableActivity.isSelectionMode()) {
                        // Talk Back ON. Selection Mode AND ListItemView --> Long click not work
                        info.setLongClickable(false);
                        info.removeAction(AccessibilityNodeInfo.ACTION_LONG_CLICK);
                    }
                }
            });

            holder = vh;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, Cursor cursor, int position) {
        // The header buttons are enabled only outside selection mode, which matches
        // setSelectModeOn and setSelectModeOff.
        if (viewHolder instanceof ButtonHeaderView.ButtonHeaderViewHolder) {
            if (mSelectableActivity != null && mSelectableActivity.isSelectionMode()) {
                mButtonHeaderView.enableButtons(getContext(), false);
            } else {
                mButtonHeaderView.enableButtons(getContext(), true);
            }
        } else if (!(viewHolder instanceof MusicFooterViewHolder)) {
            SmartShareItemViewHolder holder = (SmartShareItemViewHolder) viewHolder;

            // copyStringToBuffer replaces the buffer's array when the title doesn't fit, so
            // sizeCopied, not the array length, gives the valid characters.
            cursor.copyStringToBuffer(mTitleIdx, holder.mBuffer1);

            long id = cursor.getLong(mAudioIdIdx);
            // The first bind of a position creates an unchecked entry linked to this row's layout;
            // later binds link the entry to the recycled layout, so setAllItemChecked and
            // setItemChecked can reach the visible checkbox.
            if (mCheckedInfos.get(position) == null) {
                holder.mCheckBox.setChecked(false);
                mCheckedInfos.append(position, new CheckListInfo(id, false, holder.mListItemView));
                holder.mCheckBox.setTag(mCheckedInfos.get(position));
            } else {
                CheckListInfo info = mCheckedInfos.get(position);
                holder.mCheckBox.setChecked(info.isChecked());
                info.setCheckLayout(holder.mListItemView);
                holder.mCheckBox.setTag(info);
            }

            // In selection mode the dummy box is INVISIBLE, so it keeps its space without being
            // drawn; outside selection mode both boxes are GONE.
            if (mSelectableActivity != null && mSelectableActivity.isSelectionMode()) {
                holder.mCheckBox.setVisibility(View.VISIBLE);
                holder.mDummyCheckBox.setVisibility(View.INVISIBLE);
            } else {
                holder.mCheckBox.setVisibility(View.GONE);
                holder.mDummyCheckBox.setVisibility(View.GONE);
            }

            holder.mCheckBox.setOnClickListener(mCheckBoxClickListener);
            holder.mCheckBox.setClickable(false);

            holder.mLine1.setText(holder.mBuffer1.data, 0, holder.mBuffer1.sizeCopied);

            // While a filter constraint is active, markString wraps the matching text in HTML and
            // the line is set from the parsed result; the album line below does the same.
            if (mActivity.getConstraintIsValid()) {
                String filterText = String.valueOf(holder.mLine1.getText());
                String markedString = MusicUtils.markString(getContext(), filterText, mActivity.getConstraint());
                holder.mLine1.setText(Html.fromHtml(markedString));
            }

            // The duration is stored in milliseconds; for example, 215000 gives 215 seconds. A
            // duration of 0 leaves the text empty and clears the content description.
            final long secs = cursor.getInt(mDurationIdx) / 1000;
            if (cursor.getInt(mDurationIdx) == 0) {
                holder.mDuration.setText("");
                holder.mDuration.setContentDescription(null);
            } else {
                holder.mDuration.setText(MusicUtils.makeTimeString(getContext(), secs));
                holder.mDuration.setContentDescription(MusicUtils.makeTimeDescription(getContext(), secs));
            }

            final StringBuilder builder = mBuilder;
            // The shared builder still holds the previous row's album, so it is emptied first.
            builder.delete(0, builder.length());

            String albumName = cursor.getString(mAlbumIdx);
            // A null album or the literal "<unknown>" shows the localized unknown-album text,
            // which reloadUnknownStrings can refresh.
            if (albumName != null && !albumName.equals("<unknown>")) {
                builder.append(albumName);
            } else {
                builder.append(mUnknownAlbum);
            }

            int len = builder.length();
            // mBuffer2 only grows: it starts at 200 chars, so a 250-character album name allocates
            // a 250-char array, and later shorter names reuse that array.
            if (holder.mBuffer2.length < len) {
                holder.mBuffer2 = new char[len];
            }
            builder.getChars(0, len, holder.mBuffer2, 0);
            holder.mLine2.setText(holder.mBuffer2, 0, len);

            if (mActivity.getConstraintIsValid()) {
                String filterText = String.valueOf(holder.mLine2.getText());
                String markedString = MusicUtils.markString(getContext(), filterText, mActivity.getConstraint());
                holder.mLine2.setText(Html.fromHtml(markedString));
            }

            final ImageView play_indicator = holder.mPlayIndicator;
            // Stays -1 when the service is absent or the remote call fails; in now-playing mode no
            // row matches, because cursor positions are never negative.
            long audioId = -1;
            if (MusicServiceHelper.getService() != null) {
                try {
                    if (mIsNowPlaying) {
                        audioId = MusicServiceHelper.getService().getTrackPosition();
                    } else {
                        audioId = MusicServiceHelper.getCurrentAudioId();
                    }
                } catch (RemoteException ex) {
                }
            }

            // A now-playing list compares the row's cursor position with the queue position, so
            // track position 3 highlights the fourth cursor row; other lists compare audio ids
            // unless the indicator is disabled.
            if ((mIsNowPlaying && cursor.getPosition() == audioId) ||
                    (!mIsNowPlaying && !mDisableNowPlayingIndicator && cursor.getLong(mAudioIdIdx) == audioId)) {
                play_indicator.setVisibility(View.VISIBLE);
                play_indicator.setImageResource(R.drawable.now_playing);
                // Only the last matching row bound is kept here, so the start and stop methods
                // reach only that drawable.
                mNowPlayingAnim = (AnimationDrawable) play_indicator.getDrawable();
                // Stopping before starting restarts the animation on this freshly set drawable;
                // when playback is paused the drawable is only stopped.
                if (MusicServiceHelper.isPlaying()) {
                    mNowPlayingAnim.stop();
                    mNowPlayingAnim.start();
                } else {
                    mNowPlayingAnim.stop();
                }

                holder.mLine1.setTextColor(getContext().getColor(R.color.app_color_accent));
                holder.mLine2.setTextColor(getContext().getColor(R.color.app_color_accent_70));
            } else {
                play_indicator.setBackground(null);
                play_indicator.setVisibility(View.GONE);

                holder.mLine1.setTextColor(ThemeUtils.getColorTextColorPrimaryFromTheme(getContext()));
                holder.mLine2.setTextColor(ThemeUtils.getColorTextColorSecondaryFromTheme(getContext()));
            }

            holder.mDrmContent.setVisibility(View.GONE);

            // platform list item selector drawables (first/single, first, last, middle)
            if (position == getHeaderViewCount()) {
                if (cursor.isLast()) {
                    holder.itemView.setForeground(getContext().getDrawable(R.drawable.list_ripple_lightblue_top_bottom));
                    holder.mDivider.setVisibility(View.GONE);
                } else {
                    holder.itemView.setForeground(getContext().getDrawable(R.drawable.list_ripple_lightblue_top));
                    holder.mDivider.setVisibility(View.VISIBLE);
                }
            } else if (cursor.isLast()) {
                holder.itemView.setForeground(getContext().getDrawable(R.drawable.list_ripple_lightblue_bottom));
                holder.mDivider.setVisibility(View.GONE);
            } else {
                holder.itemView.setForeground(getContext().getDrawable(R.drawable.list_ripple_lightblue_middle));
                holder.mDivider.setVisibility(View.VISIBLE);
            }

            // Fonts are set again on every bind so that recycled rows pick up the current font
            // scale.
            resizeFonts(holder);
        }
    }

    @Override
    public void changeCursor(Cursor cursor) {
        // When the activity is finishing, an incoming cursor is closed and replaced by null, so
        // the adapter lets go of its data instead of keeping it.
        if (mActivity.isFinishing() && cursor != null) {
            cursor.close();
            cursor = null;
        }

        // Passing the cursor already held does nothing; otherwise the activity is told first, then
        // the base class swaps cursors, then the indices are read from the new columns.
        if (cursor != getCursor()) {
            mActivity.updateCursor(cursor);
            super.changeCursor(cursor);
            getColumnIndices(cursor);
        }
    }

    @Override
    public void setAllItemChecked(boolean checked) {
        ELog.d();
        if (mSelectableActivity == null) {
            ELog.d("mSelectableActivity is null");
            return;
        }

        if (getCursor() == null) {
            ELog.w("cursor is null");
            return;
        }
        // Walks rows from mHeaderViewCount up to the cursor count, moving the shared cursor. Rows
        // never bound get entries with no layout, and rows already bound have their linked
        // checkbox updated in place.
        for (int i = mHeaderViewCount ; i < getCursor().getCount() ; i++) {
            getCursor().moveToPosition(i);
            long audioId = getCursor().getLong(mAudioIdIdx);

            if (mCheckedInfos.get(i) == null) {
                mCheckedInfos.append(i, new CheckListInfo(audioId, checked));
            } else {
                CheckListInfo info = mCheckedInfos.get(i);
                info.setChecked(checked);
                if (info.getCheckLayout() != null) {
                    CheckBox cb = (CheckBox) info.getCheckLayout().findViewById(R.id.check);
                    if (cb != null) {
                        cb.setChecked(checked);
                    }
                }
            }
        }
    }

    /**
     * Reads the audio id from the cursor's current row, so the caller must move the cursor to the
     * matching row before calling.
     */
    public void setItemChecked(int position, boolean checked) {
        if (getCursor() == null) {
            ELog.w("cursor is null");
            return;
        }

        long audioId = getCursor().getLong(mAudioIdIdx);

        CheckBox cb = null;
        if (mCheckedInfos.get(position) == null) {
            mCheckedInfos.append(position, new CheckListInfo(audioId, checked));
        } else {
            CheckListInfo info = mCheckedInfos.get(position);
            info.setChecked(checked);
            if (info.getCheckLayout() != null) {
                cb = (CheckBox) info.getCheckLayout().findViewById(R.id.check);
                if (cb != null) {
                    cb.setChecked(checked);
                    cb.setTag(info);
                }
            }
        }

        // Restores the same listener, tag and non-clickable state that onBindViewHolder gives the
        // checkbox.
        if (cb != null) {
            cb.setOnClickListener(mCheckBoxClickListener);
            cb.setClickable(false);
        }
    }

    @Override
    public long[] getCheckedAudioIdList() {
        // The checked list built by the base class from mCheckedInfos is used as the audio id
        // list.
        return getCheckedList();
    }

    @Override
    public void setSelectModeOn(ISelectableActivity activity) {
        super.setSelectModeOn(activity);
        mButtonHeaderView.enableButtons(getContext(), false);
    }

    @Override
    public void setSelectModeOff() {
        super.setSelectModeOff();
        mButtonHeaderView.enableButtons(getContext(), true);
    }

    /**
     * Caches one track row's views and the two reusable text buffers that binding fills.
     */
    private class SmartShareItemViewHolder extends RecyclerView.ViewHolder {
        ExTextView mLine1;
        ExTextView mLine2;
        ExTextView mDuration;
        ImageView mPlayIndicator;
        CharArrayBuffer mBuffer1;
        char[] mBuffer2;
        ImageView mDrmContent;
        View mCheckLayout;
        CheckBox mCheckBox;
        CheckBox mDummyCheckBox;
        ImageView mDivider;

        View mListItemView;

        public SmartShareItemViewHolder(View view) {
            super(view);
            mLine1 = (ExTextView) view.findViewById(R.id.line1);
            mLine2 = (ExTextView) view.findViewById(R.id.line2);
            mDuration = (ExTextView) view.findViewById(R.id.duration);
            mPlayIndicator = view.findViewById(R.id.play_indicator);
            // Starting capacities of 100 and 200 chars; both are enlarged during binding when a
            // value is longer.
            mBuffer1 = new CharArrayBuffer(100);
            mBuffer2 = new char[200];
            mDrmContent = (ImageView) view.findViewById(R.id.drm_content);
            mCheckLayout = view.findViewById(R.id.checklayout);
            mCheckBox = (CheckBox) view.findViewById(R.id.check);
            mDummyCheckBox = (CheckBox) view.findViewById(R.id.checkbox_dummy);
            mDivider = (ImageView) view.findViewById(R.id.list_divider);
            mListItemView = view.findViewById(R.id.list_item_layout);

            // The shared item layout has an image area, which this list hides when present.
            RelativeLayout imageLayout = (RelativeLayout) view.findViewById(R.id.image_view);
            if (imageLayout != null) {
                imageLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs track queries either synchronously or through AsyncQueryHandler, and sends asynchronous
     * results to the activity.
     */
    class SmartShareQueryHandler extends AsyncQueryHandler {
        /**
         * Sent as the cookie of the limited query, holding the unlimited arguments so that
         * onQueryComplete can run the full query.
         */
        class QueryArgs {
            public Uri uri;
            public String[] projection;
            public String selection;
            public String[] selectionArgs;
            public String orderBy;
        }

        SmartShareQueryHandler(ContentResolver res) {
            super(res);
        }

        /**
         * Async mode queries a URI with limit=100 under token 0, returns null and delivers the
         * cursor in onQueryComplete; sync mode returns MusicUtils.query's cursor directly, with 0
         * passed as its limit.
         */
        public Cursor doQuery(Uri uri, String[] projection, String selection, String[] selectionArgs, String orderBy, boolean isAsync) {
            ELog.i();
            if (isAsync) {
                Uri limituri = uri.buildUpon().appendQueryParameter("limit", "100").build();
                QueryArgs args = new QueryArgs();
                args.uri = uri;
                args.projection = projection;
                args.selection = selection;
                args.selectionArgs = selectionArgs;
                args.orderBy = orderBy;

                startQuery(0, args, limituri, projection, selection, selectionArgs, orderBy);
                return null;
            }
            return MusicUtils.query(getContext(), uri, projection, selection, selectionArgs, orderBy, 0);
        }
        /**
         * Same as the other overload but with the caller's limit; in sync mode the limit is parsed
         * with Integer.parseInt, so non-numeric text throws NumberFormatException.
         */
        public Cursor doQuery(Uri uri, String[] projection, String selection, String[] selectionArgs, String orderBy, boolean isAsync, String limit) {
            ELog.i();
            if (isAsync) {
                Uri limituri = uri.buildUpon().appendQueryParameter("limit", limit).build();
                QueryArgs args = new QueryArgs();
                args.uri = uri;
                args.projection = projection;
                args.selection = selection;
                args.selectionArgs = selectionArgs;
                args.orderBy = orderBy;

                startQuery(0, args, limituri, projection, selection, selectionArgs, orderBy);
                return null;
            }
            return MusicUtils.query(getContext(), uri, projection, selection, selectionArgs, orderBy, Integer.parseInt(limit));
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            ELog.i();
            if(null != cursor && cursor.isClosed()){
                ELog.i("onQueryComplete - cursor.isClosed()");
                cursor.close();
                return;
            }

            // A non-null cookie means this result came from the first, limited query; the full
            // follow-up query is started with a null cookie.
            mActivity.init(cursor, cookie != null, false);

            // The cursor is checked again because the activity's init may have closed it.
            if(null != cursor && cursor.isClosed()){
                ELog.i("onQueryComplete - cursor.isClosed()");
                cursor.close();
                return;
            }

            // the first, limited query filled the page: run the full query
            if (token == 0 && cookie != null && cursor != null && cursor.getCount() >= 100) {
                // The follow-up uses the original URI without the limit, token 1 and a null
                // cookie, so it runs only once; for example, 100 rows trigger it, while 99 rows
                // are already the whole result.
                QueryArgs args = (QueryArgs) cookie;
                startQuery(1, null, args.uri, args.projection, args.selection, args.selectionArgs, args.orderBy);
            }
        }

    }

    /**
     * Multiplies the base sizes by the global font scale and applies them in dip; for example, 20
     * at scale 1.15 gives 23 dip for the title and 15 gives 17.25 dip for the album and duration.
     */
    public void resizeFonts(SmartShareItemViewHolder holder) {
        float scaleFactor = MusicUtils.getFontScale();
        float line1Size = mFontNormal * scaleFactor;
        float line2Size = mFontSmall * scaleFactor;

        holder.mLine1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, line1Size, false);
        holder.mLine2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, line2Size, false);
        holder.mDuration.setTextSize(TypedValue.COMPLEX_UNIT_DIP, line2Size, false);
    }

    /**
     * Keeps the number before "sp", so "18sp" parses to 18.0; any failure leaves the defaults of
     * 20 and 15 in place.
     */
    private void init() {
        try {
            // platform font size resources, given as "<size>sp"
            mFontNormal = Float.parseFloat(
                    getContext().getResources()
                            .getString(34341161).split("sp")[0]);
            mFontSmall = Float.parseFloat(
                    getContext().getResources()
                            .getString(34341155).split("sp")[0]);
        } catch (Exception ex) {
            ex.getStackTrace();
        }
    }

    /**
     * Throws IllegalArgumentException when title, album, duration, _data or index_key is missing.
     * The audio id comes from audio_id when that column exists and from _id otherwise, and a null
     * cursor leaves the previous indices unchanged.
     */
    private void getColumnIndices(Cursor cursor) {
        if (cursor != null) {
            mTitleIdx = cursor.getColumnIndexOrThrow("title");
            mAlbumIdx = cursor.getColumnIndexOrThrow("album");
            mDurationIdx = cursor.getColumnIndexOrThrow("duration");
            mDataIdx = cursor.getColumnIndexOrThrow("_data");
            mGroupIndexIdx = cursor.getColumnIndexOrThrow("index_key");

            try {
                mAudioIdIdx = cursor.getColumnIndexOrThrow("audio_id");
            } catch (IllegalArgumentException ex) {
                mAudioIdIdx = cursor.getColumnIndexOrThrow("_id");
            }
        }
    }

    public SmartShareQueryHandler getQueryHandler() {
        return mQueryHandler;
    }

    /**
     * Column index of index_key in the current cursor, for callers that group rows by it.
     */
    public int getGroupIndexIdx() {
        return mGroupIndexIdx;
    }

    public void reloadUnknownStrings(Context context) {
        mUnknownAlbum = context.getString(R.string.unknown_album_name);
    }

    public void setActivity(SmartShareBrowserActivity activity) {
        mActivity = activity;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        mOnClickListener = clickListener;
    }

    public void setLongClickListener(View.OnLongClickListener longClickListener) {
        mOnLongClickListener = longClickListener;
    }

    /**
     * Does nothing until a playing row has been bound, and afterwards touches only the last one
     * bound.
     */
    public void stopNowPlayingAnim() {
        if (mNowPlayingAnim != null) {
            mNowPlayingAnim.stop();
        }
    }

    public void startNowPlayingAnim() {
        if (mNowPlayingAnim != null) {
            mNowPlayingAnim.start();
        }
    }
}
