/*
 * A mutable holder for a single WAM string, with a copy constructor and with equality and hash
 * based on that value alone, so two holders with a null value are equal.
 */
package com.zendanix.edge.platform.optional.instrumentation.domain.context;

import java.util.Objects;

/**
 * WAM context object holding the WAM value
 * 
 */
public class Wam {

    private String value;

    public Wam() {
    }

    public Wam(String value) {
        this.value = value;
    }

    /**
     * Copies the value. Passing null throws NullPointerException.
     */
    public Wam(Wam wam) {
        // Copies the String reference only, so a later setValue on either object leaves the other
        // unchanged.
        this.value = wam.value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(value);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Wam)) return false;
        return Objects.equals(value, ((Wam) obj).value);
    }

    @Override
    public String toString() {
        return "Wam [value=" + value + "]";
    }

}
