/*
 * Defines provider capabilities as single-bit flags, from BROWSE at 1 up to UPLOAD at 134217728
 * (0x8000000), so a whole capability set fits in one int and can be split back into constants.
 */
package com.lge.cloudhub.helper;

import java.util.ArrayList;
import java.util.List;

public enum Feature {
	BROWSE(1),
	REFRESH(2),
	STREAMING(4),
	DOWNLOAD(8),
	PLAYLIST(16),
	ALBUM(32),

	THUMBNAIL_IMAGES(64),
	THUMBNAIL_AUDIO(128),
	THUMBNAIL_VIDEO(256),
	THUMBNAIL_DOCUMENT(512),
	THUMBNAIL_FILE(1024),

	FOLDER_SHARE(2048),
	FOLDER_CREATE(4096),
	FOLDER_DELETE(8192),
	FOLDER_RENAME(16384),
	FOLDER_COPY(32768),
	FOLDER_MOVE(65536),

	FILE_SHARE(131072),
	FILE_DELETE(262144),
	FILE_RENAME(524288),
	FILE_COPY(1048576),
	FILE_MOVE(2097152),

	EXPORT(4194304),
	SEARCH(8388608),
	
	BACKUP(16777216),
	RESTORE(33554432),
	SYNC(67108864),
	UPLOAD(134217728);
	
	private int value = 0;
	private Feature(int value) {
		this.value = value;
	}
	
	public int getValue() {
		return value;
	}
	
	public boolean equals(int value) {
		return (this.value == value ? true : false);
	}
	
	/**
	 * Finds the constant whose value equals the argument exactly; a combined mask such as 3, or 0,
	 * returns null.
	 */
	public static Feature valueOf(int value) {
		for(Feature feature : Feature.values()) {
			if(feature.equals(value)) {
				return feature;
			}
		}
		
		return null;
	}
	
	/**
	 * Scans the 29 bits from 0x10000000 down to 1, which covers every constant; parse(3) gives
	 * REFRESH then BROWSE. A set 0x10000000 bit, which no constant uses, adds a null entry.
	 */
	public static List<Feature> parse(int value) {
		List<Feature> list = new ArrayList<Feature>();
		
		// scan every bit from 0x10000000 down to 0x1
		for(int enable = 0x10000000; enable != 0; enable = enable >> 1) {
			if((value & enable) != 0) {
				list.add(Feature.valueOf(enable));
			}
		}
		
		return list;
	}
}
