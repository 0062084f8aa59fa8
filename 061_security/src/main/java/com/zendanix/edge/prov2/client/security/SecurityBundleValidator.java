/*
 * Checks that the security bundle and every installed bundle carry a signature from a trusted
 * X.509 certificate and contain no unsigned files, reporting all findings as Eclipse status
 * objects. check() validates the security bundle first and only then walks all installed bundles.
 * For each bundle, validateBundle runs a signer check (trust anchor or manual chain walk) and a
 * content check (per-entry signature verification plus a scan for unsigned extra files). Both
 * checks merge into one MultiStatus per bundle. Every message is prefixed with the bundle's
 * symbolic name and version.
 */
package com.zendanix.edge.prov2.client.security;

import com.zendanix.edge.platform.core.logging.ILoggerService;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.signedcontent.InvalidContentException;
import org.eclipse.osgi.signedcontent.SignedContent;
import org.eclipse.osgi.signedcontent.SignedContentEntry;
import org.eclipse.osgi.signedcontent.SignedContentFactory;
import org.eclipse.osgi.signedcontent.SignerInfo;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Version;
import org.osgi.service.packageadmin.PackageAdmin;

public class SecurityBundleValidator {
	/**
	 * Resolved once when the class is first loaded, so the Activator's default instance must
	 * already be available by then.
	 */
	private static ILoggerService logger = Activator.getDefault().getLoggerService();
	/**
	 * Files ending with this name are tolerated, with only a warning, in the jxbrowser libs
	 * bundles; in any other bundle they count as extra files.
	 */
	private static final String EXTRA_FILE_DEBUG_LOG = "debug.log";

	private static final String BUNDLE_ID = "com.zendanix.edge.prov2.client.security";

	/**
	 * Codes attached to the error statuses so callers can tell the kinds of failure apart; the 2xx
	 * and 3xx values are kept distinct from the 101 and 102 MultiStatus codes used for grouping.
	 */
	private static final int STATUS_CODE_NO_TRUSTED_CERTIFICATE = 201;
	private static final int STATUS_CODE_MISSING_FILE = 202;
	private static final int STATUS_CODE_INVALID_CONTENT = 203;
	private static final int STATUS_CODE_UNKNOWN_TRUST_CERTIFICATE = 204;
	private static final int STATUS_CODE_INVALID_CHAIN = 205;
	private static final int STATUS_CODE_INCORRECT_CERTIFICATE_KEY = 206;
	private static final int STATUS_CODE_INCORRECT_CERTIFICATE_ENCODING = 207;
	private static final int STATUS_CODE_NO_SUCH_ALGORITHM = 208;
	private static final int STATUS_CODE_NO_CERTIFICATE_PROVIDER = 209;
	private static final int STATUS_CODE_CERTIFICATE_SIGNATURE_ERROR = 210;
	private static final int STATUS_CODE_UNSUPPORTED_CERTIFICATE_TYPE = 211;
	private static final int STATUS_CODE_EXTRA_FILE = 212;
	private static final int STATUS_CODE_MISSING_CERTIFICATE_CHAIN = 301;
	private static final int STATUS_CODE_MISSING_SIGNER_INFO = 302;
	private static final int STATUS_CODE_NOT_SIGNED = 303;
	private static final int STATUS_CODE_MISSING_SECURITY_BUNDLE = 304;

	/**
	 * Set by the constructor and cleared by dispose(); check() and getInstalledBundles() throw
	 * IllegalStateException once it is null.
	 */
	private BundleContext context;

	public SecurityBundleValidator(final BundleContext ctx) {
		context = ctx;
	}

	/**
	 * After this call the validator cannot be used again, because any further check() fails on the
	 * null context.
	 */
	public void dispose() {
		context = null;
	}

