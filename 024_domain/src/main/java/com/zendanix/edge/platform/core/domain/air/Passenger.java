package com.zendanix.edge.platform.core.domain.air;

/**
 * A passenger of an air seat request.
 */
public class Passenger {
}
