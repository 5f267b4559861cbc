// Stand-in for the obfuscated blankj FileUtils (e.c.a.a.h); hands on to com.blankj.utilcode.util.FileUtils.
package e.c.a.a;

import com.blankj.utilcode.util.FileUtils;

import java.io.File;

public class h {

    public static boolean d(File file) {
        return FileUtils.isFileExists(file);
    }

    public static long d(String filePath) {
        return FileUtils.getFileLength(filePath);
    }

    public static boolean f(String filePath) {
        return FileUtils.isFileExists(filePath);
    }
}
