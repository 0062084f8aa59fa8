/*
 * Declares writes of string and integer registry values, and deletion of a key path. None of them
 * returns a result.
 */
package com.zendanix.edge.platform.core.common.reg;

public interface IRegAccess {
  void writeSZ(String regPath, String valueName, String value);
  void writeDWORD(String regPath, String valueName, int value);
  void delete(String regPath);
}
