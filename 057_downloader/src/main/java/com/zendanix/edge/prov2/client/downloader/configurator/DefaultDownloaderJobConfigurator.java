/*
 * Supplies the downloader job's timing settings in milliseconds, reading each one from the
 * downloader component's local configuration and falling back to a built-in default when the key
 * is absent. Every getter passes its key and default to one private helper, which asks the service
 * returned by getConfigService on each call, so no value is cached here. The class is abstract and
 * leaves getTargetDirectory to subclasses, which may also override getConfigService to change
 * where values come from.
 */
package com.zendanix.edge.prov2.client.downloader.configurator;

import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.config.base.ConfigKeyNotFoundException;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.prov2.client.downloader.Activator;

/**
 * Default implementation of {@link IDownloaderJobConfigurator}  
 */
public abstract class DefaultDownloaderJobConfigurator implements IDownloaderJobConfigurator {

    /**
     * Fetched once when the class is loaded, from the Activator's default instance at that moment.
     */
    protected static ILoggerService logger = Activator.getDefault().getLoggerService();

    private static final long DOWNLOAD_REATTEMPT_PERIOD = 60000L; // 1 minute
    private static final long LOCK_PERIOD = 10 * 60000L; // 10 minutes
    private static final long CHUNK_DOWNLOAD_PERIOD = 10000L; // 10 seconds
    private static final int CONNECT_TIMEOUT = 10000; // 10 seconds
    private static final int READ_TIMEOUT = 20000; // 20 seconds
    private static final long JOB_SCHEDULE_DELAY = 5 * 60000L; // 5 minutes
    private static final long JOB_RESCHEDULE_DELAY = 60 * 60000L; // 1 hour

    /**
     * @see com.zendanix.edge.prov2.client.downloader.configurator.IDownloaderJobConfigurator#getConnectTimeout()
     */
    @Override
    public int getConnectTimeout() {
        // The setting is read as a long and narrowed with intValue, so only values within the int
        // range come through unchanged.
        return getDownloaderProperty("connectTimeout", CONNECT_TIMEOUT ).intValue();
    }

    /**
     * @see com.zendanix.edge.prov2.client.downloader.configurator.IDownloaderJobConfigurator#getReadTimeout()
     */
    @Override
    public int getReadTimeout() {
        return getDownloaderProperty("readTimeout", READ_TIMEOUT).intValue();
    }

    /**
     * @see com.zendanix.edge.prov2.client.downloader.configurator.IDownloaderJobConfigurator#getDownloadReattemptPeriod()
     */
    @Override
    public long getDownloadReattemptPeriod() {
        return getDownloaderProperty("downloadReattemptPeriod", DOWNLOAD_REATTEMPT_PERIOD );
    }

    /**
     * @see com.zendanix.edge.prov2.client.downloader.configurator.IDownloaderJobConfigurator#getLockPeriod()
     */
    @Override
    public long getLockPeriod() {
        return getDownloaderProperty("lockPeriod", LOCK_PERIOD );
    }

    /**
     * @see com.zendanix.edge.prov2.client.downloader.configurator.IDownloaderJobConfigurator#getChunkDownloadPeriod()
     */
    @Override
    public long getChunkDownloadPeriod() {
        return getDownloaderProperty("chunkDownloadPeriod", CHUNK_DOWNLOAD_PERIOD );
    }
    
    /**
     * @see com.zendanix.edge.prov2.client.downloader.configurator.IDownloaderJobConfigurator#getJobScheduleDelay()
     */
    @Override
    public long getJobScheduleDelay() {
        return getDownloaderProperty("jobScheduleDelay", JOB_SCHEDULE_DELAY );
    }
    
    /**
     * @see com.zendanix.edge.prov2.client.downloader.configurator.IDownloaderJobConfigurator#getJobReScheduleDelay()
     */
    @Override
    public long getJobReScheduleDelay() {
        return getDownloaderProperty("jobRescheduleDelay", JOB_RESCHEDULE_DELAY);
    }
    
    /**
     * Reads a local downloader property, falling back to the given default when the key is missing.
     */
    private Long getDownloaderProperty( String key, long defaultValue ){
        
        try {
            // Every key is looked up under the same component name, so all seven settings share
            // one namespace.
            return getConfigService().getLocalPropertyAsLong(key, "com.zendanix.edge.prov2.client.downloader");
        } catch (ConfigKeyNotFoundException e) {
            // Only a missing key selects the default; any other exception from the config service
            // passes to the caller.
            return defaultValue;
        } 
    }
    
    protected IConfigService getConfigService() {
        // Resolved through the Activator on every call rather than stored in a field.
        return Activator.getDefault().getConfigService();
    }
}
