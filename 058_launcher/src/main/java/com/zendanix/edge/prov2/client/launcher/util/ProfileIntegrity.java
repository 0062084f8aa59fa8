/*
 * Holds the inputs and outcome of a profile consistency check: a list of units, a parsed config
 * ini result, and two sets of names. Callers fill it through the setters, then query the two
 * derived flags, which read only the name sets and the parse result.
 */
package com.zendanix.edge.prov2.client.launcher.util;

import com.zendanix.edge.prov2.client.launcher.util.parsers.configini.ConfigIniUnitsParseResult;
import com.zendanix.edge.prov2.client.launcher.util.parsers.profile.bean.Unit;

import java.util.List;
import java.util.Set;

public class ProfileIntegrity {
    
    private List<Unit> profileGzUnits; 
    private ConfigIniUnitsParseResult configIniPlugins;
    private Set<String> missings;
    private Set<String> extras;

    public void setProfileGzUnits(List<Unit> profileGzUnits) {
        this.profileGzUnits = profileGzUnits;
    }

    public void setConfigIniPlugins(ConfigIniUnitsParseResult configIniPlugins) {
        this.configIniPlugins = configIniPlugins;
    }

    public void setMissings(Set<String> missings) {
        this.missings = missings;
    }

    public void setExtras(Set<String> extras) {
        this.extras = extras;
    }

    public List<Unit> getProfileGzUnits() {
        return profileGzUnits;
    }

    public ConfigIniUnitsParseResult getConfigIniPlugins() {
        return configIniPlugins;
    }

    public Set<String> getMissings() {
        return missings;
    }

    public Set<String> getExtras() {
        return extras;
    }
    
    /**
     * Null sets count as not synchronized, so both setters must have been called, e.g. an empty
     * missings set with extras never set gives false.
     */
    public boolean isSynchronized() {
        return (missings!=null&&missings.size()==0&&extras!=null&&extras.size()==0);
    }

    /**
     * The parse result must have been set first; with it still null this call throws
     * NullPointerException.
     */
    public boolean isCorrupted() {
        return  configIniPlugins.isCorrupted();
    }

}
