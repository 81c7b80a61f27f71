/*
 * Connects the app to the sharing app's broadcasts for server type 0, through static state only.
 * Listeners subclass ISmartShareProviderIF and sit in one shared list. syncActionProcess,
 * ScreennailUpdated and the receiver each dispatch an event to every listener while holding that
 * list's lock. getServerBitmap returns a cached server drawable, or sends a thumbnail request
 * whose reply the receiver scales to the default bitmap's size, caches and passes to listeners.
 * Screennail replies go into a two-entry list kept by setAlbumInfo. Replies arrive only after
 * registerReceiver, and scaling happens only after setDefaultDrawable.
 */
package com.lge.music.smartshare;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lge.music.R;
import com.lge.music.ui.pinchview.animation.IFontManager;
import com.lge.music.util.ELog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * SmartShare (server type 0) side of the sharing app's broadcasts: device and sync events,
 * server thumbnails and song screennails. HomeCloudUtils is the HomeCloud twin.
 */
public class SmartShareUtils {
    /**
     * The cache is not evicted entry by entry. With 20 entries cached, the 21st new thumbnail
     * clears all 20 and becomes the only entry.
     */
    private static final int SERVER_ART_MAX = 20;
    /**
     * Server thumbnails keyed by content id. Every read, write and clear holds the map's own lock.
     */
    final private static HashMap<Long, Drawable> SERVER_ART_CACHE = new HashMap<Long, Drawable>();

    /**
     * Only the two newest screennail entries are kept. When a third arrives, setAlbumInfo drops
     * index 0 and recycles its bitmap.
     */
    private static final int ALBUMART_INFO_MAX = 2;
    /**
     * Ordered oldest first and guarded by its own lock, separate from the server art cache.
     */
    private static final ArrayList<ThumbnailItem> ALBUM_ART_INFO = new ArrayList<ThumbnailItem>();

    /**
     * Target size for incoming thumbnails. While it is null, thumbnails keep the size they arrived
     * with.
     */
    private static Bitmap mDefaultBitmap = null;

    /**
     * Registered listeners. Dispatch iterates while holding this list's lock, and add and remove
     * take the same lock, so they wait for a dispatch in progress.
     */
    private static ArrayList<ISmartShareProviderIF> iSmartShareProviderIF = new ArrayList<ISmartShareProviderIF>();
    /**
     * Sent as the package extra of every request. It is compared with the package extra of each
     * reply, so replies addressed to other packages are only logged.
     */
    private static String packageName = "com.lge.music";

    /**
     * One reply. path is set only for screennails, and bitmap only for thumbnails or when
     * setAlbumInfo carries it over. bResponse marks a screennail that has arrived.
     */
    public static class ThumbnailItem {
        public String path;
        public long contentId;
        public boolean bResponse;
        public Bitmap bitmap;
    }

    /**
     * Maps five device and sync actions to the matching callback on every listener, and ignores
     * any other action. The three id arrays reach only onSyncUpdate.
     */
    public static void syncActionProcess(String action, long id, long[] insertIds, long[] deleteIds, long[] updateIds) {
        if (iSmartShareProviderIF == null) {
            return;
        }

        if ("com.lge.smartshare.intent.action.add".equals(action)) {
            synchronized (iSmartShareProviderIF) {
                for (ISmartShareProviderIF listener : iSmartShareProviderIF) {
                    listener.onDeviceAdded(id);
                }
            }
        } else if ("com.lge.smartshare.intent.action.remove".equals(action)) {
            synchronized (iSmartShareProviderIF) {
                for (ISmartShareProviderIF listener : iSmartShareProviderIF) {
                    listener.onDeviceRemoved(id);
                }
            }
        } else if ("com.lge.smartshare.intent.action.sync.start".equals(action)) {
            synchronized (iSmartShareProviderIF) {
                for (ISmartShareProviderIF listener : iSmartShareProviderIF) {
                    listener.onSyncStart(id);
                }
            }
        } else if ("com.lge.smartshare.intent.action.sync.update".equals(action)) {
            synchronized (iSmartShareProviderIF) {
                for (ISmartShareProviderIF listener : iSmartShareProviderIF) {
                    listener.onSyncUpdate(id, insertIds, deleteIds, updateIds);
                }
            }
        } else if ("com.lge.smartshare.intent.action.sync.end".equals(action)) {
            synchronized (iSmartShareProviderIF) {
                for (ISmartShareProviderIF listener : iSmartShareProviderIF) {
                    listener.onSyncEnd(id);
                }
            }
        }
    }

