package com.zendanix.edge.platform.core.logging.tiba;

/**
 * This passes the collected metrics through a JVM system property.
 */
public interface IPerformanceMetricsStore {

  /**
   * Storing object in system property
   */
  void setToSystemProperty();

  /**
   * Fetching object from system property
   */
  void getFromSystemProperty();
}
