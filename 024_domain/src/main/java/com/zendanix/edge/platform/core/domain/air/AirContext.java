/*
 * Holds the cities, carrier and two times of a flight search on top of AbstractSearchContext;
 * every field is null until its setter runs.
 */
package com.zendanix.edge.platform.core.domain.air;

import com.zendanix.edge.platform.core.domain.AbstractSearchContext;

import java.util.Date;

/**
 * Flight context: cities, carrier and times of a flight search.
 */
public class AirContext extends AbstractSearchContext {

    private String depCity;
    private String arrCity;
    private String carrier;
    /**
     * The setters and getters store and hand out the same Date objects, so changing a Date after
     * setting it also changes this context.
     */
    private Date depTime;
    private Date retTime;

    public String getDepCity() {
        return depCity;
    }

    public void setDepCity(String depCity) {
        this.depCity = depCity;
    }

    public String getArrCity() {
        return arrCity;
    }

    public void setArrCity(String arrCity) {
        this.arrCity = arrCity;
    }

    public String getCarrier() {
        return carrier;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public Date getDepTime() {
        return depTime;
    }

    public void setDepTime(Date depTime) {
        this.depTime = depTime;
    }

    public Date getRetTime() {
        return retTime;
    }

    public void setRetTime(Date retTime) {
        this.retTime = retTime;
    }
}
