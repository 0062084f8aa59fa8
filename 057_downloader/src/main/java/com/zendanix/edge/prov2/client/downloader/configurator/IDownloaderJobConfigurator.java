package com.zendanix.edge.prov2.client.downloader.configurator;

import java.io.File;

/**
 * Configuration of the downloader job.
 * 
 *    Default implementation {@link DefaultDownloaderJobConfigurator}
 */
public interface IDownloaderJobConfigurator {

	/**
	 * Target directory for downloads
	 */
	File getTargetDirectory();
	
	/**
	 * connection timeout in millis
	 */
	int getConnectTimeout();
	
	/**
	 * Reading timeout in millis
	 */
	int getReadTimeout();

	/**
	 * Period in millis  to re-attempt download of the bundle
	 */
	long getDownloadReattemptPeriod();
	
	/**
	 * Lock period of bundle state in millis.
	 */
	long getLockPeriod();

	/**
	 * Period in millis for asserting if download is still alive 
	 */
	long getChunkDownloadPeriod();
	
	/**
	 * Delay in millis for scheduling 1st job  
	 */
	long getJobScheduleDelay();
    
    /**
     * Delay in millis for scheduling job repeats  
     */
    long getJobReScheduleDelay();
}
