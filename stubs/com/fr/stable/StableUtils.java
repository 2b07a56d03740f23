package com.fr.stable;

import java.io.File;

/**
 * Stand-in for the report engine's file helpers.
 */
public class StableUtils {
    public static boolean mkdirs(File file) {
        return file.mkdirs();
    }

    public static String pathJoin(String[] paths) {
        File file = null;
        for (String path : paths) {
            file = file == null ? new File(path) : new File(file, path);
        }
        return file == null ? "" : file.getPath();
    }
}
