/*
 * Local stand-in for the remote provisioning server (stubs/local-server): the units it offers are
 * the bundles of the program's own build output, as the program's configuration/config.ini lists
 * them (osgi.bundles with their start levels, and osgi.framework), read from their manifests. It
 * describes them as a p2 metadata repository (content.xml) and a p2 simple artifact repository
 * (artifacts.xml) and serves their jars.
 */
package com.zendanix.edge.stubs.localserver;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HexFormat;
import java.util.List;
import java.util.Properties;
import java.util.jar.Attributes;
import java.util.jar.JarFile;

/**
 * The program's bundles as installable units.
 */
final class ProgramRepository {

	/** One bundle: its jar, id, version, fragment host (or null), start level (0 = default) and start flag. */
	record Unit(Path jar, String id, String version, String host, int startLevel, boolean start) {

		/** "id version", the form the client's checksum of installed units is made of. */
		String key() {
			return id + " " + version;
		}
	}

	private final List<Unit> units;

	private ProgramRepository(List<Unit> units) {
		this.units = units;
	}

	/** Reads the program in home (the folder of configuration/config.ini and plugins/). */
	static ProgramRepository read(Path home) {
		Properties config = new Properties();
		try (Reader reader = Files.newBufferedReader(home.resolve("configuration/config.ini"), StandardCharsets.UTF_8)) {
			config.load(reader);
		} catch (IOException e) {
			throw new UncheckedIOException("no program at " + home, e);
		}
		List<Unit> units = new ArrayList<>();
		units.add(unit(home.resolve(config.getProperty("osgi.framework").replaceFirst("^file:", "")), 0, false));
		for (String entry : config.getProperty("osgi.bundles").split(",")) {
			String[] parts = entry.trim().replaceFirst("^reference:file:", "").split("@");
			String level = parts.length > 1 ? parts[1].replace(":start", "").replace("start", "") : "";
			units.add(unit(home.resolve("plugins").resolve(parts[0]), level.isEmpty() ? 0 : Integer.parseInt(level),
					parts.length > 1 && parts[1].endsWith("start")));
		}
		return new ProgramRepository(List.copyOf(units));
	}

	private static Unit unit(Path jar, int startLevel, boolean start) {
		try (JarFile file = new JarFile(jar.toFile())) {
			Attributes manifest = file.getManifest().getMainAttributes();
			String host = manifest.getValue("Fragment-Host");
			// p2 writes versions with three numbers ("1.9" is 1.9.0), in artifact names and to the client
			String[] parts = manifest.getValue("Bundle-Version").trim().split("\\.", 4);
			StringBuilder version = new StringBuilder(parts[0]);
			for (int i = 1; i < 3; i++) {
				version.append('.').append(i < parts.length ? parts[i] : "0");
			}
			if (parts.length == 4) {
				version.append('.').append(parts[3]);
			}
			return new Unit(jar, manifest.getValue("Bundle-SymbolicName").split(";")[0].trim(), version.toString(),
					host == null ? null : host.split(";")[0].trim(), startLevel, start);
		} catch (IOException e) {
			throw new UncheckedIOException("cannot read bundle " + jar, e);
		}
	}

	List<Unit> units() {
		return units;
	}

	/** The unit whose artifact is plugins/{id}_{version}.jar, or null. */
	Unit find(String fileName) {
		return units.stream().filter(u -> fileName.equals(u.id() + "_" + u.version() + ".jar")).findFirst().orElse(null);
	}

	/** A p2 metadata repository (content.xml) of the units: OSGi bundles installed by the Eclipse touchpoint. */
	static String metadataRepository(Collection<Unit> units) {
		StringBuilder xml = new StringBuilder("<?xml version='1.0' encoding='UTF-8'?>\n<?metadataRepository version='1.2.0'?>\n"
				+ "<repository name='program' type='org.eclipse.equinox.internal.p2.metadata.repository.LocalMetadataRepository' version='1'>\n"
				+ "  <units size='" + units.size() + "'>\n");
		for (Unit unit : units) {
			String id = attribute(unit.id());
			String version = attribute(unit.version());
			String manifest = "Bundle-SymbolicName: " + unit.id() + "\nBundle-Version: " + unit.version()
					+ (unit.host() == null ? "" : "\nFragment-Host: " + unit.host());
			String configure = (unit.startLevel() > 0 ? "setStartLevel(startLevel:" + unit.startLevel() + ");" : "")
					+ (unit.start() ? "markStarted(started:true);" : "");
			xml.append("    <unit id='").append(id).append("' version='").append(version).append("'>\n")
					.append("      <provides size='3'>\n")
					.append("        <provided namespace='org.eclipse.equinox.p2.iu' name='").append(id).append("' version='").append(version).append("'/>\n")
					.append("        <provided namespace='osgi.bundle' name='").append(id).append("' version='").append(version).append("'/>\n")
					.append("        <provided namespace='org.eclipse.equinox.p2.eclipse.type' name='bundle' version='1.0.0'/>\n")
					.append("      </provides>\n")
					.append("      <artifacts size='1'>\n        <artifact classifier='osgi.bundle' id='").append(id).append("' version='").append(version).append("'/>\n      </artifacts>\n")
					.append("      <touchpoint id='org.eclipse.equinox.p2.osgi' version='1.0.0'/>\n")
					.append("      <touchpointData size='1'>\n        <instructions size='").append(configure.isEmpty() ? 3 : 4).append("'>\n")
					.append("          <instruction key='manifest'>").append(attribute(manifest).replace("\n", "&#xA;")).append("</instruction>\n")
					.append("          <instruction key='install'>installBundle(bundle:${artifact})</instruction>\n")
					.append("          <instruction key='uninstall'>uninstallBundle(bundle:${artifact})</instruction>\n");
			if (!configure.isEmpty()) {
				xml.append("          <instruction key='configure'>").append(configure).append("</instruction>\n");
			}
			xml.append("        </instructions>\n      </touchpointData>\n    </unit>\n");
		}
		return xml.append("  </units>\n</repository>\n").toString();
	}

	/** A p2 simple artifact repository (artifacts.xml) of the units' jars, under {repoUrl}/plugins/. */
	static String artifactRepository(Collection<Unit> units) {
		StringBuilder xml = new StringBuilder("<?xml version='1.0' encoding='UTF-8'?>\n<?artifactRepository version='1.1.0'?>\n"
				+ "<repository name='program' type='org.eclipse.equinox.p2.artifact.repository.simpleRepository' version='1'>\n"
				+ "  <mappings size='1'>\n    <rule filter='(&amp; (classifier=osgi.bundle))' output='${repoUrl}/plugins/${id}_${version}.jar'/>\n  </mappings>\n"
				+ "  <artifacts size='" + units.size() + "'>\n");
		for (Unit unit : units) {
			byte[] jar;
			try {
				jar = Files.readAllBytes(unit.jar());
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			xml.append("    <artifact classifier='osgi.bundle' id='").append(attribute(unit.id())).append("' version='")
					.append(attribute(unit.version())).append("'>\n      <properties size='2'>\n        <property name='download.size' value='")
					.append(jar.length).append("'/>\n        <property name='download.checksum.sha-256' value='")
					.append(sha256(jar)).append("'/>\n      </properties>\n    </artifact>\n");
		}
		return xml.append("  </artifacts>\n</repository>\n").toString();
	}

	private static String sha256(byte[] data) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(data));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String attribute(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
	}
}
