/*
 * Holds the account data as one mutable bean. The constructor takes all eighteen values in a fixed
 * order. Getters expose most of them, and setters exist only for the profile fields and for the
 * address and order-history lists. Each list is stored as the reference passed in, so a change
 * made through a returned list is seen by every holder of this object.
 */
package com.o2o.hkday.model;

import java.util.List;

/**
 * The signed-in user's account, with the products liked, the shops followed, the reservations, the
 * addresses, the order history and the B2B accounts, as the user parsers build it.
 */
public class UserMsg {
	private String agreement;
	private String firstname;
	private String lastname;
	private String email;
	private String telephone;
	private String fax;
	/**
	 * Liked products, in the same item form the product lists use.
	 */
	private List<Street_Items_List> like;
	private String status;
	private List<Street_Shop_List> follow;
	private List<UserReservedlist> reserved;
	private List<UserAddress> address;
	private String gender;
	private String patient_id;
	private String usericonurl;
	private List<ProductHistory> productHistorylist;
	/**
	 * The ids of an age group and of an income group, kept as text; the matching labels are not
	 * held here.
	 */
	private String age_group_id;
	private String monthly_income_group_id;
	private List<UserB2B> userB2Bs;

	/**
	 * Parameter order matches field order. Most parameters are Strings, so swapping two of them,
	 * for example email and telephone, still compiles but stores each value in the wrong field.
	 * Every caller must keep this exact sequence.
	 */
	public UserMsg(String agreement, String firstname, String lastname, String email,
			String telephone, String fax, List<Street_Items_List> like, String status,
			List<Street_Shop_List> follow, List<UserReservedlist> reserved,
			List<UserAddress> address, String gender, String patient_id, String usericonurl,
			List<ProductHistory> productHistorylist, String age_group_id,
			String monthly_income_group_id, List<UserB2B> userB2Bs) {
		this.agreement = agreement;
		this.firstname = firstname;
		this.lastname = lastname;
		this.email = email;
		this.telephone = telephone;
		this.fax = fax;
		this.like = like;
		this.status = status;
		this.follow = follow;
		this.reserved = reserved;
		this.address = address;
		this.gender = gender;
		this.patient_id = patient_id;
		this.usericonurl = usericonurl;
		this.productHistorylist = productHistorylist;
		this.age_group_id = age_group_id;
		this.monthly_income_group_id = monthly_income_group_id;
		this.userB2Bs = userB2Bs;
	}

	/**
	 * The town-health agreement: "1" agreed, "0" not.
	 */
	public String getAgreement() {
		return agreement;
	}

	public void setAgreement(String agreement) {
		this.agreement = agreement;
	}

	public String getFirstname() {
		return firstname;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public String getLastname() {
		return lastname;
	}

	public void setLastname(String lastname) {
		this.lastname = lastname;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public List<Street_Items_List> getLike() {
		return like;
	}

	public List<Street_Shop_List> getFollow() {
		return follow;
	}

	public List<UserAddress> getAddress() {
		return address;
	}

	/**
	 * Replaces the list reference itself, so a list handed out earlier by getAddress no longer
	 * reflects this object.
	 */
	public void setAddress(List<UserAddress> address) {
		this.address = address;
	}

	/**
	 * "M", "F" or anything else for not given.
	 */
	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	/**
	 * The profile picture path, or the text "null" when the user has none.
	 */
	public String getUsericonurl() {
		return usericonurl;
	}

	public List<ProductHistory> getProductHistorylist() {
		return productHistorylist;
	}

	/**
	 * Swaps in a whole new history list, with the same reference rule as setAddress.
	 */
	public void setProductHistorylist(List<ProductHistory> productHistorylist) {
		this.productHistorylist = productHistorylist;
	}

	public String getAge_group_id() {
		return age_group_id;
	}

	public void setAge_group_id(String age_group_id) {
		this.age_group_id = age_group_id;
	}

	public String getMonthly_income_group_id() {
		return monthly_income_group_id;
	}

	public void setMonthly_income_group_id(String monthly_income_group_id) {
		this.monthly_income_group_id = monthly_income_group_id;
	}

	public List<UserB2B> getUserB2Bs() {
		return userB2Bs;
	}
}
