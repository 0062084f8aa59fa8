/*
 * Updates one named p2 profile toward the blueprint root IU. prepareProvisioningPlan asks the
 * planner to add that IU and remove the profile's current product IU, and applyProvisioningPlan
 * runs the resulting plan through the engine. Both phases call loadUpdateSites first. It reads the
 * update-site list and fallback mappings from the blueprint root IU's properties, probes each host
 * over HTTP, swaps unreachable hosts for reachable fallbacks, and replaces the repository
 * manager's known repositories with the result. The profile, the blueprint root IU with its
 * properties, and the update-site array are cached in fields; clearProfile drops only the profile.
 */
package com.zendanix.edge.prov2.client.p2;

import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.rest.IRestService;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.equinox.internal.p2.core.AgentLocation;
import org.eclipse.equinox.internal.p2.engine.InstallableUnitOperand;
import org.eclipse.equinox.internal.p2.engine.Profile;
import org.eclipse.equinox.internal.p2.engine.ProvisioningPlan;
import org.eclipse.equinox.internal.p2.metadata.IRequiredCapability;
import org.eclipse.equinox.internal.p2.metadata.InstallableUnit;
import org.eclipse.equinox.internal.p2.metadata.RequiredCapability;
import org.eclipse.equinox.internal.p2.repository.CacheManager;
import org.eclipse.equinox.internal.p2.repository.Transport;
import org.eclipse.equinox.internal.provisional.p2.director.PlanExecutionHelper;
import org.eclipse.equinox.p2.core.ProvisionException;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.engine.IProfileRegistry;
import org.eclipse.equinox.p2.engine.IProvisioningPlan;
import org.eclipse.equinox.p2.engine.PhaseSetFactory;
import org.eclipse.equinox.p2.engine.ProvisioningContext;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.metadata.IProvidedCapability;
import org.eclipse.equinox.p2.metadata.MetadataFactory;
import org.eclipse.equinox.p2.metadata.Version;
import org.eclipse.equinox.p2.metadata.VersionRange;
import org.eclipse.equinox.p2.planner.IPlanner;
import org.eclipse.equinox.p2.planner.IProfileChangeRequest;
import org.eclipse.equinox.p2.query.CollectionResult;
import org.eclipse.equinox.p2.query.IQuery;
import org.eclipse.equinox.p2.query.IQueryResult;
import org.eclipse.equinox.p2.query.IQueryable;
import org.eclipse.equinox.p2.query.QueryUtil;
import org.eclipse.equinox.p2.repository.IRepositoryManager;
import org.eclipse.equinox.p2.repository.artifact.IArtifactRepository;
import org.eclipse.equinox.p2.repository.artifact.IArtifactRepositoryManager;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepositoryManager;

/**
 * getBlueprintRootIU here returns the blueprintRootIu field, and getBlueprintRootIuProperties
 * throws a ProvisionException when that yields null, so every update-site method depends on that
 * IU being available.
 */
public class ProvisioningProfile {
	
	/**
	 * Resolved once at class load from the bundle activator, so the activator must be running
	 * before this class is first touched.
	 */
	protected static ILoggerService logger = Activator.getDefault().getLoggerService();
	protected ProvisioningService provisioningService;
	private String profileName;
	private String productName;
	private String launcherBranding;	
	private String installFolder;		
	private Properties properties;	
	private boolean isUpdateInHistory;
	/**
	 * Rebuilt by every initUpdateSites call, and loadUpdateSites makes that call on each run;
	 * getUpdateSites only initialises it while it is still null.
	 */
	private String[] updateSites;
	/**
	 * Filled lazily by getBlueprintRootIuProperties. prepareProfileChangeRequest adds this field
	 * to its request, which relies on loadUpdateSites having populated it just before.
	 */
	private IInstallableUnit blueprintRootIu;
	private Map<String, String> blueprintRootIuProperties;
	/**
	 * Cached result of getProfile; clearProfile resets it so the next getProfile goes back to the
	 * registry.
	 */
	private IProfile profile;
	protected Properties provisioningProperties;
	protected static final String BLUEPRINT_ROOT_IU_UPDATESITES_PROPERTY = "com.zendanix.edge.prov2.updatesites";
	/**
	 * Value is semicolon-separated "host,fallback" pairs, parsed by
	 * getFallbackUpdateSitesMappings.
	 */
	protected static final String BLUEPRINT_ROOT_IU_FALLBACK_MAPPINGS_PROPERTY = "com.zendanix.edge.prov2.mappings";
	/**
	 * Key in the constructor properties naming a directory; each of its immediate subdirectories
	 * is loaded as an artifact repository.
	 */
	protected static final String PROVISIONING_PROFILE_PROPERTY_LOCAL_ARTIFACT_REPOSITORIES = "com.zendanix.edge.prov2.client.p2|localArtifactRepositories";
	public static final String PROVISIONING_PROFILE_PROPERTY_CACHE_PATH = "com.zendanix.edge.prov2.client.p2|cache";
	/**
	 * Inclusion-rule value recorded for the synthetic product IU that fixProv3Profile installs.
	 */
	private static final String INCLUSION_RULES_STRICT = "STRICT";
	/**
	 * Version given to the synthetic product IU and to the capability it provides.
	 */
	private static final Version DEFAULT_VERSION = Version.create("1.0.0");
	public static final String DEFAULT_PROFILE_NAME = "DefaultProfile";
		
