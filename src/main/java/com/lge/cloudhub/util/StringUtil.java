package com.lge.cloudhub.util;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Null-tolerant string helpers.
 */
public class StringUtil {
    /**
     * Formats with args; a null format gives null and no args gives the format as it is.
     */
    public static String format(String format, Object... args) {
        if (format == null || args == null || args.length == 0) {
            return format;
        }
        return String.format(format, args);
    }

    /**
     * @return true if the text is null or has no characters.
     */
    public static boolean empty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * Splits the text around each occurrence of the literal separator, e.g. "1:02:03" by ":".
     */
    public static List<String> split(String text, String separator) {
        List<String> list = new ArrayList<String>();

        if (text == null) {
            return list;
        }
        if (empty(separator)) {
            list.add(text);
            return list;
        }

        int start = 0;
        int index;
        while ((index = text.indexOf(separator, start)) >= 0) {
            list.add(text.substring(start, index));
            start = index + separator.length();
        }
        list.add(text.substring(start));

        return list;
    }

    /**
     * Describes the intent and each of its extras, one per line, for logging.
     */
    public static String toString(Intent intent) {
        if (intent == null) {
            return "null";
        }

        StringBuilder sb = new StringBuilder(intent.toString());
        Bundle extras = intent.getExtras();

        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value instanceof Object[]) {
                    value = Arrays.toString((Object[]) value);
                } else if (value instanceof long[]) {
                    value = Arrays.toString((long[]) value);
                } else if (value instanceof int[]) {
                    value = Arrays.toString((int[]) value);
                }
                sb.append('\n').append(key).append('=').append(value);
            }
        }

        return sb.toString();
    }
}
