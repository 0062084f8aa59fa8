package com.zendanix.edge.prov3.client.p2;

import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.prov2.client.p2.Activator;
import com.zendanix.edge.prov2.client.p2.CustomProvisioningPlan;
import com.zendanix.edge.prov2.client.p2.ProvisioningProfile;
import com.zendanix.edge.prov2.client.p2.ProvisioningService;
import com.zendanix.edge.prov2.client.properties.ProvisioningProperties;
import com.zendanix.edge.prov3.client.p2.jvm.JvmArgumentsUpdater;
import com.zendanix.edge.prov3.common.Utils;
import com.zendanix.stl.pos.srw.nextgen.prov.v1.CdmInstallableUnit;
import com.zendanix.stl.pos.srw.nextgen.prov.v1.CdmProperty;
import com.zendanix.stl.pos.srw.nextgen.prov.v1.CdmProvisioningPlanDesktopRq;
import com.zendanix.stl.pos.srw.nextgen.prov.v1.CdmProvisioningPlanDesktopRs;
import com.zendanix.stl.pos.srw.nextgen.prov.v1.CdmProvisioningPlanRq;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.equinox.internal.p2.engine.InstallableUnitOperand;
import org.eclipse.equinox.internal.p2.engine.Operand;
import org.eclipse.equinox.internal.p2.engine.PropertyOperand;
import org.eclipse.equinox.internal.p2.engine.ProvisioningPlan;
import org.eclipse.equinox.internal.p2.engine.SimpleProfileRegistry;
import org.eclipse.equinox.internal.p2.metadata.InstallableUnit;
import org.eclipse.equinox.p2.core.ProvisionException;
import org.eclipse.equinox.p2.engine.IEngine;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.engine.IProvisioningPlan;
import org.eclipse.equinox.p2.engine.PhaseSetFactory;
import org.eclipse.equinox.p2.engine.ProvisioningContext;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.metadata.IInstallableUnitFragment;
import org.eclipse.equinox.p2.metadata.MetadataFactory;
import org.eclipse.equinox.p2.metadata.Version;
import org.eclipse.equinox.p2.query.QueryUtil;

/**
 * Overrides plan preparation, plan application, the provisioning context and property reading of
 * ProvisioningProfile; the per-run data lives in instance fields rather than being passed between
 * methods.
 */
public class Provisioning3Profile extends ProvisioningProfile {

    /**
     * Resolved once at class initialisation through the prov2 Activator's default instance and
     * shared by all profiles.
     */
    private static final ILoggerService logger = Activator.getDefault().getLoggerService();

    /**
     * Blueprint properties.
     */
    private Map<String, CdmProperty> properties;

    /**
     * Used for both the plan request and the blueprint read.
     */
    private Provisioning3RestServiceInvoker invoker;

    /**
     * Reassigned by prepareProvisioningPlan and again by
     * prepareOperandsForProfilePropertiesUpdate; every ProvisioningPlan built in
     * prepareProvisioningPlan targets this profile.
     */
    private IProfile profile;

    /**
     * Collection of installed units are needed to calculate checksum used to communicate with service
     */
    private Set<IInstallableUnit> installed;

    /**
     * Receives the decoded metadata repository and the artifact repositories from the response;
     * calculateAdditions then queries its metadata repository.
     */
    private Provisioning3RepositoryManger manager;

    /**
     * Built once in the constructor around the manager and returned unchanged by
     * getProvisioningContext for every plan made here.
     */
    private ProvisioningContext provisioningContext;

    /**
     * Stored lower-cased and sent only for profiles other than DefaultProfile.
     */
    private String branding;

    /**
     * Given to Utils.calculateChecksum as its second argument when the properties checksum of a
     * non-default profile is computed; it names the same keys as IGNORED_PROPERTIES.
     */
    private static String[] PROPERTIES_NOT_IN_BLUEPRINT = new String[] { "install.base.dir",
	"install.common.base.dir" };

    /**
     * Sent only when non-empty; a null value would throw in prepareRequest at isEmpty.
     */
    private String workstationId;

    /**
     * Keys dropped from the property list sent to the service, although the checksum is still
     * computed over the full provisioning properties.
     */
    private static Set<String> IGNORED_PROPERTIES = new HashSet<>();

    /**
     * Matched as a substring of unit ids, so any id containing it counts as a Java runtime unit.
     */
    private static final String JAVA_JRE = "java.jre";

