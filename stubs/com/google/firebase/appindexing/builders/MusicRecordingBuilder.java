// Stand-in for the Firebase App Indexing class
// com.google.firebase.appindexing.builders.MusicRecordingBuilder; only the members the app calls.
package com.google.firebase.appindexing.builders;

public class MusicRecordingBuilder extends IndexableBuilder<MusicRecordingBuilder> {

    MusicRecordingBuilder() {
        super("MusicRecording");
    }

    public MusicRecordingBuilder setByArtist(MusicGroupBuilder artist) {
        return put("byArtist", artist.build());
    }

    /** Duration in seconds. */
    public MusicRecordingBuilder setDuration(int seconds) {
        return put("duration", seconds);
    }
}
