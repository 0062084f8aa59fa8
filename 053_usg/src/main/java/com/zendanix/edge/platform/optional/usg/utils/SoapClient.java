/*
 * Builds a SOAP message from an envelope and a payload, posts it with HttpURLConnection and parses
 * the answer with the same factory. The message's own MIME headers become the request headers, so
 * the Content-Type matches either the plain or the multipart form. The answer's headers are copied
 * back so the factory can tell which form the answer has. When a UsgServiceResponse is given, both
 * envelopes are recorded as text along the way.
 */
package com.zendanix.edge.platform.optional.usg.utils;

import com.zendanix.edge.platform.optional.usg.UsgServiceResponse;

import jakarta.xml.soap.AttachmentPart;
import jakarta.xml.soap.MessageFactory;
import jakarta.xml.soap.MimeHeader;
import jakarta.xml.soap.MimeHeaders;
import jakarta.xml.soap.SOAPException;
import jakarta.xml.soap.SOAPMessage;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Sends one SOAP 1.1 message to the USG endpoint by HTTP POST and reads its answer as a SOAP message
 * (a fault included). The payload goes into the SOAP body, or as an XML attachment in the given
 * charset (SOAP with attachments).
 */
public class SoapClient {

	/**
	 * Sends the envelope with the payload.
	 *
	 * @param timeoutMs
	 *            connect and read timeout
	 * @param hasMimeHeader
	 *            whether the request carries the {@code MIME-Version} header
	 * @param rs
	 *            if not null, gets the request's and the answer's envelope as text
	 */
	public SOAPMessage sendSoapMessage(Document envelope, Document payload, boolean payloadAsBody, String url,
			Integer timeoutMs, Charset charset, boolean hasMimeHeader, UsgServiceResponse rs)
			throws SOAPException, IOException {
		MessageFactory factory = newMessageFactory();
		SOAPMessage request = factory.createMessage();
		// This property sets the encoding used when the SOAP part is written out.
		request.setProperty(SOAPMessage.CHARACTER_SET_ENCODING, charset.name());
		// The envelope document becomes the SOAP part as given, and the payload is added to it
		// afterwards.
		request.getSOAPPart().setContent(new DOMSource(envelope));
		if (payloadAsBody) {
			// addDocument moves the root element: the caller's payload stays as it is
			request.getSOAPBody().addDocument((Document) payload.cloneNode(true));
		} else {
			// The payload is serialized and encoded in the same charset that the attachment's
			// content type names, so the bytes match the declared charset.
			byte[] content = toString(new DOMSource(payload)).getBytes(charset);
			AttachmentPart attachment = request.createAttachmentPart();
			attachment.setRawContentBytes(content, 0, content.length, "text/xml; charset=" + charset.name()); //$NON-NLS-1$
			request.addAttachmentPart(attachment);
		}
		// Required after the message changes: it updates the MIME headers, such as Content-Type,
		// that are copied onto the connection below.
		request.saveChanges();
		if (rs != null) {
			// Records only the SOAP part, so an attachment does not appear in this text.
			rs.setRqEnvelope(toString(new DOMSource(request.getSOAPPart())));
		}

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// timeoutMs is unboxed here, so it must not be null. It bounds both the connect and each
		// read.
		connection.setConnectTimeout(timeoutMs);
		connection.setReadTimeout(timeoutMs);
		connection.setRequestMethod("POST"); //$NON-NLS-1$
		connection.setDoOutput(true);
		for (Iterator<MimeHeader> headers = request.getMimeHeaders().getAllHeaders(); headers.hasNext();) {
			MimeHeader header = headers.next();
			connection.setRequestProperty(header.getName(), header.getValue());
		}
		if (hasMimeHeader) {
			connection.setRequestProperty("MIME-Version", "1.0"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		try (OutputStream out = connection.getOutputStream()) {
			// Writing the body sends the request, and getResponseCode below then waits for the
			// answer.
			request.writeTo(out);
		}

		// a SOAP fault comes with an error status
		int status = connection.getResponseCode();
		MimeHeaders replyHeaders = new MimeHeaders();
		for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
			// HttpURLConnection lists the status line under a null key. It is not a header, so it
			// is left out.
			if (field.getKey() != null) {
				field.getValue().forEach(value -> replyHeaders.addHeader(field.getKey(), value));
			}
		}
		byte[] body;
		// For status 400 and above the body can only be read from the error stream, because
		// getInputStream would throw instead.
		try (InputStream in = status >= HttpURLConnection.HTTP_BAD_REQUEST ? connection.getErrorStream()
				: connection.getInputStream()) {
			if (in == null) {
				// No SOAP message can be built without a body, so the call fails and reports the
				// HTTP status.
				throw new IOException("USG answered HTTP " + status + " without a body"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			body = in.readAllBytes();
		}
		SOAPMessage reply = factory.createMessage(replyHeaders, new ByteArrayInputStream(body));
		if (rs != null) {
			rs.setRsEnvelope(toString(new DOMSource(reply.getSOAPPart())));
		}
		return reply;
	}

	/**
	 * The SOAP API finds its implementation through the thread's context class loader: this bundle's
	 * loader, which imports the implementation's factory package, is used for that.
	 */
	private static MessageFactory newMessageFactory() throws SOAPException {
		Thread thread = Thread.currentThread();
		ClassLoader contextLoader = thread.getContextClassLoader();
		thread.setContextClassLoader(SoapClient.class.getClassLoader());
		try {
			return MessageFactory.newInstance();
		} finally {
			thread.setContextClassLoader(contextLoader);
		}
	}

	/**
	 * The XML without declaration: an attachment is read in the charset its content type names.
	 */
	private static String toString(DOMSource source) throws SOAPException {
		StringWriter writer = new StringWriter();
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes"); //$NON-NLS-1$
			transformer.transform(source, new StreamResult(writer));
		} catch (TransformerException e) {
			throw new SOAPException(e);
		}
		return writer.toString();
	}
}
