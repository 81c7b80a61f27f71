/*
 * Sends user-action log events from this app to a service in another package, one event per call,
 * by filling a single shared Intent and passing it to Context.startService. The public string
 * constants are the feature names and extension words that callers hand in; the class itself never
 * reads them. The static initializer sets the action, target package and two identifying extras
 * once, when the class loads. Every sendLog overload funnels into the synchronized four-argument
 * version, which checks the feature name, overwrites three per-event extras on the shared Intent
 * and starts the service, logging rather than throwing on failure. No setup call is needed before
 * sending.
 */
package com.lge.music.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * All members are static and there is no instance state, so calls from every thread work on the
 * one Intent declared below.
 */
public class LDBUtils {
    /**
     * This one Intent is reused for every event, and each call overwrites its extras. sendLog is
     * synchronized, so one event's extras are not mixed with another's before startService copies
     * the Intent.
     */
    static Intent sUserLogIntent;

    static {
        // Runs once, when the class is first initialized, so the action and the extras set here
        // are shared by every later event and are not reset between calls.
        sUserLogIntent = new Intent("com.lge.mlt.service.intent.action.APPEND_USER_LOG");
        // setPackage limits resolution of the Intent to components in that one package, so if no
        // matching service is installed there, nothing in another package is started instead.
        sUserLogIntent.setPackage("com.lge.mlt");
        // These two extras identify the sender on every event; sendLog writes only feature_name,
        // extend_integer and extend_text, so it never overwrites the values set here.
        sUserLogIntent.putExtra("pkg_name", "com.lge.music");
        sUserLogIntent.putExtra("app_name", "music");
    }
    
    /**
     * Feature-name constants are plain strings that end up unchanged in the feature_name extra
     * when passed as sendLog's featureName; sendLog checks only that the string is not empty, so a
     * misspelled or unknown name is still sent.
     */
    public static final String USER_LOG_FEATURE_MEDIA_BUTTON_CALLBACK = "Music_MediaButton_Callback";

    public static final String USER_LOG_FEATURE_NOWPLAYING_BAR = "Music_NowPlayingBar";

    public static final String USER_LOG_FEATURE_PLAYER = "Music_PlayerScreen";

    public static final String USER_LOG_FEATURE_TAG_EDIT = "Music_TAG_EDIT_SCREEN";
    public static final String USER_LOG_FEATURE_TAG_EDIT_SAVE = "Music_TAG_EDIT_SAVE";
    /**
     * Title through Track are bare words. Example trace: sendLog(context,
     * USER_LOG_FEATURE_TAG_EDIT_SAVE, USER_LOG_FEATURE_TAG_EDIT_SAVE_EXTEND_ARTIST) reaches the
     * four-argument method with extendInteger 0 and sets feature_name "Music_TAG_EDIT_SAVE" and
     * extend_text "Artist".
     */
    public static final String USER_LOG_FEATURE_TAG_EDIT_SAVE_EXTEND_TITLE = "Title";
    public static final String USER_LOG_FEATURE_TAG_EDIT_SAVE_EXTEND_ARTIST = "Artist";
    /**
     * "Album" here is the same string as USER_LOG_FEATURE_APP_INDEXING_EXTEND_ALBUM, so the text
     * extra alone cannot tell these apart; only the feature name sent with it can.
     */
    public static final String USER_LOG_FEATURE_TAG_EDIT_SAVE_EXTEND_ALBUM = "Album";
    public static final String USER_LOG_FEATURE_TAG_EDIT_SAVE_EXTEND_GENRE = "Genre";
    public static final String USER_LOG_FEATURE_TAG_EDIT_SAVE_EXTEND_YEAR = "Year";
    public static final String USER_LOG_FEATURE_TAG_EDIT_SAVE_EXTEND_TRACK = "Track";

    public static final String USER_LOG_FEATURE_DETAIL_ACTIVITY = "Music_DetailActivity";

    public static final String USER_LOG_FEATURE_CREATE_PLAYLIST_SHORTCUT = "Music_CreatePlaylistShortcut";
    public static final String USER_LOG_FEATURE_PLAY_PLAYLIST_SHORTCUT = "Music_PlayPlaylistShortcut";

