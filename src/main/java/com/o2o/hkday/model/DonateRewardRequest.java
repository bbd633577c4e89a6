/*
 * Builds the request body for donating points to a charity vendor: it names a checkout, its order
 * ids, the charity vendor and the point count, and serialises them to JSON with Gson. Requests
 * come from fromOrderResponse or the public constructor and are adjusted with the with- methods,
 * each of which returns a new copy and leaves the source unchanged. EMPTY and isEmpty mark a
 * request with nothing set.
 */
package com.o2o.hkday.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

/**
 * Charity
 */
public class DonateRewardRequest {

    /**
     * A shared instance with every field null or 0. As a static field, Gson leaves it out of the
     * serialised JSON.
     */
    public static final DonateRewardRequest EMPTY = new DonateRewardRequest();

    @SerializedName("checkout_id")
    private String checkoutId;
    @SerializedName("checkout_order_id")
    private List<String> checkoutOrderIds;
    @SerializedName("charity_vendor_id")
    private String charityVendorId;
    @SerializedName("point_will_donate")
    private int pointWillDonate = 0;

    private DonateRewardRequest() {
    }

    public DonateRewardRequest(String checkoutId, List<String> checkoutOrderIds,
                               String charityVendorId, int pointWillDonate) {
        this.checkoutId = checkoutId;
        this.checkoutOrderIds = checkoutOrderIds;
        this.charityVendorId = charityVendorId;
        this.pointWillDonate = pointWillDonate;
    }

    /**
     * Copies field by field, but the order-id list reference is shared, so a change to that list
     * through one request shows in the other.
     */
    public DonateRewardRequest(DonateRewardRequest donateRewardRequest) {
        this.checkoutId = donateRewardRequest.checkoutId;
        this.checkoutOrderIds = donateRewardRequest.checkoutOrderIds;
        this.charityVendorId = donateRewardRequest.charityVendorId;
        this.pointWillDonate = donateRewardRequest.pointWillDonate;
    }


    public static  DonateRewardRequest fromOrderResponse(OrderReponse orderReponse,
                                                              String charityVendorId, int pointWillDonate){
        DonateRewardRequest instance = new DonateRewardRequest();
        instance.checkoutId = orderReponse.getCheckoutId();
        instance.checkoutOrderIds = orderReponse.getCheckout_order_id();
        instance.charityVendorId = charityVendorId;
        instance.pointWillDonate = pointWillDonate;
        return instance;
    }

    public String getCheckoutId() {
        return checkoutId;
    }

    public List<String> getCheckoutOrderIds() {
        return checkoutOrderIds;
    }

    /**
     * Returns a changed copy and leaves this instance unchanged, so calling it on EMPTY never
     * alters EMPTY.
     */
    public DonateRewardRequest withCharityVendorId(String charityVendorId) {
        DonateRewardRequest instance = new DonateRewardRequest(this);
        instance.charityVendorId = charityVendorId;
        return instance;
    }

    public String getCharityVendorId() {
        return charityVendorId;
    }

    public DonateRewardRequest withPointWillDonate(int pointWillDonate) {
        DonateRewardRequest instance = new DonateRewardRequest(this);
        instance.pointWillDonate = pointWillDonate;
        return instance;
    }

    /**
     * True for EMPTY itself or for any instance holding all defaults, such as new
     * DonateRewardRequest(null, null, null, 0). Setting only pointWillDonate to 5 makes the
     * request non-empty.
     */
    public boolean isEmpty() {
        return this == EMPTY ||
                (checkoutId == null && checkoutOrderIds == null && charityVendorId == null && pointWillDonate == 0);
    }

    /**
     * Boxes the int field, so the result is never null.
     */
    public Integer getPointWillDonate() {
        return pointWillDonate;
    }

    /**
     * Gson skips null fields by default, so EMPTY becomes {"point_will_donate":0}. If UTF-8 is
     * reported unsupported, the stack trace is printed and null is returned, which callers must
     * handle.
     */
    public HttpEntity buildEntity() {
        Gson gson = new Gson();
        try {
            return new StringEntity(gson.toJson(this), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }
}
