package com.zendanix.edge.platform.core.domain.pnr;

/**
 * Base class of the PNR item DTOs.
 */
public class BasicPnrData {
}
