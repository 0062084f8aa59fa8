package com.zendanix.edge.platform.core.common.predispose;

/**
 * Pre-dispose actions interface.
 * 
 */
public interface IPreDisposeAction {
    
    /**
     * Execute pre-dispose action.
     * 
     * @return true if actions was executed, false if actions is not finished
     */
    boolean execute() throws Exception;
    
}
