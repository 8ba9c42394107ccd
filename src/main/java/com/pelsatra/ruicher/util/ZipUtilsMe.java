/*
 * Extracts every entry of a zip file below a target folder, streaming each file through one shared
 * buffer and stopping at the first bad entry or I/O failure.
 */
package com.pelsatra.ruicher.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtilsMe {

	/** Unpacks zipFile into folder; a failure is printed and leaves what was written so far. */
	public static void upZipFile(String zipFile, String folder) {
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile))) {
			String base = new File(folder).getCanonicalPath();
			byte[] buf = new byte[8192];
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				File f = new File(folder, entry.getName());
				String path = f.getCanonicalPath();
				// Requiring the canonical path to stay under the folder stops names such as "../x"
				// from writing outside it; such an entry aborts the rest of the extraction.
				if (!path.equals(base) && !path.startsWith(base + File.separator)) {
					throw new IOException("Entry outside target folder: " + entry.getName());
				}
				if (entry.isDirectory()) {
					f.mkdirs();
				} else {
					// An entry can arrive before any entry for its folder, so parent folders are
					// created first.
					f.getParentFile().mkdirs();
					try (FileOutputStream out = new FileOutputStream(f)) {
						int n;
						// read reaches its end at the end of the current entry, not of the whole
						// archive.
						while ((n = in.read(buf)) > 0) {
							out.write(buf, 0, n);
						}
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
