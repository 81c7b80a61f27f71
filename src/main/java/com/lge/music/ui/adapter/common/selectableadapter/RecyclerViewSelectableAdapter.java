/*
 * Base for selectable RecyclerView adapters, built on the footer adapter. It keeps per-row check
 * state in mCheckedInfos, a LongSparseArray of CheckListInfo keyed by a long. Entering and leaving
 * select mode shows or hides each tracked row's check layout, and leaving also unchecks every row.
 * The query methods walk the map in key order to report the checked keys, the checked ids or the
 * number of checked rows. Subclasses supply the total count and the checked audio ids.
 */
package com.lge.music.ui.adapter.common.selectableadapter;

import android.util.LongSparseArray;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.lge.music.R;
import com.lge.music.ui.common.recyclerview.CheckListInfo;
import com.lge.music.ui.common.recyclerview.RecyclerViewFooterAdapter;
import com.lge.music.ui.selectmode.ISelectableActivity;
import com.lge.music.ui.selectmode.ISelectableAdapter;
import com.lge.music.util.ELog;

import java.util.ArrayList;

public abstract class RecyclerViewSelectableAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerViewFooterAdapter<VH> implements ISelectableAdapter {
  protected LongSparseArray<CheckListInfo> mCheckedInfos;
  protected ISelectableActivity mSelectableActivity;
  protected int mHeaderViewCount;
  /**
   * Set through setForceToInitCheckListInfos; a subclass can use it to reset checks even when the
   * data size did not change.
   */
  protected boolean mForceToInitCheckListInfos = false;
  protected int mCanNotBeSharedFileCount;

  public RecyclerViewSelectableAdapter() {
    mCheckedInfos = new LongSparseArray<>();
  }

  @Override
  public void setHeaderViewCount(int headerViewCount) {
    mHeaderViewCount = headerViewCount;
  }

  @Override
  public int getHeaderViewCount() {
    return mHeaderViewCount;
  }

  @Override
  public void setSelectModeOn(ISelectableActivity activity) {
    ELog.d();
    mSelectableActivity = activity;

    for (int i = 0; i < mCheckedInfos.size(); i++) {
      CheckListInfo mCheckListInfo = mCheckedInfos.valueAt(i);
      if (mCheckListInfo.getCheckLayout() != null) {
        mCheckListInfo.getCheckLayout().setVisibility(View.VISIBLE);
      }
    }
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
        // The layout may have no checkbox with id check, so the model is unchecked above
        // regardless.
        if (box != null) {
          box.setChecked(false);
        }
        mCheckListInfo.getCheckLayout().setVisibility(View.GONE);
      }
    }
  }

  @Override
  public LongSparseArray<CheckListInfo> getCheckListInfos() {
    return mCheckedInfos;
  }

  @Override
  public int[] getCheckedIndexList() {
    int[] checkedList;
    ArrayList<Long> tempArray = new ArrayList<>();
    ELog.e("mCheckedInfos.size() = " + mCheckedInfos.size());

    for (int i = 0; i < mCheckedInfos.size(); i++) {
      if (mCheckedInfos.valueAt(i).isChecked()) {
        // Returns keys, not ids, narrowed from long with intValue, in ascending key order.
        tempArray.add(mCheckedInfos.keyAt(i));
      }
    }
    ELog.i("tempArray.size = " + tempArray.size());
    checkedList = new int[tempArray.size()];
    for (int i = 0; i < tempArray.size(); i++) {
      checkedList[i] = tempArray.get(i).intValue();
    }
    return checkedList;
  }

  @Override
  public long[] getCheckedList() {
    ELog.d();
    // A null result means no map is present or the copy failed, which differs from an empty array
    // when nothing is checked.
    if (mCheckedInfos == null) {
      ELog.d("mCheckedInfos is null.");
      return null;
    }
    long[] checkedList = null;
    ArrayList<CheckListInfo> tempArray = new ArrayList<>();

    try {
      for (int i = 0; i < mCheckedInfos.size(); i++) {
        if (mCheckedInfos.valueAt(i).isChecked()) {
          tempArray.add(mCheckedInfos.valueAt(i));
        }
      }
      checkedList = new long[tempArray.size()];
      for (int i = 0; i < tempArray.size(); i++) {
        // Takes each checked entry's own id, so this can differ from the keys returned by
        // getCheckedIndexList.
        checkedList[i] = tempArray.get(i).getId();
      }
    } catch (Exception e) {
      return null;
    }
    return checkedList;
  }

  @Override
  public abstract void setAllItemChecked(boolean all);

  @Override
  public abstract long[] getCheckedAudioIdList();

  @Override
  public int getCheckedAudioCount() {
    // getCheckedAudioIdList is called twice, once for the null test and once for the length.
    return getCheckedAudioIdList() != null ? getCheckedAudioIdList().length : 0;
  }

  @Override
  public int getCheckedCount() {
    ELog.d();
    int count = 0;
    if (mCheckedInfos == null) {
      ELog.d("checked infos null");
      return count;
    }

    for (int i = 0; i < mCheckedInfos.size(); i++) {
      if (mCheckedInfos.valueAt(i).isChecked()) {
        count++;
      }
    }

    return count;
  }

  @Override
  public void initCheckListInfos() {
    if (mCheckedInfos != null) {
      mCheckedInfos.clear();
      // A new map is created rather than reused, so references obtained earlier from
      // getCheckListInfos go stale and are emptied.
      mCheckedInfos = null;
    }
    mCheckedInfos = new LongSparseArray<>();
  }

  @Override
  public void setForceToInitCheckListInfos(boolean forceToInit) {
    mForceToInitCheckListInfos = forceToInit;
  }

  @Override
  public int getCanNotBeSharedFileCount() {
    return mCanNotBeSharedFileCount;
  }

  @Override
  public abstract int getAllCount();
}
