/*
 * A small replacement of the maker's utility library (libcore4all), written from its callers in the
 * cache module; not the maker's code.
 */
package com.fm.libcore4all.utils;

import com.fm.libcore4all.core.interfaces.IAppLogger;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * File deletion helpers.
 */
public class FilesUtilsAll {
    private static final String TAG = FilesUtilsAll.class.getName();
    private static final FilesUtilsAll instance = new FilesUtilsAll();

    public static FilesUtilsAll getInstance() {
        return instance;
    }

    /**
     * Deletes a file, or a folder with all it holds; a missing path is left as it is. Throws when
     * something could not be deleted.
     */
    public void deleteRecursive(File file) throws IOException {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        Files.deleteIfExists(file.toPath());
    }

    /**
     * Deletes the paths on a thread of its own and returns at once; failures are logged.
     */
    public void deleteFilesAsSafeWOWaiting(final IAppLogger appLogger, final String[] paths) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String path : paths) {
                    try {
                        deleteRecursive(new File(path));
                    } catch (Throwable ex) {
                        appLogger.logError(TAG, "deleteFilesAsSafeWOWaiting: " + path, ex);
                    }
                }
            }
        }, "deleteFilesAsSafeWOWaiting").start();
    }
}
