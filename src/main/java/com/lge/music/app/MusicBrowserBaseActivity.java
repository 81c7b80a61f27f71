/*
 * Base activity for the browser screens. It sends the volume keys to the music stream and loads
 * the default list album art on a background thread when none is cached. Each resume re-checks
 * storage status. Memory-trim callbacks clear caches in two tiers. Results for request codes 26,
 * 27 and 51 are handled: deleting the returned tracks, renewing a content right for a returned
 * file path, and confirming a details update.
 */
package com.lge.music.app;

import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;

import com.lge.music.R;
import com.lge.music.data.albumart.AlbumartCacheManager;
import com.lge.music.util.AlbumartUtils;
import com.lge.music.util.DrmUtils;
import com.lge.music.util.ELog;
import com.lge.music.util.MusicUtils;

public class MusicBrowserBaseActivity extends NoStatusbarInLandActivity implements MusicUtils.Defs {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ELog.i();
        super.onCreate(savedInstanceState);
        // While this activity is in front, the hardware volume keys change the music volume.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Runs only when the shared cache has no default list art; the work goes on a new thread
        // so onCreate does not wait for it, and failures are only logged.
        if (AlbumartCacheManager.getListDefaultAlbumArt() == null) {
            Thread 	thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AlbumartUtils.getDefaultArtworkForList(MusicBrowserBaseActivity.this);
                        ELog.i("Added default albumart for list.");
                    }
                    catch(Exception e) {
                        ELog.e(e.toString());
                    }
                }
            });
            thread.start();
        }
    }

    @Override
    protected void onResume() {
        ELog.i();
        super.onResume();

        // Storage is re-checked on every resume, not only on creation, and an error is displayed
        // when the check fails.
        if( !MusicUtils.checkSdcardStatus( MusicBrowserBaseActivity.this ) ) {
            MusicUtils.displayDatabaseError(MusicBrowserBaseActivity.this);
        }
    }

    @Override
    protected void onPause() {
        ELog.i();
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        ELog.i();
        super.onDestroy();
    }

    @Override
    public void onTrimMemory(int level) {
        ELog.d( "level : " + level );
        // At TRIM_MEMORY_COMPLETE (80) or above, the playlist and genre count caches are cleared
        // too; from TRIM_MEMORY_MODERATE (60) up to below that, only the general cached data is
        // cleared. For example, level 60 takes the second branch, and lower levels clear nothing.
        if ( level >= ComponentCallbacks2.TRIM_MEMORY_COMPLETE) {
            MusicUtils.clearAllCachedData();
            MusicUtils.clearPlaylistCountCache();
            MusicUtils.clearGenreCountCache();
        } else if ( level >= ComponentCallbacks2.TRIM_MEMORY_MODERATE ) {
            MusicUtils.clearAllCachedData();
        }
        
        super.onTrimMemory(level);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        ELog.d();
        
        // Request codes other than the three handled here are ignored.
        switch(requestCode) {
            case 26 :
                if (resultCode == RESULT_OK) {
                    try {
                        Bundle bundle = intent.getExtras(); 
                        if ( bundle != null ) {
                            // The "items" array holds the ids of the tracks to delete; the toast
                            // and broadcast happen only when deletion reports success, and the
                            // toast count is the array length.
                            long[] track = bundle.getLongArray("items");  
                            if( track != null ) {
                                if ( MusicUtils.deleteTracks(getBaseContext(), track) ) {
                                    final int musicNumbers = track.length;
                                    MusicUtils.showToast(
                                            this,
                                            getResources().getQuantityString(R.plurals.NNNtracksdeleted, musicNumbers,
                                                    Integer.valueOf(musicNumbers)));

                                    // Send data change broadcast
                                    Intent dataChangeIntent = new Intent("com.lge.music.datasetchanged");
                                    // Lets other components know that the music data changed so
                                    // they can reload it.
                                    sendBroadcast(dataChangeIntent);
                                }
                            }
                        }
                    } catch (Exception e) {
                        ELog.e(e.toString());
                    }
                }
                break;
            case 27 :
            	ELog.d( "LGUDrm DRM_POPUP_CONTENT_ACT_RIGHT_RENEWAL resultCode" + resultCode);
            	if (resultCode == RESULT_OK) {
            		try {
                        Bundle bundle = intent.getExtras(); 
                        if ( bundle != null ) {
                            String filePath = bundle.getString("filePath");  
                            // The returned file path is passed with this activity's component
                            // name; any failure is caught and logged.
                            DrmUtils.createContentActRightRenewal(filePath,
                            		MusicBrowserBaseActivity.this,
	                                MusicBrowserBaseActivity.this.getComponentName());
                        }
                    } catch (Exception e) {
                        ELog.e(e.toString());
                    }
            	}
                break;
            // Last case, so it needs no break; it shows a toast only on RESULT_OK.
            case 51 :
                if (resultCode == RESULT_OK) {
                    MusicUtils.showToast(this, getString(R.string.sp_details_updated_NORMAL));
                }
        }
    }
    
}
