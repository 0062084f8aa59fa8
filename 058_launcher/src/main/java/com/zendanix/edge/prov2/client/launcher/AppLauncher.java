package com.zendanix.edge.prov2.client.launcher;

import com.zendanix.edge.prov2.client.launcher.config.DefaultAppLauncherConfigurator;
import com.zendanix.edge.prov2.client.launcher.exception.MandatoryLauncherParamNotFoundException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Application launcher.
 *
 */
public class AppLauncher extends AppLauncherCommon {
  private static Logger logger = LogManager.getLogger(AppLauncher.class);

  public static final int EXIT_OK = 0;
  public static final int EXIT_ERROR = 13;
  public static final int EXIT_RELAUNCH = 24;

  public static void main(String[] args) throws Throwable {
    // A missing --edge.env argument throws here, before the try, so neither the fatal log nor the
    // forced exit in finally runs for it.
    DefaultAppLauncherConfigurator appConfigurator = new DefaultAppLauncherConfigurator(BASE_DIRECTORY, getEnvironmentAsString(args));
    OsgiProfileLauncher osgiProfileLauncher = new OsgiProfileLauncherImpl(appConfigurator);
    int processExitCode = EXIT_OK;
    try {
      int exitCode = osgiProfileLauncher.launchLauncherProfile(args);
      // Only EXIT_OK and EXIT_ERROR end the run. Any other code, such as EXIT_RELAUNCH, goes on to
      // the user profile.
      if (exitCode == AppLauncher.EXIT_OK || exitCode == AppLauncher.EXIT_ERROR) {
        processExitCode = exitCode;
        return;
      }
      osgiProfileLauncher.launchUserProfile(args);
    } catch (Throwable e) {
      logger.fatal("Unexpected exception occured during launching application", e);
      processExitCode = EXIT_ERROR;
      throw e;
    } finally {
      // The JVM is ended with the resulting exit code unless edge.app.launcher.no.exit is "true"
      // (case-insensitive). This also happens after a rethrown error, with EXIT_ERROR.
      if (!Boolean.valueOf(System.getProperty("edge.app.launcher.no.exit"))) {
        System.exit(processExitCode);
      }
    }
  }

  /**
   * For the given launcher arguments:
   * - reads environment parameter: --edge.env=ENVIRONMENT (mandatory),
   * - returns read environment as string.
   *
   * @param args array of application startup parameters
   * @return found environment in form of string
   * @throws MandatoryLauncherParamNotFoundException when mandatory parameters are missing
   */
  private static String getEnvironmentAsString(String[] args) throws MandatoryLauncherParamNotFoundException {
    String paramName = "--edge.env=";
    String envValue = null;
    for (String arg : args) {
      // The first matching argument wins. For example, "--edge.env=prod" yields "prod", and
      // "--edge.env=" yields an empty string.
      if (arg.startsWith(paramName)) {
        envValue = arg;
        break;
      }
    }
    if (envValue == null) {
      String errorMessage = "Param: '" + paramName + "' is mandatory but it can't be found in startup parameters";
      throw new MandatoryLauncherParamNotFoundException(errorMessage);
    }
    return envValue.substring(paramName.length());
  }


}
