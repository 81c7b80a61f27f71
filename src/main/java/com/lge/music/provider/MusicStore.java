package com.lge.music.provider;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.text.TextUtils;

/**
 * Contract of the app's own audio database (MusicProvider). Media, albums, artists, genres and
 * folders are served by MusicProvider; playlists stay in Android's media store, so the playlist
 * URIs point there.
 */
public final class MusicStore {

    private static final String CONTENT_AUTHORITY_SLASH = "content://" + MusicProvider.AUTHORITY + "/";

    public static final class Audio {

        /**
         * Same key as the *_key columns copied from the media store, which the "filter" query
         * parameter is matched against.
         */
        public static String keyFor(String name) {
            return MediaStore.Audio.keyFor(name);
        }

        /**
         * The group index of a name: its first letter in lower case, the leading consonant (jamo)
         * for a Hangul syllable, and "#" for a name that does not start with a letter.
         */
        public static String indexKeyFor(String name) {
            if (name == null) {
                return "#";
            }
            String trimmed = name.trim();
            if (TextUtils.isEmpty(trimmed)) {
                return "#";
            }
            char c = trimmed.charAt(0);
            if (c >= 0xAC00 && c <= 0xD7A3) {
                // 21 vowels x 28 finals per leading consonant
                return String.valueOf((char) (0x1100 + (c - 0xAC00) / (21 * 28)));
            }
            if (Character.isLetter(c)) {
                return String.valueOf(Character.toLowerCase(c));
            }
            return "#";
        }

        public interface AudioColumns extends BaseColumns {
            String ALBUM_ID = "album_id";
            String ARTIST_ID = "artist_id";
            String DATE_ADDED = "date_added";
            String IS_MUSIC = "is_music";
            String IS_PODCAST = "is_podcast";
            String TITLE = "title";
            String TITLE_KEY = "title_key";
        }

        public static final class Media implements AudioColumns {
            public static final Uri EXTERNAL_CONTENT_URI = Uri.parse(CONTENT_AUTHORITY_SLASH + "audio/media");

            public static Uri getContentUri() {
                return EXTERNAL_CONTENT_URI;
            }

            /**
             * The app's database holds every volume in one table, so every path maps to it.
             */
            public static Uri getContentUriForPath(String path) {
                return EXTERNAL_CONTENT_URI;
            }
        }

        public static final class Albums {
            public static final Uri EXTERNAL_CONTENT_URI = Uri.parse(CONTENT_AUTHORITY_SLASH + "audio/albums");
        }

        public static final class Artists {
            public static final Uri EXTERNAL_CONTENT_URI = Uri.parse(CONTENT_AUTHORITY_SLASH + "audio/artists");

            public static final class Albums {
                public static Uri getContentUri(long artistId) {
                    return Uri.parse(CONTENT_AUTHORITY_SLASH + "audio/artists/" + artistId + "/albums");
                }
            }
        }

        public static final class Genres {
            public static final Uri EXTERNAL_CONTENT_URI = Uri.parse(CONTENT_AUTHORITY_SLASH + "audio/genres");

            public static final class Members implements AudioColumns {
                public static Uri getContentUri(long genreId) {
                    return Uri.parse(CONTENT_AUTHORITY_SLASH + "audio/genres/" + genreId + "/members");
                }
            }
        }

        public static final class Folders {
            public static final Uri EXTERNAL_CONTENT_URI = Uri.parse(CONTENT_AUTHORITY_SLASH + "audio/folders");
        }

        public static final class Playlists {
            public static final Uri EXTERNAL_CONTENT_URI = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
            public static final Uri EXTERNAL_PRIMARY_CONTENT_URI =
                    MediaStore.Audio.Playlists.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);

            public static final class Members implements AudioColumns {
                public static final String PLAY_ORDER = MediaStore.Audio.Playlists.Members.PLAY_ORDER;

                public static Uri getContentUri(String volumeName, long playlistId) {
                    return MediaStore.Audio.Playlists.Members.getContentUri(volumeName, playlistId);
                }

                public static boolean moveItem(ContentResolver res, long playlistId, int from, int to) {
                    return MediaStore.Audio.Playlists.Members.moveItem(res, playlistId, from, to);
                }
            }
        }
    }
}
