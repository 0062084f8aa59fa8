package com.zendanix.edge.platform.core.domain.air;

/**
 * Class that holds flight search parameters.
 */
public class AirSearch extends AirContext {
	/**
	 * If this flight search is a "direct access".
	 */
	private boolean directAccess = false;
    /**
     * Whether the departure and return hour should be "ANYTIME".
     */
    private  boolean anyTime = false;
    /**
     * To indicate if this is a return flight or not.
     */
    private boolean returnFlight = false;

    /**
     * Instantiates an empty search parameters object.
     */
	public AirSearch() {
	}

	/**
	 * Returns if this flight is a return flight or not.
	 * @return Boolean with the value.
	 */
    public boolean isReturnFlight() {
        // All three flags default to false and are left unchanged by merge().
        return returnFlight;
    }

    /**
     * Sets if this flight is a return flight or not.
     * @param returnFlight Boolean with the value.
     */
    public void setReturnFlight(boolean returnFlight) {
        this.returnFlight = returnFlight;
    }

 // CHECKSTYLE:OFF
    /**
     * Merge this AirSearch with a RoundTripContext.
     * @param roundTripContext RoundTripContext to merge this Air Search.
     */
    public void merge(RoundTripContext roundTripContext) {
        // Overwrites every field listed below, including with nulls from the context. The
        // departure date becomes depTime, the return date becomes retTime, and carrierCode goes to
        // setCarrier. Pickup time, drop-off time and the hotel flag are not copied.
        this.setArrCity(roundTripContext.getArrCity());
        this.setCarrier(roundTripContext.getCarrierCode());
        this.setDepCity(roundTripContext.getDepCity());
        this.setDepTime(roundTripContext.getDepDate());
        this.setNumPax(roundTripContext.getNumPax());
        this.setRetTime(roundTripContext.getRetDate());
    }
    // CHECKSTYLE:ON

    /**
     * Returns if flight access is "direct" or not.
     * @return Boolean with the value.
     */
	public boolean isDirectAccess() {
		// This flag only records the caller's choice. Nothing in this class reads it.
		return directAccess;
	}

    /**
     * Sets if flight access is "direct" or not.
     * @param directAccess Boolean with the value.
     */
	public void setDirectAccess(boolean directAccess) {
		this.directAccess = directAccess;
	}

	/**
	 * Returns if departure and arrival times should be "Anytime" or not.
	 * @return Boolean with the value.
	 */
    public boolean isAnyTime() {
        return anyTime;
    }

    /**
     * Sets if departure and arrival times should be "Anytime" or not.
     * @param anyTime Boolean with the value.
     */
    public void setAnyTime(boolean anyTime) {
        this.anyTime = anyTime;
    }
}
