// Stand-in for the Firebase App Indexing class com.google.firebase.appindexing.builders.Indexables;
// only the members the app calls.
package com.google.firebase.appindexing.builders;

public class Indexables {

    public static MusicRecordingBuilder musicRecordingBuilder() {
        return new MusicRecordingBuilder();
    }

    public static MusicAlbumBuilder musicAlbumBuilder() {
        return new MusicAlbumBuilder();
    }

    public static MusicGroupBuilder musicGroupBuilder() {
        return new MusicGroupBuilder();
    }

    public static MusicPlaylistBuilder musicPlaylistBuilder() {
        return new MusicPlaylistBuilder();
    }
}
