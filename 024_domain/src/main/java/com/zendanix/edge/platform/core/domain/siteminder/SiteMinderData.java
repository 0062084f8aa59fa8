/*
 * Mutable holder for eleven string values and one int, filled and read only through paired getters
 * and setters; no method derives one value from another or checks its input.
 */
package com.zendanix.edge.platform.core.domain.siteminder;

public class SiteMinderData {

    /**
     * Every string field starts as null and keeps exactly the reference its setter last received,
     * including null or empty strings.
     */
    private String user;

    private String pcc;

    private String country;

    private String language;

    /**
     * Primitive int, so it reads 0 before its setter runs; no range is enforced, and negative
     * values are stored unchanged.
     */
    private int timeToExpire;

    private String athId;

    private String iceKeywords;

    private String name;

    private String dutyCodes;

    private String originalTypedAuthUser;

    private String atk;

    private String srcIP;

    // Getters & Setters

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPcc() {
        return pcc;
    }

    public void setPcc(String pcc) {
        this.pcc = pcc;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public int getTimeToExpire() {
        return timeToExpire;
    }

    /**
     * Unlike the string setters, this one cannot store null, so a value never set and a value set
     * to zero look alike to callers.
     */
    public void setTimeToExpire(int timeToExpire) {
        this.timeToExpire = timeToExpire;
    }

    public String getAthId() {
        return athId;
    }

    public void setAthId(String athId) {
        this.athId = athId;
    }

    public String getIceKeywords() {
        return iceKeywords;
    }

    public void setIceKeywords(String iceKeywords) {
        this.iceKeywords = iceKeywords;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDutyCodes() {
        return dutyCodes;
    }

    public void setDutyCodes(String dutyCodes) {
        this.dutyCodes = dutyCodes;
    }

    public String getOriginalTypedAuthUser() {
        return originalTypedAuthUser;
    }

    public void setOriginalTypedAuthUser(String originalTypedAuthUser) {
        this.originalTypedAuthUser = originalTypedAuthUser;
    }

    public String getAtk() {
        return atk;
    }

    public void setAtk(String atk) {
        this.atk = atk;
    }

    public String getSrcIP() {
        return srcIP;
    }

    /**
     * Like every other setter here, it overwrites the previous value outright, so the last call
     * wins.
     */
    public void setSrcIP(String srcIP) {
        this.srcIP = srcIP;
    }
}
