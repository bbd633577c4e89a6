/*
 * Holds a vendor id with two vendor name strings. The constructor takes the id first, then
 * vendor_namec, then vendor_namee. The getters and setters read and replace these fields with no
 * checking.
 */
package com.o2o.hkday.model;

public class ReserveVendor {
	
	private String vendorid;
	private String vendor_namec;
	private String vendor_namee;
	
	public ReserveVendor(String vendorid, String vendor_namec, String vendor_namee){
		this.vendorid = vendorid;
		this.vendor_namec = vendor_namec;
		this.vendor_namee = vendor_namee;
	}
	
	public String getVendorid() {
		return vendorid;
	}
	public void setVendorid(String vendorid) {
		this.vendorid = vendorid;
	}
	public String getVendor_namec() {
		return vendor_namec;
	}
	/**
	 * The parameter is named vendor_name, but it is stored in vendor_namec.
	 */
	public void setVendor_namec(String vendor_name) {
		this.vendor_namec = vendor_name;
	}
	public String getVendor_namee() {
		return vendor_namee;
	}
	public void setVendor_namee(String vendor_namee) {
		this.vendor_namee = vendor_namee;
	}
	
	
}
