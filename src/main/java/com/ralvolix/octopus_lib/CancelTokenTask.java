/*
 * Billing stand-in: the Octopus payment gateway can't be reached here, so the cancel asks no
 * gateway; as no payment token is ever issued here (unpaid), it answers "3", invalid parameters.
 */
package com.ralvolix.octopus_lib;

/**
 * Asks the Octopus payment gateway to cancel the token of a payment and returns its status code.
 */
public class CancelTokenTask {
	public static String execute(String merchantId, String token, String payRef, String orderRef,
			String amount, String currCode, String remark) {
		return PayInit.INVALID_PARAMETERS;
	}
}
