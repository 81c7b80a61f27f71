/*
 * Binds a cursor of cloud tracks to a RecyclerView made of a play/shuffle header, track rows and a
 * footer, and adds a selection mode with check state kept per adapter position. The activity
 * supplies the click and long-click listeners, and the rows forward taps to them; in selection
 * mode a long press is sent to the click listener instead. Column indices are read when the
 * adapter is built and again on every cursor swap, and binding reads the cursor through them. Each
 * CheckListInfo in mCheckedInfos is linked to the row layout that last showed it, so
 * setAllItemChecked and setItemChecked can update boxes already on screen. TrackQueryHandler runs
 * the track query either synchronously or asynchronously, and hands asynchronous results to the
 * activity's updateContent.
 */
package com.lge.music.cloudhub;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CheckBox;
import android.widget.ImageView;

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
 * Track rows of one cloud folder or album in CloudHubBrowserActivity. The activity hands in a
 * cursor whose row 0 is a placeholder, so adapter position 0 is the play/shuffle header and the
 * adapter position equals the cursor position for every track row.
 */
public class CloudHubBrowserAdapter extends CursorRecyclerViewSelectableAdapter<RecyclerView.ViewHolder> {

    /**
     * Column indices into the current cursor, set by getColumnIndices. getColumnIndexOrThrow makes
     * a cursor that lacks any of these columns fail there rather than at bind time.
     */
    private int mTitleIdx;
    private int mArtistIdx;
    private int mDurationIdx;
    private int mAudioIdIdx;
    private int mGroupIndexIdx;

    /**
     * Shown in place of an artist that is null or the literal "<unknown>".
     */
    private String mUnknownArtist;
    /**
     * Animation of the row most recently bound as now playing; stopNowPlayingAnim and
     * startNowPlayingAnim act only on this one drawable.
     */
    private AnimationDrawable mNowPlayingAnim = null;
    /**
     * Set through setClickListener. The row listeners call it with no null check, so it must be
     * set before any row can be tapped.
     */
    private View.OnClickListener mOnClickListener;
    private View.OnLongClickListener mOnLongClickListener;
    private CloudHubBrowserActivity mActivity;
    private TrackQueryHandler mQueryHandler;
    private ButtonHeaderView mButtonHeaderView;

    /**
     * Default text sizes in dip. init replaces them when the platform resources parse, and bind
     * multiplies them by the font scale.
     */
    private float mFontNormal = 20.0F;
    private float mFontSmall = 15.0F;

