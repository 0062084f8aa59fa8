/*
 * Adds no state or behaviour to BasicPnrData; only its type differs.
 */
package com.zendanix.edge.platform.core.domain.pnr;

public class PnrOsi extends BasicPnrData {

}
