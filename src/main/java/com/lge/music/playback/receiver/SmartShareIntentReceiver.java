/*
 * Stops push control when either of two renderer-stop actions arrives. If push control is active,
 * it first shows a disconnection toast with the renderer name from the controller, then calls
 * stopPushControl. In every other case it only logs.
 */
package com.lge.music.playback.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lge.music.R;
import com.lge.music.playback.IMediaPlaybackServiceController;
import com.lge.music.util.ELog;
import com.lge.music.util.MusicUtils;

public class SmartShareIntentReceiver extends BroadcastReceiver {
	private IMediaPlaybackServiceController mIMediaPlaybackServiceController;
	
	public SmartShareIntentReceiver(IMediaPlaybackServiceController iMediaPlaybackServiceController) {
		mIMediaPlaybackServiceController = iMediaPlaybackServiceController;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ELog.d();

		if (intent == null) {
			ELog.e("intent is null");
			return;
		}

		String action = intent.getAction();
		ELog.d("action = " + action);

		if ("com.lge.smartshare.intent.action.stop_renderer".equals(action)
				|| "com.lge.leccp.intent.action.ACTION_STOP_PLAY".equals(action)) {
			boolean isPushControlActive = mIMediaPlaybackServiceController.isPushControlActive();
			ELog.d("isPushControlActive = " + isPushControlActive);
			
			if (isPushControlActive) {
				// The name is fetched and shown before stopPushControl runs.
				String smartShareRendererName = mIMediaPlaybackServiceController.getSmartShareRendererName();
				// The string resource is a format pattern whose placeholder receives the renderer
				// name.
				MusicUtils.showToast(context, String.format(context.getString(R.string.sp_smartshare_devicedisconnect_NORMAL), smartShareRendererName));
				mIMediaPlaybackServiceController.stopPushControl();
			}
		} else {
			ELog.d();
		}
	}
}
