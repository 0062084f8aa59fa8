/*
 * Performs registry edits by building a REG command line and starting it with Runtime.exec. Each
 * method logs the command at finer level once the process starts. Any exception is logged as a
 * warning instead of being thrown. The started process is not awaited and its exit status is not
 * read.
 */
package com.zendanix.edge.platform.core.common.reg;

import com.zendanix.edge.platform.core.common.Activator;
import com.zendanix.edge.platform.core.logging.ILoggerService;

public class RegAccess implements IRegAccess {

  private static final ILoggerService logger = Activator.getDefault().getLoggerService();

  /**
   * ADD and REG_UTIL end in a space so that concatenation separates the tokens; DELETE does not,
   * so delete adds its own space.
   */
  private static final String ADD = "ADD ";
  private static final String DELETE = "DELETE";
  private static final String REG_UTIL = "REG ";
  private static final String REGDWORD_TOKEN = "REG_DWORD";
  private static final String REGSTR_TOKEN = "REG_SZ";

  @Override
  public void delete(String regPath) {
    try {
      // Example: path P gives REG DELETE "P" /f, where /f skips the confirmation prompt.
      String cmdCommand = REG_UTIL + DELETE + " \"" + regPath + "\" " + "/f";
      Runtime.getRuntime().exec(cmdCommand);
      logger.finer(cmdCommand);
    } catch (Exception E) {
      logger.warning("Problem with deleting path: " + regPath + " from the registry", E);
    }

  }

  @Override
  public void writeDWORD(String regPath, String valueName, int value) {
    try {
      // Example: path P, name N, value 5 gives REG ADD "P" /v "N" /t REG_DWORD /d "5" /f.
      String cmdCommand =
          REG_UTIL + ADD + "\"" + regPath + "\"" + " " + "/v" + " " + "\"" + valueName + "\""
              + " /t REG_DWORD /d " + "\"" + value + "\"" + " /f";
      Runtime.getRuntime().exec(cmdCommand);
      logger.finer(cmdCommand);
    } catch (Exception E) {
      logger.warning("Problem with writing REG_DWORD value to the registry", E);
    }
  }

  @Override
  public void writeSZ(String regPath, String valueName, String value) {
    try {
      String cmdCommand =
          REG_UTIL + ADD + "\"" + regPath + "\"" + " " + "/v" + " " + "\"" + valueName + "\""
              + " /t REG_SZ /d " + "\"" + value + "\"" + " /f";
      Runtime.getRuntime().exec(cmdCommand);
      logger.finer(cmdCommand);
    } catch (Exception E) {
      logger.warning("Problem with writting REG_SZ value to the registry", E);
    }
  }

}
