/*
 * Presents the music library to media browser clients as a tree: a fixed root holding four
 * browsable categories, each category listing its albums, artists, playlists or songs, and each
 * album, artist or playlist listing its songs as playable items. On creation the service binds to
 * the playback service. When that binding arrives, it publishes the playback service's media
 * session token and hands over any queue held back until then. Whenever a list of songs is served,
 * the matching tracks are sent to the playback service as its queue, or stored in a pending field
 * until the binding exists.
 */
package com.lge.music.playback;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.media.MediaDescription;
import android.media.browse.MediaBrowser.MediaItem;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.service.media.MediaBrowserService;
import android.text.TextUtils;

import com.lge.music.R;
import com.lge.music.playback.model.MediaItemInfo;
import com.lge.music.playback.model.TrackInfo;
import com.lge.music.util.AvrcpUtils;
import com.lge.music.util.CursorUtils;
import com.lge.music.util.ELog;
import com.lge.music.util.MusicServiceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Music Browser Service.
 * Service for browsing the music library through the bound playback service.
 */
public class MusicBrowserService extends MediaBrowserService implements
        ServiceConnection {
    /**
     * Returned by the bind call in onCreate and passed back in onDestroy to release the same
     * binding.
     */
    private MusicServiceHelper.ServiceToken mServiceToken;
    /**
     * Null until onServiceConnected sets it. createSubItemList checks it to choose between sending
     * a queue at once and parking it in mPendingQueue.
     */
    private IMediaPlaybackService mIMediaPlaybackService;
    /** A queue browsed before the playback service was bound; handed over once it is. */
    private ArrayList<TrackInfo> mPendingQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        ELog.d();

        // Binding completes asynchronously, so until onServiceConnected runs no session token is
        // set and queues are deferred.
        mServiceToken = MusicServiceHelper.bindToService(this, this);
    }

    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        ELog.d("clientPackageName : " + clientPackageName + " / clientUid : " + clientUid);
        // Every client gets the same root id whatever its package or uid, and the root has no
        // extras. onLoadChildren compares parent ids against this id to serve the category list.
        return new BrowserRoot("lg_media_root_id", null);
    }

    @Override
    public void onLoadChildren(String parentMediaId, Result<List<MediaItem>> result) {
        ELog.d("parentMediaId : " + parentMediaId);

        // A null or empty parent id is answered with a null result, not with an empty list.
        if (TextUtils.isEmpty(parentMediaId)) {
            result.sendResult(null);
            return;
        }

        if ("lg_media_root_id".equals(parentMediaId)) {
            result.sendResult(createRootItemList());
        } else {
            result.sendResult(createSubItemList(parentMediaId));
        }
    }

    /**
     * Builds the four top-level entries in the fixed order albums, artists, songs, playlists. Each
     * entry's media id is what a client later passes back as the parent id that createSubItemList
     * resolves.
     */
    private List<MediaItem> createRootItemList() {
        ELog.d();
        List<MediaItem> mediaItems = new ArrayList<MediaItem>();

        String titleAlbums = getString(R.string.albums_title);
        String titleArtist = getString(R.string.artists_title);
        String titleSongs = getString(R.string.tracks_title);
        String titlePlaylists = getString(R.string.playlists_title);

        MediaDescription.Builder albums = new MediaDescription.Builder()
                        .setMediaId("lg_music_albums_id").setTitle(titleAlbums);
        MediaDescription.Builder artists = new MediaDescription.Builder()
                        .setMediaId("lg_music_artists_id").setTitle(titleArtist);
        MediaDescription.Builder songs = new MediaDescription.Builder()
                        .setMediaId("lg_music_songs_id").setTitle(titleSongs);
        MediaDescription.Builder playlists = new MediaDescription.Builder()
                        .setMediaId("lg_music_playlists_id").setTitle(titlePlaylists);

        MediaItem album = new MediaItem(albums.build(), MediaItem.FLAG_BROWSABLE);
        MediaItem artist = new MediaItem(artists.build(), MediaItem.FLAG_BROWSABLE);
        MediaItem song = new MediaItem(songs.build(), MediaItem.FLAG_BROWSABLE);
        MediaItem playlist = new MediaItem(playlists.build(), MediaItem.FLAG_BROWSABLE);

        mediaItems.add(album);
        mediaItems.add(artist);
        mediaItems.add(song);
        mediaItems.add(playlist);

        return mediaItems;
    }

    /**
     * Resolves a parent id into its children. If the id splits into one part, it is a category id
     * and the whole sorted category is listed. If it splits into two or more parts, the first is
     * the category and the second is a numeric id, and that album's, artist's or playlist's songs
     * are listed. For example, the parts albums and "12" list the songs of album 12.
     */
    private List<MediaItem> createSubItemList(String parentMediaId) {
        final String[] hierarchies = AvrcpUtils.getHierarchy(parentMediaId);
        final int size = hierarchies.length;
        ELog.d("length : " + size);

        ArrayList<MediaItemInfo> mediaItemList = null;
        List<MediaItem> mediaItems = new ArrayList<MediaItem>();
        String categoryId = null;
        String categoryName = null;
        int mediaIndex = 0;

        if (size < 2) {
            categoryName = hierarchies[0];
            ELog.d("categoryType : " + categoryName);

            if ("lg_music_songs_id".equals(categoryName)) {
                mediaItemList = AvrcpUtils.getSortedAllSongs(getApplicationContext());
            } else if ("lg_music_albums_id".equals(categoryName)) {
                mediaItemList = AvrcpUtils.getSortedAllAlbums(getApplicationContext());
            } else if ("lg_music_artists_id".equals(categoryName)) {
                mediaItemList = AvrcpUtils.getSortedAllArtists(getApplicationContext());
            } else if ("lg_music_playlists_id".equals(categoryName)) {
                mediaItemList = AvrcpUtils.getSortedAllPlaylists(getApplicationContext());
            } else {
                ELog.d();
            }

        } else {
            categoryName = hierarchies[0];
            categoryId = hierarchies[1];
            ELog.d("categoryType : " + categoryName + " / categoryId : " + categoryId);

            if ("lg_music_albums_id".equals(categoryName)) {
                // The second part must be a decimal long; "12" becomes 12L.
                long baseId = Long.parseLong(categoryId);
                mediaItemList = AvrcpUtils.getSongListForAlbum(getApplicationContext(), baseId);
            } else if ("lg_music_artists_id".equals(categoryName)) {
                long baseId = Long.parseLong(categoryId);
                mediaItemList = AvrcpUtils.getSongListForArtist(getApplicationContext(), baseId);
            } else if ("lg_music_playlists_id".equals(categoryName)) {
                long baseId = Long.parseLong(categoryId);
                mediaItemList = AvrcpUtils
                        .getSongListForPlaylist(getApplicationContext(), baseId);
            } else {
                ELog.d();
            }
        }

        // An unrecognised category leaves the list null, so an empty child list is returned and
        // the queue is not touched.
        if (mediaItemList == null) {
            ELog.d("mediaItemList is null.");
            return mediaItems;
        }

        int mediaItemListSize = mediaItemList.size();
        ELog.d("mediaItemListSize = " + mediaItemListSize);
        // Ids are written in list order through mediaIndex, so the queue built from them follows
        // the order shown to the client.
        long[] audioIds = new long[mediaItemListSize];

        for (MediaItemInfo info : mediaItemList) {
            long id = info.getId();

            audioIds[mediaIndex++] = id;
            String name = info.getName();

            // Under an album, artist or playlist, a child id keeps the category and parent id and
            // adds the song id as a third part, which makes createMediaItemList mark the child
            // playable. At category level, the item's own id becomes the second part with no third
            // part.
            if (size > 1) {
                mediaItems.add(createMediaItemList(categoryName, categoryId, String.valueOf(id),
                        name));
            } else {
                mediaItems.add(createMediaItemList(categoryName, String.valueOf(id), null, name));
            }
        }

        ArrayList<TrackInfo> trackInfoList = CursorUtils.getTrackListFromAudioIds(
                getApplicationContext(), audioIds);

        // Lists of playable songs become the playback queue
        if ("lg_music_songs_id".equals(categoryName) || size > 1) {
            // While unbound, only the latest list is kept; a second browse before the connection
            // replaces the first.
            if (mIMediaPlaybackService == null) {
                mPendingQueue = trackInfoList;
            } else {
                try {
                    mIMediaPlaybackService.setQueueFromAvrcp(trackInfoList);
                } catch (RemoteException e) {
                    ELog.e(e.toString());
                }
            }
        }

        ELog.d("mediaItems.size() = " + mediaItems.size());
        return mediaItems;
    }

    /**
     * Songs-category items and any item with a non-empty sub id are playable. All other items stay
     * browsable, so an album, artist or playlist entry at category level leads to a further
     * onLoadChildren call with its own id.
     */
    private MediaItem createMediaItemList(String type, String id, String subId, String name) {
        String mediaId = AvrcpUtils.createMediaId(type, id, subId);

        MediaDescription.Builder songs = new MediaDescription.Builder();
        songs.setMediaId(mediaId);
        songs.setTitle(name);

        int flag = MediaItem.FLAG_BROWSABLE;

        if ("lg_music_songs_id".equals(type) || !TextUtils.isEmpty(subId)) {
            flag = MediaItem.FLAG_PLAYABLE;
        }

        MediaItem mediaItem = new MediaItem(songs.build(), flag);

        return mediaItem;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        ELog.d();
        // asInterface yields null for a null binder, and the method then stops before touching the
        // token or the queue.
        mIMediaPlaybackService = IMediaPlaybackService.Stub.asInterface(service);

        if (mIMediaPlaybackService == null) {
            ELog.w("mIMediaPlaybackService is null.");
            return;
        }

        try {
            // Publishing the playback service's session token lets browser clients control that
            // session. A null token leaves no token set.
            MediaSession.Token token = mIMediaPlaybackService.getMediaSessionToken();
            if (token != null) {
                setSessionToken(token);
            }
        } catch (RemoteException e) {
            ELog.e(e.getMessage());
        }

        // The pending queue is delivered once and cleared even if the remote call throws, so a
        // later connection does not resend it.
        if (mPendingQueue != null) {
            try {
                mIMediaPlaybackService.setQueueFromAvrcp(mPendingQueue);
            } catch (RemoteException e) {
                ELog.e(e.toString());
            }
            mPendingQueue = null;
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        ELog.d();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ELog.d();

        // Releases the binding made in onCreate, using the token stored then.
        MusicServiceHelper.unbindFromService(mServiceToken);
    }

}
