/*
 * Identifies a terminal by three free-form strings: lniata, lockId and a work area name. The work
 * area is stored as plain text, not as a WorkArea constant, so any value, including one that is
 * not a WorkArea name, can be held here. The fields are public as well as exposed through setters,
 * and equals and hashCode compare all three with null-safe checks.
 */
package com.zendanix.edge.platform.optional.instrumentation.domain.context;

public class TerminalAddress {

    public String lniata;        

    public String lockId;

    public String workArea;     
    
    public TerminalAddress() {
    }

    public TerminalAddress(final String lniata, final String lockId, final String workArea) {
        this.lniata      = lniata;
        this.lockId = lockId;
        this.workArea    = workArea;
    }
    
    /**
     * Reads the fields of ta directly, so a null argument throws NullPointerException. Strings are
     * immutable, so copying the references is enough to make the copy independent.
     */
    public TerminalAddress(final TerminalAddress ta) {
        this.lniata = ta.lniata;
        this.lockId = ta.lockId;
        this.workArea = ta.workArea;
    }

    public String getLniata() {
        return lniata;
    }

    public void setLniata(String lniata) {
        this.lniata = lniata;
    }

    public String getLockId() {
        return lockId;
    }

    public void setLockId(String lockId) {
        this.lockId = lockId;
    }

    public String getWorkArea() {
        return workArea;
    }

    public void setWorkArea(String workArea) {
        this.workArea = workArea;
    }

    @Override
    public int hashCode() {
        // With all three fields null this yields 31*(31*(31*1+0)+0)+0 = 29791, the same hash as a
        // freshly constructed instance.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((lniata == null) ? 0 : lniata.hashCode());
        result = prime * result + ((lockId == null) ? 0 : lockId.hashCode());
        result = prime * result + ((workArea == null) ? 0 : workArea.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof TerminalAddress))
            return false;
        final TerminalAddress other = (TerminalAddress) obj;
        // Two null values count as equal, but a null and a non-null value never do. The same rule
        // applies to each field.
        if (lniata == null) {
            if (other.lniata != null)
                return false;
        } else if (!lniata.equals(other.lniata))
            return false;
        if (lockId == null) {
            if (other.lockId != null)
                return false;
        } else if (!lockId.equals(other.lockId))
            return false;
        if (workArea == null) {
            if (other.workArea != null)
                return false;
        } else if (!workArea.equals(other.workArea))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "TerminalAddress [lniata=" + lniata + ", lockId=" + lockId + ", workArea=" + workArea + "]";
    }

}
