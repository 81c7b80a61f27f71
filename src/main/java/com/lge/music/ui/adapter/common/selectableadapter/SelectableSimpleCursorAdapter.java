/*
 * Provides a cursor-backed list adapter that tracks per-row selection in a LongSparseArray of
 * CheckListInfo records, each holding a checked flag, an id and an optional check layout view.
 * Select mode switches those layouts between visible and gone, and turning it off also clears
 * every flag and CheckBox. The query methods scan the same array to build counts, id arrays or key
 * arrays. Subclasses supply the audio-id, select-all and total-count logic.
 */
package com.lge.music.ui.adapter.common.selectableadapter;

import android.content.Context;
import android.database.Cursor;
import android.util.LongSparseArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SimpleCursorAdapter;

import com.lge.music.R;
import com.lge.music.ui.common.recyclerview.CheckListInfo;
import com.lge.music.ui.selectmode.ISelectableActivity;
import com.lge.music.ui.selectmode.ISelectableAdapter;
import com.lge.music.util.ELog;

import java.util.ArrayList;

public abstract class SelectableSimpleCursorAdapter extends SimpleCursorAdapter implements ISelectableAdapter {

	protected int mHeaderViewCount;
	/**
	 * Keys are read back as indexes by getCheckedIndexList, which narrows each one with intValue
	 * and so keeps only its low 32 bits.
	 */
	protected LongSparseArray<CheckListInfo> mCheckedInfos = new LongSparseArray<CheckListInfo>();
	protected int mCanNotBeSharedFileCount;

	protected ISelectableActivity mSelectableActivity;

	public SelectableSimpleCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to);
	}

	public SelectableSimpleCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
		super(context, layout, c, from, to, flags);
	}

	@Override
	public void setSelectModeOn(ISelectableActivity iSelectableActivity) {
		ELog.d();
		mSelectableActivity = iSelectableActivity;

		// Only reveals the check layouts and leaves every checked flag as it was; entries with no
		// layout are skipped.
		for(int i = 0; i < mCheckedInfos.size(); i++) {
			CheckListInfo info = mCheckedInfos.valueAt(i);
			if(info.getCheckLayout() != null) {
				info.getCheckLayout().setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void setSelectModeOff() {
		ELog.d();
		for(int i = 0; i < mCheckedInfos.size(); i++) {
			CheckListInfo info = mCheckedInfos.valueAt(i);
			// The model flag is cleared even when no layout is attached, so counts drop to zero
			// after select mode ends.
			info.setChecked(false);
			if(info.getCheckLayout() != null) {
				CheckBox check = (CheckBox)info.getCheckLayout().findViewById(R.id.check);
				if(check != null)
					check.setChecked(false);
				info.getCheckLayout().setVisibility(View.GONE);
			}
		}
	}

	public LongSparseArray<CheckListInfo> getCheckListInfos() {
		return mCheckedInfos;
	}

	@Override
	public long[] getCheckedList() {
		ELog.d();

		if(mCheckedInfos == null) {
			ELog.d("checked infos null");
			return null;
		}

		long[] checkedList = null;
		ArrayList<CheckListInfo> tempArray = new ArrayList<>();;

		try {
			// Results follow LongSparseArray's ascending key order, and each value is the record's
			// getId rather than its key; any exception while copying makes the method return null.
			for(int i=0; i<mCheckedInfos.size(); i++) {
				if(mCheckedInfos.valueAt(i).isChecked()) {
					tempArray.add(mCheckedInfos.valueAt(i));
				}
			}

			checkedList = new long[tempArray.size()];
			for(int i=0; i<checkedList.length; i++) {
				checkedList[i] = tempArray.get(i).getId();
			}
		} catch (Exception e) {
			return null;
		}

		return checkedList;
	}

	@Override
	public int[] getCheckedIndexList() {
		int[] checkedList = null;
		ArrayList<Long> tempArray = new ArrayList<>();
		// For example, if the entries at keys 0 and 3 are checked, this returns {0, 3}.
		for(int i = 0; i<mCheckedInfos.size(); i++) {
			if(mCheckedInfos.valueAt(i).isChecked()) {
				tempArray.add(mCheckedInfos.keyAt(i));
			}
		}

		ELog.i("tempArray.size = "+tempArray.size());
		checkedList = new int[tempArray.size()];
		for(int i = 0; i < tempArray.size(); i++) {
			checkedList[i] = tempArray.get(i).intValue();
		}
		return checkedList;
	}

	@Override
	public int getCheckedAudioCount() {
		int count = 0;
		// A null audio id list counts as zero.
		if(getCheckedAudioIdList()!=null)
			count = getCheckedAudioIdList().length;
		return count;
	}

	@Override
	public int getCheckedCount() {
		ELog.d();
		int checkedCount = 0;

		if(mCheckedInfos == null) {
			ELog.d("checked infos null");
			return 0;
		}

		for(int i=0; i < mCheckedInfos.size(); i++) {
			if(mCheckedInfos.valueAt(i).isChecked()) {
				checkedCount++;
			}
		}

		return checkedCount;
	}

	public void initCheckListInfos() {
		if(mCheckedInfos != null) {
			// The old array is cleared before it is replaced, so a caller still holding it from
			// getCheckListInfos sees it empty.
			mCheckedInfos.clear();
			mCheckedInfos = null;
		}

		mCheckedInfos = new LongSparseArray<CheckListInfo>();
	}

	@Override
	public int getCanNotBeSharedFileCount() {
		return mCanNotBeSharedFileCount;
	}

	abstract public long[] getCheckedAudioIdList();
	abstract public void setAllItemChecked(boolean checked);
	abstract public int getAllCount();
	@Override
	public void setHeaderViewCount(int count) {
		mHeaderViewCount = count;
	}
	public int getHeaderViewCount() {
		return mHeaderViewCount;
	}
}
