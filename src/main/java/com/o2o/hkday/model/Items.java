/*
 * Holds one product's data as strings, string arrays, lists and flags, and carries it between
 * Android components as a Parcelable. The first public constructor fills the product-detail fields
 * such as branches, extra details, payments and labels. The second fills the fields tied to a
 * chosen item: quantity, the deliery array, selected options and pay price. It also copies _price
 * into final_price and pay_price into pay_price_temp. writeToParcel and the Parcel constructor
 * move the scalar and array fields in one fixed order that must match exactly. List fields are
 * never parcelled, so an unparcelled copy keeps only their initial values.
 */
package com.o2o.hkday.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Field initializers run at the start of every constructor, including the Parcel one. Any field a
 * constructor does not assign keeps its value from here: an empty list, a three-slot deliery
 * array, an isdelivey of -1, or a tickit of true. Fields without an initializer stay null or zero.
 */
public class Items implements Parcelable {
    private String _product_id;
    private String _product_name;
    private String _thumb;
    /**
     * Starts empty, but either public constructor replaces it with the passed list, which may be
     * null. An unparcelled copy has it empty again because images are not written to the parcel.
     */
    private List<Product_Images> _product_images = new ArrayList<>();
    private String _manufacturer;
    private String _model;
    /**
     * Set by the first constructor's oldprice argument and the second constructor's old_price
     * argument, and parcelled right after _model.
     */
    private String oldprice;
    private String _price;
    private String _tax;
    private String _description;
    private String _review_status;
    private String _reviews;
    private String _product;
    private String type;
    /**
     * No constructor sets it, so it stays 0 until setIndex is called. It is still parcelled as an
     * int.
     */
    private int index;
    /**
     * Only the second constructor or set_quantity fills _quantity. The first constructor leaves it
     * null and stores its own quantity argument in _max_quantity.
     */
    private String _quantity;
    private String _max_quantity;
    /**
     * A three-slot array of nulls by default. Only the second constructor or setDeliery replaces
     * it. It is parcelled whole, so a replacement of any length round-trips.
     */
    private String[] deliery = new String[3];
    private String totalprice;
    private String _rating;
    private List<Product_Tags> _product_tags = new ArrayList<>();
    private String _vendor_name;
    private String _vendor_image;
    private String _vendor;
    private String purchase_limit;
    /**
     * Only the second constructor or setIspay sets it. It travels through the parcel as a single
     * byte.
     */
    private boolean ispay;
    private String weight;
    private String brand_logo;
    private String cash_price;
    private String pay_price;
    private String self_take;
    private String isShipping;
    private String enquiry;
    /**
     * Stays at -1 unless setIsdelivey is called, since neither public constructor assigns it. It
     * is parcelled as an int, so a set value survives a round trip.
     */
    private int isdelivey = -1;
    private String e_delivery;

    /**
     * These four lists start empty and are replaced by constructor arguments. The first
     * constructor leaves select_options as its empty initial list. None of the four is written to
     * the parcel, so an unparcelled Items has all four empty.
     */
    private List<Street_Items_List> similar = new ArrayList<>();
    private List<Option> options = new ArrayList<>();
    private List<String[]> select_options = new ArrayList<>();
    private List<Shipping> shipping = new ArrayList<>();


    private String condition;
    /**
     * Has no initializer, so it is null unless the first constructor or setBranch supplies it. It
     * is not parcelled, so an unparcelled copy has it null.
     */
    private List<Branch> branch;

    /**
     * Like branch, it is null unless the first constructor or its setter supplies it, and it is
     * not carried through the parcel.
     */
    private List<Extra_detail> extra_detail;

    private String refund_detail;

    public String getFinal_price() {
        return final_price;
    }

    public void setFinal_price(String final_price) {
        this.final_price = final_price;
    }

    /**
     * The second constructor sets it to the same string as _price. The first constructor leaves it
     * null. It is parcelled directly after product_url.
     */
    private String final_price;

    public String getProduct_url() {
        return product_url;
    }

    public void setProduct_url(String product_url) {
        this.product_url = product_url;
    }

    private String product_url;

    public String getSelf_take() {
        return self_take;
    }

    public void setSelf_take(String self_take) {
        this.self_take = self_take;
    }

    public String getIsShipping() {
        return isShipping;
    }

