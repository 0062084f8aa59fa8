package com.zendanix.edge.platform.core.domain.air;

import com.zendanix.edge.platform.core.domain.AbstractDomainDto;

/**
 * Class that represents an AirSeat.
 */
public class AirSeat extends AbstractDomainDto {
    
    /**
     * The passenger of this AirSeat.
     */
    private Passenger passenger;
    
    /**
     * The request type of this AirSeat. 
     */
    private String requestType;
    
    /**
     * Returns the passenger for this Air Seat.
     * @return Passenger for this Air Seat.
     */
    public Passenger getPassenger() {
        // Null until setPassenger() is called.
        return passenger;
    }

    /**
     * Sets the passenger for this Air Seat.
     * @param passenger with the value.
     */
    public void setPassenger(Passenger passenger) {
        // The reference is stored, not a copy, so later changes to the passenger show through.
        this.passenger = passenger;
    }

    /**
     * Returns the request type for this Air Seat.
     * @return Request type for this Air Seat.
     */
    public String getRequestType() {
        return requestType;
    }

    /**
     * Sets the request type for this Air Seat.
     * @param requestType with the value.
     */
    public void setRequestType(String requestType) {
        // Stored as a free string with no check against allowed values.
        this.requestType = requestType;
    }
}
