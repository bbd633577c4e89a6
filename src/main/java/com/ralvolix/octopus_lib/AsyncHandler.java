/*
 * Base class for payment callbacks: executePayment passes this handler and the five order strings
 * to a new PaymentTask, and subclasses implement onResponse to handle the response string.
 */
package com.ralvolix.octopus_lib;

public abstract class AsyncHandler {

    public void executePayment(String merchantId, String currCode,
                               String amount, String orderRef, String remark) {
        new PaymentTask(this).execute(merchantId, currCode, amount, orderRef, remark);
    }

    public abstract void onResponse(String response);
}
