package com.zendanix.edge.platform.core.logging.formatters;

import com.zendanix.edge.platform.core.logging.security.SensitiveFilter;

import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

/**
 * A simple formatter wrapper that masks sensitive log message data before it is
 * logged. It relies on the SensitiveFilter util class to perform filtering.
 */
public class SecureSimpleFormatter extends SimpleFormatter {

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.logging.SimpleFormatter#format(java.util.logging.LogRecord)
	 */
	@Override
	public synchronized String format(LogRecord record) {
				
		// The mask runs over the fully formatted line, so the timestamp and source that
		// SimpleFormatter adds are filtered along with the message.
		String formattedLogMessage = super.format(record);
			
		String filteredLogMessage = SensitiveFilter.filterText(formattedLogMessage, SensitiveFilter.LOG_MODE, false, true);
		
		return filteredLogMessage;
	}	
}