	/**
	 * Verifies that the security bundle and all installed bundles have been
	 * signed with one of the trusted certificates.
	 * 
	 * @return A status which aggregates the check results
	 */
	public IStatus check(Set<X509Certificate> trustedCertificates) {

		// An empty set is rejected up front because no bundle could ever be matched against it.
		if (trustedCertificates == null || trustedCertificates.isEmpty()) {
			throw new IllegalArgumentException("No authority certificates were specified");
		}
		if (context == null) {
			throw new IllegalStateException("RuntimeStatus object has been disposed");
		}

		// A null version range makes PackageAdmin return every installed version of the security
		// bundle, and each of them is validated.
		PackageAdmin packageAdmin = (PackageAdmin) Activator.getDefault().getServiceReference(PackageAdmin.class);
		Bundle[] securityBundles = packageAdmin.getBundles("com.zendanix.edge.prov2.client.security", null);

		if (securityBundles == null || securityBundles.length == 0) {
			return getErrorStatus(STATUS_CODE_MISSING_SECURITY_BUNDLE, MessageFormat.format(
					"Security bundle, {0}, could not be found.", "com.zendanix.edge.prov2.client.security"));
		}

		// The first failing security bundle is returned on its own, and the installed bundles are
		// not checked in that case.
		for (Bundle securityBundle : securityBundles) {
			IStatus securityBundleValidationStatus = validateBundle(securityBundle, trustedCertificates);
			if (!securityBundleValidationStatus.isOK()) {
				return securityBundleValidationStatus;
			}
		}

		return validateInstalledBundles(trustedCertificates);
	}

	/**
	 * Verifies that all installed bundles have been signed with one of the
	 * expected trusted certificates.
	 * 
	 * @return MultiStatus which indicates the result of the validation for all
	 *         installed bundles.
	 */
	private IStatus validateInstalledBundles(Set<X509Certificate> trustedCertificates) {
		// Each bundle's result is merged in, passed results included, so the aggregate is non-OK
		// as soon as any one bundle fails. A plain OK_STATUS replaces it when all bundles pass.
		MultiStatus multiStatus = new MultiStatus(BUNDLE_ID, 101, "Multiple bundles were checked", null);
		for (Bundle installedBundle : getInstalledBundles()) {
			multiStatus.merge(validateBundle(installedBundle, trustedCertificates));
		}
		if (!multiStatus.isOK()) {
			return multiStatus;
		} else {
			return Status.OK_STATUS;
		}
	}

	private Bundle[] getInstalledBundles() {

		if (context == null) {
			throw new IllegalStateException("RuntimeStatus object has been disposed");
		}
		return context.getBundles();
	}

