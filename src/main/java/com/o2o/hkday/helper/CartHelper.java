/*
 * Fetches cart prices from the server. Each grabCartInfo overload builds a CheckPricePost from a
 * different source: raw cart items, a confirmed OrderCreate, or a previous CheckPriceResult paired
 * with the static CartSimplifyActivity.orderCreate. Every overload then sends it as JSON in the
 * form field cart_info, alongside platform and version fields, and parses the reply into a
 * CheckPriceResult. executeRequest hands back the response body directly, so each overload makes
 * its caller wait for the server. getShippingGroup then classifies a result by the pickup and
 * delivery flags of its products.
 */
package com.o2o.hkday.helper;

import android.support.annotation.CheckResult;
import android.util.Log;

import com.google.gson.Gson;
import com.o2o.hkday.CartSimplifyActivity;
import com.o2o.hkday.HttpServer.MyHttpClient;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.model.CheckPricePost;
import com.o2o.hkday.model.CheckPriceResult;
import com.o2o.hkday.model.Items;
import com.o2o.hkday.model.OrderCreate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CartHelper {
    /**
     * Each item's select_options pairs become an option map, with the key at index 0 and the value
     * at index 1; a repeated key keeps its last value. isdelivey is sent as the shipping flag
     * string. Vendors are deduplicated through a HashSet, so a vendor with three items appears
     * once, with no rule id, and the vendor order in the JSON need not follow the cart order.
     */
    public static CheckPriceResult grabCartInfo(List<Items> itemsList,String step,int usePointCash){
        Log.d("point cash flag",Integer.toString(usePointCash));
        List<NameValuePair> params = new ArrayList<>();
        List<CheckPricePost.Products> products = new ArrayList<CheckPricePost.Products>();
        List<CheckPricePost.Vendors> vendors = new ArrayList<>();
        Set<String> setVendors = new HashSet<>();
        for (int i = 0; i < itemsList.size(); i++) {
            Map<String, String> options = new HashMap<String, String>();
            if (itemsList.get(i).getSelect_options().size() > 0) {
                for (int j = 0; j < itemsList.get(i).getSelect_options()
                        .size(); j++) {
                    options.put(itemsList.get(i).getSelect_options().get(j)[0],
                            itemsList.get(i).getSelect_options().get(j)[1]);
                }
            }
            products.add(new CheckPricePost.Products(itemsList.get(i).get_product_id(),
                    itemsList.get(i).get_quantity(), String
                    .valueOf(itemsList.get(i).getIsdelivey()),
                    options, itemsList.get(i).getIndex()));
            setVendors.add(itemsList.get(i).get_vendor_id());
        }
        for (String vendor_id : setVendors) {
            vendors.add(new CheckPricePost.Vendors(vendor_id, null));
        }
        // At this step no payment method or free-shipping rule is sent, and step and usePointCash
        // pass straight through.
        CheckPricePost checkPricePost = new CheckPricePost(products, vendors,
                null, step, null,usePointCash);
        Gson gson = new Gson();
        params.add(new BasicNameValuePair("cart_info", gson
                .toJson(checkPricePost)));
        params.add(new BasicNameValuePair("APP_PLATFORM", "android"));
        params.add(new BasicNameValuePair("APP_VERSION",
                AppApplication.VersionName));
        MyHttpClient myHttpClient = new MyHttpClient(15000,15000);
        String ret = myHttpClient.executeRequest(Url
                .getCartInfoUrl(), params);
        Log.i("ret", ret);
        // Logs only the tail starting at the first occurrence of "reward". A body ending in
        // "reward":{...}} logs from that word to the end. This is diagnostic only and does not
        // affect the parsed result.
        if(ret.indexOf("reward")!=-1){
            String subStr=ret.substring(ret.indexOf("reward"));
            Log.i("ret reward json", subStr);
        }
        // Gson fills CheckPriceResult by field name. A body that is not valid JSON makes Gson
        // throw JsonSyntaxException to the caller.
        return gson.fromJson(ret, CheckPriceResult.class);
    }
    /**
     * Builds the request from a confirmed order. Each order vendor becomes one Vendors entry
     * followed by its products, then the free-shipping products are appended after every vendor's
     * products. Option pairs are folded into a map exactly as in the cart-items overload, and each
     * product keeps its index.
     */
    public static CheckPriceResult grabCartInfo(OrderCreate orderCreate,String step,int usePointCash) {
        Log.d("point cash flag",Integer.toString(usePointCash));
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        List<CheckPricePost.Products> products = new ArrayList<CheckPricePost.Products>();
        List<CheckPricePost.Vendors> vendors = new ArrayList<CheckPricePost.Vendors>();
        for (int m = 0; m < orderCreate.getVendors().size(); m++) {
            // Delivery date selects the four-argument constructor, so extra shipping is sent only
            // together with a date. Without a date, only the vendor id and rule id go out.
            if(orderCreate.getVendors().get(m).getDelivery_date()!=null){
                vendors.add(new CheckPricePost.Vendors(orderCreate.getVendors()
                        .get(m).getVendor_id(), orderCreate.getVendors().get(m)
                        .getRule_id(),orderCreate.getVendors().get(m)
                        .getExtra_shipping(),orderCreate.getVendors().get(m).getDelivery_date()));
            }
            else {
                vendors.add(new CheckPricePost.Vendors(orderCreate.getVendors()
                        .get(m).getVendor_id(), orderCreate.getVendors().get(m)
                        .getRule_id()));
            }
            // A vendor whose product list is null still contributes its Vendors entry, just no
            // products.
            if (orderCreate.getVendors().get(m).getProducts() != null) {                for (OrderCreate.Vendors.Products products2 : orderCreate
                        .getVendors().get(m).getProducts()) {
                    Map<String, String> options = new HashMap<String, String>();
                    if (products2.getOption().size() > 0) {
                        for (int j = 0; j < products2.getOption().size(); j++) {
                            options.put(products2.getOption().get(j)[0],
                                    products2.getOption().get(j)[1]);
                        }
                    }
                    products.add(new CheckPricePost.Products(products2.getProduct_id(),
                            products2.getQuantity(), String
                            .valueOf(products2.getShipping_method()),
                            options, products2.getIndex()));
                }
            }
        }

        String free_shipping_rule_id = null;
        String payment_method=null;
        // getFree_shipping() must be non-null here. Its products share one rule id, which is sent
        // once as free_shipping_rule_id instead of on a vendor entry.
        if (orderCreate.getFree_shipping().getProducts() != null) {
            for (OrderCreate.Vendors.Products products2 : orderCreate
                    .getFree_shipping().getProducts()) {
                Map<String, String> options = new HashMap<String, String>();
                if (products2.getOption().size() > 0) {
                    for (int j = 0; j < products2.getOption().size(); j++) {
                        options.put(products2.getOption().get(j)[0],
                                products2.getOption().get(j)[1]);
                    }
                }
                products.add(new CheckPricePost.Products(products2.getProduct_id(),
                        products2.getQuantity(), String.valueOf(products2
                        .getShipping_method()),
                        options, products2.getIndex()));
            }
            free_shipping_rule_id = orderCreate.getFree_shipping().getRule_id();
        }
        // Payment method comes from the first regular vendor. Only when there are no regular
        // vendors does it fall back to the free-shipping group, and it stays null when that group
        // has no vendors either.
        if(orderCreate.getVendors().size()>0){
            payment_method = orderCreate.getVendors()
                    .get(0).getPayment_method();
        }else if(orderCreate.getFree_shipping().getVendors().size()>0){
            payment_method = orderCreate.getFree_shipping()
                    .getPayment_method();
        }
        CheckPricePost checkPricePost = new CheckPricePost(products, vendors,
                payment_method, step,
                free_shipping_rule_id,usePointCash);
        Gson gson = new Gson();
        params.add(new BasicNameValuePair("cart_info", gson
                .toJson(checkPricePost)));
        Log.i("post", gson
                .toJson(checkPricePost));
        params.add(new BasicNameValuePair("APP_PLATFORM", "android"));
        params.add(new BasicNameValuePair("APP_VERSION",
                AppApplication.VersionName));
        MyHttpClient myHttpClient = new MyHttpClient(15000,15000);
        String ret = myHttpClient.executeRequest(Url
                .getCartInfoUrl(), params);
        Log.i("ret", ret);
        if(ret.indexOf("reward")!=-1){
            String subStr=ret.substring(ret.indexOf("reward"));
            Log.i("ret reward json", subStr);
        }
        return gson.fromJson(ret, CheckPriceResult.class);
    }
    /**
     * Product i of the previous result is paired with product i of the first vendor in
     * CartSimplifyActivity.orderCreate. That order product supplies the id, quantity, shipping
     * method and options, so both lists must be in the same order and the order vendor needs at
     * least as many products. No product index is sent. Every distinct vendor id from the result
     * gets that first vendor's rule id, and the request uses its payment method.
     */
    public static CheckPriceResult grabCartInfo(CheckPriceResult checkPriceResult,String step,int usePointCash) {
        Log.d("point cash flag",Integer.toString(usePointCash));
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Static state: CartSimplifyActivity.orderCreate must already be set and hold at least one
        // vendor, or this line throws.
        OrderCreate.Vendors vendor=CartSimplifyActivity.orderCreate.getVendors().get(0);
        List<CheckPricePost.Products> products = new ArrayList<CheckPricePost.Products>();
        List<CheckPricePost.Vendors> vendors = new ArrayList<>();
        Set<String> setVendors=new HashSet<>();
        for (int i=0;i< checkPriceResult.getProducts().size();i++) {
            Map<String, String> options = new HashMap<String, String>();
            for (int j = 0; j < vendor.getProducts().get(i).getOption().size(); j++) {
                options.put(vendor.getProducts().get(i).getOption().get(j)[0],
                        vendor.getProducts().get(i).getOption().get(j)[1]);
            }
            products.add(new CheckPricePost.Products(vendor.getProducts().get(i).getProduct_id(),
                    vendor.getProducts().get(i).getQuantity(), String.valueOf(vendor.getProducts().get(i).getShipping_method()),
                    options));
            setVendors.add(checkPriceResult.getProducts().get(i).getVendor_id());
        }
        for(String vendor_id:setVendors) {
            vendors.add(new CheckPricePost.Vendors(vendor_id, vendor.getRule_id()));
        }
        CheckPricePost checkPricePost = new CheckPricePost(products, vendors,
                vendor
                .getPayment_method(), step,
                null,usePointCash);
        Gson gson = new Gson();
        params.add(new BasicNameValuePair("cart_info", gson
                .toJson(checkPricePost)));
        params.add(new BasicNameValuePair("APP_PLATFORM", "android"));
        params.add(new BasicNameValuePair("APP_VERSION",
                AppApplication.VersionName));
        // This overload passes 10000 as the first argument, where the other two pass 15000.
        MyHttpClient myHttpClient = new MyHttpClient(10000,15000);
        String ret = myHttpClient.executeRequest(Url
                .getCartInfoUrl(), params);
        Log.i("ret", ret);
        if(ret.indexOf("reward")!=-1){
            String subStr=ret.substring(ret.indexOf("reward"));
            Log.i("ret reward json", subStr);
        }
        return gson.fromJson(ret, CheckPriceResult.class);
    }
    // 2: pickup and delivery, 1: pickup only, 0: delivery only, -1: none
    @CheckResult
    public static int getShippingGroup(CheckPriceResult checkPriceResult){
        // Only the exact string "1" sets a flag, so null or "0" counts as neither. For example,
        // one product with shipping "1" and another with self_take "1" give 2. An empty product
        // list, or products with neither flag set, give -1.
        if(checkPriceResult.getProducts().size()>0){
            boolean hasSelfTake=false;
            boolean hasShipping=false;
            for (CheckPriceResult.ProductsEntity product:checkPriceResult.getProducts()) {
                Log.d("product_get_shipping",String.valueOf(product.getShipping()));
                Log.d("product_self_take",String.valueOf(product.getSelf_take()));
                if("1".equals(product.getShipping())){
                    hasShipping=true;
                }
                if("1".equals(product.getSelf_take())){
                    hasSelfTake=true;
                }
            }
            if(hasSelfTake&&hasShipping){
                return 2;
            }else if(hasSelfTake){
                return 1;
            }else if(hasShipping){
                return 0;
            }
        }
        return -1;
    }
}
