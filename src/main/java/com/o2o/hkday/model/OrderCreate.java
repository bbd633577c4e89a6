/*
 * Holds the data for creating an order as a tree of mutable holders: a shipping address and
 * customer contact at the top, a list of per-vendor groups that each carry their product lines, a
 * total price and several per-payment-channel amounts, plus optional free-shipping, add-on, reward
 * and THK blocks. The nested static classes make up that tree. OrderCreate owns Vendors, which
 * owns Vendors.Products. FreeShipping reuses Vendors.Products and CheckPriceResult's vendor
 * entities, and AddOnItem holds AOIProducts. No method computes, converts or checks anything, and
 * money is stored as given, mostly as Strings. Callers build the tree through constructors,
 * setters and the add methods, and the getters hand back the live lists and maps.
 */
package com.o2o.hkday.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Field names keep snake_case, plus the capitalised THK, exactly as declared, so any serializer
 * that reads fields directly emits these names unchanged and renaming a field changes that output.
 */
public class OrderCreate {
    private String shipping_address;
    /**
     * Starts as an empty list, so getVendors never returns null on a fresh instance. The
     * four-argument constructor and setVendors replace it with the caller's own reference, which
     * may be null.
     */
    private List<Vendors> vendors = new ArrayList<>();
    /**
     * This and the other amounts are plain Strings. Nothing in this class parses them, checks
     * their format or makes total_price equal the sum of the per-channel amounts.
     */
    private String paypal_amount;
    private String total_price;
    private String payease_amount;
    private String octopus_amount;
    /**
     * The field and its type share the name THK: in a type position the bare name means the nested
     * class, and in an expression it means this field. It is null until setTHK is called.
     */
    private THK THK;
    /**
     * Null until setAddOnIitem runs. The accessor pair is named getAddOnIitem/setAddOnIitem rather
     * than after the field, so bean-style tools see a property addOnIitem while field-based tools
     * see addon.
     */
    private AddOnItem addon;
    private String alipay_amount;
    private String tenpay_amount;
    private String customer_telephone;
    private String customer_name;
    /**
     * free_shipping and reward are created eagerly, so their getters return usable objects on a
     * new order unless a setter later stores null.
     */
    private FreeShipping free_shipping = new FreeShipping();
    private OrderReward reward = new OrderReward();

    /**
     * Leaves vendors empty and free_shipping and reward as fresh instances; every other field is
     * null.
     */
    public OrderCreate() {
    }

    /**
     * Fills only four fields. The other payment amounts, the customer details, THK and addon stay
     * null, while free_shipping and reward keep their default instances. The list is stored by
     * reference, so later changes to the caller's list show up in this order.
     */
    public OrderCreate(String shipping_address, List<Vendors> vendors, String paypal_amount, String total_price) {
        this.shipping_address = shipping_address;
        this.vendors = vendors;
        this.paypal_amount = paypal_amount;
        this.total_price = total_price;
    }

    public String getShipping_address() {
        return shipping_address;
    }

    public void setShipping_address(String shipping_address) {
        this.shipping_address = shipping_address;
    }

    /**
     * Returns the live list, so adding or removing through it changes this order directly.
     */
    public List<Vendors> getVendors() {
        return vendors;
    }

    public void setVendors(List<Vendors> vendors) {
        this.vendors = vendors;
    }

    public String getPaypal_amount() {
        return paypal_amount;
    }

    public void setPaypal_amount(String paypal_amount) {
        this.paypal_amount = paypal_amount;
    }

    public String getTotal_price() {
        return total_price;
    }

    public void setTotal_price(String total_price) {
        this.total_price = total_price;
    }

    public String getPayease_amount() {
        return payease_amount;
    }

    public void setPayease_amount(String payease_amount) {
        this.payease_amount = payease_amount;
    }

    public String getOctopus_amount() {
        return octopus_amount;
    }

    public void setOctopus_amount(String octopus_amount) {
        this.octopus_amount = octopus_amount;
    }

