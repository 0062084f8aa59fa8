/*
 * Mutable bean for paid-seat payment data. It has two card slots, each with type, number, expiry
 * month and year, and a signature amount, all kept as unvalidated strings. It also holds a
 * split-payment flag and a list of segment legs. Nothing in the class links the flag to whether
 * the second slot is filled, so callers decide which slots are meaningful.
 */
package com.zendanix.edge.platform.core.domain.pnr;

import java.util.List;

public class PnrPaidSeats extends BasicPnrData {

    /**
     * First card slot; every field is null until set.
     */
    private String cardType1;
    private String cardNumber1;
    private String expirationMonth1;
    private String expirationYear1;
    /**
     * Amount is kept as text, and this class neither parses it nor enforces any format.
     */
    private String signatureAmount1;

    /**
     * Second card slot mirroring the first, with the same five fields.
     */
    private String cardType2; 
    private String cardNumber2;
    private String expirationMonth2;
    private String expirationYear2;
    private String signatureAmount2;

    /**
     * Defaults to false when not set.
     */
    private boolean splitPayment;
    /**
     * Null until set.
     */
    private List<SegmentLeg> segmentLegs;

    public String getCardType1() {
        return cardType1;
    }

    public void setCardType1(String cardType1) {
        this.cardType1 = cardType1;
    }

    public String getCardNumber1() {
        return cardNumber1;
    }

    public void setCardNumber1(String cardNumber1) {
        this.cardNumber1 = cardNumber1;
    }

    public String getExpirationMonth1() {
        return expirationMonth1;
    }

    public void setExpirationMonth1(String expirationMonth1) {
        this.expirationMonth1 = expirationMonth1;
    }

    public String getExpirationYear1() {
        return expirationYear1;
    }

    public void setExpirationYear1(String expirationYear1) {
        this.expirationYear1 = expirationYear1;
    }

    public String getSignatureAmount1() {
        return signatureAmount1;
    }

    public void setSignatureAmount1(String signatureAmount1) {
        this.signatureAmount1 = signatureAmount1;
    }

    public String getCardType2() {
        return cardType2;
    }

    public void setCardType2(String cardType2) {
        this.cardType2 = cardType2;
    }

    public String getCardNumber2() {
        return cardNumber2;
    }

    public void setCardNumber2(String cardNumber2) {
        this.cardNumber2 = cardNumber2;
    }

    public String getExpirationMonth2() {
        return expirationMonth2;
    }

    public void setExpirationMonth2(String expirationMonth2) {
        this.expirationMonth2 = expirationMonth2;
    }

    public String getExpirationYear2() {
        return expirationYear2;
    }

    public void setExpirationYear2(String expirationYear2) {
        this.expirationYear2 = expirationYear2;
    }

    public String getSignatureAmount2() {
        return signatureAmount2;
    }

    public void setSignatureAmount2(String signatureAmount2) {
        this.signatureAmount2 = signatureAmount2;
    }

    public boolean isSplitPayment() {
        return splitPayment;
    }

    public void setSplitPayment(boolean splitPayment) {
        this.splitPayment = splitPayment;
    }

    /**
     * Returns the stored list itself, so changes made through the result are visible to this
     * object.
     */
    public List<SegmentLeg> getSegmentLegs() {
        return segmentLegs;
    }

    /**
     * Keeps the caller's list reference rather than a copy.
     */
    public void setSegmentLegs(List<SegmentLeg> segmentLegs) {
        this.segmentLegs = segmentLegs;
    }

}
