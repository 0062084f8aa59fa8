package com.zendanix.edge.platform.core.domain.car;

/**
 * Per-vendor customer data for a car booking. No field is validated, and any of them may be null.
 */
public class CarCustomerVendorInfo {

    /** Vendor code */
    private String vendorCode;

    /** Frequent traveler car rental program number */
    private String frequentRenter;

    /** Corporate discount code */
    private String corporateDiscount;

    /**
     * All three arguments are strings, so passing them in the wrong order still compiles. The
     * order is vendor code, frequent renter, corporate discount.
     */
    public CarCustomerVendorInfo(String vendorCode, String frequentRenter, String corporateDiscount) {
        super();
        this.vendorCode = vendorCode;
        this.frequentRenter = frequentRenter;
        this.corporateDiscount = corporateDiscount;
    }

    /**
     * @return Vendor code
     */
    public String getVendorCode() {
        return vendorCode;
    }

    public void setVendorCode(String vendorCode) {
        this.vendorCode = vendorCode;
    }

    /**
     * @return Frequent traveler car rental program number
     */
    public String getFrequentRenter() {
        return frequentRenter;
    }

    public void setFrequentRenter(String frequentRenter) {
        this.frequentRenter = frequentRenter;
    }

    /**
     * @return Corporate discount code
     */
    public String getCorporateDiscount() {
        return corporateDiscount;
    }

    public void setCorporateDiscount(String corporateDiscount) {
        this.corporateDiscount = corporateDiscount;
    }

}
