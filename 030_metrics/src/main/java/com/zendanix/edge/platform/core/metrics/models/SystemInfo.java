/*
 * Collects host facts into a new string map on each call: OS name, version and architecture, Java
 * version and architecture, memory, CPU count and name, and screen size. Most values come from the
 * com.sun OperatingSystemMXBean. The OS architecture comes from system properties and the
 * environment, the CPU name from ProcessorInfoAcquirer, and the resolution from AWT. Each source
 * sits behind a protected method that a subclass can replace.
 */
package com.zendanix.edge.platform.core.metrics.models;

import com.zendanix.edge.platform.core.metrics.utils.ProcessorInfoAcquirer;
import com.sun.management.OperatingSystemMXBean;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.lang.management.ManagementFactory;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * This class gets the System Info qualitative data.
 *
 */
public class SystemInfo {

	public static final String JAVA_ARCH = "javaArch";
	public static final String JAVA_VERSION = "javaVersion";
	public static final String OS_ARCH = "osArch";
	public static final String OS_VERSION = "osVersion";
	public static final String OS_NAME = "osName";
	public static final String PHYSICAL_MEMORY_SIZE = "physicalMemorySize";
	public static final String OS_CPU_COUNT = "osCpuCount";
	public static final String PROCESSOR_INFO = "processorInfo";
	public static final String SCREEN_RESOLUTION = "screenResolution";


	public static final String BROWSER_UNKNOWN = "Unknown";
	public static final String VERSION_UNKNOWN = "Unknown";

	private static final String OS_ARCH_64 = "64-bit";
	private static final String OS_ARCH_32 = "32-bit";

	private static final String OS_NAME_WIN_PATTERN = "windows";

	public Map<String,String> getSystemInfo() {
		Map<String, String> systemInfoHeaders = new HashMap<>();
		systemInfoHeaders.put(OS_NAME, getOSName());
		systemInfoHeaders.put(JAVA_ARCH, getJavaArch());
		systemInfoHeaders.put(JAVA_VERSION, getJavaVersion());
		systemInfoHeaders.put(OS_ARCH, getOSArch());
		systemInfoHeaders.put(OS_VERSION, getOSVersion());
		systemInfoHeaders.put(PHYSICAL_MEMORY_SIZE, getPhysicalMemorySize());
		systemInfoHeaders.put(OS_CPU_COUNT, getProcessorCount());
		systemInfoHeaders.put(PROCESSOR_INFO, getProcessorInfo());
		systemInfoHeaders.put(SCREEN_RESOLUTION, getScreenResolution());

		return systemInfoHeaders;
	}

	protected String getJavaArch() {
		// The bean returns the os.arch property of the running JVM. MetricsDataService later sends
		// this value under the osArch key.
		return getOSMXBean().getArch();
	}

	protected String getJavaVersion() {
		return System.getProperty("java.version");
	}

	protected String getOSVersion() {
		return getOSMXBean().getVersion();
	}

	protected String getOSName() {
		return getOSMXBean().getName();
	}

	protected String getProcessorCount() {
		return String.valueOf(getOSMXBean().getAvailableProcessors());
	}

	protected OperatingSystemMXBean getOSMXBean() {
		// The cast to the com.sun subtype gives access to getTotalPhysicalMemorySize, which the
		// standard interface lacks.
		return (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
	}

	protected String getPhysicalMemorySize() {

		long memorySize  = getOSMXBean().getTotalPhysicalMemorySize();

		DecimalFormat dec = new DecimalFormat("0.00");
		// Bytes are divided by 2^30 and printed with two decimals, so 17179869184 bytes becomes
		// "16.00GB".
		String result = dec.format((double) memorySize/(1024L*1024L*1024L))+"GB";

		return result;
	}

	protected String getOSArch() {
		// Hosts other than Windows always report 64-bit; only on Windows is the environment
		// consulted.
		String osArch = OS_ARCH_64;

		if(System.getProperty("os.name").toLowerCase().startsWith(OS_NAME_WIN_PATTERN)) {
			if (!isWin64Bit()) {
				osArch = OS_ARCH_32;
			}
		}

		return osArch;
	}

	protected boolean isWin64Bit() {

		// On Windows, PROCESSOR_ARCHITEW6432 is set only for a 32-bit process on 64-bit hardware,
		// so it is read first. Otherwise PROCESSOR_ARCHITECTURE is used. Any value containing
		// "64", such as AMD64, counts as 64-bit.
		String architecture = getEnvironmentVariable("PROCESSOR_ARCHITEW6432");

		if (architecture == null) {
			architecture = getEnvironmentVariable("PROCESSOR_ARCHITECTURE");
		}

		if (architecture != null && architecture.contains("64")) {
			return true;
		}

		return false;
	}

	protected String getEnvironmentVariable(String name) {
		return System.getenv(name);
	}
	
	protected String getProcessorInfo() {
		return ProcessorInfoAcquirer.getProcessorInfo();
	}

	protected Dimension getDimension() {
		if (GraphicsEnvironment.isHeadless()) {
            // Without a display, a 0 by 0 size is used, so the resolution reads "0 X 0" instead of
            // the toolkit throwing HeadlessException.
            return new Dimension();
        } else {
            return Toolkit.getDefaultToolkit().getScreenSize();
        }
	}

	protected String getScreenResolution() {
        return (int) getDimension().getWidth() + " X " + (int) getDimension().getHeight();
    }

}
