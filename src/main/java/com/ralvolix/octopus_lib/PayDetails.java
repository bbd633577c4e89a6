/*
 * Process-wide holder for the last successful payment response: PaymentActivity writes payRef,
 * token, package name, minimum version and decoded URI into it, and PayInit reads them later to
 * query, cancel or retry. PaymentActivity clears payRef and token on every failed response, so
 * readers see null until the next success.
 */
package com.ralvolix.octopus_lib;

public class PayDetails {
	private String mToken;
	private String mPayRef;
	private String mRemark;
	private String mPackageName;
	private String mPackageVersion;
	private String uriString;

	
	public PayDetails() {
		// Remark starts empty rather than null.
		mRemark = "";
	}

	public String getUriString() {
		return uriString;
	}

	public void setUriString(String uriString) {
		this.uriString = uriString;
	}

	public String getmPackageVersion() {
		return mPackageVersion;
	}

	public void setmPackageVersion(String mPackageVersion) {
		this.mPackageVersion = mPackageVersion;
	}

	public String getmPackageName() {
		return mPackageName;
	}

	public void setmPackageName(String mPackageName) {
		this.mPackageName = mPackageName;
	}

	/**
	 * Created lazily on the first getInstance call and then reused, so every caller in the process
	 * shares the same fields.
	 */
	public static PayDetails mInstance = null;
	public static PayDetails getInstance() {
		if(mInstance == null) {
			mInstance = new PayDetails();
		}
		return mInstance;
	}
	
	public String getPayRef() {
		return mPayRef;
	}
	public void setPayRef(String value) {
		mPayRef = value;
	}

	
	protected String getToken() {
		return mToken;
	}
	public void setToken(String value) {
		mToken = value;
	}
	
	public String getRemark() {
		return mRemark;
	}
	protected void setRemark(String value) {
		mRemark = value;
	}
	

}
