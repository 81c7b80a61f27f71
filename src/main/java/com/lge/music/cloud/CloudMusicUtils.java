/*
 * Static helpers that let the music app browse, play, edit and delete tracks held in two kinds of
 * remote store: a session-based web API whose song list is mirrored into CloudMusicProvider
 * tables, and CloudHubMediaStore providers addressed by an account id. A session id is requested
 * by broadcast and stored in mSessionId by GetSessionReceiver or GetRefreshSessionReceiver;
 * makeMusiclist then posts to the API through HttpPostThread, upserts each returned song and
 * prunes rows that were not returned. Static fields such as mSessionId, dbLAST_DT, accountId, the
 * one-entry album-art cache and the open dialogs are shared by every caller. A session must
 * therefore exist before syncing or building streaming and artwork URLs, and accountId, which the
 * playAll overloads here set, must be current before the CloudHub lookups that read it. Delete and
 * add-to-playlist work runs on worker threads; delete results return through mDeleteHandler and
 * asynchronous artwork through a caller's Handler.
 */
package com.lge.music.cloud;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.view.KeyEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lge.cloudhub.helper.Framework;
import com.lge.cloudhub.iface.CloudHubMediaStore;
import com.lge.music.R;
import com.lge.music.app.CreatePlaylist;
import com.lge.music.app.TrackDetailActivity;
import com.lge.music.app.multiselection.MultiSelectionListActivity;
import com.lge.music.cloud.provider.music.CloudMusicProvider;
import com.lge.music.cloudhub.CloudHubManager;
import com.lge.music.cloudhub.CloudHubMultiSelectionListActivity;
import com.lge.music.config.MusicConfig;
import com.lge.music.data.PlaylistInfo;
import com.lge.music.playback.model.TrackInfo;
import com.lge.music.provider.MusicStore;
import com.lge.music.ui.selectmode.IDeleteAnimation;
import com.lge.music.ui.selectmode.ISelectableActivity;
import com.lge.music.util.AlbumartUtils;
import com.lge.music.util.CursorUtils;
import com.lge.music.util.ELog;
import com.lge.music.util.MusicServiceHelper;
import com.lge.music.util.MusicUtils;
import com.lge.music.util.PlaylistUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudMusicUtils implements MusicUtils.Defs {
    /**
     * Default endpoint for the web API; HttpPostThread posts here only when the system property
     * ro.lge.music.uplusbox_api has no value.
     */
    static final String UPLUSBOX_OPEN_API_SITE_ADDRESS = "https://openapi.uplusbox.co.kr/openapi/service";
    /**
     * One-entry artwork cache: getArtwork returns cloudAlbumart without network access when asked
     * again for bitmapSongId. The initial -1 can never match, because both getArtwork methods only
     * look up ids of zero or more.
     */
    public static long bitmapSongId = -1;
    public static Bitmap cloudAlbumart;
    /**
     * Progress dialog shown while addingItems runs. Its dismiss listener sets this field back to
     * null, so dismissAllPopup only finds a dialog that is still on screen.
     */
    public static ProgressDialog mAddingProgDialog;
    /**
     * SESSION_GET is broadcast when a session id arrives, and SESSION_GET_FAIL when none could be
     * obtained or a refresh failed.
     */
    public static final String SESSION_GET = "com.lge.music.get_session";
    public static final String SESSION_GET_FAIL = "com.lge.music.get_session_fail";
    public static final String GET_CLOUDHUB_ALBUMART = "com.lge.music.get_cloudhub_albumart";
    public static long cloudAudioID;
    /**
     * When true, getSessionId waits 1500 ms before sending its request and then clears the flag.
     */
    public static boolean isLogin = false;
    /**
     * CloudHub account id read by getStreamingURL, the detail screens, deleteForCloudManager and
     * getPlaylistArray. The playAll overloads that take a cloudHubMediaId store it here; it stays
     * 0 until one of them runs.
     */
    public static long accountId = 0;
    public static String cloudID;
    public static long secondaryPosition = 0;
    public static boolean cloudTabVisible = false;

    /**
     * Sent at the end of makeMusiclist whenever it gets past the session check. It is also sent
     * when nothing changed, but not when a database error ends the upsert loop early.
     */
    public static final String SYNC_DONE = "com.lge.music.SYNC_DONE";
    /**
     * Action codes passed to the mobile-data dialogs and the first-time preference helpers; they
     * pick the dialog title and the preference key.
     */
    public static final int ACTION_PLAY = 1;
    public static final int ACTION_DOWNLOAD = 2;
    public static final int ACTION_UPLOAD = 3;

    /**
     * Cloud type codes for the first-time preference helpers. Those helpers choose the HomeCloud
     * keys only for the value of CLOUD_TYPE_HOMECLOUD; any other value selects the cloudhub keys.
     */
    public static final int CLOUD_TYPE_NONE = 0;
    public static final int CLOUD_TYPE_CLOUDHUB = 1;
    public static final int CLOUD_TYPE_HOMECLOUD = 2;
    public static final int CLOUD_TYPE_UPLUSBOX = 2;

    public static int uplusBoxVersion = 0;

    /**
     * Session id for the web API, set or cleared by the two receivers. A null value makes
     * makeMusiclist stop at once, and streaming and artwork URLs append this value as the
     * SESSION_ID parameter.
     */
    public static String mSessionId;
    /**
     * Account name recorded at the last session that arrived. If a later session arrives under a
     * different name, GetSessionReceiver empties the mirrored song and playlist tables so the
     * previous account's rows are dropped.
     */
    public static String preLoginId;
    /**
     * LAST_DT value sent with the next song-list request. After each successful response it is
     * replaced by the API's CURRENT_DT. It is reset to "0" after session failures, account changes
     * and interrupted syncs. It starts at "1".
     */
    public static String dbLAST_DT = "1";
    public static boolean isCloudPlaylistCursorRefresh = false;

    // Handles the end of a delete and the dismissal of the delete popup
    public static Handler mDeleteHandler = new Handler() {
        // Built with the no-argument Handler constructor, so it runs on the looper of the thread
        // that first loads this class. what 0 finishes a delete from a CommandInfo in obj; what 1
        // cancels pending delete work and forgets the popup.
        @Override
        public void handleMessage(Message msg) {
            ELog.d("msg.what ==>> " + msg.what);
            switch (msg.what) {
            case 0:
                // obj must be a MusicUtils.CommandInfo, as posted by the resource-id
                // createDeletePopup worker; any other object makes the cast throw.
                Activity activity = ((MusicUtils.CommandInfo)msg.obj).mActivity;
                String message = ((MusicUtils.CommandInfo)msg.obj).mMessage;
                boolean showToast = ((MusicUtils.CommandInfo)msg.obj).mShowToast;

                Bundle bundle = ((MusicUtils.CommandInfo)msg.obj).getBundle();
                int[] delScreenPos = null;

                // posList is optional. Without it, startDeleteAnimation receives null.
                if(bundle != null) {
                    delScreenPos = bundle.getIntArray("posList");
                }

                if (showToast) {
                    MusicUtils.showToast(activity, message);
                }

                if (MusicUtils.mDeletePopup != null) {
                    MusicUtils.mDeletePopup.dismiss();
                }

                // The multi-selection screen closes itself with result -1 (Activity.RESULT_OK),
                // but only while isMultiSelectionMode is set and the activity's class name matches
                // exactly.
                String activityName = activity.getComponentName().getClassName();
                ELog.v("getClassName() ==>> " + activityName);

                if (CloudMultiSelectionListActivity.isMultiSelectionMode
                        && activityName
                        .equals("com.lge.music.cloud.CloudMultiSelectionListActivity")) {
                    activity.setResult(-1);
                    activity.finish();
                }

                // IDeleteAnimation is tested first. An activity that implements both interfaces
                // therefore gets the animation, and its select mode is not reset here.
                if (activity instanceof IDeleteAnimation) {
                    ((IDeleteAnimation)activity).startDeleteAnimation(delScreenPos);
                } else if(activity instanceof ISelectableActivity) {
                    ((ISelectableActivity)activity).setSelectMode(0);
                }

                break;
            case 1:
                // Cancelling also removes queued what 0 messages, so a delete that already
                // finished does not toast or touch the activity after this point.
                mDeleteHandler.removeCallbacks(mDeletePopupRunnable);
                mDeleteHandler.removeMessages(0);
                if (MusicUtils.mDeletePopup != null) {
                    MusicUtils.mDeletePopup = null;
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * Shared zero-length array that the song-list helpers return instead of allocating a new empty
     * result.
     */
    private static long[] sEmptyList = new long[0];
    /**
     * Single instances, so each onReceive and clearReceiver unregister exactly the receiver that
     * getSessionId or requestSessionIdRefresh registered.
     */
    private static GetSessionReceiver getSessionReceiver = new GetSessionReceiver();
    private static GetRefreshSessionReceiver getRefreshSessionReceiver = new GetRefreshSessionReceiver();

    /**
     * Handles the reply to getSessionId. A non-null extra_session_id is stored in mSessionId. If
     * the login name differs from preLoginId, both mirrored tables are emptied and dbLAST_DT is
     * reset to "0". SESSION_GET or SESSION_GET_FAIL is then broadcast, and the receiver
     * unregisters itself, so each registration handles exactly one reply.
     */
    private static class GetSessionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ELog.d("Session ID received = " + (intent.getStringExtra("extra_session_id") != null));

            // Read before the branch so it can be compared with preLoginId and then stored in it.
            String curLoginId = CloudMusicUtils.getUBoxLoginID(context);

            if (intent.getStringExtra("extra_session_id") != null) {
                mSessionId = intent.getStringExtra("extra_session_id");
                // preLoginId is only set in this receiver. The first session of the process
                // therefore never clears the tables; it only records the name.
                if (preLoginId != null && !preLoginId.equals(curLoginId)) {
                    try {
                        context.getContentResolver().delete(CloudMusicProvider.CloudColumns.CONTENT_URI,
                                null, null);
                        context.getContentResolver().delete(
                                CloudMusicProvider.CloudColumns.PLAYLIST_CONTENT_URI, null, null);
                    } catch (SQLiteException e) {
                        ELog.e(e.toString());
                        // Low storage shows a toast; other database errors are only logged. In
                        // both cases dbLAST_DT is still reset and SESSION_GET is still broadcast.
                        if(MusicUtils.isLowMemory(e)) {
                            MusicUtils.showToast(context, context.getString(R.string.sp_vo_rm_ui_low_storage_notification));
                        }
                    }
                    dbLAST_DT = "0";
                }
                preLoginId = curLoginId;
                context.sendBroadcast(new Intent(SESSION_GET));
            } else {
                // Without a session id, mSessionId is cleared, so any later makeMusiclist call
                // returns at its null check until a new session arrives.
                mSessionId = null;
                context.sendBroadcast(new Intent(SESSION_GET_FAIL));
                dbLAST_DT = "0";
            }
            // Runs after either outcome, so a second reply needs another getSessionId call to
            // register the receiver again.
            MusicUtils.unregisterReceiverSafe(context, getSessionReceiver);
        }
    }

    /**
     * Handles the reply to requestSessionIdRefresh. Both extra_result true and a non-null session
     * id are required to continue; in that case the sync is rerun immediately. Otherwise the
     * session is dropped, both mirrored tables are emptied, SESSION_GET_FAIL is broadcast and
     * dbLAST_DT is reset.
     */
    private static class GetRefreshSessionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ELog.d("Session result = " + intent.getStringExtra("extra_result"));
            ELog.d("Session ID received = " + (intent.getStringExtra("extra_session_id") != null));
            if (intent.getBooleanExtra("extra_result", false)
                    && intent.getStringExtra("extra_session_id") != null) {
                mSessionId = intent.getStringExtra("extra_session_id");
                // makeMusiclist joins its HTTP thread, so this call holds the broadcast-delivery
                // thread until the request and all provider writes finish.
                makeMusiclist(context);
            } else {
                mSessionId = null;
                try {
                    context.getContentResolver().delete(CloudMusicProvider.CloudColumns.CONTENT_URI,
                            null, null);
                    context.getContentResolver().delete(
                            CloudMusicProvider.CloudColumns.PLAYLIST_CONTENT_URI, null, null);
                } catch (SQLiteException e) {
                    ELog.e(e.toString());
                    if(MusicUtils.isLowMemory(e)) {
                        MusicUtils.showToast(context, context.getString(R.string.sp_vo_rm_ui_low_storage_notification));
                    }
                }
                context.sendBroadcast(new Intent(SESSION_GET_FAIL));
                dbLAST_DT = "0";
            }
            // Self-unregistering, like GetSessionReceiver, so each refresh request gets one
            // handling.
            MusicUtils.unregisterReceiverSafe(context, getRefreshSessionReceiver);
        }
    }

    /**
     * Posts form parameters to the API endpoint and keeps the response body in result. Callers
     * start the thread and must join it before reading getResult. result stays null on any
     * failure; that includes HTTP status 300 and above, which BasicResponseHandler turns into an
     * exception.
     */
    static class HttpPostThread extends Thread {
        ArrayList<NameValuePair> mParameters;
        String result = null;

        HttpPostThread(ArrayList<NameValuePair> parameters) {
            mParameters = parameters;
        }

        public void run() {
            // A value in the system property replaces the built-in endpoint.
            HttpPost httppost = new HttpPost(SystemProperties.get("ro.lge.music.uplusbox_api",
                    UPLUSBOX_OPEN_API_SITE_ADDRESS));
            try {
                // Parameters are sent as URL-encoded UTF-8 form fields.
                httppost.setEntity(new UrlEncodedFormEntity(mParameters, "UTF-8"));
                HttpClient httpclient = new DefaultHttpClient();
                result = httpclient.execute(httppost, new BasicResponseHandler());
            } catch (Exception e) {
                ELog.e("http thread error");
                e.printStackTrace();
            }
        }

        public String getResult() {
            return result;
        }
    }

    /**
     * Requests the songs changed since lastDt and returns the response's FILE_LIST array. It
     * returns null when nothing changed, when the request failed or when the API reported an
     * error. On success, dbLAST_DT takes CURRENT_DT even if CHANGE is not 1.
     */
    private static JSONArray getMusicList(Context context, String sessionId, int start, int end,
            String lastDt) {
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("API_ID", "MusicContentList"));
        parameters.add(new BasicNameValuePair("SESSION_ID", sessionId));
        parameters.add(new BasicNameValuePair("LAST_DT", lastDt));
        parameters.add(new BasicNameValuePair("ORDER_CONDITION", "R"));
        // START_NO and END_NO are sent only for positive bounds, so makeMusiclist's -1, -1 leaves
        // both out of the request.
        if (start > 0)
            parameters.add(new BasicNameValuePair("START_NO", String.valueOf(start)));
        if (end > 0)
            parameters.add(new BasicNameValuePair("END_NO", String.valueOf(end)));

        HttpPostThread sendHttpPost = new HttpPostThread(parameters);
        sendHttpPost.start();
        JSONObject jsonResponse;

        try {
            // join blocks the caller until the post finishes, so this method is synchronous even
            // though the request runs on another thread.
            sendHttpPost.join();
            String jsonString = sendHttpPost.getResult();
            if (jsonString != null) {
                JSONObject resultJsonObject = new JSONObject(jsonString);

                jsonResponse = resultJsonObject.getJSONObject("ParamSet");
                // RT "0000" is the only value taken as success. Every other RT is logged and
                // routed by the switch below.
                if ("0000".equals(jsonResponse.getString("RT"))) {
                    ELog.d("Change = " + jsonResponse.getString("CHANGE")
                            + "   Current_DT = " + jsonResponse.getString("CURRENT_DT"));
                    // Stored before CHANGE is checked, so the next request's LAST_DT advances even
                    // when no songs changed.
                    dbLAST_DT = jsonResponse.getString("CURRENT_DT");
                    // If CHANGE is 1 and FILE_LIST is missing, getJSONArray throws. That case is
                    // treated as an empty remote library and deletes every mirrored song.
                    if (jsonResponse.getInt("CHANGE") == 1) {
                        JSONArray jsonArray = null;
                        try {
                            jsonArray = jsonResponse.getJSONArray("FILE_LIST");
                            return jsonArray;
                        } catch (Exception e) {
                            ELog.d("Cloud music is empty.");
                            context.getContentResolver().delete(
                                    CloudMusicProvider.CloudColumns.CONTENT_URI, null, null);
                        }
                    }
                    return null;
                } else {
                    ELog.w(jsonResponse.toString() + "   " + jsonResponse.getString("RT_MSG")
                            + "   " + jsonResponse.getString("RT"));
                    // A non-numeric RT makes Integer.valueOf throw, which lands in the generic
                    // catch. Codes 2001 to 2004 start a session refresh, whose receiver reruns the
                    // sync if it succeeds. Code 1000 shows the server-busy toast. Other codes are
                    // only logged.
                    switch(Integer.valueOf(jsonResponse.getString("RT"))) {
                    case 2001:
                    case 2002:
                    case 2003:
                    case 2004:
                        CloudMusicUtils.requestSessionIdRefresh(context);
                        break;
                    case 1000:
                        MusicUtils.showToast(context, context.getString(R.string.sp_server_is_busy_NORMAL));
                        break;
                    }
                }
            }
        } catch (SQLiteException e) {
            // Low storage while deleting the song table shows a toast; either way null is
            // returned.
            ELog.e(e.toString());
            if(MusicUtils.isLowMemory(e)) {
                MusicUtils.showToast(context, context.getString(R.string.sp_vo_rm_ui_low_storage_notification));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Synchronizes the local mirror with the remote song list by mark and sweep. Each returned
     * song is updated by ID, or inserted with that ID when no row matched, with delete_marker set
     * to 1. After a complete pass, rows still marked 0 were not returned and are deleted, and all
     * markers go back to 0. Example: local ids 5 and 7, remote returns 7 and 9. Row 7 is updated
     * and 9 inserted, both marked 1; row 5 stays at 0 and is deleted.
     */
    public static void makeMusiclist(Context context) {
        String sessionId = mSessionId;
        if (sessionId == null) {
            ELog.e("seesion id is null");
            return;
        }
        JSONArray songAll = getMusicList(context, sessionId, -1, -1, dbLAST_DT);
        String albumStr;
        String artistStr;
        boolean listComplete = true;

        // null also means "no change since dbLAST_DT". In that case existing rows are kept, no
        // pruning happens, and only SYNC_DONE is sent.
        if (songAll == null) {
            context.sendBroadcast(new Intent(SYNC_DONE));
            return;
        } else {
            try {
                for (int m = 0; m < songAll.length(); m++) {
                    albumStr = songAll.getJSONObject(m).getString("ALBUM_TITLE");
                    artistStr = songAll.getJSONObject(m).getString("ARTIST");

                    // The API's "UnKnown" placeholder is stored as "<unknown>", which
                    // getTrackDetailStrings replaces with the localized unknown labels.
                    if ("UnKnown".equals(albumStr)) {
                        albumStr = "<unknown>";
                    }

                    if ("UnKnown".equals(artistStr)) {
                        artistStr = "<unknown>";
                    }

                    ContentValues cloudTable = new ContentValues();
                    cloudTable.put("_display_name", songAll.getJSONObject(m).getString(
                            "SONG_TITLE"));
                    cloudTable.put("title", songAll.getJSONObject(m).getString("SONG_TITLE"));
                    cloudTable.put("album", albumStr);
                    cloudTable.put("artist", artistStr);
                    // PLAYTIME is multiplied by 1000 into duration; for example "215" is stored as
                    // "215000". A non-numeric value throws NumberFormatException and ends the loop
                    // through the generic catch.
                    Integer playtime = Integer.valueOf(songAll.getJSONObject(m).getString(
                            "PLAYTIME"));
                    cloudTable.put("duration", String.valueOf((playtime * 1000)));
                    cloudTable.put("url", songAll.getJSONObject(m)
                            .getString("DOWNLOAD_URL"));
                    // Marks the row as returned in this pass. Rows that are not written keep the 0
                    // left by the reset at the end of the previous run.
                    cloudTable.put("delete_marker", "1");
                    cloudTable.put("album_art", songAll.getJSONObject(m).getString(
                            "ALBUM_IMAGE_URL"));

                    // Update first, and insert only when no row had this _id. _id is added to the
                    // values only for the insert, so the update never rewrites the key.
                    if (context.getContentResolver().update(CloudMusicProvider.CloudColumns.CONTENT_URI,
                            cloudTable,
                            "_id=?", new String[] {
                                songAll.getJSONObject(m).getString("ID")
                            }) == 0) {
                        cloudTable.put("_id", songAll.getJSONObject(m).getString("ID"));
                        context.getContentResolver().insert(CloudMusicProvider.CloudColumns.CONTENT_URI,
                                cloudTable);
                    }
                }
            } catch (JSONException e) {
                // A malformed entry stops the loop. listComplete false skips the prune so
                // unreturned rows survive, and dbLAST_DT is reset to "0" for the next request.
                ELog.e(e.toString());
                e.printStackTrace();
                listComplete = false;
                dbLAST_DT = "0";
            } catch (SQLiteException e) {
                // A database error returns at once. It skips both the prune and SYNC_DONE, and
                // rows already written keep delete_marker 1.
                ELog.e(e.toString());
                if(MusicUtils.isLowMemory(e)) {
                    MusicUtils.showToast(context, context.getString(R.string.sp_vo_rm_ui_low_storage_notification));
                }
                return;
            } catch (Exception e) {
                ELog.e(e.toString());
                e.printStackTrace();
                listComplete = false;
                dbLAST_DT = "0";
            }
        }

        // Delete rows that were not part of a complete sync, then reset the marker.
        try {
            if (listComplete) {
                context.getContentResolver().delete(CloudMusicProvider.CloudColumns.CONTENT_URI,
                        "delete_marker= 0", null);
            }

            // The reset runs even after an incomplete pass, so the next sync starts with every row
            // marked 0 again.
            ContentValues values = new ContentValues();
            values.put("delete_marker", "0");
            context.getContentResolver().update(CloudMusicProvider.CloudColumns.CONTENT_URI, values,
                    null, null);

        } catch (SQLiteException e) {
            ELog.e(e.toString());
            if(MusicUtils.isLowMemory(e)) {
                MusicUtils.showToast(context, context.getString(R.string.sp_vo_rm_ui_low_storage_notification));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        context.sendBroadcast(new Intent(SYNC_DONE));
    }

    /**
     * Holds the array built by the latest makeInsertItems call; each call replaces it with a new
     * array. addToNewPlaylist passes this field to bulkInsert instead of the return value.
     */
    private static ContentValues sContentValuesCache[] = null;

    private static ContentValues[] makeInsertItems(long[] ids, int count, int offset,
            long cloudHubMediaId) {
        return makeInsertItems(ids, count, offset, cloudHubMediaId, 0);
    }

    /**
     * Builds one playlist-map row per id, with playlist_id, audio_id and a play_order that
     * continues after offset. Example: offset 3 (three existing members) and ids {11, 12} give
     * play_order 4 and 5. count must not exceed ids.length, or the loop reads past the end of the
     * array.
     */
    private static ContentValues[] makeInsertItems(long[] ids, int count, int offset,
            long cloudHubMediaId, long cloudHubAccountId) {
        sContentValuesCache = new ContentValues[count];

        for (int i = 0; i < count; i++) {
            if (sContentValuesCache[i] == null) {
                sContentValuesCache[i] = new ContentValues();
            }

            // Append the track at the end of the list.
            if (cloudHubAccountId == 0) {
                sContentValuesCache[i].put("playlist_id",
                        cloudHubMediaId);
                sContentValuesCache[i].put("play_order", offset + 1
                        + i);
                sContentValuesCache[i].put("audio_id", ids[i]);
            } else {
                sContentValuesCache[i].put("playlist_id",
                        cloudHubMediaId);
                sContentValuesCache[i].put("play_order", offset + 1
                        + i);
                sContentValuesCache[i].put("audio_id", ids[i]);
            }
        }
        return sContentValuesCache;
    }

    public static void addToPlaylist(Context context, long[] ids, long cloudHubMediaId) {
        addToPlaylist(context, ids, cloudHubMediaId, 0);
    }

    /**
     * Appends ids to a playlist, either in the local mirror (account 0) or in a CloudHub account's
     * AudioPlaylistMapInfo. The current member count gives the starting play_order. More than 1000
     * members in total is refused with a toast. Otherwise the rows are bulk inserted and the
     * inserted count is toasted. A null ids array is only logged. A failure while counting or
     * inserting returns without a count toast; a low-memory insert failure shows its own toast.
     */
    public static void addToPlaylist(Context context, long[] ids, long cloudHubMediaId,
            long cloudHubAccountId) {
        if (ids == null) {
            ELog.e("MusicBase ListSelection null");
        } else {
            int size = ids.length;
            ContentResolver resolver = context.getContentResolver();
            // need to determine the number of items currently in the playlist,
            // so the play_order field can be maintained.

            String[] cols = new String[] {
                "count(*)"
            };
            Uri uri = cloudHubAccountId == 0 ? CloudMusicProvider.CloudColumns.PLAYLIST_MAP_CONTENT_URI
                    : CloudHubMediaStore.AudioPlaylistMapInfo
                    .getContentUri(cloudHubAccountId);
            Cursor cur = null;
            int base = 0;

            try {
                // count(*) over this playlist's map rows gives base. A null cursor leaves base at
                // 0, so numbering starts at 1.
                cur = cloudHubAccountId == 0 ? resolver.query(uri, cols, "playlist_id="
                        + cloudHubMediaId, null, null) : resolver.query(uri, cols, "playlist_id="
                        + cloudHubMediaId, null, null);
                if (cur != null) {
                    cur.moveToFirst();
                    base = cur.getInt(0);
                }
            } catch (Exception e) {
                ELog.e("addToPlaylist ERROR :: " + e.toString());
                e.printStackTrace();
                return;
            } finally {
                if (cur != null) {
                    cur.close();
                }
                cur = null;
            }

            ELog.d("base = " + base);

            // Example: 990 existing members plus 20 new ids is 1010, which is over the limit, so
            // nothing is added.
            if (size + base > 1000) {
                MusicUtils.showToast(
                        context,
                        context.getResources().getString(
                                R.string.sp_unable_add_playlist_NORMAL));
                return;
            }
            int total = 0;
            try {
                // bulkInsert returns the number of rows the provider reports as inserted; that
                // number picks the plural form of the confirmation toast.
                total = resolver.bulkInsert(uri,
                        makeInsertItems(ids, size, base, cloudHubMediaId, cloudHubAccountId));
            } catch (SQLiteException e) {
                ELog.e("addToPlaylist ERROR :: " + e.toString());
                if(MusicUtils.isLowMemory(e)) {
                    MusicUtils.showToast(context, context.getString(R.string.sp_low_memory_NORMAL));
                }
                return;
            } catch (Exception e) {
                ELog.e("addToPlaylist ERROR :: " + e.toString());
                return;
            }

            MusicUtils.showToast(
                    context,
                    context.getResources().getQuantityString(R.plurals.NNNtrackstoplaylist, total,
                            Integer.valueOf(total)));
        }
    }

    /**
     * Shows a progress dialog, runs addToPlaylist on a new thread and dismisses the dialog when
     * that returns. The worker holds its own reference, addingDialog, so it still dismisses the
     * right dialog after the static field has been cleared or replaced.
     */
    public static void addingItems(final Context context, final long[] list,
            final long playlistid, final long cloudId) {
        mAddingProgDialog = MusicUtils.setProgressPopup(context);
        mAddingProgDialog.setTitle(context.getResources().getString(R.string.sp_adding_NORMAL));
        mAddingProgDialog.show();
        final ProgressDialog addingDialog = mAddingProgDialog;
        new Thread(new Runnable() {
            @Override
            public void run() {
                addToPlaylist(context, list, playlistid, cloudId);
                addingDialog.dismiss();
            }
        }).start();
        // When the dialog is dismissed by any path, the static field is cleared so that
        // dismissAllPopup does not find a stale dialog.
        mAddingProgDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mAddingProgDialog = null;
            }
        });
    }

    public static void addingItems(final Context context, final long[] list, final long playlistid) {
        addingItems(context, list, playlistid, 0);
    }

    /**
     * Acts only while the dialog is on screen; otherwise the field is left as it is.
     */
    public static void dismissAllPopup() {
        if (mAddingProgDialog != null && mAddingProgDialog.isShowing()) {
            mAddingProgDialog.dismiss();
            mAddingProgDialog = null;
        }
    }

    /**
     * Deletes the mirror's playlist row whose _id equals cloudHubMediaId. Low storage shows a
     * toast; other database errors are only logged.
     */
    public static void clearPlaylist(Context context, int cloudHubMediaId) {
        Uri uri = CloudMusicProvider.CloudColumns.PLAYLIST_CONTENT_URI;
        try {
            context.getContentResolver().delete(uri, "_id=" + cloudHubMediaId, null);
        } catch (SQLiteException e) {
            ELog.e("clearPlaylist ERROR :: " + e.toString());
            if(MusicUtils.isLowMemory(e)) {
                MusicUtils.showToast(context, context.getString(R.string.sp_low_memory_NORMAL));
            }
        }
    }

    /**
     * Fills sub with add-to-playlist targets. These are the play queue when it applies, a
     * new-playlist entry, and every named playlist sorted by name. Item ids are offset by
     * cloudHubAccountId: with account 0 the queue, new and named entries get 1006, 1003 and 1002,
     * and with account 5 they get 1011, 1008 and 1007.
     */
    public static void makePlaylistMenu(Context context, SubMenu sub, long cloudHubAccountId, long cloudHubMediaId) {
        String[] cols = new String[] {
                "_id", "name"
        };
        ContentResolver resolver = context.getContentResolver();
        if (resolver == null) {
            System.out.println("resolver = null");
        } else {
            String whereclause = "name != ''";
            Uri uri = (cloudHubAccountId != 0) ? CloudHubMediaStore.AudioPlaylistInfo
                    .getContentUri(cloudHubMediaId) : CloudMusicProvider.CloudColumns.PLAYLIST_CONTENT_URI;
            Cursor cur = null;
            try {
                cur = resolver.query(uri, cols, whereclause, null, "name");
                sub.clear();

                // The queue entry is added only for play type 902 with account 0, or for play type
                // 903 with a nonzero account.
                if (cloudHubAccountId == 0 && MusicUtils.mPlayType == 902) {
                    sub.add(1, 1006, 0, R.string.queue);
                } else if ((cloudHubAccountId != 0)
                        && MusicUtils.mPlayType == 903) {
                    sub.add(1, (int)cloudHubAccountId + 1006, 0, R.string.queue);
                }
                sub.add(1, (int)cloudHubAccountId + 1003, 0,
                        R.string.sp_Newplaylist_NORMAL);
                // All named playlists share one item id; the chosen playlist's _id is read back
                // from the "playlist" extra of the item's intent.
                if (cur != null && cur.getCount() > 0) {
                    cur.moveToFirst();
                    while (!cur.isAfterLast()) {
                        Intent intent = new Intent();
                        intent.putExtra("playlist", cur.getLong(0));
                        sub.add(1, (int)cloudHubAccountId + 1002, 0, cur.getString(1)).setIntent(intent);
                        cur.moveToNext();
                    }
                }
                if (cur != null) {
                    cur.close();
                }
                cur = null;
            } catch (Exception e) {
                ELog.e("makePlaylistMenu ERROR :: " + e.toString());
            } finally {
                if (cur != null) {
                    cur.close();
                }
                cur = null;
            }
        }
    }

    public static void makePlaylistMenu(Context context, SubMenu sub) {
        makePlaylistMenu(context, sub, 0, 0);
    }

    /**
     * Asks the external app for a session id by broadcast from a new thread and returns null
     * immediately. The id arrives later in GetSessionReceiver, which sets mSessionId and
     * broadcasts SESSION_GET or SESSION_GET_FAIL.
     */
    public static String getSessionId(final Context context) {
        ELog.d();
        new Thread(new Runnable() {
            public void run() {
                try {
                    // When isLogin is set, the request waits 1500 ms and the flag is then cleared,
                    // so only one call is delayed.
                    if (isLogin)
                        Thread.sleep(1500);
                    isLogin = false;

                    // The receiver is registered before the request is sent, so it is already
                    // listening when the reply is broadcast.
                    context.registerReceiver(getSessionReceiver, new IntentFilter(
                        "lg.uplusbox.intent.action.RESPONSE_COMMON_SESSION_ID"));
                    Intent newIntent = new Intent();
                    newIntent.setAction("lg.uplusbox.intent.action.REQUEST_COMMON_SESSION_ID");
                    newIntent.putExtra("extra_necessary_login", false);
                    context.sendBroadcast(newIntent);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        return null;
    }

    /**
     * Same pattern as getSessionId, but with the update actions and GetRefreshSessionReceiver; it
     * returns null immediately. getMusicList calls it for RT codes 2001 to 2004.
     */
    public static String requestSessionIdRefresh(final Context context) {
        ELog.d();
        new Thread(new Runnable() {
            public void run() {
                context.registerReceiver(getRefreshSessionReceiver, new IntentFilter(
                        "lg.uplusbox.intent.action.UPDATE_RESPONSE_COMMON_SESSION_ID"));
                Intent newIntent = new Intent();
                newIntent.setAction("lg.uplusbox.intent.action.UPDATE_REQUEST_COMMON_SESSION_ID");
                context.sendBroadcast(newIntent);
            }
        }).start();
        return null;
    }

    /**
     * Converts each map's "id" value to a long, keeping list order. A missing or non-numeric id
     * throws NumberFormatException.
     */
    public static long[] getSongListId(ArrayList<HashMap<String, String>> list) {
        long[] trackList = new long[list.size()];

        for (int i = 0; i < list.size(); i++) {
            HashMap<String, String> listItem = list.get(i);
            trackList[i] = Long.valueOf((String)listItem.get("id"));
        }
        return trackList;
    }

    public static long getCloudHubAccountId() {
        return accountId;
    }

    /**
     * Looks up a track's playable location by the current play type. For 903 it reads the data
     * column of the CloudHub audio row under the static accountId. For 902 it reads the mirror's
     * url column and appends the session id. Any other play type, a missing row or an exception
     * returns null.
     */
    public static String getStreamingURL(Context context, long id) {
        String streamingURL = null;
        Cursor cursor = null;

        try {
            if (MusicUtils.mPlayType == 903) {
                cursor = context.getContentResolver().query(
                        CloudHubMediaStore.Audio.getContentUri(accountId, id),
                        new String[] {
                            "data"
                        }, null, null, null);
                // An empty result shows the server-situation toast before returning null.
                if (cursor.getCount() < 1) {
                    MusicUtils.showToast(context, context.getString(R.string.sp_cannot_recognize_server_situation));
                    return null;
                } else if (cursor.moveToNext()) {
                    streamingURL = cursor.getString(cursor.getColumnIndex("data"));
                    ELog.e(streamingURL);
                    return streamingURL;
                }
            } else if (MusicUtils.mPlayType == 902) {
                cursor = context.getContentResolver().query(
                        CloudMusicProvider.CloudColumns.CONTENT_URI,
                        new String[] {
                            "url"
                        }, new StringBuilder().append("_id").append("=").append(id)
                                .toString(), null, null);
                if (cursor.getCount() < 1) {
                    MusicUtils.showToast(context, context.getString(R.string.sp_cannot_recognize_server_situation));
                    return null;
                } else if (cursor.moveToNext()) {
                    // Example: a stored url ending in "?id=9" becomes "?id=9&SESSION_ID=" followed
                    // by the current mSessionId.
                    streamingURL = cursor.getString(cursor.getColumnIndex("url"))
                            + "&SESSION_ID=" + mSessionId;
                    return streamingURL;
                }
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Counts playlists in the local mirror.
     */
    public static int getCountCloudPlaylists(Context context) {
        int count = 0;

        String[] cols = new String[] {
            "count(*) AS cnt"
        };
        Cursor cursor = null;

        try {
            // The query runs only when MusicConfig.CARRIER is 2000. For any other carrier the
            // cursor stays null and the method returns 0. Errors are swallowed and also give 0.
            if (MusicConfig.CARRIER == 2000) {
                cursor = MusicUtils
                        .query(context,
                                CloudMusicProvider.CloudColumns.PLAYLIST_CONTENT_URI,
                                cols,
                                null,
                                null,
                                null);
            }
            if (cursor != null) {
                cursor.moveToFirst();
                count = cursor.getInt(0);
            }

        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Counts containers in a CloudHub account; any error gives 0.
     */
    public static int getCountCloudPlaylists(Context context, long cloudHubAccountId) {

        int count = 0;

        String[] cols = new String[] {
            "count(*) AS cnt"
        };
        Cursor cursor = null;

        try {
            // Accounts whose cloud code is 1000000 count albums with media_type=2. All other
            // accounts count their audio playlists.
            if (CloudHubManager.getCloudCode(context, cloudHubAccountId) == 1000000L) {
                // album
                cursor = MusicUtils
                        .query(context,
                                CloudHubMediaStore.AlbumInfo
                                        .getContentUri(cloudHubAccountId),
                                cols,
                                "media_type=2", null, null);
            } else {
                cursor = MusicUtils
                        .query(context,
                                CloudHubMediaStore.AudioPlaylistInfo
                                        .getContentUri(cloudHubAccountId),
                                cols,
                                null,
                                null,
                                null);
            }
            if (cursor != null) {
                cursor.moveToFirst();
                count = cursor.getInt(0);
            }

        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Maps media ids to file paths from the local music store by querying in batches joined with
     * OR. Example: 1700 ids give batches for indices 0-799, 800-1599 and 1600-1699. Paths come
     * back in provider order and ids without a row are skipped. An empty array returns null. An
     * error keeps the paths already gathered.
     */
    public static ArrayList<String> getListSongPath(Context context, long[] id) {
        Cursor cursor = null;
        ArrayList<String> list = new ArrayList<String>();

        if (id.length == 0) {
            ELog.d("id.length == 0");
            return null;
        } else {
            try {

                int chunk = 0;
                int end = 0;

                // Query in chunks of 800 ids.
                while (id.length > end) {
                    // start is computed before chunk advances, and end is then clamped to
                    // id.length, so the last batch stops at the array end.
                    int start = chunk * 800;
                    StringBuilder where = new StringBuilder();
                    where.append("_id" + "=" + id[start]);
                    chunk++;
                    end = chunk * 800;
                    if (id.length <= end) {
                        end = id.length;
                    }
                    for (int i = start + 1; i < end; i++) {
                        where.append(" OR " + "_id" + "=" + id[i]);
                    }

                    cursor = MusicUtils.query(context, MusicStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            new String[] {
                                "_data"
                            }, where.toString(), null, null);

                    // Each batch's cursor is closed and set to null here, so the finally block
                    // only closes a cursor left open by an exception.
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            list.add(cursor.getString(0));
                        }
                        cursor.close();
                        cursor = null;
                    }
                }
            } catch (Exception e) {
                ELog.e(e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                cursor = null;
            }
        }

        return list;
    }

    /**
     * Hands file paths to the external app's upload activity. It returns without action unless
     * that app's package is installed, a network is connected, and path is non-null and non-empty.
     */
    public static void uploadToUplusBox(Context context, ArrayList<String> path) {
        PackageManager pm = context.getPackageManager();

        try {
            // NameNotFoundException for a missing package is caught along with any other error and
            // ends the upload quietly.
            pm.getApplicationInfo("lg.uplusbox", PackageManager.GET_META_DATA);
        } catch (Exception e) {
            ELog.i(e.toString());
            return;
        }

        // Passing true shows the network-unavailable toast when neither Wi-Fi nor mobile data is
        // connected.
        if (!isNetworkConnect(context, true)) {
            return;
        }

        if (path == null) {
            ELog.w("path is null");
            return;
        }

        Intent intent = new Intent();
        intent.setAction("lg.uplusbox.intent.action.CLOUD_MUSIC_UPLOAD");

        for (int i = 0; i < path.size(); i++) {
            ELog.d("path = " + path.get(i));
        }

        // One path is sent as extra_file_path with extra_multiple false. Several paths are sent as
        // extra_file_path_list with extra_multiple true.
        if (path.size() == 0) {
            ELog.d("No file for upload");
            return;
        } else if (path.size() == 1) {
            ELog.d("path ==== " + path.get(0));
            intent.putExtra("extra_multiple", false);
            intent.putExtra("extra_file_path", path.get(0));
        } else {
            intent.putExtra("extra_multiple", true);
            intent.putStringArrayListExtra("extra_file_path_list", path);
        }

        intent.addCategory(Intent.CATEGORY_DEFAULT);

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ELog.e(e.toString());
        }
    }

    /**
     * Builds the add-to-playlist choices in display order. "new" comes first. "now_playing"
     * follows when the play type is 902 with cloudMediaId 0, or 903 with cloudMediaId equal to
     * accountId. Then each named playlist follows, sorted by name, as a "user" entry whose intent
     * carries its _id. A query error returns null, which showPlaylistDig treats as nothing to
     * show.
     */
    public static ArrayList<PlaylistInfo> getPlaylistArray(Context context, long cloudMediaId) {
        String[] cols = new String[] {
                "_id", "name"
        };
        ArrayList<PlaylistInfo> playlistInfo = null;

        Cursor cursor = null;
        try {
            String orderBy = "name";
            if (cloudMediaId == 0)
               cursor = MusicUtils.query(context, CloudMusicProvider.CloudColumns.PLAYLIST_CONTENT_URI,
                    cols,
                    "name != ''",
                    null,
                    orderBy);
            else
                cursor = MusicUtils.query(context,
                        CloudHubMediaStore.AudioPlaylistInfo.getContentUri(cloudMediaId),
                        cols,
                        "name != ''",
                        null,
                        orderBy);

            playlistInfo = new ArrayList<PlaylistInfo>();

            playlistInfo.add(new PlaylistInfo(context.getResources().getString(
                    R.string.sp_Newplaylist_NORMAL), "new"));

            // The two queue conditions are mutually exclusive, so at most one "now_playing" entry
            // is added.
            if (MusicUtils.mPlayType == 902 && cloudMediaId == 0)
                playlistInfo.add(new PlaylistInfo(context.getResources().getString(
                        R.string.queue), "now_playing"));

            if (MusicUtils.mPlayType == 903 && cloudMediaId != 0 &&
                cloudMediaId == accountId) {
                playlistInfo.add(new PlaylistInfo(context.getResources().getString(
                        R.string.queue), "now_playing"));
            }

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    Intent intent = new Intent();
                    intent.putExtra("playlist", cursor.getLong(0));
                    playlistInfo.add(new PlaylistInfo(
                            cursor.getString(1), intent, "user"));
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            ELog.e("getPlaylistArray ERROR :: " + e.toString());
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return playlistInfo;
    }

    /**
     * Formats title, album and artist lines for exactly one matching row. Zero or several rows, a
     * null cursor or a caught exception give null.
     */
    public static CharSequence[] getTrackDetailStrings(Context context, Uri BaseUri,
            String[] proj, String where) {
        CharSequence[] items = null;

        Cursor cursor = null;
        try {
            cursor = MusicUtils.query(context, BaseUri, proj, where, null, null);

            // Requiring exactly one row keeps a loose where clause from describing the wrong
            // track.
            if (cursor != null && cursor.getCount() == 1) {
                cursor.moveToFirst();

                ArrayList<String> itemList = new ArrayList<String>();
                String trackTitle = cursor.getString(cursor
                        .getColumnIndex("title"));
                // A null title or "<unknown>" shows the localized unknown label. Album and artist
                // also treat the empty string as unknown.
                if (trackTitle != null && !trackTitle.equals("<unknown>")) {
                    itemList.add(context.getString(R.string.detail_name) + ": "
                            + cursor.getString(cursor.getColumnIndex("title")));
                } else {
                    itemList.add(context.getString(R.string.detail_name) + ": "
                            + context.getString(R.string.unknown));
                }
                String album = cursor.getString(cursor
                        .getColumnIndex("album"));
                if (album != null && !album.equals("<unknown>") && !album.equals("")) {
                    itemList.add(context.getString(R.string.sort_by_album) + ": "
                            + cursor.getString(cursor.getColumnIndex("album")));
                } else {
                    itemList.add(context.getString(R.string.sort_by_album) + ": "
                            + context.getString(R.string.unknown_album_name));
                }
                String artist = cursor.getString(cursor
                        .getColumnIndex("artist"));
                if (artist != null && !artist.equals("<unknown>")
                        && !artist.equals("")) {
                    itemList.add(context.getString(R.string.sort_by_artist) + ": "
                            + cursor.getString(cursor.getColumnIndex("artist")));
                } else {
                    itemList.add(context.getString(R.string.sort_by_artist) + ": "
                            + context.getString(R.string.unknown_artist_name));
                }

                if (itemList.size() > 0) {
                    items = new CharSequence[itemList.size()];
                    for (int i = 0; i < itemList.size(); i++) {
                        items[i] = itemList.get(i);
                    }
                } else {
                    ELog.v("[getTrackDetailStrings] cursor data is nothing");
                }
            } else {
                ELog.w("[getTrackDetailStrings] Cursor is Null or Cursor count is not one");
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            ELog.e("[getTrackDetailStrings] Exception " + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return items;
    }

    /**
     * Opens TrackDetailActivity for id as play type 903 and passes the static accountId.
     */
    public static void displayTrackDetailInfo(Context context, long id, long cloudId) {
        Intent intent = new Intent();
        intent.setClass(context, TrackDetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("playType", 903);
        intent.putExtra("accountId", accountId);
        context.startActivity(intent);
    }

    /**
     * Opens TrackDetailActivity for the current play type: 903 also passes accountId, 902 passes
     * only the id, and any other play type opens nothing.
     */
    public static void displayDetailInfo(Context context, long id) {
        if (MusicUtils.mPlayType == 903) {
            Intent intent = new Intent();
            intent.setClass(context, TrackDetailActivity.class);
            intent.putExtra("id", id);
            intent.putExtra("playType", 903);
            intent.putExtra("accountId", accountId);
            context.startActivity(intent);
        } else if (MusicUtils.mPlayType == 902) {
            Intent intent = new Intent();
            intent.setClass(context, TrackDetailActivity.class);
            intent.putExtra("id", id);
            intent.putExtra("playType", 902);
            context.startActivity(intent);
        }
    }

    /**
     * Confirmation dialog for deleting CloudHub items. Guest mode shows a toast and a missing
     * extras bundle returns, both without a dialog. On confirm, a non-cancelable progress dialog
     * is shown, and a worker runs deleteForCloudManager and then calls
     * MusicUtils.dismissDeletePopup. The progress dialog's dismiss listener clears
     * MusicUtils.mProgressDialog and broadcasts com.lge.music.datasetchanged.
     */
    public static void createDeletePopup(final Activity activity,
                                         final Intent intent,
                                         final List<Uri> contents,
                                         final CloudHubManager cloudManager) {
        ELog.d();

        MusicUtils.dismissDeletePopup();

        if (MusicUtils.isGuestMode(activity)) {
            MusicUtils.showToast(activity, activity.getString(R.string.guest_mode_toast_string));
            return;
        }

        // The items array, the playlist flag and the description are all read from these extras.
        final Bundle bundle = intent.getExtras();
        if (bundle == null) {
            // loosing the bundle is not recoverable.
            return;
        }

        final String desc = bundle.getString("description");
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(desc);

        builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // no implement
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                // no implement
            }
        });

        builder.setPositiveButton(R.string.delete_item, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ProgressDialog progressDialog = new ProgressDialog(activity);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setTitle(R.string.delete_item);
                progressDialog.setMessage(activity.getResources().getString(
                        R.string.sp_pleaseWait_NORMAL));
                progressDialog.setCancelable(false);
                progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface arg0) {
                        MusicUtils.mProgressDialog = null;
                        Intent intent = new Intent("com.lge.music.datasetchanged");
                        activity.sendBroadcast(intent);
                    }
                });

                progressDialog.show();
                MusicUtils.mProgressDialog = progressDialog;

                // Kept in a static field so that mDeleteHandler's what 1 can ask to remove it.
                mDeletePopupRunnable = new Runnable() {
                    public void run() {
                        long startTime = System.currentTimeMillis();
                        deleteForCloudManager(activity, bundle, contents, cloudManager);

                        // The worker keeps the progress dialog up for at least 500 ms. Example: a
                        // delete taking 120 ms is followed by a 380 ms sleep; one taking 600 ms
                        // has no sleep.
                        long delta = System.currentTimeMillis() - startTime;
                        if (delta < 500L) {
                            long timeout = 500L - delta;
                            ELog.d("remainTime : " + timeout);
                            try {
                                Thread.sleep(timeout);
                            } catch (InterruptedException e) {
                                ELog.e(e.getMessage());
                            }
                        }

                        MusicUtils.dismissDeletePopup();
                    }
                };
                new Thread(mDeletePopupRunnable).start();
            }
        });
        // Returning true for the search key consumes it while the dialog is open; every other key
        // is passed on.
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return event.getKeyCode() == KeyEvent.KEYCODE_SEARCH;
            }
        });

        // The shown dialog is stored in MusicUtils.mDeletePopup, where mDeleteHandler and
        // dismissDeletePopup look for it.
        MusicUtils.mDeletePopup = builder.show();
    }

    private static Runnable mDeletePopupRunnable;

    /**
     * Removes the tracks from the playback service first, resolving them through the static
     * accountId, so the service drops them before the store changes. Non-playlist deletes then go
     * through cloudManager.deleteFile. Playlist deletes remove the listed _ids from the account's
     * AudioPlaylist rows.
     */
    private static void deleteForCloudManager(Context context, Bundle bundle,
                                              List<Uri> contents, CloudHubManager cloudManager) {
        ELog.d();

        boolean isPlaylist = bundle.getBoolean("playlist", false);
        long[] list = bundle.getLongArray("items");
        ArrayList<TrackInfo> trackList = CursorUtils.getTrackListFromAudioIdsForCloudHub(context,
                accountId, list);

        try {
            // A RemoteException from the service is logged, and the store delete still goes ahead.
            MusicServiceHelper.getService().removeTracks(trackList);
        } catch (RemoteException e) {
            ELog.e(e.toString());
        }

        if (!isPlaylist) {
            ELog.d("isPlaylist is false");

            // A null contents list skips the file delete, but the tracks have already been removed
            // from playback.
            if (null != contents) {
                ELog.d("contents.size : " + contents.size());
                cloudManager.deleteFile(contents);
            }

            return;
        }

        // Example: items {4, 9, 12} give "_id IN (4,9,12)". The comma is added after every id
        // except the last.
        StringBuilder where = new StringBuilder();
        where.append("_id" + " IN (");
        for (int i = 0; i < list.length; i++) {
            where.append(list[i]);
            if (i < list.length - 1) {
                where.append(",");
            }
        }
        where.append(")");

        try {
            ELog.e("where = " + where);
            context.getContentResolver().delete(
                    CloudHubMediaStore.AudioPlaylist.getContentUri(accountId),
                    where.toString(), null);
        } catch (SQLiteException e) {
            ELog.e("createDeletePopup ERROR :: " + e.toString());
            if(MusicUtils.isLowMemory(e)) {
                MusicUtils.showToast(context, context.getString(R.string.sp_low_memory_NORMAL));
            }
        }
    }

    /**
     * Confirmation dialog whose positive button and progress title use resourceId. On confirm it
     * sets the IDeleteAnimation state and runs delete on a worker with the same 500 ms minimum as
     * the other delete dialog. It then dismisses the popup and posts a CommandInfo to
     * mDeleteHandler as what 0.
     */
    public static void createDeletePopup(final Activity activity, final Intent intent,
            final int resourceId) {
        MusicUtils.dismissDeletePopup();

        final Bundle bundle = intent.getExtras();
        if (bundle == null) {
            // loosing the bundle is not recoverable.
            return;
        }
        // The intent's accountId picks the store in delete: 0 means the local mirror, and any
        // other value means that CloudHub account.
        final long deviceId = intent.getLongExtra("accountId", 0);

        final String desc = bundle.getString("description");
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(desc);

        builder.setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // no implement
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                // no implement
            }
        });

        builder.setPositiveButton(resourceId, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ProgressDialog progressDialog = new ProgressDialog(activity);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setTitle(resourceId);
                progressDialog.setMessage(activity.getResources().getString(
                        R.string.sp_pleaseWait_NORMAL));
                progressDialog.setCancelable(false);
                progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface arg0) {
                        MusicUtils.mProgressDialog = null;
                        Intent intent = new Intent("com.lge.music.datasetchanged");
                        activity.sendBroadcast(intent);

                    }
                });

                progressDialog.show();
                MusicUtils.mProgressDialog = progressDialog;

                // fromContextMenu sets animation state 2, and a list selection sets state 1.
                // stopUpdateForAnimation is called on the dialog's thread before the worker
                // starts.
                boolean fromContextMenu = bundle.getBoolean("fromContextMenu", false);

                if (activity instanceof IDeleteAnimation) {
                    ((IDeleteAnimation)activity).stopUpdateForAnimation();
                    if (fromContextMenu) {
                        ((IDeleteAnimation)activity)
                                .setDeleteAnimationState(2);
                    } else {
                        ((IDeleteAnimation)activity)
                                .setDeleteAnimationState(1);
                    }
                }

                mDeletePopupRunnable = new Runnable() {
                    public void run() {
                        long startTime = System.currentTimeMillis();
                        delete(activity, bundle, deviceId);

                        // Set name of finished playlist string as deleted or removed.
                        String str = null;

                        long delta = System.currentTimeMillis() - startTime;
                        if (delta < 500L) {
                            long timeout = 500L - delta;
                            ELog.d("remainTime : " + timeout);
                            try {
                                Thread.sleep(timeout);
                            } catch (InterruptedException e) {
                                ELog.e(e.getMessage());
                            }
                        }
                        MusicUtils.dismissDeletePopup();

                        // The remove-from-playlist resource gives the removed message; every other
                        // resourceId gives the deleted message.
                        if (resourceId == R.string.sp_remove_from_playlist_NORMAL) {
                            str = activity.getResources().getString(R.string.sp_removed_NORMAL);
                        } else {
                            str = activity.getResources().getString(R.string.sp_deleted_NORMAL);
                        }

                        if (str != null) {
                            boolean showToast = bundle.getBoolean("showtoast", true);
                            MusicUtils.CommandInfo command = new MusicUtils.CommandInfo(activity, str, showToast);

                            command.setBundle(bundle);
                            // The completion is handed to mDeleteHandler, so the toast, finish and
                            // animation calls run on the handler's looper thread instead of this
                            // worker. showtoast defaults to true when the extra is absent.
                            mDeleteHandler.sendMessage(mDeleteHandler.obtainMessage(
                                    0, command));
                        }
                    }
                };

                new Thread(mDeletePopupRunnable).start();
            }
        });
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return event.getKeyCode() == KeyEvent.KEYCODE_SEARCH;
            }
        });

        MusicUtils.mDeletePopup = builder.show();
    }

    /**
     * Only playlist deletes do anything here; other requests return at once. The items array
     * becomes an "_id IN (...)" clause. It applies to the mirror's playlist table when
     * cloudHubMediaId is 0, and to that account's AudioPlaylist rows otherwise.
     */
    private static void delete(Context context, Bundle bundle, long cloudHubMediaId) {
        ELog.d();

        boolean isPlaylist = bundle.getBoolean("playlist", false);
        long[] list = bundle.getLongArray("items");

        if (!isPlaylist) {
            ELog.d("isPlaylist is false");
            return;
        }

        StringBuilder where = new StringBuilder();

        if (cloudHubMediaId == 0) {
            where.append("_id" + " IN (");
        } else {
            where.append("_id" + " IN (");
        }

        for (int i = 0; i < list.length; i++) {
            where.append(list[i]);
            if (i < list.length - 1) {
                where.append(",");
            }
        }
        where.append(")");

        try {
            // Low storage shows a toast; other database errors are only logged, and the caller
            // still reports completion.
            if (cloudHubMediaId == 0) {
                context.getContentResolver().delete(
                        CloudMusicProvider.CloudColumns.PLAYLIST_CONTENT_URI,
                        where.toString(), null);
            } else {
                ELog.e("where = " + where);
                context.getContentResolver().delete(
                        CloudHubMediaStore.AudioPlaylist.getContentUri(cloudHubMediaId),
                        where.toString(), null);
            }
        } catch (SQLiteException e) {
            ELog.e("createDeletePopup ERROR :: " + e.toString());
            if(MusicUtils.isLowMemory(e)) {
                MusicUtils.showToast(context, context.getString(R.string.sp_low_memory_NORMAL));
            }
        }
    }

    /**
     * Counts the mirror's map rows whose playlist_id equals cloudHubMediaId; errors give 0.
     */
    public static int getCountSongListForPlaylist(final Context context, long cloudHubMediaId) {
        int count = 0;
        String[] cols = new String[] {
            "count(*) AS cnt"
        };
        Cursor cur = null;

        try {
            cur = MusicUtils.query(context,
                    CloudMusicProvider.CloudColumns.PLAYLIST_MAP_CONTENT_URI,
                    cols, "playlist_id=" + cloudHubMediaId, null, null);
            if (cur != null) {
                cur.moveToFirst();
                count = cur.getInt(0);
                cur.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
            cur = null;
        }

        return count;
    }

    /**
     * Shows the add-to-playlist chooser built from getPlaylistArray and returns it, or returns
     * null when that list could not be built. "new" starts CreatePlaylist for result with request
     * code 4, which requires context to be an Activity. "user" adds the songs through addingItems.
     * "now_playing" appends them to the play queue.
     */
    public static AlertDialog showPlaylistDig(final Context context, final long cloudHubMediaId,
            long[] songList) {
        final ArrayList<PlaylistInfo> playlistInfo = CloudMusicUtils.getPlaylistArray(context,
                cloudHubMediaId);
        if (playlistInfo == null) {
            return null;
        }
        final int size = playlistInfo.size();
        String[] playlistName = new String[size];
        for (int i = 0; i < size; i++) {
            PlaylistInfo playlist = playlistInfo.get(i);
            playlistName[i] = playlist.getPlaylistName();
        }

        // A null songList means the currently playing track, taken from the playback service at
        // dialog creation.
        if (songList == null) {
            songList = new long[] {
                MusicServiceHelper.getCurrentAudioId()
            };
        }
        final long curMediaId = cloudHubMediaId;
        final long[] list = songList;

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_list_item_1, android.R.id.text1,
                playlistName) {
            // Each row is forced to one line with a faded edge, with start padding from
            // padding_x_offset and 25 px at the end.
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                float addPadding = context.getResources().getDimension(
                        R.dimen.padding_x_offset);
                int paddingPX = (int)addPadding;
                TextView tv = (TextView)v.findViewById(android.R.id.text1);
                tv.setHorizontalFadingEdgeEnabled(true);
                tv.setPaddingRelative(paddingPX, 0, 25, 0);
                tv.setSingleLine(true);
                return v;
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.add_to_playlist);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
                PlaylistInfo playlist = playlistInfo.get(which);
                String listSelected = playlist.getPlaylistType();
                if ("now_playing".equals(listSelected)) {
                    PlaylistUtils.addToCurrentPlaylist(context, list);
                } else if ("new".equals(listSelected)) {
                    Intent intent = new Intent();
                    intent.setClass(context, CreatePlaylist.class);
                    intent.putExtra("cloud", 1);
                    intent.putExtra("accountId", curMediaId);
                    intent.putExtra("songList", list);
                    ((Activity)context).startActivityForResult(intent, 4);
                } else if ("user".equals(listSelected)) {
                    Intent intent = playlist.getPlaylistIntent();
                    long playlistId = intent.getLongExtra("playlist", 0);
                    CloudMusicUtils.addingItems(context, list, playlistId, curMediaId);
                }
            }
        });
        return builder.show();
    }

    /**
     * True only for play type 902 when MusicConfig.CLOUD_TYPE is 1.
     */
    public static boolean isCloudSong() {

        if (MusicUtils.mPlayType != 902)
            return false;

        if (MusicConfig.CLOUD_TYPE == 1) {
            return true;
        }

        return false;
    }

    public static void playAll(Activity activity, Cursor cursor, int position) {
        MusicServiceHelper.playAll(activity, cursor, position, 902);
    }

    /**
     * Overloads that take a cloudHubMediaId store it in accountId before playback starts, so later
     * lookups that read accountId use that account.
     */
    public static void playAll(Activity activity, Cursor cursor, int position, int playType, long cloudHubMediaId) {
        CloudMusicUtils.accountId = cloudHubMediaId;
        MusicServiceHelper.playAll(activity, cursor, position, playType);
    }

    public static void playAll(Activity activity, Cursor cursor, int position, int playType, long cloudHubMediaId, boolean isShuffleAll) {
        CloudMusicUtils.accountId = cloudHubMediaId;
        MusicServiceHelper.playAll(activity, cursor, position, 903, isShuffleAll);
    }

    public static void playAll(Activity activity, long[] ids, int position, int playType, long cloudHubMediaId) {
        accountId = cloudHubMediaId;
        MusicServiceHelper.playAll(activity, ids, position, playType);
    }

    public static void playAll(Activity activity, long[] ids, int position) {
        MusicServiceHelper.playAll(activity, ids, position, 902);
    }

    public static void playAll(Activity activity, Cursor cursor, int position, int playType) {
        MusicServiceHelper.playAll(activity, cursor, position, playType);
    }

    public static void playAll(Activity activity, long[] ids, int position, int playType) {
        MusicServiceHelper.playAll(activity, ids, position, playType);
    }

    /**
     * isPlayTearch true calls MusicServiceHelper.playAndGotoPlayer; false calls playAll. Both
     * receive the same ids, position and play type.
     */
    public static void playAll(Activity activity, long[] ids, int position, int playType, long cloudHubMediaId, boolean isPlayTearch) {
        accountId = cloudHubMediaId;

        if (isPlayTearch) {
            MusicServiceHelper.playAndGotoPlayer(activity, ids, position, playType);
        } else {
            MusicServiceHelper.playAll(activity, ids, position, playType);
        }
    }

    /**
     * Plays the cursor as type 902 with the shuffle flag set.
     */
    public static void shuffleAll(Activity activity, Cursor cursor, int position) {
        MusicServiceHelper.playAll(activity, cursor, position, 902, true);
    }

    /**
     * Returns the uplusboxfirsttime preference, which is true until setStartFirstTime stores
     * false. Devices without mobile network support always get false.
     */
    public static boolean getStartFirstTime(Context context) {

        if (!MusicUtils.isSupportMobileNetwork(context)) {
            return false;
        }
        SharedPreferences mSharedPreferences = context.getSharedPreferences("musicSharedPreferences", Context.MODE_PRIVATE);

        boolean startFirstTime = mSharedPreferences.getBoolean("uplusboxfirsttime", true);

        return startFirstTime;
    }

    /**
     * commit writes the preference synchronously on the calling thread.
     */
    public static void setStartFirstTime(Context context, boolean startFirstTime) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences("musicSharedPreferences", Context.MODE_PRIVATE);

        SharedPreferences.Editor edit = mSharedPreferences.edit();
        edit.putBoolean("uplusboxfirsttime", startFirstTime);
        edit.commit();
    }

    /**
     * Mobile-data prompt for cursor playback; it returns the shown dialog, or null on devices
     * without mobile network support. The title and message depend on play type, action, carrier
     * and, for 903, whether the framework version is 122000 or higher. Other play types get a
     * dialog with no title or message. Only play actions start playback from this overload.
     */
    public static AlertDialog showUseDataDialog(final Activity activity, final Cursor trackCursor,
            final int position, final int playType, final long cloudHubMediaId, final int action) {

        if (!MusicUtils.isSupportMobileNetwork(activity)) {
            return null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        int acceptText = R.string.delete_confirm_button_text;

        if (playType == 902) {
            builder.setTitle(R.string.sp_streaming);
            acceptText = R.string.sp_allow_NORMAL;
            if (MusicConfig.CARRIER == 2000) {
                builder.setMessage(R.string.sp_alert_mobile_networks_NORMAL_LGU);
            } else {
                builder.setMessage(R.string.sp_alert_mobile_networks_NORMAL_SKT_KT);
            }
        } else if (playType == 903 || playType == 904){
            // From framework version 122000, type 903 uses the network-settings wording, because
            // accepting turns on the framework's mobile-network setting instead of just answering
            // the prompt.
            if (playType == 903
                    && Framework.getFrameworkVersionCode(activity) >= 122000) {
                builder.setTitle(R.string.sp_ssr_networkSettings_NORMAL);
                builder.setMessage(R.string.sp_pop_networkSetDesc2_NORMAL);
            } else {
                if (action == ACTION_PLAY) {
                    builder.setTitle(R.string.sp_streaming);
                } else if (action == ACTION_DOWNLOAD) {
                    builder.setTitle(R.string.sp_bua_download_NORMAL);
                } else if (action == ACTION_UPLOAD) {
                    builder.setTitle(R.string.sp_upload_NORMAL);
                }

                if (MusicConfig.CARRIER == 2000) {
                    builder.setMessage(R.string.sp_alert_mobile_networks_NORMAL_LGU);
                } else {
                    builder.setMessage(R.string.sp_alert_mobile_networks_NORMAL_SKT_KT);
                }
            }
        }

        builder.setPositiveButton(acceptText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The setting is changed before playback starts, so the stream can use mobile data
                // immediately.
                if (playType == 903
                        && Framework.getFrameworkVersionCode(activity) >= 122000) {
                    Framework.setUseMobileNetwork(activity, true);

                }
                if (playType == 902) {
                    playAll(activity, trackCursor, position);
                    setStartFirstTime(activity, false);
                } else if (playType == 903 && action == ACTION_PLAY) {
                    playAll(activity, trackCursor, position, 903, cloudHubMediaId);
                    setCloudHubStartFirstTime(activity, false, ACTION_PLAY, CLOUD_TYPE_CLOUDHUB);
                } else if (playType == 904 && action == ACTION_PLAY) {
                    playAll(activity, trackCursor, position, 904);
                    setCloudHubStartFirstTime(activity, false, ACTION_PLAY, CLOUD_TYPE_HOMECLOUD);
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog newDialog = builder.show();
        return newDialog;
    }

    /**
     * Array version of the dialog above that also handles downloads and uploads. A 903 download
     * becomes CloudHubMediaStore.Content uris for requestDownload, a 904 download goes through
     * MusicUtils.downloadFiles, and a 903 upload goes to CloudHubManager.requestUpload. Each
     * handled case then closes the matching multi-selection screen. The accept button always uses
     * the confirm label.
     */
    public static AlertDialog showUseDataDialog(final Activity activity, final long[] trackList,
            final int position, final int playType, final long cloudHubMediaId, final int action) {

        if (!MusicUtils.isSupportMobileNetwork(activity)) {
            return null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (playType == 902) {
            builder.setTitle(R.string.sp_streaming);
            if (MusicConfig.CARRIER == 2000) {
                builder.setMessage(R.string.sp_alert_mobile_networks_NORMAL_LGU);
            } else {
                builder.setMessage(R.string.sp_alert_mobile_networks_NORMAL_SKT_KT);
            }
        } else if (playType == 903 || playType == 904) {
            if (playType == 903
                    && Framework.getFrameworkVersionCode(activity) >= 122000) {
                builder.setTitle(R.string.sp_ssr_networkSettings_NORMAL);
                builder.setMessage(R.string.sp_pop_networkSetDesc2_NORMAL);
            } else {
                if (action == ACTION_PLAY) {
                    builder.setTitle(R.string.sp_streaming);
                } else if (action == ACTION_DOWNLOAD) {
                    builder.setTitle(R.string.sp_bua_download_NORMAL);
                } else if (action == ACTION_UPLOAD) {
                    builder.setTitle(R.string.sp_upload_NORMAL);
                }

                if (MusicConfig.CARRIER == 2000) {
                    builder.setMessage(R.string.sp_alert_mobile_networks_NORMAL_LGU);
                } else {
                    builder.setMessage(R.string.sp_alert_mobile_networks_NORMAL_SKT_KT);
                }
            }
        }

        builder.setPositiveButton(R.string.delete_confirm_button_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (playType == 903
                        && Framework.getFrameworkVersionCode(activity) >= 122000) {
                    Framework.setUseMobileNetwork(activity, true);

                }
                if (playType == 902) {
                    playAll(activity, trackList, position);
                    setStartFirstTime(activity, false);
                    // Only the multi-selection screen for the store being played is finished; any
                    // other activity stays open.
                    if (activity instanceof CloudMultiSelectionListActivity)
                        activity.finish();
                } else if (playType == 903 && action == ACTION_PLAY) {
                    playAll(activity, trackList, position, 903, cloudHubMediaId);
                    setCloudHubStartFirstTime(activity, false, ACTION_PLAY, CLOUD_TYPE_CLOUDHUB);
                    if (activity instanceof CloudHubMultiSelectionListActivity)
                        activity.finish();
                } else if (playType == 904 && action == ACTION_PLAY) {
                    playAll(activity, trackList, position, 904);
                    setCloudHubStartFirstTime(activity, false, ACTION_PLAY, CLOUD_TYPE_HOMECLOUD);
                    if (activity instanceof MultiSelectionListActivity)
                        activity.finish();
                } else if (playType == 903 && action == ACTION_DOWNLOAD) {
                    setCloudHubStartFirstTime(activity, false, ACTION_DOWNLOAD, CLOUD_TYPE_CLOUDHUB);
                    CloudHubManager cloudHubManager = CloudHubManager.getInstance(activity, cloudHubMediaId);
                    List<Uri> contents = new ArrayList<Uri>();
                    for (long id : trackList) {
                        contents.add(CloudHubMediaStore.Content.getContentUri(
                                2, cloudHubMediaId, id));
                    }
                    cloudHubManager.requestDownload(contents);
                    if (activity instanceof CloudHubMultiSelectionListActivity)
                        activity.finish();
                } else if (playType == 904 && action == ACTION_DOWNLOAD) {
                    MusicUtils.downloadFiles(activity, trackList, 8);
                    setCloudHubStartFirstTime(activity, false, ACTION_DOWNLOAD, CLOUD_TYPE_HOMECLOUD);
                    if (activity instanceof MultiSelectionListActivity)
                        activity.finish();
                } else if (playType == 903 && action == ACTION_UPLOAD) {
                    setCloudHubStartFirstTime(activity, false, ACTION_UPLOAD, CLOUD_TYPE_CLOUDHUB);
                    CloudHubManager.requestUpload(activity, cloudHubMediaId, trackList);
                    if (activity instanceof CloudHubMultiSelectionListActivity)
                        activity.finish();
                }
            }

        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog newDialog = builder.show();
        return newDialog;
    }

    /**
     * Upload-to-folder prompt. Framework versions below 122000 get the mobile-data wording, and
     * later versions get the network-settings wording. Accepting enables mobile network use on
     * later frameworks, marks the cloudhub upload prompt as seen and calls requestUploadHere with
     * the target folder.
     */
    public static AlertDialog showUploadHereDialog(final Activity activity, final long[] trackList,
            final long cloudHubAccountId, final long cloudType, final long folderId) {

        if (!MusicUtils.isSupportMobileNetwork(activity)) {
            return null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        if (Framework.getFrameworkVersionCode(activity) < 122000) {
            builder.setTitle(R.string.sp_upload_NORMAL);
            if (MusicConfig.CARRIER == 2000) {
                builder.setMessage(R.string.sp_alert_mobile_networks_NORMAL_LGU);
            } else {
                builder.setMessage(R.string.sp_alert_mobile_networks_NORMAL_SKT_KT);
            }
        } else if (Framework.getFrameworkVersionCode(activity) >= 122000) {
            builder.setTitle(R.string.sp_ssr_networkSettings_NORMAL);
            builder.setMessage(R.string.sp_pop_networkSetDesc2_NORMAL);
        }

        builder.setPositiveButton(R.string.delete_confirm_button_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (Framework.getFrameworkVersionCode(activity) >= 122000) {
                    Framework.setUseMobileNetwork(activity, true);
                }
                setCloudHubStartFirstTime(activity, false, ACTION_UPLOAD, CLOUD_TYPE_CLOUDHUB);
                CloudHubManager.requestUploadHere(activity, cloudHubAccountId, trackList,
                        cloudType, folderId);
                if (activity instanceof CloudHubMultiSelectionListActivity)
                    activity.finish();
            }

        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog newDialog = builder.show();
        return newDialog;
    }

    /**
     * Shortcut for play type 902. Action 0 matches none of the ACTION codes, and the 902 path does
     * not read the action.
     */
    public static AlertDialog showUseDataDialog(final Activity activity, final Cursor trackCursor,
            final int position) {
        return showUseDataDialog(activity, trackCursor, position, 902, 0, 0);
    }

    public static AlertDialog showUseDataDialog(final Activity activity, final long[] trackList,
            final int position) {
        return showUseDataDialog(activity, trackList, position, 902, 0, 0);
    }

    /**
     * True when mobile data or Wi-Fi is connected; other network types are not examined. With
     * isToastPopUp set, a failure shows the network-unavailable toast on devices with mobile
     * network support and the Wi-Fi-unavailable toast otherwise.
     */
    public static boolean isNetworkConnect(final Context context, boolean isToastPopUp) {
        // IS ANY ANY NETWORK?
        // NOT FOR SPECIFIC CONNECTION TYPE
        ELog.d("isToastPopUp = " + isToastPopUp);
        String toastString = null;
        if (isToastPopUp) {
            if (MusicUtils.isSupportMobileNetwork(context)) {
                toastString = context.getString(R.string.sp_network_unabailable_toast_NORMAL);
            } else {
                toastString = context.getString(R.string.sp_wifi_connection_unavailable_NORMAL);
            }
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a ConnectivityManager the device is treated as offline.
        if (connectivityManager == null) {
            if (isToastPopUp) {
                MusicUtils.showToast(context, toastString);
            }
            return false;
        }

        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean wifiIsConnected = false;
        if (wifiInfo != null) {
            wifiIsConnected = wifiInfo.isConnected();
        }

        NetworkInfo dataInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        // A connected mobile network returns true without checking Wi-Fi. Otherwise the Wi-Fi
        // state decides the result.
        if (dataInfo == null || dataInfo.isConnected() == false) {
            if (wifiIsConnected) {
                return true;
            }

            if (isToastPopUp) {
                MusicUtils.showToast(context, toastString);
            }
            return false;
        }
        return true;
    }

    // Uplusbox
    public static boolean isUBoxVisible(Context context) {
        // True only when MusicConfig.CLOUD_TYPE is 1 and the package looked up here is installed
        // with FLAG_SYSTEM. A missing package, a non-system install or any other error gives
        // false.
        if (MusicConfig.CLOUD_TYPE == 1) {
            try {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                        "lg.uplusbox", PackageManager.GET_META_DATA);
                if (appInfo == null) {
                    return false;
                }
                // Show uplusBox, if uplusBox app is included in System.
                if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    return true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            } catch (Throwable t) {
                ELog.w(t.toString());
            }
        }
        return false;
    }

    public static void init() {
    }

    /**
     * Downloads album art for a mirrored song from its stored album_art URL with the session id
     * appended, and caches one bitmap by id. Network I/O runs on the calling thread. A repeat call
     * for the cached id returns the cached bitmap without I/O. Undecodable data, exceptions and
     * negative ids fall back to the default artwork.
     */
    public static Bitmap getArtwork(Context context, long id) {
        if (id >= 0) {
            if (bitmapSongId == id && cloudAlbumart != null) {
                return cloudAlbumart;
            }

            // The cache is cleared before fetching, so a failed fetch never leaves the previous
            // song's bitmap under the new id. A song with no row returns the default without
            // caching it, so the next call tries again.
            bitmapSongId = id;
            cloudAlbumart = null;

            Cursor cursor = null;
            InputStream mediaInputStream = null;
            InputStream in = null;
            try {
                cursor = MusicUtils.query(context, CloudMusicProvider.CloudColumns.CONTENT_URI,
                        new String[] {
                                "album_art"
                        }, "_id" + "=" + id, null, null);

                // The loop body returns on the first row, so at most one row is read.
                while (cursor != null && cursor.moveToNext()) {
                    ELog.e(cursor.getString(cursor.getColumnIndex("album_art")));
                    URLConnection uc = new URL(cursor.getString(cursor
                            .getColumnIndex("album_art")) + "&SESSION_ID=" + mSessionId)
                            .openConnection();
                    uc.connect();
                    mediaInputStream = uc.getInputStream();
                    in = new BufferedInputStream(mediaInputStream);
                    Bitmap tempBmp = BitmapFactory.decodeStream(in);
                    if (tempBmp == null) {
                        tempBmp = AlbumartUtils.getDefaultArtwork(context);
                    }

                    cloudAlbumart = tempBmp;
                    return tempBmp;
                }
            } catch (Exception e) {
                cloudAlbumart = AlbumartUtils.getDefaultArtwork(context);
                ELog.e("Exception  = " + e);
                return cloudAlbumart;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                cursor = null;
                try {
                    if (in != null) {
                        in.close();
                    }
                    if (mediaInputStream != null) {
                        mediaInputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Fall back to the default artwork.
        return AlbumartUtils.getDefaultArtwork(context);
    }

    /**
     * Same lookup and cache as the synchronous getArtwork, but run on a new thread. Every outcome,
     * including a missing row, yields a bitmap, using the default when needed.
     */
    public static void getArtwork(final Context context, final long id, final Handler handler) {
        new Thread() {
            public void run() {
                Bitmap b = null;
                if (id >= 0) {
                    if (bitmapSongId == id && cloudAlbumart != null) {
                        b = cloudAlbumart;
                    } else {
                        bitmapSongId = id;
                        cloudAlbumart = null;

                        Cursor cursor = null;
                        InputStream mediaInputStream = null;
                        InputStream in = null;
                        try {
                            cursor = MusicUtils
                                    .query(context, CloudMusicProvider.CloudColumns.CONTENT_URI,
                                            new String[] {
                                                "album_art"
                                            }, "_id" + "="
                                                    + id, null, null);
                            if (cursor != null && cursor.moveToNext()) {
                                ELog.e(cursor.getString(cursor
                                        .getColumnIndex("album_art")));
                                URLConnection uc = new URL(cursor.getString(cursor
                                        .getColumnIndex("album_art"))
                                        + "&SESSION_ID=" + mSessionId).openConnection();
                                uc.connect();
                                mediaInputStream = uc.getInputStream();
                                in = new BufferedInputStream(mediaInputStream);
                                b = BitmapFactory.decodeStream(in);

                                if(null == b) {
                                    cloudAlbumart = AlbumartUtils.getDefaultArtwork(context);
                                } else {
                                    cloudAlbumart = b;
                                }
                                b = cloudAlbumart;
                            }
                        } catch (Exception e) {
                            cloudAlbumart = AlbumartUtils.getDefaultArtwork(context);
                            ELog.e("Exception  = " + e);
                            b = cloudAlbumart;
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                            cursor = null;
                            try {
                                if (in != null) {
                                    in.close();
                                }
                                if (mediaInputStream != null) {
                                    mediaInputStream.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                if (b == null) {
                    // Fall back to the default artwork.
                    b = AlbumartUtils.getDefaultArtwork(context);
                }
                // The result goes out as message 14 with the bitmap in obj. Earlier message 14s
                // still queued are removed first, so only the newest artwork is delivered. A null
                // handler discards the result.
                if (handler != null) {
                    Message msg = handler.obtainMessage(14, b);
                    // remove last artwork loading rsp
                    handler.removeMessages(14);

                    // send result
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Returns the audio ids of a playlist's members. With cloudHubMediaId 0 it reads the mirror's
     * map in play_order. Otherwise the account must resolve to a service account id, or an empty
     * array is returned. Then 1000000 reads album members and any other value reads CloudHub
     * playlist members, both ordered by _id.
     */
    public static long[] getSongListForPlaylist(Context context, long playlistid,
            long cloudHubMediaId) {
        final String[] ccols = new String[] {
            "audio_id"
        };
        Cursor cursor = null;
        Long serviceAccountId = null;

        // getCloudServiceAccountId returning null ends the lookup with the shared empty array
        // before any query runs.
        if (cloudHubMediaId != 0) {
            serviceAccountId = CloudHubManager.getCloudServiceAccountId(context,
                    cloudHubMediaId);
            if (serviceAccountId == null) {
                return sEmptyList;
            }
        }

        try {
            if (cloudHubMediaId == 0) {
                // cloudmusic playlist
                Uri uri = CloudMusicProvider.CloudColumns.PLAYLIST_MAP_CONTENT_URI;
                cursor = MusicUtils
                        .query(context, uri, ccols,
                                "playlist_id=" + playlistid, null, "play_order");
                if (cursor == null) {
                    return null;
                }
            } else if (cloudHubMediaId == 1000000) {
                // album
                final String[] ccols2 = new String[] {
                    "_id"
                };

                Uri uri = CloudHubMediaStore.AlbumInfo.Members
                        .getContentUri(serviceAccountId, playlistid);
                cursor = MusicUtils.query(context, uri, ccols2, null, null,
                        "_id");
                if (cursor == null) {
                    return null;
                }
            } else {
                // cloudhub playlist
                final String[] ccols2 = new String[] {
                    "_id"
                };

                Uri uri = CloudHubMediaStore.AudioPlaylistInfo.Members
                        .getContentUri(serviceAccountId, playlistid);
                cursor = MusicUtils.query(context, uri, ccols2, null, null,
                        "_id");
                if (cursor == null) {
                    return null;
                }
            }

            // A null cursor or a playlist with no members gives null; an exception gives the empty
            // array. Callers therefore have to handle both.
            int len = cursor.getCount();
            if (cursor != null && 0 == len) {
                return null;
            }
            return MusicUtils.getSongListForCursor(cursor);
        } catch (Exception e) {
            ELog.e(e.toString());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            cursor = null;
        }

        return sEmptyList;
    }

    /**
     * Concatenates the members of several local music-store playlists, each in play_order, in the
     * order given by lists. Duplicates are kept, and a playlist whose query fails is skipped.
     */
    public static long[] getSongListForPlaylists(Context context, long[] lists) {
        final String[] ccols = new String[] {
            "audio_id"
        };

        Cursor cursor = null;
        final ArrayList<Long> list = new ArrayList<Long>();

        for(int index = 0; index < lists.length; index++) {

            try {
                cursor = MusicUtils.query(
                        context,
                        MusicStore.Audio.Playlists.Members.getContentUri("external",
                                lists[index]), ccols, null, null,
                        "play_order");
                if (cursor != null) {
                    long[] ids = MusicUtils.getSongListForCursor(cursor);
                    for (int i = 0; i < ids.length; i++) {
                        list.add(ids[i]);
                    }
                }
            } catch (Exception e) {
                ELog.e(e.toString());
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                cursor = null;
            }
        }

        try {
            long[] ret = new long[list.size()];
            for (int i = 0; i < list.size(); i++) {
                ret[i] = list.get(i);
            }
            return ret;
        } catch (Exception e) {
            return sEmptyList;
        }
    }

    /**
     * Uses the same counting and 1000-member limit as addToPlaylist, but counts through
     * AudioPlaylistMap for accounts. On success it shows the playlist-saved toast instead of a
     * count.
     */
    public static void addToNewPlaylist(Context context, long[] ids, long cloudHubMediaId, long cloudHubAccountId) {
        if (ids == null) {
            ELog.e("MusicBase ListSelection null");
        } else {
            int size = ids.length;
            ContentResolver resolver = context.getContentResolver();
            // need to determine the number of items currently in the playlist,
            // so the play_order field can be maintained.
            String[] cols = new String[] {
                "count(*)"
            };
            Uri uri = cloudHubAccountId == 0 ? CloudMusicProvider.CloudColumns.PLAYLIST_MAP_CONTENT_URI
                    : CloudHubMediaStore.AudioPlaylistMap.getContentUri(cloudHubAccountId);
            Cursor cur = null;
            int base = 0;

            try {
                cur = cloudHubAccountId == 0 ? resolver.query(uri, cols, "playlist_id="
                        + cloudHubMediaId, null, null) : resolver.query(uri, cols, "playlist_id="
                        + cloudHubMediaId, null, null);
                // A null cursor throws here, and the catch returns without inserting anything.
                cur.moveToFirst();
                base = cur.getInt(0);
            } catch (Exception e) {
                ELog.e("addToPlaylist ERROR :: " + e.toString());
                return;
            } finally {
                if (cur != null) {
                    cur.close();
                }
                cur = null;
            }

            if (size + base > 1000) {
                MusicUtils.showToast(
                        context,
                        context.getResources().getString(
                                R.string.sp_unable_add_playlist_NORMAL));
                return;
            }
            int inserted = 0;
            try {
                // The limit check above caps size at 1000, so the loop body runs once for any
                // non-empty list and not at all for an empty one. The rows reach bulkInsert
                // through sContentValuesCache, which makeInsertItems has just filled.
                while (inserted < size) {
                    makeInsertItems(ids, size, base, cloudHubMediaId, cloudHubAccountId);
                    resolver.bulkInsert(uri, sContentValuesCache);
                    inserted += 1000;
                }
            } catch (SQLiteException e) {
                ELog.e("addToPlaylist ERROR :: " + e.toString());
                if(MusicUtils.isLowMemory(e)) {
                    MusicUtils.showToast(context, context.getString(R.string.sp_vo_rm_ui_low_storage_notification));
                }
                return;
            } catch (Exception e) {
                ELog.e("addToPlaylist ERROR :: " + e.toString());
                return;
            }
            MusicUtils.showToast(context,
                    context.getString(R.string.sp_Playlist_saved_NORMAL));
        }
    }

    public static void addToNewPlaylist(Context context, long[] ids, long cloudHubMediaId) {
        addToNewPlaylist(context, ids, cloudHubMediaId, 0);
    }

    /**
     * Returns the name of the first device account whose type matches the string below, or null if
     * there is none. GetSessionReceiver compares this name with preLoginId.
     */
    public static String getUBoxLoginID(Context context) {
        ELog.d();
        AccountManager accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccounts();

        for (Account account : accounts) {
            if (account.type.compareTo("lg.uplusbox") == 0) {
                return account.name;
            }
        }

        ELog.d("U+Box ID = null");
        return null;
    }

    /**
     * Unregisters both session receivers. Either one may already be unregistered, since each
     * removes itself in onReceive.
     */
    public static void clearReceiver(Context context) {
        MusicUtils.unregisterReceiverSafe(context, getSessionReceiver);
        MusicUtils.unregisterReceiverSafe(context, getRefreshSessionReceiver);
    }

    // Used for cloudhub popup for streaming, downloading and uploading.
    public static boolean getCloudHubStreamingFirstTime(Context context, int action, int cloudType) {

        // Reads one of six first-time flags, chosen by action and cloud type, which default to
        // true until setCloudHubStartFirstTime stores a value. An unknown action, or a device
        // without mobile network support, gives false.
        if (!MusicUtils.isSupportMobileNetwork(context)) {
            return false;
        }

        boolean startFirstTime = false;
        SharedPreferences mSharedPreferences = context.getSharedPreferences("musicSharedPreferences", Context.MODE_PRIVATE);

        if (action == ACTION_PLAY) {
            if (cloudType == CLOUD_TYPE_HOMECLOUD) {
                startFirstTime = mSharedPreferences.getBoolean("HomeCloudFirstPlayTime", true);
            } else {
                startFirstTime = mSharedPreferences.getBoolean("cloudhubplayfirsttime", true);
            }
        } else if (action == ACTION_DOWNLOAD) {
            if (cloudType == CLOUD_TYPE_HOMECLOUD) {
                startFirstTime = mSharedPreferences.getBoolean("HomeCloudFirstDownloadTime", true);
            } else {
                startFirstTime = mSharedPreferences.getBoolean("cloudhubdownloadfirsttime", true);
            }
        } else if (action == ACTION_UPLOAD) {
            if (cloudType == CLOUD_TYPE_HOMECLOUD) {
                startFirstTime = mSharedPreferences.getBoolean("HomeCloudFirstUploadTime", true);
            } else {
                startFirstTime = mSharedPreferences.getBoolean("cloudhubuploadfirsttime", true);
            }
        }

        return startFirstTime;
    }

    /**
     * Writes the flag that getCloudHubStreamingFirstTime reads for the same action and cloud type.
     * An unknown action commits an empty edit.
     */
    public static void setCloudHubStartFirstTime(Context context, boolean startFirstTime,
            int action, int cloudType) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences("musicSharedPreferences", Context.MODE_PRIVATE);

        SharedPreferences.Editor edit = mSharedPreferences.edit();

        if (action == ACTION_PLAY) {
            // streaming
            if (cloudType == CLOUD_TYPE_HOMECLOUD) {
                edit.putBoolean("HomeCloudFirstPlayTime", startFirstTime);
            } else {
                edit.putBoolean("cloudhubplayfirsttime", startFirstTime);
            }
        } else if (action == ACTION_DOWNLOAD) {
            // download
            if (cloudType == CLOUD_TYPE_HOMECLOUD) {
                edit.putBoolean("HomeCloudFirstDownloadTime", startFirstTime);
            } else {
                edit.putBoolean("cloudhubdownloadfirsttime", startFirstTime);
            }
        } else if (action == ACTION_UPLOAD) {
            // upload
            if (cloudType == CLOUD_TYPE_HOMECLOUD) {
                edit.putBoolean("HomeCloudFirstUploadTime", startFirstTime);
            } else {
                edit.putBoolean("cloudhubuploadfirsttime", startFirstTime);
            }
        }

        edit.commit();
    }

    /**
     * Sums _account_id over the accounts with show_at_music=1. If no rows match, SUM yields NULL,
     * which getInt reads as 0. A null cursor or an error also gives 0.
     */
    public static int getCloudAccountSum(Context context) {
        Cursor cursor = null;
        int sumAccountId = 0;

        try {
            cursor = MusicUtils.query(context, CloudHubMediaStore.AccountInfo.getContentUri(), new String[] {
                    "sum(_account_id)"
            }, "show_at_music=1", null, null);

            if (cursor != null) {
                cursor.moveToFirst();
                sumAccountId = cursor.getInt(0);
            } else {
                return 0;
            }
        } catch (Exception e) {
            ELog.w(e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            cursor = null;
        }

        return sumAccountId;
    }

    /**
     * Error type 14 shows the share-link failure text and 10 the delete failure text; any other
     * type leaves the message empty. The single button only closes the dialog.
     */
    public static AlertDialog showCloudHubErrorPopup(final Context context,
            final int errorType) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(R.drawable.ic_dialog_alert_holo);
        builder.setTitle(R.string.sp_show_notipopup_title_NORMAL);
        if (errorType == 14) {
            builder.setMessage(R.string.fail_share_link);
        } else if (errorType == 10) {
            builder.setMessage(R.string.fail_delete);
        }
        builder.setNeutralButton(R.string.service_start_error_button,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        return builder.show();
    }

    /**
     * Accepting opens the system Wi-Fi settings screen from context; cancel only closes the
     * dialog.
     */
    public static AlertDialog showWifiSettingPopup(final Context context) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.wifi_settings);
        builder.setMessage(R.string.sp_wifi_settings_body_NORMAL);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setPositiveButton(R.string.delete_confirm_button_text,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ELog.d();
                        Intent wifiIntent = new Intent("android.settings.WIFI_SETTINGS");
                        context.startActivity(wifiIntent);
                    }
                });
        AlertDialog wifiDialog = builder.show();
        return wifiDialog;
    }

    /**
     * Decides whether a mobile-data prompt is needed for a CloudHub action. Below framework
     * version 122000 it follows the per-action first-time flag. From 122000 it is needed only when
     * Wi-Fi is not connected and the framework's use-mobile-network setting is off.
     */
    public static boolean showDataPopupForCloudHub(Context context, int action) {
        if (!MusicUtils.isSupportMobileNetwork(context)) {
            return false;
        }

        if (Framework.getFrameworkVersionCode(context) < 122000) {
            return getCloudHubStreamingFirstTime(context, action, CLOUD_TYPE_CLOUDHUB);
        } else {
            if (MusicUtils.isConnectedWifi(context, false))
                return false;

            boolean mobileNet = Framework.getUseMobileNetwork(context);

            if (!mobileNet) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Returns the folder id of the currently playing CloudHub song, or -1.
     */
    public static long getCurrentCloudHubFolderId(final Context context, long mediaId) {

        // Returns -1 unless the play type is 903 and the service reports a current track.
        if (MusicUtils.mPlayType != 903) {
            return -1L;
        }

        final long audioId = MusicServiceHelper.getCurrentAudioId();
        if (audioId == -1L) {
            return -1L;
        }

        Uri uri = CloudHubMediaStore.Audio.getContentUri(mediaId);
        String[] projection = new String[] {
            "folder_id"
        };
        StringBuilder where = new StringBuilder();
        where.append("_id").append("=").append(audioId);

        Cursor cursor = null;
        try {
            cursor = MusicUtils.query(
                    context,
                    uri,
                    projection,
                    where.toString(),
                    null, null);
            // On an empty cursor moveToFirst fails and getLong throws; the catch turns that into
            // -1.
            if (cursor != null) {
                cursor.moveToFirst();
                return cursor.getLong(0);
            }
        } catch (Exception e) {
            // nothing to do.
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return -1L;
    }

    /**
     * Reports whether network type 7, ConnectivityManager.TYPE_BLUETOOTH, is connected or
     * connecting. A null context or a missing service gives false.
     */
    public static boolean isBluetoothTetheringConnected(Context context) {
        ConnectivityManager cm = null;
        if(context != null) {
            cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        NetworkInfo networkInfo = null;
        if (cm != null) {
            networkInfo = cm.getNetworkInfo(7);
        }

        // maybe connected, connnecting(at the first time.)
        boolean isNetworkStateConnected = networkInfo != null?
                networkInfo.isConnectedOrConnecting():
                false;

        ELog.d("isBluetoothTetheringConnected: " + isNetworkStateConnected);
        return isNetworkStateConnected;
    }
}