    static {
	// properties are not included in the request properties list;
	// they are part of blueprint
	// but needed values from it are set explicitly by provisioning
	IGNORED_PROPERTIES.add("install.base.dir");
	IGNORED_PROPERTIES.add("install.common.base.dir");
    }

    /**
     * Constructor.
     * 
     * @param provisioningService service
     * @param profileName         name
     * @param blueprintUpdatesite update site URL
     * @param isUpdateInHistory   isInHistory flag
     * @param properties          additional properties
     * @param invoker             rest web service invoker
     * @throws ProvisionException when some errors happened
     */
    public Provisioning3Profile(final ProvisioningService provisioningService, final String profileName,
	    final String blueprintUpdatesite, final boolean isUpdateInHistory, Properties properties,
	    Provisioning3RestServiceInvoker invoker, String branding, String workstationId) throws ProvisionException {
	// The third superclass argument is always null here; branding must be non-null because it is
	// lower-cased on the next lines.
	super(provisioningService, profileName, null, blueprintUpdatesite, isUpdateInHistory, properties);
	this.invoker = invoker;
	this.branding = branding.toLowerCase();
	this.workstationId = workstationId;
	// The context receives this same manager instance, so repositories loaded into the manager
	// later are the ones the context was built with.
	this.manager = new Provisioning3RepositoryManger(provisioningService.getProvisioningAgent());
	this.provisioningContext = new Provisioning3Context(provisioningService.getProvisioningAgent(), manager);
    }

    /**
     * Validates and decodes the response in place and returns the same object, so callers may use
     * either reference.
     */
    protected CdmProvisioningPlanDesktopRs decodedResponse(CdmProvisioningPlanDesktopRs rs)
	    throws ProvisionException {

	// A service error aborts preparation before anything is decoded or loaded.
	if (rs.getErrorMessage() != null) {
	    throw new ProvisionException(rs.getErrorMessage());
	}

	// Repository payloads are decoded only when the unit checksums differ, because only that
	// branch of prepareProvisioningPlan loads them.
	if (!rs.isInstallableUnitsChecksumEqual()) {
	    // if checksum for installable units is equal to installed ones
	    // we don't need to calculate additions
	    // since there are no additions

	    // otherwise we need to calculate additions
	    // and for this decoded base64 content is needed

	    rs.setMetadataRepositoryForAdditions(Utils.decodeBase64(rs.getMetadataRepositoryForAdditions()));
	    // Each artifact repository XML is decoded in place; loadArtifactRepositories later
	    // rewrites host names in it and loads it.
	    rs.getArtifactRepositoriesForAdditions().forEach(r -> r.setXml(Utils.decodeBase64(r.getXml())));
	}

	// Replaces the whole properties map; a null allowUserOverride becomes true, so a key a with
	// encoded value x and no flag becomes a=x with override allowed. Two entries with the same key
	// make Collectors.toMap throw IllegalStateException.
	if (!rs.isPropertiesChecksumEqual()) {
	    properties = rs.getProperties().stream()
		    .map(property -> new CdmProperty().withName(property.getKey())
			    .withValue(Utils.decodeBase64(property.getValue()))
			    .withAllowUserOverride(Optional.ofNullable(property.isAllowUserOverride()).orElse(true)))
		    .collect(Collectors.toMap(property -> property.getName(), property -> property));
	}

	return rs;
    }