	public ProvisioningProfile(ProvisioningService provisioningService, String profileName, String productName, String launcherBranding, 
			boolean isUpdateInHistory, Properties properties 
			) {
		logger.info("Creating Provisioning Profile: " + "launcherBranding: " + launcherBranding + ", profileName:" + profileName + ", productName=" + productName);
		this.provisioningService = provisioningService;		
		this.profileName = profileName;		
		this.productName = productName;			
		this.isUpdateInHistory = isUpdateInHistory;
		this.properties = properties;
		// Points at this profile's own file inside the agent's profile registry.
		// fixProfileProperties compares the profile's install-folder property against exactly this
		// string.
		this.installFolder = provisioningService.getAgentLocation() + "/org.eclipse.equinox.p2.engine/profileRegistry/" + profileName + ".profile";
		logger.info("Creating Provisioning Profile: " + "installFolder: " + installFolder);
		this.launcherBranding = launcherBranding;
		
		// Runs after properties is assigned, because registerCacheManagerService reads it.
		this.registerCacheManagerService();
	}	
	
	public ProvisioningService getProvisioningService() {
		return provisioningService;
	}
	
	public boolean isUpdateInHistory() {
		return isUpdateInHistory;
	}

	/**
	 * This gets the profile folder 
	 */
	public String getInstallFolder() {
		return installFolder;
	}

	public String getProfileName() {
		return profileName;
	}

	public String getProductName() {
		return productName;
	}

	/*
	 *  Get the Provisioning Context of the Product's update sites
	 */
	protected ProvisioningContext getProvisioningContext() throws ProvisionException {
		return provisioningService.getProvisioningContext();
	}
	/*
	 *  Cache the profile
	 *  Using a soft reference to keep the profile in memory from Equinox Framework (Lost Reference)
	 */
	public IProfile getProfile() throws ProvisionException {
		// The profile is resolved only once per instance and kept until clearProfile. On later
		// calls the cached object is returned even if the registry has changed since.
		if (profile == null) {
			IProfileRegistry profileRegistry = provisioningService.getProfileRegistry();
        	try {
				// Reaches the registry's private "profiles" cache by reflection so the registry's
				// own copy can be seeded below.
				Field field = profileRegistry.getClass().getDeclaredField("profiles");
				if (field == null) {
					profile = profileRegistry.getProfile(profileName);
				} else {
	            	field.setAccessible(true);
					Object obj = field.get(profileRegistry);
					// A null cache means the registry has not loaded its profiles yet. This branch
					// reads only the newest stored timestamp of this profile and keeps a snapshot
					// for this object. It then installs a soft-referenced map holding just the
					// registry's copy as the registry cache.
					if (obj == null) {
						Map<String, Profile> profilesMap = new HashMap<>();
						// Copying/Cloning profile object
						long[] timestamps = profileRegistry.listProfileTimestamps(profileName);
						// With no stored timestamps the seeded map stays empty and profile remains
						// null, which createProfile treats as "profile absent".
						if (timestamps.length > 0) {
							long timestamp = timestamps[timestamps.length - 1];
							Profile registryProfile = (Profile) profileRegistry.getProfile(profileName, timestamp);
							profile = registryProfile.snapshot();
							profilesMap.put(profileName, registryProfile);
						}
						field.set(profileRegistry, new SoftReference<>(profilesMap));
					} else {
						profile = profileRegistry.getProfile(profileName);
					}	
					field.setAccessible(false);
				}								
			} catch (NoSuchFieldException | SecurityException | IllegalAccessException e) {
				logger.severe("Unable to read or modify 'profiles' field in ProfileRegistry object: ", e);
			}			
		}
		return profile;		
	}
	
	/*
	 *  Get the blueprint root IU update sites
	 */
	public String[] getUpdateSites() throws ProvisionException {
		if (updateSites == null)
			initUpdateSites();
		return updateSites;
	}	
	
