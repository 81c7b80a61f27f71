/*
 * A sliding player view that builds dialogs for the current track and hands work off to other
 * apps. It offers a track menu that leads to media search or detail screens, an add-to-playlist
 * picker, a favorite button state, external search app lookups and a share-to-device launch. The
 * dialog handlers read mTrackInfo and the playback service through MusicServiceHelper, so the
 * track must be set before showDialog or searchForDialog runs. mPlayType is shared state: 900
 * gates favorite lookups and the dismiss listener's early return, and the listener sets it before
 * finishing the activity. Started activities report back to the hosting Activity under request
 * codes 800 and 801, and onDetachedFromWindow stops seek bar updates and device discovery and
 * unregisters the SmartShare listener.
 */
package com.lge.music.ui.slidingplayer;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.Toolbar;
import com.lge.music.R;
import com.lge.music.app.CreatePlaylist;
import com.lge.music.app.ITopButton;
import com.lge.music.cloud.CloudMusicUtils;
import com.lge.music.data.PlaylistInfo;
import com.lge.music.data.ringtone.OnCopyCompletedListener;
import com.lge.music.playback.IMediaPlaybackService;
import com.lge.music.playback.MediaPlaybackServiceCallbackStub;
import com.lge.music.playback.model.TrackInfo;
import com.lge.music.provider.MusicStore;
import com.lge.music.smartshare.SmartShareUtils;
import com.lge.music.ui.common.recyclerview.OnStartDragListener;
import com.lge.music.ui.player.OnPlayerAlbumArtListener;
import com.lge.music.util.ELog;
import com.lge.music.util.LDBUtils;
import com.lge.music.util.MusicServiceHelper;
import com.lge.music.util.MusicUtils;
import com.lge.music.util.PlaylistUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * The same view receives playback service callbacks, toolbar menu clicks, album art events, drag
 * starts, top-button events and copy-completion events, and so shares its fields across all of
 * them.
 */
