/*
 * Local stand-in for the remote provisioning server that 062_prov3 asks for plans (stubs/local-
 * server). It offers the signed-in user's profile: the program's own bundles (ProgramRepository)
 * and the profile properties of the users file (user.<n>.profile.<key>; a value ending in ;N may
 * not be overridden by the user). Each call needs a live bearer token from the token service.
 *
 *   POST {prov}/v1/plan                  plan: from the installed units and the checksums of the
 *                                        request, the units to add (p2 repositories, Base64) and to
 *                                        remove, and the profile properties (Base64); or an
 *                                        errorMessage
 *   GET  {prov}/v1/blueprint/PCC/AGENT   the profile properties, {"properties":[{key, value}]}
 *   GET  {prov}/p2/plugins/ID_VERSION.jar  the artifacts of the p2 repository
 *
 * where {prov} is /provisioning. Conf keys of the bundle com.zendanix.edge.prov3.client.p2 that
 * point here: provisioning.url.<env> = http://127.0.0.1:<port>, provisioning.selector.<env> =
 * /provisioning/v1, provisioning.service = /plan, blueprint.service = /blueprint/,
 * transformer.type = json. The program is read from the folder the system property
 * localserver.program names (default product/target/edge).
 */
package com.zendanix.edge.stubs.localserver;

import com.zendanix.edge.stubs.localserver.ProgramRepository.Unit;
import com.zendanix.edge.stubs.localserver.SignInGateway.Session;
import com.zendanix.edge.stubs.localserver.UserData.User;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * The plan, blueprint and artifact calls of the provisioning server.
 */
final class ProvisioningService {

	static final String PREFIX = "provisioning";
	/** The profile property that tells a desktop workspace from a web-only account. */
	static final String BRANDING_PROPERTY = "filteringPropertyActual|branding";
	private static final String NOT_OVERRIDABLE = ";N";

	private final SignInGateway gateway;

	ProvisioningService(SignInGateway gateway) {
		this.gateway = gateway;
	}

	/** Routes {prov}/... by the segments after the prefix. */
	Reply route(Request request, List<String> service) {
		String path = String.join("/", service);
		if ("v1/plan".equals(path)) {
			return "POST".equals(request.method) ? plan(request) : Reply.methodNotAllowed();
		}
		if (path.startsWith("v1/blueprint/") && service.size() == 4) {
			return "GET".equals(request.method) ? blueprint(request, service.get(2), service.get(3)) : Reply.methodNotAllowed();
		}
		if (path.startsWith("p2/plugins/") && service.size() == 3) {
			return "GET".equals(request.method) ? artifact(service.get(2)) : Reply.methodNotAllowed();
		}
		return Reply.notFound(request.path);
	}

	/** POST plan: answers from the request's installed units and checksums. */
	Reply plan(Request request) {
		Optional<Session> session = gateway.session(request);
		if (session.isEmpty()) {
			return Reply.invalidToken();
		}
		User user = session.get().user;
		Map<String, Object> rq;
		try {
			rq = Json.object(request.body);
		} catch (IllegalArgumentException e) {
			return Reply.error(400, "INVALID_SYNTAX", "plan request is not JSON: " + e.getMessage());
		}
		boolean isDefault = Boolean.TRUE.equals(rq.get("default"));
		String profile = isDefault ? "DefaultProfile" : user.label();
		List<String> installed = new ArrayList<>();
		for (Object unit : Json.list(rq.get("installedInstallableUnits"))) {
			Map<String, Object> iu = Json.map(unit);
			installed.add(iu.get("id") + " " + iu.get("version"));
		}
		String error = null;
		if (!checksum(installed).equals(rq.get("installableUnitsChecksum"))) {
			error = "installableUnitsChecksum does not match installedInstallableUnits";
		} else if (!isDefault && !checksum(Json.list(rq.get("properties")).stream().map(Json::map)
				.map(p -> p.get("name") + "=" + p.get("value")).toList()).equals(rq.get("propertiesChecksum"))) {
			error = "propertiesChecksum does not match properties";
		} else if (!isDefault && !"dynamo".equals(value(user.profile.get(BRANDING_PROPERTY)))) {
			error = "Account " + user.label() + " is configured for web access only";
		}
		if (error != null) {
			return Reply.json(200, "{\"errorMessage\":" + Formats.quote(error) + ",\"propertiesChecksumEqual\":false,"
					+ "\"installableUnitsChecksumEqual\":false,\"artifactRepositoriesForAdditions\":[],"
					+ "\"installableUnitsToBeRemoved\":[],\"properties\":[],\"mappings\":[]}")
					.note("plan error " + profile + ": " + error);
		}

		List<Unit> offered = program().units();
		Set<String> offeredKeys = offered.stream().map(Unit::key).collect(Collectors.toSet());
		List<Unit> additions = offered.stream().filter(u -> !installed.contains(u.key())).toList();
		List<String> removals = installed.stream().filter(key -> !offeredKeys.contains(key)).toList();
		boolean unitsEqual = checksum(offeredKeys.stream().toList()).equals(rq.get("installableUnitsChecksum"));
		Map<String, String> properties = isDefault ? Map.of() : user.profile;
		boolean propertiesEqual = checksum(properties.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).toList())
				.equals(rq.get("propertiesChecksum"));

