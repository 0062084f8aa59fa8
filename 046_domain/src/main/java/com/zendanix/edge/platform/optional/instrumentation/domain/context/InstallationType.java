/*
 * Enumerates the two installation kinds, web and desktop.
 */
package com.zendanix.edge.platform.optional.instrumentation.domain.context;

public enum InstallationType {
    WEB,
    DESKTOP;
}
