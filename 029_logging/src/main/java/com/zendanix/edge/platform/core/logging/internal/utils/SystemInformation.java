/*
 * Builds a short multi-line report of the operating system, Java version and current heap figures,
 * then writes it as a single info message through the shared logger service. Each call reads fresh
 * runtime values.
 */
package com.zendanix.edge.platform.core.logging.internal.utils;

import com.zendanix.edge.platform.core.common.basic.utils.JavaUtils;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.logging.internal.Activator;

/**
 * This class provides facility to output system information into log file
 */
public class SystemInformation {
    /**
     * Resolved once, when the class is first loaded, and shared by every instance.
     */
    private static final ILoggerService logger = Activator.getDefault().getLoggerService();
    private String sep = System.getProperty("line.separator");

    /**
     * Output the system information into log file
     */
    public void printSystemInformation() {
        String info = "";
        String os = "";

        long heapSize = Runtime.getRuntime().totalMemory();
        long maxHeapSize = Runtime.getRuntime().maxMemory();
        // All three figures are bytes. Free memory is measured within the current heap, not the
        // maximum.
        long freeHeapSize = Runtime.getRuntime().freeMemory();
        os = os + JavaUtils.getSystemName() + " ";

        String patchLevel = System.getProperty("sun.os.patch.level");
        // The patch level is added only when present and non-empty, so the OS part reads "name
        // patch (version)" or just "name (version)".
        if (patchLevel != null && !patchLevel.equals("")) {
            os = os + patchLevel + " ";
        }

        info = info + "Operating system: " + os + "(" + System.getProperty("os.version") + ")" + sep;
        info = info + "Java version: " + System.getProperty("java.version") + sep;
        info = info + "Memory status: HeapSize: " + heapSize + ", MaxHeapSize: " + maxHeapSize + ", FreeHeapSize: " + freeHeapSize +sep;

        // Logged as one entry, with each line ending in the platform separator.
        logger.info(info);
    }

}
