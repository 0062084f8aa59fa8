/*
 * Writes a freshly generated workstation ID into the given file, creating missing parent
 * directories first. The computer identifier is appended afterwards by a separate call.
 */
package com.zendanix.edge.platform.wsinfo.internal;

import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.wsinfo.services.IFileUtilsService;

import java.io.File;
import java.util.Arrays;

/**
 * Workstation ID handler
 */
public class WorkStationIdHandler {
    
	private ILoggerService logger;
	private IFileUtilsService fileUtilsService;

    /**
     * Constructor
     *
     * @param loggerService
     * @param fileUtilsService
     */
    public WorkStationIdHandler(ILoggerService loggerService, IFileUtilsService fileUtilsService) {
        logger = loggerService;
        this.fileUtilsService = fileUtilsService;
    }

    /**
     * Assign workstation ID to file
     *
     * @param inFile
     */
    public void assignWorkStationId(File inFile) {
        String newWorkStationId = new WUIDGenerator().generate();
        File directory = inFile.getParentFile();
        if (!directory.exists()) {
            logger.info("Creating directory: " + directory);
            // Files.write does not create parent directories, so writing into a missing directory
            // would fail.
            directory.mkdirs();
        }
        // With no open options the file is created or truncated, so it then holds only the new ID
        // line.
        fileUtilsService.writeDataToFile(inFile, Arrays.asList(newWorkStationId));
    }
}
