/*
 * Builds the Intents that start PaymentActivity and calls follow-up operations for one order.
 * genIntent packs the order fields into extras for a new payment. update copies the token flag
 * from the activity's result so that a later genIntent carries it. genIntentRetry, cancelToken and
 * query depend on the payRef and token that a successful payment saved in PayDetails, so they only
 * work after such a payment.
 */
package com.ralvolix.octopus_lib;

import android.content.Context;
import android.content.Intent;

public class PayInit {
	/**
	 * Returned by cancelToken and query, without any call, when PayDetails holds no payRef or no
	 * token.
	 */
	public final static String INVALID_PARAMETERS = "3";
	/**
	 * Result code that PaymentActivity sets on every failure.
	 */
	public final static int PAYMENT_FAIL = -2;
	private String merchantId;
	private String currCode;
	private String amount;
	private String orderRef;
	private String payType;
	private String remark;
	/**
	 * Stays false until update reads a true flag; once it is true, PaymentActivity refuses a new
	 * payment with "Token Already Generated".
	 */
	private Boolean tokenFlag = false;
	private Context mContext;

	public PayInit (Context context, String merchantId, String currCode, String amount, String orderRef) {
		this.mContext = context;
		this.merchantId = merchantId;
		this.currCode= currCode;
		this.amount = amount;
		this.orderRef= orderRef;
	}

	public PayInit (Context context, String merchantId, String currCode, String amount, String orderRef, String remark) {
		this.mContext = context;
		this.merchantId = merchantId;
		this.currCode= currCode;
		this.amount = amount;
		this.orderRef= orderRef;
		this.remark = remark;
	}

	/**
	 * Each field goes under its PayConstant key; getRemark turns a null remark into "", so that
	 * extra is never null.
	 */
	public Intent genIntent() {
		Intent intent = new Intent();
		intent.setClass(mContext, com.ralvolix.octopus_lib.PaymentActivity.class);

		intent.putExtra(PayConstant.MERCHANTID, getMerchantId());
		intent.putExtra(PayConstant.CURRCODE, getCurrCode());
		intent.putExtra(PayConstant.AMOUNT, getAmount());
		intent.putExtra(PayConstant.ORDERREF, getOrderRef());
		intent.putExtra(PayConstant.PAYTYPE, getPayType());
		intent.putExtra(PayConstant.REMARK, getRemark());
		intent.putExtra(PayConstant.GENTOKENFLAG, getTokenFlag());

		return intent;
	}

	/**
	 * A null result, such as one from a cancelled activity, leaves the flag unchanged.
	 */
	public void update(Intent data) {
		if(data != null) {
			setTokenFlag(data.getBooleanExtra(PayConstant.GENTOKENFLAG, false));
		}
	}

	/**
	 * A retry carries no order fields, only the retry flag, the saved package name and the token;
	 * it throws IllegalArgumentException if the context, the order reference, or the package name
	 * or token in PayDetails is null.
	 */
	public Intent genIntentRetry() {

		if(getmContext()==null || PayDetails.getInstance().getmPackageName()==null || PayDetails.getInstance().getToken()==null || getOrderRef()==null) {
			throw new IllegalArgumentException ("Parameter cannot be null");
		}
		Intent intent = new Intent();
		intent.setClass(getmContext(), com.ralvolix.octopus_lib.PaymentActivity.class);
		intent.putExtra(PayConstant.RETRYPAYMENT, true);
		intent.putExtra(PayConstant.PACKAGE, PayDetails.getInstance().getmPackageName());
		intent.putExtra(PayConstant.TOKEN,PayDetails.getInstance().getToken());
		
		return intent;
	}
	
	/**
	 * Passes the saved token and payRef together with this order's fields to CancelTokenTask and
	 * returns its response string unchanged.
	 */
	public String cancelToken() {
		String payRef = PayDetails.getInstance().getPayRef();
		String token = PayDetails.getInstance().getToken();
		String response = INVALID_PARAMETERS;

		if(payRef != null && token != null) {
			response = CancelTokenTask.execute(
										merchantId,
										token,
										payRef,
										orderRef,
										amount,
										currCode,
										remark);
			
		}

		return response;
	}

	/**
	 * Works like cancelToken but calls QueryTask.executeQuery.
	 */
	public String query() {
		String payRef = PayDetails.getInstance().getPayRef();
		String token = PayDetails.getInstance().getToken();
		String response = INVALID_PARAMETERS;

		if(payRef != null && token != null) {
			response = QueryTask.executeQuery(merchantId, token, payRef, orderRef, amount, currCode, remark);
		}

		return response;
	}

	private String getMerchantId() {
		return merchantId;
	}

	private String getCurrCode() {
		return currCode;
	}

	private String getAmount() {
		return amount;
	}

	private String getOrderRef() {
		return orderRef;
	}

	private String getPayType() {
		return payType;
	}

	/**
	 * Stores "" in place of null, so later calls also see the empty remark.
	 */
	private String getRemark() {
		if(remark==null) {
			remark = "";
		}
		return remark;
	}

	public Context getmContext() {
		return mContext;
	}

	public void setContext(Context context) {
		this.mContext = context;
	}

	private Boolean getTokenFlag() {
		return tokenFlag;
	}

	private void setTokenFlag(Boolean tokenFlag) {
		this.tokenFlag = tokenFlag;
	}
}
