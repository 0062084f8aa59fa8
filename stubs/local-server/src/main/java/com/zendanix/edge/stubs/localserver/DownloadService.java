/*
 * Local stand-in for the download server of the pre-download job (057_downloader): a static file
 * server for one folder, given by the system property localserver.downloads, under /downloads/<name>.
 *   HEAD /downloads/NAME   the file's length (Content-Length), no body
 *   GET  /downloads/NAME   the file; with "Range: bytes=FIRST-LAST" that part (206, Content-Range), at
 *                          most localserver.downloads.part bytes when that property is set, as a server
 *                          that drops long transfers does
 * The job takes a zip's checksum from the file NAME.zip.sha256 beside it. The conf key that points
 * here: downloaderUrl<anything> of the downloader bundle, e.g. http://127.0.0.1:<port>/downloads/NAME.zip.
 */
package com.zendanix.edge.stubs.localserver;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The files of the downloads folder, whole or in ranges.
 */
final class DownloadService {

	static final String PREFIX = "downloads";
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

	Reply route(Request request, List<String> segments) {
		String folder = System.getProperty("localserver.downloads");
		if (folder == null || segments.size() != 1) {
			return Reply.notFound(request.path);
		}
		String name = segments.get(0);
		Path file = Path.of(folder).resolve(name);
		if (!Files.isRegularFile(file)) {
			return Reply.notFound(request.path);
		}
		try {
			long length = Files.size(file);
			if ("HEAD".equals(request.method)) {
				return Reply.bytes(200, "application/octet-stream", new byte[0]).header("Content-Length", String.valueOf(length))
						.note("length " + length);
			}
			if (!"GET".equals(request.method)) {
				return Reply.methodNotAllowed();
			}
			String range = request.header("Range");
			if (range == null) {
				return Reply.bytes(200, "application/octet-stream", Files.readAllBytes(file)).note("whole " + name);
			}
			Matcher matcher = RANGE.matcher(range);
			long first = matcher.matches() ? Long.parseLong(matcher.group(1)) : length;
			if (first >= length) {
				return Reply.bytes(416, "text/plain", new byte[0]).header("Content-Range", "bytes */" + length)
						.note("range " + range + " not satisfiable");
			}
			long last = matcher.group(2).isEmpty() ? length - 1 : Math.min(Long.parseLong(matcher.group(2)), length - 1);
			String part = System.getProperty("localserver.downloads.part");
			if (part != null) {
				last = Math.min(last, first + Long.parseLong(part) - 1);
			}
			byte[] data = new byte[(int) (last - first + 1)];
			try (RandomAccessFile in = new RandomAccessFile(file.toFile(), "r")) {
				in.seek(first);
				in.readFully(data);
			}
			return Reply.bytes(206, "application/octet-stream", data)
					.header("Content-Range", "bytes " + first + "-" + last + "/" + length).note("bytes " + first + "-" + last + "/" + length);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
