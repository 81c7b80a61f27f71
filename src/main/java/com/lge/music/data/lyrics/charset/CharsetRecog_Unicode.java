/*
 * Recognizes UTF-16 and UTF-32 byte order from the raw bytes in det.fRawInput, with each
 * recognizer returning a confidence from 0 to 100. The two UTF-16 recognizers decide only from a
 * two-byte byte order mark. The two UTF-32 recognizers share one match routine that decodes every
 * four-byte unit and scores the ratio of valid to invalid code points. Each subclass supplies only
 * its byte order through getChar.
 */
package com.lge.music.data.lyrics.charset;

abstract class CharsetRecog_Unicode extends CharsetRecognizer {
    @Override
	abstract String getName();
    @Override
	abstract int match(CharsetDetector det);
    
    static class CharsetRecog_UTF_16_BE extends CharsetRecog_Unicode {
        @Override
		String getName() {
            return "UTF-16BE";
        }
        @Override
		int match(CharsetDetector det) {
            // Only the FE FF mark is accepted; any other input scores 0 without its content being
            // inspected.
            final byte[] input = det.fRawInput;
            if (input.length >= 2 &&
                ((input[0] & 0xFF) == 0xfe && (input[1] & 0xFF) == 0xff)) {
                // We have a BOM.
                return 100;
            }
            return 0;
        }
    }

    static class CharsetRecog_UTF_16_LE extends CharsetRecog_Unicode {
        @Override
		String getName() {
            return "UTF-16LE";
        }
        @Override
		int match(CharsetDetector det) {
            final byte[] input = det.fRawInput;
            if (input.length >= 2 &&
                ((input[0] & 0xFF) == 0xff && (input[1] & 0xFF) == 0xfe)) {
                // FF FE 00 00 is also the UTF-32LE byte order mark, so this recognizer scores 0
                // for such input.
                if (input.length >= 4 && input[2] == 0x00 && input[3] == 0x00) {
                    // It is probably a UTF-32LE, not UTF-16LE.
                    return 0;
                }
                return 100;
            }
            return 0;
        }
    }
    
    abstract static class CharsetRecog_UTF_32 extends CharsetRecog_Unicode {
        /**
         * Decodes the four bytes starting at index into one int, and the caller keeps index + 3
         * inside the array; a top byte of 0x80 or more gives a negative value.
         */
        abstract int getChar(byte[] input, int index);

        @Override
		abstract String getName();

        @Override
		int match(CharsetDetector det) {
            final byte[] input = det.fRawInput;
            int bytesToCheck;
            int numValid = 0;
            int numInvalid = 0;
            boolean hasBOM = false;
            int confidence = 0;

            // Input that is not an even multiple of four bytes long is not valid UTF-32
            bytesToCheck = (det.fRawLength / 4) * 4;
            // The length is rounded down to whole units, so fRawLength 10 checks 8 bytes, and
            // fewer than four bytes leaves nothing to decode.
            if (bytesToCheck == 0) {
                return 0;
            }

            // Only the first unit is checked for U+FEFF, and the loop below still counts that unit
            // as valid.
            if (getChar(input, 0) == 0x0000FEFF) {
                hasBOM = true;
            }

            for (int i = 0; i < bytesToCheck; i += 4) {
                int ch = getChar(input, i);

                // A unit counts as valid when it is non-negative, below 0x0010FFFF and outside the
                // surrogate range D800 to DFFF.
                if (0 <= ch && ch < 0x0010FFFF && (ch < 0x0000D800 || ch > 0x0000DFFF)){
                    numValid += 1;
                } else {
                    numInvalid += 1;
                }
            }
           
            // With a BOM, 12 valid units and 1 invalid unit score 80 because 12 > 10. Without a
            // BOM, 4 valid and 0 invalid score 100, while 2 valid score 80. Any case not matched
            // in this chain scores 0.
            if (hasBOM && numInvalid == 0) {
                confidence = 100;
            } else if (hasBOM && numValid > numInvalid * 10) {
                confidence = 80;
            } else if (numValid > 3 && numInvalid == 0) {
                 confidence = 100;
            } else if (numValid > 0 && numInvalid == 0) {
                confidence = 80;
            } else if (numValid > numInvalid * 10) {
                 // Probably corrupt UTF-32 data.  Valid sequences aren't likely by chance.
                confidence = 25;
            }

            return confidence;
        }
    }
    
    static class CharsetRecog_UTF_32_BE extends CharsetRecog_UTF_32 {
        @Override
        int getChar(byte[] input, int index) {
            // The first byte is the most significant, so 00 00 FE FF decodes to 0xFEFF.
            int rtn =   (input[index + 0] & 0xFF) << 24 |
                        (input[index + 1] & 0xFF) << 16 |
                        (input[index + 2] & 0xFF) << 8  |
                        (input[index + 3] & 0xFF);
            return rtn;
        }

        @Override
        String getName() {
            return "UTF-32BE";
        }   
    }
    
    static class CharsetRecog_UTF_32_LE extends CharsetRecog_UTF_32 {
        @Override
        int getChar(byte[] input, int index) {
            // The last byte is the most significant, so FF FE 00 00 decodes to 0xFEFF.
            int rtn =   (input[index + 3] & 0xFF) << 24 |
                        (input[index + 2] & 0xFF) << 16 |
                        (input[index + 1] & 0xFF) << 8  |
                        (input[index + 0] & 0xFF);
            return rtn;
        }

        @Override
        String getName() {
            return "UTF-32LE";
        }
    }
}
