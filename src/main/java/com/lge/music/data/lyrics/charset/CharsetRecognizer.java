package com.lge.music.data.lyrics.charset;

/**
 *  class CharsetRecognizer
 *   abstract base class for charset recognizers.
 */
abstract class CharsetRecognizer {
	
	abstract String getName();

	abstract int match(CharsetDetector det);
	
	/**
	 * Defaults to no language, and subclasses may override it.
	 */
	public String getLanguage() {
		return null;
	}
}
