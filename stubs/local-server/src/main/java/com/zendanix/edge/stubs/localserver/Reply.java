/*
 * Local stand-in for the remote sign-in gateway and services (stubs/local-server): one answer,
 * with a short note for the request log line (never a password or a token).
 */
package com.zendanix.edge.stubs.localserver;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Status, content type, body, extra headers and the log note of an answer.
 */
final class Reply {
	final int status;
	final String contentType;
	final String body;
	/** A binary body, sent instead of body when set. */
	byte[] data;
	final Map<String, String> headers = new LinkedHashMap<>();
	String note = "";

	private Reply(int status, String contentType, String body) {
		this.status = status;
		this.contentType = contentType;
		this.body = body;
	}

	static Reply json(int status, String json) {
		return new Reply(status, "application/json", json);
	}

	static Reply bytes(int status, String contentType, byte[] data) {
		Reply reply = new Reply(status, contentType, "");
		reply.data = data;
		return reply;
	}

	static Reply xml(int status, String xml) {
		return new Reply(status, "application/xml", xml);
	}

	static Reply text(int status, String contentType, String text) {
		return new Reply(status, contentType, text);
	}

	/** The gateway's error form: {"error": text, "error_code": code}. */
	static Reply error(int status, String code, String text) {
		return json(status, Formats.jsonObject("error", text, "error_code", code)).note(code);
	}

	static Reply notFound(String what) {
		return error(404, "NOT_FOUND", what + " not found");
	}

	static Reply methodNotAllowed() {
		return error(405, "HTTP_METHOD_NOT_ALLOWED", "method not allowed");
	}

	/** An unknown, expired or missing bearer token. */
	static Reply invalidToken() {
		return error(401, "INVALID_TOKEN", "invalid or expired access token");
	}

	static Reply jsonList(String name, List<String> values) {
		return json(200, "{" + Formats.quote(name) + ":" + Formats.jsonArray(values) + "}");
	}

	Reply header(String name, String value) {
		headers.put(name, value);
		return this;
	}

	Reply note(String text) {
		note = text;
		return this;
	}
}
