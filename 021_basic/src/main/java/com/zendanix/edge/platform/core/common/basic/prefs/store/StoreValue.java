package com.zendanix.edge.platform.core.common.basic.prefs.store;

import java.util.List;

/**
 * Entry in flow preferences store. Contains information about red app which has provided the record in flow
 * preferences store.
 *
 */
public class StoreValue {

  /** red app id */
  private String redAppId;
  /** red app name */
  private String redAppName;
  /** red app version */
  private String redAppVersion;
  /** red app vendor */
  private String redAppVendor;

  /** description od red app */
  private String description;

  /** list of conflicting red apps, can be null */
  private List<String> conflictingRedApps;

  /**
   * @param redAppId red app id
   * @param redAppName red app name
   * @param redAppVersion red app version
   * @param redAppVendor red app vendor
   * @param description description of red app
   */
  public StoreValue(String redAppId, String redAppName, String redAppVersion, String redAppVendor, String description) {
    super();
    this.redAppId = redAppId;
    this.redAppName = redAppName;
    this.redAppVersion = redAppVersion;
    this.redAppVendor = redAppVendor;

    this.description = description;
  }

  /**
   * @return getter for red app id
   */
  public String getRedAppId() {
    return redAppId;
  }

  /**
   * @return getter for red app name
   */
  public String getRedAppName() {
    return redAppName;
  }

  /**
   * @return getter for red app version
   */
  public String getRedAppVersion() {
    return redAppVersion;
  }

  /**
   * @return getter for red app vendor
   */
  public String getRedAppVendor() {
    return redAppVendor;
  }

  /**
   * @param conflictingRedApps set
   */
  public void setConflictingRedApps(List<String> conflictingRedApps) {
    // The list is kept by reference, so later changes to the caller's list show through the
    // getter. Null is accepted.
    this.conflictingRedApps = conflictingRedApps;
  }

  /**
   * @return getter for alist of conflicting red apps, can be null
   */
  public List<String> getConflictingRedApps() {
    return conflictingRedApps;
  }

  /**
   * @return getter for description
   */
  public String getDescription() {
    return description;
  }

  /**
   * Compares current red app with given value and returns true in case they all are same.
   *
   * @param other StoreValue object on which given object will be compared with.
   * @return true if hosted object is the same red app as given record
   */
  public boolean isSameRedApp(StoreValue other) {

    // Only id, name, vendor and version are compared; description and conflicting apps are
    // ignored. This object's four fields must be non-null, or a NullPointerException is thrown.
    // Nulls in other's fields just give false.
    if (!redAppId.equals(other.getRedAppId())) {
      return false;
    }
    if (!redAppName.equals(other.getRedAppName())) {
      return false;
    }
    if (!redAppVendor.equals(other.getRedAppVendor())) {
      return false;
    }
    if (!redAppVersion.equals(other.getRedAppVersion())) {
      return false;
    }
    return true;
  }
}
