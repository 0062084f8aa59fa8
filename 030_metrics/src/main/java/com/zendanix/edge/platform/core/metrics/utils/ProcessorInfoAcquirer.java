/*
 * Reads the processor name by running an OS command: wmic through CMD on Windows, sysctl on macOS,
 * and lscpu filtered by grep through /bin/sh on Linux. getProcessorInfo starts the command built
 * by buildProcessBuilderForCpuInfo and joins its output lines after stripping the column headers.
 * An unsupported OS or a read failure yields fixed text instead of an exception.
 */
package com.zendanix.edge.platform.core.metrics.utils;

import com.zendanix.edge.platform.core.common.basic.utils.JavaUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.eclipse.jface.util.Util;

/**
 * Utility class for the processor metric 
 *
 */
public class ProcessorInfoAcquirer {
	
	private static final Logger logger = Logger.getLogger(ProcessorInfoAcquirer.class.getName());
	
	private static final String ARG_CPU = "machdep.cpu.brand_string";
	private static final String NO_KEYNAME_FLAG = "-n";
	private static final String MAC_GET_KERNEL_PARAM = "sysctl";
	
	private static final String LSCPU_GET_CPU_INFO = "lscpu | grep -i 'model name'";
	private static final String ARG_AS_STRING_FLAG = "-c";
	private static final String LINUX_CP = "/bin/sh";
	
	private static final String WMIC_GET_CPU_INFO = "wmic path win32_processor get name";
	private static final String RUN_TERMINATE_FLAG = "/C";
	private static final String WIN_CP = "CMD";
	private static final String UNDEFINED_RESULT = "undefined OS";
	private static final String ERROR_RESULT = "error occured";
	private static final String WMIC_HEADER = "Name";
	private static final String LSCPU_HEADER = "Model name:";

	/**
	 * Returns name of processor 
	 * 
	 * @return name of processor 
	 */
	public static String getProcessorInfo() {
		ProcessBuilder pb;

		try {
			pb = buildProcessBuilderForCpuInfo();
		} catch (IllegalStateException ise) {
			logger.warning(ise.getMessage());

			// Reached when none of the Util OS checks match; the exception's message is logged
			// first.
			return UNDEFINED_RESULT;
		}

		StringBuffer result = new StringBuffer();
		Process process = null;
		try (BufferedReader input = new BufferedReader(new InputStreamReader((process = pb.start()).getInputStream()))) {
			// wmic waits for its input to end, so the input is closed before the output is read.
			process.getOutputStream().close();

			String line;
			while ((line = input.readLine()) != null) {
				// Both header labels are removed from each line, the rest is trimmed, and lines
				// are joined with no separator. For example, wmic lines "Name", "X CPU" and ""
				// give "X CPU".
				result.append(line.replace(LSCPU_HEADER, "").replace(WMIC_HEADER, "").trim());
			}
		} catch (IOException e) {
			logger.warning(e.getMessage());
			// Returned when the process cannot start or its output cannot be read.
			return ERROR_RESULT;
		} finally {
			// Ends the process if it still runs and releases its streams.
			if (process != null) {
				process.destroy();
			}
		}
		return result.toString();
	}
	

	public static ProcessBuilder buildProcessBuilderForCpuInfo() {
		List<String> commands = new ArrayList<>();

		if(Util.isWindows()) {
			commands.add(WIN_CP);
			commands.add(RUN_TERMINATE_FLAG);
			commands.add(WMIC_GET_CPU_INFO);
		}else if(Util.isMac()) {
			commands.add(MAC_GET_KERNEL_PARAM);
			commands.add(NO_KEYNAME_FLAG);
			commands.add(ARG_CPU);
		}else if(Util.isLinux()) {
			commands.add(LINUX_CP);
			commands.add(ARG_AS_STRING_FLAG);
			commands.add(LSCPU_GET_CPU_INFO);
		} else {
			throw new IllegalStateException("Unsupported OS " + JavaUtils.getSystemName());
		}
		
		// Each list element becomes one argument, so the Windows and Linux command strings each
		// reach their shell as a single token to be parsed there.
		ProcessBuilder pb = new ProcessBuilder(commands.toArray(new String[0]));
		
		return pb;
	}

}
