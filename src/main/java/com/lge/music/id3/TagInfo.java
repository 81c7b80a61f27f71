/*
 * Holds a located tag's file byte range, raw bytes, ID3v2 version bytes and extended header size;
 * only isHead is set on construction.
 */
package com.lge.music.id3;

public class TagInfo {

	public long startPosInFile;
	public long endPosInFile;

	public long offsetUpdate = 0;

	public boolean isHead;
    public long extendedHeaderSize = 0;

    public byte versionMajorId3v2 = -1;
    public byte versionMinorId3v2 = -1;

    public byte[] buffer;

    public TagInfo (boolean head) {
    	isHead = head;
    }
}
