package com.dradabex.util;

import java.io.File;

public class FileUtil {

    /**
     * Removes everything inside the folder, subfolders included; the folder itself stays.
     */
    public static void deleteAllFiles(File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteAllFiles(file);
            }
            file.delete();
        }
    }
}
