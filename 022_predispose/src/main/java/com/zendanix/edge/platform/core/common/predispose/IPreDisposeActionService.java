package com.zendanix.edge.platform.core.common.predispose;

/**
 * Service to manage pre-dispose actions.
 * 
 */
public interface IPreDisposeActionService {
    
    /**
     * Register pre-dispose action.
     * 
     * @param action action to register
     */
    void registerPreDisposeAction(IPreDisposeAction action);
    
    /**
     * Execute pre-dispose actions.
     */
    void executePreDisposeActions();
    
}