    public THK getTHK() {
        return THK;
    }

    public void setTHK(THK THK) {
        this.THK = THK;
    }

    public AddOnItem getAddOnIitem() {
        return addon;
    }

    public String getAlipay_amount() {
        return alipay_amount;
    }

    public void setAddOnIitem(AddOnItem addOnIitem) {
        this.addon = addOnIitem;
    }

    public void setAlipay_amount(String alipay_amount) {
        this.alipay_amount = alipay_amount;
    }

    public String getTenpay_amount() {
        return tenpay_amount;
    }

    public void setTenpay_amount(String tenpay_amount) {
        this.tenpay_amount = tenpay_amount;
    }

    public String getCustomer_telephone() {
        return customer_telephone;
    }

    public void setCustomer_telephone(String customer_telephone) {
        this.customer_telephone = customer_telephone;
    }

    public String getCustomer_name() {
        return customer_name;
    }

    public void setCustomer_name(String customer_name) {
        this.customer_name = customer_name;
    }

    /**
     * Returns the held instance, so callers can fill it in place instead of building a new one and
     * calling setFree_shipping.
     */
    public FreeShipping getFree_shipping() {
        return free_shipping;
    }

    public void setFree_shipping(FreeShipping free_shipping) {
        this.free_shipping = free_shipping;
    }

    public OrderReward getReward() {
        return reward;
    }

    public void setReward(OrderReward reward) {
        this.reward = reward;
    }

    /**
     * point_cash is a String while use_point_cash is an int, which reads as 0 when it was never
     * set.
     */
    public static class OrderReward {

        private String point_cash;
        private int use_point_cash;

        public String getPoint_cash() {
            return point_cash;
        }

        public void setPoint_cash(String point_cash) {
            this.point_cash = point_cash;
        }

        public int getUse_point_cash() {
            return use_point_cash;
        }

        public void setUse_point_cash(int use_point_cash) {
            this.use_point_cash = use_point_cash;
        }
    }

    /**
     * These fields have no access modifier, so other classes in com.o2o.hkday.model can read and
     * write them directly and bypass the setters.
     */
    public static class FreeShipping {
        String custom;
        String payment_method;
        /**
         * products holds request-side Vendors.Products while vendors holds CheckPriceResult's
         * vendor entities, so this block mixes the two model types.
         */
        List<Vendors.Products> products = new ArrayList<>();
        List<CheckPriceResult.FreeShippingEntity.VendorsEntity> vendors = new ArrayList<>();
        String delivery_date;
        String delivery_time;
        String rule_id;
        /**
         * shipping_fee, weight and merchant_paid are floats here, whereas Vendors and AddOnItem
         * keep the same-named values as Strings; unset they read as 0.
         */
        float shipping_fee;
        float weight;
        float merchant_paid;
        /**
         * In the copying constructor this String is filled from getMax_cost(), not from a getter
         * with its own name.
         */
        String free_shipping;

        /**
         * Leaves products and vendors as empty lists, the Strings null and the floats 0.
         */
        public FreeShipping() {

        }

        /**
         * Copies seven scalar fields, the vendor list and the max cost from a price-check entity.
         * payment_method is not copied and stays null, and products keeps its fresh empty list. A
         * null argument throws NullPointerException at the first getter call.
         */
        public FreeShipping(CheckPriceResult.FreeShippingEntity freeShipping) {
            this.custom = freeShipping.getCustom();
            this.delivery_date = freeShipping.getDelivery_date();
            this.delivery_time = freeShipping.getDelivery_time();
            this.rule_id = freeShipping.getRule_id();
            this.shipping_fee = freeShipping.getShipping_fee();
            this.weight = freeShipping.getWeight();
            this.merchant_paid = freeShipping.getMerchant_paid();
            // Takes the entity's list reference as it is, so the entity and this object then share
            // one list, and a null there becomes null here.
            this.vendors = freeShipping.getVendors();
            this.free_shipping = freeShipping.getMax_cost();
        }

