package app.util;

import java.io.File;

/**
 * File helpers; hands on to utilcode's FileUtils.
 */
public class FileUtils {

    public static File getFileByPath(String filePath) {
        return com.blankj.utilcode.util.FileUtils.getFileByPath(filePath);
    }

    public static boolean delete(File file) {
        return com.blankj.utilcode.util.FileUtils.delete(file);
    }

    public static long getFileLength(String filePath) {
        return com.blankj.utilcode.util.FileUtils.getFileLength(filePath);
    }

    /** Free bytes on the file system holding this path. */
    public static long getFsAvailableSize(String path) {
        // Bytes free to the app on that volume; any existing path on the same volume gives the
        // same answer.
        return com.blankj.utilcode.util.FileUtils.getFsAvailableSize(path);
    }
}
