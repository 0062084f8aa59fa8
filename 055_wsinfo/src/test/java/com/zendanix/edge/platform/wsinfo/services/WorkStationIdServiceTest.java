/*
 * Tests the workstation id service against a temporary configuration directory: the id is created
 * once, stored in a file with owner-only permissions, returned unchanged on later calls, and
 * replaced when the computer identifier changes. setUp points app.configuration.path at the temp
 * directory, starts the core domain bundle's activator in a test OSGi context holding a no-op
 * logger, and binds one file-utils service used by both tests. serviceFor wires the service by
 * hand around a provider that answers a fixed computer identifier, which lets the second test act
 * as if the file moved to another machine.
 */
package com.zendanix.edge.platform.wsinfo.services;

import com.zendanix.edge.testsupport.OsgiTestSupport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.wsinfo.internal.ComputerIdentifierHandler;
import com.zendanix.edge.platform.wsinfo.internal.ComputerIdentifierProvider;
import com.zendanix.edge.platform.wsinfo.internal.WorkStationIdHandler;
import com.zendanix.edge.platform.wsinfo.internal.WsuuidFileInitializer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Both tests share one wsuuid.dat: the file is created only once per JVM.
 */
class WorkStationIdServiceTest {

    /**
     * Eight groups of four word characters joined by dashes, 39 characters in all.
     */
    private static final String WSUID_REGEX = "^(\\w{4}-){7}\\w{4}$";

    @TempDir
    static Path configurationPath;

    /**
     * Every call on this logger does nothing, so the tests see no log output.
     */
    private static final ILoggerService LOGGER = OsgiTestSupport.noop(ILoggerService.class);

    private static FileUtilsService fileUtils;

    @BeforeAll
    static void setUp() throws Exception {
        // Set before anything is created, so the file the service writes lands under the temp
        // directory where the first test looks for it.
        System.setProperty("app.configuration.path", configurationPath.toString());
        OsgiTestSupport osgi = new OsgiTestSupport();
        osgi.services.put(ILoggerService.class.getName(), LOGGER);
        new com.zendanix.edge.platform.core.domain.Activator().start(osgi.context);
        fileUtils = new FileUtilsService();
        fileUtils.bind(LOGGER);
        // A no-op config service: no configuration values reach the file utils.
        fileUtils.bind(OsgiTestSupport.noop(IConfigService.class));
    }

    @Test
    void workstationIdIsCreatedOnceAndStaysTheSame() throws Exception {
        WorkStationIdService service = new WorkStationIdService();
        service.bind(LOGGER);
        // The cast picks the bind overload that takes IFileUtilsService.
        service.bind((IFileUtilsService) fileUtils);

        String first = service.getWorkstationId().get();

        assertTrue(first.matches(WSUID_REGEX), first);
        // A second call must return the same id rather than make a new one.
        assertEquals(first, service.getWorkstationId().get());
        Path file = configurationPath.resolve("com.zendanix.edge.tiba.wsinfo").resolve(WorkStationIdService.UUID_FILE_NAME);
        List<String> lines = Files.readAllLines(file);
        assertEquals(first, lines.get(0));
        // The file's second line holds the computer identifier: six groups of eight word
        // characters, then a number of one to three digits, the same shape as the strings
        // serviceFor feeds in.
        assertTrue(lines.get(1).matches("^(\\w{8}-){6}\\d{1,3}$"), lines.get(1));
        // Only the owner may read and write; getPosixFilePermissions works only on POSIX file
        // systems.
        assertEquals("rw-------", PosixFilePermissions.toString(Files.getPosixFilePermissions(file)));
    }

    @Test
    void workstationIdIsRegeneratedWhenTheComputerIdentifierChanges() throws Exception {
        WorkStationIdService onThisMachine = serviceFor("aaaaaaaa-bbbbbbbb-cccccccc-dddddddd-eeeeeeee-ffffffff-4");
        String before = onThisMachine.getWorkstationId().get();
        assertEquals(before, onThisMachine.getWorkstationId().get());

        // Same fileUtils and so the same stored file, but a different computer identifier; the
        // stored id no longer fits and a new one is expected.
        WorkStationIdService onAnotherMachine = serviceFor("11111111-22222222-33333333-44444444-55555555-66666666-8");
        String after = onAnotherMachine.getWorkstationId().get();

        assertNotEquals(before, after);
        assertTrue(after.matches(WSUID_REGEX), after);
        assertEquals(after, onAnotherMachine.getWorkstationId().get());
    }

    private static WorkStationIdService serviceFor(String computerIdentifier) {
        ComputerIdentifierHandler identifiers = new ComputerIdentifierHandler(LOGGER, fileUtils);
        // The anonymous subclass overrides getComputerIdentifier so the test, not the machine,
        // decides the value.
        identifiers.setComputerIdentifierProvider(new ComputerIdentifierProvider(LOGGER) {
            @Override
            public String getComputerIdentifier() {
                return computerIdentifier;
            }
        });
        WorkStationIdHandler ids = new WorkStationIdHandler(LOGGER, fileUtils);
        // The initializer gets the same handler instances as the service, so both see one
        // identifier source and one file.
        return new WorkStationIdService(LOGGER, identifiers, fileUtils, ids,
                new WsuuidFileInitializer(identifiers, fileUtils, ids));
    }
}
