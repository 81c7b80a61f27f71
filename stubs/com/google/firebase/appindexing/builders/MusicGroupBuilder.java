// Stand-in for the Firebase App Indexing class
// com.google.firebase.appindexing.builders.MusicGroupBuilder; only the members the app calls.
package com.google.firebase.appindexing.builders;

public class MusicGroupBuilder extends IndexableBuilder<MusicGroupBuilder> {

    MusicGroupBuilder() {
        super("MusicGroup");
    }
}
