/*
 * Static XML helpers. Both getDocument overloads parse into namespace-aware DOM documents with the
 * same parser settings, and fillNodeValue writes text into the matching elements. The caller
 * supplies the charset, because the bytes are decoded with it before parsing.
 */
package com.zendanix.edge.platform.optional.usg.utils;

import jakarta.activation.DataHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * XML helpers of the USG client: namespace-aware parsing of envelopes and payloads, and filling of
 * the envelope's header values.
 */
public final class SoapUtils {

	private SoapUtils() {
	}

	/**
	 * Parses the stream, decoded with the given charset, as a namespace-aware document.
	 */
	public static Document getDocument(InputStream in, Charset charset)
			throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		// External entities, external DTDs and XInclude are turned off, so the parser does not
		// fetch them.
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.setXIncludeAware(false);
		// Because the parser gets a Reader, an encoding named in the XML declaration does not
		// change how the bytes are decoded.
		return factory.newDocumentBuilder().parse(new InputSource(new InputStreamReader(in, charset)));
	}

	/**
	 * Parses the content of an attachment, decoded with the given charset.
	 */
	public static Document getDocument(DataHandler dataHandler, Charset charset)
			throws ParserConfigurationException, SAXException, IOException {
		// The attachment's stream is closed once parsing ends, whether it succeeds or fails.
		try (InputStream in = dataHandler.getInputStream()) {
			return getDocument(in, charset);
		}
	}

	/**
	 * Sets the text of every element with the qualified tag name (e.g. {@code eb:Action}); a null value
	 * leaves the elements empty.
	 */
	public static void fillNodeValue(Document document, String qualifiedTagName, String value) {
		// Matches the prefix and local name literally as written, for example eb:Action, not the
		// namespace URI. If nothing matches, the document is left unchanged.
		NodeList nodes = document.getElementsByTagName(qualifiedTagName);
		for (int i = 0; i < nodes.getLength(); i++) {
			nodes.item(i).setTextContent(value);
		}
	}
}
