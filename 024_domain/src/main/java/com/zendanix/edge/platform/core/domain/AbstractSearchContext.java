package com.zendanix.edge.platform.core.domain;

/**
 * A DTO that contains the search data for type of travel.
 */
public abstract class AbstractSearchContext extends AbstractDomainDto {

    /**
     * Boxed rather than int, so an unset passenger count stays null instead of zero. Callers must
     * check for null before unboxing.
     */
    private Integer numPax;

    /**
     * Returns the number of passengers.
     * 
     * @return the number of passengers.
     */
    public Integer getNumPax() {
        return numPax;
    }

    /**
     * Sets the number of passengers.
     * 
     * @param numPax
     *            the number of passengers.
     */
    public void setNumPax(Integer numPax) {
        this.numPax = numPax;
    }

}
