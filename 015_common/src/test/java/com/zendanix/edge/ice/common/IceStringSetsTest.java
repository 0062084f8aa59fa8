/*
 * Reads both ICE sets from XML with Jackson's XmlMapper and checks that lookups ignore case.
 * PccBranches is bound directly, while capabilities are read as a plain Set and then copied into
 * Capabilities.
 */
package com.zendanix.edge.ice.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.dataformat.xml.XmlMapper;

import java.io.StringReader;
import java.util.Set;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

import org.junit.jupiter.api.Test;

/**
 * The ICE sets as 017's IceServiceClient reads them (Jackson XmlMapper: the item elements become
 * the entries) and as ProfileService queries them (names compared ignoring case).
 */
class IceStringSetsTest {

	/**
	 * Gives XmlMapper a StAX stream reader over the literal XML instead of a string.
	 */
	private static XMLStreamReader reader(String xml) throws Exception {
		return XMLInputFactory.newFactory().createXMLStreamReader(new StringReader(xml));
	}

	@Test
	void branchesAreReadIntoTheSetAndFoundIgnoringCase() throws Exception {
		PccBranches branches = new XmlMapper().readValue(
				reader("<branches><branch>A1B2</branch><branch>C3D4</branch></branches>"), PccBranches.class);

		// The result equals a plain Set, so the repeated branch elements became the members and
		// the root element's name played no part.
		assertEquals(Set.of("A1B2", "C3D4"), branches);
		assertTrue(branches.containsIgnoreCase("c3d4"));
		assertFalse(branches.containsIgnoreCase("E5F6"));
		// A null query answers false rather than throwing.
		assertFalse(branches.containsIgnoreCase(null));
	}

	@Test
	@SuppressWarnings("unchecked")
	void capabilitiesReadAsPlainSetAreFoundIgnoringCase() throws Exception {
		Set<String> read = new XmlMapper().readValue(reader("<caps><cap>HotelBooking</cap></caps>"), Set.class);

		Capabilities capabilities = new Capabilities(read);

		assertEquals(1, capabilities.size());
		assertTrue(capabilities.containsIgnoreCase("HOTELBOOKING"));
		assertFalse(capabilities.containsIgnoreCase("CarBooking"));
	}
}
