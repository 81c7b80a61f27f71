/*
 * Connects the music app to an external home-cloud media provider. It sends request broadcasts for
 * thumbnails, screennails, urgent collection and priority media. It turns the responses and other
 * provider events into calls on every registered IHomeCloudProviderIF listener, holding that
 * list's lock while it does so. It also reads servers, folders, media rows, counts and playlists
 * from the provider's homecloud content URIs into DataInfo objects, with limit/offset paging.
 * Thumbnails returned by the provider fill SERVER_ART_CACHE, so a getServerBitmap miss sends a
 * request and a later call hits; screennails go to the two-entry ALBUM_ART_INFO list.
 */
package com.lge.music.smartshare;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lge.music.R;
import com.lge.music.ui.pinchview.animation.IFontManager;
import com.lge.music.util.ELog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;

public class HomeCloudUtils {
    private static final String TAG = "HomeCloudUtils";

    /**
     * Column order matters: the server readers take index 0 as server_id and index 1 as the
     * display name.
     */
    private static final String[] PROJECTION_SERVERS = {"server_id", "_display_name"};
    /**
     * Shared by the single-row and paged image readers, which read by index: 0 id, 1 server_id, 2
     * path, 3 size, 4 name, 5 date_added in epoch seconds.
     */
    private static final String[] PROJECTION_IMAGES = {"_id",
        "server_id", "_data",
        "_size", "_display_name", "date_added"};
    /**
     * Same layout as PROJECTION_IMAGES, so the audio readers use the same column indexes.
     */
    private static final String[] PROJECTION_AUDIO = {"_id",
        "server_id", "_data",
        "_size", "_display_name", "date_added"};
    /**
     * Same layout again, read with the same indexes by the video readers.
     */
    private static final String[] PROJECTION_VIDEO = {"_id",
        "server_id", "_data",
        "_size", "_display_name", "date_added"};
    /**
     * The DISTINCT keyword rides inside the single column name, so the query returns each
     * folder_id once, however many media rows share it.
     */
    private static final String[] PROJECTION_FOLDER_ID = {"distinct folder_id"};

    /**
     * getFolderInfo reads index 0 as folder_id, 1 as server_id and 3 as the folder name, so this
     * order must stay in step with it.
     */
    private static final String[] PROJECTION_FOLDER = {"folder_id",
        "server_id", "folder_path", "folder"};
    /**
     * A single aggregate column; the count methods read it from the first row as an int.
     */
    private static final String[] PROJECTION_COUNT = {"count(*)"};
    /**
     * The paged readers append a limit/offset clause to this order, e.g. offset 50 gives "_id ASC
     * limit 9999 offset 50", so rows are paged in stable _id order.
     */
    private static final String DEFAULT_IMAGE_SORT_ORDER = "_id ASC";
    private static final String DEFAULT_AUDIO_SORT_ORDER = "_id ASC";
    private static final String DEFAULT_VIDEO_SORT_ORDER = "_id ASC";
    /**
     * Cap for SERVER_ART_CACHE; once it is reached, the whole cache is cleared rather than single
     * entries being evicted.
     */
    private static final int SERVER_ART_MAX = 20;
    /**
     * Thumbnail drawables keyed by content id, filled by the thumbnail response branch of receiver
     * and read by getServerBitmap and isServerCacheBitmap; every access synchronizes on the map
     * itself.
     */
    final private static HashMap<Long, Drawable> SERVER_ART_CACHE = new HashMap<Long, Drawable>();

    /**
     * Cap for ALBUM_ART_INFO; setAlbumInfo evicts the oldest entry once two are held.
     */
    private static final int ALBUMART_INFO_MAX = 2;
    /**
     * Screennail results in insertion order, oldest first; only touched while synchronized on the
     * list, and evicted or cleared entries have their bitmaps recycled.
     */
    private static final ArrayList<ThumbnailItem_HomeCloud> ALBUM_ART_INFO = new ArrayList<ThumbnailItem_HomeCloud>();

    public static final int BROWSE_REQUEST_NUM = 50;

    /**
     * Kept apart from the EMPTY_TYPE_ codes 1 to 7 so errorCase can state that no empty-view error
     * is active.
     */
    public static final int NO_ERROR = 8;
    /**
     * Codes passed as errorCase to setEmptyViewHomeCloud, which picks the message text and button
     * label from them.
     */
    public static final int EMPTY_TYPE_NO_DEVICES = 1;
    public static final int EMPTY_TYPE_NETWORK_ERROR = 2;
    public static final int EMPTY_TYPE_SERVER_ERROR = 3;
    public static final int EMPTY_TYPE_CANNOT_LOGIN_ERROR = 4;
    public static final int EMPTY_TYPE_UNKNOWN_ERROR = 5;
    public static final int EMPTY_TYPE_COUNTRY_NOT_SUPPORT = 6;
    public static final int EMPTY_TYPE_WIFI_ONLY_ERROR = 7;

    /**
     * Media type codes compared by value in getFolderInfos and stored in DataInfo.type by the
     * readers.
     */
    public static int MEDIA_IMAGE = 1;
    public static int MEDIA_AUDIO = 2;
    public static int MEDIA_VIDEO = 3;

    /**
     * Last error shown by setEmptyViewHomeCloud, reset to NO_ERROR when the empty view is hidden.
     */
    public static int errorCase = NO_ERROR;

    /**
     * Target size for incoming thumbnails; null until setDefaultDrawable is called, and while it
     * is null thumbnails keep the size they arrive with.
     */
    private static Bitmap mDefaultBitmap = null;

    /**
     * Registered listeners; each dispatch loop and each change synchronizes on this list, so a
     * callback must not register or unregister on the same thread, since the lock is reentrant and
     * the list is being iterated.
     */
    private static ArrayList<IHomeCloudProviderIF> iHomeCloudProviderIF = new ArrayList<IHomeCloudProviderIF>();
    /**
     * Sent as the package extra of every request and compared with the package extra of responses,
     * so replies addressed to other packages are logged and dropped.
     */
    private static String packageName = "com.lge.music";

    /**
     * Forwards a device or sync event, identified by its action string, to every listener in
     * registration order; the three id arrays are passed on only for sync.update, and an unknown
     * action is ignored. These actions are not in the receiver's filter, so they reach listeners
     * only through this call.
     */
    public static void syncActionProcess(String action, long id, long[] insertIds, long[] deleteIds, long[] updateIds) {
        if (iHomeCloudProviderIF == null) {
            return;
        }

        if ("com.lge.smartshare.intent.action.add".equals(action)) {
            synchronized (iHomeCloudProviderIF) {
                for (IHomeCloudProviderIF listener : iHomeCloudProviderIF) {
                    listener.onDeviceAdded(id);
                }
            }
        } else if ("com.lge.smartshare.intent.action.remove".equals(action)) {
            synchronized (iHomeCloudProviderIF) {
                for (IHomeCloudProviderIF listener : iHomeCloudProviderIF) {
                    listener.onDeviceRemoved(id);
                }
            }
        } else if ("com.lge.smartshare.intent.action.sync.start".equals(action)) {
            synchronized (iHomeCloudProviderIF) {
                for (IHomeCloudProviderIF listener : iHomeCloudProviderIF) {
                    listener.onSyncStart(id);
                }
            }
        } else if ("com.lge.smartshare.intent.action.sync.update".equals(action)) {
            synchronized (iHomeCloudProviderIF) {
                for (IHomeCloudProviderIF listener : iHomeCloudProviderIF) {
                    listener.onSyncUpdate(id, insertIds, deleteIds, updateIds);
                }
            }
        } else if ("com.lge.smartshare.intent.action.sync.end".equals(action)) {
            synchronized (iHomeCloudProviderIF) {
                for (IHomeCloudProviderIF listener : iHomeCloudProviderIF) {
                    listener.onSyncEnd(id);
                }
            }
        }
    }

