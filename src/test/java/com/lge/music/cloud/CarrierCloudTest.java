/*
 * Tests the carrier's cloud music against a local HTTP server (OpenApiServer), a session receiver
 * and an upload activity, all from carrier.host. setUp forces the cloud-type property to 1 and
 * then calls MusicConfig.initialize. It clears the CloudMusicUtils statics, points the api
 * property at the server, and seeds two songs. It then installs the carrier package with its
 * upload activity and account, and creates the playback service. Tests reach the cloud songs
 * through launcher menu item 84, which syncs from the server. From there they open playlists,
 * stream, add, delete, upload and recover a lapsed session. Helpers write and read playlists
 * directly through CloudMusicProvider's uris. tearDown stops the server and resets the static
 * CLOUD_TYPE to 0.
 */
package com.lge.music.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static com.lge.music.app.UserSteps.find;
import static com.lge.music.app.UserSteps.follow;
import static com.lge.music.app.UserSteps.row;
import static com.lge.music.app.UserSteps.tap;
import static com.lge.music.app.UserSteps.texts;
import static com.lge.music.app.UserSteps.waitFor;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.music.R;
import com.lge.music.app.CreatePlaylist;
import com.lge.music.app.MusicBrowserActivity;
import com.lge.music.app.MusicFragmentActivity;
import com.lge.music.cloud.provider.music.CloudMusicProvider;
import com.lge.music.config.MusicConfig;
import com.lge.music.host.Host;
import com.lge.music.util.MusicServiceHelper;
import com.lge.music.util.MusicUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import carrier.host.OpenApiServer;
import carrier.host.SessionReceiver;
import carrier.host.UploadActivity;

/**
 * The carrier cloud (U+Box, play type 902) on a phone of that carrier (ro.lge.music.cloud_type 1): its session
 * app and HTTP service are the stand-ins in stubs/carrier/host, the account holds two songs.
 */
@RunWith(RobolectricTestRunner.class)
public class CarrierCloudTest {

    /**
     * One login is used both for the songs seeded on the server and for the device account.
     */
    private static final String LOGIN = "lee@uplus";
    private static final Uri PLAYLISTS = CloudMusicProvider.CloudColumns.PLAYLIST_CONTENT_URI;
    private static final Uri MEMBERS = CloudMusicProvider.CloudColumns.PLAYLIST_MAP_CONTENT_URI;

    private Application mApp;
    private OpenApiServer mServer;
    private MusicBrowserActivity mLauncher;

    @Before
    public void setUp() throws Exception {
        mApp = Host.prepare();
        // Set before MusicConfig.initialize, so the configuration is built with the cloud type on.
        ShadowSystemProperties.override("ro.lge.music.cloud_type", "1");
        MusicConfig.initialize(mApp);
        // The app keeps the session and the last sync time in statics, which outlast a test.
        CloudMusicUtils.mSessionId = null;
        CloudMusicUtils.preLoginId = null;
        CloudMusicUtils.dbLAST_DT = "1";
        mServer = OpenApiServer.start();
        // Set after start, since the server's url is only known once it runs.
        ShadowSystemProperties.override("ro.lge.music.uplusbox_api", mServer.serviceUrl());
        // Each song also carries its byte content, which tappingATrackStreamsIt reads back from
        // the stream url.
        mServer.addSong(LOGIN, "Seoul Rain", "City Lights", "Han River", 200, "seoul rain".getBytes());
        mServer.addSong(LOGIN, "Busan Sun", "City Lights", "Han River", 180, "busan sun".getBytes());
        installCarrierApp();
        // The playback service is created last, after the carrier package and account exist.
        Host.service("com.lge.music.playback.MediaPlaybackService");
    }

    @After
    public void tearDown() {
        OpenApiServer.stop();
        MusicConfig.CLOUD_TYPE = 0;
    }

