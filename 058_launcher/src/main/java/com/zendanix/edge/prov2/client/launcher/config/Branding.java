package com.zendanix.edge.prov2.client.launcher.config;

/**
 * Available product brandings.
 */
public enum Branding {
  /**
   * The brandings reported by getBranding(). AbacusBrandingConfigurator returns ABACUS.
   */
  SABRERED, ABACUS
}
