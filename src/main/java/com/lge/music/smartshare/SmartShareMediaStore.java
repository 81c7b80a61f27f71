package com.lge.music.smartshare;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Constants shared with the SmartShare provider and its broadcasts. Every URI below is built on
 * AUTHORITY, so a change to it or to a path segment moves every table at once.
 */
public final class SmartShareMediaStore {

	public static final String VERSION = "1.0.16";

	/**
	 * Values carried in EXTRA_SERVER_TYPE. The sync receiver treats any value other than
	 * SERVER_TYPE_HOMECLOUD as SmartShare, so a missing extra falls back to 0.
	 */
	public static final int SERVER_TYPE_SMARTSHARE = 0;
	public static final int SERVER_TYPE_HOMECLOUD = 1;

	/**
	 * A top level 'volume' to contain SmartShare data (image / audio / video / document)
	 */
	public static final String VOLUME_SMARTSHARE = "smartshare";

	/**
	 * A top level 'volume' to contain HomeCloud data (image / audio / video / document)
	 */
	public static final String VOLUME_HOMECLOUD = "homecloud";

	/**
	 * The authority of this provider
	 */
	public static final String AUTHORITY = "com.lge.smartshare.provider";

	/**
	 * Base for the SmartShare content URI
	 */
	public static final String CONTENT_AUTHORITY_SLASH = "content://"
			+ SmartShareMediaStore.AUTHORITY + "/";

	public static final Uri FILES_URI = Uri.parse(CONTENT_AUTHORITY_SLASH + "files");

	public static final String PACKAGE = "com.lge.smartshare";
	/**
	 * ACTION and EXTRA are only prefixes. Each public name appends a dotted suffix, for example
	 * ACTION_ADD becomes "com.lge.smartshare.intent.action.add".
	 */
	private static final String ACTION = "com.lge.smartshare.intent.action";
	private static final String EXTRA = "com.lge.smartshare.intent.extra";
	/**
	 * ACTION_ADD, ACTION_REMOVE, ACTION_SYNC_START and ACTION_SYNC_END are sent with only a server
	 * id and a server type. Only ACTION_SYNC_UPDATE also carries the id arrays.
	 */
	public static final String ACTION_ADD = ACTION + ".add";
	public static final String ACTION_REMOVE = ACTION + ".remove";
	public static final String ACTION_SYNC_START = ACTION + ".sync.start";
	public static final String ACTION_SYNC_END = ACTION + ".sync.end";
	/**
	 * The insert, delete and update id extras are read as long arrays. The receiver passes them on
	 * unchanged, so they may be null when the sender leaves one out.
	 */
	public static final String EXTRA_INSERT_IDS = EXTRA + ".insert.ids";
	public static final String EXTRA_DELETE_IDS = EXTRA + ".delete.ids";
	//The id of file.db, which is actually the db_key of MediaDB in MusicPlayer.
	//It's defined as _id global stored in file.db, and has the same value with KEY of MediaDB in MusicPlayer.
	public static final String EXTRA_ID = EXTRA + ".id";
	public static final String EXTRA_UPDATE_IDS = EXTRA + ".update.ids";

	// SERVER
	public static final String ACTION_SYNC_UPDATE = ACTION + ".sync.update";
	/**
	 * The type values below are built on EXTRA_TYPE itself, so they read as "...extra.type.folder"
	 * and so on, not as separate extras.
	 */
	public static final String EXTRA_TYPE = EXTRA + ".type";
	public static final String EXTRA_TYPE_VALUE_FOLDER = EXTRA_TYPE + ".folder";
	public static final String EXTRA_TYPE_VALUE_FILE = EXTRA_TYPE + ".file";

	// server type
	public static final String EXTRA_SERVER_ID = EXTRA + ".server." + "id";
	public static final String EXTRA_SERVER_NAME = EXTRA + ".server." + "name";
	/**
	 * The receiver reads this extra as an int matching SERVER_TYPE_SMARTSHARE or
	 * SERVER_TYPE_HOMECLOUD.
	 */
	public static final String EXTRA_SERVER_TYPE = EXTRA + ".server.type";
	public static final String EXTRA_TYPE_VALUE_SERVER = EXTRA_TYPE + ".server";
	public static final String EXTRA_TYPE_VALUE_SERVER_CONTENT = EXTRA_TYPE + ".server.content";
	public static final String EXTRA_TYPE_VALUE_PLAYLIST = EXTRA_TYPE + ".playlist";

