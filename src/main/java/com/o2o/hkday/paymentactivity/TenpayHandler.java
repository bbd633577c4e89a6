/*
 * Checks the Tenpay share of an order, formats the order ids held under the given method, and
 * opens AsiaActivity for a result with the amount, ids, method and a "Tenpay-" transaction id. A
 * single lazily created instance is reached through getInstance.
 */
package com.o2o.hkday.paymentactivity;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.model.OrderCreate;
import com.o2o.hkday.model.OrderReponse;

public class TenpayHandler {
    /* 财付通处理 */
    private static TenpayHandler tenpayHandler;

    /**
     * The instance is created on the first call only, and later calls return the same object.
     */
    public static TenpayHandler getInstance() {
        if (tenpayHandler == null) {
            tenpayHandler = new TenpayHandler();
        }
        return tenpayHandler;
    }

    /**
     * Returns the formatted ids once AsiaActivity has been started, or null when the Tenpay amount
     * is null or parses to zero. A non-numeric amount makes Float.valueOf throw, and the result
     * comes back under TENPAY_REQ.
     */
    public String createTenpayPayment(Activity context, OrderReponse orderReponse, OrderCreate orderCreate, String TENPAY, int TENPAY_REQ, String transaction_id) {
        //<editor-fold desc="// Tenpay Function">
        if (orderCreate.getTenpay_amount() != null && Float.valueOf(orderCreate.getTenpay_amount()) != 0) {
            String tenpay_orderid_array;
            // More than one id gives a bracketed list, so {7, 8} becomes "[7,8]". One id gives
            // just "7".
            if (orderReponse.getOrder_id().get(TENPAY).length > 1) {
                tenpay_orderid_array = "[";
                for (int i = 0; i < orderReponse.getOrder_id().get(TENPAY).length; i++) {
                    if (i < orderReponse.getOrder_id().get(TENPAY).length - 1) {
                        tenpay_orderid_array = tenpay_orderid_array + orderReponse.getOrder_id().get(TENPAY)[i] + ",";
                    } else {
                        tenpay_orderid_array = tenpay_orderid_array + orderReponse.getOrder_id().get(TENPAY)[i];
                    }
                }
                tenpay_orderid_array = tenpay_orderid_array + "]";
            } else {
                tenpay_orderid_array = String.valueOf(orderReponse.getOrder_id().get(TENPAY)[0]);
            }
            Log.i("tenpay", AppApplication.octopusMID + " " + orderCreate.getOctopus_amount() + " " + "Octopus" + "-" + transaction_id + " " + "orderid:" + tenpay_orderid_array);
            Intent intent = new Intent(context, AsiaActivity.class);

            intent.putExtra("amount", orderCreate.getTenpay_amount());
            intent.putExtra("order_id", tenpay_orderid_array);
            intent.putExtra("payment_method", TENPAY);
            // The prefix tags the posted transaction as Tenpay, so "T9" becomes "Tenpay-T9".
            transaction_id = "Tenpay" + "-" + transaction_id;
            intent.putExtra("transaction_id", transaction_id);
            context.startActivityForResult(intent, TENPAY_REQ);
            return tenpay_orderid_array;

        } else {
            return null;
        }
        //</editor-fold>
    }

}