	/**
	 * Verifies that the specified bundle has been signed with one of the expected
	 * trusted certificates.
	 * 
	 * @return MultiStatus which indicates the result of the validation
	 */
	private final IStatus validateBundle(final Bundle bundle, final Set<X509Certificate> trustedCertificates) {

		final SignedContentFactory signedContentFactory = (SignedContentFactory) Activator.getDefault()
				.getServiceReference(SignedContentFactory.class);
		SignedContent signedContent = null;

		// If the signing information cannot be read at all, the bundle fails with code 303 and
		// neither the signer nor the content check runs.
		try {
			signedContent = signedContentFactory.getSignedContent(bundle);
		} catch (final Exception e) {
			return getErrorStatus(STATUS_CODE_NOT_SIGNED, "Could not read the signing information", e, bundle);
		}

		final MultiStatus multiStatus = new MultiStatus(BUNDLE_ID, 102, prependBundleInfo("Validation results", bundle),
				null);

		// Both checks always run and add to the same status, so one bundle can report signer
		// problems and tampered or extra files together.
		verifySignerInfo(bundle, trustedCertificates, signedContent, multiStatus);
		verifySignedContent(signedContent, bundle, multiStatus);

		if (!multiStatus.isOK()) {
			return multiStatus;
		} else {
			return new Status(IStatus.OK, BUNDLE_ID, prependBundleInfo("Passed validation", bundle));
		}
	}

	
	// There may be more than one signer info. At least one signer info should
	// match trusted certificates
	private void verifySignerInfo(final Bundle bundle, final Set<X509Certificate> trustedCertificates,
			final SignedContent signedContent, final MultiStatus multiStatus) {
		// Only one signer needs to chain to a trusted certificate. The remaining signers are
		// reported only when none of them does.
		final SignerInfo[] signerInfos = signedContent.getSignerInfos();

		if (signerInfos == null || signerInfos.length == 0) {
			multiStatus.merge(getErrorStatus(STATUS_CODE_MISSING_SIGNER_INFO, "No signing information found.", null,
					bundle));
			return;
		}

		Certificate trustedCertificate = null;
		// Collects the results of signers that were rejected so far. These results are merged into
		// the bundle status only when no signer is trusted, so a later trusted signer hides
		// earlier rejections.
		final MultiStatus untrustedSignerStatus = new MultiStatus(BUNDLE_ID, 102,
				prependBundleInfo("Validation results", bundle), null);
		for (final SignerInfo signerInfo : signerInfos) {
			// Each signer gets its own status so that the result of the matching signer can be
			// kept apart from those of rejected signers.
			final MultiStatus signerStatus = new MultiStatus(BUNDLE_ID, 102,
					prependBundleInfo("Validation results", bundle), null);
			trustedCertificate = getTrustedCertificate(signerInfo, trustedCertificates, bundle, signerStatus);
			if (trustedCertificate != null) {
				// trusted certificate found
				multiStatus.merge(signerStatus);
				break;
			}
			untrustedSignerStatus.merge(signerStatus);
		}
		if (trustedCertificate == null) {
			multiStatus.merge(untrustedSignerStatus);
			multiStatus.merge(getErrorStatus(STATUS_CODE_NO_TRUSTED_CERTIFICATE,
					"Could not find a trusted certificate", null, bundle));
			return;
		}
	}

	/**
	 * Checks if the certificate trust chain contains a known trust certificate
	 */
	private final Certificate getTrustedCertificate(final SignerInfo signerInfo,
			final Set<X509Certificate> trustedCertificates, final Bundle bundle, final MultiStatus multiStatus) {

		// Findings are merged into the given status, and null means this signer could not be tied
		// to a trusted certificate.
		final Certificate[] certificates = signerInfo.getCertificateChain();
		if (certificates == null || certificates.length == 0) {
			multiStatus.merge(getErrorStatus(STATUS_CODE_MISSING_CERTIFICATE_CHAIN,
					"No certificates certificate chain found.", null, bundle));
			return null;
		}

		// When the framework already resolved a trust anchor, only set membership is checked.
		// Certificate equality compares the encoded form, so the anchor must be byte-identical to
		// a loaded trusted certificate.
		Certificate selfSignedCert = signerInfo.getTrustAnchor();

		if (selfSignedCert != null) {
			// A known trust anchor must be one of the trusted certificates
			if (trustedCertificates.contains(selfSignedCert)) {
				return selfSignedCert;
			} else {
				// self-signed certificate does not match trusted anchor
				multiStatus.merge(getErrorStatus(STATUS_CODE_UNKNOWN_TRUST_CERTIFICATE, "Unknown trust certificate",
						null, bundle));
				return null;
			}

		}

		// Certificate chain needs to be validated manually as trust anchor is
		// null
		X509Certificate prevX509certificate = null;

		// Without an anchor the chain is walked from the first certificate upward. For example,
		// with [leaf, intermediate], the leaf's issuer must equal the intermediate's subject and
		// the leaf must verify under the intermediate's public key. Afterwards, the intermediate
		// is compared against the trusted set.
		for (final Certificate certificate : certificates) {
			if (certificate instanceof X509Certificate) {
				final X509Certificate nextX509certificate = (X509Certificate) certificate;

				if (prevX509certificate != null) {
					if (matches(prevX509certificate, nextX509certificate)) {
						// A failed signature check is recorded, but the walk continues, so later
						// links are still checked and reported.
						performVerify(prevX509certificate, nextX509certificate.getPublicKey(), multiStatus, bundle);
					} else {
						IStatus errorStatus = getErrorStatus(STATUS_CODE_INVALID_CHAIN,
								MessageFormat.format(
										"Certificate chain is broken, issuer ({0}) does not match subject ({1}) for certificate ({2}).",
										prevX509certificate.getIssuerX500Principal().getName(),
										nextX509certificate.getSubjectX500Principal().getName(),
										prevX509certificate.getSerialNumber()),
								null, bundle);
						multiStatus.merge(errorStatus);
						// A broken issuer/subject link ends the walk at once, and the signer is
						// treated as untrusted.
						return null;
					}

				}
				prevX509certificate = nextX509certificate;
			} else {
				// Non-X.509 entries are reported and skipped without updating the previous
				// certificate, so the next X.509 certificate is linked to the last X.509 one seen.
				multiStatus
						.merge(getErrorStatus(STATUS_CODE_UNSUPPORTED_CERTIFICATE_TYPE,
								MessageFormat.format("Unsupported certificate type: {0}",
										certificate.getClass().getCanonicalName()),
								null, bundle));
			}
		}

		// The last X.509 certificate in the chain is trusted only if its issuer equals a trusted
		// certificate's subject and its signature verifies under that certificate's key.
		for (final X509Certificate trustedCert : trustedCertificates) {
			if (matches(prevX509certificate, trustedCert)
					&& performVerify(prevX509certificate, trustedCert.getPublicKey(), multiStatus, bundle)) {
				return trustedCert;
			}
		}
		return null;
	}

