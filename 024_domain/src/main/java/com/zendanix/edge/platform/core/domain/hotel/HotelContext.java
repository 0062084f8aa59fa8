/*
 * Holds hotel stay criteria on top of AbstractSearchContext as plain fields with getters and
 * setters: the city, check-in and check-out dates, number of nights, hotel code, property id,
 * rating and a command string. merge fills the city and both dates from a RoundTripContext, taking
 * the trip's arrival city and its departure and return dates.
 */
package com.zendanix.edge.platform.core.domain.hotel;

import com.zendanix.edge.platform.core.domain.AbstractSearchContext;
import com.zendanix.edge.platform.core.domain.air.RoundTripContext;

import java.util.Date;

public class HotelContext extends AbstractSearchContext
{
	private String city;
	private Date ciDate;
	private Date coDate;
	/**
	 * numberOfNights is stored on its own: neither the date setters nor merge recompute it, so
	 * callers keep it consistent with ciDate and coDate.
	 */
	private int numberOfNights;
	private String hotelCode;
	private String hotelPropertyId;
	private String hotelRating;
	private String command;
	

	public String getCity()
	{
		return city;
	}

	public void setCity(String city)
	{
		this.city = city;
	}

	public Date getCiDate()
	{
		return ciDate;
	}

	public void setCiDate(Date ciDate)
	{
		this.ciDate = ciDate;
	}

	public Date getCoDate()
	{
		return coDate;
	}

	public void setCoDate(Date coDate)
	{
		this.coDate = coDate;
	}

	public int getNumberOfNights()
	{
		return numberOfNights;
	}

	public void setNumberOfNights(int numberOfNights)
	{
		this.numberOfNights = numberOfNights;
	}

	/**
	 * Overwrites city, ciDate and coDate even when the round trip returns null for them, and
	 * leaves numberOfNights and the hotel fields untouched.
	 */
	public void merge(RoundTripContext roundTripContext)
	{
		setCity(roundTripContext.getArrCity());
		setCiDate(roundTripContext.getDepDate());
		setCoDate(roundTripContext.getRetDate());
	}

	public String getHotelCode()
	{
		return hotelCode;
	}

	public void setHotelCode(String hotelCode)
	{
		this.hotelCode = hotelCode;
	}

	public String getHotelPropertyId()
	{
		return hotelPropertyId;
	}

	public void setHotelPropertyId(String hotelPropertyId)
	{
		this.hotelPropertyId = hotelPropertyId;
	}

	public String getHotelRating()
	{
		return hotelRating;
	}

	public void setHotelRating(String hotelRating)
	{
		this.hotelRating = hotelRating;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}
}
