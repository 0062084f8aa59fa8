/*
 * Copies billing fields from a JavaScript object into a BillingTransaction. Each constant pairs a
 * transaction field with the JS property name it is read from. setValues walks every constant,
 * turns each present value into a string and hands it to the matching setter, parsing the numeric
 * fields from that string.
 */
package com.zendanix.edge.platform.optional.browsers;

import com.zendanix.edge.cf.billing.data.BillingTransaction;
import com.zendanix.edge.platform.optional.jxbrowser.chromium.JSObject;
import com.zendanix.edge.platform.optional.jxbrowser.chromium.JSValue;

/**
 * ENUM of Billing parameters.
 */
public enum BillingParameter {

    CURRENCY("currency"),
    DESCRIPTION("description"),
    FEE("fee"),
    GROSS("gross"),
    NET_AMOUNT("netAmount"),
    QUANTITY("quantity"),
    RED_APP_REF_CODE("refAppRefCode"),
    SABRE_R_LOCATOR("sabreRLoc"),
    UNIT("unit")
    
    ;
    
    /**
     * The JS property key looked up on the incoming object, which is distinct from the constant's
     * name().
     */
    private String name;

    BillingParameter(String name) {
        this.name = name;
    }
    
    /**
     * Mutates and returns the same transaction, and a null map leaves it unchanged. Properties
     * that are absent, null or undefined are skipped, so any values already on the transaction
     * survive.
     */
    public static BillingTransaction setValues( BillingTransaction transaction, Object paramterMap)  {
        if (paramterMap == null) {
            return transaction;
        }
        
        JSObject jsObj = JSValue.createFromJSValueObject(paramterMap).getObject();
        
            for (BillingParameter param: BillingParameter.values()) {
                if ((jsObj.hasProperty(param.name)) &&
                    (!jsObj.getProperty(param.name).isNull()) &&
                    (!jsObj.getProperty(param.name).isUndefined())) {
                        // Strings pass through, booleans become "true" or "false", numbers go
                        // through Double's string form, and any other type becomes an empty
                        // string. For example, the number 3 becomes "3.0".
                        String stringVal = jsObj.getProperty(param.name).isString() ? jsObj.getProperty(param.name).getStringValue() :
                            (jsObj.getProperty(param.name).isBoolean() ? "" + jsObj.getProperty(param.name).getBooleanValue() : 
                                (jsObj.getProperty(param.name).isNumber() ? "" + jsObj.getProperty(param.name).getNumberValue() : ""));
                        switch (param) {
                            case CURRENCY:
                                transaction.setCurrency(stringVal);
                                break;
                            case DESCRIPTION:
                                transaction.setDescription(stringVal);
                                break;
                            case FEE:
                                // Numeric fields reparse the string and truncate toward zero, so
                                // 12.9 stores 12. An empty or non-numeric string, such as one from
                                // a boolean, makes new Double throw NumberFormatException out of
                                // setValues.
                                transaction.setFee(new Double(stringVal).intValue());
                                break;
                            case GROSS:
                                transaction.setGross(new Double(stringVal).intValue());
                                break;
                            case NET_AMOUNT:
                                transaction.setNetAmount(new Double(stringVal).intValue());
                                break;
                            case QUANTITY:
                                // Quantity is kept as a long, so "3.0" becomes 3.
                                transaction.setQuantity(new Double(stringVal).longValue());
                                break;
                            case RED_APP_REF_CODE:
                                transaction.setRedAppRefCode(stringVal);
                                break;
                            case SABRE_R_LOCATOR:
                                transaction.setSabreRLoc(stringVal);
                                break;
                            case UNIT:
                                transaction.setUnit(stringVal);
                                break;
             
                        }
                    
                }
            }
        
        return transaction;
    }

}
