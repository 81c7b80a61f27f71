/*
 * Binds a cursor of albums into a grid with a header row, album tiles and a footer, and drives a
 * checkbox selection mode over those tiles. Each tile is keyed by its adapter position in two
 * shared maps: the check state records inherited from the base class and a map of album-art image
 * views. Binding fills both maps, and the select-all, single-check and mode on/off methods walk
 * them to flip check boxes and run scale animations. Binding also loads album art, marks the
 * currently playing album, and scales text sizes by the user's grid font scale.
 */
package com.lge.music.ui.adapter.entryscreen;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.provider.MediaStore;
import android.util.LongSparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.lge.music.R;
import com.lge.music.ad.MusicAdManager;
import com.lge.music.config.MusicConfig;
import com.lge.music.data.albumart.loader.AlbumartLoader;
import com.lge.music.ui.ImageViewForGridView;
import com.lge.music.ui.adapter.common.selectableadapter.CursorRecyclerViewSelectableAdapter;
import com.lge.music.ui.common.pinchApi.ExTextView;
import com.lge.music.ui.common.recyclerview.CheckListInfo;
import com.lge.music.ui.common.recyclerview.MusicFooterViewHolder;
import com.lge.music.ui.headerview.AlbumsHeaderView;
import com.lge.music.ui.selectmode.IDeleteAnimation;
import com.lge.music.ui.selectmode.ISelectableActivity;
import com.lge.music.util.AsyncInflateManager;
import com.lge.music.util.ELog;
import com.lge.music.util.MusicServiceHelper;
import com.lge.music.util.MusicUtils;
import com.lge.music.util.ThemeUtils;

/**
 * The cursor's rows include the header row, whose album id is 0; adapter positions and cursor
 * positions are used interchangeably throughout.
 */
public class AlbumsListAdapter extends CursorRecyclerViewSelectableAdapter<RecyclerView.ViewHolder> implements MusicUtils.Defs{

    private View.OnLongClickListener mOnLongClickListener;
    private View.OnClickListener mOnClickListener;

    /**
     * Holds the drawable of the most recently bound now-playing indicator only, so start and stop
     * act on that one tile plus the header.
     */
    private AnimationDrawable mNowPlayingAnim = null;

    private IGridViewInfo mFragment;

    private int mIdIdx;
    private int mAlbumIdx;
    private int mArtistIdx;

    /**
     * Defaults in dip, kept if init() cannot parse the platform resources.
     */
    private float mFontNormal = 20;
    private float mFontSmall = 15;
    /**
     * Refreshed from MusicUtils on every item bind, before resizeFonts multiplies it into both
     * sizes.
     */
    private float mFontScale = 1.0f;

    private String mUnknownAlbum;
    private String mUnknownArtist;

    private AlbumartLoader mAlbumartLoader;

    /**
     * Maps adapter position to the album-art view bound there, with the view's tag holding the
     * position it was last bound to. It is null until initGridImageViews() runs, so that call must
     * come before any bind, checkbox click or select-all.
     */
    private LongSparseArray<ImageViewForGridView> mImageViews;

    private AlbumsHeaderView mAlbumHeaderView;

    /**
     * Milliseconds for the check and uncheck scale animations of visible tiles.
     */
    private static final int GRID_ITEM_SELECT_ANIMATION_DURATION = 200;

    /**
     * Header view whose accessibility importance follows selection mode, so the dimmed header is
     * skipped by screen readers while items are being selected.
     */
    private View mAccessibilityRoot;

