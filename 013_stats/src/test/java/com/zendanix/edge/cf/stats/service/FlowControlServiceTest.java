/*
 * Runs FlowControlService.process against the statistics registry of the started stats bundle,
 * which all tests share. Each test stores a Stats entry with a threshold, a 60000 sampling
 * interval and a start time, then reads each call's outcome as ok or as the first error code.
 */
package com.zendanix.edge.cf.stats.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zendanix.edge.cf.common.service.CombinedKey;
import com.zendanix.edge.cf.common.service.ServiceContextBuilder;
import com.zendanix.edge.cf.model.IRequest;
import com.zendanix.edge.cf.model.IThresholdSkippable;
import com.zendanix.edge.cf.model.element.ServiceContext;
import com.zendanix.edge.cf.stats.data.Stats;
import com.zendanix.edge.cf.stats.internal.Activator;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.testsupport.OsgiTestSupport;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The flow control step of the pre-flow on the statistics registry of the started bundle: the
 * limits per action code, the sampling window and the requests that skip the count.
 */
class FlowControlServiceTest {

	private static final String REQUESTOR = "red.app";
	private static final String SERVICE = "some.Service";

	/** A request that flow control lets through without counting. */
	static class SkippingRequest implements IRequest, IThresholdSkippable {
		@Override
		public IRequest clone() {
			return this;
		}
	}

	@BeforeAll
	static void startBundles() throws Exception {
		OsgiTestSupport osgi = new OsgiTestSupport();
		osgi.services.put(ILoggerService.class.getName(), OsgiTestSupport.noop(ILoggerService.class));
		// the model bundle gives the errors their descriptions
		new com.zendanix.edge.cf.model.internal.Activator().start(osgi.context);
		new Activator().start(osgi.context);
	}

	private static String call(String actionCode, IRequest request) {
		ServiceContext context = ServiceContextBuilder.create().withRequestorId(REQUESTOR).withContextName(SERVICE)
				.withActionCode(actionCode).withRequest(request).build();
		new FlowControlService().process(context);
		// Only the first error's code is returned.
		return context.getErrors().isEmpty() ? "ok" : context.getErrors().get(0).getCode();
	}

	private static Stats register(int maxThreshold, long startTime) {
		Stats stats = new Stats();
		stats.setMaxThreshold(maxThreshold);
		stats.setSamplingInterval(60000);
		stats.setStartTime(startTime);
		// Keyed by the same requestor and service that call puts on the context, so the service
		// finds this entry.
		Activator.getDefault().getStatsRegistry().add(new CombinedKey(REQUESTOR, SERVICE), stats);
		return stats;
	}

	@Test
	void actionCodeLimitsReplaceTheServiceLimitAndRefuseUnlistedCodes() {
		// Listing AB with a limit of 1 overrides the service-wide 10: the first AB call passes,
		// the second is refused, and CD, which is not listed, is refused at once.
		register(10, System.currentTimeMillis()).addActionCode("AB", 1);
		assertEquals("ok", call("AB", null));
		assertEquals("STATS002", call("AB", null));
		assertEquals("STATS002", call("CD", null));
	}

	@Test
	void aNewSamplingWindowStartsTheCountAgainAndSkippableRequestsAreNotCounted() {
		// A start 60001 ms back, one past the interval, makes the first call open a new window and
		// count as its first request.
		Stats stats = register(1, System.currentTimeMillis() - 60001);
		assertEquals("ok", call(null, null));
		assertEquals("ok", call(null, new SkippingRequest()));
		// The skipped request was not counted, so this is the second counted call against a limit
		// of 1.
		assertEquals("STATS002", call(null, null));
		stats.setStartTime(System.currentTimeMillis() - 60001);
		assertEquals("ok", call(null, null));
	}

	@Test
	void aRequestorWithoutStatisticsIsRefused() {
		// Deleting the key leaves the requestor with no statistics, which is refused with
		// STATS003.
		Activator.getDefault().getStatsRegistry().delete(new CombinedKey(REQUESTOR, SERVICE));
		assertEquals("STATS003", call(null, null));
	}
}
