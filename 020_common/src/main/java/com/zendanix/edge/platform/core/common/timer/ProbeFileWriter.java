/*
 * Writes timer probes as a semicolon-separated CSV file under the Eclipse platform instance
 * location. The public write builds the file name from the base name and the current milliseconds,
 * creates the file and passes a PrintWriter to the private write. That method writes a separator
 * line, a configuration line and the column header, then one line per probe, and closes the
 * writer. A null location URL or an IOException is only logged as a warning.
 */
package com.zendanix.edge.platform.core.common.timer;

import com.zendanix.edge.platform.core.common.Activator;
import com.zendanix.edge.platform.core.logging.ILoggerService;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.util.Collection;

import org.eclipse.core.runtime.Platform;

/**
 * Default implementation of ProbeWriter that stores CSV file at instance location as "<filename>_<current_millis>.csv" 
 */
public class ProbeFileWriter implements ProbeWriter {

    /**
     * Target CSV file separator
     */
    private static final String SEPARATOR = ";";

    /**
     * Target CSV file separator declaration line
     */
    private static final String SEP_HEADER = "sep=;";

    /**
     * Target CSV file header (after separator)
     */
    private static final String HEADER = "TIMER;DATA;ADDITIONAL_DATA;START_TIME[ms];END_TIME[ms];DELTA_TIME[ms]";
    
    /**
     * This property and the textOnly property are read only as booleans for the configuration line
     * that sits above the column header.
     */
    private static final String SERVER_PROPERTY = "dynamo.server";
    
    private static final String TEXT_ONLY_PROPERTY = "dynamo.textOnly";
    
    private String filename;

    private static final ILoggerService logger = Activator.getDefault().getLoggerService();

    /**
     * @param filename
     *            filename base, complete name will be<br/>
     *            <code>filename_timestamp.csv</code>
     */
    public ProbeFileWriter(String filename) {
        this.filename = filename;
    }

    @Override
    public void write(Collection<TimerItem> probes) {
        URL instanceLocation = Platform.getInstanceLocation().getURL();
        if (instanceLocation != null) {
            String timerFileUrl = createTimerFileUrl(instanceLocation);
            File dstFile = new File(timerFileUrl);
            try {
                // The boolean result is ignored; the PrintWriter constructor opens the file for
                // writing whether or not it already existed, and the FileNotFoundException it can
                // throw is an IOException caught below.
                dstFile.createNewFile();
                write(probes, new PrintWriter(dstFile));
            } catch (IOException exc) {
                logger.warning("Cannot save timer's probes on disk [" + timerFileUrl + "]", exc);
            }
        } else {
            logger.warning("Platform.getInstanceLocation().getURL() has returned null");
        }
    }

    private String createTimerFileUrl(URL instanceLocation) {
        long timestamp = System.currentTimeMillis();
        StringBuilder urlBuilder = new StringBuilder();
        // The base name is appended directly to the location path with no separator, so a path
        // /ws/ with base timer_results at millisecond 12345 gives /ws/timer_results_12345.csv.
        return urlBuilder.append(instanceLocation.getPath()).append(this.filename).append("_").append(String.valueOf(timestamp)).append(".csv").toString();
    }

    private void write(Collection<TimerItem> probes, PrintWriter writer) {
        writeMetadata(writer);
        for (TimerItem probe : probes) {
            writeProbe(probe, writer);
            // writeProbe does not end its own line, so each probe's line break comes from here.
            writer.println();
        }
        writer.flush();
        writer.close();
    }

    private void writeMetadata(PrintWriter writer) {
        writer.write(SEP_HEADER);
        writer.println();
        writer.write(formatConfigurationDetails());
        writer.println();
        writer.write(HEADER);
        writer.println();
    }

    private String formatConfigurationDetails() {
        StringBuilder builder = new StringBuilder();
        // For example, with -Ddynamo.textOnly=true and dynamo.server unset this yields
        // textOnly=true;server=false.
        builder.append("textOnly=").append(getBooleanSystemProperty(TEXT_ONLY_PROPERTY)).append(SEPARATOR).append("server=").append(getBooleanSystemProperty(SERVER_PROPERTY));
        return builder.toString();
    }

    private boolean getBooleanSystemProperty(String name) {
        String value = System.getProperty(name);
        // An unset property, or any value other than true ignoring case, gives false; for example
        // TRUE gives true and yes gives false.
        if (value != null) {
            if(Boolean.valueOf(value)){
                return true;
            }
        }
        return false;
    }

    /**
     * Columns match HEADER only when the item holds exactly two data entries, as items made by
     * TimerService reset and then probe do; for example, name t with data a and b, start 100 and
     * end 250 writes t;a;b;100;250;150.
     */
    private void writeProbe(TimerItem probe, PrintWriter writer) {
        // Columns follow HEADER: timer name, data items, start, end and delta time
        writer.append(probe.getName());
        for (String each : probe.getData()) {
            writer.append(SEPARATOR).append(each);
        }
        writer.append(SEPARATOR).append(String.valueOf(probe.getStartTime()));
        writer.append(SEPARATOR).append(String.valueOf(probe.getEndTime()));
        writer.append(SEPARATOR).append(String.valueOf(probe.getDelta()));
    }

}
