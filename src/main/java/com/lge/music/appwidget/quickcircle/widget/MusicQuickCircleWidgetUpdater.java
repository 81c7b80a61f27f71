/*
 * Keeps a connection to the music app's playback service and uses it to drive refreshes of the
 * quick circle widget view. Starting or creating the service binds through the shared mConnection,
 * and once connected it hands this service and the binder to the widget view and asks it to
 * update. Music broadcasts and media store changes then lead to view updates, mostly through the
 * performViewUpdater handler, which also retries a failed bind after three seconds. While playback
 * is stopped, a delayed message unbinds after IDLE_DELAY, and matching broadcasts restart that
 * timer. The static sInstance exposes the running service and is cleared in onDestroy.
 */
package com.lge.music.appwidget.quickcircle.widget;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.lge.music.playback.IMediaPlaybackService;
import com.lge.music.provider.MusicStore;

public class MusicQuickCircleWidgetUpdater extends Service {

    /**
     * Message codes for performViewUpdater: 0 refreshes the widget view and 2 makes one more
     * attempt to bind.
     */
    private static final int MSG_VIEW_UPDATE_CIRCULAR_VIEW = 0;
    private static final int MSG_VIEW_UPDATE_BIND_SERVICE = 2;

    /**
     * Set in onCreate, or in onStartCommand if it is null, and cleared in onDestroy;
     * onServiceConnected checks it before touching the view.
     */
    private static MusicQuickCircleWidgetUpdater sInstance = null;
    /**
     * True from onServiceConnected until a disconnect, the idle unbind or onDestroy; callers test
     * it together with mMediaPlaybackService before making remote calls.
     */
    public boolean mIsBound = false;
    private IMediaPlaybackService mMediaPlaybackService = null;
    private MusicQuickCircleWidgetView sMusicWidgetViewCir = null;
    private boolean mIsRegisterReceiver = false;

    private static final String ACTION_FAVORITE_SET_SEND = "musicwidget.setFavorite";
	private static final String ACTION_CLEAR_QUEUE = "com.lge.music.clearQueue";    
    private static final String MUSIC_META_CHANGED = "com.lge.music.metachanged";
    private static final String MUSIC_PLAYBACK_COMPLETE = "com.lge.music.playbackcomplete";
    private static final String MUSIC_PLAYSTATE_CHANGED = "com.lge.music.playstatechanged";
    private static final String MUSIC_QUEUE_CHANGED = "com.lge.music.queuechanged";
    private static final String MUSIC_REFRESH_ALBUMART = "com.lge.music.refreshalbumart";
    /**
     * Milliseconds without playback before the idle unbind, so 60000 is one minute.
     */
    protected static final long IDLE_DELAY = 60000;

    /**
     * Explicit target for every bind in this class, in bindToService and in the retry message.
     */
    static final ComponentName MUSICPLAYER_SRV_NAME = new ComponentName("com.lge.music", "com.lge.music.playback.MediaPlaybackService");


