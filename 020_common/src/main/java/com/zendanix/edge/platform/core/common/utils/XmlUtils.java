/*
 * Converts between DOM documents and XML text, making new JAXP factories on every call so that no
 * parser or transformer is shared between calls. Parsing is namespace aware and does not load
 * external entities or external DTDs.
 */
package com.zendanix.edge.platform.core.common.utils;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Converts DOM documents to XML text and back.
 */
public final class XmlUtils {

	private XmlUtils() {
		// utility class
	}

	/**
	 * Serializes the document to XML text.
	 * 
	 * @param document
	 *            document to serialize
	 * @return the XML text of the document
	 * @throws Exception
	 *             when the document cannot be serialized
	 */
	public static String convertDocumentToString(Document document) throws Exception {
		StringWriter writer = new StringWriter();
		// The default transformer keeps the XML declaration and does not indent.
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(writer));
		return writer.toString();
	}

	/**
	 * Parses XML text into a namespace aware document.
	 * 
	 * @param xml
	 *            XML text
	 * @return the parsed document
	 * @throws Exception
	 *             when the text is not well-formed XML
	 */
	public static Document convertStringToDocument(String xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		// If the parser does not know a feature name, setFeature throws
		// ParserConfigurationException, which this method passes on.
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// A DOCTYPE naming an external DTD is parsed without loading that DTD.
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}
}
