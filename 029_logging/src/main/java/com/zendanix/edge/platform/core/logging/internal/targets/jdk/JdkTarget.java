/*
 * Plugs the platform logging API into java.util.logging by attaching IHandlers to the root logger
 * and translating levels and records in both directions. Construction loads a properties
 * configuration, taken from the configured file or the bundled logging.properties, into the
 * LogManager and then clears stale lock and rotated log files. Setting a config path or a global
 * level reloads that configuration; a global level also rewrites every ".level" key before
 * loading. Handlers added through addHandler are detached around each reload and attached again
 * afterwards, so they survive it. Messages are logged through per-class loggers and reach the root
 * logger's handlers by propagation.
 */
package com.zendanix.edge.platform.core.logging.internal.targets.jdk;

import com.zendanix.edge.platform.core.logging.IHandler;
import com.zendanix.edge.platform.core.logging.formatters.SecureSimpleFormatter;
import com.zendanix.edge.platform.core.logging.internal.Activator;
import com.zendanix.edge.platform.core.logging.targets.ITarget;
import com.zendanix.edge.platform.core.logging.types.Event;
import com.zendanix.edge.platform.core.logging.types.Level;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.Platform;

/**
 * JDK Logger
 */
@SuppressWarnings({ "rawtypes", "restriction" })
public class JdkTarget implements ITarget {

    private static final String LOGGING_FILE_HANDLER_PATTERN = "java.util.logging.FileHandler.pattern";
    public static final String GLOBAL_LOGGER_NAME = "";
    // Root logger (empty name); every handler added here sees records from all loggers that
    // propagate to it.
    private static final Logger logger               = Logger.getLogger(GLOBAL_LOGGER_NAME);

    private boolean                                 secureFormatterInitialized = false;
    // Fixed one-to-one tables between the platform levels and the JDK levels; any value missing
    // from a table converts to INFO.
    private static Map<Level, java.util.logging.Level> levelMapping               = new HashMap<>();
    private static Map<java.util.logging.Level, Level> levelMappingJDK = new HashMap<>();
    static {
        levelMapping.put(Level.ALL, java.util.logging.Level.ALL);
        levelMapping.put(Level.FINEST, java.util.logging.Level.FINEST);
        levelMapping.put(Level.FINER, java.util.logging.Level.FINER);
        levelMapping.put(Level.FINE, java.util.logging.Level.FINE);
        levelMapping.put(Level.CONFIG, java.util.logging.Level.CONFIG);
        levelMapping.put(Level.INFO, java.util.logging.Level.INFO);
        levelMapping.put(Level.WARNING, java.util.logging.Level.WARNING);
        levelMapping.put(Level.SEVERE, java.util.logging.Level.SEVERE);
        levelMapping.put(Level.OFF, java.util.logging.Level.OFF);

        levelMappingJDK.put(java.util.logging.Level.ALL, Level.ALL);
        levelMappingJDK.put(java.util.logging.Level.FINEST, Level.FINEST);
        levelMappingJDK.put(java.util.logging.Level.FINER, Level.FINER);
        levelMappingJDK.put(java.util.logging.Level.FINE, Level.FINE);
        levelMappingJDK.put(java.util.logging.Level.CONFIG, Level.CONFIG);
        levelMappingJDK.put(java.util.logging.Level.INFO, Level.INFO);
        levelMappingJDK.put(java.util.logging.Level.WARNING, Level.WARNING);
        levelMappingJDK.put(java.util.logging.Level.SEVERE, Level.SEVERE);
        levelMappingJDK.put(java.util.logging.Level.OFF, Level.OFF);
    }
    @SuppressWarnings("serial")
    public class ReaderInputStream extends InputStream {
        private Reader reader;
        private String pending = "";

        public ReaderInputStream(Reader reader) {
            this.reader = reader;
        }

        /**
         * Characters up to 255 pass through as single bytes; larger ones are sent as a backslash
         * followed by the five characters held in pending, one per call.
         */
        public int read() throws IOException {
            if (!pending.isEmpty()) {
                int next = pending.charAt(0);
                pending = pending.substring(1);
                return next;
            }
            int c = reader.read();
            // For example, character 0x4e2d returns '\\' now and then 'u', '4', 'e', '2', 'd' on
            // the next five calls, which the properties parser reads back as the same character.
            if (c > 255) {
                pending = String.format("u%04x", c);
                return '\\';
            }
            return c;
        }
    }

// An empty path names no existing file, so the bundled logging.properties resource is used.
private String propertiesFilePath = "";
// Null means no level override is applied when the configuration is read.
private Level globalLoggingLevel = null;