    /**
     * Builds the request from the installed snapshot, so installed must already be set by
     * prepareProvisioningPlan.
     */
    protected CdmProvisioningPlanRq prepareRequest(IProgressMonitor monitor) throws ProvisionException {
	CdmProvisioningPlanDesktopRq rq = new CdmProvisioningPlanDesktopRq();

	CdmProvisioningPlanRq.Environment environment = new CdmProvisioningPlanRq.Environment();

	// DefaultProfile sends the checksum of an empty Properties, the launcher branding and no
	// property list; every other profile sends its provisioning properties and the stored
	// branding.
	if ("DefaultProfile".equals(getProfileName())) {
	    rq.setDefault(true);
	    rq.setPropertiesChecksum(Utils.calculateChecksum(new Properties(), null));
	    environment.setBranding(getLauncherBranding());

	} else {

	    // Read once and cached by getProvisioningProperties, so later changes to the file are not
	    // seen by this instance.
	    Properties provisioningProperties = getProvisioningProperties();
	    rq.setDefault(false);
	    rq.setPropertiesChecksum(
		    Utils.calculateChecksum(provisioningProperties, Arrays.asList(PROPERTIES_NOT_IN_BLUEPRINT)));
	    environment.setBranding(branding);
	    // Each remaining key becomes a name and value pair; allowUserOverride is left unset in the
	    // request.
	    List<CdmProperty> propertiesList = provisioningProperties.stringPropertyNames().stream()
		    .filter(key -> !IGNORED_PROPERTIES.contains(key))
		    .map(key -> new CdmProperty().withName(key).withValue(provisioningProperties.getProperty(key)))
		    .collect(Collectors.toList());

	    rq.withProperties(propertiesList);

	}

	// The checksum lets the service answer with isInstallableUnitsChecksumEqual and skip sending
	// repositories when nothing changed.
	rq.setInstallableUnitsChecksum(Utils.calculateChecksum(installed));
	// An empty id leaves the request field unset instead of sending an empty string.
	if (!workstationId.isEmpty()) {
	    rq.setWorkstationId(workstationId);
	}
	// Architecture, OS, windowing system and locale come from the running Platform, so the service
	// answers for this machine.
	environment.setArch(Platform.getOSArch());
	environment.setOs(Platform.getOS());
	environment.setWs(Platform.getWS());
	environment.setNl(Platform.getNL());
	rq.setEnvironment(environment);
	// Each installed unit is reduced to id and version string before being sent.
	rq.getInstalledInstallableUnits()
		.addAll(installed.stream().map(iu -> createInstallableUnit(iu)).collect(Collectors.toSet()));

	return rq;
    }

    /**
     * Calculates and returns set of additions.
     * 
     * @param rs response
     * @return calculated additions
     */
    private Set<IInstallableUnit> calculateAdditions(CdmProvisioningPlanDesktopRs rs) {

	// Every unit the loaded metadata repository then holds is treated as an addition.
	manager.loadMetadataRepository(rs.getMetadataRepositoryForAdditions());

	Set<IInstallableUnit> additions = manager.getMetadataRepository()
		.query(QueryUtil.createIUAnyQuery(), new NullProgressMonitor()).toUnmodifiableSet();

	// Removals are rebuilt as bare id and version units so that contains can match them against
	// installed units through equals.
	Set<InstallableUnit> removals = rs.getInstallableUnitsToBeRemoved().stream()
		.map(this::createInstallableUnit)
		.collect(Collectors.toSet());

	// Fragments are collected before installed is narrowed, so fragments among all installed units
	// are still available for resolving.
	Set<IInstallableUnitFragment> fragments = getFragments(additions);

	// keep only the installed units that are to be removed
	installed = installed.stream().filter(iu -> removals.contains(iu)).collect(Collectors.toSet());
	// After this, installed holds only the resolved units to uninstall, which
	// prepareProvisioningPlan turns into removal operands and the plan's removals.
	additions = additions.stream().map(iu -> createResolvedInstallableUnit(iu, fragments))
		.collect(Collectors.toSet());
	installed = installed.stream().map(iu -> createResolvedInstallableUnit(iu, fragments))
		.collect(Collectors.toSet());

	return additions;
    }

    private void loadArtifactRepositories(CdmProvisioningPlanDesktopRs rs) throws ProvisionException {
	// Maps repository names to fallback sites; a duplicate key in the response makes
	// Collectors.toMap throw IllegalStateException.
	Map<String, String> fallbackUpdateSitesMappings = rs.getMappings().stream()
		.collect(Collectors.toMap(e -> e.getKey(), e -> e.getValue()));

	// Repository names double as the update site locations that availability is checked for.
	String[] updateSites = rs.getArtifactRepositoriesForAdditions().stream().map(r -> r.getName())
		.collect(Collectors.toList()).toArray(new String[] {});

	Set<String> unavailableHosts = listUnavailableHosts(updateSites);
	Map<String, String> unavailableHostsUseFallbacks = listUnavailableHostsUseFallbacks(unavailableHosts,
		fallbackUpdateSitesMappings);
	// Logging happens only when at least one unavailable host has a fallback mapping.
	if (unavailableHostsUseFallbacks.size() > 0) {
	    logUnavailableHosts(unavailableHostsUseFallbacks.keySet(), unavailableHostsUseFallbacks);
	}

	// Every repository name must have an entry here, otherwise url is null and url.equals throws
	// NullPointerException in the loop below.
	Map<String, String> updateSitesMap = getWorkingUpdateSites(updateSites, unavailableHosts,
		fallbackUpdateSitesMappings);

	rs.getArtifactRepositoriesForAdditions().forEach(r -> {
	    String url = updateSitesMap.get(r.getName());
	    String xml = r.getXml();
	    if (!url.equals(r.getName())) {
		// When a name maps to another location, every match of the name in the XML is replaced, so
		// a repository named A mapped to B is loaded with B throughout its content.
		xml = xml.replaceAll(r.getName(), url);
	    }
	    manager.loadArtifactRepository(url, xml);
	});
	// Local artifact repositories are appended after the remote ones loaded above.
	manager.getArtifactRepositories().addAll(loadLocalArtifactRepositories());
    }