    public static final String USER_LOG_FEATURE_ENTRY_POINT = "Music_EntryPoint";
    public static final String USER_LOG_FEATURE_ENTRY_POINT_SIZE = "Music_EntryPoint_Size";

    public static final String USER_LOG_FEATURE_APP_INDEXING_FROM = "Music_AppIndexing_From";
    public static final String USER_LOG_FEATURE_APP_INDEXING_EXTEND_ALBUM = "Album";
    public static final String USER_LOG_FEATURE_APP_INDEXING_EXTEND_SONG = "Song";
    public static final String USER_LOG_FEATURE_APP_INDEXING_EXTEND_PLAYLIST = "Playlist";

    /**
     * Several action-bar words share values with the overflow-menu group ("Search", "HiFiDAC",
     * "PlayOnOtherDevice", "Delete"), so an event's extend_text alone does not show which menu it
     * came from; the feature_name sent with it does.
     */
    public static final String USER_LOG_FEATURE_ACTIONBAR_MENU = "Music_ActionBarMenu";
    public static final String USER_LOG_FEATURE_ACTIONBAR_MENU_EXTEND_ADD_TO_THIS_PLAYLIST = "AddToThisPlaylist";
    public static final String USER_LOG_FEATURE_ACTIONBAR_MENU_EXTEND_ADD_FAVORITES = "AddFavorites";
    /**
     * The favorite toggle has its own on and off words here, separate from the generic
     * USER_LOG_FEATURE_EXTEND_ON and USER_LOG_FEATURE_EXTEND_OFF values "On" and "Off".
     */
    public static final String USER_LOG_FEATURE_ACTIONBAR_MENU_EXTEND_ADD_FAVORITES_ON = "AddToFavorites_On";
    public static final String USER_LOG_FEATURE_ACTIONBAR_MENU_EXTEND_ADD_FAVORITES_OFF = "AddToFavorites_Off";
    public static final String USER_LOG_FEATURE_ACTIONBAR_MENU_EXTEND_SEARCH = "Search";
    public static final String USER_LOG_FEATURE_ACTIONBAR_MENU_EXTEND_NOW_PLAYING_LIST = "NowPlayinglist";
    public static final String USER_LOG_FEATURE_ACTIONBAR_MENU_EXTEND_HIFI_DAC = "HiFiDAC";
    public static final String USER_LOG_FEATURE_ACTIONBAR_MENU_EXTEND_DTS = "DTS";
    public static final String USER_LOG_FEATURE_ACTIONBAR_MENU_EXTEND_PLAY_ON_OTHER_DEVICE = "PlayOnOtherDevice";
    public static final String USER_LOG_FEATURE_ACTIONBAR_MENU_EXTEND_DELETE = "Delete";

    /**
     * These three folder words carry no feature prefix in their names, and nothing in this class
     * ties them to one feature name.
     */
    public static final String USER_LOG_FEATURE_EXTEND_FOLDER_VIEW_MODE        = "FolderViewMode";
    public static final String USER_LOG_FEATURE_EXTEND_FOLDERS_TREE             = "FolderTreeMode";
    public static final String USER_LOG_FEATURE_EXTEND_FOLDERS_ALL              = "AllFolderMode";

    /**
     * Context-menu words reuse several overflow-menu values ("AddToPlaylist", "Remove", "Delete",
     * "Details", "RemoveFromPlaylist"); the same string sent under different feature names yields
     * different events.
     */
    public static final String USER_LOG_FEATURE_CONTEXT_MENU = "Music_ContextMenu";
    public static final String USER_LOG_FEATURE_CONTEXT_MENU_EXTEND_ADD_TO_PLAYLIST = "AddToPlaylist";
    public static final String USER_LOG_FEATURE_CONTEXT_MENU_EXTEND_PHONE_RINGTONE = "PhoneRingtone";
    public static final String USER_LOG_FEATURE_CONTEXT_MENU_EXTEND_CALLER_RINGTONES = "CallerRingtones";
    public static final String USER_LOG_FEATURE_CONTEXT_MENU_EXTEND_REMOVE = "Remove";
    public static final String USER_LOG_FEATURE_CONTEXT_MENU_EXTEND_DELETE = "Delete";
    public static final String USER_LOG_FEATURE_CONTEXT_MENU_EXTEND_DETAILS = "Details";
    public static final String USER_LOG_FEATURE_CONTEXT_MENU_EXTEND_REMOVE_FROM_FAVORITES = "RemoveFromFavorites";
    public static final String USER_LOG_FEATURE_CONTEXT_MENU_EXTEND_REMOVE_FROM_PLAYLIST = "RemoveFromPlaylist";
    public static final String USER_LOG_FEATURE_CONTEXT_MENU_EXTEND_RENAME = "Rename";
    public static final String USER_LOG_FEATURE_CONTEXT_MENU_EXTEND_SEARCH_FOR_SONG = "SearchForSong";
    public static final String USER_LOG_FEATURE_CONTEXT_MENU_EXTEND_SEARCH_FOR_ARTIST = "SearchForArtist";
    public static final String USER_LOG_FEATURE_CONTEXT_MENU_EXTEND_SEARCH_FOR_ALBUM = "SearchForAlbum";