    // The configuration must be loaded first, because removeExistingLockFiles reads the
    // FileHandler pattern from the LogManager properties it sets.
    public JdkTarget() {
    readPropertiesFile();
        removeExistingLockFiles();
    }
    // The JdkHandler constructor calls init on the IHandler; storing the JdkHandler back as the
    // target handler is what lets getHandlerByIHandler find it later.
    public synchronized void addHandler(IHandler handler) {
        Handler targetHandler = new JdkHandler(handler);
        handler.setTargetHandler(targetHandler);

        String clazzName = handler.getClass().getName();
        // A per-handler level is read from the "<IHandler class name>.level" property, for example
        // "FINE", and is only applied when present.
        String level = LogManager.getLogManager().getProperty(clazzName + "." + "level");

        if(level != null){
            targetHandler.setLevel(java.util.logging.Level.parse(level));
        }

        logger.addHandler(targetHandler);
    }

    // Returns a snapshot: handlers added here give back their original IHandler, while any other
    // JDK handler is wrapped in a new JdkIHandlerWrapper on each call.
    public synchronized IHandler[] getHandlers() {
        Handler[] handlersJDK = logger.getHandlers();
        IHandler[] handlers = new IHandler[handlersJDK.length];

        int index = 0;
        for (Handler handler : handlersJDK) {
            handlers[index++] = convertHandler(handler);
        }

        return handlers;
    }

    protected IHandler convertHandler(Handler handler) {
        if(handler instanceof JdkHandler) {
            return ((JdkHandler)handler).getHandler();
        }

        JdkIHandlerWrapper ih = new JdkIHandlerWrapper();
        ih.setTargetHandler(handler);
        return ih;
    }

    // An IHandler not found among the root logger's handlers is ignored.
    public synchronized void removeHandler(IHandler handler) {
        Handler jdkHandler = getHandlerByIHandler(handler);
        if(jdkHandler != null) {
            logger.removeHandler(jdkHandler);
        }
    }

    // Only the raw message is copied, so LogRecord parameters are not carried over; the event is
    // null when no Activator exists.
    public static com.zendanix.edge.platform.core.logging.types.Record convertLogRecord(LogRecord logRecord) {
        com.zendanix.edge.platform.core.logging.types.Record record = new com.zendanix.edge.platform.core.logging.types.Record();
        record.setClassName(logRecord.getSourceClassName());
        record.setMessage(logRecord.getMessage());
        record.setMethodName(logRecord.getSourceMethodName());
        record.setMillis(logRecord.getMillis());
        record.setLevel(convertJdkToLevel(logRecord.getLevel()));
        record.setThrown(logRecord.getThrown());
        Activator activator = Activator.getDefault();
        Event event = activator != null ? activator.getLoggerService().getEventType() : null;
        record.setEvent(event);
        return record;
    }

    public static LogRecord convertRecord(com.zendanix.edge.platform.core.logging.types.Record record) {
        LogRecord logRecord = new LogRecord(convertLevelToJdk(record.getLevel()), record.getMessage());
        logRecord.setSourceClassName(record.getClassName());
        logRecord.setSourceMethodName(record.getMethodName());
        logRecord.setMillis(record.getMillis());
        logRecord.setThrown(record.getThrown());
        return logRecord;
    }

    // Null or unmapped levels become INFO, so a logged message is never dropped for lack of a
    // mapping.
    public static java.util.logging.Level convertLevelToJdk(com.zendanix.edge.platform.core.logging.types.Level level) {
        if (levelMapping.containsKey(level)) {
            return levelMapping.get(level);
        }
        return java.util.logging.Level.INFO;
    }

    public static Level convertJdkToLevel(java.util.logging.Level level) {
        if (levelMappingJDK.containsKey(level)) {
            return levelMappingJDK.get(level);
        }
        return com.zendanix.edge.platform.core.logging.types.Level.INFO;
    }

