/*
 * Shows a selectable list of music folders from a cursor, with a header row, folder rows and a
 * footer. The cursor's column indices are cached whenever a cursor is attached. The adapter's
 * position is used as the cursor position, so the header occupies a real cursor row whose _id is
 * 0. Each folder row gets album art, a song count, a now-playing indicator, and a check box kept
 * in mCheckedInfos by position. The host sets the click listeners, and the selection-mode state
 * comes from mSelectableActivity. Together these drive toggling, select-all and the header
 * dimming.
 */
package com.lge.music.ui.adapter.entryscreen;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import androidx.recyclerview.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lge.music.R;
import com.lge.music.config.MusicConfig;
import com.lge.music.data.albumart.loader.AlbumartLoader;
import com.lge.music.data.albumart.loader.AlbumartWorker;
import com.lge.music.ui.adapter.common.selectableadapter.CursorRecyclerViewSelectableAdapter;
import com.lge.music.ui.common.pinchApi.ExImageView;
import com.lge.music.ui.common.pinchApi.ExTextView;
import com.lge.music.ui.common.recyclerview.CheckListInfo;
import com.lge.music.ui.common.recyclerview.ListItemView;
import com.lge.music.ui.common.recyclerview.MusicFooterViewHolder;
import com.lge.music.ui.headerview.FoldersHeaderView;
import com.lge.music.ui.selectmode.IDeleteAnimation;
import com.lge.music.ui.selectmode.ISelectableActivity;
import com.lge.music.util.AsyncInflateManager;
import com.lge.music.util.ELog;
import com.lge.music.util.MusicServiceHelper;
import com.lge.music.util.MusicUtils;
import com.lge.music.util.ThemeUtils;

