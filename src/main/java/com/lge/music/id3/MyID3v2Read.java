package com.lge.music.id3;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lge.music.util.ELog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Reads an ID3v2 tag (v2.2, v2.3 or v2.4) from a stream that starts at the tag header, one step
 * per iteration(): the first step reads the header, each later one a frame, until the padding or
 * the end of the tag. Text frames (T***) and pictures (APIC, PIC) listed in FrameInfo.KEYS become
 * FrameInfo entries whose positions are file offsets (startPosInFile plus the offset in the
 * stream) of the whole frame, header included. updateFrame rewrites one frame in a TagInfo buffer.
 */
public class MyID3v2Read {

    private static final int TAG_HEADER_LENGTH = 10;

    private DataInputStream mIn;
    private final boolean mStrict;
    private final long mStartPosInFile;

    private long mPos;
    private long mFramesEnd;
    private int mVersionMajor = -1;
    private int mVersionMinor = -1;
    private boolean mUnsynchronised;
    private int mFrameCount;

    private boolean mComplete;
    private boolean mHasTags;
    private String mErrorMessage;

    /**
     * With strict a malformed frame is an error; otherwise reading stops there and the frames
     * read so far are kept. A null stream reads nothing (the instance is then only used for
     * updateFrame).
     */
    public MyID3v2Read(InputStream in, boolean strict, long startPosInFile) {
        mIn = in == null ? null : new DataInputStream(in);
        mStrict = strict;
        mStartPosInFile = startPosInFile;
        mComplete = in == null;
    }

    public boolean isComplete() {
        return mComplete;
    }