    // Matches either a wrapper around the same JDK handler or an IHandler equal to the argument,
    // and in both cases returns the argument's own target handler cast to Handler, or null when
    // nothing matches.
    protected Handler getHandlerByIHandler(IHandler handler) {
        IHandler[] handlers = getHandlers();
        Handler returnHandler = null;
        for(IHandler h : handlers) {
            if(h instanceof JdkIHandlerWrapper && h.getTargetHandler().equals(handler.getTargetHandler())) {
                returnHandler = (Handler)handler.getTargetHandler();
                break;
            } else if(h.equals(handler)) {
                returnHandler = (Handler)handler.getTargetHandler();
                break;
            }
        }
        return returnHandler;
    }

    public void log(Level level, String clazz, String method, String message) {
        // The secure formatter is set once, on the first log call, on the handlers attached to the
        // root logger at that moment; handlers added later keep their own formatter.
        if (!secureFormatterInitialized) {
            initializeSecureFormatter();
        }
        java.util.logging.Level jdkLevel = convertLevelToJdk(level);
        try {
            Logger logger = Logger.getLogger(clazz);
            // normalizeSpace trims and collapses whitespace runs, so "a\n  b" is logged as "a b"
            // and a message cannot span several lines.
            logger.logp(jdkLevel, StringUtils.normalizeSpace(clazz), StringUtils.normalizeSpace(method), StringUtils.normalizeSpace(message));
        } catch(NullPointerException e) {
            System.out.println("level: " + level + ", jdkLevel:" + jdkLevel + ", clazz: " + clazz + ", method: " + method + ", message: " + message);
            e.printStackTrace();
            throw e;
        }
    }

    public void log(Level level, String clazz, String method, String message, Throwable t) {
        if (!secureFormatterInitialized) {
            initializeSecureFormatter();
        }
        java.util.logging.Level jdkLevel = convertLevelToJdk(level);
        Logger.getLogger(clazz).logp(jdkLevel, StringUtils.normalizeSpace(clazz), StringUtils.normalizeSpace(method), StringUtils.normalizeSpace(message), t);
    }

    private void initializeSecureFormatter() {
        for (Handler handler : logger.getHandlers()) {
            handler.setFormatter(new SecureSimpleFormatter());
        }
        secureFormatterInitialized = true;
    }

    public Level getLevel() {
        return convertJdkToLevel(logger.getLevel());
    }

    public void setLevel(Level level) {
        logger.setLevel(convertLevelToJdk(level));
    }

    // Falls back to the root logger's level when the handler is not attached.
    public Level getLevel(IHandler handler) {
        Handler jdkHandler = getHandlerByIHandler(handler);
        if(jdkHandler != null) {
            return convertJdkToLevel(jdkHandler.getLevel());
        }
        return getLevel();
    }

