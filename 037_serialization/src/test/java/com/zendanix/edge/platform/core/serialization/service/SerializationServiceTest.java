/*
 * Checks how SerializationService handles round trips, shared references and refused classes. A
 * PnrPaidSeats goes out and back in each SerializationType. A leg placed twice in a list is
 * written in full both times. A class from outside the program's and the standard types is refused
 * on reading.
 */
package com.zendanix.edge.platform.core.serialization.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zendanix.edge.platform.core.domain.pnr.PnrPaidSeats;
import com.zendanix.edge.platform.core.domain.pnr.SegmentLeg;
import com.zendanix.edge.platform.core.serialization.ISerializationService;
import com.zendanix.edge.platform.core.serialization.SerializationType;
import com.thoughtworks.xstream.security.ForbiddenClassException;

import java.util.ArrayList;
import java.util.Arrays;

import org.codehaus.jettison.json.JSONArray;
import org.junit.jupiter.api.Test;

class SerializationServiceTest {

	private final ISerializationService service = new SerializationService();

	@Test
	void domainObjectRoundTripsAsJsonAndXml() {
		PnrPaidSeats seats = new PnrPaidSeats();
		seats.setCardType1("VI");
		seats.setSignatureAmount1("12.50");
		seats.setSplitPayment(true);
		seats.setSegmentLegs(new ArrayList<>(Arrays.asList(new SegmentLeg())));

		// Every type is covered; JSON text starts with "{" and every other type with "<".
		for (SerializationType type : SerializationType.values()) {
			String text = service.serialize(seats, type);
			assertTrue(text.startsWith(type == SerializationType.JSON ? "{" : "<"), text);

			// The string, the boolean and the list size set above must all come back unchanged.
			PnrPaidSeats back = (PnrPaidSeats) service.deserialize(text, type);
			assertEquals("VI", back.getCardType1());
			assertEquals("12.50", back.getSignatureAmount1());
			assertTrue(back.isSplitPayment());
			assertEquals(1, back.getSegmentLegs().size());
		}
	}

	@Test
	void sharedObjectIsWrittenInFullEachTime() {
		SegmentLeg leg = new SegmentLeg();
		PnrPaidSeats seats = new PnrPaidSeats();
		// The same leg appears twice, and the JSON has no "reference", so reading it gives two
		// separate legs instead of one shared object.
		seats.setSegmentLegs(new ArrayList<>(Arrays.asList(leg, leg)));

		String json = service.serialize(seats, SerializationType.JSON);
		assertFalse(json.contains("reference"), json);

		PnrPaidSeats back = (PnrPaidSeats) service.deserialize(json, SerializationType.JSON);
		assertEquals(2, back.getSegmentLegs().size());
		assertNotSame(back.getSegmentLegs().get(0), back.getSegmentLegs().get(1));
	}

	@Test
	void classesOutsideTheProgramAndTheStandardTypesAreRefused() {
		// Serializing a jettison JSONArray works, but reading it back throws
		// ForbiddenClassException.
		String json = service.serialize(new JSONArray(), SerializationType.JSON);
		assertThrows(ForbiddenClassException.class, () -> service.deserialize(json, SerializationType.JSON));
	}
}
