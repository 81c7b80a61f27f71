/*
 * Defines content types as single-bit flags, so several can be combined in one int mask and
 * decoded back with parse.
 */
package com.lge.cloudhub.helper;

import java.util.ArrayList;
import java.util.List;

public enum ContentType {
	IMAGES(1),
	AUDIO(2),
	VIDEO(4),
	DOCUMENT(8),
	FILE(16);
	
	private int value = 0;
	private ContentType(int value) {
		this.value = value;
	}
	
	public int getValue() {
		return value;
	}
	
	/**
	 * Overloads rather than overrides Object.equals, comparing against the raw flag value.
	 */
	public boolean equals(int value) {
		return (this.value == value ? true : false);
	}
	
	public static ContentType valueOf(int value) {
		for(ContentType type : ContentType.values()) {
			if(type.equals(value)) {
				return type;
			}
		}
		
		return null;
	}
	
	/**
	 * Returns set bits highest first, so parse(5) gives VIDEO then IMAGES. A set bit with no
	 * matching type, such as 32, adds a null entry, and bits above 0x10000000 are never checked.
	 */
	public static List<ContentType> parse(int value) {
		List<ContentType> list = new ArrayList<ContentType>();
		
		// scan every bit from 0x10000000 down to 0x1
		for(int enable = 0x10000000; enable != 0; enable = enable >> 1) {
			if((value & enable) != 0) {
				list.add(ContentType.valueOf(enable));
			}
		}
		
		return list;
	}
}
