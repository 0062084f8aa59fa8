/*
 * Mutable holder for an ATK value with its PCC and EPR, offering a copy constructor plus equality
 * and hashing over all three fields.
 */
package com.zendanix.edge.platform.optional.instrumentation.domain.context;

/**
 * ATK context object holding the ATK value together with its PCC and EPR
 * 
 */
public class Atk {

    private String value;
    private String pcc;
    private String epr;

    public Atk() {
    }

    public Atk(String value, String pcc, String epr) {
        this.value = value;
        this.pcc = pcc;
        this.epr = epr;
    }

    /**
     * Copies each field reference from the given instance; passing null throws
     * NullPointerException.
     */
    public Atk(Atk atk) {
        this.epr = atk.epr;
        this.pcc = atk.pcc;
        this.value = atk.value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getPcc() {
        return pcc;
    }

    public void setPcc(String pcc) {
        this.pcc = pcc;
    }

    public String getEpr() {
        return epr;
    }

    public void setEpr(String epr) {
        this.epr = epr;
    }

    @Override
    public int hashCode() {
        // Classic 31-multiplier hash in the order epr, pcc, value, with null counted as 0. For
        // example, with all three null the result goes 1, 31, 961, 29791.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((epr == null) ? 0 : epr.hashCode());
        result = prime * result + ((pcc == null) ? 0 : pcc.hashCode());
        result = prime * result + ((value == null) ? 0 : value.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // The instanceof test also rejects null. Each field pair is then compared null-safely,
        // returning false at the first mismatch.
        if (!(obj instanceof Atk)) return false;
        Atk other = (Atk) obj;
        if (epr == null) {
            if (other.epr != null) return false;
        } else if (!epr.equals(other.epr)) return false;
        if (pcc == null) {
            if (other.pcc != null) return false;
        } else if (!pcc.equals(other.pcc)) return false;
        if (value == null) {
            if (other.value != null) return false;
        } else if (!value.equals(other.value)) return false;
        return true;
    }

    @Override
    public String toString() {
        return "Atk [value=" + value + ", pcc=" + pcc + ", epr=" + epr + "]";
    }

}
