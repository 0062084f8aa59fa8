/*
 * Keeps a sum as a whole count of the currency's minor units. The constructors convert from major
 * units, amount and format convert back, and allocate splits the count. MXN is treated as having
 * no minor unit.
 */
package com.zendanix.edge.platform.core.domain;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

/**
 * Wrapper-type for Number or BigDecimal and Currency, separated to decouple from catalog provider.
 */
public class Money {
    private Currency currency;
    private long amount;

    public Money(double amount, Currency currency) {
        this.currency = currency;
        // MXN has factor 1 and is rounded up, so 12.3 becomes 13; other currencies round to the
        // nearest minor unit.
        if ("MXN".equalsIgnoreCase(currency.getCurrencyCode())) {
            this.amount = (long) Math.ceil(amount * centFactor());
        } else {
            this.amount = Math.round(amount * centFactor());
        }
    }

    public Money(long amount, Currency currency) {
        this.currency = currency;
        // Takes whole units, so 5 in a two-digit currency is stored as 500.
        this.amount = amount * centFactor();
    }

    private Money() {
    }

    private Money newMoneyNative(long amountNative) {
        Money money = new Money();
        money.currency = currency;
        money.amount = amountNative;
        return money;
    }

    private static final int[] cents = new int[] { 1, 10, 100, 1000 };

    /**
     * A currency that reports negative fraction digits gets factor 100.
     */
    private int centFactor() {
        int defaultFractionDigits = fractionDigits();
        if (defaultFractionDigits < 0) {
            return cents[2];
        }
        return cents[defaultFractionDigits];
    }

    /**
     * Parts differ by at most one minor unit and sum to the total: 1000 over 3 gives 334, 333,
     * 333, and -10 over 3 gives -3, -3, -4. Asking for zero parts throws ArithmeticException.
     */
    public List<Money> allocate(int number) {
        Money lowResult = newMoneyNative(Math.floorDiv(amount, (long) number));
        Money highResult = newMoneyNative(lowResult.amount + 1);
        List<Money> results = new ArrayList<Money>(number);
        for (int i = 0; i < number; i++) {
            results.add(null);
        }

        // calculate remainder    
        int remainder = (int) Math.floorMod(amount, (long) number);

        // add the remainder charge these on first units "remainder" times    
        for (int i = 0; i < remainder; i++) {
            results.set(i, highResult);
        }

        // add the rest again    
        for (int i = remainder; i < number; i++) {
            results.set(i, lowResult);
        }
        return results;
    }

    public BigDecimal amount() {
        // Uses the fraction digits as the scale, so 1234 in USD reads as 12.34.
        return BigDecimal.valueOf(amount, fractionDigits());
    }

    private int fractionDigits() {
        if ("MXN".equalsIgnoreCase(currency.getCurrencyCode())) {
            return 0;
        }
        return currency.getDefaultFractionDigits();
    }

    public Currency currency() {
        return currency;
    }

    public String format() {
        StringBuilder result = new StringBuilder();
        result.append(amount());
        result.append(" ");
        result.append(this.currency.getCurrencyCode());
        return result.toString();
    }

}