	/*
	 *  Get the values of the Blueprint Root IU properties
	 */
	public Map<String, String> getBlueprintRootIuProperties() throws ProvisionException {
		logger.info("Getting Blueprint Root IU Properties, blueprintRootIuProperties=" + blueprintRootIuProperties);
		// The first successful call resolves the IU and caches its properties; later calls reuse
		// the cached map without looking at the IU again.
		if (blueprintRootIuProperties == null) {
			if (blueprintRootIu == null)
				blueprintRootIu = getBlueprintRootIU();
			if (blueprintRootIu == null)
				throw new ProvisionException(new Status(IStatus.ERROR, "com.zendanix.edge.prov2.client.p2", "Unable to obtain blueprint root IU"));
			blueprintRootIuProperties = blueprintRootIu.getProperties();
		}
		return blueprintRootIuProperties;
	}

	/**
	 * Get the blueprint root IU
	 * 
	 * @return the blueprint root IU, or null if no blueprint is available
	 * @throws ProvisionException
	 */
	protected IInstallableUnit getBlueprintRootIU() throws ProvisionException {
		return blueprintRootIu;
	}	

	//
	// Local artifact repositories	
	//
	
	private List<IArtifactRepository> loadLocalArtifactRepositories(IArtifactRepositoryManager artifactRepositoryManager, File localArtifactRepositoriesDirectory) {
		// Returns an empty list when the directory is null. A subdirectory that fails to load is
		// logged and skipped, so one bad repository does not stop the rest.
		List<IArtifactRepository> artifactRepositories = new ArrayList<>();
		logger.info("Loading local artifacts repositories from " + localArtifactRepositoriesDirectory);
		if (localArtifactRepositoriesDirectory != null) {
			for (File file: localArtifactRepositoriesDirectory.listFiles()) {
				if (file.isDirectory()) {
					logger.info("Loading local update site: " + file);
					try {
						artifactRepositories.add(artifactRepositoryManager.loadRepository(file.toURI(), new NullProgressMonitor()));
					} catch (ProvisionException e) {
						logger.severe("Unable to load local update site: " + file, e);
					}
				} else {
					logger.info("File " + file + " is not a directory");
				}
			}
		} else {
			logger.info("Local update sites directory is null.");
		}		
		return artifactRepositories;
	}	

	protected List<IArtifactRepository> loadLocalArtifactRepositories() throws ProvisionException {
		// The directory is null when the constructor properties lack the key or the path does not
		// exist.
		return loadLocalArtifactRepositories(provisioningService.getArtifactRepositoryManager(), getLocalArtifactRepositoriesDirectory());
	}
	
	/**
	 * Progress is split as 5 for building the site list, 5 for clearing, and 90 shared across the
	 * sites. With 3 sites each adds 30, for a total of 100.
	 */
	protected IStatus loadUpdateSites(IRepositoryManager<?> repositoryManager, IProgressMonitor monitor) {
		IStatus status = Status.OK_STATUS;
		try {
			// Re-running initUpdateSites here repeats the connectivity probes on every call, so
			// the site list reflects current reachability.
			initUpdateSites();
			monitor.worked(5);
			// Removing every known repository first leaves the manager knowing only the sites
			// added in this loop.
			clearKnownRepositories(repositoryManager);	
			monitor.worked(5);
			for (String site : updateSites) {
				URI uriSite = null;
				try {
					uriSite = new URI(site);
					repositoryManager.addRepository(uriSite);
					// The matching manager type decides which loadRepository is used; any other
					// manager type only gets the URI added.
					if(repositoryManager instanceof IMetadataRepositoryManager)
						((IMetadataRepositoryManager) repositoryManager).loadRepository(uriSite, new NullProgressMonitor());
		            else if(repositoryManager instanceof IArtifactRepositoryManager)
		            	((IArtifactRepositoryManager) repositoryManager).loadRepository(uriSite, new NullProgressMonitor());
				} catch (URISyntaxException e) {
					logger.severe("Unable to load repository " + uriSite, e);	
					// Rethrown as ProvisionException so the outer catch turns it into an ERROR
					// status; the sites after the bad one are not processed.
					throw new ProvisionException("Unable to load repository " + uriSite);
				}
				
				// Integer truncation can lose progress. With 7 sites, 90/7 is about 12.86, so each
				// site reports 12 and the total reaches only 84 of 90.
				double worked = (1.0/this.updateSites.length) * 90.0;
				monitor.worked((int)worked);				
			}
			monitor.done();
		} catch (ProvisionException e) {
			status = new Status(IStatus.ERROR, "com.zendanix.edge.prov2.client.p2", e.getMessage());
		}
		return status;		
	}
	
	/**
	 * Clear any existing repositories 
	 * 
	 */
	private void clearKnownRepositories(IRepositoryManager<?> repositoryManager) {
		// REPOSITORIES_ALL covers every known repository regardless of its enabled state.
		for (URI uri : repositoryManager.getKnownRepositories(IRepositoryManager.REPOSITORIES_ALL)) {
			repositoryManager.removeRepository(uri);				
		}		
	}
	