    /**
     * Handles a screennail response; only an intent whose package extra equals packageName is
     * used, and the id defaults to -1 when the extra is absent.
     */
    public static void ScreennailUpdated(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        String _packageName = intent.getStringExtra("com.lge.smartshare.intent.extra.package");
        if (_packageName != null && _packageName.equals(packageName)) {
            ThumbnailItem_HomeCloud item = new ThumbnailItem_HomeCloud();
            item.path = intent.getStringExtra("com.lge.smartshare.intent.extra.path");
            item.contentId = intent.getLongExtra("com.lge.smartshare.intent.extra.id", -1);
            item.bResponse = true;

            // Stored before listeners run, so getAlbumInfo and existAlbumInfo already see it from
            // inside onScreennailUpdated; setAlbumInfo may also copy the bitmap of an older entry
            // with the same id into this item.
            HomeCloudUtils.setAlbumInfo(item);

            ELog.i("onReceive ACTION_RESPONSE_SCREENNAIL contentId=" + item.contentId + " path=" + item.path);
            synchronized (iHomeCloudProviderIF) {
                for (IHomeCloudProviderIF listener : iHomeCloudProviderIF) {
                    listener.onScreennailUpdated(item);
                }
            }
        } else {
            ELog.i("onReceive ACTION_RESPONSE_SCREENNAIL other package: " + _packageName);
        }
    }

