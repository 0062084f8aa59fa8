package com.zendanix.edge.prov2.client.security.internal;

/**
 * Action to execute when application verification fails
 * 
 */
public interface ISecurityFailAction {

    /**
     * Run by ShutdownDialog on every close; SecurityCloseAction shuts the whole application down.
     */
    void execute();
}