    public CloudHubBrowserAdapter(CloudHubBrowserActivity activity, Cursor cursor,
            View.OnClickListener headerListener) {
        super(activity, cursor);
        mActivity = activity;
        // The indices must be set before the first bind; a null cursor leaves them at 0 until
        // changeCursor brings a real one.
        getColumnIndices(cursor);
        mUnknownArtist = activity.getString(R.string.unknown_artist_name);
        mQueryHandler = new TrackQueryHandler(activity.getContentResolver());
        mButtonHeaderView = new ButtonHeaderView(headerListener);

        // Overwrites mFontNormal and mFontSmall before any row is bound.
        init();

        // A checkbox click copies its state into the CheckListInfo in its tag, then refreshes the
        // select-all state and the title.
        mCheckBoxClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox checkBox = (CheckBox) v;
                // The tag is the CheckListInfo that onBindViewHolder or setItemChecked placed on
                // this box.
                CheckListInfo info = (CheckListInfo) checkBox.getTag();
                info.setChecked(checkBox.isChecked());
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
        // view type 0: header, 2: footer, otherwise a track row
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.play_and_shuffle_button_layout, parent, false);
            holder = mButtonHeaderView.createHeaderViewHolder(view);
        } else if (viewType == 2) {
            holder = getFooterViewHolder(parent);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_common, parent, false);
            // Track rows are every view type other than 0 and 2.
            final TrackItemViewHolder vh = new TrackItemViewHolder(view);

            // Wrapping the call means mOnClickListener is read at tap time, so a listener set
            // after the holder was created still takes effect.
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnClickListener.onClick(v);
                }
            });

            vh.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    vh.itemView.setHapticFeedbackEnabled(true);
                    // In selection mode a long press toggles the row like a tap.
                    if (mSelectableActivity != null && mSelectableActivity.isSelectionMode()) {
                        mOnClickListener.onClick(v);
                        return true;
                    }
                    // Outside selection mode the activity's long-click listener runs, but its
                    // return value is ignored and the press always counts as consumed.
                    mOnLongClickListener.onLongClick(v);
                    return true;
                }
            });

            // In selection mode accessibility services see no long-click action, which matches a
            // long press acting as a tap there.
            vh.itemView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    if (mSelectableActivity != null && mSelectableActivity.isSelectionMode()) {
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
        if (viewHolder instanceof ButtonHeaderView.ButtonHeaderViewHolder) {
            // The header buttons are enabled only outside selection mode, the same rule
            // setSelectModeOn and setSelectModeOff apply.
            mButtonHeaderView.enableButtons(getContext(),
                    !(mSelectableActivity != null && mSelectableActivity.isSelectionMode()));
            return;
        }
        if (viewHolder instanceof MusicFooterViewHolder) {
            return;
        }

        TrackItemViewHolder holder = (TrackItemViewHolder) viewHolder;
        // The audio id is stored in the row's CheckListInfo for selection and is also compared
        // with the current audio id to mark the now-playing row.
        long id = cursor.getLong(mAudioIdIdx);

        // Check state is kept per adapter position; a recycled view takes the state of the
        // position it now shows.
        if (mCheckedInfos.get(position) == null) {
            holder.mCheckBox.setChecked(false);
            // The first bind of a position creates an unchecked info linked to this layout.
            mCheckedInfos.append(position, new CheckListInfo(id, false, holder.mListItemView));
            holder.mCheckBox.setTag(mCheckedInfos.get(position));
        } else {
            CheckListInfo info = mCheckedInfos.get(position);
            holder.mCheckBox.setChecked(info.isChecked());
            // Relinking moves the info to the recycled layout, so later check updates reach the
            // box that is visible now.
            info.setCheckLayout(holder.mListItemView);
            holder.mCheckBox.setTag(info);
        }

        if (mSelectableActivity != null && mSelectableActivity.isSelectionMode()) {
            holder.mCheckBox.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the dummy box's space in the layout, while GONE in normal mode frees
            // that space.
            holder.mDummyCheckBox.setVisibility(View.INVISIBLE);
        } else {
            holder.mCheckBox.setVisibility(View.GONE);
            holder.mDummyCheckBox.setVisibility(View.GONE);
        }
        holder.mCheckBox.setOnClickListener(mCheckBoxClickListener);
        // setOnClickListener makes a view clickable, so setClickable(false) has to come after it
        // for the box to stay unclickable.
        holder.mCheckBox.setClickable(false);

        holder.mLine1.setText(cursor.getString(mTitleIdx));

        String artist = cursor.getString(mArtistIdx);
        if (artist == null || artist.equals("<unknown>")) {
            artist = mUnknownArtist;
        }
        holder.mLine2.setText(artist);

        // The duration is in milliseconds; 0 leaves the text empty.
        long duration = cursor.getLong(mDurationIdx);
        if (duration == 0) {
            holder.mDuration.setText("");
            holder.mDuration.setContentDescription(null);
        } else {
            // Integer division drops the fraction; for example 215500 ms gives 215 seconds.
            long secs = duration / 1000;
            holder.mDuration.setText(MusicUtils.makeTimeString(getContext(), secs));
            holder.mDuration.setContentDescription(MusicUtils.makeTimeDescription(getContext(), secs));
        }

        ImageView playIndicator = holder.mPlayIndicator;
        // A row is marked as playing only when the play type is 903 and this row's id is the
        // service's current audio id.
        if (MusicUtils.mPlayType == 903 && id == MusicServiceHelper.getCurrentAudioId()) {
            playIndicator.setVisibility(View.VISIBLE);
            playIndicator.setImageResource(R.drawable.now_playing);
            mNowPlayingAnim = (AnimationDrawable) playIndicator.getDrawable();
            // The stop-then-start sequence leaves the animation running only while the service is
            // playing.
            mNowPlayingAnim.stop();
            if (MusicServiceHelper.isPlaying()) {
                mNowPlayingAnim.start();
            }
            holder.mLine1.setTextColor(getContext().getColor(R.color.app_color_accent));
            holder.mLine2.setTextColor(getContext().getColor(R.color.app_color_accent_70));
        } else {
            // Clears any background and restores the theme text colours, since a recycled view may
            // have shown the now-playing row.
            playIndicator.setBackground(null);
            playIndicator.setVisibility(View.GONE);
            holder.mLine1.setTextColor(ThemeUtils.getColorTextColorPrimaryFromTheme(getContext()));
            holder.mLine2.setTextColor(ThemeUtils.getColorTextColorSecondaryFromTheme(getContext()));
        }

        holder.mDrmContent.setVisibility(View.GONE);

        // Ripple shape for a single, first, last or middle row
        if (position == getHeaderViewCount()) {
            if (cursor.isLast()) {
                // Worked example with one header and three tracks: position 1 is the top row, 2 a
                // middle row and 3 the bottom row. A single track at position 1 that is also the
                // last row gets the top-and-bottom shape.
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

        float scale = MusicUtils.getFontScale();
        // The sizes are scaled by the user's font scale each time a row is bound.
        holder.mLine1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mFontNormal * scale, false);
        holder.mLine2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mFontSmall * scale, false);
        holder.mDuration.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mFontSmall * scale, false);
    }

    @Override
    public void changeCursor(Cursor cursor) {
        // A finishing activity keeps no open cursor.
        if (mActivity.isFinishing() && cursor != null) {
            cursor.close();
            cursor = null;
        }
        // Passing the same cursor again does nothing. A null cursor still reaches super, and
        // getColumnIndices keeps the old indices.
        if (cursor != getCursor()) {
            super.changeCursor(cursor);
            getColumnIndices(cursor);
        }
    }

    @Override
    public void setAllItemChecked(boolean checked) {
        if (mSelectableActivity == null) {
            ELog.d("mSelectableActivity is null");
            return;
        }
        if (getCursor() == null) {
            ELog.w("cursor is null");
            return;
        }
        // Starts at mHeaderViewCount to skip the placeholder row. Cursor positions equal adapter
        // positions, so i is the key used by bind.
        for (int i = mHeaderViewCount; i < getCursor().getCount(); i++) {
            getCursor().moveToPosition(i);
            long audioId = getCursor().getLong(mAudioIdIdx);
            CheckListInfo info = mCheckedInfos.get(i);
            if (info == null) {
                // A row not bound yet gets an info with no layout; its first bind then shows this
                // state.
                mCheckedInfos.append(i, new CheckListInfo(audioId, checked));
            } else {
                info.setChecked(checked);
                // Only rows bound at least once have a layout, and only those boxes are updated
                // right away.
                if (info.getCheckLayout() != null) {
                    CheckBox cb = (CheckBox) info.getCheckLayout().findViewById(R.id.check);
                    if (cb != null) {
                        cb.setChecked(checked);
                    }
                }
            }
        }
    }

    public void setItemChecked(int position, boolean checked) {
        // moveToPosition returns false when the position is out of range, so such calls are logged
        // and ignored.
        if (getCursor() == null || !getCursor().moveToPosition(position)) {
            ELog.w("no row at " + position);
            return;
        }
        long audioId = getCursor().getLong(mAudioIdIdx);

        CheckListInfo info = mCheckedInfos.get(position);
        if (info == null) {
            mCheckedInfos.append(position, new CheckListInfo(audioId, checked));
            return;
        }
        info.setChecked(checked);
        if (info.getCheckLayout() != null) {
            CheckBox cb = (CheckBox) info.getCheckLayout().findViewById(R.id.check);
            if (cb != null) {
                cb.setChecked(checked);
                // Sets the same tag, listener and unclickable state that bind sets, so the box
                // stays tied to this info.
                cb.setTag(info);
                cb.setOnClickListener(mCheckBoxClickListener);
                cb.setClickable(false);
            }
        }
    }

    @Override
    public long[] getCheckedAudioIdList() {
        // Builds the id list from the checked entries kept by the base class.
        return getCheckedList();
    }

    @Override
    public void setSelectModeOn(ISelectableActivity activity) {
        super.setSelectModeOn(activity);
        // The header buttons stay disabled for as long as selection mode lasts.
        mButtonHeaderView.enableButtons(getContext(), false);
    }

    @Override
    public void setSelectModeOff() {
        super.setSelectModeOff();
        mButtonHeaderView.enableButtons(getContext(), true);
    }

    /**
     * Reads the text sizes from platform string resources. Any failure, such as a missing resource
     * or a bad number, is logged and the defaults of 20 and 15 stay in place.
     */
    private void init() {
        try {
            // platform font size resources, given as "<size>sp"
            mFontNormal = Float.parseFloat(getContext().getResources().getString(34341161).split("sp")[0]);
            mFontSmall = Float.parseFloat(getContext().getResources().getString(34341155).split("sp")[0]);
        } catch (Exception ex) {
            ELog.d(ex.toString());
        }
    }

    /**
     * A null cursor leaves the previous indices unchanged.
     */
    private void getColumnIndices(Cursor cursor) {
        if (cursor != null) {
            mTitleIdx = cursor.getColumnIndexOrThrow("title");
            mArtistIdx = cursor.getColumnIndexOrThrow("artist");
            mDurationIdx = cursor.getColumnIndexOrThrow("duration");
            mGroupIndexIdx = cursor.getColumnIndexOrThrow("index_key");
            mAudioIdIdx = cursor.getColumnIndexOrThrow("_id");
        }
    }

    public TrackQueryHandler getQueryHandler() {
        return mQueryHandler;
    }

    /**
     * Index of the index_key column, which binding does not read; it is exposed for callers.
     */
    public int getGroupIndexIdx() {
        return mGroupIndexIdx;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        mOnClickListener = clickListener;
    }

    public void setLongClickListener(View.OnLongClickListener longClickListener) {
        mOnLongClickListener = longClickListener;
    }

    /**
     * Affects only the last now-playing drawable that was bound, and does nothing when none has
     * been bound.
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

    private class TrackItemViewHolder extends RecyclerView.ViewHolder {
        ExTextView mLine1;
        ExTextView mLine2;
        ExTextView mDuration;
        ImageView mPlayIndicator;
        ImageView mDrmContent;
        CheckBox mCheckBox;
        CheckBox mDummyCheckBox;
        ImageView mDivider;
        /**
         * The layout linked to each CheckListInfo, which the check methods search for the box with
         * id R.id.check.
         */
        View mListItemView;

        TrackItemViewHolder(View view) {
            super(view);
            mLine1 = (ExTextView) view.findViewById(R.id.line1);
            mLine2 = (ExTextView) view.findViewById(R.id.line2);
            mDuration = (ExTextView) view.findViewById(R.id.duration);
            mPlayIndicator = (ImageView) view.findViewById(R.id.play_indicator);
            mDrmContent = (ImageView) view.findViewById(R.id.drm_content);
            mCheckBox = (CheckBox) view.findViewById(R.id.check);
            mDummyCheckBox = (CheckBox) view.findViewById(R.id.checkbox_dummy);
            mDivider = (ImageView) view.findViewById(R.id.list_divider);
            mListItemView = view.findViewById(R.id.list_item_layout);

            // Cloud rows show no artwork.
            View imageLayout = view.findViewById(R.id.image_view);
            if (imageLayout != null) {
                imageLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs the track query; an asynchronous result goes to CloudHubBrowserActivity.updateContent.
     */
    public class TrackQueryHandler extends AsyncQueryHandler {

        TrackQueryHandler(ContentResolver res) {
            super(res);
        }

        /**
         * When async is true, the query starts with token 0 and no cookie, returns null at once,
         * and the result arrives in onQueryComplete. Otherwise the query runs on the caller's
         * thread and the cursor is returned.
         */
        public Cursor doQuery(Uri uri, String[] projection, String selection, String[] selectionArgs,
                String orderBy, boolean async) {
            if (async) {
                startQuery(0, null, uri, projection, selection, selectionArgs, orderBy);
                return null;
            }
            return MusicUtils.query(getContext(), uri, projection, selection, selectionArgs, orderBy);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // A cursor that is already closed is ignored.
            if (cursor != null && cursor.isClosed()) {
                ELog.i("onQueryComplete - cursor.isClosed()");
                return;
            }
            // A finishing activity gets no content; the cursor is closed here because nothing else
            // will take it.
            if (mActivity.isFinishing()) {
                if (cursor != null) {
                    cursor.close();
                }
                return;
            }
            mActivity.updateContent(cursor);
        }
    }
}
