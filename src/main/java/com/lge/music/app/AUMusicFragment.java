/*
 * Lists the installed and enabled apps among the five packages named by the constants, shows each
 * with its label and icon, and launches the chosen one. Each onResume rebuilds the label list in a
 * fixed package order and creates a new adapter over it. It also caches every found app's label
 * and icon in a per-package field pair. The adapter and the click handler find an app by comparing
 * a row's label with those cached names. The hosting activity must implement IFontManager and
 * OnFragmentStatusListener, because onResume and onPrepareOptionsMenu cast it to them. Menu ids 16
 * and 62 open the settings and help screens.
 */
package com.lge.music.app;

import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemProperties;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lge.music.R;
import com.lge.music.ui.common.pinchApi.ExTextView;
import com.lge.music.ui.pinchview.PinchableFragment;
import com.lge.music.ui.pinchview.animation.IFontManager;
import com.lge.music.util.ELog;
import com.lge.music.util.MusicUtils;

import java.util.ArrayList;
import java.util.List;

public class AUMusicFragment extends ListFragment implements PinchableFragment{
	private AuMusicListAdapter mAdapter;
	/**
	 * Holds application labels, not package names. The row text, the icon choice and the launch
	 * target are all worked out from these labels.
	 */
	private ArrayList<String> mAuMusicList = new ArrayList<String>(1);
	final String mLISMOSTORE_PKG = "com.kddi.android.lismo";
	final String mLISMOWAVE_PKB = "com.kddi.android.lismowave";
	final String mUTAPASS_PKG = "com.kddi.android.UtaPass";
	final String mKKBOX_PKG = "com.kddi.android.rcss";
	final String mMUSICLIPS_PKG = "com.kddi.android.mc.lismowave";
	
