/*
 * Builds the request for a price check: chosen products, per-vendor shipping choices, payment
 * method, page, an optional free-shipping rule and a points-as-cash amount. The three constructors
 * differ only in how much they set. The shortest always attaches an empty FreeShipping and zero
 * points. The rule_id variant attaches FreeShipping only when a rule id is given, and the longest
 * also takes the points value. Nested Products and Vendors each hold one entry, while Options
 * pairs an option id with its value.
 */
package com.o2o.hkday.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CheckPricePost {
    /**
     * The empty lists created here are replaced by whatever each constructor receives, so passing
     * null leaves the field null.
     */
    List<Products> products = new ArrayList<>();
    List<Vendors> vendors = new ArrayList<>();
    String payment_method;
    String page;
    /**
     * Zero unless the six-argument constructor or setUse_point_cash supplies another value.
     */
    int use_point_cash;
    /**
     * Set only by the constructors and has no accessor here. Depending on which constructor ran,
     * it is null, an empty FreeShipping, or one holding a rule id.
     */
    FreeShipping free_shipping;

    public CheckPricePost(List<Products> products, List<Vendors> vendors, String payment_method, String page) {
        this.products = products;
        this.vendors = vendors;
        this.payment_method = payment_method;
        this.page = page;
        // Attached even though no rule id is set, so free_shipping is never null after this
        // constructor.
        free_shipping = new FreeShipping();
        use_point_cash = 0;
    }

    public CheckPricePost(List<Products> products, List<Vendors> vendors, String payment_method, String page, String rule_id) {
        this.products = products;
        this.vendors = vendors;
        this.payment_method = payment_method;
        this.page = page;
        // With a null rule_id, free_shipping stays null rather than holding an empty rule.
        if (rule_id != null) {
            free_shipping = new FreeShipping();
            free_shipping.setRule_id(rule_id);
        }
        use_point_cash = 0;
    }

    public CheckPricePost(List<Products> products, List<Vendors> vendors, String payment_method, String page, String rule_id, int use_Point_Cash) {
        this.products = products;
        this.vendors = vendors;
        this.payment_method = payment_method;
        this.page = page;
        if (rule_id != null) {
            free_shipping = new FreeShipping();
            free_shipping.setRule_id(rule_id);
        }
        this.use_point_cash = use_Point_Cash;
    }

    public List<Products> getProducts() {
        return products;
    }

    public void setProducts(List<Products> products) {
        this.products = products;
    }

    public List<Vendors> getVendors() {
        return vendors;
    }

    public void setVendors(List<Vendors> vendors) {
        this.vendors = vendors;
    }

    public String getPayment_method() {
        return payment_method;
    }

    public void setPayment_method(String payment_method) {
        this.payment_method = payment_method;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public int getUse_point_cash() {
        return use_point_cash;
    }

    public void setUse_point_cash(int use_Point_Cash) {
        this.use_point_cash = use_Point_Cash;
    }

    public static class Products {
        private String product_id;

        /**
         * A raw Map, so neither key nor value types are checked; the caller decides what the
         * option entries hold.
         */
        private Map options;
        /**
         * Quantity is text, not a number.
         */
        private String quantity;
        private String shipping_method;
        /**
         * Stays 0 when the four-argument constructor is used.
         */
        private int index;

        public Products(String product_id, String quantity, String shipping_method, Map options) {
            this.product_id = product_id;
            this.quantity = quantity;
            this.shipping_method = shipping_method;
            this.options = options;
        }

        /**
         * Same as the four-argument form but also records index.
         */
        public Products(String product_id, String quantity, String shipping_method, Map options, int index) {
            this.product_id = product_id;
            this.quantity = quantity;
            this.shipping_method = shipping_method;
            this.options = options;
            this.index = index;
        }

        public String getProduct_id() {
            return product_id;
        }

        public void setProduct_id(String product_id) {
            this.product_id = product_id;
        }

        public Map getOptions() {
            return options;
        }

        public void setOptions(Map options) {
            this.options = options;
        }

        public String getQuantity() {
            return quantity;
        }

        public void setQuantity(String quantity) {
            this.quantity = quantity;
        }

        public String getShipping_method() {
            return shipping_method;
        }

        public void setShipping_method(String shipping_method) {
            this.shipping_method = shipping_method;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }
    }

    /**
     * A single option choice: the option id and the chosen value, both as text.
     */
    public static class Options {

        private String product_option_id;
        private String value;

        public Options(String product_option_id, String value) {
            this.product_option_id = product_option_id;
            this.value = value;
        }


        public String getProduct_option_id() {
            return product_option_id;
        }

        public void setProduct_option_id(String product_option_id) {
            this.product_option_id = product_option_id;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Private and non-static, so only this class's constructors create it, each instance tied to
     * its CheckPricePost.
     */
    private class FreeShipping {
        String rule_id;

        public String getRule_id() {
            return rule_id;
        }

        public void setRule_id(String rule_id) {
            this.rule_id = rule_id;
        }
    }

    public static class Vendors {
        private String vendor_id;
        private String rule_id;
        private String extra_shipping;
        private String delivery_date;

        /**
         * Leaves extra_shipping and delivery_date null for a vendor that has no extra shipping or
         * delivery date choice.
         */
        public Vendors(String vendor_id, String rule_id) {
            this.vendor_id = vendor_id;
            this.rule_id = rule_id;
            this.extra_shipping = null;
            this.delivery_date = null;
        }

        /**
         * Takes all four values as given, with no checks.
         */
        public Vendors(String vendor_id, String rule_id, String extra_shipping, String delivery_date) {
            this.vendor_id = vendor_id;
            this.rule_id = rule_id;
            this.extra_shipping = extra_shipping;
            this.delivery_date = delivery_date;
        }

        public String getVendor_id() {
            return vendor_id;
        }

        public void setVendor_id(String vendor_id) {
            this.vendor_id = vendor_id;
        }

        public String getRule_id() {
            return rule_id;
        }

        public void setRule_id(String rule_id) {
            this.rule_id = rule_id;
        }

        public String getExtra_shipping() {
            return extra_shipping;
        }

        public void setExtra_shipping(String extra_shipping) {
            this.extra_shipping = extra_shipping;
        }

        public String getDelivery_date() {
            return delivery_date;
        }

        public void setDelivery_date(String delivery_date) {
            this.delivery_date = delivery_date;
        }
    }
}