	/**
	 * Initialize update sites, checking availability and using fallback where needed
	 */
	protected void initUpdateSites() throws ProvisionException {
		
		logger.info("Initializing Update Sites");
		
		// Get update sites list
		updateSites = getUpdateSitesArray();			
		
		// List update sites that cannot be reached through network
		Set<String> unavailableHosts = listUnavailableHosts(updateSites);		
		
		// Get the fallback mappings from the blueprint root IU
		Map<String, String> fallbackUpdateSitesMappings = getFallbackUpdateSitesMappings();			
	
		// With no fallback mappings, any unreachable host ends here, and logUnavailableHosts
		// always throws. When every host is reachable, the else branch runs instead with an empty
		// fallback map.
		if( fallbackUpdateSitesMappings.isEmpty() && unavailableHosts.size() > 0) {				
			logUnavailableHosts(unavailableHosts, null);
		} else {			
			// List unavailable hosts that do not have working fallback host
			Map<String, String> unavailableHostsUseFallbacks = listUnavailableHostsUseFallbacks(unavailableHosts, fallbackUpdateSitesMappings);			
			
			// Fail in case there are unavailable hosts that do not have working fallback host
			if (unavailableHostsUseFallbacks.size() > 0) {
				// Reached when at least one unreachable host has no mapping or an unreachable
				// fallback. This throws, so updateSites keeps the raw array assigned above.
				logUnavailableHosts(unavailableHostsUseFallbacks.keySet(), unavailableHostsUseFallbacks);
			}
			
			// Get the valid list of update site list
			updateSites = getWorkingUpdateSites(updateSites, unavailableHosts, fallbackUpdateSitesMappings).values().stream().collect(Collectors.toSet()).toArray(new String[0]);
		}
	}					
	
	protected void logUnavailableHosts(Set<String> keys, Map<String, String> map) throws ProvisionException {
		// First item is the host, second item names the fallback host when one is mapped
		String format1 = "Unable to connect to host %s %s\n";
		String format2 = " and fallback host %s";
		StringBuilder message = new StringBuilder();
		for(String key:keys) {
			message.append(String.format(format1,  key, (map != null && map.containsKey(key))? String.format(format2, map.get(key)): ""));
		}
		throw new ProvisionException(message.toString());
	}
	
	/**
	 * Example: hosts {A, B}, with A mapped to a reachable F and B unmapped, returns {B: null}. A
	 * null value tells logUnavailableHosts to omit the fallback part of the message.
	 */
	protected Map<String, String> listUnavailableHostsUseFallbacks(Set<String> hosts, Map<String,String> fallbackMappings) {
		Map<String, String> failedHosts = new HashMap<>();
		// Attempt to reach the fallback of each unavailable host; only hosts without a reachable fallback are kept.		
		for( String host: hosts) {			
			String fallbackHost = fallbackMappings.get(host);			
			if (fallbackHost!=null) {
				IStatus status = checkConnection(fallbackHost);
				if (!status.isOK()) {
					failedHosts.put(host, fallbackHost);
				}	
			} else {
				failedHosts.put(host, null);
			}									
		}
		return failedHosts;
	}
		
	protected Set<String> listUnavailableHosts(String[] updateSites){		
		Set<String> hosts = new HashSet<String>();
		Set<String> unavailableHosts = new HashSet<String>();
						
		final String protocolSeperator = "://";
		for(String site: updateSites) {
			// Test is the site contains the the transport protocol separator
			if( site.contains(protocolSeperator)) {
				// Find the first slash past the protocol seperator.
				int firstSlashIndex = site.indexOf('/', site.indexOf(protocolSeperator) + protocolSeperator.length());
				String location = site;
				if (firstSlashIndex >= 0) {
					location = site.substring(0, firstSlashIndex);
				}
				// If have never seen this location before, add it to list and check if it can be reached through network  			
				if( !hosts.contains(location)) {
					hosts.add(location);
					IStatus status = this.checkConnection(location);
					if (!status.isOK()) {
						unavailableHosts.add(location);
					}					
				}
			}
		}
		return unavailableHosts;
	}
	
	protected Map<String, String> getFallbackUpdateSitesMappings() throws ProvisionException{
		Map<String, String> fallbackUpdateSitesMappings = new HashMap<>();
		String fallbackMappingsProperty = getBlueprintRootIuProperties().get(BLUEPRINT_ROOT_IU_FALLBACK_MAPPINGS_PROPERTY);
		if(fallbackMappingsProperty != null && !fallbackMappingsProperty.equals("")) {
			for(String mapping: fallbackMappingsProperty.split(";")) {
				String[] map = mapping.split(",");
				if(map.length == 2)
					fallbackUpdateSitesMappings.put(map[0],map[1]);
			}
		}else {
			logger.severe("Blueprint root IU fallback mappings property not present");
		}		
		return fallbackUpdateSitesMappings;
	}
		