    public static final String USER_LOG_FEATURE_OVERFLOW_MENU = "Music_OverflowMenu";
    public static final String USER_LOG_FEATURE_OVERFLOW_MENU_EXTEND_ADD_TO_PLAYLIST = "AddToPlaylist";
    public static final String USER_LOG_FEATURE_OVERFLOW_MENU_EXTEND_SAVE_AS_PLAYLIST = "SaveAsPlaylist";
    public static final String USER_LOG_FEATURE_OVERFLOW_MENU_EXTEND_REMOVE = "Remove";
    public static final String USER_LOG_FEATURE_OVERFLOW_MENU_EXTEND_CLEAR_PLAYLIST = "ClearPlaylist";
    public static final String USER_LOG_FEATURE_OVERFLOW_MENU_EXTEND_DELETE = "Delete";
    public static final String USER_LOG_FEATURE_OVERFLOW_MENU_EXTEND_DETAILS = "Details";
    public static final String USER_LOG_FEATURE_OVERFLOW_MENU_EXTEND_SHARE = "Share";
    public static final String USER_LOG_FEATURE_OVERFLOW_MENU_EXTEND_SETTINGS = "Settings";
    public static final String USER_LOG_FEATURE_OVERFLOW_MENU_EXTEND_REFRESH = "Refresh";
    public static final String USER_LOG_FEATURE_OVERFLOW_MENU_EXTEND_HELP = "Help";
    public static final String USER_LOG_FEATURE_OVERFLOW_MENU_EXTEND_SET_AS_RINGTONE = "SetAsRingtone";
    public static final String USER_LOG_FEATURE_OVERFLOW_MENU_EXTEND_MP3_RINGTONE = "MP3Ringtone";
    public static final String USER_LOG_FEATURE_OVERFLOW_MENU_EXTEND_DOWNLOAD = "Download";
    public static final String USER_LOG_FEATURE_OVERFLOW_MENU_EXTEND_PITCH_AND_SPEED = "PitchAndSpeed";
    public static final String USER_LOG_FEATURE_OVERFLOW_MENU_EXTEND_HIFI_DAC = "HiFiDAC";
    public static final String USER_LOG_FEATURE_OVERFLOW_MENU_EXTEND_SEARCH = "Search";
    public static final String USER_LOG_FEATURE_OVERFLOW_MENU_EXTEND_VZW_CLOUD = "VZWCloud";
    public static final String USER_LOG_FEATURE_OVERFLOW_MENU_EXTEND_PLAY_ON_OTHER_DEVICE = "PlayOnOtherDevice";
    public static final String USER_LOG_FEATURE_OVERFLOW_MENU_EXTEND_MUSIC_VIDEO = "MusicVideo";
    public static final String USER_LOG_FEATURE_OVERFLOW_MENU_EXTEND_REMOVE_FAVORITES = "RemoveFavorites";
    public static final String USER_LOG_FEATURE_OVERFLOW_MENU_EXTEND_REMOVE_FROM_PLAYLIST = "RemoveFromPlaylist";
    public static final String USER_LOG_FEATURE_OVERFLOW_MENU_EXTEND_SYNC_WEAR = "SyncWear";
    public static final String USER_LOG_FEATURE_OVERFLOW_MENU_EXTEND_REMOVE_FROM_WEAR = "RemoveFromWear";
    public static final String USER_LOG_FEATURE_OVERFLOW_MENU_EXTEND_UPLOAD_HERE = "UploadHere";
    public static final String USER_LOG_FEATURE_OVERFLOW_MENU_EXTEND_SELECT = "Select";
    public static final String USER_LOG_FEATURE_OVERFLOW_MENU_EXTEND_SEARCH_NEARBY_DEVICES = "SearchNearbyDevices";
    public static final String USER_LOG_FEATURE_OVERFLOW_MENU_EXTEND_SELECT_TO_PLAY = "SelectToPlay";

