/*
 * Reads unsynchronised lyrics from an ID3v2 tag at the start of an audio file. The constructor
 * opens the file, and readID3V2 checks the 10-byte tag header, loads the whole tag body, and walks
 * its frames until it meets a USLT frame, keeping only that frame's bytes. getLyricsText decodes
 * those bytes on demand: it skips the encoding byte and language code, then parseText cuts out
 * null-terminated strings and decodes each with a charset guessed by CharsetDetector. position,
 * stop and encoding are cursor state shared by both methods, so parseText relies on getLyricsText
 * having set them.
 */
package com.lge.music.data.lyrics;

import com.lge.music.data.lyrics.charset.CharsetDetector;
import com.lge.music.data.lyrics.charset.CharsetMatch;
import com.lge.music.util.ELog;
import com.lge.music.util.MusicUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class Lyrics {
    /**
     * Set only when getLyricsText decodes successfully; a later failure does not clear it.
     */
    protected String lyrics_text = null;
    private FileInputStream mp3file_in;
    private int header_size = 0;
    private int major_version;
    private File mp3File;
    private String frame_id = null;
    private byte[] ID3v2_content; //for USLT
    private byte[] frame_header;
    private int position;
    private int stop;
    private byte encoding;
    public static final byte ISO = 0x00;
    public static final byte UNICODE = 0x01;
    public static final byte ID3V2_VERSION = 0x04;
    public static final byte ID3V2_REVISION = 0x00;

    /**
     * The stream is closed on every return path of readID3V2 that returns normally. An IOException
     * thrown mid-read closes the stream before it propagates.
     */
    public Lyrics(String file_path) throws IOException {
        mp3File = new File(file_path);
        mp3file_in = new FileInputStream(mp3File);
        try {
            readID3V2();
        } catch (IOException e) {
            mp3file_in.close();
            throw e;
        }
    }

    protected void readID3V2() throws IOException {
        byte[] ID3v2_header = new byte[10]; //mp3파일로부터 ID3tag를 읽어드리기 위해 10byte만큼의 byte배열
        int readnum = 0;
        readnum = mp3file_in.read(ID3v2_header); //mp3파일로부터  ID3v2_header만큼 읽음

        if (!isID3v2Tag(ID3v2_header)) { //ID3v 아닌 경우
            mp3file_in.close();
            return;
        }

        //version and revision check
        if ((ID3v2_header[3] & 0xff) > ID3V2_VERSION ||
                ( ((ID3v2_header[3] & 0xff) == ID3V2_VERSION)
                        && ((ID3v2_header[4] & 0xff) > ID3V2_REVISION) )) {
            mp3file_in.close();
            return;
        }

        major_version = ID3v2_header[3] & 0xff;
        //get size information of frames
        header_size = ( ( ID3v2_header[6] & 0xff ) << 21 ) +
                ( ( ID3v2_header[7] & 0xff ) << 14 ) +
                ( ( ID3v2_header[8] & 0xff ) << 7 ) +
                ( ID3v2_header[9] & 0xff );

        byte[] ID3v2_body;
        try {
        	// A corrupt or very large size can exhaust memory. In that case caches are cleared and
        	// the tag is skipped, so no lyrics are kept.
        	ID3v2_body = new byte[header_size];
        } catch (OutOfMemoryError err) {
    		MusicUtils.clearAllCachedData();
    		ELog.w("readID3V2() header_size :: " + header_size);
    		ELog.w("readID3V2() ERROR :: " + err.toString());
    		mp3file_in.close();
    		return;
        }
        readnum = mp3file_in.read(ID3v2_body); //mp3파일로부터  header_size만큼 읽음

        ByteArrayInputStream byte_in = new ByteArrayInputStream(ID3v2_body);

        // The loop ends when a USLT frame is stored, when a zero first byte marks padding, when a
        // frame size falls outside 1 to 1,000,000, or when the body runs out.
        boolean usltFound = true;
        while (byte_in.available() > 0 && usltFound) {
            //read header of frame
            frame_header = new byte[10];
            byte_in.read(frame_header);

            if (frame_header[0] == 0) {
                frame_id = null;
                break;
            }

            //frame id
            StringBuffer id = new StringBuffer(4);
            for (int i = 0; i < 4;i++) {
                id.append((char)(frame_header[i] & 0xff));
            }
            frame_id = id.toString();

            //frame size
            int frame_size = (int)getFrameHeaderLength();

            //용량 오류 검사
            if (frame_size < 1 || frame_size > 1000000) {
                break;
            }

            //read frame contents
            ID3v2_content = new byte[frame_size];
            // Every frame's content is read so the stream moves past it, but only a USLT frame's
            // content is kept.
            byte_in.read(ID3v2_content);

            if (frame_id != null) {
                if (frame_id.equals("USLT")) {
                    usltFound = false;
                } else {
                    ID3v2_content = null;
                }
            } else {
                usltFound = false;
                ID3v2_content = null;
            }
        }

        byte_in.close();
        mp3file_in.close();
        return;
    }

    /**
     * Plain 32-bit big-endian size up to v2.3 (00 00 01 00 gives 256); sync-safe, 7 bits per byte, in v2.4
     * (00 00 02 01 gives 257).
     */
    private long getFrameHeaderLength() {
        long i, j;
        int c;

        for (c=0, i=0, j=0; c<4; c++) {
            i += (( frame_header[4 + c] & 0xff) << ((3 - c) * (major_version == 4 ? 7 : 8)));
        }
        j = i;

        return j;
    }

    /**
     * USLT content is an encoding byte, a 3-byte language code, a null-terminated content
     * descriptor, then the lyrics. Returns null when no USLT frame was kept or decoding fails.
     */
    public String getLyricsText() throws FileNotFoundException, IOException {
        if(ID3v2_content == null) {
            return null;
        }
        position = 0;
        stop = ID3v2_content.length - 1;
        // stop is the last index, so a 10-byte frame gives stop 9, and the language code starts at
        // index 1.
        encoding = ID3v2_content[position++];

        byte[] lang = new byte[3];
        try {
            // Frames shorter than 4 bytes throw here and yield null.
            System.arraycopy(ID3v2_content, position, lang, 0, 3);
            position += 3;
        } catch(Exception e) {
            try {
                throw new Exception();
            } catch(Exception ex) {
                return null;
            }
        }

        try {
            // The first call consumes the content descriptor and moves position past its
            // terminator; the second call returns the lyrics that follow it.
            parseText();
            lyrics_text = parseText();
            return lyrics_text;

        } catch(Exception e) {
            return null;
        }
    }

    /**
     * Returns the name of CharsetDetector's best match for the bytes. EUC-KR is used when there is
     * no match or detection throws.
     */
    private String guessEncoding(byte[] input) {
        String DEFAULT_ENCODING = "EUC-KR";
        try {
            CharsetDetector detector = new CharsetDetector();
            detector.setText(input);
            CharsetMatch cm = detector.detect();
            String chMatch = null;
            if (null != cm) {
                chMatch = cm.getName();
                ELog.d("chMatch   ============================> " + cm.getName() + "   ============ filesize :::::: " + "0");
            }
            if (null != chMatch) {
                return chMatch;
            } else {
                return DEFAULT_ENCODING; //지원하지 않는 인코딩인 경우, 임의로 EUC-KR
            }
         } catch (Exception e) {
         }
        return "EUC-KR";
    }

    /**
     * Decodes the bytes from position up to the next terminator, then moves position just past it.
     * The encoding byte only sets the terminator width, one zero byte for 0 and 3 and a zero pair
     * otherwise; the charset comes from guessEncoding. For example, with encoding 0 and bytes 65
     * 66 0 67 starting at index 4, the text is decoded from the two bytes 65 66 and position ends
     * at 7.
     */
    private String parseText() throws Exception {
        int saved;
        String text;
        try {
            saved = position;
            // Encodings 0 and 3 end at a single zero byte. Any other encoding is scanned in 2-byte
            // steps for a zero pair.
            if (encoding == 0x00 || encoding == 0x03) { //ISO or ASCII, UTF-8

                //find end of the text
                while (ID3v2_content[position] != 0x00 && position < stop) {
                    position++;
                }
            } else {
                //find end of the text
                while (position < stop - 1 &&
                        (ID3v2_content[position] != 0x00
                                || ID3v2_content[position + 1] != 0x00)) {
                    position += 2;
                }
            }

            do {
                //if end of the text is not NULL character
                if ((encoding == 0x00 || encoding == 0x03)
                        && position == stop
                        && ID3v2_content[position] != 0x00) {
                    position = stop + 1;
                } else if ((encoding == 0x01 || encoding == 0x02)
                        && position == stop - 1
                        && (ID3v2_content[position] != 0x00
                        || ID3v2_content[position + 1] != 0x00)) {
                    position = stop + 1;
                }

                //read text
                try {

                    byte[] korean = new byte[position - saved];
                    for(int i = saved ; i < position ; i++) {
                        korean[i-saved] = ID3v2_content[i];
                    }
                    new String(ID3v2_content, saved, position - saved, "GBK");
                    ELog.d("Character Set = " + guessEncoding(korean));
                    text = new String(ID3v2_content, saved, position - saved,
                            guessEncoding(korean));

                    //set position right after order for repeating this method
                    position = position + ((encoding == 0x00 || encoding == 0x03) ? 1 : 2);
                } catch (UnsupportedEncodingException ex) {
                    throw new Exception();
                }
            } while (false);
            return text;
        } catch (Exception e) {
            throw new Exception();
        }
    }

    /**
     * Accepts the header only if it starts with "ID3", neither version byte is 0xFF, and every
     * size byte is below 0x80, as a sync-safe size requires.
     */
    private boolean isID3v2Tag(byte[] headerBytes) {

        if (headerBytes.length != 10) { //mp3파일의 맨 처음에 있다는 ID3tag는 10byte이다.
            return false;
        }
        if (headerBytes[0] != 0x49 ||  //ID3 signature
                headerBytes[1] != 0x44 ||
                headerBytes[2] != 0x33 ||
                headerBytes[3] == (byte) 0xff ||
                headerBytes[4] == (byte) 0xff ||
                (headerBytes[6] & 0xff) >= 0x80 || //header_size부분이 6,7,8,9가 맞는지 확인
                (headerBytes[7] & 0xff) >= 0x80 || //shift하기때문에 0x80이 넘으면 안된다.
                (headerBytes[8] & 0xff) >= 0x80 ||
                (headerBytes[9] & 0xff) >= 0x80) {
            return false;//ID3tag가 아닌 경우이다.
        }

        return true;
    }
}
