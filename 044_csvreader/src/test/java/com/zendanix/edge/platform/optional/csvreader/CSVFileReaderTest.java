/*
 * Checks CSVFileReader.getDataFromFile on text held in memory. The first line is a header and
 * yields no row, and a quoted field may hold a comma. A file that breaks part way returns the rows
 * read before the break and logs a warning. The logger is a dynamic proxy that records the first
 * argument of each warning call in warnings, so the tests can count what was logged.
 */
package com.zendanix.edge.platform.optional.csvreader;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zendanix.edge.platform.core.logging.ILoggerService;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class CSVFileReaderTest {

	private final List<String> warnings = new ArrayList<>();

	/**
	 * Every logger method other than warning is accepted and returns null, so only warnings are
	 * observed; JUnit builds a new instance per test, so the list starts empty each time.
	 */
	private final ILoggerService logger = (ILoggerService) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] { ILoggerService.class }, (proxy, method, args) -> {
				if (method.getName().equals("warning")) {
					warnings.add((String) args[0]);
				}
				return null;
			});

	private List<String[]> read(String csv) {
		return new CSVFileReader(logger).getDataFromFile(new ByteArrayInputStream(csv.getBytes()));
	}

	@Test
	void readsTheRowsAfterTheHeader() {
		// Three lines give two rows because the header is dropped, and the quotes around Krakow,
		// PL keep its comma inside one field.
		List<String[]> rows = read("code,name\nKRK,\"Krakow, PL\"\nNCE,Nice\n");

		assertEquals(2, rows.size());
		assertArrayEquals(new String[] { "KRK", "Krakow, PL" }, rows.get(0));
		assertArrayEquals(new String[] { "NCE", "Nice" }, rows.get(1));
		assertEquals(0, warnings.size());
	}

	@Test
	void brokenFileGivesTheRowsReadBeforeAndIsLogged() {
		assertEquals(0, read("").size());

		// The quote opened before Nice is never closed, so reading stops at that row and only KRK
		// comes back; across the empty read and this one exactly one warning is logged.
		List<String[]> rows = read("code,name\nKRK,Krakow\nNCE,\"Nice\n");
		assertEquals(1, rows.size());
		assertArrayEquals(new String[] { "KRK", "Krakow" }, rows.get(0));
		assertEquals(1, warnings.size());
	}
}
