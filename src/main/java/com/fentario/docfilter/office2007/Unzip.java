/*
 * Extracts a zip archive into a folder entry by entry, and removes an extracted tree through
 * FileUtil afterwards.
 */
package com.fentario.docfilter.office2007;

import com.fentario.docfilter.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Unzip {

	/**
	 * office 2007 파일(zip)을 폴더에 푼다. 폴더 밖으로 나가는 항목은 건너뛴다.
	 * @param zipPath 압축 파일 경로
	 * @param folder 압축을 풀 폴더
	 * @return zip 파일이 아니거나 풀지 못하면 false
	 */
	public static boolean upzipFile(String zipPath, String folder) {
		ZipFile zip = null;
		try {
			zip = new ZipFile(zipPath);
			File base = new File(folder).getCanonicalFile();
			base.mkdirs();
			byte[] buf = new byte[8192];
			for (Enumeration<? extends ZipEntry> en = zip.entries(); en.hasMoreElements();) {
				ZipEntry entry = en.nextElement();
				// The canonical form resolves ".." and links, so an entry like "../x" lands
				// outside base and fails the prefix check.
				File out = new File(base, entry.getName()).getCanonicalFile();
				if (!out.toPath().startsWith(base.toPath()))
					continue;
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				// Parent folders are created here because an archive may list files without their
				// directory entries.
				out.getParentFile().mkdirs();
				InputStream in = zip.getInputStream(entry);
				OutputStream os = new FileOutputStream(out);
				try {
					int n;
					// Copies through the shared 8 KB buffer until read reports no more bytes.
					while ((n = in.read(buf)) > 0)
						os.write(buf, 0, n);
				} finally {
					os.close();
					in.close();
				}
			}
			// The result is true even when some entries were skipped by the prefix check.
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (zip != null) zip.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void deleteDirectory(String folder) {
		FileUtil.deleteTree(folder);
	}
}
