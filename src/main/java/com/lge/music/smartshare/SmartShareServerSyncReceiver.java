/*
 * Receives SmartShare and HomeCloud broadcasts and sends each one to the matching helper class.
 * The server id and server type are read once, and the type decides whether HomeCloudUtils or
 * SmartShareUtils handles add, remove, sync and screennail actions. Two further actions open the
 * system downloads screen, or ask for screennail and album info for a song id.
 */
package com.lge.music.smartshare;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lge.music.util.ELog;
import com.lge.music.util.MusicUtils;

public class SmartShareServerSyncReceiver extends BroadcastReceiver implements MusicUtils.Defs {

	@Override
	public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            ELog.w("intent is null.");
			return;
		}
		String action = intent.getAction();
		ELog.d("action = " + action);
        if (action == null) {
            ELog.w("action is null.");
            return;
        }
        // A missing server id reads as -1, and a missing type counts as SmartShare, so only an
        // explicit HomeCloud type goes to HomeCloudUtils.
        long serverId = intent.getLongExtra(SmartShareMediaStore.EXTRA_SERVER_ID, -1);
        int volumeType = intent.getIntExtra(SmartShareMediaStore.EXTRA_SERVER_TYPE, SmartShareMediaStore.SERVER_TYPE_SMARTSHARE);
        ELog.d("serverId = " + serverId);
        ELog.d("volumeType = " + volumeType);
		// Add, remove, sync start and sync end carry no id arrays, so each passes nulls for the
		// three id lists.
		if (SmartShareMediaStore.ACTION_ADD.equals(action)) {
            if (volumeType == SmartShareMediaStore.SERVER_TYPE_HOMECLOUD) {
                HomeCloudUtils.syncActionProcess(action, serverId, null, null, null);
            } else {
                SmartShareUtils.syncActionProcess(action, serverId, null, null, null);
            }
		} else if (SmartShareMediaStore.ACTION_REMOVE.equals(action)) {
            if (volumeType == SmartShareMediaStore.SERVER_TYPE_HOMECLOUD) {
                HomeCloudUtils.syncActionProcess(action, serverId, null, null, null);
            } else {
                SmartShareUtils.syncActionProcess(action, serverId, null, null, null);
            }
		} else if (SmartShareMediaStore.ACTION_SYNC_START.equals(action)) {
            if (volumeType == SmartShareMediaStore.SERVER_TYPE_HOMECLOUD) {
                HomeCloudUtils.syncActionProcess(action, serverId, null, null, null);
            } else {
                SmartShareUtils.syncActionProcess(action, serverId, null, null, null);
            }
		} else if (SmartShareMediaStore.ACTION_SYNC_UPDATE.equals(action)) {
			// Each array is null when its extra is absent, and it is passed on unchanged.
			long[] insertIds = intent
					.getLongArrayExtra(SmartShareMediaStore.EXTRA_INSERT_IDS);
			long[] deleteIds = intent
					.getLongArrayExtra(SmartShareMediaStore.EXTRA_DELETE_IDS);
			long[] updateIds = intent
					.getLongArrayExtra(SmartShareMediaStore.EXTRA_UPDATE_IDS);
            if (volumeType == SmartShareMediaStore.SERVER_TYPE_HOMECLOUD) {
                HomeCloudUtils.syncActionProcess(action, serverId, insertIds, deleteIds, updateIds);
            } else {
                SmartShareUtils.syncActionProcess(action, serverId, insertIds, deleteIds, updateIds);
            }
		} else if (SmartShareMediaStore.ACTION_SYNC_END.equals(action)) {
            if (volumeType == SmartShareMediaStore.SERVER_TYPE_HOMECLOUD) {
                HomeCloudUtils.syncActionProcess(action, serverId, null, null, null);
            } else {
                SmartShareUtils.syncActionProcess(action, serverId, null, null, null);
            }
		} else if ("android.intent.action.DOWNLOAD_NOTIFICATION_CLICKED"
				.equals(action)) {
			try {
				// The new-task flag is needed because a receiver's context is not an activity;
				// clear-top reuses an existing downloads screen.
				context.startActivity(new Intent("android.intent.action.VIEW_DOWNLOADS")
				        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				                | Intent.FLAG_ACTIVITY_CLEAR_TOP));
			} catch (ActivityNotFoundException e) {
				ELog.e(e.toString());
			}
		} else if ("com.lge.music.asyncopensongid".equals(action)) {
            if (intent != null) {
            	long _id = intent.getLongExtra("com.lge.music.extra.songid", -1);
			    // A song id of -1 means the extra was missing, so nothing is requested.
			    if (_id > -1) {
					// 901: SmartShare music play type, 904: HomeCloud music play type
					if (volumeType == SmartShareMediaStore.SERVER_TYPE_SMARTSHARE &&
							MusicUtils.mPlayType == 901) {
					    // The screennail request goes out first, then a placeholder item with no
					    // path and no response yet is given to setAlbumInfo for this content id.
					    SmartShareUtils.requestActionScreennail(context, _id);
                        SmartShareUtils.ThumbnailItem item = new SmartShareUtils.ThumbnailItem();
                        item.path = null;
                        item.contentId = _id;
                        item.bResponse = false;
                        SmartShareUtils.setAlbumInfo(item);
					} else if (volumeType == SmartShareMediaStore.SERVER_TYPE_HOMECLOUD &&
							MusicUtils.mPlayType == 904) {
                        // Same sequence as the SmartShare case, with the HomeCloud request and
                        // item type.
                        HomeCloudUtils.requestActionScreennail(context, _id);
                        HomeCloudUtils.ThumbnailItem_HomeCloud item = new HomeCloudUtils.ThumbnailItem_HomeCloud();
                        item.path = null;
                        item.contentId = _id;
                        item.bResponse = false;
                        HomeCloudUtils.setAlbumInfo(item);
				    }
			    }
            }
		} else if (SmartShareMediaStore.ACTION_RESPONSE_SCREENNAIL.equals(action)) {
            // The HomeCloud handler also receives the context, while the SmartShare handler gets
            // only the intent.
            if (volumeType == SmartShareMediaStore.SERVER_TYPE_HOMECLOUD) {
                HomeCloudUtils.ScreennailUpdated(context, intent);
            } else {
                SmartShareUtils.ScreennailUpdated(intent);
            }
		}
	}

}
