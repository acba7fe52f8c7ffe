/*
 * Copies one file byte for byte, creating the destination folder when needed, and reports whether
 * the copy finished.
 */
package com.landevio.mppolicybay.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件复制(相册图片复制到票据目录)。
 */
public class MPCopyFileUtil {

    /**
     * 复制文件, 目标目录不存在时创建。目标已存在且rewrite为false时不复制。
     * @return 复制成功返回true
     */
    public static boolean copyFile(String srcPath, String dstPath, boolean rewrite) {
        File src = new File(srcPath);
        File dst = new File(dstPath);
        // Returns false when the source is missing or is a directory, or when the destination
        // exists and rewrite is false.
        if (!src.isFile() || (dst.exists() && !rewrite)) {
            return false;
        }
        File dir = dst.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        // try-with-resources closes both streams on every path; an IOException mid-copy returns
        // false and can leave a partial destination file behind.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
