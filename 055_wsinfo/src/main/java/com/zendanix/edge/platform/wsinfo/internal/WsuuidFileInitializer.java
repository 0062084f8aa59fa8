package com.zendanix.edge.platform.wsinfo.internal;

import com.zendanix.edge.platform.wsinfo.services.IFileUtilsService;
import com.zendanix.edge.platform.wsinfo.services.WorkStationIdService;

import java.io.File;
import java.nio.file.Paths;

/**
 * A class designed to initialize the wsuuid.dat file in the common directory.
 * Ensures there is only one initialization in the current JVM.
 */
public class WsuuidFileInitializer {

    private ComputerIdentifierHandler computerIdentifierHandler;
    private IFileUtilsService fileUtilsService;
    private WorkStationIdHandler workStationIdHandler;

    /**
     * Static, so it is shared by every instance in the JVM. Once set, a later call never recreates
     * a deleted file; it only secures permissions.
     */
    private static boolean initialized = false;

    /**
     * Constructor for a wsuuid file initializer
     * @param computerIdentifierHandler - provides computerIdentifier
     * @param fileUtilsService - provides common directory path
     * @param workStationIdHandler - generates a workstation id
     */
    public WsuuidFileInitializer(ComputerIdentifierHandler computerIdentifierHandler,
                                 IFileUtilsService fileUtilsService,
                                 WorkStationIdHandler workStationIdHandler ) {
        this.computerIdentifierHandler = computerIdentifierHandler;
        this.fileUtilsService = fileUtilsService;
        this.workStationIdHandler = workStationIdHandler;
    }

    /**
     * Creates file if it does not exist and secures it with owner only permissions.
     * If the file already exists, its content is not overwritten, but permissions are secured.
     */
    public void initWsuuidFile() {
        File inFile = new File(Paths.get(fileUtilsService.getCommonDirectoryLocation(), WorkStationIdService.UUID_FILE_NAME).toString());
        // Content is written only when the directory or the file is missing; an existing file is
        // left as it is.
        if (!inFile.getParentFile().exists() || !inFile.exists()) {
            if (!initialized) {
                // assign workstation ID will create the directory as well:
                workStationIdHandler.assignWorkStationId(inFile);
                // Must follow assignWorkStationId: that call truncates the file and creates it,
                // and this append needs the file to exist.
                computerIdentifierHandler.saveComputerIdentifier(inFile);
            }
        }
        // Runs on every call; it does nothing if the file still does not exist.
        fileUtilsService.secureOwnerOnlyFilePermissions(inFile);
        // Set even when nothing was created, which disables creation for the rest of the JVM's
        // life.
        initialized = true;
    }
}
