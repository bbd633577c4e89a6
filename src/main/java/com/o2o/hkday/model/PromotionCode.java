package com.o2o.hkday.model;

/**
 * One product line of a promotion code, as Gson reads it (the reply is a JSON array of these).
 * discount_percent may be null, "0" or "null" when the code gives a fixed discount_price instead.
 */
public class PromotionCode {
    private String procode_code;
    private String product_id;
    private String status;
    private String discount_percent;
    private String discount_price;
    private String name;

    public String getProcode_code() {
        return procode_code;
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getStatus() {
        return status;
    }

    public String getDiscount_percent() {
        return discount_percent;
    }

    public String getDiscount_price() {
        return discount_price;
    }

    public String getName() {
        return name;
    }
}
