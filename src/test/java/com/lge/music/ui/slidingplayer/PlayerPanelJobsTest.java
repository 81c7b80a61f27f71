/*
 * Tests the expanded player panel through the steps a user takes. Each test opens
 * MusicBrowserActivity, plays the Songs tab from its header button and opens the full player from
 * the mini player. It then drives views with clicks, synthetic MotionEvents or toolbar menu ids,
 * and checks the playback state in MusicServiceHelper, the started intents, the dialogs or the
 * recording test doubles. settle() wraps half a second of main-looper time in Host.settle calls.
 * Some tests also poll with real sleeps for up to ten seconds where a result shows up only after
 * wall-clock time passes. Two doubles record side effects: a shadow AudioManager for volume calls
 * and a Contacts provider for caller ringtones.
 */
package com.lge.music.ui.slidingplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toolbar;

import com.lge.music.R;
import com.lge.music.app.EditablePlaylistActivity;
import com.lge.music.app.MusicBrowserActivity;
import com.lge.music.app.TrackDetailActivity;
import com.lge.music.host.Host;
import com.lge.music.playback.model.TrackInfo;
import com.lge.music.trim.TrimSeekBar;
import com.lge.music.util.MusicServiceHelper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The player panel's remaining jobs (volume, album art swipe, tap and long press, held prev/next, ringtones, the
 * now-playing list's drag and edit), on the launcher with the Songs tab's queue playing, as SlidingPlayerTest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h720dp")
public class PlayerPanelJobsTest {

    /**
     * Set by launchExpanded; click, menu and the album-art helpers need it set first.
     */
    private MusicBrowserActivity mActivity;

    @Before
    public void setUp() throws Exception {
        // The host is prepared before the playback service is registered, and both happen before
        // any activity starts.
        Host.prepare();
        Host.service("com.lge.music.playback.MediaPlaybackService");
    }

    /**
     * Host.settle runs on both sides of the looper advance, so work started during either step
     * gets a chance to finish before the caller asserts.
     */
    private static void settle() throws Exception {
        Host.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Host.settle();
    }

    /** Opens the launcher, plays the Songs tab's list and taps the mini player, as a user does. */
    private void launchExpanded() throws Exception {
        mActivity = Robolectric.buildActivity(MusicBrowserActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        settle();
        ViewGroup strip = mActivity.findViewById(R.id.tab_recycler_view);
        for (int i = 0; i < strip.getChildCount(); i++) {
            // text() joins the nested labels, so a tab counts as a match when any of them contains
            // "Songs"; every matching tab is clicked.
            if (text(strip.getChildAt(i)).contains("Songs")) {
                strip.getChildAt(i).performClick();
            }
        }
        settle();
        ((Fragment) mActivity.getCurrentFragment()).getView().findViewById(R.id.header_play_button).performClick();
        settle();
        click(R.id.mini_player_gotoplayer);
    }

    /**
     * Returns a TextView's text directly, and for a group the text of each child followed by '|'
     * (labels "A" and "B" give "A|B|"); any other view gives "". Callers strip the bars before
     * comparing.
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

    private void click(int id) throws Exception {
        mActivity.findViewById(id).performClick();
        settle();
    }

    private String title() {
        return MusicServiceHelper.getCurrentTrackInfo().getTitle();
    }

    private static void touch(View view, int action, float x, float y, long downTime) {
        // Every event of one gesture carries the same downTime, while its event time is the
        // current uptime.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A finger moving over the view from one point to another in steps, a frame apart. */
    private static void drag(View view, float x0, float y0, float x1, float y1, int steps) {
        long down = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, x0, y0, down);
        // Each move advances by a fixed fraction of the path: from 0.8 to 0.1 of the width in 10
        // steps is 0.07 of the width per frame, with 16 ms of looper time between moves.
        for (int i = 1; i <= steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            touch(view, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps, down);
        }
        touch(view, MotionEvent.ACTION_UP, x1, y1, down);
    }

    /** The album card in the middle of the cover flow. */
    private View albumArt() {
        RecyclerView scroller = mActivity.findViewById(R.id.albumart_scroller);
        // The first fully visible card is taken as the centre card of the cover flow.
        int position = ((LinearLayoutManager) scroller.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        return scroller.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.player_albumart_image_view);
    }

