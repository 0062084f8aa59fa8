/*
 * Mutable holder for an ATH value together with its home PCC, current PCC and EPR strings. It has
 * value-based equality and hashing over all four fields, so instances can be compared or used as
 * map keys, and a copy constructor for taking snapshots.
 */
package com.zendanix.edge.platform.optional.instrumentation.domain.context;

import java.util.Objects;

/*
 * ATH context object holding the ATH value together with the home PCC, current PCC and EPR
 * 
 */
public class Ath {

    private String value;
    private String athHomePcc;
    private String athCurrentPcc;
    private String athEpr;

    public Ath() {
    }

    public Ath(String value, String athHomePcc, String athCurrentPcc, String athEpr) {
        this.value = value;
        this.athHomePcc = athHomePcc;
        this.athCurrentPcc = athCurrentPcc;
        this.athEpr = athEpr;
    }

    /**
     * Copies all four references from the given instance. Because strings are immutable, later
     * setter calls on either object do not affect the other. Passing null throws
     * NullPointerException.
     */
    public Ath(Ath ath) {
        this.value = ath.value;
        this.athHomePcc = ath.athHomePcc;
        this.athCurrentPcc = ath.athCurrentPcc;
        this.athEpr = ath.athEpr;

    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getAthHomePcc() {
        return athHomePcc;
    }

    public void setAthHomePcc(String athHomePcc) {
        this.athHomePcc = athHomePcc;
    }

    public String getAthCurrentPcc() {
        return athCurrentPcc;
    }

    public void setAthCurrentPcc(String athCurrentPcc) {
        this.athCurrentPcc = athCurrentPcc;
    }

    public String getAthEpr() {
        return athEpr;
    }

    public void setAthEpr(String athEpr) {
        this.athEpr = athEpr;
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, keeping the two consistent; null
        // fields are allowed.
        return Objects.hash(athCurrentPcc, athEpr, athHomePcc, value);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        // Uses instanceof rather than an exact class check, so a subclass instance with equal
        // fields also counts as equal.
        if (!(obj instanceof Ath)) return false;
        Ath other = (Ath) obj;
        if (Objects.equals(athCurrentPcc, other.athCurrentPcc) &&
            Objects.equals(athEpr, other.athEpr) &&
            Objects.equals(athHomePcc, other.athHomePcc) &&
            Objects.equals(value, other.value)) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return String.format("Ath [value=%s, athHomePcc=%s, athCurrentPcc=%s, athEpr=%s]", value, athHomePcc, athCurrentPcc, athEpr);
    }

}
