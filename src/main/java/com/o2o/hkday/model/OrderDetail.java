/*
 * Holds one ordered product's details, nearly all as text, set once through a positional
 * constructor and read through getters; three setters let the product status, the code and the
 * pick-up time be replaced afterwards. Because Gson writes the private fields directly, a field
 * renamed away from its reply key would silently stay null on that path, while the constructor
 * path would keep working.
 */
package com.o2o.hkday.model;

import java.util.List;

/**
 * One ordered product as the order-detail route returns it. JsonParseOrderDetail builds it from
 * org.json; the check-in poll of OrderDetailActivity lets Gson fill it, so the fields carry the
 * reply's key names (the chosen options, which the reply holds under "option", are read by the
 * parser only). preferred_date holds delivery_date again and delivery_time_text the preferred
 * time; product_description is an event's description.
 */
public class OrderDetail {
    private String image;
    private String current_status;
    private String name;
    /**
     * Quantity, price and total are kept as the text passed in; any sum or comparison needs
     * parsing first.
     */
    private String quantity;
    private String price;
    private String total;
    private String product_status_id;
    private String shipping_address;
    private String shipping_method;
    private String shipping_fee;
    private String date_added;
    private String date_modified;
    private String vendor_phone;
    private String vendor_email;
    private String vendor_name;
    private String delivery_date;
    private String delivery_time;
    private String status;
    private String order_id;
    private String courier_id;
    private String IsShip;
    /**
     * A Gson-filled instance leaves this null, so code that reads the options must allow for null.
     */
    private List<Option> options;
    private String type;
    private String code;
    private String expire_date;
    private String pick_up_time;
    private String payment_method;
    /**
     * ship_method and shipping_method are separate fields, each filled from its own argument and
     * read through its own getter.
     */
    private String ship_method;
    private String installation_address;
    private String receiver_name;
    private String receiver_phone;
    private String msisdn;
    private String display;
    private String preferred_date;
    private String delivery_time_text;
    private String shipping_remark;
    private String unit;
    private String event_date;
    private String product_description;

    /**
     * Thirty-nine parameters, all String except options, bound strictly by position: a caller that
     * swaps two text arguments still compiles and fills the wrong fields. Five parameter names
     * differ from the fields they set (isship, codenumber, expirydate, pickuptime,
     * preferred_time), since the fields keep the reply's key names.
     */
    public OrderDetail(String image, String current_status, String name, String quantity, String price, String total,
                       String product_status_id, String shipping_address, String shipping_method, String shipping_fee,
                       String date_added, String date_modified, String vendor_phone, String vendor_email,
                       String vendor_name, String delivery_date, String delivery_time, String status, String order_id,
                       String courier_id, String isship, List<Option> options, String type, String codenumber,
                       String expirydate, String pickuptime, String payment_method, String ship_method,
                       String installation_address, String receiver_name, String receiver_phone, String msisdn,
                       String display, String preferred_date, String preferred_time, String shipping_remark, String unit,
                       String event_date, String product_description) {
        this.image = image;
        this.current_status = current_status;
        this.name = name;
        this.quantity = quantity;
        this.price = price;
        this.total = total;
        this.product_status_id = product_status_id;
        this.shipping_address = shipping_address;
        this.shipping_method = shipping_method;
        this.shipping_fee = shipping_fee;
        this.date_added = date_added;
        this.date_modified = date_modified;
        this.vendor_phone = vendor_phone;
        this.vendor_email = vendor_email;
        this.vendor_name = vendor_name;
        this.delivery_date = delivery_date;
        this.delivery_time = delivery_time;
        this.status = status;
        this.order_id = order_id;
        this.courier_id = courier_id;
        this.IsShip = isship;
        this.options = options;
        this.type = type;
        // The field is named code for Gson, while the constructor argument and the getter and
        // setter call it codenumber.
        this.code = codenumber;
        this.expire_date = expirydate;
        this.pick_up_time = pickuptime;
        this.payment_method = payment_method;
        this.ship_method = ship_method;
        this.installation_address = installation_address;
        this.receiver_name = receiver_name;
        this.receiver_phone = receiver_phone;
        this.msisdn = msisdn;
        this.display = display;
        this.preferred_date = preferred_date;
        // getPreferred_time returns this field, so when Gson fills the object the preferred time
        // comes from the delivery_time_text key.
        this.delivery_time_text = preferred_time;
        this.shipping_remark = shipping_remark;
        this.unit = unit;
        this.event_date = event_date;
        this.product_description = product_description;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getPrice() {
        return price;
    }

    public String getTotal() {
        return total;
    }

    public String getProduct_status_id() {
        return product_status_id;
    }

    /**
     * Lets a new status overwrite the one given at construction without rebuilding the object.
     */
    public void setProduct_status_id(String product_status_id) {
        this.product_status_id = product_status_id;
    }

    public String getShipping_address() {
        return shipping_address;
    }

    public String getShipping_method() {
        return shipping_method;
    }

    public String getShipping_fee() {
        return shipping_fee;
    }

    public String getDate_added() {
        return date_added;
    }

    public String getVendor_phone() {
        return vendor_phone;
    }

    public String getVendor_email() {
        return vendor_email;
    }

    public String getVendor_name() {
        return vendor_name;
    }

    public String getDelivery_date() {
        return delivery_date;
    }

    public String getDelivery_time() {
        return delivery_time;
    }

    public String getStatus() {
        return status;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getIsship() {
        return IsShip;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it show in this object.
     */
    public List<Option> getOptions() {
        return options;
    }

    public String getType() {
        return type;
    }

    public String getCodenumber() {
        return code;
    }

    /**
     * Overwrites the code given as codenumber at construction.
     */
    public void setCodenumber(String code) {
        this.code = code;
    }

    /**
     * Returns expire_date, the value passed in as expirydate.
     */
    public String getExpirydate() {
        return expire_date;
    }

    public String getPickuptime() {
        return pick_up_time;
    }

    /**
     * Overwrites the pick-up time given at construction.
     */
    public void setPickuptime(String pick_up_time) {
        this.pick_up_time = pick_up_time;
    }

    public String getPayment_method() {
        return payment_method;
    }

    public String getShip_method() {
        return ship_method;
    }

    public String getInstallation_address() {
        return installation_address;
    }

    public String getReceiver_name() {
        return receiver_name;
    }

    public String getReceiver_phone() {
        return receiver_phone;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public String getDisplay() {
        return display;
    }

    public String getPreferred_date() {
        return preferred_date;
    }

    public String getPreferred_time() {
        return delivery_time_text;
    }

    public String getShipping_remark() {
        return shipping_remark;
    }

    public String getUnit() {
        return unit;
    }

    /**
     * getEventDate and getProductDescription use camel case, while their fields keep the
     * snake_case names event_date and product_description.
     */
    public String getEventDate() {
        return event_date;
    }

    public String getProductDescription() {
        return product_description;
    }
}
