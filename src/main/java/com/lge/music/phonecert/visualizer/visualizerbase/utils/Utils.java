/*
 * Loads a raw resource, such as a shader source, into one UTF-8 string; the single static method
 * keeps no state.
 */
package com.lge.music.phonecert.visualizer.visualizerbase.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class Utils {

    /**
     * Returns the whole text of a raw resource (a shader source), each line ending in a newline.
     */
    public static String readTextFileFromResource(Context context, int resourceId) {
        StringBuilder body = new StringBuilder();
        try (InputStream inputStream = context.getResources().openRawResource(resourceId);
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops each line ending, so a newline is put back; a last line without
                // one still ends in one here.
                body.append(line).append('\n');
            }
        } catch (IOException e) {
            // Read errors surface unchecked, naming the resource id.
            throw new RuntimeException("Could not read resource: " + resourceId, e);
        }
        return body.toString();
    }
}
