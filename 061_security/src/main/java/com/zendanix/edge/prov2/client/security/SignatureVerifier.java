/*
 * Loads the trusted certificates shipped inside this bundle and runs one SecurityBundleValidator
 * check with them, logging and returning the result. Each verification builds a fresh validator
 * and disposes of it afterwards.
 */
package com.zendanix.edge.prov2.client.security;

import com.zendanix.edge.platform.core.logging.ILoggerService;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.osgi.framework.BundleContext;

public class SignatureVerifier {
	private static ILoggerService logger = Activator.getDefault().getLoggerService();
	private static final String X_509 = "X.509";
	private static final String CERT_EXT = "*.crt";
	private static final String CERTS_DIR = "certs/";

	private BundleContext context;

	public SignatureVerifier(final BundleContext ctx) {
		super();
		context = ctx;
	}

	/**
	 * Verifies bundles signature against trusted certificates
	 */
	public IStatus verifyCertSignatures() {
		// If no certificate could be loaded, the set is empty and check() throws
		// IllegalArgumentException.
		Set<X509Certificate> trustedCertificates = loadCertificates();

		final SecurityBundleValidator securityBunldeValidator = new SecurityBundleValidator(context);
		final IStatus status = securityBunldeValidator.check(trustedCertificates);
		// The validator is used for a single check only, so it is disposed right away to release
		// the context.
		securityBunldeValidator.dispose();

		// Log the result of the verification
		logger.log("Certifiates signatures verification result", status, false);
		return status;
	}

	/**
	 * Loads trusted certificates (if any)
	 */
	@SuppressWarnings("unchecked")
	protected Set<X509Certificate> loadCertificates() {
		Set<X509Certificate> certificates = new HashSet<X509Certificate>();
		Enumeration<?> certFiles = context.getBundle().findEntries(CERTS_DIR, CERT_EXT, false);
		if (certFiles == null) {
			return certificates;
		}
		while (certFiles.hasMoreElements()) {
			URL certURL = (URL) certFiles.nextElement();
			CertificateFactory factory;
			try {
				// A new X.509 factory is created for each file. If it cannot be created, that file
				// is logged and skipped.
				factory = CertificateFactory.getInstance(X_509);
			} catch (CertificateException e) {
				logger.severe("Cannot create an instance of the certificate", e);
				continue;
			}
			try {
				InputStream in = certURL.openStream();
				try {
					Certificate certificate = factory.generateCertificate(in);
					// Files that do not parse, or that are not X.509 certificates, are left out,
					// so one bad file does not stop the others from loading.
					if (certificate instanceof X509Certificate) {
						X509Certificate cert = (X509Certificate) certificate;
						certificates.add(cert);
					}
				} catch (CertificateException e) {
					logger.severe("Cannot add certificate", e);
				} finally {
					// The stream is closed whether or not parsing succeeded. An IOException from
					// opening or closing the stream is logged by the outer catch.
					in.close();
				}
			} catch (IOException e) {
				logger.severe("Cannot load certificate", e);
			}
		}
		return certificates;
	}

}