    /**
     * Handles a screennail reply intent handed in by a caller. The item is stored through
     * setAlbumInfo before listeners are told, so a listener that calls getAlbumInfo already finds
     * it.
     */
    public static void ScreennailUpdated(Intent intent) {
        if (intent == null) {
            return;
        }

        String _packageName = intent.getStringExtra("com.lge.smartshare.intent.extra.package");
        if (_packageName != null && _packageName.equals(packageName)) {
            ThumbnailItem item = new ThumbnailItem();
            item.path = intent.getStringExtra("com.lge.smartshare.intent.extra.path");
            // -1 when the reply carries no id.
            item.contentId = intent.getLongExtra("com.lge.smartshare.intent.extra.id", -1);
            item.bResponse = true;

            // May give item the bitmap of an earlier entry with the same content id.
            SmartShareUtils.setAlbumInfo(item);

            ELog.i("onReceive ACTION_RESPONSE_SCREENNAIL contentId=" + item.contentId + " path=" + item.path);
            synchronized (iSmartShareProviderIF) {
                for (ISmartShareProviderIF listener : iSmartShareProviderIF) {
                    listener.onScreennailUpdated(item);
                }
            }
        } else {
            ELog.i("onReceive ACTION_RESPONSE_SCREENNAIL other package: " + _packageName);
        }
    }

    /**
     * Registered by registerReceiver for thumbnail and urgent-collecting replies only. Each reply
     * is acted on only when its package extra equals packageName.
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
                    ThumbnailItem item = new ThumbnailItem();
                    item.bitmap = intent.getParcelableExtra("com.lge.smartshare.intent.extra.bitmap");
                    item.contentId = intent.getLongExtra("com.lge.smartshare.intent.extra.id", -1);

                    // scale the thumbnail to the size of the default device icon
                    if (item.bitmap != null && mDefaultBitmap != null) {
                        int width = mDefaultBitmap.getWidth();
                        int height = mDefaultBitmap.getHeight();
                        // Only a size mismatch rescales, to exactly the default size. For example,
                        // a 200x150 reply with a 96x96 default becomes 96x96, so the aspect ratio
                        // is not kept.
                        if (item.bitmap.getWidth() != width
                                || item.bitmap.getHeight() != height) {
                            item.bitmap = Bitmap.createScaledBitmap(item.bitmap, width, height, true);
                        }
                    }

                    if (SERVER_ART_CACHE != null) {
                        synchronized (SERVER_ART_CACHE) {
                            // An id already cached keeps its first drawable, and a null bitmap is
                            // never cached. Listeners below are still notified in both cases.
                            if (!isServerCacheBitmap(item.contentId) && item.bitmap != null) {
                                // A full cache is emptied completely before the new entry goes in.
                                if (SERVER_ART_CACHE.size() >= SERVER_ART_MAX) {
                                    SERVER_ART_CACHE.clear();
                                }

                                BitmapDrawable serverBitmap = new BitmapDrawable(context.getResources(), item.bitmap);
                                SERVER_ART_CACHE.put(item.contentId, serverBitmap);
                            }
                        }
                    }

                    // Listeners get the item with its scaled bitmap whether or not it was cached.
                    synchronized (iSmartShareProviderIF) {
                        for (ISmartShareProviderIF listener : iSmartShareProviderIF) {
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
                    // serverId is -1 when the extra is missing, and result defaults to false.
                    long serverId = intent.getLongExtra("com.lge.smartshare.intent.extra.server.id", -1);
                    boolean result = intent.getBooleanExtra("com.lge.smartshare.intent.extra.result", false);
                    String reason = intent.getStringExtra("com.lge.smartshare.intent.extra.reason");

                    ELog.i("onReceive ACTION_REPONSE_URGENT_COLLECTING packageName: "
                            + _packageName + " ,serverId: " + serverId);
                    ELog.i("onReceive ACTION_REPONSE_URGENT_COLLECTING result: "
                            + result + " ,reason: " + reason);

                    synchronized (iSmartShareProviderIF) {
                        for (ISmartShareProviderIF listener : iSmartShareProviderIF) {
                            listener.onUrgentCollecting(serverId, result, reason);
                        }
                    }
                } else {
                    ELog.i("onReceive ACTION_REPONSE_URGENT_COLLECTING other package: " + _packageName);
                }
            }
        }
    };

    /**
     * Listener base whose callbacks are all empty, so a subclass overrides only the events it
     * needs.
     */
    public static abstract class ISmartShareProviderIF {
        public void onThumbnailUpdated(ThumbnailItem item) {
        }

