/*
 * Writes each log record to a file as a timestamped entry, followed by its stack trace when one is
 * attached, and passes the whole entry through SensitiveFilter before printing. The constructor
 * opens the file; if that fails, the print stream stays null and write drops entries without
 * output. One Date object is reused for every record, so write must set its time before the entry
 * text is built. The handler's level is stored by the logger service, which must be reachable
 * through Activator when an instance is created.
 */
package com.zendanix.edge.platform.core.logging.handlers;

import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.logging.internal.Activator;
import com.zendanix.edge.platform.core.logging.security.SensitiveFilter;
import com.zendanix.edge.platform.core.logging.types.Level;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This writes logs into a file in a readable format.
 */
public class SabreDebugHandler extends AbstractHandler {
	
	private FileOutputStream fout;
	private SimpleDateFormat sdf;
	private Date resultdate;
	private PrintStream ps;


    /**
     * Resolved at construction from the running Activator, so the bundle must have started first.
     */
    private ILoggerService logger = Activator.getDefault().getLoggerService();
	/**
	 * Constructor for this class
	 *
	 * @param filePath Path of file to write logs to
	 */
	public SabreDebugHandler(String filePath) {
		this(new File(filePath));
	}
    public SabreDebugHandler(File file) {
    	
		sdf = new SimpleDateFormat("MMM dd,yyyy HH:mm:ss ");
		resultdate = new Date();

		try {
			// Opening truncates an existing file; a missing directory or unwritable path ends in
			// the catch below and leaves ps null.
			fout = new FileOutputStream(file);
			ps = new PrintStream(fout);
		} catch (FileNotFoundException e1) {
			logger.warning("Error while debug logging", e1);
		}
		// Recorded through the logger service (see AbstractHandler.setLevel), not in a field of
		// this class.
		setLevel(Level.ALL);
	}


	/* (non-Javadoc)
	 * @see com.zendanix.edge.platform.core.logging.IHandler#write(com.zendanix.edge.platform.core.logging.types.Record)
	 */
	@Override
	public void write(com.zendanix.edge.platform.core.logging.types.Record data) {
        resultdate.setTime(data.getMillis());

        StringBuilder logLines = buildStandardLogText(data);

        if (data.getThrown() != null) {
            String beautifiedStackTrace = extractStackTrace(data.getThrown());
            logLines.append(System.lineSeparator()).append(beautifiedStackTrace);
        }


        // the stream is missing when the log file could not be opened
        if (logLines != null && ps != null) {
        	ps.println(SensitiveFilter.filterText(logLines.toString()));
        }

	}
    
    private StringBuilder buildStandardLogText(com.zendanix.edge.platform.core.logging.types.Record data) {

        // For class MyView, method refresh, level INFO and message hi, this gives the formatted
        // time, then MyView refresh, a line break, then the level's string form, a colon and hi.
        StringBuilder datePlusCallingClassMethod = new StringBuilder(sdf.format(resultdate)).append(data.getClassName()).append(" ").append(data.getMethodName()).append(System.lineSeparator());
        StringBuilder logLines = datePlusCallingClassMethod.append(data.getLevel()).append(": ").append(data.getMessage());
        return logLines;
    }
 

   
    
    private String extractStackTrace(Throwable t) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        return sw.toString();
    }
    
    
	public void close(){
		if(fout!=null){
			try {
				fout.close();
			} catch (IOException e) {
				// Ignore
				
				logger.finest("Could not close a file", e);
			}
		}	
	}
	protected void finalize ( ) throws Throwable {
		close();
		super.finalize();
	}


}
