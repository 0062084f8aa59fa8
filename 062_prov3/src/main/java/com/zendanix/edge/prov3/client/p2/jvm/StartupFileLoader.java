/*
 * Reads a startup file into a list of IniFileEntry objects and writes such a list back, leaving
 * line parsing and serialization to subclasses through processLine and serializeEntries. Reading
 * splits the file into lines, hands each line to processLine and joins the returned entries in
 * file order. Writing turns the entries into lines with serializeEntries and overwrites the file.
 * Helpers make a timestamped backup copy, delete files, classify comment lines and create the ext
 * folder that subclasses add to the classpath.
 */
package com.zendanix.edge.prov3.client.p2.jvm;

import com.zendanix.edge.platform.core.logging.ILoggerService;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Abstract class for Reading and Writing startup files. 
 *
 */
public abstract class StartupFileLoader { 
	
	/**
	 * Appended after the timestamp, so a backup of path p is named p.yyyy-MM-dd_HH_mm_ss.backup.
	 */
	private final static String BACKUP_SUFFIX = ".backup";
	
	public final static String EXT_FOLDER = "Common/binary/ext";
	
	protected final String path;

	protected ILoggerService logger;
	
	/**
	 * The logger argument is used before it is stored, so a null logger fails here.
	 */
	public StartupFileLoader(String path, ILoggerService logger) {
		logger.info("Starting File loader with path: " + path);
		this.path = path;
		this.logger = logger;
	}

	/**
	 * Subclass hook that turns one raw line into zero or more entries; an empty list drops the
	 * line from the result.
	 */
	protected abstract List<IniFileEntry> processLine(String line);

	/**
	 * Subclass hook that turns entries into output lines, one list element per written line.
	 */
	protected abstract List<String> serializeEntries(List<IniFileEntry> startupProperties);
	
	//=====================================
	// Reading
	//=====================================		
	
	/**
	 * File contents are first loaded into separate lines, then one line is processed with specific logic, depending of the line type.
	 */
	public List<IniFileEntry> getPropsFromFile() throws IOException {		
		return readPropsFromFile(this.path);
	}

	/**
	 * A missing file gives an empty list, because readLinesFromFile returns no lines for it.
	 */
	protected List<IniFileEntry> readPropsFromFile(String pathToFile) throws IOException {
		List<IniFileEntry> result = new ArrayList<>();
		List<String> linesInFile = readLinesFromFile(pathToFile);		
		for (String line : linesInFile) {
			List<IniFileEntry> entries = processLine(line);
			result.addAll(entries);
		}
		return result;
	}
	
	//=====================================
	// Writing
	//=====================================
	
	public void storeNewProps(List<IniFileEntry> startupProperties, ILoggerService logger) throws IOException {
		storeProps(startupProperties, this.path, logger);
	}

	/**
	 * The file is overwritten only after every entry has been serialized.
	 */
	protected void storeProps(List<IniFileEntry> startupProperties, String fileName, ILoggerService logger) throws IOException {
		List<String> serializeEntries = serializeEntries(startupProperties);
		write(serializeEntries, fileName);
	}

	/**
	 * Adds the ext folder to the classpath in the startup file.
	 * @return index of the updated entry, or -1 when nothing was changed
	 */
	public abstract int addExtPathToClasspath() throws IOException;
	
	/**
	 * Returns the backup path, or null when the copy fails; the failure is logged rather than
	 * thrown.
	 */
	public Path backupFile(ILoggerService logger) {
		String backupPathName = this.path + "." + buildTimestamp() + BACKUP_SUFFIX;
		File file = new File(this.path);
		logger.info("Ini file backup: " + backupPathName + " from file " + file.toPath());
		File dest = new File(backupPathName);
		try {
			// REPLACE_EXISTING lets a second backup made within the same second overwrite the
			// first.
			Files.copy(file.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
		} catch (IOException e) {
			logger.warning("Unable to make Ini file backup", e);
			return null;
		}
		return dest.toPath();
	}

	public void removeFile(ILoggerService logger, Path path) {
		try {
			Files.delete(path);
		} catch (IOException e) {
			logger.warning("Unable to delete file " + path, e);
		}
	}
	
	protected String buildTimestamp() {
		Date date = Calendar.getInstance().getTime();  
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss");
		String strDate = dateFormat.format(date);
		return strDate; 
	}
	
	//=====================================
	// Utility methods
	//=====================================
	
	/**
	 * Loads file contents into separate lines
	 */
	protected List<String> readLinesFromFile(String path) throws IOException {
		List<String> result = new ArrayList<>();
		File file = new File(path);
		// A missing file is logged and reported as empty instead of raising an exception.
		if (!file.exists()) {
			logger.warning("File does not exist: " + path);
			return result;
		}		
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			return reader.lines().collect(Collectors.toList());
        } 
	}

	protected void write(List<String> iniFile, String path) throws IOException {
		logger.info("Writing file: " + path);
		// FileWriter truncates the file and uses the platform's default charset; every line ends
		// with the platform line separator.
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(path))) {
			for (String aLine : iniFile) {
				logger.info(aLine);
				writer.write(aLine + System.lineSeparator());  
			}
		} 
	}
	
	protected boolean isEmptyLineOrComment(String aLine) {
		// Any line without "=" also counts here, so a flag such as -Xmx2g is reported as a
		// comment; callers have to check for such flags separately.
		if (aLine.trim().startsWith("#") || aLine.trim().isEmpty() || ! aLine.contains("=")) {
			return true;
		}
		return false;
	}
	
	protected void createExtFolder(Path extPath) throws IOException {
		// createDirectories also creates missing parent folders.
		if (!Files.exists(extPath)) {
			Files.createDirectories(extPath);
		}
	}
	
}
