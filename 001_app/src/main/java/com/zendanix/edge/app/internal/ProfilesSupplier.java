/*
 * Loads the provider's profiles into the sign-in helper's context container, replacing whatever
 * that container held before.
 */
package com.zendanix.edge.app.internal;

import com.zendanix.edge.app.Activator;
import com.zendanix.edge.platform.core.common.providers.IProfilesProvider;
import com.zendanix.edge.platform.core.sso.EmptySignInHelper;
import com.zendanix.edge.platform.core.sso.ISignInHelper;
import com.zendanix.edge.platform.core.sso.ProfileContext;
import com.zendanix.edge.platform.core.ui.content.IContextContainer;

import java.util.Optional;

public class ProfilesSupplier {

    private final IProfilesProvider provider;

    public ProfilesSupplier(IProfilesProvider provider) {
        this.provider = provider;
    }

    @SuppressWarnings("unchecked")
    public void supplyProfileData() {
        // The unchecked cast requires the returned sign-in helper to also implement
        // IContextContainer; if it does not, a ClassCastException is thrown here.
        IContextContainer<ProfileContext> container = (IContextContainer) getSignInHelper();
        // The container is cleared first, so after each call it holds only the profiles the
        // provider returns now and nothing repeated from earlier calls.
        container.clear();

        provider.getProfiles().forEach(container::addContext);
    }

    /**
     * Falls back to a new EmptySignInHelper when the activator finds no ISignInHelper service.
     */
    protected ISignInHelper getSignInHelper() {
        return Optional.ofNullable((ISignInHelper) Activator.getDefault().getServiceReference(ISignInHelper.class))
                .orElseGet(EmptySignInHelper::new);
    }
}
