/*
 * Holds one tag field: its identifier, tag version, type, content and the byte range it occupies
 * in the file. The constructor accepts only identifiers listed in KEYS; a null or unknown one sets
 * frameId to "error" and leaves every other field at its default. Content is kept as an Object and
 * read back by casting to String or Bitmap, so the getter used must match what was stored.
 */
package com.lge.music.id3;

import android.graphics.Bitmap;

public class FrameInfo {

	public static final String KEY_TITLE_v23 = "TIT2";
	public static final String KEY_ARTIST_v23 = "TPE1";
	public static final String KEY_ALBUM_ARTIST_v23 = "TPE2";
	public static final String KEY_ALBUM_v23 = "TALB";
	public static final String KEY_GENRE_v23 = "TCON";
	public static final String KEY_TRACK_v23 = "TRCK";
	public static final String KEY_ALBUM_ART_v23 = "APIC";
	public static final String KEY_COMPOSER_v23 = "TCOM";
	public static final String KEY_YEAR_v23 = "TYER";

	public static final String KEY_TITLE_v2 = "TOT";
	public static final String KEY_ARTIST_v2 = "TP1";
	public static final String KEY_ALBUM_ARTIST_v2 = "TP2";
	public static final String KEY_ALBUM_v2 = "TAL";
	public static final String KEY_GENRE_v2 = "TCO";
	public static final String KEY_TRACK_v2 = "TRK";
	public static final String KEY_ALBUM_ART_v2 = "PIC";
	public static final String KEY_COMPOSER_v2 = "TCM";
	public static final String KEY_YEAR_v2 = "TYE";

	public static final String KEY_TITLE_v1 = "title";
	public static final String KEY_ARTIST_v1 = "artist";
	public static final String KEY_ALBUM_v1 = "album";
	public static final String KEY_GENRE_v1 = "genre";

	/**
	 * Lookup list for isFrameId, holding the ID3v1 field names, the three-letter ID3v2.2 ids and
	 * the four-letter ID3v2.3 ids.
	 */
	public static final String[] KEYS = new String[] {
		KEY_TITLE_v1,
		KEY_ARTIST_v1,
		KEY_ALBUM_v1,
		KEY_GENRE_v1,
		KEY_TITLE_v2,
		KEY_ARTIST_v2,
		KEY_ALBUM_ARTIST_v2,
		KEY_ALBUM_v2,
		KEY_GENRE_v2,
		KEY_TRACK_v2,
		KEY_ALBUM_ART_v2,
		KEY_COMPOSER_v2,
		KEY_YEAR_v2,
		KEY_TITLE_v23,
		KEY_ARTIST_v23,
		KEY_ALBUM_ARTIST_v23,
		KEY_ALBUM_v23,
		KEY_GENRE_v23,
		KEY_TRACK_v23,
		KEY_ALBUM_ART_v23,
		KEY_COMPOSER_v23,
		KEY_YEAR_v23,
	};

	public String frameId;
	public int tagVer;
	public String type;
	/**
	 * Both start at -1 and the constructor never sets them.
	 */
	public int versionMajor = -1;
	public int versionMinor  =-1;
	public static final String TYPE_TEXT = "txt";
	public static final String TYPE_PICTURE = "pic";
	public Object content;

	public boolean isUpdated = false;
	public boolean isGenerated = false;

	public long startPosInFile;
	public long endPosInFile;

	/**
	 * Returns early on a rejected id, so tagVer and both positions stay 0 and type and content
	 * stay null.
	 */
	public FrameInfo(String frameId, int tagVer, String type, long startPos, long endPos, Object content) {

		if (frameId == null) {
			this.frameId = "error";
			return;
		}

		if (!isFrameId(frameId)) {
			this.frameId = "error";
			return;
		}

		this.frameId = frameId;
		this.tagVer = tagVer;
		this.type = type;

		this.startPosInFile = startPos;
		this.endPosInFile = endPos;

		if (content != null) {
			this.content = content;
		}
	}

	/**
	 * Case-sensitive linear scan of KEYS; a null id matches nothing and gives false.
	 */
	public static boolean isFrameId(String frameId) {
		for (int i = 0; i < KEYS.length; i++) {
			if (KEYS[i].equals(frameId)) {
				return true;
			}
		}

		return false;
	}

	public String getFrameId() {
		return this.frameId;
	}

	public String getContentAsString() {
		return (String) this.content;
	}

	public void setContentAsString(Object content) {
		this.content = (String) content;
	}

	public Bitmap getContentAsBitmap() {
		return (Bitmap) this.content;
	}

	/**
	 * Any existing content must be a Bitmap, since it is cast and recycled before the new value is
	 * stored, so callers must not draw the old bitmap afterwards.
	 */
	public void setContentAsBitmap(Object content) {
		// release the previous bitmap before replacing it
		if (this.content != null) {
			((Bitmap) this.content).recycle();
		}

		this.content = (Bitmap) content;
	}

	public boolean isUpdated() {
		return this.isUpdated;
	}
}
