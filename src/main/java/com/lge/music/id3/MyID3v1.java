/*
 * Reads an ID3v1 tag from a buffer whose first byte is the tag start, appending title, artist,
 * album and genre entries to the caller's list in that order. Each entry's file range is startPos
 * plus the field's offset inside the tag.
 */
package com.lge.music.id3;

import android.util.Log;

import java.util.ArrayList;

public class MyID3v1 {
    String LOG_TAG = "MyID3v1";
	private static final String DEFAULT_CHAR_ENCODING = "ISO-8859-1";

	public MyID3v1() {

	}

	/**
	 * Stops at the first zero byte or after length bytes, so "Abc" followed by a zero at position
	 * 3 gives "Abc". Empty, all-blank or undecodable text returns null, and position plus length
	 * must not pass the array end.
	 */
	private String getField(byte[] dataArray, int position, int length) {
		int endPos = position;
		for(int i = position; i < position + length; i++) {
			if (dataArray[i] == 0) {
				endPos = i;
				break;
			}
			endPos += 1;
		}

		int dataLength = endPos - position;
		String data = null;

		if ( dataLength > 0) {
			try {
				data = new String(dataArray, position, dataLength, DEFAULT_CHAR_ENCODING);
				data = data.trim();
				final int sLen = data.length();
				if (sLen < 1) {
					data = null;
				}
			} catch (Throwable t) {
				data = null;
			}
		}

		return data;
    }

	/**
	 * tagsTbuffer needs at least 128 bytes, since genre is read at index 127.
	 */
	public void parseTags(ArrayList<FrameInfo> frameList, byte[] tagsTbuffer, long startPos) {
		//title
		long curOffset = startPos + 3;
		long startPosInFile = curOffset;
		String data = getField(tagsTbuffer, 3, 30);
		FrameInfo info = new FrameInfo(
				FrameInfo.KEY_TITLE_v1, 1, "txt",
				startPosInFile, startPosInFile + 30, data);
		frameList.add(info);

    	//artist
    	curOffset += 30;
		startPosInFile = curOffset;
		Log.d(LOG_TAG, "id3v1 title: "+data);
    	data = getField(tagsTbuffer, 33, 30);
    	info = new FrameInfo(
    			FrameInfo.KEY_ARTIST_v1, 1, "txt",
				startPosInFile, startPosInFile + 30, data);
		frameList.add(info);

    	//album
    	curOffset += 30;
		startPosInFile = curOffset;
		Log.d(LOG_TAG, "id3v1 artist: "+data);
    	data = getField(tagsTbuffer, 63, 30);
    	info = new FrameInfo(
    			FrameInfo.KEY_ALBUM_v1, 1, "txt",
				startPosInFile, startPosInFile + 30, data);
		frameList.add(info);

    	//genre
    	curOffset += 64;
		// curOffset is now startPos+127: the 64 skips album (30), year (4) and comment (30),
		// matching the genre index used below.
		startPosInFile = curOffset;
		Log.d(LOG_TAG, "id3v1 album: "+data);
    	// The genre byte is a code, kept as its decimal number.
    	data = String.valueOf(tagsTbuffer[127] & 0xFF);
    	info = new FrameInfo(
    			FrameInfo.KEY_GENRE_v1, 1, "txt",
				startPosInFile, startPosInFile + 1, data);
		frameList.add(info);
		Log.d(LOG_TAG, "id3v1 genre: "+data);
    }
}
