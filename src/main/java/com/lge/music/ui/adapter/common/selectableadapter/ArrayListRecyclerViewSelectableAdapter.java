/*
 * Adds select mode to list-backed RecyclerView adapters whose position 0 is a header. Entering
 * select mode inflates each tracked row's checkbox stub and shows the real checkbox. Leaving it
 * unchecks every row, hides the checkboxes, the extra views in needToBeAnimatedViews and the
 * header's dimmed layouts. needToBeAnimatedViews starts out null and is created only by
 * initCheckListInfos, together with a fresh mCheckedInfos, so that call must come before
 * setSelectModeOff.
 */
package com.lge.music.ui.adapter.common.selectableadapter;

import android.content.Context;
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

public abstract class ArrayListRecyclerViewSelectableAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerViewSelectableAdapter<VH> {

  private Context mContext;
  protected ISelectableActivity mSelectableActivity;
  protected View mHeaderDimmedLayout;
  protected View mHeaderDimmedPathLayout;
  protected ArrayList<View> needToBeAnimatedViews;
  protected View.OnClickListener mCheckBoxClickListener;
  protected boolean mIsNeedToInflateViewStub;

  public ArrayListRecyclerViewSelectableAdapter(Context context) {
    this.mContext = context;
    // Set after the base constructor has created mCheckedInfos, so exactly one header row sits at
    // position 0.
    mHeaderViewCount = 1;
  }

  @Override
  public int getItemViewType(int position) {
    // View type 0 is the header and 1 is any other row; with mHeaderViewCount at 0, position 0 is
    // a normal row too.
    if (isHeaderPosition(position)) {
      return 0;
    }
    return 1;
  }

  public boolean isHeaderPosition(int position) {
    return mHeaderViewCount > 0 && position == 0;
  }

  @Override
  public abstract int getAllCount();

  @Override
  public void setSelectModeOn(ISelectableActivity activity) {
    ELog.e("selectableActivity = " + activity);
    // This class only ever sets the flag to true, so rows bound after this point see that their
    // stub still needs inflating.
    mIsNeedToInflateViewStub = true;
    mSelectableActivity = activity;
    for (int i = 0; i < mCheckedInfos.size(); i++) {
      CheckListInfo mCheckListInfo = mCheckedInfos.valueAt(i);
      if (mCheckListInfo.getCheckLayout() != null) {
        CheckBox box = null;
        ViewStub stub = mCheckListInfo.getViewStub();
        if (stub != null) {
          try {
            // ViewStub.inflate throws IllegalStateException once the stub has been inflated or has
            // lost its parent; that case is only logged and box stays null.
            box = (CheckBox) stub.inflate();
            box.setTag(stub.getTag());
          } catch (IllegalStateException e) {
            ELog.d(e.toString());
          } finally {
            // The stub is dropped whether or not inflation worked, so a row never tries to inflate
            // the same stub twice.
            mCheckListInfo.setViewStub(null);
          }
        }

        if (box != null) {
          box.setOnClickListener(mCheckBoxClickListener);
          // setOnClickListener makes a view clickable, so clickable is turned off only after the
          // listener is attached; reversing the two lines would leave the checkbox clickable.
          box.setClickable(false);
        }
        // getCheckLayout must be a ListItemView, or this cast throws ClassCastException; the dummy
        // becomes INVISIBLE rather than GONE, so it keeps its space in the layout.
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
    if (mHeaderDimmedPathLayout != null) {
      mHeaderDimmedPathLayout.setVisibility(View.VISIBLE);
    }
    // Each new select session starts the inherited count of unshareable files from zero.
    mCanNotBeSharedFileCount = 0;
  }

  @Override
  public void setSelectModeOff() {
    ELog.d();
    // Throws NullPointerException if initCheckListInfos has not yet created this list.
    for (int i = 0; i < needToBeAnimatedViews.size(); i++) {
      needToBeAnimatedViews.get(i).setVisibility(View.GONE);
    }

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
    if (mHeaderDimmedPathLayout != null) {
      mHeaderDimmedPathLayout.setVisibility(View.GONE);
    }
  }

  @Override
  public void initCheckListInfos() {
    ELog.d();
    // The old map is cleared before it is replaced, so any caller still holding it from
    // getCheckListInfos sees it empty instead of stale checks.
    if (mCheckedInfos != null) {
      mCheckedInfos.clear();
      mCheckedInfos = null;
    }
    mCheckedInfos = new LongSparseArray<>();

    if (needToBeAnimatedViews != null) {
      needToBeAnimatedViews.clear();
      needToBeAnimatedViews = null;
    }

    needToBeAnimatedViews = new ArrayList<>();
  }

  @Override
  public abstract void setAllItemChecked(boolean checked);

  @Override
  public abstract long[] getCheckedAudioIdList();
}
