/*
 * Local stand-in for the remote sign-in gateway and services (stubs/local-server): the server's
 * own data, read from a users file (users.properties; its comment lists the keys). Passwords and
 * the expired flag change in memory when a password is changed; the file is never written.
 */
package com.zendanix.edge.stubs.localserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * The users, the per-PCC lists and the app white list of the stand-in.
 */
public final class UserData {

	/** One sample user. */
	static final class User {
		final String agentId;
		final String pcc;
		final String name;
		final String athId;
		final String country;
		final String language;
		final String iceKeywords;
		final String dutyCodes;
		final String otp;
		final boolean authorized;
		final List<String> capabilities;
		final String city;
		final String state;
		final String arcIata;
		final boolean agencyAdmin;
		final String scCode;
		/** The properties of the user's provisioning profile (keys after "profile."), sorted. */
		final Map<String, String> profile = new TreeMap<>();
		private String password;
		private boolean passwordExpired;
		private final List<String> usedPasswords = new ArrayList<>();

		private User(Properties p, String prefix) {
			agentId = required(p, prefix + "agentId");
			pcc = required(p, prefix + "pcc").toUpperCase();
			password = required(p, prefix + "password");
			name = p.getProperty(prefix + "name");
			athId = p.getProperty(prefix + "athId");
			country = p.getProperty(prefix + "country");
			language = p.getProperty(prefix + "language");
			iceKeywords = p.getProperty(prefix + "iceKeywords");
			dutyCodes = p.getProperty(prefix + "dutyCodes");
			otp = blankToNull(p.getProperty(prefix + "otp"));
			authorized = !"false".equalsIgnoreCase(p.getProperty(prefix + "authorized"));
			capabilities = list(p.getProperty(prefix + "capabilities"));
			city = p.getProperty(prefix + "city");
			state = p.getProperty(prefix + "state");
			arcIata = p.getProperty(prefix + "arcIata");
			agencyAdmin = Boolean.parseBoolean(p.getProperty(prefix + "agencyAdmin"));
			scCode = p.getProperty(prefix + "scCode");
			passwordExpired = Boolean.parseBoolean(p.getProperty(prefix + "passwordExpired"));
			p.stringPropertyNames().stream().filter(key -> key.startsWith(prefix + "profile."))
					.forEach(key -> profile.put(key.substring((prefix + "profile.").length()), p.getProperty(key).trim()));
		}

		synchronized boolean passwordMatches(String candidate) {
			return password.equals(candidate);
		}

		synchronized boolean isPasswordExpired() {
			return passwordExpired;
		}

		/** True when the password is the current one or was used before. */
		synchronized boolean wasUsed(String candidate) {
			return password.equals(candidate) || usedPasswords.contains(candidate);
		}

		synchronized void changePassword(String newPassword) {
			usedPasswords.add(password);
			password = newPassword;
			passwordExpired = false;
		}

		/** "PCC/AGENT", as the log lines show a user. */
		String label() {
			return pcc + "/" + agentId;
		}
	}

	private static final String DEFAULT_RESOURCE = "/users.properties";

	private final List<User> users;
	private final Properties properties;

	private UserData(Properties properties) {
		this.properties = properties;
		TreeSet<Integer> numbers = new TreeSet<>();
		for (String key : properties.stringPropertyNames()) {
			String[] parts = key.split("\\.");
			if (parts.length == 3 && "user".equals(parts[0])) {
				numbers.add(Integer.valueOf(parts[1]));
			}
		}
		List<User> list = new ArrayList<>();
		for (Integer n : numbers) {
			list.add(new User(properties, "user." + n + "."));
		}
		users = Collections.unmodifiableList(list);
	}

	/** Reads the users file at the given path (UTF-8). */
	public static UserData load(Path file) throws IOException {
		try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
			Properties p = new Properties();
			p.load(reader);
			return new UserData(p);
		}
	}

	/** Reads the sample users file that is packed with the server. */
	public static UserData loadDefault() throws IOException {
		try (InputStream in = UserData.class.getResourceAsStream(DEFAULT_RESOURCE)) {
			if (in == null) {
				throw new IOException(DEFAULT_RESOURCE + " not found on the class path");
			}
			Properties p = new Properties();
			p.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
			return new UserData(p);
		}
	}

	/** The user with this agent id (leading zeros ignored) in this PCC (case ignored). */
	Optional<User> find(String agentId, String pcc) {
		if (agentId == null || pcc == null) {
			return Optional.empty();
		}
		String id = stripZeros(agentId);
		return users.stream().filter(u -> stripZeros(u.agentId).equals(id) && u.pcc.equalsIgnoreCase(pcc))
				.findFirst();
	}

	List<String> pccCapabilities(String pcc) {
		return list(properties.getProperty("pcc." + pcc.toUpperCase() + ".capabilities"));
	}

	/** Empty when the PCC is not in the file. */
	Optional<List<String>> pccBranches(String pcc) {
		String value = properties.getProperty("pcc." + pcc.toUpperCase() + ".branches");
		return value == null ? Optional.empty() : Optional.of(list(value));
	}

	boolean knowsPcc(String pcc) {
		return users.stream().anyMatch(u -> u.pcc.equalsIgnoreCase(pcc));
	}

	List<String> redAppsWhiteList() {
		return list(properties.getProperty("redapps.whitelist"));
	}

	static String stripZeros(String agentId) {
		return agentId.replaceFirst("^0+(?!$)", "");
	}

	private static String required(Properties p, String key) {
		String value = blankToNull(p.getProperty(key));
		if (value == null) {
			throw new IllegalArgumentException("users file: missing " + key);
		}
		return value;
	}

	private static String blankToNull(String value) {
		return value == null || value.trim().isEmpty() ? null : value.trim();
	}

	private static List<String> list(String value) {
		if (value == null || value.trim().isEmpty()) {
			return Collections.emptyList();
		}
		return Arrays.stream(value.split(",")).map(String::trim).filter(s -> !s.isEmpty()).toList();
	}
}
