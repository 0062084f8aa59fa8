/*
 * Starts and stops the single sign-on bundle under OSGi and gives the bundle one static access
 * point to the services it uses. On start it opens one ServiceTracker per consumed service and
 * registers one ProfileService under two names, a SessionService, and a ProfilesContainer as the
 * sign-in helper. Stop closes the trackers, withdraws the registrations and clears the static
 * instance. Getters query their tracker at call time, so they return whatever service is
 * registered then, or null. It also caches images, resolves plug-in data paths and maps locale
 * codes to SLAP language codes.
 */
package com.zendanix.edge.platform.core.sso;

import com.zendanix.edge.platform.core.branding.IBrandingService;
import com.zendanix.edge.platform.core.common.basic.workarea.IWorkAreaService;
import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.host.ILock;
import com.zendanix.edge.platform.core.host.ISharedSession;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.logging.tiba.IPerformanceMetrics;
import com.zendanix.edge.platform.core.logging.tiba.PerformanceMetricsList;
import com.zendanix.edge.platform.core.metrics.services.IMetricsDataService;
import com.zendanix.edge.platform.core.rest.IRestService;
import com.zendanix.edge.platform.core.sso.base.IAgentProfileService;
import com.zendanix.edge.platform.core.sso.internal.ProfileService;
import com.zendanix.edge.platform.core.sso.internal.SessionService;
import com.zendanix.edge.platform.core.sso.internal.helper.ProfilesContainer;
import com.zendanix.edge.platform.core.ui.content.ISelectableContainer;
import com.zendanix.edge.platform.optional.instrumentation.domain.services.IBAInstrumenationEventHandler;
import com.zendanix.edge.platform.optional.instrumentation.domain.services.IBAInstrumentationContextService;
import com.zendanix.edge.platform.optional.jxbrowser.JxBrowserDialog;

import java.io.File;
import java.util.Locale;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.util.tracker.ServiceTracker;

/**
 * Activates Sign-in module
 *
 */
public class Activator implements BundleActivator
{
  /**
   * Fully qualified interface names serve as the OSGi service names, both for the trackers opened
   * in start and for the services this bundle registers.
   */
  private static final String LOGGER_SERVICE = ILoggerService.class.getName();

  private static final String PROFILE_SERVICE = IProfileService.class.getName();

  private static final String REST_SERVICE = IRestService.class.getName();

  private static final String BRANDING_SERVICE = IBrandingService.class.getName();

  private static final String CONFIG_SERVICE = IConfigService.class.getName();

  private static final String BAPM_SERVICE = IPerformanceMetrics.class.getName();

  private static final String AGENT_PROFILE_SERVICE = IAgentProfileService.class.getName();

  private static final String SESSION_SERVICE = ISessionService.class.getName();

  private static final String WORK_AREA_SERVICE = IWorkAreaService.class.getName();
  
  private static final String LOCKING_SERVICE = ILock.class.getName();
  
  private static final String SHARED_SESSION_SERVICE = ISharedSession.class.getName();

  private static final String SIGN_IN_HELPER = ISignInHelper.class.getName();

  /**
   * Symbolic name of this bundle; getServiceReference looks the bundle up by it to borrow its
   * BundleContext.
   */
  public static final String ID = "com.zendanix.edge.platform.core.sso"; //$NON-NLS-1$

  public static final String CONFIG_PLUGIN_ID = "com.zendanix.edge.platform.core.config";

  /**
   * Image cache.
   */
  private static ImageRegistry globalImageRegistry;

  /**
   * Fetched once in start from the logger tracker, so later log calls in start and stop reuse this
   * object instead of asking the tracker again.
   */
  private static ILoggerService logger;

  /**
   * Instance of Activator
   */
  private static Activator instance;

  /**
   * Handles returned by registerService in start, kept so stop can withdraw exactly those
   * services.
   */
  private ServiceRegistration profileServiceRegistration;

  private ServiceRegistration agentServiceRegistration;

  private ServiceRegistration sessionServiceRegistration;

