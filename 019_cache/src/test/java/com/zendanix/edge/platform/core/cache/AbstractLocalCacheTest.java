/*
 * Tests AbstractLocalCache through a small file-backed subclass. Values are computed on a miss and
 * kept until they are older than the configured timeout; they are written to an XML file that a
 * new instance reads back, and a default timeout applies when the key is missing. The bundle's
 * Activator is started once, with a config proxy that reads the timeout from a static field each
 * test sets.
 */
package com.zendanix.edge.platform.core.cache;

import com.zendanix.edge.testsupport.OsgiTestSupport;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.thoughtworks.xstream.XStream;
import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.config.base.ConfigKeyNotFoundException;
import com.zendanix.edge.platform.core.logging.ILoggerService;

class AbstractLocalCacheTest {

	private static final String TIMEOUT_KEY = "cacheTimeout";

	/** Answer of the configuration for TIMEOUT_KEY; null means the key is missing. */
	private static String configuredTimeout;

	/**
	 * A new directory for each test, so no test sees another's data file.
	 */
	@TempDir
	Path dir;

	@BeforeAll
	static void startBundle() throws Exception {
		OsgiTestSupport osgi = new OsgiTestSupport();
		osgi.services.put(ILoggerService.class.getName(), OsgiTestSupport.noop(ILoggerService.class));
		osgi.services.put(IConfigService.class.getName(), OsgiTestSupport.proxy(IConfigService.class, (name, args) -> {
			// Only the timeout key through getLocalProperty is answered, and only while
			// configuredTimeout is set; every other call throws ConfigKeyNotFoundException, as for
			// a missing key.
			if (name.equals("getLocalProperty") && TIMEOUT_KEY.equals(args[0]) && configuredTimeout != null) {
				return configuredTimeout;
			}
			throw new ConfigKeyNotFoundException(String.valueOf(args[0]));
		}));
		new Activator().start(osgi.context);
	}

	static final class Holder implements CacheDataHolder<String> {
		final String data;
		/**
		 * Creation time in milliseconds; age subtracts from it so the test need not wait.
		 */
		long timestamp = System.currentTimeMillis();

		Holder(String data) {
			this.data = data;
		}

		public long getTimestamp() {
			return timestamp;
		}

		public String getCacheData() {
			return data;
		}
	}

	/** A cache in the shape of the program's one: file-backed, timeout from the configuration. */
	static final class TestCache extends AbstractLocalCache<String> {
		static File file;
		int computed;

		String get(String key) {
			return getCacheData(key);
		}

		/**
		 * Reaches the entry through the cache's messages map; the cast holds because
		 * createCacheHolder makes every entry a Holder.
		 */
		void age(String key, long seconds) {
			((Holder) messages.get(key)).timestamp -= seconds * 1000;
		}

		protected String getTimoutConfig(IConfigService configService) throws ConfigKeyNotFoundException {
			return configService.getLocalProperty(TIMEOUT_KEY, "com.zendanix.edge.platform.core.cache");
		}

		protected File getDataFile() {
			return file;
		}

		/**
		 * The aliases give the file short element names, and allowTypes lets XStream create Holder
		 * objects when reading the file back.
		 */
		protected void setDataFileMapping(XStream xStream) {
			xStream.alias("testDataMap", Map.class);
			xStream.alias("testDataHolder", Holder.class);
			xStream.allowTypes(new Class[] { Holder.class });
		}

		/**
		 * Each value carries the running count, so k#1 is a first computation and k#2 a
		 * recomputation.
		 */
		protected String computeValue(String value) {
			computed++;
			return value + "#" + computed;
		}

		protected CacheDataHolder<String> createCacheHolder(String data) {
			return new Holder(data);
		}
	}

	private TestCache cache(String timeout) {
		configuredTimeout = timeout;
		TestCache.file = dir.resolve("cache.xml").toFile();
		return new TestCache();
	}

	@Test
	void keepsAnEntryWithinItsTimeoutAndRecomputesItAfter() {
		TestCache cache = cache("60");
		assertEquals("k#1", cache.get("k"));
		cache.age("k", 59);
		assertEquals("k#1", cache.get("k"));

		// The entry is now 61 seconds old, past the 60-second timeout, so k#2 is computed.
		cache.age("k", 2);
		assertEquals("k#2", cache.get("k"));
		assertEquals(2, cache.computed);
	}

	@Test
	void computedEntriesAreReadBackFromTheFileByTheNextInstance() {
		cache("60").get("k");

		// Reads k#1 without computing, so the first instance had written the file by the time its
		// get returned.
		TestCache reloaded = cache("60");
		assertEquals("k#1", reloaded.get("k"));
		assertEquals(0, reloaded.computed);
	}

	@Test
	void missingTimeoutKeyMeans46HoursAndAnUnreadableFileAnEmptyCache() throws Exception {
		TestCache cache = cache(null);
		cache.get("k");
		// With no timeout configured, 45 hours is still fresh and 47 hours is stale, which places
		// the default between them.
		cache.age("k", 45 * 3600);
		assertEquals("k#1", cache.get("k"));
		cache.age("k", 2 * 3600);
		assertEquals("k#2", cache.get("k"));

		// A truncated document; the next instance starts empty and computes k#1 instead of
		// failing.
		Files.writeString(TestCache.file.toPath(), "<testDataMap><entry>");
		TestCache fresh = cache("60");
		assertEquals("k#1", fresh.get("k"));
	}
}
