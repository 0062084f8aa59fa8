/*
 * Extends HotelContext with criteria for three refined kinds of hotel search: by location, by rate
 * and by hotel. Three boolean flags record which kinds apply, and the fields grouped under each
 * comment hold that kind's parameters. Nothing in the class ties a flag to its fields, so setting
 * a parameter does not turn its flag on, and readers must check the flag themselves. Property and
 * amenity filters are kept as lists that start empty.
 */
package com.zendanix.edge.platform.core.domain.hotel;

import com.zendanix.edge.platform.core.domain.Direction;

import java.util.ArrayList;
import java.util.List;

public class HotelSearch extends HotelContext
{
	/**
	 * All three flags start false, so a new HotelSearch asks for none of the refined searches
	 * until a setter turns one on.
	 */
	private boolean locationSpecificSearch = false;
	private boolean rateSpecificSearch = false;
	private boolean hotelSpecificSearch = false;
		
	// location specific search
	private Integer distance;
	private Direction direction;
	private String poiName;
	private CountryState countryStateType;
	private String countryState;
	
    private String addressCity;
    private String addressZip;
	
    /**
     * These three location flags are independent booleans, so nothing here stops more than one
     * from being true at once.
     */
    private boolean locationAirport = false;
    private boolean locationPoi = false;
    private boolean locationAddress = false;

	// rate specific search
	private String rateType;
	private HotelRateCategory rateCategory;
	private HotelRateCode rateCode;
	/**
	 * Starts as a four-slot array of nulls, and slots not filled stay null. setRateClientId
	 * replaces it with an array of any length, so only this default holds the four-entry size.
	 */
	private String[] rateClientId = new String[4];	// up to 4 client ids
	private String rateMax;

	// hotel specific search
	private String hotelName;
	private String hotelChain;

	/**
	 * Both lists start empty rather than null, so getters can be iterated on a fresh object.
	 */
	private List<HotelProperty> hotelProperties = new ArrayList<HotelProperty>();
	private List<HotelAmenity> hotelAmenities = new ArrayList<HotelAmenity>();
	
	public boolean isLocationSpecificSearch()
	{
		return locationSpecificSearch;
	}

	public void setLocationSpecificSearch(boolean locationSpecificSearch)
	{
		this.locationSpecificSearch = locationSpecificSearch;
	}

	public boolean isRateSpecificSearch()
	{
		return rateSpecificSearch;
	}

	public void setRateSpecificSearch(boolean rateSpecificSearch)
	{
		this.rateSpecificSearch = rateSpecificSearch;
	}

	public boolean isHotelSpecificSearch()
	{
		return hotelSpecificSearch;
	}

	public void setHotelSpecificSearch(boolean hotelSpecificSearch)
	{
		this.hotelSpecificSearch = hotelSpecificSearch;
	}

	public Integer getDistance()
	{
		return distance;
	}

	public void setDistance(Integer distance)
	{
		this.distance = distance;
	}

	public Direction getDirection()
	{
		return direction;
	}

	public void setDirection(Direction direction)
	{
		this.direction = direction;
	}

	public String getPoiName()
	{
		return poiName;
	}

	public void setPoiName(String poiName)
	{
		this.poiName = poiName;
	}

	public CountryState getCountryStateType()
	{
		return countryStateType;
	}

	public void setCountryStateType(CountryState countryStateType)
	{
		this.countryStateType = countryStateType;
	}

	public String getCountryState()
	{
		return countryState;
	}

	public void setCountryState(String countryState)
	{
		this.countryState = countryState;
	}
	
	public String getAddressCity() {
		return addressCity;
	}

	public void setAddressCity(String addressCity) {
		this.addressCity = addressCity;
	}

	public String getAddressZip() {
		return addressZip;
	}

	public void setAddressZip(String addressZip) {
		this.addressZip = addressZip;
	}

	public boolean isLocationAirport() {
		return locationAirport;
	}

	public void setLocationAirport(boolean locationAirport) {
		this.locationAirport = locationAirport;
	}

	public boolean isLocationPoi() {
		return locationPoi;
	}

	public void setLocationPoi(boolean locationPoi) {
		this.locationPoi = locationPoi;
	}

	public boolean isLocationAddress() {
		return locationAddress;
	}

	public void setLocationAddress(boolean locationAddress) {
		this.locationAddress = locationAddress;
	}

	public String getRateType()
	{
		return rateType;
	}

	public void setRateType(String rateType)
	{
		this.rateType = rateType;
	}

	public HotelRateCategory getRateCategory()
	{
		return rateCategory;
	}

	public void setRateCategory(HotelRateCategory rateCategory)
	{
		this.rateCategory = rateCategory;
	}

	public HotelRateCode getRateCode()
	{
		return rateCode;
	}

	public void setRateCode(HotelRateCode rateCode)
	{
		this.rateCode = rateCode;
	}

	/**
	 * Returns the stored array itself, so writing into the result changes this search's client
	 * ids.
	 */
	public String[] getRateClientId()
	{
		return rateClientId;
	}

	public void setRateClientId(String[] rateClientId)
	{
		this.rateClientId = rateClientId;
	}

	public String getRateMax()
	{
		return rateMax;
	}

	public void setRateMax(String rateMax)
	{
		this.rateMax = rateMax;
	}

	public String getHotelName()
	{
		return hotelName;
	}

	public void setHotelName(String hotelName)
	{
		this.hotelName = hotelName;
	}

	public String getHotelChain()
	{
		return hotelChain;
	}

	public void setHotelChain(String hotelChain)
	{
		this.hotelChain = hotelChain;
	}

	/**
	 * Returns the live list, so callers can add property filters directly without calling the
	 * setter.
	 */
	public List<HotelProperty> getHotelProperties()
	{
		return hotelProperties;
	}

	/**
	 * Replaces the list with the caller's reference without a null check, so passing null makes
	 * getHotelProperties return null.
	 */
	public void setHotelProperties(List<HotelProperty> hotelProperties)
	{
		this.hotelProperties = hotelProperties;
	}

	public List<HotelAmenity> getHotelAmenities()
	{
		return hotelAmenities;
	}

	/**
	 * Stores the caller's list as is, so later changes the caller makes to it show in this search.
	 */
	public void setHotelAmenities(List<HotelAmenity> hotelAmenities)
	{
		this.hotelAmenities = hotelAmenities;
	}
}