  private ServiceRegistration signInHelperRegistration;

  /**
   * Each tracker is opened in start and closed in stop. Its getService returns null while no
   * matching service is registered, and the plain getters pass that null straight to callers.
   */
  private ServiceTracker loggerServiceTracker;

  private ServiceTracker profileServiceTracker;

  private ServiceTracker restServiceTracker;

  private ServiceTracker brandingServiceTracker;

  private ServiceTracker configServiceTracker;

  private ServiceTracker performenceServiceTracker;

  private ServiceTracker agentProfileServiceTracker;

  private ServiceTracker sessionServiceTracker;

  private ServiceTracker workAreaServiceTracker;
  
  private ServiceTracker lockingServiceTracker;
  
  private ServiceTracker sharedSessionServiceTracker;

  /**
   * The same object is registered as the ISignInHelper service and returned by
   * getProfileContextContainer.
   */
  private ProfilesContainer profilesContainer;

  @Override
  public void start(final BundleContext context) throws Exception
  {
    // Set first so getDefault already works for code reached during the rest of start.
    instance = this;

    loggerServiceTracker = new ServiceTracker(context, LOGGER_SERVICE, null);
    loggerServiceTracker.open();
    // A logger service must already be registered at this point. Otherwise getService returns
    // null, the info call on the next line throws a NullPointerException, and start is aborted.
    logger = getLoggerService();

    logger.info("Single Sign-On (" + getBundleVersion(context) + ") plug-in starting");

    configServiceTracker = new ServiceTracker(context, CONFIG_SERVICE, null);
    configServiceTracker.open();
    
    lockingServiceTracker = new ServiceTracker(context, LOCKING_SERVICE, null);
    lockingServiceTracker.open();
    
    sharedSessionServiceTracker = new ServiceTracker(context, SHARED_SESSION_SERVICE, null);
    sharedSessionServiceTracker.open();
    
    // One ProfileService object is registered under both IProfileService and IAgentProfileService,
    // so state set through either view is seen through the other.
    IProfileService profile = new ProfileService();

    profileServiceRegistration = context.registerService(PROFILE_SERVICE, profile, null);
    agentServiceRegistration = context.registerService(AGENT_PROFILE_SERVICE, profile, null);

    SessionService sessionService = new SessionService();
    sessionServiceRegistration = context.registerService(SESSION_SERVICE, sessionService, null);

    profilesContainer = new ProfilesContainer();
    signInHelperRegistration = context.registerService(SIGN_IN_HELPER, profilesContainer, null);

    performenceServiceTracker = new ServiceTracker(context, BAPM_SERVICE, null);
    performenceServiceTracker.open();

    // The profile, agent profile and session trackers are opened after this bundle registered
    // those services, so they find them at once.
    profileServiceTracker = new ServiceTracker(context, PROFILE_SERVICE, null);
    profileServiceTracker.open();

    restServiceTracker = new ServiceTracker(context, REST_SERVICE, null);
    restServiceTracker.open();

    brandingServiceTracker = new ServiceTracker(context, BRANDING_SERVICE, null);
    brandingServiceTracker.open();

    agentProfileServiceTracker = new ServiceTracker(context, AGENT_PROFILE_SERVICE, null);
    agentProfileServiceTracker.open();

    sessionServiceTracker = new ServiceTracker(context, SESSION_SERVICE, null);
    sessionServiceTracker.open();

    workAreaServiceTracker = new ServiceTracker(context, WORK_AREA_SERVICE, null);
    workAreaServiceTracker.open();
    
    JxBrowserDialog.setupJxBrowserContextDir();

    logger.info("Single Sign-On (" + getBundleVersion(context) + ") plug-in started");
  }

