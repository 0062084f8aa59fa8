/*
 * Collects what is needed to sell one car booking: a line number, payment details (guarantee, card
 * code, number, expiry and holder name), customer vendor and carrier entries, supplemental text,
 * one special equipment item, a tour code, pickup and drop-off data, and the car type. Unlike
 * CarSearch it is not a CarContext, so its locations and dates live only in the nested
 * CarLocationAndDateInfo. The card strings default to empty and the expiry to the moment of
 * construction. The nested objects, the codes and the supplemental text start null.
 */
package com.zendanix.edge.platform.core.domain.car;

import com.zendanix.edge.platform.core.domain.AbstractDomainDto;
import com.zendanix.edge.platform.core.domain.Guarantee;

import java.util.Date;

/**
 * Class CarSell holds context regarding a car transaction.
 */
public class CarSell extends AbstractDomainDto {

    /** lineNumber within AAA, default is 1. */
    private Integer lineNumber = 1;

    /** Guaranteed deposit */
    private Guarantee guaranteeDeposit;

    /** Credit card code */
    private String creditCardCode = "";

    /** Credit card number */
    private String creditCardNumber = "";

    /** Credit card expiry date */
    private Date creditCardExpiry = new Date();

    /** CardHolder's name */
    private String cardHolderName = "";

    /** Car Customer Vendor information */
    private CarCustomerVendorInfo carCustomerVendorInfo;

    /**
     * A single carrier entry; together with carCustomerVendorInfo it pairs a vendor program and an
     * air carrier program for this sale.
     */
    private CarCustomerCarrierInfo carCustomerCarrierInfo;

    private String supplementalInfo;

    /**
     * Holds one equipment value, so one sale carries at most one item from CarSpecialEquipment.
     */
    private CarSpecialEquipment carSpecialEquipment;
    
    private String tourCode;

    /**
     * Starts null; code that reads pickup or drop-off data from a sale must set it first or check
     * for null.
     */
    private CarLocationAndDateInfo carLocationAndDateInfo;

    /**
     * Nothing here links this to the car type on a CarSearch; it stays null until set.
     */
    private CarType carType;

    public CarSell() {
        super();
    }

    /**
     * Returns 1 unless changed; as an Integer it can be set to null, and unboxing that null into
     * an int would throw.
     */
    public Integer getLineNumber() {
        return lineNumber;
    }

    public void setLineNumber(Integer lineNumber) {
        this.lineNumber = lineNumber;
    }

    public Guarantee getGuaranteeDeposit() {
        return guaranteeDeposit;
    }

    public void setGuaranteeDeposit(Guarantee guaranteeDeposit) {
        this.guaranteeDeposit = guaranteeDeposit;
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

    /**
     * Replaces the construction-time default expiry; the stored Date is the caller's own object,
     * so changing it later changes this value too.
     */
    public void setCreditCardExpiry(Date creditCardExpiry) {
        this.creditCardExpiry = creditCardExpiry;
    }

    public String getCardHolderName() {
        return cardHolderName;
    }

    public void setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }

    public CarCustomerVendorInfo getCarCustomerVendorInfo() {
        return carCustomerVendorInfo;
    }

    public void setCarCustomerVendorInfo(CarCustomerVendorInfo carCustomerVendorInfo) {
        this.carCustomerVendorInfo = carCustomerVendorInfo;
    }

    public CarCustomerCarrierInfo getCarCustomerCarrierInfo() {
        return carCustomerCarrierInfo;
    }

    public void setCarCustomerCarrierInfo(CarCustomerCarrierInfo carCustomerCarrierInfo) {
        this.carCustomerCarrierInfo = carCustomerCarrierInfo;
    }

    /**
     * @return Supplemental info
     */
    public String getSupplementalInfo() {
        return supplementalInfo;
    }

    public void setSupplementalInfo(String supplementalInfo) {
        this.supplementalInfo = supplementalInfo;
    }

    /**
     * @return Special equipment code
     */
    public CarSpecialEquipment getCarSpecialEquipment() {
        return carSpecialEquipment;
    }

    public void setCarSpecialEquipment(CarSpecialEquipment carSpecialEquipment) {
        this.carSpecialEquipment = carSpecialEquipment;
    }

    /**
     * @param tourCode The tourCode to set.
     */
    public void setTourCode(String tourCode) {
        this.tourCode = tourCode;
    }

    /**
     * @return tourCode
     */
    public String getTourCode() {
        return tourCode;
    }
    
    public void setCarLocationAndDateInfo(CarLocationAndDateInfo carLocationAndDateInfo) {
        this.carLocationAndDateInfo = carLocationAndDateInfo;
    }

    public CarLocationAndDateInfo getCarLocationAndDateInfo() {
        return carLocationAndDateInfo;
    }

    public void setCarType(CarType carType) {
        this.carType = carType;
    }

    public CarType getCarType() {
        return carType;
    }
}