    /**
     * Receives the four actions added in registerReceiver; each branch builds its payload from
     * intent extras and notifies listeners while holding the list lock.
     */
    private static BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            if (action.equals("com.lge.smartshare.intent.action.response.thumbnail")) {
                String _packageName = intent.getStringExtra("com.lge.smartshare.intent.extra.package");
                if (_packageName != null && _packageName.equals(packageName)) {
                    ThumbnailItem_HomeCloud item = new ThumbnailItem_HomeCloud();
                    item.bitmap = intent.getParcelableExtra("com.lge.smartshare.intent.extra.bitmap");
                    item.contentId = intent.getLongExtra("com.lge.smartshare.intent.extra.id", -1);

                    // scale the thumbnail to the size of the default artwork
                    if (item.bitmap != null && mDefaultBitmap != null) {
                        int width = mDefaultBitmap.getWidth();
                        int height = mDefaultBitmap.getHeight();
                        // Scaling runs only when a dimension differs, e.g. a 200x150 thumbnail
                        // against a 96x96 default becomes 96x96, so the aspect ratio is not kept.
                        if (item.bitmap.getWidth() != width
                                || item.bitmap.getHeight() != height) {
                            item.bitmap = Bitmap.createScaledBitmap(item.bitmap, width, height, true);
                        }
                    }

                    if (SERVER_ART_CACHE != null) {
                        synchronized (SERVER_ART_CACHE) {
                            // An id already cached keeps its first drawable, and a null bitmap is
                            // never cached, but listeners are still notified in both cases.
                            if (!isServerCacheBitmap(item.contentId) && item.bitmap != null) {
                                // Full-clear eviction: with 20 entries held, the next new
                                // thumbnail empties the map first and leaves it holding 1 entry.
                                if (SERVER_ART_CACHE.size() >= SERVER_ART_MAX) {
                                    SERVER_ART_CACHE.clear();
                                }

                                BitmapDrawable serverBitmap = new BitmapDrawable(item.bitmap);
                                SERVER_ART_CACHE.put(item.contentId, serverBitmap);
                            }
                        }
                    }

                    // Listeners run after the cache update, so getServerBitmap called from
                    // onThumbnailUpdated returns the new drawable whenever one was cached.
                    synchronized (iHomeCloudProviderIF) {
                        for (IHomeCloudProviderIF listener : iHomeCloudProviderIF) {
                            listener.onThumbnailUpdated(item);
                        }
                    }
                } else {
                    ELog.i("onReceive ACTION_RESPONSE_THUMBNAIL other package: " + _packageName);
                }
            } else if (action.equals("com.lge.smartshare.intent.action.response.urgent.collecting")) {
                ELog.i("ACTION_RESPONSE_URGENT_COLLECTING");
                String _packageName = intent.getStringExtra("com.lge.smartshare.intent.extra.package");
                if (_packageName != null && _packageName.equals(packageName)) {
                    // serverId defaults to -1 and result to false when these extras are missing,
                    // and reason may be null.
                    long serverId = intent.getLongExtra("com.lge.smartshare.intent.extra.server.id", -1);
                    boolean result = intent.getBooleanExtra("com.lge.smartshare.intent.extra.result", false);
                    String reason = intent.getStringExtra("com.lge.smartshare.intent.extra.reason");

                    ELog.i("onReceive ACTION_REPONSE_URGENT_COLLECTING packageName: "
                            + _packageName + " ,serverId: " + serverId);
                    ELog.i("onReceive ACTION_REPONSE_URGENT_COLLECTING result: "
                            + result + " ,reason: " + reason);

                    synchronized (iHomeCloudProviderIF) {
                        for (IHomeCloudProviderIF listener : iHomeCloudProviderIF) {
                            listener.onUrgentCollecting(serverId, result, reason);
                        }
                    }
                } else {
                    ELog.i("onReceive ACTION_REPONSE_URGENT_COLLECTING other package: " + _packageName);
                }
            } else if (action.equals("com.lge.smartshare.intent.action.pushmode.changed")) {
                ELog.i("ACTION_PUSH_MODE_CHANGED");
                // A missing mode reaches listeners as -1; this branch and the playlist branch do
                // not check the package extra, so every listener receives them.
                int mode = intent.getIntExtra("com.lge.smartshare.intent.extra.pushmode", -1);
                synchronized (iHomeCloudProviderIF) {
                    for (IHomeCloudProviderIF listener : iHomeCloudProviderIF) {
                        listener.onPushModeUpdate(mode);
                    }
                }
            } else if (action.equals("com.lge.smartshare.intent.action.playlist.update")) {
                ELog.i("onReceive ACTION_PLAYLIST_UPDATE");
                // Missing id arrays reach listeners as null, so onPlaylistUpdate must allow null
                // for each of the three.
                long serverId = intent.getLongExtra("com.lge.smartshare.intent.extra.server.id", -1);
                long[] insertIds = intent.getLongArrayExtra("com.lge.smartshare.intent.extra.insert.ids");
                long[] deleteIds = intent.getLongArrayExtra("com.lge.smartshare.intent.extra.delete.ids");
                long[] updateIds = intent.getLongArrayExtra("com.lge.smartshare.intent.extra.update.ids");
                synchronized (iHomeCloudProviderIF) {
                    for (IHomeCloudProviderIF listener : iHomeCloudProviderIF) {
                        listener.onPlaylistUpdate(serverId, insertIds, deleteIds, updateIds);
                    }
                }
            }
        }
    };

    /**
     * Payload for thumbnail and screennail callbacks: thumbnail responses fill bitmap and
     * contentId, screennail responses fill path, contentId and bResponse.
     */
    public static class ThumbnailItem_HomeCloud {
        public String path;
        public long contentId;
        public boolean bResponse;
        public Bitmap bitmap;
    }

    /**
     * Adapter with empty callbacks, so a listener overrides only the events it needs; callbacks
     * run on the thread that delivered the event and while the listener list is locked.
     */
    public static abstract class IHomeCloudProviderIF implements IHomeCloudProviderIFAll {
        public void onThumbnailUpdated(ThumbnailItem_HomeCloud item) {
        }

        public void onScreennailUpdated(ThumbnailItem_HomeCloud item) {
        }

        public void onUrgentCollecting(long serverId, boolean result, String reason) {
        }

        public void onDeviceAdded(long id) {
        }

        public void onDeviceRemoved(long id) {
        }

        public void onSyncStart(long id) {
        }

        public void onSyncUpdate(long id, long[] insertIds, long[] deleteIds, long[] updateIds) {
        }

        public void onSyncEnd(long id) {
        }

        public void onPushModeUpdate(int mode) {
        }

        public void onPlaylistUpdate(long id, long[] insertIds, long[] deleteIds, long[] updateIds) {
        }
    }

    /**
     * The full callback set; being private, outside code extends IHomeCloudProviderIF rather than
     * implementing this interface directly.
     */
    private interface IHomeCloudProviderIFAll {
        public void onThumbnailUpdated(ThumbnailItem_HomeCloud item);

        public void onScreennailUpdated(ThumbnailItem_HomeCloud item);

        public void onUrgentCollecting(long serverId, boolean result, String reason);

        public void onDeviceAdded(long id);

        public void onDeviceRemoved(long id);

        public void onSyncStart(long id);

        public void onSyncUpdate(long id, long[] insertIds, long[] deleteIds, long[] updateIds);

        public void onSyncEnd(long id);

        public void onPushModeUpdate(int mode);

        public void onPlaylistUpdate(long id, long[] insertIds, long[] deleteIds, long[] updateIds);
    }

    /**
     * Returns false only for null; a listener already in the list is not added a second time but
     * still yields true, so one unregister call removes it.
     */
    public static boolean registerListener(IHomeCloudProviderIF listener) {
        if (listener == null) {
            ELog.e("error registerListener null");
            return false;
        }

        ELog.i("registerListener: " + listener.toString());
        if (iHomeCloudProviderIF != null) {
            if (!iHomeCloudProviderIF.contains(listener)) {
                synchronized (iHomeCloudProviderIF) {
                    iHomeCloudProviderIF.add(listener);
                }
            }
        }
        return true;
    }

    /**
     * Removing a listener that was never registered changes nothing and still returns true.
     */
    public static boolean unregisterListener(IHomeCloudProviderIF listener) {
        if (listener == null) {
            ELog.e("error unregisterListener null");
            return false;
        }

        ELog.i("unregisterListener mPlayerListener: " + listener.toString());
        if (iHomeCloudProviderIF != null) {
            synchronized (iHomeCloudProviderIF) {
                iHomeCloudProviderIF.remove(listener);
            }
        }
        return true;
    }

    /**
     * Drops every listener at once, under the same lock the dispatch loops use.
     */
    private static void clearListener() {
        if (iHomeCloudProviderIF != null) {
            synchronized (iHomeCloudProviderIF) {
                iHomeCloudProviderIF.clear();
            }
        }
    }

    /**
     * True when the provider package's enabled state is default or enabled. A disabled state, a
     * null context, or an exception from the package manager, such as the package being absent,
     * all give false and log an error.
     */
    public static boolean isEnableProvider(Context context) {
        if (context != null) {
            PackageManager pm = context.getPackageManager();

            try {
                int stateProvider = pm.getApplicationEnabledSetting("com.lge.smartshare.provider");
                if (stateProvider != PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
                        && stateProvider != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                } else {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ELog.e("com.lge.smartshare.provider is disable");
        return false;
    }

    /**
     * Registers the single static receiver, so each call should be paired with unregisterReceiver
     * on the same context; screennail and sync actions are not in this filter.
     */
    public static void registerReceiver(Context context) {
        if (context == null) {
            ELog.e("registerReceiver null parameter");
            return;
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lge.smartshare.intent.action.response.thumbnail");
        filter.addAction("com.lge.smartshare.intent.action.response.urgent.collecting");
        filter.addAction("com.lge.smartshare.intent.action.pushmode.changed");
        filter.addAction("com.lge.smartshare.intent.action.playlist.update");

        context.registerReceiver(receiver, filter);
    }

    public static void unregisterReceiver(Context context) {
        if (context == null) {
            ELog.e("unregisterReceiver null parameter");
            return;
        }

        try {
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
            // ignored when the receiver was not registered
        }
    }

    /**
     * A null context stops the request, but a null type is only logged and is then sent as a null
     * extra. The answer comes back as a response.thumbnail broadcast, which receiver caches and
     * forwards.
     */
    public static void requestActionThumbnail(Context context, String type, long id, int mediaType) {
        if (context == null || type == null) {
            ELog.e("requestActionThumbnail null parameter type: " + type + " ,id: " + id);
            if (context == null) {
                return;
            }
        }

        ELog.i("requestActionThumbnail type: " + type + " ,id: " + id + " ,mediaType: " + mediaType);

        Intent intent = new Intent("com.lge.smartshare.intent.action.request.thumbnail");
        intent.putExtra("com.lge.smartshare.intent.extra.package", packageName);
        intent.putExtra("com.lge.smartshare.intent.extra.type", type);
        intent.putExtra("com.lge.smartshare.intent.extra.id", id);
        intent.putExtra("com.lge.smartshare.intent.extra.media.type", mediaType);
        // All four request builders send the same server.type value 1.
        intent.putExtra("com.lge.smartshare.intent.extra.server.type", 1);

        context.sendBroadcast(intent);
    }

    /**
     * Screennail requests always carry the file type extra; their answers are handled by
     * ScreennailUpdated, not by receiver.
     */
    public static void requestActionScreennail(Context context, long id) {
        if (context == null) {
            ELog.e("requestActionScreennail null parameter id: " + id);
            return;
        }

        ELog.i("requestActionScreennail id: " + id);

        Intent intent = new Intent("com.lge.smartshare.intent.action.request.screennail");
        intent.putExtra("com.lge.smartshare.intent.extra.package", packageName);
        intent.putExtra("com.lge.smartshare.intent.extra.type", "com.lge.smartshare.intent.extra.type.file");
        intent.putExtra("com.lge.smartshare.intent.extra.id", id);
        intent.putExtra("com.lge.smartshare.intent.extra.server.type", 1);

        context.sendBroadcast(intent);
    }

    /**
     * The result comes back as response.urgent.collecting and reaches listeners through
     * onUrgentCollecting with the same server id.
     */
    public static void requestActionUrgentCollection(Context context, long serverId) {
        if (context == null) {
            ELog.e("requestActionUrgentCollection null parameter");
            return;
        }

        ELog.i("requestActionUrgentCollection serverId: " + serverId);
        Intent intent = new Intent("com.lge.smartshare.intent.action.request.urgent.collecting");
        intent.putExtra("com.lge.smartshare.intent.extra.package", packageName);
        intent.putExtra("com.lge.smartshare.intent.extra.server.id", serverId);
        intent.putExtra("com.lge.smartshare.intent.extra.server.type", 1);
        context.sendBroadcast(intent);
    }

    /**
     * No response action for this request is in the receiver's filter, so the request gets no
     * reply here.
     */
    public static void setActionPriorityMedia(Context context, int mediaType) {
        if (context == null) {
            ELog.e("setActionPriorityMedia null parameter");
            return;
        }

        ELog.i("setActionPriorityMedia mediaType: " + mediaType);
        Intent intent = new Intent("com.lge.smartshare.intent.action.set.priority.media");
        intent.putExtra("com.lge.smartshare.intent.extra.package", packageName);
        intent.putExtra("com.lge.smartshare.intent.extra.media.type", mediaType);
        intent.putExtra("com.lge.smartshare.intent.extra.server.type", 1);
        context.sendBroadcast(intent);
    }

    /**
     * Holder for a server id and name; -1 and null mark an unset entry.
     */
    public static final class ServerInfo {
        public long serverId = -1;
        public String displayName = null;
    }

    /**
     * Reads each server row into a DataInfo with serverId and contentId both set to server_id and
     * isDevice true, then fills each entry's size with its audio count. Returns null only for a
     * null resolver; a failed query yields an empty list.
     */
    public static ArrayList<DataInfo> getServerInfo(ContentResolver contentRes) {
        if (contentRes == null) {
            ELog.e("getServerInfo null parameter");
            return null;
        }

        ArrayList<DataInfo> serverInfoList = new ArrayList<DataInfo>();
        Cursor cursor = null;
        Uri uri = SmartShareMediaStore.Servers.Media.getContentUri("homecloud");
        try {
            cursor = contentRes.query(uri, PROJECTION_SERVERS, null, null, null);
            ELog.i("getServerInfo curser=" + cursor + " count=" + cursor.getCount());
            if (cursor != null && cursor.getCount() > 0) {
                DataInfo info = null;
                cursor.moveToFirst();
                // moveToFirst plus do/while visits each row once; the count check above keeps an
                // empty cursor from producing an entry.
                do {
                    info = new DataInfo();
                    info.serverId = cursor.getLong(0);
                    info.contentId = cursor.getLong(0);
                    info.title = cursor.getString(1);
                    info.isDevice = true;

                    serverInfoList.add(info);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        // Runs even when the list is empty; then no grouped row matches and nothing changes.
        fillCountAtServerInfo(contentRes, serverInfoList);

        return serverInfoList;
    }

    /**
     * Sets DataInfo.size to each server's number of audio rows with one grouped query; servers
     * with no audio keep their default size, and grouped rows with no matching server are skipped.
     */
    private static void fillCountAtServerInfo(ContentResolver contentRes, ArrayList<DataInfo> serverInfoList) {
        if (contentRes == null) {
            ELog.e("fillCountAtServerInfo null parameter");
            return;
        }

        Cursor cursor = null;
        Uri uri = SmartShareMediaStore.Audio.Media.getContentUri("homecloud");
        String groupBy = "server_id";
        String sortOrder = null;
        // Column 1 is the per-group count, read as an int into size.
        String[] projection = {"server_id", "count(*) AS numsongs"};
        // the GROUP BY clause is smuggled in through the selection
        String where = "server_id>0) GROUP BY (" + groupBy;

        try {
            // With its unbalanced parentheses the selection, once enclosed in WHERE (...), becomes
            // WHERE (server_id>0) GROUP BY (server_id); e.g. servers 3 and 5 with 12 and 4 songs
            // yield rows (3,12) and (5,4).
            cursor = contentRes.query(uri, projection, where, null, sortOrder);
            ELog.i("fillCountAtServerInfo curser=" + cursor + " count=" + cursor.getCount());
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    long serverId = cursor.getLong(0);

                    // Linear match per grouped row; e.g. 5 servers and 5 grouped rows take at most
                    // 25 comparisons.
                    for (DataInfo info : serverInfoList) {
                        if (serverId == info.serverId) {
                            info.size = cursor.getInt(1);
                            break;
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Single-server lookup with the same field mapping as the list version but no audio count;
     * returns null when no row has that id.
     */
    public static DataInfo getServerInfo(ContentResolver contentRes, long serverId) {
        if (contentRes == null) {
            ELog.e("getServerInfo null parameter");
            return null;
        }

        Cursor cursor = null;
        DataInfo info = null;

        Uri uri = SmartShareMediaStore.Servers.Media.getContentUri("homecloud");
        String selection = "server_id=" + serverId;
        try {
            cursor = contentRes.query(uri, PROJECTION_SERVERS, selection, null, null);
            ELog.i("getServerInfo curser=" + cursor + " count=" + cursor.getCount());
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                info = new DataInfo();
                info.serverId = cursor.getLong(0);
                info.contentId = cursor.getLong(0);
                info.title = cursor.getString(1);
                info.isDevice = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return info;
    }

    /**
     * Builds one DataInfo per distinct folder_id in the chosen media table, each from its own
     * getFolderInfo query, so N folders cost N+1 queries. getFolderInfo's null for a missing
     * folder row is added as is, so callers should allow null entries. A mediaType outside 1 to 3
     * leaves uri null, and any exception from the query is printed and the list collected so far
     * is returned.
     */
    public static ArrayList<DataInfo> getFolderInfos(ContentResolver contentRes, int mediaType) {
        if (contentRes == null) {
            ELog.e("getFolderInfos null parameter");
            return null;
        }

        ArrayList<DataInfo> folderInfoList = new ArrayList<DataInfo>();
        Cursor cursor = null;
        Uri uri = null;

        if (mediaType == MEDIA_IMAGE) {
            uri = SmartShareMediaStore.Images.Media.getContentUri("homecloud");
        } else if (mediaType == MEDIA_AUDIO) {
            uri = SmartShareMediaStore.Audio.Media.getContentUri("homecloud");
        } else if (mediaType == MEDIA_VIDEO) {
            uri = SmartShareMediaStore.Video.Media.getContentUri("homecloud");
        }

        try {
            cursor = contentRes.query(uri, PROJECTION_FOLDER_ID, null, null, null);
            ELog.i("getFolderInfos curser=" + cursor + " count=" + cursor.getCount());
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    DataInfo info = null;
                    info = getFolderInfo(contentRes, cursor.getLong(0));
                    folderInfoList.add(info);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return folderInfoList;
    }

    /**
     * Maps a folder row to a DataInfo whose contentId is folder_id and whose title prefixes the
     * folder name with the server id, e.g. server 3 and folder Music give "3/Music".
     */
    public static DataInfo getFolderInfo(ContentResolver contentRes, long folderId) {
        if (contentRes == null) {
            ELog.e("getFolderInfo null parameter");
            return null;
        }

        Cursor cursor = null;
        DataInfo info = null;

        Uri uri = SmartShareMediaStore.Folders.Media.getContentUri("homecloud");
        // The id is quoted as text in the selection; the method returns null when no row matches.
        String selection = "folder_id='" + folderId + "'";
        try {
            cursor = contentRes.query(uri, PROJECTION_FOLDER, selection, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                info = new DataInfo();
                info.serverId = cursor.getLong(1);
                info.contentId = cursor.getLong(0);
                info.title = info.serverId + "/" + cursor.getString(3);
                info.isDevice = true;
                info.isFolder = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return info;
    }

    /**
     * Full detail for one image: unlike the paged reader it also fills path, size and a UTC
     * timestamp built from date_added seconds; returns null when the id is absent.
     */
    public static DataInfo getImageData(ContentResolver contentRes, long contentId) {
        if (contentRes == null) {
            ELog.e("getImageData null parameter");
            return null;
        }

        Cursor cursor = null;
        DataInfo info = null;

        Uri uri = SmartShareMediaStore.Images.Media.getContentUri("homecloud");
        String selection = "_id=" + contentId;
        ELog.i("getImageData contentId=" + contentId);
        try {
            cursor = contentRes.query(uri, PROJECTION_IMAGES, selection, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                info = new DataInfo();
                info.contentId = cursor.getLong(0);
                info.serverId = cursor.getLong(1);
                info.path = cursor.getString(2);
                info.size = cursor.getInt(3);
                info.title = cursor.getString(4);
                info.date = HomeCloudUtils.getDetailDateStringBySecs(cursor.getLong(5));
                info.isDevice = false;
                info.type = MEDIA_IMAGE;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return info;
    }

    /**
     * Same mapping as the single-image reader but typed MEDIA_AUDIO; getPlaylists relies on it to
     * resolve playlist members.
     */
    public static DataInfo getAudioData(ContentResolver contentRes, long contentId) {
        if (contentRes == null) {
            ELog.e("getAudioData null parameter");
            return null;
        }

        Cursor cursor = null;
        DataInfo info = null;

        Uri uri = SmartShareMediaStore.Audio.Media.getContentUri("homecloud");
        String selection = "_id=" + contentId;
        ELog.i("getAudioData contentId=" + contentId);
        try {
            cursor = contentRes.query(uri, PROJECTION_AUDIO, selection, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                info = new DataInfo();
                info.contentId = cursor.getLong(0);
                info.serverId = cursor.getLong(1);
                info.path = cursor.getString(2);
                info.size = cursor.getInt(3);
                info.title = cursor.getString(4);
                info.date = HomeCloudUtils.getDetailDateStringBySecs(cursor.getLong(5));
                info.isDevice = false;
                info.type = MEDIA_AUDIO;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return info;
    }

    /**
     * Same mapping for a single video row, typed MEDIA_VIDEO.
     */
    public static DataInfo getVideoData(ContentResolver contentRes, long contentId) {
        if (contentRes == null) {
            ELog.e("getVideoData null parameter");
            return null;
        }

        Cursor cursor = null;
        DataInfo info = null;

        Uri uri = SmartShareMediaStore.Video.Media.getContentUri("homecloud");
        String selection = "_id=" + contentId;
        ELog.i("getVideoData contentId=" + contentId);
        try {
            cursor = contentRes.query(uri, PROJECTION_VIDEO, selection, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                info = new DataInfo();
                info.contentId = cursor.getLong(0);
                info.serverId = cursor.getLong(1);
                info.path = cursor.getString(2);
                info.size = cursor.getInt(3);
                info.title = cursor.getString(4);
                info.date = HomeCloudUtils.getDetailDateStringBySecs(cursor.getLong(5));
                info.isDevice = false;
                info.type = MEDIA_VIDEO;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return info;
    }

    /**
     * Returns one page of a server's image rows, narrowed to a folder only when folderId is
     * positive; path, size and date stay unset, so detail views use the single-row variant.
     */
    public static ArrayList<DataInfo> getImageData(ContentResolver contentRes, long serverId, long folderId, int offset) {
        if (contentRes == null) {
            ELog.e("getImageData null parameter");
            return null;
        }

        ArrayList<DataInfo> itemInfoList = new ArrayList<DataInfo>();
        Cursor cursor = null;
        Uri uri = SmartShareMediaStore.Images.Media.getContentUri("homecloud");
        String sortOrder = null;

        String selection = "server_id=" + serverId;
        if (folderId > 0) {
            selection += " AND folder_id=" + folderId;
        }

        // Offset counts rows in _id order; e.g. offset 0 reads rows 1 to 9999 and offset 120
        // starts at row 121, with at most 9999 rows per call.
        String appendWhere = " limit 9999 offset " + offset;

        // appendWhere is never empty here, so the default order is always used; the limit clause
        // rides on the order string and needs an order term in front of it.
        if (!TextUtils.isEmpty(appendWhere)) {
            if (TextUtils.isEmpty(sortOrder)) {
                sortOrder = DEFAULT_IMAGE_SORT_ORDER;
            }
            sortOrder += appendWhere;

            ELog.i("getImageData appendWhere=" + appendWhere);
        }

        try {
            cursor = contentRes.query(uri, PROJECTION_IMAGES, selection, null, sortOrder);
            ELog.i("getImageData count=" + cursor.getCount());
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    DataInfo info = new DataInfo();
                    info.contentId = cursor.getLong(0);
                    info.serverId = cursor.getLong(1);
                    info.title = cursor.getString(4);

                    info.isDevice = false;
                    info.type = MEDIA_IMAGE;
                    itemInfoList.add(info);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return itemInfoList;
    }

    /**
     * Audio counterpart of the paged image reader, with the same selection, paging and fields
     * filled.
     */
    public static ArrayList<DataInfo> getAudioData(ContentResolver contentRes, long serverId, long folderId, int offset) {
        if (contentRes == null) {
            ELog.e("getAudioData null parameter");
            return null;
        }

        ArrayList<DataInfo> itemInfoList = new ArrayList<DataInfo>();
        Cursor cursor = null;
        Uri uri = SmartShareMediaStore.Audio.Media.getContentUri("homecloud");
        String sortOrder = null;

        String selection = "server_id=" + serverId;
        if (folderId > 0) {
            selection += " AND folder_id=" + folderId;
        }

        String appendWhere = " limit 9999 offset " + offset;

        if (!TextUtils.isEmpty(appendWhere)) {
            if (TextUtils.isEmpty(sortOrder)) {
                sortOrder = DEFAULT_AUDIO_SORT_ORDER;
            }
            sortOrder += appendWhere;
        }

        try {
            cursor = contentRes.query(uri, PROJECTION_AUDIO, selection, null, sortOrder);
            ELog.i("getAudioData curser=" + cursor + " count=" + cursor.getCount());
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    DataInfo info = new DataInfo();
                    info.contentId = cursor.getLong(0);
                    info.serverId = cursor.getLong(1);
                    info.title = cursor.getString(4);
                    info.isDevice = false;
                    info.type = MEDIA_AUDIO;

                    itemInfoList.add(info);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return itemInfoList;
    }

    /**
     * Video counterpart of the paged image reader, with the same selection, paging and fields
     * filled.
     */
    public static ArrayList<DataInfo> getVideoData(ContentResolver contentRes, long serverId, long folderId, int offset) {
        if (contentRes == null) {
            ELog.e("getVideoData null parameter");
            return null;
        }

        ArrayList<DataInfo> itemInfoList = new ArrayList<DataInfo>();
        Cursor cursor = null;
        Uri uri = SmartShareMediaStore.Video.Media.getContentUri("homecloud");
        String sortOrder = null;

        String selection = "server_id=" + serverId;
        if (folderId > 0) {
            selection += " AND folder_id=" + folderId;
        }

        String appendWhere = " limit 9999 offset " + offset;

        if (!TextUtils.isEmpty(appendWhere)) {
            if (TextUtils.isEmpty(sortOrder)) {
                sortOrder = DEFAULT_VIDEO_SORT_ORDER;
            }
            sortOrder += appendWhere;
        }

        try {
            cursor = contentRes.query(uri, PROJECTION_VIDEO, selection, null, sortOrder);
            ELog.i("getVideoData curser=" + cursor + " count=" + cursor.getCount());
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    DataInfo info = new DataInfo();
                    info.contentId = cursor.getLong(0);
                    info.serverId = cursor.getLong(1);
                    info.title = cursor.getString(4);
                    info.isDevice = false;
                    info.type = MEDIA_VIDEO;

                    itemInfoList.add(info);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return itemInfoList;
    }

    /**
     * Number of image rows on a server via count(*); -1 for a null resolver and 0 when the query
     * fails or returns no row.
     */
    public static int getImageCount(ContentResolver contentRes, long serverId) {
        if (contentRes == null) {
            ELog.e("getImageCount null parameter");
            return -1;
        }

        Uri uri = SmartShareMediaStore.Images.Media.getContentUri("homecloud");
        String where = "server_id=" + serverId;
        Cursor cursor = null;
        int countSize = 0;

        try {
            cursor = contentRes.query(uri, PROJECTION_COUNT, where, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                countSize = cursor.getInt(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        ELog.i("getImageCount cursor count=" + countSize);

        return countSize;
    }

    /**
     * Audio row count with the same return rules as getImageCount.
     */
    public static int getAudioCount(ContentResolver contentRes, long serverId) {
        if (contentRes == null) {
            ELog.e("getAudioCount null parameter");
            return -1;
        }

        Uri uri = SmartShareMediaStore.Audio.Media.getContentUri("homecloud");
        String where = "server_id=" + serverId;
        Cursor cursor = null;
        int countSize = 0;

        try {
            cursor = contentRes.query(uri, PROJECTION_COUNT, where, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                countSize = cursor.getInt(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        ELog.i("getAudioCount cursor count=" + countSize);

        return countSize;
    }

    /**
     * Video row count with the same return rules as getImageCount.
     */
    public static int getVideoCount(ContentResolver contentRes, long serverId) {
        if (contentRes == null) {
            ELog.e("getVideoCount null parameter");
            return -1;
        }

        Uri uri = SmartShareMediaStore.Video.Media.getContentUri("homecloud");
        String where = "server_id=" + serverId;
        Cursor cursor = null;
        int countSize = 0;

        try {
            cursor = contentRes.query(uri, PROJECTION_COUNT, where, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                countSize = cursor.getInt(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        ELog.i("getVideoCount cursor count=" + countSize);

        return countSize;
    }

    /**
     * Converts epoch seconds to a UTC timestamp string; e.g. 0 gives 1970-01-01T00:00:00Z and
     * 86400 gives 1970-01-02T00:00:00Z. A new formatter per call avoids sharing SimpleDateFormat,
     * which is not thread-safe.
     */
    public static String getDetailDateStringBySecs(long date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        // Seconds are scaled to milliseconds because format takes a millisecond instant.
        String dateString = sdf.format(date * 1000L);

        return dateString;
    }

    /**
     * Wraps each playlist as a device, folder and playlist entry whose contentId is the playlist
     * id and whose title joins server id and name, e.g. "3/Favorites", keeping the name order of
     * getAudioPlaylists.
     */
    public static ArrayList<DataInfo> getPlaylistContainers(ContentResolver contentRes) {
        if (contentRes == null) {
            ELog.e("getVideoCount null parameter");
            return null;
        }

        ArrayList<DataInfo> itemInfoList = new ArrayList<DataInfo>();

        ArrayList<AudioPlaylists> audioPlaylistsList = getAudioPlaylists(contentRes);
        if (audioPlaylistsList != null) {
            for (AudioPlaylists item : audioPlaylistsList) {
                DataInfo info = new DataInfo();
                info.serverId = item.serverId;
                info.contentId = item.id;
                info.title = info.serverId + "/" + item.name;
                info.isDevice = true;
                info.isFolder = true;
                info.isPlaylist = true;
                itemInfoList.add(info);
            }
        }

        return itemInfoList;
    }

    /**
     * Serves both as the column names and projection for the playlists table and as a plain row
     * holder filled by getAudioPlaylists; -1 and null mark fields not read.
     */
    public static final class AudioPlaylists {
        /**
         * The unique ID for a row.
         */
        public static final String ID = "_id";
        /**
         * The data stream for the file
         */
        public static final String DATA = "_data";
        /**
         * The name of the playlist
         */
        public static final String NAME = "name";
        /**
         * The time the playlist was added
         */
        public static final String DATE_ADDED = "date_added";
        /**
         * The time the playlist was last modified
         */
        public static final String DATE_MODIFIED = "date_modified";
        /**
         * The server ID for a row
         */
        public static final String SERVER_ID = "server_id";

        public static final Uri URI = SmartShareMediaStore.Audio.Playlists.getContentUri("homecloud");

        public static final String DEFAULT_ORDER = NAME + " ASC";

        /**
         * getAudioPlaylists reads by these indexes, so this order must match its getLong,
         * getString and getInt calls.
         */
        public static final String[] PROJECTION = new String[]{
            ID, DATA, NAME, DATE_ADDED, DATE_MODIFIED, SERVER_ID
        };

        public long id = -1;
        public String data = null;
        public String name = null;
        public int dateAdded = -1;
        public int dateModified = -1;
        public long serverId = -1;
    }

    /**
     * Reads every playlist sorted by name; null only for a null resolver, and empty when the query
     * fails or finds nothing.
     */
    private static ArrayList<AudioPlaylists> getAudioPlaylists(ContentResolver contentRes) {
        if (contentRes == null) {
            ELog.e("getAudioPlaylists null parameter");
            return null;
        }

        ArrayList<AudioPlaylists> itemInfoList = new ArrayList<AudioPlaylists>();
        Cursor cursor = null;
        Uri uri = AudioPlaylists.URI;
        String sortOrder = null;

        String selection = null;

        sortOrder = AudioPlaylists.DEFAULT_ORDER;

        try {
            cursor = contentRes.query(uri, AudioPlaylists.PROJECTION, selection, null, sortOrder);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    AudioPlaylists info = new AudioPlaylists();
                    info.id = cursor.getLong(0);
                    info.data = cursor.getString(1);
                    info.name = cursor.getString(2);
                    info.dateAdded = cursor.getInt(3);
                    info.dateModified = cursor.getInt(4);
                    info.serverId = cursor.getLong(5);

                    itemInfoList.add(info);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return itemInfoList;
    }

    /**
     * Resolves one page of playlist members into full audio DataInfo objects, one getAudioData
     * query per member in play order; members whose audio row is missing are skipped, so a page
     * can hold fewer items than member rows.
     */
    static ArrayList<DataInfo> getPlaylists(ContentResolver contentRes, long containerId, int offset) {
        if (contentRes == null) {
            ELog.e("getPlaylists null parameter");
            return null;
        }

        ArrayList<DataInfo> itemInfoList = new ArrayList<DataInfo>();

        ArrayList<AudioPlaylistsMember> audioPlaylistsMembers = getAudioPlaylistMembers(contentRes, containerId, offset);
        if (audioPlaylistsMembers != null) {
            for (AudioPlaylistsMember item : audioPlaylistsMembers) {
                DataInfo audioInfo = getAudioData(contentRes, item.audioId);
                if (audioInfo != null) {
                    itemInfoList.add(audioInfo);
                }
            }
        }

        return itemInfoList;
    }

    /**
     * Column names and row holder for playlist member rows; audioId is looked up as the audio
     * table's _id by getPlaylists.
     */
    public static final class AudioPlaylistsMember {
        /**
         * The unique ID for a row.
         */
        public static final String ID = "_id";
        /**
         * The ID of the audio item
         */
        public static final String AUDIO_ID = "audio_id";
        /**
         * The ID of the playlist
         */
        public static final String PLAYLIST_ID = "playlist_id";
        /**
         * The position of the item in the playlist
         */
        public static final String PLAY_ORDER = "play_order";

        public static final String DEFAULT_ORDER = PLAY_ORDER + " ASC";

        public static final String[] PROJECTION = new String[]{
            ID, AUDIO_ID, PLAYLIST_ID, PLAY_ORDER
        };

        public long id = -1;
        public long audioId = -1;
        public long playlistId = -1;
        public int playOrder = -1;

        /**
         * Members are addressed through a per-playlist URI, so the member query needs no playlist
         * selection.
         */
        public static final Uri getContentDirectoryUri(long id) {
            return SmartShareMediaStore.Audio.Playlists.Members.getContentUri("homecloud", id);
        }
    }

    /**
     * Reads member rows in play_order, paged like the media readers, e.g. offset 10 appends "
     * limit 9999 offset 10".
     */
    private static ArrayList<AudioPlaylistsMember> getAudioPlaylistMembers(ContentResolver contentRes, long containerId, int offset) {
        if (contentRes == null) {
            ELog.e("getAudioPlaylistMembers null parameter");
            return null;
        }

        ArrayList<AudioPlaylistsMember> itemInfoList = new ArrayList<AudioPlaylistsMember>();
        Cursor cursor = null;
        Uri uri = AudioPlaylistsMember.getContentDirectoryUri(containerId);
        String sortOrder = null;

        String selection = null;

        String appendWhere = " limit 9999 offset " + offset;
        sortOrder = AudioPlaylistsMember.DEFAULT_ORDER + appendWhere;

        try {
            cursor = contentRes.query(uri, AudioPlaylistsMember.PROJECTION, selection, null, sortOrder);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    AudioPlaylistsMember info = new AudioPlaylistsMember();
                    info.id = cursor.getLong(0);
                    info.audioId = cursor.getLong(1);
                    info.playlistId = cursor.getLong(2);
                    info.playOrder = cursor.getInt(3);

                    itemInfoList.add(info);
                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return itemInfoList;
    }

    /**
     * Returns the cached drawable for contentId, or null after sending a thumbnail request; the
     * drawable arrives later through receiver and onThumbnailUpdated, so callers ask again then.
     * Each miss sends a fresh request, even while an earlier one is pending.
     */
    public static Drawable getServerBitmap(Context context, String type, long contentId, int mediaType) {
        Drawable artworkDrawable = null;

        if (SERVER_ART_CACHE != null) {
            synchronized (SERVER_ART_CACHE) {
                artworkDrawable = SERVER_ART_CACHE.get(contentId);
            }
        }

        if (artworkDrawable == null) {
            HomeCloudUtils.requestActionThumbnail(context, type, contentId, mediaType);
        }

        return artworkDrawable;
    }

    /**
     * Linear search over at most two entries, comparing the argument with each entry's contentId.
     * The returned item is the shared entry, and its bitmap is recycled once the entry is evicted
     * or cleared.
     */
    public static ThumbnailItem_HomeCloud getAlbumInfo(long serverId) {
        if (ALBUM_ART_INFO != null) {
            synchronized (ALBUM_ART_INFO) {
                for (ThumbnailItem_HomeCloud item : ALBUM_ART_INFO) {
                    if (item.contentId == serverId) {
                        return item;
                    }
                }
            }
        }

        return null;
    }

    /**
     * An entry with the same contentId is removed and its bitmap carried into the new item;
     * otherwise, with two entries held, the oldest is evicted and its bitmap recycled. E.g. ids
     * [4, 7]: adding 7 gives [4, 7'] with 7's bitmap kept; adding 9 then gives [7', 9] and
     * recycles 4's bitmap.
     */
    public static void setAlbumInfo(ThumbnailItem_HomeCloud item) {
        if (ALBUM_ART_INFO != null) {
            synchronized (ALBUM_ART_INFO) {
                for (ThumbnailItem_HomeCloud temp : ALBUM_ART_INFO) {
                    if (temp.contentId == item.contentId) {
                        // Removing inside the for-each works only because the loop breaks right
                        // after; continuing would throw ConcurrentModificationException.
                        ALBUM_ART_INFO.remove(temp);
                        item.bitmap = temp.bitmap;
                        break;
                    }
                }

                if (ALBUM_ART_INFO.size() >= ALBUMART_INFO_MAX) {
                    ThumbnailItem_HomeCloud temp = ALBUM_ART_INFO.get(0);
                    ALBUM_ART_INFO.remove(0);
                    if (temp.bitmap != null) {
                        temp.bitmap.recycle();
                    }
                }
                ALBUM_ART_INFO.add(item);
            }
        }
    }

    /**
     * True only when a non-null drawable is cached for the id; receiver uses it to keep an
     * existing entry rather than replace it.
     */
    public static boolean isServerCacheBitmap(long contentId) {
        Drawable artworkDrawable = null;

        if (SERVER_ART_CACHE != null) {
            synchronized (SERVER_ART_CACHE) {
                artworkDrawable = SERVER_ART_CACHE.get(contentId);
            }
        }

        if (artworkDrawable != null) {
            return true;
        }

        return false;
    }

    /**
     * Checks the screennail list only; SERVER_ART_CACHE is not consulted.
     */
    public static boolean existAlbumInfo(long contentId) {
        if (ALBUM_ART_INFO != null) {
            synchronized (ALBUM_ART_INFO) {
                for (ThumbnailItem_HomeCloud item : ALBUM_ART_INFO) {
                    if (item.contentId == contentId) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Only the bitmap's width and height are used, as the scaling target in receiver; later
     * thumbnails take the new size, while drawables already cached keep theirs.
     */
    public static void setDefaultDrawable(Bitmap bitmap) {
        mDefaultBitmap = bitmap;
    }

    /**
     * Drops cached drawables without recycling their bitmaps, so views still showing them stay
     * drawable; new lookups then send fresh requests.
     */
    public static void clearDeviceCacheBitmap() {
        if (SERVER_ART_CACHE != null) {
            synchronized (SERVER_ART_CACHE) {
                SERVER_ART_CACHE.clear();
            }
        }
    }

    /**
     * Recycles every held bitmap before clearing, so nobody may draw a bitmap taken from
     * getAlbumInfo after this call.
     */
    public static void clearAlbumInfo() {
        if (ALBUM_ART_INFO != null) {
            synchronized (ALBUM_ART_INFO) {
                for (ThumbnailItem_HomeCloud item : ALBUM_ART_INFO) {
                    if (item.bitmap != null) {
                        item.bitmap.recycle();
                    }
                }
                ALBUM_ART_INFO.clear();
            }
        }
    }

    /**
     * Switches between the list and an empty view. isShow true hides trackLayout, the list and its
     * section, and shows the empty view with a message and button chosen from errorCase; false
     * reverses this and hides the text and button. Views are looked up in parentView when one is
     * given, otherwise in the activity, and any view not found is skipped.
     */
    public static void setEmptyViewHomeCloud(Activity activity, View parentView, String amId, boolean isShow, View.OnClickListener onClickListener, int errorCase) {
        View listView = null;
        View listSection = null;
        View emptyView = null;
        TextView emptyViewText = null;
        View trackLayout = null;
        Button emptyButton = null;

        // With a null parentView the activity must be non-null, since every lookup then goes
        // through it.
        if (parentView == null) {
            listView = (View) activity.findViewById(android.R.id.list);
            listSection = (View) activity.findViewById(R.id.list_section);
            emptyView = (View) activity.findViewById(R.id.emptyView);
            emptyViewText = (TextView) activity.findViewById(R.id.emptyViewText);
            trackLayout = (View) activity.findViewById(R.id.trackLayout);
            emptyButton = (Button) activity.findViewById(R.id.emptyViewButton);
        } else {
            listView = (View) parentView.findViewById(android.R.id.list);
            listSection = (View) parentView.findViewById(R.id.list_section);
            emptyView = (View) parentView.findViewById(R.id.emptyView);
            emptyViewText = (TextView) parentView.findViewById(R.id.emptyViewText);
            trackLayout = (View) parentView.findViewById(R.id.trackLayout);
            emptyButton = (Button) parentView.findViewById(R.id.emptyViewButton);
        }

        if (trackLayout != null) {
            if (isShow) {
                trackLayout.setVisibility(View.GONE);
            } else {
                trackLayout.setVisibility(View.VISIBLE);
            }
        }

        if (listView != null) {
            if (isShow) {
                listView.setVisibility(View.GONE);
            } else {
                listView.setVisibility(View.VISIBLE);
            }
        }

        if (listSection != null) {
            if (isShow) {
                listSection.setVisibility(View.GONE);
            } else {
                listSection.setVisibility(View.VISIBLE);
            }
        }

        if (emptyView != null) {
            if (isShow) {
                emptyView.setVisibility(View.VISIBLE);
                // Showing the empty view also empties the thumbnail cache, so thumbnails are
                // requested again once content is shown.
                HomeCloudUtils.clearDeviceCacheBitmap();
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }

        // The parameter shadows the static field, hence the class-qualified assignment; the static
        // keeps the shown case until the view is hidden.
        if (isShow) {
            HomeCloudUtils.errorCase = errorCase;
        } else {
            HomeCloudUtils.errorCase = HomeCloudUtils.NO_ERROR;
        }

        if (emptyViewText != null) {
            if (!isShow) {
                emptyViewText.setVisibility(View.GONE);
            } else {
                // Codes 1 and 5 share the no-devices text, and any code outside 1 to 7, e.g.
                // NO_ERROR 8, falls through to it as well.
                if (errorCase != HomeCloudUtils.EMPTY_TYPE_NO_DEVICES && errorCase != HomeCloudUtils.EMPTY_TYPE_UNKNOWN_ERROR) {
                    if (errorCase == HomeCloudUtils.EMPTY_TYPE_NETWORK_ERROR) {
                        emptyViewText.setVisibility(View.VISIBLE);
                        emptyViewText.setText(R.string.sp_home_cloud_network_error);
                    } else if (errorCase == HomeCloudUtils.EMPTY_TYPE_SERVER_ERROR) {
                        emptyViewText.setVisibility(View.VISIBLE);
                        emptyViewText.setText(R.string.sp_home_cloud_server_not_connected);
                    } else if (errorCase == HomeCloudUtils.EMPTY_TYPE_CANNOT_LOGIN_ERROR) {
                        emptyViewText.setVisibility(View.VISIBLE);
                        emptyViewText.setText(R.string.sp_cannot_signin_NORMAL);
                    } else if (errorCase == HomeCloudUtils.EMPTY_TYPE_COUNTRY_NOT_SUPPORT) {
                        emptyViewText.setVisibility(View.VISIBLE);
                        emptyViewText.setText(R.string.sp_ssr_raNotSupCon40_NORMAL);
                    } else if (errorCase == HomeCloudUtils.EMPTY_TYPE_WIFI_ONLY_ERROR) {
                        emptyViewText.setVisibility(View.VISIBLE);
                        emptyViewText.setText(R.string.sp_home_cloud_check_wifi_setings);
                    } else {
                        emptyViewText.setVisibility(View.VISIBLE);
                        emptyViewText.setText(R.string.no_connected_devices);
                    }
                } else {
                    emptyViewText.setVisibility(View.VISIBLE);
                    emptyViewText.setText(R.string.no_connected_devices);
                }
            }
        }

        if (emptyButton != null) {
            if (!isShow) {
                emptyButton.setOnClickListener(null);
                emptyButton.setVisibility(View.GONE);
            } else {
                // Codes 2 to 7 label the button as connect, while 1 and unknown codes such as 8
                // offer nearby devices; every visible case wires onClickListener, and hiding
                // clears it.
                if ((errorCase == HomeCloudUtils.EMPTY_TYPE_NO_DEVICES)) {
                    emptyButton.setVisibility(View.VISIBLE);
                    emptyButton.setText(R.string.sp_show_near_devices_NORMAL);
                    emptyButton.setOnClickListener(onClickListener);
                } else if ((errorCase == HomeCloudUtils.EMPTY_TYPE_UNKNOWN_ERROR)) {
                    emptyButton.setVisibility(View.VISIBLE);
                    emptyButton.setText(R.string.sp_home_cloud_connect);
                    emptyButton.setOnClickListener(onClickListener);
                } else if ((errorCase == HomeCloudUtils.EMPTY_TYPE_NETWORK_ERROR) || (errorCase == HomeCloudUtils.EMPTY_TYPE_SERVER_ERROR) || (errorCase == HomeCloudUtils.EMPTY_TYPE_CANNOT_LOGIN_ERROR) || (errorCase == HomeCloudUtils.EMPTY_TYPE_COUNTRY_NOT_SUPPORT) || (errorCase == HomeCloudUtils.EMPTY_TYPE_WIFI_ONLY_ERROR)) {
                    emptyButton.setVisibility(View.VISIBLE);
                    emptyButton.setText(R.string.sp_home_cloud_connect);
                    emptyButton.setOnClickListener(onClickListener);
                } else {
                    emptyButton.setVisibility(View.VISIBLE);
                    emptyButton.setText(R.string.sp_show_near_devices_NORMAL);
                    emptyButton.setOnClickListener(onClickListener);
                }
            }
        }

        // Activities implementing IFontManager are told the new state with amId, after all views
        // have been updated.
        if (activity != null && activity instanceof IFontManager) {
            ((IFontManager) activity).onViewStatusChanged(amId, isShow);
        }
    }
}
