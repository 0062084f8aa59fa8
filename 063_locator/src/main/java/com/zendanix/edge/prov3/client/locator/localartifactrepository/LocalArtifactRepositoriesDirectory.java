/*
 * Finds the local artifact repositories directory by trying three sources in turn: a locator file
 * property, then a local config property, then the default path given to the constructor. Each of
 * the first two is used only when its value is non-empty and names an existing path. The default
 * is created with mkdirs when it is missing. The result is null when all three fail, and each step
 * logs why it was passed over.
 */
package com.zendanix.edge.prov3.client.locator.localartifactrepository;

import com.zendanix.edge.platform.core.config.base.ConfigKeyNotFoundException;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.prov3.client.locator.Activator;
import com.zendanix.edge.prov3.client.locator.Locator;

import java.io.File;
import java.util.Properties;

public class LocalArtifactRepositoriesDirectory {   
	/**
	 * Fetched once at class initialization through Activator.getDefault(), so this class must
	 * first be loaded while the bundle is started.
	 */
	public static ILoggerService logger = Activator.getDefault().getLoggerService();
	public static final String LOCAL_ARTIFACT_REPOSITORIES_PROPERTY_NAME = "localArtifactRepositories";
	/**
	 * Full locator key: "com.zendanix.edge.prov2.client.downloader.localArtifactRepositories".
	 */
	public static final String LOCAL_ARTIFACT_REPOSITORIES_LOCATOR_PROPERTY_NAME = "com.zendanix.edge.prov2.client.downloader."+LOCAL_ARTIFACT_REPOSITORIES_PROPERTY_NAME;

	/**
	 * May be null; getDirectory then returns null when neither property yields an existing path.
	 */
	private String defaultPath = null;
	
	/**
	 * Constructor
	 */
	public LocalArtifactRepositoriesDirectory(String defaultPath) {
		this.defaultPath = defaultPath;
	}
	
	/**
	 * Returns location of local artifact repository directory. Reads path from the following destinations (in order of priority): 
	 * com.zendanix.edge.prov2.client.downloader.localArtifactRepositories from Locator
	 * localArtifactRepositories from local properties
	 * defaultLocalArtifactRepositoriesDirectory 
	 * @return location of local artifact repositories
	 */
	public File getDirectory() {
		File localArtifactRepositoriesDirectory = getLocalArtifactRepositoriesDirectoryFromLocator();
		// Each fallback runs only when the previous source gave null, so a valid locator value
		// always wins over the local property and the default.
		if (localArtifactRepositoriesDirectory == null) {
			logger.info("Locator property "+LOCAL_ARTIFACT_REPOSITORIES_LOCATOR_PROPERTY_NAME+" not present or related path doesn't exist. Trying to use local property.");
			localArtifactRepositoriesDirectory = getLocalArtifactRepositoriesDirectoryFromCM();
		}
		if (localArtifactRepositoriesDirectory == null) {
			logger.info("Locator and local properties not set or related paths didn't exist. Using default location.");
			localArtifactRepositoriesDirectory = getDefaultLocalArtifactRepositoriesDirectory();
		}
		return localArtifactRepositoriesDirectory;
	}
	
	private File getLocalArtifactRepositoriesDirectoryFromLocator() {
		File localArtifactRepositoriesDirectory = null;
		String localArtifactRepositoriesProperty = null;	
		// Locator.getProperties caches the parsed file in a static field, so only the first call
		// reads the disk; it returns null when no locator file exists.
		Properties locatorProperties = new Locator().getProperties();
		if (locatorProperties != null) {
			localArtifactRepositoriesProperty = locatorProperties.getProperty(LOCAL_ARTIFACT_REPOSITORIES_LOCATOR_PROPERTY_NAME);
			// An empty value counts as unset.
			if(localArtifactRepositoriesProperty != null && !localArtifactRepositoriesProperty.equals("")){
					localArtifactRepositoriesDirectory = new File(localArtifactRepositoriesProperty);
					// exists() accepts any existing path, not only a directory.
					if(localArtifactRepositoriesDirectory.exists()){
						logger.info("Locator property "+LOCAL_ARTIFACT_REPOSITORIES_LOCATOR_PROPERTY_NAME+" is equal to "+localArtifactRepositoriesProperty);
					} else {
						localArtifactRepositoriesDirectory = null;
						logger.info("Locator property "+LOCAL_ARTIFACT_REPOSITORIES_LOCATOR_PROPERTY_NAME+" present but related path doesn't exist. Ignoring property");
					}					
			}
		}
		return localArtifactRepositoriesDirectory;
	}
	
	private File getLocalArtifactRepositoriesDirectoryFromCM() {
		File localArtifactRepositoriesDirectory = null;
		String localArtifactRepositoriesProperty = null;
		try {
			// A missing key throws ConfigKeyNotFoundException, which is caught and logged below,
			// leaving the value null so the default is tried next.
			localArtifactRepositoriesProperty =Activator.getDefault().getConfigService().getLocalProperty(LOCAL_ARTIFACT_REPOSITORIES_PROPERTY_NAME, "com.zendanix.edge.prov3.client.locator");
		} catch (ConfigKeyNotFoundException e) {
			logger.info("Local property "+LOCAL_ARTIFACT_REPOSITORIES_PROPERTY_NAME+" not defined.");
		}
		if(localArtifactRepositoriesProperty != null && !localArtifactRepositoriesProperty.equals("")){
				localArtifactRepositoriesDirectory = new File(localArtifactRepositoriesProperty);	
				if(localArtifactRepositoriesDirectory.exists()){
					logger.info("Local property "+LOCAL_ARTIFACT_REPOSITORIES_PROPERTY_NAME+" is equal to "+localArtifactRepositoriesProperty);
				} else {
					localArtifactRepositoriesDirectory = null;
					logger.info("Local property "+LOCAL_ARTIFACT_REPOSITORIES_PROPERTY_NAME+" defined but related path doesn't exist .");
				}
		}	
		return localArtifactRepositoriesDirectory;
	}
	
	private File getDefaultLocalArtifactRepositoriesDirectory() {
		File localArtifactRepositoriesDirectory = null;
		if(defaultPath != null){
			localArtifactRepositoriesDirectory = new File(defaultPath);
			logger.info("Default location is "+localArtifactRepositoriesDirectory);
			if (!localArtifactRepositoriesDirectory.exists()) {
				// mkdirs also creates missing parent directories; false means the path was not
				// created, and the default is then dropped to null.
				boolean status = localArtifactRepositoriesDirectory.mkdirs();
				logger.info("Default location "+localArtifactRepositoriesDirectory+" desn't exist. Creating that directory, status = "+status);
				if(!status){ // if not created - local artifact repos is null
					localArtifactRepositoriesDirectory = null;
					logger.info("Can't create directory for default path.");
				}
			}
		} else {
			// Without a default path no directory is created, so this method returns null.
			logger.info("Default path is null.");
		}
		return localArtifactRepositoriesDirectory;
	}
}
