package com.zendanix.edge.prov2.client.p2;

import com.zendanix.edge.platform.core.logging.ILoggerService;

import java.io.File;

import org.eclipse.equinox.internal.p2.engine.ProfileRegistryComponent;
import org.eclipse.equinox.internal.p2.engine.SimpleProfileRegistry;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.core.IProvisioningAgentProvider;
import org.eclipse.equinox.p2.core.ProvisionException;
import org.eclipse.equinox.p2.engine.IEngine;
import org.eclipse.equinox.p2.engine.IProfileRegistry;
import org.eclipse.equinox.p2.engine.ProvisioningContext;
import org.eclipse.equinox.p2.planner.IPlanner;
import org.eclipse.equinox.p2.repository.artifact.IArtifactRepositoryManager;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepositoryManager;

/**
 * 
 @brief
 *        <p>
 *        ProvisioningService is designated to hold together Provisioning Agent,
 *        Profile Registry and its entry references - required for
 *        provisioning. All services are created lazily.
 *        </p>
 * 
 * @see IProvisioningAgent
 * @see IProfileRegistry Cumulated state of installed software.
 * @see IPlanner Produce plans for installing software.
 * @see IEngine Performs installing of software.
 * @see ProvisioningContext Settings that apply only to provisioning context.
 * @see Activator
 * 
 */
public class ProvisioningService
{
    /**
     * Runs when the class loads, so Activator.getDefault() must already return an instance by
     * then. Otherwise class initialization fails and the class cannot be used.
     */
    protected static ILoggerService logger = Activator.getDefault().getLoggerService();
    // --- Entries to p2 API ---
    /**
     * Entry to access metadata repositories.
     */
    private IMetadataRepositoryManager metadataRepositoryManager;
    /**
     * Entry to access artifact repositories.
     */
    private IArtifactRepositoryManager artifactRepositoryManager;
    /**
     * Entry to list of profiles - is a state of distributed software.
     * 
     * @see "org.eclipse.equinox.p2.engine.profileRegistry" service
     */
    private IProfileRegistry profileRegistry;
    /**
     * Creates provisioning plans by resolving set of distributed software.
     */
    private IPlanner planner;
    /**
     * Performs installing according provisioning plans.
     */
    private IEngine engine;
    /**
     * Settings that apply only to provisioning context - is important piece of
     * provisioning services.
     */
    private ProvisioningContext provisioningContext;

    /**
     * Location of the provisioning agent.
     */
    private String agentLocation;
    /**
     * Stored and exposed through the getter only; agent creation here uses agentLocation alone.
     */
    private String bundlesPool;

    /**
     * Provisioning agent created at {@link #agentLocation}.
     */
    private IProvisioningAgent provisioningAgent;

    /**
     * 
     * @param agentLocation
     *            - is location of the profile registry
     * @param bundlesPool
     *            - a pool where all bundles are retrieved.
     */
    public ProvisioningService(String agentLocation, String bundlesPool)
    {
        logger.info("Creating Provisioning Service: " + "agent location: " + agentLocation + ", bundlesPool:"
                + bundlesPool);
        this.agentLocation = agentLocation;
        this.bundlesPool = bundlesPool;

        // file transfer timeouts in milliseconds
        System.setProperty("org.eclipse.ecf.provider.filetransfer.retrieve.readTimeout", "60000");
        // These system properties apply to the whole JVM, not just this service, so they change
        // every ECF file transfer in the process. They are set again on each construction: 60000
        // ms is a 60 s read timeout and 30000 ms a 30 s connect timeout.
        System.setProperty("org.eclipse.ecf.provider.filetransfer.retrieve.connectTimeout", "30000");
    }

    public String getAgentLocation()
    {
        return agentLocation;
    }

    public String getBundlesPool()
    {
        return bundlesPool;
    }

    /**
     * Lazy initialization for service property.
     * 
     * @return provisioning agent instance.
     * @throws ProvisionException
     * @see ProvisioningService#provisioningAgent
     */
    public IProvisioningAgent getProvisioningAgent() throws ProvisionException
    {
        IProvisioningAgentProvider agentProvider = null;
        if (provisioningAgent == null)
        {
            agentProvider = Activator.getDefault().getProvisioningAgentProvider();
            // The location is treated as a file path and turned into an absolute file URI, so a
            // relative path resolves against the working directory. The agent is created once and
            // reused by every other getter.
            provisioningAgent = agentProvider.createAgent(new File(agentLocation).toURI());
        }
        return provisioningAgent;
    }

    /**
     * @see ProvisioningService#metadataRepositoryManager
     * 
     * @throws ProvisionException
     */
    public IMetadataRepositoryManager getMetadataRepositoryManager() throws ProvisionException
    {
        if (metadataRepositoryManager == null)
        {
            // The result is cached only once non-null; if the agent returns no service, the lookup
            // is repeated on the next call.
            metadataRepositoryManager = (IMetadataRepositoryManager) getProvisioningAgent()
                    .getService(IMetadataRepositoryManager.SERVICE_NAME);
        }
        return metadataRepositoryManager;
    }

    /**
     * @see ProvisioningService#artifactRepositoryManager
     * 
     * @throws ProvisionException
     */
    public IArtifactRepositoryManager getArtifactRepositoryManager() throws ProvisionException
    {
        if (artifactRepositoryManager == null)
        {
            artifactRepositoryManager = (IArtifactRepositoryManager) getProvisioningAgent()
                    .getService(IArtifactRepositoryManager.SERVICE_NAME);
        }
        return artifactRepositoryManager;
    }

    /**
     * @see ProvisioningService#planner
     * 
     * @throws ProvisionException
     */
    public IPlanner getPlanner() throws ProvisionException
    {
        if (planner == null)
        {
            planner = (IPlanner) getProvisioningAgent().getService(IPlanner.SERVICE_NAME);
        }
        return planner;
    }

    /**
     * @see ProvisioningService#engine
     * 
     * @throws ProvisionException
     */
    public IEngine getEngine() throws ProvisionException
    {
        if (engine == null)
        {
            engine = (IEngine) getProvisioningAgent().getService(IEngine.SERVICE_NAME);
        }
        return engine;
    }

    /**
     * @see ProvisioningService#provisioningContext
     * 
     * @throws ProvisionException
     */
    public ProvisioningContext getProvisioningContext() throws ProvisionException
    {
        if (provisioningContext == null)
        {
            // The context is bound to the same agent as the cached services, so all of them work
            // against one agent location.
            provisioningContext = new ProvisioningContext(getProvisioningAgent());
        }
        return provisioningContext;
    }

    /**
     * Creates the profile registry for the agent and registers it as agent
     * service.
     * 
     * @see ProvisioningService#profileRegistry
     * 
     * @throws ProvisionException
     */
    public IProfileRegistry getProfileRegistry() throws ProvisionException
    {
        if (profileRegistry == null)
        {
            // Builds a new registry for this agent rather than asking the agent for one. The cast
            // requires createService to return a SimpleProfileRegistry, or a ClassCastException is
            // thrown.
            profileRegistry = (SimpleProfileRegistry) new ProfileRegistryComponent()
                    .createService(getProvisioningAgent());
            // Uses the field directly, relying on getProvisioningAgent() above having already
            // filled it. Keep that call before this line.
            provisioningAgent.registerService(IProfileRegistry.SERVICE_NAME, profileRegistry);
        }
        return profileRegistry;
    }
}
