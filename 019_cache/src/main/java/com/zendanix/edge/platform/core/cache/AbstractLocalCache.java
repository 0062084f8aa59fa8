package com.zendanix.edge.platform.core.cache;

import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.config.base.ConfigKeyNotFoundException;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.XStreamException;
import com.thoughtworks.xstream.io.xml.MXParserDriver;
import com.thoughtworks.xstream.security.AnyTypePermission;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Class is responsible for storing cache object locally.
 * Cache functionality details are described in extending classes.
 */
public abstract class AbstractLocalCache <T> {

	/**
	 * Resolved once, when this class is first loaded, through the shared Activator.
	 */
	static final ILoggerService logger = Activator.getDefault().getLoggerService();

	protected Map<String, CacheDataHolder<T>> messages;
	
	/**
	 * Constructor
	 */
	protected AbstractLocalCache() {
		// Runs getDataFile and setDataFileMapping from this constructor, before any subclass
		// constructor body has run.
		initStorage();
	}
	
	/**
	 * Loads cached messages from local storage and put them into messages map
	 */
	protected void initStorage() {
		messages = loadCacheData();
	}
	
	/**
	 * Returns null when the key is missing, so the 46-hour default applies.
	 */
	protected String getTimeout() {
		String result = null;
		try {
			IConfigService configService = Activator.getDefault().getConfigService();
			result = getTimoutConfig(configService);
		} catch (ConfigKeyNotFoundException e) {
			logger.warning("Couldn't retrieve a timeout property from configuration", e);
		}
		return result;
	}
	
	protected abstract String getTimoutConfig(IConfigService configService) throws ConfigKeyNotFoundException ;
	
	
	/**
	 * Get expiration time - 46 hours by default. The timeout in seconds is taken from the configuration.
	 */
	protected long getExpirationTime() {
		// Returns a cutoff in epoch milliseconds, not a duration. With a timeout of 3600, the
		// cutoff is one hour before now. A non-numeric config value makes parseInt throw
		// NumberFormatException, which is not caught here.
		String timeoutStrs = getTimeout();
		int timeout;
		if(timeoutStrs != null) {
			timeout = Integer.parseInt(timeoutStrs);
		} else {
			// 46 * 3600 = 165600 seconds.
			int timeout46hours = 165600;	// 46 hours by default
			timeout = timeout46hours;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.SECOND, -timeout);
		return calendar.getTime().getTime();
	}
	
	/**
	 * Stores messages map to local storage
	 */
	protected void storeWholeCache(Map<String, CacheDataHolder<T>> messages) {
		// FileOutputStream truncates the file, so each call rewrites the whole cache. Failures are
		// only logged, and the in-memory map stays as it is.
		String data = "";
		File dataFile = getDataFile();
		if(dataFile != null) {
			try (
		        OutputStreamWriter outWriter = new OutputStreamWriter(new FileOutputStream(dataFile), "UTF8");
		        BufferedWriter writer = new BufferedWriter(outWriter);
		     ){			
				XStream xStream = new XStream(new MXParserDriver());
				xStream.addPermission(AnyTypePermission.ANY);
				xStream.setClassLoader(getClass().getClassLoader());
				setDataFileMapping(xStream);
				
				data = xStream.toXML(messages);
				writer.write(data);

			} catch (IOException e) {
				logger.warning("Problem with saving cache data to local storage", e);
			} catch (XStreamException xStreamException) {
				logger.warning("Problem with serializing cache data object", xStreamException);
			} 
		} else  {
			logger.info("Not store cache to file because file is null");
		}
	}
	
	/**
	 * Returns application data file 
	 */
	protected abstract File getDataFile();
	
	/**
	 * Sets file mapping for data file
	 * @param xStream
	 */
	protected abstract void setDataFileMapping(XStream xStream);
	
	/**
	 * Loads cached data from local storage, if such file exists and can be read.
	 */
	@SuppressWarnings("unchecked")
	protected Map<String, CacheDataHolder<T>> loadCacheData() {
		// An empty map is returned when the file is absent, unreadable or fails to parse, so a bad
		// file only costs recomputation.
		Map<String, CacheDataHolder<T>> result = new HashMap<>();
		File dataFile = getDataFile();
		if(dataFile != null && dataFile.canRead()) {
			XStream xStream = new XStream(new MXParserDriver());
			// Only the listed types, primitives and null may be read back. A new cached type must
			// be added to this list, or loading fails and the cache starts empty.
			xStream.addPermission(NoTypePermission.NONE);
			xStream.addPermission(NullPermission.NULL);
			xStream.addPermission(PrimitiveTypePermission.PRIMITIVES);
			xStream.allowTypesByWildcard(new String[] {
					"com.zendanix.edge.platform.core.domain.ads.AdsSapData",
					"com.zendanix.edge.platform.core.domain.profile.ProfileData",
					"com.zendanix.edge.platform.core.domain.profile.ExtProfileData",
					"com.zendanix.edge.platform.core.sso.internal.DataHolder",
					"java.lang.*",
					"java.util.Map"
			});
			xStream.setClassLoader(getClass().getClassLoader());
			setDataFileMapping(xStream);
		
			try (FileInputStream dataStream = new FileInputStream(dataFile)) {
				// The root element must deserialize to a HashMap.
				result = (HashMap<String, CacheDataHolder<T>>)xStream.fromXML(dataStream);
			} catch (IOException e) {
				logger.warning("Cannot retrieve ads SAP data from local storage", e);
			} catch (XStreamException e) {
				logger.warning("Cannot retrieve ads SAP data from local storage", e);
			}
		}
					
		return result;
	}
	
	/**
	 * Returns true only when an entry existed and was removed. The boundary is inclusive, so a
	 * timestamp equal to the cutoff counts as expired.
	 */
	protected boolean removeExpiredMessage(String value) {
		boolean result = false;
		CacheDataHolder<T> message = messages.get(value);
		long expirationTime = getExpirationTime();
		/* If message exists then check its time. If time of the message exceeding the expiration time then delete this message from the messages
		 */ 
		if(message != null && message.getTimestamp() <= expirationTime) {
			messages.remove(value);
			result = true;
		}
		return result;
	}
	
	protected T getCacheData(String value) {
		T result = null;
		/* First verification:
		 * - check if messages contain a message identified by value
		 * 
		 * Second verification:
		 * - check if the message identified by value exists and its expiration time:
		 * 	- when expired then remove this message from the messages
		 */ 
		if(!messages.containsKey(value) || removeExpiredMessage(value)) {
			logger.info("Retrieving cache data for value: " + value);
			// compute the cache data for this value
			result = computeValue(value);
		
			// Cache this information for future call
			CacheDataHolder<T> holder = createCacheHolder(result);
			messages.put(value, holder);
			// Store the whole messages to a local storage
			storeWholeCache(messages);
		} else {
			/* If message exists and not expired then retrieve data from the messages
			 */ 
			logger.finest("Using cache data from the local store for value:" + value);
			result = messages.get(value).getCacheData();
		}
		
		return result;
	}
	
	/**
	 * Computes the data to cache for specified value
	 * @param value - Identifies a data
	 */
	protected abstract T computeValue(String value);
	
	/**
	 * Creates a cache holding wrapper for cache data
	 * @param data - cache data
	 * @return subclass of a cache data holder 
	 */
	protected abstract CacheDataHolder<T> createCacheHolder(T data);
}
