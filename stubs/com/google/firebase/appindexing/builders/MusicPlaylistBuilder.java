// Stand-in for the Firebase App Indexing class
// com.google.firebase.appindexing.builders.MusicPlaylistBuilder; only the members the app calls.
package com.google.firebase.appindexing.builders;

public class MusicPlaylistBuilder extends IndexableBuilder<MusicPlaylistBuilder> {

    MusicPlaylistBuilder() {
        super("MusicPlaylist");
    }
}
