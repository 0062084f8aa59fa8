package com.zendanix.edge.product;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The pre-download job (057) in the assembled program, as its Activator schedules it: it fetches the zips its
 * local properties name from the local server's download folder, in the ranges the server sends, checks each
 * against the .sha256 file beside it, and unpacks it into the local artifact repositories folder.
 */
class DownloaderTest {

	@AfterEach
	void clearServerFolder() {
		System.clearProperty("localserver.downloads");
		System.clearProperty("localserver.downloads.part");
	}

	@Test
	void fetchesAZipInTwoRangesChecksItsSumAndUnpacksItAndRefusesAWrongSum() throws Exception {
		Path downloads = Files.createTempDirectory("edge-downloads");
		Path repositories = Files.createTempDirectory("edge-repositories");
		String os = System.getProperty("os.name").toLowerCase();
		// The zip's single top folder matches the zip's base name, which is the folder expected in
		// the repositories afterwards.
		byte[] zip = zip("repository-" + os + "/artifacts.xml", "repository-" + os + "/plugins/a_1.0.0.jar");
		Files.write(downloads.resolve("repository-" + os + ".zip"), zip);
		Files.writeString(downloads.resolve("repository-" + os + ".zip.sha256"), sha256(zip) + "\n");
		Files.write(downloads.resolve("tampered.zip"), zip("tampered/artifacts.xml"));
		// The good zip's sum is placed beside a different zip, so the sum computed for
		// tampered.zip differs and the job reports CHECKSUMS_DIFFER.
		Files.writeString(downloads.resolve("tampered.zip.sha256"), sha256(zip));
		System.setProperty("localserver.downloads", downloads.toString());
		// Half the length plus one gives exactly two parts: for a 301-byte zip, 151-byte parts
		// give the ranges 0-150 and 151-300, as asserted below.
		System.setProperty("localserver.downloads.part", String.valueOf(zip.length / 2 + 1));

		Path workspace = Files.createTempDirectory("edge-downloader");
		// The local sections are added before serve, which writes them into the config bundle the
		// program reads at start. A zero schedule delay lets the job start at once, and the 18443
		// in the URLs becomes the gateway port.
		try (Program program = new Program()
				.local("<bundle symbolic-name=\"com.zendanix.edge.prov2.client.downloader\">"
						+ "<parameter key=\"downloaderUrl.repository\" value=\"http://127.0.0.1:18443/downloads/repository-%OS%.zip\"/>"
						+ "<parameter key=\"downloaderUrl.tampered\" value=\"http://127.0.0.1:18443/downloads/tampered.zip\"/>"
						+ "<parameter key=\"jobScheduleDelay\" value=\"0\"/>"
						+ "<parameter key=\"downloadReattemptPeriod\" value=\"300\"/></bundle>")
				.local("<bundle symbolic-name=\"com.zendanix.edge.prov3.client.locator\">"
						+ "<parameter key=\"localArtifactRepositories\" value=\"" + repositories + "\"/></bundle>")
				.serve(true)) {
			// The wait application gets a log file and a text as program arguments. The run passes
			// only if the program ends with 0 and its console reports the text found.
			String console = program.run(workspace, "-Declipse.ignoreApp=false", "-application",
					"com.zendanix.edge.bootcheck.wait", workspace.resolve("edge.0.log.0").toString(),
					"status: CHECKSUMS_DIFFER");
			assertTrue(console.contains("bootcheck: found status: CHECKSUMS_DIFFER"), console);

			String received = program.requests();
			// This repeats the part-size computation, so the expected ranges line up with the ones
			// the server sends.
			int half = zip.length / 2 + 1;
			for (String line : new String[] { "HEAD /downloads/repository-" + os + ".zip -> 200 length " + zip.length,
					"GET /downloads/repository-" + os + ".zip -> 206 bytes 0-" + (half - 1) + "/" + zip.length,
					"GET /downloads/repository-" + os + ".zip -> 206 bytes " + half + "-" + (zip.length - 1) + "/"
							+ zip.length,
					"GET /downloads/repository-" + os + ".zip.sha256 -> 200", "GET /downloads/tampered.zip.sha256 -> 200" }) {
				assertTrue(received.contains(line), line + " missing in:\n" + received);
			}
		}
		Path unpacked = repositories.resolve("repository-" + os);
		// Each entry holds its path minus the top folder, so the jar file's content is its
		// relative path.
		assertEquals("plugins/a_1.0.0.jar", Files.readString(unpacked.resolve("plugins/a_1.0.0.jar")));
		// Neither the downloaded zip itself nor anything of the tampered zip is left in the
		// repositories folder.
		assertFalse(Files.exists(repositories.resolve("repository-" + os + ".zip")));
		assertFalse(Files.exists(repositories.resolve("tampered")));
	}

	/** A zip whose entries hold their own names. */
	private static byte[] zip(String... entries) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(bytes)) {
			for (String entry : entries) {
				out.putNextEntry(new ZipEntry(entry));
				// The content is the name after the first slash, so
				// "repository-linux/plugins/a_1.0.0.jar" holds "plugins/a_1.0.0.jar". A name with
				// no slash holds itself, because indexOf returns -1 and substring starts at 0.
				out.write(entry.substring(entry.indexOf('/') + 1).getBytes(StandardCharsets.UTF_8));
			}
		}
		return bytes.toByteArray();
	}

	private static String sha256(byte[] data) throws Exception {
		// Lower-case hex of the digest, the form written into the .sha256 files.
		return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(data));
	}
}