	/**
	 *  Delimit update sites string from blueprint root IU into an update site array
	 */
	protected String[] getUpdateSitesArray() throws ProvisionException {
		String updateSitesProperty = getBlueprintRootIuProperties().get(BLUEPRINT_ROOT_IU_UPDATESITES_PROPERTY);
		if (updateSitesProperty == null)
			throw new ProvisionException(new Status(IStatus.ERROR, "com.zendanix.edge.prov2.client.p2", "Unable to obtain blueprint root IU " + BLUEPRINT_ROOT_IU_UPDATESITES_PROPERTY+" property"));			
		logger.info("updateSitesArray: " + updateSitesProperty);
		// String.split drops trailing empty strings, so "s1;s2;" yields two sites.
		return updateSitesProperty.split(";");
	}

	/**
	 * Get update sites to use for updating 
	 */
	protected Map<String, String> getWorkingUpdateSites(String[] updateSites, Set<String> unavailableHosts, Map<String, String> fallbackUpdateSitesMappings) {
		// Maps each original site to the URL to use. Because initUpdateSites throws first whenever
		// an unreachable host lacks a reachable fallback, the lookups here find a mapping for each
		// unavailable host they meet.
		Map<String, String> workingUpdateSites = new HashMap<>();
		String protocolSeparator = "://";
		for (String updateSite : updateSites) {
			// Determine host update site
			int firstSlashIndex = updateSite.indexOf('/', updateSite.indexOf(protocolSeparator) + protocolSeparator.length());
			String host = updateSite;
			if (firstSlashIndex >= 0) {
				host = updateSite.substring(0, firstSlashIndex);
			}
			if (unavailableHosts.contains(host)) {
				String value = fallbackUpdateSitesMappings.get(host);
				if ( value == null) {
					value = fallbackUpdateSitesMappings.get(host + "/");
				}
				// String.replace substitutes every occurrence of the host text in the URL, not
				// just the leading one.
				workingUpdateSites.put(updateSite, updateSite.replace(host, value));
			} else {
				workingUpdateSites.put(updateSite, updateSite);
			}
		}
		return workingUpdateSites; 
	}
	
	/**
	 *  Get proxy used to reach url
	 */
	protected Proxy getProxy(URL url) {
		
		// Get proxy
		IRestService restService = Activator.getDefault().getRestService();
		// The proxy is chosen per URL by the platform's REST service, so probes follow the same
		// proxy rules as its other HTTP traffic.
		return restService.getProxyObject(url);		
	}
	
	/**
	 *  Check connection to an url
	 * 
	 * @param url string representing the link. Expecting xxx://ipaddress(:port)/... format form
	 * @return status of validation of connection
	 */
	protected IStatus checkConnection(String url) {
		// Only a malformed URL, a refused connection or an unresolvable host yield ERROR. Every
		// other outcome, including any HTTP status code, returns an OK status.
		IStatus status = Status.OK_STATUS;
		
		try {
			URL urlObject = new URL(url);
			URLConnection conn = urlObject.openConnection(getProxy(urlObject));

			// Any response means the host can be reached
			((HttpURLConnection)conn).getResponseCode();			
			
		} catch (MalformedURLException e) {						
			status = new Status(IStatus.ERROR, "com.zendanix.edge.prov2.client.p2", e.getMessage(), e);
			
		} catch (ConnectException e) {						
			status = new Status(IStatus.ERROR, "com.zendanix.edge.prov2.client.p2", e.getMessage(), e);				
			
		} catch (UnknownHostException e) {						
			status = new Status(IStatus.ERROR, "com.zendanix.edge.prov2.client.p2", e.getMessage(), e);						
		
		} catch (IOException e) {
			// Any other I/O failure is treated as a valid connection
			status = new Status(IStatus.OK, "com.zendanix.edge.prov2.client.p2", e.getMessage(), e);
			logger.fine("IOException occurred during testing connection to: " + url + " Even though it occurred it is treated as valid connection.", e);
		}
 
		return status;		
	}	
	
	public IStatus applyProvisioningPlan(CustomProvisioningPlan plan, IProgressMonitor monitor) {
		// Progress is split 20 for loading update sites into the artifact manager and 80 for the
		// engine run.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		logger.info("Applying provisioning plan");
		
		IStatus status = null;
		try {
			//load updated update sites and local repositories
			
			status = this.loadUpdateSites(provisioningService.getArtifactRepositoryManager(), progress.newChild(20));
			if(status.isOK()) {
				// Its returned list is not kept here; it runs after the update sites are loaded
				// into the artifact repository manager and before the engine performs the plan.
				loadLocalArtifactRepositories();
				//perform the plan, returning the result
				status = provisioningService.getEngine().perform(plan.getProvisioningPlan(), PhaseSetFactory.createDefaultPhaseSet(),progress.newChild(80));
			}else {
				logger.warning("Unable to load update sites: " + status.getMessage());
			}
		} catch (ProvisionException e) {
			logger.severe("Unable to apply update.", e);
			status = new Status(IStatus.ERROR, "com.zendanix.edge.prov2.client.p2", e.getMessage());
		}catch (Exception e) {
			logger.severe("Unable to apply update.", e);
			status = new Status(IStatus.ERROR, "com.zendanix.edge.prov2.client.p2", "Unexpected generic error occurred during appying update");
					
		}
		return status;				
	}
	
