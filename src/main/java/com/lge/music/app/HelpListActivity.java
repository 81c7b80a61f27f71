/*
 * Shows a help screen listing the guides this device supports, and opens the matching guide when a
 * row is tapped. onCreate resolves the guide titles, builds the list from feature checks and sets
 * up the click handler, which identifies each row by comparing its text against those titles.
 * HelpListAdapter styles each row by its position, an accessibility delegate hides the footer from
 * the row count, and a posted runnable chooses the list height after layout. A receiver registered
 * in onCreate and released in onDestroy closes the screen when storage is removed or mounted.
 */
package com.lge.music.app;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toolbar;

import com.lge.lgdynamicactionbar.AppBarLayout;
import com.lge.music.R;
import com.lge.music.cloudhub.CloudHubManager;
import com.lge.music.config.MusicConfig;
import com.lge.music.util.ELog;
import com.lge.music.util.LDBUtils;
import com.lge.music.util.MusicUtils;

import java.util.ArrayList;
import java.util.List;

public class HelpListActivity extends NoStatusbarInLandActivity {
	private ListView mHelpList;
	/**
	 * Guide titles are resolved from resources in onCreate and also serve as the keys the click
	 * handler matches row text against; they stay null until then.
	 */
	private String SMARTSHARE_GUIDE = null;
	private String NEARBY_DEVICE_GUIDE = null;
	private String GLOUD_GUIDE = null;
	private String FILESHARE_GUIDE = null;
	private String ADJUST_FONT_SIZE_GUIDE = null;
	private ListAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The orientation comes from a resource integer, so it can vary by configuration, and it
		// is applied before the content view is set.
		if (getResources() != null) {
			setRequestedOrientation(getResources().getInteger(R.integer.manifest_screen_orientation_config));
		}
		SMARTSHARE_GUIDE = getString(R.string.play_on_other_device);
		NEARBY_DEVICE_GUIDE = getString(R.string.sp_nearby_device_SHORT);
		GLOUD_GUIDE = getString(R.string.sp_Cloud_NORMAL);
		FILESHARE_GUIDE = getString(R.string.sp_beam_setting_title);
		ADJUST_FONT_SIZE_GUIDE = getString(R.string.help_adjust_font_size);
		setContentView(R.layout.activity_help_list);
		setDynamicActionBar();
		
		mHelpList = (ListView) findViewById(R.id.help_list);
		// The guard stops a second footer from being added to the same list; the footer is added
		// as not selectable, so taps on it never reach the click listener.
		if (mHelpList.getFooterViewsCount() == 0) {
		    final View footView = LayoutInflater.from(this).inflate(R.layout.list_item_footer, mHelpList, false);
		    mHelpList.addFooterView(footView, null, false);
		}
		
