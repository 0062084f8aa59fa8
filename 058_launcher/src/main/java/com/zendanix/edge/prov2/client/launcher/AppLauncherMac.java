/*
 * Starts the application on macOS by running a launcher OSGi profile and then, depending on its
 * exit code, a user profile. The environment comes from the mandatory --edge.env= argument, and
 * the base directory comes from AppLauncherCommon's static setup. If the launcher profile returns
 * a code other than EXIT_OK or EXIT_ERROR, the arguments and system properties are saved under the
 * base directory and the process restarts. A run whose arguments carry --edge.run.user.profile
 * skips the launcher profile and goes straight to the user profile.
 */
package com.zendanix.edge.prov2.client.launcher;

import com.zendanix.edge.prov2.client.launcher.config.DefaultAppLauncherConfigurator;
import com.zendanix.edge.prov2.client.launcher.exception.MandatoryLauncherParamNotFoundException;
import com.zendanix.edge.prov2.client.launcher.util.TempFilesOperations;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Application launcher.
 * MacOS variant
 *
 */
public class AppLauncherMac extends AppLauncherCommon {
  private static Logger logger = LogManager.getLogger(AppLauncherMac.class);

  public static final int EXIT_OK = 0;
  public static final int EXIT_ERROR = 13;
  public static final int EXIT_RELAUNCH = 24;

  public static void main(String[] args) throws Throwable {
    String baseDirectory = BASE_DIRECTORY;
    // This call sits before the try block, so a missing --edge.env= argument throws out of main
    // without reaching the finally block's System.exit.
    DefaultAppLauncherConfigurator appConfigurator = new DefaultAppLauncherConfigurator(baseDirectory, getEnvironmentAsString(args));
    OsgiProfileLauncherImpl osgiProfileLauncher = new OsgiProfileLauncherImpl(appConfigurator);
    int processExitCode = EXIT_OK;
    try {
      args = TempFilesOperations.setupArgs(args, baseDirectory);
      TempFilesOperations.setupSystemProperties(baseDirectory);

      // Stays -1 when the launcher profile is skipped, so the check further down lets the user
      // profile run.
      int exitCode = -1;

      if (!checkEdgeRunUserProfileArg(args)) {
        exitCode = osgiProfileLauncher.launchLauncherProfile(args);
        processExitCode = exitCode;
        // Any other code, such as EXIT_RELAUNCH (24), saves state and restarts; System.exit does
        // not return, so the finally block is not reached.
        if (exitCode != AppLauncher.EXIT_OK && exitCode != AppLauncher.EXIT_ERROR) {
          TempFilesOperations.storeArgs(args, baseDirectory);
          TempFilesOperations.storeProperties(System.getProperties(), baseDirectory);
          osgiProfileLauncher.restart();
          System.exit(EXIT_OK);
        }
      }

      // After a launcher profile returns EXIT_OK or EXIT_ERROR, the user profile is skipped and
      // that code becomes the process exit code.
      if (exitCode != AppLauncher.EXIT_OK && exitCode != AppLauncher.EXIT_ERROR) {
        osgiProfileLauncher.launchUserProfile(args);
      }


    } catch (Throwable e) {
      logger.fatal("Unexpected exception occured during launching application", e);
      processExitCode = EXIT_ERROR;
      throw e;
    } finally {
      if (!Boolean.valueOf(System.getProperty("edge.app.launcher.no.exit"))) {
        System.exit(processExitCode);
      }
    }
  }

  /**
   * Uses a substring match, so "--edge.run.user.profile=true" also counts.
   */
  private static boolean checkEdgeRunUserProfileArg(String[] args) {
    for (String arg : args) {
      if (arg.contains("--edge.run.user.profile")) {
        return true;
      }
    }
    return false;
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
    // The first matching argument wins; for example, "--edge.env=prod" yields "prod".
    String paramName = "--edge.env=";
    String envValue = null;
    for (String arg : args) {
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
