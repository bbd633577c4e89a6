/*
 * Billing stand-in: the Octopus payment gateway can't be reached here, so this task asks no
 * gateway and answers every payment request unpaid (a resultCode other than "0", with an error
 * message), as the gateway answers a request it refuses. No token or payRef is ever issued.
 */
package com.ralvolix.octopus_lib;

/**
 * Asks the Octopus payment gateway for a payment token and hands its reply
 * ("resultCode=..&payRef=..&token=..&uriString=..&minVersion=..&packageName=..", or
 * "resultCode=..&errMsg=..") to the handler.
 */
public class PaymentTask {
	private AsyncHandler handler;

	public PaymentTask(AsyncHandler handler) {
		this.handler = handler;
	}

	/**
	 * params: merchantId, currCode, amount, orderRef, remark.
	 */
	public void execute(String... params) {
		handler.onResponse("resultCode=1&errMsg=Payment Error");
	}
}
