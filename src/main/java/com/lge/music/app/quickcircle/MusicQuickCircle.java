/*
 * Runs a music control screen inside a small circular window shown over the lock screen while a
 * cover is closed. onCreate sizes and places the circle, registers the cover callback and wires
 * the buttons and touch listeners, or shows a permission message and returns early if storage
 * access is missing. onStart binds to the playback service; once connected, updateTrackInfo fills
 * in the title, artist, art and play button. Later service callbacks, and broadcasts received
 * between onResume and onPause, refresh them. onStop unregisters, unbinds, clears mService and
 * finishes, and opening the cover also finishes the screen.
 */
package com.lge.music.app.quickcircle;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lge.music.R;
import com.lge.music.app.MusicBrowserActivity;
import com.lge.music.app.NoStatusbarInLandActivity;
import com.lge.music.playback.IMediaPlaybackService;
import com.lge.music.playback.MediaPlaybackServiceCallbackStub;
import com.lge.music.util.AlbumartUtils;
import com.lge.music.util.ELog;
import com.lge.music.util.MusicServiceHelper;
import com.lge.music.util.MusicUtils;
import com.lge.music.util.Permissions;
import com.lge.systemservice.core.LGContext;
import com.lge.systemservice.core.OsManager;
import com.lge.systemservice.core.SmartCoverManager;

public class MusicQuickCircle extends NoStatusbarInLandActivity {

	/**
	 * Every button except backBtn stays null when storage permission is missing, because onCreate
	 * returns before looking them up; setPauseButtonImage checks playBtn for that reason.
	 */
	ImageButton backBtn;
	ImageButton prevBtn;
	ImageButton nextBtn;
	ImageButton playBtn;
	ImageButton volumeBtn;

	/**
	 * These are also only set after the permission check in onCreate, and updateTrackInfo returns
	 * early while nofilesView or titleView is null.
	 */
	ImageView albumartView;
	TextView titleView;
	TextView artistView;
	RelativeLayout nofilesView;
	/**
	 * Assigned by updateQuickCircleSize in onCreate, before the cover callback is registered, so
	 * mCoverHandler can read its system UI flags when the cover opens.
	 */
	RelativeLayout quickCircleBg;
	
	ImageView nofile_image;
	TextView nofile_text;
	private MusicServiceHelper.ServiceToken mToken;