    /**
     * Creates installableUnit from CdmInstallableUnit.
     * 
     * @param cdmIu
     * @return an InstallableUnit instance
     */
    private InstallableUnit createInstallableUnit(CdmInstallableUnit cdmIu) {
	// Only id and version are set, so the unit is meant for equality matching against installed
	// units, not for installation.
	InstallableUnit iu = new InstallableUnit();
	iu.setId(cdmIu.getId());
	iu.setVersion(Version.parseVersion(cdmIu.getVersion()));
	return iu;
    }

    /**
     * Creates CdmInstallableUnit from installableUnit.
     * 
     * @param iu
     * @return a CdmInstallableUnit instance
     */
    private CdmInstallableUnit createInstallableUnit(IInstallableUnit iu) {
	// The version travels as its string form, which createInstallableUnit(CdmInstallableUnit)
	// parses back with Version.parseVersion.
	CdmInstallableUnit cdmIu = new CdmInstallableUnit();
	cdmIu.setId(iu.getId());
	cdmIu.setVersion(iu.getVersion().toString());
	return cdmIu;
    }

    /**
     * Creates a resolved copy of 'iu' based on the host matching 'fragments'.
     * 
     * @param iu        the IU to add this fragment to
     * @param fragments the fragments to consider
     * @return the resolved piece of work
     */
    protected IInstallableUnit createResolvedInstallableUnit(IInstallableUnit iu,
	    Set<IInstallableUnitFragment> fragments) {
	// Fragments are returned unchanged, because they are not themselves attached to other
	// fragments.
	if (iu instanceof IInstallableUnitFragment) {
	    return iu;
	}
	// Fragments are ordered by number of host requirements, largest first, and the first whose
	// hosts the unit all satisfies is attached. Example: matching fragments with two and one host
	// requirements give the one with two; no match gives an empty array and so no attached
	// fragment.
	return MetadataFactory.createResolvedInstallableUnit(iu,
		fragments.stream()
			.sorted(Comparator.comparingInt((IInstallableUnitFragment f) -> f.getHost()
				.size()).reversed())
			.filter(f -> f.getHost().stream().allMatch(h -> iu.satisfies(h))).limit(1)
			.toArray(IInstallableUnitFragment[]::new));
    }

    @Override
    public CustomProvisioningPlan prepareProvisioningPlan(IProgressMonitor monitor) throws ProvisionException {

	profile = getProfile();
	// Profile folder properties are corrected first, in a separate engine run, before the units
	// are read.
	fixProfileProperties(profile);

	// Snapshot of every unit in the profile; it is sent to the service and later narrowed to the
	// removals by calculateAdditions.
	installed = profile.available(QueryUtil.createIUAnyQuery(), new NullProgressMonitor()).toUnmodifiableSet();

	CdmProvisioningPlanDesktopRs rq = invoker.callForProvisioningPlan(prepareRequest(monitor));

	CdmProvisioningPlanDesktopRs rs = decodedResponse(rq);

	// Computed separately from the unit check, so a plan with no unit changes can still report
	// that properties changed.
	boolean isPropertiesUpdateNotEmpty = !rs.isPropertiesChecksumEqual();
	Provisioning3CustomPlan customProvisioningPlan;

	// Equal unit checksums produce a plan without operands, with OK status and an empty removal
	// set.
	if (rs.isInstallableUnitsChecksumEqual()) {
	    IProvisioningPlan plan = new ProvisioningPlan(profile, null, null);
	    plan.setStatus(Status.OK_STATUS);
	    customProvisioningPlan = new Provisioning3CustomPlan(plan, isPropertiesUpdateNotEmpty);
	    customProvisioningPlan.setRemovals(new HashSet<>());
	} else {

	    // Artifact repositories are loaded before the additions are computed from the metadata
	    // repository.
	    loadArtifactRepositories(rs);

	    Set<IInstallableUnit> additions = calculateAdditions(rs);

	    Set<InstallableUnitOperand> operandsSet = new HashSet<>();

	    // An operand with only a first unit uninstalls it; one with only a second unit installs
	    // it.
	    installed.stream().forEach(iu -> operandsSet.add(new InstallableUnitOperand(iu, null)));
	    additions.stream().forEach(iu -> operandsSet.add(new InstallableUnitOperand(null, iu)));

	    // Only DefaultProfile records a launcher.version property when the app version changes.
	    if ("DefaultProfile".equals(getProfileName())) {
		updatePropertiesWithAppVersionForDefaultProfile(additions, installed);
	    }

	    IProvisioningPlan plan = new ProvisioningPlan(profile, operandsSet.toArray(new InstallableUnitOperand[0]),
		    getProvisioningContext());

	    customProvisioningPlan = new Provisioning3CustomPlan(plan, isPropertiesUpdateNotEmpty);
	    customProvisioningPlan.addAdditions(additions);
	    customProvisioningPlan.setRemovals(installed);
	}

	// Logged for both branches, including the unchanged case with its empty removals.
	logProvisioningPlan(customProvisioningPlan);

	return customProvisioningPlan;
    }

