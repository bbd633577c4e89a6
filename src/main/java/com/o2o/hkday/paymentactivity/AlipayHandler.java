/*
 * Checks the Alipay share of an order, formats the order ids held for the given payment method,
 * and opens AsiaActivity for a result with the amount, ids, method and a prefixed transaction id.
 * One lazily created instance is shared through getInstance, and it holds no other state.
 */
package com.o2o.hkday.paymentactivity;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.model.OrderCreate;
import com.o2o.hkday.model.OrderReponse;

public class AlipayHandler {
    /* 支付宝处理 */
    private static AlipayHandler alipayHandler;

    /**
     * The instance is created on the first call only, and later calls return the same object.
     */
    public static AlipayHandler getInstance() {
        if (alipayHandler == null) {
            alipayHandler = new AlipayHandler();
        }
        return alipayHandler;
    }

    /**
     * Returns the formatted order ids once AsiaActivity has been started. Returns null when the
     * Alipay amount is null or parses to zero, such as "0.00", and a non-numeric amount makes
     * Float.valueOf throw. The payment outcome arrives later in the caller's onActivityResult
     * under ALIPAY_REQ.
     */
    public String createAliPayment(Activity context, OrderReponse orderReponse, OrderCreate orderCreate, String paymenymethod, int ALIPAY_REQ, String transaction_id) {
        //<editor-fold desc="// Alipay Function">
        if (orderCreate.getAlipay_amount() != null && Float.valueOf(orderCreate.getAlipay_amount()) != 0) {
            String alipay_orderid_array;
            // Several ids become a bracketed list, so {101, 102} gives "[101,102]". A single id
            // {101} gives "101" with no brackets.
            if (orderReponse.getOrder_id().get(paymenymethod).length > 1) {
                alipay_orderid_array = "[";
                for (int i = 0; i < orderReponse.getOrder_id().get(paymenymethod).length; i++) {
                    if (i < orderReponse.getOrder_id().get(paymenymethod).length - 1) {
                        alipay_orderid_array = alipay_orderid_array + orderReponse.getOrder_id().get(paymenymethod)[i] + ",";
                    } else {
                        alipay_orderid_array = alipay_orderid_array + orderReponse.getOrder_id().get(paymenymethod)[i];
                    }
                }
                alipay_orderid_array = alipay_orderid_array + "]";
            } else {
                alipay_orderid_array = String.valueOf(orderReponse.getOrder_id().get(paymenymethod)[0]);
            }
            Log.i("alipay", AppApplication.octopusMID + " " + orderCreate.getOctopus_amount() + " " + "Octopus" + "-" + transaction_id + " " + "orderid:" + alipay_orderid_array);
            Intent intent = new Intent(context, AsiaActivity.class);
            /* 支付宝的类型是Ali-pay */
            intent.putExtra("amount", orderCreate.getAlipay_amount());
            intent.putExtra("order_id", alipay_orderid_array);
            intent.putExtra("payment_method", paymenymethod);
            // The prefix marks the transaction as Alipay in the data AsiaActivity posts, so "T9"
            // becomes "Alipay-T9".
            transaction_id = "Alipay" + "-" + transaction_id;
            intent.putExtra("transaction_id", transaction_id);
            context.startActivityForResult(intent, ALIPAY_REQ);
            return alipay_orderid_array;
        } else {
            return null;
        }
        //</editor-fold>
    }
}
