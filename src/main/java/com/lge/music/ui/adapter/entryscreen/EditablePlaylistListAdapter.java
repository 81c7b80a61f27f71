/*
 * Backs a RecyclerView that lists the tracks of one playlist, or of the now-playing queue, and
 * lets the user reorder rows by dragging a handle and select rows with checkboxes.
 * TrackQueryHandler runs the content query, and onQueryComplete turns the cursor into TrackInfo
 * objects through setTrackList. For playlists, setTrackList puts a placeholder entry at index 0 so
 * that list indices equal adapter positions, with the button header in slot 0. A drag records
 * mFromPos in the view holder, updates mToPos in onItemMove on each swap, and on drop writes the
 * move to the playback service or the playlist provider. mCheckedInfos, keyed by adapter position,
 * holds each row's check state and the layouts that selection mode shows or hides.
 */
package com.lge.music.ui.adapter.entryscreen;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.CharArrayBuffer;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.lge.lgdrm.Drm;
import com.lge.music.R;
import com.lge.music.config.MusicConfig;
import com.lge.music.data.albumart.loader.AlbumartLoader;
import com.lge.music.playback.model.TrackInfo;
import com.lge.music.provider.MusicStore;
import com.lge.music.ui.adapter.common.selectableadapter.RecyclerViewSelectableAdapter;
import com.lge.music.ui.common.pinchApi.ExImageView;
import com.lge.music.ui.common.pinchApi.ExTextView;
import com.lge.music.ui.common.recyclerview.CheckListInfo;
import com.lge.music.ui.common.recyclerview.ItemTouchHelperAdapter;
import com.lge.music.ui.common.recyclerview.ItemTouchHelperViewHolder;
import com.lge.music.ui.common.recyclerview.MusicFooterViewHolder;
import com.lge.music.ui.common.recyclerview.OnStartDragListener;
import com.lge.music.ui.common.recyclerview.SlidingLayoutTransition;
import com.lge.music.ui.headerview.ButtonHeaderView;
import com.lge.music.ui.selectmode.IDeleteAnimation;
import com.lge.music.ui.selectmode.ISelectableActivity;
import com.lge.music.util.CursorUtils;
import com.lge.music.util.DrmUtils;
import com.lge.music.util.ELog;
import com.lge.music.util.MusicServiceHelper;
import com.lge.music.util.MusicUtils;
import com.lge.music.util.ThemeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/*
Useful class for UI component with RecyclerView
*/
public class EditablePlaylistListAdapter extends RecyclerViewSelectableAdapter<RecyclerView.ViewHolder>
        implements MusicUtils.Defs, ItemTouchHelperAdapter {

    /**
     * Callback from a row's view holder back to the adapter: onStartDrag passes the adapter
     * position where a drag began, and onDrop marks its end so the move can be committed.
     */
    public interface onDragAndDropListener {
        void onStartDrag(int fromPos);
        void onDrop();
    }

    private Context mContext;
    /**
     * A touch down on the drag handle posts a message with this what value. The drag starts only
     * if no up or cancel event removes the message within DELAYED_DRAG_HANDLER_TIME milliseconds
     * (100), so a quick tap on the handle does not start a drag.
     */
    private static final int DELAYED_DRAG_HANDLER_WHAT = 10101;
    private static final int DELAYED_DRAG_HANDLER_TIME = 100;
    private IActivityInfo mActivityInfo;
    /**
     * Only list type 900 shows album art and the cnas storage icon in onBindViewHolder. Any other
     * value hides the art.
     */
    private int mListType = 900;
    /**
     * These fallbacks are used only when init() cannot read the font resources. The two font sizes
     * are applied as dip in resizeFonts, after scaling.
     */
    private float mFontNormal = 20;
    private float mFontSmall = 15;
    /**
     * After init() this holds a pixel size read with getDimensionPixelSize. The value 48 stays
     * only if the read fails.
     */
    private float mImageSize = 48;
    private TrackQueryHandler mQueryHandler;

    private View.OnClickListener mOnClickListener;
    private View.OnLongClickListener mOnLongClickListener;

    private AlbumartLoader mAlbumartLoader;

    /**
     * Reused on every bind to build the artist line, so binding a row allocates no new builder.
     */
    private final StringBuilder mBuilder = new StringBuilder();
    /**
     * Either the literal "nowplaying", which switches the adapter to queue mode, or a playlist id
     * that onDrop parses with Long.valueOf.
     */
    private String mPlayListId;
    private boolean mIsNowPlaying;
    /**
     * When true, playlist rows never show the now-playing indicator. Queue rows ignore this flag.
     */
    private boolean mDisableNowPlayingIndicator;
    private String mUnknownArtist;
    private OnStartDragListener mDragStartListener;
    /**
     * In playlist mode index 0 holds a placeholder TrackInfo with audio id 0 that stands for the
     * header row, so track i sits at adapter position i. In queue mode the list holds only queue
     * tracks. onItemMove and onItemDismiss change it directly.
     */
    private ArrayList<TrackInfo> mTrackList = new ArrayList<>();
    /**
     * The animation of the row most recently bound as now playing. Each such bind replaces it, and
     * start/stopNowPlayingAnim act on whatever is stored here.
     */
    private AnimationDrawable mNowPlayingAnim = null;
    private DelayedDragHandler mDelayedDragHandler = new DelayedDragHandler();

    /**
     * Adapter positions (header included) of the drag being tracked. -1 means no drag. onDrop
     * turns them into track positions and then resets both to -1.
     */
    private int mFromPos = -1;
    private int mToPos = -1;
    /**
     * Play and shuffle header shown at position 0 in playlist mode. Its buttons are disabled while
     * selection mode is on.
     */
    private ButtonHeaderView mButtonHeaderView;

    /**
     * Fires DELAYED_DRAG_HANDLER_TIME after a touch down on a row's handle. It is created with the
     * no-argument Handler constructor, so it runs on the Looper of the thread that builds the
     * adapter.
     */
    class DelayedDragHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            ELog.d();

            // msg.obj is the view holder the touch listener captured when it posted the message.
            RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) msg.obj;
            if (mDragStartListener != null) {
                mDragStartListener.onStartDrag(holder);
            }
        }
    }

    /**
     * One track row. ItemTouchHelper-style callbacks arrive as onItemSelected when the row is
     * picked up and onItemClear when it is released, and both forward to the adapter through
     * mDragAndDropListener.
     */
    public class EditableItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        ExImageView mAlbumIcon;
        ExTextView mLine1;
        ExTextView mLine2;
        ExTextView mDuration;
        ImageView mPlayIndicator;
        CharArrayBuffer mBuffer1;
        /**
         * Character buffer for the artist line. onBindViewHolder replaces it with a larger array
         * when an artist string is longer than 200 characters.
         */
        char[] mBuffer2;
        ImageView mDrmIcon;
        ImageView mCnasIcon;
        ImageButton mHandlerIcon;
        ImageView mDivider;
        FrameLayout mChecklayout;
        FrameLayout mHandlerlayout;
        CheckBox mCheckBox;
        onDragAndDropListener mDragAndDropListener;
        ViewGroup mItemLayout;

        public EditableItemViewHolder(View itemView, onDragAndDropListener l) {
            super(itemView);

            mAlbumIcon = itemView.findViewById(R.id.album_icon);
            // A rounded drawable as background plus clipToOutline clips the album art to rounded
            // corners.
            GradientDrawable drawable = (GradientDrawable) mContext.getDrawable(R.drawable.thumbnail_albumart_rounding);
            mAlbumIcon.setBackground(drawable);
            mAlbumIcon.setClipToOutline(true);

            mHandlerIcon = itemView.findViewById(R.id.movable_icon);
            mHandlerIcon.setContentDescription(mContext.getString(R.string.sp_rearrange_NORMAL));
            mHandlerIcon.setFocusable(true);

            mLine1 = itemView.findViewById(R.id.line1);
            mLine2 = itemView.findViewById(R.id.line2);
            mDuration = itemView.findViewById(R.id.duration);
            mPlayIndicator = itemView.findViewById(R.id.play_indicator);
            mBuffer1 = new CharArrayBuffer(100);
            mBuffer2 = new char[200];
            mDrmIcon = itemView.findViewById(R.id.drm_content);
            mCnasIcon = itemView.findViewById(R.id.cnas_content);
            mDragAndDropListener = l;
            mChecklayout = itemView.findViewById(R.id.checklayout);
            mHandlerlayout = itemView.findViewById(R.id.handlerLayout);
            mCheckBox = itemView.findViewById(R.id.check);
            mDivider = itemView.findViewById(R.id.list_divider);
            mItemLayout = itemView.findViewById(R.id.item);
            // mTransition is declared below, but instance field initializers run before the rest
            // of the constructor body, so it is already constructed here.
            mTransition.setOnAnimFinishedListener(new SlidingLayoutTransition.SlidingLayoutTransitionAnimOutListener() {
                @Override
                public void onAnimOutFinished() {
                    ELog.d();

                    // When the slide-out animation ends while the activity reports a running
                    // delete animation, the state is reset to 0 and the activity's post-animation
                    // update is started.
                    if (mSelectableActivity instanceof IDeleteAnimation &&
                            ((IDeleteAnimation) mSelectableActivity).isDeleteAnimationRunning()) {
                        ((IDeleteAnimation) mSelectableActivity).setDeleteAnimationState(0);
                        ((IDeleteAnimation) mSelectableActivity).startUpdateForAnimation();
                    }
                }
            });

            // Attaching the transition to the inner layout animates the check and handler layout
            // visibility changes when selection mode toggles.
            mItemLayout.setLayoutTransition(mTransition);
        }

        private final SlidingLayoutTransition mTransition = new SlidingLayoutTransition();

        @Override
        public void onItemSelected() {
            // Reports where the drag began. The adapter keeps only the first report until onDrop
            // resets mFromPos, so a repeated call during one drag does not move the start.
            mDragAndDropListener.onStartDrag(getAdapterPosition());
            itemView.setForeground(null);
        }

        @Override
        public void onItemClear() {
            // Background colour 0 is fully transparent, which clears any highlight left from
            // dragging.
            mItemLayout.setBackgroundColor(0);

            // The last track's adapter position, one less when a footer takes the final slot.
            // Example: header plus 3 tracks and no footer gives getItemCount 4 and lastPosition 3.
            int lastPosition = 0;

            if (hasFooter()) {
                lastPosition = getItemCount() - 2;
            } else {
                lastPosition = getItemCount() - 1;
            }

            // When the row was not moved (no onItemMove, or it came back to its start), its
            // rounded foreground is rebuilt from its original position, because onItemSelected
            // removed it. Moved rows get their foreground in onItemMove instead.
            if (mToPos == -1 || mToPos == mFromPos) {
                if (mFromPos == getHeaderViewCount()) {
                    // A playlist with a single track uses the shape rounded at top and bottom and
                    // hides the divider.
                    if (getAllCount() == 1) {
                        itemView.setForeground(mContext.getDrawable(R.drawable.list_ripple_lightblue_top_bottom));
                        mDivider.setVisibility(View.GONE);
                    } else {
                        itemView.setForeground(mContext.getDrawable(R.drawable.list_ripple_lightblue_top));
                        mDivider.setVisibility(View.VISIBLE);
                    }
                } else if (mFromPos == lastPosition) {
                    itemView.setForeground(mContext.getDrawable(R.drawable.list_ripple_lightblue_bottom));
                    mDivider.setVisibility(View.GONE);
                } else {
                    itemView.setForeground(mContext.getDrawable(R.drawable.list_ripple_lightblue_middle));
                    mDivider.setVisibility(View.VISIBLE);
                }
            }

            // onDrop is where the move is saved and mFromPos/mToPos are reset to -1. It runs only
            // while the activity is resumed.
            if (mActivityInfo.isResumedActivity()) {
                mDragAndDropListener.onDrop();
            } else {
                ELog.d("activity is not resumed. So skip onDrop handling");
            }
        }
    }

    /**
     * The context must implement IActivityInfo, because the cast throws ClassCastException
     * otherwise. The playlist id "nowplaying" selects queue mode with no header row. Any other id
     * means header count 1, which matches the placeholder that setTrackList inserts at index 0.
     */
    public EditablePlaylistListAdapter(Context context, AlbumartLoader albumartLoader,
                                       int listType, String playListId, boolean disableNowPlayingIndicator,
                                       View.OnClickListener listener) {
        super();
        mContext = context;
        mActivityInfo = (IActivityInfo) context;
        mListType = listType;
        mPlayListId = playListId;
        mIsNowPlaying = "nowplaying".equals(mPlayListId);
        mDisableNowPlayingIndicator = disableNowPlayingIndicator;
        mUnknownArtist = context.getString(R.string.unknown_artist_name);
        mAlbumartLoader = albumartLoader;
        mButtonHeaderView = new ButtonHeaderView(listener);

        mQueryHandler = new TrackQueryHandler(context.getContentResolver());

        if (mIsNowPlaying) {
            setHeaderViewCount(0);
        } else {
            setHeaderViewCount(1);
        }

        init();
    }

    @Override
    public void setSelectModeOn(ISelectableActivity selectableActivity) {
        ELog.d();

        mSelectableActivity = selectableActivity;
        // mCheckedInfos is a sparse array keyed by adapter position, so valueAt walks the stored
        // entries whatever their keys are.
        int checkCount = mCheckedInfos.size();
        CheckListInfo checkinfo;
        for (int i = 0; i < checkCount; i++) {
            checkinfo = mCheckedInfos.valueAt(i);
            if (checkinfo.getHandlerLayout() != null) {
                checkinfo.getHandlerLayout().setVisibility(View.GONE);
            }

            if (checkinfo.getCheckLayout() != null) {
                checkinfo.getCheckLayout().setVisibility(View.VISIBLE);
            }
        }
        mButtonHeaderView.enableButtons(mContext, false);
    }

    @Override
    public void setSelectModeOff() {
        ELog.d();

        int checkCount = mCheckedInfos.size();
        CheckListInfo checkinfo;
        for (int i = 0; i < checkCount; i++) {
            checkinfo = mCheckedInfos.valueAt(i);
            // The model flag is cleared even for entries with no bound layout, so a row bound
            // later shows as unchecked.
            checkinfo.setChecked(false);
            if (checkinfo.getCheckLayout() != null) {
                CheckBox checkbox = checkinfo.getCheckLayout().findViewById(R.id.check);
                if (checkbox != null) {
                    checkbox.setChecked(false);
                }
                checkinfo.getCheckLayout().setVisibility(View.GONE);
            }

            if (checkinfo.getHandlerLayout() != null) {
                checkinfo.getHandlerLayout().setVisibility(View.VISIBLE);
            }
        }
        mButtonHeaderView.enableButtons(mContext, true);
    }

    @Override
    public long[] getCheckedAudioIdList() {
        return getCheckedList();
    }

    @Override
    public void setAllItemChecked(final boolean checked) {
        ELog.d();

        if (mSelectableActivity == null) {
            ELog.d("mSelectableActivity is null");
            return;
        }

        if (mSelectableActivity.getSelectMode() == 4 && checked) {
            for (int i = 0; i < mTrackList.size(); i++) {
                long id = mTrackList.get(i).getAudioId();
                // Entries are created only for positions that have none, so existing entries keep
                // their attached layouts and their state until the loops below.
                if (mCheckedInfos.get(i) == null) {
                    mCheckedInfos.append(i, new CheckListInfo(id, false));
                }
            }
            // The counter is reset on every pass, so the totals compared below come from this call
            // only.
            mCanNotBeSharedFileCount = 0;
            // With 30 or more entries the checks run on a worker thread behind a progress dialog.
            // With fewer they run inline, and the toast or popup is shown directly.
            if (mCheckedInfos.size() >= 30) {
                // If showing the dialog throws, the method logs and returns before any entry is
                // checked.
                try {
                    if (mSelectableActivity.getProgressDialog() != null) {
                        mSelectableActivity.getProgressDialog().setTitle(mContext.getString(R.string.sp_music_on_caculate_NORMAL));
                        mSelectableActivity.getProgressDialog().show();
                    }
                } catch (Exception e) {
                    ELog.e(e.toString());
                    return;
                }
                // The worker reports to the activity's progress handler. what 2 is the default, 4
                // means every entry was rejected, and 3 means some were, with the message string
                // in obj. Example: 40 entries and 5 rejected sends 3.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Any exception inside the loop falls back to sending what 2 without an
                        // object.
                        Message msg = new Message();
                        msg.what = 2;

                        try {
                            for (long i = 0; i < mTrackList.size(); i++) {
                                if (!DrmUtils.isShowToastDrmCheck(mContext, 14, mCheckedInfos.get(i).getId(), false)) {
                                    if (mCheckedInfos.get(i) != null) {
                                        mCheckedInfos.get(i).setChecked(true);
                                    }
                                } else {
                                    mCanNotBeSharedFileCount++;
                                }
                            }

                            // Comparing the rejected count with the number of entries tells
                            // whether every entry was rejected (4) or only some (3).
                            if (mCanNotBeSharedFileCount != 0) {
                                if (mCheckedInfos.size() == mCanNotBeSharedFileCount) {
                                    msg.what = 4;
                                } else {
                                    msg.what = 3;
                                    msg.obj = mContext.getResources().getString(R.string.sp_multi_share_drm_des_NORMAL);
                                }
                            }

                            mSelectableActivity.getProgressHandler().sendMessage(msg);
                        } catch (Exception e) {
                            ELog.e(e.toString());
                            mSelectableActivity.getProgressHandler().sendEmptyMessage(2);
                        }

                        if (mSelectableActivity.getProgressDialog() != null) {
                            mSelectableActivity.getProgressDialog().dismiss();
                        }
                    }
                }).start();
            } else {
                // The inline path updates both the model and any visible checkbox, so bound rows
                // change at once.
                for (int i = 0; i < mTrackList.size(); i++) {
                    if (!DrmUtils.isShowToastDrmCheck(mContext, 14, mCheckedInfos.get(i).getId(), false)) {
                        CheckListInfo info = mCheckedInfos.get(i);
                        info.setChecked(checked);
                        if (info.getCheckLayout() != null) {
                            CheckBox checkbox = info.getCheckLayout().findViewById(R.id.check);
                            if (checkbox != null) {
                                checkbox.setChecked(checked);
                            }
                        }
                    } else {
                        mCanNotBeSharedFileCount++;
                    }
                }

                // If every entry was rejected, a single entry gets its own toast by calling the
                // check again with true, while several entries get one popup. In both cases the
                // title bar is shown as not all checked.
                if (mCanNotBeSharedFileCount != 0) {
                    if (mCheckedInfos.size() == mCanNotBeSharedFileCount) {
                        if (mCheckedInfos.size() == 1) {
                            DrmUtils.isShowToastDrmCheck(mContext, 14, mCheckedInfos.valueAt(0).getId(), true);
                        } else {
                            DrmUtils.showNotiDRMPopup(mContext, 14, true);
                        }
                        mSelectableActivity.setCheckedTitleBar(false);
                    } else {
                        MusicUtils.showToast(mContext, mContext.getString(R.string.sp_multi_share_drm_des_NORMAL));
                        mSelectableActivity.setCheckedTitleBar(mSelectableActivity.isCheckedAll());
                    }
                }

                // Runs after every inline pass, so the title and commands reflect the new checked
                // count even when nothing was rejected.
                mSelectableActivity.updateTitleAndCommand();
            }
        } else {
            // Starting at mHeaderViewCount skips slot 0 in playlist mode, so the header
            // placeholder never receives a checkbox entry. Example: 3 tracks in a playlist means
            // the list holds 4 items and positions 1 to 3 are set.
            for (int i = mHeaderViewCount; i < mTrackList.size(); i++) {
                long id = mTrackList.get(i).getAudioId();
                if (mCheckedInfos.get(i) == null) {
                    mCheckedInfos.append(i, new CheckListInfo(id, checked));
                } else {
                    CheckListInfo info = mCheckedInfos.get(i);
                    info.setChecked(checked);
                    if (info.getCheckLayout() != null) {
                        CheckBox checkbox = info.getCheckLayout().findViewById(R.id.check);
                        if (checkbox != null) {
                            checkbox.setChecked(checked);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets one position's check state. A missing entry is created with no layout, so only the
     * model changes. An existing entry also updates its bound checkbox and re-tags that checkbox
     * with the entry.
     */
    public void setItemChecked(int position, boolean isCheck) {
        long id = mTrackList.get(position).getAudioId();
        CheckBox checkbox = null;
        if (mCheckedInfos.get(position) == null) {
            mCheckedInfos.append(position, new CheckListInfo(id, isCheck));
        } else {
            CheckListInfo info = mCheckedInfos.get(position);
            info.setChecked(isCheck);
            if (info.getCheckLayout() != null) {
                checkbox = info.getCheckLayout().findViewById(R.id.check);
                if (checkbox != null) {
                    checkbox.setChecked(isCheck);
                    checkbox.setTag(info);
                }
            }
        }

        // Marking the checkbox non-clickable stops it from taking taps itself, so touches on the
        // row go to the row's own click listener.
        if (checkbox != null) {
            checkbox.setOnClickListener(mCheckBoxClickListener);
            checkbox.setClickable(false);
        }
    }

    /**
     * Reads the CheckListInfo stored in the checkbox tag by onBindViewHolder or setItemChecked, so
     * the tag must be set before this listener can run.
     */
    private CheckBox.OnClickListener mCheckBoxClickListener = new CheckBox.OnClickListener() {
        @Override
        public void onClick(View view) {
            CheckBox checkbox = (CheckBox) view;
            CheckListInfo info = (CheckListInfo) checkbox.getTag();
            long audioid = info.getId();
            info.setChecked(checkbox.isChecked());

            if (mSelectableActivity == null) {
                ELog.d("mSelectableActivity is null");
                return;
            }

            // In select mode 4, checking a track that DrmUtils.isShowToastDrmCheck flags undoes
            // the check. Unchecking any track always clears the title bar's all-checked state.
            if (mSelectableActivity.getSelectMode() == 4) {
                if (checkbox.isChecked()) {
                    // Reverting the checkbox first and then copying its state into the model keeps
                    // the two in step.
                    if (DrmUtils.isShowToastDrmCheck(checkbox.getContext(), 14, audioid)) {
                        checkbox.setChecked(false);
                        info.setChecked(checkbox.isChecked());
                        mSelectableActivity.setCheckedTitleBar(mSelectableActivity.isCheckedAll());
                        mSelectableActivity.updateTitleAndCommand();
                        return;
                    } else {
                        info.setChecked(checkbox.isChecked());
                        mSelectableActivity.setCheckedTitleBar(mSelectableActivity.isCheckedAll());
                        mSelectableActivity.updateTitleAndCommand();
                    }
                } else {
                    // After an uncheck the list can no longer be fully checked, so false is passed
                    // without calling isCheckedAll.
                    info.setChecked(checkbox.isChecked());
                    mSelectableActivity.setCheckedTitleBar(false);
                    mSelectableActivity.updateTitleAndCommand();
                    return;
                }
            } else {
                // In other modes the model simply mirrors the checkbox, and the title bar is
                // recalculated.
                info.setChecked(checkbox.isChecked());
                mSelectableActivity.setCheckedTitleBar(mSelectableActivity.isCheckedAll());
                mSelectableActivity.updateTitleAndCommand();
            }
        }
    };

    @Override
    public int getAllCount() {
        return mIsNowPlaying ? mTrackList.size() : mTrackList.size() - mHeaderViewCount;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;

        if (viewType == 0 && !mIsNowPlaying) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.play_and_shuffle_button_layout, parent, false);
            vh = mButtonHeaderView.createHeaderViewHolder(view);
        } else if (viewType == 2) {
            vh = getFooterViewHolder(parent);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.edit_track_list_item, parent, false);

            vh = new EditableItemViewHolder(view, new onDragAndDropListener() {
                @Override
                public void onStartDrag(int fromPos) {
                    // Only the first start position of a drag is kept. Later calls are ignored
                    // until onDrop sets mFromPos back to -1.
                    if (mFromPos == -1) {
                        mFromPos = fromPos;
                        ELog.d("mFromPos = " + mFromPos);
                    } else {
                        ELog.d("already in dragging state");
                    }
                }

                @Override
                public void onDrop() {
                    // The outer drag listener is told first, whatever happens to the positions
                    // after that, so mDragStartListener must be set before any drop.
                    mDragStartListener.onDrop();

                    // A drop without a recorded start or without any onItemMove has nothing to
                    // commit, so both positions are cleared and the method returns.
                    if (mFromPos == -1 || mToPos == -1) {
                        mFromPos = -1;
                        mToPos = -1;
                        return;
                    }

                    // set actual position except header
                    mFromPos -= getHeaderViewCount();
                    // Example: in a playlist, dragging the first track (adapter 1) to adapter 3
                    // gives moveItem(plid, 0, 2). In queue mode the header count is 0, so the
                    // positions stay the same.
                    mToPos -= getHeaderViewCount();

                    ELog.d("from = " + mFromPos + ", to = " + mToPos);

                    // The on-screen order was already changed by onItemMove. A RemoteException
                    // from the service is only logged.
                    if (mIsNowPlaying) {
                        try {
                            MusicServiceHelper.getService().moveTrack(mFromPos, mToPos);
                        } catch (RemoteException e) {
                            ELog.d(e.getMessage());
                        }
                    } else {
                        // Long.valueOf throws NumberFormatException if the playlist id is not
                        // numeric.
                        Long plid = Long.valueOf(mPlayListId);
                        ContentResolver resolver = mContext.getContentResolver();
                        MusicStore.Audio.Playlists.Members.moveItem(resolver, plid, mFromPos, mToPos);
                    }

                    // Reset so that the next onItemSelected records a new start position.
                    mFromPos = -1;
                    mToPos = -1;
                }
            });

            // A final copy so the anonymous listeners below can refer to the holder.
            final RecyclerView.ViewHolder holder = vh;

            // Use OnTouchListener instead of OnLongClickListener: dragging starts shortly after touch down
            ((EditableItemViewHolder) vh).mHandlerIcon.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    int event = motionEvent.getAction();

                    // On touch down the holder is posted with a delay of
                    // DELAYED_DRAG_HANDLER_TIME. An up or cancel event before then removes the
                    // message, so no drag starts.
                    if (event == MotionEvent.ACTION_DOWN) {
                        Message msg = new Message();
                        msg.what = DELAYED_DRAG_HANDLER_WHAT;
                        msg.obj = holder;
                        mDelayedDragHandler.sendMessageDelayed(msg, DELAYED_DRAG_HANDLER_TIME);
                    } else if ((event == MotionEvent.ACTION_CANCEL) || (event == MotionEvent.ACTION_UP)) {
                        // removeMessages drops every pending drag message with this what value,
                        // not just this row's.
                        mDelayedDragHandler.removeMessages(DELAYED_DRAG_HANDLER_WHAT);
                    }

                    // Returning false leaves the touch unconsumed, so the handle's normal touch
                    // handling still runs.
                    return false;
                }
            });

            // Row clicks go to the listener set through setClickListener, which must be set before
            // the first click.
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnClickListener.onClick(v);
                }
            });

            // In selection mode a long press acts as a click. Otherwise it goes to the listener
            // set through setLongClickListener. Both branches consume the event.
            vh.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ELog.d();

                    if (mSelectableActivity != null && mSelectableActivity.isSelectionMode()) {
                        holder.itemView.setHapticFeedbackEnabled(true);
                        mOnClickListener.onClick(v);
                        return true;
                    } else {
                        holder.itemView.setHapticFeedbackEnabled(true);
                        mOnLongClickListener.onLongClick(v);
                        return true;
                    }
                }
            });

            // In selection mode the long-click action is removed from the accessibility node,
            // which matches the long press acting as a plain click.
            vh.itemView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View v, AccessibilityNodeInfo info) {
                    super.onInitializeAccessibilityNodeInfo(v, info);

                    if (mSelectableActivity != null && mSelectableActivity.isSelectionMode()) {
                        info.setLongClickable(false);
                        info.removeAction(AccessibilityNodeInfo.ACTION_LONG_CLICK);
                    }
                }
            });
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only the placeholder entry (audio id 0) changes the header buttons, which are disabled
        // during selection mode.
        if (holder instanceof ButtonHeaderView.ButtonHeaderViewHolder) {
            if (mTrackList.get(position).getAudioId() == 0) {
                if (mSelectableActivity != null && mSelectableActivity.isSelectionMode()) {
                    mButtonHeaderView.enableButtons(mContext, false);
                } else {
                    mButtonHeaderView.enableButtons(mContext, true);
                }
            }
        } else if (!(holder instanceof MusicFooterViewHolder)) {
            EditableItemViewHolder vh = (EditableItemViewHolder) holder;

            TrackInfo info = mTrackList.get(position);
            long albumId = info.getAlbumId();
            long audioId = info.getAudioId();

            // The first bind of a position creates an unchecked entry holding this holder's check
            // and handler layouts, so later mode switches can reach them.
            if (mCheckedInfos.get(position) == null) {
                vh.mCheckBox.setChecked(false);
                mCheckedInfos.append(position, new CheckListInfo(audioId, false, vh.mChecklayout));
                mCheckedInfos.get(position).setHandlerLayout(vh.mHandlerlayout);
                vh.mCheckBox.setTag(mCheckedInfos.get(position));
            } else {
                // A recycled holder may have served another position before, so the stored state
                // is pushed into the checkbox and the layouts are re-attached to this entry.
                CheckListInfo info_get = mCheckedInfos.get(position);
                vh.mCheckBox.setChecked(info_get.isChecked());
                info_get.setCheckLayout(vh.mChecklayout);
                info_get.setHandlerLayout(vh.mHandlerlayout);
                vh.mCheckBox.setTag(info_get);
            }

            // Selection mode shows the checkbox and hides the drag handle, and normal mode does
            // the reverse.
            if (mSelectableActivity != null && mSelectableActivity.isSelectionMode()) {
                vh.mChecklayout.setVisibility(View.VISIBLE);
                vh.mHandlerlayout.setVisibility(View.GONE);
            } else {
                vh.mChecklayout.setVisibility(View.GONE);
                vh.mHandlerlayout.setVisibility(View.VISIBLE);
            }
            // The listener and the non-clickable state are set again on each bind, so recycled
            // holders behave the same way.
            vh.mCheckBox.setOnClickListener(mCheckBoxClickListener);
            vh.mCheckBox.setClickable(false);

            ImageView iv = vh.mAlbumIcon;
            // Album art is loaded by album id as a string, and only for list type 900.
            if (mListType == 900) {
                iv.setVisibility(View.VISIBLE);
                mAlbumartLoader.loadImage(String.valueOf(albumId), iv);
            } else {
                ELog.d("mListType = " + mListType);
                iv.setVisibility(View.GONE);
            }

            vh.mLine1.setText(info.getTitle());
            long duration = info.getDuration();
            // Duration is in milliseconds. Example: 215000 gives 215 seconds for the time string.
            int secs = (int) (duration / 1000);
            // A zero duration shows an empty field with no content description.
            if (duration == 0) {
                vh.mDuration.setText("");
                vh.mDuration.setContentDescription(null);
            } else {
                vh.mDuration.setText(MusicUtils.makeTimeString(mContext, secs));
                vh.mDuration.setContentDescription(MusicUtils.makeTimeDescription(mContext, secs));
            }

            // The shared builder is cleared first because it still holds the previous row's
            // artist.
            final StringBuilder builder = mBuilder;
            builder.delete(0, builder.length());

            String artist = info.getArtist();
            // A null artist or the literal "<unknown>" is replaced by the localized unknown-artist
            // label.
            if (artist != null && !artist.equals("<unknown>")) {
                builder.append(artist);
            } else {
                builder.append(mUnknownArtist);
            }
            // The text goes through the holder's char buffer rather than a new String.
            int len = builder.length();

            // The buffer only grows, so a long artist name keeps a larger buffer for later binds.
            if (vh.mBuffer2.length < len) {
                vh.mBuffer2 = new char[len];
            }
            builder.getChars(0, len, vh.mBuffer2, 0);
            vh.mLine2.setText(vh.mBuffer2, 0, len);

            // set play indicator
            ImageView playIndicator = vh.mPlayIndicator;
            // In queue mode this holds the service's original position, which is compared with the
            // row's adapter position. In playlist mode it holds the current audio id. It stays -1
            // when no service is bound or the call fails.
            long currentAudioId = -1;
            if (MusicServiceHelper.getService() != null) {
                try {
                    if (mIsNowPlaying) {
                        currentAudioId = MusicServiceHelper.getService().getOriginalPosition();
                        ELog.d("current playing position = " + currentAudioId);
                    } else {
                        currentAudioId = MusicServiceHelper.getCurrentAudioId();
                        ELog.d("current audio id = " + currentAudioId);
                    }
                } catch (RemoteException e) {
                    ELog.d(e.getMessage());
                }
            }

            // Queue rows match by position. Playlist rows match by audio id, and only when
            // MusicUtils.mPlayType is 900 and the indicator is not disabled.
            if ((mIsNowPlaying || MusicUtils.mPlayType == 900) &&
                    ((mIsNowPlaying && position == currentAudioId) || (!mIsNowPlaying && !mDisableNowPlayingIndicator && info.getAudioId() == currentAudioId))) {
                playIndicator.setVisibility(View.VISIBLE);
                playIndicator.setImageResource(R.drawable.now_playing);
                // Keeps this row's animation so start/stopNowPlayingAnim can control it later.
                mNowPlayingAnim = (AnimationDrawable) playIndicator.getDrawable();

                vh.mLine1.setTextColor(mContext.getColor(R.color.app_color_accent));
                vh.mLine2.setTextColor(mContext.getColor(R.color.app_color_accent_70));

                // Stopping before starting restarts the animation from its first frame.
                if (MusicServiceHelper.isPlaying()) {
                    mNowPlayingAnim.stop();
                    mNowPlayingAnim.start();
                } else {
                    mNowPlayingAnim.stop();
                }
            } else {
                // Non-playing rows clear the indicator and go back to the theme's primary and
                // secondary text colours, which undoes any accent left on a recycled view.
                playIndicator.setBackground(null);
                playIndicator.setVisibility(View.GONE);
                vh.mLine1.setTextColor(ThemeUtils.getColorTextColorPrimaryFromTheme(mContext));
                vh.mLine2.setTextColor(ThemeUtils.getColorTextColorSecondaryFromTheme(mContext));
            }

            // The DRM icon is hidden first and shown again below only when an icon is available.
            vh.mDrmIcon.setVisibility(View.GONE);

            // The cnas icon needs both list type 900 and the SUPPORT_LGU_CNAS flag, and then it
            // shows only for tracks whose storage name is "cnas".
            if (mIsNowPlaying == false || mListType == 900) {
                if (mListType == 900 && MusicConfig.SUPPORT_LGU_CNAS) {
                    if ("cnas".equals(info.getStorageName())) {
                        vh.mCnasIcon.setVisibility(View.VISIBLE);
                    } else {
                        vh.mCnasIcon.setVisibility(View.GONE);
                    }
                }

                // A DRM icon is shown only when the Drm.LGDRM flag is set, the track's protected
                // type is non-zero and DrmUtils returns a drawable for its path.
                if (Drm.LGDRM && info.getProtectedType() != 0) {
                    Drawable iconDrm = DrmUtils.getDrmIcon(info.getAudioPath(), mContext);
                    if (iconDrm != null) {
                        vh.mDrmIcon.setImageDrawable(iconDrm);
                        vh.mDrmIcon.setVisibility(View.VISIBLE);
                    }
                }
            }

            // Same calculation as in onItemClear. Example: header plus 4 tracks with a footer
            // gives getItemCount 6 and lastPosition 4.
            int lastPosition = 0;

            if (hasFooter()) {
                lastPosition = getItemCount() - 2;
            } else {
                lastPosition = getItemCount() - 1;
            }

            // The first track (position equal to the header count) is rounded on top, the last
            // track on the bottom, and a track that is both first and last is rounded on both ends
            // with no divider.
            if (position == getHeaderViewCount()) {
                if (position == lastPosition) {
                    vh.itemView.setForeground(mContext.getDrawable(R.drawable.list_ripple_lightblue_top_bottom));
                    vh.mDivider.setVisibility(View.GONE);
                } else {
                    vh.itemView.setForeground(mContext.getDrawable(R.drawable.list_ripple_lightblue_top));
                    vh.mDivider.setVisibility(View.VISIBLE);
                }
            } else if (position == lastPosition) {
                vh.itemView.setForeground(mContext.getDrawable(R.drawable.list_ripple_lightblue_bottom));
                vh.mDivider.setVisibility(View.GONE);
            } else {
                vh.itemView.setForeground(mContext.getDrawable(R.drawable.list_ripple_lightblue_middle));
                vh.mDivider.setVisibility(View.VISIBLE);
            }

            // Applied on every bind so that a change in font scale reaches recycled rows.
            resizeFonts(vh);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (mIsNowPlaying) {
            if (hasFooter() && position == mTrackList.size()) {
                return 2;
            }

            return 1;
        } else {
            if (isHeaderPosition(position)) {
                return 0;
            }

            if (hasFooter() && position == mTrackList.size()) {
                return 2;
            }

            return 1;
        }
    }

    @Override
    public int getItemCount() {
        int count = mTrackList.size();

        // The footer adds one item only when there is at least one entry.
        if (hasFooter() && count > 0) {
            count++;
        }
        return count;
    }

    /**
     * Replaces the list with a new ArrayList and leaves the caller's list untouched. There is no
     * notify call here. In playlist mode an empty result stays empty, with no placeholder, so
     * nothing at all is shown.
     */
    public void setTrackList(List<TrackInfo> newTrackList) {
        if (newTrackList == null) {
            ELog.w("newTrackList is null.");
            return;
        }

        if (mIsNowPlaying) {
            mTrackList = new ArrayList<>();
            mTrackList.addAll(newTrackList);
        } else {
            mTrackList = new ArrayList<>();
            // The placeholder entry with audio id 0 takes index 0, which is what onBindViewHolder
            // uses to recognise the header.
            if (newTrackList != null && newTrackList.size() > 0) {
                TrackInfo info = new TrackInfo();
                info.setAudioId(0);
                mTrackList.add(0, info);
                mTrackList.addAll(newTrackList);
            }
        }
    }

    /**
     * Reads the two base font sizes from string resources by numeric id and parses the text before
     * "sp". Example: "18sp" gives 18.0. A failure leaves that field and every later one at its
     * default.
     */
    private void init() {
        try {
            // split("sp")[0] keeps whatever comes before the first "sp", so the string must begin
            // with a number for parseFloat to succeed.
            mFontNormal = Float.parseFloat(mContext.getResources().getString(34341161).split("sp")[0]);
            mFontSmall = Float.parseFloat(mContext.getResources().getString(34341155).split("sp")[0]);
            // getDimensionPixelSize returns whole pixels, so mImageSize is in pixels from here on.
            mImageSize = mContext.getResources().getDimensionPixelSize(R.dimen.list_album_image_size);
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * Converts dp to pixels with the display density. Example: 16 at density 3.0 gives 48.
     */
    public float dipToPx(Context context, float dpi) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpi, context.getResources().getDisplayMetrics());
    }

    /**
     * Scales the base sizes by the user's font scale. Example: 20 × 1.15 = 23 for the title.
     */
    public void resizeFonts(EditableItemViewHolder vh) {
        float font_scale = MusicUtils.getFontScale();

        float normalFontSize = mFontNormal * font_scale;
        float smallFontSize = mFontSmall * font_scale;
        // The image size is scaled in pixels and truncated to an int. Example: 144 × 1.15 = 165.6,
        // which gives 165.
        float imageSize = mImageSize * font_scale;

        // The sizes are applied as dip, so the system's own font scaling is not applied on top of
        // font_scale.
        vh.mLine1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, normalFontSize);
        vh.mLine2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, smallFontSize);
        vh.mDuration.setTextSize(TypedValue.COMPLEX_UNIT_DIP, smallFontSize);

        // The album icon's parent must be a RelativeLayout, or this cast throws.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vh.mAlbumIcon.getLayoutParams();
        params.width = (int) imageSize;
        params.height = (int) imageSize;
        vh.mAlbumIcon.setLayoutParams(params);
    }

    /**
     * Re-reads the unknown-artist label from the given context. Only rows bound after the call use
     * the new text.
     */
    public void reloadUnknownStrings(Context context) {
        mUnknownArtist = context.getString(R.string.unknown_artist_name);
    }

    public TrackQueryHandler getQueryHandler() {
        return mQueryHandler;
    }

    /**
     * Returns the live list itself, which in playlist mode includes the placeholder at index 0.
     */
    public ArrayList<TrackInfo> getTrackList() {
        return mTrackList;
    }

    /**
     * Has an effect only in queue mode and only after a now-playing row has been bound.
     */
    public void stopNowPlayingAnim() {
        if (mNowPlayingAnim != null && mIsNowPlaying) {
            mNowPlayingAnim.stop();
        }
    }

    public void startNowPlayingAnim() {
        if (mNowPlayingAnim != null && mIsNowPlaying) {
            mNowPlayingAnim.start();
        }
    }

    /**
     * Wraps the content resolver in an AsyncQueryHandler. Async queries deliver their cursor to
     * onQueryComplete, which refills the track list. Sync queries return the cursor directly to
     * the caller.
     */
    public class TrackQueryHandler extends AsyncQueryHandler {

        /**
         * Bundles the query parameters and is passed as the cookie of startQuery. onQueryComplete
         * does not read it.
         */
        class QueryArgs {
            public Uri uri;
            public String [] projection;
            public String selection;
            public String [] selectionArgs;
            public String orderBy;
        }

        TrackQueryHandler(ContentResolver res) {
            super(res);
        }

        /**
         * This overload uses token 0 and the URI unchanged for async queries, and a row limit of
         * 10 for sync ones.
         */
        public Cursor doQuery(Uri uri, String[] projection, String selection, String[] selectionArgs,
                              String orderBy, boolean async, boolean isFirstInitQuery) {
            ELog.i();

            // The async path returns null at once. Its result arrives later through
            // onQueryComplete.
            if (async) {
                Uri limitUri = uri;
                QueryArgs args = new QueryArgs();

                args.uri = uri;
                args.projection = projection;
                args.selection = selection;
                args.selectionArgs = selectionArgs;
                args.orderBy = orderBy;

                startQuery(0, args, limitUri, projection, selection, selectionArgs, orderBy);
                return null;
            }

            // Sync path: the cursor comes back directly, and the adapter's list is not updated.
            return MusicUtils.query(mContext, uri, projection, selection, selectionArgs, orderBy, 10);
        }
        /**
         * @param uri The URI to query.
         * @param projection the projection to use
         * @param selection the selection to use
         * @param selectionArgs the arguments to the selection to use
         * @param orderBy the order to sort the items into
         * @param async Whether the query should be an asynchronous query or not
         * @param limit limit for query e.g. limit = "10"
         * @return the Cursor for the list we're creating, or null.
         */
        public Cursor doQuery(Uri uri, String[] projection, String selection, String[] selectionArgs,
                              String orderBy, boolean async, String limit) {
            // The limit string is sent as a "limit" query parameter on the async URI and parsed as
            // an int for the sync query.
            ELog.i();

            // Only the URI passed to startQuery carries the limit. args.uri keeps the original
            // URI.
            if (async) {
                // Add limit clause to the URI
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

            // Integer.parseInt throws NumberFormatException if limit is not numeric.
            return MusicUtils.query(mContext, uri, projection, selection, selectionArgs, orderBy, Integer.parseInt(limit));
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            ELog.i();

            // Guard before the cursor is read, because reading a closed cursor would throw.
            if (cursor != null && cursor.isClosed()) {
                ELog.e("onQueryComplete - cursor.isClosed()");
                cursor.close();
                return;
            }

            // The token is not checked, so every completed query on this handler replaces the
            // list.
            ArrayList<TrackInfo> list = CursorUtils.makeTrackListFromPlaylist(cursor);
            setTrackList(list);
            // The activity is asked to refresh only after setTrackList has replaced the data.
            mActivityInfo.updateContent(null);

            // The same guard runs again after the activity update, and returns before the check
            // entries are reset.
            if (cursor != null && cursor.isClosed()) {
                ELog.e("onQueryComplete - cursor.isClosed()");
                cursor.close();
                return;
            }
            // Reset last, so selection state built for the old list does not carry over to the new
            // positions.
            initCheckListInfos();
        }
    }

    /**
     * Needed before any row click, because row clicks call this listener without a null check.
     */
    public void setClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
    }

    public void setLongClickListener(View.OnLongClickListener listener) {
        mOnLongClickListener = listener;
    }

    /**
     * Receives drag starts from DelayedDragHandler and drop notices from onDrop. It must be set
     * before any drop.
     */
    public void setOnDragStartListener(OnStartDragListener listener) {
        mDragStartListener = listener;
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition, RecyclerView.ViewHolder fromHolder, RecyclerView.ViewHolder toHolder) {
        // The last track's position, skipping the footer slot when there is one.
        int lastPosition = hasFooter() ? getItemCount() - 2 : getItemCount() - 1;

        if (fromPosition == getHeaderViewCount()) {
            if (getAllCount() == 1) {
                toHolder.itemView.setForeground(mContext.getDrawable(R.drawable.list_ripple_lightblue_top_bottom));
                if (toHolder instanceof EditableItemViewHolder) {
                    ((EditableItemViewHolder) toHolder).mDivider.setVisibility(View.GONE);
                }
            } else {
                toHolder.itemView.setForeground(mContext.getDrawable(R.drawable.list_ripple_lightblue_top));
                if (toHolder instanceof EditableItemViewHolder) {
                    ((EditableItemViewHolder) toHolder).mDivider.setVisibility(View.VISIBLE);
                }
            }
        } else if (fromPosition == lastPosition) {
            toHolder.itemView.setForeground(mContext.getDrawable(R.drawable.list_ripple_lightblue_bottom));
            if (toHolder instanceof EditableItemViewHolder) {
                ((EditableItemViewHolder) toHolder).mDivider.setVisibility(View.GONE);
            }
        } else {
            toHolder.itemView.setForeground(mContext.getDrawable(R.drawable.list_ripple_lightblue_middle));
            if (toHolder instanceof EditableItemViewHolder) {
                ((EditableItemViewHolder) toHolder).mDivider.setVisibility(View.VISIBLE);
            }
        }

        // Because of the placeholder at index 0 in playlist mode, adapter positions index
        // mTrackList directly here.
        Collections.swap(mTrackList, fromPosition, toPosition);
        // Each step overwrites mToPos, so onDrop commits one move from the first start to the
        // final target.
        mToPos = toPosition;
        notifyItemMoved(fromPosition, toPosition);

        return true;
    }

    @Override
    public void onItemDismiss(int position) {
        ELog.d();

        mTrackList.remove(position);

        // Example: the last track is removed with a footer present, so positions 0 and 1 are
        // removed together.
        if (mTrackList.size() == 0 && hasFooter()) {
            notifyItemRangeRemoved(position, 2);
        } else {
            notifyItemRemoved(position);
        }
    }

    /**
     * Only position 0 counts as the header, and getItemViewType asks this only in playlist mode.
     */
    public boolean isHeaderPosition(int position) {
        return position == 0;
    }
}
