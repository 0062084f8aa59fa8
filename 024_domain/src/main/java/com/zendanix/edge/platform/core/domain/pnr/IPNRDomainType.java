/*
 * Extends IDomainType with a platform tag that PNR enum constants report.
 */
package com.zendanix.edge.platform.core.domain.pnr;

import com.zendanix.edge.platform.core.domain.IDomainType;

public interface IPNRDomainType extends IDomainType {

    public String getPlatform();

}