    public void setIsShipping(String isShipping) {
        this.isShipping = isShipping;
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

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public List<Extra_detail> getExtra_detail() {
        return extra_detail;
    }

    public void setExtra_detail(List<Extra_detail> extra_detail) {
        this.extra_detail = extra_detail;
    }

    /**
     * A plain holder for one branch row of a product, with every value as a string. It is not
     * Parcelable, and Items never writes its branch list to a parcel.
     */
    public static class Branch {
        private String pro2branch_id;
        private String product_id;
        private String branch_id;
        private String price;
        private String branch_address;
        private String language_id;
        private String branch_name;

        public Branch(String pro2branch_id, String product_id, String branch_id, String price, String branch_address, String language_id, String branch_name) {
            this.pro2branch_id = pro2branch_id;
            this.product_id = product_id;
            this.branch_id = branch_id;
            this.price = price;
            this.branch_address = branch_address;
            this.language_id = language_id;
            this.branch_name = branch_name;
        }

        public String getBranch_id() {
            return branch_id;
        }

        public void setBranch_id(String branch_id) {
            this.branch_id = branch_id;
        }

        public String getBranch_name() {
            return branch_name;
        }

        public void setBranch_name(String branch_name) {
            this.branch_name = branch_name;
        }

        public String getProduct_id() {
            return product_id;
        }

        public void setProduct_id(String product_id) {
            this.product_id = product_id;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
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

        public String getPro2branch_id() {
            return pro2branch_id;
        }

        public void setPro2branch_id(String pro2branch_id) {
            this.pro2branch_id = pro2branch_id;
        }
    }

    /**
     * A name and text pair. Like Branch, it is not Parcelable and is not written out with the
     * enclosing Items.
     */
    public static class Extra_detail {
        private String name;
        private String text;

        public Extra_detail(String name, String text) {
            this.name = name;
            this.text = text;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    public String[] getPayments() {
        return payments;
    }

    public void setPayments(String[] payments) {
        this.payments = payments;
    }

    /**
     * Set only by the first constructor or setPayments. It is parcelled as a string array after
     * condition.
     */
    private String[] payments;

    public String getShipping_remark() {
        return shipping_remark;
    }

    public void setShipping_remark(String shipping_remark) {
        this.shipping_remark = shipping_remark;
    }

    private String shipping_remark;

    public String getMax_cost() {
        return max_cost;
    }

    public void setMax_cost(String max_cost) {
        this.max_cost = max_cost;
    }

    private String max_cost;

    public String getPay_price() {
        return pay_price;
    }

    public void setPay_price(String pay_price) {
        this.pay_price = pay_price;
    }

    public String getCash_price() {
        return cash_price;
    }

    public void setCash_price(String cash_price) {
        this.cash_price = cash_price;
    }


    public String getBrand_logo() {
        return brand_logo;
    }

    public void setBrand_logo(String brand_logo) {
        this.brand_logo = brand_logo;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public int getIsdelivey() {
        return isdelivey;
    }

    public void setIsdelivey(int isdelivey) {
        this.isdelivey = isdelivey;
    }


    public String getOldprice() {
        return oldprice;
    }

    public void setOldprice(String oldprice) {
        this.oldprice = oldprice;
    }

    public String get_vendor_image() {
        return this._vendor_image;
    }

    public void set_vendor_image(String _vendor_image) {
        this._vendor_image = _vendor_image;
    }

    public String getTotalprice() {
        return this.totalprice;
    }

    public void setTotalprice(String totalprice) {
        this.totalprice = totalprice;
    }

    /**
     * Returns the stored array itself, not a copy, so writing into its slots changes this Items
     * directly.
     */
    public String[] getDeliery() {
        return this.deliery;
    }

    public void setDeliery(String[] deliery) {
        this.deliery = deliery;
    }

    public String get_vendor_name() {
        return this._vendor_name;
    }

    public void set_vendor_name(String _vendor_name) {
        this._vendor_name = _vendor_name;
    }


    public String getPurchase_limit() {
        return purchase_limit;
    }

    public void setPurchase_limit(String purchase_limit) {
        this.purchase_limit = purchase_limit;
    }


    public List<Shipping> getShipping() {
        return shipping;
    }

    public void setShipping(List<Shipping> shipping) {
        this.shipping = shipping;
    }


    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String get_product_id() {
        return this._product_id;
    }

    public void set_product_id(String _product_id) {
        this._product_id = _product_id;
    }

    public String get_product_name() {
        return this._product_name;
    }

    public void set_product_name(String _product_name) {
        this._product_name = _product_name;
    }

    public String get_thumb() {
        return this._thumb;
    }

    public void set_thumb(String _thumb) {
        this._thumb = _thumb;
    }

    public List<Product_Images> get_product_images() {
        return this._product_images;
    }

    public void set_product_images(List<Product_Images> _product_images) {
        this._product_images = _product_images;
    }

    public String get_manufacturer() {
        return this._manufacturer;
    }

    public void set_manufacturer(String _manufacturer) {
        this._manufacturer = _manufacturer;
    }

    public String get_model() {
        return this._model;
    }

    public void set_model(String _model) {
        this._model = _model;
    }

    public String get_price() {
        return this._price;
    }

    public void set_price(String _price) {
        this._price = _price;
    }

    public String get_tax() {
        return this._tax;
    }

    public void set_tax(String _tax) {
        this._tax = _tax;
    }

    public String get_description() {
        return this._description;
    }

    public void set_description(String _description) {
        this._description = _description;
    }

    public String get_review_status() {
        return this._review_status;
    }

    public void set_review_status(String _review_status) {
        this._review_status = _review_status;
    }

    public String get_reviews() {
        return this._reviews;
    }

    public void set_reviews(String _reviews) {
        this._reviews = _reviews;
    }

    public String get_product() {
        return this._product;
    }

    public void set_product(String _product) {
        this._product = _product;
    }

    public List<Product_Tags> get_product_tags() {
        return this._product_tags;
    }

    public void set_product_tags(List<Product_Tags> _product_tags) {
        this._product_tags = _product_tags;
    }

    public String get_vendor() {
        return this._vendor;
    }

    public void set_vendor(String _vendor) {
        this._vendor = _vendor;
    }

    public List<Street_Items_List> getSimilar() {
        return this.similar;
    }

    public void setSimilar(List<Street_Items_List> similar) {
        this.similar = similar;
    }

    /**
     * Reads the same _vendor field as get_vendor, because there is no separate vendor id field.
     * set_vendor_id and set_vendor therefore overwrite each other.
     */
    public String get_vendor_id() {
        return this._vendor;
    }

    public void set_vendor_id(String _vendor_id) {
        this._vendor = _vendor_id;
    }

    public List<Option> getOptions() {
        return options;
    }

    public void setOptions(List<Option> options) {
        this.options = options;
    }

    /**
     * Each entry is a String array. The list is filled only by the second constructor's
     * option_list argument or by this setter.
     */
    public List<String[]> getSelect_options() {
        return select_options;
    }

    public void setSelect_options(List<String[]> option_list) {
        this.select_options = option_list;
    }

    public String get_quantity() {
        return this._quantity;
    }

    public void set_quantity(String _quantity) {
        this._quantity = _quantity;
    }

    public String get_rating() {
        return this._rating;
    }

    public void set_rating(String _rating) {
        this._rating = _rating;
    }

    /**
     * Sets the detail fields: branch, condition, extra_detail, payments, shipping_remark,
     * max_cost, product_url, arrival_days, refund_detail, label and more. It does not touch
     * _quantity, deliery, totalprice, select_options, ispay, pay_price, final_price,
     * pay_price_temp or promotion_code, which keep their initial values. For example, final_price
     * stays null here.
     */
    public Items(String _product_id, String _product_name, String _thumb,
                 List<Product_Images> _product_images, String _manufacturer,
                 String _model, String oldprice, String _price, String _tax,
                 String _description, String _review_status, String _reviews,
                 String _product, String _rating,
                 List<Product_Tags> _product_tags, String _vendor_name, String _vendor,
                 List<Street_Items_List> similar, String type, String self_take, List<Option> options,
                 String purchase_limit, List<Shipping> shipping, String _vendor_image, String weight, String brand_logo,
                 String cash_price, String isShipping, String enquiry, String e_delivery,
                 List<Branch> branch, String condition, List<Extra_detail> extra_detail,
                 String[] payments, String shipping_remark, String max_cost,
                 String product_url, String arrival_days, String refund_detail,
                 String quantity, String subtract, boolean procode_price, String ga_tag, String unit, List<Label> labels
            , String checkout_notice,
                 String event_signup_expired
    ) {
        super();
        this._product_id = _product_id;
        this._product_name = _product_name;
        this._thumb = _thumb;
        this._product_images = _product_images;
        this._manufacturer = _manufacturer;
        this._model = _model;
        this.oldprice = oldprice;
        this._price = _price;
        this._tax = _tax;
        this._description = _description;
        this._review_status = _review_status;
        this._reviews = _reviews;
        this._product = _product;
        this._product_tags = _product_tags;
        this._vendor_name = _vendor_name;
        this._vendor_image = _vendor_image;
        this._vendor = _vendor;

        this._rating = _rating;
        this.similar = similar;
        this.type = type;
        this.self_take = self_take;
        this.options = options;
        this.purchase_limit = purchase_limit;
        this.shipping = shipping;


        this.weight = weight;
        this.brand_logo = brand_logo;
        this.cash_price = cash_price;
        this.isShipping = isShipping;
        this.enquiry = enquiry;
        this.e_delivery = e_delivery;
        this.branch = branch;
        this.condition = condition;
        this.extra_detail = extra_detail;
        this.payments = payments;
        this.shipping_remark = shipping_remark;
        this.max_cost = max_cost;
        this.product_url = product_url;
        this.arrival_days = arrival_days;
        this.refund_detail = refund_detail;
        // The quantity parameter is stored in _max_quantity, so _quantity stays null for objects
        // built this way.
        this._max_quantity = quantity;
        this.subtract = subtract;

        this.procode_price = procode_price;
        this.ga_tag = ga_tag;
        this.unit = unit;
        // The labels argument is kept in the label field, the only place this constructor fills
        // it.
        this.label = labels;
        this.checkout_notice = checkout_notice;
        this.event_signup_expired = event_signup_expired;
    }

    public String getCheckout_notice() {
        return checkout_notice;
    }

    public void setCheckout_notice(String checkout_notice) {
        this.checkout_notice = checkout_notice;
    }

    private String checkout_notice;

    /**
     * Sets the per-item fields: _quantity, deliery, totalprice, select_options, ispay and
     * pay_price. It leaves self_take, isShipping, e_delivery, brand_logo, branch, condition,
     * extra_detail, payments, shipping_remark, max_cost, product_url, arrival_days, refund_detail
     * and label unset.
     */
    public Items(String _product_id, String _product_name, String _thumb,
                 List<Product_Images> _product_images, String _manufacturer,
                 String _model, String _price, String _tax, String _description, String _review_status, String _reviews, String _product, String type, String _quantity,
                 String[] deliery, String totalprice, String _rating,
                 List<Product_Tags> _product_tags, String _vendor_name, String _vendor_image, String _vendor,
                 List<Street_Items_List> similar, List<Option> options,
                 List<String[]> option_list, String purchase_limit,
                 List<Shipping> shipping, boolean ispay, String weight, String pay_price, String cashprice
            , String max_quantity
            , String old_price
            , String enquiry
            , String subtract
            , boolean procode_price
            , String ga_tag
            , String unit, String checkout_notice, String event_signup_expired
    ) {
        super();
        this._product_id = _product_id;
        this._product_name = _product_name;
        this._thumb = _thumb;
        this._product_images = _product_images;
        this._manufacturer = _manufacturer;
        this._model = _model;
        this._price = _price;
        this._tax = _tax;

        this._description = _description;
        this._review_status = _review_status;
        this._reviews = _reviews;
        this._product = _product;
        this.type = type;
        this._quantity = _quantity;
        this.deliery = deliery;
        this.totalprice = totalprice;
        this._rating = _rating;
        this._product_tags = _product_tags;
        this._vendor_name = _vendor_name;
        this._vendor_image = _vendor_image;
        this._vendor = _vendor;

        this.similar = similar;
        this.options = options;
        this.select_options = option_list;
        this.purchase_limit = purchase_limit;
        this.shipping = shipping;
        this.ispay = ispay;
        this.weight = weight;
        this.pay_price = pay_price;
        this.cash_price = cashprice;
        // final_price starts equal to _price. For example, a _price of "120" gives a final_price
        // of "120"; after that, setFinal_price changes only final_price and _price keeps the
        // passed value.
        this.final_price = this._price;
        this._max_quantity = max_quantity;
        this.oldprice = old_price;
        // pay_price_temp holds its own reference to the same pay_price string. Setting either
        // field later leaves the other unchanged, and both are parcelled.
        this.pay_price_temp = pay_price;
        // promotion_code is reset to null here, while promotion_code_use_status keeps its default
        // of false.
        this.promotion_code = null;
        this.enquiry = enquiry;
        this.subtract = subtract;
        this.procode_price = procode_price;
        this.ga_tag = ga_tag;
        this.unit = unit;
        this.checkout_notice = checkout_notice;
        this.event_signup_expired = event_signup_expired;
    }


    public boolean isIspay() {
        return ispay;
    }

    public void setIspay(boolean ispay) {
        this.ispay = ispay;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, and each read must match the
     * write's type and position. One mismatch shifts every later field onto the wrong bytes. List
     * fields are not read, so the six initialized lists come back empty and branch, extra_detail
     * and label come back null.
     */
    protected Items(Parcel in) {
        _product_id = in.readString();
        _product_name = in.readString();
        _thumb = in.readString();
        _manufacturer = in.readString();
        _model = in.readString();
        this.oldprice = in.readString();
        _price = in.readString();
        _tax = in.readString();
        _description = in.readString();
        _review_status = in.readString();
        _reviews = in.readString();
        _product = in.readString();
        type = in.readString();
        index = in.readInt();
        _quantity = in.readString();
        _max_quantity = in.readString();
        deliery = in.createStringArray();
        this.totalprice = in.readString();
        _rating = in.readString();
        _vendor_name = in.readString();
        _vendor_image = in.readString();
        _vendor = in.readString();
        this.purchase_limit = in.readString();
        // Each boolean travels as one byte, written as 1 for true and 0 for false. Any non-zero
        // byte reads back as true.
        this.ispay = in.readByte() != 0;
        isdelivey = in.readInt();
        weight = in.readString();
        brand_logo = in.readString();
        cash_price = in.readString();
        pay_price = in.readString();
        self_take = in.readString();
        isShipping = in.readString();
        enquiry = in.readString();
        e_delivery = in.readString();


        condition = in.readString();
        payments = in.createStringArray();
        shipping_remark = in.readString();
        max_cost = in.readString();
        product_url = in.readString();
        final_price = in.readString();
        pay_price_temp = in.readString();
        arrival_days = in.readString();
        refund_detail = in.readString();
        subtract = in.readString();
        promotion_code = in.readString();
        promotion_code_use_status = in.readByte() != 0;
        procode_price = in.readByte() != 0;
        // recceipt, donor_name, donor_address and tickit are set by neither public constructor,
        // only through setters. They are still read here, so their values survive a parcel round
        // trip.
        recceipt = in.readInt();
        donor_name = in.readString();
        donor_address = in.readString();
        // Overwrites the field's default of true with the stored byte.
        tickit = in.readByte() != 0;
        ga_tag = in.readString();
        unit = in.readString();
        checkout_notice = in.readString();
        event_signup_expired = in.readString();

    }

    @Override
    public int describeContents() {
        // Returns 0 because only strings, ints, bytes and string arrays are written and no file
        // descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel arg0, int arg1) {
        arg0.writeString(_product_id);
        arg0.writeString(_product_name);
        arg0.writeString(_thumb);
        arg0.writeString(_manufacturer);
        arg0.writeString(_model);
        arg0.writeString(this.oldprice);
        arg0.writeString(_price);
        arg0.writeString(_tax);
        arg0.writeString(_description);
        arg0.writeString(_review_status);
        arg0.writeString(_reviews);
        arg0.writeString(_product);
        arg0.writeString(type);
        arg0.writeInt(index);
        arg0.writeString(_quantity);
        arg0.writeString(_max_quantity);
        // Written whole with writeStringArray and read back with createStringArray.
        arg0.writeStringArray(deliery);
        arg0.writeString(this.totalprice);
        arg0.writeString(_rating);
        arg0.writeString(_vendor_name);
        arg0.writeString(_vendor_image);
        arg0.writeString(_vendor);
        arg0.writeString(this.purchase_limit);
        arg0.writeByte((byte) (ispay ? 1 : 0));
        arg0.writeInt(isdelivey);
        arg0.writeString(weight);
        arg0.writeString(brand_logo);
        arg0.writeString(cash_price);
        arg0.writeString(pay_price);
        arg0.writeString(self_take);
        arg0.writeString(isShipping);
        arg0.writeString(enquiry);
        arg0.writeString(e_delivery);
        arg0.writeString(condition);
        arg0.writeStringArray(payments);
        arg0.writeString(shipping_remark);
        arg0.writeString(max_cost);
        arg0.writeString(product_url);
        arg0.writeString(final_price);

        arg0.writeString(pay_price_temp);
        arg0.writeString(arrival_days);
        arg0.writeString(refund_detail);
        arg0.writeString(subtract);
        arg0.writeString(promotion_code);
        arg0.writeByte((byte) (promotion_code_use_status ? 1 : 0));
        arg0.writeByte((byte) (procode_price ? 1 : 0));
        arg0.writeInt(recceipt);
        arg0.writeString(donor_name);
        arg0.writeString(donor_address);
        arg0.writeByte((byte) (tickit ? 1 : 0));
        arg0.writeString(ga_tag);
        arg0.writeString(unit);
        arg0.writeString(checkout_notice);
        arg0.writeString(event_signup_expired);
    }

    private String arrival_days;

    /**
     * Parcelable requires this field. createFromParcel delegates to the protected Parcel
     * constructor, and newArray returns an array of the requested size with every slot null.
     */
    public static final Parcelable.Creator<Items> CREATOR = new Creator<Items>() {

        @Override
        public Items createFromParcel(Parcel arg0) {
            return new Items(arg0);
        }

        @Override
        public Items[] newArray(int arg0) {
            return new Items[arg0];
        }

    };

    public String getArrival_days() {
        return arrival_days;
    }

    public void setArrival_days(String arrival_days) {
        this.arrival_days = arrival_days;
    }

    public String getRefund_detail() {
        return refund_detail;
    }

    public void setRefund_detail(String refund_detail) {
        this.refund_detail = refund_detail;
    }

    public String getE_delivery() {
        return e_delivery;
    }

    public void setE_delivery(String e_delivery) {
        this.e_delivery = e_delivery;
    }

    public String get_max_quantity() {
        return _max_quantity;
    }

    public void set_max_quantity(String _max_quantity) {
        this._max_quantity = _max_quantity;
    }

    public String getPay_price_temp() {
        return pay_price_temp;
    }

    public void setPay_price_temp(String pay_price_temp) {
        this.pay_price_temp = pay_price_temp;
    }

    private String pay_price_temp;

    public String getPromotion_code() {
        return promotion_code;
    }

    public void setPromotion_code(String promotion_code) {
        this.promotion_code = promotion_code;
    }

    public boolean getPromotion_code_use_status() {
        return promotion_code_use_status;
    }

    public void setPromotion_code_use_status(boolean promotion_code_use_status) {
        this.promotion_code_use_status = promotion_code_use_status;
    }

    /**
     * promotion_code is null after the second constructor. promotion_code_use_status defaults to
     * false. Both are parcelled, the flag as a single byte.
     */
    private String promotion_code;
    private boolean promotion_code_use_status;

    public String getSubtract() {
        return subtract;
    }

    public void setSubtract(String subtract) {
        this.subtract = subtract;
    }

    private String subtract;

    public boolean isProcode_price() {
        return procode_price;
    }

    public void setProcode_price(boolean procode_price) {
        this.procode_price = procode_price;
    }

    private boolean procode_price;

    public int getRecceipt() {
        return recceipt;
    }

    public void setRecceipt(int recceipt) {
        this.recceipt = recceipt;
    }

    private int recceipt;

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

    private String donor_name;
    private String donor_address;

    public boolean isTickit() {
        return tickit;
    }

    public void setTickit(boolean tickit) {
        this.tickit = tickit;
    }

    /**
     * True for objects built by either public constructor. The Parcel constructor replaces it with
     * the stored byte.
     */
    private boolean tickit = true;

    public String getGa_tag() {
        return ga_tag;
    }

    public void setGa_tag(String ga_tag) {
        this.ga_tag = ga_tag;
    }

    private String ga_tag;

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    private String unit;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public List<Label> getLabel() {
        return label;
    }

    public void setLabel(List<Label> label) {
        this.label = label;
    }

    /**
     * A color and text pair. It is not Parcelable, and the label list is not written to the
     * parcel.
     */
    public static class Label {
        private String color;
        private String text;

        public Label(String color, String text) {
            this.color = color;
            this.text = text;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    /**
     * Null unless the first constructor or setLabel supplies it. The second constructor and the
     * Parcel constructor both leave it null.
     */
    private List<Label> label;

    public String getEvent_signup_expired() {
        return event_signup_expired;
    }

    public void setEvent_signup_expired(String event_signup_expired) {
        this.event_signup_expired = event_signup_expired;
    }

    /**
     * Set by both public constructors and written last in the parcel, so it is also the last value
     * the Parcel constructor reads.
     */
    private String event_signup_expired;
}
