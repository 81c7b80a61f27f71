/*
 * Drives the music app's sliding player through its real screens under Robolectric. Each test
 * checks the result on screen and through MusicServiceHelper's view of playback. Every test starts
 * with launchPlaying(), which opens the launcher, picks the Songs tab and taps play-all; most then
 * expand the panel with launchExpanded(). Each user action goes through click(), menu() or
 * pressBack(), and each of these ends with settle(), so that service changes and the panel's
 * delayed moves land before anything is asserted. The view helpers read mActivity, so they only
 * work after launchPlaying() has set it.
 */
package com.lge.music.ui.slidingplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toolbar;

import com.lge.music.R;
import com.lge.music.app.ArtistDetailActivity;
import com.lge.music.app.MusicBrowserActivity;
import com.lge.music.app.SettingListActivity;
import com.lge.music.app.TrackDetailActivity;
import com.lge.music.host.Host;
import com.lge.music.playback.model.TrackInfo;
import com.lge.music.ui.player.MusicTextSwitcher;
import com.lge.music.util.MusicServiceHelper;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The player panel over the launcher screen, with the Songs tab's queue playing, on a phone-sized portrait
 * screen (the cover flow centres one whole album card between two partly shown neighbours).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h720dp")
public class SlidingPlayerTest {

    /**
     * Set by launchPlaying(); reopen() uses it to take the same activity through pause, stop, a
     * new intent and resume.
     */
    private ActivityController<MusicBrowserActivity> mController;
    /**
     * Null until launchPlaying() runs, so every view helper below depends on that call coming
     * first.
     */
    private MusicBrowserActivity mActivity;

    @Before
    public void setUp() throws Exception {
        // Host.prepare() runs before the playback service is registered, and both happen before
        // any test builds the activity.
        Host.prepare();
        Host.service("com.lge.music.playback.MediaPlaybackService");
        // The host's media player knows every song file: 3 minutes long, prepared at once.
    }

    /** Host.settle(), then lets the main thread's delayed messages (panel moves, 100 ms plays) fall due. */
    private static void settle() throws Exception {
        Host.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Host.settle() runs again after the clock moves, so work queued by the messages that just
        // ran is finished too.
        Host.settle();
    }