    /**
     * "NowPlayinglist" is the same value as
     * USER_LOG_FEATURE_ACTIONBAR_MENU_EXTEND_NOW_PLAYING_LIST; changing the spelling in one
     * constant would split two values that are now identical.
     */
    public static final String USER_LOG_FEATURE_ADD_TO_PLAYLIST = "Music_AddToPlaylist";
    public static final String USER_LOG_FEATURE_ADD_TO_PLAYLIST_EXTEND_FAVORITES_PLAYLIST = "FavoritePlaylist";
    public static final String USER_LOG_FEATURE_ADD_TO_PLAYLIST_EXTEND_NOWPLAYING_LIST = "NowPlayinglist";
    public static final String USER_LOG_FEATURE_ADD_TO_PLAYLIST_EXTEND_USER_CREATED_PLAYLIST = "UserCreatedPlaylist";
    public static final String USER_LOG_FEATURE_ADD_TO_PLAYLIST_EXTEND_NEW_PLAYLIST = "NewPlaylist";

    public static final String USER_LOG_FEATURE_MANAGE_TABS = "Music_ManageTabs";

    /**
     * Generic extension words not bound to one feature; some equal words in other groups, such as
     * "NearbyDevices", which USER_LOG_FEATURE_HELP_GUIDE_EXTEND_NEARBY_DEVICES also uses.
     */
    public static final String USER_LOG_FEATURE_EXTEND_SONGS = "Songs";
    public static final String USER_LOG_FEATURE_EXTEND_COMMON_DETAIL = "CommonDetail";
    public static final String USER_LOG_FEATURE_EXTEND_GO_TO_PLAYER_SCREEN = "GotoPlayerScreen";
    public static final String USER_LOG_FEATURE_EXTEND_ALBUMS = "Albums";
    public static final String USER_LOG_FEATURE_EXTEND_FOLDERS = "Folders";
    public static final String USER_LOG_FEATURE_EXTEND_ARTISTS = "Artists";
    public static final String USER_LOG_FEATURE_EXTEND_GENRES = "Genres";
    public static final String USER_LOG_FEATURE_EXTEND_FAVORITES = "Favorites";
    public static final String USER_LOG_FEATURE_EXTEND_RECENTLYADDED = "RecentlyAdded";
    public static final String USER_LOG_FEATURE_EXTEND_RECENTLYPLAYED = "RecentlyPlayed";
    public static final String USER_LOG_FEATURE_EXTEND_MOSTPLAYED = "MostPlayed";
    public static final String USER_LOG_FEATURE_EXTEND_TOP10 = "Top10";
    public static final String USER_LOG_FEATURE_EXTEND_ARTIST_DETAIL = "ArtistDetail";
    public static final String USER_LOG_FEATURE_EXTEND_ALBUM_DETAIL = "AlbumDetail";
    public static final String USER_LOG_FEATURE_EXTEND_EDITABLBE_DETAIL = "EditableDetail";
    public static final String USER_LOG_FEATURE_EXTEND_NEARBY_DEVICES = "NearbyDevices";

    public static final String USER_LOG_FEATURE_VOLUME_BUTTON = "Music_VolumeButton";
    public static final String USER_LOG_FEATURE_FAVORITE_BUTTON = "Music_FavoriteButton";
    public static final String USER_LOG_FEATURE_FLICKING_ALBUM_ART = "Music_FlickingAlbumart";
    public static final String USER_LOG_FEATURE_SHUFFLE_BUTTON = "Music_ShuffleButton";
    public static final String USER_LOG_FEATURE_SHOW_LYRICS = "Music_ShowLyrics";
    public static final String USER_LOG_FEATURE_SHOW_ALBUMART_ON_LOCKSCREEN = "Music_ShowAlbumartOnLockScreen";
    public static final String USER_LOG_FEATURE_REPEAT_BUTTON = "Music_RepeatButton";
    public static final String USER_LOG_FEATURE_PLAYER_CONTROL_BUTTON = "Music_PlayerControlButton";
    public static final String USER_LOG_FEATURE_PLAYER_BACK_KEY = "Music_PlayerBackKey";
    public static final String USER_LOG_FEATURE_STOP_TRACKING_TOUCH = "Music_StopTrackingTouch";
    public static final String USER_LOG_FEATURE_AUDIO_EFFECT_BUTTON = "Music_PlayerAudioEffectButton";

