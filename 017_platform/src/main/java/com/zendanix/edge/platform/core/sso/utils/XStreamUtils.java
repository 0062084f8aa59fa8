/*
 * Removes unknown child elements from an XML reply before it is bound to a class. The text is
 * parsed into a DOM, the class's instance field names are collected by reflection, root children
 * with other names are removed, and the DOM is written back out as text. Only direct children of
 * the root are filtered; deeper elements, text, comments and attributes pass through unchanged.
 */
package com.zendanix.edge.platform.core.sso.utils;

import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Static helpers for XML handed to XStream. The class cannot be instantiated.
 */
public class XStreamUtils {

	private XStreamUtils() {}

	/**
	 * Keeps only the child elements of the root whose names match instance fields of cls (or of its
	 * superclasses), so that XStream does not reject a reply carrying elements the class does not
	 * know. The root element and the kept children stay as they are. A null input is returned as is;
	 * input that is not well-formed XML throws IllegalArgumentException.
	 */
	public static String narrowSerializedClass(Class<?> cls, String xml) {
		if (xml == null) {
			return null;
		}

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Any DOCTYPE makes the parse fail, and that failure reaches the caller as the
			// IllegalArgumentException below.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			// errors are reported by the exception, not printed
			builder.setErrorHandler(new DefaultHandler());
			Document document = builder.parse(new InputSource(new StringReader(xml)));

			// The factory is not namespace aware, so getNodeName includes any prefix: an element
			// ns:user is removed even when a field named user exists.
			Set<String> fieldNames = getFieldNames(cls);
			Element root = document.getDocumentElement();
			Node child = root.getFirstChild();
			while (child != null) {
				// Taken before any removal, because a removed node's getNextSibling is null and
				// the loop would stop early.
				Node next = child.getNextSibling();
				if (child.getNodeType() == Node.ELEMENT_NODE && !fieldNames.contains(child.getNodeName())) {
					root.removeChild(child);
				}
				child = next;
			}

			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			// Without this setting the output would start with an XML declaration.
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes"); //$NON-NLS-1$
			StringWriter writer = new StringWriter();
			transformer.transform(new DOMSource(document), new StreamResult(writer));
			return writer.toString();
		} catch (Exception e) {
			throw new IllegalArgumentException("Unable to narrow XML to " + cls.getName(), e); //$NON-NLS-1$
		}
	}

	private static Set<String> getFieldNames(Class<?> cls) {
		Set<String> names = new HashSet<>();
		// Walks up to Object but not into it, so inherited fields count as well; a name declared
		// in several classes is added only once.
		for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				// Static and transient fields are left out, so elements named after them are
				// removed.
				if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)) {
					names.add(field.getName());
				}
			}
		}
		return names;
	}
}
