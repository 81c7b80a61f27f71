// Stand-in for the Firebase App Indexing class
// com.google.firebase.appindexing.builders.MusicAlbumBuilder; only the members the app calls.
package com.google.firebase.appindexing.builders;

public class MusicAlbumBuilder extends IndexableBuilder<MusicAlbumBuilder> {

    MusicAlbumBuilder() {
        super("MusicAlbum");
    }

    public MusicAlbumBuilder setByArtist(MusicGroupBuilder artist) {
        return put("byArtist", artist.build());
    }
}
