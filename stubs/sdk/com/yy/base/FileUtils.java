/*
 * Stand-in for the YY base library (com.yy.base.FileUtils), which no registry serves: local file
 * helpers, doing the real work.
 */
package com.yy.base;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileUtils {

    /** The existing file dir/name, or null when there is none. */
    public static File getFile(String dir, String name) {
        if (dir == null || name == null) {
            return null;
        }
        File f = new File(dir, name);
        return f.isFile() ? f : null;
    }

    /** Creates dir/name afresh (an old file is deleted, missing folders are made); null on failure. */
    public static File alwaysCreateFile(String dir, String name) {
        if (dir == null || name == null) {
            return null;
        }
        File folder = new File(dir);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return null;
        }
        File f = new File(folder, name);
        try {
            if (f.exists() && !f.delete()) {
                return null;
            }
            return f.createNewFile() ? f : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** Zips the file srcDir/srcName into zipDir/zipName; false when it could not. */
    public static boolean compression(String srcDir, String srcName, String zipDir, String zipName) {
        File src = getFile(srcDir, srcName);
        if (src == null || zipDir == null || zipName == null) {
            return false;
        }
        File folder = new File(zipDir);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return false;
        }
        InputStream in = null;
        ZipOutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new ZipOutputStream(new FileOutputStream(new File(folder, zipName)));
            out.putNextEntry(new ZipEntry(src.getName()));
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            out.closeEntry();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    public static boolean isFileExist(String path) {
        return path != null && new File(path).exists();
    }
}
