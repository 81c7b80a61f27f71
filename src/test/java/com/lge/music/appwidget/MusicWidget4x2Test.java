/*
 * Tests the 4x2 widget the same way as the 4x1 one, with one more setup step. Before the widget is
 * placed, a content provider is registered under the launcher's smart-bulletin authority, and its
 * single row marks the 4x2 provider component as enabled. The tests check track, artist and album
 * text, when the button set is visible, toggling of the favorite button, and the library button
 * opening the browser. Text and icons are read as in the 4x1 test, with icons compared by source
 * resource id.
 */
package com.lge.music.appwidget;

import static com.lge.music.appwidget.HomeScreen.await;
import static com.lge.music.appwidget.HomeScreen.tap;
import static com.lge.music.appwidget.HomeScreen.view;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.music.R;
import com.lge.music.appwidget.widget.MusicAppWidgetProvider4x2;
import com.lge.music.playback.MediaPlaybackService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The 4x2 widget of the launcher's smart bulletin: track, artist and album, favorite and library buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeScreen.class)
public class MusicWidget4x2Test {

    /** The launcher's smart-bulletin settings, where the user has switched the music card on. */
    public static class SmartBulletin extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The uri, projection and selection are ignored, so every query gets the same single
            // row with isEnabled set to 1.
            MatrixCursor cursor = new MatrixCursor(new String[] {"componentName", "isEnabled"});
            cursor.addRow(new Object[] {"com.lge.music/com.lge.music.appwidget.widget.MusicAppWidgetProvider4x2", 1});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The provider is read-only: there is no type, and every write is a no-op returning
            // null or 0.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private MediaPlaybackService mService;
    private int mWidget;

    @Before
    public void setUp() throws Exception {
        mService = HomeScreen.device();
        // Registered before place, which settles, so the provider is already resolvable when the
        // widget's first update runs.
        Robolectric.setupContentProvider(SmartBulletin.class, "com.lge.launcher3.smartbulletin");
        mWidget = HomeScreen.place(MusicAppWidgetProvider4x2.class, R.layout.musicwidget4x2);
        // Before anything plays, the hint is shown and the button set is hidden.
        await("the select-music hint", () -> view(mWidget).findViewById(R.id.album_image_text).getVisibility() == View.VISIBLE
                && view(mWidget).findViewById(R.id.button_set).getVisibility() == View.GONE);
    }

    private String text(int id) {
        return ((TextView) view(mWidget).findViewById(id)).getText().toString();
    }

    private int icon(int id) {
        Drawable drawable = ((ImageView) view(mWidget).findViewById(id)).getDrawable();
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

    @Test
    public void playTapShowsTrackArtistAndAlbum() throws Exception {
        tap(mWidget, R.id.control_play);
        // Once playing, the button set appears, and the play control shows the 4x2 pause icon.
        await("the playing track", () -> mService.isPlaying() && text(R.id.track_name).equals(mService.getTrackName())
                && text(R.id.artist_name).equals(mService.getArtistName())
                && text(R.id.album_name).equals(mService.getAlbumName())
                && view(mWidget).findViewById(R.id.button_set).getVisibility() == View.VISIBLE
                && icon(R.id.control_play) == R.drawable.ic_music_widget_x2_pause);
    }

    @Test
    public void favoriteTapMarksTheSongAndLibraryTapOpensTheApp() throws Exception {
        tap(mWidget, R.id.control_play);
        // The first track starts out not marked as a favorite.
        await("the favorite button off", () -> mService.isPlaying() && icon(R.id.favoriteButton) == R.drawable.music_widget_4x2_fav_off);

        tap(mWidget, R.id.favoriteButton);
        // The tap must reach the service (getFavoriteValue true) and also redraw the on icon.
        await("the favorite button on", () -> mService.getFavoriteValue() && icon(R.id.favoriteButton) == R.drawable.music_widget_4x2_fav_on);

        tap(mWidget, R.id.libButton);
        // The library button's tap has settled, so the browser launch is already recorded.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.lge.music.app.MusicBrowserActivity", started.getComponent().getClassName());
    }
}
