package com.lge.music.ui.pinchview;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import com.lge.music.util.ELog;

import java.util.Locale;
import java.util.concurrent.RejectedExecutionException;

public class GroupIndexApi {

	private PinchView pinchViewCurr = null;
	private GroupingIndexDataProvider mGroupingIndexDataProvider = null;

	/**
	 * Reads the system locale in both branches and returns its country name in English; "English"
	 * is kept only if reading the locale throws.
	 */
	public static String getLanguage(Context context) {
		String returnString = "English";

		try {
			Locale lc = null;
			if (context == null) {
				lc = Resources.getSystem().getConfiguration().locale;
				returnString = lc.getDisplayCountry(Locale.ENGLISH);
			} else {
				context.getResources();
				lc = Resources.getSystem().getConfiguration().locale;
				returnString = lc.getDisplayCountry(Locale.ENGLISH);
			}

		} catch (Exception e) {
			ELog.e("Exception" + e);
		}
		return returnString;
	}

	public void pinchViewCreate(Context context) {	
		ELog.LogI("GroupIndexApi.java", "pinchViewCreate", "pinchViewCreate context : " + context);
		// Destroy any previous view before replacing it, so at most one PinchView is alive.
		if (pinchViewCurr != null) {
			pinchViewCurr.destroy();
			pinchViewCurr = null;
		}
		pinchViewCurr = new PinchView(context);
	}

	public void pinchViewCreate(Context context, int viewId) {
		int checkedViewId = pinchViewCheckViewId(viewId);
		// Only checked ids 0 to 6 are accepted; anything else is logged and the current view is
		// left unchanged.
		if (checkedViewId >= 0 && checkedViewId < 7) {
			ELog.LogI("GroupIndexApi.java", "pinchViewCreate", "pinchViewCreate context : " + context + "+ viewID : " + viewId);
			if (pinchViewCurr != null) {
				pinchViewCurr.destroy();
				pinchViewCurr = null;
			}
			pinchViewCurr = new PinchView(context, checkedViewId);
		} else {
			ELog.w("pinchViewCreate failed. check viewID." + viewId);
		}
	}

	public void pinchViewCreateEx(Context context) {
		ELog.i("pinchViewCreate context : " + context);
		if (pinchViewCurr != null) {
			pinchViewCurr.destroy();
			pinchViewCurr = null;
		}
		pinchViewCurr = new PinchView(context, true);
	}

	public void pinchViewSetViewId(int viewId) {

		int checkedViewId = pinchViewCheckViewId(viewId);

		// Out-of-range ids are ignored without a log; a valid id with no view is also a no-op.
		if (checkedViewId >= 0 && checkedViewId < 7) {
			if (pinchViewCurr == null)
				return;
			ELog.i("pinchViewSetViewId  viewID : " + viewId);
			pinchViewCurr.setViewId(checkedViewId);
		}
	}

	public void pinchViewSetBaseWidget(ListView listView, ScrollView scrollView,
			ViewGroup baseLayout, RelativeLayout subLayout) {
		if (pinchViewCurr == null)
			return;
		pinchViewCurr.setBaseWidget(listView, scrollView, baseLayout, subLayout);
	}

	public void pinchViewTouch(MotionEvent event) {
		if (pinchViewCurr == null)
			return;
		pinchViewCurr.onPinchEvent(event);
	}

	public void pinchViewDestory() {
		if (pinchViewCurr == null)
			return;
		ELog.i("pinchViewDestory ");
		pinchViewCurr.destroy();
		pinchViewCurr = null;
	}

	public void pinchViewDataReload() {
		if (pinchViewCurr == null)
			return;
		ELog.LogI("GroupIndexApi.java", "pinchViewDataReload", "");
		pinchViewCurr.groupIdexDataReload();
	}

	public void pinchViewDataReloadEx(int[] selectedMediaTypes) {
		if (pinchViewCurr == null)
			return;
		ELog.i("pinchViewDataReload ");
		pinchViewCurr.groupIdexDataReloadEx(selectedMediaTypes);
	}

	public void pinchViewPause() {
		if (pinchViewCurr == null)
			return;
		ELog.i("pinchViewPause ");
		pinchViewCurr.onPause();
	}

	public void pinchViewHide() {
		if (pinchViewCurr == null)
			return;
		ELog.i("pinchViewHide ");
		pinchViewCurr.releaseCollapsed();
	}

	public void pinchViewHideNoFocus() {
		if (pinchViewCurr == null)
			return;
		ELog.i("pinchViewHideNoFocus ");
		pinchViewCurr.releaseCollapsedNoFocus();
	}

	public void pinchViewShow(String title) {
		if (pinchViewCurr == null)
			return;
		ELog.i("pinchViewShow ");
		pinchViewCurr.startPinchView(title);
		
	}

	public boolean pinchViewExist() {

		if (pinchViewCurr != null)
			return true;
		else
			return false;
	}

	public void pinchViewSetWaitForAsyncQuery(boolean bSet) {
		if (pinchViewCurr == null)
			return;
		pinchViewCurr.setWaitForAsyncQuery(bSet);
	}

	/**
	 * Reports hidden when no view exists.
	 */
	public boolean pinchViewMode() {
		if (pinchViewCurr == null)
			return false;
		return pinchViewCurr.bVisible;
	}

	public void groupingIndexDataProviderStart(Context context) {
		// Stop any running provider first, so only one task runs at a time.
		groupingIndexDataProviderStop();
		mGroupingIndexDataProvider = new GroupingIndexDataProvider(context);
		try {
			// If the pool rejects the task, it is only logged; the provider stays assigned without
			// running, and a later stop still cancels and destroys it.
			mGroupingIndexDataProvider.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		} catch (RejectedExecutionException e) {
			ELog.w(e.toString());
		}
	}

	public void groupingIndexDataProviderStop() {
		if (mGroupingIndexDataProvider != null) {
			ELog.i("groupingIndexDataProviderStop ");
			// Cancel with interrupt before destroy, so the task stops before its resources are
			// released.
			mGroupingIndexDataProvider.cancel(true);
			mGroupingIndexDataProvider.destroy();
			mGroupingIndexDataProvider = null;
		}
	}
	
	public static String getStrGroupIndexSortOrderForPlaylist(Context context, String parentId) {
		String strRet = getGroupIndexQueryForPlaylist(context, parentId);
		strRet = strRet.replace("as group_index", ""); // drop the column alias so the expression can be used as a sort order
		
		return strRet;
	}

}
