/*
 * Takes a list of media ids from a start intent, looks up each track's URL, title and extension in
 * the SmartShare or home cloud audio store, and hands each track to the system DownloadManager to
 * save into the public Downloads folder. onStartCommand builds an "_id IN (...)" query, fills a
 * shared work queue under a lock, shows a toast with the queued count, and posts one message to a
 * background HandlerThread. ServiceHandler then drains that queue in downloadProcess and stops the
 * service if nothing is left. onCreate must run first, because it sets up the download manager,
 * receiver and handler that the later steps use.
 */
package com.lge.music.smartshare;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.provider.MediaStore;

import com.lge.music.R;
import com.lge.music.util.ELog;
import com.lge.music.util.MusicUtils;

import java.util.ArrayList;

public class SmartShareDownloadService extends Service {
    /**
     * Intent extra holding the long[] of media ids to download.
     */
    public static String EXTRA_DOWNLOAD_LIST = "downloadlist";
    /**
     * Intent extra for the volume type; onStartCommand reads 7 when it is absent, and only 8
     * selects the home cloud store.
     */
    public static String EXTRA_VOLUME_TYPE = "volume_type";
    /**
     * Query projection; columns are looked up by name with getColumnIndexOrThrow, so their order
     * here does not matter.
     */
    private final String[] ccols = new String[] {
            MediaStore.Audio.AudioColumns.TITLE,
            MediaStore.Audio.AudioColumns.DATA,
            "file_extension"
    };

    /**
     * Set in onCreate; onDestroy quits this looper, which ends the background thread.
     */
    private volatile Looper mServiceLooper;
    private volatile ServiceHandler mServiceHandler;

    private final int DOWNLOAD_LIMIT_COUNT = 5;
    private boolean bEnqueue;
    /**
     * Set true in onDestroy so the receiver only logs broadcasts that arrive afterwards.
     */
    private boolean isFinishing = false;
    /**
     * Start id of the latest onStartCommand; -1 means there is none, and StopService then calls
     * the plain stopSelf().
     */
    private int mServiceStartId = -1;

    private DownloadManager downloadManager;

