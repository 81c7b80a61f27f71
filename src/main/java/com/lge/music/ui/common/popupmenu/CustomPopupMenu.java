package com.lge.music.ui.common.popupmenu;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.lge.music.util.ELog;

import java.util.ArrayList;

/**
 * Drop-down list of single-choice rows given by the caller. Choosing a row tells the unselected
 * listener about the other rows and the selected listener about the chosen one, then closes.
 */
public class CustomPopupMenu {

    public interface OnSelectedListener {
        public void onSelected(View view);
    }

    public interface OnUnselectedListener {
        public void onUnselected(ArrayList<View> views);
    }

    private final Context mContext;
    private final LinearLayout mMenuLayout;
    private final ArrayList<View> mMenus = new ArrayList<>();
    private PopupWindow mPopupWindow;
    private OnSelectedListener mOnSelectedListener;
    private OnUnselectedListener mOnUnselectedListener;

    public CustomPopupMenu(Context context) {
        mContext = context;
        mMenuLayout = new LinearLayout(context);
        mMenuLayout.setOrientation(LinearLayout.VERTICAL);
    }

    public void addMenu(ViewGroup menu) {
        final int index = mMenus.size();
        mMenus.add(menu);
        mMenuLayout.addView(menu);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ELog.d("index = " + index);
                // Choosing the row that is already selected changes nothing.
                if (!v.isSelected()) {
                    setSelect(index);
                    if (mOnSelectedListener != null) {
                        mOnSelectedListener.onSelected(v);
                    }
                }
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
            }
        });
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        mOnSelectedListener = listener;
    }

    public void setOnUnSelectedListener(OnUnselectedListener listener) {
        mOnUnselectedListener = listener;
    }

    /**
     * Marks the row at index as the selected one (View.setSelected) and hands the other rows to
     * the unselected listener; an index without a row is only logged.
     */
    public void setSelect(int index) {
        if (index < 0 || index >= mMenus.size()) {
            ELog.w("index " + index + " is out of " + mMenus.size() + " menus");
            return;
        }
        ArrayList<View> unselectedMenus = new ArrayList<>();
        for (int i = 0; i < mMenus.size(); i++) {
            View menu = mMenus.get(i);
            menu.setSelected(i == index);
            if (i != index) {
                unselectedMenus.add(menu);
            }
        }
        if (mOnUnselectedListener != null) {
            mOnUnselectedListener.onUnselected(unselectedMenus);
        }
    }

    /**
     * Drops the menu down from anchor, or from the row at position of parent when there is no
     * anchor.
     */
    public void show(RecyclerView parent, View anchor, int position) {
        View target = anchor;
        if (target == null) {
            RecyclerView.ViewHolder holder = parent.findViewHolderForAdapterPosition(position);
            target = (holder != null) ? holder.itemView : parent;
        }
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(mMenuLayout, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            TypedArray a = mContext.obtainStyledAttributes(new int[] {
                    android.R.attr.popupBackground
            });
            mPopupWindow.setBackgroundDrawable(a.getDrawable(0));
            a.recycle();
            mPopupWindow.setOutsideTouchable(true);
        } else if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        mPopupWindow.showAsDropDown(target);
    }
}
