/*
 * Builds the music player panel that slides between a compact mini player and a full player, and
 * wires every control in it to the playback service through MusicServiceHelper. initResource looks
 * up the inflated child views, so it must run after the layout's children exist. It then attaches
 * listeners that send commands such as play, seek, shuffle and repeat, and refreshes the matching
 * views right away. The swipeable album-art scroller, the title and artist switchers and the
 * now-playing list share mTrackList, mTrackInfo and mTrackPositionManager. Both players share one
 * set of click listeners, so they always act alike.
 */
package com.lge.music.ui.slidingplayer;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.lge.music.R;
import com.lge.music.app.ArtistDetailActivity;
import com.lge.music.app.IStopScroll;
import com.lge.music.app.ITopButton;
import com.lge.music.app.VisualizerActivity;
import com.lge.music.cloud.CloudMusicUtils;
import com.lge.music.cloud.CloudPlaylistBrowserActivity;
import com.lge.music.data.albumart.loader.AlbumartLoader;
import com.lge.music.data.ringtone.OnCopyCompletedListener;
import com.lge.music.phonecert.PhonecertHelper;
import com.lge.music.playback.MediaPlaybackServiceCallbackStub;
import com.lge.music.playback.model.TrackInfo;
import com.lge.music.ui.RepeatingImageButton;
import com.lge.music.ui.adapter.entryscreen.EditablePlaylistListAdapter;
import com.lge.music.ui.common.recyclerview.EditableLinearLayoutManager;
import com.lge.music.ui.common.recyclerview.EmptyDecoration;
import com.lge.music.ui.common.recyclerview.OnStartDragListener;
import com.lge.music.ui.common.recyclerview.SimpleItemTouchHelperCallback;
import com.lge.music.ui.fastscroll.RecyclerFastScroller;
import com.lge.music.ui.player.LyricsRootLayout;
import com.lge.music.ui.player.MediaPlaybackSeekbar;
import com.lge.music.ui.player.MusicTextSwitcher;
import com.lge.music.ui.player.OnPlayerAlbumArtListener;
import com.lge.music.ui.player.PlaybackListLayout;
import com.lge.music.ui.player.PlayerRootContainerLayout;
import com.lge.music.ui.topbutton.TopButtonController;
import com.lge.music.util.AlbumartUtils;
import com.lge.music.util.ELog;
import com.lge.music.util.LDBUtils;
import com.lge.music.util.MusicServiceHelper;
import com.lge.music.util.MusicUtils;
import com.lge.music.util.ThemeUtils;
import java.util.ArrayList;
import java.util.List;

/**
 * Passes itself to its children as several callbacks: the full-player toolbar's menu listener, the
 * lyrics layout's album-art listener, the now-playing adapter's drag-start listener and the host
 * of the top-button controller.
 */
