/*
 * Checked exception that carries only a detail message and a fixed serialization id.
 */
package com.lge.music.data.lyrics.charset;

final public class ArabicShapingException extends Exception {

    static final long serialVersionUID = 5261531805497260490L;

    public ArabicShapingException(String s) {
        super(s);
    }
}
