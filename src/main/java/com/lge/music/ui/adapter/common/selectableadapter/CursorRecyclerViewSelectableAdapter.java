/*
 * Backs a selectable RecyclerView adapter with a database Cursor. The adapter watches the cursor
 * through a DataSetObserver and reports zero items while the data is invalid. Each row's id comes
 * from the _ID column, and the header is counted as one of the cursor's rows. swapCursor installs
 * a new cursor and resets the selection whenever the row count changes, or when a reset was
 * forced. The select-mode methods follow the list-backed adapter but handle only one dimmed header
 * layout. They also add a footer, placed at the position equal to the cursor count.
 */
package com.lge.music.ui.adapter.common.selectableadapter;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.provider.BaseColumns;
import android.util.LongSparseArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.lge.music.R;
import com.lge.music.ui.common.recyclerview.CheckListInfo;
import com.lge.music.ui.common.recyclerview.ListItemView;
import com.lge.music.ui.selectmode.ISelectableActivity;
import com.lge.music.util.ELog;

import java.util.ArrayList;

public abstract class CursorRecyclerViewSelectableAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerViewSelectableAdapter<VH> {
  private Context mContext;
  private Cursor mCursor;
  /**
   * False while there is no cursor or after it was invalidated; getItemCount and getItemId return
   * 0 while it is false.
   */
  private boolean mDataValid;
  private int mRowIdColumn;
  private DataSetObserver mDataSetObserver;

  protected ISelectableActivity mSelectableActivity;
  protected View mHeaderDimmedLayout;
  protected ArrayList<View> needToBeAnimatedViews;
  protected View.OnClickListener mCheckBoxClickListener = null;
  protected boolean mIsNeedToInflateViewStub = false;
  /**
   * Row count of the last cursor given to swapCursor, used to tell whether the selection must be
   * reset.
   */
  private int mOldCnt = 0;

  private class NotifyingDataSetObserver extends DataSetObserver {
    @Override
    public void onChanged() {
      super.onChanged();
      ELog.d();
      // Marks the data valid but does not notify the RecyclerView; refreshes follow from
      // swapCursor or other callers.
      mDataValid = true;
    }

    @Override
    public void onInvalidated() {
      super.onInvalidated();
      ELog.d();
      mDataValid = false;
      // Notifying here makes the RecyclerView rebind, and getItemCount now returns 0.
      notifyDataSetChanged();
    }
  }

  public CursorRecyclerViewSelectableAdapter(Context context, Cursor c) {
    mContext = context;
    mCursor = c;
    mDataValid = c != null;
    // getColumnIndex returns -1 when _ID is absent, whereas swapCursor throws for that case.
    mRowIdColumn = mDataValid ? mCursor.getColumnIndex(BaseColumns._ID) : -1;
    mDataSetObserver = new NotifyingDataSetObserver();
    if (mCursor != null) {
      mCursor.registerDataSetObserver(mDataSetObserver);
    }
    mHeaderViewCount = 1;
  }

  public Cursor getCursor() {
    return mCursor;
  }

  public Context getContext() {
    return mContext;
  }

  @Override
  public int getItemCount() {
    if (mDataValid && mCursor != null) {
      int count = mCursor.getCount();
      // A footer adds one extra position only when there are rows; for example, 10 rows with a
      // footer give 11, and 0 rows give 0 with or without one.
      return (hasFooter() && count > 0) ? ++count : count;
    }
    return 0;
  }

  @Override
  public long getItemId(int position) {
    if (mDataValid && mCursor != null && mCursor.moveToPosition(position)) {
      return mCursor.getLong(mRowIdColumn);
    }
    return 0;
  }

  @Override
  public int getItemViewType(int position) {
    if (isHeaderPosition(position)) {
      return 0;
    }
    // The footer takes the position just past the last cursor row; for example, with 10 rows,
    // position 10 is type 2.
    if (hasFooter() && position == mCursor.getCount()) {
      return 2;
    }
    return 1;
  }

  public boolean isHeaderPosition(int position) {
    return mHeaderViewCount > 0 && position == 0;
  }

  @Override
  public void setHasStableIds(boolean hasStableIds) {
    // The argument is ignored and stable ids are always switched on, which matches getItemId
    // returning each row's _ID.
    super.setHasStableIds(true);
  }

  public abstract void onBindViewHolder(VH holder, Cursor cursor, int position);

  @Override
  public void onBindViewHolder(VH holder, int position) {
    if (!mDataValid) {
      throw new IllegalStateException("this should only be called when the cursor is valid");
    }
    if (position < 0) {
      ELog.d("position < 0");
      return;
    }
    // moveToPosition fails for the footer position, so that case is let through and the subclass
    // is handed a cursor not on a valid row.
    if (!mCursor.moveToPosition(position)) {
      if (hasFooter() && position == mCursor.getCount()) {
        ELog.d("footer view position");
      } else {
        throw new IllegalStateException("couldn't move cursor to position " + position);
      }
    }
    // Header position 0 is also a cursor row, so the subclass receives the cursor moved to row 0
    // for it.
    onBindViewHolder(holder, mCursor, position);
  }

  public void changeCursor(Cursor cursor) {
    // Unlike swapCursor, this closes the replaced cursor, so callers must not use the old cursor
    // afterwards.
    Cursor old = swapCursor(cursor);
    if (old != null) {
      old.close();
    }
  }

