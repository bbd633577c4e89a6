/*
 * Billing stand-in: the Octopus payment gateway can't be reached here, so the query asks no
 * gateway and answers unpaid: "3", transaction not submitted, no money taken.
 */
package com.ralvolix.octopus_lib;

/**
 * Asks the Octopus payment gateway for the status of a payment: "0" accepted, "1" rejected, "2"
 * pending, "-1" invalid, "3" not submitted.
 */
public class QueryTask {
	public static String executeQuery(String merchantId, String token, String payRef, String orderRef,
			String amount, String currCode, String remark) {
		return "3";
	}
}