    /** The carrier's app, built into the phone, signed in with the account. */
    private void installCarrierApp() {
        PackageInfo info = new PackageInfo();
        info.packageName = "lg.uplusbox";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        // FLAG_SYSTEM installs the package as a built-in app.
        info.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        Shadows.shadowOf(mApp.getPackageManager()).installPackage(info);
        ComponentName upload = new ComponentName("lg.uplusbox", UploadActivity.class.getName());
        Shadows.shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(upload);
        IntentFilter filter = new IntentFilter("lg.uplusbox.intent.action.CLOUD_MUSIC_UPLOAD");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Implicit startActivity only resolves to filters with CATEGORY_DEFAULT, so the upload
        // action needs it to reach UploadActivity.
        Shadows.shadowOf(mApp.getPackageManager()).addIntentFilterForActivity(upload, filter);
        Shadows.shadowOf(AccountManager.get(mApp)).addAccount(new Account(LOGIN, SessionReceiver.ACCOUNT_TYPE));
        // Registered with the receiver's own filter, so the app's session requests get answered.
        mApp.registerReceiver(new SessionReceiver(), SessionReceiver.filter());
    }

    private MusicBrowserActivity launch() throws Exception {
        mLauncher = Robolectric.buildActivity(MusicBrowserActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        Host.settle();
        return mLauncher;
    }

    /** The launcher's U+Box menu: the cloud's songs, synced from the service. */
    private MusicFragmentActivity openSongs() throws Exception {
        launch();
        // follow then picks up the activity this menu click started.
        Shadows.shadowOf(mLauncher).clickMenuItem(84);
        MusicFragmentActivity songs = follow(mLauncher, MusicFragmentActivity.class);
        assertTrue(songs.getCurrentFragment() instanceof CloudTrackBrowserFragment);
        View list = ((Fragment) songs.getCurrentFragment()).getView();
        // On failure the message lists every text shown, and waitFor polls until the synced songs
        // appear.
        assertTrue(texts(list).toString(), waitFor(() -> find(list, "Busan Sun") != null));
        return songs;
    }

    /** The Playlists tab's U+Box row. */
    private CloudPlaylistBrowserActivity openPlaylists() throws Exception {
        ViewGroup strip = mLauncher.findViewById(R.id.tab_recycler_view);
        // Clicks every tab whose texts contain "Playlists"; there is no break, so all such tabs
        // are clicked.
        for (int i = 0; i < strip.getChildCount(); i++) {
            if (texts(strip.getChildAt(i)).contains("Playlists")) {
                strip.getChildAt(i).performClick();
            }
        }
        Host.settle();
        // After settling, the current fragment is the Playlists tab, which holds the cloud row.
        tap(((Fragment) mLauncher.getCurrentFragment()).getView(), "U+Box playlists");
        return follow(mLauncher, CloudPlaylistBrowserActivity.class);
    }

    /** A playlist the user made earlier of the synced song. */
    private long playlist(String name, String... titles) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        // insert returns the new row's uri, and its last path segment is the playlist id.
        long id = Long.parseLong(mApp.getContentResolver().insert(PLAYLISTS, values).getLastPathSegment());
        for (int i = 0; i < titles.length; i++) {
            values = new ContentValues();
            values.put("playlist_id", id);
            // songId gives -1 for a title that never synced, so that member would point at no
            // song.
            values.put("audio_id", songId(titles[i]));
            // play_order starts at 1: Seoul Rain then Busan Sun get 1 and 2.
            values.put("play_order", i + 1);
            mApp.getContentResolver().insert(MEMBERS, values);
        }
        return id;
    }

    private long songId(String title) {
        try (Cursor cursor = mApp.getContentResolver().query(CloudMusicProvider.CloudColumns.CONTENT_URI,
                new String[] {"_id"}, "title=?", new String[] {title}, null)) {
            // -1 when no cloud song has that title.
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        }
    }