    public boolean isError() {
        return mErrorMessage != null;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public boolean hasTags() {
        return mHasTags;
    }

    public void dump() {
        ELog.d("ID3v2." + mVersionMajor + "." + mVersionMinor + " tag at " + mStartPosInFile
                + ": hasTags " + mHasTags + ", frames " + mFrameCount + ", position " + mPos
                + " of " + mFramesEnd + ", complete " + mComplete + ", error " + mErrorMessage);
    }

    public void iteration(ArrayList<FrameInfo> frameList) {
        if (mComplete) {
            return;
        }
        try {
            if (mVersionMajor < 0) {
                readHeader();
            } else {
                readFrame(frameList);
            }
        } catch (IOException e) {
            setError(e.toString());
        }
    }

    private void readHeader() throws IOException {
        byte[] header;
        try {
            header = readBytes(TAG_HEADER_LENGTH);
        } catch (EOFException e) {
            mComplete = true;
            return;
        }
        if (header[0] != 'I' || header[1] != 'D' || header[2] != '3') {
            mComplete = true;
            return;
        }
        Number size = readSynchsafeInt(header, 6);
        int major = header[3] & 0xff;
        if (size == null || major < 2 || major > 4) {
            setError("unsupported ID3v2 header: version 2." + major + ", size " + size);
            return;
        }
        mHasTags = true;
        mVersionMajor = major;
        mVersionMinor = header[4] & 0xff;
        int flags = header[5] & 0xff;
        mFramesEnd = TAG_HEADER_LENGTH + size.longValue();
        mUnsynchronised = (flags & 0x80) != 0;

        if (major == 2 && (flags & 0x40) != 0) {
            // v2.2 compression has no defined scheme, so the frames cannot be read
            setError("compressed ID3v2.2 tag");
            return;
        }
        if (major < 4 && mUnsynchronised) {
            // In v2.2 and v2.3 the whole tag body is unsynchronised, so it is undone before the
            // frames are split. Frame positions are then those of the resynchronised body.
            byte[] body = resynchronise(readBytes((int) (mFramesEnd - mPos)));
            mIn = new DataInputStream(new ByteArrayInputStream(body));
            mFramesEnd = mPos + body.length;
        }
        if (major > 2 && (flags & 0x40) != 0) {
            // v2.4 counts the 4 size bytes in the extended header size, v2.3 does not
            byte[] sizeBytes = readBytes(4);
            Number extendedSize = major == 4 ? readSynchsafeInt(sizeBytes, 0) : readInt(sizeBytes, 0);
            long rest = extendedSize == null ? -1 : extendedSize.longValue() - (major == 4 ? 4 : 0);
            if (rest < 0 || mPos + rest > mFramesEnd) {
                throw new IOException("bad extended header size " + extendedSize);
            }
            readBytes((int) rest);
        }
    }

    private void readFrame(ArrayList<FrameInfo> frameList) throws IOException {
        int headerLength = mVersionMajor == 2 ? 6 : 10;
        if (mPos + headerLength > mFramesEnd) {
            mComplete = true;
            return;
        }
        long frameStart = mPos;
        byte[] frameHeader = readBytes(headerLength);
        if (frameHeader[0] == 0) {
            // padding
            mComplete = true;
            return;
        }
        String frameId = new String(frameHeader, 0, mVersionMajor == 2 ? 3 : 4,
                StandardCharsets.ISO_8859_1);
        Number size;
        if (mVersionMajor == 2) {
            size = ((frameHeader[3] & 0xff) << 16) | ((frameHeader[4] & 0xff) << 8)
                    | (frameHeader[5] & 0xff);
        } else if (mVersionMajor == 3) {
            size = readInt(frameHeader, 4);
        } else {
            size = readSynchsafeInt(frameHeader, 4);
        }
        if (!frameId.matches("[A-Z0-9]+") || size == null
                || mPos + size.longValue() > mFramesEnd) {
            if (mStrict) {
                setError("bad frame " + frameId + " at " + (mStartPosInFile + frameStart));
            } else {
                mComplete = true;
            }
            return;
        }
        byte[] data = readBytes(size.intValue());
        mFrameCount++;

        if (!FrameInfo.isFrameId(frameId)) {
            return;
        }
        int flags = mVersionMajor == 2 ? 0 : ((frameHeader[8] & 0xff) << 8) | (frameHeader[9] & 0xff);
        data = decodeFrameData(data, flags);
        if (data == null) {
            return;
        }
        Object content;
        String type;
        if (frameId.charAt(0) == 'T') {
            content = parseText(data);
            type = FrameInfo.TYPE_TEXT;
        } else {
            content = parsePicture(data, frameId.length() == 3);
            type = FrameInfo.TYPE_PICTURE;
        }
        FrameInfo info = new FrameInfo(frameId, Id3TagEditLib.ID3_TAG_V_2, type,
                mStartPosInFile + frameStart, mStartPosInFile + mPos, content);
        info.versionMajor = mVersionMajor;
        info.versionMinor = mVersionMinor;
        frameList.add(info);
    }

    /**
     * Strips the extra bytes the frame flags add and undoes unsynchronisation and compression.
     * Returns null for an encrypted frame.
     */
    private byte[] decodeFrameData(byte[] data, int flags) throws IOException {
        boolean compressed = false;
        boolean encrypted = false;
        boolean unsynchronised = mUnsynchronised && mVersionMajor == 4;
        int skip = 0;
        if (mVersionMajor == 3) {
            compressed = (flags & 0x0080) != 0;
            encrypted = (flags & 0x0040) != 0;
            skip = (compressed ? 4 : 0) + (encrypted ? 1 : 0) + ((flags & 0x0020) != 0 ? 1 : 0);
        } else if (mVersionMajor == 4) {
            compressed = (flags & 0x0008) != 0;
            encrypted = (flags & 0x0004) != 0;
            unsynchronised |= (flags & 0x0002) != 0;
            skip = ((flags & 0x0040) != 0 ? 1 : 0) + (encrypted ? 1 : 0) + ((flags & 0x0001) != 0 ? 4 : 0);
        }
        if (encrypted) {
            return null;
        }
        if (skip > data.length) {
            throw new IOException("frame too short for its flags");
        }
        data = Arrays.copyOfRange(data, skip, data.length);
        if (unsynchronised) {
            data = resynchronise(data);
        }
        if (compressed) {
            Inflater inflater = new Inflater();
            inflater.setInput(data);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            try {
                while (!inflater.finished()) {
                    int n = inflater.inflate(chunk);
                    if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                        break;
                    }
                    out.write(chunk, 0, n);
                }
            } catch (DataFormatException e) {
                throw new IOException(e.toString());
            } finally {
                inflater.end();
            }
            data = out.toByteArray();
        }
        return data;
    }

