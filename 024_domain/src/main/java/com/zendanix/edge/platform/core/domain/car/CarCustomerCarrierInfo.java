package com.zendanix.edge.platform.core.domain.car;

/**
 * Pairs a carrier code with a frequent traveler number. Neither value is checked, so either may be
 * null.
 */
public class CarCustomerCarrierInfo {

    /** IATA carrier code */
    private String carrier;

    /** Frequent traveler car rental program number */
    private String frequentTraveler;

    public CarCustomerCarrierInfo(String carrier, String frequentTraveler) {
        super();
        this.carrier = carrier;
        this.frequentTraveler = frequentTraveler;
    }

    /**
     * @return IATA carrier code
     */
    public String getCarrier() {
        return carrier;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    /**
     * @return Frequent traveler car rental program number
     */
    public String getFrequentTraveler() {
        return frequentTraveler;
    }

    public void setFrequentTraveler(String frequentTraveler) {
        this.frequentTraveler = frequentTraveler;
    }

}