    /**
     * Replaces default profile properties with actual ones.
     * 
     * @throws ProvisionException
     */
    protected void fixProfileProperties(IProfile profile) throws ProvisionException {
	// A failed engine run is only logged, so plan preparation continues with the profile as it is.
	IStatus status = Status.OK_STATUS;
	Set<Operand> operands = prepareOperandsForProfilePropertiesUpdate();
	if (operands.size() > 0) {
	    IProvisioningPlan plan = new ProvisioningPlan(profile, operands.toArray(new Operand[0]),
		    getProvisioningContext());
	    // The trust-check phase is excluded, and the plan holds only property operands.
	    status = ((IEngine) provisioningService.getProvisioningAgent().getService(IEngine.SERVICE_NAME)).perform(
		    plan,
		    PhaseSetFactory.createDefaultPhaseSetExcluding(new String[] { PhaseSetFactory.PHASE_CHECK_TRUST }),
		    new NullProgressMonitor());
	    if (!status.isOK()) {
		logger.severe("Can not update profile's properties");
	    }
	}
    }

    /**
     * Returns operands for the profile properties update.
     * 
     * @return operands to update the profile properties with
     * @throws ProvisionException
     */
    protected Set<Operand> prepareOperandsForProfilePropertiesUpdate() throws ProvisionException {
	// Reloads the profile and overwrites the shared field that prepareProvisioningPlan also set.
	Set<Operand> operands = new HashSet<>();
	profile = getProfile();

	// A missing property becomes null, which never equals the expected path and so always triggers
	// an update.
	Path propInstallFolderPath = profile.getProperty(IProfile.PROP_INSTALL_FOLDER) != null
		? Paths.get(profile.getProperty(IProfile.PROP_INSTALL_FOLDER))
		: null;
	Path propCachePath = profile.getProperty(IProfile.PROP_CACHE) != null
		? Paths.get(profile.getProperty(IProfile.PROP_CACHE))
		: null;
	Path installFolderPath = Paths.get(getInstallFolder());
	Path cachePath = Paths.get(provisioningService.getBundlesPool());

	// If either folder differs, install folder, cache and roaming are rewritten together, with
	// roaming set to "false".
	if (!installFolderPath.equals(propInstallFolderPath) || !cachePath.equals(propCachePath)) {
	    operands.add(
		    new PropertyOperand(IProfile.PROP_INSTALL_FOLDER, propInstallFolderPath, installFolderPath.toString()));
	    operands.add(new PropertyOperand(IProfile.PROP_CACHE, propCachePath, provisioningService.getBundlesPool()));
	    operands.add(
		    new PropertyOperand(IProfile.PROP_ROAMING, profile.getProperty(IProfile.PROP_ROAMING), "false"));
	}

	return operands;
    }