public class SlidingPlayerLayout extends RelativeLayout
		implements MediaPlaybackServiceCallbackStub.OnPlaybackServiceListener,
			MusicUtils.Defs, Toolbar.OnMenuItemClickListener,
			OnPlayerAlbumArtListener,
			OnStartDragListener,
			ITopButton,
			OnCopyCompletedListener {
	
	/** attr = state_favorite on* */
	private static final int STATE_FAVORITE_ON[] = {R.attr.state_favorite_on, -R.attr.state_favorite_off};
	/**
	 * Mirror of the on state: each array sets one favorite attribute and negates the other, so
	 * setImageState always switches the selector between exactly two states.
	 */
	private static final int STATE_FAVORITE_OFF[] = {-R.attr.state_favorite_on, R.attr.state_favorite_off};
	
	/**
	 * Holds the last dialog opened from the track menu or the search-for menu; each new show
	 * overwrites it without dismissing the earlier one.
	 */
	private AlertDialog mCurrentDialog;
	
	private ImageView mFavoriteButton;
	
	/**
	 * Compared against 900 in several places: getFavoriteValue queries the store only when it
	 * equals 900, and the dismiss listener returns early once it is 900.
	 */
	private int mPlayType;
	
	/**
	 * Non-null while the add-to-playlist dialog is up; showPlaylistDialog refuses to open a second
	 * one, and the dialog's dismiss listener clears it.
	 */
	private AlertDialog mPlaylistDialog;
	/**
	 * Supplies the title, artist, album and id used by the menu title, media search and share
	 * paths; those methods dereference it without a null check.
	 */
	private TrackInfo mTrackInfo;
	
	/**
	 * Unregistered in onDetachedFromWindow so SmartShareUtils no longer keeps a listener tied to
	 * this view.
	 */
	private SmartShareUtils.ISmartShareProviderIF mISmartShareProviderIF = new IPlayerSmartShareProviderIF();
	
	/**
	 * Ends the activity when playback is still preparing but not yet playing. It stops the service
	 * and clears its queue first, then marks mPlayType as 900 so that later dismissals do nothing.
	 */
	class OnDismissListener implements DialogInterface.OnDismissListener {

		@Override
		public void onDismiss(DialogInterface dialog) {
			ELog.i();
			
			if (mPlayType == 900)
				return ;
			
			boolean isPreparing = MusicServiceHelper.isPreparing();
			boolean isPlaying = MusicServiceHelper.isPlaying();
			ELog.d("isPreparing = " + isPreparing);
			ELog.d("isPlaying = " + isPlaying);
			
			// Example: isPreparing true and isPlaying false leads to stop, clear and finish. If
			// playback has started, or preparing has ended, the dismissal leaves playback alone.
			if (isPreparing && !isPlaying) {
				MusicServiceHelper.stop();
				MusicServiceHelper.clearQueue();
				
				// Set before finish, so a second dismissal while the activity closes returns at
				// the early check instead of stopping the service again.
				mPlayType = 900;
				
				((Activity) getContext()).finish();
			}
		}
		
	}
	
	/**
	 * Builds the track context menu titled with the current track. When MusicUtils.mPlayType is
	 * 901 the list holds only the search entry; otherwise a details entry follows at index 1. Each
	 * click is handled before the menu is dismissed.
	 */
	private void showDialog() {
		ELog.i();
		AlertDialog.Builder alert_builder = new AlertDialog.Builder(getContext());
		String title = mTrackInfo.getTitle();
		alert_builder.setTitle(title);
		try {
			if (MusicUtils.mPlayType == 901) {
				alert_builder.setItems(
						new String[] { getContext().getString(R.string.search_title) },
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (which == 0)
									showSearchForDialog();
								
								dialog.dismiss();
							}
						});
			} else {
				alert_builder.setItems(
						new String[] {
							getContext().getString(R.string.search_title),
							getContext().getString(R.string.detail_menu),
						},
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (which == 0) {
									showSearchForDialog();
								}
								else if (which == 1) {
									LDBUtils.sendLog(getContext(), "Music_ContextMenu", "Details");
									showDetailAlbumartDialog();
								}
								
								dialog.dismiss();
							}
						});
			}
		}
		catch (Exception e) {
			// A failure while building the items is only logged; the builder is still shown below,
			// possibly with a title and no items.
			ELog.e(e.toString());
		}
		mCurrentDialog = alert_builder.show();
	}
	
	/**
	 * Returns false without showing anything when isMusic() reports a non-music track. Each
	 * position maps to a searchForDialog code by adding one: 0 is song (1), 1 is artist (2), 2 is
	 * album (3). The order of R.array.sp_SEARCHFOR_INFORM_SHORT must therefore match.
	 */
	private boolean showSearchForDialog() {
		ELog.i();
		if (!isMusic()) {
			return false;
		}
		String[] items = getResources().getStringArray(R.array.sp_SEARCHFOR_INFORM_SHORT);
		AlertDialog.Builder alert_builder = new AlertDialog.Builder(getContext());
		String title = getContext().getString(R.string.search_for);
		alert_builder.setTitle(title);
		alert_builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) { // search for song
					LDBUtils.sendLog(getContext(), "Music_ContextMenu", "SearchForSong");
					searchForDialog(1);
				} else if (which == 1) { // search for artist
					LDBUtils.sendLog(getContext(), "Music_ContextMenu", "SearchForArtist");
					searchForDialog(2);
				} else if (which == 2) { // search for album
					LDBUtils.sendLog(getContext(), "Music_ContextMenu", "SearchForAlbum");
					searchForDialog(3);
				}
				dialog.dismiss();
			}
		});
		mCurrentDialog = alert_builder.show();
		return true;
	}
	
	/**
	 * Chooses the detail screen by MusicUtils.mPlayType: 901 uses the SmartShare detail view, 902
	 * and 903 the cloud one, and any other value the local one. All of them use the service's
	 * current audio id rather than mTrackInfo.
	 */
	private boolean showDetailAlbumartDialog() {
		ELog.i();
		if (!isMusic()) {
			return false;
		}
		long audioId = MusicServiceHelper.getCurrentAudioId();
		if (MusicUtils.mPlayType == 901)
			MusicUtils.smartShareDisplayDetailInfo(getContext(), audioId, MusicUtils.mPlayType);
		else if (MusicUtils.mPlayType == 902 ||
				MusicUtils.mPlayType == 903)
			CloudMusicUtils.displayDetailInfo(getContext(), audioId);
		else
			MusicUtils.displayDetailInfo(getContext(), audioId);
		return true;
	}
	
	/**
	 * Opens a media search chooser for the current track.
	 *
	 * @param searchItem 1 = song, 2 = artist, 3 = album.
	 */
	private boolean searchForDialog(final int searchItem) {
		ELog.i("searchItem = " + searchItem);
		final String artist = mTrackInfo.getArtist();
		String albumTitle = mTrackInfo.getAlbumTitle();
		final String title = mTrackInfo.getTitle();
		final long audioId = mTrackInfo.getAudioId();
		// A track whose album and artist are both unknown and whose title starts with recording
		// counts as a non-music recording, so no search is started.
		if ("<unknown>".equals(albumTitle)
				&& "<unknown>".equals(artist)
				&& title != null && title.startsWith("recording")) {
			// not music
			return false;
		}
		// A negative id cannot form a media URI, so the method stops here.
		if (audioId < 0) {
			return false;
		}
		Uri uri = ContentUris.withAppendedId(MusicStore.Audio.Media.EXTERNAL_CONTENT_URI, audioId);
		String[] projection = { "is_music" };
		// Reads the store's is_music column for this id. A row holding 0 aborts the search, while
		// a null cursor or a missing row leaves the track treated as music.
		Cursor c = MusicUtils.query(getContext(), uri, projection, null, null, null);
		boolean ismusic = true;
		if (c != null) {
			if (c.moveToFirst() && c.getInt(0) == 0) {
				ismusic = false;
			}
			c.close();
		}
		if (!ismusic) {
			return false;
		}
		boolean isvalidartist = (artist != null) && !"<unknown>".equals(artist);
		boolean isvalidalbum = (albumTitle != null) && !"<unknown>".equals(albumTitle);
		String mime;
		String query;
		String title2;
		// Chooses the search focus. Example: searchItem 3 with artist Foo and album Bar gives
		// query Foo Bar, album focus and chooser title Bar. An artist or album search that lacks a
		// valid artist or album falls through to the song branch.
		if (isvalidartist && searchItem == 2) {
			mime = "vnd.android.cursor.item/artist";
			query = artist;
			title2 = query;
		} else if (isvalidalbum && searchItem == 3) {
			query = isvalidartist ? (artist + " " + albumTitle) : albumTitle;
			mime = "vnd.android.cursor.item/album";
			title2 = albumTitle;
		} else if (searchItem == 1 || !(isvalidartist && isvalidalbum)) {
			// Returns true even though no chooser opens when the title is missing or unknown.
			if (title == null || "<unknown>".equals(title)) {
				return true;
			}
			query = isvalidartist ? (artist + " " + title) : title;
			mime = "audio/*";
			title2 = title;
		} else {
			// Reached only when both artist and album are valid and searchItem is none of 1, 2 or
			// 3. Any other code with a missing artist or album still runs a song search.
			throw new RuntimeException("shouldn't be here");
		}
		String text = getContext().getString(R.string.mediasearch, title2);
		Intent i = new Intent();
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setAction("android.intent.action.MEDIA_SEARCH");
		i.putExtra("query", query);
		// Artist and album extras are added only when valid, but the title extra is always sent,
		// even when it is null.
		if (isvalidartist) {
			i.putExtra("android.intent.extra.artist", artist);
		}
		if (isvalidalbum) {
			i.putExtra("android.intent.extra.album", albumTitle);
		}
		i.putExtra("android.intent.extra.title", title);
		i.putExtra("android.intent.extra.focus", mime);
		getContext().startActivity(Intent.createChooser(i, text));
		return true;
	}
	
	/**
	 * Lists the playlists from PlaylistUtils and adds the service's current audio id to the one
	 * picked. When mPlayType is 901 only the first entry is offered, so the list must then be
	 * non-empty. A null list shows nothing.
	 */
	private void showPlaylistDialog() {
		ELog.i();
		if (mPlaylistDialog != null) {
			ELog.w("showPlaylistDig is showing");
			return ;
		}
		
		ArrayList<PlaylistInfo> playlist = PlaylistUtils.getPlaylistArray(getContext());
		if (playlist != null) {
			String[] stringItems;
			if (mPlayType == 901) {
				stringItems = new String[1];
				stringItems[0] = playlist.get(0).getPlaylistName();
			} else {
				int size = playlist.size();
				stringItems = new String[size];
				for (int i = 0; i < size; ++i)
					stringItems[i] = playlist.get(i).getPlaylistName();
			}
			
			// Each row gets a start padding from R.dimen.padding_x_offset, a fixed end padding of
			// 25 px, two lines and an end ellipsis, so long names wrap once and then truncate.
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					getContext(),
					android.R.layout.simple_list_item_1,
					android.R.id.text1,
					stringItems)
					{
					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
					View view = super.getView(position, convertView, parent);
					int x_offset = (int)getResources().getDimension(R.dimen.padding_x_offset);
					TextView text1 = (TextView)view.findViewById(android.R.id.text1);
					text1.setHorizontalFadingEdgeEnabled(true);
					text1.setPaddingRelative(x_offset, 0, 25, 0);
					text1.setLines(2);
					text1.setEllipsize(TextUtils.TruncateAt.END);
					return view;
					                      
					}};
					
			// The current id is captured once when the dialog opens, so a track change while it is
			// up still adds the earlier song.
			final long[] songList = new long[1];
			songList[0] = MusicServiceHelper.getCurrentAudioId();
			
			AlertDialog.Builder alertbld = new AlertDialog.Builder(getContext());
			
			alertbld.setTitle(R.string.add_to_playlist);
			alertbld.setAdapter(adapter, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which indexes the full playlist array; with the single-entry 901 list, index
					// 0 still maps to the first entry and so matches the label shown.
					PlaylistInfo playlistInfo = playlist.get(which);
					String playlistType = playlistInfo.getPlaylistType();
					
					ELog.d("playlistType = " + playlistType);
					
					// Dispatch on the entry's type. now_playing appends to the queue, and favorite
					// adds the song, announces the state and refreshes the button. new opens
					// CreatePlaylist with request 801, and user reads the playlist id from the
					// entry's intent extra, defaulting to 0. Other types are ignored.
					if ("now_playing".equals(playlistType)) {
						PlaylistUtils.addToCurrentPlaylist(getContext(), songList);
					} else if ("favorite".equals(playlistType)) {
						PlaylistUtils.addToFavoritePlaylist(getContext(), songList);
						toggleFavorite();
						setFavoriteButtonImage();
					} else if ("new".equals(playlistType)) {
						Intent intent = new Intent();
		        		intent.setClass(getContext(), CreatePlaylist.class);
		        		((Activity) getContext()).startActivityForResult(intent, 801);
					} else if ("user".equals(playlistType)) {
						long playlistId = playlistInfo.getPlaylistIntent().getLongExtra("playlist", 0);
						PlaylistUtils.addingItems(getContext(), songList, playlistId);
					}
				}
			});
			// Clearing the field on dismiss is what lets the picker open again; without it, every
			// later call would hit the is-showing guard.
			mPlaylistDialog = alertbld.show();
			mPlaylistDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					mPlaylistDialog = null;
				}
			});

		}
		
	}
	
	/**
	 * Reflects getFavoriteValue in both the image state and the content description that
	 * accessibility services read.
	 */
	private void setFavoriteButtonImage() {
		if (getFavoriteValue()) {
			mFavoriteButton.setContentDescription(getContext().getString(R.string.menu_removeStar));
			mFavoriteButton.setImageState(STATE_FAVORITE_ON, true);
			ELog.d("STATE_FAVORITE_ON");
		} else {
			mFavoriteButton.setContentDescription(getContext().getString(R.string.sp_menu_item_favorite_NORMAL));
			mFavoriteButton.setImageState(STATE_FAVORITE_OFF, true);
			ELog.d("STATE_FAVORITE_OFF");
		}
	}
	
	/**
	 * Announces the current favorite state through talkback when accessibility is enabled. It does
	 * not change the stored favorite, so callers must update the store before calling it.
	 */
	private void toggleFavorite() {
		// send talkback event
		final AccessibilityManager am = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
		if (am.isEnabled()) {
			if (getFavoriteValue()) {
				MusicUtils.sendTalkBackEvent(getContext(),getResources().getText(
						R.string.sp_favorite_on_NORMAL).toString());
			} else {
				MusicUtils.sendTalkBackEvent(getContext(),getResources().getText(
						R.string.sp_favorite_off_NORMAL).toString());
			}
		}
	}
	
	/**
	 * Reads is_favorite for the service's current audio id. It returns false when mPlayType is not
	 * 900, when the cursor is null, or on any exception, such as one raised by a missing service
	 * or by reading an empty result.
	 */
	private boolean getFavoriteValue() {
		if (mPlayType != 900) {
			return false;
		}
		
		boolean favoriteValue = false;
		
		Cursor cursor = null;
		try {
			long id = MusicServiceHelper.getService().getAudioId();
			String[] projection = new String[] {
				"is_favorite",
			};
			// The id is a long from the service, so concatenation yields a selection such as
			// _id=42.
			String whereClause = "_id" + "=" + id;
			
			cursor = getContext().getContentResolver().query(MusicStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, whereClause, null, null);
			if (cursor == null) {
				ELog.e("getFavoriteValue ERROR Cursor is null");
				return false;
			}
			cursor.moveToFirst();
			int isFavorite = cursor.getInt(cursor.getColumnIndexOrThrow("is_favorite"));
			if (isFavorite == 1) {
				favoriteValue = true;
			}
		} catch (Exception e) {
			ELog.e("getFavoriteValue ERROR :: " + e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return favoriteValue;
	}
	
	/**
	 * Searches the current artist and title in the package named in the code. If it is installed,
	 * it opens a search URI with the UTF-8 encoded text. Otherwise it shows a toast under a
	 * restricted profile or opens the Play Store listing. A null or unknown title starts nothing.
	 */
	private void connectYouku() {
		IMediaPlaybackService service = MusicServiceHelper.getService();
		if (service == null)
			return;
		
		try {
			String artistName = service.getArtistName();
        	String trackName = service.getTrackName();
        	if (trackName == null || "<unknown>".equals(trackName)) {
        		return;
        	}
        	boolean isvalidartist = (artistName != null) && !"<unknown>".equals(artistName);
        	// Example: artist A and track T give the search text A T, while an unknown artist
        	// leaves just T.
        	if (isvalidartist) {
        		trackName = artistName + " " + trackName;
        	}
        	ELog.d("searchString:" + trackName);
        	
        	if (appInstalledOrNot(getContext(), "com.youku.phone")) {
        		// check if package is disabled. if yes, direct to app info to enable it
        		if (MusicUtils.isPackageDisabled(getContext(), "com.youku.phone")) {
        			ELog.i("youku package disable direct to enable it");
        			MusicUtils.createAppEnablePopup(getContext(), "com.youku.phone");
        		}
        		// The enable popup, when shown, does not stop the flow; the search intent below is
        		// still sent in the same call.
        		ELog.i("youku apk already installed in phone");

        		// If encoding throws, encString stays null and the URL carries the text null in
        		// its query.
        		String encString = null;
				try {
        			encString = URLEncoder.encode(trackName, "UTF-8");
        		} catch (UnsupportedEncodingException e) {
        			ELog.i("Exception: " + e.getMessage());
        		}
				
        		String url = "youku://search?q=" + encString + "&source=LG";
        		ELog.i("jdoe Enc string and URL: "+ encString + url);
        		
        		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				
				i.setFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP |
				android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
				
				getContext().startActivity(i);
        	} else { // youku is not installed in device
        		if (MusicUtils.isRestrictedProfile(getContext())) {
        			Toast.makeText(getContext(), R.string.restricted_profile_menuOption_notAvailable, Toast.LENGTH_SHORT).show();
        		} else {
    	    		// direct to google playstore to download this app
    				ELog.i("YouKu is not installed, direct to playstore");
    	    		MusicUtils.downloadFromPlaystore(getContext(), "com.youku.phone");
        		}
        	}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			ELog.e(e.toString());
		}
	}
	
	// check if app installed
    private boolean appInstalledOrNot(Context context, String uri) {
		// The argument is a package name. NameNotFoundException from getPackageInfo is the only
		// signal that it is not installed.
		PackageManager pm = context.getPackageManager();
		boolean app_installed = false;
		try {
			pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			
			app_installed = true;
		}
		catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}
	
    /**
     * Returns true only when the package exists and carries FLAG_SYSTEM; a failed lookup of any
     * kind is logged and yields false.
     */
    private boolean isSystemApp(String packageName) {
    	try {
	    	ApplicationInfo ai = getContext().getPackageManager().getApplicationInfo(packageName, 
	    			PackageManager.GET_META_DATA);
	    	if (ai != null && (ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
	    		return true;
    	} catch (PackageManager.NameNotFoundException e) {
    		ELog.w(e.toString());
    	} catch (Throwable e) {
    		ELog.w(e.toString());
    	}
    	return false;
    }

	/**
	 * The cleanup must run on detach so seek bar updates and push-device discovery stop once the
	 * view leaves the window.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		terminateSeekBarUpdate();
		stopFindPushControlDevices();
		SmartShareUtils.unregisterListener(mISmartShareProviderIF);
	}

    /**
     * Returns null when the package is not installed.
     */
    private String getVersionName(Context context, String uri) {
		PackageManager pm = context.getPackageManager();
		String version = null;
		try {
			version = pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES).versionName;
		}
		catch (PackageManager.NameNotFoundException e) {
			version = null;
		}
		return version;
	}
	
    /**
     * Follows the same flow as connectYouku, but sends the text as the query extra of a SEARCH
     * action limited to the YouTube package.
     */
    private void connectYouTube() {
		IMediaPlaybackService service = MusicServiceHelper.getService();
		if (service == null)
			return;
		
		try {
			String artistName = service.getArtistName();
        	String trackName = service.getTrackName();
        	if (trackName == null || "<unknown>".equals(trackName)) {
        		// not music
        		return;
        	}
        	boolean isvalidartist = (artistName != null) && !"<unknown>".equals(artistName);
        	if (isvalidartist) {
        		trackName = artistName + " " + trackName;
        	}
        	ELog.d("searchString:" + trackName);
        	
    		if (appInstalledOrNot(getContext(), "com.google.android.youtube")) {
            	// check if package is disabled. if yes, direct to app info to enable it
            	if (MusicUtils.isPackageDisabled(getContext(), "com.google.android.youtube")) {
            		MusicUtils.createAppEnablePopup(getContext(), "com.google.android.youtube");
            	}
    			// YouTube app is already installed in devices
    			Intent i = new Intent("android.intent.action.SEARCH");
    			i.setPackage("com.google.android.youtube");
    			i.putExtra("query", trackName);
    			
    			i.setFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
                
    			getContext().startActivity(i);
    		} else { // YouTube is not installed in device
    			if (MusicUtils.isRestrictedProfile(getContext())) {
        			Toast.makeText(getContext(), R.string.restricted_profile_menuOption_notAvailable, Toast.LENGTH_SHORT).show();
        		} else {
	        		// direct to google playstore to download this app
	        		ELog.i("YouTube is not installed, direct to playstore");
	        		MusicUtils.downloadFromPlaystore(getContext(), "com.google.android.youtube");
        		}
    		}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			ELog.e(e.toString());
		}
	}
    
	/**
     * call smartShare connect activity to connect Share&Control. 
     * 
     * @param launchType Activity launch type.
     */
	private void launchPlayContent(final int launchType) {
		ELog.d("launchType = " + launchType);
		
		IMediaPlaybackService service = MusicServiceHelper.getService();
		// DRM content is never offered for sharing; the method returns before any intent is built.
		if (isDrmContent()) {
			ELog.w("isDrmContent is false.");
			return ;
		}
		
		try {
			Intent intent = new Intent("com.lge.smartshare.connect_wizard.SELECT_PUSH_DEVICE");
			ArrayList<String> path = new ArrayList<String>();
			final long audioId = mTrackInfo.getAudioId();
			
			String file = MusicUtils.getFilePath(getContext(), audioId);
			// When the store has no path for the id and mPlayType is not 900, the service's
			// current path is used instead. The path extra is left out entirely if both are empty.
			if (TextUtils.isEmpty(file) && mPlayType != 900) {
				ELog.w("file is empty.");
				file = service.getPath();
			}
			
			ELog.d("file = " + file);
			
			if (!TextUtils.isEmpty(file)) {
				path.add(file);
				intent.putExtra("path_for_fileshare", path);
			}
			
			String pushControlCardId = MusicServiceHelper.getPushControlCardId();
			
			ELog.d("pushControlCardId = " + pushControlCardId);
			
			// The renderer card id and the calling package are always sent, even when the card id
			// is null.
			intent.putExtra("renderer_card_id", pushControlCardId);
			intent.putExtra("calling_package", "com.lge.music");
			
			// launchType adds at most one extra: 100001 sends auto_connect false, 100002 sends
			// auto_connect true, 100003 sends no_device true, and other values add none. The
			// result returns to the Activity under request 800.
			switch (launchType) {
			case 100001:
				intent.putExtra("auto_connect", false);
				break;
			case 100002:
				intent.putExtra("auto_connect", true);
				break;
			case 100003:
				intent.putExtra("no_device", true);
				break;
			default:
				break;
			}
			
			((Activity) getContext()).startActivityForResult(intent, 800);
			
		} catch (Exception e) {
			ELog.e(e.toString());
		}
	}

}