    private List<String> members(String playlist) {
        List<String> titles = new ArrayList<>();
        try (Cursor cursor = mApp.getContentResolver().query(MEMBERS, new String[] {"title"},
                "playlist_id IN (SELECT _id FROM playlists WHERE name=?)", new String[] {playlist}, "play_order")) {
            while (cursor.moveToNext()) {
                titles.add(cursor.getString(0));
            }
        }
        return titles;
    }

    @Test
    public void theCloudRowOpensThePlaylists() throws Exception {
        openSongs();
        playlist("Drive", "Seoul Rain", "Busan Sun");
        View list = openPlaylists().findViewById(android.R.id.content);
        assertTrue(texts(list).toString(), waitFor(() -> find(list, "Drive") != null));
        // Two members seeded, so the row's count text reads "2 songs".
        assertTrue(texts(list).toString(), texts(list).contains("2 songs"));
    }

    @Test
    public void aPlaylistOpensItsTracks() throws Exception {
        openSongs();
        playlist("Drive", "Busan Sun");
        CloudPlaylistBrowserActivity playlists = openPlaylists();
        View list = playlists.findViewById(android.R.id.content);
        waitFor(() -> find(list, "Drive") != null);
        tap(list, "Drive");
        List<String> rows = texts(follow(playlists, CloudTrackBrowserActivity.class).findViewById(android.R.id.content));
        // Only the playlist's member may show, not the other synced song.
        assertTrue(rows.toString(), rows.contains("Busan Sun") && !rows.contains("Seoul Rain"));
    }

