/*
 * Fills a RecyclerView with rows built from a list of CloudItemInfo entries, optionally followed
 * by one footer row supplied by the base footer adapter. setData replaces the list contents, and
 * getItemCount and getItemViewType together place the footer after the last item.
 * onCreateViewHolder and onBindViewHolder branch on that view type. Each bound row gets an icon, a
 * name, the item's click listener, and a ripple foreground and divider chosen by its position. Its
 * text size is scaled from a base size read once at construction.
 */
package com.lge.music.ui.adapter.entryscreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lge.music.R;
import com.lge.music.cloudhub.CloudHubManager;
import com.lge.music.data.CloudItemInfo;
import com.lge.music.ui.common.recyclerview.MusicFooterViewHolder;
import com.lge.music.ui.common.recyclerview.RecyclerViewFooterAdapter;
import com.lge.music.util.ELog;
import com.lge.music.util.MusicUtils;

import java.util.ArrayList;

public class CloudListAdapter extends RecyclerViewFooterAdapter<RecyclerView.ViewHolder> implements MusicUtils.Defs {


	private Context mContext;

	private ArrayList<CloudItemInfo> mCloudList;

	/**
	 * Base text size in sp, kept when init cannot read or parse the resource value.
	 */
	private float mFontNormal = 20.0f; //sp

	public CloudListAdapter(Context context) {
		mContext = context;
		mCloudList = new ArrayList<CloudItemInfo>();
		init();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		RecyclerView.ViewHolder viewHolder;
		// View type 2 is the footer, as returned by getItemViewType.
		if (viewType == 2) {
			viewHolder = super.getFooterViewHolder(parent, false);
		} else {
			View view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.cloud_list_item, parent, false);
			viewHolder = new CloudNDevicesViewHolder(view);

		}
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		// Footer holders are left as built; only item rows are bound. The position indexes
		// mCloudList directly, which works because the footer only ever takes the last position.
		if (!(viewHolder instanceof MusicFooterViewHolder)) {
			CloudNDevicesViewHolder holder = (CloudNDevicesViewHolder) viewHolder;

			CloudItemInfo item = mCloudList.get(position);

			ELog.d("cloud code = " + item.getCloudCode());

			// When the code is -1, the icon view is not touched here.
			if (item.getCloudCode() != -1L) {
				BitmapDrawable icon = CloudHubManager.getCloudIcon(mContext, item.getCloudCode());
				if (icon != null){
					holder.mCloudIcon.setImageDrawable(icon);
					holder.mCloudIcon.setBackground(null);
				}else {
					// With no cloud icon available, the item's own resource is drawn as the
					// background and the image is cleared so the two do not overlap.
					Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), item.getIconResId());
					Drawable drawable = new BitmapDrawable(mContext.getResources(), bm);
					holder.mCloudIcon.setImageDrawable(null);
					holder.mCloudIcon.setBackground(drawable);
				}
			}
			holder.mCloudName.setText(item.getName());
			holder.itemView.setOnClickListener(item.getClickListener());

			// row background depends on the item's place in the list (single, top, bottom, middle)
			int lastIndex = mCloudList.size() - 1;
			// With three items, position 0 gets the top ripple with a divider, 1 the middle ripple
			// with a divider, and 2 the bottom ripple without one. A single item gets the
			// top_bottom ripple and no divider.
			if (position == 0) {

				if (lastIndex == 0) {
					holder.itemView.setForeground(mContext.getDrawable(R.drawable.list_ripple_lightblue_top_bottom));
					holder.mDivider.setVisibility(View.GONE);
				} else {
					holder.itemView.setForeground(mContext.getDrawable(R.drawable.list_ripple_lightblue_top));
					holder.mDivider.setVisibility(View.VISIBLE);
				}
			} else if (position == lastIndex) {
				holder.itemView.setForeground(mContext.getDrawable(R.drawable.list_ripple_lightblue_bottom));
				holder.mDivider.setVisibility(View.GONE);
			} else {
				holder.itemView.setForeground(mContext.getDrawable(R.drawable.list_ripple_lightblue_middle));
				holder.mDivider.setVisibility(View.VISIBLE);
			}

			resizeFonts(holder);
		}
	}

	@Override
	public int getItemViewType(int position) {
		// The footer takes the extra position counted by getItemCount: 4 items plus a footer give
		// 5 positions, and position 4 is type 2.
		if (hasFooter() && position == getItemCount() - 1) {
			return 2;
		} else {
			return 1;
		}
	}

	@Override
	public void onViewRecycled(RecyclerView.ViewHolder holder) {
		super.onViewRecycled(holder);
		// Clears the listener so a recycled row keeps no reference to the previous item's
		// listener.
		holder.itemView.setOnClickListener(null);
	}

	@Override
	public int getItemCount() {
		if (mCloudList == null) {
			return 0;
		}

		// An empty list shows no footer, so the count is 0 rather than 1.
		if (hasFooter() && mCloudList.size() > 0) {
			return mCloudList.size() + 1; // footer item
		} else {
			return mCloudList.size();
		}
	}

	private void init(){

		try {
			// The text before "sp" in the string is parsed as the base size. Any failure, such as
			// a missing resource or a bad number, is logged and leaves the base size at 20.
			String[] fNormal = mContext.getResources().getString(34341161).split("sp");
			mFontNormal = Float.parseFloat(fNormal[0]);
		} catch (Exception e) {
			ELog.e(e.toString());
		}
	}

	public void setData(ArrayList<CloudItemInfo> item) {
		// Copies the entries into the adapter's own list. No notify call is made here, so the view
		// refreshes only when the adapter is notified.
		mCloudList.clear();
		mCloudList.addAll(item);
	}

	private Drawable getScaledImage(BitmapDrawable drawable) {
		BitmapDrawable scaled = null;
		// Scales the given bitmap to the intrinsic width and height of the search icon and returns
		// null if scaling throws.
		int dSearch = mContext.getResources().getDrawable(R.drawable.ic_t_search, mContext.getTheme()).getIntrinsicHeight();
		int servChanDef = mContext.getResources().getDrawable(R.drawable.ic_t_search, mContext.getTheme()).getIntrinsicWidth();
		try {
			Bitmap bitmap = drawable.getBitmap();
			scaled = new BitmapDrawable(mContext.getResources(), Bitmap.createScaledBitmap(bitmap, servChanDef, dSearch, true));
		} catch (Exception e) {
			ELog.e(e.toString());
		}

		return scaled;
	}

	/**
	 * font resize
	 */
	public void resizeFonts(CloudNDevicesViewHolder holder) {
		// A base of 20 with a font scale of 1.2 gives 24. It is applied in dip units, which the
		// system does not scale by its own font setting.
		float scale = MusicUtils.getFontScale();
		float normal = (mFontNormal * scale);

		holder.mCloudName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, normal);
	}

	private class CloudNDevicesViewHolder extends RecyclerView.ViewHolder {

		ImageView mCloudIcon;
		TextView mCloudName;
		ViewGroup mItemLayout;
		ImageView mDivider;

		/**
		 * Looks up the row's views once so that every bind reuses them.
		 */
		public CloudNDevicesViewHolder(View itemView) {
			super(itemView);
			mCloudIcon = itemView.findViewById(R.id.cloud_icon);
			mCloudName = itemView.findViewById(R.id.cloud_name);
			mItemLayout = itemView.findViewById(R.id.item);
			mDivider = itemView.findViewById(R.id.list_divider);
		}
	}
}
