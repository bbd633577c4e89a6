/*
 * Tab keys as strings. B2BSTREET and PRODUCT_SERVICE hold mixed case, so exact comparisons must
 * match it.
 */
package com.o2o.hkday.constant;

public class TabType {
    public static String SERVICE = "service";
    public static String SPECIAL = "special";
    public static String STREETS = "streets";
    public static String B2BSTREET = "B2Bstreet";
    public static String CHARITY = "charity";
    public static String PRODUCT_SERVICE = "productAndService";
}