	// Thumbnail request / response
	public static final String ACTION_REQUEST_THUMBNAIL = ACTION + ".request.thumbnail";
	public static final String ACTION_RESPONSE_THUMBNAIL = ACTION + ".response.thumbnail";

	public static final String EXTRA_PATH = EXTRA + ".path";
	public static final String EXTRA_BITMAP = EXTRA + ".bitmap";
	public static final String EXTRA_RESULT = EXTRA + ".result";

	// Screennail request / response
	public static final String ACTION_REQUEST_SCREENNAIL = ACTION + ".request.screennail";
	/**
	 * When this action arrives, the receiver passes it to HomeCloudUtils or SmartShareUtils
	 * according to EXTRA_SERVER_TYPE.
	 */
	public static final String ACTION_RESPONSE_SCREENNAIL = ACTION + ".response.screennail";

    public static final String EXTRA_MEDIA_TYPE = EXTRA + ".media.type";

    // Set main content
    public static final String ACTION_SET_PRIORITY_MEDIA = ACTION + ".set.priority.media";
    public static final String ACTION_PLAYLIST_UPDATE = ACTION + ".playlist.update";
    public static final String EXTRA_PACKAGE = EXTRA + ".package";
    public static final String EXTRA_REASON = EXTRA + ".reason";

    // Set push mode
    public static final String ACTION_PUSH_MODE_CHANGED = ACTION + ".pushmode.changed";
    public static final String EXTRA_PUSH_MODE = EXTRA + ".pushmode";

    /**
     * Values of EXTRA_PUSH_MODE that come with ACTION_PUSH_MODE_CHANGED.
     */
    public static final int PUSH_MODE_NONE = 0;
    public static final int PUSH_MODE_NORMAL = 1;
    public static final int PUSH_MODE_SHARING = 2;

    public static final String ACTION_REQUEST_URGENT_COLLECTING = ACTION + ".request.urgent.collecting";
    /**
     * The constant name is spelled "REPONSE", but its value uses ".response." like the other
     * response actions.
     */
    public static final String ACTION_REPONSE_URGENT_COLLECTING = ACTION + ".response.urgent.collecting";

    /**
     * Columns common to every media table. They extend BaseColumns, so "_id" is the row key of
     * each table.
     */
    public interface MediaColumns extends BaseColumns {

        /**
         * The data stream for the file
         *
         * Type: TEXT
         *
         * @hide
         */
        public static final String DATA = "_data";

        /**
         * The size of the file in bytes
         *
         * Type: INTEGER
         *
         * @hide
         */
        public static final String SIZE = "_size";

        /**
         * The display name of the file
         *
         * Type: TEXT
         *
         * @hide
         */
        public static final String DISPLAY_NAME = "_display_name";

        /**
         * The title of the content
         *
         * Type: TEXT
         */
        public static final String TITLE = "title";

        /**
         * The time the file was added to the media provider
         * Units are seconds since 1970.
         *
         * Type: INTEGER (long)
         *
         * @hide
         */
        public static final String DATE_ADDED = "date_added";

        /**
         * The time the file was last modified
         * Units are seconds since 1970.
         * NOTE: This is for internal use by the media scanner.  Do not modify this field.
         *
         * Type: INTEGER (long)
         */
        public static final String DATE_MODIFIED = "date_modified";

        /**
         * The MIME type of the file
         *
         * Type: TEXT
         */
        public static final String MIME_TYPE = "mime_type";

        /**
         * The type of media
         *
         * Type: INTEGER
         */
        public static final String MEDIA_TYPE = "media_type";

        /**
         * Extension of the file
         *
         * Type: TEXT
         */
        public static final String FILE_EXTENSION = "file_extension";

        /**
         * Contained folder for the file
         *
         * Type: INTEGER
         */
        public static final String FOLDER_ID = "folder_id";

        /**
         * Mime type is protected or not
         *
         * Type: INTEGER
         */
        public static final String IS_PROTECTED = "is_protected";

        /**
         * Mime type is restricted or not
         *
         * Type: INTEGER
         */
        public static final String IS_RESTRICTED = "is_restricted";