    /**
     * Multiple values (v2.4) are joined with "/".
     */
    private static String parseText(byte[] data) {
        if (data.length < 1) {
            return null;
        }
        String text = new String(data, 1, data.length - 1, charsetOf(data[0]));
        int end = text.length();
        while (end > 0 && text.charAt(end - 1) == 0) {
            end--;
        }
        return text.substring(0, end).replace('\0', '/');
    }

    /**
     * APIC: encoding, MIME type, picture type, description, data. PIC (v2.2) has a 3-letter
     * image format instead of the MIME type.
     */
    private static Bitmap parsePicture(byte[] data, boolean v22) {
        if (data.length < 1) {
            return null;
        }
        int encoding = data[0];
        int pos = 1;
        if (v22) {
            pos += 3;
        } else {
            while (pos < data.length && data[pos] != 0) {
                pos++;
            }
            pos++;
        }
        pos++; // picture type
        if (encoding == 1 || encoding == 2) {
            while (pos + 1 < data.length && (data[pos] != 0 || data[pos + 1] != 0)) {
                pos += 2;
            }
            pos += 2;
        } else {
            while (pos < data.length && data[pos] != 0) {
                pos++;
            }
            pos++;
        }
        if (pos >= data.length) {
            return null;
        }
        return BitmapFactory.decodeByteArray(data, pos, data.length - pos);
    }

    private static Charset charsetOf(byte encoding) {
        switch (encoding) {
            case 1:
                return StandardCharsets.UTF_16;
            case 2:
                return StandardCharsets.UTF_16BE;
            case 3:
                return StandardCharsets.UTF_8;
            default:
                return StandardCharsets.ISO_8859_1;
        }
    }

    /**
     * Replaces the frame in tagInfo.buffer with one built from frameInfo's content, or, for a
     * generated frame, inserts it after the header and extended header. Frames must be updated
     * in file order: tagInfo.offsetUpdate (the bytes added so far) maps a frame's file position
     * into the buffer, and grows with every change, as does tagInfo.endPosInFile. A footer's size
     * is fixed here; the header's is left to the caller. Returns false when nothing was changed:
     * no content, an unsynchronised tag, or a frame id of the other id length.
     */
    public boolean updateFrame(TagInfo tagInfo, FrameInfo frameInfo) throws IOException {
        byte[] buffer = tagInfo.buffer;
        int major = tagInfo.versionMajorId3v2;
        if (buffer == null || frameInfo.content == null || (buffer[5] & 0x80) != 0
                || frameInfo.frameId.length() != (major == 2 ? 3 : 4)) {
            return false;
        }
        byte[] frame = buildFrame(major, frameInfo);

        int start;
        int end;
        if (frameInfo.isGenerated) {
            start = (int) (TAG_HEADER_LENGTH + tagInfo.extendedHeaderSize);
            end = start;
        } else {
            start = (int) (frameInfo.startPosInFile - tagInfo.startPosInFile + tagInfo.offsetUpdate);
            end = start + (int) (frameInfo.endPosInFile - frameInfo.startPosInFile);
        }
        if (start < TAG_HEADER_LENGTH || end > buffer.length) {
            throw new IOException("frame " + frameInfo.frameId + " lies outside the tag");
        }
        byte[] newBuffer = new byte[buffer.length - (end - start) + frame.length];
        System.arraycopy(buffer, 0, newBuffer, 0, start);
        System.arraycopy(frame, 0, newBuffer, start, frame.length);
        System.arraycopy(buffer, end, newBuffer, start + frame.length, buffer.length - end);

        int delta = frame.length - (end - start);
        if ((buffer[5] & 0x10) != 0) {
            int footerSize = newBuffer.length - 4;
            writeSynchsafeInt(newBuffer, footerSize, readSynchsafeInt(newBuffer, footerSize).intValue() + delta);
        }
        tagInfo.buffer = newBuffer;
        tagInfo.offsetUpdate += delta;
        tagInfo.endPosInFile += delta;
        return true;
    }

