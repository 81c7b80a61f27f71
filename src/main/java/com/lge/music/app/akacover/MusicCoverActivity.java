/*
 * Shows a music fragment, loaded from another package, inside the cover window, and reacts to
 * accessory cover events. A cover state of 1 shows the fragment and 0 swaps it out and finishes
 * the activity. When covers are supported, onCreate builds a class loader over that package before
 * the base setup, fetches the fragment, registers with the cover library and listens for events.
 * getClassLoader hands out that loader so the remote classes resolve. onDestroy undoes the
 * registrations.
 */
package com.lge.music.app.akacover;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.lge.lgcoverlib.LGCoverLib;
import com.lge.lgcoverlib.LGRemoteFragmentManager;
import com.lge.music.R;
import com.lge.music.app.NoStatusbarInLandActivity;
import com.lge.music.util.ELog;
import com.lge.music.util.MusicUtils;

public class MusicCoverActivity extends NoStatusbarInLandActivity {
	/**
	 * Set only when covers are supported, which is also the only case in which getClassLoader
	 * returns it.
	 */
	private ClassLoader mCLassLoader;
	private Fragment mRemoteFragment;

	protected int mCoverState;

	private BroadcastReceiver mCoverEventReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			ELog.d(intent.getAction());
			if (intent.getAction().equals("com.lge.android.intent.action.ACCESSORY_COVER_EVENT")) {
				// A missing extra defaults to 0, so it takes the finish path.
				mCoverState = intent.getIntExtra(
						"com.lge.intent.extra.ACCESSORY_COVER_STATE", 0);
				switch (mCoverState) {
				case 0:
					ELog.d("finish");
					hideRemoteFragment();
					finish();
					break;
				case 1:
					ELog.d("show");
					showRemoteFragment();
					break;
				default:
					break;
				}
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ELog.d();

		if (LGCoverLib.isSupportedCover(this)) {
			// Built before super.onCreate so getClassLoader already returns a non-null loader
			// during the base setup.
			mCLassLoader = LGRemoteFragmentManager.getClassLoaders(MusicCoverActivity.this,
	                "com.lge.music.aka", super.getClassLoader());
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cover_app);

		if (LGCoverLib.isSupportedCover(this)) {
			mRemoteFragment = LGRemoteFragmentManager.getFragment(
					MusicCoverActivity.this, "com.lge.music.aka",
					"com.lge.music.aka.quickwindow.MusicCoverFragment");
			// FLAG_SHOW_WHEN_LOCKED
			getWindow().addFlags(524288);
			LGCoverLib.sendCoverAppRegistrationIntent(this);
			registerReceiver(mCoverEventReceiver, new IntentFilter(
					"com.lge.android.intent.action.ACCESSORY_COVER_EVENT"));
			// Shown at once, without waiting for the first cover event.
			showRemoteFragment();
		}
	}

	@Override
	protected void onDestroy() {
		ELog.d();
		LGCoverLib.sendCoverAppUnregistrationIntent(this);
		// Also reached when covers are unsupported and the receiver was never registered.
		MusicUtils.unregisterReceiverSafe(this, mCoverEventReceiver);
		super.onDestroy();
	}

	@Override
	public ClassLoader getClassLoader() {
		if (LGCoverLib.isSupportedCover(this)) {
			return mCLassLoader;
		}
		return super.getClassLoader();
	}

	protected void showRemoteFragment() {
		if (mRemoteFragment != null) {
			// commitAllowingStateLoss lets this run from the broadcast even after the activity's
			// state has been saved.
			getFragmentManager().beginTransaction()
					.replace(com.lge.music.R.id.container, mRemoteFragment)
					.commitAllowingStateLoss();
		}
	}

	protected void hideRemoteFragment() {
		if (mRemoteFragment != null) {
			// Puts a fresh DummyCoverFragment in the container in place of the remote fragment.
			getFragmentManager().beginTransaction()
					.replace(com.lge.music.R.id.container, new DummyCoverFragment())
					.commitAllowingStateLoss();
		}
	}

}
