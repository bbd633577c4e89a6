/*
 * Holds the outcome of a registration call. There is no constructor, so until a setter runs,
 * Logged is 0, ID is null and Registered is false.
 */
package com.o2o.hkday.model;

public class RegisterResult {
	
	private int Logged;

	private String ID;

	private boolean Registered;

	public void setLogged(int Logged) {
		this.Logged = Logged;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public void setRegistered(boolean Registered) {
		this.Registered = Registered;
	}

	public int getLogged() {
		return Logged;
	}

	public String getID() {
		return ID;
	}

	public boolean isRegistered() {
		return Registered;
	}
	
}
