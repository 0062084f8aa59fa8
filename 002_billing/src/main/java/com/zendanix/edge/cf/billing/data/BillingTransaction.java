/*
 * Mutable bean describing one billable event: identifiers, descriptive text, currency and unit,
 * monetary amounts and a quantity, each with a plain getter and setter.
 */
package com.zendanix.edge.cf.billing.data;

/**
 * Billable action or event.
 */
public class BillingTransaction {

  /**
   * The fields are protected, so subclasses can read and write them directly without going through
   * the setters.
   */
  protected String transactionId;
  protected String eventName;
  protected String component;
  protected String description;
  protected String unit;
  protected String currency;
  /**
   * Amounts are boxed Integer values, so an unset amount is null rather than zero. The setters
   * store whatever is passed and never check how the net amount relates to gross and fee.
   */
  protected Integer gross;
  protected Integer fee;
  protected Integer netAmount;
  /**
   * Quantity is a Long, so it can hold counts beyond the Integer range used for the amounts. Like
   * the amounts, it stays null until set.
   */
  protected Long quantity;
  protected String redAppRefCode;
  protected String sabreRLoc;

  public String getUnit() {
    return unit;
  }

  public void setUnit(final String unit) {
    this.unit = unit;
  }

  public String getEventName() {
    return eventName;
  }

  public void setEventName(final String eventName) {
    this.eventName = eventName;
  }

  public String getComponent() {
    return component;
  }

  public void setComponent(final String component) {
    this.component = component;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(final String description) {
    this.description = description;
  }

  public String getCurrency() {
    return currency;
  }

  public void setCurrency(final String currency) {
    this.currency = currency;
  }

  public Integer getGross() {
    return gross;
  }

  public void setGross(final Integer gross) {
    this.gross = gross;
  }

  public Integer getFee() {
    return fee;
  }

  public void setFee(final Integer fee) {
    this.fee = fee;
  }

  public Integer getNetAmount() {
    return netAmount;
  }

  public void setNetAmount(final Integer netAmount) {
    this.netAmount = netAmount;
  }

  public Long getQuantity() {
    return quantity;
  }

  public void setQuantity(final Long quantity) {
    this.quantity = quantity;
  }

  public String getRedAppRefCode() {
    return redAppRefCode;
  }

  public void setRedAppRefCode(final String redAppRefCode) {
    this.redAppRefCode = redAppRefCode;
  }

  public String getTransactionId() {
    return transactionId;
  }

  public void setTransactionId(final String transactionId) {
    this.transactionId = transactionId;
  }

  public String getSabreRLoc() {
    return sabreRLoc;
  }

  public void setSabreRLoc(final String sabreRLoc) {
    this.sabreRLoc = sabreRLoc;
  }

}