        public String getCustom() {
            return custom;
        }

        public void setCustom(String custom) {
            this.custom = custom;
        }

        public String getPayment_method() {
            return payment_method;
        }

        public void setPayment_method(String payment_method) {
            this.payment_method = payment_method;
        }

        public List<Vendors.Products> getProducts() {
            return products;
        }

        public void setProducts(List<Vendors.Products> products) {
            this.products = products;
        }

        /**
         * Appends in call order with no duplicate check. The null test rebuilds the list after
         * setProducts(null), so adding never fails for that reason.
         */
        public void addProducts(Vendors.Products products) {
            if (this.products == null) {
                this.products = new ArrayList<>();
            }
            this.products.add(products);
        }

        public List<CheckPriceResult.FreeShippingEntity.VendorsEntity> getVendors() {
            return vendors;
        }

        public void setVendors(List<CheckPriceResult.FreeShippingEntity.VendorsEntity> vendors) {
            this.vendors = vendors;
        }

        public String getDelivery_date() {
            return delivery_date;
        }

        public void setDelivery_date(String delivery_date) {
            this.delivery_date = delivery_date;
        }

        public String getDelivery_time() {
            return delivery_time;
        }

        public void setDelivery_time(String delivery_time) {
            this.delivery_time = delivery_time;
        }

        public String getRule_id() {
            return rule_id;
        }

        public void setRule_id(String rule_id) {
            this.rule_id = rule_id;
        }

        public float getShipping_fee() {
            return shipping_fee;
        }

        public void setShipping_fee(float shipping_fee) {
            this.shipping_fee = shipping_fee;
        }

        public float getWeight() {
            return weight;
        }

        public void setWeight(float weight) {
            this.weight = weight;
        }

        public float getMerchant_paid() {
            return merchant_paid;
        }

        public void setMerchant_paid(float merchant_paid) {
            this.merchant_paid = merchant_paid;
        }

        public String getFree_shipping() {
            return free_shipping;
        }

        public void setFree_shipping(String free_shipping) {
            this.free_shipping = free_shipping;
        }
    }

    /**
     * Unlike the other holders, products starts as null here, so getProducts returns null until
     * addProduct or setProducts supplies a list.
     */
    public static class AddOnItem {
        private String custom;
        private String merchant_paid;
        private String payment_method;
        private List<AOIProducts> products;
        private String rule_id;
        private String shipping_fee;
        private String total_price;
        private String weight;

        /**
         * Creates the list on first use, then appends. Duplicates are kept and order follows the
         * calls.
         */
        public void addProduct(AOIProducts products) {
            if (this.products == null) {
                this.products = new ArrayList<>();
            }
            this.products.add(products);
        }

        public AddOnItem() {
        }

        /**
         * Stores every argument as given. The products reference is kept rather than copied, and a
         * null list stays null until addProduct creates one.
         */
        public AddOnItem(String custom, String merchant_paid, String payment_method, List<AOIProducts> products, String rule_id, String shipping_fee, String total_price, String weight) {
            this.custom = custom;
            this.merchant_paid = merchant_paid;
            this.payment_method = payment_method;
            this.products = products;
            this.rule_id = rule_id;
            this.shipping_fee = shipping_fee;
            this.total_price = total_price;
            this.weight = weight;
        }

        public String getCustom() {
            return custom;
        }

        public void setCustom(String custom) {
            this.custom = custom;
        }

        public String getMerchant_paid() {
            return merchant_paid;
        }

        public void setMerchant_paid(String merchant_paid) {
            this.merchant_paid = merchant_paid;
        }

        public String getPayment_method() {
            return payment_method;
        }

        public void setPayment_method(String payment_method) {
            this.payment_method = payment_method;
        }

        public List<AOIProducts> getProducts() {
            return products;
        }

        public void setProducts(List<AOIProducts> products) {
            this.products = products;
        }

        public String getRule_id() {
            return rule_id;
        }

