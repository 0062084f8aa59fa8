package com.zendanix.edge.platform.optional.jxbrowser.chromium;

import java.util.logging.Filter;
import java.util.logging.LogRecord;

/**
 * This class represents logger filter which can cut too long log messages. All
 * information exceeding a defined limit is replaced with a short info message.
 *
 */
public class IpcLoggerFilter implements Filter {

	private static final String CUT_LOG_STRING_INFO = " ... CUT ... ";

	private static final String D_ATTR_FIELD = "d.Attr";

	private static final int LOG_LIMIT_LENGTH = 600;

	private static final int FIRST_LOG_PART_LENGTH = 500;
	
	private static final int END_LOG_PART_LENGTH = 100;

	@Override
	public boolean isLoggable(LogRecord logRecord) {
		String logMessage = logRecord.getMessage();
		// This filter never rejects a record. Only messages containing "d.Attr" are shortened, in
		// place, for every handler.
		if (!logMessage.contains(D_ATTR_FIELD)) {
			return true;
		}
		StringBuilder finalLog = new StringBuilder();
		int logLen = logMessage.length();
		// A 1000-character message becomes 500 + 13 + 100 = 613 characters. FIRST_LOG_PART_LENGTH
		// must not exceed LOG_LIMIT_LENGTH, or substring fails.
		if (logLen < LOG_LIMIT_LENGTH) {
			finalLog.append(logMessage);
		} else {
			String firstPart = logMessage.substring(0, FIRST_LOG_PART_LENGTH);
			String endPart = logMessage.substring(logLen - END_LOG_PART_LENGTH, logLen);
			finalLog.append(firstPart).append(CUT_LOG_STRING_INFO).append(endPart);
		}
		logRecord.setMessage(finalLog.toString());
		return true;
	}

}
