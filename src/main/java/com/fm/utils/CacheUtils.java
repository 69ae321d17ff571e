/*
 * Computes paths in the cache folder and handles track files there. Every path is built from the
 * folder the caller passes, so the one eager instance serves any cache folder. All track paths go
 * through getCachedTrackFolder, so the delete, save and search helpers agree on store/<ident>. The
 * search and count helpers read the disk on each call and keep no state.
 */
package com.fm.utils;

import com.fm.libcore4all.core.interfaces.IAppLogger;

import java.io.File;

/**
 * The layout of the cache folder: "store" holds one folder a track, named by the track's ident,
 * with the track's .m3u8 or .mp4 file in it; "images" holds the playlists' images and "system"
 * the program's own files.
 */
public class CacheUtils {

    private static final String TAG = CacheUtils.class.getName();
    /**
     * Made when the class loads and handed out by getInstance; the private constructor stops any
     * other instance.
     */
    private static final CacheUtils instance = new CacheUtils();

    public static CacheUtils getInstance() {
        return instance;
    }

    private CacheUtils() {
    }

    public File getCacheAudioFolder(File cacheFolder) {
        return new File(cacheFolder, "store");
    }

    public File getCacheImagesFolder(File cacheFolder) {
        return new File(cacheFolder, "images");
    }

    public File getCacheSystemFolder(File cacheFolder) {
        return new File(cacheFolder, "system");
    }

    /**
     * Example: cache folder /c and ident a1 give /c/store/a1.
     */
    public File getCachedTrackFolder(File cacheFolder, String trackIdent) {
        return new File(getCacheAudioFolder(cacheFolder), trackIdent);
    }

    /**
     * Deletes the track's folder; true when it is gone afterwards.
     */
    public boolean deleteTrackFiles(IAppLogger appLogger, File cacheFolder, String trackIdent) {
        File trackFolder = getCachedTrackFolder(cacheFolder, trackIdent);
        // A failed delete is logged, not thrown, and the answer comes from the disk afterwards, so
        // a folder that never existed also gives true.
        try {
            FileUtils.deleteRecursive(trackFolder);
        } catch (Throwable ex) {
            appLogger.logError(TAG, "deleteTrackFiles: " + trackFolder, ex);
        }
        return !trackFolder.exists();
    }

    /**
     * The first file in the folder (and in its sub-folders when recursive) whose name ends with
     * ext; when there is none, a file of that name that does not exist.
     */
    public File tryFindFileByExt(IAppLogger appLogger, File folder, String ext, boolean recursive) {
        // listFiles gives null for a missing folder or a plain file, and the method then falls
        // through to the fallback.
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                // Entries are checked in the order listFiles gives them, and the first match wins.
                if (file.isFile() && file.getName().endsWith(ext)) {
                    return file;
                }
                if (recursive && file.isDirectory()) {
                    // The recursive call never returns null, so exists() tells a real find from
                    // its fallback.
                    File found = tryFindFileByExt(appLogger, file, ext, true);
                    if (found.exists()) {
                        return found;
                    }
                }
            }
        }
        // Example: folder /c/store/a1 and ext ".m3u8" give /c/store/a1/.m3u8, which callers test
        // with exists().
        return new File(folder, ext);
    }

    public File getCachedM3u8FileWhenSaveNewFile(IAppLogger appLogger, File cacheFolder, String trackIdent, String fileName) {
        return getCachedFileWhenSaveNewFile(cacheFolder, trackIdent, fileName);
    }

    public File getCachedMp4FileWhenSaveNewFile(IAppLogger appLogger, File cacheFolder, String trackIdent, String fileName) {
        return getCachedFileWhenSaveNewFile(cacheFolder, trackIdent, fileName);
    }

    /**
     * The file's place in the track's folder, which is made when it is missing.
     */
    private File getCachedFileWhenSaveNewFile(File cacheFolder, String trackIdent, String fileName) {
        File trackFolder = getCachedTrackFolder(cacheFolder, trackIdent);
        // The folder is made before returning, so the caller can open the file for writing at
        // once.
        trackFolder.mkdirs();
        return new File(trackFolder, fileName);
    }

    /**
     * The number of files in the folder whose name ends with ext.
     */
    public int getFilesCountByExt(IAppLogger appLogger, File folder, String ext) {
        int count = 0;
        // Only the folder's own files are counted, not those in sub-folders. Example: a.m3u8,
        // b.m3u8 and c.mp4 give 2 for ".m3u8".
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().endsWith(ext)) {
                    count++;
                }
            }
        }
        return count;
    }
}
