/*
 * Reads the ID3v1 block and an ID3v2 tag of one audio file into a flat list of FrameInfo entries,
 * lets callers get, change or add frames by ID or list position, and writes changed ID3v2 frames
 * back into the file. read() must run first. It parses the ID3v1 block at the end of the file,
 * then looks for an ID3v2 tag at the end and then at the start, and then builds the ID-to-position
 * map that the ID-based accessors use. Setters only change entries in memory and mark them
 * updated. update() applies those entries to the cached tag bytes through MyID3v2Read, patches the
 * tag's size field and rewrites the file through a temporary file beside it. When no ID3v2 tag
 * exists, read() may itself rewrite the file with an empty tag prepended.
 */
package com.lge.music.id3;

import android.graphics.Bitmap;
import android.util.Log;

import com.lge.music.util.ELog;
import com.lge.music.util.MusicUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One instance serves one file. The tag location, frame list and flags that read() records are
 * what update() later writes from, so both calls must see the same, unchanged file.
 */
public class Id3TagEditLib {

    /**
     * These values appear in FrameInfo.tagVer and are the arguments hasTag and
     * getExtractedFramesIdList accept; any other value makes those methods return false or null.
     */
    public static final int ID3_TAG_V_1 = 1;
    public static final int ID3_TAG_V_2 = 2;
    /**
     * This is the size of the fixed ID3v2 header. The footer handled in readID3v2Tail has the same
     * size but is written there as a literal 10.
     */
    private static final int ID3V2_HEADER_LENGTH = 10;
    private static final String LOG_TAG = "MyID3";

    /**
     * Maps a frame ID to its position in mFrameInfoArray. It is filled once after parsing and
     * extended by generateFrame. For a repeated ID the later position wins, so the ID-based
     * accessors reach only that entry.
     */
    final HashMap<String, Integer> mFrameIdToIndex;
    /**
     * Holds ID3v1 and ID3v2 entries in parse order, told apart by tagVer. Positions in this list
     * are the indexes the int-based accessors take.
     */
    public ArrayList<FrameInfo> mFrameInfoArray;
    /**
     * Location and raw bytes of the ID3v2 tag found by readID3v2Head or readID3v2Tail. Its buffer
     * starts with the 10-byte header and is what update() patches and the writers copy into the
     * file.
     */
    private TagInfo mID3v2TagInfo;
    private boolean mHasID3v1Tag;
    /**
     * Set only when the ID3v2 parser reports tags; update() rewrites the file only while this is
     * set.
     */
    private boolean mHasID3v2Tag;
    /**
     * Result of the last file write made by update(), read back through isUpdated().
     */
    boolean bIsTagUpdated = false;
    /**
     * File offset of the block most recently read. It is passed to the parsers as the base
     * position of the frames they record, so each reader sets it just before reading.
     */
    private long mCurPos = 0L;
    private File mTrackFile;

    public Id3TagEditLib(File mFile) {
        mHasID3v1Tag = false;
        mHasID3v2Tag = false;

        mFrameIdToIndex = new HashMap<>();
        mFrameInfoArray = new ArrayList<>();

        mTrackFile = mFile;

        if (!mFrameInfoArray.isEmpty()) {
            mFrameInfoArray.clear();
        }
    }

    /**
     * Applies every updated ID3v2 entry to the cached tag bytes, then rewrites the file if any of
     * them changed the bytes. Updated ID3v1 entries are passed over here. Nothing happens when the
     * list is empty, which is the state before read().
     */
    public void update() {
        ELog.d();
        boolean bIsUpdated = false;
        FrameInfo frameInfo;
        MyID3v2Read myID3;

        if (mFrameInfoArray.isEmpty()) {
            return;
        }

        // Created without a stream, because here it is used only for updateFrame on the cached
        // tag, not for parsing.
        myID3 = new MyID3v2Read(null, false, 0L);
        for (int i = 0; i < mFrameInfoArray.size(); i++) {
            frameInfo = mFrameInfoArray.get(i);
            // bIsUpdated stays set once any updated v2 frame succeeds, so earlier edits to the
            // buffer are still written if a later frame returns false.
            if (frameInfo.isUpdated) {
                try {
                    if (frameInfo.tagVer == ID3_TAG_V_2) {
                        bIsUpdated = myID3.updateFrame(mID3v2TagInfo, frameInfo) || bIsUpdated;
                    }
                } catch (IOException e) {
                    // A frame that fails with an IOException is skipped, and the loop goes on with
                    // the remaining frames.
                    e.printStackTrace();
                }
            }
        }

        if (bIsUpdated) {
            if (mHasID3v2Tag) {
                // Bytes 6 to 9 of the tag buffer hold the header's synchsafe size, and
                // offsetUpdate is added to it. For example, a stored size of 1000 with
                // offsetUpdate 24 becomes 1024. This must happen before writeID3v2Tag copies the
                // buffer into the file.
                int curSynchSafeInt = MyID3v2Read.readSynchsafeInt(mID3v2TagInfo.buffer, 6).intValue();

                curSynchSafeInt += (int) mID3v2TagInfo.offsetUpdate;
                MyID3v2Read.writeSynchsafeInt(mID3v2TagInfo.buffer, 6, curSynchSafeInt);
                bIsTagUpdated = writeID3v2Tag();
            }
        }

    }