	/**
	 * Returns null when properties is null, the key is absent, or the path does not exist on disk.
	 */
	private File getLocalArtifactRepositoriesDirectory() {
		File localArtifactRepositoriesDirectory = null;
		String localArtifactRepositoriesProperty = null;
		if (properties != null) {
			localArtifactRepositoriesProperty = properties.getProperty(PROVISIONING_PROFILE_PROPERTY_LOCAL_ARTIFACT_REPOSITORIES);
			if (localArtifactRepositoriesProperty != null) {
				localArtifactRepositoriesDirectory = new File(localArtifactRepositoriesProperty);
				if (!localArtifactRepositoriesDirectory.exists()) {
					localArtifactRepositoriesDirectory = null;
				}
			}
		}
		return localArtifactRepositoriesDirectory;
	}

	private Set<IInstallableUnit> getAdditions(
			IProvisioningPlan plan) {
		// The any-IU query collects every IU in the plan's additions into an unmodifiable set.
		return plan.getAdditions()
				.query(QueryUtil.createIUAnyQuery(), new NullProgressMonitor())
				.toUnmodifiableSet();
	}

	private Set<IInstallableUnit> getRemovals(IProvisioningPlan plan) {
		return plan.getRemovals()
				.query(QueryUtil.createIUAnyQuery(), new NullProgressMonitor())
				.toUnmodifiableSet();
	}
	//prepare the plan from our profile
	public CustomProvisioningPlan prepareProvisioningPlan(IProgressMonitor monitor) throws ProvisionException {
		// Progress adds up to 100: 75 for building the change request, then 5, 5, 10 and 5 for the
		// steps below.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		IProfileChangeRequest request = prepareProfileChangeRequest(progress.newChild(75));
		progress.worked(5);
		// Get provisioning context
		ProvisioningContext provisioningContext = getProvisioningContext();		
		// Sets the p2 context property that controls whether IUs already in the profile join the
		// planner's metadata; false keeps them out, so resolution uses the loaded repositories.
		provisioningContext.setProperty("org.eclipse.equinox.p2.internal.profileius", Boolean.FALSE.toString());		
		progress.worked(5);
		IProvisioningPlan plan = provisioningService.getPlanner().getProvisioningPlan(request, provisioningContext, new NullProgressMonitor());		
		
		// A non-OK planner status is only logged with its child statuses; the plan is still
		// wrapped and returned.
		if (!plan.getStatus().isOK()) {
			IStatus[] statusChildren = plan.getStatus().getChildren();
			String messages = "Provisioning plan's multi-status:";
			for (int i = 0; i < statusChildren.length; i++) {
				messages += " status[" + i + "] = " + statusChildren[i];
			}
			logger.warning(messages);
		}
		
		progress.worked(10);

		CustomProvisioningPlan customProvisioningPlan = new CustomProvisioningPlan(plan);
		Set<IInstallableUnit> additions = getAdditions(plan);		
		logger.info("IUs in plan to be added to profile '" + profileName + "' size: " + additions.size() + ":");
		for (IInstallableUnit iu : additions) {
			logger.info("IU: " + iu.toString() + "\n");
		}
		
		Set<IInstallableUnit> removals = getRemovals(plan);
		logger.info("IUs in plan to be removed from profile '" + profileName + "' size: " + removals.size() + ":");
		for (IInstallableUnit iu : removals) {
			logger.info("IU: " + iu.toString() + "\n");
		}		
		customProvisioningPlan.setAdditions(additions);
		customProvisioningPlan.setRemovals(removals);
		progress.worked(5);		
		return customProvisioningPlan;
	}
	