    @Test
    public void tappingATrackStreamsIt() throws Exception {
        openSongs();
        playlist("Drive", "Seoul Rain", "Busan Sun");
        CloudPlaylistBrowserActivity playlists = openPlaylists();
        View list = playlists.findViewById(android.R.id.content);
        waitFor(() -> find(list, "Drive") != null);
        tap(list, "Drive");
        CloudTrackBrowserActivity tracks = follow(playlists, CloudTrackBrowserActivity.class);
        tap(tracks.findViewById(android.R.id.content), "Seoul Rain");
        // The first stream asks leave to use mobile data.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // waitFor polls isPlaying, since streaming starts asynchronously.
        assertTrue(waitFor(MusicServiceHelper::isPlaying));
        // The player was handed the carrier service's stream of the song.
        try (InputStream in = new URL(MusicServiceHelper.getCurrentTrackInfo().getAudioPath()).openStream()) {
            // The stream's bytes must equal those seeded with addSong.
            assertEquals("seoul rain", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // mPlayType is a static that the player sets for the cloud source.
        assertEquals(902, MusicUtils.mPlayType);
        assertEquals("Seoul Rain", MusicServiceHelper.getCurrentTrackInfo().getTitle());
        // The queue holds both songs of Drive, not just the tapped one.
        assertEquals(2, MusicServiceHelper.getTrackList().size());
    }

    @Test
    public void selectedSongsGoToACloudPlaylist() throws Exception {
        MusicFragmentActivity songs = openSongs();
        playlist("Drive");
        addSelected(songs, "Busan Sun", "Drive");
        // Adding to the cloud playlist completes asynchronously, so the test polls the stored
        // members.
        assertTrue(waitFor(() -> members("Drive").equals(List.of("Busan Sun"))));
    }

    @Test
    public void selectedSongsMakeANewCloudPlaylist() throws Exception {
        MusicFragmentActivity songs = openSongs();
        addSelected(songs, "Seoul Rain", "New playlist");
        // The New playlist choice starts CreatePlaylist for a result. The test builds that
        // activity by hand and later feeds its result back through receiveResult.
        Intent ask = Shadows.shadowOf(songs).getNextStartedActivityForResult().intent;
        CreatePlaylist create = Robolectric.buildActivity(CreatePlaylist.class, ask).setup().get();
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        // findEdit returns the dialog's first EditText, where the name is typed.
        findEdit(name.getWindow().getDecorView()).setText("Night Drive");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        Shadows.shadowOf(songs).receiveResult(ask, Shadows.shadowOf(create).getResultCode(),
                Shadows.shadowOf(create).getResultIntent());
        assertTrue(members("Night Drive").toString(), waitFor(() -> members("Night Drive").equals(List.of("Seoul Rain"))));
    }

    @Test
    public void aLongPressDeletesACloudPlaylist() throws Exception {
        openSongs();
        playlist("Drive", "Seoul Rain");
        playlist("Walk", "Busan Sun");
        CloudPlaylistBrowserActivity playlists = openPlaylists();
        View list = playlists.findViewById(android.R.id.content);
        waitFor(() -> find(list, "Drive") != null);
        row(list, "Drive").performLongClick();
        Host.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for Drive to leave the list while Walk stays, so one deletion doesn't take both.
        assertTrue(texts(list).toString(), waitFor(() -> find(list, "Drive") == null && find(list, "Walk") != null));
        // Deleting the playlist also removes its member rows.
        assertEquals(List.of(), members("Drive"));
    }

    @Test
    public void uploadGoesThroughTheCarrierAppAndComesBackWithTheNextSync() throws Exception {
        launch();
        long[] local;
        try (Cursor cursor = mApp.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {"_id"}, "title=?", new String[] {"Blue Train"}, null)) {
            // moveToFirst is unchecked, so a missing local song fails at getLong.
            cursor.moveToFirst();
            local = new long[] {cursor.getLong(0)};
        }
        // What the local lists' "upload to U+Box" item runs.
        CloudMusicUtils.uploadToUplusBox(mLauncher, CloudMusicUtils.getListSongPath(mLauncher, local));
        Intent upload = Shadows.shadowOf(mLauncher).getNextStartedActivity();
        assertEquals(UploadActivity.class.getName(),
                mApp.getPackageManager().resolveActivity(upload, 0).activityInfo.name);
        UploadActivity screen = Robolectric.buildActivity(UploadActivity.class, upload).setup().get();
        // Setup alone must leave the upload screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());

        // Opening the cloud songs again syncs, and the uploaded song must appear.
        Shadows.shadowOf(mLauncher).clickMenuItem(84);
        View list = ((Fragment) follow(mLauncher, MusicFragmentActivity.class).getCurrentFragment()).getView();
        assertTrue(texts(list).toString(), waitFor(() -> find(list, "Blue Train") != null));
    }

    @Test
    public void aLapsedSessionIsRefreshedAndTheSyncGoesOn() throws Exception {
        openSongs();
        mServer.addSong(LOGIN, "Jeju Wind", "Islands", "Han River", 150, "jeju wind".getBytes());
        // The new song can only be synced after the app notices the lapsed session and gets a new
        // one.
        mServer.lapseSessions();
        Shadows.shadowOf(mLauncher).clickMenuItem(84);
        View list = ((Fragment) follow(mLauncher, MusicFragmentActivity.class).getCurrentFragment()).getView();
        assertTrue(texts(list).toString(), waitFor(() -> find(list, "Jeju Wind") != null));
    }

    /** Long-presses the song (select mode), then Add to playlist and the choice of the dialog. */
    private void addSelected(MusicFragmentActivity songs, String title, String choice) throws Exception {
        View list = ((Fragment) songs.getCurrentFragment()).getView();
        // A long press enters select mode with this song selected.
        row(list, title).performLongClick();
        Host.settle();
        songs.findViewById(R.id.add_to_playlist_btn).performClick();
        Host.settle();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < choices.getAdapter().getCount(); i++) {
            // The dialog's choices are read as strings from its adapter, so the choice can be
            // found by name.
            names.add(String.valueOf(choices.getAdapter().getItem(i)));
        }
        assertTrue(names.toString(), names.contains(choice));
        // Clicks the choice by its position in the adapter.
        Shadows.shadowOf(choices).performItemClick(names.indexOf(choice));
        Host.settle();
    }

    /**
     * Depth-first search of the view tree: returns the first EditText found, or null when there is
     * none.
     */
    private static TextView findEdit(View view) {
        if (view instanceof android.widget.EditText) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findEdit(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

}
