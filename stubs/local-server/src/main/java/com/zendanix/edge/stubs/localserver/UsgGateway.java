/*
 * Local stand-in for the USG SOAP gateway that 053_usg's UsgService calls: SOAP 1.1 over HTTP POST
 * with an ebXML message header and a WS-Security token, the payload in the SOAP body (text/xml) or
 * as an XML attachment (SOAP with attachments, multipart/related). The token must be the ATH id of a
 * session signed in at the stand-in's gateway. The answer is computed from the request, as an echo
 * service of the gateway would give it: the payload's root element renamed from ...RQ to ...RS (or
 * with RS added) with the payload's attributes and content, in the body or as an attachment as the
 * request carried its payload, under a message header with the request's conversation, action and
 * message id. Faults (HTTP 500): a request that is not a SOAP envelope with a payload (Client), a
 * token of no live session ("Invalid or Expired binary security token").
 */
package com.zendanix.edge.stubs.localserver;

import com.zendanix.edge.stubs.localserver.SignInGateway.Session;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The USG SOAP endpoint.
 */
final class UsgGateway {

	static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
	static final String EB_NS = "http://www.ebxml.org/namespaces/messageHeader";
	static final String INVALID_TOKEN = "Invalid or Expired binary security token";

	private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");

	private final SignInGateway gateway;

	UsgGateway(SignInGateway gateway) {
		this.gateway = gateway;
	}

	/** POST a SOAP message. */
	Reply call(Request request) {
		String contentType = request.header("Content-Type");
		Document envelope;
		Element payload;
		boolean attachment = contentType != null && contentType.startsWith("multipart/related");
		try {
			if (attachment) {
				Matcher boundary = BOUNDARY.matcher(contentType);
				List<String> parts = boundary.find() ? parts(request.body, boundary.group(1)) : List.of();
				if (parts.size() < 2) {
					return fault("Client", "SOAP part and attachment expected");
				}
				envelope = parse(parts.get(0));
				payload = parse(parts.get(1)).getDocumentElement();
			} else {
				envelope = parse(request.body);
				payload = firstElement(envelope.getElementsByTagNameNS(SOAP_NS, "Body").item(0));
			}
		} catch (SAXException | IOException e) {
			return fault("Client", "malformed XML: " + e.getMessage());
		}
		// An envelope in another namespace gets a Client fault here, whereas SOAP 1.1 prescribes
		// the VersionMismatch fault code for an envelope whose namespace is not the SOAP envelope
		// namespace.
		if (!SOAP_NS.equals(envelope.getDocumentElement().getNamespaceURI()) || payload == null) {
			return fault("Client", "SOAP envelope with a payload expected");
		}
		String action = text(envelope, EB_NS, "Action");
		Optional<Session> session = gateway.sessionOfAthId(text(envelope, "*", "BinarySecurityToken"));
		if (session.isEmpty()) {
			return fault("Client", INVALID_TOKEN).note("usg " + action + " " + INVALID_TOKEN);
		}

		Document answer = Formats.newDocument();
		String name = payload.getTagName();
		Element root = answer.createElementNS(payload.getNamespaceURI(),
				name.endsWith("RQ") ? name.substring(0, name.length() - 2) + "RS" : name + "RS");
		answer.appendChild(root);
		NamedNodeMap attributes = payload.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			root.setAttributeNode((Attr) answer.importNode(attributes.item(i), true));
		}
		for (Node child = payload.getFirstChild(); child != null; child = child.getNextSibling()) {
			root.appendChild(answer.importNode(child, true));
		}

		Document reply = replyEnvelope(envelope);
		String note = "usg " + action + " " + session.get().user.label();
		if (!attachment) {
			reply.getElementsByTagNameNS(SOAP_NS, "Body").item(0).appendChild(reply.importNode(root, true));
			return xml(200, Formats.write(reply)).note(note + " body");
		}
		String boundary = "usg-" + UUID.randomUUID();
		String body = "--" + boundary + "\r\nContent-Type: text/xml; charset=UTF-8\r\n\r\n" + Formats.write(reply)
				+ "\r\n--" + boundary + "\r\nContent-Type: text/xml; charset=UTF-8\r\nContent-Id: <payload>\r\n\r\n"
				+ Formats.write(answer) + "\r\n--" + boundary + "--\r\n";
		return Reply.bytes(200, "multipart/related; type=\"text/xml\"; boundary=\"" + boundary + "\"",
				body.getBytes(StandardCharsets.UTF_8)).note(note + " attachment");
	}

	/** An envelope whose header answers the request's conversation, action and message id. */
	private static Document replyEnvelope(Document request) {
		Document reply = Formats.newDocument();
		Element envelope = reply.createElementNS(SOAP_NS, "soap-env:Envelope");
		reply.appendChild(envelope);
		Element header = (Element) envelope.appendChild(reply.createElementNS(SOAP_NS, "soap-env:Header"));
		Element messageHeader = (Element) header.appendChild(reply.createElementNS(EB_NS, "eb:MessageHeader"));
		messageHeader.appendChild(reply.createElementNS(EB_NS, "eb:ConversationId"))
				.setTextContent(text(request, EB_NS, "ConversationId"));
		messageHeader.appendChild(reply.createElementNS(EB_NS, "eb:Action")).setTextContent(text(request, EB_NS, "Action"));
		messageHeader.appendChild(reply.createElementNS(EB_NS, "eb:MessageData"))
				.appendChild(reply.createElementNS(EB_NS, "eb:RefToMessageId"))
				.setTextContent(text(request, EB_NS, "MessageId"));
		envelope.appendChild(reply.createElementNS(SOAP_NS, "soap-env:Body"));
		return reply;
	}

	private static Reply fault(String code, String text) {
		Document document = Formats.newDocument();
		Element envelope = document.createElementNS(SOAP_NS, "soap-env:Envelope");
		document.appendChild(envelope);
		Element fault = (Element) envelope.appendChild(document.createElementNS(SOAP_NS, "soap-env:Body"))
				.appendChild(document.createElementNS(SOAP_NS, "soap-env:Fault"));
		fault.appendChild(document.createElement("faultcode")).setTextContent("soap-env:" + code);
		fault.appendChild(document.createElement("faultstring")).setTextContent(text);
		return xml(500, Formats.write(document)).note("usg fault " + code);
	}

	/** A SOAP part alone (text/xml). */
	private static Reply xml(int status, String xml) {
		return Reply.bytes(status, "text/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
	}

	/** The contents of the parts of a MIME multipart body, in order. */
	private static List<String> parts(String body, String boundary) {
		List<String> parts = new ArrayList<>();
		String[] sections = body.split("\r?\n?--" + Pattern.quote(boundary));
		// sections[0] is the preamble; the last one starts with the closing "--"
		for (int i = 1; i < sections.length && !sections[i].startsWith("--"); i++) {
			int start = sections[i].indexOf("\r\n\r\n");
			parts.add(start < 0 ? "" : sections[i].substring(start + 4));
		}
		return parts;
	}

	private static Document parse(String xml) throws SAXException, IOException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml.trim())));
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Element firstElement(Node parent) {
		for (Node child = parent == null ? null : parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element) {
				return (Element) child;
			}
		}
		return null;
	}

	/** The trimmed text of the first element with this name, or "". */
	private static String text(Document document, String namespace, String localName) {
		Node node = document.getElementsByTagNameNS(namespace, localName).item(0);
		return node == null ? "" : node.getTextContent().trim();
	}
}
