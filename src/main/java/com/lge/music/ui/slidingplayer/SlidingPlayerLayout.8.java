/*
 * Builds the toolbar options menu of a full-screen player view and carries out the actions chosen
 * from a per-track context menu. Each call to createSlidingPlayerOptionsMenu clears and rebuilds
 * the menu from scratch. Which items appear depends on two static flags (lyrics visibility and
 * whether the now-playing list is enabled), the current play type in mPlayType, and device or
 * configuration checks. onContextItemSelected acts on mSelectedTrackInfo and switches on numeric
 * item ids, several of which the menu builder also adds. For downloads it calls
 * getSmartSharePullServerId and passes the result to isAvailableDownload, which looks up the
 * current track's server in the SmartShare provider.
 */
package com.lge.music.ui.slidingplayer;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import com.lge.cloudhub.helper.Feature;
import com.lge.cloudhub.helper.ProviderInfo;
import com.lge.music.R;
import com.lge.music.app.CreatePlaylist;
import com.lge.music.app.ITopButton;
import com.lge.music.cloud.CloudMusicUtils;
import com.lge.music.cloudhub.CloudHubManager;
import com.lge.music.config.MusicConfig;
import com.lge.music.data.ringtone.OnCopyCompletedListener;
import com.lge.music.phonecert.PhonecertHelper;
import com.lge.music.playback.MediaPlaybackServiceCallbackStub;
import com.lge.music.playback.model.TrackInfo;
import com.lge.music.smartshare.SmartShareMediaStore;
import com.lge.music.trim.TrimDialogManager;
import com.lge.music.trim.TrimInfo;
import com.lge.music.ui.common.recyclerview.OnStartDragListener;
import com.lge.music.ui.player.OnPlayerAlbumArtListener;
import com.lge.music.util.DrmUtils;
import com.lge.music.util.ELog;
import com.lge.music.util.LDBUtils;
import com.lge.music.util.MusicServiceHelper;
import com.lge.music.util.MusicUtils;
import com.lge.music.util.PlaylistUtils;
import com.lge.music.util.ThemeUtils;

/**
 * A RelativeLayout that implements several playback, menu, album-art, drag and copy listener
 * interfaces, so the host can hand it those callbacks directly.
 */
