/*
 * Shows cloud playlists from a database cursor as RecyclerView rows, with checkboxes for selection
 * mode and a footer row. mCloudCode decides which cursor columns give each row's title and song
 * count, and which icon is drawn. Checked state lives in mCheckedInfos, keyed by adapter position,
 * so it survives view recycling. setItemChecked and setAllItemChecked update that state and any
 * checkbox currently bound to it, and getCheckedAudioIdList turns the checked playlist ids into
 * song ids. Queries started through getQueryHandler hand their cursor to the activity's init.
 */
package com.lge.music.cloud;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lge.music.R;
import com.lge.music.cloudhub.CloudHubManager;
import com.lge.music.ui.adapter.common.selectableadapter.CursorRecyclerViewSelectableAdapter;
import com.lge.music.ui.common.pinchApi.ExImageView;
import com.lge.music.ui.common.pinchApi.ExTextView;
import com.lge.music.ui.common.recyclerview.CheckListInfo;
import com.lge.music.ui.common.recyclerview.MusicFooterViewHolder;
import com.lge.music.ui.selectmode.IDeleteAnimation;
import com.lge.music.util.ELog;
import com.lge.music.util.MusicUtils;

public class CloudPlaylistListAadapter extends CursorRecyclerViewSelectableAdapter<RecyclerView.ViewHolder> {
    /**
     * Column positions in the current cursor, set by getColumnIndices and refreshed on every
     * changeCursor.
     */
    int mTitleIdx;
    int mIdIdx;
    private View.OnClickListener mOnClickListener;
    private View.OnLongClickListener mOnLongClickListener;
    private CloudPlaylistBrowserActivity mActivity = null;
    private AsyncQueryHandler mQueryHandler;
    /**
     * 0 selects the "name"/"playlist_count" columns and a fixed icon, 1000000 selects
     * "album_name"/"child_count", and any other value selects "name"/"audio_count" and an icon
     * from CloudHubManager.
     */
    private long mCloudCode = 0;

    /**
     * Text sizes used when init cannot parse the resource strings; resizeFonts multiplies them by
     * the font scale.
     */
    private float mFontNormal = 20;
    private float mFontSmall = 15;

