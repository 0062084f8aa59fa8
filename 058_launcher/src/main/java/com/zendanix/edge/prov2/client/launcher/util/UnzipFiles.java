/*
 * Decompresses a single gzip file into the given output file, overwriting it, streaming through a
 * 1 KB buffer.
 */
package com.zendanix.edge.prov2.client.launcher.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public class UnzipFiles {

	public static void gunzip(String gzFilename, File outputFilename)
			throws FileNotFoundException, IOException {
		byte[] buffer = new byte[1024];
		int len;
		try (GZIPInputStream gzis = new GZIPInputStream(new FileInputStream(gzFilename))) {
			
			try (FileOutputStream out = new FileOutputStream(outputFilename)) {
				// read returns -1 at end of stream, ending the copy.
				while ((len = gzis.read(buffer)) > 0) {
					out.write(buffer, 0, len);
				}
			}
			
		}
		
	}
}
