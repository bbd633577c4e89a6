/*
 * Holds the result of placing an order as Gson reads it from JSON. Annotated fields take the
 * quoted JSON keys, and the rest use their own field names as keys. No constructor is declared, so
 * any field left unset keeps its Java default.
 */
package com.o2o.hkday.model;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;

public class OrderReponse {

    /**
     * Both isReward_success_msg and getReward_success_msg return this same flag, which stays false
     * unless set.
     */
    private boolean reward_success_msg;

    @SerializedName("checkout_id")
    private String checkoutId;
    
    private List<String> checkout_order_id;
    
    /**
     * Maps a string key to an array of Integer values; it starts empty but can be replaced with
     * null by the setter.
     */
    private HashMap<String, Integer[]> Order_id = new HashMap<>(); 

    @SerializedName("point_gained")
    private int pointGained;

    public HashMap<String, Integer[]> getOrder_id() {
        return Order_id;
    }

    public void setOrder_id(
            HashMap<String, Integer[]> order_id) {
        Order_id = order_id;
    }
    
    public boolean isReward_success_msg() {
        return reward_success_msg;
    }
    
    public boolean getReward_success_msg() {
        return reward_success_msg;
    }

    public void setReward_success_msg(boolean reward_success_msg) {
        this.reward_success_msg = reward_success_msg;
    }

    public String getCheckoutId() {
        return checkoutId;
    }

    public void setCheckoutId(String checkoutId) {
        this.checkoutId = checkoutId;
    }
    
    public List<String> getCheckout_order_id() {
        return checkout_order_id;
    }

    public void setCheckout_order_id(List<String> checkout_order_id) {
        this.checkout_order_id = checkout_order_id;
    }

    public int getPointGained() {
        return pointGained;
    }

    public void setPointGained(int pointGained) {
        this.pointGained = pointGained;
    }
}