    /**
     * Example trace: sendLog(context, USER_LOG_FEATURE_PLAYER_CONTROL_BUTTON,
     * USER_LOG_FEATURE_EXTEND_NEXT_BUTTON) sets feature_name "Music_PlayerControlButton",
     * extend_integer 0 and extend_text "NextButton" on the shared Intent before starting the
     * service.
     */
    public static final String USER_LOG_FEATURE_EXTEND_PREV_BUTTON = "PrevButton";
    public static final String USER_LOG_FEATURE_EXTEND_REW_BUTTON = "RewButton";
    public static final String USER_LOG_FEATURE_EXTEND_FF_BUTTON = "FFButton";
    public static final String USER_LOG_FEATURE_EXTEND_NEXT_BUTTON = "NextButton";
    public static final String USER_LOG_FEATURE_EXTEND_PLAYPAUSE_BUTTON = "PlayPauseButton";
    public static final String USER_LOG_FEATURE_EXTEND_CANCEL_BUTTON = "CancelButton";

    public static final String USER_LOG_FEATURE_EXTEND_CHANGE_MODE = "ChangeMode";
    public static final String USER_LOG_FEATURE_EXTEND_GO_TO_NOWPLAYING_LIST = "GotoNowplayinglist";
    /**
     * "Off" is also the value of USER_LOG_FEATURE_TIMER_EXTEND_OFF, so the two constants are
     * interchangeable once sent.
     */
    public static final String USER_LOG_FEATURE_EXTEND_ON = "On";
    public static final String USER_LOG_FEATURE_EXTEND_OFF = "Off";

    public static final String USER_LOG_FEATURE_VISUAL_EFFECT = "Music_VisualEffect";
    public static final String USER_LOG_FEATURE_VISUAL_EFFECT_ACTION = "Music_VisualEffect_Action";

    /**
     * Unlike most feature names here, the Boombox values have no "Music_" prefix; sendLog forwards
     * any non-empty string unchanged, so they are sent exactly as written.
     */
    public static final String USER_LOG_FEATURE_BOOMBOX_SHOW_OFF_TIME_OUT = "BoomboxShow_Off_TimeOut";
    public static final String USER_LOG_FEATURE_BOOMBOX_SHOW_USED_TIME = "BoomboxShow_UsedTime";
    public static final String USER_LOG_FEATURE_BOOMBOX_EXTEND_MODE_ON = "BoomboxMode_On";
    public static final String USER_LOG_FEATURE_BOOMBOX_EXTEND_MODE_OFF = "BoomboxMode_Off";

    public static final String USER_LOG_FEATURE_BOOMBOX_EXTEND_SHOW_ON = "BoomboxShow_On";
    public static final String USER_LOG_FEATURE_BOOMBOX_EXTEND_SHOW_OFF = "BoomboxShow_Off";

    public static final String USER_LOG_FEATURE_BOOMBOX_EXTEND_GOTO_EFFECT_SCREEN = "GotoEffectScreen";

    /**
     * The pitch and speed words are text, so they travel in extend_text; extend_integer stays 0
     * when the String overload is used.
     */
    public static final String USER_LOG_FEATURE_PITCH_SPEED = "Music_PitchSpeed";
    public static final String USER_LOG_FEATURE_PITCH_SPEED_EXTEND_PITCH_UP = "PitchUP";
    public static final String USER_LOG_FEATURE_PITCH_SPEED_EXTEND_PITCH_DOWN = "PitchDown";
    public static final String USER_LOG_FEATURE_PITCH_SPEED_EXTEND_SPEED_UP = "SpeedUp";
    public static final String USER_LOG_FEATURE_PITCH_SPEED_EXTEND_SPEED_DOWN = "SpeedDown";
    public static final String USER_LOG_FEATURE_PITCH_SPEED_EXTEND_RESET= "Reset";