        public void setRule_id(String rule_id) {
            this.rule_id = rule_id;
        }

        public String getShipping_fee() {
            return shipping_fee;
        }

        public void setShipping_fee(String shipping_fee) {
            this.shipping_fee = shipping_fee;
        }

        public String getTotal_price() {
            return total_price;
        }

        public void setTotal_price(String total_price) {
            this.total_price = total_price;
        }

        public String getWeight() {
            return weight;
        }

        public void setWeight(String weight) {
            this.weight = weight;
        }
    }

    /**
     * Carries the same product fields as Vendors.Products plus its own vendor_id, but has no
     * freezed or index. No no-argument constructor exists, so instances come only from the two
     * constructors below.
     */
    public static class AOIProducts {
        private String vendor_id;
        private String product_id;
        private int shipping_method;
        private String branch_id;
        private String branch_address;
        /**
         * option and questions start as empty collections, so a product built with the short
         * constructor still has a non-null questions map; images stays null and receipt 0.
         */
        private List<String[]> option = new ArrayList<>();
        private String quantity;
        private String price;
        private String promotion_code;
        private HashMap<String, String> questions = new HashMap<>();
        private String donor_address;
        private String donor_name;
        private String installation_address;
        private String receiver_name;
        private String receiver_phone;
        private String[] images;
        private int receipt;

        private boolean procode_price;

        /**
         * Short form, with product_id first and vendor_id last. The donor, installation and
         * receiver fields and images stay null, and receipt stays 0. Passing a null option
         * replaces the empty default with null.
         */
        public AOIProducts(String product_id, int shipping_method, String branch_id, String branch_address, List<String[]> option, String quantity, String price, String promotion_code, boolean procode_price, String vendor_id) {
            this.vendor_id = vendor_id;
            this.product_id = product_id;
            this.shipping_method = shipping_method;
            this.branch_id = branch_id;
            this.branch_address = branch_address;
            this.option = option;
            this.quantity = quantity;
            this.price = price;
            this.promotion_code = promotion_code;
            this.procode_price = procode_price;
        }

        /**
         * Full form with a different argument order: vendor_id, then branch_id, then the rest in
         * alphabetical order, with branch_address last. Many adjacent arguments are Strings, so
         * swapping two still compiles, and callers must match this order exactly.
         */
        public AOIProducts(String vendor_id, String branch_id, String donor_address, String donor_name, String[] images, String installation_address, List<String[]> option, String price, boolean procode_price, String product_id, String promotion_code, String quantity, HashMap<String, String> questions, int receipt, String receiver_name, String receiver_phone, int shipping_method,String branch_address) {
            this.vendor_id = vendor_id;
            this.branch_id = branch_id;
            this.donor_address = donor_address;
            this.donor_name = donor_name;
            this.images = images;
            this.installation_address = installation_address;
            this.option = option;
            this.price = price;
            this.procode_price = procode_price;
            this.product_id = product_id;
            this.promotion_code = promotion_code;
            this.quantity = quantity;
            this.questions = questions;
            this.receipt = receipt;
            this.receiver_name = receiver_name;
            this.receiver_phone = receiver_phone;
            this.shipping_method = shipping_method;
            this.branch_address = branch_address;
        }

        public String getBranch_address() {
            return branch_address;
        }

        public void setBranch_address(String branch_address) {
            this.branch_address = branch_address;
        }

        public String getBranch_id() {
            return branch_id;
        }

        public void setBranch_id(String branch_id) {
            this.branch_id = branch_id;
        }

        public String getDonor_address() {
            return donor_address;
        }

        public void setDonor_address(String donor_address) {
            this.donor_address = donor_address;
        }

        public String getDonor_name() {
            return donor_name;
        }

        public void setDonor_name(String donor_name) {
            this.donor_name = donor_name;
        }

        public String[] getImages() {
            return images;
        }

        public void setImages(String[] images) {
            this.images = images;
        }

        public String getInstallation_address() {
            return installation_address;
        }