        /**
         * Thumbnail url
         *
         * Type: TEXT
         */
        public static final String THUMBNAIL_URL = "thumbnail_url";

        /**
         * Index key for fast search
         *
         * Type: INTEGER
         */
        public static final String INDEX_KEY = "index_key";

        /**
         * Title key for fast search
         *
         * Type: INTEGER
         */
        public static final String TITLE_KEY = "title_key";

        /**
         * Dlna Profile name
         *
         * Type: INTEGER
         */
        public static final String DLNA_PN = "dlna_pn";

        /**
         * Server id for HomeCloud.
         * When inserting a media file to HomeCloud storage, the server id was defined.
         * Default value is none.
         * It will be no value for SmartShare.
         *
         * Type: INTEGER
         */
        public static final String SERVER_ID = "server_id";

        /**
         * Contained protected for the file
         *
         * Type: INTEGER
         */
        public static final String PROTECTED_TYPE = "protected_type";
    }

    /**
     * Contains meta data for folder.
     *
     */
    public static final class Folders {

        /**
         * This is for internal use by the media scanner.
         *
         */
        public interface FolderColumns extends BaseColumns {
            /**
             * The unique ID for a row.
             * This is the index column.
             * Type: INTEGER (long)
             */
            public static final String ID = "folder_id";

            /**
             * The Container id of the media file.
             * Type: INTEGER (int)
             */
            public static final String CONTAINER_ID = "container_id";

            /**
             * The folder where the files will be mapped to.
             * Type: TEXT
             */
            public static final String FOLDER = "folder";

            /**
             * The folder path from the SERVER.
             * Type: TEXT
             */
            public static final String PATH = "folder_path";

            /**
             * The server id to which the folder belongs(server id of servers.db)
             * Type: INTEGER
             */
            public static final String SERVER_ID = "server_id";

        }

        /**
         * Implements FolderColumns only to expose the column names alongside the folder URIs.
         */
        public static final class Media implements FolderColumns {

            /**
             * Table containing folders for SmartShare
             *
             */
            public static final Uri FOLDERS_SMARTSHARE_URI = getContentUri(VOLUME_SMARTSHARE);

            /**
             * Table containing folders for HomeCloud
             *
             */
            public static final Uri FOLDERS_HOMECLOUD_URI = getContentUri(VOLUME_HOMECLOUD);

            public static Uri getContentUri(String volumeName) {
                if (VOLUME_SMARTSHARE.equals(volumeName)) {
                    return Uri.parse(CONTENT_AUTHORITY_SLASH + "folders");
                } else {
                    return Uri.parse(CONTENT_AUTHORITY_SLASH + volumeName + "/folders");
                }
            }

        }

    }

    /**
     * Contains meta data for server.
     *
     */
    public static final class Servers {

        /**
         * This is for internal use by the media scanner.
         *
         */
        public interface ServerColumns extends BaseColumns {
            /**
             * The unique ID for a row.
             * This is the index column.
             * Type: INTEGER
             */
            public static final String ID = "server_id";

            /**
             * The server name of the contents.
             * Type: TEXT
             */
            public static final String DISPLAY_NAME = "_display_name";

            /**
             * The thumbnail of the server.
             * Type: TEXT
             */
            public static final String THUMBNAIL_URL = "thumbnail_url";

            /**
             * The network type of the server.
             * Type: INTEGER
             */
            public static final String NETWORK_TYPE = "network_type";

            /**
             * Whether upload is supported by the server such as CM.
             * Boolean. 0 means not supported. anything else means supported.
             * Type: INTEGER
             */
            public static final String IS_SUPPORT_UPLOAD = "is_support_upload";

            // network type
            public static final int NETWORK_TYPE_UNKNOWN = -1;
            /**
             * These are distinct values, not single bits. NETWORK_TYPE_ALL is 3, which equals
             * WIFI_P2P | MOBILE, and WIFI is 0, so a mask test cannot detect WIFI.
             */
            public static final int NETWORK_TYPE_WIFI = 0;
            public static final int NETWORK_TYPE_WIFI_P2P = 1;
            public static final int NETWORK_TYPE_MOBILE = 2;
            // bitmask
            public static final int NETWORK_TYPE_ALL = 3; // 00000011
        }