    private static byte[] buildFrame(int major, FrameInfo frameInfo) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (FrameInfo.TYPE_PICTURE.equals(frameInfo.type)) {
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            frameInfo.getContentAsBitmap().compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            body.write(0);
            byte[] format = (major == 2 ? "JPG" : "image/jpeg\0").getBytes(StandardCharsets.ISO_8859_1);
            body.write(format, 0, format.length);
            body.write(3); // front cover
            body.write(0); // empty description
            byte[] image = jpeg.toByteArray();
            body.write(image, 0, image.length);
        } else {
            String text = frameInfo.getContentAsString();
            byte[] bytes;
            if (StandardCharsets.ISO_8859_1.newEncoder().canEncode(text)) {
                body.write(0);
                bytes = text.getBytes(StandardCharsets.ISO_8859_1);
            } else if (major == 4) {
                body.write(3);
                bytes = text.getBytes(StandardCharsets.UTF_8);
            } else {
                body.write(1);
                bytes = text.getBytes(StandardCharsets.UTF_16); // with a byte order mark
            }
            body.write(bytes, 0, bytes.length);
        }

        int size = body.size();
        byte[] id = frameInfo.frameId.getBytes(StandardCharsets.ISO_8859_1);
        byte[] header;
        if (major == 2) {
            header = new byte[] {id[0], id[1], id[2],
                    (byte) (size >> 16), (byte) (size >> 8), (byte) size};
        } else {
            header = new byte[10];
            System.arraycopy(id, 0, header, 0, 4);
            if (major == 4) {
                writeSynchsafeInt(header, 4, size);
            } else {
                header[4] = (byte) (size >> 24);
                header[5] = (byte) (size >> 16);
                header[6] = (byte) (size >> 8);
                header[7] = (byte) size;
            }
        }
        byte[] frame = new byte[header.length + size];
        System.arraycopy(header, 0, frame, 0, header.length);
        System.arraycopy(body.toByteArray(), 0, frame, header.length, size);
        return frame;
    }

    /**
     * Drops the 0x00 that unsynchronisation put after each 0xFF.
     */
    private static byte[] resynchronise(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
        for (int i = 0; i < data.length; i++) {
            out.write(data[i]);
            if ((data[i] & 0xff) == 0xff && i + 1 < data.length && data[i + 1] == 0) {
                i++;
            }
        }
        return out.toByteArray();
    }

    private byte[] readBytes(int length) throws IOException {
        byte[] bytes = new byte[length];
        mIn.readFully(bytes);
        mPos += length;
        return bytes;
    }

    private void setError(String message) {
        mErrorMessage = message;
        mComplete = true;
    }

    /**
     * Four bytes of 7 bits each, most significant first; null when a byte has its top bit set or
     * the bytes run past the array.
     */
    public static Number readSynchsafeInt(byte[] bytes, int start) {
        if (bytes == null || start < 0 || start + 4 > bytes.length) {
            return null;
        }
        int value = 0;
        for (int i = 0; i < 4; i++) {
            int b = bytes[start + i] & 0xff;
            if ((b & 0x80) != 0) {
                return null;
            }
            value = (value << 7) | b;
        }
        return value;
    }

    /**
     * Four bytes, big-endian, unsigned; null when they run past the array.
     */
    public static Number readInt(byte[] bytes, int start) {
        if (bytes == null || start < 0 || start + 4 > bytes.length) {
            return null;
        }
        long value = 0;
        for (int i = 0; i < 4; i++) {
            value = (value << 8) | (bytes[start + i] & 0xff);
        }
        return value;
    }

    public static void writeSynchsafeInt(byte[] bytes, int start, int value) {
        for (int i = 3; i >= 0; i--) {
            bytes[start + i] = (byte) (value & 0x7f);
            value >>= 7;
        }
    }
}