    public AlbumsListAdapter(Context con, AlbumartLoader loader, Cursor cursor, IGridViewInfo fragment) {
        super(con, cursor);
        ELog.d();
        mAlbumartLoader = loader;
        mFragment = fragment;
        mUnknownAlbum = getContext().getString(R.string.unknown_album_name);
        mUnknownArtist = getContext().getString(R.string.unknown_artist_name);

        mAlbumHeaderView = new AlbumsHeaderView(getContext(), mAlbumartLoader);

        // Syncs the record tagged on the box with the box's state, then finds the tile's image
        // view. It looks up the record's position key in the check map and reads the image view
        // stored under that key. A failed lookup is logged and only skips the animation.
        mCheckBoxClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox checkBox = (CheckBox) v;
                CheckListInfo info = (CheckListInfo) checkBox.getTag();
                info.setChecked(checkBox.isChecked());

                if (mSelectableActivity == null) {
                    ELog.d("mSelectableActivity is null");
                    return;
                }
                ImageViewForGridView imageView = null;
                try {
                    int index = mCheckedInfos.indexOfValue(info);
                    long key = mCheckedInfos.keyAt(index);
                    imageView = mImageViews.get(key);
                } catch (Exception e) {
                    ELog.w(e.toString());
                }
                if (imageView != null) {
                    animationForCheckItem(imageView, info.isChecked(), GRID_ITEM_SELECT_ANIMATION_DURATION);
                }

                // Title bar and command state are refreshed after every toggle so the count and
                // the all-checked state track the box.
                mSelectableActivity.setCheckedTitleBar(mSelectableActivity.isCheckedAll());
                mSelectableActivity.updateTitleAndCommand();
            }
        };

        // Column indices must exist before the first bind, which reads them from each row.
        getColumnIndices(cursor);
        init();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        ELog.d();
        // create view: 0 is the header, 2 is the footer
        if(viewType == 0) {
            // A view taken from the pre-inflated map is used when present; otherwise the header is
            // inflated here against the parent.
            View view = AsyncInflateManager.getInstance(parent.getContext()).getInflatedItemFromMap(R.layout.album_header_container);

            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.album_header_container, parent, false);
            } else {
                ELog.d("async succeed : header view");
                // A pre-inflated view was not inflated against this parent, so it gets full width
                // and wrap-content height explicitly.
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(params);
            }
            holder = mAlbumHeaderView.createHeaderViewHolder(view);

            // The ad slot is shown and attached only when the screen supports ads; otherwise it is
            // hidden and its container released.
            if (MusicConfig.SUPPORT_INAPPAD && MusicAdManager.getInstance() != null) {
                RelativeLayout adContainer = view.findViewById(R.id.ad_view);
                if (MusicAdManager.isAdSupportedScreen(getContext())) {
                    adContainer.setVisibility(View.VISIBLE);
                    MusicAdManager.getInstance().attachTo(getContext(), adContainer, 67, null);
                } else {
                    adContainer.setVisibility(View.GONE);
                    MusicAdManager.getInstance().removeAdContainer(67);
                }
            }
        } else if(viewType == 2) {
            holder = getFooterViewHolder(parent);
        } else {
            View itemView = AsyncInflateManager.getInstance(parent.getContext()).getInflatedItemFromMap(R.layout.grid_list_item);

            if (itemView == null ) {
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_list_item, parent, false);
            } else {
                ELog.d("async succeed : list_item");
            }

            holder = new AlbumViewHolder(itemView);

            final RecyclerView.ViewHolder viewHolder = holder;
            // Both listeners delegate to the fragment-supplied listeners without a null check, so
            // setClickListener and setOnLongClickListener must be called before the user can touch
            // an item.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	mOnClickListener.onClick(v);
                }
            });

            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ELog.d();
                    // In selection mode a long press behaves like a tap, toggling the item instead
                    // of opening the long-press action; either way the event is consumed.
                    if (mSelectableActivity != null && mSelectableActivity.isSelectionMode()) {
                        viewHolder.itemView.setHapticFeedbackEnabled(true);
                        mOnClickListener.onClick(v);
                        return true;
                    }

                    viewHolder.itemView.setHapticFeedbackEnabled(true);
                    mOnLongClickListener.onLongClick(v);
                    return true;
                }
            });

            holder.itemView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    // Keeps accessibility services from offering a long-press action while it
                    // would only toggle the item.
                    if (mSelectableActivity != null && mSelectableActivity.isSelectionMode()) {
                        info.setLongClickable(false);
                        info.removeAction(AccessibilityNodeInfo.ACTION_LONG_CLICK);
                    }
                }
            });
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor, int position) {
        if (holder instanceof AlbumsHeaderView.AlbumHeaderViewHolder) {
            // Only a header row whose id is 0 builds the header. The album count passed excludes
            // that row: a cursor of 11 rows reports 10 albums.
            if (cursor.getLong(mIdIdx) == 0L) {
                mAlbumHeaderView.createHeaderView(holder, cursor.getCount() - 1);
                mAlbumHeaderView.setHeaderViewClickListener(holder);

                mHeaderDimmedLayout = ((AlbumsHeaderView.AlbumHeaderViewHolder) holder).getHeaderViewDimmedLayout();
                mAccessibilityRoot = ((AlbumsHeaderView.AlbumHeaderViewHolder) holder).getAccessibilityRootLayout();

                if (mSelectableActivity != null && mSelectableActivity.isSelectionMode() && mFragment.isCurrentFragment()) {
                    if (mHeaderDimmedLayout != null) {
                        mHeaderDimmedLayout.setVisibility(View.VISIBLE);
                    }
                    if (mAccessibilityRoot != null) {
                        mAccessibilityRoot.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    }
                } else {
                    if (mHeaderDimmedLayout != null) {
                        mHeaderDimmedLayout.setVisibility(View.GONE);
                    }
                    if (mAccessibilityRoot != null) {
                        mAccessibilityRoot.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                    }
                }
            }

        } else if (!(holder instanceof MusicFooterViewHolder)) {
            // Update font size.
            mFontScale = MusicUtils.getGridFontScale();

            AlbumViewHolder vh = (AlbumViewHolder) holder;
            String name = cursor.getString(mAlbumIdx);

            // A null name or the MediaStore unknown marker shows the localized unknown-album text;
            // the artist line below follows the same rule.
            boolean unknown = name == null || name.equals(MediaStore.UNKNOWN_STRING);
            if (unknown) {
                name = mUnknownAlbum;
            }

            // Right-to-left locales still lay both lines out left to right.
            if (MusicUtils.isR2LLanguage()) {
                vh.mLine1.setTextDirection(View.TEXT_DIRECTION_LTR);
                vh.mLine2.setTextDirection(View.TEXT_DIRECTION_LTR);
            }

            vh.mLine1.setText(name);
            name = cursor.getString(mArtistIdx);
            if (name == null || name.equals(MediaStore.UNKNOWN_STRING)) {
                name = mUnknownArtist;
            }
            vh.mLine2.setText(name);

            ImageViewForGridView iv = vh.mIcon;

            long id = cursor.getLong(mIdIdx);

            // The first bind of a position creates an unchecked record holding the album id and
            // this tile's check layout. The stub is tagged with that record so a later stub
            // inflation can hand it to the new checkbox.
            if (mCheckedInfos.get(position) == null) {
                mCheckedInfos.append((long)position, new CheckListInfo(id, false, vh.mCheckLayout));
                if (vh.mViewStub != null) {
                    vh.mViewStub.setTag(mCheckedInfos.get((long)position));
                }
                mCheckedInfos.get((long)position).setViewStub(vh.mViewStub);

                if (mFragment.isCurrentFragment()) {
                    // A ViewStub inflates only once; a second inflate throws
                    // IllegalStateException, so the already inflated box is found by id instead.
                    // The finally block clears the stub on both holder and record so no later path
                    // tries to inflate it again.
                    if (mIsNeedToInflateViewStub && vh.mViewStub != null) {
                        try {
                            vh.mCheckBox = (CheckBox) vh.mViewStub.inflate();
                        } catch (IllegalStateException e) {
                            vh.mCheckBox = (CheckBox) vh.mCheckLayout.findViewById(R.id.check);
                        } finally {
                            vh.mViewStub = null;
                            mCheckedInfos.get((long)position).setViewStub(null);
                        }
                    }
                }
                if (vh.mCheckBox != null) {
                    vh.mCheckBox.setChecked(false);
                    vh.mCheckBox.setTag(mCheckedInfos.get((long)position));
                }
            } else {
                // A known position keeps its record's check state but takes this holder's stub and
                // check layout, since recycled holders move between positions.
                CheckListInfo info = mCheckedInfos.get((long)position);
                info.setViewStub(vh.mViewStub);

                // While a delete animation runs, each rebound check layout is queued for hiding
                // when selection mode ends and its record is unchecked.
                if (mSelectableActivity instanceof IDeleteAnimation && ((IDeleteAnimation)mSelectableActivity).isDeleteAnimationRunning() && info.getCheckLayout() != null) {
                    needToBeAnimatedViews.add(info.getCheckLayout());
                    info.setChecked(false);
                }

                if(vh.mViewStub != null) {
                    vh.mViewStub.setTag(info);
                }

                if (mFragment.isCurrentFragment()) {
                    if (mIsNeedToInflateViewStub && vh.mViewStub != null) {
                        try {
                            vh.mCheckBox = (CheckBox) vh.mViewStub.inflate();
                        } catch (IllegalStateException e) {
                            vh.mCheckBox = (CheckBox) vh.mCheckLayout.findViewById(R.id.check);
                        } finally {
                            vh.mViewStub = null;
                            info.setViewStub(null);
                        }
                    }
                }
                if (vh.mCheckBox != null) {
                    vh.mCheckBox.setChecked(info.isChecked());
                    vh.mCheckBox.setTag(info);
                }
                info.setCheckLayout(vh.mCheckLayout);
            }

            // Both branches store this view under the position and stamp the position on the
            // view's tag. When a recycled view moves, its old key still points to it, but the tag
            // now names the new position, which is how animationAllGridItems spots stale entries.
            if (mImageViews.get((long)position) == null) {
                iv.setTag(Integer.valueOf(position));
                mImageViews.append((long)position, iv);
            } else {
                mImageViews.remove((long)position);
                iv.setTag(Integer.valueOf(position));
                mImageViews.append((long)position, iv);
            }
            if (vh.mCheckBox != null) {
                // Not clickable, so touches fall through to the item view's own click handling
                // rather than toggling the box directly.
                vh.mCheckBox.setOnClickListener(mCheckBoxClickListener);
                vh.mCheckBox.setClickable(false);

                // A checked tile starts at 80% scale and an unchecked one at full scale, matching
                // where the check animations end.
                if (vh.mCheckBox.isChecked()) {
                    iv.setScaleX(0.8f);
                    iv.setScaleY(0.8f);
                } else {
                    iv.setScaleX(1);
                    iv.setScaleY(1);
                }
            }

            // Check layouts show only while selection mode is on and this fragment is the current
            // one.
            if (mSelectableActivity != null && mSelectableActivity.isSelectionMode() && mFragment.isCurrentFragment()) {
                vh.mCheckLayout.setVisibility(View.VISIBLE);
            } else {
                vh.mCheckLayout.setVisibility(View.GONE);
            }

            // Art loading failures are logged; the tile keeps its text and state.
            try {
                iv.setVisibility(View.VISIBLE);
                mAlbumartLoader.loadImage(String.valueOf(id), iv);
            } catch (Exception e) {
                ELog.e(e.toString());
            }

            long mCurrentAlbumId = MusicServiceHelper.getCurrentAlbumId();
            ImageView playIndicator = vh.mPlayIndicator;

            // An album is marked as now playing only when the global play type equals the value
            // checked here and its id matches the service's current album id.
            if ((MusicUtils.mPlayType == 900)
                    && (mCurrentAlbumId == id)) {
                playIndicator.setVisibility(View.VISIBLE);

                playIndicator.setImageResource(R.drawable.now_playing_with_border);
                mNowPlayingAnim = (AnimationDrawable) playIndicator.getDrawable();

                vh.mLine1.setTextColor(getContext().getColor(R.color.app_color_accent));
                vh.mLine2.setTextColor(getContext().getColor(R.color.app_color_accent_70));

                try {
                    // Stopping before starting restarts the frame animation from its first frame;
                    // when paused it is left stopped.
                    if (MusicServiceHelper.isPlaying()) {
                        mNowPlayingAnim.stop();
                        mNowPlayingAnim.start();
                    } else {
                        mNowPlayingAnim.stop();
                    }
                } catch (NullPointerException e) {
                    ELog.e(e.toString());
                }
            } else {
                // Non-playing tiles drop the indicator and return to the theme's primary and
                // secondary text colors, undoing any accent from a recycled tile.
                playIndicator.setBackground(null);
                playIndicator.setVisibility(View.GONE);
                vh.mLine1.setTextColor(ThemeUtils.getColorTextColorPrimaryFromTheme(getContext()));
                vh.mLine2.setTextColor(ThemeUtils.getColorTextColorSecondaryFromTheme(getContext()));
            }
            resizeFonts(vh);
        }
    }

    @Override
    public RecyclerView.ViewHolder getFooterViewHolder(ViewGroup parent, boolean onCreate) {
        View listFooterView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_footer,
                parent, false);
        return new MusicFooterViewHolder(listFooterView);
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        ELog.LogI("AlbumBrowserFragment.java", "swapCursor", "");
        // Indices are taken from the new cursor before the base class swaps it in, so rows bound
        // from it use matching columns. A null cursor leaves the old indices in place.
        getColumnIndices(cursor);
        return super.swapCursor(cursor);
    }

    /**
     * Each value is read as text and cut at "dip", so "18.0dip" parses to 18.0. A missing resource
     * or an unparsable value is logged and the defaults stay in force.
     */
    public void init() {
        try {
            // platform font size resources, given as "<size>dip"
            String temp = getContext().getResources().getString(34341745);
            mFontNormal = Float.parseFloat(temp.split("dip")[0]);
            temp = getContext().getResources().getString(34341235);
            mFontSmall = Float.parseFloat(temp.split("dip")[0]);
        } catch (Exception e) {
            ELog.e(e.toString());
        }
    }

    /**
     * Caches the tile's views. The checkbox stays null until its ViewStub is inflated on entering
     * selection mode.
     */
    private class AlbumViewHolder extends RecyclerView.ViewHolder {

        ExTextView mLine1;
        ExTextView mLine2;
        ImageView mPlayIndicator;
        ImageViewForGridView mIcon;
        View mItemView;
        FrameLayout mCheckLayout;
        CheckBox mCheckBox;
        ViewStub mViewStub;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            mLine1 = (ExTextView) itemView.findViewById(R.id.line1);
            mLine2 = (ExTextView) itemView.findViewById(R.id.line2);
            mPlayIndicator = (ImageView) itemView.findViewById(R.id.play_indicator);
            mIcon = (ImageViewForGridView) itemView.findViewById(R.id.icon);

            // The rounded drawable is set as the background and clipping to outline is enabled, so
            // the album art is cut to that rounded shape.
            GradientDrawable shape = (GradientDrawable)getContext().getDrawable(R.drawable.thumbnail_albumart_rounding_grid);
            mIcon.setBackground(shape);
            mIcon.setClipToOutline(true);

            mItemView = itemView;

            mCheckLayout = (FrameLayout) itemView.findViewById(R.id.checklayout);
            mViewStub = (ViewStub) itemView.findViewById(R.id.stub);
        }
    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks the album id,
     * album or artist column.
     */
    private void getColumnIndices(Cursor cursor) {
        String methodName = "getColumnIndices";
        String className = "AlbumBrowserFragment.java";
        ELog.LogD(className, methodName, "");

        if (cursor != null) {
            mIdIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums._ID);
            mAlbumIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM);
            mArtistIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ARTIST);
        }
    }

    /**
     * Both lines are scaled by the same factor: with a scale of 1.2 the defaults become 24 and 18
     * dip.
     */
    public void resizeFonts(AlbumViewHolder vh) {
        float fontSizeNormal = mFontNormal * mFontScale;
        float fontSizeSmall = mFontSmall * mFontScale;

        vh.mLine1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSizeNormal);
        vh.mLine2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSizeSmall);
    }

    /**
     * Stops the last bound tile's indicator and the header's indicator; earlier tiles' indicators
     * are not tracked here.
     */
    public void stopNowPlayingAnim() {
        if (mNowPlayingAnim != null) {
            mNowPlayingAnim.stop();
        }

        mAlbumHeaderView.stopNowPlayingAnim();
    }

    public void startNowPlayingAnim() {
        if (mNowPlayingAnim != null) {
            mNowPlayingAnim.start();
        }

        mAlbumHeaderView.startNowPlayingAnim();
    }

    public void setClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        mOnLongClickListener = listener;
    }

    @Override
    public void setAllItemChecked(boolean isChecked) {
        ELog.d();
        if (mSelectableActivity == null) {
            ELog.d("mSelectableActivity is null");
            return;
        }

        if (getCursor() == null) {
            ELog.w("cursor is null");
            return;
        }

        animationAllGridItems(isChecked);

        if (mCheckedInfos.size() != 0 && isChecked) {
            int listSize = getCursor().getCount();
            for (int i = mHeaderViewCount; i < listSize; i++) {
                getCursor().moveToPosition(i);
                long key = getCursor().getLong(mIdIdx);
                if (mCheckedInfos.get((long)i) == null) {
                    mCheckedInfos.append((long)i, new CheckListInfo(key, isChecked));
                } else {
                    CheckListInfo info = mCheckedInfos.get((long)i);
                    info.setChecked(isChecked);

                    FrameLayout checkLayout = (FrameLayout) info.getCheckLayout();
                    if (checkLayout != null) {
                        CheckBox checkBox = checkLayout.findViewById(R.id.check);
                        if (checkBox != null) {
                            checkBox.setChecked(isChecked);
                        }
                    }
                }
            }
        } else {
            int listSize = getCursor().getCount();
            for (int i = mHeaderViewCount; i < listSize; i++) {
                getCursor().moveToPosition(i);
                long key = getCursor().getLong(mIdIdx);
                if (mCheckedInfos.get((long)i) == null) {
                    mCheckedInfos.append((long)i, new CheckListInfo(key, isChecked));

                } else {
                    CheckListInfo info = mCheckedInfos.get((long)i);
                    info.setChecked(isChecked);

                    FrameLayout checkLayout = (FrameLayout) info.getCheckLayout();
                    if (checkLayout != null) {
                        CheckBox checkBox = (CheckBox) checkLayout.findViewById(R.id.check);
                        if (checkBox != null) {
                            checkBox.setChecked(isChecked);
                        }
                    }
                }
            }
        }
    }

    /**
     * Moves the cursor to the position to read its album id, so the position must be a valid
     * cursor row. An unbound position only gets a new record, with no box and no animation.
     */
    public void setItemChecked(int position, boolean isChecked) {
        ELog.d();
        getCursor().moveToPosition(position);
        long key = getCursor().getLong(mIdIdx);

        CheckBox cBox = null;
        if (mCheckedInfos.get((long)position) == null) {
            mCheckedInfos.append((long)position, new CheckListInfo(key, isChecked));
        } else {
            CheckListInfo info = mCheckedInfos.get((long)position);
            info.setChecked(isChecked);

            FrameLayout checkLayout = (FrameLayout) info.getCheckLayout();
            if (checkLayout != null) {
                // A box whose stub is still pending is inflated now; an already inflated stub
                // throws and the box is found by id. Either way the record's stub is cleared.
                ViewStub viewStub = info.getViewStub();
                if (viewStub != null) {
                    try {
                        cBox = (CheckBox) viewStub.inflate();
                    } catch (IllegalStateException e) {
                        cBox = (CheckBox) checkLayout.findViewById(R.id.check);
                    } finally {
                        info.setViewStub(null);
                    }
                } else {
                    cBox = (CheckBox) checkLayout.findViewById(R.id.check);
                }

                if (cBox != null) {
                    cBox.setChecked(isChecked);
                    cBox.setTag(info);
                }
            }
        }

        if (cBox != null) {
            cBox.setOnClickListener(mCheckBoxClickListener);
            cBox.setClickable(false);
            CheckListInfo info = mCheckedInfos.get((long)position);
            // The record's key in the check map is the position itself, and it selects the image
            // view to animate.
            int idx = mCheckedInfos.indexOfValue(info);
            key = mCheckedInfos.keyAt(idx);

            animationForCheckItem(mImageViews.get(key), cBox.isChecked(), GRID_ITEM_SELECT_ANIMATION_DURATION);
        }
    }

    /**
     * Replaces the position-to-view map with an empty one; every tile must be rebound before
     * animations can reach its view again.
     */
    public void initGridImageViews() {
        if (mImageViews != null) {
            mImageViews.clear();
            mImageViews = null;
        }
        mImageViews = new LongSparseArray<ImageViewForGridView>();
    }

    /**
     * Skipped entirely during a delete animation. For each tracked view, skips records already in
     * the target state and stale entries whose tag no longer matches their key. Visible tiles
     * animate over the standard duration; hidden ones jump to the end state with a duration of 0.
     */
    private void animationAllGridItems(boolean isChecked) {
        ELog.d();
        if (mSelectableActivity instanceof IDeleteAnimation && ((IDeleteAnimation)mSelectableActivity).isDeleteAnimationRunning()) {
            ELog.d("DeleteAnimation is running");
            return;
        }

        for (int i = 0; i < mImageViews.size(); i++) {
            ImageViewForGridView imageView = mImageViews.valueAt(i);
            if (imageView == null) {
                continue;
            }

            long key = mImageViews.keyAt(i);
            int position = (Integer) imageView.getTag();
            CheckListInfo info = mCheckedInfos.get(key);

            if (info != null && info.isChecked() == isChecked) {
                ELog.d("Don't need to animte");
                continue;
            }

            if (position != key) {
                ELog.d("this view is reused. position = " + position + ", key = " + key);
                continue;
            }

            if (imageView.isShown()) {
                animationForCheckItem(imageView, isChecked, GRID_ITEM_SELECT_ANIMATION_DURATION);
            } else {
                animationForCheckItem(imageView, isChecked, 0);
            }
        }
    }

    @Override
    public long[] getCheckedAudioIdList() {
        long[] checkedList = getCheckedList();
        if (checkedList == null) {
            ELog.d("checkedList is null");
            return null;
        }

        return MusicUtils.getSongListForAlbums(getContext(), checkedList);
    }

    private void animationForCheckItem(ImageViewForGridView imageView,
            boolean isChecked, int duration) {
        if (imageView == null) {
            ELog.d("imageView is null");
            return;
        }

        // Any scale left below 1 is reset to full size first, so each animator is started from a
        // scale of 1.
        if (imageView.getScaleX() < 1) {
            imageView.setScaleX(1);
        }

        if (imageView.getScaleY() < 1) {
            imageView.setScaleY(1);
        }

        if (isChecked) {
            imageView.startCheckedAnimator(duration);
        } else {
            imageView.startUnCheckedAnimator(duration);
        }
    }

    @Override
    public void setSelectModeOn(ISelectableActivity selectableActivity) {
        // Sets the flag that makes later binds inflate checkbox stubs, then prepares every tile
        // already tracked. Each shown check layout gets its pending stub inflated, and the new box
        // receives the stub's tag, which is the position's record, so the click listener can find
        // it.
        ELog.d("selectableActivity = " + selectableActivity);
        mIsNeedToInflateViewStub = true;
        mSelectableActivity = selectableActivity;

        for (int i = 0; i < mCheckedInfos.size(); i++) {
            CheckListInfo info = mCheckedInfos.valueAt(i);
            FrameLayout checkLayout = (FrameLayout) info.getCheckLayout();
            if (checkLayout != null) {
                checkLayout.setVisibility(View.VISIBLE);

                CheckBox cBox = null;
                ViewStub viewStub = info.getViewStub();
                if (viewStub != null) {
                    try {
                        cBox = (CheckBox) viewStub.inflate();
                        cBox.setTag(viewStub.getTag());
                    } catch (IllegalStateException e) {
                        ELog.d(e.toString());
                    } finally {
                        info.setViewStub(null);
                    }
                }

                if (cBox != null) {
                    cBox.setOnClickListener(mCheckBoxClickListener);
                    cBox.setClickable(false);
                }
            }
        }

        // The header is dimmed and hidden from accessibility services while selection mode is on.
        if (mHeaderDimmedLayout != null) {
            mHeaderDimmedLayout.setVisibility(View.VISIBLE);
        }

        if (mAccessibilityRoot != null) {
            mAccessibilityRoot.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }

        mCanNotBeSharedFileCount = 0;
    }

    @Override
    public void setSelectModeOff() {
        ELog.d();
        // Runs before the records are cleared, so only tiles still checked animate back to full
        // size; afterwards every record would already match and be skipped.
        animationAllGridItems(false);

        // Check layouts queued during a delete animation are hidden, since their records may no
        // longer point at them.
        for (int i = 0; i < needToBeAnimatedViews.size(); i++) {
            needToBeAnimatedViews.get(i).setVisibility(View.GONE);
        }

        // Every record is unchecked and any inflated box cleared, and each check layout is hidden.
        for (int i = 0; i < mCheckedInfos.size(); i++) {
            CheckListInfo info = mCheckedInfos.valueAt(i);
            info.setChecked(false);

            FrameLayout checkLayout = (FrameLayout) info.getCheckLayout();
            if (checkLayout != null) {
                CheckBox checkBox = (CheckBox) checkLayout.findViewById(R.id.check);
                if (checkBox != null) {
                    checkBox.setChecked(false);
                }

                checkLayout.setVisibility(View.GONE);
            }
        }

        // Restores the header's look and its normal accessibility importance after selection mode
        // ends.
        if (mHeaderDimmedLayout != null) {
            mHeaderDimmedLayout.setVisibility(View.GONE);
        }

        if (mAccessibilityRoot != null) {
            mAccessibilityRoot.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
        }

    }
}
