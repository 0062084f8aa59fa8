package com.zendanix.edge.platform.core.common.basic.prefs.store;

/**
 * Key used in flow preferences store.
 *
 *
 */
public class StoreKey {

  private String serviceName;
  private String serviceVersion;
  private String actionCode;

  /**
   * @param serviceName
   * @param serviceVersion
   * @param actionCode
   */
  public StoreKey(String serviceName, String serviceVersion, String actionCode) {
    super();
    this.serviceName = serviceName;
    this.serviceVersion = serviceVersion;
    this.actionCode = actionCode;
  }

  /**
   * @return getter for service name
   */
  public String getServiceName() {
    return serviceName;
  }

  /**
   * @return getter for service version
   */
  public String getServiceVersion() {
    return serviceVersion;
  }

  /**
   * @return getter for action code
   */
  public String getActionCode() {
    return actionCode;
  }

  @Override
  public int hashCode() {

    // This hashes the same three fields that equals() compares, with null counting as 0, so equal
    // keys always hash equally.
    final int prime = 31;
    int result = 1;
    result = prime * result + ((actionCode == null) ? 0 : actionCode.hashCode());
    result = prime * result + ((serviceName == null) ? 0 : serviceName.hashCode());
    result = prime * result + ((serviceVersion == null) ? 0 : serviceVersion.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {

    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // An exact class match is required, so an instance of a subclass never equals a plain
    // StoreKey.
    if (getClass() != obj.getClass())
      return false;
    StoreKey other = (StoreKey) obj;
    if (validateAttribute(actionCode, other.actionCode) && validateAttribute(serviceName, other.serviceName)
        && validateAttribute(serviceVersion, other.serviceVersion)) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Validates given attribute which are param of constructor.
   *
   * @param hostAttribute host value - value of this key
   * @param gustAttribute guest value - value of the compared key
   * @return true if both are null or equal
   */
  private boolean validateAttribute(String hostAttribute, String gustAttribute) {

    // Two nulls count as equal; a null and a non-null value never do.
    if (hostAttribute == null) {
      if (gustAttribute != null) {
        return false;
      }
    } else {
      if (!hostAttribute.equals(gustAttribute)) {
        return false;
      }
    }
    return true;
  }
}