        public static final class Media implements ServerColumns {

            /**
             * Table containing servers for SmartShare
             *
             */
            public static final Uri SERVERS_SMARTSHARE_URI = getContentUri(VOLUME_SMARTSHARE);

            /**
             * Table containing servers for HomeCloud
             *
             */
            public static final Uri SERVERS_HOMECLOUD_URI = getContentUri(VOLUME_HOMECLOUD);

            /**
             * Same volume rule as the folder URIs: SmartShare gives ".../servers" and any other
             * name gives ".../<volume>/servers".
             */
            public static Uri getContentUri(String volumeName) {
                if (VOLUME_SMARTSHARE.equals(volumeName)) {
                    return Uri.parse(CONTENT_AUTHORITY_SLASH + "servers");
                } else {
                    return Uri.parse(CONTENT_AUTHORITY_SLASH + volumeName + "/servers");
                }
            }

        }

    }

    /**
     * A name/value table. Each row fills whichever of the text, integer or blob value columns
     * suits it.
     */
    public static final class Config {
        /**
         * This class contains config value
         *
         */
        public interface ConfigColumns extends BaseColumns {

            public static final String NAME = "name";
            public static final String VALUE_TEXT = "value_text";
            public static final String VALUE_INTEGER = "value_integer";
            public static final String VALUE_BLOB = "value_blob";

        }

        public static final class Media implements ConfigColumns {

            /**
             * Table containing config for HomeCloud
             *
             */
            public static final Uri CONFIG_HOMECLOUD_URI = getContentUri(VOLUME_HOMECLOUD);

            /**
             * This helper is private and used only for the HomeCloud constant, so its SmartShare
             * branch is never reached from this class.
             */
            private static Uri getContentUri(String volumeName) {
                if (VOLUME_SMARTSHARE.equals(volumeName)) {
                    return Uri.parse(CONTENT_AUTHORITY_SLASH + "config");
                } else {
                    return Uri.parse(CONTENT_AUTHORITY_SLASH + volumeName + "/config");
                }
            }

        }

    }

    /**
     * Container for "images" type.
     */
    public static final class Images {

        /** Media Type of "Images" type in MediaDB */
        public static final int MEDIA_TYPE = 1;

        /**
         * DATE_TAKEN is in milliseconds, while DATE_ADDED and DATE_MODIFIED from MediaColumns are
         * in seconds.
         */
        public interface ImageColumns extends MediaColumns {
            /**
             * The picture taken time
             *
             * This is the taken time of the image, in millisecond
             * Type: INTEGER
             */
            public static final String DATE_TAKEN = "datetaken";
            /**
             * The picture's orientation, in degree
             *
             * Type: INTEGER
             */
            public static final String ORIENTATION = "orientation";

            /**
             * The resolution of the image
             *
             * Type: TEXT
             */
            public static final String RESOLUTION = "resolution";

            /**
             * The creator of the picture.
             *
             * Type: TEXT
             */
            public static final String ARTIST = "artist";
        }

        /**
         * Same volume rule as the other tables: SmartShare gives ".../images" and any other name
         * gives ".../<volume>/images".
         */
        public static final class Media implements ImageColumns {

            /**
             * Table containing images for SmartShare
             *
             */
            public static final Uri IMAGES_SMARTSHARE_URI = getContentUri(VOLUME_SMARTSHARE);

            /**
             * Table containing images for HomeCloud
             *
             */
            public static final Uri IMAGES_HOMECLOUD_URI = getContentUri(VOLUME_HOMECLOUD);

            public static Uri getContentUri(String volumeName) {
                if (VOLUME_SMARTSHARE.equals(volumeName)) {
                    return Uri.parse(CONTENT_AUTHORITY_SLASH + "images");
                } else {
                    return Uri.parse(CONTENT_AUTHORITY_SLASH + volumeName + "/images");
                }
            }

        }

    }

    /**
     * Container for "audio" type.
     */
    public static final class Audio {

        /** Media Type of "Audio" type in MediaDB */
        public static final int MEDIA_TYPE = 2;

        public interface AudioColumns extends MediaColumns {
            /**
             * The artist name
             *
             * Type: TEXT
             */
            public static final String ARTIST = "artist";