	/*
	 *  Prepare changeRequest to create plan for product update from current blueprint version (profile) to new version (root IU)
	 */
	protected IProfileChangeRequest prepareProfileChangeRequest(SubMonitor monitor) throws ProvisionException {
		// Order matters. getProfile supplies the profile, fixProfileProperties may rewrite its
		// properties, and loadUpdateSites on the metadata manager also fills blueprintRootIu,
		// which is read a few lines below.
		IProfile profile = getProfile();		
		fixProfileProperties(profile);
		
		IStatus status  = this.loadUpdateSites(provisioningService.getMetadataRepositoryManager(), monitor);
		if (!status.isOK()) {
			throw new ProvisionException(status);
		}
		Collection<IQuery<IInstallableUnit>> compoundQuery = new ArrayList<>();
		compoundQuery.add(QueryUtil.createLatestIUQuery());
        compoundQuery.add(QueryUtil.createIUQuery(productName));
  
		// Removal targets the profile's installed IUs whose id equals the product name.
		Set<IInstallableUnit> iusRemove = profile.available(QueryUtil.createIUQuery(productName), monitor).toUnmodifiableSet();
		Set<IInstallableUnit> iusAdd = new HashSet<IInstallableUnit>();		
		iusAdd.add(blueprintRootIu);
				
		IPlanner planner = (IPlanner) provisioningService.getProvisioningAgent().getService(IPlanner.SERVICE_NAME);

		// Finding no product IU while the profile holds other IUs is treated as a profile from
		// provisioning 3. fixProv3Profile installs a product IU that requires them, and the
		// re-query then picks it up for removal.
		if (iusRemove.size() == 0) {
			// Let's check the profile is from old provisioning version
			Set<IInstallableUnit> profileIus = profile.available(QueryUtil.createIUAnyQuery(), new NullProgressMonitor()).toSet();
			if (profileIus.size() > 0) {
				status = fixProv3Profile(profileIus);
				if (status.isOK()) {
					// Since profile was updated let's query again
					iusRemove = profile.available(QueryUtil.createIUQuery(productName), monitor).toUnmodifiableSet();
				}
			}			
		}

		// The request adds the blueprint root IU and removes the found product IUs in one change,
		// so the planner computes the replacement as a single plan.
		IProfileChangeRequest request = planner.createChangeRequest(profile);
		request.addAll(iusAdd);
		request.removeAll(iusRemove);		
		logger.info("Additions request for profile:" + blueprintRootIu);
		logger.info("Removals request for profile:" + iusRemove);
		return request;
	}

	/*
	 * Fix the profile from old provisioning version (provisioning 3)
	 */
	protected IStatus fixProv3Profile(Set<IInstallableUnit> profileIus) throws ProvisionException {
		// Builds a synthetic product IU with id productName at version 1.0.0. It requires every IU
		// passed in at its exact version and is installed directly into the profile, so those IUs
		// hang under one product IU.
		IStatus status = Status.OK_STATUS;
		InstallableUnit productIu = new InstallableUnit();

		productIu.setId(productName);
		productIu.setVersion(DEFAULT_VERSION);

		productIu.setCapabilities(new IProvidedCapability[] {
				MetadataFactory.createProvidedCapability(IInstallableUnit.NAMESPACE_IU_ID, productName, DEFAULT_VERSION) 
		});
		
		// Each requirement pins one existing IU. Version 2.1.0 becomes the range [2.1.0, 2.1.0],
		// with min and max of 1 and greedy set.
		productIu.setRequiredCapabilities(profileIus.stream().map(iu -> new RequiredCapability(
				IInstallableUnit.NAMESPACE_IU_ID, iu.getId(), new VersionRange(iu.getVersion(), true,
						iu.getVersion(), true),
				null, 1, 1, true, null)).collect(Collectors.toSet()).toArray(new IRequiredCapability[0]));		
		
		// Provisioning context whose metadata holds only the synthetic product IU
		ProvisioningContext context = new ProvisioningContext(provisioningService.getProvisioningAgent()) {
			public IQueryable<IInstallableUnit> getMetadata(IProgressMonitor monitor) {
				return new IQueryable<IInstallableUnit>() {
					
					@Override
					public IQueryResult<IInstallableUnit> query(IQuery<IInstallableUnit> query, IProgressMonitor monitor) {
						return new CollectionResult<IInstallableUnit>(Collections.singleton(productIu));
					}
				};
			}
		};

		// An operand from null to productIu is an addition. The plan targets the profile field
		// that getProfile filled earlier.
		IProvisioningPlan plan = new ProvisioningPlan(profile,
				new InstallableUnitOperand[] { new InstallableUnitOperand(null,  productIu)  }, context);
		// Records the STRICT inclusion rule for the IU in the profile, so later plans treat it as
		// an explicitly installed IU.
		plan.setInstallableUnitProfileProperty(
				productIu,
				"org.eclipse.equinox.p2.internal.inclusion.rules", INCLUSION_RULES_STRICT);

		// The hand-built plan goes straight to the engine without the planner. A failure is logged
		// and returned for the caller to check.
		status = PlanExecutionHelper.executePlan(plan, provisioningService.getEngine(), context, new NullProgressMonitor());
		if (!status.isOK()) {
			logger.severe(String.format("Can not fix provisioning 3 profile (%s)", status.getMessage()));
		}
		return status;
	}