	/**
	 * Checks that bundle signatures confirm to the signed content.
	 */
	@SuppressWarnings("unchecked")
	private void verifySignedContent(final SignedContent signedContent, final Bundle bundle,
			final MultiStatus multiStatus) {
		// A sorted set of every signed entry name; it is used later to tell signed files from
		// extra ones.
		final SortedSet<String> signedEntriesSet = new TreeSet<String>();
		for (final SignedContentEntry signedEntry : signedContent.getSignedEntries()) {
			try {
				String signedEntryName = signedEntry.getName();
				signedEntriesSet.add(signedEntryName);
				// Entries under the JxBrowser macOS framework symlink paths are recorded as signed
				// but not verified, in bundles whose name has the macosx libs prefix.
				if(isJxBrowserForMac(bundle) && isJxBrowserForMacSymlink(signedEntryName)) {
					logger.fine("Symlink in JxBrowser for Mac found. Ignoring signature verification for " + signedEntryName);
					continue;
				}
				// eclipse.inf is not verified
				if ("META-INF/eclipse.inf".equals(signedEntryName)) {
					continue;
				}
				// A digest mismatch surfaces as InvalidContentException (code 203), and an
				// unreadable entry surfaces as IOException (code 202). Either way the loop goes on
				// to the next entry.
				signedEntry.verify();
			} catch (final InvalidContentException e) {
				multiStatus.merge(getErrorStatus(STATUS_CODE_INVALID_CONTENT,
						MessageFormat.format("The content of {0} has been tampered with.", signedEntry.getName()), e,
						bundle));
			} catch (final IOException e) {
				multiStatus.merge(getErrorStatus(STATUS_CODE_MISSING_FILE,
						MessageFormat.format("Could not read the content of {0}.", signedEntry.getName()), e, bundle));
			}
		}

		// Lists every entry breadth-first: the index loop re-reads size() on each pass, so child
		// paths appended during the loop are visited too, starting from the root.
		final List<String> entryPaths = new ArrayList<String>();
		entryPaths.add("/");
		for (int i = 0; i < entryPaths.size(); i++) {
			final String entryPath = entryPaths.get(i);
			// Only paths ending in "/" are directories to expand. getEntryPaths can return null,
			// for example for a directory with no entries.
			if (entryPath.endsWith("/")) {
				final Enumeration<String> enumeration = bundle.getEntryPaths(entryPath);
				if (enumeration != null) {
					while (enumeration.hasMoreElements()) {
						entryPaths.add(enumeration.nextElement());
					}
				}
			}
		}

		// An extra entry is a file that is outside META-INF/ and has no signature. The sorted set
		// reports them in name order, without duplicates.
		final SortedSet<String> extraEntriesSet = new TreeSet<String>();
		for (final String entryPath : entryPaths) {
			if (!entryPath.endsWith("/") && !entryPath.startsWith("META-INF/") && !signedEntriesSet.contains(entryPath)) {
				// JxBrowser for OS X contains symbolic links which are not accounted in signature.
				if(isJxBrowserForMac(bundle) && isJxBrowserForMacSymlink(entryPath)) {
					continue;
				}
				extraEntriesSet.add(entryPath);
			}
		}

		for (final String extraEntry : extraEntriesSet) {
			// thumbs.db is matched case-insensitively and is only warned about when the bundle
			// location ends with "/", that is, when the bundle is installed from a directory.
			if (extraEntry.toLowerCase().endsWith("thumbs.db") && bundle.getLocation().endsWith("/")) {
				logger.warning("Found an extra file " + extraEntry + " in bundle " + bundle.getSymbolicName() +
						"_" + bundle.getVersion());
			} else if (extraEntry.toLowerCase().endsWith(EXTRA_FILE_DEBUG_LOG) &&
						bundle.getSymbolicName().startsWith("com.zendanix.edge.platform.optional.jxbrowser.libs.")) {
				logger.warning("Found an extra file " + extraEntry + " in bundle " + bundle.getSymbolicName() +
						"_" + bundle.getVersion());
			} else {
				// Any other unsigned file fails the bundle with code 212.
				multiStatus.merge(getErrorStatus(STATUS_CODE_EXTRA_FILE,
						MessageFormat.format("Found an extra file: {0}", extraEntry, bundle), null, bundle));

			}
		}
	}
	
