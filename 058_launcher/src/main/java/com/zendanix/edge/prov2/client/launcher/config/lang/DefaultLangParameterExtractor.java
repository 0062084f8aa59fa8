package com.zendanix.edge.prov2.client.launcher.config.lang;

import com.zendanix.edge.prov2.client.launcher.util.SecurePathValidator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class extracts language codes from the OS user preferences file.
 */
class DefaultLangParameterExtractor {

    private static Logger logger = LogManager.getLogger(DefaultLangParameterExtractor.class);

    /**
     * Extracts language from preferences file and returns language code for
     * {@code osgi.nl property}
     * 
     * @param osUserPreferencesLocation location of preferences file
     * @return language code. or empty string if any errors occurred
     */
    public String getLocale(String osUserPreferencesLocation) {

        // Stays empty when the file can't be opened or read, so callers get "" rather than an
        // exception.
        String locale = "";
        FileInputStream inStream = null;
        
        try {
            
            File prefsFile = SecurePathValidator.normalizeToPath(osUserPreferencesLocation).toFile();
            inStream = new FileInputStream(prefsFile);
            
            Properties osUserPreferences = new Properties();
            osUserPreferences.load(inStream);

            // A file without an osgi.nl key also yields an empty string.
            locale = osUserPreferences.getProperty("osgi.nl", "");
            
            
        } catch (IOException e) {
            logger.warn(String.format("Problem while retrieving language from preferences file: [vc: %s]", StringUtils.normalizeSpace(osUserPreferencesLocation)));
        }finally {
            // Closed by hand because the stream is opened inside the try; null means opening never
            // succeeded.
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    logger.warn("Could not close stream");
                }
            }
        }
        
        return locale;
    }
}
