package com.zendanix.edge.cf.core.token.internal;

import com.zendanix.edge.cf.core.token.IAuthenticationTokenService;

/**
 * Extends the {@link IAuthenticationTokenService} and adds a method of
 * accessing token by red app id.
 *
 */
public interface IExtendedAuthenticationTokenService extends IAuthenticationTokenService {
    /**
     * Gets Token By red app id. Generates and registers a new token if none
     * exists for the red app id yet.
     *
     * @param redAppId
     *            - red app id
     * @return the token associated with the red app id
     */
    String getTokenByRedAppId(String redAppId);
}
