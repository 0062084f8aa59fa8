/*
 * Contract for starting the launcher and user OSGi profiles, each returning an int.
 */
package com.zendanix.edge.prov2.client.launcher;

public interface OsgiProfileLauncher {
  int launchLauncherProfile(String[] args) throws Exception;

  int launchUserProfile(String[] args) throws Exception;
}