  public Cursor swapCursor(Cursor newCursor) {
    if (newCursor == mCursor) {
      // Passing the current cursor again changes nothing and returns null, so changeCursor will
      // not close it.
      return null;
    }
    Cursor oldCursor = mCursor;
    if (oldCursor != null && mDataSetObserver != null) {
      oldCursor.unregisterDataSetObserver(mDataSetObserver);
    }
    mCursor = newCursor;
    if (newCursor != null) {
      if (mDataSetObserver != null) {
        newCursor.registerDataSetObserver(mDataSetObserver);
      }
      // Throws IllegalArgumentException when the new cursor has no _ID column, after the observer
      // has already been moved to it.
      mRowIdColumn = newCursor.getColumnIndexOrThrow(BaseColumns._ID);
      mDataValid = true;
      int cnt = mCursor != null ? mCursor.getCount() : 0;
      // A change in row count always resets the checks; for example, going from 5 rows to 6 clears
      // them, while 5 to 5 keeps them unless setForceToInitCheckListInfos(true) was called.
      if (mOldCnt != cnt) {
        ELog.d("Cursor count is changed.");
        initCheckListInfos();
        if (mSelectableActivity != null) {
          mSelectableActivity.updateTitleAndCommand();
        }
        // The force flag is used up by any reset, so a later swap with an unchanged count keeps
        // the checks again.
        mForceToInitCheckListInfos = false;
      } else {
        if (mForceToInitCheckListInfos) {
          ELog.d("mForceToInitCheckListInfos");
          initCheckListInfos();
          if (mSelectableActivity != null) {
            mSelectableActivity.updateTitleAndCommand();
          }
          mForceToInitCheckListInfos = false;
        }
      }
      mOldCnt = cnt;
      notifyDataSetChanged();
    } else {
      // With no cursor, the adapter reports no items, but the current checks are left as they
      // were.
      mRowIdColumn = -1;
      mDataValid = false;
      mOldCnt = 0;
      notifyDataSetChanged();
    }
    // The caller owns the returned cursor and must close it; null means nothing was replaced.
    return oldCursor;
  }

  @Override
  public abstract void setAllItemChecked(boolean all);

  @Override
  public int getAllCount() {
    // Excludes the header row; for example, a cursor of 11 rows with one header gives 10
    // selectable items, and this throws when there is no cursor.
    return getCursor().getCount() - mHeaderViewCount;
  }

  @Override
  public void setSelectModeOn(ISelectableActivity activity) {
    ELog.d("selectableActivity = " + activity);
    mIsNeedToInflateViewStub = true;
    mSelectableActivity = activity;
    for (int i = 0; i < mCheckedInfos.size(); i++) {
      CheckListInfo mCheckListInfo = mCheckedInfos.valueAt(i);
      if (mCheckListInfo.getCheckLayout() != null) {
        CheckBox box = null;
        ViewStub stub = mCheckListInfo.getViewStub();
        if (stub != null) {
          try {
            box = (CheckBox) stub.inflate();
            box.setTag(stub.getTag());
          } catch (IllegalStateException e) {
            ELog.d(e.toString());
          } finally {
            mCheckListInfo.setViewStub(null);
          }
        }

        if (box != null) {
          box.setOnClickListener(mCheckBoxClickListener);
          // Clickable is turned off after the listener is attached, since setOnClickListener makes
          // the view clickable again.
          box.setClickable(false);
        }
        if (((ListItemView) mCheckListInfo.getCheckLayout()).getDummyCheckbox() != null) {
          ((ListItemView) mCheckListInfo.getCheckLayout()).getDummyCheckbox().setVisibility(View.INVISIBLE);
        }
        if (((ListItemView) mCheckListInfo.getCheckLayout()).getCheckbox() != null) {
          ((ListItemView) mCheckListInfo.getCheckLayout()).getCheckbox().setVisibility(View.VISIBLE);
        }
      }
    }
    if (mHeaderDimmedLayout != null) {
      mHeaderDimmedLayout.setVisibility(View.VISIBLE);
    }
    // Each select session starts counting unshareable files from zero.
    mCanNotBeSharedFileCount = 0;
  }

  @Override
  public void setSelectModeOff() {
    ELog.d();
    for (int i = 0; i < mCheckedInfos.size(); i++) {
      CheckListInfo mCheckListInfo = mCheckedInfos.valueAt(i);
      mCheckListInfo.setChecked(false);
      if (mCheckListInfo.getCheckLayout() != null) {
        CheckBox box = mCheckListInfo.getCheckLayout().findViewById(R.id.check);
        if (box != null) {
          box.setChecked(false);
        }
        if (((ListItemView) mCheckListInfo.getCheckLayout()).getDummyCheckbox() != null) {
          ((ListItemView) mCheckListInfo.getCheckLayout()).getDummyCheckbox().setVisibility(View.GONE);
        }
        if (((ListItemView) mCheckListInfo.getCheckLayout()).getCheckbox() != null) {
          ((ListItemView) mCheckListInfo.getCheckLayout()).getCheckbox().setVisibility(View.GONE);
        }
      }
    }
    if (mHeaderDimmedLayout != null) {
      mHeaderDimmedLayout.setVisibility(View.GONE);
    }
  }

  @Override
  public void initCheckListInfos() {
    ELog.d();
    if (mCheckedInfos != null) {
      mCheckedInfos.clear();
      mCheckedInfos = null;
    }
    mCheckedInfos = new LongSparseArray<>();

    // The extra-views list is rebuilt together with the check map, so both start empty.
    if (needToBeAnimatedViews != null) {
      needToBeAnimatedViews.clear();
      needToBeAnimatedViews = null;
    }

    needToBeAnimatedViews = new ArrayList<>();
  }

  @Override
  public abstract long[] getCheckedAudioIdList();
}
