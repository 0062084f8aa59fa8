/*
 * Extends CarContext, which holds pickup and drop-off cities, dates and car type, with what a car
 * search adds: rate plan, rate category, pickup and drop-off locations, vendor, a quote flag and a
 * list of customer vendor entries. The constructor sets the three strings to empty and the flag to
 * false, so those getters return non-null until a caller sets null. The rate fields and the
 * vendor-info list start null.
 */
package com.zendanix.edge.platform.core.domain.car;

import java.util.List;

public class CarSearch extends CarContext {

    private RatePlan ratePlan;

    private RateCategory rateCategory;

    /**
     * Kept apart from the inherited puCity to narrow pickup to a location within the city; it is
     * empty when unset.
     */
    private String puLoc;

    private String doLoc;

    private String vendor;

    private boolean carQuote;

    private List<CarCustomerVendorInfo> carCustomerVendorInfo;

    public CarSearch() {
        carQuote = false;
        puLoc = "";
        doLoc = "";
        vendor = "";
    }

    public RatePlan getRatePlan() {
        return ratePlan;
    }

    public void setRatePlan(RatePlan ratePlan) {
        this.ratePlan = ratePlan;
    }

    public RateCategory getRateCategory() {
        return rateCategory;
    }

    public void setRateCategory(RateCategory rateCategory) {
        this.rateCategory = rateCategory;
    }

    public String getPuLoc() {
        return puLoc;
    }

    public void setPuLoc(String puLoc) {
        this.puLoc = puLoc;
    }

    public String getDoLoc() {
        return doLoc;
    }

    public void setDoLoc(String doLoc) {
        this.doLoc = doLoc;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public boolean isCarQuote() {
        return carQuote;
    }

    public void setCarQuote(boolean carQuote) {
        this.carQuote = carQuote;
    }

    /**
     * @return Customer vendor info
     */
    public List<CarCustomerVendorInfo> getCarCustomerVendorInfo() {
        return carCustomerVendorInfo;
    }

    /**
     * Stores the given list itself, so later changes to that list show through the getter.
     */
    public void setCarCustomerVendorInfo(List<CarCustomerVendorInfo> customerVendorInfo) {
        this.carCustomerVendorInfo = customerVendorInfo;
    }

}
