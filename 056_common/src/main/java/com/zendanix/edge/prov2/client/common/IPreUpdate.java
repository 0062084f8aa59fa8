/*
 * Single-method callback whose preUpdate returns a boolean to its caller.
 */
package com.zendanix.edge.prov2.client.common;

public interface IPreUpdate {
    boolean preUpdate();
    
}