    @Override
    public IStatus applyProvisioningPlan(CustomProvisioningPlan plan, IProgressMonitor monitor) {
	// Stays null when plan is null or when backing up throws ProvisionException before the engine
	// runs.
	IStatus status = null;
	if (plan != null) {
	    JvmArgumentsUpdater updater = new JvmArgumentsUpdater(logger);
	    Path backupPath = null;

	    CustomProvisioningPlan newPlanWithoutJavaDowngrade = null;

	    try {
		// Prevent downgrade of java.jre on macOS aarch64
		if (isJavaJreExistsInProvisioningPlan(plan)) {
		    newPlanWithoutJavaDowngrade = removeOldJavaJreOnMacAarch64(plan);
		    if (newPlanWithoutJavaDowngrade == null) {
			// we need to backup VM args prior to applying a new Java version
			backupPath = updater.getLoader().backupFile(logger);
		    }
		}

		if (newPlanWithoutJavaDowngrade != null) {
		    plan = newPlanWithoutJavaDowngrade;
		}

		// The engine runs only when there are additions or removals; otherwise the plan is marked
		// CANCEL and that status is returned, as for an unchanged checksum.
		if ((plan.getAdditions() != null && !plan.getAdditions().isEmpty()) || (plan.getRemovals() != null && !plan.getRemovals().isEmpty())) {
		    status = ((IEngine) provisioningService.getProvisioningAgent().getService(IEngine.SERVICE_NAME)).perform(
			    plan.getProvisioningPlan(),
			    PhaseSetFactory.createDefaultPhaseSetExcluding(new String[] { PhaseSetFactory.PHASE_CHECK_TRUST }),
			    new NullProgressMonitor());
		}
		else {
		    plan.setStatus(Status.CANCEL_STATUS);
		    status = plan.getStatus();
		}

		// JVM arguments are rewritten from the blueprint properties only after a successful plan
		// that was not replaced; the flag tells the updater whether a backup exists. Errors here
		// are logged and do not change the returned status.
		if (newPlanWithoutJavaDowngrade == null && status.isOK()) {
		    try {
			logger.info("Starting jvm properties update...");
			updater.updateJvmArguments(properties, backupPath != null);
		    } catch (Exception e) {
			logger.severe("Error updating jvm properties: " + e.getMessage(), e);
		    }
		} else {
		    // if it is failed to apply plan so just remove a backup of VM args and continue
		    if (backupPath != null) {
			// A failed or replaced plan leaves no JVM update, so the unused backup is deleted.
			updater.getLoader().removeFile(logger, backupPath);
		    }
		}

	    } catch (ProvisionException e) {
		// The status stays as last set, which may be null if the exception came before the engine
		// ran.
		logger.severe("Can't applay provisioning plan.", e);
		// we failed to apply a new Java, remove saved VM args backup file
		if (backupPath != null) {
		    updater.getLoader().removeFile(logger, backupPath);
		}
	    }
	} else {
	    logger.severe("Can't applay empty plan.");
	}
	return status;
    }

    @Override
    protected ProvisioningContext getProvisioningContext() throws ProvisionException {
	// The same context instance built in the constructor is returned for every call.
	return provisioningContext;
    }

    @Override
    public Map<String, String> getBlueprintRootIuProperties() {
	// Each value gets ";N" appended when user override is not allowed, so x=5 with override false
	// becomes x="5;N"; null means no properties were received or added.
	return this.properties == null ? null
		: this.properties.values().stream().collect(Collectors.toMap(
			property -> property.getName(),
			property -> property.getValue() + (property.isAllowUserOverride() ? "" : ";N")));
    }

    /**
     * Adds the launcher.version property when the app version of the additions differs from the installed one.
     * 
     * @param additions new installables
     * @param installed installed set of units
     */
    protected void updatePropertiesWithAppVersionForDefaultProfile(Set<IInstallableUnit> additions,
	    Set<IInstallableUnit> installed) {
	// Versions are compared only as major.minor.micro, so 1.2.3.a installed and 1.2.3.b added both
	// give 1.2.3 and add nothing.
	String currentAppVersion = getAppVersion(installed);
	String newAppVersion = getAppVersion(additions);

	if (currentAppVersion != null && newAppVersion != null && !currentAppVersion.equals(newAppVersion)) {
	    if (this.properties == null) {
		// The map is created here when the response carried no property changes, so
		// launcher.version can still be recorded.
		this.properties = new HashMap<>();
	    }
	    CdmProperty property = new CdmProperty().withName("launcher.version").withValue(newAppVersion)
		    .withAllowUserOverride(true);
	    this.properties.put(property.getName(), property);

	}
    }