public class SlidingPlayerLayout extends RelativeLayout
        implements MediaPlaybackServiceCallbackStub.OnPlaybackServiceListener, MusicUtils.Defs,
        Toolbar.OnMenuItemClickListener, OnPlayerAlbumArtListener, OnStartDragListener, ITopButton,
        OnCopyCompletedListener {
    /**
     * Static, so every instance of this view shares one lyrics-visibility state; it decides
     * whether the toolbar icons are tinted white.
     */
    private static int sLyricsVisibility = View.GONE;
    /**
     * Static mode flag shared across instances; true makes the menu builder produce the
     * list-editing menu instead of the normal player menu.
     */
    private static boolean sIsNowplayingListEnabled = false;
    private Toolbar mFullPlayerToolbar;
    /**
     * Play type code that decides which items are built and how details and downloads are handled;
     * the values 900, 901, 902 and 903 are checked.
     */
    private int mPlayType;
    /**
     * Holds the trim dialog created by the ringtone actions, so it stays referenced after
     * showTrimDialog returns.
     */
    private TrimDialogManager mTrimDialogManager;
    /**
     * Starts null and must be set before onContextItemSelected runs, because that method reads the
     * audio id from it before its switch.
     */
    private TrackInfo mSelectedTrackInfo = null;

    /**
     * Its measured height is used as the card width in calculateAlbumArtScrollOffset, so it must
     * be laid out before that method is called.
     */
    private RecyclerView mAlbumArtRecyclerView;

    /**
     * Returns false for serverId -1, which is the "not found" value from
     * getSmartSharePullServerId. Otherwise it reads the server's network_type row and allows the
     * download unless that type equals ConnectivityManager.TYPE_WIFI.
     */
    private boolean isAvailableDownload(long serverId) {

        ELog.i("serverId = " + serverId);

        boolean isAvailable = false;

        if (serverId != -1) {

            // Default of 0 is kept when no row matches. Because 0 differs from TYPE_WIFI (1), a
            // server with no row is treated as downloadable.
            int networkType = 0;

            Uri uri = SmartShareMediaStore.Servers.Media.getContentUri("smartshare");

            String selection = "server_id=" + serverId;

            String[] projection = new String[]{"network_type"};
            Cursor cursor = MusicUtils.query(getContext(), uri, projection, selection, null, null);

            if (cursor != null) {

                // Only the first row is read. An empty cursor leaves networkType at 0, and the
                // cursor is closed in either case.
                if (cursor.getCount() != 0) {
                    cursor.moveToFirst();
                    networkType = cursor.getInt(0);
                }

                cursor.close();
            }

            ELog.d("network_type = " + networkType);

            // downloading is not possible over a Wi-Fi connected server
            if (networkType != ConnectivityManager.TYPE_WIFI) {
                isAvailable = true;
            }
        }

        return isAvailable;
    }

    /**
     * Looks up the server id of the currently playing audio id in the SmartShare audio table. It
     * returns -1 unless the query yields exactly one row.
     */
    private long getSmartSharePullServerId() {

        ELog.i();

        long id = MusicServiceHelper.getCurrentAudioId();

        Uri uri = SmartShareMediaStore.Audio.Media.getContentUri("smartshare");

        String selection = "_id=" + id;

        String[] projection = new String[]{"server_id"};

        long serverId = -1;

        Cursor cursor = null;

        try {

            cursor = MusicUtils.query(getContext(), uri, projection, selection, null, null);

            if (cursor != null) {
                // A count of 0 or more than 1 is treated as unknown and leaves serverId at -1, so
                // the caller will refuse the download.
                if (cursor.getCount() == 1) {
                    cursor.moveToFirst();
                    serverId = cursor.getLong(0);
                }
            }
        } catch (Exception e) {
            // the server id stays -1 when the query fails
        } finally {

            // Runs even after a swallowed exception, so the cursor is never left open.
            if (cursor != null) {
                cursor.close();
            }
        }

        ELog.d("serverId = " + serverId);

        return serverId;
    }

    /**
     * Clears and refills the toolbar menu. Call it again whenever play type, lyrics visibility or
     * the now-playing flag changes, because items are only ever added here.
     */
    public void createSlidingPlayerOptionsMenu() {
        Menu menu = mFullPlayerToolbar.getMenu();
        menu.clear();

        int themeColor = ThemeUtils.getMenuIconColor((Activity) getContext());
        // With lyrics shown in portrait, every icon is forced to white. In landscape the theme
        // colour is kept for the action icons.
        if (sLyricsVisibility == View.VISIBLE
                && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            themeColor = getResources().getColor(R.color.white);
        }

        // List-editing mode: offers remove, add-to-this-playlist and save actions, and replaces
        // the navigation icon with a back arrow instead of the down arrow.
        if (sIsNowplayingListEnabled) {
            Drawable addToPlaylsit = getContext().getDrawable(R.drawable.ic_t_list_add);
            addToPlaylsit.setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
            menu.add(Menu.NONE, 24, Menu.NONE, R.string.remove_from_playlist);

            switch (mPlayType) {
                case 900:
                    menu.add(Menu.FIRST, 48, Menu.NONE,
                            R.string.sp_Add_to_this_playlist_SHORT).setIcon(addToPlaylsit).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    menu.add(Menu.NONE, 49, Menu.NONE,
                            R.string.save_as_playlist).setIcon(R.drawable.ic_menu_save_playlist);

                    break;
                case 903:
                case 902:
                    // The add and save items appear only when the cloud code differs from
                    // 1000000L. With that code, type 902 and 903 get only the remove item.
                    if (CloudHubManager.getCloudCode(getContext(),
                            CloudMusicUtils.accountId) != 1000000L) {
                        menu.add(Menu.FIRST, 48, Menu.NONE,
                                R.string.sp_Add_to_this_playlist_SHORT).setIcon(addToPlaylsit).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                        // Type 902 labels the save item with a formatted cloud-playlist string,
                        // while 903 uses the plain save label.
                        if (mPlayType == 902) {
                            menu.add(Menu.NONE, 49, Menu.NONE,
                                    String.format(getContext().getString(R.string.save_as_cloud_playlist),
                                            getContext().getString(R.string.sp_uplusbox_NORMAL)))
                                    .setIcon(R.drawable.ic_menu_save_playlist);
                        } else {
                            menu.add(Menu.NONE, 49, Menu.NONE,
                                    R.string.save_as_playlist).setIcon(R.drawable.ic_menu_save_playlist);
                        }
                    }
                    break;
                case 901:
                    menu.add(Menu.FIRST, 48, Menu.NONE,
                            R.string.sp_Add_to_this_playlist_SHORT).setIcon(addToPlaylsit).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    break;
            }

            Drawable close;
            // A scale of (-1, 1) flips the bitmap left to right, so the back arrow points the
            // other way in right-to-left locales.
            if (MusicUtils.isRTLLocale()) {
                // mirror the back arrow for right-to-left layouts
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_ab_back_mtrl);
                Matrix matrix = new Matrix();
                matrix.setScale(-1, 1);

                Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, false);
                BitmapDrawable rotate = new BitmapDrawable(getResources(), rotateBitmap);
                close = rotate;
            } else {
                close = getResources().getDrawable(R.drawable.ic_ab_back_mtrl, getContext().getTheme());
            }
            // mutate() gives this drawable its own state, so the colour filter does not tint other
            // users of the same resource.
            close.mutate().setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
            mFullPlayerToolbar.setNavigationIcon(close);
        } else {
            // Boombox and flash-light toggles are skipped in multi-window and desktop modes. The
            // flash light is still offered on its own when boombox is unsupported.
            boolean isMultiWindowMode = ((Activity) getContext()).isInMultiWindowMode();
            boolean isDesktopMode = MusicUtils.isRunningOnDesktopDisplay(getContext());
            boolean isBoomboxEnabled = PhonecertHelper.isBoomBoxShowSupported(getContext());
            boolean isFlashLightEnabled = PhonecertHelper.isBeatLightSupported(getContext());
            ELog.d("isBoomBoxShowSupported = " + isBoomboxEnabled);
            ELog.d("isBeatLightSupported = " + isFlashLightEnabled);
            ELog.d("isMultiWindowMode = " + isMultiWindowMode);
            ELog.d("isDesktopMode = " + isDesktopMode);

            if (isBoomboxEnabled) {
                if (!isMultiWindowMode && !isDesktopMode) {
                    StringBuilder boombox = new StringBuilder(
                            ((Activity) getContext()).getString(R.string.boombox_show));
                    Drawable boomboxDrawable;
                    // The label names the opposite state. When boombox mode is active the text
                    // reads "... off" and the icon shows the active state, and the reverse when it
                    // is inactive.
                    if (PhonecertHelper.isBoomboxShowMode()) {
                        boombox.append(" ").append(((Activity) getContext()).getString(R.string.capital_off).toLowerCase());
                        boomboxDrawable = getContext().getDrawable(R.drawable.ic_t_boombox);
                    } else {
                        boombox.append(" ").append(((Activity) getContext()).getString(R.string.capital_on).toLowerCase());
                        boomboxDrawable = getContext().getDrawable(R.drawable.ic_t_boombox_off);
                    }
                    boomboxDrawable.mutate().setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
                    menu.add(Menu.FIRST, 81, Menu.NONE, boombox.toString())
                            .setIcon(boomboxDrawable).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                    StringBuilder flashLightSb = new StringBuilder(
                            ((Activity) getContext()).getString(R.string.flash_light_l));
                    Drawable flashLightDrawable;
                    // The flash counts as active only when the phonecert mode is non-zero and the
                    // flash effect is in use. Otherwise the item offers to turn it on.
                    if (PhonecertHelper.getPhonecertMode() != 0
                            && PhonecertHelper.isUseFlashEffect()) {
                        flashLightSb.append(" ").append(((Activity) getContext()).getString(R.string.capital_off).toLowerCase());
                        flashLightDrawable = getContext().getDrawable(R.drawable.ic_t_flash_light);
                    } else {
                        flashLightSb.append(" ").append(((Activity) getContext()).getString(R.string.capital_on).toLowerCase());
                        flashLightDrawable = getContext().getDrawable(R.drawable.ic_t_flash_light_off);
                    }
                    flashLightDrawable.mutate().setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
                    menu.add(Menu.FIRST, 82, Menu.NONE, flashLightSb.toString())
                            .setIcon(flashLightDrawable).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                }
            } else if (isFlashLightEnabled) {
                StringBuilder beatLight = new StringBuilder(((Activity) getContext()).getString(R.string.flash_light_l));
                Drawable flashLightDrawable;
                if (PhonecertHelper.isFlashOnlyMode()) {
                    beatLight.append(" ").append(((Activity) getContext()).getString(R.string.capital_off).toLowerCase());
                    flashLightDrawable = getContext().getDrawable(R.drawable.ic_t_flash_light);
                } else {
                    beatLight.append(" ").append(((Activity) getContext()).getString(R.string.capital_on).toLowerCase());
                    flashLightDrawable = getContext().getDrawable(R.drawable.ic_t_flash_light_off);
                }
                flashLightDrawable.mutate().setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
                // Reuses id 81, the boombox id. This is possible because the two branches never
                // both run, so id 81 means whichever toggle is shown.
                menu.add(Menu.FIRST, 81, Menu.NONE, beatLight.toString())
                        .setIcon(flashLightDrawable).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }

            // The global audio effect item takes precedence. The hi-fi item (id 78) is added only
            // when global effects are unsupported, with a quad-DAC label when that flag is set.
            if (MusicConfig.SUPPORT_GLOBAL_AUDIO_EFFECT) {
                Drawable effectDrawable = getContext().getDrawable(R.drawable.ic_menu_other_effect);
                effectDrawable.mutate().setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
                menu.add(Menu.FIRST, 80, Menu.NONE, R.string.sound_quality_effect_title)
                        .setIcon(effectDrawable).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            } else if (MusicConfig.SUPPORT_HIFI_MODE) {
                Drawable hifiDrawable = getContext().getDrawable(R.drawable.ic_t_hifi);
                hifiDrawable.mutate().setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
                menu.add(Menu.FIRST, 78, Menu.NONE, MusicConfig.IS_QUAD_DAC ? R.string.hifi_quad_mode_NORMAL : R.string.hifi_mode_NORMAL)
                        .setIcon(hifiDrawable).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }

            if (MusicUtils.isSupportPushControl(getContext())) {

                // Play-on-other-device is hidden for types 902 and 903, here as an action icon (id
                // 45) and again below as an overflow item (id 77).
                if (mPlayType != 902 && mPlayType != 903) {
                    Drawable screenShareDrawable = getContext().getDrawable(R.drawable.ab_screenshare_off);
                    screenShareDrawable.mutate().setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
                    menu.add(Menu.FIRST, 45, Menu.NONE, R.string.play_on_other_device)
                            .setIcon(screenShareDrawable).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                }

            }

            MusicUtils.isSupportPushControl(getContext());
            // The tinted search icon is shared by the type-900 search item and the type-903 cloud
            // search item.
            Drawable tmp = getContext().getDrawable(R.drawable.ic_t_search);
            tmp.mutate().setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
            if (mPlayType == 900) {
                menu.add(Menu.FIRST, 19, Menu.NONE, R.string.search_title).setIcon(tmp);
            }

            switch (mPlayType) {
                case 900:
                    menu.add(Menu.NONE, 1, Menu.NONE, R.string.add_to_playlist)
                            .setIcon(android.R.drawable.ic_menu_add);
                    menu.add(Menu.FIRST, 10, Menu.NONE, R.string.delete_item);

                    break;
                case 901:
                    menu.add(Menu.FIRST, 55, Menu.NONE, R.string.sp_bua_download_NORMAL);
                    break;
                case 903:
                    // Type 903 looks up the cloud code and name once and uses them for both the
                    // search label and the add-to-playlist label.
                    final long accountId = CloudHubManager.getCloudCode(getContext(), CloudMusicUtils.accountId);
                    final String CloudName = CloudHubManager.getCloudName(getContext(), accountId);
                    menu.add(Menu.NONE, 69, Menu.NONE,
                            String.format(((Activity) getContext()).getString(R.string.sp_Search_with_Normal),
                                    CloudName)).setIcon(tmp);

                    if (accountId != 1000000L) {
                        menu.add(Menu.FIRST, 10, Menu.NONE, R.string.delete_item);

                        menu.add(Menu.NONE, 1, Menu.NONE, String.format(
                                ((Activity) getContext()).getString(R.string.sp_add_to_x_playlist_NORMAL),
                                CloudName)).setIcon(android.R.drawable.ic_menu_add);

                        menu.add(Menu.FIRST, 55, Menu.NONE, R.string.sp_bua_download_NORMAL);
                        // The share-link item (id 68) is added only when the provider for this
                        // account reports FILE_SHARE support.
                        if (ProviderInfo.get((Activity) getContext(),
                                accountId).isSupportedFeature(Feature.FILE_SHARE)) {
                            menu.add(Menu.FIRST, 68, Menu.NONE, R.string.sp_share_link_NORMAL);
                        }
                    } else {
                        // For cloud code 1000000L only delete and download are offered, without
                        // add-to-playlist or share link.
                        menu.add(Menu.FIRST, 10, Menu.NONE, R.string.delete_item);
                        menu.add(Menu.FIRST, 55, Menu.NONE, R.string.sp_bua_download_NORMAL);
                    }
                    break;
            }

            if (mPlayType == 902) {
                menu.add(Menu.NONE, 1, Menu.NONE, String.format(
                        ((Activity) getContext()).getString(R.string.sp_add_to_x_playlist_NORMAL),
                        ((Activity) getContext()).getString(R.string.sp_uplusbox_NORMAL)))
                        .setIcon(android.R.drawable.ic_menu_add);
            }

            // Types 900 and 903 get the music-video item (id 44). With COUNTRY "CN", it is added
            // only when the checked package is installed and is either a system app or not
            // disabled.
            if (mPlayType != 902 && mPlayType != 901) {
                if ("CN".equals(MusicConfig.COUNTRY)) {
                    boolean isInstalled = appInstalledOrNot(getContext(), "com.qiyi.video");
                    ELog.d("isInstalled = " + isInstalled);
                    if (isInstalled) {
                        boolean isSystemApp = isSystemApp("com.qiyi.video");
                        ELog.d("isSystemApp = " + isSystemApp);
                        if (isSystemApp) {
                            menu.add(Menu.NONE, 44, Menu.NONE, R.string.sp_Music_video_SHORT);
                        } else {
                            boolean isPackageDisabled = MusicUtils.isPackageDisabled(getContext(),
                                    "com.qiyi.video");
                            ELog.d("isPackageDisabled = " + isPackageDisabled);
                            if (!isPackageDisabled) {
                                menu.add(Menu.NONE, 44, Menu.NONE, R.string.sp_Music_video_SHORT);
                            }
                        }
                    }
                } else {
                    menu.add(Menu.NONE, 44, Menu.NONE, R.string.sp_Music_video_SHORT);
                }
            }

            if (MusicUtils.isSupportPushControl(getContext())
                    && mPlayType != 902
                    && mPlayType != 903) {
                menu.add(Menu.NONE, 77, Menu.NONE, R.string.play_on_other_device);
            }

            // The ringtone item (id 2) appears only on non-tablet UI for type 900. It matches case
            // 2 of onContextItemSelected.
            if (!MusicConfig.TABLET_UI
                    && mPlayType == 900) {
                menu.add(Menu.FIRST, 2, Menu.NONE, R.string.sp_set_as_ringtone_NORMAL);
            }

            // Same id 87 either way; only the label changes, to pitch/speed when the audio effect
            // type is -1.
            if (MusicConfig.getAudioEffectType() == -1) {
                menu.add(Menu.FIRST, 87, Menu.NONE, R.string.pitch_speed);
            } else {
                menu.add(Menu.FIRST, 87, Menu.NONE, R.string.sp_audio_effect_NORMAL);
            }

            menu.add(Menu.FIRST, 15, Menu.NONE, R.string.detail_menu);

            menu.add(Menu.FIRST, 16, Menu.NONE, R.string.sp_Settings_NORMAL);

            // Called after every item has been added, so all items exist when it runs.
            refreshPushControlMenu();

            // Unlike themeColor, the down arrow turns white whenever lyrics are visible, in
            // landscape too, so it can differ from the other icons there.
            int iconColor = themeColor;
            if (sLyricsVisibility == View.VISIBLE) {
                iconColor = getResources().getColor(R.color.white, getContext().getTheme());
            }
            Drawable drawable = getContext().getDrawable(R.drawable.ic_t_arrow_down);
            drawable.mutate().setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
            mFullPlayerToolbar.setNavigationIcon(drawable);
        }
    }

    /**
     * Calculates the scroll offset for the album art list. In portrait mode this is
     * the horizontal distance that centers the album art card on the screen,
     * otherwise 0.
     */
    private int calculateAlbumArtScrollOffset() {
        // Example in portrait: screen width 1080, list height 800, side margin 40.5, art margin
        // 16. The difference 24.5 is truncated to 24 before doubling, so the card is 800 + 48 =
        // 848 and the offset is (1080 - 848) / 2 = 116. A card wider than the screen gives a
        // negative offset.
        Display display = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
        int distanceFromTop = 0;

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait mode
            Point size = new Point();
            display.getSize(size);

            float sideMargin = getResources().getDimension(R.dimen.player_albumart_side_margin);
            float albumArtMargin = getResources().getDimension(R.dimen.player_albumart_margin);
            // The cast applies to the margin difference before the multiplication by 2, so
            // fractional margins lose up to one pixel per side.
            int anchorCardWidth = mAlbumArtRecyclerView.getHeight()
                    + (int) (sideMargin - albumArtMargin) * 2;
            distanceFromTop = (size.x - anchorCardWidth) / 2;

        } else {
            distanceFromTop = 0;
        }

        return distanceFromTop;
    }

    /**
     * Dispatches on the item id using the audio id of mSelectedTrackInfo. It always returns true,
     * even for ids with no case, so the selection is reported as handled.
     */
    public boolean onContextItemSelected(MenuItem item) {

        int menuItemId = item.getItemId();
        ELog.d("itemId = " + menuItemId);

        long id = mSelectedTrackInfo.getAudioId();

        switch (menuItemId) {
            case 2: {
                // set as phone ringtone
                LDBUtils.sendLog(getContext(), "Music_ContextMenu", "PhoneRingtone");
                Context context = getContext();

                // With trim support, a trim dialog opens (flag false here, true for the caller
                // ringtone in case 70), and only if the track can be a ringtone. Without trim
                // support, a multi-SIM device gets a SIM choice dialog; otherwise the ringtone is
                // set directly.
                if (MusicUtils.isTrimSupported(context)) {
                    ELog.d("isTrimSupported = true");

                    if (MusicUtils.isRingtoneAvailable(getContext(), id)) {
                        String title = mSelectedTrackInfo.getTitle();
                        String artist = mSelectedTrackInfo.getArtist();
                        TrimInfo trimInfo = new TrimInfo(id, title, artist);
                        mTrimDialogManager = new TrimDialogManager((Activity) getContext(), trimInfo, false);
                        mTrimDialogManager.showTrimDialog();
                    }
                } else {
                    ELog.d("isTrimSupported = false");

                    if (MusicUtils.isMultiSIMEnabled(context))
                        MusicUtils.ringtoneSimDialog((Activity) getContext(), id, false, null);
                    else
                        MusicUtils.setRingtone(getContext(), id, 40);
                }
                break;
            }

            case 3: {
                // add to the playlist carried by the menu item's intent
                long[] song = new long[]{id};
                // The target playlist comes from a "playlist" extra on the item's intent, so the
                // item must carry an intent. A missing extra yields playlist id 0.
                long playlistId = item.getIntent().getLongExtra("playlist", 0L);
                PlaylistUtils.addingItems(getContext(), song, playlistId);
                break;
            }

            case 4:
                new Intent().setClass(getContext(), CreatePlaylist.class);
                break;

            case 10: {
                LDBUtils.sendLog(getContext(), "Music_ContextMenu", "Delete");
                // The delete popup reads the "description", "items" and "showtoast" keys from the
                // extras of the intent built below.
                long[] list = new long[]{(int) id};
                Bundle b = new Bundle();
                b.putString("description", getContext().getString(R.string.sp_Delete_this_song_NORMAL));
                b.putLongArray("items", list);
                b.putBoolean("showtoast", true);
                Intent intent = new Intent();
                intent.putExtras(b);
                MusicUtils.createDeletePopup((Activity) getContext(), intent,
                        R.string.delete_item);
                break;
            }

            case 12: {
                long[] song = new long[]{id};
                PlaylistUtils.addToCurrentPlaylist(getContext(), song);
                break;
            }

            case 15:
                LDBUtils.sendLog(getContext(), "Music_ContextMenu", "Details");

                // Details are routed by play type: 901, 902 and 903 each use their own display
                // call, and every other type uses the local detail view.
                if (mPlayType == 901) {
                    MusicUtils.smartShareDisplayDetailInfo(getContext(), id, mPlayType);
                } else if (mPlayType == 902) {
                    CloudMusicUtils.displayDetailInfo(getContext(), id);
                } else if (mPlayType == 903) {
                    CloudMusicUtils.displayTrackDetailInfo(getContext(), id, CloudMusicUtils.accountId);
                } else {
                    MusicUtils.displayDetailInfo(getContext(), id);
                }
                break;

            case 28:
                // Starts a DRM rights renewal for the track's file path, passing this activity's
                // component name.
                DrmUtils.createContentActRightRenewal(mSelectedTrackInfo.getAudioPath(),
                        getContext(), ((Activity) getContext()).getComponentName());
                break;

            case 29: {
                long[] list3 = new long[]{id};
                PlaylistUtils.addToFavoritePlaylist(getContext(), list3);
                break;
            }

            case 55:
                LDBUtils.sendLog(getContext(), "Music_ContextMenu", "Download");

                // Downloads run only for type 901 with a non-negative id. The current track's
                // server is looked up first, and a Wi-Fi server gets a toast instead of a
                // download.
                if (mPlayType == 901 && id > -1L) {
                    try {
                        long[] list2 = new long[]{id};

                        if (isAvailableDownload(getSmartSharePullServerId())) {
                            MusicUtils.downloadFiles(getContext(), list2, 7);
                        } else {
                            MusicUtils.showToast(getContext(),
                                    getContext().getString(R.string.cannot_download_files_using_wifi_direct));
                        }

                    } catch (Exception e) {
                        ELog.e("Exception: " + e.getMessage());
                    }
                }
                break;

            case 70: {
                // set as caller ringtone
                LDBUtils.sendLog(getContext(), "Music_ContextMenu", "CallerRingtones");

                if (MusicUtils.isTrimSupported(getContext())) {
                    ELog.d("isTrimSupported = true");

                    if (MusicUtils.isRingtoneAvailable(getContext(), id)) {
                        ELog.d("Ringtone is available");
                        String title = mSelectedTrackInfo.getTitle();
                        String artist = mSelectedTrackInfo.getArtist();
                        TrimInfo trimInfo = new TrimInfo(id, title, artist);
                        mTrimDialogManager = new TrimDialogManager((Activity) getContext(), trimInfo, true);
                        mTrimDialogManager.showTrimDialog();
                    }
                } else {
                    ELog.d("isTrimSupported = false");

                    // Without trim support, setting a caller ringtone needs WRITE_CONTACTS. If it
                    // is missing, permission is requested with code 76825, which the permission
                    // result callback receives. The trim path above does not check it.
                    final int grantContactPermission = getContext().checkSelfPermission(Manifest.permission.WRITE_CONTACTS);

                    if (grantContactPermission != PackageManager.PERMISSION_GRANTED) {
                        ((Activity) getContext()).requestPermissions(new String[]{Manifest.permission.WRITE_CONTACTS}, 76825);
                    } else {
                        MusicUtils.setCallerRingTone((Activity) getContext(), 70);
                    }
                }
                break;
            }

            default:
                break;
        }
        return true;
    }

}
