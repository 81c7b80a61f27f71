/*
 * Shows a MediaStore artists cursor as a RecyclerView grid made of a header, artist tiles and a
 * footer, with a selection mode that puts a checkbox on each tile. onCreateViewHolder picks a
 * layout by view type (0 header, 2 footer, any other a tile) and reuses views pre-inflated by
 * AsyncInflateManager when there are any. onBindViewHolder fills tiles from cursor columns whose
 * indices are cached by getColumnIndices in the constructor and in swapCursor. Check state per
 * adapter position lives in the inherited mCheckedInfos, and the icon last bound at each position
 * lives in mImageViews; checkbox clicks, setItemChecked and setAllItemChecked use both maps to
 * drive the icon scale animations. initGridImageViews must run before the first tile is bound,
 * because mImageViews starts out null and binding reads it.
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
import com.lge.music.data.albumart.loader.AlbumartWorker;
import com.lge.music.ui.ImageViewForGridView;
import com.lge.music.ui.adapter.common.selectableadapter.CursorRecyclerViewSelectableAdapter;
import com.lge.music.ui.common.pinchApi.ExTextView;
import com.lge.music.ui.common.recyclerview.CheckListInfo;
import com.lge.music.ui.common.recyclerview.MusicFooterViewHolder;
import com.lge.music.ui.headerview.ArtistsHeaderView;
import com.lge.music.ui.selectmode.IDeleteAnimation;
import com.lge.music.ui.selectmode.ISelectableActivity;
import com.lge.music.util.AsyncInflateManager;
import com.lge.music.util.ELog;
import com.lge.music.util.MusicServiceHelper;
import com.lge.music.util.MusicUtils;
import com.lge.music.util.ThemeUtils;

public class ArtistsListAdapter extends CursorRecyclerViewSelectableAdapter<RecyclerView.ViewHolder> implements MusicUtils.Defs {

    private String mUnknownAlbum;
    /**
     * Localized label shown in place of a null or MediaStore unknown artist name.
     */
    private String mUnknownArtist;
    /**
     * Column indices into the current cursor, refreshed whenever a new cursor is swapped in.
     */
    private int mIdIdx;
    private int mArtistIdx;
    private int mNumAlbumIdx;
    private int mNumSongIdx;
    /**
     * Animation of the most recently bound now-playing indicator, kept so startNowPlayingAnim and
     * stopNowPlayingAnim can control it without a rebind.
     */
    private AnimationDrawable mNowPlayingAnim = null;
    private AlbumartLoader mAlbumartLoader;
    /**
     * Base text sizes in dip, which init may replace with platform values; mFontScale is read
     * again on every tile bind.
     */
    private float mFontNormal = 20.0f;
    private float mFontSmall = 15.0f;
    private float mFontScale = 1.0f;
    /**
     * Reports whether this grid's fragment is the current one, and selection visuals apply only
     * then.
     */
    private IGridViewInfo mFragment;
    private View.OnClickListener mOnClickListener;
    private ArtistsHeaderView mArtistsHeaderView;
    private View.OnLongClickListener mOnLongClickListener;
    /**
     * Maps an adapter position to the icon bound there; each icon also stores its position as its
     * tag, so a recycled icon shows up as a tag that differs from its key.
     */
    private LongSparseArray<ImageViewForGridView> mImageViews;
    /**
     * Icon check and uncheck animation length in milliseconds.
     */
    private static final int GRID_ITEM_SELECT_ANIMATION_DURATION = 200;
    private View mAccessibilityRoot;

    public ArtistsListAdapter(Context context, AlbumartLoader albumartLoader, Cursor c, IGridViewInfo fragment) {
        super(context, c);
        ELog.d();
        mAlbumartLoader = albumartLoader;
        mFragment  = fragment;
        mUnknownAlbum = getContext().getString(R.string.unknown_album_name);
        mUnknownArtist = getContext().getString(R.string.unknown_artist_name);
        mArtistsHeaderView = new ArtistsHeaderView(getContext(), albumartLoader);

        // The checkbox tag is the CheckListInfo set during bind, so the box's new state is copied
        // into it first. The icon is then found by looking up the mCheckedInfos key that holds
        // this same info object; if the info is not in the map, indexOfValue gives -1 and keyAt
        // throws, which is caught and logged, and the animation is skipped.
        mCheckBoxClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox checkBox = (CheckBox) v;
                CheckListInfo checkListInfo = (CheckListInfo) checkBox.getTag();
                checkListInfo.setChecked(checkBox.isChecked());

                if (mSelectableActivity == null) {
                    ELog.d("mSelectableActivity is null");
                    return;
                }
                ImageViewForGridView imageViewForGridView = null;
                try {
                    imageViewForGridView = mImageViews.get(mCheckedInfos.keyAt(mCheckedInfos.indexOfValue(checkListInfo)));
                } catch (Exception e) {
                    ELog.w(e.toString());
                }

                if (imageViewForGridView != null) {
                    animationForCheckItem(imageViewForGridView, checkListInfo.isChecked(), GRID_ITEM_SELECT_ANIMATION_DURATION);
                }

                // Refreshes the title bar's select-all state and the command buttons after each
                // toggle.
                mSelectableActivity.setCheckedTitleBar(mSelectableActivity.isCheckedAll());
                mSelectableActivity.updateTitleAndCommand();
            }
        };

        // Column indices must be cached before any bind reads the cursor; init then loads the
        // platform font sizes.
        getColumnIndices(c);
        init();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ELog.d();
        RecyclerView.ViewHolder viewHolder = null;
        // view type 0: header
        if(viewType == 0) {
            // Takes a header view pre-inflated in the background if one is ready, and otherwise
            // inflates one now.
            View headerView = AsyncInflateManager.getInstance(parent.getContext()).getInflatedItemFromMap(R.layout.common_header_container);

            if (headerView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                headerView = inflater.inflate(R.layout.common_header_container, parent, false);
            } else {
                ELog.d("async succeed : header view");
                // Gives the pre-inflated header full-width, wrap-content params; the fallback
                // inflate gets its params from the parent instead.
                headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            viewHolder = mArtistsHeaderView.createHeaderViewHolder(headerView);

            // The ad slot is used only when the in-app ad feature is on and a manager exists; on
            // screens without ad support the slot is hidden and its container is removed.
            if (MusicConfig.SUPPORT_INAPPAD && MusicAdManager.getInstance() != null) {
                RelativeLayout adLayout = headerView.findViewById(R.id.ad_view);
                // 68: ad container id of the artists screen
                if (MusicAdManager.isAdSupportedScreen(getContext())) {
                    adLayout.setVisibility(View.VISIBLE);
                    MusicAdManager.getInstance().attachTo(getContext(), adLayout, 68, null);
                } else {
                    adLayout.setVisibility(View.GONE);
                    MusicAdManager.getInstance().removeAdContainer(68);
                }
            }
        } else if (viewType == 2) {
            // view type 2: footer
            viewHolder = getFooterViewHolder(parent);
        } else {
            View itemView = AsyncInflateManager.getInstance(parent.getContext()).getInflatedItemFromMap(R.layout.grid_list_item);

            if (itemView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                itemView = inflater.inflate(R.layout.grid_list_item, parent, false);
            } else {
                ELog.d("async succeed : list_item");
            }
            viewHolder = new NewArtistViewHolder(itemView);

            // Tile taps go to the listener given to setClickListener, so that listener must be set
            // before tiles can be tapped.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnClickListener.onClick(view);
                }
            });

            final RecyclerView.ViewHolder vh = viewHolder;
            // In selection mode a long press acts like a tap and toggles the tile; otherwise it
            // goes to the registered long-click listener. Both paths consume the event.
            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    ELog.d();
                    if (mSelectableActivity != null && mSelectableActivity.isSelectionMode()) {
                        vh.itemView.setHapticFeedbackEnabled(true);
                        mOnClickListener.onClick(view);
                        return true;
                    } else {
                        vh.itemView.setHapticFeedbackEnabled(true);
                        mOnLongClickListener.onLongClick(view);
                        return true;
                    }
                }
            });

            // Removes the long-click action from accessibility in selection mode, to match the
            // long-click handler above that acts as a tap there.
            viewHolder.itemView.setAccessibilityDelegate(new View.AccessibilityDelegate(){
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    if (mSelectableActivity != null && mSelectableActivity.isSelectionMode()) {
                        info.setLongClickable(false);
                        info.removeAction(AccessibilityNodeInfo.ACTION_LONG_CLICK);
                    }
                }
            });
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor, int position) {
        //Header Views
        if (holder instanceof ArtistsHeaderView.ArtistHeaderViewHolder) {
            // The header is bound only for a row whose id is 0. The header is told the artist
            // count as row count minus one to leave out that row, so 25 rows show as 24 artists.
            if (cursor.getLong(mIdIdx) != 0) {
                return;
            }
            mArtistsHeaderView.createHeaderView(holder, cursor.getCount() - 1);
            mArtistsHeaderView.setHeaderViewClickListener(holder);
            ArtistsHeaderView.ArtistHeaderViewHolder artistHeaderViewHolder = (ArtistsHeaderView.ArtistHeaderViewHolder) holder;
            // Keeps the header's dim overlay and accessibility root so setSelectModeOn and
            // setSelectModeOff can change them without a rebind.
            mHeaderDimmedLayout = artistHeaderViewHolder.getHeaderViewDimmedLayout();
            mAccessibilityRoot = artistHeaderViewHolder.getAccessibilityRootLayout();

            // The header is dimmed and hidden from accessibility only while selection mode is on
            // for the current fragment.
            if (mSelectableActivity != null && mSelectableActivity.isSelectionMode() && mFragment.isCurrentFragment()) {
                if (mHeaderDimmedLayout != null) {
                    mHeaderDimmedLayout.setVisibility(View.VISIBLE);
                }
                if (mAccessibilityRoot != null) {
                    mAccessibilityRoot.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                }
            } else {
                if (mHeaderDimmedLayout != null) {
                    mHeaderDimmedLayout.setVisibility(View.GONE);
                }
                if (mAccessibilityRoot != null) {
                    mAccessibilityRoot.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                }
            }

            return;
        } else if (holder instanceof MusicFooterViewHolder) {
            return;
        }//ListItem Views
        else {
            // Reads the grid font scale again on each bind; resizeFonts at the end of the bind
            // applies it.
            mFontScale = MusicUtils.getGridFontScale();
            NewArtistViewHolder artistViewHolder = (NewArtistViewHolder)holder;
        final long id = cursor.getLong(mIdIdx);

        // Right-to-left locales get left-to-right text direction on both lines.
        if (MusicUtils.isR2LLanguage()) {
            artistViewHolder.mLine1.setTextDirection(View.TEXT_DIRECTION_LTR);
            artistViewHolder.mLine2.setTextDirection(View.TEXT_DIRECTION_LTR);
        }
        String name = cursor.getString(mArtistIdx);
        // A null name or MediaStore's unknown marker shows the localized label, and the flag also
        // changes how makeArtistsLabel builds the album and song counts.
        boolean isUnknown = name == null || name.equals(MediaStore.UNKNOWN_STRING);

        String displayName = isUnknown ? mUnknownArtist : name;
        artistViewHolder.mLine1.setText(displayName);

        int numAlbums = cursor.getInt(mNumAlbumIdx);
        int numSongs = cursor.getInt(mNumSongIdx);

        String songs_albums = MusicUtils.makeArtistsLabel(getContext(), numAlbums, numSongs, isUnknown, ", ");
        artistViewHolder.mLine2.setText(songs_albums);

            final ImageViewForGridView iv = artistViewHolder.mIcon;

            // On the first bind at a position an unchecked CheckListInfo is created and linked to
            // this holder's check layout. The stub is tagged with that info so setSelectModeOn can
            // move the tag to the inflated checkbox.
            if (mCheckedInfos.get(position) == null) {
                mCheckedInfos.append(position, new CheckListInfo(id, false, artistViewHolder.mCheckLayout));
                if (artistViewHolder.mViewStub != null) {
                    artistViewHolder.mViewStub.setTag(mCheckedInfos.get(position));
                }
                mCheckedInfos.get(position).setViewStub(artistViewHolder.mViewStub);
                // The stub is inflated only in selection mode on the current fragment.
                // ViewStub.inflate throws IllegalStateException once the stub has left its parent,
                // and then the existing box is found by id. The finally block clears both stub
                // references so the stub is never inflated twice.
                if (mFragment.isCurrentFragment() && mIsNeedToInflateViewStub && artistViewHolder.mViewStub != null) {
                    try {
                        artistViewHolder.mCheckBox = (CheckBox) artistViewHolder.mViewStub.inflate();
                    } catch (IllegalStateException e) {
                        artistViewHolder.mCheckBox = (CheckBox) artistViewHolder.mCheckLayout.findViewById(R.id.check);
                    } finally {
                        artistViewHolder.mViewStub = null;
                        mCheckedInfos.get(position).setViewStub(null);
                    }
                }
                if (artistViewHolder.mCheckBox != null) {
                    artistViewHolder.mCheckBox.setChecked(false);
                    artistViewHolder.mCheckBox.setTag(mCheckedInfos.get(position));
                }
            } else {
                // A position that was bound before keeps its check state. While a delete animation
                // runs, its check layout is queued in needToBeAnimatedViews, which
                // setSelectModeOff hides, and the item is unchecked.
                CheckListInfo checkListInfo = mCheckedInfos.get(position);
                checkListInfo.setViewStub(artistViewHolder.mViewStub);
                if (mSelectableActivity instanceof IDeleteAnimation && ((IDeleteAnimation) mSelectableActivity).isDeleteAnimationRunning() && checkListInfo.getCheckLayout() != null) {
                    needToBeAnimatedViews.add(checkListInfo.getCheckLayout());
                    checkListInfo.setChecked(false);
                }
                if (artistViewHolder.mViewStub != null) {
                    artistViewHolder.mViewStub.setTag(checkListInfo);
                }
                if (mFragment.isCurrentFragment() && mIsNeedToInflateViewStub && artistViewHolder.mViewStub != null) {
                    try {
                        artistViewHolder.mCheckBox = (CheckBox) artistViewHolder.mViewStub.inflate();
                    } catch (IllegalStateException e) {
                        artistViewHolder.mCheckBox = (CheckBox) artistViewHolder.mCheckLayout.findViewById(R.id.check);
                    } finally {
                        artistViewHolder.mViewStub = null;
                        checkListInfo.setViewStub(null);
                    }
                }
                // A recycled holder's checkbox is set to the stored state for this position, not
                // to whatever it showed before.
                if (artistViewHolder.mCheckBox != null) {
                    artistViewHolder.mCheckBox.setChecked(checkListInfo.isChecked());
                    artistViewHolder.mCheckBox.setTag(checkListInfo);
                }
                // The info is pointed at this holder's check layout, because holders are recycled
                // across positions.
                checkListInfo.setCheckLayout(artistViewHolder.mCheckLayout);
            }

            // Both branches end the same way: the position maps to this icon, and the icon's tag
            // equals the position.
            if (mImageViews.get(position) == null) {
                iv.setTag(position);
                mImageViews.append(position, iv);
            } else {
                mImageViews.remove(position);
                iv.setTag(position);
                mImageViews.append(position, iv);
            }

            if (artistViewHolder.mCheckBox != null) {
                // setOnClickListener makes a view clickable, so setClickable(false) must come
                // after it; touches then reach the tile's own click handler.
                artistViewHolder.mCheckBox.setOnClickListener(mCheckBoxClickListener);
                artistViewHolder.mCheckBox.setClickable(false);

                // The icon of a checked tile is drawn shrunk to 0.8, and any other icon at full
                // size.
                if (artistViewHolder.mCheckBox.isChecked()) {
                    iv.setScaleX(0.8f);
                    iv.setScaleY(0.8f);
                } else {
                    iv.setScaleX(1.0f);
                    iv.setScaleY(1.0f);
                }
            }

            // The check layout is visible only in selection mode on the current fragment, and is
            // hidden in every other case.
            if (mSelectableActivity != null && mSelectableActivity.isSelectionMode() && mFragment.isCurrentFragment()) {
                artistViewHolder.mCheckLayout.setVisibility(View.VISIBLE);
            } else {
                artistViewHolder.mCheckLayout.setVisibility(View.GONE);
            }

        // Starts an asynchronous album-art load keyed by the artist id; an exception is logged so
        // the rest of the bind still runs.
        try {
            iv.setVisibility(View.VISIBLE);
            final AlbumartWorker.QueryArgs workerArgs = mAlbumartLoader.makeQueryArgs(id,0);
            mAlbumartLoader.loadImage(workerArgs, iv);

        } catch (Exception ex) {
            ELog.e(ex.toString());
        }

        // The row counts as now playing only when the play type is artist playback and the current
        // artist id equals this row's id.
        long nowPlayingArtist = MusicServiceHelper.getCurrentArtistId();
            ImageView imgPlayBall = artistViewHolder.mPlayIndicator;

        // 900: play type for artist playback
        if ((MusicUtils.mPlayType == 900) && (nowPlayingArtist == id)) {
            imgPlayBall.setVisibility(View.VISIBLE);

                imgPlayBall.setImageResource(R.drawable.now_playing_with_border);
                // Keeps this indicator's animation so the start and stop methods below can reach
                // it.
                mNowPlayingAnim = (AnimationDrawable) imgPlayBall.getDrawable();

            artistViewHolder.mLine1.setTextColor(getContext().getColor(R.color.app_color_accent));
            artistViewHolder.mLine2.setTextColor(getContext().getColor(R.color.app_color_accent_70));
            try {
                // Stopping before starting makes the animation restart from its first frame while
                // music plays; when paused it stays stopped. A missing drawable gives a null that
                // is caught and logged.
                if(MusicServiceHelper.isPlaying()){
                        mNowPlayingAnim.stop();
                        mNowPlayingAnim.start();
                } else {
                        mNowPlayingAnim.stop();
                }
            } catch (NullPointerException e) {
                ELog.e(e.toString());
            }
        } else {
            // A non-playing tile resets the indicator and theme text colors, because a recycled
            // holder may still have the accent colors.
            imgPlayBall.setBackground(null);
            imgPlayBall.setVisibility(View.GONE);

            artistViewHolder.mLine1.setTextColor(ThemeUtils.getColorTextColorPrimaryFromTheme(getContext()));
            artistViewHolder.mLine2.setTextColor(ThemeUtils.getColorTextColorSecondaryFromTheme(getContext()));
        }
        resizeFonts(artistViewHolder);
        }
    }

    @Override
    public RecyclerView.ViewHolder getFooterViewHolder(ViewGroup parent, boolean dimmed) {
        // A fresh footer is inflated on each call, and the dimmed argument does not affect it.
        View footerView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.grid_item_footer, parent, false);
        return new MusicFooterViewHolder(footerView);
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        ELog.d();
        // Indices are recomputed before the superclass swaps; a null cursor leaves the old indices
        // in place.
        getColumnIndices(cursor);
        return super.swapCursor(cursor);
    }

    /**
     * Platform size strings look like "20dip", so the text before "dip" is parsed as a float. On
     * any failure the defaults of 20 and 15 stay.
     */
    public void init() {
        try {
            // platform text size strings such as "20dip"
            mFontNormal = Float.parseFloat(getContext().getResources().getString(34341745).split("dip")[0]);
            mFontSmall = Float.parseFloat(getContext().getResources().getString(34341235).split("dip")[0]);
        } catch (Exception ignore) {
            ELog.e(ignore.toString());
        }
    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks a column; a null
     * cursor is skipped.
     */
    private void getColumnIndices(Cursor cursor) {
        ELog.d();
        if (cursor != null) {
            mIdIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Artists._ID);
            mArtistIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Artists.ARTIST);
            mNumAlbumIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Artists.NUMBER_OF_ALBUMS);
            mNumSongIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Artists.NUMBER_OF_TRACKS);
        }
    }

    /**
     * Scales both base sizes by the grid font scale; for example, at scale 1.2 the sizes are 20 ×
     * 1.2 = 24 dip and 15 × 1.2 = 18 dip.
     */
    public void resizeFonts(NewArtistViewHolder artistViewHolder) {
        float nTextSize = mFontNormal * mFontScale;
        float sTextSize = mFontSmall * mFontScale;
        artistViewHolder.mLine1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, nTextSize);
        artistViewHolder.mLine2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sTextSize);
    }

    /**
     * Stops the tile indicator and the header's own indicator together.
     */
    public void stopNowPlayingAnim() {
        if (mNowPlayingAnim != null) {
            mNowPlayingAnim.stop();
        }
        mArtistsHeaderView.stopNowPlayingAnim();
    }

    /**
     * Restarts the last bound tile indicator and the header's indicator, if they exist.
     */
    public void startNowPlayingAnim() {
        if (mNowPlayingAnim != null) {
            mNowPlayingAnim.start();
        }
        mArtistsHeaderView.startNowPlayingAnim();
    }

    public void setClickListener(View.OnClickListener clickListener) {
        mOnClickListener = clickListener;
    }

    public void setOnLongClickListener(View.OnLongClickListener longClickListener) {
        mOnLongClickListener = longClickListener;
    }

    /**
     * Without a selecting activity or a cursor this does nothing.
     */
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
        // Animates first, while mCheckedInfos still holds the old states, so icons whose state
        // already matches are skipped.
        animationAllGridItems(checked);
        // Covers positions from mHeaderViewCount to the last row; with one header and 25 rows that
        // is positions 1 through 24. Positions never bound get an info with no layout, so they
        // take the state when they are bound later.
        for (int position = mHeaderViewCount; position < getCursor().getCount(); position++) {
            getCursor().moveToPosition(position);
            long id = getCursor().getLong(mIdIdx);
            if (mCheckedInfos.get(position) == null) {
                mCheckedInfos.append(position, new CheckListInfo(id, checked));
            } else {
                CheckListInfo checkListInfo = mCheckedInfos.get(position);
                checkListInfo.setChecked(checked);

                if (checkListInfo.getCheckLayout() != null) {
                    CheckBox checkBox = checkListInfo.getCheckLayout().findViewById(R.id.check);
                    if (checkBox != null) {
                        checkBox.setChecked(checked);
                    }
                }
            }
        }
    }

    /**
     * Moves the shared cursor to the position, so the position must be a valid row index. A
     * checkbox is updated only when the position already has an info with a check layout.
     */
    public void setItemChecked(int position, boolean checked) {
        ELog.d();
        getCursor().moveToPosition(position);
        long id = getCursor().getLong(mIdIdx);
        CheckBox checkBox = null;
        if (mCheckedInfos.get(position) == null) {
            mCheckedInfos.append(position, new CheckListInfo(id, checked));
        } else {
            CheckListInfo checkListInfo = mCheckedInfos.get(position);
            checkListInfo.setChecked(checked);

            if (checkListInfo.getCheckLayout() != null) {
                // Inflates the stub if it is still pending. An IllegalStateException means it was
                // already inflated, and then the box is found by id instead.
                if (checkListInfo.getViewStub() != null) {
                    try {
                        checkBox = (CheckBox) checkListInfo.getViewStub().inflate();
                    } catch (IllegalStateException e) {
                        checkBox = checkListInfo.getCheckLayout().findViewById(R.id.check);
                    } finally {
                        checkListInfo.setViewStub(null);
                    }
                } else {
                    checkBox = checkListInfo.getCheckLayout().findViewById(R.id.check);
                }

                if (checkBox != null) {
                    checkBox.setChecked(checked);
                    checkBox.setTag(checkListInfo);
                }
            }
        }

        if (checkBox != null) {
            checkBox.setOnClickListener(mCheckBoxClickListener);
            checkBox.setClickable(false);

            // The position key is recovered from the info object and used to find the icon bound
            // there, which then animates to the box's new state.
            CheckListInfo info = mCheckedInfos.get(position);
            int index = mCheckedInfos.indexOfValue(info);
            long key = mCheckedInfos.keyAt(index);
            ImageViewForGridView iv = mImageViews.get(key);

            animationForCheckItem(iv, checkBox.isChecked(), GRID_ITEM_SELECT_ANIMATION_DURATION);
        }
    }

    /**
     * Replaces the icon map with an empty one; bound tiles re-register their icons on the next
     * bind.
     */
    public void initGridImageViews() {
        if (mImageViews != null) {
            mImageViews.clear();
            mImageViews = null;
        }
        mImageViews = new LongSparseArray<>();
    }

    /**
     * Does nothing while a delete animation runs.
     */
    private void animationAllGridItems(boolean checked) {
        ELog.d();
        if (mSelectableActivity instanceof IDeleteAnimation) {
            if (((IDeleteAnimation) mSelectableActivity).isDeleteAnimationRunning()) {
                ELog.d("DeleteAnimation is running");
                return;
            }
        }
        for (int i = 0; i < mImageViews.size(); i++) {
            ImageViewForGridView imageView = mImageViews.valueAt(i);
            if (imageView == null) {
                continue;
            }
            long key = mImageViews.keyAt(i);
            int position = (int) imageView.getTag();
            CheckListInfo info = mCheckedInfos.get(key);
            // An icon whose position is already in the wanted state does not animate.
            if (info != null && info.isChecked() == checked) {
                ELog.d("Don't need to animte");
                continue;
            }
            // A tag that differs from the key means the icon now shows another position, so it is
            // not animated for this one.
            if (position != key) {
                ELog.d("this view is reused. position = " + position + ", key = " + key);
            } else {
                // Visible icons animate over 200 ms; icons off screen jump to the end state with
                // duration 0.
                if (imageView.isShown()) {
                    animationForCheckItem(imageView, checked, GRID_ITEM_SELECT_ANIMATION_DURATION);
                } else {
                    animationForCheckItem(imageView, checked, 0);
                }
            }
        }
    }

    /**
     * Turns the checked artist ids into the song ids of those artists; returns null when the
     * checked list is null.
     */
    @Override
    public long[] getCheckedAudioIdList() {
        long[] artistList = getCheckedList();
        if (artistList == null) {
            ELog.d("checkedList is null");
            return null;
        }
        return MusicUtils.getSongListForArtists(getContext(), artistList);
    }

    /**
     * A null icon is ignored.
     */
    private void animationForCheckItem(ImageViewForGridView imageView, boolean isChecked, int duration) {
        if (imageView == null) {
            ELog.d("imageView is null");
            return;
        }
        // A scale below 1, such as the 0.8 set during bind, is reset to full size before the
        // animator starts.
        if (imageView.getScaleX() < 1.0f) {
            imageView.setScaleX(1.0f);
        }
        if (imageView.getScaleY() < 1.0f) {
            imageView.setScaleY(1.0f);
        }

        if (isChecked) {
            imageView.startCheckedAnimator(duration);
        } else {
            imageView.startUnCheckedAnimator(duration);
        }
    }

    /**
     * The flag makes later binds inflate checkbox stubs. Positions that are already bound are
     * handled here: each gets its check layout shown and its pending stub inflated, and the
     * inflated box takes the stub's CheckListInfo tag.
     */
    @Override
    public void setSelectModeOn(ISelectableActivity selectableActivity) {
        ELog.d("selectableActivity = " + selectableActivity);
        mIsNeedToInflateViewStub = true;
        mSelectableActivity = selectableActivity;
        for (int i = 0; i < mCheckedInfos.size(); i++) {
            CheckListInfo info = mCheckedInfos.valueAt(i);
            if (info.getCheckLayout() != null) {
                info.getCheckLayout().setVisibility(View.VISIBLE);

                CheckBox checkBox = null;
                ViewStub viewStub = info.getViewStub();
                if (viewStub != null) {
                    try {
                        checkBox = (CheckBox) viewStub.inflate();
                        checkBox.setTag(viewStub.getTag());
                    } catch (IllegalStateException e) {
                        ELog.d(e.toString());
                    } finally {
                        info.setViewStub(null);
                    }
                }

                if (checkBox != null) {
                    checkBox.setOnClickListener(mCheckBoxClickListener);
                    checkBox.setClickable(false);
                }
            }
        }

        // Dims the header and hides it from accessibility while selecting, and resets the count of
        // files that cannot be shared.
        if (mHeaderDimmedLayout != null) {
            mHeaderDimmedLayout.setVisibility(View.VISIBLE);
        }
        if (mAccessibilityRoot != null) {
            mAccessibilityRoot.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        }

        mCanNotBeSharedFileCount = 0;
    }

    /**
     * Animates every icon back to unchecked first, then hides the check layouts queued during a
     * delete animation.
     */
    @Override
    public void setSelectModeOff() {
        ELog.d();
        animationAllGridItems(false);
        for (int i = 0; i < needToBeAnimatedViews.size(); i++) {
            needToBeAnimatedViews.get(i).setVisibility(View.GONE);
        }


        // Clears every stored check state and visible checkbox and hides the check layouts, so the
        // next selection session starts empty.
        for (int i = 0; i < mCheckedInfos.size(); i++) {
            CheckListInfo info = mCheckedInfos.valueAt(i);
            info.setChecked(false);

            if (info.getCheckLayout() != null) {
                CheckBox checkBox = info.getCheckLayout().findViewById(R.id.check);
                if (checkBox != null) {
                    checkBox.setChecked(false);
                }
                info.getCheckLayout().setVisibility(View.GONE);
            }

        }

        // Undims the header and makes it reachable again for accessibility.
        if (mHeaderDimmedLayout != null) {
            mHeaderDimmedLayout.setVisibility(View.GONE);
        }
        if (mAccessibilityRoot != null) {
            mAccessibilityRoot.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
    }

    /**
     * Caches one tile's views. mViewStub and mCheckBox track the checkbox, which is inflated on
     * demand: the stub reference is cleared once it is inflated.
     */
    private class NewArtistViewHolder extends RecyclerView.ViewHolder {
        ExTextView mLine1;
        ExTextView mLine2;
        ImageView mPlayIndicator;
        ImageViewForGridView mIcon;
        View mItemView;
        FrameLayout mCheckLayout;
        ViewStub mViewStub;
        CheckBox mCheckBox;

        public NewArtistViewHolder(View itemView) {
            super(itemView);
            mLine1 = itemView.findViewById(R.id.line1);
            mLine2 = itemView.findViewById(R.id.line2);
            mPlayIndicator = itemView.findViewById(R.id.play_indicator);

            // addRule with 0 removes the end alignment, and addRule with 1 centers the play
            // indicator horizontally in the tile.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPlayIndicator.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_END, 0);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
            mPlayIndicator.setLayoutParams(params);

            mIcon = itemView.findViewById(R.id.icon);
            // A rounded background combined with outline clipping clips the artist image to the
            // drawable's shape.
            GradientDrawable thumbnail_rounding = (GradientDrawable) getContext().getDrawable(R.drawable.thumbnail_albumart_rounding_artist_grid);
            mIcon.setBackground(thumbnail_rounding);
            mIcon.setClipToOutline(true);

            mItemView = itemView;

            mCheckLayout = itemView.findViewById(R.id.checklayout);
            mViewStub = itemView.findViewById(R.id.stub);
        }
    }
}
