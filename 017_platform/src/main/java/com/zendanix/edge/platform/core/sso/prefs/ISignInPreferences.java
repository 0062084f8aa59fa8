package com.zendanix.edge.platform.core.sso.prefs;

/**
 * This provides an interface for the classes backend for the Sign In /ReSign In
 * persistent for the last sign in User and PCC.
 * 
 *
 */
public interface ISignInPreferences
{
    /**
     * Stores the user name used on the last login.
     */
    public abstract String getLastUser();

    public abstract void setLastUser(String lastUser);

    /**
     * Stores the PCC used on the last login.
     */
    public abstract String getLastPcc();

    public abstract void setLastPcc(String lastPcc);

    /**
     * Flag used to remember if Connection Settings have ever been stored using the 'Connection Settings' Dialog
     */
    public abstract boolean getConnectionSettingsChanged();

    public abstract void setConnectionSettingsChanged(boolean connectionSettingsChanged);

    /*
     * Language used if it was changed in last session.
     * Empty value means language wasn't changed on last session.
     */
    public abstract String getLastLanguage();

    /**
     * Callers must handle null as well as empty here, since SignInPreferences always returns null.
     */
    public abstract void setLastLanguage(String language);

    // Explicitly flush data. Algorithm depends on underlying storage. 
    public abstract void flush();

    /**
     * Keys shared by both implementations. Renaming one stops values already stored under the old
     * name from being found.
     */
    public static final String LAST_USER = "prefs_last_user";

    public static final String LAST_PCC = "prefs_last_pcc";
    
    public static final String CONN_SETTINGS_CHANGED = "prefs_conn_settings_changed";
    
    /**
     * The same name is used as a JVM system property, which OsUserSignInPreferences sets when the
     * language changes.
     */
    public static final String LAST_LANG = "osgi.nl";
}
