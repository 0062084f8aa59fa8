/*
 * Declares getters and setters for epr, pcc and workstation String values on a header.
 */
package com.zendanix.edge.platform.optional.instrumentation.domain.services.common;

public interface IBAHeader {
    String getEpr();

    void setEpr(String epr);

    String getPcc();

    void setPcc(String pcc);

    public String getWorkstation();

    public void setWorkstation(String workstation);
}
