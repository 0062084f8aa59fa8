/*
 * Names the browser log files and translates java.util.logging levels into JxBrowser logging
 * levels. Both constants use the same level table, and getFileNameWithDate adds a timestamp to the
 * base file name.
 */
package com.zendanix.edge.platform.optional.jxbrowser.chromium;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

public enum BrowserLoggerType {

    // files
    BROWSER("browser_logger"),
    MEMORY("memory");
    
    private String fileName;
    BrowserLoggerType(String fileName){
        this.fileName = fileName;
    }
    
    /**
     * The instance initializer fills a separate copy of this map for each constant.
     */
    private Map<Level,com.teamdev.jxbrowser.logging.Level> loggingLevelsMap = new HashMap<>();
    {
        loggingLevelsMap.put(Level.ALL, com.teamdev.jxbrowser.logging.Level.ALL);
        loggingLevelsMap.put(Level.INFO, com.teamdev.jxbrowser.logging.Level.INFO);
        // CONFIG is grouped with INFO, and FINE and FINER both become DEBUG.
        loggingLevelsMap.put(Level.CONFIG, com.teamdev.jxbrowser.logging.Level.INFO);
        loggingLevelsMap.put(Level.SEVERE, com.teamdev.jxbrowser.logging.Level.ERROR);
        loggingLevelsMap.put(Level.FINE, com.teamdev.jxbrowser.logging.Level.DEBUG);
        loggingLevelsMap.put(Level.FINER, com.teamdev.jxbrowser.logging.Level.DEBUG);
        loggingLevelsMap.put(Level.FINEST, com.teamdev.jxbrowser.logging.Level.TRACE);
        loggingLevelsMap.put(Level.OFF, com.teamdev.jxbrowser.logging.Level.OFF);
    }
    
    public com.teamdev.jxbrowser.logging.Level mapToJxBrowserLoggingLevel(Level level){
        com.teamdev.jxbrowser.logging.Level jxBrowserLevel = loggingLevelsMap.get(level);
        if (jxBrowserLevel == null){
            // Levels missing from the map, such as WARNING, turn JxBrowser logging OFF.
            jxBrowserLevel = com.teamdev.jxbrowser.logging.Level.OFF;
        }
        return jxBrowserLevel;
    }
    
    public String getFileName(){
        return this.fileName;
    }
    
    public String getFileNameWithDate(){
        // The suffix is the local time in yyyy-MM-dd_HH-mm-ss-SSS form, for example memory_
        // followed by that stamp. Down to milliseconds, separate calls usually give distinct
        // names.
        return fileName + "_" +  new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss-SSS").format(Calendar.getInstance().getTime());
    }

}