    /**
     * Rewrites the track without holding it in memory. It first copies the whole track into a file
     * under the app's data directory, then streams from that copy into Id3Temp beside the track,
     * with the updated tag in place of the old one. Returns false when the track is missing, a
     * temporary file cannot be created, or any copy step fails.
     */
    private boolean writeID3v2TagWithFile() {
        ELog.d();
        File dirTempFiles;
        File fileTemp1;
        File fileTemp2;
        InputStream fis = null;
        OutputStream fos = null;
        OutputStream fosTemp1 = null;

        if (mTrackFile == null || !mTrackFile.exists()) {
            return false;
        }

        dirTempFiles = new File("/data/data/com.lge.music/Temp/");
        fileTemp1 = new File("/data/data/com.lge.music/Temp/Id3Temp");
        fileTemp2 = new File(mTrackFile.getParent() + "/Id3Temp");
        try {
            dirTempFiles.mkdir();
            fileTemp1.createNewFile();
            fileTemp2.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        boolean bSuccess = true;

        // The length is taken before any copying; the ID3v1 skip in the tail branch below is
        // computed from it.
        long size = mTrackFile.length();
        byte[] buffer = new byte[8192];

        // First pass: copy the whole track byte for byte into fileTemp1. The second pass then
        // reads from this copy while Id3Temp is built and later renamed over the track.
        try {
            fis = new BufferedInputStream(new FileInputStream(mTrackFile), 8192);
            fosTemp1 = new FileOutputStream(fileTemp1);
            fos = new BufferedOutputStream(fosTemp1, 8192);
            int data;

            try {
                while ((data = fis.read(buffer)) != -1) {
                    fos.write(buffer, 0, data);
                }
            } catch (IOException e) {
                e.printStackTrace();
                bSuccess = false;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            bSuccess = false;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    bSuccess = false;
                }
            }
        }

        // Second pass: build the new file from the copy, using the same layout writeID3v2Tag uses
        // in the in-memory case.
        try {
            fis = new BufferedInputStream(new FileInputStream(fileTemp1), 8192);
            fos = new BufferedOutputStream(new FileOutputStream(fileTemp2), 8192);

            if (mID3v2TagInfo.isHead) {
                // Head tag: the updated tag bytes come first. The copy is then advanced past the
                // old tag, whose end is taken as endPosInFile minus offsetUpdate, and everything
                // after it is streamed out unchanged.
                writeArray(fos, mID3v2TagInfo.buffer, 0, (int) (mID3v2TagInfo.endPosInFile - mID3v2TagInfo.startPosInFile));

                fis.skip(mID3v2TagInfo.endPosInFile - mID3v2TagInfo.offsetUpdate);
                for (int num; (num = fis.read(buffer, 0, buffer.length)) >= 0; ) {
                    writeArray(fos, buffer, 0, num);
                }
            } else {
                // Tail tag: the bytes before the tag are copied as they are, then the updated tag
                // is written in place of the old one.
                copyBytes(fis, fos, buffer, mID3v2TagInfo.startPosInFile);
                writeArray(fos, mID3v2TagInfo.buffer, 0, (int) (mID3v2TagInfo.endPosInFile - mID3v2TagInfo.startPosInFile));

                // The copy stream is at startPosInFile here. Skipping size − 128 − startPosInFile
                // bytes passes over the old tag and lands on the last 128 bytes; for example, with
                // size 50000 and startPosInFile 48852, 1020 bytes are skipped. Without an ID3v1
                // block nothing after the tag is copied.
                if (mHasID3v1Tag) {
                    // This copies the last 128 bytes, which hold the ID3v1 block when mHasID3v1Tag
                    // is set.
                    copyBytes(fis, null, buffer, size - 128L - mID3v2TagInfo.startPosInFile);
                    copyBytes(fis, fos, buffer, 128L);
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.d(LOG_TAG, "The file was not found");
            bSuccess = false;
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(LOG_TAG, "file read error");
            bSuccess = false;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, "file read error");
            bSuccess = false;
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                bSuccess = false;
            }
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                bSuccess = false;
            }
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                bSuccess = false;
            }
            if (fosTemp1 != null) {
                try {
                    fosTemp1.close();
                } catch (IOException e) {
                    bSuccess = false;
                }
            }
            // The copy in app storage is always removed, and the rebuilt file takes the track's
            // name only if every step succeeded; otherwise it is deleted.
            try {
                fileTemp1.delete();
                if (bSuccess) {
                    fileTemp2.renameTo(mTrackFile);
                } else {
                    fileTemp2.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
                bSuccess = false;
            }
        }
        return bSuccess;
    }

    /**
     * Rewrites the track with the updated ID3v2 tag. It loads the whole file into memory, writes
     * the new layout to Id3Temp beside it, and renames that file over the track. If there is not
     * enough memory to load the file, the work goes to writeID3v2TagWithFile and its result is
     * returned. Other read failures return false, and any other throwable is rethrown after the
     * input is closed.
     */
    private boolean writeID3v2Tag() {
        ELog.d();
        InputStream inputStream = null;
        OutputStream outputStream = null;

        if (mTrackFile == null || !mTrackFile.exists()) {
            return false;
        }
        long length = mTrackFile.length();

        File fileTemp = new File(mTrackFile.getParent() + "/Id3Temp");
        byte[] bytes;

        try {
            inputStream = new FileInputStream(mTrackFile);
            inputStream = new BufferedInputStream(inputStream, 8192);
            inputStream.skip(0L);
            // The length is cast to int, and readArray needs exactly that many bytes. A file that
            // has become shorter since its length was taken therefore fails here with an
            // IOException.
            bytes = readArray(inputStream, (int) length);
        } catch (OutOfMemoryError e) {
            // The track does not fit in memory, so it is rewritten through temporary files.
            if (!writeID3v2TagWithFile()) {
                // Cached data is cleared on both outcomes of the fallback.
                MusicUtils.clearAllCachedData();

            } else {
                MusicUtils.clearAllCachedData();
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ex) {
                        return false;
                    }
                }
                return true;
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ex) {
                    return false;
                }
            }
            return false;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.d(LOG_TAG, "The file was not found");
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ex) {
                    return false;
                }
            }
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(LOG_TAG, "file read error");
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ex) {
                    return false;
                }
            }
            return false;
        } catch (Throwable e) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ex) {
                    return false;
                }
            }
            throw e;
        }

        try {
            inputStream.close();
        } catch (IOException e) {
            return false;
        }

        boolean bSuccess = false;
        try {
            outputStream = new FileOutputStream(fileTemp);
            outputStream = new BufferedOutputStream(outputStream, 8192);

            // Head example: with endPosInFile 2158, offsetUpdate 100 and a 5,000,000-byte file,
            // the first 2158 bytes of the tag buffer are written, followed by the original bytes
            // from offset 2058 on, 4,997,942 of them.
            if (mID3v2TagInfo.isHead) {
                writeArray(outputStream, mID3v2TagInfo.buffer, 0,
                        (int) (mID3v2TagInfo.endPosInFile - mID3v2TagInfo.startPosInFile));
                writeArray(outputStream, bytes,
                        (int) (mID3v2TagInfo.endPosInFile - mID3v2TagInfo.offsetUpdate),
                        (int) (length - (mID3v2TagInfo.endPosInFile - mID3v2TagInfo.offsetUpdate)));
            } else {
                // Tail tag: the bytes before the tag are written first, then the tag buffer, then
                // the last 128 bytes of the original when an ID3v1 block was found.
                writeArray(outputStream, bytes, 0, (int) mID3v2TagInfo.startPosInFile);
                writeArray(outputStream, mID3v2TagInfo.buffer, 0,
                        (int) (mID3v2TagInfo.endPosInFile - mID3v2TagInfo.startPosInFile));
                if (mHasID3v1Tag) {
                    writeArray(outputStream, bytes, (int) (length - 128L), 128);
                }
            }
            // Set only after every write call has returned; the buffered bytes reach the file when
            // the stream is closed in the finally block.
            bSuccess = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.d(LOG_TAG, "The file was not found");
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(LOG_TAG, "file write error");
        } catch (Exception e) {
            // reported only through the return value
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                // The temporary file replaces the track only when writing succeeded; otherwise it
                // is deleted.
                if (bSuccess) {
                    fileTemp.renameTo(mTrackFile);
                } else {
                    fileTemp.delete();
                }
            } catch (IOException e) {
                return false;
            }
        }
        return bSuccess;
    }

    /**
     * True only after update() has rewritten the file successfully.
     */
    public boolean isUpdated() {
        return bIsTagUpdated;
    }

    /**
     * Reads exactly len bytes, looping because a single read may return fewer. Reaching the end of
     * the stream first throws an IOException instead of returning a short array.
     */
    private final byte[] readArray(InputStream in, int len) throws IOException {
        ELog.d();
        byte[] bytes = new byte[len];

        for (int read = 0; read < len; ) {
            int readNow = in.read(bytes, read, len - read);
            if (readNow < 0) {
                throw new IOException("bad read");
            }
            read += readNow;
        }
        return bytes;
    }

    /**
     * Thin wrapper over OutputStream.write; the parameter named in is the destination stream.
     */
    private void writeArray(OutputStream in, byte[] buffer, int offset, int size) throws IOException {
        ELog.d();

        in.write(buffer, offset, size);
    }

    /**
     * This copies count bytes from in to out, or discards them when out is null.
     */
    private void copyBytes(InputStream in, OutputStream out, byte[] buffer, long count) throws IOException {
        // Each read asks for at most one buffer's worth. With an 8192-byte buffer and a count of
        // 20000, the reads request 8192, 8192 and 3616 bytes, or less when the stream returns
        // fewer.
        while (count > 0) {
            int num = in.read(buffer, 0, (int) Math.min(buffer.length, count));
            if (num < 0) {
                throw new IOException("bad read");
            }
            if (out != null) {
                out.write(buffer, 0, num);
            }
            count -= num;
        }
    }

    /**
     * Parses both tag kinds and then builds the ID index. ID3v1 must be read first, because
     * readID3v2Tail and writeID3v2Head size their checks by mHasID3v1Tag. Returns false only when
     * the file is missing; an ID3v2 parse error comes out as an IOException from readID3v2.
     */
    public boolean read() throws IOException {
        ELog.d();

        try {
            if (mTrackFile == null || !mTrackFile.exists()) {
                return false;
            }
            readID3v1(mTrackFile);
            readID3v2(mTrackFile);
            populateFrameIdToIndex();
            return true;

        } catch (Error e) {
            throw e;
        } catch (IOException e) {
            throw e;
        }
    }

    /**
     * Reads the last 128 bytes and hands them to MyID3v1 when their first three bytes match the
     * fixed marker values; files under 128 bytes are passed over. For example, a 4,000,000-byte
     * file is read from offset 3,999,872, which is also the base offset given to the parser.
     */
    private void readID3v1(File mFile) throws IOException {
        ELog.d();
        InputStream is = null;
        byte[] buffer;
        long fileLen = 0L;
        long curPos = 0L;

        if (mFile == null || !mFile.exists()) {
            return;
        }
        fileLen = mFile.length();
        if (fileLen < 128L) {
            return;
        }
        try {
            is = new FileInputStream(mFile);
            is = new BufferedInputStream(is, 8192);

            curPos = (fileLen - 128L);
            is.skip(curPos);
            mCurPos = curPos;
            // A short read throws an IOException out of read(), after the finally block has closed
            // the stream.
            buffer = readArray(is, 128);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                    // no problem
                }
            }
        }
        if (buffer[0] != 84) {
            return;
        }
        if (buffer[1] != 65) {
            return;
        }
        if (buffer[2] != 71) {
            return;
        }
        Log.d(LOG_TAG, "ID3v1 tag found.");
        MyID3v1 id3v1 = new MyID3v1();
        id3v1.parseTags(mFrameInfoArray, buffer, mCurPos);
        mHasID3v1Tag = true;
    }

    /**
     * Looks for an ID3v2 tag at offset 0. The 10-byte header gives the version, the flags and a
     * synchsafe body size, and a set footer flag adds 10 to the bytes to read. Returns the header
     * and body as one array and records it in mID3v2TagInfo, or null when the marker, the size or
     * the file length rule the tag out.
     */
    private byte[] readID3v2Head(File mFile) throws IOException {
        ELog.d();
        InputStream fis = null;
        Number size;
        long fileLen = 0L;
        long totalHeaderLength = 0L;
        long extendedHeaderSize = 0L;

        if (mFile == null || !mFile.exists()) {
            return null;
        }
        fileLen = mFile.length();
        if (fileLen < ID3V2_HEADER_LENGTH) {
            return null;
        }
        try {
            fis = new FileInputStream(mFile);
            fis = new BufferedInputStream(fis, 8192);
            byte[] header = readArray(fis, ID3V2_HEADER_LENGTH);

            mCurPos = 0L;
            if (header[0] != 73) {
                return null;
            }
            if (header[1] != 68) {
                return null;
            }
            if (header[2] != 51) {
                return null;
            }
            byte majorVer = header[3];
            byte minorVer = header[4];
            byte flags = header[5];
            boolean hasFooter = (flags & 0x10) > 0;
            boolean hasExtendedHeader = (majorVer > 2) && ((flags & 0x40) > 0);

            size = MyID3v2Read.readSynchsafeInt(header, 6);
            if (size == null) {
                return null;
            }
            int tagSize = size.intValue();
            // A negative size, or one that overflows when the footer is added, returns null
            // instead of reaching an array allocation.
            if (tagSize < 0) {
                return null;
            }

            if (hasFooter) {
                tagSize += 10;
                if (tagSize < 0) {
                    return null;
                }
            }

            // Example: a body size of 2000 with the footer flag set means 2010 bytes follow the
            // header, so the file must be at least 2020 bytes long.
            totalHeaderLength = 10L + tagSize;

            if (totalHeaderLength > fileLen) {
                return null;
            }

            byte[] tagData = readArray(fis, tagSize);

            // Only the extended header's length is recorded; the tag bytes are kept whole. For v4
            // the stored value is used as it is, while for v3 the 4 bytes of the size field are
            // added to it.
            if (hasExtendedHeader) {
                if (majorVer >= 4) {
                    size = MyID3v2Read.readSynchsafeInt(tagData, 0);
                    if (size != null) {
                        extendedHeaderSize += size.longValue();
                    }
                } else if (majorVer >= 3) {
                    size = MyID3v2Read.readInt(tagData, 0);
                    if (size != null) {
                        extendedHeaderSize += size.longValue() + 4L;
                    }
                }
            }
            byte[] buffer = new byte[header.length + tagData.length];

            System.arraycopy(header, 0, buffer, 0, header.length);
            System.arraycopy(tagData, 0, buffer, header.length, tagData.length);

            mID3v2TagInfo = new TagInfo(true);
            mID3v2TagInfo.startPosInFile = 0L;
            // The end position equals the number of bytes just read, which is the offset where the
            // rest of the file begins.
            mID3v2TagInfo.endPosInFile = (header.length + tagData.length);
            mID3v2TagInfo.buffer = buffer;
            mID3v2TagInfo.extendedHeaderSize = extendedHeaderSize;
            mID3v2TagInfo.versionMajorId3v2 = majorVer;
            mID3v2TagInfo.versionMinorId3v2 = minorVer;

            return buffer;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ex) {
                    // no problem
                }
            }
        }
    }

    /**
     * This prepends a minimal ID3v2.3 tag to the file by writing the tag followed by the original
     * bytes to a temporary file that then replaces it. Nothing is written if the file is shorter
     * than 10 bytes plus any ID3v1 block, or if it cannot be loaded into memory.
     */
    private void writeID3v2Head(File mFile) throws IOException {
        ELog.d();
        InputStream fis = null;
        OutputStream fos = null;
        long fileLen = 0L;
        long totalHeaderLength = 0L;
        int id3v1Len = mHasID3v1Tag ? 128 : 0;
        byte[] bytes = null;

        if (mFile == null || !mFile.exists()) {
            return;
        }

        fileLen = mFile.length();

        // A file must hold at least a header's worth of bytes plus any ID3v1 block, the same rule
        // readID3v2Tail applies.
        totalHeaderLength = 10 + id3v1Len;
        if (totalHeaderLength > fileLen) {
            return;
        }
        try {
            fis = new FileInputStream(mFile);
            fis = new BufferedInputStream(fis, 8192);
            fis.skip(0L);
            // The whole file is loaded at once. Any failure, including lack of memory, returns
            // before the file is touched.
            bytes = readArray(fis, (int) fileLen);
        } catch (Exception e) {
            return;
        } catch (OutOfMemoryError e) {
            MusicUtils.clearAllCachedData();
            return;
        } finally {
            if (fis != null) {
                fis.close();
            }
        }

        // The new contents are written to a temporary file beside the track, which takes the
        // track's name only after the rewrite completes, so the original stays intact until then.
        File fileTemp = new File(mFile.getParent() + "/Id3Temp");
        boolean bWritten = false;
        try {
            fos = new FileOutputStream(fileTemp);
            fos = new BufferedOutputStream(fos, 8192);

            // empty ID3v2.3 tag followed by 10 bytes of padding
            byte[] id3v2Head = new byte[20];

            id3v2Head[0] = 73;
            id3v2Head[1] = 68;
            id3v2Head[2] = 51;
            id3v2Head[3] = 3;
            id3v2Head[4] = 0;
            id3v2Head[5] = 0;

            int id3v2Length = 10;
            // The declared body size of 10 matches the 10 zero bytes after the header. With a
            // flags byte of 0 there is no footer or extended header, so readID3v2Head accepts the
            // result. For example, a 3,000,000-byte file becomes 3,000,020 bytes.
            MyID3v2Read.writeSynchsafeInt(id3v2Head, 6, id3v2Length);
            writeArray(fos, id3v2Head, 0, id3v2Head.length);
            writeArray(fos, bytes, 0, (int) fileLen);
            bWritten = true;

        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            MusicUtils.clearAllCachedData();
        } finally {
            if (fos != null) {
                fos.close();
            }
        }
        if (bWritten) {
            fileTemp.renameTo(mFile);
        } else {
            fileTemp.delete();
        }
    }

    /**
     * Looks for an ID3v2 tag that ends the file, or ends just before the ID3v1 block. It first
     * reads the 10-byte footer there and checks its marker, then uses the footer's size to read
     * the whole tag again from its header. For example, in a 50,000-byte file with an ID3v1 block
     * and a footer size of 1000, the footer is read at 49,862. The tag then starts at 48,852 and
     * 1020 bytes are read, ending at 49,872, where the ID3v1 block begins.
     */
    private byte[] readID3v2Tail(File mFile) throws IOException {
        ELog.d();
        InputStream fis = null;
        InputStream fisNew = null;
        Number size;
        long fileLen = 0L;
        long totalHeaderLength = 0L;
        int id3v1Len = mHasID3v1Tag ? 128 : 0;
        int tagSize = 0;
        byte majorVer = 0;
        byte minorVer = 0;

        if (mFile == null || !mFile.exists()) {
            return null;
        }

        fileLen = mFile.length();

        totalHeaderLength = 10 + id3v1Len;
        if (totalHeaderLength > fileLen) {
            return null;
        }
        try {
            fis = new FileInputStream(mFile);
            fis = new BufferedInputStream(fis, 8192);

            long curPos = fileLen - totalHeaderLength;

            fis.skip(curPos);
            mCurPos = curPos;
            byte[] header = readArray(fis, 10);
            if (header[0] != 51) {
                return null;
            }
            if (header[1] != 68) {
                return null;
            }
            if (header[2] != 73) {
                return null;
            }
            majorVer = header[3];
            minorVer = header[4];

            size = MyID3v2Read.readSynchsafeInt(header, 6);
            if (size == null) {
                return null;
            }
            tagSize = size.intValue();
            if (tagSize < 0) {
                return null;
            }

            totalHeaderLength = 10L + tagSize + 10L + id3v1Len;
            // The second test keeps the tag length within int range, because readArray takes an
            // int count.
            if (totalHeaderLength > fileLen || 10L + tagSize + 10L > Integer.MAX_VALUE) {
                return null;
            }
            fis.close();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ex) {
                    // no problem
                }
            }
        }

        try {
            fisNew = new FileInputStream(mFile);
            fisNew = new BufferedInputStream(fisNew, 8192);

            // The tag's first byte is found by going back from the footer over the body and the
            // header.
            long curPos = fileLen - 10L - tagSize - 10L - id3v1Len;

            fisNew.skip(curPos);
            mCurPos = curPos;
            byte[] tagData = readArray(fisNew, ID3V2_HEADER_LENGTH + tagSize + 10);

            if (tagData != null) {
                mID3v2TagInfo = new TagInfo(false);
                mID3v2TagInfo.startPosInFile = curPos;
                mID3v2TagInfo.endPosInFile = (curPos + ID3V2_HEADER_LENGTH + tagSize + 10);
                mID3v2TagInfo.buffer = tagData;
                mID3v2TagInfo.versionMajorId3v2 = majorVer;
                mID3v2TagInfo.versionMinorId3v2 = minorVer;
            }
            return tagData;
        } finally {
            if (fisNew != null) {
                try {
                    fisNew.close();
                } catch (IOException ex) {
                    // no problem
                }
            }
        }
    }

    /**
     * Tries an ID3v2 tag at the end of the file, then at the start. If neither exists, it prepends
     * an empty tag with writeID3v2Head and reads the start again, so a file without such a tag can
     * still receive ID3v2 frames. The bytes found are parsed in steps by MyID3v2Read until it
     * reports completion, and the frames are appended to mFrameInfoArray with mCurPos as the base
     * offset.
     */
    private void readID3v2(File mFile) throws IOException {
        ELog.d();
        MyID3v2Read id3v2;

        if (mFile == null || !mFile.exists()) {
            return;
        }

        byte[] buffer = null;

        buffer = readID3v2Tail(mFile);
        if (buffer == null) {
            buffer = readID3v2Head(mFile);
        }
        if (buffer == null) {
            writeID3v2Head(mFile);
            buffer = readID3v2Head(mFile);
        }
        if (buffer == null) {
            return;
        }
        Log.d(LOG_TAG, "ID3v2 tag found: " + buffer.length + " bytes");
        id3v2 = new MyID3v2Read(new ByteArrayInputStream(buffer),
                false, mCurPos);
        while (!id3v2.isComplete()) {
            id3v2.iteration(mFrameInfoArray);
        }
        // A parse error is logged together with the parser's dump and ends read() with an
        // IOException.
        if (id3v2.isError()) {
            Log.d(LOG_TAG, "id3v2 error: " + id3v2.getErrorMessage());
            id3v2.dump();
            throw new IOException();
        }
        // When the parser reports no tags, mHasID3v2Tag stays false, and update() then does not
        // rewrite the file.
        if (id3v2.hasTags()) {
            mHasID3v2Tag = true;
        }
    }

    /**
     * Runs once after parsing. Because put overwrites, an ID that occurs more than once maps to
     * its last position.
     */
    private void populateFrameIdToIndex() {
        ELog.d();
        if (!mFrameInfoArray.isEmpty()) {
            for (int column = 0; column < mFrameInfoArray.size(); column++) {
                mFrameIdToIndex.put(mFrameInfoArray.get(column).frameId, column);
            }
        }
    }

    public boolean isRead() {
        ELog.d();
        return mHasID3v1Tag || mHasID3v2Tag;
    }

    public boolean hasTag(int tagVer) {
        ELog.d();

        if (tagVer == ID3_TAG_V_1) {
            return mHasID3v1Tag;
        } else if (tagVer == ID3_TAG_V_2) {
            return mHasID3v2Tag;
        }

        return false;
    }

    /**
     * Returns -1 when no ID3v2 tag was read, and also when the flag is set but no tag info was
     * recorded.
     */
    public int getVersionMajorId3v2() {
        ELog.d();
        if (hasTag(ID3_TAG_V_2)) {
            if (mID3v2TagInfo != null) {
                return mID3v2TagInfo.versionMajorId3v2;
            }

            Log.i(LOG_TAG, "There is a problem with the extracted ID3v2 tag.");
        } else {
            Log.i(LOG_TAG, "The ID3v2 tag has not been extracted.");
        }

        return -1;
    }

    /**
     * A versionMajor or versionMinor of -1 matches any version, and the minor filter applies only
     * when a major version is given. Returns null when the requested tag kind was not found or
     * when tagVer is neither constant.
     */
    public ArrayList<String> getExtractedFramesIdList(int tagVer, int versionMajor, int versionMinor) {
        ELog.d();
        FrameInfo frameInfo;

        if (tagVer == ID3_TAG_V_1 && mHasID3v1Tag) {
            ArrayList<String> idList = new ArrayList<>();

            for (int i = 0; i < mFrameInfoArray.size(); i++) {
                frameInfo = mFrameInfoArray.get(i);
                if (frameInfo.tagVer == ID3_TAG_V_1) {
                    idList.add(frameInfo.frameId);
                }
            }

            return idList;
        } else if (tagVer == ID3_TAG_V_2 && mHasID3v2Tag) {
            ArrayList<String> idList = new ArrayList<>();

            for (int i = 0; i < mFrameInfoArray.size(); i++) {
                frameInfo = mFrameInfoArray.get(i);
                if (frameInfo.tagVer == ID3_TAG_V_2) {

                    if (versionMajor != -1) {
                        if (versionMajor == frameInfo.versionMajor) {
                            if (versionMinor != -1) {
                                if (versionMinor == frameInfo.versionMinor) {
                                    idList.add(frameInfo.frameId);
                                }
                            } else {
                                idList.add(frameInfo.frameId);
                            }
                        }
                    } else {
                        idList.add(frameInfo.frameId);
                    }
                }
            }
            return idList;
        }

        return null;
    }

    public int getFramesCount() {
        ELog.d();
        return mFrameInfoArray.size();
    }

    /**
     * Returns -1 for an ID not in the map, which includes every ID before read() has run.
     */
    public int getFrameIndex(String frameId) {
        ELog.d();
        Integer index = null;

        if (mFrameIdToIndex != null) {
            index = mFrameIdToIndex.get(frameId);
            if (index != null) {
                return index;
            }
        }

        return -1;
    }


    /**
     * Positions out of range, including negative ones, give null instead of throwing.
     */
    public String getFrameId(int index) {
        ELog.d();
        FrameInfo frameInfo;

        try {
            frameInfo = mFrameInfoArray.get(index);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }

        if (frameInfo != null) {
            if (frameInfo.frameId != null) {
                return frameInfo.frameId;
            }
        }
        return null;
    }

    /**
     * Looks up the entry at the ID's mapped position and returns its type string, such as the txt
     * or pic values that generateFrame assigns.
     */
    public String getFrameType(String frameId) {
        ELog.d();
        Integer index = null;
        FrameInfo frameInfo;

        if (mFrameIdToIndex != null) {
            index = mFrameIdToIndex.get(frameId);
            if (index != null) {
                try {
                    frameInfo = mFrameInfoArray.get(index.intValue());
                } catch (IndexOutOfBoundsException e) {
                    return null;
                }

                return frameInfo.type;
            }
        }

        return null;
    }

    public String getFrameType(int index) {
        ELog.d();
        FrameInfo frameInfo;

        if (mFrameIdToIndex != null) {
            try {
                frameInfo = mFrameInfoArray.get(index);
            } catch (IndexOutOfBoundsException e) {
                return null;
            }

            return frameInfo.type;
        }

        return null;
    }

    /**
     * Returns the stored content object itself, so callers see the same reference the entry holds.
     */
    public Object getFrameContent(String frameId) {
        ELog.d();
        int index = 0;
        FrameInfo frameInfo;

        if (frameId != null && mFrameIdToIndex != null) {
            // An unknown ID gives an index of -1, which the list lookup below rejects. The same
            // holds for the other lookups by frameId that assign to an int.
            index = getFrameIndex(frameId);
            try {
                frameInfo = mFrameInfoArray.get(index);
            } catch (IndexOutOfBoundsException e) {
                return null;
            }
            if (frameInfo != null) {
                if (frameInfo.content != null) {
                    return frameInfo.content;
                }
            }
        }
        return null;
    }

    public Object getFrameContent(int index) {
        ELog.d();
        FrameInfo frameInfo;

        try {
            frameInfo = mFrameInfoArray.get(index);
            if (frameInfo == null) {
                return null;
            }
        } catch (IndexOutOfBoundsException e) {
            return null;
        }

        return frameInfo.content;
    }

    /**
     * The conversion to text is done by FrameInfo.getContentAsString; this method only adds the ID
     * lookup and the null check on content.
     */
    public String getFrameContentAsString(String frameId) {
        ELog.d();
        int index = 0;
        FrameInfo frameInfo;

        if (frameId != null && mFrameIdToIndex != null) {
            index = getFrameIndex(frameId);
            try {
                frameInfo = mFrameInfoArray.get(index);
            } catch (IndexOutOfBoundsException e) {
                return null;
            }
            if (frameInfo != null) {
                if (frameInfo.content != null) {
                    return frameInfo.getContentAsString();
                }
            }
        }
        return null;
    }

    public String getFrameContentAsString(int index) {
        ELog.d();
        FrameInfo frameInfo;

        try {
            frameInfo = mFrameInfoArray.get(index);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }

        return frameInfo.getContentAsString();
    }

    /**
     * The conversion to a Bitmap is done by FrameInfo.getContentAsBitmap; an unknown ID or empty
     * content gives null.
     */
    public Bitmap getFrameContentAsBitmap(String frameId) {
        ELog.d();
        FrameInfo frameInfo;
        int index = 0;

        if (frameId != null && mFrameIdToIndex != null) {
            index = getFrameIndex(frameId);
            try {
                frameInfo = mFrameInfoArray.get(index);
            } catch (IndexOutOfBoundsException e) {
                return null;
            }
            if (frameInfo != null) {
                if (frameInfo.content != null) {
                    return frameInfo.getContentAsBitmap();
                }
            }
        }
        return null;
    }

    public Bitmap getFrameContentAsBitmap(int index) {
        ELog.d();
        FrameInfo frameInfo;

        try {
            frameInfo = mFrameInfoArray.get(index);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }

        return frameInfo.getContentAsBitmap();
    }

    /**
     * Delegates to FrameInfo.isUpdated(), while the position-based overload reads the isUpdated
     * field directly.
     */
    public boolean isFrameUpdated(String frameId) {
        ELog.d();
        FrameInfo frameInfo;
        int index = 0;

        if (frameId != null && mFrameIdToIndex != null) {
            index = getFrameIndex(frameId);
            try {
                frameInfo = mFrameInfoArray.get(index);
                if (frameInfo == null) {
                    return false;
                }
            } catch (IndexOutOfBoundsException e) {
                return false;
            }
            return frameInfo.isUpdated();
        }
        return false;
    }

    public boolean isFrameUpdated(int index) {
        ELog.d();
        FrameInfo frameInfo;

        try {
            frameInfo = mFrameInfoArray.get(index);
            if (frameInfo == null) {
                return false;
            }
        } catch (IndexOutOfBoundsException e) {
            return false;
        }

        return frameInfo.isUpdated;
    }

    /**
     * A linear search of FrameInfo.KEYS; the result does not depend on what was read from the
     * file.
     */
    public boolean isFrameSupported(String frameId) {
        ELog.d();
        if (frameId != null) {

            for (int i = 0; i < FrameInfo.KEYS.length; i++) {
                if (frameId.equals(FrameInfo.KEYS[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Replaces the content and marks the entry updated, so the next update() writes it; until then
     * the change exists only in memory. Null arguments and unknown IDs return false.
     */
    public boolean setFrameContent(String frameId, Object content) {
        ELog.d();
        FrameInfo frameInfo;
        int index = 0;

        if (content == null || frameId == null) {
            return false;
        }

        if (mFrameIdToIndex != null) {
            index = getFrameIndex(frameId);
            try {
                frameInfo = mFrameInfoArray.get(index);
                if (frameInfo == null) {
                    return false;
                }
            } catch (IndexOutOfBoundsException e) {
                return false;
            }
            frameInfo.content = content;
            frameInfo.isUpdated = true;
            return true;
        }
        return false;
    }

    /**
     * Same as the ID-based version, but the entry is addressed by its list position.
     */
    public boolean setFrameContent(int index, Object content) {
        ELog.d();
        FrameInfo frameInfo;

        if (content == null) {
            return false;
        }
        try {
            frameInfo = mFrameInfoArray.get(index);
            if (frameInfo == null) {
                return false;
            }
        } catch (IndexOutOfBoundsException e) {
            return false;
        }
        frameInfo.content = content;
        frameInfo.isUpdated = true;
        return true;
    }

    /**
     * The string is stored through FrameInfo.setContentAsString, and the entry is marked for the
     * next update().
     */
    public boolean setFrameContentAsString(String frameId, String content) {
        ELog.d();
        FrameInfo frameInfo;
        int index = 0;

        if (content == null || frameId == null) {
            return false;
        }

        if (mFrameIdToIndex != null) {
            index = getFrameIndex(frameId);
            try {
                frameInfo = mFrameInfoArray.get(index);
                if (frameInfo == null) {
                    return false;
                }
            } catch (IndexOutOfBoundsException e) {
                return false;
            }

            frameInfo.setContentAsString(content);
            frameInfo.isUpdated = true;
            return true;
        }

        return false;
    }

    public boolean setFrameContentAsString(int index, String content) {
        ELog.d();
        FrameInfo frameInfo;

        try {
            frameInfo = mFrameInfoArray.get(index);
        } catch (IndexOutOfBoundsException e) {
            return false;
        }

        frameInfo.setContentAsString(content);
        frameInfo.isUpdated = true;
        return true;
    }

    /**
     * The bitmap is stored through FrameInfo.setContentAsBitmap, and the entry is marked for the
     * next update().
     */
    public boolean setFrameContentAsBitmap(String frameId, Bitmap content) {
        ELog.d();
        FrameInfo frameInfo;
        int index = 0;

        if (content == null || frameId == null) {
            return false;
        }

        if (mFrameIdToIndex != null) {
            index = getFrameIndex(frameId);
            try {
                frameInfo = mFrameInfoArray.get(index);
                if (frameInfo == null) {
                    return false;
                }
            } catch (IndexOutOfBoundsException e) {
                return false;
            }

            frameInfo.setContentAsBitmap(content);
            frameInfo.isUpdated = true;
            return true;
        }

        return false;
    }

    public boolean setFrameContentAsBitmap(int index, Bitmap content) {
        ELog.d();
        FrameInfo frameInfo;

        try {
            frameInfo = mFrameInfoArray.get(index);
        } catch (IndexOutOfBoundsException e) {
            return false;
        }

        frameInfo.setContentAsBitmap(content);
        frameInfo.isUpdated = true;
        return true;
    }

    /**
     * Adds a new ID3v2 entry for a text or picture frame ID and marks it generated and updated, so
     * the next update() writes it. IDs outside the two fixed sets add nothing and are only logged.
     */
    public boolean generateFrame(String frameId, Object content) {
        ELog.d();
        FrameInfo frameInfo = null;

        Log.d(LOG_TAG, "Generating the frame: " + frameId);

        if ("TIT2".equals(frameId) || "TALB".equals(frameId) || "TPE1".equals(frameId) || "TCON".equals(frameId) || "TOT".equals(frameId) || "TAL".equals(frameId) || "TP1".equals(frameId) || "TCO".equals(frameId) || "TRCK".equals(frameId) || "TRK".equals(frameId) || "TP2".equals(frameId) || "TPE2".equals(frameId) || "TCM".equals(frameId) || "TCOM".equals(frameId) || "TYE".equals(frameId) || "TYER".equals(frameId)) {
            Log.d(LOG_TAG, "Generates the frame of the text type.");
            // A tagVer of 2 equals ID3_TAG_V_2, so update() takes this entry down its ID3v2 path.
            frameInfo = new FrameInfo(frameId, 2, "txt", -1L, -1L, content);
        }
        if ("APIC".equals(frameId) || "PIC".equals(frameId)) {
            Log.d(LOG_TAG, "Generates the frame of the pic type.");
            frameInfo = new FrameInfo(frameId, 2, "pic", -1L, -1L, content);
        }

        if (frameInfo != null) {
            frameInfo.isGenerated = true;
            frameInfo.isUpdated = true;

            mFrameInfoArray.add(frameInfo);

            // The new entry is last in the list. An ID that already existed now maps to this
            // entry, which hides the parsed one from the ID-based accessors.
            mFrameIdToIndex.put(frameId, Integer.valueOf(mFrameInfoArray.size() - 1));
        } else {
            Log.e(LOG_TAG, "There is a problem of a new frame instance.");
        }

        return true;
    }
}
