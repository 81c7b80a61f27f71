package com.lge.cloudhub.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * File helpers for local paths.
 */
public class FileUtil {
    /**
     * @return true if the path is not null and a file or directory is there.
     */
    public static boolean exist(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * Creates the directory with any missing parents.
     */
    public static boolean mkdir(String path) {
        return path != null && new File(path).mkdirs();
    }

    /**
     * Reads the whole file as UTF-8 text, or null if it cannot be read.
     */
    public static String read(String path) {
        if (!exist(path)) {
            return null;
        }

        try (InputStream in = new FileInputStream(path)) {
            byte[] data = new byte[(int) new File(path).length()];
            int total = 0;
            int n;
            while (total < data.length && (n = in.read(data, total, data.length - total)) > 0) {
                total += n;
            }
            return new String(data, 0, total, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
