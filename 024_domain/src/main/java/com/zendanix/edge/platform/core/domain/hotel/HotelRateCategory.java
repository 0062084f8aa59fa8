/*
 * Lists hotel rate categories as domain types. getId returns each category's code and getLabel its
 * Messages text, which toString also returns.
 */
package com.zendanix.edge.platform.core.domain.hotel;

import com.zendanix.edge.platform.core.domain.IDomainType;
import com.zendanix.edge.platform.core.domain.internal.Messages;

public enum HotelRateCategory implements IDomainType
{
	/**
	 * ALL is the only constant whose id is longer than one letter. Code that treats these ids as
	 * single characters must handle it apart.
	 */
	ALL("ALL", Messages.domain_hotel_ratecategory_all), 
	CONVENTION("V", Messages.domain_hotel_ratecategory_convention), 
	CORPORATE("C", Messages.domain_hotel_ratecategory_corporate), 
	DAY_RATES("D", Messages.domain_hotel_ratecategory_dayrates),
	DISTRESSED("I", Messages.domain_hotel_ratecategory_distressed),
	FAMILY("F", Messages.domain_hotel_ratecategory_family),
	GOVERNMENT("G"	, Messages.domain_hotel_ratecategory_government),
	MILITARY("M", Messages.domain_hotel_ratecategory_military),
	PROMOTIONAL("P", Messages.domain_hotel_ratecategory_promotional),
	RACK("R", Messages.domain_hotel_ratecategory_rack),
	SENIOR("S", Messages.domain_hotel_ratecategory_senior),
	TRAVEL_AGENCY("T", Messages.domain_hotel_ratecategory_travelagency),
	WEEKEND("W", Messages.domain_hotel_ratecategory_weekend);	
	
	/**
	 * Assigned once in the constructor and never changed afterwards.
	 */
	private String id;
	private String label;

	private HotelRateCategory(String id, String label)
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
