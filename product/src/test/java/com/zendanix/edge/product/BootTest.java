/*
 * Starts the program once with the boot-check application in place of its usual one, passing every
 * service interface name as an argument, and then reads the console and the workspace logs. The
 * console must report as many passes as names passed and no failures, with no unresolved module
 * and no log status entry. The logs must hold each start line listed. Program does the launching,
 * the bundle signing and the console capture, so this test only builds the argument list and reads
 * the results.
 */
package com.zendanix.edge.product;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * Starts the assembled program in target/edge as the README does, with the boot-check bundle added, and checks
 * what its start produced: the services registered, the log lines, no bundle failing.
 */
class BootTest {

	/**
	 * Each name is both an argument to the check application and part of the expected count, so
	 * adding or removing one changes both: with these twenty-two names the console must contain
	 * "22 passed, 0 failed".
	 */
	private static final String[] SERVICES = { "com.zendanix.edge.platform.core.logging.ILoggerService",
			"org.osgi.service.log.LogService", "com.zendanix.edge.platform.core.config.IConfigService",
			"com.zendanix.edge.platform.core.config.base.IBaseConfigService",
			"com.zendanix.edge.platform.core.config.mapping.IProxyMappingService",
			"com.zendanix.edge.platform.core.branding.IBrandingService",
			"com.zendanix.edge.platform.core.pubsub.IPubSubService",
			"com.zendanix.edge.platform.core.metrics.services.IMetricsDataService",
			"com.zendanix.edge.platform.core.host.ILock", "com.zendanix.edge.platform.core.host.ISharedSession",
			"com.zendanix.edge.platform.wsinfo.services.IWorkStationIdService",
			"com.zendanix.edge.platform.core.rest.IRestService",
			"com.zendanix.edge.platform.core.rest.monitor.IConnectionDetailsService",
			"com.zendanix.edge.platform.optional.instrumentation.domain.services.IBAInstrumentationContextService",
			"com.zendanix.edge.platform.optional.instrumentation.domain.services.IBAInstrumenationEventHandler",
			"com.zendanix.edge.platform.core.serialization.ISerializationService",
			"com.zendanix.edge.platform.core.ui.ITrayDialogService",
			"com.zendanix.edge.platform.core.sso.IProfileService", "com.zendanix.edge.platform.core.sso.ISessionService",
			"com.zendanix.edge.platform.core.sso.ISignInHelper",
			"com.zendanix.edge.platform.core.preference.client.PreferenceClientService",
			"com.zendanix.edge.cf.lock.forwarder.service.ILockForwarderService" };

	@Test
	void bootsWithTheServicesRegistered() throws Exception {
		Path workspace = Files.createTempDirectory("edge-boot");
		// Program moves the -D argument in front of -jar so that it becomes a JVM system property,
		// while -application, its id and the service names stay program arguments in array order.
		String console = new Program().run(workspace, Stream.concat(
				Stream.of("-Declipse.ignoreApp=false", "-application", "com.zendanix.edge.bootcheck.check"),
				Stream.of(SERVICES)).toArray(String[]::new));
		assertTrue(console.contains(SERVICES.length + " passed, 0 failed"), console);
		assertFalse(console.contains("Could not resolve module"), console);
		// Every status the log writes to the console begins with !ENTRY, so its absence means
		// nothing of any severity was logged during the start.
		assertFalse(console.contains("!ENTRY"), console);

		// Program.log joins all edge.*.log files of the workspace in name order, so a start line
		// is found in whichever rolled file holds it.
		String log = Program.log(workspace);
		for (String started : new String[] { "Common Logging Framework (1.0.0) plug-in started",
				"Config plug-in (1.0.0) started", "Environment DEV chosen", "Branding Framework plug-in (1.0.0) started",
				"Pub/Sub Framework (1.0.0) plug-in started" }) {
			// A failure message carries both the log and the console.
			assertTrue(log.contains(started), started + " missing in:\n" + log + console);
		}
	}
}
