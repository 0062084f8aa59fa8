/*
 * Exposes the workstation ID as an Optional, empty when no line matches, along with the
 * initializer that creates its file.
 */
package com.zendanix.edge.platform.wsinfo.services;

import com.zendanix.edge.platform.wsinfo.internal.WsuuidFileInitializer;

import java.io.IOException;
import java.util.Optional;

/**
 * Interface for a Workstation ID service.
 */
public interface IWorkStationIdService {

    Optional<String> getWorkstationId() throws IOException;

    WsuuidFileInitializer getFileinitializer();

}
