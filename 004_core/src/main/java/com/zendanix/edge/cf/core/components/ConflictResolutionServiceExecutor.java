package com.zendanix.edge.cf.core.components;

import com.zendanix.edge.cf.core.Activator;
import com.zendanix.edge.cf.core.executors.PublicServiceExecutor;
import com.zendanix.edge.cf.core.registry.RegistryElement;
import com.zendanix.edge.cf.core.registry.ServiceHolder;
import com.zendanix.edge.cf.core.registry.ServicePreferencesStore;
import com.zendanix.edge.cf.core.registry.data.CFBundle;
import com.zendanix.edge.cf.core.registry.data.Service;
import com.zendanix.edge.cf.model.IServiceContext;
import com.zendanix.edge.platform.core.common.basic.prefs.store.StoreKey;
import com.zendanix.edge.platform.core.common.basic.prefs.store.StoreValue;
import com.zendanix.edge.platform.core.common.security.SensitiveDataFilter;
import com.zendanix.edge.platform.core.ui.threading.UiThreadInvoker;

import java.util.Dictionary;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

/**
 * Implementation of the service executor concerning conflicts between different services that cannot operate
 * simultaneously.
 * If a conflict occurs, and it needs support from a user to resolve, a user interface should be presented.
 *
 */
public class ConflictResolutionServiceExecutor extends PublicServiceExecutor {

    /**
     * Created lazily; use getServicePreferencesStore() rather than this field.
     */
    private ServicePreferencesStore store = null;

    /**
     * Gets the first found RegistryElement of service from the registry.
     * If there are more found - resolve the conflict and select one.
     *
     * @param context Context to check matching with a service context matcher.
     * @return Registry element of a service.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected RegistryElement<ServiceHolder> getRegisteredService(IServiceContext context) {

        RegistryElement<ServiceHolder> result = null;
        // Without a configured service name, the lookup uses the event's own context name and
        // action code.
        if (getServiceName() == null) {
            List<RegistryElement<ServiceHolder>> services = getServiceRegistry().getAll(
                    context.getContextName(), context.getActionCode());
            result = selectService(services, context);
        } else {
            List<RegistryElement<ServiceHolder>> services = getServiceRegistry().getAll(getServiceName(),
                    getActionCode());
            result = selectService(services, context);
        }
        return result;
    }

    /**
     * A null or empty list gives null, one service is returned directly, and two or more go to
     * conflict resolution.
     */
    private RegistryElement<ServiceHolder> selectService(List<RegistryElement<ServiceHolder>> services,
            IServiceContext context) {

        if (services != null) {
            int size = services.size();
            switch (size) {
                case 0:
                    return null;
                case 1:
                    // A stored choice that points to another RedApp is no longer valid
                    String ac = services.get(0).getElement().getActionCode();
                    StoreKey key = new StoreKey(context.getContextName(), "", ac);
                    StoreValue prefEntry = getServicePreferencesStore().read(key);
                    RegistryElement<ServiceHolder> service = services.get(0);
                    StoreValue selected = createStoreValue(service);
                    // Dropping the entry makes a later conflict ask the user again instead of
                    // reusing a choice for a RedApp that is gone.
                    if (prefEntry != null && !prefEntry.isSameRedApp(selected)) {
                        getServicePreferencesStore().delete(key);
                    }
                    return services.get(0);
                default:
                    return resolveConflict(services, context);
            }
        }
        return null;
    }

    /**
     * Resolves a conflict between services according pre-saved 'remember settings' choice (if so) or the choice made
     * by user in a moment of conflict detection.
     * @param services Services that has conflicting with each other
     * @param context Event context to check matching with a service context matcher.
     * @return Resolved service which is not conflicting with any other.
     */
    private RegistryElement<ServiceHolder> resolveConflict(List<RegistryElement<ServiceHolder>> services,
                                                           IServiceContext context) {
        // The same key format the dialog saves under, so a remembered choice can be found here.
        String actionCode = services.get(0).getElement().getActionCode();
        StoreKey key = new StoreKey(context.getContextName(), "", actionCode);
        StoreValue prefEntry = getServicePreferencesStore().read(key);

        // Every current RedApp must be in the remembered list; extra remembered IDs are fine.
        // Remembered [A,B,C] with current [A,B] is kept; current [A,D] is dropped. After the
        // delete, the re-read is expected to give null, so the user is asked.
        if (prefEntry != null && !isConflictValid(prefEntry.getConflictingRedApps(), services)) {
            getServicePreferencesStore().delete(key);
            prefEntry = getServicePreferencesStore().read(key);
        }
        if (prefEntry == null) {
            return getServiceByUserDecision(services, context, getServicePreferencesStore());
        } else {
            //Don't ask user about choice again - find stored service by red app id
            try {
                return getServiceByRememberedDecision(services, prefEntry.getRedAppId());
            } catch (IllegalArgumentException e) {
                getServicePreferencesStore().delete(key);
                return getServiceByUserDecision(services, context, getServicePreferencesStore());
            }
        }
    }