    public static final String USER_LOG_FEATURE_SERVICE_POINT = "Music_ServicePoint";

    public static final String USER_LOG_FEATURE_HEADERVIEW_PLAY = "Music_HeaderView_Play";
    public static final String USER_LOG_FEATURE_HEADERVIEW_GOTO = "Music_HeaderView_GOTO";

    public static final String USER_LOG_FEATURE_LIST_BUTTON = "Music_List_Button";
    public static final String USER_LOG_FEATURE_LIST_BUTTON_PLAY_ALL = "PlayAll";
    public static final String USER_LOG_FEATURE_LIST_BUTTON_SHUFFLE_ALL = "ShuffleAll";
    public static final String USER_LOG_FEATURE_LIST_BUTTON_CREATE_NEW_PLAYLIST = "CreateNewPlaylist";

    /**
     * The flash-light words use a separate string per state, like the Boombox show words, instead
     * of the generic "On" and "Off".
     */
    public static final String USER_LOG_FEATURE_PLAYER_FLASH_LIGHT = "Music_PlayerFlashLight";
    public static final String USER_LOG_FEATURE_FLASH_LIGHT_EXTEND_SHOW_ON = "FlashLight_On";
    public static final String USER_LOG_FEATURE_FLASH_LIGHT_EXTEND_SHOW_OFF = "FlashLight_Off";
    public static final String USER_LOG_FEATURE_PLAYER_BOOMBOX_SHOW = "Music_PlayerBoomboxShow";

    public static final String USER_LOG_FEATURE_ACTION_PINCH = "Music_Action_Pinch";
    public static final String USER_LOG_FEATURE_ACTION_GROUP_INDEX = "Music_Action_GroupIndex";
    public static final String USER_LOG_FEATURE_ACTION_GROUP_INDEX_EXTEND_EXPAND = "Expand";
    public static final String USER_LOG_FEATURE_ACTION_GROUP_INDEX_EXTEND_COLLAPSE = "Collapse";
    public static final String USER_LOG_FEATURE_ACTION_QUICK_JUMP = "Music_Action_QuickJump";
    public static final String USER_LOG_FEATURE_ACTION_NEARBY_DEVICES = "Music_Action_NearbyDevices";

    /**
     * Start, pause and stop are three distinct feature names, so each state change is its own
     * feature_name rather than a word in extend_text.
     */
    public static final String USER_LOG_FEATURE_PLAYBACK_START = "Music_Start";
    public static final String USER_LOG_FEATURE_PLAYBACK_PAUSE = "Music_Pause";
    public static final String USER_LOG_FEATURE_PLAYBACK_STOP = "Music_Stop";

    public static final String USER_LOG_FEATURE_HELP = "Music_Help";
    public static final String USER_LOG_FEATURE_MEDIA_BUTTON_INTENT = "Music_MediaButton_Intent";
    public static final String USER_LOG_FEATURE_APP_SHORTCUT = "Music_AppShortcut";
    public static final String USER_LOG_FEATURE_RINGTONE_TRIM = "Music_Trim";
    public static final String USER_LOG_FEATURE_RINGTONE_TRIM_EXTEND_CHANGE_NONE = "ChangeNone";
    public static final String USER_LOG_FEATURE_RINGTONE_TRIM_EXTEND_CHANGE_START_ONLY = "ChangeStartOnly";
    public static final String USER_LOG_FEATURE_RINGTONE_TRIM_EXTEND_CHANGE_END_ONLY = "ChangeEndOnly";
    public static final String USER_LOG_FEATURE_RINGTONE_TRIM_EXTEND_CHANGE_BOTH = "ChangeBoth";

