/*
 * A mutable holder for a reservation id and its PNR locator. getReservationScopePart returns only
 * the id, so a scope with a locator but no id still reports no reservation. Equality and hash
 * cover both fields, nulls included.
 */
package com.zendanix.edge.platform.optional.instrumentation.domain.context;

import java.util.Objects;

/**
 * Reservation scope holding the reservation id and the PNR locator of one work area
 * 
 */
public class ReservationScope {

    private String id;
    private String pnrLocator;

    /**
     * Both fields start null, so getReservationScopePart returns null until an id is set.
     */
    public ReservationScope() {
    }

    public ReservationScope(String id, String pnrLocator) {
        this.id = id;
        this.pnrLocator = pnrLocator;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPnrLocator() {
        return pnrLocator;
    }

    public void setPnrLocator(String pnrLocator) {
        this.pnrLocator = pnrLocator;
    }

    /**
     * The part of a conversation id that names the reservation: the reservation id, or null while
     * no reservation has been started.
     */
    public String getReservationScopePart() {
        return id;
    }

    @Override
    public int hashCode() {
        // The locator takes part in equality even though getReservationScopePart ignores it, so
        // two scopes with the same id but different locators are not equal.
        return Objects.hash(id, pnrLocator);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof ReservationScope)) return false;
        ReservationScope other = (ReservationScope) obj;
        return Objects.equals(id, other.id) && Objects.equals(pnrLocator, other.pnrLocator);
    }

    @Override
    public String toString() {
        return "ReservationScope [id=" + id + ", pnrLocator=" + pnrLocator + "]";
    }

}
