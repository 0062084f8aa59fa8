package com.zendanix.edge.platform.optional.jxbrowser.chromium;

import com.zendanix.edge.platform.core.logging.formatters.SecureSimpleFormatter;

import java.util.logging.LogRecord;

/**
 * Formatter based on {@link SecureSimpleFormatter} that additionally blanks out
 * data='[...]' parts of log messages that should not be persisted.
 *
 */
public class JxBrowserSecureSimpleFormatter extends SecureSimpleFormatter {

	/**
	 * The non-greedy match blanks each part on its own. "data='[a]' x data='[b]'" becomes
	 * "data='[]' x data='[]'"; an already empty data='[]' does not match.
	 */
	private static final String PATTERN = "data='\\[(.+?)\\]'";
	
	private static final String REPLACEMENT = "data='[]'";

	@Override
    public synchronized String format(LogRecord record) {
        String formatted = super.format(record);
        return formatted.replaceAll(PATTERN, REPLACEMENT);
    }

}
