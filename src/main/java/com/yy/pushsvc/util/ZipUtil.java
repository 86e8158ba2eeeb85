/*
 * Writes a file or a whole directory tree into a new ZIP archive. startZip opens the output stream
 * and gives Zip the index of the last '/' in the input path. Zip recurses through directories and
 * names each entry by the path after that slash, so the archive keeps the top-level name.
 * Exceptions raised while zipping are caught and printed by startZip.
 */
package com.yy.pushsvc.util;

import com.yy.pushsvc.util.PushLog.ELogLevel;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

	public static void startZip(String path, String outputFileFullPath) {
		PushLog.inst().log(ELogLevel.INFO, "ZipUtil.startZip");
		File file = new File(path);
		if (file.canRead()) {
			ZipOutputStream out;
			try {
				out = new ZipOutputStream(new FileOutputStream(
						outputFileFullPath));
				// Example: for path "/sdcard/logs" the index is 7, so "/sdcard/logs/a.txt" becomes
				// entry "logs/a.txt"; a single file is stored under its bare name.
				Zip(file.getPath(), file.getPath().lastIndexOf("/"), out);
				out.closeEntry();
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			PushLog.inst().log(ELogLevel.INFO,
					"ZipUtil.startZip file can not read");
		}
	}

	/**
	 * baseindex stays fixed through the recursion, so every entry is named relative to the same
	 * parent directory.
	 */
	private static void Zip(String path, int baseindex, ZipOutputStream out)
			throws IOException {
		PushLog.inst().log(ELogLevel.INFO,
				"ZipUtil.Zip path=" + path + ", baseindex=" + baseindex);
		File file = new File(path);
		File[] files;
		if (file.isDirectory()) {
			PushLog.inst().log(ELogLevel.INFO, "ZipUtil.Zip is directory");
			files = file.listFiles();
		} else {
			PushLog.inst().log(ELogLevel.INFO, "ZipUtil.Zip is file");
			files = new File[] { file };
		}
		BufferedInputStream in = null;
		for (File f : files) {
			if (!f.isDirectory()) {
				PushLog.inst().log(ELogLevel.INFO,
						"ZipUtil.Zip is file file=" + f.getName());
				// The file path minus everything up to and including the base slash becomes the
				// entry name.
				path = f.getPath().substring(baseindex + 1);
				out.putNextEntry(new ZipEntry(path));
				in = new BufferedInputStream(new FileInputStream(f));
				// Copies one byte at a time from the buffered stream until read returns -1 at end
				// of file.
				while (true) {
					int c = in.read();
					if (c == -1) {
						break;
					}
					out.write(c);
				}
				in.close();
			} else {
				PushLog.inst().log(ELogLevel.INFO,
						"ZipUtil.Zip is directory dir=" + f.getName());
				path = f.getPath().substring(baseindex + 1);
				// A directory gets its own entry ending in "/" before its contents are added, so
				// empty directories still appear in the archive.
				out.putNextEntry(new ZipEntry(path + "/"));
				Zip(f.getPath(), baseindex, out);
			}
		}
	}
}