        public void setInstallation_address(String installation_address) {
            this.installation_address = installation_address;
        }

        public List<String[]> getOption() {
            return option;
        }

        public void setOption(List<String[]> option) {
            this.option = option;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public boolean isProcode_price() {
            return procode_price;
        }

        public void setProcode_price(boolean procode_price) {
            this.procode_price = procode_price;
        }

        public String getProduct_id() {
            return product_id;
        }

        public void setProduct_id(String product_id) {
            this.product_id = product_id;
        }

        public String getPromotion_code() {
            return promotion_code;
        }

        public void setPromotion_code(String promotion_code) {
            this.promotion_code = promotion_code;
        }

        public String getQuantity() {
            return quantity;
        }

        public void setQuantity(String quantity) {
            this.quantity = quantity;
        }

        /**
         * Returns the live map, so entries put through it change this product.
         */
        public HashMap<String, String> getQuestions() {
            return questions;
        }

        public void setQuestions(HashMap<String, String> questions) {
            this.questions = questions;
        }

        public int getReceipt() {
            return receipt;
        }

        public void setReceipt(int receipt) {
            this.receipt = receipt;
        }

        public String getReceiver_name() {
            return receiver_name;
        }

        public void setReceiver_name(String receiver_name) {
            this.receiver_name = receiver_name;
        }

        public String getReceiver_phone() {
            return receiver_phone;
        }

        public void setReceiver_phone(String receiver_phone) {
            this.receiver_phone = receiver_phone;
        }

        public int getShipping_method() {
            return shipping_method;
        }

        public void setShipping_method(int shipping_method) {
            this.shipping_method = shipping_method;
        }

        public String getVendor_id() {
            return vendor_id;
        }

        public void setVendor_id(String vendor_id) {
            this.vendor_id = vendor_id;
        }
    }

    /**
     * One vendor's share of the order together with its product lines. Only a fourteen-argument
     * constructor exists. discount_price and discount_percent are not among its parameters, so
     * they stay null until their setters run.
     */
    public static class Vendors {
        private String vendor_id;
        private String merchant_paid;
        private String payment_method;
        private String total_price;
        private String shipping_fee;
        private String weight;
        private String custom;
        private String rule_id;
        private String delivery_date;
        private String delivery_time;
        private String shipping_remark;
        private String extra_shipping;
        private String special_needs;
        private String discount_price;
        private String discount_percent;

        /**
         * The constructor always overwrites this default, so a null products argument leaves the
         * field null until addProduct rebuilds it.
         */
        private List<Products> products = new ArrayList<>();

        /**
         * The parameters put shipping_remark before extra_shipping and special_needs. The body
         * assigns by name, so its own order does not matter, but callers passing these adjacent
         * Strings must keep the parameter order.
         */
        public Vendors(String vendor_id, String merchant_paid, String payment_method, String total_price, String shipping_fee, String weight, String custom, String rule_id, String delivery_date, String delivery_time, String shipping_remark, String extra_shipping, String special_needs, List<Products> products) {
            this.vendor_id = vendor_id;
            this.merchant_paid = merchant_paid;
            this.payment_method = payment_method;
            this.total_price = total_price;
            this.shipping_fee = shipping_fee;
            this.weight = weight;
            this.custom = custom;
            this.rule_id = rule_id;
            this.delivery_date = delivery_date;
            this.delivery_time = delivery_time;
            this.extra_shipping = extra_shipping;
            this.shipping_remark = shipping_remark;
            this.special_needs = special_needs;
            this.products = products;
        }

        public String getVendor_id() {
            return vendor_id;
        }

        public void setVendor_id(String vendor_id) {
            this.vendor_id = vendor_id;
        }

        public String getMerchant_paid() {
            return merchant_paid;
        }

        public void setMerchant_paid(String merchant_paid) {
            this.merchant_paid = merchant_paid;
        }

        public String getPayment_method() {
            return payment_method;
        }

