/*
 * Carries the data for a hotel sell as fields with getters and setters. This covers a line number,
 * room count, guarantee and card details, optional frequent-traveler and additional-request data,
 * traveller count and stay dates. Two flags, frequentTravelerData and additionalRequestsData, mark
 * whether the fields grouped under each are meant to be used. The class does not link them, so
 * setting chain or extraPersons leaves the matching flag unchanged.
 */
package com.zendanix.edge.platform.core.domain.hotel;

import com.zendanix.edge.platform.core.domain.AbstractDomainDto;
import com.zendanix.edge.platform.core.domain.Guarantee;

import java.util.Date;

public class HotelSell extends AbstractDomainDto
{
	/**
	 * The line and card text fields start as empty strings rather than null, so string methods can
	 * be called on them before they are set.
	 */
	private String lineNumber = "";
	/**
	 * Defaults to 1, so a sell built without setting it asks for one room.
	 */
	private Integer numberOfRooms = 1;
	/**
	 * guarantee has no default and stays null until set.
	 */
	private Guarantee guarantee;
	private String creditCardCode = "";
	private String creditCardNumber = "";
	/**
	 * Defaults to the moment of construction rather than null, so a null check cannot tell an
	 * unset expiry from a set one.
	 */
	private Date creditCardExpiry = new Date();
	private String cardHolderName = "";
	
	/**
	 * Starts false; chain through carrier stay null until set.
	 */
	private boolean frequentTravelerData = false;
	private String chain;
	private String frequentGuest;
	private String corporateDiscount;
	private String frequentTraveler;
	private String carrier;
	
	/**
	 * Starts false; the Integer counts below are null rather than zero until set, so unboxing an
	 * unset one throws a NullPointerException.
	 */
	private boolean additionalRequestsData = false;
	private Integer extraPersons;
	private Integer addCrib;
	private Integer rollawayBed;
	private String supplementInformation;
	private Integer numbersOfTravellers;	
	
	/**
	 * Both dates default to the construction time, so a fresh object has a stay of about zero
	 * length. The setters accept any dates without checking their order.
	 */
	private Date checkInDate = new Date();	
	private Date checkOutDate = new Date();	

	public String getLineNumber() {
		return lineNumber;
	}

	public void setLineNumber(String lineNumber) {
		this.lineNumber = lineNumber;
	}

	public Integer getNumberOfRooms() {
		return numberOfRooms;
	}

	public void setNumberOfRooms(Integer numberOfRooms) {
		this.numberOfRooms = numberOfRooms;
	}

	public Guarantee getGuarantee() {
		return guarantee;
	}

	public void setGuarantee(Guarantee guarantee) {
		this.guarantee = guarantee;
	}

	public String getCreditCardCode() {
		return creditCardCode;
	}

	public void setCreditCardCode(String creditCardCode) {
		this.creditCardCode = creditCardCode;
	}

	public String getCreditCardNumber() {
		return creditCardNumber;
	}

	public void setCreditCardNumber(String creditCardNumber) {
		this.creditCardNumber = creditCardNumber;
	}

	public Date getCreditCardExpiry() {
		return creditCardExpiry;
	}

	public void setCreditCardExpiry(Date creditCardExpiry) {
		this.creditCardExpiry = creditCardExpiry;
	}

	public String getCardHolderName() {
		return cardHolderName;
	}

	public void setCardHolderName(String cardHolderName) {
		this.cardHolderName = cardHolderName;
	}

	public String getChain() {
		return chain;
	}

	public void setChain(String chain) {
		this.chain = chain;
	}

	public String getFrequentGuest() {
		return frequentGuest;
	}

	public void setFrequentGuest(String frequentGuest) {
		this.frequentGuest = frequentGuest;
	}

	public String getCorporateDiscount() {
		return corporateDiscount;
	}

	public void setCorporateDiscount(String corporateDiscount) {
		this.corporateDiscount = corporateDiscount;
	}

	public String getFrequentTraveler() {
		return frequentTraveler;
	}

	public void setFrequentTraveler(String frequentTraveler) {
		this.frequentTraveler = frequentTraveler;
	}

	public String getCarrier() {
		return carrier;
	}

	public void setCarrier(String carrier) {
		this.carrier = carrier;
	}

	public boolean isFrequentTravelerData() {
		return frequentTravelerData;
	}

	public void setFrequentTravelerData(boolean frequentTravelerData) {
		this.frequentTravelerData = frequentTravelerData;
	}

	public boolean isAdditionalRequestsData() {
		return additionalRequestsData;
	}

	public void setAdditionalRequestsData(boolean additionalRequestsData) {
		this.additionalRequestsData = additionalRequestsData;
	}

	public Integer getExtraPersons() {
		return extraPersons;
	}

	public void setExtraPersons(Integer extraPersons) {
		this.extraPersons = extraPersons;
	}

	public Integer getAddCrib() {
		return addCrib;
	}

	public void setAddCrib(Integer addCrib) {
		this.addCrib = addCrib;
	}

	public Integer getRollawayBed() {
		return rollawayBed;
	}

	public void setRollawayBed(Integer rollawayBed) {
		this.rollawayBed = rollawayBed;
	}

	public String getSupplementInformation() {
		return supplementInformation;
	}

	public void setSupplementInformation(String supplementInformation) {
		this.supplementInformation = supplementInformation;
	}
	
	/**
	 * numbersOfTravellers is kept apart from numberOfRooms and extraPersons, and no method derives
	 * one from another.
	 */
	public void setNumbersOfTravellers(Integer numbersOfTravellers)
	{
		this.numbersOfTravellers = numbersOfTravellers;
	}

	public Integer getNumbersOfTravellers()
	{
		return numbersOfTravellers;
	}
	
	public void setCheckInDate(Date checkInDate)
	{
		this.checkInDate = checkInDate;
	}

	public Date getCheckInDate()
	{
		return this.checkInDate;
	}
	
	public void setCheckOutDate(Date checkOutDate)
	{
		this.checkOutDate = checkOutDate;
	}

	public Date getCheckOutDate()
	{
		return this.checkOutDate;
	}
}
