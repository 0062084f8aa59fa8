/*
 * Carries round-trip search input on top of the passenger count inherited from the search context:
 * dates, cities, carrier, pickup and drop-off times, and a hotel flag. AirSearch.merge copies its
 * cities, carrier, dates and passenger count, but not the times or the hotel flag.
 */
package com.zendanix.edge.platform.core.domain.air;

import com.zendanix.edge.platform.core.domain.AbstractSearchContext;

import java.util.Date;

public class RoundTripContext extends AbstractSearchContext{
	/**
	 * Dates are stored by reference, and the getters return the same Date objects, so changing a
	 * returned Date changes this context.
	 */
	private Date depDate;
	private Date retDate;
	private String pickupTime;
	private String dropoffTime;
	private String depCity;
	private String arrCity;
	private String carrierCode;
	/**To indicate if hotel is requested.
	 * 
	 */
	private boolean isHotelRQ;
	
	public boolean isHotelRQ() {
		return isHotelRQ;
	}
	public void setHotelIndicator(boolean isHotelRQ) {
		this.isHotelRQ = isHotelRQ;
	}
	public String getArrCity() {
		return arrCity;
	}
	public void setArrCity(String arrCity) {
		this.arrCity = arrCity;
	}
	
	public String getCarrierCode() {
		return carrierCode;
	}
	public void setCarrierCode(String carrierCode) {
		this.carrierCode = carrierCode;
	}
	public String getDepCity() {
		return depCity;
	}
	public void setDepCity(String depCity) {
		this.depCity = depCity;
	}
	public Date getDepDate() {
		return depDate;
	}
	public void setDepDate(Date depDate) {
		this.depDate = depDate;
	}
	public String getPickupTime() {
		return pickupTime;
	}
	public void setPickupTime(String pickupTime) {
		this.pickupTime = pickupTime;
	}
	public Date getRetDate() {
		return retDate;
	}
	public void setRetDate(Date retDate) {
		this.retDate = retDate;
	}
	public String getDropoffTime() {
		return dropoffTime;
	}
	public void setDropoffTime(String dropoffTime) {
		this.dropoffTime = dropoffTime;
	}
	
	
}