        public void setPayment_method(String payment_method) {
            this.payment_method = payment_method;
        }

        public String getTotal_price() {
            return total_price;
        }

        public void setTotal_price(String total_price) {
            this.total_price = total_price;
        }

        public String getShipping_fee() {
            return shipping_fee;
        }

        public void setShipping_fee(String shipping_fee) {
            this.shipping_fee = shipping_fee;
        }

        public String getWeight() {
            return weight;
        }

        public void setWeight(String weight) {
            this.weight = weight;
        }

        public String getCustom() {
            return custom;
        }

        public void setCustom(String custom) {
            this.custom = custom;
        }

        public String getRule_id() {
            return rule_id;
        }

        public void setRule_id(String rule_id) {
            this.rule_id = rule_id;
        }

        public List<Products> getProducts() {
            return products;
        }

        public void setProducts(List<Products> products) {
            this.products = products;
        }

        /**
         * Creates the list if it is null, then appends without checking for duplicates, keeping
         * call order.
         */
        public void addProduct(Products product) {
            if (products == null) {
                products = new ArrayList<>();
            }
            products.add(product);
        }

        public String getDelivery_date() {
            return delivery_date;
        }

        public void setDelivery_date(String delivery_date) {
            this.delivery_date = delivery_date;
        }

        public String getDelivery_time() {
            return delivery_time;
        }

        public void setDelivery_time(String delivery_time) {
            this.delivery_time = delivery_time;
        }

        public String getShipping_remark() {
            return shipping_remark;
        }

        public void setShipping_remark(String shipping_remark) {
            this.shipping_remark = shipping_remark;
        }

        public String getExtra_shipping() {
            return extra_shipping;
        }

        public void setExtra_shipping(String extra_shipping) {
            this.extra_shipping = extra_shipping;
        }

        public String getSpecial_needs() {
            return special_needs;
        }

        public void setSpecial_needs(String special_needs) {
            this.special_needs = special_needs;
        }

        public String getDiscount_price() {
            return discount_price;
        }

        public void setDiscount_price(String discount_price) {
            this.discount_price = discount_price;
        }

        public String getDiscount_percent() {
            return discount_percent;
        }

        public void setDiscount_percent(String discount_percent) {
            this.discount_percent = discount_percent;
        }

        /**
         * A product line inside a vendor group. It carries no vendor_id, so its vendor is the
         * Vendors entry that holds it. FreeShipping also reuses this type for its product list.
         */
        public static class Products {
            private String product_id;

            private int shipping_method;
            private String branch_id;
            private String branch_address;
            /**
             * Each option entry is a String array; nothing here checks its length or content.
             */
            private List<String[]> option = new ArrayList<>();
            private String quantity;
            private String price;
            private String promotion_code;
            private HashMap<String, String> questions = new HashMap<>();
            private String donor_address;
            private String donor_name;
            private String installation_address;
            private String receiver_name;
            private String receiver_phone;
            private String[] images;
            private int receipt;
            /**
             * freezed starts as the String "0" and index as 0; only the longer constructor or the
             * setters change them.
             */
            private String freezed = "0";
            private int index;
            private boolean procode_price;

            /**
             * Leaves freezed at "0" and index at 0, questions empty, and images and the donor,
             * installation and receiver fields null.
             */
            public Products(String product_id, int shipping_method, String branch_id, String branch_address, List<String[]> option, String quantity, String price, String promotion_code, boolean procode_price) {
                this.product_id = product_id;
                this.shipping_method = shipping_method;
                this.branch_id = branch_id;
                this.branch_address = branch_address;
                this.option = option;
                this.quantity = quantity;
                this.price = price;
                this.promotion_code = promotion_code;
                this.procode_price = procode_price;
            }

