/*
 * Mutable holder for one cloud entry: a display name, a click listener, an icon resource id and a
 * numeric cloud code; unset values stay null, or -1 for the icon id and cloud code.
 */
package com.lge.music.data;

import android.view.View;

public class CloudItemInfo {
	private String mName = null;
	private View.OnClickListener mClickListener = null;
	private int mIconResId = -1;
	private long mCloudCode = -1;

	public CloudItemInfo() {
	}

	/**
	 * Leaves the cloud code at -1, so callers that need one must call setCloudCode separately.
	 */
	public CloudItemInfo(String name, View.OnClickListener click, int iconResId) {
		mName = name;
		mClickListener = click;
		mIconResId = iconResId;
	}


	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public View.OnClickListener getClickListener() {
		return mClickListener;
	}

	public void setClickListener(View.OnClickListener click) {
		mClickListener = click;
	}

	public int getIconResId() {
		return mIconResId;
	}

	public void setIconResId(int iconResId) {
		mIconResId = iconResId;
	}

	public long getCloudCode() {
		return mCloudCode;
	}

	public void setCloudCode(long cloudCode) {
		mCloudCode = cloudCode;
	}
}
