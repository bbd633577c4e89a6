/*
 * Holds the data for placing an order as three lists: products, vendors and add-on items, each
 * built from the nested static classes below. Vendors carries per-vendor settings plus its pickup
 * branches and delivery rules. Products carries per-product flags and prices, plus a list of
 * per-branch prices. AddOnItem groups further products with their own delivery rules, cost and
 * payment methods. The types only store values and nothing here links one list to another, so any
 * matching of a product to its vendor has to go through the vendor_id strings both carry.
 */
package com.o2o.hkday.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 产品下单的model
 */
public class Checkout {

    /**
     * Each list starts empty rather than null, so a fresh Checkout can be iterated without a null
     * check. Only a setter called with null, or package code writing the field directly (these
     * fields have no access modifier), brings null back.
     */
    List<Products> products = new ArrayList<>();
    List<Vendors> vendors = new ArrayList<>();
    List<AddOnItem> addon = new ArrayList<>();

    /**
     * Returns the live list, not a copy, as every list getter in this file does, so adding to or
     * removing from it changes this Checkout.
     */
    public List<AddOnItem> getAddon() {
        return addon;
    }

    /**
     * Replaces the list reference outright: the caller's list is stored and shared rather than
     * copied, and the previous list is dropped.
     */
    public void setAddon(List<AddOnItem> addon) {
        this.addon = addon;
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


    /**
     * Settings for one vendor in the order, keyed by vendor_id; pickup and delivery list the
     * branches a buyer can collect from and the shipping rules that apply. priority is an int that
     * stays 0 unless set, while discount and max_cost are kept as strings that callers must parse
     * before any arithmetic.
     */
    public static class Vendors{
        private String discount;
        private int priority;
        private String vendor_type;
        private DeliveryNeedEntity delivery_need;
        private String[] payment_method;
        private String max_cost;
        private String vendor_id;
        private String custom;

        /**
         * Like the outer lists, pickup and delivery start empty and have no access modifier, so
         * code in this package can reach them without the accessors.
         */
        List<Pickup> pickup = new ArrayList<>();
        List<Delivery> delivery = new ArrayList<>();
        private List<String> delivery_date;
        private List<String> delivery_time;

        private List<SpecialNeedEntity> special_need;

        public int getPriority() {
            return priority;
        }

        public void setPriority(int priority) {
            this.priority = priority;
        }

        public String getDiscount() {
            return discount;
        }

        public void setDiscount(String discount) {
            this.discount = discount;
        }

        public DeliveryNeedEntity getDelivery_need() {
            return delivery_need;
        }

        public void setDelivery_need(DeliveryNeedEntity delivery_need) {
            this.delivery_need = delivery_need;
        }

        /**
         * Hands back the stored array itself, so writing into it changes this vendor's payment
         * methods; it is null until set.
         */
        public String[] getPayment_method() {
            return payment_method;
        }

        public void setPayment_method(String[] payment_method) {
            this.payment_method = payment_method;
        }

        public String getMax_cost() {
            return max_cost;
        }

        public void setMax_cost(String max_cost) {
            this.max_cost = max_cost;
        }

        public String getVendor_id() {
            return vendor_id;
        }

        public void setVendor_id(String vendor_id) {
            this.vendor_id = vendor_id;
        }

        public String getCustom() {
            return custom;
        }

        public void setCustom(String custom) {
            this.custom = custom;
        }

        public List<Pickup> getPickup() {
            return pickup;
        }

        public void setPickup(List<Pickup> pickup) {
            this.pickup = pickup;
        }

        public List<Delivery> getDelivery() {
            return delivery;
        }

        public void setDelivery(List<Delivery> delivery) {
            this.delivery = delivery;
        }

        public String getVendor_type() {
            return vendor_type;
        }

        public void setVendor_type(String vendor_type) {
            this.vendor_type = vendor_type;
        }

        /**
         * One value paired with a price, both kept as strings; nothing here parses or validates
         * the price.
         */
        public static class SpecialNeedEntity{
            private String value;
            private String price;

            public void setValue(String value) {
                this.value = value;
            }

            public void setPrice(String price) {
                this.price = price;
            }

            public String getValue() {
                return value;
            }

            public String getPrice() {
                return price;
            }
        }

        /**
         * Groups the offered delivery dates and times as two independent lists whose sizes need
         * not match. Unlike the outer lists, both start null, so callers must check before
         * iterating.
         */
        public static class DeliveryNeedEntity{
            private List<DateEntity> date;
            private List<TimeEntity> time;

            public void setDate(List<DateEntity> date) {
                this.date = date;
            }

            public void setTime(List<TimeEntity> time) {
                this.time = time;
            }

            public List<DateEntity> getDate() {
                return date;
            }

            public List<TimeEntity> getTime() {
                return time;
            }


            /**
             * Holds a single time as a string, with no format enforced.
             */
            public static class TimeEntity{
                private String time;

                public void setTime(String time) {
                    this.time = time;
                }

                public String getTime() {
                    return time;
                }
            }
            /**
             * One date option with display text, a remark and its own price; the date is a plain
             * string that is neither parsed nor ordered here.
             */
            public static class DateEntity{
                private String date;
                private String display;
                private String remark;
                /**
                 * Defaults to 0.0 when never set.
                 */
                private float price;
                private String special_needs;

                public void setDate(String date) {
                    this.date = date;
                }

                /**
                 * Takes an int and widens it into the float field, so only whole values can be
                 * stored this way: setPrice(30) makes getPrice() return 30.0f.
                 */
                public void setPrice(int price) {
                    this.price = price;
                }

                /**
                 * setNeed and getNeed read and write special_needs. Because the accessor name
                 * differs from the field name, binding by field name uses special_needs while
                 * bean-style access sees a property called need.
                 */
                public void setNeed(String need) {
                    this.special_needs = need;
                }

                public String getDate() {
                    return date;
                }

                public float getPrice() {
                    return price;
                }

                public String getNeed() {
                    return special_needs;
                }

                public String getRemark() {
                    return remark;
                }

                public void setRemark(String remark) {
                    this.remark = remark;
                }

                public String getDisplay() {
                    return display;
                }

                public void setDisplay(String display) {
                    this.display = display;
                }
            }
        }


        /**
         * One pickup branch of a vendor, identified by branch_id and vendor_id, with name,
         * address, language_id and two courier ids, all held as plain strings.
         */
        public static class Pickup{
            private String branch_id;
            private String vendor_id;
            private String branch_name;
            private String branch_address;
            private String language_id;
            private String offline_courier_id;
            private String online_courier_id;

            public String getBranch_id() {
                return branch_id;
            }

            public void setBranch_id(String branch_id) {
                this.branch_id = branch_id;
            }

            public String getVendor_id() {
                return vendor_id;
            }

            public void setVendor_id(String vendor_id) {
                this.vendor_id = vendor_id;
            }

            public String getBranch_name() {
                return branch_name;
            }

            public void setBranch_name(String branch_name) {
                this.branch_name = branch_name;
            }

            public String getBranch_address() {
                return branch_address;
            }

            public void setBranch_address(String branch_address) {
                this.branch_address = branch_address;
            }

            public String getLanguage_id() {
                return language_id;
            }

            public void setLanguage_id(String language_id) {
                this.language_id = language_id;
            }

            public String getOffline_courier_id() {
                return offline_courier_id;
            }

            public void setOffline_courier_id(String offline_courier_id) {
                this.offline_courier_id = offline_courier_id;
            }

            public String getOnline_courier_id() {
                return online_courier_id;
            }

            public void setOnline_courier_id(String online_courier_id) {
                this.online_courier_id = online_courier_id;
            }
        }

        /**
         * One shipping rule. The weight and rate fields (initial, increase, max) and max_cap are
         * strings, so any fee worked out from them needs parsing first; this class computes
         * nothing. AddOnItem reuses it for add-on delivery.
         */
        public static class Delivery{
            private String express_id;
            private String weight_class_id;
            private String initial_weight;
            private String increase_weight;
            private String max_weight;
            private String initial_rate;
            private String increase_rate;
            private String weight_class;
            private String description;
            private String offline_courier_id;
            private String online_courier_id;
            private String custom_rule_id;
            private String max_cap;
            private String express_rule_id;

            public String getCustom_rule_id() {
                return custom_rule_id;
            }

            public void setCustom_rule_id(String custom_rule_id) {
                this.custom_rule_id = custom_rule_id;
            }

            public String getMax_cap() {
                return max_cap;
            }

            public void setMax_cap(String max_cap) {
                this.max_cap = max_cap;
            }

            public String getExpress_id() {
                return express_id;
            }

            public void setExpress_id(String express_id) {
                this.express_id = express_id;
            }

            public String getDescription() {
                return description;
            }

            public void setDescription(String description) {
                this.description = description;
            }

            public String getExpress_rule_id() {
                return express_rule_id;
            }

            public void setExpress_rule_id(String express_rule_id) {
                this.express_rule_id = express_rule_id;
            }

            public String getInitial_weight() {
                return initial_weight;
            }

            public void setInitial_weight(String initial_weight) {
                this.initial_weight = initial_weight;
            }

            public String getIncrease_weight() {
                return increase_weight;
            }

            public void setIncrease_weight(String increase_weight) {
                this.increase_weight = increase_weight;
            }

            public String getMax_weight() {
                return max_weight;
            }

            public void setMax_weight(String max_weight) {
                this.max_weight = max_weight;
            }

            public String getInitial_rate() {
                return initial_rate;
            }

            public void setInitial_rate(String initial_rate) {
                this.initial_rate = initial_rate;
            }

            public String getIncrease_rate() {
                return increase_rate;
            }

            public void setIncrease_rate(String increase_rate) {
                this.increase_rate = increase_rate;
            }

            public String getWeight_class_id() {
                return weight_class_id;
            }

            /**
             * The parameter is named weight_id, but it sets weight_class_id.
             */
            public void setWeight_class_id(String weight_id) {
                this.weight_class_id = weight_id;
            }

            public String getWeight_class() {
                return weight_class;
            }

            public void setWeight_class(String weight_class) {
                this.weight_class = weight_class;
            }

            public String getOffline_courier_id() {
                return offline_courier_id;
            }

            public void setOffline_courier_id(String offline_courier_id) {
                this.offline_courier_id = offline_courier_id;
            }

            public String getOnline_courier_id() {
                return online_courier_id;
            }

            public void setOnline_courier_id(String online_courier_id) {
                this.online_courier_id = online_courier_id;
            }
        }

    }

    /**
     * One product line in the order, tied to its vendor through vendor_id. shipping, self_take,
     * enquiry, available and e_delivery are strings rather than booleans, so their meaning rests
     * on the string values callers compare against. Prices are strings too.
     */
    public static class Products{
        private String vendor_id;
        private String charity_type;
        private String weight;
        private String shipping;
        private String self_take;
        private String enquiry;
        private String product_id;
        private String available;
        private String e_delivery;
        private String new_price;
        private String cash_price;
        private String unit;
        /**
         * The only int field in Products; it stays 0 until set.
         */
        private int addon;

        /**
         * Starts empty and holds one row per branch that offers this product.
         */
        private List<Branch> branch = new ArrayList<>();

        public String getCharity_type() {
            return charity_type;
        }

        public void setCharity_type(String charity_type) {
            this.charity_type = charity_type;
        }

        public String getVendor_id() {
            return vendor_id;
        }

        public void setVendor_id(String vendor_id) {
            this.vendor_id = vendor_id;
        }

        public String getWeight() {
            return weight;
        }

        public void setWeight(String weight) {
            this.weight = weight;
        }

        public String getShipping() {
            return shipping;
        }

        public void setShipping(String shipping) {
            this.shipping = shipping;
        }

        public String getSelf_take() {
            return self_take;
        }

        public void setSelf_take(String self_take) {
            this.self_take = self_take;
        }

        public String getEnquiry() {
            return enquiry;
        }

        public void setEnquiry(String enquiry) {
            this.enquiry = enquiry;
        }

        public List<Branch> getBranch() {
            return branch;
        }

        public void setBranch(List<Branch> branch) {
            this.branch = branch;
        }

        public String getProduct_id() {
            return product_id;
        }

        public void setProduct_id(String product_id) {
            this.product_id = product_id;
        }

        public String getNew_price() {
            return new_price;
        }

        public void setNew_price(String new_price) {
            this.new_price = new_price;
        }

        public String getCash_price() {
            return cash_price;
        }

        public void setCash_price(String cash_price) {
            this.cash_price = cash_price;
        }

        public String getAvailable() {
            return available;
        }

        public void setAvailable(String available) {
            this.available = available;
        }

        public String getE_delivery() {
            return e_delivery;
        }

        public void setE_delivery(String e_delivery) {
            this.e_delivery = e_delivery;
        }

        public int getAddon() {
            return addon;
        }

        public void setAddon(int addon) {
            this.addon = addon;
        }

        public String getUnit() {
            return unit;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        /**
         * A row linking a product to a branch, with the price at that branch. product_id and
         * branch_id repeat ids also held by Products and Pickup, and nothing here checks that they
         * agree.
         */
        public static class Branch{
            private String pro2branch_id;
            private String product_id;
            private String branch_id;
            private String price;

            public String getPro2branch_id() {
                return pro2branch_id;
            }

            public void setPro2branch_id(String pro2branch_id) {
                this.pro2branch_id = pro2branch_id;
            }

            public String getProduct_id() {
                return product_id;
            }

            public void setProduct_id(String product_id) {
                this.product_id = product_id;
            }

            public String getBranch_id() {
                return branch_id;
            }

            public void setBranch_id(String branch_id) {
                this.branch_id = branch_id;
            }

            public String getPrice() {
                return price;
            }

            public void setPrice(String price) {
                this.price = price;
            }
        }
    }

    /**
     * A group of extra products in the order, with its own delivery rules, a cost string, a custom
     * string and payment methods. Its products reuse the Products class, so each entry has the
     * same fields as a main product, including its own branch list.
     */
    public static class AddOnItem{

        private List<Products> products = new ArrayList<>();

        /**
         * Reuses Vendors.Delivery and starts empty like products. payment_method has no
         * initializer and stays null until set.
         */
        private List<Vendors.Delivery> delivery = new ArrayList<>();
        private String cost;
        private String custom;
        private String[] payment_method;

        public String getCost() {
            return cost;
        }

        public void setCost(String cost) {
            this.cost = cost;
        }

        public String getCustom() {
            return custom;
        }

        public void setCustom(String custom) {
            this.custom = custom;
        }

        public List<Vendors.Delivery> getDelivery() {
            return delivery;
        }

        public void setDelivery(List<Vendors.Delivery> delivery) {
            this.delivery = delivery;
        }

        /**
         * Returns the stored array itself, not a copy.
         */
        public String[] getPayment_method() {
            return payment_method;
        }

        public void setPayment_method(String[] payment_method) {
            this.payment_method = payment_method;
        }

        public List<Products> getProducts() {
            return products;
        }

        public void setProducts(List<Products> products) {
            this.products = products;
        }
    }
}