    protected Properties readProvisioningProperties() throws ProvisionException {
	// Reads provisioning.properties from the configuration folder next to the profile data directory
	File profileDirectory = ((SimpleProfileRegistry) getProvisioningService().getProfileRegistry())
		.getProfileDataDirectory(getProfile().getProfileId());
	// Resolves configuration/provisioning.properties under the parent of the profile data
	// directory and converts it to an absolute path.
	ProvisioningProperties provisioningProperties = new ProvisioningProperties(profileDirectory.toPath()
		.getParent()
		.resolve("configuration")
		.resolve("provisioning.properties")
		.toAbsolutePath()
		.toString());

	return provisioningProperties.getProperties();
    }

    @Override
    public Properties getProvisioningProperties() throws ProvisionException {
	// The first call reads the file and stores it in the inherited field; later calls return that
	// stored Properties.
	if (provisioningProperties == null) {
	    provisioningProperties = this.readProvisioningProperties();
	}
	return provisioningProperties;
    }

    @Override
    public Properties readBlueprint() throws ProvisionException {
	// The blueprint comes from the service by profile name instead of from an update site.
	return invoker.callForBlueprint(getProfileName());
    }

    /**
     * Checks if java.jre is present in provisioning plan.
     * 
     * @param plan plan to analyze.
     * @return if java.jre is present in plan.
     */
    private boolean isJavaJreExistsInProvisioningPlan(CustomProvisioningPlan plan) {
        // Either set being null counts as containing no java.jre unit.
        if ((plan.getAdditions() != null && plan.getAdditions().stream().filter(iu -> iu.getId().contains(JAVA_JRE)).findAny().isPresent())
                || (plan.getRemovals() != null && plan.getRemovals().stream().filter(iu -> iu.getId().contains(JAVA_JRE)).findAny().isPresent())) {
            return true;
        }

        return false;
    }

    /**
     * Removes java.jre units with version < 17 from the additions on macOS aarch64 and keeps installed java.jre units.
     * 
     * @param plan provisioning plan to modify.
     * @return plan without java downgrade, or null if nothing has to be changed.
     */
    private CustomProvisioningPlan removeOldJavaJreOnMacAarch64(CustomProvisioningPlan plan) {
        String os = Platform.getOS();
        String arch = Platform.getOSArch();

        // Any other platform returns null, which tells applyProvisioningPlan to keep the original
        // plan and back up JVM arguments.
        if (!Platform.OS_MACOSX.equalsIgnoreCase(os) || !"aarch64".equalsIgnoreCase(arch)) {
            return null;
        }

        Set<IInstallableUnit> oldJavaToRemove = plan.getAdditions().stream()
                .filter(iu -> iu.getId().contains(JAVA_JRE))
                .filter(iu -> {
                    try {
                        // The major version is the first segment, used directly when it is an
                        // Integer and parsed otherwise; 11.0.2 gives 11 and is removed, 17.0.1 is
                        // kept. A parse failure is logged and keeps the unit.
                        Object segment = iu.getVersion().getSegment(0);
                        int major;
                        if (segment instanceof Integer) {
                            major = (Integer) segment;
                        } else {
                            major = Integer.parseInt(segment.toString());
                        }
                        return major < 17;
                    } catch (Exception e) {
                        logger.warning("Failed to parse java.jre version: " + iu.getVersion(), e);
                        return false;
                    }
                })
                .collect(Collectors.toSet());

        // The old units are also removed from the original plan's additions, so the passed-in plan
        // changes too.
        if (!oldJavaToRemove.isEmpty()) {
            plan.getAdditions().removeAll(oldJavaToRemove);

            // construct new provisioning plan
            Set<IInstallableUnit> filteredAdditions = plan.getAdditions().stream()
                    .filter(iu -> !oldJavaToRemove.contains(iu))
                    .collect(Collectors.toSet());
            // Operands are rebuilt from scratch, because the original IProvisioningPlan still
            // holds the removed java.jre additions.
            Set<InstallableUnitOperand> operands = new HashSet<>();
            filteredAdditions.forEach(iu -> operands.add(new InstallableUnitOperand(null, iu)));

            logger.info("Removed java.jre installable units with version < 17 for macOS aarch64: "
                    + oldJavaToRemove.stream().map(iu -> iu.getId() + " " + iu.getVersion()).collect(Collectors.joining(", ")));

            // Also prevent removal of already installed java.jre from blueprint
            Set<IInstallableUnit> newJavaToRemove = plan.getRemovals().stream()
                    .filter(iu -> iu.getId().contains(JAVA_JRE))
                    .collect(Collectors.toSet());

            Set<IInstallableUnit> filteredRemovals = null;

            // When removals include java.jre units, those are left out of the uninstall operands
            // so the installed Java stays; otherwise every removal is kept.
            if (!newJavaToRemove.isEmpty()) {
                plan.getRemovals().removeAll(oldJavaToRemove);
                filteredRemovals = plan.getRemovals().stream()
                        .filter(iu -> !newJavaToRemove.contains(iu))
                        .collect(Collectors.toSet());

                filteredRemovals.forEach(iu -> operands.add(new InstallableUnitOperand(iu, null)));

                logger.info("Prevented removal of existing java.jre installable units from blueprint: "
                        + newJavaToRemove.stream().map(iu -> iu.getId() + " " + iu.getVersion()).collect(Collectors.joining(", ")));
            } else {
                filteredRemovals = new HashSet<>(plan.getRemovals());
                filteredRemovals.forEach(iu -> operands.add(new InstallableUnitOperand(iu, null)));
            }

            // construct a new plan and new CustomProvisioningPlan for modified structures
            IProvisioningPlan newPlan = new ProvisioningPlan(plan.getProvisioningPlan().getProfile(),
                    operands.toArray(new InstallableUnitOperand[0]),
                    plan.getProvisioningPlan().getContext());

            // The new plan keeps the original profile and context; returning it makes
            // applyProvisioningPlan skip the JVM backup and the JVM argument update.
            plan = new CustomProvisioningPlan(newPlan);
            plan.setAdditions(filteredAdditions);
            plan.setRemovals(filteredRemovals);

            return plan;
        }

        // Null also when no java.jre addition is below 17, so the original plan is applied
        // unchanged.
        return null;
    }