    // Unbinds from the playback service once it has stayed idle
    private Handler mDelayedStopHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Any message triggers the check, so its what value does not matter. Both places
                // that post here first clear the queue, so at most one check is pending. If
                // playback has resumed, the binding is kept.
                if (mIsBound && !mMediaPlaybackService.isPlaying()) {
                    Log.i("MusicQuickCircleProvider", "mDelayedStopHandler : unbind");
                    unbindService(mConnection);
                    mIsBound = false;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Returns null before onCreate has run and after onDestroy.
     */
    public static MusicQuickCircleWidgetUpdater getInstant() {
        return sInstance;
    }

    
	public void bindToService() {
	    Log.i("MusicQuickCircleProvider", "bindToService()");
		Intent intent = new Intent();
		intent.setComponent(MUSICPLAYER_SRV_NAME);
		// A false result means the system could not start the bind, so a retry is posted for 3000
		// ms later; the retry in performViewUpdater binds once and ignores its result.
		if (!bindService(intent, mConnection, Context.BIND_AUTO_CREATE)) {
			if (performViewUpdater != null) {
				performViewUpdater.sendEmptyMessageDelayed(MSG_VIEW_UPDATE_BIND_SERVICE, 3000);
			}
		}
	}

    /**
     * The same connection object is used for binding, for the idle unbind and for the unbind in
     * onDestroy, so all of them refer to one binding.
     */
    public ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.i("MusicQuickCircleProvider", "onServiceConnected()");
            // Wraps the raw binder in the AIDL proxy; calls through it can throw RemoteException
            // if the playback process dies.
            mMediaPlaybackService = IMediaPlaybackService.Stub.asInterface(service);
            mIsBound = true;
            if (sInstance != null && mMediaPlaybackService != null) {
                sMusicWidgetViewCir = MusicQuickCircleWidgetView.getMusicWidgetViewInstance();
                sMusicWidgetViewCir.setContextAndService(sInstance, mMediaPlaybackService);

                if (sMusicWidgetViewCir != null) {
                    sMusicWidgetViewCir.performUpdate();
                }
                // If nothing is playing when the connection arrives, the idle timer is armed. Old
                // messages are cleared first, so the timer always counts the full minute from now.
                try {
                    if (!mMediaPlaybackService.isPlaying()) {
                        mDelayedStopHandler.removeCallbacksAndMessages(null);
                        Message Msg = mDelayedStopHandler.obtainMessage();
                        mDelayedStopHandler.sendMessageDelayed(Msg, IDLE_DELAY);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Called when the playback process dies. The view is given a null service and
            // refreshed so it stops using the dead proxy.
            mIsBound = false;
            mMediaPlaybackService = null;
            Log.i("MusicQuickCircleProvider", "onServiceDisconnected()");
            if (sMusicWidgetViewCir != null) {
                sMusicWidgetViewCir.setContextAndService(sInstance, null);
                sMusicWidgetViewCir.performUpdate();
            }
        }
    };

    /**
     * Built with the looper of the thread that constructs the service, the main thread, so view
     * updates run there.
     */
    private Handler performViewUpdater = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.i("MusicQuickCircleProvider", "performViewUpdater handleMessage() msg.what::" + msg.what);
            switch (msg.what) {
            // The view instance is fetched and wired to the service only when none is held yet;
            // after that the existing one is updated.
            case MSG_VIEW_UPDATE_CIRCULAR_VIEW: {
                if (sMusicWidgetViewCir == null) {
                    sMusicWidgetViewCir = MusicQuickCircleWidgetView.getMusicWidgetViewInstance();
                    sMusicWidgetViewCir.setContextAndService(sInstance, mMediaPlaybackService);
                }
                if (sMusicWidgetViewCir != null) {
                    sMusicWidgetViewCir.performUpdate();
                }
                break;
            }
            
            case MSG_VIEW_UPDATE_BIND_SERVICE:
                Intent intent = new Intent();
                intent.setComponent(MUSICPLAYER_SRV_NAME);
                bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
                break;

            default:
                break;
            }
        }
    };

    private BroadcastReceiver intentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i("MusicQuickCircleProvider", "intentReceiver onReceive() action::" + action);

            // Broadcasts without an action are ignored.
            if (action == null) {
                return;
            }

