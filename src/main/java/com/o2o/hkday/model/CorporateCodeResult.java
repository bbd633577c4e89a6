package com.o2o.hkday.model;

/**
 * The server's answer to a corporate code: a result word ("success", "enter", ...) and a message,
 * which on success is the corporate street's name.
 */
public class CorporateCodeResult {
	private String result;
	private String msg;

	public CorporateCodeResult(String result, String msg) {
		this.result = result;
		this.msg = msg;
	}

	public String getResult() {
		return result;
	}

	public String getMsg() {
		return msg;
	}
}