    private Set<IInstallableUnitFragment> getFragments(Set<IInstallableUnit> additions) {
	// Combines fragments from the additions and from all units in installed at the time of the
	// call.
	Set<IInstallableUnitFragment> fragments = null;
	// holds fragments to populate
	Set<IInstallableUnitFragment> additionsFragments = additions.stream()
		.filter(iu -> iu instanceof IInstallableUnitFragment)
		.map(iu -> (IInstallableUnitFragment) iu)
		.collect(Collectors.toSet());
	Set<IInstallableUnitFragment> removalsFragments = installed.stream()
		.filter(iu -> iu instanceof IInstallableUnitFragment)
		.map(iu -> (IInstallableUnitFragment) iu)
		.collect(Collectors.toSet());
	fragments = additionsFragments;
	fragments.addAll(removalsFragments);
	return fragments;
    }

    /**
     * Each unit is logged with id, version, class, string form and attached fragments, first the
     * additions and then the removals.
     */
    private void logProvisioningPlan(Provisioning3CustomPlan customProvisioningPlan) {
	logger.info("Installable units to be installed (" + getProfileName() + "):");
	customProvisioningPlan.getAdditions()
		.forEach(iu -> logger.info(iu.getId() + ":" + iu.getVersion() + ":" + iu.getClass() + ":" + iu + ":" + iu.getFragments()));
	logger.info("Installable units to be removed (" + getProfileName() + "):");
	customProvisioningPlan.getRemovals()
		.forEach(iu -> logger.info(iu.getId() + ":" + iu.getVersion() + ":" + iu.getClass() + ":" + iu + ":" + iu.getFragments()));
    }

    /**
     * Searches the com.zendanix.edge.app unit in set of installableUnits.
     * 
     * @param installableUnits units to search in
     * @return its version as major.minor.micro, or null if the unit is absent
     */
    private String getAppVersion(Set<IInstallableUnit> installableUnits) {
	// The first unit whose id equals com.zendanix.edge.app exactly decides the version, built from
	// its first three segments.
	for (IInstallableUnit iu : installableUnits) {
	    if (iu.getId().equals("com.zendanix.edge.app")) {
		return iu.getVersion().getSegment(0).toString() + "." + iu.getVersion().getSegment(1).toString() + "."
			+ iu.getVersion().getSegment(2).toString();
	    }
	}
	return null;
    }

    /**
     * Replaces the manager used by loadArtifactRepositories and calculateAdditions; the context
     * built in the constructor was given the earlier instance.
     */
    void setProvisioning3RepositoryManger(Provisioning3RepositoryManger manager) {
	this.manager = manager;
    }

}
