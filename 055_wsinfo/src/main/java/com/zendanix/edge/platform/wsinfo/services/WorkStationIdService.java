package com.zendanix.edge.platform.wsinfo.services;

import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.wsinfo.internal.ComputerIdentifierHandler;
import com.zendanix.edge.platform.wsinfo.internal.WorkStationIdHandler;
import com.zendanix.edge.platform.wsinfo.internal.WsuuidFileInitializer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Optional;

/**
 * Workstation ID service.
 *
 */
public class WorkStationIdService implements IWorkStationIdService {

    private ILoggerService logger;

    private IFileUtilsService fileUtilsService;

    private ComputerIdentifierHandler computerIdentifierHandler;

    private WorkStationIdHandler workStationIdHandler;

    private WsuuidFileInitializer wsuuidFileInitializer;

    /**
     * File which will store Workstation ID.
     */
    public static final String UUID_FILE_NAME = "wsuuid.dat";

    /**
     * ID of the plugin containing the service.
     */
    public static final String PLUGIN_ID = "com.zendanix.edge.platform.wsinfo";

    /**
     * Has the eight-groups-of-four shape; returned only when the file is still missing after
     * initialization.
     */
    public static final String FAKE_WORKSTATION_ID = "fake-work-stat-ioni-d000-0000-0000-0000";

    private String newWorkStationId = FAKE_WORKSTATION_ID;

    /**
     * All collaborators stay null until both bind calls have run; getWorkstationId must not be
     * called before that.
     */
    public WorkStationIdService() {
    }

    protected WorkStationIdService(ILoggerService loggerService, ComputerIdentifierHandler computerIdentifierHandler,
            FileUtilsService fileUtilsService, WorkStationIdHandler workStationIdHandler,
            WsuuidFileInitializer wsuuidFileInitializer) {
        this.logger = loggerService;
        this.computerIdentifierHandler = computerIdentifierHandler;
        this.fileUtilsService = fileUtilsService;
        this.workStationIdHandler = workStationIdHandler;
        this.wsuuidFileInitializer = wsuuidFileInitializer;
    }

    protected void bind(final ILoggerService loggerService) {
        this.logger = loggerService;
        // init builds the handlers only once both services are set. A rebind recreates all three,
        // but the initializer's static flag persists.
        init();
    }

    protected void bind(final IFileUtilsService fileUtilsService) {
        this.fileUtilsService = fileUtilsService;
        init();
    }

    private void init() {
        if (this.logger != null && this.fileUtilsService != null) {
            this.computerIdentifierHandler = new ComputerIdentifierHandler(this.logger, this.fileUtilsService);
            this.workStationIdHandler = new WorkStationIdHandler(this.logger, this.fileUtilsService);
            this.wsuuidFileInitializer = new WsuuidFileInitializer(this.computerIdentifierHandler,
                    this.fileUtilsService, this.workStationIdHandler);
        }
    }

    /**
     * Returns Workstation ID based on Workstation ID file.
     *
     * @return Optional {@link String} of the workstation ID
     * @throws IOException
     */
    @Override
    public Optional<String> getWorkstationId() throws IOException {
        Path uuidFilePath = Paths.get(fileUtilsService.getCommonDirectoryLocation(), UUID_FILE_NAME);
        // Must run before the exists check, so a missing file can be created first.
        conditionallyInitWsIdFile(uuidFilePath);
        if (Files.exists(uuidFilePath)) {
            return Optional.ofNullable(getWorkstationIdFromFile(uuidFilePath.toFile()));
        } else {
            // ideally this should never happen as WsuuidFileInitializer should create missing file
            return Optional.of(newWorkStationId);
        }
    }

    private void conditionallyInitWsIdFile(Path path) {
        if (Files.exists(path)) {

            // it can still be owned by another user and thus have wide open access,
            // so make sure we secure it when users are switching. Only owner with RW permissions is allowed.
            fileUtilsService.secureOwnerOnlyFilePermissions(path.toFile());
        } else {
            // Creates the file only once per JVM. If the file is deleted later it stays missing,
            // and the placeholder ID is returned.
            wsuuidFileInitializer.initWsuuidFile();
        }
    }

    /**
     * Retrieve a workstation ID.
     *
     * @param inFile
     * @return Workstation ID
     * @throws IOException
     */
    private String getWorkstationIdFromFile(File inFile) throws IOException {
        // Regeneration writes the new ID, truncating the file, then appends the computer
        // identifier; swapping these would lose the identifier.
        if (computerIdentifierHandler.hasDataInFileChanged()) {
            // If data in file has changed we need to generate new Workstation ID
            logger.info("Generating new workstation ID (computer identifier changed)");
            File file = new File(
                    Paths.get(fileUtilsService.getCommonDirectoryLocation(), WorkStationIdService.UUID_FILE_NAME)
                            .toString());
            workStationIdHandler.assignWorkStationId(file);
            computerIdentifierHandler.saveComputerIdentifier(file);
        }
        // Read after any regeneration, so the new ID is the one returned. The result is null if no
        // line matches.
        String workstationId = computerIdentifierHandler.getWorkstationIdLine(inFile);
        logger.info("Workstation ID: " + workstationId);
        return workstationId;
    }

    @Override
    public WsuuidFileInitializer getFileinitializer() {
        return wsuuidFileInitializer;
    }

}
