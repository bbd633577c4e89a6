package com.o2o.hkday.model;

/**
 * The Facebook sign-in reply as Gson reads it: a result word ("Register", "Linking", ...) and a
 * message.
 */
public class FacebookLogin {
	private String result;
	private String message;

	public String getResult() {
		return result;
	}

	public String getMessage() {
		return message;
	}
}
