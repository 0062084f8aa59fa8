/*
 * Reports the activator's verification flag through ISecurityStatusService. The job change adapter
 * sets that flag to true once verification finishes, whatever the result.
 */
package com.zendanix.edge.prov2.client.security.internal.service;

import com.zendanix.edge.platform.core.common.security.ISecurityStatusService;
import com.zendanix.edge.prov2.client.security.Activator;

/**
 * Service that provides information about the verification status
 * 
 */
public class SecurityStatusService implements ISecurityStatusService {

    public boolean getVerificationStatus() {
        return Activator.getDefault().getVerificationStatus();
    }
}