    private static AlertDialog dialog() {
        // The newest dialog shown; the cast expects it to be an AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static List<String> items(AlertDialog dialog) {
        ListAdapter adapter = dialog.getListView().getAdapter();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Items become strings so they can be compared with string resources.
            items.add(String.valueOf(adapter.getItem(i)));
        }
        return items;
    }

    private static void clickItem(AlertDialog dialog, int index) throws Exception {
        shadowOf(dialog).clickOnItem(index);
        settle();
    }

    /** Records the volume requests that reach the audio manager. */
    @Implements(AudioManager.class)
    public static class RecordingAudioManager extends ShadowAudioManager {
        /**
         * Shared by every test; each entry is {streamType, direction, flags}, and a test clears it
         * before the step it measures.
         */
        static final List<int[]> sAdjusted = new ArrayList<>();

        @Implementation
        @Override
        protected void adjustStreamVolume(int streamType, int direction, int flags) {
            sAdjusted.add(new int[] {streamType, direction, flags});
            // The shadow's own volume handling still runs after the call is recorded.
            super.adjustStreamVolume(streamType, direction, flags);
        }
    }

    @Test
    @Config(shadows = RecordingAudioManager.class)
    public void volumeButtonShowsTheMusicVolumePanel() throws Exception {
        launchExpanded();
        // Cleared after launch so only the button's calls are counted.
        RecordingAudioManager.sAdjusted.clear();
        click(R.id.volumebutton);
        assertEquals(1, RecordingAudioManager.sAdjusted.size());
        int[] adjusted = RecordingAudioManager.sAdjusted.get(0);
        assertEquals(AudioManager.STREAM_MUSIC, adjusted[0]);
        // ADJUST_SAME leaves the level unchanged, and FLAG_SHOW_UI asks for the volume panel to be
        // shown.
        assertEquals(AudioManager.ADJUST_SAME, adjusted[1]);
        assertTrue((adjusted[2] & AudioManager.FLAG_SHOW_UI) != 0);
    }

    @Test
    public void swipingTheAlbumArtPlaysTheNextTrack() throws Exception {
        launchExpanded();
        RecyclerView scroller = mActivity.findViewById(R.id.albumart_scroller);
        float y = scroller.getHeight() / 2f;
        // A right-to-left swipe through the middle height, from 80% to 10% of the width in ten
        // frames.
        drag(scroller, scroller.getWidth() * 0.8f, y, scroller.getWidth() * 0.1f, y, 10);
        // Two seconds of looper time let the scroller snap and the track change reach the service.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        settle();
        // The queue started at position 0, so position 1 is the next track.
        assertEquals(1, MusicServiceHelper.getTrackPosition());
        assertEquals(title(), ((TextView) mActivity.findViewById(R.id.mini_player_title)).getText().toString());
    }

    /** Four bytes of a size, 7 bits each (ID3v2 "sync-safe"). */
    private static byte[] syncSafe(int size) {
        // Each byte keeps 7 bits with the top bit clear; 200 becomes 0, 0, 1, 0x48, since 200 >> 7
        // is 1 and 200 & 0x7f is 72.
        return new byte[] {(byte) (size >> 21 & 0x7f), (byte) (size >> 14 & 0x7f), (byte) (size >> 7 & 0x7f),
                (byte) (size & 0x7f)};
    }

    /** An MP3 file that starts with an ID3v2.4 tag: a USLT (lyrics) frame in ISO-8859-1, then a TIT2 (title). */
    private static byte[] songWithLyrics(String lyrics) throws Exception {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(0); // ISO-8859-1
        frame.write("eng".getBytes(StandardCharsets.ISO_8859_1));
        frame.write(0); // empty content descriptor
        frame.write(lyrics.getBytes(StandardCharsets.ISO_8859_1));
        byte[] body = frame.toByteArray();
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        // The leading zero is the TIT2 text-encoding byte for ISO-8859-1.
        byte[] title = "\0Morning Light".getBytes(StandardCharsets.ISO_8859_1);
        // "ID3", major version 4, revision 0 and no flags.
        file.write(new byte[] {'I', 'D', '3', 4, 0, 0});
        // The tag size leaves out the 10-byte tag header: two frames of a 10-byte header plus body
        // each, and the 16 padding bytes written below.
        file.write(syncSafe(10 + body.length + 10 + title.length + 16)); // the frames and some padding
        file.write(new byte[] {'U', 'S', 'L', 'T'});
        file.write(syncSafe(body.length));
        // A frame header's two flag bytes, all clear.
        file.write(new byte[] {0, 0});
        file.write(body);
        file.write(new byte[] {'T', 'I', 'T', '2'});
        file.write(syncSafe(title.length));
        file.write(new byte[] {0, 0});
        file.write(title);
        file.write(new byte[16]);
        file.write(new byte[] {(byte) 0xff, (byte) 0xfb, (byte) 0x90, 0x64}); // an MPEG audio frame header
        return file.toByteArray();
    }

    @Test
    public void tapOnTheAlbumArtShowsTheSongsLyrics() throws Exception {
        launchExpanded();
        String lyrics = "Morning comes over the bay\nand the light finds the water\n"
                + "the boats go out one by one\nand the gulls call after them\n"
                + "I wait on the harbour wall\nuntil the evening brings you home";
        // Overwriting the current track's file makes the lyrics the player reads the ones this
        // test wrote.
        try (FileOutputStream out = new FileOutputStream(MusicServiceHelper.getCurrentTrackInfo().getAudioPath())) {
            out.write(songWithLyrics(lyrics));
        }
        albumArt().performClick();
        View layer = mActivity.findViewById(R.id.lyrics_root_layout);
        long end = System.currentTimeMillis() + 10000;
        // Polls wall-clock time for up to ten seconds, because the lyrics appear only after real
        // time passes.
        while (text(layer).replace("|", "").isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            settle();
        }
        // The whole text must come through, line breaks included.
        assertEquals(lyrics, text(layer).replace("|", ""));
        assertTrue(layer.isShown());
    }

    @Test
    public void longPressOnTheAlbumArtOffersSearchAndDetails() throws Exception {
        launchExpanded();
        TrackInfo track = MusicServiceHelper.getCurrentTrackInfo();
        albumArt().performLongClick();
        settle();
        AlertDialog menu = dialog();
        // The long-press menu offers search first and details second.
        assertEquals(List.of(mActivity.getString(R.string.search_title), mActivity.getString(R.string.detail_menu)),
                items(menu));
        clickItem(menu, 0);
        AlertDialog searchFor = dialog();
        // The search step opens a second dialog with three choices; the one at index 1 searches
        // for the artist.
        assertEquals(3, items(searchFor).size());
        clickItem(searchFor, 1);
        Intent chooser = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent search = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("android.intent.action.MEDIA_SEARCH", search.getAction());
        // The MEDIA_SEARCH intent, wrapped in a chooser, carries the artist as its "query".
        assertEquals(track.getArtist(), search.getStringExtra("query"));
        albumArt().performLongClick();
        settle();
        clickItem(dialog(), 1);
        Intent details = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(TrackDetailActivity.class.getName(), details.getComponent().getClassName());
        // Details opens TrackDetailActivity with the current track's audio id in "id".
        assertEquals(track.getAudioId(), details.getLongExtra("id", -1));
    }

    @Test
    public void holdingNextScansForwardInTheTrack() throws Exception {
        launchExpanded();
        View next = mActivity.findViewById(R.id.full_player_next);
        long down = SystemClock.uptimeMillis();
        float x = next.getWidth() / 2f;
        float y = next.getHeight() / 2f;
        touch(next, MotionEvent.ACTION_DOWN, x, y, down);
        // The finger stays down for the long-press timeout plus two seconds before it is lifted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 2000));
        touch(next, MotionEvent.ACTION_UP, x, y, down);
        settle();
        // Holding next scans inside the track instead of skipping it, so the queue stays at track
        // 0 with playback between 15 and 60 seconds.
        assertEquals(0, MusicServiceHelper.getTrackPosition());
        long position = MusicServiceHelper.getPlaybackPosition();
        assertTrue("position " + position, position >= 15000 && position < 60000);
        assertTrue(mActivity.findViewById(R.id.full_player_prev).isEnabled());
    }

    private void menu(int id) throws Exception {
        Toolbar toolbar = mActivity.findViewById(R.id.full_player_toolbar);
        // performIdentifierAction returns true only when the toolbar menu handles the id.
        assertTrue(toolbar.getMenu().performIdentifierAction(id, 0));
        settle();
    }

    private static long ringtoneId(Uri uri) {
        return Long.parseLong(uri.getLastPathSegment());
    }

    @Test
    public void setAsPhoneRingtone() throws Exception {
        launchExpanded();
        TrackInfo track = MusicServiceHelper.getCurrentTrackInfo();
        menu(2);
        AlertDialog choice = dialog();
        // The ringtone choice offers the phone ringtone first and the caller ringtone second.
        assertEquals(List.of(mActivity.getString(R.string.ringtone_title),
                mActivity.getString(R.string.sp_caller_ringtones_NORMAL)), items(choice));
        clickItem(choice, 0);
        AlertDialog trim = dialog();
        // Choosing an option replaces the choice dialog with a trim dialog.
        assertNotEquals(choice, trim);
        // Confirming with the handles untouched leaves the whole track.
        trim.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(mActivity, RingtoneManager.TYPE_RINGTONE);
        assertNotNull(ringtone);
        // The default phone ringtone points at the playing track's own media entry.
        assertEquals(track.getAudioId(), ringtoneId(ringtone));
    }

    /** The device's contacts: what a contact pick returns, and the ringtone each contact is given. */
    public static class Contacts extends ContentProvider {
        /**
         * Contact id to custom-ringtone string; static and shared, so a test clears it before use.
         */
        static final Map<Long, String> sRingtones = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.CUSTOM_RINGTONE});
            for (Map.Entry<Long, String> e : sRingtones.entrySet()) {
                cursor.addRow(new Object[] {e.getKey(), e.getValue()});
            }
            return cursor;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Stores under the id from the URI's last segment and reports one row changed.
            sRingtones.put(ContentUris.parseId(uri), values.getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE));
            return 1;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            throw new UnsupportedOperationException();
        }
    }

    @Test
    public void setAsCallerRingtoneWithTheTrimmedPart() throws Exception {
        // Registered under the contacts authority before launch, so the app's contact updates
        // reach this provider.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Contacts.sRingtones.clear();
        launchExpanded();
        TrackInfo track = MusicServiceHelper.getCurrentTrackInfo();
        menu(2);
        clickItem(dialog(), 1);
        AlertDialog trim = dialog();
        assertEquals(mActivity.getString(R.string.sp_caller_ringtones_NORMAL), shadowOf(trim).getTitle().toString());
        // Drags the end handle to the middle of the song.
        TrimSeekBar bar = findTrimSeekBar(trim.getWindow().getDecorView());
        // normalizedToScreen is private, so reflection gets the x positions for 1.0 (the end
        // handle) and 0.5 (the middle).
        Method toScreen = com.lge.music.trim.BaseRangeSeekBar.class.getDeclaredMethod("normalizedToScreen", double.class);
        toScreen.setAccessible(true);
        float end = (float) toScreen.invoke(bar, 1d);
        float middle = (float) toScreen.invoke(bar, 0.5d);
        // Two pixels above the bar's bottom edge.
        float y = bar.getHeight() - 2;
        drag(bar, end, y, middle, y, 5);
        settle();
        int trimmedEnd = bar.getSelectedEndValue();
        // The middle of the song, as long as the media store says it is.
        assertTrue("end " + trimmedEnd, Math.abs(trimmedEnd - track.getDuration() / 2) < track.getDuration() / 20);
        trim.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent pick = null;
        // Polls for up to ten seconds, since the contact pick starts only after the trimmed copy
        // is ready.
        for (long stop = System.currentTimeMillis() + 10000; pick == null && System.currentTimeMillis() < stop; ) {
            Thread.sleep(50);
            settle();
            pick = shadowOf(mActivity).getNextStartedActivity();
        }
        assertNotNull(pick);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());
        // The user picks contact 7.
        shadowOf(mActivity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 7)));
        for (long stop = System.currentTimeMillis() + 10000;
                !Contacts.sRingtones.containsKey(7L) && System.currentTimeMillis() < stop; ) {
            Thread.sleep(50);
            settle();
        }
        String ringtone = Contacts.sRingtones.get(7L);
        assertNotNull(ringtone);
        long id = ringtoneId(Uri.parse(ringtone));
        // The contact gets a new media entry for the trimmed copy and not the original track.
        assertNotEquals(track.getAudioId(), id);
        try (Cursor c = mActivity.getContentResolver().query(
                ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id),
                new String[] {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(track.getTitle(), c.getString(0));
            // The copy keeps the track's title and its file is not empty.
            assertTrue(new File(c.getString(1)).length() > 0);
        }
    }

    /**
     * Depth-first; returns the first TrimSeekBar found, or null when none is found.
     */
    private static TrimSeekBar findTrimSeekBar(View view) {
        if (view instanceof TrimSeekBar) {
            return (TrimSeekBar) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TrimSeekBar found = findTrimSeekBar(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void draggingAQueueRowMovesTheSong() throws Exception {
        launchExpanded();
        click(R.id.full_player_playlist);
        // Copied so the original order survives the move.
        List<TrackInfo> before = new ArrayList<>(MusicServiceHelper.getTrackList());
        RecyclerView list = mActivity.findViewById(R.id.nowplaying_list);
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        View handle = row.findViewById(R.id.movable_icon);
        int[] listAt = new int[2];
        int[] handleAt = new int[2];
        list.getLocationInWindow(listAt);
        handle.getLocationInWindow(handleAt);
        // Coordinates relative to the list, at the centre of row 1's drag handle.
        float x = handleAt[0] - listAt[0] + handle.getWidth() / 2f;
        float y = handleAt[1] - listAt[1] + handle.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(list, MotionEvent.ACTION_DOWN, x, y, down);
        // The finger rests 200 ms before moving.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        int step = row.getHeight() / 4;
        // Nine moves of a quarter row each take the finger 2.25 rows down.
        for (int i = 1; i <= 9; i++) {
            touch(list, MotionEvent.ACTION_MOVE, x, y + step * i, down);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        touch(list, MotionEvent.ACTION_UP, x, y + step * 9, down);
        settle();
        List<TrackInfo> after = MusicServiceHelper.getTrackList();
        // Row 1 lands at position 3 and the rows at 2 and 3 move up one place each.
        assertEquals(before.get(1).getAudioId(), after.get(3).getAudioId());
        assertEquals(before.get(2).getAudioId(), after.get(1).getAudioId());
        assertEquals(before.get(3).getAudioId(), after.get(2).getAudioId());
    }

    @Test
    public void longPressOnAQueueRowEditsTheQueue() throws Exception {
        launchExpanded();
        click(R.id.full_player_playlist);
        RecyclerView list = mActivity.findViewById(R.id.nowplaying_list);
        list.findViewHolderForAdapterPosition(2).itemView.performLongClick();
        settle();
        Intent edit = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(EditablePlaylistActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        // The editor is asked to open the now-playing queue with row 2 selected.
        assertEquals("nowplaying", edit.getStringExtra("playlist"));
        assertEquals(2, edit.getIntExtra("selectedPos", -1));
        // Robolectric only records started activities, so the test starts the editor itself from
        // the recorded intent.
        EditablePlaylistActivity editor = Robolectric.buildActivity(EditablePlaylistActivity.class, edit).setup().get();
        settle();
        List<String> queue = titles();
        assertTrue(text(editor.findViewById(R.id.list)).contains(queue.get(2)));
        // Remove, with a queue longer than the editor's screen.
        assertTrue(((RecyclerView) editor.findViewById(R.id.list)).canScrollVertically(1));
        editor.findViewById(R.id.delete_btn).performClick();
        settle();
        // Deleting removes the selected row, so the expected queue is the old one without index 2.
        queue.remove(2);
        assertEquals(queue, titles());
    }

    private static List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (TrackInfo track : MusicServiceHelper.getTrackList()) {
            titles.add(track.getTitle());
        }
        return titles;
    }
}