            /**
             * The same as the short form plus freezed and index. Passing a null freezed replaces
             * the "0" default with null.
             */
            public Products(String product_id, int shipping_method, String branch_id, String branch_address, List<String[]> option, String quantity, String price, String promotion_code, boolean procode_price, String freezed, int index) {
                this.product_id = product_id;
                this.shipping_method = shipping_method;
                this.branch_id = branch_id;
                this.branch_address = branch_address;
                this.option = option;
                this.quantity = quantity;
                this.price = price;
                this.promotion_code = promotion_code;
                this.procode_price = procode_price;
                this.freezed = freezed;
                this.index = index;
            }

            public String getProduct_id() {
                return product_id;
            }

            public void setProduct_id(String product_id) {
                this.product_id = product_id;
            }

            public int getShipping_method() {
                return shipping_method;
            }

            public void setShipping_method(int shipping_method) {
                this.shipping_method = shipping_method;
            }

            public String getBranch_id() {
                return branch_id;
            }

            public void setBranch_id(String branch_id) {
                this.branch_id = branch_id;
            }

            public String getBranch_address() {
                return branch_address;
            }

            public void setBranch_address(String branch_address) {
                this.branch_address = branch_address;
            }

            public List<String[]> getOption() {
                return option;
            }

            public void setOption(List<String[]> option) {
                this.option = option;
            }

            public String getQuantity() {
                return quantity;
            }

            public void setQuantity(String quantity) {
                this.quantity = quantity;
            }

            public String getPrice() {
                return price;
            }

            public void setPrice(String price) {
                this.price = price;
            }

            /**
             * Returns the live map, so callers can add answers in place without calling
             * setQuestions.
             */
            public HashMap<String, String> getQuestions() {
                return questions;
            }

            public void setQuestions(HashMap<String, String> questions) {
                this.questions = questions;
            }

            public String[] getImages() {
                return images;
            }

            public void setImages(String[] images) {
                this.images = images;
            }

            public String getInstallation_address() {
                return installation_address;
            }

            public void setInstallation_address(String installation_address) {
                this.installation_address = installation_address;
            }

            public String getReceiver_name() {
                return receiver_name;
            }

            public void setReceiver_name(String receiver_name) {
                this.receiver_name = receiver_name;
            }

            public String getReceiver_phone() {
                return receiver_phone;
            }

            public void setReceiver_phone(String receiver_phone) {
                this.receiver_phone = receiver_phone;
            }

            public String getPromotion_code() {
                return promotion_code;
            }

            public void setPromotion_code(String promotion_code) {
                this.promotion_code = promotion_code;
            }

            public boolean isProcode_price() {
                return procode_price;
            }

            public void setProcode_price(boolean procode_price) {
                this.procode_price = procode_price;
            }

            public int getReceipt() {
                return receipt;
            }

            public void setReceipt(int receipt) {
                this.receipt = receipt;
            }

            public String getDonor_name() {
                return donor_name;
            }

            public void setDonor_name(String donor_name) {
                this.donor_name = donor_name;
            }

            public String getDonor_address() {
                return donor_address;
            }

            public void setDonor_address(String donor_address) {
                this.donor_address = donor_address;
            }

            public String getFreezed() {
                return freezed;
            }

            public void setFreezed(String freezed) {
                this.freezed = freezed;
            }

            public int getIndex() {
                return index;
            }

            public void setIndex(int index) {
                this.index = index;
            }
        }
    }

    /**
     * Three String fields with capitalised names. Nothing here validates them, and Password is
     * held as a plain String like the others.
     */
    public static class THK {
        private String Msisdn;

        private String Password;
        private String Amt;

        public String getMsisdn() {
            return Msisdn;
        }

        /**
         * No this. prefix is needed because the lowercase parameter differs from the capitalised
         * field. Renaming the parameter to Msisdn would shadow the field, and the line would then
         * assign the parameter to itself.
         */
        public void setMsisdn(String msisdn) {
            Msisdn = msisdn;
        }

        public String getPassword() {
            return Password;
        }

        public void setPassword(String password) {
            Password = password;
        }

        public String getAmt() {
            return Amt;
        }

        public void setAmt(String amt) {
            Amt = amt;
        }
    }

}