  @Override
  public void stop(final BundleContext context) throws Exception
  {
    // Cleared first so getDefault returns null to callers while the bundle is shutting down.
    instance = null;
    loggerServiceTracker.close();
    lockingServiceTracker.close();
    sharedSessionServiceTracker.close();
    profileServiceTracker.close();
    restServiceTracker.close();
    brandingServiceTracker.close();
    performenceServiceTracker.close();
    agentProfileServiceTracker.close();
    sessionServiceTracker.close();
    workAreaServiceTracker.close();

    if (configServiceTracker != null)
      configServiceTracker.close();

    // Withdraws the four services start registered; bundles tracking them see them removed at this
    // point.
    profileServiceRegistration.unregister();
    agentServiceRegistration.unregister();
    sessionServiceRegistration.unregister();
    signInHelperRegistration.unregister();

    // Uses the logger reference cached in start, since the logger tracker was already closed
    // above.
    logger.info("Single Sign-On (" + getBundleVersion(context) + ") plug-in stopped");
  }

  /**
   * Gets instance of Activator
   * 
   * @return instance of Activator
   */
  public static Activator getDefault()
  {
    return instance;
  }

  /**
   * Gets Logger Service
   * 
   * @return logger service
   */
  public ILoggerService getLoggerService()
  {
    return (ILoggerService) loggerServiceTracker.getService();
  }

  /**
   * Gets Profile Services
   * 
   * @return profile services
   */
  public IProfileService getProfileService()
  {
    return (IProfileService) profileServiceTracker.getService();
  }

  /**
   * Gets Rest Service
   * 
   * @return rest service
   */
  public IRestService getRestService()
  {
    return (IRestService) restServiceTracker.getService();
  }

  /**
   * Gets Branding Service
   * 
   * @return branding service
   */
  public IBrandingService getBrandingService()
  {
    return (IBrandingService) brandingServiceTracker.getService();
  }

  /**
   * Gets Config Service
   * 
   * @return config service
   */
  public IConfigService getConfigService()
  {
    return (IConfigService) configServiceTracker.getService();
  }

  /**
   * Gets Performance Metrics Service, falling back to the default metrics list
   * 
   * @return performance metrics service
   */
  public IPerformanceMetrics getPerformenceService()
  {
    // Instead of null, callers get PerformanceMetricsList's shared instance when no performance
    // service is registered.
    IPerformanceMetrics toReturn = (IPerformanceMetrics) performenceServiceTracker.getService();

    if (toReturn == null)
      toReturn = PerformanceMetricsList.getInstance();

    return toReturn;
  }

  /**
   * Gets Agent Profile Services
   * 
   * @return agent profile services
   */
  public IAgentProfileService getAgentProfileService()
  {
    return (IAgentProfileService) agentProfileServiceTracker.getService();
  }

  /**
   * Gets Session Services
   * 
   * @return session services
   */
  public ISessionService getSessionService()
  {
    return (ISessionService) sessionServiceTracker.getService();
  }

  /**
   * Gets Locking Service
   * 
   * @return Lock service
   */
  public ILock getLockingService()
  {
    return (ILock) lockingServiceTracker.getService();
  }

  /**
   * Gets Shared Session Service
   *
   * @return Session Share service
   */
  public ISharedSession getSharedSession()
  {
    return (ISharedSession) sharedSessionServiceTracker.getService();
  }

  /**
   * Gets Work Area Service
   * 
   * @return work area service
   */
  public IWorkAreaService getWorkAreaService()
  {
    return (IWorkAreaService) workAreaServiceTracker.getService();
  }

  private String getBundleVersion(final BundleContext context)
  {
    // Raw Bundle-Version manifest header of this bundle, used only in the start and stop log
    // lines.
    return (String) context.getBundle().getHeaders().get("Bundle-Version");
  }

