package com.zendanix.edge.cf.stats.internal;

import com.zendanix.edge.cf.stats.IStatsRegistry;
import com.zendanix.edge.cf.stats.StatsRegistry;
import com.zendanix.edge.platform.core.common.plugin.base.AbstractEdgeBasePlugin;

import org.osgi.framework.BundleContext;

/**
 * 
 * Activator Class 
 */
public class Activator extends AbstractEdgeBasePlugin  {
	private static Activator instance;
	private IStatsRegistry statsRegistry;
	
	 /**
     * Starts the activator and set stats registry 
     * @param context BundleContext 
     * @exception Exception e
     */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		
        // Static so that the no-arg service constructors and the loggers can reach this bundle's
        // registry through getDefault.
        instance = this;		
        // A new registry on every start, so counts do not carry over across a restart.
        statsRegistry = new StatsRegistry();
	}
	
	 /**
     * Stops the activator and clears the stats registry 
     * @param context BundleContext
     * @exception Exception e 
     */
    public void stop(BundleContext context) throws Exception {
    		// After stop, getDefault returns null. No-arg service constructors then fail.
    		instance = null;
    		statsRegistry = null;

		super.stop(context);
    }
    
    public static Activator getDefault() {
    		return instance;
    }
    
    public IStatsRegistry getStatsRegistry() {
    		return statsRegistry;
    }


}
