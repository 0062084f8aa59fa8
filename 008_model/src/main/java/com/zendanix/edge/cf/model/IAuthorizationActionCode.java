/*
 * Exposes an action and picks one action code from a supplied list.
 */
package com.zendanix.edge.cf.model;

import java.util.List;

public interface IAuthorizationActionCode {
    String getAction();
    
    String getActionCodeFromList(List<String> actionCodeList);
}