		// Rows appear in this order and only for features the checks report as present; if a check
		// throws, rows added before it are kept and the rest are skipped, and an empty list still
		// gets an adapter.
		ArrayList<String> helpString = new ArrayList<String>();
		try {
			if (MusicUtils.isSupportPushControl(HelpListActivity.this)) {
	            helpString.add(SMARTSHARE_GUIDE);
	        }

			if (MusicUtils.isSupportPullControl(HelpListActivity.this)) {
	            helpString.add(NEARBY_DEVICE_GUIDE);
	        }

	        if (CloudHubManager.checkCloudHubFramework(HelpListActivity.this)) {
	            helpString.add(GLOUD_GUIDE);
	        }
	        
	        if (MusicConfig.PINCH_ZOOM) {
	        	helpString.add(ADJUST_FONT_SIZE_GUIDE);
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The adapter holds helpString directly, so the titles shown are exactly the strings the
		// click handler compares against.
		mAdapter = new HelpListAdapter<String>(this, R.layout.help_list_item,
		    	R.id.help_title, helpString);
		mHelpList.setAdapter(mAdapter);
		
		mHelpList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Rows are matched by text rather than position because which rows exist depends
				// on the feature checks; if two titles resolved to the same text, the earlier
				// branch would win.
				Object itemText = mAdapter.getItem(position);
				if (SMARTSHARE_GUIDE.equals(itemText)) {
					try {
						// Each external guide is launched by an action string; if nothing handles
						// it the failure is only logged, and the usage log below is still sent.
						Intent intent = new Intent("com.lge.smartshare.connect_wizard.HELP_GUIDE");
						startActivity(intent);
					} catch (Exception ex) {
						ELog.w("Not found activity - " + "com.lge.smartshare.connect_wizard.HELP_GUIDE");
					}

					LDBUtils.sendLog(HelpListActivity.this, "Music_HelpGuide", "PlayOnOtherDevice");
				} else if (FILESHARE_GUIDE.equals(itemText)) {
					try {
						Intent intent = new Intent("com.lge.smartsharepush.action.FILE_SHARING_HELP_GUIDE");
						startActivity(intent);
					} catch (Exception ex) {
						ELog.w("Not found activity - " + "com.lge.smartsharepush.action.FILE_SHARING_HELP_GUIDE");
					}

					LDBUtils.sendLog(HelpListActivity.this, "Music_HelpGuide", "FileSharing");
				} else if (NEARBY_DEVICE_GUIDE.equals(itemText)) {
					// Prefers the help app when it is available; otherwise opens a guide activity
					// in this package by its explicit class name.
					if (MusicUtils.isAvailableHelpApp(HelpListActivity.this)) {
						MusicUtils.startToQHelpAppHelp(HelpListActivity.this, "com.lge.qhelp.intent.category.help", "com.lge.music.app", null);
					} else {
						Intent intent = new Intent();
				        intent.setClassName(HelpListActivity.this, "com.lge.music.smartshare.SmartSharePullGuideActivity");
				        try {
				            startActivity(intent);
				        } catch (ActivityNotFoundException e) {
				        	ELog.e(e.toString());
				        }
					}

					LDBUtils.sendLog(HelpListActivity.this, "Music_HelpGuide", "NearbyDevices");
				} else if (GLOUD_GUIDE.equals(itemText)) {
					try {
						// The caller's package name travels with the guide request as an extra.
						startActivity(new Intent().setAction("com.lge.cloudhub.action.SHOW_GUIDE").putExtra("package.name", getPackageName()));
					} catch (Exception ex) {
						ELog.w("Not found activity - " + "com.lge.cloudhub.action.SHOW_GUIDE");
					}

					LDBUtils.sendLog(HelpListActivity.this, "Music_HelpGuide", "Cloud");
				} else if (ADJUST_FONT_SIZE_GUIDE.equals(itemText)) {
					Intent intent = new Intent();
			        intent.setClassName(HelpListActivity.this, "com.lge.music.app.AdjustFontSizeGuideActivity");
			        try {
			            startActivity(intent);
			        } catch (ActivityNotFoundException e) {
			        	ELog.e(e.toString());
			        }
				}
			}
		});
		
		// Exclude the footer from the row count reported to accessibility services.
		mHelpList.setAccessibilityDelegate(new View.AccessibilityDelegate() {
			@Override
			public void onInitializeAccessibilityNodeInfo(View host,
					AccessibilityNodeInfo info) {
				super.onInitializeAccessibilityNodeInfo(host, info);
				AccessibilityNodeInfo.CollectionInfo ci = info.getCollectionInfo();
		        // Example: with four guide rows and one footer, a reported row count of 5 becomes
		        // 5 - 1 = 4.
		        info.setCollectionInfo(AccessibilityNodeInfo.CollectionInfo.obtain(
		                ci.getRowCount() - mHelpList.getFooterViewsCount(),
		                ci.getColumnCount(),
		                ci.isHierarchical(),
		                ci.getSelectionMode()));
			}
		});
		    
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
	    IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		// The media broadcasts carry file: URIs, and a filter with a data scheme only matches
		// intents whose data uses that scheme, so without this line none of these actions would
		// arrive.
		intentFilter.addDataScheme("file");
		
		// Registered here and released in onDestroy, so the receiver lives exactly as long as the
		// activity.
		registerReceiver(mScanListener, intentFilter);
		
		super.onCreate(savedInstanceState);
		
		LDBUtils.sendLog(this, "Music_Help");
		
		// Fill the screen only when the list does not fit, otherwise wrap it.
		mHelpList.post(new Runnable() {
            @Override
            public void run() {
                // getCount includes the footer. Example: three rows plus the footer give 4; if
                // positions 0 to 3 are visible, 4 is not less than 4, so the list wraps its
                // content, but if only 0 to 2 show, it fills the parent.
                int itemCount = mHelpList.getCount();
                int firstPos = mHelpList.getFirstVisiblePosition();
                int lastPos = mHelpList.getLastVisiblePosition();
                if (lastPos - firstPos + 1 < itemCount) {
                    ((LinearLayout.LayoutParams)mHelpList.getLayoutParams()).height = LinearLayout.LayoutParams.MATCH_PARENT;
                    ELog.d("set MATCH_PARENT");
                } else {
                    ((LinearLayout.LayoutParams)mHelpList.getLayoutParams()).height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    ELog.d("set WRAP_CONTENT");
                }                
            }
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		MusicUtils.unregisterReceiverSafe(this, mScanListener);
		super.onDestroy();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The toolbar's up arrow closes this screen instead of navigating to a parent activity.
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Returns true when either pull or push control is supported; the order of the two checks does
	 * not change the result.
	 */
	public boolean showSmartShareHelp() {
		if (MusicUtils.isSupportPullControl(this)) {
			return true;
		} else if (MusicUtils.isSupportPushControl(this)){
			return true;
		}
		
		return false;
	}
	private BroadcastReceiver mScanListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ELog.d(ELog.getHashMap("intent", intent));
			final String action = intent.getAction();

			// Close the activity if the SD card is ejected.
			if (MusicUtils.isMediaRemoved(intent.getAction())) {
				
				// A removal always closes the screen and shows a toast.
				MusicUtils.showToast(HelpListActivity.this, getString(R.string.sp_Music_sd_unexpectly_removed_NORMAL));
				finish();
			} else if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
				// A mount also closes the screen, but the toast appears only while the activity is
				// in the foreground.
				if (isResumed()) {
					MusicUtils.showToast(HelpListActivity.this, getString(R.string.the_sdcard_is_being_prepared));
				}
				finish();
			}
		}
	};
	
	/**
	 * Must run after setContentView, because it looks up the app bar and toolbar in the inflated
	 * layout and installs the toolbar as the action bar; the title is shown by the app bar rather
	 * than the toolbar, and the bar starts collapsed.
	 */
	public void setDynamicActionBar() {
		  AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);

		  Toolbar toolBar = (Toolbar) findViewById(R.id.toolbar);
		  setActionBar(toolBar);

		  getActionBar().setDisplayHomeAsUpEnabled(true);
		  getActionBar().setDisplayShowTitleEnabled(false);
		  appBarLayout.setAppBarTitle(getString(R.string.sp_help));
		  appBarLayout.setExpanded(false);
	}
	
	/**
	 * Array adapter that binds each string to the title view and gives each row a foreground and a
	 * divider chosen by its place in the list.
	 */
	class HelpListAdapter<T> extends ArrayAdapter<T> {
		Context mContext = null;
		int mLayoutId = 0;
		
		public HelpListAdapter(Context context, int resource, int textViewResourceId,
				List<T> objects) {
			super(context, resource, textViewResourceId, objects);
			mContext = context;
			mLayoutId = textViewResourceId;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The base class inflates or reuses the row and fills the title view, so only the
			// styling is added here.
			View view = super.getView(position, convertView, parent);
			if (view != null) {
				view.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
				View divider = (View) view.findViewById(R.id.list_divider);
				
				// Rounded-corner foregrounds come from the platform resource package.
				if (position == 0) {
					// Every branch sets both the foreground and the divider, because a recycled
					// row keeps what its last position gave it. Example with three rows: row 0
					// gets the top style with a divider, row 1 the middle style with a divider,
					// and row 2 the bottom style without one; a single row gets the standalone
					// style and no divider.
					if (getCount() == 1) {
						view.setForeground(getDrawable(R.drawable.list_ripple_lightblue_top_bottom));
						divider.setVisibility(View.GONE);
					} else {
						view.setForeground(getDrawable(R.drawable.list_ripple_lightblue_top));
						divider.setVisibility(View.VISIBLE);
					}
				} else if (position == getCount() - 1) {
					view.setForeground(getDrawable(R.drawable.list_ripple_lightblue_bottom));
					divider.setVisibility(View.GONE);
				} else {
					view.setForeground(getDrawable(R.drawable.list_ripple_lightblue_middle));
					divider.setVisibility(View.VISIBLE);
				}
			}
			return view;
		}
		
	}
}