    /**
     * Checks if services from conflict are the same.
     *
     * @param rememberedRedApps List of RedApps IDs remembered during previous conflict resolution.
     * @param currentServices   List of services calculated during current conflict resolution.
     * @return True if services exist and are same, false otherwise.
     */
    protected boolean isConflictValid(List<String> rememberedRedApps,
                                      List<RegistryElement<ServiceHolder>> currentServices) {
        // A stored entry without a conflict list never counts as valid.
        if (rememberedRedApps == null) {
            return false;
        }
        for (RegistryElement<ServiceHolder> elem : currentServices) {
            StoreValue val = createStoreValue(elem);
            if (!rememberedRedApps.contains(val.getRedAppId())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Given conflict has been resolved previously - get the service that was remembered to work without
     * asking user again.
     *
     * @param services The current services where overlapping happening.
     * @param redAppId The ID of the RedApp whose service was remembered.
     * @return The registry element of the remembered service.
     * @throws IllegalArgumentException In case if there is no remembered service matching the passed services array.
     */
    private RegistryElement<ServiceHolder> getServiceByRememberedDecision(
        List<RegistryElement<ServiceHolder>> services, String redAppId) throws
            IllegalArgumentException {

        for (RegistryElement<ServiceHolder> element : services) {
            CFBundle cfBundle = getRegisteringService().getCFBundle(element.getContext().getPluginId());
            if (redAppId.equals(cfBundle.getRedApp().getId())) {
                return element;
            }
        }
        throw new IllegalArgumentException("RedApp ID = " + redAppId + " doesn't exist in services list");
    }


    /**
     * Given conflict is new for this event handling - it needs a user to resolve it.
     *
     * @param services A list of services to choose from.
     * @param context  The target service context.
     * @param store    The preferences store interface.
     * @return Selected service.
     */
    private RegistryElement<ServiceHolder> getServiceByUserDecision(List<RegistryElement<ServiceHolder>> services,
                                                                    IServiceContext context, ServicePreferencesStore
                                                                        store) {
        final Map<StoreValue, RegistryElement<ServiceHolder>> values = new HashMap<>();

        for (RegistryElement<ServiceHolder> element : services) {
            StoreValue key = createStoreValue(element);
            values.put(key, element);
        }

        // The dialog has to run on the UI thread. syncExec blocks the caller until the dialog
        // closes and returns the chosen service.
        UiThreadInvoker<RegistryElement<ServiceHolder>> invoker = new UiThreadInvoker<RegistryElement<ServiceHolder>>() {

            @Override
            protected RegistryElement<ServiceHolder> invoke() {

                ConflictResolutionDialog dialog = new ConflictResolutionDialog(getDisplay().getActiveShell(), store);
                dialog.setServiceName(context.getContextName());
                // The triggering event shown is the filtered context action code, kept apart from
                // the element's action code below.
                dialog.setTriggeringEvent(SensitiveDataFilter.filterText(context.getActionCode()));
                // Any entry is used; the services were looked up by one action code.
                String actionCode = values.values().iterator().next().getElement().getActionCode();
                dialog.setActionCode(actionCode != null ? actionCode : "");
                dialog.setServices(values);
                dialog.open();
                return dialog.getSelected();
            }
        };
        return invoker.syncExec();
    }

    protected StoreValue createStoreValue(RegistryElement<ServiceHolder> element) {
        // Name and vendor come from the Bundle-Name and Bundle-Vendor manifest headers. The
        // version is the OSGi version text, e.g. "1.2.3".
        Bundle bundle = Platform.getBundle(element.getContext().getPluginId());
        CFBundle cfBundle = getRegisteringService().getCFBundle(bundle.getSymbolicName());
        String redAppId = cfBundle.getRedApp().getId();
        @SuppressWarnings("rawtypes") Dictionary d = bundle.getHeaders();
        String redAppVendor = (String) d.get("Bundle-Vendor");
        String redAppName = (String) d.get("Bundle-Name");
        Version version = bundle.getVersion();
        String redAppVersion = version.toString();
        String description = getServiceDescription(cfBundle, element.getElement());
        return new StoreValue(redAppId, redAppName, redAppVersion, redAppVendor, description);
    }

    /**
     * Returns "" when no declared service matches by handler class, action code (both null counts
     * as equal) and submodule.
     */
    private String getServiceDescription(CFBundle cfBundle, ServiceHolder serviceHolder) {
        String description = "";
        for (Service serviceEntry : cfBundle.getService()) {
            if (serviceHolder.getService() != null
                && serviceHolder.getService().getClass().getName().equals(serviceEntry.getHandlerName())
                && Objects.equals(serviceHolder.getActionCode(), serviceEntry.getActionCode())
                && submodulesMatch(cfBundle, serviceEntry, serviceHolder)) {
                description = serviceEntry.getDesc();
                break;
            }
        }
        return description;
    }

    /**
     * The submodule is only compared when both it and the description are set; otherwise any entry
     * matches.
     */
    private boolean submodulesMatch(CFBundle cfBundle, Service serviceEntry, ServiceHolder serviceHolder) {
        String submodule = serviceHolder.getSubmodule();
        String description =  serviceEntry.getDesc();
        if (submodule != null && description != null) {
            return submodule.equals(description);
        }
        return true;
    }

    private ServicePreferencesStore getServicePreferencesStore() {
        if (Objects.isNull(store)) {
            store = new ServicePreferencesStore(Activator.getDefault().getPreferenceStore());
        }
        return store;
    }
}