	private boolean isJxBrowserForMac(Bundle bundle) {
		if (bundle.getSymbolicName().startsWith("com.zendanix.edge.platform.optional.jxbrowser.libs.macosx.")) {
			return true;
		}
		return false;
	}
	
	/**
	 * Prefix matching covers every path beneath each symlinked framework directory as well as the
	 * link itself.
	 */
	private boolean isJxBrowserForMacSymlink(final String signedEntryName) {
		if(signedEntryName.startsWith("chromium/Chromium.app/Contents/Frameworks/Chromium Framework.framework/Chromium Framework")
				|| signedEntryName.startsWith("chromium/Chromium.app/Contents/Frameworks/Chromium Framework.framework/Helpers")
				|| signedEntryName.startsWith("chromium/Chromium.app/Contents/Frameworks/Chromium Framework.framework/Versions/Current")
				|| signedEntryName.startsWith("chromium/Chromium.app/Contents/Frameworks/Chromium Framework.framework/Resources")
				|| signedEntryName.startsWith("chromium/Chromium.app/Contents/Frameworks/Chromium Framework.framework/Libraries")
				|| signedEntryName.startsWith("chromium/Chromium.app/Contents/Frameworks/Chromium Framework.framework/XPCServices")) {
			return true;
		}
		return false;
	}


