package com.zendanix.edge.prov2.client.launcher.config.lang;

/**
 * Extracts language from input parameters passed when operation is launched.
 * For example: --edge.lang=de (German), --edge.lang=es (Spanish).
 * <p>
 * Extractors are launched in order. If language parameter can't be found, then
 * next extractor is launched.
 * <p>
 * For --edge.lang= param value is extracted. For --nsis.locale.id param value
 * is converted to a language code. Otherwise the language is read from the
 * OS user preferences file.
 */
public class OsgiLangExtractor {

    private NsisLanguageParameterExtractor nsisLanguageParameterExtractor;

    private EdgeLangParameterExtractor edgeLangParameterExtractor;

    private DefaultLangParameterExtractor defaultLangParameterExtractor;
        
    public OsgiLangExtractor() {
        this.nsisLanguageParameterExtractor = new NsisLanguageParameterExtractor();
        this.edgeLangParameterExtractor = new EdgeLangParameterExtractor();
        this.defaultLangParameterExtractor = new DefaultLangParameterExtractor();
    }

    /**
     * Returns language code if language parameter is passed as input arguments or
     * system preferences. If no parameter is found, the OS prefs language is
     * returned, or an empty string if it can't be read.
     * 
     * @param args command line arguments
     * @param osUserPreferencesLocation location of preferences file
     * @return language code
     */
    public String extract(String[] args, String osUserPreferencesLocation) {
                
        // Order matters: --edge.lang wins over --nsis.locale.id, which wins over the preferences
        // file. Because orElseGet takes suppliers, a later extractor runs only when the earlier
        // ones find nothing. An empty --edge.lang value still wins and comes back as "".
        return edgeLangParameterExtractor.extractLanguage(args)
                .orElseGet(
                        () -> nsisLanguageParameterExtractor.extractLanguage(args)
                                .orElseGet(
                                        () -> defaultLangParameterExtractor.getLocale(osUserPreferencesLocation)));
        
    }
    
}
