/*
 * Lists hotel amenities as domain types, each pairing a short code returned by getId with a
 * display text from Messages returned by getLabel. toString returns that label rather than the
 * constant name, so any code that renders a constant as text shows the message text. Code that
 * needs the code itself must call getId.
 */
package com.zendanix.edge.platform.core.domain.hotel;

import com.zendanix.edge.platform.core.domain.IDomainType;
import com.zendanix.edge.platform.core.domain.internal.Messages;

public enum HotelAmenity implements IDomainType
{
	/**
	 * BLANK_OPTION has the id "BLANK" but an empty label, so its toString is the empty string and
	 * it renders as a blank entry.
	 */
	BLANK_OPTION("BLANK", ""), 
	BREAKFAST_INCLUDED("BKST", Messages.domain_hotel_amenity_breakfastincluded),
	BUSINESS_CENTER("BUSN", Messages.domain_hotel_amenity_businesscenter),
	KIDS_PROGRAM("KIDS", Messages.domain_hotel_amenity_childrenprogram),
	DATA_PORTS("DATA", Messages.domain_hotel_amenity_roomdataports),
	DEDICATED_BUSINESS_CENTER("BCTR", Messages.domain_hotel_amenity_dedicatedbusinesscenter),
	CLEANING_LAUNDRY("DCLN", Messages.domain_hotel_amenity_laundry),
	FITNESS("FITN", Messages.domain_hotel_amenity_fitness),
	GAMBLING("CSNO", Messages.domain_hotel_amenity_gambling),
	GOLF("GOLF", Messages.domain_hotel_amenity_golf),
	INDOOR_POOL("INPL", Messages.domain_hotel_amenity_indoorpool),
	INTERIOR_CORRIDORS("INTR", Messages.domain_hotel_amenity_interiorpool),
	MEETING_ROOM("MEET", Messages.domain_hotel_amenity_meetingroom),
	NO_SMOKING_ROOMS("NSMK", Messages.domain_hotel_amenity_nosmokingroom),
	OUTDOOR_POOL("OUPL", Messages.domain_hotel_amenity_outdoorpool),
	PETS("PETS", Messages.domain_hotel_amenity_pets),
	POOL("POOL", Messages.domain_hotel_amenity_pool),
	RECREATION_FITNESS("RECR", Messages.domain_hotel_amenity_recreation),
	RESTAURANT("DINE", Messages.domain_hotel_amenity_restaurant),
	ROOM_JACUZZI("JACZ", Messages.domain_hotel_amenity_roomjacuzzi),
	ROOM_KITCHEN("KTCN", Messages.domain_hotel_amenity_roomkichen),
	TANNIS("TENS", Messages.domain_hotel_amenity_tennis),
	WHEELCHAIR("WCHR", Messages.domain_hotel_amenity_wheelchair);
	
	/**
	 * Both fields are set once by the constructor and no method reassigns them, so each constant's
	 * code and text are fixed after class loading.
	 */
	private String id;
	private String label;

	private HotelAmenity(String id, String label)
	{
		this.id = id;
		this.label = label;
	}
	
	@Override
	public String getId()
	{
		return id;
	}

	@Override
	public String getLabel()
	{
		return label;
	}
	
	@Override
	public String toString()
	{
		return this.getLabel();
	}
}
