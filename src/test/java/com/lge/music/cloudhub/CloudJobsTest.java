/*
 * Drives the cloud features end to end under Robolectric, the way a user would: each test installs
 * the cloud hub through CloudHubSteps, launches the music browser, clicks menu items and taps
 * rows, and builds each screen the app starts with CloudHubSteps.follow. Results are checked on
 * screen, by waiting up to 5 s for rows to appear or vanish, and in the cloud hub's content
 * provider, through the private query helpers at the end. The tests call settle after every
 * action, so started services, worker replies and delayed main-looper work finish before the next
 * step. The navigation helpers build on one another: openCloudList, then openAccount, then
 * openFolder, then select, so most tests begin on a folder screen.
 */
package com.lge.music.cloudhub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;

import com.lge.music.app.UserSteps;
import com.lge.music.cloud.CloudPlaylistBrowserActivity;
import com.lge.music.cloud.CloudTrackBrowserActivity;
import com.lge.music.R;
import com.lge.music.app.CloudListActivity;
import com.lge.music.app.MusicBrowserActivity;
import com.lge.music.app.MusicFragmentActivity;
import com.lge.music.app.multiselection.MultiSelectionListWithSearchActivity;
import com.lge.music.util.MusicServiceHelper;
import com.lge.music.util.MusicUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cloudhub.host.AddAccountActivity;

/** The cloud jobs, through the launcher's Cloud menu as a user does, with the cloud hub app installed. */
@RunWith(RobolectricTestRunner.class)
public class CloudJobsTest {

    /**
     * Installs with a signed-in account. Tests that must change the provider before the app starts
     * (allowUpload) call install themselves and then launchCloudList.
     */
    private CloudListActivity openCloudList() throws Exception {
        CloudHubSteps.install(true);
        return launchCloudList();
    }

    /** Launches the app with the cloud hub installed already and opens the Cloud menu. */
    private CloudListActivity launchCloudList() throws Exception {
        MusicBrowserActivity activity = CloudHubSteps.launch();
        // Fails here if the options menu has no item 86, before the click and the follow that
        // depend on it.
        assertTrue(Shadows.shadowOf(activity).getOptionsMenu().findItem(86) != null);
        Shadows.shadowOf(activity).clickMenuItem(86);
        // follow throws unless the last started activity is CloudListActivity, so if a sign-in
        // screen started instead, the failure shows here.
        return CloudHubSteps.follow(activity, CloudListActivity.class);
    }

    private MusicFragmentActivity openAccount() throws Exception {
        return openAccount(openCloudList());
    }

    private MusicFragmentActivity openAccount(CloudListActivity list) throws Exception {
        // Tapping the "Cloud Drive" row starts the account screen. tap first waits up to 5 s for
        // the row to load.
        CloudHubSteps.tap(list.findViewById(R.id.list_recyclerview), "Cloud Drive");
        return CloudHubSteps.follow(list, MusicFragmentActivity.class);
    }

    private CloudHubBrowserActivity openFolder(String name) throws Exception {
        return openFolder(openAccount(), name);
    }

    private CloudHubBrowserActivity openFolder(MusicFragmentActivity account, String name) throws Exception {
        // The folder name is row text in the account's list, which loads on worker threads, so
        // tap's wait covers the load.
        CloudHubSteps.tap(account.findViewById(R.id.list_recyclerview), name);
        return CloudHubSteps.follow(account, CloudHubBrowserActivity.class);
    }

    @Test
    public void cloudMenuListsTheSignedInCloud() throws Exception {
        // textsOnceShown returns the texts even when it times out, so the contains check is what
        // actually fails if the row never appears.
        List<String> rows = CloudHubSteps.textsOnceShown(openCloudList().findViewById(R.id.list_recyclerview), "Cloud Drive");
        assertTrue(rows.toString(), rows.contains("Cloud Drive"));
    }

