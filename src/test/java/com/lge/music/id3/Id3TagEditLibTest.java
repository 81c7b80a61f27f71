/*
 * Builds a file that holds nothing but a 128-byte ID3v1 tag, then checks that the tag library
 * reads its title and genre.
 */
package com.lge.music.id3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Reading the tags of a song file. */
@RunWith(RobolectricTestRunner.class)
public class Id3TagEditLibTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void anId3v1TagGivesItsTitleAndGenreCode() throws Exception {
        // An ID3v1 tag is the last 128 bytes of a file and starts with "TAG". Here the whole file
        // is the tag, so the library must find it at offset 0.
        byte[] tag = new byte[128];
        System.arraycopy("TAG".getBytes(StandardCharsets.ISO_8859_1), 0, tag, 0, 3);
        // The title field starts at offset 3 and is 30 bytes long. The zero bytes after the five
        // letters end the title at "Tidal".
        System.arraycopy("Tidal".getBytes(StandardCharsets.ISO_8859_1), 0, tag, 3, 5);
        // Genre 0 is Blues.
        tag[127] = 0;
        File song = folder.newFile("tidal.mp3");
        Files.write(song.toPath(), tag);

        Id3TagEditLib lib = new Id3TagEditLib(song);
        assertTrue(lib.read());
        assertEquals("Tidal", lib.getFrameContentAsString(FrameInfo.KEY_TITLE_v1));
        // The genre comes back as the decimal form of byte 127, not as a genre name.
        assertEquals("0", lib.getFrameContentAsString(FrameInfo.KEY_GENRE_v1));
    }
}
