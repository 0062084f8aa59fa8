package com.zendanix.edge.platform.wsinfo.internal;

import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.wsinfo.services.IFileUtilsService;
import com.zendanix.edge.platform.wsinfo.services.WorkStationIdService;

import java.io.File;
import java.io.IOException;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class ComputerIdentifierHandler {
	
    private ILoggerService logger;
    private ComputerIdentifierProvider computerIdentifierProvider;
    /**
     * WS file utils service.
     */
    private IFileUtilsService fileUtils;
    /**
     * Six groups of eight word characters, each followed by a dash, then one to three digits.
     */
    private static final String COMPUTER_IDENTIFIER_REGEX = "^(\\w{8}-){6}\\d{1,3}$";
    /**
     * Eight dash-separated groups of four word characters (39 characters), the shape WUIDGenerator
     * produces.
     */
    private static final String WSUID_REGEX = "^(\\w{4}-){7}\\w{4}$";
    private Pattern computerIdentifierPattern = Pattern.compile(COMPUTER_IDENTIFIER_REGEX);
    private Pattern workstationIdPattern = Pattern.compile(WSUID_REGEX);

    /**
     * Constructor
     * @param loggerService
     * @param fileUtils
     */
    public ComputerIdentifierHandler(ILoggerService loggerService, IFileUtilsService fileUtils) {
        logger = loggerService;
        this.fileUtils = fileUtils;
        computerIdentifierProvider = new ComputerIdentifierProvider(logger);
    }

    public void setComputerIdentifierProvider(ComputerIdentifierProvider computerIdentifierProvider) {
        this.computerIdentifierProvider = computerIdentifierProvider;
    }

    /**
     * Returns boolean indicating whether data in the workstation ID file no longer matches this machine.
     * The file is considered changed if it contains no workstation ID line, or if the saved computer
     * identifier differs from the current one.
     * @return boolean indicating whether data has changed.
     */
    public boolean hasDataInFileChanged() {
    	// The current identifier must not be null, or the final equals call throws.
    	String currentComputerIdentifier = computerIdentifierProvider.getComputerIdentifier();
        List<String> lines = fileUtils.readFileLines(WorkStationIdService.UUID_FILE_NAME);
        String savedComputerIdentifier = parseComputerIdentifier(lines);
        String workstatioId = parseWorkstationId(lines);
        // A missing workstation ID line always counts as changed, whatever the saved identifier
        // is.
        if (workstatioId == null) {
            return true;
        }
        // If no identifier line was saved, the result is "", so any real current identifier
        // reports a change.
        return !currentComputerIdentifier.equals(savedComputerIdentifier);
    }

    /**
     * Save computer information
     * @param file
     */
    public void saveComputerIdentifier(File file) {
    	String computerIdentifier = computerIdentifierProvider.getComputerIdentifier();
        // WRITE and APPEND without CREATE put the identifier after the existing ID line. A missing
        // file fails here, and the failure is only logged.
        fileUtils.writeDataToFile(file, Arrays.asList(computerIdentifier), StandardOpenOption.WRITE, StandardOpenOption.APPEND);
    }

    /**
     * Gets the workstation ID line from file.
     *
     * @param file
     * @return {@link String} containing the Workstation ID
     * @throws IOException
     */
    public String getWorkstationIdLine(File file) throws IOException {
        // Only the name is used; the file is read from the common directory, not from the File's
        // own parent.
        List<String> lines = fileUtils.readFileLines(file.getName());
        return parseWorkstationId(lines);
    }

    /**
     * Parses workstation ID.
     *
     * @param fileLines
     * @return {@link String} containing workstationId
     */
    String parseWorkstationId(List<String> fileLines) {
        // Returns the first match, or null when no line matches; callers treat null as "no ID".
        return fileLines.stream().filter(line -> isWorkstationIdLine(line)).findFirst().orElse(null);
    }

    /**
     * Returns a boolean indicating whether the line contains the Workstation ID.
     *
     * @param line
     * @return boolean
     */
    boolean isWorkstationIdLine(String line) {
        return workstationIdPattern.matcher(line).matches();
    }

    /**
     * Returns a boolean indicating whether given line is containing computer identifier.
     * @param line
     * @return boolean
     */
    boolean isComputerIdentifiersLine(String line) {
    	return computerIdentifierPattern.matcher(line).matches();
    }

    /**
     * Parses computer identifier.
     *
     * @param fileLines
     * @return {@link String} containing computer identifier
     */
    String parseComputerIdentifier(List<String> fileLines) {
        // Returns "" rather than null, so the equals comparison in hasDataInFileChanged never sees
        // null.
        return fileLines.stream().filter(line -> isComputerIdentifiersLine(line)).findFirst().orElse("");
    }
}
