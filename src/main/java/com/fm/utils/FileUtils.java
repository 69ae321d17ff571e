/*
 * File helpers: list a tree, delete a tree and sum the bytes of a tree. deleteRecursive hands the
 * work to FilesUtilsAll; the other two recurse over File.listFiles.
 */
package com.fm.utils;

import com.fm.libcore4all.utils.FilesUtilsAll;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.List;

/**
 * File helpers of the program.
 */
public class FileUtils {

    /**
     * Adds what the folder holds, a folder before its content, at any depth.
     */
    public static void fillFolderFilesRecursive(List<File> files, File folder, FileFilter filter) {
        // The filter applies at every level, so a folder it rejects is not listed and not entered.
        // A missing folder adds nothing.
        File[] children = folder.listFiles(filter);
        if (children != null) {
            for (File child : children) {
                files.add(child);
                if (child.isDirectory()) {
                    fillFolderFilesRecursive(files, child, filter);
                }
            }
        }
    }

    public static void deleteRecursive(File file) throws IOException {
        FilesUtilsAll.getInstance().deleteRecursive(file);
    }

    /**
     * The bytes of a file, or of all the files in a folder; 0 when it does not exist.
     */
    public static long getFileSize(File file) {
        long size = 0;
        // listFiles gives null for a plain file or a missing path, which decides between summing
        // children and taking length. Example: files of 100 and 200 bytes plus a sub-folder
        // holding 50 bytes give 350.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFileSize(child);
            }
        } else if (file.isFile()) {
            size = file.length();
        }
        return size;
    }
}