	/**
	 * Returns true only when verify() completes. Each checked exception is turned into its own
	 * error code on the given status, and the method then returns false.
	 */
	private final boolean performVerify(final X509Certificate x509certificate, final PublicKey publicKey,
			final MultiStatus multiStatus, final Bundle bundle) {
		try {
			// Verifies that this certificate was signed using the private key
			// that corresponds to the specified public key.
			x509certificate.verify(publicKey);
			return true;
		} catch (final InvalidKeyException e) {
			multiStatus.merge(getErrorStatus(STATUS_CODE_INCORRECT_CERTIFICATE_KEY,
					MessageFormat.format("Incorrect certificate key for certificate ({0})",
							x509certificate.getSerialNumber()),
					e, bundle));
		} catch (final CertificateException e) {
			multiStatus.merge(getErrorStatus(STATUS_CODE_INCORRECT_CERTIFICATE_ENCODING,
					MessageFormat.format("Certificate encoding error for certificate ({0})",
							x509certificate.getSerialNumber()),
					e, bundle));
		} catch (final NoSuchAlgorithmException e) {
			multiStatus.merge(getErrorStatus(STATUS_CODE_NO_SUCH_ALGORITHM,
					"Could not find X.509 certificate implementation.", e, bundle));
		} catch (final NoSuchProviderException e) {
			multiStatus.merge(getErrorStatus(STATUS_CODE_NO_CERTIFICATE_PROVIDER,
					"Could not find a provider for X.509 certificates.", e, bundle));
		} catch (final SignatureException e) {
			multiStatus.merge(getErrorStatus(STATUS_CODE_CERTIFICATE_SIGNATURE_ERROR,
					MessageFormat.format("Certificate signature error for certificate ({0})",
							x509certificate.getSerialNumber()),
					e, bundle));
		}
		return false;
	}

	/**
	 * Issuer of the previous matches Subject of the next.
	 */
	private final boolean matches(final X509Certificate prevCertificate, final X509Certificate nextCertificate) {
		// Issuer and subject principals are compared with equals, so both names must match
		// exactly.
		return prevCertificate.getIssuerX500Principal().equals(nextCertificate.getSubjectX500Principal());
	}

	/**
	 * Used for failures where we don't have a known Exception.
	 */
	private final IStatus getErrorStatus(final int statusCode, final String message) {
		// This overload adds no bundle prefix to the message.
		return getErrorStatus(statusCode, message, null);
	}

	/**
	 * Factory method to return an error status with the given information.
	 */
	private IStatus getErrorStatus(final int errcode, final String message, final Throwable e, final Bundle bundle) {
		// Each error message gets the "[name_version]" prefix before the status is built.
		final String messageText = prependBundleInfo(message, bundle);
		return getErrorStatus(errcode, messageText, e);
	}

	/**
	 * Factory method to return an error status with the given information.
	 */
	private final IStatus getErrorStatus(final int errcode, final String message, final Throwable e) {
		// All errors are reported at ERROR severity under this bundle's id.
		return new Status(IStatus.ERROR, BUNDLE_ID, errcode, message, e);
	}

	/**
	 * Makes sure that each validation status message has the bundle version 
	 */
	private String prependBundleInfo(final String message, final Bundle bundle) {
		// For a bundle "a.b" with version 1.0.0, a message "X" becomes "[a.b_1.0.0] X".
		String prepended = MessageFormat.format("[{0}_{1}] {2}", bundle.getSymbolicName(),
				getBundleVersion(bundle), message);
		return prepended;
	}

	private final Version getBundleVersion(final Bundle bundle) {
		try {
			// The Bundle-Version header is tried first, and any failure to read or parse it falls
			// through to the string form.
			return new Version((String) bundle.getHeaders().get("Bundle-Version"));
		} catch (Exception e) {}
		// Fall back to the version part of the bundle's string form
		String bundleString = bundle.toString();

		// Takes the text between the first underscore and the first space of toString(); for
		// "a.b_1.2.3 [7]" that gives "1.2.3".
		final int start = bundleString.indexOf("_") + 1;
		final int end = bundleString.indexOf(" ");

		final String version = bundleString.substring(start, end);
		return new Version(version);

	}

}
