/*
 * Startup milestones timed by PerformanceMetricsList; their names are written to and parsed from a
 * system property.
 */
package com.zendanix.edge.platform.core.logging.tiba;

/**
 * List of time stamps names.
 *
 */
public enum PerformanceMetricsContextsEnum {
  SRW_START_TIME,
  SHOWING_SIGNIN_DIALOG,
  SIGNIN_DIALOG_CLOSED,
  SIGNIN_COMPLETE,
  SSL_VPN_START_TIME,
  SSL_VPN_END_TIME,
  EMULATOR_READY,
  EMULATOR_READY_WITH_VPN,
  NGV_READY,
  TOTAL_STARTUP,
  BROWSER_CREATION_START;
}