  /**
   * Gets Image specified by imageName. If not loaded to image registry before
   * - loads it there.
   * 
   * @param imageName
   *          name of image to return
   * @return image specified by imageName
   */
  public Image getImage(String imageName)
  {
    if (globalImageRegistry == null)
    {
      // Created lazily on first use with the current thread's Display. It is static, so one
      // registry serves every call and outlives a stop and restart of the activator.
      globalImageRegistry = new ImageRegistry(Display.getCurrent());
    }

    // Check for leading slash
    if (imageName.startsWith("/"))
      imageName = imageName.substring(1);

    // Either get the image from registry or add it if not in the registry yet
    String registryImageName = getClass().getPackage().getName() + "/" + imageName;
    // The key is the package name plus the name without its leading slash, so "/icons/a.gif" and
    // "icons/a.gif" share the entry "com.zendanix.edge.platform.core.sso/icons/a.gif". The registry
    // owns the image, so callers must not dispose it.
    Image image = globalImageRegistry.get(registryImageName);

    if (image == null)
    {
      // Loads the name as an absolute resource next to this class. The leading slash is added back
      // because it was stripped to build the key.
      ImageDescriptor imgd = ImageDescriptor.createFromFile(getClass(), "/" + imageName);
      image = imgd.createImage();
      globalImageRegistry.put(registryImageName, image);
    }

    // return the image
    return image;
  }

  public File getDataFile(final String pluginId, final String filename)
  {
    // Joins filename onto the plug-in's state directory; for example "a.xml" gives a child of that
    // directory. The file itself is not created.
    File providerDefaultDir = getDataDirectory(pluginId);
    return new File(providerDefaultDir, filename);
  }

  public File getDataDirectory(final String pluginId)
  {
    // Platform.getStateLocation gives the per-plug-in metadata directory that Eclipse keeps under
    // the workspace.
    IPath ipath = Platform.getStateLocation(Platform.getBundle(pluginId));
    return ipath.toFile();
  }

  public <E> E getServiceReference(final Class<E> service)
  {
    // Uses this bundle's own context rather than the one passed to start. getBundleContext is null
    // when the bundle is not active, which makes this method return null.
    BundleContext ctxt = Platform.getBundle(ID).getBundleContext();
    if (ctxt == null)
    {
      return null;
    }

    // Takes the highest-ranked registration under the class's name; null when none is registered.
    ServiceReference sref = ctxt.getServiceReference(service.getName());
    if (sref == null)
    {
      return null;
    }

    ctxt.ungetService(sref);
    return (E) ctxt.getService(sref);
  }

  /**
   * Yields null when no handler is registered or the bundle is inactive, as getServiceReference
   * does.
   */
  public IBAInstrumenationEventHandler getBAInstrumentationEventHandler()
  {
    return (getServiceReference(IBAInstrumenationEventHandler.class));
  }

  public IMetricsDataService getMetricsDataService()
  {
    return (getServiceReference(IMetricsDataService.class));
  }

  public ISelectableContainer<ProfileContext> getProfileContextContainer()
  {
    // Null until start has run, since the container is created there.
    return profilesContainer;
  }

  public IBAInstrumentationContextService getBAInstrumentationContextService()
  {
    return (getServiceReference(IBAInstrumentationContextService.class));
  }
  
  /**
   * SLAP-language for given system language
   * seems to be languagecode_countrycode but
   * specials: ko_kr = kr, zh_tw = hk, zh = cn
   * @param lang - set if you want convert given language otherwise default language will be converted
   * @return slap language
   */
  public String getSlapLanguage(String lang)
  {
    // A null or empty argument falls back to the JVM default locale; for example, Locale.US gives
    // "en_us". Lowercasing makes the checks below case-insensitive.
    lang = lang != null && !lang.isEmpty() ? lang.toLowerCase() : Locale.getDefault().toString().toLowerCase();

    if (lang.equals("ko") || lang.startsWith("ko_kr"))
    {
      return "kr";
    }

    // Must be tested before the general zh prefix. Traces: "ko" or "ko_KR" give "kr", "zh_TW"
    // gives "hk", "zh_CN" and "zh_HK" give "cn", "ko_KP" stays "ko_kp", and "de_DE" comes back as
    // "de_de".
    if (lang.startsWith("zh_tw"))
    {
      return "hk";
    }

    if (lang.startsWith("zh"))
    {
      return "cn";
    }

    return lang;
  }
}
