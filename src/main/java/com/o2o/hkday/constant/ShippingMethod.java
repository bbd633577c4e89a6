/*
 * Distinct int codes 0 to 4 naming shipping methods, usable as switch cases.
 */
package com.o2o.hkday.constant;

public class ShippingMethod {
    public static final int DELIVERY = 0;
    public static final int PICKUP = 1;
    public static final int ENQUIRY = 2;
    public static final int CHARITY = 3;
    public static final int E_DELIVERY = 4;
}
