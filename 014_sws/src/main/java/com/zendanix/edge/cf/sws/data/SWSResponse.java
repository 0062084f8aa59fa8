/*
 * Holds a DOM document as a service response; clone deep-copies it, and DocumentConverter lets
 * XStream write the field as XML text and parse it back into a Document.
 */
package com.zendanix.edge.cf.sws.data;

import com.zendanix.edge.cf.model.IResponse;
import com.zendanix.edge.platform.core.common.utils.XmlUtils;
import com.thoughtworks.xstream.annotations.XStreamConverter;
import com.thoughtworks.xstream.converters.SingleValueConverter;

import org.w3c.dom.Document;

/**
 * The response of the SWS connector service: the payload document of the USG answer. Serialized
 * (by the JavaScript API's XStream) with the document as its XML text.
 */
public class SWSResponse implements IResponse {

	@XStreamConverter(DocumentConverter.class)
	private Document response;

	public Document getResponse() {
		return response;
	}

	public void setResponse(Document response) {
		this.response = response;
	}

	/**
	 * The clone gets a deep copy of the document, so edits to one do not reach the other.
	 */
	@Override
	public SWSResponse clone() {
		SWSResponse cloned = new SWSResponse();
		// A null document stays null in the clone; otherwise cloneNode(true) copies the whole
		// tree.
		cloned.setResponse(response != null ? (Document) response.cloneNode(true) : null);
		return cloned;
	}

	/**
	 * Writes a document as its XML text and reads it back from it.
	 */
	public static class DocumentConverter implements SingleValueConverter {

		@Override
		public boolean canConvert(@SuppressWarnings("rawtypes") Class type) {
			// Accepts any Document implementation, not only the exact interface type.
			return Document.class.isAssignableFrom(type);
		}

		@Override
		public String toString(Object document) {
			try {
				return XmlUtils.convertDocumentToString((Document) document);
			} catch (Exception e) {
				// Conversion failures surface as an unchecked IllegalArgumentException, with the
				// original exception as its cause.
				throw new IllegalArgumentException(e);
			}
		}

		@Override
		public Object fromString(String xml) {
			try {
				// The reverse of toString: the XML text is parsed into a new Document.
				return XmlUtils.convertStringToDocument(xml);
			} catch (Exception e) {
				throw new IllegalArgumentException(e);
			}
		}
	}
}