	/**
	 * Consumes every touch, so taps on the layouts that use it never reach the double-tap detector
	 * through mTouchListener on their parents.
	 */
	View.OnTouchListener mTouchListenerBlockTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return true;
		}
	};

	private IMediaPlaybackService mService = null;
	/**
	 * Registered with MusicServiceHelper once the service connects and unregistered in onStop.
	 */
	private MediaPlaybackServiceCallbackStub mServiceCallback = new MediaPlaybackServiceCallbackStub();
	/**
	 * Created by init only after the permission check; while it is null, mTouchListener leaves
	 * events outside the volume area unconsumed.
	 */
	private GestureDetector mGestures = null;

	/**
	 * Screen position and size of volumeBtn, refreshed on every isTouchable call; they stay -1
	 * until the first touch.
	 */
	private float mVolX = -1;
	private float mVolY = -1;
	private float mVolW = -1;
	private float mVolH = -1;

	/**
	 * True when the current gesture began inside the enlarged volume hit area; it decides whether
	 * ACTION_UP shows the volume panel.
	 */
	private boolean mVoltouchableArea = false;
	View.OnTouchListener mTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// A press inside the volume area is claimed without being fed to the gesture detector,
			// so it cannot count toward a double tap.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mVoltouchableArea = isTouchable(event);
					if (mVoltouchableArea) {
						return true;
					} else {
						if (mGestures != null) {
							mGestures.onTouchEvent(event);
							return true;
						} else {
							return false;
						}
					}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// The volume panel shows only when both the down and the up land in the area; a
				// press there that is dragged out before release goes to the gesture detector
				// instead. ADJUST_SAME leaves the level unchanged and only shows the system volume
				// UI.
				if (mVoltouchableArea && isTouchable(event)) {
					AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
					am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
					mVoltouchableArea = false;
					return true;
				} else {
					// The flag is cleared on every up, so the next gesture starts fresh.
					if (mGestures != null) {
						mGestures.onTouchEvent(event);
						mVoltouchableArea = false;
						return true;
					} else {
						mVoltouchableArea = false;
						return false;
					}
				}
			} else {
				// Moves and other actions go to the detector, which needs the whole event stream
				// to recognize a double tap.
				if (mGestures != null) {
					mGestures.onTouchEvent(event);
					return true;
				} else {
					return false;
				}
			}
		}
	};

	private SmartCoverManager mSmartCover;
	/**
	 * Removes the two fullscreen flags that updateQuickCircleSize set on quickCircleBg, so the
	 * system bars can return when the cover opens; the message contents are ignored.
	 */
	private Handler mCoverHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int token = quickCircleBg.getSystemUiVisibility()
					& ~View.SYSTEM_UI_FLAG_FULLSCREEN
					& ~View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
			quickCircleBg.setSystemUiVisibility(token);
		}
	};

	SmartCoverManager.CoverCallback mSmartCoverCallback = new SmartCoverManager.CoverCallback() {
		public void onStateChanged(int coverState) {
			switch (coverState) {
			case 0: // cover opened
				ELog.e("COVER_OPENED : opened");
				// Removing pending messages first keeps at most one restore queued.
				mCoverHandler.removeMessages(0);
				mCoverHandler.sendEmptyMessage(0);
				
				// In case no media is loaded, start Music Browser activity.
				boolean isEnding = false;
				// A missing service and a null current path both count as nothing loaded; a
				// RemoteException leaves isEnding false, so only finish runs.
				try {
					if (mService == null) {
						isEnding = true;
					} else if (mService.getPath() == null){
						isEnding = true;
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				
				if (isEnding) {
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setClass(MusicQuickCircle.this,
							MusicBrowserActivity.class);
					startActivity(intent);
				}
				// The quick circle finishes on every open, whether or not the browser was started.
				finish();
				break;

			case 1: // cover closed
				ELog.d("COVER_CLOSED : closed");
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle icicle) {

		super.onCreate(icicle);
		
		// requestWindowFeature must come before setContentView, or Android throws. The window
		// flags let the screen show over the keyguard and fill the display, and finish clears them
		// again.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		setContentView(R.layout.music_quickcircle);
		// Runs right after setContentView because it looks up the circle views and assigns
		// quickCircleBg.
		updateQuickCircleSize();

		//QuickCircle buttons.
		backBtn = (ImageButton) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(buttonClickListener);

		LGContext lgContext = new LGContext(this);
		mSmartCover = (SmartCoverManager) lgContext
				.getLGSystemService("smartcover");
		// Cover state changes only arrive when the lookup returns a manager; otherwise the screen
		// never reacts to the cover opening.
		if (mSmartCover != null) {
			mSmartCover.registerCallback(mSmartCoverCallback);
		}
		// Without storage permission the control area is hidden and a permission message shown.
		// Returning here leaves the other buttons, the gesture detector and the views that
		// updateTrackInfo uses null.
		if (!Permissions.hasStoragePermission(this)) {
			findViewById(R.id.control).setVisibility(View.GONE);
			nofile_image = (ImageView)findViewById(R.id.nofile_image);
			nofile_text = (TextView)findViewById(R.id.nofile_text);
			nofile_image.setImageResource(R.drawable.ic_noti_quickcover_permission);
			nofile_text.setText(R.string.no_permissio_string);
			backBtn.setBackgroundResource(R.drawable.widget_music_quick_cover_backkey);
			return;
		}
		
		// Hardware volume keys then adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		//register double-tap gesture.
		init(this);
		
		//quickCircle normal mode.
		prevBtn = (ImageButton) findViewById(R.id.prev_button_set);
		prevBtn.setOnClickListener(buttonClickListener);

		nextBtn = (ImageButton) findViewById(R.id.next_button_set);
		nextBtn.setOnClickListener(buttonClickListener);

		playBtn = (ImageButton) findViewById(R.id.control_play);
		playBtn.setOnClickListener(buttonClickListener);

		volumeBtn = (ImageButton) findViewById(R.id.volume_control);
		// The volume button responds through mTouchListener and its enlarged hit area rather than
		// through a click listener.
		volumeBtn.setOnTouchListener(mTouchListener);

		albumartView = (ImageView) findViewById(R.id.album_image);
		titleView = (TextView) findViewById(R.id.track_name);
		artistView = (TextView) findViewById(R.id.artist_name);
		nofilesView = (RelativeLayout) this.findViewById(R.id.nofiles);
		// The background layouts share mTouchListener, so a double tap anywhere on them, or a
		// press near the volume button, is handled.
		nofilesView.setOnTouchListener(mTouchListener);

		LinearLayout noFilesNoPermissionlayout = (LinearLayout) this
				.findViewById(R.id.nofiles_nopermission_layout);
		noFilesNoPermissionlayout.setOnTouchListener(mTouchListener);

		RelativeLayout quickCircleLayout = (RelativeLayout) this.findViewById(R.id.quickcircle);
		quickCircleLayout.setOnTouchListener(mTouchListener);

		LinearLayout nowPlaylayout = (LinearLayout) this.findViewById(R.id.now_playing);
		nowPlaylayout.setOnTouchListener(mTouchListener);

		// These layouts consume touches with mTouchListenerBlockTouch, so taps on the controls and
		// text do not reach the gesture detector through their parents.
		this.findViewById(R.id.information_layout).setOnTouchListener(
				mTouchListenerBlockTouch);

		RelativeLayout controlLayout = (RelativeLayout) this.findViewById(R.id.control);
		controlLayout.setOnTouchListener(mTouchListenerBlockTouch);
		
		RelativeLayout backBtnLayout = (RelativeLayout) this.findViewById(R.id.backBtn_bg);
		backBtnLayout.setOnTouchListener(mTouchListenerBlockTouch);
	}

	/**
	 * Reads the button's on-screen position on each call, so the area follows layout changes.
	 * Example: a button at x=100 with width 40 accepts rawX strictly between 20 and 260.
	 */
	private boolean isTouchable(MotionEvent e) {
		int[] onScreen = new int[2];
		volumeBtn.getLocationOnScreen(onScreen);
		mVolX = onScreen[0];
		mVolY = onScreen[1];
		mVolW = volumeBtn.getWidth();
		mVolH = volumeBtn.getHeight();
		float rawX = e.getRawX();
		float rawY = e.getRawY();
		// The hit area is much wider than the button. It spans from two widths left of the
		// button's x to four widths right of it, and from one height above to two heights below,
		// all in screen coordinates.
		boolean rawXValid = ((rawX < (mVolX + mVolW * 4)) && (rawX > (mVolX - mVolW * 2)));
		boolean rawYValid = ((rawY < (mVolY + mVolH * 2)) && (rawY > (mVolY - mVolH)));
		if (rawXValid && rawYValid) {
			return true;
		} else {
			return false;
		}
	}

    /**
     * Builds the double-tap detector. When getGestureTurnScreenOn returns true, a double tap asks
     * the OS service to put the device to sleep, and any failure is only logged.
     */
    public void init(Context context){
        mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override 
            public boolean onDoubleTap(MotionEvent e) {
                if (getGestureTurnScreenOn(context)){
		            ELog.i("onDoubleTap");
		            try {
		                OsManager os = (OsManager) (new LGContext(MusicQuickCircle.this)).getLGSystemService("osservice");
		                os.goToSleepWithForce(SystemClock.uptimeMillis(), 0);
		            }catch (Exception ex) {
			            ELog.i("onDoubleTap Exception = " + ex);
		            }
		        }
                // Returns the default SimpleOnGestureListener result, which is false.
                return super.onDoubleTap(e);
            }
        });
    }

    /**
     * Only a stored value of 1 counts as on; a missing setting defaults to 0, and a null resolver
     * gives false.
     */
    public boolean getGestureTurnScreenOn(Context context) {
        ContentResolver cr = context.getContentResolver();
        boolean geustureTurnScreenOn = cr != null ?
            Settings.System.getInt(cr, "gesture_trun_screen_on", 0) == 1 : false;
        ELog.i("geustureTurnScreenOn :" + geustureTurnScreenOn);
        return geustureTurnScreenOn;
    }
    
	@Override
	protected void onStart() {

		// The token is kept for unbinding in onStop. The binding is asynchronous, so mService
		// stays null until osc.onServiceConnected runs.
		mToken = MusicServiceHelper.bindToService(this, osc);
		super.onStart();
	}

	@Override
	protected void onResume() {
		// The receiver is registered only while the activity is resumed and is removed in onPause,
		// so broadcast-driven updates stop while the screen is paused.
		IntentFilter f = new IntentFilter();
		f.addAction("com.lge.music.playstatechanged");
		f.addAction("com.lge.music.metachanged");
		f.addAction("com.lge.music.queuechanged");
		f.addAction("com.broadcom.bluetooth.avrcp");

		registerReceiver(mStatusListener, f);

		super.onResume();
	}

	@Override
	protected void onStop() {

		// The callback is unregistered before unbinding. Clearing mService sends click handling
		// down the null path, and finish ends the activity, so a later start goes through onCreate
		// again.
		MusicServiceHelper.unregisterServiceCallback(mServiceCallback);
		MusicServiceHelper.unbindFromService(mToken);
		mService = null;
		finish();	
		
		super.onStop();
	}

	@Override
	protected void onPause() {
		unregisterReceiverSafe(mStatusListener);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This also runs when onCreate returned early for missing permission, since the callback
		// was registered before that check.
		if (mSmartCover != null && mSmartCoverCallback != null) {
			mSmartCover.unRegisterCallback(mSmartCoverCallback);
		}
	}

	/**
	 * Clears the lock-screen and fullscreen flags added in onCreate before finishing; any
	 * exception while clearing is logged, and finishing still goes ahead.
	 */
	public void finish() {
		try {
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			getWindow()
					.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		}  catch (Exception e) {
			ELog.d("Exception :" + e.getMessage());
		}
		super.finish();
	}
	
    @Override
    public void onUserLeaveHint() {
        ELog.i();
        super.onUserLeaveHint();        
    }

	/**
	 * Sizes and places the circle from platform dimensions, uses fallback values when either size
	 * is zero or the lookup throws, and hides the system bars on the background layout.
	 */
	private void updateQuickCircleSize() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		float density = dm.density;
		int w = 0;
		int h = 0;
		int x = 0;
		int y = 0;

		try {
			//cover window size and offset from the platform resources.
			w = getResources().getDimensionPixelSize(34340949);
			h = getResources().getDimensionPixelSize(34340950);
			x = getResources().getDimensionPixelOffset(34340951);
			y = getResources().getDimensionPixelOffset(34340952);
		} catch (Exception ex) {
			ELog.d(ex.toString());
			w = 0;
			h = 0;
			x = 0;
			y = 0;
		}

		// Fallback example with density 2.0: 298*2+0.5 gives 596 pixels square, x is -1 and y is
		// (int)(50.5)=50, so the circle is centred horizontally 50 pixels from the top.
		if ((w == 0) || (h == 0)) {
			w = (int) (298 * density + 0.5);
			h = (int) (298 * density + 0.5);
			x = -1;
			y = (int) (25 * density + 0.5);
		}

		RelativeLayout layout = (RelativeLayout) findViewById(R.id.quickcircle);
		ViewGroup.LayoutParams lp = layout.getLayoutParams();
		
		quickCircleBg = (RelativeLayout) findViewById(R.id.quickcircle_bg_layout);
		// Hides the system bars for the circle; mCoverHandler removes the same two flags when the
		// cover opens.
		int token = quickCircleBg.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
		quickCircleBg.setSystemUiVisibility(token);
		if (x < 0) {
			//negative x means no horizontal offset.
			if (y < 0) {
				//negative y means no vertical offset.
				((RelativeLayout.LayoutParams) lp).leftMargin = 0;
				((RelativeLayout.LayoutParams) lp).topMargin = 0;
				
				//vertical/horizontal align center.
				quickCircleBg.setGravity(Gravity.CENTER);
			} else {
				((RelativeLayout.LayoutParams) lp).leftMargin = 0;
				((RelativeLayout.LayoutParams) lp).topMargin = y;
				
				//vertical align top. horizontal center.
				quickCircleBg.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			}
		} else {
			if (y < 0) {
				((RelativeLayout.LayoutParams) lp).leftMargin = x;
				((RelativeLayout.LayoutParams) lp).topMargin = 0;
				
				//vertical align center. horizontal start.
				quickCircleBg.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
			} else {
				((RelativeLayout.LayoutParams) lp).leftMargin = x;
				((RelativeLayout.LayoutParams) lp).topMargin = y;
				
				//vertical align top. horizontal start.
				quickCircleBg.setGravity(Gravity.TOP | Gravity.START);
			}
		}
		// Width and height are applied in every branch, and setLayoutParams makes the new size and
		// margins take effect.
		lp.width = w;
		lp.height = h;
		layout.setLayoutParams(lp);

	}

	private View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Before the service connects, or after onStop clears it, only the back button works.
			if (mService == null) {
				switch (v.getId()) {
				case R.id.backBtn:
					MusicQuickCircle.this.onBackPressed();
					break;
				}
				return;
			}

			try {

				switch (v.getId()) {
				case R.id.backBtn:
					MusicQuickCircle.this.onBackPressed();
					break;

				case R.id.prev_button_set:

					// A position below 3000 goes to the previous track, and a later one restarts
					// the current track; for example, 2500 calls prev and 4000 calls seek(0).
					if (mService.position() < 3000) {
						mService.prev();
					} else {
						mService.seek(0);
					}

					break;

				case R.id.next_button_set:
					mService.next();
					break;

				case R.id.control_play:

					if (mService.isPlaying()) {
						mService.pause(true);
					} else {
						mService.play();
					}
					break;
				case R.id.volume_control:
					AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
					am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
					break;
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}

		}
	};

	private BroadcastReceiver mStatusListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ELog.d(ELog.getHashMap("intent", intent));
			String action = intent.getAction();
			// Sticky broadcasts replayed at registration are ignored for meta and play-state
			// changes, so registering in onResume does not cause an extra refresh.
			if (action.equals("com.lge.music.metachanged")
					&& !isInitialStickyBroadcast()) {
				updateTrackInfo();
				setPauseButtonImage();
			} else if (action.equals("com.lge.music.playstatechanged")
					&& !isInitialStickyBroadcast()) {
				setPauseButtonImage();
			} else if (action.equals("com.broadcom.bluetooth.avrcp")) {
				String deviceName = intent.getStringExtra("name");
				if (deviceName != null && deviceName.equals("RefreshUI")) {
					String control = intent.getStringExtra("controls");
					if (control != null) {
						if (control.contains("track")) {
							updateTrackInfo();
						}
						if (control.contains("play/pause")) {
							setPauseButtonImage();
						}
					}
				}
			} 
		}
	};

	/**
	 * Reads the play state through MusicServiceHelper rather than mService and keeps the content
	 * description in step with the image. On OutOfMemoryError while loading the drawable, cached
	 * data is cleared and the image is left as it was.
	 */
	private void setPauseButtonImage() {

		if (playBtn == null) {
			return;
		}
		try {
			if (MusicServiceHelper.isPlaying()) {
				playBtn.setImageResource(R.drawable.btn2_music_player_cover_paused);
				playBtn.setContentDescription(getResources().getString(R.string.pause));
			} else {
				playBtn.setImageResource(R.drawable.btn2_music_player_cover_play);
				playBtn.setContentDescription(getResources().getString(R.string.play));
			}
		} catch(OutOfMemoryError oe) {
			ELog.w(oe.toString());
			MusicUtils.clearAllCachedData();
		}

	}

	/**
	 * Chooses among three layouts: track details when a path is loaded, a no-songs layout when the
	 * library count is zero, and an empty-playlist message otherwise. It runs on connect, on
	 * disconnect, from service callbacks and from broadcasts.
	 */
	public void updateTrackInfo() {

		if (nofilesView == null || titleView == null) {
			return;
		}
		try {
			if (mService != null 
					&& (mService.getPath() != null)) {
					
					findViewById(R.id.information).setVisibility(
							View.VISIBLE);
					findViewById(R.id.album_layout).setVisibility(View.VISIBLE);
					findViewById(R.id.control).setVisibility(View.VISIBLE);
					nofilesView.setVisibility(View.GONE);

					findViewById(R.id.nofiles_nopermission_layout).setVisibility(View.GONE);
					findViewById(R.id.information_layout).setVisibility(View.VISIBLE);
					findViewById(R.id.quickcircle).setBackgroundResource(0);
					findViewById(R.id.backBtn).setBackgroundResource(R.drawable.widget_music_quick_cover_backkey_dark);
				

				titleView.setText(mService.getTrackName());
				titleView.setSelected(true);

				// A null artist and the literal <unknown> both show the localized unknown-artist
				// string.
				if ((mService.getArtistName() != null && "<unknown>".equals(mService.getArtistName()))) {
					artistView.setText(getResources().getString(R.string.unknown_artist_name));
				} else if (mService.getArtistName() == null) {
					artistView.setText(getResources().getString(R.string.unknown_artist_name));
				} else {
					artistView.setText(mService.getArtistName());
				}
				artistView.setSelected(true);

				// The now-playing content description joins the nowplaying_title string, the title
				// and the artist with spaces.
				if (artistView.getText() != null && titleView.getText() != null) {
					findViewById(R.id.now_playing).setContentDescription(
							getResources().getString(R.string.nowplaying_title) + " " + titleView.getText() + " " + artistView.getText());
				}

				setPauseButtonImage();
				updateAlbumArt(mService.getAlbumId(), mService.getAudioId());

			} else {

				TextView temp = (TextView) findViewById(R.id.default_text);

				// With no songs at all, the controls and text are hidden on a white background,
				// and the light back key is used instead of the dark one.
				if (MusicUtils.getCountTotalSongs(this) == 0) {
					findViewById(R.id.nofiles_nopermission_layout).setVisibility(View.VISIBLE);
					findViewById(R.id.control).setVisibility(View.GONE);
					findViewById(R.id.information_layout).setVisibility(View.GONE);
					findViewById(R.id.quickcircle).setBackgroundResource(R.color.white);

					findViewById(R.id.backBtn).setBackgroundResource(R.drawable.widget_music_quick_cover_backkey);
				} else {

					temp.setText(R.string.emptyplaylist);

					findViewById(R.id.information_layout).setVisibility(View.VISIBLE);
					findViewById(R.id.control).setVisibility(View.VISIBLE);
					nofilesView.setVisibility(View.VISIBLE);
					findViewById(R.id.nofiles_nopermission_layout).setVisibility(View.GONE);
					findViewById(R.id.quickcircle).setBackgroundResource(0);
					findViewById(R.id.backBtn).setBackgroundResource(R.drawable.widget_music_quick_cover_backkey_dark);
				}
				findViewById(R.id.information).setVisibility(View.GONE);
				findViewById(R.id.album_layout).setVisibility(View.GONE);
			}
		} catch (RemoteException ex) {
			findViewById(R.id.information).setVisibility(View.GONE);
			nofilesView.setVisibility(View.VISIBLE);
			ex.printStackTrace();
		}
	}

	/**
	 * The art is shown at 35% opacity as a backdrop, and a scaled circular copy fills the play
	 * button background. bm is null only when getDefaultArtwork also returns null.
	 */
	private void updateAlbumArt(long albumId, long audioId) {
		Bitmap bm = getAlbumart(albumId, audioId);
		if (bm != null) {
			albumartView.setImageBitmap(bm);
			albumartView.setAlpha(0.35f);

			ImageView pauselBg = (ImageView) findViewById(R.id.control_play_bg);
			pauselBg.setImageBitmap(MusicUtils
					.getScaleDownCircularImage(
							getApplicationContext(),
							bm,
							R.drawable.btn3_music_player_cover));
		}
	}

	private void unregisterReceiverSafe(BroadcastReceiver receiver) {
		ELog.i();
		MusicUtils.unregisterReceiverSafe(this, receiver);
	}

	private ServiceConnection osc = new ServiceConnection() {
		public void onServiceConnected(ComponentName classname, IBinder obj) {
			ELog.d();
			// Turns the binder into the playback interface; from here on, clicks reach the
			// service.
			mService = IMediaPlaybackService.Stub.asInterface(obj);
			// The service reports its changes by this callback (it sends no status broadcasts).
			MusicServiceHelper.registerServiceCallback(mServiceCallback,
					new MediaPlaybackServiceCallbackStub.OnPlaybackServiceListener() {
						public void onPlaybackChanged(int status) {
							updateTrackInfo();
						}

						public void onQueueChanged() {
							updateTrackInfo();
						}

						// Errors are ignored; the screen only refreshes on playback and queue
						// changes.
						public void onError(int error) {
						}
					});
			// An initial refresh shows the current track without waiting for a change.
			updateTrackInfo();
		}

		@Override
		public void onServiceDisconnected(ComponentName classname) {
			ELog.d();

			// Clearing mService makes updateTrackInfo show the no-media layouts.
			mService = null;
			updateTrackInfo();
		}
	};

	protected Bitmap getAlbumart(long albumId, long audioId) {

		Bitmap bm = null;

		// play type 900: load the artwork of the current track
		if (MusicUtils.mPlayType == 900) {
			bm = AlbumartUtils.getArtwork(this, audioId,albumId, false);

		}

		// When the play type differs, or no artwork was found, the default artwork is returned
		// instead.
		if (bm == null) {
			bm = AlbumartUtils.getDefaultArtwork(this);
		}

		return bm;
	}
}