    /**
     * Timer lengths are text such as "30m", not numbers: sent through the String overload they
     * give extend_integer 0 and extend_text "30m", so the minute count is not in the integer
     * extra.
     */
    public static final String USER_LOG_FEATURE_TIMER = "Music_Timer";
    public static final String USER_LOG_FEATURE_TIMER_EXTEND_OFF = "Off";
    public static final String USER_LOG_FEATURE_TIMER_EXTEND_10M = "10m";
    public static final String USER_LOG_FEATURE_TIMER_EXTEND_20M = "20m";
    public static final String USER_LOG_FEATURE_TIMER_EXTEND_30M = "30m";
    public static final String USER_LOG_FEATURE_TIMER_EXTEND_60M = "60m";
    public static final String USER_LOG_FEATURE_TIMER_EXTEND_120M = "120m";

    public static final String USER_LOG_FEATURE_SETTINGS = "Music_Settings";
    public static final String USER_LOG_FEATURE_SETTING_BOOMBOX_SHOW_TIMER="Music_Setting_BoomboxShowTimer";
    public static final String USER_LOG_FEATURE_SETTING_ADDEDTO = "Music_Setting_AddedTo";
    public static final String USER_LOG_FEATURE_SETTING_LISTENTO = "Music_Setting_ListenTo";
    public static final String USER_LOG_FEATURE_SETTING_VISUAL_EFFECT = "Music_Setting_VisualEffect";
    public static final String USER_LOG_FEATURE_SETTING_FLASH_LIGHT="Music_Setting_FlashLight";
    /**
     * The on or off state for these settings is part of the feature name itself, so each state is
     * a separate feature_name and needs no extension word.
     */
    public static final String USER_LOG_FEATURE_SETTING_GOOGLE_ANALYTICS_FOR_FIREBASE_OFF = "Music_Settings_Google_Analytics_For_Firebase_Off";
    public static final String USER_LOG_FEATURE_SETTING_GOOGLE_ANALYTICS_FOR_FIREBASE_ON = "Music_Settings_Google_Analytics_For_Firebase_On";

    public static final String USER_LOG_FEATURE_HOME_AS_UP_BUTTON = "Music_HomeAsUpButton";
    public static final String USER_LOG_FEATURE_PLAYER_VISUAL_EFFECT = "Music_PlayerVisualEffect";
    public static final String USER_LOG_FEATURE_SETTING_CONTENT_SERVICE_ON = "Music_Settings_Content_Service_On";
    public static final String USER_LOG_FEATURE_SETTING_CONTENT_SERVICE_OFF = "Music_Settings_Content_Service_Off";

    /**
     * The Entry variants repeat the same on/off split under a "Music_Entry_" prefix, giving
     * feature names distinct from the "Music_Settings_" ones above.
     */
    public static final String USER_LOG_FEATURE_ENTRY_CONTENT_SERVICE_ON = "Music_Entry_Content_Service_On";
    public static final String USER_LOG_FEATURE_ENTRY_CONTENT_SERVICE_OFF = "Music_Entry_Content_Service_Off";
    public static final String USER_LOG_FEATURE_ENTRY_GOOGLE_ANALYTICS_FOR_FIREBASE_ON = "Music_Entry_Google_Analytics_For_Firebase_On";
    public static final String USER_LOG_FEATURE_ENTRY_GOOGLE_ANALYTICS_FOR_FIREBASE_OFF = "Music_Entry_Google_Analytics_For_Firebase_Off";

    public static final String USER_LOG_FEATURE_CLOUD_ACCOUNT = "Music_CloudAccount";
    public static final String USER_LOG_FEATURE_EXTEND_CLOUD_LOGIN = "Cloud_Login";
    public static final String USER_LOG_FEATURE_EXTEND_UPLUS_BOX = "UplusBox";

    public static final String USER_LOG_FEATURE_WEAR_SYNC = "Music_WearSync";
    public static final String USER_LOG_FEATURE_HELP_GUIDE = "Music_HelpGuide";
    public static final String USER_LOG_FEATURE_HELP_GUIDE_EXTEND_PINCHZOOM = "PinchZoom";
    public static final String USER_LOG_FEATURE_HELP_GUIDE_EXTEND_PLAY_ON_OTHER_DEVICE = "PlayOnOtherDevice";
    public static final String USER_LOG_FEATURE_HELP_GUIDE_EXTEND_FILE_SHAREING = "FileSharing";
    public static final String USER_LOG_FEATURE_HELP_GUIDE_EXTEND_NEARBY_DEVICES = "NearbyDevices";
    public static final String USER_LOG_FEATURE_HELP_GUIDE_EXTEND_CLOUD = "Cloud";

