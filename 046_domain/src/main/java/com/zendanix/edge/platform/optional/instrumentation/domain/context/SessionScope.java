/*
 * Holds the four parts of a terminal session (Atk, Ath, TerminalAddress, Wam) and gives them value
 * semantics. The getters return the live objects, so BAInstrumentationContextService changes the
 * address in place through getTa() but replaces Atk, Ath and Wam through the setters. Equality and
 * hashing cover all four parts and treat a null part as equal only to another null part.
 */
package com.zendanix.edge.platform.optional.instrumentation.domain.context;

public class SessionScope {

    private Atk atk;

    private Ath ath;

    private TerminalAddress ta;

    private Wam wam;
    
    /**
     * Creates an empty instance of each part, so the getters return non-null objects until a
     * setter stores null.
     */
    public SessionScope() {
        this.atk = new Atk();
        this.ath = new Ath();
        this.ta  = new TerminalAddress();
        this.wam = new Wam();
    }

    
    /**
     * Wraps each argument in a new instance through its own copy constructor. For TerminalAddress
     * this copies the three strings, so later changes to the passed object do not reach this
     * scope.
     */
    public SessionScope(final Atk atk, final Ath ath, final TerminalAddress ta, final Wam wam) {
        this.atk = new Atk(atk);
        this.ath = new Ath(ath);
        this.ta  = new TerminalAddress(ta);
        this.wam = new Wam(wam);
    }


    public Atk getAtk() {
        return atk;
    }


    /**
     * Stores the reference as given, with no copy, so the caller and this scope share the object
     * afterwards.
     */
    public void setAtk(Atk atk) {
        this.atk = atk;
    }


    public Ath getAth() {
        return ath;
    }


    public void setAth(Ath ath) {
        this.ath = ath;
    }


    public TerminalAddress getTa() {
        return ta;
    }


    public void setTa(TerminalAddress ta) {
        this.ta = ta;
    }


    public Wam getWam() {
        return wam;
    }


    public void setWam(Wam wam) {
        this.wam = wam;
    }


    @Override
    public int hashCode() {
        // Combines the parts in the order ath, atk, ta, wam, with a null part counting as 0, which
        // matches the field-by-field checks in equals.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((ath == null) ? 0 : ath.hashCode());
        result = prime * result + ((atk == null) ? 0 : atk.hashCode());
        result = prime * result + ((ta == null) ? 0 : ta.hashCode());
        result = prime * result + ((wam == null) ? 0 : wam.hashCode());
        return result;
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The instanceof test also returns false for null, so no separate null check is needed.
        if (!(obj instanceof SessionScope)) {
            return false;
        }
        SessionScope other = (SessionScope) obj;
        if (ath == null) {
            if (other.ath != null) {
                return false;
            }
        } else if (!ath.equals(other.ath)) {
            return false;
        }
        if (atk == null) {
            if (other.atk != null) {
                return false;
            }
        } else if (!atk.equals(other.atk)) {
            return false;
        }
        if (ta == null) {
            if (other.ta != null){
                return false;
            }
        } else if (!ta.equals(other.ta)) {
            return false;
        }
        if (wam == null) {
            if (other.wam != null) {
                return false;
            }
        } else if (!wam.equals(other.wam)) {
            return false;
        }
        return true;
    }


    @Override
    public String toString() {
        return "SessionScope [atk=" + atk + ", ath=" + ath + ", ta=" + ta + ", wam=" + wam + "]";
    }

    

}