	protected void fixProfileProperties(IProfile profile) throws ProvisionException {
		IStatus status = Status.OK_STATUS;
		// If profile installFolder or cache properties have changed from the last update, reset them to the current location
		if (!profile.getProperty(IProfile.PROP_INSTALL_FOLDER).equalsIgnoreCase(installFolder)
				|| !profile.getProperty(IProfile.PROP_CACHE).equalsIgnoreCase(provisioningService.getBundlesPool())) {	
			// Empties the metadata manager before planning this property-only change;
			// loadUpdateSites re-adds the update sites right after, in
			// prepareProfileChangeRequest.
			clearKnownRepositories(provisioningService.getMetadataRepositoryManager());
			IPlanner planner = (IPlanner) provisioningService.getProvisioningAgent().getService(IPlanner.SERVICE_NAME);
			IProfileChangeRequest request = planner.createChangeRequest(profile);
			request.setProfileProperty(IProfile.PROP_INSTALL_FOLDER, installFolder);
			request.setProfileProperty(IProfile.PROP_CACHE, provisioningService.getBundlesPool());
			// Roaming is switched off along with the location fix.
			request.setProfileProperty(IProfile.PROP_ROAMING, Boolean.FALSE.toString());
			ProvisioningContext provisioningContext = getProvisioningContext();
			IProvisioningPlan result = planner.getProvisioningPlan(request, provisioningContext, new NullProgressMonitor());
			status = PlanExecutionHelper.executePlan(result, provisioningService.getEngine(), provisioningContext, new NullProgressMonitor());
			// A failed update is only logged; the method does not throw, and planning continues
			// with the profile as it is.
			if (!status.isOK()) {
				logger.severe("Can not update roaming profile");
			}		
		}			
	}
	
	private void registerCacheManagerService() {
		// With the cache-path key set, the agent gets a CacheManager rooted at that path and
		// reusing the agent's Transport, so repository caching goes under that location. A
		// registration failure is logged.
		if (properties != null && properties.containsKey(ProvisioningProfile.PROVISIONING_PROFILE_PROPERTY_CACHE_PATH)) {
			try {
				provisioningService.getProvisioningAgent().registerService(CacheManager.SERVICE_NAME, new CacheManager(new AgentLocation(Paths.get(properties.getProperty(ProvisioningProfile.PROVISIONING_PROFILE_PROPERTY_CACHE_PATH)).toUri()),
						(Transport) provisioningService.getProvisioningAgent().getService(Transport.SERVICE_NAME)));
			} catch (ProvisionException e) {
				logger.severe("Unable to register cache manager service", e);
			}
		}		
	}
	
	public void clearProfile() {
		// Only the cached profile is dropped; update sites and blueprint properties stay cached.
		profile = null;
	}
	
	
	public IProfile createProfile() throws ProvisionException {
		
		// Relies on getProfile returning null when the registry has no stored version of this
		// profile.
		if (getProfile() == null) {
			Map<String, String> properties = new HashMap<String, String>();
			// The install folder is set to the agent location, not to installFolder. The first
			// fixProfileProperties call rewrites it, and sets roaming to false, unless the two
			// match ignoring case.
			properties.put(IProfile.PROP_INSTALL_FOLDER, provisioningService.getAgentLocation());
			properties.put(IProfile.PROP_CACHE, provisioningService.getBundlesPool());
			properties.put(IProfile.PROP_INSTALL_FEATURES, "true");
			properties.put(IProfile.PROP_ROAMING, "true");		
			String osgiNl = "en_US";
			String osgiWs = Platform.getWS();
			String osgiArch = Platform.getOSArch();
			String osgiOs = Platform.getOS();				
			// Produces, for example, "osgi.nl=en_US,osgi.ws=gtk,osgi.arch=x86_64,osgi.os=linux";
			// only the locale is fixed, the rest come from the running platform.
			properties.put(IProfile.PROP_ENVIRONMENTS,
					"osgi.nl=" + osgiNl + ",osgi.ws=" + osgiWs + ",osgi.arch=" + osgiArch
							+ ",osgi.os=" + osgiOs);
			profile = provisioningService.getProfileRegistry().addProfile(profileName, properties);
			logger.warning("Profile " + profileName + " has been created.");
		} else {
			logger.warning("Profile " + profileName + " already exists.");
		}
		return profile;
	}
	
    /*
     * Get the launcher branding name 
     */
    public String getLauncherBranding() {
    	return launcherBranding;
    }	
    
    public Properties getProvisioningProperties() throws ProvisionException {
		// Returns a new, empty Properties on each call.
		return new Properties();
	}
    
    public void setProvisioningProperties(Properties provisioningProperties) {
		this.provisioningProperties = provisioningProperties;
	}
    
    public Properties readBlueprint() throws ProvisionException {
		// Returns a new, empty Properties on each call.
		return new Properties();
	}    
}