    /** Opens the launcher, taps the Songs tab and its play-all button, as a user does. */
    private void launchPlaying() throws Exception {
        // setup() takes the activity through create, start and resume with a launcher intent, as
        // when the app icon is tapped.
        mController = Robolectric.buildActivity(MusicBrowserActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        mActivity = mController.get();
        settle();
        // Tabs are found by the text of their view trees rather than by position, so tab order
        // does not matter.
        ViewGroup strip = mActivity.findViewById(R.id.tab_recycler_view);
        for (int i = 0; i < strip.getChildCount(); i++) {
            // Any tab whose text contains "Songs" is clicked; if several matched, each would be
            // clicked in turn.
            if (text(strip.getChildAt(i)).contains("Songs")) {
                strip.getChildAt(i).performClick();
            }
        }
        // The tab switch settles first so that getCurrentFragment() answers the Songs fragment
        // whose header holds the play button.
        settle();
        ((Fragment) mActivity.getCurrentFragment()).getView().findViewById(R.id.header_play_button).performClick();
        settle();
    }

    private void launchExpanded() throws Exception {
        launchPlaying();
        // Tapping the mini player's go-to-player control moves the panel to EXPANDED, as
        // tapOnMiniPlayerExpandsThePanel asserts.
        click(R.id.mini_player_gotoplayer);
    }

    /**
     * Flattens a view tree into text. A TextView gives its text, a ViewGroup gives each child's
     * text followed by '|', and any other view gives "". For a row holding "A" and a layout with
     * "B" and "C", the result is "A|B|C||".
     */
    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder b = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                b.append(text(((ViewGroup) view).getChildAt(i))).append('|');
            }
        }
        return b.toString();
    }

    /**
     * performClick() runs the click listener without touch events, and settle() lets the service's
     * state changes reach the views before the caller asserts.
     */
    private void click(int id) throws Exception {
        mActivity.findViewById(id).performClick();
        settle();
    }

    private String shown(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    private String title() {
        // Reads the title from the service side, so assertions compare what is shown against what
        // is actually playing.
        return MusicServiceHelper.getCurrentTrackInfo().getTitle();
    }

    private SlidingUpPanelLayout.PanelState panel() {
        return ((SlidingUpPanelLayout) mActivity.findViewById(R.id.sliding_panel_root_layout)).getPanelState();
    }

    /** The resource of the picture that a state-list button shows now. */
    private int icon(int id) {
        // getCurrent() picks the frame the state-list drawable shows for the view's present state,
        // and the shadow reports which resource that frame was loaded from.
        return shadowOf(((ImageView) mActivity.findViewById(id)).getDrawable().getCurrent()).getCreatedFromResId();
    }

    private boolean listShown() {
        // The list counts as shown only when its root layout is VISIBLE; INVISIBLE and GONE both
        // count as hidden.
        return mActivity.findViewById(R.id.nowplaying_list_root_layout).getVisibility() == View.VISIBLE;
    }

    @Test
    public void miniPlayerShowsTheCurrentTrack() throws Exception {
        launchPlaying();
        assertTrue(MusicServiceHelper.isPlaying());
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, panel());
        assertEquals(title(), shown(R.id.mini_player_title));
        assertEquals(MusicServiceHelper.getCurrentTrackInfo().getArtist(), shown(R.id.mini_player_artist));
    }

    @Test
    public void miniPlayerPlayNextAndPrev() throws Exception {
        launchPlaying();
        String first = title();
        // The same button pauses and resumes, so two clicks bring playback back to playing.
        click(R.id.mini_player_play);
        assertFalse(MusicServiceHelper.isPlaying());
        click(R.id.mini_player_play);
        assertTrue(MusicServiceHelper.isPlaying());
        click(R.id.mini_player_next);
        // Track positions count from 0, so one step forward from the first song is 1.
        assertEquals(1, MusicServiceHelper.getTrackPosition());
        assertEquals(title(), shown(R.id.mini_player_title));
        click(R.id.mini_player_prev);
        assertEquals(first, title());
        assertEquals(first, shown(R.id.mini_player_title));
    }

    @Test
    public void tapOnMiniPlayerExpandsThePanel() throws Exception {
        launchExpanded();
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel());
        // isShown() also requires every ancestor to be visible, so this fails if the panel's
        // content is hidden even though full_player itself is VISIBLE.
        assertTrue(mActivity.findViewById(R.id.full_player).isShown());
        assertEquals(title(), ((MusicTextSwitcher) mActivity.findViewById(R.id.full_player_title_text_switcher))
                .getText().toString());
    }

    @Test
    public void draggingTheMiniPlayerUpExpandsThePanel() throws Exception {
        launchPlaying();
        View root = mActivity.findViewById(R.id.sliding_panel_root_layout);
        int[] rootAt = new int[2];
        int[] miniAt = new int[2];
        root.getLocationInWindow(rootAt);
        mActivity.findViewById(R.id.mini_player_title).getLocationInWindow(miniAt);
        // Events dispatched to root take root-relative coordinates, so the title's window position
        // is shifted by root's own; the 10 px offset lands inside the title.
        float x = miniAt[0] - rootAt[0] + 10;
        float y = miniAt[1] - rootAt[1] + 10;
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Twenty moves, each 30 px higher and 20 ms later, carry the finger 600 px up over 400 ms;
        // the UP at 440 ms ends at that same height.
        for (int i = 1; i <= 20; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y - i * 30, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 440, MotionEvent.ACTION_UP, x, y - 600, 0));
        settle();
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel());
        assertTrue(mActivity.findViewById(R.id.full_player).isShown());
    }

    @Test
    public void fullPlayerPlayPauseChangesPlaybackAndIcon() throws Exception {
        launchExpanded();
        // While playing, the button shows the pause picture, the action a tap will take.
        assertEquals(R.drawable.ic_music_nowplaying_pause, icon(R.id.full_player_play));
        click(R.id.full_player_play);
        assertFalse(MusicServiceHelper.isPlaying());
        assertEquals(R.drawable.ic_music_nowplaying_play, icon(R.id.full_player_play));
        click(R.id.full_player_play);
        assertTrue(MusicServiceHelper.isPlaying());
    }

    @Test
    public void fullPlayerNextAndPrev() throws Exception {
        launchExpanded();
        String first = title();
        click(R.id.full_player_next);
        click(R.id.full_player_next);
        // Two steps from position 0 reach 2, and each prev step goes back by one.
        assertEquals(2, MusicServiceHelper.getTrackPosition());
        click(R.id.full_player_prev);
        assertEquals(1, MusicServiceHelper.getTrackPosition());
        click(R.id.full_player_prev);
        assertEquals(first, title());
    }

    @Test
    public void seekBarDragSeeksWhenTheFingerLifts() throws Exception {
        launchExpanded();
        SeekBar bar = mActivity.findViewById(R.id.progress);
        // The listener is called directly in a drag's order: start tracking, a change with
        // fromUser true, then stop tracking.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(25000);
        listener.onProgressChanged(bar, 25000, true);
        listener.onStopTrackingTouch(bar);
        settle();
        // With 3-minute tracks, half is 90000 ms; the 2000 ms margin covers playback moving on
        // while settle() advances the clock.
        long half = MusicServiceHelper.getCurrentTrackInfo().getDuration() / 2;
        long position = MusicServiceHelper.getPlaybackPosition();
        assertTrue("position " + position + " for " + half, position >= half && position < half + 2000);
    }

    @Test
    public void repeatCyclesAllOneOff() throws Exception {
        launchExpanded();
        // The repeat mode values go 0, 2, 1 and back to 0, matched with the off, all and one
        // icons, so a press after off selects all, not one.
        assertEquals(0, MusicServiceHelper.getRepeatMode());
        assertEquals(R.drawable.btn_music_repeat_off_tint, icon(R.id.repeat_button));
        click(R.id.repeat_button);
        assertEquals(2, MusicServiceHelper.getRepeatMode());
        assertEquals(R.drawable.btn_music_repeat_all_on_tint, icon(R.id.repeat_button));
        click(R.id.repeat_button);
        assertEquals(1, MusicServiceHelper.getRepeatMode());
        assertEquals(R.drawable.btn_music_repeat_1_on_tint, icon(R.id.repeat_button));
        click(R.id.repeat_button);
        assertEquals(0, MusicServiceHelper.getRepeatMode());
        assertEquals(R.drawable.btn_music_repeat_off_tint, icon(R.id.repeat_button));
    }

    @Test
    public void shuffleToggles() throws Exception {
        launchExpanded();
        assertEquals(0, MusicServiceHelper.getShuffleMode());
        click(R.id.shuffle_button);
        assertEquals(1, MusicServiceHelper.getShuffleMode());
        assertEquals(R.drawable.btn_music_suffle_on_tint, icon(R.id.shuffle_button));
        click(R.id.shuffle_button);
        assertEquals(0, MusicServiceHelper.getShuffleMode());
        assertEquals(R.drawable.btn_music_suffle_off_tint, icon(R.id.shuffle_button));
    }

    @Test
    public void favoriteToggles() throws Exception {
        launchExpanded();
        assertFalse(MusicServiceHelper.getFavorite());
        click(R.id.favorite_button);
        assertTrue(MusicServiceHelper.getFavorite());
        assertEquals(R.drawable.music_widget_4x2_fav_on, icon(R.id.favorite_button));
        click(R.id.favorite_button);
        assertFalse(MusicServiceHelper.getFavorite());
        assertEquals(R.drawable.music_widget_4x2_fav_off, icon(R.id.favorite_button));
    }

    @Test
    public void artistNameOpensTheArtist() throws Exception {
        launchExpanded();
        TrackInfo track = MusicServiceHelper.getCurrentTrackInfo();
        click(R.id.full_player_artist_text_switcher);
        Intent started = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(ArtistDetailActivity.class.getName(), started.getComponent().getClassName());
        // The artist id travels as a string extra under the MediaStore artist key, not as a long.
        assertEquals(String.valueOf(track.getArtistId()), started.getStringExtra(MediaStore.Audio.Artists.ARTIST));
    }

    @Test
    public void nowPlayingListShowsTheQueueAndPlaysATappedRow() throws Exception {
        launchExpanded();
        click(R.id.full_player_playlist);
        assertTrue(listShown());
        RecyclerView list = mActivity.findViewById(R.id.nowplaying_list);
        // The adapter holds one item more than the queue, yet adapter positions still line up with
        // queue indexes, as row 3 showing track 3's title confirms.
        assertEquals(MusicServiceHelper.getTrackListSize() + 1, list.getAdapter().getItemCount());
        // findViewHolderForAdapterPosition answers only rows that are laid out, so this relies on
        // row 3 being in the list's first screenful.
        View row = list.findViewHolderForAdapterPosition(3).itemView;
        assertTrue(text(row).contains(MusicServiceHelper.getTrackList().get(3).getTitle()));
        assertTrue(row.findViewById(R.id.album_icon).isShown());
        row.performClick();
        settle();
        assertEquals(3, MusicServiceHelper.getTrackPosition());
        assertTrue(MusicServiceHelper.isPlaying());
        // The same playlist button hides the list again.
        click(R.id.full_player_playlist);
        assertFalse(listShown());
    }

    @Test
    public void miniPlayerListButtonExpandsWithTheList() throws Exception {
        launchPlaying();
        click(R.id.mini_player_playlist);
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel());
        assertTrue(listShown());
    }

    private void menu(int id) throws Exception {
        Toolbar toolbar = mActivity.findViewById(R.id.full_player_toolbar);
        // performIdentifierAction answers true only when the item was handled, so an id the
        // toolbar menu does not handle fails here.
        assertTrue(toolbar.getMenu().performIdentifierAction(id, 0));
        settle();
    }

    @Test
    public void menuAddToPlaylistAddsTheSongToTheChosenList() throws Exception {
        launchExpanded();
        long song = MusicServiceHelper.getCurrentAudioId();
        // Item id 1 is expected to open the add-to-playlist dialog, whose title is checked next.
        menu(1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(mActivity.getString(R.string.add_to_playlist), shadowOf(dialog).getTitle().toString());
        ListAdapter items = dialog.getListView().getAdapter();
        int favorites = -1;
        // Items are compared with the favorites string using equals, so the adapter's items have
        // to be strings; if several matched, the last one wins.
        for (int i = 0; i < items.getCount(); i++) {
            if (mActivity.getString(R.string.Favorite_playlist).equals(items.getItem(i))) {
                favorites = i;
            }
        }
        // The failure message shows the first item, to tell what list appeared when favorites is
        // missing.
        assertTrue(String.valueOf(items.getItem(0)), favorites >= 0);
        shadowOf(dialog).clickOnItem(favorites);
        settle();
        assertTrue(MusicServiceHelper.getFavorite());
        // Adding to the favorites list marks the song as favorite without changing which song is
        // current.
        assertEquals(song, MusicServiceHelper.getCurrentAudioId());
    }

    @Test
    public void menuDeleteAsksAndDeletesTheSong() throws Exception {
        launchExpanded();
        String title = title();
        // Item id 10 is expected to ask for confirmation with a message naming the song's title.
        menu(10);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(mActivity.getString(R.string.sp_Delete_this_song_NORMAL, title),
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The deletion is not done when the click returns, so this polls the media store for up to
        // 10 s of real time, sleeping 50 ms and running pending main-thread messages between
        // checks.
        long end = System.currentTimeMillis() + 10000;
        while (songsTitled(title) > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        settle();
        assertEquals(0, songsTitled(title));
    }

    private int songsTitled(String title) {
        try (Cursor c = mActivity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {"_id"}, MediaStore.Audio.Media.TITLE + "=?", new String[] {title}, null)) {
            // Counts media store rows whose title matches exactly; try-with-resources closes the
            // cursor.
            return c.getCount();
        }
    }

    @Test
    public void menuDetailsOpensTheSongDetails() throws Exception {
        launchExpanded();
        long song = MusicServiceHelper.getCurrentAudioId();
        // Item id 15 should start the details screen with the song's audio id as long extra "id";
        // the default of -1 makes a missing extra fail the comparison.
        menu(15);
        Intent started = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(TrackDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(song, started.getLongExtra("id", -1));
    }

    @Test
    public void menuSettingsOpensTheSettings() throws Exception {
        launchExpanded();
        menu(16);
        assertEquals(SettingListActivity.class.getName(),
                shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
    }

    private void pressBack() throws Exception {
        // Both down and up are sent, as a real key press does.
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }

    @Test
    public void backClosesTheListThenCollapsesThePanel() throws Exception {
        launchExpanded();
        click(R.id.full_player_playlist);
        // The first back only closes the list and keeps the panel expanded.
        pressBack();
        assertFalse(listShown());
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel());
        pressBack();
        // The second back collapses the panel instead of leaving the screen, so the activity is
        // not finishing.
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, panel());
        assertFalse(mActivity.isFinishing());
    }

    /** The widget, notification or a shortcut brings the launcher back with its extras. */
    private void reopen(Intent intent) throws Exception {
        mController.pause().stop();
        // newIntent is delivered between stop and restart, and setClass aims the intent at the
        // launcher activity whatever component the caller set.
        mController.newIntent(intent.setClass(mActivity, MusicBrowserActivity.class));
        mController.restart().resume();
        settle();
    }

    @Test
    public void widgetIntentExpandsThePanel() throws Exception {
        launchPlaying();
        reopen(new Intent(Intent.ACTION_MAIN).putExtra("expandSlidingPlayer", true));
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel());
    }

    @Test
    public void nowPlayingShortcutPlaysTheCurrentSong() throws Exception {
        launchPlaying();
        // Playback is paused first, so playing again afterwards can only come from the
        // playCurrentSong extra.
        click(R.id.mini_player_play);
        assertFalse(MusicServiceHelper.isPlaying());
        reopen(new Intent(Intent.ACTION_MAIN).putExtra("expandSlidingPlayer", true).putExtra("playCurrentSong", true));
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel());
        assertTrue(MusicServiceHelper.isPlaying());
    }

    @Test
    public void playlistShortcutShowsTheNowPlayingList() throws Exception {
        launchPlaying();
        reopen(new Intent(Intent.ACTION_MAIN).putExtra("expandSlidingPlayer", true).putExtra("showNowplayingList", true));
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel());
        assertTrue(listShown());
    }
}
