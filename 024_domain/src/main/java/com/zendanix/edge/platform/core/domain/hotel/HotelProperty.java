/*
 * Lists hotel property types as domain types. Each pairs a short code from getId with a Messages
 * display text from getLabel. toString yields the label, so displayed constants show text while
 * lookups by code need getId.
 */
package com.zendanix.edge.platform.core.domain.hotel;

import com.zendanix.edge.platform.core.domain.IDomainType;
import com.zendanix.edge.platform.core.domain.internal.Messages;

public enum HotelProperty implements IDomainType
{
	/**
	 * BLANK_OPTION has the id "BLANK" and an empty label, so it renders as an empty entry.
	 */
	BLANK_OPTION("BLANK", ""), 
	ALL_SUITES("ASTES", Messages.domain_hotel_property_allsuites), 
	APARTAMENT("APTS", Messages.domain_hotel_property_apartamentstyle),
	BED_AND_BREAKFAST("BNBS", Messages.domain_hotel_property_bedandbreakfast),
	CONVENTION_FACILITY("CONV", Messages.domain_hotel_property_conventionfacility),
	ECONOMY("ECON", Messages.domain_hotel_property_economy),
	EXTENDED_STAY("EXTD", Messages.domain_hotel_property_extendedstay),
	FIRST_CLASS("FIRST", Messages.domain_hotel_property_firstclass),
	HISTORICAL_CASTLE("CAST", Messages.domain_hotel_property_historicalcastle),
	INCLUSIVE_PROPERTY("INCL", Messages.domain_hotel_property_inclusiveproperty),
	LUXURY("LUXRY", Messages.domain_hotel_property_luxury),
	MODERATE("MODR", Messages.domain_hotel_property_moderate),
	MOTEL("MOTEL", Messages.domain_hotel_property_motel),
	FARM("FARM", Messages.domain_hotel_property_farm),
	RESORT("RSRT", Messages.domain_hotel_property_resort);
	
	
	/**
	 * Set only by the constructor, so each constant's code and label never change.
	 */
	private String id;
	private String label;

	private HotelProperty(String id, String label)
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