public class SlidingPlayerLayout extends RelativeLayout
        implements MediaPlaybackServiceCallbackStub.OnPlaybackServiceListener,
        MusicUtils.Defs,
        Toolbar.OnMenuItemClickListener,
        OnPlayerAlbumArtListener,
        OnStartDragListener,
        ITopButton,
        OnCopyCompletedListener {
  /**
   * Static, so every instance of this layout shares one lyrics visibility; it starts hidden, and
   * the album-art scroller only requests lyrics for a newly chosen track while this is VISIBLE.
   */
  private static int sLyricsVisibility = View.GONE;

  /**
   * Static flag shared by all instances; the now-playing list button reads it to decide whether a
   * tap in the expanded panel hides the list or shows it.
   */
  private static boolean sIsNowplayingListEnabled = false;

  /**
   * Gives the panel state (collapsed or expanded) and changes it; the list button and the mini
   * player's go-to-player click both depend on it.
   */
  private ISlidingPlayerController mSlidingPlayerController;

  private RelativeLayout mPlayerTopRootLayout;

  private FrameLayout mLandscapeAlbumartLayout;

  private FrameLayout mCoverFlowFrameLayout;

  private RecyclerView mAlbumArtRecyclerView;

  private RelativeLayout mPlayerTitleLayout;

  private MusicTextSwitcher mFullPlayerTitleTextSwitcher;

  private MusicTextSwitcher mFullPlayerArtistTextSwitcher;

  private LinearLayout mPitchSppedLayout;

  private TextView mPitchLevelText;

  private TextView mSpeedLevelText;

  private MediaPlaybackSeekbar mPlaybackSeekBar;

  private TextView mDurationTextView;

  private TextView mPlaybackPositionTextView;

  private RepeatingImageButton mFullPlayerPrevButton;

  private ImageButton mFullPlayerPauseButton;

  private RepeatingImageButton mFullPlayerNextButton;

  private ImageButton mFullPlayerNowPlayingListButton;

  private ImageView mShuffleButton;

  private ImageView mRepeatButton;

  private ImageView mVolumeButton;

  private ImageView mFavoriteButton;

  private ImageView mFullPlayerVisualizerButton;

  private LyricsRootLayout mLyricsRootLayout;

  private LinearLayoutManager mLinearLayoutManager;

  /**
   * True from the moment a seek-bar touch drag starts until its stop handler has issued the seek.
   */
  private boolean mIsSeekBarTrackingTouch;

  private int mPlayType;

  /**
   * Maps album-art scroller item positions to track positions; the scroller compares its current
   * track position with the item that came to rest.
   */
  private TrackPositionManager mTrackPositionManager;

  /**
   * Starts empty rather than null, so the scroller's isEmpty check is always safe; its size is the
   * modulus that turns item positions into track indexes.
   */
  private List<TrackInfo> mTrackList = new ArrayList<TrackInfo>();

  /**
   * The track most recently chosen by swiping the album art; the seek-bar math and the artist
   * click read its duration and artist id.
   */
  private TrackInfo mTrackInfo;

  private View mMiniPlayerBGView;

  private View mMiniPlayerContentView;

  private View mMiniPlayerRootView;

  private PlayerRootContainerLayout mFullPlayerRootView;

  private View mFullPlayerToolbarContainer;

  private Toolbar mFullPlayerToolbar;

  private View mFullPlayerSeekBarLayout;

  private View mFullPlayerBottomLayout;

  private View mFullPlayerControllerLayout;

  private View mNowplayingListRootLayout;

  private PlaybackListLayout mNowplayingListSection;

  private RecyclerView mNowPlayingListRecyclerView;

  private EditablePlaylistListAdapter mNowplayingListAdapter;

  private AlbumartLoader mNowplayingListAlbumartLoader;

  private ItemTouchHelper mNowplayingListItemTouchHelper;

  private EditableLinearLayoutManager mNowplayingListLayoutManager;

  private ImageView mMiniPlayerAlbum;

  private View mMiniPlayerGoToPlayer;

  private TextView mMiniPlayerTitle;

  private TextView mMiniPlayerArtist;

  private RepeatingImageButton mMiniPlayerPrevButton;

  private ImageButton mMiniPlayerPauseButton;

  private RepeatingImageButton mMiniPlayerNextButton;

  private ImageButton mMiniPlayerNowPlayingListButton;

  private TopButtonController mTopButtonController;

  private RecyclerFastScroller mFastScroller;

  private ImageView mFullPlayerAlbumDummy;

  /**
   * Must run once, after inflation, before any listener here can fire, since every listener uses
   * the fields assigned in this method. Along with setting up the views, it reads the current
   * track list, original position, play state and modes from the service.
   */
  public void initResource() {
    ELog.i();

    mPlayerTopRootLayout = (RelativeLayout) findViewById(R.id.player_screen_top_root_layout);

    // albumArt layout
    mLandscapeAlbumartLayout = (FrameLayout) findViewById(R.id.landscape_player_albumart_layout);

    mCoverFlowFrameLayout = (FrameLayout) findViewById(R.id.cover_flow_frame_layout);
    mAlbumArtRecyclerView = (RecyclerView) findViewById(R.id.albumart_scroller);
    mAlbumArtRecyclerView.setHasFixedSize(true);
    mAlbumArtRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      // Stays true while the scroller is at rest; a drag or settle clears it, so only a scroll
      // that moved the scroller is treated as a track change when the state returns to idle.
      boolean mAutoSet = true;

      @Override public void onScrollStateChanged(RecyclerView recyclerview, int state) {
        super.onScrollStateChanged(recyclerview, state);

        // Runs only on the idle state that follows a drag or settle. The early returns below for
        // an empty list or a negative index leave mAutoSet false, so the next idle state checks
        // again.
        if (!mAutoSet && state == RecyclerView.SCROLL_STATE_IDLE) {
          int trackPosition = mTrackPositionManager.getTrackPosition();
          int itemPosition = mLinearLayoutManager.findFirstCompletelyVisibleItemPosition();

          if (mTrackList.isEmpty()) {
            ELog.w("mTrackList is empty.");
            return;
          }

          // The modulus maps the item index onto the list: with 5 tracks, item 12 gives track 2.
          // With more than one track, NO_POSITION (-1) gives -1, which the next check rejects.
          int newTrackPosition = itemPosition % mTrackList.size();
          if (newTrackPosition < 0) {
            ELog.w("Invalid trackPosition : " + newTrackPosition);
            return;
          }

          // Landing back on the track already playing just re-arms the flag and changes nothing.
          // With a single track, every item is the same track, so that case falls through and
          // restarts the track instead.
          if (trackPosition - newTrackPosition == 0 && mTrackList.size() != 1) {
            mAutoSet = true;
            return;
          }

          // Updates the position manager and both sets of title and artist text before the service
          // is told to change track, so the display shows the new track at once.
          mTrackPositionManager.moveItemPosition(itemPosition);
          mTrackInfo = mTrackList.get(newTrackPosition);
          String title = mTrackInfo.getTitle();
          String artist = mTrackInfo.getArtist();

          // A blank artist, or the MediaStore unknown marker, is shown as the localized
          // unknown-artist string.
          if (TextUtils.isEmpty(artist) || MediaStore.UNKNOWN_STRING.equals(artist)) {
            artist = getContext().getString(R.string.unknown_artist_name);
          }

          ELog.d("title = " + title);
          ELog.d("artist = " + artist);

          mFullPlayerTitleTextSwitcher.setText(title);
          mFullPlayerTitleTextSwitcher.setSelected(true);
          mFullPlayerArtistTextSwitcher.setText(artist);

          mMiniPlayerTitle.setText(title);
          mMiniPlayerTitle.setSelected(true);
          mMiniPlayerArtist.setText(artist);

          boolean isLyricsVisible = (sLyricsVisibility == View.VISIBLE);
          ELog.d("isLyricsVisible = " + isLyricsVisible);

          if (isLyricsVisible) {
            mLyricsRootLayout.requestLyricsTask(mTrackInfo);
          }

          // A single track can't change track, so swiping restarts it: it seeks to 0 and refreshes
          // the position text and seek bar at once. With more tracks, the service moves to the new
          // index, and the second argument is true whenever shuffle mode is not 0.
          if (mTrackList.size() == 1) {
            MusicServiceHelper.seek(0L);
            updatePlaybackPosition(0L, false);
            updateSeekBar();
          } else {
            MusicServiceHelper.moveTrackPosition(newTrackPosition,
                MusicServiceHelper.getShuffleMode() != 0, false);
          }

          mAutoSet = true;
        }

        // Dragging or settling marks the scroll as user movement; the idle branch above consumes
        // it.
        if (RecyclerView.SCROLL_STATE_DRAGGING == state
            || RecyclerView.SCROLL_STATE_SETTLING == state) {
          mAutoSet = false;
        }
      }
    });

    // title layout
    mPlayerTitleLayout = (RelativeLayout) findViewById(R.id.player_screen_title_and_artist_area_layout);
    mFullPlayerTitleTextSwitcher = (MusicTextSwitcher) findViewById(R.id.full_player_title_text_switcher);
    mFullPlayerArtistTextSwitcher = (MusicTextSwitcher) findViewById(R.id.full_player_artist_text_switcher);
    mFullPlayerArtistTextSwitcher.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // Opens artist details only when a track is known and mPlayType is 900; otherwise the tap
        // does nothing.
        if (mTrackInfo != null && mPlayType == 900) {
          ELog.d("artist Id = " + mTrackInfo.getArtistId());
          Intent intent = new Intent(Intent.ACTION_PICK);
          intent.setDataAndType(Uri.EMPTY, "vnd.android.cursor.dir/track");
          intent.setClass(getContext(), ArtistDetailActivity.class);
          // The artist id is passed as a string extra under the MediaStore artist key, for example
          // id 42 becomes "42".
          intent.putExtra(MediaStore.Audio.Artists.ARTIST,
              Long.valueOf(mTrackInfo.getArtistId()).toString());
          getContext().startActivity(intent);

          // When this player sits inside an ArtistDetailActivity, that activity is finished after
          // the new one starts, so repeated taps don't stack artist screens.
          if ((Activity) getContext() instanceof ArtistDetailActivity) {
            ELog.d("prevent activity accumulation");
            ((Activity) getContext()).finish();
          }
        }
      }
    });

    // pitch/speed layout
    mPitchSppedLayout = (LinearLayout) findViewById(R.id.pitch_speed_area);
    mPitchLevelText = (TextView) findViewById(R.id.pitch_level);
    mSpeedLevelText = (TextView) findViewById(R.id.speed_level);

    // controller layout
    mPlaybackSeekBar = (MediaPlaybackSeekbar) findViewById(R.id.progress);
    // The seek bar works in a fixed range of 0 to 50000 (set with setMax below), not in
    // milliseconds, so both handlers scale progress by the track duration.
    mPlaybackSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress changes set by code are ignored; only user drags update the position text, and
        // the real seek waits for onStopTrackingTouch.
        if (!fromUser) {
          return;
        }

        long duration = mTrackInfo.getDuration();
        // A track duration of 0 or less falls back to the duration reported by the service.
        if (duration <= 0) {
          duration = MusicServiceHelper.getDuration();
        }

        // Progress 25000 on a 200000 duration gives 200000 * 25000 / 50000 = 100000. The
        // multiplication is done in long before dividing, which keeps precision.
        long position = duration * progress / 50000;
        updatePlaybackPosition(position, fromUser);
      }

      @Override public void onStartTrackingTouch(SeekBar seekBar) {
        mIsSeekBarTrackingTouch = true;
      }

      @Override public void onStopTrackingTouch(SeekBar seekbar) {
        long duration = mTrackInfo.getDuration();
        if (duration <= 0) {
          duration = MusicServiceHelper.getDuration();
        }

        long playbackPosition = duration * seekbar.getProgress() / 50000;
        ELog.d("playbackPosition = " + playbackPosition);
        // The service is asked to seek once, when the finger lifts, using the final progress.
        MusicServiceHelper.seek(playbackPosition);

        AccessibilityManager am = (AccessibilityManager) getContext()
            .getSystemService(Context.ACCESSIBILITY_SERVICE);

        // For screen readers, the position text, such as "3:05", is split at the colon and spoken
        // as minutes and seconds with localized unit words.
        if (am.isEnabled()) {
          String descriptionTimeString = mPlaybackPositionTextView.getText().toString();
          String[] string = descriptionTimeString.split(":");

          descriptionTimeString =
              String.format(string[0]
                  + getContext().getString(R.string.sp_minutes_NORMAL) + string[1]
                  + getContext().getString(R.string.sp_seconds_NORMAL));

          mPlaybackSeekBar.announceForAccessibility(descriptionTimeString);
        }
        mIsSeekBarTrackingTouch = false;
      }
    });

    mPlaybackSeekBar.setMax(50000);
    mDurationTextView = (TextView) findViewById(R.id.totaltime);
    mPlaybackPositionTextView = (TextView) findViewById(R.id.currenttime);

    // previous button
    mFullPlayerPrevButton = (RepeatingImageButton) findViewById(R.id.full_player_prev);
    mFullPlayerPrevButton.setContentDescription(
        getResources().getString(R.string.talkback_move_to_prev_song));

    OnClickListener prevClickListener = new OnClickListener() {
      @Override public void onClick(View view) {
        ELog.i("prev click");
        // Below 3000 in playback position, the button goes to the previous track; later in the
        // track it restarts the current one and refreshes the position and seek bar without
        // waiting for the service.
        if (MusicServiceHelper.getPlaybackPosition() < 3000) {
          MusicServiceHelper.prev();
        } else {
          MusicServiceHelper.seek(0L);
          updatePlaybackPosition(0L, false);
          updateSeekBar();
        }
      }
    };

    mFullPlayerPrevButton.setOnClickListener(prevClickListener);
    // Holding the button repeats mRewindListener at an interval of 260; holding next does the same
    // with mFastForwardListener.
    mFullPlayerPrevButton.setRepeatListener(mRewindListener, 260L);

    // pause/play button
    mFullPlayerPauseButton = (ImageButton) findViewById(R.id.full_player_play);
    mFullPlayerPauseButton.requestFocus();

    OnClickListener playPauseClickListener = new OnClickListener() {
      @Override public void onClick(View view) {
        ELog.i("play/pause click");
        // Reads the play state before acting, so one button toggles: pausing stops seek-bar
        // updates and playing starts them again.
        boolean isPlaying = MusicServiceHelper.isPlaying();
        ELog.d("isPlaying = " + isPlaying);
        if (isPlaying) {
          MusicServiceHelper.pause();
          stopSeekBarUpdate();
        } else {
          MusicServiceHelper.play();
          startSeekBarUpdate();
        }
      }
    };

    mFullPlayerPauseButton.setOnClickListener(playPauseClickListener);

    // next button
    mFullPlayerNextButton = (RepeatingImageButton) findViewById(R.id.full_player_next);
    mFullPlayerNextButton.setContentDescription(
        getResources().getString(R.string.talkback_move_to_next_song));

    OnClickListener nextClickListener = new OnClickListener() {
      @Override public void onClick(View view) {
        ELog.i("next click");
        MusicServiceHelper.next();
      }
    };

    mFullPlayerNextButton.setOnClickListener(nextClickListener);
    mFullPlayerNextButton.setRepeatListener(mFastForwardListener, 260L);

    mShuffleButton = (ImageView) findViewById(R.id.shuffle_button);
    mShuffleButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        int shuffleMode = MusicServiceHelper.getShuffleMode();
        ELog.d("shuffleMode = " + shuffleMode);

        // Shuffle mode 0 turns on as mode 1; mode 1 or 2 turns off to 0; any other value only
        // logs, then the button is still redrawn.
        if (shuffleMode == 0) {
          MusicServiceHelper.setShuffleMode(1);

          MusicUtils.sendTalkBackEvent(getContext(),
              getResources().getText(R.string.sp_talkback_shuffle_on_NORMAL).toString());

          LDBUtils.sendLog(getContext(), "Music_ShuffleButton", "On");
        } else if (shuffleMode == 1 || shuffleMode == 2) {
          MusicServiceHelper.setShuffleMode(0);

          MusicUtils.sendTalkBackEvent(getContext(),
              getResources().getText(R.string.sp_talkback_shuffle_off_NORMAL).toString());

          LDBUtils.sendLog(getContext(), "Music_ShuffleButton", "Off");
        } else {
          ELog.w("Invalid shuffleMode : " + shuffleMode);
        }

        updateShuffleButton();
      }
    });

    mRepeatButton = (ImageView) findViewById(R.id.repeat_button);
    mRepeatButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        int repeatMode = MusicServiceHelper.getRepeatMode();
        ELog.i("repeatMode = " + repeatMode);

        // Repeat cycles 0 to 2 to 1 and back to 0; any value other than 0 or 2 resets to 0, so an
        // unexpected mode leaves the cycle in a known state.
        if (repeatMode == 0) {
          MusicServiceHelper.setRepeatMode(2);

          MusicUtils.sendTalkBackEvent(getContext(),
              getResources().getText(R.string.sp_talkback_repeat_all_NORMAL).toString());

          LDBUtils.sendLog(getContext(), "Music_RepeatButton", "All");
        } else if (repeatMode == 2) {
          MusicServiceHelper.setRepeatMode(1);

          MusicUtils.sendTalkBackEvent(getContext(),
              getResources().getText(R.string.sp_talkback_repeat_one_NORMAL).toString());

          LDBUtils.sendLog(getContext(), "Music_RepeatButton", "One");
        } else {
          MusicServiceHelper.setRepeatMode(0);

          MusicUtils.sendTalkBackEvent(getContext(),
              getResources().getText(R.string.sp_talkback_repeat_off_NORMAL).toString());

          LDBUtils.sendLog(getContext(), "Music_RepeatButton", "Off");
        }
        updateRepeatButton();
      }
    });

    mVolumeButton = (ImageView) findViewById(R.id.volumebutton);
    mVolumeButton.setContentDescription(getResources().getString(R.string.title_volume));
    mVolumeButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        boolean isPushControlActive = MusicServiceHelper.isPushControlActive();
        ELog.d("isPushControlActive = " + isPushControlActive);

        // When push control is active, a custom volume dialog is used. Otherwise ADJUST_SAME with
        // FLAG_SHOW_UI shows the system volume panel for music without changing the level.
        if (isPushControlActive) {
          createVolumeDialog(true);
        } else {
          AudioManager manager =
              (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
          if (manager != null) {
            manager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
          }
        }
        LDBUtils.sendLog(getContext(), "Music_VolumeButton");
      }
    });

    mFavoriteButton = (ImageView) findViewById(R.id.favorite_button);
    mFavoriteButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        ELog.i();
        // After setFavorite, the state is read back with getFavorite, so the spoken on or off
        // message matches the service, not a guess.
        MusicServiceHelper.setFavorite();

        if (MusicServiceHelper.getFavorite()) {
          MusicUtils.sendTalkBackEvent(getContext(),
              getResources().getText(R.string.sp_favorite_on_NORMAL).toString());
        } else {
          MusicUtils.sendTalkBackEvent(getContext(),
              getResources().getText(R.string.sp_favorite_off_NORMAL).toString());
        }
        updateFavoriteButton();
      }
    });

    // Lyrics Layout
    mLyricsRootLayout = (LyricsRootLayout) findViewById(R.id.lyrics_root_layout);
    mLyricsRootLayout.setOnPlayerAlbumArtListener(this);

    // visualizer
    mFullPlayerVisualizerButton = (ImageView) findViewById(R.id.visualizer_button);
    mFullPlayerVisualizerButton.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View view) {
        ELog.d();
        // The visualizer opens only when PhonecertHelper.isBoomboxShowMode() is true. A non-null
        // message from the availability check means it can't open now, and that message is shown
        // as a toast.
        if (!PhonecertHelper.isBoomboxShowMode()) {
          ELog.d("It is not Phonecert Mode.");
          return;
        }

        String message = PhonecertHelper.checkAndReturnMessageIfUnAvailable(getContext(), 2);
        if (message != null) {
          MusicUtils.showToast(getContext(), message);
          return;
        }

        Intent intent = new Intent(getContext(), VisualizerActivity.class);

        // In portrait, the button is a shared element named "transition_visualizer" for the scene
        // transition. In landscape, the activity starts plainly with the "noTransition" extra set
        // to true.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
          Pair<View, String> pair = new Pair<>(mFullPlayerVisualizerButton,
              "transition_visualizer");

          ActivityOptions transitionActivityOptions =
              ActivityOptions.makeSceneTransitionAnimation((Activity) getContext(), pair);

          getContext().startActivity(intent, transitionActivityOptions.toBundle());
        } else {
          intent.putExtra("noTransition", true);
          getContext().startActivity(intent);
        }

        LDBUtils.sendLog(getContext(), "Music_PlayerVisualEffect");
      }
    });

    mMiniPlayerRootView = findViewById(R.id.mini_player);

    mMiniPlayerBGView = findViewById(R.id.mini_player_bg);
    mMiniPlayerContentView = findViewById(R.id.mini_player_content);

    mFullPlayerRootView = (PlayerRootContainerLayout) findViewById(R.id.full_player);

    mFullPlayerToolbarContainer = findViewById(R.id.full_player_toolbar_container);
    mFullPlayerToolbar = (Toolbar) findViewById(R.id.full_player_toolbar);
    mFullPlayerToolbar.setOnMenuItemClickListener(this);

    Drawable drawable = getContext().getDrawable(R.drawable.ic_t_arrow_down);
    // mutate() gives this drawable its own state, so tinting it with the theme menu colour doesn't
    // tint other uses of the same arrow resource.
    drawable.mutate().setColorFilter(
        ThemeUtils.getMenuIconColor((Activity) getContext()), PorterDuff.Mode.SRC_ATOP);
    mFullPlayerToolbar.setNavigationIcon(drawable);
    mFullPlayerToolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        ELog.d("navigation icon click");
        onBackPressed();
      }
    });
    mFullPlayerToolbar.setNavigationContentDescription(R.string.close_now_playing_screen);

    mFullPlayerBottomLayout = findViewById(R.id.player_bottom_layout);
    mFullPlayerControllerLayout = findViewById(R.id.controller_area);
    mFullPlayerSeekBarLayout = findViewById(R.id.player_seekbar_layout);

    mNowplayingListSection = (PlaybackListLayout) findViewById(R.id.nowplaying_list_section);
    mNowplayingListRootLayout = findViewById(R.id.nowplaying_list_root_layout);
    mNowPlayingListRecyclerView = (RecyclerView) findViewById(R.id.nowplaying_list);
    mNowPlayingListRecyclerView.addItemDecoration(new EmptyDecoration(getContext()));
    mNowPlayingListRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
      }

      @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // When no row is fully visible but the list is scrolled to the very top, position 0 is
        // used, so the top button is told the list is at the start.
        int firstVisibleItemPosition = mNowplayingListLayoutManager.findFirstCompletelyVisibleItemPosition();
        if (firstVisibleItemPosition == RecyclerView.NO_POSITION
            && mNowPlayingListRecyclerView.computeVerticalScrollOffset() == 0) {
          firstVisibleItemPosition = 0;
        }
        showTopButton(firstVisibleItemPosition, recyclerView.getChildCount());
      }
    });

    mNowplayingListAlbumartLoader = new AlbumartLoader(getContext(),
        AlbumartUtils.getDefaultArtworkForList(getContext()));
    mNowplayingListAlbumartLoader.addDefaultAlbumartCache();
    mNowplayingListAlbumartLoader.setLoadingImage(
        AlbumartUtils.getDefaultArtworkForList(getContext()).getBitmap());
    mNowplayingListAdapter = new EditablePlaylistListAdapter(getContext(),
        mNowplayingListAlbumartLoader,
        mPlayType,
        "nowplaying",
        false, null);
    // The footer must be enabled before the layout manager below is built, because its footer
    // count comes from hasFooter().
    mNowplayingListAdapter.setFooter(true);
    mNowplayingListAdapter.setOnDragStartListener(this);
    mNowplayingListAdapter.setClickListener(mNowplayingListItemClickListener);
    mNowplayingListAdapter.setTrackList(MusicServiceHelper.getOriginalTrackList());
    mNowplayingListAdapter.setLongClickListener(mNowplayingListItemLongClickListener);
    mNowPlayingListRecyclerView.setAdapter(mNowplayingListAdapter);

    // Receives the adapter's header count and a footer count of 1 or 0, matching the rows the
    // adapter adds around the tracks.
    mNowplayingListLayoutManager = new EditableLinearLayoutManager(getContext(),
        mNowplayingListAdapter.getHeaderViewCount(),
        mNowplayingListAdapter.hasFooter() ? 1 : 0);
    mNowPlayingListRecyclerView.setLayoutManager(mNowplayingListLayoutManager);

    // If the remote call fails, the position stays 0 and the list opens at its first track;
    // otherwise it scrolls to the playing track, offset by 1.
    int currentPosition = 0;
    try {
      currentPosition = MusicServiceHelper.getService().getOriginalPosition();
    } catch (RemoteException exception) {
      ELog.w(exception.toString());
    }

    ELog.d("currentPosition = " + currentPosition);
    mNowplayingListLayoutManager.scrollToPositionWithOffset(currentPosition, 1);

    ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mNowplayingListAdapter);
    ((SimpleItemTouchHelperCallback) callback).setLongPressDragEnable(false);
    mNowplayingListItemTouchHelper = new ItemTouchHelper(callback);
    mNowplayingListItemTouchHelper.attachToRecyclerView(mNowPlayingListRecyclerView);

    mFastScroller = (RecyclerFastScroller) findViewById(R.id.nowplaying_list_fastscroller);
    mFastScroller.attachRecyclerView(mNowPlayingListRecyclerView);
    mFastScroller.setNeedToResizeBottomMargin(false);

    mTopButtonController = new TopButtonController(getContext(),
        this, (ViewGroup) mNowplayingListRootLayout);

    mFullPlayerNowPlayingListButton = (ImageButton) findViewById(R.id.full_player_playlist);
    mFullPlayerNowPlayingListButton.setContentDescription(
    getResources().getString(R.string.sp_Now_Playing_list_NORMAL));

    final OnClickListener nowPlayingListClickListener = new OnClickListener() {
      @Override public void onClick(View view) {
        ELog.d("mPlayType = " + mPlayType);

        // With the panel collapsed, the tap expands it and shows the list if the album-art area is
        // visible, and otherwise opens the separate now-playing screen. When not collapsed, it
        // hides the list if shown, or else shows it, or opens that screen.
        SlidingUpPanelLayout.PanelState panelState = mSlidingPlayerController.getPanelState();
        if (panelState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
          if (isAlbumartAreaIsVisible()) {
            setNowplayingListVisibility(true, false);

            // Pending sliding animators are cleared before the panel is expanded.
            clearSlidingPlayerAnimators();
            mSlidingPlayerController.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
          } else {
            gotoNowplayingListActivity();
          }
        } else {
          if (sIsNowplayingListEnabled) {
            setNowplayingListVisibility(false, true);

          } else {
            if (isAlbumartAreaIsVisible()) {
              setNowplayingListVisibility(true, true);
            } else {
              gotoNowplayingListActivity();
            }
          }
        }
      }
    };

    mFullPlayerNowPlayingListButton.setOnClickListener(nowPlayingListClickListener);

    mFullPlayerAlbumDummy = (ImageView) findViewById(R.id.full_player_album_dummy);
    // On display id 4, the dummy album image is hidden but still takes up its space.
    if (MusicUtils.getCurrentDisplayId(getContext()) == 4) {
      mFullPlayerAlbumDummy.setVisibility(View.INVISIBLE);
    }

    mMiniPlayerAlbum = (ImageView) findViewById(R.id.mini_player_album);
    mMiniPlayerGoToPlayer = findViewById(R.id.mini_player_gotoplayer);
    mMiniPlayerTitle = (TextView) findViewById(R.id.mini_player_title);
    mMiniPlayerArtist = (TextView) findViewById(R.id.mini_player_artist);
    mMiniPlayerPrevButton = (RepeatingImageButton) findViewById(R.id.mini_player_prev);

    mMiniPlayerPauseButton = (ImageButton) findViewById(R.id.mini_player_play);
    mMiniPlayerNextButton = (RepeatingImageButton) findViewById(R.id.mini_player_next);

    mMiniPlayerNowPlayingListButton = (ImageButton) findViewById(R.id.mini_player_playlist);

    OnClickListener goToPlayerClickListener = new OnClickListener() {
      @Override public void onClick(View v) {
        // The go-to-player tap does nothing unless the context is an Activity and that activity is
        // resumed.
        Activity activity = (getContext() instanceof Activity) ? (Activity) getContext() : null;
        if (activity == null) {
          ELog.w("can not get activity context");
          return;
        }

        if (!activity.isResumed()) {
          ELog.w("caller activity is not resumed");
          return;
        }

        LDBUtils.sendLog(activity, "Music_NowPlayingBar", "GotoPlayerScreen");

        // Before expanding, the cloud playlist browser gets its refresh flag set, and any
        // IStopScroll activity stops its scrolling; the controller is null-checked only here.
        if (activity instanceof CloudPlaylistBrowserActivity) {
          CloudMusicUtils.isCloudPlaylistCursorRefresh = true;
        }

        if (activity instanceof IStopScroll) {
          ((IStopScroll) activity).stopScroll();
        }

        if (mSlidingPlayerController != null) {
          mSlidingPlayerController.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        }
      }
    };
    mMiniPlayerGoToPlayer.setOnClickListener(goToPlayerClickListener);

    // The mini player reuses the full player's listeners and repeat intervals, so its prev, play
    // and next buttons behave exactly like the full player's.
    mMiniPlayerPrevButton.setOnClickListener(prevClickListener);
    mMiniPlayerPrevButton.setRepeatListener(mRewindListener, 260L);
    mMiniPlayerPauseButton.setOnClickListener(playPauseClickListener);
    mMiniPlayerNextButton.setOnClickListener(nextClickListener);
    mMiniPlayerNextButton.setRepeatListener(mFastForwardListener, 260L);

    mMiniPlayerNowPlayingListButton.setOnClickListener(nowPlayingListClickListener);

    // The play state at setup time sets the album-art scale and the play/pause icon before any
    // service callback arrives.
    boolean isPlaying = MusicServiceHelper.isPlaying();
    ELog.d("isPlaying = " + isPlaying);

    updateAlbumArtScale(isPlaying);
    updatePauseButton(isPlaying);
  }
}