    /**
     * The equalizer words come before their feature name USER_LOG_FEATURE_EQUALIZER below;
     * declaration order has no effect on static final String constants.
     */
    public static final String USER_LOG_FEATURE_EQUALIZER_EXTEND_NORMAL = "Normal";
    public static final String USER_LOG_FEATURE_EQUALIZER_EXTEND_CUSTOM_EQ = "CustomEQ";
    public static final String USER_LOG_FEATURE_EQUALIZER_EXTEND_TREBLE_BOOSTER = "TrebleBooster";
    public static final String USER_LOG_FEATURE_EQUALIZER_EXTEND_BASS_BOOSTER= "BassBooster";
    public static final String USER_LOG_FEATURE_EQUALIZER_EXTEND_VOCAL_BOOSTER= "VocalBooster";
    public static final String USER_LOG_FEATURE_EQUALIZER_EXTEND_QUAD_BEAT = "QuadBeat";
    public static final String USER_LOG_FEATURE_EQUALIZER_EXTEND_PURE_SURROUND = "PureSurround";
    public static final String USER_LOG_FEATURE_EQUALIZER = "Music_Equalizer";

    /**
     * Default extend_text for calls that give no text or pass null, so the extra is always a
     * String and never left unset.
     */
    private static final String EMPTY_STRING = "";

    /**
     * Does the work for every overload: validates the feature name, overwrites the three per-event
     * extras on the shared Intent and asks the system to start the target service with it. It
     * returns nothing and does not throw when the start fails; the only sign of failure is the
     * error log.
     */
    public static synchronized void sendLog(Context context, String featureName, int extendInteger, String extendText) {
        // Logs the raw arguments first, so calls rejected just below still appear in this log with
        // their values.
        ELog.d("featureName : " + featureName + " / extendInteger : " + extendInteger + " / extendText : " + extendText);
        // TextUtils.isEmpty is true for both null and "", so either returns before the Intent is
        // touched; the previous event's extras stay on it, but nothing is sent.
        if (TextUtils.isEmpty(featureName)) {
            ELog.d("featureName is wrong.");
            return;
        }
        // Each putExtra replaces the value the previous call left under the same key, which is why
        // all three per-event keys are written on every call.
        sUserLogIntent.putExtra("feature_name", featureName);
        // Always set, even when the caller has no number; the shorter overloads supply 0.
        sUserLogIntent.putExtra("extend_integer", extendInteger);
        // The else branch matters because the Intent is shared: without it, a null extendText
        // would leave the last event's text in place. Example: after sendLog(ctx, "Music_Timer",
        // 0, "10m"), a call sendLog(ctx, "Music_Start", 0, null) would otherwise still carry
        // extend_text "10m"; with it, that event carries EMPTY_STRING.
        if (extendText != null) {
            sUserLogIntent.putExtra("extend_text", extendText);
        } else {
            sUserLogIntent.putExtra("extend_text", EMPTY_STRING);
        }
        // startService can throw SecurityException when the caller may not start the service, and
        // other runtime exceptions such as IllegalStateException when background starts are
        // restricted; both branches only log the message, so the event is dropped and the caller
        // continues. The returned ComponentName is ignored, so a service that is not found also
        // passes without notice.
        try {
            context.startService(sUserLogIntent);
        } catch (SecurityException e) {
            ELog.e(e.toString());
        } catch (Exception e) {
            ELog.e(e.toString());
        }
    }

    /**
     * Sends a numeric extension with no text; extend_text ends up as the empty string, the same as
     * a null text in the four-argument version.
     */
    public static void sendLog(Context context, String featureName, int extendInteger) {
        sendLog(context, featureName, extendInteger, "");
    }

    /**
     * Sends a text extension with extend_integer 0; a null extendText is passed through and
     * replaced with EMPTY_STRING there.
     */
    public static void sendLog(Context context, String featureName, String extendText) {
        sendLog(context, featureName, 0, extendText);
    }

    /**
     * Sends only the feature name, with extend_integer 0 and extend_text EMPTY_STRING; as with the
     * other overloads, an empty or null featureName sends nothing.
     */
    public static void sendLog(Context context, String featureName) {
        sendLog(context, featureName, 0, EMPTY_STRING);
    }

}
