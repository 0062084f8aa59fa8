package com.zendanix.edge.prov2.client.launcher;

import com.zendanix.edge.prov2.client.launcher.config.EnvironmentConfigurator;
import com.zendanix.edge.prov2.client.launcher.log4j.Log4jLoggerInitializer;
import com.zendanix.edge.prov2.client.launcher.util.basedirproviders.BaseDirectoryProviderFactory;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;

/**
 * Common launcher initialization.
 *
 */

abstract class AppLauncherCommon {

  /**
   * Static initializers run in textual order, so both system properties are set before
   * configureLog4j runs. Moving this field below the static block reverses that.
   */
  static final String BASE_DIRECTORY = initializeAndGetBaseDirectory();

  private static Path configurationPath;

  static {
    Log4jLoggerInitializer.configureLog4j();
  }

  /**
   * Gets the base directory and sets up the base directory and configuration path system properties.
   *
   * @return The executable's base directory.
   */
  private static String initializeAndGetBaseDirectory() {
    String baseDirectory = getBaseDirectory();
    Objects.requireNonNull(baseDirectory, "App base directory must not be null!");

    // For example, base "/opt/app" gives "/opt/app/Common/configuration".
    configurationPath = Paths.get(baseDirectory, "Common/configuration");

    // use the architecture specific subdirectory of the configuration path when it contains the profile's config.ini
    Path archConfigurationPath = configurationPath.resolve(EnvironmentConfigurator.getNonLegacyArchName());
    // The architecture subdirectory is used only when its p2 DefaultProfile config.ini exists.
    // Otherwise the common path stays.
    if (Files.exists(archConfigurationPath.resolve(
        Paths.get("org.eclipse.equinox.p2.engine/profileRegistry/DefaultProfile.profile/configuration/config.ini")))) {
      configurationPath = archConfigurationPath;
    }

    System.setProperty("app.base.directory", baseDirectory);
    System.setProperty("app.configuration.path", configurationPath.toString());
    return baseDirectory;
  }

  public static String getBaseDirectory(){
    return BaseDirectoryProviderFactory.getBaseDirectoryProvider().getBaseDirectory();
  }
}
