/*
 * Signs every jar under a directory with one build key. main makes the key with the JDK's keytool
 * only if the keystore is missing, and it reads the key's certificate once. It then signs the jars
 * in parallel, and only the jar whose file name equals the second argument gets the certificate
 * entry. sign rewrites each jar without its old signature files and manifest digests into a
 * temporary copy, then has JarSigner write the signed result over the original. Tests can call
 * certificate() and sign() directly; they then use the default keystore path unless main has
 * already reset it.
 */
package com.zendanix.edge.product;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Base64;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import jdk.security.jarsigner.JarSigner;

/**
 * Signs the assembled program's jars as the bundle signature check (061) expects: with a key made at build time in
 * target/signing (none is kept in the repository), after the signatures the jars came with are taken off, and with
 * the key's certificate put into the check's bundle as {@code certs/edge.crt}. The product module has no main
 * sources (pom packaging), so this build step sits with its test classes, which its build compiles first; the
 * tests use it to sign the bundles they add. Arguments: the directory whose jars are signed, then the file name
 * of the bundle that gets the certificate.
 */
public final class SignBundles {

	/** Next to the assembled program: target/signing. */
	private static Path keystore = Path.of("target/signing/edge.p12");
	/**
	 * The alias keytool gives the key pair, and under which key() reads it back.
	 */
	private static final String ALIAS = "edge";
	/** Not a secret: the key is made anew by each clean build and only ever signs that build. */
	private static final char[] PASSWORD = "edge-build".toCharArray();
	/**
	 * Path inside the check bundle where the PEM certificate is placed.
	 */
	private static final String CERTIFICATE_ENTRY = "certs/edge.crt";

	private SignBundles() {
	}

	public static void main(String[] args) throws Exception {
		Path directory = Path.of(args[0]);
		String checkBundle = args[1];
		// The key is kept next to the signed directory: for target/edge this gives
		// target/signing/edge.p12.
		keystore = directory.resolveSibling("signing").resolve("edge.p12");
		// An existing keystore is reused, so later runs sign with the same key and certificate.
		if (!Files.exists(keystore)) {
			makeKey();
		}
		byte[] certificate = certificate();
		List<Path> jars;
		try (Stream<Path> files = Files.walk(directory)) {
			// Walks the directory recursively, so jars in subfolders are signed as well.
			jars = files.filter(p -> p.toString().endsWith(".jar")).toList();
		}
		// Each jar is signed on its own, so they can run in parallel. The checked exceptions are
		// wrapped because the lambda cannot throw them, and any failure ends main.
		jars.parallelStream().forEach(jar -> {
			try {
				sign(jar, jar.getFileName().toString().equals(checkBundle) ? certificate : null);
			} catch (IOException | GeneralSecurityException e) {
				throw new IllegalStateException("cannot sign " + jar, e);
			}
		});
		System.out.println("Signed " + jars.size() + " jars in " + directory);
	}

	private static void makeKey() throws IOException, InterruptedException {
		Files.createDirectories(keystore.getParent());
		// Uses the keytool of the running JDK; inheritIO puts its output on this process's
		// console.
		Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
				"-genkeypair", "-keystore", keystore.toString(), "-storetype", "PKCS12", "-storepass",
				new String(PASSWORD), "-alias", ALIAS, "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
				"-dname", "CN=Edge build signing").inheritIO().start();
		if (keytool.waitFor() != 0) {
			throw new IOException("keytool failed: " + keytool.exitValue());
		}
	}

	private static KeyStore.PrivateKeyEntry key() throws IOException, GeneralSecurityException {
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(keystore)) {
			store.load(in, PASSWORD);
		}
		return (KeyStore.PrivateKeyEntry) store.getEntry(ALIAS, new KeyStore.PasswordProtection(PASSWORD));
	}

	/** The key's certificate in PEM form. */
	static byte[] certificate() throws IOException, GeneralSecurityException {
		// The MIME encoder breaks the base64 into 64-character lines joined by \n and adds no
		// final newline, hence the explicit \n before the END line.
		return ("-----BEGIN CERTIFICATE-----\n"
				+ Base64.getMimeEncoder(64, new byte[] { '\n' }).encodeToString(key().getCertificate().getEncoded())
				+ "\n-----END CERTIFICATE-----\n").getBytes(StandardCharsets.US_ASCII);
	}

	/** Signs jar in place with the build's key, first adding the certificate entry if certificate is not null. */
	static void sign(Path jar, byte[] certificate) throws IOException, GeneralSecurityException {
		// The temporary copy sits in the jar's own directory and is always deleted in the finally
		// block.
		Path unsigned = Files.createTempFile(jar.getParent(), "unsigned", ".jar");
		try {
			try (ZipFile in = new ZipFile(jar.toFile());
					ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(unsigned))) {
				for (Enumeration<? extends ZipEntry> entries = in.entries(); entries.hasMoreElements();) {
					ZipEntry entry = entries.nextElement();
					String name = entry.getName();
					// && binds tighter than ||, so signature files are always dropped, but an
					// existing certificate entry is dropped only when a new one is written;
					// otherwise the stream would reject the duplicate name.
					if (isSignatureFile(name) || name.equals(CERTIFICATE_ENTRY) && certificate != null) {
						continue;
					}
					// A new entry keeps only the name, so the original time and compression are
					// not copied.
					out.putNextEntry(new ZipEntry(name));
					try (InputStream data = in.getInputStream(entry)) {
						// The manifest is rewritten without old digests so that JarSigner adds
						// only its own.
						if (name.equalsIgnoreCase(JarFile.MANIFEST_NAME)) {
							withoutDigests(new Manifest(data)).write(out);
						} else {
							data.transferTo(out);
						}
					}
				}
				if (certificate != null) {
					out.putNextEntry(new ZipEntry(CERTIFICATE_ENTRY));
					out.write(certificate);
				}
			}
			// JarSigner reads the unsigned copy and writes the signed jar over the original file.
			JarSigner signer = new JarSigner.Builder(key()).digestAlgorithm("SHA-256").signerName("EDGE").build();
			try (ZipFile in = new ZipFile(unsigned.toFile()); OutputStream out = Files.newOutputStream(jar)) {
				signer.sign(in, out);
			}
		} finally {
			Files.delete(unsigned);
		}
	}

	private static boolean isSignatureFile(String name) {
		String upper = name.toUpperCase();
		// Only files directly in META-INF count: "META-INF/" is 9 characters, so a slash from
		// index 9 on means a subfolder. For example, META-INF/EDGE.SF is removed, but
		// META-INF/maven/x.SF is kept.
		return upper.startsWith("META-INF/") && upper.indexOf('/', 9) < 0 && (upper.endsWith(".SF")
				|| upper.endsWith(".RSA") || upper.endsWith(".DSA") || upper.endsWith(".EC"));
	}

	/** The manifest without the entry digests of earlier signatures (sections left empty are dropped). */
	private static Manifest withoutDigests(Manifest manifest) {
		for (var sections = manifest.getEntries().entrySet().iterator(); sections.hasNext();) {
			Attributes section = sections.next().getValue();
			// Removes attributes such as SHA-256-Digest from each entry section and keeps all
			// others.
			section.keySet().removeIf(key -> key.toString().toUpperCase().endsWith("-DIGEST"));
			// A section that held only digests is dropped rather than written empty.
			if (section.isEmpty()) {
				sections.remove();
			}
		}
		return manifest;
	}
}