    /**
     * The context must be a CloudPlaylistBrowserActivity, or the cast throws ClassCastException.
     */
    public CloudPlaylistListAadapter(final Context context, Cursor cursor, long cloudCode) {
        super(context, cursor);
        mActivity = (CloudPlaylistBrowserActivity) context;
        mCloudCode = cloudCode;
        // mCloudCode must be assigned before this call, because getColumnIndices branches on it to
        // pick the title column.
        getColumnIndices(cursor);
        mQueryHandler = new QueryHandler(context.getContentResolver());
        setHeaderViewCount(0);
        init();
		// Copies the checkbox state into the CheckListInfo that onBindViewHolder stored as the
		// checkbox tag, then refreshes the selection title bar and commands.
		mCheckBoxClickListener = new View.OnClickListener() {
    	    public void onClick(View v) {
                CheckBox cb = (CheckBox)v;
				CheckListInfo info = (CheckListInfo)cb.getTag();
				info.setChecked(cb.isChecked());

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
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        RecyclerView.ViewHolder vh;
        

        // view type 2 is the footer
        if (viewType == 2) {
            vh = getFooterViewHolder(parent);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_common, parent, false);
            final RecyclerView.ViewHolder itemVh = new CloudPlaylistItemViewHolder(v);
            // mOnClickListener is read when the click happens, so setClickListener can be called
            // after holders are created.
            itemVh.itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    mOnClickListener.onClick(view);
                }
            });
            itemVh.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                	ELog.d();
					// In selection mode a long press is treated as a plain click, toggling the
					// row; returning true consumes the event.
					if (mSelectableActivity != null && mSelectableActivity.isSelectionMode()) {
						itemVh.itemView.setHapticFeedbackEnabled(true);
						mOnClickListener.onClick(view);
						return true;
					}
					itemVh.itemView.setHapticFeedbackEnabled(true);
                    mOnLongClickListener.onLongClick(view);
                    return true;
                }
            });

            itemVh.itemView.setAccessibilityDelegate(new View.AccessibilityDelegate(){
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    // Hides the long-click action from accessibility services in selection mode,
                    // which matches the long press acting as a click there.
                    if (mSelectableActivity != null && mSelectableActivity.isSelectionMode()) {
                        info.setLongClickable(false);
                        info.removeAction(AccessibilityNodeInfo.ACTION_LONG_CLICK);
                    }
                }
            });
            vh = itemVh;
        }

        return vh;

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final Cursor cursor, final int position) {
        // The footer has no cursor data to bind.
        if (holder instanceof MusicFooterViewHolder) {
            return;
        }

        CloudPlaylistItemViewHolder itemHolder = (CloudPlaylistItemViewHolder)holder;


        long id = cursor.getLong(mIdIdx);

        // On the first bind at a position, unchecked state is created and tied to this row's
        // layout so setItemChecked can reach the checkbox later. On later binds the stored state
        // is reused and pointed at this holder's layout, because a recycled holder may now show a
        // different position.
        if (mCheckedInfos.get(position) == null) {
			itemHolder.mCheckBox.setChecked(false);
			mCheckedInfos.append(position, new CheckListInfo(id, false, itemHolder.mListItemView));
			itemHolder.mCheckBox.setTag(mCheckedInfos.get(position));
		} else {
			CheckListInfo info = mCheckedInfos.get(position);
			// While a delete animation runs, the row's current layout is queued for animation and
			// its state is cleared.
			if (mSelectableActivity instanceof IDeleteAnimation
					&& ((IDeleteAnimation) mSelectableActivity).isDeleteAnimationRunning()) {
				if (info.getCheckLayout() != null) {
					needToBeAnimatedViews.add(info.getCheckLayout());
					info.setChecked(false);
				}
			}
			itemHolder.mCheckBox.setChecked(info.isChecked());
			info.setCheckLayout(itemHolder.mListItemView);
			itemHolder.mCheckBox.setTag(info);
		}

		// In selection mode the dummy checkbox stays INVISIBLE, so it still takes up layout space;
		// outside selection mode both are GONE.
		if (mSelectableActivity != null && mSelectableActivity.isSelectionMode()) {
			itemHolder.mCheckBox.setVisibility(View.VISIBLE);
			itemHolder.mDummyCheckBox.setVisibility(View.INVISIBLE);
        } else {
			itemHolder.mCheckBox.setVisibility(View.GONE);
			itemHolder.mDummyCheckBox.setVisibility(View.GONE);
        }

		itemHolder.mCheckBox.setOnClickListener(mCheckBoxClickListener);
		// setOnClickListener makes a view clickable, so this must come after it to stop the
		// checkbox from taking taps itself.
		itemHolder.mCheckBox.setClickable(false);

        String name = cursor.getString(mTitleIdx);
        itemHolder.mLine1.setText(name);

        ExImageView mListIcon = itemHolder.mIcon;

        if(mCloudCode == 0) {
            mListIcon.setImageResource(R.drawable.ic_list_ubox);
        } else {
            BitmapDrawable icon = CloudHubManager.getCloudIcon(getContext(), mCloudCode);
            // When no icon is returned, the ImageView keeps whatever drawable it already had.
            if (icon != null) {
                mListIcon.setImageDrawable(icon);
            }
        }

        int count = 0;
        // The count column follows the same mCloudCode split as getColumnIndices;
        // getColumnIndexOrThrow throws IllegalArgumentException if the column is absent.
        if (mCloudCode == 0) {
            count = cursor.getInt(cursor.getColumnIndexOrThrow("playlist_count"));
        } else if (mCloudCode == 1000000) {
            count = cursor.getInt(cursor.getColumnIndexOrThrow("child_count"));
        } else {
            count = cursor.getInt(cursor.getColumnIndexOrThrow("audio_count"));
        }
        String line2 = MusicUtils.getQuantityStringForSongs(getContext(), count);
        itemHolder.mLine2.setText(line2);
        itemHolder.mLine2.setVisibility(View.VISIBLE);
        mListIcon.setVisibility(View.VISIBLE);
        itemHolder.mPlayIndicator.setVisibility(View.GONE);

        // Picks a ripple shape from the row's place in the list. With no header and three rows,
        // position 0 gets top, 1 gets middle and 2 gets bottom; a single row gets top_bottom. The
        // last row also hides its divider.
        if ((position) == getHeaderViewCount()) {
            if (cursor.isLast()) {
                itemHolder.itemView.setForeground(getContext().getDrawable(R.drawable.list_ripple_lightblue_top_bottom));
                itemHolder.mDivider.setVisibility(View.GONE);
            } else {
                itemHolder.itemView.setForeground(getContext().getDrawable(R.drawable.list_ripple_lightblue_top));
                itemHolder.mDivider.setVisibility(View.VISIBLE);
            }
        } else if (cursor.isLast()) {
            itemHolder.itemView.setForeground(getContext().getDrawable(R.drawable.list_ripple_lightblue_bottom));
            itemHolder.mDivider.setVisibility(View.GONE);
        } else {
            itemHolder.itemView.setForeground(getContext().getDrawable(R.drawable.list_ripple_lightblue_middle));
            itemHolder.mDivider.setVisibility(View.VISIBLE);
        }

        resizeFonts(itemHolder);
    }

    @Override
    public void changeCursor(Cursor cursor) {
        // While the activity is finishing, a new cursor is closed and null is passed on, so the
        // adapter keeps no cursor. getColumnIndices ignores null and leaves the old indices in
        // place.
        if (mActivity.isFinishing() && cursor != null) {
            cursor.close();
            cursor = null;
        }
        super.changeCursor(cursor);
        getColumnIndices(cursor);
        ELog.d();
    }

    public void resizeFonts(CloudPlaylistItemViewHolder holder) {
        // For example, a scale of 1.5 turns the defaults 20 and 15 into 30 and 22.5 dip.
        float scale = MusicUtils.getFontScale();
        float line1 = mFontNormal;
        float line2 = mFontSmall;
        line1 = line1 * scale;
        line2 = line2 * scale;
        holder.mLine1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) line1, false);
        holder.mLine2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) line2, false);
    }

    /**
     * Caches a row's child views once per holder; album_icon is hidden when the holder is created
     * and is not touched again.
     */
    private class CloudPlaylistItemViewHolder extends RecyclerView.ViewHolder {
        ExTextView mLine1;
        ExTextView mLine2;
        ExImageView mIcon;
        ImageView mDivider;
        ImageView mPlayIndicator;
		View mCheckLayout;
		CheckBox mCheckBox;
		CheckBox mDummyCheckBox;
		View mListItemView;

        public CloudPlaylistItemViewHolder(View itemView) {
            super(itemView);
            mLine1 = (ExTextView) itemView.findViewById(R.id.line1);
            mLine2 = (ExTextView) itemView.findViewById(R.id.line2);
            mPlayIndicator = (ImageView) itemView.findViewById(R.id.play_indicator);
            mIcon = (ExImageView) itemView.findViewById(R.id.icon);
            ((ImageView) itemView.findViewById(R.id.album_icon)).setVisibility(View.GONE);
            mCheckLayout = itemView.findViewById(R.id.checklayout);
            mCheckBox = (CheckBox) itemView.findViewById(R.id.check);
			mDummyCheckBox = (CheckBox) itemView.findViewById(R.id.checkbox_dummy);
            mDivider = (ImageView) itemView.findViewById(R.id.list_divider);
			mListItemView = itemView.findViewById(R.id.list_item_layout);
        }
    }


    /**
     * Converts a dip value to pixels using the display density of the given context.
     */
    public float dipToPx(Context context, float dip) {
        return TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }

    private void init() {
        try {
            // Keeps the text before "sp", so a value of "18sp" parses to 18. If the first parse
            // succeeds and the second throws, only mFontNormal changes; any failure leaves the
            // remaining default in place.
            mFontNormal = Float.parseFloat(getContext().getResources().getString(34341161).split("sp")[0]);
            mFontSmall = Float.parseFloat(getContext().getResources().getString(34341155).split("sp")[0]);
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * A null cursor leaves both indices unchanged.
     */
    private void getColumnIndices(Cursor cursor) {
        if (cursor != null) {
            ELog.e("mCloudCode = =====" + mCloudCode);
            if (mCloudCode == 0) {
                mTitleIdx = cursor.getColumnIndexOrThrow("name");
                mIdIdx = cursor.getColumnIndexOrThrow("_id");
            } else if (mCloudCode == 1000000) {
                mTitleIdx = cursor.getColumnIndexOrThrow("album_name");
                mIdIdx = cursor.getColumnIndexOrThrow("_id");
            } else {
                mTitleIdx = cursor.getColumnIndexOrThrow("name");
                mIdIdx = cursor.getColumnIndexOrThrow("_id");
            }
        }
    }

    public void setActivity(CloudPlaylistBrowserActivity activity) {
        mActivity = activity;
    }

    public AsyncQueryHandler getQueryHandler() {
        return mQueryHandler;
    }

    /**
     * Hands finished query cursors to the activity's init. A cursor that is already closed is
     * dropped and the activity is not called; a null cursor is passed through.
     */
    class QueryHandler extends AsyncQueryHandler {
        QueryHandler(ContentResolver res) {
            super(res);
        }
        
        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        	ELog.i();
            if (cursor != null && cursor.isClosed()) {
                ELog.e("onQueryComplete - cursor.isClosed()");
                cursor.close();
                return;
            }
            mActivity.init(cursor);
        }

    }

    public void setClickListener(final View.OnClickListener listener) {
        mOnClickListener = listener;
    }

    public void setLongClickListener(final View.OnLongClickListener listener) {
        mOnLongClickListener = listener;
    }

    @Override
    public long[] getCheckedAudioIdList() {
        // A null result from getCheckedList is returned as is; otherwise the checked playlist ids
        // are expanded into the ids of their songs.
        long[] ids = getCheckedList();
        if (ids == null) {
            return null;
        }
        long[] audioIds = CloudMusicUtils.getSongListForPlaylists(getContext(),  ids);
        return audioIds;
    }

    /**
     * Moves the shared cursor to position as a side effect. If no state exists yet, it is created
     * with no layout, so no checkbox is touched; otherwise the checkbox found in the stored layout
     * is updated as well.
     */
    public void setItemChecked(int position, boolean checked) {
    	ELog.d();
		if (getCursor() == null) {
			ELog.w("cursor is null");
			return;
		}
		getCursor().moveToPosition(position);
		long id = getCursor().getLong(mIdIdx);

		CheckBox cb = null;
		if (mCheckedInfos.get(position) == null) {
			mCheckedInfos.append(position, new CheckListInfo(id, checked));
		} else {
			CheckListInfo info = (CheckListInfo)mCheckedInfos.get(position);
			info.setChecked(checked);

			if (info.getCheckLayout() != null) {
				cb = (CheckBox) info.getCheckLayout().findViewById(R.id.check);
				if (cb != null) {
					cb.setChecked(checked);
				}
			}
		}
		if (cb != null) {
			cb.setOnClickListener(mCheckBoxClickListener);
			cb.setClickable(false);
		}
    }

    @Override
	public void setAllItemChecked(final boolean checked) {
		ELog.d();
		if (mSelectableActivity == null) {
			ELog.d("mSelectableActivity is null");
			return;
		}
		if (getCursor() == null) {
			ELog.w("cursor is null");
			return;
		}
		// Treats cursor positions as adapter positions, starting after the header rows. With no
		// header and five rows, i runs from 0 to 4.
		for (int i = mHeaderViewCount; i < getCursor().getCount(); i++) {
			getCursor().moveToPosition(i);
			long id = getCursor().getLong(mIdIdx);
			if (mCheckedInfos.get(i) == null) {
				mCheckedInfos.append(i, new CheckListInfo(id, checked));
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

	@Override
	public int getAllCount() {
		// Number of cursor rows minus the header count.
		return getCursor().getCount() - mHeaderViewCount;
	}
}