	String mLismoStoreAppName;
	Drawable mLismoStoreIcon;
	String mLismoWaveAppName;
	Drawable mLismoWaveIcon;
	String mUtapassAppName;
	Drawable mUtapassIcon;
	String mKKBOXAppName;
	Drawable mKKBOXIcon;
	String mMusiclipsAppName;
	Drawable mMusiclipsIcon;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ELog.i();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.app.Fragment#onCreateView(android.view.LayoutInflater,
	 * android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.au_service_fragment, container, false);
		return view;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.app.ListFragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		ELog.i();
		// The list is rebuilt and re-bound on every resume, so apps installed or disabled while
		// the fragment was paused appear or vanish. The activity is told the load is complete
		// right after the adapter is set.
		makeAuMusicList();
		setAdapter();
		((IFontManager) getActivity()).onFragmentLoadComplete();
	}

	private void makeAuMusicList(){
		// Rows follow the order of the checks below, not alphabetical order. A package must be
		// both installed and not disabled to get a row.
		mAuMusicList.clear();

		if(MusicUtils.isPackageInstalled(getActivity(), mUTAPASS_PKG) && !MusicUtils.isPackageDisabled(getActivity(), mUTAPASS_PKG)) {
			mUtapassAppName = getApplicationName(mUTAPASS_PKG);
			mUtapassIcon = getApplicationIcon(mUTAPASS_PKG);
			mAuMusicList.add(mUtapassAppName);
		}

		if(MusicUtils.isPackageInstalled(getActivity(), mLISMOSTORE_PKG) && !MusicUtils.isPackageDisabled(getActivity(), mLISMOSTORE_PKG)) {
			mLismoStoreAppName = getApplicationName(mLISMOSTORE_PKG);
			mLismoStoreIcon = getApplicationIcon(mLISMOSTORE_PKG);
			mAuMusicList.add(mLismoStoreAppName);
		}
		if(MusicUtils.isPackageInstalled(getActivity(), mLISMOWAVE_PKB) && !MusicUtils.isPackageDisabled(getActivity(), mLISMOWAVE_PKB)) {
			mLismoWaveAppName = getApplicationName(mLISMOWAVE_PKB);
			mLismoWaveIcon = getApplicationIcon(mLISMOWAVE_PKB);
			mAuMusicList.add(mLismoWaveAppName);
		}
		if(MusicUtils.isPackageInstalled(getActivity(), mKKBOX_PKG) && !MusicUtils.isPackageDisabled(getActivity(), mKKBOX_PKG)) {
			mKKBOXAppName = getApplicationName(mKKBOX_PKG);
			mKKBOXIcon = getApplicationIcon(mKKBOX_PKG);
			mAuMusicList.add(mKKBOXAppName);
		}
		if(MusicUtils.isPackageInstalled(getActivity(), mMUSICLIPS_PKG) && !MusicUtils.isPackageDisabled(getActivity(), mMUSICLIPS_PKG)) {
			mMusiclipsAppName = getApplicationName(mMUSICLIPS_PKG);
			mMusiclipsIcon = getApplicationIcon(mMUSICLIPS_PKG);
			mAuMusicList.add(mMusiclipsAppName);
		}
	}

	public void setAdapter() {
		mAdapter = new AuMusicListAdapter(getActivity(), R.layout.au_service_list_item, mAuMusicList);
		setListAdapter(mAdapter);
		setHasOptionsMenu(true);
	}

	private String getApplicationName(
			final String packageName) {

		PackageManager pm = getActivity().getPackageManager();
		String applicationName = null;

		try{
			// If the package lookup throws, the method logs the error and returns null. A null
			// ApplicationInfo gives the label "unknown" instead.
			ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
			String name = "unknown";

			if (ai != null) {
				name = pm.getApplicationLabel(ai).toString();
			}

			applicationName = name;
		}
		catch(Exception e){
			ELog.e(e.toString());
		}

		return applicationName;
	}

	private Drawable getApplicationIcon(
			final String packageName) {

		Drawable applicationIcon = null;

		try{
			PackageManager pm = getActivity().getPackageManager();
			// Returns null when the lookup throws. A row with a null icon then gets a null
			// background.
			applicationIcon = pm.getApplicationIcon(packageName);
		}
		catch(Exception e){
			ELog.e(e.toString());
		}

		return applicationIcon;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		// The clicked row's label is matched against the cached names in this order. If two apps
		// share a label, the first matching branch wins.
		String pkgname = getListAdapter().getItem(position).toString();
		Intent startinte = null;
		try {
			Uri uri = null;
			if (pkgname.equals(mLismoStoreAppName)) {
				// The store app is opened through its own action. The device model, or a single
				// space if unset, is passed as "from", together with mode "top".
				String Model_Name = SystemProperties.get("ro.product.model", " ");
				startinte = new Intent("com.kddi.android.lismo.store.action.launch");
				startinte.addCategory("android.intent.category.DEFAULT");
				startinte.putExtra("from", Model_Name);
				startinte.putExtra("mode", "top");
			} else if(pkgname.equals(mLismoWaveAppName)) {
				uri =  Uri.parse("lismowave.start://");
				startinte = new Intent(Intent.ACTION_VIEW, uri);
			} else if(pkgname.equals(mUtapassAppName)) {
				uri =  Uri.parse("utapass://channellist");
				startinte = new Intent(Intent.ACTION_VIEW, uri);
			} else if(pkgname.equals(mKKBOXAppName)) {
				uri =  Uri.parse("kkbox://special_550_35");
				startinte = new Intent(Intent.ACTION_VIEW, uri);
			} else if(pkgname.equals(mMusiclipsAppName)) {
				uri =  Uri.parse("lismowave.mc.start://");
				startinte = new Intent(Intent.ACTION_VIEW, uri);
			}

			// A label that matches no branch leaves the intent null. Like a target that cannot be
			// found, the exception thrown here is caught and only logged.
			startActivity(startinte);
		} catch (Exception ex) {
			ELog.e(ex.toString());
		}
	}

	@Override
	public void onDestroyView() {
		ELog.d();
		super.onDestroyView();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu,
			MenuInflater inflater) {
		// The menu is cleared first, so items added elsewhere do not stay next to this fragment's
		// two entries.
		menu.clear();

		menu.add(1, 16, 0, R.string.sp_Settings_NORMAL);
		if (MusicUtils.isHelpMenuVisible(getActivity())) {
			menu.add(1, 62, 0, R.string.sp_help);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// When this call reports that it handled the open-drawer case, the activity is not told
		// that loading has finished.
		if (MusicUtils.setDrawerOpenMenuVisible(menu,
				MusicBrowserActivity.sIsDrawerOpen, false)) {
			return;
		}

		OnFragmentStatusListener listner = (OnFragmentStatusListener) getActivity();
		listner.onDataLoadFinished();
		super.onPrepareOptionsMenu(menu);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		switch (item.getItemId()) {
		case 16: // settings
			intent = new Intent();
			intent.setClass(getActivity(), SettingListActivity.class);
			startActivity(intent);
			return true;
		case 62: // help
			intent = new Intent();
			intent.setClass(getActivity(), HelpListActivity.class);
			startActivity(intent);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void invalidateFragment() {
		// Redraws the visible rows, so bindView runs again with the current font and view scales.
		this.getListView().invalidateViews();
	}

	@Override
	public ViewGroup getRootView() {
		// Returns null until the fragment's view has been created.
		RelativeLayout listSection = null;
		if (getView() != null) {
			listSection = (RelativeLayout) getView().findViewById(
					R.id.list_section);
		}
		return listSection;
	}

	@Override
	public void requestFocus() {
		ELog.d();
	}

	class AuMusicListAdapter extends ArrayAdapter<String> {
		private Context mContext;
		private ArrayList<String> mList;
		/**
		 * These defaults apply only if the parsing in init fails. Note that 70 is then used
		 * directly as pixels.
		 */
		private float mSizeView = 70;
		private float mFontNormal = 20;

		public AuMusicListAdapter(Context context, int resourceId,
				List<String> objects) {
			super(context, resourceId, objects);
			mList = (ArrayList<String>) objects;
			mContext = context;
			init();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			if(v == null) {
				LayoutInflater inflater = LayoutInflater.from(getContext());
				v = inflater.inflate(R.layout.au_service_list_item, parent, false);
			}

			// A fresh holder is built and tagged even for recycled views. This ensures bindView
			// and the resize methods always read lookups from the current view.
			ViewHolder holder = new ViewHolder();
			holder.tabImage = (ImageView) v.findViewById(R.id.tabImage);
			holder.tabText = (ExTextView) v.findViewById(R.id.tabText);
			holder.list_layout = (RelativeLayout) v.findViewById(R.id.au_service_list);
			v.setTag(holder);

			bindView(position, v);

			return v;
		}

		public void bindView(int position, View v) {
			try {
				ViewHolder holder = (ViewHolder) v.getTag();

				String pkgname = mList.get(position);
				if(pkgname != null) {
					if(pkgname.equals(mLismoStoreAppName)) {
						// The icon is set as the image view's background, not as its image source.
						holder.tabImage.setBackground(mLismoStoreIcon);
						holder.tabText.setText(mLismoStoreAppName);
					} else if(pkgname.equals(mLismoWaveAppName)) {
						holder.tabImage.setBackground(mLismoWaveIcon);
						holder.tabText.setText(mLismoWaveAppName);
					} else if(pkgname.equals(mUtapassAppName)) {
						holder.tabImage.setBackground(mUtapassIcon);
						holder.tabText.setText(mUtapassAppName);
					}  else if(pkgname.equals(mKKBOXAppName)) {
						holder.tabImage.setBackground(mKKBOXIcon);
						holder.tabText.setText(mKKBOXAppName);
					} else if(pkgname.equals(mMusiclipsAppName)) {
						holder.tabImage.setBackground(mMusiclipsIcon);
						holder.tabText.setText(mMusiclipsAppName);
					}
				}
			} catch (Exception e) { //오류발생시 try/catch문으로 처리함.
				ELog.e(e.toString());
			}
			resizeFonts(v);
		}

		public void init() {
			try {
				// A dimension string such as "70.0dip" is split on "dip", giving "70.0", which is
				// then converted to pixels.
				mSizeView = MusicUtils.dipToPx(mContext, Float.parseFloat(mContext.getResources().getString(R.dimen.list_height).split("dip")[0]));

				// normal list font size, given in sp
				mFontNormal = Float.parseFloat(mContext.getResources().getString(34341161).split("sp")[0]);

			} catch (Exception e) {
				e.getStackTrace();
			}
		}

		public void resizeFonts(View v) {
			ViewHolder holder = (ViewHolder) v.getTag();
			float fontScale = MusicUtils.getFontScale();
			// Example: a normal size of 20 sp at a font scale of 1.5 gives 30 sp.
			float mSizeText = mFontNormal * fontScale;

			// setTextSize : auto == false
			holder.tabText.setTextSize(TypedValue.COMPLEX_UNIT_SP, mSizeText, false);
			resizeView(v);
		}

		public void resizeView(View v) {
			ViewHolder holder = (ViewHolder) v.getTag();

			holder.tabImage.setScaleType(ImageView.ScaleType.FIT_XY); // set type
			holder.tabImage.setPivotX(0);
			holder.tabImage.setScaleX(1.0f);

			float frontValue = MusicUtils.getViewScale();
			// Example: 70 px at a view scale of 1.2 gives a row height of 84 px. The cast to int
			// drops any fraction.
			float mSize = mSizeView * frontValue;

			// layout 크기를 resize 처리 함.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.list_layout.getLayoutParams();
			params.height = (int) mSize;
			holder.list_layout.setLayoutParams(params);
		}

		class ViewHolder {
			ImageView tabImage;
			ExTextView tabText;
			RelativeLayout list_layout;
		}
	}
}