            /**
             * The album name
             *
             * Type: TEXT
             */
            public static final String ALBUM = "album";

            /**
             * The track name
             *
             * Type: TEXT
             */
            public static final String TRACK = "track";

            /**
             * The genre name
             *
             * Type: TEXT
             */
            public static final String GENRE = "genre";

            /**
             * The year the audio file was recorded
             *
             * Type: INTEGER
             */
            public static final String YEAR = "year";

            /**
             * The duration of the audio file, in milliseconds
             *
             * Type: INTEGER
             */
            public static final String DURATION = "duration";
        }

        public static final class Media implements AudioColumns {

            /**
             * Table containing audios for SmartShare
             *
             */
            public static final Uri AUDIO_SMARTSHARE_URI = getContentUri(VOLUME_SMARTSHARE);

            /**
             * Table containing audios for HomeCloud
             *
             */
            public static final Uri AUDIO_HOMECLOUD_URI = getContentUri(VOLUME_HOMECLOUD);

            /**
             * Same volume rule: SmartShare gives ".../audio" and any other name gives
             * ".../<volume>/audio".
             */
            public static Uri getContentUri(String volumeName) {
                if (VOLUME_SMARTSHARE.equals(volumeName)) {
                    return Uri.parse(CONTENT_AUTHORITY_SLASH + "audio");
                } else {
                    return Uri.parse(CONTENT_AUTHORITY_SLASH + volumeName + "/audio");
                }
            }

        }

        /**
         * Columns for audio playlist
         */
        public interface PlaylistsColumns {
            /**
             * The data stream for the playlist
             *
             * Type: TEXT
             */
            public static final String DATA = "_data";

            /**
             * The time the file was added to the media provider
             * Units are seconds since 1970.
             *
             * Type: INTEGER (long)
             */
            public static final String DATE_ADDED = "date_added";

            /**
             * The time the file was last modified
             * Units are seconds since 1970.
             * NOTE: This is for internal use by the media scanner.  Do not modify this field.
             *
             * Type: INTEGER (long)
             */
            public static final String DATE_MODIFIED = "date_modified";

            /**
             * The name of the playlist
             *
             * Type: TEXT
             */
            public static final String NAME = "name";

            /**
             * The server id of the playlist
             *
             * Type: Integer
             */
            public static final String SERVER_ID = "server_id";
        }

        /**
         * Container for audio playlist type.
         */
        public static final class Playlists implements BaseColumns, PlaylistsColumns {

            /**
             * The default sort order for this table
             */
            public static final String DEFAULT_SORT_ORDER = NAME;

            /** Media Type of "Plylist" type in MediaDB */
            public static final int MEDIA_TYPE = 4;

            /**
             * Playlists are nested under audio. For example, "homecloud" gives
             * ".../homecloud/audio/playlists".
             */
            public static Uri getContentUri(String volumeName) {
                if (VOLUME_SMARTSHARE.equals(volumeName)) {
                    return Uri.parse(CONTENT_AUTHORITY_SLASH + "audio/playlists");
                } else {
                    return Uri.parse(CONTENT_AUTHORITY_SLASH + volumeName + "/audio/playlists");
                }
            }

            /**
             * Members implements AudioColumns, so a member row can be queried with the audio
             * columns as well as with its own playlist columns.
             */
            public static final class Members implements AudioColumns {

                /**
                 * Sub-directory of each playlist containing all members.
                 */
                public static final String CONTENT_DIRECTORY = "members";

                /**
                 * The id of the playlist the audio is in.
                 *
                 * Type: INTEGER (long)
                 */
                public static final String PLAYLIST_ID = "playlist_id";

                /**
                 * The media id: a reference into the corresponding
                 * external audio or video MediaDB table. Between a playlist
                 * and and its audio files or videos, the audio/video id should be used as the
                 * foreign key.
                 * For whole playlist sync, the media id should NOT be stored in
                 * the member table for file based playlist.
                 *
                 * Type : INTEGER
                 */
                public static final String AUDIO_ID = "audio_id";

                /**
                 * Id of the member.
                 *
                 * Type : INTEGER
                 */
                public static final String ID = "_id";

                /**
                 * The order of the songs in the playlist
                 *
                 * Type: INTEGER (long)
                 */
                public static final String PLAY_ORDER = "play_order";