            // These playback events need the service. When it is not bound, a bind is started
            // instead of an update, and onServiceConnected performs the update once the connection
            // exists.
            if (action.equals(MUSIC_REFRESH_ALBUMART)
            		|| action.equals(MUSIC_META_CHANGED)
            		|| action.equals(MUSIC_PLAYSTATE_CHANGED) 
            		|| action.equals(MUSIC_PLAYBACK_COMPLETE) 
            		|| action.equals(ACTION_CLEAR_QUEUE) 
            		|| action.equals(MUSIC_QUEUE_CHANGED) ) {

                if ( (mMediaPlaybackService == null || !mIsBound) ) {
                    bindToService();
                    return;
                }

                // Removing any queued refresh before posting merges bursts into one. For example,
                // metachanged and playstatechanged that arrive back to back before the handler
                // runs produce a single performUpdate.
                performViewUpdater.removeMessages(MSG_VIEW_UPDATE_CIRCULAR_VIEW);	
                performViewUpdater.sendEmptyMessageDelayed(MSG_VIEW_UPDATE_CIRCULAR_VIEW, 0);

                try {
                    // Each handled event while stopped restarts the one-minute idle countdown.
                    if (!mMediaPlaybackService.isPlaying()) {                
                        Log.i("MusicQuickCircleProvider", "send mDelayedStopHandler");
                        mDelayedStopHandler.removeCallbacksAndMessages(null);
                        Message Msg = mDelayedStopHandler.obtainMessage();
                        mDelayedStopHandler.sendMessageDelayed(Msg, IDLE_DELAY);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else if(action.equals(MUSIC_QUEUE_CHANGED) || action.equals("android.intent.action.CONFIGURATION_CHANGED")
                    || action.equals("android.intent.action.LOCALE_CHANGED")){
                performViewUpdater.removeMessages(MSG_VIEW_UPDATE_CIRCULAR_VIEW);
                performViewUpdater.sendEmptyMessage(MSG_VIEW_UPDATE_CIRCULAR_VIEW);

            } else if (action.equals("android.intent.action.ACTION_SHUTDOWN")) {
                // The view drops its service reference before stopSelf, which leads to onDestroy
                // releasing the binding and receivers.
                if (sMusicWidgetViewCir != null) {
                    sMusicWidgetViewCir.setContextAndService(sInstance, null);
                }
                stopSelf();
            }
        }
    };

    /**
     * Observes the media store, so library edits refresh the view right away on the main thread,
     * outside the handler's merging.
     */
    private ContentObserver mMediaDataObserver = new ContentObserver(
            new Handler()) {

        @Override
        public void onChange(boolean selfChange) {
            Log.i("MusicQuickCircleProvider", "_mediaDataObserver onChange()");

            if (sMusicWidgetViewCir != null) {
                sMusicWidgetViewCir.performUpdate();
            }
            super.onChange(selfChange);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service; it only runs as a started
        // service.
        return null;
    }

    @Override
    public void onCreate() {
        Log.i("MusicQuickCircleProvider", "onCreate() _service::" + mMediaPlaybackService);
        super.onCreate();
        // Set before binding because onServiceConnected does nothing to the view while sInstance
        // is null.
        sInstance = this;
        if (mMediaPlaybackService == null || !mIsBound) {
            bindToService();
        }

        onRegisterReceiver();
    }

    private void onRegisterReceiver() {
        Log.i("MusicQuickCircleProvider", "onResisteReceiver() _isRegisterReceiver::" + mIsRegisterReceiver);
        // The flag prevents a double registration; the content observer is registered inside the
        // same guard, so it is added at most once per instance.
        if (!mIsRegisterReceiver) {
            IntentFilter commandFilter = new IntentFilter();
            commandFilter.addAction(MUSIC_META_CHANGED);
            commandFilter.addAction(MUSIC_PLAYBACK_COMPLETE);
	        commandFilter.addAction(MUSIC_PLAYSTATE_CHANGED);
	        commandFilter.addAction("android.intent.action.ACTION_SHUTDOWN");
	        commandFilter.addAction(MUSIC_QUEUE_CHANGED);
	        commandFilter.addAction(ACTION_CLEAR_QUEUE);
	        commandFilter.addAction(ACTION_FAVORITE_SET_SEND);
            commandFilter.addAction("android.intent.action.LOCALE_CHANGED");
            commandFilter.addAction("com.lge.music.refreshalbumart");
            // No broadcaster permission is required and no handler is passed, so onReceive runs on
            // the main thread.
            registerReceiver(intentReceiver, commandFilter, null, null);
            mIsRegisterReceiver = true;

            setMediaDataObserver(this);
        }
    }

    @Override
    public void onDestroy() {
        Log.i("MusicQuickCircleProvider", "onDestroy()");
        super.onDestroy();
        // The receiver step is guarded by its flag, so a service that never registered is not
        // unregistered. Unbinding also covers a binding that is pending or was disconnected.
        if (mIsRegisterReceiver) {
            unregisterReceiver(intentReceiver);
            mIsRegisterReceiver = false;
        }
        try {
            unbindService(mConnection);
        } catch (IllegalArgumentException e) {
            // No binding was held, so there is nothing to release.
        }
        mIsBound = false;

        // Removes the observer so media store changes stop calling into the view after the service
        // is gone.
        getContentResolver().unregisterContentObserver(mMediaDataObserver);
        sInstance = null;
        // Pending messages are dropped so a queued retry cannot bind again and no refresh runs
        // after destruction.
        performViewUpdater.removeMessages(MSG_VIEW_UPDATE_BIND_SERVICE);
        performViewUpdater.removeMessages(MSG_VIEW_UPDATE_CIRCULAR_VIEW);
        if (sMusicWidgetViewCir != null) {
            // Clears the shared view instance so the next start fetches a fresh one and wires it
            // to the new service.
            MusicQuickCircleWidgetView.clearMusicQuickCircleWidgetView();
            sMusicWidgetViewCir = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("MusicQuickCircleProvider", "onStartCommand()");
        if (sInstance == null) {
            sInstance = this;
        }
        // A start while unbound begins a bind; the view is then wired with whatever service is
        // held now, possibly null, and the connection wires it again later.
        if (mMediaPlaybackService == null || !mIsBound) {
            bindToService();
        }
        if (sMusicWidgetViewCir == null) {
            sMusicWidgetViewCir = MusicQuickCircleWidgetView.getMusicWidgetViewInstance();
            sMusicWidgetViewCir.setContextAndService(sInstance, mMediaPlaybackService);
        }

        if (intent != null) {
            String action = intent.getAction();
            Log.i("MusicQuickCircleProvider", "action::" + action);
            // The playback viewer action is forwarded only when a track path exists; otherwise the
            // music browser is opened. Any failure, such as a RemoteException from getPath or a
            // failed startActivity, falls back to the browser, and the explicit component then
            // decides which activity opens.
            if ("com.lge.music.PLAYBACK_VIEWER".equals(action)) {
                    Intent intentSend = new Intent();
                    try {
                        if (mIsBound && mMediaPlaybackService != null && mMediaPlaybackService.getPath() != null) {
	                        intentSend.setAction(action);
                        } else {
                            intentSend.setComponent(new ComponentName("com.lge.music", "com.lge.music.app.MusicBrowserActivity"));
                        }
                        intentSend.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intentSend);
                    } catch (Exception e) {
	                    e.printStackTrace();
	                    intentSend.setComponent(new ComponentName("com.lge.music", "com.lge.music.app.MusicBrowserActivity"));
	                    intentSend.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                    startActivity(intentSend);
	                }
            } else if("album_activity".equals(action)){
                try{
                    Intent intentSend = new Intent();
                    intentSend.setComponent(new ComponentName("com.lge.music", "com.lge.music.app.MusicBrowserActivity"));
                    intentSend.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intentSend);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // A refresh is queued on every start, whatever the action.
        performViewUpdater.sendEmptyMessage(MSG_VIEW_UPDATE_CIRCULAR_VIEW);
        // START_STICKY lets the system restart the service after it is killed, and it may then
        // pass a null intent, which is why the intent is checked above.
        return START_STICKY;
    }

    private void setMediaDataObserver(Context context) {
        // Passing true for notifyForDescendants means a change to any row under the external audio
        // URI triggers the observer.
        context.getContentResolver()
                .registerContentObserver(
                        MusicStore.Audio.Media.EXTERNAL_CONTENT_URI, true,
                        mMediaDataObserver);
    }
}
