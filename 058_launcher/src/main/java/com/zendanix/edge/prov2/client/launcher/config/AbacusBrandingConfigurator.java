/*
 * Supplies the fixed names and identifiers for the Abacus branding by overriding
 * DefaultBrandingConfigurator. The single-exe name delegates to the legacy name, so both return
 * the same OS-dependent path.
 */
package com.zendanix.edge.prov2.client.launcher.config;

import java.io.File;

public class AbacusBrandingConfigurator extends DefaultBrandingConfigurator implements IBrandingConfigurator {
  public static final String LOCATOR_TEMPLATE_FILE_NAME_FORMAT_ABACUS = ".abacusworkspace%s.locator";

  @Override
  public Branding getBranding() {
    return Branding.ABACUS;
  }

  @Override
  public String getSingleExeFileName() {
    return getLegacySingleExeFileName();
  }

  @Override
  public String getLegacySingleExeFileName() {
    // On Mac this is a path relative to the MacOS folder, joined with the platform separator;
    // elsewhere it is a plain .exe name.
    return isMac() ? "MacOS" + File.separator + "abacusworkspace" : "abacusworkspace.exe";
  }

  @Override
  public String getLocatorTemplateFileName() {
    return LOCATOR_TEMPLATE_FILE_NAME_FORMAT_ABACUS;
  }

  @Override
  public String getProfilesDirectoryPrefix() {
    return "Abacus WorkSpace";
  }

  @Override
  public String getEdgeProduct() {
    return "com.zendanix.edge.brandings.abacus.product";
  }

  @Override
  public String getSplashArgValue() {
    return "com.zendanix.edge.brandings.abacus";
  }
}
