/*
 * Checks two cloning rules: an AggregatedHostResponse marks only its first response as first, in
 * the original and in its clone, and a cloned SDSCommand keeps its lock id and text command.
 */
package com.zendanix.edge.cf.host.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zendanix.edge.cf.host.sds.data.SDSCommand;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class HostRequestResponseTest {

	@Test
	void onlyTheFirstOfTheAggregatedResponsesIsFirstAlsoInTheClone() {
		AggregatedHostResponse response = new AggregatedHostResponse(Arrays.asList("ONE", "TWO"));

		// The same two assertions run on the original and on the clone, so the first-response flag
		// has to come through cloning at both positions.
		for (AggregatedHostResponse each : Arrays.asList(response, response.clone())) {
			assertTrue(each.getResponses().get(0).isFirstResponse());
			assertFalse(each.getResponses().get(1).isFirstResponse());
		}
	}

	@Test
	void clonedSdsCommandKeepsItsLockAndDownloadAction() {
		SDSCommand command = new SDSCommand("APP", "SUB", "ACT", 42L);
		command.setDownloadAction("D");

		SDSCommand copy = command.clone();

		assertEquals(42L, copy.getLockId());
		assertEquals(command.getTextCommand(), copy.getTextCommand());
	}
}
