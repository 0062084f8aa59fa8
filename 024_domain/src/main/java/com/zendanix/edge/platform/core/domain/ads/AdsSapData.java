/*
 * Plain bean holding five string codes, filled either by the five-argument constructor or by
 * setters. It also has a string constant naming each field, plus an alias.
 */
package com.zendanix.edge.platform.core.domain.ads;

public class AdsSapData {

    /**
     * ALIAS is separate from the per-field keys and is not tied to any field.
     */
    public static final String ALIAS = "ads";

    /**
     * The key constants follow the same order as the constructor arguments.
     */
    public static final String SCCUSTCDE = "SCCUSTCDE";
    public static final String TOP_ACCT_CODE = "TOP_ACCT_CODE";
    public static final String JV_CODE = "JV_CODE";
    public static final String PRICE_LIST_TYPE = "PRICE_LIST_TYPE";
    public static final String SLS_GRP = "SLS_GRP";

    private String sccustCde;
    private String topActCode;
    private String jvCode;
    private String priceListType;
    private String slsGrp;

    /**
     * All fields stay null until they are set.
     */
    public AdsSapData() {
        super();
    }

    /**
     * Stores the arguments as given, nulls included, without any checks.
     */
    public AdsSapData(String sccustCde, String topActCode, String jvCode,
            String priceListType, String slsGrp) {
        super();
        this.sccustCde = sccustCde;
        this.topActCode = topActCode;
        this.jvCode = jvCode;
        this.priceListType = priceListType;
        this.slsGrp = slsGrp;
    }

    /**
     * Each accessor pair reads or replaces one field directly, without trimming or validation.
     */
    public String getSccustCde() {
        return sccustCde;
    }

    public void setSccustCde(String sccustCde) {
        this.sccustCde = sccustCde;
    }

    public String getTopActCode() {
        return topActCode;
    }

    public void setTopActCode(String topActCode) {
        this.topActCode = topActCode;
    }

    public String getJvCode() {
        return jvCode;
    }

    public void setJvCode(String jvCode) {
        this.jvCode = jvCode;
    }

    public String getPriceListType() {
        return priceListType;
    }

    public void setPriceListType(String priceListType) {
        this.priceListType = priceListType;
    }

    public String getSlsGrp() {
        return slsGrp;
    }

    public void setSlsGrp(String slsGrp) {
        this.slsGrp = slsGrp;
    }

}