    // Has no effect for a handler that is not attached.
    public void setLevel(IHandler handler, Level level) {
        Handler jdkHandler = getHandlerByIHandler(handler);
        if(jdkHandler != null) {
            jdkHandler.setLevel(convertLevelToJdk(level));
        }
    }
    public String getConfigPath() {
        return propertiesFilePath;
    }
    // With a global level set, the new path is stored but not loaded until the next reload.
    public void setConfigPath(String configPath) {
        this.propertiesFilePath = configPath;
        if(this.globalLoggingLevel == null)
        readPropertiesFile();
    }
    // The root level is set directly and then the configuration is reloaded, which rewrites the
    // configured levels to the same value when the bundled resource is in use.
    public void setGlobalLoggingLevel(Level level) {
        this.globalLoggingLevel = level;
        setLevel(level);
        readPropertiesFile();
    }
    public Level getGlobalLoggingLevel() {
        return globalLoggingLevel;
    }
    // Lines are joined with CRLF so that the %workspace% placeholder can be replaced in the text
    // before it is parsed.
    private void readPropertiesFile() {
        try (InputStream is = getPropertiesFileStream(); BufferedReader reader = new BufferedReader(new InputStreamReader(is));) {
            String line;
            String content = "";
            while ((line = reader.readLine()) != null) {
                content += line + "\r\n";
            }
            // Inside a running platform, %workspace% becomes the instance location with forward
            // slashes, and that directory is created so file handlers can open logs under it;
            // otherwise the placeholder becomes empty.
            if (Platform.isRunning()) {
                String workspaceDir = Platform.getInstanceLocation().getURL().getFile();
                File fileWorkspace = new File(workspaceDir);
                String patternForFileHandler = fileWorkspace.getPath().replace("\\", "/");
                content = content.replace("%workspace%", patternForFileHandler);
                if (!fileWorkspace.exists()) {
                    fileWorkspace.mkdirs();
                }
            } else {
                content = content.replace("%workspace%", "");
            }
             Reader stringReader = new StringReader(content);
             // Level rewriting only applies to the bundled resource; an existing configured file
             // is loaded unchanged.
             if (null != globalLoggingLevel && !new File(propertiesFilePath).exists()) {
              stringReader = replaceLoggingLevel(stringReader,
               globalLoggingLevel);
             }
            // readConfiguration resets the LogManager, which removes and closes handlers;
            // detaching our handlers first keeps their IHandlers from being destroyed, and the
            // finally block attaches them again even if loading fails.
            List<Handler> addedHandlers = detachAddedHandlers();
            try {
                LogManager.getLogManager().readConfiguration(new ReaderInputStream(stringReader));
            } finally {
                for (Handler handler : addedHandlers) {
                    logger.addHandler(handler);
                }
            }
        } catch (IOException ioe) {
            // Read failures are only logged as a warning, leaving the previous configuration in
            // effect.
            logger.warning("Error when reading properties file:" + ioe.getMessage());
        }
    }
    private List<Handler> detachAddedHandlers() {
        List<Handler> added = new ArrayList<>();
        for (Handler handler : logger.getHandlers()) {
            if (handler instanceof JdkHandler) {
                logger.removeHandler(handler);
                added.add(handler);
            }
        }
        return added;
    }
    private InputStream getPropertiesFileStream() throws FileNotFoundException, MalformedURLException {
        InputStream is;
        if(new File(propertiesFilePath).exists()) {
            is = new FileInputStream(propertiesFilePath);
        } else {
            is = JdkTarget.class.getResourceAsStream("/logging.properties");
        }
        return is;
    }
    // Sets each ".level" key to the given level, skipping JavaFX keys and FileHandler keys that
    // may not be changed, then serializes the result back into a Reader.
    private Reader replaceLoggingLevel(final Reader source, final Level level) throws IOException {
        Properties loggingProperties = new Properties();
        loggingProperties.load(new ReaderInputStream(source));
        for (Object key : loggingProperties.keySet()) {
            String keyStr = (String) key;
            if (keyStr.endsWith(".level") && !isJavaFxPackage(keyStr) && isAllowedToChangeLogLevel(keyStr, level)) {
                loggingProperties.setProperty(keyStr, level.toString());
            }
        }
        // At FINEST or ALL, AWT logging is held at FINER.
        if (Level.FINEST == level || Level.ALL == level) {
            loggingProperties.put("java.awt.level", "FINER");
        }
        StringWriter modifiedConfiguration = new StringWriter();
        // store escapes characters above the Latin-1 range, so the result can again go through
        // ReaderInputStream.
        loggingProperties.store(modifiedConfiguration, "");
        return new StringReader(modifiedConfiguration.toString());
    }
    private boolean isAllowedToChangeLogLevel(final String property, final Level level) {
        // don't change the level for file log handlers if JVM argument
        // to override configuration level isn't set
        final String levelStr = System.getProperty("com.zendanix.edge.platform.core.logging.config.level");
        // For example, with the system property set to FINE and a global level of FINE, a
        // FileHandler level key is rewritten; if the property is unset or names another level, it
        // is kept.
        if (property.startsWith(FileHandler.class.getName()) && (levelStr == null || !level.equals(Level.valueOf(levelStr)))) {
            return false;
        }else {
			return true;
		}

    }
    private boolean isJavaFxPackage(final String name) {
        if (name.startsWith("com.sun.webpane") || name.startsWith("com.sun.javafx")) {
            return true;
        }
        return false;
    }
    // Deletes ".lck" files and files whose names match "edge.*.log.[0-9]", such as "edge.log.3",
    // in the directory of the FileHandler pattern; the dots in that pattern match any character.
    private void removeExistingLockFiles() {
        String pattern = LogManager.getLogManager().getProperty(LOGGING_FILE_HANDLER_PATTERN);
        File file = new File(pattern);
        File logsDir = file.getParentFile();
        if(logsDir.exists()) {
            for(File logFile : logsDir.listFiles()) {
                String name = logFile.getName();
                if(name.endsWith(".lck") || name.matches("edge.*.log.[0-9]")) {
                    logFile.delete();
                }
            }
        }
    }
    // Always reports enabled and leaves filtering to logger and handler levels.
    @Override
    public boolean isLevelEnabled(String loggerName, Level level) {
        return true;
    }
    @Override
    public boolean skipSTE() {
        return false;
    }

}