		StringBuilder json = new StringBuilder("{\"errorMessage\":null,\"propertiesChecksumEqual\":" + propertiesEqual
				+ ",\"installableUnitsChecksumEqual\":" + unitsEqual + ",\"metadataRepositoryForAdditions\":");
		if (unitsEqual) {
			json.append("null,\"artifactRepositoriesForAdditions\":[]");
		} else {
			json.append(Formats.quote(base64(ProgramRepository.metadataRepository(additions))))
					.append(",\"artifactRepositoriesForAdditions\":[{\"name\":")
					.append(Formats.quote("http://" + request.header("Host") + "/" + PREFIX + "/p2")).append(",\"xml\":")
					.append(Formats.quote(base64(ProgramRepository.artifactRepository(additions)))).append("}]");
		}
		json.append(",\"installableUnitsToBeRemoved\":").append(removals.stream()
				.map(key -> Formats.jsonObject("id", key.split(" ")[0], "version", key.split(" ")[1]))
				.collect(Collectors.joining(",", "[", "]")));
		json.append(",\"properties\":").append(properties.entrySet().stream()
				.map(e -> "{\"key\":" + Formats.quote(e.getKey()) + ",\"value\":" + Formats.quote(base64(value(e.getValue())))
						+ ",\"allowUserOverride\":" + !e.getValue().endsWith(NOT_OVERRIDABLE) + "}")
				.collect(Collectors.joining(",", "[", "]")));
		json.append(",\"mappings\":[]}");
		return Reply.json(200, json.toString()).note("plan " + profile + ": installed " + installed.size() + ", "
				+ (unitsEqual ? "units up to date" : "add " + additions.size() + ", remove " + removals.size()) + ", "
				+ (propertiesEqual ? "properties up to date" : "properties " + properties.size()));
	}

	/** GET blueprint of the token's own profile: its properties, values as stored (;N kept). */
	Reply blueprint(Request request, String pcc, String agentId) {
		Optional<Session> session = gateway.session(request);
		if (session.isEmpty()) {
			return Reply.invalidToken();
		}
		User user = session.get().user;
		if (!user.pcc.equalsIgnoreCase(pcc) || !UserData.stripZeros(user.agentId).equals(UserData.stripZeros(agentId))) {
			return Reply.error(403, "ERR.2SG.SEC.NOT_AUTHORIZED", "not the token's profile").note("ERR.2SG.SEC.NOT_AUTHORIZED " + user.label());
		}
		return Reply.json(200, user.profile.entrySet().stream()
				.map(e -> Formats.jsonObject("key", e.getKey(), "value", e.getValue()))
				.collect(Collectors.joining(",", "{\"properties\":[", "]}"))).note("blueprint " + user.label());
	}

	/** GET an artifact: the jar of the offered unit named ID_VERSION.jar. */
	Reply artifact(String fileName) {
		Unit unit = program().find(fileName);
		if (unit == null) {
			return Reply.notFound(fileName);
		}
		try {
			return Reply.bytes(200, "application/java-archive", Files.readAllBytes(unit.jar())).note("artifact " + fileName);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The program as it is now (it is read again on each call: the build may have changed it). */
	private static ProgramRepository program() {
		return ProgramRepository.read(Path.of(System.getProperty("localserver.program", "product/target/edge")));
	}

	private static String value(String stored) {
		return stored == null ? null : stored.replaceFirst(NOT_OVERRIDABLE + "$", "");
	}

	/** The client's checksum: SHA-256, upper-case hex, of the sorted entries joined by a space. */
	static String checksum(List<String> entries) {
		try {
			MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
			String text = entries.stream().sorted().collect(Collectors.joining(" "));
			return HexFormat.of().withUpperCase().formatHex(sha256.digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String base64(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	/** A small JSON reader: objects become maps, arrays lists, the rest strings, booleans, numbers or null. */
	static final class Json {
		private final String text;
		private int at;

		private Json(String text) {
			this.text = text;
		}

		static Map<String, Object> object(String text) {
			Json json = new Json(text);
			Object value = json.value();
			json.space();
			if (json.at != text.length() || !(value instanceof Map)) {
				throw new IllegalArgumentException("not one JSON object");
			}
			return map(value);
		}

		@SuppressWarnings("unchecked")
		static Map<String, Object> map(Object value) {
			return value instanceof Map ? (Map<String, Object>) value : Map.of();
		}

		@SuppressWarnings("unchecked")
		static List<Object> list(Object value) {
			return value instanceof List ? (List<Object>) value : List.of();
		}

		private Object value() {
			space();
			if (at >= text.length()) {
				throw new IllegalArgumentException("unexpected end");
			}
			char c = text.charAt(at);
			if (c == '{') {
				Map<String, Object> map = new LinkedHashMap<>();
				at++;
				while (!next('}')) {
					space();
					String key = string();
					expect(':');
					map.put(key, value());
					if (!next(',')) {
						expect('}');
						break;
					}
				}
				return map;
			}
			if (c == '[') {
				List<Object> list = new ArrayList<>();
				at++;
				while (!next(']')) {
					list.add(value());
					if (!next(',')) {
						expect(']');
						break;
					}
				}
				return list;
			}
			if (c == '"') {
				return string();
			}
			int start = at;
			while (at < text.length() && "{}[],: \t\r\n\"".indexOf(text.charAt(at)) < 0) {
				at++;
			}
			String word = text.substring(start, at);
			switch (word) {
			case "true":
				return Boolean.TRUE;
			case "false":
				return Boolean.FALSE;
			case "null":
				return null;
			default:
				try {
					return Double.valueOf(word);
				} catch (NumberFormatException e) {
					throw new IllegalArgumentException("unexpected '" + word + "' at " + start);
				}
			}
		}

		private String string() {
			expect('"');
			StringBuilder out = new StringBuilder();
			while (at < text.length() && text.charAt(at) != '"') {
				char c = text.charAt(at++);
				if (c == '\\') {
					char e = text.charAt(at++);
					switch (e) {
					case 'n' -> out.append('\n');
					case 't' -> out.append('\t');
					case 'r' -> out.append('\r');
					case 'b' -> out.append('\b');
					case 'f' -> out.append('\f');
					case 'u' -> {
						out.append((char) Integer.parseInt(text.substring(at, at + 4), 16));
						at += 4;
					}
					default -> out.append(e);
					}
				} else {
					out.append(c);
				}
			}
			expect('"');
			return out.toString();
		}

		private boolean next(char c) {
			space();
			if (at < text.length() && text.charAt(at) == c) {
				at++;
				return true;
			}
			return false;
		}

		private void expect(char c) {
			if (!next(c)) {
				throw new IllegalArgumentException("expected '" + c + "' at " + at);
			}
		}

		private void space() {
			while (at < text.length() && Character.isWhitespace(text.charAt(at))) {
				at++;
			}
		}
	}
}