                /**
                 * The default sort order for this table
                 */
                public static final String DEFAULT_SORT_ORDER = PLAY_ORDER;

                /**
                 * The playlist id is inserted as a decimal segment. For example, SmartShare with
                 * id 7 gives ".../audio/playlists/7/members", and no check is made for a negative
                 * id.
                 */
                public static final Uri getContentUri(String volumeName,
                        long playlistId) {
                    if (VOLUME_SMARTSHARE.equals(volumeName)) {
                        return Uri.parse(CONTENT_AUTHORITY_SLASH + "audio/playlists/" + playlistId
                                + "/members");
                    } else {
                        return Uri.parse(CONTENT_AUTHORITY_SLASH + volumeName
                                + "/audio/playlists/" + playlistId
                                + "/members");
                    }
                }

            }

        }

    }

    /**
     * Container for "video" type.
     */
    public static final class Video {

        /** Media Type of "Video" type in MediaDB */
        public static final int MEDIA_TYPE = 3;

        /**
         * DURATION and BOOKMARK are both in milliseconds.
         */
        public interface VideoColumns extends MediaColumns {
            /**
             * The duration of the video
             *
             * Type: INTEGER in milliseconds
             */
            public static final String DURATION = "duration";

            /**
             * The bookmark of the video
             *
             * Type: INTEGER in milliseconds.
             */
            public static final String BOOKMARK = "bookmark";

            /**
             * The resolution of the video
             *
             * Type: TEXT
             */
            public static final String RESOLUTION = "resolution";

            /**
             * The coverer of the video
             *
             * Type: TEXT
             */
            public static final String ARTIST = "artist";

            /**
             * The URL of the caption
             *
             * Type: TEXT
             */
            public static final String CAPTION_URL = "caption_url";

            /**
             * The extension of caption
             *
             * Type: TEXT
             */
            public static final String CAPTION_EXTENSION = "caption_extension";

            /**
             * The is watched of video
             *
             */
            public static final String ISWATCHED = "video_iswatched";


        }

        public static final class Media implements VideoColumns {

            /**
             * Table containing videos for SmartShare
             *
             */
            public static final Uri VIDEO_SMARTSHARE_URI = getContentUri(VOLUME_SMARTSHARE);

            /**
             * Table containing videos for HomeCloud
             *
             */
            public static final Uri VIDEO_HOMECLOUD_URI = getContentUri(VOLUME_HOMECLOUD);

            /**
             * Same volume rule: SmartShare gives ".../video" and any other name gives
             * ".../<volume>/video".
             */
            public static Uri getContentUri(String volumeName) {
                if (VOLUME_SMARTSHARE.equals(volumeName)) {
                    return Uri.parse(CONTENT_AUTHORITY_SLASH + "video");
                } else {
                    return Uri.parse(CONTENT_AUTHORITY_SLASH + volumeName + "/video");
                }
            }

        }

    }

    /**
     * Container for "documents" type.
     */
    public static final class Documents {

        /** Media Type of "Documents" type in MediaDB */
        public static final int MEDIA_TYPE = 5;

        public interface DocumentColumns extends MediaColumns {
            /**
             * No extra column
             */
        }

        public static final class Media implements DocumentColumns {

            /**
             * Table containing documents for SmartShare
             *
             */
            public static final Uri DOCUMENTS_SMARTSHARE_URI = getContentUri(VOLUME_SMARTSHARE);

            /**
             * Table containing documents for HomeCloud
             *
             */
            public static final Uri DOCUMENTS_HOMECLOUD_URI = getContentUri(VOLUME_HOMECLOUD);

            /**
             * Same volume rule: SmartShare gives ".../documents" and any other name gives
             * ".../<volume>/documents".
             */
            public static Uri getContentUri(String volumeName) {
                if (VOLUME_SMARTSHARE.equals(volumeName)) {
                    return Uri.parse(CONTENT_AUTHORITY_SLASH + "documents");
                } else {
                    return Uri.parse(CONTENT_AUTHORITY_SLASH + volumeName + "/documents");
                }
            }

        }

    }

    /**
     * Holds constants only, so it is never instantiated.
     */
    private SmartShareMediaStore() {
    }
}