public class FoldersListAdapter extends CursorRecyclerViewSelectableAdapter<RecyclerView.ViewHolder> implements
		MusicUtils.Defs {
	/**
	 * Cached cursor column indices, refreshed by getColumnIndices. They stay 0 until a non-null
	 * cursor arrives, and a null cursor leaves the previous values in place.
	 */
	private int mFolderIdx;
	private int mFolderIdIndex;
	private int mFolderSongCountIndex;
	private int mFolderPathIndex;
	private int mGroupIndexIdx;

	/**
	 * Holds the now-playing animation of the most recently bound playing row. Each such bind
	 * overwrites it, so start and stop reach only that row plus the header.
	 */
	private AnimationDrawable mNowPlayingAnim;
	private View.OnClickListener mOnClickListener;
	private View.OnLongClickListener mOnLongClickListener;

	private AlbumartLoader mAlbumartLoader;

	private FoldersHeaderView mFolderHeaderView;
	private View mAccessibilityRoot;
	private IFragmentInfo mFragment;
	/**
	 * Fallback sizes, kept when init cannot read or parse the resources.
	 */
	private float mFontNormal = 20f;
	private float mFontSmall = 15f;
	private float mImageSize = 48f;

	public FoldersListAdapter(Context context, AlbumartLoader albumartLoader, Cursor cursor,
			IFragmentInfo currentFragment) {
		super(context, cursor);
		mAlbumartLoader = albumartLoader;
		mFragment = currentFragment;
		getColumnIndices(cursor);

		mFolderHeaderView = new FoldersHeaderView(getContext(), mAlbumartLoader, false);
		// Records the box state in the CheckListInfo tagged on the box, then refreshes the title
		// bar's select-all state and commands. The state is stored even when no selectable
		// activity is attached.
		mCheckBoxClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CheckBox cb = (CheckBox) view;
				CheckListInfo item = (CheckListInfo) cb.getTag();
				item.setChecked(cb.isChecked());

				if (mSelectableActivity == null) {
					ELog.d("mSelectableActivity is null.");
					return;
				}

				mSelectableActivity.setCheckedTitleBar(mSelectableActivity.isCheckedAll());
				mSelectableActivity.updateTitleAndCommand();

			}
		};
		init();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view;
		RecyclerView.ViewHolder viewHolder = null;

		// View type 0 is the header and 2 is the footer. Any other type is a folder row. Each
		// layout first tries a view pre-inflated by AsyncInflateManager and inflates synchronously
		// only when none is cached.
		if (viewType == 0) {
			view = AsyncInflateManager.getInstance(parent.getContext()).getInflatedItemFromMap(
					R.layout.folder_header_container);
			if (view == null) {
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.folder_header_container, parent, false);
			} else {
				ELog.d("async succeed : header view");
			}
			viewHolder = mFolderHeaderView.createHeaderViewHolder(view);
		} else if (viewType == 2) {
			viewHolder = getFooterViewHolder(parent);
			// footer view 가 아닐 때
		} else {
			view = AsyncInflateManager.getInstance(parent.getContext()).getInflatedItemFromMap(
					R.layout.track_folder_list_item);
			if (view == null) {
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.track_folder_list_item, parent, false);
			} else {
				ELog.d("async succeed : list_item");
			}
			viewHolder = new FolderViewHolder(view);
			// Row clicks are forwarded to the host listener, so setClickListener must be called
			// before rows are shown.
			viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mOnClickListener.onClick(view);
				}
			});
			// In selection mode a long press acts like a tap and toggles the item. Otherwise it
			// goes to the host long-click listener. Returning true consumes the event in both
			// cases.
			viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					if (mSelectableActivity != null && mSelectableActivity.isSelectionMode()) {
						view.setHapticFeedbackEnabled(true);
						mOnClickListener.onClick(view);
					} else {
						view.setHapticFeedbackEnabled(true);
						mOnLongClickListener.onLongClick(view);
					}

					return true;
				}
			});
			// While selecting, the long-click action is removed from the accessibility node, so
			// accessibility services offer only the tap.
			viewHolder.itemView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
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
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, Cursor cursor, final int position) {
		// The header is filled only when its cursor row has _id 0. The count passed excludes that
		// row: a cursor of 4 rows reports 3 folders.
		if (viewHolder instanceof FoldersHeaderView.FolderHeaderViewHolder) {
			if (cursor.getLong(mFolderIdIndex) == 0L) {
				mFolderHeaderView.createHeaderView(viewHolder, cursor.getCount() - 1);
				mFolderHeaderView.setHeaderViewClickListener(viewHolder);
				mHeaderDimmedLayout = ((FoldersHeaderView.FolderHeaderViewHolder) viewHolder).getHeaderViewDimmedLayout();
				mAccessibilityRoot = ((FoldersHeaderView.FolderHeaderViewHolder) viewHolder)
						.getAccessibilityRootLayout();
				// Dimming and hiding the header from accessibility apply only when this fragment
				// is the visible one in selection mode. Otherwise both are reset, because a
				// recycled header may carry the other state.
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
			}
			return;
		} else if (viewHolder instanceof MusicFooterViewHolder) {
			return;
		}
		FolderViewHolder folderViewHolder = (FolderViewHolder) viewHolder;

		String displayName = cursor.getString(mFolderIdx);
		folderViewHolder.mLine1.setText(displayName);

		int songCount = cursor.getInt(mFolderSongCountIndex);
		// The second line is replaced by a label built from the song count.
		displayName = MusicUtils.makeFoldersLabel(getContext(), songCount);
		folderViewHolder.mLine2.setText(displayName);

		String folderPath = cursor.getString(mFolderPathIndex);
		// The extra icon shows only when the feature flag is on and the path starts with that
		// storage prefix. A null path hides it.
		if (MusicConfig.SUPPORT_LGU_CNAS && folderPath != null && folderPath.startsWith("/storage/cnas")) {
			folderViewHolder.mFolderCnasIcon.setVisibility(View.VISIBLE);
		} else {
			folderViewHolder.mFolderCnasIcon.setVisibility(View.INVISIBLE);
		}
		long folderId = cursor.getLong(mFolderIdIndex);

		final ImageView albumArtIcon = folderViewHolder.mAlbumArtIcon;
		// The tag is set before loadImage, which receives the view together with a query for this
		// folder id.
		albumArtIcon.setTag(AlbumartWorker.DIRECTORY_VIEW_TAG);

		AlbumartWorker.QueryArgs queryArgs = mAlbumartLoader.makeQueryArgs(folderId, 1);
		mAlbumartLoader.loadImage(queryArgs, albumArtIcon);

		long currentFolderId = MusicUtils.getCurrentFolderId(getContext());
		ImageView playIndicator = folderViewHolder.mPlayIndicator;
		// The row is marked as playing only when its id matches the current folder and
		// MusicUtils.mPlayType equals 900. Both text colours switch to the accent colours.
		if (currentFolderId == folderId && MusicUtils.mPlayType == 900) {
			playIndicator.setVisibility(View.VISIBLE);
			playIndicator.setImageResource(R.drawable.now_playing);
			mNowPlayingAnim = (AnimationDrawable) playIndicator.getDrawable();
			folderViewHolder.mLine1.setTextColor(getContext().getColor(R.color.app_color_accent));
			folderViewHolder.mLine2.setTextColor(getContext().getColor(R.color.app_color_accent_70));

			// Calling stop before start restarts the frame animation from a known state when
			// playback is active.
			if (MusicServiceHelper.isPlaying()) {
				mNowPlayingAnim.stop();
				mNowPlayingAnim.start();
			} else {
				mNowPlayingAnim.stop();
			}

		} else {
			// Non-playing rows reset every property the playing branch changed, since view holders
			// are recycled.
			playIndicator.setBackground(null);
			playIndicator.setVisibility(View.GONE);
			folderViewHolder.mLine1.setTextColor(ThemeUtils.getColorTextColorPrimaryFromTheme(getContext()));
			folderViewHolder.mLine2.setTextColor(ThemeUtils.getColorTextColorSecondaryFromTheme(getContext()));
		}

		setMultiSelectLayout(folderViewHolder, position, folderId);

		/** set list item background */
		if (position == getHeaderViewCount()) { // first
			if (cursor.isLast()) { // first and last
				folderViewHolder.itemView.setForeground(getContext().getDrawable(R.drawable.list_ripple_lightblue_top_bottom));
				folderViewHolder.mDivider.setVisibility(View.GONE);
			} else { // first and not last
				folderViewHolder.itemView.setForeground(getContext().getDrawable(R.drawable.list_ripple_lightblue_top));
				folderViewHolder.mDivider.setVisibility(View.VISIBLE);
			}
		} else {
			if (cursor.isLast()) { // not first and last
				folderViewHolder.itemView.setForeground(getContext().getDrawable(R.drawable.list_ripple_lightblue_bottom));
				folderViewHolder.mDivider.setVisibility(View.GONE);
			} else { // not first and not last
				folderViewHolder.itemView.setForeground(getContext().getDrawable(R.drawable.list_ripple_lightblue_middle));
				folderViewHolder.mDivider.setVisibility(View.VISIBLE);
			}
		}

		/* set item font size and image size */
		resizeFonts(folderViewHolder);
	}

	/**
	 * Creates or reuses the CheckListInfo for this position and binds it to the holder's check
	 * box. The check box comes from a ViewStub and is inflated only for the current fragment when
	 * inflation is requested. Its visibility then follows the selection mode.
	 */
	private void setMultiSelectLayout(FolderViewHolder folderViewHolder, final int position, long id) {
		// On first sight of a position the item starts unchecked. It records the row view so later
		// select-all calls can reach its box.
		if (mCheckedInfos.get(position) == null) {
			mCheckedInfos.append(position, new CheckListInfo(id, false, folderViewHolder.mListItemView));
			if (folderViewHolder.mViewStub != null) {
				folderViewHolder.mViewStub.setTag(mCheckedInfos.get(position));
			}
			mCheckedInfos.get(position).setViewStub(folderViewHolder.mViewStub);

			if (mFragment.isCurrentFragment() && mIsNeedToInflateViewStub && folderViewHolder.mViewStub != null) {
				try {
					// The first inflation replaces the stub with the check box. A stub that was
					// already inflated throws IllegalStateException, so the box is then looked up
					// inside the check layout. The stub reference is cleared either way so it is
					// never inflated twice.
					folderViewHolder.mCheckBox = (CheckBox) folderViewHolder.mViewStub.inflate();
				} catch (IllegalStateException e) {
					folderViewHolder.mCheckBox = (CheckBox) folderViewHolder.mCheckLayout.findViewById(R.id.check);
				} finally {
					folderViewHolder.mViewStub = null;
					mCheckedInfos.get(position).setViewStub(null);
				}
			}
			if (folderViewHolder.mCheckBox != null) {
				folderViewHolder.mCheckBox.setChecked(false);
				folderViewHolder.mCheckBox.setTag(mCheckedInfos.get(position));
			}
		} else {
			CheckListInfo checkInfo = mCheckedInfos.get(position);
			checkInfo.setViewStub(folderViewHolder.mViewStub);

			// While a delete animation runs, the layout this item was last bound to is queued for
			// animation and the item is unchecked.
			if (mSelectableActivity instanceof IDeleteAnimation
					&& ((IDeleteAnimation) mSelectableActivity).isDeleteAnimationRunning()
					&& checkInfo.getCheckLayout() != null) {
				needToBeAnimatedViews.add(checkInfo.getCheckLayout());
				checkInfo.setChecked(false);
			}

			if (folderViewHolder.mViewStub != null) {
				folderViewHolder.mViewStub.setTag(checkInfo);
			}
			if (mFragment.isCurrentFragment() && mIsNeedToInflateViewStub && folderViewHolder.mViewStub != null) {
				try {
					folderViewHolder.mCheckBox = (CheckBox) folderViewHolder.mViewStub.inflate();
				} catch (IllegalStateException e) {
					folderViewHolder.mCheckBox = (CheckBox) folderViewHolder.mCheckLayout.findViewById(R.id.check);
				} finally {
					folderViewHolder.mViewStub = null;
					checkInfo.setViewStub(null);
				}
			}
			if (folderViewHolder.mCheckBox != null) {
				folderViewHolder.mCheckBox.setChecked(checkInfo.isChecked());
				folderViewHolder.mCheckBox.setTag(checkInfo);
			}

			// Done after the box is bound, so checkInfo points at the view now showing this
			// position.
			checkInfo.setCheckLayout(folderViewHolder.mListItemView);
		}
		if (folderViewHolder.mCheckBox != null) {
			folderViewHolder.mCheckBox.setOnClickListener(mCheckBoxClickListener);
			// The box ignores direct touches, so a tap on a row reaches the item click listener
			// instead.
			folderViewHolder.mCheckBox.setClickable(false);
		}

		if ((mSelectableActivity != null && mSelectableActivity.isSelectionMode() && mFragment.isCurrentFragment())) {
			if (folderViewHolder.mCheckBox != null) {
				folderViewHolder.mCheckBox.setVisibility(View.VISIBLE);
			}
			// The dummy box is INVISIBLE rather than GONE while selecting, so it still takes its
			// space in the layout.
			folderViewHolder.mDummyCheckBox.setVisibility(View.INVISIBLE);
		} else {
			if (folderViewHolder.mCheckBox != null) {
				folderViewHolder.mCheckBox.setVisibility(View.GONE);
			}
			folderViewHolder.mDummyCheckBox.setVisibility(View.GONE);
		}
	}

	public void init() {
		try {
			// Takes the number before "sp" in each string resource. For example "12sp" yields 12f.
			// Any failure keeps the field defaults set above.
			mFontNormal = Float.parseFloat(getContext().getResources().getString(34341161).split("sp")[0]);
			mFontSmall = Float.parseFloat(getContext().getResources().getString(34341155).split("sp")[0]);

			// Unlike the font sizes, this value is in pixels.
			mImageSize = getContext().getResources().getDimensionPixelSize(R.dimen.list_album_image_size);

		} catch (Exception e) {
			e.getStackTrace();
		}
	}

	/**
	 * Uses getColumnIndexOrThrow, so a cursor lacking any of these columns throws
	 * IllegalArgumentException instead of leaving a stale index.
	 */
	private void getColumnIndices(Cursor cursor) {
		if (cursor != null) {
			mFolderIdx = cursor.getColumnIndexOrThrow("folder");
			mFolderIdIndex = cursor.getColumnIndexOrThrow("_id");
			mFolderSongCountIndex = cursor.getColumnIndexOrThrow("numsongs");
			mFolderPathIndex = cursor.getColumnIndexOrThrow("folder_path");
			mGroupIndexIdx = cursor.getColumnIndexOrThrow("folder_index");
		}
	}

	@Override
	public Cursor swapCursor(Cursor c) {
		ELog.d();
		getColumnIndices(c);
		return super.swapCursor(c);
	}

	@Override
	public void changeCursor(Cursor cursor) {
		ELog.d();
		// If the fragment is being removed, the incoming cursor is closed and replaced with null.
		// The base class then receives no cursor, and the cached indices are left unchanged.
		if (mFragment.isRemovingFragment() && cursor != null) {
			cursor.close();
			cursor = null;
		}
		getColumnIndices(cursor);
		super.changeCursor(cursor);
	}

	/**
	 * Looks up the views of one folder row once, when the row is created. The check box stays null
	 * until the stub is inflated during binding.
	 */
	private class FolderViewHolder extends RecyclerView.ViewHolder {
		ExTextView mLine1;
		ExTextView mLine2;
		ImageView mPlayIndicator;
		RelativeLayout mImageLayout;
		ExImageView mFolderCnasIcon;
		ExImageView mAlbumArtIcon;
		ImageView mDivider;
		View mCheckLayout;
		CheckBox mCheckBox;
		CheckBox mDummyCheckBox;
		ViewStub mViewStub;
		ListItemView mListItemView;

		public FolderViewHolder(View itemView) {
			super(itemView);
			mLine1 = (ExTextView) itemView.findViewById(R.id.line1);
			mLine2 = (ExTextView) itemView.findViewById(R.id.line2);
			mPlayIndicator = (ImageView) itemView.findViewById(R.id.play_indicator);
			mImageLayout = (RelativeLayout) itemView.findViewById(R.id.image_layout);
			mFolderCnasIcon = (ExImageView) itemView.findViewById(R.id.folder_cnas_icon);
			mAlbumArtIcon = (ExImageView) itemView.findViewById(R.id.albumart_icon);
			GradientDrawable drawable = (GradientDrawable) getContext()
					.getDrawable(R.drawable.thumbnail_albumart_rounding);
			mAlbumArtIcon.setBackground(drawable);
			// The rounded shape is set as background with clipping to its outline, so the loaded
			// art takes the rounded corners.
			mAlbumArtIcon.setClipToOutline(true);
			mDivider = (ImageView) itemView.findViewById(R.id.list_divider);
			mCheckLayout = itemView.findViewById(R.id.checklayout);
			mDummyCheckBox = (CheckBox) itemView.findViewById(R.id.checkbox_dummy);
			mViewStub = (ViewStub) itemView.findViewById(R.id.stub);
			mListItemView = (ListItemView) itemView.findViewById(R.id.list_item_layout);
		}
	}

	/**
	 * Scales the cached base sizes by the global font scale. With scale 1.2, a normal size of 20
	 * becomes 24 and an image of 48 pixels becomes 57, since the cast truncates 57.6.
	 */
	public void resizeFonts(FolderViewHolder vh) {
		float scale = MusicUtils.getFontScale();
		float firstLineFontSize = mFontNormal * scale;
		float secondLineFontSize = mFontSmall * scale;

		vh.mLine1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, firstLineFontSize, false);
		vh.mLine2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, secondLineFontSize, false);

		int newImgeSize = (int) (mImageSize * scale);
		RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) vh.mAlbumArtIcon.getLayoutParams();
		imageParams.width = newImgeSize;
		imageParams.height = newImgeSize;

		vh.mAlbumArtIcon.setLayoutParams(imageParams);
	}

	public void setClickListener(View.OnClickListener clickListener) {
		this.mOnClickListener = clickListener;
	}

	public void setLongClickListener(View.OnLongClickListener longClickListener) {
		this.mOnLongClickListener = longClickListener;
	}

	/**
	 * Also stops the header's own indicator, which is kept apart from the rows.
	 */
	public void stopNowPlayingAnim() {
		if (mNowPlayingAnim != null) {
			mNowPlayingAnim.stop();
		}
		mFolderHeaderView.stopNowPlayingAnim();
	}

	public void startNowPlayingAnim() {
		if (mNowPlayingAnim != null) {
			mNowPlayingAnim.start();
		}
		mFolderHeaderView.startNowPlayingAnim();
	}

	/**
	 * Exposes the cached index of the folder_index column.
	 */
	public int getGroupIndexIdx() {
		return mGroupIndexIdx;
	}

	@Override
	public long[] getCheckedAudioIdList() {
		long[] checkedList = getCheckedList();
		if (checkedList == null) {
			ELog.d("checkedList is null");
			return null;
		}
		return MusicUtils.getSongListForFolders(getContext(), checkedList);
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
		// Skip the header view
		int startCursorPosition = mHeaderViewCount;
		for (int i = startCursorPosition; i < getCursor().getCount(); i++) {
			// This moves the shared cursor, so the caller cannot rely on its previous position.
			getCursor().moveToPosition(i);
			long folderId = getCursor().getLong(mFolderIdIndex);
			if (mCheckedInfos.get(i) == null) {
				mCheckedInfos.append(i, new CheckListInfo(folderId, checked));
			} else {
				CheckListInfo checkListInfo = mCheckedInfos.get(i);
				checkListInfo.setChecked(checked);
				if (checkListInfo.getCheckLayout() != null) {
					CheckBox checkBox = (CheckBox) checkListInfo.getCheckLayout().findViewById(R.id.check);
					if (checkBox != null) {
						checkBox.setChecked(checked);
					}
				}
			}
		}
	}

	/**
	 * Takes a cursor position and moves the shared cursor there. An item never bound only has its
	 * state recorded, and its box picks it up at the next bind.
	 */
	public void setItemChecked(int position, boolean checked) {
		ELog.d();
		getCursor().moveToPosition(position);
		long audioId = getCursor().getLong(mFolderIdIndex);
		CheckBox checkBox = null;

		if (mCheckedInfos.get(position) == null) {
			mCheckedInfos.append(position, new CheckListInfo(audioId, checked));
		} else {
			CheckListInfo checkListInfo = mCheckedInfos.get(position);
			checkListInfo.setChecked(checked);

			if (checkListInfo.getCheckLayout() != null) {
				// The pending stub is inflated here, as in setMultiSelectLayout, with the same
				// fallback lookup when inflation throws.
				if (checkListInfo.getViewStub() != null) {
					try {
						checkBox = (CheckBox) checkListInfo.getViewStub().inflate();
					} catch (IllegalStateException e) {
						checkBox = (CheckBox) checkListInfo.getCheckLayout().findViewById(R.id.check);
					} finally {
						checkListInfo.setViewStub(null);
					}
				} else {
					checkBox = (CheckBox) checkListInfo.getCheckLayout().findViewById(R.id.check);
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
		}
	}

	@Override
	public void setSelectModeOn(ISelectableActivity selectableActivity) {
		super.setSelectModeOn(selectableActivity);
		if (mAccessibilityRoot != null) {
			mAccessibilityRoot.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
		}
	}

	@Override
	public void setSelectModeOff() {
		super.setSelectModeOff();
		if (mAccessibilityRoot != null) {
			mAccessibilityRoot.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
		}
	}
}