        public void onScreennailUpdated(ThumbnailItem item) {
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
    }

    /**
     * Adds a listener once. Registering the same object again changes nothing but still returns
     * true, and only null gives false.
     */
    public static boolean registerListener(ISmartShareProviderIF listener) {
        if (listener == null) {
            ELog.e("error registerListener null");
            return false;
        }

        ELog.i("registerListener: " + listener.toString());
        if (iSmartShareProviderIF != null) {
            if (!iSmartShareProviderIF.contains(listener)) {
                synchronized (iSmartShareProviderIF) {
                    iSmartShareProviderIF.add(listener);
                }
            }
        }
        return true;
    }

    /**
     * Only null gives false. Removing a listener that was never added still returns true.
     */
    public static boolean unregisterListener(ISmartShareProviderIF listener) {
        if (listener == null) {
            ELog.e("error unregisterListener null");
            return false;
        }

        ELog.i("unregisterListener mPlayerListener: " + listener.toString());
        if (iSmartShareProviderIF != null) {
            synchronized (iSmartShareProviderIF) {
                iSmartShareProviderIF.remove(listener);
            }
        }
        return true;
    }

    /**
     * Thumbnail and urgent-collecting replies reach this class only while the static receiver is
     * registered with a context.
     */
    public static void registerReceiver(Context context) {
        if (context == null) {
            ELog.e("registerReceiver null parameter");
            return;
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lge.smartshare.intent.action.response.thumbnail");
        filter.addAction("com.lge.smartshare.intent.action.response.urgent.collecting");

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
     * Asks the sharing app for a server thumbnail, and the receiver handles the reply. A null type
     * is logged and still sent, while a null context ends the request.
     */
    private static void requestActionThumbnail(Context context, String type, long id, int mediaType) {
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
        // Every request from this class sends server type 0.
        intent.putExtra("com.lge.smartshare.intent.extra.server.type", 0);

        context.sendBroadcast(intent);
    }

    /**
     * Asks for a song screennail by content id, always as the file type. The reply is handled when
     * its intent is passed to ScreennailUpdated.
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
        intent.putExtra("com.lge.smartshare.intent.extra.server.type", 0);

        context.sendBroadcast(intent);
    }

    /**
     * The thumbnail_url of a SmartShare song, or null when the song or its URL is unknown.
     */
    public static String getThumbnailUrl(ContentResolver contentRes, long contentId) {
        if (contentRes == null) {
            ELog.e("getThumbnailUrl null parameter");
            return null;
        }

        Cursor cursor = null;
        String url = null;

        Uri uri = SmartShareMediaStore.Audio.Media.getContentUri("smartshare");
        String[] projection = {"thumbnail_url"};
        // Any query failure is logged and gives null. The cursor is closed on every path.
        try {
            cursor = contentRes.query(uri, projection, "_id=?", new String[]{String.valueOf(contentId)}, null);
            if (cursor != null && cursor.moveToFirst()) {
                url = cursor.getString(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return url;
    }

    /**
     * Returns the cached drawable, or null after sending a request. After a miss, the caller gets
     * the picture on a later call or through onThumbnailUpdated. Each miss sends its own request,
     * even while an earlier one for the same id is pending.
     */
    public static Drawable getServerBitmap(Context context, String type, long contentId, int mediaType) {
        Drawable artworkDrawable = null;

        if (SERVER_ART_CACHE != null) {
            synchronized (SERVER_ART_CACHE) {
                artworkDrawable = SERVER_ART_CACHE.get(contentId);
            }
        }

        if (artworkDrawable == null) {
            SmartShareUtils.requestActionThumbnail(context, type, contentId, mediaType);
        }

        return artworkDrawable;
    }

    /**
     * Searches the two entries linearly, matching the argument against contentId. It returns the
     * stored item itself, or null when nothing matches.
     */
    public static ThumbnailItem getAlbumInfo(long serverId) {
        if (ALBUM_ART_INFO != null) {
            synchronized (ALBUM_ART_INFO) {
                for (ThumbnailItem item : ALBUM_ART_INFO) {
                    if (item.contentId == serverId) {
                        return item;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Keeps one entry per content id. An existing entry is removed and its bitmap carried over to
     * item, and item is always added at the end as the newest.
     */
    public static void setAlbumInfo(ThumbnailItem item) {
        if (ALBUM_ART_INFO != null) {
            synchronized (ALBUM_ART_INFO) {
                for (ThumbnailItem temp : ALBUM_ART_INFO) {
                    if (temp.contentId == item.contentId) {
                        ALBUM_ART_INFO.remove(temp);
                        item.bitmap = temp.bitmap;
                        // Leaving the loop right after removal keeps the for-each from iterating a
                        // list it has just changed.
                        break;
                    }
                }

                // Example: with entries A and B, adding C evicts A and recycles its bitmap,
                // leaving B and C. A replaced entry was already removed above, so the bitmap it
                // passed on is not recycled.
                if (ALBUM_ART_INFO.size() >= ALBUMART_INFO_MAX) {
                    ThumbnailItem temp = ALBUM_ART_INFO.get(0);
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
     * True only when a drawable for the id is cached. The lookup holds the map's lock.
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
     * Only the width and height of this bitmap are read, by the receiver when it scales
     * thumbnails.
     */
    public static void setDefaultDrawable(Bitmap bitmap) {
        mDefaultBitmap = bitmap;
    }

    /**
     * Also runs each time setEmptyViewSmartShare shows the empty view.
     */
    public static void clearDeviceCacheBitmap() {
        if (SERVER_ART_CACHE != null) {
            synchronized (SERVER_ART_CACHE) {
                SERVER_ART_CACHE.clear();
            }
        }
    }

    /**
     * With isShow true, hides the track layout, list and section, shows the empty view with its
     * text and button, and clears the thumbnail cache. With false, it reverses that and detaches
     * the button's listener. Any view that is not found is skipped.
     */
    public static void setEmptyViewSmartShare(Activity activity, View parentView, String amId, boolean isShow, View.OnClickListener onClickListener) {
        View listView = null;
        View listSection = null;
        View emptyView = null;
        TextView emptyViewText = null;
        View trackLayout = null;
        Button emptyButton = null;

        // Without a parentView, the views are looked up in the activity, so the activity must then
        // be non-null.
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
                SmartShareUtils.clearDeviceCacheBitmap();
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }

        if (emptyViewText != null) {
            if (!isShow) {
                emptyViewText.setVisibility(View.GONE);
            } else {
                emptyViewText.setVisibility(View.VISIBLE);
                emptyViewText.setText(R.string.no_connected_devices);
            }
        }

        if (emptyButton != null) {
            if (!isShow) {
                emptyButton.setOnClickListener(null);
                emptyButton.setVisibility(View.GONE);
            } else {
                emptyButton.setVisibility(View.VISIBLE);
                emptyButton.setText(R.string.sp_show_near_devices_NORMAL);
                emptyButton.setOnClickListener(onClickListener);
            }
        }

        // An activity that implements IFontManager is told the new state together with the
        // caller's amId.
        if (activity != null && activity instanceof IFontManager) {
            ((IFontManager) activity).onViewStatusChanged(amId, isShow);
        }
    }
}