    /**
     * Shared between the main thread, which adds in onStartCommand, and the handler thread, which
     * removes in downloadProcess; both sides change it only while holding its lock.
     */
    private ArrayList<DownloadWorkInfo> downLoadWorkQueue = new ArrayList<DownloadWorkInfo>();
    private String order = MediaStore.Audio.Media.TITLE;

    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // msg.obj is the volume type boxed by sendDownloadStart.
            downloadProcess((Integer) msg.obj);
            // The service stops once a batch leaves the queue empty.
            if (!isDownloading())
                StopService();
        }
    }

    private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        // Counts ACTION_DOWNLOAD_COMPLETE broadcasts received while the service is alive.
        int nCompleteCount = 0;

        @Override
        public void onReceive(Context context, Intent intent) {
            ELog.i(ELog.getHashMap("intent", intent));
            final String action = intent.getAction();
            if (isFinishing) {
                ELog.d();
                return;
            }
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                nCompleteCount++;
            }
        }
    };

    /**
     * Removes each listed character in turn with replaceAll, e.g. "A/B: C?" becomes "AB C". Null
     * input gives null, and a failed replacement also returns null.
     */
    public static String checkFileName(String fileName) {
        if (fileName == null)
            return null;

        String result = fileName;
        // Characters that are not allowed in file names
        String regEx[] = new String[] {
                "\\?", "\\/", "\\*", "\\|", "\\\\", "\\\"", "\\:", "\\<", "\\>", "\\#"
        };

        // Each entry is a regex, so characters such as ? and | are escaped to match literally.
        for (int i = 0; i < regEx.length; i++) {
            try {
                result = result.replaceAll(regEx[i], "");
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return result;
    }

    /**
     * One pending download: the source URL, the title shown in the notification, and the
     * destination file name.
     */
    private class DownloadWorkInfo {
        String downloadUrl = "";
        String trackName = "";
        String fileName = "";

        DownloadWorkInfo(String downloadUrl, String trackName, String fileName) {
            this.downloadUrl = downloadUrl;
            this.trackName = trackName;
            this.fileName = fileName;
        }
    }

    /**
     * Runs on the handler thread. It takes entries off the head of the queue one at a time and
     * enqueues a DownloadManager request for each. A failing entry is logged and skipped so the
     * rest still go out. The loop checks the size on every pass, so entries added by a concurrent
     * onStartCommand are drained too.
     */
    private void downloadProcess(int volumeType) {
        try {
            if (downLoadWorkQueue != null && downLoadWorkQueue.size() > 0) {
                int enqueueCount = 0;
                ELog.d("downLoadWorkQueue:" + downLoadWorkQueue.size() + "<==========================");
                do {
                    // Dequeueing
                    DownloadWorkInfo workInfo;
                    synchronized (downLoadWorkQueue) {
                        workInfo = downLoadWorkQueue.get(0);
                        downLoadWorkQueue.remove(0);
                    }
                    if (workInfo != null) {
                        enqueueCount++;
                        try {
                            String downloadUrl = workInfo.downloadUrl;
                            Uri source = Uri.parse(downloadUrl);

                            DownloadManager.Request request = new DownloadManager.Request(source);
                            request.setTitle(workInfo.trackName);
                            // Saves under the public Downloads directory using the sanitized file
                            // name built in onStartCommand.
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                                    workInfo.fileName);
                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                            // Makes sure the Downloads directory exists before the request is
                            // handed to DownloadManager.
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                                    .mkdirs();

                            downloadManager.enqueue(request);
                        } catch (Exception e) {
                            ELog.e("Exception:" + e.getMessage());
                        }
                    }
                } while (downLoadWorkQueue.size() > 0);
                ELog.d("enqueueCount:" + enqueueCount);
            }
        } catch (Exception e) {
            ELog.e("Exception:" + e.getMessage());
        }
    }

    private boolean isDownloading() {
        // Returns true only while entries remain in the queue.
        return downLoadWorkQueue != null && downLoadWorkQueue.size() > 0 ? true : false;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * Drops any pending start message before posting, so back-to-back starts collapse into one
     * drain; the queue itself still holds every added track.
     */
    private void sendDownloadStart(int volumeType) {
        if (mServiceHandler != null) {
            mServiceHandler.removeMessages(0);
            Message msg = mServiceHandler.obtainMessage(0, volumeType);
            mServiceHandler.sendMessage(msg);
        }
    }

    /**
     * stopSelf(startId) stops the service only if no newer start has arrived since, so a later
     * request keeps it running.
     */
    private void StopService() {
        ELog.i("stopSelf:" + mServiceStartId);
        if (mServiceStartId != -1)
            stopSelf(mServiceStartId);
        else
            stopSelf();
    }

    @Override
    public void onCreate() {
        ELog.d("onCreate");
        isFinishing = false;

        if (downloadManager == null) {
            downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        }

        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(mIntentReceiver, iFilter);

        HandlerThread thread = new HandlerThread("ServiceStartArguments",
                Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
    }

    @Override
    public void onDestroy() {
        ELog.d("onDestroy");
        MusicUtils.unregisterReceiverSafe(this, mIntentReceiver);
        isFinishing = true;
        mServiceStartId = -1;
        if (mServiceHandler != null)
            mServiceHandler.removeCallbacksAndMessages(null);
        if (mServiceLooper != null)
            mServiceLooper.quit();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ELog.d("onStartCommand:" + startId);

        // The new startId is already the most recent, so this stop under the previous id does not
        // end the service; it only records that the earlier start is done.
        if (mServiceStartId != -1) {
            stopSelf(mServiceStartId);
        }
        mServiceStartId = startId;

        long[] mediaIds = intent.getLongArrayExtra(EXTRA_DOWNLOAD_LIST);
        int volumeType = intent.getIntExtra(EXTRA_VOLUME_TYPE, 7);

        int i;
        // For ids {3, 7, 9} this builds "_id IN (3,7,9)", with commas between ids but none after
        // the last.
        StringBuilder where = new StringBuilder();
        where.append(MediaStore.Audio.Media._ID + " IN (");
        for (i = 0; i < mediaIds.length; i++) {
            where.append(mediaIds[i]);
            if (i != mediaIds.length - 1) {
                where.append(",");
            }
        }
        where.append(")");

        DownloadWorkInfo workInfo;
        // Querying
        String mp3Url = "";
        String trackName = "";
        String extName = "";
        String fileName = "";
        int enqueueCount = 0;
        Cursor c = null;
        try {
            Uri contentUri = null;
            // Volume type 8 is the home cloud volume
            if (volumeType == 8) {
                ELog.i("homecloud download");
                contentUri = SmartShareMediaStore.Audio.Media.getContentUri("homecloud");
            } else {
                ELog.i("smartshare download");
                contentUri = SmartShareMediaStore.Audio.Media.getContentUri("smartshare");
            }
            c = MusicUtils.query(SmartShareDownloadService.this, contentUri, ccols, where
                    .toString(), null, order);

            // With no matching rows nothing is queued, and the toast reports 0.
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                int mp3UrlColumnIndex = c
                        .getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA);
                int trackNameIndex = c.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.TITLE);
                int extNameIndex = c
                        .getColumnIndexOrThrow("file_extension");

                do {
                    mp3Url = c.getString(mp3UrlColumnIndex);
                    trackName = c.getString(trackNameIndex);
                    trackName = checkFileName(trackName);
                    extName = c.getString(extNameIndex);
                    // Title "Song?" with extension "flac" gives "Song.flac"; with no extension
                    // stored the name falls back to "Song.mp3".
                    if (extName != null) {
                        fileName = trackName + "." + extName;
                    } else {
                        fileName = trackName + ".mp3";
                    }
                    workInfo = new DownloadWorkInfo(mp3Url, trackName, fileName);
                    synchronized (downLoadWorkQueue) {
                        // Counts rows added during this call; the toast shows this number.
                        enqueueCount++;
                        // Enqueueing
                        downLoadWorkQueue.add(workInfo);
                    }
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            ELog.e("Exception:" + e.getMessage());
            // On a failure partway through, tracks already queued are still started, and the toast
            // reports how many got in before the error.
            if (c != null && !c.isClosed()) {
                c.close();
            }
            sendDownloadStart(volumeType);
            String Msg = String.format(getResources().getString(R.string.download_toast),
                    enqueueCount, "");
            MusicUtils.showToast(SmartShareDownloadService.this, Msg);
            return START_NOT_STICKY;
        } finally {
            // Closes the cursor on the normal path; the check skips a cursor the catch block has
            // already closed.
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        sendDownloadStart(volumeType);
        String Msg = String.format(getResources().getString(R.string.download_toast),
                enqueueCount, "");
        MusicUtils.showToast(SmartShareDownloadService.this, Msg);
        // START_NOT_STICKY: if the process is killed, the service is not recreated until it is
        // started again.
        return START_NOT_STICKY;
    }
}
