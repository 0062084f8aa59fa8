package com.zendanix.edge.platform.core.domain.pnr;

/**
 * One leg of a PNR segment.
 */
public class SegmentLeg {
}