    @Test
    public void withoutAnAccountTheCloudMenuSignsInFirst() throws Exception {
        // Installs without an account, so item 86 starts a sign-in activity for a result instead
        // of the cloud list.
        CloudHubSteps.install(false);
        MusicBrowserActivity activity = CloudHubSteps.launch();
        Shadows.shadowOf(activity).clickMenuItem(86);
        Intent signIn = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        // Resolving the intent through the package manager shows that the cloud hub's
        // AddAccountActivity handles it, not just that some intent was sent.
        ResolveInfo handler = activity.getPackageManager().resolveActivity(signIn, 0);
        assertEquals(AddAccountActivity.class.getName(), handler.activityInfo.name);
        AddAccountActivity screen = Robolectric.buildActivity(AddAccountActivity.class, new Intent(signIn)).setup().get();
        // Builds the sign-in screen on its own to check that it reports RESULT_OK, then hands that
        // result back to the browser so it goes on to the cloud list.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());
        Shadows.shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, null);
        CloudListActivity list = CloudHubSteps.follow(activity, CloudListActivity.class);
        List<String> rows = CloudHubSteps.textsOnceShown(list.findViewById(R.id.list_recyclerview), "Cloud Drive");
        assertTrue(rows.toString(), rows.contains("Cloud Drive"));
    }

    @Test
    public void thePlaylistsTabOpensTheAccountsPlaylists() throws Exception {
        CloudHubSteps.install(true);
        // The playlist entry is added before launch, so the playlist screen's first load already
        // counts one song.
        CloudHubSteps.addToPlaylist("Road Trip", "Night Walk");
        MusicBrowserActivity activity = CloudHubSteps.launch();
        View tab = UserSteps.openTab(activity, "Playlists");
        CloudHubSteps.tap(tab.findViewById(R.id.list_recyclerview), "Cloud Drive playlists");
        CloudPlaylistBrowserActivity playlists = CloudHubSteps.follow(activity, CloudPlaylistBrowserActivity.class);
        View list = playlists.findViewById(android.R.id.content);
        List<String> rows = CloudHubSteps.textsOnceShown(list, "Road Trip");
        // "1 song" comes from the single map row that addToPlaylist inserted.
        assertTrue(rows.toString(), rows.contains("Road Trip") && rows.contains("1 song"));
        CloudHubSteps.tap(list, "Road Trip");
        CloudTrackBrowserActivity tracks = CloudHubSteps.follow(playlists, CloudTrackBrowserActivity.class);
        rows = CloudHubSteps.textsOnceShown(tracks.findViewById(android.R.id.content), "Night Walk");
        // Open Sky belongs to the account but not to the playlist, so its absence shows that the
        // track list is limited to the playlist's members.
        assertTrue(rows.toString(), rows.contains("Night Walk") && !rows.contains("Open Sky"));
    }

    @Test
    public void anAccountOpensItsFolders() throws Exception {
        MusicFragmentActivity account = openAccount();
        // An account opens with CloudHubBrowserFragment as its current fragment. That fragment
        // lists the account's folders.
        assertTrue(account.getCurrentFragment() instanceof CloudHubBrowserFragment);
        List<String> rows = CloudHubSteps.textsOnceShown(account.findViewById(R.id.list_recyclerview), "Rock");
        assertTrue(rows.toString(), rows.contains("Jazz") && rows.contains("Rock"));
    }

    @Test
    public void aSecondAccountOpensAndRefreshesItsOwnFolders() throws Exception {
        CloudListActivity list = openCloudList();
        CloudHubSteps.tap(list.findViewById(R.id.list_recyclerview), "Cloud Drive");
        // The first account screen is built but not kept. The next tap goes back to the same
        // CloudListActivity, whose last started activity then becomes the second account.
        CloudHubSteps.follow(list, MusicFragmentActivity.class);
        CloudHubSteps.tap(list.findViewById(R.id.list_recyclerview), "Box Music");
        MusicFragmentActivity other = CloudHubSteps.follow(list, MusicFragmentActivity.class);
        List<String> rows = CloudHubSteps.textsOnceShown(other.findViewById(R.id.list_recyclerview), "Live");
        // Live present and Jazz absent shows that the second account lists only its own folders,
        // not the first account's.
        assertTrue(rows.toString(), rows.contains("Live") && !rows.contains("Jazz"));
        // A positive synced date for the second account shows that opening it also ran a sync.
        assertTrue(syncedDate(CloudHubSteps.OTHER_ACCOUNT_ID) > 0);
    }

    @Test
    public void aFolderOpensItsTracks() throws Exception {
        CloudHubBrowserActivity folder = openFolder("Jazz");
        List<String> rows = CloudHubSteps.textsOnceShown(folder.findViewById(R.id.list_recyclerview), "Night Walk");
        // Open Sky is a Rock track in the other tests, so it must not show up in Jazz.
        assertTrue(rows.toString(), rows.contains("Autumn Leaves") && rows.contains("Night Walk")
                && !rows.contains("Open Sky"));
    }

    @Test
    public void refreshSyncsTheAccount() throws Exception {
        CloudHubBrowserActivity folder = openFolder("Jazz");
        // Resetting synced_date_audio to 0 means the later positive check can pass only if
        // clicking item 60 ran a new sync.
        ContentValues never = new ContentValues();
        never.put("synced_date_audio", 0);
        folder.getContentResolver().update(Uri.parse(CloudHubSteps.AUTHORITY + "/account_info/"
                + CloudHubSteps.ACCOUNT_ID), never, null, null);
        // A single settle here, without a timed wait, has to be enough for the sync to write its
        // date.
        Shadows.shadowOf(folder).clickMenuItem(60);
        CloudHubSteps.settle();
        assertTrue(syncedDate(CloudHubSteps.ACCOUNT_ID) > 0);
    }

    @Test
    public void tappingATrackStreamsIt() throws Exception {
        CloudHubBrowserActivity folder = openFolder("Rock");
        CloudHubSteps.tap(folder.findViewById(R.id.list_recyclerview), "Thunder Road");
        // The play type must be 903, the same value every cloud playback test here expects.
        assertEquals(903, MusicUtils.mPlayType);
        assertEquals("Thunder Road", MusicServiceHelper.getCurrentTrackInfo().getTitle());
        // waitFor polls, because the playback service begins playing after the tap has returned.
        assertTrue(UserSteps.waitFor(MusicServiceHelper::isPlaying));
    }

    @Test
    public void playAllAndShufflePlayTheFolder() throws Exception {
        CloudHubBrowserActivity folder = openFolder("Jazz");
        folder.findViewById(R.id.header_play_button).performClick();
        CloudHubSteps.settle();
        assertEquals(903, MusicUtils.mPlayType);
        // Play all starts at the folder's first row, Autumn Leaves, and queues both Jazz tracks.
        assertEquals("Autumn Leaves", MusicServiceHelper.getCurrentTrackInfo().getTitle());
        assertEquals(2, MusicServiceHelper.getTrackList().size());
        folder.findViewById(R.id.header_shuffle_button).performClick();
        CloudHubSteps.settle();
        // Shuffle queues the same two tracks and differs only in the nonzero shuffle mode.
        assertEquals(2, MusicServiceHelper.getTrackList().size());
        assertTrue(MusicServiceHelper.getShuffleMode() != 0);
    }

    @Test
    public void searchFindsAndPlaysACloudSong() throws Exception {
        CloudHubBrowserActivity folder = openFolder("Jazz");
        Shadows.shadowOf(folder).clickMenuItem(69);
        CloudHubQueryBrowserActivity search = CloudHubSteps.follow(folder, CloudHubQueryBrowserActivity.class);
        ((SearchView) search.getActionBar().getCustomView()).setQuery("sky", false);
        CloudHubSteps.settle();
        List<String> rows = CloudHubSteps.textsOnceShown(search.findViewById(R.id.searchedList), "Open Sky");
        // "sky" must match Open Sky and must not match Night Walk.
        assertTrue(rows.toString(), rows.contains("Open Sky") && !rows.contains("Night Walk"));
        CloudHubSteps.tap(search.findViewById(R.id.searchedList), "Open Sky");
        assertEquals("Open Sky", MusicServiceHelper.getCurrentTrackInfo().getTitle());
    }

    @Test
    public void selectedTracksPlay() throws Exception {
        CloudHubBrowserActivity folder = select("Rock", "Open Sky");
        folder.findViewById(R.id.select_to_play_btn).performClick();
        CloudHubSteps.settle();
        // Only the ticked track is queued, not both tracks in Rock.
        assertEquals(1, MusicServiceHelper.getTrackList().size());
        assertEquals("Open Sky", MusicServiceHelper.getCurrentTrackInfo().getTitle());
    }

    @Test
    public void selectedTracksDownload() throws Exception {
        CloudHubBrowserActivity folder = select("Rock", "Open Sky");
        folder.findViewById(R.id.download_btn).performClick();
        CloudHubSteps.settle();
        String local = column("Open Sky", "local_path");
        assertTrue(local, local != null && new File(local).isFile());
        // Thunder Road was not ticked, so it must have no local_path.
        assertEquals(null, column("Thunder Road", "local_path"));
    }

    @Test
    public void selectedTracksDelete() throws Exception {
        CloudHubBrowserActivity folder = select("Rock", "Open Sky");
        deleteSelected(folder);
        // column returns null when no row matches, so a null title means the provider row is gone.
        // The screen is then checked separately.
        assertEquals(null, column("Open Sky", "title"));
        List<String> rows = CloudHubSteps.textsOnceGone(folder.findViewById(R.id.list_recyclerview), "Open Sky");
        assertTrue(rows.toString(), rows.contains("Thunder Road") && !rows.contains("Open Sky"));
    }

    @Test
    public void aDeleteAfterADownloadLeavesTheList() throws Exception {
        CloudHubBrowserActivity folder = openFolder("Rock");
        View list = folder.findViewById(R.id.list_recyclerview);
        CloudHubSteps.textsOnceShown(list, "Open Sky");
        // A long click on the row enters select mode with that row ticked. row climbs up to the
        // list's direct child so the click lands on the row.
        row(list, "Open Sky").performLongClick();
        CloudHubSteps.settle();
        folder.findViewById(R.id.download_btn).performClick();
        CloudHubSteps.settle();
        assertTrue(column("Open Sky", "local_path") != null);
        // The download ends select mode itself (a Back now closes the folder), so Select comes next.
        assertTrue(!folder.isSelectionMode());
        // Select mode is entered again with item 36. The tap then ticks only Thunder Road.
        Shadows.shadowOf(folder).clickMenuItem(36);
        CloudHubSteps.settle();
        CloudHubSteps.tap(list, "Thunder Road");
        deleteSelected(folder);
        List<String> rows = CloudHubSteps.textsOnceGone(list, "Thunder Road");
        // Open Sky surviving shows that the earlier download's selection did not carry over into
        // the delete.
        assertTrue(rows.toString(), rows.contains("Open Sky") && !rows.contains("Thunder Road"));
    }

    @Test
    public void selectedTracksGoToACloudPlaylist() throws Exception {
        CloudHubBrowserActivity folder = select("Rock", "Open Sky");
        folder.findViewById(R.id.add_to_playlist_btn).performClick();
        CloudHubSteps.settle();
        // The add-to-playlist dialog lists the account's cloud playlists. Each item is read as
        // text with String.valueOf.
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < choices.getAdapter().getCount(); i++) {
            names.add(String.valueOf(choices.getAdapter().getItem(i)));
        }
        assertTrue(names.toString(), names.contains("Road Trip"));
        Shadows.shadowOf(choices).performItemClick(names.indexOf("Road Trip"));
        // Reads the members of playlist id 1 directly from the provider rather than from any
        // screen.
        Uri members = Uri.parse(CloudHubSteps.AUTHORITY + "/" + CloudHubSteps.ACCOUNT_ID + "/audio_playlist/1/members");
        List<String> titles = new ArrayList<>();
        // Polls for up to 5 s, settling before each read, because the add finishes after the
        // click. The loop stops at the first non-empty result.
        for (long end = System.currentTimeMillis() + 5000; titles.isEmpty() && System.currentTimeMillis() < end; ) {
            CloudHubSteps.settle();
            try (Cursor cursor = folder.getContentResolver().query(members, new String[] {"title"}, null, null, null)) {
                while (cursor.moveToNext()) {
                    titles.add(cursor.getString(0));
                }
            }
        }
        // Comparing with a one-element list fails on any extra or duplicate member as well as on a
        // missing one.
        assertEquals(List.of("Open Sky"), titles);
    }

    @Test
    public void uploadSendsLocalSongsToTheAccount() throws Exception {
        CloudHubSteps.install(true);
        // Upload support is written to the provider before launch, so it is already set when the
        // screens first read the provider.
        CloudHubSteps.allowUpload();
        MusicFragmentActivity account = openAccount(launchCloudList());
        // Item 71 starts the picker for local songs.
        Shadows.shadowOf(account).clickMenuItem(71);
        MultiSelectionListWithSearchActivity pick = CloudHubSteps.follow(account, MultiSelectionListWithSearchActivity.class);
        CloudHubSteps.tap(pick.findViewById(android.R.id.list), "Blue Train");
        CloudHubSteps.tap(pick.findViewById(android.R.id.list), "Morning Light");
        // Item 2 confirms the picker. The picker must then be finishing.
        Shadows.shadowOf(pick).clickMenuItem(2);
        CloudHubSteps.settle();
        assertTrue(pick.isFinishing());
        // The uploaded songs now have rows in the account's audio table, each with folder_id "0".
        assertEquals("0", column("Blue Train", "folder_id"));
        assertEquals("0", column("Morning Light", "folder_id"));
    }

    @Test
    public void uploadHereAddsLocalSongsToTheFolder() throws Exception {
        CloudHubSteps.install(true);
        CloudHubSteps.allowUpload();
        CloudHubBrowserActivity folder = openFolder(openAccount(launchCloudList()), "Rock");
        Shadows.shadowOf(folder).clickMenuItem(71);
        MultiSelectionListWithSearchActivity pick = CloudHubSteps.follow(folder, MultiSelectionListWithSearchActivity.class);
        CloudHubSteps.tap(pick.findViewById(android.R.id.list), "Blue Train");
        Shadows.shadowOf(pick).clickMenuItem(2);
        CloudHubSteps.settle();
        assertTrue(pick.isFinishing());
        // The uploaded song appears in Rock next to Open Sky, which was already there.
        List<String> rows = CloudHubSteps.textsOnceShown(folder.findViewById(R.id.list_recyclerview), "Blue Train");
        assertTrue(rows.toString(), rows.contains("Blue Train") && rows.contains("Open Sky"));
    }

    @Test
    public void streamingOnMobileDataAsksConsentFirst() throws Exception {
        CloudHubBrowserActivity folder = openFolder("Rock");
        // Mobile data is switched on only after the folder has loaded, so the consent question
        // comes with the tap.
        CloudHubSteps.onMobileData();
        CloudHubSteps.tap(folder.findViewById(R.id.list_recyclerview), "Thunder Road");
        AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        assertEquals("Network settings", Shadows.shadowOf(consent).getTitle().toString());
        // Until consent is given, either nothing is playing or something other than Thunder Road
        // is.
        assertTrue(MusicServiceHelper.getCurrentTrackInfo() == null
                || !"Thunder Road".equals(MusicServiceHelper.getCurrentTrackInfo().getTitle()));
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CloudHubSteps.settle();
        assertEquals("Thunder Road", MusicServiceHelper.getCurrentTrackInfo().getTitle());
        // Accepting makes the cloud hub store 1 in profile setting 103.
        assertEquals(1, useMobileData());
    }

    @Test
    public void shuffleAllOnMobileDataPlaysTheAccountOnceAllowed() throws Exception {
        MusicFragmentActivity account = openAccount();
        // Waits for the folders so the menu action runs against an account that has finished
        // loading.
        CloudHubSteps.textsOnceShown(account.findViewById(R.id.list_recyclerview), "Rock");
        CloudHubSteps.onMobileData();
        // Item 9 on the account screen asks for consent on mobile data. The positive button below
        // accepts it.
        Shadows.shadowOf(account).clickMenuItem(9);
        CloudHubSteps.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CloudHubSteps.settle();
        assertEquals(903, MusicUtils.mPlayType);
        // Four tracks: the two Jazz and two Rock songs used across these tests, so the whole
        // account is queued.
        assertEquals(4, MusicServiceHelper.getTrackList().size());
        String title = MusicServiceHelper.getCurrentTrackInfo().getTitle();
        // The playing title must name a row in the account's audio table. column returns it
        // unchanged only if that row exists.
        assertEquals(title, column(title, "title"));
    }

    @Test
    public void downloadOnMobileDataAsksConsentFirst() throws Exception {
        CloudHubBrowserActivity folder = select("Rock", "Open Sky");
        CloudHubSteps.onMobileData();
        folder.findViewById(R.id.download_btn).performClick();
        CloudHubSteps.settle();
        // Before consent, the download must not have written a local_path.
        assertEquals(null, column("Open Sky", "local_path"));
        AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Network settings", Shadows.shadowOf(consent).getTitle().toString());
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CloudHubSteps.settle();
        String local = column("Open Sky", "local_path");
        assertTrue(local, local != null && new File(local).isFile());
        assertEquals(1, useMobileData());
    }

    /** The row of the list that shows the text. */
    private static View row(View list, String text) {
        // Assumes the text is shown. find returning null would make the climb below throw.
        View found = UserSteps.find(list, text);
        // Climbs parents until the view is a direct child of the list, which is the row the list
        // handles clicks for.
        while (found.getParent() != list) {
            found = (View) found.getParent();
        }
        return found;
    }

    private static int position(ListView items, String text) {
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (text.equals(String.valueOf(items.getAdapter().getItem(i)))) {
                return i;
            }
        }
        throw new AssertionError("no \"" + text + "\" in the menu");
    }

    /** The cloud hub's setting 103: may it use mobile data. */
    private static int useMobileData() {
        // Queries the profile row for setting 103 with every column and returns the int in column
        // 1.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.parse(CloudHubSteps.AUTHORITY + "/profile/103"), null, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getInt(1);
        }
    }

    /** Opens the folder, turns on select mode (menu 36) and ticks the track. */
    private CloudHubBrowserActivity select(String folderName, String title) throws Exception {
        CloudHubBrowserActivity folder = openFolder(folderName);
        // Item 36 turns on select mode. After that, a tap ticks the row instead of playing it.
        Shadows.shadowOf(folder).clickMenuItem(36);
        CloudHubSteps.settle();
        CloudHubSteps.tap(folder.findViewById(R.id.list_recyclerview), title);
        return folder;
    }

    /** Taps Delete in select mode and confirms. */
    private static void deleteSelected(CloudHubBrowserActivity folder) {
        // Delete asks for confirmation in an AlertDialog, which the positive button accepts.
        folder.findViewById(R.id.delete_btn).performClick();
        CloudHubSteps.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CloudHubSteps.settle();
    }

    private static String column(String title, String column) {
        // Reads one column of the first account's audio row that has this title. It returns null
        // when no row matches, and also when the column itself holds null.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.parse(CloudHubSteps.AUTHORITY + "/" + CloudHubSteps.ACCOUNT_ID + "/audio"),
                new String[] {column}, "title=?", new String[] {title}, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    private static long syncedDate(long accountId) {
        // Reads synced_date_audio from the account_info row of the given account.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.parse(CloudHubSteps.AUTHORITY + "/account_info/" + accountId),
                new String[] {"synced_date_audio"}, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getLong(0);
        }
    }
}
