/*
 * Holds a payment card's type, number and expiry month and year as plain strings, with no setters
 * after construction. The constructor also builds the inherited id from those values.
 */
package com.zendanix.edge.platform.core.domain.pnr;

import com.zendanix.edge.platform.core.domain.AbstractDomainDto;

public class CreditCard extends AbstractDomainDto {

    private String ccType;
    private String ccNumber;
    private String expirationMonth;
    private String expirationYear;

    public CreditCard(String type, String number, String expMonth, String expYear) {
        this.ccType = type;
        this.expirationMonth = expMonth;
        this.expirationYear = expYear;
        this.ccNumber = number;
        // Concatenates the values with a dash before the expiry. For example, type "VI", number
        // "4111", month "05" and year "27" give "VI4111-0527". A null part appears as "null".
        this.setId(ccType + ccNumber + "-" + expirationMonth + expirationYear);
    }

    public String getCcType() {
        return ccType;
    }

    public String getCcNumber() {
        return ccNumber;
    }

    public String getExpirationMonth() {
        return expirationMonth;
    }

    public String getExpirationYear() {
        return expirationYear;
    }


}
